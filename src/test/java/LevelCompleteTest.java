import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Delivering the level's goals at a payout completes the level and saves the game. */
public class LevelCompleteTest {

    @Test
    public void tenTomatoesDeliveredCompleteLevelOneAndSave() {
        Game.toField();
        // Level 1 asks for 10 tomatoes: a 3x3 patch and one more cell below it.
        Game.plant(3, 3);
        Game.moveTarget(22, 10);
        Game.tool(2, 1);
        Game.workArea(1, 1);
        Game.seed(0);
        Game.workArea(1, 1);
        Game.ripen();

        // Planting took about half the storage clock's 59 s; it starts again so that the payout
        // comes only when the test moves it on below.
        Game.on(() -> Game.canvas.clockSeconds = 59);
        // One tap harvests the connected patch; the tenth XP opens the level-up screen on the way.
        Game.tapCell(22, 10);
        Game.expect(16);
        Game.awaitWalkEnd();
        assertEquals(10, GameState.plotsDone);
        Game.press(Game.FIRE);
        Game.expect(10);

        // The payout delivers the goals: level complete, next level's time, screen 26 with text 35.
        Game.on(() -> Game.canvas.clockSeconds = 1);
        Game.expect(26);
        assertEquals(1, Game.canvas.currentLevel);
        assertEquals(660, Game.canvas.stageTimer);
        assertEquals(35, GameState.levelCompleteKey);
        assertEquals("1000 - 20 x $25 + 10 x $70", 1200, GameState.money);

        // One record: 1600 cells x 2 digits, then levelNumber "02", currentLevel "1", xp "000", money.
        String[] records = Game.records("Bd_GamesHappyFarmer");
        assertEquals(1, records.length);
        String save = records[0];
        assertEquals("02" + "1" + "000" + "1200", save.substring(3200));
        assertEquals("harvested cell row 19 col 10", "04", save.substring((19 * 40 + 10) * 2, (19 * 40 + 10) * 2 + 2));
        assertEquals("unworked cell row 18 col 10", "00", save.substring((18 * 40 + 10) * 2, (18 * 40 + 10) * 2 + 2));
        int harvested = 0;
        for (int i = 0; i < 3200; i += 2) {
            if (save.startsWith("04", i)) {
                harvested++;
            }
        }
        assertEquals("ten harvested cells", 10, harvested);

        Game.press(Game.FIRE);
        Game.expect(19);
    }
}
