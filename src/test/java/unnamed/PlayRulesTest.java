/*
 * Checks the combat, pickup and spawn rules by writing values straight into the live game's
 * objects and letting the game loop react over the next frames. The MIDlet starts once for the
 * class; before each test Story level 1 is entered and its hero kept, and after each test the
 * cheat is cleared and the sequencer is sent back to the menu, so every test starts from the same
 * place. The helpers place a bullet, an enemy or a pickup at offsets from the hero's bounds, so
 * that a collision follows, and the asserts then read hp, animState, bonus or the enemy's state.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

// The rules play rests on, set up in the running game: damage, pickups, the kinds that spawn
public class PlayRulesTest {

    /**
     * The hero of the level the current test plays; playLevel sets it, and the tests change its
     * fields directly.
     */
    private Hero hero;

    @BeforeClass
    public static void startApp() {
        Phone.start();
    }

    // a story level from the main menu; savedLevel is where Story starts
    private void playLevel(int level) {
        // Two FIRE presses from the main menu lead into Story, and toPlay then steps through the
        // screens before play until screenState is 4.
        GameCore.savedLevel = level;
        Phone.press(Phone.FIRE, Phone.FIRE);
        Phone.toPlay();
        this.hero = Phone.game().player;
    }

    @Before
    public void startLevelOne() {
        playLevel(1);
    }

    @After
    public void backToTheMenu() {
        // The cheat is cleared so it does not carry over into the next test; switching to screen 1
        // puts the game back on the main menu, where playLevel expects to start.
        MenuScreen.cheatActive = false;
        GameCore.screenState = 18;
        BaseScreen.switchScreen(1, true);
    }

    // an enemy bullet placed to reach the hero's box on the next frame
    private void shootAtHero() {
        PlayerData enemy = Phone.game().enemies[0];
        enemy.slots[0].box.set(this.hero.bounds.x + 25 + enemy.inner.speed, this.hero.bounds.y + 10, 9, 8);
        enemy.slots[0].active = true;
    }

    @Test
    public void enemyBulletsHurtUnlessShieldedOrCheating() {
        // With hp at 10, one hit reads as exactly 9.
        this.hero.hp.value = 10;
        shootAtHero();
        Phone.waitFor("the hit", () -> this.hero.hp.value == 9);
        // animState 6 is the state the shield pickup sets (see pickupsHealPowerAndShield); the
        // second bullet is given four frames and must leave hp at 9.
        this.hero.animState = 6;
        shootAtHero();
        Phone.frames(4);
        MenuScreen.cheatActive = true;
        this.hero.animState = 3;
        shootAtHero();
        // With the cheat on, the third bullet still counts as a hit and is seen as animState 5,
        // yet the final assert shows hp still at 9.
        Phone.waitFor("the hit", () -> this.hero.animState == 5);
        assertEquals(9, this.hero.hp.value);
    }

    @Test
    public void touchingAnEnemyCostsTwoAndKillsIt() {
        Shot enemy = Phone.game().enemies[0].inner;
        this.hero.hp.value = 10;
        // The crash costs 2 (10 to 8), sets the enemy's state to 3 and pays 10, so the fresh
        // level's bonus must start at 0.
        standingEnemy(0, 5, 10, 30, 24);
        Phone.waitFor("the crash", () -> this.hero.hp.value == 8);
        assertEquals(3, enemy.state);
        assertEquals(10, Phone.game().game.bonus);
    }

    // an enemy of kind 0 with one hit left, standing at x, y from the hero
    private void standingEnemy(int k, int x, int y, int width, int height) {
        Shot enemy = Phone.game().enemies[k].inner;
        enemy.active = true;
        // Speed 0 keeps the enemy where bounds.set puts it; kind is forced to 0 whatever k is.
        enemy.speed = 0;
        enemy.kind = 0;
        enemy.frame = 0;
        enemy.state = 0;
        enemy.health = 1;
        // x and y are offsets from the hero's bounds; callers use 1000 to park an enemy off the
        // screen.
        enemy.bounds.set(this.hero.bounds.x + x, this.hero.bounds.y + y, width, height);
    }

    // the kill bonus of a dying enemy is paid once: its death lasts a frame, so the bonus tells;
    // the enemies not in play stand off the screen
    @Test
    public void aDyingEnemyIsKilledOnce() {
        standingEnemy(1, 1000, 0, 30, 24);
        standingEnemy(2, 1000, 0, 30, 24);
        // The baseline is read after enemies 1 and 2 are parked, so only the kills below change
        // it.
        int bonus = Phone.game().game.bonus;
        // A 60 by 100 enemy 95 ahead can be hit by all three placed bullets; a kill paid once for
        // each bullet would raise the bonus by 30, not 10.
        standingEnemy(0, 95, 0, 60, 100);
        this.hero.animState = 3;
        for (int i = 0; i < 3; i++) {
            this.hero.bullets[i].box.set(this.hero.bounds.x + 80, this.hero.bounds.y + 40, 10, 10);
            this.hero.bullets[i].active = true;
        }
        Phone.playUntil("the spread's kill", () -> Phone.game().game.bonus > bonus);
        // Parking enemy 0 once the bonus first rises stops any later kill, so the following assert
        // isolates the one payment.
        standingEnemy(0, 1000, 0, 30, 24);
        assertEquals(bonus + 10, Phone.game().game.bonus);

        standingEnemy(1, 45, 10, 30, 24);
        // Key '0' starts the strike; its kill must also pay exactly 10, checked only after the
        // hero is back in animState 3.
        Phone.press('0');
        Phone.playUntil("the strike's kill", () -> Phone.game().game.bonus > bonus + 10);
        Phone.playUntil("the strike's end", () -> this.hero.animState == 3);
        assertEquals(bonus + 20, Phone.game().game.bonus);
    }

    // kind: 0 health, 1 power, 2 shield
    private void pickUp(int kind) {
        // Enemy shot slot 0 serves as the pickup: its state holds the kind on the way in and
        // becomes 3 once taken, which the wait watches.
        Shot pickup = Phone.game().enemyShots[0];
        pickup.speed = 0;
        pickup.frame = 0;
        pickup.state = kind;
        pickup.bounds.set(this.hero.bounds.x + 5, this.hero.bounds.y + 10, 20, 20);
        pickup.active = true;
        Phone.waitFor("the pickup taken", () -> pickup.state == 3);
    }

    @Test
    public void pickupsHealPowerAndShield() {
        // Starting at 9 shows the health pickup raising hp to 10.
        this.hero.hp.value = 9;
        pickUp(0);
        assertEquals(10, this.hero.hp.value);
        pickUp(1);
        assertTrue(Phone.game().powered);
        pickUp(2);
        assertEquals(6, this.hero.animState);
    }

    private static int kindsSeen(int frames) {
        int kinds = 0;
        // Each frame sets bit 1 << kind for every active enemy; seeing kinds 0 and 2, for example,
        // gives 1 + 4 = 5.
        for (int i = 0; i < frames; i++) {
            for (int k = 0; k < Phone.game().enemies.length; k++) {
                if (Phone.game().enemies[k].inner.active) {
                    kinds |= 1 << Phone.game().enemies[k].inner.kind;
                }
            }
            Phone.frames(1);
        }
        return kinds;
    }

    @Test
    public void eachLevelSpawnsItsKinds() {
        MenuScreen.cheatActive = true;
        // With the cheat on, only kind 0 may appear on level 1 over 40 frames: a mask of exactly
        // 1.
        assertEquals(1, kindsSeen(40));
        // Called here directly because playLevel must start from the main menu.
        backToTheMenu();
        playLevel(7);
        Phone.game().frameCount = 400;
        // Setting frameCount to 400 on level 7 comes before waiting for any single frame with kind
        // 2 or higher (a mask of at least 4); the next 10 frames must stay below 8, so no kind of
        // 3 or above appears.
        Phone.playUntil("the third kind", () -> kindsSeen(1) >= 4);
        assertTrue(kindsSeen(10) < 8);
    }
}
