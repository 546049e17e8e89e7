import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.PlayerListener;

public final class GameController extends GameCanvas implements Runnable, PlayerListener {
    private static String version = "v1.0.1";
    private static boolean initialized = false;

    /**
     * This starts empty, but spawnFireball and the hit checks read rows 0 and 8. It has to be
     * filled before they run, and the same holds for animTable and animFrames.
     */
    private static short[][] frameTable = new short[0][];
    private static short[] cornerIds = { 1, 2, 3, 4 };
    private static short[] idleFrames = { 0, 5, 6, 7 };
    private static short[] altTileIndexes = { 8, 9 };
    private static short[] blockMoves = { 10, 11 };
    /**
     * This holds each value from 0 to 10 exactly once.
     */
    private static int[] animOrder = { 0x07, 0x08, 0x03, 0x04, 0x05, 0x06, 0x09, 0x0A, 0x00, 0x01, 0x02 };

    private static short[][] animTable = new short[0][];
    private static short[] frameGroupD = { 0, 1, 2 };

    private static short[][] animFrames = new short[0][];
    private static short[] actionKeys = { 0x0B, 0x0C, 0x0D };

    private static String[] characterNames = { "ryu", "ken", "ehonda", "chunli", "blanka",
            "zangief", "guile", "dhalsim", "balrog", "vega",
            "sagat", "bison", "cammy", "thawk", "long", "dj" };
    private static int stageIndex = 0;

    private static int roundLimit = 12;
    private static int cellSize2 = 8;
    private static byte[] attackTypes = { 0x05, 0x08, 0x07 };
    private static short[] defaultCodes = { 0x00, 0x00, 0x0D };
    private static short[][] spawnPoints = { { 86, 0 }, { 27, 0 }, { 74, 4 }, { 97, 22 }, { 7, 30 },
            { 58, 1 }, { 15, 15 }, { 54, 19 }, { 0, 0 }, { 43, 30 },
            { 67, 18 }, { 67, 18 }, { 41, 8 }, { 3, 15 }, { 83, 28 },
            { 30, 15 } };

    private static byte[][] attackTable;
    private static int[][] frameData;
    private static int[][] animTable2;
    private static byte[][][] animationData;
    private static short[] adjustScroll;
    private static short[] bonusTable;
    private static short[] charWidths2;

    private Flags carState;

    /**
     * spawnEffect scans exactly 20 slots and reads kind from each one, so every element must be
     * created before the first spawn.
     */
    private Tilemap[] effects = new Tilemap[20];
    /**
     * The barrel loops assume exactly 10 slots, and every element must exist before spawnFireball
     * or the hit checks run.
     */
    private PlayerState[] barrels = new PlayerState[10];

    private long lastEventTime;
    private boolean leftSide;
    private int score2;
    private int fireballCount;
    private int comboCounter;
    private int cursorIndex;
    private int comboCount;
    private int bestScore2;
    private int aiLevel;
    private boolean paused;
    private int screenWidth;
    private long currentTime;
    private long deltaTime;
    private byte currentTrack;
    private byte knockedDown;
    private byte deathCause;
    private boolean attacking;

    private GameEngine player = new GameEngine(this);
    private GameEngine player2 = new GameEngine(this);

    private byte attackMode;
    private int cameraX;
    private int groundY;
    private long lastHitTime;
    private int state;
    private int stageWidth;
    private int viewHeight;
    private int boardWidth;

    private void applyAttack(GameEngine li, int hit, int power, int x, int y) {
        // A zero hit leaves li completely untouched.
        if (hit == 0)
            return;
        li.dialog = false;
        li.tutorial = true;
        li.hint = true;
        applyHitReward(li, (short) hit);
        int level = power;
        // level equals power here, so this branch only fires for power 801 to 899. It shifts that
        // into 101..199, which the next step folds to 1..99. For example, 850 becomes 150 and then
        // 50. Any other power above 100 is only reduced mod 100, so 1250 gives 50, and exactly 100
        // stays 100.
        if (power > 800 && level < 900) {
            level -= 700;
            li.ready = true;
        }
        if (level > 100)
            level %= 100;
        // Only dir 7 reacts, and only when stats are in state 6 or 7 and frame is not 127. It
        // restarts them in state 8.
        switch (li.dir) {
            case 7:
                if ((li.stats.endY != 127) && (li.stats.endX == 7 || li.stats.endX == 6)) {
                    li.stats.endX = 8;
                    li.stats.endY = 0;
                    li.stats.speed = 0;
                    li.stats.damage = 0;
                }
                break;
            default:
                break;
        }
        // x of -1 means no spark is placed. Negative hits always use kind 9 at size 4, while
        // positive hits scale size with level: up to 8 gives 2, up to 12 gives 3, and above that
        // 4.
        if (x != -1) {
            li.settings.language = 0;
            li.settings.musicVolume = x;
            li.settings.sfxVolume = y;
            if (hit < 0) {
                li.settings.brightness = 9;
                li.settings.keyRepeat = 4;
            } else {
                li.settings.brightness = 10;
                if (level <= 8)
                    li.settings.keyRepeat = 2;
                else if (level <= 12)
                    li.settings.keyRepeat = 3;
                else
                    li.settings.keyRepeat = 4;
            }
        }
        // The three flag checks run in order. A negative hit against a positive combo only clears
        // that flag and falls through to the next check; any other hit ends the call with action
        // 29.
        if (li.loading || li.ready) {
            if (hit < 0 && li.combo > 0) {
                li.loading = false;
                li.ready = false;
            } else {
                setAction(li, (byte) 29);
                li.bulletCount = 12000;
                li.enemyCount = -1172;
                if (li.combo <= 0) {
                    li.speedLevel = 7;
                } else
                    li.speedLevel = 8;
                return;
            }
        }
        if (li.saving) {
            if (hit < 0 && li.combo > 0) {
                li.saving = false;
            } else {
                setAction(li, (byte) 29);
                li.bulletCount = 12000;
                li.enemyCount = -1172;
                if (li.combo <= 0) {
                    li.speedLevel = 7;
                } else
                    li.speedLevel = 8;
                return;
            }
        }
        if (li.cheats) {
            if (hit < 0 && li.combo > 0) {
                li.cheats = false;
            } else {
                setAction(li, (byte) 29);
                li.bulletCount = 12000;
                li.enemyCount = -1172;
                if (li.combo <= 0) {
                    li.speedLevel = 7;
                } else
                    li.speedLevel = 8;
                return;
            }
        }
        // With no combo the push is stronger than the -1172/12000 used by the flag branches.
        if (li.combo == 0) {
            li.enemyCount = -1562;
            li.bulletCount = 14000;
            li.speedLevel = 7;
            setAction(li, (byte) 29);
            return;
        }
        if (li.wave > 0) {
            if (power > 300) {
                li.enemyCount = -1172;
                li.bulletCount = 12000;
                setAction(li, (byte) 29);
                li.speedLevel = 8;
                return;
            }
            li.enemyCount = -1172;
            li.bulletCount = 14000;
            setAction(li, (byte) 29);
            li.speedLevel = 5;
            return;
        }
        // The pending counter is reset here and lastTime is set to 1 so that the next stage sees a
        // nonzero start.
        if (li.pending >= 32 && hit > 2) {
            li.enemyCount = -1172;
            li.bulletCount = 12000;
            setAction(li, (byte) 29);
            li.speedLevel = 8;
            li.pending = 0;
            li.lastTime = 1L;
            return;
        }
        // Both power bands use strict bounds, so 500, 600, 200 and 300 themselves fall through.
        // Only positive hits qualify.
        if ((hit > 0) && (power > 500) && (power < 600)) {
            li.enemyCount = -1172;
            li.bulletCount = 12000;
            setAction(li, (byte) 29);
            li.speedLevel = 8;
            return;
        }
        if ((hit > 0) && (power > 200) && (power < 300)) {
            li.enemyCount = -1719;
            li.bulletCount = 10000;
            li.speedLevel = 6;
            setAction(li, (byte) 29);
            return;
        }
        // level is at most 100 here, so the three bands cover every value. With isHurt true the
        // push is always -1800, whatever the level.
        if (!isHurt(li.parent)) {
            if (level < 12)
                li.enemyCount = -1800;
            else if (level < 16)
                li.enemyCount = -2400;
            else
                li.enemyCount = -3000;
        } else
            li.enemyCount = -1800;
        li.bulletCount = 0;
        li.entities[0].right = 0;
        li.entities[0].stamp = currentTime;
        li.entities[0].left = li.score + (li.mapC[0][2] >> 1);
        // Both pieces start 20 pixels above the bottom of the view.
        li.entities[0].top = groundY + viewHeight - 10 - 10;
        li.entities[0].index = 14563;
        li.entities[0].bottom = 0;
        li.entities[1].right = 0;
        li.entities[1].stamp = currentTime + 100L;
        li.entities[1].left = li.score + (li.mapC[0][2] >> 1);
        if (li.shield == 0)
            li.entities[1].left = li.entities[1].left - (nextRandomByte() & 7);
        else
            li.entities[1].left = li.entities[1].left + (nextRandomByte() & 7);
        li.entities[1].top = groundY + viewHeight - 10 - 10;
        li.entities[1].index = 14563;
        li.entities[1].bottom = 0;
        if (hit > 0) {
            if (li.speedLevel == 1)
                setAction(li, (byte) 28);
            else
                setAction(li, (byte) 27);
        }
        li.speedLevel = 5;
        if (!isGlyphReady(li.difficulty)) {
            li.showHud = false;
        }
    }

    private void spawnEffect(int worldX, int worldY, int kind) {
        // Take the first free slot; when all are busy, overwrite a random one.
        int slot;
        for (slot = 0; slot < 20; slot++) {
            if (effects[slot].scrollY == 0)
                break;
        }
        if (slot == 20)
            slot = nextRandomByte() % 20;
        effects[slot].lastUpdate = 0L;
        // x is stored as 16.16 relative to the camera, with 128 pixels per unit, and y with 45
        // pixels per unit. So a screen offset of 64 gives 32768 (0.5), and worldY 45 gives 65536
        // (1.0).
        effects[slot].mapWidth = (worldX - cameraX << 16) / 128;
        effects[slot].mapHeight = (worldY << 16) / 45;
        // A kind of 0 marks a free slot, and kinds outside 1 to 6 set no motion or frames.
        effects[slot].scrollY = kind;
        switch (kind) {
            case 1:
            case 3:
                // 0xFFFFE600 is -6656 as an int, so kinds 1, 3 and 5 drift left at the speed kinds
                // 2, 4 and 6 drift right.
                effects[slot].tileSize = 0xFFFFE600;
                effects[slot].scrollX = 61440;
                if (kind == 1) {
                    effects[slot].cells = actionKeys;
                    effects[slot].grid = animFrames;
                } else if (kind == 3) {
                    effects[slot].cells = frameGroupD;
                    effects[slot].grid = animTable;
                }
                effects[slot].tileCount = 3;
                effects[slot].nextUpdate = 250L;
                effects[slot].layer = 0;
                effects[slot].count = 10;
                return;
            case 2:
            case 4:
                effects[slot].tileSize = 6656;
                effects[slot].scrollX = 61440;
                if (kind == 2) {
                    effects[slot].cells = actionKeys;
                    effects[slot].grid = animFrames;
                } else if (kind == 4) {
                    effects[slot].cells = frameGroupD;
                    effects[slot].grid = animTable;
                }
                effects[slot].tileCount = 3;
                effects[slot].nextUpdate = 250L;
                effects[slot].layer = 0;
                effects[slot].count = 10;
                break;
            case 5:
                effects[slot].tileSize = 0xFFFFE600;
                effects[slot].scrollX = 112640;
                effects[slot].cells = altTileIndexes;
                effects[slot].grid = frameTable;
                effects[slot].tileCount = 2;
                effects[slot].nextUpdate = 350L;
                effects[slot].layer = 0;
                effects[slot].count = 10;
                return;
            case 6:
                effects[slot].tileSize = 6656;
                effects[slot].scrollX = 112640;
                effects[slot].cells = blockMoves;
                effects[slot].grid = frameTable;
                effects[slot].tileCount = 2;
                effects[slot].nextUpdate = 350L;
                effects[slot].layer = 0;
                effects[slot].count = 10;
                return;
            default:
                break;
        }
    }

    private void spawnFireball() {
        // Alternate the entry side; positions are kept in 16.16 fixed point.
        int startX;
        // From the left flag, the barrel enters at the right edge moving left. Otherwise it enters
        // one sprite width (converted at 128 pixels per unit) past the left edge moving right. The
        // sign of ammo below follows from startX.
        if (leftSide)
            startX = boardWidth - 1;
        else
            startX = -(((frameTable[0][2] << 16) / 128)) + 1;
        int slot;
        // If all ten slots are in use, nothing is spawned; leftSide is not toggled and
        // fireballCount is not raised.
        for (slot = 0; slot < 10; slot++) {
            if (!barrels[slot].won)
                break;
            if (slot == 9)
                return;
        }
        barrels[slot].coins = 0;
        leftSide = !leftSide;
        barrels[slot].hp = startX;
        barrels[slot].maxHp = (82 << 16) / 45;
        barrels[slot].paused = false;
        if (startX <= 0)
            barrels[slot].ammo = 7936;
        else
            barrels[slot].ammo = -7936;
        fireballCount++;
        barrels[slot].won = true;
        barrels[slot].combo = 0;
        barrels[slot].stage = 0;
        barrels[slot].pauseTime = 0L;
        barrels[slot].startTime = 0L;
        barrels[slot].endTime = 0L;
        barrels[slot].xp = 0;
        lastEventTime = currentTime;
    }

    private void resolveFireballHits(GameEngine li) {

        short part = 0;

        if ((state & 0x400) == 0)
            return;

        if ((lastHitTime != 0L) || (paused))
            return;

        // At frames 0 and 5 the per-barrel alive marks are cleared, so each barrel can be struck
        // once more by the next move.
        if ((li.frame == 0) || (li.frame == 5)) {
            for (int barrel = 0; barrel < 10; barrel++)
                barrels[barrel].alive = false;
        }

        // Move data comes from player rather than li, so li only decides the frame-0/5 reset
        // above.
        short moveIndex = player.mapA[player.frame][player.tick];
        short moveInfo = player.mapA[player.frame][8];

        int hitCount = 0;
        // The damage default is the last two digits of moveInfo, so 1234 gives 34.
        int damage = moveInfo % 100;

        // The extra last pass checks the projectile instead of a body part.
        for (int partIndex = 0; partIndex < player.mapB[moveIndex][4] + 1; partIndex++) {
            if (partIndex == player.mapB[moveIndex][4]) {
                // These are breaks rather than returns, so skipping the projectile pass still lets
                // the barrel contact loop below run.
                if ((state & 0x200) != 0)
                    break;
                if (player.stats.endY == 127)
                    break;
                // The projectile only counts when state is exactly 1153, with its z within 0.5 of
                // player2.spawnTimer in 16.16.
                if (state != 1153)
                    break;
                if (absValue(player.stats.lifetime - player2.spawnTimer) > 32768)
                    break;
            } else {
                part = player.mapB[moveIndex][partIndex];
                short partType = player.mapC[part][6];
                // Only part types 1, 4, 7, 8, 9, 11, 12 and 14 can deal hits.
                if (partType != 1 && partType != 4 && partType != 7 && partType != 8 && partType != 9 && partType != 11
                        && partType != 12 && partType != 14)
                    continue;
            }
            for (int barrelIndex = 0; barrelIndex < 10; barrelIndex++) {
                // alive marks a barrel already struck since the last reset at frame 0 or 5, and
                // that blocks a second hit from the same move.
                if ((!barrels[barrelIndex].won) || (barrels[barrelIndex].stage < 1) || (barrels[barrelIndex].alive))
                    continue;
                short boxW = frameTable[0][2];
                short boxH = frameTable[0][3];

                int attackY, attackH, attackW, attackX;
                if (partIndex == player.mapB[moveIndex][4]) {

                    // A zero code means this state has no hitbox. Because this is the last pass,
                    // leaving the barrel loop also ends the part loop.
                    if ((damage = animTable2[player.stats.endX][2]) == 0)
                        break;
                    damage %= 100;
                    attackY = player.stats.startY
                            + animationData[player.stats.endX][player.stats.endY][5];
                    attackH = animationData[player.stats.endX][player.stats.endY][3];
                    // Outside state 7, the box spans from the frame centre to reachX whichever
                    // side is nearer. A centre at 100 with reachX 140 gives x 100 and width 40.
                    if (player.stats.endX != 7) {
                        int hitCentre = player.stats.startX
                                + ((player.stats.kind == 0) ? (animationData[player.stats.endX][player.stats.endY][4])
                                        : (animationData[player.stats.endX][player.stats.endY][6]))
                                + (animationData[player.stats.endX][player.stats.endY][2] / 2);
                        attackW = absValue(player.stats.colour - hitCentre);
                        attackX = minValue(player.stats.colour, hitCentre);
                    } else {

                        attackX = player.stats.startX
                                + ((player.stats.kind == 0) ? (animationData[player.stats.endX][player.stats.endY][4])
                                        : (animationData[player.stats.endX][player.stats.endY][6]));
                        attackW = animationData[player.stats.endX][player.stats.endY][2];
                    }
                } else {
                    attackW = player.mapC[part][2];
                    attackH = player.mapC[part][3];
                    // With shield set, the part is mirrored: its offset is subtracted from
                    // attackTable[player.dir][2] and its own width is taken off. For example,
                    // score 50, offset 10, table width 40 and part width 8 give 72.
                    if (player.shield == 0) {
                        attackX = cameraX + player.score + player.mapC[part][4];
                        attackY = player.lives - player.mapC[part][3] + player.mapC[part][5];
                    } else {
                        attackX = cameraX + player.score - player.mapC[part][4] + attackTable[player.dir][2]
                                - player.mapC[part][2];
                        attackY = player.lives - player.mapC[part][3] + player.mapC[part][5];
                    }
                }
                int targetX = cameraX + barrels[barrelIndex].hp * stageWidth / boardWidth;
                // The barrel top is the ground line (groundY + viewHeight - 10), minus its height
                // converted back to pixels, minus the sprite height.
                if (boxesOverlap(attackX, attackY, attackW, attackH, targetX, groundY + viewHeight - 10
                        - (barrels[barrelIndex].maxHp * 45 >> 16) - frameTable[0][3], boxW, boxH)) {
                    barrels[barrelIndex].xp = barrels[barrelIndex].xp + damage;
                    // Setting lastHitTime only blocks later calls through the check at the top.
                    // Within this call the loops keep going, so several barrels can be hit at
                    // once.
                    lastHitTime = currentTime;
                    barrels[barrelIndex].alive = true;
                    player.muted = true;
                    // A barrel breaks once its accumulated damage passes 12. That pays 1000 and
                    // spawns two debris pieces, the second offset by the width of frameTable row
                    // 8.
                    if (barrels[barrelIndex].xp > 12) {
                        barrels[barrelIndex].won = false;
                        comboCounter++;
                        int hitX = targetX;
                        int hitY = (barrels[barrelIndex].maxHp * 45 >> 16)
                                + frameTable[0][3];
                        score2 += 1000;
                        spawnEffect(hitX, hitY, 5);
                        spawnEffect(hitX + frameTable[8][2], hitY, 6);
                    } else {
                        score2 += 100;
                    }
                    // After the projectile connects, its stats move on to the next state from
                    // frame 0.
                    if (partIndex == player.mapB[moveIndex][4]) {
                        player.stats.endY = 0;
                        player.stats.speed = 0;
                        player.stats.damage = 0;
                        player.stats.endX++;
                    }
                }
            }

        }

        for (int barrelIndex = 0; barrelIndex < 10; barrelIndex++) {
            if ((!barrels[barrelIndex].won) || (barrels[barrelIndex].stage < 1))
                continue;

            int hitFound = 0;

            for (int partCounter = 0; partCounter < player.mapB[moveIndex][4]; partCounter++) {
                short partId = player.mapB[moveIndex][partCounter];
                short partW = player.mapC[partId][2];
                short partH = player.mapC[partId][3];
                short boxW2 = frameTable[0][2];
                short boxH2 = frameTable[0][3];
                int partX, partY;

                if (player.shield == 0) {
                    partX = cameraX + player.score + player.mapC[partId][4];
                    partY = player.lives - player.mapC[partId][3] + player.mapC[partId][5];
                } else {
                    partX = cameraX + player.score - player.mapC[partId][4] + attackTable[player.dir][2]
                            - player.mapC[partId][2];
                    partY = player.lives - player.mapC[partId][3] + player.mapC[partId][5];
                }

                if (boxesOverlap(partX, partY, partW, partH,

                        cameraX + barrels[barrelIndex].hp * stageWidth / boardWidth,
                        groundY + viewHeight - 10 - (barrels[barrelIndex].maxHp * 45 >> 16) - frameTable[0][3], boxW2,
                        boxH2))
                    hitFound = 1;
            }
            // Time spent touching a barrel accumulates; too long knocks the player back.
            if (hitFound != 0) {

                barrels[barrelIndex].endTime += deltaTime;

            } else
                barrels[barrelIndex].endTime = 0L;

            // While the player is already at speedLevel 6, contact timers are zeroed, so a
            // knockback cannot retrigger until that state ends.
            if (player.speedLevel != 6) {

                // Contact has to total more than 550 of accumulated deltaTime before the knockback
                // applies.
                if (barrels[barrelIndex].endTime > 550L) {
                    {

                        player.speedLevel = 6;
                        player.enemyCount = -1500;
                        player.bulletCount = 4000;
                        player.wave = 1;
                        setAction(player, (byte) 29);
                        lastHitTime = currentTime;
                        player.dialog = false;

                    }
                }
            } else
                barrels[barrelIndex].endTime = 0L;
        }
        return;
    }

    private void resolvePoseHits() {
        short part = 0;

        if ((state & 0x400) == 0)
            return;

        if ((lastHitTime != 0L) || (paused))
            return;
        // gameOver is set by a registered hit, so further pose hits are blocked until something
        // else clears it.
        if (player.gameOver)
            return;
        short moveIndex;
        // 255 marks a tick with no move, so nothing can hit.
        if ((moveIndex = player.mapA[player.frame][player.tick]) == 255)
            return;
        short moveInfo = player.mapA[player.frame][8];

        int hitCount = 0;
        int specialFlag = 0;
        int damage = moveInfo % 100;

        for (int partIndex = 0; partIndex < player.mapB[moveIndex][4] + 1; partIndex++) {
            if (partIndex == player.mapB[moveIndex][4]) {
                if ((state & 0x200) != 0)
                    return;
                if (player.stats.endY == 127)
                    return;
                if (state != 1153)
                    return;
                if (absValue(player.stats.lifetime - player2.spawnTimer) > 32768)
                    return;
            } else {
                // Negative or 255 entries are empty part slots.
                if ((part = player.mapB[moveIndex][partIndex]) < 0 || part == 255)
                    continue;
                short partType = player.mapC[part][6];
                if (partType != 1 && partType != 4 && partType != 7 && partType != 8 && partType != 9 && partType != 11
                        && partType != 12 && partType != 14)
                    continue;
            }
            // Boxes 0 to 2 are never hit targets.
            for (int boxIndex = 0; boxIndex < 11; boxIndex++) {
                if (!carState.keys[boxIndex])
                    continue;
                if (boxIndex == 0 || boxIndex == 1 || boxIndex == 2)
                    continue;
                short hitW = animTable[boxIndex][2];
                short hitH = animTable[boxIndex][3];
                int hitX = player2.score + animTable[boxIndex][4];
                // Every box y is taken relative to the height of box 3.
                int hitY = player2.lives + animTable[boxIndex][5] - animTable[3][3];

                int attackY, attackH, attackW, attackX;
                if (partIndex == player.mapB[moveIndex][4]) {
                    int animCode;
                    if ((animCode = animTable2[player.stats.endX][2]) == 0)
                        return;
                    damage = animCode % 100;
                    attackY = player.stats.startY
                            + animationData[player.stats.endX][player.stats.endY][5];
                    attackH = animationData[player.stats.endX][player.stats.endY][3];
                    if (player.stats.endX != 7) {
                        int hitCentre = player.stats.startX
                                + ((player.stats.kind == 0) ? (animationData[player.stats.endX][player.stats.endY][4])
                                        : (animationData[player.stats.endX][player.stats.endY][6]))
                                + (animationData[player.stats.endX][player.stats.endY][2] / 2);
                        attackW = absValue(player.stats.colour - hitCentre);
                        attackX = minValue(player.stats.colour, hitCentre);
                    } else {

                        attackX = player.stats.startX
                                + ((player.stats.kind == 0) ? (animationData[player.stats.endX][player.stats.endY][4])
                                        : (animationData[player.stats.endX][player.stats.endY][6]));
                        attackW = animationData[player.stats.endX][player.stats.endY][2];
                    }
                } else {
                    attackW = player.mapC[part][2];
                    attackH = player.mapC[part][3];
                    if (player.shield == 0) {
                        // Unlike the barrel checks, no cameraX is added here. Both boxes share the
                        // space of player.score and player2.score, and cameraX is only added when
                        // effects are spawned.
                        attackX = player.score + player.mapC[part][4];
                        attackY = player.lives - player.mapC[part][3] + player.mapC[part][5];
                    } else {
                        attackX = player.score - player.mapC[part][4] + attackTable[player.dir][2]
                                - player.mapC[part][2];
                        attackY = player.lives - player.mapC[part][3] + player.mapC[part][5];
                    }
                }
                if (boxesOverlap(attackX, attackY, attackW, attackH, hitX, hitY, hitW, hitH)) {
                    short kind = animTable[boxIndex][6];
                    int centreX = hitX + animTable[boxIndex][2] / 2;
                    // player2.wave is turned from 16.16 into pixels at 45 per unit, matching the y
                    // scale spawnEffect divides back out.
                    int centreY = (player2.wave * 45 >> 16) - animTable[boxIndex][5]
                            + animTable[boxIndex][3];

                    if (partIndex == player.mapB[moveIndex][4]) {
                        player.stats.endY = 0;
                        player.stats.speed = 0;
                        player.stats.damage = 0;
                        player.stats.endX++;
                    }
                    // Each damage meter counts up to 90; crossing a multiple of 45 gives a bonus.
                    switch (kind) {
                        case 0:
                            // The meter is only checked below 90 before damage is added, so it can
                            // end above 90; for example, 85 plus 20 gives 105. A bonus fires when
                            // the value moves into a higher multiple of 45, e.g. 40 plus 10 gives
                            // 50.
                            if (carState.mode < 90) {
                                int oldLevel = carState.mode / 45;
                                carState.mode += damage;
                                if (carState.mode / 45 > oldLevel)
                                    specialFlag = 1;
                                player.gameOver = true;
                            }
                            break;
                        case 1:
                            if (carState.lives < 90) {
                                int oldLevel = carState.lives / 45;
                                carState.lives += damage;
                                if (carState.lives / 45 > oldLevel)
                                    specialFlag = 1;
                                player.gameOver = true;
                            }
                            break;
                        case 2:
                            // The score meter only fills once the mode, lives and level meters
                            // have all reached 90.
                            if (carState.score < 90 && carState.mode >= 90 && carState.lives >= 90
                                    && carState.level >= 90) {
                                int oldLevel = carState.score / 45;
                                carState.score += damage;
                                if (carState.score / 45 > oldLevel)
                                    specialFlag = 1;
                                player.gameOver = true;
                            }
                            break;
                        case 3:
                            if (carState.level < 90) {
                                int oldLevel = carState.level / 45;
                                carState.level += damage;
                                if (carState.level / 45 > oldLevel)
                                    specialFlag = 1;
                                player.gameOver = true;
                            }
                            break;
                        default:
                            break;
                    }
                    if (player.gameOver) {
                        score2 += 100;
                        player.muted = true;
                        lastHitTime = currentTime;
                        spawnEffect(centreX + cameraX, centreY, 3);
                        spawnEffect(centreX + cameraX, centreY, 4);
                        if (specialFlag != 0) {
                            score2 += 500;
                            spawnEffect(centreX - (nextRandomByte() & 0xF) + cameraX,
                                    centreY + (nextRandomByte() & 0x1F), 3);
                            spawnEffect(centreX + (nextRandomByte() & 0xF) + cameraX,
                                    centreY + (nextRandomByte() & 0x1F), 4);
                        }
                        // Only the first hit that changes a meter counts per call. A box whose
                        // meter is already full sets no gameOver, so the loops go on to the next
                        // box or part.
                        return;
                    }
                }
            }

        }
        return;
    }

}
