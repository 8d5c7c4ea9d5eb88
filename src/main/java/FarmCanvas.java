/*
 * Runs a tile-based farming game on a full-screen MIDP Canvas. The player plows, sows and harvests
 * cells of a 40x40 isometric field, buys seeds, and meets per-level delivery targets. The
 * constructor starts gameThread, whose run() loads text and images and then calls repaint every
 * 100 ms until exitRequested is set. paint() dispatches on screenId to a draw method. Many draw
 * methods also advance timers and animations, or switch screens. keyPressed() dispatches on the
 * same screenId to handlers that change screenId and the shared static state in GameState2. A
 * screen change is usually followed by loadScreenImages, which frees some images and loads the
 * ones the new screen draws.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The same object is both the display and the body of gameThread. paint and keyPressed run on the
 * platform's UI thread, while run() only drives repainting, startup loading and teardown. Both
 * threads read and write the same fields and GameState2 statics.
 */
public final class FarmCanvas extends Canvas implements Runnable {

    /**
     * Field initializers run before this body, so gameName already holds its value when the two
     * store names are built. The soundPlayer, the two text tables and both stores exist before the
     * thread starts.
     */
    public FarmCanvas(Main midlet) {
        this.midlet = midlet;
        this.setFullScreenMode(true);
        this.soundPlayer = new SoundPlayer();
        this.soundPlayer.reset((byte) 4);
        this.textTable = new TextTable();
        this.infoTextTable = new TextTable();
        // saveSlot holds the single game-save record written by saveGame. secondSaveSlot holds the
        // chosen language file path, which drawSplash reads at startup.
        this.saveSlot = new SaveStore("Bd_Games" + this.gameName);
        this.secondSaveSlot = new SaveStore("Bd_Idioms" + this.gameName);
        // The thread is started last, so run() sees every field that the constructor set.
        this.gameThread = new Thread(this);
        this.gameThread.start();
    }

    /**
     * Reads the resource named by languageFile into textTable, replacing what the alphabet loads
     * left there. An IOException is swallowed, so textTable keeps whatever the load produced up to
     * the failure. Callers must set languageFile first; drawSplash and handleLanguageKey do so
     * before calling this.
     */
    private void loadLanguageText() {
        try {
            InputStream stream = this.getClass().getResourceAsStream(this.languageFile);
            this.textTable.load(null, stream, 6653, 110);
            stream.close();
        } catch (IOException e) {
        }
    }

    // The Vietnamese build swaps in its own glyph widths and main menu entries.
    private static void copyStaticState() {
        // Only array references are swapped here, so the Vietnamese arrays become the ones that
        // later writes reach. For example, menuOptions[1] = 57 writes through mainMenuOptions.
        if (GameState2.vietnameseBuild) {
            GameState2.glyphWidth = GameState2.glyphWidthViet;
            GameState2.glyphWidthMedium = GameState2.glyphWidthMediumViet;
            GameState2.glyphWidthSmall = GameState2.glyphWidthSmallViet;
            GameState2.mainMenuOptions = GameState2.mainMenuOptionsViet;
        }
    }

    /**
     * Startup order: glyph tables, then language text, then static swaps, then layout values and
     * screen-0 images, then the repaint loop. Any input or painting before screenId is set to 0
     * finds screenId -1, which paint and keyPressed ignore.
     */
    public final void run() {
        // The Vietnamese build keeps the base table in baseAlphabet, because drawClock and drawHud
        // draw digits with it. Its own table goes in alphabet for the translated text.
        if (!GameState2.vietnameseBuild) {
            GameState2.alphabet = this.loadUnicodeTable("/Alfabeto_unicode.txt");
        } else {
            GameState2.baseAlphabet = this.loadUnicodeTable("/Alfabeto_unicode.txt");
            GameState2.alphabet = this.loadUnicodeTable("/textosviet.txt");
        }

        // loadLanguageText must follow the alphabet loads, because they replace the contents of textTable.
        this.loadLanguageText();
        copyStaticState();
        this.lastFrameTime = System.currentTimeMillis();
        // With extended languages the picker starts at entry 5, the first of the 5..7 range that
        // handleLanguageKey cycles in that mode.
        if (GameState2.extendedLanguages) {
            GameState2.selectedItem = 5;
        }

        // The view bounds as they stand at startup are kept so that startNewGame can reset the
        // camera to them.
        this.initialViewMinX = GameState2.viewMinX;
        this.initialViewMinY = GameState2.viewMinY;
        this.initialViewMaxX = GameState2.viewMaxX;
        this.initialViewMaxY = GameState2.viewMaxY;
        // offsetX and offsetY centre a 240x320 layout on the actual screen. A 240x320 screen gives
        // 0 and 0. A 176x208 screen gives -32 and -56, which moves every offset-aware element up
        // and left.
        this.offsetX = (this.getWidth() - 240) / 2;
        this.offsetY = (this.getHeight() - 320) / 2;
        // centerX and halfWidth get the same value; menu code uses halfWidth and the other screens
        // use centerX.
        this.centerX = this.getWidth() / 2;
        this.halfWidth = this.getWidth() / 2;
        this.screenId = 0;
        this.loadScreenImages();
        // Reads two application properties. A null result becomes "false", so later equals("true")
        // checks never see null.
        this.gmgEnabledProp = this.midlet.getAppProperty("GMG-Enable");
        this.dynamicProp = this.midlet.getAppProperty("GMG-Dynamic");
        if (this.gmgEnabledProp == null) {
            this.gmgEnabledProp = "false";
        }

        // gmgEnabledProp is set to "false" whatever the property said. As a result drawMainMenu
        // and handleMainMenuKey always skip main-menu option 3.
        this.gmgEnabledProp = "false";
        if (this.dynamicProp == null) {
            this.dynamicProp = "false";
        }

        // All timing lives in paint and the draw methods, which compare System.currentTimeMillis
        // against stored timestamps. This loop only requests a frame about every 100 ms. The loop
        // ends when handleMainMenuKey (exit option) or openUrl sets exitRequested.
        while (!this.exitRequested) {
            this.repaint();

            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
            }
        }

        // Teardown runs on this thread after the loop ends. The MIDlet is asked to exit first,
        // then the references are dropped and the player stopped.
        this.midlet.exitMIDlet();
        this.midlet = null;
        this.gameThread = null;
        this.soundPlayer.stopPlayer((byte) 0);
        this.soundPlayer = null;
    }

    /**
     * Drops the cover, OK, splash and app-icon images so that they can be collected before the
     * next screen's images load. Other images are replaced by assignment when their screen loads
     * again. The image for case 10 is never released here, so the field art loads only once.
     */
    private static void releaseImages() {
        GameState2.coverImage = null;
        GameState2.okImage = null;
        GameState2.splashImages[0] = null;
        GameState2.splashImages[1] = null;

        for (int i = 1; i <= 4; ++i) {
            GameState2.appIcons[i - 1] = null;
        }

        System.gc();
    }

    /**
     * Loads the images for the current screenId. Callers must set screenId before calling. Screens
     * without a case keep whatever images are already in GameState2, so their draw methods depend
     * on images that earlier screens loaded.
     */
    private void loadScreenImages() {
        releaseImages();

        try {
            switch (this.screenId) {
                case 0:
                    // Screen 0 loads the logo and the glyph sheets used by every later screen. The
                    // non-Vietnamese build loads the coloured font sheets here. letras_blancas is
                    // loaded in both builds because the clock and HUD draw with it.
                    GameState2.splashImages[0] = Image.createImage("/logo1.png");
                    if (!GameState2.vietnameseBuild) {
                        GameState2.hardYellowImage = Image.createImage("/hard_yellow.png");
                        GameState2.yellowImage = Image.createImage("/yellow.png");
                        GameState2.darkImage = Image.createImage("/dark.png");
                        GameState2.darkSmallImage = Image.createImage("/dark_10.png");
                        GameState2.whiteSmallImage = Image.createImage("/white_10.png");
                        GameState2.darkMediumImage = Image.createImage("/dark_med.png");
                        GameState2.whiteMediumImage = Image.createImage("/white_med.png");
                    }

                    GameState2.letterWhiteImage = Image.createImage("/letras_blancas.png");
                    break;
                case 1:
                    // The cover is scaled to the exact screen size so that drawSplash can draw it
                    // at 0,0 with no offsets.
                    GameState2.coverImage = Image.createImage("/cover.png");
                    GameState2.coverImage = scaleImage(GameState2.coverImage, this.getWidth(), this.getHeight());
                    GameState2.closeImage = Image.createImage("/x.png");
                    break;
                case 2:
                case 4:
                case 25:
                    GameState2.menuBackground = Image.createImage("/menu_hg.png");
                    GameState2.menuBackground = scaleImage(GameState2.menuBackground, this.getWidth(), this.getHeight());
                    GameState2.menuButtonActive = Image.createImage("/menu_button_activo.png");
                    GameState2.menuButton = Image.createImage("/menu_button.png");
                    break;
                case 5:
                    GameState2.missionBoard = Image.createImage("/mission/missionboard.png");
                    GameState2.greenButton = Image.createImage("/mission/greenbutton.png");
                    GameState2.arrowUpImage = Image.createImage("/flecha_up.png");
                    GameState2.arrowDownImage = Image.createImage("/flecha_down.png");
                    break;
                case 6:
                    GameState2.missionBoard = Image.createImage("/mission/missionboard.png");
                    GameState2.greenButton = Image.createImage("/mission/greenbutton.png");
                    GameState2.arrowUpImage = Image.createImage("/flecha_up.png");
                    GameState2.arrowDownImage = Image.createImage("/flecha_down.png");
                    break;
                case 10:
                    // Guarded by greenHighlight, so the level layout, tiles, player art and
                    // cursors load on the first entry to screen 10 and are reused afterwards.
                    if (GameState2.greenHighlight == null) {
                        this.levelData = new TextTable();

                        try {
                            InputStream stream = this.getClass().getResourceAsStream("/Nivel.txt");
                            // Nivel.txt fills levelData, whose entries drawTileIcon reads by cell
                            // index: two blocks of gridWidth*gridHeight entries, one per drawing
                            // pass. The two numeric arguments are passed through as given.
                            this.levelData.load(stream, null, 3, 7270);
                            stream.close();
                        } catch (IOException e) {
                        }

                        GameState2.tileset = new TileImage("/tiles.png");
                        GameState2.mainHouse = new TileImage("/buildings/mainhouse.png");
                        GameState2.infoMenuImage = Image.createImage("/detalles/InfoMenu.png");
                        GameState2.greenHighlight = Image.createImage("/greentransparent.png");
                        GameState2.redFrameImage = Image.createImage("/redframe.png");
                        GameState2.cursorImage = Image.createImage("/detalles/cursor.png");
                        GameState2.timeGarageImage = Image.createImage("/detalles/timegarage.png");
                        GameState2.storageBoxImage = Image.createImage("/detalles/storagebox.png");
                        GameState2.animationStorageImage = Image.createImage("/detalles/animationstorage.png");
                        GameState2.itemMenuImage = Image.createImage("/detalles/itemmenugame.png");
                        GameState2.plowingPlayerImage = Image.createImage("/protag_Arando.png");
                        GameState2.sowingPlayerImage = Image.createImage("/Sembrando.png");
                        GameState2.harvestingPlayerImage = Image.createImage("/Recogiendo.png");
                        GameState2.playerImage = Image.createImage("/protagonista.png");
                        GameState2.exitArrowImage = Image.createImage("/arrow_Exit_coord.png");
                        // The walking sheet is cut into 10 equal frames. updatePlayerWalk keeps
                        // frames 0..4 for directions 1 and 4 and frames 5..9 for directions 2 and
                        // 3.
                        this.playerSprite = new Sprite(GameState2.playerImage, GameState2.playerImage.getWidth() / 10, GameState2.playerImage.getHeight());
                        GameState2.tilledSoilImage = Image.createImage("/tierra_arada.png");
                        GameState2.unplowedSoilImage = Image.createImage("/Tierra_SinArar.png");
                        GameState2.arrowRightImage = Image.createImage("/flecha_rigth.png");
                        GameState2.arrowLeftImage = Image.createImage("/flecha_left.png");
                        GameState2.lockImage = Image.createImage("/goods/candado.png");

                        // Plant sheets 0..12 match plantIndex, which handleShopKey sets and
                        // plantSeed passes to each new crop.
                        for (byte plant = 0; plant < 13; ++plant) {
                            GameState2.plantImages[plant] = new TileImage("/plants/plants" + plant + ".png");
                        }

                        // The index is toolIndex: drawCellIcon picks the cursor by it, and
                        // handleShopKey sets it to the crop's image.
                        GameState2.cursorImages[0] = Image.createImage("/cursors/cursor.png");
                        GameState2.cursorImages[1] = Image.createImage("/cursors/plowing.png");
                        GameState2.cursorImages[2] = Image.createImage("/cursors/potato.png");
                        GameState2.cursorImages[3] = Image.createImage("/cursors/pumpkin.png");
                        GameState2.cursorImages[4] = Image.createImage("/cursors/gather.png");
                        GameState2.cursorImages[5] = Image.createImage("/cursors/hammer.png");
                        GameState2.cursorImages[6] = Image.createImage("/cursors/destroy.png");
                        GameState2.cursorImages[7] = Image.createImage("/cursors/tomato.png");
                        GameState2.cursorImages[8] = Image.createImage("/cursors/pepper.png");
                        GameState2.cursorImages[9] = Image.createImage("/cursors/corn.png");
                        GameState2.cursorImages[10] = Image.createImage("/cursors/sunflower.png");
                        GameState2.cursorImages[11] = Image.createImage("/cursors/wheat.png");
                        GameState2.cursorImages[12] = Image.createImage("/cursors/sugar.png");
                        GameState2.cursorImages[13] = Image.createImage("/cursors/pepper.png");
                        GameState2.cursorImages[14] = Image.createImage("/cursors/carrot.png");
                        GameState2.cursorImages[15] = Image.createImage("/cursors/cotton.png");
                        GameState2.cursorImages[16] = Image.createImage("/cursors/watermelon.png");
                        GameState2.cursorImages[17] = Image.createImage("/cursors/strawberry.png");
                        GameState2.cursorImages[18] = Image.createImage("/cursors/onion.png");
                        GameState2.panelRight = Image.createImage("/detalles/panelder.png");
                        GameState2.panelLeft = Image.createImage("/detalles/panelizq.png");
                        GameState2.exitArrowImage = Image.createImage("/arrow_Exit_coord.png");
                    }
                    break;
                case 12:
                case 19:
                case 23:
                    GameState2.buildImage = Image.createImage("/accionBuild.png");
                    GameState2.clockImage = Image.createImage("/clock.png");
                    GameState2.missionBoard = Image.createImage("/mission/missionboard.png");
                    GameState2.greenButton = Image.createImage("/mission/greenbutton.png");
                    GameState2.arrowUpImage = Image.createImage("/flecha_up.png");
                    GameState2.arrowDownImage = Image.createImage("/flecha_down.png");
                    GameState2.mapImage = Image.createImage("/map.png");
                    GameState2.blueMarker = Image.createImage("/azul.png");
                    GameState2.grayMarker = Image.createImage("/gris.png");
                    GameState2.softKeyRight = Image.createImage("/sofkeyDer.png");
                    GameState2.softKeyLeft = Image.createImage("/sofkeyIzq.png");

                    // Seed icons seeds1..seeds16 land in slots 0..15. shopItem, slotPlants,
                    // levelSeeds and harvested plant kinds all index this array directly.
                    for (byte seed = 1; seed < 17; ++seed) {
                        GameState2.seedImages[seed - 1] = Image.createImage("/goods/seeds" + seed + ".png");
                    }
                    break;
                case 14:
                    // The shop art loads once and stays, because releaseImages does not clear it.
                    if (GameState2.shopBackground == null) {
                        GameState2.shopBackground = Image.createImage("/market/backgroundtienda.png");
                        GameState2.marketSelected = Image.createImage("/market/marketselected.png");
                    }
                    break;
                case 28:
                    // Every flag slot is filled. slideX then starts centred on flag 0, matching
                    // the initial picker entry in the non-extended mode.
                    for (int flag = 0; flag < GameState2.flagImages.length; ++flag) {
                        GameState2.flagImages[flag] = Image.createImage("/flags/bandera" + flag + ".png");
                    }

                    if (GameState2.flagImages[0] != null) {
                        GameState2.slideX = this.getWidth() / 2 - GameState2.flagImages[0].getWidth() / 2;
                    }

                    GameState2.arrowRightImage = Image.createImage("/flecha_rigth.png");
                    GameState2.arrowLeftImage = Image.createImage("/flecha_left.png");
                    GameState2.okImage = Image.createImage("/ok.png");
                    GameState2.menuBackground = Image.createImage("/menu_hg.png");
                    GameState2.menuBackground = scaleImage(GameState2.menuBackground, this.getWidth(), this.getHeight());
                    break;
                case 29:
                    GameState2.missionBoard = Image.createImage("/mission/missionboard.png");
                    GameState2.menuBackground = Image.createImage("/menu_hg.png");
                    GameState2.menuBackground = scaleImage(GameState2.menuBackground, this.getWidth(), this.getHeight());
                    GameState2.softKeyRight = Image.createImage("/sofkeyDer.png");
                    GameState2.softKeyLeft = Image.createImage("/sofkeyIzq.png");
                    break;
                case 30:
                    GameState2.okImage = Image.createImage("/ok.png");
                    GameState2.arrowRightImage = Image.createImage("/flecha_rigth.png");
                    GameState2.arrowLeftImage = Image.createImage("/flecha_left.png");

                    // Each icon has its own try, so a missing icon does not stop the others. Its
                    // appDisabled entry is set instead, and handleLinkKey skips disabled entries
                    // when cycling.
                    for (int app = 1; app <= 4; ++app) {
                        try {
                            GameState2.appIcons[app - 1] = Image.createImage("/app" + app + ".png");
                        } catch (IOException e) {
                            System.out.println("que sera" + String.valueOf(app));
                            GameState2.appDisabled[app - 1] = 1;
                        }
                    }
                    break;
                default:
                    break;
            }
        } catch (IOException e) {
            // Any IOException outside the app-icon loop ends the current case at that image. The
            // images after it in the same case stay as they were.
            e.printStackTrace();
        }
    }

    /**
     * Returns true unless the highlighted item is open at the current levelNumber. Seeds 0 and 1
     * are always open, and seed n (n ≥ 2) opens once levelNumber exceeds n - 1. Example: at
     * levelNumber 3, seeds 0..3 are open and seed 4 is locked. Shop tabs other than 0 and 1 are
     * always locked.
     */
    private boolean isItemLocked() {
        boolean locked = true;
        switch (this.shopTab) {
            case 0:
                switch (GameState2.shopItem) {
                    case 0:
                        locked = false;
                        break;
                    case 1:
                        locked = false;
                        break;
                    case 2:
                        if (GameState2.levelNumber > 1) {
                            locked = false;
                        }
                        break;
                    case 3:
                        if (GameState2.levelNumber > 2) {
                            locked = false;
                        }
                        break;
                    case 4:
                        if (GameState2.levelNumber > 3) {
                            locked = false;
                        }
                        break;
                    case 5:
                        if (GameState2.levelNumber > 4) {
                            locked = false;
                        }
                        break;
                    case 6:
                        if (GameState2.levelNumber > 5) {
                            locked = false;
                        }
                        break;
                    case 7:
                        if (GameState2.levelNumber > 6) {
                            locked = false;
                        }
                        break;
                    case 8:
                        if (GameState2.levelNumber > 7) {
                            locked = false;
                        }
                        break;
                    case 9:
                        if (GameState2.levelNumber > 8) {
                            locked = false;
                        }
                        break;
                    case 10:
                        if (GameState2.levelNumber > 9) {
                            locked = false;
                        }
                        break;
                    case 11:
                        if (GameState2.levelNumber > 10) {
                            locked = false;
                        }
                        break;
                    case 12:
                        if (GameState2.levelNumber > 11) {
                            locked = false;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 1:
                // Upgrades open at levelNumber above 3, 5 and 7 for choices 0, 1 and 2.
                switch (GameState2.upgradeChoice) {
                    case 0:
                        if (GameState2.levelNumber > 3) {
                            locked = false;
                        }
                        break;
                    case 1:
                        if (GameState2.levelNumber > 5) {
                            locked = false;
                        }
                        break;
                    case 2:
                        if (GameState2.levelNumber > 7) {
                            locked = false;
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }

        return locked;
    }

    /**
     * Painting also drives game logic. The field screens count down the clock and grow crops, the
     * splash screens change screens on timers, and drawMainMenu can inject a key press. Screen ids
     * with no case (such as -1 before run() sets 0) draw nothing.
     */
    public final void paint(Graphics g) {
        switch (this.screenId) {
            case 0:
                this.drawLogoSplash(g);
                break;
            case 1:
                this.drawSplash(g);
                break;
            case 2:
            case 4:
            case 22:
            case 25:
                this.drawMainMenu(g);
                break;
            case 5:
                this.drawCreditsScreen(g);
                break;
            case 6:
                // Screens 6, 12, 21, 23 and 26 share drawMessageScreen and differ only in text
                // keys and button style. Screens 6, 12 and 26 take their body text key from a
                // GameState2 field set just before the switch.
                this.drawMessageScreen(g, this.textTable.get(GameState2.messageKey), this.textTable.get(29), null, false);
                break;
            case 10:
                this.drawGameWorld(g);
                break;
            case 11:
                this.drawBuildMenu(g);
                break;
            case 12:
                this.drawMessageScreen(g, this.textTable.get(GameState2.briefingKey), this.textTable.get(99), this.textTable.get(76) + " " + (this.currentLevel + 1), false);
                break;
            case 13:
                this.drawFieldOnly(g);
                break;
            case 14:
                this.drawShopScreen(g);
                break;
            case 15:
                this.drawStatusScreen(g);
                break;
            case 16:
                this.drawLevelUp(g);
                break;
            case 17:
                this.drawHarvestBasket(g);
                break;
            case 18:
                this.drawHarvestProgress(g);
                break;
            case 19:
                this.drawWorldMap(g);
                break;
            case 20:
                this.drawTimeUp(g);
                break;
            case 21:
                this.drawMessageScreen(g, this.textTable.get(54), this.textTable.get(99), this.textTable.get(98), false);
                break;
            case 23:
                this.drawMessageScreen(g, this.textTable.get(18), this.textTable.get(29), this.textTable.get(17), true);
                break;
            case 24:
                this.drawLeaveLevel(g);
                break;
            case 26:
                this.drawMessageScreen(g, this.textTable.get(GameState2.levelCompleteKey), this.textTable.get(99), this.textTable.get(75), false);
                break;
            case 27:
                this.drawLevelGoals(g);
                break;
            case 28:
                this.drawLanguageScreen(g);
                break;
            case 29:
                this.drawHelpScreen(g);
                break;
            case 30:
                this.drawAppPicker(g);
                break;
            case 31:
                this.drawInfoScreen(g);
                break;
            default:
                break;
        }

    }

    /**
     * Shows the selected app icon with the text that goes with it. The icon slides into place
     * through slideAppPicker, which this method calls at the end of each frame, so the slide
     * advances only while this screen is painted.
     */
    private void drawAppPicker(Graphics g) {
        g.drawImage(GameState2.menuBackground, 0, 0, 20);
        g.drawImage(GameState2.appIcons[GameState2.selectedItem], GameState2.slideX, 135, 20);
        String[] text = new String[10];
        switch (GameState2.selectedItem) {
            case 0:
                // Entries 2, 4, 6 and 8 of infoTextTable hold the texts for apps 0..3. Fixed
                // leading character counts (30, or 34 for the last) are cut off before wrapping.
                text[0] = this.infoTextTable.get(2).substring(30, this.infoTextTable.get(2).length());
                break;
            case 1:
                text[0] = this.infoTextTable.get(4).substring(30, this.infoTextTable.get(4).length());
                break;
            case 2:
                text[0] = this.infoTextTable.get(6).substring(30, this.infoTextTable.get(6).length());
                break;
            case 3:
                text[0] = this.infoTextTable.get(8).substring(34, this.infoTextTable.get(8).length());
                break;
            default:
                break;
        }

        // Wrapped at 24 characters. wrapText stores the line count in textLineCount, which the
        // loop below reads.
        String[] lines = this.wrapText(text, 24, 1);
        int y = 95;

        for (int line = 0; line < this.textLineCount; ++line) {
            TextRenderer.draw(g, this.getWidth() / 2, y, 1, GameState2.letterWhiteImage, lines[line].trim(), GameState2.boldGlyphWidth, GameState2.alphabet, 13);
            y += 15;
        }

        g.drawImage(GameState2.arrowLeftImage, 0, 190, 20);
        g.drawImage(GameState2.arrowRightImage, 215, 190, 20);
        g.drawImage(GameState2.closeImage, 5, this.getHeight() - GameState2.closeImage.getHeight() - 5, 20);
        g.drawImage(GameState2.okImage, this.getWidth() - GameState2.okImage.getWidth() - 5, this.getHeight() - GameState2.okImage.getHeight() - 5, 20);
        this.slideAppPicker();
    }

    /**
     * Shows the odd entries 1, 3, 5 and 7 of infoTextTable with the same cut points that
     * handleLinkKey uses to build URLs. handleLinkKey opens this screen instead of a URL when
     * dynamicProp is not "true".
     */
    private void drawInfoScreen(Graphics g) {
        g.drawImage(GameState2.menuBackground, 0, 0, 20);
        String[] text = new String[10];
        switch (GameState2.selectedItem) {
            case 0:
                text[0] = this.infoTextTable.get(1).substring(16, this.infoTextTable.get(1).length());
                break;
            case 1:
                text[0] = this.infoTextTable.get(3).substring(16, this.infoTextTable.get(3).length());
                break;
            case 2:
                text[0] = this.infoTextTable.get(5).substring(16, this.infoTextTable.get(5).length());
                break;
            case 3:
                text[0] = this.infoTextTable.get(7).substring(20, this.infoTextTable.get(7).length());
                break;
            default:
                break;
        }

        String[] lines = this.wrapText(text, 50, 1);
        int y = this.getHeight() / 2 - 10;

        for (int line = 0; line < this.textLineCount; ++line) {
            TextRenderer.draw(g, this.centerX, y, 1, GameState2.darkSmallImage, lines[line].trim(), GameState2.glyphWidthSmall, GameState2.alphabet, 10);
            y += 15;
        }

        g.drawImage(GameState2.closeImage, 5, this.getHeight() - GameState2.closeImage.getHeight() - 5, 20);
        g.drawImage(GameState2.okImage, this.getWidth() - GameState2.okImage.getWidth() - 5, this.getHeight() - GameState2.okImage.getHeight() - 5, 20);
    }

    /**
     * At most every 20 ms, slideX moves 40 px toward the centred position and stops exactly on it.
     * Example: a 240 px screen and a 100 px icon give a centre of 70. Sliding in from -135 goes
     * -95, -55, -15, 25, 65, 105, and the last step is clamped to 70 and clears slideIn. Arrow
     * keys are ignored until both flags are clear.
     */
    private void slideAppPicker() {
        if (System.currentTimeMillis() - this.lastFrameTime >= 20L) {
            this.lastFrameTime = System.currentTimeMillis();
            if (GameState2.slideIn) {
                GameState2.slideX += 40;
                if (GameState2.slideX > (this.getWidth() - GameState2.appIcons[GameState2.selectedItem].getWidth()) / 2) {
                    GameState2.slideX = (this.getWidth() - GameState2.appIcons[GameState2.selectedItem].getWidth()) / 2;
                    GameState2.slideIn = false;
                }
            } else if (GameState2.slideOut) {
                GameState2.slideX -= 40;
                if (GameState2.slideX < (this.getWidth() - GameState2.appIcons[GameState2.selectedItem].getWidth()) / 2) {
                    GameState2.slideX = (this.getWidth() - GameState2.appIcons[GameState2.selectedItem].getWidth()) / 2;
                    GameState2.slideOut = false;
                }
            }
        }

    }

    /**
     * Screen 29 is a two-choice prompt with soft-key labels 21 (left) and 22 (right).
     * handleQuestionKey acts on it.
     */
    private void drawHelpScreen(Graphics g) {
        g.drawImage(GameState2.menuBackground, 0, 0, 20);
        g.drawImage(GameState2.missionBoard, 0, 0, 20);
        TextRenderer.draw(g, this.centerX, 120, 1, GameState2.darkImage, this.textTable.get(77), GameState2.glyphWidth, GameState2.alphabet, 20);
        g.drawImage(GameState2.softKeyRight, 140, 235, 20);
        g.drawImage(GameState2.softKeyLeft, 40, 235, 20);
        TextRenderer.draw(g, 65, 240, 1, GameState2.yellowImage, this.textTable.get(21), GameState2.glyphWidth, GameState2.alphabet, 20);
        TextRenderer.draw(g, 168, 240, 1, GameState2.yellowImage, this.textTable.get(22), GameState2.glyphWidth, GameState2.alphabet, 20);
    }

    /**
     * Language picker. It is shown on first start when no language is stored, and from the
     * settings menu with overlayOpen set.
     */
    private void drawLanguageScreen(Graphics g) {
        g.drawImage(GameState2.menuBackground, 0, 0, 20);
        TextRenderer.draw(g, this.getWidth() / 2, 120, 1, GameState2.yellowImage, "LANGUAGE", GameState2.glyphWidth, GameState2.alphabet, 20);
        // The clip spans only the gap between the two arrows, so a flag sliding in from -135 or
        // 354 shows only inside that gap. The clip is reset to the full screen straight after.
        g.setClip(4 + GameState2.arrowLeftImage.getWidth(), 0, this.getWidth() - GameState2.arrowRightImage.getWidth() - 4 - (4 + GameState2.arrowLeftImage.getWidth()), this.getHeight());
        g.drawImage(GameState2.flagImages[GameState2.selectedItem], GameState2.slideX, GameState2.flagY, 20);
        g.setClip(0, 0, this.getWidth(), this.getHeight());
        g.drawImage(GameState2.arrowLeftImage, 0, 190, 20);
        g.drawImage(GameState2.arrowRightImage, 215, 190, 20);
        // The close icon is drawn only when the picker was opened from settings. Only then does
        // handleLanguageKey act on the cancel key.
        if (this.overlayOpen) {
            g.drawImage(GameState2.closeImage, 4, this.getHeight() - GameState2.closeImage.getHeight(), 20);
        }

        g.drawImage(GameState2.okImage, this.getWidth() - GameState2.okImage.getWidth() - 5, this.getHeight() - GameState2.okImage.getHeight() - 5, 20);
        this.slideFlagPicker();
    }

    /**
     * Same 20 ms, 40 px slide as slideAppPicker, but centred on the selected flag's width.
     */
    private void slideFlagPicker() {
        if (System.currentTimeMillis() - this.lastFrameTime >= 20L) {
            this.lastFrameTime = System.currentTimeMillis();
            if (GameState2.slideIn) {
                GameState2.slideX += 40;
                if (GameState2.slideX > (this.getWidth() - GameState2.flagImages[GameState2.selectedItem].getWidth()) / 2) {
                    GameState2.slideX = (this.getWidth() - GameState2.flagImages[GameState2.selectedItem].getWidth()) / 2;
                    GameState2.slideIn = false;
                }
            } else if (GameState2.slideOut) {
                GameState2.slideX -= 40;
                if (GameState2.slideX < (this.getWidth() - GameState2.flagImages[GameState2.selectedItem].getWidth()) / 2) {
                    GameState2.slideX = (this.getWidth() - GameState2.flagImages[GameState2.selectedItem].getWidth()) / 2;
                    GameState2.slideOut = false;
                }
            }
        }

    }

    /**
     * Screen 24 asks about leaving the level, with text 25 wrapped at 18 characters.
     * handleQuestionKey handles its soft keys.
     */
    private void drawLeaveLevel(Graphics g) {
        g.setColor(7263235);
        g.fillRect(0, 0, this.getWidth(), this.getHeight());
        g.drawImage(GameState2.menuBackground, 0, 0, 20);
        g.drawImage(GameState2.missionBoard, 0, 0, 20);
        String[] text = new String[10];
        text[0] = this.textTable.get(25);
        String[] lines = this.wrapText(text, 18, 1);
        int y = 120;

        for (int line = 0; line < this.textLineCount; ++line) {
            TextRenderer.draw(g, this.centerX, y, 1, GameState2.darkMediumImage, lines[line], GameState2.glyphWidthMedium, GameState2.alphabet, 15);
            y += 20;
        }

        g.drawImage(GameState2.softKeyRight, 140, 235, 20);
        g.drawImage(GameState2.softKeyLeft, 40, 235, 20);
        TextRenderer.draw(g, 65, 240, 1, GameState2.yellowImage, this.textTable.get(21), GameState2.glyphWidth, GameState2.alphabet, 20);
        TextRenderer.draw(g, 168, 240, 1, GameState2.yellowImage, this.textTable.get(22), GameState2.glyphWidth, GameState2.alphabet, 20);
    }

    /**
     * Screen 20, reached from drawClock when dayTimer runs out. The heading and body are wrapped
     * one after the other, so textLineCount ends up holding the body's count.
     */
    private void drawTimeUp(Graphics g) {
        g.drawImage(GameState2.missionBoard, this.getWidth() / 2 - GameState2.missionBoard.getWidth() / 2, 0, 20);
        String[] text = new String[10];
        text[0] = this.textTable.get(19);
        String[] lines = this.wrapText(text, 18, 1);
        int y = 70;

        for (int line = 0; line < this.textLineCount; ++line) {
            TextRenderer.draw(g, this.getWidth() / 2, y, 1, GameState2.yellowImage, lines[line], GameState2.glyphWidth, GameState2.alphabet, 20);
            y += 20;
        }

        // The first wrap's array is reused as input, and wrapText only reads index 0 when count is
        // 1. The heading lines were already drawn, so overwriting them is harmless.
        lines[0] = this.textTable.get(20);
        String[] secondLines = this.wrapText(lines, 18, 1);
        int secondY = 140;

        for (int line = 0; line < this.textLineCount; ++line) {
            TextRenderer.draw(g, this.getWidth() / 2, secondY, 1, GameState2.darkImage, secondLines[line], GameState2.glyphWidth, GameState2.alphabet, 20);
            secondY += 20;
        }

        // Unlike most prompts, these soft keys add offsetX and offsetY, so they follow the centred
        // 240x320 layout.
        g.drawImage(GameState2.softKeyRight, 140 + this.offsetX, 235 + this.offsetY, 20);
        g.drawImage(GameState2.softKeyLeft, 40 + this.offsetX, 235 + this.offsetY, 20);
        TextRenderer.draw(g, 65 + this.offsetX, 240 + this.offsetY, 1, GameState2.yellowImage, this.textTable.get(21), GameState2.glyphWidth, GameState2.alphabet, 20);
        TextRenderer.draw(g, 168 + this.offsetX, 240 + this.offsetY, 1, GameState2.yellowImage, this.textTable.get(22), GameState2.glyphWidth, GameState2.alphabet, 20);
    }

    /**
     * Draws the field, then a panel with statusText, the last text set by drawToolEffect.
     */
    private void drawStatusScreen(Graphics g) {
        this.drawGameWorld(g);
        g.drawImage(GameState2.buildImage, this.getWidth() / 2 - GameState2.buildImage.getWidth() / 2, 80, 20);
        TextRenderer.draw(g, this.getWidth() / 2, 185, 1, GameState2.darkImage, this.statusText, GameState2.glyphWidth, GameState2.alphabet, 20);
        g.drawImage(GameState2.closeImage, 4, this.getHeight() - GameState2.closeImage.getHeight(), 20);
    }

    /**
     * Level-up card shown when applyPurchase raises levelNumber. It shows the seed unlocked at the
     * new level from levelSeeds[levelNumber - 1], or, when showItemName is set, a building name
     * from levelBuildings[levelNumber - 2].
     */
    private void drawLevelUp(Graphics g) {
        this.drawGameWorld(g);
        g.drawImage(GameState2.missionBoard, 0, 0, 20);
        g.drawImage(GameState2.greenButton, this.centerX - GameState2.greenButton.getWidth() / 2, 240, 20);
        String[] text = new String[10];
        text[0] = this.textTable.get(23) + " " + String.valueOf(GameState2.levelNumber);
        String[] lines = this.wrapText(text, 18, 1);
        int y = 65;

        for (int line = 0; line < this.textLineCount; ++line) {
            TextRenderer.draw(g, this.centerX, y, 1, GameState2.darkImage, lines[line].trim(), GameState2.glyphWidth, GameState2.alphabet, 20);
            y += 15;
        }

        TextRenderer.draw(g, this.centerX, 100, 1, GameState2.whiteSmallImage, this.textTable.get(24), GameState2.glyphWidthSmall, GameState2.alphabet, 10);
        if (!this.showItemName) {
            g.drawImage(GameState2.seedImages[GameState2.levelSeeds[GameState2.levelNumber - 1]], 120, 154, 3);
            TextRenderer.draw(g, this.centerX, 184, 1, GameState2.yellowImage, this.getCropName(GameState2.levelSeeds[GameState2.levelNumber - 1]), GameState2.glyphWidth, GameState2.alphabet, 20);
        } else {
            TextRenderer.draw(g, this.centerX, 184, 1, GameState2.yellowImage, this.getModeName(GameState2.levelBuildings[GameState2.levelNumber - 2]), GameState2.glyphWidth, GameState2.alphabet, 20);
        }

        TextRenderer.draw(g, this.centerX, 247, 1, GameState2.yellowImage, this.textTable.get(99), GameState2.glyphWidth, GameState2.alphabet, 20);
    }

    /**
     * Tool menu drawn over the field. The cursor sits on a grid of 37x35 px cells starting at (27,
     * 125). Example: menuRow 2, menuCol 3 puts the cursor at (138, 195). The label comes from
     * buildMenuLabels through buildMenuMap at that cell.
     */
    private void drawBuildMenu(Graphics g) {
        this.drawGameWorld(g);
        g.drawImage(GameState2.itemMenuImage, 0, 100, 20);
        g.drawImage(GameState2.cursorImage, GameState2.menuCol * 37 + 27, GameState2.menuRow * 35 + 125, 20);
        g.drawImage(GameState2.infoMenuImage, this.getWidth() / 2 - GameState2.infoMenuImage.getWidth() / 2, 270, 20);
        TextRenderer.draw(g, 120, 276, 1, GameState2.yellowImage, this.textTable.get(GameState2.buildMenuLabels[GameState2.buildMenuMap[GameState2.menuRow][GameState2.menuCol]]), GameState2.glyphWidth, GameState2.alphabet, 20);
        g.drawImage(GameState2.closeImage, 4, this.getHeight() - GameState2.closeImage.getHeight(), 20);
    }

    private void drawFieldOnly(Graphics g) {
        this.drawGameWorld(g);
    }

    /**
     * Shows the current level's targets. The field is drawn behind when opened from the tool menu
     * (overlayOpen); otherwise the menu background is used.
     */
    private void drawLevelGoals(Graphics g) {
        if (this.overlayOpen) {
            this.drawGameWorld(g);
        } else {
            g.setColor(7263235);
            g.fillRect(0, 0, this.getWidth(), this.getHeight());
            g.drawImage(GameState2.menuBackground, 0, 0, 20);
        }

        g.drawImage(GameState2.missionBoard, 0, 0, 20);
        g.drawImage(GameState2.greenButton, this.centerX - GameState2.greenButton.getWidth() / 2, 240, 20);
        TextRenderer.draw(g, this.centerX, 67, 1, GameState2.yellowImage, this.textTable.get(76) + " " + (this.currentLevel + 1), GameState2.glyphWidth, GameState2.alphabet, 20);
        int x = 40;

        // A slot holding -1 is empty and draws nothing, but x still moves 80 px. Slots therefore
        // keep fixed columns at x 40, 120, 200, 280 and 360.
        for (int slot = 0; slot < 5; ++slot) {
            if (GameState2.slotPlants[this.currentLevel][slot] != -1) {
                g.drawImage(GameState2.seedImages[GameState2.slotPlants[this.currentLevel][slot]], x, 111, 3);
                TextRenderer.draw(g, x, 133, 1, GameState2.yellowImage, String.valueOf(GameState2.slotTotals[this.currentLevel][slot]), GameState2.glyphWidth, GameState2.alphabet, 20);
            }

            x += 80;
        }

        g.drawImage(GameState2.clockImage, 80, 175, 20);
        TextRenderer.draw(g, 140, 190, 1, GameState2.yellowImage, GameState2.levelTimeTexts[this.currentLevel], GameState2.glyphWidth, GameState2.alphabet, 20);
        TextRenderer.draw(g, this.centerX, 247, 1, GameState2.yellowImage, this.textTable.get(99), GameState2.glyphWidth, GameState2.alphabet, 20);
    }

    // Splits each text into lines of the given width, breaking at the last space of a line.
    private String[] wrapText(String[] texts, int width, int count) {
        String[] lines = new String[100];
        int lineIndex = 0;

        for (byte textIndex = 0; textIndex < count; ++textIndex) {
            int padding = 0;
            int start = 0;
            int end = width;
            int fullLines = texts[textIndex].length() / width;

            for (int line = 0; line < fullLines; ++line) {
                lines[lineIndex] = texts[textIndex].substring(start, end);
                // When the last character is not a space, the line is cut back to the last space
                // in it. That moves the next start back by the cut amount. The padding total
                // enters fullLines, so the loop bound is recomputed on each cut.
                if (lines[lineIndex].charAt(width - 1) != ' ') {
                    for (int pos = width - 1; pos > 0; --pos) {
                        if (lines[lineIndex].charAt(pos) == ' ') {
                            lines[lineIndex] = lines[lineIndex].substring(0, pos);

                            for (byte pad = 0; pad < width - pos; ++pad) {
                                lines[lineIndex] = lines[lineIndex] + " ";
                            }

                            // start advances by the cut position, so the next line begins at the
                            // space that was cut, which is stripped below. end stays start +
                            // width.
                            start = pos + start;
                            end = start + width;
                            padding += width - pos;
                            fullLines = (texts[textIndex].length() + padding) / width;
                            break;
                        } else if (pos == 1) {
                            // No space to cut at: the line is cut inside the word.
                            start = end;
                            end += width;
                        }
                    }
                } else {
                    start = end;
                    end += width;
                }

                // Leading spaces are skipped and the line is cut back to width characters. A line
                // that began at a cut space thus loses that space and comes out one character
                // short, as with "quick  " in the example.
                int leading;
                for (leading = 0; lines[lineIndex].charAt(leading) == ' '; ++leading) {
                }

                lines[lineIndex] = lines[lineIndex].substring(leading, width);
                ++lineIndex;
            }

            // The remainder starts one width before end, which is where the last full line's
            // successor would begin. An empty remainder still produces one, empty, final line.
            int restStart = end - width;
            int length = texts[textIndex].length();
            lines[lineIndex] = texts[textIndex].substring(restStart, length);
            ++lineIndex;
        }

        // textLineCount is a side effect that every caller reads. The draw loops and the scroll
        // handlers all use the value from the most recent wrap.
        this.textLineCount = lineIndex;
        return lines;
    }

    /**
     * Screen 1 shows the cover. After 2 s it chooses the next screen and loads that screen's
     * images.
     */
    private void drawSplash(Graphics g) {
        g.drawImage(GameState2.coverImage, 0, 0, 20);
        // After 2 s, with no stored language the picker opens; otherwise the stored language file is
        // loaded and the main menu opens. The Vietnamese build always uses its own language file.
        if (System.currentTimeMillis() - this.lastFrameTime >= 2000L) {
            this.lastFrameTime = System.currentTimeMillis();
            // readAll also updates secondSaveSlot.count, which the check below reads. count 0
            // means no language has been stored yet.
            String[] saved = this.secondSaveSlot.readAll();
            if (!GameState2.vietnameseBuild) {
                if (this.secondSaveSlot.count == 0) {
                    this.screenId = 28;
                    this.loadScreenImages();
                    if (GameState2.flagImages[0] != null) {
                        GameState2.slideX = this.getWidth() / 2 - GameState2.flagImages[0].getWidth() / 2;
                    }
                } else {
                    this.languageFile = saved[0];
                    this.loadLanguageText();
                    this.screenId = 2;
                    this.menuOptions = GameState2.mainMenuOptions;
                    this.loadScreenImages();
                }
            } else {
                this.languageFile = "/unicode_vt.txt";
                this.loadLanguageText();
                this.screenId = 2;
                this.menuOptions = GameState2.mainMenuOptions;
                this.loadScreenImages();
            }

            // menuOptions is assigned on every branch. The picker branch thus also leaves
            // menuOptions ready for the main menu it returns to.
            this.menuOptions = GameState2.mainMenuOptions;
        }

    }

    /**
     * World map for levels 0..9. Reached levels show blue, later ones gray, and the current one
     * blinks. Marker coordinates come from markerPositions, shifted by the layout offsets.
     * handleMapKey goes on to the briefing.
     */
    private void drawWorldMap(Graphics g) {
        g.setColor(7520503);
        g.fillRect(0, 0, this.getWidth(), this.getHeight());
        g.drawImage(GameState2.mapImage, this.getWidth() / 2, this.getHeight() / 2, 3);
        g.drawImage(GameState2.greenButton, this.getWidth() / 2 - GameState2.greenButton.getWidth() / 2, 265, 20);

        // Levels below currentLevel draw blue. The current level alternates blue and gray every
        // 150 ms through blinkOn, and levels above it draw gray.
        for (byte level = 0; level < 10; ++level) {
            if (this.currentLevel >= level) {
                if (this.currentLevel == level) {
                    if (this.blinkOn) {
                        g.drawImage(GameState2.blueMarker, GameState2.markerPositions[level][0] + this.offsetX, GameState2.markerPositions[level][1] + this.offsetY, 3);
                    } else {
                        g.drawImage(GameState2.grayMarker, GameState2.markerPositions[level][0] + this.offsetX, GameState2.markerPositions[level][1] + this.offsetY, 3);
                    }
                } else {
                    g.drawImage(GameState2.blueMarker, GameState2.markerPositions[level][0] + this.offsetX, GameState2.markerPositions[level][1] + this.offsetY, 3);
                }
            } else {
                g.drawImage(GameState2.grayMarker, GameState2.markerPositions[level][0] + this.offsetX, GameState2.markerPositions[level][1] + this.offsetY, 3);
            }
        }

        TextRenderer.draw(g, this.getWidth() / 2, 20, 1, GameState2.yellowImage, this.textTable.get(76) + " " + String.valueOf(this.currentLevel + 1), GameState2.glyphWidth, GameState2.alphabet, 20);
        TextRenderer.draw(g, this.getWidth() / 2, 268, 1, GameState2.yellowImage, this.textTable.get(99), GameState2.glyphWidth, GameState2.alphabet, 20);
        if (System.currentTimeMillis() - this.lastBlinkTime >= 150L) {
            this.lastBlinkTime = System.currentTimeMillis();
            this.blinkOn = !this.blinkOn;
        }

    }

    /**
     * Screen 0 draws the logo centred on a filled background. Every 1.5 s it counts introFrame up
     * until the last splash index, then moves to the cover screen. With a two-entry splash array
     * that takes about 3 s.
     */
    private void drawLogoSplash(Graphics g) {
        if (this.introFrame == 0) {
            ;
        }

        g.setColor(16678955);
        g.fillRect(0, 0, this.getWidth(), this.getHeight());

        // The logo is drawn in a try, so a frame painted before the image is ready prints "Error"
        // rather than failing.
        try {
            g.drawImage(GameState2.splashImages[0], (this.getWidth() - GameState2.splashImages[0].getWidth()) / 2, (this.getHeight() - GameState2.splashImages[0].getHeight()) / 2, 20);
        } catch (Exception e) {
            System.out.println("Error");
        }

        if (System.currentTimeMillis() - this.lastFrameTime >= 1500L) {
            this.lastFrameTime = System.currentTimeMillis();
            if (this.introFrame < GameState2.splashImages.length - 1) {
                ++this.introFrame;
            } else {
                this.screenId = 1;
                this.loadScreenImages();
            }
        }

    }

    /**
     * Draws the menu whose text keys are in menuOptions, with buttons 30 px apart starting at y
     * 100. It serves the main menu (2), settings (4), continue or new game (22) and help (25).
     * menuIndex marks the highlighted entry.
     */
    private void drawMainMenu(Graphics g) {
        g.drawImage(GameState2.menuBackground, 0, 0, 20);
        int buttonY = 100;
        int textY = 90;

        for (int option = 0; option < this.menuOptions.length; ++option) {
            // On screen 2 option 3 is skipped unless gmgEnabledProp is "true". The loop variable
            // jumps to 4, so option 4 is drawn in the slot option 3 would use, and the skip in
            // handleMainMenuKey keeps menuIndex in step.
            if (!this.gmgEnabledProp.equals("true") && this.screenId == 2 && option == 3) {
                ++option;
            }

            String label = this.textTable.get(this.menuOptions[option]);
            // When option 3 is shown on the main menu, its label is always text 100, whatever
            // menuOptions holds there.
            if (this.screenId == 2 && option == 3) {
                label = this.textTable.get(100);
            }

            if (option == this.menuIndex) {
                g.drawImage(GameState2.menuButtonActive, this.halfWidth, buttonY, 3);
                TextRenderer.draw(g, this.halfWidth, textY, 1, GameState2.yellowImage, label, GameState2.glyphWidth, GameState2.alphabet, 20);
            } else {
                g.drawImage(GameState2.menuButton, this.halfWidth, buttonY, 3);
                TextRenderer.draw(g, this.halfWidth, textY, 1, GameState2.hardYellowImage, label, GameState2.glyphWidth, GameState2.alphabet, 20);
            }

            buttonY += 30;
            textY += 30;
        }

        if (this.screenId != 2) {
            g.drawImage(GameState2.closeImage, 4, this.getHeight() - GameState2.closeImage.getHeight(), 20);
        }

        // When keyRepeatPending is set and lastFrameTime is 300 ms old, a press of key 5 is
        // replayed through keyPressed once and the flag cleared.
        if (System.currentTimeMillis() - this.lastFrameTime >= 300L && this.keyRepeatPending) {
            this.keyPressed(53);
            this.keyRepeatPending = false;
        }

    }

    /**
     * Order matters. The ground is filled, then the grid, then the walk update (which can draw
     * floating text over the grid), then crop growth, then the HUD over everything. The clock
     * comes last. Every screen that shows the field calls this, so the timers run under those
     * overlays too.
     */
    private void drawGameWorld(Graphics g) {
        g.setColor(7263235);
        g.fillRect(0, 0, this.getWidth(), this.getHeight());
        this.drawFieldGrid(g);
        this.updatePlayerWalk(g);
        this.growCrops();
        this.drawHud(g);
        this.drawClock(g, this.dayTimer, true, 156, 11);
    }

    /**
     * Formats time as MM:SS and, once per second, counts both dayTimer and secondsLeft down.
     * Example: 3725 drops the hour and gives "02:05", 600 gives "10:00", 45 gives "00:45". The
     * small form shows seconds only, such as "59".
     */
    private void drawClock(Graphics g, int time, boolean large, int x, int y) {
        // drawHud may call this a second time in the same frame. The first call updates
        // lastCountdownTime, so the second sees less than 1000 ms and the counters drop only once
        // per second.
        if (System.currentTimeMillis() - this.lastCountdownTime >= 1000L) {
            --this.dayTimer;
            // When the level time reaches 0, screen 20 (time up) takes over from the next paint
            // on.
            if (this.dayTimer <= 0) {
                this.screenId = 20;
            }

            --this.secondsLeft;
            this.lastCountdownTime = System.currentTimeMillis();
        }

        int minuteOnes;
        int minuteTens;
        int secondOnes;
        int secondTens;
        if (time >= 3600) {
            int hours = time / 3600;
            int minutes = (time - hours * 3600) / 60;
            int seconds = time - hours * 3600 - minutes * 60;
            minuteOnes = minutes % 10;
            minuteTens = minutes / 10;
            secondOnes = seconds % 10;
            secondTens = seconds / 10;
        } else if (time >= 60) {
            int minutes = time / 60;
            int seconds = time - minutes * 60;
            minuteOnes = minutes % 10;
            minuteTens = minutes / 10;
            secondOnes = seconds % 10;
            secondTens = seconds / 10;
        } else {
            int seconds = time;
            minuteOnes = 0;
            minuteTens = 0;
            secondOnes = seconds % 10;
            secondTens = seconds / 10;
        }

        if (large) {
            // The Vietnamese build draws digits with baseAlphabet, because its alphabet holds the
            // translated glyph table.
            if (GameState2.vietnameseBuild) {
                TextRenderer.draw(g, x, y, 4, GameState2.letterWhiteImage, String.valueOf(minuteTens) + String.valueOf(minuteOnes) + ":" + String.valueOf(secondTens) + String.valueOf(secondOnes), GameState2.boldGlyphWidth, GameState2.baseAlphabet, 13);
                return;
            }

            TextRenderer.draw(g, x, y, 4, GameState2.letterWhiteImage, String.valueOf(minuteTens) + String.valueOf(minuteOnes) + ":" + String.valueOf(secondTens) + String.valueOf(secondOnes), GameState2.boldGlyphWidth, GameState2.alphabet, 13);
            return;
        }

        TextRenderer.draw(g, x, y, 4, GameState2.darkImage, String.valueOf(secondTens) + String.valueOf(secondOnes), GameState2.glyphWidth, GameState2.alphabet, 20);
    }

    /**
     * Draws the status panels and runs the 59-second delivery cycle. While secondsLeft is positive
     * a small countdown shows. At 0, a delivery animation plays, after which coins are credited
     * and level targets updated.
     */
    private void drawHud(Graphics g) {
        g.drawImage(GameState2.panelRight, 0, 2, 20);
        g.drawImage(GameState2.panelLeft, 130, 2, 20);
        // Delivery ticks come every 300 ms. After 15 ticks (about 4.5 s) the cycle completes. From
        // tick 12 the "+$" total replaces the moving bag.
        if (this.secondsLeft <= 0) {
            if (System.currentTimeMillis() - this.lastHarvestTime >= 300L) {
                this.lastHarvestTime = System.currentTimeMillis();
                ++this.harvestTicks;
                // The bag moves 15 px per tick and wraps to 170 once past 215. From 170 it goes
                // 185, 200, 215, then back to 170.
                GameState2.bagX += 15;
                if (GameState2.bagX > 215) {
                    GameState2.bagX = 170;
                }

                // pendingCoins, gathered by collectCrop, is credited here and the cycle restarts
                // at 59. advanceLevel runs before harvestedCount is cleared, and clearing it
                // empties the basket for the next cycle.
                if (this.harvestTicks >= 15) {
                    GameState2.coins += this.pendingCoins;
                    this.pendingCoins = 0;
                    this.secondsLeft = 59;
                    this.harvestTicks = 0;

                    // Each harvested item lowers the remaining count of the first slot asking for
                    // the same plant kind. An item whose kind no slot asks for changes nothing.
                    for (int item = 0; item < GameState2.harvestedCount; ++item) {
                        for (int slot = 0; slot < 5; ++slot) {
                            if (GameState2.slotPlants[this.currentLevel][slot] == GameState2.plantKinds[item]) {
                                --GameState2.slotRemaining[this.currentLevel][slot];
                                break;
                            }
                        }
                    }

                    this.advanceLevel();
                    GameState2.harvestedCount = 0;
                }
            }

            if (this.harvestTicks >= 12) {
                TextRenderer.draw(g, 195, 50, 1, GameState2.yellowImage, "+$" + this.pendingCoins, GameState2.glyphWidth, GameState2.alphabet, 20);
            } else {
                g.drawImage(GameState2.storageBoxImage, 150, 45, 20);
                g.drawImage(GameState2.animationStorageImage, GameState2.bagX, 50, 20);
            }
        } else {
            g.drawImage(GameState2.timeGarageImage, 170, 40, 20);
            this.drawClock(g, this.secondsLeft, false, 184, 56);
        }

        // HUD figures: harvested/target (basket fill), coins, and xp against the requirement of
        // the current levelIndex. The player level below shows levelIndex + 1.
        if (GameState2.vietnameseBuild) {
            TextRenderer.draw(g, 197, 12, 4, GameState2.letterWhiteImage, String.valueOf(GameState2.harvestedCount) + "/" + String.valueOf(GameState2.targetCount), GameState2.boldGlyphWidth, GameState2.baseAlphabet, 13);
            TextRenderer.draw(g, 35, 12, 4, GameState2.letterWhiteImage, String.valueOf(GameState2.coins), GameState2.boldGlyphWidth, GameState2.baseAlphabet, 13);
            TextRenderer.draw(g, 40, 45, 4, GameState2.letterWhiteImage, String.valueOf(GameState2.xp) + "/" + String.valueOf(GameState2.levelXpNeeded[GameState2.levelIndex]), GameState2.boldGlyphWidth, GameState2.baseAlphabet, 13);
        } else {
            TextRenderer.draw(g, 197, 12, 4, GameState2.letterWhiteImage, String.valueOf(GameState2.harvestedCount) + "/" + String.valueOf(GameState2.targetCount), GameState2.boldGlyphWidth, GameState2.alphabet, 13);
            TextRenderer.draw(g, 35, 12, 4, GameState2.letterWhiteImage, String.valueOf(GameState2.coins), GameState2.boldGlyphWidth, GameState2.alphabet, 13);
            TextRenderer.draw(g, 40, 45, 4, GameState2.letterWhiteImage, String.valueOf(GameState2.xp) + "/" + String.valueOf(GameState2.levelXpNeeded[GameState2.levelIndex]), GameState2.boldGlyphWidth, GameState2.alphabet, 13);
        }

        TextRenderer.draw(g, 14, 41, 4, GameState2.yellowImage, String.valueOf(GameState2.levelIndex + 1), GameState2.glyphWidth, GameState2.alphabet, 20);
        g.drawImage(GameState2.exitArrowImage, 7, this.getHeight() - GameState2.exitArrowImage.getHeight() - 2, 20);
    }

    private void advanceLevel() {
        // A level is finished when none of its five slots has a count above 0; counts can go below
        // 0 when more of a kind is delivered than asked. Level 10 is the end state: levelSeconds
        // is not read for it and no save is written. That also keeps the stage to one digit in the
        // save record. levelCompleteKey uses the new level: finishing level 2 gives currentLevel 3 and
        // key 39.
        boolean finished = true;

        for (int slot = 0; slot < 5; ++slot) {
            if (GameState2.slotRemaining[this.currentLevel][slot] > 0) {
                finished = false;
                break;
            }
        }

        if (finished) {
            ++this.currentLevel;
            if (this.currentLevel != 10) {
                this.dayTimer = GameState2.levelSeconds[this.currentLevel];
                this.saveGame();
            }

            this.screenId = 26;
            GameState2.levelCompleteKey = 33 + this.currentLevel * 2;
        }

    }

    private void collectCrop() {
        // Only the first crop on the target cell is collected. A crop's position is held in cellX
        // (column) and cellY (row), as plantSeed sets them. Collecting moves it to 1000, 1000 so
        // no cell matches it again, and pushes its index on removedCropSlots for plantSeed to
        // reuse. The crop's sellPrice goes to the pending coins, its cropType is recorded as the
        // harvested kind, and its xp becomes the xp gain.
        for (int crop = 0; crop < GameState2.plantCount; ++crop) {
            if (this.crops[crop].cellX == GameState2.targetCol && this.crops[crop].cellY == GameState2.targetRow) {
                this.pendingCoins += this.crops[crop].sellPrice;
                GameState2.plantKinds[GameState2.harvestedCount] = this.crops[crop].cropType;
                ++GameState2.harvestedCount;
                this.crops[crop].cellX = 1000;
                this.crops[crop].cellY = 1000;
                this.removedCropSlots[this.freeSlotCount] = crop;
                ++this.freeSlotCount;
                GameState2.xpGain = this.crops[crop].xp;
                // With cost 0, applyPurchase only adds the crop's xp, which may trigger a level-up
                // and switch to screen 16.
                GameState2.cost = 0;
                this.applyPurchase();
                return;
            }
        }

    }

    /**
     * Each crop steps its frame forward once its current delay has passed. growDelays is read at
     * frame - 1, so frames run from 1. Frames stop at 8, but the timestamp keeps resetting.
     * canPlantAt allows harvest only at frames 5..7, so a crop left to reach 8 can no longer be
     * harvested.
     */
    private void growCrops() {
        for (int crop = 0; crop < GameState2.plantCount; ++crop) {
            if (System.currentTimeMillis() - this.crops[crop].lastGrowTime >= this.crops[crop].growDelays[this.crops[crop].frame - 1]) {
                this.crops[crop].lastGrowTime = System.currentTimeMillis();
                if (this.crops[crop].frame < 8) {
                    this.crops[crop].frame = this.crops[crop].frame + 1;
                }
            }
        }

    }

    /**
     * One call is one 100 ms walk tick. The offsets grow by dx and dy each tick, and on the fourth
     * tick the grid position moves by one cell and the offsets return to 0. With walkStepX 8 and
     * walkStepY 4 the sprite covers 8, 16 and 24 px of x before snapping to the next cell, which
     * lies 32 px over in x and 16 px in y.
     */
    private void stepPlayer(int dx, int dy, int colStep, int rowStep) {
        ++GameState2.walkTick;
        // Frame wraps keep the sprite inside its range: 5 returns to 0 for frames 0..4, and 10
        // returns to 5 for frames 5..9.
        if (GameState2.frameIndex == 5) {
            GameState2.frameIndex = 0;
        } else if (GameState2.frameIndex == 10) {
            GameState2.frameIndex = 5;
        }

        this.playerSprite.setFrame(GameState2.frameIndex);
        GameState2.animOffsetY += dy;
        GameState2.animOffsetX += dx;
        // stepCounter counts completed cells and is the index into pathDirections, so the next
        // direction is read only after a full cell.
        if (GameState2.walkTick >= 4) {
            GameState2.walkTick = 0;
            GameState2.playerRow += rowStep;
            GameState2.playerCol += colStep;
            GameState2.animOffsetX = 0;
            GameState2.animOffsetY = 0;
            ++this.stepCounter;
        }
    }

    /**
     * Clears the block flags, then builds pathDirections from the player cell to the target. The
     * row-first search runs only when the column-first one fails, and it starts from whatever
     * block flags that failure set.
     */
    private void computePath() {
        this.blockedDown = false;
        this.blockedUp = false;
        this.blockedLeft = false;
        this.blockedRight = false;
        if (this.tryColumnFirstPath()) {
            return;
        }

        if (this.tryRowFirstPath()) {
            return;
        }
    }

    // Path directions: 1 = column up, 2 = column down, 3 = row down, 4 = row up; 9 in the tile grid blocks a cell.
    private boolean tryRowFirstPath() {
        // Each step tries the four moves in order (column +1, column -1, row +1, row -1). A move
        // is taken only when its neighbour's tile is not 9 and it brings that coordinate closer to
        // the target. A column move clears the row block flags and a row move clears the column
        // ones. The search stops with false when a step leaves the min/max column or row range. It
        // reads neighbours one cell either side, so the path must stay one cell inside the grid.
        boolean done = false;
        this.pathLength = 0;
        int colOffset = 0;
        int rowOffset = 0;

        while (!done) {
            if (!this.blockedRight && this.tileGrid[GameState2.playerRow + rowOffset][GameState2.playerCol + 1 + colOffset] != 9 && GameState2.playerCol + colOffset < GameState2.targetCol) {
                this.blockedDown = false;
                this.blockedUp = false;
                this.pathDirections[this.pathLength] = 1;
                ++this.pathLength;
                ++colOffset;
                if (GameState2.playerCol + colOffset <= GameState2.maxCol) {
                    continue;
                }

                done = false;
            } else if (!this.blockedLeft && this.tileGrid[GameState2.playerRow + rowOffset][GameState2.playerCol - 1 + colOffset] != 9 && GameState2.playerCol + colOffset > GameState2.targetCol) {
                this.blockedDown = false;
                this.blockedUp = false;
                this.pathDirections[this.pathLength] = 2;
                --colOffset;
                ++this.pathLength;
                if (GameState2.playerCol + colOffset >= GameState2.minCol) {
                    continue;
                }

                done = false;
            } else if (!this.blockedDown && this.tileGrid[GameState2.playerRow + 1 + rowOffset][GameState2.playerCol + colOffset] != 9 && GameState2.playerRow + rowOffset < GameState2.targetRow) {
                this.blockedLeft = false;
                this.blockedRight = false;
                this.pathDirections[this.pathLength] = 4;
                ++this.pathLength;
                ++rowOffset;
                if (GameState2.playerRow + rowOffset <= GameState2.maxRow) {
                    continue;
                }

                done = false;
            } else if (!this.blockedUp && this.tileGrid[GameState2.playerRow - 1 + rowOffset][GameState2.playerCol + colOffset] != 9 && GameState2.playerRow + rowOffset > GameState2.targetRow) {
                this.blockedLeft = false;
                this.blockedRight = false;
                this.pathDirections[this.pathLength] = 3;
                ++this.pathLength;
                --rowOffset;
                if (GameState2.playerRow + rowOffset >= GameState2.minRow) {
                    continue;
                }

                done = false;
            } else if (GameState2.playerRow + rowOffset == GameState2.targetRow && GameState2.playerCol + colOffset == GameState2.targetCol
                    || this.tileGrid[GameState2.playerRow + rowOffset][GameState2.playerCol - 1 + colOffset] != 9 && this.tileGrid[GameState2.playerRow + rowOffset][GameState2.playerCol + 1 + colOffset] != 9) {
                // Reached when no move toward the target is open. It ends with true when at the
                // target or when both row neighbours are open. Otherwise it steps to column -1,
                // or, in the last branch, to row -1, to get around a blocked cell.
                if (GameState2.playerRow + rowOffset == GameState2.targetRow && GameState2.playerCol + colOffset == GameState2.targetCol
                        || this.tileGrid[GameState2.playerRow - 1 + rowOffset][GameState2.playerCol + colOffset] != 9 && this.tileGrid[GameState2.playerRow + 1 + rowOffset][GameState2.playerCol + colOffset] != 9) {
                    done = true;
                    continue;
                }

                this.blockedDown = false;
                this.blockedUp = false;
                this.pathDirections[this.pathLength] = 2;
                --colOffset;
                ++this.pathLength;
                if (GameState2.playerCol + colOffset >= GameState2.minCol) {
                    continue;
                }

                done = false;
            } else {
                this.blockedLeft = false;
                this.blockedRight = false;
                this.pathDirections[this.pathLength] = 3;
                ++this.pathLength;
                --rowOffset;
                if (GameState2.playerRow + rowOffset >= GameState2.minRow) {
                    continue;
                }

                done = false;
            }

            break;
        }

        return done;
    }

    private boolean tryColumnFirstPath() {
        // With isPaused always false, every column step comes first (direction 2 while left of...
        // above the target column, 1 while below it), then every row step (3, then 4). The search
        // ends with true once both offsets match. It returns false, setting the matching block
        // flag, only when a step leaves the min/max range.
        boolean done = false;
        int columnHold = 0;
        int rowHold = 0;
        this.pathLength = 0;
        int colOffset = 0;
        int rowOffset = 0;

        while (!done) {
            if (columnHold == 0 && !isPaused() && GameState2.playerCol + colOffset > GameState2.targetCol) {
                this.pathDirections[this.pathLength] = 2;
                --colOffset;
                ++this.pathLength;
                rowHold = 0;
                if (GameState2.playerCol + colOffset >= GameState2.minCol) {
                    continue;
                }

                this.blockedLeft = true;
                done = false;
            } else if (columnHold == 0 && !isPaused() && GameState2.playerCol + colOffset < GameState2.targetCol) {
                this.pathDirections[this.pathLength] = 1;
                ++this.pathLength;
                ++colOffset;
                rowHold = 0;
                if (GameState2.playerCol + colOffset <= GameState2.maxCol) {
                    continue;
                }

                done = false;
                this.blockedRight = true;
            } else if (rowHold == 0 && !isPaused() && GameState2.playerRow + rowOffset > GameState2.targetRow) {
                this.pathDirections[this.pathLength] = 3;
                ++this.pathLength;
                --rowOffset;
                columnHold = 0;
                if (GameState2.playerRow + rowOffset >= GameState2.minRow) {
                    continue;
                }

                done = false;
                this.blockedUp = true;
            } else if (rowHold == 0 && !isPaused() && GameState2.playerRow + rowOffset < GameState2.targetRow) {
                this.pathDirections[this.pathLength] = 4;
                ++this.pathLength;
                ++rowOffset;
                columnHold = 0;
                if (GameState2.playerRow + rowOffset <= GameState2.maxRow) {
                    continue;
                }

                done = false;
                this.blockedDown = true;
            } else if (GameState2.playerRow + rowOffset == GameState2.targetRow && GameState2.playerCol + colOffset == GameState2.targetCol || !isPaused() && !isPaused()) {
                if (GameState2.playerRow + rowOffset == GameState2.targetRow && GameState2.playerCol + colOffset == GameState2.targetCol || !isPaused() && !isPaused()) {
                    // This is reached only after the column and row offsets both stop needing
                    // moves, and its test holds whenever isPaused is false, so the search always
                    // ends here.
                    done = true;
                    continue;
                }

                this.pathDirections[this.pathLength] = 4;
                ++this.pathLength;
                ++rowOffset;
                rowHold = 1;
                columnHold = 0;
                if (GameState2.playerRow + rowOffset <= GameState2.maxRow) {
                    continue;
                }

                done = false;
                this.blockedDown = true;
            } else {
                this.pathDirections[this.pathLength] = 1;
                ++this.pathLength;
                ++colOffset;
                columnHold = 1;
                rowHold = 0;
                if (GameState2.playerCol + colOffset <= GameState2.maxCol) {
                    continue;
                }

                done = false;
                this.blockedRight = true;
            }

            break;
        }

        return done;
    }

    /**
     * Runs every paint while walking. Every 100 ms it takes one tick of the queued step at
     * stepCounter. Once the queue is used up, it either stops (no tool) or plays the tool
     * animation and applies the tool to the target cell.
     */
    private void updatePlayerWalk(Graphics g) {
        if (this.walking) {
            if (System.currentTimeMillis() - this.lastAnimTime >= 100L) {
                this.lastAnimTime = System.currentTimeMillis();
                ++GameState2.frameIndex;
                // Directions 2 and 4 mirror the sprite (Sprite transform 2). Directions 2 and 3
                // use frames 5..9, directions 1 and 4 use frames 0..4. Each direction passes
                // signed steps to stepPlayer: direction 2 is column -1, 1 is column +1, 3 is row
                // -1, 4 is row +1.
                if (this.stepCounter < this.pathLength && this.pathDirections[this.stepCounter] == 2) {
                    if (GameState2.frameIndex < 5) {
                        GameState2.frameIndex = 6;
                    }

                    this.playerSprite.setTransform(2);
                    this.stepPlayer(-this.walkStepX, -this.walkStepY, -1, 0);
                    // The X tests together hold for any X (every value is at least 96 or at most
                    // 124), so on each tick the world moves opposite to the player and the player
                    // stays fixed on screen.
                    if (GameState2.playerScreenY - 32 <= 60 || GameState2.playerScreenY + 32 >= 200 || GameState2.playerScreenX + 64 >= 160 || GameState2.playerScreenX - 64 <= 60) {
                        GameState2.worldX += this.walkStepX;
                        GameState2.worldY += this.walkStepY;
                        // Halfway through a cell (tick 2) the culled view window shifts one cell
                        // in the walking direction, so the cells coming into view are drawn.
                        if (GameState2.walkTick == 2) {
                            --GameState2.viewMinX;
                            --GameState2.viewMaxX;
                        }
                    }
                } else if (this.stepCounter < this.pathLength && this.pathDirections[this.stepCounter] == 1) {
                    this.playerSprite.setTransform(0);
                    if (GameState2.frameIndex > 4) {
                        GameState2.frameIndex = 0;
                    }

                    this.stepPlayer(this.walkStepX, this.walkStepY, 1, 0);
                    if (GameState2.playerScreenY - 32 <= 60 || GameState2.playerScreenY + 32 >= 200 || GameState2.playerScreenX + 64 >= 160 || GameState2.playerScreenX - 64 <= 60) {
                        GameState2.worldX -= this.walkStepX;
                        GameState2.worldY -= this.walkStepY;
                        if (GameState2.walkTick == 2) {
                            ++GameState2.viewMinX;
                            ++GameState2.viewMaxX;
                        }
                    }
                } else if (this.stepCounter < this.pathLength && this.pathDirections[this.stepCounter] == 3) {
                    this.playerSprite.setTransform(0);
                    if (GameState2.frameIndex < 5) {
                        GameState2.frameIndex = 6;
                    }

                    this.stepPlayer(this.walkStepX, -this.walkStepY, 0, -1);
                    if (GameState2.playerScreenY - 32 <= 60 || GameState2.playerScreenY + 32 >= 200 || GameState2.playerScreenX + 64 >= 160 || GameState2.playerScreenX - 64 <= 60) {
                        GameState2.worldX -= this.walkStepX;
                        GameState2.worldY += this.walkStepY;
                        if (GameState2.walkTick == 2) {
                            --GameState2.viewMinY;
                            --GameState2.viewMaxY;
                        }
                    }
                } else if (this.stepCounter < this.pathLength && this.pathDirections[this.stepCounter] == 4) {
                    this.playerSprite.setTransform(2);
                    if (GameState2.frameIndex > 4) {
                        GameState2.frameIndex = 0;
                    }

                    this.stepPlayer(-this.walkStepX, this.walkStepY, 0, 1);
                    if (GameState2.playerScreenY - 32 <= 60 || GameState2.playerScreenY + 32 >= 200 || GameState2.playerScreenX + 64 >= 160 || GameState2.playerScreenX - 64 <= 60) {
                        GameState2.worldX += this.walkStepX;
                        GameState2.worldY -= this.walkStepY;
                        if (GameState2.walkTick == 2) {
                            ++GameState2.viewMinY;
                            ++GameState2.viewMaxY;
                        }
                    }
                } else {
                    // toolIndex 0 means the walk itself was the action. The sprite faces forward
                    // on frame 0 and endToolAction saves the camera.
                    if (GameState2.toolIndex == 0) {
                        this.playerSprite.setTransform(0);
                        GameState2.frameIndex = 0;
                        this.playerSprite.setFrame(GameState2.frameIndex);
                        this.endToolAction();
                        return;
                    }

                    // At the start of an action the sprite sheet is swapped to the 8-frame
                    // plowing, sowing or harvesting sheet for the toolType. The floating text
                    // starts at the last highlight drawn, which is the target cell's.
                    if (this.toolPhase == 0) {
                        switch (GameState2.toolType) {
                            case 1:
                                this.playerSprite.setImage(GameState2.plowingPlayerImage, GameState2.plowingPlayerImage.getWidth() / 8, GameState2.plowingPlayerImage.getHeight());
                                this.playerSprite.setTransform(0);
                                break;
                            case 2:
                            case 3:
                                this.playerSprite.setImage(GameState2.sowingPlayerImage, GameState2.sowingPlayerImage.getWidth() / 8, GameState2.sowingPlayerImage.getHeight());
                                break;
                            case 4:
                                this.playerSprite.setImage(GameState2.harvestingPlayerImage, GameState2.harvestingPlayerImage.getWidth() / 8, GameState2.harvestingPlayerImage.getHeight());
                                break;
                            default:
                                break;
                        }

                        // floatX and floatY are taken from the last
                        // highlight drawn; drawToolEffect floats its text upward from there.
                        GameState2.floatX = GameState2.cursorScreenX;
                        GameState2.floatY = GameState2.cursorScreenY;
                    }

                    // Each pass through frames up to 4 counts as one phase, and the tool takes
                    // effect after two phases.
                    if (GameState2.frameIndex >= 4) {
                        GameState2.frameIndex = 0;
                        ++this.toolPhase;
                    }

                    this.playerSprite.setFrame(GameState2.frameIndex);
                    // The effect is applied once per target cell. Its mark is cleared, the float
                    // text is parked off screen at -50, the walking sheet comes back, and the tool
                    // acts on the cell. Tool 6 just resets the tile to 0.
                    if (this.toolPhase == 2) {
                        this.markGrid[GameState2.targetRow][GameState2.targetCol] = 0;
                        this.toolPhase = 0;
                        GameState2.floatX = -50;
                        GameState2.floatY = -50;
                        this.playerSprite.setImage(GameState2.playerImage, GameState2.playerImage.getWidth() / 10, GameState2.playerImage.getHeight());
                        switch (GameState2.toolType) {
                            case 1:
                                this.plowCell();
                                break;
                            case 2:
                            case 3:
                                this.plantSeed();
                                break;
                            case 4:
                                this.harvestCurrentCell();
                                break;
                            case 6:
                                this.tileGrid[GameState2.targetRow][GameState2.targetCol] = 0;
                                break;
                            default:
                                break;
                        }

                        // The next marked neighbour, if any, is queued as one more path step,
                        // which makes the walk continue across the marked area cell by cell.
                        this.advanceToNextCell();
                    }
                }
            }

            this.drawToolEffect(g);
        }

    }

    /**
     * The float text rises 3 px per paint. The text follows toolType: -$25 for plowing, -$cost for
     * planting, +XP of the crop on the target cell for harvesting. Other types keep the previous
     * statusText. Before the effect applies, a harvest reads the crop's xp. After collectCrop
     * moves the crop away, no crop matches and the last text stays.
     */
    private void drawToolEffect(Graphics g) {
        GameState2.floatY -= 3;
        switch (GameState2.toolType) {
            case 1:
                this.statusText = "-$25";
                break;
            case 2:
                this.statusText = "-$" + String.valueOf(GameState2.cost);
                break;
            case 4:
                for (int crop = 0; crop < GameState2.plantCount; ++crop) {
                    if (this.crops[crop].cellX == GameState2.targetCol && this.crops[crop].cellY == GameState2.targetRow) {
                        this.statusText = "+" + String.valueOf(this.crops[crop].xp) + "XP";
                        TextRenderer.draw(g, GameState2.floatX, GameState2.floatY, 1, GameState2.yellowImage, this.statusText, GameState2.glyphWidth, GameState2.alphabet, 20);
                        return;
                    }
                }

                TextRenderer.draw(g, GameState2.floatX, GameState2.floatY, 1, GameState2.yellowImage, this.statusText, GameState2.glyphWidth, GameState2.alphabet, 20);
                return;
            default:
                break;
        }

        TextRenderer.draw(g, GameState2.floatX, GameState2.floatY, 1, GameState2.yellowImage, this.statusText, GameState2.glyphWidth, GameState2.alphabet, 20);
    }

    /**
     * Once the basket holds targetCount items, the walk stops and the remaining marks are dropped
     * without harvesting. Otherwise the cell becomes tile 4 (bare soil) and its crop is collected.
     */
    private void harvestCurrentCell() {
        if (GameState2.targetCount == GameState2.harvestedCount) {
            this.walking = false;
            this.clearMarks();
            return;
        }

        this.tileGrid[GameState2.targetRow][GameState2.targetCol] = 4;
        this.collectCrop();
    }

    /**
     * A neighbour that advanceToNextCell picked because it held markedValue (a cell the tool
     * cannot act on) is cleared here and passed over at once. The walk crosses it without acting.
     * Cells holding the toolType are left for updatePlayerWalk to act on.
     */
    private void clearMarkedCell() {
        if (this.markGrid[GameState2.targetRow][GameState2.targetCol] == GameState2.markedValue) {
            this.markGrid[GameState2.targetRow][GameState2.targetCol] = 0;
            this.advanceToNextCell();
        }

    }

    /**
     * The saved camera is what the walk and area-select handlers restore before starting a new
     * path. Cursor moves that scrolled the view while idle are thus undone and the view returns to
     * where the player stands.
     */
    private void endToolAction() {
        this.walking = false;
        GameState2.savedWorldX = GameState2.worldX;
        GameState2.savedWorldY = GameState2.worldY;
        GameState2.savedMaxX = GameState2.viewMaxX;
        GameState2.savedMaxY = GameState2.viewMaxY;
        GameState2.savedMinX = GameState2.viewMinX;
        GameState2.savedMinY = GameState2.viewMinY;
    }

    // Moves the target to a neighbouring marked cell and queues the step, or ends the action.
    private void advanceToNextCell() {
        // Neighbours are tried in this order: column + 1 (direction 1), column - 1 (2), row + 1
        // (4), row - 1 (3). One qualifies when its markGrid entry is the current toolType or
        // markedValue. They are read without bounds checks, so the target must sit at least one
        // cell inside the 40x40 grid. The frame index is set to the start of the range the chosen
        // direction uses.
        if (this.markGrid[GameState2.targetRow][GameState2.targetCol + 1] != GameState2.toolType && this.markGrid[GameState2.targetRow][GameState2.targetCol + 1] != GameState2.markedValue) {
            if (this.markGrid[GameState2.targetRow][GameState2.targetCol - 1] != GameState2.toolType && this.markGrid[GameState2.targetRow][GameState2.targetCol - 1] != GameState2.markedValue) {
                if (this.markGrid[GameState2.targetRow + 1][GameState2.targetCol] != GameState2.toolType && this.markGrid[GameState2.targetRow + 1][GameState2.targetCol] != GameState2.markedValue) {
                    if (this.markGrid[GameState2.targetRow - 1][GameState2.targetCol] != GameState2.toolType && this.markGrid[GameState2.targetRow - 1][GameState2.targetCol] != GameState2.markedValue) {
                        this.endToolAction();
                        return;
                    }

                    --GameState2.targetRow;
                    this.pathDirections[this.pathLength] = 3;
                    ++this.pathLength;
                    GameState2.frameIndex = 5;
                    this.clearMarkedCell();
                    return;
                }

                ++GameState2.targetRow;
                this.pathDirections[this.pathLength] = 4;
                ++this.pathLength;
                GameState2.frameIndex = 0;
                this.clearMarkedCell();
                return;
            }

            --GameState2.targetCol;
            this.pathDirections[this.pathLength] = 2;
            ++this.pathLength;
            GameState2.frameIndex = 5;
            this.clearMarkedCell();
            return;
        }

        ++GameState2.targetCol;
        this.pathDirections[this.pathLength] = 1;
        ++this.pathLength;
        GameState2.frameIndex = 0;
        this.clearMarkedCell();
    }

    /**
     * Planting requires strictly more coins than the seed cost: 100 coins and cost 100 stops the
     * walk and drops the rest of the area. Only tilled tiles (1) are planted. They become tile 2
     * and the cost is taken.
     */
    private void plantSeed() {
        if (GameState2.coins - GameState2.cost <= 0) {
            this.walking = false;
            this.clearMarks();
            return;
        }

        if (this.tileGrid[GameState2.targetRow][GameState2.targetCol] == 1) {
            // Freed crop slots are reused last-in first-out from removedCropSlots. Only when none
            // are free does a new crop go at plantCount, which grows. collectCrop and
            // clearPlantings push the freed indices.
            if (this.freeSlotCount == 0) {
                this.crops[GameState2.plantCount] = new LevelSettings(GameState2.plantImages[GameState2.plantIndex], GameState2.plantIndex);
                this.crops[GameState2.plantCount].cellX = GameState2.targetCol;
                this.crops[GameState2.plantCount].cellY = GameState2.targetRow;
                ++GameState2.plantCount;
            } else {
                --this.freeSlotCount;
                this.crops[this.removedCropSlots[this.freeSlotCount]] = null;
                this.crops[this.removedCropSlots[this.freeSlotCount]] = new LevelSettings(GameState2.plantImages[GameState2.plantIndex], GameState2.plantIndex);
                this.crops[this.removedCropSlots[this.freeSlotCount]].cellX = GameState2.targetCol;
                this.crops[this.removedCropSlots[this.freeSlotCount]].cellY = GameState2.targetRow;
            }

            this.tileGrid[GameState2.targetRow][GameState2.targetCol] = 2;
            GameState2.coins -= GameState2.cost;
        }
    }

    /**
     * Lists harvested kinds with their counts in rows of four. Kinds 0..3 sit at x 40, 120, 200,
     * 280 and kinds 4..6 at 40, 120, 200 one row lower. harvestedItems is filled by
     * handleToolMenuKey before this screen opens.
     */
    private void drawHarvestBasket(Graphics g) {
        this.drawGameWorld(g);
        g.drawImage(GameState2.missionBoard, 0, 0, 20);
        g.drawImage(GameState2.greenButton, this.centerX - GameState2.greenButton.getWidth() / 2, 240, 20);
        TextRenderer.draw(g, this.centerX, 67, 1, GameState2.darkImage, this.textTable.get(58), GameState2.glyphWidth, GameState2.alphabet, 20);
        int x = 40;
        int imageY = 111;
        int textY = 133;

        for (int kind = 0; kind < this.harvestedKinds; ++kind) {
            g.drawImage(GameState2.seedImages[this.harvestedItems[kind][0]], x, imageY, 3);
            TextRenderer.draw(g, x, textY, 1, GameState2.yellowImage, String.valueOf(this.harvestedItems[kind][1]), GameState2.glyphWidth, GameState2.alphabet, 20);
            if (kind == 3) {
                imageY += 60;
                textY += 60;
                x = 40 - 80;
            }

            x += 80;
        }

        if (this.harvestedKinds == 0) {
            TextRenderer.draw(g, this.centerX, 140, 1, GameState2.yellowImage, this.textTable.get(78), GameState2.glyphWidth, GameState2.alphabet, 20);
        }

        TextRenderer.draw(g, this.centerX, 247, 1, GameState2.yellowImage, this.textTable.get(99), GameState2.glyphWidth, GameState2.alphabet, 20);
    }

    /**
     * Shows delivered/required per target slot, computed as total minus remaining. Totals of 20
     * with 5 remaining show "15/20". Remaining can go below 0, giving figures above the total.
     */
    private void drawHarvestProgress(Graphics g) {
        this.drawGameWorld(g);
        g.drawImage(GameState2.missionBoard, 0, 0, 20);
        g.drawImage(GameState2.greenButton, this.centerX - GameState2.greenButton.getWidth() / 2, 240, 20);
        TextRenderer.draw(g, this.centerX, 67, 1, GameState2.darkImage, this.textTable.get(66), GameState2.glyphWidth, GameState2.alphabet, 20);
        int x = 40;

        for (int slot = 0; slot < 5; ++slot) {
            if (GameState2.slotPlants[this.currentLevel][slot] != -1) {
                g.drawImage(GameState2.seedImages[GameState2.slotPlants[this.currentLevel][slot]], x, 111, 3);
                TextRenderer.draw(g, x, 133, 1, GameState2.yellowImage, String.valueOf(GameState2.slotTotals[this.currentLevel][slot] - GameState2.slotRemaining[this.currentLevel][slot]) + "/" + String.valueOf(GameState2.slotTotals[this.currentLevel][slot]), GameState2.glyphWidth, GameState2.alphabet, 20);
            }

            x += 80;
        }

        TextRenderer.draw(g, this.centerX, 247, 1, GameState2.yellowImage, this.textTable.get(99), GameState2.glyphWidth, GameState2.alphabet, 20);
    }

    /**
     * Plowing costs a flat 25 and needs at least 25 coins, unlike planting's strict test. Only
     * empty (0) and bare (4) tiles are plowed, to tile 1. Other tiles cost nothing.
     */
    private void plowCell() {
        if (GameState2.coins - 25 < 0) {
            this.walking = false;
            this.clearMarks();
            return;
        }

        if (this.tileGrid[GameState2.targetRow][GameState2.targetCol] == 0 || this.tileGrid[GameState2.targetRow][GameState2.targetCol] == 4) {
            this.tileGrid[GameState2.targetRow][GameState2.targetCol] = 1;
            GameState2.coins -= 25;
        }
    }

    private void configureShopItem() {
        // Sets the cost, sale price and xp shown for the highlighted item. The shop reruns it
        // after every move so the figures follow the selection.
        switch (this.shopTab) {
            case 0:
                switch (GameState2.shopItem) {
                    case 0:
                        GameState2.cost = 25;
                        GameState2.sellPrice = 70;
                        GameState2.xpGain = 1;
                        break;
                    case 1:
                        GameState2.cost = 45;
                        GameState2.sellPrice = 110;
                        GameState2.xpGain = 2;
                        break;
                    case 2:
                        GameState2.cost = 55;
                        GameState2.sellPrice = 150;
                        GameState2.xpGain = 3;
                        break;
                    case 3:
                        GameState2.cost = 60;
                        GameState2.sellPrice = 190;
                        GameState2.xpGain = 2;
                        break;
                    case 4:
                        GameState2.cost = 15;
                        GameState2.sellPrice = 160;
                        GameState2.xpGain = 3;
                        break;
                    case 5:
                        GameState2.cost = 75;
                        GameState2.sellPrice = 350;
                        GameState2.xpGain = 4;
                        break;
                    case 6:
                        GameState2.cost = 90;
                        GameState2.sellPrice = 350;
                        GameState2.xpGain = 5;
                        break;
                    case 7:
                        GameState2.cost = 140;
                        GameState2.sellPrice = 445;
                        GameState2.xpGain = 4;
                        break;
                    case 8:
                        GameState2.cost = 390;
                        GameState2.sellPrice = 525;
                        GameState2.xpGain = 5;
                        break;
                    case 9:
                        GameState2.cost = 160;
                        GameState2.sellPrice = 585;
                        GameState2.xpGain = 4;
                        break;
                    case 10:
                        GameState2.cost = 210;
                        GameState2.sellPrice = 595;
                        GameState2.xpGain = 5;
                        break;
                    case 11:
                        GameState2.cost = 295;
                        GameState2.sellPrice = 720;
                        GameState2.xpGain = 6;
                        break;
                    case 12:
                        GameState2.cost = 520;
                        GameState2.sellPrice = 1000;
                        GameState2.xpGain = 7;
                        break;
                    default:
                        break;
                }

                // The seed tab sets planting (toolType 2) but leaves toolIndex alone.
                // handleShopKey sets it to the crop's cursor when the purchase is confirmed.
                // Example: item 4 shows cost 15, sale 160 and xp 3.
                GameState2.toolType = 2;
                break;
            case 1:
                // The upgrade tab sets tool 5 at once. handleWalkKey treats a fire press with tool
                // 5 as clearing the tool.
                GameState2.toolIndex = 5;
                GameState2.toolType = 5;
                switch (GameState2.upgradeChoice) {
                    case 0:
                        GameState2.cost = 5000;
                        GameState2.sellPrice = 2500;
                        break;
                    case 1:
                        GameState2.cost = 7000;
                        GameState2.sellPrice = 3500;
                        break;
                    case 2:
                        GameState2.cost = 10000;
                        GameState2.sellPrice = 5000;
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }

    }

    /**
     * Indices 0..2 give text keys 92..94. Anything else keeps the built-in default.
     */
    private String getModeName(int index) {
        String name = "TOMATO";
        switch (index) {
            case 0:
                name = this.textTable.get(92);
                break;
            case 1:
                name = this.textTable.get(93);
                break;
            case 2:
                name = this.textTable.get(94);
                break;
            default:
                break;
        }

        return name;
    }

    /**
     * Crop indices map to text keys 79..91. Index 8 takes key 91 and indices 9..12 take keys
     * 87..90. Indices outside 0..12 keep the built-in default.
     */
    private String getCropName(int index) {
        String name = "TOMATO";
        switch (index) {
            case 0:
                name = this.textTable.get(79);
                break;
            case 1:
                name = this.textTable.get(80);
                break;
            case 2:
                name = this.textTable.get(81);
                break;
            case 3:
                name = this.textTable.get(82);
                break;
            case 4:
                name = this.textTable.get(83);
                break;
            case 5:
                name = this.textTable.get(84);
                break;
            case 6:
                name = this.textTable.get(85);
                break;
            case 7:
                name = this.textTable.get(86);
                break;
            case 8:
                name = this.textTable.get(91);
                break;
            case 9:
                name = this.textTable.get(87);
                break;
            case 10:
                name = this.textTable.get(88);
                break;
            case 11:
                name = this.textTable.get(89);
                break;
            case 12:
                name = this.textTable.get(90);
                break;
            default:
                break;
        }

        return name;
    }

    /**
     * Charges cost and adds xpGain. At most one level-up happens per call, and the excess xp
     * carries over. Example: needed 10, xp 8, gain 3 gives xp 1, levelIndex and levelNumber up by
     * one, and screen 16 (level-up card).
     */
    private void applyPurchase() {
        GameState2.coins -= GameState2.cost;
        GameState2.xp += GameState2.xpGain;
        if (GameState2.xp >= GameState2.levelXpNeeded[GameState2.levelIndex]) {
            GameState2.xp -= GameState2.levelXpNeeded[GameState2.levelIndex];
            ++GameState2.levelIndex;
            // levelIndex is capped at 11. At the cap the xp is still reduced but the index is
            // restored, and neither levelNumber nor the level-up card changes.
            if (GameState2.levelIndex > 11) {
                --GameState2.levelIndex;
                return;
            }

            this.screenId = 16;
            ++GameState2.levelNumber;
        }

    }

    /**
     * Draws image at a cell's top-left, shifted by the world offset. When showCursor is set, the
     * current tool's cursor is also drawn, centred in the 64x32 cell. The cursor is hidden while
     * hideCursor is set and on the area-select screen 13.
     */
    private void drawCellIcon(Graphics g, Image image, int x, int y, boolean showCursor) {
        g.drawImage(image, x + GameState2.worldX, y + GameState2.worldY, 20);
        if (!this.hideCursor && this.screenId != 13) {
            if (!isPaused()) {
                if (showCursor) {
                    g.drawImage(GameState2.cursorImages[GameState2.toolIndex], x + GameState2.worldX + (32 - GameState2.cursorImages[GameState2.toolIndex].getWidth() / 2), y + GameState2.worldY + (16 - GameState2.cursorImages[GameState2.toolIndex].getHeight() / 2), 20);
                }
            } else if (this.screenId != 15) {
                g.drawImage(GameState2.cursorImage, x + GameState2.worldX + (32 - GameState2.cursorImage.getWidth() / 2), y + GameState2.worldY + (16 - GameState2.cursorImage.getHeight() / 2), 20);
            }
        }

        // The position of the last icon drawn in a frame stays in cursorScreenX and cursorScreenY.
        // The walk and area-select handlers read it to decide when to scroll, and updatePlayerWalk
        // starts the float text there.
        GameState2.cursorScreenX = x + GameState2.worldX;
        GameState2.cursorScreenY = y + GameState2.worldY;
    }

    // Always false; the branches guarded by it are never taken.
    private static boolean isPaused() {
        return false;
    }

    /**
     * Culls cells more than about one tile off screen. Then levelData at cellIndex picks the art.
     * 0 draws nothing, 1..95 draws that tileset frame, 96..249 draws mainHouse frame value - 95
     * (100 gives frame 5), and 250 or more draws nothing.
     */
    private void drawTileIcon(Graphics g, int x, int y, int cellIndex) {
        if (x + GameState2.worldX + 64 >= -64 && x + GameState2.worldX + 64 <= this.getWidth() + 64 && y + GameState2.worldY + 32 <= this.getHeight() + 32 && y + GameState2.worldY + 32 >= -32) {
            if (Integer.parseInt(this.levelData.get(cellIndex)) == 0) {
                return;
            }

            if (Integer.parseInt(this.levelData.get(cellIndex)) < 96) {
                GameState2.tileset.draw(g, Integer.parseInt(this.levelData.get(cellIndex)), x + GameState2.worldX, y + GameState2.worldY, 5, 19);
                return;
            }

            if (Integer.parseInt(this.levelData.get(cellIndex)) >= 250) {
                return;
            }

            GameState2.mainHouse.draw(g, Integer.parseInt(this.levelData.get(cellIndex)) - 95, x + GameState2.worldX, y + GameState2.worldY, 7, 15);
        }
    }

    /**
     * The sprite is offset by (+7, -59) from the cell corner so that it stands on the cell. The
     * unshifted screen position goes to playerScreenX and playerScreenY for the scroll test in
     * updatePlayerWalk.
     */
    private void drawPlayerSprite(Graphics g, int x, int y) {
        this.playerSprite.setPosition(x + GameState2.worldX + GameState2.animOffsetX + 7, y + GameState2.worldY + GameState2.animOffsetY - 59);
        GameState2.playerScreenX = x + GameState2.worldX;
        GameState2.playerScreenY = y + GameState2.worldY;
        this.playerSprite.paint(g);
    }

    // Draws the isometric field in two passes: ground tiles first, then player, crops and marks.
    private void drawFieldGrid(Graphics g) {
        // cellIndex runs on across both passes. Pass 0 reads levelData entries 1..N and pass 1
        // reads N+1..2N, where N is gridWidth*gridHeight, which lets the layout hold a ground
        // layer and an upper layer.
        int cellIndex = 1;

        for (byte pass = 0; pass < 2; ++pass) {
            // Isometric layout. Cell (row, col) sits at x = gridWidth*32 - 32*row + 32*col and y =
            // 16*row + 16*col, before the world offset. Rows step down-left and columns
            // down-right. Only cells inside the viewMin/viewMax window are drawn.
            int rowStartX = GameState2.gridWidth * 64 / 2;
            int rowStartY = 0;

            for (byte row = 0; row < GameState2.gridHeight; ++row) {
                int x = rowStartX;
                int y = rowStartY;

                for (byte col = 0; col < GameState2.gridWidth; ++col) {
                    if (col >= GameState2.viewMinX && col <= GameState2.viewMaxX && row >= GameState2.viewMinY && row <= GameState2.viewMaxY) {
                        this.drawTileIcon(g, x, y, cellIndex);
                        if (pass == 1) {
                            // A player standing still is drawn before the cell contents, and a
                            // player mid-step after them. Crops on the player's cell thus cover a
                            // standing sprite but not one walking onto the next cell.
                            if (row == GameState2.playerRow && col == GameState2.playerCol && GameState2.animOffsetX == 0 && GameState2.animOffsetY == 0) {
                                this.drawPlayerSprite(g, x, y);
                            }

                            this.drawCellContents(g, row, col, x, y);
                            if (row == GameState2.playerRow && col == GameState2.playerCol && (GameState2.animOffsetX != 0 || GameState2.animOffsetY != 0)) {
                                this.drawPlayerSprite(g, x, y);
                            }

                            // Cells marked with a tool value get a green highlight, and cells the
                            // tool cannot act on (markedValue) get a red frame. The target cell
                            // gets the highlight with the tool cursor on top.
                            if (this.markGrid[row][col] != 0 && this.markGrid[row][col] != GameState2.markedValue) {
                                this.drawCellIcon(g, GameState2.greenHighlight, x, y, false);
                            } else if (this.markGrid[row][col] == GameState2.markedValue) {
                                this.drawCellIcon(g, GameState2.redFrameImage, x, y, false);
                            }

                            if (GameState2.targetCol == col && GameState2.targetRow == row) {
                                this.drawCellIcon(g, GameState2.greenHighlight, x, y, true);
                            }
                        } else if (isPaused() && row >= GameState2.minRow && row <= GameState2.maxRow && col >= GameState2.minCol && col <= GameState2.maxCol) {
                            g.drawImage(GameState2.unplowedSoilImage, GameState2.worldX + x, GameState2.worldY + y, 20);
                        }
                    }

                    ++cellIndex;
                    x += 32;
                    y += 16;
                }

                rowStartX -= 32;
                rowStartY += 16;
            }
        }

    }

    private static void drawEmptyTile(Graphics g, int x, int y) {
        g.drawImage((Image) null, GameState2.worldX + x, GameState2.worldY + y, 20);
    }

    /**
     * Draws by tile code: 1 tilled soil, 2 the first crop found on the cell (drawn 32 px higher at
     * its growth frame), 4 bare soil. 6 and any other code draw nothing.
     */
    private void drawCellContents(Graphics g, int row, int col, int x, int y) {
        switch (this.tileGrid[row][col]) {
            case 1:
                g.drawImage(GameState2.tilledSoilImage, GameState2.worldX + x, GameState2.worldY + y, 20);
                return;
            case 2:
                for (int crop = 0; crop < GameState2.plantCount; ++crop) {
                    if (this.crops[crop].cellX == col && this.crops[crop].cellY == row) {
                        this.crops[crop].images.draw(g, this.crops[crop].frame, GameState2.worldX + x, GameState2.worldY + y - 32, 1, 8);
                        return;
                    }
                }
                break;
            case 4:
                g.drawImage(GameState2.unplowedSoilImage, GameState2.worldX + x, GameState2.worldY + y, 20);
                return;
            case 5:
                drawEmptyTile(g, x, y);
                return;
            case 6:
                return;
            default:
                break;
        }

    }

    /**
     * Static credits card. handleSimpleKey returns to the main menu on fire or key 5.
     */
    private void drawCreditsScreen(Graphics g) {
        g.drawImage(GameState2.menuBackground, 0, 0, 20);
        g.drawImage(GameState2.missionBoard, this.centerX - GameState2.missionBoard.getWidth() / 2, 0, 20);
        g.drawImage(GameState2.greenButton, this.centerX - GameState2.greenButton.getWidth() / 2, 240, 20);
        TextRenderer.draw(g, this.centerX, 60, 1, GameState2.darkImage, "Example Studio", GameState2.glyphWidth, GameState2.alphabet, 20);
        TextRenderer.draw(g, this.centerX, 80, 1, GameState2.darkImage, "My Little Farm", GameState2.glyphWidth, GameState2.alphabet, 20);
        TextRenderer.draw(g, this.centerX, 100, 1, GameState2.darkImage, "Spring Time", GameState2.glyphWidth, GameState2.alphabet, 20);
        TextRenderer.draw(g, this.centerX, 120, 1, GameState2.darkImage, "Version 1.0", GameState2.glyphWidth, GameState2.alphabet, 20);
        TextRenderer.draw(g, this.centerX, 140, 1, GameState2.darkImage, "All rights reserved", GameState2.glyphWidth, GameState2.alphabet, 20);
        TextRenderer.draw(g, this.centerX, 160, 1, GameState2.darkImage, "www.studio.example", GameState2.glyphWidth, GameState2.alphabet, 20);
        TextRenderer.draw(g, this.centerX, 180, 1, GameState2.darkImage, "help@studio.example", GameState2.glyphWidth, GameState2.alphabet, 20);
        TextRenderer.draw(g, this.centerX, 200, 1, GameState2.darkImage, "Example Street 1", GameState2.glyphWidth, GameState2.alphabet, 20);
        TextRenderer.draw(g, this.centerX, 220, 1, GameState2.darkImage, "00000 Sample City", GameState2.glyphWidth, GameState2.alphabet, 20);
        TextRenderer.draw(g, this.centerX, 247, 1, GameState2.yellowImage, this.textTable.get(29), GameState2.glyphWidth, GameState2.alphabet, 20);
    }

    /**
     * Shared prompt. The field is drawn behind when overlayOpen is set. Text is wrapped at
     * textWrapWidth. With okStyle the green button is replaced by the close icon and "OK" for the
     * soft keys. Otherwise buttonLabel goes on the green button.
     */
    private void drawMessageScreen(Graphics g, String message, String buttonLabel, String title, boolean okStyle) {
        if (this.overlayOpen) {
            this.drawGameWorld(g);
        } else {
            g.setColor(7263235);
            g.fillRect(0, 0, this.getWidth(), this.getHeight());
            g.drawImage(GameState2.menuBackground, 0, 0, 20);
        }

        g.drawImage(GameState2.missionBoard, 0, 0, 20);
        if (!okStyle) {
            g.drawImage(GameState2.greenButton, this.centerX - GameState2.greenButton.getWidth() / 2, 240, 20);
        }

        if (title != null) {
            TextRenderer.draw(g, this.centerX, 67, 1, GameState2.yellowImage, title, GameState2.glyphWidth, GameState2.alphabet, 20);
        }

        String[] text = new String[10];
        text[0] = message.trim();
        String[] lines = this.wrapText(text, this.textWrapWidth, 1);
        int y = 100;
        int shownLines;
        // When the text needs more than visibleRows lines, only visibleRows lines from
        // scrollOffset are shown, with arrows. The scroll handlers keep scrollOffset at or below
        // textLineCount - visibleRows. Example: 9 lines with 6 visible allow offsets 0..3.
        if (this.textLineCount <= GameState2.visibleRows) {
            shownLines = this.textLineCount;
            GameState2.scrollOffset = 0;
        } else {
            shownLines = GameState2.visibleRows;
            g.drawImage(GameState2.arrowDownImage, this.centerX, 229, 3);
            g.drawImage(GameState2.arrowUpImage, this.centerX, 93, 3);
        }

        for (int line = 0 + GameState2.scrollOffset; line < shownLines + GameState2.scrollOffset; ++line) {
            TextRenderer.draw(g, this.centerX, y, 1, GameState2.darkMediumImage, lines[line], GameState2.glyphWidthMedium, GameState2.alphabet, 15);
            y += 18;
        }

        if (!okStyle) {
            TextRenderer.draw(g, this.centerX, 247, 1, GameState2.yellowImage, buttonLabel, GameState2.glyphWidth, GameState2.alphabet, 20);
            return;
        }

        g.drawImage(GameState2.closeImage, 25, 245, 20);
        TextRenderer.draw(g, 190, 255, 4, GameState2.yellowImage, "OK", GameState2.glyphWidth, GameState2.alphabet, 20);
    }

    /**
     * Maps the key to a game action and dispatches on screenId. Screens 0, 1 and 15 ignore input.
     * The field and area-select screens ignore keys while a walk is in progress, so a path cannot
     * be replaced halfway.
     */
    public final void keyPressed(int keyCode) {
        int action = 0;

        // getGameAction throws for key codes with no mapping. The action then stays 0, which the
        // soft-key tests in isConfirmKey and isCancelKey expect.
        try {
            action = this.getGameAction(keyCode);
        } catch (Exception e) {
        }

        switch (this.screenId) {
            case 0:
                return;
            case 1:
                return;
            case 2:
            case 4:
            case 22:
            case 25:
                this.handleMainMenuKey(keyCode, action);
                return;
            case 5:
                this.handleSimpleKey(keyCode, action);
                return;
            case 6:
                this.handleHelpTextKey(keyCode, action);
                return;
            case 10:
                if (!this.walking) {
                    this.handleWalkKey(keyCode, action);
                    return;
                }
                break;
            case 11:
                this.handleToolMenuKey(keyCode, action);
                return;
            case 12:
                this.handleBriefingKey(keyCode, action);
                return;
            case 13:
                if (!this.walking) {
                    this.handleAreaSelectKey(keyCode, action);
                    return;
                }
                break;
            case 14:
                this.handleShopKey(keyCode, action);
                return;
            case 15:
                return;
            case 16:
                this.handleLevelUpKey(keyCode, action);
                return;
            case 17:
                this.handleBackKey(keyCode, action);
                return;
            case 18:
                this.handleBackKey(keyCode, action);
                return;
            case 19:
                this.handleMapKey(keyCode, action);
                return;
            case 20:
                this.handleTimeUpKey(keyCode, action);
                return;
            case 21:
                this.handleFinalTextKey(keyCode, action);
                return;
            case 23:
                this.handleIntroKey(keyCode, action);
                return;
            case 24:
                this.handleQuestionKey(keyCode, action);
                return;
            case 26:
                this.handleLevelCompleteKey(keyCode, action);
                return;
            case 27:
                this.handleLevelGoalsKey(keyCode, action);
                return;
            case 28:
                this.handleLanguageKey(keyCode, action);
                return;
            case 29:
                this.handleQuestionKey(keyCode, action);
                return;
            case 30:
                this.handleLinkKey(keyCode, action);
                return;
            case 31:
                this.handleInfoKey(keyCode, action);
                break;
            default:
                break;
        }

    }

    /**
     * Any confirm, cancel or fire press returns from the link text to the app picker.
     */
    private void handleInfoKey(int keyCode, int action) {
        if (isCancelKey(keyCode, action) || action == 8 || keyCode == 53 || isConfirmKey(keyCode, action)) {
            this.screenId = 30;
        }
    }

    /**
     * App picker. Cancel goes to the main menu, left and right cycle the app, and fire or confirm
     * opens the link. Cycling is ignored while a slide is running and skips apps whose icon failed
     * to load.
     */
    private void handleLinkKey(int keyCode, int action) {
        if (isCancelKey(keyCode, action)) {
            this.screenId = 2;
            this.loadScreenImages();
            return;
        }

        if (action != 8 && keyCode != 53 && !isConfirmKey(keyCode, action)) {
            if (action != 2 && keyCode != 52) {
                // Right starts the new icon at -135, sliding in from the left. Left starts it at
                // 354, sliding in from the right. Indices wrap 3 to 0 and 0 to appIcons.length -
                // 1.
                if ((action == 5 || keyCode == 54) && !GameState2.slideIn && !GameState2.slideOut) {
                    do {
                        ++GameState2.selectedItem;
                        if (GameState2.selectedItem > 3) {
                            GameState2.selectedItem = 0;
                        }
                    } while (GameState2.appDisabled[GameState2.selectedItem] != 0);

                    GameState2.slideX = -135;
                    GameState2.slideIn = true;
                }
            } else if (!GameState2.slideIn && !GameState2.slideOut) {
                do {
                    --GameState2.selectedItem;
                    if (GameState2.selectedItem < 0) {
                        GameState2.selectedItem = GameState2.appIcons.length - 1;
                    }
                } while (GameState2.appDisabled[GameState2.selectedItem] != 0);

                GameState2.slideX = 354;
                GameState2.slideOut = true;
            }
        } else {
            this.infoTextTable.get(1).indexOf("http://");
            String url = "";
            // Unless dynamicProp is "true", fire shows the info screen instead of opening a link.
            if (!this.dynamicProp.equals("true")) {
                this.screenId = 31;
                return;
            }

            switch (GameState2.selectedItem) {
                case 0:
                    url = this.infoTextTable.get(1).substring(16, this.infoTextTable.get(1).length());
                    break;
                case 1:
                    url = this.infoTextTable.get(3).substring(16, this.infoTextTable.get(3).length());
                    break;
                case 2:
                    url = this.infoTextTable.get(5).substring(16, this.infoTextTable.get(5).length());
                    break;
                case 3:
                    url = this.infoTextTable.get(7).substring(20, this.infoTextTable.get(7).length());
                    break;
                default:
                    break;
            }

            if (!url.startsWith("http://")) {
                url = "http://" + url;
            }

            this.openUrl(url);
        }
    }

    /**
     * Cancel acts only when the picker came from settings. On first start a language must be
     * chosen.
     */
    private void handleLanguageKey(int keyCode, int action) {
        if (isCancelKey(keyCode, action)) {
            if (this.overlayOpen) {
                this.screenId = 4;
                this.loadScreenImages();
            }
            return;
        }

        // The chosen language file is written to secondSaveSlot; drawSplash reads it back on the next
        // start and skips this screen. From the settings overlay the choice returns to screen 4,
        // otherwise to the main menu.
        if (action == 8 || keyCode == 53 || isConfirmKey(keyCode, action)) {
            if (this.overlayOpen) {
                this.screenId = 4;
            } else {
                this.screenId = 2;
                this.menuOptions = GameState2.mainMenuOptions;
            }

            // The slot is emptied before the one put, so it holds only the latest choice.
            this.secondSaveSlot.reset();
            switch (GameState2.selectedItem) {
                case 0:
                    this.languageFile = "/unicode_es.txt";
                    break;
                case 1:
                    this.languageFile = "/unicode_it.txt";
                    break;
                case 2:
                    this.languageFile = "/unicode_al.txt";
                    break;
                case 3:
                    this.languageFile = "/unicode_fr.txt";
                    break;
                case 4:
                    this.languageFile = "/unicode_en.txt";
                    break;
                case 5:
                    this.languageFile = "/unicode_ru.txt";
                    break;
                case 6:
                    this.languageFile = "/unicode_pl.txt";
                    break;
                case 7:
                    this.languageFile = "/unicode_cz.txt";
                    break;
                default:
                    break;
            }

            if (GameState2.vietnameseBuild) {
                this.languageFile = "/unicode_vt.txt";
            }

            this.loadLanguageText();
            this.secondSaveSlot.put(this.languageFile);
            this.loadScreenImages();
            return;
        }

        if (action != 2 && keyCode != 52) {
            if ((action == 5 || keyCode == 54) && !GameState2.slideIn && !GameState2.slideOut) {
                ++GameState2.selectedItem;
                // The normal set cycles 0..4 and the extended set 5..7, each wrapping within
                // itself. In extended mode, right from 7 goes to 5, and left from 5 goes to
                // flagImages.length - 1.
                if (GameState2.selectedItem > 4 && !GameState2.extendedLanguages) {
                    GameState2.selectedItem = 0;
                } else if (GameState2.selectedItem > 7 && GameState2.extendedLanguages) {
                    GameState2.selectedItem = 5;
                }

                GameState2.slideX = -135;
                GameState2.slideIn = true;
            }
        } else if (!GameState2.slideIn && !GameState2.slideOut) {
            --GameState2.selectedItem;
            if (GameState2.selectedItem < 0 && !GameState2.extendedLanguages) {
                GameState2.selectedItem = 4;
            } else if (GameState2.selectedItem < 5 && GameState2.extendedLanguages) {
                GameState2.selectedItem = GameState2.flagImages.length - 1;
            }

            GameState2.slideX = 354;
            GameState2.slideOut = true;
        }
    }

    /**
     * Fire on the map opens that level's briefing. Briefing text keys are 34 + 2*level (level 2
     * gives 38), interleaved with the completion keys 33 + 2*level that advanceLevel sets. The
     * level's time limit is loaded here and old marks dropped.
     */
    private void handleMapKey(int keyCode, int action) {
        if (action == 8 || keyCode == 53) {
            this.lastFrameTime = System.currentTimeMillis();
            GameState2.briefingKey = 34 + this.currentLevel * 2;
            this.screenId = 12;
            this.dayTimer = GameState2.levelSeconds[this.currentLevel];
            this.loadScreenImages();
            this.clearMarks();
        }

    }

    /**
     * Up and down scroll the completion text. Fire goes to the final text (21) after level 10,
     * otherwise back to the map with its images reloaded.
     */
    private void handleLevelCompleteKey(int keyCode, int action) {
        if (action != 8 && keyCode != 53) {
            if (action != 1 && keyCode != 50) {
                if ((action == 6 || keyCode == 56) && GameState2.scrollOffset + GameState2.visibleRows + 1 <= this.textLineCount) {
                    ++GameState2.scrollOffset;
                }
            } else if (GameState2.scrollOffset - 1 >= 0) {
                --GameState2.scrollOffset;
            }
            return;
        }

        this.lastFrameTime = System.currentTimeMillis();
        if (this.currentLevel == 10) {
            this.screenId = 21;
        } else {
            this.screenId = 19;
            this.loadScreenImages();
        }

        GameState2.scrollOffset = 0;
    }

    /**
     * Serves the leave-level prompt (24) and the prompt on screen 29. Confirm on 24 returns to the
     * tool menu. Confirm on 29 enters the main menu with sound off. Cancel, fire or key 5 on
     * either goes to the main menu.
     */
    private void handleQuestionKey(int keyCode, int action) {
        if (isConfirmKey(keyCode, action)) {
            switch (this.screenId) {
                case 24:
                    this.screenId = 11;
                    return;
                case 29:
                    this.screenId = 2;
                    this.menuOptions = GameState2.mainMenuOptions;
                    if (GameState2.vietnameseBuild) {
                        // The Vietnamese main menu shows its sound entry in place of option 1.
                        // Writing 57 changes the shared mainMenuOptions array itself, so the label
                        // persists.
                        this.menuOptions[1] = 57;
                    }

                    GameState2.soundOn = false;
                    this.loadScreenImages();
                    break;
                default:
                    break;
            }
            return;
        }

        if (isCancelKey(keyCode, action) || action == 8 || keyCode == 53) {
            switch (this.screenId) {
                case 24:
                case 29:
                    this.screenId = 2;
                    this.menuOptions = GameState2.mainMenuOptions;
                    this.screenId = 2;
                    this.loadScreenImages();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Intro text before the first level. Cancel goes to the main menu, confirm or fire goes to the
     * world map, and up and down scroll.
     */
    private void handleIntroKey(int keyCode, int action) {
        if (isCancelKey(keyCode, action)) {
            this.screenId = 2;
            this.menuOptions = GameState2.mainMenuOptions;
            return;
        }

        if (!isConfirmKey(keyCode, action) && action != 8 && keyCode != 53) {
            if (action != 1 && keyCode != 50) {
                if ((action == 6 || keyCode == 56) && GameState2.scrollOffset + GameState2.visibleRows + 1 <= this.textLineCount) {
                    ++GameState2.scrollOffset;
                }
            } else if (GameState2.scrollOffset - 1 >= 0) {
                --GameState2.scrollOffset;
            }
            return;
        }

        this.lastFrameTime = System.currentTimeMillis();
        this.overlayOpen = false;
        this.screenId = 19;
    }

    /**
     * Final text after the last level. Fire returns to the main menu, and up and down scroll.
     */
    private void handleFinalTextKey(int keyCode, int action) {
        if (action != 8 && keyCode != 53) {
            if (action != 1 && keyCode != 50) {
                if ((action == 6 || keyCode == 56) && GameState2.scrollOffset + GameState2.visibleRows + 1 <= this.textLineCount) {
                    ++GameState2.scrollOffset;
                }
            } else if (GameState2.scrollOffset - 1 >= 0) {
                --GameState2.scrollOffset;
            }
            return;
        }

        this.screenId = 2;
        this.menuOptions = GameState2.mainMenuOptions;
    }

    private void handleSimpleKey(int keyCode, int action) {
        if (action == 8 || keyCode == 53) {
            this.screenId = 2;
            this.menuOptions = GameState2.mainMenuOptions;
            this.loadScreenImages();
        }

    }

    /**
     * Help text pages. Fire returns to the help menu (25) and resets the scroll, and up and down
     * scroll.
     */
    private void handleHelpTextKey(int keyCode, int action) {
        if (action != 8 && keyCode != 53) {
            if (action != 1 && keyCode != 50) {
                if ((action == 6 || keyCode == 56) && GameState2.scrollOffset + GameState2.visibleRows + 1 <= this.textLineCount) {
                    ++GameState2.scrollOffset;
                }
            } else if (GameState2.scrollOffset - 1 >= 0) {
                --GameState2.scrollOffset;
            }
            return;
        }

        this.screenId = 25;
        this.loadScreenImages();
        GameState2.scrollOffset = 0;
    }

    /**
     * Resets everything for a new game. Callers such as handleTimeUpKey and handleMainMenuKey then
     * choose the screen. The crop arrays are replaced, not cleared, so indices freed before the
     * reset do not carry over.
     */
    private void startNewGame() {
        GameState2.deltaCol = 1;
        GameState2.deltaRow = 1;
        this.clearMarks();
        this.removedCropSlots = new int[100];
        this.crops = new LevelSettings[100];
        this.freeSlotCount = 0;
        GameState2.toolIndex = 0;
        GameState2.toolType = -4;
        GameState2.levelNumber = 1;
        GameState2.coins = 1000;
        GameState2.xp = 0;
        this.currentLevel = 0;
        this.dayTimer = 600;
        this.secondsLeft = 59;
        GameState2.levelIndex = 0;
        this.clearGrid();
        GameState2.targetCol = 10;
        GameState2.targetRow = 19;
        GameState2.playerCol = 10;
        GameState2.playerRow = 19;
        // Places the target cell's top-left at screen (120, 160) whatever gridWidth is. Cell (19,
        // 10) lies at gridWidth*32 - 288 and 464 before the offset, and the offsets are
        // -gridWidth*32 + 408 and -304.
        GameState2.worldX = -(GameState2.gridWidth * 64 / 2) + 120 - ((GameState2.targetRow - 5) * -32 + (GameState2.targetCol - 5) * 32);
        GameState2.worldY = -((GameState2.targetRow - 5) * 16 + (GameState2.targetCol - 5) * 16);
        GameState2.viewMinX = this.initialViewMinX;
        GameState2.viewMinY = this.initialViewMinY;
        GameState2.viewMaxX = this.initialViewMaxX;
        GameState2.viewMaxY = this.initialViewMaxY;
        GameState2.savedMinX = this.initialViewMinX;
        GameState2.savedMinY = this.initialViewMinY;
        GameState2.savedMaxX = this.initialViewMaxX;
        GameState2.savedMaxY = this.initialViewMaxY;
        GameState2.savedWorldX = GameState2.worldX;
        GameState2.savedWorldY = GameState2.worldY;
        // slotRemaining gets a fresh table while slotTotals is not touched here.
        GameState2.slotRemaining = createInitialStock();
        GameState2.plantCount = 0;
        GameState2.targetCount = 10;
        GameState2.harvestedCount = 0;
        // plantKinds holds up to 40 harvested items, well above the basket target of 10.
        GameState2.plantKinds = new int[40];
    }

    /**
     * Builds a new array on each call, so slotRemaining and slotTotals never share rows. Each
     * level has five slot counts, and slots 3 and 4 are 0 in every level.
     */
    private static int[][] createInitialStock() {
        return new int[][]{{10, 0, 0, 0, 0}, {20, 10, 0, 0, 0}, {10, 15, 13, 0, 0}, {5, 30, 25, 0, 0}, {20, 25, 5, 0, 0}, {40, 15, 15, 0, 0}, {25, 25, 15, 0, 0}, {30, 10, 25, 0, 0}, {25, 45, 35, 0, 0}, {35, 50, 45, 0, 0}};
    }

    /**
     * On the time-up screen, confirm goes to the main menu at its first entry. Cancel, fire or key
     * 5 retries from the map. It reloads the last save if one exists, or starts a new game.
     */
    private void handleTimeUpKey(int keyCode, int action) {
        if (isConfirmKey(keyCode, action)) {
            this.screenId = 2;
            this.menuOptions = GameState2.mainMenuOptions;
            this.menuIndex = 0;
            return;
        }

        if (isCancelKey(keyCode, action) || action == 8 || keyCode == 53) {
            this.lastFrameTime = System.currentTimeMillis();
            this.overlayOpen = false;
            this.screenId = 19;
            this.saveSlot.readAll();
            if (this.saveSlot.count != 0) {
                this.loadGame();
                return;
            }

            this.startNewGame();
        }
    }

    // Save record: 40x40 two-digit tiles, two-digit level number, stage digit, three-digit xp, then coins.
    private void saveGame() {
        // The record is one string. The 40x40 tile codes come in row order as two digits each
        // (3200 characters), then levelNumber as two digits, currentLevel as one digit, xp as
        // three digits, and coins with as many digits as it has. Example tail: level 3, stage 2,
        // xp 7, coins 1450 gives "0320071450".
        String data = "";

        for (byte row = 0; row < 40; ++row) {
            for (byte col = 0; col < 40; ++col) {
                String cell;
                // Codes up to 8 get a leading zero and codes from 10 up are written as they are,
                // so every cell stays two characters.
                if (this.tileGrid[row][col] < 9) {
                    cell = "0" + String.valueOf(this.tileGrid[row][col]);
                } else {
                    cell = String.valueOf(this.tileGrid[row][col]);
                }

                data = data + cell;
            }
        }

        String levelPad = "";
        if (GameState2.levelNumber <= 9) {
            levelPad = "0";
        }

        String withLevel = data + String.valueOf(levelPad + GameState2.levelNumber);
        String withStage = withLevel + String.valueOf(this.currentLevel);
        String xpPad = "";
        // xp is zero-padded to three digits: 7 gives "007", 45 gives "045", 120 stays "120".
        if (GameState2.xp <= 99) {
            xpPad = "0";
        }

        if (GameState2.xp <= 9) {
            xpPad = "00";
        }

        String withXp = withStage + String.valueOf(xpPad + GameState2.xp);
        String record = withXp + String.valueOf(GameState2.coins);
        this.saveSlot.reset();
        this.saveSlot.put(record);
    }

    private void loadGame() {
        // Parses the record at the fixed positions saveGame writes: tiles at 0..3199, level at
        // 3200..3201, stage at 3202, xp at 3203..3205, and coins from 3206 to the end. levelIndex
        // is set to levelNumber - 1.
        String[] lines = this.saveSlot.readAll();
        int start = 0;
        int end = 2;

        for (byte row = 0; row < 40; ++row) {
            for (byte col = 0; col < 40; ++col) {
                this.tileGrid[row][col] = Integer.parseInt(lines[0].substring(start, end));
                start += 2;
                end += 2;
            }
        }

        GameState2.levelNumber = Integer.parseInt(lines[0].substring(start, end));
        GameState2.levelIndex = GameState2.levelNumber - 1;
        start += 2;
        ++end;
        this.currentLevel = Integer.parseInt(lines[0].substring(start, end));
        ++start;
        end += 3;
        GameState2.xp = Integer.parseInt(lines[0].substring(start, end));
        start += 3;
        int length = lines[0].length();
        GameState2.coins = Integer.parseInt(lines[0].substring(start, length));
        this.removedCropSlots = new int[100];
        this.crops = new LevelSettings[100];
        this.freeSlotCount = 0;
        GameState2.toolIndex = 0;
        GameState2.toolType = -4;
        GameState2.slotRemaining = createInitialStock();
        GameState2.slotTotals = createInitialStock();
        this.removedCropSlots = new int[100];
        this.crops = new LevelSettings[100];
        // After the load, every tile except code 5 is cleared and all crops dropped. Only code-5
        // tiles and the level, stage, xp and coin figures carry over from the save.
        this.clearGridKeepRocks();
        this.freeSlotCount = 0;
        GameState2.plantCount = 0;
        GameState2.harvestedCount = 0;
        GameState2.plantKinds = new int[40];
        this.secondsLeft = 59;
        GameState2.deltaCol = 1;
        GameState2.deltaRow = 1;
        this.clearMarks();
    }

    /**
     * Handles the four list menus. The meaning of menuIndex depends on screenId: 2 main, 4
     * settings, 22 continue or new game, 25 help. Cancel from any submenu returns to the main menu
     * at entry 0.
     */
    private void handleMainMenuKey(int keyCode, int action) {
        if (isCancelKey(keyCode, action)) {
            if (this.screenId != 2) {
                this.menuIndex = 0;
                this.screenId = 2;
                this.menuOptions = GameState2.mainMenuOptions;
            }
            return;
        }

        // Fire or key 5 acts on the highlighted entry for the current screen, and loadScreenImages
        // then runs for whatever screen results. Entries 4 and 5 act the same from every menu:
        // credits and exit.
        if (action == 8 || keyCode == 53) {
            switch (this.menuIndex) {
                case 0:
                    switch (this.screenId) {
                        // Main menu, entry 0: with a save present, offer continue or new game
                        // (22), otherwise go straight to the intro (23). readAll refreshes
                        // saveSlot.count.
                        case 2:
                            this.overlayOpen = false;
                            this.saveSlot.readAll();
                            if (this.saveSlot.count != 0) {
                                this.screenId = 22;
                                this.menuOptions = GameState2.continueOptions;
                                break;
                            }

                            this.screenId = 23;
                            break;
                        case 4:
                            this.screenId = 28;
                            this.overlayOpen = true;
                            break;
                        case 22:
                            this.loadGame();
                            this.lastFrameTime = System.currentTimeMillis();
                            this.overlayOpen = false;
                            this.screenId = 19;
                            this.loadScreenImages();
                            break;
                        case 25:
                            GameState2.messageKey = 30;
                            this.screenId = 6;
                            this.loadScreenImages();
                            this.overlayOpen = false;
                            break;
                        default:
                            break;
                    }
                    break;
                case 1:
                    switch (this.screenId) {
                        case 2:
                            // The Vietnamese build toggles sound in place and swaps entry 1's
                            // label between texts 56 and 57. The write goes into the shared
                            // options array.
                            if (GameState2.vietnameseBuild) {
                                if (!GameState2.soundOn) {
                                    this.menuOptions[1] = 56;
                                    GameState2.soundOn = true;
                                    break;
                                }

                                this.soundPlayer.stopPlayer((byte) 0);
                                this.menuOptions[1] = 57;
                                GameState2.soundOn = false;
                                break;
                            }

                            // The other builds open settings. Entry 1's label shows text 57 while
                            // sound is off, written into settingsOptions.
                            this.screenId = 4;
                            this.menuOptions = GameState2.settingsOptions;
                            if (!GameState2.soundOn) {
                                this.menuOptions[1] = 57;
                            }

                            this.menuIndex = 0;
                            break;
                        case 4:
                            this.screenId = 2;
                            this.menuOptions = GameState2.mainMenuOptions;
                            this.menuIndex = 1;
                            break;
                        case 22:
                            // New game from the continue menu empties the save slot first, so a
                            // later retry after time-up starts fresh unless advanceLevel has saved
                            // again.
                            this.saveSlot.reset();
                            this.startNewGame();
                            this.screenId = 23;
                            this.loadScreenImages();
                            break;
                        case 25:
                            GameState2.messageKey = 31;
                            this.screenId = 6;
                            this.loadScreenImages();
                            this.overlayOpen = false;
                            break;
                        default:
                            break;
                    }
                    break;
                case 2:
                    switch (this.screenId) {
                        case 2:
                            this.screenId = 25;
                            this.menuOptions = GameState2.helpOptions;
                            this.menuIndex = 0;
                            this.loadScreenImages();
                            break;
                        case 4:
                            this.screenId = 2;
                            this.menuOptions = GameState2.mainMenuOptions;
                            this.menuIndex = 1;
                            break;
                        case 22:
                            this.screenId = 2;
                            this.menuOptions = GameState2.mainMenuOptions;
                            this.menuIndex = 0;
                            break;
                        case 25:
                            GameState2.messageKey = 32;
                            this.screenId = 6;
                            this.loadScreenImages();
                            this.overlayOpen = false;
                            break;
                        default:
                            break;
                    }
                    break;
                case 3:
                    switch (this.screenId) {
                        case 25:
                            this.screenId = 2;
                            this.menuOptions = GameState2.mainMenuOptions;
                            this.menuIndex = 2;
                            this.loadScreenImages();
                            break;
                        default:
                            break;
                    }
                    break;
                case 4:
                    this.screenId = 5;
                    break;
                case 5:
                    this.exitRequested = true;
                    break;
                default:
                    break;
            }

            this.loadScreenImages();
            return;
        }

        // Up and down move menuIndex within the menu's bounds. On the main menu they skip index 3
        // when it is hidden: down from 2 lands on 4, and up from 4 lands on 2.
        if (action != 1 && keyCode != 50) {
            if (action == 6 || keyCode == 56) {
                if (this.menuIndex + 1 <= this.menuOptions.length - 1) {
                    ++this.menuIndex;
                }

                if (!this.gmgEnabledProp.equals("true") && this.screenId == 2 && this.menuIndex == 3) {
                    ++this.menuIndex;
                }
            }
        } else {
            if (this.menuIndex - 1 >= 0) {
                --this.menuIndex;
            }

            if (!this.gmgEnabledProp.equals("true") && this.screenId == 2 && this.menuIndex == 3) {
                --this.menuIndex;
            }
        }

    }

    /**
     * Fire or key 5 on the basket (17) or progress (18) screen returns to the tool menu.
     */
    private void handleBackKey(int keyCode, int action) {
        if (action == 8 || keyCode == 53) {
            this.screenId = 11;
        }

    }

    /**
     * Fire closes the level-up card and returns to the field with the item-name view reset.
     */
    private void handleLevelUpKey(int keyCode, int action) {
        if (action == 8 || keyCode == 53) {
            this.showItemName = false;
            this.screenId = 10;
        }

    }

    /**
     * Opened from the tool menu (overlayOpen), the goals card returns there. Opened at level
     * start, it enters the field and loads the field images.
     */
    private void handleLevelGoalsKey(int keyCode, int action) {
        if (action == 8 || keyCode == 53) {
            if (this.overlayOpen) {
                this.screenId = 11;
                return;
            }

            this.screenId = 10;
            this.loadScreenImages();
        }

    }

    /**
     * Level start runs map (19), then briefing (12), then goals (27), then field (10). Fire moves
     * from the briefing to the goals, and up and down scroll.
     */
    private void handleBriefingKey(int keyCode, int action) {
        if (action != 8 && keyCode != 53) {
            if (action != 1 && keyCode != 50) {
                if ((action == 6 || keyCode == 56) && GameState2.scrollOffset + GameState2.visibleRows + 1 <= this.textLineCount) {
                    ++GameState2.scrollOffset;
                }
            } else if (GameState2.scrollOffset - 1 >= 0) {
                --GameState2.scrollOffset;
            }
            return;
        }

        GameState2.scrollOffset = 0;
        this.screenId = 27;
    }

    private void clearGrid() {
        for (byte row = 0; row < 40; ++row) {
            for (byte col = 0; col < 40; ++col) {
                this.tileGrid[row][col] = 0;
            }
        }

    }

    /**
     * Clears every tile except code 5, which loadGame relies on to keep those tiles.
     */
    private void clearGridKeepRocks() {
        for (byte row = 0; row < 40; ++row) {
            for (byte col = 0; col < 40; ++col) {
                if (!isPaused() && this.tileGrid[row][col] != 5) {
                    this.tileGrid[row][col] = 0;
                }
            }
        }

    }

    /**
     * Applies the destroy tool to the marked area. Each cell marked with a tool value loses every
     * crop on it, with their slots freed for reuse, and becomes tile 0. All marks are then
     * cleared, red ones included.
     */
    private void clearPlantings() {
        for (byte row = 0; row < 40; ++row) {
            for (byte col = 0; col < 40; ++col) {
                if (this.markGrid[row][col] != GameState2.markedValue && this.markGrid[row][col] != 0) {
                    for (int crop = 0; crop < GameState2.plantCount; ++crop) {
                        if (this.crops[crop].cellX == col && this.crops[crop].cellY == row) {
                            this.crops[crop].cellX = 1000;
                            this.crops[crop].cellY = 1000;
                            this.removedCropSlots[this.freeSlotCount] = crop;
                            ++this.freeSlotCount;
                        }
                    }

                    this.tileGrid[row][col] = 0;
                }

                this.markGrid[row][col] = 0;
            }
        }

    }

    private void clearMarks() {
        for (byte row = 0; row < 40; ++row) {
            for (byte col = 0; col < 40; ++col) {
                this.markGrid[row][col] = 0;
            }
        }

    }

    /**
     * Called once for each grid cell. Cells inside the half-open rectangle get the toolType when
     * canPlantAt allows it, and markedValue otherwise. Cells outside are cleared. The first
     * allowed cell in row-major order becomes the walk start in cursorCol and cursorRow.
     */
    private void markArea(int col, int row, int minCol, int minRow, int maxCol, int maxRow) {
        if (row >= minRow && row < maxRow && col >= minCol && col < maxCol) {
            if (!this.canPlantAt(col, row)) {
                this.markGrid[row][col] = GameState2.markedValue;
                return;
            }

            this.markGrid[row][col] = GameState2.toolType;
            if (!this.hasPendingAction) {
                this.cursorCol = col;
                this.cursorRow = row;
                this.hasPendingAction = true;
            }
        } else {
            this.markGrid[row][col] = 0;
        }

    }

    /**
     * Turns the target cell plus the signed deltas into a rectangle and re-marks the whole grid. A
     * positive delta covers target..target+delta-1, a negative one target+delta..target. Example:
     * target col 10, row 19 with deltaCol 3, deltaRow 2 covers cols 10..12 and rows 19..20.
     * hasPendingAction ends true only if some cell is allowed.
     */
    private void updateCursorBounds() {
        this.hasPendingAction = false;

        for (int row = 0; row < GameState2.gridHeight; ++row) {
            for (int col = 0; col < GameState2.gridWidth; ++col) {
                if (GameState2.targetRow > GameState2.targetRow + GameState2.deltaRow && GameState2.targetCol > GameState2.targetCol + GameState2.deltaCol) {
                    this.markArea(col, row, GameState2.targetCol + GameState2.deltaCol, GameState2.deltaRow + GameState2.targetRow, GameState2.targetCol + 1, GameState2.targetRow + 1);
                } else if (GameState2.targetRow < GameState2.targetRow + GameState2.deltaRow && GameState2.targetCol < GameState2.targetCol + GameState2.deltaCol) {
                    this.markArea(col, row, GameState2.targetCol, GameState2.targetRow, GameState2.deltaCol + GameState2.targetCol, GameState2.deltaRow + GameState2.targetRow);
                } else if (GameState2.targetRow > GameState2.targetRow + GameState2.deltaRow && GameState2.targetCol < GameState2.targetCol + GameState2.deltaCol) {
                    this.markArea(col, row, GameState2.targetCol, GameState2.targetRow + GameState2.deltaRow, GameState2.targetCol + GameState2.deltaCol, GameState2.targetRow + 1);
                } else if (GameState2.targetRow < GameState2.targetRow + GameState2.deltaRow && GameState2.targetCol > GameState2.targetCol + GameState2.deltaCol) {
                    this.markArea(col, row, GameState2.deltaCol + GameState2.targetCol, GameState2.targetRow, GameState2.targetCol + 1, GameState2.deltaRow + GameState2.targetRow);
                }
            }
        }

    }

    /**
     * Cancel leaves the tool menu with no tool. Fire acts on the buildMenuMap entry under the
     * cursor: 1 harvest, 2 walk, 4 plow and 5 destroy pick a tool and return to the field. 3 shows
     * the briefing over the field, 6 asks about leaving, 7 shows the basket, 8 opens the shop, and
     * 9 shows progress.
     */
    private void handleToolMenuKey(int keyCode, int action) {
        if (isCancelKey(keyCode, action)) {
            GameState2.toolType = 0;
            GameState2.toolIndex = 0;
            this.screenId = 10;
            this.hideCursor = false;
            return;
        }

        if (action == 8 || keyCode == 53) {
            switch (GameState2.buildMenuMap[GameState2.menuRow][GameState2.menuCol]) {
                case 1:
                    GameState2.toolType = 4;
                    GameState2.toolIndex = 4;
                    this.screenId = 10;
                    this.hideCursor = false;
                    return;
                case 2:
                    GameState2.toolType = 0;
                    GameState2.toolIndex = 0;
                    this.screenId = 10;
                    this.hideCursor = false;
                    return;
                case 3:
                    this.overlayOpen = true;
                    this.screenId = 12;
                    return;
                case 4:
                    GameState2.toolType = 1;
                    GameState2.toolIndex = 1;
                    this.screenId = 10;
                    this.hideCursor = false;
                    return;
                case 5:
                    GameState2.toolType = 6;
                    GameState2.toolIndex = 6;
                    this.screenId = 10;
                    this.hideCursor = false;
                    return;
                case 6:
                    this.screenId = 24;
                    this.hideCursor = false;
                    return;
                case 7:
                    this.screenId = 17;
                    this.harvestedKinds = 0;

                    // Counts harvested items by plant kind. Only the first seven kinds are counted
                    // and shown. An eighth new kind is written to the spare last row, which the
                    // count does not include, and is overwritten by any later new kind.
                    for (byte item = 0; item < GameState2.harvestedCount; ++item) {
                        boolean found = false;

                        for (byte kind = 0; kind < this.harvestedKinds; ++kind) {
                            if (this.harvestedItems[kind][0] == GameState2.plantKinds[item]) {
                                ++this.harvestedItems[kind][1];
                                found = true;
                                break;
                            }
                        }

                        if (!found) {
                            this.harvestedItems[this.harvestedKinds][0] = GameState2.plantKinds[item];
                            this.harvestedItems[this.harvestedKinds][1] = 1;
                            ++this.harvestedKinds;
                            if (this.harvestedKinds > 7) {
                                --this.harvestedKinds;
                            }
                        }
                    }

                    return;
                case 8:
                    this.screenId = 14;
                    this.configureShopItem();
                    this.loadScreenImages();
                    this.actionLocked = false;
                    GameState2.arrowOffset = 120;
                    return;
                case 9:
                    this.screenId = 18;
                    break;
                default:
                    break;
            }
            return;
        }

        // The menu is a cross. Up and down move only in column 1, over rows 0..3 with wrap. Left
        // and right move only in row 2, over columns 0..5 with wrap.
        if (action != 2 && keyCode != 52) {
            if (action != 5 && keyCode != 54) {
                if (action != 1 && keyCode != 50) {
                    if ((action == 6 || keyCode == 56) && GameState2.menuCol == 1) {
                        ++GameState2.menuRow;
                        if (GameState2.menuRow > 3) {
                            GameState2.menuRow = 0;
                        }
                    }
                } else if (GameState2.menuCol == 1) {
                    --GameState2.menuRow;
                    if (GameState2.menuRow < 0) {
                        GameState2.menuRow = 3;
                    }
                }
            } else if (GameState2.menuRow == 2) {
                ++GameState2.menuCol;
                if (GameState2.menuCol > 5) {
                    GameState2.menuCol = 0;
                }
            }
        } else if (GameState2.menuRow == 2) {
            --GameState2.menuCol;
            if (GameState2.menuCol < 0) {
                GameState2.menuCol = 5;
            }
        }

    }

    /**
     * Cancel returns to the tool menu. Confirm or fire on an open item picks it, and a locked item
     * ignores the press. Left and right cycle the 13 seeds or 3 upgrades with wrap unless
     * actionLocked, and the shown figures are recomputed after every move.
     */
    private void handleShopKey(int keyCode, int action) {
        if (isCancelKey(keyCode, action)) {
            this.screenId = 11;
            return;
        }

        if (isConfirmKey(keyCode, action) || action == 8 || keyCode == 53) {
            if (this.isItemLocked()) {
                return;
            }

            this.hideCursor = false;
            this.screenId = 10;
            // Each seed sets its cursor image index (toolIndex) and its plant sheet index
            // (plantIndex), then planting mode, and the field screen set above takes over.
            switch (this.shopTab) {
                case 0:
                    switch (GameState2.shopItem) {
                        case 0:
                            GameState2.toolIndex = 7;
                            GameState2.plantIndex = 0;
                            break;
                        case 1:
                            GameState2.toolIndex = 2;
                            GameState2.plantIndex = 1;
                            break;
                        case 2:
                            GameState2.toolIndex = 17;
                            GameState2.plantIndex = 2;
                            break;
                        case 3:
                            GameState2.toolIndex = 14;
                            GameState2.plantIndex = 3;
                            break;
                        case 4:
                            GameState2.toolIndex = 18;
                            GameState2.plantIndex = 4;
                            break;
                        case 5:
                            GameState2.toolIndex = 9;
                            GameState2.plantIndex = 5;
                            break;
                        case 6:
                            GameState2.toolIndex = 11;
                            GameState2.plantIndex = 6;
                            break;
                        case 7:
                            GameState2.toolIndex = 13;
                            GameState2.plantIndex = 7;
                            break;
                        case 8:
                            GameState2.toolIndex = 12;
                            GameState2.plantIndex = 8;
                            break;
                        case 9:
                            GameState2.toolIndex = 10;
                            GameState2.plantIndex = 9;
                            break;
                        case 10:
                            GameState2.toolIndex = 3;
                            GameState2.plantIndex = 10;
                            break;
                        case 11:
                            GameState2.toolIndex = 15;
                            GameState2.plantIndex = 11;
                            break;
                        case 12:
                            GameState2.toolIndex = 16;
                            GameState2.plantIndex = 12;
                            break;
                        default:
                            break;
                    }

                    GameState2.toolType = 2;
                    return;
                case 1:
                    // Upgrade tab: with coins at or above the cost it returns leaving the field
                    // screen set. Otherwise the shop screen is restored and reloaded.
                    if (GameState2.coins >= GameState2.cost) {
                        return;
                    }

                    this.screenId = 14;
                    this.loadScreenImages();
                    break;
                default:
                    break;
            }
            return;
        }

        if (action == 2 || keyCode == 52) {
            if (!this.actionLocked) {
                switch (this.shopTab) {
                    case 0:
                        --GameState2.shopItem;
                        if (GameState2.shopItem < 0) {
                            GameState2.shopItem = 12;
                        }
                        break;
                    case 1:
                        --GameState2.upgradeChoice;
                        if (GameState2.upgradeChoice < 0) {
                            GameState2.upgradeChoice = 2;
                        }
                        break;
                    default:
                        break;
                }
            }

            this.configureShopItem();
            return;
        }

        if (action == 5 || keyCode == 54) {
            if (!this.actionLocked) {
                switch (this.shopTab) {
                    case 0:
                        ++GameState2.shopItem;
                        if (GameState2.shopItem > 12) {
                            GameState2.shopItem = 0;
                        }
                        break;
                    case 1:
                        ++GameState2.upgradeChoice;
                        if (GameState2.upgradeChoice > 2) {
                            GameState2.upgradeChoice = 0;
                        }
                        break;
                    default:
                        break;
                }
            }

            this.configureShopItem();
        }

    }

    /**
     * Draws the shop over the field, with all positions shifted by the layout offsets. Tab 0 shows
     * the seed icon, name, cost, sale price and xp. Tab 1 shows cost and price, plus either a
     * short-of-coins message (text 72) or the upgrade's name.
     */
    private void drawShopScreen(Graphics g) {
        this.drawGameWorld(g);
        g.drawImage(GameState2.shopBackground, 0 + this.offsetX, 100 + this.offsetY, 20);
        switch (this.shopTab) {
            case 0: {
                g.drawImage(GameState2.marketSelected, 60 + this.offsetX, 220 + this.offsetY, 3);
                g.drawImage(GameState2.seedImages[GameState2.shopItem], 60 + this.offsetX, 220 + this.offsetY, 3);
                TextRenderer.draw(g, 120 + this.offsetX, 127 + this.offsetY, 1, GameState2.yellowImage, this.textTable.get(97), GameState2.glyphWidth, GameState2.alphabet, 20);
                TextRenderer.draw(g, 120 + this.offsetX, 160 + this.offsetY, 1, GameState2.hardYellowImage, this.getCropName(GameState2.shopItem), GameState2.glyphWidth, GameState2.alphabet, 20);
                int labelX = 94 + this.offsetX;
                int valueX = 154 + this.offsetX;
                TextRenderer.draw(g, labelX, 180 + this.offsetY, 4, GameState2.darkMediumImage, this.textTable.get(73), GameState2.glyphWidthMedium, GameState2.alphabet, 15);
                TextRenderer.draw(g, valueX, 180 + this.offsetY, 4, GameState2.whiteMediumImage, String.valueOf(GameState2.cost), GameState2.glyphWidthMedium, GameState2.alphabet, 15);
                TextRenderer.draw(g, labelX, 202 + this.offsetY, 4, GameState2.darkMediumImage, this.textTable.get(74), GameState2.glyphWidthMedium, GameState2.alphabet, 15);
                TextRenderer.draw(g, valueX, 202 + this.offsetY, 4, GameState2.whiteMediumImage, String.valueOf(GameState2.sellPrice), GameState2.glyphWidthMedium, GameState2.alphabet, 15);
                TextRenderer.draw(g, labelX, 224 + this.offsetY, 4, GameState2.darkMediumImage, "XP:", GameState2.glyphWidthMedium, GameState2.alphabet, 15);
                TextRenderer.draw(g, valueX, 224 + this.offsetY, 4, GameState2.whiteMediumImage, String.valueOf(GameState2.xpGain), GameState2.glyphWidthMedium, GameState2.alphabet, 15);
                break;
            }
            case 1: {
                TextRenderer.draw(g, 120 + this.offsetX, 127 + this.offsetY, 1, GameState2.yellowImage, this.textTable.get(96), GameState2.glyphWidth, GameState2.alphabet, 20);
                int labelX = 118 + this.offsetX;
                int valueX = 152 + this.offsetX;
                TextRenderer.draw(g, labelX, 180 + this.offsetY, 4, GameState2.darkSmallImage, this.textTable.get(73), GameState2.glyphWidthSmall, GameState2.alphabet, 10);
                TextRenderer.draw(g, valueX, 180 + this.offsetY - 2, 4, GameState2.whiteSmallImage, String.valueOf(GameState2.cost), GameState2.glyphWidthSmall, GameState2.alphabet, 10);
                TextRenderer.draw(g, labelX, 202 + this.offsetY, 4, GameState2.darkSmallImage, this.textTable.get(74), GameState2.glyphWidthSmall, GameState2.alphabet, 10);
                TextRenderer.draw(g, valueX, 202 + this.offsetY - 2, 4, GameState2.whiteSmallImage, String.valueOf(GameState2.sellPrice), GameState2.glyphWidthSmall, GameState2.alphabet, 10);
                if (!this.isItemLocked() && GameState2.coins < GameState2.cost) {
                    TextRenderer.draw(g, 120 + this.offsetX, 250 + this.offsetY, 1, GameState2.hardYellowImage, this.textTable.get(72), GameState2.glyphWidth, GameState2.alphabet, 20);
                    break;
                }

                TextRenderer.draw(g, 120 + this.offsetX, 250 + this.offsetY, 1, GameState2.hardYellowImage, this.getModeName(GameState2.upgradeChoice), GameState2.glyphWidth, GameState2.alphabet, 20);
                break;
            }
            default:
                break;
        }

        // The lock icon shows whenever isItemLocked holds, on either tab.
        if (this.isItemLocked()) {
            g.drawImage(GameState2.lockImage, 44 + this.offsetX, 236 + this.offsetY, 20);
        }

        // arrowOffset is set to 120 when the shop opens, which puts both arrows at y 200 plus
        // offsetY.
        g.drawImage(GameState2.arrowLeftImage, 0 + this.offsetX, GameState2.arrowOffset - 0 + this.offsetY + 80, 20);
        g.drawImage(GameState2.arrowRightImage, 215 + this.offsetX, GameState2.arrowOffset - 0 + this.offsetY + 80, 20);
        TextRenderer.draw(g, 12 + this.offsetX, 302 + this.offsetY, 4, GameState2.whiteSmallImage, this.textTable.get(29), GameState2.glyphWidthSmall, GameState2.alphabet, 10);
        TextRenderer.draw(g, 195 + this.offsetX, 302 + this.offsetY, 4, GameState2.whiteSmallImage, "Ok", GameState2.glyphWidthSmall, GameState2.alphabet, 10);
    }

    // Reads one character per text entry from index 2 on into rows of 26.
    private char[][] loadUnicodeTable(String resource) {
        // The table holds 10 rows of 26, so at most 260 entries fit. Entries 0 and 1 are skipped,
        // and reading stops at the first missing entry. This loads into textTable, which also
        // serves the UI text, so loadLanguageText must run after it.
        int col = 0;
        int key = 2;
        char[][] table = new char[10][26];
        int row = 0;

        try {
            InputStream stream = this.getClass().getResourceAsStream(resource);
            this.textTable.load(null, stream, 58, 630);

            for (; this.textTable.get(key) != null; ++key) {
                // Entries fill rows left to right. Entry 2 goes to row 0, column 0, entry 27 to
                // row 0, column 25, and entry 28 to row 1, column 0.
                if (col > 25) {
                    ++row;
                    col = 0;
                }

                table[row][col] = this.textTable.get(key).charAt(0);
                ++col;
            }

            stream.close();
        } catch (IOException e) {
        }

        return table;
    }

    /**
     * Decides whether the current tool can act on a cell. Plowing needs tile 0 or 4, planting
     * needs tilled tile 1, and harvest needs tile 2 with a crop at frame 5..7 on it. The destroy
     * tool (6) accepts any cell, and every other tool type none.
     */
    private boolean canPlantAt(int col, int row) {
        boolean allowed = false;
        switch (GameState2.toolType) {
            case 1:
                if (this.tileGrid[row][col] != 0 && this.tileGrid[row][col] != 4) {
                    return allowed;
                }

                return true;
            case 2:
            case 3:
                if (this.tileGrid[row][col] == 1) {
                    break;
                }

                return allowed;
            case 4:
                for (int crop = 0; crop < GameState2.plantCount; ++crop) {
                    if (this.crops[crop].cellY == row && this.crops[crop].cellX == col && this.crops[crop].frame >= 5 && this.crops[crop].frame < 8 && this.tileGrid[row][col] == 2) {
                        allowed = true;
                    }
                }

                return allowed;
            case 6:
                break;
            default:
                return allowed;
        }

        allowed = true;
        return allowed;
    }

    /**
     * Area selection (screen 13) after a tool is picked. Arrow keys grow the rectangle from the
     * target, and fire applies the tool. The deltas go back to 1 after each confirm.
     */
    private void handleAreaSelectKey(int keyCode, int action) {
        if (action == 8 || keyCode == 53) {
            this.screenId = 10;
            this.updateCursorBounds();
            GameState2.deltaCol = 1;
            GameState2.deltaRow = 1;
            // With an allowed cell, the destroy tool clears the area at once. Other tools walk
            // from the saved camera to the first allowed cell, and advanceToNextCell then chains
            // through the rest. With no allowed cell the marks are simply dropped.
            if (this.hasPendingAction) {
                if (!isPaused()) {
                    if (GameState2.toolIndex == 6) {
                        this.clearPlantings();
                    } else {
                        this.walking = true;
                        this.stepCounter = 0;
                        GameState2.worldX = GameState2.savedWorldX;
                        GameState2.worldY = GameState2.savedWorldY;
                        GameState2.viewMinX = GameState2.savedMinX;
                        GameState2.viewMinY = GameState2.savedMinY;
                        GameState2.viewMaxX = GameState2.savedMaxX;
                        GameState2.viewMaxY = GameState2.savedMaxY;
                        GameState2.targetCol = this.cursorCol;
                        GameState2.targetRow = this.cursorRow;
                        this.computePath();
                    }
                } else {
                    this.screenId = 15;
                }
            } else {
                this.clearMarks();
            }

            this.hasPendingAction = false;
        } else if (action == 1 || keyCode == 50) {
            --GameState2.deltaCol;
            if (GameState2.deltaCol == 0) {
                --GameState2.deltaCol;
            }

            // Valid range checks come first, and the step is undone when it fails. Example:
            // deltaCol -2 pressing up tries -3, fails the -2 bound, and returns to -2.
            if (GameState2.deltaCol >= -2 && GameState2.deltaCol + GameState2.targetCol >= GameState2.minCol) {
                if ((GameState2.cursorScreenX + GameState2.deltaCol * 32 <= 0 || GameState2.cursorScreenY + GameState2.deltaRow * 16 <= 0) && GameState2.targetCol + GameState2.deltaCol >= GameState2.minCol) {
                    GameState2.worldX += 32;
                    GameState2.worldY += 16;
                    --GameState2.viewMinX;
                    --GameState2.viewMaxX;
                }
            } else {
                ++GameState2.deltaCol;
            }

            this.updateCursorBounds();
        } else if (action == 6 || keyCode == 56) {
            // Down grows deltaCol up to 3, and the bound of 3 covers three columns starting at the
            // target. The other two keys work the same way on deltaRow: right shrinks it toward
            // -2, left grows it toward 3.
            ++GameState2.deltaCol;
            if (GameState2.deltaCol == 0) {
                ++GameState2.deltaCol;
            }

            if (GameState2.deltaCol <= 3 && GameState2.deltaCol + GameState2.targetCol <= GameState2.maxCol) {
                if ((GameState2.cursorScreenX + GameState2.deltaCol * 32 > 200 || GameState2.cursorScreenY + GameState2.deltaRow * 16 >= 280) && GameState2.targetCol + GameState2.deltaCol <= GameState2.maxCol) {
                    GameState2.worldX -= 32;
                    GameState2.worldY -= 16;
                    ++GameState2.viewMinX;
                    ++GameState2.viewMaxX;
                }
            } else {
                --GameState2.deltaCol;
            }

            this.updateCursorBounds();
        } else if (action == 5 || keyCode == 54) {
            --GameState2.deltaRow;
            if (GameState2.deltaRow == 0) {
                --GameState2.deltaRow;
            }

            if (GameState2.deltaRow >= -2 && GameState2.deltaRow + GameState2.targetRow >= GameState2.minRow) {
                if ((GameState2.cursorScreenX + GameState2.deltaCol * 32 > 200 || GameState2.cursorScreenY + GameState2.deltaRow * 16 <= 0) && GameState2.targetRow + GameState2.deltaRow >= GameState2.minRow) {
                    GameState2.worldX -= 32;
                    GameState2.worldY += 16;
                    --GameState2.viewMinY;
                    --GameState2.viewMaxY;
                }
            } else {
                ++GameState2.deltaRow;
            }

            this.updateCursorBounds();
        } else if (action == 2 || keyCode == 52) {
            ++GameState2.deltaRow;
            if (GameState2.deltaRow == 0) {
                ++GameState2.deltaRow;
            }

            if (GameState2.deltaRow <= 3 && GameState2.deltaRow + GameState2.targetRow <= GameState2.maxRow) {
                if ((GameState2.cursorScreenX + GameState2.deltaCol * 32 <= 0 || GameState2.cursorScreenY + GameState2.deltaRow * 16 >= 280) && GameState2.targetRow + GameState2.deltaRow <= GameState2.maxRow) {
                    GameState2.worldX += 32;
                    GameState2.worldY -= 16;
                    ++GameState2.viewMinY;
                    ++GameState2.viewMaxY;
                }
            } else {
                --GameState2.deltaRow;
            }

            this.updateCursorBounds();
        }

    }

    /**
     * Field screen. Cancel opens the tool menu. Fire with a cell tool enters area selection, fire
     * with the upgrade tool clears it, and fire with no tool walks to the target. Arrow keys move
     * the target within the min/max range.
     */
    private void handleWalkKey(int keyCode, int action) {
        if (isCancelKey(keyCode, action)) {
            this.screenId = 11;
            return;
        }

        if (action == 8 || keyCode == 53) {
            if (GameState2.toolIndex != 0 && GameState2.toolIndex != 5) {
                if (!isPaused()) {
                    this.screenId = 13;
                    return;
                }

                this.screenId = 15;
                return;
            }

            if (GameState2.toolIndex == 5) {
                if (!isPaused()) {
                    GameState2.toolType = 0;
                    GameState2.toolIndex = 0;
                    return;
                }

                this.screenId = 15;
                return;
            }

            if (!isPaused()) {
                this.walking = true;
                this.stepCounter = 0;
                GameState2.worldX = GameState2.savedWorldX;
                GameState2.worldY = GameState2.savedWorldY;
                GameState2.viewMinX = GameState2.savedMinX;
                GameState2.viewMinY = GameState2.savedMinY;
                GameState2.viewMaxX = GameState2.savedMaxX;
                GameState2.viewMaxY = GameState2.savedMaxY;
                this.computePath();
                return;
            }

            this.screenId = 15;
        } else if (action == 1 || keyCode == 50) {
            // Up moves the target one column back, which is up-left on screen. The world scrolls
            // when the cursor is within 64 px of the left edge or 32 px of the top. The target is
            // clamped after the scroll test, so a move past minCol is undone.
            --GameState2.targetCol;
            if ((GameState2.cursorScreenX - 64 <= 0 || GameState2.cursorScreenY - 32 <= 0) && GameState2.targetCol >= GameState2.minCol) {
                GameState2.worldX += 32;
                GameState2.worldY += 16;
                --GameState2.viewMinX;
                --GameState2.viewMaxX;
            }

            // The clamp runs after the scroll, and the scroll test also requires the new column to
            // be in range. A blocked move therefore neither scrolls nor moves.
            if (GameState2.targetCol < GameState2.minCol) {
                ++GameState2.targetCol;
            }
        } else if (action == 6 || keyCode == 56) {
            ++GameState2.targetCol;
            if ((GameState2.cursorScreenX + 64 >= 240 || GameState2.cursorScreenY + 32 >= 320) && GameState2.targetCol <= GameState2.maxCol) {
                GameState2.worldX -= 32;
                GameState2.worldY -= 16;
                ++GameState2.viewMinX;
                ++GameState2.viewMaxX;
            }

            if (GameState2.targetCol > GameState2.maxCol) {
                --GameState2.targetCol;
            }
        } else if (action == 5 || keyCode == 54) {
            --GameState2.targetRow;
            if ((GameState2.cursorScreenY - 32 <= 0 || GameState2.cursorScreenX + 64 >= 240) && GameState2.targetRow >= GameState2.minRow) {
                GameState2.worldX -= 32;
                GameState2.worldY += 16;
                --GameState2.viewMinY;
                --GameState2.viewMaxY;
            }

            if (GameState2.targetRow < GameState2.minRow) {
                ++GameState2.targetRow;
            }
        } else if (action == 2 || keyCode == 52) {
            ++GameState2.targetRow;
            if ((GameState2.cursorScreenY + 32 >= 320 || GameState2.cursorScreenX - 64 <= 0) && GameState2.targetRow <= GameState2.maxRow) {
                GameState2.worldX += 32;
                GameState2.worldY -= 16;
                ++GameState2.viewMinY;
                ++GameState2.viewMaxY;
            }

            if (GameState2.targetRow > GameState2.maxRow) {
                --GameState2.targetRow;
            }
        }

    }

    /**
     * Nearest-neighbour scaling. Each output pixel takes the source pixel at x*sourceWidth/width
     * and y*sourceHeight/height. Example: a 120 px source scaled to 240 maps output x 0 and 1 to
     * source 0, and 2 and 3 to source 1. Alpha is kept in the new image.
     */
    private static Image scaleImage(Image source, int width, int height) {
        int sourceWidth = source.getWidth();
        int sourceHeight = source.getHeight();
        int[] sourcePixels = new int[sourceWidth * sourceHeight];
        source.getRGB(sourcePixels, 0, sourceWidth, 0, 0, sourceWidth, sourceHeight);
        int[] scaledPixels = new int[width * height];

        for (int y = 0; y < height; ++y) {
            int sourceY = y * sourceHeight / height;

            for (int x = 0; x < width; ++x) {
                scaledPixels[width * y + x] = sourcePixels[sourceWidth * sourceY + x * sourceWidth / width];
            }
        }

        return Image.createRGBImage(scaledPixels, width, height, true);
    }

    // Right soft key codes of the supported handsets.
    private static boolean isConfirmKey(int keyCode, int action) {
        // Action 0 is what keyPressed leaves when getGameAction has no mapping. Key codes 112 and
        // 113 match whatever the action.
        if (action == 0 && keyCode == -22
                || (action == Integer.MIN_VALUE || action == 0) && keyCode == -7
                || (action == 8 || action == 0) && keyCode == -4
                || action == 0 && keyCode == 57346
                || action == 8 && keyCode == -7
                || action == 0 && keyCode == 22
                || action == 0 && keyCode == -203
                || keyCode == 112) {
            return true;
        }

        return false;
    }

    // Left soft key codes of the supported handsets.
    private static boolean isCancelKey(int keyCode, int action) {
        if (action == 0 && keyCode == -21
                || (action == Integer.MIN_VALUE || action == 0) && keyCode == -6
                || (action == 8 || action == 0) && keyCode == -1
                || action == 0 && keyCode == 57345
                || action == 8 && keyCode == -6
                || action == 0 && keyCode == 21
                || action == 0 && keyCode == -202
                || keyCode == 113) {
            return true;
        }

        return false;
    }

    /**
     * Opens url, or when url is null the URL_ECAP_GMG application property, through
     * platformRequest. Whether the request succeeds or fails, exitRequested is set, so the run
     * loop ends and the application exits. Nothing happens once an exit is already underway or
     * when no URL is found.
     */
    private void openUrl(String url) {
        if (!this.exitRequested) {
            String target;
            if (url == null) {
                target = this.midlet.getAppProperty("URL_ECAP_GMG");
            } else {
                target = url;
            }

            if (target != null) {
                try {
                    this.midlet.platformRequest(target);
                } catch (ConnectionNotFoundException e) {
                    this.exitRequested = true;
                }

                this.exitRequested = true;
            }
        }

    }

    /**
     * These copy the view bounds at construction. run() copies them again after startup, and
     * startNewGame restores the view from them.
     */
    public int initialViewMinX = GameState2.viewMinX;
    public int initialViewMinY = GameState2.viewMinY;
    public int initialViewMaxX = GameState2.viewMaxX;
    public int initialViewMaxY = GameState2.viewMaxY;
    public Thread gameThread;
    public boolean showItemName = false;
    /**
     * Text keys of the menu on screen. It is usually assigned one of the GameState2 option arrays,
     * so writes through it change that shared array.
     */
    public int[] menuOptions = new int[5];
    public int menuIndex = 0;
    public int introFrame = 0;
    public int offsetX = 0;
    public int offsetY = 0;
    public String statusText = "";
    /**
     * Shared timer for the splash delays, slide steps, the main-menu replay and the screen-change
     * waits. Several handlers reset it when switching screens so the next timed step starts fresh.
     */
    public long lastFrameTime = 0L;
    public long lastBlinkTime = 0L;
    public boolean blinkOn = false;
    public int pendingCoins = 0;
    public boolean hasPendingAction = false;
    /**
     * Set when a path search leaves the field range in that direction, and read by the row-first
     * search to skip that move.
     */
    public boolean blockedLeft = false;
    public boolean blockedUp = false;
    public boolean blockedRight = false;
    public boolean blockedDown = false;
    /**
     * Index of the delivery level, 0..9. It reaches 10 after the last level, which the completion
     * handler treats as the end of the game.
     */
    public int currentLevel = 0;
    /**
     * Count of completed path cells and index of the next direction in pathDirections.
     */
    public int stepCounter = 0;
    /**
     * Line count from the last wrapText call, read by the draw loops and the scroll bounds.
     */
    public int textLineCount = 0;
    public long lastAnimTime = 0L;
    /**
     * Per-tick walk offsets. Four ticks of 8 and 4 px cover one 32x16 px isometric cell step.
     */
    private int walkStepX = 8;
    private int walkStepY = 4;
    public byte shopTab = 0;
    /**
     * Queued directions (1..4) for the walk, built by computePath and extended one step at a time
     * by advanceToNextCell.
     */
    public int[] pathDirections = new int[180];
    /**
     * Crop objects at indices below plantCount. A collected or destroyed crop stays in place at
     * 1000, 1000 until plantSeed reuses its index from removedCropSlots.
     */
    public LevelSettings[] crops = new LevelSettings[100];
    public int[] removedCropSlots = new int[100];
    /**
     * Number of reusable crop indices on the removedCropSlots stack.
     */
    public int freeSlotCount = 0;
    public boolean exitRequested = false;
    public int pathLength = 0;
    public boolean hideCursor = false;
    public boolean actionLocked = false;
    /**
     * Current screen, dispatched on by paint and keyPressed. It starts at -1, which both ignore,
     * until run() sets 0.
     */
    public byte screenId = -1;
    public SoundPlayer soundPlayer = null;
    /**
     * First allowed cell of the marked area, where the walk for an area action starts.
     */
    public int cursorCol = -1;
    public int cursorRow = -1;
    /**
     * True while a path or tool chain is running. The field and area-select keys are ignored while
     * it is set.
     */
    public boolean walking = false;
    public Main midlet;
    public TextTable textTable;
    public TextTable infoTextTable;
    public TextTable levelData;
    public SaveStore saveSlot = null;
    public SaveStore secondSaveSlot = null;
    public String gameName = "HappyFarmer";
    public int dayTimer = 600;
    public int secondsLeft = 59;
    private Sprite playerSprite;
    /**
     * Per-cell action marks: 0 none, the toolType for cells to act on, markedValue for cells the
     * tool cannot act on.
     */
    public int[][] markGrid = new int[40][40];
    /**
     * Per-cell contents: 0 empty, 1 tilled, 2 planted, 4 harvested soil, 5 kept by
     * clearGridKeepRocks. Code 9 blocks the row-first path search.
     */
    public int[][] tileGrid = new int[40][40];
    /**
     * Tool animation phase. Each phase is one run through the frames up to 4, and the effect
     * applies at phase 2.
     */
    private int toolPhase = 0;
    public long lastCountdownTime = 0L;
    public long lastHarvestTime = 0L;
    /**
     * Delivery animation tick count, up to 15 per cycle, restarted when coins are credited.
     */
    public int harvestTicks = 0;
    /**
     * True when a prompt or the language picker was opened from inside a level or from settings.
     * Prompts then draw the field behind them, and the picker offers cancel.
     */
    public boolean overlayOpen = false;
    public boolean keyRepeatPending = false;
    public int centerX = 0;
    public int halfWidth = 0;
    /**
     * Character width used by drawMessageScreen for wrapping.
     */
    public int textWrapWidth = 20;
    /**
     * Basket summary rows: [kind][0] holds the plant kind and [kind][1] its count, filled by
     * handleToolMenuKey.
     */
    public int[][] harvestedItems = new int[8][2];
    public int harvestedKinds = 0;
    public String gmgEnabledProp = "";
    public String dynamicProp = "";
    /**
     * Resource path of the UI text, replaced by the stored or chosen language before
     * loadLanguageText runs.
     */
    public String languageFile = "/unicode_en.txt";
}
