import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.PlayerListener;

public final class GameController extends GameCanvas implements Runnable, PlayerListener
{
    private static String version = "v1.0.1";
    private static boolean initialized = false;
    /**
     * frameTable, animTable and animFrames start empty. loadStage nulls them and refills only the
     * one the current bonus level needs.
     */
    private static short[][] frameTable = new short[0][];
    private static short[] cornerIds = {1, 2, 3, 4};
    private static short[] idleFrames = {0, 5, 6, 7};
    private static short[] altTileIndexes = {8, 9};
    private static short[] blockMoves = {10, 11};
    private static int[] animOrder = {7, 8, 3, 4, 5, 6, 9, 10, 0, 1, 2};
    private static short[][] animTable = new short[0][];
    private static short[] frameGroupD = {0, 1, 2};
    private static short[][] animFrames = new short[0][];
    private static short[] actionKeys = {11, 12, 13};
    /**
     * Indexed by fighter dir (0 to 15). Each name is both the resource folder and the suffix of
     * the sm_, gn_, ex_ and bg_sm_ files.
     */
    private static String[] characterNames = {"ryu", "ken", "ehonda", "chunli", "blanka", "zangief", "guile", "dhalsim", "balrog",
            "vega", "sagat", "bison", "cammy", "thawk", "long", "dj"};
    private static int stageIndex = 0;
    private static int roundLimit = 12;
    private static int cellSize = 7;
    private static int cellSize2 = 8;
    private static int[][] gridCells = {{1, 0}, {1, 1}, {2, 0}, {2, 1}, {3, 0}, {3, 1}, {4, 0}, {4, 1}, {0, 1}, {5, 1},
            {0, 2}, {5, 2}, {4, 2}, {1, 2}, {2, 2}, {3, 2}};
    private static byte[] charWidths = {3, 9, 6};
    private static byte[] attackTypes = {5, 8, 7};
    private static byte[] blockTypes = {5, 8, 7};
    private static byte[] alignModes = {0, 1, 1};
    private static short[] defaultCodes = {0, 0, 13};
    private static short[][] spawnPoints = {{86, 0}, {27, 0}, {74, 4}, {97, 22}, {7, 30}, {58, 1}, {15, 15}, {54, 19}, {0, 0},
            {43, 30}, {67, 18}, {67, 18}, {41, 8}, {3, 15}, {83, 28}, {30, 15}};
    private static byte[] paletteMap = {3, 4, 3, 2, 5, 0, 4, 1, 4, 7, 6, 6, 8, 9, 10, 11};
    private static char[][] textLines;
    private static byte[] byteBuffer;
    private static byte[][] attackTable;
    private static short[][] frameTable2;
    private static byte[][] arcOffsets;
    private static int[][] actorBounds;
    private static int[][] frameData;
    private static short[][] animFrames2;
    private static int[][] animTable2;
    private static short[] adjustScroll;
    private static short[] bonusTable;
    private static short[] charWidths2;
    private int score2;
    private int fireballCount;
    private int comboCounter;
    private boolean confirmPending;
    private long startTime;
    private long comboTime;
    private int cursorIndex;
    private int state2;
    private int chainScore;
    private int comboCount;
    private int bonusPoints2;
    private int score3;
    private int bestScore2;
    private int aiLevel;
    private boolean bonusRound;
    private boolean running;
    private boolean paused;
    private Flags carState;
    /**
     * loadStage sets this to null for every fight. Only bonus level 1 rebuilds it, with 10 new
     * entries.
     */
    private PlayerState[] barrels = new PlayerState[10];
    private byte gameMode;
    private byte nextScreen;
    private int screenWidth;
    private int centerX;
    private int screenHeight;
    private int cameraX2;
    private int cameraY;
    private boolean gameActive;
    private Dungeon[] sprites;
    private byte currentTrack;
    private byte knockedDown;
    private byte deathCause;
    private boolean attacking;
    private byte characterType;
    private byte exitCode;
    private byte attackMode;
    private byte roundCount;
    private int baseY;
    private int cameraX;
    private int groundY;
    private int state;
    private int nextState;
    private int introStep;
    private int areaWidth;
    private int areaHeight;
    private int stageWidth;
    private int viewHeight;
    private int boardWidth;
    private int fadeCounter;
    private int stageBonus;
    private int fadeLevel;
    private boolean buttonHeld;
    private boolean confirmPressed;
    private boolean aiEnabled;
    private boolean debugMode = false;
    private GameEngine player = new GameEngine(this);
    private GameEngine player2 = new GameEngine(this);
    private String[] characterNames2;
    private long stateStart;
    private long timeLeft;

        /**
         * Switches resources from the mode in gameMode to the one in currentState. It releases the
         * old sprite slots, loads the new ones and resets both fighters for a fight. It returns
         * false as soon as any resource fails, and sprites loaded before the failure stay loaded.
         */
        private boolean loadStage() {
        InputStream is = null;
        DataInputStream dis = null;
        int i = 0;
        // release the resources of the mode being left
        switch (this.gameMode) {
            // Each case releases exactly the slots its matching branch below loads. Mode 3 uses 1
            // to 3, mode 1 uses 5 and 17 to 19, and mode 4 uses 14.
            case 3: {
                this.releaseSprite(3);
                this.releaseSprite(2);
                this.releaseSprite(1);
                break;
            }
            case 1: {
                this.releaseSprite(5);
                this.releaseSprite(17);
                this.releaseSprite(18);
                this.releaseSprite(19);
                this.characterNames2 = null;
                break;
            }
            case 4: {
                this.releaseSprite(14);
                break;
            }
            case 2: {
                // Slots 7 to 10 hold the fighter sprites and their gn_ or bonus-object sprites.
                for (i = 7; i < 11; ++i) {
                    this.releaseSprite(i);
                }
                this.releaseSprite(15);
                this.releaseSprite(16);
                this.releaseSprite(11);
                this.releaseSprite(6);
                this.attackMode = 0;
                this.gameActive = false;
                this.paused = false;
                this.confirmPending = false;
                break;
            }
            case 6: {
                this.releaseSprite(11);
                this.attackMode = 0;
                this.gameActive = false;
                this.paused = false;
                this.confirmPending = false;
                break;
            }
        }
        // gameMode is cleared before anything loads. If a later load returns false, gameMode stays
        // 0 and currentState keeps its value, so the release switch will find no mode to clean up.
        this.gameMode = 0;
        // The branches below test state for 31, 4103, 400, 34715 and 26913, and for bit 0x8000.
        this.state = this.nextState;
        this.aiEnabled = true;
        this.cameraY = 0;
        this.cameraX2 = 0;
        this.areaWidth = this.screenWidth;
        this.areaHeight = this.screenHeight;
        if (this.nextScreen == 3) {
            if (!this.loadSprite(1, "sm_world")) {
                return false;
            }
            // The argument rises toward 100 as each step of this branch completes.
            this.drawPausePrompt(33);
            if (!this.loadSprite(2, "sm_flags")) {
                return false;
            }
            this.drawPausePrompt(66);
            if (!this.loadSprite(3, "sm_faces")) {
                return false;
            }
            this.baseY = 0;
            this.fadeCounter = 0;
            this.buttonHeld = false;
            this.confirmPressed = true;
            this.drawPausePrompt(100);
            this.setPendingTrack((byte)2);
        }
        else if (this.nextScreen == 1) {
            if (!this.loadSprite(5, "smallLogo1")) {
                return false;
            }
            if (!this.loadSprite(17, "smallLogo2")) {
                return false;
            }
            if (!this.loadSprite(18, "smallLogo3")) {
                return false;
            }
            if (!this.loadSprite(19, "newLogo1")) {
                return false;
            }
            this.introStep = 0;
            this.drawPausePrompt(50);
            this.loadHelpText();
            this.drawPausePrompt(100);
            // A track already queued is kept. The title track is set only when nothing is pending.
            if (!this.hasPendingTrack()) {
                this.setPendingTrack((byte)1);
            }
            if (this.debugMode) {
                this.setKeys((byte)0, (byte)1);
            }
        }
        else if (this.nextScreen == 4) {
            if (!this.loadSprite(14, "capcom")) {
                return false;
            }
            this.stateStart = System.currentTimeMillis();
            this.baseY = 0;
            if (this.state == 31) {
                this.setPendingTrack((byte)0);
            }
        }
        else if (this.nextScreen == 2) {
            this.comboTime = 0L;
            this.startTime = 0L;
            // aiLevel 0 is a versus fight. characterType then follows player2 and selects the
            // background and music. The bonus scores are reset only for levels 1 to 3.
            if (this.aiLevel == 0) {
                this.characterType = this.player2.dir;
            }
            else {
                // Bonus levels 1 to 3 map to characterType 16 to 18, one past the 16 names. In
                // this method characterType indexes characterNames, or picks track 5 +
                // characterType, only when aiLevel is 0.
                this.characterType = (byte)(16 + this.aiLevel - 1);
                this.score2 = 0;
                this.fireballCount = 0;
                this.comboCounter = 0;
            }
            // Bit 0x8000 of state fixes the view height at 96. For example, 34715 is 0x879B, so it
            // takes the else branch, while 400, 4103 and 26913 have the bit clear.
            if ((this.state & 0x8000) == 0x0) {
                this.viewHeight = maxValue(this.screenHeight, 96);
            }
            else {
                this.viewHeight = 96;
            }
            // This centres the stage on screen, since minus binds before the shift. For example,
            // (240 - 176) >> 1 = 32. A stage wider than the screen gives a negative offset,
            // rounded toward negative infinity.
            this.cameraX = this.screenWidth - this.stageWidth >> 1;
            this.groundY = getItemOffset((short)2);
            try {
                final String stageStr = "/21/" + GameController.characterNames[this.player.dir] + "/sm_" + GameController.characterNames[this.player.dir] + ".bin";
                is = this.getClass().getResourceAsStream(stageStr);
                dis = new DataInputStream(is);
                // The per-character file is read strictly in this order. roundData[dir] holds the
                // row counts. Section A has 9 shorts per row, B has 5 unsigned bytes and C has 7
                // shorts. Player 1 needs only these first three sections.
                for (i = 0; i < GameController.roundData[this.player.dir][0]; ++i) {
                    for (int j = 0; j < 9; ++j) {
                        this.player.mapA[i][j] = dis.readShort();
                    }
                }
                for (i = 0; i < GameController.roundData[this.player.dir][1]; ++i) {
                    for (int j = 0; j < 5; ++j) {
                        // stored as unsigned bytes
                        short b = dis.readByte();
                        // For example, a read of -56 becomes 200, giving the range 0 to 255.
                        if (b < 0) {
                            b += 256;
                        }
                        this.player.mapB[i][j] = b;
                    }
                }
                for (i = 0; i < GameController.roundData[this.player.dir][2]; ++i) {
                    for (int j = 0; j < 7; ++j) {
                        this.player.mapC[i][j] = dis.readShort();
                    }
                }
            }
            catch (Exception e2) {
                return false;
            }
            finally {
                // Closing the DataInputStream also closes the stream it wraps, so the second close
                // repeats it harmlessly.
                try {
                    if (dis != null) {
                        dis.close();
                    }
                    if (is != null) {
                        is.close();
                    }
                }
                catch (IOException ex2) {}
            }
            this.loadPlayerText(true);
            this.drawPausePrompt(10);
            // The four bonus tables are dropped here, and only the branch for the current aiLevel
            // rebuilds the one it uses: barrels for 1, animTable for 2, animFrames for 3. The
            // player2 placement further down reads animFrames or animTable, so it must run after
            // these branches.
            this.barrels = null;
            this.frameTable = null;
            this.animFrames = null;
            this.animTable = null;
            if (this.aiLevel == 0) {
                try {
                    final String stageStr = "/21/" + GameController.characterNames[this.player2.dir] + "/sm_" + GameController.characterNames[this.player2.dir] + ".bin";
                    is = this.getClass().getResourceAsStream(stageStr);
                    dis = new DataInputStream(is);
                    for (i = 0; i < GameController.roundData[this.player2.dir][0]; ++i) {
                        for (int j = 0; j < 9; ++j) {
                            this.player2.mapA[i][j] = dis.readShort();
                        }
                    }
                    for (i = 0; i < GameController.roundData[this.player2.dir][1]; ++i) {
                        for (int j = 0; j < 5; ++j) {
                            short b = dis.readByte();
                            if (b < 0) {
                                b += 256;
                            }
                            this.player2.mapB[i][j] = b;
                        }
                    }
                    for (i = 0; i < GameController.roundData[this.player2.dir][2]; ++i) {
                        for (int j = 0; j < 7; ++j) {
                            this.player2.mapC[i][j] = dis.readShort();
                        }
                    }
                    // Player2 also reads sections D (5 shorts), E (6 shorts) and the 4-byte bitmap
                    // rows. The bitmap bytes are kept signed.
                    for (i = 0; i < GameController.roundData[this.player2.dir][3]; ++i) {
                        for (int j = 0; j < 5; ++j) {
                            this.player2.mapD[i][j] = dis.readShort();
                        }
                    }
                    for (i = 0; i < GameController.roundData[this.player2.dir][4]; ++i) {
                        for (int j = 0; j < 6; ++j) {
                            this.player2.mapE[i][j] = dis.readShort();
                        }
                    }
                    for (i = 0; i < GameController.roundData[this.player2.dir][5]; ++i) {
                        for (int j = 0; j < 4; ++j) {
                            this.player2.bitmap[i][j] = dis.readByte();
                        }
                    }
                }
                catch (Exception e3) {
                    return false;
                }
                finally {
                    try {
                        dis.close();
                        if (is != null) {
                            is.close();
                        }
                    }
                    catch (IOException ex4) {}
                }
                this.loadPlayerText(false);
            }
            else if (this.aiLevel == 3) {
                try {
                    is = this.getClass().getResourceAsStream("/21/sm_car.bin");
                    dis = new DataInputStream(is);
                    for (i = 0; i < 10; ++i) {
                        for (int j = 0; j < 5; ++j) {
                            this.player2.mapD[i][j] = dis.readShort();
                        }
                    }
                    for (i = 0; i < 10; ++i) {
                        for (int j = 0; j < 6; ++j) {
                            this.player2.mapE[i][j] = dis.readShort();
                        }
                    }
                    this.animFrames = new short[18][7];
                    for (i = 0; i < 18; ++i) {
                        for (int j = 0; j < 7; ++j) {
                            this.animFrames[i][j] = dis.readShort();
                        }
                    }
                }
                catch (Exception e4) {
                    return false;
                }
                finally {
                    try {
                        dis.close();
                        if (is != null) {
                            is.close();
                        }
                    }
                    catch (IOException ex5) {}
                }
                // The car level borrows the stage background of the character at index 1.
                if (!this.loadSprite(11, GameController.characterNames[1] + "/" + "bg_sm_" + GameController.characterNames[1])) {
                    return false;
                }
                // The car uses 18 piece flags, and only piece 0 starts set. The brick level below
                // clears 11 flags and also resets counter.
                for (i = 0; i < 18; ++i) {
                    this.carState.keys[i] = false;
                }
                this.carState.keys[0] = true;
                this.carState.mode = 0;
                this.carState.lives = 0;
                this.carState.score = 0;
                if (!this.loadSprite(10, "sm_car")) {
                    return false;
                }
            }
            else if (this.aiLevel == 2) {
                try {
                    is = this.getClass().getResourceAsStream("/21/sm_bricks.bin");
                    dis = new DataInputStream(is);
                    for (i = 0; i < 3; ++i) {
                        for (int j = 0; j < 5; ++j) {
                            this.player2.mapD[i][j] = dis.readShort();
                        }
                    }
                    for (i = 0; i < 4; ++i) {
                        for (int j = 0; j < 6; ++j) {
                            this.player2.mapE[i][j] = dis.readShort();
                        }
                    }
                    this.animTable = new short[11][7];
                    for (i = 0; i < 11; ++i) {
                        for (int j = 0; j < 7; ++j) {
                            this.animTable[i][j] = dis.readShort();
                        }
                    }
                }
                catch (Exception e4) {
                    return false;
                }
                finally {
                    try {
                        dis.close();
                        if (is != null) {
                            is.close();
                        }
                    }
                    catch (IOException ex6) {}
                }
                if (!this.loadSprite(11, "bg_sm_bricks")) {
                    return false;
                }
                for (i = 0; i < 11; ++i) {
                    this.carState.keys[i] = false;
                }
                this.carState.mode = 0;
                this.carState.lives = 0;
                this.carState.score = 0;
                this.carState.level = 0;
                if (!this.loadSprite(10, "sm_bricks")) {
                    return false;
                }
            }
            else if (this.aiLevel == 1) {
                this.barrels = new PlayerState[10];
                for (i = 0; i < 10; ++i) {
                    this.barrels[i] = new PlayerState();
                }
                try {
                    is = this.getClass().getResourceAsStream("/21/sm_barrels.bin");
                    dis = new DataInputStream(is);
                    for (i = 0; i < 6; ++i) {
                        for (int j = 0; j < 5; ++j) {
                            this.player2.mapD[i][j] = dis.readShort();
                        }
                    }
                    for (i = 0; i < 10; ++i) {
                        for (int j = 0; j < 6; ++j) {
                            this.player2.mapE[i][j] = dis.readShort();
                        }
                    }
                    this.frameTable = new short[12][7];
                    for (i = 0; i < 12; ++i) {
                        for (int j = 0; j < 7; ++j) {
                            this.frameTable[i][j] = dis.readShort();
                        }
                    }
                }
                catch (Exception e4) {
                    return false;
                }
                finally {
                    try {
                        dis.close();
                        if (is != null) {
                            is.close();
                        }
                    }
                    catch (IOException ex7) {}
                }
                if (!this.loadSprite(11, "bg_sm_barrels")) {
                    return false;
                }
                if (!this.loadSprite(10, "sm_barrels")) {
                    return false;
                }
                for (i = 0; i < 10; ++i) {
                    this.barrels[i].won = false;
                    this.barrels[i].alive = false;
                }
            }
            this.drawPausePrompt(20);
            // In bonus levels slot 11 was already filled inside the aiLevel branch, and slot 10
            // holds the bonus object. Slot 10 is reused for player2's gn_ sprite only when aiLevel
            // is 0, so the two never meet.
            if (this.aiLevel == 0 && !this.loadSprite(11, GameController.characterNames[this.characterType] + "/" + "bg_sm_" + GameController.characterNames[this.characterType])) {
                return false;
            }
            this.drawPausePrompt(30);
            // drawTrack runs while the background is held in slot 11. The slot is released right
            // after, so the background is not kept for the round.
            this.drawTrack();
            this.releaseSprite(11);
            this.drawPausePrompt(40);
            if (!this.loadSprite(6, "gn_sm_common")) {
                return false;
            }
            if (!this.loadSprite(12, "sm_shadows")) {
                return false;
            }
            this.drawPausePrompt(50);
            if (!this.loadSprite(7, GameController.characterNames[this.player.dir] + "/" + "sm_" + GameController.characterNames[this.player.dir])) {
                return false;
            }
            this.drawPausePrompt(60);
            if (this.aiLevel == 0 && !this.loadSprite(8, GameController.characterNames[this.player2.dir] + "/" + "sm_" + GameController.characterNames[this.player2.dir])) {
                return false;
            }
            this.drawPausePrompt(70);
            // frameTable2[dir][0] non-zero means the character has a gn_ sprite set. Entry [1] is
            // the name index used for its folder and file.
            if (GameController.frameTable2[this.player.dir][0] != 0 && !this.loadSprite(9, GameController.characterNames[GameController.frameTable2[this.player.dir][1]] + "/" + "gn_sm_" + GameController.characterNames[GameController.frameTable2[this.player.dir][1]])) {
                return false;
            }

            if (this.aiLevel == 0 && GameController.frameTable2[this.player2.dir][0] != 0) {
                if (!this.loadSprite(10, GameController.characterNames[GameController.frameTable2[this.player2.dir][1]] + "/" + "gn_sm_" + GameController.characterNames[GameController.frameTable2[this.player2.dir][1]])) {
                    return false;
                }
            }
            this.drawPausePrompt(80);
            // the character at index 1 uses the effect sprites of the one at index 0
            int effect1char = 0;
            if (this.player.dir == 1) {
                effect1char = -1;
            }
            // The folder still comes from frameTable2[dir][1], but the file name uses the shifted
            // index. For example, dir 1 gives ex_sm_ryu.
            if (GameController.frameTable2[this.player.dir][2] != 0 && !this.loadSprite(15, GameController.characterNames[GameController.frameTable2[this.player.dir][1]] + "/" + "ex_sm_" + GameController.characterNames[this.player.dir + effect1char])) {
                return false;
            }
            int effect2char = 0;
            if (this.player2.dir == 1) {
                effect2char = -1;
            }
            if (this.aiLevel == 0 && GameController.frameTable2[this.player2.dir][2] != 0 && !this.loadSprite(16, GameController.characterNames[GameController.frameTable2[this.player2.dir][1]] + "/" + "ex_sm_" + GameController.characterNames[this.player2.dir + effect2char])) {
                return false;
            }
            this.drawPausePrompt(90);
            this.attackMode = 0;
            // State 4103 starts a fresh match, clearing both win counts.
            if (this.state == 4103) {
                this.roundCount = 0;
                this.player.wins = 0;
                this.player2.wins = 0;
                this.setPendingTrack((byte)3);
            }
            else if (this.state == 400 || this.state == 34715) {
                this.fadeCounter = 0;
                this.buttonHeld = false;
                this.confirmPressed = true;
                if (this.aiLevel == 0) {
                    // Versus characters 0 to 15 get tracks 5 to 20. Every bonus level shares track
                    // 21.
                    this.setPendingTrack((byte)(5 + this.characterType));
                }
                else {
                    this.setPendingTrack((byte)21);
                }
            }
            else if (this.state == 26913) {
                this.fadeCounter = 0;
                this.buttonHeld = false;
                this.confirmPressed = true;
            }
            if (this.bonusRound) {
                this.score3 = 0;
            }
            // Versus normally gets 99999 and bonus levels 40999. A non-zero
            // sprites[2].entries[1].count switches versus to -1.
            if (this.sprites[2].rooms[1].spacing != 0 && this.aiLevel == 0) {
                this.timeLeft = -1L;
            }
            else if (this.aiLevel == 0) {
                this.timeLeft = 99999L;
            }
            else {
                this.timeLeft = 40999L;
            }
            this.stageBonus = 0;
            this.fadeLevel = 0;
            this.player.frame = 0;
            this.player.tick = 0;
            this.player.phase = 0;
            this.player.state = 0;
            this.player.enemyCount = 0;
            this.player.wave = 0;
            if (this.aiLevel == 0 || this.aiLevel == 1) {
                // This centres player 1 at one third of the board. For example, boardWidth 3000
                // and actor width 200 give 1000 - 100 = 900. Bonus levels 3 and 2 use one sixth
                // and one eighth instead.
                this.player.spawnTimer = this.boardWidth / 3 - GameController.actorBounds[this.player.dir][0] / 2;
            }
            else if (this.aiLevel == 3) {
                this.player.spawnTimer = this.boardWidth / 6 - GameController.actorBounds[this.player.dir][0] / 2;
            }
            else if (this.aiLevel == 2) {
                this.player.spawnTimer = this.boardWidth / 8 - GameController.actorBounds[this.player.dir][0] / 2;
            }
            // height was zeroed above, so this equals groundY + viewHeight - 10. For example, 20 +
            // 96 - 10 = 106. height * 45 is a 16.16 fixed-point lift.
            this.player.lives = this.groundY + this.viewHeight - 10 - (this.player.wave * 45 >> 16);
            // This converts board units to pixels, multiplying first. For example, 900 * 176 /
            // 3000 = 52. The product boardX * stageWidth must stay within int range.
            this.player.score = this.player.spawnTimer * this.stageWidth / this.boardWidth;
            if (this.aiLevel != 0) {
                // Only bonus levels move the camera to player 1. Versus keeps the zeroed camera
                // set at the start.
                this.updateCamera(this.player);
            }
            this.player.bulletCount = 0;
            this.player.cooldown = 0;
            this.player.shield = 0;
            this.player.energy = 0;
            this.player.ammo = 0;
            this.player.weapon = 0;
            this.player.combo = 96;
            this.player.maxCombo = 0;
            this.player.settings.musicVolume = 0;
            this.player.settings.sfxVolume = 0;
            this.player.settings.brightness = 0;
            this.player.settings.keyRepeat = 0;
            this.player.settings.language = 127;
            this.player.settings.controlScheme = 0;
            this.player.settings.saveSlot = 0;
            this.player.settings.subtitles = false;
            this.player.stats.startX = 0;
            this.player.stats.startY = 0;
            this.player.stats.kind = 0;
            this.player.stats.endY = 127;
            this.player.stats.speed = 0;
            this.player.stats.damage = 0;
            this.player.stats.lifetime = 0;
            this.player.stats.endX = 0;
            for (i = 0; i < 3; ++i) {
                this.player.entities[i].left = 0;
                this.player.entities[i].top = 0;
                this.player.entities[i].right = 127;
                this.player.entities[i].bottom = 0;
                this.player.entities[i].index = 0;
                this.player.entities[i].stamp = 0L;
            }
            // startFacing must be copied after facing is set.
            this.player.cameraDir = this.player.shield;
            // Each fighter points at the other. Both links are set here so neither refers to a
            // fighter from an earlier fight.
            this.player.parent = this.player2;
            this.player.startTime = 0L;
            this.player.pending = 0;
            this.player.lastTime = 0L;
            // The three blink phases start 7 apart.
            this.player.history[0] = 0;
            this.player.history[1] = 7;
            this.player.history[2] = 14;
            this.player.elapsed = 0L;
            this.player.mode = 127;
            this.player.fullscreen = false;
            this.player.showHud = false;
            this.player.muted = false;
            this.player.paused = false;
            this.player.gameOver = false;
            this.player.victory = false;
            this.player.debug = false;
            this.player.vibrate = false;
            this.player.tutorial = true;
            this.player.hint = true;
            this.player.menu = false;
            this.player.dialog = false;
            this.player.loading = false;
            this.player.saving = false;
            this.player.cheats = false;
            this.player.invincible = false;
            this.player.fastMode = false;
            this.player.difficulty = 0;
            this.player2.frame = 0;
            this.player2.tick = 0;
            this.player2.phase = 0;
            this.player2.state = 0;
            this.player2.enemyCount = 0;
            this.player2.wave = 0;
            if (this.aiLevel == 0) {
                // This centres player2 at two thirds. For example, boardWidth 3000 gives 6000 / 3
                // - 100 = 1900.
                this.player2.spawnTimer = (this.boardWidth << 1) / 3 - GameController.actorBounds[this.player2.dir][0] / 2;
            }
            else if (this.aiLevel == 3) {
                // (v << 16) / 128 / 2 equals v * 256. For example, animFrames[0][2] = 40 places
                // player2 10240 units left of the board centre. This indexes animFrames, which is
                // filled only in the aiLevel 3 branch.
                this.player2.spawnTimer = this.boardWidth / 2 - (GameController.animFrames[0][2] << 16) / 128 / 2;
            }
            else if (this.aiLevel == 2) {
                // There is no halving here, so v << 8 also equals v * 256. For example,
                // animTable[3][2] = 40 subtracts 10240. For aiLevel 1, player2.boardX is not
                // assigned and keeps its previous value.
                this.player2.spawnTimer = this.boardWidth / 2 - (GameController.animTable[3][2] << 8);
            }
            this.player2.lives = this.groundY + this.viewHeight - 10 - (this.player2.wave * 45 >> 16);
            this.player2.score = this.player2.spawnTimer * this.stageWidth / this.boardWidth;
            this.player2.bulletCount = 0;
            this.player2.cooldown = 0;
            this.player2.shield = 1;
            this.player2.energy = 0;
            this.player2.ammo = 0;
            this.player2.weapon = 0;
            this.player2.combo = 96;
            this.player2.maxCombo = 0;
            this.player2.settings.musicVolume = 0;
            this.player2.settings.sfxVolume = 0;
            this.player2.settings.brightness = 0;
            this.player2.settings.keyRepeat = 0;
            this.player2.settings.language = 127;
            this.player2.settings.controlScheme = 0;
            this.player2.settings.saveSlot = 0;
            this.player2.settings.subtitles = false;
            this.player2.stats.startX = 0;
            this.player2.stats.startY = 0;
            this.player2.stats.endY = 127;
            this.player2.stats.kind = 1;
            this.player2.stats.speed = 0;
            this.player2.stats.damage = 0;
            this.player2.stats.lifetime = 0;
            this.player2.stats.endX = 0;
            for (i = 0; i < 3; ++i) {
                this.player2.entities[i].left = 0;
                this.player2.entities[i].top = 0;
                this.player2.entities[i].right = 127;
                this.player2.entities[i].bottom = 0;
                this.player2.entities[i].index = 0;
                this.player2.entities[i].stamp = 0L;
            }
            this.player2.cameraDir = this.player2.shield;
            this.player2.parent = this.player;
            this.player2.startTime = 0L;
            this.player2.pending = 0;
            this.player2.lastTime = 0L;
            this.player2.history[0] = 0;
            this.player2.history[1] = 7;
            this.player2.history[2] = 14;
            this.player2.elapsed = 0L;
            this.player2.mode = 127;
            // Player2 is marked CPU-controlled even when aiLevel is 0.
            this.player2.fullscreen = true;
            this.player2.showHud = false;
            this.player2.muted = false;
            this.player2.paused = false;
            this.player2.gameOver = false;
            this.player2.victory = false;
            this.player2.debug = false;
            this.player2.vibrate = false;
            this.player2.tutorial = true;
            this.player2.hint = true;
            this.player2.menu = false;
            this.player2.dialog = false;
            this.player2.loading = false;
            this.player2.saving = false;
            this.player2.cheats = false;
            this.player2.invincible = false;
            this.player2.fastMode = false;
            this.player2.difficulty = 0;
            // gameActive is raised only after both fighters are fully reset. Leaving mode 2 or 6
            // clears it again in the switch above.
            this.gameActive = true;
            this.stateStart = System.currentTimeMillis();
            // In versus with state 34715, player2 moves to a quarter of the board and faces the
            // same way as player 1. This overrides the two-thirds placement above, so it must come
            // after it.
            if (this.state == 34715 && this.aiLevel == 0) {
                this.player2.spawnTimer = this.boardWidth / 4;
                this.player2.score = this.player2.spawnTimer * this.stageWidth / this.boardWidth;
                this.player2.shield = 0;
            }
            this.drawPausePrompt(100);
        }
        else if (this.nextScreen == 6) {
            // Mode 6 loads only player2's six sections and its background. It draws the track and
            // frees the background, and no fighter state is reset.
            this.characterType = this.player2.dir;
            // Unlike mode 2, this compares state with 34715 itself, not bit 0x8000.
            if (this.state != 34715) {
                this.viewHeight = maxValue(this.screenHeight, 96);
            }
            else {
                this.viewHeight = 96;
            }
            this.cameraX = this.screenWidth - this.stageWidth >> 1;
            this.groundY = getItemOffset((short)2);
            try {
                final String stageStr = "/21/" + GameController.characterNames[this.player2.dir] + "/sm_" + GameController.characterNames[this.player2.dir] + ".bin";
                is = this.getClass().getResourceAsStream(stageStr);
                dis = new DataInputStream(is);
                for (i = 0; i < GameController.roundData[this.player2.dir][0]; ++i) {
                    for (int j = 0; j < 9; ++j) {
                        this.player2.mapA[i][j] = dis.readShort();
                    }
                }
                for (i = 0; i < GameController.roundData[this.player2.dir][1]; ++i) {
                    for (int j = 0; j < 5; ++j) {
                        short b = dis.readByte();
                        if (b < 0) {
                            b += 256;
                        }
                        this.player2.mapB[i][j] = b;
                    }
                }
                for (i = 0; i < GameController.roundData[this.player2.dir][2]; ++i) {
                    for (int j = 0; j < 7; ++j) {
                        this.player2.mapC[i][j] = dis.readShort();
                    }
                }
                for (i = 0; i < GameController.roundData[this.player2.dir][3]; ++i) {
                    for (int j = 0; j < 5; ++j) {
                        this.player2.mapD[i][j] = dis.readShort();
                    }
                }
                for (i = 0; i < GameController.roundData[this.player2.dir][4]; ++i) {
                    for (int j = 0; j < 6; ++j) {
                        this.player2.mapE[i][j] = dis.readShort();
                    }
                }
                for (i = 0; i < GameController.roundData[this.player2.dir][5]; ++i) {
                    for (int j = 0; j < 4; ++j) {
                        this.player2.bitmap[i][j] = dis.readByte();
                    }
                }
            }
            catch (Exception e2) {
                return false;
            }
            finally {
                try {
                    if (dis != null) {
                        dis.close();
                    }
                    if (is != null) {
                        is.close();
                    }
                }
                catch (IOException ex9) {}
            }
            if (!this.loadSprite(11, GameController.characterNames[this.characterType] + "/" + "bg_sm_" + GameController.characterNames[this.characterType])) {
                return false;
            }
            this.drawPausePrompt(20);
            this.drawTrack();
            this.releaseSprite(11);
            this.drawPausePrompt(100);
            this.fadeCounter = 0;
            this.buttonHeld = false;
            this.confirmPressed = true;
        }
        // Reached only when every load succeeded. gameMode records which resources are now held,
        // so the next call's switch knows which slots to release. currentState 5 is the state that
        // follows loading.
        this.gameMode = this.nextScreen;
        this.nextScreen = 5;
        return true;
    }


}
