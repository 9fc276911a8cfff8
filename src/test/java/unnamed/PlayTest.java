/*
 * Drives whole flows through key presses in the running game: a Story level through to the next,
 * losing and retrying, the pause menu, coming back from another Displayable, Endless, and the
 * cheat code up to the boss. The tests run in name order on one MIDlet, and each starts where the
 * one before left the game: a_ ends on level 2's intro, which b_ and c_ play from, and c_ to f_
 * each start from or return to the main menu. toMainMenu is the shared way out of play through the
 * pause menu.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import main.PpgMIDlet;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// The jobs of play, through the real game
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest {

    @BeforeClass
    public static void startApp() {
        Phone.start();
    }

    private static void toMainMenu() {
        // LEFT_SOFT opens the pause menu (state 2) unless it is already showing; UP, FIRE and
        // LEFT_SOFT then take the way out from there.
        if (GameCore.screenState != 2) {
            Phone.press(Phone.LEFT_SOFT);
        }
        Phone.press(Phone.UP, Phone.FIRE, Phone.LEFT_SOFT);
        Phone.waitFor("the main menu", () -> MainCanvas.instance.sequencer.currentIndex() == 1);
    }

    @Test
    public void a_storyPlaysALevelThroughToTheNext() {
        // Each FIRE moves screenState from 8 to 6 to 5, where text 54 shows; the next FIRE brings
        // text 55, still at state 5.
        Phone.press(Phone.FIRE, Phone.FIRE);
        Phone.waitFor("the intro", () -> GameCore.screenState == 8);
        assertEquals(66, Phone.game().textId);
        Phone.press(Phone.FIRE);
        assertEquals(6, GameCore.screenState);
        Phone.press(Phone.FIRE);
        assertEquals(5, GameCore.screenState);
        assertEquals(54, Phone.game().textId);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the health tip", () -> GameCore.screenState == 5);
        assertEquals(55, Phone.game().textId);
        Phone.toPlay();
        // Turning the cheat on makes enemy bullets leave hp alone (see PlayRulesTest) while the
        // level runs on.
        MenuScreen.cheatActive = true;
        Hero hero = Phone.game().player;
        int x = hero.bounds.x;
        // Holding RIGHT and then key '6' for four frames each must move the hero at least 20 to
        // the right.
        Phone.hold(Phone.RIGHT, 4);
        Phone.hold('6', 4);
        assertTrue(hero.bounds.x >= x + 20);
        Phone.playUntil("the bullets", () -> {
            // The condition itself presses FIRE whenever the hero is in animState 3 during play,
            // and it holds once any of the three bullet slots is active.
            if (hero.animState == 3 && GameCore.screenState == 4) {
                Phone.press(Phone.FIRE);
            }
            return hero.bullets[0].active || hero.bullets[1].active || hero.bullets[2].active;
        });
        Phone.waitFor("enemies", () -> Phone.game().enemies[0].inner.active);
        // Setting frameCount to 790 comes before the wait for the curtain (state 21), which must
        // arrive within the 20-second timeout.
        Phone.game().frameCount = 790;
        Phone.playUntil("the curtain", () -> GameCore.screenState == 21);
        // At the curtain, level and savedLevel already read 2 and the score is saved, so a later
        // Story starts from level 2 with it.
        assertEquals(2, GameCore.level);
        assertEquals(2, GameCore.savedLevel);
        assertEquals(GameCore.score, GameCore.savedScore);
        Phone.waitFor("the flash", () -> !Phone.game().transitioning);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the score", () -> GameCore.screenState == 13);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the next intro", () -> GameCore.screenState == 8);
        assertEquals(67, Phone.game().textId);
        // Cleared so the tests that follow play by the normal rules.
        MenuScreen.cheatActive = false;
    }

    @Test
    public void b_losingAllHealthShowsYouLoseThenRetry() {
        // Plays level 2 from the intro that a_ leaves on screen.
        Phone.toPlay();
        int saved = GameCore.savedScore;
        Phone.game().player.hp.value = 0;
        Phone.waitFor("You Lose", () -> GameCore.screenState == 9);
        assertTrue(GameCore.lost);
        Phone.waitFor("the flash", () -> !Phone.game().transitioning);
        Phone.press(Phone.RIGHT_SOFT);
        // RIGHT_SOFT on You Lose is the retry: the score goes back to savedScore and level 2
        // starts again at state 8.
        assertEquals(saved, GameCore.score);
        Phone.waitFor("the level again", () -> GameCore.screenState == 8);
        assertEquals(2, GameCore.level);
    }

    @Test
    public void c_pauseMenuDoesWhatItSays() {
        Phone.toPlay();
        // Each RIGHT_SOFT goes back from an opened item to the list; DOWN then FIRE opens item 1,
        // where sound is switched on, and item 2 is opened and left the same way.
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(2, GameCore.screenState);
        Phone.press(Phone.DOWN, Phone.FIRE);
        assertEquals(1, GameScreen.selectedItem);
        Phone.press(Phone.RIGHT_SOFT, Phone.DOWN, Phone.FIRE);
        assertTrue(MainCanvas.soundEnabled);
        Phone.press(Phone.FIRE, Phone.DOWN, Phone.FIRE);
        assertEquals(2, GameScreen.selectedItem);
        // Three UPs and FIRE choose the item that resumes play (state 4), and the next sequence
        // restarts the level at state 8.
        Phone.press(Phone.RIGHT_SOFT, Phone.UP, Phone.UP, Phone.UP, Phone.FIRE);
        assertEquals(4, GameCore.screenState);
        Phone.press(Phone.LEFT_SOFT, Phone.DOWN, Phone.FIRE, Phone.LEFT_SOFT);
        Phone.waitFor("the level restarted", () -> GameCore.screenState == 8);
        Phone.toPlay();
        toMainMenu();
        assertEquals(0, MenuScreen.currentScreen);
    }

    @Test
    public void d_comingBackToPlayOpensThePauseMenu() {
        Phone.press(Phone.FIRE, Phone.FIRE);
        Phone.toPlay();
        Display display = Display.getDisplay(PpgMIDlet.getInstance());
        // Setting another Displayable as current stops the game clock; setting the canvas current
        // again lands on the pause menu with item 0 selected, not on play.
        display.setCurrent(new Form("call"));
        Phone.waitFor("the pause", () -> !Phone.game().clock.running);
        display.setCurrent(MainCanvas.instance);
        Phone.waitFor("the pause menu", () -> GameCore.screenState == 2);
        assertEquals(0, GameScreen.selectedItem);
        toMainMenu();
    }

    @Test
    public void e_endlessPlaysInTheChosenEnvironment() {
        // FIRE, DOWN, FIRE opens menu screen 10, and two DOWNs then FIRE choose the third
        // environment, seen as environment and themeIndex 2 with gameMode 1.
        Phone.press(Phone.FIRE, Phone.DOWN, Phone.FIRE);
        assertEquals(10, MenuScreen.currentScreen);
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.FIRE);
        Phone.toPlay();
        assertEquals(1, GameCore.gameMode);
        assertEquals(2, GameCore.environment);
        assertEquals(2, GameCore.themeIndex);
        // frameCount 5000, far past the 790 used before a_'s curtain, must still leave the game in
        // play at state 4.
        Phone.game().frameCount = 5000;
        Phone.frames(3);
        assertEquals(4, GameCore.screenState);
        // A score of 0 is not a high score (see ScoreRulesTest), and RIGHT_SOFT from the score
        // screen returns to the main menu.
        Phone.loseToTheScoreScreen(0);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor("the main menu", () -> MainCanvas.instance.sequencer.currentIndex() == 1);
    }

    @Test
    public void f_cheatCodeChoosesTheLevelAndHealthThenTheBossFalls() {
        // FIRE, then STAR 7 9 3 1 POUND, shows the cheat as TRUE; each further STAR is pressed
        // until level reads 12, and POUND makes the cheat active.
        Phone.press(Phone.FIRE, Phone.STAR, '7', '9', '3', '1', Phone.POUND);
        assertTrue(MenuScreen.cheatShowing);
        assertEquals("TRUE", MenuScreen.cheatText);
        while (GameCore.level != 12) {
            Phone.press(Phone.STAR);
        }
        assertEquals("LEVEL", MenuScreen.cheatText);
        Phone.press(Phone.POUND);
        assertTrue(MenuScreen.cheatActive);
        Phone.press(Phone.FIRE);
        Phone.toPlay();
        assertEquals(12, GameCore.level);
        // Level 12 has one enemy, the boss, of kind 4; putting the hero at its y and leaving it 2
        // health lets up to 40 FIRE presses finish it, and the loop stops as soon as play ends.
        PlayerData boss = Phone.game().enemies[0];
        assertEquals(1, Phone.game().enemies.length);
        assertEquals(4, boss.inner.kind);
        Phone.game().player.bounds.y = boss.inner.bounds.y;
        boss.inner.health = 2;
        for (int i = 0; i < 40 && GameCore.screenState == 4; i++) {
            Phone.press(Phone.FIRE);
        }
        Phone.waitFor("the win", () -> GameCore.screenState == 10);
        assertTrue(GameCore.won);
        assertFalse(GameCore.lost);
    }
}
