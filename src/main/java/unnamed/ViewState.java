/*
 * Base class for view entries, holding a value, position, count, visibility and a kind byte, plus
 * two Layout insets created for each instance.
 */
package unnamed;

 public class ViewState {

	 public int value;
	 public int xPos;
	 public int yPos;
	 public int count;
	 public boolean visible;
	 public Layout leftInset;
	 public Layout rightInset;
	 
	 public byte kind;
	 
	 public ViewState() {
		 leftInset = new Layout();
		 rightInset = new Layout();
	 }
}
