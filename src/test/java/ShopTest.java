import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The shop shows each seed's cost, sale price and xp, refuses a locked seed and hands over an open one. */
public class ShopTest {

    private static void assertShown(int cost, int price, int xp) {
        assertEquals(cost, GameState.toolCost);
        assertEquals(price, GameState.sellPrice);
        assertEquals(xp, GameState.xpGain);
    }

    @Test
    public void seedsAreChosenByKeysAndTaps() {
        Game.toField();
        // A tap on a plowed cell with no tool opens the shop on the seed tab.
        Game.tool(2, 1);
        Game.workArea(1, 1);
        Game.tool(1, 1);
        Game.tapCell(19, 10);
        Game.expect(14);
        assertEquals(0, Game.canvas.menuTab);
        assertShown(25, 70, 1);
        // Every seed's crop sells for the value the shop shows; 13 steps come back to tomato.
        for (int i = 0; i < 13; i++) {
            assertEquals(new LevelSettings(null, GameState.cropChoice).sellPrice, GameState.sellPrice);
            Game.press(Game.RIGHT);
        }

        // RIGHT shows potato, then strawberry, which is locked at level 1: confirm is ignored.
        Game.press(Game.RIGHT);
        assertShown(45, 110, 2);
        Game.press(Game.RIGHT);
        assertEquals(2, GameState.cropChoice);
        Game.press(Game.FIRE);
        assertEquals(14, Game.canvas.screenState);

        // The choice arrows' taps change the seed and what is shown.
        Game.tap(227, 162);
        assertEquals(3, GameState.cropChoice);
        assertShown(60, 190, 2);
        Game.tap(12, 162);
        Game.tap(12, 162);
        assertEquals(1, GameState.cropChoice);
        assertShown(45, 110, 2);
        // The tab arrows' taps switch to the upgrades and back.
        Game.tap(227, 82);
        assertEquals(1, Game.canvas.menuTab);
        assertEquals(5000, GameState.toolCost);
        Game.tap(12, 82);
        assertEquals(0, Game.canvas.menuTab);
        assertShown(45, 110, 2);

        // Cancel by key or by the bottom-left tap goes back to the tool menu.
        Game.press(Game.CANCEL);
        Game.expect(11);
        Game.press(Game.CANCEL);
        Game.tool(2, 5);
        Game.expect(14);
        Game.tap(30, 262);
        Game.expect(11);

        // Confirming potato, then tomato, takes that seed as the tool.
        Game.press(Game.FIRE);
        Game.expect(14);
        Game.press(Game.FIRE);
        Game.expect(10);
        assertEquals(2, GameState.toolMode);
        assertEquals(2, GameState.cursorIndex);
        assertEquals(1, GameState.cropType);
        Game.tool(2, 5);
        Game.press(Game.LEFT);
        Game.press(Game.FIRE);
        Game.expect(10);
        assertEquals(7, GameState.cursorIndex);
        assertEquals(0, GameState.cropType);
    }
}
