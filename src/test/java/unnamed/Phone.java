package unnamed;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// Runs the real MIDlet in this JVM, headless, and presses its keys
final class Phone {

    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7, STAR = 42, POUND = 35;

    interface Condition {
        boolean holds();
    }

    // Starts the MIDlet once a JVM and waits for the main menu
    static void start() {
        if (MainCanvas.instance == null) {
            Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "main.PpgMIDlet"});
        }
        waitFor("the main menu", () -> MainCanvas.instance != null && MainCanvas.instance.sequencer != null
                && MainCanvas.instance.sequencer.currentIndex() == 1);
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static void press(int... codes) {
        for (int code : codes) {
            display().keyPressed(code);
            frames(2);
            display().keyReleased(code);
            frames(2);
        }
    }

    static void hold(int code, int frames) {
        display().keyPressed(code);
        frames(frames);
        display().keyReleased(code);
        frames(2);
    }

    static void frames(int n) {
        try {
            Thread.sleep(n * 80L);
        } catch (InterruptedException ex) {
            throw new RuntimeException(ex);
        }
    }

    static void waitFor(String what, Condition condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            frames(1);
        }
    }
}
