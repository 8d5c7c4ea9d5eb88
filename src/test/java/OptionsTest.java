import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Options: the language screen opened from there returns to options; the sound entry returns to the menu. */
public class OptionsTest {

    @Test
    public void languageAndSoundEntries() {
        Game.toMainMenu();
        Game.press(Game.DOWN);
        Game.press(Game.FIRE);
        Game.expect(4);

        // LANGUAGE opens the language screen with the back icon; the cancel key goes back.
        Game.press(Game.FIRE);
        Game.expect(28);
        assertTrue(Game.canvas.showBackButton);
        Game.press(Game.CANCEL);
        Game.expect(4);
        // So does a tap on the back icon.
        Game.press(Game.FIRE);
        Game.expect(28);
        Game.tap(15, 300);
        Game.expect(4);

        // Confirming a flag (by the OK image) stores it and returns to options too.
        Game.press(Game.FIRE);
        Game.expect(28);
        Game.press(Game.RIGHT);
        Game.await("flag slid in", () -> !GameState.slidingRight);
        Game.tap(220, 300);
        Game.expect(4);
        assertEquals("/unicode_es.txt", Game.canvas.languageFile);
        assertArrayEquals(new String[] {"/unicode_es.txt"}, Game.records("Bd_IdiomsHappyFarmer"));

        // The sound entry only returns to the main menu, on its OPTIONS row.
        Game.press(Game.DOWN);
        Game.press(Game.FIRE);
        Game.expect(2);
        assertEquals(1, Game.canvas.menuSelected);
    }
}
