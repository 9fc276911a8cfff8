/*
 * Tests GameStore directly on fresh instances, outside any screen: how scores go into the per-mode
 * tables, isHighScore at its edges, and multi-tap name typing. Phone.start runs first, so the
 * MIDlet is up before any store is built.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

// The rules of the local tables and of the name entry
public class ScoreRulesTest {

    @BeforeClass
    public static void startApp() {
        Phone.start();
    }

    @Test
    public void aTableKeepsItsBestFiveHighestFirst() {
        GameStore store = new GameStore();
        store.clearScores();
        // Six scores go into table 1 in mixed order; only the five highest stay, highest first and
        // each with its own name, while table 0 stays empty.
        int[] scores = {30, 50, 10, 40, 20, 60};
        for (int i = 0; i < scores.length; i++) {
            store.addScore(1, "P" + scores[i], scores[i]);
        }
        int[] kept = {60, 50, 40, 30, 20};
        for (int i = 0; i < kept.length; i++) {
            assertEquals(kept[i], store.scores[1][i]);
            assertEquals("P" + kept[i], store.names[1][i]);
        }
        assertEquals(0, store.scores[0][0]);
    }

    @Test
    public void isHighScoreAtItsEdges() {
        GameStore store = new GameStore();
        store.clearScores();
        // On empty tables a score of 0 does not qualify and 1 does; once 10 up to 10 * TABLE_SIZE
        // fill table 0, a score equal to its lowest (10) fails, 11 passes, and table 1 still takes
        // 1.
        assertFalse(store.isHighScore(0, 0));
        assertTrue(store.isHighScore(1, 0));
        for (int i = 1; i <= GameStore.TABLE_SIZE; i++) {
            store.addScore(0, "P", i * 10);
        }
        assertFalse(store.isHighScore(10, 0));
        assertTrue(store.isHighScore(11, 0));
        assertTrue(store.isHighScore(1, 1));
    }

    @Test
    public void multiTapCyclesAndHashSwitchesCase() {
        GameStore store = new GameStore();
        store.startNameEntry(10);
        // Key codes are ASCII: five presses of '2' (50) land back on A, and '3' (51) starts a new
        // letter, D.
        for (int i = 0; i < 5; i++) {
            store.typeKey(50);
        }
        assertEquals("A", store.name.toString());
        store.typeKey(51);
        assertEquals("AD", store.name.toString());
        store.shiftOn = true;
        // With shiftOn set, '#' (35) switches the case, so the next '3' gives d.
        store.typeKey(35);
        store.typeKey(51);
        assertEquals("ADd", store.name.toString());
        // After 15 update calls the next '3' adds a new d instead of cycling the last one, and '0'
        // (48) adds a space.
        for (int i = 0; i < 15; i++) {
            store.update();
        }
        store.typeKey(51);
        store.typeKey(48);
        assertEquals("ADdd ", store.name.toString());
        // Alternating '7' and '8' nine times stops the name at 8 characters.
        for (int i = 0; i < 9; i++) {
            store.typeKey(i % 2 == 0 ? 55 : 56);
        }
        assertEquals(8, store.name.length());
    }
}
