import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** About: the fourth drawn row of the main menu, by keys or by a tap, and back by FIRE or the green button. */
public class AboutTest {

    @Test
    public void aboutOpensAndCloses() {
        Game.toMainMenu();
        for (int i = 0; i < 3; i++) {
            Game.press(Game.DOWN);
        }
        Game.press(Game.FIRE);
        Game.expect(5);
        Game.press(Game.FIRE);
        Game.expect(2);

        // The fourth drawn row carries the "about" label and opens the same screen.
        Game.press(Game.UP);
        assertEquals(2, Game.canvas.menuSelected);
        Game.tap(120, 62 + 35 * 3);
        assertEquals(3, Game.canvas.menuSelected);
        Game.expect(5);
        Game.tap(120, 215);
        Game.expect(2);
    }
}
