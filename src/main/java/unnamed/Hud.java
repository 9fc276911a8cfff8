package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

// A text wrapped to a width, drawn line under line
public final class Hud {

    private final MainCanvas owner;
    public String[] lines = new String[0];
    private int width;
    private int lineHeight;

    public Hud(MainCanvas owner) {
        this.owner = owner;
    }

    // Breaks the text at '\n' and between words so that each line fits the width; a longer word stands alone
    public final void layout(FontRenderer font, String text, int width) {
        this.width = width;
        this.lineHeight = font.getHeight();
        Vector out = new Vector();
        StringBuffer line = new StringBuffer();
        int i = 0;
        // The <= gives one more pass at the end, so an empty text or a trailing '\n' still yields
        // a final empty line.
        while (i <= text.length()) {
            int end = i;
            while (end < text.length() && text.charAt(end) != ' ' && text.charAt(end) != '\n') {
                end++;
            }
            String word = text.substring(i, end);
            // A break comes before a word only when the line already has something, so a word
            // wider than the width gets a line to itself.
            if (line.length() > 0 && font.stringWidth(line.toString() + " " + word) > width) {
                out.addElement(line.toString());
                line.setLength(0);
            }
            if (line.length() > 0) {
                line.append(' ');
            }
            line.append(word);
            if (end >= text.length() || text.charAt(end) == '\n') {
                out.addElement(line.toString());
                line.setLength(0);
            }
            // This skips the space or '\n' that ended the word.
            i = end + 1;
        }
        this.lines = new String[out.size()];
        out.copyInto(this.lines);
    }

    public final int getHeight() {
        // The height uses the font height from layout time, not the current font's.
        return this.lines.length * this.lineHeight;
    }

    // x is the left of the laid-out width; the anchor places each line in it
    public final void draw(Graphics g, int x, int y, int anchor) {
        if ((anchor & Graphics.HCENTER) != 0) {
            // Centred lines anchor on the middle of the laid-out width: width 166 at x 5 centres
            // on 88.
            x += this.width >> 1;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x += this.width;
        }
        for (int i = 0; i < this.lines.length; i++) {
            this.owner.fontRenderer.drawString(g, this.lines[i], x, y + i * this.lineHeight, anchor);
        }
    }
}
