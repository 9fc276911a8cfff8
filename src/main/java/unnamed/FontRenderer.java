/*
 * Maps a font of Sprites into a 128-entry table indexed by each glyph's tileIndex, so a character
 * code looks up its glyph directly. setFont rebuilds the table and the line height only when the
 * font array changes. stringWidth and drawString advance by each glyph's offsetX + width + 1, or
 * by half the height for a character with no glyph.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// Draws text with a font of Sprites: a glyph's tileIndex is its character; a character with no glyph is a space
public final class FontRenderer {

    private Sprite[] font;
    private final Sprite[] glyphs = new Sprite[128];
    private int height;

    public final void setFont(Sprite[] font) {
        // With the same array as before, the table is kept, so callers may set the font before
        // every draw without a rebuild.
        if (font == this.font) {
            return;
        }
        this.font = font;
        this.height = 0;
        for (int c = 0; c < this.glyphs.length; c++) {
            this.glyphs[c] = null;
        }
        for (int i = 0; i < font.length; i++) {
            Sprite glyph = font[i];
            // A tileIndex of 128 or more gets no entry, and any character of 128 or more draws as
            // a gap.
            if (glyph.tileIndex < this.glyphs.length) {
                this.glyphs[glyph.tileIndex] = glyph;
            }
            // The height is the lowest glyph bottom: a glyph at offsetY 2 that is 9 high makes it
            // at least 11.
            if (glyph.offsetY + glyph.height > this.height) {
                this.height = glyph.offsetY + glyph.height;
            }
        }
    }

    // back to the console font
    public final void reset() {
        setFont(MainCanvas.spriteSetC);
    }

    public final int getHeight() {
        return this.height;
    }

    private Sprite glyph(char c) {
        return c < this.glyphs.length ? this.glyphs[c] : null;
    }

    private int advance(char c) {
        Sprite glyph = glyph(c);
        if (glyph == null) {
            return this.height >> 1;
        }
        return glyph.offsetX + glyph.width + 1;
    }

    public final int stringWidth(String s) {
        int width = 0;
        for (int i = 0; i < s.length(); i++) {
            width += advance(s.charAt(i));
        }
        return width;
    }

    public final void drawString(Graphics g, String s, int x, int y, int anchor) {
        if ((anchor & Graphics.HCENTER) != 0) {
            x -= stringWidth(s) >> 1;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x -= stringWidth(s);
        }
        if ((anchor & Graphics.BOTTOM) != 0) {
            y -= this.height;
        } else if ((anchor & Graphics.VCENTER) != 0) {
            y -= this.height >> 1;
        }
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            Sprite glyph = glyph(c);
            if (glyph != null) {
                glyph.drawFrame(g, x, y, 0);
            }
            x += advance(c);
        }
    }
}
