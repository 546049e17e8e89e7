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
    private static int[][] fighterSizes;
    private static int[] fighterOffsets;
    private static short[] spriteData;
    private static short[] effectData;
    private static short[] itemData;

    private SSF2 midlet;
    private Graphics screenGraphics;
    private Stage stageData;
    private long lastSpawnTime;
    private int confirmAction;
    private int confirmCursor;
    private int bonusScore;
    private boolean challengeComplete;
    private int targetTotal;
    private int targetCount;
    private boolean confirmOpen;
    private long effectTime;
    private long comboTime;
    private int lastComboHits;
    private int lastComboCount;
    private int comboHits;
    private int comboCount;
    private long comboShownTime;
    private int comboBonus;
    private int elapsedTime;
    private int bestTime;
    private boolean bonusStage;
    private int challengeType;
    /**
     * Index 0 is challenge 3, index 1 challenge 2, index 2 challenge 1.
     */
    private boolean[] challengeCleared = new boolean[3];
    private boolean running;
    private boolean paused;
    private boolean suspended;
    private byte screenMode;
    private byte nextScreen;
    private byte rankingPages;
    private int screenWidth;
    private int viewHeight;
    private int screenHeight;
    private int frameStep;
    private long gameTime;
    private long frameDelta;
    private long elapsed;
    private int previousKey;
    private int currentKey;
    private int heldKey;
    private boolean inputEnabled;
    private char[] textBuffer = new char[72];
    private int sleepTime;
    private Menu[] menus;
    private byte menuIndex;
    private byte currentTrack;
    private byte loopTrack;
    /**
     * 22 means no track.
     */
    private byte queuedTrack;
    private byte nextTrack;
    private int volume;
    private boolean fadeMusic;
    private boolean hintVisible;
    private long stateStart;
    private int cursor;
    private byte stageIndex;
    private Fighter player1 = new Fighter(this);
    private Fighter player2 = new Fighter(this);
    private KeyPress[] keyHistory;
    private byte historyIndex;
    /**
     * 1 doubles the sleep per pass, which halves game speed. 0 is normal speed.
     */
    private byte slowMotion;
    private int arenaLeft;
    private int arenaTop;
    private long hitStopTime;
    private int loadStep;
    private byte roundCount;
    private int state;
    private int nextState;
    /**
     * Round outcome 0 to 3 during a match. It is reused as the high score rank 0 to 5 after the
     * final result.
     */
    private int result;
    private long timeLeft;
    private int arenaWidth;
    private int arenaHeight;
    private int stageWidth;
    private int fadeProgress;
    private boolean fadeDone;
    private boolean fadeIn;
    private int scrollRow;
    private int scrollStart;
    private boolean resetTiming;
    private boolean skipAudio;
    /**
     * Kept in descending order. Names are four characters, with '\0' in the last slot.
     */
    private int[] highScores = new int[5];
    private char[][] highNames = new char[5][4];
    private int score;
    private int savedScore;
    private int stageBonus;
    private int timeBonus;
    private int pauseCursor;
    private Thread thread;
    private long stopKeyTime;
    private boolean screenReady;
    private int updateCtr = 0;
    /**
     * -1 means no image for that soft key.
     */
    private byte[] softKeys = {-1, -1};
    private boolean showSoftKeys = false;
    private Image[] softKeyImages = new Image[softKeyImageCount];
    private String[][] bootText;
    private boolean firstFrame = true;
    private long currentTime2;

    public final void run() {
        stateStart = System.currentTimeMillis();
        while (running) {
            updateCtr++;
            if (!suspended) {
                // A key that is still held and was already seen on the previous pass is cleared,
                // so it acts on one pass only. heldKey is dropped as soon as the reported key
                // differs from it.
                if (currentKey == heldKey && currentKey == previousKey) {
                    currentKey = 0;
                }
                if (currentKey != heldKey) {
                    heldKey = 0;
                }
                // Record key presses into the ring buffer of recent keys
                if (inputEnabled && previousKey != currentKey) {
                    // When the key is released or changes to another key, this closes the newest
                    // history entry by storing how long it was held.
                    if (currentKey == 0 || previousKey != 0) {
                        keyHistory[historyIndex].duration = (int) (gameTime - keyHistory[historyIndex].pressTime);
                        if (player1.status != 2) {
                            player1.holding = false;
                        }
                    }
                    if (currentKey >= 1 && currentKey <= 12) {
                        byte direction;
                        // Pressing a direction-1 or direction-2 key while player1.status is 1
                        // first makes sure the newest entry is a direction-3 entry. If it is not,
                        // one is inserted with the time the last direction-3 key went down, and
                        // its duration is brought up to date. Only then is the new key appended.
                        if ((direction = keyDirections[currentKey - 1]) == 2 && player1.status == 1 || direction == 1 && player1.status == 1) {
                            if (keyHistory[historyIndex].direction != 3) {
                                // keyHistory is a four-entry ring and historyIndex points at the
                                // newest entry, so index 3 wraps to 0. keyHistory must hold at
                                // least four entries.
                                historyIndex = (byte) (historyIndex + 1 == 4 ? 0 : historyIndex + 1);
                                keyHistory[historyIndex].direction = 3;
                                keyHistory[historyIndex].pressTime = stopKeyTime;
                                keyHistory[historyIndex].dashing = false;
                            }
                            keyHistory[historyIndex].duration = (int) (gameTime - keyHistory[historyIndex].pressTime);
                        }
                        historyIndex = (byte) (historyIndex + 1 == 4 ? 0 : historyIndex + 1);
                        // keyDirections is indexed by key code minus one, so it needs at least 12
                        // entries for codes 1 to 12.
                        keyHistory[historyIndex].direction = keyDirections[currentKey - 1];
                        keyHistory[historyIndex].pressTime = gameTime;
                        keyHistory[historyIndex].dashing = player1.status == 2;
                        if (keyHistory[historyIndex].direction == 3) {
                            // Remembers when the last direction-3 key was pressed, for the entry
                            // synthesized above.
                            stopKeyTime = keyHistory[historyIndex].pressTime;
                        }
                    }
                }
                // previousKey takes the raw key before the block below can clear it, so repeat
                // detection and the history see real presses even while input is disabled.
                previousKey = currentKey;
                // With input disabled the key is discarded. Keys 3 and 6 still get through on a
                // menu with layout 1, and in states 48 and 49 once initialized is set.
                if (!inputEnabled
                        && !(screenMode == 1 && menus[menuIndex].layout == 1 && (isKeyPressed(3) || isKeyPressed(6)))
                        && !(initialized && (state == 48 || state == 49) && (isKeyPressed(3) || isKeyPressed(6)))) {
                    currentKey = 0;
                }

                // Frame timing
                elapsed = System.currentTimeMillis() - currentTime2;
                currentTime2 += elapsed;
                if (elapsed > 150L) {
                    elapsed = 150L;
                }
                gameTime += elapsed;
                // resetTiming zeroes frameDelta for exactly one pass, so the first frame after a
                // transition moves nothing.
                if (resetTiming) {
                    frameDelta = 0L;
                    sleepTime = 20;
                    resetTiming = false;
                } else if (slowMotion == 1) {
                    // In slow motion frameDelta keeps its last value and the thread sleeps twice
                    // as long. A frameDelta of 40 ms gives an 80 ms sleep, which halves the game
                    // speed.
                    sleepTime = (int) (frameDelta << 1);
                } else {
                    if (elapsed > 150L) {
                        frameDelta = 150L;
                    } else {
                        frameDelta = elapsed;
                    }
                    sleepTime = 20;
                }

                // Any value other than 5 in nextScreen is a pending switch requested by
                // setScreenState. loadStage performs it before anything else runs this pass.
                if (nextScreen != 5) {
                    loadStage();
                } else if (screenMode == 0) {
                    if (isKeyPressed(20) || isKeyPressed(13) || isKeyPressed(18) || isKeyPressed(19)) {
                        quit(true);
                    }
                    nextScreen = 5;
                    setColor(255, 255, 255, true);
                    fillArea(0, 0, screenWidth, screenHeight);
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
                    if (skipAudio) {
                        // skipAudio suppresses the music step for a single pass.
                        skipAudio = false;
                    } else {
                        // 22 means no track for queuedTrack, nextTrack, loopTrack and
                        // currentTrack. A queued track starts at volume 0, so the +2 steps below
                        // fade it in. nextTrack is played once, while loopTrack is handed to
                        // playTrack on every pass as long as it is set.
                        if (queuedTrack != 22) {
                            playTrack(queuedTrack);
                            queuedTrack = 22;
                            setVolume(0);
                        } else if (nextTrack != 22) {
                            playTrack(nextTrack);
                            nextTrack = 22;
                        } else if (loopTrack != 22) {
                            playTrack(loopTrack);
                        }
                        // With nothing playing and options[2] at 0, a default track is picked: 1
                        // on menu screen 1, 2 on screen 3, and during states with bit 0x80 set
                        // either the stage track (5 + stageIndex) or 21 in challenges.
                        if (!isMusicPlaying()) {
                            if (menus[2].options[2].value == 0) {
                                if (screenMode == 1) {
                                    playTrack((byte) 1);
                                } else if (screenMode == 3) {
                                    playTrack((byte) 2);
                                } else if ((state & 0x80) != 0 && !paused) {
                                    if (challengeType == 0) {
                                        playTrack((byte) (5 + stageIndex));
                                    } else {
                                        playTrack((byte) 21);
                                    }
                                }
                            }
                        } else if (currentTrack != 22) {
                            if (paused) {
                                setVolume(0);
                            } else {
                                setVolume(volume);
                                // A nonzero options[2] value stops whatever is playing.
                                if (menus[2].options[2].value != 0) {
                                    stopMusic();
                                } else if (screenMode == 1 && menuIndex == 2) {
                                    if (volume != maxVolume()) {
                                        setVolume(maxVolume());
                                    }
                                } else if (state != 31 && state != 4103 && state != 6154) {
                                    if (fadeMusic) {
                                        if (volume != 0) {
                                            setVolume(volume - 2);
                                        }
                                    } else if (volume != maxVolume()) {
                                        setVolume(volume + 2);
                                    }
                                } else if (currentTime2 - stateStart > 10000L) {
                                    stopMusic();
                                }
                            }
                        }
                    }
                    if (screenMode == 2) {
                        // hitStopTime is 0 when there is no hit stop. Otherwise it holds the time
                        // the hit stop started. After 250 ms it is set to 1, which marks the last
                        // frozen pass; it drops to 0 after this pass's projection further down.
                        if (gameTime - hitStopTime >= 250L && hitStopTime != 0L) {
                            hitStopTime = 1L;
                        }
                        if (paused) {
                            // While paused these display timers are pushed forward by frameDelta,
                            // so combo and effect displays do not run out during the pause.
                            comboShownTime += frameDelta;
                            effectTime += frameDelta;
                            setKeys((byte) 0, (byte) 1);
                        } else {
                            setKeys((byte) -1, (byte) 2);
                        }
                        fadeMusic = false;
                        // Select is ignored during the first 500 ms of a state, so the press that
                        // ended one state does not also end the next.
                        boolean selectPressed = (isKeyPressed(13) || isKeyPressed(18) || isKeyPressed(6))
                                && currentTime2 - stateStart > 500L;
                        boolean backPressed = isKeyPressed(19);
                        boolean backPressedAgain = isKeyPressed(19);
                        // stateStart is reused as the moment the pause began. Resuming adds the
                        // difference to the fighters' timers and then restarts stateStart, so the
                        // state's own timeouts count again from the resume.
                        if ((backPressed || backPressedAgain) && (state & 0x4000) == 0 && !paused) {
                            paused = true;
                            stateStart = currentTime2;
                            inputEnabled = false;
                            cursor = 0;
                            backPressed = false;
                            selectPressed = false;
                            currentKey = 0;
                        }
                        boolean skipUpdate;
                        // Every path through this block assigns skipUpdate. true skips the fighter
                        // simulation and the whole fight drawing for this pass.
                        handleInput: {
                            if (paused && confirmOpen) {
                                // Yes/no confirmation inside the pause menu
                                if (!selectPressed && !backPressed) {
                                    // In the yes/no dialog, cursor 0 is yes and 1 is no. Key 9 and
                                    // key 3 move the cursor, and it wraps at either end.
                                    if (isKeyPressed(9)) {
                                        confirmCursor++;
                                    } else if (isKeyPressed(3)) {
                                        confirmCursor--;
                                    }
                                } else {
                                    // Choosing no, or pressing back, only closes the dialog.
                                    if (confirmCursor == 1 || backPressed) {
                                        confirmOpen = false;
                                        skipUpdate = true;
                                        break handleInput;
                                    }
                                    if (confirmCursor == 0) {
                                        // Action 0 returns to the main menu and restores the score
                                        // saved at the last challenge end. Action 1 exits the
                                        // application.
                                        if (confirmAction == 0) {
                                            paused = false;
                                            confirmOpen = false;
                                            score = savedScore;
                                            menuIndex = 0;
                                            menus[0].selection = 0;
                                            setScreenState((byte) 1, 25);
                                            previousKey = 0;
                                            currentKey = 0;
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
                                    if (isKeyPressed(9)) {
                                        pauseCursor = pauseCursor + 1 > 4 ? 0 : pauseCursor + 1;
                                    } else if (isKeyPressed(3)) {
                                        pauseCursor = pauseCursor - 1 < 0 ? 4 : pauseCursor - 1;
                                    } else if (isKeyPressed(5)) {
                                        if (pauseCursor == 1) {
                                            // Stepping below 0 wraps to the last value. With a
                                            // count of 2, 0 becomes 1.
                                            menus[2].options[2].value--;
                                            if (menus[2].options[2].value < 0) {
                                                menus[2].options[2].value = (byte) (menus[2].options[2].count - 1);
                                            }
                                        } else if (pauseCursor == 2) {
                                            menus[2].options[3].value--;
                                            if (menus[2].options[3].value < 0) {
                                                menus[2].options[3].value = (byte) (menus[2].options[3].count - 1);
                                            }
                                        }
                                    } else if (isKeyPressed(7)) {
                                        if (pauseCursor == 1) {
                                            menus[2].options[2].value++;
                                            if (menus[2].options[2].value >= menus[2].options[2].count) {
                                                menus[2].options[2].value = 0;
                                            }
                                        } else if (pauseCursor == 2) {
                                            menus[2].options[3].value++;
                                            if (menus[2].options[3].value >= menus[2].options[3].count) {
                                                menus[2].options[3].value = 0;
                                            }
                                        }
                                    }
                                    fadeMusic = true;
                                    skipUpdate = false;
                                } else if (pauseCursor == 0 || backPressed) {
                                    // Resume: shift timers by the time spent paused
                                    resumeMusic();
                                    // Timers holding 0 or 1 are left as they are, and larger
                                    // values are shifted by the pause length. After a 4000 ms
                                    // pause an actionTimer of 12000 becomes 16000. lastActionTime
                                    // is always shifted.
                                    paused = false;
                                    if (player1.actionTimer > 1L) {
                                        player1.actionTimer += currentTime2 - stateStart;
                                    }
                                    if (player2.actionTimer > 1L) {
                                        player2.actionTimer += currentTime2 - stateStart;
                                    }
                                    player1.lastActionTime += currentTime2 - stateStart;
                                    player2.lastActionTime += currentTime2 - stateStart;
                                    stateStart = currentTime2;
                                    inputEnabled = true;
                                    skipUpdate = true;
                                } else {
                                    if (pauseCursor == 1) {
                                        menus[2].options[2].value++;
                                        if (menus[2].options[2].value >= menus[2].options[2].count) {
                                            menus[2].options[2].value = 0;
                                        }
                                    }
                                    if (pauseCursor == 2) {
                                        menus[2].options[3].value++;
                                        if (menus[2].options[3].value >= menus[2].options[3].count) {
                                            menus[2].options[3].value = 0;
                                        }
                                    }
                                    if (pauseCursor == 3) {
                                        confirmOpen = true;
                                        confirmAction = 0;
                                        skipUpdate = true;
                                    } else if (pauseCursor == 4) {
                                        confirmAction = 1;
                                        confirmOpen = true;
                                        skipUpdate = true;
                                    } else {
                                        fadeMusic = true;
                                        skipUpdate = false;
                                    }
                                }
                            } else {
                                // Check whether the current challenge is cleared
                                challengeComplete = false;
                                // Challenge 3 is cleared when targets 1 to 17, except 11, 12 and
                                // 13, are all inactive. Challenge 2 is cleared when targets 3 to
                                // 10 are inactive. Index 0 is never checked, and stageData.active
                                // needs at least 18 entries.
                                if (challengeType == 3) {
                                    challengeComplete = true;
                                    for (int target = 0; target < 18; target++) {
                                        if (stageData.active[target] && target != 0 && target != 11 && target != 12 && target != 13) {
                                            challengeComplete = false;
                                        }
                                    }
                                } else if (challengeType == 2) {
                                    challengeComplete = true;
                                    for (int target = 0; target < 11; target++) {
                                        if (stageData.active[target] && target != 0 && target != 1 && target != 2) {
                                            challengeComplete = false;
                                        }
                                    }
                                } else if (challengeType == 1 && targetTotal > 0 && targetCount == targetTotal) {
                                    challengeComplete = true;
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
                                            if (challengeType != 0 && challengeComplete) {
                                                // A cleared challenge adds a flat 30000 to the bonus
                                                // that is paid out at the end of state 12.
                                                bonusScore += 30000;
                                            }
                                        }
                                        fadeMusic = true;
                                        break;
                                    case 5:
                                        if (currentTime2 - stateStart > 3000L || selectPressed) {
                                            state = 6;
                                            stateStart = currentTime2;
                                        }
                                        fadeMusic = true;
                                        break;
                                    case 6:
                                        if (challengeType == 0) {
                                            if (!bonusStage) {
                                                if (currentTime2 - stateStart > 3000L || selectPressed) {
                                                    // Player 1 won with health still at 96. This leads
                                                    // to state 11 with a flat 30000 stage bonus. Any
                                                    // other win leads to state 3 with 200 points per
                                                    // remaining health point.
                                                    if (result == 0 && player1.health == 96) {
                                                        state = 11;
                                                        stateStart = currentTime2;
                                                        if (menus[2].options[1].value == 0) {
                                                            // Whole seconds only: 45600 ms left gives 45 * 100 =
                                                            // 4500 points. There is no time bonus when
                                                            // options[1] is nonzero.
                                                            timeBonus = (int) (timeLeft / 1000L * 100L);
                                                        } else {
                                                            timeBonus = 0;
                                                        }
                                                        stageBonus = 30000;
                                                        score += timeBonus + stageBonus;
                                                        // The score is capped at 9999999, seven digits.
                                                        score = min(score, 9999999);
                                                    } else if (result == 0) {
                                                        state = 3;
                                                        stateStart = currentTime2;
                                                        if (menus[2].options[1].value == 0) {
                                                            timeBonus = (int) (timeLeft / 1000L * 100L);
                                                        } else {
                                                            timeBonus = 0;
                                                        }
                                                        stageBonus = player1.health * 200;
                                                        score += timeBonus + stageBonus;
                                                        score = min(score, 9999999);
                                                    } else {
                                                        fadeProgress = 0;
                                                        fadeDone = false;
                                                        fadeIn = false;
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
                                                if (result != 0) {
                                                    fadeProgress = 0;
                                                    fadeDone = false;
                                                    fadeIn = false;
                                                    state = 270;
                                                } else {
                                                    state = 3;
                                                    stateStart = currentTime2;
                                                }
                                            }
                                        } else if (currentTime2 - stateStart > 3000L || selectPressed) {
                                            if (challengeComplete) {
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
                                        if (state != 6 && !bonusStage && state != 271 && (result != 0 || player2.character != 11)) {
                                            advanceStage();
                                        }
                                        fadeMusic = true;
                                        break;
                                    case 8:
                                        if (fadeDone) {
                                            state = 128;
                                            stateStart = currentTime2;
                                            if (challengeType == 0) {
                                                playJingle((byte) (5 + stageIndex));
                                                break;
                                            }
                                            playJingle((byte) 21);
                                            break;
                                        }
                                        // Fades advance by a frame-scaled amount each pass until
                                        // fadeDone is set. The same pattern is used in the states
                                        // below.
                                        fadeProgress += scaleByFrame(frameStep, 1);
                                        break;
                                    case 11:
                                        if (currentTime2 - stateStart > 3000L || selectPressed) {
                                            state = 3;
                                            stateStart = currentTime2;
                                        }
                                        fadeMusic = true;
                                        break;
                                    case 12:
                                        // On a bonus stage the shortest elapsedTime is kept as
                                        // bestTime.
                                        if (elapsedTime < bestTime && bonusStage) {
                                            bestTime = elapsedTime;
                                        }
                                        if (currentTime2 - stateStart > 3000L || selectPressed) {
                                            // The versus match continues with another round (271)
                                            // while nobody has two wins. A challenge with whole
                                            // seconds left stays in state 12 and counts them down
                                            // below. Everything else ends in state 269.
                                            if (!bonusStage && player1.wins != 2 && player2.wins != 2
                                                    && (challengeType == 0 || timeLeft / 1000L != 0L)) {
                                                if (challengeType == 0) {
                                                    state = 271;
                                                    fadeProgress = 0;
                                                    fadeDone = false;
                                                    fadeIn = false;
                                                }
                                            } else {
                                                state = 269;
                                                fadeProgress = 0;
                                                fadeDone = false;
                                                fadeIn = false;
                                            }
                                            if (challengeType != 0) {
                                                if (timeLeft / 1000L == 0L) {
                                                    switch (challengeType) {
                                                        case 1:
                                                            // challengeCleared index 2 belongs to challenge 1,
                                                            // index 1 to challenge 2 and index 0 to challenge 3.
                                                            // The flag is set whenever the countdown has reached
                                                            // zero.
                                                            challengeCleared[2] = true;
                                                            break;
                                                        case 2:
                                                            challengeCleared[1] = true;
                                                            break;
                                                        case 3:
                                                            challengeCleared[0] = true;
                                                            break;
                                                        default:
                                                            break;
                                                    }
                                                    score += bonusScore;
                                                    score = min(score, 9999999);
                                                    // savedScore is what quitting from the pause menu
                                                    // restores.
                                                    savedScore = score;
                                                } else {
                                                    // Count the remaining time into the bonus one second at a time
                                                    bonusScore += 100;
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
                                        fadeMusic = true;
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
                                        if (challengeType == 0) {
                                            if (!fadeDone && !backPressed) {
                                                fadeProgress += scaleByFrame(frameStep, 1);
                                            } else {
                                                state = 6409;
                                                fadeProgress = 0;
                                                fadeDone = false;
                                                fadeIn = true;
                                                firstFrame = true;
                                                resetTiming = true;
                                                // The shift binds looser than the subtraction, so
                                                // this centres the arena. A 240 pixel screen and 176
                                                // pixel arena give 32.
                                                arenaLeft = screenWidth - arenaWidth >> 1;
                                                if (result == 0) {
                                                    // For the victory pose the fighters are placed
                                                    // around one third and two thirds of stageWidth.
                                                    // With stageWidth 300 those are 100 and 200, minus
                                                    // half a fighter's width or plus an offset,
                                                    // depending on who won.
                                                    player1.posX = stageWidth / 3 - fighterSizes[player1.character][0] / 2;
                                                    player2.posX = (stageWidth << 1) / 3 - fighterSizes[player2.character][0]
                                                            + fighterOffsets[player2.character];
                                                } else {
                                                    player1.posX = stageWidth / 3 - fighterOffsets[player1.character];
                                                    player2.posX = (stageWidth << 1) / 3 - fighterSizes[player2.character][0] / 2;
                                                }
                                                player1.altitude = 0;
                                                player2.altitude = 0;
                                                // altitude is scaled by 45/65536 (altitude 65536
                                                // means 45 pixels). With altitude reset to 0 both
                                                // fighters stand 10 pixels above the arena bottom.
                                                player1.drawY = arenaTop + arenaHeight - 10 - (player1.altitude * 45 >> 16);
                                                player1.drawX = player1.posX * arenaWidth / stageWidth;
                                                player2.drawY = arenaTop + arenaHeight - 10 - (player2.altitude * 45 >> 16);
                                                player2.drawX = player2.posX * arenaWidth / stageWidth;
                                                // After these flips player 1 has facing 0 and player
                                                // 2 has facing 1.
                                                if (player1.facing == 1) {
                                                    flipFacing(player1);
                                                }
                                                if (player2.facing == 0) {
                                                    flipFacing(player2);
                                                }
                                                playJingle((byte) 4);
                                            }
                                        } else {
                                            setKeys((byte) -1, (byte) -1);
                                            if (fadeDone || backPressed) {
                                                if (challengeType == 0) {
                                                    // challengeType is never 0 in this branch, so
                                                    // challenges always switch with state 307.
                                                    setScreenState((byte) 3, 278);
                                                } else {
                                                    setScreenState((byte) 3, 307);
                                                }
                                                skipUpdate = true;
                                                break handleInput;
                                            }
                                            fadeProgress += scaleByFrame(frameStep, 1);
                                        }
                                        fadeMusic = true;
                                        break;
                                    case 271:
                                        {
                                            if (!fadeDone && !backPressed) {
                                                fadeProgress += scaleByFrame(frameStep, 1);
                                                fadeMusic = true;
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
                                        if (!fadeDone && !backPressed) {
                                            fadeProgress += scaleByFrame(frameStep, 1);
                                            break;
                                        }
                                        state = 128;
                                        stateStart = currentTime2;
                                        break;
                                    case 1153:
                                        // Round in progress: run the clock and check for the end of the round
                                        if (menus[2].options[1].value == 0 || challengeType != 0) {
                                            // The clock only runs when options[1] is 0 or in a
                                            // challenge. It stops at 0 and never goes negative.
                                            timeLeft = max((int) (timeLeft - elapsed), 0);
                                        }
                                        // elapsedTime counts up regardless of the clock option. It
                                        // is what bestTime compares against.
                                        elapsedTime = (int) (elapsedTime + elapsed);
                                        // The round keeps running until a fighter reaches status 7
                                        // or time runs out. On a bonus stage the clock alone never
                                        // ends it. A cleared challenge ends it only once
                                        // player1.status is 0 or 1.
                                        if (player1.status != 7 && player2.status != 7 && (timeLeft != 0L || bonusStage)
                                                && (challengeType == 0 || !challengeComplete || player1.status != 0 && player1.status != 1)) {
                                            break;
                                        }
                                        if (challengeType == 0) {
                                            // result 0 means player 1 won, 1 means player 2 won, 3
                                            // means equal health with both at status 7, and 2
                                            // means any other draw.
                                            if (player1.health <= player2.health) {
                                                if (player1.health < player2.health) {
                                                    result = 1;
                                                } else if (player1.status == 7 && player2.status == 7) {
                                                    result = 3;
                                                } else {
                                                    result = 2;
                                                }
                                            } else {
                                                result = 0;
                                            }
                                        } else {
                                            // A challenge round waits in 1153 until player 1 is on
                                            // the ground (challenge 1 only) and back in status 0
                                            // or 1.
                                            if (challengeType == 1 && player1.altitude > 0 || player1.status != 0 && player1.status != 1) {
                                                break;
                                            }
                                            result = 0;
                                        }
                                        state = 1154;
                                        stateStart = currentTime2;
                                        roundCount++;
                                        player1.actionTimer = 0L;
                                        player2.actionTimer = 0L;
                                        break;
                                    case 1154:
                                        {
                                            // Wait until both fighters have settled before showing the result
                                            if (challengeType == 0) {
                                                // The result waits until both fighters are idle: no
                                                // velocity, on the ground, shield strength back at
                                                // 127, no hit stun, and in animation 30, 0, 1 or 5.
                                                // While time is left, the wait runs in slow motion.
                                                if (player1.animation != 30 && player2.animation != 30 && timeLeft != 0L
                                                        || player1.velocity != 0 || player1.altitude > 1 || player1.shield.strength != 127
                                                        || player1.hitStun != 0 || player2.velocity != 0 || player2.altitude > 1
                                                        || player2.shield.strength != 127 || player2.hitStun != 0 || player1.animation != 30
                                                        && player1.animation != 0 && player1.animation != 1 && player1.animation != 5
                                                        || player2.animation != 30 && player2.animation != 0 && player2.animation != 1
                                                        && player2.animation != 5
                                                        || player1.status != 0 && player1.status != 1 && player1.status != 7
                                                        || player2.status != 0 && player2.status != 1 && player2.status != 7) {
                                                    if (timeLeft != 0L) {
                                                        slowMotion = 1;
                                                    }
                                                    break;
                                                }
                                                if (result == 0) {
                                                    // The winner gets a win and action 48, and the loser
                                                    // gets action 50 unless at status 7. In a draw, each
                                                    // fighter whose status is not 0 gets action 10.
                                                    player1.wins++;
                                                    setAction(player1, (byte) 48);
                                                    if (player2.status != 7) {
                                                        setAction(player2, (byte) 50);
                                                    }
                                                } else if (result == 1) {
                                                    player2.wins++;
                                                    setAction(player2, (byte) 48);
                                                    if (player1.status != 7) {
                                                        setAction(player1, (byte) 50);
                                                    }
                                                } else if (result == 2) {
                                                    if (player1.status != 0) {
                                                        setAction(player1, (byte) 10);
                                                    }
                                                    if (player2.status != 0) {
                                                        setAction(player2, (byte) 10);
                                                    }
                                                }
                                                slowMotion = 0;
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
                                            setAction(player1, (byte) 48);
                                            slowMotion = 0;
                                            stateStart = currentTime2;
                                            state = 6;
                                            break;
                                        }
                                    case 4103:
                                        // Waits at least 3 seconds, or for select, and in either
                                        // case for the music to finish.
                                        if (currentTime2 - stateStart <= 3000L && !selectPressed || isMusicPlaying()) {
                                            break;
                                        }
                                        state = 8;
                                        stateStart = currentTime2;
                                        fadeProgress = 0;
                                        fadeDone = false;
                                        fadeIn = true;
                                        break;
                                    case 6154:
                                        // Back skips the wait. Otherwise it needs 5 seconds or
                                        // select, and the music to have ended.
                                        if ((currentTime2 - stateStart <= 5000L && !selectPressed || isMusicPlaying()) && !backPressed) {
                                            break;
                                        }
                                        state = 6423;
                                        fadeProgress = 0;
                                        fadeDone = false;
                                        fadeIn = false;
                                        break;
                                    case 6409:
                                        if (!fadeDone && !backPressed) {
                                            fadeProgress += scaleByFrame(frameStep, 1);
                                            break;
                                        }
                                        state = 6154;
                                        stateStart = currentTime2;
                                        break;
                                    case 6423:
                                        {
                                            if (!fadeDone && !backPressed) {
                                                fadeProgress += scaleByFrame(frameStep, 1);
                                                break;
                                            }
                                            setKeys((byte) -1, (byte) -1);
                                            screenGraphics.setColor(0);
                                            screenGraphics.fillRect(0, 0, screenWidth, screenHeight);
                                            if (result == 0 && !bonusStage) {
                                                if (highScoreStatus() == 1) {
                                                    // Find the rank of the new score in the high score table
                                                    if (score > highScores[0]) {
                                                        // From here on result holds the new rank, 0 to 4,
                                                        // with 5 meaning the score did not make the table.
                                                        // The round result is no longer needed.
                                                        result = 0;
                                                    } else if (score > highScores[1]) {
                                                        result = 1;
                                                    } else if (score > highScores[2]) {
                                                        result = 2;
                                                    } else if (score > highScores[3]) {
                                                        result = 3;
                                                    } else if (score > highScores[4]) {
                                                        result = 4;
                                                    } else {
                                                        result = 5;
                                                    }
                                                    // Entries below the new rank move down one place and
                                                    // entry 4 is dropped. For rank 1, entry 3 goes to 4
                                                    // and 2 goes to 3 before entry 1 is written. Rank 5
                                                    // changes nothing.
                                                    for (int rank = 4; rank > result; rank--) {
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
                                                    if (result != 5) {
                                                        highScores[result] = score;
                                                    }
                                                    // With options[0] at 2 or more, the ranking list is
                                                    // shown first (34715) and the name is entered
                                                    // afterwards in 51101.
                                                    if (menus[2].options[0].value >= 2) {
                                                        player2.character = player1.character;
                                                        setScreenState((byte) 2, 34715);
                                                        skipUpdate = true;
                                                        break handleInput;
                                                    }
                                                    if (result != 5) {
                                                        cursor = 0;
                                                        // A new name starts as "A" plus two spaces, with the
                                                        // terminator in slot 3.
                                                        highNames[result][0] = 'A';
                                                        highNames[result][1] = ' ';
                                                        highNames[result][2] = ' ';
                                                        highNames[result][3] = '\0';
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
                                        fadeProgress = 0;
                                        fadeDone = false;
                                        fadeIn = false;
                                        break;
                                    case 26913:
                                        if (fadeDone) {
                                            state = 26658;
                                            stateStart = currentTime2;
                                            break;
                                        }
                                        if (backPressed) {
                                            setScreenState((byte) 1, 25);
                                            skipUpdate = true;
                                            break handleInput;
                                        }
                                        fadeProgress += scaleByFrame(frameStep, 1);
                                        break;
                                    case 26915:
                                        {
                                            if (!fadeDone && !backPressed) {
                                                fadeProgress += scaleByFrame(frameStep, 1);
                                                break;
                                            }
                                            setScreenState((byte) 1, 25);
                                            skipUpdate = true;
                                            break handleInput;
                                        }
                                    case 34715:
                                        if (fadeDone) {
                                            state = 34716;
                                            scrollRow = 0;
                                            scrollStart = 0;
                                            stateStart = currentTime2;
                                            timeLeft = currentTime2;
                                            break;
                                        }
                                        fadeProgress += scaleByFrame(frameStep, 1);
                                        break;
                                    case 34716:
                                        // The list has scrolled past (rankingPages + 1) * 4 rows
                                        // beyond scrollStart; with rankingPages 1 that is 8 rows.
                                        if (scrollRow > scrollStart + (rankingPages + 1 << 2)) {
                                            if (result == 5) {
                                                state = 51102;
                                                fadeDone = false;
                                                fadeIn = false;
                                                resetRound();
                                                saveScores();
                                                advanceStage();
                                                break;
                                            }
                                            state = 51101;
                                            inputEnabled = false;
                                            cursor = 0;
                                            stateStart = currentTime2;
                                            highNames[result][0] = 'A';
                                            highNames[result][1] = ' ';
                                            highNames[result][2] = ' ';
                                            highNames[result][3] = '\0';
                                            break;
                                        }
                                        // Scroll the list; timeLeft is reused as the scroll timer here
                                        if (scrollRow == 0 && (currentTime2 - stateStart > 3000L || selectPressed)) {
                                            // The first scroll step waits 3 seconds or for select.
                                            // Later steps come every 200 ms, or sooner with
                                            // select.
                                            timeLeft = currentTime2;
                                            scrollRow++;
                                            break;
                                        }
                                        if (scrollRow > 0 && (currentTime2 - timeLeft > 200L || selectPressed)) {
                                            timeLeft = currentTime2;
                                            scrollRow++;
                                        }
                                        break;
                                    case 51101:
                                        // High score name entry
                                        if (cursor > 0) {
                                            // Cursor 0 to 2 selects a letter, and cursor 3 is the
                                            // confirm position where select finishes.
                                            setKeys((byte) 0, (byte) 1);
                                        } else {
                                            setKeys((byte) 0, (byte) -1);
                                        }
                                        if (selectPressed) {
                                            if (cursor == 3) {
                                                state = 51102;
                                                fadeDone = false;
                                                fadeIn = false;
                                                resetRound();
                                                saveScores();
                                                advanceStage();
                                            } else {
                                                cursor = min(cursor + 1, 3);
                                                // Only a blank slot is turned into 'A'. The '\0'
                                                // terminator in slot 3 is never a space, so it
                                                // survives moving onto it.
                                                if (highNames[result][cursor] == ' ') {
                                                    highNames[result][cursor] = 'A';
                                                }
                                            }
                                        }
                                        if (cursor < 3) {
                                            if (isKeyPressed(9)) {
                                                // Letters wrap A to Z and Z to A. Any non-letter
                                                // becomes 'A' going forward or 'Z' going back.
                                                if (highNames[result][cursor] < 'Z' && highNames[result][cursor] >= 'A') {
                                                    highNames[result][cursor]++;
                                                } else {
                                                    highNames[result][cursor] = 'A';
                                                }
                                            } else if (isKeyPressed(3)) {
                                                if (highNames[result][cursor] > 'A' && highNames[result][cursor] <= 'Z') {
                                                    highNames[result][cursor]--;
                                                } else {
                                                    highNames[result][cursor] = 'Z';
                                                }
                                            }
                                        }
                                        if (isKeyPressed(7)) {
                                            cursor = min(cursor + 1, 3);
                                            if (highNames[result][cursor] == ' ') {
                                                highNames[result][cursor] = 'A';
                                            }
                                        }
                                        if (isKeyPressed(5)) {
                                            cursor = max(cursor - 1, 0);
                                        }
                                        if (backPressed) {
                                            // Back blanks slot 1 or 2 and moves left. Slot 0 is
                                            // never blanked, so it always holds a letter.
                                            if (cursor == 1 || cursor == 2) {
                                                highNames[result][cursor] = ' ';
                                            }
                                            cursor = max(cursor - 1, 0);
                                        }
                                        break;
                                    case 51102:
                                        setKeys((byte) -1, (byte) -1);
                                        if (fadeDone) {
                                            setScreenState((byte) 4, 32);
                                            skipUpdate = true;
                                            break handleInput;
                                        }
                                        fadeProgress += scaleByFrame(frameStep, 1);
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
                            if ((state & 0x400) != 0 && hitStopTime == 0L && !paused) {
                                // Close a finished combo and award its points
                                if (gameTime - comboTime > 650L && comboCount > 1) {
                                    // A combo ends after 650 ms without a hit, and only chains
                                    // longer than one hit score. 3 chained hits with 40 hits
                                    // counted gives 500 * 3 + 15 * 40 = 2100.
                                    comboTime = 0L;
                                    lastComboCount = comboCount;
                                    comboCount = 0;
                                    lastComboHits = comboHits;
                                    comboBonus = 500 * lastComboCount + 15 * lastComboHits;
                                    comboHits = 0;
                                    comboShownTime = gameTime;
                                    score += comboBonus;
                                } else if (gameTime - comboTime > 650L) {
                                    comboCount = 0;
                                    comboHits = 0;
                                }
                                // Facing is checked both before and after movement and collision.
                                // Player 2 is only simulated in versus play (challengeType 0).
                                checkFacing(player1, true);
                                if (challengeType == 0) {
                                    checkFacing(player2, true);
                                }
                                updateFighter(player1);
                                if (challengeType == 0) {
                                    updateFighter(player2);
                                }
                                updateBounds(player1);
                                if (challengeType == 0) {
                                    updateBounds(player2);
                                    resolvePush(player1, player2);
                                }
                                resolveCollision(player1);
                                if (challengeType == 0) {
                                    resolveCollision(player2);
                                }
                                projectActor(player1);
                                if (challengeType == 0) {
                                    projectActor(player2);
                                    resolveMelee(player1, player2);
                                    resolveShot(player1, player2);
                                    resolveShot(player2, player1);
                                    resolveMerge(player1, player2);
                                }
                                checkFacing(player1, true);
                                if (challengeType == 0) {
                                    checkFacing(player2, true);
                                    drawLine(player2);
                                }
                                drawLine(player1);
                            }
                            if (hitStopTime != 0L) {
                                // During hit stop the fighters are not simulated, but they are
                                // still projected so they are drawn where they froze.
                                projectActor(player1);
                                if (challengeType == 0) {
                                    projectActor(player2);
                                }
                            }
                            if (hitStopTime == 1L) {
                                hitStopTime = 0L;
                            }
                            clearFrame();
                            drawBackdrop();
                            drawActor(player1);
                            if (challengeType == 0) {
                                drawActor(player2);
                                // Decide which fighter is updated first
                                boolean player1First = !player2.inFront
                                        && (player1.inFront || player1.animation == 27 || player1.animation == 29
                                        || player1.animation == 44 || player1.animation == 30);
                                // Player 1 goes first only when player 2 is not flagged inFront
                                // and player 1 is either flagged or in animation 27, 29, 44 or 30.
                                if (player1First) {
                                    updateActor(player1);
                                    updateActor(player2);
                                } else {
                                    updateActor(player2);
                                    updateActor(player1);
                                }
                            } else {
                                if (challengeType == 3) {
                                    updateChallengeThree();
                                    drawChallengeThree();
                                } else if (challengeType == 2) {
                                    updateChallengeTwo();
                                    drawChallengeTwo();
                                } else if (challengeType == 1) {
                                    // Challenge 1 spawns an item at most every 1.5 seconds, only
                                    // during play and while more than 13 whole seconds remain.
                                    if (timeLeft / 1000L > 13L && gameTime - lastSpawnTime > 1500L && state == 1153) {
                                        spawnChallengeItem();
                                    }
                                    updateChallengeOne(player1);
                                    drawChallengeOne();
                                }
                                updateActor(player1);
                                drawEffects();
                            }
                            renderFighter(player1);
                            if (challengeType == 0) {
                                renderFighter(player2);
                            }
                            refreshState();
                            // Only states with bit 0x100 move the viewport.
                            if ((state & 0x100) != 0) {
                                updateViewport(false);
                            }
                            drawHud();
                            refreshState();
                            drawOverlay();
                        }
                    } else if (screenMode == 1) {
                        updateFrame();
                    } else if (screenMode == 3) {
                        updateFrame2();
                    } else if (screenMode == 4) {
                        paintScreen();
                    } else if (screenMode == 6) {
                        updateExtraScreen();
                    }
                    if (paused) {
                        if (confirmOpen) {
                            drawHudItem(8);
                        } else {
                            drawHudItem(0);
                        }
                    }
                    if (hasTimedOut()) {
                        hintVisible = false;
                    }
                }
                if (showSoftKeys) {
                    // -1 hides a soft key. Other values index softKeyImages. Anchor 36 is BOTTOM |
                    // LEFT and 40 is BOTTOM | RIGHT, both 2 pixels in from the corners.
                    if (softKeys[0] != -1) {
                        screenGraphics.drawImage(softKeyImages[softKeys[0]], 2, screenHeight - 2, 36);
                    }
                    if (softKeys[1] != -1) {
                        screenGraphics.drawImage(softKeyImages[softKeys[1]], screenWidth - 2, screenHeight - 2, 40);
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
        screenReady = false;
        // Soft keys are cleared unless the switch starts from screen 4.
        if (screenMode != 4) {
            setKeys((byte) -1, (byte) -1);
        }
        if (screen == 3 || screen == 1 || screen == 2 || screen == 6) {
            drawPausePrompt(0);
        }
        // Leaving a bonus stage for screen 3 sets player 1's character to -1.
        if (screen == 3 && bonusStage) {
            player1.character = -1;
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
