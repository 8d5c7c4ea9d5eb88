import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** On the field the keys move the target within the bounds, FIRE or a tap walks there, a drag pans. */
public class FieldWalkTest {

    @Test
    public void targetMovesWithinBoundsAndPlayerWalksOrPans() {
        Game.toField();
        // UP lowers the column to minCol 1 and no further; LEFT raises the row to maxRow 38 and no further.
        Game.moveTarget(19, 1);
        Game.press(Game.UP);
        assertEquals(1, GameState.targetCol);
        Game.moveTarget(38, 1);
        Game.press(Game.LEFT);
        assertEquals(38, GameState.targetRow);

        // FIRE with no tool walks the player to the target.
        Game.moveTarget(18, 12);
        Game.press(Game.FIRE);
        Game.awaitWalkEnd();
        assertEquals(18, GameState.playerRow);
        assertEquals(12, GameState.playerCol);

        // A tap and release on a free cell walks there.
        Game.tapCell(20, 11);
        Game.awaitWalkEnd();
        assertEquals(20, GameState.playerRow);
        assertEquals(11, GameState.playerCol);

        // A drag pans the map by the pointer's movement, and its release does not walk.
        int x = GameState.mapOffsetX, y = GameState.mapOffsetY;
        int[] p = Game.cell(22, 12);
        Game.display.pointerPressed(p[0], p[1]);
        Game.display.pointerDragged(p[0] + 30, p[1] + 20);
        Game.display.pointerReleased(p[0] + 30, p[1] + 20);
        Game.idle();
        assertEquals(x + 30, GameState.mapOffsetX);
        assertEquals(y + 20, GameState.mapOffsetY);
        assertFalse(Game.canvas.playerMoving);
        assertEquals(20, GameState.playerRow);
        assertEquals(11, GameState.playerCol);
    }
}
