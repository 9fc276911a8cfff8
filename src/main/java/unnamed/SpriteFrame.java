/*
 * Holds one image with its width and height.
 */
package unnamed;

import javax.microedition.lcdui.Image;

 public final class SpriteFrame {
	 
	 public Image picture;
	 
	 public int width;
	 public int height;
}
