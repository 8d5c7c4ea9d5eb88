import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;


import org.junit.Test;

/** Choosing German on the first-run language screen loads its texts, stores it and keeps it after a restart; an extra-languages build starts at flag 5. */
public class LanguageChoiceTest {

    @Test
    public void germanIsLoadedStoredAndKept() throws Exception {
        Game.start();
        Game.skipIntro();
        Game.expect(28);
        assertEquals(0, GameState.languageIndex);

        // One step by key, one by the right arrow's tap: Spanish -> Italian -> German.
        Game.press(Game.RIGHT);
        Game.await("flag slid in", () -> !GameState.slidingRight);
        Game.tap(200, 160);
        Game.await("flag slid in", () -> !GameState.slidingRight);
        assertEquals(2, GameState.languageIndex);
        Game.press(Game.FIRE);
        Game.expect(2);

        List<String> german = lines("/unicode_al.txt");
        assertTexts(german);
        assertArrayEquals(new String[] {"/unicode_al.txt"}, Game.records("Bd_IdiomsHappyFarmer"));

        // A new start goes straight to the main menu, in German.
        Game.restart();
        Game.skipIntro();
        assertEquals(2, Game.canvas.screenState);
        assertEquals("/unicode_al.txt", Game.canvas.languageFile);
        assertTexts(german);

        // A build with the extra languages opens the language screen at their first flag, 5, and
        // slides on to flag 6.
        GameState.extraLanguages = true;
        Game.restart();
        Game.skipIntro();
        Game.press(Game.DOWN);
        Game.press(Game.FIRE);
        Game.expect(4);
        Game.press(Game.FIRE);
        Game.expect(28);
        assertEquals(5, GameState.languageIndex);
        Game.press(Game.RIGHT);
        Game.await("flag slid in", () -> !GameState.slidingRight);
        assertEquals(6, GameState.languageIndex);
    }

    private static void assertTexts(List<String> expected) {
        for (int id = 0; id < expected.size(); id++) {
            assertEquals("text " + id, expected.get(id), Game.canvas.textBundle.get(id));
        }
        assertNull(Game.canvas.textBundle.get(expected.size()));
    }

    private static List<String> lines(String path) throws Exception {
        List<String> lines = new ArrayList<>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(LanguageChoiceTest.class.getResourceAsStream(path), "UTF-8"))) {
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                lines.add(line);
            }
        }
        return lines;
    }
}
