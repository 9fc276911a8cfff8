/*
 * Holds the game's state as statics that every screen reads directly, plus a few instance parts
 * that init builds. init must run before the strings, the arrow image, the saved data or the
 * leaderboard are used. It creates Strings, sets the unit sizes from fontHeight, loads the arrow
 * image and opens GameStore. It also makes one Leaderboard and one ScorePanel, each shared by two
 * fields. drawSoftKeys and drawPanel draw the menu chrome.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// The game's state, shared by all screens
public final class GameCore {

    public static int screenState;
    public static int loadStep;
    public static int level = 1;
    public static int savedLevel = 1;
    public static int score;
    public static int savedScore;
    public static int gameMode;
    public static byte environment;
    public static int themeIndex;
    public static int soundItem = 11;
    public static int selectedSlot;
    public static int selectedIndex;
    public static boolean keysSwapped;
    public static boolean leftAligned;
    public static boolean lost;
    public static boolean won;
    public static short screenWidth;
    public static short screenHeight;
    public static byte unit;
    public static int unitSize;
    public static byte lineHeight;
    public static byte fontHeight;
    public static Image arrowImage;
    // the sheet of a TileMap that its sprites are drawn from
    public static int spriteFrames;
    public static Leaderboard status;
    public static InputHandler actions;

    public int bonus;
    public GameStore loader;
    public Leaderboard recorder;
    public Leaderboard socialClient;
    public ScorePanel socialPanel;
    public ScorePanel unlocks;

    public final void init() {
        MainCanvas.strings = new Strings();
        // fontHeight must be set before init runs, or unit and unitSize come out as 0.
        unit = fontHeight;
        unitSize = fontHeight;
        arrowImage = ResourceLoader.loadImage(4099);
        // reads savedLevel and savedScore back
        this.loader = new GameStore();
        status = new Leaderboard();
        this.recorder = status;
        this.socialClient = status;
        this.socialPanel = new ScorePanel(this);
        this.unlocks = this.socialPanel;
    }

    // The two soft-key labels, string ids, -1 for none; bar: a strip behind them
    public final void drawSoftKeys(int leftId, int rightId, Graphics g, boolean bar) {
        FontRenderer font = MainCanvas.instance.fontRenderer;
        font.setFont(MainCanvas.spriteSetC);
        // The labels sit on a baseline 2 px above the bottom edge, and the strip reaches from 2 px
        // above the text down to the bottom edge. With a 10 px font on a 160 px screen, y is 158
        // and the strip covers rows 146..159.
        int y = screenHeight - 2;
        if (bar) {
            g.setColor(0xAD3471);
            g.fillRect(0, y - font.getHeight() - 2, screenWidth, font.getHeight() + 4);
        }
        if (leftId != -1) {
            font.drawString(g, MainCanvas.strings.get(leftId), 3, y, Graphics.LEFT | Graphics.BOTTOM);
        }
        if (rightId != -1) {
            font.drawString(g, MainCanvas.strings.get(rightId), screenWidth - 3, y, Graphics.RIGHT | Graphics.BOTTOM);
        }
    }

    public static void drawPanel(Graphics g, int x, int y, int w, int h) {
        g.setColor(0xFFBEBD);
        g.fillRect(x, y, w, h);
        g.setColor(0xAD3471);
        // The size is w - 1 by h - 1 because drawRect covers one pixel more than its size, so the
        // border lands on the edge of the filled area.
        g.drawRect(x, y, w - 1, h - 1);
    }
}
