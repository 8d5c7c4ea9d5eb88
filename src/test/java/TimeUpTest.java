import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The level clock running out opens screen 20, which retries the level or leaves to the main menu. */
public class TimeUpTest {

    @Test
    public void timeUpRetriesOrLeavesByKeysAndTaps() {
        Game.toField();

        // Retry by the left soft key with no save: startLevel puts the target back and refills the time.
        Game.press(Game.DOWN);
        assertEquals(11, GameState.targetCol);
        timeUp();
        Game.press(Game.CANCEL);
        Game.expect(19);
        assertEquals(10, GameState.targetCol);
        assertEquals(600, Game.canvas.stageTimer);

        // The right soft key goes to the main menu.
        Game.mapToField();
        timeUp();
        Game.press(Game.CONFIRM);
        Game.expect(2);

        // Taps: the left soft-key image retries, the right one goes to the main menu.
        Game.newGame();
        timeUp();
        Game.tap(70, 217);
        Game.expect(19);
        Game.mapToField();
        timeUp();
        Game.tap(170, 217);
        Game.expect(2);

        // Precondition: a save as a completed level 1 leaves it (level 2, money 1234).
        Game.save(String.format("%03200d", 0) + "02" + "1" + "000" + "1234");

        // Retry by FIRE with a save: restoreGame restarts the saved level.
        Game.continueGame();
        Game.mapToField();
        Game.tool(2, 1);
        Game.workArea(1, 1);
        assertEquals(1234 - 25, GameState.money);
        timeUp();
        Game.press(Game.FIRE);
        Game.expect(19);
        assertEquals(1, Game.canvas.currentLevel);
        assertEquals(1234, GameState.money);
    }

    /** Moves the level clock on to its end on the field. */
    private static void timeUp() {
        Game.expect(10);
        Game.on(() -> Game.canvas.stageTimer = 1);
        Game.expect(20);
    }
}
