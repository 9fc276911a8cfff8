/*
 * Holds a fixed array of screens and the shared GameCore, and routes drawing and keys to the one
 * active screen. addState must run first because it creates the array that addScreen fills.
 * activate releases the old screen's images, optionally destroys it, loads the new screen's images
 * and makes its clock the canvas pace. pause and resume stop or restart that clock and release or
 * reload images with the flag set to true.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// Holds the screens and the shared GameCore; one screen at a time is shown and gets the keys
public final class Sequencer {

    public BaseScreen[] screens;
    public GameCore core;
    /**
     * -1 until the first activate, so draw, key and pause calls do nothing before then.
     */
    private int current = -1;

    public final void addState(int count, GameCore core) {
        // Replaces any earlier array, dropping every screen added to it.
        this.screens = new BaseScreen[count];
        this.core = core;
    }

    public final void addScreen(int id, BaseScreen screen, GameClock clock) {
        // A null clock keeps the clock the screen already has.
        if (clock != null) {
            screen.clock = clock;
        }
        this.screens[id] = screen;
    }

    // destroyOld: the screen left is done with and destroyed
    public final void activate(int id, boolean destroyOld) {
        if (this.current >= 0) {
            this.screens[this.current].releaseImages(false);
            // Reactivating the current id does not destroy that screen, though its images are
            // still released and reloaded.
            if (destroyOld && this.current != id) {
                this.screens[this.current].destroy();
            }
        }
        this.screens[id].loadImages(false);
        MainCanvas.instance.pace = this.screens[id].clock;
        this.current = id;
    }

    public final int currentIndex() {
        return this.current;
    }

    public final void draw(Graphics g) {
        // A paused screen, with its clock stopped, is not painted.
        if (this.current >= 0 && this.screens[this.current].clock.running) {
            this.screens[this.current].paint(g);
        }
    }

    public final void onKeyPressed(int key) {
        if (this.current >= 0) {
            this.screens[this.current].keyPressed(key);
        }
    }

    public final void onKeyReleased(int key) {
        if (this.current >= 0) {
            this.screens[this.current].keyReleased(key);
        }
    }

    public final void pause() {
        if (this.current >= 0) {
            this.screens[this.current].clock.running = false;
            this.screens[this.current].releaseImages(true);
        }
    }

    public final void resume() {
        if (this.current >= 0) {
            this.screens[this.current].clock.running = true;
            this.screens[this.current].loadImages(true);
        }
    }
}
