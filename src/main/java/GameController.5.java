import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.PlayerListener;

/**
 * Main game controller (MIDP canvas).
 * Extends GameCanvas and implements Runnable and PlayerListener.
 */
public final class GameController extends GameCanvas implements Runnable, PlayerListener {

    private static String version = "v1.0.1";
    private static boolean initialized = false;
    private static short[] idleFrames       = { (short)0, (short)5, (short)6, (short)7 };
    private static short[] altTileIndexes   = { (short)8, (short)9 };
    private static short[] blockMoves       = { (short)10, (short)11 };
    private static short[] frameGroupD      = { (short)0, (short)1, (short)2 };
    private static short[][] animFrames = new short[0][];
    private static short[] actionKeys = { (short)11, (short)12, (short)13 };
    private static String[] characterNames = {
        "ryu", "ken", "ehonda", "chunli", "blanka", "zangief", "guile", "dhalsim",
        "balrog", "vega", "sagat", "bison", "cammy", "thawk", "long", "dj"
    };
    private static int stageIndex = 0;
    private static int roundLimit = 12;
    private static int cellSize  = 7;
    private static int cellSize2 = 8;
    private static byte[] charWidths = new byte[]{(byte)3,(byte)9,(byte)6};
    private static byte[] blockTypes = new byte[]{(byte)5,(byte)8,(byte)7};
    private static short[] defaultCodes = { (short)0, (short)0, (short)13 };
    private static char[][] textLines;
    private static byte[] byteBuffer;
    private static byte[][] attackTable;
    private static byte[][] arcOffsets;
    private static int[][] frameData;
    private static int[][] animTable2;
    private static short[] levelCodes;
    private static short[] charWidths2;
    private SSF2 midlet;
    private Graphics screenGraphics;
    private int[] keyBuffer = new int[16];
    private int[] indexToSlot = new int[16];
    private Flags carState;
    private Tilemap[] effects = new Tilemap[20];
    private int fireballCount;
    private boolean confirmPending;
    private int bestScore2;
    private boolean bonusRound;
    private int aiLevel;
    private boolean[] bonusClaimed = new boolean[3];
    private Graphics bufferGraphics;
    private Image backBuffer;
    private boolean drawingToBuffer;
    private boolean running;
    private boolean paused;
    private boolean inMenu;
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
    private long deltaTime;
    private int cameraX2;
    private int cameraY;
    private boolean gameActive;
    private int sleepTime;
    private Dungeon[] sprites;
    private byte activePanel;
    private byte[] dataBytes;
    private byte pendingAction;
    private byte currentTrack;
    private byte knockedDown;
    private byte deathCause;
    private int cursorPos;
    private boolean connected;
    private boolean downloading;
    private Image[] cachedImages = new Image[20];
    private boolean attacking;
    private boolean[] cleared;
    private boolean[] keyPressed;
    private GameEngine player = new GameEngine(this);
    private GameEngine player2 = new GameEngine(this);
    private Timer[] noteQueue;
    private byte exitCode;
    private long lastHitTime;
    private int areaWidth;
    private int areaHeight;
    private int stageWidth;
    private int viewHeight;
    private int boardWidth;
    private boolean optionsDirty;
    private boolean aiEnabled;
    private boolean dirty;
    private byte[] fontData;
    private long stopKeyTime;
    private boolean needsClear;
    private String cheatCode;
    private boolean hasBonusSlot = true;
    private int displayMode = 0;

    private long currentTime2;

    // --- MRC settings read from the application properties ---
    private String subscriberId;
    private String appId;
    private long connectTime;
    private long confirmValidity;
    private long gracePeriod;
    private boolean showSubscriptionError;
    private boolean subscriptionConfirmed;

    /**
     * Initializes the canvas, game state and resources; returns true even when loading stops early.
     */
    private boolean initGame() {
        InputStream openingInput = null;
        DataInputStream openingData = null;
        running = true;
        inMenu = false;
        paused = false;

        // MRC is enabled only when the property is "true"; a missing property disables it
        try {
            // getAppProperty returns null for a missing property, so toLowerCase throws and the
            // catch turns MRC off. The test ignores case, so "TRUE" also enables it.
            if (midlet.getAppProperty("CAPCOM_ENABLE_MRC").toLowerCase().equals("true")) {
                initialized = true;
            } else {
                initialized = false;
            }
        } catch (Exception mrcErr) {
            initialized = false;
        }

        // The GMG name property holds the key of the property with the cheat string
        String gmgLabel = midlet.getAppProperty("CAPCOM-GMG-Name");
        // The cheat string is looked up in two steps: the GMG name property holds the key of the
        // property with the cheat text. If the name property is missing, cheatCode stays null.
        cheatCode = (gmgLabel != null) ? midlet.getAppProperty(gmgLabel) : null;
        
        // Display property is read but its value is not used
        String displayPriority = midlet.getAppProperty("CAPCOM-GMG-Display");
        boolean gmgDisplay = false;
        if (displayPriority != null) {
            gmgDisplay = displayPriority.equals("true");
        }
        
        // Set bonus menu visibility
        if (cheatCode != null) {
            // Any cheat code hides the bonus slot, and this flag later decides displayMode and the
            // room count of dungeons[0].
            hasBonusSlot = false;
        }
        
        // Set screen dimensions
        setFullScreenMode(true);
        bestScore2 = 50000;
        bonusClaimed[0] = false;
        bonusClaimed[1] = false;
        bonusClaimed[2] = false;
        screenWidth = getWidth();
        screenHeight = getHeight();
        centerX = screenWidth / 2;
        centerY = screenHeight / 2;
        // The stage and view sizes come from the screen size combined with the 128 by 96 base
        // through maxValue.
        stageWidth = maxValue(screenWidth, 128);
        viewHeight = maxValue(screenHeight, 96);
        // This is the ratio of stageWidth to 128 in 16.16 fixed point. For example, a stage width
        // of 176 gives (176 << 16) / 128 = 90112, which is 1.375 × 65536.
        boardWidth = (stageWidth << 16) / 128;
        sleepTime = 20;
        deltaTime = 20L;
        aiEnabled = false;
        dirty = false;
        currentTime = System.currentTimeMillis();
        currentTime2 = currentTime;
        gameMode = 0;
        gameActive = false;
        paused = false;
        bonusRound = false;
        aiLevel = 0;
        confirmPending = false;
        for (int _i = 0; _i < 20; _i++) {
            effects[_i] = new Tilemap();
            effects[_i].scrollY = 0;
        }
        carState = new Flags();
        cameraX2 = 0;
        cameraY = 0;
        cursorPos = 0;
        connected = false;
        downloading = false;
        pendingAction = (byte)22;
        currentTrack = (byte)22;
        knockedDown  = (byte)22;
        deathCause   = (byte)22;
        areaWidth = screenWidth;
        areaHeight = screenHeight;
        noteQueue = new Timer[4];
        for (int _i = 0; _i < 4; _i++) {
            noteQueue[_i] = new Timer();
            noteQueue[_i].limit = 0;
            noteQueue[_i].count = 127;
            noteQueue[_i].elapsedMs = 0L;
        }
        exitCode = 0;
        lastHitTime = 0L;
        stopKeyTime = 0L;
        screenGraphics = getGraphics();
        // The back buffer is sized from stageWidth and viewHeight, so those two must be computed
        // first.
        backBuffer = Image.createImage(stageWidth, viewHeight);
        bufferGraphics = backBuffer.getGraphics();
        drawingToBuffer = false;
        needsClear = false;
        cachedImages = new Image[20];
        for (int _i = 0; _i < 20; _i++) cachedImages[_i] = null;

        // A failed load returns true, so the caller cannot tell a finished init from one that
        // stopped here. The fields assigned after this point keep their previous values.
        if (!loadSprite(0, "font")) {
            return true;
        }
        if (!loadSprite(4, "sm_multi")) {
            return true;
        }
        if (!loadSprite(13, "font_sm")) {
            return true;
        }
        fontData = new byte[716];
        try {
            openingInput = this.getClass().getResourceAsStream("/21/font.bin");
            openingData = new DataInputStream(openingInput);
            // Exactly 716 bytes are read. A shorter or missing resource throws, and init returns
            // with fontData only partly filled and everything below left unset.
            for (int _i = 0; _i < 716; _i++)
                fontData[_i] = openingData.readByte();
        } catch (Exception ioErr) {
            return true;
        } finally {
            try {
                if (openingInput != null) openingInput.close();
                if (openingData != null) openingData.close();
            } catch (IOException ioErr2) {
            }
        }

        player.mapA = new short[52][9];
        player.mapB = new short[95][5];
        player.mapC = new short[211][7];
        player2.mapA = new short[52][9];
        player2.mapB = new short[95][5];
        player2.mapC = new short[211][7];
        player2.bitmap = new byte[34][4];
        player2.mapD = new short[28][5];
        player2.mapE = new short[79][6];
        sprites = new Dungeon[26];
        for (int _i = 0; _i < 26; _i++) sprites[_i] = new Dungeon();
        displayMode = hasBonusSlot ? 1 : 0;

        // With the bonus slot shown, displayMode is 1 and this dungeon gets 7 rooms. With a cheat
        // code present, it gets 8.
        sprites[0].roomCount = 8 - displayMode;
        sprites[0].depth = 0;
        sprites[0].width = 0;
        sprites[0].height = -1;
        sprites[25].roomCount = 6;
        sprites[25].depth = 0;
        sprites[25].width = 0;
        sprites[25].height = -1;
        sprites[1].roomCount = 3;
        sprites[1].depth = 0;
        sprites[1].width = 0;
        sprites[1].height = -1;
        sprites[2].roomCount = 7;
        sprites[2].depth = 0;
        sprites[2].width = 0;
        sprites[2].height = -1;
        sprites[3].roomCount = 20;
        sprites[3].depth = 0;
        sprites[3].width = 0;
        sprites[3].height = -1;
        sprites[6].roomCount = 1;
        sprites[6].depth = 0;
        sprites[6].width = 0;
        sprites[6].height = -1;
        sprites[7].roomCount = 1;
        sprites[7].depth = 0;
        sprites[7].width = 0;
        sprites[7].height = -1;
        sprites[8].roomCount = 1;
        sprites[8].depth = 0;
        sprites[8].width = 0;
        sprites[8].height = -1;
        sprites[9].roomCount = 1;
        sprites[9].depth = 0;
        sprites[9].width = 0;
        sprites[9].height = -1;
        sprites[10].roomCount = 1;
        sprites[10].depth = 0;
        sprites[10].width = 0;
        sprites[10].height = -1;
        sprites[11].roomCount = 1;
        sprites[11].depth = 0;
        sprites[11].width = 0;
        sprites[11].height = -1;
        sprites[12].roomCount = 1;
        sprites[12].depth = 0;
        sprites[12].width = 0;
        sprites[12].height = -1;
        sprites[13].roomCount = 1;
        sprites[13].depth = 0;
        sprites[13].width = 0;
        sprites[13].height = -1;
        sprites[14].roomCount = 1;
        sprites[14].depth = 0;
        sprites[14].width = 0;
        sprites[14].height = -1;
        sprites[15].roomCount = 1;
        sprites[15].depth = 0;
        sprites[15].width = 0;
        sprites[15].height = -1;
        sprites[16].roomCount = 1;
        sprites[16].depth = 0;
        sprites[16].width = 0;
        sprites[16].height = -1;
        sprites[17].roomCount = 1;
        sprites[17].depth = 0;
        sprites[17].width = 0;
        sprites[17].height = -1;
        sprites[18].roomCount = 1;
        sprites[18].depth = 0;
        sprites[18].width = 0;
        sprites[18].height = -1;
        sprites[19].roomCount = 1;
        sprites[19].depth = 0;
        sprites[19].width = 0;
        sprites[19].height = -1;
        sprites[20].roomCount = 1;
        sprites[20].depth = 0;
        sprites[20].width = 0;
        sprites[20].height = -1;
        sprites[21].roomCount = 1;
        sprites[21].depth = 0;
        sprites[21].width = 0;
        sprites[21].height = -1;
        sprites[22].roomCount = 1;
        sprites[22].depth = 0;
        sprites[22].width = 0;
        sprites[22].height = -1;
        sprites[23].roomCount = 1;
        sprites[23].depth = 0;
        sprites[23].width = 0;
        sprites[23].height = -1;
        sprites[24].roomCount = 1;
        sprites[24].depth = 0;
        sprites[24].width = 0;
        sprites[24].height = -1;
        sprites[4].roomCount = 1;
        sprites[4].depth = 0;
        sprites[4].width = 0;
        sprites[4].height = -1;
        // The rooms arrays are sized from roomCount, so every roomCount must be set before this
        // loop. The code below writes rooms[0] to rooms[3] of dungeons[2], which needs roomCount
        // of at least 4 there (it is 7).
        for (int _i = 0; _i < sprites.length; _i++) {
            sprites[_i].rooms = new TextBuffer[sprites[_i].roomCount];
            for (int _j = 0; _j < sprites[_i].roomCount; _j++)
                sprites[_i].rooms[_j] = new TextBuffer();
        }
        // ---- Menu/settings init ----
        activePanel = 0;
        colorIndex  = (byte) 2;
        colorIndex2 = (byte) 2;
        // With colorIndex and colorIndex2 both at 2, this picks charWidths[2] = 6 and
        // blockTypes[2] = 7 for both sets of text metrics.
        charWidth   = charWidths[colorIndex];
        lineHeight  = blockTypes[colorIndex];
        columnGap     = charWidths[colorIndex2];
        lineHeight2 = blockTypes[colorIndex2];
        fontId      = 2;
        if (colorIndex2 == 1) {
            stageIndex = 58;
            roundLimit = 13;
            cellSize   = 11;
            cellSize2  = 12;
        }
        attacking = false;
        for (int _i = 0; _i < 3; _i++) {
            player.entities[_i] = new Snapshot();
            player2.entities[_i] = new Snapshot();
        }
        cleared = new boolean[16];
        keyPressed = new boolean[16];
        // All 16 slots enabled
        keyPressed[0] = true;  keyPressed[1] = true;  keyPressed[2] = true;
        keyPressed[3] = true;  keyPressed[4] = true;  keyPressed[5] = true;
        keyPressed[6] = true;  keyPressed[7] = true;  keyPressed[8] = true;
        keyPressed[9] = true;  keyPressed[10] = true; keyPressed[11] = true;
        keyPressed[12] = true; keyPressed[13] = true; keyPressed[14] = true;
        keyPressed[15] = true;
        // MRC: carrier id, app id and the check/lock periods in days
        if (initialized) {
            // This may be null when the property is absent. No fallback is applied here.
            subscriberId = midlet.getAppProperty("CarrierDeviceId");
            appId = midlet.getAppProperty("mrc-appid");
            if (appId == null) {
                // A missing mrc-appid property leaves this literal as the app id.
                appId = "YOUR_MRC_APP_ID";
            }
            // reset confirm state every launch
            connectTime = 0L;
            showSubscriptionError = false;
            subscriptionConfirmed = false;
            confirmValidity = 0L;
            gracePeriod = 0L;
            try {
                confirmValidity = Integer.parseInt(midlet.getAppProperty("mrc-check"));
                // The day count is parsed as an int and then widened to long before the multiply,
                // because 30 days is 2,592,000,000 ms, which is beyond int range. A missing or
                // non-numeric mrc-check throws before mrc-lock is read, so both periods stay 0. A
                // bad mrc-lock alone leaves only the lock period at 0.
                confirmValidity *= 86400000L;  // ms per day
                gracePeriod = Integer.parseInt(midlet.getAppProperty("mrc-lock"));
                gracePeriod *= 86400000L;  // ms per day
            } catch (NumberFormatException _notUsed) {
            }
        }
        // ===== slot mapping: keyBuffer + indexToSlot =====
        int _idx = 0;
        // -1 marks an unused position in both tables, and this reset must run before the fill
        // loop.
        for (int _i = 0; _i < 16; _i++) {
            keyBuffer[_i] = -1;
            indexToSlot[_i] = -1;
        }
        // The enabled slots are packed in order. keyBuffer[k] is the k-th enabled slot, and
        // indexToSlot is its inverse. Since all 16 slots are enabled above, both tables end up as
        // the identity mapping 0..15.
        for (int _i = 0; _i < 16; _i++) {
            if (keyPressed[_i]) {
                keyBuffer[_idx] = _i;
                indexToSlot[_i] = _idx;
                _idx++;
            }
        }
        // ===== load settings and resources =====
        dataBytes = new byte[83];
        newGame();
        loadState();
        if (!loadTables()) {
            return true;
        }
        if (!loadMenuData()) {
            return true;
        }
        // When optionsDirty is set, the defaults 2, 0 and 2 are written both to the rooms and back
        // into dataBytes, so the two copies agree. Otherwise the rooms take the stored bytes.
        sprites[2].rooms[0].spacing = (byte) (optionsDirty ? 2 : dataBytes[55]);
        sprites[2].rooms[1].spacing = (byte) (optionsDirty ? 0 : dataBytes[60]);
        if (optionsDirty) {
            dataBytes[55] = (byte) 2;
            dataBytes[60] = (byte) 0;
        }
        sprites[2].rooms[2].spacing = (byte) 0;
        sprites[2].rooms[3].spacing = (byte) (optionsDirty ? 2 : dataBytes[62]);
        if (optionsDirty) dataBytes[62] = (byte) 2;
        setScreenState((byte) 4, 99);
        // ===== Reset runtime management =====
        exitCode = 0;
        lastHitTime = 0L;
        stopKeyTime = 0L;
        loadStage();

        return true;
    }
}
