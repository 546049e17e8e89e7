import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.PlayerListener;

/**
 * A MIDP GameCanvas that also runs as a Runnable and listens for media Player events. updateEntity
 * advances one fighter by one frame, using the shared deltaTime, aiLevel and stage sizes.
 */
public final class GameController extends GameCanvas implements Runnable, PlayerListener {

    private static String version = "v1.0.1";
    private static boolean initialized = false;
    private static short[][] frameTable = new short[0][];
    private static short[] cornerIds = new short[]{1, 2, 3, 4};
    private static short[] idleFrames = new short[]{0, 5, 6, 7};
    private static short[] altTileIndexes = new short[]{8, 9};
    private static short[] blockMoves = new short[]{10, 11};
    private static int[] animOrder = new int[]{7, 8, 3, 4, 5, 6, 9, 10, 0, 1, 2};
    private static short[][] animTable = new short[0][];
    private static short[] frameGroupD = new short[]{0, 1, 2};
    private static short[][] animFrames = new short[0][];
    private static short[] actionKeys = new short[]{11, 12, 13};
    private static String[] characterNames = new String[]{"ryu", "ken", "ehonda", "chunli", "blanka", "zangief", "guile", "dhalsim", "balrog", "vega", "sagat", "bison", "cammy", "thawk", "long", "dj"};
    private static int stageIndex = 0;
    private static int roundLimit = 12;
    private static int cellSize = 7;
    private static int cellSize2 = 8;
    private static byte[] attackTypes = new byte[]{5, 8, 7};
    private static byte[] alignModes = new byte[]{0, 1, 1};
    private static short[] defaultCodes = new short[]{0, 0, 13};
    private static short[][] spawnPoints = new short[][]{{86, 0}, {27, 0}, {74, 4}, {97, 22}, {7, 30}, {58, 1}, {15, 15}, {54, 19}, {0, 0}, {43, 30}, {67, 18}, {67, 18}, {41, 8}, {3, 15}, {83, 28}, {30, 15}};
    private static byte[] paletteMap = new byte[]{3, 4, 3, 2, 5, 0, 4, 1, 4, 7, 6, 6, 8, 9, 10, 11};
    private static char[][] textLines;
    private static byte[] byteBuffer;
    private static byte[] keyActions;
    private static byte[][] attackTable;
    private static short[][] frameTable2;
    private static int[][] actorBounds;
    private static int[] frameDurations;
    private static int[][] frameData;
    private static short[][] animFrames2;
    private static short[] scrollSteps;
    private static short[] bonusTable;
    private static short[] charWidths2;
    private Flags carState;
    private boolean fightActive;
    private int comboCounter;
    private int cursorIndex;
    private int state2;
    private int chainScore;
    private int comboCount;
    private int bonusPoints2;
    private int aiLevel;
    private boolean comboTracking;
    private boolean running;
    private int screenWidth;
    private int centerX;
    private long currentTime;
    private long deltaTime;
    private boolean gameActive;
    private byte currentTrack;
    private byte knockedDown;
    private byte deathCause;
    private boolean attacking;
    private GameEngine player = new GameEngine(this);
    private byte exitCode;
    private byte attackMode;
    private int cameraX;
    private long lastHitTime;
    private int state;
    private int stageWidth;
    private int boardWidth;

    // Advances one fighter by one frame: the move logic of its character, then vertical motion,
    // landing and horizontal movement.
    private void updateEntity(GameEngine entity) {
        // Bit 512 of state holds every fighter that is not fullscreen completely still. It returns
        // before the maxCombo decay, the move logic, the movement and the end-of-frame flag reset.
        if ((this.state & 512) != 0 && !entity.fullscreen) {
            return;
        }
        if (!entity.fullscreen) {
            this.comboTracking = true;
        }
        if (entity.maxCombo > 0) {
            // maxCombo drops by maxValue of a floor and deltaTime >> 6; the floor is 2 while
            // maxCombo is above 25, otherwise 1. The next line clamps the result at 0. With
            // deltaTime 200 the shift gives 3, so 30 loses 3; with deltaTime 40 the shift gives 0
            // and the floor applies.
            entity.maxCombo -= maxValue(entity.maxCombo > 25 ? 2 : 1, (int) (this.deltaTime >> 6));
            entity.maxCombo = maxValue(entity.maxCombo, 0);
        }
        // speedLevel 3 lets maxCombo decay but skips everything else, including both kinds of
        // movement and the clearing of muted, invincible and phase at the end.
        if (entity.speedLevel == 3) {
            return;
        }
        // This reads and writes the shared player object, not the fighter passed in, so it runs
        // once for every fighter this method is called for.
        if (this.player.invincible && this.aiLevel != 0) {
            this.player.gameOver = false;
        }
        // lastTime is zeroed on every frame in speedLevel 4. The landing code only stamps lastTime
        // with currentTime when it holds exactly 1, so a zero here blocks that stamp.
        if (entity.speedLevel == 4) {
            entity.lastTime = 0L;
        }
        // break moves leaves this outer switch from inside the nested frame switches. A plain
        // break there would only leave the inner switch and fall into the shared hit code after
        // it.
        moves:
        switch (entity.dir) {
            case 0:
            case 1:
                // For dirs 0 and 1, frame 33 (and frame 40 on dir 0) launches the stats object on
                // an invincible first step. It returns to action 10 when energy reaches ammo.
                if (entity.frame == 33 || entity.dir == 0 && entity.frame == 40) {
                    // stats.state 127 marks the stats object as free, and writing 0 below claims
                    // it. It launches only once until something sets 127 again, as the end of dir
                    // 7 frame 35 does.
                    if (entity.stats.endY == 127 && entity.energy == 0 && entity.invincible) {
                        if (entity.shield == 0) {
                            entity.stats.lifetime = entity.spawnTimer + 12000;
                            // The multiply comes before the divide to keep precision: x plus
                            // offset of 100000 with stageWidth 176 and boardWidth 400000 gives 44.
                            // The product must fit in an int, and boardWidth must not be 0.
                            entity.stats.colour = (entity.spawnTimer + frameDurations[entity.dir]) * this.stageWidth / this.boardWidth;
                        } else {
                            // Facing the other way the target is mirrored to 12000 behind x,
                            // measured from the far side of actorBounds[dir][0].
                            entity.stats.lifetime = entity.spawnTimer - 12000;
                            entity.stats.colour = (entity.spawnTimer + actorBounds[entity.dir][0] - frameDurations[entity.dir]) * this.stageWidth / this.boardWidth;
                        }
                        entity.stats.kind = entity.shield;
                        entity.stats.startX = entity.stats.lifetime * this.stageWidth / this.boardWidth;
                        entity.stats.startY = entity.lives - 33;
                        // Frame 40 on dir 0 launches anim 23. Frame 33, and every launch on dir 1,
                        // use anim 0.
                        if (entity.dir != 1 && entity.frame != 33) {
                            entity.stats.endX = 23;
                        } else {
                            entity.stats.endX = 0;
                        }
                        entity.stats.endY = 0;
                        entity.stats.speed = 0;
                    }
                    // energy equal to ammo is the end-of-action test used throughout. Each frame
                    // case checks it before choosing the next action.
                    if (entity.energy == entity.ammo) {
                        this.setAction(entity, (byte) 10);
                    }
                } else if (entity.frame == 20 && entity.speedLevel == 4 && entity.wave >= 14000) {
                    // Frame 20 in speedLevel 4 at wave 14000 or more is caught at that height, and
                    // dialog true stops the vertical step.
                    this.setAction(entity, (byte) 35);
                    entity.wave = maxValue(14000, entity.wave);
                    entity.dialog = true;
                    entity.hint = false;
                } else if (entity.frame == 35 && entity.energy == entity.ammo) {
                    this.setAction(entity, (byte) 20);
                    entity.speedLevel = 2;
                    entity.showHud = true;
                    entity.wave = maxValue(14000, entity.wave);
                    // The fall starts at minus the per-dir rate from animFrames2[dir][5], the same
                    // rate the vertical step subtracts.
                    entity.bulletCount = -animFrames2[entity.dir][5];
                    entity.hint = true;
                    entity.dialog = false;
                } else if ((entity.dir == 1 && entity.frame == 40 || entity.frame == 37) && entity.enemyCount != 0) {
                    // enemyCount slides toward 0 by 391 per 64 units of deltaTime and is clamped
                    // so it cannot overshoot and change sign. The next branch, which ends the
                    // action once bulletCount is not positive, is reached only after enemyCount is
                    // 0.
                    if (entity.enemyCount < 0) {
                        entity.enemyCount = (int) (entity.enemyCount + (391L * this.deltaTime >> 6));
                        if (entity.enemyCount > 0) {
                            entity.enemyCount = 0;
                        }
                    } else if (entity.enemyCount > 0) {
                        entity.enemyCount = (int) (entity.enemyCount - (391L * this.deltaTime >> 6));
                        if (entity.enemyCount < 0) {
                            entity.enemyCount = 0;
                        }
                    }
                } else if ((entity.dir == 1 && entity.frame == 40 || entity.frame == 37) && entity.bulletCount <= 0) {
                    this.setAction(entity, (byte) 38);
                } else if (entity.frame == 45 && entity.tick == 1 && entity.parent.frame != 29) {
                    // The parent.frame != 29 test keeps this to one pass, since 29 is the action
                    // passed to setAction here.
                    this.setAction(entity.parent, (byte) 29);
                    toggleDirection(entity.parent);
                    this.alignToBox(entity, entity.parent, 4608, 55328);
                } else if (entity.frame == 46 && entity.parent.speedLevel != 8 && entity.parent.speedLevel != 7) {
                    // The parent's speedLevel 8 or 7 test lets this hit apply once. The parent is
                    // sent rising with bulletCount 8000 and back with enemyCount -3000.
                    entity.ammo = 1;
                    entity.parent.speedLevel = 8;
                    entity.parent.bulletCount = 8000;
                    entity.parent.enemyCount = -3000;
                    this.applyHitReward(entity.parent, entity.mapA[entity.frame][8]);
                    // combo is read after applyHitReward, so it sees what that call leaves. A
                    // parent with combo 0 gets speedLevel 7 instead of 8, and several end tests
                    // below watch for 7.
                    if (entity.parent.combo == 0) {
                        entity.parent.speedLevel = 7;
                    }
                    entity.parent.dialog = false;
                } else if (entity.frame == 46 && entity.energy == entity.ammo) {
                    this.setAction(entity, (byte) 0);
                    entity.speedLevel = 0;
                }
                break;
            case 2:
                switch (entity.frame) {
                    case 33:
                    case 35: {
                        if (entity.energy != entity.ammo) break;
                        // With AI enabled during a fight the sequence checks are skipped and the
                        // action always goes to 36.
                        if (this.aiLevel != 0 && this.fightActive) {
                            this.setAction(entity, (byte) 36);
                            break;
                        }
                        // The three sequences are tried in order and the first match wins. Each
                        // restarts energy at 0 and sets a new ammo, which the energy == ammo test
                        // then uses as its end point. The last argument differs per sequence: 500,
                        // 350 and 250.
                        if (this.matchSequence((byte) 6, (byte) 6, (byte) 6, (byte) 6, entity.shield, 0, 500)) {
                            entity.energy = 0;
                            entity.ammo = 2;
                            this.setAction(entity, (byte) 33);
                            break;
                        }
                        if (this.matchSequence((byte) 7, (byte) 7, (byte) 7, (byte) 7, entity.shield, 0, 350)) {
                            entity.energy = 0;
                            entity.ammo = 3;
                            this.setAction(entity, (byte) 33);
                            break;
                        }
                        if (this.matchSequence((byte) 8, (byte) 8, (byte) 8, (byte) 8, entity.shield, 0, 250)) {
                            entity.energy = 0;
                            entity.ammo = 4;
                            this.setAction(entity, (byte) 35);
                            break;
                        }
                        this.setAction(entity, (byte) 36);
                        break;
                    }
                    case 38: {
                        // Until the action ends or the fighter is muted, an invincible frame holds
                        // it in the air: wave at least 1, and dialog true stops the vertical step.
                        if (entity.energy != entity.ammo && !entity.muted) {
                            if (!entity.invincible) break;
                            entity.wave = maxValue(entity.wave, 1);
                            entity.dialog = true;
                            break;
                        }
                        this.checkFacing(entity, false);
                        this.setAction(entity, (byte) 20);
                        // Ending frame 38 starts a jump back: enemyCount -500 moves against the
                        // facing and bulletCount 8000 rises.
                        entity.enemyCount = -500;
                        entity.bulletCount = 8000;
                        // With AI disabled wave is reset to 0 here. With AI enabled it keeps its
                        // height and the floor logic lands it.
                        if (this.aiLevel == 0) {
                            entity.wave = 0;
                        }
                        entity.dialog = false;
                        break;
                    }
                    case 40: {
                        // The grab continues until energy reaches ammo or the parent has entered
                        // speedLevel 7.
                        if (entity.energy != entity.ammo && entity.parent.speedLevel != 7) {
                            if (entity.invincible) {
                                this.alignToAnchor(entity, entity.parent, 16896, 74256);
                                if (!entity.fullscreen) {
                                    this.comboTracking = false;
                                }
                                this.applyHitReward(entity.parent, entity.mapA[entity.frame][8]);
                                // The knockback settings are filled in and then switched on with
                                // active. The x offset depends on the facing.
                                entity.settings.language = 0;
                                entity.settings.musicVolume = entity.spawnTimer;
                                entity.settings.musicVolume += entity.shield == 0 ? 11500 : 2000;
                                entity.settings.sfxVolume = 64000;
                                entity.settings.keyRepeat = 10;
                                entity.settings.brightness = 4;
                                entity.settings.subtitles = true;
                                if (entity.parent.combo == 0) {
                                    entity.parent.speedLevel = 7;
                                }
                                break;
                            }
                            // On frames that are not invincible, only ticks after 0 re-anchor the
                            // parent.
                            if (entity.tick == 0) break;
                            this.alignToAnchor(entity, entity.parent, 16896, 71184);
                            break;
                        }
                        // On release the fighter idles and the parent is thrown with bulletCount
                        // 13000 and enemyCount -2000. speedLevel 5 sends it into the recovery near
                        // the end of this method, unless it is already at 7.
                        this.setAction(entity, (byte) 0);
                        entity.speedLevel = 0;
                        this.setAction(entity.parent, (byte) 29);
                        entity.parent.bulletCount = 13000;
                        entity.parent.enemyCount = -2000;
                        entity.parent.tutorial = true;
                        entity.parent.menu = true;
                        entity.parent.dialog = false;
                        if (entity.parent.speedLevel == 7) break;
                        entity.parent.speedLevel = 5;
                        break;
                    }
                    case 42: {
                        // energy 0 marks the first frame: energy becomes 1 with an end point of
                        // 10.
                        if (entity.energy == 0) {
                            entity.energy = 1;
                            entity.ammo = 10;
                        }
                        // Above wave 60000 the action skips to its second-last step.
                        if (entity.wave > 60000 && entity.energy < entity.ammo - 1) {
                            entity.energy = entity.ammo - 1;
                        }
                        if (entity.energy != entity.ammo) break;
                        entity.enemyCount = 0;
                        entity.bulletCount = 0;
                        this.setAction(entity, (byte) 43);
                        entity.ammo = 10;
                        break;
                    }
                    case 43: {
                        // Frame 43 drives its own fall at -25000 while energy is above 0, because
                        // the vertical step leaves bulletCount alone for dir 2 frame 43. tick is
                        // held at 1 or more.
                        if (entity.energy > 0) {
                            entity.bulletCount = -25000;
                            if (entity.tick < 1) {
                                entity.tick = 1;
                            }
                        } else {
                            entity.bulletCount = 0;
                        }
                        // Only a muted frame ends this: the fighter falls back with action 20 and
                        // enemyCount -1500.
                        if (!entity.muted) break;
                        this.checkFacing(entity, false);
                        this.setAction(entity, (byte) 20);
                        entity.enemyCount = -1500;
                        entity.dialog = false;
                        break;
                    }
                    case 46: {
                        if (entity.energy == entity.ammo) {
                            toggleDirection(entity);
                            this.setAction(entity, (byte) 0);
                            entity.speedLevel = 0;
                            entity.parent.tutorial = true;
                            break;
                        }
                        if (!entity.invincible) break;
                        this.setAction(entity.parent, (byte) 29);
                        entity.parent.speedLevel = 8;
                        entity.parent.bulletCount = 8000;
                        entity.parent.enemyCount = -2500;
                        entity.parent.dialog = false;
                        this.alignToBox(entity, entity.parent, 2048, -1);
                        this.applyHitReward(entity.parent, entity.mapA[entity.frame][8]);
                        if (entity.parent.combo != 0) break;
                        entity.parent.speedLevel = 7;
                        break;
                    }
                }
                break;
            case 3:
                switch (entity.frame) {
                    case 33:
                    case 35: {
                        if (entity.energy != entity.ammo) break;
                        if (this.aiLevel != 0 && this.fightActive) {
                            this.setAction(entity, (byte) 36);
                            break;
                        }
                        if (this.matchSequence((byte) 9, (byte) 9, (byte) 9, (byte) 9, entity.shield, 0, 500)) {
                            entity.energy = 0;
                            entity.ammo = 2;
                            this.setAction(entity, (byte) 33);
                            break;
                        }
                        if (this.matchSequence((byte) 10, (byte) 10, (byte) 10, (byte) 10, entity.shield, 0, 350)) {
                            entity.energy = 0;
                            entity.ammo = 3;
                            this.setAction(entity, (byte) 33);
                            break;
                        }
                        if (this.matchSequence((byte) 11, (byte) 11, (byte) 11, (byte) 11, entity.shield, 0, 250)) {
                            entity.energy = 0;
                            entity.ammo = 4;
                            this.setAction(entity, (byte) 35);
                            break;
                        }
                        this.setAction(entity, (byte) 36);
                        break;
                    }
                    case 38: {
                        if (entity.energy == entity.ammo) {
                            this.setAction(entity, (byte) 39);
                            entity.enemyCount = 0;
                            entity.bulletCount = 0;
                            if (this.aiLevel == 0) {
                                entity.wave = 0;
                            } else {
                                entity.wave = maxValue(entity.wave, 0);
                            }
                            entity.dialog = false;
                            entity.hint = true;
                            break;
                        }
                        if (!entity.invincible) break;
                        entity.wave = maxValue(entity.wave, 1);
                        entity.dialog = true;
                        entity.hint = false;
                        break;
                    }
                    case 40: {
                        if (!entity.muted) break;
                        this.setAction(entity, (byte) 20);
                        entity.speedLevel = 2;
                        entity.bulletCount = 10000;
                        // enemyCount is 2000 when the parent has at least 3 units of room on both
                        // sides, measured from cameraX, screenWidth and the parent's width in
                        // attackTable. Otherwise it is -2000.
                        if (entity.parent.score + this.cameraX >= 3 && this.screenWidth - this.cameraX - entity.parent.score - attackTable[entity.parent.dir][2] >= 3) {
                            entity.enemyCount = 2000;
                            break;
                        }
                        entity.enemyCount = -2000;
                        break;
                    }
                    case 43: {
                        entity.gameOver = true;
                        // The launch happens only on tick 0. tick then becomes 1 and cooldown is
                        // recomputed as a 16.16 fraction of actionData[frame][6], so the launch
                        // cannot repeat. With a divisor of 4, tick 1 gives 16384, and the divisor
                        // must not be 0.
                        if (entity.stats.endY == 127 && entity.energy == 1 && entity.tick == 0) {
                            if (entity.tick < 1) {
                                entity.tick = 1;
                                entity.cooldown = (entity.tick << 16) / entity.mapA[entity.frame][6];
                            }
                            if (entity.shield == 0) {
                                entity.stats.lifetime = entity.spawnTimer + 12000;
                                entity.stats.colour = (entity.spawnTimer + frameDurations[entity.dir]) * this.stageWidth / this.boardWidth;
                            } else {
                                entity.stats.lifetime = entity.spawnTimer - 12000;
                                entity.stats.colour = (entity.spawnTimer + actorBounds[entity.dir][0] - frameDurations[entity.dir]) * this.stageWidth / this.boardWidth;
                            }
                            entity.stats.kind = entity.shield;
                            entity.stats.startX = entity.stats.lifetime * this.stageWidth / this.boardWidth;
                            entity.stats.startY = entity.lives - 33;
                            entity.stats.endX = 21;
                            entity.stats.endY = 0;
                            entity.stats.speed = 0;
                        }
                        if (entity.energy != entity.ammo) break;
                        this.setAction(entity, (byte) 10);
                        break;
                    }
                    case 46: {
                        if (entity.energy == entity.ammo) {
                            this.setAction(entity, (byte) 42);
                            break;
                        }
                        if (entity.invincible) {
                            this.setAction(entity.parent, (byte) 29);
                            this.alignToBox(entity, entity.parent, 15360, 21840);
                            break;
                        }
                        // On tick 1 with the parent still in dialog the throw lands. Clearing
                        // parent.dialog below stops it landing twice.
                        if (entity.tick != 1 || !entity.parent.dialog) break;
                        this.setAction(entity.parent, (byte) 44);
                        entity.parent.speedLevel = 8;
                        entity.parent.wave = 0;
                        entity.parent.enemyCount = 0;
                        entity.parent.bulletCount = 0;
                        entity.parent.dialog = false;
                        entity.parent.tutorial = true;
                        entity.parent.vibrate = true;
                        this.alignToBox(entity, entity.parent, 16640, -1);
                        this.initHitEffects(entity.parent);
                        this.applyHitReward(entity.parent, entity.mapA[entity.frame][8]);
                        entity.parent.settings.language = 0;
                        entity.parent.settings.musicVolume = entity.spawnTimer;
                        entity.parent.settings.musicVolume += entity.shield == 0 ? 16640 : -4096;
                        entity.parent.settings.sfxVolume = 8000;
                        entity.parent.settings.keyRepeat = 10;
                        entity.parent.settings.brightness = 4;
                        entity.parent.settings.subtitles = true;
                        if (entity.parent.combo != 0) break;
                        entity.parent.speedLevel = 7;
                        break;
                    }
                }
                break;
            case 4:
                switch (entity.frame) {
                    case 32:
                    case 33:
                    case 34: {
                        // checkFacing runs on every frame of 32 to 34, before the end test.
                        this.checkFacing(entity, false);
                        if (entity.energy != entity.ammo) break;
                        if (this.aiLevel != 0 && this.fightActive) {
                            this.setAction(entity, (byte) 10);
                            break;
                        }
                        if (this.matchSequence((byte) 6, (byte) 6, (byte) 6, (byte) 6, entity.shield, 0, 500)) {
                            entity.energy = 0;
                            entity.ammo = 6;
                            this.setAction(entity, (byte) 32);
                            break;
                        }
                        if (this.matchSequence((byte) 7, (byte) 7, (byte) 7, (byte) 7, entity.shield, 0, 350)) {
                            entity.energy = 0;
                            entity.ammo = 8;
                            this.setAction(entity, (byte) 33);
                            break;
                        }
                        if (this.matchSequence((byte) 8, (byte) 8, (byte) 8, (byte) 8, entity.shield, 0, 250)) {
                            entity.energy = 0;
                            entity.ammo = 10;
                            this.setAction(entity, (byte) 34);
                            break;
                        }
                        this.setAction(entity, (byte) 10);
                        break;
                    }
                    case 35:
                    case 36:
                    case 37: {
                        // A muted frame with positive ammo starts the jump out, and ammo -1 marks
                        // that state. energy == ammo can then only match if energy reaches -1, so
                        // the action ends through the landing code instead.
                        if (entity.muted && entity.ammo > 0) {
                            this.checkFacing(entity, false);
                            entity.enemyCount = -2000;
                            entity.bulletCount = 18000;
                            if (this.aiLevel == 0) {
                                entity.wave = 0;
                            } else {
                                entity.wave = maxValue(entity.wave, 0);
                            }
                            entity.dialog = false;
                            entity.tutorial = true;
                            entity.victory = true;
                            entity.ammo = -1;
                            break;
                        }
                        if (entity.energy == entity.ammo) {
                            entity.enemyCount = 0;
                            if (this.aiLevel == 0) {
                                entity.wave = 0;
                            } else {
                                entity.wave = maxValue(entity.wave, 0);
                            }
                            entity.dialog = false;
                            entity.tutorial = true;
                            this.setAction(entity, (byte) 10);
                            break;
                        }
                        // After the jump out (ammo negative) the backward speed eases toward 0 by
                        // 64 per 64 units of deltaTime and is capped at 0 by minValue.
                        if (entity.ammo >= 0 || entity.enemyCount == 0) break;
                        entity.enemyCount = minValue((int) (entity.enemyCount + (64L * this.deltaTime >> 6)), 0);
                        entity.victory = true;
                        break;
                    }
                    case 39: {
                        if (!entity.fullscreen) {
                            this.comboTracking = false;
                        }
                        if (entity.energy != entity.ammo && entity.parent.speedLevel != 7) {
                            if (entity.invincible) {
                                this.applyHitReward(entity.parent, entity.mapA[entity.frame][8]);
                                // On the first step (energy 0) the reward for the previous frame's
                                // row is paid as well, so frame - 1 must be a valid actionData
                                // row.
                                if (entity.energy == 0) {
                                    this.applyHitReward(entity.parent, entity.mapA[entity.frame - 1][8]);
                                }
                                entity.settings.language = 0;
                                entity.settings.musicVolume = entity.spawnTimer;
                                entity.settings.musicVolume += entity.shield == 0 ? 15000 : -2000;
                                // The knockback speed is maxValue of the parent's
                                // frameData[dir][2] and 55000.
                                entity.settings.sfxVolume = maxValue(frameData[entity.parent.dir][2], 55000);
                                entity.settings.keyRepeat = 10;
                                entity.settings.brightness = 4;
                                entity.settings.subtitles = true;
                                if (entity.parent.combo == 0) {
                                    entity.parent.speedLevel = 7;
                                }
                            }
                            break;
                        }
                        this.setAction(entity, (byte) 0);
                        entity.speedLevel = 0;
                        entity.dialog = false;
                        this.setAction(entity.parent, (byte) 29);
                        entity.parent.bulletCount = 15000;
                        entity.parent.enemyCount = -1000;
                        entity.parent.tutorial = true;
                        entity.parent.menu = true;
                        if (entity.parent.speedLevel == 7) break;
                        entity.parent.speedLevel = 5;
                        break;
                    }
                    case 40: {
                        if (entity.energy != entity.ammo) break;
                        this.setAction(entity, (byte) 0);
                        entity.speedLevel = 0;
                        break;
                    }
                    case 43: {
                        if (entity.muted && entity.ammo > 0) {
                            this.checkFacing(entity, false);
                            entity.enemyCount = -2000;
                            entity.bulletCount = 18000;
                            entity.dialog = false;
                            entity.tutorial = true;
                            entity.victory = true;
                            entity.ammo = -1;
                            break;
                        }
                        // Above wave 50000 frame 43 gives up and falls with action 20.
                        if (entity.wave > 50000) {
                            entity.enemyCount = 0;
                            entity.dialog = false;
                            entity.tutorial = true;
                            this.setAction(entity, (byte) 20);
                            entity.showHud = true;
                            break;
                        }
                        if (entity.ammo >= 0 || entity.enemyCount == 0) break;
                        entity.enemyCount = minValue((int) (entity.enemyCount + (64L * this.deltaTime >> 6)), 0);
                        entity.victory = true;
                        break;
                    }
                }
                break;
            case 5: {
                switch (entity.frame) {
                    case 32: {
                        if (entity.energy != entity.ammo) break;
                        this.setAction(entity, (byte) 0);
                        entity.speedLevel = 0;
                        break;
                    }
                    case 33: {
                        if (entity.energy == entity.ammo) {
                            this.setAction(entity, (byte) 0);
                            entity.speedLevel = 0;
                            entity.parent.tutorial = true;
                            break;
                        }
                        // Ticks 0, 2 and 3 each place the parent. Tick 4, while parent.dialog is
                        // still true, lands the throw, and clearing dialog there stops it landing
                        // twice.
                        if (entity.tick == 0) {
                            this.setAction(entity.parent, (byte) 27);
                            entity.parent.speedLevel = 4;
                            entity.parent.tutorial = false;
                            entity.parent.dialog = true;
                            this.alignToAnchor(entity, entity.parent, 21760, -1);
                            break;
                        }
                        if (entity.tick == 2) {
                            this.setAction(entity.parent, (byte) 29);
                            this.alignToBox(entity, entity.parent, 9984, 64792);
                            break;
                        }
                        if (entity.tick == 3) {
                            this.alignToBox(entity, entity.parent, -2560, 55328);
                            break;
                        }
                        if (entity.tick != 4 || !entity.parent.dialog) break;
                        toggleDirection(entity.parent);
                        this.setAction(entity.parent, (byte) 44);
                        entity.parent.speedLevel = 8;
                        entity.parent.wave = 0;
                        entity.parent.enemyCount = 0;
                        entity.parent.bulletCount = 0;
                        entity.parent.dialog = false;
                        entity.parent.vibrate = true;
                        this.alignToBox(entity, entity.parent, -7168, -1);
                        this.initHitEffects(entity.parent);
                        this.applyHitReward(entity.parent, entity.mapA[entity.frame][8]);
                        this.lastHitTime = this.currentTime;
                        entity.parent.settings.language = 0;
                        entity.parent.settings.musicVolume = entity.spawnTimer;
                        entity.parent.settings.musicVolume += entity.shield == 0 ? -9000 : 23000;
                        entity.parent.settings.sfxVolume = 8000;
                        entity.parent.settings.keyRepeat = 10;
                        entity.parent.settings.brightness = 4;
                        entity.parent.settings.subtitles = true;
                        if (entity.parent.combo != 0) break;
                        entity.parent.speedLevel = 7;
                        break;
                    }
                    case 34: {
                        if (entity.tick == 0) {
                            this.setAction(entity.parent, (byte) 27);
                            entity.parent.speedLevel = 4;
                            entity.parent.tutorial = false;
                            this.alignToAnchor(entity, entity.parent, 21760, -1);
                            break;
                        }
                        // Tick 2 acts only while the parent is out of dialog. It re-holds the
                        // parent and sends the fighter up with wave 24000, and ammo 1 decides that
                        // enemyCount is +500 rather than -500.
                        if (entity.tick != 2 || entity.parent.dialog) break;
                        entity.wave = 24000;
                        entity.bulletCount = 12000;
                        this.setAction(entity.parent, (byte) 29);
                        entity.parent.dialog = true;
                        if (entity.ammo == 1) {
                            entity.enemyCount = 500;
                            break;
                        }
                        entity.enemyCount = -500;
                        break;
                    }
                    case 36: {
                        if (entity.energy != entity.ammo) break;
                        entity.speedLevel = 2;
                        this.setAction(entity, (byte) 20);
                        break;
                    }
                    case 37: {
                        if (entity.energy == entity.ammo) {
                            this.setAction(entity, (byte) 10);
                            entity.speedLevel = 0;
                            entity.parent.tutorial = true;
                            break;
                        }
                        if (entity.tick == 0) {
                            this.setAction(entity.parent, (byte) 27);
                            entity.parent.speedLevel = 4;
                            entity.parent.tutorial = false;
                            entity.parent.dialog = true;
                            this.alignToAnchor(entity, entity.parent, 21760, -1);
                            break;
                        }
                        if (entity.tick == 2) {
                            this.setAction(entity.parent, (byte) 29);
                            this.alignToBox(entity, entity.parent, 9984, 64792);
                            break;
                        }
                        if (entity.tick == 3) {
                            this.alignToBox(entity, entity.parent, 20480, 46592);
                            break;
                        }
                        if (entity.tick != 4 || !entity.parent.dialog) break;
                        this.setAction(entity.parent, (byte) 44);
                        entity.parent.speedLevel = 8;
                        entity.parent.wave = 0;
                        entity.parent.enemyCount = 0;
                        entity.parent.bulletCount = 0;
                        entity.parent.dialog = false;
                        entity.parent.vibrate = true;
                        this.alignToBox(entity, entity.parent, 20992, -1);
                        this.initHitEffects(entity.parent);
                        this.applyHitReward(entity.parent, entity.mapA[entity.frame][8]);
                        this.lastHitTime = this.currentTime;
                        entity.parent.settings.language = 0;
                        entity.parent.settings.musicVolume = entity.spawnTimer;
                        entity.parent.settings.musicVolume += entity.shield == 0 ? 23000 : -9000;
                        entity.parent.settings.sfxVolume = 8000;
                        entity.parent.settings.keyRepeat = 10;
                        entity.parent.settings.brightness = 4;
                        entity.parent.settings.subtitles = true;
                        if (entity.parent.combo != 0) break;
                        entity.parent.speedLevel = 7;
                        break;
                    }
                    case 39:
                    case 43: {
                        if (!entity.fullscreen) {
                            this.comboTracking = false;
                        }
                        if (entity.energy != entity.ammo && entity.parent.speedLevel != 7) {
                            if (entity.invincible) {
                                if (entity.frame == 43) {
                                    this.alignToAnchor(entity, entity.parent, 20736, 60424);
                                } else {
                                    this.alignToAnchor(entity, entity.parent, 19200, 56784);
                                }
                                if (entity.energy == 0) {
                                    this.applyHitReward(entity.parent, entity.mapA[entity.frame - 1][8]);
                                }
                                this.applyHitReward(entity.parent, entity.mapA[entity.frame][8]);
                                entity.settings.language = 0;
                                entity.settings.musicVolume = entity.spawnTimer;
                                entity.settings.sfxVolume = entity.frame == 39 ? 62000 : 58000;
                                entity.settings.keyRepeat = 10;
                                entity.settings.brightness = 4;
                                entity.settings.subtitles = true;
                                entity.settings.musicVolume += entity.shield == 0 ? 18000 : -2000;
                                if (entity.parent.combo != 0) break;
                                entity.parent.speedLevel = 7;
                                break;
                            }
                            if (entity.tick != 2) break;
                            if (entity.frame == 43) {
                                this.alignToAnchor(entity, entity.parent, 21760, 60424);
                                break;
                            }
                            this.alignToAnchor(entity, entity.parent, 20224, 56784);
                            break;
                        }
                        this.setAction(entity, (byte) 0);
                        entity.speedLevel = 0;
                        this.setAction(entity.parent, (byte) 29);
                        entity.parent.bulletCount = 15000;
                        entity.parent.enemyCount = -1000;
                        entity.parent.tutorial = true;
                        entity.parent.menu = true;
                        entity.parent.dialog = false;
                        if (entity.parent.speedLevel == 7) break;
                        entity.parent.speedLevel = 5;
                        break;
                    }
                    case 40: {
                        // Finishing frame 40 switches to action 41 with an end point of 1 and
                        // re-holds the parent.
                        if (entity.energy == entity.ammo) {
                            this.setAction(entity, (byte) 41);
                            entity.ammo = 1;
                            this.setAction(entity.parent, (byte) 29);
                            break;
                        }
                        if (entity.invincible) {
                            this.setAction(entity.parent, (byte) 27);
                            entity.parent.speedLevel = 4;
                            entity.parent.tutorial = false;
                            entity.parent.dialog = true;
                            break;
                        }
                        // On tick 3 the fighter leaps once; the bulletCount > 0 test stops a
                        // second start while it is still rising.
                        if (entity.tick != 3 || entity.bulletCount > 0) break;
                        entity.bulletCount = 22000;
                        entity.enemyCount = 400;
                        break;
                    }
                    case 41: {
                        // toggleDirection is paired with shield tests throughout, and x moves by
                        // enemyCount signed by shield. Negating enemyCount along with the toggle
                        // keeps the fighter moving the same way on screen.
                        if (entity.energy == entity.ammo) {
                            toggleDirection(entity);
                            toggleDirection(entity.parent);
                            entity.energy = 0;
                            entity.enemyCount = -entity.enemyCount;
                        }
                        if (entity.tick != 1 || entity.shield != 1) break;
                        entity.fastMode = true;
                        break;
                    }
                    case 46: {
                        if (entity.energy == entity.ammo) {
                            entity.parent.tutorial = true;
                            this.applyHitReward(entity.parent, entity.mapA[entity.frame][8]);
                            if (entity.parent.combo == 0) {
                                entity.parent.speedLevel = 7;
                            }
                            this.setAction(entity, (byte) 10);
                            entity.speedLevel = 0;
                            break;
                        }
                        if (!entity.invincible) break;
                        toggleDirection(entity.parent);
                        this.setAction(entity.parent, (byte) 29);
                        entity.parent.speedLevel = 8;
                        entity.parent.bulletCount = 15000;
                        entity.parent.enemyCount = -2000;
                        this.alignToBox(entity, entity.parent, 9728, 40768);
                        break;
                    }
                }
                break;
            }
            case 6: {
                switch (entity.frame) {
                    case 32: {
                        if (entity.stats.endY != 127 || entity.energy != entity.ammo) break;
                        if (entity.shield == 0) {
                            entity.stats.lifetime = entity.spawnTimer + 11520;
                            entity.stats.colour = (entity.spawnTimer + frameDurations[entity.dir]) * this.stageWidth / this.boardWidth;
                        } else {
                            entity.stats.lifetime = entity.spawnTimer - 11520;
                            entity.stats.colour = (entity.spawnTimer + actorBounds[entity.dir][0] - frameDurations[entity.dir]) * this.stageWidth / this.boardWidth;
                        }
                        entity.stats.kind = entity.shield;
                        entity.stats.startX = entity.stats.lifetime * this.stageWidth / this.boardWidth;
                        entity.stats.startY = entity.lives - 28;
                        entity.stats.endX = 2;
                        entity.stats.endY = 0;
                        entity.stats.speed = 0;
                        this.setAction(entity, (byte) 0);
                        entity.speedLevel = 0;
                        break;
                    }
                    case 33: {
                        if (entity.energy != entity.ammo) break;
                        this.setAction(entity, (byte) 20);
                        entity.speedLevel = 2;
                        entity.showHud = true;
                        break;
                    }
                    case 45: {
                        if (entity.tick == 0) {
                            this.setAction(entity.parent, (byte) 27);
                            entity.parent.dialog = true;
                            entity.parent.tutorial = false;
                            this.alignToAnchor(entity, entity.parent, 2560, 66976);
                            break;
                        }
                        if (entity.tick != 1) break;
                        this.setAction(entity.parent, (byte) 29);
                        this.alignToBox(entity, entity.parent, -3328, 47320);
                        break;
                    }
                    case 46: {
                        if (entity.energy == entity.ammo) {
                            toggleDirection(entity);
                            this.setAction(entity, (byte) 0);
                            entity.speedLevel = 0;
                            break;
                        }
                        // parent.speedLevel is set to 8 below, so this test lets the hit apply
                        // only once.
                        if (!entity.invincible || entity.parent.speedLevel == 8) break;
                        this.setAction(entity.parent, (byte) 44);
                        entity.parent.speedLevel = 8;
                        entity.parent.wave = 0;
                        entity.parent.enemyCount = 0;
                        entity.parent.bulletCount = 0;
                        this.alignToBox(entity, entity.parent, -6656, -1);
                        this.initHitEffects(entity.parent);
                        entity.parent.settings.language = 0;
                        entity.parent.settings.musicVolume = entity.spawnTimer;
                        entity.parent.settings.musicVolume += entity.shield == 0 ? -9000 : 23000;
                        entity.parent.settings.sfxVolume = 8000;
                        entity.parent.settings.keyRepeat = 10;
                        entity.parent.settings.brightness = 4;
                        entity.parent.settings.subtitles = true;
                        this.applyHitReward(entity.parent, entity.mapA[entity.frame][8]);
                        this.lastHitTime = this.currentTime;
                        if (entity.parent.combo == 0) {
                            entity.parent.speedLevel = 7;
                        }
                        entity.parent.tutorial = true;
                        entity.parent.dialog = false;
                        entity.parent.vibrate = true;
                        break;
                    }
                    case 19: {
                        if (!entity.gameOver || entity.tick != 2) break;
                        entity.gameOver = false;
                    }
                }
                break;
            }
            case 7: {
                switch (entity.frame) {
                    case 33: {
                        if (entity.energy == entity.ammo) {
                            this.setAction(entity, (byte) 10);
                            break;
                        }
                        if (!entity.invincible) break;
                        if (entity.shield == 0) {
                            entity.stats.lifetime = entity.spawnTimer + 16000;
                            entity.stats.colour = (entity.spawnTimer + frameDurations[entity.dir]) * this.stageWidth / this.boardWidth;
                        } else {
                            entity.stats.lifetime = entity.spawnTimer - 11000;
                            entity.stats.colour = (entity.spawnTimer + actorBounds[entity.dir][0] - frameDurations[entity.dir]) * this.stageWidth / this.boardWidth;
                        }
                        entity.stats.kind = entity.shield;
                        entity.stats.startX = entity.stats.lifetime * this.stageWidth / this.boardWidth;
                        entity.stats.startY = entity.lives - 31;
                        entity.stats.endX = 4;
                        entity.stats.endY = 0;
                        entity.stats.speed = 0;
                        break;
                    }
                    case 35: {
                        if (entity.energy != entity.ammo && !entity.muted) {
                            // One step before the end the stats animation switches to 8, only once
                            // thanks to the anim != 8 test. On an invincible first step it
                            // switches to 6.
                            if (entity.energy == entity.ammo - 1 && entity.stats.endX != 8) {
                                entity.stats.endX = 8;
                                entity.stats.endY = 0;
                                entity.stats.speed = 0;
                                break;
                            }
                            if (entity.energy != 0 || !entity.invincible) break;
                            entity.stats.endX = 6;
                            entity.stats.endY = 0;
                            entity.stats.speed = 0;
                            break;
                        }
                        this.setAction(entity, (byte) 10);
                        // Ending frame 35 frees the stats object (state 127) for the next launch.
                        entity.stats.endY = 127;
                        break;
                    }
                    case 17: {
                        // Frames 17, 18 and 19 give enemyCount a profile over ticks 0 to 4 that
                        // peaks at tick 2. Frame 17 gives 0, 1500, 2000, 1500, 0; each later frame
                        // adds 500 to the nonzero steps.
                        if (entity.tick == 0 || entity.tick == 4) {
                            entity.enemyCount = 0;
                            break;
                        }
                        if (entity.tick == 1 || entity.tick == 3) {
                            entity.enemyCount = 1500;
                            break;
                        }
                        if (entity.tick != 2) break;
                        entity.enemyCount = 2000;
                        break;
                    }
                    case 18: {
                        if (entity.tick == 0 || entity.tick == 4) {
                            entity.enemyCount = 0;
                            break;
                        }
                        if (entity.tick == 1 || entity.tick == 3) {
                            entity.enemyCount = 2000;
                            break;
                        }
                        if (entity.tick != 2) break;
                        entity.enemyCount = 2500;
                        break;
                    }
                    case 19: {
                        if (entity.tick == 0 || entity.tick == 4) {
                            entity.enemyCount = 0;
                            break;
                        }
                        if (entity.tick == 1 || entity.tick == 3) {
                            entity.enemyCount = 2500;
                            break;
                        }
                        if (entity.tick != 2) break;
                        entity.enemyCount = 3000;
                        break;
                    }
                    case 36:
                    case 40: {
                        entity.bulletCount = -4000;
                        break;
                    }
                    case 38: {
                        // The end test also fires once the parent has dropped to speedLevel 7.
                        // Both ending and the hit below can happen on the same frame.
                        if (entity.energy == entity.ammo || entity.parent.speedLevel == 7) {
                            this.setAction(entity, (byte) 39);
                            entity.ammo = 1;
                        }
                        if (!entity.invincible) break;
                        if (!entity.fullscreen) {
                            this.comboTracking = false;
                        }
                        // The first step with ammo 5 adds reward 18 on top of the usual 2.
                        if (entity.energy == 0 && entity.ammo == 5) {
                            this.applyHitReward(entity.parent, (short) 18);
                        }
                        this.applyHitReward(entity.parent, (short) 2);
                        entity.settings.language = 0;
                        entity.settings.musicVolume = entity.spawnTimer;
                        entity.settings.musicVolume += entity.shield == 0 ? 11000 : 2000;
                        entity.settings.sfxVolume = 60000;
                        entity.settings.keyRepeat = 10;
                        entity.settings.brightness = 4;
                        entity.settings.subtitles = true;
                        if (entity.parent.combo != 0) break;
                        entity.parent.speedLevel = 7;
                        break;
                    }
                    case 39: {
                        if (entity.energy != entity.ammo && entity.parent.speedLevel != 7) break;
                        this.setAction(entity, (byte) 10);
                        this.setAction(entity.parent, (byte) 29);
                        entity.parent.bulletCount = 13000;
                        entity.parent.enemyCount = -2000;
                        entity.parent.tutorial = true;
                        entity.parent.menu = true;
                        if (entity.shield == 0) {
                            // The parent is kept at least 100 beyond the fighter's x on the side
                            // it faces.
                            entity.parent.spawnTimer = maxValue(entity.spawnTimer + 100, entity.parent.spawnTimer);
                        } else {
                            entity.parent.spawnTimer = minValue(entity.spawnTimer - 100, entity.parent.spawnTimer);
                        }
                        if (entity.parent.speedLevel == 7) break;
                        entity.parent.speedLevel = 5;
                        break;
                    }
                    case 45: {
                        if (entity.tick == 0) {
                            this.setAction(entity.parent, (byte) 27);
                            entity.parent.dialog = true;
                            entity.parent.tutorial = false;
                            this.alignToAnchor(entity, entity.parent, 19456, -1);
                            break;
                        }
                        // The parent.frame 27 test pairs with the tick 0 branch above, which put
                        // the parent into action 27.
                        if (entity.tick != 1 || entity.parent.frame != 27) break;
                        toggleDirection(entity.parent);
                        this.setAction(entity.parent, (byte) 29);
                        this.alignToBox(entity, entity.parent, 4096, 59696);
                        break;
                    }
                    case 46: {
                        if (entity.energy == entity.ammo) {
                            this.setAction(entity, (byte) 10);
                            break;
                        }
                        if (!entity.invincible || entity.parent.speedLevel == 8) break;
                        entity.parent.speedLevel = 8;
                        entity.parent.enemyCount = -3000;
                        entity.parent.bulletCount = 8000;
                        this.applyHitReward(entity.parent, entity.mapA[entity.frame][8]);
                        if (entity.parent.combo == 0) {
                            entity.parent.speedLevel = 7;
                        }
                        entity.parent.dialog = false;
                    }
                }
                break;
            }
            case 8: {
                switch (entity.frame) {
                    case 32: {
                        // Frame 32 also moves on when getFighterGap() falls below 10000, not only
                        // when energy reaches ammo. ammo 1 gives the follow-up a single step.
                        if (entity.energy != entity.ammo && this.getFighterGap() >= 10000) break;
                        this.setAction(entity, (byte) 33);
                        entity.ammo = 1;
                        entity.enemyCount = 0;
                        break;
                    }
                    case 33: {
                        if (entity.energy != entity.ammo) break;
                        this.setAction(entity, (byte) 10);
                        break;
                    }
                    case 34: {
                        if (entity.energy != entity.ammo && this.getFighterGap() >= 8000) break;
                        this.setAction(entity, (byte) 35);
                        entity.ammo = 1;
                        entity.enemyCount = 0;
                        break;
                    }
                    case 35: {
                        if (entity.energy != entity.ammo) break;
                        this.setAction(entity, (byte) 10);
                        break;
                    }
                    case 36:
                    case 37:
                    case 38: {
                        if (entity.energy == entity.ammo) {
                            this.setAction(entity, (byte) 10);
                            break;
                        }
                        // initHitEffects runs once per rise: enemyCount 3000, set in the same
                        // step, makes the enemyCount <= 0 test fail on later frames of tick 2.
                        // Tick 4 sets it back to 0.
                        if (entity.tick == 2 && entity.enemyCount <= 0) {
                            this.initHitEffects(entity);
                            entity.enemyCount = 3000;
                            break;
                        }
                        if (entity.tick != 4) break;
                        entity.enemyCount = 0;
                        break;
                    }
                    case 39: {
                        entity.fastMode = true;
                        break;
                    }
                    case 40: {
                        if (!entity.fullscreen) {
                            this.comboTracking = false;
                        }
                        if (entity.energy == entity.ammo || entity.parent.speedLevel == 7) {
                            this.setAction(entity, (byte) 41);
                            entity.ammo = 1;
                        }
                        if (entity.invincible) {
                            if (entity.energy == 0 && entity.ammo == 7) {
                                this.applyHitReward(entity.parent, (short) 18);
                            }
                            this.applyHitReward(entity.parent, (short) 2);
                            entity.settings.language = 0;
                            entity.settings.musicVolume = entity.spawnTimer;
                            entity.settings.musicVolume += entity.shield == 0 ? 11000 : 2000;
                            entity.settings.sfxVolume = 60000;
                            entity.settings.keyRepeat = 10;
                            entity.settings.brightness = 4;
                            entity.settings.subtitles = true;
                            if (entity.parent.combo == 0) {
                                entity.parent.speedLevel = 7;
                            }
                        }
                        if (entity.tick == 0) {
                            this.alignToAnchor(entity, entity.parent, 14336, 50960);
                        } else {
                            this.alignToAnchor(entity, entity.parent, 12800, 59696);
                        }
                        entity.fastMode = true;
                        break;
                    }
                    case 41: {
                        if (entity.energy == entity.ammo || entity.parent.speedLevel == 7) {
                            this.setAction(entity, (byte) 10);
                            this.setAction(entity.parent, (byte) 29);
                            entity.parent.bulletCount = 13000;
                            entity.parent.enemyCount = -2000;
                            entity.parent.tutorial = true;
                            entity.parent.menu = true;
                            entity.parent.dialog = false;
                            if (entity.shield == 0) {
                                entity.parent.spawnTimer = maxValue(entity.spawnTimer + 100, entity.parent.spawnTimer);
                            } else {
                                entity.parent.spawnTimer = minValue(entity.spawnTimer - 100, entity.parent.spawnTimer);
                            }
                            if (entity.parent.speedLevel != 7) {
                                entity.parent.speedLevel = 5;
                            }
                        }
                        this.alignToAnchor(entity, entity.parent, 14336, 50960);
                        entity.fastMode = true;
                        break;
                    }
                }
                break;
            }
            case 9: {
                switch (entity.frame) {
                    case 19: {
                        if (entity.tick == 1) {
                            // The enemyCount == 0 test runs initHitEffects only on entering tick
                            // 1. The speed then steps down through 3000, 2000 and 1000 to 0 over
                            // the later ticks.
                            if (entity.enemyCount == 0) {
                                this.initHitEffects(entity);
                            }
                            entity.enemyCount = 3000;
                            break;
                        }
                        if (entity.tick == 2) {
                            entity.enemyCount = 2000;
                            break;
                        }
                        if (entity.tick == 3) {
                            entity.enemyCount = 1000;
                            break;
                        }
                        entity.enemyCount = 0;
                        break;
                    }
                    case 33: {
                        if (entity.energy == entity.ammo) {
                            this.setAction(entity, (byte) 34);
                            entity.ammo = 1;
                            entity.dialog = false;
                            entity.tutorial = true;
                            if (this.aiLevel == 0) {
                                entity.wave = 0;
                            } else {
                                entity.wave = maxValue(entity.wave, 0);
                            }
                            entity.enemyCount = 0;
                            break;
                        }
                        if (entity.muted) {
                            entity.tutorial = true;
                            break;
                        }
                        if (entity.invincible) {
                            this.initHitEffects(entity);
                            entity.tutorial = false;
                            break;
                        }
                        entity.enemyCount = 2000;
                        break;
                    }
                    case 34: {
                        if (entity.energy != entity.ammo) break;
                        this.setAction(entity, (byte) 10);
                        break;
                    }
                    case 36: {
                        // Frame 36 continues while bulletCount is positive. After that, a fighter
                        // that is not fullscreen moves on while key 6, 7 or 8 is held, and a
                        // fullscreen one moves on once wave is below 75000.
                        if (entity.bulletCount <= 0 && (!entity.fullscreen && (this.isGlyphReady(6) || this.isGlyphReady(7) || this.isGlyphReady(8)) || entity.fullscreen && entity.wave < 75000)) {
                            this.setAction(entity, (byte) 37);
                            entity.ammo = 1;
                        }
                        break;
                    }
                    case 37: {
                        if (entity.energy != entity.ammo) break;
                        this.setAction(entity, (byte) 20);
                        break;
                    }
                    case 45: {
                        if (entity.tick == 0) {
                            this.setAction(entity.parent, (byte) 27);
                            entity.parent.dialog = true;
                            entity.parent.tutorial = false;
                            this.alignToAnchor(entity, entity.parent, 12800, 56784);
                            break;
                        }
                        if (entity.tick != 1) break;
                        this.setAction(entity.parent, (byte) 29);
                        this.alignToBox(entity, entity.parent, 1536, 64064);
                        break;
                    }
                    case 46: {
                        if (entity.energy == entity.ammo) {
                            toggleDirection(entity);
                            this.setAction(entity, (byte) 0);
                            entity.speedLevel = 0;
                            break;
                        }
                        if (!entity.invincible || entity.parent.speedLevel == 8) break;
                        this.setAction(entity.parent, (byte) 44);
                        entity.parent.speedLevel = 8;
                        if (this.aiLevel == 0) {
                            entity.wave = 0;
                        } else {
                            entity.wave = maxValue(entity.wave, 0);
                        }
                        entity.parent.enemyCount = 0;
                        entity.parent.bulletCount = 0;
                        this.alignToBox(entity, entity.parent, -6656, -1);
                        this.initHitEffects(entity.parent);
                        entity.parent.settings.language = 0;
                        entity.parent.settings.musicVolume = entity.spawnTimer;
                        entity.parent.settings.musicVolume += entity.shield == 0 ? -8000 : 20000;
                        entity.parent.settings.sfxVolume = 8000;
                        entity.parent.settings.keyRepeat = 10;
                        entity.parent.settings.brightness = 4;
                        entity.parent.settings.subtitles = true;
                        this.applyHitReward(entity.parent, entity.mapA[entity.frame][8]);
                        this.lastHitTime = this.currentTime;
                        if (entity.parent.combo == 0) {
                            entity.parent.speedLevel = 7;
                        }
                        entity.parent.tutorial = true;
                        entity.parent.dialog = false;
                        entity.parent.vibrate = true;
                    }
                }
                break;
            }
            case 10: {
                switch (entity.frame) {
                    case 33:
                    case 35: {
                        if (entity.stats.endY == 127 && entity.energy == 0 && entity.invincible) {
                            if (entity.shield == 0) {
                                entity.stats.lifetime = entity.spawnTimer + 19456;
                                entity.stats.colour = (entity.spawnTimer + frameDurations[entity.dir]) * this.stageWidth / this.boardWidth;
                            } else {
                                entity.stats.lifetime = entity.spawnTimer - 12288;
                                entity.stats.colour = (entity.spawnTimer + actorBounds[entity.dir][0] - frameDurations[entity.dir]) * this.stageWidth / this.boardWidth;
                            }
                            entity.stats.kind = entity.shield;
                            entity.stats.startX = entity.stats.lifetime * this.stageWidth / this.boardWidth;
                            if (entity.frame == 33) {
                                entity.stats.startY = entity.lives - 35;
                            } else {
                                entity.stats.startY = entity.lives - 18;
                            }
                            entity.stats.endX = 15;
                            entity.stats.endY = 0;
                            entity.stats.speed = 0;
                        }
                        if (entity.energy != entity.ammo) break;
                        this.setAction(entity, (byte) 10);
                        break;
                    }
                    case 36: {
                        if (entity.muted) {
                            this.setAction(entity, (byte) 20);
                            entity.speedLevel = 2;
                            entity.tutorial = true;
                            entity.showHud = true;
                            entity.enemyCount = 0;
                            entity.bulletCount = 1000;
                            break;
                        }
                        // Until muted, enemyCount and bulletCount are rewritten on every frame.
                        // The vertical step's decrease therefore never builds up over this action.
                        entity.enemyCount = 2750;
                        entity.bulletCount = 5000;
                        break;
                    }
                    case 37: {
                        if (entity.energy == entity.ammo || entity.muted) {
                            this.setAction(entity, (byte) 20);
                            entity.speedLevel = 2;
                            entity.tutorial = true;
                            entity.showHud = true;
                            entity.enemyCount = 0;
                            entity.bulletCount = 1000;
                            break;
                        }
                        entity.enemyCount = 2750;
                        entity.bulletCount = 5000;
                        break;
                    }
                    case 39: {
                        // Same slide toward 0 as dirs 0 and 1. The action ends once bulletCount is
                        // no longer positive.
                        if (entity.enemyCount < 0) {
                            entity.enemyCount = (int) (entity.enemyCount + (391L * this.deltaTime >> 6));
                            if (entity.enemyCount > 0) {
                                entity.enemyCount = 0;
                            }
                        } else if (entity.enemyCount > 0) {
                            entity.enemyCount = (int) (entity.enemyCount - (391L * this.deltaTime >> 6));
                            if (entity.enemyCount < 0) {
                                entity.enemyCount = 0;
                            }
                        }
                        if (entity.bulletCount > 0) break;
                        this.setAction(entity, (byte) 20);
                        entity.speedLevel = 2;
                        entity.showHud = true;
                        break;
                    }
                    case 45: {
                        if (entity.tick != 1 || entity.parent.frame == 29) break;
                        this.setAction(entity.parent, (byte) 29);
                        toggleDirection(entity.parent);
                        this.alignToBox(entity, entity.parent, 11264, 75712);
                        entity.ammo = 1;
                        break;
                    }
                    case 46: {
                        if (entity.energy == entity.ammo) {
                            this.setAction(entity, (byte) 0);
                            entity.speedLevel = 0;
                            break;
                        }
                        if (!entity.invincible) break;
                        toggleDirection(entity);
                        entity.parent.speedLevel = 8;
                        entity.parent.bulletCount = 8000;
                        entity.parent.enemyCount = -3000;
                        this.alignToBox(entity, entity.parent, 15360, 75712);
                        this.applyHitReward(entity.parent, entity.mapA[entity.frame][8]);
                        if (entity.parent.combo == 0) {
                            entity.parent.speedLevel = 7;
                        }
                        entity.parent.dialog = false;
                    }
                }
                break;
            }
            case 11: {
                switch (entity.frame) {
                    case 19: {
                        if (entity.tick == 0) {
                            if (entity.enemyCount == 0) {
                                this.initHitEffects(entity);
                            }
                            entity.enemyCount = 4000;
                            break;
                        }
                        if (entity.tick == 1) {
                            entity.enemyCount = 3000;
                            break;
                        }
                        if (entity.tick == 2) {
                            entity.enemyCount = 2000;
                            break;
                        }
                        if (entity.tick == 3) {
                            entity.enemyCount = 1000;
                            break;
                        }
                        entity.enemyCount = 0;
                        break;
                    }
                    case 33: {
                        if (entity.energy == entity.ammo) {
                            this.setAction(entity, (byte) 34);
                            if (this.aiLevel == 0) {
                                entity.wave = 0;
                            } else {
                                entity.wave = maxValue(entity.wave, 0);
                            }
                            entity.dialog = false;
                            entity.tutorial = true;
                            entity.ammo = 1;
                            break;
                        }
                        entity.tutorial = false;
                        break;
                    }
                    case 34: {
                        if (entity.energy != entity.ammo) break;
                        this.setAction(entity, (byte) 10);
                        break;
                    }
                    case 36: {
                        if (entity.energy != entity.ammo) break;
                        this.setAction(entity, (byte) 10);
                        if (this.aiLevel == 0) {
                            entity.wave = 0;
                        } else {
                            entity.wave = maxValue(entity.wave, 0);
                        }
                        entity.dialog = false;
                        entity.tutorial = true;
                        break;
                    }
                    case 37: {
                        // Only a muted frame 37 starts the jump: speedLevel 4, rising 10000 and
                        // backward 5000.
                        if (!entity.muted) break;
                        this.checkFacing(entity, false);
                        this.setAction(entity, (byte) 38);
                        entity.speedLevel = 4;
                        entity.bulletCount = 10000;
                        entity.enemyCount = -5000;
                        entity.victory = false;
                        break;
                    }
                    case 38:
                    case 39:
                    case 40:
                    case 41:
                    case 42: {
                        // Frames 38 to 42 speed up both motions. At deltaTime 64, enemyCount gains
                        // 1024 and bulletCount 512 per frame, while the vertical step still
                        // subtracts its own rate.
                        entity.enemyCount = (int) (entity.enemyCount + (1024L * this.deltaTime >> 6));
                        entity.bulletCount = (int) (entity.bulletCount + (512L * this.deltaTime >> 6));
                        if (entity.energy != entity.ammo) break;
                        this.setAction(entity, (byte) 42);
                        entity.speedLevel = 4;
                        entity.showHud = true;
                        break;
                    }
                    case 45: {
                        // The shield test keeps this to one pass, since toggleDirection makes the
                        // two facings equal.
                        if (entity.tick != 1 || entity.shield == entity.parent.shield) break;
                        toggleDirection(entity.parent);
                        this.alignToAnchor(entity, entity.parent, 14848, 62608);
                        entity.ammo = 1;
                        break;
                    }
                    case 46: {
                        if (entity.energy == entity.ammo) {
                            this.setAction(entity, (byte) 0);
                            entity.speedLevel = 0;
                            break;
                        }
                        if (!entity.invincible) break;
                        this.setAction(entity.parent, (byte) 29);
                        entity.parent.speedLevel = 8;
                        entity.parent.bulletCount = 8000;
                        entity.parent.enemyCount = -3000;
                        this.alignToBox(entity, entity.parent, 10752, 53872);
                        this.applyHitReward(entity.parent, entity.mapA[entity.frame][8]);
                        if (entity.parent.combo == 0) {
                            entity.parent.speedLevel = 7;
                        }
                        entity.parent.dialog = false;
                    }
                }
                break;
            }
            case 12: {
                switch (entity.frame) {
                    case 32: {
                        // Both speeds are rewritten on every frame of 32, so the vertical step's
                        // decrease does not build up.
                        entity.enemyCount = 2500;
                        entity.bulletCount = 0;
                        if (entity.energy != entity.ammo) break;
                        this.setAction(entity, (byte) 33);
                        break;
                    }
                    case 35: {
                        switch (entity.tick) {
                            case 0:
                            case 1: {
                                // During ticks 0 and 1, any step strictly between the first and
                                // the last jumps tick to 2. Tick 2 then keeps rewriting the fixed
                                // 2000 and 6000 speeds.
                                if (entity.energy <= 0 || entity.energy >= entity.ammo) break;
                                entity.tick = 2;
                                entity.enemyCount = 2000;
                                entity.bulletCount = 6000;
                                break;
                            }
                            case 2: {
                                entity.enemyCount = 2000;
                                entity.bulletCount = 6000;
                            }
                        }
                        if (entity.energy != entity.ammo) break;
                        // energy is reset to 0 with an end point of 1, and frame 36 ends the next
                        // action when the two match.
                        entity.energy = 0;
                        entity.ammo = 1;
                        this.setAction(entity, (byte) 36);
                        entity.dialog = false;
                        break;
                    }
                    case 36: {
                        if (entity.energy != entity.ammo) break;
                        this.setAction(entity, (byte) 20);
                        break;
                    }
                    case 38: {
                        if (entity.energy != entity.ammo) break;
                        this.setAction(entity, (byte) 0);
                        entity.speedLevel = 0;
                        break;
                    }
                    case 37: {
                        switch (entity.tick) {
                            case 1: {
                                entity.enemyCount = 3500;
                                entity.bulletCount = 1500;
                            }
                        }
                        break;
                    }
                    case 42: {
                        switch (entity.tick) {
                            case 0: {
                                // parent.frame is written before setAction, so setAction runs with
                                // that frame already in place. Ticks 0 and 1 write 29 before
                                // action 27; tick 2 and the end write 27 before action 29.
                                entity.parent.frame = 29;
                                this.setAction(entity.parent, (byte) 27);
                                this.alignToAnchor(entity, entity.parent, 2560, 19660);
                                break;
                            }
                            case 1: {
                                entity.parent.frame = 29;
                                this.setAction(entity.parent, (byte) 27);
                                this.alignToAnchor(entity, entity.parent, 3584, 26942);
                                break;
                            }
                            case 2: {
                                entity.parent.frame = 27;
                                this.setAction(entity.parent, (byte) 29);
                                if (entity.shield != entity.parent.shield) {
                                    toggleDirection(entity.parent);
                                }
                                this.alignToBox(entity, entity.parent, 17680, 26112);
                            }
                        }
                        if (entity.energy != entity.ammo) break;
                        entity.parent.frame = 27;
                        this.setAction(entity.parent, (byte) 29);
                        entity.parent.speedLevel = 8;
                        this.alignToBox(entity, entity.parent, 20000, 1000);
                        entity.parent.bulletCount = 0;
                        entity.parent.enemyCount = 1500;
                        this.applyHitReward(entity.parent, entity.mapA[entity.frame][8]);
                        this.setAction(entity, (byte) 31);
                        entity.tutorial = true;
                        if (entity.parent.combo == 0) {
                            entity.parent.speedLevel = 7;
                        }
                        entity.parent.dialog = false;
                        break;
                    }
                    case 45: {
                        if (entity.tick != 1 || entity.shield == entity.parent.shield) break;
                        this.alignToAnchor(entity, entity.parent, 3584, 44418);
                        entity.ammo = 1;
                        entity.tutorial = false;
                        break;
                    }
                    case 46: {
                        if (entity.invincible) {
                            this.setAction(entity.parent, (byte) 29);
                        }
                        if (entity.tick == 0) {
                            this.alignToBox(entity, entity.parent, 9680, 26214);
                        } else {
                            entity.parent.frame = 27;
                            this.setAction(entity.parent, (byte) 29);
                            this.alignToBox(entity, entity.parent, 9216, 26112);
                        }
                        if (entity.energy != entity.ammo) break;
                        entity.parent.frame = 27;
                        this.setAction(entity.parent, (byte) 29);
                        entity.parent.speedLevel = 8;
                        if (entity.parent.wave < 2000) {
                            entity.parent.wave = 2000;
                        }
                        entity.parent.bulletCount = 1000;
                        entity.parent.enemyCount = -2300;
                        this.applyHitReward(entity.parent, entity.mapA[entity.frame][8]);
                        this.setAction(entity, (byte) 31);
                        entity.tutorial = true;
                        if (entity.parent.combo == 0) {
                            entity.parent.speedLevel = 7;
                        }
                        entity.parent.dialog = false;
                        break;
                    }
                }
                break;
            }
            case 13: {
                // Frames 35 and 39 leave this switch to run the shared hit code below.
                sharedHit:
                switch (entity.frame) {
                    case 4:
                    case 13: {
                        // Tick 2 with phase 1 is true only on the first frame of tick 2, so the
                        // three flags are cleared once there.
                        if (entity.tick == 2 && entity.phase == 1) {
                            entity.paused = false;
                            entity.muted = false;
                            entity.gameOver = false;
                        }
                        break moves;
                    }
                    case 16: {
                        if (entity.tick == 1 && entity.phase == 0) {
                            entity.paused = false;
                            entity.muted = false;
                            entity.gameOver = false;
                        }
                        break moves;
                    }
                    case 35:
                        break;
                    case 37: {
                        entity.parent.frame = 29;
                        this.setAction(entity.parent, (byte) 27);
                        this.alignToAnchor(entity, entity.parent, 14080, 38593);
                        entity.ammo = 2;
                        entity.tutorial = false;
                        break moves;
                    }
                    case 38: {
                        // speedLevel is 4 on every frame of 38, and is replaced by 2 if the action
                        // ends on this frame.
                        entity.speedLevel = 4;
                        if (entity.energy == entity.ammo) {
                            this.setAction(entity, (byte) 20);
                            entity.speedLevel = 2;
                            entity.dialog = false;
                            entity.tutorial = true;
                        }
                        // While the parent is not yet in speedLevel 7 or 8, each tick re-holds it
                        // in frame 27 with action 29 and aligns it. Ticks 0 and 1 face it the same
                        // way as the fighter, ticks 2 and 3 the opposite way.
                        if (entity.parent.speedLevel != 8 && entity.parent.speedLevel != 7) {
                            entity.enemyCount = animFrames2[entity.dir][2];
                            switch (entity.tick) {
                                case 0: {
                                    if (entity.shield != entity.parent.shield) {
                                        toggleDirection(entity.parent);
                                    }
                                    entity.bulletCount = animFrames2[entity.dir][5] << 2;
                                    entity.parent.frame = 27;
                                    this.setAction(entity.parent, (byte) 29);
                                    this.alignToBox(entity, entity.parent, 9728, 45875);
                                    break;
                                }
                                case 1: {
                                    if (entity.shield != entity.parent.shield) {
                                        toggleDirection(entity.parent);
                                    }
                                    entity.parent.frame = 27;
                                    this.setAction(entity.parent, (byte) 29);
                                    entity.bulletCount = animFrames2[entity.dir][5] << 2;
                                    this.alignToBox(entity, entity.parent, 0, 44418);
                                    break;
                                }
                                case 2: {
                                    if (entity.shield == entity.parent.shield) {
                                        toggleDirection(entity.parent);
                                    }
                                    entity.parent.frame = 27;
                                    this.setAction(entity.parent, (byte) 29);
                                    // From tick 2 the fighter falls once energy is above 0, at
                                    // four times the per-dir rate. (-v) << 2 equals -(v * 4), so
                                    // the sign before the shift gives the same result.
                                    if (entity.energy > 0) {
                                        entity.bulletCount = -animFrames2[entity.dir][5] << 2;
                                    } else {
                                        entity.bulletCount = animFrames2[entity.dir][5] << 2;
                                    }
                                    this.alignToBox(entity, entity.parent, 0, 91022);
                                    break;
                                }
                                case 3: {
                                    if (entity.shield == entity.parent.shield) {
                                        toggleDirection(entity.parent);
                                    }
                                    entity.parent.frame = 27;
                                    this.setAction(entity.parent, (byte) 29);
                                    if (entity.energy > 0) {
                                        entity.bulletCount = -animFrames2[entity.dir][5] << 2;
                                    } else {
                                        entity.bulletCount = animFrames2[entity.dir][5] << 2;
                                    }
                                    this.alignToBox(entity, entity.parent, 14752, 88837);
                                    break;
                                }
                                case 4: {
                                    // Tick 4 on the second-last step lands the throw. On any other
                                    // step it wraps back to tick 0 and the cycle repeats.
                                    if (entity.energy == entity.ammo - 1) {
                                        entity.parent.frame = 27;
                                        this.setAction(entity.parent, (byte) 29);
                                        entity.parent.speedLevel = 8;
                                        entity.parent.wave = maxValue(entity.parent.wave, 5000);
                                        entity.parent.bulletCount = -1000;
                                        entity.parent.enemyCount = -1000;
                                        this.alignToBox(entity, entity.parent, 14592, 11650);
                                        this.applyHitReward(entity.parent, entity.mapA[entity.frame][8]);
                                        if (entity.parent.combo == 0) {
                                            entity.parent.speedLevel = 7;
                                        }
                                        entity.parent.dialog = false;
                                        break;
                                    }
                                    entity.tick = 0;
                                    break;
                                }
                            }
                        }
                        break moves;
                    }
                    case 39: {
                        entity.fastMode = true;
                        switch (entity.tick) {
                            case 0:
                                this.alignToAnchor(entity, entity.parent, 10800, 81696);
                                break;
                            case 1:
                                this.alignToAnchor(entity, entity.parent, 2800, 84696);
                                break;
                        }
                        break;
                    }
                    case 41: {
                        entity.dialog = false;
                        entity.speedLevel = 4;
                        // Frame 41 continues while wave is at or below 43000, the action is
                        // unfinished and the fighter is not muted. Otherwise it drops out through
                        // action 9.
                        if (entity.wave <= 43000 && entity.energy != entity.ammo && !entity.muted) {
                            entity.bulletCount = animFrames2[entity.dir][4];
                            entity.enemyCount = animFrames2[entity.dir][2] << 1;
                            break moves;
                        }
                        entity.enemyCount = 10;
                        entity.bulletCount = animFrames2[entity.dir][2] << 1;
                        // frame is written before setAction, as for the parent above.
                        entity.frame = 27;
                        this.setAction(entity, (byte) 9);
                        entity.dialog = false;
                        entity.tutorial = true;
                        entity.showHud = true;
                        break moves;
                    }
                    case 42: {
                        // nextHeight is wave after this frame's vertical step, using the same
                        // formula. A positive result before tick 3 keeps the move going instead of
                        // ending it.
                        int nextHeight = (int) (entity.wave + (entity.bulletCount * this.deltaTime >> 6));
                        if (entity.tick < 3 && !entity.muted && nextHeight > 0) {
                            entity.dialog = false;
                            entity.hint = true;
                            entity.bulletCount = -animFrames2[entity.dir][5] << 2;
                            entity.enemyCount = animFrames2[entity.dir][2] << 2;
                            break moves;
                        }
                        this.setAction(entity, (byte) 43);
                        entity.bulletCount = animFrames2[entity.dir][5] << 2;
                        entity.ammo = 1;
                        entity.dialog = false;
                        entity.tutorial = true;
                        break moves;
                    }
                    case 43: {
                        entity.enemyCount = -animFrames2[entity.dir][2];
                        if (entity.energy == entity.ammo) {
                            this.setAction(entity, (byte) 20);
                        }
                        break moves;
                    }
                    case 45: {
                        this.setAction(entity.parent, (byte) 27);
                        entity.parent.dialog = true;
                        entity.parent.speedLevel = 4;
                        switch (entity.tick) {
                            case 0:
                                this.alignToAnchor(entity, entity.parent, 8192, 48060);
                                break;
                            case 1:
                                this.alignToAnchor(entity, entity.parent, 0, 72090);
                                break;
                            case 2:
                                this.alignToAnchor(entity, entity.parent, 8192, 48060);
                                break;
                        }
                        if (entity.tick == 1 && entity.shield != entity.parent.shield) {
                            entity.ammo = 1;
                        }
                        break moves;
                    }
                    case 46: {
                        if (entity.energy == entity.ammo) {
                            this.setAction(entity, (byte) 0);
                            entity.speedLevel = 0;
                            break moves;
                        }
                        if (entity.invincible) {
                            entity.parent.frame = 27;
                            this.setAction(entity.parent, (byte) 29);
                            entity.parent.speedLevel = 8;
                            entity.parent.bulletCount = 8000;
                            entity.parent.enemyCount = -3000;
                            this.alignToBox(entity, entity.parent, 10752, 53872);
                            this.applyHitReward(entity.parent, entity.mapA[entity.frame][8]);
                            if (entity.parent.combo == 0) {
                                entity.parent.speedLevel = 7;
                            }
                            entity.parent.dialog = false;
                        }
                        break moves;
                    }
                    default:
                        break moves;
                }
                // From here on only frames 35 and 39 run; every other frame of dir 13 has already
                // left the outer switch.
                if (!entity.fullscreen) {
                    this.comboTracking = false;
                }
                if (entity.frame == 35) {
                    switch (entity.tick) {
                        case 0:
                            if (entity.energy == 0) {
                                this.alignToAnchor(entity, entity.parent, 20288, 51516);
                            }
                            break;
                        case 1:
                            if (entity.shield == 0) {
                                this.alignToAnchor(entity, entity.parent, 15288, 51516);
                                break;
                            }
                            this.alignToAnchor(entity, entity.parent, 12288, 51516);
                            break;
                    }
                }
                if (entity.invincible) {
                    if (entity.energy == 0 && entity.ammo == 7) {
                        this.applyHitReward(entity.parent, (short) 18);
                    }
                    this.applyHitReward(entity.parent, (short) 2);
                    if (entity.frame == 39) {
                        entity.settings.language = 0;
                        entity.settings.musicVolume = entity.spawnTimer;
                        entity.settings.musicVolume += entity.shield == 0 ? 11000 : 2000;
                        // Frame 39 knocks back at 80000 and frame 35 at 60000; the other settings
                        // are the same.
                        entity.settings.sfxVolume = 80000;
                        entity.settings.keyRepeat = 10;
                        entity.settings.brightness = 4;
                        entity.settings.subtitles = true;
                    } else {
                        entity.settings.language = 0;
                        entity.settings.musicVolume = entity.spawnTimer;
                        entity.settings.musicVolume += entity.shield == 0 ? 11000 : 2000;
                        entity.settings.sfxVolume = 60000;
                        entity.settings.keyRepeat = 10;
                        entity.settings.brightness = 4;
                        entity.settings.subtitles = true;
                    }
                    if (entity.parent.combo == 0) {
                        entity.parent.speedLevel = 7;
                    }
                }
                // tick moves from 0 to 1 once energy is above 0 on frame 35, so the tick 0
                // alignment above stops.
                if (entity.energy > 0 && entity.tick == 0 && entity.frame == 35) {
                    ++entity.tick;
                }
                // The test uses >=, so energy already past ammo also ends the hit.
                if (entity.energy >= entity.ammo) {
                    entity.frame = 27;
                    entity.speedLevel = 0;
                    this.setAction(entity, (byte) 10);
                    entity.parent.frame = 27;
                    this.setAction(entity.parent, (byte) 29);
                    entity.parent.speedLevel = 8;
                    entity.parent.bulletCount = 4000;
                    entity.parent.enemyCount = -3000;
                    this.alignToBox(entity, entity.parent, 10752, 53872);
                    if (entity.parent.combo == 0) {
                        entity.parent.speedLevel = 7;
                    }
                    entity.parent.dialog = false;
                }
                break;
            }
            case 14: {
                switch (entity.frame) {
                    case 32: {
                        if (entity.energy == entity.ammo) {
                            this.setAction(entity, (byte) 0);
                            entity.speedLevel = 0;
                            entity.dialog = false;
                            break;
                        }
                        // Frames 32, 35 and 34 chain. Progress on 32 switches to 35 at energy 1,
                        // and more than one step on 35 switches to 34 at energy 2. energy is
                        // written after setAction, so the count carries over whatever setAction
                        // sets.
                        if (entity.energy <= 0) break;
                        this.setAction(entity, (byte) 35);
                        entity.energy = 1;
                        entity.enemyCount = 0;
                        break;
                    }
                    case 33: {
                        if (entity.energy < entity.ammo) break;
                        entity.enemyCount = 2000;
                        entity.bulletCount = 7000;
                        this.setAction(entity, (byte) 41);
                        entity.dialog = false;
                        break;
                    }
                    case 34: {
                        if (entity.tick > 1) {
                            entity.enemyCount = 5000;
                        }
                        if (entity.energy != entity.ammo) break;
                        this.setAction(entity, (byte) 0);
                        entity.speedLevel = 0;
                        entity.dialog = false;
                        break;
                    }
                    case 35: {
                        if (entity.tick > 0) {
                            entity.enemyCount = 5000;
                        }
                        if (entity.energy == entity.ammo) {
                            this.setAction(entity, (byte) 0);
                            entity.speedLevel = 0;
                            entity.dialog = false;
                            break;
                        }
                        if (entity.energy <= 1) break;
                        this.setAction(entity, (byte) 34);
                        entity.energy = 2;
                        entity.enemyCount = 0;
                        break;
                    }
                    case 36: {
                        switch (entity.tick) {
                            case 0: {
                                if (entity.shield == 0) {
                                    entity.spawnTimer = entity.parent.spawnTimer - actorBounds[entity.dir][0];
                                    break;
                                }
                                entity.spawnTimer = entity.parent.spawnTimer + actorBounds[entity.parent.dir][0];
                                break;
                            }
                            case 1: {
                                if (entity.shield == 0) {
                                    entity.spawnTimer = entity.parent.spawnTimer;
                                } else {
                                    entity.spawnTimer = entity.parent.spawnTimer + frameData[entity.parent.dir][0];
                                }
                                // wave becomes half of the parent's actorBounds[dir][1], and
                                // dialog true holds it there.
                                entity.wave = actorBounds[entity.parent.dir][1] / 2;
                                entity.dialog = true;
                                break;
                            }
                            case 2: {
                                if (entity.shield == 0) {
                                    entity.spawnTimer = entity.parent.spawnTimer + actorBounds[entity.parent.dir][0];
                                    break;
                                }
                                entity.spawnTimer = entity.parent.spawnTimer - 3 * (actorBounds[entity.dir][0] >> 2);
                                break;
                            }
                        }
                        break;
                    }
                    case 37: {
                        switch (entity.tick) {
                            case 0: {
                                entity.parent.frame = 29;
                                this.setAction(entity.parent, (byte) 27);
                                entity.wave = 1;
                                this.alignToAnchor(entity, entity.parent, 2560, 19660);
                                break;
                            }
                            case 1: {
                                entity.parent.frame = 27;
                                this.setAction(entity.parent, (byte) 29);
                                if (entity.shield != entity.parent.shield) {
                                    toggleDirection(entity.parent);
                                }
                                this.alignToBox(entity, entity.parent, 10680, 56112);
                            }
                        }
                        if (entity.energy != entity.ammo) break;
                        entity.parent.frame = 27;
                        this.setAction(entity.parent, (byte) 29);
                        entity.parent.speedLevel = 8;
                        entity.parent.bulletCount = 5000;
                        entity.parent.enemyCount = 4000;
                        entity.dialog = false;
                        this.alignToBox(entity, entity.parent, 10752, 56872);
                        this.applyHitReward(entity.parent, entity.mapA[entity.frame][8]);
                        this.setAction(entity, (byte) 31);
                        entity.tutorial = true;
                        if (entity.parent.combo == 0) {
                            entity.parent.speedLevel = 7;
                        }
                        entity.parent.dialog = false;
                        break;
                    }
                    case 38: {
                        if (entity.energy < entity.ammo) break;
                        this.setAction(entity, (byte) 0);
                        entity.speedLevel = 0;
                        break;
                    }
                    case 39: {
                        // Row 14 of animFrames2 is this dir's own row. bulletCount is a quarter of
                        // column 4.
                        entity.bulletCount = animFrames2[14][4] / 4;
                        entity.dialog = false;
                        // Facing alternates with the parity of energy. On even steps the fighter
                        // faces the parent's x, on odd steps it faces away.
                        if ((entity.energy & 1) == 0) {
                            if (entity.spawnTimer < entity.parent.spawnTimer) {
                                if (entity.shield != 0) {
                                    toggleDirection(entity);
                                }
                            } else if (entity.shield != 1) {
                                toggleDirection(entity);
                            }
                        } else if (entity.spawnTimer < entity.parent.spawnTimer) {
                            if (entity.shield != 1) {
                                toggleDirection(entity);
                            }
                        } else if (entity.shield != 0) {
                            toggleDirection(entity);
                        }
                        // enemyCount is signed against the facing chosen above. Since x moves by
                        // shield, the fighter always drifts toward the parent's x at half of
                        // animFrames2[14][0], whichever way it faces.
                        if (entity.spawnTimer < entity.parent.spawnTimer) {
                            if (entity.shield != 0) {
                                entity.enemyCount = -animFrames2[14][0] / 2;
                            } else {
                                entity.enemyCount = animFrames2[14][0] / 2;
                            }
                        } else if (entity.shield == 0) {
                            entity.enemyCount = -animFrames2[14][0] / 2;
                        } else {
                            entity.enemyCount = animFrames2[14][0] / 2;
                        }
                        // tick jumps to 2 once energy is above 0, and cooldown is (2 << 16) /
                        // actionData[frame][6]; with a divisor of 8 that is 131072 / 8 = 16384.
                        if (entity.energy > 0 && entity.tick < 2) {
                            entity.tick = 2;
                            entity.cooldown = (entity.tick << 16) / entity.mapA[entity.frame][6];
                        }
                        if (entity.energy < entity.ammo) break;
                        this.setAction(entity, (byte) 40);
                        entity.showHud = true;
                        entity.dialog = false;
                        // wave rises by 8000 and is at least 8000 through maxValue.
                        entity.wave = maxValue(entity.wave + 8000, 8000);
                        entity.bulletCount = 0;
                        entity.enemyCount = 0;
                        entity.ammo = 1;
                        break;
                    }
                    case 41: {
                        entity.dialog = false;
                        break;
                    }
                    case 45: {
                        switch (entity.tick) {
                            case 0: {
                                this.alignToAnchor(entity, entity.parent, 14848, 62608);
                                break;
                            }
                            case 1: {
                                this.alignToAnchor(entity, entity.parent, 10848, 62608);
                                break;
                            }
                            case 2: {
                                this.alignToAnchor(entity, entity.parent, 14848, 62608);
                                entity.ammo = 1;
                            }
                        }
                        break;
                    }
                    case 46: {
                        if (entity.energy == entity.ammo) {
                            this.setAction(entity, (byte) 0);
                            entity.speedLevel = 0;
                            break;
                        }
                        if (!entity.invincible) break;
                        entity.parent.frame = 27;
                        this.setAction(entity.parent, (byte) 29);
                        entity.parent.speedLevel = 8;
                        entity.parent.bulletCount = 8000;
                        entity.parent.enemyCount = -3000;
                        this.alignToBox(entity, entity.parent, 10752, 53872);
                        this.applyHitReward(entity.parent, entity.mapA[entity.frame][8]);
                        if (entity.parent.combo == 0) {
                            entity.parent.speedLevel = 7;
                        }
                        entity.parent.dialog = false;
                    }
                }
                break;
            }
            case 15: {
                switch (entity.frame) {
                    case 15: {
                        if (entity.tick != 2 || entity.phase != 1) break;
                        entity.paused = false;
                        entity.muted = false;
                        entity.gameOver = false;
                        break;
                    }
                    case 33: {
                        if (entity.stats.endY == 127 && entity.energy == 0 && entity.invincible) {
                            if (entity.shield == 0) {
                                entity.stats.lifetime = entity.spawnTimer + 2000;
                                entity.stats.colour = (entity.spawnTimer + frameDurations[entity.dir]) * this.stageWidth / this.boardWidth;
                            } else {
                                entity.stats.lifetime = entity.spawnTimer - 2000;
                                entity.stats.colour = (entity.spawnTimer + actorBounds[entity.dir][0] - frameDurations[entity.dir]) * this.stageWidth / this.boardWidth;
                            }
                            entity.stats.kind = entity.shield;
                            entity.stats.startX = entity.stats.lifetime * this.stageWidth / this.boardWidth;
                            entity.stats.startY = entity.lives - 33;
                            entity.stats.endX = 19;
                            entity.stats.endY = 0;
                            entity.stats.speed = 0;
                        }
                        if (entity.energy != entity.ammo) break;
                        this.setAction(entity, (byte) 10);
                        break;
                    }
                    case 35: {
                        if (entity.tick > 0) {
                            entity.enemyCount = 0;
                        }
                        if (entity.energy < entity.ammo) break;
                        this.setAction(entity, (byte) 10);
                        entity.speedLevel = 0;
                        if (this.aiLevel == 0) {
                            entity.wave = 0;
                        } else {
                            entity.wave = maxValue(entity.wave, 0);
                        }
                        entity.dialog = false;
                        break;
                    }
                    case 45: {
                        if (entity.parent.frame == 29) break;
                        entity.parent.frame = 27;
                        this.setAction(entity.parent, (byte) 29);
                        this.alignToBox(entity, entity.parent, 4608, 55328);
                        break;
                    }
                    case 46: {
                        if (entity.frame != 46 || entity.parent.speedLevel == 8 || entity.parent.speedLevel == 7) {
                            if (entity.energy != entity.ammo) break;
                            this.setAction(entity, (byte) 0);
                            entity.speedLevel = 0;
                            break;
                        }
                        entity.ammo = 1;
                        entity.parent.speedLevel = 8;
                        entity.parent.bulletCount = 8000;
                        entity.parent.enemyCount = -3000;
                        this.applyHitReward(entity.parent, entity.mapA[entity.frame][8]);
                        if (entity.parent.combo == 0) {
                            entity.parent.speedLevel = 7;
                        }
                        entity.parent.dialog = false;
                        break;
                    }
                    case 32: {
                        if (entity.tick < 2) {
                            entity.enemyCount = 2000;
                            entity.bulletCount = 2000;
                        }
                        // From the second step of an invincible frame, ammo 1 ends the move.
                        // Otherwise it switches to 35 at energy 1, and dialog holds it in the air.
                        if (!entity.invincible || entity.energy <= 0) break;
                        if (entity.ammo == 1) {
                            this.setAction(entity, (byte) 0);
                            entity.speedLevel = 0;
                            entity.dialog = false;
                            break;
                        }
                        this.setAction(entity, (byte) 35);
                        entity.energy = 1;
                        entity.dialog = true;
                        entity.wave = maxValue(entity.wave, 1);
                        entity.enemyCount = 3000;
                        break;
                    }
                    case 34:
                    case 36:
                    case 37: {
                        // ammo grows only when the key test holds, because && stops before ++.
                        // Each frame with key 6, 7 or 8 held extends the move by one step, up to
                        // 4.
                        if ((!entity.fullscreen && (this.isGlyphReady(6) || this.isGlyphReady(8) || this.isGlyphReady(7))) && (++entity.ammo > 4)) {
                            entity.ammo = 4;
                        }
                        if (entity.energy > 0 && entity.tick < 3) {
                            entity.tick = 3;
                        }
                        // Frames 34, 36 and 37 chain, each restarting energy at 0 with ammo 2.
                        // Frame 37 ends into 38 with ammo 1.
                        if (entity.frame == 34) {
                            if (entity.energy < entity.ammo) break;
                            this.setAction(entity, (byte) 36);
                            entity.energy = 0;
                            entity.ammo = 2;
                            break;
                        }
                        if (entity.frame == 36) {
                            if (entity.energy < entity.ammo) break;
                            this.setAction(entity, (byte) 37);
                            entity.energy = 0;
                            entity.ammo = 2;
                            break;
                        }
                        if (entity.frame != 37 || entity.energy != entity.ammo) break;
                        this.setAction(entity, (byte) 38);
                        entity.ammo = 1;
                        break;
                    }
                    case 38: {
                        if (entity.energy < entity.ammo) break;
                        this.setAction(entity, (byte) 10);
                        entity.dialog = false;
                        break;
                    }
                }
            }
        }
        // A frame 44 fighter at wave 0 on tick 1 bounces. vibrate selects the larger bounce
        // (enemyCount -1500, bulletCount 8000) and clears debug. Otherwise a smaller bounce sets
        // debug, which then decides how the next frame 29 landing ends.
        if (entity.frame == 44 && entity.tick == 1 && entity.wave == 0) {
            if (entity.vibrate) {
                entity.enemyCount = -1500;
                entity.bulletCount = 8000;
                entity.debug = false;
                entity.vibrate = false;
            } else {
                entity.enemyCount = -750;
                entity.bulletCount = 6000;
                entity.debug = true;
                entity.tutorial = true;
                entity.hint = true;
            }
        }
        // cpuTarget is the lowest wave the fighter may have this frame, its floor. It stays 0
        // unless aiLevel is 3 or 2 and the fighter overlaps a span measured from the parent's x.
        // In that case it becomes a height taken from animFrames or animTable.
        int cpuTarget = 0;
        if (this.aiLevel == 3) {
            if (!entity.fullscreen && entity.spawnTimer + actorBounds[entity.dir][0] > entity.parent.spawnTimer + (animFrames[0][2] << 16) / 128 / 4 && entity.spawnTimer < entity.parent.spawnTimer + 3 * ((animFrames[0][2] << 16) / 128) / 4) {
                // Shifts and divides run left to right: ((v << 16) / 128) << 1 is v * 1024, so a
                // table value of 10 gives 10240. The span bounds above use (v << 16) / 128 / 4,
                // which is v * 128.
                cpuTarget = (animFrames[0][3] << 16) / 128 << 1;
            }
        } else if (this.aiLevel == 2) {
            // The branches are tried top to bottom and only the first match sets cpuTarget. When
            // keys from several pairs are held, the earlier test decides. Every test also requires
            // the fighter not to be fullscreen.
            if (!entity.fullscreen && (this.carState.keys[9] || this.carState.keys[10]) && entity.spawnTimer + actorBounds[entity.dir][0] > entity.parent.spawnTimer + (animTable[9][4] << 16) / 128 + (animTable[9][2] << 16) / 128 / 4 && entity.spawnTimer < entity.parent.spawnTimer + 3 * ((animTable[9][2] << 16) / 128) / 4 + (animTable[9][4] << 16) / 128) {
                // Addition binds tighter than shift, so this is ((animTable[9][3] -
                // animTable[9][5]) << 16) / 45. A difference of 45 gives exactly 65536.
                cpuTarget = (-animTable[9][5] + animTable[9][3] << 16) / 45;
            } else if (!entity.fullscreen && (this.carState.keys[4] || this.carState.keys[3]) && entity.spawnTimer + actorBounds[entity.dir][0] > entity.parent.spawnTimer + 3 * ((animTable[3][2] << 16) / 128) / 4 && entity.spawnTimer < entity.parent.spawnTimer + (animTable[7][2] << 16) / 128 / 2 + (animTable[7][4] << 16) / 128) {
                // Parsed as ((animTable[3][3] - 6) << 16) / 45, so a table value of 51 gives
                // 65536. The next branch subtracts 12 and halves, so 57 there gives 32768.
                cpuTarget = (animTable[3][3] - 6 << 16) / 45;
            } else if (!entity.fullscreen && (this.carState.keys[4] || this.carState.keys[3]) && entity.spawnTimer + actorBounds[entity.dir][0] > entity.parent.spawnTimer + (animTable[3][2] << 16) / 128 / 4 && entity.spawnTimer < entity.parent.spawnTimer + (animTable[3][2] << 16) / 128 / 2) {
                cpuTarget = (animTable[3][3] - 12 << 16) / 45 / 2;
            } else if (!entity.fullscreen && (this.carState.keys[6] || this.carState.keys[5]) && entity.spawnTimer + actorBounds[entity.dir][0] > entity.parent.spawnTimer + 3 * ((animTable[7][2] << 16) / 128) / 4 + (animTable[7][4] << 16) / 128 && entity.spawnTimer < entity.parent.spawnTimer + (animTable[5][4] << 16) / 128 + (animTable[5][2] << 16) / 128 / 4) {
                cpuTarget = (animTable[5][3] - 6 << 16) / 45;
            } else if (!entity.fullscreen && (this.carState.keys[6] || this.carState.keys[5]) && entity.spawnTimer + actorBounds[entity.dir][0] > entity.parent.spawnTimer + 3 * ((animTable[7][2] << 16) / 128) / 4 + (animTable[7][4] << 16) / 128 && entity.spawnTimer < entity.parent.spawnTimer + (animTable[5][4] << 16) / 128 + (animTable[5][2] << 16) / 128 / 2) {
                cpuTarget = (animTable[5][3] - 12 << 16) / 45 / 2;
            } else if (!entity.fullscreen && (this.carState.keys[7] || this.carState.keys[8]) && entity.spawnTimer + actorBounds[entity.dir][0] > entity.parent.spawnTimer + (animTable[7][4] << 16) / 128 + (animTable[7][2] << 16) / 128 / 4 && entity.spawnTimer < entity.parent.spawnTimer + (animTable[7][4] << 16) / 128 + 3 * ((animTable[7][2] << 16) / 128) / 4) {
                cpuTarget = (animTable[5][3] - 6 << 16) / 45;
            } else if (!entity.fullscreen && (this.carState.keys[7] || this.carState.keys[8]) && entity.spawnTimer + actorBounds[entity.dir][0] > entity.parent.spawnTimer + (animTable[7][4] << 16) / 128 && entity.spawnTimer < entity.parent.spawnTimer + (animTable[7][4] << 16) / 128 + (animTable[7][2] << 16) / 128) {
                cpuTarget = ((animTable[5][3] - 6) / 2 << 16) / 45;
            }
        }
        // With AI enabled, frame 20 is always lifted to at least one unit above the floor, and so
        // is frame 29 when at or below it. The landing test below then does not fire on the frame
        // they start over a raised floor.
        if ((entity.wave <= cpuTarget && entity.frame == 29 || entity.frame == 20) && this.aiLevel != 0) {
            entity.wave = maxValue(entity.wave, cpuTarget + 1);
        }
        // The vertical step runs while rising (bulletCount > 0), while above the floor, or in
        // frame 29, and never while dialog is true. Setting dialog is how the move code holds a
        // fighter at its current height.
        if ((entity.bulletCount > 0 || entity.wave > cpuTarget || entity.frame == 29) && !entity.dialog) {
            // wave advances by bulletCount scaled by deltaTime / 64: bulletCount 8000 with
            // deltaTime 32 adds 4000. The product is formed in long before the shift and then
            // narrowed to int.
            entity.wave = (int) (entity.wave + (entity.bulletCount * this.deltaTime >> 6));
            // A fighter still in speedLevel 0 while airborne with AI enabled is switched to action
            // 20 with speedLevel 2.
            if (entity.speedLevel == 0 && this.aiLevel != 0) {
                this.setAction(entity, (byte) 20);
                entity.speedLevel = 2;
            }
            // Three dir/frame pairs keep bulletCount unchanged while airborne: dir 4 frame 43, dir
            // 2 frame 42 and dir 2 frame 43. Their vertical speed changes only where the move code
            // writes it.
            if (entity.dir != 4 || entity.frame != 43) {
                if (entity.dir != 2 || entity.frame != 42) {
                    if (entity.dir != 2 || entity.frame != 43) {
                        // Frames 29 and 44 lose speed at a fixed 2000 per 64 units of deltaTime.
                        // Every other frame uses the per-dir rate in animFrames2[dir][5].
                        if (entity.frame != 29 && entity.frame != 44) {
                            entity.bulletCount = (int) (entity.bulletCount - (animFrames2[entity.dir][5] * this.deltaTime >> 6));
                        } else {
                            entity.bulletCount = (int) (entity.bulletCount - (2000L * this.deltaTime >> 6));
                        }
                    }
                }
            }
            // Landing needs wave at or below the floor. On a raised floor it also needs a negative
            // bulletCount, so rising through a raised floor does not count. On floor 0 any speed
            // lands.
            if (entity.wave <= cpuTarget && (cpuTarget == 0 || entity.bulletCount < 0)) {
                // Only a landing on a raised floor with aiLevel 3 writes carState.seed and
                // carState.dirty. dirty is false for shield 0 and true otherwise.
                if (this.aiLevel == 3 && cpuTarget != 0) {
                    this.carState.seed = 500L;
                    if (entity.shield == 0) {
                        this.carState.dirty = false;
                    } else {
                        this.carState.dirty = true;
                    }
                }
                // bulletCount is zeroed only on a raised floor. At floor 0 it keeps its value, but
                // the vertical step then stops running unless the frame is 29, because wave is no
                // longer above the floor.
                if (cpuTarget > 0) {
                    entity.bulletCount = 0;
                }
                entity.wave = cpuTarget;
                entity.enemyCount = 0;
                // The landing branches are ordered and only the first match applies. A new case
                // for a specific dir and frame has to sit above the speedLevel 5 branch and the
                // final default.
                if (entity.speedLevel == 6) {
                    // speedLevel is written again after setAction, so the fighter stays at 6
                    // whatever setAction leaves.
                    this.setAction(entity, (byte) 31);
                    entity.speedLevel = 6;
                } else if (entity.frame == 29 && (entity.speedLevel == 7 || entity.speedLevel == 8) && !entity.debug) {
                    // speedLevel is saved around setAction and written back, so action 44 keeps
                    // the 7 or 8 the fighter had.
                    byte savedSpeed = entity.speedLevel;
                    this.setAction(entity, (byte) 44);
                    entity.speedLevel = savedSpeed;
                    this.initHitEffects(entity);
                } else if (entity.frame == 29 && entity.speedLevel == 7 && entity.debug) {
                    // debug decides how a frame 29 landing ends. With debug clear the fighter gets
                    // action 44 with hit effects. With debug set it gets action 30 (speedLevel 7)
                    // or 31 (speedLevel 8), and debug is cleared, so the next such landing takes
                    // the first path again.
                    this.setAction(entity, (byte) 30);
                    entity.debug = false;
                } else if (entity.frame == 29 && entity.speedLevel == 8 && entity.debug) {
                    this.setAction(entity, (byte) 31);
                    entity.speedLevel = 6;
                    entity.debug = false;
                    // lastTime is stamped only when it holds the value 1; any other value is left
                    // alone.
                    if (entity.lastTime == 1L) {
                        entity.lastTime = this.currentTime;
                    }
                } else if (entity.dir == 5 && (entity.frame == 35 || entity.frame == 41)) {
                    // For dir 5, landing in frame 35 or 41 is itself the hit. It pays the reward,
                    // records lastHitTime, knocks the parent into action 44, and starts the
                    // parent's settings 8000 past the fighter's x.
                    this.applyHitReward(entity.parent, entity.mapA[entity.frame][8]);
                    this.lastHitTime = this.currentTime;
                    this.setAction(entity, (byte) 36);
                    entity.speedLevel = 2;
                    entity.ammo = 1;
                    entity.enemyCount = -500;
                    entity.bulletCount = 10000;
                    this.setAction(entity.parent, (byte) 44);
                    entity.parent.speedLevel = 8;
                    entity.parent.wave = 0;
                    entity.parent.enemyCount = 0;
                    entity.parent.bulletCount = 0;
                    entity.parent.dialog = false;
                    entity.parent.vibrate = true;
                    this.initHitEffects(entity.parent);
                    entity.parent.settings.language = 0;
                    entity.parent.settings.musicVolume = entity.spawnTimer + 8000;
                    entity.parent.settings.sfxVolume = 8000;
                    entity.parent.settings.keyRepeat = 10;
                    entity.parent.settings.brightness = 4;
                    entity.parent.settings.subtitles = true;
                    if (entity.parent.combo == 0) {
                        entity.parent.speedLevel = 7;
                    }
                } else if (entity.dir == 12 && entity.frame == 37) {
                    this.setAction(entity, (byte) 38);
                    entity.ammo = 1;
                } else if (entity.dir == 14 && entity.frame == 41) {
                    this.setAction(entity, (byte) 38);
                    entity.ammo = 1;
                } else if (entity.dir == 15 && (entity.frame == 32 || entity.frame == 35)) {
                    entity.enemyCount = 0;
                } else if (entity.speedLevel == 5) {
                    this.setAction(entity, (byte) 10);
                    entity.speedLevel = 6;
                } else if (entity.dir != 3 || entity.frame != 43) {
                    // dir 3 frame 43 lands without changing action. Every other landing that
                    // reaches this point goes to action 10.
                    this.setAction(entity, (byte) 10);
                }
                // Landing clears these per-action flags whichever branch ran above.
                entity.paused = false;
                entity.victory = false;
                entity.menu = false;
                entity.loading = false;
                entity.ready = false;
                entity.saving = false;
                entity.cheats = false;
                // showHud survives the landing only while the fighter's attackMode key is held.
                if (!this.isGlyphReady(entity.difficulty)) {
                    entity.showHud = false;
                }
            }
        }
        // speedLevel 5 is a recovery state. In frame 29 it switches to action 20 once bulletCount
        // turns negative. In frames 28, 6, 27 and 7, enemyCount eases up toward 0 at 391 per 64
        // units of deltaTime. On reaching 0 the fighter returns to action 5 with speedLevel 1
        // (frames 28, 6) or action 0 with speedLevel 0 (frames 27, 7).
        if (entity.speedLevel == 5) {
            if (entity.frame == 29) {
                if (entity.bulletCount < 0) {
                    this.setAction(entity, (byte) 20);
                }
            } else if (entity.frame == 28 || entity.frame == 6 || entity.frame == 27 || entity.frame == 7) {
                entity.enemyCount = (int) (entity.enemyCount + (391L * this.deltaTime >> 6));
                if (entity.enemyCount >= 0) {
                    entity.enemyCount = 0;
                    if (entity.frame == 28 || entity.frame == 6) {
                        entity.speedLevel = 1;
                        this.setAction(entity, (byte) 5);
                    } else if (entity.frame == 27 || entity.frame == 7) {
                        entity.speedLevel = 0;
                        this.setAction(entity, (byte) 0);
                    }
                    entity.menu = false;
                }
            }
        }
        // enemyCount is a speed along the facing. With shield 0 it adds to x, with any other
        // shield it subtracts, in both cases scaled by deltaTime / 64: 2000 at deltaTime 32 moves
        // 1000. AI levels 2 and 3 take the same step and then apply the push-out below.
        if (this.aiLevel == 0 || this.aiLevel == 1) {
            if (entity.shield == 0) {
                entity.spawnTimer = (int) (entity.spawnTimer + (entity.enemyCount * this.deltaTime >> 6));
            } else {
                entity.spawnTimer = (int) (entity.spawnTimer - (entity.enemyCount * this.deltaTime >> 6));
            }
        } else {
            if (entity.shield == 0) {
                entity.spawnTimer = (int) (entity.spawnTimer + (entity.enemyCount * this.deltaTime >> 6));
            } else {
                entity.spawnTimer = (int) (entity.spawnTimer - (entity.enemyCount * this.deltaTime >> 6));
            }
            // At aiLevel 3, a fighter below the span height whose x plus actorBounds[dir][0]
            // passes the point a quarter span past the parent's x is pushed back. Its edge then
            // sits exactly on that point.
            if (this.aiLevel == 3) {
                if (!entity.fullscreen && entity.spawnTimer < entity.parent.spawnTimer + (animFrames[0][2] << 16) / 128 / 4 && entity.wave < (animFrames[0][3] << 16) / 128) {
                    if (entity.spawnTimer + actorBounds[entity.dir][0] > entity.parent.spawnTimer + (animFrames[0][2] << 16) / 128 / 4) {
                        entity.spawnTimer = entity.parent.spawnTimer - actorBounds[entity.dir][0] + (animFrames[0][2] << 16) / 128 / 4;
                    }
                } else if (!entity.fullscreen && entity.spawnTimer + actorBounds[entity.dir][0] > entity.parent.wave + 3 * ((animFrames[0][2] << 16) / 128) / 4 && entity.wave < (animFrames[0][3] << 16) / 128 && entity.spawnTimer < entity.parent.spawnTimer + 3 * ((animFrames[0][2] << 16) / 128) / 4) {
                    entity.spawnTimer = entity.parent.spawnTimer + 3 * ((animFrames[0][2] << 16) / 128) / 4;
                }
            } else if (this.aiLevel == 2) {
                // At aiLevel 2 the push-out uses the span of whichever key pair is held, and the
                // first matching test wins. Each test only applies while wave is below that span's
                // height, so a fighter above it passes over.
                if ((this.carState.keys[4] || this.carState.keys[3]) && !entity.fullscreen && entity.spawnTimer < entity.parent.spawnTimer + (animTable[3][2] << 16) / 128 / 4 && entity.wave < (animTable[3][3] - 12 << 16) / 45 / 2) {
                    if (entity.spawnTimer + actorBounds[entity.dir][0] > entity.parent.spawnTimer + (animTable[3][2] << 16) / 128 / 4) {
                        entity.spawnTimer = entity.parent.spawnTimer - actorBounds[entity.dir][0] + (animTable[3][2] << 16) / 128 / 4;
                    }
                } else if ((this.carState.keys[4] || this.carState.keys[3]) && !entity.fullscreen && entity.spawnTimer < entity.parent.spawnTimer + 3 * ((animTable[3][2] << 16) / 128) / 4 && entity.wave < (animTable[3][3] - 6 << 16) / 45) {
                    if (entity.spawnTimer + actorBounds[entity.dir][0] > entity.parent.spawnTimer + 3 * ((animTable[3][2] << 16) / 128) / 4) {
                        entity.spawnTimer = entity.parent.spawnTimer - actorBounds[entity.dir][0] + 3 * ((animTable[3][2] << 16) / 128) / 4;
                    }
                } else if ((this.carState.keys[6] || this.carState.keys[5]) && !entity.fullscreen && entity.spawnTimer + actorBounds[entity.dir][0] > entity.parent.spawnTimer + (animTable[5][4] << 16) / 128 + 3 * ((animTable[5][2] << 16) / 128) / 4 && entity.wave < (animTable[5][3] - 12 << 16) / 45 / 2) {
                    if (entity.spawnTimer < entity.parent.spawnTimer + (animTable[5][4] << 16) / 128 + 3 * ((animTable[5][2] << 16) / 128) / 4) {
                        entity.spawnTimer = entity.parent.spawnTimer + (animTable[5][4] << 16) / 128 + 3 * ((animTable[5][2] << 16) / 128) / 4;
                    }
                } else if ((this.carState.keys[6] || this.carState.keys[5]) && !entity.fullscreen && entity.spawnTimer + actorBounds[entity.dir][0] > entity.parent.spawnTimer + (animTable[5][4] << 16) / 128 + (animTable[5][2] << 16) / 128 / 4 && entity.wave < (animTable[5][3] - 6 << 16) / 45) {
                    if (entity.spawnTimer < entity.parent.spawnTimer + (animTable[5][4] << 16) / 128 + (animTable[5][2] << 16) / 128 / 4) {
                        entity.spawnTimer = entity.parent.spawnTimer + (animTable[5][4] << 16) / 128 + (animTable[5][2] << 16) / 128 / 4;
                    }
                } else if ((this.carState.keys[8] || this.carState.keys[7]) && !entity.fullscreen && entity.spawnTimer + actorBounds[entity.dir][0] > entity.parent.spawnTimer + (animTable[7][4] << 16) / 128 + 3 * ((animTable[7][2] << 16) / 128) / 4 && entity.wave < (animTable[7][3] - 6 << 16) / 45) {
                    if (entity.spawnTimer <= entity.parent.spawnTimer + (animTable[7][4] << 16) / 128 + 3 * ((animTable[7][2] << 16) / 128) / 4) {
                        // The <= test and the +1 leave x strictly past the span edge, so the
                        // fighter ends one unit clear of it.
                        entity.spawnTimer = entity.parent.spawnTimer + (animTable[7][4] << 16) / 128 + 3 * ((animTable[7][2] << 16) / 128) / 4 + 1;
                    }
                } else if ((this.carState.keys[8] || this.carState.keys[7]) && !entity.fullscreen && entity.spawnTimer < entity.parent.spawnTimer + (animTable[7][4] << 16) / 128 + (animTable[7][2] << 16) / 128 / 4 && entity.wave < (animTable[7][3] - 6 << 16) / 45) {
                    if (entity.spawnTimer + actorBounds[entity.dir][0] > entity.parent.spawnTimer + (animTable[7][4] << 16) / 128 + (animTable[7][2] << 16) / 128 / 4) {
                        entity.spawnTimer = entity.parent.spawnTimer - actorBounds[entity.dir][0] + (animTable[7][4] << 16) / 128 + (animTable[7][2] << 16) / 128 / 4;
                    }
                } else if ((this.carState.keys[8] || this.carState.keys[7]) && !entity.fullscreen && entity.spawnTimer + actorBounds[entity.dir][0] > entity.parent.spawnTimer + (animTable[7][4] << 16) / 128 + (animTable[7][2] << 16) / 128 && entity.wave < (animTable[7][3] - 6 << 16) / 45 / 2) {
                    if (entity.spawnTimer <= entity.parent.spawnTimer + (animTable[7][4] << 16) / 128 + (animTable[7][2] << 16) / 128) {
                        entity.spawnTimer = entity.parent.spawnTimer + (animTable[7][4] << 16) / 128 + (animTable[7][2] << 16) / 128 + 1;
                    }
                } else if ((this.carState.keys[8] || this.carState.keys[7]) && !entity.fullscreen && entity.spawnTimer < entity.parent.spawnTimer + (animTable[7][4] << 16) / 128 && entity.wave < (animTable[7][3] - 6 << 16) / 45 / 2) {
                    if (entity.spawnTimer + actorBounds[entity.dir][0] > entity.parent.spawnTimer + (animTable[7][4] << 16) / 128) {
                        entity.spawnTimer = entity.parent.spawnTimer - actorBounds[entity.dir][0] + (animTable[7][4] << 16) / 128;
                    }
                } else if ((this.carState.keys[10] || this.carState.keys[9]) && !entity.fullscreen && entity.spawnTimer < entity.parent.spawnTimer + (animTable[9][4] << 16) / 128 + (animTable[9][2] << 16) / 128 / 4 && entity.wave < (-animTable[9][5] + animTable[9][3] << 16) / 45) {
                    if (entity.spawnTimer + actorBounds[entity.dir][0] >= entity.parent.spawnTimer + (animTable[9][4] << 16) / 128 + (animTable[9][2] << 16) / 128 / 4) {
                        // This push goes the other way: >= and -1 leave the far edge one unit
                        // short of the span start.
                        entity.spawnTimer = entity.parent.spawnTimer - actorBounds[entity.dir][0] + (animTable[9][4] << 16) / 128 + (animTable[9][2] << 16) / 128 / 4 - 1;
                    }
                } else if ((this.carState.keys[10] || this.carState.keys[9]) && !entity.fullscreen && entity.spawnTimer + actorBounds[entity.dir][0] > entity.parent.spawnTimer + (animTable[9][4] << 16) / 128 + 3 * ((animTable[9][2] << 16) / 128) / 4 && entity.wave < (-animTable[9][5] + animTable[9][3] << 16) / 45 && entity.spawnTimer <= entity.parent.spawnTimer + (animTable[9][4] << 16) / 128 + 3 * ((animTable[9][2] << 16) / 128) / 4) {
                    entity.spawnTimer = entity.parent.spawnTimer + (animTable[9][4] << 16) / 128 + 3 * ((animTable[9][2] << 16) / 128) / 4 + 1;
                }
            }
        }
        // This second pass runs after x has moved, so the anchoring below uses this frame's final
        // position.
        switch (entity.dir) {
            case 5: {
                switch (entity.frame) {
                    case 34:
                    case 35: {
                        if (!entity.parent.dialog) break;
                        this.alignToBox(entity, entity.parent, 8192, 23296);
                        break;
                    }
                    case 36: {
                        entity.showHud = true;
                        break;
                    }
                    case 40: {
                        if (!entity.parent.dialog) break;
                        this.alignToAnchor(entity, entity.parent, 21760, 45136);
                        break;
                    }
                    case 41: {
                        if (!entity.parent.dialog) break;
                        if (entity.tick == 0) {
                            this.alignToBox(entity, entity.parent, 8192, 23296);
                            break;
                        }
                        this.alignToBox(entity, entity.parent, 6144, 23296);
                    }
                }
                break;
            }
            case 7: {
                switch (entity.frame) {
                    case 35: {
                        // For dir 7 frame 35 the stats position follows x on every frame. It sits
                        // 17000 ahead with shield 0 and 12000 behind otherwise, and screenX is the
                        // same value scaled by stageWidth / boardWidth.
                        entity.stats.lifetime = entity.spawnTimer;
                        entity.stats.lifetime += entity.shield == 0 ? 17000 : -12000;
                        entity.stats.kind = entity.shield;
                        entity.stats.startX = entity.stats.lifetime * this.stageWidth / this.boardWidth;
                        entity.stats.startY = entity.lives - 31;
                    }
                }
            }
        }
        // The weapon of a fullscreen parent is cleared when stats is idle at 127 and either the
        // current action row's column 8 is 0 or the fighter is muted. It is then rerolled while
        // ammoType is 1, and forced to 0 when ammoType is 0.
        if (entity.parent.fullscreen) {
            if (entity.parent.weapon != 0 && (entity.mapA[entity.frame][8] == 0 || entity.muted) && entity.stats.endY == 127) {
                entity.parent.weapon = 0;
            }
            if (entity.parent.ammoType == 1 && entity.parent.weapon == 0) {
                if (entity.muted) {
                    // Muted fighters use a fixed threshold of 75 on nextRandomByte() % 100.
                    // Otherwise the threshold comes from charWidths2 indexed by countFreeSlots(),
                    // which must stay within that array's length.
                    entity.parent.weapon = this.nextRandomByte() % 100 < 75 ? (byte) 2 : (byte) 3;
                } else {
                    entity.parent.weapon = this.nextRandomByte() % 100 < charWidths2[this.countFreeSlots()] ? (byte) 2 : (byte) 3;
                }
            } else if (entity.parent.ammoType == 0) {
                entity.parent.weapon = 0;
            }
        }
        // A fighter that is not fullscreen gets weapon 2 when ammoType is 1 and 3 otherwise. This
        // is rewritten on every frame, overwriting any earlier value.
        if (!entity.fullscreen) {
            entity.weapon = entity.ammoType == 1 ? (byte) 2 : (byte) 3;
        }
        // muted and invincible are cleared at the end of every frame that gets this far, so they
        // act as one-frame signals: whatever sets them must do so before this method runs again.
        // The two early returns at the top skip this reset, so a frozen fighter or one in
        // speedLevel 3 keeps both flags set.
        entity.muted = false;
        entity.invincible = false;
        // phase keeps this frame's tick. On the next frame a test such as tick == 2 && phase == 1
        // is therefore true only on the first frame after tick moved from 1 to 2. The tick 1 /
        // phase 0 test in frame 16 and the tick 2 / phase 1 tests for frames 4, 13 and 15 rely on
        // this.
        entity.phase = entity.tick;
    }
}
