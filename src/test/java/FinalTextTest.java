import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Completing the tenth level shows its text, then the final text, then the main menu. */
public class FinalTextTest {

    @Test
    public void lastLevelDoneShowsTheFinalTextWithoutSaving() {
        Game.toMainMenu();
        // Precondition: a save at level 10 (currentLevel 9), instead of playing the nine levels before it.
        String save = String.format("%03200d", 0) + "10" + "9" + "000" + "5000";
        Game.save(save);

        // PLAY -> CONTINUE -> map of level 10 -> briefing -> goals -> field.
        Game.continueGame();
        assertEquals(9, Game.canvas.currentLevel);
        // Precondition: level 10's goals (35, 50 and 45 crops) lowered to the one tomato harvested below.
        Game.on(() -> GameState.inventoryLeft[9] = new int[] {1, 0, 0, 0, 0});
        Game.mapToField();

        Game.plant(1, 1);
        Game.ripen();
        Game.tool(0, 1);
        Game.workArea(1, 1);
        assertEquals(1, GameState.plotsDone);

        // The payout completes level 10: text 53, and no record is written for it.
        Game.on(() -> Game.canvas.clockSeconds = 1);
        Game.expect(26);
        assertEquals(10, Game.canvas.currentLevel);
        assertEquals(53, GameState.levelCompleteKey);
        assertArrayEquals("the level-10 save is kept", new String[] {save}, Game.records("Bd_GamesHappyFarmer"));

        // FIRE -> the final text (screen 21) -> FIRE -> main menu.
        Game.press(Game.FIRE);
        Game.expect(21);
        Game.press(Game.FIRE);
        Game.expect(2);
    }
}
