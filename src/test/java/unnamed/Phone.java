package unnamed;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// Runs the real MIDlet in this JVM, headless, and presses its keys
final class Phone {

    /**
     * Negative codes are the emulator's game keys. STAR and POUND are the character codes of '*'
     * and '#'. Digits are pressed as their chars, so '6' sends 54.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7, STAR = 42, POUND = 35;

    interface Condition {
        boolean holds();
    }

    // Starts the MIDlet once a JVM and waits for the loading bar, the splash, then the main menu;
    // a JAD's file gives the MIDlet its properties
    static void start(String... jad) {
        // The app boots only on the first call in a JVM. Later calls, from other test classes,
        // find it running and only wait for the main menu.
        if (MainCanvas.instance == null) {
            String[] args = jad.length == 0 ? new String[] {"--usesystemclassloader", "--rms", "memory", "main.PpgMIDlet"}
                    : new String[] {"--usesystemclassloader", "--rms", "memory", "--propertiesjad", jad[0], "main.PpgMIDlet"};
            Headless.main(args);
            waitFor("the splash after the loading bar", () -> MainCanvas.instance != null && !MainCanvas.instance.loading
                    && MainCanvas.instance.sequencer.currentIndex() == 0 && MainCanvas.logo != null);
        }
        waitFor("the main menu", () -> MainCanvas.instance.sequencer.currentIndex() == 1);
    }

    static MenuScreen menu() {
        return (MenuScreen) MainCanvas.instance.sequencer.screens[1];
    }

    static GameScreen game() {
        return (GameScreen) MainCanvas.instance.sequencer.screens[2];
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    // Through the intro, the level banner and any tip, into play (screenState 4)
    static void toPlay() {
        waitFor("the game loaded", () -> GameCore.screenState != 16);
        // At least three rounds run even if play has already begun, and at most 20. After the
        // twentieth it returns whatever the state is.
        for (int i = 0; i < 20 && (i < 3 || GameCore.screenState != 4); i++) {
            frames(3);
            if (GameCore.screenState != 4) {
                waitFor("the flash", () -> !game().transitioning);
                press(FIRE);
            }
        }
    }

    // Lets the game play on, closing any pickup tip, until the condition holds
    static void playUntil(String what, Condition condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out playing until " + what);
            }
            // State 5 shows a tip. FIRE closes it, but only once the flash is over.
            if (GameCore.screenState == 5 && !game().transitioning) {
                press(FIRE);
            }
            frames(1);
        }
    }

    // The hero falls with this score: You Lose, then OK to the score screen
    static void loseToTheScoreScreen(int score) {
        GameCore.score = score;
        // Zero health is enough for the game itself to move to You Lose (state 9).
        game().player.hp.value = 0;
        waitFor("You Lose", () -> GameCore.screenState == 9);
        waitFor("the flash", () -> !game().transitioning);
        press(FIRE);
        waitFor("the flash", () -> !game().transitioning);
    }

    /**
     * Each key is held for 2 frames and followed by 2 more, so one press takes about 320 ms.
     */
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
            // One frame here is 80 ms, so frames(3) sleeps 240 ms.
            Thread.sleep(n * 80L);
        } catch (InterruptedException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Polls every 10 ms for up to 20 s. The AssertionError makes a timeout count as a test failure
     * rather than an error.
     */
    static void waitFor(String what, Condition condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException ex) {
                throw new RuntimeException(ex);
            }
        }
    }
}
