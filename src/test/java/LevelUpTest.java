import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Crop XP reaching xpNeeded raises the farmer level and unlocks the next seed. */
public class LevelUpTest {

    @Test
    public void xpFromAHarvestRaisesTheLevelAndOpensStrawberries() {
        Game.toField();
        // Precondition: 9 of the 10 XP of level 1, instead of harvesting 9 tomatoes first.
        Game.on(() -> GameState.xp = 9);

        // Plow one cell and sow a potato (shop choice 1, 2 XP).
        Game.tool(2, 1);
        Game.workArea(1, 1);
        Game.seed(1);
        Game.workArea(1, 1);
        Game.ripen();

        // The harvest gives 2 XP: 11 of 10, so level 2 with 1 XP left over.
        Game.tapCell(19, 10);
        Game.expect(16);
        Game.awaitWalkEnd();
        assertEquals(2, GameState.levelNumber);
        assertEquals(1, GameState.levelIndex);
        assertEquals("leftover XP carried", 1, GameState.xp);
        Game.press(Game.FIRE);
        Game.expect(10);

        // Strawberry (choice 2) can now be bought: confirm leaves the shop with it as the seed.
        Game.tool(2, 5);
        Game.expect(14);
        Game.press(Game.RIGHT);
        assertEquals(2, GameState.cropChoice);
        Game.press(Game.FIRE);
        Game.expect(10);
        assertEquals(2, GameState.cropType);
    }
}
