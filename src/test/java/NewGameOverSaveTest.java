import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** A new game over a save: PLAY -> save menu -> NEW GAME wipes the save and starts from level 1. */
public class NewGameOverSaveTest {

    @Test
    public void newGameWipesTheSaveAndStartsAfresh() {
        Game.toField();
        // Real play first: a plowed and sown cell leaves money 950 and a crop at (19, 10).
        Game.plant(1, 1);
        Game.tool(2, 3);
        Game.expect(24);
        Game.press(Game.FIRE);
        Game.expect(2);
        // Precondition: a game at level 3 with its save, which takes minutes of play.
        Game.on(() -> {
            GameState.levelNumber = 3;
            GameState.levelIndex = 2;
            GameState.xp = 42;
            Game.canvas.currentLevel = 2;
        });
        Game.save(String.format("%03200d", 0) + "03" + "2" + "042" + "1375");

        Game.press(Game.FIRE);
        Game.expect(22);
        Game.press(Game.DOWN);
        Game.press(Game.FIRE);
        Game.expect(23);
        assertEquals("save wiped", 0, Game.records("Bd_GamesHappyFarmer").length);
        assertEquals(1000, GameState.money);
        assertEquals(1, GameState.levelNumber);
        assertEquals(0, GameState.levelIndex);
        assertEquals(0, GameState.xp);
        assertEquals(0, Game.canvas.currentLevel);
        assertEquals(0, GameState.cropCount);
        assertNull(Game.canvas.crops[0]);
        assertEquals("planted cell cleared", 0, Game.canvas.terrain[19][10]);
    }
}
