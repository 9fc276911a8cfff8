package unnamed;

import javax.microedition.lcdui.Graphics;

// The splash: the logo, then the main menu after a short while or a key
public final class ActionHandler extends BaseScreen {

    private int frames;

    public final void paint(Graphics g) {
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, GameCore.screenWidth, GameCore.screenHeight);
        g.drawImage(MainCanvas.logo, GameCore.screenWidth >> 1, GameCore.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
        // The splash counts paints, not time. With the default 70 ms frame, 31 frames is about 2.2
        // s.
        if (++this.frames > 30) {
            BaseScreen.switchScreen(1, true);
        }
    }

    public final void keyPressed(int key) {
        BaseScreen.switchScreen(1, true);
    }
}
