import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Help: each of the three pages opens on screen 6, scrolls within its length, and returns to the help menu. */
public class HelpTest {

    @Test
    public void pagesOpenScrollAndReturn() {
        Game.toMainMenu();
        Game.press(Game.DOWN);
        Game.press(Game.DOWN);
        Game.press(Game.FIRE);
        Game.expect(25);
        for (int page = 0; page < 3; page++) {
            while (Game.canvas.menuSelected != page) {
                Game.press(Game.DOWN);
            }
            Game.press(Game.FIRE);
            Game.expect(6);
            assertEquals(30 + page, GameState.dialogId);
            // The page's lines are counted when it is painted; the run loop repaints every 100 ms.
            Game.sleep(300);
            Game.idle();
            int last = Game.canvas.textLineCount - GameState.visibleItems;
            assertTrue("longer than the 5 visible lines", last >= 2);

            Game.press(Game.DOWN);
            assertEquals(1, GameState.scrollOffset);
            Game.tap(120, 199);
            assertEquals("down arrow", 2, GameState.scrollOffset);
            for (int i = 0; i < last; i++) {
                Game.press(Game.DOWN);
            }
            assertEquals("stops at the last line", last, GameState.scrollOffset);
            Game.tap(120, 101);
            assertEquals("up arrow", last - 1, GameState.scrollOffset);
            for (int i = 0; i < last; i++) {
                Game.press(Game.UP);
            }
            assertEquals("stops at the first line", 0, GameState.scrollOffset);

            Game.press(Game.FIRE);
            Game.expect(25);
        }
        Game.press(Game.DOWN);
        Game.press(Game.FIRE);
        Game.expect(2);
    }
}
