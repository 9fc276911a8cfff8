/*
 * Keeps the menu state for one slot: cursor, row count, fallback and back targets, and title and
 * soft-key string ids. reset sets the cursor and count to 0 and the ids to -1, meaning none.
 */
package unnamed;

	 public final class SlotState {
		 
		 public int cursor;
		 public int count;
		 public int fallbackValue;
		 public int backSlot;
		 public int titleId;
		 public int rightKeyId;
		 public int leftKeyId;
		 
		 public SlotState() {
			 this.reset();
		 }
		 
		 public final void reset() {
			 this.cursor = 0;
			 this.count = 0;
			 this.fallbackValue = -1;
			 this.backSlot = -1;
			 this.titleId = -1;
			 this.rightKeyId = -1;
			 this.leftKeyId = -1;
		 }
	 }
