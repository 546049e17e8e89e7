import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.PlayerListener;

public final class GameController extends GameCanvas implements Runnable, PlayerListener {
    private static String version = "v1.0.1";
    private static short[][] frameTable = new short[0][];
    private static short[] idleFrames = { 0, 5, 6, 7 };
    private static short[] altTileIndexes = { 8, 9 };
    private static short[] blockMoves = { 10, 11 };
    private static short[][] animTable = new short[0][];
    private static short[][] animFrames = new short[0][];
    private static String[] characterNames = { "ryu", "ken", "ehonda", "chunli", "blanka", "zangief", "guile", "dhalsim",
            "balrog", "vega", "sagat", "bison", "cammy", "thawk", "long", "dj" };
    /**
     * Column and row of each grid cell; cells are 17 x 22 px.
     */
    private static int[][] gridCells = { { 1, 0 }, { 1, 1 }, { 2, 0 }, { 2, 1 }, { 3, 0 }, { 3, 1 }, { 4, 0 }, { 4, 1 },
            { 0, 1 }, { 5, 1 }, { 0, 2 }, { 5, 2 }, { 4, 2 }, { 1, 2 }, { 2, 2 }, { 3, 2 } };
    private static byte[] alignModes = { 0, 1, 1 };
    /**
     * Offset of each character on the 108 x 39 map.
     */
    private static short[][] spawnPoints = { { 86, 0 }, { 27, 0 }, { 74, 4 }, { 97, 22 }, { 7, 30 }, { 58, 1 },
            { 15, 15 }, { 54, 19 }, { 0, 0 }, { 43, 30 }, { 67, 18 }, { 67, 18 }, { 41, 8 }, { 3, 15 }, { 83, 28 },
            { 30, 15 } };
    private static byte[] paletteMap = { 3, 4, 3, 2, 5, 0, 4, 1, 4, 7, 6, 6, 8, 9, 10, 11 };
    private static char[][] textLines;
    private static int[][] actorBounds;
    private static int[][] frameData;
    private static int[][] frameRects;
    private static short[] bonusTable;
    private Graphics screenGraphics;
    /**
     * Maps each of the 16 grid cells to a character index, with -1 for an empty cell.
     */
    private int[] keyBuffer = new int[16];
    private int[] indexToSlot = new int[16];
    private int comboCounter;
    private int bonusScore;
    private boolean bonusRound;
    private int aiLevel;
    private boolean[] bonusClaimed = new boolean[3];
    private boolean paused;
    private byte gameMode;
    private byte colorIndex;
    private byte lineHeight;
    private int screenWidth;
    private int centerX;
    private int screenHeight;
    private int centerY;
    private long currentTime;
    private long deltaTime;
    private boolean connected;
    private long stateStart;
    private boolean[] cleared;
    private boolean[] keyPressed;
    private int baseY;
    private GameEngine player = new GameEngine(this);
    private GameEngine player2 = new GameEngine(this);
    private int groundY;
    private int state;
    private int introStep;
    private int areaWidth;
    private int areaHeight;
    private int viewHeight;
    private int fadeCounter;
    private boolean buttonHeld;
    private boolean confirmPressed;
    private boolean optionsDirty;
    private int score;
    private int savedScore;
    private String[] labels;
    private long currentTime2;

    // Scales a speed by the frame time, clamped to [1, 65536 / divisor + 1].
    private int scaleByFrame(int speed, int divisor) {
        // deltaTime is long, so the product cannot overflow int first. Speed 64 with deltaTime 50
        // gives 3200 >> 6 = 50, and divisor 1 caps at 65537.
        int scaled = (int) ((speed * deltaTime) >> 6);
        int base = 0;
        int cap = 65536 / divisor + 1;
        int value = scaled;
        if (1 > value) {
            return 1;
        } else if (value > cap) {
            return cap;
        } else {
            return value;
        }
    }

    private int countFreeSlots() {
        if (bonusRound && gameMode == 2) {
            // A bonus round in gameMode 2 always reports 8, whatever the flags hold.
            return 8;
        }
        int count = 0;
        for (int slot = 0; slot < 16; slot++) {
            if (keyPressed[slot] && !cleared[slot]) {
                count++;
            }
        }
        return count;
    }

    // Picks the next opponent; returns true when one of the slots 8..11 is chosen.
    private boolean pickNextOpponent() {
        // player2.mood is set to 1 on every call, before any choice.
        player2.mood = 1;
        GameController controller = this;
        // Stays 1 only when every pressed, uncleared slot lies in 8..11.
        int allClear = 1;
        for (int idx = 0; idx < 16; idx++) {
            if ((controller.keyPressed[idx] && !controller.cleared[idx]) && (idx < 8 || idx > 11)) {
                allClear = 0;
            }
        }
        // Only the value 12 is tested below, and the fallback checks repeat the 8, 9, 10 order
        // themselves.
        int stage = (allClear == 0) ? 12
                : (controller.keyPressed[8] && !controller.cleared[8]) ? 13
                        : (controller.keyPressed[9] && !controller.cleared[9]) ? 14
                                : (controller.keyPressed[10] && !controller.cleared[10]) ? 15 : 16;
        if (stage == 0xC) {
            int slot;
            // Reached only when at least one pressed, uncleared slot outside 8..11 exists, so the
            // retry loop always has a target.
            do {
                slot = nextRandomByte() % 16;
            } while (!keyPressed[slot] || cleared[slot] || (slot >= 8 && slot <= 11));
            player2.dir = (byte) slot;
            return false;
        }
        if (keyPressed[8] && !cleared[8]) {
            player2.dir = 8;
            return true;
        }
        if (keyPressed[9] && !cleared[9]) {
            player2.dir = 9;
            return true;
        }
        if (keyPressed[10] && !cleared[10]) {
            player2.dir = 10;
            return true;
        }
        // Slot 11 is chosen when 8, 9 and 10 are all unpressed or cleared. Its own flags are not
        // checked.
        player2.dir = 11;
        return true;
    }

    // Selection screen: cursor movement, state transitions and drawing of map and grid.
    private void updateFrame3() {
        if ((state == 0x18) || (state == 0x116) || (state == 0x13) || (state == 0x114) || (state == 0x27)) {
            setKeys(  (byte) -1, (byte) 1);
        } else {
            setKeys(  (byte) 0, (byte) 1);
        }
        aiLevel = 0;
        if (!bonusRound) {
            GameController controller = this;
            int total = 0;
            for (int idx = 0; idx < 16; idx++) {
                if (controller.keyPressed[idx]) {
                    total++;
                }
            }
            // beaten is the number of pressed slots already cleared.
            int beaten = total - countFreeSlots();
            if ((state != 24) && (state != 278) && (state != 17) && (state != 277)) {
                // Lower thresholds are tested first, and a claimed bonus falls through to the
                // next. Beaten 7 with only bonusClaimed[0] set gives aiLevel 2; with none claimed
                // it gives 3.
                if ((beaten >= 3) && !bonusClaimed[0]) {
                    aiLevel = 3;
                } else if ((beaten >= 6) && !bonusClaimed[1]) {
                    aiLevel = 2;
                } else if ((beaten >= 9) && !bonusClaimed[2]) {
                    aiLevel = 1;
                }
            }
            if (aiLevel != 0) {
                setScreenState((byte) 2, (int) 4103);
            }
        }
        int unusedA = 0;
        int unusedB = 0;
        int leftSlot = 0;
        int rightSlot = -1;
        connected = false;
        // 1 when any of keys 13, 18 or 6 is active. It serves as the confirm input in states 17
        // and 296.
        int navActive = !isKeyActive(13) && !isKeyActive(18) && !isKeyActive(6) ? 0 : 1;
        // Key 19 always leaves to screen state 25. In states 24 and 278 outside a bonus round, the
        // current opponent is first marked cleared and the turn advanced.
        if (isKeyActive(19)) {
            if (!bonusRound && ((state == 24) || (state == 278))) {
                cleared[player2.dir] = true;
                saveState();
            }
            setScreenState((byte) 1, 25);
            return;
        }
        switch (state) {
        case 17:
            if (isKeyActive(5)) {
                // Each key walks a fixed path over the 16 cells and repeats until keyBuffer holds
                // an entry other than -1, so empty cells are skipped and the path from baseY must
                // reach a filled cell. Key 5 moves to a lower gridCells column (index 2..7 goes to
                // index - 2), and edge cells jump to fixed targets.
                do {
                    switch (baseY) {
                    case 0:
                        baseY = 6;
                        break;
                    case 1:
                        baseY = 8;
                        break;
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                        baseY -= 2;
                        break;
                    case 8:
                        baseY = 9;
                        break;
                    case 9:
                        baseY = 7;
                        break;
                    case 10:
                        baseY = 0xb;
                        break;
                    case 11:
                        baseY = 12;
                        break;
                    case 12:
                        baseY = 15;
                        break;
                    case 13:
                        baseY = 0xa;
                        break;
                    case 14:
                        baseY = 13;
                        break;
                    case 15:
                        baseY = 14;
                        break;
                    }
                } while (keyBuffer[baseY] == -1);
            } else if (isKeyActive(7)) {
                // Key 7 walks toward higher columns (index 0..5 goes to index + 2).
                do {
                    switch (baseY) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                        baseY += 2;
                        break;
                    case 6:
                        baseY = 0;
                        break;
                    case 7:
                        baseY = 9;
                        break;
                    case 8:
                        baseY = 1;
                        break;
                    case 9:
                        baseY = 8;
                        break;
                    case 10:
                        baseY = 0xd;
                        break;
                    case 11:
                        baseY = 0xa;
                        break;
                    case 12:
                        baseY = 0xb;
                        break;
                    case 13:
                    case 14:
                        baseY++;
                        break;
                    case 15:
                        baseY = 12;
                        break;
                    }
                } while (keyBuffer[baseY] == -1);
            } else if (isKeyActive(3)) {
                // Keys 3 and 9 swap between the two rows of a column (odd index to index - 1 and
                // back), and edge cells jump to fixed targets.
                do {
                    switch (baseY) {
                    case 0:
                        baseY = 13;
                        break;
                    case 1:
                    case 3:
                    case 5:
                    case 7:
                        baseY--;
                        break;
                    case 2:
                        baseY = 14;
                        break;
                    case 4:
                        baseY = 15;
                        break;
                    case 6:
                        baseY = 12;
                        break;
                    case 8:
                        baseY = 0xa;
                        break;
                    case 9:
                        baseY = 0xb;
                        break;
                    case 10:
                        baseY = 8;
                        break;
                    case 11:
                        baseY = 9;
                        break;
                    case 12:
                        baseY = 7;
                        break;
                    case 13:
                        baseY = 1;
                        break;
                    case 14:
                        baseY = 3;
                        break;
                    case 15:
                        baseY = 5;
                        break;
                    }
                } while (keyBuffer[baseY] == -1);
            } else if (isKeyActive(9)) {
                do {
                    switch (baseY) {
                    case 0:
                    case 2:
                    case 4:
                    case 6:
                        baseY++;
                        break;
                    case 1:
                        baseY = 0xd;
                        break;
                    case 3:
                        baseY = 14;
                        break;
                    case 5:
                        baseY = 15;
                        break;
                    case 7:
                        baseY = 12;
                        break;
                    case 8:
                        baseY = 0xa;
                        break;
                    case 9:
                        baseY = 0xb;
                        break;
                    case 10:
                        baseY = 8;
                        break;
                    case 11:
                        baseY = 9;
                        break;
                    case 12:
                        baseY = 6;
                        break;
                    case 13:
                        baseY = 0;
                        break;
                    case 14:
                        baseY = 2;
                        break;
                    case 15:
                        baseY = 4;
                        break;
                    }
                } while (keyBuffer[baseY] == -1);
            } else if (navActive != 0 && keyPressed[keyBuffer[baseY]]) {
                // In a bonus round, the first confirm fixes player and resets the cursor to cell 0
                // while staying in state 17; the second fixes player2 and moves to 19. Otherwise
                // player is fixed, and introStep 1 goes straight to 19 while any other value lets
                // pickNextOpponent choose between 39 and 19.
                if (bonusRound) {
                    if (player.dir == -1) {
                        player.dir = (byte) keyBuffer[baseY];
                        player.mood = 0;
                        baseY = 0;
                        return;
                    }
                    player2.dir = (byte) keyBuffer[baseY];
                    player2.mood = 1;
                    state = 19;
                } else {
                    player.dir = (byte) keyBuffer[baseY];
                    player.mood = 0;
                    if (introStep == 1) {
                        state = 19;
                    } else {
                        if (pickNextOpponent()) {
                            state = 39;
                        } else {
                            state = 19;
                        }
                    }
                }
                // Resetting stateStart starts the timers of states 19 and 39.
                stateStart = currentTime2;
                return;
            }
            // leftSlot and rightSlot are grid cells, with -1 meaning no cursor. Before player is
            // chosen, only the left cursor follows baseY.
            if (bonusRound) {
                if (player.dir == -1) {
                    leftSlot = baseY;
                    player2.dir = -1;
                } else {
                    // indexToSlot must invert keyBuffer: keyBuffer[indexToSlot[d]] has to equal d
                    // for the cursor to land on the chosen character.
                    leftSlot = indexToSlot[player.dir];
                    if (player2.dir == -1) {
                        rightSlot = baseY;
                    } else {
                        rightSlot = indexToSlot[player2.dir];
                    }
                }
            } else {
                leftSlot = baseY;
                rightSlot = -1;
            }
            break;
        default:
            break;
        case 0x13:
            // After 1000 ms the score is copied to bestScore, and state 276 starts with
            // fadeCounter at zero.
            if (currentTime2 - stateStart > 1000) {
                savedScore = score;
                state = 0x114;
                fadeCounter = 0;
                buttonHeld = false;
                confirmPressed = false;
                return;
            }
            leftSlot = indexToSlot[player.dir];
            rightSlot = indexToSlot[player2.dir];
            break;
        case 0x18:
            // Timeline from stateStart: under 3000 ms the opponent cursor blinks, shown for the
            // first 200 of every 400 ms. From 3000 to 5000 ms it is hidden and the opponent marked
            // cleared, and after 5000 ms the turn advances. In a bonus round only stateStart is
            // reset, so the cycle repeats.
            if (currentTime2 - stateStart > 5000) {
                if (!bonusRound) {
                    cleared[player2.dir] = true;
                    saveState();
                    if (!pickNextOpponent()) {
                        state = 19;
                    } else {
                        state = 39;
                    }
                }
                stateStart = currentTime2;
                return;
            } else if (currentTime2 - stateStart > 3000) {
                if (!bonusRound) {
                    if (!cleared[player2.dir]) {
                        cleared[player2.dir] = true;
                    }
                    rightSlot = -1;
                }
            } else if (((currentTime2 - stateStart) % 400) < 200) {
                rightSlot = indexToSlot[player2.dir];
            } else {
                rightSlot = -1;
            }
            leftSlot = indexToSlot[player.dir];
            break;
        case 0x27:
            if (currentTime2 - stateStart > 2000) {
                state = 19;
                stateStart = currentTime2;
                return;
            }
            leftSlot = indexToSlot[player.dir];
            rightSlot = indexToSlot[player2.dir];
            break;
        case 0x114:
            // optionsDirty sends this exit to state 296 with the cursor back at cell 0.
            if (buttonHeld) {
                setKeys(  (byte) -1, (byte) -1);
                screenGraphics.setColor(0);
                screenGraphics.fillRect(0, 0, screenWidth, screenHeight);
                if (optionsDirty) {
                    baseY = 0;
                    state = 0x128;
                    return;
                }
                setScreenState(  (byte) 2, (int) 4103);
                return;
            } else {
                if (!paused) {
                    // fadeCounter only grows while not paused, by at least 1 per frame.
                    fadeCounter += scaleByFrame(centerY, 1);
                }
                leftSlot = indexToSlot[player.dir];
                rightSlot = indexToSlot[player2.dir];
                connected = true;
            }
            break;
        case 0x115:
            setKeys(  (byte) 0, (byte) 1);
            if (buttonHeld) {
                state = 0x11;
                return;
            }
            if (!paused) {
                fadeCounter += scaleByFrame(centerY, 1);
            }
            leftSlot = baseY;
            rightSlot = -1;
            break;
        case 0x116:
            if (buttonHeld) {
                state = 0x18;
                stateStart = currentTime2;
            } else if (!paused) {
                fadeCounter += scaleByFrame(centerY, 1);
            }
            leftSlot = indexToSlot[player.dir];
            rightSlot = indexToSlot[player2.dir];
            break;
        case 0x128:
            connected = true;
            // Outside a bonus round, confirming here also advances the turn.
            if (navActive != 0) {
                optionsDirty = false;
                if (!bonusRound) {
                    saveState();
                }
                setScreenState((byte) 2, 4103);
                return;
            }
            rightSlot = indexToSlot[player2.dir];
            leftSlot = indexToSlot[player.dir];
            break;
        case 0x133:
            setKeys(  (byte) -1, (byte) 1);
            if (buttonHeld) {
                state = 0x13;
                stateStart = currentTime2;
            } else if (!paused) {
                fadeCounter += scaleByFrame(centerY, 1);
            }
            leftSlot = indexToSlot[player.dir];
            rightSlot = indexToSlot[player2.dir];
            break;
        }
        // States with bit 0x100 set (276, 277, 278, 296 and 307) clear to black and update the
        // viewport first, and call drawEffects last.
        if ((state & 0x100) != 0) {
            setDrawColor(0, 0, 0, true);
            drawBox(0, 0, areaWidth, areaHeight);
            updateViewport( false);
        }
        int hudPad;
        // hudPad is 0 below 124 px of height, 2 below 160 and 4 otherwise.
        if (screenHeight < 124) {
            hudPad = 0;
        } else if (screenHeight < 160) {
            hudPad = 2;
        } else {
            hudPad = 4;
        }
        setDrawColor(0, 0, 120, true);
        drawBox(0, 0, areaWidth, areaHeight);
        int panelX = centerX - 54;
        // Shift binds looser than addition, so this is centerY minus half of (105 + lineHeight + 2
        // * hudPad). With lineHeight 12 and hudPad 2 the panel starts 60 px above centerY.
        int panelY = centerY - (99 + (int) lineHeight + 6 + hudPad + hudPad >> 1);
        int pad = 0;
        int rowY = panelY / 2;
        rowY += 10;
        drawSprite(1, panelX, rowY, 108, 39, 0, 0, 0);
        for (int slot = 0; slot < 16; slot++) {
            if (keyPressed[slot]
                    && ((leftSlot == 0xb) || (rightSlot == 0xb) || (slot != 0xb))) {
                int highlight;
                if (((leftSlot >= 0) && (slot == keyBuffer[leftSlot]))
                        || ((rightSlot >= 0) && (slot == keyBuffer[rightSlot]))) {
                    highlight = 11;
                } else {
                    highlight = 0;
                }
                // Each palette entry selects an 8 px row, so paletteMap[4] = 5 gives an offset of
                // 40.
                int colorOffset = (int) paletteMap[slot] << 3;
                drawSprite(2, panelX + spawnPoints[slot][0], rowY + spawnPoints[slot][1], 11, 8, highlight, colorOffset,
                        0);
                // The leftSlot < 0 test comes first, so keyBuffer is never indexed with -1. With
                // no left cursor every pressed slot gets the marker.
                if ((leftSlot < 0) || (cleared[slot] && (slot != keyBuffer[leftSlot])
                        && !bonusRound)) {
                    drawSprite(4, panelX + spawnPoints[slot][0] + 2, rowY + spawnPoints[slot][1] - 2, 7, 12, 0, 0,
                            0);
                }
            }
        }
        if ((leftSlot >= 0) && (state != 0x115) && (state != 0x11)) {
            // The map cursor is hidden in states 17 and 277.
            drawSprite(4, panelX + spawnPoints[keyBuffer[leftSlot]][0] - 3,
                    (rowY + spawnPoints[keyBuffer[leftSlot]][1] - 4) - 4 - 2, 17, 25,
                    7, 0, 0);
        }
        // Only in state 39 is the opponent's portrait drawn on the map, boxed 17 x 22.
        if ((rightSlot >= 0) && (state == 0x27)) {
            drawSprite(3, (panelX + spawnPoints[keyBuffer[rightSlot]][0] - 3) + 1,
                    (rowY + spawnPoints[keyBuffer[rightSlot]][1] - 4) - 2, 15, 20, rightSlot * 15, 0,
                    0);
            setDrawColor(128, 128, 128, false);
            drawBox(panelX + spawnPoints[keyBuffer[rightSlot]][0] - 3,
                    (rowY + spawnPoints[keyBuffer[rightSlot]][1] - 5) - 2, 17, 22);
        }
        if (rightSlot != -1) {
            drawSprite(4, panelX + spawnPoints[keyBuffer[rightSlot]][0] - 3,
                    (rowY + spawnPoints[keyBuffer[rightSlot]][1] - 4) - 4 - 2, 17, 25,
                    41, 0, 0);
        }
        int minCol = screenWidth;
        int maxCol = 0;
        int count = 0;
        for (int k = 0; k < 16; k++) {
            if (keyPressed[k]) {
                count++;
            }
        }
        // Only the first count entries of gridCells widen the grid, so pressed slots are taken to
        // fill the lowest cell indexes. With none pressed maxCol stays 0 and one column is
        // centered.
        for (int k = 0; k < count; k++) {
            if (gridCells[k][0] < minCol) {
                minCol = gridCells[k][0];
            }
            if (gridCells[k][0] > maxCol) {
                maxCol = gridCells[k][0];
            }
        }
        // Shift binds looser than subtraction and minCol cancels, so this is (screenWidth -
        // (maxCol + 1) * 17) >> 1. With all 16 slots pressed maxCol is 5, and a 176 px screen
        // gives (176 - 102) >> 1 = 37.
        int gridX = screenWidth - ((maxCol + minCol - minCol + 1) * 17) >> 1;
        rowY -= 10;
        // rowY is back at panelY / 2, so the grid starts at panelY + 40 when panelY is even.
        int gridY = rowY + (rowY + 40);
        setDrawColor(128, 128, 128, false);
        for (int cell = 0; cell < 16; cell++) {
            if (keyBuffer[cell] == -1) {
                // Cells after the first -1 in keyBuffer are never drawn, so filled cells must come
                // before empty ones.
                break;
            }
            int col = gridCells[cell][0];
            int row = gridCells[cell][1];
            int px = col * 17;
            int py = row * 22;
            drawBox((gridX + px) - 1, (gridY + py) - 1, 17, 22);
            int dimOff;
            // Outside a bonus round, cleared characters not under the left cursor and unpressed
            // ones use the portrait row 20 px lower.
            if ((cleared[keyBuffer[cell]] && (cell != leftSlot)
                    || !keyPressed[keyBuffer[cell]]) && !bonusRound) {
                dimOff = 20;
            } else {
                dimOff = 0;
            }
            // Portraits are 15 px strips indexed by character, drawn 1 px inside each 17 x 22 cell
            // box.
            drawSprite(3, gridX + px, gridY + py, 15, 20,
                    keyBuffer[cell] * 15, dimOff, 0);
        }
        // Once player is chosen in a bonus round, or when there is no left cursor, the caption
        // follows the right cursor. labels[40] replaces an unpressed character's text and sits 22
        // px higher.
        if ((bonusRound && player.dir != -1) || (leftSlot < 0)) {
            if (rightSlot >= 0) {
                drawCharsAt(textLines[keyBuffer[rightSlot]], centerX,
                        (gridY + 66 + 1) + hudPad, (short) colorIndex,
                        0x20);
            }
        } else {
            if (keyPressed[keyBuffer[leftSlot]]) {
                drawCharsAt(textLines[keyBuffer[leftSlot]], centerX,
                        (gridY + 66 + 1) + hudPad, (short) colorIndex,
                        0x20);
            } else {
                drawStringAt(labels[40], centerX,
                        (gridY + 44 + 1) + hudPad, (short) colorIndex, 0x20);
            }
        }
        if (leftSlot >= 0) {
            int cellCol = gridCells[leftSlot][0];
            int cellRow = gridCells[leftSlot][1];
            int ox = (cellCol * 17) - 1;
            int oy = (cellRow * 22) - 4;
            int frameOff;
            // The cursor source x is 7, 24 or 41. Here 24 is used for the first 100 ms of every
            // 200 ms in states 17 and 277, and steadily once player is chosen in a bonus round.
            if (((state != 17) && (state != 0x115)
                    || ((currentTime2 - stateStart) % 200L) >= 100)
                    && (!bonusRound || player.dir == -1)) {
                frameOff = 0;
            } else {
                frameOff = 17;
            }
            drawSprite(4, gridX + ox, gridY + oy, 17, 25, frameOff + 7,
                    0, 0);
        }
        if (rightSlot != -1) {
            int cellCol = gridCells[rightSlot][0];
            int cellRow = gridCells[rightSlot][1];
            int ox = (cellCol * 17) - 1;
            int oy = (cellRow * 22) - 4;
            // The right cursor uses 41 and only alternates with 24 in a bonus round while player
            // is chosen and player2 is not.
            int frameOff = 34;
            if (bonusRound && (player.dir != -1)
                    && (((currentTime2 - stateStart) % 200L) < 100) && (player2.dir == -1)) {
                frameOff = 17;
            }
            drawSprite(4, gridX + ox, gridY + oy, 17, 25, frameOff + 7,
                    0, 0);
        }
        if ((state & 0x100) != 0) {
            resetViewport();
        }
        if (state == 0x128) {
            drawHudItem(4);
        }
    }

    private static void alignToAnchor(GameEngine actor, GameEngine target, int offX, int offY) {
        // With shield 0 the offset runs from the actor's spawnTimer. Otherwise it is mirrored from
        // actorBounds[actor.dir][0], so spawnTimer 50, width 30 and offX 10 give 70.
        if (actor.shield == 0) {
            target.spawnTimer = actor.spawnTimer + offX;
        } else {
            target.spawnTimer = (actor.spawnTimer + actorBounds[actor.dir][0]) - offX;
        }
        // The target's own shield picks column 0 or 1 of its frameData row.
        if (target.shield == 0) {
            target.spawnTimer -= frameData[target.dir][0];
        } else {
            target.spawnTimer -= frameData[target.dir][1];
        }
        // A negative offY keeps the target's current wave.
        if (offY >= 0) {
            target.wave = (actor.wave + offY) - frameData[target.dir][2];
        }
        target.wave = GameController.maxValue(target.wave, 0);
    }

    /**
     * Same placement as alignToAnchor, measured against frameRects.
     */
    private static void alignToBox(GameEngine actor, GameEngine target, int offX, int offY) {
        if (actor.shield == 0) {
            target.spawnTimer = actor.spawnTimer + offX;
        } else {
            target.spawnTimer = (actor.spawnTimer + actorBounds[actor.dir][0]) - offX;
        }
        if (target.shield == 0) {
            target.spawnTimer -= frameRects[target.dir][0];
        } else {
            target.spawnTimer -= frameRects[target.dir][1];
        }
        if (offY >= 0) {
            target.wave = (actor.wave + offY) - frameRects[target.dir][2];
        }
        target.wave = GameController.maxValue(target.wave, 0);
    }

    private static boolean isAirborne(GameEngine actor) {
        switch (actor.frame) {
        case 2:
        case 3:
        case 4:
        case 11:
        case 12:
        case 13:
        case 14:
        case 15:
        case 16:
        case 17:
        case 18:
        case 19:
        case 21:
        case 22:
        case 23:
        case 24:
        case 25:
        case 26:
            return true;
        default:
            return false;
        }
    }

    /**
     * Every frame accepted here (21..26) also counts as true in isAirborne.
     */
    private static boolean isHurt(GameEngine actor) {
        switch (actor.frame) {
        case 21:
        case 22:
        case 23:
        case 24:
        case 25:
        case 26:
            return true;
        default:
            return false;
        }
    }

    // Sets up three staggered effect entities around the actor.
    private void initHitEffects(GameEngine actor) {
        // Three entities start 0, 100 and 200 after currentTime, all at groundY + viewHeight - 20,
        // with bottom 10000, 13000 and 8000.
        actor.entities[0].right = 0;
        actor.entities[0].stamp = currentTime;
        actor.entities[0].left = actor.score + (actor.mapC[0][2] >> 1);
        actor.entities[0].top = ((groundY + viewHeight) - 10) - 10;
        actor.entities[0].index = 0x38e3;
        actor.entities[0].bottom = 10000;
        actor.entities[1].right = 0;
        actor.entities[1].stamp = currentTime + 100;
        actor.entities[1].left = actor.score + (actor.mapC[0][2] >> 1);
        if (actor.shield == 0) {
            // Entities 1 and 2 sit 10 to 17 on opposite sides of the centre, since & 7 adds 0..7.
            // Shield swaps the sides.
            actor.entities[1].left -= 10 + (nextRandomByte() & 7);
        } else {
            actor.entities[1].left += 10 + (nextRandomByte() & 7);
        }
        actor.entities[1].top = ((groundY + viewHeight) - 10) - 10;
        actor.entities[1].index = 0x38e3;
        actor.entities[1].bottom = 13000;
        actor.entities[2].right = 0;
        actor.entities[2].stamp = currentTime + 200;
        actor.entities[2].left = actor.score + (actor.mapC[0][2] >> 1);
        if (actor.shield == 0) {
            actor.entities[2].left += 10 + (nextRandomByte() & 7);
        } else {
            actor.entities[2].left -= 10 + (nextRandomByte() & 7);
        }
        actor.entities[2].top = ((groundY + viewHeight) - 10) - 10;
        actor.entities[2].index = 0x38e3;
        actor.entities[2].bottom = 8000;
    }
}
