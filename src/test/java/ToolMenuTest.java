import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The tool menu opens from the field and picks a tool by keys or by two taps on its grid. */
public class ToolMenuTest {

    @Test
    public void toolsAreChosenByKeysAndTaps() {
        Game.toField();
        Game.press(Game.CANCEL);
        Game.expect(11);
        // UP and DOWN move along column 1 and wrap between rows 0 and 3.
        Game.press(Game.UP);
        Game.press(Game.UP);
        assertEquals(0, GameState.buildRow);
        Game.press(Game.UP);
        assertEquals(3, GameState.buildRow);
        Game.press(Game.DOWN);
        Game.press(Game.DOWN);
        Game.press(Game.DOWN);
        // LEFT and RIGHT move along row 2 and wrap between columns 0 and 5.
        Game.press(Game.LEFT);
        Game.press(Game.LEFT);
        assertEquals(5, GameState.buildCol);
        Game.press(Game.RIGHT);
        assertEquals(0, GameState.buildCol);
        Game.press(Game.RIGHT);
        // FIRE on (2, 1) takes the plow.
        Game.press(Game.FIRE);
        Game.expect(10);
        assertEquals(1, GameState.toolMode);
        assertEquals(1, GameState.cursorIndex);

        // Cancel on the menu puts the tool away.
        Game.press(Game.CANCEL);
        Game.expect(11);
        Game.press(Game.CANCEL);
        Game.expect(10);
        assertEquals(0, GameState.toolMode);
        assertEquals(0, GameState.cursorIndex);

        // A tap on the player (drawn around (150, 140) at the start) opens the menu.
        Game.tap(150, 140);
        Game.expect(11);
        // The first tap on the harvest box selects it, the second takes the harvest tool.
        Game.tap(60, 90);
        assertEquals(0, GameState.buildRow);
        assertEquals(1, GameState.buildCol);
        assertEquals(11, Game.canvas.screenState);
        Game.tap(60, 90);
        Game.expect(10);
        assertEquals(4, GameState.toolMode);
        assertEquals(4, GameState.cursorIndex);
    }
}
