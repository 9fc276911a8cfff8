/*
 * Draws one of two score screens: the local table for the current gameMode on screen 5, or the
 * online table held in GameCore.status on any other screen. Both tables are listed by drawRows,
 * which stops at the first score that is not positive. The remaining methods pass a reset of the
 * local tables through to core.loader and report whether a reset may start.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// The high-score screens: the local table of the current gameMode (screen 5) and the fetched online table (6);
// and the reset of the local tables, open once a score is kept
public final class ScorePanel {

    private final GameCore core;

    public ScorePanel(GameCore core) {
        this.core = core;
    }

    public final void draw(Graphics g, int screen) {
        FontRenderer font = MainCanvas.instance.fontRenderer;
        Leaderboard board = GameCore.status;
        int x = GameCore.screenWidth >> 1;
        int y = 30;
        font.setFont(MainCanvas.spriteSetA);
        if (screen == 5) {
            // String 21 titles gameMode 0 and string 22 titles any other mode; the arrows frame
            // the title.
            font.drawString(g, "< " + MainCanvas.strings.get(GameCore.gameMode == 0 ? 21 : 22) + " >", x, y, Graphics.HCENTER | Graphics.TOP);
            drawRows(g, font, this.core.loader.names[GameCore.gameMode], this.core.loader.scores[GameCore.gameMode], y);
        } else {
            font.drawString(g, MainCanvas.strings.get(53), x, y, Graphics.HCENTER | Graphics.TOP);
            // A failed request shows its message, and an unfinished one shows "Connecting...",
            // centred at mid-height in place of the rows.
            if (board.progress < 100 || board.failed) {
                font.setFont(MainCanvas.spriteSetC);
                font.drawString(g, board.failed ? board.message : "Connecting...", x, GameCore.screenHeight >> 1, Graphics.HCENTER | Graphics.TOP);
            } else {
                drawRows(g, font, board.names, board.scores, y);
            }
        }
        this.core.drawSoftKeys(-1, 1, g, false);
    }

    private static void drawRows(Graphics g, FontRenderer font, String[] names, int[] scores, int y) {
        font.setFont(MainCanvas.spriteSetC);
        // A table whose first score is 0 draws no rows. Each row sits lineHeight + 4 pixels below
        // the last, with its rank and name at the left and its score at the right.
        for (int i = 0; i < names.length && scores[i] > 0; i++) {
            y += GameCore.lineHeight + 4;
            font.drawString(g, (i + 1) + ". " + names[i], 10, y + 12, Graphics.LEFT | Graphics.TOP);
            font.drawString(g, String.valueOf(scores[i]), GameCore.screenWidth - 10, y + 12, Graphics.RIGHT | Graphics.TOP);
        }
    }

    // no reset while a request runs
    public final boolean isReady() {
        // Progress 0 means no request has started and 100 or more means it has ended; any value
        // between blocks the reset.
        return GameCore.status.progress == 0 || GameCore.status.progress >= 100;
    }

    public final void confirm() {
        this.core.loader.clearScores();
    }

    public final void finish() {
        // Persists the tables through loader.save, after a confirm has cleared them.
        this.core.loader.save();
    }

    public final boolean isOpen() {
        return this.core.loader.hasScores();
    }
}
