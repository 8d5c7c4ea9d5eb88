import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/** A paused and resumed MIDlet keeps its canvas and the running game. */
public class PauseResumeTest {

    @Test
    public void pauseAndResumeKeepTheGame() throws Exception {
        Game.toField();
        Game.tool(2, 1);
        Game.workArea(2, 1);
        assertEquals(950, GameState.money);
        GameCanvas game = Game.canvas;

        MIDletAccess midlet = MIDletBridge.getMIDletAccess();
        midlet.pauseApp();
        midlet.startApp();
        Game.idle();

        // The same canvas is current, with its screen and field.
        assertSame(game, ((Main) MIDletBridge.getCurrentMIDlet()).game);
        assertSame(game, Game.display.getCurrent());
        assertEquals(10, game.screenState);
        assertEquals(950, GameState.money);
        assertEquals(1, game.terrain[19][10]);
        assertEquals(1, game.terrain[19][11]);

        // It still runs: the level clock ticks and a key moves the target.
        int timer = game.stageTimer;
        Game.await("level clock ticks", () -> game.stageTimer < timer);
        int col = GameState.targetCol;
        Game.press(Game.DOWN);
        assertEquals(col + 1, GameState.targetCol);
    }
}
