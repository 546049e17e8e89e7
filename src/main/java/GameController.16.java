import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.PlayerListener;

public final class GameController extends GameCanvas implements Runnable, PlayerListener {

    private int confirmAction;
    private int confirmCursor;
    private int aiLevel;
    private GameEngine player = new GameEngine(this);
    private GameEngine player2 = new GameEngine(this);
    private byte direction;
    private int state;
    private int stageWidth;
    private String[] labels;
    private int baseY;
    private boolean paused;
    private byte colorIndex;

    private Dungeon[] sprites;
    private byte charWidth;
    private byte lineHeight;
    private int centerX;
    private int screenHeight;
    private int screenWidth;
    private int pauseCursor;
    private int cameraX;
    private long currentTime;
    private long deltaTime;

    private static boolean staticToggle = false;
    private static byte[] charWidths = new byte[] { 3, 9, 6 };
    private static byte[][] attackTable;
    private static int[][] actorBounds;
    private static byte[] paletteMap = new byte[] { 3, 4, 3, 2, 5, 0, 4, 1, 4, 7, 6, 6, 8, 9, 10, 11 };
    private static byte[][] arcOffsets;
    private static String version = "v1.0.1";
    private static short[] blockMoves = new short[] { 10, 11 };
    private static int[] frameDurations;
    private static int roundLimit = 12;
    private static int stageIndex = 0;
    private static short[] idleFrames = new short[] { 0, 5, 6, 7 };
    private static short[] cornerIds = new short[] { 1, 2, 3, 4 };
    private static String[] characterNames = new String[] { "ryu", "ken", "ehonda", "chunli", "blanka", "zangief", "guile", "dhalsim", "balrog", "vega", "sagat", "bison", "cammy", "thawk", "long", "dj" };
    private static short[] altTileIndexes = new short[] { 8, 9 };
    private static int[][] animTable2;
    private static byte[][][] animationData;
    private static short[][] animTable = new short[0][];
    private static int[] animOrder = new int[] { 7, 8, 3, 4, 5, 6, 9, 10, 0, 1, 2 };
    private static short[][] spawnPoints = new short[][] { { 86, 0 }, { 27, 0 }, { 74, 4 }, { 97, 22 }, { 7, 30 }, { 58, 1 }, { 15, 15 }, { 54, 19 }, { 0, 0 }, { 43, 30 }, { 67, 18 }, { 67, 18 }, { 41, 8 }, { 3, 15 }, { 83, 28 }, { 30, 15 } };
    static private short[] frameGroupD = new short[] {
        0, 1, 2
    };
    private static short[][] animFrames = new short[0][];

    private static short[] defaultCodes = new short[] { 0, 0, 13 };

    private static short[] actionKeys = new short[] { 11, 12, 13 };

    private static short[] auxTableFirst;
    private static short[] auxTableSecond;
    private static short[] auxTableThird;

    // 127 = animacao inativa
    private void renderFighter(final GameEngine jogador) {
        // Bit 8192 in state hides fighters entirely; bit 512 hides all but the fullscreen one.
        if ((state & 8192) != 0) {
            return;
        }
        if ((state & 512) != 0 && !jogador.fullscreen) {
            return;
        }
        if (jogador.settings.language < 127) {
            drawSprite(6, (cameraX +
                jogador.settings.musicVolume) +
                animationData[jogador.settings.brightness][jogador.settings.language][4],
                jogador.settings.sfxVolume +
                animationData[jogador.settings.brightness][jogador.settings.language][5],
                animationData[jogador.settings.brightness][jogador.settings.language][2],
                animationData[jogador.settings.brightness][jogador.settings.language][3],
                animationData[jogador.settings.brightness][jogador.settings.language][0],
                animationData[jogador.settings.brightness][jogador.settings.language][1], 0);

        }
        if (jogador.stats.endY < 127) {
            // speed is the progress through the animation as a 16.16 fraction, and column 0 of
            // animTable2 is the frame count. Example: speed 32768 (one half) with 8 frames gives
            // frame 4.
            jogador.stats.endY = (jogador.stats.speed * animTable2[jogador.stats.endX][0]) >> 16;
            int frame = 9;
            if (jogador.stats.endX == 23 || jogador.stats.endX == 24) {
                frame = 15;
            }
            if (jogador.stats.kind == 0) {
                drawSprite(frame + jogador.mood,
                    (cameraX +
                        jogador.stats.startX) +
                        animationData[jogador.stats.endX][jogador.stats.endY][4],
                    jogador.stats.startY +
                        animationData[jogador.stats.endX][jogador.stats.endY][5],
                    animationData[jogador.stats.endX][jogador.stats.endY][2],
                    animationData[jogador.stats.endX][jogador.stats.endY][3],
                    animationData[jogador.stats.endX][jogador.stats.endY][0],
                    animationData[jogador.stats.endX][jogador.stats.endY][1], 0);
            } else {
                // kind other than 0 takes its x offset from column 6 and passes 1 as the last
                // drawSprite argument, unlike kind 0.
                drawSprite(frame + jogador.mood,
                    (cameraX +
                        jogador.stats.startX) +
                        animationData[jogador.stats.endX][jogador.stats.endY][6],
                    jogador.stats.startY +
                        animationData[jogador.stats.endX][jogador.stats.endY][5],
                    animationData[jogador.stats.endX][jogador.stats.endY][2],
                    animationData[jogador.stats.endX][jogador.stats.endY][3],
                    animationData[jogador.stats.endX][jogador.stats.endY][0],
                    animationData[jogador.stats.endX][jogador.stats.endY][1], 1);
            }
        }
        int i = 0;
        while (i < 3) {
            // Each of the three slots uses animation 11 and is drawn and advanced only after
            // currentTime passes its stamp, so slots can start staggered.
            if (jogador.entities[i].right < 127) {
                if (currentTime > jogador.entities[i].stamp) {
                    drawSprite(6, (cameraX +
                        jogador.entities[i].left) +
                        animationData[11][jogador.entities[i].right][4],
                        jogador.entities[i].top +
                            animationData[11][jogador.entities[i].right][5],
                        animationData[11][jogador.entities[i].right][2],
                        animationData[11][jogador.entities[i].right][3],
                        animationData[11][jogador.entities[i].right][0],
                        animationData[11][jogador.entities[i].right][1], 0);
                }
            }
            i++;
        }
        // These markers show only for 2000 ms after lastTime, and only while state equals 1153
        // exactly.
        if (currentTime - jogador.lastTime < 2000L) {
            if (state == 1153) {
                i = 0;
                while (i < 3) {
                    int anim;
                    // history cycles 0..19; steps above 10 use frame 1 of animation 12 and the
                    // rest use frame 0.
                    if (jogador.history[i] > 10) {
                        anim = 1;
                    } else {
                        anim = 0;
                    }
                    if (jogador.shield == 0) {
                        drawSprite(6,
                            cameraX +
                                jogador.score +
                                arcOffsets[jogador.history[i]][0],
                            jogador.lives
                                - ((
                                    actorBounds[jogador.dir][1]
                                        * 45) >> 16) + arcOffsets[jogador.history[i]][1] - 10,
                            animationData[12][anim][2],
                            animationData[12][anim][3],
                            animationData[12][anim][0],
                            animationData[12][anim][1], 0);
                    } else {
                        // With shield not 0 the arc is mirrored inside attackTable[dir][2], and
                        // the sprite width is also subtracted so its right edge lands where the
                        // left edge was.
                        drawSprite(6,
                            (cameraX +
                                jogador.score +
                                attackTable[jogador.dir][2]
                                - arcOffsets[jogador.history[i]][0])
                                - animationData[12][anim][2],
                            jogador.lives
                                - ((
                                    actorBounds[jogador.dir][1]
                                        * 45) >> 16) + arcOffsets[jogador.history[i]][1] - 10,
                            animationData[12][anim][2],
                            animationData[12][anim][3],
                            animationData[12][anim][0],
                            animationData[12][anim][1], 0);
                    }
                    i++;
                }
            }
        }
        if (jogador.fullscreen && jogador.dir == jogador.parent.dir) {
            if ((state & 512) == 0) {
                // The 9x7 marker is centred over attackTable[dir][2] (minus half of 9, rounded to
                // 4) and sits 4 pixels above its own 7-pixel height below level.
                drawSprite(4,
                    (cameraX + jogador.score + attackTable[jogador.dir][2]
                        / 2) - 4, jogador.level - 7 - 4, 9, 7, 45, 0, 0);
            }
        }
        // When paused, everything is still drawn but no animation, position or history advances.
        if (paused) {
            return;
        }
        if (jogador.settings.language < 127) {
            jogador.settings.language++;
            if (jogador.settings.language >= jogador.settings.keyRepeat) {
                jogador.settings.language = 127;
            }
        }
        if (jogador.stats.endY < 127) {
            jogador.stats.speed += scaleByFrame(animTable2[jogador.stats.endX][1],
                animTable2[jogador.stats.endX][0]);
            // At the end of the cycle progress restarts at 0. Animation 6 always chains into
            // animation 7 from its first frame.
            if (jogador.stats.speed >= 65534) {
                jogador.stats.speed = 0;
                if (jogador.stats.endX == 6) {
                    jogador.stats.endX = 7;
                    jogador.stats.endY = 0;
                    jogador.stats.speed = 0;
                } else if (animTable2[jogador.stats.endX][2] == 0) {
                    jogador.stats.endY = 127;
                }
            }
        }
        if (jogador.stats.endY < 127) {
            if (jogador.stats.kind == 0) {
                // Horizontal travel is damage * deltaTime / 64, positive for kind 0 and negative
                // otherwise. Example: damage 128 over 50 ms moves 100.
                jogador.stats.lifetime += (int) ((jogador.stats.damage
                    * deltaTime) >> 6);
            } else {
                jogador.stats.lifetime -= (int) ((jogador.stats.damage
                    * deltaTime) >> 6);
            }
            // The effect stops once its left edge reaches stageWidth or its right edge (startX +
            // frame width) is at or left of 0.
            if (jogador.stats.startX >= stageWidth) {
                jogador.stats.endY = 127;
            } else if ((jogador.stats.startX + animationData[jogador.stats.endX][jogador.stats.endY][2]) <= 0) {
                jogador.stats.endY = 127;
            } else {
                // colour holds the frame's horizontal centre: startX plus the side-dependent
                // offset (column 4 or 6) plus half the frame width.
                jogador.stats.colour =
                    (jogador.stats.startX +
                        (
                            jogador.stats.kind == 0 ? animationData[jogador.stats.endX][jogador.stats.endY][4]
                                : animationData[jogador.stats.endX][jogador.stats.endY][6]))
                        +
                        animationData[jogador.stats.endX][jogador.stats.endY][2]
                        / 2;
            }
        }
        i = 0;
        while (i < 3) {
            if (jogador.entities[i].right < 127) {
                if (currentTime > jogador.entities[i].stamp) {
                    jogador.entities[i].right++;
                    if (
                    jogador.entities[i].right >= animTable2[11][0]) {
                        jogador.entities[i].right = 127;
                    }
                    jogador.entities[i].index += (int) ((jogador.entities[i].bottom
                        * deltaTime) >> 6);
                }
            }
            i++;
        };
        if (currentTime - jogador.lastTime < 2000L) {
            i = 0;
            while (i < 3) {
                jogador.history[i]++;
                if (jogador.history[i] >= 20) {
                    jogador.history[i] = 0;
                }
                i++;
            }
        }
    }

    private void drawFrame(int x, int y, int width, int height, int progressor) {

        // The box is filled first. A nonzero progressor then paints that percentage: width 80 at
        // 50 fills 40.
        setDrawColor(32, 56, 80, true);
        drawBox(x, y, width, height);
        if (progressor != 0) {
            setDrawColor(172, 84, 0, true);
            drawBox(x, y, (width * progressor) / 100, height);
        }
        // Two 1-pixel outlines follow, each one pixel further out. Their corner pixels are
        // skipped, and the inner corner pixels at 271-274 are drawn, which rounds the corners.
        x--;
        y--;
        width += 2;
        height += 2;
        setDrawColor(0, 92, 148, false);
        drawLine(x + 1, y, ((x + width) - 1) - 1, y);
        drawLine(x + 1, (y + height) - 1, ((x + width) - 1) - 1, (y + height) - 1);
        drawLine(x, y + 1, x, ((y + height) - 1) - 1);
        drawLine((x + width) - 1, y + 1, (x + width) - 1, ((y + height) - 1) - 1);
        drawLine(x + 1, y + 1, x + 1, y + 1);
        drawLine(x + 1, ((y + height) - 1) - 1, x + 1, ((y + height) - 1) - 1);
        drawLine(((x + width) - 1) - 1, y + 1, ((x + width) - 1) - 1, y + 1);
        drawLine(((x + width) - 1) - 1, ((y + height) - 1) - 1, ((x + width) - 1) - 1, ((y + height) - 1) - 1);
        x--;
        y--;
        width += 2;
        height += 2;
        setDrawColor(136, 172, 0, false);
        drawLine(x + 1, y, ((x + width) - 1) - 1, y);
        drawLine(x + 1, (y + height) - 1, ((x + width) - 1) - 1, (y + height) - 1);
        drawLine(x, y + 1, x, ((y + height) - 1) - 1);
        drawLine((x + width) - 1, y + 1, (x + width) - 1, ((y + height) - 1) - 1);
        drawLine(x + 1, y + 1, x + 1, y + 1);
        drawLine(x + 1, ((y + height) - 1) - 1, x + 1, ((y + height) - 1) - 1);
        drawLine(((x + width) - 1) - 1, y + 1, ((x + width) - 1) - 1, y + 1);
        drawLine(((x + width) - 1) - 1, ((y + height) - 1) - 1, ((x + width) - 1) - 1, ((y + height) - 1) - 1);

    }

    private void drawHudItem(int param) {
        int selected = 0;

        int x = 0;
        int y = 0;
        int w = 0;
        int h = 0;
        // Each panel is centred by stepping back N character cells of (charWidth + 1) from
        // centerX, and w = screenWidth - 2x keeps it symmetric. Example: centerX 88, charWidth 5,
        // 6 cells gives x 52 and w 72 on a 176 screen. Any param outside 0-9 leaves the box at 0,0
        // with zero size.
        switch (param) {
        case 1:
            x = (centerX - ((charWidth + 1) * 7));
            y = (0 + getItemOffset((short) 6));
            w = (screenWidth - (x << 1));
            h = (9 + ((lineHeight + 1) * 7));
            selected = baseY;
            break;
        case 2:
            x = (centerX - ((charWidth + 1) * 6));
            y = (0 + getItemOffset((short) 6));
            w = (screenWidth - (x << 1));
            h = (9 + ((lineHeight + 1) << 3));
            selected = baseY;
            break;
        case 3:
            x = (centerX - ((charWidth + 1) * 6));
            y = (0 + getItemOffset((short) 6));
            w = (screenWidth - (x << 1));
            h = (9 + ((lineHeight + 1) * 6));
            selected = baseY;
            break;
        case 4:
            x = (centerX - (((charWidth + 1) << 3) + (0 * 6)));
            y = (0 + getItemOffset((short) 6));
            w = (screenWidth - (x << 1));
            h = (9 + ((lineHeight + 1) * 10));
            selected = baseY;
            // Short screens (140 or less) lift this taller panel by 10 pixels to fit.
            if (screenHeight <= 140) {
                y -= 10;
            }
            break;
        case 9:
            x = (centerX - ((charWidth + 1) * 7));
            y = (0 + getItemOffset((short) 6));
            w = (screenWidth - (x << 1));
            h = (9 + ((lineHeight + 1) << 3));
            selected = baseY;
            break;
        case 5:
            x = (centerX - (((charWidth + 1) * 6) + (0 * 4)));
            y = (0 + getItemOffset((short) 6));
            w = (screenWidth - (x << 1));
            h = (9 + ((lineHeight + 1) * 7));
            selected = baseY;
            break;
        case 6:
            x = (centerX - (((charWidth + 1) * 6) + (0 * 4)));
            y = (0 + getItemOffset((short) 6));
            w = (screenWidth - (x << 1));
            h = (9 + ((lineHeight + 1) * 5));
            selected = baseY;
            break;
        case 0:
            x = (centerX - (((charWidth + 1) * 6) + (0 * 4)));
            y = (0 + getItemOffset((short) 6));
            w = (screenWidth - (x << 1));
            h = (6 + ((lineHeight + 1) * 6));
            selected = pauseCursor;
            break;
        case 7:
            x = (centerX - (((charWidth + 1) << 3) + (0 * 4)));
            y = (0 + getItemOffset((short) 6));
            w = (screenWidth - (x << 1));
            h = (9 + ((lineHeight + 1) << 3));
            selected = baseY;
            break;
        case 8:
            x = (centerX - ((charWidth + 1) * 7));
            y = (0 + getItemOffset((short) 6));
            w = (screenWidth - (x << 1));
            h = (6 + ((lineHeight + 1) * 5));
            selected = confirmCursor;
            break;
        }
        drawFrame(x, y, w, h, 0);
        // Contents are inset 2 pixels on each side of the frame.
        x += 2;
        y += 2;
        w -= 4;
        h -= 4;
        int result = 0;
        switch (param) {
        case 1:
            drawStringAt(labels[71], centerX, y, (short) colorIndex, 32);
            y = y + 3 + lineHeight + 1;
            // drawStringWrapped returns the height it used, so the following rows start below the
            // wrapped text.
            y = y + 3 +
                drawStringWrapped(labels[72], x, y, x,
                    y, x +
                        w, y +
                            h, (short) colorIndex, 16);
            break;
        case 2:
            drawStringAt(labels[73], centerX, y, (short) colorIndex, 32);
            y = y + 3 + lineHeight + 1;
            y = y + 3 +
                drawStringWrapped(labels[74], x, y, x,
                    y, x +
                        w, y +
                            h, (short) colorIndex, 16);
            break;
        case 3:
            drawStringAt(labels[71], centerX, y, (short) colorIndex, 32);
            y = y + 3 + lineHeight + 1;
            drawStringWrapped(labels[75], x, y, x, y, x +
                w, y +
                    h, (short) colorIndex, 16);
            // This panel ignores the returned height and always reserves four text rows.
            y = y + 3 + ((lineHeight + 1) << 2);
            break;
        case 4:
            drawStringAt(labels[71], centerX, y, (short) colorIndex, 32);
            y = y + 3 + lineHeight + 1;
            y = y + 3 +
                drawStringWrapped(labels[76], x, y, x, y, x +
                    w, y +
                        h, (short) colorIndex, 16);
            break;
        case 9:
            drawStringAt(labels[36], centerX, y, (short) colorIndex, 32);
            y = y + 3 + lineHeight + 1;
            y = y + 3 +
                drawStringWrapped(labels[78], x, y, x, y, x +
                    w, y +
                        h, (short) colorIndex, 16);
            break;
        case 5:
            drawStringAt(labels[71], centerX, y, (short) colorIndex, 32);
            y = y + 3 + lineHeight + 1;
            y = y + 3 +
                drawStringWrapped(labels[77], x, y, x, y, x +
                    w, y +
                        h, (short) colorIndex, 16);
            break;
        case 6:
            drawStringAt(labels[71], centerX, y, (short) colorIndex, 32);
            y = y + 3 + lineHeight + 1;
            y = y + 3 +
                drawStringWrapped(labels[68], x, y, x, y, x +
                    w, y +
                        h, (short) colorIndex, 16);
            break;
        case 0:
            drawStringAt(labels[70], centerX, y, (short) colorIndex, 32);
            y = y + 3 + lineHeight + 1;
            break;
        case 7:
            drawStringAt(labels[71], centerX, y, (short) colorIndex, 32);
            y = y + 3 + lineHeight + 1;
            y = y +
                3 +
                drawStringWrapped(labels[82], x, y, x, y, x +
                    w, y +
                        h, (short) colorIndex, 16);
            break;
        case 8:
            // With facing other than 0 or 1, no text is drawn and result stays 0.
            if (confirmAction == 1) {
                result = drawStringWrapped(labels[68], x, y, x,
                    y, x +
                        w, y +
                            h, (short) colorIndex, 16);
            } else if (confirmAction == 0) {
                result = drawStringWrapped(labels[69], x, y, x,
                    y, x +
                        w, y +
                            h, (short) colorIndex, 16);
            }
            y = y + 3 + result;
            selected = confirmCursor;
            break;
        }
        // Panel 0 highlights rows 1 and 2 with a filled bar. Other panels show a '{' cursor at the
        // selected row, except panel 7, which has none.
        if (param == 0 && (selected == 1 || selected == 2)) {
            setDrawColor(172, 84, 0, true);
            drawBox(x - 2, (y +
                ((lineHeight + 1) * selected)) - 1, w + 4, lineHeight + 2);
        } else {
            if (param != 7) {
                drawChar('{', (centerX -
                    ((charWidth << 2) + 2)) - 12, y +
                        ((lineHeight + 1) * selected), (short) colorIndex);
            }
        }
        switch (param) {
        case 0:
            drawStringAt(labels[79], centerX, y, (short) colorIndex, 32);
            y = y + lineHeight + 1;
            drawStringAt(labels[33], x + 2, y, (short) colorIndex, 16);
            // Each option shows the cell at its room's current index, right-aligned 4 pixels
            // inside the panel.
            drawCharsAt(sprites[2].rooms[2].lines[sprites[2].rooms[2].spacing], (x +
                w) - 4, y, (short) colorIndex, 64);
            y = y + lineHeight + 1;
            drawStringAt(labels[34], x + 2, y, (short) colorIndex, 16);
            drawCharsAt(sprites[2].rooms[3].lines[sprites[2].rooms[3].spacing], (x +
                w) - 4, y, (short) colorIndex, 64);
            y = y + lineHeight + 1;
            drawStringAt(labels[80], centerX, y, (short) colorIndex, 32);
            y = y + lineHeight + 1;
            drawStringAt(labels[81], centerX, y, (short) colorIndex, 32);
            break;
        case 8:
        case 9:
            drawStringAt(labels[26], centerX, y, (short) colorIndex, 32);
            y = y + lineHeight + 1;
            drawStringAt(labels[27], centerX, y, (short) colorIndex, 32);
            break;
        case 1:
            drawStringAt(labels[28], centerX, y, (short) colorIndex, 32);
            break;
        case 2:
            drawStringAt(labels[28], centerX, y, (short) colorIndex, 32);
            y = y + lineHeight + 1;
            drawStringAt(labels[29], centerX, y, (short) colorIndex, 32);
            break;
        case 3:
            drawStringAt(labels[28], centerX, y, (short) colorIndex, 32);
            drawStringAt(labels[28], centerX, y, (short) colorIndex, 32);
            break;
        case 4:
            drawStringAt(labels[28], centerX, y, (short) colorIndex, 32);
            break;
        case 5:
            drawStringAt(labels[24], centerX, y, (short) colorIndex, 32);
            y = y + lineHeight + 1;
            drawStringAt(labels[25], centerX, y, (short) colorIndex, 32);
            break;
        case 6:
            drawStringAt(labels[26], centerX, y, (short) colorIndex, 32);
            y = y + lineHeight + 1;
            drawStringAt(labels[27], centerX, y, (short) colorIndex, 32);
            break;
        }
    }

    private static void syncState(final GameEngine param) {
        if (param.shield == param.cameraDir) {
            return;
        }
        // The new shield is copied to cameraDir only when no effect is active (endY is 127) and
        // the parent has cheats off; otherwise the copy waits for a later call.
        if (param.stats.endY != 127 ||
            param.parent.cheats) {
        } else {
            param.cameraDir = param.shield;
        }
    }

    private static void toggleDirection(final GameEngine param) {
        // Only the values 0 and 1 flip; any other shield value is left as it is, but it is still
        // synced.
        if (param.shield == 1) {
            param.shield = 0;
        } else if (param.shield == 0) {
            param.shield = 1;
        };
        syncState(param);
    }

    private void checkFacing(final GameEngine param, final boolean something) {
        if ((state & 512) != 0) {
            return;
        }
        syncState(param);
        if (something) {
            // When something is true, slowMode is refreshed and, unless the parent is muted,
            // facing is only re-evaluated for frame values 0, 1, 5, 8 and 10.
            param.slowMode = param.spawnTimer < param.parent.spawnTimer;
            if (!param.parent.muted && param.frame != 1) {
                if (param.frame != 0) {
                    if (param.frame != 5) {
                        if (param.frame != 10) {
                            if (param.frame != 8) {
                                return;
                            }
                        }
                    }
                }
            }
        }
        if (aiLevel == 3) {

            // Turns once the fighter passes the parent's position plus an offset from
            // animFrames[0][2] (times 128) while facing 0, or is short of it while facing 1.
            if ((((param.spawnTimer > (
                param.parent.spawnTimer
                    + (animFrames[0][2] << 7)))
                && param.shield == 0) ||
                ((param.spawnTimer < (
                    param.parent.spawnTimer
                        + (animFrames[0][2] << 7))) && param.shield == 1))) {
            } else {
                return;
            }
            toggleDirection(param);
            return;
        }
        if (aiLevel == 2) {

            // Same rule as above, with the offset taken from animTable[3][2] times 256.
            if ((((param.spawnTimer > (
                param.parent.spawnTimer
                    + (animTable[3][2] << 8)))
                && param.shield == 0) ||
                ((param.spawnTimer < (
                    param.parent.spawnTimer
                        + (animTable[3][2] << 8))) && param.shield == 1))) {
            } else {
                return;
            }
            toggleDirection(param);
            return;
        }
        if (aiLevel == 1) {
            // Turns only while enemyCount is negative. Negating it afterwards means it turns once
            // per sign change.
            if (param.enemyCount < 0) {
            } else {
                return;
            }
            toggleDirection(param);
            param.enemyCount = -param.enemyCount;
            return;
        }
        // Faces toward the parent by spawnTimer; equal positions never turn.
        if (!(param.spawnTimer > param.parent.spawnTimer)
            || param.shield != 0) {
            if (!(param.spawnTimer < param.parent.spawnTimer)
                || param.shield != 1) {
                return;
            }
        }
        toggleDirection(param);
    }

    /**
     * Returns (second.spawnTimer + actorBounds[second.dir][0] - frameDurations[second.dir]) -
     * (first.spawnTimer + frameDurations[first.dir]). Example: first at 100 with margin 5, second
     * at 130 with bound 20 and margin 5 gives 145 - 105 = 40. The first fighter is player if it is
     * in slowMode, otherwise player2 if that one is, otherwise player when its shield is 0.
     */
    private int getFighterGap() {
        if (player.slowMode) {
            return (player2.spawnTimer + actorBounds[player2.dir][0]
                - frameDurations[player2.dir])
                - (player.spawnTimer + frameDurations[player.dir]);
        }
        if (player2.slowMode) {
            return (player.spawnTimer + actorBounds[player.dir][0]
                - frameDurations[player.dir])
                - (player2.spawnTimer + frameDurations[player2.dir]);
        }
        if (player.shield == 0) {
            return (player2.spawnTimer + actorBounds[player2.dir][0]
                - frameDurations[player2.dir])
                - (player.spawnTimer + frameDurations[player.dir]);
        }
        return (player.spawnTimer + actorBounds[player.dir][0]
            - frameDurations[player.dir])
            - (player2.spawnTimer + frameDurations[player2.dir]);
    }

    private void resolvePush(final GameEngine jogadorOriginal,
        final GameEngine jogadorReferencia) {
        if ((state & 512) != 0) {
            return;
        }
        if (!jogadorOriginal.hint || !jogadorReferencia.hint)
            return;

        // speedLevel 7 on either fighter turns pushing off.
        if (jogadorOriginal.speedLevel == 7 ||
            jogadorReferencia.speedLevel == 7)
            return;

        // A wave difference of 32768 or more counts as no contact, so no separation happens.
        if (absValue(jogadorOriginal.wave - jogadorReferencia.wave)
            >= 32768)
            return;

        final boolean temPushEspecial = jogadorOriginal.speedLevel == 1 ||
            jogadorReferencia.speedLevel == 1;

        // com empurrao especial, so separa se estiverem proximos e ambos permitirem
        if (temPushEspecial) {
            final int distanciaDiferenca = absValue(jogadorOriginal.wave - jogadorReferencia.wave);
            if (distanciaDiferenca >= 16384 || !(
                jogadorOriginal.tutorial && jogadorReferencia.tutorial)
            ) {
                return;
            }
        }

        // getFighterGap is negative when the fighters overlap, so its negation is the overlap
        // depth; zero or a positive gap means they are touching or apart and nothing moves.
        final int sobreposicao = -getFighterGap();
        if (sobreposicao <= 0) {
            return;
        }

        // Each fighter moves by half the overlap plus one, so the pair always ends strictly apart:
        // an overlap of 10 moves each by 6 (12 in total), and an overlap of 1 still moves each by
        // 1.
        final int recuo = (sobreposicao >> 1) + 1;

        // slowMode is set in checkFacing when a fighter's spawnTimer is below its parent's, so
        // that fighter is pushed further down and the other one up.
        if (jogadorOriginal.slowMode) {
            jogadorOriginal.spawnTimer -= recuo;
            jogadorReferencia.spawnTimer += recuo;
            return;
        }

        // With neither in slowMode, shield 0 on the original pushes it down; every other case
        // pushes it up and the reference down.
        if (!jogadorReferencia.slowMode && jogadorOriginal.shield == 0) {
            jogadorOriginal.spawnTimer -= recuo;
            jogadorReferencia.spawnTimer += recuo;
            return;
        }

        jogadorOriginal.spawnTimer += recuo;
        jogadorReferencia.spawnTimer -= recuo;
    }

}
