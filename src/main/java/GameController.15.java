import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.PlayerListener;

public final class GameController extends GameCanvas implements Runnable, PlayerListener {
    private static String version = "v1.0.1";
    private static short[] idleFrames = {0, 5, 6, 7};
    private static short[] altTileIndexes = {8, 9};
    private static short[] blockMoves = {10, 11};
    private static short[][] animTable = {};
    private static int stageIndex = 0;
    private static int roundLimit = 12;
    private static int cellSize = 7;
    private static int cellSize2 = 8;
    private static byte[] charWidths = {3, 9, 6};
    private static byte[] blockTypes = {5, 8, 7};
    private static char[][] textLines;
    private static int[][] frameData;
    private int score2;
    private boolean fightActive;
    private long startTime;
    private int lastComboCount;
    private long comboShownTime;
    private int bonusPoints2;
    private int score3;
    private int bestScore2;
    private boolean bonusRound;
    private int aiLevel;
    private boolean paused;
    private byte gameMode;
    private byte colorIndex;
    private byte charWidth;
    private byte lineHeight;
    private byte colorIndex2;
    private byte columnGap;
    private byte lineHeight2;
    private byte fontId;
    private int screenWidth;
    private int centerX;
    private int screenHeight;
    private int centerY;
    private long currentTime;
    private char[] textBuffer = new char[72];
    private Dungeon[] sprites;
    private long stateStart;
    private int baseY;
    private GameEngine player = new GameEngine(this);
    private GameEngine player2 = new GameEngine(this);
    private int cameraX;
    private int groundY;
    private byte roundCount;
    private int state;
    private int introStep;
    private long timeLeft;
    private int areaWidth;
    private int areaHeight;
    private int stageWidth;
    private int viewHeight;
    private int scrollOffset;
    private int lastTapCount;
    private int[] highScores = new int[5];
    private char[][] highNames = new char[5][4];
    private int score;
    private int stageBonus;
    private int fadeLevel;
    private byte[] keys = {-1, -1};
    private String[] labels;
    private String[] hintLabels;
    private String[] altImageNames;
    private boolean firstFrame = true;
    private int loadedLangs = 0;
    private long currentTime2;

    private int getItemOffset(short item) {
        if (item == 6) return 0 + (areaHeight / 4);
        // In states with bit 0x8000 or 0x2000, items 2, 3 and 5 are placed around cameraX. Any
        // other item falls through to the fixed layout, and item 6 ignores the state.
        if ((state & 0x8000) != 0 || (state & 0x2000) != 0)
            switch (item) {
                case 2:
                    return centerY - viewHeight / 2;
                case 3:
                    return centerY - viewHeight / 4 - 5 - lineHeight;
                case 5:
                    return centerY + viewHeight / 4 + 5;
            }
        switch (item) {
            case 0:
                return 2 + blockTypes[fontId];
            case 1:
                return 15;
            case 2:
                return centerY - (viewHeight >> 1);
            case 3:
                return 2;
            case 4:
                return 3 + blockTypes[fontId];
            // Unknown items give 0.
            default:
                return 0;
        }
    }

    private void drawHud() {
        int hudY = 0;
        short small = (short) (centerX - 6);
        short small2 = (short) (centerX + 6);
        // Each energy bar's width is half the free width beside the 12 px centre gap, minus room
        // for two win icons of cellSize + 1. Shifts bind looser than minus, so screenWidth 176
        // with cellSize 7 gives (158 >> 1) - 16 = 63. The narrower of screen and view decides.
        int small3 = minValue((screenWidth - 6 - 12 >> 1) - (cellSize + 1 << 1), (stageWidth - 6 - 12 >> 1) - (cellSize + 1 << 1));
        // gameMode 6 skips the in-game HUD and shows only the table below.
        if (gameMode != 6) {
            if (state == 4103 || state == 8) {
                if (aiLevel == 0) {
                    // drawLimits[0][2] is scaled by 45 / 65536, so a value of 65536 puts the text
                    // 45 px above player.posY.
                    drawStringAt(labels[42], centerX, player.lives - ((frameData[0][2]) * 45 >> 16), (short) colorIndex2, 32);
                } else {
                    drawStringAt(labels[43], centerX, player.lives - ((frameData[0][2]) * 45 >> 16), (short) colorIndex2, 32);
                    drawStringAt(labels[44], centerX, (lineHeight + lineHeight / 2) + player.lives - ((frameData[0][2]) * 45 >> 16), (short) colorIndex2, 32);
                }
                updateViewport(true);
            }
            // The top bar is hidden in any state with bit 0x800 or 0x8000 set.
            if ((state & 0x800) == 0 && (state & 0x8000) == 0) {
                hudY = getItemOffset((short) 0);
                int textWidth = 0;
                if (aiLevel == 0) drawSprite(4, small, hudY, 12, 10, 58, 0, 0);
                if (stageWidth <= screenWidth) {
                    drawCharsAt(textLines[player.dir], cameraX + 2, hudY + (short) 10 + (short) 1, (short) fontId, 16);
                    if (aiLevel == 0)
                        drawCharsAt(textLines[player2.dir], (cameraX + stageWidth - 2), hudY + (short) 10 + (short) 1, (short) fontId, 64);
                } else {
                    // When a bar is too short for seven characters (28 px with font 0), the names
                    // are centred at the quarter points instead of placed beside the bars.
                    if (small3 < (charWidths[fontId] + (short) 1) * 7) {
                        drawCharsAt(textLines[player.dir], screenWidth / 4, hudY + (short) 10 + (short) 1, (short) fontId, 32);
                        if (aiLevel == 0)
                            drawCharsAt(textLines[player2.dir], screenWidth * 3 / 4, hudY + (short) 10 + (short) 1, (short) fontId, 32);
                    } else {
                        drawCharsAt(textLines[player.dir], small - small3, hudY + (short) 10 + (short) 1, (short) fontId, 16);
                        if (aiLevel == 0)
                            drawCharsAt(textLines[player2.dir], small2 + small3, hudY + (short) 10 + (short) 1, (short) fontId, 64);
                    }
                }
                if (sprites[2].rooms[1].spacing != 0 && !bonusRound && aiLevel == 0) {
                    drawChar('|', centerX - charWidth / 2, hudY + (short) 10 + (short) 3, (short) colorIndex);
                } else {
                    if (bonusRound) {
                        String s = (score3 / 1000) + "";
                        // score3 is split at the thousands by a double quote, followed by three
                        // zero-padded digits, so 12045 shows 12"045.
                        drawStringAt(s + "\"" + (score3 % 1000 / 100) + "" + (score3 % 100 / 10) + "" + (score3 % 10), centerX, hudY + (short) 10 + (short) 3 + blockTypes[fontId], (short) colorIndex, 32);
                    } else {
                        // These are two digits of timeLeft, so 45678 shows "45". The first
                        // character stays a digit only while timeLeft is below 100000.
                        drawChar((char) ('0' + timeLeft / 10000), centerX - charWidth, hudY + (short) 10 + (short) 3, (short) colorIndex);
                        drawChar((char) ('0' + (timeLeft % 10000 / 1000)), centerX, hudY + (short) 10 + (short) 3, (short) colorIndex);
                    }
                }
                // Event message slides in for 500 ms, stays 2 s, then slides out
                if (currentTime - comboShownTime < 3000 || currentTime - startTime < 3000) {
                    // Timing counts from whichever of the two events is newer.
                    long l = (comboShownTime > startTime ? comboShownTime : startTime);
                    // The width is measured on "1 " plus this label, so the slide distance does
                    // not follow the digits of bonusCount or the start message.
                    textWidth = measureText(1 + " " + labels[45], (short) colorIndex2);
                    int l2;
                    // The slide offset runs from -textWidth to 15 in the first 500 ms, holds at 15
                    // until 2500 ms, then runs back out by 3000 ms. With textWidth 40 at 250 ms:
                    // 55 * 250 / 500 - 40 = -13.
                    if (currentTime - l < 500)
                        l2 = (int) ((textWidth + 15) * (currentTime - l) / 500 - textWidth);
                    else if (currentTime - l < 500 + 2000)
                        l2 = 15;
                    else
                        l2 = (int) ((textWidth + 15) * (3000 - (currentTime - l)) / 500 - textWidth);
                    // A bonus newer than the start shows its count and points; otherwise the start
                    // message shows with a fixed 3000.
                    if (comboShownTime > startTime) {
                        drawStringAt(lastComboCount + " " + labels[45], l2, hudY + (short) 10 + (short) 3 + (short) 2 * lineHeight, (short) colorIndex2, 16);
                        if (!bonusRound)
                            drawStringAt(bonusPoints2 + " Points", l2, hudY + (short) 10 + (short) 3 + 2 * lineHeight + lineHeight2 + 1, (short) fontId, 16);
                    } else {
                        drawStringAt(labels[47], l2, hudY + (short) 10 + (short) 3 + (short) 2 * lineHeight, (short) colorIndex2, 16);
                        if (!bonusRound)
                            drawStringAt(3000 + "", l2, hudY + 10 + 3 + 2 * lineHeight + lineHeight2 + 1, (short) fontId, 16);
                    }
                }
                if (aiLevel == 0) {
                    setDrawColor(0xf0, 0x40, 0x00, true);
                    drawBox(small - small3, hudY + 3, small3, 4);
                    drawBox(small2, hudY + 3, small3, 4);
                    setDrawColor(0xf0, 0xf0, 0xf0, true);
                    drawLine(small - 1 - small3, hudY + 3, small - 1 - small3, hudY + 3 + 4 - 1);
                    drawLine(small - small3, hudY + 2, small - 1, hudY + 2);
                    drawLine(small - small3, hudY + 3 + 4, small - 1, hudY + 3 + 4);
                    drawLine(small2 + small3, hudY + 3, small2 + small3, hudY + 3 + 4 - 1);
                    drawLine(small2, hudY + 2, small2 + small3 - 1, hudY + 2);
                    drawLine(small2, hudY + 3 + 4, small2 + small3 - 1, hudY + 3 + 4);
                    setDrawColor(0xf0, 0xd8, 0x00, true);
                    // A bar is full when energy plus reserve reaches 96. With small3 63 and a sum
                    // of 48 it is 31 px wide. Sums above 96 draw past the white frame.
                    int l = small3 * (player.combo + player.maxCombo) / 96;
                    drawBox(small - l, hudY + 3, l, 4);
                    drawBox(small2, hudY + 3, small3 * (player2.combo + player2.maxCombo) / 96, 4);
                    if (player.wins >= 1)
                        drawSprite(4, small - small3 - 1 - 2 * (cellSize + 1), hudY + 1, cellSize, cellSize2, stageIndex, roundLimit, 0);
                    if (player.wins >= 2)
                        drawSprite(4, small - small3 - 1 - 1 * (cellSize + 1), hudY + 1, cellSize, cellSize2, stageIndex, roundLimit, 0);
                    if (player2.wins >= 1)
                        drawSprite(4, small2 + small3 + 2 + (cellSize + 1), hudY + 1, cellSize, cellSize2, stageIndex, roundLimit, 0);
                    if (player2.wins >= 2)
                        drawSprite(4, small2 + small3 + 2, hudY + 1, cellSize, cellSize2, stageIndex, roundLimit, 0);
                } else {
                    // Without aiLevel 0, score2 takes the place of both bars.
                    drawStringAt(score2 + "", small - small3, hudY + 3, (short) colorIndex, 16);
                }
                // Outside the 0x8000/0x2000 states item 3 is always 2, so this check only hides
                // the scores when the centred layout puts them at or above the top.
                if (getItemOffset((short) 3) > 0 && !bonusRound) {
                    String s = null;
                    // The left side shows the current score, tagged with labels[48] once it ties
                    // or beats the top entry. The right side shows that top entry, or the score
                    // itself once it is beaten, right-aligned by its measured width.
                    if (score >= this.highScores[0]) s = score + " " + labels[48];
                    else s = "" + score;
                    drawStringAt(s, 2, getItemOffset((short) 3), (short) fontId, 16);

                    if (score < this.highScores[0]) s = labels[48] + " " + this.highScores[0];
                    else s = score + "";
                    drawStringAt(s, (screenWidth - measureText(s, (short) fontId)), getItemOffset((short) 3), (short) fontId, 16);
                }
            }
            if (aiLevel == 0) {
                if (state == 128) {
                    // The round number is shown 1-based.
                    drawStringAt(labels[49] + " " + (roundCount + 1), centerX, centerY - 10, (short) colorIndex2, 32);
                }
                if (state == 132) {
                    drawStringAt(labels[50], centerX, centerY - 10, (short) colorIndex2, 32);
                }
            } else {
                if (state == 132) {
                    drawStringAt(labels[51], centerX, centerY - 10, (short) colorIndex2, 32);
                }
            }
            if (state == 5) {
                drawStringAt(labels[52], centerX, hudY + (short) 10 + (short) 30 + (short) 3, (short) colorIndex2, 32);
            }
            if (state == 6 || (introStep != 0 && (state == 271 || state == 270))) {
                if (aiLevel == 0) {
                    // flag13 0 to 3 picks the result line, and 0 prefixes the first player's name.
                    if (introStep == 0) {
                        drawStringAt(
                            (new String(textLines[player.dir])) + " " + labels[53], centerX, hudY + (short) 10 + (short) 30 + (short) 3, (short) colorIndex2, 32);
                    } else if (introStep == 1) {
                        drawStringAt(labels[54],
                            centerX, hudY + (short) 10 + (short) 30 + (short) 3, (short) colorIndex2, 32);
                    } else if (introStep == 2) {
                        drawStringAt(labels[55],
                            centerX, hudY + (short) 10 + (short) 30 + (short) 3, (short) colorIndex2, 32);
                    } else if (introStep == 3) {
                        drawStringAt(labels[56],
                            centerX, hudY + (short) 10 + (short) 30 + (short) 3, (short) colorIndex2, 32);
                    }
                } else {
                    drawStringAt(score2 + "", centerX, hudY + (short) 10 + (short) 30 + (short) 3, (short) colorIndex2, 32);
                }
            }
            if (state == 11) {
                drawStringAt(labels[57], centerX, hudY + (short) 10 + (short) 30 + (short) 3, (short) colorIndex2, 32);
            }
            if (introStep == 0) {
                if (aiLevel == 0) {
                    if (bonusRound) {
                        if (state == 3 || state == 12 || state == 269 || state == 271) {
                            String s = (score3 / 1000) + "";
                            drawStringAt(s + "\"" + (score3 % 1000 / 100) + "" + (score3 % 100 / 10) + "" + (score3 % 10), centerX + columnGap, hudY + (short) 10 + (short) 20 + (short) 3, (short) colorIndex2, 32);
                            s = (bestScore2 / 1000) + "";
                            drawStringAt(s + "\"" + (bestScore2 % 1000 / 100) + "" + (bestScore2 % 100 / 10) + "" + (bestScore2 % 10), centerX + columnGap, hudY + (short) 10 + (short) 30 + (short) 3, (short) colorIndex2, 32);
                        }
                    } else {
                        if (state == 3 || state == 12 || state == 269 || state == 271) {
                            if (sprites[2].rooms[1].spacing == 0) {
                                drawStringAt(labels[58], centerX - columnGap, hudY + (short) 10 + (short) 20 + (short) 3, (short) colorIndex2, 64);
                                drawStringAt(String.valueOf(fadeLevel), centerX + columnGap, hudY + (short) 10 + (short) 20 + (short) 3, (short) colorIndex2, 16);
                            }
                            drawStringAt(labels[60], centerX - columnGap, hudY + (short) 10 + (short) 30 + (short) 3, (short) colorIndex2, 64);
                            drawStringAt(String.valueOf(stageBonus), centerX + columnGap, hudY + (short) 10 + (short) 30 + (short) 3, (short) colorIndex2, 16);
                        }
                        // The total is listed from state 12 on, not in state 3.
                        if (state == 12 || state == 269 || state == 271) {
                            drawStringAt(labels[43], centerX - columnGap, hudY + (short) 10 + (short) 50 + (short) 3, (short) colorIndex2, 64);
                            drawStringAt(String.valueOf(fadeLevel + stageBonus), centerX + columnGap, hudY + (short) 10 + (short) 50 + (short) 3, (short) colorIndex2, 16);
                        }
                    }
                } else {
                    if (state == 3) {
                        int l = 0;
                        int l2 = 0;
                        {
                            // "30000" flies from the result line up to the score position over 3 s
                            if (fightActive) {
                                // Both offsets grow linearly with currentTime2 - flyStartTime and
                                // reach the score position at 3000 ms. Nothing here holds them
                                // there afterwards.
                                l = (int) ((centerX - measureText("30000", (short) colorIndex2) / 2 - (small - small3)) * (currentTime2 - stateStart) / 3000);
                                l2 = (int) ((hudY + (short) 10 + (short) 30 + (short) 3 + 3 * (lineHeight / 2) - ((getItemOffset((short) 0)) + 3)) * (currentTime2 - stateStart) / 3000);
                                drawStringAt("30000", centerX - l, hudY + (short) 10 + (short) 30 + (short) 3 + 3 * (lineHeight / 2) - l2, (short) colorIndex2, 32);
                            }
                        }
                    }
                }
            }
            if (state == 6409 || state == 6154 || state == 6423) {
                // On the first pass a text variant is picked. The text is laid out at y 0 with
                // mode 8 only to store its height in lastTapCount, and the pass below lifts the
                // text by that height. This method never sets firstFrame back to true.
                if (firstFrame) {
                    firstFrame = false;
                    loadedLangs = nextRandomByte() % 2;
                    // The wrap margins stay inside the view and at least 10 px from each screen
                    // edge.
                    int m1 = maxValue(cameraX + 2, 10);
                    int m2 = minValue(cameraX + stageWidth - 4, screenWidth - 10);
                    if (introStep == 0) {
                        lastTapCount = drawStringWrapped(hintLabels[loadedLangs],
                            m1, 0,
                            m1, 0,
                            m2, screenHeight, (short) colorIndex2, 8);
                    } else {
                        lastTapCount = drawStringWrapped(altImageNames[loadedLangs],
                            m1, 0,
                            m1, 0,
                            m2, screenHeight, (short) colorIndex2, 8);
                    }
                }
                {
                    int m1 = maxValue(cameraX + 2, 10);
                    int m2 = minValue(cameraX + stageWidth - 4, screenWidth - 10);
                    // The text's top is its height above a point a third of the view below
                    // groundY, and never closer than 5 px to the top.
                    int m3 = maxValue(groundY + viewHeight / 3 - lastTapCount, 5);
                    {
                        if (introStep == 0) {
                            drawStringWrapped(hintLabels[loadedLangs],
                                m1, m3,
                                m1, m3,
                                m2, screenHeight, (short) colorIndex2, 16);
                        } else {
                            drawStringWrapped(altImageNames[loadedLangs],
                                m1, m3,
                                m1, m3,
                                m2, screenHeight, (short) colorIndex2, 16);
                        }
                    }
                }
            }
        }
        // High-score rows step down by a seventh of the view height below groundY: the title in
        // row 1 and the five entries in rows 2 to 6. With viewHeight 140 the rows are 20 px apart.
        // Labels, names and scores sit -6, -2 and +2 column widths from the centre.
        if (gameMode == 6 || state == 26658 || state == 26913 || state == 26915) {
            int m3 = groundY;
            int m4 = viewHeight / 7;
            {
                drawStringAt(labels[61], centerX, m3 + m4 - lineHeight2 / 2, (short) colorIndex2, 32);
                drawStringAt(labels[62], (centerX - (columnGap + 1) * 6), m3 + (m4 << 1) - lineHeight2 / 2, (short) colorIndex2, 16);
                drawStringAt(labels[63], (centerX - (columnGap + 1) * 6), m3 + m4 * 3 - lineHeight2 / 2, (short) colorIndex2, 16);
                drawStringAt(labels[64], (centerX - (columnGap + 1) * 6), m3 + (m4 << 2) - lineHeight2 / 2, (short) colorIndex2, 16);
                drawStringAt(labels[65], (centerX - (columnGap + 1) * 6), m3 + m4 * 5 - lineHeight2 / 2, (short) colorIndex2, 16);
                drawStringAt(labels[66], (centerX - (columnGap + 1) * 6), m3 + m4 * 6 - lineHeight2 / 2, (short) colorIndex2, 16);
                drawCharsAt(highNames[0], centerX - (columnGap + 1) * 2, m3 + (m4 << 1) - lineHeight2 / 2, (short) colorIndex2, 16);
                drawCharsAt(highNames[1], centerX - (columnGap + 1) * 2, m3 + m4 * 3 - lineHeight2 / 2, (short) colorIndex2, 16);
                drawCharsAt(highNames[2], centerX - (columnGap + 1) * 2, m3 + (m4 << 2) - lineHeight2 / 2, (short) colorIndex2, 16);
                drawCharsAt(highNames[3], centerX - (columnGap + 1) * 2, m3 + m4 * 5 - lineHeight2 / 2, (short) colorIndex2, 16);
                drawCharsAt(highNames[4], centerX - (columnGap + 1) * 2, m3 + m4 * 6 - lineHeight2 / 2, (short) colorIndex2, 16);
                drawStringAt(String.valueOf(highScores[0]), (centerX + (columnGap + 1) * 2), m3 + (m4 << 1) - lineHeight2 / 2, (short) colorIndex2, 16);
                drawStringAt(String.valueOf(highScores[1]), (centerX + (columnGap + 1) * 2), m3 + m4 * 3 - lineHeight2 / 2, (short) colorIndex2, 16);
                drawStringAt(String.valueOf(highScores[2]), (centerX + (columnGap + 1) * 2), m3 + (m4 << 2) - lineHeight2 / 2, (short) colorIndex2, 16);
                drawStringAt(String.valueOf(highScores[3]), (centerX + (columnGap + 1) * 2), m3 + m4 * 5 - lineHeight2 / 2, (short) colorIndex2, 16);
                drawStringAt(String.valueOf(highScores[4]), (centerX + (columnGap + 1) * 2), m3 + m4 * 6 - lineHeight2 / 2, (short) colorIndex2, 16);
            }
        }
    }

    private void setKeys(byte key1, byte key2) {
        keys[0] = key1;
        keys[1] = key2;
    }

    private void drawOverlay() {
        if (state == 34716 || state == 51101) {
            drawStringAt(labels[67], centerX, getItemOffset((short) 3) - lineHeight - 2, (short) colorIndex, 32);
            drawStringAt(String.valueOf(score), centerX, getItemOffset((short) 3), (short) colorIndex, 32);
        }
        if (state == 34716) {
            int m1 = getItemOffset((short) 5);
            // The scroll window starts at item 5 and ends three lines plus one pixel below it, but
            // no lower than 10 px above the screen bottom. With lineHeight 10 it is 34 px tall.
            int m2 = minValue(screenHeight - 10, m1 + (lineHeight + 1) * 3 + 1);
            // The text is drawn scrollOffset pixels up from the window bottom and clipped to the
            // window.
            lastTapCount = drawStringWrapped(hintLabels[2],
                10, m2 - scrollOffset,
                10, m1,
                0 + areaWidth - 10, m2, (short) colorIndex, 16);
        }
        if (state == 51101) {
            int m1 = getItemOffset((short) 5);
            // flag13 picks the entry being edited, 0 to 4, using the same row labels as the
            // high-score table. Any other value leaves textBuffer as it was.
            switch (introStep) {
                case 0:
                    copyToBuffer(textBuffer, labels[62]);
                    break;
                case 1:
                    copyToBuffer(textBuffer, labels[63]);
                    break;
                case 2:
                    copyToBuffer(textBuffer, labels[64]);
                    break;
                case 3:
                    copyToBuffer(textBuffer, labels[65]);
                    break;
                case 4:
                    copyToBuffer(textBuffer, labels[66]);
                    break;
            }
            drawCharsAt(textBuffer, 10, m1, (short) colorIndex, 16);
            // The character under the cursor blinks
            if (baseY != 0 || currentTime % 200 < 100)
                drawChar(highNames[introStep][0], 10 + (charWidth + 1) * 4, m1, (short) colorIndex);
            if (baseY != 1 || currentTime % 200 < 100)
                drawChar(highNames[introStep][1], 10 + (charWidth + 1) * 5, m1, (short) colorIndex);
            if (baseY != 2 || currentTime % 200 < 100)
                drawChar(highNames[introStep][2], 10 + (charWidth + 1) * 6, m1, (short) colorIndex);
            if (baseY == 3 && currentTime % 200 < 100)
                drawChar(']', 10 + (charWidth + 1) * 7, m1, (short) colorIndex);
        }
        if (paused) {
            drawHudItem(0);
        }
    }
}
