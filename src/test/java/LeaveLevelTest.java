import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The leave-level question keeps the game on confirm and leaves it, unsaved, on cancel. */
public class LeaveLevelTest {

    @Test
    public void confirmStaysAndCancelLeavesWithoutSaving() {
        Game.toField();
        Game.press(Game.DOWN);

        // Confirm, by key and by the right soft-key image, goes back to the tool menu with the game as it was.
        Game.tool(2, 3);
        Game.expect(24);
        Game.press(Game.CONFIRM);
        Game.expect(11);
        Game.press(Game.FIRE);
        Game.expect(24);
        Game.tap(166, 212);
        Game.expect(11);
        Game.press(Game.CANCEL);
        Game.expect(10);
        assertEquals(11, GameState.targetCol);

        // Cancel, by key and by the left soft-key image, goes to the main menu.
        Game.tool(2, 3);
        Game.expect(24);
        Game.press(Game.CANCEL);
        Game.expect(2);
        Game.newGame();
        Game.tool(2, 3);
        Game.expect(24);
        Game.tap(74, 212);
        Game.expect(2);

        // Nothing was saved: there is no game store.
        assertEquals(0, Game.records("Bd_GamesHappyFarmer").length);
    }
}
