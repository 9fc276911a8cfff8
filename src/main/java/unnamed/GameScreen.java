/*
 * Drives the in-game screen of a side-scrolling shooter as a state machine keyed on
 * GameCore.screenState. In state 16, paint advances a 26-step loading bar that rebuilds the level
 * partway through; in every other state it hands off to renderState, which draws and, in play
 * state 4 only, steps the world. Each play frame, updateWorld spawns enemies and the item,
 * advances the hero's animation state, moves bullets, runs the enemy state machines and hit tests,
 * and in story mode derives the progress bar from frameCount and ends the level when it fills.
 * keyPressed and keyReleased set the held-direction flags read by moveHero and move between the
 * menu, tip, banner, result, score, name-entry and submit states. Static state such as
 * screenState, level, gameMode, score, won and lost is shared with GameCore and other screens, and
 * a level is built by unload, then initSprites, then resetLevel.
 */
package unnamed;


import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.PpgMIDlet;

public final class GameScreen extends BaseScreen
{
    /**
     * Number of enemy records: initSprites sets 3, or 1 on story level 12, where the single enemy
     * is the kind-4 one with 50 health. Enemy loops throughout use it as their bound, so it must
     * match the length of enemies before any update or draw runs.
     */
    public static int enemyCount = 3;
    /**
     * Two ground tiles. In each SpriteFrame the width field holds the tile's x position and height
     * holds its y. A tile spans two image widths because drawGroundTiles adds a mirrored copy
     * after the image.
     */
    public SpriteFrame[] groundTiles;
    /**
     * Two mid-layer tiles that scroll 7 pixels a frame, faster than the ground and front layers at
     * 3. As in groundTiles, width holds x and height holds y.
     */
    public SpriteFrame[] midTiles;
    /**
     * Two front-layer tiles placed above the ground strip; width holds x and height holds y. Both
     * scroll, but drawFrontTiles picks its index with randomRange(0, 0), so only index 0 is drawn.
     */
    public SpriteFrame[] frontTiles;
    /**
     * The shared MainCanvas instance, used here for the font renderer, the scrolling text
     * controller and sound.
     */
    public MainCanvas resources;
    /**
     * Pause menu, created on the first loadImages call and laid out one slot at a time by
     * showMenu. It is static, so it is shared by every instance of this screen.
     */
    public static MenuView menu;
    /**
     * Set by drawResult and drawStageClear; drawStageClear also uses it as the y coordinate of its
     * text panel.
     */
    public int resultX;
    // the string id of the text shown in a box: a tip or the level's intro
    public int textId;
    public Pickup[] pickups;
    public int pickupCount;
    /**
     * Direction flags, set by a key press in play state 4 and cleared by any key release. moveHero
     * reads them once a frame and moves in just one direction, checking up, left, right and down
     * in that order.
     */
    public static boolean leftHeld;
    public static boolean rightHeld;
    public static boolean upHeld;
    public static boolean downHeld;
    /**
     * The hero. bounds is its 50x50 hit box, animState and frameIndex drive updateHeroState,
     * hp.value is health out of 10, and bullets holds three shots that are fired together.
     */
    public Hero player;
    /**
     * One record per enemy. inner carries kind, state, frame, speed, health and bounds; slots
     * holds up to three enemy bullets; level stores the bulletSlots lane the enemy claimed in
     * endless mode.
     */
    public PlayerData[] enemies;
    public Shot[] gunners;
    /**
     * Enemy sprite sheet. frames is indexed by enemy state number, so each state's frameCount sets
     * the length of its animation, and its width and height size the hit box at spawn.
     */
    public TileMap enemySprite;
    /**
     * Counts drawn frames while the hero's animState is 6. renderWorld increments it, and
     * updateHeroState leaves state 6 at the first loop end after the count passes 80.
     */
    public int shieldTicks;
    public Image heroBulletImage;
    public Image enemyBulletImage;
    public Image healthIcon;
    public Image hudBackground;
    public Image spareImage;
    /**
     * Win and lose pictures, loaded on first use by drawResult or drawStageClear and dropped by
     * clearResultImages.
     */
    public static Image winImage;
    public static Image loseImage;
    /**
     * Play frames since the level started. Only updateWorld in state 4 increments it; the spawn
     * tables switch at thresholds on it, and updateSpawnRate turns it into the progress bar fill.
     */
    public int frameCount;
    /**
     * Progress bar geometry, set by initLayout. barX is the left edge of the block that marks the
     * distance still to go, and drawProgressBar moves it to progressFill + 3 after each draw.
     */
    public int barX;
    public int barTop;
    public int barWidth;
    public int barHeight;
    public int progressX;
    /**
     * progressStep is frameCount divided by progressScale. progressFill scales that step to
     * barWidth over spawnInterval, so the bar is full when progressStep reaches 200.
     */
    public int progressStep;
    public int progressY;
    public int progressFill;
    public int progressInner;
    /**
     * Frames per progress step for the current level: the level's total divided by barWidth, using
     * integer division. initLayout has a worked value.
     */
    public int progressScale;
    /**
     * Story-mode enemy speed in pixels per frame, set to 8 by the constructor;
     * randomRange(baseSpeed, baseSpeed) returns it unchanged.
     */
    public static int baseSpeed;
    /**
     * Image pools for the three scrolling layers: one ground image, two mid images and three front
     * images. loadModeImages or loadLevelImages fill them and unloadImages empties them.
     */
    public Image[] groundTileImages;
    public Image[] midTileImages;
    public Image[] frontTileImages;
    public Image skyImage;
    public ScrollState[] extraBosses;
    /**
     * Five horizontal lanes built by resetLevel, each a full-width band screenHeight / 5 tall,
     * starting below the 32-pixel top band. active marks a lane taken by an endless-mode enemy or
     * a repositioned item; it is cleared when that object leaves.
     */
    public BulletSlot[] bulletSlots;
    /**
     * Three are allocated, but only element 0 is read or written. It is a single item that drifts
     * left and, on touching the hero, heals (state 0), powers the hero's shots (state 1) or
     * shields the hero (state 2), then plays state 3 over the hero.
     */
    public Shot[] enemyShots;
    /**
     * True while the hero is locked on in theme 2 (animState 7). updateWorld then skips enemy
     * movement, hit tests, progress and wave checks, although frameCount keeps rising.
     */
    public boolean hovering;
    public Image powerImage;
    /**
     * Grows by 5 on each direction press while it is below 10. From the reset value of 5 it
     * reaches 10 on the first press and stays there.
     */
    public int pressHold;
    public GameCore game;
    /**
     * Sprite sheet for the item held in enemyShots; its frames are indexed by the item's state, 0
     * to 3.
     */
    public TileMap shotSprite;
    /**
     * Shot image used while powered. unloadImages does not clear it, so it is loaded once and
     * reused across levels.
     */
    public Image poweredBulletImage;
    /**
     * Counts powered bullet draws. drawHeroBullets adds one for each active bullet on each frame
     * and clears powered when the count reaches 100.
     */
    public int powerTimer;
    /**
     * Set by collecting a state-1 item. While it is set, hero bullets deal 2 damage instead of 1
     * and are drawn with poweredBulletImage.
     */
    public boolean powered;
    // each tip once a mode: 0 not shown yet, 1 on screen, 2 read
    public int healthTipStory;
    public int powerTipStory;
    public int shieldTipStory;
    public int controlsTipStory;
    public int healthTipEndless;
    public int powerTipEndless;
    public int shieldTipEndless;
    public int controlsTipEndless;
    /**
     * Anchor saved by trackHero when the boss starts state 20. The boss body is drawn here while
     * its attack part moves, and its bounds return here when the attack ends.
     */
    public int bossX;
    public int bossY;
    /**
     * Copy of enemies[0].slots[1].box, saved before state 20 reshapes that box and restored when
     * state 20 ends.
     */
    public Layout savedRect;
    /**
     * Fill percent of the loading bar: four per loadStep, capped at 100.
     */
    public int loadPercent;
    /**
     * Id of the pause-menu slot on screen. In slot 2 the up and down keys scroll text, and slots 1
     * and 3 draw the world behind the menu.
     */
    public static int selectedItem;
    /**
     * Counts frames while transitioning. tickFlash clears transitioning after 21 ticks, so keys
     * stay ignored for that many drawn frames of states 9, 10, 13 or 21.
     */
    public byte flashTimer;
    /**
     * Trailing dots of the "Connecting" text; one is added each frame until dotCount passes 4.
     */
    public String dots = ".";
    public int dotCount;
    /**
     * Frames spent in state 20. Once it passes 20, the score is submitted and the screen moves to
     * state 17.
     */
    public int connectTimer = 0;
    /**
     * Tip-box geometry. Boxes span the whole width from panelX: wideBoxHeight is used for the
     * controls tip, boxHeightSmall for the health tip, boxHeightMed for the power tip and
     * boxHeightAlt for the shield tip.
     */
    public static int panelX = 0;
    public static int panelWidth;
    public static int wideBoxHeight = 110;
    public static int boxHeightSmall = 40;
    public static int boxHeightMed = 70;
    public static int boxHeightAlt = 70;
    public static int panelYWide = 0;
    public static int panelY = 0;
    public static int titleY;
    /**
     * Gap from the top of the taller tip boxes to their first line of text.
     */
    public int panelTextOffset;
    /**
     * While true, keyPressed ignores every key. It is set on death and at the end of a level, and
     * only tickFlash clears it.
     */
    public boolean transitioning;
    /**
     * Denominator of the progress ratio; updateSpawnRate fixes it at 200 steps.
     */
    public int spawnInterval;
    /**
     * Blink counters and flags for the health and progress bars. A flag turns on when its counter
     * mod 6 is 2 and off when it is 5, giving three frames on and three off.
     */
    public int healthBlinkCounter;
    public int progressBlinkCounter;
    public boolean healthBlink;
    public boolean progressBlink;
    /**
     * Distance in pixels from the right edge past which the progress fill makes the bar blink.
     */
    public int progressMargin = 40;
    public static RandomSource rng;
    /**
     * End points of the lock-on trail: the hero's position before and after lockOnEnemy moved it.
     * drawHero joins them with two lines.
     */
    public int lineX1;
    public int lineY1;
    public int lineX2;
    public int lineY2;
    public static int levelPanelHeight;
    /**
     * Curtain edges for state 21. The top band is curtainTop pixels tall, and the bottom band
     * starts at curtainBottom; drawCurtain moves each by 20 a frame.
     */
    public short curtainTop;
    public short curtainBottom = GameCore.screenHeight;
    /**
     * Set by a confirm key in state 21. It lets drawCurtain run its second phase, which ends the
     * round.
     */
    public boolean curtainClosing;
    /**
     * Turned on during drawCurtain's first phase so the levels-completed text shows; resetLevel
     * turns it off again.
     */
    public boolean levelsShown;

    static
    {
        rng = new RandomSource();
        levelPanelHeight = 40;
    }

    /**
     * Sets up state that lasts across levels. Every tip flag starts at 0 so each tip shows once
     * per mode, the level starts at 1 and enemy speed at 8. The InputHandler is built with the
     * core, and its reference is not kept here.
     */
    public GameScreen()
    {
        game = BaseScreen.getCore();
        Flags.enabled = true;
        baseSpeed = 8;
        healthTipStory = 0;
        powerTipStory = 0;
        shieldTipStory = 0;
        controlsTipStory = 0;
        healthTipEndless = 0;
        powerTipEndless = 0;
        shieldTipEndless = 0;
        controlsTipEndless = 0;
        resources = MainCanvas.instance;
        GameCore.level = 1;
        savedRect = new Layout();
        new InputHandler(game);
    }

    /**
     * Releases the enemy and hero sprite sheets. The null checks let unload run before any level
     * has been built.
     */
    private void releaseSprites()
    {

        if (enemySprite != null)
            enemySprite.release();

        if (player != null)
            player.sprite.release();

    }

    /**
     * Drops references to level images, sprites and enemy records so they can be collected. The
     * arrays stay allocated with null entries; update code reads those entries, so startLevel must
     * rebuild the level before play resumes.
     */
    private void unload()
    {
        unloadImages();
        clearResultImages();
        for(int i=0; i<pickupCount; i++)
        {
            if(pickups[i]!=null)
                pickups[i]=null;
        }
        clearShotSprite();
        releaseSprites();
        if(enemyBulletImage!=null)
            enemyBulletImage=null;

        if(enemies!=null)
        {
            for(int i = 0; i< enemyCount; ++i)
            {
                enemies[i] = null;
            }
        }

        if(gunners!=null)
        {
            for(int i = 0; i< 1; ++i)
            {
                gunners[0] = null;
            }
        }

        if(extraBosses!=null)
        {
            for(int i = 0; i<1; ++i)
                extraBosses[0]=null;
        }
    }

    public final void destroy()
    {
        unload();
    }

    public final void paint(Graphics g)
    {
        if(GameCore.screenState!=16)
        {
            // Refreshes GameCore.actions before each drawn frame outside the loading state.
            GameCore.actions.update();
            renderState(g);
        }
        else
        {
            drawLoadingBar(g);
            // drawLoadingBar has already advanced loadStep, so this fires once: on the paint where
            // the step went from 9 to 10. The level is rebuilt while the bar shows 36 percent.
            if(GameCore.loadStep==10)
                resetGame();
        }
    }

    /**
     * Draws one frame of the loading bar and advances GameCore.loadStep by one. At step 25 the bar
     * is full, finishLevel picks the next state and the step resets to 0. On a 240-wide screen the
     * border is 204 wide at x 18, and the fill is loadPercent * 2 pixels, at most 200, inside a
     * 2-pixel inset.
     */
    private void drawLoadingBar(Graphics g)
    {
        g.setColor(0xFFBEBD);
        g.fillRect(0,0,GameCore.screenWidth,GameCore.screenHeight);
        // Each step adds four percent, so steps 0 to 25 take 26 paints.
        loadPercent = GameCore.loadStep*100 / 25;
        if(loadPercent >=100)
            loadPercent = 100;

        g.setColor(0xFFFFFF);
        // Rounds the width down to a multiple of 100 and adds 4, so borderWidth / 100 is a whole
        // number of pixels per percent.
        int borderWidth = GameCore.screenWidth / 100 * 100 + 4;
        int borderHeight = 15;
        int yPos = GameCore.screenHeight - 30 - 10;
        // Subtraction binds tighter than the shift, so this centres the border horizontally.
        int xPos = GameCore.screenWidth - borderWidth >> 1;
        int borderColor = 0x414141;
        int bgColor = 0x1D1D1D;

        g.setColor(borderColor);
        Drawing.fillRoundedRect(g, xPos, yPos, borderWidth, borderHeight, borderHeight, borderHeight);
        g.setColor(bgColor);
        Drawing.fillRoundedRect(g, xPos + 1, yPos + 1, borderWidth - 2, borderHeight - 2, borderHeight - 2, borderHeight - 2);
        g.setColor(0xAD3471);
        Drawing.fillRoundedRect(g, xPos + 2, yPos + 2, loadPercent * (borderWidth / 100), borderHeight - 4, borderHeight - 4, borderHeight - 4);

        if(loadPercent<100)
            GameCore.loadStep++;
        else
        {
            finishLevel();
            loadPercent = 0;
            GameCore.loadStep=0;
        }
    }

    /**
     * On the first call, builds the pause menu and lays out its first slot without changing the
     * screen state. On a call after an interruption during play, it opens the pause menu using the
     * same sequence as the pause key: state 18 while the menu is rebuilt, then state 2.
     */
    public final void loadImages(boolean interrupted)
    {
        if(!interrupted)
        {
            menu = new MenuView(game);
            menu.allocate(6, 4);
            showMenu(0, true);
        }
        else if(GameCore.screenState==4)
        {
            GameCore.screenState = 18;
            showMenu(0, true);
            GameCore.screenState = 2;
        }
    }

    public final void releaseImages(boolean interrupted)
    {
    }

    /**
     * Lays out one pause-menu slot and makes it current. An id of -1 means the first slot with its
     * cursor reset, and resetSlot resets that slot's cursor before layout. Slot 0 is a list of
     * items, slots 1 and 3 show a wrapped string with a computed footer position, and slot 2 hands
     * a string to the scrolling text controller.
     */
    private void showMenu(int id, boolean resetSlot)
    {
        resources.fontRenderer.setFont(MainCanvas.spriteSetC);
        if(id==-1)
        {
            id = 0;
            selectedItem = 0;
            resetSlot = true;
        }
        selectedItem = id;
        menu.setVisibleRows(6);
        menu.setMode(0);
        if(resetSlot)
            menu.slots[id].reset();
        menu.layoutPanel(5);
        switch(id)
        {
            case 0:
                // Item values read back by confirmMenu: 23 resumes play, and the sound item
                // switches between 10 and 11. nextSlots gives the slot each entry leads to, with
                // -1 for none.
                int values[] = {
                        23, 24, GameCore.soundItem, 16, 25
                };
                int nextSlots[] = {
                        -1, 1, 0, 2, 3
                };
                int length = values.length;
                menu.setSlotData(id, values, nextSlots, -1, -1, length, -1, -1, 0, -1);
                menu.setItemValues(id, values, length);
                break;

            case 1:
                String text1 = MainCanvas.strings.get(47);
                MainCanvas.hud.layout(resources.fontRenderer, text1, GameCore.screenWidth - (MenuView.margin<<1));
                MenuView.contentY = MainCanvas.hud.getHeight();
                int footerRegion = GameCore.screenHeight - GameCore.lineHeight;
                // The shift binds after the subtraction, so footerY is half the space left below
                // the text. For example, a 320 screen, a line height of 20 and text 60 tall give
                // (300 - 60) >> 1 = 120.
                MenuView.footerY = footerRegion - MenuView.contentY >> 1;
                menu.setSlotData(id, null, null, -1, -1, 0, -1, 0, 2, 3);
                break;

            case 2:
                // Rows of text that fit in the menu area after two line heights are reserved; the
                // controller is given two rows more than that.
                int rows = (menu.layout.height - (GameCore.lineHeight<<1)) / GameCore.unitSize;
                String text = MainCanvas.strings.get(27);
                resources.controller.setText(text, rows + 2);
                menu.setSlotData(id, null, null, 16, -1, 0, -1, 0, -1, 1);
                break;

            case 3:
                String text2 = MainCanvas.strings.get(48);
                MainCanvas.hud.layout(resources.fontRenderer, text2, GameCore.screenWidth - (MenuView.margin<<1));
                MenuView.contentY = MainCanvas.hud.getHeight();
                int footer = GameCore.screenHeight - GameCore.lineHeight;
                MenuView.footerY = footer - MenuView.contentY >> 1;
                menu.setSlotData(id, null, null, -1, -1, 0, -1, 0, 2, 3);
                break;

            default:
                break;
        }
    }

    /**
     * Routes one key according to the screen state. Codes 1/18, 2/20, 5/22 and 6/24 set the up,
     * left, right and down flags; 8/27 and 21 confirm; 16 starts the hero's state-0 move during
     * play; and 29 goes back. In name entry (state 15), keys are typed as text instead. Every key
     * is ignored while transitioning.
     */
    public final void keyPressed(int key)
    {
        if(transitioning)
            return;
        if(GameCore.screenState==15)
        {
            switch(key)
            {
                // The back key leaves name entry for the main menu; unload runs after the screen
                // switch.
                case 29:
                    MenuScreen.currentScreen = 0;
                    GameCore.selectedSlot = 0;
                    BaseScreen.switchScreen(1, true);
                    unload();
                    break;
                default:
                    // map the numeric key codes to '0'..'9'
                    if(key==16)
                        key=48;
                    if(key==17)
                        key=49;
                    if(key==18)
                        key=50;
                    if(key==19)
                        key=51;
                    if(key==20)
                        key=52;
                    if(key==21)
                        key=53;
                    if(key==22)
                        key=54;
                    if(key==23)
                        key=55;
                    if(key==24)
                        key=56;
                    if(key==25)
                        key=57;
                    // This key is typed as '#' (35), after the loader's shift flag is set.
                    if(key==3)
                    {
                        key=35;
                        game.loader.shiftOn = true;
                    }
                    game.loader.typeKey(key);
                    break;
            }
            return;
        }

        switch(key)
        {
            case 1:
            case 18:
                switch(GameCore.screenState)
                {
                    // In the pause menu, slot 2 is scrolling text, so up scrolls it; in other
                    // slots up moves the selection.
                    case 2:
                        if(selectedItem==2)
                            resources.controller.scroll(true);
                        else
                            menu.selectPrevious(selectedItem);
                        break;

                    // These states show text through the controller, so up scrolls that text.
                    case 3:
                    case 5:
                    case 7:
                    case 8:
                    case 9:
                        resources.controller.scroll(true);
                        break;

                    case 4:
                        upHeld = true;
                        if(pressHold<10)
                            pressHold+=5;
                        break;
                    default:
                        break;
                }
                return;

            case 2:
            case 20:
                switch(GameCore.screenState)
                {
                    case 4:
                        GameScreen.leftHeld = true;
                        if(pressHold<10)
                            pressHold+=5;
                        break;
                    default:
                        break;
                }
                return;

            case 4:
                return;

            case 5:
            case 22:
                switch(GameCore.screenState)
                {
                    case 4:
                        GameScreen.rightHeld = true;
                        if(pressHold<10)
                            pressHold+=5;
                        break;
                    default:
                        break;
                }
                return;

            case 6:
            case 24:
                switch(GameCore.screenState)
                {
                    case 2:
                        if(selectedItem==2)
                            resources.controller.scroll(false);
                        else
                            menu.selectNext(selectedItem);
                        break;
                    case 3:
                    case 5:
                    case 7:
                    case 8:
                    case 9:
                        resources.controller.scroll(false);
                        break;
                    case 4:
                        GameScreen.downHeld = true;
                        if(pressHold<10)
                            pressHold+=5;
                        break;
                    default:
                        break;
                }
                return;

            case 8:
            case 27:
                switch(GameCore.screenState)
                {
                    case 1:
                        GameCore.screenState = 4;
                        break;
                    case 2:
                        confirmMenu(key);
                        break;
                    case 4:
                        // Pauses play: screenState passes through 18 while the menu's first slot
                        // is rebuilt with its cursor reset, then becomes 2.
                        GameCore.screenState = 18;
                        showMenu(0, true);
                        GameCore.screenState = 2;
                        break;
                    case 5:
                        // Dismisses the tip on screen. The first flag found at 1, checked in the
                        // order controls, health, power, shield with story before endless, becomes
                        // 2, and play resumes.
                        GameCore.screenState = 4;
                        if(controlsTipStory == 1)
                            controlsTipStory = 2;
                        else if(controlsTipEndless == 1)
                            controlsTipEndless = 2;
                        else if(healthTipStory == 1)
                            healthTipStory = 2;
                        else if(healthTipEndless == 1)
                            healthTipEndless = 2;
                        else if(powerTipStory == 1)
                            powerTipStory = 2;
                        else if(powerTipEndless == 1)
                            powerTipEndless = 2;
                        else if(shieldTipStory == 1)
                            shieldTipStory = 2;
                        else if(shieldTipEndless == 1)
                            shieldTipEndless = 2;
                        break;
                    case 6:
                        // Leaving the level banner shows the controls tip once per mode before
                        // play. Its text gets the wide box's rows less two; for example, 110 / 12
                        // = 9, less 2, gives 7 rows.
                        if(controlsTipStory == 0 && GameCore.gameMode == 0)
                        {
                            GameCore.screenState = 5;
                            textId = 54;
                            int rows = wideBoxHeight / GameCore.unitSize;
                            rows -= 2;
                            resources.controller.setText(textId, rows);
                            controlsTipStory = 1;
                        }
                        else if (controlsTipEndless == 0 && GameCore.gameMode == 1)
                        {
                            GameCore.screenState = 5;
                            controlsTipEndless = 1;
                            textId = 54;
                            int rows = wideBoxHeight / GameCore.unitSize;
                            rows -= 2;
                            resources.controller.setText(textId, rows);
                        }
                        else
                        {
                            GameCore.screenState = 4;
                        }
                        break;

                    case 8:
                        // From stage clear, story mode goes to the level banner and endless mode
                        // to state 5. With no tip showing, state 5 shows only the frozen world
                        // until the next confirm.
                        clearResultImages();
                        if(GameCore.gameMode==0)
                            GameCore.screenState = 6;
                        else
                            GameCore.screenState = 5;
                        break;
                    case 9:
                        // Leaves the lose result for the score screen. lost records the outcome,
                        // and transitioning blocks keys for the score screen's first frames; this
                        // key also unloads the level.
                        GameCore.lost = true;
                        transitioning = true;
                        GameCore.screenState = 13;
                        clearResultImages();
                        unload();
                        break;
                    case 10:
                        GameCore.won = true;
                        transitioning = true;
                        GameCore.screenState = 13;
                        clearResultImages();
                        unload();
                        break;
                    case 11:
                        // States 11 and 12 rebuild the level and show the stage-clear screen.
                        GameCore.screenState = 8;
                        resetGame();
                        break;
                    case 12:
                        GameCore.screenState = 8;
                        resetGame();
                        break;
                    case 13:
                        // A score screen reached with neither flag set, which is how the curtain
                        // path leaves a story level, loads the next level. Otherwise the flags are
                        // cleared, and a positive high score opens name entry. If name entry does
                        // not start, the state stays 13 and the next confirm, with both flags now
                        // clear, loads a level.
                        if(!GameCore.lost && !GameCore.won)
                        {
                            GameCore.screenState = 16;
                            break;
                        }
                        GameCore.lost = false;
                        GameCore.won = false;
                        if(game.loader.isHighScore(GameCore.score, GameCore.gameMode))
                        {
                            if(GameCore.score > 0)
                            {
                                game.loader.startNameEntry(GameCore.score);
                                GameCore.screenState = 15;
                            }
                            else
                            {
                                GameCore.screenState = 13;
                            }
                        }
                        break;
                    case 17:
                        break;
                    case 19:
                        GameCore.screenState = 20;
                        break;
                    case 20:
                        break;
                    case 21:
                        curtainClosing = true;
                        break;
                    default:
                        break;
                }
                return;

            case 16:
                // Starts the hero's state-0 move during play, unless the hero is already in state
                // 0, shielded (6) or in state 7.
                if(GameCore.screenState == 4 && player.animState != 6 && player.animState != 0 && player.animState != 7)
                {
                    player.frameIndex = 0;
                    player.animState = 0;
                }
                return;

            case 21:
                switch(GameCore.screenState)
                {
                    case 1:
                        GameCore.screenState = 4;
                        break;

                    case 2:
                        confirmMenu(key);
                        break;

                    case 4:
                        // Firing starts only when the hero is not firing (2), dying (4), shielded
                        // (6), or in state 7 or 0, and none of its three bullets is still in
                        // flight. updateHeroState releases the bullets when the state-2 animation
                        // ends.
                        if(player.animState == 2 || player.animState == 4)
                            break;
                        if(player.animState == 6 || player.animState == 7 || player.animState == 0)
                            break;
                        boolean shooting = false;
                        for(int j = 0; j<3; j++)
                            if(player.bullets[j].active)
                                shooting = true;
                        if(shooting)
                            break;
                        player.frameIndex = 0;
                        player.animState = 2;
                        break;
                    case 5:
                        GameCore.screenState = 4;
                        if(controlsTipStory == 1)
                            controlsTipStory = 2;
                        else if(controlsTipEndless == 1)
                            controlsTipEndless = 2;
                        else if(healthTipStory == 1)
                            healthTipStory = 2;
                        else if(healthTipEndless == 1)
                            healthTipEndless = 2;
                        else if(powerTipStory == 1)
                            powerTipStory = 2;
                        else if(powerTipEndless == 1)
                            powerTipEndless = 2;
                        else if(shieldTipStory == 1)
                            shieldTipStory = 2;
                        else if(shieldTipEndless == 1)
                            shieldTipEndless = 2;
                        break;

                    case 6:
                        if(controlsTipStory==0 && GameCore.gameMode == 0)
                        {
                            GameCore.screenState = 5;
                            textId = 54;
                            int rows = wideBoxHeight / GameCore.unitSize;
                            rows -= 2;
                            resources.controller.setText(textId, rows);
                            // Unlike the other confirm key, this path also sets the controller's
                            // offset to the box's text height, for example 7 rows * 12 = 84.
                            resources.controller.setOffset(rows * GameCore.unitSize);
                            controlsTipStory = 1;
                            return;
                        }
                        else if(controlsTipEndless==0 && GameCore.gameMode == 1)
                        {
                            GameCore.screenState = 5;
                            controlsTipEndless = 1;
                            textId = 54;
                            int rows = wideBoxHeight / GameCore.unitSize;
                            rows -= 2;
                            resources.controller.setText(textId, rows);
                            resources.controller.setOffset(rows * GameCore.unitSize);
                            return;
                        }
                        GameCore.screenState = 4;
                        return;
                    case 8:
                        clearResultImages();
                        if(GameCore.gameMode == 0)
                            GameCore.screenState = 6;
                        else
                            GameCore.screenState = 5;
                        break;
                    case 9:
                        // Same as the other confirm key, except that the level is not unloaded
                        // here.
                        GameCore.lost = true;
                        transitioning = true;
                        GameCore.screenState = 13;
                        clearResultImages();
                        break;
                    case 10:
                        GameCore.won = true;
                        transitioning = true;
                        GameCore.screenState = 13;
                        clearResultImages();
                        break;
                    case 11:
                        resetGame();
                        GameCore.screenState = 8;
                        break;

                    case 12:
                        resetGame();
                        GameCore.screenState = 8;
                        break;

                    case 13:
                        if(!GameCore.lost && !GameCore.won)
                        {
                            GameCore.screenState = 16;
                            break;
                        }
                        GameCore.lost = false;
                        GameCore.won = false;
                        if(game.loader.isHighScore(GameCore.score, GameCore.gameMode))
                        {
                            if(GameCore.score > 0)
                            {
                                game.loader.startNameEntry(GameCore.score);
                                GameCore.screenState = 15;
                            }
                            else
                            {
                                GameCore.screenState = 13;
                            }
                        }
                        break;

                    case 21:
                        curtainClosing = true;
                        break;
                    default:
                        break;
                }
                return;

            case 29:
                switch(GameCore.screenState)
                {
                    case 2:
                        goBack();
                        break;

                    case 9:
                        // Retry after a loss. Story mode rolls the score back to savedScore before
                        // the level reloads through state 16; endless mode keeps the score.
                        GameCore.screenState = 16;
                        if(GameCore.gameMode != 1)
                            GameCore.score = GameCore.savedScore;
                        System.out.println(new StringBuffer("SCore in story mode Retry").append(GameCore.score).toString());
                        clearResultImages();
                        break;

                    case 13:
                        // From the score screen, back returns to the main menu only after a loss.
                        if(GameCore.lost)
                        {
                            GameCore.lost = false;
                            GameCore.won = false;
                            unload();
                            MenuScreen.currentScreen = 0;
                            GameCore.selectedSlot = 0;
                            BaseScreen.switchScreen(1, true);
                            return;
                        }
                        break;

                    case 17:
                        MenuScreen.currentScreen = 0;
                        GameCore.selectedSlot = 0;
                        BaseScreen.switchScreen(1, true);
                        unload();
                        break;

                    case 19:
                        MenuScreen.currentScreen = 0;
                        GameCore.selectedSlot = 0;
                        BaseScreen.switchScreen(1, true);
                        unload();
                        break;

                    case 20:
                        MenuScreen.currentScreen = 0;
                        GameCore.selectedSlot = 0;
                        BaseScreen.switchScreen(1, true);
                        unload();
                        break;

                    default:
                        break;
                }
                return;

            default:
                break;
        }
    }

    /**
     * Shows the slot's back target without resetting its cursor; slots with no back link ignore
     * the key.
     */
    private void goBack()
    {
        if(!(menu.hasBack(selectedItem)))
            return;
        showMenu(menu.getBackSlot(selectedItem), false);
    }

    /**
     * Acts on confirm key i in the pause menu. On slot 0 it handles the item under the cursor. On
     * slots 1 and 3 only key 27 acts, since the other confirm codes, 8 and 21, return at once.
     * Unless play was resumed, it then follows the slot's link, resetting the cursor only when the
     * link leads to a different slot.
     */
    private void confirmMenu(int i)
    {
        boolean resumed = false;
        switch(selectedItem)
        {
            case 0:
                // Values -1 and -2 mark entries that take no action here.
                if((menu.items[menu.slots[selectedItem].cursor]).value!=-1
                        &&(menu.items[menu.slots[selectedItem].cursor]).value!=-2)
                    switch((menu.items[menu.slots[selectedItem].cursor]).value)
                    {

                        case 10:
                            // The sound item shows 10 while sound is on and 11 while it is off.
                            // Choosing it flips both the flag and the value shown, and turning
                            // sound on plays effect 4 as confirmation.
                            GameCore.soundItem = 11;
                            MainCanvas.soundEnabled = false;
                            resources.stopSound();
                            break;

                        case 11:
                            GameCore.soundItem = 10;
                            MainCanvas.soundEnabled = true;
                            resources.stopSound();
                            resources.playEffect((byte)4);
                            break;

                        case 23:
                            resumed = true;
                            GameCore.actions.reset();
                            GameCore.screenState = 4;
                            break;
                    }
                break;

            case 1:
                if(i!=8&&i!=21)
                {
                    GameCore.screenState = 16;
                    selectedItem =0;
                    break;
                }
                return;

            case 3:
                if(i!=8 && i!=21)
                {
                    unload();
                    MenuScreen.currentScreen = 0;
                    GameCore.selectedSlot = 0;
                    BaseScreen.switchScreen(1, true);
                    break;
                }
                return;
        }
        if(!resumed)
        {

            if(menu.hasEntry(selectedItem))
            {
                int nextSlot = menu.getItemValue(selectedItem);
                boolean carried = nextSlot!=selectedItem;
                showMenu(nextSlot, carried);
            }
        }
    }

    /**
     * Releasing any key stops all movement, because all four direction flags are cleared before
     * the key is examined. The cases below then clear the same flag again for their key.
     */
    public final void keyReleased(int i)
    {
        leftHeld = false;
        rightHeld = false;
        upHeld = false;
        downHeld = false;

        switch(i)
        {
            case 1:
            case 18:
                switch(GameCore.screenState)
                {
                    case 4:
                    case 5:
                        GameScreen.upHeld = false;
                        break;
                    default:
                        break;
                }
                return;

            case 2:
            case 20:
                switch(GameCore.screenState)
                {
                    case 4:
                    case 5:
                        GameScreen.leftHeld = false;
                        break;
                    default:
                        break;
                }
                return;

            case 5:
            case 22:
                switch(GameCore.screenState)
                {
                    case 4:
                    case 5:
                        GameScreen.rightHeld = false;
                        break;
                    default:
                        break;
                }
                return;

            case 6:
            case 24:
                switch(GameCore.screenState)
                {
                    case 3:
                    case 4:
                    case 5:
                    case 8:
                        GameScreen.downHeld = false;
                        return;
                    default:
                        return;
                }

            default:
                break;
        }
    }

    /**
     * Draws the right half of GameCore.arrowImage at x, y: the clip is half the image wide, and
     * the image is drawn half its width to the left. For a 40-pixel image drawn at x - 20, columns
     * 20 to 39 show. The clip is then reset to the full screen.
     */
    private static void drawIconPanel(Graphics g, int x, int y)
    {

        int sectionWidth = GameCore.arrowImage.getWidth() >> 1;
        int sectionHeight = GameCore.arrowImage.getHeight();

        g.setClip(x, y, sectionWidth, sectionHeight);
        g.drawImage(GameCore.arrowImage, x - (GameCore.arrowImage.getWidth() >> 1), y, Graphics.LEFT | Graphics.TOP);

        g.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);

    }

    /**
     * Runs the key lockout. While transitioning is set, flashTimer rises each drawn frame, and
     * when it reaches 21 both are cleared.
     */
    private void tickFlash()
    {

        if (transitioning)
        {
            flashTimer++;
            if (flashTimer > 20)
            {
                transitioning = false;
                flashTimer = 0;
            }
        }

    }

    /**
     * Draws one frame for the current state. States 5, 6, 8 and 21 also call updateWorld, but it
     * acts only in state 4, so in those states the world shows frozen behind the panel. State 4
     * updates before drawing, so the picture shows this frame's movement.
     */
    private void renderState(Graphics g)
    {

        switch (GameCore.screenState)
        {
            case 1:
                renderWorld(g);
                return;
            case 2:
                if(selectedItem != 1 && selectedItem != 3)
                    clearScreen(g);
                else
                    renderWorld(g);
                menu.drawSlot(g, selectedItem);
                return;
            case 3:
                return;
            case 4:
                updateWorld();
                renderWorld(g);
                // The icon goes in the bottom corner: at the right when leftAligned is set,
                // otherwise at the left.
                if(GameCore.leftAligned)
                {
                    drawIconPanel(g, GameCore.screenWidth - 10, GameCore.screenHeight - 10);
                    return;
                }
                drawIconPanel(g, 10, GameCore.screenHeight - 10);
                return;

            case 5:
                renderWorld(g);
                updateWorld();
                drawMenuPanel(g);
                return;
            case 6:
                renderWorld(g);
                updateWorld();
                drawLevelBanner(g);
                return;
            case 7:
                return;
            case 8:
                renderWorld(g);
                updateWorld();
                drawStageClear(g);
                return;
            case 9:
                drawResult(g);
                tickFlash();
                return;
            case 10:
                drawResult(g);
                tickFlash();
                return;
            case 11:
            case 12:
                renderWorld(g);
                return;
            case 13:
                drawScore(g);
                tickFlash();
                return;
            // Name entry: the loader updates and draws its own screen over the background.
            case 15:
                g.setColor(0xEB4760);
                g.fillRect(0, 0, GameCore.screenWidth, GameCore.screenHeight);
                game.loader.update();
                game.loader.draw(g);
                return;
            case 17:
                g.setColor(0xEB4760);
                g.fillRect(0, 0, GameCore.screenWidth, GameCore.screenHeight);
                game.loader.drawOnline(g, GameCore.screenState);
                return;

            case 19:
                drawSubmitPrompt(g);
                return;

            case 20:
                // Restarts the dots after five, so the text cycles from one to five dots.
                if(dotCount > 4)
                {
                    dotCount = 0;
                    dots = ".";
                }
                g.setColor(0xEB4760);
                g.fillRect(0, 0, GameCore.screenWidth, GameCore.screenHeight);
                resources.fontRenderer.drawString(g, "Connecting", GameCore.screenWidth >> 1, (GameCore.screenHeight >> 1) -10, Graphics.HCENTER | Graphics.TOP);
                resources.fontRenderer.drawString(g, dots, (GameCore.screenWidth >> 1) +(resources.fontRenderer.stringWidth("Connecting")>>1), (GameCore.screenHeight >> 1) -10, Graphics.LEFT | Graphics.TOP);
                dotCount++;
                dots += ".";
                g.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);
                game.drawSoftKeys(-1, 1, g, false);
                // Once connectTimer passes 20, the recorder is reset, given the player's name and
                // id when a leaderboard URL is set, and committed; the screen then moves to state
                // 17.
                if(connectTimer > 20)
                {
                    connectTimer = 0;
                    game.recorder.reset();
                    if(PpgMIDlet.leaderBoardUrl!=null&&PpgMIDlet.leaderBoardUrl.length() > 0)
                        game.recorder.add(game.loader.playerName, (game.loader.playerId+""));
                    game.recorder.commit();
                    GameCore.screenState = 17;
                }
                connectTimer++;
                return;

            case 21:
                renderWorld(g);
                updateWorld();
                drawCurtain(g);
                tickFlash();
                break;
            default:
                break;
        }
    }

    /**
     * Maps levels 1 to 12 to string ids 66 to 77, that is 65 + level; any other level leaves
     * textId unchanged.
     */
    private void updateLevelText()
    {
        switch (GameCore.level)
        {

            case 1:
                textId = 66;
                break;

            case 2:
                textId = 67;
                break;

            case 3:
                textId = 68;
                break;

            case 4:
                textId = 69;
                break;

            case 5:
                textId = 70;
                break;

            case 6:
                textId = 71;
                break;

            case 7:
                textId = 72;
                break;

            case 8:
                textId = 73;
                break;

            case 9:
                textId = 74;
                break;

            case 10:
                textId = 75;
                break;

            case 11:
                textId = 76;
                break;

            case 12:
                textId = 77;
                break;

            default:
                break;
        }

    }

    /**
     * Fills a tip box and outlines it twice, inset by 2 and 3 pixels, which gives a 2-pixel
     * border.
     */
    private static void drawBox(Graphics g, int x, int y, int w, int h)
    {
        g.setColor(0xFFBEBD);
        g.fillRect(x, y, w, h);
        g.setColor(0xAD3471);
        g.drawRect(x + 2, y + 2, w - 4, h - 4);
        g.setColor(0xAD3471);
        g.drawRect(x + 2 + 1, y + 2 + 1, w - 4 - 2, h - 4 - 2);
    }

    /**
     * Draws the box for whichever tip is on screen (flag value 1), checking controls, then health,
     * then power, then shield. If none is showing it draws nothing, and state 5 shows only the
     * frozen world. The controls box has its top 40 pixels above the middle of the screen, the
     * other boxes 20.
     */
    private void drawMenuPanel(Graphics g)
    {

        panelWidth = GameCore.screenWidth;
        titleY = (GameCore.screenHeight >> 1) - 10;
        resources.fontRenderer.setFont(MainCanvas.spriteSetC);

        if(controlsTipStory != 1 && controlsTipEndless != 1)
        {
            if(healthTipStory != 1 && healthTipEndless != 1)
            {
                if(powerTipStory != 1 && powerTipEndless != 1)
                {
                    if(shieldTipStory == 1 || shieldTipEndless == 1)
                    {
                        panelTextOffset = 20;
                        panelY = (GameCore.screenHeight >> 1) - 20;
                        drawBox(g, panelX, panelY, panelWidth, boxHeightAlt);
                        resources.controller.draw(g, panelY + panelTextOffset, true);
                        g.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);
                        game.drawSoftKeys(42, -1, g, false);
                    }
                }
                else
                {
                    panelTextOffset = 20;
                    panelY = (GameCore.screenHeight >> 1) - 20;
                    drawBox(g, panelX, panelY, panelWidth, boxHeightMed);
                    resources.controller.draw(g, panelY + panelTextOffset, true);
                    g.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);
                    game.drawSoftKeys(42, -1, g, false);
                }
            }
            else
            {
                // The health tip uses the short box, so its text starts 2 pixels below the top and
                // is drawn with the controller's flag false.
                panelY = (GameCore.screenHeight >> 1) - 20;
                drawBox(g, panelX, panelY, panelWidth, boxHeightSmall);
                resources.controller.draw(g, panelY + 2, false);
                g.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);
                game.drawSoftKeys(42, -1, g, false);
            }
        }
        else
        {
            panelTextOffset = 20;
            panelYWide = (GameCore.screenHeight >> 1) - 40;
            drawBox(g, panelX, panelYWide, panelWidth, wideBoxHeight);
            resources.controller.draw(g, panelYWide + panelTextOffset, true);
            g.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);
            game.drawSoftKeys(42, -1, g, false);
        }

    }

    /**
     * Draws the win or lose result for states 10 and 9, loading only the picture that is needed.
     * The lose screen shows a second soft-key label.
     */
    private void drawResult(Graphics g)
    {

        if(GameCore.won)
        {
            if(winImage==null)
                winImage = ResourceLoader.loadImage(32780);
        }
        else
        {
            if(loseImage==null)
                loseImage = ResourceLoader.loadImage(34831);
        }
        clearScreen(g);
        if(GameCore.won)
        {
            resultX = (GameCore.screenWidth >> 1) - (winImage.getHeight()>>1);
            resources.fontRenderer.drawString(g, "Congrats, you won!",  GameCore.screenWidth >> 1, (GameCore.screenHeight >> 1) -40, Graphics.HCENTER | Graphics.TOP);

            g.drawImage(winImage, 6, (GameCore.screenHeight >> 1) - 10, Graphics.LEFT | Graphics.TOP);
            g.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);
            game.drawSoftKeys(42, -1, g, false);

        }

        else
        {
            resultX = (GameCore.screenWidth >> 1) - (loseImage .getHeight() >> 1);
            resources.fontRenderer.drawString(g, "You Lose", GameCore.screenWidth >> 1, (GameCore.screenHeight >> 1) -40, Graphics.HCENTER | Graphics.TOP);
            g.drawImage(loseImage, 6, (GameCore.screenHeight >> 1) - 10, Graphics.LEFT | Graphics.TOP);
            g.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);
            game.drawSoftKeys(42, 52, g, false);
        }
        g.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);
    }

    private void drawSubmitPrompt(Graphics g)
    {
        clearScreen(g);
        resources.fontRenderer.drawString(g, "Submit Online?",  GameCore.screenWidth >> 1, (GameCore.screenHeight >> 1) -10, Graphics.HCENTER | Graphics.TOP);
        g.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);
        game.drawSoftKeys(2, 3, g, false);
    }

    /**
     * Draws the stage-clear screen for state 8. It shows a light panel from resultX - 10, where
     * resultX is half the screen width less the win picture's height, then the level's text from
     * updateLevelText set for 10 rows, then the win picture below the middle. The text is set
     * again every frame.
     */
    private void drawStageClear(Graphics g)
    {
        if(winImage==null)
            winImage = ResourceLoader.loadImage(32780);
        resultX = (GameCore.screenWidth >> 1) - winImage.getHeight();
        clearScreen(g);
        g.setColor(0xFFBEBD);
        g.fillRect(6, resultX - 10, GameCore.screenWidth - 12, GameCore.screenHeight >> 1);
        g.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);
        updateLevelText();
        resources.controller.setText(textId, 10);
        resources.controller.draw(g, resultX - 5, true);
        g.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);
        g.drawImage(winImage, 6, (GameCore.screenHeight >> 1) + 10 + 5, Graphics.LEFT | Graphics.TOP);
        g.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);
        game.drawSoftKeys(42, -1, g, false);

    }


    /**
     * Fills the whole screen with the background colour used by the result, score and prompt
     * screens.
     */
    private static void clearScreen(Graphics g)
    {
        g.setColor(0xEB4760);
        g.fillRect(0, 0, GameCore.screenWidth, GameCore.screenHeight);
    }

    /**
     * Called when the loading bar completes. Story mode goes to stage clear with the level's text
     * ready, endless mode goes straight to play, and any other mode goes to the level banner. If
     * pause-menu slot 1 is still selected, play resumes directly.
     */
    private void finishLevel()
    {
        if(GameCore.gameMode == 0)
        {
            GameCore.screenState = 8;
            updateLevelText();
            resources.controller.setText( textId, 10);
        }
        else if(GameCore.gameMode == 1)
        {
            GameCore.screenState = 4;
        }
        else
        {
            GameCore.screenState = 6;
        }
        if(selectedItem ==1)
            GameCore.screenState = 4;
    }

    /**
     * Rebuilds the level. unload runs first so that the image loaders, which skip non-null fields,
     * fetch images for the current level; startLevel then builds the rest.
     */
    private void resetGame()
    {
        unload();
        startLevel();

    }

    /**
     * Loads level art for the current mode. Story mode takes its backgrounds from loadModeImages
     * and picks a theme from the level: levels 1-3 and 12 use theme 0, 4-7 theme 1 and 8-11 theme
     * 2. The theme sets the hero's sprite sheet, shot image and HUD background, and theme 2 adds
     * powerImage for the lock-on. Endless mode picks the theme and backgrounds from
     * GameCore.environment, then overwrites GameCore.level.
     */
    private void loadLevelImages()
    {
        switch (GameCore.gameMode)
        {
            case 0:
                loadModeImages();

                // healthIcon is null here because loadModeImages has just unloaded it.
                if (healthIcon == null)
                {
                    healthIcon = ResourceLoader.loadImage(35848);
                }

                if (GameCore.level >= 1 && GameCore.level < 4)
                {
                    GameCore.themeIndex = 0;
                }
                else if (GameCore.level >= 4 && GameCore.level < 8)
                {
                    GameCore.themeIndex = 1;
                }
                else if (GameCore.level >= 8 && GameCore.level <= 11)
                {
                    GameCore.themeIndex = 2;
                }
                else if (GameCore.level == 12)
                {
                    GameCore.themeIndex = 0;
                }

                if (GameCore.themeIndex == 0)
                {
                    int[] sheets = {32771};
                    player.sprite.setSheets(sheets);
                    player.sprite.load(32768);

                    if (heroBulletImage == null)
                    {
                        heroBulletImage = ResourceLoader.loadImage(32772);
                    }

                    if (hudBackground == null)
                    {
                        hudBackground = ResourceLoader.loadImage(35842);
                    }
                }
                else if (GameCore.themeIndex == 1)
                {
                    int[] sheets = {32773};
                    player.sprite.setSheets(sheets);
                    player.sprite.load(35840);

                    if (heroBulletImage == null)
                    {
                        heroBulletImage = ResourceLoader.loadImage(32774);
                    }

                    if (hudBackground == null)
                    {
                        hudBackground = ResourceLoader.loadImage(35843);
                    }
                }

                if (GameCore.themeIndex == 2)
                {
                    int[] sheets = {35845};
                    player.sprite.setSheets(sheets);
                    player.sprite.load(35841);

                    if (heroBulletImage == null)
                    {
                        heroBulletImage = ResourceLoader.loadImage(35846);
                    }

                    if (hudBackground == null)
                    {
                        hudBackground = ResourceLoader.loadImage(35847);
                    }

                    if (powerImage == null)
                    {
                        powerImage = ResourceLoader.loadImage(35844);
                        return;
                    }
                }

                return;


            case 1:
                // Clears the previous images so the null checks below load this environment's set.
                unloadImages();

                if (healthIcon == null)
                {
                    healthIcon = ResourceLoader.loadImage(35848);
                }

                if (groundTileImages == null)
                {
                    groundTileImages = new Image[1];
                }

                if (midTileImages == null)
                {
                    midTileImages = new Image[2];
                }

                if (frontTileImages == null)
                {
                    frontTileImages = new Image[3];
                }

                switch (GameCore.environment)
                {
                    case 0:
                        GameCore.themeIndex = 0;

                        if (GameCore.themeIndex == 0)
                        {
                            int[] sheets = {32771};
                            player.sprite.setSheets(sheets);
                            player.sprite.load(32768);

                            if (heroBulletImage == null)
                            {
                                heroBulletImage = ResourceLoader.loadImage(32772);
                            }

                            if (hudBackground == null)
                            {
                                hudBackground = ResourceLoader.loadImage(35842);
                            }
                        }

                        if (skyImage == null)
                        {
                            skyImage = ResourceLoader.loadImage(33795);
                        }

                        if (groundTileImages[0] == null)
                        {
                            groundTileImages[0] = ResourceLoader.loadImage(33792);
                        }

                        if (midTileImages[0] == null)
                        {
                            midTileImages[0] = ResourceLoader.loadImage(33798);
                        }

                        if (midTileImages[1] == null)
                        {
                            midTileImages[1] = ResourceLoader.loadImage(33802);
                        }


                        if (frontTileImages[0] == null)
                        {
                            frontTileImages[0] = ResourceLoader.loadImage(33810);
                        }

                        if (frontTileImages[1] == null)
                        {
                            frontTileImages[1] = ResourceLoader.loadImage(33811);
                        }

                        if (frontTileImages[2] == null)
                        {
                            frontTileImages[2] = ResourceLoader.loadImage(33812);
                        }


                        // Spawn tables, progress length and item kinds are keyed on the level
                        // number, so an endless run in this environment borrows level 3's
                        // settings. resetLevel calls this before initLayout, so the layout sees
                        // the overwritten level.
                        GameCore.level = 3;
                        return;


                    case 1:
                        GameCore.themeIndex = 1;

                        if (GameCore.themeIndex == 1)
                        {
                            int[] sheets = {32773};
                            player.sprite.setSheets(sheets);
                            player.sprite.load(35840);

                            if (heroBulletImage == null)
                            {
                                heroBulletImage = ResourceLoader.loadImage(32774);
                            }

                            if (hudBackground == null)
                            {
                                hudBackground = ResourceLoader.loadImage(35843);
                            }
                        }

                        if (skyImage == null)
                        {
                            skyImage = ResourceLoader.loadImage(33795);
                        }

                        if (groundTileImages[0] == null)
                        {
                            groundTileImages[0] = ResourceLoader.loadImage(33792);
                        }

                        if (midTileImages[0] == null)
                        {
                            midTileImages[0] = ResourceLoader.loadImage(33799);
                        }

                        if (midTileImages[1] == null)
                        {
                            midTileImages[1] = ResourceLoader.loadImage(33803);
                        }

                        if (frontTileImages[0] == null)
                        {
                            frontTileImages[0] = ResourceLoader.loadImage(33810);
                        }

                        if (frontTileImages[1] == null)
                        {
                            frontTileImages[1] = ResourceLoader.loadImage(33811);
                        }

                        if (frontTileImages[2] == null)
                        {
                            frontTileImages[2] = ResourceLoader.loadImage(33812);
                        }

                        GameCore.level = 7;
                        return;
                    case 2:
                        GameCore.themeIndex = 2;
                        if (GameCore.themeIndex == 2)
                        {
                            int[] sheets = {35845};
                            player.sprite.setSheets(sheets);
                            player.sprite.load(35841);

                            if (heroBulletImage == null)
                            {
                                heroBulletImage = ResourceLoader.loadImage(35846);
                            }

                            if (hudBackground == null)
                            {
                                hudBackground = ResourceLoader.loadImage(35847);
                            }

                            if (powerImage == null)
                            {
                                powerImage = ResourceLoader.loadImage(35844);
                            }
                        }

                        if (skyImage == null)
                        {
                            skyImage = ResourceLoader.loadImage(33796);
                        }

                        if (groundTileImages[0] == null)
                        {
                            groundTileImages[0] = ResourceLoader.loadImage(33793);
                        }

                        if (midTileImages[0] == null)
                        {
                            midTileImages[0] = ResourceLoader.loadImage(33800);
                        }

                        if (midTileImages[1] == null)
                        {
                            midTileImages[1] = ResourceLoader.loadImage(33804);
                        }

                        if (frontTileImages[0] == null)
                        {
                            frontTileImages[0] = ResourceLoader.loadImage(33810);
                        }

                        if (frontTileImages[1] == null)
                        {
                            frontTileImages[1] = ResourceLoader.loadImage(33811);
                        }

                        if (frontTileImages[2] == null)
                        {
                            frontTileImages[2] = ResourceLoader.loadImage(33812);
                        }

                        GameCore.level = 10;
                        return;

                    default:
                        return;
                }


            default:
                break;

        }
    }

    /**
     * Builds the hero and enemy records for a level. The hero's sprite starts empty;
     * loadLevelImages later gives it the theme's sheet. The hero starts at (5, 37), just below the
     * 32-pixel top band that moveHero keeps it out of, with a 50x50 box. Story level 12 gets one
     * enemy and every other level three. This must run before resetLevel, which reads the records
     * created here.
     */
    private void initSprites()
    {
        player = new Hero();
        player.sprite = new TileMap();
        player.sprite.clear();
        player.sprite.release();
        player.bounds.x = 5;
        player.bounds.y = 32 + 5;
        player.bounds.width = 50;
        player.bounds.height = 50;
        if(GameCore.level==12&&GameCore.gameMode!=1)
        {
            enemyCount = 1;
        }
        else
        {
            enemyCount = 3;
        }
        enemies = new PlayerData[enemyCount];
        for(int i = 0; i< enemyCount; ++i)
        {
            enemies[i] = new PlayerData();
        }

        gunners = new Shot[1];
        for(int i=0; i<1; ++i)
            gunners[0] = new Shot();

        extraBosses = new ScrollState[1];
        for(int i = 0; i<1; ++i)
            extraBosses[0] = new ScrollState();

        enemySprite = new TileMap();
        int[] enemySheets = {32776};
        enemySprite.setSheets(enemySheets);
        enemySprite.load(32769);

        // unload nulls enemyBulletImage, so it reloads for each level; poweredBulletImage is kept,
        // so it loads only once.
        if(enemyBulletImage==null)
            enemyBulletImage = ResourceLoader.loadImage(32777);
        if(poweredBulletImage==null)
            poweredBulletImage = ResourceLoader.loadImage(32775);

        initEnemySlots();

    }

    /**
     * Resets pending actions, builds sprites and records, then lets resetLevel fill them. The
     * order matters because resetLevel reads the records that initSprites creates.
     */
    private void startLevel()
    {
        GameCore.actions.reset();
        initSprites();
        resetLevel();
    }

    /**
     * Creates the item records, the five lanes and the item sprite sheet; resetLevel fills in the
     * lane positions.
     */
    private void initEnemySlots()
    {
        enemyShots = new Shot[3];
        for(int i = 0; i<3; ++i)
            enemyShots[i] = new Shot();

        bulletSlots = new BulletSlot[5];
        for(int i = 0; i<5; ++i)
            bulletSlots[i] = new BulletSlot();

        shotSprite = new TileMap();
        int[] shotSheets = {32779};
        shotSprite.setSheets(shotSheets);
        shotSprite.load(32770);

    }

    /**
     * Advances one play frame, and only in state 4. Spawning runs first, so freed enemies and the
     * item return in the same frame; hero bullets move before the hit tests that read them. While
     * hovering, enemy movement, hit tests, progress and wave checks pause, but the hero, its
     * bullets and the scenery still move. A hero at 0 health starts the death animation (4) and
     * locks keys.
     */
    private void updateWorld()
    {

        if(GameCore.screenState==4)
        {
            frameCount++;
            spawnEnemies();
            spawnShots();
            updateHeroState();
            moveHeroBullets();

            if(!hovering)
            {
                updateEnemies();
                moveEnemyBullets();
                checkBodyCollision();
                checkHeroBulletHits();
                checkEnemyBulletHits();
                updateSpawnRate();
                checkWaves();
                updateShots();
                checkEnemyShotHits();
            }
            moveHero();
            scrollGroundTiles();
            scrollMidTiles();
            scrollFrontTiles();
            // Health can reach zero in several hit tests; checking once here also covers body
            // collisions, which do not set the death state themselves. updateHeroState then plays
            // state 4 and switches to the lose screen.
            if(player.hp.value<= 0)
            {
                player.animState = 4;
                transitioning = true;
            }
        }

    }

    /**
     * Moves both front tiles 3 pixels left each frame. A tile fully past the left edge takes a
     * random front image, shared by both tiles in this call, and jumps to x = the other ground
     * tile's image width + its own width.
     */
    private void scrollFrontTiles()
    {
        int s = randomRange(0, 2);
        for(int i = 0; i<2; ++i)
        {
            frontTiles[i].width-= 3;
            if(frontTiles[i].width + frontTiles[i].picture.getWidth() < 0)
            {
                if(i==0)
                {
                    frontTiles[i].picture = frontTileImages[s];
                    frontTiles[0].width = groundTiles[1].picture.getWidth() + frontTiles[0].picture.getWidth();
                    // Puts the tile's bottom one tile height above the ground strip. For example,
                    // a 320 screen with ground 40 and a tile 30 tall gives y = 320 - 40 - 60 =
                    // 220.
                    frontTiles[i].height = GameCore.screenHeight - groundTiles[i].picture.getHeight() - (2 * frontTiles[i].picture.getHeight());

                }
                else
                {
                    frontTiles[i].picture = frontTileImages[s];
                    frontTiles[1].width = groundTiles[0].picture.getWidth() + frontTiles[1].picture.getWidth();
                    frontTiles[i].height = GameCore.screenHeight - groundTiles[i].picture.getHeight() - 2 * frontTiles[i].picture.getHeight();

                }
            }
        }
    }

    /**
     * Moves the two mid tiles 7 pixels left each frame, the fastest layer. A tile that leaves the
     * screen takes a random mid image and is placed one of its own widths after the other tile (20
     * pixels less for tile 0), with its bottom on the bottom edge of the screen.
     */
    private void scrollMidTiles()
    {
        int s = randomRange(0, 1);
        for(int i = 0; i<2; ++i)
        {
            midTiles[i].width-= 7;
            if(midTiles[i].width + midTiles[i].picture.getWidth() < 0)
            {
                if(i==0)
                {
                    midTiles[i].picture = midTileImages[s];
                    midTiles[i].width = midTiles[1].width + midTiles[i].picture.getWidth() - 20;
                    midTiles[i].height = GameCore.screenHeight - midTiles[i].picture.getHeight();
                }
                else
                {
                    midTiles[i].picture = midTileImages[s];
                    midTiles[i].width = midTiles[0].width + midTiles[i].picture.getWidth();
                    midTiles[i].height = GameCore.screenHeight - midTiles[i].picture.getHeight();
                }
            }
        }
    }

    /**
     * Moves the ground tiles 3 pixels left each frame. A tile spans two image widths, so it counts
     * as gone only once x + 2 * width < 0; with a 120-wide image that is x below -240. It is then
     * placed two image widths after the other tile, 10 pixels less for tile 0. randomRange(0, 0)
     * is 0, so only groundTileImages[0] is used.
     */
    private void scrollGroundTiles()
    {
        int s = randomRange(0, 0);
        for(int i = 0; i<2; ++i)
        {
            groundTiles[i].width-= 3;
            if(groundTiles[i].width + groundTiles[i].picture.getWidth()*2 < 0)
            {
                if(i==0)
                {
                    groundTiles[i].picture = groundTileImages[s];
                    groundTiles[i].width = groundTiles[1].width + groundTiles[i].picture.getWidth()*2 - 10;
                    groundTiles[i].height = GameCore.screenHeight - groundTiles[i].picture.getHeight();
                }
                else
                {
                    groundTiles[i].picture = groundTileImages[s];
                    groundTiles[i].width = groundTiles[0].width + groundTiles[i].picture.getWidth()*2;
                    groundTiles[i].height = GameCore.screenHeight - groundTiles[i].picture.getHeight();
                }
            }
        }
    }

    /**
     * Moves the hero 5 pixels in one held direction per frame. Each limit is tested before the
     * step: y above 32, x between 0 and the screen width less the box width, y below the screen
     * height less the box height less 5. The hero can therefore pass a limit by up to 4 pixels,
     * but from the start y of 37 upward steps stop at exactly 32.
     */
    private void moveHero()
    {
        if(GameScreen.upHeld)
        {
            if(player.bounds.y>32)
                player.bounds.y-= 5;
        }
        else if(GameScreen.leftHeld)
        {
            if(player.bounds.x>0)
                player.bounds.x-= 5;
        }
        else if(GameScreen.rightHeld)
        {
            if(player.bounds.x<(GameCore.screenWidth - player.bounds.width))
                player.bounds.x+= 5;
        }
        else if(GameScreen.downHeld)
        {
            if(player.bounds.y<(GameCore.screenHeight - player.bounds.height - 5))
                player.bounds.y+= 5;
        }
    }
    /**
     * Advances the single item. In states 0 to 2 it moves left by its speed and loops its state's
     * animation; at each loop end, if it is past the left edge, it turns off, frees the lane
     * stored in slot and zeroes its health. State 3 is the collect effect: it plays once, then the
     * item turns off and returns to state 0.
     */
    private void updateShots()
    {
        for(int i = 0; i<1; ++i)
        {
            if(enemyShots[0].active)
            {
                switch(enemyShots[0].state)
                {
                    case 0:
                        enemyShots[0].frame++;
                        enemyShots[0].bounds.x-= enemyShots[0].speed;
                        if(enemyShots[0].frame==shotSprite.frames[0].frameCount)
                        {
                            if(enemyShots[0].bounds.x + shotSprite.frames[0].width<0)
                            {
                                enemyShots[0].active = false;
                                bulletSlots[enemyShots[0].slot].active = false;
                                enemyShots[0].health = 0;
                            }
                            enemyShots[0].frame = 0;
                            enemyShots[0].state = 0;
                        }
                        break;

                    case 1:
                        enemyShots[0].frame++;
                        enemyShots[0].bounds.x-= enemyShots[0].speed;
                        if(enemyShots[0].frame==shotSprite.frames[1].frameCount)
                        {
                            if(enemyShots[0].bounds.x + shotSprite.frames[1].width<0)
                            {
                                enemyShots[0].active = false;
                                bulletSlots[enemyShots[0].slot].active = false;
                                enemyShots[0].health = 0;
                            }
                            enemyShots[0].frame = 0;
                            enemyShots[0].state = 1;
                        }
                        break;

                    case 2:
                        enemyShots[0].frame++;
                        enemyShots[0].bounds.x-= enemyShots[0].speed;
                        if(enemyShots[0].frame==shotSprite.frames[2].frameCount)
                        {
                            if(enemyShots[0].bounds.x + shotSprite.frames[2].width<0)
                            {
                                enemyShots[0].active = false;
                                bulletSlots[enemyShots[0].slot].active = false;
                                enemyShots[0].health = 0;
                            }
                            enemyShots[0].frame = 0;
                            enemyShots[0].state = 2;
                        }
                        break;

                    case 3:
                        enemyShots[0].frame++;
                        if(enemyShots[0].frame>=shotSprite.frames[3].frameCount)
                        {
                            enemyShots[0].frame = 0;
                            enemyShots[0].state = 0;
                            enemyShots[0].active = false;
                        }
                        break;

                    default:
                        break;
                }
            }
        }
    }

    /**
     * Called when the curtain finishes. In story mode it shows the score screen with lost cleared
     * and the music stopped; with neither won nor lost set, the next confirm there loads the next
     * level.
     */
    private void endRound()
    {
        if(GameCore.gameMode==0)
        {
            GameCore.lost=false;
            GameCore.screenState = 13;
            resources.stopSound();
        }
    }

    /**
     * Ends a story level. On levels 1 to 11 the level ends once progressFill reaches barWidth:
     * music stops, effect 5 plays, curtain state 21 starts with keys locked, and the level number
     * rises. Then 500 is added to the kill bonus, the whole bonus is added to the score, and
     * progress is saved. Level 12 ends in a win once its enemy's health is gone or its death
     * animation has finished.
     */
    private void checkWaves()
    {
        if(GameCore.gameMode==0)
        {
            switch(GameCore.level)
            {
                case 1:
                    if(progressFill>=barWidth)
                    {
                        transitioning = true;
                        resources.stopSound();
                        resources.playEffect((byte)5);
                        GameCore.screenState = 21;
                        GameCore.level++;
                        // For example, twelve kills worth 10 each leave a bonus of 120; with the
                        // 500 added, 620 goes onto the score.
                        game.bonus+=500;
                        GameCore.score += game.bonus;
                        game.loader.saveProgress();
                        return;
                    }
                    break;

                case 2:
                    if(progressFill>=barWidth)
                    {
                        resources.stopSound();
                        resources.playEffect((byte)5);
                        transitioning = true;
                        GameCore.screenState = 21;
                        game.bonus+=500;
                        GameCore.score += game.bonus;
                        GameCore.level++;
                        game.loader.saveProgress();
                        return;
                    }
                    break;

                case 3:
                    if(progressFill>=barWidth)
                    {
                        resources.stopSound();
                        resources.playEffect((byte)5);
                        transitioning = true;
                        GameCore.screenState = 21;
                        // themeIndex moves ahead to the theme that loadLevelImages picks for the
                        // next level; levels 7 and 11 do the same for levels 8 and 12.
                        GameCore.themeIndex = 1;
                        GameCore.level++;
                        game.bonus+=500;
                        GameCore.score += game.bonus;
                        game.loader.saveProgress();
                        return;
                    }
                    break;

                case 4:
                    if(progressFill>=barWidth)
                    {
                        resources.stopSound();
                        resources.playEffect((byte)5);
                        transitioning = true;
                        GameCore.screenState = 21;
                        GameCore.level++;
                        game.bonus+=500;
                        GameCore.score += game.bonus;
                        game.loader.saveProgress();
                        return;
                    }
                    break;

                case 5:
                    if(progressFill>=barWidth)
                    {
                        resources.stopSound();
                        resources.playEffect((byte)5);
                        transitioning = true;
                        GameCore.screenState = 21;
                        GameCore.level++;
                        game.bonus+=500;
                        GameCore.score += game.bonus;
                        game.loader.saveProgress();
                        return;
                    }
                    break;

                case 6:
                    if(progressFill>=barWidth)
                    {
                        resources.stopSound();
                        resources.playEffect((byte)5);
                        transitioning = true;
                        GameCore.screenState = 21;
                        GameCore.level++;
                        game.bonus+=500;
                        GameCore.score += game.bonus;
                        game.loader.saveProgress();
                        return;
                    }
                    break;

                case 7:
                    if(progressFill>=barWidth)
                    {
                        resources.stopSound();
                        resources.playEffect((byte)5);
                        transitioning = true;
                        GameCore.screenState = 21;
                        GameCore.themeIndex = 2;
                        GameCore.level++;
                        game.bonus+=500;
                        GameCore.score += game.bonus;
                        game.loader.saveProgress();
                        return;
                    }
                    break;

                case 8:
                    if(progressFill>=barWidth)
                    {
                        resources.stopSound();
                        resources.playEffect((byte)5);
                        transitioning = true;
                        GameCore.screenState = 21;
                        GameCore.level++;
                        game.bonus+=500;
                        GameCore.score += game.bonus;
                        game.loader.saveProgress();
                        return;
                    }
                    break;

                case 9:
                    if(progressFill>=barWidth)
                    {
                        resources.stopSound();
                        resources.playEffect((byte)5);
                        transitioning = true;
                        GameCore.screenState = 21;
                        GameCore.level++;
                        game.bonus+=500;
                        GameCore.score += game.bonus;
                        game.loader.saveProgress();
                        return;
                    }
                    break;

                case 10:
                    if(progressFill>=barWidth)
                    {
                        resources.stopSound();
                        resources.playEffect((byte)5);
                        transitioning = true;
                        GameCore.screenState = 21;
                        GameCore.level++;
                        game.bonus+=500;
                        GameCore.score += game.bonus;
                        game.loader.saveProgress();
                        return;
                    }
                    break;

                case 11:
                    if(progressFill>=barWidth)
                    {
                        resources.stopSound();
                        resources.playEffect((byte)5);
                        transitioning = true;
                        GameCore.screenState = 21;
                        GameCore.themeIndex = 0;
                        game.bonus+=500;
                        GameCore.score += game.bonus;
                        GameCore.level++;
                        game.loader.saveProgress();
                        return;
                    }
                    break;
                case 12:

                    // With a single enemy this fires at most once: the state becomes 10, so
                    // updateWorld does nothing on the following frames.
                    for(int i = 0; i<enemyCount; ++i)
                    {
                        if((enemies[i].inner.health<=0)||(enemies[i].inner.state == 22&&enemies[i].inner.frame==enemySprite.frames[22].frameCount))
                        {
                            GameCore.screenState = 10;
                            GameCore.won=true;
                            game.loader.saveProgress();
                            resources.stopSound();
                            resources.playEffect((byte)5);
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    }
    /**
     * Computes the story progress bar for levels 1 to 11. For example, level 1 on a 240-wide
     * screen has progressScale 800 / 240 = 3; at frameCount 300, progressStep is 100 and
     * progressFill is 240 * 100 / 200 = 120, half the bar. At frame 600 the bar is full.
     */
    private void updateSpawnRate()
    {
        switch(GameCore.level)
        {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
                spawnInterval = 200;
                progressStep = frameCount / progressScale;
                progressFill = barWidth * progressStep / spawnInterval;
                break;

            default:
                break;
        }
    }

    /**
     * Applies the item when it meets the hero's hit box: the 50x50 bounds shrunk to 30x30 and
     * moved down 5. State 0 heals 2 up to the cap of 10 (health 9 becomes 11, then 10), state 1
     * powers the hero's shots and state 2 starts the shield animation 6. Each then switches the
     * item to the state-3 effect, which later overlaps ignore.
     */
    private void checkEnemyShotHits()
    {
        Layout heroBox = new Layout();

        for(int i = 0; i<1; ++i)
        {
            if(enemyShots[0].active)
            {
                heroBox.x = player.bounds.x;
                heroBox.y = player.bounds.y + 5;
                heroBox.width = player.bounds.width-20;
                heroBox.height = player.bounds.height-20;
                if(intersects(heroBox, enemyShots[0].bounds))
                {
                    if(enemyShots[0].state==0)
                    {
                        if(player.hp.value<=10)
                        {
                            player.hp.value+=2;
                            if(player.hp.value>=10)
                                player.hp.value = 10;
                        }

                        enemyShots[0].state = 3;
                        enemyShots[0].frame = 0;
                    }
                    else if(enemyShots[0].state==1)
                    {
                        enemyShots[0].state = 3;
                        powered = true;
                        enemyShots[0].frame = 0;
                    }
                    else if(enemyShots[0].state==2)
                    {
                        player.animState = 6;
                        enemyShots[0].state = 3;
                        enemyShots[0].frame = 0;
                        player.frameIndex = 0;
                    }
                }
            }
        }
    }


    /**
     * Tests every active enemy bullet against the hero's shrunken hit box. While the shield
     * animation (6) runs, bullets pass through and stay live. A hit costs 1 health unless hp.kind
     * is 6 or the menu cheat is on, removes the bullet, and starts the hurt animation 5, or the
     * death animation 4 with keys locked once health is gone.
     */
    private void checkEnemyBulletHits()
    {
        Layout heroBox = new Layout();

        for (int i = 0; i < enemyCount; i++)
        {
            for (int k = 0; k < 3; k++)
            {
                if (enemies[i].slots[k].active)
                {
                    heroBox.x = player.bounds.x;
                    heroBox.y = player.bounds.y + 5;
                    heroBox.width = player.bounds.width-20;
                    heroBox.height = player.bounds.height-20;
                    if (intersects(heroBox, enemies[i].slots[k].box) && player.animState != 6)
                    {
                        if(player.hp.kind!=6&&!MenuScreen.cheatActive)
                            player.hp.value--;

                        if (player.hp.value <= 0)
                        {
                            if (player.animState != 4)
                            {
                                player.frameIndex = 0;
                            }
                            player.frameIndex = 0;
                            player.animState = 4;
                            enemies[i].slots[k].active = false;
                            transitioning = true;
                        }
                        else
                        {
                            player.frameIndex = 0;
                            player.animState = 5;
                            enemies[i].slots[k].active = false;
                        }
                    }
                }
            }
        }

    }

    /**
     * Applies the hero's attacks according to its animation state. In states 2 and 3, each flying
     * bullet, its box grown by 10 each way and moved down 5, hits enemies that are alive and not
     * in state 20, costing them 1 health, or 2 when powered. In state 7, the rectangle that
     * player.sprite.cellAt gives for the current frame, offset by the same -34, -77 used to draw
     * the hero, costs 2 health on every frame of overlap.
     */
    private void checkHeroBulletHits()
    {
        Layout heroBulletBox = new Layout();

        switch(player.animState)
        {
            case 2:
            case 3:

                for(int i = 0; i<3; ++i)
                {
                    if(player.bullets[i].active)
                    {
                        for(int k = 0; k<enemyCount; ++k)
                        {
                            heroBulletBox.x = player.bullets[i].box.x;
                            heroBulletBox.y = player.bullets[i].box.y + 5;
                            heroBulletBox.width = player.bullets[i].box.width + 10;
                            heroBulletBox.height = player.bullets[i].box.height + 10;

                            if(intersects(heroBulletBox, enemies[k].inner.bounds) && enemies[k].inner.state != 20 && enemies[k].inner.health > 0)
                            {
                                player.bullets[i].active = false;

                                if (powered)
                                    enemies[k].inner.health -= 2;
                                else
                                    enemies[k].inner.health--;

                                // A kill starts the kind's death animation (kind 0 goes to state
                                // 3, 1 to 8, 2 to 13, 4 to 22), moves the box 8 pixels up and
                                // left, and adds 10 to the level bonus, or 20 for kinds 2 and 4.
                                if(enemies[k].inner.health <= 0)
                                {
                                    if(enemies[k].inner.kind == 0)
                                    {
                                        enemies[k].inner.state = 3;
                                        enemies[k].inner.bounds.x -= 8;
                                        enemies[k].inner.bounds.y -= 8;
                                        game.bonus+=10;
                                    }
                                    else if(enemies[k].inner.kind == 1)
                                    {
                                        enemies[k].inner.state = 8;
                                        enemies[k].inner.bounds.x -= 8;
                                        enemies[k].inner.bounds.y -= 8;
                                        game.bonus+=10;
                                    }
                                    else if(enemies[k].inner.kind == 2)
                                    {
                                        enemies[k].inner.state = 13;
                                        enemies[k].inner.bounds.x -= 8;
                                        enemies[k].inner.bounds.y -= 8;
                                        game.bonus+=20;
                                    }
                                    else if(enemies[k].inner.kind == 4)
                                    {
                                        enemies[k].inner.state = 22;
                                        enemies[k].inner.bounds.x -= 8;
                                        enemies[k].inner.bounds.y -= 8;
                                        game.bonus+=20;
                                    }
                                }
                                else if(enemies[k].inner.health != 0 && enemies[k].inner.kind == 2)
                                {
                                    // Kind-2 survivors switch to their hurt state 12; below,
                                    // kind-4 survivors switch to 21.
                                    enemies[k].inner.state = 12;
                                }
                                else if(enemies[k].inner.health != 0 && enemies[k].inner.kind == 2)
                                {
                                    enemies[k].inner.state = 12;
                                }
                                else if(enemies[k].inner.health != 0 && enemies[k].inner.kind == 4)
                                {
                                    enemies[k].inner.state = 21;
                                }

                                // Hurt animations start from frame 0; every other case, deaths
                                // included, restarts the enemy's animation at frame 2.
                                if(enemies[k].inner.state == 12 || enemies[k].inner.state == 21)
                                {
                                    enemies[k].inner.frame = 0;
                                }
                                else
                                {
                                    enemies[k].inner.frame = 2;
                                }
                            }
                        }
                    }
                }
                return;

            case 6:
                player.animState = 6;
                break;

            case 7:

                for(int i = 0; i<enemyCount; ++i)
                {
                    Layout meleeBox = new Layout();
                    Layout r = player.sprite.cellAt(7, player.frameIndex, 1);

                    meleeBox.x = player.bounds.x + r.x - 34;
                    meleeBox.y = player.bounds.y + r.y - 77;
                    meleeBox.width = r.width;
                    meleeBox.height = r.height;

                    if(intersects(meleeBox, enemies[i].inner.bounds) && enemies[i].inner.health > 0)
                    {
                        enemies[i].inner.health -= 2;

                        if(enemies[i].inner.health <= 0)
                        {
                            if(enemies[i].inner.kind == 0)
                            {
                                enemies[i].inner.state = 3;
                                enemies[i].inner.bounds.x -= 8;
                                enemies[i].inner.bounds.y -= 8;
                                game.bonus+=10;
                            }
                            else if(enemies[i].inner.kind == 1)
                            {
                                enemies[i].inner.state = 8;
                                enemies[i].inner.bounds.x -= 8;
                                enemies[i].inner.bounds.y -= 8;
                                game.bonus+=10;
                            }
                            else if(enemies[i].inner.kind == 2)
                            {
                                enemies[i].inner.state = 13;
                                enemies[i].inner.bounds.x -= 8;
                                enemies[i].inner.bounds.y -= 8;
                                game.bonus+=20;
                            }
                            else if(enemies[i].inner.kind == 4)
                            {
                                enemies[i].inner.state = 22;
                                enemies[i].inner.bounds.x -= 8;
                                enemies[i].inner.bounds.y -= 8;
                                game.bonus+=20;
                            }
                        }
                        else if(enemies[i].inner.health != 0 && enemies[i].inner.kind == 4)
                        {
                            enemies[i].inner.state = 21;
                        }
                        if(enemies[i].inner.state == 12 || enemies[i].inner.state == 21)
                        {
                            enemies[i].inner.frame = 0;
                        }
                        else
                        {
                            enemies[i].inner.frame = 2;
                        }
                    }
                }

                return;

            default:
                break;
        }
    }


    /**
     * Handles the hero touching a live enemy, once for every frame the boxes overlap. The enemy
     * loses 1 health unless it is kind 4, and the hero loses 2 unless shielded or the cheat is on.
     * A kind-0 enemy has 1 health, so one contact kills it and costs the hero 2. The hero's own
     * death is left to updateWorld's health check.
     */
    private void checkBodyCollision()
    {
        Layout heroBox = new Layout();
        for(int i = 0; i< enemyCount; ++i)
        {
            if(enemies[i].inner.active && enemies[i].inner.health>0)
            {
                heroBox.x = player.bounds.x;
                heroBox.y = player.bounds.y + 5;
                heroBox.width = player.bounds.width-20;
                heroBox.height = player.bounds.height-20;
                if(intersects(heroBox, enemies[i].inner.bounds))
                {
                    if(enemies[i].inner.kind!=4)
                        enemies[i].inner.health--;
                    if(player.animState!=6&&!MenuScreen.cheatActive)
                        player.hp.value -= 2;

                    if(enemies[i].inner.health<=0)
                    {
                        player.frameIndex = 0;
                        if(player.animState!=6)
                        {
                            player.animState = 5;
                        }

                        if(enemies[i].inner.kind == 0)
                        {
                            enemies[i].inner.state = 3;
                            enemies[i].inner.bounds.x -= 8;
                            enemies[i].inner.bounds.y -= 8;
                            game.bonus+=10;
                        }
                        else if(enemies[i].inner.kind == 1)
                        {
                            enemies[i].inner.state = 8;
                            enemies[i].inner.bounds.x -= 8;
                            enemies[i].inner.bounds.y -= 8;
                            game.bonus+=10;
                        }
                        else if(enemies[i].inner.kind == 2)
                        {
                            enemies[i].inner.state = 13;
                            enemies[i].inner.bounds.x -= 8;
                            enemies[i].inner.bounds.y -= 8;
                            game.bonus+=20;
                        }

                        enemies[i].inner.frame = 2;
                    }
                }
            }
        }
    }
    /**
     * Rectangle overlap test. The x edges and the top edge must overlap strictly, but the bottom
     * test uses >=, so a box ending exactly where the other begins vertically counts: a at y 0,
     * height 10, meets b at y 10 when their x ranges overlap.
     */
    private static boolean intersects(Layout a, Layout b)
    {
        if((a.x + a.width>b.x) && (a.x<b.x + b.width) && (a.y + a.height >= b.y) && (a.y<b.y + b.height))
            return true;
        return false;

    }
    /**
     * Moves every active enemy bullet left by 20 pixels plus its owner's speed each frame, 28 at
     * the story speed of 8, and turns it off once x + 10 drops below 0.
     */
    private void moveEnemyBullets()
    {
        for(int i = 0; i< enemyCount; ++i)
            for(int k = 0; k<3; ++k)
                if(enemies[i].slots[k].active)
                {
                    enemies[i].slots[k].box.x-= 20 + enemies[i].inner.speed;
                    if(enemies[i].slots[k].box.x + 5 + 5 < 0)
                        enemies[i].slots[k].active = false;
                }

    }

    /**
     * Steps each active enemy's state machine. A state number is also its row in enemySprite, and
     * an animation ends when frame, after its increment, equals that row's frameCount: with a
     * count of 4, frame runs 1, 2, 3, then 4, which resets to 0. Moving states 0, 4, 7 and 9
     * travel left by speed and test for leaving the screen only at a loop end. Death states 3, 8,
     * 13 and 22 play once and switch the enemy off.
     */
    private void updateEnemies()
    {
        for(int i = 0; i< enemyCount; ++i)
        {

            if(enemies[i].inner.active)
            {
                switch(enemies[i].inner.state)
                {
                    case 0:
                        enemies[i].inner.frame++;
                        enemies[i].inner.bounds.x-= enemies[i].inner.speed;
                        if(enemies[i].inner.frame==enemySprite.frames[enemies[i].inner.state].frameCount)
                        {
                            if(enemies[i].inner.bounds.x + enemySprite.frames[0].width<0)
                            {
                                enemies[i].inner.active = false;
                                // Frees the lane this enemy claimed, so endless spawns can take it
                                // again.
                                bulletSlots[enemies[i].level].active = false;
                                enemies[i].inner.health = 0;
                            }
                            enemies[i].inner.frame = 0;
                            enemies[i].inner.state = 0;
                        }
                        break;

                    case 3:
                        enemies[i].inner.frame++;
                        if(enemies[i].inner.frame==enemySprite.frames[enemies[i].inner.state].frameCount)
                        {
                            enemies[i].inner.active = false;
                            bulletSlots[enemies[i].level].active = false;
                            enemies[i].inner.state = 0;
                            enemies[i].inner.frame = 0;
                        }
                        break;

                    case 4:
                        enemies[i].inner.frame++;
                        enemies[i].inner.bounds.x-= enemies[i].inner.speed;
                        if(enemies[i].inner.frame==enemySprite.frames[enemies[i].inner.state].frameCount)
                        {
                            if(enemies[i].inner.bounds.x + enemySprite.frames[4].width<0)
                            {
                                enemies[i].inner.active = false;
                                bulletSlots[enemies[i].level].active = false;
                                enemies[i].inner.health = 0;
                            }
                            enemies[i].inner.frame = 0;
                            for(int j = 0; j<1; ++j)
                            {
                                // Kind 1 fires only while it is still near the right edge, at x at
                                // or beyond the screen width less half its width less 10, and only
                                // when bullet slot 0 is free; a 40-wide enemy on a 240 screen
                                // gives 210. Firing shows state 7 and places the bullet at the
                                // enemy's left edge, 8 pixels above the sprite's vertical centre.
                                if(enemies[i].inner.bounds.x>=GameCore.screenWidth - enemies[i].inner.bounds.width/2 - 10 &&! enemies[i].slots[0].active)
                                {
                                    enemies[i].inner.state = 7;
                                    enemies[i].slots[0].active = true;
                                    enemies[i].slots[0].box.x = enemies[i].inner.bounds.x;
                                    enemies[i].slots[0].box.y = enemies[i].inner.bounds.y + enemySprite.frames[4].height / 2 - 8;
                                    break;
                                }
                                else
                                    enemies[i].inner.state = 4;
                            }
                        }
                        break;

                    // Kind 1's firing animation: the enemy keeps moving and returns to state 4 at
                    // the end.
                    case 7:
                        enemies[i].inner.frame++;
                        enemies[i].inner.bounds.x-= enemies[i].inner.speed;
                        if(enemies[i].inner.frame==enemySprite.frames[enemies[i].inner.state].frameCount)
                        {
                            if(enemies[i].inner.bounds.x + enemySprite.frames[4].width<0)
                            {
                                enemies[i].inner.active = false;
                                bulletSlots[enemies[i].level].active = false;
                            }
                            enemies[i].inner.frame = 0;
                            enemies[i].inner.state = 4;
                        }
                        break;

                    case 8:
                        enemies[i].inner.frame++;
                        if(enemies[i].inner.frame==enemySprite.frames[enemies[i].inner.state].frameCount)
                        {
                            enemies[i].inner.active = false;
                            bulletSlots[enemies[i].level].active = false;
                            enemies[i].inner.state = 4;
                            enemies[i].inner.frame = 0;
                        }
                        break;

                    case 9:
                        enemies[i].inner.frame++;
                        enemies[i].inner.bounds.x-= enemies[i].inner.speed;
                        if(enemies[i].inner.frame==enemySprite.frames[enemies[i].inner.state].frameCount)
                        {
                            if(enemies[i].inner.bounds.x + enemySprite.frames[9].width<0)
                            {
                                enemies[i].inner.active = false;
                                enemies[i].inner.health = 0;
                            }
                            enemies[i].inner.frame = 0;
                            for(int j = 0; j<1; ++j)
                            {
                                // Kind 2 fires the same way but stays in state 9, with the bullet
                                // 2 pixels further left and 5 pixels above centre.
                                if(enemies[i].inner.bounds.x>=GameCore.screenWidth - enemies[i].inner.bounds.width/2 - 10 && !enemies[i].slots[0].active)
                                {
                                    enemies[i].inner.state = 9;
                                    enemies[i].slots[0].active = true;
                                    enemies[i].slots[0].box.x = enemies[i].inner.bounds.x - 2;
                                    enemies[i].slots[0].box.y = enemies[i].inner.bounds.y + enemySprite.frames[9].height / 2 - 5;
                                    break;
                                }
                                else
                                    enemies[i].inner.state = 9;
                            }
                        }
                        break;

                    // Kind 2's hurt animation: afterwards it resumes state 9 and frees its lane.
                    case 12:
                        enemies[i].inner.frame++;
                        if(enemies[i].inner.frame==enemySprite.frames[enemies[i].inner.state].frameCount)
                        {
                            enemies[i].inner.frame = 0;
                            enemies[i].inner.active = true;
                            bulletSlots[enemies[i].level].active = false;
                            enemies[i].inner.state = 9;
                        }
                        break;

                    case 13:
                        enemies[i].inner.frame++;
                        if(enemies[i].inner.frame==enemySprite.frames[enemies[i].inner.state].frameCount)
                        {
                            enemies[i].inner.active = false;
                            bulletSlots[enemies[i].level].active = false;
                            enemies[i].inner.state = 9;
                            enemies[i].inner.frame = 0;
                        }
                        break;

                    // The kind-4 enemy's idle loop; trackHero steers it toward the hero each
                    // frame.
                    case 16:
                        enemies[i].inner.frame++;
                        if(enemies[i].inner.frame==enemySprite.frames[enemies[i].inner.state].frameCount)
                        {
                            enemies[i].inner.frame = 0;
                            enemies[i].inner.active = true;
                            enemies[i].inner.state = 16;
                        }
                        trackHero();

                        break;

                    // Attack that fires bullet slot 0, if free, at the end of its animation and
                    // then returns to idle; it pauses entirely while the hero has no health.
                    case 19:
                        if(player.hp.value>0)
                        {
                            enemies[i].inner.frame++;
                            if(enemies[i].inner.frame==enemySprite.frames[enemies[i].inner.state].frameCount)
                            {
                                enemies[i].inner.frame = 0;
                                enemies[i].inner.active = true;
                                for(int j = 0; j<1; ++j)
                                {
                                    if(!enemies[i].slots[0].active)
                                    {
                                        enemies[i].inner.state = 16;
                                        enemies[i].slots[0].active = true;
                                        enemies[i].slots[0].box.x = enemies[i].inner.bounds.x - 2;
                                        enemies[i].slots[0].box.y = enemies[i].inner.bounds.y + enemySprite.frames[9].height / 2 + 24;
                                        break;
                                    }
                                    else
                                        enemies[i].inner.state = 16;
                                }
                            }
                            trackHero();
                        }
                        break;

                    // Attack whose sprite part changes each frame. The box is rebuilt from the
                    // current part, with its right edge held 22 pixels right of bossX and centred
                    // on the final part's height, and bullet slot 1 copies it so
                    // checkEnemyBulletHits treats the part as a bullet. Unlike the other states,
                    // it ends on frameCount - 1: the boss returns to its anchor and slot 1's saved
                    // box is restored.
                    case 20:
                        if(player.hp.value>0)
                        {
                            enemies[i].inner.frame++;
                            enemies[i].inner.bounds.x = bossX - enemySprite.frames[enemies[i].inner.state].parts[enemies[i].inner.frame].width + 22;
                            enemies[i].inner.bounds.y = bossY + enemySprite.frames[16].height / 2 - 8 + (enemySprite.frames[enemies[i].inner.state].parts[enemySprite.frames[enemies[i].inner.state].frameCount - 1].height - enemySprite.frames[enemies[i].inner.state].parts[enemies[i].inner.frame].height)/2;
                            enemies[i].slots[1].box.x = enemies[i].inner.bounds.x;
                            enemies[i].slots[1].box.y = enemies[i].inner.bounds.y;
                            enemies[i].slots[1].box.width = enemySprite.frames[enemies[i].inner.state].parts[enemies[i].inner.frame].width;
                            enemies[i].slots[1].box.height = enemySprite.frames[enemies[i].inner.state].parts[enemies[i].inner.frame].height;
                            if(enemies[i].inner.frame==enemySprite.frames[enemies[i].inner.state].frameCount - 1)
                            {
                                enemies[i].inner.bounds.x = bossX;
                                enemies[i].inner.bounds.y = bossY;
                                enemies[i].slots[1].box.x = savedRect.x;
                                enemies[i].slots[1].box.y = savedRect.y;
                                enemies[i].slots[1].box.width = savedRect.width;
                                enemies[i].slots[1].box.height = savedRect.height;
                                enemies[i].inner.frame = 0;
                                enemies[i].inner.state = 16;
                            }

                            trackHero();
                        }
                        break;

                    case 21:
                        enemies[i].inner.frame++;
                        if(enemies[i].inner.frame==enemySprite.frames[enemies[i].inner.state].frameCount)
                        {
                            enemies[i].inner.frame = 0;
                            enemies[i].inner.state = 16;
                        }
                        trackHero();
                        break;

                    // Death animation for kind 4. The state stays 22 after it ends so that
                    // checkWaves can see it.
                    case 22:
                        enemies[i].inner.frame++;
                        if(enemies[i].inner.frame==enemySprite.frames[enemies[i].inner.state].frameCount)
                        {
                            enemies[i].inner.active = false;
                            enemies[i].inner.state = 22;
                        }
                        trackHero();
                        break;
                    default:
                        break;
                }
            }
        }
    }
    /**
     * Moves the three hero bullets 20 pixels right each frame: bullet 0 straight, bullet 1 also 20
     * down and bullet 2 also 20 up. Each turns off only when x passes the right edge of the
     * screen.
     */
    private void moveHeroBullets()
    {
        if(player.bullets[0].active)
        {
            player.bullets[0].box.x+= 20;
            if(player.bullets[0].box.x>GameCore.screenWidth)
                player.bullets[0].active = false;
        }
        if(player.bullets[1].active)
        {
            player.bullets[1].box.x+= 20;
            player.bullets[1].box.y+= 20;
            if(player.bullets[1].box.x>GameCore.screenWidth)
                player.bullets[1].active = false;
        }
        if(player.bullets[2].active)
        {
            player.bullets[2].box.x+= 20;
            player.bullets[2].box.y-= 20;
            if(player.bullets[2].box.x>GameCore.screenWidth)
                player.bullets[2].active = false;
        }

    }
    /**
     * Refills each inactive enemy record in the frame it becomes free. The kind is drawn from a
     * level table, using its first 1, 3 or 5 entries according to frameCount thresholds; later
     * tables repeat kinds to weight them. Levels outside 1 to 12 keep the previous kind. Endless
     * mode uses one table, with thresholds at 600 and 750 frames.
     */
    private void spawnEnemies()
    {
        if(GameCore.gameMode==0)
        {

            for(int i = 0; i<enemyCount; ++i)
            {

                if(enemies[i].inner.active)
                    continue;
                byte types[];
                switch(GameCore.level)
                {
                    default:
                        break;

                    case 1:
                        types = (new byte[] {
                                0
                        });
                        enemies[i].inner.kind = types[randomRange(0, 0)];
                        break;

                    case 2:
                        types = (new byte[] {
                                0, 1, 1
                        });
                        if(frameCount<400)
                            enemies[i].inner.kind = types[randomRange(0, 0)];
                        else
                            enemies[i].inner.kind = types[randomRange(0, 2)];
                        break;

                    case 3:
                        types = (new byte[] {
                                0, 1, 1
                        });
                        if(frameCount<320)
                            enemies[i].inner.kind = types[randomRange(0, 0)];
                        else
                            enemies[i].inner.kind = types[randomRange(0, 2)];
                        break;

                    case 4:
                        types = (new byte[] {
                                0, 1, 1
                        });
                        if(frameCount<240)
                            enemies[i].inner.kind = types[randomRange(0, 0)];
                        else
                            enemies[i].inner.kind = types[randomRange(0, 2)];
                        break;

                    case 5:
                        types = (new byte[] {
                                0, 1, 1
                        });
                        if(frameCount<200)
                            enemies[i].inner.kind = types[randomRange(0, 0)];
                        else
                            enemies[i].inner.kind = types[randomRange(0, 2)];
                        break;

                    case 6:
                        types = (new byte[] {
                                0, 1, 1
                        });
                        if(frameCount<160)
                            enemies[i].inner.kind = types[randomRange(0, 0)];
                        else
                            enemies[i].inner.kind = types[randomRange(0, 2)];
                        break;

                    case 7:
                        types = (new byte[] {
                                0, 1, 1, 2, 2
                        });
                        // Level 7 example: before frame 144 only kind 0 appears; until frame 320,
                        // kind 0 comes with chance 1/3 and kind 1 with 2/3; after that kind 0 has
                        // 1/5 and kinds 1 and 2 have 2/5 each.
                        if(frameCount<144)
                            enemies[i].inner.kind = types[randomRange(0, 0)];
                        else if(frameCount<320)
                            enemies[i].inner.kind = types[randomRange(0, 2)];
                        else
                            enemies[i].inner.kind = types[randomRange(0, 4)];
                        break;

                    case 8:
                        types = (new byte[] {
                                0, 1, 1, 2, 2
                        });
                        if(frameCount<120)
                            enemies[i].inner.kind = types[randomRange(0, 0)];
                        else if(frameCount<280)
                            enemies[i].inner.kind = types[randomRange(0, 2)];
                        else
                            enemies[i].inner.kind = types[randomRange(0, 4)];
                        break;

                    case 9:
                        types = (new byte[] {
                                0, 1, 1, 2, 2
                        });
                        if(frameCount<96)
                            enemies[i].inner.kind = types[randomRange(0, 0)];
                        else if(frameCount<200)
                            enemies[i].inner.kind = types[randomRange(0, 2)];
                        else
                            enemies[i].inner.kind = types[randomRange(0, 4)];
                        break;

                    case 10:
                        types = (new byte[] {
                                0, 1, 1, 2, 2
                        });
                        if(frameCount<80)
                            enemies[i].inner.kind = types[randomRange(0, 0)];
                        else if(frameCount<160)
                            enemies[i].inner.kind = types[randomRange(0, 2)];
                        else
                            enemies[i].inner.kind = types[randomRange(0, 4)];
                        break;

                    case 11:
                        types = (new byte[] {
                                0, 1, 1, 2, 2
                        });
                        if (frameCount < 1520)
                            enemies[i].inner.kind = types[randomRange(0, 0)];
                        else if (frameCount < 1600)
                            enemies[i].inner.kind = types[randomRange(0, 2)];
                        else
                            enemies[i].inner.kind = types[randomRange(0, 4)];
                        break;

                    case 12:
                        types = (new byte[] {
                                4
                        });
                        enemies[i].inner.kind = types[randomRange(0, 0)];
                        break;
                }
                spawnEnemy(enemies[i].inner.kind, i);
            }

            return;
        }
        if(GameCore.gameMode==1)
        {
            for(int i = 0; i<enemyCount; ++i)
            {
                if(enemies[i].inner.active)
                    continue;
                byte[] types = (new byte[] {
                        0, 1, 1, 2, 2
                });
                if(frameCount<600)
                    enemies[i].inner.kind = types[randomRange(0, 0)];
                else if(frameCount<750)
                    enemies[i].inner.kind = types[randomRange(0, 2)];
                else
                    enemies[i].inner.kind = types[randomRange(0, 4)];
                spawnEnemy(enemies[i].inner.kind, i);
            }

            return;
        }
    }

    /**
     * Spawns the item again as soon as it is inactive. Levels 1 to 5 give only kind 0, level 6
     * each kind equally, and levels 7 to 11 kind 0 three times in five; other levels keep the
     * previous kind. The bare randomRange calls discard their results but still advance the shared
     * generator, which shifts every later random value.
     */
    private void spawnShots()
    {

        for(int i = 0; i<1; ++i)
        {
            if(enemyShots[0].active)
                continue;

            byte types[];
            switch(GameCore.level)
            {
                default:
                    break;

                case 1:
                    randomRange(0, 0);
                    types = (new byte[] {
                            0
                    });
                    enemyShots[0].kind = types[randomRange(0, 0)];
                    break;

                case 2:
                    randomRange(0, 0);
                    types = (new byte[] {
                            0
                    });
                    enemyShots[0].kind = types[randomRange(0, 0)];
                    break;

                case 3:
                    randomRange(0, 2);
                    types = (new byte[] {
                            0
                    });
                    enemyShots[0].kind = types[randomRange(0, 0)];
                    break;

                case 4:
                    randomRange(0, 2);
                    types = (new byte[] {
                            0
                    });
                    enemyShots[0].kind = types[randomRange(0, 0)];
                    break;

                case 5:
                    randomRange(0, 2);
                    types = (new byte[] {
                            0
                    });
                    enemyShots[0].kind = types[randomRange(0, 0)];
                    break;

                case 6:
                    randomRange(0, 2);
                    types = (new byte[] {
                            0, 1, 2
                    });
                    enemyShots[0].kind = types[randomRange(0, 2)];
                    break;

                case 7:
                    randomRange(0, 3);
                    types = (new byte[] {
                            0, 0, 0, 1, 2
                    });
                    enemyShots[0].kind = types[randomRange(0, 4)];
                    break;

                case 8:
                    types = (new byte[] {
                            0, 0, 0, 1, 2
                    });
                    enemyShots[0].kind = types[randomRange(0, 4)];
                    break;

                case 9:
                    randomRange(0, 3);
                    types = (new byte[] {
                            0, 0, 0, 1, 2
                    });
                    enemyShots[0].kind = types[randomRange(0, 4)];
                    break;

                case 10:
                    randomRange(0, 3);
                    types = (new byte[] {
                            0, 0, 0, 1, 2
                    });
                    enemyShots[0].kind = types[randomRange(0, 4)];
                    break;

                case 11:
                    randomRange(0, 3);
                    types = (new byte[] {
                            0, 0, 0, 1, 2
                    });
                    enemyShots[0].kind = types[randomRange(0, 4)];
                    break;
            }
            spawnShot(enemyShots[0].kind, 0);
        }

    }
    /**
     * Advances the hero's animation state machine by one frame; an animation ends when frameIndex
     * reaches its sprite row's frameCount. State 0 leads to 7; state 2's end releases the three
     * bullets and goes to 3, the idle loop; state 4's end shows the lose screen; state 5 returns
     * to 3; state 6 loops until the shield time is used up.
     */
    private void updateHeroState()
    {
        switch(player.animState)
        {
            case 0:
                player.frameIndex++;
                if(player.frameIndex==player.sprite.frames[0].frameCount)
                {
                    player.frameIndex = 0;
                    shieldTicks = 0;
                    player.animState = 7;
                    // In theme 2, state 7 becomes a lock-on: the current bounds are saved for
                    // restoring later, and hovering pauses enemies.
                    if(GameCore.themeIndex==2)
                    {
                        player.savedBounds.x = player.bounds.x;
                        player.savedBounds.y = player.bounds.y;
                        player.savedBounds.width = player.bounds.width;
                        player.savedBounds.height = player.bounds.height;
                        hovering = true;
                    }
                }
                break;

            case 2:
                player.frameIndex++;
                if(player.frameIndex==player.sprite.frames[2].frameCount)
                {
                    player.frameIndex = 0;
                    player.animState = 3;
                    // All three bullets leave together from x + 36, y + 16; moveHeroBullets then
                    // spreads them into three directions.
                    for(int i = 0; i<3; i++)
                    {
                        player.bullets[i].active = true;
                        player.bullets[i].box.x = player.bounds.x + 36;
                        player.bullets[i].box.y = player.bounds.y + 16;
                    }
                    return;
                }
                break;

            case 3:
                player.frameIndex++;
                if(player.frameIndex==player.sprite.frames[player.animState].frameCount)
                {
                    player.frameIndex = 0;
                    player.animState = 3;
                    return;
                }
                break;

            case 4:
                player.frameIndex++;
                if(player.frameIndex==player.sprite.frames[player.animState].frameCount)
                {
                    player.frameIndex = 0;
                    GameCore.lost = true;
                    GameCore.screenState = 9;
                    // The level bonus is added to the score on death as well as at level end.
                    GameCore.score += game.bonus;
                    resources.stopSound();
                    resources.playEffect((byte)6);
                    return;
                }
                break;

            case 5:
                player.frameIndex++;
                if(player.frameIndex==player.sprite.frames[player.animState].frameCount)
                {
                    player.frameIndex = 0;
                    player.animState = 3;
                    return;
                }
                break;

            case 6:
                player.frameIndex++;
                if(player.frameIndex==player.sprite.frames[6].frameCount)
                {
                    player.frameIndex = 0;
                    // The shield ends only at a loop end after shieldTicks passes 80, so starting
                    // from 0 it lasts at least 81 drawn frames, rounded up to whole loops.
                    if(shieldTicks>80)
                    {
                        player.animState = 3;
                        shieldTicks = 0;
                        return;
                    }
                    player.animState = 6;
                    return;
                }
                break;

            case 7:
                // Lock-on continues while lockOnEnemy reports a target. When it reports none, or
                // after 150 frames, the hero returns to its saved box and idle state.
                if(GameCore.themeIndex==2)
                {
                    if(!lockOnEnemy())
                    {
                        player.frameIndex = 0;
                        player.animState = 3;
                        hovering = false;
                        player.bounds.x = player.savedBounds.x;
                        player.bounds.y = player.savedBounds.y;
                        player.bounds.width = player.savedBounds.width;
                        player.bounds.height = player.savedBounds.height;
                    }
                    player.frameIndex++;
                    return;
                }
                // Outside theme 2, state 7 plays once, and checkHeroBulletHits applies its contact
                // damage meanwhile.
                player.frameIndex++;
                if(player.frameIndex==player.sprite.frames[player.animState].frameCount)
                {
                    player.frameIndex = 0;
                    player.animState = 3;
                    return;
                }
                break;

            default:
                break;
        }
    }

    /**
     * Draws the play scene back to front: sky, ground and front layers (not on level 12), mid
     * layer, moving item, hero with its bullets, collect effect, enemies with their bullets, the
     * story progress bar and the health bar. It also advances shieldTicks, so shield time counts
     * frames where the world is frozen as well.
     */
    private void renderWorld(Graphics g)
    {
        switch(GameCore.screenState)
        {
            case 1:
            case 2:
            case 4:
            case 5:
            case 6:
            case 8:
            case 11:
                drawSky(g);
                if(GameCore.level!=12)
                {
                    drawGroundTiles(g);
                    drawFrontTiles(g);
                }
                drawMidTiles(g);
                drawExtraShot(g);
                if(player.animState==7&&GameCore.themeIndex==2)
                {
                    Layout r = new Layout();
                    r.x = 0;
                    r.y = 0;
                    r.width = GameCore.screenWidth;
                    r.height = GameCore.screenHeight;
                }
                drawHero(g);
                drawShots(g);
                drawEnemies(g);
                if(GameCore.gameMode!=1)
                    drawProgressBar(g);
                drawHealthBar(g);
                if(player.animState==6)
                    shieldTicks++;
                break;

            default:
                break;
        }
    }
    /**
     * Draws the health bar beside the HUD: the icon first, then a fill hp * width / 10 wide, then
     * the HUD background on top in the corner. For example, an icon 87 wide gives an 80-pixel bar,
     * and health 4 fills 32 pixels; a fill under 40 pixels blinks red, three frames on and three
     * off.
     */
    private void drawHealthBar(Graphics g)
    {
        // The bar starts 5 pixels inside the HUD background's right edge and 7 above its
        // mid-height, and measures the icon's size less 7 by 6.
        Layout healthBar = new Layout(hudBackground.getWidth() - 5, (hudBackground.getHeight() >> 1) -7, healthIcon.getWidth() -7,  healthIcon.getHeight() -6);
        Layout healthBox = new Layout();
        g.drawImage(healthIcon, hudBackground.getWidth() - 5, (hudBackground.getHeight() >> 1) -10, Graphics.LEFT | Graphics.TOP);
        healthBox.set(healthBar.x, healthBar.y, player.hp.value*healthBar.width/10, healthBar.height);
        if(healthBlink)
            Layout.fillRect(g, healthBox, 0xFF0000);
        else
            Layout.fillRect(g, healthBox, 0xF9C7DD);

        g.drawImage(hudBackground, 0, 0, Graphics.LEFT | Graphics.TOP);

        if((player.hp.value*healthBar.width/10)<40)
        {
            healthBlinkCounter++;
            if(healthBlinkCounter%6==2)
                healthBlink = true;
            else if(healthBlinkCounter%6==5)
                healthBlink = false;
            if(healthBlinkCounter>100)
            {
                healthBlinkCounter = 0;
                return;
            }
        } else
        {
            healthBlink = false;
            healthBlinkCounter= 0;
        }
    }


    /**
     * Draws the story progress bar for levels 1 to 11: an outline across the bottom, a coloured
     * block from barX to the right marking the distance still to go, and a ">>" marker at the fill
     * point. barX is updated after drawing, so the block trails the marker by one frame. Once the
     * fill passes the screen width less 40, the block blinks red.
     */
    private void drawProgressBar(Graphics g)
    {
        switch(GameCore.level)
        {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
                Layout progressBar = new Layout(0, barTop - 1, barWidth,  barHeight);
                Layout.drawRect(g, progressBar, 0xAC3570);
                Layout progressBoxNotFull = new Layout(barX, barTop - 1, barWidth,  barHeight);

                if(!progressBlink)
                    Layout.fillRect(g, progressBoxNotFull, 0xAC3570);
                else
                    Layout.fillRect(g, progressBoxNotFull, 0xFF0000);

                progressBar.set(progressX, progressY - 1, progressFill, progressInner);

                barX = progressFill+ 3;
                resources.fontRenderer.setFont(MainCanvas.spriteSetC);
                resources.fontRenderer.drawString(g, ">", progressX + progressFill + 3, progressY - 10, Graphics.HCENTER | Graphics.TOP);
                resources.fontRenderer.drawString(g, ">", progressX + progressFill + 6, progressY - 10, Graphics.HCENTER | Graphics.TOP);
                if(progressFill>GameCore.screenWidth - progressMargin)
                {
                    progressBlinkCounter++;
                    if(progressBlinkCounter%6==2)
                        progressBlink = true;
                    else
                    if(progressBlinkCounter%6==5)
                        progressBlink = false;
                    if(progressBlinkCounter>100)
                    {
                        progressBlinkCounter = 0;
                        return;
                    }
                } else
                {
                    progressBlink = false;
                    progressBlinkCounter = 0;
                    return;
                }
                break;

            default:
                break;
        }
    }

    /**
     * Draws each active enemy at its state's animation frame. On level 12 during state 20, the
     * idle frame is drawn at the saved anchor beneath the moving attack part, and a health bar
     * goes beside the enemy. drawEnemyBullets draws every enemy's bullets and is called on each
     * pass of the loop.
     */
    private void drawEnemies(Graphics g)
    {
        for(int i = 0; i< enemyCount; ++i)
        {
            if(GameCore.level==12)
            {
                if (enemies[i].inner.active)
                {
                    if(enemies[i].inner.state==20)
                        enemySprite.draw(g, GameCore.spriteFrames, false, 16, 0, bossX, bossY, 1);
                    // while the boss is mid-attack its own frame is only drawn as long as the hero is alive
                    if(enemies[i].inner.state!=20 || player.hp.value>0)
                        enemySprite.draw(g, GameCore.spriteFrames, false, enemies[i].inner.state, enemies[i].inner.frame, enemies[i].inner.bounds.x, enemies[i].inner.bounds.y, 1);
                }
                drawEnemyBullets(g);
                drawEnemyHealth(enemies[i], g);
            }
            else
            {
                if (enemies[i].inner.active)
                    enemySprite.draw(g, GameCore.spriteFrames, false, enemies[i].inner.state, enemies[i].inner.frame, enemies[i].inner.bounds.x, enemies[i].inner.bounds.y, 1);
                drawEnemyBullets(g);
            }
        }

    }

    /**
     * Draws a vertical health bar at the enemy's right edge: a 7x32 white frame, a black inside, a
     * green fill health * 24 / 50 tall rising from the bottom, and a small green cross below. For
     * example, 50 health fills 24 pixels and 25 fills 12. In state 20 it first moves the box back
     * to the anchor, since that state's box follows the attack part.
     */
    private void drawEnemyHealth(PlayerData ei, Graphics g)
    {
        Layout bar = new Layout();
        if(ei.inner.state==20)
        {
            ei.inner.bounds.x = bossX;
            ei.inner.bounds.y = bossY;
        }
        bar.set(ei.inner.bounds.x + ei.inner.bounds.width-4, ei.inner.bounds.y, 7, 32);
        Layout.fillRect(g, bar, 0xFFFFFF);

        bar.set(ei.inner.bounds.x + ei.inner.bounds.width-4+1, ei.inner.bounds.y+1, 5, 30);
        Layout.fillRect(g, bar, 0x000000);

        int height = ei.inner.health*24/50;
        bar.set(ei.inner.bounds.x + ei.inner.bounds.width-4+2, ei.inner.bounds.y+2 + (24 - height), 3, height);
        Layout.fillRect(g, bar, 0x33CC32);

        bar.set(ei.inner.bounds.x + ei.inner.bounds.width-4+2, ei.inner.bounds.y+4 + (24), 3, 1);
        Layout.fillRect(g, bar, 0x33CC32);

        bar.set(ei.inner.bounds.x + ei.inner.bounds.width-4+3, ei.inner.bounds.y+3 + (24), 1, 3);
        Layout.fillRect(g, bar, 0x33CC32);
    }

    /**
     * Draws every active bullet of every enemy with the single enemy bullet image.
     */
    private void drawEnemyBullets(Graphics g)
    {
        for(int i = 0; i< enemyCount; ++i)
            for(int k = 0; k<3; ++k)
                if(enemies[i].slots[k].active)
                    g.drawImage(enemyBulletImage, enemies[i].slots[k].box.x, enemies[i].slots[k].box.y, Graphics.LEFT | Graphics.TOP);

    }
    /**
     * Draws the state-3 collect effect. It is moved each frame to 10 pixels left of and 4 above
     * the hero so it follows the hero, and it is drawn after the hero so it shows on top.
     */
    private void drawShots(Graphics g)
    {

        for(int i = 0; i<1; ++i)
        {
            if(enemyShots[0].state==3)
            {
                enemyShots[0].bounds.x = player.bounds.x -10;
                enemyShots[0].bounds.y = player.bounds.y -4;
            }
            if((enemyShots[0].state==3)&&enemyShots[0].active)
                shotSprite.draw(g, GameCore.spriteFrames, false, enemyShots[0].state, enemyShots[0].frame, enemyShots[0].bounds.x, enemyShots[0].bounds.y, 1);
        }
    }

    /**
     * Draws the hero. During the theme-2 lock-on, the first frame shows idle frame 0; later frames
     * draw two lines from the old position to the new one plus a 47x47 clip of powerImage, showing
     * its second 47-pixel cell on the left half of the screen and its first cell on the right
     * half. Otherwise the sprite is drawn 34 left of and 77 above its box, together with its
     * bullets. The clip is reset at the end.
     */
    private void drawHero(Graphics g)
    {

        if(GameCore.themeIndex==2&&player.animState==7)
        {
            if(player.frameIndex!=0)
            {
                g.drawLine(lineX1 + 15, lineY1+10, lineX2 + 15, lineY2+15);
                g.drawLine(lineX1 + 20, lineY1+10, lineX2 + 20, lineY2+15);
            }
            if(player.frameIndex == 0)
            {
                player.sprite.draw(g, GameCore.spriteFrames, false, 3, 0, player.bounds.x-34, player.bounds.y -77, 1);
            }
            else
            {
                if(player.bounds.x<GameCore.screenWidth/2)
                {
                    g.setClip(player.bounds.x, player.bounds.y, 47, 47);
                    g.drawImage(powerImage, player.bounds.x - 47, player.bounds.y - 0, Graphics.LEFT | Graphics.TOP);
                }
                else
                {
                    g.setClip(player.bounds.x, player.bounds.y, 47, 47);
                    g.drawImage(powerImage, player.bounds.x, player.bounds.y, Graphics.LEFT | Graphics.TOP);
                }
            }
        }
        else
        {
            player.sprite.draw(g, GameCore.spriteFrames, false, player.animState, player.frameIndex, player.bounds.x - 34, player.bounds.y - 77, 1);
            drawHeroBullets(g);
        }
        g.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);

    }


    /**
     * Draws the moving item before the hero, using its kind as the animation row; the collect
     * effect is left to drawShots.
     */
    private void drawExtraShot(Graphics g)
    {

        for(int i = 0; i<1; ++i)
        {
            if(enemyShots[0].active&&(enemyShots[0].state!=3))
                shotSprite.draw(g, GameCore.spriteFrames, false, enemyShots[0].kind, enemyShots[0].frame, enemyShots[0].bounds.x, enemyShots[0].bounds.y, 1);
        }

    }

    /**
     * randomRange(0, 0) always returns 0, so only frontTiles[0] is drawn even though both tiles
     * scroll.
     */
    private void drawFrontTiles(Graphics g)
    {
        int r = randomRange(0, 0);
        g.drawImage(frontTiles[r].picture, frontTiles[r].width, frontTiles[r].height, Graphics.LEFT | Graphics.TOP);
    }

    /**
     * Each ground tile is its image followed by a mirrored copy (transform 2 is the MIDP mirror),
     * which is why ground tiles are treated as two image widths long.
     */
    private void drawGroundTiles(Graphics g)
    {

            for(int j = 0; j<2; ++j)
            {
                g.drawImage(groundTiles[j].picture, groundTiles[j].width, groundTiles[j].height, Graphics.LEFT | Graphics.TOP);
                g.drawRegion(groundTiles[j].picture, 0, 0, groundTiles[j].picture.getWidth(), groundTiles[j].picture.getHeight(), 2, groundTiles[j].width + groundTiles[j].picture.getWidth(), groundTiles[j].height, Graphics.LEFT | Graphics.TOP);
            }

    }

    private void drawMidTiles(Graphics g)
    {

        for(int j = 0; j<2; ++j)
        {
            g.drawImage(midTiles[j].picture, midTiles[j].width, midTiles[j].height, Graphics.LEFT | Graphics.TOP);
        }

    }

    /**
     * Level 12 uses a flat sky colour. On other levels the sky image is repeated leftward from the
     * right edge, one copy more than fits: a 240 screen with a 100-wide image gets three copies,
     * at x 140, 40 and -60.
     */
    private void drawSky(Graphics g)
    {
        if(GameCore.level==12)
        {
            g.setColor(126, 218, 240);
            g.fillRect(0, 0, GameCore.screenWidth, GameCore.screenHeight);
            return;
        }
        int tiles = GameCore.screenWidth / skyImage.getWidth();
        for(int j = 0; j<tiles + 1; j++)
        {
            g.drawImage(skyImage, GameCore.screenWidth - skyImage.getWidth() - skyImage.getWidth() * j, 0, Graphics.LEFT | Graphics.TOP);
        }

    }

    /**
     * Score screen for state 13. After a loss it shows a second soft-key label, and in that case
     * the back key returns to the menu.
     */
    private void drawScore(Graphics g)
    {
        clearScreen(g);
        resources.fontRenderer.drawString(g, "Your Score : "+GameCore.score,  GameCore.screenWidth >> 1, (GameCore.screenHeight >> 1), Graphics.HCENTER | Graphics.TOP);
        g.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);
        if(!GameCore.lost)
            game.drawSoftKeys(42, -1, g, false);
        else
            game.drawSoftKeys(38, 7, g, false);
        g.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);

    }
    /**
     * Restores a level's starting state once initSprites has built the records. Order matters:
     * loadLevelImages comes before the tile setup, which reads image sizes, and before initLayout,
     * which reads the level that endless mode overwrites. Ground tiles are set before mid and
     * front tiles, which read them. The kill bonus starts at 0 for each level.
     */
    private void resetLevel()
    {
        player.frameIndex = 0;
        hovering = false;
        for(int i = 0; i< enemyCount; ++i)
        {
            enemies[i].inner.active = false;
            enemies[i].inner.frame = 0;
        }
        for(int i = 0; i<1; ++i)
        {
            enemyShots[0].active = false;
            enemyShots[0].frame = 0;
        }

        frameCount = 0;
        player.animState = 3;
        player.frameIndex = 0;
        powerTimer = 0;
        frameCount = 0;
        downHeld = false;
        upHeld = false;
        rightHeld = false;
        leftHeld = false;
        for(int i = 0; i<3; ++i)
        {
            // Bullets wait at x + 36, y + 36 with a 5x5 box; updateHeroState moves them to their
            // firing point when they are released.
            player.bullets[i].active = false;
            player.bullets[i].box.x = player.bounds.x + 36;
            player.bullets[i].box.y = player.bounds.y + 36;
            player.bullets[i].box.width = 5;
            player.bullets[i].box.height = 5;
        }
        powered = false;
        for(int i = 0; i< enemyCount; ++i)
            enemies[i].inner.active = false;

        game.bonus = 0;
        loadLevelImages();
        initHealth();
        initGroundTiles();
        initMidTiles();
        initFrontTiles();
        initLayout();
        pressHold = 5;
        // Lanes stack downward from y 32, each screenHeight / 5 tall; lane i uses the height of
        // lane i - 1, which was set earlier in this pass. A 320 screen gives 64-pixel lanes at 32,
        // 96, 160, 224 and 288, the last reaching below the screen.
        for(int i = 0; i<5; i++)
        {
            bulletSlots[i].box.x = 0;
            if(i==0)
                bulletSlots[i].box.y = 32;
            else
                bulletSlots[i].box.y = (32 + (i) * bulletSlots[i - 1].box.height);

            bulletSlots[i].box.width = GameCore.screenWidth;
            bulletSlots[i].box.height = GameCore.screenHeight / 5;
            bulletSlots[i].active = false;
        }
        for(int i = 0; i<1; ++i)
        {
            enemyShots[0].state = 0;
            enemyShots[0].frame = 0;
        }

        levelsShown = false;

    }

    private void initLayout()
    {
        barHeight = 5;
        barTop = GameCore.screenHeight - barHeight - 14;
        barWidth = GameCore.screenWidth;
        barX = 0;
        progressFill = 0;
        progressInner = barHeight - 2;
        progressX = barX;
        progressStep = progressX;
        progressY = barTop + (barHeight - progressInner >> 1);

        switch (GameCore.level)
        {
            case 1:
                progressScale = 800/(barWidth);
                return;
            case 2:
                progressScale = 1200/(barWidth);
                return;
            case 3:
                progressScale = 2200/(barWidth);
                return;
            case 4:
                progressScale = 800/(barWidth);
                return;
            case 5:
                progressScale = 1600/(barWidth);
                return;
            case 6:
                progressScale = 2400/(barWidth);
                return;
            case 7:
                progressScale = 2500/(barWidth);
                return;
            case 8:
                progressScale = 1000/(barWidth);
                return;
            case 9:
                progressScale = 2000/(barWidth);
                return;
            case 10:
                progressScale = 3000/(barWidth);
                return;
            case 11:
                progressScale = 3000/(barWidth);
                break;

            default:
                break;
        }
    }

    /**
     * Places the two front tiles with random images: tile 0 at x 0 and tile 1 one tile-0 width
     * after mid tile 0's x. It reads groundTiles and midTiles, so those must be set up first.
     */
    private void initFrontTiles()
    {
        int s = randomRange(0, 2);
        frontTiles = new SpriteFrame[2];
        for(int i = 0; i<2; ++i)
            frontTiles[i] = new SpriteFrame();
        frontTiles[0].picture = frontTileImages[s];
        frontTiles[0].width = 0;
        frontTiles[0].height = GameCore.screenHeight - groundTiles[0].picture.getHeight() - 2*frontTiles[0].picture.getHeight();
        s = randomRange(0, 2);
        frontTiles[1].picture = frontTileImages[s];
        frontTiles[1].width = midTiles[0].width +frontTiles[0].picture.getWidth();
        frontTiles[1].height = GameCore.screenHeight - groundTiles[0].picture.getHeight() - 2*frontTiles[1].picture.getHeight();
    }

    /**
     * Both mid tiles start with the same random image, side by side from x 0, with their bottoms
     * on the bottom edge of the screen.
     */
    private void initMidTiles()
    {
        int s = randomRange(0, 1);
        midTiles = new SpriteFrame[2];
        for(int i = 0; i<2; ++i)
            midTiles[i] = new SpriteFrame();
        midTiles[0].picture = midTileImages[s];
        midTiles[0].width = 0;
        midTiles[0].height = GameCore.screenHeight - midTiles[0].picture.getHeight();
        midTiles[1].picture = midTileImages[s];
        midTiles[1].width = midTiles[0].width +midTiles[0].picture.getWidth();
        midTiles[1].height = GameCore.screenHeight - midTiles[1].picture.getHeight();
    }

    /**
     * Ground tile 1 starts two image widths after tile 0, matching the image plus mirrored copy
     * that drawGroundTiles puts in each tile.
     */
    private void initGroundTiles()
    {
        groundTiles = new SpriteFrame[2];
        for(int i = 0; i<2; ++i)
            groundTiles[i] = new SpriteFrame();
        groundTiles[0].picture = groundTileImages[0];
        groundTiles[0].width = 0;
        groundTiles[0].height = GameCore.screenHeight - groundTiles[0].picture.getHeight();
        groundTiles[1].picture = groundTileImages[0];
        groundTiles[1].width = groundTiles[0].width +groundTiles[0].picture.getWidth()*2;
        groundTiles[1].height = GameCore.screenHeight - groundTiles[0].picture.getHeight();

    }

    /**
     * Full health is 10, the value the health bar's /10 scale and the healing cap both use.
     */
    private void initHealth()
    {
        player.hp.value = 10;
    }

    private static void clearResultImages()
    {
        if(winImage!=null)
            winImage = null;
        if(loseImage!=null)
            loseImage = null;
    }

    /**
     * Loads story backgrounds by level band (1-3, 4-7, 8-11 and 12), after unloadImages has
     * emptied the slots so each null check fetches the band's images. Endless mode returns at once
     * and loads its own set in loadLevelImages.
     */
    private void loadModeImages()
    {
        if(GameCore.gameMode==1)
            return;

        unloadImages();

        if(groundTileImages==null)
            groundTileImages = new Image[1];
        if(midTileImages == null)
            midTileImages = new Image[2];
        if(frontTileImages == null)
            frontTileImages = new Image[3];

        if((GameCore.level>=1&&GameCore.level<4))
        {
            if(skyImage==null)
                skyImage = ResourceLoader.loadImage(33795);
            if(groundTileImages[0]==null)
                groundTileImages[0] = ResourceLoader.loadImage(33792);
            if(midTileImages[0]==null)
                midTileImages[0] = ResourceLoader.loadImage(33798);
            if(midTileImages[1] == null)
                midTileImages[1] = ResourceLoader.loadImage(33802);
            if(frontTileImages[0] == null)
                frontTileImages[0] = ResourceLoader.loadImage(33810);
            if(frontTileImages[1] == null)
                frontTileImages[1] = ResourceLoader.loadImage(33811);
            if(frontTileImages[2] == null)
                frontTileImages[2] = ResourceLoader.loadImage(33812);
        }
        else if(GameCore.level>=4&&GameCore.level<8)
        {
            if(skyImage==null)
                skyImage = ResourceLoader.loadImage(33795);
            if(groundTileImages[0]==null)
                groundTileImages[0] = ResourceLoader.loadImage(33792);
            if(midTileImages[0]==null)
                midTileImages[0] = ResourceLoader.loadImage(33799);
            if(midTileImages[1] == null)
                midTileImages[1] = ResourceLoader.loadImage(33803);
            if(frontTileImages[0] == null)
                frontTileImages[0] = ResourceLoader.loadImage(33810);
            if(frontTileImages[1] == null)
                frontTileImages[1] = ResourceLoader.loadImage(33811);
            if(frontTileImages[2] == null)
                frontTileImages[2] = ResourceLoader.loadImage(33812);

        }
        else if((GameCore.level>=8&&GameCore.level<12))
        {
            if(skyImage==null)
                skyImage = ResourceLoader.loadImage(33796);
            if(groundTileImages[0]==null)
                groundTileImages[0] = ResourceLoader.loadImage(33793);
            if(midTileImages[0]==null)
                midTileImages[0] = ResourceLoader.loadImage(33800);
            if(midTileImages[1] == null)
                midTileImages[1] = ResourceLoader.loadImage(33804);
            if(frontTileImages[0] == null)
                frontTileImages[0] = ResourceLoader.loadImage(33810);
            if(frontTileImages[1] == null)
                frontTileImages[1] = ResourceLoader.loadImage(33811);
            if(frontTileImages[2] == null)
                frontTileImages[2] = ResourceLoader.loadImage(33812);
        }

        if(GameCore.level==12)
        {
            // skyImage is not loaded on level 12; drawSky fills a flat colour on that level
            // instead.
            if(GameCore.level!=12&&skyImage==null)
                skyImage = ResourceLoader.loadImage(33797);
            if(groundTileImages[0]==null)
                groundTileImages[0] = ResourceLoader.loadImage(33794);
            if(midTileImages[0]==null)
                midTileImages[0] = ResourceLoader.loadImage(33801);
            if(midTileImages[1] == null)
                midTileImages[1] = ResourceLoader.loadImage(33805);
            if(frontTileImages[0] == null)
                frontTileImages[0] = ResourceLoader.loadImage(33810);
            if(frontTileImages[1] == null)
                frontTileImages[1] = ResourceLoader.loadImage(33811);
            if(frontTileImages[2] == null)
                frontTileImages[2] = ResourceLoader.loadImage(33812);
        }
    }

    /**
     * Nulls layer images and tiles so the loaders' null checks fetch new ones; the arrays
     * themselves are kept. powerImage and the enemy and powered bullet images are not cleared
     * here.
     */
    private void unloadImages()
    {
        if(healthIcon!=null)
            healthIcon = null;
        if(heroBulletImage!=null)
            heroBulletImage = null;
        if(hudBackground!=null)
            hudBackground = null;
        if(spareImage!=null)
            spareImage = null;
        if(skyImage!=null)
            skyImage = null;
        if(groundTileImages!=null)
            for(int i = 0; i<1; ++i)
                groundTileImages[0] = null;
        if(groundTiles!=null)
            for(int i = 0; i<2; ++i)
                groundTiles[i] = null;
        if(midTileImages!=null)
            for(int i = 0; i<2; ++i)
                midTileImages[i] = null;
        if(midTiles!=null)
            for(int i = 0; i<2; ++i)
                midTiles[i] = null;
        if(frontTileImages!=null)
            for(int i = 0; i<=2; ++i)
                frontTileImages[i] = null;
        if(frontTiles!=null)
            for(int i = 0; i<2; ++i)
                frontTiles[i] = null;
    }

    /**
     * Returns a value from i to j inclusive. The remainder of a raw random int by j + 1 - i has a
     * magnitude below that count, so its absolute value lies between 0 and j - i. For example, (5,
     * 30) takes a remainder by 26, giving 5 to 30; (0, 0) always gives 0 but still consumes a
     * draw.
     */
    private static int randomRange(int i, int j)
    {
        return Math.abs(rng.nextInt() %(j + 1 - i)) + i;
    }


    /**
     * Sets up enemy j as kind i at the right of the screen and marks it active. In story mode the
     * level decides which kinds exist: kinds 0 and 1 have 1 health, kind 2 has 2, kinds 1 and 2
     * get bullet slots, and level 12's enemy has 50 health and stands still near the right edge.
     * Endless mode uses speeds of 8 to 12 and claims lanes in bulletSlots. A kind the level does
     * not handle leaves the record unchanged.
     */
    private void spawnEnemy(int i, int j)
    {
        int k1;
        if(GameCore.gameMode==0)
        {

            switch(GameCore.level)
            {
                default:
                    break;

                case 1:
                    switch(i)
                    {
                        default:
                            break;

                        case 0:
                            enemies[j].inner.health = 1;
                            enemies[j].inner.speed = randomRange(baseSpeed,baseSpeed);
                            enemies[j].inner.state = 0;
                            // Starts off-screen to the right by the sprite width plus 5 to 30
                            // pixels, so the enemy enters after a short random delay.
                            enemies[j].inner.bounds.x = GameCore.screenWidth + enemySprite.frames[0].width + randomRange(5, 30);
                            // spawnEnemies calls this only for inactive records, so the loop stops
                            // at enemy j at the latest and always assigns a random y from 32 to
                            // the screen bottom less a sprite height and 5.
                            for(int i1 = 0; i1< enemyCount; ++i1)
                            {
                                if(!enemies[i1].inner.active)
                                {
                                    enemies[j].inner.bounds.y = randomRange(32, GameCore.screenHeight - enemySprite.frames[4].height - 5);
                                    break;
                                }
                                k1 = enemies[i1].inner.bounds.y;
                                if(k1<=GameCore.screenWidth / 2)
                                {
                                    enemies[j].inner.bounds.y = randomRange(32, GameCore.screenHeight - enemySprite.frames[4].height - 5);
                                    break;
                                }
                            }
                            enemies[j].inner.bounds.width = enemySprite.frames[0].width;
                            enemies[j].inner.bounds.height = enemySprite.frames[0].height;
                            enemies[j].inner.frame = 0;
                            enemies[j].inner.active = true;
                            break;
                    }
                    break;

                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                    switch(i)
                    {
                        default:
                            break;

                        case 0:
                            enemies[j].inner.health = 1;
                            enemies[j].inner.speed = randomRange(baseSpeed,baseSpeed);
                            enemies[j].inner.state = 0;
                            enemies[j].inner.bounds.x = GameCore.screenWidth + enemySprite.frames[0].width + randomRange(5, 10);
                            // Every branch breaks, so only enemies[0] is examined. If it is active
                            // with y over half the screen width, the new y may go as low as the
                            // screen bottom less 5; otherwise the range stops a sprite height
                            // higher.
                            for(int z = 0; z<enemyCount; z++)
                            {
                                if(enemies[z].inner.active)
                                {
                                    k1 = enemies[z].inner.bounds.y;
                                    if(k1>GameCore.screenWidth / 2)
                                    {
                                        enemies[j].inner.bounds.y = randomRange(32, GameCore.screenHeight - 5);
                                        break;
                                    }
                                    enemies[j].inner.bounds.y = randomRange(32, GameCore.screenHeight - enemySprite.frames[4].height - 5);
                                    break;
                                }

                                enemies[j].inner.bounds.y = randomRange(32, GameCore.screenHeight - enemySprite.frames[4].height - 5);
                                break;
                            }
                            enemies[j].inner.bounds.width = enemySprite.frames[0].width;
                            enemies[j].inner.bounds.height = enemySprite.frames[0].height;
                            enemies[j].inner.frame = 0;
                            enemies[j].inner.active = true;
                            break;

                        case 1:
                            enemies[j].inner.health = 1;
                            enemies[j].inner.speed = randomRange(baseSpeed,baseSpeed);
                            enemies[j].inner.state = 4;
                            enemies[j].inner.bounds.x = GameCore.screenWidth + enemySprite.frames[4].width + randomRange(5, 10);
                            for(int z = 0; z<enemyCount; z++)
                            {
                                if(enemies[z].inner.active)
                                {
                                    k1 = enemies[z].inner.bounds.y;
                                    if(k1>GameCore.screenWidth / 2)
                                    {
                                        enemies[j].inner.bounds.y = randomRange(32, GameCore.screenHeight - 5);
                                        break;
                                    }
                                    enemies[j].inner.bounds.y = randomRange(32, GameCore.screenHeight - enemySprite.frames[4].height - 5);
                                    break;
                                }
                                enemies[j].inner.bounds.y = randomRange(32, GameCore.screenHeight - enemySprite.frames[4].height - 5);
                                break;
                            }
                            enemies[j].inner.bounds.width = enemySprite.frames[4].width;
                            enemies[j].inner.bounds.height = enemySprite.frames[4].height;
                            enemies[j].inner.frame = 0;
                            for(int i1 = 0; i1<1; ++i1)
                            {
                                enemies[j].slots[0].active = false;
                                enemies[j].slots[0].box.x = enemies[j].inner.bounds.x;
                                enemies[j].slots[0].box.y = enemies[j].inner.bounds.y + enemySprite.frames[4].height / 2 - 8;
                                enemies[j].slots[0].box.width = 9;
                                enemies[j].slots[0].box.height = 8;
                            }
                            enemies[j].inner.active = true;
                            break;
                    }
                    break;

                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                    switch(i)
                    {
                        default:
                            break;

                        case 0:
                            enemies[j].inner.health = 1;
                            enemies[j].inner.speed = randomRange(baseSpeed,baseSpeed);
                            enemies[j].inner.state = 0;
                            enemies[j].inner.bounds.x = GameCore.screenWidth + enemySprite.frames[0].width + randomRange(5, 10);
                            for(int z = 0; z<enemyCount; z++)
                            {
                                if(enemies[z].inner.active)
                                {
                                    k1 = enemies[z].inner.bounds.y;
                                    if(k1>GameCore.screenWidth / 2)
                                    {
                                        enemies[j].inner.bounds.y = randomRange(32, GameCore.screenHeight - enemySprite.frames[4].height - 5);
                                        break;
                                    }
                                    enemies[j].inner.bounds.y = randomRange(32, GameCore.screenHeight - enemySprite.frames[4].height - 5);
                                    break;
                                }
                                enemies[j].inner.bounds.y = randomRange(32, GameCore.screenHeight - enemySprite.frames[4].height - 5);
                                break;
                            }
                            enemies[j].inner.bounds.width = enemySprite.frames[0].width;
                            enemies[j].inner.bounds.height = enemySprite.frames[0].height;
                            enemies[j].inner.frame = 0;
                            enemies[j].inner.active = true;
                            break;

                        case 1:
                            enemies[j].inner.health = 1;
                            enemies[j].inner.speed = randomRange(baseSpeed,baseSpeed);
                            enemies[j].inner.state = 4;
                            enemies[j].inner.bounds.x = GameCore.screenWidth + enemySprite.frames[4].width + randomRange(5, 10);
                            for(int z = 0; z<enemyCount; z++)
                            {
                                if(enemies[z].inner.active)
                                {
                                    k1 = enemies[z].inner.bounds.y;
                                    if(k1>GameCore.screenWidth / 2)
                                    {
                                        enemies[j].inner.bounds.y = randomRange(32, GameCore.screenHeight - enemySprite.frames[4].height - 5);
                                        break;
                                    }
                                    enemies[j].inner.bounds.y = randomRange(32, GameCore.screenHeight - enemySprite.frames[4].height - 5);
                                    break;
                                }
                                enemies[j].inner.bounds.y = randomRange(32, GameCore.screenHeight - enemySprite.frames[4].height - 5);
                                break;
                            }
                            enemies[j].inner.bounds.width = enemySprite.frames[4].width;
                            enemies[j].inner.bounds.height = enemySprite.frames[4].height;
                            enemies[j].inner.frame = 0;
                            for(int i1 = 0; i1<3; ++i1)
                            {
                                enemies[j].slots[i1].active = false;
                                enemies[j].slots[i1].box.x = enemies[j].inner.bounds.x;
                                enemies[j].slots[i1].box.y = enemies[j].inner.bounds.y + enemySprite.frames[4].height / 2 - 8;
                                enemies[j].slots[i1].box.width = 9;
                                enemies[j].slots[i1].box.height = 8;
                            }
                            enemies[j].inner.active = true;
                            break;

                        case 2:
                            enemies[j].inner.health = 2;
                            enemies[j].inner.speed = randomRange(baseSpeed,baseSpeed);
                            enemies[j].inner.state = 9;
                            enemies[j].inner.bounds.x = GameCore.screenWidth + enemySprite.frames[9].width + randomRange(5, 10);
                            for(int z = 0; z<enemyCount; z++)
                            {
                                if(enemies[z].inner.active)
                                {
                                    k1 = enemies[z].inner.bounds.y;
                                    if(k1>GameCore.screenWidth / 2)
                                    {
                                        enemies[j].inner.bounds.y = randomRange(32, GameCore.screenHeight - enemySprite.frames[9].height - 5);
                                        break;
                                    }
                                    enemies[j].inner.bounds.y = randomRange(32, GameCore.screenHeight - enemySprite.frames[9].height - 5);
                                    break;
                                }
                                enemies[j].inner.bounds.y = randomRange(32, GameCore.screenHeight - enemySprite.frames[9].height - 5);
                                break;
                            }
                            enemies[j].inner.bounds.width = enemySprite.frames[9].width;
                            enemies[j].inner.bounds.height = enemySprite.frames[9].height;
                            enemies[j].inner.frame = 0;
                            for(int i1 = 0; i1<3; ++i1)
                            {
                                enemies[j].slots[i1].active = false;
                                enemies[j].slots[i1].box.x = enemies[j].inner.bounds.x;
                                enemies[j].slots[i1].box.y = enemies[j].inner.bounds.y + enemySprite.frames[9].height / 2 - 4;
                                enemies[j].slots[i1].box.width = 9;
                                enemies[j].slots[i1].box.height = 8;
                            }
                            enemies[j].inner.active = true;
                            break;
                    }
                    break;

                // The level-12 enemy: 50 health, no speed, 5 pixels from the right edge and
                // centred vertically, starting in the idle state 16 that trackHero drives.
                case 12:
                    enemies[j].inner.health = 50;
                    enemies[j].inner.speed = 0;
                    enemies[j].inner.state = 16;
                    enemies[j].inner.bounds.x = (GameCore.screenWidth - enemySprite.frames[16].width - 5);
                    enemies[j].inner.bounds.y = (GameCore.screenHeight - enemySprite.frames[16].height) / 2;
                    enemies[j].inner.bounds.width = enemySprite.frames[16].width;
                    enemies[j].inner.bounds.height = enemySprite.frames[16].height;
                    enemies[j].inner.frame = 0;
                    for(int i1 = 0; i1<3; ++i1)
                    {
                        enemies[j].slots[i1].active = false;
                        enemies[j].slots[i1].box.x = enemies[j].inner.bounds.x;
                        enemies[j].slots[i1].box.y = enemies[j].inner.bounds.y + enemySprite.frames[16].height / 2 + 24;
                        enemies[j].slots[i1].box.width = 9;
                        enemies[j].slots[i1].box.height = 8;
                    }
                    enemies[j].inner.active = true;
                    break;
            }
            // push the new enemy further right while enemies crowd each other
            for(int j1 = 0; j1< enemyCount - 1; ++j1)
            {
                // On a 240x320 screen each tested box grows by 80 in width and 106 in height.
                // Every overlapping pair adds 100 to the new enemy's x, so two crowded pairs push
                // it 200 further out. Level 12 has one enemy, so no pair is tested.
                Layout boundingBox = new Layout();
                for(int k1x = j1 + 1; k1x< enemyCount; ++k1x)
                {
                    boundingBox.x = enemies[j1].inner.bounds.x;
                    boundingBox.y = enemies[j1].inner.bounds.y;
                    boundingBox.width = enemies[j1].inner.bounds.width + GameCore.screenWidth /3;
                    boundingBox.height = enemies[j1].inner.bounds.height + GameCore.screenHeight /3;
                    if(intersects(boundingBox, enemies[k1x].inner.bounds))
                        enemies[j].inner.bounds.x+= 100;
                }

            }

            return;
        }
        if(GameCore.gameMode==1)
        {
            switch(i)
            {
                default:
                    break;

                case 0:
                    enemies[j].inner.health = 1;
                    // Endless enemies start exactly one sprite width past the edge, at a speed of
                    // 8 to 12. If enemies[0] is active, the new enemy takes the half of the screen
                    // away from it, comparing its y with half the screen width; otherwise it goes
                    // in the upper half.
                    enemies[j].inner.speed = randomRange(8, 12);
                    enemies[j].inner.state = 0;
                    enemies[j].inner.bounds.x = GameCore.screenWidth + enemySprite.frames[0].width;
                    int i1;
                    for(i1 = 0; i1< enemyCount; ++i1)
                    {
                        if(enemies[i1].inner.active)
                        {
                            k1 = enemies[i1].inner.bounds.y;
                            if(k1<=GameCore.screenWidth / 2)
                                enemies[j].inner.bounds.y = randomRange(GameCore.screenHeight / 2, GameCore.screenHeight - enemySprite.frames[4].height - 5);
                            else
                                enemies[j].inner.bounds.y = randomRange(32, GameCore.screenHeight / 2 - enemySprite.frames[4].height - 5);
                            break;
                        }
                        enemies[j].inner.bounds.y = randomRange(32, GameCore.screenHeight / 2 - enemySprite.frames[4].height - 5);
                        break;
                    }
                    // Claims every lane the box overlaps; level keeps the last one, and that lane
                    // is freed when this enemy leaves or dies.
                    for(i1 = 0; i1<5; ++i1)
                        if(intersects(enemies[j].inner.bounds, bulletSlots[i1].box))
                        {
                            enemies[j].level = i1;
                            bulletSlots[i1].active = true;
                        }

                    enemies[j].inner.bounds.width = enemySprite.frames[0].width;
                    enemies[j].inner.bounds.height = enemySprite.frames[0].height;
                    enemies[j].inner.frame = 0;
                    enemies[j].inner.active = true;
                    return;

                case 1:
                    enemies[j].inner.health = 1;
                    enemies[j].inner.speed = randomRange(8, 12);
                    enemies[j].inner.state = 4;
                    enemies[j].inner.bounds.x = GameCore.screenWidth + enemySprite.frames[4].width;
                    for(i1 = 0; i1< enemyCount; ++i1)
                    {
                        if(enemies[i1].inner.active)
                        {
                            k1 = enemies[i1].inner.bounds.y;
                            if(k1<=GameCore.screenWidth / 2)
                                enemies[j].inner.bounds.y = randomRange(GameCore.screenHeight / 2, GameCore.screenHeight - enemySprite.frames[4].height - 5);
                            else
                                enemies[j].inner.bounds.y = randomRange(0, GameCore.screenHeight / 2 - enemySprite.frames[4].height - 5);
                            break;
                        }
                        enemies[j].inner.bounds.y = randomRange(0, GameCore.screenHeight / 2 - enemySprite.frames[4].height - 5);
                        break;
                    }

                    for(i1 = 0; i1<5; ++i1)
                        if(intersects(enemies[j].inner.bounds, bulletSlots[i1].box))
                        {
                            enemies[j].level = i1;
                            bulletSlots[i1].active = true;
                        }

                    enemies[j].inner.bounds.width = enemySprite.frames[4].width;
                    enemies[j].inner.bounds.height = enemySprite.frames[4].height;
                    enemies[j].inner.frame = 0;
                    for(i1 = 0; i1<3; ++i1)
                    {
                        enemies[j].slots[i1].active = false;
                        enemies[j].slots[i1].box.x = enemies[j].inner.bounds.x;
                        enemies[j].slots[i1].box.y = enemies[j].inner.bounds.y + enemySprite.frames[4].height / 2 - 8;
                        enemies[j].slots[i1].box.width = 9;
                        enemies[j].slots[i1].box.height = 8;
                    }
                    enemies[j].inner.active = true;
                    return;

                case 2:
                    enemies[j].inner.health = 2;
                    enemies[j].inner.speed = randomRange(8, 12);
                    enemies[j].inner.state = 9;
                    enemies[j].inner.bounds.x = GameCore.screenWidth + enemySprite.frames[9].width;
                    for(i1 = 0; i1< enemyCount; ++i1)
                    {
                        if(enemies[i1].inner.active)
                        {
                            k1 = enemies[i1].inner.bounds.y;
                            if(k1<=GameCore.screenWidth / 2)
                                enemies[j].inner.bounds.y = randomRange(GameCore.screenHeight / 2, GameCore.screenHeight - enemySprite.frames[9].height - 5);
                            else
                                enemies[j].inner.bounds.y = randomRange(0, GameCore.screenHeight / 2 - enemySprite.frames[9].height - 5);
                            break;
                        }
                        enemies[j].inner.bounds.y = randomRange(0, GameCore.screenHeight / 2 - enemySprite.frames[9].height - 5);
                        break;
                    }

                    for(i1 = 0; i1<5; ++i1)
                        if(intersects(enemies[j].inner.bounds, bulletSlots[i1].box))
                        {
                            enemies[j].level = i1;
                            bulletSlots[i1].active = true;
                        }

                    enemies[j].inner.bounds.width = enemySprite.frames[9].width;
                    enemies[j].inner.bounds.height = enemySprite.frames[9].height;
                    enemies[j].inner.frame = 0;
                    for(i1 = 0; i1<3; ++i1)
                    {
                        enemies[j].slots[i1].active = false;
                        enemies[j].slots[i1].box.x = enemies[j].inner.bounds.x;
                        enemies[j].slots[i1].box.y = enemies[j].inner.bounds.y + enemySprite.frames[9].height / 2 - 4;
                        enemies[j].slots[i1].box.width = 9;
                        enemies[j].slots[i1].box.height = 8;
                    }
                    enemies[j].inner.active = true;
                    break;
            }
        }
    }

    /**
     * Draws the active hero bullets, using the powered image while powered. powerTimer rises once
     * per powered bullet drawn, so the power ends after 100 such draws: about 34 frames with all
     * three bullets out. It does not run down while no bullet is flying.
     */
    private void drawHeroBullets(Graphics g)
    {
        for(int i = 0; i<3; ++i)
        {
            if(player.bullets[i].active && !powered)
            {
                g.drawImage(heroBulletImage, player.bullets[i].box.x, player.bullets[i].box.y, Graphics.LEFT | Graphics.TOP);
            }
            else if(powered && player.bullets[i].active)
            {
                powerTimer++;
                if(powerTimer>=100)
                {
                    powered = false;
                    powerTimer = 0;
                }
                g.drawImage(poweredBulletImage, player.bullets[i].box.x, player.bullets[i].box.y, Graphics.LEFT | Graphics.TOP);
            }
        }
    }

    private void clearShotSprite()
    {
        if(shotSprite!=null)
            shotSprite = null;
    }

    /**
     * Level banner for state 6: a box across the middle of the screen showing the level number.
     */
    private void drawLevelBanner(Graphics g)
    {
        panelWidth = GameCore.screenWidth;
        titleY = (GameCore.screenHeight >> 1) -10;
        resources.fontRenderer.setFont(MainCanvas.spriteSetC);
        drawBox(g, panelX, titleY, panelWidth, levelPanelHeight);
        resources.fontRenderer.drawString(g, "Level : "+GameCore.level,  GameCore.screenWidth >> 1, (GameCore.screenHeight >> 1), Graphics.HCENTER | Graphics.TOP);
        game.drawSoftKeys(42, -1, g, false);
    }

    /**
     * Runs the end-of-level curtain in state 21. Bands curtainTop tall grow from the top and from
     * curtainBottom by 20 pixels a frame until curtainTop reaches half the screen plus 20; they
     * then stop and show the levels-completed count, which is level - 1 because the level has
     * already been raised. Once a confirm key sets curtainClosing, they continue until curtainTop
     * passes the screen height, then reset, and endRound runs. On a 320 screen that is 9 frames to
     * 180, then 8 more to 340.
     */
    private void drawCurtain(Graphics g)
    {
        g.setColor(0xFFBEBD);
        g.fillRect(0, 0, GameCore.screenWidth, curtainTop);
        g.setColor(0xFFBEBD);
        g.fillRect(0, curtainBottom, GameCore.screenWidth, curtainTop);

        g.setColor(0xAD3471);
        g.fillRect(0, curtainTop, GameCore.screenWidth, 5);
        g.setColor(0xAD3471);
        g.fillRect(0, curtainBottom, GameCore.screenWidth, 5);
        if(levelsShown)
        {
            resources.fontRenderer.setFont(MainCanvas.spriteSetC);
            resources.fontRenderer.drawString(g, "Levels Completed: "+(GameCore.level - 1),  GameCore.screenWidth >> 1, (GameCore.screenHeight >> 1) -10, Graphics.HCENTER | Graphics.TOP);
        }
        if(curtainTop < (GameCore.screenHeight>>1)+20)
        {
            curtainTop+= 20;
            curtainBottom-= 20;
            levelsShown = true;
        } else
        if(curtainTop >= (GameCore.screenHeight>>1)+20 && curtainClosing)
        {
            curtainTop+= 20;
            curtainBottom-= 20;
            if(curtainTop>GameCore.screenHeight)
            {
                curtainTop = 0;
                curtainBottom = GameCore.screenHeight;
                curtainClosing = false;
                endRound();
            }
        }
        game.drawSoftKeys(42, -1, g, false);
    }

    /**
     * Moves the hero onto a target and returns whether the lock-on continues. The target is the
     * first active enemy, not dying (states 3, 8, 13) and fully within the screen width, that
     * isNearestEnemy accepts; the hero jumps to 25 left of it and 8 below its top, and both ends
     * are stored for the trail. On frames 5, 10, 15 and so on it deals 2 damage, with the usual
     * death and hurt changes. Lock-on ends at frame 150.
     */
    private boolean lockOnEnemy()
    {
        boolean targetFound=false;
        for(int i = 0; i< enemyCount; ++i)
        {
            if((enemies[i].inner.active&&isNearestEnemy(i))&&(((enemies[i].inner.state!=3)&&(enemies[i].inner.state!=8))&&enemies[i].inner.state!=13)&&(enemies[i].inner.bounds.x>0&&enemies[i].inner.bounds.x<GameCore.screenWidth - enemies[i].inner.bounds.width))
            {
                lineX1 = player.bounds.x;
                lineY1 = player.bounds.y;
                player.bounds.x = enemies[i].inner.bounds.x - 25;
                player.bounds.y = enemies[i].inner.bounds.y+8;
                lineX2 = player.bounds.x;
                lineY2 = player.bounds.y;
                targetFound = true;
                if(player.frameIndex>0&&player.frameIndex%5==0)
                {
                    enemies[i].inner.health -= 2;
                    if((enemies[i].inner.health<=0))
                    {
                        if(enemies[i].inner.kind == 0)
                        {
                            enemies[i].inner.state = 3;
                            enemies[i].inner.bounds.x -= 8;
                            enemies[i].inner.bounds.y -= 8;
                        }
                        else if(enemies[i].inner.kind == 1)
                        {
                            enemies[i].inner.state = 8;
                            enemies[i].inner.bounds.x -= 8;
                            enemies[i].inner.bounds.y -= 8;
                        }
                        else if(enemies[i].inner.kind == 2)
                        {
                            enemies[i].inner.state = 13;
                            enemies[i].inner.bounds.x -= 8;
                            enemies[i].inner.bounds.y -= 8;
                        }
                        else if(enemies[i].inner.kind == 4)
                        {
                            enemies[i].inner.state = 22;
                            enemies[i].inner.bounds.x -= 8;
                            enemies[i].inner.bounds.y -= 8;
                            game.bonus+=20;
                        }
                    }
                    else if(enemies[i].inner.health != 0 && enemies[i].inner.kind == 2)
                    {
                        enemies[i].inner.state = 12;
                    }
                    else if(enemies[i].inner.health != 0 && enemies[i].inner.kind == 4)
                    {
                        enemies[i].inner.state = 21;
                    }

                    if(enemies[i].inner.state == 12 || enemies[i].inner.state == 21)
                    {
                        enemies[i].inner.frame = 0;
                    }
                    else
                    {
                        enemies[i].inner.frame = 2;
                    }

                }
                break;
            }
        }
        if(!targetFound)
        {
            for(int j = 0; j< enemyCount; ++j)
            {
                if(enemies[j].inner.active)
                    if((((enemies[j].inner.bounds.x>0&&enemies[j].inner.bounds.x<GameCore.screenWidth - enemies[j].inner.bounds.width)&&(enemies[j].inner.state!=3))&&enemies[j].inner.state!=8)&&enemies[j].inner.state!=13)
                        if(enemies[j].inner.bounds.x>0&&enemies[j].inner.bounds.x<GameCore.screenWidth - enemies[j].inner.bounds.width)
                            targetFound = true;
            }

        }
        if(player.frameIndex>=150)
        {
            return false;
        }
        return targetFound;
    }

    /**
     * Decides whether enemy i is the lock-on pick, using signed vertical offsets from the hero
     * rather than distances. k ends as the last non-dying, on-screen enemy whose offset is at most
     * enemy i's. l stays i unless enemy i's x is below 0 or beyond the screen width less the
     * examined enemy's width, in which case it copies k. The result is whether k and l end equal.
     */
    private boolean isNearestEnemy(int i)
    {
        int k = i;
        int l = i;
        for(int i1 = 0; i1< enemyCount; ++i1)
        {
            int j = enemies[i].inner.bounds.y - player.bounds.y;
            int k1 = enemies[i1].inner.bounds.y - player.bounds.y;
            if((enemies[i1].inner.state != 3)&&(enemies[i1].inner.state != 8)&&(enemies[i1].inner.state != 13))
            {
                if((j>=k1)&&(enemies[i1].inner.bounds.x>0&&enemies[i1].inner.bounds.x<GameCore.screenWidth - enemies[i1].inner.bounds.width))
                    k = i1;
                if((enemies[i].inner.bounds.x<0)||enemies[i].inner.bounds.x>GameCore.screenWidth - enemies[i1].inner.bounds.width)
                    l = k;
            }
        }

        if(k==l)
            return true;
        else
            return false;
    }

    /**
     * Steers enemies[0], in its idle state 16, toward the hero's vertical centre at 5 pixels a
     * frame. Once the centres are within 10 pixels it attacks: at 12 or more health with state 19,
     * and below 12 with state 19 or 20 at equal chance. Starting state 20 saves the anchor and
     * slot 1's box, reshapes the box to the attack's first part and makes slot 1 the only live
     * bullet. From 50 health, state 19 is its only attack until it has taken 39 damage.
     */
    private void trackHero()
    {
        for(int j = 0; j<1; ++j)
        {
            if((enemies[0].inner.state==16)&&(enemies[0].inner.state != 22))
            {
                if(player.bounds.y+player.bounds.height/2>enemies[0].inner.bounds.y+enemies[0].inner.bounds.height/2)
                    enemies[0].inner.bounds.y+= 5;
                else if(player.bounds.y+player.bounds.height/2<enemies[0].inner.bounds.y+enemies[0].inner.bounds.height/2)
                    enemies[0].inner.bounds.y-= 5;
                if(Math.abs(player.bounds.y+player.bounds.height/2 - (enemies[0].inner.bounds.y+enemies[0].inner.bounds.height/2))<10&&((enemies[0].inner.state!=19)&&(enemies[0].inner.state!=20)))
                {
                    enemies[0].inner.frame = 0;
                    if(enemies[0].inner.health<12)
                    {

                        byte types[] = {
                                19, 19, 20, 20
                        };
                        enemies[0].inner.frame = 0;
                        enemies[0].inner.state = types[randomRange(0, 3)];
                        if(enemies[0].inner.state != 19)
                        {
                            bossX = enemies[0].inner.bounds.x;
                            bossY = enemies[0].inner.bounds.y+2;
                            savedRect.x = enemies[0].slots[1].box.x;
                            savedRect.y = enemies[0].slots[1].box.y;
                            savedRect.width = enemies[0].slots[1].box.width;
                            savedRect.height = enemies[0].slots[1].box.height;
                            enemies[0].inner.bounds.x = bossX - enemySprite.frames[enemies[0].inner.state].parts[enemies[0].inner.frame].width + 22;
                            enemies[0].inner.bounds.y = bossY + enemySprite.frames[16].height / 2 - 8 - 1 + (enemySprite.frames[enemies[0].inner.state].parts[enemySprite.frames[enemies[0].inner.state].frameCount - 1].height - enemySprite.frames[enemies[0].inner.state].parts[enemies[0].inner.frame].height)/2;
                            enemies[0].slots[1].box.x = enemies[0].inner.bounds.x;
                            enemies[0].slots[1].box.y = enemies[0].inner.bounds.y;
                            enemies[0].slots[1].box.width = enemySprite.frames[enemies[0].inner.state].parts[enemies[0].inner.frame].width;
                            enemies[0].slots[1].box.height = enemySprite.frames[enemies[0].inner.state].parts[enemies[0].inner.frame].height;
                            for(int k = 0; k<3; ++k)
                                enemies[0].slots[k].active = false;
                            enemies[0].slots[1].active = true;
                        }
                    }
                    else
                    {
                        enemies[0].inner.state = 19;
                    }
                }
            }
        }

    }
    /**
     * Prepares the item as kind i and activates it. Levels 1 to 5 offer only kind 0; levels 6 to
     * 11 offer kinds 0, 1 and 2 and move the item off enemies; level 12 offers kind 0 with no tip.
     * The first item of each kind per mode switches to state 5 to show its tip. Items start two or
     * three screen widths to the right: at speed 12 from 2 x 240, an item takes 20 frames to reach
     * the right edge.
     */
    private void spawnShot(int i, int j)
    {
        switch(GameCore.level)
        {
            default:
                break;

            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                switch(i)
                {
                    default:
                        break;

                    case 0:
                        if(healthTipStory==0&&GameCore.gameMode==0)
                        {
                            GameCore.screenState = 5;
                            healthTipStory = 1;
                            textId = 55;
                            // The health tip uses the short box, and its row count is the full box
                            // height in text rows with no two-row reserve, for example 40 / 12 =
                            // 3.
                            int rows = boxHeightSmall / GameCore.unitSize;
                            resources.controller.setText(textId, rows);
                        } else
                        if(healthTipEndless==0&&GameCore.gameMode==1)
                        {
                            GameCore.screenState = 5;
                            healthTipEndless = 1;
                            textId = 55;
                            int rows = boxHeightSmall / GameCore.unitSize;
                            resources.controller.setText(textId, rows);
                        }
                        enemyShots[j].speed = randomRange(10, 14);
                        enemyShots[j].state = 0;
                        enemyShots[j].bounds.x = GameCore.screenWidth * 2;
                        if(enemyShots[0].active)
                        {
                            int l = enemyShots[0].bounds.y;
                            if(l<=GameCore.screenWidth / 2)
                                enemyShots[j].bounds.y = randomRange(GameCore.screenHeight / 2, GameCore.screenHeight - shotSprite.frames[j].height - 20);
                            else
                                enemyShots[j].bounds.y = randomRange(32, GameCore.screenHeight / 2 - 15);
                        }
                        else
                        {
                            enemyShots[j].bounds.y = randomRange(32, GameCore.screenHeight - shotSprite.frames[j].height - 20);
                        }
                        enemyShots[j].bounds.width = shotSprite.frames[j].width;
                        enemyShots[j].bounds.height = shotSprite.frames[j].height;
                        enemyShots[j].frame = 0;
                        enemyShots[j].active = true;
                        break;
                }
                break;

            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
                switch(i)
                {
                    default:
                        break;

                    case 0:
                        if(healthTipStory==0&&GameCore.gameMode==0)
                        {
                            GameCore.screenState = 5;
                            healthTipStory = 1;
                            textId = 55;
                            int rows = boxHeightSmall / GameCore.unitSize;
                            resources.controller.setText(textId, rows);
                        } else
                        if(healthTipEndless==0&&GameCore.gameMode==1)
                        {
                            GameCore.screenState = 5;
                            healthTipEndless = 1;
                            textId = 55;
                            int rows = boxHeightSmall / GameCore.unitSize;
                            resources.controller.setText(textId, rows);
                        }
                        enemyShots[j].speed = randomRange(10, 14);
                        enemyShots[j].state = 0;
                        enemyShots[j].bounds.x = GameCore.screenWidth * 2;
                        if(enemyShots[0].active)
                        {
                            int i3 = enemyShots[0].bounds.y;
                            if(i3<=GameCore.screenWidth / 2)
                                enemyShots[j].bounds.y = randomRange(GameCore.screenHeight / 2, GameCore.screenHeight - shotSprite.frames[j].height);
                            else
                                enemyShots[j].bounds.y = randomRange(32, GameCore.screenHeight / 2 - 5);
                        }
                        else
                        {
                            enemyShots[j].bounds.y = randomRange(32, GameCore.screenHeight / 2 - shotSprite.frames[j].height);
                        }
                        // If the item lands on an enemy, it moves to the first free lane from 1 to
                        // 4 and claims it; items never take lane 0. slot records the lane so that
                        // updateShots can free it.
                        for(int i2 = 0; i2<enemyCount; ++i2)
                        {
                            if(intersects(enemies[i2].inner.bounds, enemyShots[j].bounds))
                            {
                                for(int k2 = 1; k2<5; ++k2)
                                    if(!bulletSlots[k2].active)
                                    {
                                        enemyShots[j].bounds.y = bulletSlots[k2].box.y;
                                        bulletSlots[k2].active = true;
                                        enemyShots[j].slot = k2;
                                        break;
                                    }

                                break;
                            }
                        }

                        // If the item still overlaps an enemy, it shifts down by one item height,
                        // and moves back up if that puts it below the screen height less 20.
                        for(int j1 = 0; j1< enemyCount; ++j1)
                            if(intersects(enemies[j1].inner.bounds, enemyShots[j].bounds))
                            {
                                enemyShots[j].bounds.y+= enemyShots[j].bounds.height;
                                if(enemyShots[j].bounds.y>GameCore.screenHeight - 20)
                                    enemyShots[j].bounds.y-= enemyShots[j].bounds.height;
                                break;
                            }

                        enemyShots[j].bounds.width = shotSprite.frames[j].width;
                        enemyShots[j].bounds.height = shotSprite.frames[j].height;
                        enemyShots[j].frame = 0;
                        enemyShots[j].active = true;
                        break;

                    case 1:
                        if(powerTipStory==0&&GameCore.gameMode==0)
                        {
                            GameCore.screenState = 5;
                            powerTipStory = 1;
                            textId = 57;
                            int rows = boxHeightMed / GameCore.unitSize;
                            rows-= 2;
                            resources.controller.setText(textId, rows);
                        } else
                        if(powerTipEndless==0&&GameCore.gameMode==1)
                        {
                            GameCore.screenState = 5;
                            powerTipEndless = 1;
                            textId = 57;
                            int rows = boxHeightMed / GameCore.unitSize;
                            rows-= 2;
                            resources.controller.setText(textId, rows);
                        }
                        enemyShots[j].speed = randomRange(10, 14);
                        enemyShots[j].state = 1;
                        enemyShots[j].bounds.x = GameCore.screenWidth * 3;
                        if(enemyShots[0].active)
                        {
                            int l1 = enemyShots[0].bounds.y;
                            if(l1<=GameCore.screenWidth / 2)
                                enemyShots[j].bounds.y = randomRange(GameCore.screenHeight / 2, GameCore.screenHeight - shotSprite.frames[j].height);
                            else
                                enemyShots[j].bounds.y = randomRange(32, GameCore.screenHeight / 2 - 5);
                        }
                        else
                        {
                            enemyShots[j].bounds.y = randomRange(32, GameCore.screenHeight / 2 - shotSprite.frames[j].height);
                        }
                        for(int i2 = 0; i2<enemyCount; ++i2)
                        {

                            if(intersects(enemies[i2].inner.bounds, enemyShots[j].bounds))
                            {
                                for(int k2 = 1; k2<5; ++k2)
                                    if(!bulletSlots[k2].active)
                                    {
                                        enemyShots[j].bounds.y = bulletSlots[k2].box.y;
                                        bulletSlots[k2].active = true;
                                        enemyShots[j].slot = k2;
                                        break;
                                    }

                                break;
                            }
                        }

                        for(int j1 = 0; j1< enemyCount; ++j1)
                            if(intersects(enemies[j1].inner.bounds, enemyShots[j].bounds))
                            {
                                enemyShots[j].bounds.y+= enemyShots[j].bounds.height;
                                if(enemyShots[j].bounds.y>GameCore.screenHeight - 20)
                                    enemyShots[j].bounds.y-= enemyShots[j].bounds.height;
                                break;
                            }

                        enemyShots[j].bounds.width = shotSprite.frames[j].width;
                        enemyShots[j].bounds.height = shotSprite.frames[j].height;
                        enemyShots[j].frame = 0;
                        enemyShots[j].active = true;
                        break;

                    case 2:
                        if(shieldTipStory==0&&GameCore.gameMode==0)
                        {
                            GameCore.screenState = 5;
                            shieldTipStory = 1;
                            textId = 56;
                            int rows = boxHeightMed / GameCore.unitSize;
                            rows-= 2;
                            resources.controller.setText(textId, rows);
                        } else
                        if(shieldTipEndless==0&&GameCore.gameMode==1)
                        {
                            GameCore.screenState = 5;
                            shieldTipEndless = 1;
                            textId = 56;
                            int rows = boxHeightMed / GameCore.unitSize;
                            rows-= 2;
                            resources.controller.setText(textId, rows);
                        }
                        enemyShots[j].speed = randomRange(10, 14);
                        enemyShots[j].state = 2;
                        enemyShots[j].bounds.x = GameCore.screenWidth * 3;
                        if(enemyShots[0].active)
                        {
                            int l1 = enemyShots[0].bounds.y;
                            if(l1<=GameCore.screenWidth / 2)
                                enemyShots[j].bounds.y = randomRange(GameCore.screenHeight / 2, GameCore.screenHeight - shotSprite.frames[j].height);
                            else
                                enemyShots[j].bounds.y = randomRange(32, GameCore.screenHeight / 2 - 5);
                        }
                        else
                        {
                            enemyShots[j].bounds.y = randomRange(32, GameCore.screenHeight / 2 - shotSprite.frames[j].height);
                        }
                        for(int i2 = 0; i2<enemyCount; ++i2)
                        {

                            if(intersects(enemies[i2].inner.bounds, enemyShots[j].bounds))
                            {
                                for(int k2 = 1; k2<5; ++k2)
                                    if(!bulletSlots[k2].active)
                                    {
                                        enemyShots[j].bounds.y = bulletSlots[k2].box.y;
                                        bulletSlots[k2].active = true;
                                        enemyShots[j].slot = k2;
                                        break;
                                    }

                                break;
                            }
                        }

                        for(int j1 = 0; j1< enemyCount; ++j1)
                            if(intersects(enemies[j1].inner.bounds, enemyShots[j].bounds))
                            {
                                enemyShots[j].bounds.y+= enemyShots[j].bounds.height;
                                if(enemyShots[j].bounds.y>GameCore.screenHeight - 20)
                                    enemyShots[j].bounds.y-= enemyShots[j].bounds.height;
                                break;
                            }

                        enemyShots[j].bounds.width = shotSprite.frames[j].width;
                        enemyShots[j].bounds.height = shotSprite.frames[j].height;
                        enemyShots[j].frame = 0;
                        enemyShots[j].active = true;
                        break;
                }

                break;

            // Level-12 items move at 8 to 12 pixels a frame, start three screen widths out and
            // show no tip.
            case 12:
                switch(i)
                {
                    default:
                        break;

                    case 0:
                        enemyShots[j].speed = randomRange(8, 12);
                        enemyShots[j].state = 0;
                        enemyShots[j].bounds.x = GameCore.screenWidth * 3;
                        enemyShots[j].bounds.y = randomRange(32, GameCore.screenHeight - shotSprite.frames[j].height);
                        enemyShots[j].bounds.width = shotSprite.frames[j].width;
                        enemyShots[j].bounds.height = shotSprite.frames[j].height;
                        enemyShots[j].active = true;
                        break;
                }

                break;
        }
        Layout boundingBox = new Layout();
        for(int l = 0; l< enemyCount; ++l)
            for(int i1 = 0; i1<1; ++i1)
            {
                boundingBox.x = enemyShots[i1].bounds.x;
                boundingBox.y = enemyShots[i1].bounds.y;
                boundingBox.width = enemyShots[i1].bounds.width + GameCore.screenWidth /3;
                boundingBox.height = enemyShots[i1].bounds.height + GameCore.screenHeight /3;
            }

    }
}
