package unnamed;

import javax.microedition.lcdui.Graphics;

// A screen of the Sequencer; the hooks a screen has nothing to do in stay as they are here
public abstract class BaseScreen {

    public GameClock clock = new GameClock();

    /**
     * This goes through the MainCanvas singleton, so it only works once the canvas and its
     * sequencer exist.
     */
    public static GameCore getCore() {
        return MainCanvas.instance.sequencer.core;
    }

    public static void switchScreen(int id, boolean destroyOld) {
        MainCanvas.instance.sequencer.activate(id, destroyOld);
    }

    /**
     * A screen that does not override paint shows a blank white screen.
     */
    public void paint(Graphics g) {
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, GameCore.screenWidth, GameCore.screenHeight);
    }

    public void keyPressed(int key) {
    }

    public void keyReleased(int key) {
    }

    // interrupted: false when the screen is switched to, true when the app comes back
    public void loadImages(boolean interrupted) {
    }

    // interrupted: false when the screen is switched away from, true when the app is hidden
    public void releaseImages(boolean interrupted) {
    }

    public void destroy() {
    }
}
