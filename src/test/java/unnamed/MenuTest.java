/*
 * Drives the real MIDlet through Phone key presses, checking the main menu, its sub-screens, the
 * orientation check, pause on hide and exit. Tests run in name order, and each starts on whatever
 * screen and cursor the one before left. z_ ends the app, so it must stay last.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import main.PpgMIDlet;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.Rectangle;
import org.microemu.device.j2se.J2SEDeviceDisplay;

// The menu jobs, through the real MIDlet; the last one ends the app
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {

    @BeforeClass
    public static void startApp() {
        Phone.start();
    }

    private static int cursor() {
        // The cursor of the slot for the menu screen now shown.
        return Phone.menu().menu.slots[MenuScreen.currentScreen].cursor;
    }

    @Test
    public void a_startShowsTheMainMenu() {
        MenuView view = Phone.menu().menu;
        // The string ids of the six main-menu items, in order.
        int[] items = {14, 15, 16, 18, 17, 20};
        assertEquals(0, MenuScreen.currentScreen);
        assertEquals(6, view.slots[0].count);
        for (int i = 0; i < items.length; i++) {
            assertEquals(items[i], view.items[i].value);
        }
        assertEquals("High Scores", MainCanvas.strings.get(view.items[3].value));
    }

    @Test
    public void b_cursorWrapsSelectOpensBackReturns() {
        // UP from 0 wraps to 5, and two DOWNs go 5 to 0 to 1. Back returns to screen 0 with the
        // cursor still on 1.
        Phone.press(Phone.UP);
        assertEquals(5, cursor());
        Phone.press(Phone.DOWN, Phone.DOWN);
        assertEquals(1, cursor());
        Phone.press(Phone.FIRE);
        assertEquals(1, MenuScreen.currentScreen);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(0, MenuScreen.currentScreen);
        assertEquals(1, cursor());
    }

    @Test
    public void c_soundItemSwitches() {
        // The cursor is still on 1 from b_, so FIRE opens screen 1 again. Sound starts off, the
        // first FIRE turns it on, the second turns it off, and soundItem stays 11.
        Phone.press(Phone.FIRE);
        assertEquals(1, MenuScreen.currentScreen);
        assertEquals(11, Phone.menu().menu.items[0].value);
        Phone.press(Phone.FIRE);
        assertTrue(MainCanvas.soundEnabled);
        assertEquals("Sound: On", MainCanvas.strings.get(Phone.menu().menu.items[0].value));
        Phone.press(Phone.FIRE);
        assertFalse(MainCanvas.soundEnabled);
        assertEquals(11, GameCore.soundItem);
        Phone.press(Phone.RIGHT_SOFT);
    }

    @Test
    public void d_helpAndAboutScroll() {
        Controller box = MainCanvas.instance.controller;
        // DOWN moves to item 2, which opens screen 2. Its text needs more than three lines so it
        // can scroll; one DOWN scrolls a line, and two UPs stop at 0.
        Phone.press(Phone.DOWN, Phone.FIRE);
        assertEquals(2, MenuScreen.currentScreen);
        assertTrue(box.text.lines.length > 3);
        Phone.press(Phone.DOWN);
        assertEquals(GameCore.lineHeight, box.offset);
        Phone.press(Phone.UP, Phone.UP);
        assertEquals(0, box.offset);
        // After back the cursor is on 2; two DOWNs reach item 4, which opens screen 3.
        Phone.press(Phone.RIGHT_SOFT, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        assertEquals(3, MenuScreen.currentScreen);
        StringBuffer about = new StringBuffer();
        for (int i = 0; i < box.text.lines.length; i++) {
            about.append(box.text.lines[i]).append('\n');
        }
        // The text is rejoined with '\n' so the version line can be checked to sit directly above
        // the vendor line.
        assertTrue(about.toString(), about.toString().indexOf("Version 1.0.0\nBy Example Studio") >= 0);
        Phone.press(Phone.RIGHT_SOFT);
    }

    @Test
    public void e_exitNoReturnsToTheMenu() {
        // From item 4, DOWN reaches item 5, which opens exit screen 4. FIRE there changes nothing,
        // and back returns to the menu with the MIDlet still current.
        Phone.press(Phone.DOWN, Phone.FIRE);
        assertEquals(4, MenuScreen.currentScreen);
        Phone.press(Phone.FIRE);
        assertEquals(4, MenuScreen.currentScreen);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(0, MenuScreen.currentScreen);
        assertEquals(PpgMIDlet.getInstance(), MIDletBridge.getCurrentMIDlet());
    }

    @Test
    public void f_wrongWidthShowsRotateUntilRight() {
        J2SEDeviceDisplay display = (J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay();
        Rectangle right = display.getDisplayRectangle();
        // A display 220 wide and 176 high must raise the wrong-orientation flag and stop the menu
        // clock.
        display.setDisplayRectangle(new Rectangle(right.x, right.y, 220, 176));
        Phone.display().sizeChanged();
        Phone.waitFor("the rotate message", () -> MainCanvas.wrongOrientation);
        assertFalse(Phone.menu().clock.running);
        // The cursor left on 5 by e_ stays put while the menu is stopped.
        Phone.press(Phone.DOWN);
        assertEquals(5, cursor());
        display.setDisplayRectangle(right);
        Phone.display().sizeChanged();
        Phone.waitFor("the menu back", () -> !MainCanvas.wrongOrientation && Phone.menu().clock.running);
        // Once the size is restored, keys work again and DOWN wraps 5 to 0.
        Phone.press(Phone.DOWN);
        assertEquals(0, cursor());
    }

    @Test
    public void g_hidingPausesShowingResumes() {
        Display display = Display.getDisplay(PpgMIDlet.getInstance());
        // Showing a Form hides the canvas, which must stop the menu clock; showing the canvas
        // again restarts it.
        display.setCurrent(new Form("call"));
        Phone.waitFor("the pause", () -> !Phone.menu().clock.running);
        display.setCurrent(MainCanvas.instance);
        Phone.waitFor("the resume", () -> Phone.menu().clock.running);
    }

    @Test
    public void z_exitYesEndsTheApp() {
        // UP wraps 0 to 5 to open the exit screen, and LEFT_SOFT confirms. The test then waits
        // until another MIDlet is current.
        Phone.press(Phone.UP, Phone.FIRE);
        assertEquals(4, MenuScreen.currentScreen);
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor("the app to end", () -> MIDletBridge.getCurrentMIDlet() != PpgMIDlet.getInstance());
        assertNotSame(PpgMIDlet.getInstance(), MIDletBridge.getCurrentMIDlet());
    }
}
