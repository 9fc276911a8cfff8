/*
 * Runs the game canvas for a screen 176 pixels wide. While loading is set, every render call runs
 * one initGame step, advances GameCore.loadStep and draws a progress bar; after 25 steps, render
 * hands drawing to the Sequencer. checkScreenSize posts event 1 or 2 when the width leaves or
 * returns to 176. Once the game is active, it also polls keys and forwards press and release codes
 * to the sequencer. onStateChange pauses or resumes the sequencer and sound around lifecycle
 * changes. Static fields such as instance, the sprite sets, strings and hud are filled here and
 * read by screens such as MenuScreen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import main.PpgMIDlet;

public final class MainCanvas extends Drawing {

    private SpriteLoader spriteLoader;
    public FontRenderer fontRenderer;
    public Sequencer sequencer;
    public GameCore gameState;
    /**
     * Becomes true only at load step 11. Until then checkScreenSize polls no keys and render draws
     * nothing from the sequencer.
     */
    private boolean stateActive;
    /**
     * Cleared at load step 11. While it is true, render skips the sequencer even after loading
     * ends.
     */
    private boolean transitioning;
    private boolean restartPending;
    /**
     * While true, render shows string 8 on white instead of the sequencer, and presses are not
     * forwarded. handleKeysPressed clears it on its next call and resumes the sequencer.
     */
    public static boolean paused;
    public static boolean started;
    public static Sprite[] spriteSetA;
    public static Sprite[] spriteSetB;
    public static Sprite[] spriteSetC;
    public static Strings strings;
    public static Hud hud;
    public int progress;
    public boolean loading;
    public static MainCanvas instance;
    public static boolean soundEnabled;
    public Controller controller;
    public static boolean wrongOrientation;
    public GameClock gameClock;
    /**
     * Set to 1 by the constructor. While it is 1, each initGame call loads the logo if it is still
     * null and clears the resource cache.
     */
    public static byte phase;
    public static Image logo;
    /**
     * Copy of GameCore.status.progress taken after each sequencer draw; values from 1 to 99 slow
     * the frame by 50 ms.
     */
    public int requestProgress;

    public MainCanvas(MIDlet concreteMidlet) {
        super(concreteMidlet);
        // Set first so that screens built during loading, such as MenuScreen, can reach this
        // canvas through MainCanvas.instance.
        instance = this;
        loading = true;
        this.started = false;
        // Restarts the load sequence at step 0; render's loading branch then advances it one step
        // per frame.
        GameCore.loadStep = 0;
        this.phase = 1;
    }

    public final void onStateChange(int toState) {
        switch (toState) {
            // Case 1 stops and disables sound, and pauses the sequencer unless still loading or
            // GameCore.screenState is 16. With restartPending set, it also raises paused, except
            // when the sequencer's current index is 2.
            case 1:
                if (spriteLoader != null) {
                    spriteLoader.stop();
                    spriteLoader.setEnabled(false);
                }
                if (!this.loading && GameCore.screenState != 16) {
                    this.sequencer.pause();
                }
                if (this.restartPending && (!this.loading) && GameCore.screenState != 16) {
                    this.paused = true;
                    if (this.sequencer.currentIndex() == 2)
                        this.paused = false;
                }
                if (this.loading) {
                    started = true;
                }
                break;
            case 2:
                // Case 2 resumes the canvas first, then the sequencer only when not paused, not
                // loading and screenState is not 16. A paused game therefore stays frozen until a
                // key poll clears paused.
                resumeCanvas();

                if (!this.paused && !this.loading && GameCore.screenState != 16) {
                    this.sequencer.resume();
                }
                break;
            // Case 5 only re-enables the sound loader; it does not restart playback.
            case 5:
                if (spriteLoader != null) {
                    spriteLoader.setEnabled(true);
                }
        }
        super.onStateChange(toState);
    }

    /**
     * Event 1 is posted only when the width changes from 176 to another value. Event 2, plus a
     * refresh, is posted only when it changes back, so repeated calls at the same width post
     * nothing. Keys are handled only after load step 11 and at width 176. With screenState 16 the
     * screen is refreshed instead and keys are not read.
     */
    public final void checkScreenSize() {
        int screenW = getWidth();
        if (176 != screenW) {
            if (!wrongOrientation) {
                postEvent(1);
            }
            wrongOrientation = true;
        } else {
            if (wrongOrientation) {
                postEvent(2);
                refresh();
            }
            wrongOrientation = false;
        }
        if (this.stateActive) {
            if (176 == screenW) {
                if (GameCore.screenState != 16) {
                    updateKeys();
                    handleKeysPressed();
                    handleKeysReleased();
                } else {
                    refresh();
                }
            }
        }
    }

    // Loads one part of the game per loading step
    private void initGame()
    {
        // Runs the work for the current GameCore.loadStep. Steps with no branch only record the
        // canvas size and, in phase 1, touch the logo and cache. The order matters: step 4 creates
        // gameState and sequencer, which steps 7, 9 and 11 use, and step 5 loads spriteSetC, which
        // step 6 needs for the font.
        GameCore.screenWidth = (short) super.canvasWidth;
        GameCore.screenHeight = (short) super.canvasHeight;
        if (phase == 1) {
            if (logo == null)
            {
                logo = ResourceLoader.loadImage(1024);
            }
            ResourceLoader.clearCache();
        }
        if (GameCore.loadStep == 4)
        {
            this.restartPending = false;
            this.paused = false;
            this.gameState = new GameCore();
            this.sequencer = new Sequencer();
            this.sequencer.addState(5, this.gameState);
        }
        if (GameCore.loadStep == 5)
        {

            spriteSetC = ResourceLoader.loadArray(34816);

            spriteSetA = ResourceLoader.loadArray(34818);
            spriteSetB = ResourceLoader.loadArray(34817);

        }
        if (GameCore.loadStep == 6)//Console Fonts
        {
            // Both heights are measured with spriteSetC selected. MenuScreen later divides by
            // lineHeight and subtracts fontHeight to fit text.
            this.fontRenderer = new FontRenderer();
            this.fontRenderer.setFont(spriteSetC);
            GameCore.lineHeight = (byte) this.fontRenderer.getHeight();
            this.fontRenderer.setFont(spriteSetC);
            GameCore.fontHeight = (byte) this.fontRenderer.getHeight();
        }
        // Needs the font from step 6 and gameState from step 4. The Controller built here is what
        // MenuScreen uses to show scrolling text.
        if (GameCore.loadStep == 7) {
            hud = new Hud(this);
            this.gameState.init();
            this.controller = new Controller(this);
        }
        // Loads the sound slots and builds the shared clock, running and looping with 70 ms
        // between frames.
        if (GameCore.loadStep == 8)
        {
            loadSounds();

            this.gameClock = new GameClock();

            this.gameClock.running = true;
            this.gameClock.looping = true;
            this.gameClock.frameDelay = 70L;
        }
        // Registers the five screens by id, and only screen 0 receives gameClock. MenuScreen is id
        // 1, and id 2 is the screen MenuScreen switches to when a game starts.
        if (GameCore.loadStep == 9) {
            this.sequencer.addScreen(0, new ActionHandler(), this.gameClock);
            this.sequencer.addScreen(1, new MenuScreen(), null);
            this.sequencer.addScreen(3, new PlayScreen(), null);
            this.sequencer.addScreen(4, new BoardScreen(), null);
            this.sequencer.addScreen(2, new GameScreen(), null);
        }
        // Activates screen 0 and enables drawing and key handling. Step 10 has no branch, so one
        // frame passes between registration and activation.
        if (GameCore.loadStep == 11) {
            this.sequencer.activate(0, true);
            this.transitioning = false;
            this.stateActive = true;
        }
    }

    /**
     * Draws in one of four modes, checked in order: the rotate message at the wrong width, the
     * pause message, normal sequencer drawing, or a loading frame. When loading is over but the
     * game is not paused and either not active or still transitioning, nothing is drawn.
     */
    public final void render(Graphics drawContext) {
        if (wrongOrientation || (176 != getWidth())) {
            int screenW = getWidth();
            int screenH = getHeight();
            drawContext.setClip(0, 0, screenW, screenH);
            drawContext.setColor(0);
            drawContext.fillRect(0, 0, screenW, screenH);
            drawContext.setColor(16777215);
            drawContext.setColor(255, 255, 255);
            drawContext.drawString("Please rotate the screen", screenW >> 1, (screenH >> 1) - 10, Graphics.HCENTER | Graphics.TOP);
            drawContext.drawString("to view this application", screenW >> 1, (screenH >> 1) + 15, Graphics.HCENTER | Graphics.TOP);
            return;
        }
        if (!loading) {
            if (this.paused) {
                drawContext.setColor(255, 255, 255);
                drawContext.fillRect(0, 0, GameCore.screenWidth, GameCore.screenHeight);
                this.fontRenderer.setFont(spriteSetC);
                // The shift binds after the subtraction, so the text top is (screenHeight -
                // fontHeight) / 2, which centres one line vertically.
                this.fontRenderer.drawString(drawContext, this.strings.get(8), GameCore.screenWidth >> 1, GameCore.screenHeight - GameCore.fontHeight >> 1, Graphics.HCENTER | Graphics.TOP);
                return;
            } else if ((this.stateActive) && (!this.transitioning)) {
                this.sequencer.draw(drawContext);

                // Throttles frames by 50 ms while a request reports progress strictly between 0
                // and 100; at 0 or 100, frames are not delayed.
                this.requestProgress = GameCore.status.progress;
                if ((this.requestProgress > 0) && (this.requestProgress < 100)) {
                    try {
                        Thread.sleep(50L);
                    } catch (Exception ex) {
                    }
                }
            }
        } else {
            // The step runs before loadStep is incremented, so step n's work happens on the (n +
            // 1)th loading frame and the bar shows the step just finished.
            initGame();
            drawContext.setColor(16760509);
            drawContext.fillRect(0, 0, GameCore.screenWidth, GameCore.screenHeight);
            if (GameCore.loadStep < 100) {
                GameCore.loadStep += 1;
            }
            // Integer percentage over 25 steps: loadStep 5 gives 5 * 100 / 25 = 20, and 25 gives
            // 100.
            this.progress = (GameCore.loadStep * 100 / 25);
            if (this.progress >= 100) {
                this.progress = 100;
            }
            drawContext.setColor(16777215);
            // Rounds the width down to a multiple of 100. A 176-pixel screen gives 100, and a
            // 2-pixel border on each side makes the bar 104 by 15.
            int ENTIRE_BAR_LENGTH = (GameCore.screenWidth / 100) * 100;
            int ENTIRE_BAR_HEIGHT = 11;
            int BORDER_SIZE = 2;
            int X_OFFSET = BORDER_SIZE;
            int Y_OFFSET = BORDER_SIZE;

            ENTIRE_BAR_LENGTH += X_OFFSET << 1;
            ENTIRE_BAR_HEIGHT += Y_OFFSET << 1;
            // Pixels per percent, truncated: 104 / 100 = 1, so 20% fills 20 pixels and 100% fills
            // 100, exactly the inner width.
            int PROGRESS_LEN = ENTIRE_BAR_LENGTH / 100;
            PROGRESS_LEN = this.progress * PROGRESS_LEN;
            // The shift binds after the subtraction, centring the bar: (176 - 104) / 2 = 36. y
            // sits 40 pixels above the bottom edge.
            int x = (GameCore.screenWidth - ENTIRE_BAR_LENGTH >> 1);
            int y = GameCore.screenHeight - 10 * 3;
            y -= 10;

            int progressBarBorderColor = 4276545;
            int progressBarColor = 1907997;
            int progressBarCompletedColor = 11351153;
            drawContext.setColor(progressBarBorderColor);//Border

            // Three rounded rectangles are stacked: the full bar in the border colour, a layer
            // inset by 1 pixel, and the filled part inset by 2. Each has corner arcs as large as
            // its height.
            fillRoundedRect(drawContext, x, y, ENTIRE_BAR_LENGTH, ENTIRE_BAR_HEIGHT, ENTIRE_BAR_HEIGHT, ENTIRE_BAR_HEIGHT);

            drawContext.setColor(progressBarColor);

            fillRoundedRect(drawContext, x + (BORDER_SIZE - 1), y + (BORDER_SIZE - 1), ENTIRE_BAR_LENGTH - 2 * (BORDER_SIZE - 1), ENTIRE_BAR_HEIGHT - 2 * (BORDER_SIZE - 1), ENTIRE_BAR_HEIGHT - 2 * (BORDER_SIZE - 1), ENTIRE_BAR_HEIGHT - 2 * (BORDER_SIZE - 1));

            drawContext.setColor(progressBarCompletedColor);

            fillRoundedRect(drawContext, x + (BORDER_SIZE), y + (BORDER_SIZE), PROGRESS_LEN, ENTIRE_BAR_HEIGHT - 2 * BORDER_SIZE, ENTIRE_BAR_HEIGHT - 2 * BORDER_SIZE, ENTIRE_BAR_HEIGHT - 2 * BORDER_SIZE);

            // True after the frame that ran step 24; from the next frame render takes the
            // non-loading branches.
            if (GameCore.loadStep >= 25) {
                this.loading = false;
            }
        }
    }

    /**
     * Skipped while loading or paused. Each key is tested in turn, so several keys held together
     * produce several sequencer calls in this fixed order.
     */
    private void handleKeysPressed() {
        int key = 0;
        if ((!this.loading) && !this.paused) {
            // Keys 27 and 29 trade places when the controls are swapped
            if (isKeyPressed((byte) 27)) {
                key = 27;
                if (GameCore.keysSwapped) {
                    key = 29;
                }
                this.sequencer.onKeyPressed(key);
            }
            if (isKeyPressed((byte) 29)) {
                key = 29;
                if (GameCore.keysSwapped) {
                    key = 27;
                }
                this.sequencer.onKeyPressed(key);
            }
            if (isKeyPressed((byte) 1)) {
                this.sequencer.onKeyPressed(1);
            }
            if (isKeyPressed((byte) 6)) {
                this.sequencer.onKeyPressed(6);
            }
            if (isKeyPressed((byte) 2)) {
                this.sequencer.onKeyPressed(2);
            }
            if (isKeyPressed((byte) 5)) {
                this.sequencer.onKeyPressed(5);
            }
            if (isKeyPressed((byte) 16)) {
                this.sequencer.onKeyPressed(16);
            }
            if (isKeyPressed((byte) 17)) {
                this.sequencer.onKeyPressed(17);
            }
            if (isKeyPressed((byte) 18)) {
                this.sequencer.onKeyPressed(18);
            }
            if (isKeyPressed((byte) 19)) {
                this.sequencer.onKeyPressed(19);
            }
            if (isKeyPressed((byte) 20)) {
                this.sequencer.onKeyPressed(20);
            }
            // Key 8 is reported as 21, so both codes reach the sequencer as the same key.
            if ((isKeyPressed((byte) 21)) || (isKeyPressed((byte) 8))) {
                this.sequencer.onKeyPressed(21);
            }
            if (isKeyPressed((byte) 22)) {
                this.sequencer.onKeyPressed(22);
            }
            if (isKeyPressed((byte) 23)) {
                this.sequencer.onKeyPressed(23);
            }
            if (isKeyPressed((byte) 24)) {
                this.sequencer.onKeyPressed(24);
            }
            if (isKeyPressed((byte) 25)) {
                this.sequencer.onKeyPressed(25);
            }
            if (isKeyPressed((byte) 3)) {
                this.sequencer.onKeyPressed(3);
            }
            if (isKeyPressed((byte) 10)) {
                this.sequencer.onKeyPressed(10);
            }
            if (isKeyPressed((byte) 4)) {
                this.sequencer.onKeyPressed(4);
            }
            if (isKeyPressed((byte) 26)) {
                this.sequencer.onKeyPressed(26);
                postEvent(3);
            }
        }
        // Runs on every poll whether or not a key is down. A pause therefore ends at the first
        // poll made while the canvas is active at width 176 with screenState not 16.
        if (this.paused) {
            this.paused = false;
            this.sequencer.resume();
        }
    }

    /**
     * Uses the same 27/29 swap and 8-to-21 mapping as handleKeysPressed but has no loading or
     * pause check, so releases are still forwarded while paused.
     */
    private void handleKeysReleased() {
        int key = 0;
        if (isKeyReleased((byte) 27)) {
            key = 27;
            if (GameCore.keysSwapped) {
                key = 29;
            }
            this.sequencer.onKeyReleased(key);
        }
        if (isKeyReleased((byte) 29)) {
            key = 29;
            if (GameCore.keysSwapped) {
                key = 27;
            }
            this.sequencer.onKeyReleased(key);
        }
        if (isKeyReleased((byte) 1)) {
            this.sequencer.onKeyReleased(1);
        }
        if (isKeyReleased((byte) 6)) {
            this.sequencer.onKeyReleased(6);
        }
        if (isKeyReleased((byte) 2)) {
            this.sequencer.onKeyReleased(2);
        }
        if (isKeyReleased((byte) 5)) {
            this.sequencer.onKeyReleased(5);
        }
        if (isKeyReleased((byte) 16)) {
            this.sequencer.onKeyReleased(16);
        }
        if (isKeyReleased((byte) 17)) {
            this.sequencer.onKeyReleased(17);
        }
        if (isKeyReleased((byte) 18)) {
            this.sequencer.onKeyReleased(18);
        }
        if (isKeyReleased((byte) 19)) {
            this.sequencer.onKeyReleased(19);
        }
        if (isKeyReleased((byte) 20)) {
            this.sequencer.onKeyReleased(20);
        }
        if ((isKeyReleased((byte) 21)) || (isKeyReleased((byte) 8))) {
            this.sequencer.onKeyReleased(21);
        }
        if (isKeyReleased((byte) 22)) {
            this.sequencer.onKeyReleased(22);
        }
        if (isKeyReleased((byte) 23)) {
            this.sequencer.onKeyReleased(23);
        }
        if (isKeyReleased((byte) 24)) {
            this.sequencer.onKeyReleased(24);
        }
        if (isKeyReleased((byte) 25)) {
            this.sequencer.onKeyReleased(25);
        }
    }

    /**
     * Ends the application through the MIDlet singleton, passing false as the unconditional flag.
     */
    public static void exitGame()
    {
        PpgMIDlet.getInstance().destroyApp(false);
    }

    /**
     * Creates the 7-slot loader once and fills slots 0, 1 and 3 to 6. Each slot is filled only if
     * not already loaded, so repeated calls load nothing twice; slot 2 is not filled here.
     */
    private void loadSounds() {
        if (this.spriteLoader == null) {
            this.spriteLoader = new SpriteLoader(this,7);
        }

        if (!this.spriteLoader.isLoaded(0)) {
            this.spriteLoader.load(0, 7170, 1, 1);
        }
        if (!this.spriteLoader.isLoaded(1)) {
            this.spriteLoader.load(1, 7168, 1, 1);
        }
        if (!this.spriteLoader.isLoaded(3)) {
            this.spriteLoader.load(3, 7169, 1, 1);
        }
        if (!this.spriteLoader.isLoaded(4)) {
            this.spriteLoader.load(4, 7171, 1, 1);
        }

        if (!this.spriteLoader.isLoaded(5)) {
            this.spriteLoader.load(5, 7173, 1, 1);
        }
        if (!this.spriteLoader.isLoaded(6)) {
            this.spriteLoader.load(6, 7172, 1, 1);
        }
        ResourceLoader.clearCache();
    }

    /**
     * Plays only when sound is on, creating the loader on first use. A request made while any
     * sound is playing is dropped, not queued.
     */
    public final void playEffect(byte eventId) {
        if (soundEnabled) {
            if (this.spriteLoader == null) {
                loadSounds();
            }
            if (!this.spriteLoader.isPlaying()) {
                this.spriteLoader.setEnabled(true);
                this.spriteLoader.play(eventId);
            }
        }
    }

    /**
     * Does nothing before the loader exists.
     */
    public final void stopSound() {
        if (this.spriteLoader != null) {
            this.spriteLoader.stop();
            this.spriteLoader.setEnabled(false);
        }
    }
}
