/*
 * An abstract full-screen Canvas that runs the frame loop on its own thread and turns device key
 * codes into bits of the game's key numbers. The thread is started at the first showNotify; each
 * pass calls checkScreenSize, repaints, then sleeps out the rest of the current clock's
 * frameDelay. Key events set pending down and up bits under keyLock. updateKeys moves those bits
 * into the pressed and released snapshot that isKeyPressed and isKeyReleased read, while keysHeld
 * follows the live state. Later show and hide notifications go through postEvent, which clears all
 * key bits.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

// The game's Canvas: the frame loop, the canvas size and the key state in the game's own key numbers
public abstract class Drawing extends Canvas implements Runnable {

    public int canvasWidth;
    public int canvasHeight;
    // the clock of the screen shown; the loop keeps its pace
    public GameClock pace;
    private Thread loop;
    private volatile boolean alive;
    private final Object keyLock = new Object();
    private int keysDown;
    private int keysUp;
    private int keysHeld;
    private int pressedNow;
    private int releasedNow;

    public Drawing(MIDlet midlet) {
        setFullScreenMode(true);
        this.canvasWidth = getWidth();
        this.canvasHeight = getHeight();
    }

    public abstract void render(Graphics g);

    public abstract void checkScreenSize();

    /**
     * Event 1 comes from hideNotify and from pauseApp; event 2 comes from any showNotify after the
     * first.
     */
    public void onStateChange(int toState) {
        if (toState == 1 || toState == 2) {
            // keys from before the app was left or came back are not the player's now
            synchronized (this.keyLock) {
                this.keysDown = 0;
                this.keysUp = 0;
                this.keysHeld = 0;
            }
        }
    }

    public final void run() {
        while (this.alive) {
            long start = System.currentTimeMillis();
            checkScreenSize();
            refresh();
            // The delay is the frame budget less the time spent drawing: with a 70 ms frameDelay
            // and 25 ms spent, it sleeps 45 ms. A frame over budget still sleeps 1 ms, because
            // Thread.sleep throws on a negative time.
            long delay = (this.pace != null ? this.pace.frameDelay : 70L) - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(delay > 1 ? delay : 1);
            } catch (InterruptedException ex) {
                // An interrupt ends the loop for good; loop stays non-null, so showNotify will not
                // start another thread.
                return;
            }
        }
    }

    public final void stop() {
        // The loop sees alive as false at its next check, after its current frame and sleep.
        this.alive = false;
    }

    protected final void paint(Graphics g) {
        render(g);
    }

    protected void showNotify() {
        // Only the first show starts the thread; alive is volatile so that the loop thread sees
        // stop.
        if (this.loop == null) {
            this.alive = true;
            this.loop = new Thread(this);
            this.loop.start();
        } else {
            postEvent(2);
        }
    }

    protected void hideNotify() {
        postEvent(1);
    }

    protected void sizeChanged(int w, int h) {
        this.canvasWidth = w;
        this.canvasHeight = h;
    }

    public final void postEvent(int event) {
        onStateChange(event);
    }

    public final void refresh() {
        // serviceRepaints blocks until paint has run, so each loop pass draws a whole frame before
        // the sleep time is worked out.
        repaint();
        serviceRepaints();
    }

    public final void resumeCanvas() {
        setFullScreenMode(true);
        repaint();
    }

    // Device key code to the game's key number, -1 for a key the game has no number for
    public static int gameKey(int keyCode) {
        // The digit keys '0'..'9' (48..57) map to 16..25; for example, '5' (53) gives 21.
        if (keyCode >= 48 && keyCode <= 57) {
            return 16 + keyCode - 48;
        }
        // Every number returned is at most 29, so 1 << key always fits a bit of the int masks.
        switch (keyCode) {
            case -1:
                return 1;
            case -2:
                return 6;
            case -3:
                return 2;
            case -4:
                return 5;
            case -5:
                return 8;
            case -6:
                return 27;
            case -7:
                return 29;
            case 42:
                return 10;
            case 35:
                return 3;
            default:
                return -1;
        }
    }

    protected void keyPressed(int keyCode) {
        int key = gameKey(keyCode);
        if (key >= 0) {
            synchronized (this.keyLock) {
                // keysDown keeps a press until the next updateKeys even if the key is released
                // first, so a quick tap is not lost.
                this.keysDown |= 1 << key;
                this.keysHeld |= 1 << key;
            }
        }
    }

    protected void keyReleased(int keyCode) {
        int key = gameKey(keyCode);
        if (key >= 0) {
            synchronized (this.keyLock) {
                this.keysUp |= 1 << key;
                this.keysHeld &= ~(1 << key);
            }
        }
    }

    // Takes the keys that went down and up since the last frame
    public final void updateKeys() {
        synchronized (this.keyLock) {
            // The copy and the clear happen under the lock the key handlers use, so a press
            // arriving between them is not dropped.
            this.pressedNow = this.keysDown;
            this.releasedNow = this.keysUp;
            this.keysDown = 0;
            this.keysUp = 0;
        }
    }

    /**
     * Reads the snapshot from the last updateKeys, so a press counts until the next updateKeys
     * call.
     */
    public final boolean isKeyPressed(byte key) {
        return (this.pressedNow & (1 << key)) != 0;
    }

    public final boolean isKeyReleased(byte key) {
        return (this.releasedNow & (1 << key)) != 0;
    }

    /**
     * Reads the live held bits, not the snapshot; they clear on release or when onStateChange gets
     * 1 or 2.
     */
    public final boolean isAnyKeyHeld() {
        return this.keysHeld != 0;
    }

    public static void fillRoundedRect(Graphics g, int x, int y, int w, int h, int arcW, int arcH) {
        g.fillRoundRect(x, y, w, h, arcW, arcH);
    }

    public static void drawBox(Graphics g, int x, int y, int w, int h) {
        // Fills the box, then outlines one pixel outside it: drawRect at x - 1, y - 1 with size w
        // + 1 covers w + 2 by h + 2 pixels.
        g.fillRect(x, y, w, h);
        g.drawRect(x - 1, y - 1, w + 1, h + 1);
    }

    public static void drawBar(Graphics g, int x, int y, int w, int h) {
        g.fillRect(x, y, w, h);
    }
}
