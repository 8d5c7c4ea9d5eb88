import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Ripe crops are harvested by a tap (a lone crop, or a crop and its ripe neighbours) or by
 * the harvest tool's area; each pays 70 into storage, gives 1 xp and leaves harvested ground.
 */
public class HarvestTest {

    private static final LevelSettings[] crops = new LevelSettings[24];

    private static void ripen(int row) {
        LevelSettings crop = crops[row];
        while (crop.frame < 5) {
            Game.on(() -> crop.lastGrowTime = 0);
            Game.sleep(120);
        }
    }

    /** Works column 10, rows 19-23 with the current tool by a tap on the area screen. */
    private static void workColumn() {
        Game.moveTarget(19, 10);
        Game.press(Game.FIRE);
        Game.expect(13);
        Game.tapCell(23, 10);
        Game.awaitWalkEnd();
    }

    private static void assertHarvested(int row) {
        assertEquals(1000, crops[row].cellX);
        assertEquals(4, Game.canvas.terrain[row][10]);
    }

    @Test
    public void ripeCropsAreHarvestedByTapOrArea() {
        Game.toField();
        // Plowed and sown by taps on the area screen, which leave markCellX/Y at -1: the lone
        // crop's tap below is the first to set them.
        Game.tool(2, 1);
        workColumn();
        Game.seed(0);
        workColumn();
        for (int i = 0; i < GameState.cropCount; i++) {
            crops[Game.canvas.crops[i].cellY] = Game.canvas.crops[i];
        }
        assertEquals(-1, Game.canvas.markCellX);

        // (c) A tap on a ripe crop whose neighbour is not ripe walks to it and harvests it alone.
        ripen(23);
        Game.tapCell(23, 10);
        Game.awaitWalkEnd();
        assertHarvested(23);
        assertEquals(2, Game.canvas.terrain[22][10]);
        assertEquals(1, GameState.plotsDone);
        assertEquals(70, Game.canvas.moneyGained);
        assertEquals(1, GameState.xp);

        // (b) A tap on a ripe crop harvests its ripe neighbour too.
        ripen(19);
        ripen(20);
        Game.tapCell(19, 10);
        Game.awaitWalkEnd();
        assertHarvested(19);
        assertHarvested(20);
        assertEquals(3, GameState.plotsDone);

        // (a) The harvest tool's area harvests the ripe crops in it.
        ripen(21);
        ripen(22);
        Game.tool(0, 1);
        Game.moveTarget(21, 10);
        Game.workArea(1, 2);
        assertHarvested(21);
        assertHarvested(22);
        assertEquals(5, GameState.plotsDone);
        assertEquals(5 * 70, Game.canvas.moneyGained);
        assertEquals(5, GameState.xp);
    }
}
