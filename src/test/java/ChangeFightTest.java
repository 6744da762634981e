/*
 * Plays the ChangeFight MIDlet in MicroEmulator without a window, in a fixed order of JUnit tests:
 * splash, menus, fighter select, loading, fights, pause, help and exit. Each test sends key codes
 * to the one shared FightCanvas through press, moveCursor or newFight. It then polls the canvas's
 * static and instance fields with waitFor until the expected scene, cursor, tick or fighter value
 * appears. Some tests write health, energy, rage or the clock directly to reach a case quickly.
 * Every test starts in the scene the previous one left, so changing a test's order or ending can
 * break the tests after it.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Plays the game the way its host runs it: one MIDlet in MicroEmulator without a window, driven
 * by the key codes a phone sends. Many of the game's fields are static and its thread never ends,
 * so all tests share that one MIDlet and run in order, each starting where the one before left
 * the game.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class ChangeFightTest {
    /**
     * The soft keys and the arrow and fire keys arrive as negative codes, which is how the
     * full-screen canvas receives them.
     */
    static final int SOFT_LEFT = -6;
    static final int SOFT_RIGHT = -7;
    static final int UP = -1;
    static final int DOWN = -2;
    static final int LEFT = -3;
    static final int RIGHT = -4;
    static final int FIRE = -5;
    /**
     * Digit and pound keys use their character values, 48 for '0' through 57 for '9' and 35 for
     * '#'.
     */
    static final int KEY_0 = 48;
    static final int KEY_2 = 50;
    static final int KEY_4 = 52;
    static final int KEY_5 = 53;
    static final int KEY_6 = 54;
    static final int KEY_8 = 56;
    static final int KEY_9 = 57;
    static final int KEY_POUND = 35;

    /**
     * Set before the emulator starts, so the first test can measure how long the splash ran.
     */
    static long startedAt;
    static FightCanvas canvas;

    @BeforeAll
    static void startMidlet() {
        startedAt = System.currentTimeMillis();
        // Runs the ChangeFight MIDlet with the system class loader, so the static fields the test
        // reads belong to the running game.
        Headless.main(new String[] { "--appclassloader", "system", "ChangeFight" });
        // The canvas need not be current when main returns, so the test polls until the display
        // shows a FightCanvas.
        waitFor("the canvas to be shown", () -> ChangeFight.display != null
                && ChangeFight.display.getCurrent() instanceof FightCanvas);
        canvas = (FightCanvas) ChangeFight.display.getCurrent();
    }

    static void waitFor(String what, BooleanSupplier condition) {
        // Polls every 5 ms for up to 20 seconds. On a timeout it fails with the scene, tick, both
        // actions and both x positions, so the message shows where the game stood.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what + " in scene " + FightCanvas.state
                        + ", tick " + canvas.tick + ", actions " + canvas.actionState[0] + " and "
                        + canvas.actionState[1] + ", x " + canvas.posX[0] + " and "
                        + canvas.posX[1]);
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // An interrupt becomes an AssertionError, so the test stops instead of polling on.
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Presses a key and holds it until the game shows the expected effect, then releases it.
     */
    static void press(int key, String effect, BooleanSupplier shown) {
        // The key stays down until the effect shows and is released only then, so the game sees it
        // held on its own schedule. The release matters too, since the double tap counts releases.
        canvas.keyPressed(key);
        waitFor(effect, shown);
        canvas.keyReleased(key);
    }

    /**
     * Holds a key over two fight ticks, for keys that must have no effect.
     */
    static void pressForTwoTicks(int key) {
        // Waits on the tick count rather than on time, so the key is held across two whole updates
        // whatever the frame delay.
        int tick = canvas.tick;
        canvas.keyPressed(key);
        waitFor("two ticks", () -> canvas.tick >= tick + 2);
        canvas.keyReleased(key);
    }

    static void moveCursor(int key, int item) {
        // Each press waits for the cursor to change, so one press moves it one step. For example,
        // RIGHT reaches 0 from 2 on the three-item main menu by wrapping.
        while (FightCanvas.menuCursor != item) {
            int before = FightCanvas.menuCursor;
            press(key, "the cursor to move", () -> FightCanvas.menuCursor != before);
        }
    }

    static void waitForFight() {
        // Scene 8 is the fight. Its tick restarts each round, and fight keys only take effect once
        // the countdown passes tick 15.
        waitFor("the fight", () -> FightCanvas.state == 8);
        waitFor("the end of the countdown", () -> canvas.tick > 15);
    }

    /**
     * Starts a new game from the main menu, the fight or the pause menu, with the player on the
     * given fighter, and waits for the fight scene, whose countdown has just begun.
     */
    static void newFight(int fighter) {
        // In the fight, soft left opens the pause menu, scene 9.
        if (FightCanvas.state == 8) {
            press(SOFT_LEFT, "the pause menu", () -> FightCanvas.state == 9);
        }
        // On the pause menu item 1 starts a new game, and on the main menu item 0 does.
        if (FightCanvas.state == 9) {
            moveCursor(DOWN, 1);
        } else {
            moveCursor(RIGHT, 0);
        }
        // Scene 6 is fighter select and scene 7 is loading, and FIRE confirms each.
        press(FIRE, "fighter select", () -> FightCanvas.state == 6);
        moveCursor(RIGHT, fighter);
        press(FIRE, "loading", () -> FightCanvas.state == 7);
        waitFor("the fight", () -> FightCanvas.state == 8);
    }

    /**
     * Lets the opponent's health run out twice, so the game's own code ends the match.
     */
    static void winMatch() {
        // Zero health lets the game score the round itself. The second win ends the match, and the
        // game returns to scene 2, the main menu, once its images are in.
        canvas.health1 = 0;
        waitFor("the first round won", () -> FightCanvas.playerWon[0]);
        waitForFight();
        canvas.health1 = 0;
        waitFor("the main menu after the match",
                () -> FightCanvas.state == 2 && canvas.menuImagesLoaded);
    }

    @Test
    @Order(1)
    void startShowsTheSplashThenTheMainMenu() {
        // Scene 2 is the main menu, and menuImagesLoaded says its images are ready.
        waitFor("the main menu with its images",
                () -> FightCanvas.state == 2 && canvas.menuImagesLoaded);
        // Forty splash ticks of at least 80 ms each.
        assertTrue(System.currentTimeMillis() - startedAt >= 40 * 80 - 100);
        // By the menu both logo images are null, while the number, nuImage and item images are
        // loaded and the cursor is on item 0.
        assertNull(canvas.logoImages[0]);
        assertNull(canvas.logoImages[1]);
        assertNotNull(canvas.numberImage);
        assertNotNull(canvas.nuImage);
        assertNotNull(canvas.playerItemImages[8]);
        assertEquals(0, FightCanvas.menuCursor);
    }

    @Test
    @Order(2)
    void mainMenuCursorWrapsBothWays() {
        // The main menu has items 0 to 2. 6 and RIGHT step right, 4 and LEFT step left, and both
        // ends wrap: right from 2 gives 0, and left from 0 gives 2.
        press(KEY_6, "Help", () -> FightCanvas.menuCursor == 1);
        press(RIGHT, "Exit", () -> FightCanvas.menuCursor == 2);
        press(KEY_6, "the wrap to New game", () -> FightCanvas.menuCursor == 0);
        press(KEY_4, "the wrap to Exit", () -> FightCanvas.menuCursor == 2);
        press(LEFT, "Help", () -> FightCanvas.menuCursor == 1);
        // Moving the cursor must leave the scene as it is.
        assertEquals(2, FightCanvas.state);
    }

    @Test
    @Order(3)
    void fighterSelectPlacesBothFighters() {
        moveCursor(LEFT, 0);
        // KEY_5 confirms like FIRE, so on item 0 it opens fighter select.
        press(KEY_5, "fighter select", () -> FightCanvas.state == 6);
        // With two fighters, LEFT from 0 wraps to 1.
        press(RIGHT, "fighter 1", () -> canvas.selectedChar == 1);
        press(LEFT, "fighter 0", () -> canvas.selectedChar == 0);
        press(LEFT, "the wrap to fighter 1", () -> canvas.selectedChar == 1);
        // Sentinels, so the loading test sees the sizes copied from the images.
        canvas.widthTable[0][13] = 1;
        canvas.heightTable[1][19] = 1;
        // Soft left confirms the choice as well.
        press(SOFT_LEFT, "loading", () -> FightCanvas.state == 7);

        // With the player on fighter 1 the opponent gets fighter 0. The player starts at x 40
        // facing right, and the opponent starts at 88 facing left.
        assertEquals(1, canvas.fighterType[0]);
        assertEquals(0, canvas.fighterType[1]);
        assertEquals(0, canvas.opponentChar);
        assertEquals(40, canvas.posX[0]);
        assertEquals(88, canvas.posX[1]);
        assertFalse(canvas.facingLeft[0]);
        assertTrue(canvas.facingLeft[1]);
    }

    @Test
    @Order(4)
    void loadingCopiesFrameSizesThenStartsTheFight() {
        // Loading moves on to the fight by itself.
        waitFor("the fight", () -> FightCanvas.state == 8);
        assertNotNull(canvas.titleImage);
        assertNull(canvas.tabBackImage);
        // The fight runs with a frame delay of 100.
        assertEquals(100, FightCanvas.frameDelay);
        // player1Frames holds 27 frames and player2Frames 29, and each frame's width and height
        // must land in row 0 or 1 of the tables. The sentinels of 1 are thus overwritten with 60
        // and 58.
        for (int i = 0; i < 27; ++i) {
            assertEquals(canvas.player1Frames[i].getWidth(), canvas.widthTable[0][i]);
            assertEquals(canvas.player1Frames[i].getHeight(), canvas.heightTable[0][i]);
        }
        for (int i = 0; i < 29; ++i) {
            assertEquals(canvas.player2Frames[i].getWidth(), canvas.widthTable[1][i]);
            assertEquals(canvas.player2Frames[i].getHeight(), canvas.heightTable[1][i]);
        }
        assertEquals(60, canvas.widthTable[0][13]);
        assertEquals(58, canvas.heightTable[1][19]);
    }

    @Test
    @Order(5)
    void fightWalksHitsAndIsHit() {
        waitForFight();
        // The clock reads 99 at the end of the countdown, and it may have dropped a little before
        // this read.
        assertTrue(canvas.timeLeft > 90 && canvas.timeLeft <= 99, "the clock starts at 99");
        // Holding 6 walks the player right from 40, and the opponent walks in from 88 by itself.
        press(KEY_6, "the player walking right", () -> canvas.posX[0] > 40);
        waitFor("the opponent walking in", () -> canvas.posX[1] < 88);

        // Above 147 the opponent holds back the special and the charge move, so only body hits
        // change the meter and the rage: each point of damage, light or heavy, costs 2 of
        // either. A few hits, so that both kinds are likely to land.
        canvas.energy1 = 160;
        // While the player is idle or walking (action 0 or 1), each poll taps the punch key. It
        // stops once at least 4 health and 8 energy are gone, for example health 44 and energy
        // 152.
        waitFor("hits on the opponent", () -> {
            if (canvas.actionState[0] == 0 || canvas.actionState[0] == 1) {
                canvas.keyPressed(KEY_POUND);
                canvas.keyReleased(KEY_POUND);
            }
            return canvas.health1 <= 44 && canvas.energy1 <= 152;
        });
        // Traced from full health 48: health 44 means 4 damage, so energy is 160 - 2 * 4 = 152.
        assertEquals(160 - 2 * (48 - canvas.health1), canvas.energy1);

        // Resetting energy above 147 keeps the opponent to body hits for the second half.
        canvas.energy1 = 160;
        // The opponent attacks by itself. Each point the player loses adds 2 rage, so health 45
        // comes with rage 6.
        waitFor("hits on the player", () -> canvas.health0 <= 45 && canvas.rage >= 6);
        assertEquals(2 * (48 - canvas.health0), canvas.rage);
    }

    @Test
    @Order(6)
    void countdownIgnoresFightKeys() {
        // A new game starts a fresh countdown, so tick is below 15 when these keys go down.
        newFight(1);
        // Rage 38 is enough for the special, so an unchanged rage shows KEY_0 was ignored rather
        // than refused for lack of rage.
        canvas.rage = 38;
        pressForTwoTicks(KEY_POUND);
        pressForTwoTicks(KEY_0);
        pressForTwoTicks(KEY_6);
        pressForTwoTicks(KEY_2);
        // Had the countdown ended during the presses, the checks below would prove nothing.
        assertTrue(canvas.tick < 15, "the keys fell in the countdown");
        assertEquals(0, canvas.actionState[0]);
        assertEquals(40, canvas.posX[0]);
        assertEquals(38, canvas.rage);

        waitFor("the end of the countdown", () -> canvas.tick > 15);
        // After the countdown the same key punches, which is action 6.
        press(KEY_POUND, "the punch", () -> canvas.actionState[0] == 6);
    }

    @Test
    @Order(7)
    void holdingAwayBlocksAndLettingGoIsHit() {
        newFight(1);
        waitForFight();
        // Above 147 the opponent attacks with its body alone, so no projectile is blocked.
        canvas.energy1 = 160;
        // The opponent stands to the right, so 4 holds away from it. When it attacks, the player
        // blocks in action 30 and keeps all 48 health.
        canvas.keyPressed(KEY_4);
        waitFor("a block", () -> canvas.actionState[0] == 30);
        assertEquals(48, canvas.health0);
        // Once the key is let go, the next attack lands.
        canvas.keyReleased(KEY_4);
        waitFor("a hit on the player", () -> canvas.health0 < 48);
    }

    @Test
    @Order(8)
    void rageMovesNeedAndSpendRage() {
        newFight(1);
        waitForFight();
        // 37 is one short, so KEY_0 leaves the player idle and rage unchanged.
        canvas.rage = 37;
        canvas.keyPressed(KEY_0);
        canvas.keyReleased(KEY_0);
        assertEquals(0, canvas.actionState[0]);
        assertEquals(37, canvas.rage);
        canvas.rage = 38;
        // At 38 the special starts as action 13 and takes all the rage.
        press(KEY_0, "the special", () -> canvas.actionState[0] == 13);
        assertEquals(0, canvas.rage);

        waitFor("the player idle", () -> canvas.actionState[0] == 0);
        // 7 rage is too little for KEY_8's charge move.
        canvas.rage = 7;
        canvas.keyPressed(KEY_8);
        canvas.keyReleased(KEY_8);
        assertEquals(7, canvas.rage);
        canvas.rage = 20;
        waitFor("the player idle", () -> canvas.actionState[0] == 0);
        // From 20 the charge move, action 24, costs 8 and leaves 12.
        press(KEY_8, "the charge move", () -> canvas.actionState[0] == 24);
        assertEquals(12, canvas.rage);
    }

    @Test
    @Order(9)
    void specialProjectilesHitAndEveryTickOfThemRunsThrough() {
        // Fighter 1's follow-up sends three waves ahead of it; a wave that lands costs 6.
        newFight(1);
        waitForFight();
        // A one-element array lets the lambda keep the health it saw on the previous poll.
        int[] health = { canvas.health1 };
        waitFor("a wave hitting the opponent", () -> {
            // Whenever the player is idle, the poll refills rage and starts the special again.
            if (canvas.actionState[0] == 0) {
                canvas.rage = 38;
                canvas.keyPressed(KEY_0);
                canvas.keyReleased(KEY_0);
            }
            // A drop of 6 or more between two polls during the follow-up, action 20, counts as a
            // wave landing.
            boolean hit = canvas.actionState[0] == 20 && health[0] - canvas.health1 >= 6;
            health[0] = canvas.health1;
            return hit;
        });

        // Paused, the test runs the game's update itself, from the tick that spawns the
        // projectile to the end of fighter 0's follow-up, once from an even and once from an odd
        // tick. Each tick must run through.
        newFight(0);
        waitForFight();
        // While paused the game makes no updates by itself, so only the test's update calls move
        // the tick.
        press(SOFT_RIGHT, "the pause", () -> canvas.paused);
        for (int parity = 0; parity < 2; ++parity) {
            // Steps the game until the tick is even on the first pass and odd on the second, so
            // the special starts once on each parity.
            while (canvas.tick % 2 != parity) {
                canvas.update();
            }
            // What the '0' key starts from idle.
            canvas.actionState[0] = 13;
            int steps = 0;
            do {
                canvas.update();
                // A cap of 100 updates turns a special that never returns to idle into a failure
                // instead of a hang.
                assertTrue(++steps < 100, "the special to end");
            } while (canvas.actionState[0] != 0);
        }
        // Unpausing lets the game's own updates run again for the next test.
        press(SOFT_RIGHT, "the resume", () -> !canvas.paused);
    }

    @Test
    @Order(10)
    void quickDoubleTapDashesAndSlowOneWalks() {
        newFight(1);
        waitForFight();
        // A walk left moves 4 per tick.
        press(KEY_4, "a walk left", () -> canvas.velX[0] == -4);
        int walkedTo = canvas.posX[0];
        // The dash lasts one tick, and its end clears the tap count that the first release set.
        press(KEY_4, "the dash", () -> canvas.leftTaps == 0);
        assertTrue(walkedTo - canvas.posX[0] >= 12, "the dash moves 12 in its tick");
        press(KEY_4, "a walk after the dash",
                () -> canvas.actionState[0] == 1 && canvas.velX[0] == -4);
        // The next press comes more than 4 ticks after this release, outside the tap window, so it
        // must be a plain walk.
        int released = canvas.tick;
        waitFor("the tap window to close", () -> canvas.tick > released + 4);
        press(KEY_4, "a walk on a slow tap",
                () -> canvas.actionState[0] == 1 && canvas.velX[0] == -4);
    }

    @Test
    @Order(11)
    void pauseStopsTheFightAndThePauseMenuResumesIt() {
        waitForFight();
        press(SOFT_RIGHT, "the pause", () -> canvas.paused);
        // Waits 200 ms, so an update already running when the pause was set finishes before the
        // tick is read.
        long settled = System.currentTimeMillis() + 200;
        waitFor("the pause to settle", () -> System.currentTimeMillis() > settled);
        int tick = canvas.tick;
        int clock = canvas.timeLeft;
        int action = canvas.actionState[0];
        // KEY_9 must do nothing while paused. For a whole second the tick must not move, and then
        // the clock and the action must match.
        canvas.keyPressed(KEY_9);
        canvas.keyReleased(KEY_9);
        long end = System.currentTimeMillis() + 1000;
        while (System.currentTimeMillis() < end) {
            assertEquals(tick, canvas.tick);
        }
        assertEquals(clock, canvas.timeLeft);
        assertEquals(action, canvas.actionState[0]);
        // Resuming is shown by the tick moving again.
        press(SOFT_RIGHT, "the resume", () -> canvas.tick > tick);

        press(SOFT_LEFT, "the pause menu", () -> FightCanvas.state == 9);
        int menuTick = canvas.tick;
        // The pause menu has items 0 to 3 and wraps both ways, and the fight's tick stands still
        // while it shows.
        press(UP, "the wrap to Exit", () -> FightCanvas.menuCursor == 3);
        press(DOWN, "the wrap to Resume", () -> FightCanvas.menuCursor == 0);
        assertEquals(menuTick, canvas.tick);
        // KEY_5 on Resume, item 0, returns to the fight, which then goes on ticking.
        press(KEY_5, "the fight again", () -> FightCanvas.state == 8);
        waitFor("the fight going on", () -> canvas.tick > menuTick);
    }

    @Test
    @Order(12)
    void roundsEndByClockOrHealthAndTwoWinsEndTheMatch() {
        newFight(0);
        waitForFight();
        // A time-out with equal health wins the round for neither side, and it starts again.
        canvas.health0 = 30;
        canvas.health1 = 30;
        // With one second left, the round times out on equal health.
        canvas.timeLeft = 1;
        // A tick below 15 means the next round's countdown has begun, and health is back at 48.
        waitFor("the round drawn on time", () -> canvas.tick < 15);
        assertEquals(48, canvas.health0);
        assertFalse(FightCanvas.playerWon[0]);
        assertFalse(canvas.playerLost[0]);

        // Extra paints leave the clock alone: from 99 at tick 15, it drops once every 10 ticks.
        waitForFight();
        // Repaints as fast as possible for a second. The clock must follow the tick, not the
        // number of paints.
        long end = System.currentTimeMillis() + 1000;
        while (System.currentTimeMillis() < end) {
            canvas.repaint();
            canvas.serviceRepaints();
        }
        press(SOFT_RIGHT, "the pause", () -> canvas.paused);
        long settled = System.currentTimeMillis() + 200;
        waitFor("the pause to settle", () -> System.currentTimeMillis() > settled);
        // Traced: at tick 15, 15 / 10 - 1 = 0 gives 99, and at tick 47, 99 - (4 - 1) gives 96.
        assertEquals(99 - (canvas.tick / 10 - 1), canvas.timeLeft);
        press(SOFT_RIGHT, "the resume", () -> !canvas.paused);

        assertFalse(FightCanvas.playerWon[0]);
        // The player has less health when time runs out and so loses the round, and both sides
        // return to 48.
        canvas.health0 = 30;
        canvas.timeLeft = 1;
        waitFor("the round lost on time", () -> canvas.playerLost[0]);
        assertFalse(FightCanvas.playerWon[0]);
        assertEquals(48, canvas.health0);
        assertEquals(48, canvas.health1);
        assertTrue(canvas.tick < 15, "the next round starts with a countdown");
        // A new game clears the lost round.
        newFight(0);
        assertFalse(canvas.playerLost[0], "a new game starts with no round on record");

        waitForFight();
        // playerWon keeps one flag per round won, so the first win sets only entry 0.
        canvas.health1 = 0;
        waitFor("the round won", () -> FightCanvas.playerWon[0]);
        assertFalse(FightCanvas.playerWon[1]);

        waitForFight();
        canvas.health1 = 0;
        waitFor("the match won", () -> FightCanvas.playerWon[1]);
        // The match win is recorded while the fight scene is still showing. The game then returns
        // to the menu and clears both flags.
        assertEquals(8, FightCanvas.state);
        waitFor("the main menu with its images",
                () -> FightCanvas.state == 2 && canvas.menuImagesLoaded);
        assertFalse(FightCanvas.playerWon[0]);
        assertFalse(FightCanvas.playerWon[1]);
    }

    @Test
    @Order(13)
    void helpPagesAndReturnsToTheMenuItCameFrom() {
        // Help is main menu item 1, and soft left opens it as scene 5 on page 0.
        moveCursor(RIGHT, 1);
        press(SOFT_LEFT, "help", () -> FightCanvas.state == 5 && FightCanvas.subPage == 0);
        // 5, FIRE, soft left and soft right turn to the next page, and UP turns back one.
        press(KEY_5, "page 1", () -> FightCanvas.subPage == 1);
        press(FIRE, "page 2", () -> FightCanvas.subPage == 2);
        press(UP, "page 1", () -> FightCanvas.subPage == 1);
        press(SOFT_LEFT, "page 2", () -> FightCanvas.subPage == 2);
        press(SOFT_RIGHT, "page 3", () -> FightCanvas.subPage == 3);
        press(SOFT_RIGHT, "page 4", () -> FightCanvas.subPage == 4);
        // The pages run from 0 to 4, and soft right on the last page leaves help.
        press(SOFT_RIGHT, "the main menu", () -> FightCanvas.state == 2);

        newFight(0);
        waitForFight();
        press(SOFT_LEFT, "the pause menu", () -> FightCanvas.state == 9);
        // On the pause menu help is item 2, and leaving help returns to the pause menu.
        moveCursor(DOWN, 2);
        press(FIRE, "help", () -> FightCanvas.state == 5);
        for (int page = 1; page <= 4; ++page) {
            int next = page;
            press(SOFT_RIGHT, "page " + page, () -> FightCanvas.subPage == next);
        }
        press(SOFT_RIGHT, "the pause menu", () -> FightCanvas.state == 9);
        press(FIRE, "the fight again", () -> FightCanvas.state == 8);
        // winMatch ends on the main menu, so the last part checks that help returns there even
        // though it was last opened from the pause menu.
        winMatch();

        moveCursor(RIGHT, 1);
        press(FIRE, "help", () -> FightCanvas.state == 5);
        for (int page = 1; page <= 4; ++page) {
            int next = page;
            press(SOFT_RIGHT, "page " + page, () -> FightCanvas.subPage == next);
        }
        press(SOFT_RIGHT, "a scene change", () -> FightCanvas.state != 5);
        assertEquals(2, FightCanvas.state, "help from the main menu returns to the main menu");
    }

    @Test
    @Order(14)
    void exitDestroysTheMidlet() {
        // The MIDlet has a context in the emulator while it runs, and choosing Exit, main menu
        // item 2, must remove it.
        assertNotNull(MIDletBridge.getMIDletContext(canvas.owner));
        moveCursor(LEFT, 2);
        press(FIRE, "the MIDlet destroyed",
                () -> MIDletBridge.getMIDletContext(canvas.owner) == null);
    }
}
