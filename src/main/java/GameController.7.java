import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.PlayerListener;

/**
 * Canvas that drives the whole game on its own thread. Each pass of run() reads input, advances
 * time, updates the music, steps the state machine for the active screen and then draws.
 */
public final class GameController
        extends GameCanvas
        implements Runnable, PlayerListener {
    private static String version = "v1.0.1";
    private static boolean initialized = false;
    private static short[][] frameTable = new short[0][];
    private static short[] runFrames = {1, 2, 3, 4};
    private static short[] standFrames = {0, 5, 6, 7};
    private static short[] hitFrames = {8, 9};
    private static short[] fallFrames = {10, 11};
    private static int[] keyOrder = {7, 8, 3, 4, 5, 6, 9, 10, 0, 1, 2};
    private static short[][] effectTable = new short[0][];
    private static short[] effectFrames = {0, 1, 2};
    private static short[][] itemTable = new short[0][];
    private static short[] itemFrames = {11, 12, 13};
    private static int columnCount = 12;
    private static int rowCount = 8;
    private static int[][] tileCoords = {{1, 0}, {1, 1}, {2, 0}, {2, 1}, {3, 0}, {3, 1}, {4, 0}, {4, 1}, {0, 1}, {5, 1},
            {0, 2}, {5, 2}, {4, 2}, {1, 2}, {2, 2}, {3, 2}};
    private static byte[] stageTracks = {5, 8, 7};
    private static byte[] stageFlags = {0, 1, 1};
    private static short[] stageOffsets = {0, 0, 13};
    private static short[][] spriteOffsets = {{86, 0}, {27, 0}, {74, 4}, {97, 22}, {7, 30}, {58, 1}, {15, 15}, {54, 19}, {0, 0},
            {43, 30}, {67, 18}, {67, 18}, {41, 8}, {3, 15}, {83, 28}, {30, 15}};
    private static byte[] keyDirections;
    private static int[][] actorBounds;
    private static int[] frameDurations;
    private static short[] spriteData;
    private static short[] effectData;
    private static short[] itemData;

    private SSF2 midlet;
    private Graphics screenGraphics;
    private Stage carState;
    private long lastEventTime;
    private int confirmAction;
    private int confirmCursor;
    private int score2;
    private boolean fightActive;
    private int fireballCount;
    private int comboCounter;
    private boolean confirmPending;
    private long startTime;
    private long comboTime;
    private int lastComboHits;
    private int lastComboCount;
    private int comboDamage;
    private int comboCount;
    private long comboShownTime;
    private int bonusPoints2;
    private int score3;
    private int bestScore2;
    private boolean bonusRound;
    private int aiLevel;
    /**
     * Index 0 is challenge 3, index 1 challenge 2, index 2 challenge 1.
     */
    private boolean[] bonusClaimed = new boolean[3];
    private boolean running;
    private boolean paused;
    private boolean inMenu;
    private byte gameMode;
    private byte nextScreen;
    private byte rankingPages;
    private int screenWidth;
    private int viewHeight;
    private int screenHeight;
    private int centerY;
    private long currentTime;
    private long deltaTime;
    private long elapsed;
    private int cameraX2;
    private int cameraY;
    private int hitX;
    private boolean gameActive;
    private char[] textBuffer = new char[72];
    private int sleepTime;
    private Menu[] sprites;
    private byte activePanel;
    private byte pendingAction;
    private byte currentTrack;
    /**
     * 22 means no track.
     */
    private byte knockedDown;
    private byte deathCause;
    private int cursorPos;
    private boolean connected;
    private boolean blinking;
    private long stateStart;
    private int baseY;
    private byte characterType;
    private Fighter player = new Fighter(this);
    private Fighter player2 = new Fighter(this);
    private KeyPress[] noteQueue;
    private byte exitCode;
    /**
     * 1 doubles the sleep per pass, which halves game speed. 0 is normal speed.
     */
    private byte attackMode;
    private int cameraX;
    private int groundY;
    private long lastHitTime;
    private int loadStep;
    private byte roundCount;
    private int state;
    private int nextState;
    /**
     * Round outcome 0 to 3 during a match. It is reused as the high score rank 0 to 5 after the
     * final result.
     */
    private int introStep;
    private long timeLeft;
    private int stageWidth;
    private int viewHeight;
    private int boardWidth;
    private int fadeCounter;
    private boolean buttonHeld;
    private boolean confirmPressed;
    private int scrollOffset;
    private int lastTapCount;
    private boolean aiEnabled;
    private boolean dirty;
    /**
     * Kept in descending order. Names are four characters, with '\0' in the last slot.
     */
    private int[] highScores = new int[5];
    private char[][] highNames = new char[5][4];
    private int score;
    private int savedScore;
    private int stageBonus;
    private int fadeLevel;
    private int pauseCursor;
    private Thread thread;
    private long stopKeyTime;
    private boolean needsClear;
    private int updateCtr = 0;
    /**
     * -1 means no image for that soft key.
     */
    private byte[] keys = {-1, -1};
    private boolean imagesLoaded = false;
    private Image[] iconImages = new Image[softKeyImageCount];
    private String[][] bootText;
    private boolean firstFrame = true;
    private long currentTime2;

    public final void run() {
        stateStart = System.currentTimeMillis();
        while (running) {
            updateCtr++;
            if (!inMenu) {
                // A key that is still held and was already seen on the previous pass is cleared,
                // so it acts on one pass only. heldKey is dropped as soon as the reported key
                // differs from it.
                if (cameraY == hitX && cameraY == cameraX2) {
                    cameraY = 0;
                }
                if (cameraY != hitX) {
                    hitX = 0;
                }
                // Record key presses into the ring buffer of recent keys
                if (gameActive && cameraX2 != cameraY) {
                    // When the key is released or changes to another key, this closes the newest
                    // history entry by storing how long it was held.
                    if (cameraY == 0 || cameraX2 != 0) {
                        noteQueue[exitCode].limit = (int) (currentTime - noteQueue[exitCode].elapsedMs);
                        if (player.speedLevel != 2) {
                            player.showHud = false;
                        }
                    }
                    if (cameraY >= 1 && cameraY <= 12) {
                        byte direction;
                        // Pressing a direction-1 or direction-2 key while player1.status is 1
                        // first makes sure the newest entry is a direction-3 entry. If it is not,
                        // one is inserted with the time the last direction-3 key went down, and
                        // its duration is brought up to date. Only then is the new key appended.
                        if ((direction = keyDirections[cameraY - 1]) == 2 && player.speedLevel == 1 || direction == 1 && player.speedLevel == 1) {
                            if (noteQueue[exitCode].count != 3) {
                                // keyHistory is a four-entry ring and historyIndex points at the
                                // newest entry, so index 3 wraps to 0. keyHistory must hold at
                                // least four entries.
                                exitCode = (byte) (exitCode + 1 == 4 ? 0 : exitCode + 1);
                                noteQueue[exitCode].count = 3;
                                noteQueue[exitCode].elapsedMs = stopKeyTime;
                                noteQueue[exitCode].running = false;
                            }
                            noteQueue[exitCode].limit = (int) (currentTime - noteQueue[exitCode].elapsedMs);
                        }
                        exitCode = (byte) (exitCode + 1 == 4 ? 0 : exitCode + 1);
                        // keyDirections is indexed by key code minus one, so it needs at least 12
                        // entries for codes 1 to 12.
                        noteQueue[exitCode].count = keyDirections[cameraY - 1];
                        noteQueue[exitCode].elapsedMs = currentTime;
                        noteQueue[exitCode].running = player.speedLevel == 2;
                        if (noteQueue[exitCode].count == 3) {
                            // Remembers when the last direction-3 key was pressed, for the entry
                            // synthesized above.
                            stopKeyTime = noteQueue[exitCode].elapsedMs;
                        }
                    }
                }
                // previousKey takes the raw key before the block below can clear it, so repeat
                // detection and the history see real presses even while input is disabled.
                cameraX2 = cameraY;
                // With input disabled the key is discarded. Keys 3 and 6 still get through on a
                // menu with layout 1, and in states 48 and 49 once initialized is set.
                if (!gameActive
                        && !(gameMode == 1 && sprites[activePanel].roomCount == 1 && (isKeyActive(3) || isKeyActive(6)))
                        && !(initialized && (state == 48 || state == 49) && (isKeyActive(3) || isKeyActive(6)))) {
                    cameraY = 0;
                }

                // Frame timing
                elapsed = System.currentTimeMillis() - currentTime2;
                currentTime2 += elapsed;
                if (elapsed > 150L) {
                    elapsed = 150L;
                }
                currentTime += elapsed;
                // resetTiming zeroes frameDelta for exactly one pass, so the first frame after a
                // transition moves nothing.
                if (aiEnabled) {
                    deltaTime = 0L;
                    sleepTime = 20;
                    aiEnabled = false;
                } else if (attackMode == 1) {
                    // In slow motion frameDelta keeps its last value and the thread sleeps twice
                    // as long. A frameDelta of 40 ms gives an 80 ms sleep, which halves the game
                    // speed.
                    sleepTime = (int) (deltaTime << 1);
                } else {
                    if (elapsed > 150L) {
                        deltaTime = 150L;
                    } else {
                        deltaTime = elapsed;
                    }
                    sleepTime = 20;
                }

                // Any value other than 5 in nextScreen is a pending switch requested by
                // setScreenState. loadStage performs it before anything else runs this pass.
                if (nextScreen != 5) {
                    loadStage();
                } else if (gameMode == 0) {
                    if (isKeyActive(20) || isKeyActive(13) || isKeyActive(18) || isKeyActive(19)) {
                        shutdown(true);
                    }
                    nextScreen = 5;
                    setDrawColor(255, 255, 255, true);
                    drawBox(0, 0, screenWidth, screenHeight);
                    if (screenGraphics != null) {
                        screenGraphics.setColor(0, 0, 0);
                        screenGraphics.setClip(0, 0, screenWidth, screenHeight);
                        // Anchor 17 is HCENTER | TOP (1 + 16), so each line is centred
                        // horizontally, with 15 pixels between line tops.
                        screenGraphics.drawString("NOT", screenWidth / 2, screenHeight / 2 - 21, 17);
                        screenGraphics.drawString("ENOUGH", screenWidth / 2, screenHeight / 2 - 6, 17);
                        screenGraphics.drawString("MEMORY", screenWidth / 2, screenHeight / 2 + 9, 17);
                        // Only the first five characters of textBuffer are shown here.
                        screenGraphics.drawChars(textBuffer, 0, 5, screenWidth / 2, screenHeight / 2 + 24, 17);
                    }
                } else {
                    // Music: start queued tracks and adjust volume
                    if (dirty) {
                        // skipAudio suppresses the music step for a single pass.
                        dirty = false;
                    } else {
                        // 22 means no track for queuedTrack, nextTrack, loopTrack and
                        // currentTrack. A queued track starts at volume 0, so the +2 steps below
                        // fade it in. nextTrack is played once, while loopTrack is handed to
                        // playTrack on every pass as long as it is set.
                        if (knockedDown != 22) {
                            startTrack(knockedDown);
                            knockedDown = 22;
                            setVolume(0);
                        } else if (deathCause != 22) {
                            startTrack(deathCause);
                            deathCause = 22;
                        } else if (currentTrack != 22) {
                            startTrack(currentTrack);
                        }
                        // With nothing playing and options[2] at 0, a default track is picked: 1
                        // on menu screen 1, 2 on screen 3, and during states with bit 0x80 set
                        // either the stage track (5 + stageIndex) or 21 in challenges.
                        if (!hasPendingTrack()) {
                            if (sprites[2].rooms[2].spacing == 0) {
                                if (gameMode == 1) {
                                    startTrack((byte) 1);
                                } else if (gameMode == 3) {
                                    startTrack((byte) 2);
                                } else if ((state & 0x80) != 0 && !paused) {
                                    if (aiLevel == 0) {
                                        startTrack((byte) (5 + characterType));
                                    } else {
                                        startTrack((byte) 21);
                                    }
                                }
                            }
                        } else if (pendingAction != 22) {
                            if (paused) {
                                setVolume(0);
                            } else {
                                setVolume(cursorPos);
                                // A nonzero options[2] value stops whatever is playing.
                                if (sprites[2].rooms[2].spacing != 0) {
                                    stopMusic();
                                } else if (gameMode == 1 && activePanel == 2) {
                                    if (cursorPos != getGauge()) {
                                        setVolume(getGauge());
                                    }
                                } else if (state != 31 && state != 4103 && state != 6154) {
                                    if (connected) {
                                        if (cursorPos != 0) {
                                            setVolume(cursorPos - 2);
                                        }
                                    } else if (cursorPos != getGauge()) {
                                        setVolume(cursorPos + 2);
                                    }
                                } else if (currentTime2 - stateStart > 10000L) {
                                    stopMusic();
                                }
                            }
                        }
                    }
                    if (gameMode == 2) {
                        // hitStopTime is 0 when there is no hit stop. Otherwise it holds the time
                        // the hit stop started. After 250 ms it is set to 1, which marks the last
                        // frozen pass; it drops to 0 after this pass's projection further down.
                        if (currentTime - lastHitTime >= 250L && lastHitTime != 0L) {
                            lastHitTime = 1L;
                        }
                        if (paused) {
                            // While paused these display timers are pushed forward by frameDelta,
                            // so combo and effect displays do not run out during the pause.
                            comboShownTime += deltaTime;
                            startTime += deltaTime;
                            setKeys((byte) 0, (byte) 1);
                        } else {
                            setKeys((byte) -1, (byte) 2);
                        }
                        connected = false;
                        // Select is ignored during the first 500 ms of a state, so the press that
                        // ended one state does not also end the next.
                        boolean selectPressed = (isKeyActive(13) || isKeyActive(18) || isKeyActive(6))
                                && currentTime2 - stateStart > 500L;
                        boolean backPressed = isKeyActive(19);
                        boolean backPressedAgain = isKeyActive(19);
                        // stateStart is reused as the moment the pause began. Resuming adds the
                        // difference to the fighters' timers and then restarts stateStart, so the
                        // state's own timeouts count again from the resume.
                        if ((backPressed || backPressedAgain) && (state & 0x4000) == 0 && !paused) {
                            paused = true;
                            stateStart = currentTime2;
                            gameActive = false;
                            baseY = 0;
                            backPressed = false;
                            selectPressed = false;
                            cameraY = 0;
                        }
                        boolean skipUpdate;
                        // Every path through this block assigns skipUpdate. true skips the fighter
                        // simulation and the whole fight drawing for this pass.
                        handleInput: {
                            if (paused && confirmPending) {
                                // Yes/no confirmation inside the pause menu
                                if (!selectPressed && !backPressed) {
                                    // In the yes/no dialog, cursor 0 is yes and 1 is no. Key 9 and
                                    // key 3 move the cursor, and it wraps at either end.
                                    if (isKeyActive(9)) {
                                        confirmCursor++;
                                    } else if (isKeyActive(3)) {
                                        confirmCursor--;
                                    }
                                } else {
                                    // Choosing no, or pressing back, only closes the dialog.
                                    if (confirmCursor == 1 || backPressed) {
                                        confirmPending = false;
                                        skipUpdate = true;
                                        break handleInput;
                                    }
                                    if (confirmCursor == 0) {
                                        // Action 0 returns to the main menu and restores the score
                                        // saved at the last challenge end. Action 1 exits the
                                        // application.
                                        if (confirmAction == 0) {
                                            paused = false;
                                            confirmPending = false;
                                            score = savedScore;
                                            activePanel = 0;
                                            sprites[0].depth = 0;
                                            setScreenState((byte) 1, 25);
                                            cameraX2 = 0;
                                            cameraY = 0;
                                            skipUpdate = true;
                                            break handleInput;
                                        }
                                        if (confirmAction == 1) {
                                            midlet.exitApp();
                                            skipUpdate = true;
                                            break handleInput;
                                        }
                                    }
                                }
                                // Wraps -1 to 1 and 2 to 0.
                                if (confirmCursor < 0) {
                                    confirmCursor = 1;
                                }
                                if (confirmCursor > 1) {
                                    confirmCursor = 0;
                                }
                                skipUpdate = true;
                            } else if (paused) {
                                // Pause menu
                                if (!selectPressed && !backPressed) {
                                    // The pause menu has five entries, 0 to 4, and the cursor
                                    // wraps. Entries 1 and 2 cycle options 2 and 3 of menus[2],
                                    // entry 3 asks to leave to the menu, and entry 4 asks to exit.
                                    if (isKeyActive(9)) {
                                        pauseCursor = pauseCursor + 1 > 4 ? 0 : pauseCursor + 1;
                                    } else if (isKeyActive(3)) {
                                        pauseCursor = pauseCursor - 1 < 0 ? 4 : pauseCursor - 1;
                                    } else if (isKeyActive(5)) {
                                        if (pauseCursor == 1) {
                                            // Stepping below 0 wraps to the last value. With a
                                            // count of 2, 0 becomes 1.
                                            sprites[2].rooms[2].spacing--;
                                            if (sprites[2].rooms[2].spacing < 0) {
                                                sprites[2].rooms[2].spacing = (byte) (sprites[2].rooms[2].fontSize - 1);
                                            }
                                        } else if (pauseCursor == 2) {
                                            sprites[2].rooms[3].spacing--;
                                            if (sprites[2].rooms[3].spacing < 0) {
                                                sprites[2].rooms[3].spacing = (byte) (sprites[2].rooms[3].fontSize - 1);
                                            }
                                        }
                                    } else if (isKeyActive(7)) {
                                        if (pauseCursor == 1) {
                                            sprites[2].rooms[2].spacing++;
                                            if (sprites[2].rooms[2].spacing >= sprites[2].rooms[2].fontSize) {
                                                sprites[2].rooms[2].spacing = 0;
                                            }
                                        } else if (pauseCursor == 2) {
                                            sprites[2].rooms[3].spacing++;
                                            if (sprites[2].rooms[3].spacing >= sprites[2].rooms[3].fontSize) {
                                                sprites[2].rooms[3].spacing = 0;
                                            }
                                        }
                                    }
                                    connected = true;
                                    skipUpdate = false;
                                } else if (pauseCursor == 0 || backPressed) {
                                    // Resume: shift timers by the time spent paused
                                    resumeMusic();
                                    // Timers holding 0 or 1 are left as they are, and larger
                                    // values are shifted by the pause length. After a 4000 ms
                                    // pause an actionTimer of 12000 becomes 16000. lastActionTime
                                    // is always shifted.
                                    paused = false;
                                    if (player.lastTime > 1L) {
                                        player.lastTime += currentTime2 - stateStart;
                                    }
                                    if (player2.lastTime > 1L) {
                                        player2.lastTime += currentTime2 - stateStart;
                                    }
                                    player.elapsed += currentTime2 - stateStart;
                                    player2.elapsed += currentTime2 - stateStart;
                                    stateStart = currentTime2;
                                    gameActive = true;
                                    skipUpdate = true;
                                } else {
                                    if (pauseCursor == 1) {
                                        sprites[2].rooms[2].spacing++;
                                        if (sprites[2].rooms[2].spacing >= sprites[2].rooms[2].fontSize) {
                                            sprites[2].rooms[2].spacing = 0;
                                        }
                                    }
                                    if (pauseCursor == 2) {
                                        sprites[2].rooms[3].spacing++;
                                        if (sprites[2].rooms[3].spacing >= sprites[2].rooms[3].fontSize) {
                                            sprites[2].rooms[3].spacing = 0;
                                        }
                                    }
                                    if (pauseCursor == 3) {
                                        confirmPending = true;
                                        confirmAction = 0;
                                        skipUpdate = true;
                                    } else if (pauseCursor == 4) {
                                        confirmAction = 1;
                                        confirmPending = true;
                                        skipUpdate = true;
                                    } else {
                                        connected = true;
                                        skipUpdate = false;
                                    }
                                }
                            } else {
                                // Check whether the current challenge is cleared
                                fightActive = false;
                                // Challenge 3 is cleared when targets 1 to 17, except 11, 12 and
                                // 13, are all inactive. Challenge 2 is cleared when targets 3 to
                                // 10 are inactive. Index 0 is never checked, and stageData.active
                                // needs at least 18 entries.
                                if (aiLevel == 3) {
                                    fightActive = true;
                                    for (int target = 0; target < 18; target++) {
                                        if (carState.keys[target] && target != 0 && target != 11 && target != 12 && target != 13) {
                                            fightActive = false;
                                        }
                                    }
                                } else if (aiLevel == 2) {
                                    fightActive = true;
                                    for (int target = 0; target < 11; target++) {
                                        if (carState.keys[target] && target != 0 && target != 1 && target != 2) {
                                            fightActive = false;
                                        }
                                    }
                                } else if (aiLevel == 1 && fireballCount > 0 && comboCounter == fireballCount) {
                                    fightActive = true;
                                }
                                // Each state number also carries bit flags that are tested
                                // elsewhere. Bit 0x80 starts the stage track when nothing is
                                // playing, 0x100 lets updateViewport run, 0x400 lets the fighters
                                // be simulated, 0x2000 keeps music playing through setScreenState,
                                // and 0x4000 blocks pausing. For example 1153 is 0x481, so the
                                // round in progress simulates fighters and has stage music; 51101
                                // is 0xC79D, so name entry cannot be paused. A new state number
                                // must be chosen with the right bits set.
                                switch (state) {
                                    case 3:
                                        if (currentTime2 - stateStart > 3000L || selectPressed) {
                                            state = 12;
                                            stateStart = currentTime2;
                                            if (aiLevel != 0 && fightActive) {
                                                // A cleared challenge adds a flat 30000 to the bonus
                                                // that is paid out at the end of state 12.
                                                score2 += 30000;
                                            }
                                        }
                                        connected = true;
                                        break;
                                    case 5:
                                        if (currentTime2 - stateStart > 3000L || selectPressed) {
                                            state = 6;
                                            stateStart = currentTime2;
                                        }
                                        connected = true;
                                        break;
                                    case 6:
                                        if (aiLevel == 0) {
                                            if (!bonusRound) {
                                                if (currentTime2 - stateStart > 3000L || selectPressed) {
                                                    // Player 1 won with health still at 96. This leads
                                                    // to state 11 with a flat 30000 stage bonus. Any
                                                    // other win leads to state 3 with 200 points per
                                                    // remaining health point.
                                                    if (introStep == 0 && player.combo == 96) {
                                                        state = 11;
                                                        stateStart = currentTime2;
                                                        if (sprites[2].rooms[1].spacing == 0) {
                                                            // Whole seconds only: 45600 ms left gives 45 * 100 =
                                                            // 4500 points. There is no time bonus when
                                                            // options[1] is nonzero.
                                                            fadeLevel = (int) (timeLeft / 1000L * 100L);
                                                        } else {
                                                            fadeLevel = 0;
                                                        }
                                                        stageBonus = 30000;
                                                        score += fadeLevel + stageBonus;
                                                        // The score is capped at 9999999, seven digits.
                                                        score = minValue(score, 9999999);
                                                    } else if (introStep == 0) {
                                                        state = 3;
                                                        stateStart = currentTime2;
                                                        if (sprites[2].rooms[1].spacing == 0) {
                                                            fadeLevel = (int) (timeLeft / 1000L * 100L);
                                                        } else {
                                                            fadeLevel = 0;
                                                        }
                                                        stageBonus = player.combo * 200;
                                                        score += fadeLevel + stageBonus;
                                                        score = minValue(score, 9999999);
                                                    } else {
                                                        fadeCounter = 0;
                                                        buttonHeld = false;
                                                        confirmPressed = false;
                                                        // After a lost round, state 270 ends the match once
                                                        // player 2 has two wins, and 271 goes to the next
                                                        // round.
                                                        if (player2.wins == 2) {
                                                            state = 270;
                                                        } else {
                                                            state = 271;
                                                        }
                                                    }
                                                }
                                            } else if (currentTime2 - stateStart > 3000L || selectPressed) {
                                                if (introStep != 0) {
                                                    fadeCounter = 0;
                                                    buttonHeld = false;
                                                    confirmPressed = false;
                                                    state = 270;
                                                } else {
                                                    state = 3;
                                                    stateStart = currentTime2;
                                                }
                                            }
                                        } else if (currentTime2 - stateStart > 3000L || selectPressed) {
                                            if (fightActive) {
                                                state = 11;
                                                stateStart = currentTime2;
                                            } else {
                                                state = 3;
                                                stateStart = currentTime2;
                                            }
                                        }
                                        // advanceStage runs once the state has left 6. It does not
                                        // run for a bonus stage, when another round follows (271),
                                        // or when player 1 has just beaten character 11.
                                        if (state != 6 && !bonusRound && state != 271 && (introStep != 0 || player2.dir != 11)) {
                                            saveState();
                                        }
                                        connected = true;
                                        break;
                                    case 8:
                                        if (buttonHeld) {
                                            state = 128;
                                            stateStart = currentTime2;
                                            if (aiLevel == 0) {
                                                setPendingTrack((byte) (5 + characterType));
                                                break;
                                            }
                                            setPendingTrack((byte) 21);
                                            break;
                                        }
                                        // Fades advance by a frame-scaled amount each pass until
                                        // fadeDone is set. The same pattern is used in the states
                                        // below.
                                        fadeCounter += scaleByFrame(centerY, 1);
                                        break;
                                    case 11:
                                        if (currentTime2 - stateStart > 3000L || selectPressed) {
                                            state = 3;
                                            stateStart = currentTime2;
                                        }
                                        connected = true;
                                        break;
                                    case 12:
                                        // On a bonus stage the shortest elapsedTime is kept as
                                        // bestTime.
                                        if (score3 < bestScore2 && bonusRound) {
                                            bestScore2 = score3;
                                        }
                                        if (currentTime2 - stateStart > 3000L || selectPressed) {
                                            // The versus match continues with another round (271)
                                            // while nobody has two wins. A challenge with whole
                                            // seconds left stays in state 12 and counts them down
                                            // below. Everything else ends in state 269.
                                            if (!bonusRound && player.wins != 2 && player2.wins != 2
                                                    && (aiLevel == 0 || timeLeft / 1000L != 0L)) {
                                                if (aiLevel == 0) {
                                                    state = 271;
                                                    fadeCounter = 0;
                                                    buttonHeld = false;
                                                    confirmPressed = false;
                                                }
                                            } else {
                                                state = 269;
                                                fadeCounter = 0;
                                                buttonHeld = false;
                                                confirmPressed = false;
                                            }
                                            if (aiLevel != 0) {
                                                if (timeLeft / 1000L == 0L) {
                                                    switch (aiLevel) {
                                                        case 1:
                                                            // challengeCleared index 2 belongs to challenge 1,
                                                            // index 1 to challenge 2 and index 0 to challenge 3.
                                                            // The flag is set whenever the countdown has reached
                                                            // zero.
                                                            bonusClaimed[2] = true;
                                                            break;
                                                        case 2:
                                                            bonusClaimed[1] = true;
                                                            break;
                                                        case 3:
                                                            bonusClaimed[0] = true;
                                                            break;
                                                        default:
                                                            break;
                                                    }
                                                    score += score2;
                                                    score = minValue(score, 9999999);
                                                    // savedScore is what quitting from the pause menu
                                                    // restores.
                                                    savedScore = score;
                                                } else {
                                                    // Count the remaining time into the bonus one second at a time
                                                    score2 += 100;
                                                    // Each counted second adds 100 points. Setting
                                                    // stateStart 3001 ms in the past makes the 3000 ms
                                                    // check pass on the next pass, so one second is
                                                    // counted per pass. The last second pushes
                                                    // stateStart 2000 ms ahead instead, giving a 5
                                                    // second pause before moving on. 2500 ms counts as
                                                    // two seconds (200 points), and the 500 ms remainder
                                                    // is dropped.
                                                    timeLeft -= 1000L;
                                                    if (timeLeft / 1000L <= 0L) {
                                                        stateStart = currentTime2 + 2000L;
                                                    } else {
                                                        stateStart = currentTime2 - 3001L;
                                                    }
                                                }
                                            }
                                        }
                                        connected = true;
                                        break;
                                    case 128:
                                        // The round intro passes through 128 and 132 for 1.5
                                        // seconds each before play starts in 1153.
                                        if (currentTime2 - stateStart > 1500L) {
                                            state = 132;
                                            stateStart = currentTime2;
                                        }
                                        break;
                                    case 132:
                                        if (currentTime2 - stateStart > 1500L) {
                                            state = 1153;
                                        }
                                        break;
                                    case 269:
                                    case 270:
                                        if (aiLevel == 0) {
                                            if (!buttonHeld && !backPressed) {
                                                fadeCounter += scaleByFrame(centerY, 1);
                                            } else {
                                                state = 6409;
                                                fadeCounter = 0;
                                                buttonHeld = false;
                                                confirmPressed = true;
                                                firstFrame = true;
                                                aiEnabled = true;
                                                // The shift binds looser than the subtraction, so
                                                // this centres the arena. A 240 pixel screen and 176
                                                // pixel arena give 32.
                                                cameraX = screenWidth - stageWidth >> 1;
                                                if (introStep == 0) {
                                                    // For the victory pose the fighters are placed
                                                    // around one third and two thirds of stageWidth.
                                                    // With stageWidth 300 those are 100 and 200, minus
                                                    // half a fighter's width or plus an offset,
                                                    // depending on who won.
                                                    player.spawnTimer = boardWidth / 3 - actorBounds[player.dir][0] / 2;
                                                    player2.spawnTimer = (boardWidth << 1) / 3 - actorBounds[player2.dir][0]
                                                            + frameDurations[player2.dir];
                                                } else {
                                                    player.spawnTimer = boardWidth / 3 - frameDurations[player.dir];
                                                    player2.spawnTimer = (boardWidth << 1) / 3 - actorBounds[player2.dir][0] / 2;
                                                }
                                                player.wave = 0;
                                                player2.wave = 0;
                                                // altitude is scaled by 45/65536 (altitude 65536
                                                // means 45 pixels). With altitude reset to 0 both
                                                // fighters stand 10 pixels above the arena bottom.
                                                player.lives = groundY + viewHeight - 10 - (player.wave * 45 >> 16);
                                                player.score = player.spawnTimer * stageWidth / boardWidth;
                                                player2.lives = groundY + viewHeight - 10 - (player2.wave * 45 >> 16);
                                                player2.score = player2.spawnTimer * stageWidth / boardWidth;
                                                // After these flips player 1 has facing 0 and player
                                                // 2 has facing 1.
                                                if (player.shield == 1) {
                                                    toggleDirection(player);
                                                }
                                                if (player2.shield == 0) {
                                                    toggleDirection(player2);
                                                }
                                                setPendingTrack((byte) 4);
                                            }
                                        } else {
                                            setKeys((byte) -1, (byte) -1);
                                            if (buttonHeld || backPressed) {
                                                if (aiLevel == 0) {
                                                    // challengeType is never 0 in this branch, so
                                                    // challenges always switch with state 307.
                                                    setScreenState((byte) 3, 278);
                                                } else {
                                                    setScreenState((byte) 3, 307);
                                                }
                                                skipUpdate = true;
                                                break handleInput;
                                            }
                                            fadeCounter += scaleByFrame(centerY, 1);
                                        }
                                        connected = true;
                                        break;
                                    case 271:
                                        {
                                            if (!buttonHeld && !backPressed) {
                                                fadeCounter += scaleByFrame(centerY, 1);
                                                connected = true;
                                                break;
                                            }
                                            setKeys((byte) -1, (byte) -1);
                                            // Clears to black before switching, so the old frame
                                            // is not shown while the next screen loads.
                                            screenGraphics.setColor(0);
                                            screenGraphics.fillRect(0, 0, screenWidth, screenHeight);
                                            setScreenState((byte) 2, 400);
                                            skipUpdate = true;
                                            break handleInput;
                                        }
                                    case 400:
                                        if (!buttonHeld && !backPressed) {
                                            fadeCounter += scaleByFrame(centerY, 1);
                                            break;
                                        }
                                        state = 128;
                                        stateStart = currentTime2;
                                        break;
                                    case 1153:
                                        // Round in progress: run the clock and check for the end of the round
                                        if (sprites[2].rooms[1].spacing == 0 || aiLevel != 0) {
                                            // The clock only runs when options[1] is 0 or in a
                                            // challenge. It stops at 0 and never goes negative.
                                            timeLeft = maxValue((int) (timeLeft - elapsed), 0);
                                        }
                                        // elapsedTime counts up regardless of the clock option. It
                                        // is what bestTime compares against.
                                        score3 = (int) (score3 + elapsed);
                                        // The round keeps running until a fighter reaches status 7
                                        // or time runs out. On a bonus stage the clock alone never
                                        // ends it. A cleared challenge ends it only once
                                        // player1.status is 0 or 1.
                                        if (player.speedLevel != 7 && player2.speedLevel != 7 && (timeLeft != 0L || bonusRound)
                                                && (aiLevel == 0 || !fightActive || player.speedLevel != 0 && player.speedLevel != 1)) {
                                            break;
                                        }
                                        if (aiLevel == 0) {
                                            // result 0 means player 1 won, 1 means player 2 won, 3
                                            // means equal health with both at status 7, and 2
                                            // means any other draw.
                                            if (player.combo <= player2.combo) {
                                                if (player.combo < player2.combo) {
                                                    introStep = 1;
                                                } else if (player.speedLevel == 7 && player2.speedLevel == 7) {
                                                    introStep = 3;
                                                } else {
                                                    introStep = 2;
                                                }
                                            } else {
                                                introStep = 0;
                                            }
                                        } else {
                                            // A challenge round waits in 1153 until player 1 is on
                                            // the ground (challenge 1 only) and back in status 0
                                            // or 1.
                                            if (aiLevel == 1 && player.wave > 0 || player.speedLevel != 0 && player.speedLevel != 1) {
                                                break;
                                            }
                                            introStep = 0;
                                        }
                                        state = 1154;
                                        stateStart = currentTime2;
                                        roundCount++;
                                        player.lastTime = 0L;
                                        player2.lastTime = 0L;
                                        break;
                                    case 1154:
                                        {
                                            // Wait until both fighters have settled before showing the result
                                            if (aiLevel == 0) {
                                                // The result waits until both fighters are idle: no
                                                // velocity, on the ground, shield strength back at
                                                // 127, no hit stun, and in animation 30, 0, 1 or 5.
                                                // While time is left, the wait runs in slow motion.
                                                if (player.frame != 30 && player2.frame != 30 && timeLeft != 0L
                                                        || player.enemyCount != 0 || player.wave > 1 || player.stats.endY != 127
                                                        || player.maxCombo != 0 || player2.enemyCount != 0 || player2.wave > 1
                                                        || player2.stats.endY != 127 || player2.maxCombo != 0 || player.frame != 30
                                                        && player.frame != 0 && player.frame != 1 && player.frame != 5
                                                        || player2.frame != 30 && player2.frame != 0 && player2.frame != 1
                                                        && player2.frame != 5
                                                        || player.speedLevel != 0 && player.speedLevel != 1 && player.speedLevel != 7
                                                        || player2.speedLevel != 0 && player2.speedLevel != 1 && player2.speedLevel != 7) {
                                                    if (timeLeft != 0L) {
                                                        attackMode = 1;
                                                    }
                                                    break;
                                                }
                                                if (introStep == 0) {
                                                    // The winner gets a win and action 48, and the loser
                                                    // gets action 50 unless at status 7. In a draw, each
                                                    // fighter whose status is not 0 gets action 10.
                                                    player.wins++;
                                                    setAction(player, (byte) 48);
                                                    if (player2.speedLevel != 7) {
                                                        setAction(player2, (byte) 50);
                                                    }
                                                } else if (introStep == 1) {
                                                    player2.wins++;
                                                    setAction(player2, (byte) 48);
                                                    if (player.speedLevel != 7) {
                                                        setAction(player, (byte) 50);
                                                    }
                                                } else if (introStep == 2) {
                                                    if (player.speedLevel != 0) {
                                                        setAction(player, (byte) 10);
                                                    }
                                                    if (player2.speedLevel != 0) {
                                                        setAction(player2, (byte) 10);
                                                    }
                                                }
                                                attackMode = 0;
                                                stateStart = currentTime2;
                                                // When the clock ran out, state 5 shows the
                                                // time-over step before the result in 6.
                                                if (timeLeft == 0L) {
                                                    state = 5;
                                                    break;
                                                }
                                                state = 6;
                                                break;
                                            }
                                            setAction(player, (byte) 48);
                                            attackMode = 0;
                                            stateStart = currentTime2;
                                            state = 6;
                                            break;
                                        }
                                    case 4103:
                                        // Waits at least 3 seconds, or for select, and in either
                                        // case for the music to finish.
                                        if (currentTime2 - stateStart <= 3000L && !selectPressed || hasPendingTrack()) {
                                            break;
                                        }
                                        state = 8;
                                        stateStart = currentTime2;
                                        fadeCounter = 0;
                                        buttonHeld = false;
                                        confirmPressed = true;
                                        break;
                                    case 6154:
                                        // Back skips the wait. Otherwise it needs 5 seconds or
                                        // select, and the music to have ended.
                                        if ((currentTime2 - stateStart <= 5000L && !selectPressed || hasPendingTrack()) && !backPressed) {
                                            break;
                                        }
                                        state = 6423;
                                        fadeCounter = 0;
                                        buttonHeld = false;
                                        confirmPressed = false;
                                        break;
                                    case 6409:
                                        if (!buttonHeld && !backPressed) {
                                            fadeCounter += scaleByFrame(centerY, 1);
                                            break;
                                        }
                                        state = 6154;
                                        stateStart = currentTime2;
                                        break;
                                    case 6423:
                                        {
                                            if (!buttonHeld && !backPressed) {
                                                fadeCounter += scaleByFrame(centerY, 1);
                                                break;
                                            }
                                            setKeys((byte) -1, (byte) -1);
                                            screenGraphics.setColor(0);
                                            screenGraphics.fillRect(0, 0, screenWidth, screenHeight);
                                            if (introStep == 0 && !bonusRound) {
                                                if (countFreeSlots() == 1) {
                                                    // Find the rank of the new score in the high score table
                                                    if (score > highScores[0]) {
                                                        // From here on result holds the new rank, 0 to 4,
                                                        // with 5 meaning the score did not make the table.
                                                        // The round result is no longer needed.
                                                        introStep = 0;
                                                    } else if (score > highScores[1]) {
                                                        introStep = 1;
                                                    } else if (score > highScores[2]) {
                                                        introStep = 2;
                                                    } else if (score > highScores[3]) {
                                                        introStep = 3;
                                                    } else if (score > highScores[4]) {
                                                        introStep = 4;
                                                    } else {
                                                        introStep = 5;
                                                    }
                                                    // Entries below the new rank move down one place and
                                                    // entry 4 is dropped. For rank 1, entry 3 goes to 4
                                                    // and 2 goes to 3 before entry 1 is written. Rank 5
                                                    // changes nothing.
                                                    for (int rank = 4; rank > introStep; rank--) {
                                                        highScores[rank] = highScores[rank - 1];
                                                        char[] target = highNames[rank];
                                                        char[] source = highNames[rank - 1];
                                                        System.arraycopy(source, 0, target, 0, source.length);
                                                        // Only fills when a source row is shorter than its
                                                        // target. All rows are four characters here.
                                                        for (int index = source.length; index < target.length; index++) {
                                                            target[index] = '\0';
                                                        }
                                                    }
                                                    if (introStep != 5) {
                                                        highScores[introStep] = score;
                                                    }
                                                    // With options[0] at 2 or more, the ranking list is
                                                    // shown first (34715) and the name is entered
                                                    // afterwards in 51101.
                                                    if (sprites[2].rooms[0].spacing >= 2) {
                                                        player2.dir = player.dir;
                                                        setScreenState((byte) 2, 34715);
                                                        skipUpdate = true;
                                                        break handleInput;
                                                    }
                                                    if (introStep != 5) {
                                                        baseY = 0;
                                                        // A new name starts as "A" plus two spaces, with the
                                                        // terminator in slot 3.
                                                        highNames[introStep][0] = 'A';
                                                        highNames[introStep][1] = ' ';
                                                        highNames[introStep][2] = ' ';
                                                        highNames[introStep][3] = '\0';
                                                    }
                                                    setScreenState((byte) 4, 38);
                                                    skipUpdate = true;
                                                    break handleInput;
                                                }
                                                setScreenState((byte) 3, 278);
                                                skipUpdate = true;
                                                break handleInput;
                                            }
                                            setScreenState((byte) 3, 277);
                                            skipUpdate = true;
                                            break handleInput;
                                        }
                                    case 26658:
                                        if (currentTime2 - stateStart <= 10000L && !selectPressed) {
                                            if (backPressed) {
                                                setScreenState((byte) 1, 25);
                                                skipUpdate = true;
                                                break handleInput;
                                            }
                                            break;
                                        }
                                        state = 26915;
                                        fadeCounter = 0;
                                        buttonHeld = false;
                                        confirmPressed = false;
                                        break;
                                    case 26913:
                                        if (buttonHeld) {
                                            state = 26658;
                                            stateStart = currentTime2;
                                            break;
                                        }
                                        if (backPressed) {
                                            setScreenState((byte) 1, 25);
                                            skipUpdate = true;
                                            break handleInput;
                                        }
                                        fadeCounter += scaleByFrame(centerY, 1);
                                        break;
                                    case 26915:
                                        {
                                            if (!buttonHeld && !backPressed) {
                                                fadeCounter += scaleByFrame(centerY, 1);
                                                break;
                                            }
                                            setScreenState((byte) 1, 25);
                                            skipUpdate = true;
                                            break handleInput;
                                        }
                                    case 34715:
                                        if (buttonHeld) {
                                            state = 34716;
                                            scrollOffset = 0;
                                            lastTapCount = 0;
                                            stateStart = currentTime2;
                                            timeLeft = currentTime2;
                                            break;
                                        }
                                        fadeCounter += scaleByFrame(centerY, 1);
                                        break;
                                    case 34716:
                                        // The list has scrolled past (fontId + 1) * 4 rows
                                        // beyond scrollStart; with fontId 2 that is 12 rows.
                                        if (scrollOffset > lastTapCount + (fontId + 1 << 2)) {
                                            if (introStep == 5) {
                                                state = 51102;
                                                buttonHeld = false;
                                                confirmPressed = false;
                                                resetFlags();
                                                saveState();
                                                saveState();
                                                break;
                                            }
                                            state = 51101;
                                            gameActive = false;
                                            baseY = 0;
                                            stateStart = currentTime2;
                                            highNames[introStep][0] = 'A';
                                            highNames[introStep][1] = ' ';
                                            highNames[introStep][2] = ' ';
                                            highNames[introStep][3] = '\0';
                                            break;
                                        }
                                        // Scroll the list; timeLeft is reused as the scroll timer here
                                        if (scrollOffset == 0 && (currentTime2 - stateStart > 3000L || selectPressed)) {
                                            // The first scroll step waits 3 seconds or for select.
                                            // Later steps come every 200 ms, or sooner with
                                            // select.
                                            timeLeft = currentTime2;
                                            scrollOffset++;
                                            break;
                                        }
                                        if (scrollOffset > 0 && (currentTime2 - timeLeft > 200L || selectPressed)) {
                                            timeLeft = currentTime2;
                                            scrollOffset++;
                                        }
                                        break;
                                    case 51101:
                                        // High score name entry
                                        if (baseY > 0) {
                                            // Cursor 0 to 2 selects a letter, and cursor 3 is the
                                            // confirm position where select finishes.
                                            setKeys((byte) 0, (byte) 1);
                                        } else {
                                            setKeys((byte) 0, (byte) -1);
                                        }
                                        if (selectPressed) {
                                            if (baseY == 3) {
                                                state = 51102;
                                                buttonHeld = false;
                                                confirmPressed = false;
                                                resetFlags();
                                                saveState();
                                                saveState();
                                            } else {
                                                baseY = minValue(baseY + 1, 3);
                                                // Only a blank slot is turned into 'A'. The '\0'
                                                // terminator in slot 3 is never a space, so it
                                                // survives moving onto it.
                                                if (highNames[introStep][baseY] == ' ') {
                                                    highNames[introStep][baseY] = 'A';
                                                }
                                            }
                                        }
                                        if (baseY < 3) {
                                            if (isKeyActive(9)) {
                                                // Letters wrap A to Z and Z to A. Any non-letter
                                                // becomes 'A' going forward or 'Z' going back.
                                                if (highNames[introStep][baseY] < 'Z' && highNames[introStep][baseY] >= 'A') {
                                                    highNames[introStep][baseY]++;
                                                } else {
                                                    highNames[introStep][baseY] = 'A';
                                                }
                                            } else if (isKeyActive(3)) {
                                                if (highNames[introStep][baseY] > 'A' && highNames[introStep][baseY] <= 'Z') {
                                                    highNames[introStep][baseY]--;
                                                } else {
                                                    highNames[introStep][baseY] = 'Z';
                                                }
                                            }
                                        }
                                        if (isKeyActive(7)) {
                                            baseY = minValue(baseY + 1, 3);
                                            if (highNames[introStep][baseY] == ' ') {
                                                highNames[introStep][baseY] = 'A';
                                            }
                                        }
                                        if (isKeyActive(5)) {
                                            baseY = maxValue(baseY - 1, 0);
                                        }
                                        if (backPressed) {
                                            // Back blanks slot 1 or 2 and moves left. Slot 0 is
                                            // never blanked, so it always holds a letter.
                                            if (baseY == 1 || baseY == 2) {
                                                highNames[introStep][baseY] = ' ';
                                            }
                                            baseY = maxValue(baseY - 1, 0);
                                        }
                                        break;
                                    case 51102:
                                        setKeys((byte) -1, (byte) -1);
                                        if (buttonHeld) {
                                            setScreenState((byte) 4, 32);
                                            skipUpdate = true;
                                            break handleInput;
                                        }
                                        fadeCounter += scaleByFrame(centerY, 1);
                                        break;
                                    default:
                                        break;
                                }
                                // Every state that leaves the switch normally still simulates and
                                // draws the fight this pass.
                                skipUpdate = false;
                            }
                        }
                        if (!skipUpdate) {
                            if ((state & 0x400) != 0 && lastHitTime == 0L && !paused) {
                                // Close a finished combo and award its points
                                if (currentTime - comboTime > 650L && comboCount > 1) {
                                    // A combo ends after 650 ms without a hit, and only chains
                                    // longer than one hit score. 3 chained hits with 40 hits
                                    // counted gives 500 * 3 + 15 * 40 = 2100.
                                    comboTime = 0L;
                                    lastComboCount = comboCount;
                                    comboCount = 0;
                                    lastComboHits = comboDamage;
                                    bonusPoints2 = 500 * lastComboCount + 15 * lastComboHits;
                                    comboDamage = 0;
                                    comboShownTime = currentTime;
                                    score += bonusPoints2;
                                } else if (currentTime - comboTime > 650L) {
                                    comboCount = 0;
                                    comboDamage = 0;
                                }
                                // Facing is checked both before and after movement and collision.
                                // Player 2 is only simulated in versus play (challengeType 0).
                                checkFacing(player, true);
                                if (aiLevel == 0) {
                                    checkFacing(player2, true);
                                }
                                updateFighter(player);
                                if (aiLevel == 0) {
                                    updateFighter(player2);
                                }
                                updateEntity(player);
                                if (aiLevel == 0) {
                                    updateEntity(player2);
                                    resolvePush(player, player2);
                                }
                                resolveCollision(player);
                                if (aiLevel == 0) {
                                    resolveCollision(player2);
                                }
                                projectActor(player);
                                if (aiLevel == 0) {
                                    projectActor(player2);
                                    resolveBodyCollision(player, player2);
                                    resolveProjectileHit(player, player2);
                                    resolveProjectileHit(player2, player);
                                    resolveMerge(player, player2);
                                }
                                checkFacing(player, true);
                                if (aiLevel == 0) {
                                    checkFacing(player2, true);
                                    drawLine(player2);
                                }
                                drawLine(player);
                            }
                            if (lastHitTime != 0L) {
                                // During hit stop the fighters are not simulated, but they are
                                // still projected so they are drawn where they froze.
                                projectActor(player);
                                if (aiLevel == 0) {
                                    projectActor(player2);
                                }
                            }
                            if (lastHitTime == 1L) {
                                lastHitTime = 0L;
                            }
                            clearFrame();
                            drawBackdrop();
                            drawActor(player);
                            if (aiLevel == 0) {
                                drawActor(player2);
                                // Decide which fighter is updated first
                                boolean player1First = !player2.menu
                                        && (player.menu || player.frame == 27 || player.frame == 29
                                        || player.frame == 44 || player.frame == 30);
                                // Player 1 goes first only when player 2 is not flagged inFront
                                // and player 1 is either flagged or in animation 27, 29, 44 or 30.
                                if (player1First) {
                                    updateActor(player);
                                    updateActor(player2);
                                } else {
                                    updateActor(player2);
                                    updateActor(player);
                                }
                            } else {
                                if (aiLevel == 3) {
                                    tryPlayerFire();
                                    drawChallengeThree();
                                } else if (aiLevel == 2) {
                                    resolvePoseHits();
                                    drawChallengeTwo();
                                } else if (aiLevel == 1) {
                                    // Challenge 1 spawns an item at most every 1.5 seconds, only
                                    // during play and while more than 13 whole seconds remain.
                                    if (timeLeft / 1000L > 13L && currentTime - lastEventTime > 1500L && state == 1153) {
                                        spawnFireball();
                                    }
                                    resolveFireballHits(player);
                                    drawChallengeOne();
                                }
                                updateActor(player);
                                drawEffects();
                            }
                            renderFighter(player);
                            if (aiLevel == 0) {
                                renderFighter(player2);
                            }
                            resetViewport();
                            // Only states with bit 0x100 move the viewport.
                            if ((state & 0x100) != 0) {
                                updateViewport(false);
                            }
                            drawHud();
                            resetViewport();
                            drawOverlay();
                        }
                    } else if (gameMode == 1) {
                        updateFrame();
                    } else if (gameMode == 3) {
                        updateFrame3();
                    } else if (gameMode == 4) {
                        updateScreens();
                    } else if (gameMode == 6) {
                        updateFrame2();
                    }
                    if (paused) {
                        if (confirmPending) {
                            drawHudItem(8);
                        } else {
                            drawHudItem(0);
                        }
                    }
                    if (hasTimedOut()) {
                        blinking = false;
                    }
                }
                if (imagesLoaded) {
                    // -1 hides a soft key. Other values index softKeyImages. Anchor 36 is BOTTOM |
                    // LEFT and 40 is BOTTOM | RIGHT, both 2 pixels in from the corners.
                    if (keys[0] != -1) {
                        screenGraphics.drawImage(iconImages[keys[0]], 2, screenHeight - 2, 36);
                    }
                    if (keys[1] != -1) {
                        screenGraphics.drawImage(iconImages[keys[1]], screenWidth - 2, screenHeight - 2, 40);
                    }
                }
                flushGraphics();
            }
            // The sleep also runs while suspended, so a suspended loop wakes every sleepTime ms.
            // An interrupt only shortens the sleep.
            try {
                Thread.sleep(sleepTime);
            } catch (Exception ignored) {}
        }
    }

    /**
     * Only requests a screen switch. It takes effect on the next pass of run(), which sees
     * nextScreen differ from 5. It always returns true.
     */
    private boolean setScreenState(byte screen, int targetState) {
        needsClear = false;
        // Soft keys are cleared unless the switch starts from screen 4.
        if (gameMode != 4) {
            setKeys((byte) -1, (byte) -1);
        }
        if (screen == 3 || screen == 1 || screen == 2 || screen == 6) {
            drawPausePrompt(0);
        }
        // Leaving a bonus stage for screen 3 sets player 1's character to -1.
        if (screen == 3 && bonusRound) {
            player.dir = -1;
        }
        // Music stops on a switch unless the old or the new state has bit 0x2000 set.
        if ((targetState & 0x2000) == 0 && (state & 0x2000) == 0) {
            stopMusic();
        }
        this.nextScreen = screen;
        nextState = targetState;
        return true;
    }
}
