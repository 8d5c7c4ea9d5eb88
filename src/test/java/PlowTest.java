import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** The plow works a marked area at $25 a cell and stops when the money would go below 0. */
public class PlowTest {

    @Test
    public void plowsTheAreaWhileMoneyLasts() {
        Game.toField();
        Game.tool(2, 1);
        Game.workArea(2, 2);
        int[][] terrain = Game.canvas.terrain;
        for (int row = 19; row <= 20; row++) {
            for (int col = 10; col <= 11; col++) {
                assertEquals(1, terrain[row][col]);
            }
        }
        assertEquals(1000 - 4 * 25, GameState.money);

        // Precondition instead of minutes of play: only $60 left, enough for two cells of three.
        Game.on(() -> GameState.money = 60);
        Game.moveTarget(22, 10);
        Game.workArea(3, 1);
        assertEquals(1, terrain[22][10]);
        assertEquals(1, terrain[22][11]);
        assertEquals(0, terrain[22][12]);
        assertEquals(10, GameState.money);
        assertFalse(Game.canvas.playerMoving);
    }
}
