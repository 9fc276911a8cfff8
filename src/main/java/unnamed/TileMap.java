package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Animated sprites read from a data file: one line a frame, the ten numbers of a Sprite record
// (its tileIndex the animation it belongs to), then optionally the four numbers x y w h of its hit box
public final class TileMap {

    public Animation[] frames;
    private int[] sheetIds;
    private Image[] sheets;

    public final void setSheets(int[] sheetImageIds) {
        this.sheetIds = sheetImageIds;
    }

    public final void load(int dataId) {
        short[][] records = ResourceLoader.readRecords(dataId);
        int count = 0;
        for (int i = 0; i < records.length; i++) {
            // Field 8 names the animation; the count is the highest plus one, so unused ids give
            // empty animations.
            count = Math.max(count, records[i][8] + 1);
        }
        this.frames = new Animation[count];
        for (int a = 0; a < count; a++) {
            this.frames[a] = new Animation();
        }
        for (int i = 0; i < records.length; i++) {
            // First pass only counts frames so each array can be sized exactly.
            this.frames[records[i][8]].frameCount++;
        }
        for (int a = 0; a < count; a++) {
            this.frames[a].parts = new Sprite[this.frames[a].frameCount];
            this.frames[a].boxes = new Layout[this.frames[a].frameCount][];
            // Reset to reuse frameCount as the fill index; the next pass brings it back to the
            // count.
            this.frames[a].frameCount = 0;
        }
        for (int i = 0; i < records.length; i++) {
            short[] r = records[i];
            Animation anim = this.frames[r[8]];
            Sprite part = new Sprite();
            part.setFromShorts(r);
            // A record of fewer than 14 numbers gets an empty hit box.
            Layout hit = r.length >= 14 ? new Layout(r[10], r[11], r[12], r[13]) : new Layout();
            // Box 0 is the drawn rectangle, box 1 the hit box; cellAt's k picks between them.
            anim.boxes[anim.frameCount] = new Layout[] {new Layout(part.offsetX, part.offsetY, part.width, part.height), hit};
            anim.parts[anim.frameCount++] = part;
            // An animation's size is the largest width and height over its frames.
            anim.width = Math.max(anim.width, part.width);
            anim.height = Math.max(anim.height, part.height);
        }
        // setSheets must be called before load, or sheetIds is null here.
        this.sheets = new Image[this.sheetIds.length];
        for (int s = 0; s < this.sheets.length; s++) {
            this.sheets[s] = ResourceLoader.loadImage(this.sheetIds[s]);
        }
    }

    // drops the frames and sheets loaded
    public final void release() {
        this.frames = null;
        this.sheets = null;
    }

    // forgets the sheets set
    public final void clear() {
        this.sheetIds = null;
    }

    // sheet: which of the sheets set; transform: the Sprite transform applied when flipped
    public final void draw(Graphics g, int sheet, boolean flip, int anim, int frame, int x, int y, int transform) {
        Sprite part = this.frames[anim].parts[frame];
        // The sheet is set on the shared part at every draw, so one frame can be drawn from any
        // sheet.
        part.sheet = this.sheets[sheet];
        // transform applies only when flip is set; otherwise 0.
        part.drawFrame(g, x, y, flip ? transform : 0);
    }

    public final Layout cellAt(int anim, int frame, int k) {
        return this.frames[anim].boxes[frame][k];
    }
}
