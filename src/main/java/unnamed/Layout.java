/*
 * Holds a box as x, y, width and height. The four-argument constructor and reset both go through
 * set. The static helpers fill or outline a box in a colour.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// A box: a menu panel, a hit box, a bar
public final class Layout {

    public int x;
    public int y;
    public int width;
    public int height;

    public Layout() {
    }

    public Layout(int x, int y, int width, int height) {
        set(x, y, width, height);
    }

    public final void reset() {
        set(0, 0, 0, 0);
    }

    public final void set(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public static void fillRect(Graphics g, Layout layout, int rgb) {
        g.setColor(rgb);
        g.fillRect(layout.x, layout.y, layout.width, layout.height);
    }

    /**
     * Graphics.drawRect covers width + 1 by height + 1 pixels, so the outline reaches one pixel
     * past a fill of the same box.
     */
    public static void drawRect(Graphics g, Layout layout, int rgb) {
        g.setColor(rgb);
        g.drawRect(layout.x, layout.y, layout.width, layout.height);
    }
}
