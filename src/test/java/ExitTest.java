import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Exit: the fifth drawn row of the main menu ends the MIDlet. */
public class ExitTest {

    @Test
    public void exitEndsTheMidlet() {
        Game.toMainMenu();
        Main main = (Main) MIDletBridge.getCurrentMIDlet();
        Thread gameThread = Game.canvas.gameThread;
        for (int i = 0; i < 4; i++) {
            Game.press(Game.DOWN);
        }
        // Game.press would wait on the display, which is gone once the MIDlet is destroyed.
        Game.display.keyPressed(Game.FIRE);
        Game.display.keyReleased(Game.FIRE);
        poll(() -> Game.canvas.exitRequested);
        // The run loop ends after exitMIDlet, which reports the MIDlet destroyed.
        poll(() -> Game.canvas.midlet == null);
        poll(() -> !gameThread.isAlive());
        assertNotSame(main, MIDletBridge.getCurrentMIDlet());
    }

    /** Waits up to 10 s without touching the display. */
    private static void poll(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Game.sleep(20);
        }
    }
}
