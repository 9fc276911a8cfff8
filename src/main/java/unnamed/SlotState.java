package unnamed;

	 public final class SlotState {
		 
		 public int cursor;
		 public int count;
		 public int fallbackValue;
		 public int kind;
		 public int titleId;
		 public int hostY;
		 public int hostX;
		 
		 public SlotState() {
			 this.reset();
		 }
		 
		 public final void reset() {
			 this.cursor = 0;
			 this.count = 0;
			 this.fallbackValue = -1;
			 this.kind = -1;
			 this.titleId = -1;
			 this.hostY = -1;
			 this.hostX = -1;
		 }
	 }
