/*
 * Runs the menu panels, each identified by currentScreen. showMenu fills a MenuView slot per panel
 * with item values, the panel each item leads to and layout numbers. loadImages must run before
 * paint: it loads the backgrounds and font sprites, allocates menu storage and rebuilds the
 * current panel. keyPressed passes each press to readCheatInput, then to cursor or text movement,
 * selectOption or goBack. selectOption applies an item's effect, such as toggling sound, starting
 * a game through screen 2 or exiting, then opens the item's target panel; panel 7 also reads a
 * typed code that unlocks level and health cheats.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.PpgMIDlet;

public final class MenuScreen extends BaseScreen {

    public GameCore game;
    /**
     * Static, so every instance and the rebuild in loadImages see the same panel.
     */
    public static int currentScreen;
    /**
     * Panel 1 reads this so it stops sound only when entered from panel 0.
     */
    public int previousScreen;
    public MainCanvas owner;
    public MenuView menu;
    public Image levelBackground;
    public Image background;

    /**
     * Requires MainCanvas.instance to be set already, which holds when MainCanvas builds this
     * screen at load step 9. Also resets the remembered cursor to 0.
     */
    public MenuScreen() {
        this.game = BaseScreen.getCore();

        clock.frameDelay = 70L;
        clock.running = true;
        this.owner = MainCanvas.instance;
        GameCore.selectedSlot = 0;
        this.menu = new MenuView(this.game);
        new InputHandler(this.game);
    }
    public int[] buttonIds = {
        10, 17, 19, 23, 25, 3
    };

    /**
     * With force, the slot is reset first; without it, the slot keeps its earlier state. The final
     * argument values passed to setSlotData are layout numbers used as they stand. Id -1 falls
     * back to panel 0 with a forced reset.
     */
    private void showMenu(int id, boolean force) {
        if (id == -1) {
            id = 0;
            this.previousScreen = 0;
            currentScreen = 0;
            force = true;
        }
        // Runs after the -1 fallback, so that path leaves previousScreen at 0 as well.
        this.previousScreen = currentScreen;
        currentScreen = id;
        this.menu.setVisibleRows(6);
        this.menu.setMode(0);
        if (force) {
            this.menu.slots[id].reset();
        }
        // Six rows is the default; list panels below lay out again with their own item count.
        this.menu.layoutPanel(6);
        switch (id) {
            case 0:
                int[] items = {
                    14, 15, 16, 18, 17, 20
                };
                int[] nextSlots = {
                    7, 1, 2, 8, 3, 4
                };
                // The fourth entry leads to panel 8 when the leaderboard is enabled and its URL is
                // non-empty, otherwise straight to panel 5. Panel 5 makes the same check.
                if ((PpgMIDlet.leaderBoardEnable.equals("true")) && (PpgMIDlet.leaderBoardUrl != null) && (!PpgMIDlet.leaderBoardUrl.equals(""))) {
                    nextSlots[3] = 8;
                } else {
                    nextSlots[3] = 5;
                }
                int itemCount = items.length;
                this.menu.layoutPanel(itemCount);
                this.menu.setSlotData(id, items, nextSlots, -1, -1, itemCount, -1, -1, 0, -1);
                this.menu.setItemValues(id, items, itemCount);
                // Panel 0 plays effect 0 on entry. Every other panel except 1 and 9 stops sound on
                // entry, and panel 1 stops it only when entered from panel 0.
                this.owner.playEffect((byte) 0);

                break;
            case 1:
                if (this.previousScreen == 0) {
                    this.owner.stopSound();
                }
                // The first item shows GameCore.soundItem, which selectOption flips between 10 and
                // 11.
                int[] items1 = {
                    GameCore.soundItem, 12
                };
                int[] nextSlots1 = {
                    1, 9
                };
                int itemCount1 = items1.length;
                this.menu.layoutPanel(itemCount1);
                this.menu.setSlotData(id, items1, nextSlots1, -1, -1, itemCount1, -1, 0, 0, 1);
                this.menu.setItemValues(id, items1, itemCount1);
                break;
            case 6:
                this.owner.stopSound();
                this.menu.setSlotData(id, null, null, 53, -1, 0, -1, 8, -1, 1);

                // The social client is reset and restarted on every entry to panel 6.
                this.game.socialClient.reset();
                this.game.socialClient.start();
                break;
            case 2:
                this.owner.stopSound();
                // Counts the text rows that fit: layout height minus two font heights, divided by
                // lineHeight and truncated. For example, 200 - 2 * 12 = 176 and 176 / 12 = 14;
                // this panel passes one more (15), while panel 3 passes the count as is.
                int containerHeight = this.menu.layout.height;
                containerHeight = containerHeight - (GameCore.fontHeight << 1);
                int rowCount = containerHeight / GameCore.lineHeight;
                String textContent = MainCanvas.strings.get(27);

                int textRows = rowCount + 1;
                this.owner.controller.setText(textContent, textRows);

                this.menu.setSlotData(id, null, null, 16, -1, 0, -1, 0, -1, 1);
                break;
            /***
             * About Screen ID = 3
             */
            case 3:

                this.owner.stopSound();
                // Puts strings 30 to 33 on separate lines, with literal values appended after
                // strings 31 and 32.
                String aboutContents = new StringBuffer().append(MainCanvas.strings.get(30)).append("\n").append(MainCanvas.strings.get(31)).append("1.0.0").append("\n").append(MainCanvas.strings.get(32)).append("Example Studio").append("\n").append(MainCanvas.strings.get(33)).toString();
                int containerHeight1 = this.menu.layout.height;
                containerHeight1 = containerHeight1 - (GameCore.fontHeight << 1);
                int rowCount1 = containerHeight1 / GameCore.lineHeight;

                this.owner.controller.setText(aboutContents, rowCount1);

                this.menu.setSlotData(id, null, null, 17, -1, 0, -1, 0, -1, 1);
                break;

            /***
             * Exit Screen ID = 4
             */
            case 4: {

                this.owner.stopSound();
                // String 26 is wrapped to the screen width, contentY takes its height, and footerY
                // is half the gap between it and the footer line. For example, with screen 208,
                // font 12 and text 40, the result is (196 - 40) >> 1 = 78.
                MainCanvas.hud.layout(this.owner.fontRenderer, MainCanvas.strings.get(26), GameCore.screenWidth);
                MenuView.contentY = MainCanvas.hud.getHeight();
                int footerH = GameCore.screenHeight - GameCore.fontHeight;
                int bottomPadding = (footerH - MenuView.contentY) >> 1;
                MenuView.footerY = bottomPadding;
                this.menu.setSlotData(id, null, null, -1, -1, 0, -1, 0, 2, 3);
                break;
            }
            case 5:

                this.owner.stopSound();
                if ((PpgMIDlet.leaderBoardEnable.equals("true")) && (PpgMIDlet.leaderBoardUrl != null) && (!PpgMIDlet.leaderBoardUrl.equals(""))) {
                    this.menu.setSlotData(id, null, null, 50, -1, 0, -1, 8, -1, 1);
                } else {
                    this.menu.setSlotData(id, null, null, 18, -1, 0, -1, 0, -1, 1);
                }
                break;
            case 9: {

                // Same layout as panel 4, using string 13; selecting on this panel confirms and
                // then finishes the social panel.
                MainCanvas.hud.layout(this.owner.fontRenderer, MainCanvas.strings.get(13), GameCore.screenWidth);
                MenuView.contentY = MainCanvas.hud.getHeight();
                int footerH = GameCore.screenHeight - GameCore.fontHeight;
                int bottomPadding = (footerH - MenuView.contentY) >> 1;
                MenuView.footerY = bottomPadding;
                this.menu.setSlotData(id, null, null, -1, 0, -1, 1, 1, 2, 3);
                break;
            }
            case 7:

                this.owner.stopSound();
                int[] items7 = {
                    21, 22
                };
                int[] nextSlots7 = {
                    -1, 10
                };
                int itemCount7 = items7.length;
                this.menu.layoutPanel(itemCount7);
                this.menu.setSlotData(id, items7, nextSlots7, -1, -1, itemCount7, -1, 0, 0, 1);
                this.menu.setItemValues(id, items7, itemCount7);
                break;
            case 8:

                this.owner.stopSound();
                int[] items8 = {
                    50, 53
                };
                int[] nextSlots8 = {
                    5, 6
                };
                int itemCount8 = items8.length;
                this.menu.layoutPanel(itemCount8);
                this.menu.setSlotData(id, items8, nextSlots8, -1, -1, itemCount8, -1, 0, 0, 1);
                this.menu.setItemValues(id, items8, itemCount8);
                break;
            case 10:
                this.owner.stopSound();
                int[] items10 = {
                    63, 65, 64
                };
                // No targets: choosing any of the three starts a game in selectOption, with the
                // cursor index as the environment.
                int[] nextSlots10 = {
                    -1, -1, -1
                };
                int itemCount10 = items10.length;
                this.menu.layoutPanel(itemCount10);
                this.menu.setSlotData(id, items10, nextSlots10, -1, -1, itemCount10, -1, 7, 0, 1);
                this.menu.setItemValues(id, items10, itemCount10);
                break;

            case 11:
                this.owner.stopSound();
                // Like panel 4, using string 45, except that contentY keeps whatever value was set
                // last.
                MainCanvas.hud.layout(this.owner.fontRenderer, MainCanvas.strings.get(45), GameCore.screenWidth);
                int textHeight1 = MainCanvas.hud.getHeight();
                int footerH = GameCore.screenHeight - GameCore.fontHeight;
                int bottomPadding = (footerH - textHeight1) >> 1;
                MenuView.footerY = bottomPadding;
                this.menu.setSlotData(id, null, null, -1, -1, 0, -1, 0, 2, 3);
                break;
        }
    }
    /**
     * Shared cheat state for panel 7: cheatActive is toggled by key 3 once unlocked, cheatShowing
     * and cheatText drive the overlay, cheatTimer counts overlay frames, and cheatInput collects
     * typed characters.
     */
    public static boolean cheatActive;
    public static boolean cheatShowing;
    public StringBuffer cheatInput;
    public static boolean leftPressed;
    public static boolean rightPressed;
    public static boolean cheatUnlocked;
    public static String cheatText;
    public static int cheatTimer;

    /**
     * Drops both background references unless interrupted. loadImages must run again before paint,
     * since drawImage needs a non-null image.
     */
    public final void releaseImages(boolean interrupted) {
        if (!interrupted) {
            if (this.background != null) {
                this.background = null;
            }
            if (this.levelBackground != null) {
                this.levelBackground = null;
            }
        }
    }

    /**
     * Does nothing when interrupted. Otherwise it loads missing backgrounds, reloads spriteSetC
     * every time, allocates menu storage, rebuilds the current panel without a reset and restores
     * the cursor from GameCore.selectedSlot.
     */
    public final void loadImages(boolean interrupted) {
        if (!interrupted) {
            if (this.levelBackground == null) {
                this.levelBackground = ResourceLoader.loadImage(4097);
            }
            if (this.background == null) {
                this.background = ResourceLoader.loadImage(2048);
            }
            ResourceLoader.clearCache();
            if (MainCanvas.spriteSetC != null) {
                MainCanvas.spriteSetC = null;
            }
            MainCanvas.spriteSetC = ResourceLoader.loadArray(34816);
            this.menu.allocate(6, 12);
            showMenu(currentScreen, false);
            this.menu.slots[currentScreen].cursor = GameCore.selectedSlot;
        }
    }

    /**
     * Panels 0 and 7 use levelBackground and the rest use background. Panels 5 and 6 then draw
     * background over it and let the social panel draw instead of the menu list.
     */
    public final void paint(Graphics g) {
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, GameCore.screenWidth, GameCore.screenHeight);
        if (currentScreen != 0 && currentScreen != 7) {
            g.drawImage(this.background, GameCore.screenWidth >> 1, GameCore.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
        } else {
            g.drawImage(this.levelBackground, GameCore.screenWidth >> 1, GameCore.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
        }
        if (currentScreen == 5 || currentScreen == 6) {

            g.drawImage(this.background, GameCore.screenWidth >> 1, GameCore.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);

            this.game.socialPanel.draw(g, currentScreen);

        } else {

            this.menu.drawList(g, currentScreen);
        }
        if (currentScreen == 7) //Panel==Cheat panel
        {
            if (cheatShowing) {
                drawCheatMessage(g);
            }
        }
    }

    /**
     * Draws a 40-pixel band across the middle of the screen. Text "TRUE" gives a bare message,
     * "LEVEL" appends the current level, and any other text is appended as is. Each call counts
     * one frame, and the 21st call hides the overlay and resets the counter.
     */
    private void drawCheatMessage(Graphics g) {
        int rectHeight = 40;
        g.setColor(16760509);
        g.fillRect(0, (GameCore.screenHeight >> 1) - (rectHeight >> 1), GameCore.screenWidth, rectHeight);

        this.owner.fontRenderer.setFont(MainCanvas.spriteSetC);
        if (cheatText.equals("TRUE")) {
            this.owner.fontRenderer.drawString(g, "CHEAT ACTIVATE ", GameCore.screenWidth >> 1, (GameCore.screenHeight >> 1) - 10, Graphics.HCENTER | Graphics.TOP);
        } else if (cheatText.equals("LEVEL")) {
            this.owner.fontRenderer.drawString(g, "CHEAT ACTIVATE " + cheatText + GameCore.level, GameCore.screenWidth >> 1, (GameCore.screenHeight >> 1) - 10, Graphics.HCENTER | Graphics.TOP);
        } else {
            this.owner.fontRenderer.drawString(g, "CHEAT ACTIVATE " + cheatText, GameCore.screenWidth >> 1, (GameCore.screenHeight >> 1) - 10, Graphics.HCENTER | Graphics.TOP);
        }
        cheatTimer++;
        if (cheatTimer > 20) {
            cheatShowing = false;
            cheatTimer = 0;
        }
    }

    /**
     * Acts on panel 7 only. While locked, key 10 appends '*' and creates the buffer if needed.
     * While the buffer is non-empty, keys 16 to 25 append digits 0 to 9, and key 3 appends '#' and
     * compares the buffer with Codes.dialNumber. Once unlocked, key 10 steps GameCore.level and
     * key 3 toggles cheatActive.
     */
    private void readCheatInput() {

        if (currentScreen == 7)//Cheat PopUp screen handler
        {
            if (cheatUnlocked) {
                if (this.owner.isKeyPressed((byte) 10)) {
                    cheatShowing = true;
                    cheatText = "LEVEL";
                    GameCore.level += 1;
                    // The level wraps from 12 back to 1: 12 + 1 = 13 becomes 1.
                    if (GameCore.level > 12) {
                        GameCore.level = 1;
                    }
                    return;
                }
                if (this.owner.isKeyPressed((byte) 3)) {
                    cheatShowing = true;
                    if (!cheatActive) {
                        cheatActive = true;
                        cheatText = "HEALTH TRUE";
                        return;
                    }
                    cheatActive = false;
                    cheatText = "HEALTH FALSE";
                    return;
                }
            } else {

                // The code starts with '*' and ends with '#'
                if (this.owner.isKeyPressed((byte) 10)) {
                    if (this.cheatInput == null) {
                        this.cheatInput = new StringBuffer();

                    }
                    this.cheatInput.append('*');

                }
                if (this.cheatInput != null) {
                    if (this.cheatInput.length() > 0) {

                        if (this.owner.isKeyPressed((byte) 3)) {
                            this.cheatInput.append('#');
                            // compareTo returns 0 only for equal strings; a match unlocks and
                            // shows the "TRUE" overlay.
                            if (this.cheatInput.toString().compareTo(Codes.dialNumber) == 0) {
                                cheatUnlocked = true;

                                cheatShowing = true;
                                cheatText = "TRUE";
                                return;
                            }
                            // A wrong code drops the buffer, so typing must start again with key
                            // 10.
                            this.cheatInput = null;
                        } else if (this.owner.isKeyPressed((byte) 16)) {
                            this.cheatInput.append('0');
                            return;
                        } else if (this.owner.isKeyPressed((byte) 17)) {
                            this.cheatInput.append('1');
                            return;
                        } else if (this.owner.isKeyPressed((byte) 18)) {
                            this.cheatInput.append('2');
                            return;
                        } else if (this.owner.isKeyPressed((byte) 19)) {
                            this.cheatInput.append('3');
                            return;
                        } else if (this.owner.isKeyPressed((byte) 20)) {
                            this.cheatInput.append('4');
                            return;
                        } else if (this.owner.isKeyPressed((byte) 21)) {
                            this.cheatInput.append('5');
                            return;
                        } else if (this.owner.isKeyPressed((byte) 22)) {
                            this.cheatInput.append('6');
                            return;
                        } else if (this.owner.isKeyPressed((byte) 23)) {
                            this.cheatInput.append('7');
                            return;
                        } else if (this.owner.isKeyPressed((byte) 24)) {
                            this.cheatInput.append('8');
                            return;
                        } else if (this.owner.isKeyPressed((byte) 25)) {
                            this.cheatInput.append('9');
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Every press first goes through readCheatInput, which checks the panel itself. Keys 1/18 and
     * 6/24 scroll text on panels 2 and 3 and move to the previous or next item elsewhere. Keys
     * 2/20 and 5/22 act only on panel 5, setting leftPressed or rightPressed and flipping gameMode
     * between 0 and 1. Key 27 selects and 29 goes back; 21 selects except on panels 4, 9 and 11.
     */
    public final void keyPressed(int keyCode) {
        readCheatInput();
        switch (keyCode) {
            case 1:
            case 18:
                switch (currentScreen) {
                    case 2:
                    case 3:
                        this.owner.controller.scroll(true);
                        break;
                    default:
                        this.menu.selectPrevious(currentScreen);
                }
                break;

            case 2:
            case 20:
                switch (currentScreen) {
                    case 5:
                        leftPressed = true;
                        if (GameCore.gameMode == 0) {
                            GameCore.gameMode = 1;
                        } else if (GameCore.gameMode == 1) {
                            GameCore.gameMode = 0;
                        }
                        break;
                }
                break;
            case 5:
            case 22:
                switch (currentScreen) {
                    case 5:
                        rightPressed = true;
                        if (GameCore.gameMode == 0) {
                            GameCore.gameMode = 1;
                        } else if (GameCore.gameMode == 1) {
                            GameCore.gameMode = 0;
                        }
                        break;
                }
                break;
            case 6:
            case 24:
                switch (currentScreen) {
                    case 2:
                    case 3:
                        this.owner.controller.scroll(false);
                        break;
                    default:
                        this.menu.selectNext(currentScreen);
                }
                break;
            case 27:
                selectOption();
                break;
            case 21:
                if (currentScreen == 9 || currentScreen == 4 || currentScreen == 11) {
                    break;
                }
                selectOption();
                break;
            case 29:
                goBack();
                break;
        }
    }

    private void goBack() {
        // Only panels whose slot has a back target react. Leaving one discards any cheat buffer in
        // progress and, when a buffer existed, relocks the cheats.
        if (this.menu.hasBack(currentScreen)) {

            showMenu(this.menu.getBackSlot(currentScreen), false);
            if (this.cheatInput != null) {
                this.cheatInput = null;
                cheatUnlocked = false;
            }
        }
    }

    /**
     * Applies the highlighted item's effect on the current panel. Unless the press was consumed,
     * it then opens the panel that item leads to. Panel 1's item 12 returns early while the social
     * panel is not ready, so no navigation happens then.
     */
    private void selectOption() {
        boolean consumed = false;
        switch (currentScreen) {

            // Panel 0 has no side effects; only the navigation after the switch applies.
            case 0:
                if (this.menu.items[this.menu.slots[currentScreen].cursor].value == -1) {
                    break;
                }
                break;
            case 1:
                // Values -1 and -2 are skipped. 10 turns sound off and 11 turns it on, each also
                // swapping the label on panel 1's first item.
                if ((this.menu.items[this.menu.slots[currentScreen].cursor].value != -1) && (this.menu.items[this.menu.slots[currentScreen].cursor].value != -2)) {
                    switch (this.menu.items[this.menu.slots[currentScreen].cursor].value) {
                        case 10:
                            GameCore.soundItem = 11;

                            MainCanvas.soundEnabled = false;
                            this.owner.stopSound();
                            break;
                        case 11:
                            GameCore.soundItem = 10;
                            MainCanvas.soundEnabled = true;
                            this.owner.stopSound();
                            // Sound is stopped first because playEffect drops requests while
                            // anything plays.
                            this.owner.playEffect((byte) 4);
                            break;
                        case 12:
                            if (!this.game.socialPanel.isReady()) {
                                return;
                            }
                            break;
                        default:
                            break;
                    }
                }
                break;
            // Panels 4 and 11 exit the application on select.
            case 4:
                MainCanvas.exitGame();
                break;
            case 7:
                if ((this.menu.items[this.menu.slots[currentScreen].cursor].value == -1) || (this.menu.items[this.menu.slots[currentScreen].cursor].value == -2)) {
                    break;
                }
                switch (this.menu.items[this.menu.slots[currentScreen].cursor].value) {
                    case 21:
                        // Starts story mode: gameMode 0, screenState 16 (where MainCanvas skips
                        // key polling and sequencer pause handling) and a load count back at 0.
                        GameCore.gameMode = 0;
                        GameCore.screenState = 16;
                        GameCore.loadStep = 0;
                        // Without the cheat, the saved level and score are restored. With it, the
                        // level picked on the cheat panel is kept, the buffer is cleared, the
                        // cheats relock and only the saved score is restored.
                        if (!cheatUnlocked) {
                            GameCore.level = GameCore.savedLevel;
                            GameCore.score = GameCore.savedScore;
                        } else {
                            if (cheatInput.length() > 0) {
                                this.cheatInput.delete(0, cheatInput.length());
                            }
                            this.cheatInput = null;
                            cheatUnlocked = false;
                            GameCore.score = GameCore.savedScore;
                        }
                        System.out.println(new StringBuffer().append("SCore in story mode").append(GameCore.score).toString());
                        System.out.println(new StringBuffer().append("StateCommonData.level").append(GameCore.level).toString());
                        // Screen 2 is the GameScreen that MainCanvas registers at load step 9.
                        BaseScreen.switchScreen(2, true);
                        break;
                }
                break;
            case 9:
                this.game.socialPanel.confirm();
                this.game.socialPanel.finish();
                break;

            case 10:
                // Marked consumed, so no menu navigation follows. Starts mode 1 with score 0 and
                // the cursor position (0 to 2) as the environment, then switches to screen 2.
                consumed = true;
                GameCore.gameMode = 1;
                GameCore.screenState = 16;
                GameCore.loadStep = 0;
                GameCore.environment = (byte) this.menu.slots[currentScreen].cursor;
                GameCore.score = 0;
                System.out.println(new StringBuffer().append("SCore in Environment").append(GameCore.score).toString());
                BaseScreen.switchScreen(2, true);
                break;

            case 11:
                MainCanvas.exitGame();
                break;
        }
        // Navigation needs an entry on the panel, and a reset is forced only when the target
        // differs from the current panel.
        if (!consumed) {
            if (this.menu.hasEntry(currentScreen)) {
                int toPopUp = this.menu.getItemValue(currentScreen);

                showMenu(toPopUp, toPopUp != currentScreen);
            }
        }
    }
}
