import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Shop items lock by level: seed n (n >= 2) opens at levelNumber n, upgrades 0-2 above 3, 5 and 7. */
public class ShopLockTest {

    /**
     * Sets levelNumber (a precondition that would take levels of play) and tells whether the shop
     * takes the shown item on confirm; if it does, the shop is opened again.
     */
    private static boolean accepted(int level) {
        Game.on(() -> GameState.levelNumber = level);
        Game.press(Game.FIRE);
        if (Game.canvas.screenState == 14) {
            return false;
        }
        Game.expect(10);
        Game.tool(2, 5);
        Game.expect(14);
        return true;
    }

    @Test
    public void itemsOpenAtTheirLevel() {
        Game.toField();
        // Precondition: money for any upgrade, so only a lock can refuse one.
        Game.on(() -> GameState.money = 10000);
        Game.tool(2, 5);
        Game.expect(14);
        // Seed 3, then seed 12 (LEFT from seed 0 wraps to 12).
        for (int i = 0; i < 3; i++) {
            Game.press(Game.RIGHT);
        }
        assertFalse(accepted(2));
        assertTrue(accepted(3));
        for (int i = 0; i < 4; i++) {
            Game.press(Game.LEFT);
        }
        assertEquals(12, GameState.cropChoice);
        assertFalse(accepted(11));
        assertTrue(accepted(12));

        // Upgrades 0, 1 and 2 on the second tab.
        Game.tap(227, 82);
        assertEquals(1, Game.canvas.menuTab);
        assertFalse(accepted(3));
        assertTrue(accepted(4));
        Game.press(Game.RIGHT);
        assertFalse(accepted(5));
        assertTrue(accepted(6));
        Game.press(Game.RIGHT);
        assertFalse(accepted(7));
        assertTrue(accepted(8));
    }
}
