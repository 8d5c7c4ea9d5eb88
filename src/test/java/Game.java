import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Runs the MIDlet Main in MicroEmulator, in-process and headless on the 240x320 large device, and
 * drives it the way a player does: by MicroEmulator's key codes and by taps.
 */
final class Game {

    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, CANCEL = -6, CONFIRM = -7;

    static GameCanvas canvas;
    static DisplayAccess display;

    /** Starts Main and waits until its canvas has painted its first screen. */
    static void start() {
        Headless.main(new String[] {"--device", "org/microemu/device/large/device.xml", "--appclassloader", "system", "Main"});
        attach();
    }

    /** Starts Main anew in the same emulator; the record stores keep their records. */
    static void restart() {
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        attach();
    }

    private static void attach() {
        display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        canvas = ((Main) MIDletBridge.getCurrentMIDlet()).game;
        await("first screen", () -> canvas.screenState >= 0);
    }

    /** Passes the logo and the cover without waiting their 5 s, by moving their clock on. */
    static void skipIntro() {
        while (canvas.screenState == 0 || canvas.screenState == 1) {
            on(() -> canvas.lastFrameTime = 0);
            sleep(50);
        }
    }

    /** From a first start to the main menu, choosing English on the language screen. */
    static void toMainMenu() {
        start();
        skipIntro();
        if (canvas.screenState == 28) {
            press(LEFT);
            await("flag slid in", () -> !GameState.slidingLeft);
            press(FIRE);
        }
        await("main menu", () -> canvas.screenState == 2);
    }

    /** Main menu -> intro -> map -> briefing -> goals -> field, without a saved game. */
    static void toField() {
        toMainMenu();
        newGame();
    }

    /** From the main menu without a saved game: PLAY, the intro, the map, up to the field. */
    static void newGame() {
        press(FIRE);
        expect(23);
        press(FIRE);
        expect(19);
        mapToField();
    }

    /** Level map -> briefing -> goals -> field. */
    static void mapToField() {
        press(FIRE);
        expect(12);
        press(FIRE);
        expect(27);
        press(FIRE);
        expect(10);
    }

    /** From the main menu with a saved game: PLAY, CONTINUE, up to the level map. */
    static void continueGame() {
        press(FIRE);
        expect(22);
        press(FIRE);
        expect(19);
    }

    /** Puts a record into the saved-game store, where saveGame leaves its single record. */
    static void save(String record) {
        new SaveStore("Bd_GamesHappyFarmer").put(record);
    }

    /** The records of a record store in their order; none when the store is missing. */
    static String[] records(String name) {
        return new SaveStore(name).readAll();
    }

    /** On the field, opens the tool menu and activates the entry at (row, col) by keys. */
    static void tool(int row, int col) {
        press(CANCEL);
        expect(11);
        if (GameState.buildRow != row) {
            while (GameState.buildCol != 1) {
                press(GameState.buildCol > 1 ? LEFT : RIGHT);
            }
            while (GameState.buildRow != row) {
                press(GameState.buildRow > row ? UP : DOWN);
            }
        }
        while (GameState.buildCol != col) {
            press(GameState.buildCol > col ? LEFT : RIGHT);
        }
        press(FIRE);
    }

    /** Moves the target cell by keys: UP/DOWN change its column, RIGHT/LEFT its row. */
    static void moveTarget(int row, int col) {
        while (GameState.targetCol != col) {
            press(GameState.targetCol > col ? UP : DOWN);
        }
        while (GameState.targetRow != row) {
            press(GameState.targetRow > row ? RIGHT : LEFT);
        }
    }

    /** Plows dx columns by dy rows from row 19, column 10 and sows them with the shop's first seed. */
    static void plant(int dx, int dy) {
        moveTarget(19, 10);
        tool(2, 1);
        workArea(dx, dy);
        moveTarget(19, 10);
        seed(0);
        workArea(dx, dy);
        moveTarget(19, 10);
    }

    /** On the field, opens the shop and takes the seed that RIGHT reaches after choice presses. */
    static void seed(int choice) {
        tool(2, 5);
        expect(14);
        for (int i = 0; i < choice; i++) {
            press(RIGHT);
        }
        press(FIRE);
        expect(10);
    }

    /** Moves each growing crop's clock on until the crop is ripe. */
    static void ripen() {
        for (int i = 0; i < GameState.cropCount; i++) {
            LevelSettings crop = canvas.crops[i];
            while (crop.cellX != 1000 && crop.frame < 5) {
                on(() -> crop.lastGrowTime = 0);
                sleep(120);
            }
        }
    }

    /**
     * A point of cell (row, col) that no cell before it in row-major order holds in its tap box,
     * and that the player's sprite covers only when the player stands one row and one column on.
     */
    static int[] cell(int row, int col) {
        return new int[] {GameState.mapOffsetX + GameState.mapCols * 32 + 32 * (col - row) + 32, GameState.mapOffsetY + 16 * (row + col) + 28};
    }

    static void tapCell(int row, int col) {
        int[] p = cell(row, col);
        tap(p[0], p[1]);
    }

    /** Works an area of dx columns and dy rows (at most 3 each) from the target with the current tool. */
    static void workArea(int dx, int dy) {
        press(FIRE);
        expect(13);
        for (int i = 1; i < dx; i++) {
            press(DOWN);
        }
        for (int i = 1; i < dy; i++) {
            press(LEFT);
        }
        press(FIRE);
        awaitWalkEnd();
    }

    static void awaitWalkEnd() {
        await("walk ended", () -> !canvas.playerMoving);
    }

    static void press(int key) {
        display.keyPressed(key);
        display.keyReleased(key);
        idle();
    }

    static void tap(int x, int y) {
        display.pointerPressed(x, y);
        display.pointerReleased(x, y);
        idle();
    }

    static void expect(int screen) {
        await("screen " + screen, () -> canvas.screenState == screen);
    }

    /** Runs r on the event thread, where the game handles its keys and paints. */
    static void on(Runnable r) {
        CountDownLatch done = new CountDownLatch(1);
        display.getDisplay().callSerially(() -> {
            r.run();
            done.countDown();
        });
        try {
            assertTrue(done.await(10, TimeUnit.SECONDS));
        } catch (InterruptedException e) {
            fail();
        }
    }

    /**
     * Lets the event thread handle what is queued, then paints once, as the game thread does every
     * 100 ms: paint places the player's sprite, which a tap on the player is tested against.
     */
    static void idle() {
        on(() -> { });
        canvas.repaint();
        on(() -> { });
    }

    static void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what + " (screen " + canvas.screenState + ")");
            }
            sleep(20);
        }
        idle();
    }

    /** The colour of one pixel of an image. */
    static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            fail();
        }
    }
}
