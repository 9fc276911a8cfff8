/*
 * Holds a text that Hud lays out in the console font, wrapped to the screen width less offsetX on
 * each side. It shows rows lines of that text through a clip window at a given y. The offset
 * scrolls by one lineHeight per step and is clamped to 0..maxOffset. Arrows in the right margin
 * show whether more text lies above or below the window.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// The scrolling text box: a wrapped text of which a number of rows is shown
public final class Controller {

    private final MainCanvas owner;
    public final Hud text;
    public int offsetX = 5;
    private int rows;
    public int offset;

    public Controller(MainCanvas owner) {
        this.owner = owner;
        this.text = new Hud(owner);
    }

    public final void setText(int stringId, int rows) {
        setText(MainCanvas.strings.get(stringId), rows);
    }

    public final void setText(String s, int rows) {
        this.owner.fontRenderer.setFont(MainCanvas.spriteSetC);
        this.text.layout(this.owner.fontRenderer, s, GameCore.screenWidth - (this.offsetX << 1));
        this.rows = rows;
        this.offset = 0;
    }

    private int maxOffset() {
        // This is the text height less the window height, never below 0. For example, 10 lines of
        // 12 px in a 4-row window give 120 - 48 = 72.
        int max = this.text.getHeight() - this.rows * GameCore.lineHeight;
        return max > 0 ? max : 0;
    }

    // px scrolled down from the top of the text, kept within the text
    public final void setOffset(int px) {
        this.offset = Math.max(0, Math.min(px, maxOffset()));
    }

    public final void scroll(boolean up) {
        setOffset(this.offset + (up ? -GameCore.lineHeight : GameCore.lineHeight));
    }

    public final void draw(Graphics g, int y, boolean arrows) {
        this.owner.fontRenderer.setFont(MainCanvas.spriteSetC);
        int height = this.rows * GameCore.lineHeight;
        g.setClip(0, y, GameCore.screenWidth, height);
        this.text.draw(g, this.offsetX, y - this.offset, Graphics.LEFT | Graphics.TOP);
        // Restores the full-screen clip so that later drawing is not cut to the window.
        g.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);
        if (arrows) {
            int x = GameCore.screenWidth - this.offsetX;
            g.setColor(0xAD3471);
            if (this.offset > 0) {
                g.fillTriangle(x - 4, y + 4, x + 4, y + 4, x, y);
            }
            if (this.offset < maxOffset()) {
                g.fillTriangle(x - 4, y + height - 4, x + 4, y + height - 4, x, y + height);
            }
        }
    }
}
