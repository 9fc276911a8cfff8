/*
 * Holds one menu row: a string id, an alternate value, optional text and a position. reset sets
 * both values to -1 and the position to 0.
 */
package unnamed;

	public final class ListItem {
		 public String text = null;
		 public int value;
		 public int altValue;
		 public int xPos;
		 public int yPos;
		 
		 public ListItem() {
			 this.reset();
		 }
		 
		 public final void reset() {
			 if (this.text != null) {
				 text = null;
			 }
			 this.value = -1;
			 this.altValue = -1;
			 this.xPos = 0;
			 this.yPos = 0;
		 }
	 }
