/*
 * Builds and draws a scrolling vertical menu whose rows are shared by several numbered slots.
 * allocate creates the item rows, the per-slot state and a window of up to six on-screen rows, and
 * it also creates layout, so it must run before the other calls. setSlotData loads one slot's
 * values into the shared rows, and layoutPanel and setItemValues work out the panel geometry and
 * row positions. selectNext and selectPrevious move the slot's cursor and scroll the visibleIndex
 * window. drawSlot and drawList then render through that window.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuView {

	/**
	 * These rows are shared by every slot, and setSlotData overwrites them, so they hold one
	 * slot's content at a time.
	 */
	public ListItem[] items;
	public SlotState[] slots;
	/**
	 * Each on-screen position maps to an item index, with -1 marking an empty position.
	 */
	public int[] visibleIndex;
	/**
	 * Holds the y position for each on-screen position, as filled in by setItemValues.
	 */
	public RowPos[] rows;
	
	/**
	 * Only MODE_VERTICAL (0) has layout and navigation code. In mode 1, setItemValues positions
	 * nothing and the select methods do nothing.
	 */
	public int mode;
	public int itemCount;
	public int slotCount;
	/**
	 * This is the capacity of the window. The arrays are sized 6, so it must stay at or below 6.
	 */
	public int visibleCount;
	/**
	 * Counts the rows laid out by setItemValues. selectNext and selectPrevious use it as the
	 * scroll boundary.
	 */
	public int visibleTotal;
	
	public Layout layout;
	
	public GameCore host;
	public MainCanvas canvas = MainCanvas.instance;
    
	/**
	 * unit is shifted right by this to get the gap between rows. On screens taller than 220 pixels
	 * the shift is 1 (half a unit), otherwise 2 (a quarter).
	 */
	public int rowGapShift;
    public static int margin;
    public static int footerY;
    public static int contentY;
    
    public Image buttonImage;
    /**
     * Because this is static, only the first instance loads it, and later instances reuse it.
     */
    public static Image markerImage;

	 public MenuView(GameCore game) {
		 this.host = game;
		 items = null;
		 slots = null;
		 visibleIndex = null;
		 rows = null;
		 mode = MODE_VERTICAL;
		 visibleCount = 6;
		 
		 if (buttonImage == null) buttonImage = ResourceLoader.loadImage(4098);
		 if (markerImage == null) markerImage = ResourceLoader.loadImage(4096);
		 
		 int r = GameCore.screenHeight;
		 
		 if (r > 220) {
			 this.rowGapShift = 1;
		 } else {
			 this.rowGapShift = 2;
		 }
		 
		 // The arrays are still null at this point, so this only zeroes visibleTotal.
		 resetItems();
		 margin = 5;
	 }
	 
	 private void releaseArrays() {
		 if (this.visibleIndex != null) {
			 this.visibleIndex = null;
		 }
		 
		 if (this.rows != null) {
			 // This loop is bounded by visibleCount, so it runs before allocate resets that count.
			 for (int a = this.visibleCount-1; a >= 0; a--) {
				 this.rows[a] = null;
			 }
			 this.rows = null;
		 }
		 
		 if (this.items != null) {
			 for (int b = this.itemCount-1; b >= 0; b--) {
				 if (this.items[b] != null) this.items[b] = null;
			 }
			 this.items = null;
		 }
		 
		 if (this.slots != null) {
			 for (int c = this.slotCount-1; c >= 0; c--) {
				 if (this.slots[c] != null) this.slots[c] = null;
			 }
			 this.slots = null;
		 }
	 }
	 
	 /**
	  * Empties the window and resets every item and every slot. clearVisible is only reached when
	  * visibleIndex exists, because allocate creates visibleIndex and rows together.
	  */
	 private void resetItems() {
		 if (this.visibleIndex != null)
			 clearVisible();
		 this.visibleTotal = 0;
		 
		 if (this.items != null) {
			 for (int a = this.itemCount-1; a >= 0; a--) {
				 this.items[a].reset();
			 }
		 }
		 
		 if (this.slots != null) {
			 for (int b = this.slotCount-1; b >= 0; b--) {
				 this.slots[b].reset();
			 }
		 }
	 }
	 
	 private void clearVisible() {
		 for (int i = this.visibleCount-1; i >= 0; i--) {
			 visibleIndex[i] = -1;
			 rows[i].set(-1, -1);
		 }
		 this.visibleTotal = 0;
	 }
	 
	 private void resetVisibleMap() {
		 for (int i = 0; i < this.visibleCount; i++) {
			 // Positions past itemCount keep their old value. For example, with 4 items and 6
			 // positions the result is [0,1,2,3,old,old].
			 if (i < this.itemCount)
				 visibleIndex[i] = i;
		 }
	 }
	 
	 private static final int MODE_VERTICAL = 0;
	 
	 /**
	  * layout must already exist, so allocate has to run first. For example, with unit 15, a
	  * 320-pixel-high screen, shift 1 and 4 rows: u=16, gap c=8, d=28, height=16+64+24=104 (within
	  * the cap of 292), and y=(320-104)>>1=108.
	  */
	 public final void layoutPanel(int rows) {
		 Layout layout = this.layout;
		 layout.reset();
		 
		 if (rows > this.visibleCount) {
			 rows = this.visibleCount;
		 }
		 
		 int u = GameCore.unit;
		 // unit is rounded up to an even value, so the gap and the centring stay whole pixels.
		 if ((u & 1) != 0) ++u;
		
		 int c = u >> this.rowGapShift;
		 int u2 = GameCore.unit;
		 if ((u2 & 1) != 0) --u2;
		 int d = u2 * 2;
		 if ((d & 1) != 0) --d;

		 layout.x = 0;
		 layout.width = GameCore.screenWidth;
		 // The height is one unit of padding, plus one unit per row, plus a gap between each pair
		 // of rows.
		 layout.height = u + (rows * u) + (c * (rows - 1));
		 if (layout.height > GameCore.screenHeight - d) layout.height = GameCore.screenHeight - d;
		 if ((layout.height&1) != 0) layout.height -= 1;
		 // Centres the panel vertically. The height was made even on the line above, so both
		 // margins come out equal.
		 layout.y = (GameCore.screenHeight - layout.height) >> 1;
	 }
	 
	 public final void allocate(int totalRows, int slotCount) {
		 // If either count is zero, the call is ignored and the previous arrays stay in place.
		 if (totalRows != 0 && slotCount != 0) {
			 releaseArrays();
			 this.layout = new Layout();
			 // The window size goes back to 6 here, so setVisibleRows only takes effect when it is
			 // called after allocate.
			 this.visibleCount = 6;
			 this.visibleIndex = new int[this.visibleCount];
			 this.rows = new RowPos[this.visibleCount];
			 
			 for (int a = this.visibleCount-1; a >= 0; a--) {
				 this.rows[a] = new RowPos();
			 }
			 
			 this.itemCount = totalRows;
			 this.items = new ListItem[totalRows];
			 
			 for (int b=totalRows-1; b>=0; b--) {
				 this.items[b] = new ListItem();
			 }
			 
			 this.slotCount = slotCount;
			 this.slots = new SlotState[slotCount];
			 
			 for (int c=slotCount-1; c>=0; c--) {
				 this.slots[c] = new SlotState();
			 }
			 
			 resetItems();
		 }
	 }
	 
	 public final void setItemValues(int slot, int[] values, int rows) {
		 // The window is moved back to the top before rows are positioned.
		 resetVisibleMap();
		 
		 // The unclamped row count is stored first. Only the -1 entries within the first
		 // visibleCount values are then subtracted. For example, 8 rows with one -1 among the
		 // first six gives count 7 and shown 5.
		 this.slots[slot].count = rows;
		 
		 if (rows > this.visibleCount) {
			 rows = this.visibleCount;
		 }
		 
		 if (slot >= 0 && slot < this.slotCount && rows > 0 && rows <= this.itemCount) {
			 int num = GameCore.unit;
			 if ((num & 1) != 0) ++num;
			 int gap = num >> this.rowGapShift;
			 int skipped = 0;
			 if (values != null) {
				 for (int i = 0; i < rows; i++) {
					 if (values[i] == -1) {
						 skipped++;
					 }
				 }
			 }
			 
			 int shown = rows - skipped;
			 this.slots[slot].count -= skipped;
			 
			 switch (this.mode) {
				 case MODE_VERTICAL: {
					 this.visibleTotal = shown;
					 // Rows are placed 30 pixels from the right edge of the screen, starting a
					 // quarter unit below layout.y. layout.y comes from layoutPanel, so that
					 // should run first.
					 int rowX = this.layout.x + (GameCore.screenWidth - 30);
					 int rowY = (num >> 2) + this.layout.y;
					 
					 for (int i = 0; i < shown; i++) {
						 this.items[i].xPos = rowX;
						 this.items[i].yPos = rowY;
						 this.rows[i].y = this.items[i].yPos;
						 // The step is a unit plus the gap plus 2. With unit 16 and shift 1, rows
						 // sit 26 pixels apart.
						 rowY += num + gap + 2;
					 }
					 break;
				 }
				 default:
					 break;
			 }
		 }
	 }
	 
	 public final void setSlotData(int slot, int[] values, int[] nextSlots, int titleId, int reserved, int rowCount, int fallbackValue, int backSlot, int leftKeyId, int rightKeyId) {
		 // Clears the window and every row before loading, so no values from the previous slot
		 // remain.
		 if (slot >= 0 && slot < this.slotCount) {
			 this.clearVisible();
			 
			 for (int k = 0; k < this.itemCount; k++) {
				 this.items[k].reset();
			 }
			 
			 this.slots[slot].titleId = titleId;
			 this.slots[slot].leftKeyId = leftKeyId;
			 this.slots[slot].rightKeyId = rightKeyId;
			 
			 // A saved cursor is kept only while it still falls inside the new row count.
			 if (this.slots[slot].cursor < 0 || this.slots[slot].cursor >= rowCount) {
				 this.slots[slot].cursor = 0;
			 }
			 
			 int skipped = 0;
			 if (values != null) {
				 // entries equal to -1 are left out; the rest are packed to the front
				 int next = 0;
				 // values must hold at least rowCount entries. The altValue of each kept row comes
				 // from nextSlots at the same index. For example, values {5,-1,7} with nextSlots
				 // {2,3,4} gives rows (5,2) and (7,4) and a count of 2.
				 for (int i = 0; i < rowCount; i++) {
					 if (values[i] != -1) {
						 this.items[next].value = values[i];
						 
						 if (nextSlots != null && i < nextSlots.length) {
							 this.items[next].altValue = nextSlots[i];
						 }
						 
						 next++;
						 // Once the last row is reached, any further values overwrite it instead
						 // of running past the array.
						 if (next >= items.length) next = items.length - 1;
					 } else {
						 skipped++;
					 }
				 }
			 } else {
				 for (int k = this.itemCount - 1; k >= 0; k--) {
					 // -2 marks the list as empty. The draw methods draw no rows when item 0 holds
					 // -2 and has no text.
					 this.items[k].value = -2;
				 }
			 }
			 
			 if (values != null) {
				 this.slots[slot].count = rowCount - skipped;
			 } else {
				 this.slots[slot].count = 0;
			 }
			 
			 this.slots[slot].fallbackValue = fallbackValue;
			 this.slots[slot].backSlot = backSlot;
		 }
	 }
	 
	 /**
	  * Slot 1 moves only while host.unlocks is open. visibleTotal must be above zero, because the
	  * last visible index is read.
	  */
	 public final void selectNext(int slotIndex) {
		 if (slotIndex != 1 || this.host.unlocks.isOpen()) {
			 if (this.mode == MODE_VERTICAL) {
				 int cursor = this.slots[slotIndex].cursor;
				 int count = this.slots[slotIndex].count;
				 if (cursor < count - 1) {
					 ++this.slots[slotIndex].cursor;
					 if (this.slots[slotIndex].cursor > this.visibleIndex[this.visibleTotal - 1]) {
						 // Scrolls so the cursor lands on the last laid-out position. For example,
						 // with visibleTotal 6 and the cursor moving from 5 to 6, first=1 and the
						 // window becomes [1..6]. Positions past count become -1.
						 int first = this.slots[slotIndex].cursor - (this.visibleTotal - 1);
						 for (int j = 0; j < this.visibleCount; j++)
						 {
							 if (first + j < this.slots[slotIndex].count)
								 this.visibleIndex[j] = first + j;
							 else
								 this.visibleIndex[j] = -1;
						 }
					 }
				 }
				 else
				 {
					 // Stepping past the last row wraps to the first row and resets the window to
					 // the top.
					 this.slots[slotIndex].cursor = 0;
					 if (this.slots[slotIndex].count > 0)
						 this.resetVisibleMap();
				 }
			 }
		 }
	 }
	 
	 public final void selectPrevious(int slot) {
		 if (slot != 1 || this.host.unlocks.isOpen()) {
			 if (this.mode == MODE_VERTICAL) {
				 int cursor = this.slots[slot].cursor;
				 if (cursor > 0) {
					 --this.slots[slot].cursor;
					 if (this.slots[slot].cursor < this.visibleIndex[0]) {
						 // When the cursor moves above the window, the window starts at the
						 // cursor.
						 int first = this.slots[slot].cursor;
						 
						 for (int j = 0; j < this.visibleCount; j++) {
							 if (first + j < this.slots[slot].count)
								 this.visibleIndex[j] = first + j;
							 else
								 this.visibleIndex[j] = -1;
						 }
					 }
				 } else {
					 if (this.slots[slot].count > 1) {
						// At the first row the cursor wraps to the last row. This happens only
						// when there are two or more rows.
						this.slots[slot].cursor = this.slots[slot].count - 1;
						if (this.slots[slot].cursor > this.visibleTotal - 1) {
							int last = this.slots[slot].cursor;
							
							// Fills the window backwards so that the last row sits in the bottom
							// position. For example, with count 10 and 6 positions the window
							// becomes [4..9].
							for (int j = this.visibleCount - 1; j >= 0; --j) {
								this.visibleIndex[j] = last--;
							}
						}
					 }
				 }
			 }
		 }
	 }
	 
	 public final boolean hasEntry(int slot) {
		 // Returns true when the current row has an altValue or the slot has a fallback, which
		 // matches the cases where getItemValue does not return -1.
		 return !(this.items[this.slots[slot].cursor].altValue == -1 && this.slots[slot].fallbackValue == -1);
	 }
	 
	 public final boolean hasBack(int slot) {
		 return !(this.slots[slot].backSlot == -1);
	 }
	 
	 public final int getItemValue(int slot) {
		 // The current row's altValue is preferred. The slot's fallbackValue is used next, and -1
		 // is returned when neither is set.
		 if (this.items[this.slots[slot].cursor].altValue != -1) {
			 return this.items[this.slots[slot].cursor].altValue;
		 } else {
			 if (this.slots[slot].fallbackValue != -1) {
				 return this.slots[slot].fallbackValue;
			 } else {
				 return -1;
			 }
		 }
	 }
	 
	 public final int getBackSlot(int slot) {
		 if (this.slots[slot].backSlot != -1) {
			 return this.slots[slot].backSlot;
		 } else 
			 return -1;
	 }
	
	 
	 /**
	  * Slot -1 draws nothing, and slot 2 draws its title and the controller. Slots 1 and 3 draw a
	  * panel with the hud. Every other slot draws a filled background with centred labels and
	  * highlights the cursor row.
	  */
	 public final void drawSlot(Graphics graphics, int slot) {
		int x;
		if (slot != -1) {
			 if (slot != 2) {
				 if (slot != 1 && slot != 3) {
	 				  this.canvas.fontRenderer.setFont(MainCanvas.spriteSetC);
					  this.canvas.fontRenderer.reset();
					  
					  x = this.layout.x + MenuView.margin + 2;
					  int y = this.rows[0].y - 10;
					  int width = GameCore.screenWidth - (x << 1);
					  // The background reaches half the screen height plus 20, starting 10 pixels
					  // above the first row.
					  int height = 20 + (GameCore.screenHeight>>1);
					  graphics.setColor(0xffbebd);
					  graphics.fillRect(x, y + 2, width, height);
					  int visRows = this.visibleTotal;
					  if (this.items[0].value == -2 && this.items[0].text == null) {
						  visRows = 0;
					  }
 
					  // Drawing stops at the first empty position or at a row whose value is -1.
					  for (int i = 0; i < visRows && this.visibleIndex[i] != -1 && this.items[this.visibleIndex[i]].value != -1; i++) {
						  int rowIndex = this.visibleIndex[i];
						  
						  this.canvas.fontRenderer.setFont(MainCanvas.spriteSetC);
						  
						  if ((this.items[rowIndex].value != -2 || this.items[rowIndex].text == null) && this.items[rowIndex].value != -1 && this.items[rowIndex].value != -2) {
							  if (this.slots[slot].cursor == rowIndex) {
								  byte u = GameCore.unit;
								  MenuView.drawHighlight(graphics, x, this.rows[i].y + 2, GameCore.screenWidth - (x << 1), u);
							  }

							  String label = MainCanvas.strings.get(this.items[rowIndex].value);
							  this.canvas.fontRenderer.drawString(graphics, label, GameCore.screenWidth >> 1, this.rows[i].y, Graphics.HCENTER | Graphics.TOP);
						  }
					  }
				 } else {
					 GameCore.drawPanel(graphics, 0, MenuView.footerY - MenuView.margin - 2, GameCore.screenWidth, MenuView.contentY + (MenuView.margin << 2));
					 this.canvas.fontRenderer.setFont(MainCanvas.spriteSetC);
					 MainCanvas.hud.draw(graphics, MenuView.margin, footerY, Graphics.HCENTER | Graphics.TOP);
				 }
			 } else {
				 this.layout.y = 30;
 				 if (this.slots[slot].titleId != -1) {
					 this.canvas.fontRenderer.setFont(MainCanvas.spriteSetA);
					 this.canvas.fontRenderer.drawString(graphics, MainCanvas.strings.get(this.slots[slot].titleId), this.layout.x + this.canvas.controller.offsetX, this.layout.y-2, Graphics.LEFT | Graphics.TOP);
				}

				 this.canvas.controller.draw(graphics, this.layout.y + (GameCore.unit << 1) + 5, true);
				 graphics.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);
			 }
			 
			 // The last argument is false only for slot 2.
			 this.host.drawSoftKeys(this.slots[slot].leftKeyId, this.slots[slot].rightKeyId, graphics, slot != 2);
	
			 // The clip is left covering the full screen for whatever is drawn next.
			 graphics.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);
		}
	}

	/**
	 * Draws the cursor box in a fixed colour using Drawing.drawBox.
	 */
	private static final void drawHighlight(Graphics graphics, int x, int y, int width, int height) {
		 graphics.setColor(0xad3471);
		 Drawing.drawBox(graphics, x, y, width, height);
	 }

	/**
	 * Slots 4, 9 and 11 draw only the hud. Other list slots draw labels right-aligned 7 pixels
	 * from the right edge, and slots 2 and 3 draw a title and the controller.
	 */
	public final void drawList(Graphics graphics, int slot) {
		 int w;
		 if (slot != -1) {
			 if (slot != 2 && slot != 3) {
				 if (slot == 4 || slot == 9 || slot == 11) {
					 this.canvas.fontRenderer.setFont(MainCanvas.spriteSetC);
					 MainCanvas.hud.draw(graphics, 0, MenuView.footerY, Graphics.HCENTER | Graphics.TOP);
				 } else {
					 // Publishes the current cursor in GameCore.selectedIndex.
					 GameCore.selectedIndex = this.slots[slot].cursor;
					 int visRem = this.visibleTotal;
					 if (this.items[0].value == -2 && this.items[0].text == null) {
						 visRem = 0;
					 }

					 for (int k = 0; k < visRem && this.visibleIndex[k] != -1 && this.items[this.visibleIndex[k]].value != -1; k++) {
						 int rowIndex = this.visibleIndex[k];
						 this.canvas.fontRenderer.setFont(MainCanvas.spriteSetB);
						 
						 if ((this.items[rowIndex].value != -2 || this.items[rowIndex].text == null) && this.items[rowIndex].value != -1 && this.items[rowIndex].value != -2) {
							 String label = MainCanvas.strings.get(this.items[rowIndex].value);
							 this.canvas.fontRenderer.drawString(graphics, label, GameCore.screenWidth - 7, this.rows[k].y, Graphics.RIGHT | Graphics.TOP);

							 if (this.slots[slot].cursor == rowIndex) {
								 // The cursor row is drawn a second time in spriteSetA, over its
								 // normal label.
								 this.canvas.fontRenderer.setFont(MainCanvas.spriteSetA);
								 this.canvas.fontRenderer.drawString(graphics, label, GameCore.screenWidth - 7, this.rows[k].y, Graphics.RIGHT | Graphics.TOP);
							 }

							 if (slot == 1) {
								 w = (GameCore.screenWidth >> 1) - 7;
								 // second row of slot 1 is marked while still locked
								 if (rowIndex == 1 && !this.host.unlocks.isOpen()) {
									 graphics.drawImage(markerImage, w, this.rows[k].y + 12 - 5, Graphics.RIGHT | Graphics.TOP);
									 graphics.setColor(-9496821);
									 // The bar runs the width of the label and sits 12 pixels
									 // below the row's y, under the marker.
									 Drawing.drawBar(graphics, w, (this.rows[k].y + 12), this.canvas.fontRenderer.stringWidth(label), 1);
								 }
							 }
						 }
					 }
				 }
			 } else {
				 this.layout.y = 30;
				 if (this.slots[slot].titleId != -1) {
					 this.canvas.fontRenderer.setFont(MainCanvas.spriteSetA);
					 this.canvas.fontRenderer.drawString(graphics, MainCanvas.strings.get(this.slots[slot].titleId), this.layout.x + this.canvas.controller.offsetX, this.layout.y-2, Graphics.LEFT | Graphics.TOP);
				 }
				 this.canvas.controller.draw(graphics, this.layout.y + (GameCore.unit << 1) + 5, true);
				 graphics.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);
			 }
			 this.host.drawSoftKeys(this.slots[slot].leftKeyId,this.slots[slot].rightKeyId, graphics, false);
		 }
	}

	public final void setVisibleRows(int rows)
	{
		 // Counts above 6 are ignored because the window arrays hold six entries.
		 if(rows <= 6)
		 {
			 this.visibleCount = rows;
		 }
	}

	public final void setMode(int mode)
	{
		 // Only 0 and 1 are accepted, and any other value leaves the mode unchanged.
		 if (mode < 2 && mode >= 0)
		 {
			 this.mode = mode;
		 }
	}
}
