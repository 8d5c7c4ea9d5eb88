import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** Continuing a saved game: PLAY -> save menu -> CONTINUE restores level, xp and money and resets the field. */
public class ContinueGameTest {

    @Test
    public void continueRestoresTheSave() {
        Game.toField();
        Game.plant(1, 1);
        assertEquals(1, GameState.cropCount);
        // Precondition: delivering 6 tomatoes takes minutes of play.
        Game.on(() -> GameState.inventoryLeft[0][0] = 4);
        Game.tool(2, 3);
        Game.expect(24);
        Game.press(Game.FIRE);
        Game.expect(2);
        // Precondition: a save, written only when a level is complete, here at level 3 of the map.
        Game.save(String.format("%03200d", 0).replace("00", "01") + "03" + "2" + "042" + "1375");

        Game.continueGame();
        assertEquals(3, GameState.levelNumber);
        assertEquals(2, GameState.levelIndex);
        assertEquals(2, Game.canvas.currentLevel);
        assertEquals(42, GameState.xp);
        assertEquals(1375, GameState.money);
        // Goals refilled from the stock table, crops dropped, the saved cells cleared.
        assertArrayEquals(new int[] {10, 0, 0, 0, 0}, GameState.inventoryLeft[0]);
        assertArrayEquals(new int[] {10, 15, 13, 0, 0}, GameState.inventoryLeft[2]);
        assertEquals(0, GameState.cropCount);
        assertNull(Game.canvas.crops[0]);
        for (int[] row : Game.canvas.terrain) {
            assertArrayEquals(new int[40], row);
        }
        // The map starts the saved level: its briefing and its time.
        Game.press(Game.FIRE);
        Game.expect(12);
        assertEquals(34 + 2 * 2, GameState.briefingKey);
        assertEquals(720, Game.canvas.stageTimer);
    }
}
