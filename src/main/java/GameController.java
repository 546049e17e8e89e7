import java.io.InputStream;
import java.util.Random;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.rms.RecordStore;

/**
 * Serves as the drawing canvas, as the body of a thread through Runnable (gameThread holds a
 * Thread), and as the receiver of media player events through PlayerListener.
 */
public final class GameController extends GameCanvas implements Runnable,
		PlayerListener {
	private static String version = "v1.0.1";
	private static boolean debugBuild = false;
	/**
	 * These start as empty arrays rather than null, so reading length before they are filled gives
	 * zero instead of throwing. The same holds for animTable and animFrames.
	 */
	private static short[][] frameGroups = new short[0][];
	private static short[] idleFrames = { 1, 2, 3, 4 };
	private static short[] altTileIndexes = { 0, 5, 6, 7 };
	private static short[] blockMoves = { 8, 9 };
	private static short[] cornerIds = { 10, 11 };
	/**
	 * This is a permutation of 0 to 10, with each value appearing exactly once.
	 */
	private static int[] animOrder = { 7, 8, 3, 4, 5, 6, 9, 10, 0, 1, 2 };
	private static short[][] animTable = new short[0][];
	private static short[] frameGroupD = { 0, 1, 2 };
	private static short[][] animFrames = new short[0][];
	private static short[] actionKeys = { 11, 12, 13 };
	/**
	 * There are sixteen names, and characterGrid, roundData, spawnPoints and paletteMap each hold
	 * sixteen entries as well. The grid spans columns 0 to 5 and rows 0 to 2, which leaves cells
	 * (0,0) and (5,0) unused.
	 */
	private static String[] characterNames = { "ryu", "ken", "ehonda", "chunli",
			"blanka", "zangief", "guile", "dhalsim", "balrog", "vega", "sagat",
			"bison", "cammy", "thawk", "long", "dj" };
	private static int stageIndex = 0;
	private static int roundLimit = 12;
	private static int cellSize = 7;
	private static int cellSize2 = 8;
	// column and row of each character on the selection grid
	private static int[][] characterGrid = { { 1, 0 }, { 1, 1 }, { 2, 0 },
			{ 2, 1 }, { 3, 0 }, { 3, 1 }, { 4, 0 }, { 4, 1 }, { 0, 1 },
			{ 5, 1 }, { 0, 2 }, { 5, 2 }, { 4, 2 }, { 1, 2 }, { 2, 2 },
			{ 3, 2 } };
	/**
	 * charWidths through defaultCodes each hold three entries. attackTypes and blockTypes
	 * currently carry identical values.
	 */
	private static byte[] charWidths = { 3, 9, 6 };
	private static byte[] attackTypes = { 5, 8, 7 };
	private static byte[] blockTypes = { 5, 8, 7 };
	private static byte[] alignModes = { 0, 1, 1 };
	private static short[] defaultCodes = { 0, 0, 13 };
	/**
	 * This table has sixteen rows of six values, and every row has 52 in its first column and 34
	 * in its last.
	 */
	private static short[][] roundData = { { 52, 51, 89, 21, 22, 34 },
			{ 52, 51, 89, 10, 10, 34 }, { 52, 38, 62, 24, 31, 34 },
			{ 52, 57, 98, 27, 31, 34 }, { 52, 38, 60, 20, 23, 34 },
			{ 52, 41, 73, 15, 25, 34 }, { 52, 44, 83, 26, 40, 34 },
			{ 52, 45, 68, 14, 25, 34 }, { 52, 32, 60, 12, 30, 34 },
			{ 52, 39, 69, 11, 14, 34 }, { 52, 42, 75, 17, 18, 34 },
			{ 52, 47, 86, 14, 18, 34 }, { 52, 84, 211, 13, 15, 34 },
			{ 52, 66, 194, 11, 13, 34 }, { 52, 62, 154, 15, 14, 34 },
			{ 52, 68, 185, 18, 16, 34 } };
	/**
	 * Rows 10 and 11 hold the same point, and row 8 is at the origin.
	 */
	private static short[][] spawnPoints = { { 86, 0 }, { 27, 0 }, { 74, 4 },
			{ 97, 22 }, { 7, 30 }, { 58, 1 }, { 15, 15 }, { 54, 19 }, { 0, 0 },
			{ 43, 30 }, { 67, 18 }, { 67, 18 }, { 41, 8 }, { 3, 15 },
			{ 83, 28 }, { 30, 15 } };
	private static byte[] paletteMap = { 3, 4, 3, 2, 5, 0, 4, 1, 4, 7, 6, 6,
			8, 9, 10, 11 };
	private static char[][] textLines;
	private static byte[] byteBuffer;
	private static byte[] byteBuffer2;
	private static byte[][] attackTable;
	private static short[][] frameTable2;
	private static byte[][] arcOffsets;
	private static int[][] actorBounds;
	private static int[] frameDurations;
	private static int[][] frameData;
	private static int[][] frameRects;
	private static int[] frameSizes;
	private static short[][] animFrames2;
	private static int[][] animTable2;
	private static byte[][][] animationData;
	private static short[] frameIndexes;
	private static short[] tileIndexes;
	private static short[] effectIndexes;
	private static String[] stringTable;

	private SSF2 midlet;

	private Graphics screenGraphics;

	private int[] keyBuffer = new int[16];

	private int[] indexToSlot = new int[16];

	private GameEngine player;

	private Timer[] flash = new Timer[20];

	private GameState[] fire = new GameState[10];

	private long lastEventTime;

	private int cameraX;

	private int cameraY;

	private boolean running;

	private int stateIndex;

	private boolean paused;

	private int screenWidth;

	private int screenHeight;

	private boolean stateChanged;

	private long frameStart;

	private long frameDelay;

	private int menuIndex;

	private int menuCount;

	private int menuTop;

	private int menuScroll;

	private long stateStart;

	private int timerValue;

	private int roundNumber;

	private int roundTime;

	private boolean roundOver;

	private int winner;

	private boolean[] optionFlags = new boolean[3];

	private boolean drawingToBuffer;

	private Graphics bufferGraphics;

	private Image backBuffer;

	private boolean bufferReady;

	private Runtime runtime = Runtime.getRuntime();

	private Random random = new Random();

	private boolean soundEnabled;

	private boolean vibrateEnabled;

	private boolean musicEnabled;

	private byte player1Index;

	private byte player2Index;

	private byte selectedStage;

	private byte difficulty;

	private byte gameMode;

	private byte matchRounds;

	private byte roundsWonP1;

	private byte roundsWonP2;

	private byte colorIndex;

	private int shakeX;

	private int shakeY;

	private int shakeTimer;

	private int flashTimer;

	private long matchStart;

	private long pauseStart;

	private long lastKeyTime;

	private int textX;

	private int textY;

	private int textLength;

	private boolean textDirty;

	/**
	 * The buffer has a fixed capacity of 72 characters.
	 */
	private char[] textBuffer = new char[72];

	private int textIndex;

	private Tilemap[] effects;

	private byte loadStep;

	private RecordStore recordStore;

	private byte[] recordData;

	private Player musicPlayer;

	private byte currentTrack;

	private byte pendingTrack;

	private byte volume;

	private byte soundState;

	private int loopCount;

	private boolean musicPlaying;

	private boolean musicLoaded;

	private Image[] cachedImages = new Image[20];

	private boolean imagesDirty;

	private boolean assetsLoaded;

	private long loadStart;

	private boolean[] keyPressed;

	private boolean[] cleared;

	private int keyCount;

	private byte lastKey;

	/**
	 * Flags receives this while field initializers are still running, so its constructor sees
	 * every field declared below this line at its default value rather than at its initializer.
	 */
	private Flags carState = new Flags(this);

	private Flags altState = new Flags(this);

	private Dungeon[] monster;

	private byte p1Character;

	private byte p2Character;

	private int cursorX;

	private int cursorY;

	private long cursorBlinkTime;

	private int selectTimer;

	private byte selectState;

	private int hitX;

	private int hitY;

	private int hitTimer;

	private long comboTime;

	private int comboCount;

	private int comboDamage;

	private int scoreP1;

	private int scoreP2;

	private int bonusPoints;

	private int bestScore;

	private boolean hitConfirmed;

	private boolean comboActive;

	private int fadeCounter;

	private int fadeStep;

	private boolean fightActive;

	private boolean bonusRound;

	private boolean scoreSaved;

	/**
	 * Five scores sit beside five four-character names, so the two arrays have the same length.
	 */
	private int[] highScores = new int[5];

	private char[][] highScoreNames = new char[5][4];

	private int clipLeft;

	private int clipTop;

	private int clipRight;

	private int clipBottom;

	private int layoutMode;

	/**
	 * These one-element arrays let a method hand back extra int results by writing index 0, since
	 * Java passes int arguments by value.
	 */
	private int[] outX = new int[1];

	private int[] outY = new int[1];

	private int[] outWidth = new int[1];

	private int[] outHeight = new int[1];

	private int[] outFrame = new int[1];

	private int[] outAnchor = new int[1];

	private int[] outColor = new int[1];

	private int[] outOffset = new int[1];

	private byte[] headerBytes = new byte[4];

	private byte[] candidateIndices = new byte[30];

	private int[] clipSaved = new int[4];

	private byte[] langData;

	private Thread gameThread;

	private long lastFrameTime;

	private boolean threadActive;

	private int frameCounter = 0;

	private int fpsCounter = 0;

	private byte[] keys = { -1, -1 };

	private boolean imagesLoaded = false;

	private int imageCount = 4;

	/**
	 * The array length is fixed here from imageCount, so imageCount must stay declared above this
	 * line because initializers run in order. Changing imageCount later does not resize the array.
	 */
	private Image[] iconImages = new Image[imageCount];

	private String[] labels;

	private String[] characterNames2;

	private String[] hintLabels;

	private String[] altImageNames;

	private String[][] bootText;

	private boolean firstFrame = true;

	private byte langIndex = 0;

	private int loadedLangs = 0;

	private String langStoreName = "SSF2lang";

	private boolean firstRun = true;

	private boolean debugMode = false;

	private String langCode;

	private boolean showIntro = true;

	private int spawnCount = 0;

	private byte exitCode = 0;

	private byte continueCount = 3;

	private boolean noChargeTime = false;

	private boolean netSending = false;

	private boolean netReceiving = false;

	private int leftScrollThreshold;

	private int rightScrollThreshold;

	private long netStartTime;

	private String netStatus;

	private String netError;

	private long requestTime;

	private long responseTime;

	private long timeoutTime;

	private boolean connected;

	private boolean connecting;

	private HttpConnection connection;

	private InputStream inputStream;

	private byte[] dataBytes;

	private int progress;

	private byte[] typeBuffer;

	private byte[] responseBuffer;

	private int responseLength;

	private String checkUrl;

	private int retryCount;

	private int connectTime;
}
