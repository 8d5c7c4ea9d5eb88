import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Logo and cover, then the language screen on a first run, and the main menu once a language is stored. */
public class StartupTest {

    @Test
    public void introLeadsToLanguageScreenThenToMainMenu() {
        long started = System.currentTimeMillis();
        Game.start();
        assertEquals("the logo comes first", 0, Game.canvas.screenState);
        Game.expect(1);
        Game.expect(28);
        // The logo's two 1.5 s frames and the cover's 2 s really passed.
        assertTrue(System.currentTimeMillis() - started >= 5000);

        Game.press(Game.FIRE);
        Game.expect(2);

        // A new start with the language stored skips the language screen.
        Game.restart();
        assertEquals(0, Game.canvas.screenState);
        Game.skipIntro();
        assertEquals(2, Game.canvas.screenState);
    }
}
