/*
 * Runs a two-fighter game on a 128 by 128 full-screen canvas: logo and loading screens, a main
 * menu, paged help, character choice, the fight itself against a computer-driven opponent, and a
 * pause menu. The constructor starts a thread whose run loop, once every frameDelay milliseconds,
 * calls handleInput and then update and then asks for a repaint, so all game logic advances in
 * fixed ticks while paint only draws. keyPressed and keyReleased, called by the system, set
 * pending flags, keyFlags bits and a few fight actions, which handleInput and update act on during
 * the next tick. The static state field decides which screen every one of these methods serves,
 * and setScene changes it while resetting the cursor, the screen timer and the tick length. In
 * every two-element per-fighter array, slot 0 is the player and slot 1 the opponent.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Implements Runnable so the constructor can hand this object to the game thread that drives every
 * tick.
 */
public final class FightCanvas extends FullCanvas implements Runnable, CommandListener {
    /**
     * Counts paints of the main menu; paint raises it on each call in state 2 and uses animTick %
     * 4 to push the cursor arrows 2 pixels outward on two paints out of every four.
     */
    public int animTick;
    /**
     * Horizontal centre for text and loading bars, set to 64 (half of 128) by the constructor;
     * strings drawn with anchor 17 (TOP | HCENTER) are centred on it.
     */
    public static int textX;
    /**
     * Vertical middle of the screen, 64; paint draws the pause label 50 pixels above it and the
     * end-of-game messages on it.
     */
    public static int textY;
    /**
     * Current screen, read by update, handleInput, paint and both key handlers. Values the code
     * acts on: 0 and 1 load and show the logos, 2 is the main menu, 4 and 5 page through subPage
     * (5 is drawn as the help pages), 6 is character choice, 7 loads the fight images behind a
     * progress bar, 8 is the fight and 9 the pause menu; 3, 10 and 14 have smaller roles. Being
     * static, it is shared by every instance.
     */
    public static int state = 0;
    /**
     * Milliseconds between ticks in run. setScene sets 80, or 100 for the menu and the fight;
     * fight loading (state 7) and type 0's action 20 raise it to 200, which halves the tick rate,
     * and contacts, hits and round resets put it back to 100.
     */
    public static int frameDelay = 100;
    /**
     * Ticks spent on the current screen, cleared by setScene. State 7 uses it to time its image
     * loads and paint turns it into the loading bar width.
     */
    public static int stateTimer = 0;
    /**
     * Bit set of the keys now held, one bit per key: KEY_POUND is 8, KEY_STAR 1024, and KEY_NUM0
     * to KEY_NUM9 take 65536 doubling up to 33554432 (KEY_NUM4, for example, is 1048576).
     * keyPressed sets a bit and keyReleased clears it; the fight movement at the end of
     * handleInput reads the bits of keys 1, 3, 4, 6, 7 and 9 on every tick.
     */
    public static int keyFlags = 0;
    /**
     * Last result of getGameAction for a key that has no case of its own; each key handler
     * switches on it straight after setting it.
     */
    public static int gameAction = 0;
    /**
     * Set by key code -6 and consumed by handleInput, which looks at it before anything else and
     * skips the rest of its work on that tick. In run it is also the only thing that lifts the
     * pause, so the select can reach handleInput and open the pause menu.
     */
    public static boolean pendingSelect = false;
    /**
     * Set by key code -7. During the fight keyPressed consumes it at once to toggle the pause, so
     * handleInput only sees it on the other screens.
     */
    public static boolean pendingBack = false;
    /**
     * Set by KEY_NUM5 and by the FIRE game action. On menus handleInput treats it like select; in
     * the fight it is only cleared.
     */
    public static boolean pendingAttack = false;
    /**
     * Set by KEY_NUM2 and the UP game action; handleInput always clears it on the tick it reads
     * it, moving the help page or the pause cursor, or starting a straight jump in the fight.
     */
    public static boolean pendingUp = false;
    /**
     * Set by DOWN, or by KEY_NUM8 on the main menu; in the fight it starts action 2 from idle, on
     * the pause menu it moves the cursor down.
     */
    public static boolean pendingDownAction = false;
    /**
     * Set while a left key is down. Menus clear it after one cursor step; in the fight it stays
     * set until keyReleased clears it, and update reads it to tell whether the player is holding
     * away from the opponent to block.
     */
    public static boolean pendingLeft = false;
    /**
     * The same as pendingLeft for the right keys; facing left while this is set counts as holding
     * away.
     */
    public static boolean pendingRight = false;
    /**
     * Tick counter of the logo screen, 0 up to 40, which paint divides by 20 to pick one of the
     * two logos. resetGame sets it to 0; paint also reads its parity for the colour of the
     * end-of-game text and uses it as an index for the portrait size on character choice.
     */
    public static int frameIndex = 0;
    /**
     * Selected row of the current menu, cleared by setScene and by resetGame. It wraps 0 to 2 on
     * the main menu, 0 to 1 on character choice and 0 to 3 on the pause menu; in state 6 update
     * copies it into selectedChar every tick.
     */
    public static int menuCursor = 0;
    /**
     * Labels of the pause menu, rebuilt by paint on each paint in state 9.
     */
    public static String[] menuItems = null;
    public boolean menuInitialized = false;
    public static boolean[] sceneFlags = new boolean[3];
    /**
     * Index of the help page, 0 to 4. Up moves it back, select, attack and back move it forward,
     * both kept within that range, and setScene(5) starts it at 0.
     */
    public static int subPage = 0;
    /**
     * Frame range of the current action for the fighter being updated, indexed by fighterType.
     * animFrameStart holds the first frame and animFrameEnd the last, both inclusive. The action
     * switch rebuilds both arrays for each fighter every tick. The clamp and end-of-animation
     * checks read them right after, before the next fighter overwrites them.
     */
    public static int[] animFrameEnd = null;
    public static int[] animFrameStart = null;
    /**
     * Round wins of the player: index 0 is set by the first won round and index 1 by the second.
     * paint shows the result mark for the first; the second makes update count winDelay and return
     * to the main menu. Static like the other static fields.
     */
    public static boolean[] playerWon = { false, false };
    /**
     * Round wins of the opponent, kept the same way as playerWon; a second one shows the game-over
     * text and returns to the main menu.
     */
    public boolean[] playerLost = { false, false };
    /**
     * Fight pause, toggled by key -7 in keyPressed. While set, run skips handleInput and update,
     * keyPressed drops every key except -7 and -6, and paint draws the pause label over the frozen
     * fight.
     */
    public boolean paused = false;
    /**
     * Guards loadMenuImages and unloadMenuImages so each acts only when the three menu images are
     * in the other state.
     */
    public boolean menuImagesLoaded = false;
    /**
     * Set when help is opened from the pause menu, so leaving help returns to state 9 instead of
     * the main menu; leaving through state 5 clears it again.
     */
    public boolean helpFromPause = false;
    /**
     * Strip of menu rows, 7 equal rows tall in the way paint slices it; shown through a one-row
     * clip window.
     */
    public Image menuImage;
    public Image cursorImage;
    /**
     * Round-win mark, loaded by the constructor; paint draws it at x 35 after the player's first
     * round win and at x 81 after the opponent's.
     */
    public Image resultImage;
    /**
     * Character-choice images, one per character, loaded by loadTabImages and dropped by
     * unloadTabImages together with the focus, option and backdrop images.
     */
    public Image[] tapPlayerImages = new Image[2];
    public Image[] tapPlayerOpImages0 = new Image[2];
    public Image[] tapPlayerOpImages1 = new Image[2];
    /**
     * Projectile frames 0 to 8, loaded on logo tick 12; hitFrame is the index into them, and paint
     * draws one only when the index is inside this array.
     */
    public Image[] playerItemImages = new Image[9];
    /**
     * Fight portraits, indexed by selectedChar and opponentChar in paint. loadTabImages loads
     * them, and unloadTabImages leaves them in place, so they are still there when the fight is
     * drawn.
     */
    public Image[] gamePlayerImages = new Image[2];
    public Image[] tabFocusImages = new Image[2];
    /**
     * Strip of digit cells, each 8 by 10 pixels as drawNumberDigit reads them; loaded on logo tick
     * 3 together with the clock and gauge label images.
     */
    public Image numberImage;
    /**
     * Fight background, loaded on loading tick 5. loadMenuImages and the end-of-game paths set it
     * to null to free its memory, and state 7 loads it again before the next fight.
     */
    public Image titleImage;
    public Image menuUpImage;
    public Image tabBackImage;
    /**
     * The two logo images of state 1; update frees both once the logo screen ends.
     */
    public Image[] logoImages = new Image[2];
    public Image timeImage;
    public Image nuQiImage;
    public Image nuImage;
    /**
     * Holds the number shown by the fight countdown and clock. update lowers it from 3 during
     * the first 15 ticks, sets it to 99 at tick 15, and then lowers it every 10 ticks. update
     * ends the round once it is 1 or less, and sets it to 0 when either fighter's health runs
     * out.
     */
    public int timeLeft = 3;
    /**
     * Random number 0 to 9 drawn on each live fight tick; values 0, 1 and 4 to 9 may start an
     * opponent attack if distance and state allow, while 2 and 3 do nothing.
     */
    public int aiChoice = 0;
    /**
     * Character the player picked, 0 or 1, copied from menuCursor during character choice. update
     * and keyPressed use it to choose frame numbers, and resetPlayer uses it to decide which slot
     * each character goes to.
     */
    public int selectedChar = 100;
    /**
     * Character in the opponent slot, set when character choice is confirmed; paint draws its
     * portrait and update uses it when turning the opponent toward the player.
     */
    public int opponentChar = 100;
    /**
     * Ticks since the second round win of either side; at 20 update returns to the main menu.
     */
    public int winDelay = 0;
    /**
     * Direction the player is walking: 1 left, 2 right, 0 none. handleInput sets it from the held
     * keys and any left or right release clears it; update uses it to stop the player walking into
     * the opponent and blocks the idle fallback while it is set.
     */
    public int heldDirection = 0;
    /**
     * Ticks spent idle per fighter; the idle animation advances on even counts, so at half the
     * tick rate.
     */
    public int[] idleTicks = new int[2];
    /**
     * General per-fighter counter whose meaning depends on the action: windup ticks before a jump,
     * ticks spent on an attack's last frame, block and landing durations, and the wave timing of
     * the special's follow-up. Most transitions that leave an action set it back to 0.
     */
    public int[] actionTicks = new int[2];
    /**
     * Ticks a fighter has spent on the last frame of the hit reaction, action 23; after more than
     * 4 it recovers and the count restarts from 0.
     */
    public int[] stunTicks = new int[2];
    /**
     * Releases of the left key counted during the fight; with leftTapTicks it detects a double tap
     * that turns the next left press into a dash. rightTaps and rightTapTicks below do the same
     * for the right key, and the end of a dash clears all four.
     */
    public int leftTaps = 0;
    public int leftTapTicks = 0;
    public int rightTaps = 0;
    public int rightTapTicks = 0;
    /**
     * Centre of each fighter in screen pixels. Standing fighters have y 100, and jumps and
     * knock-ups take y lower; update moves x only while the fighter stays roughly between 15 and
     * 110.
     */
    public int[] posX = new int[2];
    public int[] posY = new int[2];
    /**
     * Per-tick step that update adds to the position. Most action cases rewrite it every tick and
     * handleInput zeroes the player's on each fight tick, so it lasts only for the tick in which
     * it was set.
     */
    public int[] velX = new int[2];
    public int[] velY = new int[2];
    /**
     * Current animation frame of each fighter, used as an index into its frame images and both
     * size tables. update keeps it inside the frame range of the current action.
     */
    public int[] frameIndexOf = new int[2];
    /**
     * Character held by each slot, 0 or 1, set by resetPlayer. It picks the frame images, the row
     * of the size tables and of attackRange, and the column of animFrameStart and animFrameEnd.
     */
    public int[] fighterType = new int[2];
    /**
     * Sideways drift of the player's jump: 0 goes straight up, 1 drifts left at 6 per tick and 2
     * right. The opponent's jump drifts by its facing instead.
     */
    public int[] jumpDir = new int[2];
    /**
     * Opponent health, 48 at the start of a round; paint draws it as a bar that many pixels wide.
     */
    public int health1 = 48;
    /**
     * Opponent energy gauge. Its special (action 13) needs 117 or less and sets the gauge to 155;
     * its action 24 needs 147 or less and adds 8. Each contact or projectile hit on the opponent
     * lowers it and then raises it back to at least 117.
     */
    public int energy1 = 100;
    /**
     * Player health, 48 at the start of a round; body hits take 1 or 2 and projectile hits 6.
     */
    public int health0 = 48;
    /**
     * Player gauge from 0 to 38. Each hit the player takes adds 2 or 4, capped at 38; KEY_NUM8
     * spends 8 and KEY_NUM0 needs the full 38 and spends all of it. For example, ten heavy hits
     * give 40, which the cap holds at 38.
     */
    public int rage = 0;
    /**
     * Fight ticks since the round started. The first 15 run the countdown, and movement and
     * attacks wait for tick 15; resetGame sets it back to 0 for each new round.
     */
    public int tick = 0;
    /**
     * Current action of each fighter, the code behind update's large switch. From the code: 0
     * idle, 1 walking, 2 held still while the crouch key is down, 3 to 5 the jump windup, rise and
     * fall, 23 the hit reaction, 21 and 22 the rise and fall of a knock-up, 28 and 29 dashes, 30
     * and 31 blocks, 32 the winning pose.
     */
    public int[] actionState = new int[2];
    /**
     * Centre of each fighter's projectile. update adds hitVelX and hitVelY to it every tick;
     * action 25 sets those speeds and the hit and end paths zero them.
     */
    public int[] hitX = new int[2];
    public int[] hitY = new int[2];
    public int[] hitVelX = new int[2];
    public int[] hitVelY = new int[2];
    /**
     * Current frame of the fighter's projectile, used as an index into hitWidth, hitHeight and
     * playerItemImages; -1 means none. paint draws a projectile, and update tests it for hits,
     * only when hitActive is set and this value is a frame that those tables hold, 0 to 8.
     */
    public int[] hitFrame = new int[] { -1, -1 };
    /**
     * True when the fighter faces left, which makes paint draw it mirrored; most forward moves use
     * -x while it is set.
     */
    public boolean[] facingLeft = new boolean[2];
    /**
     * Whether each fighter's projectile exists. spawnProjectile places a projectile only while
     * this is false, and hits, round ends and action ends clear it.
     */
    public boolean[] hitActive = new boolean[2];
    /**
     * Whether the projectile is drawn mirrored, copied from the fighter's facing when
     * spawnProjectile places it.
     */
    public boolean[] hitMirrored = new boolean[2];
    /**
     * Horizontal distances within which an attack may start or continue, one row per fighterType.
     * update reads column 0 for action 6, 1 for action 9, 4 for the special, 5 for action 24, and
     * 6 and 7 for the two jump attacks.
     */
    public int[][] attackRange = new int[][] {
            { 25, 28, 28, 24, 25, 28, 76, 76 },
            { 24, 24, 36, 28, 60, 48, 76, 76 } };
    /**
     * Projectile box width for each projectile frame 0 to 8, with hitHeight giving the heights.
     * The projectile hit tests compare the distance between centres with half of these plus half
     * of the fighter's frame size.
     */
    public int[] hitWidth = new int[] { 52, 74, 52, 52, 32, 32, 30, 22, 22 };
    public int[] hitHeight = new int[] { 48, 60, 12, 27, 16, 24, 32, 41, 67 };
    /**
     * Frame heights per fighterType and frame, used as boxes for contact and landing tests. State
     * 7 overwrites each row with the real image heights as it loads the frames; widthTable holds
     * the widths the same way.
     */
    public int[][] heightTable = new int[][] {
            { 35, 35, 35, 36, 35, 35, 30, 34, 28, 33, 31, 30, 31, 42, 30, 32,
                    23, 27, 34, 34, 33, 33, 33, 33, 20, 15, 34 },
            { 32, 32, 29, 29, 29, 29, 31, 27, 31, 26, 30, 28, 29, 20, 31, 31,
                    31, 28, 25, 58, 28, 31, 31, 32, 29, 31, 31, 14, 30, 32 } };
    public int[][] widthTable = new int[][] {
            { 18, 18, 12, 12, 16, 12, 30, 26, 18, 22, 36, 24, 30, 60, 18, 28,
                    36, 22, 18, 44, 18, 26, 26, 18, 20, 30, 18 },
            { 14, 14, 14, 14, 14, 30, 24, 14, 12, 28, 20, 20, 16, 36, 18, 28,
                    14, 16, 50, 20, 14, 28, 14, 26, 24, 14, 32, 28, 12 } };
    /**
     * Frames of fighterType 0, 27 images, loaded on loading tick 10.
     */
    public Image[] player1Frames = new Image[27];
    /**
     * Frames of fighterType 1, 29 images, loaded on loading tick 15.
     */
    public Image[] player2Frames = new Image[29];
    /**
     * Chooses how the game leaves the fight after the player's second round win; mode 1 also drops
     * titleImage. setScene(2) and the game-over path set it to 1.
     */
    public int resultMode = 1;
    /**
     * Owning application; its notifyDestroyed is called when an exit row is chosen on the main or
     * pause menu.
     */
    public ChangeFight owner;
    /**
     * Fetched again by each drawFlippedImage call from the Graphics it is given.
     */
    public DirectGraphics directGraphics;
    public Thread gameThread;
    /**
     * Source of the opponent's choices and of the coin flips that decide whether it blocks or is
     * hit.
     */
    public Random random;
    public int scrollStep = 0;
    /**
     * Horizontal scroll of the fight background, 0 to 128 pixels. scrollStep is the step applied
     * this tick: 4, -4 or 0.
     */
    public int screenOffset = 0;
    /**
     * Small system font, set on the Graphics at the start of every paint.
     */
    public Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * Row pitch for menu and help text: rows sit fontHeight + 2 pixels apart. It is measured on
     * the default font, while paint draws with font.
     */
    public final int fontHeight = Font.getDefaultFont().getHeight();

    public FightCanvas(Display display, ChangeFight owner) {
        // Text centre at half of the 128-pixel screen in both directions.
        this.textX = 128 / 2;
        this.textY = 128 / 2;
        this.sceneFlags[0] = true;
        try {
            // A missing or unreadable image is reported, and the constructor carries on with
            // resultImage left null.
            this.resultImage = Image.createImage("/ChangeFight.png");
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            System.out.println("Image Error");
        }
        this.random = new Random();
        this.gameThread = null;
        this.owner = owner;
        // The thread starts before the constructor returns, so update begins in state 0, the
        // static default, and loads the logos on its first tick.
        this.gameThread = new Thread(this);
        this.gameThread.start();
    }

    public final void run() {
        // Time of the last tick; starting at 0 lets the first check pass at once.
        long lastTime = 0;

        try {
            while (true) {
                // Yields on every pass, so the polling loop leaves time to other threads between
                // ticks.
                Thread.yield();

                // Errors thrown during a tick are caught and dropped, so the loop goes on with the
                // next tick.
                try {
                    // A tick starts only after frameDelay milliseconds, so a change to frameDelay
                    // changes the game speed from the next tick on.
                    if (System.currentTimeMillis() - lastTime >= this.frameDelay) {
                        lastTime = System.currentTimeMillis();
                        // While paused only a pending select gets through: it lifts the pause, and
                        // handleInput then turns it into the pause menu.
                        if (!this.paused || this.pendingSelect) {
                            if (this.pendingSelect) {
                                this.paused = false;
                            }

                            if (!this.paused) {
                                this.handleInput();
                                this.update();
                            }
                        }

                        // Repaints even while paused, so the pause label and the frozen fight stay
                        // on screen.
                        this.repaint();
                        System.gc();
                    }
                } catch (Exception ex) {
                }
            }
        } catch (Exception exx) {
            return;
        }
    }

    public final void commandAction(Command cmd, Displayable displayable) {
    }

    public final void loadMenuImages() {
        // A call while the images are loaded returns at once, so callers may call it freely.
        if (this.menuImagesLoaded) {
            return;
        }

        try {
            // The fight background is dropped before the menu images load, so its memory can be
            // reclaimed first.
            this.titleImage = null;
            System.gc();
            this.menuImage = Image.createImage("/menu100.png");
            this.menuUpImage = Image.createImage("/MenuUp.png");
            this.cursorImage = Image.createImage("/menucursor.png");
            // The flag is set only after all three images loaded; after a failure it stays false
            // and the next call tries again.
            this.menuImagesLoaded = true;
        } catch (Exception ex) {
            System.out.println("image err");
        }
    }

    public final void unloadMenuImages() {
        // Returns at once when the images are not loaded, and otherwise drops all three and clears
        // the flag.
        if (!this.menuImagesLoaded) {
            return;
        }

        this.menuUpImage = null;
        this.menuImage = null;
        this.cursorImage = null;
        this.menuImagesLoaded = false;
        System.gc();
    }

    public final void loadTabImages() {
        try {
            // Loads the character-choice images, two of each kind with the index in the file name.
            // The first failure ends the loop, leaving the later images null.
            this.tabBackImage = Image.createImage("/tabback.png");

            for (int i = 0; i < 2; ++i) {
                this.tapPlayerImages[i] = Image.createImage("/TapPlayer" + i + ".png");
                // These fight portraits are loaded here with the choice images; unloadTabImages
                // leaves them, so paint can still draw them in state 8.
                this.gamePlayerImages[i] = Image.createImage("/GamePlayer" + i + ".png");
                this.tabFocusImages[i] = Image.createImage("/TabFoud" + i + ".png");
                this.tapPlayerOpImages0[i] = Image.createImage("/TapPlayerOp0" + i + ".png");
                this.tapPlayerOpImages1[i] = Image.createImage("/TapPlayerOp1" + i + ".png");
            }
        } catch (Exception ex) {
            System.out.println("image err");
        }

    }

    public final void unloadTabImages() {
        // Called on every loading tick of state 7, so the choice images go as soon as the fight
        // starts loading; a repeated call only sets the same fields to null again.
        this.tabBackImage = null;

        for (int i = 0; i < 2; ++i) {
            this.tapPlayerImages[i] = null;
            this.tabFocusImages[i] = null;
            this.tapPlayerOpImages0[i] = null;
            this.tapPlayerOpImages1[i] = null;
        }

        System.gc();
    }

    public final void update() {
        // Advances one tick of the screen in state; screens without a case do nothing here.
        switch (this.state) {
            case 0:
                try {
                    // Loads both logos and moves to state 1. If a load fails the state stays 0, so
                    // the next tick tries again.
                    this.logoImages[0] = Image.createImage("/Logo0.png");
                    this.logoImages[1] = Image.createImage("/sp.png");
                    this.setScene(1);
                } catch (Exception ex) {
                    System.out.println("image err");
                }
                return;
            case 1:
                // Logo ticks: paint shows logo 0 while frameIndex is 0 to 19 and logo 1 for 20 to
                // 39. At 40 the logos are freed and the main menu opens; with the 80 ms ticks
                // setScene(1) chose, that is about 3.2 seconds.
                ++this.frameIndex;
                if (this.frameIndex >= 40) {
                    this.logoImages[0] = null;
                    this.logoImages[1] = null;
                    System.gc();
                    this.setScene(2);
                    return;
                }

                try {
                    // Spreads the shared image loads over the logo ticks: tick 3 loads the digit
                    // strip and gauge labels, tick 12 the nine projectile frames. The null checks
                    // skip a load whose images are already there.
                    switch (this.frameIndex) {
                        case 3:
                            if (this.numberImage == null) {
                                this.numberImage = Image.createImage("/number.png");
                                this.nuQiImage = Image.createImage("/NuQi.png");
                                this.timeImage = Image.createImage("/Time.png");
                                this.nuImage = Image.createImage("/Nu.png");
                            }
                            break;
                        case 12:
                            if (this.playerItemImages[0] == null) {
                                for (int i = 0; i < 9; ++i) {
                                    this.playerItemImages[i] = Image
                                            .createImage("/PlayerItem1" + i + ".png");
                                }
                            }
                            break;
                        default:
                            break;
                    }
                } catch (Exception ex) {
                    System.out.println("image err" + this.frameIndex);
                }
                return;
            case 3:
                ++this.frameIndex;
                return;
            case 6:
                // Character choice: selectedChar follows the cursor every tick, so it holds the
                // highlighted character when handleInput confirms it.
                this.selectedChar = this.menuCursor;
                return;
            case 7:
                // Drops the character-choice images, which this screen no longer shows.
                this.unloadTabImages();
                // Loading ticks are 200 ms, so the 23 steps take about 4.6 seconds.
                this.frameDelay = 200;

                try {
                    // stateTimer 0 only counts, so loading starts on the next tick. Ticks 5, 10
                    // and 15 load the background and both fighters' frames, and from 23 on the
                    // fight opens with 100 ms ticks.
                    if (this.stateTimer != 0) {
                        if (this.stateTimer >= 23) {
                            this.frameDelay = 100;
                            this.setScene(8);
                        } else {
                            try {
                                switch (this.stateTimer) {
                                    case 5:
                                        this.titleImage = Image.createImage("/title.png");
                                        break;
                                    case 10:
                                        // The null check on the first frame keeps a later game
                                        // from loading the frames again.
                                        if (this.player1Frames[0] == null) {
                                            for (int i = 0; i < 27; ++i) {
                                                this.player1Frames[i] = Image
                                                        .createImage("/Player1" + i + ".png");
                                                // Records each frame's real size, so the contact and
                                                // landing tests match the images just loaded.
                                                this.heightTable[0][i] = this.player1Frames[i]
                                                        .getHeight();
                                                this.widthTable[0][i] = this.player1Frames[i]
                                                        .getWidth();
                                            }
                                        }
                                        break;
                                    case 15:
                                        if (this.player2Frames[0] == null) {
                                            for (int i = 0; i < 29; ++i) {
                                                this.player2Frames[i] = Image
                                                        .createImage("/Player2" + i + ".png");
                                                this.heightTable[1][i] = this.player2Frames[i]
                                                        .getHeight();
                                                this.widthTable[1][i] = this.player2Frames[i]
                                                        .getWidth();
                                            }
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            } catch (Exception ex) {
                                // A failed load is reported with the tick it happened on, and
                                // loading goes on to the next step.
                                System.out.println("image err" + this.stateTimer);
                            }
                        }
                    }

                    ++this.stateTimer;
                } catch (Exception ex) {
                }

                return;
            case 8:
                // tick grows only during the fight, one step per run tick, and resetGame puts it
                // back to 0 for every new round.
                ++this.tick;
                // The countdown drops every 5 ticks. The clock starts at 99 when the countdown
                // ends and drops every 10 ticks; at 100 ms ticks it reaches 1 after about 98
                // seconds, and the round then ends. Both step here, once per tick, and paint only
                // draws them.
                if (this.tick < 15 && this.tick % 5 == 0) {
                    --this.timeLeft;
                }

                if (this.tick == 15) {
                    this.timeLeft = 99;
                }

                if (this.tick > 15 && this.tick % 10 == 0) {
                    --this.timeLeft;
                }

                // Fighting happens only after the countdown. While timeLeft is above 1 the round
                // is live; otherwise the branch further down settles it.
                if (this.tick > 15) {
                    if (this.timeLeft > 1) {
                        // Double-tap timing. While exactly one left release has been counted,
                        // leftTapTicks counts the ticks since it; rightTaps and rightTapTicks do
                        // the same for right. handleInput dashes when the second press comes
                        // within 3 ticks.
                        if (this.leftTaps == 1) {
                            ++this.leftTapTicks;
                        }

                        if (this.rightTaps == 1) {
                            ++this.rightTapTicks;
                        }

                        // A fighter with no health left ends the round on this tick by setting the
                        // clock to 0.
                        if (this.health1 <= 0 || this.health0 <= 0) {
                            this.timeLeft = 0;
                        }

                        // body contact: the opponent may block or take a hit
                        if (Math.abs(this.posX[0] - this.posX[1]) <= this.widthTable[this.fighterType[0]][this.frameIndexOf[0]] / 2
                                + this.widthTable[this.fighterType[1]][this.frameIndexOf[1]]
                                / 2
                                && Math.abs(this.posY[0] - this.posY[1]) <= this.heightTable[this.fighterType[0]][this.frameIndexOf[0]]
                                / 2
                                + this.heightTable[this.fighterType[1]][this.frameIndexOf[1]]
                                / 2
                                && this.actionState[1] != 23
                                && this.actionState[0] != 0
                                && this.actionState[0] != 1
                                && this.actionState[0] != 2
                                && this.actionState[0] != 3
                                && this.actionState[0] != 4
                                && this.actionState[0] != 5
                                && this.actionState[0] != 13
                                && this.actionState[0] != 21
                                && this.actionState[0] != 22
                                && this.actionState[0] != 23
                                && this.actionState[1] != 14
                                && this.actionState[1] != 18
                                && this.actionState[1] != 21
                                && this.actionState[1] != 22
                                && this.actionState[0] != 30
                                && this.actionState[0] != 31
                                && this.actionState[0] != 28
                                && this.actionState[0] != 29
                                && this.actionState[1] != 13) {
                            // The opponent's reaction takes two separate coin flips; Math.abs of
                            // nextInt() % 2 is 0 or 1. If the first is 0 and the opponent is free,
                            // it blocks; otherwise a second flip of 1 lands the hit. A free
                            // opponent thus blocks half the time and is hit a quarter of the time,
                            // and the test repeats on every tick of contact.
                            if (Math.abs(this.random.nextInt() % 2) == 0
                                    && this.actionState[1] != 20
                                    && this.actionState[1] != 21
                                    && this.actionState[1] != 22
                                    && this.actionState[1] != 24
                                    && this.actionState[1] != 25
                                    && this.actionState[1] != 26
                                    && this.actionState[1] != 27
                                    && this.actionState[1] != 18
                                    && this.actionState[1] != 19
                                    && this.actionState[1] != 13
                                    && this.actionState[1] != 14
                                    && this.actionState[1] != 15
                                    && this.actionState[1] != 3
                                    && this.actionState[1] != 4
                                    && this.actionState[1] != 5
                                    && this.actionState[0] != 28
                                    && this.actionState[0] != 29) {
                                // An opponent already in action 2, 16 or 17 blocks with action 31
                                // instead of 30.
                                if (this.actionState[1] != 2 && this.actionState[1] != 16
                                        && this.actionState[1] != 17) {
                                    this.actionState[1] = 30;
                                } else {
                                    this.actionState[1] = 31;
                                }
                            } else if (Math.abs(this.random.nextInt() % 2) != 0) {
                                // A player in action 8 or 12 deals the heavier hit: 2 health, 4
                                // energy and a knock-up (action 21) instead of 1 health, 2 energy
                                // and the hit reaction (action 23).
                                if (this.actionState[0] != 8 && this.actionState[0] != 12) {
                                    --this.health1;
                                    this.energy1 -= 2;
                                    this.actionState[1] = 23;
                                }

                                if (this.actionState[0] == 8 || this.actionState[0] == 12) {
                                    this.health1 -= 2;
                                    this.energy1 -= 4;
                                    this.actionState[1] = 21;
                                }
                            }

                            // After any contact the opponent's energy is raised to at least 117;
                            // for example 117 minus 4 gives 113, which is set back to 117.
                            if (this.energy1 < 117) {
                                this.energy1 = 117;
                            }

                            // Contact cancels the opponent's projectile and action timer, and
                            // restores the normal tick length that action 20 may have slowed.
                            this.hitActive[1] = false;
                            this.hitFrame[1] = -1;
                            this.hitVelX[1] = 0;
                            this.hitVelY[1] = 0;
                            this.actionTicks[1] = 0;
                            this.frameDelay = 100;
                        }

                        // Opponent movement: while idle or walking and not touching the player, it
                        // walks toward the player at 4 pixels per tick; once the boxes touch it
                        // stops.
                        if (Math.abs(this.posX[0] - this.posX[1]) > this.widthTable[this.fighterType[0]][this.frameIndexOf[0]] / 2
                                + this.widthTable[this.fighterType[1]][this.frameIndexOf[1]]
                                / 2
                                && (this.actionState[1] == 0 || this.actionState[1] == 1)) {
                            if (this.posX[0] < this.posX[1]) {
                                this.actionState[1] = 1;
                                this.velX[1] = -4;
                            } else if (this.posX[0] > this.posX[1]) {
                                this.actionState[1] = 1;
                                this.velX[1] = 4;
                            }
                        } else if (Math.abs(this.posX[0] - this.posX[1]) <= this.widthTable[this.fighterType[0]][this.frameIndexOf[0]]
                                / 2
                                + this.widthTable[this.fighterType[1]][this.frameIndexOf[1]]
                                / 2) {
                            this.velX[1] = 0;
                        }

                        // One random choice per live tick picks what the opponent tries. Each
                        // attack needs the opponent idle or walking and the distance within that
                        // attack's column of attackRange; for example a type 1 opponent 20 pixels
                        // away with aiChoice 0 is within column 0 (24) and starts action 6.
                        this.aiChoice = Math.abs(this.random.nextInt() % 10);
                        switch (this.aiChoice) {
                            case 0:
                                if (Math.abs(this.posX[0] - this.posX[1]) <= this.attackRange[this.fighterType[1]][0]
                                        && (this.actionState[1] == 0 || this.actionState[1] == 1)) {
                                    this.velX[1] = 0;
                                    this.actionState[1] = 6;
                                }
                                break;
                            case 1:
                                if (Math.abs(this.posX[0] - this.posX[1]) <= this.attackRange[this.fighterType[1]][1]
                                        && (this.actionState[1] == 0 || this.actionState[1] == 1)) {
                                    this.velX[1] = 0;
                                    this.actionState[1] = 9;
                                }
                                break;
                            case 4:
                            case 5:
                                if (Math.abs(this.posX[0] - this.posX[1]) <= this.attackRange[this.fighterType[1]][4]
                                        && (this.actionState[1] == 0 || this.actionState[1] == 1)
                                        && this.energy1 <= 117) {
                                    this.velX[1] = 0;
                                    this.actionState[1] = 13;
                                    this.energy1 = 155;
                                }
                                break;
                            case 6:
                            case 7:
                                if (Math.abs(this.posX[0] - this.posX[1]) <= this.attackRange[this.fighterType[1]][5]
                                        && (this.actionState[1] == 0 || this.actionState[1] == 1)
                                        && this.energy1 <= 147) {
                                    this.velX[1] = 0;
                                    this.actionState[1] = 24;
                                    this.energy1 += 8;
                                }
                                break;
                            case 8:
                                // Cases 8 and 9 start the jump attacks 14 and 18, and need at
                                // least 80 pixels of distance as well as the limit in columns 6
                                // and 7 of attackRange.
                                if (Math.abs(this.posX[0] - this.posX[1]) >= 80
                                        && Math.abs(this.posX[0] - this.posX[1]) <= this.attackRange[this.fighterType[1]][6]
                                        && (this.actionState[1] == 0 || this.actionState[1] == 1)) {
                                    this.velX[1] = 0;
                                    this.actionState[1] = 14;
                                }
                                break;
                            case 9:
                                if (Math.abs(this.posX[0] - this.posX[1]) >= 80
                                        && Math.abs(this.posX[0] - this.posX[1]) <= this.attackRange[this.fighterType[1]][7]
                                        && (this.actionState[1] == 0 || this.actionState[1] == 1)) {
                                    this.velX[1] = 0;
                                    this.actionState[1] = 18;
                                }
                                break;
                            default:
                                break;
                        }

                        // The same contact test as above with the roles swapped: here the
                        // opponent's action decides whether it is attacking, and the player's
                        // whether it can be hit.
                        if (Math.abs(this.posX[0] - this.posX[1]) <= this.widthTable[this.fighterType[0]][this.frameIndexOf[0]] / 2
                                + this.widthTable[this.fighterType[1]][this.frameIndexOf[1]]
                                / 2
                                && Math.abs(this.posY[0] - this.posY[1]) <= this.heightTable[this.fighterType[0]][this.frameIndexOf[0]]
                                / 2
                                + this.heightTable[this.fighterType[1]][this.frameIndexOf[1]]
                                / 2
                                && this.actionState[0] != 23
                                && this.actionState[1] != 0
                                && this.actionState[1] != 1
                                && this.actionState[1] != 2
                                && this.actionState[1] != 3
                                && this.actionState[1] != 4
                                && this.actionState[1] != 5
                                && this.actionState[1] != 13
                                && this.actionState[1] != 21
                                && this.actionState[1] != 22
                                && this.actionState[1] != 23
                                && this.actionState[0] != 14
                                && this.actionState[0] != 18
                                && this.actionState[0] != 21
                                && this.actionState[0] != 22
                                && this.actionState[1] != 30
                                && this.actionState[1] != 31
                                && this.actionState[0] != 13) {
                            // holding away from the opponent blocks
                            if ((this.facingLeft[0] && this.pendingRight
                                    || !this.facingLeft[0] && this.pendingLeft)
                                    && this.actionState[0] != 20
                                    && this.actionState[0] != 21
                                    && this.actionState[0] != 22
                                    && this.actionState[0] != 24
                                    && this.actionState[0] != 25
                                    && this.actionState[0] != 26
                                    && this.actionState[0] != 27
                                    && this.actionState[0] != 18
                                    && this.actionState[0] != 19
                                    && this.actionState[0] != 13
                                    && this.actionState[0] != 14
                                    && this.actionState[0] != 15
                                    && this.actionState[0] != 3
                                    && this.actionState[0] != 4
                                    && this.actionState[0] != 5) {
                                this.actionState[0] = 30;
                            } else if (this.facingLeft[0] && !this.pendingRight
                                    || !this.facingLeft[0] && !this.pendingLeft) {
                                // Not holding away: a light hit costs 1 health and adds 2 rage; an
                                // opponent in action 8 or 12 costs 2 health, adds 4 rage and
                                // knocks the player up.
                                if (this.actionState[1] != 8 && this.actionState[1] != 12) {
                                    --this.health0;
                                    this.rage += 2;
                                    this.actionState[0] = 23;
                                }

                                if (this.actionState[1] == 8 || this.actionState[1] == 12) {
                                    this.health0 -= 2;
                                    this.rage += 4;
                                    this.actionState[0] = 21;
                                }

                                if (this.rage > 38) {
                                    this.rage = 38;
                                }
                            }

                            // Whatever the outcome, contact cancels the player's projectile and
                            // resets its action timer and the tick length.
                            this.hitActive[0] = false;
                            this.hitFrame[0] = -1;
                            this.hitVelX[0] = 0;
                            this.hitVelY[0] = 0;
                            this.frameDelay = 100;
                            this.actionTicks[0] = 0;
                        }
                    } else if (this.timeLeft <= 1 && this.actionState[0] != 3
                            && this.actionState[0] != 4 && this.actionState[0] != 5
                            && this.actionState[0] != 14 && this.actionState[0] != 15
                            && this.actionState[0] != 18 && this.actionState[0] != 19
                            && this.actionState[1] != 3 && this.actionState[1] != 4
                            && this.actionState[1] != 5 && this.actionState[1] != 14
                            && this.actionState[1] != 15 && this.actionState[1] != 18
                            && this.actionState[1] != 19) {
                        // Runs once the clock is at 1 or less and neither fighter is in a jump
                        // (actions 3 to 5, 14, 15, 18 and 19), so a jump lands first. Higher
                        // health wins. A first win sets index 0 and resetGame starts the next
                        // round, whose fighters then begin in pose 32 and action 2; a second win
                        // sets index 1 without a reset, so this branch repeats every tick until
                        // winDelay takes the game back to the menu.
                        if (this.health0 > this.health1) {
                            if (this.playerWon[0]) {
                                this.playerWon[1] = true;
                            } else {
                                this.playerWon[0] = true;
                                this.resetGame();
                            }

                            this.actionState[0] = 32;
                            this.actionState[1] = 2;
                        } else if (this.health1 > this.health0) {
                            if (this.playerLost[0]) {
                                this.playerLost[1] = true;
                            } else {
                                this.playerLost[0] = true;
                                this.resetGame();
                            }

                            this.actionState[0] = 2;
                            this.actionState[1] = 32;
                        } else if (this.health1 == this.health0 && this.tick > 15) {
                            // A draw wins the round for neither side, and the round starts again.
                            this.resetGame();
                            this.actionState[0] = 2;
                            this.actionState[1] = 2;
                        }

                        // Clears both projectiles and action timers, so nothing from the settled
                        // round carries on.
                        this.hitActive[0] = false;
                        this.hitActive[1] = false;
                        this.hitFrame[0] = -1;
                        this.hitFrame[1] = -1;
                        this.hitVelX[1] = 0;
                        this.hitVelY[1] = 0;
                        this.hitVelX[0] = 0;
                        this.hitVelY[0] = 0;
                        this.actionTicks[1] = 0;
                        this.actionTicks[0] = 0;
                    }

                    // Per-fighter step, player first: adjust facing and counters by character, set
                    // this tick's velocity and frame range from the action, advance the frame,
                    // move, then clamp the frame and run the end-of-animation transitions.
                    for (int i = 0; i < 2; ++i) {
                        switch (this.fighterType[i]) {
                            case 0:
                                // For type 0 this counts the jump windup ticks of action 3, which
                                // the end check below turns into the rise at a count of 2. A type
                                // 0 opponent also turns toward the player while idle or walking.
                                if (this.actionState[i] == 3) {
                                    ++this.actionTicks[i];
                                }

                                if ((this.actionState[1] == 0 || this.actionState[1] == 1)
                                        && this.opponentChar == 0) {
                                    if (this.posX[0] > this.posX[1]) {
                                        this.facingLeft[1] = false;
                                    }

                                    if (this.posX[0] < this.posX[1]) {
                                        this.facingLeft[1] = true;
                                    }
                                }
                                break;
                            case 1:
                                // For type 1 the windup is counted only in the player's slot and
                                // only when the player picked this character; a type 1 opponent
                                // turns toward the player like type 0.
                                if (this.actionState[0] == 3 && this.selectedChar == 1) {
                                    ++this.actionTicks[0];
                                }

                                if ((this.selectedChar == 0 || this.selectedChar == 1)
                                        && (this.actionState[1] == 0 || this.actionState[1] == 1)
                                        && this.opponentChar == 1) {
                                    if (this.posX[0] > this.posX[1]) {
                                        this.facingLeft[1] = false;
                                    }

                                    if (this.posX[0] < this.posX[1]) {
                                        this.facingLeft[1] = true;
                                    }
                                }
                                break;
                            default:
                                break;
                        }

                        // Each case sets this tick's velocity and the frame range of both
                        // characters for the action, and some change the action on a position
                        // test. Column 0 of the ranges serves fighterType 0 and column 1 serves
                        // type 1.
                        switch (this.actionState[i]) {
                            case 0:
                                this.velX[i] = 0;
                                this.velY[i] = 0;
                                // Idle frames are 0 to 1 for both characters; the idle case also
                                // stops the fighter.
                                this.animFrameStart = new int[] { 0, 0, 0, 0 };
                                this.animFrameEnd = new int[] { 1, 1, 0, 0 };
                                break;
                            case 1:
                                // Walking keeps the velocity that handleInput or the opponent
                                // movement set this tick.
                                this.animFrameStart = new int[] { 2, 2, 0, 0 };
                                this.animFrameEnd = new int[] { 5, 4, 0, 0 };
                                break;
                            case 2:
                                // Keeps the bottom edge (centre plus half the frame height) from
                                // sitting above y 100: a fighter at y 80 on a 28-pixel frame has
                                // its bottom at 94 and is moved to 86.
                                if (this.posY[i]
                                        + this.heightTable[this.fighterType[i]][this.frameIndexOf[i]]
                                        / 2 < 100) {
                                    this.posY[i] = 100
                                            - this.heightTable[this.fighterType[i]][this.frameIndexOf[i]]
                                            / 2;
                                }

                                this.velY[i] = 0;
                                this.velX[i] = 0;
                                this.animFrameStart = new int[] { 8, 7, 0, 0 };
                                this.animFrameEnd = new int[] { 8, 7, 0, 0 };
                                break;
                            case 3:
                                // Jump windup: the fighter stands on one frame while actionTicks
                                // counts up to 2.
                                this.velY[i] = 0;
                                this.velX[i] = 0;
                                this.animFrameStart = new int[] { 14, 16, 0, 0 };
                                this.animFrameEnd = new int[] { 14, 16, 0, 0 };
                                break;
                            case 4:
                                // The jump rises 12 per tick until y is 86 or less, then switches
                                // to the fall action. jumpDir 1 drifts left 6 per tick, 2 drifts
                                // right, and 0 goes straight up. The check comes before the move,
                                // so from the ground at 100 the path is 88, 76, 64, then 76, 88
                                // and 100 on the way down.
                                this.velY[i] = -12;
                                if (this.jumpDir[i] != 0) {
                                    if (this.jumpDir[i] == 1) {
                                        this.velX[i] = -6;
                                    } else if (this.jumpDir[i] == 2) {
                                        this.velX[i] = 6;
                                    }
                                } else {
                                    this.velX[i] = 0;
                                }

                                if (this.posY[i] <= 86) {
                                    this.actionState[i] = 5;
                                }

                                this.animFrameStart = new int[] { 15, 17, 0, 0 };
                                this.animFrameEnd = new int[] { 15, 17, 0, 0 };
                                break;
                            case 5:
                                // Fall: the player drifts by jumpDir and the opponent by its
                                // facing, 6 per tick, while y is below 80; at 80 or more the
                                // action turns idle and the idle pin puts y back on 100 on the
                                // same tick.
                                if (i == 0) {
                                    if (this.posY[0] < 80) {
                                        this.velY[0] = 12;
                                        if (this.jumpDir[0] != 0) {
                                            if (this.jumpDir[0] == 1) {
                                                this.velX[0] = -6;
                                            } else if (this.jumpDir[0] == 2) {
                                                this.velX[0] = 6;
                                            }
                                        } else {
                                            this.velX[0] = 0;
                                        }
                                    } else if (this.posY[0] >= 80) {
                                        this.actionState[0] = 0;
                                    }
                                } else if (i == 1) {
                                    if (this.posY[1] < 80) {
                                        this.velY[1] = 12;
                                        if (this.facingLeft[1]) {
                                            this.velX[1] = -6;
                                        } else if (!this.facingLeft[1]) {
                                            this.velX[1] = 6;
                                        }
                                    } else if (this.posY[1] >= 80) {
                                        // The opponent also restarts its frame and stops its
                                        // vertical step here.
                                        this.frameIndexOf[1] = 0;
                                        this.velY[1] = 0;
                                        this.actionState[1] = 0;
                                    }
                                }

                                this.animFrameStart = new int[] { 15, 17, 0, 0 };
                                this.animFrameEnd = new int[] { 15, 17, 0, 0 };
                                break;
                            case 6:
                                // Action 6 stands still. The end check counts three ticks on its
                                // last frame and then continues with action 7 if the opponent is
                                // within column 0 of attackRange, or else returns to idle.
                                this.velY[i] = 0;
                                this.velX[i] = 0;
                                this.animFrameStart = new int[] { 9, 8, 0, 0 };
                                this.animFrameEnd = new int[] { 10, 9, 0, 0 };
                                break;
                            case 7:
                                this.velY[i] = 0;
                                // Action 7 moves forward 6 per tick, which is -6 when facing left.
                                if (this.facingLeft[i]) {
                                    this.velX[i] = -6;
                                } else {
                                    this.velX[i] = 6;
                                }

                                this.animFrameStart = new int[] { 11, 10, 0, 0 };
                                this.animFrameEnd = new int[] { 12, 11, 0, 0 };
                                break;
                            case 8:
                                this.velY[i] = 0;
                                // Action 8 moves 12 per tick opposite to the facing; in the
                                // contact tests an attacker in action 8 or 12 deals the heavier
                                // hit.
                                if (this.facingLeft[i]) {
                                    this.velX[i] = 12;
                                } else {
                                    this.velX[i] = -12;
                                }

                                this.animFrameStart = new int[] { 13, 12, 0, 0 };
                                this.animFrameEnd = new int[] { 13, 15, 0, 0 };
                                break;
                            case 9:
                                // Action 9 stands still and works like action 6, using column 1 of
                                // attackRange and going on to action 10.
                                this.velY[i] = 0;
                                this.velX[i] = 0;
                                this.animFrameStart = new int[] { 18, 20, 0, 0 };
                                this.animFrameEnd = new int[] { 19, 21, 0, 0 };
                                break;
                            case 10:
                                this.velY[i] = 0;
                                // Actions 10, 11 and 12 use the single frame 0, so the end check
                                // fires on the tick each begins: 10 steps 4 forward, 11 steps 12
                                // forward and 12 steps 12 back, one tick each, before the fighter
                                // is idle again.
                                if (this.facingLeft[i]) {
                                    this.velX[i] = -4;
                                } else {
                                    this.velX[i] = 4;
                                }

                                this.animFrameStart = new int[] { 0, 0, 0, 0 };
                                this.animFrameEnd = new int[] { 0, 0, 0, 0 };
                                break;
                            case 11:
                                this.velY[i] = 0;
                                if (this.facingLeft[i]) {
                                    this.velX[i] = -12;
                                } else {
                                    this.velX[i] = 12;
                                }

                                this.animFrameStart = new int[] { 0, 0, 0, 0 };
                                this.animFrameEnd = new int[] { 0, 0, 0, 0 };
                                break;
                            case 12:
                                this.velY[i] = 0;
                                if (this.facingLeft[i]) {
                                    this.velX[i] = 12;
                                } else {
                                    this.velX[i] = -12;
                                }

                                this.animFrameStart = new int[] { 0, 0, 0, 0 };
                                this.animFrameEnd = new int[] { 0, 0, 0, 0 };
                                break;
                            case 13:
                                // The special spawns the projectile at the fighter's own position
                                // and advances its frame every second tick. spawnProjectile does
                                // nothing while the projectile is active, so the later calls here
                                // do not move it.
                                if (this.fighterType[i] == 0) {
                                    this.spawnProjectile(this.posX[i], this.posY[i],
                                            this.facingLeft[i], i);
                                    ++this.actionTicks[i];
                                    if (this.actionTicks[i] % 2 == 0) {
                                        ++this.hitFrame[i];
                                    }
                                }

                                if (this.fighterType[i] == 1) {
                                    this.spawnProjectile(this.posX[i], this.posY[i],
                                            this.facingLeft[i], i);
                                    ++this.actionTicks[i];
                                    if (this.actionTicks[i] % 2 == 0) {
                                        ++this.hitFrame[i];
                                    }
                                }

                                if (this.fighterType[i] == 2) {
                                    this.spawnProjectile(this.posX[i], this.posY[i],
                                            this.facingLeft[i], i);
                                    ++this.actionTicks[i];
                                    if (this.actionTicks[i] % 2 == 0) {
                                        ++this.hitFrame[i];
                                    }
                                }

                                // The special holds the fighter in place while its projectile
                                // runs. Starting from hitFrame -1 and actionTicks 0, the frame
                                // reaches 0 after two ticks, 1 after four and 2 after six, when
                                // the end check hands over to action 20.
                                this.velY[i] = 0;
                                this.velX[i] = 0;
                                this.animFrameStart = new int[] { 20, 22, 0, 0 };
                                this.animFrameEnd = new int[] { 20, 22, 0, 0 };
                                break;
                            case 14:
                                // Jump-attack rise: above y 86 it keeps rising 12 per tick with
                                // the same drift as the plain jump, and at 86 or less it switches
                                // to its own fall, action 15. keyPressed starts it only during a
                                // plain rise, action 4.
                                if (i == 0) {
                                    if (this.posY[0] > 86) {
                                        this.velY[0] = -12;
                                        if (this.jumpDir[0] != 0) {
                                            if (this.jumpDir[0] == 1) {
                                                this.velX[0] = -6;
                                            } else if (this.jumpDir[0] == 2) {
                                                this.velX[0] = 6;
                                            }
                                        } else {
                                            this.velX[0] = 0;
                                        }
                                    } else if (this.posY[0] <= 86) {
                                        this.actionState[0] = 15;
                                    }
                                } else if (i == 1) {
                                    if (this.posY[1] > 86) {
                                        this.velY[1] = -12;
                                        if (this.facingLeft[1]) {
                                            this.velX[1] = -6;
                                        } else if (!this.facingLeft[1]) {
                                            this.velX[1] = 6;
                                        }
                                    } else if (this.posY[1] <= 86) {
                                        this.actionState[1] = 15;
                                    }
                                }

                                this.animFrameStart = new int[] { 16, 18, 0, 0 };
                                this.animFrameEnd = new int[] { 16, 18, 0, 0 };
                                break;
                            case 15:
                                // Fall of the jump attack, the same as action 5 but keeping the
                                // attack's frame.
                                if (i == 0) {
                                    if (this.posY[0] < 80) {
                                        this.velY[0] = 12;
                                        if (this.jumpDir[0] != 0) {
                                            if (this.jumpDir[0] == 1) {
                                                this.velX[0] = -6;
                                            } else if (this.jumpDir[0] == 2) {
                                                this.velX[0] = 6;
                                            }
                                        } else {
                                            this.velX[0] = 0;
                                        }
                                    } else if (this.posY[0] >= 80) {
                                        this.actionState[0] = 0;
                                    }
                                } else if (i == 1) {
                                    if (this.posY[1] < 80) {
                                        this.velY[1] = 12;
                                        if (this.facingLeft[1]) {
                                            this.velX[1] = -6;
                                        } else if (!this.facingLeft[1]) {
                                            this.velX[1] = 6;
                                        }
                                    } else if (this.posY[1] >= 80) {
                                        this.frameIndexOf[1] = 0;
                                        this.velY[1] = 0;
                                        this.actionState[1] = 0;
                                    }
                                }

                                this.animFrameStart = new int[] { 16, 18, 0, 0 };
                                this.animFrameEnd = new int[] { 16, 18, 0, 0 };
                                break;
                            case 16:
                                // Actions 16 and 17 stand still on frame 0 with the bottom edge
                                // kept at 100; after three ticks on that frame the end check sends
                                // the player to action 2 and the opponent to walking.
                                if (this.posY[i]
                                        + this.heightTable[this.fighterType[i]][this.frameIndexOf[i]]
                                        / 2 < 100) {
                                    this.posY[i] = 100
                                            - this.heightTable[this.fighterType[i]][this.frameIndexOf[i]]
                                            / 2;
                                }

                                this.velY[i] = 0;
                                this.velX[i] = 0;
                                this.animFrameStart = new int[] { 0, 0, 0, 0 };
                                this.animFrameEnd = new int[] { 0, 0, 0, 0 };
                                break;
                            case 17:
                                if (this.posY[i]
                                        + this.heightTable[this.fighterType[i]][this.frameIndexOf[i]]
                                        / 2 < 100) {
                                    this.posY[i] = 100
                                            - this.heightTable[this.fighterType[i]][this.frameIndexOf[i]]
                                            / 2;
                                }

                                this.velY[i] = 0;
                                this.velX[i] = 0;
                                this.animFrameStart = new int[] { 0, 0, 0, 0 };
                                this.animFrameEnd = new int[] { 0, 0, 0, 0 };
                                break;
                            case 18:
                                // Rise of the second jump attack, started from a rise by KEY_NUM9;
                                // like 14, it switches to its fall, action 19, at y 86 or less.
                                if (i == 0) {
                                    if (this.posY[0] > 86) {
                                        this.velY[0] = -12;
                                        if (this.jumpDir[0] != 0) {
                                            if (this.jumpDir[0] == 1) {
                                                this.velX[0] = -6;
                                            } else if (this.jumpDir[0] == 2) {
                                                this.velX[0] = 6;
                                            }
                                        } else {
                                            this.velX[0] = 0;
                                        }
                                    } else if (this.posY[0] <= 86) {
                                        this.actionState[0] = 19;
                                    }
                                } else if (i == 1) {
                                    if (this.posY[1] > 86) {
                                        this.velY[1] = -12;
                                        if (this.facingLeft[1]) {
                                            this.velX[1] = -6;
                                        } else if (!this.facingLeft[1]) {
                                            this.velX[1] = 6;
                                        }
                                    } else if (this.posY[1] <= 86) {
                                        this.actionState[1] = 19;
                                    }
                                }

                                this.animFrameStart = new int[] { 17, 19, 0, 0 };
                                this.animFrameEnd = new int[] { 17, 19, 0, 0 };
                                break;
                            case 19:
                                if (i == 0) {
                                    if (this.posY[0] < 80) {
                                        this.velY[0] = 12;
                                        if (this.jumpDir[0] != 0) {
                                            if (this.jumpDir[0] == 1) {
                                                this.velX[0] = -6;
                                            } else if (this.jumpDir[0] == 2) {
                                                this.velX[0] = 6;
                                            }
                                        } else {
                                            this.velX[0] = 0;
                                        }
                                    } else if (this.posY[0] >= 80) {
                                        this.actionState[0] = 0;
                                    }
                                } else if (i == 1) {
                                    if (this.posY[1] < 80) {
                                        this.velY[1] = 12;
                                        if (this.facingLeft[1]) {
                                            this.velX[1] = -6;
                                        } else if (!this.facingLeft[1]) {
                                            this.velX[1] = 6;
                                        }
                                    } else if (this.posY[1] >= 80) {
                                        this.frameIndexOf[1] = 0;
                                        this.velY[1] = 0;
                                        this.actionState[1] = 0;
                                    }
                                }

                                this.animFrameStart = new int[] { 17, 19, 0, 0 };
                                this.animFrameEnd = new int[] { 17, 19, 0, 0 };
                                break;
                            case 20:
                                // Type 0's follow-up doubles the tick length to 200 ms, keeps its
                                // projectile 8 pixels in front and 5 up, and steps the projectile
                                // frame on even ticks; the end check stops it at frame 9, one past
                                // the last frame the tables hold.
                                this.velY[i] = 0;
                                this.velX[i] = 0;
                                if (this.fighterType[i] == 0) {
                                    this.frameDelay = 200;
                                    if (this.facingLeft[i]) {
                                        this.spawnProjectile(this.posX[i] - 8, this.posY[i] - 5,
                                                this.facingLeft[i], i);
                                    } else {
                                        this.spawnProjectile(this.posX[i] + 8, this.posY[i] - 5,
                                                this.facingLeft[i], i);
                                    }

                                    if (this.tick % 2 == 0) {
                                        ++this.hitFrame[i];
                                    }
                                }

                                if (this.fighterType[i] == 1) {
                                    ++this.actionTicks[i];
                                    if (this.actionTicks[i] > 0) {
                                        // The type 1 follow-up fires three waves, at 30, 60 and 90
                                        // pixels ahead. Each wave shows frame 4 low (10 up) and
                                        // then frame 5 high (30 up). A wave holds frame 5 until
                                        // actionTicks reaches 3, and then 6, which starts the next
                                        // wave.
                                        if (this.hitFrame[i] == 4) {
                                            if (this.facingLeft[i]) {
                                                this.spawnProjectile(this.posX[i] - 30,
                                                        this.posY[i] - 10, this.facingLeft[i],
                                                        i);
                                            } else {
                                                this.spawnProjectile(this.posX[i] + 30,
                                                        this.posY[i] - 10, this.facingLeft[i],
                                                        i);
                                            }
                                        }

                                        if (this.hitFrame[i] == 5) {
                                            // spawnProjectile ignores calls while a projectile is
                                            // active, so it is cleared first to let the projectile
                                            // jump to the new spot.
                                            this.hitActive[i] = false;
                                            if (this.facingLeft[i]) {
                                                this.spawnProjectile(this.posX[i] - 30,
                                                        this.posY[i] - 30, this.facingLeft[i],
                                                        i);
                                            } else {
                                                this.spawnProjectile(this.posX[i] + 30,
                                                        this.posY[i] - 30, this.facingLeft[i],
                                                        i);
                                            }
                                        }

                                        // Holds the first wave on frame 5 until its three ticks
                                        // are up.
                                        if (this.hitFrame[i] > 5
                                                && this.actionTicks[i] < 3) {
                                            this.hitFrame[i] = 5;
                                        }
                                    }

                                    if (this.actionTicks[i] >= 3) {
                                        if (this.actionTicks[i] == 3) {
                                            this.hitFrame[i] = 4;
                                        }

                                        if (this.hitFrame[i] == 4) {
                                            this.hitActive[i] = false;
                                            if (this.facingLeft[i]) {
                                                this.spawnProjectile(this.posX[i] - 60,
                                                        this.posY[i] - 10, this.facingLeft[i],
                                                        i);
                                            } else {
                                                this.spawnProjectile(this.posX[i] + 60,
                                                        this.posY[i] - 10, this.facingLeft[i],
                                                        i);
                                            }
                                        }

                                        if (this.hitFrame[i] == 5) {
                                            this.hitActive[i] = false;
                                            if (this.facingLeft[i]) {
                                                this.spawnProjectile(this.posX[i] - 60,
                                                        this.posY[i] - 30, this.facingLeft[i],
                                                        i);
                                            } else {
                                                this.spawnProjectile(this.posX[i] + 60,
                                                        this.posY[i] - 30, this.facingLeft[i],
                                                        i);
                                            }
                                        }

                                        if (this.hitFrame[i] > 5
                                                && this.actionTicks[i] < 6) {
                                            this.hitFrame[i] = 5;
                                        }
                                    }

                                    if (this.actionTicks[i] >= 6) {
                                        if (this.actionTicks[i] == 6) {
                                            this.hitFrame[i] = 4;
                                        }

                                        if (this.hitFrame[i] == 4) {
                                            this.hitActive[i] = false;
                                            if (this.facingLeft[i]) {
                                                this.spawnProjectile(this.posX[i] - 90,
                                                        this.posY[i] - 10, this.facingLeft[i],
                                                        i);
                                            } else {
                                                this.spawnProjectile(this.posX[i] + 90,
                                                        this.posY[i] - 10, this.facingLeft[i],
                                                        i);
                                            }
                                        }

                                        if (this.hitFrame[i] == 5) {
                                            this.hitActive[i] = false;
                                            if (this.facingLeft[i]) {
                                                this.spawnProjectile(this.posX[i] - 90,
                                                        this.posY[i] - 30, this.facingLeft[i],
                                                        i);
                                            } else {
                                                this.spawnProjectile(this.posX[i] + 90,
                                                        this.posY[i] - 30, this.facingLeft[i],
                                                        i);
                                            }
                                        }
                                    }

                                    // Each tick moves the projectile to its next frame; the holds
                                    // above pull it back to 5 until each wave's ticks are up.
                                    ++this.hitFrame[i];
                                }

                                this.animFrameStart = new int[] { 21, 23, 0, 0 };
                                this.animFrameEnd = new int[] { 22, 23, 0, 0 };
                                break;
                            case 21:
                                // Knock-up: rises 6 and drifts 12 away from the facing per tick
                                // until y is 70 or less. From y 100 the path is 94, 88, 82, 76 and
                                // 70, and the tick that sees 70 switches to action 22 but still
                                // rises, to 64.
                                this.velY[i] = -6;
                                if (this.facingLeft[i]) {
                                    this.velX[i] = 12;
                                } else {
                                    this.velX[i] = -12;
                                }

                                if (this.posY[i] <= 70) {
                                    this.actionState[i] = 22;
                                }

                                this.animFrameStart = new int[] { 24, 25, 0, 0 };
                                this.animFrameEnd = new int[] { 24, 25, 0, 0 };
                                break;
                            case 22:
                                // Falls 8 per tick with the same drift until the bottom edge
                                // reaches 80, then stands for five ticks and turns idle, where y
                                // is pinned back to 100.
                                this.velY[i] = 8;
                                if (this.facingLeft[i]) {
                                    this.velX[i] = 12;
                                } else {
                                    this.velX[i] = -12;
                                }

                                if (this.posY[i]
                                        + this.heightTable[this.fighterType[i]][this.frameIndexOf[i]]
                                        / 2 >= 80) {
                                    ++this.actionTicks[i];
                                    this.velY[i] = 0;
                                    this.velX[i] = 0;
                                    if (this.actionTicks[i] >= 5) {
                                        this.actionState[i] = 0;
                                        this.actionTicks[i] = 0;
                                    }
                                }

                                this.animFrameStart = new int[] { 25, 26, 0, 0 };
                                this.animFrameEnd = new int[] { 25, 26, 0, 0 };
                                break;
                            case 23:
                                // The hit fighter is carried along by the attacker's horizontal
                                // speed, unless the attacker is in action 8 or 12. The end check
                                // counts five ticks of stun.
                                if (i == 1 && this.actionState[0] != 8
                                        && this.actionState[0] != 12) {
                                    this.velX[1] = this.velX[0];
                                    this.velY[1] = 0;
                                }

                                if (i == 0 && this.actionState[1] != 8
                                        && this.actionState[1] != 12) {
                                    this.velX[0] = this.velX[1];
                                    this.velY[0] = 0;
                                }

                                this.animFrameStart = new int[] { 23, 24, 0, 0 };
                                this.animFrameEnd = new int[] { 23, 24, 0, 0 };
                                break;
                            case 24:
                                // Action 24 stands still and, for type 0, holds the projectile
                                // frame at 1 so action 25 counts on from there; the end check
                                // moves on to 25 after three ticks.
                                this.velX[i] = 0;
                                this.velY[i] = 0;
                                if (this.fighterType[i] == 0) {
                                    this.hitFrame[i] = 1;
                                }

                                this.animFrameStart = new int[] { 9, 0, 0, 0 };
                                this.animFrameEnd = new int[] { 9, 0, 0, 0 };
                                break;
                            case 25:
                                // Type 0 walks forward 4 per tick and fires a projectile 5 pixels
                                // ahead and 5 up that also moves 4 per tick; spawnProjectile
                                // places it only while none is active, and its frame steps every
                                // tick.
                                if (this.fighterType[i] == 0) {
                                    if (this.facingLeft[i]) {
                                        this.velX[i] = -4;
                                    } else {
                                        this.velX[i] = 4;
                                    }

                                    this.velY[i] = 0;
                                    ++this.actionTicks[i];
                                    if (this.facingLeft[i]) {
                                        this.spawnProjectile(this.posX[i] - 5, this.posY[i] - 5,
                                                this.facingLeft[i], i);
                                        this.hitVelX[i] = -4;
                                        this.hitVelY[i] = 0;
                                    } else {
                                        this.spawnProjectile(this.posX[i] + 5, this.posY[i] - 5,
                                                this.facingLeft[i], i);
                                        this.hitVelX[i] = 4;
                                        this.hitVelY[i] = 0;
                                    }

                                    ++this.hitFrame[i];
                                }

                                // Type 1 dashes forward 12 for one tick; its frame range is a
                                // single frame, so the end check returns it to idle on the same
                                // tick.
                                if (this.fighterType[i] == 1) {
                                    if (this.facingLeft[i]) {
                                        this.velX[i] = -12;
                                    } else {
                                        this.velX[i] = 12;
                                    }

                                    this.velY[i] = 0;
                                }

                                this.animFrameStart = new int[] { 10, 0, 0, 0 };
                                this.animFrameEnd = new int[] { 10, 0, 0, 0 };
                                break;
                            case 28:
                                // Forward dash on a single frame: the fighter moves 12 pixels on
                                // the tick the dash starts, and the end check then stops it and
                                // clears the double-tap counters.
                                if (this.facingLeft[i]) {
                                    this.velX[i] = -12;
                                } else {
                                    this.velX[i] = 12;
                                }

                                this.velY[i] = 0;
                                this.animFrameStart = new int[] { 6, 5, 0, 0 };
                                this.animFrameEnd = new int[] { 6, 5, 0, 0 };
                                break;
                            case 29:
                                // Backward dash, the same as action 28 with the direction
                                // reversed.
                                if (this.facingLeft[i]) {
                                    this.velX[i] = 12;
                                } else {
                                    this.velX[i] = -12;
                                }

                                this.velY[i] = 0;
                                this.animFrameStart = new int[] { 7, 6, 0, 0 };
                                this.animFrameEnd = new int[] { 7, 6, 0, 0 };
                                break;
                            case 30:
                                // Block: stands on one frame and is pushed along by the attacker's
                                // horizontal speed unless the attacker is in action 8 or 12; the
                                // end check releases it after four ticks.
                                this.velX[i] = 0;
                                this.velY[i] = 0;
                                if (i == 1 && this.actionState[0] != 8
                                        && this.actionState[0] != 12) {
                                    this.velX[1] = this.velX[0];
                                    this.velY[1] = 0;
                                }

                                if (i == 0 && this.actionState[1] != 8
                                        && this.actionState[1] != 12) {
                                    this.velX[0] = this.velX[1];
                                    this.velY[0] = 0;
                                }

                                this.animFrameStart = new int[] { 26, 28, 0, 0 };
                                this.animFrameEnd = new int[] { 26, 28, 0, 0 };
                                break;
                            case 31:
                                // Second block, the same as action 30 on frame 0.
                                this.velX[i] = 0;
                                this.velY[i] = 0;
                                if (i == 1 && this.actionState[0] != 8
                                        && this.actionState[0] != 12) {
                                    this.velX[1] = this.velX[0];
                                    this.velY[1] = 0;
                                }

                                if (i == 0 && this.actionState[1] != 8
                                        && this.actionState[1] != 12) {
                                    this.velX[0] = this.velX[1];
                                    this.velY[0] = 0;
                                }

                                this.animFrameStart = new int[] { 0, 0, 0, 0 };
                                this.animFrameEnd = new int[] { 0, 0, 0, 0 };
                                break;
                            case 32:
                                // Winning pose, set for the round winner; the fighter stands still
                                // on it.
                                this.velX[i] = 0;
                                this.velY[i] = 0;
                                this.animFrameStart = new int[] { 21, 27, 0, 0 };
                                this.animFrameEnd = new int[] { 22, 27, 0, 0 };
                                break;
                            default:
                                break;
                        }

                        // Sends a fighter that stands still on one of the low frames back to idle
                        // unless a direction is held or the action is one of those listed. The
                        // frame limit is 7, 6 or 4 and is chosen by selectedChar, for both slots.
                        if (this.velX[i] == 0
                                && this.velY[i] == 0
                                && this.frameIndexOf[i] <= 7
                                && this.state == 8
                                && this.heldDirection == 0
                                && this.selectedChar == 0
                                && this.actionState[i] != 23
                                && this.actionState[i] != 13
                                && this.actionState[i] != 6
                                && this.actionState[i] != 9
                                && this.actionState[i] != 24
                                && this.actionState[i] != 25
                                && this.actionState[i] != 20
                                && this.actionState[i] != 16
                                && this.actionState[i] != 17
                                && this.actionState[i] != 28
                                && this.actionState[i] != 29
                                && this.actionState[i] != 30
                                && this.actionState[i] != 31
                                || this.velX[i] == 0 && this.velY[i] == 0
                                && this.frameIndexOf[i] <= 6 && this.state == 8
                                && this.heldDirection == 0 && this.selectedChar == 1
                                && this.actionState[i] != 23
                                && this.actionState[i] != 13
                                && this.actionState[i] != 6
                                && this.actionState[i] != 9
                                && this.actionState[i] != 24
                                && this.actionState[i] != 25
                                && this.actionState[i] != 20
                                && this.actionState[i] != 16
                                && this.actionState[i] != 17
                                && this.actionState[i] != 28
                                && this.actionState[i] != 29
                                && this.actionState[i] != 30
                                && this.actionState[i] != 31
                                && this.actionState[i] != 26
                                && this.actionState[i] != 27
                                || this.velX[i] == 0 && this.velY[i] == 0
                                && this.frameIndexOf[i] <= 4 && this.state == 8
                                && this.heldDirection == 0 && this.selectedChar == 2
                                && this.actionState[i] != 23
                                && this.actionState[i] != 13
                                && this.actionState[i] != 6
                                && this.actionState[i] != 9
                                && this.actionState[i] != 24
                                && this.actionState[i] != 25
                                && this.actionState[i] != 20
                                && this.actionState[i] != 16
                                && this.actionState[i] != 17
                                && this.actionState[i] != 28
                                && this.actionState[i] != 29
                                && this.actionState[i] != 30
                                && this.actionState[i] != 31) {
                            this.actionState[i] = 0;
                        }

                        // Frame advance: idle steps every second tick, walking and action 20 every
                        // tick, most other actions every third tick, and actions 21 and 22 never;
                        // the range clamp below wraps the frame back to the start of the action.
                        if (this.actionState[i] == 0 || this.actionState[i] == 20) {
                            if (this.actionState[i] == 0) {
                                ++this.idleTicks[i];
                                if (this.idleTicks[i] % 2 == 0) {
                                    ++this.frameIndexOf[i];
                                }
                            }

                            if (this.actionState[i] == 20) {
                                ++this.frameIndexOf[i];
                            }
                        } else if (this.actionState[i] != 0 && this.actionState[i] != 20
                                && this.actionState[i] != 1 && this.tick % 3 == 0
                                && this.actionState[i] != 21 && this.actionState[i] != 22) {
                            ++this.frameIndexOf[i];
                        }

                        if (this.actionState[i] == 1) {
                            ++this.frameIndexOf[i];
                        }

                        // Stops the player from walking into the opponent. This applies when
                        // holding right (heldDirection 2) while left of it within 15 pixels, or
                        // holding left (heldDirection 1) while right of it. Hit and block actions
                        // are exempt, so pushes still apply.
                        if (this.posX[0] - this.posX[1] > -15 && this.heldDirection == 2
                                && this.posX[0] < this.posX[1] && this.actionState[0] != 21
                                && this.actionState[0] != 22 && this.actionState[0] != 23
                                && this.actionState[0] != 30 && this.actionState[0] != 31) {
                            this.velX[0] = 0;
                        }

                        if (this.posX[0] - this.posX[1] < 15 && this.heldDirection == 1
                                && this.posX[0] > this.posX[1] && this.actionState[0] != 21
                                && this.actionState[0] != 22 && this.actionState[0] != 23
                                && this.actionState[0] != 30 && this.actionState[0] != 31) {
                            this.velX[0] = 0;
                        }

                        // Horizontal moves happen only inside the arena: the fighter must be right
                        // of x 15 or moving right from its left, and the step must end left of 110
                        // or start right of 110 going left. y and the projectile always move.
                        if ((this.posX[i] > 15 || this.posX[i] < 15 && this.velX[i] > 0)
                                && (this.posX[i] + this.velX[i] < 110 || this.posX[i] > 110
                                        && this.velX[i] < 0) && this.screenOffset <= 128) {
                            this.posX[i] += this.velX[i];
                        }

                        this.posY[i] += this.velY[i];
                        this.hitX[i] += this.hitVelX[i];
                        this.hitY[i] += this.hitVelY[i];
                        // Idle and walking fighters are pinned to the ground line at y 100.
                        if ((this.actionState[i] == 0 || this.actionState[i] == 1)
                                && this.posY[i] != 100) {
                            this.posY[i] = 100;
                        }

                        // A frame outside the action's range restarts at its first frame; this
                        // both loops animations and picks the first frame of a newly set action.
                        if (this.frameIndexOf[i] < this.animFrameStart[this.fighterType[i]]
                                || this.frameIndexOf[i] > this.animFrameEnd[this.fighterType[i]]) {
                            this.frameIndexOf[i] = this.animFrameStart[this.fighterType[i]];
                        }

                        // the animation reached its last frame: move to the follow-up action
                        if (this.frameIndexOf[i] == this.animFrameEnd[this.fighterType[i]]) {
                            switch (this.actionState[i]) {
                                case 3:
                                    // Starts the rise once the windup has counted 2 ticks.
                                    if (this.actionTicks[i] == 2) {
                                        this.actionState[i] = 4;
                                        this.actionTicks[i] = 0;
                                    }
                                    break;
                                case 6:
                                    // Counts ticks on the last frame; once the count passes 2 the
                                    // attack goes on to action 7 if the opponent is still in
                                    // reach, or else ends in idle.
                                    ++this.actionTicks[i];
                                    if (this.actionTicks[i] > 2) {
                                        this.actionTicks[i] = 0;
                                        if (Math.abs(this.posX[0] - this.posX[1]) <= this.attackRange[this.fighterType[i]][0]
                                                && this.actionState[i] != 30
                                                && this.actionState[i] != 31) {
                                            this.actionState[i] = 7;
                                        } else {
                                            this.actionState[i] = 0;
                                        }
                                    }
                                    break;
                                case 7:
                                    // Actions 7 and 8 chain straight through, each ending on its
                                    // last frame.
                                    this.actionState[i] = 8;
                                    break;
                                case 8:
                                    this.actionState[i] = 0;
                                    break;
                                case 9:
                                    ++this.actionTicks[i];
                                    if (this.actionTicks[i] > 2) {
                                        this.actionTicks[i] = 0;
                                        if (Math.abs(this.posX[0] - this.posX[1]) <= this.attackRange[this.fighterType[i]][1]
                                                && this.actionState[i] != 30
                                                && this.actionState[i] != 31) {
                                            this.actionState[i] = 10;
                                        } else {
                                            this.actionState[i] = 0;
                                        }
                                    }
                                    break;
                                case 10:
                                    this.actionState[i] = 11;
                                    break;
                                case 11:
                                    this.actionState[i] = 12;
                                    break;
                                case 12:
                                    this.actionState[i] = 0;
                                    break;
                                case 13:
                                    // The special hands over to its follow-up, action 20, once the
                                    // projectile has moved past frame 1. Type 0 continues with
                                    // projectile frame 5 and type 1 with frame 4.
                                    if (this.fighterType[i] == 0) {
                                        if (this.hitFrame[i] > 1) {
                                            this.hitActive[i] = false;
                                            this.actionTicks[i] = 0;
                                            this.hitFrame[i] = 5;
                                            this.actionState[i] = 20;
                                        }
                                    } else if (this.fighterType[i] == 1
                                            && this.hitFrame[i] > 1) {
                                        this.hitActive[i] = false;
                                        this.actionTicks[i] = 0;
                                        this.hitFrame[i] = 4;
                                        this.actionState[i] = 20;
                                    }
                                    break;
                                case 16:
                                case 17:
                                    ++this.actionTicks[i];
                                    if (this.actionTicks[i] >= 3) {
                                        this.actionTicks[i] = 0;
                                        if (i == 0) {
                                            this.actionState[0] = 2;
                                        } else if (i == 1) {
                                            this.actionState[1] = 1;
                                        }
                                    }
                                    break;
                                case 20:
                                    // Type 0 ends when its projectile reaches frame 9. Type 1 ends
                                    // when its projectile frame is 7 after more than six ticks.
                                    if (this.fighterType[i] == 0 && this.hitFrame[i] == 9) {
                                        this.actionState[i] = 0;
                                        this.actionTicks[i] = 0;
                                        this.hitActive[i] = false;
                                        this.hitFrame[i] = -1;
                                        this.frameDelay = 100;
                                    }

                                    if (this.fighterType[i] == 1 && this.hitFrame[i] == 7
                                            && this.actionTicks[i] > 6) {
                                        this.actionState[i] = 0;
                                        this.actionTicks[i] = 0;
                                        this.hitActive[i] = false;
                                        this.hitFrame[i] = -1;
                                        this.frameDelay = 100;
                                    }
                                    break;
                                case 23:
                                    ++this.stunTicks[i];
                                    // Five ticks of stun, until the count passes 4; a fighter in
                                    // the air then falls, and one on the ground returns to idle on
                                    // frame 0.
                                    if (this.stunTicks[i] > 4) {
                                        if (this.posY[i] < 100) {
                                            this.actionState[i] = 5;
                                            this.stunTicks[i] = 0;
                                        } else if (this.posY[i] >= 100) {
                                            this.frameIndexOf[i] = 0;
                                            this.actionState[i] = 0;
                                            this.stunTicks[i] = 0;
                                        }
                                    }
                                    break;
                                case 24:
                                    ++this.actionTicks[i];
                                    // After three ticks on its frame, action 24 goes on to 25 with
                                    // a fresh count.
                                    if (this.actionTicks[i] == 3) {
                                        this.actionTicks[i] = 0;
                                        this.actionState[i] = 25;
                                    }
                                    break;
                                case 25:
                                    if (this.fighterType[i] == 0) {
                                        // Loops the projectile frame between 2 and 3. From frame 1
                                        // it goes 2 and 3, then 4 is turned back to 2, and so on;
                                        // on the seventh tick actionTicks is 7 and the frame is 4,
                                        // which ends the action and clears the projectile.
                                        if (this.hitFrame[i] > 3 && this.actionTicks[i] < 7) {
                                            this.hitFrame[i] = 2;
                                        }

                                        if (this.hitFrame[i] > 3 && this.actionTicks[i] == 7) {
                                            this.actionState[i] = 0;
                                            this.hitFrame[i] = -1;
                                            this.hitActive[i] = false;
                                            this.actionTicks[i] = 0;
                                            this.hitVelX[i] = 0;
                                            this.hitVelY[i] = 0;
                                        }
                                    }

                                    if (this.fighterType[i] == 1) {
                                        // Type 1's dash ends on the tick it starts.
                                        this.velX[i] = 0;
                                        this.actionState[i] = 0;
                                    }
                                    break;
                                case 28:
                                    // Dash over: the fighter stops and all double-tap counters are
                                    // cleared, so the next left or right press walks again.
                                    this.velX[i] = 0;
                                    this.velY[i] = 0;
                                    this.leftTaps = 0;
                                    this.leftTapTicks = 0;
                                    this.rightTaps = 0;
                                    this.rightTapTicks = 0;
                                    this.actionState[i] = 0;
                                    break;
                                case 29:
                                    this.velX[i] = 0;
                                    this.velY[i] = 0;
                                    this.leftTaps = 0;
                                    this.leftTapTicks = 0;
                                    this.rightTaps = 0;
                                    this.rightTapTicks = 0;
                                    this.actionState[i] = 0;
                                    break;
                                case 30:
                                    // A block lasts four ticks on its frame before the fighter is
                                    // idle again.
                                    ++this.actionTicks[i];
                                    if (this.actionTicks[i] >= 4) {
                                        this.actionState[i] = 0;
                                        this.actionTicks[i] = 0;
                                    }
                                    break;
                                case 31:
                                    ++this.actionTicks[i];
                                    if (this.actionTicks[i] >= 4) {
                                        this.actionState[i] = 0;
                                        this.actionTicks[i] = 0;
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    }

                    // opponent's projectile against the player, only on a frame that the hit
                    // tables hold
                    if (this.hitActive[1] && this.hitFrame[1] >= 0
                            && this.hitFrame[1] < this.hitWidth.length
                            && Math.abs(this.hitX[1] - this.posX[0]) <= this.widthTable[this.fighterType[0]][this.frameIndexOf[0]]
                            / 2
                            + this.hitWidth[this.hitFrame[1]]
                            / 2
                            && Math.abs(this.hitY[1] - this.posY[0]) <= this.heightTable[this.fighterType[0]][this.frameIndexOf[0]]
                            / 2
                            + this.hitHeight[this.hitFrame[1]]
                            / 2
                            && this.actionState[0] != 21
                            && this.actionState[0] != 22
                            && this.actionState[0] != 23) {
                        // Holding away blocks with action 30; otherwise the projectile costs the
                        // player 6 health, adds 4 rage and knocks it up. As with body contact,
                        // holding away while in a listed action does neither.
                        if ((this.facingLeft[0] && this.pendingRight || !this.facingLeft[0]
                                && this.pendingLeft)
                                && this.actionState[0] != 20
                                && this.actionState[0] != 21
                                && this.actionState[0] != 22
                                && this.actionState[0] != 24
                                && this.actionState[0] != 25
                                && this.actionState[0] != 26
                                && this.actionState[0] != 27
                                && this.actionState[0] != 18
                                && this.actionState[0] != 19
                                && this.actionState[0] != 13
                                && this.actionState[0] != 14
                                && this.actionState[0] != 15
                                && this.actionState[0] != 3
                                && this.actionState[0] != 4
                                && this.actionState[0] != 5) {
                            this.actionState[0] = 30;
                        } else if (this.facingLeft[0] && !this.pendingRight
                                || !this.facingLeft[0] && !this.pendingLeft) {
                            this.actionState[0] = 21;
                            this.health0 -= 6;
                            this.rage += 4;
                        }

                        if (this.rage > 38) {
                            this.rage = 38;
                        }

                        this.frameDelay = 100;
                        this.hitActive[0] = false;
                        this.hitFrame[0] = -1;
                        this.hitVelX[0] = 0;
                        this.hitVelY[0] = 0;
                    }

                    // player's projectile against the opponent, likewise
                    if (this.hitActive[0] && this.hitFrame[0] >= 0
                            && this.hitFrame[0] < this.hitWidth.length
                            && Math.abs(this.hitX[0] - this.posX[1]) <= this.widthTable[this.fighterType[1]][this.frameIndexOf[1]]
                            / 2
                            + this.hitWidth[this.hitFrame[0]]
                            / 2
                            && Math.abs(this.hitY[0] - this.posY[1]) <= this.heightTable[this.fighterType[1]][this.frameIndexOf[1]]
                            / 2
                            + this.hitHeight[this.hitFrame[0]]
                            / 2
                            && this.actionState[1] != 21
                            && this.actionState[1] != 22
                            && this.actionState[1] != 23) {
                        // The opponent blocks a projectile when a first coin flip is 0 and it is
                        // free; otherwise a second flip of 1 costs it 6 health and 4 energy and
                        // knocks it up.
                        if (Math.abs(this.random.nextInt() % 2) == 0
                                && this.actionState[1] != 20
                                && this.actionState[1] != 21
                                && this.actionState[1] != 22
                                && this.actionState[1] != 24
                                && this.actionState[1] != 25
                                && this.actionState[1] != 26
                                && this.actionState[1] != 27
                                && this.actionState[1] != 18
                                && this.actionState[1] != 19
                                && this.actionState[1] != 13
                                && this.actionState[1] != 14
                                && this.actionState[1] != 15
                                && this.actionState[1] != 3
                                && this.actionState[1] != 4
                                && this.actionState[1] != 5
                                && this.actionState[0] != 28
                                && this.actionState[0] != 29) {
                            if (this.actionState[1] != 2 && this.actionState[1] != 16
                                    && this.actionState[1] != 17) {
                                this.actionState[1] = 30;
                            } else {
                                this.actionState[1] = 31;
                            }
                        } else if (Math.abs(this.random.nextInt() % 2) != 0) {
                            this.actionState[1] = 21;
                            this.health1 -= 6;
                            this.energy1 -= 4;
                        }

                        if (this.energy1 < 117) {
                            this.energy1 = 117;
                        }

                        this.frameDelay = 100;
                        this.hitActive[1] = false;
                        this.hitFrame[1] = -1;
                        this.hitVelX[1] = 0;
                        this.hitVelY[1] = 0;
                    }
                }

                // After a second round win the result stays on screen for 20 ticks, 2 seconds at
                // 100 ms, before the main menu returns. resetGame there also clears both win
                // flags, since index 1 is set.
                if (this.playerWon[1]) {
                    ++this.winDelay;
                    if (this.winDelay >= 20 && this.resultMode == 1) {
                        this.state = 2;
                        this.resetGame();
                        this.loadMenuImages();
                        this.titleImage = null;
                        System.gc();
                    }

                    if (this.winDelay >= 20 && this.resultMode == 2) {
                        this.state = 2;
                        this.resetGame();
                        this.loadMenuImages();
                        System.gc();
                    }
                } else if (this.playerLost[1]) {
                    ++this.winDelay;
                    // A second loss leaves the fight the same way after 20 ticks, dropping the
                    // background and setting resultMode back to 1.
                    if (this.winDelay >= 20) {
                        this.state = 2;
                        this.titleImage = null;
                        this.loadMenuImages();
                        System.gc();
                        this.resetGame();
                        this.resultMode = 1;
                    }
                }

                // scroll the background while the player walks past the middle
                if (this.posX[0] > 64 && this.velX[0] > 0) {
                    this.scrollStep = 4;
                    this.screenOffset += this.scrollStep;
                } else if (this.screenOffset > 0 && this.velX[0] < 0 && this.posX[0] < 64) {
                    this.scrollStep = -4;
                    this.screenOffset += this.scrollStep;
                }

                // scrollStep drops to 0 on any tick the player does not move.
                if (this.velX[0] == 0) {
                    this.scrollStep = 0;
                }

                // screenOffset is capped at 128. It cannot fall below 0 here: it moves in steps of
                // 4 from 0, and the leftward step needs it above 0, so at least 4.
                if (this.screenOffset > 128) {
                    this.screenOffset = 128;
                }
                break;
            default:
                break;
        }
    }

    public final void handleInput() {
        // Select is handled first and returns, so on a tick with a pending select no other key is
        // looked at, not even fight movement.
        if (this.pendingSelect) {
            switch (this.state) {
                case 2:
                    // Main menu rows: 0 starts a new game, clearing round wins and loading the
                    // character-choice images; 1 opens help; 2 asks the application to end.
                    switch (this.menuCursor) {
                        case 0:
                            this.unloadMenuImages();
                            this.restartGame();
                            this.loadTabImages();
                            this.setScene(6);
                            break;
                        case 1:
                            this.setScene(5);
                            break;
                        case 2:
                            try {
                                this.owner.notifyDestroyed();
                            } catch (Exception ex) {
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case 5:
                    // Select pages forward through help and stays on the last page, 4.
                    if (this.subPage < 4) {
                        ++this.subPage;
                    } else {
                        this.subPage = 4;
                    }
                    break;
                case 6:
                    // Confirms the character: the chosen one goes to slot 0 and the other to slot
                    // 1. resetPlayer decides the slot from selectedChar, which update copied from
                    // this cursor on earlier ticks.
                    switch (this.menuCursor) {
                        case 0:
                            this.resetPlayer(0);
                            this.resetPlayer(1);
                            this.opponentChar = 1;
                            break;
                        case 1:
                            this.resetPlayer(1);
                            this.resetPlayer(0);
                            this.opponentChar = 0;
                            break;
                        default:
                            break;
                    }

                    this.setScene(7);
                    break;
                case 8:
                    try {
                        // In the fight, select opens the pause menu.
                        this.setScene(9);
                    } catch (Exception ex) {
                    }
                    break;
                case 9:
                    // Pause menu rows: 0 resumes the fight, 1 starts a new game, 2 opens help and
                    // remembers to come back here, 3 asks the application to end.
                    switch (this.menuCursor) {
                        case 0:
                            this.setScene(8);
                            break;
                        case 1:
                            this.unloadMenuImages();
                            this.restartGame();
                            this.loadTabImages();
                            this.setScene(6);
                            break;
                        case 2:
                            this.helpFromPause = true;
                            this.setScene(5);
                            break;
                        case 3:
                            try {
                                this.owner.notifyDestroyed();
                            } catch (Exception ex) {
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case 14:
                    this.setScene(2);
                    break;
                default:
                    break;
            }

            this.pendingSelect = false;
            return;
        }

        if (this.pendingBack) {
            switch (this.state) {
                case 4:
                    // Back from state 4 returns to whichever menu help was opened from.
                    if (!this.helpFromPause) {
                        this.setScene(2);
                    } else {
                        this.setScene(9);
                    }
                    break;
                case 5:
                    // On the help pages back first pages forward to the last page, so leaving
                    // takes as many presses as pages remain, and then returns to the menu help
                    // came from.
                    if (this.subPage < 4) {
                        ++this.subPage;
                        break;
                    }

                    if (!this.helpFromPause) {
                        this.setScene(2);
                    } else {
                        this.helpFromPause = false;
                        this.setScene(9);
                    }
                    break;
                default:
                    break;
            }

            this.pendingBack = false;
            return;
        }

        // Attack works like select on the menus.
        if (this.pendingAttack) {
            switch (this.state) {
                case 2:
                    switch (this.menuCursor) {
                        case 0:
                            this.unloadMenuImages();
                            this.restartGame();
                            this.loadTabImages();
                            this.setScene(6);
                            break;
                        case 1:
                            this.setScene(5);
                            break;
                        case 2:
                            try {
                                this.owner.notifyDestroyed();
                            } catch (Exception ex) {
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case 5:
                    if (this.subPage < 4) {
                        ++this.subPage;
                    } else {
                        this.subPage = 4;
                    }
                    break;
                case 6:
                    switch (this.menuCursor) {
                        case 0:
                            this.resetPlayer(0);
                            this.resetPlayer(1);
                            this.opponentChar = 1;
                            break;
                        case 1:
                            this.resetPlayer(1);
                            this.resetPlayer(0);
                            this.opponentChar = 0;
                            break;
                        default:
                            break;
                    }

                    this.setScene(7);
                    break;
                case 8:
                    // In the fight attack is only cleared; KEY_NUM5, which sets it, already
                    // started its action in keyPressed.
                    this.pendingAttack = false;
                    break;
                case 9:
                    switch (this.menuCursor) {
                        case 0:
                            this.setScene(8);
                            break;
                        case 1:
                            this.unloadMenuImages();
                            this.restartGame();
                            this.loadTabImages();
                            this.setScene(6);
                            break;
                        case 2:
                            this.helpFromPause = true;
                            this.setScene(5);
                            break;
                        case 3:
                            try {
                                this.owner.notifyDestroyed();
                            } catch (Exception ex) {
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case 14:
                    this.setScene(2);
                    break;
                default:
                    break;
            }

            this.pendingAttack = false;
            return;
        }

        if (this.pendingLeft) {
            switch (this.state) {
                case 2:
                    // Left steps the cursor back with wrap-around: from row 0 it goes to the last
                    // row, 2 on the main menu and 1 on character choice.
                    if (this.menuCursor > 0) {
                        --this.menuCursor;
                    } else {
                        this.menuCursor = 2;
                    }
                    break;
                case 6:
                    if (this.menuCursor > 0) {
                        --this.menuCursor;
                    } else {
                        this.menuCursor = 1;
                    }

                    this.pendingLeft = false;
                    break;
                default:
                    break;
            }

            // In the fight the flag stays set while the key is held, for the block tests in
            // update; keyReleased clears it.
            if (this.state != 8) {
                this.pendingLeft = false;
            }
        }

        if (this.pendingRight) {
            switch (this.state) {
                case 2:
                    // Right steps the cursor forward, wrapping from the last row back to 0.
                    if (this.menuCursor < 2) {
                        ++this.menuCursor;
                    } else {
                        this.menuCursor = 0;
                    }
                    break;
                case 6:
                    if (this.menuCursor < 1) {
                        ++this.menuCursor;
                    } else {
                        this.menuCursor = 0;
                    }

                    this.pendingRight = false;
                    break;
                default:
                    break;
            }

            if (this.state != 8) {
                this.pendingRight = false;
            }
        }

        if (this.pendingUp) {
            switch (this.state) {
                case 4:
                case 5:
                    if (this.subPage > 0) {
                        --this.subPage;
                    } else {
                        this.subPage = 0;
                    }
                    break;
                case 8:
                    // Up in the fight jumps straight up from idle once the countdown is over; the
                    // flag is cleared either way, so a press during the countdown is dropped.
                    if (this.tick >= 15) {
                        if (this.actionState[0] == 0) {
                            switch (this.selectedChar) {
                                case 0:
                                    this.frameIndexOf[0] = 14;
                                    break;
                                case 1:
                                    this.frameIndexOf[0] = 16;
                                    break;
                                default:
                                    break;
                            }

                            this.jumpDir[0] = 0;
                            this.actionState[0] = 3;
                        }

                        this.pendingUp = false;
                    }
                    break;
                case 9:
                    // Up on the pause menu wraps from row 0 to row 3.
                    if (this.menuCursor > 0) {
                        --this.menuCursor;
                    } else {
                        this.menuCursor = 3;
                    }
                    break;
                default:
                    break;
            }

            this.pendingUp = false;
        }

        if (this.pendingDownAction) {
            switch (this.state) {
                case 4:
                case 5:
                    if (this.subPage < 4) {
                        ++this.subPage;
                    } else {
                        this.subPage = 4;
                    }
                    break;
                case 8:
                    // Down in the fight puts an idle player in action 2, which lasts until the key
                    // is released.
                    if (this.tick >= 15) {
                        if (this.actionState[0] == 0) {
                            switch (this.selectedChar) {
                                case 0:
                                    this.frameIndexOf[0] = 8;
                                    break;
                                case 1:
                                    this.frameIndexOf[0] = 7;
                                    break;
                                default:
                                    break;
                            }

                            this.actionState[0] = 2;
                        }

                        this.pendingDownAction = false;
                    }
                    break;
                case 9:
                    // Down on the pause menu wraps from row 3 to row 0.
                    if (this.menuCursor < 3) {
                        ++this.menuCursor;
                    } else {
                        this.menuCursor = 0;
                    }
                    break;
                default:
                    break;
            }

            this.pendingDownAction = false;
        }

        switch (this.state) {
            case 8:
                // Fight movement from held keys, once per tick after the countdown. The player's
                // velocity is cleared first, so it is nonzero only on ticks where a direction key
                // is still held.
                if (this.tick >= 15) {
                    this.velX[0] = 0;
                    this.velY[0] = 0;
                    // '1' jumps left (jumpDir 1) and '3' jumps right (jumpDir 2), after
                    // turning toward the opponent. The jump starts only from idle.
                    if (0 != (this.keyFlags & 131072)) {
                        if (this.posX[0] < this.posX[1]
                                && (this.actionState[0] == 0 || this.actionState[0] == 1)) {
                            this.facingLeft[0] = false;
                        } else if (this.posX[0] > this.posX[1]
                                && (this.actionState[0] == 0 || this.actionState[0] == 1)) {
                            this.facingLeft[0] = true;
                        }

                        if (this.actionState[0] == 0) {
                            this.jumpDir[0] = 1;
                            this.actionState[0] = 3;
                            switch (this.selectedChar) {
                                case 0:
                                    this.frameIndexOf[0] = 14;
                                    break;
                                case 1:
                                    this.frameIndexOf[0] = 16;
                                    break;
                                default:
                                    break;
                            }
                        }
                    } else if (0 != (this.keyFlags & 524288)) {
                        if (this.posX[0] < this.posX[1]
                                && (this.actionState[0] == 0 || this.actionState[0] == 1)) {
                            this.facingLeft[0] = false;
                        } else if (this.posX[0] > this.posX[1]
                                && (this.actionState[0] == 0 || this.actionState[0] == 1)) {
                            this.facingLeft[0] = true;
                        }

                        if (this.actionState[0] == 0) {
                            this.jumpDir[0] = 2;
                            this.actionState[0] = 3;
                            switch (this.selectedChar) {
                                case 0:
                                    this.frameIndexOf[0] = 14;
                                    break;
                                case 1:
                                    this.frameIndexOf[0] = 16;
                                    break;
                                default:
                                    break;
                            }
                        }
                    } else if (0 == (this.keyFlags & 8388608)
                            && 0 == (this.keyFlags & 33554432)) {
                        if (0 != (this.keyFlags & 1048576)) {
                            // A tap window older than 3 ticks is dropped, so this press walks
                            // instead of dashing.
                            if (this.leftTapTicks > 3) {
                                this.leftTapTicks = 0;
                                this.leftTaps = 0;
                            }

                            // a quick double tap dashes instead of walking
                            if (this.actionState[0] != 2 && this.state == 8 && this.leftTapTicks == 0) {
                                this.velX[0] = -4;
                            } else if (this.actionState[0] != 2 && this.state == 8
                                    && this.leftTapTicks > 0
                                    && this.leftTapTicks <= 3
                                    && (this.actionState[0] == 0 || this.actionState[0] == 1)) {
                                if (this.facingLeft[0]) {
                                    this.actionState[0] = 28;
                                } else {
                                    this.actionState[0] = 29;
                                }
                            }

                            // Records the walk direction for the walk-into-opponent stop and the
                            // idle fallback in update.
                            this.heldDirection = 1;
                        }

                        if (0 != (this.keyFlags & 4194304)) {
                            if (this.rightTapTicks > 3) {
                                this.rightTapTicks = 0;
                                this.rightTaps = 0;
                            }

                            if (this.actionState[0] != 2 && this.state == 8 && this.rightTapTicks == 0) {
                                this.velX[0] = 4;
                            } else if (this.actionState[0] != 2 && this.state == 8
                                    && this.rightTapTicks > 0
                                    && this.rightTapTicks <= 3
                                    && (this.actionState[0] == 0 || this.actionState[0] == 1)) {
                                if (this.facingLeft[0]) {
                                    this.actionState[0] = 29;
                                } else {
                                    this.actionState[0] = 28;
                                }
                            }

                            this.heldDirection = 2;
                        }
                    }

                    // Facing: on walking frames (2 to 5 for selectedChar 0, 2 to 4 for 2) a moving
                    // player turns toward the opponent; on idle frames 0 and 1 moving starts the
                    // walk, action 1 on frame 2, and the player faces the opponent whether moving
                    // or not. The early returns only end the method.
                    if (this.frameIndexOf[0] != 0 && this.frameIndexOf[0] != 1) {
                        if (this.frameIndexOf[0] >= 2 && this.frameIndexOf[0] <= 5
                                && this.selectedChar == 0
                                || this.frameIndexOf[0] >= 2 && this.frameIndexOf[0] <= 4
                                && this.selectedChar == 2) {
                            if (this.velX[0] < 0) {
                                if (this.posX[0] < this.posX[1]) {
                                    this.facingLeft[0] = false;
                                } else if (this.posX[0] > this.posX[1]) {
                                    this.facingLeft[0] = true;
                                }
                            }

                            if (this.velX[0] > 0) {
                                if (this.posX[0] < this.posX[1]) {
                                    this.facingLeft[0] = false;
                                    return;
                                }

                                if (this.posX[0] > this.posX[1]) {
                                    this.facingLeft[0] = true;
                                }
                            }
                        }
                    } else {
                        if (this.velX[0] < 0) {
                            this.frameIndexOf[0] = 2;
                            if (this.posX[0] < this.posX[1]) {
                                this.facingLeft[0] = false;
                            } else if (this.posX[0] > this.posX[1]) {
                                this.facingLeft[0] = true;
                            }

                            this.actionState[0] = 1;
                        } else if (this.velX[0] > 0) {
                            this.frameIndexOf[0] = 2;
                            if (this.posX[0] < this.posX[1]) {
                                this.facingLeft[0] = false;
                            } else if (this.posX[0] > this.posX[1]) {
                                this.facingLeft[0] = true;
                            }

                            this.actionState[0] = 1;
                        }

                        if (this.velX[0] == 0) {
                            if (this.posX[0] < this.posX[1]) {
                                this.facingLeft[0] = false;
                                return;
                            }

                            if (this.posX[0] > this.posX[1]) {
                                this.facingLeft[0] = true;
                                return;
                            }
                        }
                    }
                }
                return;
            default:
                return;
        }
    }

    /**
     * New game from a menu, using the same reset as between rounds. The round wins of the last
     * game, which that reset keeps until a side has won twice, are cleared first.
     */
    public final void restartGame() {
        this.playerWon[0] = false;
        this.playerWon[1] = false;
        this.playerLost[0] = false;
        this.playerLost[1] = false;
        this.resetGame();
    }

    public final void resetGame() {
        // Puts both fighters at the start of a round: player at x 40 facing right, opponent at x
        // 88 facing left, both on the ground at 100, health 48 each, energy 100, no rage, and tick
        // 0 so the countdown runs again.
        this.winDelay = 0;
        this.frameDelay = 100;
        this.paused = false;
        this.timeLeft = 3;
        this.posX[0] = 40;
        this.posY[0] = 100;
        this.velX[0] = 0;
        this.velY[0] = 0;
        this.frameIndexOf[0] = 0;
        this.facingLeft[0] = false;
        this.actionState[0] = 0;
        this.posX[1] = 88;
        this.posY[1] = 100;
        this.velX[1] = 0;
        this.velY[1] = 0;
        this.frameIndexOf[1] = 0;
        this.facingLeft[1] = true;
        this.actionState[1] = 0;
        // Round-win flags survive a reset until one side has two; then both are cleared, so the
        // reset after the deciding round starts the next game at 0 to 0.
        if (this.playerWon[1]) {
            this.playerWon[0] = false;
            this.playerWon[1] = false;
        }

        if (this.playerLost[1]) {
            this.playerLost[0] = false;
            this.playerLost[1] = false;
        }

        this.heldDirection = 0;

        for (int i = 0; i < 2; ++i) {
            this.idleTicks[i] = 0;
            this.actionTicks[i] = 0;
            this.stunTicks[i] = 0;
            this.hitActive[i] = false;
        }

        // Also clears the menu cursor, the logo counter, the screen timer and the double-tap
        // counters, which other screens reuse.
        this.menuCursor = 0;
        this.frameIndex = 0;
        this.stateTimer = 0;
        this.leftTaps = 0;
        this.leftTapTicks = 0;
        this.rightTaps = 0;
        this.rightTapTicks = 0;
        this.health1 = 48;
        this.energy1 = 100;
        this.health0 = 48;
        this.rage = 0;
        this.tick = 0;
    }

    public final void paint(Graphics graphics) {
        graphics.setFont(this.font);
        // 根据当前界面状态绘制不同的画面
        switch (this.state) {
            case 0:
                return;
            case 1:
                // 16777215 is white (0xFFFFFF). The logo is centred with anchor 3 (HCENTER |
                // VCENTER), and frameIndex / 20 picks logo 0 for the first 20 ticks and logo 1 for
                // the next 20.
                graphics.setColor(16777215);
                graphics.fillRect(0, 0, 129, 129);
                graphics.drawImage(this.logoImages[this.frameIndex / 20], 64, 64, 3);
                return;
            case 2:
                graphics.setColor(253, 159, 34);
                graphics.fillRect(0, 0, 128, 128);
                ++this.animTick;
                graphics.drawImage(this.menuUpImage, 64, 52, 3);
                // The menu image is a strip of 7 equal rows; the clip shows one row at y 111, and
                // the strip is drawn higher by menuCursor rows so the selected row lands in the
                // window. With 16-pixel rows and cursor 2 the strip starts at y 79.
                graphics.setClip((128 - this.menuImage.getWidth()) / 2, 111, this.menuImage.getWidth(),
                        this.menuImage.getHeight() / 7);
                graphics.drawImage(this.menuImage, (128 - this.menuImage.getWidth()) / 2, 96 + 15
                        - this.menuCursor * (this.menuImage.getHeight() / 7), 0);
                // Cursor arrows: the left half of cursorImage shows left of the row and its right
                // half right of it; on two paints out of every four both sit 2 pixels further out,
                // so they appear to pulse.
                if (this.animTick % 4 < 2) {
                    graphics.setClip(
                            (128 - this.menuImage.getWidth()) / 2 - this.cursorImage.getWidth() / 2,
                            96 + 15
                                    + (this.menuImage.getHeight() / 7 - this.cursorImage.getHeight())
                                    / 2, this.cursorImage.getWidth() / 2, this.cursorImage
                                    .getHeight());
                    graphics.drawImage(this.cursorImage, (128 - this.menuImage.getWidth()) / 2
                            - this.cursorImage.getWidth() / 2, 96 + 15
                            + (this.menuImage.getHeight() / 7 - this.cursorImage.getHeight()) / 2, 0);
                    graphics.setClip((128 - this.menuImage.getWidth()) / 2 + this.menuImage.getWidth(),
                            96 + 15
                                    + (this.menuImage.getHeight() / 7 - this.cursorImage.getHeight())
                                    / 2, this.menuImage.getWidth() / 2, this.cursorImage.getHeight());
                    graphics.drawImage(this.cursorImage, (128 - this.menuImage.getWidth()) / 2
                            + this.menuImage.getWidth() - this.cursorImage.getWidth() / 2, 96 + 15
                            + (this.menuImage.getHeight() / 7 - this.cursorImage.getHeight()) / 2, 0);
                } else {
                    graphics.setClip((128 - this.menuImage.getWidth()) / 2
                            - this.cursorImage.getWidth() / 2 - 2, 96 + 15
                            + (this.menuImage.getHeight() / 7 - this.cursorImage.getHeight()) / 2,
                            this.cursorImage.getWidth() / 2, this.cursorImage.getHeight());
                    graphics.drawImage(this.cursorImage, (128 - this.menuImage.getWidth()) / 2
                            - this.cursorImage.getWidth() / 2 - 2, 96 + 15
                            + (this.menuImage.getHeight() / 7 - this.cursorImage.getHeight()) / 2, 0);
                    graphics.setClip((128 - this.menuImage.getWidth()) / 2 + this.menuImage.getWidth()
                            + 2, 96 + 15
                            + (this.menuImage.getHeight() / 7 - this.cursorImage.getHeight()) / 2,
                            this.cursorImage.getWidth() / 2, this.cursorImage.getHeight());
                    graphics.drawImage(this.cursorImage,
                            (128 - this.menuImage.getWidth()) / 2 + this.menuImage.getWidth() + 2
                                    - this.cursorImage.getWidth() / 2, 96 + 15
                                    + (this.menuImage.getHeight() / 7 - this.cursorImage.getHeight())
                                    / 2, 0);
                }

                // Restores the full-screen clip so later drawing is not cut.
                graphics.setClip(0, 0, 128, 128);
                return;
            case 5: {
                // Help page: one title for pages 0 to 2 and another for 3 and 4, then up to 7
                // lines of the page's helpText entry, each drawn in gray one pixel right and down
                // and then in white on top.
                graphics.setColor(0, 50, 200);
                graphics.fillRect(0, 0, 129, 129);
                graphics.setColor(255, 255, 255);
                graphics.drawRect(4, 4, 119, 119);
                graphics.drawRect(1, 1, 125, 125);
                if (this.subPage <= 2) {
                    graphics.drawString("\u6e38\u620f\u5e2e\u52a9", 64, 10, 17);
                }

                if (this.subPage == 3 || this.subPage == 4) {
                    graphics.drawString("[\u5173\u4e8e]", 64, 10, 17);
                }

                String[][] helpText = new String[][] {
                        {"\u6309\u952e4\u5411\u5de6\u79fb\u52a8", "\u6309\u952e5\u952e\u4e0b\u8e72",
                                "\u6309\u952e6\u5411\u53f3\u79fb\u52a8",
                                "\u6309\u952e2\u5411\u4e0a\u8df3\u8d77", "", "", "", ""},
                        {"\u6309#\u952e\u662f\u62f3", "\u63099\u952e\u662f\u811a",
                                "\u63090\u952e\u662f\u5fc5\u6740", "\u63098\u952e\u662f\u6c14\u529f",
                                "", "", "", ""},
                        {"1\u952e\u662f\u5de6\u4e0a\u8df3\u8dc3",
                                "3\u952e\u662f\u53f3\u4e0a\u8df3\u8dc3",
                                "\u8df3\u8dc3\u65f6\u6309\u62f3\u811a\u53ef\u4ee5",
                                "\u8df3\u8dc3\u811a\u4e0e\u8df3\u8dc3\u62f3", "", "", "",
                                ""},
                        {"\u793a\u4f8b\u516c\u53f8", "\u5ba2\u670d\u7535\u8bdd", "000-12345678",
                                "\u5ba2\u670d\u90ae\u7bb1", "service@games.example", "", "", "", ""},
                        {"\u5185\u5bb9\u63d0\u4f9b:\u793a\u4f8b\u5de5\u4f5c\u5ba4",
                                "\u5236\u4f5c\uff1a\u6837\u4f8b\u56e2\u961f", "", "", "", "", "",
                                ""}};

                // Lines sit fontHeight + 2 pixels apart from y 38; empty strings draw nothing
                // visible.
                for (int i = 0; i < 7; ++i) {
                    graphics.setColor(8421504);
                    graphics.drawString(helpText[this.subPage][i], this.textX + 1, (this.fontHeight + 2)
                            * i + 38 + 1, 17);
                    graphics.setColor(16777215);
                    graphics.drawString(helpText[this.subPage][i], this.textX, (this.fontHeight + 2)
                            * i + 38, 17);
                }
                return;
            }
            case 6:
                // Character choice: the highlighted character stands on the left with its focus
                // image, the other is drawn mirrored on the right, and the two option images swap
                // with the cursor.
                graphics.setColor(253, 159, 34);
                graphics.fillRect(0, 0, 128, 128);
                switch (this.menuCursor) {
                    case 0:
                        graphics.drawImage(this.tapPlayerOpImages0[1], 46, 36, 3);
                        graphics.drawImage(this.tapPlayerImages[0], 16, 95, 3);
                        graphics.drawImage(this.tabFocusImages[0], 16, 5, 3);
                        this.drawFlippedImage(graphics, this.tapPlayerImages[1], 112, 95,
                                this.tapPlayerImages[this.frameIndex].getHeight(),
                                this.tapPlayerImages[this.frameIndex].getWidth(), 0);
                        graphics.drawImage(this.tabFocusImages[1], 112, 5, 3);
                        graphics.drawImage(this.tapPlayerOpImages1[0], 82, 36, 3);
                        break;
                    case 1:
                        graphics.drawImage(this.tapPlayerOpImages0[0], 46, 36, 3);
                        graphics.drawImage(this.tapPlayerImages[1], 16, 95, 3);
                        graphics.drawImage(this.tabFocusImages[1], 16, 5, 3);
                        this.drawFlippedImage(graphics, this.tapPlayerImages[0], 112, 95,
                                this.tapPlayerImages[this.frameIndex].getHeight(),
                                this.tapPlayerImages[this.frameIndex].getWidth(), 0);
                        graphics.drawImage(this.tabFocusImages[0], 112, 5, 3);
                        graphics.drawImage(this.tapPlayerOpImages1[1], 82, 36, 3);
                        break;
                    default:
                        break;
                }

                graphics.drawImage(this.tabBackImage, 64, 44, 3);
                return;
            case 7:
                graphics.setColor(253, 159, 34);
                graphics.fillRect(0, 0, 128, 128);
                graphics.setColor(8421504);
                // Loading bar: a gray rectangle offset by 2 underneath, a white frame, and a green
                // fill of stateTimer * 99 / 23 + 1 pixels, growing from 1 to 100 over the 23
                // loading ticks; at stateTimer 10 it is 44 pixels wide.
                graphics.drawRect(this.textX - 50 + 2, 61, 101, 10);
                graphics.setColor(16777215);
                graphics.drawRect(this.textX - 50, 59, 101, 10);
                graphics.setColor(22, 211, 27);
                graphics.fillRect(this.textX - 50 + 1, 60, this.stateTimer * 99 / 23 + 1, 9);
                graphics.setColor(16777215);
                return;
            case 8: {
                // The background is centred at 64; once scrolled, a second copy 128 pixels to the
                // right fills the gap. At screenOffset 40 the copies are centred at 24 and 152.
                if (this.screenOffset == 0) {
                    graphics.drawImage(this.titleImage, 64, 64, 3);
                } else {
                    graphics.drawImage(this.titleImage, 64 - this.screenOffset, 64, 3);
                    graphics.drawImage(this.titleImage, 192 - this.screenOffset, 64, 3);
                }

                graphics.drawImage(this.timeImage, 64, 4, 3);
                // Health bars are as many pixels wide as the health left, 48 at most: the player's
                // starts at x 5 and the opponent's at x 76.
                if (this.health0 >= 0) {
                    graphics.setColor(0, 242, 61);
                    graphics.fillRect(5, 1, this.health0, 9);
                }

                if (this.health1 >= 0) {
                    graphics.setColor(0, 242, 61);
                    graphics.fillRect(76, 1, this.health1, 9);
                }

                graphics.drawImage(this.gamePlayerImages[this.selectedChar], 8, 18, 0);
                graphics.drawImage(this.gamePlayerImages[this.opponentChar], 108, 18, 0);
                graphics.drawImage(this.nuImage, 2, 120, 0);
                graphics.drawImage(this.nuImage, 112, 120, 0);
                graphics.drawImage(this.nuQiImage, 18, 120, 0);
                graphics.drawImage(this.nuQiImage, 68, 120, 0);
                // The player's rage bar is rage pixels wide, 38 when full.
                graphics.setColor(255, 0, 0);
                graphics.fillRect(20, 122, this.rage, 5);
                graphics.setColor(255, 0, 0);
                graphics.fillRect(this.energy1 - 30, 122, 100 - this.energy1, 5);
                graphics.setColor(64, 0, 64);
                // Errors while drawing the fighters are caught, so the overlays and the clock
                // below still draw.
                try {
                    for (int i = 0; i < 2; ++i) {
                        if (this.frameIndexOf[i] == 32) {
                            this.frameIndexOf[i] = 0;
                        }

                        switch (this.fighterType[i]) {
                            case 0:
                                // A fighter facing left is drawn mirrored through drawFlippedImage
                                // and others centred on their position; a small dark ellipse at y
                                // 116 goes under each, 2 pixels further left when mirrored.
                                if (this.facingLeft[i]) {
                                    this.drawFlippedImage(graphics, this.player1Frames[this.frameIndexOf[i]],
                                            this.posX[i], this.posY[i],
                                            this.player1Frames[this.frameIndexOf[i]].getHeight(),
                                            this.player1Frames[this.frameIndexOf[i]].getWidth(), 0);
                                    graphics.fillArc(this.posX[i] - 15, 116, 28, 4, 0, 360);
                                    break;
                                }

                                graphics.drawImage(this.player1Frames[this.frameIndexOf[i]], this.posX[i],
                                        this.posY[i], 3);
                                graphics.fillArc(this.posX[i] - 13, 116, 28, 4, 0, 360);
                                break;
                            case 1:
                                if (this.facingLeft[i]) {
                                    this.drawFlippedImage(graphics, this.player2Frames[this.frameIndexOf[i]],
                                            this.posX[i], this.posY[i],
                                            this.player2Frames[this.frameIndexOf[i]].getHeight(),
                                            this.player2Frames[this.frameIndexOf[i]].getWidth(), 0);
                                    graphics.fillArc(this.posX[i] - 15, 116, 28, 4, 0, 360);
                                    break;
                                }

                                graphics.drawImage(this.player2Frames[this.frameIndexOf[i]], this.posX[i],
                                        this.posY[i], 3);
                                graphics.fillArc(this.posX[i] - 13, 116, 28, 4, 0, 360);
                                break;
                            default:
                                break;
                        }

                        // A projectile is drawn only while active and on a frame the image array
                        // holds, mirrored like the fighter that fired it.
                        if (this.hitActive[i] && this.hitFrame[i] >= 0
                                && this.hitFrame[i] < this.playerItemImages.length) {
                            if (this.hitMirrored[i]) {
                                this.drawFlippedImage(graphics, this.playerItemImages[this.hitFrame[i]],
                                        this.hitX[i], this.hitY[i],
                                        this.playerItemImages[this.hitFrame[i]].getHeight(),
                                        this.playerItemImages[this.hitFrame[i]].getWidth(), 0);
                            } else {
                                graphics.drawImage(this.playerItemImages[this.hitFrame[i]], this.hitX[i],
                                        this.hitY[i], 3);
                            }
                        }
                    }
                } catch (Exception ex) {
                }

                // Paused: the label is drawn 50 pixels above the screen centre.
                if (this.paused) {
                    graphics.setColor(16777215);
                    graphics.drawString("\u6e38\u620f\u6682\u505c", this.textX, this.textY - 50, 17);
                }

                // One result mark per side after its first round win.
                if (this.playerWon[0]) {
                    graphics.drawImage(this.resultImage, 35, 18, 0);
                }

                if (this.playerLost[0]) {
                    graphics.drawImage(this.resultImage, 81, 18, 0);
                }

                // After a second round win the result text is drawn at the screen centre, red when
                // frameIndex is even and white when odd.
                if (this.playerWon[1]) {
                    if (this.frameIndex % 2 == 0) {
                        graphics.setColor(16711680);
                    } else {
                        graphics.setColor(16777215);
                    }

                    graphics.drawString("\u80dc\u5229!!", this.textX, this.textY, 17);
                }

                if (this.playerLost[1]) {
                    if (this.frameIndex % 2 == 0) {
                        graphics.setColor(16711680);
                    } else {
                        graphics.setColor(16777215);
                    }

                    graphics.drawString("\u4f60\u5931\u8d25\u4e86\uff0c\u6e38\u620f\u7ed3\u675f!!",
                            this.textX, this.textY, 17);
                }

                // countdown before the fight, then the round timer
                if (this.tick < 15) {
                    if (this.timeLeft >= 1) {
                        int remaining = this.timeLeft;
                        // Draws timeLeft from the units digit up: the units cell at x 64, tens at
                        // 56. A digit d from 1 to 9 comes from x (d - 1) * 8 of the strip and 0
                        // from x 72, so 90 draws the cell at 72 at x 64 and the cell at 64 at x
                        // 56. The return ends the paint, as the clock is drawn last.
                        for (int digit = 0; digit < 7; ++digit) {
                            if (remaining == 0) {
                                if (digit == 0) {
                                    this.drawNumberDigit(graphics, 118, 28, 72, 0, 8, 10);
                                }
                                return;
                            }

                            if (remaining % 10 != 0) {
                                this.drawNumberDigit(graphics, 128 - 8 * digit - 64, 18,
                                        remaining % 10 * 8 - 8, 0, 8, 10);
                            } else {
                                this.drawNumberDigit(graphics, 128 - 8 * digit - 64, 18, 72, 0, 8, 10);
                            }

                            remaining /= 10;
                        }
                        return;
                    }
                    break;
                }

                if (this.tick >= 15) {
                    if (this.timeLeft >= 1) {
                        // The same digit drawing shows the round clock once the countdown is over.
                        int remaining = this.timeLeft;
                        for (int digit = 0; digit < 7; ++digit) {
                            if (remaining == 0) {
                                if (digit == 0) {
                                    this.drawNumberDigit(graphics, 118, 28, 72, 0, 8, 10);
                                }
                                return;
                            }

                            if (remaining % 10 != 0) {
                                this.drawNumberDigit(graphics, 128 - 8 * digit - 64, 18,
                                        remaining % 10 * 8 - 8, 0, 8, 10);
                            } else {
                                this.drawNumberDigit(graphics, 128 - 8 * digit - 64, 18, 72, 0, 8, 10);
                            }

                            remaining /= 10;
                        }
                        return;
                    }
                }
                break;
            }
            case 9:
                // Pause menu: four labels fontHeight + 2 pixels apart from y 20, the selected one
                // drawn again on top in light cyan.
                graphics.setColor(0, 50, 200);
                graphics.fillRect(0, 0, 129, 128);
                graphics.setColor(255, 255, 255);
                graphics.drawRect(10, 10, 155, 184);
                graphics.drawRect(5, 5, 165, 194);
                graphics.drawRect(1, 1, 174, 202);
                this.menuItems = new String[] {"\u8fd4\u56de\u6e38\u620f",
                        "\u65b0\u7684\u6e38\u620f", "\u6e38\u620f\u5e2e\u52a9", "\u9000\u51fa\u6e38\u620f"};
                graphics.setColor(16777215);

                for (int i = 0; i < this.menuItems.length; ++i) {
                    graphics.drawString(this.menuItems[i], this.textX, (this.fontHeight + 2) * i
                            + 20, 17);
                }

                if (this.menuCursor < 5 && this.menuCursor > -1) {
                    graphics.setColor(128, 255, 255);
                    graphics.drawString(this.menuItems[this.menuCursor], this.textX, (this.fontHeight + 2)
                            * this.menuCursor + 20, 17);
                }
                break;
            case 10:
                // Another loading bar, on black with an olive fill (8421376 is 0x808000), sized
                // from stateTimer like the one in state 7.
                graphics.setColor(0);
                graphics.fillRect(0, 0, 129, 129);
                graphics.setColor(8421504);
                graphics.drawRect(this.textX - 50 + 1, 60, 101, 10);
                graphics.setColor(16777215);
                graphics.drawRect(this.textX - 50, 59, 101, 10);
                graphics.setColor(8421376);
                graphics.fillRect(this.textX - 50 + 1, 60, this.stateTimer * 99 / 23 + 1, 9);
                graphics.setColor(16777215);
                return;
            default:
                break;
        }

    }

    public final void setScene(int newState) {
        // Every scene change clears the cursor and the screen timer and sets 80 ms ticks, or 100
        // ms for the menu and the fight.
        this.state = newState;
        this.menuCursor = 0;
        this.stateTimer = 0;
        this.frameDelay = 80;
        if (newState == 8 || newState == 2) {
            this.frameDelay = 100;
        }

        // Only the first visit to the menu loads its images here.
        if (newState == 2 && !this.menuInitialized) {
            this.loadMenuImages();
            this.menuInitialized = true;
        }

        switch (newState) {
            case 1:
                this.frameIndex = 0;
                return;
            case 2:
                this.frameIndex = 0;
                // Entering the menu resets resultMode to 1.
                this.resultMode = 1;
                return;
            case 5:
                this.subPage = 0;
                break;
            default:
                break;
        }

    }

    public final void keyPressed(int keyCode) {
        // While the fight is paused only -7 (pause toggle) and -6 (select) get through.
        if (this.state == 8 && this.paused && keyCode != -7 && keyCode != -6) {
            return;
        }

        // While the logos show (state 1) every key is ignored, though the pause toggle below still
        // runs.
        if (this.state != 1) {
            switch (keyCode) {
                case -7:
                    this.pendingBack = true;
                    break;
                case -6:
                    this.pendingSelect = true;
                    break;
                case KEY_POUND:
                    this.keyFlags |= 8;
                    // KEY_POUND starts action 6 from idle or walking, or action 7 directly when
                    // the opponent is in its hit reaction, or the jump attack 14 during a rise
                    // (action 4). Each test needs the action the ones before it would have
                    // replaced, so at most one fires.
                    if (this.state == 8 && (this.actionState[0] == 0 || this.actionState[0] == 1)
                            && this.actionState[1] != 23 && this.tick > 15) {
                        switch (this.selectedChar) {
                            case 0:
                                // Frame presets per character; update moves a preset that falls
                                // outside the new action's range to the start of that range.
                                this.frameIndexOf[0] = 9;
                                break;
                            case 1:
                                this.frameIndexOf[0] = 8;
                                break;
                            default:
                                break;
                        }

                        this.actionState[0] = 6;
                    }

                    if (this.state == 8 && (this.actionState[0] == 0 || this.actionState[0] == 1)
                            && this.actionState[1] == 23 && this.tick > 15) {
                        switch (this.selectedChar) {
                            case 0:
                                this.frameIndexOf[0] = 11;
                                break;
                            case 1:
                                this.frameIndexOf[0] = 12;
                                break;
                            default:
                                break;
                        }

                        this.actionState[0] = 7;
                    }

                    if (this.state == 8 && this.actionState[0] == 4 && this.tick > 15) {
                        switch (this.selectedChar) {
                            case 0:
                                this.frameIndexOf[0] = 16;
                                break;
                            case 1:
                                this.frameIndexOf[0] = 18;
                                break;
                            default:
                                break;
                        }

                        this.actionState[0] = 14;
                    }
                    break;
                case KEY_STAR:
                    this.keyFlags |= 1024;
                    break;
                case KEY_NUM0:
                    this.keyFlags |= 65536;
                    // KEY_NUM0 needs the full rage of 38 and an idle player after the countdown,
                    // and empties the gauge.
                    if (this.state == 8 && this.actionState[0] == 0 && this.rage >= 38
                            && this.tick > 15) {
                        switch (this.selectedChar) {
                            case 0:
                                this.frameIndexOf[0] = 20;
                                break;
                            case 1:
                                this.frameIndexOf[0] = 22;
                                break;
                            default:
                                break;
                        }

                        this.actionState[0] = 13;
                        this.rage = 0;
                    }
                    break;
                case KEY_NUM1:
                    this.keyFlags |= 131072;
                    // Pressing a key clears the bit of its opposite key (1 and 9, 2 and 8, 3 and
                    // 7, 4 and 6), so of each pair only the latest pressed key is held in
                    // keyFlags.
                    this.keyFlags &= ~33554432;
                    break;
                case KEY_NUM2:
                    this.keyFlags |= 262144;
                    this.keyFlags &= ~16777216;
                    this.pendingUp = true;
                    break;
                case KEY_NUM3:
                    this.keyFlags |= 524288;
                    this.keyFlags &= ~8388608;
                    break;
                case KEY_NUM4:
                    this.keyFlags |= 1048576;
                    this.keyFlags &= ~4194304;
                    this.pendingLeft = true;
                    break;
                case KEY_NUM5:
                    this.keyFlags |= 2097152;
                    // KEY_NUM5 puts an idle player in action 2 and also sets pendingAttack, which
                    // confirms on the menus.
                    if (this.state == 8 && this.actionState[0] == 0 && this.tick > 15) {
                        switch (this.selectedChar) {
                            case 0:
                                this.frameIndexOf[0] = 8;
                                break;
                            case 1:
                                this.frameIndexOf[0] = 7;
                                break;
                            default:
                                break;
                        }

                        this.actionState[0] = 2;
                    }

                    this.pendingAttack = true;
                    break;
                case KEY_NUM6:
                    this.keyFlags |= 4194304;
                    this.keyFlags &= ~1048576;
                    this.pendingRight = true;
                    break;
                case KEY_NUM7:
                    this.keyFlags |= 8388608;
                    this.keyFlags &= ~524288;
                    break;
                case KEY_NUM8:
                    this.keyFlags |= 16777216;
                    this.keyFlags &= ~262144;
                    // KEY_NUM8 starts action 24 from idle for 8 rage. Only selectedChar 0 gets a
                    // preset frame, and the range clamp picks the frame otherwise. On the main
                    // menu it also moves the cursor down.
                    if (this.state == 8 && this.actionState[0] == 0 && this.rage >= 8
                            && this.tick > 15) {
                        switch (this.selectedChar) {
                            case 0:
                                this.frameIndexOf[0] = 10;
                                break;
                            default:
                                break;
                        }

                        this.actionState[0] = 24;
                        this.rage -= 8;
                    }

                    if (this.state == 2) {
                        this.pendingDownAction = true;
                    }
                    break;
                case KEY_NUM9:
                    this.keyFlags |= 33554432;
                    this.keyFlags &= ~131072;
                    // KEY_NUM9 follows the KEY_POUND pattern with actions 9, 10 and the jump
                    // attack 18.
                    if (this.state == 8 && (this.actionState[0] == 0 || this.actionState[0] == 1)
                            && this.actionState[1] != 23 && this.tick > 15) {
                        switch (this.selectedChar) {
                            case 0:
                                this.frameIndexOf[0] = 18;
                                break;
                            case 1:
                                this.frameIndexOf[0] = 20;
                                break;
                            default:
                                break;
                        }

                        this.actionState[0] = 9;
                    }

                    if (this.state == 8 && (this.actionState[0] == 0 || this.actionState[0] == 1)
                            && this.actionState[1] == 23 && this.tick > 15) {
                        switch (this.selectedChar) {
                            case 0:
                                this.frameIndexOf[0] = 20;
                                break;
                            case 1:
                                this.frameIndexOf[0] = 20;
                                break;
                            default:
                                break;
                        }

                        this.actionState[0] = 10;
                    }

                    if (this.state == 8 && this.actionState[0] == 4 && this.tick > 15) {
                        switch (this.selectedChar) {
                            case 0:
                                this.frameIndexOf[0] = 17;
                                break;
                            case 1:
                                this.frameIndexOf[0] = 19;
                                break;
                            default:
                                break;
                        }

                        this.actionState[0] = 18;
                    }
                    break;
                default:
                    try {
                        // Keys without a case of their own go through getGameAction; UP, LEFT,
                        // RIGHT, DOWN and FIRE set the same keyFlags bits as keys 2, 4, 6, 8 and 5
                        // and the matching pending flags.
                        this.gameAction = this.getGameAction(keyCode);
                    } catch (Exception ex) {
                    }

                    switch (this.gameAction) {
                        case UP:
                            this.keyFlags |= 262144;
                            this.keyFlags &= ~16777216;
                            this.pendingUp = true;
                            break;
                        case LEFT:
                            this.keyFlags |= 1048576;
                            this.keyFlags &= ~4194304;
                            this.pendingLeft = true;
                            break;
                        case RIGHT:
                            this.keyFlags |= 4194304;
                            this.keyFlags &= ~1048576;
                            this.pendingRight = true;
                            break;
                        case DOWN:
                            this.keyFlags |= 16777216;
                            this.keyFlags &= ~262144;
                            // DOWN asks for action 2 in the fight only when the player is idle,
                            // and for a cursor step on the main and pause menus.
                            if (this.state == 8 && this.actionState[0] == 0) {
                                this.pendingDownAction = true;
                            }

                            if (this.state == 2 || this.state == 9) {
                                this.pendingDownAction = true;
                            }
                            break;
                        case FIRE:
                            this.keyFlags |= 2097152;
                            this.pendingAttack = true;
                            break;
                        default:
                            break;
                    }
                    break;
            }
        }

        // Back during the fight toggles the pause here and is consumed at once.
        if (this.state == 8 && this.pendingBack) {
            if (!this.paused) {
                this.paused = true;
            } else {
                this.paused = false;
            }

            this.pendingBack = false;
        }

    }

    public final void keyReleased(int keyCode) {
        switch (keyCode) {
            // Code -4 is handled with KEY_NUM6 and -3 with KEY_NUM4. Releasing a direction counts
            // a tap for the double-tap dash after the countdown, and clears the key bit, the walk
            // direction and the pending flag.
            case -4:
            case KEY_NUM6:
                if (this.state == 8 && this.tick > 15) {
                    ++this.rightTaps;
                }

                this.keyFlags &= ~4194304;
                this.heldDirection = 0;
                this.pendingRight = false;
                return;
            case -3:
            case KEY_NUM4:
                if (this.state == 8 && this.tick > 15) {
                    ++this.leftTaps;
                }

                this.keyFlags &= ~1048576;
                this.heldDirection = 0;
                this.pendingLeft = false;
                return;
            case -2:
                // Releasing -2 or KEY_NUM5 ends action 2, returning the player to idle on frame 0.
                if (this.state == 8 && this.actionState[0] == 2 && this.tick > 15) {
                    this.frameIndexOf[0] = 0;
                    this.actionState[0] = 0;
                    return;
                }
                break;
            case KEY_POUND:
                this.keyFlags &= ~8;
                return;
            case KEY_STAR:
                this.keyFlags &= ~1024;
                return;
            case KEY_NUM0:
                this.keyFlags &= ~65536;
                return;
            case KEY_NUM1:
                this.keyFlags &= ~131072;
                return;
            case KEY_NUM2:
                this.keyFlags &= ~262144;
                return;
            case KEY_NUM3:
                this.keyFlags &= ~524288;
                return;
            case KEY_NUM5:
                this.keyFlags &= ~2097152;
                if (this.state == 8 && this.actionState[0] == 2 && this.tick > 15) {
                    this.frameIndexOf[0] = 0;
                    this.actionState[0] = 0;
                    return;
                }
                break;
            case KEY_NUM7:
                this.keyFlags &= ~8388608;
                return;
            case KEY_NUM8:
                this.keyFlags &= ~16777216;
                return;
            case KEY_NUM9:
                this.keyFlags &= ~33554432;
                return;
            default:
                try {
                    this.gameAction = this.getGameAction(keyCode);
                } catch (Exception ex) {
                    // If getGameAction throws, all key bits are cleared.
                    this.keyFlags = 0;
                }

                switch (this.gameAction) {
                    case UP:
                        this.keyFlags &= ~262144;
                        return;
                    case LEFT:
                        this.keyFlags &= ~1048576;
                        return;
                    case RIGHT:
                        this.keyFlags &= ~4194304;
                        return;
                    case DOWN:
                        this.keyFlags &= ~16777216;
                        return;
                    case FIRE:
                        this.keyFlags &= ~2097152;
                        return;
                    default:
                        return;
                }
        }

    }

    public final void resetPlayer(int character) {
        // Places a character by comparing it with selectedChar: the picked one goes to slot 0 at x
        // 40 facing right, the other to slot 1 at x 88 facing left, and fighterType records which
        // character each slot holds. Values other than 0 and 1 change nothing.
        switch (character) {
            case 0:
                if (this.selectedChar == 0) {
                    this.posX[0] = 40;
                    this.posY[0] = 100;
                    this.velX[0] = 0;
                    this.velY[0] = 0;
                    this.frameIndexOf[0] = 0;
                    this.fighterType[0] = character;
                    this.facingLeft[0] = false;
                    this.actionState[0] = 0;
                } else {
                    this.posX[1] = 88;
                    this.posY[1] = 100;
                    this.velX[1] = 0;
                    this.velY[1] = 0;
                    this.frameIndexOf[1] = 0;
                    this.fighterType[1] = character;
                    this.facingLeft[1] = true;
                    this.actionState[1] = 0;
                }
                break;
            case 1:
                if (this.selectedChar == 1) {
                    this.posX[0] = 40;
                    this.posY[0] = 100;
                    this.velX[0] = 0;
                    this.velY[0] = 0;
                    this.frameIndexOf[0] = 0;
                    this.fighterType[0] = character;
                    this.facingLeft[0] = false;
                    this.actionState[0] = 0;
                } else {
                    this.posX[1] = 88;
                    this.posY[1] = 100;
                    this.velX[1] = 0;
                    this.velY[1] = 0;
                    this.frameIndexOf[1] = 0;
                    this.fighterType[1] = character;
                    this.facingLeft[1] = true;
                    this.actionState[1] = 0;
                }
                break;
            default:
                break;
        }

    }

    public final void spawnProjectile(int x, int y, boolean mirrored, int player) {
        // Places the projectile only while none is active, so callers that want to move a live one
        // clear hitActive first. The projectile's speed is left as it was.
        if (!this.hitActive[player]) {
            this.hitX[player] = x;
            this.hitY[player] = y;
            this.hitMirrored[player] = mirrored;
            this.hitActive[player] = true;
        }

    }

    public final void drawFlippedImage(Graphics graphics, Image image, int centerX, int centerY, int height,
            int width, int trim) {
        // Draws the image mirrored in a box width - trim wide and height tall, centred on centerX
        // and centerY; the clip keeps the drawing inside that box. A 30 by 40 image centred at 50,
        // 60 with trim 0 fills the box from 35, 40.
        int left = centerX - (width - trim) / 2;
        int top = centerY - height / 2;
        this.directGraphics = DirectUtils.getDirectGraphics(graphics);
        graphics.setClip(left, top, width - trim, height);
        this.directGraphics.drawImage(image, left + width - image.getWidth(), top, 0,
                DirectGraphics.FLIP_HORIZONTAL);
        // Resets the clip to the whole screen afterwards.
        graphics.setClip(0, 0, 128, 128);
    }

    public final void showNotify() {
    }

    // draws one cell of the number strip image
    private void drawNumberDigit(Graphics graphics, int x, int y, int srcX, int srcY, int width,
            int height) {
        // Clips to one cell at x, y and draws the whole strip shifted left by srcX and up by srcY,
        // so only the chosen cell shows.
        graphics.setClip(x, y, width, height);
        graphics.drawImage(this.numberImage, x - srcX, y - srcY, 0);
    }

    public final void hideNotify() {
    }
}
