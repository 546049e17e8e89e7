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
	private static boolean initialized = false;
	/**
	 * These start as empty arrays rather than null, so reading length before they are filled gives
	 * zero instead of throwing. The same holds for animTable and animFrames.
	 */
	private static short[][] frameTable = new short[0][];
	private static short[] cornerIds = { 1, 2, 3, 4 };
	private static short[] idleFrames = { 0, 5, 6, 7 };
	private static short[] altTileIndexes = { 8, 9 };
	private static short[] blockMoves = { 10, 11 };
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
	private static int[][] gridCells = { { 1, 0 }, { 1, 1 }, { 2, 0 },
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
	private static char[][] textLines = {{'R', 'Y', 'U'}, {'K', 'E', 'N'}, {'E', '.', 'H', 'O', 'N', 'D', 'A'}, {'C', 'H', 'U', 'N', ' ', 'L', 'I'}, {'B', 'L', 'A', 'N', 'K', 'A'}, {'Z', 'A', 'N', 'G', 'I', 'E', 'F'}, {'G', 'U', 'I', 'L', 'E'}, {'D', 'H', 'A', 'L', 'S', 'I', 'M'}, {'B', 'A', 'L', 'R', 'O', 'G'}, {'V', 'E', 'G', 'A'}, {'S', 'A', 'G', 'A', 'T'}, {'M', '.', 'B', 'I', 'S', 'O', 'N'}, {'C', 'A', 'M', 'M', 'Y'}, {'T', '.', 'H', 'A', 'W', 'K'}, {'F', 'E', 'I', ' ', 'L', 'O', 'N', 'G'}, {'D', 'E', 'E', ' ', 'J', 'A', 'Y'}};
	private static byte[] byteBuffer = 
    {
        5, 7, 3, 6, 2, 4, 8, 9, 10, 11, 1, 12
    };
	private static byte[] keyDirections = 
    {
        10, 4, 2, 5, 0, 3, 1, 6, 7, 8, 9, 11
    };
	private static byte[][] attackTable = 
    {
        {
            0, 0, 20, 6, 0, 0, 20, 6
        },
        {
            0, 0, 20, 6, 0, 0, 20, 6
        },
        {
            0, 6, 31, 6, 0, 12, 31, 6
        },
        {
            20, 0, 25, 6, 20, 0, 25, 6
        },
        {
            0, 18, 27, 6, 0, 24, 27, 6
        },
        {
            31, 6, 28, 6, 31, 12, 28, 6
        },
        {
            31, 18, 21, 6, 31, 18, 21, 6
        },
        {
            20, 0, 25, 6, 20, 0, 25, 6
        },
        {
            31, 18, 21, 6, 31, 18, 21, 6
        },
        {
            31, 6, 28, 6, 31, 12, 28, 6
        },
        {
            20, 0, 25, 6, 20, 0, 25, 6
        },
        {
            0, 6, 31, 6, 0, 12, 31, 6
        },
        {
            0, 0, 20, 6, 0, 0, 20, 6
        },
        {
            0, 6, 31, 6, 0, 12, 31, 6
        },
        {
            20, 0, 25, 6, 20, 0, 25, 6
        },
        {
            0, 0, 20, 6, 0, 0, 20, 6
        }
    };
	private static short[][] frameTable2 = 
    {
        {
            60, 0, 34
        },
        {
            60, 0, 34
        },
        {
            0, 2, 0
        },
        {
            45, 3, 61
        },
        {
            48, 4, 0
        },
        {
            0, 5, 0
        },
        {
            43, 6, 0
        },
        {
            34, 7, 0
        },
        {
            0, 8, 0
        },
        {
            0, 9, 0
        },
        {
            46, 10, 0
        },
        {
            70, 11, 50
        },
        {
            0, 12, 0
        },
        {
            0, 13, 0
        },
        {
            0, 14, 48
        },
        {
            43, 15, 21
        }
    };
	private static byte[][] arcOffsets = 
    {
        {
            0, 0
        },
        {
            1, 0
        },
        {
            2, 1
        },
        {
            4, 1
        },
        {
            7, 2
        },
        {
            10, 2
        },
        {
            13, 1
        },
        {
            15, 1
        },
        {
            16, 0
        },
        {
            17, 0
        },
        {
            17, 0
        },
        {
            16, 0
        },
        {
            15, -1
        },
        {
            13, -1
        },
        {
            10, -2
        },
        {
            7, -2
        },
        {
            4, -1
        },
        {
            2, -1
        },
        {
            1, 0
        },
        {
            0, 0
        },
        {
            0, 0
        },
        {
            0, 0
        },
        {
            0, 0
        },
        {
            0, 0
        },
        {
            0, 0
        },
        {
            0, 0
        },
        {
            0, 0
        },
        {
            0, 0
        }
    };
	private static int[][] actorBounds = 
    {
        {
            10496, 55340
        },
        {
            10496, 55340
        },
        {
            15872, 53156
        },
        {
            12544, 53156
        },
        {
            13824, 55340
        },
        {
            14336, 64000
        },
        {
            11008, 55340
        },
        {
            12544, 55340
        },
        {
            11008, 61152
        },
        {
            14848, 62608
        },
        {
            12544, 66976
        },
        {
            15872, 56784
        },
        {
            10752, 58254
        },
        {
            13056, 69176
        },
        {
            11008, 56798
        },
        {
            11264, 64808
        }
    };
	private static int[] frameDurations = 
    {
        8448, 8448, 12032, 9728, 11520, 12288, 9984, 9984, 9984, 11776, 10752, 9728, 9728, 10240, 9984, 9984
    };
	private static int[][] frameData = 
    {
        {
            0, 10496, 44408
        },
        {
            0, 10496, 44408
        },
        {
            3584, 12288, 48048
        },
        {
            0, 12544, 49504
        },
        {
            0, 13824, 49504
        },
        {
            1024, 13312, 65520
        },
        {
            0, 11008, 50960
        },
        {
            2560, 9984, 53144
        },
        {
            2048, 8960, 55328
        },
        {
            3584, 11264, 52416
        },
        {
            1536, 11008, 66976
        },
        {
            3072, 12800, 58240
        },
        {
            1536, 11200, 48060
        },
        {
            3584, 11264, 53157
        },
        {
            1280, 11520, 49516
        },
        {
            -2816, 13312, 49107
        }
    };
	private static int[][] frameRects = 
    {
        {
            4608, 5888, 26208
        },
        {
            4608, 5888, 26208
        },
        {
            5632, 10240, 33488
        },
        {
            6144, 6400, 24752
        },
        {
            4608, 9216, 18928
        },
        {
            5632, 8704, 29120
        },
        {
            5120, 5888, 30576
        },
        {
            0, 12544, 27664
        },
        {
            5120, 5888, 17472
        },
        {
            6144, 8704, 32760
        },
        {
            5120, 7424, 23296
        },
        {
            4608, 11264, 27664
        },
        {
            6400, 8448, 15291
        },
        {
            2560, 12288, 36409
        },
        {
            5376, 12288, 14563
        },
        {
            7424, 13312, 18932
        }
    };
	private static int[] frameSizes = 
    {
        5376, 5376, 7168, 6912, 2048, 7680, 6912, 1280, 3840, 5888, 5888, 7168, 0, 0, 0, 0
    };
	private static short[][] animFrames2 = 
    {
        {
            1562, -1016, 1406, -1562, 16000, 2000
        },
        {
            1562, -1016, 1406, -1562, 16000, 2000
        },
        {
            1100, -1016, 1300, -1350, 23000, 4000
        },
        {
            1800, -1200, 1406, -1562, 20000, 3000
        },
        {
            1100, -1016, 1300, -1350, 24000, 4500
        },
        {
            1400, -900, 1300, -1350, 15000, 2500
        },
        {
            1600, -1200, 1406, -1562, 18000, 3000
        },
        {
            1100, -1016, 1300, -1350, 14000, 1600
        },
        {
            1562, -1562, 1200, -1300, 16000, 2500
        },
        {
            1800, -1600, 1600, -1700, 21000, 3500
        },
        {
            1200, -1000, 1300, -1400, 15000, 2000
        },
        {
            1800, -1600, 1800, -2000, 20000, 3000
        },
        {
            1800, -1200, 1406, -1562, 18000, 3000
        },
        {
            1100, -1016, 1300, -1350, 16000, 2600
        },
        {
            1600, -1200, 1406, -1562, 17000, 3000
        },
        {
            1400, -900, 1300, -1350, 16000, 2500
        }
    };
	private static int[][] animTable2 = 
    {
        {
            4, 64000, 316, 1
        },
        {
            4, 16000, 0, 0
        },
        {
            4, 64000, 316, 1
        },
        {
            4, 16000, 0, 0
        },
        {
            6, 64000, 316, 1
        },
        {
            4, 16000, 0, 0
        },
        {
            4, 32000, 0, 0
        },
        {
            2, 64000, 322, 1
        },
        {
            4, 16000, 0, 0
        },
        {
            4, 16000, 0, 0
        },
        {
            4, 16000, 0, 0
        },
        {
            3, 16000, 0, 0
        },
        {
            2, 16000, 0, 0
        },
        {
            2, 32000, 0, 0
        },
        {
            2, 64000, 0, 0
        },
        {
            2, 32000, 316, 1
        },
        {
            4, 16000, 0, 0
        },
        {
            2, 64000, 0, 0
        },
        {
            4, 16000, 0, 0
        },
        {
            2, 64000, 316, 1
        },
        {
            2, 16000, 0, 0
        },
        {
            4, 64000, 316, 1
        },
        {
            3, 16000, 0, 0
        },
        {
            4, 64000, 316, 1
        },
        {
            4, 16000, 0, 0
        },
        {
            2, 64000, 0, 0
        }
    };
	private static byte[][][] animationData = 
    {
        {
            {
                0, 0, 13, 13, 2, -1, 0
            },
            {
                0, 0, 0, 0, 0, 0, 0
            },
            {
                13, 0, 15, 11, 0, 0, 0
            },
            {
                0, 0, 0, 0, 0, 0, 0
            }
        },
        {
            {
                28, 0, 8, 8, 8, 2, 0
            },
            {
                36, 0, 5, 12, 11, 0, 0
            },
            {
                41, 0, 8, 14, 8, -1, 0
            },
            {
                49, 0, 11, 15, 5, -2, 0
            }
        },
        {
            {
                24, 7, 19, 7, 0, 0, 4
            },
            {
                0, 19, 17, 4, 5, 4, 1
            },
            {
                24, 0, 19, 7, 4, 0, 0
            },
            {
                0, 15, 17, 4, 2, 0, 4
            }
        },
        {
            {
                17, 15, 8, 8, 18, -1, 0
            },
            {
                19, 0, 5, 13, 21, -3, 0
            },
            {
                11, 0, 8, 14, 18, -4, 0
            },
            {
                0, 0, 11, 15, 15, -4, 0
            }
        },
        {
            {
                19, 115, 13, 7, 0, 0, 0
            },
            {
                0, 0, 0, 0, 0, 0, 0
            },
            {
                16, 92, 14, 9, 0, 0, 0
            },
            {
                0, 0, 0, 0, 0, 0, 0
            },
            {
                16, 83, 15, 9, 0, 0, 0
            },
            {
                0, 0, 0, 0, 0, 0, 0
            }
        },
        {
            {
                11, 116, 8, 8, 8, 0, 0
            },
            {
                27, 101, 5, 12, 13, -2, 0
            },
            {
                19, 101, 8, 14, 8, -3, 0
            },
            {
                23, 57, 11, 15, 5, -3, 0
            }
        },
        {
            {
                0, 116, 11, 8, 0, 2, 4
            },
            {
                0, 0, 0, 0, 0, 0, 0
            },
            {
                0, 103, 19, 13, 0, -2, -5
            },
            {
                0, 0, 0, 0, 0, 0, 0
            }
        },
        {
            {
                0, 57, 23, 26, 0, -13, -10
            },
            {
                0, 0, 0, 0, 0, 0, 0
            }
        },
        {
            {
                0, 83, 16, 20, 4, -8, -6
            },
            {
                0, 0, 0, 0, 0, 0, 0
            },
            {
                23, 72, 9, 11, 8, -3, -3
            },
            {
                0, 0, 0, 0, 0, 0, 0
            }
        },
        {
            {
                0, 0, 3, 4, -2, -2, 0
            },
            {
                3, 0, 6, 6, -3, -3, 0
            },
            {
                9, 0, 8, 8, -4, -4, 0
            },
            {
                17, 0, 11, 12, -6, -6, 0
            }
        },
        {
            {
                25, 13, 3, 4, -2, -2, 0
            },
            {
                19, 14, 6, 6, -3, -3, 0
            },
            {
                11, 13, 8, 8, -4, -4, 0
            },
            {
                0, 13, 11, 12, -6, -6, 0
            }
        },
        {
            {
                28, 0, 6, 6, 0, 0, 0
            },
            {
                28, 6, 8, 7, -1, -1, 0
            },
            {
                28, 13, 8, 8, -2, -2, 0
            }
        },
        {
            {
                0, 6, 5, 7, 0, 0, 0
            },
            {
                6, 8, 6, 5, 0, 0, 0
            }
        },
        {
            {
                0, 0, 24, 44, 0, 0, 0
            },
            {
                24, 0, 24, 44, 0, 0, 0
            }
        },
        {
            {
                0, 0, 34, 31, -4, -2, -4
            },
            {
                0, 31, 34, 26, -4, -2, -3
            }
        },
        {
            {
                10, 0, 7, 13, 3, -7, 0
            },
            {
                0, 0, 10, 15, 0, -8, 0
            }
        },
        {
            {
                17, 0, 8, 8, 2, -4, 0
            },
            {
                25, 0, 4, 11, 6, -5, 0
            },
            {
                29, 0, 8, 13, 2, -6, 0
            },
            {
                37, 0, 9, 14, 1, -7, 0
            }
        },
        {
            {
                0, 0, 36, 31, -5, -2, -5
            },
            {
                36, 0, 34, 31, -5, -2, -3
            }
        },
        {
            {
                23, 0, 11, 17, 0, 0, 0
            },
            {
                0, 0, 18, 25, 0, 0, 0
            },
            {
                34, 0, 5, 17, 0, 0, 0
            },
            {
                18, 0, 5, 21, 0, 0, 0
            }
        },
        {
            {
                9, 11, 17, 3, 0, 0, 0
            },
            {
                26, 11, 17, 2, 0, 0, 0
            }
        },
        {
            {
                32, 0, 9, 9, 0, 0, 0
            },
            {
                0, 0, 9, 13, 0, 0, 0
            }
        },
        {
            {
                0, 0, 15, 14, 0, 0, 0
            },
            {
                15, 0, 18, 14, 0, 0, 0
            },
            {
                0, 14, 18, 12, 0, 0, 0
            },
            {
                18, 14, 19, 12, 0, 0, 0
            }
        },
        {
            {
                37, 13, 8, 8, 0, 0, 0
            },
            {
                41, 0, 4, 11, 0, 0, 0
            },
            {
                33, 0, 8, 13, 0, 0, 0
            }
        },
        {
            {
                18, 57, 13, 13, 2, -1, 0
            },
            {
                0, 0, 0, 0, 0, 0, 0
            },
            {
                0, 72, 15, 11, 0, 0, 0
            },
            {
                0, 0, 0, 0, 0, 0, 0
            }
        },
        {
            {
                24, 70, 8, 8, 8, 2, 0
            },
            {
                18, 70, 6, 12, 11, 0, 0
            },
            {
                11, 57, 7, 14, 8, -1, 0
            },
            {
                0, 57, 11, 15, 5, -2, 0
            }
        },
        {
            {
                0, 0, 34, 31, -4, -2, -4
            },
            {
                0, 31, 33, 26, -4, -2, -3
            }
        }
    };
	private static short[] scaleTable = 
    {
        128, 192, 256, 320, 384, 448, 512
    };
	private static short[] bonusTable = 
    {
        0, 300, 300, 500, 500, 700, 800, 900, 1000, 1100, 1200, 1300, 1500, 1500, 1500, 1600, 1600
    };
	private static short[] charWidths2 = 
    {
        100, 75, 75, 70, 70, 65, 65, 60, 60, 55, 55, 50, 50, 50, 50, 50, 50
    };
	private static String[] messages = 
    {
        "logo", "title", "select", "versus", "taunt", "ryu/ryu", "ken/ken", "ehonda/ehonda", "chunli/chunli", "blanka/blanka", "zangief/zangief", "guile/guile", "dhalsim/dhalsim", "balrog/balrog", "vega/vega", "sagat/sagat", "bison/bison", "cammy/cammy", "thawk/thawk", "long/long", "dj/dj", "bonus"
    };

	private SSF2 midlet;

	private Graphics screenGraphics;

	// set by setDrawColor: whether drawBox fills
	private boolean fillEnabled;

	private int[] keyBuffer = new int[16];

	private int[] indexToSlot = new int[16];

	private Flags carState;

	private Tilemap[] effects = new Tilemap[20];

	private PlayerState[] barrels = new PlayerState[10];

	private long lastEventTime;

	private int confirmAction;

	private int confirmCursor;

	private boolean leftSide;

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

	private boolean[] bonusClaimed = new boolean[3];

	private boolean comboTracking;

	private Graphics bufferGraphics;

	private Image backBuffer;

	private boolean drawingToBuffer;

	private Runtime runtime = Runtime.getRuntime();

	private Random random = new Random();

	private boolean running;

	private boolean paused;

	private boolean inMenu;

	private byte gameMode;

	private byte nextScreen;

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

	private long elapsed;

	private int cameraX2;

	private int cameraY;

	private int hitX;

	private boolean gameActive;

	/**
	 * The buffer has a fixed capacity of 72 characters.
	 */
	private char[] textBuffer = new char[72];

	private int sleepTime;

	private Dungeon[] sprites;

	private byte activePanel;

	private RecordStore recordStore;

	private byte[] dataBytes;

	private Player musicPlayer;

	private byte pendingAction;

	private byte currentTrack;

	private byte knockedDown;

	private byte deathCause;

	private int cursorPos;

	private boolean connected;

	private boolean downloading;

	private Image[] cachedImages = new Image[20];

	private boolean attacking;

	private boolean blinking;

	private long stateStart;

	private boolean[] cleared;

	private boolean[] keyPressed;

	private int baseY;

	private byte characterType;

	/**
	 * Flags receives this while field initializers are still running, so its constructor sees
	 * every field declared below this line at its default value rather than at its initializer.
	 */
	private GameEngine player = new GameEngine(this);

	private GameEngine player2 = new GameEngine(this);

	private Timer[] noteQueue;

	private byte exitCode;

	private byte attackMode;

	private int cameraX;

	private int groundY;

	private long lastHitTime;

	private int bonusPoints;

	private byte roundCount;

	private int state;

	private int nextState;

	private int introStep;

	private long timeLeft;

	private int areaWidth;

	private int areaHeight;

	private int stageWidth;

	private int viewHeight;

	private int boardWidth;

	private int fadeCounter;

	private boolean buttonHeld;

	private boolean confirmPressed;

	private int scrollOffset;

	private int lastTapCount;

	private boolean optionsDirty;

	private boolean aiEnabled;

	private boolean dirty;

	/**
	 * Five scores sit beside five four-character names, so the two arrays have the same length.
	 */
	private int[] highScores = new int[5];

	private char[][] highNames = new char[5][4];

	private int score;

	private int savedScore;

	private int stageBonus;

	private int fadeLevel;

	private int pauseCursor;

	/**
	 * These one-element arrays let a method hand back extra int results by writing index 0, since
	 * Java passes int arguments by value.
	 */
	private int[] attackResultA = new int[1];

	private int[] attackResultB = new int[1];

	private int[] attackResultC = new int[1];

	private int[] attackResultD = new int[1];

	private int[] defendResultA = new int[1];

	private int[] defendResultB = new int[1];

	private int[] defendResultC = new int[1];

	private int[] defendResultD = new int[1];

	private byte[] headerBuffer = new byte[4];

	private byte[] candidateIndices = new byte[30];

	private int[] clipSaved = new int[4];

	private byte[] fontData;

	private Thread gameThread;

	private long stopKeyTime;

	private boolean needsClear;

	private int updateCtr = 0;

	private int animFrame = 0;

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

	private boolean languagePending = true;

	private boolean debugMode = false;

	private String cheatCode;

	private boolean hasBonusSlot = true;

	private int displayMode = 0;

	private byte cheatCursor = 0;

	private byte cheatCount = 3;

	private boolean invincible = false;

	private boolean oneHitKo = false;

	private boolean noChargeTime = false;

	private int loopLimit;

	private int loopCount;

	private long currentTime2;

	private String subscriberId;

	private String appId;

	private long connectTime;

	private long confirmValidity;

	private long gracePeriod;

	private boolean showSubscriptionError;

	private boolean subscriptionConfirmed;

	private HttpConnection connection;

	private InputStream inputStream;

	private byte[] responseBuffer;

	private int responseLength;

	private byte[] tagBytes;

	private byte[] valueBytes;

	private int parsePosition;

	private String checkUrl;

	private int progressPercent;

	private int connectionStatus;
}
