/*
 * Runs the high-score flows by key presses in name order, and each test depends on what the one
 * before left: a_ finds reset locked with no scores kept, b_ saves 120 under a typed name, c_
 * leaves a name entry unsaved, d_ browses the tables and e_ resets them. store() reads the
 * GameStore the game itself uses; a new GameStore loading the same values shows what was stored.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// The high-score jobs, leaderboard off: name entry, the local tables, their reset
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ScoresTest {

    @BeforeClass
    public static void startApp() {
        Phone.start();
    }

    private static GameStore store() {
        return MainCanvas.instance.gameState.loader;
    }

    // a story game lost with this score, up to the name entry
    private static void loseWith(int score) {
        Phone.press(Phone.FIRE, Phone.FIRE);
        Phone.toPlay();
        Phone.loseToTheScoreScreen(score);
        Phone.press(Phone.FIRE);
    }

    @Test
    public void a_resetIsLockedWhileNoScoreIsKept() {
        // On menu screen 1, DOWN leaves slot 1's cursor at 0, so the reset entry cannot be reached
        // while no score is kept; RIGHT_SOFT and UP go back.
        Phone.press(Phone.DOWN, Phone.FIRE, Phone.DOWN);
        assertEquals(1, MenuScreen.currentScreen);
        assertEquals(0, Phone.menu().menu.slots[1].cursor);
        Phone.press(Phone.RIGHT_SOFT, Phone.UP);
    }

    @Test
    public void b_aHighScoreAsksForTheNameAndKeepsIt() {
        loseWith(120);
        assertEquals(15, GameCore.screenState);
        // Two '2's give B, POUND switches the case, '3' gives d, 20 idle frames end that letter
        // and three '4's give i.
        Phone.press('2', '2', Phone.POUND, '3');
        Phone.frames(20);
        Phone.press('4', '4', '4');
        assertEquals("Bdi", store().name.toString());
        // LEFT_SOFT saves and shows the score screen (13), with Bdi and 120 at the top of table 0,
        // and a new GameStore loads the same 120.
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(13, GameCore.screenState);
        assertEquals(0, GameCore.status.progress);
        assertEquals("Bdi", store().names[0][0]);
        assertEquals(120, store().scores[0][0]);
        assertEquals(120, new GameStore().scores[0][0]);
        // LEFT_SOFT from the score screen leads back into play, and the pause-menu path returns to
        // the main menu for the next test.
        Phone.press(Phone.LEFT_SOFT);
        Phone.toPlay();
        Phone.press(Phone.LEFT_SOFT, Phone.UP, Phone.FIRE, Phone.LEFT_SOFT);
        Phone.waitFor("the main menu", () -> MainCanvas.instance.sequencer.currentIndex() == 1);
    }

    @Test
    public void c_theRightSoftKeyLeavesTheNameEntryToTheMenu() {
        // Even though 90 is below 120, name entry (15) still opens, since table 0 has free rows;
        // RIGHT_SOFT leaves without saving, so row 1 stays 0.
        loseWith(90);
        assertEquals(15, GameCore.screenState);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor("the main menu", () -> MainCanvas.instance.sequencer.currentIndex() == 1);
        assertEquals(120, store().scores[0][0]);
        assertEquals(0, store().scores[0][1]);
    }

    @Test
    public void d_highScoresShowsTheLocalTableOfEachMode() {
        // Menu screen 5 shows the local tables: RIGHT and LEFT switch gameMode between 0 and 1,
        // and RIGHT_SOFT goes back to screen 0.
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        assertEquals(5, MenuScreen.currentScreen);
        assertEquals(0, GameCore.gameMode);
        Phone.press(Phone.RIGHT);
        assertEquals(1, GameCore.gameMode);
        Phone.press(Phone.LEFT);
        assertEquals(0, GameCore.gameMode);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(0, MenuScreen.currentScreen);
    }

    @Test
    public void e_resetAsksThenEmptiesTheTables() {
        Phone.press(Phone.UP, Phone.UP, Phone.FIRE, Phone.DOWN);
        // With a score kept, DOWN now reaches cursor 1, and FIRE opens the confirmation screen 9;
        // RIGHT_SOFT declines and keeps the scores.
        assertEquals(1, Phone.menu().menu.slots[1].cursor);
        Phone.press(Phone.FIRE);
        assertEquals(9, MenuScreen.currentScreen);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(1, MenuScreen.currentScreen);
        assertTrue(store().hasScores());
        // FIRE and then LEFT_SOFT confirm, emptying both the live store and what a new GameStore
        // loads.
        Phone.press(Phone.FIRE, Phone.LEFT_SOFT);
        assertEquals(1, MenuScreen.currentScreen);
        assertFalse(store().hasScores());
        assertFalse(new GameStore().hasScores());
    }
}
