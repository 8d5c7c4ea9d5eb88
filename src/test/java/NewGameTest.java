import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/** A new game without a save: intro, map, briefing and goals up to the field, whose HUD keeps painting. */
public class NewGameTest {

    @Test
    public void newGameReachesTheField() {
        Game.toMainMenu();
        // MicroEmulator prints what a paint throws; catch it for the screens on the way.
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        PrintStream stderr = System.err;
        System.setErr(new PrintStream(err, true));
        try {
            Game.press(Game.FIRE);
            Game.expect(23);
            Game.press(Game.FIRE);
            Game.expect(19);
            Game.press(Game.FIRE);
            Game.expect(12);
            assertEquals("first level's briefing", 34, GameState.briefingKey);
            assertEquals(600, Game.canvas.stageTimer);
            Game.press(Game.FIRE);
            Game.expect(27);
            Game.press(Game.FIRE);
            Game.expect(10);
            assertEquals(1000, GameState.money);
            assertEquals(1, GameState.levelNumber);
            assertEquals(19, GameState.targetRow);
            assertEquals(10, GameState.targetCol);

            // The level clock ticks only while the field is painted.
            int timer = Game.canvas.stageTimer;
            Game.await("clock ticked twice", () -> Game.canvas.stageTimer <= timer - 2);
        } finally {
            System.setErr(stderr);
        }
        assertEquals("no paint threw", "", err.toString());
    }
}
