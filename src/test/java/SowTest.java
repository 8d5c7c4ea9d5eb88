import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** A seed sown on plowed cells plants crops of its type at its cost, while money stays above 0. */
public class SowTest {

    @Test
    public void sowsPlowedCellsWhileMoneyLasts() {
        Game.toField();
        Game.tool(2, 1);
        Game.workArea(2, 2);
        Game.moveTarget(19, 10);
        // Potato: crop type 1 at $45 a cell.
        Game.seed(1);
        int money = GameState.money;
        Game.workArea(2, 1);
        assertEquals(2, GameState.cropCount);
        for (int i = 0; i < 2; i++) {
            LevelSettings crop = Game.canvas.crops[i];
            assertEquals(19, crop.cellY);
            assertEquals(1, crop.cropType);
            assertEquals(2, Game.canvas.terrain[19][crop.cellX]);
        }
        assertEquals(money - 2 * 45, GameState.money);

        // Precondition instead of minutes of play: $90 left. The first seed leaves $45; the second
        // would leave $0 and is not sown.
        Game.on(() -> GameState.money = 90);
        Game.moveTarget(20, 10);
        Game.workArea(2, 1);
        assertEquals(3, GameState.cropCount);
        assertEquals(2, Game.canvas.terrain[20][10]);
        assertEquals(1, Game.canvas.terrain[20][11]);
        assertEquals(45, GameState.money);
    }
}
