/*
 * Extends ViewState with a second, hidden ViewState whose position and count start at zero.
 */
package unnamed;

 public final class ScrollState extends ViewState {
	 
	 public ViewState backup;
	 
	 public ScrollState() {
		 this.backup = new ViewState();
		 this.backup.visible = false;
		 this.backup.yPos = 0;
		 this.backup.count = 0;
	 }
}
