import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * A tomato grows a level after each of its delays (15 s up to level 5, then 30 s), is
 * harvestable at levels 5-7 and stops at 8.
 */
public class GrowTest {

    private static LevelSettings crop;

    /** Sets the crop's grow clock ms back from now and lets growCrops run a few frames. */
    private static void age(long ms) {
        Game.on(() -> crop.lastGrowTime = System.currentTimeMillis() - ms);
        Game.sleep(300);
    }

    private static void grow(int level, long delay) {
        age(delay - 1000);
        assertEquals(level - 1, crop.frame);
        age(delay);
        assertEquals(level, crop.frame);
    }

    /** Whether the harvest tool's one-cell area on the crop marks it as workable. */
    private static boolean marked() {
        Game.press(Game.FIRE);
        Game.expect(13);
        Game.press(Game.DOWN);
        Game.press(Game.UP);
        boolean marked = Game.canvas.plotState[19][10] == 4;
        // With the harvest tool any tap leaves the area screen without working it.
        Game.tap(5, 5);
        Game.expect(10);
        return marked;
    }

    @Test
    public void cropRipensAlongItsDelaysAndStopsAtEight() {
        Game.toField();
        Game.plant(1, 1);
        crop = Game.canvas.crops[0];
        Game.tool(0, 1);
        while (crop.frame < 4) {
            age(15000);
        }
        assertFalse(marked());
        grow(5, 15000);
        assertTrue(marked());
        grow(6, 30000);
        grow(7, 30000);
        assertTrue(marked());
        grow(8, 30000);
        assertFalse(marked());
        age(60000);
        assertEquals(8, crop.frame);
        assertEquals(2, Game.canvas.terrain[19][10]);
    }
}
