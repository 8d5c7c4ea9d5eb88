import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class GameCanvas extends Canvas implements Runnable {

    // Initial camera values, restored when a new game starts.
    public int initialViewMinX = GameState.viewMinX;
    /**
     * The initialisers copy GameState's view bounds at construction. run copies them again once
     * startup work is done, and startLevel writes these saved values back into both the current
     * and the previous view bounds.
     */
    public int initialViewMinY = GameState.viewMinY;
    public int initialViewMaxX = GameState.viewMaxX;
    public int initialViewMaxY = GameState.viewMaxY;

    // Drives the repaint loop.
    public Thread gameThread;

    // Level-up screen shows an item name instead of the seed.
    public boolean showItemName = false;

    // Touch/pointer drag state.
    public boolean pointerHeld = false;
    /**
     * selectCellAtDetail records the press point here and pointerDragged moves it to each new
     * event. Each drag event therefore pans the map only by the distance since the previous event,
     * not since the press.
     */
    public int dragStartX = 0;
    public int dragStartY = 0;

    // Text ids of the menu entries shown on the current screen; index of highlighted item.
    public int[] menuOptionIds = new int[5];
    /**
     * Counts drawn rows, not entries. When paintMainMenu passes over entry 3 on screen 2, row 3
     * shows entry 4's text, yet handleMainMenuKey still switches on the row number 3.
     */
    public int menuSelected = 0;

    // Index of the splash image shown.
    public int splashIndex = 0;

    // Offset that centres the 240x320 layout on the screen.
    public int screenOffsetX = 0;
    /**
     * Computed in run as (height - 320) / 2 and (width - 240) / 2, so a 360x640 screen gives 60
     * and 160. Only some screens add them (time up, level map dots, shop); the others draw at
     * fixed coordinates.
     */
    public int screenOffsetY = 0;

    // Text of the floating cost/XP label and of the overlay screen.
    public String messageText = "";

    // Timestamps for frame-driven animations.
    public long lastFrameTime = 0L;
    /**
     * lastFrameTime is one clock shared by the logo, the cover, the menu tap delay and the slide
     * animations. Several handlers reset it when they switch screens, so the next screen's timed
     * step counts from the switch. lastBlinkTime only paces the blink of the map dot.
     */
    public long lastBlinkTime = 0L;

    // Blink flag for the current level dot on the map.
    public boolean blinkOn = false;

    // Money earned by harvested crops, paid out when the storage timer runs out.
    public int moneyGained = 0;

    // Selection and path-finding state.
    public boolean selectingTarget = false;
    /**
     * These flags are set by buildPathVertical when a step runs past a bound, and read by
     * buildPathHorizontal. blockedRight blocks its step-1 branch, blockedLeft step 2, blockedUp step
     * 3 and blockedDown step 4.
     */
    public boolean blockedLeft = false;
    public boolean blockedUp = false;
    public boolean blockedRight = false;
    public boolean blockedDown = false;
    /**
     * Set by selectCellAtDetail when a tap lands on a harvestable crop. selectCellAt then starts
     * the harvest walk and clears it, and pointerReleased also clears it on every release.
     */
    public boolean tapSelected = false;

    // Current level; index of the path step being walked.
    public int currentLevel = 0;
    /**
     * animatePlayer advances pathIndex after every fourth animation step. updatePlayer treats a
     * pathIndex at or past pathLength as arrival and then runs the tool action.
     */
    public int pathIndex = 0;

    // Number of lines produced by the last wrapText call; time of the last walk frame.
    public int textLineCount = 0;
    /**
     * textLineCount is shared by every wrapText caller. The scroll handlers test against whatever
     * count the last painted list left here.
     */
    public long animTime = 0L;

    /**
     * Pixels added per animation step. Four steps of 8 and 4 give 32 and 16, which is exactly the
     * screen distance between neighbouring cells in paintTerrain, so each cell move ends aligned
     * with the grid.
     */
    private int walkStepX = 8;
    private int walkStepY = 4;

    // Shop tab: 0 seeds, 1 upgrades.
    public byte menuTab = 0;

    // Walk path and planted crops.
    public int[] pathSteps = new int[180];
    /**
     * Crops live at indices 0 to cropCount - 1. A harvested or cleared crop keeps its object but
     * is moved to cell 1000,1000 so that no lookup by cell finds it, and its index is pushed onto
     * freedSlots for sowSeed to reuse.
     */
    public LevelSettings[] crops = new LevelSettings[100];

    // Crop slots that can be reused.
    public int[] freedSlots = new int[100];
    /**
     * Stack pointer into freedSlots. collectPickup and clearSelection push an index, and sowSeed
     * pops one before it would append at cropCount.
     */
    public int freedSlotCount = 0;

    // Ends the run loop and exits the MIDlet.
    public boolean exitRequested = false;

    /**
     * pathSteps holds the step codes updatePlayer reads: 1 is one column right, 2 one column left,
     * 3 one row up and 4 one row down. chooseNextStep appends after the planned steps, so the same
     * walk carries on to the next selected cell.
     */
    public int pathLength = 0;

    /**
     * While true, paintCellIcon draws no cursor. Every tool choice in handleToolMenuKey clears it.
     */
    public boolean hideCursor = false;
    /**
     * While this is false, handleBuyKey changes the crop or upgrade choice on left or right.
     * Entering the shop sets it to false.
     */
    public boolean inShopAction = false;

    // Current screen id.
    public byte screenState = -1;

    // Music player.
    public SoundPlayer soundPlayer = null;

    // First selectable cell of the current selection; whether the player is walking.
    public int markCellX = -1;
    /**
     * Set by markCell, floodMark and selectCellAtDetail to the cell the walk should head for
     * first. Handlers copy it into targetCol and targetRow before calling computeMovePath.
     */
    public int markCellY = -1;
    /**
     * While this is true, key input on screens 10 and 13 and playfield taps, releases and drags
     * are all ignored, and updatePlayer advances the walk on each frame.
     */
    public boolean playerMoving = false;

    public Main midlet;
    /**
     * loadAlphabet also loads its glyph file through textBundle. For that reason run reads the
     * alphabets before loadLanguageText, so the language text is what the bundle holds afterwards.
     */
    public TextTable textBundle;
    /**
     * Read by the app info screen, the intro screen and the open-page action. Entries 1, 3, 5 and
     * 7, and entries 2, 4, 6 and 8, are picked by languageIndex 0 to 3.
     */
    public TextTable textBundleAlt;
    /**
     * Created and loaded from /Nivel.txt the first time screen 10 loads its images. paintTile
     * parses entry tileIndex as an integer tile id, and the two drawing passes read consecutive
     * blocks of entries.
     */
    public TextTable levelData;
    /**
     * saveStoreMain holds one record, the string from saveGame; a non-zero count after readAll
     * means a saved game exists. saveStoreText holds one record, the path of the chosen language
     * file.
     */
    public SaveStore saveStoreMain = null;
    public SaveStore saveStoreText = null;

    /**
     * Appended to both record store names, which keeps the stores separate for each game name.
     */
    public String gameName = "HappyFarmer";
    /**
     * Decremented once per second by paintClock while the playfield is drawn; at 0 or below the
     * time-up screen 20 is shown. It is set from levelTimes when a level starts.
     */
    public int stageTimer = 600;   // Level time remaining
    /**
     * Ticks in the same second as stageTimer. At 0, paintHud runs the storage animation instead of
     * counting, then resets it to 59 after paying out moneyGained.
     */
    public int clockSeconds = 59;  // Seconds until the storage is sold

    /**
     * Created in loadScreenImages with frames one tenth of the walk image wide. updatePlayer swaps
     * in an eight-frame action strip during a tool action and restores the walk strip afterwards.
     */
    private Sprite playerSprite;

    /**
     * Selection state per cell: 0 is unselected, the current toolMode marks a cell the tool can
     * act on, and markValue marks a selected cell it cannot act on. paintTerrain draws green
     * frames for the former and red frames for markValue, and chooseNextStep walks through both
     * kinds.
     */
    public int[][] plotState = new int[40][40];

    /**
     * Ground state per cell as the code uses it: 0 untouched, 1 plowed, 2 planted, 4 harvested, 5
     * kept by clearBoardKeepMarks, and 9 treated as blocked by buildPathHorizontal. Indexed as
     * [row][col].
     */
    public int[][] terrain = new int[40][40];

    // Number of finished action animation loops on the current cell.
    private int playerAnimPhase = 0;

    // Last tick of the level clock; last step of the storage animation.
    public long animStartTime = 0L;
    /**
     * harvestTickTime spaces the storage animation steps 300 ms apart. animStartTime is the last
     * one-second tick of both clocks.
     */
    public long harvestTickTime = 0L;

    // Steps of the storage animation; the payout happens at 15.
    public int harvestTicks = 0;

    /**
     * True when a screen was opened from inside a level, or the language screen from options.
     * paintList and paintLevelGoals then draw the playfield behind themselves, and confirm
     * returns to the tool menu or the options menu.
     */
    public boolean showBackButton = false;
    // Pressed menu button is drawn highlighted until it is selected.
    public boolean menuHighlight = false;

    // Both hold half the screen width.
    public int centerX = 0;
    /**
     * Both are set to getWidth() / 2 in run. paintMainMenu uses halfWidth for unselected rows and
     * getWidth() / 2 for the selected one, and the two give the same value.
     */
    public int halfWidth = 0;

    // Characters per line when wrapping dialog text.
    public int textWrapWidth = 20;

    // Harvested crop types and their counts shown in storage; number of entries.
    public int[][] inventoryCounts = new int[8][2];
    /**
     * Never above 7; handleToolMenuKey stops counting new types there.
     */
    public int inventoryCount = 0;

    // JAD flags GMG-Enable and GMG-Dynamic.
    public String gmgEnabledProp = "";
    /**
     * gmgEnabledProp comes from GMG-Enable and decides whether main-menu entry 3 is shown. dynamicProp
     * comes from GMG-Dynamic: unless it is "true", OK on the info screen shows the intro text
     * instead of opening a web page.
     */
    public String dynamicProp = "";

    // Text resource of the selected language.
    public String languageFile = "/unicode_en.txt";

    /**
     * Starts the game thread before returning. screenState stays -1 until run sets it to 0, and
     * paint has no case for -1, so nothing is drawn while text and images are still loading.
     */
    public GameCanvas(Main midlet) {
        this.midlet = midlet;
        setFullScreenMode(true);
        soundPlayer = new SoundPlayer();
        soundPlayer.reset((byte) 4);
        textBundle = new TextTable();
        textBundleAlt = new TextTable();
        // Two record stores named from gameName, one for the save string and one for the chosen
        // language file.
        saveStoreMain = new SaveStore("Bd_Games" + gameName);
        saveStoreText = new SaveStore("Bd_Idioms" + gameName);
        gameThread = new Thread(this);
        gameThread.start();
    }

    /**
     * Loads languageFile into textBundle; an IOException is caught and ignored. Called at startup,
     * when the cover finds a stored language, and when a language is confirmed.
     */
    private void loadLanguageText() {
        try {
            InputStream is = getClass().getResourceAsStream(languageFile);
            textBundle.load(null, is, 6653, 110);
            is.close();
        } catch (IOException e) {
        }
    }

    /**
     * Only the Vietnamese build switches glyph widths and main-menu ids to their alternative sets.
     * Other builds keep the defaults.
     */
    private static void shareLanguageData() {
        if (GameState.vietnamese) {
            GameState.glyphWidth = GameState.glyphWidthAlt;
            GameState.glyphWidthMedium = GameState.glyphWidthMediumAlt;
            GameState.glyphWidthSmall = GameState.glyphWidthSmallAlt;
            GameState.mainMenuIds = GameState.mainMenuIdsAlt;
        }
    }

    /**
     * Runs once on the game thread. It loads glyph tables and text, derives layout values and
     * shows the logo, then requests a repaint every 100 ms until exitRequested is set, and finally
     * exits the MIDlet and drops its references.
     */
    public final void run() {
        // Load alphabet
        if (!GameState.vietnamese) {
            // The Vietnamese build keeps two glyph tables: alphabetUnicode, which paintClock and
            // paintHud use for numbers, and alphabet, read from its own file, for text.
            GameState.alphabet = loadAlphabet("/Alfabeto_unicode.txt");
        } else {
            GameState.alphabetUnicode = loadAlphabet("/Alfabeto_unicode.txt");
            GameState.alphabet = loadAlphabet("/textosviet.txt");
        }

        // Load text
        loadLanguageText();

        // Setup language data
        shareLanguageData();

        // Starts the 1.5 s logo timer from the end of loading.
        lastFrameTime = System.currentTimeMillis();
        if (GameState.extraLanguages) {
            // With extra languages, the language screen starts on index 5, inside the 5 to 7 range
            // that handleLanguageKey cycles through in that mode.
            GameState.languageIndex = 5;
        }
        initialViewMinX = GameState.viewMinX;
        initialViewMinY = GameState.viewMinY;
        initialViewMaxX = GameState.viewMaxX;
        initialViewMaxY = GameState.viewMaxY;

        // Centres the 240x320 layout. A 240x320 screen gives 0,0 and a 360x640 screen gives
        // 60,160.
        screenOffsetX = ((getWidth() - 240) / 2);
        screenOffsetY = ((getHeight() - 320) / 2);
        centerX = getWidth() / 2;
        halfWidth = getWidth() / 2;

        // Screen 0 is the logo. loadScreenImages then loads the logo and the font strips that most
        // screens need.
        screenState = 0;
        loadScreenImages();

        // getAppProperty returns null for a missing attribute, which is why defaults are set
        // below.
        gmgEnabledProp = midlet.getAppProperty("GMG-Enable");
        dynamicProp = midlet.getAppProperty("GMG-Dynamic");
        if (gmgEnabledProp == null) {
            gmgEnabledProp = "false";
        }
        // Set to "false" whatever the attribute holds, so paintMainMenu passes over entry 3 and
        // menuRows counts one row fewer on screen 2.
        gmgEnabledProp = "false";
        if (dynamicProp == null) {
            dynamicProp = "false";
        }
        // Each pass only requests a repaint and sleeps 100 ms. Every timed step compares
        // timestamps inside paint, so none of them advances more than about ten times per second.
        while (!exitRequested) {
            repaint();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
            }
        }
        // Reached once exitRequested is set, either by the exit menu rows or by openUrl.
        midlet.exitMIDlet();
        midlet = null;
        gameThread = null;
        soundPlayer.stopPlayer((byte) 0);
        soundPlayer = null;
    }

    /**
     * Drops the cover, OK, splash and app images and asks for garbage collection. loadScreenImages
     * calls this first, so any screen that draws one of these images must load it in its own case.
     */
    private static void releaseImages() {
        GameState.coverImage = null;
        GameState.okImage = null;
        GameState.splashImages[0] = null;
        GameState.splashImages[1] = null;
        for (int i = 1; i <= 4; i++) {
            GameState.appImages[i - 1] = null;
        }
        System.gc();
    }

    /**
     * Loads the art for the current screenState, which is why handlers call it after switching
     * screens. Cases 10 and 14 load only once, guarded by a null check, and their images stay
     * loaded. An IOException ends loading for the case and is printed; only case 30 catches each
     * image separately.
     */
    private void loadScreenImages() {
        releaseImages();
        try {
            switch (screenState) {
                case 0: // Splash screen
                    GameState.splashImages[0] = Image.createImage("/logo1.png");
                    // The non-Vietnamese build loads the coloured font strips here. whiteLetters
                    // is loaded for both builds.
                    if (!GameState.vietnamese) {
                        GameState.hardYellowText = Image.createImage("/hard_yellow.png");
                        GameState.yellowText = Image.createImage("/yellow.png");
                        GameState.darkText = Image.createImage("/dark.png");
                        GameState.darkSmallText = Image.createImage("/dark_10.png");
                        GameState.whiteSmallText = Image.createImage("/white_10.png");
                        GameState.darkMedText = Image.createImage("/dark_med.png");
                        GameState.whiteMedText = Image.createImage("/white_med.png");
                    }
                    GameState.whiteLetters = Image.createImage("/letras_blancas.png");
                    break;
                case 1: // Cover screen
                    GameState.coverImage = Image.createImage("/cover.png");
                    // Stretched to the full canvas with scaleImage, so no border shows on larger
                    // screens.
                    GameState.coverImage = scaleImage(GameState.coverImage, getWidth(), getHeight());
                    GameState.backIcon = Image.createImage("/x.png");
                    break;
                case 28: // Language selection
                    // Loads one flag for each index of flagImages, then centres flagX on the first
                    // flag.
                    for (int i = 0; i < GameState.flagImages.length; i++) {
                        GameState.flagImages[i] = Image.createImage("/flags/bandera" + i + ".png");
                    }
                    if (GameState.flagImages[0] != null) {
                        GameState.flagX = getWidth() / 2 - GameState.flagImages[0].getWidth() / 2;
                    }
                    GameState.arrowRight = Image.createImage("/flecha_rigth.png");
                    GameState.arrowLeft = Image.createImage("/flecha_left.png");
                    GameState.okImage = Image.createImage("/ok.png");
                    GameState.menuBackground = Image.createImage("/menu_hg.png");
                    GameState.menuBackground = scaleImage(GameState.menuBackground, getWidth(), getHeight());
                    break;
                // The main, options and help menus share the same background and button images.
                case 25:
                case 4:
                case 2: // Menus
                    GameState.menuBackground = Image.createImage("/menu_hg.png");
                    GameState.menuBackground = scaleImage(GameState.menuBackground, getWidth(), getHeight());
                    GameState.buttonActive = Image.createImage("/menu_button_activo.png");
                    GameState.buttonIdle = Image.createImage("/menu_button.png");
                    break;
                case 10: // Game field
                    // Only the first entry into the field loads level data, tiles and sprites.
                    // greenFrame serves as the marker that loading was done, and later entries
                    // reuse everything.
                    if (GameState.greenFrame == null) {
                        levelData = new TextTable();
                        InputStream is = getClass().getResourceAsStream("/Nivel.txt");
                        try {
                            levelData.load(is, null, 3, 7270);
                            is.close();
                        } catch (IOException e) {
                        }

                        GameState.groundTiles = new TileImage("/tiles.png");
                        GameState.buildingTiles = new TileImage("/buildings/mainhouse.png");

                        GameState.infoMenu = Image.createImage("/detalles/InfoMenu.png");
                        GameState.greenFrame = Image.createImage("/greentransparent.png");
                        GameState.redFrame = Image.createImage("/redframe.png");

                        GameState.cursorIcon = Image.createImage("/detalles/cursor.png");
                        GameState.timeGarageIcon = Image.createImage("/detalles/timegarage.png");
                        GameState.storageBox = Image.createImage("/detalles/storagebox.png");
                        GameState.storageAnim = Image.createImage("/detalles/animationstorage.png");
                        GameState.itemMenuImage = Image.createImage("/detalles/itemmenugame.png");

                        GameState.plowSprite = Image.createImage("/protag_Arando.png");
                        GameState.seedSprite = Image.createImage("/Sembrando.png");
                        GameState.harvestSprite = Image.createImage("/Recogiendo.png");

                        GameState.playerImage = Image.createImage("/protagonista.png");
                        GameState.exitImage = Image.createImage("/arrow_Exit_coord.png");
                        // The walk image holds ten frames side by side: frames 0-4 for one facing
                        // and 5-9 for the other, as the wrapping in animatePlayer shows.
                        this.playerSprite = new Sprite(GameState.playerImage, GameState.playerImage.getWidth() / 10, GameState.playerImage.getHeight());

                        GameState.plowedTile = Image.createImage("/tierra_arada.png");
                        GameState.unplowedTile = Image.createImage("/Tierra_SinArar.png");
                        GameState.arrowRight = Image.createImage("/flecha_rigth.png");
                        GameState.arrowLeft = Image.createImage("/flecha_left.png");
                        GameState.lockImage = Image.createImage("/goods/candado.png");
                        // One plant strip for each crop type 0-12, indexed by cropType when
                        // sowSeed creates a crop.
                        for (byte i = 0; i < 13; i++) {
                            GameState.plantImages[i] = new TileImage("/plants/plants" + i + ".png");
                        }
                        // Indexed by cursorIndex. handleToolMenuKey uses 0, 1, 4 and 6,
                        // configureShopItem uses 5, and handleBuyKey picks 2, 3 and 7 to 18 for
                        // the crops.
                        GameState.cursorImages[0] = Image.createImage("/cursors/cursor.png");
                        GameState.cursorImages[1] = Image.createImage("/cursors/plowing.png");
                        GameState.cursorImages[2] = Image.createImage("/cursors/potato.png");
                        GameState.cursorImages[3] = Image.createImage("/cursors/pumpkin.png");
                        GameState.cursorImages[4] = Image.createImage("/cursors/gather.png");
                        GameState.cursorImages[5] = Image.createImage("/cursors/hammer.png");
                        GameState.cursorImages[6] = Image.createImage("/cursors/destroy.png");
                        GameState.cursorImages[7] = Image.createImage("/cursors/tomato.png");
                        GameState.cursorImages[8] = Image.createImage("/cursors/pepper.png");
                        GameState.cursorImages[9] = Image.createImage("/cursors/corn.png");
                        GameState.cursorImages[10] = Image.createImage("/cursors/sunflower.png");
                        GameState.cursorImages[11] = Image.createImage("/cursors/wheat.png");
                        GameState.cursorImages[12] = Image.createImage("/cursors/sugar.png");
                        GameState.cursorImages[13] = Image.createImage("/cursors/pepper.png");
                        GameState.cursorImages[14] = Image.createImage("/cursors/carrot.png");
                        GameState.cursorImages[15] = Image.createImage("/cursors/cotton.png");
                        GameState.cursorImages[16] = Image.createImage("/cursors/watermelon.png");
                        GameState.cursorImages[17] = Image.createImage("/cursors/strawberry.png");
                        GameState.cursorImages[18] = Image.createImage("/cursors/onion.png");
                        GameState.panelRight = Image.createImage("/detalles/panelder.png");
                        GameState.panelLeft = Image.createImage("/detalles/panelizq.png");
                        GameState.exitImage = Image.createImage("/arrow_Exit_coord.png");

                    }
                    break;
                // The level map, briefing and welcome screens share the mission board, arrows,
                // soft keys and seed icons.
                case 23:
                case 19: // Level map
                case 12:
                    GameState.actionBuildImage = Image.createImage("/accionBuild.png");
                    GameState.clockImage = Image.createImage("/clock.png");
                    GameState.missionBoard = Image.createImage("/mission/missionboard.png");
                    GameState.greenButton = Image.createImage("/mission/greenbutton.png");
                    GameState.arrowUp = Image.createImage("/flecha_up.png");
                    GameState.arrowDown = Image.createImage("/flecha_down.png");
                    GameState.mapImage = Image.createImage("/map.png");
                    GameState.blueDot = Image.createImage("/azul.png");
                    GameState.greyDot = Image.createImage("/gris.png");
                    GameState.keyRight = Image.createImage("/sofkeyDer.png");
                    GameState.keyLeft = Image.createImage("/sofkeyIzq.png");
                    // Files seeds1 to seeds16 go to seedImages 0-15, so seedImages[t] is the icon
                    // for crop type t.
                    for (byte i = 1; i < 17; i++) {
                        GameState.seedImages[i - 1] = Image.createImage("/goods/seeds" + i + ".png");
                    }
                    break;
                case 14: // Shop
                    // Loaded once, on the first visit to the shop.
                    if (GameState.shopBackground == null) {
                        GameState.shopBackground = Image.createImage("/market/backgroundtienda.png");
                        GameState.shopSelected = Image.createImage("/market/marketselected.png");
                    }
                    break;
                case 5:
                case 6:
                    GameState.missionBoard = Image.createImage("/mission/missionboard.png");
                    GameState.greenButton = Image.createImage("/mission/greenbutton.png");
                    GameState.arrowUp = Image.createImage("/flecha_up.png");
                    GameState.arrowDown = Image.createImage("/flecha_down.png");
                    break;
                case 29:
                    GameState.missionBoard = Image.createImage("/mission/missionboard.png");
                    GameState.menuBackground = Image.createImage("/menu_hg.png");
                    GameState.menuBackground = scaleImage(GameState.menuBackground, getWidth(), getHeight());
                    GameState.keyRight = Image.createImage("/sofkeyDer.png");
                    GameState.keyLeft = Image.createImage("/sofkeyIzq.png");
                    break;
                case 30:
                    GameState.okImage = Image.createImage("/ok.png");
                    GameState.arrowRight = Image.createImage("/flecha_rigth.png");
                    GameState.arrowLeft = Image.createImage("/flecha_left.png");
                    // Each app image is loaded on its own, so a missing one only sets its
                    // appLoadFailed flag, which handleMenuKey uses to skip that index.
                    for (int i = 1; i <= 4; i++) {
                        try {
                            GameState.appImages[i - 1] = Image.createImage("/app" + i + ".png");
                        } catch (IOException e) {
                            System.out.println("que sera" + String.valueOf(i));
                            GameState.appLoadFailed[i - 1] = 1; // mark as unavailable
                        }
                    }
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns whether the current shop choice is unavailable at GameState.levelNumber. Seeds 0 and
     * 1 are always open, and seed n from 2 to 12 needs a levelNumber of n or more. Upgrades 0, 1
     * and 2 need more than 3, 5 and 7. Example: cropChoice 5 opens at level 5. Any other tab or
     * choice counts as locked.
     */
    private boolean isItemLocked() {
        boolean locked = true;
        switch (menuTab) {
            case 0:
                switch (GameState.cropChoice) {
                    case 0:
                        locked = false;
                        break;
                    case 1:
                        locked = false;
                        break;
                    case 2:
                        if (GameState.levelNumber > 1) {
                            locked = false;
                        }
                        break;
                    case 3:
                        if (GameState.levelNumber > 2) {
                            locked = false;
                        }
                        break;
                    case 4:
                        if (GameState.levelNumber > 3) {
                            locked = false;
                        }
                        break;
                    case 5:
                        if (GameState.levelNumber > 4) {
                            locked = false;
                        }
                        break;
                    case 6:
                        if (GameState.levelNumber > 5) {
                            locked = false;
                        }
                        break;
                    case 7:
                        if (GameState.levelNumber > 6) {
                            locked = false;
                        }
                        break;
                    case 8:
                        if (GameState.levelNumber > 7) {
                            locked = false;
                        }
                        break;
                    case 9:
                        if (GameState.levelNumber > 8) {
                            locked = false;
                        }
                        break;
                    case 10:
                        if (GameState.levelNumber > 9) {
                            locked = false;
                        }
                        break;
                    case 11:
                        if (GameState.levelNumber > 10) {
                            locked = false;
                        }
                        break;
                    case 12:
                        if (GameState.levelNumber > 11) {
                            locked = false;
                        }
                        break;
                }
                break;
            case 1:
                switch (GameState.upgradeChoice) {
                    case 0:
                        if (GameState.levelNumber > 3) {
                            locked = false;
                        }
                        break;
                    case 1:
                        if (GameState.levelNumber > 5) {
                            locked = false;
                        }
                        break;
                    case 2:
                        if (GameState.levelNumber > 7) {
                            locked = false;
                        }
                        break;
                }
                break;
        }
        return locked;
    }

    /**
     * Screen ids: 0 logo, 1 cover, 2/4/22/25 menus, 5 about, 6 text page, 10 field, 11 tool menu,
     * 12 level briefing, 13 area selection, 14 shop, 15 text overlay, 16 level-up, 17 storage, 18
     * goals, 19 level map, 20 time up, 21 final text, 23 text with back/OK, 24 leave level, 26 level
     * complete, 27 level goals, 28 language, 29 start menu, 30 app info, 31 intro. Ids with no
     * case draw nothing.
     */
    public final void paint(Graphics g) {
        // Dispatches to the painter for screenState. Several ids reuse paintList with different
        // text ids for the body, the button and the title.
        switch (screenState) {
            case 0:
                paintLogo(g);
                break;
            case 1:
                paintSplash(g);
                break;
            case 2:
                paintMainMenu(g);
                break;
            case 4:
                paintMainMenu(g);
                break;
            case 5:
                paintAbout(g);
                break;
            case 6:
                // Help text page; the body id comes from dialogId, which the help menu rows set.
                paintList(g, textBundle.get(GameState.dialogId), textBundle.get(29), null, false);
                break;
            case 10:
                paintPlayfield(g);
                break;
            case 11:
                paintPlotMenu(g);
                break;
            case 12:
                // Level briefing: the body id is briefingKey and the title is text 76 followed by
                // the 1-based level number.
                paintList(g, textBundle.get(GameState.briefingKey), textBundle.get(99), new StringBuffer().append(textBundle.get(76)).append(" ").append(currentLevel + 1).toString(), false);
                break;
            case 13:
                paintPlayfieldOnly(g);
                break;
            case 14:
                paintShop(g);
                break;
            case 15:
                paintTextOverlay(g);
                break;
            case 16:
                paintLevelUp(g);
                break;
            case 17:
                paintStorage(g);
                break;
            case 18:
                paintGoals(g);
                break;
            case 19:
                paintWorldMap(g);
                break;
            case 20:
                paintTimeUp(g);
                break;
            case 21:
                // Final text after the last level; select returns to the main menu.
                paintList(g, textBundle.get(54), textBundle.get(99), textBundle.get(98), false);
                break;
            case 22:
                paintMainMenu(g);
                break;
            case 23:
                // Welcome text before play, drawn with the back icon and OK instead of the green
                // button.
                paintList(g, textBundle.get(18), textBundle.get(29), textBundle.get(17), true);
                break;
            case 24:
                paintLeaveLevel(g);
                break;
            case 25:
                paintMainMenu(g);
                break;
            case 26:
                // Level complete: the body id is levelCompleteKey, set by checkLevelComplete.
                paintList(g, textBundle.get(GameState.levelCompleteKey), textBundle.get(99), textBundle.get(75), false);
                break;
            case 27:
                paintLevelGoals(g);
                break;
            case 28:
                paintLanguageSelect(g);
                break;
            case 29:
                paintStartMenu(g);
                break;
            case 30:
                paintDescription(g);
                break;
            case 31:
                paintIntro(g);
                break;
        }
    }

    /**
     * App info screen 30 shows the app image for languageIndex, a wrapped description and two
     * arrows. flagX doubles as the image's x, so slideMenuFrame can slide it in after a left or
     * right key.
     */
    private void paintDescription(Graphics g) {
        g.drawImage(GameState.menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
        g.drawImage(GameState.appImages[GameState.languageIndex], GameState.flagX, 93, Graphics.TOP | Graphics.LEFT);
        String[] text = new String[10];
        // Each language reads its own text entry and drops a fixed number of leading characters
        // before wrapping.
        switch (GameState.languageIndex) {
            case 0:
                text[0] = textBundleAlt.get(2).substring(30, textBundleAlt.get(2).length());
                break;
            case 1:
                text[0] = textBundleAlt.get(4).substring(30, textBundleAlt.get(4).length());
                break;
            case 2:
                text[0] = textBundleAlt.get(6).substring(30, textBundleAlt.get(6).length());
                break;
            case 3:
                text[0] = textBundleAlt.get(8).substring(34, textBundleAlt.get(8).length());
                break;
        }
        // wrapText rewrites textLineCount, which the loop below uses as its line count.
        text = wrapText(text, 24, 1);
        // Lines start at y 61 and are 12 px apart.
        int rowY = 61;
        for (int line = 0; line < textLineCount; line++) {
            TextRenderer.draw(g, (getWidth()) / 2, rowY, 1, GameState.whiteLetters, text[line].trim(), GameState.boldGlyphWidth, GameState.alphabet, 13);
            rowY += 12;
        }
        g.drawImage(GameState.arrowLeft, 20, 150, Graphics.TOP | Graphics.LEFT);
        g.drawImage(GameState.arrowRight, 190, 150, Graphics.TOP | Graphics.LEFT);
        g.drawImage(GameState.backIcon, 5, getHeight() - GameState.backIcon.getHeight() - 5, Graphics.TOP | Graphics.LEFT);
        g.drawImage(GameState.okImage, getWidth() - GameState.okImage.getWidth() - 5, getHeight() - GameState.okImage.getHeight() - 5, Graphics.TOP | Graphics.LEFT);
        // Moves the image after drawing, so the new x shows on the next repaint.
        slideMenuFrame();
    }

    /**
     * Intro screen 31 shows the same entries, cut at the same offsets, that handleMenuKey would
     * turn into a page address when dynamicProp is "true".
     */
    private void paintIntro(Graphics g) {
        g.drawImage(GameState.menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
        String[] text = new String[10];
        switch (GameState.languageIndex) {
            case 0:
                text[0] = textBundleAlt.get(1).substring(16, textBundleAlt.get(1).length());
                break;
            case 1:
                text[0] = textBundleAlt.get(3).substring(16, textBundleAlt.get(3).length());
                break;
            case 2:
                text[0] = textBundleAlt.get(5).substring(16, textBundleAlt.get(5).length());
                break;
            case 3:
                text[0] = textBundleAlt.get(7).substring(20, textBundleAlt.get(7).length());
                break;
        }
        text = wrapText(text, 50, 1);
        // The text starts 10 px above the vertical centre, with 15 px between lines.
        int rowY = getHeight() / 2 - 10;
        for (int line = 0; line < textLineCount; line++) {
            TextRenderer.draw(g, centerX, rowY, 1, GameState.darkSmallText, text[line].trim(), GameState.glyphWidthSmall, GameState.alphabet, 10);
            rowY += 15;
        }
        g.drawImage(GameState.backIcon, 5, getHeight() - GameState.backIcon.getHeight() - 5, Graphics.TOP | Graphics.LEFT);
        g.drawImage(GameState.okImage, getWidth() - GameState.okImage.getWidth() - 5, getHeight() - GameState.okImage.getHeight() - 5, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Slides the app image 40 px per step toward its centred x, at most one step per 20 ms, and
     * snaps it to the centre once it passes. Example for a 100 px image on a 240 px screen: the
     * centre is 70, and from -135 the steps give -95, -55, -15, 25, 65 and 105, which snaps to 70.
     */
    private void slideMenuFrame() {
        if (System.currentTimeMillis() - lastFrameTime >= 20) {
            lastFrameTime = System.currentTimeMillis();
            if (GameState.slidingRight) {
                GameState.flagX += 40;
                if (GameState.flagX > (getWidth() - GameState.appImages[GameState.languageIndex].getWidth()) / 2) {
                    GameState.flagX = (getWidth() - GameState.appImages[GameState.languageIndex].getWidth()) / 2;
                    GameState.slidingRight = false;
                }
            } else if (GameState.slidingLeft) {
                GameState.flagX -= 40;
                if (GameState.flagX < (getWidth() - GameState.appImages[GameState.languageIndex].getWidth()) / 2) {
                    GameState.flagX = (getWidth() - GameState.appImages[GameState.languageIndex].getWidth()) / 2;
                    GameState.slidingLeft = false;
                }
            }
        }
    }

    /**
     * Start menu 29 is a question with two soft keys: text 21 on the left at 44,200 and text 22 on
     * the right at 136,200, the positions handleQuestionTap hit-tests.
     */
    private void paintStartMenu(Graphics g) {
        g.drawImage(GameState.menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
        g.drawImage(GameState.missionBoard, 30, 27, Graphics.TOP | Graphics.LEFT);
        TextRenderer.draw(g, centerX, 80, 1, GameState.darkMedText, textBundle.get(77), GameState.glyphWidthMedium, GameState.alphabet, 15);
        g.drawImage(GameState.keyRight, 136, 200, Graphics.TOP | Graphics.LEFT);
        g.drawImage(GameState.keyLeft, 44, 200, Graphics.TOP | Graphics.LEFT);
        TextRenderer.draw(g, 63, 202, 1, GameState.yellowText, textBundle.get(21), GameState.glyphWidth, GameState.alphabet, 20);
        TextRenderer.draw(g, 168, 202, 1, GameState.yellowText, textBundle.get(22), GameState.glyphWidth, GameState.alphabet, 20);
    }

    /**
     * Language screen 28 draws the selected flag at flagX, slid by slideLanguageFlag, with arrows
     * and OK. The back icon appears only when the screen was opened from options.
     */
    private void paintLanguageSelect(Graphics g) {
        g.drawImage(GameState.menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
        TextRenderer.draw(g, getWidth() / 2, 80, 1, GameState.yellowText, "LANGUAGE", GameState.glyphWidth, GameState.alphabet, 20);
        // Clips to the band between the two arrows, so a flag sliding in from outside stays hidden
        // under the arrow zones.
        g.setClip(4 + GameState.arrowLeft.getWidth(), 0, (getWidth() - GameState.arrowRight.getWidth() - 4) - (4 + GameState.arrowLeft.getWidth()), getHeight());
        g.drawImage(GameState.flagImages[GameState.languageIndex], GameState.flagX, GameState.flagY, Graphics.TOP | Graphics.LEFT);
        // Restores the full clip before the arrows and buttons are drawn.
        g.setClip(0, 0, getWidth(), getHeight());
        g.drawImage(GameState.arrowLeft, 20, 150, Graphics.TOP | Graphics.LEFT);
        g.drawImage(GameState.arrowRight, 190, 150, Graphics.TOP | Graphics.LEFT);
        // showBackButton is true only when the options menu opened this screen.
        if (showBackButton) {
            g.drawImage(GameState.backIcon, 4, getHeight() - GameState.backIcon.getHeight(), Graphics.TOP | Graphics.LEFT);
        }
        g.drawImage(GameState.okImage, getWidth() - GameState.okImage.getWidth() - 5, getHeight() - GameState.okImage.getHeight() - 5, Graphics.TOP | Graphics.LEFT);
        slideLanguageFlag();
    }

    /**
     * Same slide as slideMenuFrame, but centring on the current flag image instead of the app
     * image.
     */
    private void slideLanguageFlag() {
        if (System.currentTimeMillis() - lastFrameTime >= 20) {
            lastFrameTime = System.currentTimeMillis();
            if (GameState.slidingRight) {
                GameState.flagX += 40;
                if (GameState.flagX > (getWidth() - GameState.flagImages[GameState.languageIndex].getWidth()) / 2) {
                    GameState.flagX = (getWidth() - GameState.flagImages[GameState.languageIndex].getWidth()) / 2;
                    GameState.slidingRight = false;
                }
            } else if (GameState.slidingLeft) {
                GameState.flagX -= 40;
                if (GameState.flagX < (getWidth() - GameState.flagImages[GameState.languageIndex].getWidth()) / 2) {
                    GameState.flagX = (getWidth() - GameState.flagImages[GameState.languageIndex].getWidth()) / 2;
                    GameState.slidingLeft = false;
                }
            }
        }
    }

    /**
     * Leave-level question 24, drawn with the same soft keys at the same positions as the start
     * menu, so handleQuestionTap serves both screens.
     */
    private void paintLeaveLevel(Graphics g) {
        g.setColor(7263235);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.drawImage(GameState.menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
        g.drawImage(GameState.missionBoard, 30, 27, Graphics.TOP | Graphics.LEFT);
        String[] text = new String[10];
        text[0] = textBundle.get(25);
        text = wrapText(text, 18, 1);
        int rowY = 80;
        for (int line = 0; line < textLineCount; line++) {
            TextRenderer.draw(g, centerX, rowY, 1, GameState.darkMedText, text[line], GameState.glyphWidthMedium, GameState.alphabet, 15);
            rowY += 20;
        }
        g.drawImage(GameState.keyRight, 136, 200, Graphics.TOP | Graphics.LEFT);
        g.drawImage(GameState.keyLeft, 44, 200, Graphics.TOP | Graphics.LEFT);
        TextRenderer.draw(g, 63, 202, 1, GameState.yellowText, textBundle.get(21), GameState.glyphWidth, GameState.alphabet, 20);
        TextRenderer.draw(g, 168, 202, 1, GameState.yellowText, textBundle.get(22), GameState.glyphWidth, GameState.alphabet, 20);
    }

    /**
     * Time-up screen. Its soft-key images sit at 240x320 layout positions shifted by screenOffset,
     * which is where handleTimeUpTap looks for them.
     */
    private void paintTimeUp(Graphics g) {
        // This board is centred at the top, not placed at the fixed x 30 the other boards use.
        g.drawImage(GameState.missionBoard, getWidth() / 2 - GameState.missionBoard.getWidth() / 2, 0, Graphics.TOP | Graphics.LEFT);
        String[] text = new String[10];
        int centerXY = getWidth() / 2;
        byte rowHeight = 15;
        int rowY = 60;
        text[0] = textBundle.get(19);
        text = wrapText(text, 18, 1);
        for (int line = 0; line < textLineCount; line++) {
            TextRenderer.draw(g, centerXY, rowY, 1, GameState.whiteMedText, text[line], GameState.glyphWidthMedium, GameState.alphabet, rowHeight);
            rowY += 17;
        }
        // The second text block starts at y 100. Each wrapText call rewrites textLineCount for its
        // own loop.
        rowY = 100;
        text[0] = textBundle.get(20);
        text = wrapText(text, 18, 1);
        for (int line = 0; line < textLineCount; line++) {
            TextRenderer.draw(g, centerXY, rowY, 1, GameState.darkMedText, text[line], GameState.glyphWidthMedium, GameState.alphabet, rowHeight);
            rowY += 17;
        }
        g.drawImage(GameState.keyRight, 140 + screenOffsetX, 205 + screenOffsetY, Graphics.TOP | Graphics.LEFT);
        g.drawImage(GameState.keyLeft, 40 + screenOffsetX, 205 + screenOffsetY, Graphics.TOP | Graphics.LEFT);
        TextRenderer.draw(g, 65 + screenOffsetX, 210 + screenOffsetY, 1, GameState.yellowText, textBundle.get(21), GameState.glyphWidth, GameState.alphabet, 20);
        TextRenderer.draw(g, 168 + screenOffsetX, 210 + screenOffsetY, 1, GameState.yellowText, textBundle.get(22), GameState.glyphWidth, GameState.alphabet, 20);
    }

    /**
     * Screen 15 shows the field with a panel holding messageText. keyPressed and pointerPressed
     * take no input on this screen.
     */
    private void paintTextOverlay(Graphics g) {
        paintPlayfield(g);
        g.drawImage(GameState.actionBuildImage, getWidth() / 2 - GameState.actionBuildImage.getWidth() / 2, 80, Graphics.TOP | Graphics.LEFT);
        byte rowHeight = 20;
        int rowY = 185;
        int centerXY = getWidth() / 2;
        TextRenderer.draw(g, centerXY, rowY, 1, GameState.darkText, messageText, GameState.glyphWidth, GameState.alphabet, rowHeight);
        g.drawImage(GameState.backIcon, 4, getHeight() - GameState.backIcon.getHeight(), Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Level-up screen 16, shown by applyPurchase after GameState.levelNumber was raised.
     */
    private void paintLevelUp(Graphics g) {
        paintPlayfield(g);
        g.drawImage(GameState.missionBoard, 30, 27, Graphics.TOP | Graphics.LEFT);
        g.drawImage(GameState.greenButton, centerX - GameState.greenButton.getWidth() / 2, 207, Graphics.TOP | Graphics.LEFT);
        String[] text = new String[10];
        text[0] = new StringBuffer().append(textBundle.get(23)).append(" ").append(String.valueOf(GameState.levelNumber)).toString();
        text = wrapText(text, 18, 1);
        int rowY = 75;
        for (int line = 0; line < textLineCount; line++) {
            TextRenderer.draw(g, centerX, rowY, 1, GameState.darkText, text[line].trim(), GameState.glyphWidth, GameState.alphabet, 20);
            rowY += 15;
        }
        TextRenderer.draw(g, centerX, 120, 1, GameState.whiteSmallText, textBundle.get(24), GameState.glyphWidthSmall, GameState.alphabet, 10);
        if (!showItemName) {
            // levelSeeds maps the new level number to the seed type it unlocks; that type picks
            // both the icon and the name.
            g.drawImage(GameState.seedImages[GameState.levelSeeds[GameState.levelNumber - 1]], 115, 145, Graphics.HCENTER | Graphics.VCENTER);
            TextRenderer.draw(g, centerX, 170, 1, GameState.yellowText, getSeedName(GameState.levelSeeds[GameState.levelNumber - 1]), GameState.glyphWidth, GameState.alphabet, 20);
        } else {
            // Reads levelBuildings[levelNumber - 2], so this branch needs levelNumber of 2 or more.
            TextRenderer.draw(g, centerX, 170, 1, GameState.yellowText, getItemName(GameState.levelBuildings[GameState.levelNumber - 2]), GameState.glyphWidth, GameState.alphabet, 20);
        }
        TextRenderer.draw(g, centerX, 207, 1, GameState.yellowText, textBundle.get(99), GameState.glyphWidth, GameState.alphabet, 20);
    }

    /**
     * Tool menu 11 over the field. The cursor sits on the cell at buildRow, buildCol, 37 px per
     * column from x 34 and 35 px per row from y 90, so buildRow 2, buildCol 3 puts it at 145,160.
     * The caption is the label of that cell's menu code.
     */
    private void paintPlotMenu(Graphics g) {
        paintPlayfield(g);
        g.drawImage(GameState.itemMenuImage, 0, 70, Graphics.TOP | Graphics.LEFT);
        g.drawImage(GameState.cursorIcon, GameState.buildCol * 37 + 34, GameState.buildRow * 35 + 90, Graphics.TOP | Graphics.LEFT);
        g.drawImage(GameState.infoMenu, getWidth() / 2 - GameState.infoMenu.getWidth() / 2, 230, Graphics.TOP | Graphics.LEFT);
        TextRenderer.draw(g, 115, 236, 1, GameState.yellowText, textBundle.get(GameState.buildMenuLabels[GameState.buildMenuMap[GameState.buildRow][GameState.buildCol]]), GameState.glyphWidth, GameState.alphabet, 20);
        g.drawImage(GameState.backIcon, 4, getHeight() - GameState.backIcon.getHeight(), Graphics.TOP | Graphics.LEFT);
    }

    private void paintPlayfieldOnly(Graphics g) {
        paintPlayfield(g);
    }

    /**
     * Level goals 27 show the type and quota of each of the five goal slots of currentLevel, the
     * level time and a green button. Slots of type -1 are left out but still take up their 50 px.
     */
    private void paintLevelGoals(Graphics g) {
        if (showBackButton) {
            paintPlayfield(g);
        } else {
            g.setColor(7263235);
            g.fillRect(0, 0, getWidth(), getHeight());
            g.drawImage(GameState.menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
        g.drawImage(GameState.missionBoard, 30, 27, Graphics.TOP | Graphics.LEFT);
        g.drawImage(GameState.greenButton, centerX - GameState.greenButton.getWidth() / 2, 207, Graphics.TOP | Graphics.LEFT);
        TextRenderer.draw(g, centerX, 69, 1, GameState.yellowText, new StringBuffer().append(textBundle.get(76)).append(" ").append(currentLevel + 1).toString(), GameState.glyphWidth, GameState.alphabet, 20);
        int posX = 65;
        for (int sl = 0; sl < 5; sl++) {
            if (GameState.inventoryTypes[currentLevel][sl] != -1) {
                g.drawImage(GameState.seedImages[GameState.inventoryTypes[currentLevel][sl]], posX, 101, Graphics.HCENTER | Graphics.VCENTER);
                TextRenderer.draw(g, posX, 123, 1, GameState.yellowText, String.valueOf(GameState.inventoryMax[currentLevel][sl]), GameState.glyphWidth, GameState.alphabet, 20);
            }
            posX += 50;
        }
        // The time shown comes from levelTimesText, a text form, not from stageTimer.
        g.drawImage(GameState.clockImage, 75, 160, Graphics.TOP | Graphics.LEFT);
        TextRenderer.draw(g, 134, 168, 1, GameState.yellowText, GameState.levelTimesText[currentLevel], GameState.glyphWidth, GameState.alphabet, 20);
        TextRenderer.draw(g, centerX, 207, 1, GameState.yellowText, textBundle.get(99), GameState.glyphWidth, GameState.alphabet, 20);
    }

    // Splits each text into lines of lineWidth characters, breaking at spaces; sets textLineCount to the line count.
    private String[] wrapText(String[] text, int lineWidth, int lineCount) {
        // The result holds up to 100 lines, and only text[0] to text[lineCount - 1] are read.
        // Example with lineWidth 8 and "hello big world": the lines are "hello   ", "big    " and
        // "world", and textLineCount is 3.
        String[] wrapped = new String[100];
        int wrappedIdx = 0;
        for (byte seg = 0; seg < lineCount; seg++) {
            int padCount = 0;
            int segStart = 0;
            int segEnd = lineWidth;
            // lineMax is a first estimate of the number of full lines. It is raised below as
            // padding from cuts at spaces pushes the text further along.
            int lineMax = text[seg].length() / lineWidth;
            for (int i = 0; i < lineMax; i++) {
                wrapped[wrappedIdx] = text[seg].substring(segStart, segEnd);
                // A line that does not end in a space is cut after its last space. The cut-off
                // part is padded with spaces to keep lineWidth characters, and the next chunk
                // starts at that space.
                if (wrapped[wrappedIdx].charAt(lineWidth - 1) != ' ') {
                    for (int j = lineWidth - 1; j > 0; j--) {
                        if (wrapped[wrappedIdx].charAt(j) == ' ') {
                            wrapped[wrappedIdx] = wrapped[wrappedIdx].substring(0, j);
                            for (byte p = 0; p < lineWidth - j; p++) {
                                wrapped[wrappedIdx] = new StringBuffer().append(wrapped[wrappedIdx]).append(" ").toString();
                            }
                            segStart += j;
                            segEnd = segStart + lineWidth;
                            padCount += lineWidth - j;
                            // Counts the padded characters, so the number of full lines reflects
                            // the extra length.
                            lineMax = (text[seg].length() + padCount) / lineWidth;
                            break;
                        } else if (j == 1) {
                            // No space to cut at: the line is cut inside the word.
                            segStart = segEnd;
                            segEnd += lineWidth;
                        }
                    }
                } else {
                    segStart = segEnd;
                    segEnd += lineWidth;
                }
                int spacesSkipped = 0;
                // A chunk that began at a cut space starts with that space. It is dropped here, so
                // the returned line may be shorter than lineWidth.
                while (wrapped[wrappedIdx].charAt(spacesSkipped) == ' ') {
                    spacesSkipped++;
                }
                wrapped[wrappedIdx] = wrapped[wrappedIdx].substring(spacesSkipped, lineWidth);
                wrappedIdx++;
            }
            // After each line segEnd equals segStart + lineWidth, so this recovers the start of
            // the unused text, which becomes the last line. A text of exactly lineWidth characters
            // with no space ends with an empty last line.
            segStart = segEnd - lineWidth;
            wrapped[wrappedIdx] = text[seg].substring(segStart, text[seg].length());
            wrappedIdx++;
        }
        // Total number of lines over all segments; every caller reads it as the count of valid
        // entries in the returned array.
        textLineCount = wrappedIdx;
        return wrapped;
    }

    /**
     * Cover screen 1. After 2 s, a first run with no stored language goes to the language screen;
     * otherwise the stored language file is loaded and the main menu follows. The Vietnamese build
     * always loads its own text.
     */
    private void paintSplash(Graphics g) {
        g.drawImage(GameState.coverImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        if (System.currentTimeMillis() - lastFrameTime >= 2000) {
            lastFrameTime = System.currentTimeMillis();
            // readAll fills count, which decides below whether a language was stored.
            String[] stored = saveStoreText.readAll();
            if (!GameState.vietnamese) {
                if (saveStoreText.count == 0) {
                    screenState = 28;
                    loadScreenImages();
                    if (GameState.flagImages[0] != null) {
                        GameState.flagX = getWidth() / 2 - GameState.flagImages[0].getWidth() / 2;
                    }
                } else {
                    languageFile = stored[0];
                    loadLanguageText();
                    screenState = 2;
                    menuOptionIds = GameState.mainMenuIds;
                    loadScreenImages();
                }
            } else {
                languageFile = "/unicode_vt.txt";
                loadLanguageText();
                screenState = 2;
                menuOptionIds = GameState.mainMenuIds;
                loadScreenImages();
            }
            // Every branch leaves the main-menu ids in place, including the path to the language
            // screen.
            menuOptionIds = GameState.mainMenuIds;
        }
    }

    /**
     * Level map 19 shows ten level dots at levelPos shifted by screenOffset, a title with the next
     * level number, and a green button.
     */
    private void paintWorldMap(Graphics g) {
        g.setColor(7520503);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.drawImage(GameState.mapImage, getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
        g.drawImage(GameState.greenButton, getWidth() / 2 - GameState.greenButton.getWidth() / 2, 205, Graphics.TOP | Graphics.LEFT);
        // Levels before currentLevel are drawn blue and later ones grey, while the current one
        // alternates between blue and grey as blinkOn flips.
        for (byte lvl = 0; lvl < 10; lvl++) {
            if (currentLevel >= lvl) {
                if (currentLevel == lvl) {
                    if (blinkOn) {
                        g.drawImage(GameState.blueDot, GameState.levelPos[lvl][0] + screenOffsetX, GameState.levelPos[lvl][1] + screenOffsetY, Graphics.HCENTER | Graphics.VCENTER);
                    } else {
                        g.drawImage(GameState.greyDot, GameState.levelPos[lvl][0] + screenOffsetX, GameState.levelPos[lvl][1] + screenOffsetY, Graphics.HCENTER | Graphics.VCENTER);
                    }
                } else {
                    g.drawImage(GameState.blueDot, GameState.levelPos[lvl][0] + screenOffsetX, GameState.levelPos[lvl][1] + screenOffsetY, Graphics.HCENTER | Graphics.VCENTER);
                }
            } else {
                g.drawImage(GameState.greyDot, GameState.levelPos[lvl][0] + screenOffsetX, GameState.levelPos[lvl][1] + screenOffsetY, Graphics.HCENTER | Graphics.VCENTER);
            }
        }
        TextRenderer.draw(g, getWidth() / 2, 20, 1, GameState.yellowText, new StringBuffer().append(textBundle.get(76)).append(" ").append(String.valueOf(currentLevel + 1)).toString(), GameState.glyphWidth, GameState.alphabet, 20);
        TextRenderer.draw(g, getWidth() / 2, 207, 1, GameState.yellowText, textBundle.get(99), GameState.glyphWidth, GameState.alphabet, 20);
        // Flips the blink after 150 ms or more; at the 100 ms repaint rate that is usually every
        // second frame.
        if (System.currentTimeMillis() - lastBlinkTime >= 150) {
            lastBlinkTime = System.currentTimeMillis();
            blinkOn = !blinkOn;
        }
    }

    /**
     * Shows logo1 on a filled background. Every 1.5 s splashIndex moves on through splashImages, and
     * after the last index the cover screen follows.
     */
    private void paintLogo(Graphics g) {
        if (splashIndex == 0) {
        }
        g.setColor(16678955);
        g.fillRect(0, 0, getWidth(), getHeight());
        try {
            // Only the first splash image is drawn. A drawing exception prints a message, and the
            // logo timer below still runs.
            g.drawImage(GameState.splashImages[0], (getWidth() - GameState.splashImages[0].getWidth()) / 2, (getHeight() - GameState.splashImages[0].getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
        } catch (Exception e) {
            System.out.println("Error");
        }
        if (System.currentTimeMillis() - lastFrameTime >= 1500) {
            lastFrameTime = System.currentTimeMillis();
            // Each 1.5 s raises splashIndex until the last index, and then the cover follows. With
            // two splash slots the logo stays about 3 s.
            if (splashIndex < GameState.splashImages.length - 1) {
                splashIndex++;
            } else {
                screenState = 1;
                loadScreenImages();
            }
        }
    }

    /**
     * Buttons are centred at y 62, 97, 132 and so on, 35 px apart, with text 7 px higher; row
     * menuSelected is highlighted. handleMainMenuTap uses the same rows.
     */
    private void paintMainMenu(Graphics g) {
        g.drawImage(GameState.menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
        int rectY = 62;
        int txtY = 55;
        String text = null;
        // Draws menuOptionIds.length entries, or one fewer on screen 2 when entry 3 is passed
        // over, each 35 px below the one before.
        for (int i = 0; i < menuOptionIds.length; i++) {
            // On screen 2, entry 3 is passed over unless gmgEnabledProp is "true", and the next entry
            // takes its row. When entry 3 is shown, its text is id 100 rather than
            // menuOptionIds[3].
            if (!gmgEnabledProp.equals("true")) {
                if (screenState == 2 && i == 3) {
                    i++;
                }
            }
            text = textBundle.get(menuOptionIds[i]);
            if (screenState == 2 && i == 3) {
                text = textBundle.get(100);
            }
            // rectY counts drawn rows, so this matches the row that menuSelected names even when
            // an entry was passed over.
            if (rectY == 62 + 35 * menuSelected) {
                if (menuHighlight) {
                    g.drawImage(GameState.buttonActive, getWidth() / 2, rectY, Graphics.HCENTER | Graphics.VCENTER);
                    TextRenderer.draw(g, getWidth() / 2, txtY, 1, GameState.yellowText, text, GameState.glyphWidth, GameState.alphabet, 20);
                } else {
                    g.drawImage(GameState.buttonIdle, getWidth() / 2, rectY, Graphics.HCENTER | Graphics.VCENTER);
                    TextRenderer.draw(g, getWidth() / 2, txtY, 1, GameState.hardYellowText, text, GameState.glyphWidth, GameState.alphabet, 20);
                }
            } else {
                g.drawImage(GameState.buttonIdle, halfWidth, rectY, Graphics.HCENTER | Graphics.VCENTER);
                TextRenderer.draw(g, halfWidth, txtY, 1, GameState.hardYellowText, text, GameState.glyphWidth, GameState.alphabet, 20);
            }
            rectY += 35;
            txtY += 35;
        }
        if (screenState != 2) {
            g.drawImage(GameState.backIcon, 4, getHeight() - GameState.backIcon.getHeight(), Graphics.TOP | Graphics.LEFT);
        }
        // A tap sets menuHighlight. 300 ms later the row is fired by a keypad-5 press from inside
        // paint, and then the highlight ends.
        if ((System.currentTimeMillis() - lastFrameTime >= 300) && menuHighlight) {
            keyPressed(53);
            menuHighlight = false;
        }
    }

    /**
     * Draws the field and also drives it: updatePlayer advances the walk, growCrops ages the
     * crops, and the clocks tick. Any screen that paints the field behind an overlay therefore
     * keeps time, walking and growth running.
     */
    private void paintPlayfield(Graphics g) {
        g.setColor(7263235);
        g.fillRect(0, 0, getWidth(), getHeight());
        paintTerrain(g);
        updatePlayer(g);
        growCrops();
        paintHud(g);
        // Passes stageTimer for the large mm:ss clock; paintHud makes the second call with
        // clockSeconds.
        paintClock(g, stageTimer, true, 164, 11);
    }

    // Ticks the level clock and draws the given seconds as mm:ss (large) or ss.
    private void paintClock(Graphics g, int seconds, boolean large, int x, int y) {
        // Both clocks tick here. paintPlayfield and paintHud each call this method, but whichever
        // call comes first in a frame resets animStartTime, so each second is counted once.
        if (System.currentTimeMillis() - animStartTime >= 1000) {
            stageTimer--;
            if (stageTimer <= 0) {
                // Switches to the time-up screen; the rest of this frame still draws the field.
                screenState = 20;
            }
            clockSeconds--;
            animStartTime = System.currentTimeMillis();
        }
        int minUnits;
        int minTens;
        int secUnits;
        int secTens;
        // Hours are not shown: 3725 s gives hours 1, minutes 2 and seconds 5, and prints 02:05.
        if (seconds >= 3600) {
            int hours = seconds / 3600;
            int minutes = (seconds - hours * 3600) / 60;
            int secs = seconds - hours * 3600 - minutes * 60;
            minUnits = minutes % 10;
            minTens = minutes / 10;
            secUnits = secs % 10;
            secTens = secs / 10;
        } else if (seconds >= 60) {
            int minutes = seconds / 60;
            int secs = seconds - minutes * 60;
            minUnits = minutes % 10;
            minTens = minutes / 10;
            secUnits = secs % 10;
            secTens = secs / 10;
        } else {
            int secs = seconds;
            minUnits = 0;
            minTens = 0;
            secUnits = secs % 10;
            secTens = secs / 10;
        }
        // The large form prints mm:ss with the bold glyphs. The small form prints only the two
        // second digits, which is enough for clockSeconds up to 59.
        if (large) {
            if (GameState.vietnamese) {
                TextRenderer.draw(g, x, y, 4, GameState.whiteLetters,
                        new StringBuffer().append(String.valueOf(minTens)).append(String.valueOf(minUnits)).append(":")
                        .append(String.valueOf(secTens)).append(String.valueOf(secUnits)).toString(), GameState.boldGlyphWidth, GameState.alphabetUnicode, 13);
                return;
            }
            TextRenderer.draw(g, x, y, 4, GameState.whiteLetters,
                    new StringBuffer().append(String.valueOf(minTens)).append(String.valueOf(minUnits)).append(":")
                    .append(String.valueOf(secTens)).append(String.valueOf(secUnits)).toString(), GameState.boldGlyphWidth, GameState.alphabet, 13);
            return;
        }
        // Small form, drawn in dark glyphs, used for the storage timer.
        TextRenderer.draw(g, x, y, 4, GameState.darkText,
                new StringBuffer().append(String.valueOf(secTens)).append(String.valueOf(secUnits)).toString(), GameState.glyphWidth, GameState.alphabet, 20);
    }

    /**
     * Draws the side panels, the storage timer or its payout animation, the plot, money and XP
     * counters, the level number, and the exit arrow while a tool is selected.
     */
    private void paintHud(Graphics g) {
        g.drawImage(GameState.panelRight, 0, 2, Graphics.TOP | Graphics.LEFT);
        g.drawImage(GameState.panelLeft, 140, 2, Graphics.TOP | Graphics.LEFT);
        // When clockSeconds runs out, the storage animation takes a step every 300 ms. After 15
        // steps, about 4.5 s, moneyGained is paid, the harvest counts toward the level goals, and
        // the timer restarts at 59.
        if (clockSeconds <= 0) {
            if (System.currentTimeMillis() - harvestTickTime >= 300) {
                harvestTickTime = System.currentTimeMillis();
                harvestTicks++;
                // From 170 the image moves through 185, 200 and 215, and a step past 215 wraps
                // back to 170.
                GameState.storageAnimX += 15;
                if (GameState.storageAnimX > 215) {
                    GameState.storageAnimX = 170;
                }
                if (harvestTicks >= 15) {
                    GameState.money += moneyGained;
                    moneyGained = 0;
                    clockSeconds = 59;
                    harvestTicks = 0;
                    // Each harvested crop lowers the remaining count of the first goal slot of its
                    // type; types that are not among the level's goals count for nothing. Counts
                    // may drop below 0, which checkLevelComplete treats as met.
                    for (int i = 0; i < GameState.plotsDone; i++) {
                        for (int slot = 0; slot < 5; slot++) {
                            if (GameState.inventoryTypes[currentLevel][slot] == GameState.harvestedTypes[i]) {
                                GameState.inventoryLeft[currentLevel][slot]--;
                                break;
                            }
                        }
                    }
                    // Checked before plotsDone is reset, once all of this cycle's harvests have
                    // been counted.
                    checkLevelComplete();
                    GameState.plotsDone = 0;
                }
            }
            // Steps 12 to 14 show the earned amount instead of the box animation.
            if (harvestTicks >= 12) {
                TextRenderer.draw(g, 195, 50, 1, GameState.yellowText, new StringBuffer().append("+$").append(moneyGained).toString(), GameState.glyphWidth, GameState.alphabet, 20);
            } else {
                g.drawImage(GameState.storageBox, 150, 45, Graphics.TOP | Graphics.LEFT);
                g.drawImage(GameState.storageAnim, GameState.storageAnimX, 50, Graphics.TOP | Graphics.LEFT);
            }
        } else {
            // While clockSeconds is counting, the garage icon and the remaining seconds are shown.
            g.drawImage(GameState.timeGarageIcon, 180, 40, Graphics.TOP | Graphics.LEFT);
            paintClock(g, clockSeconds, false, 194, 56);
        }
        if (GameState.vietnamese) {
            TextRenderer.draw(g, 205, 12, 4, GameState.whiteLetters,
                    new StringBuffer().append(String.valueOf(GameState.plotsDone)).append("/").append(String.valueOf(GameState.plotGoal)).toString(),
                    GameState.boldGlyphWidth, GameState.alphabetUnicode, 13);
            // Plot count, money and XP progress, drawn with alphabetUnicode in the Vietnamese
            // build and with alphabet otherwise.
            TextRenderer.draw(g, 35, 12, 4, GameState.whiteLetters, String.valueOf(GameState.money), GameState.boldGlyphWidth, GameState.alphabetUnicode, 13);
            TextRenderer.draw(g, 40, 45, 4, GameState.whiteLetters,
                    new StringBuffer().append(String.valueOf(GameState.xp)).append("/").append(String.valueOf(GameState.xpNeeded[GameState.levelIndex])).toString(),
                    GameState.boldGlyphWidth, GameState.alphabetUnicode, 13);
        } else {
            TextRenderer.draw(g, 205, 12, 4, GameState.whiteLetters,
                    new StringBuffer().append(String.valueOf(GameState.plotsDone)).append("/").append(String.valueOf(GameState.plotGoal)).toString(),
                    GameState.boldGlyphWidth, GameState.alphabet, 13);
            TextRenderer.draw(g, 35, 12, 4, GameState.whiteLetters, String.valueOf(GameState.money), GameState.boldGlyphWidth, GameState.alphabet, 13);
            TextRenderer.draw(g, 40, 45, 4, GameState.whiteLetters,
                    new StringBuffer().append(String.valueOf(GameState.xp)).append("/").append(String.valueOf(GameState.xpNeeded[GameState.levelIndex])).toString(),
                    GameState.boldGlyphWidth, GameState.alphabet, 13);
        }
        // The HUD shows the XP level levelIndex + 1, not the map level currentLevel.
        TextRenderer.draw(g, 14, 41, 4, GameState.yellowText, String.valueOf(GameState.levelIndex + 1), GameState.glyphWidth, GameState.alphabet, 20);
        // selectCellAt hit-tests the same rectangle, and a tap there clears the tool.
        if (GameState.cursorIndex != 0) {
            g.drawImage(GameState.exitImage, 3, getHeight() - GameState.exitImage.getHeight(), Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * A level is complete when no goal slot of currentLevel has a remaining count above 0.
     * Completion moves on to the next level, saves the game unless it was the last level, and
     * shows screen 26 with the text for the new level index.
     */
    private void checkLevelComplete() {
        boolean done = true;
        for (int slot = 0; slot < 5; slot++) {
            if (GameState.inventoryLeft[currentLevel][slot] > 0) {
                done = false;
                break;
            }
        }
        if (done) {
            currentLevel++;
            // currentLevel 10 means the last level is done. The timer and the save are skipped
            // then, and handleLevelCompleteKey later shows the final text.
            if (currentLevel != 10) {
                stageTimer = GameState.levelTimes[currentLevel];
                saveGame();
            }
            screenState = 26;
            // Uses the raised index: finishing level index 0 makes currentLevel 1 and the key 35,
            // one below the briefing key 36 of that next level.
            GameState.levelCompleteKey = 33 + currentLevel * 2;
        }
    }

    /**
     * Harvests the crop at the target cell. Its sale price is added to moneyGained, which the
     * storage cycle pays later; its type is recorded for the goals; its slot is freed; and its XP
     * is awarded through applyPurchase.
     */
    private void collectPickup() {
        for (int i = 0; i < GameState.cropCount; i++) {
            if (crops[i].cellX == GameState.targetCol && crops[i].cellY == GameState.targetRow) {
                moneyGained += crops[i].sellPrice;
                GameState.harvestedTypes[GameState.plotsDone] = crops[i].cropType;
                GameState.plotsDone++;
                // Moves the crop off the grid, so lookups by cell no longer find it.
                crops[i].cellX = 1000;
                crops[i].cellY = 1000;
                freedSlots[freedSlotCount] = i;
                freedSlotCount++;
                GameState.xpGain = crops[i].xp;
                GameState.toolCost = 0;
                // toolCost was set to 0 just before, so applyPurchase only adds the crop's XP and
                // may raise the level.
                applyPurchase();
                return;
            }
        }
    }

    /**
     * Each crop advances one frame once the delay for its current frame has passed, stopping at
     * frame 8; growDelays is indexed by frame - 1. isCellFree only accepts frames 5 to 7, so a
     * crop at frame 8 can no longer be selected for harvest.
     */
    private void growCrops() {
        for (int i = 0; i < GameState.cropCount; i++) {
            if (System.currentTimeMillis() - crops[i].lastGrowTime >= crops[i].growDelays[crops[i].frame - 1]) {
                crops[i].lastGrowTime = System.currentTimeMillis();
                if (crops[i].frame < 8) {
                    crops[i].frame = crops[i].frame + 1;
                }
            }
        }
    }

    /**
     * One of four animation steps per cell. It adds dx, dy to the sprite's pixel offset, and on
     * the fourth step it moves playerRow and playerCol by dRow and dCol, clears the offset and
     * advances pathIndex.
     */
    private void animatePlayer(int dx, int dy, int dCol, int dRow) {
        GameState.animStep++;
        // Frame 5 ends the 0-4 cycle and frame 10 ends the 5-9 cycle; updatePlayer increments
        // frameIndex before each call.
        if (GameState.frameIndex == 5) {
            GameState.frameIndex = 0;
        } else if (GameState.frameIndex == 10) {
            GameState.frameIndex = 5;
        }
        playerSprite.setFrame(GameState.frameIndex);
        GameState.animDy += dy;
        GameState.animDx += dx;
        if (GameState.animStep >= 4) {
            GameState.animStep = 0;
            GameState.playerRow += dRow;
            GameState.playerCol += dCol;
            GameState.animDx = 0;
            GameState.animDy = 0;
            pathIndex++;
        }
    }

    /**
     * Builds pathSteps from the player's cell to the target. buildPathHorizontal runs only when
     * buildPathVertical stops at a bound; the blocked flags set there keep it from trying the same
     * direction.
     */
    private void computeMovePath() {
        // Clears the flags so that blocks from a previous path do not carry over.
        blockedDown = false;
        blockedUp = false;
        blockedLeft = false;
        blockedRight = false;
        if (buildPathVertical()) {
            return;
        }
        if (buildPathHorizontal()) {
            return;
        }
    }

    /**
     * Greedy walk that avoids terrain 9. Each step goes right, left, down or up toward the target,
     * in that order, skipping blocked directions. A horizontal step clears the up and down blocks
     * and a vertical step clears the left and right ones. It returns false once a step runs past a
     * bound.
     */
    private boolean buildPathHorizontal() {
        boolean cellVisited = false;
        pathLength = 0;
        int distanceX = 0;
        int distanceY = 0;
        while (!cellVisited) {
            // Right is tried first: the neighbour to the right must not be terrain 9 and the
            // target must lie further right.
            if (!blockedRight && terrain[GameState.playerRow + distanceY][GameState.playerCol + 1 + distanceX] != 9 && GameState.playerCol + distanceX < GameState.targetCol) {
                blockedDown = false;
                blockedUp = false;
                pathSteps[pathLength] = 1;
                pathLength++;
                distanceX++;
                if (GameState.playerCol + distanceX <= GameState.maxCol) {
                    continue;
                }
                cellVisited = false;
            } else if (!blockedLeft && terrain[GameState.playerRow + distanceY][GameState.playerCol - 1 + distanceX] != 9 && GameState.playerCol + distanceX > GameState.targetCol) {
                blockedDown = false;
                blockedUp = false;
                pathSteps[pathLength] = 2;
                distanceX--;
                pathLength++;
                if (GameState.playerCol + distanceX >= GameState.minCol) {
                    continue;
                }
                cellVisited = false;
            } else if (!blockedDown && terrain[GameState.playerRow + 1 + distanceY][GameState.playerCol + distanceX] != 9 && GameState.playerRow + distanceY < GameState.targetRow) {
                // Down is tried only after both horizontal moves were unavailable.
                blockedLeft = false;
                blockedRight = false;
                pathSteps[pathLength] = 4;
                pathLength++;
                distanceY++;
                if (GameState.playerRow + distanceY <= GameState.maxRow) {
                    continue;
                }
                cellVisited = false;
            } else if (!blockedUp && terrain[GameState.playerRow - 1 + distanceY][GameState.playerCol + distanceX] != 9 && GameState.playerRow + distanceY > GameState.targetRow) {
                blockedLeft = false;
                blockedRight = false;
                pathSteps[pathLength] = 3;
                pathLength++;
                distanceY--;
                if (GameState.playerRow + distanceY >= GameState.minRow) {
                    continue;
                }
                cellVisited = false;
            } else if (GameState.playerRow + distanceY == GameState.targetRow && GameState.playerCol + distanceX == GameState.targetCol
                    || terrain[GameState.playerRow + distanceY][GameState.playerCol - 1 + distanceX] != 9 && terrain[GameState.playerRow + distanceY][GameState.playerCol + 1 + distanceX] != 9) {
                // When no step toward the target is open, the search stops with success if the
                // cell is the target or all four neighbours are free of 9. If left and right are
                // free but up or down is not, it steps left; otherwise it steps up.
                if (GameState.playerRow + distanceY == GameState.targetRow && GameState.playerCol + distanceX == GameState.targetCol
                        || terrain[GameState.playerRow - 1 + distanceY][GameState.playerCol + distanceX] != 9 && terrain[GameState.playerRow + 1 + distanceY][GameState.playerCol + distanceX] != 9) {
                    cellVisited = true;
                    continue;
                }
                blockedDown = false;
                blockedUp = false;
                pathSteps[pathLength] = 2;
                distanceX--;
                pathLength++;
                if (GameState.playerCol + distanceX >= GameState.minCol) {
                    continue;
                }
                cellVisited = false;
            } else {
                // Fallback step up; a run past minRow ends the search with false.
                blockedLeft = false;
                blockedRight = false;
                pathSteps[pathLength] = 3;
                pathLength++;
                distanceY--;
                if (GameState.playerRow + distanceY >= GameState.minRow) {
                    continue;
                }
                cellVisited = false;
            }
            // Reached only after a step passed a bound; the loop ends here and the method returns
            // false.
            break;
        }
        return cellVisited;
    }

    /**
     * Moves along the column until it matches the target column, then along the row, without
     * reading terrain. Example: from row 19, column 10 to row 17, column 12 gives 1, 1, 3, 3. It
     * returns false only when a step runs past a bound, after setting the blocked flag of
     * that direction.
     */
    private boolean buildPathVertical() {
        boolean cellVisited = false;
        int targetHorizontal = 0;
        int targetVertical = 0;
        pathLength = 0;
        int distanceX = 0;
        int distanceY = 0;
        // distanceX and distanceY are the offsets from the player's cell, and steps are written to
        // pathSteps as they are taken.
        while (!cellVisited) {
            if (targetHorizontal == 0 && !isEditMode() && GameState.playerCol + distanceX > GameState.targetCol) {
                pathSteps[pathLength] = 2;
                distanceX--;
                pathLength++;
                targetVertical = 0;
                if (GameState.playerCol + distanceX >= GameState.minCol) {
                    continue;
                }
                // Running past minCol records the block for buildPathHorizontal and ends with
                // false.
                blockedLeft = true;
                cellVisited = false;
            } else if (targetHorizontal == 0 && !isEditMode() && GameState.playerCol + distanceX < GameState.targetCol) {
                pathSteps[pathLength] = 1;
                pathLength++;
                distanceX++;
                targetVertical = 0;
                if (GameState.playerCol + distanceX <= GameState.maxCol) {
                    continue;
                }
                cellVisited = false;
                blockedRight = true;
            } else if (targetVertical == 0 && !isEditMode() && GameState.playerRow + distanceY > GameState.targetRow) {
                pathSteps[pathLength] = 3;
                pathLength++;
                distanceY--;
                targetHorizontal = 0;
                if (GameState.playerRow + distanceY >= GameState.minRow) {
                    continue;
                }
                cellVisited = false;
                blockedUp = true;
            } else if (targetVertical == 0 && !isEditMode() && GameState.playerRow + distanceY < GameState.targetRow) {
                pathSteps[pathLength] = 4;
                pathLength++;
                distanceY++;
                targetHorizontal = 0;
                if (GameState.playerRow + distanceY <= GameState.maxRow) {
                    continue;
                }
                cellVisited = false;
                blockedDown = true;
            } else if (GameState.playerRow + distanceY == GameState.targetRow && GameState.playerCol + distanceX == GameState.targetCol || !isEditMode() && !isEditMode()) {
                if (GameState.playerRow + distanceY == GameState.targetRow && GameState.playerCol + distanceX == GameState.targetCol || !isEditMode() && !isEditMode()) {
                    cellVisited = true;
                    continue;
                }
                pathSteps[pathLength] = 4;
                pathLength++;
                distanceY++;
                targetVertical = 1;
                targetHorizontal = 0;
                if (GameState.playerRow + distanceY <= GameState.maxRow) {
                    continue;
                }
                cellVisited = false;
                blockedDown = true;
            } else {
                pathSteps[pathLength] = 1;
                pathLength++;
                distanceX++;
                targetHorizontal = 1;
                targetVertical = 0;
                if (GameState.playerCol + distanceX <= GameState.maxCol) {
                    continue;
                }
                cellVisited = false;
                blockedRight = true;
            }
            break;
        }
        return cellVisited;
    }

    /**
     * Runs once per 100 ms while walking. While steps remain, the sprite takes one animation step
     * in the step's direction and the camera may scroll. After the last step, a walk without a
     * tool simply stops; with a tool, two action loops play, the target cell changes, and the next
     * selected cell is picked.
     */
    private void updatePlayer(Graphics g) {
        if (playerMoving) {
            if (System.currentTimeMillis() - animTime >= 100) {
                animTime = System.currentTimeMillis();
                GameState.frameIndex++;
                // Left steps use frames 5-9 mirrored and right steps frames 0-4 unmirrored. Up
                // steps use frames 5-9 and down steps frames 0-4 mirrored.
                if (pathIndex < pathLength && pathSteps[pathIndex] == 2) {
                    if (GameState.frameIndex < 5) {
                        GameState.frameIndex = 6;
                    }
                    playerSprite.setTransform(Sprite.TRANS_MIRROR);
                    animatePlayer(-walkStepX, -walkStepY, -1, 0);
                    // Scroll map when player approaches edges
                    if (GameState.spriteY - 32 <= 60 || GameState.spriteY + 32 >= 200 || GameState.spriteX + 64 >= 160 || GameState.spriteX - 64 <= 60) {
                        // Whenever these tests on the sprite cell's last drawn position hold, the
                        // map shifts opposite to the step by the same pixels, so the view moves
                        // with the player.
                        GameState.mapOffsetX += walkStepX;
                        GameState.mapOffsetY += walkStepY;
                        // animStep reaches 2 once per cell, so the horizontal view bounds move by
                        // one for each cell walked. Row steps leave the bounds alone.
                        if (GameState.animStep == 2) {
                            GameState.viewMinX--;
                            GameState.viewMaxX--;
                        }
                    }
                } else if (pathIndex < pathLength && pathSteps[pathIndex] == 1) {
                    playerSprite.setTransform(Sprite.TRANS_NONE);
                    if (GameState.frameIndex > 4) {
                        GameState.frameIndex = 0;
                    }
                    animatePlayer(walkStepX, walkStepY, 1, 0);
                    if (GameState.spriteY - 32 <= 60 || GameState.spriteY + 32 >= 200 || GameState.spriteX + 64 >= 160 || GameState.spriteX - 64 <= 60) {
                        GameState.mapOffsetX -= walkStepX;
                        GameState.mapOffsetY -= walkStepY;
                        if (GameState.animStep == 2) {
                            GameState.viewMinX++;
                            GameState.viewMaxX++;
                        }
                    }
                } else if (pathIndex < pathLength && pathSteps[pathIndex] == 3) {
                    playerSprite.setTransform(Sprite.TRANS_NONE);
                    if (GameState.frameIndex < 5) {
                        GameState.frameIndex = 6;
                    }
                    animatePlayer(walkStepX, -walkStepY, 0, -1);
                    if (GameState.spriteY - 32 <= 60 || GameState.spriteY + 32 >= 200 || GameState.spriteX + 64 >= 160 || GameState.spriteX - 64 <= 60) {
                        GameState.mapOffsetX -= walkStepX;
                        GameState.mapOffsetY += walkStepY;
                    }
                } else if (pathIndex < pathLength && pathSteps[pathIndex] == 4) {
                    playerSprite.setTransform(Sprite.TRANS_MIRROR);
                    if (GameState.frameIndex > 4) {
                        GameState.frameIndex = 0;
                    }
                    animatePlayer(-walkStepX, walkStepY, 0, 1);
                    if (GameState.spriteY - 32 <= 60 || GameState.spriteY + 32 >= 200 || GameState.spriteX + 64 >= 160 || GameState.spriteX - 64 <= 60) {
                        GameState.mapOffsetX += walkStepX;
                        GameState.mapOffsetY -= walkStepY;
                    }
                } else {
                    // cursorIndex 0 is plain walking: the sprite goes back to frame 0 and
                    // finishMove remembers the camera.
                    if (GameState.cursorIndex == 0) {
                        playerSprite.setTransform(Sprite.TRANS_NONE);
                        GameState.frameIndex = 0;
                        playerSprite.setFrame(GameState.frameIndex);
                        finishMove();
                        return;
                    }
                    // On the first action frame the sprite switches to the tool's strip, and the
                    // floating label starts at the cursor's screen position.
                    if (playerAnimPhase == 0) {
                        switch (GameState.toolMode) {
                            case 1:
                                playerSprite.setImage(GameState.plowSprite, GameState.plowSprite.getWidth() / 8, GameState.plowSprite.getHeight());
                                playerSprite.setTransform(Sprite.TRANS_NONE);
                                break;
                            case 2:
                            case 3:
                                playerSprite.setImage(GameState.seedSprite, GameState.seedSprite.getWidth() / 8, GameState.seedSprite.getHeight());
                                break;
                            case 4:
                                playerSprite.setImage(GameState.harvestSprite, GameState.harvestSprite.getWidth() / 8, GameState.harvestSprite.getHeight());
                                break;
                            default:
                                break;
                        }
                        GameState.floatX = GameState.cursorScreenX;
                        GameState.floatY = GameState.cursorScreenY;
                    }
                    // frameIndex was raised above, so each action loop covers frames 0-3, and two
                    // loops take about 0.8 s.
                    if (GameState.frameIndex >= 4) {
                        GameState.frameIndex = 0;
                        playerAnimPhase++;
                    }
                    playerSprite.setFrame(GameState.frameIndex);
                    // After two loops the target's selection is cleared, the label is hidden and
                    // the walk strip restored. Then the tool is applied by toolMode: 1 plows, 2
                    // and 3 sow, 4 harvests, and 6 resets the ground to 0.
                    if (playerAnimPhase == 2) {
                        plotState[GameState.targetRow][GameState.targetCol] = 0;
                        playerAnimPhase = 0;
                        GameState.floatX = -50;
                        GameState.floatY = -50;
                        playerSprite.setImage(GameState.playerImage, GameState.playerImage.getWidth() / 10, GameState.playerImage.getHeight());
                        switch (GameState.toolMode) {
                            case 1:
                                plowTile();
                                break;
                            case 2:
                            case 3:
                                sowSeed();
                                break;
                            case 4:
                                harvestCrop();
                                break;
                            case 6:
                                terrain[GameState.targetRow][GameState.targetCol] = 0;
                                break;
                            default:
                                break;
                        }
                        // Looks for an adjacent selected cell. It either appends a step to it, so
                        // this walk goes on, or ends the move.
                        chooseNextStep();
                    }
                }
            }
            // Drawn on every repaint while walking, and paintActionLabel moves it up 3 px each
            // time.
            paintActionLabel(g);
        }
    }

    /**
     * Picks the floating text for toolMode: plowing shows the fixed 25 that plowTile charges,
     * sowing shows the current toolCost, and harvesting shows the XP of the crop still on the
     * target cell. When no case sets the text, whatever messageText already holds is drawn.
     */
    private void paintActionLabel(Graphics g) {
        // Runs once per repaint, so the label rises 3 px per frame until updatePlayer parks it at
        // -50,-50.
        GameState.floatY -= 3;
        switch (GameState.toolMode) {
            case 1:
                messageText = "-$25";
                break;
            case 2:
                messageText = new StringBuffer().append("-$").append(String.valueOf(GameState.toolCost)).toString();
                break;
            case 4:
                // Looks up the crop still at the target; once collectPickup has moved it off the
                // grid, nothing is found.
                for (int i = 0; i < GameState.cropCount; i++) {
                    if (crops[i].cellX == GameState.targetCol && crops[i].cellY == GameState.targetRow) {
                        messageText = new StringBuffer().append("+").append(String.valueOf(crops[i].xp)).append("XP").toString();
                        TextRenderer.draw(g, GameState.floatX, GameState.floatY, 1, GameState.yellowText, messageText, GameState.glyphWidth, GameState.alphabet, 20);
                        return;
                    }
                }
                break;
            default:
                break;
        }
        TextRenderer.draw(g, GameState.floatX, GameState.floatY, 1, GameState.yellowText, messageText, GameState.glyphWidth, GameState.alphabet, 20);
    }

    /**
     * Once plotsDone equals plotGoal, harvesting stops the walk and clears all selections until
     * the storage payout resets plotsDone. This also keeps the writes to harvestedTypes within
     * plotGoal entries.
     */
    private void harvestCrop() {
        if (GameState.plotGoal == GameState.plotsDone) {
            playerMoving = false;
            clearMarks();
            return;
        }
        // Marks the ground as harvested before the crop is collected.
        terrain[GameState.targetRow][GameState.targetCol] = 4;
        collectPickup();
    }

    /**
     * Called after chooseNextStep has moved onto a neighbour. If that cell is marked unusable, its
     * mark is cleared and the search continues from it, so red cells are walked through without
     * any action.
     */
    private void clearMarker() {
        if (plotState[GameState.targetRow][GameState.targetCol] == GameState.markValue) {
            plotState[GameState.targetRow][GameState.targetCol] = 0;
            chooseNextStep();
        }
    }

    /**
     * Saves the camera and the view bounds. Walk handlers restore these before computing a new
     * path, so each path starts from the view the last walk ended in.
     */
    private void finishMove() {
        playerMoving = false;
        GameState.savedOffsetX = GameState.mapOffsetX;
        GameState.savedOffsetY = GameState.mapOffsetY;
        GameState.prevViewMaxX = GameState.viewMaxX;
        GameState.prevViewMaxY = GameState.viewMaxY;
        GameState.prevViewMinX = GameState.viewMinX;
        GameState.prevViewMinY = GameState.viewMinY;
    }

    /**
     * Checks right, left, down and up of the target, in that order, moves the target to the first
     * qualifying cell and appends one step; frameIndex 0 or 5 picks the matching walk cycle. The
     * current target's own mark was cleared before the call, so it is not picked again.
     */
    private void chooseNextStep() {
        // A neighbour qualifies when it is marked with the current toolMode or with markValue.
        if (plotState[GameState.targetRow][GameState.targetCol + 1] == GameState.toolMode || plotState[GameState.targetRow][GameState.targetCol + 1] == GameState.markValue) {
            GameState.targetCol++;
            pathSteps[pathLength] = 1;
            pathLength++;
            GameState.frameIndex = 0;
            clearMarker();
        } else if (plotState[GameState.targetRow][GameState.targetCol - 1] == GameState.toolMode || plotState[GameState.targetRow][GameState.targetCol - 1] == GameState.markValue) {
            GameState.targetCol--;
            pathSteps[pathLength] = 2;
            pathLength++;
            GameState.frameIndex = 5;
            clearMarker();
        } else if (plotState[GameState.targetRow + 1][GameState.targetCol] == GameState.toolMode || plotState[GameState.targetRow + 1][GameState.targetCol] == GameState.markValue) {
            GameState.targetRow++;
            pathSteps[pathLength] = 4;
            pathLength++;
            GameState.frameIndex = 0;
            clearMarker();
        } else if (plotState[GameState.targetRow - 1][GameState.targetCol] == GameState.toolMode || plotState[GameState.targetRow - 1][GameState.targetCol] == GameState.markValue) {
            GameState.targetRow--;
            pathSteps[pathLength] = 3;
            pathLength++;
            GameState.frameIndex = 5;
            clearMarker();
        } else {
            // No selected neighbour, so the walk ends at the current cell.
            finishMove();
        }
    }

    /**
     * Plants cropType on a plowed target cell, reusing a freed crop slot when one exists, and
     * charges toolCost.
     */
    private void sowSeed() {
        // Money must stay above 0 after paying: with 100 money and a toolCost of 100, the walk
        // stops and every selection is cleared.
        if (GameState.money - GameState.toolCost <= 0) {
            playerMoving = false;
            clearMarks();
            return;
        }
        // Cells that are not plowed are left alone and nothing is charged.
        if (terrain[GameState.targetRow][GameState.targetCol] == 1) {
            // With no freed slot the crop goes at cropCount, which then grows; crops holds 100
            // entries.
            if (freedSlotCount == 0) {
                crops[GameState.cropCount] = new LevelSettings(GameState.plantImages[GameState.cropType], GameState.cropType);
                crops[GameState.cropCount].cellX = GameState.targetCol;
                crops[GameState.cropCount].cellY = GameState.targetRow;
                GameState.cropCount++;
            } else {
                // Pops the most recently freed index and puts the new crop there; cropCount stays
                // the same in this branch.
                freedSlotCount--;
                crops[freedSlots[freedSlotCount]] = null;
                crops[freedSlots[freedSlotCount]] = new LevelSettings(GameState.plantImages[GameState.cropType], GameState.cropType);
                crops[freedSlots[freedSlotCount]].cellX = GameState.targetCol;
                crops[freedSlots[freedSlotCount]].cellY = GameState.targetRow;
            }

            terrain[GameState.targetRow][GameState.targetCol] = 2;
            GameState.money -= GameState.toolCost;
        }
    }

    /**
     * Storage screen 17 over the field shows one icon and count for each harvested type that
     * handleToolMenuKey tallied, or text 78 when there are none.
     */
    private void paintStorage(Graphics g) {
        paintPlayfield(g);
        g.drawImage(GameState.missionBoard, 30, 27, Graphics.TOP | Graphics.LEFT);
        g.drawImage(GameState.greenButton, centerX - GameState.greenButton.getWidth() / 2, 207, Graphics.TOP | Graphics.LEFT);
        TextRenderer.draw(g, centerX, 69, 1, GameState.darkText, textBundle.get(58), GameState.glyphWidth, GameState.alphabet, 20);
        int posX = 65;
        int posY = 101;
        int textY = 123;
        // Up to seven entries: four on the first row at x 65 to 215, the rest 60 px lower.
        for (int i = 0; i < inventoryCount; i++) {
            g.drawImage(GameState.seedImages[inventoryCounts[i][0]], posX, posY, Graphics.HCENTER | Graphics.VCENTER);
            TextRenderer.draw(g, posX, textY, 1, GameState.yellowText, String.valueOf(inventoryCounts[i][1]), GameState.glyphWidth, GameState.alphabet, 20);
            if (i == 3) {
                posY += 60;
                textY += 60;
                // the next entry starts the second row at the left again
                posX = 65 - 50;
            }
            posX += 50;
        }
        if (inventoryCount == 0) {
            TextRenderer.draw(g, centerX, 110, 1, GameState.yellowText, textBundle.get(78), GameState.glyphWidth, GameState.alphabet, 20);
        }
        TextRenderer.draw(g, centerX, 207, 1, GameState.yellowText, textBundle.get(99), GameState.glyphWidth, GameState.alphabet, 20);
    }

    private void paintGoals(Graphics g) {
        paintPlayfield(g);
        g.drawImage(GameState.missionBoard, 30, 27, Graphics.TOP | Graphics.LEFT);
        g.drawImage(GameState.greenButton, centerX - GameState.greenButton.getWidth() / 2, 207, Graphics.TOP | Graphics.LEFT);
        TextRenderer.draw(g, centerX, 69, 1, GameState.darkText, textBundle.get(66), GameState.glyphWidth, GameState.alphabet, 20);
        int posX = 65;
        for (int sl = 0; sl < 5; sl++) {
            if (GameState.inventoryTypes[currentLevel][sl] != -1) {
                g.drawImage(GameState.seedImages[GameState.inventoryTypes[currentLevel][sl]], posX, 101, Graphics.HCENTER | Graphics.VCENTER);
                // Shows done/total for each goal slot, where done is the quota minus the remaining
                // count.
                TextRenderer.draw(g, posX, 123, 1, GameState.yellowText,
                        new StringBuffer().append(String.valueOf(GameState.inventoryMax[currentLevel][sl] - GameState.inventoryLeft[currentLevel][sl])).append("/")
                        .append(String.valueOf(GameState.inventoryMax[currentLevel][sl])).toString(), GameState.glyphWidth, GameState.alphabet, 20);
            }
            posX += 50;
        }
        TextRenderer.draw(g, centerX, 207, 1, GameState.yellowText, textBundle.get(99), GameState.glyphWidth, GameState.alphabet, 20);
    }

    /**
     * Plows a target cell that is untouched or harvested, for 25 money. Money may reach exactly 0
     * here, while sowSeed needs money to stay above 0.
     */
    private void plowTile() {
        // Too little money stops the walk and clears every selection.
        if (GameState.money - 25 < 0) {
            playerMoving = false;
            clearMarks();
            return;
        }
        // Only untouched or harvested ground is plowed; other cells are not charged.
        if (terrain[GameState.targetRow][GameState.targetCol] == 0 || terrain[GameState.targetRow][GameState.targetCol] == 4) {
            terrain[GameState.targetRow][GameState.targetCol] = 1;
            GameState.money -= 25;
        }
    }

    /**
     * Fills toolCost, sellPrice and xpGain for the current shop choice, which paintShop shows. It
     * has to run again after cropChoice or upgradeChoice changes. Seeds set toolMode 2. Upgrades
     * set cursorIndex and toolMode 5, and handleWalkKey treats cursorIndex 5 as clearing the tool
     * on the next confirm.
     */
    private void configureShopItem() {
        switch (menuTab) {
            case 0:
                switch (GameState.cropChoice) {
                    case 0:
                        GameState.toolCost = 25;
                        GameState.sellPrice = 70;
                        GameState.xpGain = 1;
                        break;
                    case 1:
                        GameState.toolCost = 45;
                        GameState.sellPrice = 110;
                        GameState.xpGain = 2;
                        break;
                    case 2:
                        GameState.toolCost = 55;
                        GameState.sellPrice = 150;
                        GameState.xpGain = 3;
                        break;
                    case 3:
                        GameState.toolCost = 60;
                        GameState.sellPrice = 190;
                        GameState.xpGain = 2;
                        break;
                    case 4:
                        GameState.toolCost = 15;
                        GameState.sellPrice = 160;
                        GameState.xpGain = 3;
                        break;
                    case 5:
                        GameState.toolCost = 75;
                        GameState.sellPrice = 350;
                        GameState.xpGain = 4;
                        break;
                    case 6:
                        GameState.toolCost = 90;
                        GameState.sellPrice = 350;
                        GameState.xpGain = 5;
                        break;
                    case 7:
                        GameState.toolCost = 140;
                        GameState.sellPrice = 445;
                        GameState.xpGain = 4;
                        break;
                    case 8:
                        GameState.toolCost = 390;
                        GameState.sellPrice = 525;
                        GameState.xpGain = 5;
                        break;
                    case 9:
                        GameState.toolCost = 160;
                        GameState.sellPrice = 585;
                        GameState.xpGain = 4;
                        break;
                    case 10:
                        GameState.toolCost = 210;
                        GameState.sellPrice = 595;
                        GameState.xpGain = 5;
                        break;
                    case 11:
                        GameState.toolCost = 295;
                        GameState.sellPrice = 720;
                        GameState.xpGain = 6;
                        break;
                    case 12:
                        GameState.toolCost = 520;
                        GameState.sellPrice = 1000;
                        GameState.xpGain = 7;
                        break;
                }
                // Seeds always select toolMode 2; handleBuyKey picks the cursor image later, when
                // the purchase is confirmed.
                GameState.toolMode = 2;
                break;
            case 1:
                GameState.cursorIndex = 5;
                GameState.toolMode = 5;
                switch (GameState.upgradeChoice) {
                    case 0:
                        GameState.toolCost = 5000;
                        GameState.sellPrice = 2500;
                        break;
                    case 1:
                        GameState.toolCost = 7000;
                        GameState.sellPrice = 3500;
                        break;
                    case 2:
                        GameState.toolCost = 10000;
                        GameState.sellPrice = 5000;
                        break;
                }
                break;
        }
    }

    /**
     * Maps an upgrade choice 0-2 to text ids 92-94; any other value yields the built-in default
     * name.
     */
    private String getItemName(int choice) {
        String name = "TOMATO";
        switch (choice) {
            case 0:
                name = textBundle.get(92);
                break;
            case 1:
                name = textBundle.get(93);
                break;
            case 2:
                name = textBundle.get(94);
                break;
        }
        return name;
    }

    /**
     * Maps crop types 0-12 to their name ids. Types 0-7 use ids 79-86, types 9-12 use 87-90, and
     * type 8 uses 91; any other value yields the default name.
     */
    private String getSeedName(int choice) {
        String name = "TOMATO";
        switch (choice) {
            case 0:
                name = textBundle.get(79);
                break;
            case 1:
                name = textBundle.get(80);
                break;
            case 2:
                name = textBundle.get(81);
                break;
            case 3:
                name = textBundle.get(82);
                break;
            case 4:
                name = textBundle.get(83);
                break;
            case 5:
                name = textBundle.get(84);
                break;
            case 6:
                name = textBundle.get(85);
                break;
            case 7:
                name = textBundle.get(86);
                break;
            case 8:
                name = textBundle.get(91);
                break;
            case 9:
                name = textBundle.get(87);
                break;
            case 10:
                name = textBundle.get(88);
                break;
            case 11:
                name = textBundle.get(89);
                break;
            case 12:
                name = textBundle.get(90);
                break;
        }
        return name;
    }

    /**
     * Charges toolCost, adds xpGain and, on reaching the threshold for levelIndex, subtracts it
     * and raises the level once. Example: xp 8 of 10 plus 3 gives xp 1, levelIndex + 1 and the
     * level-up screen. levelIndex never passes 11: at the top it is put back and no screen is
     * shown, while xp keeps the reduced value.
     */
    private void applyPurchase() {
        GameState.money -= GameState.toolCost;
        GameState.xp += GameState.xpGain;
        // xpNeeded is indexed by levelIndex, the XP level, which starts at 0.
        if (GameState.xp >= GameState.xpNeeded[GameState.levelIndex]) {
            GameState.xp -= GameState.xpNeeded[GameState.levelIndex];
            GameState.levelIndex++;
            if (GameState.levelIndex > 11) {
                GameState.levelIndex--;
            } else {
                screenState = 16;
                GameState.levelNumber++;
            }
        }
    }

    /**
     * Draws a frame icon on a cell at its scrolled position and, when showCursor is set, the
     * cursor for the current tool, unless the cursor is hidden or the screen is area selection 13.
     * cursorScreenX/Y end up at the last cell drawn with an icon this frame, and the walk and move
     * handlers use them for scroll decisions.
     */
    private void paintCellIcon(Graphics g, Image icon, int cellX, int cellY, boolean showCursor) {
        g.drawImage(icon, cellX + GameState.mapOffsetX, cellY + GameState.mapOffsetY, Graphics.TOP | Graphics.LEFT);
        if (!hideCursor && screenState != 13) {
            if (!isEditMode()) {
                if (showCursor) {
                    g.drawImage(GameState.cursorImages[GameState.cursorIndex], (cellX + GameState.mapOffsetX) + (32 - GameState.cursorImages[GameState.cursorIndex].getWidth() / 2), (cellY + GameState.mapOffsetY) + (16 - GameState.cursorImages[GameState.cursorIndex].getHeight() / 2), Graphics.TOP | Graphics.LEFT);
                }
            } else {
                if (screenState != 15) {
                    g.drawImage(GameState.cursorIcon, (cellX + GameState.mapOffsetX) + (32 - GameState.cursorIcon.getWidth() / 2), cellY + GameState.mapOffsetY + (16 - GameState.cursorIcon.getHeight() / 2), Graphics.TOP | Graphics.LEFT);
                }
            }
        }
        GameState.cursorScreenX = cellX + GameState.mapOffsetX;
        GameState.cursorScreenY = cellY + GameState.mapOffsetY;
    }

    /**
     * Always false, so every branch that tests it follows its false path.
     */
    private static boolean isEditMode() {
        return false;
    }

    /**
     * Draws one tile of the level data. Tile id 0 draws nothing, ids 1-95 are ground tiles, ids
     * 96-249 are building tiles numbered from 1 (id 100 draws building tile 5), and 250 or more
     * draws nothing.
     */
    private void paintTile(Graphics g, int cellX, int cellY, int tileIndex) {
        // Skips cells whose tile lies beyond a 64 px margin left and right, or a 32 px margin
        // above and below, the screen.
        if (cellX + GameState.mapOffsetX + 64 >= -64 && cellX + GameState.mapOffsetX + 64 <= getWidth() + 64 && cellY + GameState.mapOffsetY + 32 <= getHeight() + 32 && cellY + GameState.mapOffsetY + 32 >= -32) {
            if (Integer.parseInt(levelData.get(tileIndex)) == 0) {
                return;
            }
            if (Integer.parseInt(levelData.get(tileIndex)) < 96) {
                GameState.groundTiles.draw(g, Integer.parseInt(levelData.get(tileIndex)), cellX + GameState.mapOffsetX, cellY + GameState.mapOffsetY, 5, 19);
                return;
            }
            if (Integer.parseInt(levelData.get(tileIndex)) >= 250) {
                return;
            }
            // Building ids are rebased to 1, so id 96 draws building tile 1.
            GameState.buildingTiles.draw(g, Integer.parseInt(levelData.get(tileIndex)) - 95, cellX + GameState.mapOffsetX, cellY + GameState.mapOffsetY, 7, 15);
        }
    }

    /**
     * Places the sprite at the cell's scrolled position plus the walk offset, shifted 7 px right
     * and 59 px up. spriteX/Y keep the cell position for updatePlayer's edge tests.
     */
    private void paintPlayerSprite(Graphics g, int cellX, int cellY) {
        playerSprite.setPosition(cellX + GameState.mapOffsetX + GameState.animDx + 7, cellY + GameState.mapOffsetY + GameState.animDy - 59);
        GameState.spriteX = cellX + GameState.mapOffsetX;
        GameState.spriteY = cellY + GameState.mapOffsetY;
        playerSprite.paint(g);
    }

    /**
     * Draws the isometric grid row by row. Before scrolling, cell (row, col) sits at x = mapCols *
     * 32 - 32 * row + 32 * col and y = 16 * row + 16 * col, so later cells draw over earlier ones.
     * Pass 0 draws the first tile layer; pass 1 draws the second layer, the player, the terrain
     * state, the selection frames and the target cursor.
     */
    private void paintTerrain(Graphics g) {
        // Not reset between passes, so pass 1 reads the level-data entries that follow the first
        // mapRows * mapCols.
        int tileIndex = 1;
        for (byte pass = 0; pass < 2; pass++) {
            // baseX is the unscrolled screen x of column 0 in the current row, starting at mapCols
            // * 32 for row 0.
            int baseX = GameState.mapCols * 64 / 2;
            int baseY = 0;
            for (byte row = 0; row < GameState.mapRows; row++) {
                int scratchX = baseX;
                int scratchY = baseY;
                for (byte col = 0; col < GameState.mapCols; col++) {
                    paintTile(g, scratchX, scratchY, tileIndex);
                    if (pass == 1) {
                        // A standing player is drawn under the cell's terrain state and frames,
                        // and a walking one over its terrain state.
                        if (row == GameState.playerRow && col == GameState.playerCol && GameState.animDx == 0 && GameState.animDy == 0) {
                            paintPlayerSprite(g, scratchX, scratchY);
                        }
                        paintCell(g, row, col, scratchX, scratchY);
                        if (row == GameState.playerRow && col == GameState.playerCol && (GameState.animDx != 0 || GameState.animDy != 0)) {
                            paintPlayerSprite(g, scratchX, scratchY);
                        }
                        // Selected cells get a green frame and unusable ones a red frame, both
                        // drawn without the cursor.
                        if (plotState[row][col] == 0 || plotState[row][col] == GameState.markValue) {
                            if (plotState[row][col] == GameState.markValue) {
                                paintCellIcon(g, GameState.redFrame, scratchX, scratchY, false);
                            }
                        } else {
                            paintCellIcon(g, GameState.greenFrame, scratchX, scratchY, false);
                        }
                        // The target cell gets a green frame with the tool cursor, drawn after its
                        // selection frame.
                        if (GameState.targetCol == col && GameState.targetRow == row) {
                            paintCellIcon(g, GameState.greenFrame, scratchX, scratchY, true);
                        }
                    } else {
                        if (isEditMode() && row >= GameState.minRow && row <= GameState.maxRow && col >= GameState.minCol && col <= GameState.maxCol) {
                            g.drawImage(GameState.unplowedTile, GameState.mapOffsetX + scratchX, GameState.mapOffsetY + scratchY, Graphics.TOP | Graphics.LEFT);
                        }
                    }
                    // Neighbouring columns lie 32 px right and 16 px down, and each next row
                    // starts 32 px left and 16 px down.
                    tileIndex++;
                    scratchX += 32;
                    scratchY += 16;
                }
                baseX -= 32;
                baseY += 16;
            }
        }
    }

    private static void paintEmptyTile(Graphics g, int cellX, int cellY) {
        g.drawImage(null, GameState.mapOffsetX + cellX, GameState.mapOffsetY + cellY, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Draws the cell's terrain state: plowed soil for 1, the crop's current frame for 2, and
     * unplowed soil for harvested ground 4. Codes without a case draw nothing here.
     */
    private void paintCell(Graphics g, int cellRow, int cellCol, int cellX, int cellY) {
        switch (terrain[cellRow][cellCol]) {
            case 1:
                g.drawImage(GameState.plowedTile, GameState.mapOffsetX + cellX, GameState.mapOffsetY + cellY, Graphics.TOP | Graphics.LEFT);
                break;
            case 2:
                for (int i = 0; i < GameState.cropCount; i++) {
                    if (crops[i].cellX == cellCol && crops[i].cellY == cellRow) {
                        // The crop strip is drawn 32 px above the tile's top-left, using the
                        // crop's own growth frame.
                        crops[i].images.draw(g, crops[i].frame, GameState.mapOffsetX + cellX, GameState.mapOffsetY + cellY - 32, 1, 8);
                        break;
                    }
                }
                break;
            case 4:
                g.drawImage(GameState.unplowedTile, GameState.mapOffsetX + cellX, GameState.mapOffsetY + cellY, Graphics.TOP | Graphics.LEFT);
                break;
            case 5:
                paintEmptyTile(g, cellX, cellY);
                break;
            default:
                break;
        }
    }

    private void paintAbout(Graphics g) {
        g.drawImage(GameState.menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
        g.drawImage(GameState.missionBoard, centerX - GameState.missionBoard.getWidth() / 2, 27, Graphics.TOP | Graphics.LEFT);
        g.drawImage(GameState.greenButton, centerX - GameState.greenButton.getWidth() / 2, 207, Graphics.TOP | Graphics.LEFT);
        TextRenderer.draw(g, centerX, 64, 1, GameState.darkSmallText, "Sample Studio", GameState.glyphWidthSmall, GameState.alphabet, 10);
        TextRenderer.draw(g, centerX, 80, 1, GameState.darkSmallText, "My Little Farm", GameState.glyphWidthSmall, GameState.alphabet, 10);
        TextRenderer.draw(g, centerX, 96, 1, GameState.darkSmallText, "Version 1.0", GameState.glyphWidthSmall, GameState.alphabet, 10);
        TextRenderer.draw(g, centerX, 112, 1, GameState.darkSmallText, "All rights reserved", GameState.glyphWidthSmall, GameState.alphabet, 10);
        TextRenderer.draw(g, centerX, 128, 1, GameState.darkSmallText, "www.studio.example", GameState.glyphWidthSmall, GameState.alphabet, 10);
        TextRenderer.draw(g, centerX, 144, 1, GameState.darkSmallText, "help@studio.example", GameState.glyphWidthSmall, GameState.alphabet, 10);
        TextRenderer.draw(g, centerX, 160, 1, GameState.darkSmallText, "Example Street 1", GameState.glyphWidthSmall, GameState.alphabet, 10);
        TextRenderer.draw(g, centerX, 176, 1, GameState.darkSmallText, "00000 Sampletown", GameState.glyphWidthSmall, GameState.alphabet, 10);
        byte rowHeight = 15;
        int rowY = 207;
        int centerXY = centerX;
        TextRenderer.draw(g, centerXY, rowY, 1, GameState.whiteMedText, textBundle.get(29), GameState.glyphWidthMedium, GameState.alphabet, rowHeight);
    }

    /**
     * Wraps rawText at textWrapWidth characters and shows up to visibleItems lines starting at
     * scrollOffset. skipBoard swaps the green button for the back icon and "OK", which
     * handleWelcomeTap hit-tests at the same places.
     */
    private void paintList(Graphics g, String rawText, String action, String title, boolean skipBoard) {
        if (showBackButton) {
            paintPlayfield(g);
        } else {
            g.setColor(7263235);
            g.fillRect(0, 0, getWidth(), getHeight());
            g.drawImage(GameState.menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
        g.drawImage(GameState.missionBoard, 30, 27, Graphics.TOP | Graphics.LEFT);
        if (!skipBoard) {
            g.drawImage(GameState.greenButton, centerX - GameState.greenButton.getWidth() / 2, 207, Graphics.TOP | Graphics.LEFT);
        }
        if (title != null) {
            TextRenderer.draw(g, centerX, 69, 1, GameState.yellowText, title, GameState.glyphWidth, GameState.alphabet, 20);
        }
        String[] lines = new String[10];
        lines[0] = rawText.trim();
        lines = wrapText(lines, textWrapWidth, 1);
        int rowY = 108;
        int loopLimit = 0;
        // Text that fits resets scrolling. Longer text shows the arrows, which handleBoardTap and
        // handleWelcomeTap hit-test at y 101 and y 199.
        if (textLineCount <= GameState.visibleItems) {
            loopLimit = textLineCount;
            GameState.scrollOffset = 0;
        } else {
            loopLimit = GameState.visibleItems;
            g.drawImage(GameState.arrowDown, centerX, 199, Graphics.HCENTER | Graphics.VCENTER);
            g.drawImage(GameState.arrowUp, centerX, 101, Graphics.HCENTER | Graphics.VCENTER);
        }
        // Shows lines scrollOffset to scrollOffset + visibleItems - 1; the scroll handlers keep
        // this range within textLineCount.
        for (int line = 0 + GameState.scrollOffset; line < loopLimit + GameState.scrollOffset; line++) {
            TextRenderer.draw(g, centerX, rowY, 1, GameState.darkSmallText, lines[line], GameState.glyphWidthSmall, GameState.alphabet, 10);
            rowY += 12;
        }
        // The back icon and OK positions match the hit boxes in handleWelcomeTap.
        if (!skipBoard) {
            TextRenderer.draw(g, centerX, 207, 1, GameState.yellowText, action, GameState.glyphWidth, GameState.alphabet, 20);
        } else {
            g.drawImage(GameState.backIcon, 45, 210, Graphics.TOP | Graphics.LEFT);
            TextRenderer.draw(g, 163, 205, 4, GameState.yellowText, "OK", GameState.glyphWidth, GameState.alphabet, 20);
        }
    }

    /**
     * Routes a key to the handler for screenState. getGameAction may throw for codes it does not
     * map, so gameAction falls back to 0, and handlers also test the raw keypad codes 50, 52, 53,
     * 54 and 56 (keys 2, 4, 5, 6 and 8). Touch handlers reuse this method by passing those codes
     * or the soft-key codes -21 and -22.
     */
    public final void keyPressed(int key) {
        int gameAction = 0;
        try {
            gameAction = getGameAction(key);
        } catch (Exception e) {
        }

        switch (screenState) {
            case 0:
                break;
            case 1:
                break;
            case 2:
            case 4:
            case 22:
            case 25:
                handleMainMenuKey(key, gameAction);
                break;
            case 15:
                break;
            case 5:
                handleOkKey(key, gameAction);
                break;
            case 6:
                handleHelpTextKey(key, gameAction);
                break;
            case 10:
                // Keys are ignored while the player walks, and screen 13 does the same.
                if (!playerMoving) {
                    handleWalkKey(key, gameAction);
                }
                break;
            case 11:
                handleToolMenuKey(key, gameAction);
                break;
            case 12:
                handleBriefingKey(key, gameAction);
                break;
            case 13:
                if (!playerMoving) {
                    handleMoveKey(key, gameAction);
                }
                break;
            case 14:
                handleBuyKey(key, gameAction);
                break;
            case 16:
                handleLevelUpKey(key, gameAction);
                break;
            case 17:
                handleBackKey(key, gameAction);
                break;
            case 18:
                handleBackKey(key, gameAction);
                break;
            case 19:
                handleLevelSelectKey(key, gameAction);
                break;
            case 20:
                handleTimeUpKey(key, gameAction);
                break;
            case 21:
                handleFinalTextKey(key, gameAction);
                break;
            case 23:
                handleWelcomeKey(key, gameAction);
                break;
            case 24:
                handleQuestionKey(key, gameAction);
                break;
            case 26:
                handleLevelCompleteKey(key, gameAction);
                break;
            case 27:
                handleLevelGoalsKey(key, gameAction);
                break;
            case 28:
                handleLanguageKey(key, gameAction);
                break;
            case 29:
                handleQuestionKey(key, gameAction);
                break;
            case 30:
                handleMenuKey(key, gameAction);
                break;
            case 31:
                handleIntroKey(key, gameAction);
                break;
        }
    }

    /**
     * Any select or back key returns from the intro to the app info screen.
     */
    private void handleIntroKey(int key, int gameAction) {
        if (isCancelKey(key, gameAction) || gameAction == FIRE || key == 53 || isConfirmKey(key, gameAction)) {
            screenState = 30;
        }
    }

    /**
     * App info screen 30. Back returns to the main menu, select shows the intro or opens a page,
     * and left or right cycle the app image with a slide.
     */
    private void handleMenuKey(int key, int gameAction) {
        if (isCancelKey(key, gameAction)) {
            screenState = 2;
            loadScreenImages();
            return;
        }
        // Select comes from FIRE, key 5 or a confirm key.
        if (gameAction == FIRE || key == 53 || isConfirmKey(key, gameAction)) {
            textBundleAlt.get(1).indexOf("http://");
            String url = "";
            // Unless dynamicProp is "true", select shows the intro text instead of opening
            // anything.
            if (!dynamicProp.equals("true")) {
                screenState = 31;
                return;
            }
            // The address is the language's text entry without a fixed number of leading
            // characters, the same cut that paintIntro shows.
            switch (GameState.languageIndex) {
                case 0:
                    url = textBundleAlt.get(1).substring(16, textBundleAlt.get(1).length());
                    break;
                case 1:
                    url = textBundleAlt.get(3).substring(16, textBundleAlt.get(3).length());
                    break;
                case 2:
                    url = textBundleAlt.get(5).substring(16, textBundleAlt.get(5).length());
                    break;
                case 3:
                    url = textBundleAlt.get(7).substring(20, textBundleAlt.get(7).length());
                    break;
            }
            // The http scheme prefix is added when the text lacks it.
            if (!url.startsWith("http://")) {
                url = new StringBuffer().append("http://").append(url).toString();
            }
            openUrl(url);
        } else {
            if (gameAction == LEFT || key == 52) {
                if (!GameState.slidingRight && !GameState.slidingLeft) {
                    // Steps past every index whose image failed to load, wrapping from 0 to the
                    // last index.
                    do {
                        GameState.languageIndex--;
                        if (GameState.languageIndex < 0) {
                            GameState.languageIndex = GameState.appImages.length - 1;
                        }
                    } while (GameState.appLoadFailed[GameState.languageIndex] != 0);
                    // Starts the image off to the right, so slideMenuFrame moves it left to the
                    // centre; the right key instead starts it at -135 and slides it right.
                    GameState.flagX = 354;
                    GameState.slidingLeft = true;
                }
            } else if (gameAction == RIGHT || key == 54) {
                if (!GameState.slidingRight && !GameState.slidingLeft) {
                    do {
                        GameState.languageIndex++;
                        if (GameState.languageIndex > 3) {
                            GameState.languageIndex = 0;
                        }
                    } while (GameState.appLoadFailed[GameState.languageIndex] != 0);
                    GameState.flagX = -135;
                    GameState.slidingRight = true;
                }
            }
        }
    }

    /**
     * Language screen 28. Back works only when the screen was opened from options. Select loads
     * the chosen language, stores its file path and moves on to the options or main menu; left and
     * right cycle the flag with a slide.
     */
    private void handleLanguageKey(int key, int gameAction) {
        if (isCancelKey(key, gameAction)) {
            // In the first-run flow there is no back, so a language has to be picked.
            if (showBackButton) {
                screenState = 4;
                loadScreenImages();
            }
        } else if (gameAction == FIRE || key == 53 || isConfirmKey(key, gameAction)) {
            if (showBackButton) {
                // From options it returns to options with their ids unchanged; otherwise it goes
                // to the main menu.
                screenState = 4;
            } else {
                screenState = 2;
                menuOptionIds = GameState.mainMenuIds;
            }
            // The store is emptied first so that it holds only the new path, which paintSplash
            // reads as entry 0.
            saveStoreText.reset();
            switch (GameState.languageIndex) {
                case 0:
                    languageFile = "/unicode_es.txt";
                    break;
                case 1:
                    languageFile = "/unicode_it.txt";
                    break;
                case 2:
                    languageFile = "/unicode_al.txt";
                    break;
                case 3:
                    languageFile = "/unicode_fr.txt";
                    break;
                case 4:
                    languageFile = "/unicode_en.txt";
                    break;
                case 5:
                    languageFile = "/unicode_ru.txt";
                    break;
                case 6:
                    languageFile = "/unicode_pl.txt";
                    break;
                case 7:
                    languageFile = "/unicode_cz.txt";
                    break;
            }
            // The Vietnamese build always uses its own text file, whatever flag was chosen.
            if (GameState.vietnamese) {
                languageFile = "/unicode_vt.txt";
            }
            loadLanguageText();
            // Stored after loading, so the next start goes from the cover straight to the main
            // menu.
            saveStoreText.put(languageFile);
            // Loads the art of the menu just chosen, since screenState was set above.
            loadScreenImages();
        } else {
            if (gameAction == LEFT || key == 52) {
                if (!GameState.slidingRight && !GameState.slidingLeft) {
                    GameState.languageIndex--;
                    // Without extra languages, indexes 0-4 wrap around. With them, the cycle stays
                    // between 5 and the last flag, wrapping from 7 back to 5 when going right.
                    if (GameState.languageIndex < 0 && !GameState.extraLanguages) {
                        GameState.languageIndex = 4;
                    } else if (GameState.languageIndex < 5 && GameState.extraLanguages) {
                        GameState.languageIndex = GameState.flagImages.length - 1;
                    }
                    GameState.flagX = 354;
                    GameState.slidingLeft = true;
                }
            } else if (gameAction == RIGHT || key == 54) {
                if (!GameState.slidingRight && !GameState.slidingLeft) {
                    GameState.languageIndex++;
                    if (GameState.languageIndex > 4 && !GameState.extraLanguages) {
                        GameState.languageIndex = 0;
                    } else if (GameState.languageIndex > 7 && GameState.extraLanguages) {
                        GameState.languageIndex = 5;
                    }
                    GameState.flagX = -135;
                    GameState.slidingRight = true;
                }
            }
        }
    }

    /**
     * Level map 19: select opens the briefing for currentLevel, loads that level's time and clears
     * all selections.
     */
    private void handleLevelSelectKey(int key, int gameAction) {
        if (gameAction == FIRE || key == 53) {
            lastFrameTime = System.currentTimeMillis();
            // Briefing text ids are 34, 36, 38 and so on per level, so level index 2 gives 38.
            GameState.briefingKey = 34 + (currentLevel * 2);
            screenState = 12;
            // The stage timer restarts from the level's time each time the map is confirmed.
            stageTimer = GameState.levelTimes[currentLevel];
            loadScreenImages();
            clearMarks();
        }
    }

    /**
     * Level complete 26: up and down scroll, and select goes to the final text after the tenth
     * level, otherwise back to the map.
     */
    private void handleLevelCompleteKey(int key, int gameAction) {
        if (gameAction != FIRE && key != 53) {
            if (gameAction == UP || key == 50) {
                if (GameState.scrollOffset - 1 >= 0) {
                    GameState.scrollOffset--;
                }
            } else if ((gameAction == DOWN || key == 56) && GameState.scrollOffset + GameState.visibleItems + 1 <= textLineCount) {
                GameState.scrollOffset++;
            }
        } else {
            lastFrameTime = System.currentTimeMillis();
            // currentLevel is 10 after the tenth level, and the map has no dot beyond index 9.
            if (currentLevel == 10) {
                screenState = 21;
            } else {
                screenState = 19;
                loadScreenImages();
            }
            GameState.scrollOffset = 0;
        }
    }

    /**
     * Shared by the leave-level question 24 and the start menu 29. Confirm on 24 returns to the
     * tool menu, and confirm on 29 opens the main menu with sound off; back or select on either
     * opens the main menu.
     */
    private void handleQuestionKey(int key, int gameAction) {
        if (isConfirmKey(key, gameAction)) {
            switch (screenState) {
                case 24:
                    screenState = 11;
                    return;
                case 29:
                    screenState = 2;
                    menuOptionIds = GameState.mainMenuIds;
                    if (GameState.vietnamese) {
                        // menuOptionIds refers to the GameState.mainMenuIds array itself, so this
                        // label change stays in the shared array.
                        menuOptionIds[1] = 57;
                    }
                    GameState.soundOn = false;
                    loadScreenImages();
                    break;
            }
            return;
        }
        // Back, FIRE or key 5 lead to the main menu from either question.
        if (isCancelKey(key, gameAction) || gameAction == FIRE || key == 53) {
            switch (screenState) {
                case 24:
                case 29:
                    screenState = 2;
                    menuOptionIds = GameState.mainMenuIds;
                    screenState = 2;
                    loadScreenImages();
                    break;
            }
        }
    }

    /**
     * Final text 21: up and down scroll, and select returns to the main menu.
     */
    private void handleFinalTextKey(int key, int gameAction) {
        if (gameAction != FIRE && key != 53) {
            if (gameAction == UP || key == 50) {
                if (GameState.scrollOffset - 1 >= 0) {
                    GameState.scrollOffset--;
                }
            } else if ((gameAction == DOWN || key == 56) && GameState.scrollOffset + GameState.visibleItems + 1 <= textLineCount) {
                GameState.scrollOffset++;
            }
        } else {
            screenState = 2;
            menuOptionIds = GameState.mainMenuIds;
        }
    }

    /**
     * Welcome text 23: back returns to the main menu, select goes to the level map, and up and
     * down scroll.
     */
    private void handleWelcomeKey(int key, int gameAction) {
        if (isCancelKey(key, gameAction)) {
            screenState = 2;
            menuOptionIds = GameState.mainMenuIds;
            return;
        }
        // Confirm, FIRE and key 5 all start play.
        if (isConfirmKey(key, gameAction) || gameAction == FIRE || key == 53) {
            lastFrameTime = System.currentTimeMillis();
            showBackButton = false;
            // No image reload is needed, because loadScreenImages loads the same art for screens
            // 23 and 19.
            screenState = 19;
        } else if (gameAction == UP || key == 50) {
            if (GameState.scrollOffset - 1 >= 0) {
                GameState.scrollOffset--;
            }
        } else if ((gameAction == DOWN || key == 56) && GameState.scrollOffset + GameState.visibleItems + 1 <= textLineCount) {
            GameState.scrollOffset++;
        }
    }

    private void handleOkKey(int key, int gameAction) {
        if (gameAction == FIRE || key == 53) {
            screenState = 2;
            menuOptionIds = GameState.mainMenuIds;
            loadScreenImages();
        }
    }

    /**
     * Help text 6: up and down scroll, and select returns to help menu 25 with scrolling reset.
     */
    private void handleHelpTextKey(int key, int gameAction) {
        if (gameAction != FIRE && key != 53) {
            if (gameAction == UP || key == 50) {
                if (GameState.scrollOffset - 1 >= 0) {
                    GameState.scrollOffset--;
                }
            } else if ((gameAction == DOWN || key == 56) && GameState.scrollOffset + GameState.visibleItems + 1 <= textLineCount) {
                GameState.scrollOffset++;
            }
        } else {
            screenState = 25;
            loadScreenImages();
            GameState.scrollOffset = 0;
        }
    }

    /**
     * Resets everything for a new game: level 1, money 1000, no XP, map level 0 with 600 s, no
     * crops, untouched ground, player and target at row 19, column 10, and fresh goal counts.
     */
    private void startLevel() {
        GameState.cursorDx = 1;
        GameState.cursorDy = 1;

        clearMarks();

        // Fresh arrays drop every crop and freed slot from the previous game.
        freedSlots = new int[100];
        crops = new LevelSettings[100];
        freedSlotCount = 0;

        GameState.cursorIndex = 0;
        // toolMode -4 matches no case in isCellFree or in updatePlayer.
        GameState.toolMode = -4;
        // levelNumber and levelIndex start together at 1 and 0, and applyPurchase raises both.
        GameState.levelNumber = 1;
        GameState.money = 1000;
        GameState.xp = 0;
        currentLevel = 0;
        stageTimer = 600;
        clockSeconds = 59;
        GameState.levelIndex = 0;

        clearBoardAll();
        GameState.targetCol = 10;
        GameState.targetRow = 19;
        GameState.playerCol = 10;
        GameState.playerRow = 19;

        // Puts the top-left of the target cell's tile at screen 120,160 whatever mapCols is. With
        // row 19 and column 10, the cell's unscrolled x is mapCols * 32 - 608 + 320, and the
        // offset cancels all of it but 120; likewise y is 464 - 304 = 160.
        GameState.mapOffsetX = -(GameState.mapCols * 64 / 2) + 120 - ((GameState.targetRow - 5) * -32 + (GameState.targetCol - 5) * 32);
        GameState.mapOffsetY = -((GameState.targetRow - 5) * 16 + (GameState.targetCol - 5) * 16);

        // The view bounds and the previous view bounds both go back to the values captured in run.
        GameState.viewMinX = initialViewMinX;
        GameState.viewMinY = initialViewMinY;
        GameState.viewMaxX = initialViewMaxX;
        GameState.viewMaxY = initialViewMaxY;

        GameState.prevViewMinX = initialViewMinX;
        GameState.prevViewMinY = initialViewMinY;
        GameState.prevViewMaxX = initialViewMaxX;
        GameState.prevViewMaxY = initialViewMaxY;

        // These are the offsets that handleWalkKey and the tap handlers restore before each walk,
        // so the first walk starts from this view.
        GameState.savedOffsetX = GameState.mapOffsetX;
        GameState.savedOffsetY = GameState.mapOffsetY;

        // A fresh copy, so goal progress from an earlier game does not carry over.
        GameState.inventoryLeft = createInitialStock();
        GameState.cropCount = 0;
        // Up to ten harvests per storage cycle; harvestCrop stops at this count.
        GameState.plotGoal = 10;
        GameState.plotsDone = 0;
        GameState.harvestedTypes = new int[40];
    }

    /**
     * Goal quotas per level, ten rows of five slots. Each call builds new arrays, so inventoryLeft
     * and inventoryMax never share rows.
     */
    private static int[][] createInitialStock() {
        return new int[][] {
                {10, 0, 0, 0, 0},
                {20, 10, 0, 0, 0},
                {10, 15, 13, 0, 0},
                {5, 30, 25, 0, 0},
                {20, 25, 5, 0, 0},
                {40, 15, 15, 0, 0},
                {25, 25, 15, 0, 0},
                {30, 10, 25, 0, 0},
                {25, 45, 35, 0, 0},
                {35, 50, 45, 0, 0}
            };
    }

    /**
     * Time up 20: confirm returns to the main menu. Back or select replays from the saved game, or
     * from a new game when none is stored, by way of the level map.
     */
    private void handleTimeUpKey(int key, int gameAction) {
        // Confirm leaves for the main menu with the first row selected.
        if (isConfirmKey(key, gameAction)) {
            screenState = 2;
            menuOptionIds = GameState.mainMenuIds;
            menuSelected = 0;
            return;
        }
        if (isCancelKey(key, gameAction) || gameAction == FIRE || key == 53) {
            lastFrameTime = System.currentTimeMillis();
            showBackButton = false;
            screenState = 19;
            // readAll fills count, which decides between restoring and starting fresh.
            saveStoreMain.readAll();
            if (saveStoreMain.count != 0) {
                restoreGame();
            } else {
                startLevel();
            }
        }
    }

    /**
     * Writes the game as one digit string: 1600 terrain cells row by row, two digits each for
     * values below 9, then levelNumber as two digits, currentLevel as one, xp as three, and money
     * as the rest. Example: level 3, map level 2, xp 45 and money 1200 end the string with
     * 0320451200.
     */
    private void saveGame() {
        String levelStr = "";
        String cellStr = null;
        for (byte r = 0; r < 40; r++) {
            for (byte c = 0; c < 40; c++) {
                // Values up to 8 get a leading zero, which gives the two digits restoreGame reads
                // for each cell.
                if (terrain[r][c] < 9) {
                    cellStr = new StringBuffer().append("0").append(String.valueOf(terrain[r][c])).toString();
                } else {
                    cellStr = String.valueOf(terrain[r][c]);
                }
                levelStr = new StringBuffer().append(levelStr).append(cellStr).toString();
            }
        }
        String levelPad = "";
        // Two digits for levelNumber 1-99.
        if (GameState.levelNumber <= 9) {
            levelPad = "0";
        }
        levelStr = new StringBuffer().append(levelStr).append(String.valueOf(new StringBuffer().append(levelPad).append(GameState.levelNumber).toString())).toString();
        levelStr = new StringBuffer().append(levelStr).append(String.valueOf(currentLevel)).toString();
        String xpPad = "";
        // Three digits for xp 0-999: 5 becomes 005 and 45 becomes 045.
        if (GameState.xp <= 99) {
            xpPad = "0";
        }
        if (GameState.xp <= 9) {
            xpPad = "00";
        }
        levelStr = new StringBuffer().append(levelStr).append(String.valueOf(new StringBuffer().append(xpPad).append(GameState.xp).toString())).toString();
        levelStr = new StringBuffer().append(levelStr).append(String.valueOf(GameState.money)).toString();
        // The store is emptied first, so its single record is the new save.
        saveStoreMain.reset();
        saveStoreMain.put(levelStr);
    }

    /**
     * Parses the saveGame string with the same fixed widths, then resets crops, tools, goals and
     * counters. clearBoardKeepMarks then sets every terrain cell except code 5 to 0, so of the
     * saved grid only those cells remain. stageTimer is set later, when the level map is
     * confirmed.
     */
    private void restoreGame() {
        String[] stored = saveStoreMain.readAll();
        int start = 0;
        int end = 2;
        for (byte r = 0; r < 40; r++) {
            for (byte c = 0; c < 40; c++) {
                terrain[r][c] = Integer.parseInt(stored[0].substring(start, end));
                start += 2;
                end += 2;
            }
        }
        // After 1600 two-digit cells the read position is 3200: levelNumber is characters
        // 3200-3201, currentLevel is 3202, xp is 3203-3205, and money is the rest.
        GameState.levelNumber = Integer.parseInt(stored[0].substring(start, end));
        GameState.levelIndex = GameState.levelNumber - 1;
        start += 2;
        end++;
        // currentLevel takes one digit; saveGame is not called once it reaches 10.
        currentLevel = Integer.parseInt(stored[0].substring(start, end));
        start++;
        end += 3;
        GameState.xp = Integer.parseInt(stored[0].substring(start, end));
        start += 3;
        end = stored[0].length();
        // Money takes all remaining characters, so it can have any number of digits.
        GameState.money = Integer.parseInt(stored[0].substring(start, end));
        freedSlots = new int[100];
        crops = new LevelSettings[100];
        freedSlotCount = 0;
        GameState.cursorIndex = 0;
        GameState.toolMode = -4;
        // Quotas restart from the initial counts, so goal progress on the current level starts
        // over.
        GameState.inventoryLeft = createInitialStock();
        GameState.inventoryMax = createInitialStock();
        freedSlots = new int[100];
        crops = new LevelSettings[100];
        clearBoardKeepMarks();
        freedSlotCount = 0;
        GameState.cropCount = 0;
        GameState.plotsDone = 0;
        GameState.harvestedTypes = new int[40];
        clockSeconds = 59;
        GameState.cursorDx = 1;
        GameState.cursorDy = 1;
        clearMarks();
    }

    /**
     * Menu screens 2, 4, 22 and 25. menuSelected picks the row that paintMainMenu draws, and each
     * screen gives rows 0-5 their own meaning. Rows 4 and 5 exit.
     */
    private void handleMainMenuKey(int key, int gameAction) {
        // Back on a submenu returns to the main menu; on the main menu itself it does nothing.
        if (isCancelKey(key, gameAction)) {
            if (screenState != 2) {
                menuSelected = 0;
                screenState = 2;
                menuOptionIds = GameState.mainMenuIds;
                return;
            }
        } else {
            if (gameAction == FIRE || key == 53) {
                switch (menuSelected) {
                    case 0:
                        switch (screenState) {
                            case 2:
                                showBackButton = false;
                                // readAll fills count. A saved game leads to the continue/new menu
                                // 22; with none, play goes straight to the welcome text.
                                saveStoreMain.readAll();
                                if (saveStoreMain.count != 0) {
                                    screenState = 22;
                                    menuOptionIds = GameState.saveMenuIds;
                                } else {
                                    // No save, so straight to the welcome text and then the level
                                    // map.
                                    screenState = 23;
                                }
                                break;
                            case 25:
                                // Help rows 0 to 2 open text pages 30, 31 and 32.
                                GameState.dialogId = 30;
                                screenState = 6;
                                loadScreenImages();
                                showBackButton = false;
                                break;
                            case 4:
                                // Row 0 of options opens the language screen with a back button.
                                screenState = 28;
                                showBackButton = true;
                                break;
                            case 22:
                                // Continue loads the save and goes to the level map.
                                restoreGame();
                                lastFrameTime = System.currentTimeMillis();
                                showBackButton = false;
                                screenState = 19;
                                loadScreenImages();
                                break;
                        }
                        break;
                    case 1:
                        switch (screenState) {
                            case 2:
                                // The Vietnamese main menu toggles sound in place, switching row
                                // 1's label between ids 56 and 57; other builds open the options
                                // menu instead.
                                if (GameState.vietnamese) {
                                    if (!GameState.soundOn) {
                                        menuOptionIds[1] = 56;
                                        GameState.soundOn = true;
                                    } else {
                                        soundPlayer.stopPlayer((byte) 0);
                                        menuOptionIds[1] = 57;
                                        GameState.soundOn = false;
                                    }
                                } else {
                                    // Options open on row 0.
                                    screenState = 4;
                                    menuOptionIds = GameState.optionsMenuIds;
                                    // optionsMenuIds is shared, so setting label 57 here stays for
                                    // later visits.
                                    if (!GameState.soundOn) {
                                        menuOptionIds[1] = 57;
                                    }
                                    menuSelected = 0;
                                }
                                break;
                            case 4:
                                screenState = 2;
                                menuOptionIds = GameState.mainMenuIds;
                                // Returning from options puts the cursor on row 1, the row that
                                // opened them.
                                menuSelected = 1;
                                break;
                            case 25:
                                GameState.dialogId = 31;
                                screenState = 6;
                                loadScreenImages();
                                showBackButton = false;
                                break;
                            case 22:
                                // New game over an existing save: the store is emptied, the game
                                // reset, and the welcome text shown.
                                saveStoreMain.reset();
                                startLevel();
                                screenState = 23;
                                loadScreenImages();
                                break;
                        }
                        break;
                    case 2:
                        switch (screenState) {
                            case 2:
                                // The help menu opens on its first row.
                                screenState = 25;
                                menuOptionIds = GameState.helpMenuIds;
                                menuSelected = 0;
                                loadScreenImages();
                                break;
                            case 25:
                                GameState.dialogId = 32;
                                screenState = 6;
                                loadScreenImages();
                                showBackButton = false;
                                break;
                            case 22:
                                screenState = 2;
                                menuOptionIds = GameState.mainMenuIds;
                                menuSelected = 0;
                                break;
                            case 4:
                                screenState = 2;
                                menuOptionIds = GameState.mainMenuIds;
                                menuSelected = 1;
                                break;
                        }
                        break;
                    case 3:
                        switch (screenState) {
                            case 25:
                                screenState = 2;
                                menuOptionIds = GameState.mainMenuIds;
                                menuSelected = 2;
                                loadScreenImages();
                                break;
                            case 2:
                                // Row 3 on the main menu opens the about screen, whichever entry's
                                // text that row shows.
                                screenState = 5;
                                break;
                        }
                        break;
                    case 4:
                        exitRequested = true;
                        break;
                    case 5:
                        exitRequested = true;
                        break;
                }
                // Runs after every selection, including cases that already loaded their art or
                // that stay on the same screen.
                loadScreenImages();
            } else {
                if (gameAction == UP || key == 50) {
                    if ((menuSelected - 1) >= 0) {
                        menuSelected--;
                    }
                } else if (gameAction == DOWN || key == 56) {
                    // The bottom bound comes from menuRows, so the entry hidden on screen 2 cannot
                    // be selected.
                    if ((menuSelected + 1) <= menuRows() - 1) {
                        menuSelected++;
                    }
                }
            }
        }
    }

    /**
     * Storage 17 and goals 18 return to the tool menu on select.
     */
    private void handleBackKey(int key, int gameAction) {
        if (gameAction == FIRE || key == 53) {
            screenState = 11;
        }
    }

    /**
     * Level up 16: select resumes the field and resets showItemName.
     */
    private void handleLevelUpKey(int key, int gameAction) {
        if (gameAction == FIRE || key == 53) {
            showItemName = false;
            screenState = 10;
        }
    }

    /**
     * Goals opened from the tool menu return there; at level start, select enters the field and
     * loads its art.
     */
    private void handleLevelGoalsKey(int key, int gameAction) {
        if (gameAction == FIRE || key == 53) {
            // showBackButton tells whether the goals came from the tool menu or from the briefing
            // at level start.
            if (showBackButton) {
                screenState = 11;
            } else {
                screenState = 10;
                loadScreenImages();
            }
        }
    }

    /**
     * Briefing 12: up and down scroll, and select resets scrolling and opens level goals 27.
     */
    private void handleBriefingKey(int key, int gameAction) {
        if (gameAction != FIRE && key != 53) {
            if (gameAction == UP || key == 50) {
                if ((GameState.scrollOffset - 1) >= 0) {
                    GameState.scrollOffset--;
                }
            } else if ((gameAction == DOWN || key == 56) && (GameState.scrollOffset + GameState.visibleItems + 1) <= textLineCount) {
                GameState.scrollOffset++;
            }
        } else {
            GameState.scrollOffset = 0;
            screenState = 27;
        }
    }

    /**
     * Sets every terrain cell of the 40x40 grid to 0.
     */
    private void clearBoardAll() {
        for (byte r = 0; r < 40; r++) {
            for (byte c = 0; c < 40; c++) {
                terrain[r][c] = 0;
            }
        }
    }

    /**
     * Sets every cell to 0 except those with code 5.
     */
    private void clearBoardKeepMarks() {
        for (byte r = 0; r < 40; r++) {
            for (byte c = 0; c < 40; c++) {
                if (!isEditMode() && terrain[r][c] != 5) {
                    terrain[r][c] = 0;
                }
            }
        }
    }

    /**
     * Action of the clear tool. Each selected cell the tool can act on, meaning neither 0 nor
     * markValue, loses any crop on it, the crop's slot is freed, and its ground resets to 0.
     * Afterwards all selection marks are cleared.
     */
    private void clearSelection() {
        for (byte r = 0; r < 40; r++) {
            for (byte c = 0; c < 40; c++) {
                // Only cells the tool can act on are cleared; cells marked unusable keep their
                // ground.
                if (plotState[r][c] != GameState.markValue && plotState[r][c] != 0) {
                    for (int i = 0; i < GameState.cropCount; i++) {
                        if (crops[i].cellX == c && crops[i].cellY == r) {
                            // The crop is moved off the grid and its slot freed, as in
                            // collectPickup, but no money or XP is credited.
                            crops[i].cellX = 1000;
                            crops[i].cellY = 1000;
                            freedSlots[freedSlotCount] = i;
                            freedSlotCount++;
                        }
                    }
                    terrain[r][c] = 0;
                }
                plotState[r][c] = 0;
            }
        }
    }

    private void clearMarks() {
        for (byte r = 0; r < 40; r++) {
            for (byte c = 0; c < 40; c++) {
                plotState[r][c] = 0;
            }
        }
    }

    private void markCell(int cellCol, int cellRow, int areaLeft, int areaTop, int areaRight, int areaBottom) {
        if ((cellRow < areaTop || cellRow >= areaBottom) || cellCol < areaLeft || cellCol >= areaRight) {
            plotState[cellRow][cellCol] = 0;
            return;
        }
        if (isCellFree(cellCol, cellRow)) {
            plotState[cellRow][cellCol] = GameState.toolMode;
            if (selectingTarget) {
                return;
            }
            markCellX = cellCol;
            markCellY = cellRow;
            selectingTarget = true;
        } else {
            plotState[cellRow][cellCol] = GameState.markValue;
        }
    }

    private void updateSelectionArea() {
        selectingTarget = false;
        for (int r = 0; r < GameState.mapRows; r++) {
            for (int c = 0; c < GameState.mapCols; c++) {
                if (GameState.targetRow > GameState.targetRow + GameState.cursorDy && GameState.targetCol > GameState.targetCol + GameState.cursorDx) {
                    markCell(c, r, GameState.targetCol + GameState.cursorDx, GameState.cursorDy + GameState.targetRow, GameState.targetCol + 1, GameState.targetRow + 1);
                    continue;
                }
                if (GameState.targetRow < GameState.targetRow + GameState.cursorDy && GameState.targetCol < GameState.targetCol + GameState.cursorDx) {
                    markCell(c, r, GameState.targetCol, GameState.targetRow, GameState.cursorDx + GameState.targetCol, GameState.cursorDy + GameState.targetRow);
                    continue;
                }
                if (GameState.targetRow > GameState.targetRow + GameState.cursorDy && GameState.targetCol < GameState.targetCol + GameState.cursorDx) {
                    markCell(c, r, GameState.targetCol, GameState.targetRow + GameState.cursorDy, GameState.targetCol + GameState.cursorDx, GameState.targetRow + 1);
                    continue;
                }
                if (GameState.targetRow < GameState.targetRow + GameState.cursorDy && GameState.targetCol > GameState.targetCol + GameState.cursorDx) {
                    markCell(c, r, GameState.cursorDx + GameState.targetCol, GameState.targetRow, GameState.targetCol + 1, GameState.cursorDy + GameState.targetRow);
                }
            }
        }
    }

    private void handleToolMenuKey(int key, int gameAction) {
        if (isCancelKey(key, gameAction)) {
            GameState.toolMode = 0;
            GameState.cursorIndex = 0;
            screenState = 10;
            hideCursor = false;
            return;
        }
        if (gameAction == FIRE || key == 53) {
            switch (GameState.buildMenuMap[GameState.buildRow][GameState.buildCol]) {
                case 1:
                    GameState.toolMode = 4;
                    GameState.cursorIndex = 4;
                    screenState = 10;
                    hideCursor = false;
                    return;
                case 2:
                    GameState.toolMode = 0;
                    GameState.cursorIndex = 0;
                    screenState = 10;
                    hideCursor = false;
                    return;
                case 3:
                    showBackButton = true;
                    screenState = 12;
                    return;
                case 4:
                    GameState.toolMode = 1;
                    GameState.cursorIndex = 1;
                    screenState = 10;
                    hideCursor = false;
                    return;
                case 5:
                    GameState.toolMode = 6;
                    GameState.cursorIndex = 6;
                    screenState = 10;
                    hideCursor = false;
                    return;
                case 6:
                    screenState = 24;
                    hideCursor = false;
                    return;
                case 7:
                    screenState = 17;
                    inventoryCount = 0;
                    for (byte h = 0; h < GameState.plotsDone; h++) {
                        boolean found = false;
                        for (byte e = 0; e < inventoryCount; e++) {
                            if (inventoryCounts[e][0] == GameState.harvestedTypes[h]) {
                                inventoryCounts[e][1]++;
                                found = true;
                                break;
                            }
                        }
                        if (!found) {
                            inventoryCounts[inventoryCount][0] = GameState.harvestedTypes[h];
                            inventoryCounts[inventoryCount][1] = 1;
                            inventoryCount++;
                            if (inventoryCount > 7) {
                                inventoryCount--;
                            }
                        }
                    }
                    return;
                case 8:
                    screenState = 14;
                    configureShopItem();
                    loadScreenImages();
                    inShopAction = false;
                    GameState.listY = 120;
                    return;
                case 9:
                    screenState = 18;
                    break;
            }
            return;
        }
        if (gameAction == LEFT || key == 52) {
            if (GameState.buildRow == 2) {
                GameState.buildCol--;
                if (GameState.buildCol < 0) {
                    GameState.buildCol = 5;
                }
            }
        } else if (gameAction == RIGHT || key == 54) {
            if (GameState.buildRow == 2) {
                GameState.buildCol++;
                if (GameState.buildCol > 5) {
                    GameState.buildCol = 0;
                }
            }
        } else if (gameAction == UP || key == 50) {
            if (GameState.buildCol == 1) {
                GameState.buildRow--;
                if (GameState.buildRow < 0) {
                    GameState.buildRow = 3;
                }
            }
        } else if ((gameAction == DOWN || key == 56) && GameState.buildCol == 1) {
            GameState.buildRow++;
            if (GameState.buildRow > 3) {
                GameState.buildRow = 0;
            }
        }
    }

    private void handleBuyKey(int key, int gameAction) {
        if (isCancelKey(key, gameAction)) {
            screenState = 11;
            return;
        }
        if (isConfirmKey(key, gameAction) || gameAction == FIRE || key == 53) {
            if (isItemLocked()) {
                return;
            }
            hideCursor = false;
            screenState = 10;
            switch (menuTab) {
                case 0:
                    switch (GameState.cropChoice) {
                        case 0:
                            GameState.cursorIndex = 7;
                            GameState.cropType = 0;
                            break;
                        case 1:
                            GameState.cursorIndex = 2;
                            GameState.cropType = 1;
                            break;
                        case 2:
                            GameState.cursorIndex = 17;
                            GameState.cropType = 2;
                            break;
                        case 3:
                            GameState.cursorIndex = 14;
                            GameState.cropType = 3;
                            break;
                        case 4:
                            GameState.cursorIndex = 18;
                            GameState.cropType = 4;
                            break;
                        case 5:
                            GameState.cursorIndex = 9;
                            GameState.cropType = 5;
                            break;
                        case 6:
                            GameState.cursorIndex = 11;
                            GameState.cropType = 6;
                            break;
                        case 7:
                            GameState.cursorIndex = 13;
                            GameState.cropType = 7;
                            break;
                        case 8:
                            GameState.cursorIndex = 12;
                            GameState.cropType = 8;
                            break;
                        case 9:
                            GameState.cursorIndex = 10;
                            GameState.cropType = 9;
                            break;
                        case 10:
                            GameState.cursorIndex = 3;
                            GameState.cropType = 10;
                            break;
                        case 11:
                            GameState.cursorIndex = 15;
                            GameState.cropType = 11;
                            break;
                        case 12:
                            GameState.cursorIndex = 16;
                            GameState.cropType = 12;
                            break;
                    }
                    GameState.toolMode = 2;
                    break;
                case 1:
                    if (GameState.money < GameState.toolCost) {
                        screenState = 14;
                        loadScreenImages();
                    }
                    break;
            }
        } else if (gameAction == LEFT || key == 52) {
            if (!inShopAction) {
                switch (menuTab) {
                    case 0:
                        GameState.cropChoice--;
                        if (GameState.cropChoice < 0) {
                            GameState.cropChoice = 12;
                        }
                        break;
                    case 1:
                        GameState.upgradeChoice--;
                        if (GameState.upgradeChoice < 0) {
                            GameState.upgradeChoice = 2;
                        }
                        break;
                }
            }
            configureShopItem();
        } else if (gameAction == RIGHT || key == 54) {
            if (!inShopAction) {
                switch (menuTab) {
                    case 0:
                        GameState.cropChoice++;
                        if (GameState.cropChoice > 12) {
                            GameState.cropChoice = 0;
                        }
                        break;
                    case 1:
                        GameState.upgradeChoice++;
                        if (GameState.upgradeChoice > 2) {
                            GameState.upgradeChoice = 0;
                        }
                        break;
                }
            }
            configureShopItem();
        }
    }

    private void paintShop(Graphics g) {
        paintPlayfield(g);
        g.drawImage(GameState.shopBackground, 0 + screenOffsetX, 50 + screenOffsetY, Graphics.TOP | Graphics.LEFT);
        switch (menuTab) {
            case 0: {
                g.drawImage(GameState.shopSelected, 60 + screenOffsetX, 170 + screenOffsetY, Graphics.HCENTER | Graphics.VCENTER);
                g.drawImage(GameState.seedImages[GameState.cropChoice], 60 + screenOffsetX, 170 + screenOffsetY, Graphics.HCENTER | Graphics.VCENTER);
                TextRenderer.draw(g, 120 + screenOffsetX, 77 + screenOffsetY, 1, GameState.yellowText, textBundle.get(97), GameState.glyphWidth, GameState.alphabet, 20);
                TextRenderer.draw(g, 120 + screenOffsetX, 110 + screenOffsetY, 1, GameState.hardYellowText, getSeedName(GameState.cropChoice), GameState.glyphWidth, GameState.alphabet, 20);
                int labelX = 94 + screenOffsetX;
                int valueX = 154 + screenOffsetX;
                TextRenderer.draw(g, labelX, 130 + screenOffsetY, 4, GameState.darkMedText, textBundle.get(73), GameState.glyphWidthMedium, GameState.alphabet, 15);
                TextRenderer.draw(g, valueX, 130 + screenOffsetY, 4, GameState.whiteMedText, String.valueOf(GameState.toolCost), GameState.glyphWidthMedium, GameState.alphabet, 15);
                TextRenderer.draw(g, labelX, 152 + screenOffsetY, 4, GameState.darkMedText, textBundle.get(74), GameState.glyphWidthMedium, GameState.alphabet, 15);
                TextRenderer.draw(g, valueX, 152 + screenOffsetY, 4, GameState.whiteMedText, String.valueOf(GameState.sellPrice), GameState.glyphWidthMedium, GameState.alphabet, 15);
                TextRenderer.draw(g, labelX, 174 + screenOffsetY, 4, GameState.darkMedText, "XP:", GameState.glyphWidthMedium, GameState.alphabet, 15);
                TextRenderer.draw(g, valueX, 174 + screenOffsetY, 4, GameState.whiteMedText, String.valueOf(GameState.xpGain), GameState.glyphWidthMedium, GameState.alphabet, 15);
                break;
            }
            case 1: {
                TextRenderer.draw(g, 120 + screenOffsetX, 77 + screenOffsetY, 1, GameState.yellowText, textBundle.get(96), GameState.glyphWidth, GameState.alphabet, 20);
                int labelX = 118 + screenOffsetX;
                int valueX = 152 + screenOffsetX;
                TextRenderer.draw(g, labelX, 130 + screenOffsetY, 4, GameState.darkSmallText, textBundle.get(73), GameState.glyphWidthSmall, GameState.alphabet, 10);
                TextRenderer.draw(g, valueX, 130 + screenOffsetY - 2, 4, GameState.whiteSmallText, String.valueOf(GameState.toolCost), GameState.glyphWidthSmall, GameState.alphabet, 10);
                TextRenderer.draw(g, labelX, 152 + screenOffsetY, 4, GameState.darkSmallText, textBundle.get(74), GameState.glyphWidthSmall, GameState.alphabet, 10);
                TextRenderer.draw(g, valueX, 152 + screenOffsetY - 2, 4, GameState.whiteSmallText, String.valueOf(GameState.sellPrice), GameState.glyphWidthSmall, GameState.alphabet, 10);
                if (!isItemLocked() && GameState.money < GameState.toolCost) {
                    TextRenderer.draw(g, 120 + screenOffsetX, 200 + screenOffsetY, 1, GameState.hardYellowText, textBundle.get(72), GameState.glyphWidth, GameState.alphabet, 20);
                    break;
                }
                TextRenderer.draw(g, 120 + screenOffsetX, 200 + screenOffsetY, 1, GameState.hardYellowText, getItemName(GameState.upgradeChoice), GameState.glyphWidth, GameState.alphabet, 20);
                break;
            }
        }
        if (isItemLocked()) {
            g.drawImage(GameState.lockImage, 44 + screenOffsetX, 186 + screenOffsetY, Graphics.TOP | Graphics.LEFT);
        }
        g.drawImage(GameState.arrowLeft, 0 + screenOffsetX, GameState.listY - 50 + screenOffsetY + 80, Graphics.TOP | Graphics.LEFT);
        g.drawImage(GameState.arrowRight, 215 + screenOffsetX, GameState.listY - 50 + screenOffsetY + 80, Graphics.TOP | Graphics.LEFT);
        TextRenderer.draw(g, 12 + screenOffsetX, 252 + screenOffsetY, 4, GameState.whiteSmallText, textBundle.get(29), GameState.glyphWidthSmall, GameState.alphabet, 10);
        TextRenderer.draw(g, 195 + screenOffsetX, 252 + screenOffsetY, 4, GameState.whiteSmallText, "Ok", GameState.glyphWidthSmall, GameState.alphabet, 10);
    }

    private char[][] loadAlphabet(String filename) {
        InputStream is = null;
        char[][] alphabet = new char[10][26];
        String entry = null;
        int line = 2;
        int letter = 0;
        int row = 0;
        try {
            is = getClass().getResourceAsStream(filename);
            textBundle.load(null, is, 58, 630);
            while ((entry = textBundle.get(line)) != null) {
                if (letter > 25) {
                    row++;
                    letter = 0;
                }
                alphabet[row][letter] = entry.charAt(0);
                letter++;
                line++;
            }
            is.close();
        } catch (IOException io) {
        }
        return alphabet;
    }

    private boolean isCellFree(int mapCol, int mapRow) {
        boolean cellFree = false;
        switch (GameState.toolMode) {
            case 1:
                if (terrain[mapRow][mapCol] == 0 || terrain[mapRow][mapCol] == 4) {
                    cellFree = true;
                }
                break;
            case 2:
            case 3:
                if (terrain[mapRow][mapCol] == 1) {
                    cellFree = true;
                }
                break;
            case 4:
                for (int i = 0; i < GameState.cropCount; i++) {
                    if (crops[i].cellY == mapRow && crops[i].cellX == mapCol && crops[i].frame >= 5 && crops[i].frame < 8 && terrain[mapRow][mapCol] == 2) {
                        cellFree = true;
                    }
                }
                break;
            case 6:
                cellFree = true;
                break;
            default:
                break;
        }
        return cellFree;
    }

    private void handleMoveKey(int key, int gameAction) {
        if (gameAction != FIRE && key != 53) {
            if (gameAction == UP || key == 50) {
                GameState.cursorDx--;
                if (GameState.cursorDx == 0) {
                    GameState.cursorDx--;
                }
                if (GameState.cursorDx >= -2 && GameState.cursorDx + GameState.targetCol >= GameState.minCol) {
                    if ((GameState.cursorScreenX + GameState.cursorDx * 32 <= 0 || GameState.cursorScreenY + GameState.cursorDy * 16 <= 0) && GameState.targetCol + GameState.cursorDx >= GameState.minCol) {
                        GameState.mapOffsetX += 32;
                        GameState.mapOffsetY += 16;
                        GameState.viewMinX--;
                        GameState.viewMaxX--;
                    }
                } else {
                    GameState.cursorDx++;
                }
                updateSelectionArea();
            } else if (gameAction == DOWN || key == 56) {
                GameState.cursorDx++;
                if (GameState.cursorDx == 0) {
                    GameState.cursorDx++;
                }
                if (GameState.cursorDx <= 3 && GameState.cursorDx + GameState.targetCol <= GameState.maxCol) {
                    if ((GameState.cursorScreenX + GameState.cursorDx * 32 > 200 || GameState.cursorScreenY + GameState.cursorDy * 16 >= 280) && GameState.targetCol + GameState.cursorDx <= GameState.maxCol) {
                        GameState.mapOffsetX -= 32;
                        GameState.mapOffsetY -= 16;
                        GameState.viewMinX++;
                        GameState.viewMaxX++;
                    }
                } else {
                    GameState.cursorDx--;
                }
                updateSelectionArea();
            } else if (gameAction == RIGHT || key == 54) {
                GameState.cursorDy--;
                if (GameState.cursorDy == 0) {
                    GameState.cursorDy--;
                }
                if (GameState.cursorDy >= -2 && GameState.cursorDy + GameState.targetRow >= GameState.minRow) {
                    if ((GameState.cursorScreenX + GameState.cursorDx * 32 > 200 || GameState.cursorScreenY + GameState.cursorDy * 16 <= 0) && GameState.targetRow + GameState.cursorDy >= GameState.minRow) {
                        GameState.mapOffsetX -= 32;
                        GameState.mapOffsetY += 16;
                    }
                } else {
                    GameState.cursorDy++;
                }
                updateSelectionArea();
            } else if (gameAction == LEFT || key == 52) {
                GameState.cursorDy++;
                if (GameState.cursorDy == 0) {
                    GameState.cursorDy++;
                }
                if (GameState.cursorDy <= 3 && GameState.cursorDy + GameState.targetRow <= GameState.maxRow) {
                    if ((GameState.cursorScreenX + GameState.cursorDx * 32 <= 0 || GameState.cursorScreenY + GameState.cursorDy * 16 >= 280) && GameState.targetRow + GameState.cursorDy <= GameState.maxRow) {
                        GameState.mapOffsetX += 32;
                        GameState.mapOffsetY -= 16;
                    }
                } else {
                    GameState.cursorDy--;
                }
                updateSelectionArea();
            }
        } else {
            screenState = 10;
            updateSelectionArea();
            GameState.cursorDx = 1;
            GameState.cursorDy = 1;
            if (selectingTarget) {
                if (!isEditMode()) {
                    if (GameState.cursorIndex == 6) {
                        clearSelection();
                    } else {
                        playerMoving = true;
                        pathIndex = 0;
                        GameState.mapOffsetX = GameState.savedOffsetX;
                        GameState.mapOffsetY = GameState.savedOffsetY;
                        GameState.viewMinX = GameState.prevViewMinX;
                        GameState.viewMinY = GameState.prevViewMinY;
                        GameState.viewMaxX = GameState.prevViewMaxX;
                        GameState.viewMaxY = GameState.prevViewMaxY;
                        GameState.targetCol = markCellX;
                        GameState.targetRow = markCellY;
                        computeMovePath();
                    }
                } else {
                    screenState = 15;
                }
            } else {
                clearMarks();
            }
            selectingTarget = false;
        }
    }

    private void handleWalkKey(int key, int gameAction) {
        if (isCancelKey(key, gameAction)) {
            screenState = 11;
            return;
        }
        if (gameAction != FIRE && key != 53) {
            if (gameAction == UP || key == 50) {
                GameState.targetCol--;
                if ((GameState.cursorScreenX - 64 <= 0 || GameState.cursorScreenY - 32 <= 0) && GameState.targetCol >= GameState.minCol) {
                    GameState.mapOffsetX += 32;
                    GameState.mapOffsetY += 16;
                    GameState.viewMinX--;
                    GameState.viewMaxX--;
                }
                if (GameState.targetCol < GameState.minCol) {
                    GameState.targetCol++;
                }
            } else if (gameAction == DOWN || key == 56) {
                GameState.targetCol++;
                if ((GameState.cursorScreenX + 64 >= 240 || GameState.cursorScreenY + 32 >= 320) && GameState.targetCol <= GameState.maxCol) {
                    GameState.mapOffsetX -= 32;
                    GameState.mapOffsetY -= 16;
                    GameState.viewMinX++;
                    GameState.viewMaxX++;
                }
                if (GameState.targetCol > GameState.maxCol) {
                    GameState.targetCol--;
                }
            } else if (gameAction == RIGHT || key == 54) {
                GameState.targetRow--;
                if ((GameState.cursorScreenY - 32 <= 0 || GameState.cursorScreenX + 64 >= 240) && GameState.targetRow >= GameState.minRow) {
                    GameState.mapOffsetX -= 32;
                    GameState.mapOffsetY += 16;
                }
                if (GameState.targetRow < GameState.minRow) {
                    GameState.targetRow++;
                }
            } else if (gameAction == LEFT || key == 52) {
                GameState.targetRow++;
                if ((GameState.cursorScreenY + 32 >= 320 || GameState.cursorScreenX - 64 <= 0) && GameState.targetRow <= GameState.maxRow) {
                    GameState.mapOffsetX += 32;
                    GameState.mapOffsetY -= 16;
                }
                if (GameState.targetRow > GameState.maxRow) {
                    GameState.targetRow--;
                }
            }
            return;
        }
        if (GameState.cursorIndex != 0 && GameState.cursorIndex != 5) {
            if (!isEditMode()) {
                screenState = 13;
                return;
            }
            screenState = 15;
            return;
        }
        if (GameState.cursorIndex == 5) {
            if (!isEditMode()) {
                GameState.toolMode = 0;
                GameState.cursorIndex = 0;
                return;
            }
            screenState = 15;
            return;
        }
        if (!isEditMode()) {
            playerMoving = true;
            pathIndex = 0;
            GameState.mapOffsetX = GameState.savedOffsetX;
            GameState.mapOffsetY = GameState.savedOffsetY;
            GameState.viewMinX = GameState.prevViewMinX;
            GameState.viewMinY = GameState.prevViewMinY;
            GameState.viewMaxX = GameState.prevViewMaxX;
            GameState.viewMaxY = GameState.prevViewMaxY;
            computeMovePath();
            return;
        }
        screenState = 15;
    }

    public final void pointerPressed(int px, int py) {
        switch (screenState) {
            case 2:
            case 4:
            case 22:
            case 25:
                handleMainMenuTap(px, py);
                break;
            case 5:
            case 6:
            case 12:
            case 16:
            case 17:
            case 18:
            case 21:
            case 26:
            case 27:
                handleBoardTap(px, py);
                break;
            case 10:
            case 13:
                if (!playerMoving) {
                    selectCellAt(px, py);
                }
                break;
            case 11:
                handleToolTap(px, py);
                break;
            case 14:
                handleShopNavTap(px, py);
                break;
            case 15:
                break;
            case 19:
                handleWorldMapTap(px, py);
                break;
            case 20:
                handleTimeUpTap(px, py);
                break;
            case 23:
                handleWelcomeTap(px, py);
                break;
            case 24:
            case 29:
                handleQuestionTap(px, py);
                break;
            case 28:
                handleLanguageTap(px, py);
                break;
            case 30:
                handleInfoTap(px, py);
                break;
            case 31:
                handleIntroTap(px, py);
                break;
        }
    }

    private void handleInfoTap(int px, int py) {
        if ((px >= 5 && px <= 5 + GameState.backIcon.getWidth())
                && (py >= getHeight() - GameState.backIcon.getHeight() - 5 && py <= getHeight() - 5)) {
            screenState = 2;
            loadScreenImages();
        } else if ((px >= getWidth() - GameState.okImage.getWidth() - 5 && px <= getWidth() - 5)
                && (py >= getHeight() - GameState.okImage.getHeight() - 5 && py <= getHeight() - 5)) {
            textBundleAlt.get(1).indexOf("http://");
            String url = "";
            if (!dynamicProp.equals("true")) {
                screenState = 31;
                return;
            }
            switch (GameState.languageIndex) {
                case 0:
                    url = textBundleAlt.get(1).substring(16, textBundleAlt.get(1).length());
                    break;
                case 1:
                    url = textBundleAlt.get(3).substring(16, textBundleAlt.get(3).length());
                    break;
                case 2:
                    url = textBundleAlt.get(5).substring(16, textBundleAlt.get(5).length());
                    break;
                case 3:
                    url = textBundleAlt.get(7).substring(20, textBundleAlt.get(7).length());
                    break;
            }
            if (!url.startsWith("http://")) {
                url = new StringBuffer().append("http://").append(url).toString();
            }
            openUrl(url);
        } else if ((px >= 20 && px <= 20 + GameState.arrowLeft.getWidth())
                && (py >= 150 && py <= 150 + GameState.arrowLeft.getHeight())) {
            keyPressed(52);
        } else if ((px >= 190 && px <= 190 + GameState.arrowLeft.getWidth())
                && (py >= 150 && py <= 150 + GameState.arrowLeft.getHeight())) {
            keyPressed(54);
        }
    }

    private void handleIntroTap(int px, int py) {
        if ((px >= 5 && px <= 5 + GameState.backIcon.getWidth()) && (py >= getHeight() - GameState.backIcon.getHeight() - 5 && py <= getHeight() - 5)) {
            screenState = 30;
        } else if ((px >= getWidth() - GameState.okImage.getWidth() - 5 && px <= getWidth() - 5) && (py >= getHeight() - GameState.okImage.getHeight() - 5 && py <= getHeight() - 5)) {
            screenState = 30;
        }
    }

    private void handleTimeUpTap(int px, int py) {
        if (px >= 140 + screenOffsetX && px <= 140 + screenOffsetX + GameState.keyRight.getWidth()
                && py >= 205 + screenOffsetY && py <= 205 + screenOffsetY + GameState.keyRight.getHeight()) {
            keyPressed(-22);
        } else if (px >= 40 + screenOffsetX && px <= 40 + screenOffsetX + GameState.keyLeft.getWidth()
                && py >= 205 + screenOffsetY && py <= 205 + screenOffsetY + GameState.keyLeft.getHeight()) {
            keyPressed(-21);
        }
    }

    private void handleWelcomeTap(int px, int py) {
        if (px >= 45 && px <= 45 + GameState.backIcon.getWidth()
                && py >= 210 && py <= 210 + GameState.backIcon.getHeight()) {
            keyPressed(-21);
        } else if (px >= 163 && px <= 203
                && py >= 205 && py <= 225) {
            keyPressed(-22);
        }
        if (textLineCount > GameState.visibleItems) {
            if (px >= centerX - (GameState.arrowUp.getWidth() / 2) && px <= centerX - (GameState.arrowUp.getWidth() / 2) + GameState.arrowUp.getWidth()
                    && py >= (101 - GameState.arrowUp.getHeight() / 2) && py <= (101 - GameState.arrowUp.getHeight() / 2) + GameState.arrowUp.getHeight()) {
                keyPressed(50);
            } else if (px >= (centerX - GameState.arrowDown.getWidth() / 2) && px <= (centerX - GameState.arrowDown.getWidth() / 2) + GameState.arrowDown.getWidth()
                    && py >= (199 - GameState.arrowDown.getHeight() / 2) && py <= (199 - GameState.arrowDown.getHeight() / 2) + GameState.arrowDown.getHeight()) {
                keyPressed(56);
            }
        }
    }

    private void handleLanguageTap(int px, int py) {
        if (px >= 20 && px <= 20 + GameState.arrowLeft.getWidth()
                && py >= 150 && py <= 150 + GameState.arrowLeft.getHeight()) {
            keyPressed(52);
        } else if (px >= 190 && px <= 190 + GameState.arrowLeft.getWidth()
                && py >= 150 && py <= 150 + GameState.arrowLeft.getHeight()) {
            keyPressed(54);
        } else if ((px >= getWidth() - GameState.okImage.getWidth() - 5 && px <= getWidth() - 5)
                && (py >= getHeight() - GameState.okImage.getHeight() - 5 && py <= getHeight() - 5)) {
            keyPressed(53);
        }
        if (showBackButton && (px >= 5 && px <= 5 + GameState.backIcon.getWidth())
                && (py >= getHeight() - GameState.backIcon.getHeight() - 5 && py <= getHeight() - 5)) {
            keyPressed(-21);
        }
    }

    private void handleShopNavTap(int px, int py) {
        if (px >= 5 + screenOffsetX && px <= 5 + screenOffsetX + 67
                && py >= 50 + screenOffsetY + GameState.shopBackground.getHeight() - 20 && py <= 50 + screenOffsetY + GameState.shopBackground.getHeight()) {
            keyPressed(-21);
        } else if (px >= GameState.shopBackground.getWidth() - 67 + screenOffsetX && px <= GameState.shopBackground.getWidth() + screenOffsetX
                && py >= 50 + screenOffsetY + GameState.shopBackground.getHeight() - 20 && py <= 50 + screenOffsetY + GameState.shopBackground.getHeight()) {
            keyPressed(-22);
        } else if (px >= 0 + screenOffsetX && px <= 0 + screenOffsetX + GameState.arrowLeft.getWidth()
                && py >= GameState.listY - 50 + screenOffsetY && py <= GameState.listY - 50 + screenOffsetY + GameState.arrowLeft.getHeight()) {
            menuTab--;
            if (menuTab < 0) {
                menuTab = 1;
            }
            configureShopItem();
        } else if (px >= 215 + screenOffsetX && px <= 215 + screenOffsetX + GameState.arrowLeft.getWidth()
                && py >= GameState.listY - 50 + screenOffsetY && py <= GameState.listY - 50 + screenOffsetY + GameState.arrowLeft.getHeight()) {
            menuTab++;
            if (menuTab > 1) {
                menuTab = 0;
            }
            configureShopItem();
        } else if (px >= 0 + screenOffsetX && px <= 0 + screenOffsetX + GameState.arrowLeft.getWidth()
                && py >= GameState.listY - 50 + screenOffsetY + 80 && py <= GameState.listY - 50 + screenOffsetY + 80 + GameState.arrowLeft.getHeight()) {
            switch (menuTab) {
                case 0:
                    GameState.cropChoice--;
                    if (GameState.cropChoice < 0) {
                        GameState.cropChoice = 12;
                    }
                    break;
                case 1:
                    GameState.upgradeChoice--;
                    if (GameState.upgradeChoice < 0) {
                        GameState.upgradeChoice = 2;
                    }
                    break;
            }
            configureShopItem();
        } else if (px >= 215 + screenOffsetX && px <= 215 + screenOffsetX + GameState.arrowLeft.getWidth()
                && py >= GameState.listY - 50 + screenOffsetY + 80 && py <= GameState.listY - 50 + screenOffsetY + 80 + GameState.arrowLeft.getHeight()) {
            switch (menuTab) {
                case 0:
                    GameState.cropChoice++;
                    if (GameState.cropChoice > 12) {
                        GameState.cropChoice = 0;
                    }
                    break;
                case 1:
                    GameState.upgradeChoice++;
                    if (GameState.upgradeChoice > 2) {
                        GameState.upgradeChoice = 0;
                    }
                    break;
            }
            configureShopItem();
        }
    }

    /**
     * The hit area matches the green button that paintWorldMap draws at y 205.
     */
    private void handleWorldMapTap(int px, int py) {
        if (px >= (getWidth() / 2) - (GameState.greenButton.getWidth() / 2) && px <= (getWidth() / 2) - (GameState.greenButton.getWidth() / 2) + GameState.greenButton.getWidth()
                && py >= 205 && py <= (205 + GameState.greenButton.getHeight())) {
            keyPressed(53);
        }
    }

    private void handleBoardTap(int px, int py) {
        if (px >= (getWidth() / 2) - (GameState.greenButton.getWidth() / 2) && px <= (getWidth() / 2) - (GameState.greenButton.getWidth() / 2) + GameState.greenButton.getWidth()
                && py >= 207 && py <= (207 + GameState.greenButton.getHeight())) {
            keyPressed(53);
        }
        if (textLineCount > GameState.visibleItems) {
            if (px >= centerX - (GameState.arrowUp.getWidth() / 2) && px <= centerX - (GameState.arrowUp.getWidth() / 2) + GameState.arrowUp.getWidth()
                    && py >= (101 - GameState.arrowUp.getHeight() / 2) && py <= (101 - GameState.arrowUp.getHeight() / 2) + GameState.arrowUp.getHeight()) {
                keyPressed(50);
            } else if (px >= (centerX - GameState.arrowDown.getWidth() / 2) && px <= (centerX - GameState.arrowDown.getWidth() / 2) + GameState.arrowDown.getWidth()
                    && py >= (199 - GameState.arrowDown.getHeight() / 2) && py <= (199 - GameState.arrowDown.getHeight() / 2) + GameState.arrowDown.getHeight()) {
                keyPressed(56);
            }
        }
    }

    private void handleQuestionTap(int px, int py) {
        if (px >= 136 && px <= 136 + GameState.keyRight.getWidth()
                && py >= 200 && py <= 200 + GameState.keyRight.getHeight()) {
            keyPressed(-22);
        } else if (px >= 44 && px <= 44 + GameState.keyLeft.getWidth()
                && py >= 200 && py <= 200 + GameState.keyRight.getHeight()) {
            keyPressed(-21);
        }
    }

    public final void pointerReleased(int px, int py) {
        if (playerMoving) {
            return;
        }
        if (screenState == 10 && !tapSelected && pointerHeld) {
            if (terrain[GameState.targetRow][GameState.targetCol] == 1 && (GameState.cursorIndex == 0 || GameState.cursorIndex == 1)) {
                menuTab = 0;
                screenState = 14;
                configureShopItem();
                loadScreenImages();
                inShopAction = false;
                GameState.listY = 120;
            } else {
                keyPressed(53);
            }
            pointerHeld = false;
        }
        tapSelected = false;
    }

    // Marks the rectangle between the cursor and the tapped cell and starts walking to it.
    private boolean tryMoveTo(int targetX, int targetY) {
        int screenX = GameState.mapCols * 64 / 2;
        int screenY = 0;
        boolean targetFound = false;
        for (byte row = 0; row < GameState.mapRows; row++) {
            int cellX = screenX;
            int cellY = screenY;
            byte col = 0;
            while (col < GameState.mapCols) {
                if (targetX < GameState.mapOffsetX + cellX || targetX > GameState.mapOffsetX + cellX + 64
                        || targetY < GameState.mapOffsetY + cellY || targetY > GameState.mapOffsetY + cellY + 32) {
                    cellX += 32;
                    cellY += 16;
                    col++;
                    continue;
                }
                if (col <= GameState.minCol || col >= GameState.maxCol || row <= GameState.minRow || row >= GameState.maxRow) {
                    return false;
                }
                if (!isCellFree(col, row)) {
                    screenState = 10;
                    return false;
                }
                int tx1 = 0;
                int ty1 = 0;
                int tx2 = 0;
                int ty2 = 0;
                if (GameState.targetCol <= col) {
                    tx1 = GameState.targetCol;
                    tx2 = col;
                } else if (GameState.targetCol > col) {
                    tx1 = col;
                    tx2 = GameState.targetCol;
                }
                if (GameState.targetRow <= row) {
                    ty1 = GameState.targetRow;
                    ty2 = row;
                } else if (GameState.targetRow > row) {
                    ty1 = row;
                    ty2 = GameState.targetRow;
                }
                for (int ty = ty1; ty <= ty2; ty++) {
                    for (int tx = tx1; tx <= tx2; tx++) {
                        if (isCellFree(tx, ty)) {
                            GameState.targetCol = tx;
                            GameState.targetRow = ty;
                            plotState[ty][tx] = GameState.toolMode;
                        } else {
                            plotState[ty][tx] = GameState.markValue;
                        }
                    }
                }
                targetFound = true;
                screenState = 10;
                if (!isEditMode()) {
                    if (GameState.cursorIndex == 6) {
                        clearSelection();
                    } else {
                        playerMoving = true;
                        pathIndex = 0;
                        GameState.mapOffsetX = GameState.savedOffsetX;
                        GameState.mapOffsetY = GameState.savedOffsetY;
                        computeMovePath();
                    }
                } else {
                    screenState = 15;
                }
                break;
            }
            if (targetFound) {
                return false;
            }
            screenX -= 32;
            screenY += 16;
        }
        return false;
    }

    public final void pointerDragged(int px, int py) {
        if (playerMoving) {
            return;
        }
        if (screenState == 10 && GameState.cursorIndex == 0) {
            if (px > dragStartX && py > dragStartY) {
                GameState.mapOffsetX += px - dragStartX;
                GameState.mapOffsetY += py - dragStartY;
            } else if (px > dragStartX && py <= dragStartY) {
                GameState.mapOffsetX += px - dragStartX;
                GameState.mapOffsetY -= dragStartY - py;
            } else if (px <= dragStartX && py > dragStartY) {
                GameState.mapOffsetX -= dragStartX - px;
                GameState.mapOffsetY += py - dragStartY;
            } else if (px <= dragStartX && py <= dragStartY) {
                GameState.mapOffsetX -= dragStartX - px;
                GameState.mapOffsetY -= dragStartY - py;
            }
            dragStartX = px;
            dragStartY = py;
            pointerHeld = false;
        }
    }

    private void handleToolTap(int px, int py) {
        if ((px >= 0 && px <= 0 + GameState.itemMenuImage.getWidth())
                && (py >= 70 && py <= 70 + GameState.itemMenuImage.getHeight())) {
            if ((px >= 40 && px <= 80) && (py >= 70 && py <= 107)) {
                if (GameState.buildRow == 0 && GameState.buildCol == 1) {
                    keyPressed(53);
                    return;
                }
                GameState.buildRow = 0;
                GameState.buildCol = 1;
            } else if ((px >= 40 && px <= 80) && (py >= 108 && py <= 144)) {
                if (GameState.buildRow == 1 && GameState.buildCol == 1) {
                    keyPressed(53);
                    return;
                }
                GameState.buildRow = 1;
                GameState.buildCol = 1;
            } else if ((px >= 40 && px <= 80) && (py >= 146 && py <= 181)) {
                if (GameState.buildRow == 2 && GameState.buildCol == 1) {
                    keyPressed(53);
                    return;
                }
                GameState.buildRow = 2;
                GameState.buildCol = 1;
            } else if ((px >= 40 && px <= 80) && (py >= 184 && py <= 220)) {
                if (GameState.buildRow == 3 && GameState.buildCol == 1) {
                    keyPressed(53);
                    return;
                }
                GameState.buildRow = 3;
                GameState.buildCol = 1;
            } else if ((px >= 0 && px <= 40) && (py >= 146 && py <= 181)) {
                if (GameState.buildRow == 2 && GameState.buildCol == 0) {
                    keyPressed(53);
                    return;
                }
                GameState.buildRow = 2;
                GameState.buildCol = 0;
            } else if ((px >= 80 && px <= 120) && (py >= 146 && py <= 181)) {
                if (GameState.buildRow == 2 && GameState.buildCol == 2) {
                    keyPressed(53);
                    return;
                }
                GameState.buildRow = 2;
                GameState.buildCol = 2;
            } else if ((px >= 120 && px <= 160) && (py >= 146 && py <= 181)) {
                if (GameState.buildRow == 2 && GameState.buildCol == 3) {
                    keyPressed(53);
                    return;
                }
                GameState.buildRow = 2;
                GameState.buildCol = 3;
            } else if ((px >= 160 && px <= 200) && (py >= 146 && py <= 181)) {
                if (GameState.buildRow == 2 && GameState.buildCol == 4) {
                    keyPressed(53);
                    return;
                }
                GameState.buildRow = 2;
                GameState.buildCol = 4;
            } else if ((px >= 200 && px <= 240) && (py >= 146 && py <= 181)) {
                if (GameState.buildRow != 2 || GameState.buildCol != 5) {
                    GameState.buildRow = 2;
                    GameState.buildCol = 5;
                    return;
                }
                keyPressed(53);
            }
        }
    }

    private void selectCellAt(int mX, int mY) {
        if (screenState == 10) {
            if (mX >= playerSprite.getX() && mX <= playerSprite.getX() + playerSprite.getWidth()
                    && mY >= playerSprite.getY() && mY <= playerSprite.getY() + playerSprite.getHeight()) {
                keyPressed(-21);
                return;
            }
            if (GameState.cursorIndex != 0 && (mX >= 3 && mX <= 3 + GameState.exitImage.getWidth())
                    && (mY >= getHeight() - GameState.exitImage.getHeight() && mY <= getHeight())) {
                GameState.cursorIndex = 0;
                pointerHeld = false;
                return;
            }
            selectCellAtDetail(mX, mY);
            if (tapSelected) {
                floodMark(GameState.targetCol, GameState.targetRow);
                markPathCells();
                tapSelected = false;
                playerMoving = true;
                pathIndex = 0;
                GameState.mapOffsetX = GameState.savedOffsetX;
                GameState.mapOffsetY = GameState.savedOffsetY;
                GameState.targetCol = markCellX;
                GameState.targetRow = markCellY;
                computeMovePath();
            }
        } else {
            if (GameState.cursorIndex == 4) {
                screenState = 10;
                return;
            }
            tryMoveTo(mX, mY);
        }
    }

    private void selectCellAtDetail(int mX, int mY) {
        int baseX = GameState.mapCols * 64 / 2;
        int baseY = 0;
        boolean cellFound = false;
        for (byte r = 0; r < GameState.mapRows; r++) {
            int cellX = baseX;
            int cellY = baseY;
            byte c = 0;
            while (c < GameState.mapCols) {
                if (mX < GameState.mapOffsetX + cellX || mX > GameState.mapOffsetX + cellX + 64
                        || mY < GameState.mapOffsetY + cellY || mY > GameState.mapOffsetY + cellY + 32) {
                    cellX += 32;
                    cellY += 16;
                    c++;
                    continue;
                }
                if (c <= GameState.minCol || c >= GameState.maxCol || r <= GameState.minRow || r >= GameState.maxRow) {
                    return;
                }
                GameState.targetCol = c;
                GameState.targetRow = r;
                if (terrain[GameState.targetRow][GameState.targetCol] == 2) {
                    GameState.toolMode = 4;
                    GameState.cursorIndex = 4;
                    if (isCellFree(GameState.targetCol, GameState.targetRow)) {
                        tapSelected = true;
                        plotState[GameState.targetRow][GameState.targetCol] = 4;
                        markCellX = GameState.targetCol;
                        markCellY = GameState.targetRow;
                    }
                }
                dragStartX = mX;
                dragStartY = mY;
                cellFound = true;
                pointerHeld = true;
                break;
            }
            if (cellFound) {
                return;
            }
            baseX -= 32;
            baseY += 16;
        }
    }

    private void markPathCells() {
        int minGridRow = 10000;
        int minGridCol = 10000;
        byte maxGridRow = -5;
        byte maxGridCol = -4;
        for (byte r = 0; r < 40; r++) {
            for (byte c = 0; c < 40; c++) {
                if (plotState[r][c] == 4) {
                    if (c > maxGridCol) {
                        maxGridCol = c;
                    }
                    if (c < minGridCol) {
                        minGridCol = c;
                    }
                    if (r > maxGridRow) {
                        maxGridRow = r;
                    }
                    if (r < minGridRow) {
                        minGridRow = r;
                    }
                }
            }
        }
        for (int r = minGridRow; r < maxGridRow; r++) {
            for (int c = minGridCol; c < maxGridCol; c++) {
                if (plotState[r][c] != 4) {
                    plotState[r][c] = GameState.markValue;
                }
            }
        }
    }

    private void floodMark(int startCol, int startRow) {
        if (terrain[startRow + 1][startCol] == 2 && plotState[startRow + 1][startCol] != 4) {
            if (isCellFree(startCol, startRow + 1)) {
                plotState[startRow + 1][startCol] = 4;
                markCellX = startCol;
                markCellY = startRow + 1;
                floodMark(startCol, startRow + 1);
            }
        }
        if (terrain[startRow - 1][startCol] == 2 && plotState[startRow - 1][startCol] != 4) {
            if (isCellFree(startCol, startRow - 1)) {
                plotState[startRow - 1][startCol] = 4;
                markCellX = startCol;
                markCellY = startRow - 1;
                floodMark(startCol, startRow - 1);
            }
        }
        if (terrain[startRow][startCol + 1] == 2 && plotState[startRow][startCol + 1] != 4) {
            if (isCellFree(startCol + 1, startRow)) {
                plotState[startRow][startCol + 1] = 4;
                markCellX = startCol + 1;
                markCellY = startRow;
                floodMark(startCol + 1, startRow);
            }
        }
        if (terrain[startRow][startCol - 1] == 2 && plotState[startRow][startCol - 1] != 4) {
            if (isCellFree(startCol - 1, startRow)) {
                plotState[startRow][startCol - 1] = 4;
                markCellX = startCol - 1;
                markCellY = startRow;
                floodMark(startCol - 1, startRow);
            }
        }
    }

    /**
     * Rows are 35 px apart from y 62, as in paintMainMenu. A tap only selects and highlights the
     * row; paintMainMenu fires it 300 ms later.
     */
    private void handleMainMenuTap(int px, int py) {
        if (px >= 5 && px <= 5 + GameState.backIcon.getWidth() && py >= getHeight() - GameState.backIcon.getHeight() - 5 && py <= getHeight() - 5) {
            keyPressed(-21);
        }
        int rowY = 62;
        for (int i = 0; i < menuRows(); i++) {
            if (px >= getWidth() / 2 - GameState.buttonActive.getWidth() / 2 && px <= getWidth() / 2 + GameState.buttonActive.getWidth() / 2
                    && py >= rowY - GameState.buttonActive.getHeight() / 2 && py <= rowY + GameState.buttonActive.getHeight() / 2) {
                menuSelected = i;
                lastFrameTime = System.currentTimeMillis();
                menuHighlight = true;
                return;
            }
            rowY += 35;
        }
    }

    // The rows paintMainMenu draws: one fewer than the entries on screen 2, where it passes over
    // entry 3 unless gmgEnabledProp is "true".
    private int menuRows() {
        return screenState == 2 && !gmgEnabledProp.equals("true") ? menuOptionIds.length - 1 : menuOptionIds.length;
    }

    private static Image scaleImage(Image originalImage, int scaledWidth, int scaledHeight) {
        int originalWidth = originalImage.getWidth();
        int originalHeight = originalImage.getHeight();
        int[] originalRGB = new int[originalWidth * originalHeight];
        originalImage.getRGB(originalRGB, 0, originalWidth, 0, 0, originalWidth, originalHeight);
        // nearest-neighbour sampling into the new size
        int[] scaledRGB = new int[scaledWidth * scaledHeight];
        for (int y = 0; y < scaledHeight; y++) {
            int cy = (y * originalHeight) / scaledHeight;
            for (int x = 0; x < scaledWidth; x++) {
                int cx = (x * originalWidth) / scaledWidth;
                scaledRGB[(y * scaledWidth) + x] = originalRGB[(cy * originalWidth) + cx];
            }
        }
        return Image.createRGBImage(scaledRGB, scaledWidth, scaledHeight, true);
    }

    private static boolean isConfirmKey(int keyCode, int gameAction) {
        if (gameAction == 0 && keyCode == -22
                || (gameAction == Integer.MIN_VALUE || gameAction == 0) && keyCode == -7
                || (gameAction == FIRE || gameAction == 0) && keyCode == -4
                || gameAction == 0 && keyCode == 57346
                || gameAction == FIRE && keyCode == -7
                || gameAction == 0 && keyCode == 22
                || gameAction == 0 && keyCode == -203
                || keyCode == 112) {
            return true;
        }
        return false;
    }

    private static boolean isCancelKey(int keyCode, int gameAction) {
        if (gameAction == 0 && keyCode == -21
                || (gameAction == Integer.MIN_VALUE || gameAction == 0) && keyCode == -6
                || (gameAction == FIRE || gameAction == 0) && keyCode == -1
                || gameAction == 0 && keyCode == 57345
                || gameAction == FIRE && keyCode == -6
                || gameAction == 0 && keyCode == 21
                || gameAction == 0 && keyCode == -202
                || keyCode == 113) {
            return true;
        }
        return false;
    }

    private void openUrl(String url) {
        if (exitRequested) {
            return;
        }
        String siteUrl = null;
        if (url == null) {
            siteUrl = midlet.getAppProperty("URL_ECAP_GMG");
        } else {
            siteUrl = url;
        }
        if (siteUrl != null) {
            try {
                midlet.platformRequest(siteUrl);
            } catch (ConnectionNotFoundException ce) {
                exitRequested = true;
            }
            exitRequested = true;
        }
    }
}
