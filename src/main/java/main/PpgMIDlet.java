/*
 * The MIDlet entry point. On each start it reads the leaderboard settings from the app properties,
 * builds the MainCanvas once and shows it. Pause and destroy are passed on to the canvas.
 */
package main;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.MainCanvas;

public class PpgMIDlet extends MIDlet {

    // From the JAD: "true" turns the online leaderboard on, the URL names its server
    public static String leaderBoardEnable = "false";
    public static String leaderBoardUrl = "";
    /**
     * Set in the constructor, so getInstance returns null until the MIDlet object has been
     * created.
     */
    private static PpgMIDlet instance;
    private MainCanvas canvas;

    public PpgMIDlet() {
        instance = this;
    }

    public static PpgMIDlet getInstance() {
        return instance;
    }

    protected void startApp() {
        String enable = getAppProperty("leaderBoardEnable");
        if (enable != null) {
            leaderBoardEnable = enable.trim();
        }
        String url = getAppProperty("leaderBoardUrl");
        if (url != null) {
            leaderBoardUrl = url.trim();
        }
        // startApp runs again when a paused app resumes, so the canvas is made only the first time
        // and then reused.
        if (this.canvas == null) {
            this.canvas = new MainCanvas(this);
        }
        Display.getDisplay(this).setCurrent(this.canvas);
    }

    protected void pauseApp() {
        if (this.canvas != null) {
            this.canvas.postEvent(1);
        }
    }

    public void destroyApp(boolean unconditional) {
        if (this.canvas != null) {
            this.canvas.stop();
        }
        notifyDestroyed();
    }
}
