/*
 * Checks the rules the menus rest on, starting the app once so that MainCanvas.instance and its
 * game state exist. MenuView lists are built directly and driven through their select calls. Hud
 * and Controller are laid out against the real font and line height, and key edges are checked on
 * a Drawing whose painting is stubbed out. The score table is shared app state, so the settings
 * test clears it before and after use.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;

import org.junit.BeforeClass;
import org.junit.Test;

// The rules the menus rest on: the menu list, text wrapping and scrolling, the key edges
public class MenuRulesTest {

    @BeforeClass
    public static void startApp() {
        Phone.start();
    }

    /**
     * Builds a new MenuView on the shared game state with values in the given slot. The first test
     * shows that -1 entries are left out.
     */
    private static MenuView list(int slot, int[] values) {
        MenuView view = new MenuView(MainCanvas.instance.gameState);
        view.allocate(6, 12);
        view.layoutPanel(values.length);
        view.setSlotData(slot, values, null, -1, -1, values.length, -1, 0, 0, 1);
        view.setItemValues(slot, values, values.length);
        return view;
    }

    @Test
    public void skippedRowsArePackedAndTheCursorWraps() {
        // The -1 is dropped and the values after it move up, so 15 becomes item 1. From cursor 0,
        // previous wraps to 2, and next from 2 wraps back to 0.
        MenuView view = list(0, new int[] {14, -1, 15, 16});
        assertEquals(3, view.slots[0].count);
        assertEquals(15, view.items[1].value);
        view.selectPrevious(0);
        assertEquals(2, view.slots[0].cursor);
        view.selectNext(0);
        assertEquals(0, view.slots[0].cursor);
        view.selectNext(0);
        assertEquals(1, view.slots[0].cursor);
    }

    @Test
    public void theSettingsCursorStaysWhileNoScoreIsKept() {
        // With no score kept, slot 1's cursor does not move; once one score exists, next moves it
        // to 1.
        MainCanvas.instance.gameState.loader.clearScores();
        MenuView view = list(1, new int[] {10, 12});
        view.selectNext(1);
        view.selectPrevious(1);
        assertEquals(0, view.slots[1].cursor);
        MainCanvas.instance.gameState.loader.addScore(0, "ANN", 40);
        view.selectNext(1);
        assertEquals(1, view.slots[1].cursor);
        MainCanvas.instance.gameState.loader.clearScores();
    }

    @Test
    public void hudWrapsToTheWidthAndAtNewlines() {
        FontRenderer font = MainCanvas.instance.fontRenderer;
        font.setFont(MainCanvas.spriteSetC);
        Hud hud = new Hud(MainCanvas.instance);
        // The width fits "one two" exactly, so "three" wraps to a new line and the '\n' forces
        // "four" onto a third, giving a height of 3 font lines.
        hud.layout(font, "one two three\nfour", font.stringWidth("one two"));
        assertArrayEquals(new String[] {"one two", "three", "four"}, hud.lines);
        assertEquals(3 * font.getHeight(), hud.getHeight());
        // A word wider than the limit still gets its own line and is not broken.
        hud.layout(font, "a wordtoolongforit b", font.stringWidth("a b"));
        assertArrayEquals(new String[] {"a", "wordtoolongforit", "b"}, hud.lines);
    }

    @Test
    public void controllerScrollsWithinTheText() {
        Controller box = new Controller(MainCanvas.instance);
        // With five lines and two shown, scrolling up from the top stays at 0. Scrolling down
        // stops at (5 - 2) lines, however many presses follow.
        box.setText("1\n2\n3\n4\n5", 2);
        box.scroll(true);
        assertEquals(0, box.offset);
        for (int i = 0; i < 5; i++) {
            box.scroll(false);
        }
        assertEquals(3 * GameCore.lineHeight, box.offset);
        // Negative offsets clamp to 0, and text shorter than the window cannot scroll at all.
        box.setOffset(-7);
        assertEquals(0, box.offset);
        box.setText("short", 2);
        box.setOffset(100);
        assertEquals(0, box.offset);
    }

    @Test
    public void keysGoDownAndUpOnceAFrame() {
        // Empty render and checkScreenSize let key handling run without drawing.
        Drawing canvas = new Drawing(null) {
            public void render(Graphics g) {
            }

            public void checkScreenSize() {
            }
        };
        // Presses take effect only at updateKeys. Code -1 sets key 1 and 50 sets key 18, while -8
        // has no game key and is ignored.
        canvas.keyPressed(-1);
        canvas.keyPressed(50);
        canvas.keyPressed(-8);
        canvas.updateKeys();
        assertTrue(canvas.isKeyPressed((byte) 1));
        assertTrue(canvas.isKeyPressed((byte) 18));
        assertFalse(canvas.isKeyReleased((byte) 1));
        assertTrue(canvas.isAnyKeyHeld());
        // A press edge lasts a single updateKeys, though the key stays held until it is released.
        canvas.updateKeys();
        assertFalse(canvas.isKeyPressed((byte) 1));
        canvas.keyReleased(-1);
        canvas.keyReleased(50);
        canvas.updateKeys();
        assertTrue(canvas.isKeyReleased((byte) 1));
        assertFalse(canvas.isAnyKeyHeld());
        // The table of raw key codes to game keys; -8 maps to -1.
        int[] codes = {-2, -3, -4, -5, -6, -7, 42, 35, 48, 57};
        int[] keys = {6, 2, 5, 8, 27, 29, 10, 3, 16, 25};
        for (int i = 0; i < codes.length; i++) {
            assertEquals(keys[i], Drawing.gameKey(codes[i]));
        }
        assertEquals(-1, Drawing.gameKey(-8));
    }
}
