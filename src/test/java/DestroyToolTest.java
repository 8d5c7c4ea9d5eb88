import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** The destroy tool clears the selected cells at once, crops and all. */
public class DestroyToolTest {

    @Test
    public void destroyClearsTheSelectedCropsWithoutWalking() {
        Game.toField();
        Game.plant(3, 1);
        int playerCol = GameState.playerCol;
        int money = GameState.money;

        // Destroy the first two of the three crops: row 19, columns 10-11.
        Game.tool(2, 2);
        assertEquals(6, GameState.toolMode);
        Game.press(Game.FIRE);
        Game.expect(13);
        Game.press(Game.DOWN);
        Game.press(Game.FIRE);
        Game.expect(10);

        // No walk: the player stays, and the cells are cleared at once, for free.
        assertFalse(Game.canvas.playerMoving);
        assertEquals(playerCol, GameState.playerCol);
        assertEquals(money, GameState.money);
        for (int i = 0; i < 2; i++) {
            assertEquals(0, Game.canvas.terrain[19][10 + i]);
            assertEquals(0, Game.canvas.plotState[19][10 + i]);
            assertEquals("crop retired", 1000, Game.canvas.crops[i].cellX);
        }
        // The third crop, outside the area, stays.
        assertEquals(2, Game.canvas.terrain[19][12]);
        assertEquals(12, Game.canvas.crops[2].cellX);
    }
}
