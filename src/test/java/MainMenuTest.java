import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The main menu by keys (UP/DOWN choose, FIRE fires) and by a tap on a row, which fires 300 ms later. */
public class MainMenuTest {

    @Test
    public void keysAndTapsFireTheChosenEntry() {
        Game.toMainMenu();
        Game.press(Game.UP);
        assertEquals("no row above the first", 0, Game.canvas.menuSelected);
        for (int i = 0; i < 8; i++) {
            Game.press(Game.DOWN);
        }
        // Entry 3 is not drawn, so the five rows end at EXIT, row 4.
        assertEquals("no row below the last", 4, Game.canvas.menuSelected);
        while (Game.canvas.menuSelected != 1) {
            Game.press(Game.UP);
        }
        Game.press(Game.FIRE);
        Game.expect(4);
        Game.press(Game.CANCEL);
        Game.expect(2);

        // A tap on the third row (HELP) selects it at once and fires it after 300 ms.
        long tapped = System.currentTimeMillis();
        Game.tap(120, 62 + 35 * 2);
        assertEquals(2, Game.canvas.menuSelected);
        assertEquals(2, Game.canvas.screenState);
        Game.expect(25);
        assertTrue(System.currentTimeMillis() - tapped >= 300);

        // A tap below the last row selects nothing and fires nothing.
        Game.press(Game.CANCEL);
        Game.expect(2);
        Game.tap(120, 62 + 35 * 5);
        Game.sleep(400);
        Game.idle();
        assertEquals(0, Game.canvas.menuSelected);
        assertEquals(2, Game.canvas.screenState);
    }
}
