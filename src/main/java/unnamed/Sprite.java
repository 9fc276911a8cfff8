/*
 * Describes one frame region inside a shared sheet image. setFromShorts fills the fields from a
 * ten-short record, loadSheet gives one loaded image to every sprite in an array, and drawFrame
 * draws the region with optional flips.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

 public final class Sprite extends BaseSprite {
	 
	 public short tileIndex;
	 public short offsetX;
	 public short offsetY;
	 public short srcX;
	 public short srcY;
	 public short flags;
	 public short width;
	 public short height;
	 public short delay;
	 public short frameCount;
	 
	 public Image sheet;
	 
	 public final void drawFrame(Graphics graphics, int x, int y, int transform) {
		 int drawX;
		 // Bit 2 of transform mirrors the frame horizontally, so the offset is reflected around x.
		 // For example, with x=100, offsetX=4 and width=10, the left edge is 104 normally and 86
		 // when mirrored.
		 if ((transform & 2) == 0) {
			 drawX = x + this.offsetX;
		 } else {
			 drawX = x - (this.offsetX + this.width);
		 }
		 int drawY;
		 // Bit 1 flips the frame vertically, and offsetY is reflected around y in the same way.
		 if ((transform & 1) == 0) {
			 drawY = y + this.offsetY;
		 } else {
			 drawY = y - (this.offsetY + this.height);
		 }
		 
		 // Frames with zero or negative size are skipped.
		 if (this.width > 0 && this.height > 0) {
			 graphics.drawRegion(this.sheet, this.srcX, this.srcY, this.width, this.height, transform, drawX, drawY, Graphics.LEFT | Graphics.TOP);
		 }
	 }
	 
	 public static void loadSheet(Sprite[] sprites, int resId, byte[] page) {
		 Image image = ResourceLoader.loadImage(resId, page);
		 for (int i = 0; i < sprites.length; i++) {
			 sprites[i].sheet = image;
		 }
	 }
	 
	 /**
	  * payload must hold at least ten entries.
	  */
	 public final void setFromShorts(short[] payload) {
		 this.offsetX = payload[0];
		 this.offsetY = payload[1];
		 this.srcX = payload[2];
		 this.srcY = payload[3];
		 this.width = payload[4];
		 this.height = payload[5];
		 this.delay = payload[6];
		 this.flags = payload[7];
		 // The top bit is cleared, so tileIndex is never negative.
		 this.tileIndex = (short) (payload[8] & 0x7fff);
		 this.frameCount = payload[9];
	 }
}
