import javax.microedition.lcdui.Image;

/**
 * Static state of the game shared by the screens of GameCanvas: images, the running game and the
 * data tables. The starting values are those of the new game that GameCanvas.startLevel builds,
 * because the first game after install reaches the field without calling it.
 */
public final class GameState {

    // Images, loaded by GameCanvas.loadScreenImages.
    public static Image actionBuildImage, arrowDown, arrowLeft, arrowRight, arrowUp, backIcon, blueDot, buttonActive,
            buttonIdle, clockImage, coverImage, cursorIcon, darkMedText, darkSmallText, darkText, exitImage, greenButton,
            greyDot, hardYellowText, harvestSprite, infoMenu, itemMenuImage, keyLeft, keyRight, lockImage, mapImage,
            menuBackground, missionBoard, okImage, panelLeft, panelRight, playerImage, plowSprite, plowedTile, redFrame,
            seedSprite, shopBackground, shopSelected, storageAnim, storageBox, timeGarageIcon, unplowedTile, whiteLetters,
            whiteMedText, whiteSmallText, yellowText;
    // Stays null until the playfield set is loaded; loadScreenImages uses it as the loaded flag.
    public static Image greenFrame;
    public static Image[] appImages = new Image[4];
    public static Image[] cursorImages = new Image[19];
    public static Image[] flagImages = new Image[8];
    public static Image[] seedImages = new Image[16];
    public static Image[] splashImages = new Image[2];
    public static TileImage groundTiles, buildingTiles;
    // One plant strip per crop type 0-12.
    public static TileImage[] plantImages = new TileImage[13];
    public static int[] appLoadFailed = new int[4];

    // Glyph table of the alphabet file, 10 rows of 26; alphabetUnicode only in the Vietnamese build.
    public static char[][] alphabet, alphabetUnicode;
    // Glyph cell width of each bitmap font: 20 px, 15 px and 10 px high, and the 13 px HUD font.
    public static int glyphWidth = 10, glyphWidthMedium = 8, glyphWidthSmall = 6, boldGlyphWidth = 8;
    public static int glyphWidthAlt = glyphWidth, glyphWidthMediumAlt = glyphWidthMedium, glyphWidthSmallAlt = glyphWidthSmall;
    public static boolean vietnamese = false;
    public static boolean extraLanguages = false;

    // Menu entries as text ids. Main menu: play, options, help, hidden entry (text 100), about, exit.
    public static int[] mainMenuIds = {1, 2, 3, 100, 4, 5};
    public static int[] mainMenuIdsAlt = {1, 56, 3, 100, 4, 5};
    // Options: language, sound (56 on, 57 off), back.
    public static int[] optionsMenuIds = {6, 56, 29};
    // Shown when a game is saved: continue, new game, back.
    public static int[] saveMenuIds = {7, 8, 29};
    // Help: the three help pages, back.
    public static int[] helpMenuIds = {9, 10, 11, 29};

    /**
     * Tool menu, indexed [row][col]; only column 1 and row 2 are reachable. Values: 1 harvest, 2 no
     * tool, 3 briefing, 4 plow, 5 destroy, 6 leave level, 7 storage, 8 shop, 9 goals.
     */
    public static int[][] buildMenuMap = {
            {0, 1, 0, 0, 0, 0},
            {0, 2, 0, 0, 0, 0},
            {3, 4, 5, 6, 7, 8},
            {0, 9, 0, 0, 0, 0}
        };
    // Text id of each tool menu value.
    public static int[] buildMenuLabels = {0, 12, 13, 14, 15, 16, 26, 58, 28, 66};
    public static int buildRow = 2, buildCol = 1;

    // Goal crop types per level and slot, -1 for an unused slot.
    public static int[][] inventoryTypes = {
            {0, -1, -1, -1, -1},
            {0, 1, -1, -1, -1},
            {0, 1, 2, -1, -1},
            {0, 1, 2, -1, -1},
            {0, 1, 2, -1, -1},
            {0, 1, 2, -1, -1},
            {0, 1, 2, -1, -1},
            {0, 1, 2, -1, -1},
            {0, 1, 2, -1, -1},
            {0, 1, 2, -1, -1}
        };
    // Crops still to deliver and the goal totals, the stock table of startLevel in two arrays.
    public static int[][] inventoryLeft = {
            {10, 0, 0, 0, 0}, {20, 10, 0, 0, 0}, {10, 15, 13, 0, 0}, {5, 30, 25, 0, 0}, {20, 25, 5, 0, 0},
            {40, 15, 15, 0, 0}, {25, 25, 15, 0, 0}, {30, 10, 25, 0, 0}, {25, 45, 35, 0, 0}, {35, 50, 45, 0, 0}
        };
    public static int[][] inventoryMax = {
            {10, 0, 0, 0, 0}, {20, 10, 0, 0, 0}, {10, 15, 13, 0, 0}, {5, 30, 25, 0, 0}, {20, 25, 5, 0, 0},
            {40, 15, 15, 0, 0}, {25, 25, 15, 0, 0}, {30, 10, 25, 0, 0}, {25, 45, 35, 0, 0}, {35, 50, 45, 0, 0}
        };
    public static int[] harvestedTypes = new int[40];

    // Level time in seconds and as shown on the goals screen.
    public static int[] levelTimes = {600, 660, 720, 780, 840, 900, 960, 1020, 1080, 1140};
    public static String[] levelTimesText = {"10:00", "11:00", "12:00", "13:00", "14:00", "15:00", "16:00", "17:00", "18:00", "19:00"};
    // Dot of each level on the map, in 240x320 layout coordinates.
    public static int[][] levelPos = {
            {40, 80}, {80, 80}, {120, 80}, {160, 80}, {200, 80}, {200, 150}, {160, 150}, {120, 150}, {80, 150}, {40, 150}
        };
    // XP to the next level by levelIndex; the seed shown by the level-up screen by levelNumber - 1.
    public static int[] xpNeeded = {10, 20, 30, 40, 50, 60, 70, 80, 90, 100, 110, 120};
    public static int[] levelSeeds = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12};
    public static int[] levelBuildings = new int[11];

    // The 40x40 field; targets stay within the bounds, one cell inside the grid.
    public static int mapCols = 40, mapRows = 40;
    public static int minCol = 1, maxCol = 38, minRow = 1, maxRow = 38;
    // Marks a selected cell that the walk passes through.
    public static int markValue = -1;

    // New game: money, progress and tool.
    public static int money = 1000, xp = 0, levelNumber = 1, levelIndex = 0, plotGoal = 10, plotsDone = 0;
    public static int toolMode = -4, cursorIndex = 0, cursorDx = 1, cursorDy = 1, cropCount = 0;
    public static int targetCol = 10, targetRow = 19, playerCol = 10, playerRow = 19;
    // startLevel's formula for the target at row 19, column 10 puts that cell at (120, 160).
    public static int mapOffsetX = -872, mapOffsetY = -304, savedOffsetX = -872, savedOffsetY = -304;
    // Columns and rows of the cells that cover the 240x320 layout around the start cell.
    public static int viewMinX = 2, viewMinY = 12, viewMaxX = 16, viewMaxY = 26;
    public static int prevViewMinX = viewMinX, prevViewMinY = viewMinY, prevViewMaxX = viewMaxX, prevViewMaxY = viewMaxY;

    public static int animDx, animDy, animStep, frameIndex, spriteX, spriteY, cursorScreenX, cursorScreenY;
    // The floating cost label waits off screen between actions.
    public static int floatX = -50, floatY = -50;
    public static int storageAnimX = 170;
    public static int cropChoice, cropType, upgradeChoice, toolCost, sellPrice, xpGain, listY;
    public static int dialogId, briefingKey, levelCompleteKey, scrollOffset, languageIndex, flagX;
    public static int flagY = 100;
    public static int visibleItems = 5;
    public static boolean soundOn = true, slidingLeft, slidingRight;
}
