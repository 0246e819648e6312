/*
 * Checks the game from the title screen to a win or a loss: screen states, menu focus, text
 * wrapping, the record store and the crossing rules. Keyed tests go through the live loop. press()
 * hands a key to the canvas and waits on MenuCanvas.frameCount, waitUntil() polls a condition, and
 * the assertions then read the fields of the canvas and of GameState directly. Rule tests call
 * board(), cross() and frames() instead, so every frame runs on the test thread in a known order.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Runs GameMIDlet in MicroEmulator's Headless host and sends the emulator's key codes to the
 * running canvas. The rule tests stop the game loop and drive updateScene() themselves.
 */
public class GameTest {

    static final int UP = -1;
    static final int DOWN = -2;
    static final int LEFT = -3;
    static final int RIGHT = -4;
    static final int FIRE = -5;
    static final int LEFT_SOFT = -6;
    static final int RIGHT_SOFT = -7;

    GameCanvas canvas;

    /** A new host, whose memory record store starts empty. */
    void launch() {
        // The memory store starts empty in each new host, so hasSave() stays false until a menu
        // opened from play writes record 2. The system class loader lets the test see the same
        // GameMIDlet.instance and GameState.gameState statics that the emulated MIDlet sets.
        Headless.main(new String[]{ "--rms", "memory", "--appclassloader", "system", "GameMIDlet" });
        this.attach();
    }

    /** The display shows the new canvas a moment after startApp(). */
    void attach() {
        this.waitUntil(() -> Display.getDisplay(GameMIDlet.instance).getCurrent() instanceof GameCanvas);
        this.canvas = (GameCanvas) Display.getDisplay(GameMIDlet.instance).getCurrent();
    }

    /** A later launch in the same host: the record store is kept. */
    void relaunch() {
        this.stop();
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        this.attach();
    }

    @After
    public void stop() {
        // The guard makes a second call return at once, for example in @After after stoppedGame()
        // or the exit test has already ended the MIDlet.
        if (MIDletBridge.getCurrentMIDlet() == GameMIDlet.instance) {
            // Asks the canvas loop to end; once it has, run() calls GameMIDlet.quitApp(), and the
            // wait holds until the host no longer reports this MIDlet as current.
            this.canvas.exitRequested = true;
            this.waitUntil(() -> MIDletBridge.getCurrentMIDlet() != GameMIDlet.instance);
        }
    }

    void waitUntil(BooleanSupplier condition) {
        // Polls every 5 ms for at most 10 s, so a condition that never holds fails the test
        // instead of hanging it.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    void waitFor(int state) {
        this.waitUntil(() -> this.canvas.state == state);
    }

    /** Returns once the frame that latched the key has been updated. */
    void press(int keyCode) {
        // Press and release come back to back, so the key must be latched. Example: entered with
        // frameCount 40, the call returns once the count reaches 43.
        long frame = MenuCanvas.frameCount;
        this.canvas.keyPressed(keyCode);
        this.canvas.keyReleased(keyCode);
        this.waitUntil(() -> MenuCanvas.frameCount > frame + 2);
    }

    /** Title, menu, new game, intro skipped, play. */
    GameState play() {
        // From the title, two confirms lead through the menu to the intro (state 9); the left soft
        // key skips the intro.
        this.launch();
        this.press(FIRE);
        this.press(FIRE);
        this.press(LEFT_SOFT);
        this.waitFor(GameCanvas.PLAY);
        return GameState.gameState;
    }

    @Test
    public void startShowsTheTitleAndAConfirmKeyOpensTheMenu() {
        this.launch();
        assertEquals(1, this.canvas.state);
        assertNotNull(this.canvas.faceImage);
        this.press(FIRE);
        assertEquals(2, this.canvas.state);
    }

    @Test
    public void menuSlidesIntoTheScreenAndItsFocusWraps() {
        this.launch();
        this.press(FIRE);
        // The lowest button is laid out at y 171.
        this.waitUntil(() -> 171 - this.canvas.scrollOffset + this.canvas.normalButtonImage.getHeight() == 128);
        // Up lands on index 4, the last button, and right wraps from there to 0, so focus goes
        // round both ways.
        this.press(UP);
        assertEquals(4, this.canvas.selectedIndex);
        this.press(RIGHT);
        assertEquals(0, this.canvas.selectedIndex);
    }

    @Test
    public void newGameScrollsTheIntroToItsEndThenPlaysWithAllOnTheRightBank() {
        this.launch();
        this.press(FIRE);
        this.press(FIRE);
        assertEquals(9, this.canvas.state);
        this.waitFor(GameCanvas.PLAY);
        for (int lane = 0; lane < 6; ++lane) {
            assertNotNull(GameState.gameState.rightBank[lane]);
            assertNull(GameState.gameState.leftBank[lane]);
        }
    }

    @Test
    public void helpPagesWithinItsBoundsAndReturnsToTheMenu() {
        this.launch();
        this.press(FIRE);
        this.press(DOWN);
        this.press(DOWN);
        this.press(FIRE);
        assertEquals(6, this.canvas.state);
        assertTrue(this.canvas.lastHelpPage > 0);
        // Up on page 0, and one more down than there are page steps, both stop at the ends instead
        // of wrapping.
        this.press(UP);
        assertEquals(0, this.canvas.helpPage);
        for (int page = 0; page <= this.canvas.lastHelpPage; ++page) {
            this.press(DOWN);
        }
        assertEquals(this.canvas.lastHelpPage, this.canvas.helpPage);
        this.press(FIRE);
        assertEquals(2, this.canvas.state);
    }

    @Test
    public void wrapTextBreaksAtBarsAndAtTheWidth() {
        this.launch();
        assertArrayEquals(new String[]{ "ab", "c" }, MenuCanvas.wrapText("ab|c", 108));
        String text = "三个人和三个鬼要坐一条小船过河三个人和三个鬼要坐一条小船过河三个人和三个鬼";
        String[] lines = MenuCanvas.wrapText(text, 108);
        assertTrue(lines.length > 1);
        StringBuffer joined = new StringBuffer();
        for (int index = 0; index < lines.length; ++index) {
            assertTrue(MenuCanvas.smallFont.stringWidth(lines[index]) <= 108);
            joined.append(lines[index]);
        }
        // Joining the lines gives the text back, so breaking at the width neither drops nor adds
        // characters.
        assertEquals(text, joined.toString());
    }

    @Test
    public void settingsBackDiscardsAndConfirmKeepsMusicForTheNextLaunch() {
        this.launch();
        this.press(FIRE);
        // Two ups from the first button wrap round to index 3, the settings item.
        this.press(UP);
        this.press(UP);
        this.press(FIRE);
        assertEquals(5, this.canvas.state);
        // Right changes the music setting and the right soft key leaves without keeping it; focus
        // stays on settings, so the next confirm reopens them.
        this.press(RIGHT);
        this.press(RIGHT_SOFT);
        assertEquals(2, this.canvas.state);
        assertTrue(MenuCanvas.soundEnabled);
        this.press(FIRE);
        this.press(LEFT);
        this.press(FIRE);
        assertFalse(MenuCanvas.soundEnabled);
        // What a new process would start with, before the stored flag is read.
        MenuCanvas.soundEnabled = true;
        this.relaunch();
        assertFalse(MenuCanvas.soundEnabled);
    }

    @Test
    public void exitEndsTheLoopAndDestroysTheMIDlet() {
        this.launch();
        this.press(FIRE);
        this.press(UP);
        // Uses keyPressed() alone: once the loop ends, frameCount stops rising, so press() would
        // run out its 10 s and fail.
        this.canvas.keyPressed(FIRE);
        this.waitUntil(() -> MIDletBridge.getCurrentMIDlet() != GameMIDlet.instance);
    }

    @Test
    public void theBoatCarriesTwoGhostsAcrossAndTheyWalkOffToTheirLanes() {
        GameState game = this.play();
        // startPlay()'s select(1) searches from -1, so the marker starts on lane 0; with the boat
        // at the right bank, three rights step it to lane 3.
        this.press(RIGHT);
        this.press(RIGHT);
        this.press(RIGHT);
        assertTrue(game.rightBank[3].selected);
        // Each confirm sends the marked figure to the first free seat and moves the marker on:
        // lane 3 takes seat 0, then lane 4 takes seat 1.
        this.press(FIRE);
        this.press(FIRE);
        this.waitUntil(() -> game.boatSeats[0] != null && game.boatSeats[1] != null);
        this.press(LEFT_SOFT);
        this.waitUntil(() -> game.leftBank[3] != null && game.leftBank[4] != null);
        assertNull(game.rightBank[3]);
        assertEquals(GameState.LEFT_DOCK, game.boatX);
        // followBoat() computes 40 - 53 = -13, which the clamp raises to -4.
        assertEquals(-4, game.cameraX);
        assertEquals(GameCanvas.PLAY, this.canvas.state);
    }

    /** A new game with the loop stopped, so that the test drives every frame. */
    GameState stoppedGame() {
        // Only the first call launches the game; a second call in the same test reuses the stopped
        // canvas, and startGame() lays out a fresh position.
        if (this.canvas == null) {
            this.launch();
            this.stop();
        }
        this.canvas.startGame();
        return GameState.gameState;
    }

    void frames(BooleanSupplier until) {
        // With the loop stopped, each updateScene() call is exactly one frame; 1000 frames bound a
        // wait that would otherwise never end.
        for (int frame = 0; !until.getAsBoolean(); ++frame) {
            assertTrue("too many frames", frame < 1000);
            this.canvas.updateScene();
        }
    }

    void board(int lane) {
        GameState game = GameState.gameState;
        // Marks the lane directly without select(), so any standing figure on the boat's bank can
        // be sent.
        game.marked = (game.boatSide == 0 ? game.rightBank : game.leftBank)[lane];
        game.board();
    }

    /** The figures in lanes cross from the boat's bank, and the banks are judged. */
    void cross(int... lanes) {
        GameState game = GameState.gameState;
        for (int index = 0; index < lanes.length; ++index) {
            this.board(lanes[index]);
        }
        // setOff() refuses while a figure is still walking to its seat, so frames run until every
        // boarded figure sits.
        this.frames(() -> game.boatSeats[0] != null && (lanes.length == 1 || game.boatSeats[1] != null));
        game.setOff();
        // A crossing ends once the passengers have walked off and the banks have been judged, or
        // earlier if the game leaves play.
        this.frames(() -> this.canvas.state != GameCanvas.PLAY || !game.boatMoving && !game.landing);
    }

    @Test
    public void ghostsThatOutnumberTheMenOnEitherBankEatThem() {
        GameState game = this.stoppedGame();
        // The right bank is left with lanes 2 to 5: lane 2 is removed as a man, and lane 3 stays
        // with animState 4 after startEating().
        this.cross(0, 1);
        assertNull(game.rightBank[2]);
        assertEquals(4, game.rightBank[3].animState);
        this.frames(() -> this.canvas.state == GameCanvas.END);
        assertFalse(this.canvas.won);

        game = this.stoppedGame();
        // Lanes 3 and 4 cross, lane 3 rows back, then lanes 0 and 5 cross. On the left, one man
        // now faces two ghosts and is eaten; on the right, lanes 1 and 2 with ghost 3 are safe.
        this.cross(3, 4);
        this.cross(3);
        this.cross(0, 5);
        assertNull(game.leftBank[0]);
        assertNotNull(game.rightBank[1]);
        this.frames(() -> this.canvas.state == GameCanvas.END);
        assertFalse(this.canvas.won);
    }

    @Test
    public void theBoatWaitsForARowerAndTakesTwo() {
        GameState game = this.stoppedGame();
        game.setOff();
        assertFalse(game.boatMoving);
        // Lane 3 holds seat 0 but is still walking, so setOff() waits. Lane 4 reserves seat 1,
        // which leaves no seat for lane 5, so it keeps standing.
        this.board(3);
        game.setOff();
        assertFalse(game.boatMoving);
        this.board(4);
        this.board(5);
        this.frames(() -> game.boatSeats[1] != null);
        assertEquals(0, game.rightBank[5].animState);
        game.setOff();
        assertTrue(game.boatMoving);
    }

    @Test
    public void elevenCrossingsBringAllSixAcrossAndWin() {
        this.stoppedGame();
        this.cross(3, 4);
        this.cross(3);
        this.cross(3, 5);
        this.cross(3);
        this.cross(0, 1);
        this.cross(0, 4);
        this.cross(0, 2);
        this.cross(5);
        this.cross(3, 4);
        this.cross(3);
        assertEquals(GameCanvas.PLAY, this.canvas.state);
        // This crossing brings the last two figures over, and onEvent() finds all six lanes of the
        // left bank filled.
        this.cross(3, 5);
        assertEquals(GameCanvas.END, this.canvas.state);
        assertTrue(this.canvas.won);
    }

    @Test
    public void theInGameMenuReturnsToTheGameAsItStood() {
        GameState game = this.play();
        // Confirm boards the marked lane 0. The right soft key then opens the in-game menu, which
        // saves; its focus is index 1, and confirming there resumes play as it stood.
        this.press(FIRE);
        this.waitUntil(() -> game.boatSeats[0] != null);
        this.press(RIGHT_SOFT);
        assertEquals(2, this.canvas.state);
        assertEquals(1, this.canvas.selectedIndex);
        this.press(FIRE);
        assertEquals(GameCanvas.PLAY, this.canvas.state);
        assertEquals(0, game.boatSeats[0].lane);
        assertNull(game.rightBank[0]);
    }

    @Test
    public void aGameSavedFromTheMenuContinuesAfterANewLaunch() {
        GameState game = this.play();
        this.press(RIGHT);
        this.press(RIGHT);
        this.press(RIGHT);
        this.press(FIRE);
        this.waitUntil(() -> game.boatSeats[0] != null);
        this.press(LEFT_SOFT);
        this.waitUntil(() -> game.leftBank[3] != null);
        // Opening the menu saves lane 3 on the left bank and boat side 1. After the relaunch,
        // index 1 loads that save, and dock(1) puts the boat at LEFT_DOCK.
        this.press(RIGHT_SOFT);
        this.relaunch();
        this.press(FIRE);
        this.press(DOWN);
        this.press(FIRE);
        this.waitFor(GameCanvas.PLAY);
        GameState loaded = GameState.gameState;
        assertNotNull(loaded.leftBank[3]);
        assertNull(loaded.rightBank[3]);
        assertNotNull(loaded.rightBank[4]);
        assertEquals(GameState.LEFT_DOCK, loaded.boatX);
    }

    @Test
    public void newGameOverASaveWarnsThenLoadsItOrStartsAgainWithTheIntro() {
        this.play();
        // The menu save makes the new-game item (index 0, one up) first ask in state 0; the right
        // soft key there loads the save.
        this.press(RIGHT_SOFT);
        this.press(UP);
        this.press(FIRE);
        assertEquals(0, this.canvas.state);
        this.press(RIGHT_SOFT);
        assertTrue(this.canvas.state == 8 || this.canvas.state == GameCanvas.PLAY);
        this.waitFor(GameCanvas.PLAY);
        this.press(RIGHT_SOFT);
        this.press(UP);
        this.press(FIRE);
        // Confirming in state 0 instead starts again without loading the save.
        this.press(FIRE);
        // The second intro of this launch plays and can be skipped again.
        assertEquals(9, this.canvas.state);
        this.press(LEFT_SOFT);
        this.waitFor(GameCanvas.PLAY);
    }

    @Test
    public void theEndOfAGameKeepsItsMenuApartFromTheSave() {
        this.play();
        // Lanes 0 and 1 board and cross, leaving the right bank as in the rule test above, so the
        // game ends lost.
        this.press(FIRE);
        this.press(FIRE);
        this.waitUntil(() -> GameState.gameState.boatSeats[1] != null);
        this.press(LEFT_SOFT);
        this.waitFor(GameCanvas.END);
        assertFalse(this.canvas.won);
        // onMenuOpened() saves only when the menu will return to play, so the fresh store of this
        // host still holds no save.
        this.press(RIGHT_SOFT);
        assertEquals(2, this.canvas.state);
        assertFalse(GameMIDlet.instance.saveManager.hasSave());
        this.press(FIRE);
        assertEquals(GameCanvas.END, this.canvas.state);
        // From the end screen, confirm opens the main menu with enterMenu(false), not the in-game
        // one.
        this.press(FIRE);
        assertEquals(2, this.canvas.state);
        assertFalse(this.canvas.inGameMenu);
    }
}
