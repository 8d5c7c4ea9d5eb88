import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Harvested crops wait in storage, the storage clock pays them out and counts them against the goals. */
public class StoragePayoutTest {

    @Test
    public void payoutAddsTheSalesAndCountsDownTheGoals() {
        Game.toField();
        Game.plant(3, 1);
        Game.ripen();
        Game.tapCell(19, 10);
        Game.awaitWalkEnd();
        assertEquals("three tomatoes harvested", 3, GameState.plotsDone);
        int money = GameState.money;

        // Storage lists the harvest by type: three of type 0.
        Game.tool(2, 4);
        Game.expect(17);
        assertEquals(1, Game.canvas.inventoryCount);
        assertEquals(0, Game.canvas.inventoryCounts[0][0]);
        assertEquals(3, Game.canvas.inventoryCounts[0][1]);
        Game.press(Game.FIRE);
        Game.expect(11);
        Game.press(Game.CANCEL);
        Game.expect(10);

        // The storage clock runs out: after its 15 steps the sales are paid and the goal counts down.
        Game.on(() -> Game.canvas.clockSeconds = 1);
        Game.await("payout", () -> GameState.money != money);
        assertEquals("70 for each tomato", money + 3 * 70, GameState.money);
        assertEquals(0, Game.canvas.moneyGained);
        assertEquals(0, GameState.plotsDone);
        assertEquals(10 - 3, GameState.inventoryLeft[0][0]);
        assertTrue("the clock starts again", Game.canvas.clockSeconds > 50);

        // The goals screen shows delivered = inventoryMax - inventoryLeft.
        Game.tool(3, 1);
        Game.expect(18);
        assertEquals(3, GameState.inventoryMax[0][0] - GameState.inventoryLeft[0][0]);
        Game.press(Game.FIRE);
        Game.expect(11);
    }
}
