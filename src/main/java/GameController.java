import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;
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
	 * zero instead of throwing. The same holds for brickFrames and carFrames.
	 */
	private static short[][] barrelFrames = new short[0][];
	private static short[] cornerIds = { 1, 2, 3, 4 };
	private static short[] idleFrames = { 0, 5, 6, 7 };
	private static short[] barrelLeftHalfRows = { 8, 9 };
	private static short[] barrelRightHalfRows = { 10, 11 };
	/**
	 * This is a permutation of 0 to 10, with each value appearing exactly once.
	 */
	private static int[] animOrder = { 7, 8, 3, 4, 5, 6, 9, 10, 0, 1, 2 };
	private static short[][] brickFrames = new short[0][];
	private static short[] brickDebrisRows = { 0, 1, 2 };
	private static short[][] carFrames = new short[0][];
	private static short[] carDebrisRows = { 11, 12, 13 };
	/**
	 * There are sixteen names, and gridCells, roundData, spawnPoints and paletteMap each hold
	 * sixteen entries as well. The grid spans columns 0 to 5 and rows 0 to 2, which leaves cells
	 * (0,0) and (5,0) unused.
	 */
	private static String[] characterNames = { "ryu", "ken", "ehonda", "chunli",
			"blanka", "zangief", "guile", "dhalsim", "balrog", "vega", "sagat",
			"bison", "cammy", "thawk", "long", "dj" };
	private static int winIconX = 0;
	private static int winIconY = 12;
	private static int winIconWidth = 7;
	private static int winIconHeight = 8;
	// column and row of each character on the selection grid
	private static int[][] gridCells = { { 1, 0 }, { 1, 1 }, { 2, 0 },
			{ 2, 1 }, { 3, 0 }, { 3, 1 }, { 4, 0 }, { 4, 1 }, { 0, 1 },
			{ 5, 1 }, { 0, 2 }, { 5, 2 }, { 4, 2 }, { 1, 2 }, { 2, 2 },
			{ 3, 2 } };
	/**
	 * charWidths through fontSources each hold three entries. glyphHeights and lineHeights
	 * currently carry identical values.
	 */
	private static byte[] charWidths = { 3, 9, 6 };
	private static byte[] glyphHeights = { 5, 8, 7 };
	private static byte[] lineHeights = { 5, 8, 7 };
	private static byte[] fontKinds = { 0, 1, 1 };
	private static short[] fontSources = { 0, 0, 13 };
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
	private static byte[] glyphKeys = 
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
	private static short[] damageScale = 
    {
        128, 192, 256, 320, 384, 448, 512
    };
	private static short[] aiDelays = 
    {
        0, 300, 300, 500, 500, 700, 800, 900, 1000, 1100, 1200, 1300, 1500, 1500, 1500, 1600, 1600
    };
	private static short[] guardChances = 
    {
        100, 75, 75, 70, 70, 65, 65, 60, 60, 55, 55, 50, 50, 50, 50, 50, 50
    };
	private static String[] trackNames = 
    {
        "logo", "title", "select", "versus", "taunt", "ryu/ryu", "ken/ken", "ehonda/ehonda", "chunli/chunli", "blanka/blanka", "zangief/zangief", "guile/guile", "dhalsim/dhalsim", "balrog/balrog", "vega/vega", "sagat/sagat", "bison/bison", "cammy/cammy", "thawk/thawk", "long/long", "dj/dj", "bonus"
    };

	private SSF2 midlet;

	private Graphics screenGraphics;

	// set by setDrawColor: whether drawBox fills
	private boolean fillEnabled;

	private int[] cellCharacters = new int[16];

	private int[] characterCells = new int[16];

	private Flags carState;

	private Tilemap[] effects = new Tilemap[20];

	private PlayerState[] barrels = new PlayerState[10];

	private long lastEventTime;

	private int confirmAction;

	private int confirmCursor;

	private boolean leftSide;

	private int bonusScore;

	private boolean challengeComplete;

	private int targetTotal;

	private int targetCount;

	private boolean confirmPending;

	private long startTime;

	private long comboTime;

	private int lastComboHits;

	private int bonusCount;

	private int comboDamage;

	private int comboCount;

	private long comboShownTime;

	private int comboBonus;

	private int elapsedTime;

	private int bestTime;

	private boolean versusMode;

	private int challengeType;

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

	private byte fontIndex;

	private byte charWidth;

	private byte lineHeight;

	private byte fontIndex2;

	private byte charWidth2;

	private byte lineHeight2;

	private byte fontId;

	private int screenWidth;

	private int centerX;

	private int screenHeight;

	private int centerY;

	private long currentTime;

	private long deltaTime;

	private long elapsed;

	private int previousKey;

	private int currentKey;

	private int releasedKey;

	private boolean inputEnabled;

	/**
	 * The buffer has a fixed capacity of 72 characters.
	 */
	private char[] textBuffer = new char[72];

	private int sleepTime;

	private Dungeon[] menus;

	private byte activePanel;

	private RecordStore recordStore;

	private byte[] dataBytes;

	private Player musicPlayer;

	private byte currentTrack;

	private byte loopTrack;

	private byte queuedTrack;

	private byte nextTrack;

	private int musicVolume;

	private boolean fadeMusic;

	private boolean reuseVolume;

	private Image[] cachedImages = new Image[20];

	private boolean timerRunning;

	private boolean blinking;

	private long stateStart;

	private boolean[] cleared;

	private boolean[] characterEnabled;

	private int cursor;

	private byte stageCharacter;

	/**
	 * Flags receives this while field initializers are still running, so its constructor sees
	 * every field declared below this line at its default value rather than at its initializer.
	 */
	private GameEngine player = new GameEngine(this);

	private GameEngine player2 = new GameEngine(this);

	private Timer[] keyHistory;

	private byte historyIndex;

	private byte slowMotion;

	private int cameraX;

	private int groundY;

	private long lastHitTime;

	private int timeoutMs;

	private byte roundCount;

	private int state;

	private int nextState;

	private int result;

	private long timeLeft;

	private int areaWidth;

	private int areaHeight;

	private int stageWidth;

	private int viewHeight;

	private int boardWidth;

	private int fadeCounter;

	private boolean fadeDone;

	private boolean fadeIn;

	private int scrollOffset;

	private int contentHeight;

	private boolean optionsDirty;

	private boolean resetTiming;

	private boolean skipAudio;

	/**
	 * Five scores sit beside five four-character names, so the two arrays have the same length.
	 */
	private int[] highScores = new int[5];

	private char[][] highNames = new char[5][4];

	private int score;

	private int savedScore;

	private int stageBonus;

	private int timeBonus;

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

	private byte[] sequence = new byte[4];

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

	private String[] playerQuotes;

	private String[] opponentQuotes;

	private String[][] bootText;

	private boolean firstFrame = true;

	private byte langIndex = 0;

	private int quoteIndex = 0;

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


    // Tables and texts that are built here but never stored
    static
    {
        char[][] countryCodes = {{'R', 'U'}, {'I', 'N'}, {'C', 'N'}, {'J', 'P'}, {'U', 'S'}, {'B', 'R'}, {'T', 'H'}, {'S', 'P'}, {'U', 'K'}, {'M', 'X'}, {'H', 'K'}, {'J', 'M'}};
        new StringBuffer().append("Super Street Fighter(TM)II: The New Challengers(C) 2008 Example Games Inc.~").append(version).append("~~(C) 2008 Example Interactive, Inc.~~mobile.example~555-010-0199 for support~~Credits~~Code/Design~Alan Reed~Ben Carter~Chris Doyle~~Art~Dan Foster~Eric Holt~~Music~Chris Doyle~Sample Audio Works~~Deployment~Fay Hughes~Gary Irwin~~Compilation~Hank Jones~Ian Kemp~Jack Lane~~Lead QA~Kurt Mills~Leo Nash~~QA~Mark Owens~Neil Price~Oscar Quinn~Pete Rowe~Quentin Shaw~Rick Tate~Sam Upton~Tom Vance~Vic Wade~Will Young~Zack Abbot~Andy Baker~Bob Cole~Carl Dunn~Earl Fisher").toString().getBytes();
        "Basic Controls~~1 - Jump Left~2 - Jump Up~3 - Jump Right~4 - Move Left~5 - Toggle Crouch~6 - Move Right~7 - Light Punch~8 - Strong Punch~9 - Fierce Punch~* - Light Kick~0 - Strong Kick~# - Fierce Kick~~Use the clear/back key or either hotkey to pause the game at anytime. The d-pad can also control the movement of your fighter. To block an incoming attack you must press and hold the opposite direction to which your character is facing. All characters have a standing block to counter high attacks and a crouching block to counter low attacks.~~Menu/World Controls~~2 - Cursor Up~8 - Cursor Down~4 - Cursor Left~6 - Cursor Right~5 - Select~~The OK key and hotkeys are also able to select and the clear/back key will take you back a screen. The d-pad can also be used to control your cursor. To toggle options use either left, right, 5 or the OK key.~~If your phone has a delete key then it will function as clear. If your phone does not have a clear/back key then either your menu key or right hotkey will act as clear.".getBytes();
        short[] fighterValues = {233, 233, 75, 509, 84, 45, 47, 165, 61, 110, 61, 385, 39, 48, 36, 684};
        byte[] bytes = 
        {
            4, 4, 4, 8, 8, 8, 4, 4, 4, 4, 4, 8, 1, 4, 4, 4, 4
        };
        "There was a network error trying to confirm your subscription to Street Fighter(R) II': Champion Edition.~~It has been over 10 days since your last network connection.~~Your subscription has been suspended until you can connect to the network again to confirm your subscription status.~~If you are still subscribed, please try connecting to the network again to confirm your subscription.".getBytes();
        "Your subscription to Street Fighter(R) II': Champion Edition has been cancelled.~~If you would like to subscribe again, please contact Customer Care to activate Street Fighter(R) II': Champion Edition.".getBytes();
    }

    /**
     * Adds before shifting, so the result is (right + 1) * 20; a right of 4 gives 100.
     */
    private int getGauge()
    {
        return (menus[2].items[3].value + 1 << 1) * 10;
    }

    public GameController(SSF2 midlet)
    {
        // Passing false keeps keyPressed and keyReleased callbacks coming from GameCanvas.
        super(false);
        byte[] digitBytes = {51, 50, 56, 52, 56};
        loopLimit = 4;
        loopCount = 0;
        connection = null;
        inputStream = null;
        responseBuffer = new byte[4096];
        this.midlet = midlet;
        // Static initialization has already run with the default string, so this value only
        // reaches later reads. If the descriptor has no MIDlet-Version attribute, getAppProperty
        // returns null and version becomes null.
        version = midlet.getAppProperty("MIDlet-Version");
        loadIcons();
        loadBootText();
        initGame();
    }

    /**
     * Each call starts a new thread on this object, so calling it twice runs two loops at once.
     */
    public final void startLoop()
    {
        gameThread = new Thread(this);
        gameThread.start();
    }

    /**
     * Input is cleared and music stopped before the loop flag drops. The MIDlet is told to exit
     * only when b is true.
     */
    final void shutdown(boolean b)
    {
        clearInput();
        stopMusic();
        running = false;
        if(b)
            midlet.exitApp();
    }

    /**
     * Returns at once if already suspended, so a repeated hide cannot overwrite the saved
     * timestamps.
     */
    final void suspend()
    {
        if(inMenu)
            return;
        inMenu = true;
        // The value 22 means "none" here: queuedTrack takes the first of currentTrack,
        // loopTrack and nextTrack that is not 22, or 22 when all three are.
        if(currentTrack != 22)
            queuedTrack = currentTrack;
        else
            if(loopTrack != 22)
                queuedTrack = loopTrack;
            else
                if(nextTrack != 22)
                    queuedTrack = nextTrack;
                else
                    queuedTrack = 22;
        stopMusic();
        // Only in game mode 2, and only when bit 0x4000 of state is clear, is the game marked
        // paused, with stateStart reset to now.
        if(gameMode == 2 && (state & 0x4000) == 0)
        {
            paused = true;
            stateStart = System.currentTimeMillis();
            inputEnabled = false;
            cursor = 0;
        }

        // Both timestamps record the moment of suspension; resume measures the time spent hidden
        // from currentTime2.
        currentTime = System.currentTimeMillis();
        currentTime2 = currentTime;
    }

    /**
     * Does nothing unless suspend ran first.
     */
    final void resume()
    {
        if(!inMenu)
            return;
        // Shifts stateStart forward by the time spent hidden so elapsed time taken from it skips
        // the gap. With stateStart 1000, suspension at 5000 and resume at 8000, stateStart becomes
        // 4000, so now minus stateStart is still 4000.
        if(!paused)
            stateStart += System.currentTimeMillis() - currentTime2;
        currentTime = System.currentTimeMillis();
        currentTime2 = currentTime;
        // Drops the last pressed code and the current key, so a key held before hiding does not
        // act after resuming.
        previousKey = 0;
        currentKey = 0;
        needsClear = true;
        // In game mode 4 the timer restarts from the resume moment and does not carry over.
        if(gameMode == 4)
            stateStart = currentTime2;
        // Cleared only after the timestamps are updated; skipAudio then skips one music pass.
        inMenu = false;
        skipAudio = true;
    }

    /**
     * Called by the platform when the canvas becomes visible.
     */
    protected final void showNotify()
    {
        resume();
    }

    /**
     * Called by the platform when the canvas is hidden, for example by an incoming call or another
     * screen.
     */
    protected final void hideNotify()
    {
        suspend();
    }

    /**
     * Returns 0 for any key it does not map. The digits '0' to '9' give 1 to 10, '*' gives 11 and
     * '#' gives 12. Raw codes 1, 2, 5, 6 and 8 are checked before getGameAction, so they map even
     * on devices whose game actions differ.
     */
    private int mapKeyCode(int i)
    {
        int j = 0;
	switch(i)
	{
            case 1: // '\001'
                j = 17;
                break;

            case 2: // '\002'
                j = 14;
                break;

            case 5: // '\005'
                j = 15;
                break;

            case 6: // '\006'
                j = 16;
                break;

            case 8: // '\b'
                j = 13;
                break;

            case 48: // '0'
                j = 1;
                break;

            case 49: // '1'
                j = 2;
                break;

            case 50: // '2'
                j = 3;
                break;

            case 51: // '3'
                j = 4;
                break;

            case 52: // '4'
                j = 5;
                break;

            case 53: // '5'
                j = 6;
                break;

            case 54: // '6'
                j = 7;
                break;

            case 55: // '7'
                j = 8;
                break;

            case 56: // '8'
                j = 9;
                break;

            case 57: // '9'
                j = 10;
                break;

            default:
                // getGameAction throws for key codes that are not valid on the device; the
                // exception is swallowed and the key stays unmapped as 0.
                try
                {
                    switch(getGameAction(i))
                    {
                        case 1: // '\001'
                            j = 17;
                            break;

                        case 3: // '\003'
                        case 4: // '\004'
                        default:
                            break;

                        case 2: // '\002'
                            j = 14;
                            break;

                        case 5: // '\005'
                            j = 15;
                            break;

                        case 6: // '\006'
                            j = 16;
                            break;
                    }
                }
                catch(Exception ex) { }
                break;

            // Negative codes are matched as raw values. -7 and -6 get their own codes, -5 and
            // -99999 share 13 with raw code 8, and -8 and -99998 share 20.
            case -7: // '\uFFF9'
                j = 19;
                break;

            case -6: // '\uFFFA'
                j = 18;
                break;

            case -5: // '\uFFFB'
                j = 13;
                break;

            case -8: // '\uFFF8'
                j = 20;
                break;

            case -99998: 
                j = 20;
                break;

            case -99999: 
                j = 13;
                break;

            case 42: // '*'
                j = 11;
                break;

            case 35: // '#'
                j = 12;
                break;
	}
	// Folds directions onto digit codes: up becomes 3 like '2', left becomes 5 like '4', right
	// becomes 7 like '6'. Game code and digit then behave the same everywhere.
	if(j == 17)
            j = 3;
        else
            if(j == 14)
                j = 5;
            else
                if(j == 15)
                    j = 7;
        // Down depends on context. During an unpaused fight, outside states 51101 and 38, it
        // becomes 6 like '5'. Everywhere else it becomes 9 like '8', matching the help text.
        if(gameMode == 2 && !paused && state != 51101 && state != 38)
        {
            if(j == 16)
                j = 6;
        } else
        if(j == 16)
            j = 9;
	return j;
    }

    /**
     * Stores the mapped code of the pressed key in currentKey; 0 means the key is unmapped.
     */
    protected final void keyPressed(int gameKey)
    {
        currentKey = mapKeyCode(gameKey);
    }

    /**
     * Stores the mapped code of the released key in releasedKey.
     */
    protected final void keyReleased(int gameKey)
    {
        releasedKey = mapKeyCode(gameKey);
    }

    /**
     * Reports no key while timerRunning unless paused; otherwise compares key against the code held
     * in previousKey.
     */
    private boolean isKeyActive(int key)
    {
        if(timerRunning && !paused)
            return false;
        return previousKey == key;
    }

    /**
     * @param t key code to check
     * @return true if the key was pressed
     */
    private boolean checkKey(int t) {
        // Returns false without updating releasedKey while both timerRunning and paused. Otherwise releasedKey
        // always takes previousKey, even on a mismatch.
        if (timerRunning && paused) {
            return false;
        }
        boolean pressed = (previousKey == t);
        releasedKey = previousKey;
        return pressed;
    }

    /**
     * Tells whether a key is held
     * @param glyph which key to check
     * @return whether the key is held
     */
    private boolean isGlyphReady(int glyph) {
        // Always false while either engine has stance 7 or timeLeft is 0. Otherwise the key is
        // looked up through glyphKeys.
        if ((player.stance != 7) &&  (player2.stance != 7) && (timeLeft != 0)) {
            return isKeyActive(glyphKeys[glyph]);
        }
        return false;
    }

    /**
     * Checks whether the newest entries of the key-history ring match the
     * sequence t0..t3 (127 ends the sequence) within the maximum time.
     *
     * @param t4      1 to mirror the directions of the sequence
     * @param minLen  least heldTime of the first entry; 0 skips the test
     * @param maxTime longest time between entries
     * @return true if the sequence matches
     */
    private boolean matchSequence(byte t0, byte t1, byte t2, byte t3, byte t4, int minLen, int maxTime) {
        if ((player.stance == 7) || (player2.stance == 7) || timeLeft == 0) {
            return false;
        }

        // With t0 == 0 and minLen > 1, the sequence is first tried with 4 as its first entry; only
        // if that fails is it checked with 0 as given.
        if ((minLen > 1) && (t0 == 0) &&
                (matchSequence((byte) 4, t1, t2, t3, t4, minLen, maxTime))) {
            return true;
        }

        // sequence is filled only after the recursive call above returns, because that call
        // overwrites it.
        int length = 0;
        sequence[0] = t0;
        sequence[1] = t1;
        sequence[2] = t2;
        sequence[3] = t3;
        // When t4 == 1, entries 0 and 1 swap, and 4 and 5 swap. The loop stops at the first 127,
        // so length ends as the number of entries before it, or 4 with no 127.
        for (length = 0; length < 4; length++) {
            // Direccion; Derecha e izquierda
            if (t4 == 1) {
                if (sequence[length] == 1) {
                    sequence[length] = 0;
                } else if (sequence[length] == 0) {
                    sequence[length] = 1;
                } else if (sequence[length] == 5) {
                    sequence[length] = 4;
                } else if (sequence[length] == 4) {
                    sequence[length] = 5;
                }
            }
            if (sequence[length] == 127) {
                break;
            }
        }

        // length now indexes the last entry of the sequence, which is compared with the newest
        // queue entry. For t0..t3 = 2, 3, 127, x, this gives length 1, so 3 must be newest and 2
        // the one before it.
        length--;

        long nowtime1 = currentTime;

        // The newest entry's running flag must equal whether player.stance is 2, otherwise
        // nothing matches.
        if (keyHistory[historyIndex].airborne != (player.stance == 2)) {
            return false;
        }

        // Walks the four-slot queue backwards from the head historyIndex while each entry equals the
        // expected sequence value.
        for (int nBufferHead = historyIndex; sequence[length] == keyHistory[nBufferHead].key; nBufferHead--) {
            // The oldest sequence entry, when minLen is set, must have limit >= minLen. Its time
            // is measured from its end (pressTime + heldTime), not its start.
            if ((minLen != 0) && (length == 0)) {
                if ((keyHistory[nBufferHead].heldTime < minLen) || (((nowtime1 - (keyHistory[nBufferHead].pressTime + keyHistory[nBufferHead].heldTime)) > maxTime))) {
                    return false;
                }
            } else if ((nowtime1 - keyHistory[nBufferHead].pressTime) > maxTime) {
                return false;
            }
            nowtime1 = keyHistory[nBufferHead].pressTime;
            length--;
            // After slot 0 the index becomes 4, and the loop decrement turns it into 3, closing
            // the ring.
            if (nBufferHead <= 0) {
                nBufferHead = 4;
            }
            // Matching succeeds once every sequence entry is used, or once all four slots are
            // consumed and the next one would be the head again.
            if ((nBufferHead == (historyIndex + 1)) || (length < 0)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Cleared slots get count 127, the sequence terminator. No sequence entry before the
     * terminator can equal them.
     */
    private void resetKeyHistory() {
        for (int i = 0; i < 4; i++) {
            keyHistory[i].key = 127;
            keyHistory[i].heldTime = 0;
            keyHistory[i].pressTime = 0;
        }
    }

    /**
     * @return a random number
     */
    private int nextRandomByte() {
        // The mask keeps the result in 0..255 even when nextInt() is negative.
        return random.nextInt() & 255;
    }

    /**
     * Draws a line
     *
     * @param x1	start X
     * @param y1	start Y
     * @param x2	end X
     * @param y2	end Y
     */
    private void drawLine(int x1, int y1, int x2, int y2) {
        screenGraphics.drawLine(x1, y1, x2, y2);
    }

    // Cuadros rellenos
    /**
     * Draws a box
     *
     * @param x2	start X
     * @param y2	start Y
     * @param w		box width
     * @param h		box height
     */
    private void drawBox(int x2, int y2, int w, int h) {
        if (fillEnabled) {
            screenGraphics.fillRect(x2, y2, w, h);
        } else {
            // drawRect covers width+1 by height+1 pixels, so w-1 and h-1 make the outline the same
            // size as the filled box.
            screenGraphics.drawRect(x2, y2, w - 1, h - 1);
        }
    }

    /**
     * Sets the drawing colour
     *
     * @param r	    red (0..255)
     * @param g	    green (0..255)
     * @param b	    blue (0..255)
     * @param fill	true if shapes are to be filled
     */
    private void setDrawColor(int r, int g, int b, boolean fill) {
        fillEnabled = fill;
        screenGraphics.setColor(r, g, b);
    }

    /**
     * Sets the drawing area
     * 
     * @param x	     start X
     * @param y	     start Y
     * @param width  area width
     * @param height area height
     */
    private void setClipRect(int x, int y, int width, int height) {
        screenGraphics.setClip(x, y, width, height);
    }

    /**
     * @param v value to check
     * @return absolute value
     */
    private static int absValue(int v) {
        return v > 0 ? v : -v;
    }

    /**
     * @param a value to compare with b
     * @param b value to compare with a
     * @return the larger of the two values
     */
    private static int maxValue(int a, int b) {
        return a > b ? a : b;
    }

    /**
     * @param a value to compare with b
     * @param b value to compare with a
     * @return the smaller of the two values
     */
    private static int minValue(int a, int b) {
        return a < b ? a : b;
    }

    /**
     *
     * @param s      char[] array to measure
     * @param len    length to measure
     * @param fontfx font/colour to use
     * @param mode   flags; with 4 each glyph's own width is used
     * @return width of the text in pixels
     */
    private int measureChars(char[] s, int len, short fontfx, int mode) {
        int x = 0;
        // Per-glyph widths come from fontData. Codes below 32 add no width.
        if ((mode & 4) != 0) {
            char c;
            for (int i = 0; i < len; i++) {
                if ((c = s[i]) >= 32) {
                    c = (char) (c - 32);
                    // Each character has a two-byte entry at fontSources + 2*(c-32).
                    int index = fontSources[fontfx] + (c << 1);
                    // A missing glyph above '@' (after subtracting 32) falls back to the glyph 32
                    // codes lower. For example, 'a' (c = 65) uses 'A' (c = 33).
                    if ((fontData[index] == 0) && (c > '@')) {
                        index -= 64;
                    }
                    if (fontData[index] != 0) {
                        // Glyph data starts at fontSources + first byte * 128 + second byte.
                        int Y = (fontSources[fontfx] + (fontData[index] << 7))
                                + fontData[index + 1];
                        if (c != 0) {
                            // The low nibble of the glyph's second byte is its advance, plus one
                            // pixel of spacing. Space always uses the font's full width.
                            x += (fontData[Y + 1] & 15) + 1;
                        } else {
                            x += (charWidths[fontfx] + 1);
                        }
                    }
                }
            }
        } else {
            // Fixed width: len * (charWidths + 1). Five characters in font 0 are 5 * 4 = 20
            // pixels.
            x = len * (charWidths[fontfx] + 1);
        }
        return x;
    }

    /**
     * @param s      char[] array to measure, ended by 0 or by the end of the array
     * @param fontfx font/colour to use
     * @param mode   unused; always measured with mode 16
     * @return width of the array in pixels
     */
    private int measureCharArray(char[] s, short fontfx, int mode) {
        int x = 0;
        for (int i = 0; i < s.length; i++) {
            if (s[i] != 0) {
                x++;
            } else {
                break;
            }
        }
        // Mode 16 lacks bit 4, so this always gives the fixed-width result.
        return measureChars(s, x, fontfx, 16);
    }

    /**
     * @param s	     text to measure
     * @param fontfx font/colour to use
     * @return width of the text
     */
    private int measureText(String s, short fontfx) {
        return measureCharArray(s.toCharArray(), fontfx, 16);
    }

    /**
     * Draws the given character
     *
     * @param c	character to draw
     * @param x X,Y where the character is drawn
     * @param y X,Y where the character is drawn
     * @param fontfx font/colour to use
     */
    private void drawChar(char c, int x, int y, short fontfx) {
        char n;
        // Codes above 127 are moved into the image font's slots after the ASCII range. Codes 97
        // and up are shifted down 32.
        if (c >= 128) {
            if (c == 161) {
                c = 96;
            } else if (c == 176) {
                c = 123;
            } else if ((c >= 191) && (c <= 196)) {
                c -= '\u005E';
            } else if ((c >= 199) && (c <= 207)) {
                c -= '\u0060';
            } else if ((c >= 209) && (c <= 214)) {
                c -= '\u0061';
            } else if ((c >= 217) && (c <= 220)) {
                c -= '\u0063';
            } else if (c == 223) {
                c = 122;
            }
        } else if (c >= 97) {
            c -= 32;
        }
        // The image font is a grid eight glyphs wide. For 'A' (65), n = 33, so row 4 and column 1.
        // In font 1 that is left = 9 and top = 32.
        int row = (n = (char) (c - ' ')) >> 3;
        int left = (n - (row << 3)) * charWidths[fontfx];
        int top = row * glyphHeights[fontfx];

        drawSprite(fontSources[fontfx],
                x, y, charWidths[fontfx], glyphHeights[fontfx],
                left, top, 0);

    }

    /**
     * Writes the given text; if it does not fit in the width it scrolls
     *
     * @param st       text to draw
     * @param x	       start X
     * @param y        start Y
     * @param width    width available
     * @param fontfx   font
     * @param mode     current scroll offset of the text; 0 for none
     * @param sep      gap between repeats of the scrolling text
     * @param displayX unused
     */
    private void drawTextAligned(String st, int x, int y,
            int width, short fontfx, int mode, int sep, int displayX) {
        int len = measureText(st, fontfx);
        // Text that fits is centred on x (flag 32). Wider text is left-aligned at x and scrolls
        // when mode > 0.
        if (len >= width) {
            if (mode > 0) {
                // Two copies, len + sep apart, are drawn so the second fills the gap as the first
                // scrolls out. For len 40, sep 10 and mode 55: limit = 5, and the copies start at
                // x-5 and x+45.
                int limit = mode % (len + sep);
                for (int i = 0; i < 2; i++) {
                    drawStringAt(st, x - limit + (i * (len + sep)), y, fontfx, 16);
                }
            } else {
                drawStringAt(st, x, y, fontfx, 16);
            }
        } else {
            drawStringAt(st, x, y, fontfx, 32);
        }
    }

    /**
     * Draws a text
     *
     * @param s	the char[] array to draw
     * @param off index to draw from
     * @param len length to draw
     * @param X X,Y
     * @param Y X,Y
     * @param fontfx font/colour to use
     * @param m flags: 4 each glyph's own width, 32 centred horizontally,
     * 64 right-aligned
     * @return X position after the text
     */
    private int drawCharRun(char[] s, int off, int len,
            int X, int Y, short fontfx, int m) {
        try {
            // Only bit 4 of m is kept for glyph layout. The alignment bits are read from m
            // directly.
            int m1 = (m & 0x4) != 0 ? 4 : 0;
            if ((m & 0x20) != 0) {
                if (fontKinds[fontfx] == 0) {
                    // The vector font centres on its measured width. The image font uses len *
                    // width / 2 - 1.
                    X -= measureChars(s, len, fontfx, m) / 2;
                } else if (fontKinds[fontfx] == 1) {
                    X -= (len * charWidths[fontfx] / 2) - 1;
                }
            }
            if ((m & 0x40) != 0) {
                if (fontKinds[fontfx] == 0) {
                    X -= measureChars(s, len, fontfx, m);
                } else if (fontKinds[fontfx] == 1) {
                    X -= (len * charWidths[fontfx]) - 1;
                }
            }
            int i = 0;
            while (len > 0) {
                if (fontKinds[fontfx] == 0) {
                    int x1 = X;
                    int advance;
                    char c;
                    if ((c = s[off + i]) < 32) {
                        advance = 0;
                    } else {
                        c = (char) (c - 32);
                        int index = fontSources[fontfx] + (c << 1);
                        if ((fontData[index] == 0) && (c > '@')) {
                            index -= 64;
                        }
                        if (fontData[index] == 0) {
                            advance = 0;
                        } else {
                            index = fontSources[fontfx] + (fontData[index] << 7)
                                    + fontData[index + 1];
                            int raw = 0, aux2 = 0;
                            if ((m1 & 4) != 0) {
                                // The glyph's second byte holds a left bearing in the high nibble
                                // and an advance in the low nibble. The bearing shifts every box
                                // left.
                                raw = (fontData[index + 1] >> 4) & 15;
                                aux2 = fontData[index + 1] & 15;
                            } else {
                                aux2 = charWidths[fontfx];
                            }
                            // The first glyph byte is the box count. Each box takes two bytes: x
                            // and width nibbles, then y and height nibbles. Boxes use the current
                            // fill mode.
                            for (int m2 = 0; m2 < fontData[index]; m2++) {
                                int ch = index + 2 + (m2 << 1);
                                clipSaved[2] = fontData[ch] & 15;
                                clipSaved[3] = fontData[ch + 1] & 15;
                                if ((m1 & 1) != 0) {
                                    clipSaved[0] = charWidths[fontfx] - ((fontData[ch] >> 4) & 15)
                                            - clipSaved[2] + x1;
                                } else {
                                    clipSaved[0] = ((fontData[ch] >> 4) & 15) + x1;
                                }
                                if ((m1 & 2) != 0) {
                                    clipSaved[1] = glyphHeights[fontfx]
                                            - ((fontData[ch + 1] >> 4) & 15) - clipSaved[3] + Y;
                                } else {
                                    clipSaved[1] = ((fontData[ch + 1] >> 4) & 15) + Y;
                                }
                                clipSaved[0] -= raw;
                                drawBox(clipSaved[0],clipSaved[1], clipSaved[2], clipSaved[3]);
                            }
                            // El espacio usa siempre el ancho completo de la fuente
                            advance = c == 0 ? charWidths[fontfx] : aux2;
                        }
                    }
                    // One pixel of spacing follows each vector glyph. The image font advances by
                    // width only.
                    X = x1 + advance + 1;
                } else if (fontKinds[fontfx] == 1) {
                    drawChar(s[off + i], X, Y, fontfx);
                    X += charWidths[fontfx];
                }
                len--;
                i++;
            }
        } catch (Exception e) {
            System.out.println("drawStringLen1: " + e);
        }
        return X;
    }

    /**
     * Draws a char[] array with the given options
     * 
     * @param s char[] array to draw
     * @param x X,Y
     * @param y X,Y
     * @param fontfx font/colour
     * @param mode mode to use
     * @return X position after the text
     */
    private int drawCharsAt(char[] s, int x, int y, short fontfx, int mode) {
        int length = s.length;
        for (int i = 0; i < length; i++) {
            if (s[i] == 0) {
                length = i;
                break;
            }
        }
        return drawCharRun(s, 0, length, x, y, fontfx, mode);        
    }

    /**
     * Draws a text with the given options
     *
     * @param st text to draw
     * @param x X,Y
     * @param y X,Y
     * @param fontfx font/colour to use
     * @param mode text mode
     * @return X position after the text
     */
    private int drawStringAt(String st, int x, int y,
            short fontfx, int mode) {
        // Leading and trailing whitespace is dropped before drawing.
        return drawCharsAt(st.trim().toCharArray(), x, y, fontfx, mode);
    }

    /**
     * Draws wrapped text
     *
     * @param str    text
     * @param textX  X where drawing starts
     * @param textY  Y where drawing starts
     * @param left   left X of the clip area
     * @param top    top Y of the clip area
     * @param right  right edge
     * @param bottom bottom edge
     * @param textfx font to use
     * @param flags  drawing flags
     * @return height taken by the text
     */
    private int drawStringWrapped(String str,
            int textX, int textY,
            int left, int top, int right, int bottom,
            short textfx, int flags) {
        char[] chars = new char[str.length()];
        str.getChars(0, str.length(), chars, 0);
        return drawClippedText(chars, 0, textX, textY,
                left, top, right, bottom, textfx, flags);
    }

    /**
     * Draws wrapped text clipped to the given area
     *
     * @param str    char[] array to draw
     * @param off    index to draw from
     * @param textX  X where drawing starts
     * @param textY  Y where drawing starts
     * @param left   left X of the clip area
     * @param top    top Y of the clip area
     * @param right  right edge
     * @param bottom bottom edge
     * @param textfx font to use
     * @param flags  flags: 2 stops past the bottom edge,
     * 8 only measures without drawing or clipping, 32 centred horizontally
     * @return height taken by the text
     */
    private int drawClippedText(char[] str, int off, int textX, int textY,
            int left, int top, int right, int bottom, short textfx, int flags) {
        int yend = 0;
        try {
            // Usable height is rounded down to whole lines. Example: bottom-top = 50 with line
            // height 7 gives 8-pixel lines, so 6 lines and 48 pixels.
            int aux = ((bottom - top) / (lineHeights[textfx] + 1))
                    * (lineHeights[textfx] + 1);
            int limitY = aux + top;
            if ((flags & 0x8) == 0) {
                int hei = limitY - top;
                int wid = right - left;
                // The clip is narrowed only if the current clip is not empty. Flag 8 measures
                // without touching the clip.
                if ((screenGraphics.getClipWidth() != 0) && (screenGraphics.getClipHeight() != 0)) {
                    screenGraphics.clipRect(left, top, wid, hei);
                }
            }
            yend = textY;
            int auxy = 0;
            int limit = str.length;
            int i = 0;
            while (true) {
                nextChar: {
                    // Reading past the array yields 0, so the array end acts as a terminator.
                    char c = (off + i) < limit ? str[off + i] : 0;
                    // Lines may break at spaces. '~' forces a line break and 0 ends the text.
                    if ((c == ' ') || (c == '~') || (c == 0)) {
                        int end = i;
                        int w = measureChars(str, off + end, textfx, flags) - measureChars(str, off, textfx, flags);
                        boolean over = (flags & 32) != 0 ? ((textX + (w >> 1)) >= right) : ((textX + w) >= right);
                        if (over || (c == 0) || (c == '~')) {
                            // auxy keeps the length up to the last break point that still fitted.
                            // It is the part drawn when a line overflows.
                            if ((auxy == 0) || (((c == 0) || (c == '~')) && !over)) {
                                auxy = end;
                            }
                            finish: {
                                if (((yend < limitY) && ((yend + glyphHeights[textfx] >= top))
                                        && (end != 0) && ((flags & 0x8) == 0))) {
                                    drawCharRun(str, off, auxy, textX, yend, textfx, flags);
                                } else if (yend >= limitY && ((flags & 0x2) != 0)) {
                                    break finish;
                                }
                                yend += glyphHeights[textfx]
                                        + 1;
                                // The next line starts after the drawn part and its separator. The
                                // remaining counted characters carry over in auxy.
                                off += auxy + 1;
                                int corI = end - (auxy + 1);
                                i -= auxy + 1;
                                auxy = corI;
                                // Fin de parrafo: dibuja el resto de la linea
                                if (((c == '~') || (c == 0)) && (corI > 0)) {
                                    if (((yend < limitY) && (yend + glyphHeights[textfx] >= top)) && ((flags & 0x8) == 0)) {
                                        drawCharRun(str, off, corI, textX, yend, textfx, flags);
                                    }
                                    off += corI + 1;
                                    i -= corI + 1;
                                    auxy = 0;
                                    yend += glyphHeights[textfx]
                                            + 1;
                                }
                                if (c != 0) {
                                    break nextChar;
                                }
                            }
                            if ((flags & 0x8) == 0) {
                                // The clip is always reset to the full screen, not to the clip in
                                // effect before.
                                setClipRect(0, 0, screenWidth, screenHeight);
                            }
                            break;
                        }
                        auxy = end;
                    }
                }
                i++;
            }
        } catch (Exception e) {
            System.out.println("drawclippedText: " + e);
        }
        // Returns the height consumed, including lines skipped above top.
        return yend - textY;
    }

    private boolean openRecordStore(String rs_name) {
        try {
            // The second argument true creates the store if it does not exist.
            recordStore = RecordStore.openRecordStore(rs_name, true);
            return true;
        } catch (Exception ex) {
        }
        return false;
    }

    private boolean openExistingRecordStore(String rs_name) {
        try {
            recordStore = RecordStore.openRecordStore(rs_name, false);
            return true;
        } catch (Exception ex) {
        }
        return false;
    }

    private boolean closeRecordStore() {
        try {
            recordStore.closeRecordStore();
            return true;
        } catch (Exception ex) {
        }
        return false;
    }

    private boolean saveRecord(String rs_name, byte[] data) {
        try {
            if (!openExistingRecordStore(rs_name)) {
                openRecordStore(rs_name);
                // A new store's first record gets ID 1, which setRecord and loadRecord rely on.
                // Exactly 83 bytes are written, so data must hold at least 83.
                recordStore.addRecord(data, 0, 83);
            } else {
                recordStore.setRecord(1, data, 0, 83);
            }
        } catch (Exception ex) {
            closeRecordStore();
            return false;
        }
        closeRecordStore();
        return true;
    }

    private boolean loadRecord(String rs_name, byte[] data) {
        if (!openExistingRecordStore(rs_name)) {
            return false;
        }
        byte[] aux;
        try {
            aux = recordStore.getRecord(1);
            // The whole record is copied before its length is checked. data must be at least as
            // long as the record and is overwritten even when false is returned.
            System.arraycopy(aux, 0, data, 0, aux.length);
        } catch (Exception ex) {
            closeRecordStore();
            return false;
        }
        closeRecordStore();
        if (aux == null) {
            return false;
        }
        if (aux.length != 83) {
            return false;
        }
        return true;
    }

    public final void playerUpdate(Player player,
            String event, Object eventData) {
        // 22 marks "no track". While playing, the started track is kept in currentTrack.
        if (event == PlayerListener.STARTED) {
            currentTrack = loopTrack;
            loopTrack = 22;
        } else if (event == PlayerListener.END_OF_MEDIA) {
            // The track loops only when state bit 128 is set or gameMode is 1, 3 or 6. Otherwise
            // playback stops at the end.
            if (((state & 128) != 0)
                    || (gameMode == 1)
                    || (gameMode == 3)
                    || (gameMode == 6)) {
                try {
                    loopTrack = currentTrack;
                    player.start();
                    // Post-increment: with loopLimit 2, the stop happens on the fourth end of
                    // media. The track is kept in nextTrack, and reuseVolume makes the next
                    // startTrack reuse musicVolume as volume.
                    if (loopCount++ > loopLimit) {
                        reuseVolume = true;
                        setPendingTrack(currentTrack);
                        loopCount = 0;
                    }
                } catch (Exception ex) {
                    reuseVolume = true;
                    setPendingTrack(currentTrack);
                }
            } else {
                stopMusic();
            }
        } else if (event == PlayerListener.STOPPED) {
        } else if (event == PlayerListener.CLOSED) {
        } else if (event == PlayerListener.DEVICE_UNAVAILABLE) {
        } else if (event == PlayerListener.DEVICE_AVAILABLE) {
            stopMusic();
        }
    }

    private void startTrack(byte trackIndex) {
        InputStream is = null;
        // No music starts while menus[2].items[2].value is nonzero.
        if (menus[2].items[2].value != 0) {
            return;
        }
        // Asking for the track already current does not restart it.
        if (loopTrack == trackIndex) {
            return;
        }
        stopMusic();
        loopTrack = trackIndex;
        int volume = reuseVolume ? musicVolume : getGauge();
        if (paused) {
            volume = 0;
        }
        reuseVolume = false;
        try {
        	is = this.getClass().getResourceAsStream("/21/" + trackNames[trackIndex] + ".mid");
        	musicPlayer = Manager.createPlayer(is, "audio/midi");
            // realize and prefetch must come before setVolume, which does nothing in the
            // UNREALIZED or CLOSED states.
            musicPlayer.realize();
            musicPlayer.prefetch();
            setVolume(volume);
            musicPlayer.addPlayerListener(this);
            musicPlayer.start();
        } catch (Exception ex) {
            // Any failure leaves no player and both track slots at 22.
            stopMusic();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }
    }

    private void stopMusic() {
        // Track state is cleared even when no player exists. Errors while releasing are ignored
        // and the reference is always dropped.
        currentTrack = 22;
        loopTrack = 22;
        fadeMusic = false;
        if (musicPlayer == null) {
            return;
        }
        try {
            musicPlayer.stop();
            musicPlayer.deallocate();
            musicPlayer.close();
        } catch (Exception ex) {
        }
        musicPlayer = null;
    }

    private void setVolume(int volume) {
        if (musicPlayer == null) {
            return;
        }
        if ((musicPlayer.getState() == (Player.CLOSED))
                || (musicPlayer.getState() == (Player.UNREALIZED))) {
            return;
        }
        VolumeControl vc = (VolumeControl) ((Controllable) musicPlayer).getControl("VolumeControl");
        // musicVolume keeps the volume clamped to 0..getGauge() for later reuse. The control
        // receives volume as given.
        musicVolume = volume;
        musicVolume = maxValue(musicVolume, 0);
        musicVolume
                = minValue(musicVolume, getGauge());
        vc.setLevel(volume);
    }

    /**
     * True while either slot holds a track other than 22.
     */
    private boolean hasPendingTrack() {
        if (currentTrack != 22) {
            return true;
        }
        if (loopTrack != 22) {
            return true;
        }
        return false;
    }

    private void setPendingTrack(byte nextTrackIndex) {
        // nextTrack is set first; stopMusic leaves it untouched.
        nextTrack = nextTrackIndex;
        stopMusic();
    }

	/* ================================================================== */
	/*  saveState / loadState                                              */
	/* ================================================================== */
	private boolean saveState() {
		// Record layout: 0-15 cleared flags; 16-19 score; 20-39 five high scores; 40-54 three name
		// bytes per entry; 55 and 60-62 option values; 56-59 bestTime; 63 options flag; 64-65
		// fighters' characters; 66-68 bonus flags; 69-82 connectTime text. Ints are big-endian.
		if (dataBytes == null)
			return false;
		dataBytes[0]  = (byte)(cleared[0]  ? 1 : 0);
		dataBytes[1]  = (byte)(cleared[1]  ? 1 : 0);
		dataBytes[2]  = (byte)(cleared[2]  ? 1 : 0);
		dataBytes[3]  = (byte)(cleared[3]  ? 1 : 0);
		dataBytes[4]  = (byte)(cleared[4]  ? 1 : 0);
		dataBytes[5]  = (byte)(cleared[5]  ? 1 : 0);
		dataBytes[6]  = (byte)(cleared[6]  ? 1 : 0);
		dataBytes[7]  = (byte)(cleared[7]  ? 1 : 0);
		dataBytes[8]  = (byte)(cleared[8]  ? 1 : 0);
		dataBytes[9]  = (byte)(cleared[9]  ? 1 : 0);
		dataBytes[10] = (byte)(cleared[10] ? 1 : 0);
		dataBytes[11] = (byte)(cleared[11] ? 1 : 0);
		dataBytes[12] = (byte)(cleared[12] ? 1 : 0);
		dataBytes[13] = (byte)(cleared[13] ? 1 : 0);
		dataBytes[14] = (byte)(cleared[14] ? 1 : 0);
		dataBytes[15] = (byte)(cleared[15] ? 1 : 0);
		dataBytes[16] = (byte)(score >> 24);
		dataBytes[17] = (byte)(score >> 16);
		dataBytes[18] = (byte)(score >> 8);
		dataBytes[19] = (byte) score;
		dataBytes[20] = (byte)(highScores[0] >> 24);
		dataBytes[21] = (byte)(highScores[0] >> 16);
		dataBytes[22] = (byte)(highScores[0] >> 8);
		dataBytes[23] = (byte) highScores[0];
		dataBytes[24] = (byte)(highScores[1] >> 24);
		dataBytes[25] = (byte)(highScores[1] >> 16);
		dataBytes[26] = (byte)(highScores[1] >> 8);
		dataBytes[27] = (byte) highScores[1];
		dataBytes[28] = (byte)(highScores[2] >> 24);
		dataBytes[29] = (byte)(highScores[2] >> 16);
		dataBytes[30] = (byte)(highScores[2] >> 8);
		dataBytes[31] = (byte) highScores[2];
		dataBytes[32] = (byte)(highScores[3] >> 24);
		dataBytes[33] = (byte)(highScores[3] >> 16);
		dataBytes[34] = (byte)(highScores[3] >> 8);
		dataBytes[35] = (byte) highScores[3];
		dataBytes[36] = (byte)(highScores[4] >> 24);
		dataBytes[37] = (byte)(highScores[4] >> 16);
		dataBytes[38] = (byte)(highScores[4] >> 8);
		dataBytes[39] = (byte) highScores[4];
		// Only the low byte of each name char is kept.
		dataBytes[40] = (byte) highNames[0][0];
		dataBytes[41] = (byte) highNames[0][1];
		dataBytes[42] = (byte) highNames[0][2];
		dataBytes[43] = (byte) highNames[1][0];
		dataBytes[44] = (byte) highNames[1][1];
		dataBytes[45] = (byte) highNames[1][2];
		dataBytes[46] = (byte) highNames[2][0];
		dataBytes[47] = (byte) highNames[2][1];
		dataBytes[48] = (byte) highNames[2][2];
		dataBytes[49] = (byte) highNames[3][0];
		dataBytes[50] = (byte) highNames[3][1];
		dataBytes[51] = (byte) highNames[3][2];
		dataBytes[52] = (byte) highNames[4][0];
		dataBytes[53] = (byte) highNames[4][1];
		dataBytes[54] = (byte) highNames[4][2];
		dataBytes[55] = menus[2].items[0].value;
		dataBytes[56] = (byte)(bestTime >> 24);
		dataBytes[57] = (byte)(bestTime >> 16);
		dataBytes[58] = (byte)(bestTime >> 8);
		dataBytes[59] = (byte) bestTime;
		dataBytes[60] = menus[2].items[1].value;
		dataBytes[61] = menus[2].items[2].value;
		dataBytes[62] = menus[2].items[3].value;
		if (optionsDirty)
			dataBytes[63] = 1;
		else
			dataBytes[63] = 0;
		dataBytes[64] = player.character;
		dataBytes[65] = player2.character;
		if (bonusClaimed[0])
			dataBytes[66] = 1;
		else
			dataBytes[66] = 0;
		if (bonusClaimed[1])
			dataBytes[67] = 1;
		else
			dataBytes[67] = 0;
		if (bonusClaimed[2])
			dataBytes[68] = 1;
		else
			dataBytes[68] = 0;
		if (initialized) {
			// Left-padded with spaces to 14 characters, so 12345 becomes nine spaces followed by
			// "12345".
			String ct = "" + connectTime;
			while (ct.length() < 14)
				ct = " " + ct;
			for (int i = 0; i < 14; i++)
				dataBytes[69 + i] = (byte) ct.charAt(i);
		}
		return saveRecord("SSF2", dataBytes);
	}

	/**
	 * If no record can be loaded, the current in-memory values are written as a fresh record, and
	 * that write's result is returned.
	 */
	private boolean loadState() {
		if (!loadRecord("SSF2", dataBytes))
			return saveState();
		cleared[0]  = (dataBytes[0]  == 1);
		cleared[1]  = (dataBytes[1]  == 1);
		cleared[2]  = (dataBytes[2]  == 1);
		cleared[3]  = (dataBytes[3]  == 1);
		cleared[4]  = (dataBytes[4]  == 1);
		cleared[5]  = (dataBytes[5]  == 1);
		cleared[6]  = (dataBytes[6]  == 1);
		cleared[7]  = (dataBytes[7]  == 1);
		cleared[8]  = (dataBytes[8]  == 1);
		cleared[9]  = (dataBytes[9]  == 1);
		cleared[10] = (dataBytes[10] == 1);
		cleared[11] = (dataBytes[11] == 1);
		cleared[12] = (dataBytes[12] == 1);
		cleared[13] = (dataBytes[13] == 1);
		cleared[14] = (dataBytes[14] == 1);
		cleared[15] = (dataBytes[15] == 1);
		// The masks undo byte sign extension: without "& 0xFF", a stored byte 0xFF would OR in as
		// -1 and wipe the upper bits. For example, bytes 00 00 C3 50 decode to 50000.
		score = ((dataBytes[16] << 24) & 0xFF000000) | ((dataBytes[17] << 16) & 0xFF0000) | ((dataBytes[18] << 8) & 0xFF00) | (dataBytes[19] & 0xFF);
		highScores[0] = ((dataBytes[20] << 24) & 0xFF000000) | ((dataBytes[21] << 16) & 0xFF0000) | ((dataBytes[22] << 8) & 0xFF00) | (dataBytes[23] & 0xFF);
		highScores[1] = ((dataBytes[24] << 24) & 0xFF000000) | ((dataBytes[25] << 16) & 0xFF0000) | ((dataBytes[26] << 8) & 0xFF00) | (dataBytes[27] & 0xFF);
		highScores[2] = ((dataBytes[28] << 24) & 0xFF000000) | ((dataBytes[29] << 16) & 0xFF0000) | ((dataBytes[30] << 8) & 0xFF00) | (dataBytes[31] & 0xFF);
		highScores[3] = ((dataBytes[32] << 24) & 0xFF000000) | ((dataBytes[33] << 16) & 0xFF0000) | ((dataBytes[34] << 8) & 0xFF00) | (dataBytes[35] & 0xFF);
		highScores[4] = ((dataBytes[36] << 24) & 0xFF000000) | ((dataBytes[37] << 16) & 0xFF0000) | ((dataBytes[38] << 8) & 0xFF00) | (dataBytes[39] & 0xFF);
		highNames[0][0] = (char) dataBytes[40];
		highNames[0][1] = (char) dataBytes[41];
		highNames[0][2] = (char) dataBytes[42];
		highNames[1][0] = (char) dataBytes[43];
		highNames[1][1] = (char) dataBytes[44];
		highNames[1][2] = (char) dataBytes[45];
		highNames[2][0] = (char) dataBytes[46];
		highNames[2][1] = (char) dataBytes[47];
		highNames[2][2] = (char) dataBytes[48];
		highNames[3][0] = (char) dataBytes[49];
		highNames[3][1] = (char) dataBytes[50];
		highNames[3][2] = (char) dataBytes[51];
		highNames[4][0] = (char) dataBytes[52];
		highNames[4][1] = (char) dataBytes[53];
		highNames[4][2] = (char) dataBytes[54];
		// Names are stored as three bytes each, so the terminator is restored here rather than
		// read from the record.
		highNames[0][3] = '\0';
		highNames[1][3] = '\0';
		highNames[2][3] = '\0';
		highNames[3][3] = '\0';
		highNames[4][3] = '\0';
		menus[2].items[0].value = dataBytes[55];
		bestTime = ((dataBytes[56] << 24) & 0xFF000000) | ((dataBytes[57] << 16) & 0xFF0000) | ((dataBytes[58] << 8) & 0xFF00) | (dataBytes[59] & 0xFF);
		menus[2].items[1].value = dataBytes[60];
		menus[2].items[3].value = dataBytes[62];
		optionsDirty = (dataBytes[63] == 1);
		player.character   = dataBytes[64];
		player2.character  = dataBytes[65];
		if (dataBytes[66] == 1)
			bonusClaimed[0] = true;
		else
			bonusClaimed[0] = false;
		if (dataBytes[67] == 1)
			bonusClaimed[1] = true;
		else
			bonusClaimed[1] = false;
		if (dataBytes[68] == 1)
			bonusClaimed[2] = true;
		else
			bonusClaimed[2] = false;
		// connectTime is read only when initialized is set, matching saveState. A field that does
		// not parse becomes 0.
		if (initialized) {
			String sc = "";
			for (int j = 0; j < 14; j++)
				sc = sc + (char) dataBytes[69 + j];
			// trim() strips the leading spaces that saveState pads in.
			sc = sc.trim();
			try {
				connectTime = Long.parseLong(sc);
			} catch (NumberFormatException _ex) {
				connectTime = 0L;
			}
		}
		return true;
	}

	private void resetFlags() {
		for (int i = 0; i < 3; i++)
			bonusClaimed[i] = false;
		// High scores and names are left untouched, so newGame can reuse this and then reseed
		// them.
		for (int k = 0; k < 16; k++)
			cleared[k] = false;
		score = 0;
	}

	private void newGame() {
		resetFlags();
		highScores[0] = 50000;
		highScores[1] = 40000;
		highScores[2] = 30000;
		highScores[3] = 20000;
		highScores[4] = 10000;
		copyToBuffer(highNames[0], "ECE");
		copyToBuffer(highNames[1], "CAP");
		copyToBuffer(highNames[2], "COM");
		copyToBuffer(highNames[3], "ZOG");
		copyToBuffer(highNames[4], "JSA");
		// Set so that a fresh table is flagged through byte 63 on the next save.
		optionsDirty = true;
		player.character = 0;
		player2.character = 0;
	}

	private boolean allCleared() {
		for (int i = 0; i < 16; i++)
			if (characterEnabled[i] && cleared[i] || score != 0)
				return false;
		return true;
	}

	/**
	 * Reads the int stored in the language record store. Returns -1 if none is stored or reading fails.
	 */
	private int readStoredInt() {
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore(langStoreName, true);
			// Opening with create=true makes an empty store on first use, which lands here and
			// yields -1.
			if (rs.getNumRecords() == 0)
				return -1;
			// Assumes the value sits at record ID 1, which writeStoredInt ensures.
			byte[] data = rs.getRecord(1);
			DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
			int val = dis.readInt();
			dis.close();
			return val;
		} catch (Exception e) {
			return -1;
		} finally {
			try {
				if (rs != null)
					rs.closeRecordStore();
			} catch (Exception _ex) {
			}
		}
	}

	/**
	 * Replaces the language record store with one holding the given int.
	 */
	private void writeStoredInt(int val) {
		RecordStore rs = null;
		try {
			// Deleting first leaves the store empty, so the single added record gets ID 1.
			// readStoredInt relies on this.
			RecordStore.deleteRecordStore(langStoreName);
		} catch (Exception _ex) {
		}
		try {
			rs = RecordStore.openRecordStore(langStoreName, true);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			new DataOutputStream(baos).writeInt(val);
			byte[] data = baos.toByteArray();
			rs.addRecord(data, 0, data.length);
		} catch (Exception _ex) {
		} finally {
			if (rs != null) {
				try {
					rs.closeRecordStore();
				} catch (Exception _ex2) {
				}
			}
		}
	}

	private void adjustScroll() {
		// fadeCounter holds pixels times 20. For example, 200 gives 10 pixels, and with centerY 60
		// the result is 1000 (50 pixels).
		int pixels = fadeCounter / 20;
		fadeCounter = (centerY - pixels) * 20;
	}

	/**
	 * When fadeIn is set, the clip opens from the centre line: y = centerY - pixels,
	 * height = 2 * pixels. Otherwise it closes inward from both edges: y = pixels, height =
	 * screenHeight - 2 * pixels.
	 */
	private void updateViewport(boolean centeredWidth) {
		int pixels = fadeCounter / 20;
		if ((state & 0x8000) != 0 && fadeIn) {
			// With bit 0x8000 set, the opening stops at a quarter of viewHeight. Capping
			// fadeCounter at viewHeight * 5 (that limit times 20) keeps it from running on. For
			// example, viewHeight 160 gives 40 pixels and a counter of 800.
			pixels = minValue(pixels, viewHeight / 4);
			fadeCounter = minValue(fadeCounter, viewHeight * 5);
		}
		// Once the transition is finished, the clip is set to all zeros.
		boolean done = (fadeIn && pixels == 0) || (!fadeIn && pixels >= centerY);
		if (done) {
			clipSaved[0] = 0;
			clipSaved[1] = 0;
			clipSaved[2] = 0;
			clipSaved[3] = 0;
		} else {
			clipSaved[0] = 0;
			clipSaved[1] = fadeIn ? centerY - pixels : pixels;
			clipSaved[2] = screenWidth;
			clipSaved[3] = fadeIn ? pixels << 1 : screenHeight - (pixels << 1);
		}
		if (centeredWidth && screenWidth > stageWidth) {
			// Centres the stage horizontally. For example, screen width 240 and stage width 176
			// give x = 32 and width 176.
			clipSaved[0] = (screenWidth - stageWidth) >> 1;
			clipSaved[2] = stageWidth;
		}
		setClipRect(clipSaved[0], clipSaved[1], clipSaved[2], clipSaved[3]);
		// fadeDone is only ever set here, never cleared.
		if ((state & 0x8000) != 0 && fadeIn) {
			if (pixels >= (viewHeight / 4)) {
				fadeDone = true;
			}
		} else if (pixels >= (screenHeight / 2)) {
			fadeDone = true;
		}
	}

	private void resetViewport() {
		clipSaved[0] = 0;
		clipSaved[1] = 0;
		clipSaved[2] = screenWidth;
		clipSaved[3] = screenHeight;
		setClipRect(clipSaved[0], clipSaved[1], clipSaved[2], clipSaved[3]);
	}

	private void loadHelpText() {
		characterNames2 = new String[18];
		// characterNames2 must be allocated with 18 entries before this call.
		readTextLines(characterNames2, "helptext", 5, 18);
	}

	private void loadBootText() {
		bootText = new String[5][5];
		DataInputStream dis = null;
		try {
			dis = new DataInputStream((getClass()).getResourceAsStream("/boottext"));
			for (int i = 0; i < 5; i++)
				dis.readUTF(); // skip the first five strings
			for (int j = 0; j < 5; j++) {
				for (int k = 0; k < 5; k++) {
					bootText[j][k] = dis.readUTF();
				}
			}
		} catch (Exception _ex) {
		} finally {
			try {
				if (dis != null)
					dis.close();
			} catch (Exception _ex2) {
			}
		}
	}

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
            // itemCount of menus[0].
            hasBonusSlot = false;
        }
        
        // Set screen dimensions
        setFullScreenMode(true);
        bestTime = 50000;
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
        resetTiming = false;
        skipAudio = false;
        currentTime = System.currentTimeMillis();
        currentTime2 = currentTime;
        gameMode = 0;
        inputEnabled = false;
        paused = false;
        versusMode = false;
        challengeType = 0;
        confirmPending = false;
        for (int _i = 0; _i < 20; _i++) {
            effects[_i] = new Tilemap();
            effects[_i].kind = 0;
        }
        carState = new Flags();
        previousKey = 0;
        currentKey = 0;
        musicVolume = 0;
        fadeMusic = false;
        reuseVolume = false;
        currentTrack = 22;
        loopTrack = 22;
        queuedTrack  = 22;
        nextTrack   = 22;
        areaWidth = screenWidth;
        areaHeight = screenHeight;
        keyHistory = new Timer[4];
        for (int _i = 0; _i < 4; _i++) {
            keyHistory[_i] = new Timer();
            keyHistory[_i].heldTime = 0;
            keyHistory[_i].key = 127;
            keyHistory[_i].pressTime = 0L;
        }
        historyIndex = 0;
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

        player.actions = new short[52][9];
        player.frameBoxes = new short[95][5];
        player.boxes = new short[211][7];
        player2.actions = new short[52][9];
        player2.frameBoxes = new short[95][5];
        player2.boxes = new short[211][7];
        player2.aiMoves = new byte[34][4];
        player2.backgroundFills = new short[28][5];
        player2.backgroundTiles = new short[79][6];
        menus = new Dungeon[26];
        for (int _i = 0; _i < 26; _i++) menus[_i] = new Dungeon();
        displayMode = hasBonusSlot ? 1 : 0;

        // With the bonus slot shown, displayMode is 1 and this panel gets 7 items. With a cheat
        // code present, it gets 8.
        menus[0].itemCount = 8 - displayMode;
        menus[0].selection = 0;
        menus[0].scrollTop = 0;
        menus[0].pageSize = -1;
        menus[25].itemCount = 6;
        menus[25].selection = 0;
        menus[25].scrollTop = 0;
        menus[25].pageSize = -1;
        menus[1].itemCount = 3;
        menus[1].selection = 0;
        menus[1].scrollTop = 0;
        menus[1].pageSize = -1;
        menus[2].itemCount = 7;
        menus[2].selection = 0;
        menus[2].scrollTop = 0;
        menus[2].pageSize = -1;
        menus[3].itemCount = 20;
        menus[3].selection = 0;
        menus[3].scrollTop = 0;
        menus[3].pageSize = -1;
        menus[6].itemCount = 1;
        menus[6].selection = 0;
        menus[6].scrollTop = 0;
        menus[6].pageSize = -1;
        menus[7].itemCount = 1;
        menus[7].selection = 0;
        menus[7].scrollTop = 0;
        menus[7].pageSize = -1;
        menus[8].itemCount = 1;
        menus[8].selection = 0;
        menus[8].scrollTop = 0;
        menus[8].pageSize = -1;
        menus[9].itemCount = 1;
        menus[9].selection = 0;
        menus[9].scrollTop = 0;
        menus[9].pageSize = -1;
        menus[10].itemCount = 1;
        menus[10].selection = 0;
        menus[10].scrollTop = 0;
        menus[10].pageSize = -1;
        menus[11].itemCount = 1;
        menus[11].selection = 0;
        menus[11].scrollTop = 0;
        menus[11].pageSize = -1;
        menus[12].itemCount = 1;
        menus[12].selection = 0;
        menus[12].scrollTop = 0;
        menus[12].pageSize = -1;
        menus[13].itemCount = 1;
        menus[13].selection = 0;
        menus[13].scrollTop = 0;
        menus[13].pageSize = -1;
        menus[14].itemCount = 1;
        menus[14].selection = 0;
        menus[14].scrollTop = 0;
        menus[14].pageSize = -1;
        menus[15].itemCount = 1;
        menus[15].selection = 0;
        menus[15].scrollTop = 0;
        menus[15].pageSize = -1;
        menus[16].itemCount = 1;
        menus[16].selection = 0;
        menus[16].scrollTop = 0;
        menus[16].pageSize = -1;
        menus[17].itemCount = 1;
        menus[17].selection = 0;
        menus[17].scrollTop = 0;
        menus[17].pageSize = -1;
        menus[18].itemCount = 1;
        menus[18].selection = 0;
        menus[18].scrollTop = 0;
        menus[18].pageSize = -1;
        menus[19].itemCount = 1;
        menus[19].selection = 0;
        menus[19].scrollTop = 0;
        menus[19].pageSize = -1;
        menus[20].itemCount = 1;
        menus[20].selection = 0;
        menus[20].scrollTop = 0;
        menus[20].pageSize = -1;
        menus[21].itemCount = 1;
        menus[21].selection = 0;
        menus[21].scrollTop = 0;
        menus[21].pageSize = -1;
        menus[22].itemCount = 1;
        menus[22].selection = 0;
        menus[22].scrollTop = 0;
        menus[22].pageSize = -1;
        menus[23].itemCount = 1;
        menus[23].selection = 0;
        menus[23].scrollTop = 0;
        menus[23].pageSize = -1;
        menus[24].itemCount = 1;
        menus[24].selection = 0;
        menus[24].scrollTop = 0;
        menus[24].pageSize = -1;
        menus[4].itemCount = 1;
        menus[4].selection = 0;
        menus[4].scrollTop = 0;
        menus[4].pageSize = -1;
        // The items arrays are sized from itemCount, so every itemCount must be set before this
        // loop. The code below writes items[0] to items[3] of menus[2], which needs itemCount
        // of at least 4 there (it is 7).
        for (int _i = 0; _i < menus.length; _i++) {
            menus[_i].items = new TextBuffer[menus[_i].itemCount];
            for (int _j = 0; _j < menus[_i].itemCount; _j++)
                menus[_i].items[_j] = new TextBuffer();
        }
        // ---- Menu/settings init ----
        activePanel = 0;
        fontIndex  = 2;
        fontIndex2 = 2;
        // With fontIndex and fontIndex2 both at 2, this picks charWidths[2] = 6 and
        // lineHeights[2] = 7 for both sets of text metrics.
        charWidth   = charWidths[fontIndex];
        lineHeight  = lineHeights[fontIndex];
        charWidth2     = charWidths[fontIndex2];
        lineHeight2 = lineHeights[fontIndex2];
        fontId      = 2;
        if (fontIndex2 == 1) {
            winIconX = 58;
            winIconY = 13;
            winIconWidth   = 11;
            winIconHeight  = 12;
        }
        timerRunning = false;
        for (int _i = 0; _i < 3; _i++) {
            player.debris[_i] = new Snapshot();
            player2.debris[_i] = new Snapshot();
        }
        cleared = new boolean[16];
        characterEnabled = new boolean[16];
        // All 16 slots enabled
        characterEnabled[0] = true;  characterEnabled[1] = true;  characterEnabled[2] = true;
        characterEnabled[3] = true;  characterEnabled[4] = true;  characterEnabled[5] = true;
        characterEnabled[6] = true;  characterEnabled[7] = true;  characterEnabled[8] = true;
        characterEnabled[9] = true;  characterEnabled[10] = true; characterEnabled[11] = true;
        characterEnabled[12] = true; characterEnabled[13] = true; characterEnabled[14] = true;
        characterEnabled[15] = true;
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
        // ===== grid cells: cellCharacters + characterCells =====
        int _idx = 0;
        // -1 marks an unused position in both tables, and this reset must run before the fill
        // loop.
        for (int _i = 0; _i < 16; _i++) {
            cellCharacters[_i] = -1;
            characterCells[_i] = -1;
        }
        // The enabled characters are packed in order. cellCharacters[k] is the k-th enabled one, and
        // characterCells is its inverse. Since all 16 slots are enabled above, both tables end up as
        // the identity mapping 0..15.
        for (int _i = 0; _i < 16; _i++) {
            if (characterEnabled[_i]) {
                cellCharacters[_idx] = _i;
                characterCells[_i] = _idx;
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
        // When optionsDirty is set, the defaults 2, 0 and 2 are written both to the items and back
        // into dataBytes, so the two copies agree. Otherwise the items take the stored bytes.
        menus[2].items[0].value = optionsDirty ? 2 : dataBytes[55];
        menus[2].items[1].value = optionsDirty ? 0 : dataBytes[60];
        if (optionsDirty) {
            dataBytes[55] = 2;
            dataBytes[60] = 0;
        }
        menus[2].items[2].value = 0;
        menus[2].items[3].value = optionsDirty ? 2 : dataBytes[62];
        if (optionsDirty) dataBytes[62] = 2;
        setScreenState((byte) 4, 99);
        // ===== Reset runtime management =====
        historyIndex = 0;
        lastHitTime = 0L;
        stopKeyTime = 0L;
        loadStage();

        return true;
    }

	private void loadMenuLayout() {
		copyToBuffer(menus[0].items[0].label, labels[9]);
		menus[0].items[0].targetPanel = 1;
		menus[0].items[0].choiceCount = 0;

		copyToBuffer(menus[0].items[1].label, labels[11]);
		menus[0].items[1].targetPanel = 27;
		menus[0].items[1].choiceCount = 0;

		if (!hasBonusSlot) {
			copyToBuffer(menus[0].items[6].label, labels[17]);
			menus[0].items[6].targetPanel = 27;
			menus[0].items[6].choiceCount = 0;
		}
		copyToBuffer(menus[0].items[2].label, labels[13]);
		menus[0].items[2].targetPanel = 2;
		menus[0].items[2].choiceCount = 0;

		copyToBuffer(menus[0].items[3].label, labels[14]);
		menus[0].items[3].targetPanel = 27;
		menus[0].items[3].choiceCount = 0;

		copyToBuffer(menus[0].items[4].label, labels[15]);
		menus[0].items[4].targetPanel = 3;
		menus[0].items[4].choiceCount = 0;

		copyToBuffer(menus[0].items[5].label, labels[16]);
		menus[0].items[5].targetPanel = 4;
		menus[0].items[5].choiceCount = 0;

		// With displayMode 0 this fills item 7 and with 1 it fills item 6. When hasBonusSlot is
		// false and displayMode is 1, this overwrites the labels[17] entry written into item 6
		// above.
		copyToBuffer(menus[0].items[7 - displayMode].label, labels[18]);
		menus[0].items[7 - displayMode].targetPanel = 27;
		menus[0].items[7 - displayMode].choiceCount = 0;

		copyToBuffer(menus[1].items[0].label, labels[21]);
		menus[1].items[0].targetPanel = 27;
		menus[1].items[0].choiceCount = 0;
		copyToBuffer(menus[1].items[1].label, labels[22]);
		menus[1].items[1].targetPanel = 27;
		menus[1].items[1].choiceCount = 0;
		copyToBuffer(menus[1].items[2].label, labels[23]);
		menus[1].items[2].targetPanel = 0;
		menus[1].items[2].choiceCount = 0;

		copyToBuffer(menus[2].items[0].label, labels[31]);
		menus[2].items[0].targetPanel = 27;
		menus[2].items[0].choiceCount = 7;
		menus[2].items[0].value = dataBytes[55];
		copyToBuffer(menus[2].items[1].label, labels[32]);
		menus[2].items[1].targetPanel = 27;
		menus[2].items[1].choiceCount = 2;
		menus[2].items[1].value = dataBytes[60];

		copyToBuffer(menus[2].items[4].label, labels[35]);
		menus[2].items[4].targetPanel = 25;
		menus[2].items[4].choiceCount = 0;
		copyToBuffer(menus[2].items[5].label, labels[36]);
		menus[2].items[5].targetPanel = 27;
		menus[2].items[5].choiceCount = 0;
		copyToBuffer(menus[2].items[2].label, labels[33]);
		menus[2].items[2].targetPanel = 27;
		menus[2].items[2].choiceCount = 2;
		menus[2].items[2].value = dataBytes[61];

		copyToBuffer(menus[2].items[3].label, labels[34]);
		menus[2].items[3].targetPanel = 27;
		menus[2].items[3].choiceCount = 5;
		menus[2].items[3].value = dataBytes[62];
		copyToBuffer(menus[2].items[6].label, labels[23]);
		menus[2].items[6].targetPanel = 0;
		menus[2].items[6].choiceCount = 0;

		copyToBuffer(menus[25].items[0].label, bootText[0][0]);
		menus[25].items[0].targetPanel = 27;
		menus[25].items[0].choiceCount = 0;
		copyToBuffer(menus[25].items[1].label, bootText[1][0]);
		menus[25].items[1].targetPanel = 27;
		menus[25].items[1].choiceCount = 0;
		copyToBuffer(menus[25].items[2].label, bootText[2][0]);
		menus[25].items[2].targetPanel = 27;
		menus[25].items[2].choiceCount = 0;
		copyToBuffer(menus[25].items[3].label, bootText[3][0]);
		menus[25].items[3].targetPanel = 27;
		menus[25].items[3].choiceCount = 0;
		copyToBuffer(menus[25].items[4].label, bootText[4][0]);
		menus[25].items[4].targetPanel = 27;
		menus[25].items[4].choiceCount = 0;
		copyToBuffer(menus[25].items[5].label, labels[23]);
		menus[25].items[5].targetPanel = 2;
		menus[25].items[5].choiceCount = 0;

		copyToBuffer(menus[3].items[0].label, labels[37]);
		menus[3].items[0].targetPanel = 6;
		menus[3].items[0].choiceCount = 0;
		copyToBuffer(menus[3].items[1].label, labels[38]);
		menus[3].items[1].targetPanel = 7;
		menus[3].items[1].choiceCount = 0;
		copyToBuffer(menus[3].items[2].label, labels[39]);
		menus[3].items[2].targetPanel = 8;
		menus[3].items[2].choiceCount = 0;
		copyToBuffer(menus[3].items[3].label, "RYU");
		menus[3].items[3].targetPanel = 9;
		menus[3].items[3].choiceCount = 0;
		copyToBuffer(menus[3].items[4].label, "KEN");
		menus[3].items[4].targetPanel = 10;
		menus[3].items[4].choiceCount = 0;
		copyToBuffer(menus[3].items[5].label, "E.HONDA");
		menus[3].items[5].targetPanel = 11;
		menus[3].items[5].choiceCount = 0;
		copyToBuffer(menus[3].items[6].label, "CHUN LI");
		menus[3].items[6].targetPanel = 12;
		menus[3].items[6].choiceCount = 0;
		copyToBuffer(menus[3].items[7].label, "BLANKA");
		menus[3].items[7].targetPanel = 13;
		menus[3].items[7].choiceCount = 0;
		copyToBuffer(menus[3].items[8].label, "ZANGIEF");
		menus[3].items[8].targetPanel = 14;
		menus[3].items[8].choiceCount = 0;
		copyToBuffer(menus[3].items[9].label, "GUILE");
		menus[3].items[9].targetPanel = 15;
		menus[3].items[9].choiceCount = 0;
		copyToBuffer(menus[3].items[10].label, "DHALSIM");
		menus[3].items[10].targetPanel = 16;
		menus[3].items[10].choiceCount = 0;
		copyToBuffer(menus[3].items[11].label, "BALROG");
		menus[3].items[11].targetPanel = 17;
		menus[3].items[11].choiceCount = 0;
		copyToBuffer(menus[3].items[12].label, "VEGA");
		menus[3].items[12].targetPanel = 18;
		menus[3].items[12].choiceCount = 0;
		copyToBuffer(menus[3].items[13].label, "SAGAT");
		menus[3].items[13].targetPanel = 19;
		menus[3].items[13].choiceCount = 0;
		copyToBuffer(menus[3].items[14].label, "M.BISON");
		menus[3].items[14].targetPanel = 20;
		menus[3].items[14].choiceCount = 0;
		copyToBuffer(menus[3].items[15].label, "CAMMY");
		menus[3].items[15].targetPanel = 21;
		menus[3].items[15].choiceCount = 0;
		copyToBuffer(menus[3].items[16].label, "T.HAWK");
		menus[3].items[16].targetPanel = 22;
		menus[3].items[16].choiceCount = 0;
		copyToBuffer(menus[3].items[17].label, "FEI LONG");
		menus[3].items[17].targetPanel = 23;
		menus[3].items[17].choiceCount = 0;
		copyToBuffer(menus[3].items[18].label, "DEE JAY");
		menus[3].items[18].targetPanel = 24;
		menus[3].items[18].choiceCount = 0;
		copyToBuffer(menus[3].items[19].label, labels[23]);
		menus[3].items[19].targetPanel = 0;
		menus[3].items[19].choiceCount = 0;

		copyToBuffer(menus[6].items[0].label, labels[23]);
		menus[6].items[0].targetPanel = 3;
		menus[6].items[0].choiceCount = 0;
		copyToBuffer(menus[7].items[0].label, labels[23]);
		menus[7].items[0].targetPanel = 3;
		menus[7].items[0].choiceCount = 0;
		copyToBuffer(menus[8].items[0].label, labels[23]);
		menus[8].items[0].targetPanel = 3;
		menus[8].items[0].choiceCount = 0;
		copyToBuffer(menus[9].items[0].label, labels[23]);
		menus[9].items[0].targetPanel = 3;
		menus[9].items[0].choiceCount = 0;
		copyToBuffer(menus[10].items[0].label, labels[23]);
		menus[10].items[0].targetPanel = 3;
		menus[10].items[0].choiceCount = 0;
		copyToBuffer(menus[11].items[0].label, labels[23]);
		menus[11].items[0].targetPanel = 3;
		menus[11].items[0].choiceCount = 0;
		copyToBuffer(menus[12].items[0].label, labels[23]);
		menus[12].items[0].targetPanel = 3;
		menus[12].items[0].choiceCount = 0;
		copyToBuffer(menus[13].items[0].label, labels[23]);
		menus[13].items[0].targetPanel = 3;
		menus[13].items[0].choiceCount = 0;
		copyToBuffer(menus[14].items[0].label, labels[23]);
		menus[14].items[0].targetPanel = 3;
		menus[14].items[0].choiceCount = 0;
		copyToBuffer(menus[15].items[0].label, labels[23]);
		menus[15].items[0].targetPanel = 3;
		menus[15].items[0].choiceCount = 0;
		copyToBuffer(menus[16].items[0].label, labels[23]);
		menus[16].items[0].targetPanel = 3;
		menus[16].items[0].choiceCount = 0;
		copyToBuffer(menus[17].items[0].label, labels[23]);
		menus[17].items[0].targetPanel = 3;
		menus[17].items[0].choiceCount = 0;
		copyToBuffer(menus[18].items[0].label, labels[23]);
		menus[18].items[0].targetPanel = 3;
		menus[18].items[0].choiceCount = 0;
		copyToBuffer(menus[19].items[0].label, labels[23]);
		menus[19].items[0].targetPanel = 3;
		menus[19].items[0].choiceCount = 0;
		copyToBuffer(menus[20].items[0].label, labels[23]);
		menus[20].items[0].targetPanel = 3;
		menus[20].items[0].choiceCount = 0;
		copyToBuffer(menus[21].items[0].label, labels[23]);
		menus[21].items[0].targetPanel = 3;
		menus[21].items[0].choiceCount = 0;
		copyToBuffer(menus[22].items[0].label, labels[23]);
		menus[22].items[0].targetPanel = 3;
		menus[22].items[0].choiceCount = 0;
		copyToBuffer(menus[23].items[0].label, labels[23]);
		menus[23].items[0].targetPanel = 3;
		menus[23].items[0].choiceCount = 0;
		copyToBuffer(menus[24].items[0].label, labels[23]);
		menus[24].items[0].targetPanel = 3;
		menus[24].items[0].choiceCount = 0;

		copyToBuffer(menus[4].items[0].label, labels[23]);
		menus[4].items[0].targetPanel = 0;
		menus[4].items[0].choiceCount = 0;

		// Allocate option-line buffers for every entry that has option lines
		for (int i = 0; i < 26; i++) {
			for (int j = 0; j < menus[i].itemCount; j++) {
				if (menus[i].items[j].choiceCount != 0) {
					menus[i].items[j].choices = new char[menus[i].items[j].choiceCount][16];
				}
			}
		}
		copyToBuffer(menus[2].items[0].choices[0], "1");
		copyToBuffer(menus[2].items[0].choices[1], "2");
		copyToBuffer(menus[2].items[0].choices[2], "3");
		copyToBuffer(menus[2].items[0].choices[3], "4");
		copyToBuffer(menus[2].items[0].choices[4], "5");
		copyToBuffer(menus[2].items[0].choices[5], "6");
		copyToBuffer(menus[2].items[0].choices[6], "7");
		copyToBuffer(menus[2].items[1].choices[0], labels[24]);
		copyToBuffer(menus[2].items[1].choices[1], labels[25]);
		copyToBuffer(menus[2].items[2].choices[0], labels[24]);
		copyToBuffer(menus[2].items[2].choices[1], labels[25]);
		copyToBuffer(menus[2].items[3].choices[0], "1");
		copyToBuffer(menus[2].items[3].choices[1], "2");
		copyToBuffer(menus[2].items[3].choices[2], "3");
		copyToBuffer(menus[2].items[3].choices[3], "4");
		copyToBuffer(menus[2].items[3].choices[4], "5");
	}

	private void loadIcons() {
		if (imagesLoaded) {
			return;
		}
		try {
			for (int i = 0; i < imageCount; i++) {
				iconImages[i] = Image.createImage(new StringBuffer().append("/21/ic").append(i).append(".png")
						.toString());
			}
			// Set only after all icons load. A failure leaves the flag false, so the next call
			// retries and reloads every icon, for example "/21/ic0.png" to "/21/ic3.png".
			imagesLoaded = true;
		} catch (Exception e) {
		}
	}

	private void loadPlayerText(boolean first) {
		try {
			GameEngine player = first ? this.player : this.player2;
			int dir = player.character;
			int count = 0;
			int skip = 0;
			String path = null;
			// Every case from 0 to 15 gives 3 lines after 5 skipped strings. Any other character leaves
			// count 0, and the characterNames lookup then throws, which is swallowed.
			switch (dir) {
			case 0:
				count = 3;
				skip = 5;
				break;
			case 1:
				count = 3;
				skip = 5;
				break;
			case 2:
				count = 3;
				skip = 5;
				break;
			case 3:
				count = 3;
				skip = 5;
				break;
			case 4:
				count = 3;
				skip = 5;
				break;
			case 5:
				count = 3;
				skip = 5;
				break;
			case 6:
				count = 3;
				skip = 5;
				break;
			case 7:
				count = 3;
				skip = 5;
				break;
			case 8:
				count = 3;
				skip = 5;
				break;
			case 9:
				count = 3;
				skip = 5;
				break;
			case 10:
				count = 3;
				skip = 5;
				break;
			case 11:
				count = 3;
				skip = 5;
				break;
			case 12:
				count = 3;
				skip = 5;
				break;
			case 13:
				count = 3;
				skip = 5;
				break;
			case 14:
				count = 3;
				skip = 5;
				break;
			case 15:
				count = 3;
				skip = 5;
				break;
			}
			if (first) {
				playerQuotes = new String[count];
				// For character 1 this builds "/21/ken/kentext". Player one fills playerQuotes and player
				// two fills opponentQuotes.
				path = new StringBuffer().append("/21/").append(characterNames[player.character]).append("/")
						.append(characterNames[player.character]).append("text").toString();
				readTextLines(playerQuotes, path, skip, count);
			} else {
				opponentQuotes = new String[count];
				path = new StringBuffer().append("/21/").append(characterNames[player2.character]).append("/")
						.append(characterNames[player2.character]).append("text").toString();
				readTextLines(opponentQuotes, path, skip, count);
			}
		} catch (Exception e) {
		}
	}

	private final void readTextLines(String[] lines, String path, int skip, int count) {
		DataInputStream dis = null;
		try {
			dis = new DataInputStream(getClass().getResourceAsStream(path));
			for (int i = 0; i < skip; i++) {
				dis.readUTF();
			}
			// Skip the blocks of the languages stored before the current one
			for (int i = 0; i < (count * langIndex); i++) {
				dis.readUTF();
			}
			for (int i = 0; i < count; i++) {
				lines[i] = dis.readUTF();
			}
		} catch (Exception e) {
		} finally {
			if (dis != null) {
				try {
					dis.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Slot must be below 20, the size of cachedImages. Returns false, leaving the slot unchanged,
	 * if the resource cannot be loaded.
	 */
	private boolean loadSprite(int slot, String file) {
		try {
			cachedImages[slot] = Image.createImage(new StringBuffer().append("/21/").append(file).append(".png")
					.toString());
		} catch (Exception e) {
			return false;
		}
		if (cachedImages[slot] == null) {
			return false;
		}
		return true;
	}

	/**
	 * The collector is requested only when a slot actually held an image, so releasing an empty
	 * slot costs nothing.
	 */
	private void releaseSprite(int slot) {
		if (cachedImages[slot] != null) {
			cachedImages[slot] = null;
			runtime.gc();
		}
	}

	private void drawSprite(int slot, int x, int y, int w, int h, int srcX, int srcY, int flipFlags) {
		if (cachedImages[slot] == null) {
			return;
		}
		// Culls against the off-screen area (stageWidth by viewHeight) while drawing to the
		// buffer, otherwise against the screen, so regions fully outside are not drawn.
		if (drawingToBuffer) {
			if (!boxesOverlap(x, y, w, h, 0, 0, stageWidth, viewHeight)) {
				return;
			}
		} else if (!boxesOverlap(x, y, w, h, 0, 0, screenWidth, screenHeight)) {
			return;
		}
		// Only bit 0 of flipFlags is read. It selects a horizontal mirror and other bits are
		// ignored.
		if ((flipFlags & 1) != 0) {
			screenGraphics.drawRegion(cachedImages[slot], srcX, srcY, w, h, Sprite.TRANS_MIRROR, x, y,
					Graphics.TOP | Graphics.LEFT);
		} else {
			screenGraphics.drawRegion(cachedImages[slot], srcX, srcY, w, h, Sprite.TRANS_NONE, x, y,
					Graphics.TOP | Graphics.LEFT);
		}
	}

	private boolean hasTimedOut() {
		// Times out only while timerRunning and only once strictly more than timeoutMs ms have
		// passed since stateStart, measured on currentTime2 rather than the system clock.
		if (timerRunning && currentTime2 - stateStart > timeoutMs) {
			return true;
		}
		return false;
	}

	private void startTimer() {
		timerRunning = true;
		stateStart = currentTime2;
		// Sets the timeout window that hasTimedOut compares against, here 1000 ms from the current
		// frame time.
		timeoutMs = 1000;
	}

	private void updateHighScoreScreen() {
		// Keys count as an exit only 500 ms after stateStart, so a press still held from the
		// previous screen does not skip this one at once.
		boolean exitHeld = ((isKeyActive(13) || isKeyActive(18) || isKeyActive(6)) && currentTime2
				- stateStart > 500L);
		boolean anyKeyHeld = isKeyActive(19);
		switch (state) {
		case 26658:
			// After 10 seconds without input, or on an exit key, this state moves on to 26915 and
			// clears the fade counter and both button flags.
			if (currentTime2 - stateStart > 10000L || exitHeld) {
				state = 26915;
				fadeCounter = 0;
				fadeDone = false;
				fadeIn = false;
				break;
			}
			if (anyKeyHeld) {
				// Returning here skips the drawing below for the frame in which the screen state
				// changes.
				setScreenState((byte) 1, 25);
				return;
			}
			break;
		case 26913:
			// Runs on every frame of this state, before fadeDone is tested.
			setKeys((byte) 0, (byte) 1);
			if (fadeDone) {
				// Restarting stateStart gives the new state its full 10 second window and its own
				// 500 ms key lockout.
				state = 26658;
				stateStart = currentTime2;
				break;
			}
			if (anyKeyHeld) {
				setScreenState((byte) 1, 25);
				return;
			}
			fadeCounter += scaleByFrame(centerY, 1);
			break;
		case 26915:
			if (fadeDone || anyKeyHeld) {
				setScreenState((byte) 1, 25);
				return;
			}
			fadeCounter += scaleByFrame(centerY, 1);
			break;
		}
		clearFrame();
		drawBackdrop();
		resetViewport();
		// Only states with bit 0x100 set refresh the viewport. 26913 (0x6921) and 26915 (0x6923)
		// have it; 26658 (0x6822) does not.
		if ((state & 0x100) != 0) {
			updateViewport(false);
		}
		drawHud();
		resetViewport();
	}

    public final void run() {
        stateStart = System.currentTimeMillis();
        while (running) {
            updateCtr++;
            if (!inMenu) {
                // A key that is still held and was already seen on the previous pass is cleared,
                // so it acts on one pass only. releasedKey is dropped as soon as the reported key
                // differs from it.
                if (currentKey == releasedKey && currentKey == previousKey) {
                    currentKey = 0;
                }
                if (currentKey != releasedKey) {
                    releasedKey = 0;
                }
                // Record key presses into the ring buffer of recent keys
                if (inputEnabled && previousKey != currentKey) {
                    // When the key is released or changes to another key, this closes the newest
                    // history entry by storing how long it was held.
                    if (currentKey == 0 || previousKey != 0) {
                        keyHistory[historyIndex].heldTime = (int) (currentTime - keyHistory[historyIndex].pressTime);
                        if (player.stance != 2) {
                            player.busy = false;
                        }
                    }
                    if (currentKey >= 1 && currentKey <= 12) {
                        byte direction;
                        // Pressing a direction-1 or direction-2 key while player1.status is 1
                        // first makes sure the newest entry is a direction-3 entry. If it is not,
                        // one is inserted with the time the last direction-3 key went down, and
                        // its duration is brought up to date. Only then is the new key appended.
                        if ((direction = keyDirections[currentKey - 1]) == 2 && player.stance == 1 || direction == 1 && player.stance == 1) {
                            if (keyHistory[historyIndex].key != 3) {
                                // keyHistory is a four-entry ring and historyIndex points at the
                                // newest entry, so index 3 wraps to 0. keyHistory must hold at
                                // least four entries.
                                historyIndex = (byte) (historyIndex + 1 == 4 ? 0 : historyIndex + 1);
                                keyHistory[historyIndex].key = 3;
                                keyHistory[historyIndex].pressTime = stopKeyTime;
                                keyHistory[historyIndex].airborne = false;
                            }
                            keyHistory[historyIndex].heldTime = (int) (currentTime - keyHistory[historyIndex].pressTime);
                        }
                        historyIndex = (byte) (historyIndex + 1 == 4 ? 0 : historyIndex + 1);
                        // keyDirections is indexed by key code minus one, so it needs at least 12
                        // entries for codes 1 to 12.
                        keyHistory[historyIndex].key = keyDirections[currentKey - 1];
                        keyHistory[historyIndex].pressTime = currentTime;
                        keyHistory[historyIndex].airborne = player.stance == 2;
                        if (keyHistory[historyIndex].key == 3) {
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
                        && !(gameMode == 1 && menus[activePanel].itemCount == 1 && (isKeyActive(3) || isKeyActive(6)))
                        && !(initialized && (state == 48 || state == 49) && (isKeyActive(3) || isKeyActive(6)))) {
                    currentKey = 0;
                }

                // Frame timing
                elapsed = System.currentTimeMillis() - currentTime2;
                currentTime2 += elapsed;
                if (elapsed > 150L) {
                    elapsed = 150L;
                }
                currentTime += elapsed;
                // resetTiming zeroes deltaTime for exactly one pass, so the first frame after a
                // transition moves nothing.
                if (resetTiming) {
                    deltaTime = 0L;
                    sleepTime = 20;
                    resetTiming = false;
                } else if (slowMotion == 1) {
                    // In slow motion deltaTime keeps its last value and the thread sleeps twice
                    // as long. A deltaTime of 40 ms gives an 80 ms sleep, which halves the game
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
                    if (skipAudio) {
                        // skipAudio suppresses the music step for a single pass.
                        skipAudio = false;
                    } else {
                        // 22 means no track for queuedTrack, nextTrack, loopTrack and
                        // loopTrack. A queued track starts at volume 0, so the +2 steps below
                        // fade it in. nextTrack is played once, while loopTrack is handed to
                        // startTrack on every pass as long as it is set.
                        if (queuedTrack != 22) {
                            startTrack(queuedTrack);
                            queuedTrack = 22;
                            setVolume(0);
                        } else if (nextTrack != 22) {
                            startTrack(nextTrack);
                            nextTrack = 22;
                        } else if (loopTrack != 22) {
                            startTrack(loopTrack);
                        }
                        // With nothing playing and menus[2].items[2].value at 0, a default track is picked: 1
                        // on menu screen 1, 2 on screen 3, and during states with bit 0x80 set
                        // either the stage track (5 + stageCharacter) or 21 in challenges.
                        if (!hasPendingTrack()) {
                            if (menus[2].items[2].value == 0) {
                                if (gameMode == 1) {
                                    startTrack((byte) 1);
                                } else if (gameMode == 3) {
                                    startTrack((byte) 2);
                                } else if ((state & 0x80) != 0 && !paused) {
                                    if (challengeType == 0) {
                                        startTrack((byte) (5 + stageCharacter));
                                    } else {
                                        startTrack((byte) 21);
                                    }
                                }
                            }
                        } else if (currentTrack != 22) {
                            if (paused) {
                                setVolume(0);
                            } else {
                                setVolume(musicVolume);
                                // A nonzero menus[2].items[2].value stops whatever is playing.
                                if (menus[2].items[2].value != 0) {
                                    stopMusic();
                                } else if (gameMode == 1 && activePanel == 2) {
                                    if (musicVolume != getGauge()) {
                                        setVolume(getGauge());
                                    }
                                } else if (state != 31 && state != 4103 && state != 6154) {
                                    if (fadeMusic) {
                                        if (musicVolume != 0) {
                                            setVolume(musicVolume - 2);
                                        }
                                    } else if (musicVolume != getGauge()) {
                                        setVolume(musicVolume + 2);
                                    }
                                } else if (currentTime2 - stateStart > 10000L) {
                                    stopMusic();
                                }
                            }
                        }
                    }
                    if (gameMode == 2) {
                        // lastHitTime is 0 when there is no hit stop. Otherwise it holds the time
                        // the hit stop started. After 250 ms it is set to 1, which marks the last
                        // frozen pass; it drops to 0 after this pass's projection further down.
                        if (currentTime - lastHitTime >= 250L && lastHitTime != 0L) {
                            lastHitTime = 1L;
                        }
                        if (paused) {
                            // While paused these display timers are pushed forward by deltaTime,
                            // so combo and effect displays do not run out during the pause.
                            comboShownTime += deltaTime;
                            startTime += deltaTime;
                            setKeys((byte) 0, (byte) 1);
                        } else {
                            setKeys((byte) -1, (byte) 2);
                        }
                        fadeMusic = false;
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
                                    if (isKeyActive(9)) {
                                        pauseCursor = pauseCursor + 1 > 4 ? 0 : pauseCursor + 1;
                                    } else if (isKeyActive(3)) {
                                        pauseCursor = pauseCursor - 1 < 0 ? 4 : pauseCursor - 1;
                                    } else if (isKeyActive(5)) {
                                        if (pauseCursor == 1) {
                                            // Stepping below 0 wraps to the last value. With a
                                            // count of 2, 0 becomes 1.
                                            menus[2].items[2].value--;
                                            if (menus[2].items[2].value < 0) {
                                                menus[2].items[2].value = (byte) (menus[2].items[2].choiceCount - 1);
                                            }
                                        } else if (pauseCursor == 2) {
                                            menus[2].items[3].value--;
                                            if (menus[2].items[3].value < 0) {
                                                menus[2].items[3].value = (byte) (menus[2].items[3].choiceCount - 1);
                                            }
                                        }
                                    } else if (isKeyActive(7)) {
                                        if (pauseCursor == 1) {
                                            menus[2].items[2].value++;
                                            if (menus[2].items[2].value >= menus[2].items[2].choiceCount) {
                                                menus[2].items[2].value = 0;
                                            }
                                        } else if (pauseCursor == 2) {
                                            menus[2].items[3].value++;
                                            if (menus[2].items[3].value >= menus[2].items[3].choiceCount) {
                                                menus[2].items[3].value = 0;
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
                                    // pause a dizzyTime of 12000 becomes 16000. lastDecisionTime
                                    // is always shifted.
                                    paused = false;
                                    if (player.dizzyTime > 1L) {
                                        player.dizzyTime += currentTime2 - stateStart;
                                    }
                                    if (player2.dizzyTime > 1L) {
                                        player2.dizzyTime += currentTime2 - stateStart;
                                    }
                                    player.lastDecisionTime += currentTime2 - stateStart;
                                    player2.lastDecisionTime += currentTime2 - stateStart;
                                    stateStart = currentTime2;
                                    inputEnabled = true;
                                    skipUpdate = true;
                                } else {
                                    if (pauseCursor == 1) {
                                        menus[2].items[2].value++;
                                        if (menus[2].items[2].value >= menus[2].items[2].choiceCount) {
                                            menus[2].items[2].value = 0;
                                        }
                                    }
                                    if (pauseCursor == 2) {
                                        menus[2].items[3].value++;
                                        if (menus[2].items[3].value >= menus[2].items[3].choiceCount) {
                                            menus[2].items[3].value = 0;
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
                                        fadeMusic = true;
                                        skipUpdate = false;
                                    }
                                }
                            } else {
                                // Check whether the current challenge is cleared
                                challengeComplete = false;
                                // Challenge 3 is cleared when targets 1 to 17, except 11, 12 and
                                // 13, are all inactive. Challenge 2 is cleared when targets 3 to
                                // 10 are inactive. Index 0 is never checked, and carState.partShown
                                // needs at least 18 entries.
                                if (challengeType == 3) {
                                    challengeComplete = true;
                                    for (int target = 0; target < 18; target++) {
                                        if (carState.partShown[target] && target != 0 && target != 11 && target != 12 && target != 13) {
                                            challengeComplete = false;
                                        }
                                    }
                                } else if (challengeType == 2) {
                                    challengeComplete = true;
                                    for (int target = 0; target < 11; target++) {
                                        if (carState.partShown[target] && target != 0 && target != 1 && target != 2) {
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
                                            if (!versusMode) {
                                                if (currentTime2 - stateStart > 3000L || selectPressed) {
                                                    // Player 1 won with health still at 96. This leads
                                                    // to state 11 with a flat 30000 stage bonus. Any
                                                    // other win leads to state 3 with 200 points per
                                                    // remaining health point.
                                                    if (result == 0 && player.health == 96) {
                                                        state = 11;
                                                        stateStart = currentTime2;
                                                        if (menus[2].items[1].value == 0) {
                                                            // Whole seconds only: 45600 ms left gives 45 * 100 =
                                                            // 4500 points. There is no time bonus when
                                                            // menus[2].items[1].value is nonzero.
                                                            timeBonus = (int) (timeLeft / 1000L * 100L);
                                                        } else {
                                                            timeBonus = 0;
                                                        }
                                                        stageBonus = 30000;
                                                        score += timeBonus + stageBonus;
                                                        // The score is capped at 9999999, seven digits.
                                                        score = minValue(score, 9999999);
                                                    } else if (result == 0) {
                                                        state = 3;
                                                        stateStart = currentTime2;
                                                        if (menus[2].items[1].value == 0) {
                                                            timeBonus = (int) (timeLeft / 1000L * 100L);
                                                        } else {
                                                            timeBonus = 0;
                                                        }
                                                        stageBonus = player.health * 200;
                                                        score += timeBonus + stageBonus;
                                                        score = minValue(score, 9999999);
                                                    } else {
                                                        fadeCounter = 0;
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
                                                    fadeCounter = 0;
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
                                        // saveState runs once the state has left 6. It does not
                                        // run for a bonus stage, when another round follows (271),
                                        // or when player 1 has just beaten character 11.
                                        if (state != 6 && !versusMode && state != 271 && (result != 0 || player2.character != 11)) {
                                            saveState();
                                        }
                                        fadeMusic = true;
                                        break;
                                    case 8:
                                        if (fadeDone) {
                                            state = 128;
                                            stateStart = currentTime2;
                                            if (challengeType == 0) {
                                                setPendingTrack((byte) (5 + stageCharacter));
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
                                        fadeMusic = true;
                                        break;
                                    case 12:
                                        // On a bonus stage the shortest elapsedTime is kept as
                                        // bestTime.
                                        if (elapsedTime < bestTime && versusMode) {
                                            bestTime = elapsedTime;
                                        }
                                        if (currentTime2 - stateStart > 3000L || selectPressed) {
                                            // The versus match continues with another round (271)
                                            // while nobody has two wins. A challenge with whole
                                            // seconds left stays in state 12 and counts them down
                                            // below. Everything else ends in state 269.
                                            if (!versusMode && player.wins != 2 && player2.wins != 2
                                                    && (challengeType == 0 || timeLeft / 1000L != 0L)) {
                                                if (challengeType == 0) {
                                                    state = 271;
                                                    fadeCounter = 0;
                                                    fadeDone = false;
                                                    fadeIn = false;
                                                }
                                            } else {
                                                state = 269;
                                                fadeCounter = 0;
                                                fadeDone = false;
                                                fadeIn = false;
                                            }
                                            if (challengeType != 0) {
                                                if (timeLeft / 1000L == 0L) {
                                                    switch (challengeType) {
                                                        case 1:
                                                            // bonusClaimed index 2 belongs to challenge 1,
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
                                                    score += bonusScore;
                                                    score = minValue(score, 9999999);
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
                                                fadeCounter += scaleByFrame(centerY, 1);
                                            } else {
                                                state = 6409;
                                                fadeCounter = 0;
                                                fadeDone = false;
                                                fadeIn = true;
                                                firstFrame = true;
                                                resetTiming = true;
                                                // The shift binds looser than the subtraction, so
                                                // this centres the arena. A 240 pixel screen and 176
                                                // pixel arena give 32.
                                                cameraX = screenWidth - stageWidth >> 1;
                                                if (result == 0) {
                                                    // For the victory pose the fighters are placed
                                                    // around one third and two thirds of stageWidth.
                                                    // With stageWidth 300 those are 100 and 200, minus
                                                    // half a fighter's width or plus an offset,
                                                    // depending on who won.
                                                    player.posX = boardWidth / 3 - actorBounds[player.character][0] / 2;
                                                    player2.posX = (boardWidth << 1) / 3 - actorBounds[player2.character][0]
                                                            + frameDurations[player2.character];
                                                } else {
                                                    player.posX = boardWidth / 3 - frameDurations[player.character];
                                                    player2.posX = (boardWidth << 1) / 3 - actorBounds[player2.character][0] / 2;
                                                }
                                                player.altitude = 0;
                                                player2.altitude = 0;
                                                // altitude is scaled by 45/65536 (altitude 65536
                                                // means 45 pixels). With altitude reset to 0 both
                                                // fighters stand 10 pixels above the arena bottom.
                                                player.screenY = groundY + viewHeight - 10 - (player.altitude * 45 >> 16);
                                                player.screenX = player.posX * stageWidth / boardWidth;
                                                player2.screenY = groundY + viewHeight - 10 - (player2.altitude * 45 >> 16);
                                                player2.screenX = player2.posX * stageWidth / boardWidth;
                                                // After these flips player 1 has facing 0 and player
                                                // 2 has facing 1.
                                                if (player.facing == 1) {
                                                    toggleDirection(player);
                                                }
                                                if (player2.facing == 0) {
                                                    toggleDirection(player2);
                                                }
                                                setPendingTrack((byte) 4);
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
                                            fadeCounter += scaleByFrame(centerY, 1);
                                        }
                                        fadeMusic = true;
                                        break;
                                    case 271:
                                        {
                                            if (!fadeDone && !backPressed) {
                                                fadeCounter += scaleByFrame(centerY, 1);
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
                                            fadeCounter += scaleByFrame(centerY, 1);
                                            break;
                                        }
                                        state = 128;
                                        stateStart = currentTime2;
                                        break;
                                    case 1153:
                                        // Round in progress: run the clock and check for the end of the round
                                        if (menus[2].items[1].value == 0 && !versusMode || challengeType != 0) {
                                            // The clock only runs when menus[2].items[1].value is 0 or in a
                                            // challenge. It stops at 0 and never goes negative.
                                            timeLeft = maxValue((int) (timeLeft - elapsed), 0);
                                        }
                                        // elapsedTime counts up regardless of the clock option. It
                                        // is what bestTime compares against.
                                        elapsedTime = (int) (elapsedTime + elapsed);
                                        // The round keeps running until a fighter reaches status 7
                                        // or time runs out. On a bonus stage the clock alone never
                                        // ends it. A cleared challenge ends it only once
                                        // player1.status is 0 or 1.
                                        if (player.stance != 7 && player2.stance != 7 && (timeLeft != 0L || versusMode)
                                                && (challengeType == 0 || !challengeComplete || player.stance != 0 && player.stance != 1)) {
                                            break;
                                        }
                                        if (challengeType == 0) {
                                            // result 0 means player 1 won, 1 means player 2 won, 3
                                            // means equal health with both at status 7, and 2
                                            // means any other draw.
                                            if (player.health <= player2.health) {
                                                if (player.health < player2.health) {
                                                    result = 1;
                                                } else if (player.stance == 7 && player2.stance == 7) {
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
                                            if (challengeType == 1 && player.altitude > 0 || player.stance != 0 && player.stance != 1) {
                                                break;
                                            }
                                            result = 0;
                                        }
                                        state = 1154;
                                        stateStart = currentTime2;
                                        roundCount++;
                                        player.dizzyTime = 0L;
                                        player2.dizzyTime = 0L;
                                        break;
                                    case 1154:
                                        {
                                            // Wait until both fighters have settled before showing the result
                                            if (challengeType == 0) {
                                                // The result waits until both fighters are idle: no
                                                // velocity, on the ground, shield strength back at
                                                // 127, no hit stun, and in animation 30, 0, 1 or 5.
                                                // While time is left, the wait runs in slow motion.
                                                if (player.action != 30 && player2.action != 30 && timeLeft != 0L
                                                        || player.velocityX != 0 || player.altitude > 1 || player.projectile.frame != 127
                                                        || player.damageTrail != 0 || player2.velocityX != 0 || player2.altitude > 1
                                                        || player2.projectile.frame != 127 || player2.damageTrail != 0 || player.action != 30
                                                        && player.action != 0 && player.action != 1 && player.action != 5
                                                        || player2.action != 30 && player2.action != 0 && player2.action != 1
                                                        && player2.action != 5
                                                        || player.stance != 0 && player.stance != 1 && player.stance != 7
                                                        || player2.stance != 0 && player2.stance != 1 && player2.stance != 7) {
                                                    if (timeLeft != 0L) {
                                                        slowMotion = 1;
                                                    }
                                                    break;
                                                }
                                                if (result == 0) {
                                                    // The winner gets a win and action 48, and the loser
                                                    // gets action 50 unless at status 7. In a draw, each
                                                    // fighter whose status is not 0 gets action 10.
                                                    player.wins++;
                                                    setAction(player, (byte) 48);
                                                    if (player2.stance != 7) {
                                                        setAction(player2, (byte) 50);
                                                    }
                                                } else if (result == 1) {
                                                    player2.wins++;
                                                    setAction(player2, (byte) 48);
                                                    if (player.stance != 7) {
                                                        setAction(player, (byte) 50);
                                                    }
                                                } else if (result == 2) {
                                                    if (player.stance != 0) {
                                                        setAction(player, (byte) 10);
                                                    }
                                                    if (player2.stance != 0) {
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
                                            setAction(player, (byte) 48);
                                            slowMotion = 0;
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
                                        fadeDone = false;
                                        fadeIn = true;
                                        break;
                                    case 6154:
                                        // Back skips the wait. Otherwise it needs 5 seconds or
                                        // select, and the music to have ended.
                                        if ((currentTime2 - stateStart <= 5000L && !selectPressed || hasPendingTrack()) && !backPressed) {
                                            break;
                                        }
                                        state = 6423;
                                        fadeCounter = 0;
                                        fadeDone = false;
                                        fadeIn = false;
                                        break;
                                    case 6409:
                                        if (!fadeDone && !backPressed) {
                                            fadeCounter += scaleByFrame(centerY, 1);
                                            break;
                                        }
                                        state = 6154;
                                        stateStart = currentTime2;
                                        break;
                                    case 6423:
                                        {
                                            if (!fadeDone && !backPressed) {
                                                fadeCounter += scaleByFrame(centerY, 1);
                                                break;
                                            }
                                            setKeys((byte) -1, (byte) -1);
                                            screenGraphics.setColor(0);
                                            screenGraphics.fillRect(0, 0, screenWidth, screenHeight);
                                            if (result == 0 && !versusMode) {
                                                if (countFreeSlots() == 1) {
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
                                                    // With menus[2].items[0].value at 2 or more, the ranking list is
                                                    // shown first (34715) and the name is entered
                                                    // afterwards in 51101.
                                                    if (menus[2].items[0].value >= 2) {
                                                        player2.character = player.character;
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
                                        fadeCounter = 0;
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
                                        fadeCounter += scaleByFrame(centerY, 1);
                                        break;
                                    case 26915:
                                        {
                                            if (!fadeDone && !backPressed) {
                                                fadeCounter += scaleByFrame(centerY, 1);
                                                break;
                                            }
                                            setScreenState((byte) 1, 25);
                                            skipUpdate = true;
                                            break handleInput;
                                        }
                                    case 34715:
                                        if (fadeDone) {
                                            state = 34716;
                                            scrollOffset = 0;
                                            contentHeight = 0;
                                            stateStart = currentTime2;
                                            timeLeft = currentTime2;
                                            break;
                                        }
                                        fadeCounter += scaleByFrame(centerY, 1);
                                        break;
                                    case 34716:
                                        // The list has scrolled past (fontId + 1) * 4 rows
                                        // beyond contentHeight; with fontId 2 that is 12 rows.
                                        if (scrollOffset > contentHeight + (fontId + 1 << 2)) {
                                            if (result == 5) {
                                                state = 51102;
                                                fadeDone = false;
                                                fadeIn = false;
                                                resetFlags();
                                                saveState();
                                                saveState();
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
                                                resetFlags();
                                                saveState();
                                                saveState();
                                            } else {
                                                cursor = minValue(cursor + 1, 3);
                                                // Only a blank slot is turned into 'A'. The '\0'
                                                // terminator in slot 3 is never a space, so it
                                                // survives moving onto it.
                                                if (highNames[result][cursor] == ' ') {
                                                    highNames[result][cursor] = 'A';
                                                }
                                            }
                                        }
                                        if (cursor < 3) {
                                            if (isKeyActive(9)) {
                                                // Letters wrap A to Z and Z to A. Any non-letter
                                                // becomes 'A' going forward or 'Z' going back.
                                                if (highNames[result][cursor] < 'Z' && highNames[result][cursor] >= 'A') {
                                                    highNames[result][cursor]++;
                                                } else {
                                                    highNames[result][cursor] = 'A';
                                                }
                                            } else if (isKeyActive(3)) {
                                                if (highNames[result][cursor] > 'A' && highNames[result][cursor] <= 'Z') {
                                                    highNames[result][cursor]--;
                                                } else {
                                                    highNames[result][cursor] = 'Z';
                                                }
                                            }
                                        }
                                        if (isKeyActive(7)) {
                                            cursor = minValue(cursor + 1, 3);
                                            if (highNames[result][cursor] == ' ') {
                                                highNames[result][cursor] = 'A';
                                            }
                                        }
                                        if (isKeyActive(5)) {
                                            cursor = maxValue(cursor - 1, 0);
                                        }
                                        if (backPressed) {
                                            // Back blanks slot 1 or 2 and moves left. Slot 0 is
                                            // never blanked, so it always holds a letter.
                                            if (cursor == 1 || cursor == 2) {
                                                highNames[result][cursor] = ' ';
                                            }
                                            cursor = maxValue(cursor - 1, 0);
                                        }
                                        break;
                                    case 51102:
                                        setKeys((byte) -1, (byte) -1);
                                        if (fadeDone) {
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
                                    bonusCount = comboCount;
                                    comboCount = 0;
                                    lastComboHits = comboDamage;
                                    comboBonus = 500 * bonusCount + 15 * lastComboHits;
                                    comboDamage = 0;
                                    comboShownTime = currentTime;
                                    score += comboBonus;
                                } else if (currentTime - comboTime > 650L) {
                                    comboCount = 0;
                                    comboDamage = 0;
                                }
                                // Facing is checked both before and after movement and collision.
                                // Player 2 is only simulated in versus play (challengeType 0).
                                checkFacing(player, true);
                                if (challengeType == 0) {
                                    checkFacing(player2, true);
                                }
                                updateFighter(player);
                                if (challengeType == 0) {
                                    updateFighter(player2);
                                }
                                updateEntity(player);
                                if (challengeType == 0) {
                                    updateEntity(player2);
                                    resolvePush(player, player2);
                                }
                                resolveCollision(player);
                                if (challengeType == 0) {
                                    resolveCollision(player2);
                                }
                                projectActor(player);
                                if (challengeType == 0) {
                                    projectActor(player2);
                                    resolveBodyCollision(player, player2);
                                    resolveProjectileHit(player, player2);
                                    resolveProjectileHit(player2, player);
                                    resolveMerge(player, player2);
                                }
                                checkFacing(player, true);
                                if (challengeType == 0) {
                                    checkFacing(player2, true);
                                    clearProjectileHit(player2);
                                }
                                clearProjectileHit(player);
                            }
                            if (lastHitTime != 0L) {
                                // During hit stop the fighters are not simulated, but they are
                                // still projected so they are drawn where they froze.
                                projectActor(player);
                                if (challengeType == 0) {
                                    projectActor(player2);
                                }
                            }
                            if (lastHitTime == 1L) {
                                lastHitTime = 0L;
                            }
                            clearFrame();
                            drawBackdrop();
                            drawActor(player);
                            if (challengeType == 0) {
                                drawActor(player2);
                                // Decide which fighter is updated first
                                boolean player1First = !player2.thrown
                                        && (player.thrown || player.action == 27 || player.action == 29
                                        || player.action == 44 || player.action == 30);
                                // Player 1 goes first only when player 2 is not flagged thrown
                                // and player 1 is either flagged or in animation 27, 29, 44 or 30.
                                if (player1First) {
                                    updateActor(player);
                                    updateActor(player2);
                                } else {
                                    updateActor(player2);
                                    updateActor(player);
                                }
                            } else {
                                if (challengeType == 3) {
                                    resolveCarHits();
                                    drawChallengeThree();
                                } else if (challengeType == 2) {
                                    resolveBrickHits();
                                    drawChallengeTwo();
                                } else if (challengeType == 1) {
                                    // Challenge 1 spawns an item at most every 1.5 seconds, only
                                    // during play and while more than 13 whole seconds remain.
                                    if (timeLeft / 1000L > 13L && currentTime - lastEventTime > 1500L && state == 1153) {
                                        spawnBarrel();
                                    }
                                    resolveBarrelHits(player);
                                    drawChallengeOne();
                                }
                                updateActor(player);
                                drawEffects();
                            }
                            renderFighter(player);
                            if (challengeType == 0) {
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
                        updateMenuScreens();
                    } else if (gameMode == 3) {
                        updateSelectScreen();
                    } else if (gameMode == 4) {
                        updateScreens();
                    } else if (gameMode == 6) {
                        updateHighScoreScreen();
                    }
                    if (paused) {
                        if (confirmPending) {
                            drawHudItem(8);
                        } else {
                            drawHudItem(0);
                        }
                    }
                    if (hasTimedOut()) {
                        timerRunning = false;
                    }
                }
                if (imagesLoaded) {
                    // -1 hides a soft key. Other values index iconImages. Anchor 36 is BOTTOM |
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
        if (screen == 3 && versusMode) {
            player.character = -1;
        }
        // Music stops on a switch unless the old or the new state has bit 0x2000 set.
        if ((targetState & 0x2000) == 0 && (state & 0x2000) == 0) {
            stopMusic();
        }
        this.nextScreen = screen;
        nextState = targetState;
        return true;
    }

        /**
         * Switches resources from the mode in gameMode to the one in nextScreen. It releases the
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
                this.slowMotion = 0;
                this.inputEnabled = false;
                this.paused = false;
                this.confirmPending = false;
                break;
            }
            case 6: {
                this.releaseSprite(11);
                this.slowMotion = 0;
                this.inputEnabled = false;
                this.paused = false;
                this.confirmPending = false;
                break;
            }
        }
        // gameMode is cleared before anything loads. If a later load returns false, gameMode stays
        // 0 and nextScreen keeps its value, so the release switch will find no mode to clean up.
        this.gameMode = 0;
        // The branches below test state for 31, 4103, 400, 34715 and 26913, and for bit 0x8000.
        this.state = this.nextState;
        this.resetTiming = true;
        this.currentKey = 0;
        this.previousKey = 0;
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
            this.cursor = 0;
            this.fadeCounter = 0;
            this.fadeDone = false;
            this.fadeIn = true;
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
            this.result = 0;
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
            this.cursor = 0;
            if (this.state == 31) {
                this.setPendingTrack((byte)0);
            }
        }
        else if (this.nextScreen == 2) {
            this.comboTime = 0L;
            this.startTime = 0L;
            // challengeType 0 is a versus fight. stageCharacter then follows player2 and selects the
            // background and music. The bonus scores are reset only for levels 1 to 3.
            if (this.challengeType == 0) {
                this.stageCharacter = this.player2.character;
            }
            else {
                // Bonus levels 1 to 3 map to stageCharacter 16 to 18, one past the 16 names. In
                // this method stageCharacter indexes characterNames, or picks track 5 +
                // stageCharacter, only when challengeType is 0.
                this.stageCharacter = (byte)(16 + this.challengeType - 1);
                this.bonusScore = 0;
                this.targetTotal = 0;
                this.targetCount = 0;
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
                final String stageStr = "/21/" + GameController.characterNames[this.player.character] + "/sm_" + GameController.characterNames[this.player.character] + ".bin";
                is = this.getClass().getResourceAsStream(stageStr);
                dis = new DataInputStream(is);
                // The per-character file is read strictly in this order. roundData[character] holds the
                // row counts. Section A has 9 shorts per row, B has 5 unsigned bytes and C has 7
                // shorts. Player 1 needs only these first three sections.
                for (i = 0; i < GameController.roundData[this.player.character][0]; ++i) {
                    for (int j = 0; j < 9; ++j) {
                        this.player.actions[i][j] = dis.readShort();
                    }
                }
                for (i = 0; i < GameController.roundData[this.player.character][1]; ++i) {
                    for (int j = 0; j < 5; ++j) {
                        // stored as unsigned bytes
                        short b = dis.readByte();
                        // For example, a read of -56 becomes 200, giving the range 0 to 255.
                        if (b < 0) {
                            b += 256;
                        }
                        this.player.frameBoxes[i][j] = b;
                    }
                }
                for (i = 0; i < GameController.roundData[this.player.character][2]; ++i) {
                    for (int j = 0; j < 7; ++j) {
                        this.player.boxes[i][j] = dis.readShort();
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
            // The four bonus tables are dropped here, and only the branch for the current challengeType
            // rebuilds the one it uses: barrels for 1, brickFrames for 2, carFrames for 3. The
            // player2 placement further down reads carFrames or brickFrames, so it must run after
            // these branches.
            this.barrels = null;
            this.barrelFrames = null;
            this.carFrames = null;
            this.brickFrames = null;
            if (this.challengeType == 0) {
                try {
                    final String stageStr = "/21/" + GameController.characterNames[this.player2.character] + "/sm_" + GameController.characterNames[this.player2.character] + ".bin";
                    is = this.getClass().getResourceAsStream(stageStr);
                    dis = new DataInputStream(is);
                    for (i = 0; i < GameController.roundData[this.player2.character][0]; ++i) {
                        for (int j = 0; j < 9; ++j) {
                            this.player2.actions[i][j] = dis.readShort();
                        }
                    }
                    for (i = 0; i < GameController.roundData[this.player2.character][1]; ++i) {
                        for (int j = 0; j < 5; ++j) {
                            short b = dis.readByte();
                            if (b < 0) {
                                b += 256;
                            }
                            this.player2.frameBoxes[i][j] = b;
                        }
                    }
                    for (i = 0; i < GameController.roundData[this.player2.character][2]; ++i) {
                        for (int j = 0; j < 7; ++j) {
                            this.player2.boxes[i][j] = dis.readShort();
                        }
                    }
                    // Player2 also reads sections D (5 shorts), E (6 shorts) and the 4-byte bitmap
                    // rows. The bitmap bytes are kept signed.
                    for (i = 0; i < GameController.roundData[this.player2.character][3]; ++i) {
                        for (int j = 0; j < 5; ++j) {
                            this.player2.backgroundFills[i][j] = dis.readShort();
                        }
                    }
                    for (i = 0; i < GameController.roundData[this.player2.character][4]; ++i) {
                        for (int j = 0; j < 6; ++j) {
                            this.player2.backgroundTiles[i][j] = dis.readShort();
                        }
                    }
                    for (i = 0; i < GameController.roundData[this.player2.character][5]; ++i) {
                        for (int j = 0; j < 4; ++j) {
                            this.player2.aiMoves[i][j] = dis.readByte();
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
            else if (this.challengeType == 3) {
                try {
                    is = this.getClass().getResourceAsStream("/21/sm_car.bin");
                    dis = new DataInputStream(is);
                    for (i = 0; i < 10; ++i) {
                        for (int j = 0; j < 5; ++j) {
                            this.player2.backgroundFills[i][j] = dis.readShort();
                        }
                    }
                    for (i = 0; i < 10; ++i) {
                        for (int j = 0; j < 6; ++j) {
                            this.player2.backgroundTiles[i][j] = dis.readShort();
                        }
                    }
                    this.carFrames = new short[18][7];
                    for (i = 0; i < 18; ++i) {
                        for (int j = 0; j < 7; ++j) {
                            this.carFrames[i][j] = dis.readShort();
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
                    this.carState.partShown[i] = false;
                }
                this.carState.partShown[0] = true;
                this.carState.meter0 = 0;
                this.carState.meter1 = 0;
                this.carState.meter2 = 0;
                if (!this.loadSprite(10, "sm_car")) {
                    return false;
                }
            }
            else if (this.challengeType == 2) {
                try {
                    is = this.getClass().getResourceAsStream("/21/sm_bricks.bin");
                    dis = new DataInputStream(is);
                    for (i = 0; i < 3; ++i) {
                        for (int j = 0; j < 5; ++j) {
                            this.player2.backgroundFills[i][j] = dis.readShort();
                        }
                    }
                    for (i = 0; i < 4; ++i) {
                        for (int j = 0; j < 6; ++j) {
                            this.player2.backgroundTiles[i][j] = dis.readShort();
                        }
                    }
                    this.brickFrames = new short[11][7];
                    for (i = 0; i < 11; ++i) {
                        for (int j = 0; j < 7; ++j) {
                            this.brickFrames[i][j] = dis.readShort();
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
                    this.carState.partShown[i] = false;
                }
                this.carState.meter0 = 0;
                this.carState.meter1 = 0;
                this.carState.meter2 = 0;
                this.carState.meter3 = 0;
                if (!this.loadSprite(10, "sm_bricks")) {
                    return false;
                }
            }
            else if (this.challengeType == 1) {
                this.barrels = new PlayerState[10];
                for (i = 0; i < 10; ++i) {
                    this.barrels[i] = new PlayerState();
                }
                try {
                    is = this.getClass().getResourceAsStream("/21/sm_barrels.bin");
                    dis = new DataInputStream(is);
                    for (i = 0; i < 6; ++i) {
                        for (int j = 0; j < 5; ++j) {
                            this.player2.backgroundFills[i][j] = dis.readShort();
                        }
                    }
                    for (i = 0; i < 10; ++i) {
                        for (int j = 0; j < 6; ++j) {
                            this.player2.backgroundTiles[i][j] = dis.readShort();
                        }
                    }
                    this.barrelFrames = new short[12][7];
                    for (i = 0; i < 12; ++i) {
                        for (int j = 0; j < 7; ++j) {
                            this.barrelFrames[i][j] = dis.readShort();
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
                    this.barrels[i].active = false;
                    this.barrels[i].struck = false;
                }
            }
            this.drawPausePrompt(20);
            // In bonus levels slot 11 was already filled inside the challengeType branch, and slot 10
            // holds the bonus object. Slot 10 is reused for player2's gn_ sprite only when challengeType
            // is 0, so the two never meet.
            if (this.challengeType == 0 && !this.loadSprite(11, GameController.characterNames[this.stageCharacter] + "/" + "bg_sm_" + GameController.characterNames[this.stageCharacter])) {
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
            if (!this.loadSprite(7, GameController.characterNames[this.player.character] + "/" + "sm_" + GameController.characterNames[this.player.character])) {
                return false;
            }
            this.drawPausePrompt(60);
            if (this.challengeType == 0 && !this.loadSprite(8, GameController.characterNames[this.player2.character] + "/" + "sm_" + GameController.characterNames[this.player2.character])) {
                return false;
            }
            this.drawPausePrompt(70);
            // frameTable2[character][0] non-zero means the character has a gn_ sprite set. Entry [1] is
            // the name index used for its folder and file.
            if (GameController.frameTable2[this.player.character][0] != 0 && !this.loadSprite(9, GameController.characterNames[GameController.frameTable2[this.player.character][1]] + "/" + "gn_sm_" + GameController.characterNames[GameController.frameTable2[this.player.character][1]])) {
                return false;
            }

            if (this.challengeType == 0 && GameController.frameTable2[this.player2.character][0] != 0) {
                if (!this.loadSprite(10, GameController.characterNames[GameController.frameTable2[this.player2.character][1]] + "/" + "gn_sm_" + GameController.characterNames[GameController.frameTable2[this.player2.character][1]])) {
                    return false;
                }
            }
            this.drawPausePrompt(80);
            // the character at index 1 uses the effect sprites of the one at index 0
            int effect1char = 0;
            if (this.player.character == 1) {
                effect1char = -1;
            }
            // The folder still comes from frameTable2[character][1], but the file name uses the shifted
            // index. For example, character 1 gives ex_sm_ryu.
            if (GameController.frameTable2[this.player.character][2] != 0 && !this.loadSprite(15, GameController.characterNames[GameController.frameTable2[this.player.character][1]] + "/" + "ex_sm_" + GameController.characterNames[this.player.character + effect1char])) {
                return false;
            }
            int effect2char = 0;
            if (this.player2.character == 1) {
                effect2char = -1;
            }
            if (this.challengeType == 0 && GameController.frameTable2[this.player2.character][2] != 0 && !this.loadSprite(16, GameController.characterNames[GameController.frameTable2[this.player2.character][1]] + "/" + "ex_sm_" + GameController.characterNames[this.player2.character + effect2char])) {
                return false;
            }
            this.drawPausePrompt(90);
            this.slowMotion = 0;
            // State 4103 starts a fresh match, clearing both win counts.
            if (this.state == 4103) {
                this.roundCount = 0;
                this.player.wins = 0;
                this.player2.wins = 0;
                this.setPendingTrack((byte)3);
            }
            else if (this.state == 400 || this.state == 34715) {
                this.fadeCounter = 0;
                this.fadeDone = false;
                this.fadeIn = true;
                if (this.challengeType == 0) {
                    // Versus characters 0 to 15 get tracks 5 to 20. Every bonus level shares track
                    // 21.
                    this.setPendingTrack((byte)(5 + this.stageCharacter));
                }
                else {
                    this.setPendingTrack((byte)21);
                }
            }
            else if (this.state == 26913) {
                this.fadeCounter = 0;
                this.fadeDone = false;
                this.fadeIn = true;
            }
            if (this.versusMode) {
                this.elapsedTime = 0;
            }
            // Versus normally gets 99999 and bonus levels 40999. A non-zero
            // menus[2].items[1].value switches versus to -1.
            if (this.menus[2].items[1].value != 0 && this.challengeType == 0) {
                this.timeLeft = -1L;
            }
            else if (this.challengeType == 0) {
                this.timeLeft = 99999L;
            }
            else {
                this.timeLeft = 40999L;
            }
            this.stageBonus = 0;
            this.timeBonus = 0;
            this.player.action = 0;
            this.player.step = 0;
            this.player.lastStep = 0;
            this.player.stepDirection = 0;
            this.player.stance = 0;
            this.player.velocityX = 0;
            this.player.altitude = 0;
            if (this.challengeType == 0 || this.challengeType == 1) {
                // This centres player 1 at one third of the board. For example, boardWidth 3000
                // and actor width 200 give 1000 - 100 = 900. Bonus levels 3 and 2 use one sixth
                // and one eighth instead.
                this.player.posX = this.boardWidth / 3 - GameController.actorBounds[this.player.character][0] / 2;
            }
            else if (this.challengeType == 3) {
                this.player.posX = this.boardWidth / 6 - GameController.actorBounds[this.player.character][0] / 2;
            }
            else if (this.challengeType == 2) {
                this.player.posX = this.boardWidth / 8 - GameController.actorBounds[this.player.character][0] / 2;
            }
            // altitude was zeroed above, so this equals groundY + viewHeight - 10. For example, 20 +
            // 96 - 10 = 106. altitude * 45 is a 16.16 fixed-point lift.
            this.player.screenY = this.groundY + this.viewHeight - 10 - (this.player.altitude * 45 >> 16);
            // This converts board units to pixels, multiplying first. For example, 900 * 176 /
            // 3000 = 52. The product posX * stageWidth must stay within int range.
            this.player.screenX = this.player.posX * this.stageWidth / this.boardWidth;
            if (this.challengeType != 0) {
                // Only bonus levels move the camera to player 1. Versus keeps the zeroed camera
                // set at the start.
                this.updateCamera(this.player);
            }
            this.player.velocityY = 0;
            this.player.stepProgress = 0;
            this.player.facing = 0;
            this.player.loopCount = 0;
            this.player.loopLimit = 0;
            this.player.guardState = 0;
            this.player.health = 96;
            this.player.damageTrail = 0;
            this.player.hitEffect.x = 0;
            this.player.hitEffect.y = 0;
            this.player.hitEffect.animation = 0;
            this.player.hitEffect.frameCount = 0;
            this.player.hitEffect.frame = 127;
            this.player.hitEffect.controlScheme = 0;
            this.player.hitEffect.saveSlot = 0;
            this.player.hitEffect.inWorldUnits = false;
            this.player.projectile.screenX = 0;
            this.player.projectile.screenY = 0;
            this.player.projectile.facing = 0;
            this.player.projectile.frame = 127;
            this.player.projectile.progress = 0;
            this.player.projectile.velocity = 0;
            this.player.projectile.posX = 0;
            this.player.projectile.animation = 0;
            for (i = 0; i < 3; ++i) {
                this.player.debris[i].x = 0;
                this.player.debris[i].y = 0;
                this.player.debris[i].frame = 127;
                this.player.debris[i].velocityY = 0;
                this.player.debris[i].altitude = 0;
                this.player.debris[i].startTime = 0L;
            }
            // shownFacing must be copied after facing is set.
            this.player.shownFacing = this.player.facing;
            // Each fighter points at the other. Both links are set here so neither refers to a
            // fighter from an earlier fight.
            this.player.opponent = this.player2;
            this.player.lastHurtTime = 0L;
            this.player.comboDamage = 0;
            this.player.dizzyTime = 0L;
            // The three blink phases start 7 apart.
            this.player.starPhases[0] = 0;
            this.player.starPhases[1] = 7;
            this.player.starPhases[2] = 14;
            this.player.lastDecisionTime = 0L;
            this.player.aiMove = 127;
            this.player.cpuControlled = false;
            this.player.busy = false;
            this.player.attackConnected = false;
            this.player.airHitLanded = false;
            this.player.groundHitLanded = false;
            this.player.otherHitLanded = false;
            this.player.smallBounce = false;
            this.player.bigBounce = false;
            this.player.tutorial = true;
            this.player.pushable = true;
            this.player.thrown = false;
            this.player.held = false;
            this.player.loading = false;
            this.player.saving = false;
            this.player.cheats = false;
            this.player.firstStep = false;
            this.player.fastMode = false;
            this.player.attackKey = 0;
            this.player2.action = 0;
            this.player2.step = 0;
            this.player2.lastStep = 0;
            this.player2.stepDirection = 0;
            this.player2.stance = 0;
            this.player2.velocityX = 0;
            this.player2.altitude = 0;
            if (this.challengeType == 0) {
                // This centres player2 at two thirds. For example, boardWidth 3000 gives 6000 / 3
                // - 100 = 1900.
                this.player2.posX = (this.boardWidth << 1) / 3 - GameController.actorBounds[this.player2.character][0] / 2;
            }
            else if (this.challengeType == 3) {
                // (v << 16) / 128 / 2 equals v * 256. For example, carFrames[0][2] = 40 places
                // player2 10240 units left of the board centre. This indexes carFrames, which is
                // filled only in the challengeType 3 branch.
                this.player2.posX = this.boardWidth / 2 - (GameController.carFrames[0][2] << 16) / 128 / 2;
            }
            else if (this.challengeType == 2) {
                // There is no halving here, so v << 8 also equals v * 256. For example,
                // brickFrames[3][2] = 40 subtracts 10240. For challengeType 1, player2.posX is not
                // assigned and keeps its previous value.
                this.player2.posX = this.boardWidth / 2 - (GameController.brickFrames[3][2] << 8);
            }
            this.player2.screenY = this.groundY + this.viewHeight - 10 - (this.player2.altitude * 45 >> 16);
            this.player2.screenX = this.player2.posX * this.stageWidth / this.boardWidth;
            this.player2.velocityY = 0;
            this.player2.stepProgress = 0;
            this.player2.facing = 1;
            this.player2.loopCount = 0;
            this.player2.loopLimit = 0;
            this.player2.guardState = 0;
            this.player2.health = 96;
            this.player2.damageTrail = 0;
            this.player2.hitEffect.x = 0;
            this.player2.hitEffect.y = 0;
            this.player2.hitEffect.animation = 0;
            this.player2.hitEffect.frameCount = 0;
            this.player2.hitEffect.frame = 127;
            this.player2.hitEffect.controlScheme = 0;
            this.player2.hitEffect.saveSlot = 0;
            this.player2.hitEffect.inWorldUnits = false;
            this.player2.projectile.screenX = 0;
            this.player2.projectile.screenY = 0;
            this.player2.projectile.frame = 127;
            this.player2.projectile.facing = 1;
            this.player2.projectile.progress = 0;
            this.player2.projectile.velocity = 0;
            this.player2.projectile.posX = 0;
            this.player2.projectile.animation = 0;
            for (i = 0; i < 3; ++i) {
                this.player2.debris[i].x = 0;
                this.player2.debris[i].y = 0;
                this.player2.debris[i].frame = 127;
                this.player2.debris[i].velocityY = 0;
                this.player2.debris[i].altitude = 0;
                this.player2.debris[i].startTime = 0L;
            }
            this.player2.shownFacing = this.player2.facing;
            this.player2.opponent = this.player;
            this.player2.lastHurtTime = 0L;
            this.player2.comboDamage = 0;
            this.player2.dizzyTime = 0L;
            this.player2.starPhases[0] = 0;
            this.player2.starPhases[1] = 7;
            this.player2.starPhases[2] = 14;
            this.player2.lastDecisionTime = 0L;
            this.player2.aiMove = 127;
            // Player2 is marked CPU-controlled even when challengeType is 0.
            this.player2.cpuControlled = true;
            this.player2.busy = false;
            this.player2.attackConnected = false;
            this.player2.airHitLanded = false;
            this.player2.groundHitLanded = false;
            this.player2.otherHitLanded = false;
            this.player2.smallBounce = false;
            this.player2.bigBounce = false;
            this.player2.tutorial = true;
            this.player2.pushable = true;
            this.player2.thrown = false;
            this.player2.held = false;
            this.player2.loading = false;
            this.player2.saving = false;
            this.player2.cheats = false;
            this.player2.firstStep = false;
            this.player2.fastMode = false;
            this.player2.attackKey = 0;
            // inputEnabled is raised only after both fighters are fully reset. Leaving mode 2 or 6
            // clears it again in the switch above.
            this.inputEnabled = true;
            this.stateStart = System.currentTimeMillis();
            // In versus with state 34715, player2 moves to a quarter of the board and faces the
            // same way as player 1. This overrides the two-thirds placement above, so it must come
            // after it.
            if (this.state == 34715 && this.challengeType == 0) {
                this.player2.posX = this.boardWidth / 4;
                this.player2.screenX = this.player2.posX * this.stageWidth / this.boardWidth;
                this.player2.facing = 0;
            }
            this.drawPausePrompt(100);
        }
        else if (this.nextScreen == 6) {
            // Mode 6 loads only player2's six sections and its background. It draws the track and
            // frees the background, and no fighter state is reset.
            this.stageCharacter = this.player2.character;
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
                final String stageStr = "/21/" + GameController.characterNames[this.player2.character] + "/sm_" + GameController.characterNames[this.player2.character] + ".bin";
                is = this.getClass().getResourceAsStream(stageStr);
                dis = new DataInputStream(is);
                for (i = 0; i < GameController.roundData[this.player2.character][0]; ++i) {
                    for (int j = 0; j < 9; ++j) {
                        this.player2.actions[i][j] = dis.readShort();
                    }
                }
                for (i = 0; i < GameController.roundData[this.player2.character][1]; ++i) {
                    for (int j = 0; j < 5; ++j) {
                        short b = dis.readByte();
                        if (b < 0) {
                            b += 256;
                        }
                        this.player2.frameBoxes[i][j] = b;
                    }
                }
                for (i = 0; i < GameController.roundData[this.player2.character][2]; ++i) {
                    for (int j = 0; j < 7; ++j) {
                        this.player2.boxes[i][j] = dis.readShort();
                    }
                }
                for (i = 0; i < GameController.roundData[this.player2.character][3]; ++i) {
                    for (int j = 0; j < 5; ++j) {
                        this.player2.backgroundFills[i][j] = dis.readShort();
                    }
                }
                for (i = 0; i < GameController.roundData[this.player2.character][4]; ++i) {
                    for (int j = 0; j < 6; ++j) {
                        this.player2.backgroundTiles[i][j] = dis.readShort();
                    }
                }
                for (i = 0; i < GameController.roundData[this.player2.character][5]; ++i) {
                    for (int j = 0; j < 4; ++j) {
                        this.player2.aiMoves[i][j] = dis.readByte();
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
            if (!this.loadSprite(11, GameController.characterNames[this.stageCharacter] + "/" + "bg_sm_" + GameController.characterNames[this.stageCharacter])) {
                return false;
            }
            this.drawPausePrompt(20);
            this.drawTrack();
            this.releaseSprite(11);
            this.drawPausePrompt(100);
            this.fadeCounter = 0;
            this.fadeDone = false;
            this.fadeIn = true;
        }
        // Reached only when every load succeeded. gameMode records which resources are now held,
        // so the next call's switch knows which slots to release. nextScreen 5 is the state that
        // follows loading.
        this.gameMode = this.nextScreen;
        this.nextScreen = 5;
        return true;
    }

    // Scales a speed by the frame time, clamped to [1, 65536 / divisor + 1].
    private int scaleByFrame(int speed, int divisor) {
        // deltaTime is long, so the product cannot overflow int first. Speed 64 with deltaTime 50
        // gives 3200 >> 6 = 50, and divisor 1 caps at 65537.
        int scaled = (int) ((speed * deltaTime) >> 6);
        int base = 0;
        int cap = 65536 / divisor + 1;
        int value = scaled;
        if (1 > value) {
            return 1;
        } else if (value > cap) {
            return cap;
        } else {
            return value;
        }
    }

    private int countFreeSlots() {
        if (versusMode && gameMode == 2) {
            // A bonus round in gameMode 2 always reports 8, whatever the flags hold.
            return 8;
        }
        int count = 0;
        for (int slot = 0; slot < 16; slot++) {
            if (characterEnabled[slot] && !cleared[slot]) {
                count++;
            }
        }
        return count;
    }

    // Picks the next opponent; returns true when one of the slots 8..11 is chosen.
    private boolean pickNextOpponent() {
        // player2.playerIndex is set to 1 on every call, before any choice.
        player2.playerIndex = 1;
        // Stays 1 only when every pressed, uncleared slot lies in 8..11.
        int allClear = 1;
        for (int idx = 0; idx < 16; idx++) {
            if ((characterEnabled[idx] && !cleared[idx]) && (idx < 8 || idx > 11)) {
                allClear = 0;
            }
        }
        // Only the value 12 is tested below, and the fallback checks repeat the 8, 9, 10 order
        // themselves.
        int stage = (allClear == 0) ? 12
                : (characterEnabled[8] && !cleared[8]) ? 13
                        : (characterEnabled[9] && !cleared[9]) ? 14
                                : (characterEnabled[10] && !cleared[10]) ? 15 : 16;
        if (stage == 0xC) {
            int slot;
            // Reached only when at least one pressed, uncleared slot outside 8..11 exists, so the
            // retry loop always has a target.
            do {
                slot = nextRandomByte() % 16;
            } while (!characterEnabled[slot] || cleared[slot] || (slot >= 8 && slot <= 11));
            player2.character = (byte) slot;
            return false;
        }
        if (characterEnabled[8] && !cleared[8]) {
            player2.character = 8;
            return true;
        }
        if (characterEnabled[9] && !cleared[9]) {
            player2.character = 9;
            return true;
        }
        if (characterEnabled[10] && !cleared[10]) {
            player2.character = 10;
            return true;
        }
        // Slot 11 is chosen when 8, 9 and 10 are all unpressed or cleared. Its own flags are not
        // checked.
        player2.character = 11;
        return true;
    }

    // Selection screen: cursor movement, state transitions and drawing of map and grid.
    private void updateSelectScreen() {
        if ((state == 0x18) || (state == 0x116) || (state == 0x13) || (state == 0x114) || (state == 0x27)) {
            setKeys(  (byte) -1, (byte) 1);
        } else {
            setKeys(  (byte) 0, (byte) 1);
        }
        challengeType = 0;
        if (!versusMode) {
            int total = 0;
            for (int idx = 0; idx < 16; idx++) {
                if (characterEnabled[idx]) {
                    total++;
                }
            }
            // beaten is the number of pressed slots already cleared.
            int beaten = total - countFreeSlots();
            if ((state != 24) && (state != 278) && (state != 17) && (state != 277)) {
                // Lower thresholds are tested first, and a claimed bonus falls through to the
                // next. Beaten 7 with only bonusClaimed[0] set gives challengeType 2; with none claimed
                // it gives 3.
                if ((beaten >= 3) && !bonusClaimed[0]) {
                    challengeType = 3;
                } else if ((beaten >= 6) && !bonusClaimed[1]) {
                    challengeType = 2;
                } else if ((beaten >= 9) && !bonusClaimed[2]) {
                    challengeType = 1;
                }
            }
            if (challengeType != 0) {
                setScreenState((byte) 2, 4103);
            }
        }
        int unusedA = 0;
        int unusedB = 0;
        int leftSlot = 0;
        int rightSlot = -1;
        fadeMusic = false;
        // 1 when any of keys 13, 18 or 6 is active. It serves as the confirm input in states 17
        // and 296.
        int navActive = !isKeyActive(13) && !isKeyActive(18) && !isKeyActive(6) ? 0 : 1;
        // Key 19 always leaves to screen state 25. In states 24 and 278 outside a bonus round, the
        // current opponent is first marked cleared and the turn advanced.
        if (isKeyActive(19)) {
            if (!versusMode && ((state == 24) || (state == 278))) {
                cleared[player2.character] = true;
                saveState();
            }
            setScreenState((byte) 1, 25);
            return;
        }
        switch (state) {
        case 17:
            if (isKeyActive(5)) {
                // Each key walks a fixed path over the 16 cells and repeats until cellCharacters holds
                // an entry other than -1, so empty cells are skipped and the path from cursor must
                // reach a filled cell. Key 5 moves to a lower gridCells column (index 2..7 goes to
                // index - 2), and edge cells jump to fixed targets.
                do {
                    switch (cursor) {
                    case 0:
                        cursor = 6;
                        break;
                    case 1:
                        cursor = 8;
                        break;
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                        cursor -= 2;
                        break;
                    case 8:
                        cursor = 9;
                        break;
                    case 9:
                        cursor = 7;
                        break;
                    case 10:
                        cursor = 0xb;
                        break;
                    case 11:
                        cursor = 12;
                        break;
                    case 12:
                        cursor = 15;
                        break;
                    case 13:
                        cursor = 0xa;
                        break;
                    case 14:
                        cursor = 13;
                        break;
                    case 15:
                        cursor = 14;
                        break;
                    }
                } while (cellCharacters[cursor] == -1);
            } else if (isKeyActive(7)) {
                // Key 7 walks toward higher columns (index 0..5 goes to index + 2).
                do {
                    switch (cursor) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                        cursor += 2;
                        break;
                    case 6:
                        cursor = 0;
                        break;
                    case 7:
                        cursor = 9;
                        break;
                    case 8:
                        cursor = 1;
                        break;
                    case 9:
                        cursor = 8;
                        break;
                    case 10:
                        cursor = 0xd;
                        break;
                    case 11:
                        cursor = 0xa;
                        break;
                    case 12:
                        cursor = 0xb;
                        break;
                    case 13:
                    case 14:
                        cursor++;
                        break;
                    case 15:
                        cursor = 12;
                        break;
                    }
                } while (cellCharacters[cursor] == -1);
            } else if (isKeyActive(3)) {
                // Keys 3 and 9 swap between the two rows of a column (odd index to index - 1 and
                // back), and edge cells jump to fixed targets.
                do {
                    switch (cursor) {
                    case 0:
                        cursor = 13;
                        break;
                    case 1:
                    case 3:
                    case 5:
                    case 7:
                        cursor--;
                        break;
                    case 2:
                        cursor = 14;
                        break;
                    case 4:
                        cursor = 15;
                        break;
                    case 6:
                        cursor = 12;
                        break;
                    case 8:
                        cursor = 0xa;
                        break;
                    case 9:
                        cursor = 0xb;
                        break;
                    case 10:
                        cursor = 8;
                        break;
                    case 11:
                        cursor = 9;
                        break;
                    case 12:
                        cursor = 7;
                        break;
                    case 13:
                        cursor = 1;
                        break;
                    case 14:
                        cursor = 3;
                        break;
                    case 15:
                        cursor = 5;
                        break;
                    }
                } while (cellCharacters[cursor] == -1);
            } else if (isKeyActive(9)) {
                do {
                    switch (cursor) {
                    case 0:
                    case 2:
                    case 4:
                    case 6:
                        cursor++;
                        break;
                    case 1:
                        cursor = 0xd;
                        break;
                    case 3:
                        cursor = 14;
                        break;
                    case 5:
                        cursor = 15;
                        break;
                    case 7:
                        cursor = 12;
                        break;
                    case 8:
                        cursor = 0xa;
                        break;
                    case 9:
                        cursor = 0xb;
                        break;
                    case 10:
                        cursor = 8;
                        break;
                    case 11:
                        cursor = 9;
                        break;
                    case 12:
                        cursor = 6;
                        break;
                    case 13:
                        cursor = 0;
                        break;
                    case 14:
                        cursor = 2;
                        break;
                    case 15:
                        cursor = 4;
                        break;
                    }
                } while (cellCharacters[cursor] == -1);
            } else if (navActive != 0 && characterEnabled[cellCharacters[cursor]]) {
                // In a bonus round, the first confirm fixes player and resets the cursor to cell 0
                // while staying in state 17; the second fixes player2 and moves to 19. Otherwise
                // player is fixed, and result 1 goes straight to 19 while any other value lets
                // pickNextOpponent choose between 39 and 19.
                if (versusMode) {
                    if (player.character == -1) {
                        player.character = (byte) cellCharacters[cursor];
                        player.playerIndex = 0;
                        cursor = 0;
                        return;
                    }
                    player2.character = (byte) cellCharacters[cursor];
                    player2.playerIndex = 1;
                    state = 19;
                } else {
                    player.character = (byte) cellCharacters[cursor];
                    player.playerIndex = 0;
                    if (result == 1) {
                        state = 19;
                    } else {
                        if (pickNextOpponent()) {
                            state = 39;
                        } else {
                            state = 19;
                        }
                    }
                }
                // Resetting stateStart starts the timers of states 19 and 39.
                stateStart = currentTime2;
                return;
            }
            // leftSlot and rightSlot are grid cells, with -1 meaning no cursor. Before player is
            // chosen, only the left cursor moves.
            if (versusMode) {
                if (player.character == -1) {
                    leftSlot = cursor;
                    player2.character = -1;
                } else {
                    // characterCells must invert cellCharacters: cellCharacters[characterCells[d]] has to equal d
                    // for the cursor to land on the chosen character.
                    leftSlot = characterCells[player.character];
                    if (player2.character == -1) {
                        rightSlot = cursor;
                    } else {
                        rightSlot = characterCells[player2.character];
                    }
                }
            } else {
                leftSlot = cursor;
                rightSlot = -1;
            }
            break;
        default:
            break;
        case 0x13:
            // After 1000 ms the score is copied to savedScore, and state 276 starts with
            // fadeCounter at zero.
            if (currentTime2 - stateStart > 1000) {
                savedScore = score;
                state = 0x114;
                fadeCounter = 0;
                fadeDone = false;
                fadeIn = false;
                return;
            }
            leftSlot = characterCells[player.character];
            rightSlot = characterCells[player2.character];
            break;
        case 0x18:
            // Timeline from stateStart: under 3000 ms the opponent cursor blinks, shown for the
            // first 200 of every 400 ms. From 3000 to 5000 ms it is hidden and the opponent marked
            // cleared, and after 5000 ms the turn advances. In a bonus round only stateStart is
            // reset, so the cycle repeats.
            if (currentTime2 - stateStart > 5000) {
                if (!versusMode) {
                    cleared[player2.character] = true;
                    saveState();
                    if (!pickNextOpponent()) {
                        state = 19;
                    } else {
                        state = 39;
                    }
                }
                stateStart = currentTime2;
                return;
            } else if (currentTime2 - stateStart > 3000) {
                if (!versusMode) {
                    if (!cleared[player2.character]) {
                        cleared[player2.character] = true;
                    }
                    rightSlot = -1;
                }
            } else if (((currentTime2 - stateStart) % 400) < 200) {
                rightSlot = characterCells[player2.character];
            } else {
                rightSlot = -1;
            }
            leftSlot = characterCells[player.character];
            break;
        case 0x27:
            if (currentTime2 - stateStart > 2000) {
                state = 19;
                stateStart = currentTime2;
                return;
            }
            leftSlot = characterCells[player.character];
            rightSlot = characterCells[player2.character];
            break;
        case 0x114:
            // optionsDirty sends this exit to state 296 with the cursor back at cell 0.
            if (fadeDone) {
                setKeys(  (byte) -1, (byte) -1);
                screenGraphics.setColor(0);
                screenGraphics.fillRect(0, 0, screenWidth, screenHeight);
                if (optionsDirty) {
                    cursor = 0;
                    state = 0x128;
                    return;
                }
                setScreenState(  (byte) 2, 4103);
                return;
            } else {
                if (!paused) {
                    // fadeCounter only grows while not paused, by at least 1 per frame.
                    fadeCounter += scaleByFrame(centerY, 1);
                }
                leftSlot = characterCells[player.character];
                rightSlot = characterCells[player2.character];
                fadeMusic = true;
            }
            break;
        case 0x115:
            setKeys(  (byte) 0, (byte) 1);
            if (fadeDone) {
                state = 0x11;
                return;
            }
            if (!paused) {
                fadeCounter += scaleByFrame(centerY, 1);
            }
            leftSlot = cursor;
            rightSlot = -1;
            break;
        case 0x116:
            if (fadeDone) {
                state = 0x18;
                stateStart = currentTime2;
            } else if (!paused) {
                fadeCounter += scaleByFrame(centerY, 1);
            }
            leftSlot = characterCells[player.character];
            rightSlot = characterCells[player2.character];
            break;
        case 0x128:
            fadeMusic = true;
            // Outside a bonus round, confirming here also advances the turn.
            if (navActive != 0) {
                optionsDirty = false;
                if (!versusMode) {
                    saveState();
                }
                setScreenState((byte) 2, 4103);
                return;
            }
            rightSlot = characterCells[player2.character];
            leftSlot = characterCells[player.character];
            break;
        case 0x133:
            setKeys(  (byte) -1, (byte) 1);
            if (fadeDone) {
                state = 0x13;
                stateStart = currentTime2;
            } else if (!paused) {
                fadeCounter += scaleByFrame(centerY, 1);
            }
            leftSlot = characterCells[player.character];
            rightSlot = characterCells[player2.character];
            break;
        }
        // States with bit 0x100 set (276, 277, 278, 296 and 307) clear to black and update the
        // viewport first, and call drawEffects last.
        if ((state & 0x100) != 0) {
            setDrawColor(0, 0, 0, true);
            drawBox(0, 0, areaWidth, areaHeight);
            updateViewport( false);
        }
        int hudPad;
        // hudPad is 0 below 124 px of height, 2 below 160 and 4 otherwise.
        if (screenHeight < 124) {
            hudPad = 0;
        } else if (screenHeight < 160) {
            hudPad = 2;
        } else {
            hudPad = 4;
        }
        setDrawColor(0, 0, 120, true);
        drawBox(0, 0, areaWidth, areaHeight);
        int panelX = centerX - 54;
        // Shift binds looser than addition, so this is centerY minus half of (105 + lineHeight + 2
        // * hudPad). With lineHeight 12 and hudPad 2 the panel starts 60 px above centerY.
        int panelY = centerY - (99 + lineHeight + 6 + hudPad + hudPad >> 1);
        int pad = 0;
        int rowY = panelY / 2;
        rowY += 10;
        drawSprite(1, panelX, rowY, 108, 39, 0, 0, 0);
        for (int slot = 0; slot < 16; slot++) {
            if (characterEnabled[slot]
                    && ((leftSlot == 0xb) || (rightSlot == 0xb) || (slot != 0xb))) {
                int highlight;
                if (((leftSlot >= 0) && (slot == cellCharacters[leftSlot]))
                        || ((rightSlot >= 0) && (slot == cellCharacters[rightSlot]))) {
                    highlight = 11;
                } else {
                    highlight = 0;
                }
                // Each palette entry selects an 8 px row, so paletteMap[4] = 5 gives an offset of
                // 40.
                int colorOffset = paletteMap[slot] << 3;
                drawSprite(2, panelX + spawnPoints[slot][0], rowY + spawnPoints[slot][1], 11, 8, highlight, colorOffset,
                        0);
                // The leftSlot < 0 test comes first, so cellCharacters is never indexed with -1. With
                // no left cursor every pressed slot gets the marker.
                if ((leftSlot < 0) || (cleared[slot] && (slot != cellCharacters[leftSlot])
                        && !versusMode)) {
                    drawSprite(4, panelX + spawnPoints[slot][0] + 2, rowY + spawnPoints[slot][1] - 2, 7, 12, 0, 0,
                            0);
                }
            }
        }
        if ((leftSlot >= 0) && (state != 0x115) && (state != 0x11)) {
            // The map cursor is hidden in states 17 and 277.
            drawSprite(4, panelX + spawnPoints[cellCharacters[leftSlot]][0] - 3,
                    (rowY + spawnPoints[cellCharacters[leftSlot]][1] - 4) - 4 - 2, 17, 25,
                    7, 0, 0);
        }
        // Only in state 39 is the opponent's portrait drawn on the map, boxed 17 x 22.
        if ((rightSlot >= 0) && (state == 0x27)) {
            drawSprite(3, (panelX + spawnPoints[cellCharacters[rightSlot]][0] - 3) + 1,
                    (rowY + spawnPoints[cellCharacters[rightSlot]][1] - 4) - 2, 15, 20, cellCharacters[rightSlot] * 15, 0,
                    0);
            setDrawColor(128, 128, 128, false);
            drawBox(panelX + spawnPoints[cellCharacters[rightSlot]][0] - 3,
                    (rowY + spawnPoints[cellCharacters[rightSlot]][1] - 5) - 2, 17, 22);
        }
        if (rightSlot != -1) {
            drawSprite(4, panelX + spawnPoints[cellCharacters[rightSlot]][0] - 3,
                    (rowY + spawnPoints[cellCharacters[rightSlot]][1] - 4) - 4 - 2, 17, 25,
                    41, 0, 0);
        }
        int minCol = screenWidth;
        int maxCol = 0;
        int count = 0;
        for (int k = 0; k < 16; k++) {
            if (characterEnabled[k]) {
                count++;
            }
        }
        // Only the first count entries of gridCells widen the grid, so pressed slots are taken to
        // fill the lowest cell indexes. With none pressed maxCol stays 0 and one column is
        // centered.
        for (int k = 0; k < count; k++) {
            if (gridCells[k][0] < minCol) {
                minCol = gridCells[k][0];
            }
            if (gridCells[k][0] > maxCol) {
                maxCol = gridCells[k][0];
            }
        }
        // Shift binds looser than subtraction and minCol cancels, so this is (screenWidth -
        // (maxCol + 1) * 17) >> 1. With all 16 slots pressed maxCol is 5, and a 176 px screen
        // gives (176 - 102) >> 1 = 37.
        int gridX = screenWidth - ((maxCol + minCol - minCol + 1) * 17) >> 1;
        rowY -= 10;
        // rowY is back at panelY / 2, so the grid starts at panelY + 40 when panelY is even.
        int gridY = rowY + (rowY + 40);
        setDrawColor(128, 128, 128, false);
        for (int cell = 0; cell < 16; cell++) {
            if (cellCharacters[cell] == -1) {
                // Cells after the first -1 in cellCharacters are never drawn, so filled cells must come
                // before empty ones.
                break;
            }
            int col = gridCells[cell][0];
            int row = gridCells[cell][1];
            int px = col * 17;
            int py = row * 22;
            drawBox((gridX + px) - 1, (gridY + py) - 1, 17, 22);
            int dimOff;
            // Outside a bonus round, cleared characters not under the left cursor and unpressed
            // ones use the portrait row 20 px lower.
            if ((cleared[cellCharacters[cell]] && (cell != leftSlot)
                    || !characterEnabled[cellCharacters[cell]]) && !versusMode) {
                dimOff = 20;
            } else {
                dimOff = 0;
            }
            // Portraits are 15 px strips indexed by character, drawn 1 px inside each 17 x 22 cell
            // box.
            drawSprite(3, gridX + px, gridY + py, 15, 20,
                    cellCharacters[cell] * 15, dimOff, 0);
        }
        // Once player is chosen in a bonus round, or when there is no left cursor, the caption
        // follows the right cursor. labels[40] replaces an unpressed character's text and sits 22
        // px higher.
        if ((versusMode && player.character != -1) || (leftSlot < 0)) {
            if (rightSlot >= 0) {
                drawCharsAt(textLines[cellCharacters[rightSlot]], centerX,
                        (gridY + 66 + 1) + hudPad, fontIndex,
                        0x20);
            }
        } else {
            if (characterEnabled[cellCharacters[leftSlot]]) {
                drawCharsAt(textLines[cellCharacters[leftSlot]], centerX,
                        (gridY + 66 + 1) + hudPad, fontIndex,
                        0x20);
            } else {
                drawStringAt(labels[40], centerX,
                        (gridY + 44 + 1) + hudPad, fontIndex, 0x20);
            }
        }
        if (leftSlot >= 0) {
            int cellCol = gridCells[leftSlot][0];
            int cellRow = gridCells[leftSlot][1];
            int ox = (cellCol * 17) - 1;
            int oy = (cellRow * 22) - 4;
            int frameOff;
            // The cursor source x is 7, 24 or 41. Here 24 is used for the first 100 ms of every
            // 200 ms in states 17 and 277, and steadily once player is chosen in a bonus round.
            if (((state != 17) && (state != 0x115)
                    || ((currentTime2 - stateStart) % 200L) >= 100)
                    && (!versusMode || player.character == -1)) {
                frameOff = 0;
            } else {
                frameOff = 17;
            }
            drawSprite(4, gridX + ox, gridY + oy, 17, 25, frameOff + 7,
                    0, 0);
        }
        if (rightSlot != -1) {
            int cellCol = gridCells[rightSlot][0];
            int cellRow = gridCells[rightSlot][1];
            int ox = (cellCol * 17) - 1;
            int oy = (cellRow * 22) - 4;
            // The right cursor uses 41 and only alternates with 24 in a bonus round while player
            // is chosen and player2 is not.
            int frameOff = 34;
            if (versusMode && (player.character != -1)
                    && (((currentTime2 - stateStart) % 200L) < 100) && (player2.character == -1)) {
                frameOff = 17;
            }
            drawSprite(4, gridX + ox, gridY + oy, 17, 25, frameOff + 7,
                    0, 0);
        }
        if ((state & 0x100) != 0) {
            resetViewport();
        }
        if (state == 0x128) {
            drawHudItem(4);
        }
    }

    private static void alignToAnchor(GameEngine actor, GameEngine target, int offX, int offY) {
        // With facing 0 the offset runs from the actor's posX. Otherwise it is mirrored from
        // actorBounds[actor.character][0], so posX 50, width 30 and offX 10 give 70.
        if (actor.facing == 0) {
            target.posX = actor.posX + offX;
        } else {
            target.posX = (actor.posX + actorBounds[actor.character][0]) - offX;
        }
        // The target's own facing picks column 0 or 1 of its frameData row.
        if (target.facing == 0) {
            target.posX -= frameData[target.character][0];
        } else {
            target.posX -= frameData[target.character][1];
        }
        // A negative offY keeps the target's current altitude.
        if (offY >= 0) {
            target.altitude = (actor.altitude + offY) - frameData[target.character][2];
        }
        target.altitude = GameController.maxValue(target.altitude, 0);
    }

    /**
     * Same placement as alignToAnchor, measured against frameRects.
     */
    private static void alignToBox(GameEngine actor, GameEngine target, int offX, int offY) {
        if (actor.facing == 0) {
            target.posX = actor.posX + offX;
        } else {
            target.posX = (actor.posX + actorBounds[actor.character][0]) - offX;
        }
        if (target.facing == 0) {
            target.posX -= frameRects[target.character][0];
        } else {
            target.posX -= frameRects[target.character][1];
        }
        if (offY >= 0) {
            target.altitude = (actor.altitude + offY) - frameRects[target.character][2];
        }
        target.altitude = GameController.maxValue(target.altitude, 0);
    }

    private static boolean isAirborne(GameEngine actor) {
        switch (actor.action) {
        case 2:
        case 3:
        case 4:
        case 11:
        case 12:
        case 13:
        case 14:
        case 15:
        case 16:
        case 17:
        case 18:
        case 19:
        case 21:
        case 22:
        case 23:
        case 24:
        case 25:
        case 26:
            return true;
        default:
            return false;
        }
    }

    /**
     * Every frame accepted here (21..26) also counts as true in isAirborne.
     */
    private static boolean isHurt(GameEngine actor) {
        switch (actor.action) {
        case 21:
        case 22:
        case 23:
        case 24:
        case 25:
        case 26:
            return true;
        default:
            return false;
        }
    }

    // Sets up three staggered effect entities around the actor.
    private void initHitEffects(GameEngine actor) {
        // Three entities start 0, 100 and 200 after currentTime, all at groundY + viewHeight - 20,
        // with bottom 10000, 13000 and 8000.
        actor.debris[0].frame = 0;
        actor.debris[0].startTime = currentTime;
        actor.debris[0].x = actor.screenX + (actor.boxes[0][2] >> 1);
        actor.debris[0].y = ((groundY + viewHeight) - 10) - 10;
        actor.debris[0].altitude = 0x38e3;
        actor.debris[0].velocityY = 10000;
        actor.debris[1].frame = 0;
        actor.debris[1].startTime = currentTime + 100;
        actor.debris[1].x = actor.screenX + (actor.boxes[0][2] >> 1);
        if (actor.facing == 0) {
            // Entities 1 and 2 sit 10 to 17 on opposite sides of the centre, since & 7 adds 0..7.
            // Shield swaps the sides.
            actor.debris[1].x -= 10 + (nextRandomByte() & 7);
        } else {
            actor.debris[1].x += 10 + (nextRandomByte() & 7);
        }
        actor.debris[1].y = ((groundY + viewHeight) - 10) - 10;
        actor.debris[1].altitude = 0x38e3;
        actor.debris[1].velocityY = 13000;
        actor.debris[2].frame = 0;
        actor.debris[2].startTime = currentTime + 200;
        actor.debris[2].x = actor.screenX + (actor.boxes[0][2] >> 1);
        if (actor.facing == 0) {
            actor.debris[2].x += 10 + (nextRandomByte() & 7);
        } else {
            actor.debris[2].x -= 10 + (nextRandomByte() & 7);
        }
        actor.debris[2].y = ((groundY + viewHeight) - 10) - 10;
        actor.debris[2].altitude = 0x38e3;
        actor.debris[2].velocityY = 8000;
    }

    // Advances one fighter by one frame: the move logic of its character, then vertical motion,
    // landing and horizontal movement.
    private void updateEntity(GameEngine entity) {
        // Bit 512 of state holds every fighter that is not cpuControlled completely still. It returns
        // before the damageTrail decay, the move logic, the movement and the end-of-frame flag reset.
        if ((this.state & 512) != 0 && !entity.cpuControlled) {
            return;
        }
        if (!entity.cpuControlled) {
            this.comboTracking = true;
        }
        if (entity.damageTrail > 0) {
            // damageTrail drops by maxValue of a floor and deltaTime >> 6; the floor is 2 while
            // damageTrail is above 25, otherwise 1. The next line clamps the result at 0. With
            // deltaTime 200 the shift gives 3, so 30 loses 3; with deltaTime 40 the shift gives 0
            // and the floor applies.
            entity.damageTrail -= maxValue(entity.damageTrail > 25 ? 2 : 1, (int) (this.deltaTime >> 6));
            entity.damageTrail = maxValue(entity.damageTrail, 0);
        }
        // stance 3 lets damageTrail decay but skips everything else, including both kinds of
        // movement and the clearing of attackConnected, invincible and phase at the end.
        if (entity.stance == 3) {
            return;
        }
        // This reads and writes the shared player object, not the fighter passed in, so it runs
        // once for every fighter this method is called for.
        if (this.player.firstStep && this.challengeType != 0) {
            this.player.groundHitLanded = false;
        }
        // dizzyTime is zeroed on every frame in stance 4. The landing code only stamps dizzyTime
        // with currentTime when it holds exactly 1, so a zero here blocks that stamp.
        if (entity.stance == 4) {
            entity.dizzyTime = 0L;
        }
        // break moves leaves this outer switch from inside the nested frame switches. A plain
        // break there would only leave the inner switch and fall into the shared hit code after
        // it.
        moves:
        switch (entity.character) {
            case 0:
            case 1:
                // For dirs 0 and 1, frame 33 (and frame 40 on character 0) launches the projectile object on
                // an invincible first step. It returns to action 10 when loopCount reaches loopLimit.
                if (entity.action == 33 || entity.character == 0 && entity.action == 40) {
                    // projectile.state 127 marks the projectile object as free, and writing 0 below claims
                    // it. It launches only once until something sets 127 again, as the end of character
                    // 7 frame 35 does.
                    if (entity.projectile.frame == 127 && entity.loopCount == 0 && entity.firstStep) {
                        if (entity.facing == 0) {
                            entity.projectile.posX = entity.posX + 12000;
                            // The multiply comes before the divide to keep precision: x plus
                            // offset of 100000 with stageWidth 176 and boardWidth 400000 gives 44.
                            // The product must fit in an int, and boardWidth must not be 0.
                            entity.projectile.reachX = (entity.posX + frameDurations[entity.character]) * this.stageWidth / this.boardWidth;
                        } else {
                            // Facing the other way the target is mirrored to 12000 behind x,
                            // measured from the far side of actorBounds[character][0].
                            entity.projectile.posX = entity.posX - 12000;
                            entity.projectile.reachX = (entity.posX + actorBounds[entity.character][0] - frameDurations[entity.character]) * this.stageWidth / this.boardWidth;
                        }
                        entity.projectile.facing = entity.facing;
                        entity.projectile.screenX = entity.projectile.posX * this.stageWidth / this.boardWidth;
                        entity.projectile.screenY = entity.screenY - 33;
                        // Frame 40 on character 0 launches anim 23. Frame 33, and every launch on character 1,
                        // use anim 0.
                        if (entity.character != 1 && entity.action != 33) {
                            entity.projectile.animation = 23;
                        } else {
                            entity.projectile.animation = 0;
                        }
                        entity.projectile.frame = 0;
                        entity.projectile.progress = 0;
                    }
                    // loopCount equal to loopLimit is the end-of-action test used throughout. Each frame
                    // case checks it before choosing the next action.
                    if (entity.loopCount == entity.loopLimit) {
                        this.setAction(entity, (byte) 10);
                    }
                } else if (entity.action == 20 && entity.stance == 4 && entity.altitude >= 14000) {
                    // Frame 20 in stance 4 at altitude 14000 or more is caught at that height, and
                    // held true stops the vertical step.
                    this.setAction(entity, (byte) 35);
                    entity.altitude = maxValue(14000, entity.altitude);
                    entity.held = true;
                    entity.pushable = false;
                } else if (entity.action == 35 && entity.loopCount == entity.loopLimit) {
                    this.setAction(entity, (byte) 20);
                    entity.stance = 2;
                    entity.busy = true;
                    entity.altitude = maxValue(14000, entity.altitude);
                    // The fall starts at minus the per-character rate from animFrames2[character][5], the same
                    // rate the vertical step subtracts.
                    entity.velocityY = -animFrames2[entity.character][5];
                    entity.pushable = true;
                    entity.held = false;
                } else if ((entity.character == 1 && entity.action == 40 || entity.action == 37) && entity.velocityX != 0) {
                    // velocityX slides toward 0 by 391 per 64 units of deltaTime and is clamped
                    // so it cannot overshoot and change sign. The next branch, which ends the
                    // action once velocityY is not positive, is reached only after velocityX is
                    // 0.
                    if (entity.velocityX < 0) {
                        entity.velocityX = (int) (entity.velocityX + (391L * this.deltaTime >> 6));
                        if (entity.velocityX > 0) {
                            entity.velocityX = 0;
                        }
                    } else if (entity.velocityX > 0) {
                        entity.velocityX = (int) (entity.velocityX - (391L * this.deltaTime >> 6));
                        if (entity.velocityX < 0) {
                            entity.velocityX = 0;
                        }
                    }
                } else if ((entity.character == 1 && entity.action == 40 || entity.action == 37) && entity.velocityY <= 0) {
                    this.setAction(entity, (byte) 38);
                } else if (entity.action == 45 && entity.step == 1 && entity.opponent.action != 29) {
                    // The opponent.action != 29 test keeps this to one pass, since 29 is the action
                    // passed to setAction here.
                    this.setAction(entity.opponent, (byte) 29);
                    toggleDirection(entity.opponent);
                    this.alignToBox(entity, entity.opponent, 4608, 55328);
                } else if (entity.action == 46 && entity.opponent.stance != 8 && entity.opponent.stance != 7) {
                    // The opponent's stance 8 or 7 test lets this hit apply once. The opponent is
                    // sent rising with velocityY 8000 and back with velocityX -3000.
                    entity.loopLimit = 1;
                    entity.opponent.stance = 8;
                    entity.opponent.velocityY = 8000;
                    entity.opponent.velocityX = -3000;
                    this.applyHitReward(entity.opponent, entity.actions[entity.action][8]);
                    // combo is read after applyHitReward, so it sees what that call leaves. A
                    // opponent with combo 0 gets stance 7 instead of 8, and several end tests
                    // below watch for 7.
                    if (entity.opponent.health == 0) {
                        entity.opponent.stance = 7;
                    }
                    entity.opponent.held = false;
                } else if (entity.action == 46 && entity.loopCount == entity.loopLimit) {
                    this.setAction(entity, (byte) 0);
                    entity.stance = 0;
                }
                break;
            case 2:
                switch (entity.action) {
                    case 33:
                    case 35: {
                        if (entity.loopCount != entity.loopLimit) break;
                        // With AI enabled during a fight the sequence checks are skipped and the
                        // action always goes to 36.
                        if (this.challengeType != 0 && this.challengeComplete) {
                            this.setAction(entity, (byte) 36);
                            break;
                        }
                        // The three sequences are tried in order and the first match wins. Each
                        // restarts loopCount at 0 and sets a new loopLimit, which the loopCount == loopLimit test
                        // then uses as its end point. The last argument differs per sequence: 500,
                        // 350 and 250.
                        if (this.matchSequence((byte) 6, (byte) 6, (byte) 6, (byte) 6, entity.facing, 0, 500)) {
                            entity.loopCount = 0;
                            entity.loopLimit = 2;
                            this.setAction(entity, (byte) 33);
                            break;
                        }
                        if (this.matchSequence((byte) 7, (byte) 7, (byte) 7, (byte) 7, entity.facing, 0, 350)) {
                            entity.loopCount = 0;
                            entity.loopLimit = 3;
                            this.setAction(entity, (byte) 33);
                            break;
                        }
                        if (this.matchSequence((byte) 8, (byte) 8, (byte) 8, (byte) 8, entity.facing, 0, 250)) {
                            entity.loopCount = 0;
                            entity.loopLimit = 4;
                            this.setAction(entity, (byte) 35);
                            break;
                        }
                        this.setAction(entity, (byte) 36);
                        break;
                    }
                    case 38: {
                        // Until the action ends or the fighter is attackConnected, an invincible frame holds
                        // it in the air: altitude at least 1, and held true stops the vertical step.
                        if (entity.loopCount != entity.loopLimit && !entity.attackConnected) {
                            if (!entity.firstStep) break;
                            entity.altitude = maxValue(entity.altitude, 1);
                            entity.held = true;
                            break;
                        }
                        this.checkFacing(entity, false);
                        this.setAction(entity, (byte) 20);
                        // Ending frame 38 starts a jump back: velocityX -500 moves against the
                        // facing and velocityY 8000 rises.
                        entity.velocityX = -500;
                        entity.velocityY = 8000;
                        // With AI disabled altitude is reset to 0 here. With AI enabled it keeps its
                        // height and the floor logic lands it.
                        if (this.challengeType == 0) {
                            entity.altitude = 0;
                        }
                        entity.held = false;
                        break;
                    }
                    case 40: {
                        // The grab continues until loopCount reaches loopLimit or the opponent has entered
                        // stance 7.
                        if (entity.loopCount != entity.loopLimit && entity.opponent.stance != 7) {
                            if (entity.firstStep) {
                                this.alignToAnchor(entity, entity.opponent, 16896, 74256);
                                if (!entity.cpuControlled) {
                                    this.comboTracking = false;
                                }
                                this.applyHitReward(entity.opponent, entity.actions[entity.action][8]);
                                // The knockback settings are filled in and then switched on with
                                // active. The x offset depends on the facing.
                                entity.hitEffect.frame = 0;
                                entity.hitEffect.x = entity.posX;
                                entity.hitEffect.x += entity.facing == 0 ? 11500 : 2000;
                                entity.hitEffect.y = 64000;
                                entity.hitEffect.animation = 10;
                                entity.hitEffect.frameCount = 4;
                                entity.hitEffect.inWorldUnits = true;
                                if (entity.opponent.health == 0) {
                                    entity.opponent.stance = 7;
                                }
                                break;
                            }
                            // On frames that are not invincible, only ticks after 0 re-anchor the
                            // opponent.
                            if (entity.step == 0) break;
                            this.alignToAnchor(entity, entity.opponent, 16896, 71184);
                            break;
                        }
                        // On release the fighter idles and the opponent is thrown with velocityY
                        // 13000 and velocityX -2000. stance 5 sends it into the recovery near
                        // the end of this method, unless it is already at 7.
                        this.setAction(entity, (byte) 0);
                        entity.stance = 0;
                        this.setAction(entity.opponent, (byte) 29);
                        entity.opponent.velocityY = 13000;
                        entity.opponent.velocityX = -2000;
                        entity.opponent.tutorial = true;
                        entity.opponent.thrown = true;
                        entity.opponent.held = false;
                        if (entity.opponent.stance == 7) break;
                        entity.opponent.stance = 5;
                        break;
                    }
                    case 42: {
                        // loopCount 0 marks the first frame: loopCount becomes 1 with an end point of
                        // 10.
                        if (entity.loopCount == 0) {
                            entity.loopCount = 1;
                            entity.loopLimit = 10;
                        }
                        // Above altitude 60000 the action skips to its second-last step.
                        if (entity.altitude > 60000 && entity.loopCount < entity.loopLimit - 1) {
                            entity.loopCount = entity.loopLimit - 1;
                        }
                        if (entity.loopCount != entity.loopLimit) break;
                        entity.velocityX = 0;
                        entity.velocityY = 0;
                        this.setAction(entity, (byte) 43);
                        entity.loopLimit = 10;
                        break;
                    }
                    case 43: {
                        // Frame 43 drives its own fall at -25000 while loopCount is above 0, because
                        // the vertical step leaves velocityY alone for character 2 frame 43. tick is
                        // held at 1 or more.
                        if (entity.loopCount > 0) {
                            entity.velocityY = -25000;
                            if (entity.step < 1) {
                                entity.step = 1;
                            }
                        } else {
                            entity.velocityY = 0;
                        }
                        // Only an attackConnected frame ends this: the fighter falls back with action 20 and
                        // velocityX -1500.
                        if (!entity.attackConnected) break;
                        this.checkFacing(entity, false);
                        this.setAction(entity, (byte) 20);
                        entity.velocityX = -1500;
                        entity.held = false;
                        break;
                    }
                    case 46: {
                        if (entity.loopCount == entity.loopLimit) {
                            toggleDirection(entity);
                            this.setAction(entity, (byte) 0);
                            entity.stance = 0;
                            entity.opponent.tutorial = true;
                            break;
                        }
                        if (!entity.firstStep) break;
                        this.setAction(entity.opponent, (byte) 29);
                        entity.opponent.stance = 8;
                        entity.opponent.velocityY = 8000;
                        entity.opponent.velocityX = -2500;
                        entity.opponent.held = false;
                        this.alignToBox(entity, entity.opponent, 2048, -1);
                        this.applyHitReward(entity.opponent, entity.actions[entity.action][8]);
                        if (entity.opponent.health != 0) break;
                        entity.opponent.stance = 7;
                        break;
                    }
                }
                break;
            case 3:
                switch (entity.action) {
                    case 33:
                    case 35: {
                        if (entity.loopCount != entity.loopLimit) break;
                        if (this.challengeType != 0 && this.challengeComplete) {
                            this.setAction(entity, (byte) 36);
                            break;
                        }
                        if (this.matchSequence((byte) 9, (byte) 9, (byte) 9, (byte) 9, entity.facing, 0, 500)) {
                            entity.loopCount = 0;
                            entity.loopLimit = 2;
                            this.setAction(entity, (byte) 33);
                            break;
                        }
                        if (this.matchSequence((byte) 10, (byte) 10, (byte) 10, (byte) 10, entity.facing, 0, 350)) {
                            entity.loopCount = 0;
                            entity.loopLimit = 3;
                            this.setAction(entity, (byte) 33);
                            break;
                        }
                        if (this.matchSequence((byte) 11, (byte) 11, (byte) 11, (byte) 11, entity.facing, 0, 250)) {
                            entity.loopCount = 0;
                            entity.loopLimit = 4;
                            this.setAction(entity, (byte) 35);
                            break;
                        }
                        this.setAction(entity, (byte) 36);
                        break;
                    }
                    case 38: {
                        if (entity.loopCount == entity.loopLimit) {
                            this.setAction(entity, (byte) 39);
                            entity.velocityX = 0;
                            entity.velocityY = 0;
                            if (this.challengeType == 0) {
                                entity.altitude = 0;
                            } else {
                                entity.altitude = maxValue(entity.altitude, 0);
                            }
                            entity.held = false;
                            entity.pushable = true;
                            break;
                        }
                        if (!entity.firstStep) break;
                        entity.altitude = maxValue(entity.altitude, 1);
                        entity.held = true;
                        entity.pushable = false;
                        break;
                    }
                    case 40: {
                        if (!entity.attackConnected) break;
                        this.setAction(entity, (byte) 20);
                        entity.stance = 2;
                        entity.velocityY = 10000;
                        // velocityX is 2000 when the opponent has at least 3 units of room on both
                        // sides, measured from cameraX, screenWidth and the opponent's width in
                        // attackTable. Otherwise it is -2000.
                        if (entity.opponent.screenX + this.cameraX >= 3 && this.screenWidth - this.cameraX - entity.opponent.screenX - attackTable[entity.opponent.character][2] >= 3) {
                            entity.velocityX = 2000;
                            break;
                        }
                        entity.velocityX = -2000;
                        break;
                    }
                    case 43: {
                        entity.groundHitLanded = true;
                        // The launch happens only on tick 0. tick then becomes 1 and stepProgress is
                        // recomputed as a 16.16 fraction of actions[frame][6], so the launch
                        // cannot repeat. With a divisor of 4, tick 1 gives 16384, and the divisor
                        // must not be 0.
                        if (entity.projectile.frame == 127 && entity.loopCount == 1 && entity.step == 0) {
                            if (entity.step < 1) {
                                entity.step = 1;
                                entity.stepProgress = (entity.step << 16) / entity.actions[entity.action][6];
                            }
                            if (entity.facing == 0) {
                                entity.projectile.posX = entity.posX + 12000;
                                entity.projectile.reachX = (entity.posX + frameDurations[entity.character]) * this.stageWidth / this.boardWidth;
                            } else {
                                entity.projectile.posX = entity.posX - 12000;
                                entity.projectile.reachX = (entity.posX + actorBounds[entity.character][0] - frameDurations[entity.character]) * this.stageWidth / this.boardWidth;
                            }
                            entity.projectile.facing = entity.facing;
                            entity.projectile.screenX = entity.projectile.posX * this.stageWidth / this.boardWidth;
                            entity.projectile.screenY = entity.screenY - 33;
                            entity.projectile.animation = 21;
                            entity.projectile.frame = 0;
                            entity.projectile.progress = 0;
                        }
                        if (entity.loopCount != entity.loopLimit) break;
                        this.setAction(entity, (byte) 10);
                        break;
                    }
                    case 46: {
                        if (entity.loopCount == entity.loopLimit) {
                            this.setAction(entity, (byte) 42);
                            break;
                        }
                        if (entity.firstStep) {
                            this.setAction(entity.opponent, (byte) 29);
                            this.alignToBox(entity, entity.opponent, 15360, 21840);
                            break;
                        }
                        // On tick 1 with the opponent still in held the throw lands. Clearing
                        // opponent.held below stops it landing twice.
                        if (entity.step != 1 || !entity.opponent.held) break;
                        this.setAction(entity.opponent, (byte) 44);
                        entity.opponent.stance = 8;
                        entity.opponent.altitude = 0;
                        entity.opponent.velocityX = 0;
                        entity.opponent.velocityY = 0;
                        entity.opponent.held = false;
                        entity.opponent.tutorial = true;
                        entity.opponent.bigBounce = true;
                        this.alignToBox(entity, entity.opponent, 16640, -1);
                        this.initHitEffects(entity.opponent);
                        this.applyHitReward(entity.opponent, entity.actions[entity.action][8]);
                        entity.opponent.hitEffect.frame = 0;
                        entity.opponent.hitEffect.x = entity.posX;
                        entity.opponent.hitEffect.x += entity.facing == 0 ? 16640 : -4096;
                        entity.opponent.hitEffect.y = 8000;
                        entity.opponent.hitEffect.animation = 10;
                        entity.opponent.hitEffect.frameCount = 4;
                        entity.opponent.hitEffect.inWorldUnits = true;
                        if (entity.opponent.health != 0) break;
                        entity.opponent.stance = 7;
                        break;
                    }
                }
                break;
            case 4:
                switch (entity.action) {
                    case 32:
                    case 33:
                    case 34: {
                        // checkFacing runs on every frame of 32 to 34, before the end test.
                        this.checkFacing(entity, false);
                        if (entity.loopCount != entity.loopLimit) break;
                        if (this.challengeType != 0 && this.challengeComplete) {
                            this.setAction(entity, (byte) 10);
                            break;
                        }
                        if (this.matchSequence((byte) 6, (byte) 6, (byte) 6, (byte) 6, entity.facing, 0, 500)) {
                            entity.loopCount = 0;
                            entity.loopLimit = 6;
                            this.setAction(entity, (byte) 32);
                            break;
                        }
                        if (this.matchSequence((byte) 7, (byte) 7, (byte) 7, (byte) 7, entity.facing, 0, 350)) {
                            entity.loopCount = 0;
                            entity.loopLimit = 8;
                            this.setAction(entity, (byte) 33);
                            break;
                        }
                        if (this.matchSequence((byte) 8, (byte) 8, (byte) 8, (byte) 8, entity.facing, 0, 250)) {
                            entity.loopCount = 0;
                            entity.loopLimit = 10;
                            this.setAction(entity, (byte) 34);
                            break;
                        }
                        this.setAction(entity, (byte) 10);
                        break;
                    }
                    case 35:
                    case 36:
                    case 37: {
                        // An attackConnected frame with positive loopLimit starts the jump out, and loopLimit -1 marks
                        // that state. loopCount == loopLimit can then only match if loopCount reaches -1, so
                        // the action ends through the landing code instead.
                        if (entity.attackConnected && entity.loopLimit > 0) {
                            this.checkFacing(entity, false);
                            entity.velocityX = -2000;
                            entity.velocityY = 18000;
                            if (this.challengeType == 0) {
                                entity.altitude = 0;
                            } else {
                                entity.altitude = maxValue(entity.altitude, 0);
                            }
                            entity.held = false;
                            entity.tutorial = true;
                            entity.otherHitLanded = true;
                            entity.loopLimit = -1;
                            break;
                        }
                        if (entity.loopCount == entity.loopLimit) {
                            entity.velocityX = 0;
                            if (this.challengeType == 0) {
                                entity.altitude = 0;
                            } else {
                                entity.altitude = maxValue(entity.altitude, 0);
                            }
                            entity.held = false;
                            entity.tutorial = true;
                            this.setAction(entity, (byte) 10);
                            break;
                        }
                        // After the jump out (loopLimit negative) the backward speed eases toward 0 by
                        // 64 per 64 units of deltaTime and is capped at 0 by minValue.
                        if (entity.loopLimit >= 0 || entity.velocityX == 0) break;
                        entity.velocityX = minValue((int) (entity.velocityX + (64L * this.deltaTime >> 6)), 0);
                        entity.otherHitLanded = true;
                        break;
                    }
                    case 39: {
                        if (!entity.cpuControlled) {
                            this.comboTracking = false;
                        }
                        if (entity.loopCount != entity.loopLimit && entity.opponent.stance != 7) {
                            if (entity.firstStep) {
                                this.applyHitReward(entity.opponent, entity.actions[entity.action][8]);
                                // On the first step (loopCount 0) the reward for the previous frame's
                                // row is paid as well, so frame - 1 must be a valid actions
                                // row.
                                if (entity.loopCount == 0) {
                                    this.applyHitReward(entity.opponent, entity.actions[entity.action - 1][8]);
                                }
                                entity.hitEffect.frame = 0;
                                entity.hitEffect.x = entity.posX;
                                entity.hitEffect.x += entity.facing == 0 ? 15000 : -2000;
                                // The knockback speed is maxValue of the opponent's
                                // frameData[character][2] and 55000.
                                entity.hitEffect.y = maxValue(frameData[entity.opponent.character][2], 55000);
                                entity.hitEffect.animation = 10;
                                entity.hitEffect.frameCount = 4;
                                entity.hitEffect.inWorldUnits = true;
                                if (entity.opponent.health == 0) {
                                    entity.opponent.stance = 7;
                                }
                            }
                            break;
                        }
                        this.setAction(entity, (byte) 0);
                        entity.stance = 0;
                        entity.held = false;
                        this.setAction(entity.opponent, (byte) 29);
                        entity.opponent.velocityY = 15000;
                        entity.opponent.velocityX = -1000;
                        entity.opponent.tutorial = true;
                        entity.opponent.thrown = true;
                        if (entity.opponent.stance == 7) break;
                        entity.opponent.stance = 5;
                        break;
                    }
                    case 40: {
                        if (entity.loopCount != entity.loopLimit) break;
                        this.setAction(entity, (byte) 0);
                        entity.stance = 0;
                        break;
                    }
                    case 43: {
                        if (entity.attackConnected && entity.loopLimit > 0) {
                            this.checkFacing(entity, false);
                            entity.velocityX = -2000;
                            entity.velocityY = 18000;
                            entity.held = false;
                            entity.tutorial = true;
                            entity.otherHitLanded = true;
                            entity.loopLimit = -1;
                            break;
                        }
                        // Above altitude 50000 frame 43 gives up and falls with action 20.
                        if (entity.altitude > 50000) {
                            entity.velocityX = 0;
                            entity.held = false;
                            entity.tutorial = true;
                            this.setAction(entity, (byte) 20);
                            entity.busy = true;
                            break;
                        }
                        if (entity.loopLimit >= 0 || entity.velocityX == 0) break;
                        entity.velocityX = minValue((int) (entity.velocityX + (64L * this.deltaTime >> 6)), 0);
                        entity.otherHitLanded = true;
                        break;
                    }
                }
                break;
            case 5: {
                switch (entity.action) {
                    case 32: {
                        if (entity.loopCount != entity.loopLimit) break;
                        this.setAction(entity, (byte) 0);
                        entity.stance = 0;
                        break;
                    }
                    case 33: {
                        if (entity.loopCount == entity.loopLimit) {
                            this.setAction(entity, (byte) 0);
                            entity.stance = 0;
                            entity.opponent.tutorial = true;
                            break;
                        }
                        // Ticks 0, 2 and 3 each place the opponent. Tick 4, while opponent.held is
                        // still true, lands the throw, and clearing held there stops it landing
                        // twice.
                        if (entity.step == 0) {
                            this.setAction(entity.opponent, (byte) 27);
                            entity.opponent.stance = 4;
                            entity.opponent.tutorial = false;
                            entity.opponent.held = true;
                            this.alignToAnchor(entity, entity.opponent, 21760, -1);
                            break;
                        }
                        if (entity.step == 2) {
                            this.setAction(entity.opponent, (byte) 29);
                            this.alignToBox(entity, entity.opponent, 9984, 64792);
                            break;
                        }
                        if (entity.step == 3) {
                            this.alignToBox(entity, entity.opponent, -2560, 55328);
                            break;
                        }
                        if (entity.step != 4 || !entity.opponent.held) break;
                        toggleDirection(entity.opponent);
                        this.setAction(entity.opponent, (byte) 44);
                        entity.opponent.stance = 8;
                        entity.opponent.altitude = 0;
                        entity.opponent.velocityX = 0;
                        entity.opponent.velocityY = 0;
                        entity.opponent.held = false;
                        entity.opponent.bigBounce = true;
                        this.alignToBox(entity, entity.opponent, -7168, -1);
                        this.initHitEffects(entity.opponent);
                        this.applyHitReward(entity.opponent, entity.actions[entity.action][8]);
                        this.lastHitTime = this.currentTime;
                        entity.opponent.hitEffect.frame = 0;
                        entity.opponent.hitEffect.x = entity.posX;
                        entity.opponent.hitEffect.x += entity.facing == 0 ? -9000 : 23000;
                        entity.opponent.hitEffect.y = 8000;
                        entity.opponent.hitEffect.animation = 10;
                        entity.opponent.hitEffect.frameCount = 4;
                        entity.opponent.hitEffect.inWorldUnits = true;
                        if (entity.opponent.health != 0) break;
                        entity.opponent.stance = 7;
                        break;
                    }
                    case 34: {
                        if (entity.step == 0) {
                            this.setAction(entity.opponent, (byte) 27);
                            entity.opponent.stance = 4;
                            entity.opponent.tutorial = false;
                            this.alignToAnchor(entity, entity.opponent, 21760, -1);
                            break;
                        }
                        // Tick 2 acts only while the opponent is out of held. It re-holds the
                        // opponent and sends the fighter up with altitude 24000, and loopLimit 1 decides that
                        // velocityX is +500 rather than -500.
                        if (entity.step != 2 || entity.opponent.held) break;
                        entity.altitude = 24000;
                        entity.velocityY = 12000;
                        this.setAction(entity.opponent, (byte) 29);
                        entity.opponent.held = true;
                        if (entity.loopLimit == 1) {
                            entity.velocityX = 500;
                            break;
                        }
                        entity.velocityX = -500;
                        break;
                    }
                    case 36: {
                        if (entity.loopCount != entity.loopLimit) break;
                        entity.stance = 2;
                        this.setAction(entity, (byte) 20);
                        break;
                    }
                    case 37: {
                        if (entity.loopCount == entity.loopLimit) {
                            this.setAction(entity, (byte) 10);
                            entity.stance = 0;
                            entity.opponent.tutorial = true;
                            break;
                        }
                        if (entity.step == 0) {
                            this.setAction(entity.opponent, (byte) 27);
                            entity.opponent.stance = 4;
                            entity.opponent.tutorial = false;
                            entity.opponent.held = true;
                            this.alignToAnchor(entity, entity.opponent, 21760, -1);
                            break;
                        }
                        if (entity.step == 2) {
                            this.setAction(entity.opponent, (byte) 29);
                            this.alignToBox(entity, entity.opponent, 9984, 64792);
                            break;
                        }
                        if (entity.step == 3) {
                            this.alignToBox(entity, entity.opponent, 20480, 46592);
                            break;
                        }
                        if (entity.step != 4 || !entity.opponent.held) break;
                        this.setAction(entity.opponent, (byte) 44);
                        entity.opponent.stance = 8;
                        entity.opponent.altitude = 0;
                        entity.opponent.velocityX = 0;
                        entity.opponent.velocityY = 0;
                        entity.opponent.held = false;
                        entity.opponent.bigBounce = true;
                        this.alignToBox(entity, entity.opponent, 20992, -1);
                        this.initHitEffects(entity.opponent);
                        this.applyHitReward(entity.opponent, entity.actions[entity.action][8]);
                        this.lastHitTime = this.currentTime;
                        entity.opponent.hitEffect.frame = 0;
                        entity.opponent.hitEffect.x = entity.posX;
                        entity.opponent.hitEffect.x += entity.facing == 0 ? 23000 : -9000;
                        entity.opponent.hitEffect.y = 8000;
                        entity.opponent.hitEffect.animation = 10;
                        entity.opponent.hitEffect.frameCount = 4;
                        entity.opponent.hitEffect.inWorldUnits = true;
                        if (entity.opponent.health != 0) break;
                        entity.opponent.stance = 7;
                        break;
                    }
                    case 39:
                    case 43: {
                        if (!entity.cpuControlled) {
                            this.comboTracking = false;
                        }
                        if (entity.loopCount != entity.loopLimit && entity.opponent.stance != 7) {
                            if (entity.firstStep) {
                                if (entity.action == 43) {
                                    this.alignToAnchor(entity, entity.opponent, 20736, 60424);
                                } else {
                                    this.alignToAnchor(entity, entity.opponent, 19200, 56784);
                                }
                                if (entity.loopCount == 0) {
                                    this.applyHitReward(entity.opponent, entity.actions[entity.action - 1][8]);
                                }
                                this.applyHitReward(entity.opponent, entity.actions[entity.action][8]);
                                entity.hitEffect.frame = 0;
                                entity.hitEffect.x = entity.posX;
                                entity.hitEffect.y = entity.action == 39 ? 62000 : 58000;
                                entity.hitEffect.animation = 10;
                                entity.hitEffect.frameCount = 4;
                                entity.hitEffect.inWorldUnits = true;
                                entity.hitEffect.x += entity.facing == 0 ? 18000 : -2000;
                                if (entity.opponent.health != 0) break;
                                entity.opponent.stance = 7;
                                break;
                            }
                            if (entity.step != 2) break;
                            if (entity.action == 43) {
                                this.alignToAnchor(entity, entity.opponent, 21760, 60424);
                                break;
                            }
                            this.alignToAnchor(entity, entity.opponent, 20224, 56784);
                            break;
                        }
                        this.setAction(entity, (byte) 0);
                        entity.stance = 0;
                        this.setAction(entity.opponent, (byte) 29);
                        entity.opponent.velocityY = 15000;
                        entity.opponent.velocityX = -1000;
                        entity.opponent.tutorial = true;
                        entity.opponent.thrown = true;
                        entity.opponent.held = false;
                        if (entity.opponent.stance == 7) break;
                        entity.opponent.stance = 5;
                        break;
                    }
                    case 40: {
                        // Finishing frame 40 switches to action 41 with an end point of 1 and
                        // re-holds the opponent.
                        if (entity.loopCount == entity.loopLimit) {
                            this.setAction(entity, (byte) 41);
                            entity.loopLimit = 1;
                            this.setAction(entity.opponent, (byte) 29);
                            break;
                        }
                        if (entity.firstStep) {
                            this.setAction(entity.opponent, (byte) 27);
                            entity.opponent.stance = 4;
                            entity.opponent.tutorial = false;
                            entity.opponent.held = true;
                            break;
                        }
                        // On tick 3 the fighter leaps once; the velocityY > 0 test stops a
                        // second start while it is still rising.
                        if (entity.step != 3 || entity.velocityY > 0) break;
                        entity.velocityY = 22000;
                        entity.velocityX = 400;
                        break;
                    }
                    case 41: {
                        // toggleDirection is paired with facing tests throughout, and x moves by
                        // velocityX signed by facing. Negating velocityX along with the toggle
                        // keeps the fighter moving the same way on screen.
                        if (entity.loopCount == entity.loopLimit) {
                            toggleDirection(entity);
                            toggleDirection(entity.opponent);
                            entity.loopCount = 0;
                            entity.velocityX = -entity.velocityX;
                        }
                        if (entity.step != 1 || entity.facing != 1) break;
                        entity.fastMode = true;
                        break;
                    }
                    case 46: {
                        if (entity.loopCount == entity.loopLimit) {
                            entity.opponent.tutorial = true;
                            this.applyHitReward(entity.opponent, entity.actions[entity.action][8]);
                            if (entity.opponent.health == 0) {
                                entity.opponent.stance = 7;
                            }
                            this.setAction(entity, (byte) 10);
                            entity.stance = 0;
                            break;
                        }
                        if (!entity.firstStep) break;
                        toggleDirection(entity.opponent);
                        this.setAction(entity.opponent, (byte) 29);
                        entity.opponent.stance = 8;
                        entity.opponent.velocityY = 15000;
                        entity.opponent.velocityX = -2000;
                        this.alignToBox(entity, entity.opponent, 9728, 40768);
                        break;
                    }
                }
                break;
            }
            case 6: {
                switch (entity.action) {
                    case 32: {
                        if (entity.projectile.frame != 127 || entity.loopCount != entity.loopLimit) break;
                        if (entity.facing == 0) {
                            entity.projectile.posX = entity.posX + 11520;
                            entity.projectile.reachX = (entity.posX + frameDurations[entity.character]) * this.stageWidth / this.boardWidth;
                        } else {
                            entity.projectile.posX = entity.posX - 11520;
                            entity.projectile.reachX = (entity.posX + actorBounds[entity.character][0] - frameDurations[entity.character]) * this.stageWidth / this.boardWidth;
                        }
                        entity.projectile.facing = entity.facing;
                        entity.projectile.screenX = entity.projectile.posX * this.stageWidth / this.boardWidth;
                        entity.projectile.screenY = entity.screenY - 28;
                        entity.projectile.animation = 2;
                        entity.projectile.frame = 0;
                        entity.projectile.progress = 0;
                        this.setAction(entity, (byte) 0);
                        entity.stance = 0;
                        break;
                    }
                    case 33: {
                        if (entity.loopCount != entity.loopLimit) break;
                        this.setAction(entity, (byte) 20);
                        entity.stance = 2;
                        entity.busy = true;
                        break;
                    }
                    case 45: {
                        if (entity.step == 0) {
                            this.setAction(entity.opponent, (byte) 27);
                            entity.opponent.held = true;
                            entity.opponent.tutorial = false;
                            this.alignToAnchor(entity, entity.opponent, 2560, 66976);
                            break;
                        }
                        if (entity.step != 1) break;
                        this.setAction(entity.opponent, (byte) 29);
                        this.alignToBox(entity, entity.opponent, -3328, 47320);
                        break;
                    }
                    case 46: {
                        if (entity.loopCount == entity.loopLimit) {
                            toggleDirection(entity);
                            this.setAction(entity, (byte) 0);
                            entity.stance = 0;
                            break;
                        }
                        // opponent.stance is set to 8 below, so this test lets the hit apply
                        // only once.
                        if (!entity.firstStep || entity.opponent.stance == 8) break;
                        this.setAction(entity.opponent, (byte) 44);
                        entity.opponent.stance = 8;
                        entity.opponent.altitude = 0;
                        entity.opponent.velocityX = 0;
                        entity.opponent.velocityY = 0;
                        this.alignToBox(entity, entity.opponent, -6656, -1);
                        this.initHitEffects(entity.opponent);
                        entity.opponent.hitEffect.frame = 0;
                        entity.opponent.hitEffect.x = entity.posX;
                        entity.opponent.hitEffect.x += entity.facing == 0 ? -9000 : 23000;
                        entity.opponent.hitEffect.y = 8000;
                        entity.opponent.hitEffect.animation = 10;
                        entity.opponent.hitEffect.frameCount = 4;
                        entity.opponent.hitEffect.inWorldUnits = true;
                        this.applyHitReward(entity.opponent, entity.actions[entity.action][8]);
                        this.lastHitTime = this.currentTime;
                        if (entity.opponent.health == 0) {
                            entity.opponent.stance = 7;
                        }
                        entity.opponent.tutorial = true;
                        entity.opponent.held = false;
                        entity.opponent.bigBounce = true;
                        break;
                    }
                    case 19: {
                        if (!entity.groundHitLanded || entity.step != 2) break;
                        entity.groundHitLanded = false;
                    }
                }
                break;
            }
            case 7: {
                switch (entity.action) {
                    case 33: {
                        if (entity.loopCount == entity.loopLimit) {
                            this.setAction(entity, (byte) 10);
                            break;
                        }
                        if (!entity.firstStep) break;
                        if (entity.facing == 0) {
                            entity.projectile.posX = entity.posX + 16000;
                            entity.projectile.reachX = (entity.posX + frameDurations[entity.character]) * this.stageWidth / this.boardWidth;
                        } else {
                            entity.projectile.posX = entity.posX - 11000;
                            entity.projectile.reachX = (entity.posX + actorBounds[entity.character][0] - frameDurations[entity.character]) * this.stageWidth / this.boardWidth;
                        }
                        entity.projectile.facing = entity.facing;
                        entity.projectile.screenX = entity.projectile.posX * this.stageWidth / this.boardWidth;
                        entity.projectile.screenY = entity.screenY - 31;
                        entity.projectile.animation = 4;
                        entity.projectile.frame = 0;
                        entity.projectile.progress = 0;
                        break;
                    }
                    case 35: {
                        if (entity.loopCount != entity.loopLimit && !entity.attackConnected) {
                            // One step before the end the projectile animation switches to 8, only once
                            // thanks to the anim != 8 test. On an invincible first step it
                            // switches to 6.
                            if (entity.loopCount == entity.loopLimit - 1 && entity.projectile.animation != 8) {
                                entity.projectile.animation = 8;
                                entity.projectile.frame = 0;
                                entity.projectile.progress = 0;
                                break;
                            }
                            if (entity.loopCount != 0 || !entity.firstStep) break;
                            entity.projectile.animation = 6;
                            entity.projectile.frame = 0;
                            entity.projectile.progress = 0;
                            break;
                        }
                        this.setAction(entity, (byte) 10);
                        // Ending frame 35 frees the projectile object (state 127) for the next launch.
                        entity.projectile.frame = 127;
                        break;
                    }
                    case 17: {
                        // Frames 17, 18 and 19 give velocityX a profile over ticks 0 to 4 that
                        // peaks at tick 2. Frame 17 gives 0, 1500, 2000, 1500, 0; each later frame
                        // adds 500 to the nonzero steps.
                        if (entity.step == 0 || entity.step == 4) {
                            entity.velocityX = 0;
                            break;
                        }
                        if (entity.step == 1 || entity.step == 3) {
                            entity.velocityX = 1500;
                            break;
                        }
                        if (entity.step != 2) break;
                        entity.velocityX = 2000;
                        break;
                    }
                    case 18: {
                        if (entity.step == 0 || entity.step == 4) {
                            entity.velocityX = 0;
                            break;
                        }
                        if (entity.step == 1 || entity.step == 3) {
                            entity.velocityX = 2000;
                            break;
                        }
                        if (entity.step != 2) break;
                        entity.velocityX = 2500;
                        break;
                    }
                    case 19: {
                        if (entity.step == 0 || entity.step == 4) {
                            entity.velocityX = 0;
                            break;
                        }
                        if (entity.step == 1 || entity.step == 3) {
                            entity.velocityX = 2500;
                            break;
                        }
                        if (entity.step != 2) break;
                        entity.velocityX = 3000;
                        break;
                    }
                    case 36:
                    case 40: {
                        entity.velocityY = -4000;
                        break;
                    }
                    case 38: {
                        // The end test also fires once the opponent has dropped to stance 7.
                        // Both ending and the hit below can happen on the same frame.
                        if (entity.loopCount == entity.loopLimit || entity.opponent.stance == 7) {
                            this.setAction(entity, (byte) 39);
                            entity.loopLimit = 1;
                        }
                        if (!entity.firstStep) break;
                        if (!entity.cpuControlled) {
                            this.comboTracking = false;
                        }
                        // The first step with loopLimit 5 adds reward 18 on top of the usual 2.
                        if (entity.loopCount == 0 && entity.loopLimit == 5) {
                            this.applyHitReward(entity.opponent, (short) 18);
                        }
                        this.applyHitReward(entity.opponent, (short) 2);
                        entity.hitEffect.frame = 0;
                        entity.hitEffect.x = entity.posX;
                        entity.hitEffect.x += entity.facing == 0 ? 11000 : 2000;
                        entity.hitEffect.y = 60000;
                        entity.hitEffect.animation = 10;
                        entity.hitEffect.frameCount = 4;
                        entity.hitEffect.inWorldUnits = true;
                        if (entity.opponent.health != 0) break;
                        entity.opponent.stance = 7;
                        break;
                    }
                    case 39: {
                        if (entity.loopCount != entity.loopLimit && entity.opponent.stance != 7) break;
                        this.setAction(entity, (byte) 10);
                        this.setAction(entity.opponent, (byte) 29);
                        entity.opponent.velocityY = 13000;
                        entity.opponent.velocityX = -2000;
                        entity.opponent.tutorial = true;
                        entity.opponent.thrown = true;
                        if (entity.facing == 0) {
                            // The opponent is kept at least 100 beyond the fighter's x on the side
                            // it faces.
                            entity.opponent.posX = maxValue(entity.posX + 100, entity.opponent.posX);
                        } else {
                            entity.opponent.posX = minValue(entity.posX - 100, entity.opponent.posX);
                        }
                        if (entity.opponent.stance == 7) break;
                        entity.opponent.stance = 5;
                        break;
                    }
                    case 45: {
                        if (entity.step == 0) {
                            this.setAction(entity.opponent, (byte) 27);
                            entity.opponent.held = true;
                            entity.opponent.tutorial = false;
                            this.alignToAnchor(entity, entity.opponent, 19456, -1);
                            break;
                        }
                        // The opponent.action 27 test pairs with the tick 0 branch above, which put
                        // the opponent into action 27.
                        if (entity.step != 1 || entity.opponent.action != 27) break;
                        toggleDirection(entity.opponent);
                        this.setAction(entity.opponent, (byte) 29);
                        this.alignToBox(entity, entity.opponent, 4096, 59696);
                        break;
                    }
                    case 46: {
                        if (entity.loopCount == entity.loopLimit) {
                            this.setAction(entity, (byte) 10);
                            break;
                        }
                        if (!entity.firstStep || entity.opponent.stance == 8) break;
                        entity.opponent.stance = 8;
                        entity.opponent.velocityX = -3000;
                        entity.opponent.velocityY = 8000;
                        this.applyHitReward(entity.opponent, entity.actions[entity.action][8]);
                        if (entity.opponent.health == 0) {
                            entity.opponent.stance = 7;
                        }
                        entity.opponent.held = false;
                    }
                }
                break;
            }
            case 8: {
                switch (entity.action) {
                    case 32: {
                        // Frame 32 also moves on when getFighterGap() falls below 10000, not only
                        // when loopCount reaches loopLimit. loopLimit 1 gives the follow-up a single step.
                        if (entity.loopCount != entity.loopLimit && this.getFighterGap() >= 10000) break;
                        this.setAction(entity, (byte) 33);
                        entity.loopLimit = 1;
                        entity.velocityX = 0;
                        break;
                    }
                    case 33: {
                        if (entity.loopCount != entity.loopLimit) break;
                        this.setAction(entity, (byte) 10);
                        break;
                    }
                    case 34: {
                        if (entity.loopCount != entity.loopLimit && this.getFighterGap() >= 8000) break;
                        this.setAction(entity, (byte) 35);
                        entity.loopLimit = 1;
                        entity.velocityX = 0;
                        break;
                    }
                    case 35: {
                        if (entity.loopCount != entity.loopLimit) break;
                        this.setAction(entity, (byte) 10);
                        break;
                    }
                    case 36:
                    case 37:
                    case 38: {
                        if (entity.loopCount == entity.loopLimit) {
                            this.setAction(entity, (byte) 10);
                            break;
                        }
                        // initHitEffects runs once per rise: velocityX 3000, set in the same
                        // step, makes the velocityX <= 0 test fail on later frames of tick 2.
                        // Tick 4 sets it back to 0.
                        if (entity.step == 2 && entity.velocityX <= 0) {
                            this.initHitEffects(entity);
                            entity.velocityX = 3000;
                            break;
                        }
                        if (entity.step != 4) break;
                        entity.velocityX = 0;
                        break;
                    }
                    case 39: {
                        entity.fastMode = true;
                        break;
                    }
                    case 40: {
                        if (!entity.cpuControlled) {
                            this.comboTracking = false;
                        }
                        if (entity.loopCount == entity.loopLimit || entity.opponent.stance == 7) {
                            this.setAction(entity, (byte) 41);
                            entity.loopLimit = 1;
                        }
                        if (entity.firstStep) {
                            if (entity.loopCount == 0 && entity.loopLimit == 7) {
                                this.applyHitReward(entity.opponent, (short) 18);
                            }
                            this.applyHitReward(entity.opponent, (short) 2);
                            entity.hitEffect.frame = 0;
                            entity.hitEffect.x = entity.posX;
                            entity.hitEffect.x += entity.facing == 0 ? 11000 : 2000;
                            entity.hitEffect.y = 60000;
                            entity.hitEffect.animation = 10;
                            entity.hitEffect.frameCount = 4;
                            entity.hitEffect.inWorldUnits = true;
                            if (entity.opponent.health == 0) {
                                entity.opponent.stance = 7;
                            }
                        }
                        if (entity.step == 0) {
                            this.alignToAnchor(entity, entity.opponent, 14336, 50960);
                        } else {
                            this.alignToAnchor(entity, entity.opponent, 12800, 59696);
                        }
                        entity.fastMode = true;
                        break;
                    }
                    case 41: {
                        if (entity.loopCount == entity.loopLimit || entity.opponent.stance == 7) {
                            this.setAction(entity, (byte) 10);
                            this.setAction(entity.opponent, (byte) 29);
                            entity.opponent.velocityY = 13000;
                            entity.opponent.velocityX = -2000;
                            entity.opponent.tutorial = true;
                            entity.opponent.thrown = true;
                            entity.opponent.held = false;
                            if (entity.facing == 0) {
                                entity.opponent.posX = maxValue(entity.posX + 100, entity.opponent.posX);
                            } else {
                                entity.opponent.posX = minValue(entity.posX - 100, entity.opponent.posX);
                            }
                            if (entity.opponent.stance != 7) {
                                entity.opponent.stance = 5;
                            }
                        }
                        this.alignToAnchor(entity, entity.opponent, 14336, 50960);
                        entity.fastMode = true;
                        break;
                    }
                }
                break;
            }
            case 9: {
                switch (entity.action) {
                    case 19: {
                        if (entity.step == 1) {
                            // The velocityX == 0 test runs initHitEffects only on entering tick
                            // 1. The speed then steps down through 3000, 2000 and 1000 to 0 over
                            // the later ticks.
                            if (entity.velocityX == 0) {
                                this.initHitEffects(entity);
                            }
                            entity.velocityX = 3000;
                            break;
                        }
                        if (entity.step == 2) {
                            entity.velocityX = 2000;
                            break;
                        }
                        if (entity.step == 3) {
                            entity.velocityX = 1000;
                            break;
                        }
                        entity.velocityX = 0;
                        break;
                    }
                    case 33: {
                        if (entity.loopCount == entity.loopLimit) {
                            this.setAction(entity, (byte) 34);
                            entity.loopLimit = 1;
                            entity.held = false;
                            entity.tutorial = true;
                            if (this.challengeType == 0) {
                                entity.altitude = 0;
                            } else {
                                entity.altitude = maxValue(entity.altitude, 0);
                            }
                            entity.velocityX = 0;
                            break;
                        }
                        if (entity.attackConnected) {
                            entity.tutorial = true;
                            break;
                        }
                        if (entity.firstStep) {
                            this.initHitEffects(entity);
                            entity.tutorial = false;
                            break;
                        }
                        entity.velocityX = 2000;
                        break;
                    }
                    case 34: {
                        if (entity.loopCount != entity.loopLimit) break;
                        this.setAction(entity, (byte) 10);
                        break;
                    }
                    case 36: {
                        // Frame 36 continues while velocityY is positive. After that, a fighter
                        // that is not cpuControlled moves on while key 6, 7 or 8 is held, and a
                        // cpuControlled one moves on once altitude is below 75000.
                        if (entity.velocityY <= 0 && (!entity.cpuControlled && (this.isGlyphReady(6) || this.isGlyphReady(7) || this.isGlyphReady(8)) || entity.cpuControlled && entity.altitude < 75000)) {
                            this.setAction(entity, (byte) 37);
                            entity.loopLimit = 1;
                        }
                        break;
                    }
                    case 37: {
                        if (entity.loopCount != entity.loopLimit) break;
                        this.setAction(entity, (byte) 20);
                        break;
                    }
                    case 45: {
                        if (entity.step == 0) {
                            this.setAction(entity.opponent, (byte) 27);
                            entity.opponent.held = true;
                            entity.opponent.tutorial = false;
                            this.alignToAnchor(entity, entity.opponent, 12800, 56784);
                            break;
                        }
                        if (entity.step != 1) break;
                        this.setAction(entity.opponent, (byte) 29);
                        this.alignToBox(entity, entity.opponent, 1536, 64064);
                        break;
                    }
                    case 46: {
                        if (entity.loopCount == entity.loopLimit) {
                            toggleDirection(entity);
                            this.setAction(entity, (byte) 0);
                            entity.stance = 0;
                            break;
                        }
                        if (!entity.firstStep || entity.opponent.stance == 8) break;
                        this.setAction(entity.opponent, (byte) 44);
                        entity.opponent.stance = 8;
                        if (this.challengeType == 0) {
                            entity.altitude = 0;
                        } else {
                            entity.altitude = maxValue(entity.altitude, 0);
                        }
                        entity.opponent.velocityX = 0;
                        entity.opponent.velocityY = 0;
                        this.alignToBox(entity, entity.opponent, -6656, -1);
                        this.initHitEffects(entity.opponent);
                        entity.opponent.hitEffect.frame = 0;
                        entity.opponent.hitEffect.x = entity.posX;
                        entity.opponent.hitEffect.x += entity.facing == 0 ? -8000 : 20000;
                        entity.opponent.hitEffect.y = 8000;
                        entity.opponent.hitEffect.animation = 10;
                        entity.opponent.hitEffect.frameCount = 4;
                        entity.opponent.hitEffect.inWorldUnits = true;
                        this.applyHitReward(entity.opponent, entity.actions[entity.action][8]);
                        this.lastHitTime = this.currentTime;
                        if (entity.opponent.health == 0) {
                            entity.opponent.stance = 7;
                        }
                        entity.opponent.tutorial = true;
                        entity.opponent.held = false;
                        entity.opponent.bigBounce = true;
                    }
                }
                break;
            }
            case 10: {
                switch (entity.action) {
                    case 33:
                    case 35: {
                        if (entity.projectile.frame == 127 && entity.loopCount == 0 && entity.firstStep) {
                            if (entity.facing == 0) {
                                entity.projectile.posX = entity.posX + 19456;
                                entity.projectile.reachX = (entity.posX + frameDurations[entity.character]) * this.stageWidth / this.boardWidth;
                            } else {
                                entity.projectile.posX = entity.posX - 12288;
                                entity.projectile.reachX = (entity.posX + actorBounds[entity.character][0] - frameDurations[entity.character]) * this.stageWidth / this.boardWidth;
                            }
                            entity.projectile.facing = entity.facing;
                            entity.projectile.screenX = entity.projectile.posX * this.stageWidth / this.boardWidth;
                            if (entity.action == 33) {
                                entity.projectile.screenY = entity.screenY - 35;
                            } else {
                                entity.projectile.screenY = entity.screenY - 18;
                            }
                            entity.projectile.animation = 15;
                            entity.projectile.frame = 0;
                            entity.projectile.progress = 0;
                        }
                        if (entity.loopCount != entity.loopLimit) break;
                        this.setAction(entity, (byte) 10);
                        break;
                    }
                    case 36: {
                        if (entity.attackConnected) {
                            this.setAction(entity, (byte) 20);
                            entity.stance = 2;
                            entity.tutorial = true;
                            entity.busy = true;
                            entity.velocityX = 0;
                            entity.velocityY = 1000;
                            break;
                        }
                        // Until attackConnected, velocityX and velocityY are rewritten on every frame.
                        // The vertical step's decrease therefore never builds up over this action.
                        entity.velocityX = 2750;
                        entity.velocityY = 5000;
                        break;
                    }
                    case 37: {
                        if (entity.loopCount == entity.loopLimit || entity.attackConnected) {
                            this.setAction(entity, (byte) 20);
                            entity.stance = 2;
                            entity.tutorial = true;
                            entity.busy = true;
                            entity.velocityX = 0;
                            entity.velocityY = 1000;
                            break;
                        }
                        entity.velocityX = 2750;
                        entity.velocityY = 5000;
                        break;
                    }
                    case 39: {
                        // Same slide toward 0 as dirs 0 and 1. The action ends once velocityY is
                        // no longer positive.
                        if (entity.velocityX < 0) {
                            entity.velocityX = (int) (entity.velocityX + (391L * this.deltaTime >> 6));
                            if (entity.velocityX > 0) {
                                entity.velocityX = 0;
                            }
                        } else if (entity.velocityX > 0) {
                            entity.velocityX = (int) (entity.velocityX - (391L * this.deltaTime >> 6));
                            if (entity.velocityX < 0) {
                                entity.velocityX = 0;
                            }
                        }
                        if (entity.velocityY > 0) break;
                        this.setAction(entity, (byte) 20);
                        entity.stance = 2;
                        entity.busy = true;
                        break;
                    }
                    case 45: {
                        if (entity.step != 1 || entity.opponent.action == 29) break;
                        this.setAction(entity.opponent, (byte) 29);
                        toggleDirection(entity.opponent);
                        this.alignToBox(entity, entity.opponent, 11264, 75712);
                        entity.loopLimit = 1;
                        break;
                    }
                    case 46: {
                        if (entity.loopCount == entity.loopLimit) {
                            this.setAction(entity, (byte) 0);
                            entity.stance = 0;
                            break;
                        }
                        if (!entity.firstStep) break;
                        toggleDirection(entity);
                        entity.opponent.stance = 8;
                        entity.opponent.velocityY = 8000;
                        entity.opponent.velocityX = -3000;
                        this.alignToBox(entity, entity.opponent, 15360, 75712);
                        this.applyHitReward(entity.opponent, entity.actions[entity.action][8]);
                        if (entity.opponent.health == 0) {
                            entity.opponent.stance = 7;
                        }
                        entity.opponent.held = false;
                    }
                }
                break;
            }
            case 11: {
                switch (entity.action) {
                    case 19: {
                        if (entity.step == 0) {
                            if (entity.velocityX == 0) {
                                this.initHitEffects(entity);
                            }
                            entity.velocityX = 4000;
                            break;
                        }
                        if (entity.step == 1) {
                            entity.velocityX = 3000;
                            break;
                        }
                        if (entity.step == 2) {
                            entity.velocityX = 2000;
                            break;
                        }
                        if (entity.step == 3) {
                            entity.velocityX = 1000;
                            break;
                        }
                        entity.velocityX = 0;
                        break;
                    }
                    case 33: {
                        if (entity.loopCount == entity.loopLimit) {
                            this.setAction(entity, (byte) 34);
                            if (this.challengeType == 0) {
                                entity.altitude = 0;
                            } else {
                                entity.altitude = maxValue(entity.altitude, 0);
                            }
                            entity.held = false;
                            entity.tutorial = true;
                            entity.loopLimit = 1;
                            break;
                        }
                        entity.tutorial = false;
                        break;
                    }
                    case 34: {
                        if (entity.loopCount != entity.loopLimit) break;
                        this.setAction(entity, (byte) 10);
                        break;
                    }
                    case 36: {
                        if (entity.loopCount != entity.loopLimit) break;
                        this.setAction(entity, (byte) 10);
                        if (this.challengeType == 0) {
                            entity.altitude = 0;
                        } else {
                            entity.altitude = maxValue(entity.altitude, 0);
                        }
                        entity.held = false;
                        entity.tutorial = true;
                        break;
                    }
                    case 37: {
                        // Only an attackConnected frame 37 starts the jump: stance 4, rising 10000 and
                        // backward 5000.
                        if (!entity.attackConnected) break;
                        this.checkFacing(entity, false);
                        this.setAction(entity, (byte) 38);
                        entity.stance = 4;
                        entity.velocityY = 10000;
                        entity.velocityX = -5000;
                        entity.otherHitLanded = false;
                        break;
                    }
                    case 38:
                    case 39:
                    case 40:
                    case 41:
                    case 42: {
                        // Frames 38 to 42 speed up both motions. At deltaTime 64, velocityX gains
                        // 1024 and velocityY 512 per frame, while the vertical step still
                        // subtracts its own rate.
                        entity.velocityX = (int) (entity.velocityX + (1024L * this.deltaTime >> 6));
                        entity.velocityY = (int) (entity.velocityY + (512L * this.deltaTime >> 6));
                        if (entity.loopCount != entity.loopLimit) break;
                        this.setAction(entity, (byte) 42);
                        entity.stance = 4;
                        entity.busy = true;
                        break;
                    }
                    case 45: {
                        // The facing test keeps this to one pass, since toggleDirection makes the
                        // two facings equal.
                        if (entity.step != 1 || entity.facing == entity.opponent.facing) break;
                        toggleDirection(entity.opponent);
                        this.alignToAnchor(entity, entity.opponent, 14848, 62608);
                        entity.loopLimit = 1;
                        break;
                    }
                    case 46: {
                        if (entity.loopCount == entity.loopLimit) {
                            this.setAction(entity, (byte) 0);
                            entity.stance = 0;
                            break;
                        }
                        if (!entity.firstStep) break;
                        this.setAction(entity.opponent, (byte) 29);
                        entity.opponent.stance = 8;
                        entity.opponent.velocityY = 8000;
                        entity.opponent.velocityX = -3000;
                        this.alignToBox(entity, entity.opponent, 10752, 53872);
                        this.applyHitReward(entity.opponent, entity.actions[entity.action][8]);
                        if (entity.opponent.health == 0) {
                            entity.opponent.stance = 7;
                        }
                        entity.opponent.held = false;
                    }
                }
                break;
            }
            case 12: {
                switch (entity.action) {
                    case 32: {
                        // Both speeds are rewritten on every frame of 32, so the vertical step's
                        // decrease does not build up.
                        entity.velocityX = 2500;
                        entity.velocityY = 0;
                        if (entity.loopCount != entity.loopLimit) break;
                        this.setAction(entity, (byte) 33);
                        break;
                    }
                    case 35: {
                        switch (entity.step) {
                            case 0:
                            case 1: {
                                // During ticks 0 and 1, any step strictly between the first and
                                // the last jumps tick to 2. Tick 2 then keeps rewriting the fixed
                                // 2000 and 6000 speeds.
                                if (entity.loopCount <= 0 || entity.loopCount >= entity.loopLimit) break;
                                entity.step = 2;
                                entity.velocityX = 2000;
                                entity.velocityY = 6000;
                                break;
                            }
                            case 2: {
                                entity.velocityX = 2000;
                                entity.velocityY = 6000;
                            }
                        }
                        if (entity.loopCount != entity.loopLimit) break;
                        // loopCount is reset to 0 with an end point of 1, and frame 36 ends the next
                        // action when the two match.
                        entity.loopCount = 0;
                        entity.loopLimit = 1;
                        this.setAction(entity, (byte) 36);
                        entity.held = false;
                        break;
                    }
                    case 36: {
                        if (entity.loopCount != entity.loopLimit) break;
                        this.setAction(entity, (byte) 20);
                        break;
                    }
                    case 38: {
                        if (entity.loopCount != entity.loopLimit) break;
                        this.setAction(entity, (byte) 0);
                        entity.stance = 0;
                        break;
                    }
                    case 37: {
                        switch (entity.step) {
                            case 1: {
                                entity.velocityX = 3500;
                                entity.velocityY = 1500;
                            }
                        }
                        break;
                    }
                    case 42: {
                        switch (entity.step) {
                            case 0: {
                                // opponent.action is written before setAction, so setAction runs with
                                // that frame already in place. Ticks 0 and 1 write 29 before
                                // action 27; tick 2 and the end write 27 before action 29.
                                entity.opponent.action = 29;
                                this.setAction(entity.opponent, (byte) 27);
                                this.alignToAnchor(entity, entity.opponent, 2560, 19660);
                                break;
                            }
                            case 1: {
                                entity.opponent.action = 29;
                                this.setAction(entity.opponent, (byte) 27);
                                this.alignToAnchor(entity, entity.opponent, 3584, 26942);
                                break;
                            }
                            case 2: {
                                entity.opponent.action = 27;
                                this.setAction(entity.opponent, (byte) 29);
                                if (entity.facing != entity.opponent.facing) {
                                    toggleDirection(entity.opponent);
                                }
                                this.alignToBox(entity, entity.opponent, 17680, 26112);
                            }
                        }
                        if (entity.loopCount != entity.loopLimit) break;
                        entity.opponent.action = 27;
                        this.setAction(entity.opponent, (byte) 29);
                        entity.opponent.stance = 8;
                        this.alignToBox(entity, entity.opponent, 20000, 1000);
                        entity.opponent.velocityY = 0;
                        entity.opponent.velocityX = 1500;
                        this.applyHitReward(entity.opponent, entity.actions[entity.action][8]);
                        this.setAction(entity, (byte) 31);
                        entity.tutorial = true;
                        if (entity.opponent.health == 0) {
                            entity.opponent.stance = 7;
                        }
                        entity.opponent.held = false;
                        break;
                    }
                    case 45: {
                        if (entity.step != 1 || entity.facing == entity.opponent.facing) break;
                        this.alignToAnchor(entity, entity.opponent, 3584, 44418);
                        entity.loopLimit = 1;
                        entity.tutorial = false;
                        break;
                    }
                    case 46: {
                        if (entity.firstStep) {
                            this.setAction(entity.opponent, (byte) 29);
                        }
                        if (entity.step == 0) {
                            this.alignToBox(entity, entity.opponent, 9680, 26214);
                        } else {
                            entity.opponent.action = 27;
                            this.setAction(entity.opponent, (byte) 29);
                            this.alignToBox(entity, entity.opponent, 9216, 26112);
                        }
                        if (entity.loopCount != entity.loopLimit) break;
                        entity.opponent.action = 27;
                        this.setAction(entity.opponent, (byte) 29);
                        entity.opponent.stance = 8;
                        if (entity.opponent.altitude < 2000) {
                            entity.opponent.altitude = 2000;
                        }
                        entity.opponent.velocityY = 1000;
                        entity.opponent.velocityX = -2300;
                        this.applyHitReward(entity.opponent, entity.actions[entity.action][8]);
                        this.setAction(entity, (byte) 31);
                        entity.tutorial = true;
                        if (entity.opponent.health == 0) {
                            entity.opponent.stance = 7;
                        }
                        entity.opponent.held = false;
                        break;
                    }
                }
                break;
            }
            case 13: {
                // Frames 35 and 39 leave this switch to run the shared hit code below.
                sharedHit:
                switch (entity.action) {
                    case 4:
                    case 13: {
                        // Tick 2 with phase 1 is true only on the first frame of tick 2, so the
                        // three flags are cleared once there.
                        if (entity.step == 2 && entity.lastStep == 1) {
                            entity.airHitLanded = false;
                            entity.attackConnected = false;
                            entity.groundHitLanded = false;
                        }
                        break moves;
                    }
                    case 16: {
                        if (entity.step == 1 && entity.lastStep == 0) {
                            entity.airHitLanded = false;
                            entity.attackConnected = false;
                            entity.groundHitLanded = false;
                        }
                        break moves;
                    }
                    case 35:
                        break;
                    case 37: {
                        entity.opponent.action = 29;
                        this.setAction(entity.opponent, (byte) 27);
                        this.alignToAnchor(entity, entity.opponent, 14080, 38593);
                        entity.loopLimit = 2;
                        entity.tutorial = false;
                        break moves;
                    }
                    case 38: {
                        // stance is 4 on every frame of 38, and is replaced by 2 if the action
                        // ends on this frame.
                        entity.stance = 4;
                        if (entity.loopCount == entity.loopLimit) {
                            this.setAction(entity, (byte) 20);
                            entity.stance = 2;
                            entity.held = false;
                            entity.tutorial = true;
                        }
                        // While the opponent is not yet in stance 7 or 8, each tick re-holds it
                        // in frame 27 with action 29 and aligns it. Ticks 0 and 1 face it the same
                        // way as the fighter, ticks 2 and 3 the opposite way.
                        if (entity.opponent.stance != 8 && entity.opponent.stance != 7) {
                            entity.velocityX = animFrames2[entity.character][2];
                            switch (entity.step) {
                                case 0: {
                                    if (entity.facing != entity.opponent.facing) {
                                        toggleDirection(entity.opponent);
                                    }
                                    entity.velocityY = animFrames2[entity.character][5] << 2;
                                    entity.opponent.action = 27;
                                    this.setAction(entity.opponent, (byte) 29);
                                    this.alignToBox(entity, entity.opponent, 9728, 45875);
                                    break;
                                }
                                case 1: {
                                    if (entity.facing != entity.opponent.facing) {
                                        toggleDirection(entity.opponent);
                                    }
                                    entity.opponent.action = 27;
                                    this.setAction(entity.opponent, (byte) 29);
                                    entity.velocityY = animFrames2[entity.character][5] << 2;
                                    this.alignToBox(entity, entity.opponent, 0, 44418);
                                    break;
                                }
                                case 2: {
                                    if (entity.facing == entity.opponent.facing) {
                                        toggleDirection(entity.opponent);
                                    }
                                    entity.opponent.action = 27;
                                    this.setAction(entity.opponent, (byte) 29);
                                    // From tick 2 the fighter falls once loopCount is above 0, at
                                    // four times the per-character rate. (-v) << 2 equals -(v * 4), so
                                    // the sign before the shift gives the same result.
                                    if (entity.loopCount > 0) {
                                        entity.velocityY = -animFrames2[entity.character][5] << 2;
                                    } else {
                                        entity.velocityY = animFrames2[entity.character][5] << 2;
                                    }
                                    this.alignToBox(entity, entity.opponent, 0, 91022);
                                    break;
                                }
                                case 3: {
                                    if (entity.facing == entity.opponent.facing) {
                                        toggleDirection(entity.opponent);
                                    }
                                    entity.opponent.action = 27;
                                    this.setAction(entity.opponent, (byte) 29);
                                    if (entity.loopCount > 0) {
                                        entity.velocityY = -animFrames2[entity.character][5] << 2;
                                    } else {
                                        entity.velocityY = animFrames2[entity.character][5] << 2;
                                    }
                                    this.alignToBox(entity, entity.opponent, 14752, 88837);
                                    break;
                                }
                                case 4: {
                                    // Tick 4 on the second-last step lands the throw. On any other
                                    // step it wraps back to tick 0 and the cycle repeats.
                                    if (entity.loopCount == entity.loopLimit - 1) {
                                        entity.opponent.action = 27;
                                        this.setAction(entity.opponent, (byte) 29);
                                        entity.opponent.stance = 8;
                                        entity.opponent.altitude = maxValue(entity.opponent.altitude, 5000);
                                        entity.opponent.velocityY = -1000;
                                        entity.opponent.velocityX = -1000;
                                        this.alignToBox(entity, entity.opponent, 14592, 11650);
                                        this.applyHitReward(entity.opponent, entity.actions[entity.action][8]);
                                        if (entity.opponent.health == 0) {
                                            entity.opponent.stance = 7;
                                        }
                                        entity.opponent.held = false;
                                        break;
                                    }
                                    entity.step = 0;
                                    break;
                                }
                            }
                        }
                        break moves;
                    }
                    case 39: {
                        entity.fastMode = true;
                        switch (entity.step) {
                            case 0:
                                this.alignToAnchor(entity, entity.opponent, 10800, 81696);
                                break;
                            case 1:
                                this.alignToAnchor(entity, entity.opponent, 2800, 84696);
                                break;
                        }
                        break;
                    }
                    case 41: {
                        entity.held = false;
                        entity.stance = 4;
                        // Frame 41 continues while altitude is at or below 43000, the action is
                        // unfinished and the fighter is not attackConnected. Otherwise it drops out through
                        // action 9.
                        if (entity.altitude <= 43000 && entity.loopCount != entity.loopLimit && !entity.attackConnected) {
                            entity.velocityY = animFrames2[entity.character][4];
                            entity.velocityX = animFrames2[entity.character][2] << 1;
                            break moves;
                        }
                        entity.velocityX = 10;
                        entity.velocityY = animFrames2[entity.character][2] << 1;
                        // frame is written before setAction, as for the opponent above.
                        entity.action = 27;
                        this.setAction(entity, (byte) 9);
                        entity.held = false;
                        entity.tutorial = true;
                        entity.busy = true;
                        break moves;
                    }
                    case 42: {
                        // nextHeight is altitude after this frame's vertical step, using the same
                        // formula. A positive result before tick 3 keeps the move going instead of
                        // ending it.
                        int nextHeight = (int) (entity.altitude + (entity.velocityY * this.deltaTime >> 6));
                        if (entity.step < 3 && !entity.attackConnected && nextHeight > 0) {
                            entity.held = false;
                            entity.pushable = true;
                            entity.velocityY = -animFrames2[entity.character][5] << 2;
                            entity.velocityX = animFrames2[entity.character][2] << 2;
                            break moves;
                        }
                        this.setAction(entity, (byte) 43);
                        entity.velocityY = animFrames2[entity.character][5] << 2;
                        entity.loopLimit = 1;
                        entity.held = false;
                        entity.tutorial = true;
                        break moves;
                    }
                    case 43: {
                        entity.velocityX = -animFrames2[entity.character][2];
                        if (entity.loopCount == entity.loopLimit) {
                            this.setAction(entity, (byte) 20);
                        }
                        break moves;
                    }
                    case 45: {
                        this.setAction(entity.opponent, (byte) 27);
                        entity.opponent.held = true;
                        entity.opponent.stance = 4;
                        switch (entity.step) {
                            case 0:
                                this.alignToAnchor(entity, entity.opponent, 8192, 48060);
                                break;
                            case 1:
                                this.alignToAnchor(entity, entity.opponent, 0, 72090);
                                break;
                            case 2:
                                this.alignToAnchor(entity, entity.opponent, 8192, 48060);
                                break;
                        }
                        if (entity.step == 1 && entity.facing != entity.opponent.facing) {
                            entity.loopLimit = 1;
                        }
                        break moves;
                    }
                    case 46: {
                        if (entity.loopCount == entity.loopLimit) {
                            this.setAction(entity, (byte) 0);
                            entity.stance = 0;
                            break moves;
                        }
                        if (entity.firstStep) {
                            entity.opponent.action = 27;
                            this.setAction(entity.opponent, (byte) 29);
                            entity.opponent.stance = 8;
                            entity.opponent.velocityY = 8000;
                            entity.opponent.velocityX = -3000;
                            this.alignToBox(entity, entity.opponent, 10752, 53872);
                            this.applyHitReward(entity.opponent, entity.actions[entity.action][8]);
                            if (entity.opponent.health == 0) {
                                entity.opponent.stance = 7;
                            }
                            entity.opponent.held = false;
                        }
                        break moves;
                    }
                    default:
                        break moves;
                }
                // From here on only frames 35 and 39 run; every other frame of character 13 has already
                // left the outer switch.
                if (!entity.cpuControlled) {
                    this.comboTracking = false;
                }
                if (entity.action == 35) {
                    switch (entity.step) {
                        case 0:
                            if (entity.loopCount == 0) {
                                this.alignToAnchor(entity, entity.opponent, 20288, 51516);
                            }
                            break;
                        case 1:
                            if (entity.facing == 0) {
                                this.alignToAnchor(entity, entity.opponent, 15288, 51516);
                                break;
                            }
                            this.alignToAnchor(entity, entity.opponent, 12288, 51516);
                            break;
                    }
                }
                if (entity.firstStep) {
                    if (entity.loopCount == 0 && entity.loopLimit == 7) {
                        this.applyHitReward(entity.opponent, (short) 18);
                    }
                    this.applyHitReward(entity.opponent, (short) 2);
                    if (entity.action == 39) {
                        entity.hitEffect.frame = 0;
                        entity.hitEffect.x = entity.posX;
                        entity.hitEffect.x += entity.facing == 0 ? 11000 : 2000;
                        // Frame 39 knocks back at 80000 and frame 35 at 60000; the other settings
                        // are the same.
                        entity.hitEffect.y = 80000;
                        entity.hitEffect.animation = 10;
                        entity.hitEffect.frameCount = 4;
                        entity.hitEffect.inWorldUnits = true;
                    } else {
                        entity.hitEffect.frame = 0;
                        entity.hitEffect.x = entity.posX;
                        entity.hitEffect.x += entity.facing == 0 ? 11000 : 2000;
                        entity.hitEffect.y = 60000;
                        entity.hitEffect.animation = 10;
                        entity.hitEffect.frameCount = 4;
                        entity.hitEffect.inWorldUnits = true;
                    }
                    if (entity.opponent.health == 0) {
                        entity.opponent.stance = 7;
                    }
                }
                // tick moves from 0 to 1 once loopCount is above 0 on frame 35, so the tick 0
                // alignment above stops.
                if (entity.loopCount > 0 && entity.step == 0 && entity.action == 35) {
                    ++entity.step;
                }
                // The test uses >=, so loopCount already past loopLimit also ends the hit.
                if (entity.loopCount >= entity.loopLimit) {
                    entity.action = 27;
                    entity.stance = 0;
                    this.setAction(entity, (byte) 10);
                    entity.opponent.action = 27;
                    this.setAction(entity.opponent, (byte) 29);
                    entity.opponent.stance = 8;
                    entity.opponent.velocityY = 4000;
                    entity.opponent.velocityX = -3000;
                    this.alignToBox(entity, entity.opponent, 10752, 53872);
                    if (entity.opponent.health == 0) {
                        entity.opponent.stance = 7;
                    }
                    entity.opponent.held = false;
                }
                break;
            }
            case 14: {
                switch (entity.action) {
                    case 32: {
                        if (entity.loopCount == entity.loopLimit) {
                            this.setAction(entity, (byte) 0);
                            entity.stance = 0;
                            entity.held = false;
                            break;
                        }
                        // Frames 32, 35 and 34 chain. Progress on 32 switches to 35 at loopCount 1,
                        // and more than one step on 35 switches to 34 at loopCount 2. loopCount is
                        // written after setAction, so the count carries over whatever setAction
                        // sets.
                        if (entity.loopCount <= 0) break;
                        this.setAction(entity, (byte) 35);
                        entity.loopCount = 1;
                        entity.velocityX = 0;
                        break;
                    }
                    case 33: {
                        if (entity.loopCount < entity.loopLimit) break;
                        entity.velocityX = 2000;
                        entity.velocityY = 7000;
                        this.setAction(entity, (byte) 41);
                        entity.held = false;
                        break;
                    }
                    case 34: {
                        if (entity.step > 1) {
                            entity.velocityX = 5000;
                        }
                        if (entity.loopCount != entity.loopLimit) break;
                        this.setAction(entity, (byte) 0);
                        entity.stance = 0;
                        entity.held = false;
                        break;
                    }
                    case 35: {
                        if (entity.step > 0) {
                            entity.velocityX = 5000;
                        }
                        if (entity.loopCount == entity.loopLimit) {
                            this.setAction(entity, (byte) 0);
                            entity.stance = 0;
                            entity.held = false;
                            break;
                        }
                        if (entity.loopCount <= 1) break;
                        this.setAction(entity, (byte) 34);
                        entity.loopCount = 2;
                        entity.velocityX = 0;
                        break;
                    }
                    case 36: {
                        switch (entity.step) {
                            case 0: {
                                if (entity.facing == 0) {
                                    entity.posX = entity.opponent.posX - actorBounds[entity.character][0];
                                    break;
                                }
                                entity.posX = entity.opponent.posX + actorBounds[entity.opponent.character][0];
                                break;
                            }
                            case 1: {
                                if (entity.facing == 0) {
                                    entity.posX = entity.opponent.posX;
                                } else {
                                    entity.posX = entity.opponent.posX + frameData[entity.opponent.character][0];
                                }
                                // altitude becomes half of the opponent's actorBounds[character][1], and
                                // held true holds it there.
                                entity.altitude = actorBounds[entity.opponent.character][1] / 2;
                                entity.held = true;
                                break;
                            }
                            case 2: {
                                if (entity.facing == 0) {
                                    entity.posX = entity.opponent.posX + actorBounds[entity.opponent.character][0];
                                    break;
                                }
                                entity.posX = entity.opponent.posX - 3 * (actorBounds[entity.character][0] >> 2);
                                break;
                            }
                        }
                        break;
                    }
                    case 37: {
                        switch (entity.step) {
                            case 0: {
                                entity.opponent.action = 29;
                                this.setAction(entity.opponent, (byte) 27);
                                entity.altitude = 1;
                                this.alignToAnchor(entity, entity.opponent, 2560, 19660);
                                break;
                            }
                            case 1: {
                                entity.opponent.action = 27;
                                this.setAction(entity.opponent, (byte) 29);
                                if (entity.facing != entity.opponent.facing) {
                                    toggleDirection(entity.opponent);
                                }
                                this.alignToBox(entity, entity.opponent, 10680, 56112);
                            }
                        }
                        if (entity.loopCount != entity.loopLimit) break;
                        entity.opponent.action = 27;
                        this.setAction(entity.opponent, (byte) 29);
                        entity.opponent.stance = 8;
                        entity.opponent.velocityY = 5000;
                        entity.opponent.velocityX = 4000;
                        entity.held = false;
                        this.alignToBox(entity, entity.opponent, 10752, 56872);
                        this.applyHitReward(entity.opponent, entity.actions[entity.action][8]);
                        this.setAction(entity, (byte) 31);
                        entity.tutorial = true;
                        if (entity.opponent.health == 0) {
                            entity.opponent.stance = 7;
                        }
                        entity.opponent.held = false;
                        break;
                    }
                    case 38: {
                        if (entity.loopCount < entity.loopLimit) break;
                        this.setAction(entity, (byte) 0);
                        entity.stance = 0;
                        break;
                    }
                    case 39: {
                        // Row 14 of animFrames2 is this character's own row. velocityY is a quarter of
                        // column 4.
                        entity.velocityY = animFrames2[14][4] / 4;
                        entity.held = false;
                        // Facing alternates with the parity of loopCount. On even steps the fighter
                        // faces the opponent's x, on odd steps it faces away.
                        if ((entity.loopCount & 1) == 0) {
                            if (entity.posX < entity.opponent.posX) {
                                if (entity.facing != 0) {
                                    toggleDirection(entity);
                                }
                            } else if (entity.facing != 1) {
                                toggleDirection(entity);
                            }
                        } else if (entity.posX < entity.opponent.posX) {
                            if (entity.facing != 1) {
                                toggleDirection(entity);
                            }
                        } else if (entity.facing != 0) {
                            toggleDirection(entity);
                        }
                        // velocityX is signed against the facing chosen above. Since x moves by
                        // facing, the fighter always drifts toward the opponent's x at half of
                        // animFrames2[14][0], whichever way it faces.
                        if (entity.posX < entity.opponent.posX) {
                            if (entity.facing != 0) {
                                entity.velocityX = -animFrames2[14][0] / 2;
                            } else {
                                entity.velocityX = animFrames2[14][0] / 2;
                            }
                        } else if (entity.facing == 0) {
                            entity.velocityX = -animFrames2[14][0] / 2;
                        } else {
                            entity.velocityX = animFrames2[14][0] / 2;
                        }
                        // tick jumps to 2 once loopCount is above 0, and stepProgress is (2 << 16) /
                        // actions[frame][6]; with a divisor of 8 that is 131072 / 8 = 16384.
                        if (entity.loopCount > 0 && entity.step < 2) {
                            entity.step = 2;
                            entity.stepProgress = (entity.step << 16) / entity.actions[entity.action][6];
                        }
                        if (entity.loopCount < entity.loopLimit) break;
                        this.setAction(entity, (byte) 40);
                        entity.busy = true;
                        entity.held = false;
                        // altitude rises by 8000 and is at least 8000 through maxValue.
                        entity.altitude = maxValue(entity.altitude + 8000, 8000);
                        entity.velocityY = 0;
                        entity.velocityX = 0;
                        entity.loopLimit = 1;
                        break;
                    }
                    case 41: {
                        entity.held = false;
                        break;
                    }
                    case 45: {
                        switch (entity.step) {
                            case 0: {
                                this.alignToAnchor(entity, entity.opponent, 14848, 62608);
                                break;
                            }
                            case 1: {
                                this.alignToAnchor(entity, entity.opponent, 10848, 62608);
                                break;
                            }
                            case 2: {
                                this.alignToAnchor(entity, entity.opponent, 14848, 62608);
                                entity.loopLimit = 1;
                            }
                        }
                        break;
                    }
                    case 46: {
                        if (entity.loopCount == entity.loopLimit) {
                            this.setAction(entity, (byte) 0);
                            entity.stance = 0;
                            break;
                        }
                        if (!entity.firstStep) break;
                        entity.opponent.action = 27;
                        this.setAction(entity.opponent, (byte) 29);
                        entity.opponent.stance = 8;
                        entity.opponent.velocityY = 8000;
                        entity.opponent.velocityX = -3000;
                        this.alignToBox(entity, entity.opponent, 10752, 53872);
                        this.applyHitReward(entity.opponent, entity.actions[entity.action][8]);
                        if (entity.opponent.health == 0) {
                            entity.opponent.stance = 7;
                        }
                        entity.opponent.held = false;
                    }
                }
                break;
            }
            case 15: {
                switch (entity.action) {
                    case 15: {
                        if (entity.step != 2 || entity.lastStep != 1) break;
                        entity.airHitLanded = false;
                        entity.attackConnected = false;
                        entity.groundHitLanded = false;
                        break;
                    }
                    case 33: {
                        if (entity.projectile.frame == 127 && entity.loopCount == 0 && entity.firstStep) {
                            if (entity.facing == 0) {
                                entity.projectile.posX = entity.posX + 2000;
                                entity.projectile.reachX = (entity.posX + frameDurations[entity.character]) * this.stageWidth / this.boardWidth;
                            } else {
                                entity.projectile.posX = entity.posX - 2000;
                                entity.projectile.reachX = (entity.posX + actorBounds[entity.character][0] - frameDurations[entity.character]) * this.stageWidth / this.boardWidth;
                            }
                            entity.projectile.facing = entity.facing;
                            entity.projectile.screenX = entity.projectile.posX * this.stageWidth / this.boardWidth;
                            entity.projectile.screenY = entity.screenY - 33;
                            entity.projectile.animation = 19;
                            entity.projectile.frame = 0;
                            entity.projectile.progress = 0;
                        }
                        if (entity.loopCount != entity.loopLimit) break;
                        this.setAction(entity, (byte) 10);
                        break;
                    }
                    case 35: {
                        if (entity.step > 0) {
                            entity.velocityX = 0;
                        }
                        if (entity.loopCount < entity.loopLimit) break;
                        this.setAction(entity, (byte) 10);
                        entity.stance = 0;
                        if (this.challengeType == 0) {
                            entity.altitude = 0;
                        } else {
                            entity.altitude = maxValue(entity.altitude, 0);
                        }
                        entity.held = false;
                        break;
                    }
                    case 45: {
                        if (entity.opponent.action == 29) break;
                        entity.opponent.action = 27;
                        this.setAction(entity.opponent, (byte) 29);
                        this.alignToBox(entity, entity.opponent, 4608, 55328);
                        break;
                    }
                    case 46: {
                        if (entity.action != 46 || entity.opponent.stance == 8 || entity.opponent.stance == 7) {
                            if (entity.loopCount != entity.loopLimit) break;
                            this.setAction(entity, (byte) 0);
                            entity.stance = 0;
                            break;
                        }
                        entity.loopLimit = 1;
                        entity.opponent.stance = 8;
                        entity.opponent.velocityY = 8000;
                        entity.opponent.velocityX = -3000;
                        this.applyHitReward(entity.opponent, entity.actions[entity.action][8]);
                        if (entity.opponent.health == 0) {
                            entity.opponent.stance = 7;
                        }
                        entity.opponent.held = false;
                        break;
                    }
                    case 32: {
                        if (entity.step < 2) {
                            entity.velocityX = 2000;
                            entity.velocityY = 2000;
                        }
                        // From the second step of an invincible frame, loopLimit 1 ends the move.
                        // Otherwise it switches to 35 at loopCount 1, and held holds it in the air.
                        if (!entity.firstStep || entity.loopCount <= 0) break;
                        if (entity.loopLimit == 1) {
                            this.setAction(entity, (byte) 0);
                            entity.stance = 0;
                            entity.held = false;
                            break;
                        }
                        this.setAction(entity, (byte) 35);
                        entity.loopCount = 1;
                        entity.held = true;
                        entity.altitude = maxValue(entity.altitude, 1);
                        entity.velocityX = 3000;
                        break;
                    }
                    case 34:
                    case 36:
                    case 37: {
                        // loopLimit grows only when the key test holds, because && stops before ++.
                        // Each frame with key 6, 7 or 8 held extends the move by one step, up to
                        // 4.
                        if ((!entity.cpuControlled && (this.isGlyphReady(6) || this.isGlyphReady(8) || this.isGlyphReady(7))) && (++entity.loopLimit > 4)) {
                            entity.loopLimit = 4;
                        }
                        if (entity.loopCount > 0 && entity.step < 3) {
                            entity.step = 3;
                        }
                        // Frames 34, 36 and 37 chain, each restarting loopCount at 0 with loopLimit 2.
                        // Frame 37 ends into 38 with loopLimit 1.
                        if (entity.action == 34) {
                            if (entity.loopCount < entity.loopLimit) break;
                            this.setAction(entity, (byte) 36);
                            entity.loopCount = 0;
                            entity.loopLimit = 2;
                            break;
                        }
                        if (entity.action == 36) {
                            if (entity.loopCount < entity.loopLimit) break;
                            this.setAction(entity, (byte) 37);
                            entity.loopCount = 0;
                            entity.loopLimit = 2;
                            break;
                        }
                        if (entity.action != 37 || entity.loopCount != entity.loopLimit) break;
                        this.setAction(entity, (byte) 38);
                        entity.loopLimit = 1;
                        break;
                    }
                    case 38: {
                        if (entity.loopCount < entity.loopLimit) break;
                        this.setAction(entity, (byte) 10);
                        entity.held = false;
                        break;
                    }
                }
            }
        }
        // A frame 44 fighter at altitude 0 on tick 1 bounces. bigBounce selects the larger bounce
        // (velocityX -1500, velocityY 8000) and clears smallBounce. Otherwise a smaller bounce sets
        // smallBounce, which then decides how the next frame 29 landing ends.
        if (entity.action == 44 && entity.step == 1 && entity.altitude == 0) {
            if (entity.bigBounce) {
                entity.velocityX = -1500;
                entity.velocityY = 8000;
                entity.smallBounce = false;
                entity.bigBounce = false;
            } else {
                entity.velocityX = -750;
                entity.velocityY = 6000;
                entity.smallBounce = true;
                entity.tutorial = true;
                entity.pushable = true;
            }
        }
        // cpuTarget is the lowest altitude the fighter may have this frame, its floor. It stays 0
        // unless challengeType is 3 or 2 and the fighter overlaps a span measured from the opponent's x.
        // In that case it becomes a height taken from carFrames or brickFrames.
        int cpuTarget = 0;
        if (this.challengeType == 3) {
            if (!entity.cpuControlled && entity.posX + actorBounds[entity.character][0] > entity.opponent.posX + (carFrames[0][2] << 16) / 128 / 4 && entity.posX < entity.opponent.posX + 3 * ((carFrames[0][2] << 16) / 128) / 4) {
                // Shifts and divides run left to right: ((v << 16) / 128) << 1 is v * 1024, so a
                // table value of 10 gives 10240. The span bounds above use (v << 16) / 128 / 4,
                // which is v * 128.
                cpuTarget = (carFrames[0][3] << 16) / 128 << 1;
            }
        } else if (this.challengeType == 2) {
            // The branches are tried top to bottom and only the first match sets cpuTarget. When
            // keys from several pairs are held, the earlier test decides. Every test also requires
            // the fighter not to be cpuControlled.
            if (!entity.cpuControlled && (this.carState.partShown[9] || this.carState.partShown[10]) && entity.posX + actorBounds[entity.character][0] > entity.opponent.posX + (brickFrames[9][4] << 16) / 128 + (brickFrames[9][2] << 16) / 128 / 4 && entity.posX < entity.opponent.posX + 3 * ((brickFrames[9][2] << 16) / 128) / 4 + (brickFrames[9][4] << 16) / 128) {
                // Addition binds tighter than shift, so this is ((brickFrames[9][3] -
                // brickFrames[9][5]) << 16) / 45. A difference of 45 gives exactly 65536.
                cpuTarget = (-brickFrames[9][5] + brickFrames[9][3] << 16) / 45;
            } else if (!entity.cpuControlled && (this.carState.partShown[4] || this.carState.partShown[3]) && entity.posX + actorBounds[entity.character][0] > entity.opponent.posX + 3 * ((brickFrames[3][2] << 16) / 128) / 4 && entity.posX < entity.opponent.posX + (brickFrames[7][2] << 16) / 128 / 2 + (brickFrames[7][4] << 16) / 128) {
                // Parsed as ((brickFrames[3][3] - 6) << 16) / 45, so a table value of 51 gives
                // 65536. The next branch subtracts 12 and halves, so 57 there gives 32768.
                cpuTarget = (brickFrames[3][3] - 6 << 16) / 45;
            } else if (!entity.cpuControlled && (this.carState.partShown[4] || this.carState.partShown[3]) && entity.posX + actorBounds[entity.character][0] > entity.opponent.posX + (brickFrames[3][2] << 16) / 128 / 4 && entity.posX < entity.opponent.posX + (brickFrames[3][2] << 16) / 128 / 2) {
                cpuTarget = (brickFrames[3][3] - 12 << 16) / 45 / 2;
            } else if (!entity.cpuControlled && (this.carState.partShown[6] || this.carState.partShown[5]) && entity.posX + actorBounds[entity.character][0] > entity.opponent.posX + 3 * ((brickFrames[7][2] << 16) / 128) / 4 + (brickFrames[7][4] << 16) / 128 && entity.posX < entity.opponent.posX + (brickFrames[5][4] << 16) / 128 + (brickFrames[5][2] << 16) / 128 / 4) {
                cpuTarget = (brickFrames[5][3] - 6 << 16) / 45;
            } else if (!entity.cpuControlled && (this.carState.partShown[6] || this.carState.partShown[5]) && entity.posX + actorBounds[entity.character][0] > entity.opponent.posX + 3 * ((brickFrames[7][2] << 16) / 128) / 4 + (brickFrames[7][4] << 16) / 128 && entity.posX < entity.opponent.posX + (brickFrames[5][4] << 16) / 128 + (brickFrames[5][2] << 16) / 128 / 2) {
                cpuTarget = (brickFrames[5][3] - 12 << 16) / 45 / 2;
            } else if (!entity.cpuControlled && (this.carState.partShown[7] || this.carState.partShown[8]) && entity.posX + actorBounds[entity.character][0] > entity.opponent.posX + (brickFrames[7][4] << 16) / 128 + (brickFrames[7][2] << 16) / 128 / 4 && entity.posX < entity.opponent.posX + (brickFrames[7][4] << 16) / 128 + 3 * ((brickFrames[7][2] << 16) / 128) / 4) {
                cpuTarget = (brickFrames[5][3] - 6 << 16) / 45;
            } else if (!entity.cpuControlled && (this.carState.partShown[7] || this.carState.partShown[8]) && entity.posX + actorBounds[entity.character][0] > entity.opponent.posX + (brickFrames[7][4] << 16) / 128 && entity.posX < entity.opponent.posX + (brickFrames[7][4] << 16) / 128 + (brickFrames[7][2] << 16) / 128) {
                cpuTarget = ((brickFrames[5][3] - 6) / 2 << 16) / 45;
            }
        }
        // With AI enabled, frame 20 is always lifted to at least one unit above the floor, and so
        // is frame 29 when at or below it. The landing test below then does not fire on the frame
        // they start over a raised floor.
        if ((entity.altitude <= cpuTarget && entity.action == 29 || entity.action == 20) && this.challengeType != 0) {
            entity.altitude = maxValue(entity.altitude, cpuTarget + 1);
        }
        // The vertical step runs while rising (velocityY > 0), while above the floor, or in
        // frame 29, and never while held is true. Setting held is how the move code holds a
        // fighter at its current height.
        if ((entity.velocityY > 0 || entity.altitude > cpuTarget || entity.action == 29) && !entity.held) {
            // altitude advances by velocityY scaled by deltaTime / 64: velocityY 8000 with
            // deltaTime 32 adds 4000. The product is formed in long before the shift and then
            // narrowed to int.
            entity.altitude = (int) (entity.altitude + (entity.velocityY * this.deltaTime >> 6));
            // A fighter still in stance 0 while airborne with AI enabled is switched to action
            // 20 with stance 2.
            if (entity.stance == 0 && this.challengeType != 0) {
                this.setAction(entity, (byte) 20);
                entity.stance = 2;
            }
            // Three character/frame pairs keep velocityY unchanged while airborne: character 4 frame 43, character
            // 2 frame 42 and character 2 frame 43. Their vertical speed changes only where the move code
            // writes it.
            if (entity.character != 4 || entity.action != 43) {
                if (entity.character != 2 || entity.action != 42) {
                    if (entity.character != 2 || entity.action != 43) {
                        // Frames 29 and 44 lose speed at a fixed 2000 per 64 units of deltaTime.
                        // Every other frame uses the per-character rate in animFrames2[character][5].
                        if (entity.action != 29 && entity.action != 44) {
                            entity.velocityY = (int) (entity.velocityY - (animFrames2[entity.character][5] * this.deltaTime >> 6));
                        } else {
                            entity.velocityY = (int) (entity.velocityY - (2000L * this.deltaTime >> 6));
                        }
                    }
                }
            }
            // Landing needs altitude at or below the floor. On a raised floor it also needs a negative
            // velocityY, so rising through a raised floor does not count. On floor 0 any speed
            // lands.
            if (entity.altitude <= cpuTarget && (cpuTarget == 0 || entity.velocityY < 0)) {
                // Only a landing on a raised floor with challengeType 3 writes carState.shakeTime and
                // carState.hitFromRight. hitFromRight is false for facing 0 and true otherwise.
                if (this.challengeType == 3 && cpuTarget != 0) {
                    this.carState.shakeTime = 500L;
                    if (entity.facing == 0) {
                        this.carState.hitFromRight = false;
                    } else {
                        this.carState.hitFromRight = true;
                    }
                }
                // velocityY is zeroed only on a raised floor. At floor 0 it keeps its value, but
                // the vertical step then stops running unless the frame is 29, because altitude is no
                // longer above the floor.
                if (cpuTarget > 0) {
                    entity.velocityY = 0;
                }
                entity.altitude = cpuTarget;
                entity.velocityX = 0;
                // The landing branches are ordered and only the first match applies. A new case
                // for a specific character and frame has to sit above the stance 5 branch and the
                // final default.
                if (entity.stance == 6) {
                    // stance is written again after setAction, so the fighter stays at 6
                    // whatever setAction leaves.
                    this.setAction(entity, (byte) 31);
                    entity.stance = 6;
                } else if (entity.action == 29 && (entity.stance == 7 || entity.stance == 8) && !entity.smallBounce) {
                    // stance is saved around setAction and written back, so action 44 keeps
                    // the 7 or 8 the fighter had.
                    byte savedSpeed = entity.stance;
                    this.setAction(entity, (byte) 44);
                    entity.stance = savedSpeed;
                    this.initHitEffects(entity);
                } else if (entity.action == 29 && entity.stance == 7 && entity.smallBounce) {
                    // smallBounce decides how a frame 29 landing ends. With smallBounce clear the fighter gets
                    // action 44 with hit effects. With smallBounce set it gets action 30 (stance 7)
                    // or 31 (stance 8), and smallBounce is cleared, so the next such landing takes
                    // the first path again.
                    this.setAction(entity, (byte) 30);
                    entity.smallBounce = false;
                } else if (entity.action == 29 && entity.stance == 8 && entity.smallBounce) {
                    this.setAction(entity, (byte) 31);
                    entity.stance = 6;
                    entity.smallBounce = false;
                    // dizzyTime is stamped only when it holds the value 1; any other value is left
                    // alone.
                    if (entity.dizzyTime == 1L) {
                        entity.dizzyTime = this.currentTime;
                    }
                } else if (entity.character == 5 && (entity.action == 35 || entity.action == 41)) {
                    // For character 5, landing in frame 35 or 41 is itself the hit. It pays the reward,
                    // records lastHitTime, knocks the opponent into action 44, and starts the
                    // opponent's settings 8000 past the fighter's x.
                    this.applyHitReward(entity.opponent, entity.actions[entity.action][8]);
                    this.lastHitTime = this.currentTime;
                    this.setAction(entity, (byte) 36);
                    entity.stance = 2;
                    entity.loopLimit = 1;
                    entity.velocityX = -500;
                    entity.velocityY = 10000;
                    this.setAction(entity.opponent, (byte) 44);
                    entity.opponent.stance = 8;
                    entity.opponent.altitude = 0;
                    entity.opponent.velocityX = 0;
                    entity.opponent.velocityY = 0;
                    entity.opponent.held = false;
                    entity.opponent.bigBounce = true;
                    this.initHitEffects(entity.opponent);
                    entity.opponent.hitEffect.frame = 0;
                    entity.opponent.hitEffect.x = entity.posX + 8000;
                    entity.opponent.hitEffect.y = 8000;
                    entity.opponent.hitEffect.animation = 10;
                    entity.opponent.hitEffect.frameCount = 4;
                    entity.opponent.hitEffect.inWorldUnits = true;
                    if (entity.opponent.health == 0) {
                        entity.opponent.stance = 7;
                    }
                } else if (entity.character == 12 && entity.action == 37) {
                    this.setAction(entity, (byte) 38);
                    entity.loopLimit = 1;
                } else if (entity.character == 14 && entity.action == 41) {
                    this.setAction(entity, (byte) 38);
                    entity.loopLimit = 1;
                } else if (entity.character == 15 && (entity.action == 32 || entity.action == 35)) {
                    entity.velocityX = 0;
                } else if (entity.stance == 5) {
                    this.setAction(entity, (byte) 10);
                    entity.stance = 6;
                } else if (entity.character != 3 || entity.action != 43) {
                    // character 3 frame 43 lands without changing action. Every other landing that
                    // reaches this point goes to action 10.
                    this.setAction(entity, (byte) 10);
                }
                // Landing clears these per-action flags whichever branch ran above.
                entity.airHitLanded = false;
                entity.otherHitLanded = false;
                entity.thrown = false;
                entity.loading = false;
                entity.ready = false;
                entity.saving = false;
                entity.cheats = false;
                // busy survives the landing only while the fighter's attackKey is held.
                if (!this.isGlyphReady(entity.attackKey)) {
                    entity.busy = false;
                }
            }
        }
        // stance 5 is a recovery state. In frame 29 it switches to action 20 once velocityY
        // turns negative. In frames 28, 6, 27 and 7, velocityX eases up toward 0 at 391 per 64
        // units of deltaTime. On reaching 0 the fighter returns to action 5 with stance 1
        // (frames 28, 6) or action 0 with stance 0 (frames 27, 7).
        if (entity.stance == 5) {
            if (entity.action == 29) {
                if (entity.velocityY < 0) {
                    this.setAction(entity, (byte) 20);
                }
            } else if (entity.action == 28 || entity.action == 6 || entity.action == 27 || entity.action == 7) {
                entity.velocityX = (int) (entity.velocityX + (391L * this.deltaTime >> 6));
                if (entity.velocityX >= 0) {
                    entity.velocityX = 0;
                    if (entity.action == 28 || entity.action == 6) {
                        entity.stance = 1;
                        this.setAction(entity, (byte) 5);
                    } else if (entity.action == 27 || entity.action == 7) {
                        entity.stance = 0;
                        this.setAction(entity, (byte) 0);
                    }
                    entity.thrown = false;
                }
            }
        }
        // velocityX is a speed along the facing. With facing 0 it adds to x, with any other
        // facing it subtracts, in both cases scaled by deltaTime / 64: 2000 at deltaTime 32 moves
        // 1000. AI levels 2 and 3 take the same step and then apply the push-out below.
        if (this.challengeType == 0 || this.challengeType == 1) {
            if (entity.facing == 0) {
                entity.posX = (int) (entity.posX + (entity.velocityX * this.deltaTime >> 6));
            } else {
                entity.posX = (int) (entity.posX - (entity.velocityX * this.deltaTime >> 6));
            }
        } else {
            if (entity.facing == 0) {
                entity.posX = (int) (entity.posX + (entity.velocityX * this.deltaTime >> 6));
            } else {
                entity.posX = (int) (entity.posX - (entity.velocityX * this.deltaTime >> 6));
            }
            // At challengeType 3, a fighter below the span height whose x plus actorBounds[character][0]
            // passes the point a quarter span past the opponent's x is pushed back. Its edge then
            // sits exactly on that point.
            if (this.challengeType == 3) {
                if (!entity.cpuControlled && entity.posX < entity.opponent.posX + (carFrames[0][2] << 16) / 128 / 4 && entity.altitude < (carFrames[0][3] << 16) / 128) {
                    if (entity.posX + actorBounds[entity.character][0] > entity.opponent.posX + (carFrames[0][2] << 16) / 128 / 4) {
                        entity.posX = entity.opponent.posX - actorBounds[entity.character][0] + (carFrames[0][2] << 16) / 128 / 4;
                    }
                } else if (!entity.cpuControlled && entity.posX + actorBounds[entity.character][0] > entity.opponent.posX + 3 * ((carFrames[0][2] << 16) / 128) / 4 && entity.altitude < (carFrames[0][3] << 16) / 128 && entity.posX < entity.opponent.posX + 3 * ((carFrames[0][2] << 16) / 128) / 4) {
                    entity.posX = entity.opponent.posX + 3 * ((carFrames[0][2] << 16) / 128) / 4;
                }
            } else if (this.challengeType == 2) {
                // At challengeType 2 the push-out uses the span of whichever key pair is held, and the
                // first matching test wins. Each test only applies while altitude is below that span's
                // height, so a fighter above it passes over.
                if ((this.carState.partShown[4] || this.carState.partShown[3]) && !entity.cpuControlled && entity.posX < entity.opponent.posX + (brickFrames[3][2] << 16) / 128 / 4 && entity.altitude < (brickFrames[3][3] - 12 << 16) / 45 / 2) {
                    if (entity.posX + actorBounds[entity.character][0] > entity.opponent.posX + (brickFrames[3][2] << 16) / 128 / 4) {
                        entity.posX = entity.opponent.posX - actorBounds[entity.character][0] + (brickFrames[3][2] << 16) / 128 / 4;
                    }
                } else if ((this.carState.partShown[4] || this.carState.partShown[3]) && !entity.cpuControlled && entity.posX < entity.opponent.posX + 3 * ((brickFrames[3][2] << 16) / 128) / 4 && entity.altitude < (brickFrames[3][3] - 6 << 16) / 45) {
                    if (entity.posX + actorBounds[entity.character][0] > entity.opponent.posX + 3 * ((brickFrames[3][2] << 16) / 128) / 4) {
                        entity.posX = entity.opponent.posX - actorBounds[entity.character][0] + 3 * ((brickFrames[3][2] << 16) / 128) / 4;
                    }
                } else if ((this.carState.partShown[6] || this.carState.partShown[5]) && !entity.cpuControlled && entity.posX + actorBounds[entity.character][0] > entity.opponent.posX + (brickFrames[5][4] << 16) / 128 + 3 * ((brickFrames[5][2] << 16) / 128) / 4 && entity.altitude < (brickFrames[5][3] - 12 << 16) / 45 / 2) {
                    if (entity.posX < entity.opponent.posX + (brickFrames[5][4] << 16) / 128 + 3 * ((brickFrames[5][2] << 16) / 128) / 4) {
                        entity.posX = entity.opponent.posX + (brickFrames[5][4] << 16) / 128 + 3 * ((brickFrames[5][2] << 16) / 128) / 4;
                    }
                } else if ((this.carState.partShown[6] || this.carState.partShown[5]) && !entity.cpuControlled && entity.posX + actorBounds[entity.character][0] > entity.opponent.posX + (brickFrames[5][4] << 16) / 128 + (brickFrames[5][2] << 16) / 128 / 4 && entity.altitude < (brickFrames[5][3] - 6 << 16) / 45) {
                    if (entity.posX < entity.opponent.posX + (brickFrames[5][4] << 16) / 128 + (brickFrames[5][2] << 16) / 128 / 4) {
                        entity.posX = entity.opponent.posX + (brickFrames[5][4] << 16) / 128 + (brickFrames[5][2] << 16) / 128 / 4;
                    }
                } else if ((this.carState.partShown[8] || this.carState.partShown[7]) && !entity.cpuControlled && entity.posX + actorBounds[entity.character][0] > entity.opponent.posX + (brickFrames[7][4] << 16) / 128 + 3 * ((brickFrames[7][2] << 16) / 128) / 4 && entity.altitude < (brickFrames[7][3] - 6 << 16) / 45) {
                    if (entity.posX <= entity.opponent.posX + (brickFrames[7][4] << 16) / 128 + 3 * ((brickFrames[7][2] << 16) / 128) / 4) {
                        // The <= test and the +1 leave x strictly past the span edge, so the
                        // fighter ends one unit clear of it.
                        entity.posX = entity.opponent.posX + (brickFrames[7][4] << 16) / 128 + 3 * ((brickFrames[7][2] << 16) / 128) / 4 + 1;
                    }
                } else if ((this.carState.partShown[8] || this.carState.partShown[7]) && !entity.cpuControlled && entity.posX < entity.opponent.posX + (brickFrames[7][4] << 16) / 128 + (brickFrames[7][2] << 16) / 128 / 4 && entity.altitude < (brickFrames[7][3] - 6 << 16) / 45) {
                    if (entity.posX + actorBounds[entity.character][0] > entity.opponent.posX + (brickFrames[7][4] << 16) / 128 + (brickFrames[7][2] << 16) / 128 / 4) {
                        entity.posX = entity.opponent.posX - actorBounds[entity.character][0] + (brickFrames[7][4] << 16) / 128 + (brickFrames[7][2] << 16) / 128 / 4;
                    }
                } else if ((this.carState.partShown[8] || this.carState.partShown[7]) && !entity.cpuControlled && entity.posX + actorBounds[entity.character][0] > entity.opponent.posX + (brickFrames[7][4] << 16) / 128 + (brickFrames[7][2] << 16) / 128 && entity.altitude < (brickFrames[7][3] - 6 << 16) / 45 / 2) {
                    if (entity.posX <= entity.opponent.posX + (brickFrames[7][4] << 16) / 128 + (brickFrames[7][2] << 16) / 128) {
                        entity.posX = entity.opponent.posX + (brickFrames[7][4] << 16) / 128 + (brickFrames[7][2] << 16) / 128 + 1;
                    }
                } else if ((this.carState.partShown[8] || this.carState.partShown[7]) && !entity.cpuControlled && entity.posX < entity.opponent.posX + (brickFrames[7][4] << 16) / 128 && entity.altitude < (brickFrames[7][3] - 6 << 16) / 45 / 2) {
                    if (entity.posX + actorBounds[entity.character][0] > entity.opponent.posX + (brickFrames[7][4] << 16) / 128) {
                        entity.posX = entity.opponent.posX - actorBounds[entity.character][0] + (brickFrames[7][4] << 16) / 128;
                    }
                } else if ((this.carState.partShown[10] || this.carState.partShown[9]) && !entity.cpuControlled && entity.posX < entity.opponent.posX + (brickFrames[9][4] << 16) / 128 + (brickFrames[9][2] << 16) / 128 / 4 && entity.altitude < (-brickFrames[9][5] + brickFrames[9][3] << 16) / 45) {
                    if (entity.posX + actorBounds[entity.character][0] >= entity.opponent.posX + (brickFrames[9][4] << 16) / 128 + (brickFrames[9][2] << 16) / 128 / 4) {
                        // This push goes the other way: >= and -1 leave the far edge one unit
                        // short of the span start.
                        entity.posX = entity.opponent.posX - actorBounds[entity.character][0] + (brickFrames[9][4] << 16) / 128 + (brickFrames[9][2] << 16) / 128 / 4 - 1;
                    }
                } else if ((this.carState.partShown[10] || this.carState.partShown[9]) && !entity.cpuControlled && entity.posX + actorBounds[entity.character][0] > entity.opponent.posX + (brickFrames[9][4] << 16) / 128 + 3 * ((brickFrames[9][2] << 16) / 128) / 4 && entity.altitude < (-brickFrames[9][5] + brickFrames[9][3] << 16) / 45 && entity.posX <= entity.opponent.posX + (brickFrames[9][4] << 16) / 128 + 3 * ((brickFrames[9][2] << 16) / 128) / 4) {
                    entity.posX = entity.opponent.posX + (brickFrames[9][4] << 16) / 128 + 3 * ((brickFrames[9][2] << 16) / 128) / 4 + 1;
                }
            }
        }
        // This second pass runs after x has moved, so the anchoring below uses this frame's final
        // position.
        switch (entity.character) {
            case 5: {
                switch (entity.action) {
                    case 34:
                    case 35: {
                        if (!entity.opponent.held) break;
                        this.alignToBox(entity, entity.opponent, 8192, 23296);
                        break;
                    }
                    case 36: {
                        entity.busy = true;
                        break;
                    }
                    case 40: {
                        if (!entity.opponent.held) break;
                        this.alignToAnchor(entity, entity.opponent, 21760, 45136);
                        break;
                    }
                    case 41: {
                        if (!entity.opponent.held) break;
                        if (entity.step == 0) {
                            this.alignToBox(entity, entity.opponent, 8192, 23296);
                            break;
                        }
                        this.alignToBox(entity, entity.opponent, 6144, 23296);
                    }
                }
                break;
            }
            case 7: {
                switch (entity.action) {
                    case 35: {
                        // For character 7 frame 35 the projectile position follows x on every frame. It sits
                        // 17000 ahead with facing 0 and 12000 behind otherwise, and screenX is the
                        // same value scaled by stageWidth / boardWidth.
                        entity.projectile.posX = entity.posX;
                        entity.projectile.posX += entity.facing == 0 ? 17000 : -12000;
                        entity.projectile.facing = entity.facing;
                        entity.projectile.screenX = entity.projectile.posX * this.stageWidth / this.boardWidth;
                        entity.projectile.screenY = entity.screenY - 31;
                    }
                }
            }
        }
        // The guardState of a cpuControlled opponent is cleared when projectile is idle at 127 and either the
        // current action row's column 8 is 0 or the fighter is attackConnected. It is then rerolled while
        // guardIntent is 1, and forced to 0 when guardIntent is 0.
        if (entity.opponent.cpuControlled) {
            if (entity.opponent.guardState != 0 && (entity.actions[entity.action][8] == 0 || entity.attackConnected) && entity.projectile.frame == 127) {
                entity.opponent.guardState = 0;
            }
            if (entity.opponent.guardIntent == 1 && entity.opponent.guardState == 0) {
                if (entity.attackConnected) {
                    // Muted fighters use a fixed threshold of 75 on nextRandomByte() % 100.
                    // Otherwise the threshold comes from guardChances indexed by countFreeSlots(),
                    // which must stay within that array's length.
                    entity.opponent.guardState = this.nextRandomByte() % 100 < 75 ? (byte) 2 : (byte) 3;
                } else {
                    entity.opponent.guardState = this.nextRandomByte() % 100 < guardChances[this.countFreeSlots()] ? (byte) 2 : (byte) 3;
                }
            } else if (entity.opponent.guardIntent == 0) {
                entity.opponent.guardState = 0;
            }
        }
        // A fighter that is not cpuControlled gets guardState 2 when guardIntent is 1 and 3 otherwise. This
        // is rewritten on every frame, overwriting any earlier value.
        if (!entity.cpuControlled) {
            entity.guardState = entity.guardIntent == 1 ? (byte) 2 : (byte) 3;
        }
        // attackConnected and invincible are cleared at the end of every frame that gets this far, so they
        // act as one-frame signals: whatever sets them must do so before this method runs again.
        // The two early returns at the top skip this reset, so a frozen fighter or one in
        // stance 3 keeps both flags set.
        entity.attackConnected = false;
        entity.firstStep = false;
        // phase keeps this frame's tick. On the next frame a test such as tick == 2 && phase == 1
        // is therefore true only on the first frame after tick moved from 1 to 2. The tick 1 /
        // phase 0 test in frame 16 and the tick 2 / phase 1 tests for frames 4, 13 and 15 rely on
        // this.
        entity.lastStep = entity.step;
    }



  private void drawActor(GameEngine player) {
      // State bit 0x2000 hides every actor. Bit 0x200 hides every actor that is not cpuControlled.
      if((state&0x2000) != 0) return;
      if ((state & 0x200) != 0) {
          if (!player.cpuControlled) return;
      }	
      byte dir = player.character;
      // There is no shadow for character 14 in frame 39.
      if (player.character == 14 && player.action == 39) return;
      short frame = player.actions[player.action][player.step];
      int x = cameraX + player.screenX;

      // Only ordinary frames size the shadow to their boxes. Frame 0 and the special states keep
      // the rect of character.
      if ((player.action != 0) && !player.loading && !player.ready && !player.saving && !player.cheats) {
          // horizontal extent of the boxes of the current frame
          int minX = 1073741824;
          int maxX = -1073741824;
          for (int i = 0; i < player.frameBoxes[frame][4]; i++) {
              short ml = player.frameBoxes[frame][i];
              short left;
              if ((left = player.boxes[ml][4]) < minX) minX = left;
              int right;
              if ((right = left + player.boxes[ml][2]) > maxX) maxX = right;
          }
          int width = maxX - minX;

          // the shadow size follows that width
          if (width < 0) {
              dir = player.character;
          } else if (width < 22) {
              dir = 0;
          } else if (width < 23) {
              dir = 6;
          } else if (width < 27) {
              dir = 3;
          } else if (width < 29) {
              dir = 4;
          } else if (width < 30) {
              dir = 9;
          } else {
              dir = 2;
          }

          // off centres the chosen rect on the boxes. For width 25, row 3 is used and off = (25 -
          // frameRects[3][2]) >> 1.
          int off = width < 0 ? 0 : (width - attackTable[dir][2]) >> 1;

          if(player.facing==0) {
              x = cameraX + player.screenX + minX + off;
          } else {
              x = cameraX + player.screenX + attackTable[player.character][2] - maxX + off;
          }
      }

      if(player.facing == 0) {
          // frameRects columns 0-3 give the source x, source y, width and height for an unmirrored
          // actor. Columns 4-7 give the same for a mirrored one.
          drawSprite(12, x, groundY + viewHeight - 10 - attackTable[dir][3], attackTable[dir][2], attackTable[dir][3], attackTable[dir][0], attackTable[dir][1], 0);
          return;
      }
      drawSprite(12, x, groundY + viewHeight - 10 - attackTable[dir][7], attackTable[dir][6], attackTable[dir][7], attackTable[dir][4], attackTable[dir][5], 0);
  }



  private void updateActor(GameEngine player) {
      player.spriteTop = player.screenY;

      if ((state&0x2000) != 0) {
          return;
      }
      if ((state & 0x200) != 0) {
          if (!player.cpuControlled) return;
      }	
      if ((player.loading) || (player.saving) || (player.cheats) || (player.ready)) {
          int n = 0;
          int layer = 9;
          if (player.loading)
              n = 14;
          else if (player.saving)
              n = 13;
          else if (player.cheats) {
              n = 17;
          } else if (player.ready) {
              n = 25;
              layer = 15;
          }

          // animationData rows hold source x, source y, width, height, x offset, y offset and
          // mirrored x offset.
          player.spriteTop = (player.screenY - animationData[n][player.step][3] + animationData[n][player.step][5]); 

          if(player.opponent.shownFacing == 0) {
              drawSprite(layer+player.opponent.playerIndex, cameraX + player.screenX + animationData[n][player.step][4], player.spriteTop, animationData[n][player.step][2], animationData[n][player.step][3], animationData[n][player.step][0], animationData[n][player.step][1], 0);
          } else {
              drawSprite(layer+player.opponent.playerIndex, cameraX + player.screenX + animationData[n][player.step][6], player.spriteTop, animationData[n][player.step][2], animationData[n][player.step][3], animationData[n][player.step][0], animationData[n][player.step][1], 1);
          }

          // animTable2 gives the frame count and the rate for each special animation.
          byte i2 = (byte) animTable2[n][0];
          int i1 = animTable2[n][1];

          player.stepProgress += scaleByFrame(i1, i2);
          // Special animations loop back to frame 0 instead of stopping or reversing.
          if (player.stepProgress >= 65534) {
              player.step = 0;
              player.stepProgress = 0;
              return;
          }

          player.step = ((player.stepProgress*i2) >>16);
          return;
      }	

      short speed = player.actions[player.action][6];
      int r = player.actions[player.action][7]*100;
      short dml = player.actions[player.action][5];
      short frame = player.actions[player.action][player.step];	

      for (int i = 0; i < player.frameBoxes[frame][4]; i++) {
          short ml = player.frameBoxes[frame][i];
          short modelId;
          // Boxes of type 6, 10 and 11 are neither drawn nor counted in the top edge kept in
          // level.
          if (((modelId=player.boxes[ml][6])==6)||(modelId==10)||(modelId==11)) continue;

          // level starts at lives and ends at the smallest top y of the drawn boxes.
          player.spriteTop = minValue(player.screenY-player.boxes[ml][3]+player.boxes[ml][5], player.spriteTop);

          if ((modelId==12)||(modelId==13) ||(modelId==14)) {
              if(player.facing==0) {
                  drawSprite(15+player.playerIndex, cameraX+player.screenX+player.boxes[ml][4], player.screenY-player.boxes[ml][3]+player.boxes[ml][5], player.boxes[ml][2], player.boxes[ml][3], player.boxes[ml][0], player.boxes[ml][1], 0);
              } else {
                  // When mirrored, the box is reflected inside the frame width. With a frame width
                  // of 30, a box at left 4 and width 10 starts at 30-4-10 = 16.
                  drawSprite(15+player.playerIndex, cameraX+player.screenX-player.boxes[ml][4]+attackTable[player.character][2]-player.boxes[ml][2], player.screenY-player.boxes[ml][3]+player.boxes[ml][5], player.boxes[ml][2], player.boxes[ml][3], player.boxes[ml][0], player.boxes[ml][1], 1);
              }

          } else if (modelId==15) {
              if(player.facing==0) {
                  drawSprite(9+player.playerIndex, cameraX+player.screenX+player.boxes[ml][4], player.screenY-player.boxes[ml][3]+player.boxes[ml][5], player.boxes[ml][2], player.boxes[ml][3], player.boxes[ml][0], player.boxes[ml][1], 0);
              } else {
                  drawSprite(9+player.playerIndex, cameraX+player.screenX-player.boxes[ml][4]+attackTable[player.character][2]-player.boxes[ml][2], player.screenY-player.boxes[ml][3]+player.boxes[ml][5], player.boxes[ml][2], player.boxes[ml][3], player.boxes[ml][0], player.boxes[ml][1], 1);
              }
          } else {
              if(player.facing==0) {
                  drawSprite(7+player.playerIndex, cameraX+player.screenX+player.boxes[ml][4], player.screenY-player.boxes[ml][3]+player.boxes[ml][5], player.boxes[ml][2], player.boxes[ml][3], player.boxes[ml][0], player.boxes[ml][1], 0);
              } else {
                  drawSprite(7+player.playerIndex, cameraX+player.screenX-player.boxes[ml][4]+attackTable[player.character][2]-player.boxes[ml][2], player.screenY-player.boxes[ml][3]+player.boxes[ml][5], player.boxes[ml][2], player.boxes[ml][3], player.boxes[ml][0], player.boxes[ml][1], 1);
              }
          }
      }

      // A rate of 0 in column 7 holds the current frame. Freeze and pause also stop the advance,
      // but only after drawing, so the actor stays visible.
      if(r==0) return;
      if(lastHitTime!=0L) return;
      if(paused) return;	

      if (player.stepDirection == 0) {
          if ((player.stance == 4) && (player.velocityX != 0)&&((player.character!=13)||(player.action!=38))) {
              // When stance is 4 with enemies involved, the step follows deltaTime instead of
              // the frame speed. r is column 7 times 100, shifted right by 6.
              player.stepProgress = ((int)(player.stepProgress+(r*deltaTime>>6)));
          } else {
              player.stepProgress += scaleByFrame(r, speed);
          }
          if(player.stepProgress >= 65534) {
              if(dml==0) {
                  if ((player.cpuControlled == false) && (player.busy == true) && (player.stance != 4)) {
                      if (player.stance == 1) {
                          setAction(player, (byte)5);
                          if(isGlyphReady(player.attackKey)==false) {
                              player.busy = false;
                          }
                      } else if (player.stance == 2) {
                          setAction(player, (byte)20);
                      } else {
                          // setAction returns false when frame 0 is already current and then
                          // resets nothing. The loop is restarted here instead.
                          if(setAction(player, (byte)0)==false) {
                              player.stepProgress = 0;
                              player.loopCount++;
                              player.firstStep = true;
                          }
                          if(isGlyphReady(player.attackKey)==false) {
                              player.busy = false;
                          }
                      }
                  } else if ((player.cpuControlled == true) && (player.busy == true) && (player.stance != 4)) {
                      if (player.stance == 1) {
                          setAction(player, (byte)5);
                          player.busy = false;
                      } else if (player.stance == 2) {
                          setAction(player, (byte)20);
                      } else {
                          setAction(player, (byte)0);
                          player.busy = false;
                      }
                  } else {
                      // Subtracting 65534 rather than zeroing carries the overshoot into the next
                      // loop, so frame pacing does not drift.
                      player.stepProgress = player.stepProgress-65534;
                      player.loopCount++;
                      player.firstStep = true;
                      player.otherHitLanded = false;
                  }
              } else if(dml==1) {
                  player.stepDirection = 1;
                  // The reverse pass starts near the end. With speed 4, (16384-1)*3 = 49149, which
                  // gives step 49149*4>>16 = 2. With speed 1 it is 0.
                  player.stepProgress = (65536 / speed - 1) * (speed - 1);
              } else if (dml==3) {
                  // A value of 255 in column 3 leaves stance unchanged before switching to the
                  // frame in column 4.
                  if (player.actions[player.action][3] != 255) player.stance = (byte)player.actions[player.action][3];
                  setAction(player, (byte)player.actions[player.action][4]);
              }
          }
      } else if (player.stepDirection == 1) {
          if ((player.stance == 4) && (player.velocityX != 0)) {
              player.stepProgress = ((int)(player.stepProgress-(r*deltaTime>>6)));
          } else {
              player.stepProgress -= scaleByFrame(r, speed);
          }
          if(player.stepProgress <= 0) {
              if(dml==0) {
                  player.stepProgress = 65534;
                  player.loopCount++;
              } else if(dml==1) {
                  if ((player.cpuControlled == false) && (player.busy == true) && (player.stance != 4)) {
                      if (player.stance == 1) {
                          setAction(player, (byte)5);
                          if(isGlyphReady(player.attackKey)==false) {
                              player.busy = false;
                          }
                      } else if (player.stance == 2) {
                          setAction(player, (byte)20);
                      } else {
                          if(setAction(player, (byte)0)==false) {
                              player.stepDirection = 0;
                              // Going forward again starts one step past the first frame. With
                              // speed 4, 16385*4>>16 = 1.
                              player.stepProgress = 65536/ speed + 1;
                              player.loopCount++;
                          }
                          if(isGlyphReady(player.attackKey)==false) {
                              player.busy = false;
                          }
                      }
                  } else if ((player.cpuControlled == true) && (player.busy == true) && (player.stance != 4)) {
                      if (player.stance == 1) {
                          setAction(player, (byte)5);
                          player.busy = false;
                      } else if (player.stance == 2) {
                          setAction(player, (byte)20);
                      } else {
                          if(setAction(player, (byte)0) == false) {
                              player.stepDirection = 0;
                              player.stepProgress = 65536/ speed + 1;
                              player.loopCount++;
                          }
                          player.busy = false;
                      }
                  } else {
                      player.stepDirection = 0;
                      player.stepProgress = 65536/ speed + 1;
                      player.loopCount++;
                      player.otherHitLanded = false;
                  }
              } else if (dml==3) {
                  if (player.actions[player.action][3] != 255) player.stance = (byte)player.actions[player.action][3];
                  setAction(player, (byte)player.actions[player.action][4]);
              }
          }
      }
      if (player.stepProgress < 0) {
          player.stepProgress = 0;
      } else if (player.stepProgress > 65534) {
          player.stepProgress = 65534;
      }

      // stepProgress is a phase out of 65536, so step = stepProgress*speed>>16. The clamp at 65534
      // keeps it below speed: with speed 4, 65534 gives 262136>>16 = 3, while 65536 would give 4.
      player.step = ((player.stepProgress*speed) >>16);
  }



  /**
   * This is a no-op that returns false when the actor already shows this frame. Otherwise it
   * restarts the animation from phase 0 and clears loopCount, which counts completed loops.
   */
  private static boolean setAction(GameEngine player, byte frame) {
      if(player.action==frame) {
          return false;
      }

      player.action = frame;
      player.stepDirection = 0;
      player.step = 0;
      player.stepProgress = 0;
      player.loopCount = 0;
      player.firstStep = true;

      if (player.actions[frame][5] == 3) {
          // This runs after player.action is updated, so the 42 test applies to the new frame.
          if ((player.character != 4) || (player.action != 42)) player.stance = 3;
      }

      if(player.cpuControlled && (player.stance != 2)) {
          player.busy = false;
      }

      if ((player.action == 0) || (player.action == 5)) player.groundHitLanded = false;

      return true;
  }



  /**
   * Edges are inclusive, so touching boxes count as a hit. With x1=0, w1=10 and x2=10, the boxes
   * overlap.
   */
  private static boolean boxesOverlap(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
      if( ((x2>=x1)&&(x2<=x1+w1))||
        ((x2<x1)&&(x2+w2>=x1)) ) {
          if( ((y2>=y1)&&(y2<=y1+h1))||
            ((y2<y1)&&(y2+h2>=y1)) ) {
              return true;
          }
      }

      return false;
  }



  private void resolveHit(GameEngine player1, GameEngine player2, int[] result, int[] r, int[] hitX, int[] hitY) {
      result[0] = 0;
      hitX[0] = hitY[0] = 0;
      int x1, y1;
      short w1, h1;
      int x2, y2;
      short w2, h2;
      short type1 = 0;

      // r is the hit code from column 8. A value of 0 means this frame cannot hit.
      if ((r[0] = player1.actions[player1.action][8]) == 0) return;	

      // These flags are set when a hit lands, so one attack connects at most once until they are
      // cleared.
      if (player1.airHitLanded)
          return;
      else if (player1.groundHitLanded)
          return;
      else if (player1.otherHitLanded) {
          return;
      }

      if(isAirborne(player1)) {
          if((player1.character==7)&&(player1.actions[player1.action][6]==player1.step+1)) return;
          if (player1.stepDirection==1) return;
      }


      // A defender with guardState 2 switches to guard frame 7 or 6 before the boxes are read, so
      // that guard is what gets tested.
      if(player2.guardState==2) {
          if((player2.cpuControlled)&&((player1.stance==1)||((r[0] > 200) && (r[0] < 300))))
              player2.stance = 1;

          if((player2.stance == 0) || ((player2.stance==5)&&(player2.action==27))) {
              setAction(player2, (byte)7);
              player2.velocityX = 0;
          } else if((player2.stance==1)||((player2.stance==5)&&(player2.action==28))) {
              setAction(player2, (byte)6);
              player2.velocityX = 0;
          }
      }

      
      short animFrame1 = player1.actions[player1.action][player1.step];
      short animFrame2 = player2.actions[player2.action][player2.step];

      for (int i = 0; i < player1.frameBoxes[animFrame1][4]; i++) { 
          short ml = player1.frameBoxes[animFrame1][i];
          type1 = player1.boxes[ml][6];
          if((type1==1)||(type1==4) ||
              (type1==7)||
              (type1==8)||
              (type1==9)||
              (type1==11)||
              (type1==12)||
              (type1==14)) {
              for (int j = 0; j < player2.frameBoxes[animFrame2][4]; j++) {
                  short dl = player2.frameBoxes[animFrame2][j];
                  short type2 = player2.boxes[dl][6];
                  // Type 3 boxes of the defender cannot be hit.
                  if(type2==3) continue;	

                  w1 = player1.boxes[ml][2];
                  h1 = player1.boxes[ml][3];
                  w2 = player2.boxes[dl][2];
                  h2 = player2.boxes[dl][3];

                  if (player1.facing==0) {
                      x1 = player1.screenX + player1.boxes[ml][4];
                      y1 = player1.screenY - player1.boxes[ml][3] + player1.boxes[ml][5];
                  } else {
                      x1 = player1.screenX - player1.boxes[ml][4] + attackTable[player1.character][2] - player1.boxes[ml][2];
                      y1 = player1.screenY - player1.boxes[ml][3] + player1.boxes[ml][5];
                  }
                  if (player2.facing==0) { 
                      x2 = player2.screenX + player2.boxes[dl][4];
                      y2 = player2.screenY - player2.boxes[dl][3] + player2.boxes[dl][5];
                  } else {
                      x2 = player2.screenX - player2.boxes[dl][4] + attackTable[player2.character][2] - player2.boxes[dl][2];
                      y2 = player2.screenY - player2.boxes[dl][3] + player2.boxes[dl][5];
                  }

                  boolean overlapping = boxesOverlap(x1, y1, w1, h1, x2, y2, w2, h2); 

                  if(overlapping) {
                      // The contact point is the defender box's right edge, or its left edge when
                      // mirrored, at the attacker box's mid height.
                      hitX[0] = x2+(player2.facing==0?w2:(short)0);
                      hitY[0] = y1+(player1.boxes[ml][3]>>1);
                      // A defender box of type 2 or 10 makes the hit blocked. A later box never
                      // turns -1 back into 1.
                      if ((player2.boxes[dl][6]==2)||(player2.boxes[dl][6]==10)) {
                          result[0] = -1;
                      } else {
                          if(result[0] != -1) {
                              result[0] = 1; 						
                          }						
                      }
                  }							
              }	

              // Scanning stops at the first attacker box that gives a result, so type1 names that
              // box.
              if(result[0]!=0) break;		
          }
      }


      if (result[0] == 0) return;


      // Codes below 100 depend on the attacker and defender frames. Frames 6 and 7 are the guards
      // set above.
      if (r[0] < 100) { 
          if((player1.action==2) ||  (player1.action==3) ||  (player1.action==4) || (player1.action==14) ||
              (player1.action==15) || (player1.action==16)) {
              if((player2.action==7)||(player2.action==6)) { 
                  result[0] = -1; 
              }
          } else if(isHurt(player1)) {
              if(player2.action==7) {
                  result[0] = -1;
              } else {
                  result[0] = 1;
              }
          } else if((player1.action==11) || (player1.action==12) || (player1.action==13)
              || (player1.action==17) || (player1.action==18) || (player1.action==19)) {
              if (player2.action==6) { 
                  result[0] = -1;
              }
              if ((player2.action==7)) {
                  if ((player1.action==11) || (player1.action==12) || (player1.action==13)) {
                      result[0] = -1; 
                  }
                  if ((player1.action==17) || (player1.action==18) || (player1.action==19)) {
                      result[0] = 1; 
                  }	
              }
          } else if (player2.action == 6) {
              if (player1.altitude > 0) result[0] = 1;
          }			
      } else if (r[0] <= 100 || r[0] >= 200) {
          if (r[0]>200 && r[0]<300) {
              if(player2.action==6) result[0]=-1;
              else result[0] = 1;
          } else if ((r[0]>400) && (r[0]<500)) {
              if ((player2.action==19)) {
                  result[0]=0;
                  return;
              }		
          }
      }
      if((type1==7)|| type1 == 14) {
          if((player2.action==7)||(player2.action==6)) result[0]=-1;
      } else if(type1==8) {
          if(player2.action==7) result[0]=-1;
      }
      else if(type1==9) {
          if(player2.action==6) result[0]=-1;
      } else if(type1==10) {
          result[0]=1;
      }
      // result ends as 0 for no contact, -1 for blocked, -2 for blocked with a code between 101
      // and 199 or above 300, or else the damage. Damage is r%100 above 100, so 215 gives 15.
      if(result[0]==-1) {
          if ((((r[0])>100 && (r[0]<200)) || r[0]>300)) {
              result[0]=-2;
          }			
      } else if(result[0]==1){
          if(r[0]>100) result[0]= (r[0] % 100);
          else {
              result[0]=r[0];
          }			
      }
      // The attacker's stance decides which of airHitLanded, groundHitLanded or otherHitLanded marks the landed
      // hit.
      player1.attackConnected = true;
      player2.thrown = false;

      if(player1.stance == 2) {

          player1.airHitLanded = true;

      } else if((player1.stance==0)||(player1.stance==1)) {
          player1.groundHitLanded = true;
      } else {
          player1.otherHitLanded = true;
      }

      if((player1.character == 7)&&((player1.action==36)||(player1.action==40))) {
          player1.airHitLanded = true;
      }
      // For codes 401-499, the attacker's character decides whether the defender enters the saving or
      // cheats special animation.
      if ((r[0] > 400) && (r[0] < 500)) {
          switch (player1.character) {
          case 4: player2.saving = true; break;
          case 11: player2.cheats = true; break;
          default: break;
          }
      }
  }


  private void applyHitReward(GameEngine player, short hscore) {
      int v = 0;

      // Rewards apply only when state is exactly 1153.
      if(state!=1153) return;

      if (player.cpuControlled) {
          // The score tiers are by damage, so 13 adds 300. The total is capped at 9999999.
          if (hscore>0) {
              if(hscore<10) score+=100;
              else if(hscore<12) {
                  score+=200;
              } else if(hscore<14) {
                  score+=300;
              } else if(hscore<16) {
                  score+=400;
              } else if(hscore<18) {
                  score+=500;
              } else {
                  score+=1000;
              }
              score = minValue(score, 9999999);
          }
      }

      if (hscore>0) {
          v = hscore;
      } else if (hscore == -2) {
          // A blocked hit scored -2 still costs 4. A plain block (-1) costs nothing and clears
          // pending.
          v = 4;
      } else if (hscore == -1) {
          player.comboDamage = 0;
          return;
      }

      if (!player.cpuControlled) {
          // Actors that are not cpuControlled take damage scaled by a table entry out of 256. An
          // entry of 128 halves it.
          v = v*damageScale[menus[2].items[0].value]/256;
      }
      player.damageTrail += v;
      player.health -= v;

      if ((currentTime-player.dizzyTime)<2000L) {
          player.comboDamage = 0;
          player.dizzyTime = 0L;
      }

      // Hits above 2 that come within 1500 ms of the last one add to pending. Any other hit
      // replaces it.
      if ((hscore>2)&&((currentTime-player.lastHurtTime)<=1500L)) {
          player.comboDamage += hscore;
      } else {
          player.comboDamage = hscore;
      }
      player.lastHurtTime = currentTime;

      // combo never goes below 0. The shortfall is taken back from damageTrail, so damageTrail rises
      // only by what combo had.
      if(player.health<0) {
          player.damageTrail += player.health;
          player.health = 0;
      }

      if (player.cpuControlled) {
          if (hscore != -2) {
              comboTime = currentTime;
              if (comboTracking) {
                  comboCount++;
                  comboDamage+=hscore;
              }
              // The 3000 bonus is paid once, because startTime stays set after the first time.
              if ((this.player.health == 96) && (startTime == 0L)) {
                  score += 3000;
                  startTime = currentTime;
              }
          }
      }	
  }

    private void applyAttack(GameEngine target, int hit, int power, int x, int y) {
        // A zero hit leaves target completely untouched.
        if (hit == 0)
            return;
        target.held = false;
        target.tutorial = true;
        target.pushable = true;
        applyHitReward(target, (short) hit);
        int level = power;
        // level equals power here, so this branch only fires for power 801 to 899. It shifts that
        // into 101..199, which the next step folds to 1..99. For example, 850 becomes 150 and then
        // 50. Any other power above 100 is only reduced mod 100, so 1250 gives 50, and exactly 100
        // stays 100.
        if (power > 800 && level < 900) {
            level -= 700;
            target.ready = true;
        }
        if (level > 100)
            level %= 100;
        // Only character 7 reacts, and only when projectile are in state 6 or 7 and frame is not 127. It
        // restarts them in state 8.
        switch (target.character) {
            case 7:
                if ((target.projectile.frame != 127) && (target.projectile.animation == 7 || target.projectile.animation == 6)) {
                    target.projectile.animation = 8;
                    target.projectile.frame = 0;
                    target.projectile.progress = 0;
                    target.projectile.velocity = 0;
                }
                break;
            default:
                break;
        }
        // x of -1 means no spark is placed. Negative hits always use kind 9 at size 4, while
        // positive hits scale size with level: up to 8 gives 2, up to 12 gives 3, and above that
        // 4.
        if (x != -1) {
            target.hitEffect.frame = 0;
            target.hitEffect.x = x;
            target.hitEffect.y = y;
            if (hit < 0) {
                target.hitEffect.animation = 9;
                target.hitEffect.frameCount = 4;
            } else {
                target.hitEffect.animation = 10;
                if (level <= 8)
                    target.hitEffect.frameCount = 2;
                else if (level <= 12)
                    target.hitEffect.frameCount = 3;
                else
                    target.hitEffect.frameCount = 4;
            }
        }
        // The three flag checks run in order. A negative hit against a positive combo only clears
        // that flag and falls through to the next check; any other hit ends the call with action
        // 29.
        if (target.loading || target.ready) {
            if (hit < 0 && target.health > 0) {
                target.loading = false;
                target.ready = false;
            } else {
                setAction(target, (byte) 29);
                target.velocityY = 12000;
                target.velocityX = -1172;
                if (target.health <= 0) {
                    target.stance = 7;
                } else
                    target.stance = 8;
                return;
            }
        }
        if (target.saving) {
            if (hit < 0 && target.health > 0) {
                target.saving = false;
            } else {
                setAction(target, (byte) 29);
                target.velocityY = 12000;
                target.velocityX = -1172;
                if (target.health <= 0) {
                    target.stance = 7;
                } else
                    target.stance = 8;
                return;
            }
        }
        if (target.cheats) {
            if (hit < 0 && target.health > 0) {
                target.cheats = false;
            } else {
                setAction(target, (byte) 29);
                target.velocityY = 12000;
                target.velocityX = -1172;
                if (target.health <= 0) {
                    target.stance = 7;
                } else
                    target.stance = 8;
                return;
            }
        }
        // With no combo the push is stronger than the -1172/12000 used by the flag branches.
        if (target.health == 0) {
            target.velocityX = -1562;
            target.velocityY = 14000;
            target.stance = 7;
            setAction(target, (byte) 29);
            return;
        }
        if (target.altitude > 0) {
            if (power > 300) {
                target.velocityX = -1172;
                target.velocityY = 12000;
                setAction(target, (byte) 29);
                target.stance = 8;
                return;
            }
            target.velocityX = -1172;
            target.velocityY = 14000;
            setAction(target, (byte) 29);
            target.stance = 5;
            return;
        }
        // The pending counter is reset here and dizzyTime is set to 1 so that the next stage sees a
        // nonzero start.
        if (target.comboDamage >= 32 && hit > 2) {
            target.velocityX = -1172;
            target.velocityY = 12000;
            setAction(target, (byte) 29);
            target.stance = 8;
            target.comboDamage = 0;
            target.dizzyTime = 1L;
            return;
        }
        // Both power bands use strict bounds, so 500, 600, 200 and 300 themselves fall through.
        // Only positive hits qualify.
        if ((hit > 0) && (power > 500) && (power < 600)) {
            target.velocityX = -1172;
            target.velocityY = 12000;
            setAction(target, (byte) 29);
            target.stance = 8;
            return;
        }
        if ((hit > 0) && (power > 200) && (power < 300)) {
            target.velocityX = -1719;
            target.velocityY = 10000;
            target.stance = 6;
            setAction(target, (byte) 29);
            return;
        }
        // level is at most 100 here, so the three bands cover every value. With isHurt true the
        // push is always -1800, whatever the level.
        if (!isHurt(target.opponent)) {
            if (level < 12)
                target.velocityX = -1800;
            else if (level < 16)
                target.velocityX = -2400;
            else
                target.velocityX = -3000;
        } else
            target.velocityX = -1800;
        target.velocityY = 0;
        target.debris[0].frame = 0;
        target.debris[0].startTime = currentTime;
        target.debris[0].x = target.screenX + (target.boxes[0][2] >> 1);
        // Both pieces start 20 pixels above the bottom of the view.
        target.debris[0].y = groundY + viewHeight - 10 - 10;
        target.debris[0].altitude = 14563;
        target.debris[0].velocityY = 0;
        target.debris[1].frame = 0;
        target.debris[1].startTime = currentTime + 100L;
        target.debris[1].x = target.screenX + (target.boxes[0][2] >> 1);
        if (target.facing == 0)
            target.debris[1].x = target.debris[1].x - (nextRandomByte() & 7);
        else
            target.debris[1].x = target.debris[1].x + (nextRandomByte() & 7);
        target.debris[1].y = groundY + viewHeight - 10 - 10;
        target.debris[1].altitude = 14563;
        target.debris[1].velocityY = 0;
        if (hit > 0) {
            if (target.stance == 1)
                setAction(target, (byte) 28);
            else
                setAction(target, (byte) 27);
        }
        target.stance = 5;
        if (!isGlyphReady(target.attackKey)) {
            target.busy = false;
        }
    }

    private void spawnEffect(int worldX, int worldY, int kind) {
        // Take the first free slot; when all are busy, overwrite a random one.
        int slot;
        for (slot = 0; slot < 20; slot++) {
            if (effects[slot].kind == 0)
                break;
        }
        if (slot == 20)
            slot = nextRandomByte() % 20;
        effects[slot].frameTime = 0L;
        // x is stored as 16.16 relative to the camera, with 128 pixels per unit, and y with 45
        // pixels per unit. So a screen offset of 64 gives 32768 (0.5), and worldY 45 gives 65536
        // (1.0).
        effects[slot].x = (worldX - cameraX << 16) / 128;
        effects[slot].y = (worldY << 16) / 45;
        // A kind of 0 marks a free slot, and kinds outside 1 to 6 set no motion or frames.
        effects[slot].kind = kind;
        switch (kind) {
            case 1:
            case 3:
                // 0xFFFFE600 is -6656 as an int, so kinds 1, 3 and 5 drift left at the speed kinds
                // 2, 4 and 6 drift right.
                effects[slot].velocityX = 0xFFFFE600;
                effects[slot].velocityY = 61440;
                if (kind == 1) {
                    effects[slot].frameIds = carDebrisRows;
                    effects[slot].frameRects = carFrames;
                } else if (kind == 3) {
                    effects[slot].frameIds = brickDebrisRows;
                    effects[slot].frameRects = brickFrames;
                }
                effects[slot].frameCount = 3;
                effects[slot].frameDuration = 250L;
                effects[slot].frame = 0;
                effects[slot].framesLeft = 10;
                return;
            case 2:
            case 4:
                effects[slot].velocityX = 6656;
                effects[slot].velocityY = 61440;
                if (kind == 2) {
                    effects[slot].frameIds = carDebrisRows;
                    effects[slot].frameRects = carFrames;
                } else if (kind == 4) {
                    effects[slot].frameIds = brickDebrisRows;
                    effects[slot].frameRects = brickFrames;
                }
                effects[slot].frameCount = 3;
                effects[slot].frameDuration = 250L;
                effects[slot].frame = 0;
                effects[slot].framesLeft = 10;
                break;
            case 5:
                effects[slot].velocityX = 0xFFFFE600;
                effects[slot].velocityY = 112640;
                effects[slot].frameIds = barrelLeftHalfRows;
                effects[slot].frameRects = barrelFrames;
                effects[slot].frameCount = 2;
                effects[slot].frameDuration = 350L;
                effects[slot].frame = 0;
                effects[slot].framesLeft = 10;
                return;
            case 6:
                effects[slot].velocityX = 6656;
                effects[slot].velocityY = 112640;
                effects[slot].frameIds = barrelRightHalfRows;
                effects[slot].frameRects = barrelFrames;
                effects[slot].frameCount = 2;
                effects[slot].frameDuration = 350L;
                effects[slot].frame = 0;
                effects[slot].framesLeft = 10;
                return;
            default:
                break;
        }
    }

    private void spawnBarrel() {
        // Alternate the entry side; positions are kept in 16.16 fixed point.
        int startX;
        // From the left flag, the barrel enters at the right edge moving left. Otherwise it enters
        // one sprite width (converted at 128 pixels per unit) past the left edge moving right. The
        // sign of velocityX below follows from startX.
        if (leftSide)
            startX = boardWidth - 1;
        else
            startX = -(((barrelFrames[0][2] << 16) / 128)) + 1;
        int slot;
        // If all ten slots are in use, nothing is spawned; leftSide is not toggled and
        // targetTotal is not raised.
        for (slot = 0; slot < 10; slot++) {
            if (!barrels[slot].active)
                break;
            if (slot == 9)
                return;
        }
        barrels[slot].coins = 0;
        leftSide = !leftSide;
        barrels[slot].posX = startX;
        barrels[slot].altitude = (82 << 16) / 45;
        barrels[slot].paused = false;
        if (startX <= 0)
            barrels[slot].velocityX = 7936;
        else
            barrels[slot].velocityX = -7936;
        targetTotal++;
        barrels[slot].active = true;
        barrels[slot].fallSpeed = 0;
        barrels[slot].rollStage = 0;
        barrels[slot].pauseTime = 0L;
        barrels[slot].rollTime = 0L;
        barrels[slot].contactTime = 0L;
        barrels[slot].damage = 0;
        lastEventTime = currentTime;
    }

    private void resolveBarrelHits(GameEngine fighter) {

        short part = 0;

        if ((state & 0x400) == 0)
            return;

        if ((lastHitTime != 0L) || (paused))
            return;

        // At frames 0 and 5 the per-barrel alive marks are cleared, so each barrel can be struck
        // once more by the next move.
        if ((fighter.action == 0) || (fighter.action == 5)) {
            for (int barrel = 0; barrel < 10; barrel++)
                barrels[barrel].struck = false;
        }

        // Move data comes from player rather than fighter, so fighter only decides the frame-0/5 reset
        // above.
        short moveIndex;
        // 255 marks a tick with no move, so nothing can hit.
        if ((moveIndex = player.actions[player.action][player.step]) == 255)
            return;
        short moveInfo = player.actions[player.action][8];

        int hitCount = 0;
        // The damage default is the last two digits of moveInfo, so 1234 gives 34.
        int damage = moveInfo % 100;

        // The extra last pass checks the projectile instead of a body part.
        for (int partIndex = 0; partIndex < player.frameBoxes[moveIndex][4] + 1; partIndex++) {
            if (partIndex == player.frameBoxes[moveIndex][4]) {
                // These are breaks rather than returns, so skipping the projectile pass still lets
                // the barrel contact loop below run.
                if ((state & 0x200) != 0)
                    break;
                if (player.projectile.frame == 127)
                    break;
                // The projectile only counts when state is exactly 1153, with its z within 0.5 of
                // player2.posX in 16.16.
                if (state != 1153)
                    break;
                if (absValue(player.projectile.posX - player2.posX) > 32768)
                    break;
            } else {
                part = player.frameBoxes[moveIndex][partIndex];
                short partType = player.boxes[part][6];
                // Only part types 1, 4, 7, 8, 9, 11, 12 and 14 can deal hits.
                if (partType != 1 && partType != 4 && partType != 7 && partType != 8 && partType != 9 && partType != 11
                        && partType != 12 && partType != 14)
                    continue;
            }
            for (int barrelIndex = 0; barrelIndex < 10; barrelIndex++) {
                // alive marks a barrel already struck since the last reset at frame 0 or 5, and
                // that blocks a second hit from the same move.
                if ((!barrels[barrelIndex].active) || (barrels[barrelIndex].rollStage < 1) || (barrels[barrelIndex].struck))
                    continue;
                short boxW = barrelFrames[0][2];
                short boxH = barrelFrames[0][3];

                int attackY, attackH, attackW, attackX;
                if (partIndex == player.frameBoxes[moveIndex][4]) {

                    // A zero code means this state has no hitbox. Because this is the last pass,
                    // leaving the barrel loop also ends the part loop.
                    if ((damage = animTable2[player.projectile.animation][2]) == 0)
                        break;
                    damage %= 100;
                    attackY = player.projectile.screenY
                            + animationData[player.projectile.animation][player.projectile.frame][5];
                    attackH = animationData[player.projectile.animation][player.projectile.frame][3];
                    // Outside state 7, the box spans from the frame centre to reachX whichever
                    // side is nearer. A centre at 100 with reachX 140 gives x 100 and width 40.
                    if (player.projectile.animation != 7) {
                        int hitCentre = player.projectile.screenX
                                + ((player.projectile.facing == 0) ? (animationData[player.projectile.animation][player.projectile.frame][4])
                                        : (animationData[player.projectile.animation][player.projectile.frame][6]))
                                + (animationData[player.projectile.animation][player.projectile.frame][2] / 2);
                        attackW = absValue(player.projectile.reachX - hitCentre);
                        attackX = minValue(player.projectile.reachX, hitCentre);
                    } else {

                        attackX = player.projectile.screenX
                                + ((player.projectile.facing == 0) ? (animationData[player.projectile.animation][player.projectile.frame][4])
                                        : (animationData[player.projectile.animation][player.projectile.frame][6]));
                        attackW = animationData[player.projectile.animation][player.projectile.frame][2];
                    }
                } else {
                    attackW = player.boxes[part][2];
                    attackH = player.boxes[part][3];
                    // With facing set, the part is mirrored: its offset is subtracted from
                    // attackTable[player.character][2] and its own width is taken off. For example,
                    // score 50, offset 10, table width 40 and part width 8 give 72.
                    if (player.facing == 0) {
                        attackX = cameraX + player.screenX + player.boxes[part][4];
                        attackY = player.screenY - player.boxes[part][3] + player.boxes[part][5];
                    } else {
                        attackX = cameraX + player.screenX - player.boxes[part][4] + attackTable[player.character][2]
                                - player.boxes[part][2];
                        attackY = player.screenY - player.boxes[part][3] + player.boxes[part][5];
                    }
                }
                int targetX = cameraX + barrels[barrelIndex].posX * stageWidth / boardWidth;
                // The barrel top is the ground line (groundY + viewHeight - 10), minus its height
                // converted back to pixels, minus the sprite height.
                if (boxesOverlap(attackX, attackY, attackW, attackH, targetX, groundY + viewHeight - 10
                        - (barrels[barrelIndex].altitude * 45 >> 16) - barrelFrames[0][3], boxW, boxH)) {
                    barrels[barrelIndex].damage = barrels[barrelIndex].damage + damage;
                    // Setting lastHitTime only blocks later calls through the check at the top.
                    // Within this call the loops keep going, so several barrels can be hit at
                    // once.
                    lastHitTime = currentTime;
                    barrels[barrelIndex].struck = true;
                    player.attackConnected = true;
                    // A barrel breaks once its accumulated damage passes 12. That pays 1000 and
                    // spawns two debris pieces, the second offset by the width of barrelFrames row
                    // 8.
                    if (barrels[barrelIndex].damage > 12) {
                        barrels[barrelIndex].active = false;
                        targetCount++;
                        int hitX = targetX;
                        int hitY = (barrels[barrelIndex].altitude * 45 >> 16)
                                + barrelFrames[0][3];
                        bonusScore += 1000;
                        spawnEffect(hitX, hitY, 5);
                        spawnEffect(hitX + barrelFrames[8][2], hitY, 6);
                    } else {
                        bonusScore += 100;
                    }
                    // After the projectile connects, its projectile move on to the next state from
                    // frame 0.
                    if (partIndex == player.frameBoxes[moveIndex][4]) {
                        player.projectile.frame = 0;
                        player.projectile.progress = 0;
                        player.projectile.velocity = 0;
                        player.projectile.animation++;
                    }
                }
            }

        }

        for (int barrelIndex = 0; barrelIndex < 10; barrelIndex++) {
            if ((!barrels[barrelIndex].active) || (barrels[barrelIndex].rollStage < 1))
                continue;

            int hitFound = 0;

            for (int partCounter = 0; partCounter < player.frameBoxes[moveIndex][4]; partCounter++) {
                short partId = player.frameBoxes[moveIndex][partCounter];
                short partW = player.boxes[partId][2];
                short partH = player.boxes[partId][3];
                short boxW2 = barrelFrames[0][2];
                short boxH2 = barrelFrames[0][3];
                int partX, partY;

                if (player.facing == 0) {
                    partX = cameraX + player.screenX + player.boxes[partId][4];
                    partY = player.screenY - player.boxes[partId][3] + player.boxes[partId][5];
                } else {
                    partX = cameraX + player.screenX - player.boxes[partId][4] + attackTable[player.character][2]
                            - player.boxes[partId][2];
                    partY = player.screenY - player.boxes[partId][3] + player.boxes[partId][5];
                }

                if (boxesOverlap(partX, partY, partW, partH,

                        cameraX + barrels[barrelIndex].posX * stageWidth / boardWidth,
                        groundY + viewHeight - 10 - (barrels[barrelIndex].altitude * 45 >> 16) - barrelFrames[0][3], boxW2,
                        boxH2))
                    hitFound = 1;
            }
            // Time spent touching a barrel accumulates; too long knocks the player back.
            if (hitFound != 0) {

                barrels[barrelIndex].contactTime += deltaTime;

            } else
                barrels[barrelIndex].contactTime = 0L;

            // While the player is already at stance 6, contact timers are zeroed, so a
            // knockback cannot retrigger until that state ends.
            if (player.stance != 6) {

                // Contact has to total more than 550 of accumulated deltaTime before the knockback
                // applies.
                if (barrels[barrelIndex].contactTime > 550L) {
                    {

                        player.stance = 6;
                        player.velocityX = -1500;
                        player.velocityY = 4000;
                        player.altitude = 1;
                        setAction(player, (byte) 29);
                        lastHitTime = currentTime;
                        player.held = false;

                    }
                }
            } else
                barrels[barrelIndex].contactTime = 0L;
        }
        return;
    }

    private void resolveBrickHits() {
        short part = 0;

        if ((state & 0x400) == 0)
            return;

        if ((lastHitTime != 0L) || (paused))
            return;
        // groundHitLanded is set by a registered hit, so further pose hits are blocked until something
        // else clears it.
        if (player.groundHitLanded)
            return;
        short moveIndex;
        // 255 marks a tick with no move, so nothing can hit.
        if ((moveIndex = player.actions[player.action][player.step]) == 255)
            return;
        short moveInfo = player.actions[player.action][8];

        int hitCount = 0;
        int specialFlag = 0;
        int damage = moveInfo % 100;

        for (int partIndex = 0; partIndex < player.frameBoxes[moveIndex][4] + 1; partIndex++) {
            if (partIndex == player.frameBoxes[moveIndex][4]) {
                if ((state & 0x200) != 0)
                    return;
                if (player.projectile.frame == 127)
                    return;
                if (state != 1153)
                    return;
                if (absValue(player.projectile.posX - player2.posX) > 32768)
                    return;
            } else {
                // Negative or 255 entries are empty part slots.
                if ((part = player.frameBoxes[moveIndex][partIndex]) < 0 || part == 255)
                    continue;
                short partType = player.boxes[part][6];
                if (partType != 1 && partType != 4 && partType != 7 && partType != 8 && partType != 9 && partType != 11
                        && partType != 12 && partType != 14)
                    continue;
            }
            // Boxes 0 to 2 are never hit targets.
            for (int boxIndex = 0; boxIndex < 11; boxIndex++) {
                if (!carState.partShown[boxIndex])
                    continue;
                if (boxIndex == 0 || boxIndex == 1 || boxIndex == 2)
                    continue;
                short hitW = brickFrames[boxIndex][2];
                short hitH = brickFrames[boxIndex][3];
                int hitX = player2.screenX + brickFrames[boxIndex][4];
                // Every box y is taken relative to the height of box 3.
                int hitY = player2.screenY + brickFrames[boxIndex][5] - brickFrames[3][3];

                int attackY, attackH, attackW, attackX;
                if (partIndex == player.frameBoxes[moveIndex][4]) {
                    int animCode;
                    if ((animCode = animTable2[player.projectile.animation][2]) == 0)
                        return;
                    damage = animCode % 100;
                    attackY = player.projectile.screenY
                            + animationData[player.projectile.animation][player.projectile.frame][5];
                    attackH = animationData[player.projectile.animation][player.projectile.frame][3];
                    if (player.projectile.animation != 7) {
                        int hitCentre = player.projectile.screenX
                                + ((player.projectile.facing == 0) ? (animationData[player.projectile.animation][player.projectile.frame][4])
                                        : (animationData[player.projectile.animation][player.projectile.frame][6]))
                                + (animationData[player.projectile.animation][player.projectile.frame][2] / 2);
                        attackW = absValue(player.projectile.reachX - hitCentre);
                        attackX = minValue(player.projectile.reachX, hitCentre);
                    } else {

                        attackX = player.projectile.screenX
                                + ((player.projectile.facing == 0) ? (animationData[player.projectile.animation][player.projectile.frame][4])
                                        : (animationData[player.projectile.animation][player.projectile.frame][6]));
                        attackW = animationData[player.projectile.animation][player.projectile.frame][2];
                    }
                } else {
                    attackW = player.boxes[part][2];
                    attackH = player.boxes[part][3];
                    if (player.facing == 0) {
                        // Unlike the barrel checks, no cameraX is added here. Both boxes share the
                        // space of player.screenX and player2.screenX, and cameraX is only added when
                        // effects are spawned.
                        attackX = player.screenX + player.boxes[part][4];
                        attackY = player.screenY - player.boxes[part][3] + player.boxes[part][5];
                    } else {
                        attackX = player.screenX - player.boxes[part][4] + attackTable[player.character][2]
                                - player.boxes[part][2];
                        attackY = player.screenY - player.boxes[part][3] + player.boxes[part][5];
                    }
                }
                if (boxesOverlap(attackX, attackY, attackW, attackH, hitX, hitY, hitW, hitH)) {
                    short kind = brickFrames[boxIndex][6];
                    int centreX = hitX + brickFrames[boxIndex][2] / 2;
                    // player2.altitude is turned from 16.16 into pixels at 45 per unit, matching the y
                    // scale spawnEffect divides back out.
                    int centreY = (player2.altitude * 45 >> 16) - brickFrames[boxIndex][5]
                            + brickFrames[boxIndex][3];

                    if (partIndex == player.frameBoxes[moveIndex][4]) {
                        player.projectile.frame = 0;
                        player.projectile.progress = 0;
                        player.projectile.velocity = 0;
                        player.projectile.animation++;
                    }
                    // Each damage meter counts up to 90; crossing a multiple of 45 gives a bonus.
                    switch (kind) {
                        case 0:
                            // The meter is only checked below 90 before damage is added, so it can
                            // end above 90; for example, 85 plus 20 gives 105. A bonus fires when
                            // the value moves into a higher multiple of 45, e.g. 40 plus 10 gives
                            // 50.
                            if (carState.meter0 < 90) {
                                int oldLevel = carState.meter0 / 45;
                                carState.meter0 += damage;
                                if (carState.meter0 / 45 > oldLevel)
                                    specialFlag = 1;
                                player.groundHitLanded = true;
                            }
                            break;
                        case 1:
                            if (carState.meter1 < 90) {
                                int oldLevel = carState.meter1 / 45;
                                carState.meter1 += damage;
                                if (carState.meter1 / 45 > oldLevel)
                                    specialFlag = 1;
                                player.groundHitLanded = true;
                            }
                            break;
                        case 2:
                            // The score meter only fills once the mode, lives and level meters
                            // have all reached 90.
                            if (carState.meter2 < 90 && carState.meter0 >= 90 && carState.meter1 >= 90
                                    && carState.meter3 >= 90) {
                                int oldLevel = carState.meter2 / 45;
                                carState.meter2 += damage;
                                if (carState.meter2 / 45 > oldLevel)
                                    specialFlag = 1;
                                player.groundHitLanded = true;
                            }
                            break;
                        case 3:
                            if (carState.meter3 < 90) {
                                int oldLevel = carState.meter3 / 45;
                                carState.meter3 += damage;
                                if (carState.meter3 / 45 > oldLevel)
                                    specialFlag = 1;
                                player.groundHitLanded = true;
                            }
                            break;
                        default:
                            break;
                    }
                    if (player.groundHitLanded) {
                        bonusScore += 100;
                        player.attackConnected = true;
                        lastHitTime = currentTime;
                        spawnEffect(centreX + cameraX, centreY, 3);
                        spawnEffect(centreX + cameraX, centreY, 4);
                        if (specialFlag != 0) {
                            bonusScore += 500;
                            spawnEffect(centreX - (nextRandomByte() & 0xF) + cameraX,
                                    centreY + (nextRandomByte() & 0x1F), 3);
                            spawnEffect(centreX + (nextRandomByte() & 0xF) + cameraX,
                                    centreY + (nextRandomByte() & 0x1F), 4);
                        }
                        // Only the first hit that changes a meter counts per call. A box whose
                        // meter is already full sets no groundHitLanded, so the loops go on to the next
                        // box or part.
                        return;
                    }
                }
            }

        }
        return;
    }

    // Checks the player's hit parts (and its projectile) against the opponent's hotspots.
    // A hotspot hit raises one of the three counters in carState by the hit's value, adds
    // 100 points, spawns an effect and, when a counter crosses a multiple of 40, adds a
    // 500-point bonus with extra effects.
    private void resolveCarHits() {
        short part = 0;
        int comboHit = 0;
        // The player cannot score again until lastHitTime is cleared. It is set when a hit lands
        // below, and groundHitLanded also blocks this method until it is reset.
        if ((this.state & 1024) == 0 || this.lastHitTime != 0L || this.paused || this.player.groundHitLanded) {
            return;
        }
        short shotFrame = this.player.actions[this.player.action][this.player.step];
        if (shotFrame == 255) {
            return;
        }
        short damageKind = this.player.actions[this.player.action][8];
        // The hit value is the last two decimal digits of the frame's damage code, for example 312
        // gives 12.
        int gemValue = damageKind % 100;
        // The loop runs one pass more than the frame has hit parts. That extra pass checks the
        // projectile, so a frame with 3 parts makes passes 0 to 3.
        for (int partIndex = 0; partIndex < this.player.frameBoxes[shotFrame][4] + 1; ++partIndex) {
            if (partIndex == this.player.frameBoxes[shotFrame][4]) {
                // the last pass checks the projectile instead of a body part
                if ((this.state & 512) != 0 || this.player.projectile.frame == 127) {
                    return;
                }
                if (this.state != 1153) {
                    return;
                }
                if (absValue(this.player.projectile.posX - this.player2.posX) > 32768) {
                    return;
                }
            } else {
                part = this.player.frameBoxes[shotFrame][partIndex];
                short partId;
                if (!((partId = this.player.boxes[part][6]) == 1 || partId == 4 || partId == 7 || partId == 8 || partId == 9 || partId == 11 || partId == 12 || partId == 14)) {
                    continue;
                }
            }
            for (int animIndex = 0; animIndex < 18; ++animIndex) {
                if (!this.carState.partShown[animIndex] || animIndex == 0 || animIndex == 11 || animIndex == 12 || animIndex == 13) {
                    continue;
                }
                int hitWidth = this.player.boxes[part][2];
                short hitHeight = this.player.boxes[part][3];
                short animWidth = GameController.carFrames[animIndex][2];
                short animHeight = GameController.carFrames[animIndex][3];
                int hitPosX;
                int hitPosY;
                if (partIndex == this.player.frameBoxes[shotFrame][4]) {
                    // A projectile stage with power 0 cannot hit. Its own power code replaces the
                    // body value, again taken modulo 100.
                    if ((gemValue = GameController.animTable2[this.player.projectile.animation][2]) == 0) {
                        return;
                    }
                    gemValue %= 100;
                    hitPosY = this.player.projectile.screenY + GameController.animationData[this.player.projectile.animation][this.player.projectile.frame][5];
                    hitHeight = GameController.animationData[this.player.projectile.animation][this.player.projectile.frame][3];
                    if (this.player.projectile.animation != 7) {
                        // The box runs from the projectile's reachX coordinate to the middle of
                        // its current frame. Whichever of the two is smaller becomes x, so the box
                        // is correct in either direction. Stage 7 uses its fixed frame box
                        // instead.
                        int frontEdge = this.player.projectile.screenX + (this.player.projectile.facing == 0 ? GameController.animationData[this.player.projectile.animation][this.player.projectile.frame][4] : GameController.animationData[this.player.projectile.animation][this.player.projectile.frame][6]) + GameController.animationData[this.player.projectile.animation][this.player.projectile.frame][2] / 2;
                        hitWidth = absValue(this.player.projectile.reachX - frontEdge);
                        hitPosX = minValue(this.player.projectile.reachX, frontEdge);
                    } else {
                        hitPosX = this.player.projectile.screenX + (this.player.projectile.facing == 0 ? GameController.animationData[this.player.projectile.animation][this.player.projectile.frame][4] : GameController.animationData[this.player.projectile.animation][this.player.projectile.frame][6]);
                        hitWidth = GameController.animationData[this.player.projectile.animation][this.player.projectile.frame][2];
                    }
                } else {
                    // When facing is nonzero, the part is mirrored inside the frame: x = origin -
                    // offset + frame width - part width.
                    if (this.player.facing == 0) {
                        hitPosX = this.player.screenX + this.player.boxes[part][4];
                        hitPosY = this.player.screenY - this.player.boxes[part][3] + this.player.boxes[part][5];
                    } else {
                        hitPosX = this.player.screenX - this.player.boxes[part][4] + GameController.attackTable[this.player.character][2] - this.player.boxes[part][2];
                        hitPosY = this.player.screenY - this.player.boxes[part][3] + this.player.boxes[part][5];
                    }
                }
                // The hotspot's y is measured from the opponent's position, moved by its own
                // offset and lifted by the height of hotspot 0.
                if (!boxesOverlap(hitPosX, hitPosY, hitWidth, hitHeight, this.player2.screenX + GameController.carFrames[animIndex][4], this.player2.screenY + GameController.carFrames[animIndex][5] - GameController.carFrames[0][3], animWidth, animHeight)) continue;
                short damageType = GameController.carFrames[animIndex][6];
                // The opponent's position is scaled from board units to stage pixels before the
                // camera offset is added. Multiplying before dividing keeps precision, for example
                // 32000 * 240 / 64000 = 120.
                int sourceX = this.cameraX + this.player2.posX * this.stageWidth / this.boardWidth + GameController.carFrames[animIndex][4] + GameController.carFrames[animIndex][2] / 2;
                // altitude is 16.16 fixed point scaled by 45, so 65536 gives 45 pixels.
                int sourceY = (this.player2.altitude * 45 >> 16) + GameController.carFrames[0][3] - GameController.carFrames[animIndex][5];
                switch (damageType) {
                    case 0: {
                        if (this.carState.meter0 < 40) {
                            // mode is below 40 here, so milestone is always 0. The combo fires on
                            // the hit that takes mode to 40 or more, for example 35 + 12 = 47.
                            int milestone = this.carState.meter0 / 40;
                            this.carState.meter0 += gemValue;
                            if (this.carState.meter0 / 40 > milestone) {
                                comboHit = 1;
                            }
                            this.player.groundHitLanded = true;
                        }
                        break;
                    }
                    case 1: {
                        if (this.carState.meter1 < 40) {
                            int milestone = this.carState.meter1 / 40;
                            this.carState.meter1 += gemValue;
                            if (this.carState.meter1 / 40 > milestone) {
                                comboHit = 1;
                            }
                            this.player.groundHitLanded = true;
                        }
                        break;
                    }
                    case 2: {
                        // This counter only fills once both other counters are at least 40. The
                        // bonus fires on every crossing of a multiple of 40, for example 78 + 5 =
                        // 83 crosses 80.
                        if (this.carState.meter0 < 40 || this.carState.meter1 < 40) break;
                        int milestone = this.carState.meter2 / 40;
                        this.carState.meter2 += gemValue;
                        if (this.carState.meter2 / 40 > milestone) {
                            comboHit = 1;
                        }
                        this.player.groundHitLanded = true;
                        break;
                    }
                    default:
                        break;
                }
                // groundHitLanded is set only when a counter actually grew. A hotspot whose counter is
                // full, or a type-2 hotspot before both other counters reach 40, is skipped, and
                // the scan goes on to the next hotspot.
                if (!this.player.groundHitLanded) continue;
                // A projectile that scored is consumed. Its frame, speed and damage are reset, and
                // it moves on to its next stage.
                if (partIndex == this.player.frameBoxes[shotFrame][4]) {
                    this.player.projectile.frame = 0;
                    this.player.projectile.progress = 0;
                    this.player.projectile.velocity = 0;
                    ++this.player.projectile.animation;
                }
                this.carState.shakeTime = 500L;
                this.player.attackConnected = true;
                this.bonusScore += 100;
                // hitFromRight records which side of the opponent the player was on when the hit landed.
                if (this.player.posX < this.player2.posX) {
                    this.carState.hitFromRight = false;
                } else {
                    this.carState.hitFromRight = true;
                }
                this.lastHitTime = this.currentTime;
                this.spawnEffect(sourceX, sourceY, 1);
                // Only the first hotspot hit counts. The method returns after it, so one call
                // never scores twice.
                if (comboHit == 0) return;
                this.bonusScore += 500;
                // The extra effects are jittered by 0 to 15 pixels around the hit point.
                this.spawnEffect(sourceX - (this.nextRandomByte() & 0xF), sourceY + (this.nextRandomByte() & 0xF), 1);
                this.spawnEffect(sourceX, sourceY, 2);
                this.spawnEffect(sourceX + (this.nextRandomByte() & 0xF), sourceY + (this.nextRandomByte() & 0xF), 2);
                return;
            }
        }
    }

    // Resolves body contact between the two characters in both directions and applies the results.
    private void resolveBodyCollision(GameEngine first, GameEngine second) {
        if ((this.state & 512) != 0) {
            return;
        }
        // Characters in speed levels 6 to 8, or in frames 29 to 31 or 44, take no body contact.
        // Neither does a level-5 character with altitude above 0.
        if (first.stance != 6 && second.stance != 6 && first.stance != 7 && second.stance != 7 && first.stance != 8 && second.stance != 8) {
            if (first.action != 29 && second.action != 29 && first.action != 30 && second.action != 30 && first.action != 31 && second.action != 31 && first.action != 44
                    && second.action != 44) {
                if (first.stance == 5 && first.altitude > 0 || second.stance == 5 && second.altitude > 0) {
                    return;
                }
                // Both directions are resolved before either result is applied. This makes the
                // exchange simultaneous, so each side sees the other's state from before the hit.
                this.resolveHit(first, second, this.defendResultA, this.defendResultB, this.defendResultC, this.defendResultD);
                this.resolveHit(second, first, this.attackResultA, this.attackResultB, this.attackResultC, this.attackResultD);
                // The results for first come from second's attack, and the reverse for second.
                this.applyAttack(first, this.attackResultA[0], this.attackResultB[0], this.attackResultC[0], this.attackResultD[0]);
                this.applyAttack(second, this.defendResultA[0], this.defendResultB[0], this.defendResultC[0], this.defendResultD[0]);
                // Only the first result of each direction marks a hit time.
                if (this.attackResultA[0] != 0 || this.defendResultA[0] != 0) {
                    this.lastHitTime = this.currentTime;
                }
                return;
            }
            return;
        }
    }

    // Checks the shooter's projectile against the target's body parts and applies the hit.
    private void resolveProjectileHit(GameEngine shooter, GameEngine target) {
        if ((this.state & 512) != 0) {
            return;
        }
        if (shooter.projectile.frame == 127) {
            return;
        }
        if (this.state == 1154) {
            return;
        }
        if (absValue(shooter.projectile.posX - target.posX) > 32768) {
            return;
        }
        if (target.stance != 6 && target.stance != 7 && target.stance != 8) {
            if (target.action != 29 && target.action != 30 && target.action != 31 && target.action != 44) {
                if (target.stance == 5 && target.altitude > 0) {
                    return;
                }
                int power;
                if ((power = GameController.animTable2[shooter.projectile.animation][2]) == 0) {
                    return;
                }
                // A target in posture 2 is put into action 7 or 6, depending on its speed level
                // and frame, before the hit is measured.
                if (target.guardState == 2) {
                    if (target.stance != 0 && (target.stance != 5 || target.action != 27)) {
                        if (target.stance == 1 || target.stance == 5 && target.action == 28) {
                            this.setAction(target, (byte) 6);
                            target.velocityX = 0;
                        }
                    } else {
                        this.setAction(target, (byte) 7);
                        target.velocityX = 0;
                    }
                }
                // 0: no contact, 1: ordinary hit, -2: blocked
                int damage = 0;
                int hitY = shooter.projectile.screenY + GameController.animationData[shooter.projectile.animation][shooter.projectile.frame][5];
                byte hitHeight = GameController.animationData[shooter.projectile.animation][shooter.projectile.frame][3];
                int hitWidth;
                int hitX;
                if (shooter.projectile.animation != 7) {
                    int frontEdge = shooter.projectile.screenX + (shooter.projectile.facing == 0 ? GameController.animationData[shooter.projectile.animation][shooter.projectile.frame][4] : GameController.animationData[shooter.projectile.animation][shooter.projectile.frame][6])
                            + GameController.animationData[shooter.projectile.animation][shooter.projectile.frame][2] / 2;
                    hitWidth = absValue(shooter.projectile.reachX - frontEdge);
                    hitX = minValue(shooter.projectile.reachX, frontEdge);
                } else {
                    hitX = shooter.projectile.screenX + (shooter.projectile.facing == 0 ? GameController.animationData[shooter.projectile.animation][shooter.projectile.frame][4] : GameController.animationData[shooter.projectile.animation][shooter.projectile.frame][6]);
                    hitWidth = GameController.animationData[shooter.projectile.animation][shooter.projectile.frame][2];
                }
                short targetFrame = target.actions[target.action][target.step];
                for (int partIndex = 0; partIndex < target.frameBoxes[targetFrame][4]; partIndex++) {
                    short part = target.frameBoxes[targetFrame][partIndex];
                    // Parts of kind 3, 4 and 5 cannot be hit by projectiles.
                    if (target.boxes[part][6] != 3 && target.boxes[part][6] != 4 && target.boxes[part][6] != 5) {
                        short partWidth = target.boxes[part][2];
                        short partHeight = target.boxes[part][3];
                        int partX;
                        int partY;
                        if (target.facing == 0) {
                            partX = target.screenX + target.boxes[part][4];
                            partY = target.screenY - target.boxes[part][3] + target.boxes[part][5];
                        } else {
                            partX = target.screenX - target.boxes[part][4] + GameController.attackTable[target.character][2] - target.boxes[part][2];
                            partY = target.screenY - target.boxes[part][3] + target.boxes[part][5];
                        }
                        if (boxesOverlap(hitX, hitY, hitWidth, hitHeight, partX, partY, partWidth, partHeight)) {
                            // Kinds 2 and 10 block. A block is sticky: once damage is -2, a later
                            // ordinary part cannot turn it back into 1.
                            if (target.boxes[part][6] != 2 && target.boxes[part][6] != 10) {
                                if (damage != -2) {
                                    damage = 1;
                                }
                            } else {
                                damage = -2;
                            }
                            if (shooter.projectile.animation == 4 || shooter.projectile.animation == 7) {
                                target.loading = true;
                            }
                            if (shooter.projectile.animation == 23) {
                                target.ready = true;
                            }
                        }
                    }
                }
                if (damage == 0) {
                    return;
                }
                // Frames 6 and 7 always count as blocking, even if an ordinary part was touched.
                if (target.action == 7 || target.action == 6) {
                    damage = -2;
                }
                // Power codes above 100 or 300 carry the damage in their remainder: 312 gives 12
                // and 150 gives 50. A power of 100 or less leaves the hit at 1.
                if (damage == 1) {
                    if (power > 300) {
                        damage = power - 300;
                    } else if (power > 100) {
                        damage = power - 100;
                    }
                }
                // The last two arguments are -1 because a projectile has no body-contact values.
                this.applyAttack(target, damage, power, -1, -1);
                if (damage > 0) {
                    this.lastHitTime = this.currentTime;
                }
                target.wasHit = true;
                shooter.attackConnected = true;
                // Stage 7 is not consumed on contact. A block jumps it to its final step instead.
                if (shooter.projectile.animation == 7) {
                    if (damage == -2) {
                        shooter.loopCount = shooter.loopLimit - 1;
                    }
                    return;
                }
                shooter.projectile.frame = 0;
                shooter.projectile.progress = 0;
                shooter.projectile.velocity = 0;
                shooter.projectile.animation++;
                return;
            }
            return;
        }
    }

    // When two projectiles that can collide overlap horizontally, both advance to their next stage.
    private void resolveMerge(GameEngine attacker, GameEngine defender) {
        if ((this.state & 512) != 0) {
            return;
        }
        if (attacker.projectile.frame != 127 && defender.projectile.frame != 127) {
            // Both stages need bit 1 of their flags set to be able to cancel each other.
            if ((GameController.animTable2[attacker.projectile.animation][3] & 1) != 0 && (GameController.animTable2[defender.projectile.animation][3] & 1) != 0) {
                int attackerSide;
                if (attacker.projectile.facing == 0) {
                    attackerSide = attacker.projectile.screenX + GameController.animationData[attacker.projectile.animation][attacker.projectile.frame][4];
                } else {
                    attackerSide = attacker.projectile.screenX + GameController.animationData[attacker.projectile.animation][attacker.projectile.frame][6];
                }
                byte attackerWidth = GameController.animationData[attacker.projectile.animation][attacker.projectile.frame][2];
                int defenderSide;
                if (defender.projectile.facing == 0) {
                    defenderSide = defender.projectile.screenX + GameController.animationData[defender.projectile.animation][defender.projectile.frame][4];
                } else {
                    defenderSide = defender.projectile.screenX + GameController.animationData[defender.projectile.animation][defender.projectile.frame][6];
                }
                // Heights and y are 0, so only the horizontal spans are compared.
                if (!boxesOverlap(attackerSide, 0, attackerWidth, 0, defenderSide, 0, GameController.animationData[defender.projectile.animation][defender.projectile.frame][2], 0)) {
                    return;
                }
                attacker.projectile.frame = 0;
                attacker.projectile.progress = 0;
                attacker.projectile.velocity = 0;
                ++attacker.projectile.animation;
                defender.projectile.frame = 0;
                defender.projectile.progress = 0;
                defender.projectile.velocity = 0;
                ++defender.projectile.animation;
                return;
            }
            return;
        }
    }

    // Picks the computer character's next action from its weighted table, based on the
    // distance to its opponent and the opponent's projectile.
    private void chooseAction(GameEngine engine) {
        // The decision time is stamped here. Under state bit 512 it is cleared again, and the
        // scripted modes below apply.
        engine.lastDecisionTime = this.currentTime;
        if ((this.state & 512) != 0) {
            engine.lastDecisionTime = 0L;
            if (this.state == 34715) {
                engine.aiMove = 127;
                return;
            }
            if (engine.posX > 15000 && engine.altitude == 0) {
                engine.aiMove = 30;
                return;
            }
            if (engine.posX < 10000 && engine.altitude == 0) {
                engine.aiMove = 31;
                return;
            }
        }
        if (this.state == 1154) {
            engine.aiMove = 127;
            return;
        }
        if (engine.opponent.projectile.frame != 127) {
            if (engine.opponent.projectile.facing == 0) {
                int spawnDiff;
                // A kind-0 projectile 15000 to 40000 units behind this character forces mode 32. A
                // kind-1 projectile the same distance ahead forces mode 33.
                if ((spawnDiff = engine.posX - engine.opponent.projectile.posX) > 15000 && spawnDiff < 40000) {
                    engine.aiMove = 32;
                    return;
                }
            } else {
                int spawnDiff;
                if (engine.opponent.projectile.facing == 1 && (spawnDiff = engine.opponent.projectile.posX - engine.posX) > 15000 && spawnDiff < 40000) {
                    engine.aiMove = 33;
                    return;
                }
            }
        }
        int totalWeight = 0;
        int candidateCount = 0;
        int gap = absValue(engine.posX - engine.opponent.posX);
        for (int i = 0; i < 30; ++i) {
            // An entry is a candidate only if its range (column 0, in thousands) covers the gap.
            // While the character is at speed level 2, only entries with column 1 equal to 2
            // qualify.
            if (engine.aiMoves[i][0] * 1000 < gap || engine.stance == 2 && engine.aiMoves[i][1] != 2) continue;
            // An entry whose column 3 matches the opponent's speed level counts three times as
            // much.
            if (engine.opponent.stance == engine.aiMoves[i][3]) {
                totalWeight += 3 * engine.aiMoves[i][2];
            } else {
                totalWeight += engine.aiMoves[i][2];
            }
            // candidateIndices holds 30 entries, one for each table row scanned.
            this.candidateIndices[candidateCount] = (byte) i;
            ++candidateCount;
        }
        int roll = this.nextRandomByte();
        // The chance of using the table falls with distance: 192 when close, 64 in the middle
        // range and 10 beyond 40000.
        int threshold = gap > 40000 ? 10 : (gap > 15000 ? 64 : 192);
        if (totalWeight > 0 && roll < threshold) {
            // Four random bytes form one int, which is then reduced into the total weight.
            int pick = absValue(this.nextRandomByte() << 24 | nextRandomByte() << 16 | nextRandomByte() << 8 | nextRandomByte()) % totalWeight;
            int cum = 0;
            // This running sum must use the same weighting as the scan above. Otherwise pick can
            // fall past every candidate and mode keeps its old value.
            for (int i = 0; i < candidateCount; ++i) {
                if (engine.opponent.stance == engine.aiMoves[this.candidateIndices[i]][3]) {
                    cum += 3 * engine.aiMoves[this.candidateIndices[i]][2];
                } else {
                    cum += engine.aiMoves[this.candidateIndices[i]][2];
                }
                if (pick >= cum) continue;
                engine.aiMove = this.candidateIndices[i];
                break;
            }
        } else {
            int combatWeight = (engine.opponent.stance == engine.aiMoves[30][3] ? 3 * engine.aiMoves[30][2] : engine.aiMoves[30][2]) + (engine.opponent.stance == engine.aiMoves[32][3] ? 3 * engine.aiMoves[32][2] : engine.aiMoves[32][2]);
            int secondRoll = this.nextRandomByte() % combatWeight;
            if (secondRoll < (engine.opponent.stance == engine.aiMoves[30][3] ? 3 * engine.aiMoves[30][2] : engine.aiMoves[30][2])) {
                // Modes 30 and 31, and likewise 32 and 33, are the same choice mirrored by which
                // side of the opponent the character stands on.
                if (engine.posX > engine.opponent.posX) {
                    engine.aiMove = 30;
                } else {
                    engine.aiMove = 31;
                }
            } else if (engine.posX > engine.opponent.posX) {
                engine.aiMove = 32;
            } else {
                engine.aiMove = 33;
            }
            // Closer opponents make the direction more likely to flip. Beyond 40000 it never
            // flips.
            int walkChance = gap > 40000 ? 0 : (gap > 15000 ? 64 : 192);
            if (this.nextRandomByte() < walkChance) {
                if (engine.aiMove == 30) {
                    engine.aiMove = 31;
                } else if (engine.aiMove == 31) {
                    engine.aiMove = 30;
                } else if (engine.aiMove == 32) {
                    engine.aiMove = 33;
                } else if (engine.aiMove == 33) {
                    engine.aiMove = 32;
                }
            }
        }
        // Under state bit 512, the directional modes 30 and 31 are replaced by 127.
        if ((this.state & 512) != 0 && (engine.aiMove == 30 || engine.aiMove == 31)) {
            engine.aiMove = 127;
        }
    }

    /**
     * Runs one decision step for one fighter. A fighter with cpuControlled false is driven by input
     * checks (matchSequence, isGlyphReady and the note queue). A fighter with cpuControlled true is
     * driven by fighter.aiMove, which chooseAction fills and this method sets back to 127 once a
     * move is taken. The order is fixed: early exits, an optional fresh choice, throw range, the
     * per-character special moves, the plain moves by stance, and for cpuControlled fighters a final
     * guardIntent decision. Moving a step changes which state the later steps see.
     */
    private void updateFighter(GameEngine fighter)
    {
        int noteCount = 0;
        // Reset on every call, so every early return below leaves guardIntent 0 and fastMode false.
        // Only later steps raise guardIntent to 1.
        fighter.guardIntent = 0;
        fighter.fastMode = false;
        // Bit 0x200 of state stops input-driven fighters here entirely. Computer fighters carry
        // on, but further down they lose both range flags, so they cannot start a range-gated
        // throw in that state.
        if( ( state & 0x200 ) != 0 && !fighter.cpuControlled )
        {
            return;
        }
        // No decisions are made until 2000 has passed since dizzyTime. A fighter sitting in
        // stance 9 during that window is dropped to 0 and given action 47 instead of being
        // handled further down.
        if( currentTime - fighter.dizzyTime < 2000L )
        {
            if( fighter.stance == 9 )
            {
                fighter.stance = 0;
                setAction( fighter, (byte) 47 );
            }
            return;
        }
        // aiDelays is indexed by countFreeSlots(), so it needs an entry for every value that
        // call can return. A cpuControlled fighter picks a new move only once the time since elapsed
        // reaches that entry.
        if( fighter.cpuControlled && currentTime - fighter.lastDecisionTime >= aiDelays[countFreeSlots()] )
        {
            chooseAction( fighter );
        }
        // If either fighter is in stance 7, a cpuControlled fighter's pending move is dropped.
        // This runs before the airborne and busy checks, so the drop happens even on frames where
        // nothing else is decided. The throw in case 2 is one place that puts an opponent into
        // stance 7.
        if( fighter.cpuControlled && ( player.stance == 7 || player2.stance == 7 ) )
        {
            fighter.aiMove = 127;
        }
        // An airborne fighter is marked busy, which ends the call at the next busy test. On the
        // ground, stance 2 with a frame outside 32..41 is forced into action 20 before
        // anything else is tried.
        if( isAirborne( fighter ) )
        {
            fighter.busy = true;
        }
        else
        {
            if( fighter.stance == 2 && ( fighter.action < 32 || fighter.action > 41 ) )
            {
                setAction( fighter, (byte) 20 );
            }
        }
        // busy means a move is already running, and nothing below may start another. This
        // method only ever sets it to true, never back to false.
        if( fighter.busy )
        {
            return;
        }
        // stance 3 takes no new move at all, not even the plain ones further down.
        if( fighter.stance == 3 )
        {
            return;
        }
        boolean nearHit;
        boolean farHit;
        // Throw range is only worked out when challengeType is 0. At any other level both flags stay
        // false and every branch that needs them stays shut. The two ranges never overlap. With a
        // grounded opponent, a gap of 3000 sets nearHit only, 6000 sets farHit only, and 9000 sets
        // neither. An airborne opponent clears both, so farHit true always means a gap from 4096
        // up to but not including 8192.
        if( challengeType == 0 )
        {
            nearHit = getFighterGap() < 4096 && !isAirborne( fighter.opponent );
            if( !nearHit )
            {
                farHit = getFighterGap() < 8192 && !isAirborne( fighter.opponent );
            }
            else
            {
                farHit = false;
            }
        }
        else
        {
            nearHit = false;
            farHit = false;
        }
        // A move that clears this flag leaves the input queue as it is when it fires. Every other
        // special move that sets busy clears the queue before returning.
        boolean resetQueue = true;
        // This is handled after the range flags are known, because a cpuControlled fighter with no
        // pending move (mode 127) may choose one at once when the opponent is in either range.
        // stance goes back to 0 whether or not a choice is made.
        if( fighter.stance == 9 )
        {
            if( fighter.cpuControlled && fighter.aiMove == 127 && ( nearHit || farHit ) )
            {
                chooseAction( fighter );
            }
            fighter.stance = 0;
        }
        // The count is taken before the switch so it survives resetKeyHistory and can be written
        // back into attackKey on the way out. keyHistory[historyIndex] must exist. Computer
        // fighters leave it at 0 and never store it.
        if( !fighter.cpuControlled )
        {
            noteCount = keyHistory[historyIndex].key;
        }
        // Only cpuControlled fighters reach this point with bit 0x200 set, since the others returned
        // at the top. Clearing the flags here, after stance 9 has been handled, still lets
        // that handling see the true range.
        if( ( state & 0x200 ) != 0 )
        {
            farHit = nearHit = false;
        }
        // Moves and throws that depend on fighter.character
        switch( fighter.character )
        {
            // Each case is one else-if chain, so at most one special move starts per call, and the
            // first branch whose whole test passes wins. A later branch keyed to the same mode
            // number fires only when an earlier one's other conditions fail. An input fighter's
            // branch tests matchSequence with four steps, the fighter's facing, a value of 0, 1 or
            // 1000, and a window. Shorter sequences pad their tail with 127. A cpuControlled
            // fighter's branch fires on a fixed mode number instead. Cases 0 and 1 share this
            // chain. The branches that test character == 0 come first, so for character 0 modes 20, 21 and 22
            // give action 39 and only fall through to the action 32 branches when their other
            // tests fail.
            case 0:
            case 1:
                // The window narrows as the last button step rises: step 6 goes with 500, 7 with
                // 350 and 8 with 250. Damage grows in the same order: 1526, 2344, 3125. This tier
                // fires only while projectile.frame holds 127.
                if( fighter.character == 0 && ( fighter.stance == 0 || fighter.stance == 1 ) && fighter.projectile.frame == 127
                        && ( ( !fighter.cpuControlled && matchSequence( (byte) 0, (byte) 3, (byte) 1, (byte) 6, fighter.facing, 0, 500 ) )
                        || ( fighter.cpuControlled && fighter.aiMove == 20 ) ) )
                {
                    setAction( fighter, (byte) 39 );
                    fighter.busy = true;
                    fighter.loopLimit = 5;
                    fighter.velocityX = 0;
                    fighter.projectile.velocity = 1526;
                }
                else if( fighter.character == 0 && ( fighter.stance == 0 || fighter.stance == 1 ) && fighter.projectile.frame == 127
                        && ( ( !fighter.cpuControlled && matchSequence( (byte) 0, (byte) 3, (byte) 1, (byte) 7, fighter.facing, 0, 350 ) )
                        || ( fighter.cpuControlled && fighter.aiMove == 21 ) ) )
                {
                    setAction( fighter, (byte) 39 );
                    fighter.busy = true;
                    fighter.loopLimit = 5;
                    fighter.velocityX = 0;
                    fighter.projectile.velocity = 2344;
                }
                else if( fighter.character == 0 && ( fighter.stance == 0 || fighter.stance == 1 ) && fighter.projectile.frame == 127
                        && ( ( !fighter.cpuControlled && matchSequence( (byte) 0, (byte) 3, (byte) 1, (byte) 8, fighter.facing, 0, 250 ) )
                        || ( fighter.cpuControlled && fighter.aiMove == 22 ) ) )
                {
                    setAction( fighter, (byte) 39 );
                    fighter.busy = true;
                    fighter.loopLimit = 5;
                    fighter.velocityX = 0;
                    fighter.projectile.velocity = 3125;
                }
                else if( ( fighter.stance == 0 || fighter.stance == 1 ) && fighter.projectile.frame == 127
                        && ( ( !fighter.cpuControlled && matchSequence( (byte) 3, (byte) 1, (byte) 6, (byte) 127, fighter.facing, 0, 500 ) )
                        || ( fighter.cpuControlled && fighter.aiMove == 20 ) ) )
                {
                    setAction( fighter, (byte) 32 );
                    fighter.busy = true;
                    fighter.loopLimit = 5;
                    fighter.velocityX = 0;
                    fighter.projectile.velocity = 1526;
                }
                else if( ( fighter.stance == 0 || fighter.stance == 1 ) && fighter.projectile.frame == 127
                        && ( ( !fighter.cpuControlled && matchSequence( (byte) 3, (byte) 1, (byte) 7, (byte) 127, fighter.facing, 0, 350 ) )
                        || ( fighter.cpuControlled && fighter.aiMove == 21 ) ) )
                {
                    setAction( fighter, (byte) 32 );
                    fighter.busy = true;
                    fighter.loopLimit = 5;
                    fighter.velocityX = 0;
                    fighter.projectile.velocity = 2344;
                }
                else if( ( fighter.stance == 0 || fighter.stance == 1 ) && fighter.projectile.frame == 127
                        && ( ( !fighter.cpuControlled && matchSequence( (byte) 3, (byte) 1, (byte) 8, (byte) 127, fighter.facing, 0, 250 ) )
                        || ( fighter.cpuControlled && fighter.aiMove == 22 ) ) )
                {
                    setAction( fighter, (byte) 32 );
                    fighter.busy = true;
                    fighter.loopLimit = 5;
                    fighter.velocityX = 0;
                    fighter.projectile.velocity = 3125;
                }
                else if( ( fighter.stance == 0 || fighter.stance == 1 || fighter.stance == 2 )
                        && ( ( !fighter.cpuControlled && matchSequence( (byte) 3, (byte) 0, (byte) 9, (byte) 127, fighter.facing, 0, 500 ) )
                        || ( fighter.cpuControlled && fighter.aiMove == 23 ) ) )
                {
                    setAction( fighter, (byte) 34 );
                    fighter.busy = true;
                    fighter.velocityY = 8000;
                    fighter.velocityX = 1250;
                    fighter.loopLimit = 3;
                }
                else if( ( fighter.stance == 0 || fighter.stance == 1 || fighter.stance == 2 )
                        && ( ( !fighter.cpuControlled && matchSequence( (byte) 3, (byte) 0, (byte) 10, (byte) 127, fighter.facing, 0, 350 ) )
                        || ( fighter.cpuControlled && fighter.aiMove == 24 ) ) )
                {
                    setAction( fighter, (byte) 34 );
                    fighter.busy = true;
                    fighter.velocityY = 8000;
                    fighter.velocityX = 1526;
                    fighter.loopLimit = 4;
                }
                else if( ( fighter.stance == 0 || fighter.stance == 1 || fighter.stance == 2 )
                        && ( ( !fighter.cpuControlled && matchSequence( (byte) 3, (byte) 0, (byte) 11, (byte) 127, fighter.facing, 0, 250 ) )
                        || ( fighter.cpuControlled && ( fighter.aiMove == 25 || fighter.aiMove == 29 ) ) ) )
                {
                    setAction( fighter, (byte) 34 );
                    fighter.busy = true;
                    fighter.velocityY = 8000;
                    fighter.velocityX = 1875;
                    fighter.loopLimit = 5;
                }
                else if( ( fighter.stance == 0 || fighter.stance == 1 )
                        && ( ( !fighter.cpuControlled && matchSequence( (byte) 1, (byte) 3, (byte) 6, (byte) 127, fighter.facing, 0, 500 ) )
                        || ( fighter.cpuControlled && fighter.aiMove == 26 ) ) )
                {
                    setAction( fighter, (byte) 36 );
                    fighter.busy = true;
                    fighter.velocityY = 8000;
                    fighter.velocityX = 1172;
                }
                else if( ( fighter.stance == 0 || fighter.stance == 1 )
                        && ( ( !fighter.cpuControlled && matchSequence( (byte) 1, (byte) 3, (byte) 7, (byte) 127, fighter.facing, 0, 350 ) )
                        || ( fighter.cpuControlled && fighter.aiMove == 27 ) ) )
                {
                    setAction( fighter, (byte) 36 );
                    fighter.busy = true;
                    fighter.velocityY = 11000;
                    fighter.velocityX = 1953;
                }
                else if( ( fighter.stance == 0 || fighter.stance == 1 )
                        && ( ( !fighter.cpuControlled && matchSequence( (byte) 1, (byte) 3, (byte) 8, (byte) 127, fighter.facing, 0, 250 ) )
                        || ( fighter.cpuControlled && fighter.aiMove == 28 ) ) )
                {
                    // Within the shared case, the character check picks the action: 39 for character 1 and 36
                    // for character 0.
                    if( fighter.character == 1 )
                    {
                        setAction( fighter, (byte) 39 );
                    }
                    else
                    {
                        setAction( fighter, (byte) 36 );
                    }
                    fighter.busy = true;
                    fighter.velocityY = 14000;
                    fighter.velocityX = 2734;
                }
                else if( fighter.stance == 0 && nearHit && ( fighter.opponent.stance == 0 || fighter.opponent.stance == 1 )
                        && ( ( !fighter.cpuControlled && ( matchSequence( (byte) 0, (byte) 7, (byte) 127, (byte) 127, fighter.facing, 1, 350 )
                        || matchSequence( (byte) 0, (byte) 8, (byte) 127, (byte) 127, fighter.facing, 1, 350 ) ) )
                        || ( fighter.cpuControlled && fighter.aiMove == 19 ) ) )
                {
                    checkFacing( fighter.opponent, false );
                    setAction( fighter, (byte) 45 );
                    fighter.stance = 4;
                    fighter.busy = true;
                    fighter.velocityX = 0;
                    setAction( fighter.opponent, (byte) 27 );
                    fighter.opponent.stance = 4;
                    fighter.opponent.velocityX = 0;
                    fighter.opponent.tutorial = false;
                    fighter.opponent.held = true;
                    alignToAnchor( fighter, fighter.opponent, 14336, -1 );
                }
                else if( fighter.stance == 0 && nearHit && ( fighter.opponent.stance == 0 || fighter.opponent.stance == 1 )
                        && ( ( !fighter.cpuControlled && ( matchSequence( (byte) 1, (byte) 7, (byte) 127, (byte) 127, fighter.facing, 1, 350 )
                        || matchSequence( (byte) 1, (byte) 8, (byte) 127, (byte) 127, fighter.facing, 1, 350 ) ) )
                        || ( fighter.cpuControlled && fighter.aiMove == 18 ) ) )
                {
                    // Reverse throw: both directions are flipped and the two posX values
                    // exchanged before the actions start, so the pair trade places. A fighter at
                    // 20000 against an opponent at 35000 ends at 35000, with the opponent at
                    // 20000.
                    checkFacing( fighter.opponent, false );
                    toggleDirection( fighter );
                    toggleDirection( fighter.opponent );
                    int tmpGauge = fighter.opponent.posX;
                    fighter.opponent.posX = fighter.posX;
                    fighter.posX = tmpGauge;
                    setAction( fighter, (byte) 45 );
                    fighter.stance = 4;
                    fighter.busy = true;
                    fighter.velocityX = 0;
                    setAction( fighter.opponent, (byte) 27 );
                    fighter.opponent.stance = 4;
                    fighter.opponent.velocityX = 0;
                    fighter.opponent.tutorial = false;
                    fighter.opponent.held = true;
                    alignToAnchor( fighter, fighter.opponent, 14336, -1 );
                }
                break;
            // The repeated-press moves at the head of this case clear resetQueue, so the input
            // queue is not cleared when they fire.
            case 2:
                if( ( fighter.stance == 0 || fighter.stance == 1 )
                        && ( ( !fighter.cpuControlled && matchSequence( (byte) 6, (byte) 6, (byte) 6, (byte) 6, fighter.facing, 0, 500 ) )
                        || ( fighter.cpuControlled && fighter.aiMove == 20 ) ) )
                {
                    setAction( fighter, (byte) 32 );
                    fighter.busy = true;
                    fighter.loopLimit = 2;
                    fighter.velocityX = 0;
                    resetQueue = false;
                }
                else if( ( fighter.stance == 0 || fighter.stance == 1 )
                        && ( ( !fighter.cpuControlled && matchSequence( (byte) 7, (byte) 7, (byte) 7, (byte) 7, fighter.facing, 0, 350 ) )
                        || ( fighter.cpuControlled && fighter.aiMove == 21 ) ) )
                {
                    setAction( fighter, (byte) 32 );
                    fighter.busy = true;
                    fighter.loopLimit = 3;
                    fighter.velocityX = 0;
                    resetQueue = false;
                }
                else if( ( fighter.stance == 0 || fighter.stance == 1 )
                        && ( ( !fighter.cpuControlled && matchSequence( (byte) 8, (byte) 8, (byte) 8, (byte) 8, fighter.facing, 0, 250 ) )
                        || ( fighter.cpuControlled && fighter.aiMove == 22 ) ) )
                {
                    setAction( fighter, (byte) 34 );
                    fighter.busy = true;
                    fighter.loopLimit = 4;
                    fighter.velocityX = 0;
                    resetQueue = false;
                }
                else if( ( fighter.stance == 0 || fighter.stance == 1 )
                        && ( ( !fighter.cpuControlled && matchSequence( (byte) 0, (byte) 1, (byte) 6, (byte) 127, fighter.facing, 1000, 500 ) )
                        || ( fighter.cpuControlled && fighter.aiMove == 23 ) ) )
                {
                    setAction( fighter, (byte) 37 );
                    fighter.busy = true;
                    fighter.loopLimit = 4;
                    fighter.velocityX = 2500;
                }
                else if( ( fighter.stance == 0 || fighter.stance == 1 )
                        && ( ( !fighter.cpuControlled && matchSequence( (byte) 0, (byte) 1, (byte) 7, (byte) 127, fighter.facing, 1000, 350 ) )
                        || ( fighter.cpuControlled && fighter.aiMove == 24 ) ) )
                {
                    setAction( fighter, (byte) 37 );
                    fighter.busy = true;
                    fighter.loopLimit = 4;
                    fighter.velocityX = 3000;
                }
                else if( ( fighter.stance == 0 || fighter.stance == 1 )
                        && ( ( !fighter.cpuControlled && matchSequence( (byte) 0, (byte) 1, (byte) 8, (byte) 127, fighter.facing, 1000, 250 ) )
                        || ( fighter.cpuControlled && fighter.aiMove == 25 ) ) )
                {
                    setAction( fighter, (byte) 37 );
                    fighter.busy = true;
                    fighter.loopLimit = 4;
                    fighter.velocityX = 3500;
                }
                else if( ( fighter.stance == 0 || fighter.stance == 1 )
                        && ( ( !fighter.cpuControlled && matchSequence( (byte) 3, (byte) 1, (byte) 9, (byte) 127, fighter.facing, 1000, 500 ) )
                        || ( fighter.cpuControlled && fighter.aiMove == 23 ) ) )
                {
                    setAction( fighter, (byte) 41 );
                    fighter.busy = true;
                    fighter.loopLimit = 4;
                    fighter.velocityX = 3500;
                    fighter.velocityY = 20000;
                }
                else if( ( fighter.stance == 0 || fighter.stance == 1 )
                        && ( ( !fighter.cpuControlled && matchSequence( (byte) 3, (byte) 1, (byte) 10, (byte) 127, fighter.facing, 1000, 350 ) )
                        || ( fighter.cpuControlled && fighter.aiMove == 24 ) ) )
                {
                    setAction( fighter, (byte) 41 );
                    fighter.busy = true;
                    fighter.loopLimit = 4;
                    fighter.velocityX = 4000;
                    fighter.velocityY = 20000;
                }
                else if( ( fighter.stance == 0 || fighter.stance == 1 )
                        && ( ( !fighter.cpuControlled && matchSequence( (byte) 3, (byte) 1, (byte) 11, (byte) 127, fighter.facing, 1000, 250 ) )
                        || ( fighter.cpuControlled && fighter.aiMove == 25 ) ) )
                {
                    setAction( fighter, (byte) 41 );
                    fighter.busy = true;
                    fighter.loopLimit = 4;
                    fighter.velocityX = 4500;
                    fighter.velocityY = 20000;
                }
                else if( fighter.stance == 0 && nearHit && ( fighter.opponent.stance == 0 || fighter.opponent.stance == 1 )
                        && ( ( !fighter.cpuControlled && ( matchSequence( (byte) 1, (byte) 8, (byte) 127, (byte) 127, fighter.facing, 1, 350 )
                        || matchSequence( (byte) 0, (byte) 8, (byte) 127, (byte) 127, fighter.facing, 1, 350 )
                        || matchSequence( (byte) 1, (byte) 11, (byte) 127, (byte) 127, fighter.facing, 1, 350 )
                        || matchSequence( (byte) 0, (byte) 11, (byte) 127, (byte) 127, fighter.facing, 1, 350 ) ) )
                        || ( fighter.cpuControlled && fighter.aiMove == 26 ) ) )
                {
                    checkFacing( fighter.opponent, false );
                    setAction( fighter, (byte) 39 );
                    fighter.stance = 4;
                    fighter.busy = true;
                    fighter.loopLimit = 8;
                    fighter.velocityX = 0;
                    setAction( fighter.opponent, (byte) 27 );
                    fighter.opponent.stance = 4;
                    fighter.opponent.tutorial = false;
                    fighter.opponent.held = true;
                    fighter.opponent.velocityX = 0;
                    alignToAnchor( fighter, fighter.opponent, 16896, 74256 );
                    // fighter.action is read after the setAction call above, so the reward comes
                    // from the row for whatever frame that call left in place. The row must have
                    // at least nine entries.
                    applyHitReward( fighter.opponent, fighter.actions[fighter.action][8] );
                    fighter.hitEffect.frame = 0;
                    // The new x is the fighter's posX plus an offset chosen by facing. For
                    // posX 40000, facing 0 gives 51500 and facing 1 gives 42000.
                    fighter.hitEffect.x = fighter.posX;
                    fighter.hitEffect.x += fighter.facing == 0 ? 11500 : 2000;
                    fighter.hitEffect.y = 64000;
                    fighter.hitEffect.animation = 10;
                    fighter.hitEffect.frameCount = 4;
                    fighter.hitEffect.inWorldUnits = true;
                    // An opponent with combo 0 ends in stance 7 instead of the 4 set above.
                    // While it stays there, every cpuControlled fighter loses its pending mode at the
                    // start of each update.
                    if( fighter.opponent.health == 0 )
                    {
                        fighter.opponent.stance = 7;
                    }
                }
                else if( fighter.stance == 0 && nearHit && ( fighter.opponent.stance == 0 || fighter.opponent.stance == 1 )
                        && ( ( !fighter.cpuControlled && matchSequence( (byte) 0, (byte) 7, (byte) 127, (byte) 127, fighter.facing, 1, 350 ) )
                        || ( fighter.cpuControlled && fighter.aiMove == 19 ) ) )
                {
                    checkFacing( fighter.opponent, false );
                    toggleDirection( fighter.opponent );
                    setAction( fighter, (byte) 45 );
                    fighter.stance = 4;
                    fighter.busy = true;
                    fighter.loopLimit = 1;
                    fighter.velocityX = 0;
                    setAction( fighter.opponent, (byte) 27 );
                    fighter.opponent.stance = 4;
                    fighter.opponent.velocityX = 0;
                    fighter.opponent.tutorial = false;
                    fighter.opponent.held = true;
                    alignToAnchor( fighter, fighter.opponent, 13824, 59696 );
                }
                else if( fighter.stance == 0 && nearHit && ( fighter.opponent.stance == 0 || fighter.opponent.stance == 1 )
                        && ( ( !fighter.cpuControlled && matchSequence( (byte) 1, (byte) 7, (byte) 127, (byte) 127, fighter.facing, 1, 350 ) )
                        || ( fighter.cpuControlled && fighter.aiMove == 18 ) ) )
                {
                    checkFacing( fighter.opponent, false );
                    toggleDirection( fighter );
                    int tmpGauge = fighter.opponent.posX;
                    fighter.opponent.posX = fighter.posX;
                    fighter.posX = tmpGauge;
                    setAction( fighter, (byte) 45 );
                    fighter.stance = 4;
                    fighter.busy = true;
                    fighter.loopLimit = 1;
                    fighter.velocityX = 0;
                    setAction( fighter.opponent, (byte) 27 );
                    fighter.opponent.stance = 4;
                    fighter.opponent.velocityX = 0;
                    fighter.opponent.tutorial = false;
                    fighter.opponent.held = true;
                    alignToAnchor( fighter, fighter.opponent, 13824, 59696 );
                }
                break;
            case 3:
                // The first two strengths here are input-only. Only the strongest has a cpuControlled
                // mode (22). All three set stance 4 along with damage 1526, 2344 and 3125.
                if( ( fighter.stance == 0 || fighter.stance == 1 ) && fighter.projectile.frame == 127 && !fighter.cpuControlled
                        && matchSequence( (byte) 3, (byte) 1, (byte) 6, (byte) 127, fighter.facing, 0, 500 ) )
                {
                    setAction( fighter, (byte) 43 );
                    fighter.busy = true;
                    fighter.loopLimit = 2;
                    fighter.velocityX = 0;
                    fighter.projectile.velocity = 1526;
                    fighter.stance = 4;
                }
                else if( ( fighter.stance == 0 || fighter.stance == 1 ) && fighter.projectile.frame == 127 && !fighter.cpuControlled
                        && matchSequence( (byte) 3, (byte) 1, (byte) 7, (byte) 127, fighter.facing, 0, 350 ) )
                {
                    setAction( fighter, (byte) 43 );
                    fighter.busy = true;
                    fighter.loopLimit = 2;
                    fighter.velocityX = 0;
                    fighter.projectile.velocity = 2344;
                    fighter.stance = 4;
                }
                else if( ( fighter.stance == 0 || fighter.stance == 1 ) && fighter.projectile.frame == 127
                        && ( ( !fighter.cpuControlled && matchSequence( (byte) 3, (byte) 1, (byte) 8, (byte) 127, fighter.facing, 0, 250 ) )
                        || ( fighter.cpuControlled && fighter.aiMove == 22 ) ) )
                {
                    setAction( fighter, (byte) 43 );
                    fighter.busy = true;
                    fighter.loopLimit = 2;
                    fighter.velocityX = 0;
                    fighter.projectile.velocity = 3125;
                    fighter.stance = 4;
                }
                else if( ( fighter.stance == 0 || fighter.stance == 1 )
                        && ( ( !fighter.cpuControlled && matchSequence( (byte) 9, (byte) 9, (byte) 9, (byte) 9, fighter.facing, 0, 500 ) )
                        || ( fighter.cpuControlled && fighter.aiMove == 20 ) ) )
                {
                    setAction( fighter, (byte) 32 );
                    fighter.busy = true;
                    fighter.loopLimit = 2;
                    fighter.velocityX = 0;
                    resetQueue = false;
                }
                else if( ( fighter.stance == 0 || fighter.stance == 1 )
                        && ( ( !fighter.cpuControlled && matchSequence( (byte) 10, (byte) 10, (byte) 10, (byte) 10, fighter.facing, 0, 350 ) )
                        || ( fighter.cpuControlled && fighter.aiMove == 21 ) ) )
                {
                    setAction( fighter, (byte) 32 );
                    fighter.busy = true;
                    fighter.loopLimit = 3;
                    fighter.velocityX = 0;
                    resetQueue = false;
                }
                else if( ( fighter.stance == 0 || fighter.stance == 1 )
                        && ( ( !fighter.cpuControlled && matchSequence( (byte) 11, (byte) 11, (byte) 11, (byte) 11, fighter.facing, 0, 250 ) )
                        || ( fighter.cpuControlled && fighter.aiMove == 22 ) ) )
                {
                    setAction( fighter, (byte) 34 );
                    fighter.busy = true;
                    fighter.loopLimit = 4;
                    fighter.velocityX = 0;
                    resetQueue = false;
                }
                else if( ( fighter.stance == 0 || fighter.stance == 1 || fighter.stance == 2 ) && fighter.altitude < 12000
                        && ( ( !fighter.cpuControlled && matchSequence( (byte) 3, (byte) 1, (byte) 9, (byte) 127, fighter.facing, 1000, 500 ) )
                        || ( fighter.cpuControlled && fighter.aiMove == 23 ) ) )
                {
                    setAction( fighter, (byte) 37 );
                    fighter.busy = true;
                    fighter.loopLimit = 3;
                    fighter.velocityX = 1800;
                    fighter.velocityY = 0;
                    if( challengeType == 0 )
                    {
                        fighter.altitude = 0;
                    }
                    else
                    {
                        fighter.altitude = maxValue( fighter.altitude, 0 );
                    }
                }
                else if( ( fighter.stance == 0 || fighter.stance == 1 || fighter.stance == 2 ) && fighter.altitude < 12000
                        && ( ( !fighter.cpuControlled && matchSequence( (byte) 3, (byte) 1, (byte) 10, (byte) 127, fighter.facing, 1000, 350 ) )
                        || ( fighter.cpuControlled && fighter.aiMove == 24 ) ) )
                {
                    setAction( fighter, (byte) 37 );
                    fighter.busy = true;
                    fighter.loopLimit = 5;
                    fighter.velocityX = 1800;
                    fighter.velocityY = 0;
                    if( challengeType == 0 )
                    {
                        fighter.altitude = 0;
                    }
                    else
                    {
                        fighter.altitude = maxValue( fighter.altitude, 0 );
                    }
                }
                else if( ( fighter.stance == 0 || fighter.stance == 1 || fighter.stance == 2 ) && fighter.altitude < 12000
                        && ( ( !fighter.cpuControlled && matchSequence( (byte) 3, (byte) 1, (byte) 11, (byte) 127, fighter.facing, 1000, 250 ) )
                        || ( fighter.cpuControlled && fighter.aiMove == 25 ) ) )
                {
                    setAction( fighter, (byte) 37 );
                    fighter.busy = true;
                    fighter.loopLimit = 7;
                    fighter.velocityX = 1800;
                    fighter.velocityY = 0;
                    if( challengeType == 0 )
                    {
                        fighter.altitude = 0;
                    }
                    else
                    {
                        fighter.altitude = maxValue( fighter.altitude, 0 );
                    }
                }
                else if( fighter.stance == 2 && !fighter.busy && ( fighter.velocityY < 0 || fighter.altitude > 25000 )
                        && ( ( !fighter.cpuControlled && matchSequence( (byte) 3, (byte) 10, (byte) 127, (byte) 127, fighter.facing, 1, 350 ) )
                        || ( fighter.cpuControlled && fighter.aiMove == 26 ) ) )
                {
                    setAction( fighter, (byte) 40 );
                    fighter.stance = 4;
                    fighter.busy = true;
                }
                else if( fighter.stance == 0 && nearHit && ( fighter.opponent.stance == 0 || fighter.opponent.stance == 1 )
                        && ( ( !fighter.cpuControlled && ( matchSequence( (byte) 0, (byte) 7, (byte) 127, (byte) 127, fighter.facing, 1, 350 )
                        || matchSequence( (byte) 0, (byte) 8, (byte) 127, (byte) 127, fighter.facing, 1, 350 ) ) )
                        || ( fighter.cpuControlled && fighter.aiMove == 19 ) ) )
                {
                    checkFacing( fighter.opponent, false );
                    toggleDirection( fighter );
                    toggleDirection( fighter.opponent );
                    setAction( fighter, (byte) 45 );
                    fighter.stance = 4;
                    fighter.busy = true;
                    fighter.loopLimit = 1;
                    fighter.velocityX = 0;
                    setAction( fighter.opponent, (byte) 27 );
                    fighter.opponent.stance = 4;
                    fighter.opponent.velocityX = 0;
                    fighter.opponent.tutorial = false;
                    fighter.opponent.held = true;
                    alignToAnchor( fighter, fighter.opponent, 8960, 50960 );
                }
                else if( fighter.stance == 0 && nearHit && ( fighter.opponent.stance == 0 || fighter.opponent.stance == 1 )
                        && ( ( !fighter.cpuControlled && ( matchSequence( (byte) 1, (byte) 7, (byte) 127, (byte) 127, fighter.facing, 1, 350 )
                        || matchSequence( (byte) 1, (byte) 8, (byte) 127, (byte) 127, fighter.facing, 1, 350 ) ) )
                        || ( fighter.cpuControlled && fighter.aiMove == 18 ) ) )
                {
                    checkFacing( fighter.opponent, false );
                    setAction( fighter, (byte) 45 );
                    fighter.stance = 4;
                    fighter.busy = true;
                    fighter.loopLimit = 1;
                    fighter.velocityX = 0;
                    setAction( fighter.opponent, (byte) 27 );
                    fighter.opponent.stance = 4;
                    fighter.opponent.velocityX = 0;
                    fighter.opponent.tutorial = false;
                    fighter.opponent.held = true;
                    alignToAnchor( fighter, fighter.opponent, 8960, 50960 );
                }
                else if( fighter.stance == 2 && fighter.altitude > 30000 && fighter.velocityY < 0
                        && fighter.screenX + minValue( cameraX, 0 ) < 2
                        && ( ( fighter.velocityX < 0 && fighter.facing == 0 ) || ( fighter.velocityX > 0 && fighter.facing == 1 ) )
                        && ( ( !fighter.cpuControlled && ( isGlyphReady( 5 ) || isGlyphReady( 1 ) ) )
                        || ( fighter.cpuControlled && fighter.aiMove == 33 ) ) )
                {
                    // The flip comes before setAction so the new action starts facing the new way.
                    // Here only facing 1 flips; in the mirror branch only facing 0 does.
                    if( fighter.facing == 1 )
                    {
                        toggleDirection( fighter );
                    }
                    setAction( fighter, (byte) 41 );
                    // Both timers come from this character's row of animFrames2: column 4 for velocityY and
                    // column 2 for velocityX.
                    fighter.velocityY = animFrames2[fighter.character][4];
                    fighter.velocityX = animFrames2[fighter.character][2];
                    fighter.otherHitLanded = false;
                }
                else if( fighter.stance == 2 && fighter.altitude > 30000 && fighter.velocityY < 0
                        && minValue( screenWidth, stageWidth ) - minValue( cameraX, 0 ) - fighter.screenX - attackTable[fighter.character][2] < 2
                        && ( ( fighter.velocityX < 0 && fighter.facing == 1 ) || ( fighter.velocityX > 0 && fighter.facing == 0 ) )
                        && ( ( !fighter.cpuControlled && ( isGlyphReady( 4 ) || isGlyphReady( 0 ) ) )
                        || ( fighter.cpuControlled && fighter.aiMove == 32 ) ) )
                {
                    if( fighter.facing == 0 )
                    {
                        toggleDirection( fighter );
                    }
                    setAction( fighter, (byte) 41 );
                    fighter.velocityY = animFrames2[fighter.character][4];
                    fighter.velocityX = animFrames2[fighter.character][2];
                    fighter.otherHitLanded = false;
                }
                break;
            case 4:
                // Strength raises loopLimit 6, 8, 10 and also changes the action: 32, 33, 34.
                if( ( fighter.stance == 0 || fighter.stance == 1 )
                        && ( ( !fighter.cpuControlled && matchSequence( (byte) 6, (byte) 6, (byte) 6, (byte) 6, fighter.facing, 0, 500 ) )
                        || ( fighter.cpuControlled && fighter.aiMove == 20 ) ) )
                {
                    setAction( fighter, (byte) 32 );
                    fighter.busy = true;
                    fighter.loopLimit = 6;
                    fighter.velocityX = 0;
                    fighter.stance = 4;
                    resetQueue = false;
                }
                else if( ( fighter.stance == 0 || fighter.stance == 1 )
                        && ( ( !fighter.cpuControlled && matchSequence( (byte) 7, (byte) 7, (byte) 7, (byte) 7, fighter.facing, 0, 350 ) )
                        || ( fighter.cpuControlled && fighter.aiMove == 21 ) ) )
                {
                    setAction( fighter, (byte) 33 );
                    fighter.busy = true;
                    fighter.loopLimit = 8;
                    fighter.velocityX = 0;
                    fighter.stance = 4;
                    resetQueue = false;
                }
                else if( ( fighter.stance == 0 || fighter.stance == 1 )
                        && ( ( !fighter.cpuControlled && matchSequence( (byte) 8, (byte) 8, (byte) 8, (byte) 8, fighter.facing, 0, 250 ) )
                        || ( fighter.cpuControlled && fighter.aiMove == 22 ) ) )
                {
                    setAction( fighter, (byte) 34 );
                    fighter.busy = true;
                    fighter.loopLimit = 10;
                    fighter.velocityX = 0;
                    fighter.stance = 4;
                    resetQueue = false;
                }
                else if( ( fighter.stance == 0 || fighter.stance == 1 )
                        && ( ( !fighter.cpuControlled && matchSequence( (byte) 3, (byte) 1, (byte) 6, (byte) 127, fighter.facing, 1000, 500 ) )
                        || ( fighter.cpuControlled && fighter.aiMove == 26 ) ) )
                {
                    setAction( fighter, (byte) 43 );
                    fighter.busy = true;
                    fighter.loopLimit = 4;
                    fighter.velocityX = 1500;
                    fighter.velocityY = 10000;
                    fighter.stance = 4;
                    fighter.tutorial = false;
                    fighter.altitude = maxValue( 1, fighter.altitude );
                }
                else if( ( fighter.stance == 0 || fighter.stance == 1 )
                        && ( ( !fighter.cpuControlled && matchSequence( (byte) 3, (byte) 1, (byte) 7, (byte) 127, fighter.facing, 1000, 500 ) )
                        || ( fighter.cpuControlled && fighter.aiMove == 27 ) ) )
                {
                    setAction( fighter, (byte) 43 );
                    fighter.busy = true;
                    fighter.loopLimit = 4;
                    fighter.velocityX = 2000;
                    fighter.velocityY = 15000;
                    fighter.stance = 4;
                    fighter.tutorial = false;
                    fighter.altitude = maxValue( 1, fighter.altitude );
                }
                else if( ( fighter.stance == 0 || fighter.stance == 1 )
                        && ( ( !fighter.cpuControlled && matchSequence( (byte) 3, (byte) 1, (byte) 8, (byte) 127, fighter.facing, 1000, 500 ) )
                        || ( fighter.cpuControlled && fighter.aiMove == 28 ) ) )
                {
                    setAction( fighter, (byte) 43 );
                    fighter.busy = true;
                    fighter.loopLimit = 4;
                    fighter.velocityX = 2500;
                    fighter.velocityY = 20000;
                    fighter.stance = 4;
                    fighter.tutorial = false;
                    fighter.altitude = maxValue( 1, fighter.altitude );
                }
                else if( ( fighter.stance == 0 || fighter.stance == 1 )
                        && ( ( !fighter.cpuControlled && matchSequence( (byte) 0, (byte) 1, (byte) 6, (byte) 127, fighter.facing, 1000, 500 ) )
                        || ( fighter.cpuControlled && fighter.aiMove == 23 ) ) )
                {
                    setAction( fighter, (byte) 35 );
                    fighter.busy = true;
                    fighter.loopLimit = 4;
                    fighter.velocityX = 2500;
                    fighter.stance = 4;
                    fighter.tutorial = false;
                    fighter.altitude = maxValue( 1, fighter.altitude );
                    fighter.held = true;
                }
                else if( ( fighter.stance == 0 || fighter.stance == 1 )
                        && ( ( !fighter.cpuControlled && matchSequence( (byte) 0, (byte) 1, (byte) 7, (byte) 127, fighter.facing, 1000, 350 ) )
                        || ( fighter.cpuControlled && fighter.aiMove == 24 ) ) )
                {
                    setAction( fighter, (byte) 36 );
                    fighter.busy = true;
                    fighter.loopLimit = 8;
                    fighter.velocityX = 3000;
                    fighter.stance = 4;
                    fighter.tutorial = false;
                    fighter.altitude = maxValue( 1, fighter.altitude );
                    fighter.held = true;
                }
                else if( ( fighter.stance == 0 || fighter.stance == 1 )
                        && ( ( !fighter.cpuControlled && matchSequence( (byte) 0, (byte) 1, (byte) 8, (byte) 127, fighter.facing, 1000, 250 ) )
                        || ( fighter.cpuControlled && fighter.aiMove == 25 ) ) )
                {
                    setAction( fighter, (byte) 37 );
                    fighter.busy = true;
                    fighter.loopLimit = 12;
                    fighter.velocityX = 3500;
                    fighter.stance = 4;
                    fighter.tutorial = false;
                    fighter.altitude = maxValue( 1, fighter.altitude );
                    fighter.held = true;
                }
                else if( fighter.stance == 0 && nearHit && ( fighter.opponent.stance == 0 || fighter.opponent.stance == 1 )
                        && ( ( !fighter.cpuControlled && matchSequence( (byte) 1, (byte) 8, (byte) 127, (byte) 127, fighter.facing, 1, 350 ) )
                        || ( fighter.cpuControlled && fighter.aiMove == 18 ) ) )
                {
                    checkFacing( fighter.opponent, false );
                    setAction( fighter, (byte) 38 );
                    fighter.stance = 4;
                    fighter.busy = true;
                    fighter.held = true;
                    fighter.loopLimit = 8;
                    fighter.velocityX = 0;
                    setAction( fighter.opponent, (byte) 27 );
                    fighter.opponent.stance = 4;
                    fighter.opponent.tutorial = false;
                    fighter.opponent.velocityX = 0;
                    alignToAnchor( fighter, fighter.opponent, 17920, -1 );
                    // The altitude value comes from the opponent's frameData row, not this fighter's.
                    // A value of 60000 there passes 6128 to maxValue.
                    fighter.altitude = maxValue( frameData[fighter.opponent.character][2] - 53872, 0 );
                }
                else if( fighter.stance == 0 && getFighterGap() < 8192
                        && ( ( !fighter.cpuControlled && ( matchSequence( (byte) 1, (byte) 7, (byte) 127, (byte) 127, fighter.facing, 1, 350 )
                        || matchSequence( (byte) 0, (byte) 7, (byte) 127, (byte) 127, fighter.facing, 1, 350 ) ) )
                        || ( fighter.cpuControlled && fighter.aiMove == 19 ) ) )
                {
                    setAction( fighter, (byte) 40 );
                    fighter.stance = 4;
                    fighter.busy = true;
                    fighter.loopLimit = 1;
                    fighter.velocityX = 0;
                }
                break;
            case 5:
                // All three strengths give the same move, and all share a 250 window.
                if( ( fighter.stance == 0 || fighter.stance == 1 )
                        && ( ( !fighter.cpuControlled && ( matchSequence( (byte) 3, (byte) 3, (byte) 8, (byte) 127, fighter.facing, 0, 250 )
                        || matchSequence( (byte) 3, (byte) 3, (byte) 7, (byte) 127, fighter.facing, 0, 250 )
                        || matchSequence( (byte) 3, (byte) 3, (byte) 6, (byte) 127, fighter.facing, 0, 250 ) ) )
                        || ( fighter.cpuControlled && fighter.aiMove == 20 ) ) )
                {
                    setAction( fighter, (byte) 32 );
                    fighter.busy = true;
                    fighter.loopLimit = 3;
                    fighter.stance = 4;
                    fighter.velocityX = 0;
                }
                else if( ( fighter.stance == 0 || fighter.stance == 1 ) && ( nearHit || farHit )
                        && ( fighter.opponent.stance == 0 || fighter.opponent.stance == 1 )
                        && ( ( !fighter.cpuControlled && ( matchSequence( (byte) 0, (byte) 3, (byte) 1, (byte) 8, fighter.facing, 1, 250 )
                        || matchSequence( (byte) 0, (byte) 3, (byte) 1, (byte) 7, fighter.facing, 1, 250 )
                        || matchSequence( (byte) 0, (byte) 3, (byte) 1, (byte) 6, fighter.facing, 1, 250 ) ) )
                        || ( fighter.cpuControlled && fighter.aiMove == 21 ) ) )
                {
                    checkFacing( fighter.opponent, false );
                    setAction( fighter, (byte) 40 );
                    fighter.stance = 4;
                    fighter.busy = true;
                    fighter.loopLimit = 1;
                    fighter.velocityX = 0;
                    fighter.opponent.velocityX = 0;
                    fighter.opponent.stance = 4;
                }
                else if( fighter.stance == 0 && nearHit && ( fighter.opponent.stance == 0 || fighter.opponent.stance == 1 )
                        && ( ( !fighter.cpuControlled && matchSequence( (byte) 1, (byte) 8, (byte) 127, (byte) 127, fighter.facing, 1, 350 ) )
                        || ( fighter.cpuControlled && fighter.aiMove == 22 ) ) )
                {
                    checkFacing( fighter.opponent, false );
                    toggleDirection( fighter );
                    toggleDirection( fighter.opponent );
                    setAction( fighter, (byte) 33 );
                    fighter.stance = 4;
                    fighter.busy = true;
                    fighter.loopLimit = 1;
                    fighter.velocityX = 0;
                    fighter.opponent.velocityX = 0;
                    fighter.opponent.stance = 4;
                }
                else if( fighter.stance == 0 && nearHit && ( fighter.opponent.stance == 0 || fighter.opponent.stance == 1 )
                        && ( ( !fighter.cpuControlled && matchSequence( (byte) 0, (byte) 8, (byte) 127, (byte) 127, fighter.facing, 1, 350 ) )
                        || ( fighter.cpuControlled && fighter.aiMove == 23 ) ) )
                {
                    checkFacing( fighter.opponent, false );
                    setAction( fighter, (byte) 33 );
                    fighter.stance = 4;
                    fighter.busy = true;
                    fighter.loopLimit = 1;
                    fighter.velocityX = 0;
                    fighter.opponent.velocityX = 0;
                    fighter.opponent.stance = 4;
                }
                else if( fighter.stance == 0 && nearHit && ( fighter.opponent.stance == 0 || fighter.opponent.stance == 1 )
                        && ( ( !fighter.cpuControlled && matchSequence( (byte) 1, (byte) 7, (byte) 127, (byte) 127, fighter.facing, 1, 350 ) )
                        || ( fighter.cpuControlled && fighter.aiMove == 24 ) ) )
                {
                    checkFacing( fighter.opponent, false );
                    setAction( fighter, (byte) 34 );
                    fighter.stance = 4;
                    fighter.busy = true;
                    fighter.loopLimit = 1;
                    fighter.velocityX = 0;
                    fighter.opponent.velocityX = 0;
                    fighter.opponent.stance = 4;
                }
                else if( fighter.stance == 0 && nearHit && ( fighter.opponent.stance == 0 || fighter.opponent.stance == 1 )
                        && ( ( !fighter.cpuControlled && matchSequence( (byte) 0, (byte) 7, (byte) 127, (byte) 127, fighter.facing, 1, 350 ) )
                        || ( fighter.cpuControlled && fighter.aiMove == 25 ) ) )
                {
                    checkFacing( fighter.opponent, false );
                    setAction( fighter, (byte) 34 );
                    fighter.stance = 4;
                    fighter.busy = true;
                    fighter.velocityX = 0;
                    fighter.opponent.velocityX = 0;
                    fighter.opponent.stance = 4;
                    fighter.loopLimit = 2;
                }
                else if( fighter.stance == 0 && nearHit && ( fighter.opponent.stance == 0 || fighter.opponent.stance == 1 )
                        && ( ( !fighter.cpuControlled && ( matchSequence( (byte) 1, (byte) 11, (byte) 127, (byte) 127, fighter.facing, 1, 350 )
                        || matchSequence( (byte) 1, (byte) 10, (byte) 127, (byte) 127, fighter.facing, 1, 350 ) ) )
                        || ( fighter.cpuControlled && fighter.aiMove == 26 ) ) )
                {
                    checkFacing( fighter.opponent, false );
                    setAction( fighter, (byte) 37 );
                    fighter.stance = 4;
                    fighter.busy = true;
                    fighter.loopLimit = 1;
                    fighter.velocityX = 0;
                    fighter.opponent.velocityX = 0;
                    fighter.opponent.stance = 4;
                }
                else if( fighter.stance == 0 && nearHit && ( fighter.opponent.stance == 0 || fighter.opponent.stance == 1 )
                        && ( ( !fighter.cpuControlled && ( matchSequence( (byte) 0, (byte) 11, (byte) 127, (byte) 127, fighter.facing, 1, 350 )
                        || matchSequence( (byte) 0, (byte) 10, (byte) 127, (byte) 127, fighter.facing, 1, 350 ) ) )
                        || ( fighter.cpuControlled && fighter.aiMove == 27 ) ) )
                {
                    checkFacing( fighter.opponent, false );
                    toggleDirection( fighter );
                    toggleDirection( fighter.opponent );
                    setAction( fighter, (byte) 37 );
                    fighter.stance = 4;
                    fighter.busy = true;
                    fighter.loopLimit = 1;
                    fighter.velocityX = 0;
                    fighter.opponent.velocityX = 0;
                    fighter.opponent.stance = 4;
                }
                else if( fighter.stance == 0 && farHit && ( fighter.opponent.stance == 0 || fighter.opponent.stance == 1 )
                        && ( ( !fighter.cpuControlled && ( matchSequence( (byte) 1, (byte) 8, (byte) 127, (byte) 127, fighter.facing, 1, 350 )
                        || matchSequence( (byte) 0, (byte) 8, (byte) 127, (byte) 127, fighter.facing, 1, 350 )
                        || matchSequence( (byte) 1, (byte) 7, (byte) 127, (byte) 127, fighter.facing, 1, 350 )
                        || matchSequence( (byte) 0, (byte) 7, (byte) 127, (byte) 127, fighter.facing, 1, 350 ) ) )
                        || ( fighter.cpuControlled && fighter.aiMove == 28 ) ) )
                {
                    checkFacing( fighter.opponent, false );
                    setAction( fighter, (byte) 38 );
                    fighter.stance = 4;
                    fighter.busy = true;
                    fighter.loopLimit = 4;
                    fighter.velocityX = 0;
                    setAction( fighter.opponent, (byte) 27 );
                    fighter.opponent.stance = 4;
                    fighter.opponent.tutorial = false;
                    fighter.opponent.held = true;
                    fighter.opponent.velocityX = 0;
                    alignToAnchor( fighter, fighter.opponent, 20224, 56784 );
                }
                else if( fighter.stance == 1 && farHit && ( fighter.opponent.stance == 0 || fighter.opponent.stance == 1 )
                        && ( ( !fighter.cpuControlled && ( isGlyphReady( 8 ) || isGlyphReady( 7 ) ) )
                        || ( fighter.cpuControlled && fighter.aiMove == 18 ) ) )
                {
                    checkFacing( fighter.opponent, false );
                    setAction( fighter, (byte) 42 );
                    fighter.stance = 4;
                    fighter.busy = true;
                    fighter.loopLimit = 4;
                    fighter.velocityX = 0;
                    setAction( fighter.opponent, (byte) 27 );
                    fighter.opponent.stance = 4;
                    fighter.opponent.tutorial = false;
                    fighter.opponent.held = true;
                    fighter.opponent.velocityX = 0;
                    alignToAnchor( fighter, fighter.opponent, 21760, 60424 );
                }
                else if( fighter.stance == 1 && nearHit && ( fighter.opponent.stance == 0 || fighter.opponent.stance == 1 )
                        && ( ( !fighter.cpuControlled && ( isGlyphReady( 8 ) || isGlyphReady( 7 ) ) )
                        || ( fighter.cpuControlled && fighter.aiMove == 19 ) ) )
                {
                    checkFacing( fighter.opponent, false );
                    setAction( fighter, (byte) 45 );
                    fighter.stance = 4;
                    fighter.busy = true;
                    fighter.loopLimit = 1;
                    fighter.velocityX = 0;
                    setAction( fighter.opponent, (byte) 27 );
                    fighter.opponent.stance = 4;
                    fighter.opponent.tutorial = false;
                    fighter.opponent.velocityX = 0;
                    alignToAnchor( fighter, fighter.opponent, 23040, -1 );
                }
                break;
            case 6:
                // projectile.frame must hold 127. Damage is 1526, 2344 and 3125 by strength, with
                // stance set to 4.
                if( ( fighter.stance == 0 || fighter.stance == 1 ) && fighter.projectile.frame == 127
                        && ( ( !fighter.cpuControlled && matchSequence( (byte) 0, (byte) 1, (byte) 6, (byte) 127, fighter.facing, 1000, 500 ) )
                        || ( fighter.cpuControlled && fighter.aiMove == 20 ) ) )
                {
                    setAction( fighter, (byte) 32 );
                    fighter.stance = 4;
                    fighter.busy = true;
                    fighter.loopLimit = 1;
                    fighter.velocityX = 0;
                    fighter.projectile.velocity = 1526;
                }
                else if( ( fighter.stance == 0 || fighter.stance == 1 ) && fighter.projectile.frame == 127
                        && ( ( !fighter.cpuControlled && matchSequence( (byte) 0, (byte) 1, (byte) 7, (byte) 127, fighter.facing, 1000, 350 ) )
                        || ( fighter.cpuControlled && fighter.aiMove == 21 ) ) )
                {
                    setAction( fighter, (byte) 32 );
                    fighter.stance = 4;
                    fighter.busy = true;
                    fighter.loopLimit = 1;
                    fighter.velocityX = 0;
                    fighter.projectile.velocity = 2344;
                }
                else if( ( fighter.stance == 0 || fighter.stance == 1 ) && fighter.projectile.frame == 127
                        && ( ( !fighter.cpuControlled && matchSequence( (byte) 0, (byte) 1, (byte) 8, (byte) 127, fighter.facing, 1000, 250 ) )
                        || ( fighter.cpuControlled && fighter.aiMove == 22 ) ) )
                {
                    setAction( fighter, (byte) 32 );
                    fighter.stance = 4;
                    fighter.busy = true;
                    fighter.loopLimit = 1;
                    fighter.velocityX = 0;
                    fighter.projectile.velocity = 3125;
                }
                else if( ( fighter.stance == 0 || fighter.stance == 1 || fighter.stance == 2 ) && fighter.altitude < 12000
                        && ( ( !fighter.cpuControlled && matchSequence( (byte) 3, (byte) 1, (byte) 9, (byte) 127, fighter.facing, 1000, 500 ) )
                        || ( fighter.cpuControlled && fighter.aiMove == 23 ) ) )
                {
                    setAction( fighter, (byte) 33 );
                    fighter.stance = 4;
                    fighter.busy = true;
                    fighter.loopLimit = 1;
                    fighter.velocityX = 300;
                    fighter.velocityY = 15000;
                }
                else if( ( fighter.stance == 0 || fighter.stance == 1 || fighter.stance == 2 ) && fighter.altitude < 12000
                        && ( ( !fighter.cpuControlled && matchSequence( (byte) 3, (byte) 1, (byte) 10, (byte) 127, fighter.facing, 1000, 350 ) )
                        || ( fighter.cpuControlled && fighter.aiMove == 24 ) ) )
                {
                    setAction( fighter, (byte) 33 );
                    fighter.stance = 4;
                    fighter.busy = true;
                    fighter.loopLimit = 1;
                    fighter.velocityX = 400;
                    fighter.velocityY = 17000;
                }
                else if( ( fighter.stance == 0 || fighter.stance == 1 || fighter.stance == 2 ) && fighter.altitude < 12000
                        && ( ( !fighter.cpuControlled && matchSequence( (byte) 3, (byte) 1, (byte) 11, (byte) 127, fighter.facing, 1000, 250 ) )
                        || ( fighter.cpuControlled && fighter.aiMove == 25 ) ) )
                {
                    setAction( fighter, (byte) 33 );
                    fighter.stance = 4;
                    fighter.busy = true;
                    fighter.loopLimit = 1;
                    fighter.velocityX = 500;
                    fighter.velocityY = 19000;
                }
                else if( fighter.stance == 0 && nearHit && ( fighter.opponent.stance == 0 || fighter.opponent.stance == 1 )
                        && ( ( !fighter.cpuControlled && ( matchSequence( (byte) 0, (byte) 7, (byte) 127, (byte) 127, fighter.facing, 1, 350 )
                        || matchSequence( (byte) 0, (byte) 8, (byte) 127, (byte) 127, fighter.facing, 1, 350 ) ) )
                        || ( fighter.cpuControlled && fighter.aiMove == 19 ) ) )
                {
                    checkFacing( fighter.opponent, false );
                    toggleDirection( fighter.opponent );
                    setAction( fighter, (byte) 45 );
                    fighter.stance = 4;
                    fighter.busy = true;
                    fighter.loopLimit = 1;
                    fighter.velocityX = 0;
                    setAction( fighter.opponent, (byte) 27 );
                    fighter.opponent.stance = 4;
                    fighter.opponent.velocityX = 0;
                }
                else if( fighter.stance == 0 && nearHit && ( fighter.opponent.stance == 0 || fighter.opponent.stance == 1 )
                        && ( ( !fighter.cpuControlled && ( matchSequence( (byte) 1, (byte) 7, (byte) 127, (byte) 127, fighter.facing, 1, 350 )
                        || matchSequence( (byte) 1, (byte) 8, (byte) 127, (byte) 127, fighter.facing, 1, 350 ) ) )
                        || ( fighter.cpuControlled && fighter.aiMove == 18 ) ) )
                {
                    checkFacing( fighter.opponent, false );
                    toggleDirection( fighter );
                    setAction( fighter, (byte) 45 );
                    fighter.stance = 4;
                    fighter.busy = true;
                    fighter.loopLimit = 1;
                    fighter.velocityX = 0;
                    setAction( fighter.opponent, (byte) 27 );
                    fighter.opponent.stance = 4;
                    fighter.opponent.velocityX = 0;
                }
                break;
            case 7:
                // This tier sets damage to 0 and raises loopLimit 4, 5, 6. The strongest input here
                // uses a 200 window instead of 250.
                if( ( fighter.stance == 0 || fighter.stance == 1 ) && fighter.projectile.frame == 127
                        && ( ( !fighter.cpuControlled && matchSequence( (byte) 0, (byte) 3, (byte) 1, (byte) 6, fighter.facing, 0, 500 ) )
                        || ( fighter.cpuControlled && fighter.aiMove == 20 ) ) )
                {
                    setAction( fighter, (byte) 34 );
                    fighter.busy = true;
                    fighter.loopLimit = 4;
                    fighter.velocityX = 0;
                    fighter.projectile.velocity = 0;
                }
                else if( ( fighter.stance == 0 || fighter.stance == 1 ) && fighter.projectile.frame == 127
                        && ( ( !fighter.cpuControlled && matchSequence( (byte) 0, (byte) 3, (byte) 1, (byte) 7, fighter.facing, 0, 350 ) )
                        || ( fighter.cpuControlled && fighter.aiMove == 21 ) ) )
                {
                    setAction( fighter, (byte) 34 );
                    fighter.busy = true;
                    fighter.loopLimit = 5;
                    fighter.velocityX = 0;
                    fighter.projectile.velocity = 0;
                }
                else if( ( fighter.stance == 0 || fighter.stance == 1 ) && fighter.projectile.frame == 127
                        && ( ( !fighter.cpuControlled && matchSequence( (byte) 0, (byte) 3, (byte) 1, (byte) 8, fighter.facing, 0, 200 ) )
                        || ( fighter.cpuControlled && fighter.aiMove == 22 ) ) )
                {
                    setAction( fighter, (byte) 34 );
                    fighter.busy = true;
                    fighter.loopLimit = 6;
                    fighter.velocityX = 0;
                    fighter.projectile.velocity = 0;
                }
                else if( ( fighter.stance == 0 || fighter.stance == 1 ) && fighter.projectile.frame == 127
                        && ( ( !fighter.cpuControlled && matchSequence( (byte) 3, (byte) 1, (byte) 6, (byte) 127, fighter.facing, 0, 500 ) )
                        || ( fighter.cpuControlled && fighter.aiMove == 23 ) ) )
                {
                    setAction( fighter, (byte) 32 );
                    fighter.busy = true;
                    fighter.loopLimit = 1;
                    fighter.velocityX = 0;
                    fighter.projectile.velocity = 1500;
                }
                else if( ( fighter.stance == 0 || fighter.stance == 1 ) && fighter.projectile.frame == 127
                        && ( ( !fighter.cpuControlled && matchSequence( (byte) 3, (byte) 1, (byte) 7, (byte) 127, fighter.facing, 0, 350 ) )
                        || ( fighter.cpuControlled && fighter.aiMove == 24 ) ) )
                {
                    setAction( fighter, (byte) 32 );
                    fighter.busy = true;
                    fighter.loopLimit = 1;
                    fighter.velocityX = 0;
                    fighter.projectile.velocity = 2100;
                }
                else if( ( fighter.stance == 0 || fighter.stance == 1 ) && fighter.projectile.frame == 127
                        && ( ( !fighter.cpuControlled && matchSequence( (byte) 3, (byte) 1, (byte) 8, (byte) 127, fighter.facing, 0, 200 ) )
                        || ( fighter.cpuControlled && fighter.aiMove == 25 ) ) )
                {
                    setAction( fighter, (byte) 32 );
                    fighter.busy = true;
                    fighter.loopLimit = 1;
                    fighter.velocityX = 0;
                    fighter.projectile.velocity = 2800;
                }
                else if( fighter.stance == 2 && !fighter.busy && fighter.velocityY < 1500 && fighter.velocityY > -1500
                        && ( ( !fighter.cpuControlled && isGlyphReady( 8 ) ) || ( fighter.cpuControlled && fighter.aiMove == 26 ) ) )
                {
                    setAction( fighter, (byte) 36 );
                    fighter.stance = 4;
                    fighter.busy = true;
                    fighter.velocityX = 2000;
                    fighter.loopLimit = 99;
                }
                else if( fighter.stance == 2 && !fighter.busy && fighter.velocityY < 1500 && fighter.velocityY > -1500
                        && ( ( !fighter.cpuControlled && isGlyphReady( 11 ) ) || ( fighter.cpuControlled && fighter.aiMove == 27 ) ) )
                {
                    // The direction flips before action 40 starts. velocityX is set to -1000, where
                    // the branch above uses 2000.
                    toggleDirection( fighter );
                    setAction( fighter, (byte) 40 );
                    fighter.stance = 4;
                    fighter.busy = true;
                    fighter.velocityX = -1000;
                    fighter.loopLimit = 99;
                }
                else if( fighter.stance == 0 && nearHit && ( fighter.opponent.stance == 0 || fighter.opponent.stance == 1 )
                        && ( ( !fighter.cpuControlled && ( matchSequence( (byte) 1, (byte) 7, (byte) 127, (byte) 127, fighter.facing, 1, 350 )
                        || matchSequence( (byte) 0, (byte) 7, (byte) 127, (byte) 127, fighter.facing, 1, 350 ) ) )
                        || ( fighter.cpuControlled && fighter.aiMove == 28 ) ) )
                {
                    checkFacing( fighter.opponent, false );
                    setAction( fighter, (byte) 37 );
                    fighter.stance = 4;
                    fighter.busy = true;
                    fighter.loopLimit = 5;
                    fighter.velocityX = 0;
                    setAction( fighter.opponent, (byte) 27 );
                    fighter.opponent.stance = 4;
                    fighter.opponent.velocityX = 0;
                    fighter.opponent.tutorial = false;
                    alignToAnchor( fighter, fighter.opponent, 13312, -1 );
                }
                else if( fighter.stance == 0 && nearHit && ( fighter.opponent.stance == 0 || fighter.opponent.stance == 1 )
                        && ( ( !fighter.cpuControlled && matchSequence( (byte) 1, (byte) 8, (byte) 127, (byte) 127, fighter.facing, 1, 350 ) )
                        || ( fighter.cpuControlled && fighter.aiMove == 18 ) ) )
                {
                    checkFacing( fighter.opponent, false );
                    toggleDirection( fighter );
                    toggleDirection( fighter.opponent );
                    setAction( fighter, (byte) 45 );
                    fighter.stance = 4;
                    fighter.busy = true;
                    fighter.loopLimit = 1;
                    fighter.velocityX = 0;
                    setAction( fighter.opponent, (byte) 27 );
                    fighter.opponent.stance = 4;
                    fighter.opponent.velocityX = 0;
                    fighter.opponent.tutorial = false;
                }
                else if( fighter.stance == 0 && nearHit && ( fighter.opponent.stance == 0 || fighter.opponent.stance == 1 )
                        && ( ( !fighter.cpuControlled && matchSequence( (byte) 0, (byte) 8, (byte) 127, (byte) 127, fighter.facing, 1, 350 ) )
                        || ( fighter.cpuControlled && fighter.aiMove == 19 ) ) )
                {
                    checkFacing( fighter.opponent, false );
                    setAction( fighter, (byte) 45 );
                    fighter.stance = 4;
                    fighter.busy = true;
                    fighter.loopLimit = 1;
                    fighter.velocityX = 0;
                    setAction( fighter.opponent, (byte) 27 );
                    fighter.opponent.stance = 4;
                    fighter.opponent.velocityX = 0;
                    fighter.opponent.tutorial = false;
                }
                break;
            case 8:
                // Every move in this group calls aiReset after its own fields are set, and every
                // one uses velocityX 3000.
                if( ( fighter.stance == 0 || fighter.stance == 1 )
                        && ( ( !fighter.cpuControlled && matchSequence( (byte) 0, (byte) 1, (byte) 6, (byte) 127, fighter.facing, 1000, 500 ) )
                        || ( fighter.cpuControlled && fighter.aiMove == 20 ) ) )
                {
                    setAction( fighter, (byte) 32 );
                    fighter.busy = true;
                    fighter.loopLimit = 1;
                    fighter.velocityX = 3000;
                    fighter.stance = 4;
                    aiReset( fighter );
                }
                else if( ( fighter.stance == 0 || fighter.stance == 1 )
                        && ( ( !fighter.cpuControlled && matchSequence( (byte) 0, (byte) 1, (byte) 7, (byte) 127, fighter.facing, 1000, 350 ) )
                        || ( fighter.cpuControlled && fighter.aiMove == 21 ) ) )
                {
                    setAction( fighter, (byte) 32 );
                    fighter.busy = true;
                    fighter.loopLimit = 2;
                    fighter.velocityX = 3000;
                    fighter.stance = 4;
                    aiReset( fighter );
                }
                else if( ( fighter.stance == 0 || fighter.stance == 1 )
                        && ( ( !fighter.cpuControlled && matchSequence( (byte) 0, (byte) 1, (byte) 8, (byte) 127, fighter.facing, 1000, 250 ) )
                        || ( fighter.cpuControlled && fighter.aiMove == 22 ) ) )
                {
                    setAction( fighter, (byte) 32 );
                    fighter.busy = true;
                    fighter.loopLimit = 3;
                    fighter.velocityX = 3000;
                    fighter.stance = 4;
                    aiReset( fighter );
                }
                else if( ( fighter.stance == 0 || fighter.stance == 1 )
                        && ( ( !fighter.cpuControlled && matchSequence( (byte) 0, (byte) 1, (byte) 9, (byte) 127, fighter.facing, 1000, 500 ) )
                        || ( fighter.cpuControlled && fighter.aiMove == 23 ) ) )
                {
                    setAction( fighter, (byte) 34 );
                    fighter.busy = true;
                    fighter.loopLimit = 1;
                    fighter.velocityX = 3000;
                    fighter.stance = 4;
                    aiReset( fighter );
                }
                else if( ( fighter.stance == 0 || fighter.stance == 1 )
                        && ( ( !fighter.cpuControlled && matchSequence( (byte) 0, (byte) 1, (byte) 10, (byte) 127, fighter.facing, 1000, 350 ) )
                        || ( fighter.cpuControlled && fighter.aiMove == 24 ) ) )
                {
                    setAction( fighter, (byte) 34 );
                    fighter.busy = true;
                    fighter.loopLimit = 2;
                    fighter.velocityX = 3000;
                    fighter.stance = 4;
                    aiReset( fighter );
                }
                else if( ( fighter.stance == 0 || fighter.stance == 1 )
                        && ( ( !fighter.cpuControlled && matchSequence( (byte) 0, (byte) 1, (byte) 11, (byte) 127, fighter.facing, 1000, 250 ) )
                        || ( fighter.cpuControlled && fighter.aiMove == 25 ) ) )
                {
                    setAction( fighter, (byte) 34 );
                    fighter.busy = true;
                    fighter.loopLimit = 3;
                    fighter.velocityX = 3000;
                    fighter.stance = 4;
                    aiReset( fighter );
                }
                else if( ( fighter.stance == 0 || fighter.stance == 1 )
                        && ( ( !fighter.cpuControlled && matchSequence( (byte) 3, (byte) 1, (byte) 6, (byte) 127, fighter.facing, 0, 350 ) )
                        || ( fighter.cpuControlled && fighter.aiMove == 26 ) ) )
                {
                    setAction( fighter, (byte) 36 );
                    fighter.busy = true;
                    fighter.loopLimit = 1;
                    fighter.stance = 4;
                }
                else if( ( fighter.stance == 0 || fighter.stance == 1 )
                        && ( ( !fighter.cpuControlled && matchSequence( (byte) 3, (byte) 1, (byte) 7, (byte) 127, fighter.facing, 0, 350 ) )
                        || ( fighter.cpuControlled && fighter.aiMove == 27 ) ) )
                {
                    setAction( fighter, (byte) 37 );
                    fighter.busy = true;
                    fighter.loopLimit = 1;
                    fighter.stance = 4;
                }
                else if( ( fighter.stance == 0 || fighter.stance == 1 )
                        && ( ( !fighter.cpuControlled && matchSequence( (byte) 3, (byte) 1, (byte) 8, (byte) 127, fighter.facing, 0, 350 ) )
                        || ( fighter.cpuControlled && fighter.aiMove == 28 ) ) )
                {
                    setAction( fighter, (byte) 38 );
                    fighter.busy = true;
                    fighter.loopLimit = 1;
                    fighter.stance = 4;
                }
                else if( fighter.stance == 0 && nearHit && ( fighter.opponent.stance == 0 || fighter.opponent.stance == 1 )
                        && ( ( !fighter.cpuControlled && ( matchSequence( (byte) 1, (byte) 8, (byte) 127, (byte) 127, fighter.facing, 1, 350 )
                        || matchSequence( (byte) 0, (byte) 8, (byte) 127, (byte) 127, fighter.facing, 1, 350 ) ) )
                        || ( fighter.cpuControlled && fighter.aiMove == 18 ) ) )
                {
                    checkFacing( fighter.opponent, false );
                    setAction( fighter, (byte) 39 );
                    fighter.stance = 4;
                    fighter.busy = true;
                    fighter.loopLimit = 7;
                    fighter.velocityX = 0;
                    setAction( fighter.opponent, (byte) 27 );
                    fighter.opponent.stance = 4;
                    fighter.opponent.held = true;
                    fighter.opponent.tutorial = false;
                    fighter.opponent.velocityX = 0;
                    alignToAnchor( fighter, fighter.opponent, 12800, 59696 );
                }
                break;
            case 9:
                if( ( fighter.stance == 0 || fighter.stance == 1 )
                        && ( ( !fighter.cpuControlled && matchSequence( (byte) 0, (byte) 1, (byte) 6, (byte) 127, fighter.facing, 1000, 500 ) )
                        || ( fighter.cpuControlled && fighter.aiMove == 20 ) ) )
                {
                    setAction( fighter, (byte) 32 );
                    fighter.stance = 4;
                    fighter.busy = true;
                    fighter.loopLimit = 1;
                    fighter.velocityX = 0;
                    fighter.velocityY = 0;
                    if( challengeType == 0 )
                    {
                        fighter.altitude = 0;
                    }
                    else
                    {
                        fighter.altitude = maxValue( fighter.altitude, 0 );
                    }
                    fighter.tutorial = false;
                    fighter.altitude = 1;
                    fighter.held = true;
                }
                else if( ( fighter.stance == 0 || fighter.stance == 1 )
                        && ( ( !fighter.cpuControlled && matchSequence( (byte) 0, (byte) 1, (byte) 7, (byte) 127, fighter.facing, 1000, 350 ) )
                        || ( fighter.cpuControlled && fighter.aiMove == 21 ) ) )
                {
                    setAction( fighter, (byte) 32 );
                    fighter.stance = 4;
                    fighter.busy = true;
                    fighter.loopLimit = 2;
                    fighter.velocityX = 0;
                    fighter.velocityY = 0;
                    if( challengeType == 0 )
                    {
                        fighter.altitude = 0;
                    }
                    else
                    {
                        fighter.altitude = maxValue( fighter.altitude, 0 );
                    }
                    fighter.tutorial = false;
                    fighter.altitude = maxValue( fighter.altitude, 1 );
                    fighter.held = true;
                }
                else if( ( fighter.stance == 0 || fighter.stance == 1 )
                        && ( ( !fighter.cpuControlled && matchSequence( (byte) 0, (byte) 1, (byte) 8, (byte) 127, fighter.facing, 1000, 250 ) )
                        || ( fighter.cpuControlled && fighter.aiMove == 22 ) ) )
                {
                    setAction( fighter, (byte) 32 );
                    fighter.stance = 4;
                    fighter.busy = true;
                    fighter.loopLimit = 3;
                    fighter.velocityX = 0;
                    fighter.velocityY = 0;
                    if( challengeType == 0 )
                    {
                        fighter.altitude = 0;
                    }
                    else
                    {
                        fighter.altitude = maxValue( fighter.altitude, 0 );
                    }
                    fighter.tutorial = false;
                    fighter.altitude = maxValue( fighter.altitude, 1 );
                    fighter.held = true;
                }
                else if( ( fighter.stance == 0 || fighter.stance == 1 || fighter.stance == 2 ) && fighter.altitude < 12000
                        && ( ( !fighter.cpuControlled && ( matchSequence( (byte) 3, (byte) 1, (byte) 9, (byte) 127, fighter.facing, 1000, 350 )
                        || matchSequence( (byte) 3, (byte) 1, (byte) 10, (byte) 127, fighter.facing, 1000, 350 )
                        || matchSequence( (byte) 3, (byte) 1, (byte) 11, (byte) 127, fighter.facing, 1000, 350 ) ) )
                        || ( fighter.cpuControlled && fighter.aiMove == 23 ) ) )
                {
                    setAction( fighter, (byte) 36 );
                    fighter.stance = 4;
                    fighter.busy = true;
                    fighter.loopLimit = 1;
                    // velocityX grows with the distance between the two posX values. A gap of
                    // 32000 gives 2000, with any remainder dropped.
                    fighter.velocityX = absValue( fighter.posX - fighter.opponent.posX ) / 16;
                    // Multiplying before dividing keeps precision. For 100 the result is 133,
                    // where dividing first would give 132.
                    fighter.velocityY = 4 * animFrames2[fighter.character][4] / 3;
                }
                else if( fighter.stance == 0 && nearHit && ( fighter.opponent.stance == 0 || fighter.opponent.stance == 1 )
                        && ( ( !fighter.cpuControlled && ( matchSequence( (byte) 0, (byte) 7, (byte) 127, (byte) 127, fighter.facing, 1, 350 )
                        || matchSequence( (byte) 0, (byte) 8, (byte) 127, (byte) 127, fighter.facing, 1, 350 ) ) )
                        || ( fighter.cpuControlled && fighter.aiMove == 19 ) ) )
                {
                    checkFacing( fighter.opponent, false );
                    toggleDirection( fighter.opponent );
                    setAction( fighter, (byte) 45 );
                    fighter.stance = 4;
                    fighter.busy = true;
                    fighter.loopLimit = 1;
                    fighter.velocityX = 0;
                    setAction( fighter.opponent, (byte) 27 );
                    fighter.opponent.stance = 4;
                    fighter.opponent.velocityX = 0;
                }
                else if( fighter.stance == 0 && nearHit && ( fighter.opponent.stance == 0 || fighter.opponent.stance == 1 )
                        && ( ( !fighter.cpuControlled && ( matchSequence( (byte) 1, (byte) 7, (byte) 127, (byte) 127, fighter.facing, 1, 350 )
                        || matchSequence( (byte) 1, (byte) 8, (byte) 127, (byte) 127, fighter.facing, 1, 350 ) ) )
                        || ( fighter.cpuControlled && fighter.aiMove == 18 ) ) )
                {
                    checkFacing( fighter.opponent, false );
                    toggleDirection( fighter );
                    int tmpGauge = fighter.opponent.posX;
                    fighter.opponent.posX = fighter.posX;
                    fighter.posX = tmpGauge;
                    setAction( fighter, (byte) 45 );
                    fighter.stance = 4;
                    fighter.busy = true;
                    fighter.loopLimit = 1;
                    fighter.velocityX = 0;
                    setAction( fighter.opponent, (byte) 27 );
                    fighter.opponent.stance = 4;
                    fighter.opponent.velocityX = 0;
                }
                else if( fighter.stance == 2 && fighter.altitude > 30000 && fighter.velocityY < 0
                        && fighter.screenX + minValue( cameraX, 0 ) < 2
                        && ( ( fighter.velocityX < 0 && fighter.facing == 0 ) || ( fighter.velocityX > 0 && fighter.facing == 1 ) )
                        && ( ( !fighter.cpuControlled && ( isGlyphReady( 5 ) || isGlyphReady( 1 ) ) )
                        || ( fighter.cpuControlled && fighter.aiMove == 33 ) ) )
                {
                    if( fighter.facing == 1 )
                    {
                        toggleDirection( fighter );
                    }
                    setAction( fighter, (byte) 35 );
                    fighter.velocityY = animFrames2[fighter.character][4];
                    fighter.velocityX = animFrames2[fighter.character][2];
                }
                else if( fighter.stance == 2 && fighter.altitude > 30000 && fighter.velocityY < 0
                        && minValue( screenWidth, stageWidth ) - minValue( cameraX, 0 ) - fighter.screenX - attackTable[fighter.character][2] < 2
                        && ( ( fighter.velocityX < 0 && fighter.facing == 1 ) || ( fighter.velocityX > 0 && fighter.facing == 0 ) )
                        && ( ( !fighter.cpuControlled && ( isGlyphReady( 4 ) || isGlyphReady( 0 ) ) )
                        || ( fighter.cpuControlled && fighter.aiMove == 32 ) ) )
                {
                    if( fighter.facing == 0 )
                    {
                        toggleDirection( fighter );
                    }
                    setAction( fighter, (byte) 35 );
                    fighter.velocityY = animFrames2[fighter.character][4];
                    fighter.velocityX = animFrames2[fighter.character][2];
                }
                break;
            case 10:
                // Every move in the first six branches here needs projectile.frame at 127. The 6–8
                // inputs give action 32 and the 9–11 inputs give action 34, with damage 1526,
                // 2344, 3125 in both.
                if( ( fighter.stance == 0 || fighter.stance == 1 ) && fighter.projectile.frame == 127
                        && ( ( !fighter.cpuControlled && matchSequence( (byte) 3, (byte) 1, (byte) 6, (byte) 127, fighter.facing, 0, 500 ) )
                        || ( fighter.cpuControlled && fighter.aiMove == 20 ) ) )
                {
                    setAction( fighter, (byte) 32 );
                    fighter.busy = true;
                    fighter.loopLimit = 5;
                    fighter.velocityX = 0;
                    fighter.projectile.velocity = 1526;
                }
                else if( ( fighter.stance == 0 || fighter.stance == 1 ) && fighter.projectile.frame == 127
                        && ( ( !fighter.cpuControlled && matchSequence( (byte) 3, (byte) 1, (byte) 7, (byte) 127, fighter.facing, 0, 350 ) )
                        || ( fighter.cpuControlled && fighter.aiMove == 21 ) ) )
                {
                    setAction( fighter, (byte) 32 );
                    fighter.busy = true;
                    fighter.loopLimit = 5;
                    fighter.velocityX = 0;
                    fighter.projectile.velocity = 2344;
                }
                else if( ( fighter.stance == 0 || fighter.stance == 1 ) && fighter.projectile.frame == 127
                        && ( ( !fighter.cpuControlled && matchSequence( (byte) 3, (byte) 1, (byte) 8, (byte) 127, fighter.facing, 0, 250 ) )
                        || ( fighter.cpuControlled && fighter.aiMove == 22 ) ) )
                {
                    setAction( fighter, (byte) 32 );
                    fighter.busy = true;
                    fighter.loopLimit = 5;
                    fighter.velocityX = 0;
                    fighter.projectile.velocity = 3125;
                }
                else if( ( fighter.stance == 0 || fighter.stance == 1 ) && fighter.projectile.frame == 127
                        && ( ( !fighter.cpuControlled && matchSequence( (byte) 3, (byte) 1, (byte) 9, (byte) 127, fighter.facing, 0, 500 ) )
                        || ( fighter.cpuControlled && fighter.aiMove == 23 ) ) )
                {
                    setAction( fighter, (byte) 34 );
                    fighter.busy = true;
                    fighter.loopLimit = 5;
                    fighter.velocityX = 0;
                    fighter.projectile.velocity = 1526;
                }
                else if( ( fighter.stance == 0 || fighter.stance == 1 ) && fighter.projectile.frame == 127
                        && ( ( !fighter.cpuControlled && matchSequence( (byte) 3, (byte) 1, (byte) 10, (byte) 127, fighter.facing, 0, 350 ) )
                        || ( fighter.cpuControlled && fighter.aiMove == 24 ) ) )
                {
                    setAction( fighter, (byte) 34 );
                    fighter.busy = true;
                    fighter.loopLimit = 5;
                    fighter.velocityX = 0;
                    fighter.projectile.velocity = 2344;
                }
                else if( ( fighter.stance == 0 || fighter.stance == 1 ) && fighter.projectile.frame == 127
                        && ( ( !fighter.cpuControlled && matchSequence( (byte) 3, (byte) 1, (byte) 11, (byte) 127, fighter.facing, 0, 250 ) )
                        || ( fighter.cpuControlled && fighter.aiMove == 25 ) ) )
                {
                    setAction( fighter, (byte) 34 );
                    fighter.busy = true;
                    fighter.loopLimit = 5;
                    fighter.velocityX = 0;
                    fighter.projectile.velocity = 3125;
                }
                else if( ( fighter.stance == 0 || fighter.stance == 1 || fighter.stance == 2 )
                        && fighter.projectile.frame == 127
                        && ( fighter.altitude == 0 || ( fighter.altitude < 12000 && fighter.velocityY > 0 ) )
                        && ( ( !fighter.cpuControlled && ( matchSequence( (byte) 1, (byte) 3, (byte) 9, (byte) 127, fighter.facing, 0, 350 )
                        || matchSequence( (byte) 1, (byte) 3, (byte) 10, (byte) 127, fighter.facing, 0, 350 )
                        || matchSequence( (byte) 1, (byte) 3, (byte) 11, (byte) 127, fighter.facing, 0, 350 ) ) )
                        || ( fighter.cpuControlled && fighter.aiMove == 29 ) ) )
                {
                    setAction( fighter, (byte) 36 );
                    fighter.stance = 4;
                    fighter.busy = true;
                    fighter.tutorial = false;
                    fighter.loopLimit = 1;
                }
                else if( ( fighter.stance == 0 || fighter.stance == 1 )
                        && ( ( !fighter.cpuControlled && matchSequence( (byte) 1, (byte) 3, (byte) 6, (byte) 127, fighter.facing, 0, 500 ) )
                        || ( fighter.cpuControlled && fighter.aiMove == 26 ) ) )
                {
                    setAction( fighter, (byte) 38 );
                    fighter.busy = true;
                    fighter.velocityY = 8000;
                    fighter.velocityX = 1172;
                }
                else if( ( fighter.stance == 0 || fighter.stance == 1 )
                        && ( ( !fighter.cpuControlled && matchSequence( (byte) 1, (byte) 3, (byte) 7, (byte) 127, fighter.facing, 0, 350 ) )
                        || ( fighter.cpuControlled && fighter.aiMove == 27 ) ) )
                {
                    setAction( fighter, (byte) 38 );
                    fighter.busy = true;
                    fighter.velocityY = 11000;
                    fighter.velocityX = 1953;
                }
                else if( ( fighter.stance == 0 || fighter.stance == 1 )
                        && ( ( !fighter.cpuControlled && matchSequence( (byte) 1, (byte) 3, (byte) 8, (byte) 127, fighter.facing, 0, 250 ) )
                        || ( fighter.cpuControlled && fighter.aiMove == 28 ) ) )
                {
                    setAction( fighter, (byte) 38 );
                    fighter.busy = true;
                    fighter.velocityY = 14000;
                    fighter.velocityX = 2734;
                }
                else if( fighter.stance == 0 && nearHit && ( fighter.opponent.stance == 0 || fighter.opponent.stance == 1 )
                        && ( ( !fighter.cpuControlled && ( matchSequence( (byte) 0, (byte) 7, (byte) 127, (byte) 127, fighter.facing, 1, 350 )
                        || matchSequence( (byte) 0, (byte) 8, (byte) 127, (byte) 127, fighter.facing, 1, 350 ) ) )
                        || ( fighter.cpuControlled && fighter.aiMove == 19 ) ) )
                {
                    checkFacing( fighter.opponent, false );
                    setAction( fighter, (byte) 45 );
                    fighter.stance = 4;
                    fighter.busy = true;
                    fighter.velocityX = 0;
                    setAction( fighter.opponent, (byte) 27 );
                    fighter.opponent.stance = 4;
                    fighter.opponent.velocityX = 0;
                    fighter.opponent.tutorial = false;
                    fighter.opponent.held = true;
                    alignToAnchor( fighter, fighter.opponent, 16896, 58240 );
                }
                else if( fighter.stance == 0 && nearHit && ( fighter.opponent.stance == 0 || fighter.opponent.stance == 1 )
                        && ( ( !fighter.cpuControlled && ( matchSequence( (byte) 1, (byte) 7, (byte) 127, (byte) 127, fighter.facing, 1, 350 )
                        || matchSequence( (byte) 1, (byte) 8, (byte) 127, (byte) 127, fighter.facing, 1, 350 ) ) )
                        || ( fighter.cpuControlled && fighter.aiMove == 18 ) ) )
                {
                    checkFacing( fighter.opponent, false );
                    toggleDirection( fighter );
                    toggleDirection( fighter.opponent );
                    int tmpGauge = fighter.opponent.posX;
                    fighter.opponent.posX = fighter.posX;
                    fighter.posX = tmpGauge;
                    setAction( fighter, (byte) 45 );
                    fighter.stance = 4;
                    fighter.busy = true;
                    fighter.velocityX = 0;
                    setAction( fighter.opponent, (byte) 27 );
                    fighter.opponent.stance = 4;
                    fighter.opponent.velocityX = 0;
                    fighter.opponent.tutorial = false;
                    fighter.opponent.held = true;
                    alignToAnchor( fighter, fighter.opponent, 16896, 58240 );
                }
                break;
            case 11:
                if( ( fighter.stance == 0 || fighter.stance == 1 )
                        && ( ( !fighter.cpuControlled && matchSequence( (byte) 0, (byte) 1, (byte) 6, (byte) 127, fighter.facing, 1000, 500 ) )
                        || ( fighter.cpuControlled && fighter.aiMove == 20 ) ) )
                {
                    setAction( fighter, (byte) 32 );
                    fighter.busy = true;
                    fighter.loopLimit = 2;
                    fighter.velocityX = 2500;
                    fighter.stance = 4;
                    fighter.altitude = maxValue( fighter.altitude, 1 );
                    fighter.held = true;
                }
                else if( ( fighter.stance == 0 || fighter.stance == 1 )
                        && ( ( !fighter.cpuControlled && matchSequence( (byte) 0, (byte) 1, (byte) 7, (byte) 127, fighter.facing, 1000, 350 ) )
                        || ( fighter.cpuControlled && fighter.aiMove == 21 ) ) )
                {
                    setAction( fighter, (byte) 32 );
                    fighter.busy = true;
                    fighter.loopLimit = 3;
                    fighter.velocityX = 2500;
                    fighter.stance = 4;
                    fighter.altitude = maxValue( fighter.altitude, 1 );
                    fighter.held = true;
                }
                else if( ( fighter.stance == 0 || fighter.stance == 1 )
                        && ( ( !fighter.cpuControlled && matchSequence( (byte) 0, (byte) 1, (byte) 8, (byte) 127, fighter.facing, 1000, 250 ) )
                        || ( fighter.cpuControlled && fighter.aiMove == 22 ) ) )
                {
                    setAction( fighter, (byte) 32 );
                    fighter.busy = true;
                    fighter.loopLimit = 4;
                    fighter.velocityX = 2500;
                    fighter.stance = 4;
                    fighter.altitude = maxValue( fighter.altitude, 1 );
                    fighter.held = true;
                }
                else if( ( fighter.stance == 0 || fighter.stance == 1 )
                        && ( ( !fighter.cpuControlled && matchSequence( (byte) 0, (byte) 1, (byte) 9, (byte) 127, fighter.facing, 1000, 500 ) )
                        || ( fighter.cpuControlled && fighter.aiMove == 23 ) ) )
                {
                    setAction( fighter, (byte) 35 );
                    fighter.busy = true;
                    fighter.loopLimit = 1;
                    fighter.velocityX = 3000;
                    fighter.stance = 4;
                    fighter.altitude = maxValue( fighter.altitude, 1 );
                    fighter.held = true;
                }
                else if( ( fighter.stance == 0 || fighter.stance == 1 )
                        && ( ( !fighter.cpuControlled && matchSequence( (byte) 0, (byte) 1, (byte) 10, (byte) 127, fighter.facing, 1000, 350 ) )
                        || ( fighter.cpuControlled && fighter.aiMove == 24 ) ) )
                {
                    setAction( fighter, (byte) 35 );
                    fighter.busy = true;
                    fighter.loopLimit = 1;
                    fighter.velocityX = 3750;
                    fighter.stance = 4;
                    fighter.altitude = maxValue( fighter.altitude, 1 );
                    fighter.held = true;
                }
                else if( ( fighter.stance == 0 || fighter.stance == 1 )
                        && ( ( !fighter.cpuControlled && matchSequence( (byte) 0, (byte) 1, (byte) 11, (byte) 127, fighter.facing, 1000, 250 ) )
                        || ( fighter.cpuControlled && fighter.aiMove == 25 ) ) )
                {
                    setAction( fighter, (byte) 35 );
                    fighter.busy = true;
                    fighter.loopLimit = 1;
                    fighter.velocityX = 4500;
                    fighter.stance = 4;
                    fighter.altitude = maxValue( fighter.altitude, 1 );
                    fighter.held = true;
                }
                else if( ( fighter.stance == 0 || fighter.stance == 1 || fighter.stance == 2 ) && fighter.altitude < 12000
                        && ( ( !fighter.cpuControlled && ( matchSequence( (byte) 3, (byte) 1, (byte) 9, (byte) 127, fighter.facing, 1000, 350 )
                        || matchSequence( (byte) 3, (byte) 1, (byte) 10, (byte) 127, fighter.facing, 1000, 350 )
                        || matchSequence( (byte) 3, (byte) 1, (byte) 11, (byte) 127, fighter.facing, 1000, 350 ) ) )
                        || ( fighter.cpuControlled && fighter.aiMove == 26 ) ) )
                {
                    setAction( fighter, (byte) 37 );
                    fighter.stance = 4;
                    fighter.busy = true;
                    fighter.loopLimit = 1;
                    // The divisor is 12 here, against 16 in case 9. A gap of 32000 gives 2666.
                    fighter.velocityX = absValue( fighter.posX - fighter.opponent.posX ) / 12;
                    fighter.velocityY = animFrames2[fighter.character][4];
                }
                else if( fighter.action == 38 && fighter.step >= 2
                        && ( ( !fighter.cpuControlled && isGlyphReady( 6 ) ) || ( fighter.cpuControlled && fighter.altitude < 75000 ) ) )
                {
                    setAction( fighter, (byte) 39 );
                    fighter.busy = true;
                    fighter.loopLimit = 1;
                    fighter.stance = 4;
                }
                else if( fighter.action == 38 && fighter.step >= 2
                        && ( ( !fighter.cpuControlled && isGlyphReady( 7 ) ) || ( fighter.cpuControlled && fighter.altitude < 75000 ) ) )
                {
                    setAction( fighter, (byte) 40 );
                    fighter.busy = true;
                    fighter.loopLimit = 1;
                    fighter.stance = 4;
                }
                else if( fighter.action == 38 && fighter.step >= 2
                        && ( ( !fighter.cpuControlled && isGlyphReady( 8 ) ) || ( fighter.cpuControlled && fighter.altitude < 75000 ) ) )
                {
                    setAction( fighter, (byte) 41 );
                    fighter.busy = true;
                    fighter.loopLimit = 1;
                    fighter.stance = 4;
                }
                else if( fighter.stance == 0 && nearHit && ( fighter.opponent.stance == 0 || fighter.opponent.stance == 1 )
                        && ( ( !fighter.cpuControlled && ( matchSequence( (byte) 0, (byte) 7, (byte) 127, (byte) 127, fighter.facing, 1, 350 )
                        || matchSequence( (byte) 0, (byte) 8, (byte) 127, (byte) 127, fighter.facing, 1, 350 ) ) )
                        || ( fighter.cpuControlled && fighter.aiMove == 19 ) ) )
                {
                    checkFacing( fighter.opponent, false );
                    setAction( fighter, (byte) 45 );
                    fighter.stance = 4;
                    fighter.busy = true;
                    fighter.velocityX = 0;
                    setAction( fighter.opponent, (byte) 27 );
                    fighter.opponent.stance = 4;
                    fighter.opponent.velocityX = 0;
                    // The throws in this case and the next two also zero the opponent's altitude.
                    fighter.opponent.altitude = 0;
                    fighter.opponent.tutorial = false;
                    fighter.opponent.held = true;
                    alignToAnchor( fighter, fighter.opponent, 17408, 56784 );
                }
                else if( fighter.stance == 0 && nearHit && ( fighter.opponent.stance == 0 || fighter.opponent.stance == 1 )
                        && ( ( !fighter.cpuControlled && ( matchSequence( (byte) 1, (byte) 7, (byte) 127, (byte) 127, fighter.facing, 1, 350 )
                        || matchSequence( (byte) 1, (byte) 8, (byte) 127, (byte) 127, fighter.facing, 1, 350 ) ) )
                        || ( fighter.cpuControlled && fighter.aiMove == 18 ) ) )
                {
                    checkFacing( fighter.opponent, false );
                    toggleDirection( fighter );
                    toggleDirection( fighter.opponent );
                    int tmpGauge = fighter.opponent.posX;
                    fighter.opponent.posX = fighter.posX;
                    fighter.posX = tmpGauge;
                    setAction( fighter, (byte) 45 );
                    fighter.stance = 4;
                    fighter.busy = true;
                    fighter.velocityX = 0;
                    setAction( fighter.opponent, (byte) 27 );
                    fighter.opponent.stance = 4;
                    fighter.opponent.velocityX = 0;
                    fighter.opponent.altitude = 0;
                    fighter.opponent.tutorial = false;
                    fighter.opponent.held = true;
                    alignToAnchor( fighter, fighter.opponent, 17408, 56784 );
                }
                break;
            case 12:
                if( fighter.stance == 0 && nearHit && ( fighter.opponent.stance == 0 || fighter.opponent.stance == 1 )
                        && ( ( !fighter.cpuControlled && ( matchSequence( (byte) 0, (byte) 7, (byte) 127, (byte) 127, fighter.facing, 1, 350 )
                        || matchSequence( (byte) 0, (byte) 8, (byte) 127, (byte) 127, fighter.facing, 1, 350 ) ) )
                        || ( fighter.cpuControlled && fighter.aiMove == 19 ) ) )
                {
                    checkFacing( fighter.opponent, false );
                    toggleDirection( fighter );
                    toggleDirection( fighter.opponent );
                    setAction( fighter, (byte) 45 );
                    fighter.stance = 4;
                    fighter.busy = true;
                    fighter.velocityX = 0;
                    setAction( fighter.opponent, (byte) 27 );
                    fighter.opponent.stance = 4;
                    fighter.opponent.velocityX = 0;
                    fighter.opponent.altitude = 0;
                    fighter.opponent.tutorial = false;
                    fighter.opponent.held = true;
                    // The anchor offset is 3584 here and 0 in the version below, which swaps
                    // posX instead of flipping directions.
                    alignToAnchor( fighter, fighter.opponent, 3584, 44418 );
                }
                else if( fighter.stance == 0 && nearHit && ( fighter.opponent.stance == 0 || fighter.opponent.stance == 1 )
                        && ( ( !fighter.cpuControlled && ( matchSequence( (byte) 1, (byte) 7, (byte) 127, (byte) 127, fighter.facing, 1, 350 )
                        || matchSequence( (byte) 1, (byte) 8, (byte) 127, (byte) 127, fighter.facing, 1, 350 ) ) )
                        || ( fighter.cpuControlled && fighter.aiMove == 18 ) ) )
                {
                    checkFacing( fighter.opponent, false );
                    int tmpGauge = fighter.opponent.posX;
                    fighter.opponent.posX = fighter.posX;
                    fighter.posX = tmpGauge;
                    setAction( fighter, (byte) 45 );
                    fighter.stance = 4;
                    fighter.busy = true;
                    fighter.velocityX = 0;
                    setAction( fighter.opponent, (byte) 27 );
                    fighter.opponent.stance = 4;
                    fighter.opponent.velocityX = 0;
                    fighter.opponent.altitude = 0;
                    fighter.opponent.tutorial = false;
                    fighter.opponent.held = true;
                    alignToAnchor( fighter, fighter.opponent, 0, 44418 );
                }
                else if( ( fighter.stance == 0 || fighter.stance == 1 || fighter.stance == 2 ) && fighter.altitude < 12000
                        && ( ( !fighter.cpuControlled && matchSequence( (byte) 0, (byte) 1, (byte) 9, (byte) 127, fighter.facing, 1000, 500 ) )
                        || ( fighter.cpuControlled && fighter.aiMove == 20 ) ) )
                {
                    setAction( fighter, (byte) 34 );
                    fighter.busy = true;
                    fighter.loopLimit = 2;
                    fighter.velocityX = 0;
                    fighter.velocityY = 0;
                    if( challengeType == 0 )
                    {
                        fighter.altitude = 0;
                    }
                    else
                    {
                        fighter.altitude = maxValue( fighter.altitude, 0 );
                    }
                }
                else if( ( fighter.stance == 0 || fighter.stance == 1 || fighter.stance == 2 ) && fighter.altitude < 12000
                        && ( ( !fighter.cpuControlled && matchSequence( (byte) 0, (byte) 1, (byte) 10, (byte) 127, fighter.facing, 1000, 350 ) )
                        || ( fighter.cpuControlled && fighter.aiMove == 21 ) ) )
                {
                    setAction( fighter, (byte) 34 );
                    fighter.busy = true;
                    fighter.loopLimit = 3;
                    fighter.velocityX = 0;
                    fighter.velocityY = 0;
                    if( challengeType == 0 )
                    {
                        fighter.altitude = 0;
                    }
                    else
                    {
                        fighter.altitude = maxValue( fighter.altitude, 0 );
                    }
                }
                else if( ( fighter.stance == 0 || fighter.stance == 1 || fighter.stance == 2 ) && fighter.altitude < 12000
                        && ( ( !fighter.cpuControlled && matchSequence( (byte) 0, (byte) 1, (byte) 11, (byte) 127, fighter.facing, 1000, 250 ) )
                        || ( fighter.cpuControlled && fighter.aiMove == 22 ) ) )
                {
                    setAction( fighter, (byte) 34 );
                    fighter.busy = true;
                    fighter.loopLimit = 4;
                    fighter.velocityX = 0;
                    fighter.velocityY = 0;
                    if( challengeType == 0 )
                    {
                        fighter.altitude = 0;
                    }
                    else
                    {
                        fighter.altitude = maxValue( fighter.altitude, 0 );
                    }
                }
                else if( ( fighter.stance == 0 || fighter.stance == 1 )
                        && ( ( !fighter.cpuControlled && ( matchSequence( (byte) 0, (byte) 1, (byte) 6, (byte) 127, fighter.facing, 1, 350 )
                        || matchSequence( (byte) 0, (byte) 1, (byte) 7, (byte) 127, fighter.facing, 1, 350 )
                        || matchSequence( (byte) 0, (byte) 1, (byte) 8, (byte) 127, fighter.facing, 1, 350 ) ) )
                        || ( fighter.cpuControlled && fighter.aiMove == 23 ) ) )
                {
                    setAction( fighter, (byte) 37 );
                    // loopCount is zeroed after setAction, so it starts from 0 whatever that call
                    // left.
                    fighter.loopCount = 0;
                    fighter.loopLimit = 1;
                    fighter.busy = true;
                    fighter.stance = 4;
                }
                else if( ( fighter.stance == 0 || fighter.stance == 1 )
                        && ( ( !fighter.cpuControlled && ( matchSequence( (byte) 3, (byte) 1, (byte) 9, (byte) 127, fighter.facing, 1, 350 )
                        || matchSequence( (byte) 3, (byte) 1, (byte) 10, (byte) 127, fighter.facing, 1, 350 )
                        || matchSequence( (byte) 3, (byte) 1, (byte) 11, (byte) 127, fighter.facing, 1, 350 ) ) )
                        || ( fighter.cpuControlled && fighter.aiMove == 24 ) ) )
                {
                    setAction( fighter, (byte) 35 );
                    fighter.stance = 4;
                    if( matchSequence( (byte) 1, (byte) 3, (byte) 1, (byte) 9, fighter.facing, 1, 350 ) && !fighter.cpuControlled )
                    {
                        fighter.loopLimit = 1;
                    }
                    else if( !matchSequence( (byte) 1, (byte) 3, (byte) 1, (byte) 10, fighter.facing, 1, 350 ) && !fighter.cpuControlled )
                    {
                        fighter.loopLimit = 3;
                    }
                    else
                    {
                        fighter.loopLimit = 2;
                    }
                    fighter.busy = true;
                    fighter.velocityX = 0;
                    fighter.velocityY = 0;
                    if( challengeType == 0 )
                    {
                        fighter.altitude = 0;
                    }
                    else
                    {
                        fighter.altitude = maxValue( fighter.altitude, 0 );
                    }
                }
                else if( ( fighter.stance == 0 || fighter.stance == 1 ) && nearHit
                        && ( fighter.opponent.stance == 0 || fighter.opponent.stance == 1 )
                        && ( ( !fighter.cpuControlled && ( matchSequence( (byte) 1, (byte) 11, (byte) 127, (byte) 127, fighter.facing, 1, 350 )
                        || matchSequence( (byte) 0, (byte) 11, (byte) 127, (byte) 127, fighter.facing, 1, 350 ) ) )
                        || ( fighter.cpuControlled && fighter.aiMove == 25 ) ) )
                {
                    // If the 1,11 input matched, the opponent is moved onto this fighter's
                    // posX. Otherwise both directions flip and the opponent is turned to
                    // face this fighter. Either way the fighter is then placed 5120 from the
                    // opponent, on the side its facing selects. An opponent at 30000 puts the
                    // fighter at 24880 with facing 1 and at 35120 with facing 0.
                    if( matchSequence( (byte) 1, (byte) 11, (byte) 127, (byte) 127, fighter.facing, 1, 350 ) )
                    {
                        fighter.opponent.posX = fighter.posX;
                    }
                    else
                    {
                        checkFacing( fighter.opponent, false );
                        toggleDirection( fighter );
                        toggleDirection( fighter.opponent );
                    }
                    fighter.posX = fighter.opponent.posX;
                    if( fighter.facing == 1 )
                    {
                        fighter.posX -= 5120;
                    }
                    else
                    {
                        fighter.posX += 5120;
                    }
                    setAction( fighter, (byte) 41 );
                    fighter.stance = 4;
                    fighter.busy = true;
                    fighter.loopLimit = 1;
                    fighter.velocityX = 0;
                    setAction( fighter.opponent, (byte) 27 );
                    fighter.opponent.stance = 4;
                    fighter.opponent.held = true;
                    fighter.opponent.tutorial = false;
                    fighter.opponent.velocityX = 0;
                }
                break;
            case 13:
                // Range-gated moves in this case accept stance 1 as well as 0.
                if( ( fighter.stance == 0 || fighter.stance == 1 ) && nearHit
                        && ( fighter.opponent.stance == 0 || fighter.opponent.stance == 1 )
                        && ( ( !fighter.cpuControlled && matchSequence( (byte) 1, (byte) 1, (byte) 8, (byte) 127, fighter.facing, 1, 350 ) )
                        || ( fighter.cpuControlled && fighter.aiMove == 20 ) ) )
                {
                    checkFacing( fighter.opponent, false );
                    setAction( fighter, (byte) 39 );
                    fighter.stance = 4;
                    fighter.busy = true;
                    fighter.loopLimit = 7;
                    fighter.velocityX = 0;
                    setAction( fighter.opponent, (byte) 27 );
                    fighter.opponent.stance = 4;
                    fighter.opponent.held = true;
                    fighter.opponent.tutorial = false;
                    fighter.opponent.velocityX = 0;
                    alignToAnchor( fighter, fighter.opponent, 12288, 51516 );
                }
                else if( ( fighter.stance == 0 || fighter.stance == 1 ) && nearHit
                        && ( fighter.opponent.stance == 0 || fighter.opponent.stance == 1 )
                        && ( ( !fighter.cpuControlled && matchSequence( (byte) 1, (byte) 11, (byte) 127, (byte) 127, fighter.facing, 1, 350 ) )
                        || ( fighter.cpuControlled && fighter.aiMove == 21 ) ) )
                {
                    checkFacing( fighter.opponent, false );
                    setAction( fighter, (byte) 35 );
                    fighter.stance = 4;
                    fighter.busy = true;
                    fighter.loopLimit = 7;
                    fighter.velocityX = 0;
                    setAction( fighter.opponent, (byte) 27 );
                    fighter.opponent.stance = 4;
                    fighter.opponent.held = true;
                    fighter.opponent.tutorial = false;
                    fighter.opponent.velocityX = 0;
                    alignToAnchor( fighter, fighter.opponent, 15800, 49696 );
                }
                else if( ( fighter.stance == 0 || fighter.stance == 1 ) && nearHit
                        && ( fighter.opponent.stance == 0 || fighter.opponent.stance == 1 )
                        && ( ( !fighter.cpuControlled && matchSequence( (byte) 3, (byte) 1, (byte) 8, (byte) 127, fighter.facing, 1, 350 ) )
                        || ( fighter.cpuControlled && fighter.aiMove == 24 ) ) )
                {
                    setAction( fighter, (byte) 37 );
                    fighter.loopLimit = 1;
                    fighter.stance = 4;
                    fighter.busy = true;
                    fighter.velocityX = 0;
                    fighter.velocityY = 0;
                    setAction( fighter.opponent, (byte) 27 );
                    alignToAnchor( fighter, fighter.opponent, 10752, 53872 );
                    fighter.opponent.stance = 4;
                }
                else if( fighter.stance == 2
                        && ( ( !fighter.cpuControlled && matchSequence( (byte) 3, (byte) 7, (byte) 127, (byte) 127, fighter.facing, 1, 350 ) )
                        || ( fighter.cpuControlled && fighter.aiMove == 22 ) ) )
                {
                    // This sets a floor of half actorBounds[character][1] on altitude. With 9000 there, a
                    // altitude of 2000 becomes 4500, while 6000 stays.
                    if( fighter.altitude < actorBounds[fighter.character][1] / 2 )
                    {
                        fighter.altitude = actorBounds[fighter.character][1] / 2;
                    }
                    setAction( fighter, (byte) 33 );
                    fighter.loopLimit = 2;
                    fighter.stance = 4;
                    fighter.busy = true;
                    fighter.velocityX = 0;
                    fighter.velocityY = 0;
                    fighter.held = true;
                }
                else if( ( fighter.stance == 0 || fighter.stance == 1 )
                        && ( ( !fighter.cpuControlled && ( matchSequence( (byte) 1, (byte) 3, (byte) 6, (byte) 127, fighter.facing, 1, 350 )
                        || matchSequence( (byte) 1, (byte) 3, (byte) 8, (byte) 127, fighter.facing, 1, 350 )
                        || matchSequence( (byte) 1, (byte) 3, (byte) 7, (byte) 127, fighter.facing, 1, 350 ) ) )
                        || ( fighter.cpuControlled && fighter.aiMove == 23 ) ) )
                {
                    setAction( fighter, (byte) 32 );
                    // altitude is set to a fixed 1000 rather than floored.
                    fighter.altitude = 1000;
                    fighter.held = true;
                    fighter.stance = 4;
                    fighter.busy = true;
                    fighter.loopLimit = 1;
                }
                else if( fighter.stance == 0 && nearHit && ( fighter.opponent.stance == 0 || fighter.opponent.stance == 1 )
                        && ( ( !fighter.cpuControlled && ( matchSequence( (byte) 0, (byte) 7, (byte) 127, (byte) 127, fighter.facing, 1, 350 )
                        || matchSequence( (byte) 0, (byte) 8, (byte) 127, (byte) 127, fighter.facing, 1, 350 ) ) )
                        || ( fighter.cpuControlled && fighter.aiMove == 19 ) ) )
                {
                    checkFacing( fighter.opponent, false );
                    toggleDirection( fighter );
                    toggleDirection( fighter.opponent );
                    setAction( fighter, (byte) 45 );
                    fighter.stance = 4;
                    fighter.busy = true;
                    fighter.velocityX = 0;
                    // The opponent gets action 29 here, not 27, and the pair is placed with
                    // alignToBox instead of alignToAnchor.
                    setAction( fighter.opponent, (byte) 29 );
                    fighter.opponent.stance = 4;
                    fighter.opponent.velocityX = 0;
                    fighter.opponent.altitude = 0;
                    fighter.opponent.tutorial = false;
                    fighter.opponent.held = true;
                    alignToBox( fighter, fighter.opponent, 0, 56784 );
                }
                else if( fighter.stance == 0 && nearHit && ( fighter.opponent.stance == 0 || fighter.opponent.stance == 1 )
                        && ( ( !fighter.cpuControlled && ( matchSequence( (byte) 1, (byte) 7, (byte) 127, (byte) 127, fighter.facing, 1, 350 )
                        || matchSequence( (byte) 1, (byte) 8, (byte) 127, (byte) 127, fighter.facing, 1, 350 ) ) )
                        || ( fighter.cpuControlled && fighter.aiMove == 18 ) ) )
                {
                    checkFacing( fighter.opponent, false );
                    int tmpGauge = fighter.opponent.posX;
                    fighter.opponent.posX = fighter.posX;
                    fighter.posX = tmpGauge;
                    setAction( fighter, (byte) 45 );
                    fighter.stance = 4;
                    fighter.busy = true;
                    fighter.velocityX = 0;
                    setAction( fighter.opponent, (byte) 29 );
                    fighter.opponent.stance = 4;
                    fighter.opponent.velocityX = 0;
                    fighter.opponent.altitude = 0;
                    fighter.opponent.tutorial = false;
                    fighter.opponent.held = true;
                    alignToBox( fighter, fighter.opponent, 0, 56784 );
                }
                break;
            case 14:
                if( fighter.stance == 0 && nearHit
                        && ( fighter.opponent.stance == 0 || fighter.opponent.stance == 1 )
                        && ( ( !fighter.cpuControlled && ( matchSequence( (byte) 1, (byte) 11, (byte) 127, (byte) 127, fighter.facing, 1, 350 )
                        || matchSequence( (byte) 0, (byte) 11, (byte) 127, (byte) 127, fighter.facing, 1, 350 ) ) )
                        || ( fighter.cpuControlled && fighter.aiMove == 20 ) || ( fighter.cpuControlled && fighter.aiMove == 21 ) ) )
                {
                    if( !matchSequence( (byte) 1, (byte) 11, (byte) 127, (byte) 127, fighter.facing, 1, 350 )
                            && ( !fighter.cpuControlled || fighter.aiMove != 20 ) )
                    {
                        checkFacing( fighter.opponent, false );
                        toggleDirection( fighter );
                        toggleDirection( fighter.opponent );
                    }
                    else
                    {
                        fighter.opponent.posX = fighter.posX;
                    }
                    // The placement is the same as in case 12: the fighter ends 5120 from the
                    // opponent's posX, below it for facing 1 and above it for facing 0.
                    fighter.posX = fighter.opponent.posX;
                    if( fighter.facing == 1 )
                    {
                        fighter.posX -= 5120;
                    }
                    else
                    {
                        fighter.posX += 5120;
                    }
                    setAction( fighter, (byte) 36 );
                    fighter.stance = 4;
                    fighter.busy = true;
                    fighter.loopLimit = 1;
                    fighter.velocityX = 0;
                    setAction( fighter.opponent, (byte) 27 );
                    fighter.opponent.stance = 4;
                    fighter.opponent.held = true;
                    fighter.opponent.tutorial = false;
                    fighter.opponent.velocityX = 0;
                }
                else if( fighter.stance == 0 && nearHit && ( fighter.opponent.stance == 0 || fighter.opponent.stance == 1 )
                        && ( ( !fighter.cpuControlled && ( matchSequence( (byte) 0, (byte) 7, (byte) 127, (byte) 127, fighter.facing, 1, 350 )
                        || matchSequence( (byte) 0, (byte) 8, (byte) 127, (byte) 127, fighter.facing, 1, 350 ) ) )
                        || ( fighter.cpuControlled && fighter.aiMove == 19 ) ) )
                {
                    checkFacing( fighter.opponent, false );
                    toggleDirection( fighter );
                    toggleDirection( fighter.opponent );
                    setAction( fighter, (byte) 45 );
                    fighter.stance = 4;
                    fighter.busy = true;
                    fighter.velocityX = 0;
                    setAction( fighter.opponent, (byte) 29 );
                    fighter.opponent.stance = 4;
                    fighter.opponent.velocityX = 0;
                    fighter.opponent.altitude = 0;
                    fighter.opponent.tutorial = false;
                    fighter.opponent.held = true;
                    alignToBox( fighter, fighter.opponent, 0, 56784 );
                }
                else if( fighter.stance == 0 && nearHit && ( fighter.opponent.stance == 0 || fighter.opponent.stance == 1 )
                        && ( ( !fighter.cpuControlled && ( matchSequence( (byte) 1, (byte) 7, (byte) 127, (byte) 127, fighter.facing, 1, 350 )
                        || matchSequence( (byte) 1, (byte) 8, (byte) 127, (byte) 127, fighter.facing, 1, 350 ) ) )
                        || ( fighter.cpuControlled && fighter.aiMove == 18 ) ) )
                {
                    checkFacing( fighter.opponent, false );
                    int tmpGauge = fighter.opponent.posX;
                    fighter.opponent.posX = fighter.posX;
                    fighter.posX = tmpGauge;
                    setAction( fighter, (byte) 45 );
                    fighter.stance = 4;
                    fighter.busy = true;
                    fighter.velocityX = 0;
                    setAction( fighter.opponent, (byte) 29 );
                    fighter.opponent.stance = 4;
                    fighter.opponent.velocityX = 0;
                    if( challengeType == 0 )
                    {
                        fighter.altitude = 0;
                    }
                    else
                    {
                        fighter.altitude = maxValue( fighter.altitude, 0 );
                    }
                    fighter.opponent.tutorial = false;
                    fighter.opponent.held = true;
                    alignToBox( fighter, fighter.opponent, 0, 56784 );
                }
                else if( ( fighter.stance == 0 || fighter.stance == 1 )
                        && ( ( !fighter.cpuControlled && ( matchSequence( (byte) 3, (byte) 1, (byte) 6, (byte) 127, fighter.facing, 1, 350 )
                        || matchSequence( (byte) 3, (byte) 1, (byte) 7, (byte) 127, fighter.facing, 1, 350 )
                        || matchSequence( (byte) 3, (byte) 1, (byte) 8, (byte) 127, fighter.facing, 1, 350 ) ) )
                        || ( fighter.cpuControlled && fighter.aiMove == 23 ) || ( fighter.cpuControlled && fighter.aiMove == 24 )
                        || ( fighter.cpuControlled && fighter.aiMove == 25 ) ) )
                {
                    setAction( fighter, (byte) 32 );
                    fighter.stance = 4;
                    fighter.busy = true;
                    fighter.held = true;
                    fighter.altitude = maxValue( fighter.altitude, 1 );
                    fighter.velocityX = 5000;
                    // loopLimit is 1, 2 or 3, following the input strength or the cpuControlled mode 23,
                    // 24 or 25. velocityX is fixed at 5000.
                    if( matchSequence( (byte) 3, (byte) 1, (byte) 6, (byte) 127, fighter.facing, 1, 350 )
                            || ( fighter.cpuControlled && fighter.aiMove == 23 ) )
                    {
                        fighter.loopLimit = 1;
                    }
                    else if( matchSequence( (byte) 3, (byte) 1, (byte) 7, (byte) 127, fighter.facing, 1, 350 )
                            || ( fighter.cpuControlled && fighter.aiMove == 24 ) )
                    {
                        fighter.loopLimit = 2;
                    }
                    else
                    {
                        fighter.loopLimit = 3;
                    }
                }
                else if( ( fighter.stance == 0 || fighter.stance == 1 )
                        && ( ( !fighter.cpuControlled && matchSequence( (byte) 1, (byte) 11, (byte) 127, (byte) 127, fighter.facing, 1, 350 ) )
                        || ( fighter.cpuControlled && fighter.aiMove == 22 ) ) )
                {
                    setAction( fighter, (byte) 33 );
                    fighter.loopCount = 0;
                    fighter.loopLimit = 1;
                    fighter.velocityX = 0;
                    fighter.busy = true;
                    fighter.stance = 4;
                    fighter.altitude = 1;
                    fighter.held = true;
                }
                else if( ( fighter.stance == 0 || fighter.stance == 1 )
                        && ( ( !fighter.cpuControlled && ( matchSequence( (byte) 0, (byte) 3, (byte) 9, (byte) 127, fighter.facing, 1, 350 )
                        || matchSequence( (byte) 0, (byte) 3, (byte) 10, (byte) 127, fighter.facing, 1, 350 )
                        || matchSequence( (byte) 0, (byte) 3, (byte) 11, (byte) 127, fighter.facing, 1, 350 ) ) )
                        || ( fighter.cpuControlled && fighter.aiMove == 26 ) || ( fighter.cpuControlled && fighter.aiMove == 27 )
                        || ( fighter.cpuControlled && fighter.aiMove == 28 ) ) )
                {
                    setAction( fighter, (byte) 39 );
                    fighter.altitude = maxValue( fighter.altitude + 7281, 7281 );
                    fighter.velocityX = 500;
                    fighter.stance = 4;
                    fighter.held = true;
                    fighter.busy = true;
                    fighter.loopLimit = 2;
                    // loopLimit starts at 2 and is raised by 2 or 4 for the stronger inputs, giving 2,
                    // 4 or 6.
                    if( matchSequence( (byte) 0, (byte) 3, (byte) 10, (byte) 127, fighter.facing, 1, 350 )
                            || ( fighter.cpuControlled && fighter.aiMove == 27 ) )
                    {
                        fighter.loopLimit += 2;
                    }
                    else if( matchSequence( (byte) 0, (byte) 3, (byte) 11, (byte) 127, fighter.facing, 1, 350 )
                            || ( fighter.cpuControlled && fighter.aiMove == 28 ) )
                    {
                        fighter.loopLimit += 4;
                    }
                }
                break;
            case 15:
                if( ( fighter.stance == 0 || fighter.stance == 1 ) && fighter.projectile.frame == 127
                        && ( ( !fighter.cpuControlled && ( matchSequence( (byte) 3, (byte) 1, (byte) 6, (byte) 127, fighter.facing, 1000, 500 )
                        || matchSequence( (byte) 3, (byte) 1, (byte) 7, (byte) 127, fighter.facing, 1000, 500 )
                        || matchSequence( (byte) 3, (byte) 1, (byte) 8, (byte) 127, fighter.facing, 1000, 500 ) ) )
                        || ( fighter.cpuControlled && fighter.aiMove == 20 ) ) )
                {
                    setAction( fighter, (byte) 34 );
                    fighter.stance = 4;
                    fighter.busy = true;
                    if( fighter.cpuControlled )
                    {
                        // Java's % keeps the sign of the dividend. Non-negative draws give 2 or 3,
                        // but a negative odd draw gives 1.
                        fighter.loopLimit = nextRandomByte() % 2 + 2;
                    }
                    else
                    {
                        fighter.loopLimit = 1;
                    }
                    fighter.velocityX = 0;
                    fighter.altitude = 1;
                    fighter.held = true;
                }
                else if( fighter.stance == 0 && nearHit && ( fighter.opponent.stance == 0 || fighter.opponent.stance == 1 )
                        && ( ( !fighter.cpuControlled && ( matchSequence( (byte) 0, (byte) 7, (byte) 127, (byte) 127, fighter.facing, 1, 350 )
                        || matchSequence( (byte) 0, (byte) 8, (byte) 127, (byte) 127, fighter.facing, 1, 350 ) ) )
                        || ( fighter.cpuControlled && fighter.aiMove == 19 ) ) )
                {
                    checkFacing( fighter.opponent, false );
                    toggleDirection( fighter );
                    toggleDirection( fighter.opponent );
                    int tmpGauge = fighter.opponent.posX;
                    fighter.opponent.posX = fighter.posX;
                    fighter.posX = tmpGauge;
                    setAction( fighter, (byte) 45 );
                    fighter.stance = 4;
                    fighter.busy = true;
                    fighter.velocityX = 0;
                    setAction( fighter.opponent, (byte) 27 );
                    fighter.opponent.stance = 4;
                    fighter.opponent.velocityX = 0;
                    fighter.opponent.tutorial = false;
                    fighter.opponent.held = true;
                    alignToAnchor( fighter, fighter.opponent, 14336, -1 );
                }
                else if( fighter.stance == 0 && nearHit && ( fighter.opponent.stance == 0 || fighter.opponent.stance == 1 )
                        && ( ( !fighter.cpuControlled && ( matchSequence( (byte) 1, (byte) 7, (byte) 127, (byte) 127, fighter.facing, 1, 350 )
                        || matchSequence( (byte) 1, (byte) 8, (byte) 127, (byte) 127, fighter.facing, 1, 350 ) ) )
                        || ( fighter.cpuControlled && fighter.aiMove == 18 ) ) )
                {
                    checkFacing( fighter.opponent, false );
                    setAction( fighter, (byte) 45 );
                    fighter.stance = 4;
                    fighter.busy = true;
                    fighter.velocityX = 0;
                    setAction( fighter.opponent, (byte) 27 );
                    fighter.opponent.stance = 4;
                    fighter.opponent.velocityX = 0;
                    fighter.opponent.tutorial = false;
                    fighter.opponent.held = true;
                    alignToAnchor( fighter, fighter.opponent, 14336, -1 );
                }
                else if( ( fighter.stance == 0 || fighter.stance == 1 ) && fighter.projectile.frame == 127
                        && ( ( !fighter.cpuControlled && matchSequence( (byte) 0, (byte) 1, (byte) 6, (byte) 127, fighter.facing, 1000, 500 ) )
                        || ( fighter.cpuControlled && fighter.aiMove == 23 ) ) )
                {
                    setAction( fighter, (byte) 33 );
                    fighter.stance = 4;
                    fighter.busy = true;
                    fighter.loopLimit = 1;
                    fighter.velocityX = 0;
                    fighter.projectile.velocity = 1500;
                }
                else if( ( fighter.stance == 0 || fighter.stance == 1 ) && fighter.projectile.frame == 127
                        && ( ( !fighter.cpuControlled && matchSequence( (byte) 0, (byte) 1, (byte) 7, (byte) 127, fighter.facing, 1000, 350 ) )
                        || ( fighter.cpuControlled && fighter.aiMove == 24 ) ) )
                {
                    setAction( fighter, (byte) 33 );
                    fighter.stance = 4;
                    fighter.busy = true;
                    fighter.loopLimit = 1;
                    fighter.velocityX = 0;
                    fighter.projectile.velocity = 2300;
                }
                else if( ( fighter.stance == 0 || fighter.stance == 1 ) && fighter.projectile.frame == 127
                        && ( ( !fighter.cpuControlled && matchSequence( (byte) 0, (byte) 1, (byte) 8, (byte) 127, fighter.facing, 1000, 250 ) )
                        || ( fighter.cpuControlled && fighter.aiMove == 25 ) ) )
                {
                    setAction( fighter, (byte) 33 );
                    fighter.stance = 4;
                    fighter.busy = true;
                    fighter.loopLimit = 1;
                    fighter.velocityX = 0;
                    fighter.projectile.velocity = 3000;
                }
                else if( ( fighter.stance == 0 || fighter.stance == 1 || fighter.stance == 2 ) && fighter.altitude < 12000
                        && ( ( !fighter.cpuControlled && ( matchSequence( (byte) 0, (byte) 1, (byte) 9, (byte) 127, fighter.facing, 1000, 250 )
                        || matchSequence( (byte) 0, (byte) 1, (byte) 10, (byte) 127, fighter.facing, 1000, 250 )
                        || matchSequence( (byte) 0, (byte) 1, (byte) 11, (byte) 127, fighter.facing, 1000, 250 ) ) )
                        || ( fighter.cpuControlled && fighter.aiMove == 21 ) ) )
                {
                    setAction( fighter, (byte) 32 );
                    fighter.stance = 4;
                    fighter.busy = true;
                    fighter.loopCount = 0;
                    // The step-9 input gives loopLimit 1. Every other way into this branch gives 2.
                    if( matchSequence( (byte) 0, (byte) 1, (byte) 9, (byte) 127, fighter.facing, 1000, 250 ) )
                    {
                        fighter.loopLimit = 1;
                    }
                    else
                    {
                        fighter.loopLimit = 2;
                    }
                }
                break;
            default:
                break;
        }
        // Any special move started above ends the call here. An input fighter clears the queue
        // unless resetQueue was turned off, then stores the count taken before the switch. A
        // cpuControlled fighter drops its mode to 127 so a fresh one can be chosen.
        if( fighter.busy )
        {
            if( !fighter.cpuControlled )
            {
                if( resetQueue )
                {
                    resetKeyHistory();
                }
                fighter.attackKey = noteCount;
                return;
            }
            fighter.aiMove = 127;
            return;
        }
        // The plain moves below run only when no special move above started. Across the three
        // stance blocks, input glyphs 6 to 11 line up with cpuControlled modes 0 to 5 at
        // stance 0, modes 6 to 11 at stance 1, and modes 12 to 17 at stance 2. The six
        // actions differ per block: 2, 3, 4, 14, 15, 16 at stance 0; 11, 12, 13, 17, 18, 19 at
        // stance 1; and 21 to 26 at stance 2.
        if( fighter.stance == 5 )
        {
            if( fighter.action == 27 || fighter.action == 28 || fighter.action == 7 || fighter.action == 6 )
            {
                // For an input fighter, guardIntent follows the glyph on the facing's own side: glyph
                // 0 with facing 0, or glyph 1 with facing 1. Computer fighters always get 1
                // here.
                if( fighter.cpuControlled || !fighter.cpuControlled && ( fighter.facing == 0 && isGlyphReady( 0 ) || fighter.facing == 1 && isGlyphReady( 1 ) ) )
                {
                    fighter.guardIntent = 1;
                }
                // Frames 7 and 6 swap into each other: action 6 from frame 7, action 7 from frame
                // 6. The cpuControlled test reads aiMoves only when mode is not 127, so 127 is
                // never used as an index.
                if( fighter.action == 7 && ( !fighter.cpuControlled && isGlyphReady( 3 )
                        || fighter.cpuControlled && fighter.aiMove != 127 && fighter.aiMoves[fighter.aiMove][1] == 1 ) )
                {
                    setAction( fighter, (byte) 6 );
                    fighter.busy = true;
                }
                else if( fighter.action == 6 && ( !fighter.cpuControlled && isGlyphReady( 3 )
                        || fighter.cpuControlled && fighter.aiMove != 127 && fighter.aiMoves[fighter.aiMove][1] == 0 ) )
                {
                    setAction( fighter, (byte) 7 );
                    fighter.busy = true;
                }
            }
        }
        else if( fighter.stance == 2 )
        {
            // While velocityY is non-negative and altitude is at most 25000, no button is taken. The
            // fighter is held in action 20 unless its frame is already in 32..41.
            if( fighter.velocityY >= 0 && fighter.altitude <= 25000 )
            {
                if( fighter.action < 32 || fighter.action > 41 )
                {
                    setAction( fighter, (byte) 20 );
                }
            }
            else if( !fighter.cpuControlled && isGlyphReady( 6 ) || fighter.cpuControlled && fighter.aiMove == 12 )
            {
                setAction( fighter, (byte) 21 );
                fighter.busy = true;
                fighter.aiMove = 127;
            }
            else if( !fighter.cpuControlled && isGlyphReady( 7 ) || fighter.cpuControlled && fighter.aiMove == 13 )
            {
                setAction( fighter, (byte) 22 );
                fighter.busy = true;
                fighter.aiMove = 127;
            }
            else if( !fighter.cpuControlled && isGlyphReady( 8 ) || fighter.cpuControlled && fighter.aiMove == 14 )
            {
                setAction( fighter, (byte) 23 );
                fighter.busy = true;
                fighter.aiMove = 127;
            }
            else if( !fighter.cpuControlled && isGlyphReady( 9 ) || fighter.cpuControlled && fighter.aiMove == 15 )
            {
                setAction( fighter, (byte) 24 );
                fighter.busy = true;
                fighter.aiMove = 127;
            }
            else if( !fighter.cpuControlled && isGlyphReady( 10 ) || fighter.cpuControlled && fighter.aiMove == 16 )
            {
                setAction( fighter, (byte) 25 );
                fighter.busy = true;
                fighter.aiMove = 127;
            }
            else if( !fighter.cpuControlled && isGlyphReady( 11 ) || fighter.cpuControlled && fighter.aiMove == 17 )
            {
                setAction( fighter, (byte) 26 );
                fighter.busy = true;
                fighter.aiMove = 127;
            }
        }
        else if( fighter.stance == 1 )
        {
            // From frame 5, glyph 2 sets only velocityY and leaves velocityX as it was.
            if( fighter.action == 5 && !fighter.cpuControlled && isGlyphReady( 2 ) )
            {
                setAction( fighter, (byte) 9 );
                fighter.velocityY = animFrames2[fighter.character][4];
            }
            else if( fighter.action == 5 && ( !fighter.cpuControlled && isGlyphReady( 5 ) || fighter.cpuControlled && fighter.aiMove == 33 ) )
            {
                // facing picks the column. Facing 0 uses column 2 for glyph 5 and column 3 for
                // glyph 4; facing 1 uses the reverse.
                setAction( fighter, (byte) 9 );
                if( fighter.facing == 0 )
                {
                    fighter.velocityX = animFrames2[fighter.character][2];
                }
                else
                {
                    fighter.velocityX = animFrames2[fighter.character][3];
                }
                fighter.velocityY = animFrames2[fighter.character][4];
            }
            else if( fighter.action == 5 && ( !fighter.cpuControlled && isGlyphReady( 4 ) || fighter.cpuControlled && fighter.aiMove == 32 ) )
            {
                setAction( fighter, (byte) 9 );
                if( fighter.facing == 0 )
                {
                    fighter.velocityX = animFrames2[fighter.character][3];
                }
                else
                {
                    fighter.velocityX = animFrames2[fighter.character][2];
                }
                fighter.velocityY = animFrames2[fighter.character][4];
            }
            else if( fighter.cpuControlled && fighter.action == 5 && fighter.aiMove != 127 && fighter.aiMoves[fighter.aiMove][1] == 2 )
            {
                setAction( fighter, (byte) 9 );
                fighter.velocityX = animFrames2[fighter.character][2];
                fighter.velocityY = animFrames2[fighter.character][4];
            }
            else if( !fighter.cpuControlled && isGlyphReady( 6 ) || fighter.cpuControlled && fighter.aiMove == 6 )
            {
                setAction( fighter, (byte) 11 );
                fighter.busy = true;
                fighter.aiMove = 127;
                fighter.velocityX = 0;
            }
            else if( !fighter.cpuControlled && isGlyphReady( 7 ) || fighter.cpuControlled && fighter.aiMove == 7 )
            {
                setAction( fighter, (byte) 12 );
                fighter.busy = true;
                fighter.aiMove = 127;
                fighter.velocityX = 0;
            }
            else if( !fighter.cpuControlled && isGlyphReady( 8 ) || fighter.cpuControlled && fighter.aiMove == 8 )
            {
                setAction( fighter, (byte) 13 );
                fighter.busy = true;
                fighter.aiMove = 127;
                fighter.velocityX = 0;
            }
            else if( !fighter.cpuControlled && isGlyphReady( 9 ) || fighter.cpuControlled && fighter.aiMove == 9 )
            {
                setAction( fighter, (byte) 17 );
                fighter.busy = true;
                fighter.aiMove = 127;
                fighter.velocityX = 0;
            }
            else if( !fighter.cpuControlled && isGlyphReady( 10 ) || fighter.cpuControlled && fighter.aiMove == 10 )
            {
                setAction( fighter, (byte) 18 );
                fighter.busy = true;
                fighter.aiMove = 127;
                fighter.velocityX = 0;
            }
            else if( !fighter.cpuControlled && isGlyphReady( 11 ) || fighter.cpuControlled && fighter.aiMove == 11 )
            {
                setAction( fighter, (byte) 19 );
                fighter.busy = true;
                fighter.aiMove = 127;
                fighter.velocityX = 0;
            }
            else if( fighter.action == 5 && ( challengeType == 1 && ( isGlyphReady( 1 ) || isGlyphReady( 0 ) )
                    || !fighter.cpuControlled && ( isGlyphReady( 3 ) || fighter.facing == 0 && isGlyphReady( 1 ) || fighter.facing == 1 && isGlyphReady( 0 ) )
                    || fighter.cpuControlled && fighter.aiMove != 127 && fighter.aiMoves[fighter.aiMove][1] == 0 ) )
            {
                setAction( fighter, (byte) 10 );
                fighter.velocityX = 0;
                if( isGlyphReady( 3 ) )
                {
                    fighter.busy = true;
                }
            }
            else if( !fighter.cpuControlled && isGlyphReady( 0 ) )
            {
                fighter.velocityX = 0;
                setAction( fighter, (byte) 5 );
                if( fighter.facing == 0 )
                {
                    fighter.guardIntent = 1;
                }
            }
            else if( !fighter.cpuControlled && isGlyphReady( 1 ) )
            {
                fighter.velocityX = 0;
                setAction( fighter, (byte) 5 );
                if( fighter.facing == 1 )
                {
                    fighter.guardIntent = 1;
                }
            }
            else
            {
                setAction( fighter, (byte) 5 );
                fighter.velocityX = 0;
                if( fighter.cpuControlled )
                {
                    fighter.guardIntent = 1;
                }
            }
        }
        else if( fighter.stance == 0 )
        {
            // Frame 7 keeps its current velocityX. Frames 0 and 1 take it from animFrames2: column 1
            // when glyph 0 meets facing 0, and column 0 when it meets facing 1. Glyph 1 reverses
            // the columns.
            if( ( fighter.action == 1 || fighter.action == 0 || fighter.action == 7 )
                    && ( !fighter.cpuControlled && isGlyphReady( 0 ) || fighter.cpuControlled && fighter.aiMove == 30 ) )
            {
                if( fighter.facing == 0 )
                {
                    if( fighter.action != 7 )
                    {
                        fighter.velocityX = animFrames2[fighter.character][1];
                    }
                    fighter.guardIntent = 1;
                }
                else
                {
                    if( fighter.action != 7 )
                    {
                        fighter.velocityX = animFrames2[fighter.character][0];
                    }
                    if( fighter.cpuControlled )
                    {
                        fighter.guardIntent = 1;
                    }
                }
                setAction( fighter, (byte) 1 );
            }
            else if( ( fighter.action == 1 || fighter.action == 0 || fighter.action == 7 )
                    && ( !fighter.cpuControlled && isGlyphReady( 1 ) || fighter.cpuControlled && fighter.aiMove == 31 ) )
            {
                if( fighter.facing == 0 )
                {
                    if( fighter.action != 7 )
                    {
                        fighter.velocityX = animFrames2[fighter.character][0];
                    }
                    if( fighter.cpuControlled )
                    {
                        fighter.guardIntent = 1;
                    }
                }
                else
                {
                    if( fighter.action != 7 )
                    {
                        fighter.velocityX = animFrames2[fighter.character][1];
                    }
                    fighter.guardIntent = 1;
                }
                setAction( fighter, (byte) 1 );
            }
            else if( !fighter.cpuControlled && isGlyphReady( 6 ) || fighter.cpuControlled && fighter.aiMove == 0 )
            {
                setAction( fighter, (byte) 2 );
                fighter.velocityX = 0;
                fighter.busy = true;
                fighter.aiMove = 127;
            }
            else if( !fighter.cpuControlled && isGlyphReady( 7 ) || fighter.cpuControlled && fighter.aiMove == 1 )
            {
                setAction( fighter, (byte) 3 );
                fighter.velocityX = 0;
                fighter.busy = true;
                fighter.aiMove = 127;
            }
            else if( !fighter.cpuControlled && isGlyphReady( 8 ) || fighter.cpuControlled && fighter.aiMove == 2 )
            {
                setAction( fighter, (byte) 4 );
                fighter.busy = true;
                fighter.aiMove = 127;
                fighter.velocityX = 0;
            }
            else if( !fighter.cpuControlled && isGlyphReady( 9 ) || fighter.cpuControlled && fighter.aiMove == 3 )
            {
                setAction( fighter, (byte) 14 );
                fighter.busy = true;
                fighter.aiMove = 127;
                fighter.velocityX = 0;
            }
            else if( !fighter.cpuControlled && isGlyphReady( 10 ) || fighter.cpuControlled && fighter.aiMove == 4 )
            {
                setAction( fighter, (byte) 15 );
                fighter.busy = true;
                fighter.aiMove = 127;
                fighter.velocityX = 0;
            }
            else if( !fighter.cpuControlled && isGlyphReady( 11 ) || fighter.cpuControlled && fighter.aiMove == 5 )
            {
                setAction( fighter, (byte) 16 );
                fighter.busy = true;
                fighter.aiMove = 127;
                fighter.velocityX = 0;
            }
            else if( ( fighter.action == 0 || fighter.action == 1 ) && !fighter.cpuControlled && isGlyphReady( 2 ) )
            {
                setAction( fighter, (byte) 9 );
                fighter.velocityX = 0;
                fighter.velocityY = animFrames2[fighter.character][4];
            }
            else if( ( fighter.action == 0 || fighter.action == 1 )
                    && ( !fighter.cpuControlled && isGlyphReady( 5 ) || fighter.cpuControlled && fighter.aiMove == 33 ) )
            {
                setAction( fighter, (byte) 9 );
                if( fighter.facing == 0 )
                {
                    fighter.velocityX = animFrames2[fighter.character][2];
                }
                else
                {
                    fighter.velocityX = animFrames2[fighter.character][3];
                }
                fighter.velocityY = animFrames2[fighter.character][4];
            }
            else if( ( fighter.action == 0 || fighter.action == 1 )
                    && ( !fighter.cpuControlled && isGlyphReady( 4 ) || fighter.cpuControlled && fighter.aiMove == 32 ) )
            {
                setAction( fighter, (byte) 9 );
                if( fighter.facing == 0 )
                {
                    fighter.velocityX = animFrames2[fighter.character][3];
                }
                else
                {
                    fighter.velocityX = animFrames2[fighter.character][2];
                }
                fighter.velocityY = animFrames2[fighter.character][4];
            }
            else if( ( fighter.action == 0 || fighter.action == 1 )
                    && ( !fighter.cpuControlled && isGlyphReady( 3 )
                    || fighter.cpuControlled && fighter.aiMove != 127 && fighter.aiMoves[fighter.aiMove][1] == 1 ) )
            {
                // Unlike the action 9 branches around it, action 8 marks the fighter busy.
                setAction( fighter, (byte) 8 );
                fighter.busy = true;
                fighter.velocityX = 0;
            }
            else if( fighter.cpuControlled && fighter.action == 0 && fighter.aiMove != 127 && fighter.aiMoves[fighter.aiMove][1] == 2 )
            {
                setAction( fighter, (byte) 9 );
                fighter.velocityX = animFrames2[fighter.character][2];
                fighter.velocityY = animFrames2[fighter.character][4];
            }
            else
            {
                // Fallback when nothing else matched: action 0 with velocityX cleared. A cpuControlled
                // fighter also gets guardIntent 1 here.
                fighter.velocityX = 0;
                setAction( fighter, (byte) 0 );
                if( fighter.cpuControlled )
                {
                    fighter.guardIntent = 1;
                }
            }
        }
        if( fighter.cpuControlled )
        {
            // Outside frames 0, 1, 5, 6, 7, 27 and 28, guardIntent is forced back to 0, whatever the
            // blocks above set.
            if( fighter.action != 0 && fighter.action != 1 && fighter.action != 27 && fighter.action != 28
                    && fighter.action != 5 && fighter.action != 7 && fighter.action != 6 )
            {
                fighter.guardIntent = 0;
                return;
            }
            // guardIntent ends at 0 only when all of these hold: mode is 32 or 33, the opponent's
            // projectile.frame is not 127, absValue of the gap between posX and the opponent's
            // projectile.posX is strictly between 15000 and 40000, and the fighter sits on the side the
            // opponent's facing points to (facing 0 with posX above posX, or facing 1 with
            // it below). Any other case sets 1. Example: posX 50000, posX 70000 and facing 0
            // give a gap of 20000 and leave guardIntent 0. With posX 92000 the gap is 42000 and
            // guardIntent becomes 1.
            if( fighter.aiMove != 32 && fighter.aiMove != 33 || fighter.opponent.projectile.frame == 127
                    || absValue( fighter.opponent.projectile.posX - fighter.posX ) <= 15000
                    || absValue( fighter.opponent.projectile.posX - fighter.posX ) >= 40000
                    || ( fighter.opponent.projectile.facing != 0 || fighter.posX <= fighter.opponent.projectile.posX )
                    && ( fighter.opponent.projectile.facing != 1 || fighter.posX >= fighter.opponent.projectile.posX ) )
            {
                fighter.guardIntent = 1;
                return;
            }
            fighter.guardIntent = 0;
            return;
        }
        // Only input fighters reach this point. One that started a plain move stores the queue
        // count but keeps the queue; only the special moves clear it.
        if( fighter.busy )
        {
            fighter.attackKey = noteCount;
        }
    }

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
                return 2 + lineHeights[fontId];
            case 1:
                return 15;
            case 2:
                return centerY - (viewHeight >> 1);
            case 3:
                return 2;
            case 4:
                return 3 + lineHeights[fontId];
            // Unknown items give 0.
            default:
                return 0;
        }
    }

    private void drawHud() {
        int hudY = 0;
        short small = (short) (centerX - 6);
        short small2 = (short) (centerX + 6);
        // Each health bar's width is half the free width beside the 12 px centre gap, minus room
        // for two win icons of winIconWidth + 1. Shifts bind looser than minus, so screenWidth 176
        // with winIconWidth 7 gives (158 >> 1) - 16 = 63. The narrower of screen and view decides.
        int small3 = minValue((screenWidth - 6 - 12 >> 1) - (winIconWidth + 1 << 1), (stageWidth - 6 - 12 >> 1) - (winIconWidth + 1 << 1));
        // gameMode 6 skips the in-game HUD and shows only the table below.
        if (gameMode != 6) {
            if (state == 4103 || state == 8) {
                if (challengeType == 0) {
                    // frameData[0][2] is scaled by 45 / 65536, so a value of 65536 puts the text
                    // 45 px above player.screenY.
                    drawStringAt(labels[42], centerX, player.screenY - ((frameData[0][2]) * 45 >> 16), fontIndex2, 32);
                } else {
                    drawStringAt(labels[43], centerX, player.screenY - ((frameData[0][2]) * 45 >> 16), fontIndex2, 32);
                    drawStringAt(labels[44], centerX, (lineHeight + lineHeight / 2) + player.screenY - ((frameData[0][2]) * 45 >> 16), fontIndex2, 32);
                }
                updateViewport(true);
            }
            // The top bar is hidden in any state with bit 0x800 or 0x8000 set.
            if ((state & 0x800) == 0 && (state & 0x8000) == 0) {
                hudY = getItemOffset((short) 0);
                int textWidth = 0;
                if (challengeType == 0) drawSprite(4, small, hudY, 12, 10, 58, 0, 0);
                if (stageWidth <= screenWidth) {
                    drawCharsAt(textLines[player.character], cameraX + 2, hudY + 10 + 1, fontId, 16);
                    if (challengeType == 0)
                        drawCharsAt(textLines[player2.character], (cameraX + stageWidth - 2), hudY + 10 + 1, fontId, 64);
                } else {
                    // When a bar is too short for seven characters (28 px with font 0), the names
                    // are centred at the quarter points instead of placed beside the bars.
                    if (small3 < (charWidths[fontId] + 1) * 7) {
                        drawCharsAt(textLines[player.character], screenWidth / 4, hudY + 10 + 1, fontId, 32);
                        if (challengeType == 0)
                            drawCharsAt(textLines[player2.character], screenWidth * 3 / 4, hudY + 10 + 1, fontId, 32);
                    } else {
                        drawCharsAt(textLines[player.character], small - small3, hudY + 10 + 1, fontId, 16);
                        if (challengeType == 0)
                            drawCharsAt(textLines[player2.character], small2 + small3, hudY + 10 + 1, fontId, 64);
                    }
                }
                if (menus[2].items[1].value != 0 && !versusMode && challengeType == 0) {
                    drawChar('|', centerX - charWidth / 2, hudY + 10 + 3, fontIndex);
                } else {
                    if (versusMode) {
                        String s = (elapsedTime / 1000) + "";
                        // elapsedTime is split at the thousands by a double quote, followed by three
                        // zero-padded digits, so 12045 shows 12"045.
                        drawStringAt(s + "\"" + (elapsedTime % 1000 / 100) + "" + (elapsedTime % 100 / 10) + "" + (elapsedTime % 10), centerX, hudY + 10 + 3 + lineHeights[fontId], fontIndex, 32);
                    } else {
                        // These are two digits of timeLeft, so 45678 shows "45". The first
                        // character stays a digit only while timeLeft is below 100000.
                        drawChar((char) ('0' + timeLeft / 10000), centerX - charWidth, hudY + 10 + 3, fontIndex);
                        drawChar((char) ('0' + (timeLeft % 10000 / 1000)), centerX, hudY + 10 + 3, fontIndex);
                    }
                }
                // Event message slides in for 500 ms, stays 2 s, then slides out
                if (currentTime - comboShownTime < 3000 || currentTime - startTime < 3000) {
                    // Timing counts from whichever of the two events is newer.
                    long l = (comboShownTime > startTime ? comboShownTime : startTime);
                    // The width is measured on "1 " plus this label, so the slide distance does
                    // not follow the digits of bonusCount or the start message.
                    textWidth = measureText(1 + " " + labels[45], fontIndex2);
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
                        drawStringAt(bonusCount + " " + labels[45], l2, hudY + 10 + 3 + 2 * lineHeight, fontIndex2, 16);
                        if (!versusMode)
                            drawStringAt(comboBonus + " Points", l2, hudY + 10 + 3 + 2 * lineHeight + lineHeight2 + 1, fontId, 16);
                    } else {
                        drawStringAt(labels[47], l2, hudY + 10 + 3 + 2 * lineHeight, fontIndex2, 16);
                        if (!versusMode)
                            drawStringAt(3000 + "", l2, hudY + 10 + 3 + 2 * lineHeight + lineHeight2 + 1, fontId, 16);
                    }
                }
                if (challengeType == 0) {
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
                    // A bar is full when health plus damageTrail reaches 96. With small3 63 and a sum
                    // of 48 it is 31 px wide. Sums above 96 draw past the white frame.
                    int l = small3 * (player.health + player.damageTrail) / 96;
                    drawBox(small - l, hudY + 3, l, 4);
                    drawBox(small2, hudY + 3, small3 * (player2.health + player2.damageTrail) / 96, 4);
                    if (player.wins >= 1)
                        drawSprite(4, small - small3 - 1 - 2 * (winIconWidth + 1), hudY + 1, winIconWidth, winIconHeight, winIconX, winIconY, 0);
                    if (player.wins >= 2)
                        drawSprite(4, small - small3 - 1 - 1 * (winIconWidth + 1), hudY + 1, winIconWidth, winIconHeight, winIconX, winIconY, 0);
                    if (player2.wins >= 1)
                        drawSprite(4, small2 + small3 + 2 + (winIconWidth + 1), hudY + 1, winIconWidth, winIconHeight, winIconX, winIconY, 0);
                    if (player2.wins >= 2)
                        drawSprite(4, small2 + small3 + 2, hudY + 1, winIconWidth, winIconHeight, winIconX, winIconY, 0);
                } else {
                    // Without challengeType 0, bonusScore takes the place of both bars.
                    drawStringAt(bonusScore + "", small - small3, hudY + 3, fontIndex, 16);
                }
                // Outside the 0x8000/0x2000 states item 3 is always 2, so this check only hides
                // the scores when the centred layout puts them at or above the top.
                if (getItemOffset((short) 3) > 0 && !versusMode) {
                    String s = null;
                    // The left side shows the current score, tagged with labels[48] once it ties
                    // or beats the top entry. The right side shows that top entry, or the score
                    // itself once it is beaten, right-aligned by its measured width.
                    if (score >= this.highScores[0]) s = score + " " + labels[48];
                    else s = "" + score;
                    drawStringAt(s, 2, getItemOffset((short) 3), fontId, 16);

                    if (score < this.highScores[0]) s = labels[48] + " " + this.highScores[0];
                    else s = score + "";
                    drawStringAt(s, (screenWidth - measureText(s, fontId)), getItemOffset((short) 3), fontId, 16);
                }
            }
            if (challengeType == 0) {
                if (state == 128) {
                    // The round number is shown 1-based.
                    drawStringAt(labels[49] + " " + (roundCount + 1), centerX, centerY - 10, fontIndex2, 32);
                }
                if (state == 132) {
                    drawStringAt(labels[50], centerX, centerY - 10, fontIndex2, 32);
                }
            } else {
                if (state == 132) {
                    drawStringAt(labels[51], centerX, centerY - 10, fontIndex2, 32);
                }
            }
            if (state == 5) {
                drawStringAt(labels[52], centerX, hudY + 10 + 30 + 3, fontIndex2, 32);
            }
            if (state == 6 || (result != 0 && (state == 271 || state == 270))) {
                if (challengeType == 0) {
                    // flag13 0 to 3 picks the result line, and 0 prefixes the first player's name.
                    if (result == 0) {
                        drawStringAt(
                            (new String(textLines[player.character])) + " " + labels[53], centerX, hudY + 10 + 30 + 3, fontIndex2, 32);
                    } else if (result == 1) {
                        drawStringAt(labels[54],
                            centerX, hudY + 10 + 30 + 3, fontIndex2, 32);
                    } else if (result == 2) {
                        drawStringAt(labels[55],
                            centerX, hudY + 10 + 30 + 3, fontIndex2, 32);
                    } else if (result == 3) {
                        drawStringAt(labels[56],
                            centerX, hudY + 10 + 30 + 3, fontIndex2, 32);
                    }
                } else {
                    drawStringAt(bonusScore + "", centerX, hudY + 10 + 30 + 3, fontIndex2, 32);
                }
            }
            if (state == 11) {
                drawStringAt(labels[57], centerX, hudY + 10 + 30 + 3, fontIndex2, 32);
            }
            if (result == 0) {
                if (challengeType == 0) {
                    if (versusMode) {
                        if (state == 3 || state == 12 || state == 269 || state == 271) {
                            String s = (elapsedTime / 1000) + "";
                            drawStringAt(s + "\"" + (elapsedTime % 1000 / 100) + "" + (elapsedTime % 100 / 10) + "" + (elapsedTime % 10), centerX + charWidth2, hudY + 10 + 20 + 3, fontIndex2, 32);
                            s = (bestTime / 1000) + "";
                            drawStringAt(s + "\"" + (bestTime % 1000 / 100) + "" + (bestTime % 100 / 10) + "" + (bestTime % 10), centerX + charWidth2, hudY + 10 + 30 + 3, fontIndex2, 32);
                        }
                    } else {
                        if (state == 3 || state == 12 || state == 269 || state == 271) {
                            if (menus[2].items[1].value == 0) {
                                drawStringAt(labels[58], centerX - charWidth2, hudY + 10 + 20 + 3, fontIndex2, 64);
                                drawStringAt(String.valueOf(timeBonus), centerX + charWidth2, hudY + 10 + 20 + 3, fontIndex2, 16);
                            }
                            drawStringAt(labels[60], centerX - charWidth2, hudY + 10 + 30 + 3, fontIndex2, 64);
                            drawStringAt(String.valueOf(stageBonus), centerX + charWidth2, hudY + 10 + 30 + 3, fontIndex2, 16);
                        }
                        // The total is listed from state 12 on, not in state 3.
                        if (state == 12 || state == 269 || state == 271) {
                            drawStringAt(labels[43], centerX - charWidth2, hudY + 10 + 50 + 3, fontIndex2, 64);
                            drawStringAt(String.valueOf(timeBonus + stageBonus), centerX + charWidth2, hudY + 10 + 50 + 3, fontIndex2, 16);
                        }
                    }
                } else {
                    if (state == 3) {
                        int l = 0;
                        int l2 = 0;
                        {
                            // "30000" flies from the result line up to the score position over 3 s
                            if (challengeComplete) {
                                // Both offsets grow linearly with currentTime2 - stateStart and
                                // reach the score position at 3000 ms. Nothing here holds them
                                // there afterwards.
                                l = (int) ((centerX - measureText("30000", fontIndex2) / 2 - (small - small3)) * (currentTime2 - stateStart) / 3000);
                                l2 = (int) ((hudY + 10 + 30 + 3 + 3 * (lineHeight / 2) - ((getItemOffset((short) 0)) + 3)) * (currentTime2 - stateStart) / 3000);
                                drawStringAt("30000", centerX - l, hudY + 10 + 30 + 3 + 3 * (lineHeight / 2) - l2, fontIndex2, 32);
                            }
                        }
                    }
                }
            }
            if (state == 6409 || state == 6154 || state == 6423) {
                // On the first pass a text variant is picked. The text is laid out at y 0 with
                // mode 8 only to store its height in contentHeight, and the pass below lifts the
                // text by that height. This method never sets firstFrame back to true.
                if (firstFrame) {
                    firstFrame = false;
                    quoteIndex = nextRandomByte() % 2;
                    // The wrap margins stay inside the view and at least 10 px from each screen
                    // edge.
                    int m1 = maxValue(cameraX + 2, 10);
                    int m2 = minValue(cameraX + stageWidth - 4, screenWidth - 10);
                    if (result == 0) {
                        contentHeight = drawStringWrapped(playerQuotes[quoteIndex],
                            m1, 0,
                            m1, 0,
                            m2, screenHeight, fontIndex2, 8);
                    } else {
                        contentHeight = drawStringWrapped(opponentQuotes[quoteIndex],
                            m1, 0,
                            m1, 0,
                            m2, screenHeight, fontIndex2, 8);
                    }
                }
                {
                    int m1 = maxValue(cameraX + 2, 10);
                    int m2 = minValue(cameraX + stageWidth - 4, screenWidth - 10);
                    // The text's top is its height above a point a third of the view below
                    // groundY, and never closer than 5 px to the top.
                    int m3 = maxValue(groundY + viewHeight / 3 - contentHeight, 5);
                    {
                        if (result == 0) {
                            drawStringWrapped(playerQuotes[quoteIndex],
                                m1, m3,
                                m1, m3,
                                m2, screenHeight, fontIndex2, 16);
                        } else {
                            drawStringWrapped(opponentQuotes[quoteIndex],
                                m1, m3,
                                m1, m3,
                                m2, screenHeight, fontIndex2, 16);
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
                drawStringAt(labels[61], centerX, m3 + m4 - lineHeight2 / 2, fontIndex2, 32);
                drawStringAt(labels[62], (centerX - (charWidth2 + 1) * 6), m3 + (m4 << 1) - lineHeight2 / 2, fontIndex2, 16);
                drawStringAt(labels[63], (centerX - (charWidth2 + 1) * 6), m3 + m4 * 3 - lineHeight2 / 2, fontIndex2, 16);
                drawStringAt(labels[64], (centerX - (charWidth2 + 1) * 6), m3 + (m4 << 2) - lineHeight2 / 2, fontIndex2, 16);
                drawStringAt(labels[65], (centerX - (charWidth2 + 1) * 6), m3 + m4 * 5 - lineHeight2 / 2, fontIndex2, 16);
                drawStringAt(labels[66], (centerX - (charWidth2 + 1) * 6), m3 + m4 * 6 - lineHeight2 / 2, fontIndex2, 16);
                drawCharsAt(highNames[0], centerX - (charWidth2 + 1) * 2, m3 + (m4 << 1) - lineHeight2 / 2, fontIndex2, 16);
                drawCharsAt(highNames[1], centerX - (charWidth2 + 1) * 2, m3 + m4 * 3 - lineHeight2 / 2, fontIndex2, 16);
                drawCharsAt(highNames[2], centerX - (charWidth2 + 1) * 2, m3 + (m4 << 2) - lineHeight2 / 2, fontIndex2, 16);
                drawCharsAt(highNames[3], centerX - (charWidth2 + 1) * 2, m3 + m4 * 5 - lineHeight2 / 2, fontIndex2, 16);
                drawCharsAt(highNames[4], centerX - (charWidth2 + 1) * 2, m3 + m4 * 6 - lineHeight2 / 2, fontIndex2, 16);
                drawStringAt(String.valueOf(highScores[0]), (centerX + (charWidth2 + 1) * 2), m3 + (m4 << 1) - lineHeight2 / 2, fontIndex2, 16);
                drawStringAt(String.valueOf(highScores[1]), (centerX + (charWidth2 + 1) * 2), m3 + m4 * 3 - lineHeight2 / 2, fontIndex2, 16);
                drawStringAt(String.valueOf(highScores[2]), (centerX + (charWidth2 + 1) * 2), m3 + (m4 << 2) - lineHeight2 / 2, fontIndex2, 16);
                drawStringAt(String.valueOf(highScores[3]), (centerX + (charWidth2 + 1) * 2), m3 + m4 * 5 - lineHeight2 / 2, fontIndex2, 16);
                drawStringAt(String.valueOf(highScores[4]), (centerX + (charWidth2 + 1) * 2), m3 + m4 * 6 - lineHeight2 / 2, fontIndex2, 16);
            }
        }
    }

    private void setKeys(byte key1, byte key2) {
        keys[0] = key1;
        keys[1] = key2;
    }

    private void drawOverlay() {
        if (state == 34716 || state == 51101) {
            drawStringAt(labels[67], centerX, getItemOffset((short) 3) - lineHeight - 2, fontIndex, 32);
            drawStringAt(String.valueOf(score), centerX, getItemOffset((short) 3), fontIndex, 32);
        }
        if (state == 34716) {
            int m1 = getItemOffset((short) 5);
            // The scroll window starts at item 5 and ends three lines plus one pixel below it, but
            // no lower than 10 px above the screen bottom. With lineHeight 10 it is 34 px tall.
            int m2 = minValue(screenHeight - 10, m1 + (lineHeight + 1) * 3 + 1);
            // The text is drawn scrollOffset pixels up from the window bottom and clipped to the
            // window.
            contentHeight = drawStringWrapped(playerQuotes[2],
                10, m2 - scrollOffset,
                10, m1,
                0 + areaWidth - 10, m2, fontIndex, 16);
        }
        if (state == 51101) {
            int m1 = getItemOffset((short) 5);
            // flag13 picks the entry being edited, 0 to 4, using the same row labels as the
            // high-score table. Any other value leaves textBuffer as it was.
            switch (result) {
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
            drawCharsAt(textBuffer, 10, m1, fontIndex, 16);
            // The character under the cursor blinks
            if (cursor != 0 || currentTime % 200 < 100)
                drawChar(highNames[result][0], 10 + (charWidth + 1) * 4, m1, fontIndex);
            if (cursor != 1 || currentTime % 200 < 100)
                drawChar(highNames[result][1], 10 + (charWidth + 1) * 5, m1, fontIndex);
            if (cursor != 2 || currentTime % 200 < 100)
                drawChar(highNames[result][2], 10 + (charWidth + 1) * 6, m1, fontIndex);
            if (cursor == 3 && currentTime % 200 < 100)
                drawChar(']', 10 + (charWidth + 1) * 7, m1, fontIndex);
        }
        if (paused) {
            drawHudItem(0);
        }
    }

    // 127 = no animation running
    private void renderFighter(final GameEngine fighter) {
        // Bit 8192 in state hides fighters entirely; bit 512 hides all but the cpuControlled one.
        if ((state & 8192) != 0) {
            return;
        }
        if ((state & 512) != 0 && !fighter.cpuControlled) {
            return;
        }
        if (fighter.hitEffect.frame < 127) {
            drawSprite(6, (cameraX +
                fighter.hitEffect.x) +
                animationData[fighter.hitEffect.animation][fighter.hitEffect.frame][4],
                fighter.hitEffect.y +
                animationData[fighter.hitEffect.animation][fighter.hitEffect.frame][5],
                animationData[fighter.hitEffect.animation][fighter.hitEffect.frame][2],
                animationData[fighter.hitEffect.animation][fighter.hitEffect.frame][3],
                animationData[fighter.hitEffect.animation][fighter.hitEffect.frame][0],
                animationData[fighter.hitEffect.animation][fighter.hitEffect.frame][1], 0);

        }
        if (fighter.projectile.frame < 127) {
            // speed is the progress through the animation as a 16.16 fraction, and column 0 of
            // animTable2 is the frame count. Example: speed 32768 (one half) with 8 frames gives
            // frame 4.
            fighter.projectile.frame = (fighter.projectile.progress * animTable2[fighter.projectile.animation][0]) >> 16;
            int frame = 9;
            if (fighter.projectile.animation == 23 || fighter.projectile.animation == 24) {
                frame = 15;
            }
            if (fighter.projectile.facing == 0) {
                drawSprite(frame + fighter.playerIndex,
                    (cameraX +
                        fighter.projectile.screenX) +
                        animationData[fighter.projectile.animation][fighter.projectile.frame][4],
                    fighter.projectile.screenY +
                        animationData[fighter.projectile.animation][fighter.projectile.frame][5],
                    animationData[fighter.projectile.animation][fighter.projectile.frame][2],
                    animationData[fighter.projectile.animation][fighter.projectile.frame][3],
                    animationData[fighter.projectile.animation][fighter.projectile.frame][0],
                    animationData[fighter.projectile.animation][fighter.projectile.frame][1], 0);
            } else {
                // kind other than 0 takes its x offset from column 6 and passes 1 as the last
                // drawSprite argument, unlike kind 0.
                drawSprite(frame + fighter.playerIndex,
                    (cameraX +
                        fighter.projectile.screenX) +
                        animationData[fighter.projectile.animation][fighter.projectile.frame][6],
                    fighter.projectile.screenY +
                        animationData[fighter.projectile.animation][fighter.projectile.frame][5],
                    animationData[fighter.projectile.animation][fighter.projectile.frame][2],
                    animationData[fighter.projectile.animation][fighter.projectile.frame][3],
                    animationData[fighter.projectile.animation][fighter.projectile.frame][0],
                    animationData[fighter.projectile.animation][fighter.projectile.frame][1], 1);
            }
        }
        int i = 0;
        while (i < 3) {
            // Each of the three slots uses animation 11 and is drawn and advanced only after
            // currentTime passes its stamp, so slots can start staggered.
            if (fighter.debris[i].frame < 127) {
                if (currentTime > fighter.debris[i].startTime) {
                    drawSprite(6, (cameraX +
                        fighter.debris[i].x) +
                        animationData[11][fighter.debris[i].frame][4],
                        fighter.debris[i].y +
                            animationData[11][fighter.debris[i].frame][5],
                        animationData[11][fighter.debris[i].frame][2],
                        animationData[11][fighter.debris[i].frame][3],
                        animationData[11][fighter.debris[i].frame][0],
                        animationData[11][fighter.debris[i].frame][1], 0);
                }
            }
            i++;
        }
        // These markers show only for 2000 ms after dizzyTime, and only while state equals 1153
        // exactly.
        if (currentTime - fighter.dizzyTime < 2000L) {
            if (state == 1153) {
                i = 0;
                while (i < 3) {
                    int anim;
                    // history cycles 0..19; steps above 10 use frame 1 of animation 12 and the
                    // rest use frame 0.
                    if (fighter.starPhases[i] > 10) {
                        anim = 1;
                    } else {
                        anim = 0;
                    }
                    if (fighter.facing == 0) {
                        drawSprite(6,
                            cameraX +
                                fighter.screenX +
                                arcOffsets[fighter.starPhases[i]][0],
                            fighter.screenY
                                - ((
                                    actorBounds[fighter.character][1]
                                        * 45) >> 16) + arcOffsets[fighter.starPhases[i]][1] - 10,
                            animationData[12][anim][2],
                            animationData[12][anim][3],
                            animationData[12][anim][0],
                            animationData[12][anim][1], 0);
                    } else {
                        // With facing not 0 the arc is mirrored inside attackTable[character][2], and
                        // the sprite width is also subtracted so its right edge lands where the
                        // left edge was.
                        drawSprite(6,
                            (cameraX +
                                fighter.screenX +
                                attackTable[fighter.character][2]
                                - arcOffsets[fighter.starPhases[i]][0])
                                - animationData[12][anim][2],
                            fighter.screenY
                                - ((
                                    actorBounds[fighter.character][1]
                                        * 45) >> 16) + arcOffsets[fighter.starPhases[i]][1] - 10,
                            animationData[12][anim][2],
                            animationData[12][anim][3],
                            animationData[12][anim][0],
                            animationData[12][anim][1], 0);
                    }
                    i++;
                }
            }
        }
        if (fighter.cpuControlled && fighter.character == fighter.opponent.character) {
            if ((state & 512) == 0) {
                // The 9x7 marker is centred over attackTable[character][2] (minus half of 9, rounded to
                // 4) and sits 4 pixels above its own 7-pixel height below level.
                drawSprite(4,
                    (cameraX + fighter.screenX + attackTable[fighter.character][2]
                        / 2) - 4, fighter.spriteTop - 7 - 4, 9, 7, 45, 0, 0);
            }
        }
        // When paused, everything is still drawn but no animation, position or history advances.
        if (paused) {
            return;
        }
        if (fighter.hitEffect.frame < 127) {
            fighter.hitEffect.frame++;
            if (fighter.hitEffect.frame >= fighter.hitEffect.frameCount) {
                fighter.hitEffect.frame = 127;
            }
        }
        if (fighter.projectile.frame < 127) {
            fighter.projectile.progress += scaleByFrame(animTable2[fighter.projectile.animation][1],
                animTable2[fighter.projectile.animation][0]);
            // At the end of the cycle progress restarts at 0. Animation 6 always chains into
            // animation 7 from its first frame.
            if (fighter.projectile.progress >= 65534) {
                fighter.projectile.progress = 0;
                if (fighter.projectile.animation == 6) {
                    fighter.projectile.animation = 7;
                    fighter.projectile.frame = 0;
                    fighter.projectile.progress = 0;
                } else if (animTable2[fighter.projectile.animation][2] == 0) {
                    fighter.projectile.frame = 127;
                }
            }
        }
        if (fighter.projectile.frame < 127) {
            if (fighter.projectile.facing == 0) {
                // Horizontal travel is damage * deltaTime / 64, positive for kind 0 and negative
                // otherwise. Example: damage 128 over 50 ms moves 100.
                fighter.projectile.posX += (int) ((fighter.projectile.velocity
                    * deltaTime) >> 6);
            } else {
                fighter.projectile.posX -= (int) ((fighter.projectile.velocity
                    * deltaTime) >> 6);
            }
            // The effect stops once its left edge reaches stageWidth or its right edge (screenX +
            // frame width) is at or left of 0.
            if (fighter.projectile.screenX >= stageWidth) {
                fighter.projectile.frame = 127;
            } else if ((fighter.projectile.screenX + animationData[fighter.projectile.animation][fighter.projectile.frame][2]) <= 0) {
                fighter.projectile.frame = 127;
            } else {
                // reachX holds the frame's horizontal centre: screenX plus the side-dependent
                // offset (column 4 or 6) plus half the frame width.
                fighter.projectile.reachX =
                    (fighter.projectile.screenX +
                        (
                            fighter.projectile.facing == 0 ? animationData[fighter.projectile.animation][fighter.projectile.frame][4]
                                : animationData[fighter.projectile.animation][fighter.projectile.frame][6]))
                        +
                        animationData[fighter.projectile.animation][fighter.projectile.frame][2]
                        / 2;
            }
        }
        i = 0;
        while (i < 3) {
            if (fighter.debris[i].frame < 127) {
                if (currentTime > fighter.debris[i].startTime) {
                    fighter.debris[i].frame++;
                    if (
                    fighter.debris[i].frame >= animTable2[11][0]) {
                        fighter.debris[i].frame = 127;
                    }
                    fighter.debris[i].altitude += (int) ((fighter.debris[i].velocityY
                        * deltaTime) >> 6);
                }
            }
            i++;
        };
        if (currentTime - fighter.dizzyTime < 2000L) {
            i = 0;
            while (i < 3) {
                fighter.starPhases[i]++;
                if (fighter.starPhases[i] >= 20) {
                    fighter.starPhases[i] = 0;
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
        // 6 cells gives x 52 and w 72 on a 176 screen. Any item outside 0-9 leaves the box at 0,0
        // with zero size.
        switch (param) {
        case 1:
            x = (centerX - ((charWidth + 1) * 7));
            y = (0 + getItemOffset((short) 6));
            w = (screenWidth - (x << 1));
            h = (9 + ((lineHeight + 1) * 7));
            selected = cursor;
            break;
        case 2:
            x = (centerX - ((charWidth + 1) * 6));
            y = (0 + getItemOffset((short) 6));
            w = (screenWidth - (x << 1));
            h = (9 + ((lineHeight + 1) << 3));
            selected = cursor;
            break;
        case 3:
            x = (centerX - ((charWidth + 1) * 6));
            y = (0 + getItemOffset((short) 6));
            w = (screenWidth - (x << 1));
            h = (9 + ((lineHeight + 1) * 6));
            selected = cursor;
            break;
        case 4:
            x = (centerX - (((charWidth + 1) << 3) + (0 * 6)));
            y = (0 + getItemOffset((short) 6));
            w = (screenWidth - (x << 1));
            h = (9 + ((lineHeight + 1) * 10));
            selected = cursor;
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
            selected = cursor;
            break;
        case 5:
            x = (centerX - (((charWidth + 1) * 6) + (0 * 4)));
            y = (0 + getItemOffset((short) 6));
            w = (screenWidth - (x << 1));
            h = (9 + ((lineHeight + 1) * 7));
            selected = cursor;
            break;
        case 6:
            x = (centerX - (((charWidth + 1) * 6) + (0 * 4)));
            y = (0 + getItemOffset((short) 6));
            w = (screenWidth - (x << 1));
            h = (9 + ((lineHeight + 1) * 5));
            selected = cursor;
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
            selected = cursor;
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
            drawStringAt(labels[71], centerX, y, fontIndex, 32);
            y = y + 3 + lineHeight + 1;
            // drawStringWrapped returns the height it used, so the following rows start below the
            // wrapped text.
            y = y + 3 +
                drawStringWrapped(labels[72], x, y, x,
                    y, x +
                        w, y +
                            h, fontIndex, 16);
            break;
        case 2:
            drawStringAt(labels[73], centerX, y, fontIndex, 32);
            y = y + 3 + lineHeight + 1;
            y = y + 3 +
                drawStringWrapped(labels[74], x, y, x,
                    y, x +
                        w, y +
                            h, fontIndex, 16);
            break;
        case 3:
            drawStringAt(labels[71], centerX, y, fontIndex, 32);
            y = y + 3 + lineHeight + 1;
            drawStringWrapped(labels[75], x, y, x, y, x +
                w, y +
                    h, fontIndex, 16);
            // This panel ignores the returned height and always reserves four text rows.
            y = y + 3 + ((lineHeight + 1) << 2);
            break;
        case 4:
            drawStringAt(labels[71], centerX, y, fontIndex, 32);
            y = y + 3 + lineHeight + 1;
            y = y + 3 +
                drawStringWrapped(labels[76], x, y, x, y, x +
                    w, y +
                        h, fontIndex, 16);
            break;
        case 9:
            drawStringAt(labels[36], centerX, y, fontIndex, 32);
            y = y + 3 + lineHeight + 1;
            y = y + 3 +
                drawStringWrapped(labels[78], x, y, x, y, x +
                    w, y +
                        h, fontIndex, 16);
            break;
        case 5:
            drawStringAt(labels[71], centerX, y, fontIndex, 32);
            y = y + 3 + lineHeight + 1;
            y = y + 3 +
                drawStringWrapped(labels[77], x, y, x, y, x +
                    w, y +
                        h, fontIndex, 16);
            break;
        case 6:
            drawStringAt(labels[71], centerX, y, fontIndex, 32);
            y = y + 3 + lineHeight + 1;
            y = y + 3 +
                drawStringWrapped(labels[68], x, y, x, y, x +
                    w, y +
                        h, fontIndex, 16);
            break;
        case 0:
            drawStringAt(labels[70], centerX, y, fontIndex, 32);
            y = y + 3 + lineHeight + 1;
            break;
        case 7:
            drawStringAt(labels[71], centerX, y, fontIndex, 32);
            y = y + 3 + lineHeight + 1;
            y = y +
                3 +
                drawStringWrapped(labels[82], x, y, x, y, x +
                    w, y +
                        h, fontIndex, 16);
            break;
        case 8:
            // With facing other than 0 or 1, no text is drawn and result stays 0.
            if (confirmAction == 1) {
                result = drawStringWrapped(labels[68], x, y, x,
                    y, x +
                        w, y +
                            h, fontIndex, 16);
            } else if (confirmAction == 0) {
                result = drawStringWrapped(labels[69], x, y, x,
                    y, x +
                        w, y +
                            h, fontIndex, 16);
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
                        ((lineHeight + 1) * selected), fontIndex);
            }
        }
        switch (param) {
        case 0:
            drawStringAt(labels[79], centerX, y, fontIndex, 32);
            y = y + lineHeight + 1;
            drawStringAt(labels[33], x + 2, y, fontIndex, 16);
            // Each option shows the cell at its item's current value, right-aligned 4 pixels
            // inside the panel.
            drawCharsAt(menus[2].items[2].choices[menus[2].items[2].value], (x +
                w) - 4, y, fontIndex, 64);
            y = y + lineHeight + 1;
            drawStringAt(labels[34], x + 2, y, fontIndex, 16);
            drawCharsAt(menus[2].items[3].choices[menus[2].items[3].value], (x +
                w) - 4, y, fontIndex, 64);
            y = y + lineHeight + 1;
            drawStringAt(labels[80], centerX, y, fontIndex, 32);
            y = y + lineHeight + 1;
            drawStringAt(labels[81], centerX, y, fontIndex, 32);
            break;
        case 8:
        case 9:
            drawStringAt(labels[26], centerX, y, fontIndex, 32);
            y = y + lineHeight + 1;
            drawStringAt(labels[27], centerX, y, fontIndex, 32);
            break;
        case 1:
            drawStringAt(labels[28], centerX, y, fontIndex, 32);
            break;
        case 2:
            drawStringAt(labels[28], centerX, y, fontIndex, 32);
            y = y + lineHeight + 1;
            drawStringAt(labels[29], centerX, y, fontIndex, 32);
            break;
        case 3:
            drawStringAt(labels[28], centerX, y, fontIndex, 32);
            drawStringAt(labels[28], centerX, y, fontIndex, 32);
            break;
        case 4:
            drawStringAt(labels[28], centerX, y, fontIndex, 32);
            break;
        case 5:
            drawStringAt(labels[24], centerX, y, fontIndex, 32);
            y = y + lineHeight + 1;
            drawStringAt(labels[25], centerX, y, fontIndex, 32);
            break;
        case 6:
            drawStringAt(labels[26], centerX, y, fontIndex, 32);
            y = y + lineHeight + 1;
            drawStringAt(labels[27], centerX, y, fontIndex, 32);
            break;
        }
    }

    private static void syncShownFacing(final GameEngine fighter) {
        if (fighter.facing == fighter.shownFacing) {
            return;
        }
        // The new facing is copied to shownFacing only when no effect is active (frame is 127) and
        // the opponent has cheats off; otherwise the copy waits for a later call.
        if (fighter.projectile.frame != 127 ||
            fighter.opponent.cheats) {
        } else {
            fighter.shownFacing = fighter.facing;
        }
    }

    private static void toggleDirection(final GameEngine fighter) {
        // Only the values 0 and 1 flip; any other facing value is left as it is, but it is still
        // synced.
        if (fighter.facing == 1) {
            fighter.facing = 0;
        } else if (fighter.facing == 0) {
            fighter.facing = 1;
        };
        syncShownFacing(fighter);
    }

    private void checkFacing(final GameEngine fighter, final boolean refresh) {
        if ((state & 512) != 0) {
            return;
        }
        syncShownFacing(fighter);
        if (refresh) {
            // When refresh is true, leftOfOpponent is refreshed and, unless the opponent is attackConnected,
            // facing is only re-evaluated for frame values 0, 1, 5, 8 and 10.
            fighter.leftOfOpponent = fighter.posX < fighter.opponent.posX;
            if (!fighter.opponent.attackConnected && fighter.action != 1) {
                if (fighter.action != 0) {
                    if (fighter.action != 5) {
                        if (fighter.action != 10) {
                            if (fighter.action != 8) {
                                return;
                            }
                        }
                    }
                }
            }
        }
        if (challengeType == 3) {

            // Turns once the fighter passes the opponent's position plus an offset from
            // carFrames[0][2] (times 128) while facing 0, or is short of it while facing 1.
            if ((((fighter.posX > (
                fighter.opponent.posX
                    + (carFrames[0][2] << 7)))
                && fighter.facing == 0) ||
                ((fighter.posX < (
                    fighter.opponent.posX
                        + (carFrames[0][2] << 7))) && fighter.facing == 1))) {
            } else {
                return;
            }
            toggleDirection(fighter);
            return;
        }
        if (challengeType == 2) {

            // Same rule as above, with the offset taken from brickFrames[3][2] times 256.
            if ((((fighter.posX > (
                fighter.opponent.posX
                    + (brickFrames[3][2] << 8)))
                && fighter.facing == 0) ||
                ((fighter.posX < (
                    fighter.opponent.posX
                        + (brickFrames[3][2] << 8))) && fighter.facing == 1))) {
            } else {
                return;
            }
            toggleDirection(fighter);
            return;
        }
        if (challengeType == 1) {
            // Turns only while velocityX is negative. Negating it afterwards means it turns once
            // per sign change.
            if (fighter.velocityX < 0) {
            } else {
                return;
            }
            toggleDirection(fighter);
            fighter.velocityX = -fighter.velocityX;
            return;
        }
        // Faces toward the opponent by posX; equal positions never turn.
        if (!(fighter.posX > fighter.opponent.posX)
            || fighter.facing != 0) {
            if (!(fighter.posX < fighter.opponent.posX)
                || fighter.facing != 1) {
                return;
            }
        }
        toggleDirection(fighter);
    }

    /**
     * Returns (second.posX + actorBounds[second.character][0] - frameDurations[second.character]) -
     * (first.posX + frameDurations[first.character]). Example: first at 100 with margin 5, second
     * at 130 with bound 20 and margin 5 gives 145 - 105 = 40. The first fighter is player if it is
     * in leftOfOpponent, otherwise player2 if that one is, otherwise player when its facing is 0.
     */
    private int getFighterGap() {
        if (player.leftOfOpponent) {
            return (player2.posX + actorBounds[player2.character][0]
                - frameDurations[player2.character])
                - (player.posX + frameDurations[player.character]);
        }
        if (player2.leftOfOpponent) {
            return (player.posX + actorBounds[player.character][0]
                - frameDurations[player.character])
                - (player2.posX + frameDurations[player2.character]);
        }
        if (player.facing == 0) {
            return (player2.posX + actorBounds[player2.character][0]
                - frameDurations[player2.character])
                - (player.posX + frameDurations[player.character]);
        }
        return (player.posX + actorBounds[player.character][0]
            - frameDurations[player.character])
            - (player2.posX + frameDurations[player2.character]);
    }

    private void resolvePush(final GameEngine first,
        final GameEngine second) {
        if ((state & 512) != 0) {
            return;
        }
        if (!first.pushable || !second.pushable)
            return;

        // stance 7 on either fighter turns pushing off.
        if (first.stance == 7 ||
            second.stance == 7)
            return;

        // A altitude difference of 32768 or more counts as no contact, so no separation happens.
        if (absValue(first.altitude - second.altitude)
            >= 32768)
            return;

        final boolean eitherCrouching = first.stance == 1 ||
            second.stance == 1;

        // With either crouching, they are separated only when close in height and both allow it.
        if (eitherCrouching) {
            final int heightGap = absValue(first.altitude - second.altitude);
            if (heightGap >= 16384 || !(
                first.tutorial && second.tutorial)
            ) {
                return;
            }
        }

        // getFighterGap is negative when the fighters overlap, so its negation is the overlap
        // depth; zero or a positive gap means they are touching or apart and nothing moves.
        final int overlap = -getFighterGap();
        if (overlap <= 0) {
            return;
        }

        // Each fighter moves by half the overlap plus one, so the pair always ends strictly apart:
        // an overlap of 10 moves each by 6 (12 in total), and an overlap of 1 still moves each by
        // 1.
        final int pushBack = (overlap >> 1) + 1;

        // leftOfOpponent is set in checkFacing when a fighter's posX is below its opponent's, so
        // that fighter is pushed further down and the other one up.
        if (first.leftOfOpponent) {
            first.posX -= pushBack;
            second.posX += pushBack;
            return;
        }

        // With neither in leftOfOpponent, facing 0 on first pushes it down; every other case
        // pushes it up and second down.
        if (!second.leftOfOpponent && first.facing == 0) {
            first.posX -= pushBack;
            second.posX += pushBack;
            return;
        }

        first.posX += pushBack;
        second.posX -= pushBack;
    }

	/**
	 * Handles the input of the current menu state and draws the menu screens.
	 */
	private void updateMenuScreens() {
		// The shift binds after the addition, so large screens reserve two rows, e.g. lineHeight
		// 10 gives 15 below 128 pixels and 30 otherwise.
		int footerHeight = screenHeight < 128 ? lineHeight + 5 : lineHeight + 5 << 1;
		int selected = 0;
		fadeMusic = false;
		boolean showArrow = true;
		debugMode = true;
		// Any of keys 13, 18 or 6 counts as confirm for this frame.
		int key = !checkKey(13) && !checkKey(18) && !checkKey(6) ? 0 : 1;

		switch (state) {
		case 25:
			if (checkKey(9)) {
				if (menus[activePanel].itemCount == 1) {
					// Pages down by one view, less a line, but never past the end of the text. The
					// move is taken only when the target is positive, so text shorter than the
					// view stays at 0.
					if (minValue(scrollOffset + menus[activePanel].pageSize - lineHeight - 1,
							contentHeight - menus[activePanel].pageSize) > 0) {
						scrollOffset = minValue(scrollOffset + menus[activePanel].pageSize - lineHeight - 1,
								contentHeight - menus[activePanel].pageSize);
					}
				} else {
					// scrollTop is the first visible row. Moving past the last entry wraps to the top
					// and resets the view. Moving below the view shifts it down by one.
					menus[activePanel].selection++;
					if (menus[activePanel].selection >= menus[activePanel].itemCount) {
						menus[activePanel].selection = 0;
						menus[activePanel].scrollTop = 0;
					} else if (menus[activePanel].selection >= menus[activePanel].scrollTop
							+ menus[activePanel].pageSize) {
						menus[activePanel].scrollTop++;
					}
				}
			} else if (checkKey(3)) {
				if (menus[activePanel].itemCount == 1) {
					scrollOffset = maxValue(scrollOffset - (menus[activePanel].pageSize - lineHeight - 1), 0);
				} else {
					menus[activePanel].selection--;
					// Wrapping up to the last entry puts the view so that the last entry sits at
					// its bottom, never below row 0.
					if (menus[activePanel].selection < 0) {
						menus[activePanel].selection = menus[activePanel].itemCount - 1;
						menus[activePanel].scrollTop = maxValue(menus[activePanel].itemCount
								- menus[activePanel].pageSize, 0);
					} else if (menus[activePanel].selection < menus[activePanel].scrollTop) {
						menus[activePanel].scrollTop--;
					}
				}
			}
			selected = menus[activePanel].selection;

			// An entry with nonzero choiceCount is an option with that many choices. value is the
			// chosen index and wraps at both ends.
			if (menus[activePanel].itemCount > 0 && menus[activePanel].items[selected].choiceCount != 0) {
				if (isKeyActive(7) || key != 0) {
					menus[activePanel].items[selected].value++;
					if (menus[activePanel].items[selected].value >= menus[activePanel].items[selected].choiceCount) {
						menus[activePanel].items[selected].value = 0;
					}
				} else if (isKeyActive(5)) {
					menus[activePanel].items[selected].value--;
					if (menus[activePanel].items[selected].value < 0) {
						menus[activePanel].items[selected].value = (byte) (menus[activePanel].items[selected].choiceCount - 1);
					}
				}
			}

			// 27 marks an entry without a target panel
			if (isKeyActive(19)
					&& menus[activePanel].items[menus[activePanel].itemCount - 1].targetPanel != 27) {
				if (activePanel == 2) {
					saveState();
				}
				activePanel = menus[activePanel].items[menus[activePanel].itemCount - 1].targetPanel;
				scrollOffset = 0;
				return;
			}

			if (key != 0) {
				setKeys((byte) 0, (byte) 1);

				if (menus[activePanel].itemCount == 1) {
					activePanel = menus[activePanel].items[0].targetPanel;
					return;
				}

				if (menus[activePanel].items[selected].targetPanel != 27) {
					if (activePanel == 2) {
						saveState();
					}
					activePanel = menus[activePanel].items[selected].targetPanel;
					scrollOffset = 0;
					return;
				}
			}

			switch (activePanel) {
			case 0:
				setKeys((byte) 0, (byte) 3);
				versusMode = false;

				if (hasTimedOut()) {
					switch (selected) {
					case 1:
						loadState();
						if (allCleared()) {
							state = 37;
							cursor = 0;
							break;
						}
						player.character = -1;
						setScreenState((byte) 3, 277);
						return;
					default:
						break;
					}
				}

				if (key != 0) {
					// With no bonus slot, index 6 opens the link and index 7 is exit. With the
					// slot, index 6 is exit.
					if (!hasBonusSlot) {
						switch (selected) {
						case 0:
						case 1:
							startTimer();
							break;
						case 3:
							player2.character = 15;
							setScreenState((byte) 6, 26913);
							return;
						case 6:
							if (openUrl(cheatCode)) {
								shutdown(true);
								return;
							}
							setKeys((byte) -1, (byte) 1);
							state = 98;
							break;
						case 7:
							cursor = 0;
							stageCharacter = 7;
							state = 43;
							setKeys((byte) 0, (byte) 1);
							return;
						default:
							break;
						}
					} else {
						switch (selected) {
						case 0:
						case 1:
							startTimer();
							break;
						case 3:
							player2.character = 15;
							setScreenState((byte) 6, 26913);
							return;
						case 6:
							cursor = 0;
							stageCharacter = 7;
							state = 43;
							setKeys((byte) 0, (byte) 1);
							return;
						default:
							break;
						}
					}
				}

				if (isKeyActive(19)) {
					cursor = 0;
					stageCharacter = (byte) selected;
					state = 43;
					setKeys((byte) 0, (byte) 1);
					return;
				}

				break;
			case 1:
				if (key != 0) {
					startTimer();
					break;
				}
				if (!hasTimedOut()) {
					break;
				}
				switch (selected) {
				case 0:
					versusMode = false;
					if (allCleared()) {
						state = 26;
					} else {
						state = 36;
					}
					cursor = 0;
					break;
				case 1:
					versusMode = true;
					player.character = -1;
					setScreenState((byte) 3, 277);
					return;
				default:
					break;
				}
				break;
			case 2:
				if (selected == 5 && key != 0) {
					state = 96;
				}
				break;
			// Picking a language reloads the 88 text lines and the menu, then shows panel 2 with
			// row 4 highlighted.
			case 25:
				if (key != 0) {
					langIndex = (byte) selected;
					labels = new String[88];
					readTextLines(labels, "gametext", 5, 88);
					loadMenuLayout();
					loadHelpText();
					writeStoredInt(langIndex);
					activePanel = 2;
					selected = 4;
				}
				break;
			default:
				break;
			}

			break;
		case 26:
			selected = -1;
			fadeMusic = true;

			if (key != 0) {
				resetFlags();
				saveState();
				player.character = -1;
				setScreenState((byte) 3, 277);
				return;
			}
			if (isKeyActive(19)) {
				state = 25;
				selected = 0;
			}

			break;
		case 36:
			selected = -1;
			fadeMusic = true;

			if (key != 0) {

				if (cursor == 0) {
					resetFlags();
					saveState();
					player.character = -1;
					setScreenState((byte) 3, 277);
					return;
				} else if (cursor == 1) {
					state = 25;
					selected = 0;
				}

			} else if (isKeyActive(9)) {
				// Two choices, wrapping in both directions.
				cursor = cursor + 1 > 1 ? 0 : cursor + 1;
			} else if (isKeyActive(3)) {
				cursor = cursor - 1 < 0 ? 1 : cursor - 1;
			}

			if (isKeyActive(19)) {
				state = 25;
				selected = 0;
			}

			break;
		case 37:
			selected = -1;
			fadeMusic = true;
			if (key != 0 || isKeyActive(19)) {
				state = 25;
				selected = 1;
			}

			break;
		case 43:
			selected = -1;
			fadeMusic = true;

			if (key != 0) {
				if (cursor == 0) {
					shutdown(true);
				} else {
					state = 25;
				}
			}

			if (isKeyActive(3) || isKeyActive(9)) {
				// With two choices, up and down both just flip between them.
				cursor = (cursor + 1) % 2;
			}

			if (isKeyActive(19)) {
				state = 25;
			}

			break;
		case 96:
			selected = -1;
			fadeMusic = true;

			if (isKeyActive(19)) {
				state = 25;
			}

			if (isKeyActive(3) || isKeyActive(9)) {
				cursor = (cursor + 1) % 2;
			}

			if (key != 0) {
				if (cursor == 0) {
					resetFlags();
					newGame();
					optionsDirty = false;
					saveState();
					state = 25;
					return;
				} else if (cursor == 1) {
					state = 25;
				}
			}

			break;
		case 97:
			if (key != 0) {

				if (cheatCursor == 0) {
					invincible = !invincible;
				} else if (cheatCursor == 1) {
					oneHitKo = !oneHitKo;
				} else if (cheatCursor == 2) {
					noChargeTime = !noChargeTime;
				}
			} else if (isKeyActive(3) || isKeyActive(9)) {
				// The cursor wraps over the cheatCount toggles.
				cheatCursor = (byte) ((cheatCursor + 1) % cheatCount);
			} else if (isKeyActive(19)) {
				state = 25;
				selected = 0;
			}

			break;
		case 98:

			if (isKeyActive(19)) {
				state = 25;
				selected = 6;
				animFrame = 0;
			}

			break;
		default:
			break;
		}

		// A panel with no entries draws nothing this frame.
		if (menus[activePanel].itemCount == 0) {
			return;
		}

		setDrawColor(0, 0, 0, true);

		drawBox(0, 0, areaWidth, areaHeight);

		drawBox(0, 0, 4, 4);

		// selection blinks while the flag is set
		if (timerRunning && (currentTime2 - stateStart) % 200L < 100L) {
			selected = -1;
		}

		// The list never starts above y 84, even on short screens.
		int bottomY = maxValue(centerY + 5, 84);

		if (state != 98) {

			drawSprite(19, centerX - 61, bottomY - 46 - 54 + 3, 128, 46, 0, 0, 0);

			int coachFrame;
			// Cycles three frames, 250 ms each, over a 750 ms period.
			if (currentTime % 750L < 250L) {
				coachFrame = 5;
			} else if (currentTime % 750L < 500L) {
				coachFrame = 17;
			} else {
				coachFrame = 18;
			}
			drawSprite(coachFrame, centerX - 44, bottomY - 54 - 15, 98, 54, 0, 0, 0);

			drawStringAt(labels[8], centerX, bottomY - 13,
					fontIndex, 32);
			int rowY = bottomY;
			int itemOffset = -1;
			int itemIndex = 0;
			switch (activePanel) {
			case 4:
				contentHeight = drawStringWrapped(labels[1] + "v" + version + labels[2], 3,
						rowY - scrollOffset, 3, rowY, 0 + areaWidth - 15,
						0 + areaHeight - (lineHeight + 5 << 1),
						fontIndex, 16);
				rowY = 0 + areaHeight - (lineHeight + 5 << 1) + 5;
				break;
			case 6:
				contentHeight = drawStringWrapped(labels[7], 3,
						rowY - scrollOffset, 3, rowY, 0 + areaWidth - 15,
						0 + areaHeight - (lineHeight + 5 << 1),
						fontIndex, 16);
				rowY = 0 + areaHeight - (lineHeight + 5 << 1) + 5;
				break;
			case 7:
				itemOffset = 0;
				itemIndex = 0;
				break;
			case 8:
				itemOffset = 558;
				itemIndex = 1;
				break;
			case 9:
				itemOffset = 1567;
				itemIndex = 2;
				break;
			case 10:
				itemOffset = 1708;
				itemIndex = 3;
				break;
			case 11:
				itemOffset = 1819;
				itemIndex = 4;
				break;
			case 12:
				itemOffset = 1977;
				itemIndex = 5;
				break;
			case 13:
				itemOffset = 2188;
				itemIndex = 6;
				break;
			case 14:
				itemOffset = 2343;
				itemIndex = 7;
				break;
			case 15:
				itemOffset = 2618;
				itemIndex = 8;
				break;
			case 16:
				itemOffset = 2713;
				itemIndex = 9;
				break;
			case 17:
				itemOffset = 2852;
				itemIndex = 10;
				break;
			case 18:
				itemOffset = 2964;
				itemIndex = 11;
				break;
			case 19:
				itemOffset = 3096;
				itemIndex = 12;
				break;
			case 20:
				itemOffset = 3218;
				itemIndex = 13;
				break;
			case 21:
				itemOffset = 3386;
				itemIndex = 14;
				break;
			case 22:
				itemOffset = 3523;
				itemIndex = 15;
				break;
			case 23:
				itemOffset = 3686;
				itemIndex = 16;
				break;
			case 24:
				itemOffset = 3809;
				itemIndex = 17;
				break;
			default:
				break;
			}

			// Only the sign of itemOffset is read here. itemIndex picks the text, and contentHeight
			// keeps its drawn height as the scroll limit.
			if (itemOffset >= 0) {
				contentHeight = drawStringWrapped(characterNames2[itemIndex], 3,
						rowY - scrollOffset, 3, rowY, 0 + areaWidth - 15,
						0 + areaHeight - (lineHeight + 5 << 1),
						fontIndex, 16);
				rowY = 0 + areaHeight - (lineHeight + 5 << 1) + 5;
			}

			// A negative height means this panel has never been laid out, so the first visible row
			// is reset to 0 before drawing.
			if (menus[activePanel].pageSize < 0) {
				menus[activePanel].scrollTop = 0;
			}

			int labelWidth = 0;

			// Uses the widest label, so centred entries share one left edge and the marker sits
			// just left of it.
			for (int k = 0; k < menus[activePanel].itemCount; k++) {
				if (measureCharArray(menus[activePanel].items[k].label,
						fontIndex, 16) > labelWidth) {
					labelWidth = measureCharArray(menus[activePanel].items[k].label,
							fontIndex, 16);
				}
			}

			int k;
			for (k = menus[activePanel].scrollTop; k < menus[activePanel].itemCount; k++) {
				if (menus[activePanel].items[k].choiceCount > 0) {
					if (k == selected) {
						setDrawColor(64, 96, 96, true);
						drawBox(0, rowY - 2, areaWidth - 13, lineHeight + 4);
					}
					drawCharsAt(menus[activePanel].items[k].label, 3, rowY,
							fontIndex, 16);
					drawCharsAt(menus[activePanel].items[k].choices[menus[activePanel].items[k].value], 0
							+ areaWidth - 15, rowY, fontIndex, 64);

					// Any option row moves the bar to the right edge, so it does not overlap the
					// values.
					showArrow = false;
				} else {
					if (k == selected || menus[activePanel].itemCount == 1) {
						drawChar('{', 0 + areaWidth / 2 - labelWidth / 2 - charWidth
								- 2, rowY, fontIndex);
					}

					drawCharsAt(menus[activePanel].items[k].label, 0 + areaWidth / 2
							- labelWidth / 2, rowY, fontIndex, 16);
				}
				rowY += lineHeight + 5;
				// Drawing stops three lines and 5 pixels above the bottom. The row reached here
				// fixes the row count below.
				if (rowY > 0 + areaHeight - lineHeight * 3 - 5) {
					break;
				}
			}

			if (menus[activePanel].pageSize < 0) {

				if (menus[activePanel].itemCount == 1) {
					// While height is negative the row count is not yet known and is set here
					// after the first draw. A single text entry stores a pixel height rounded down
					// to whole lines of lineHeight + 1, e.g. (320 - 30 - 100) / 11 * 11 = 187.
					// Otherwise it stores k + 1, where k is the row where drawing stopped, or
					// itemCount if every row fit.
					menus[activePanel].pageSize = (0 + areaHeight - footerHeight - bottomY)
							/ (lineHeight + 1) * (lineHeight + 1);
				} else {
					menus[activePanel].pageSize = k + 1;
				}
			}

			if (menus[activePanel].itemCount == 1) {
				// A single text entry has no row of its own, so the last advance is undone.
				rowY = rowY - lineHeight - 5;
				showArrow = false;
			}

			rowY -= 5;
			int listHeight = rowY - bottomY;
			int listTop = bottomY;
			int barX;
			if (showArrow) {
				barX = minValue(centerX + 49 + 4, 0 + areaWidth - 6);
			} else {
				barX = 0 + areaWidth - 6;
			}

			drawFrame(barX, listTop, 1, listHeight, 0);
			listTop++;
			listHeight -= 2;
			if (menus[activePanel].itemCount == 1) {
				// The thumb moves in proportion to the scroll position. The divisor is forced to 1
				// when the text exactly fills the view, e.g. 50 * (112 - 12) / 200 = 25.
				int divisor = contentHeight - menus[activePanel].pageSize;
				if (divisor == 0) {
					divisor = 1;
				}
				drawSprite(4, barX - 5,
						listTop + scrollOffset * (listHeight - 12) / divisor, 11, 12, 58, 13, 0);
			} else if (selected >= 0) {
				// A panel with one entry would otherwise divide by zero.
				int divisor = menus[activePanel].itemCount - 1;
				if (divisor == 0) {
					divisor = 1;
				}
				drawSprite(4, barX - 5, listTop + selected * (listHeight - 12) / divisor, 11, 12, 58, 13, 0);
			}

			if (state == 26) {
				drawHudItem(1);
			} else if (state == 36) {
				drawHudItem(2);
			} else if (state == 37) {
				setKeys((byte) 0, (byte) 1);
				drawHudItem(3);
			} else if (state == 43) {
				setKeys((byte) 0, (byte) 1);
				drawHudItem(6);
			} else if (state == 96) {
				setKeys((byte) 0, (byte) 1);
				drawHudItem(9);
			}

			if (state == 97) {
				setDrawColor(0, 0, 0, true);
				drawBox(0, 0, areaWidth, areaHeight);
				drawStringAt("FILTHY CHEAT", screenWidth / 2, 0 + lineHeight
						+ 2, fontIndex, 32);

				// Leaves two lines between the title and the first toggle.
				int gap = lineHeight + 2 << 1;

				drawChar('{', 10, 0 + lineHeight + 2 + gap
						+ cheatCursor * lineHeight, fontIndex);
				drawStringAt("INVINCIBLE : " + (invincible ? "ON" : "OFF"),
						screenWidth / 2, 0 + lineHeight + 2 + gap,
						fontIndex, 32);
				drawStringAt("1HitKO : " + (oneHitKo ? "ON" : "OFF"),
						screenWidth / 2, 0 + (lineHeight << 1) + 2 + gap,
						fontIndex, 32);
				drawStringAt("No charge time : " + (noChargeTime ? "ON" : "OFF"),
						screenWidth / 2, 0 + lineHeight * 3 + 2 + gap,
						fontIndex, 32);

				drawStringWrapped(
						"Press the 1 Key before selecting character to skip to bison",
						3, 0 + lineHeight + 2 + gap
								+ (cheatCount + 2) * lineHeight, 3, 3,
						0 + areaWidth - 15, 0 + areaHeight - (lineHeight + 5 << 1),
						fontIndex, 16);
			}

		} else {
			animFrame++;
			drawTextAligned(labels[17], centerX, 2, screenWidth, fontIndex,
					animFrame, centerX, 0);

			int textHeight = drawStringWrapped(labels[41], 3, 3 + (lineHeight << 1), 3, 3,
					0 + areaWidth - 15, 0 + areaHeight - (lineHeight + 5 << 1),
					fontIndex, 16);

			// Rounds the wrapped text down to whole lines and adds one line, e.g. lineHeight 12
			// and height 40 give 3 + 24 + 36 + 12 = 75.
			int linkY = 3 + (lineHeight << 1) + lineHeight * (textHeight / lineHeight) + lineHeight;

			drawTextAligned(cheatCode, centerX, linkY + 2, screenWidth, fontIndex,
					animFrame, centerX, 0);
		}
	}

    private void updateScreens() {
        fadeMusic = false;
        boolean confirmPressed = isKeyActive(13) || isKeyActive(18) || isKeyActive(2) || isKeyActive(4);
        if (stateStart == 0L) {
            stateStart = currentTime2;
        }
        switch (state) {
            // splash screen with a short bounce of the logo
            case 31:
                {
                    if (!isKeyActive(13) && !isKeyActive(6) && currentTime2 - stateStart <= 5000L) {
                        setDrawColor(0, 0, 0, true);
                        drawBox(0, 0, stageWidth, viewHeight);
                        drawSprite(14, screenWidth / 2 - 47, screenHeight / 2 - 10, 95, 20, 0, 0, 0);
                        if (currentTime2 - stateStart > 2350L) {
                            if (currentTime2 - stateStart < 2400L) {
                                drawSprite(14, screenWidth / 2 - 47, screenHeight / 2 + 5, 95, 5, 0, 35, 0);
                                return;
                            }
                            if (currentTime2 - stateStart < 2450L) {
                                drawSprite(14, screenWidth / 2 - 47, screenHeight / 2, 95, 10, 0, 30, 0);
                                return;
                            }
                            if (currentTime2 - stateStart < 2500L) {
                                drawSprite(14, screenWidth / 2 - 47, screenHeight / 2 - 5, 95, 15, 0, 25, 0);
                                return;
                            }
                            if (currentTime2 - stateStart < 2550L) {
                                drawSprite(14, screenWidth / 2 - 47, screenHeight / 2 - 10, 95, 20, 0, 20, 0);
                                return;
                            }
                            if (currentTime2 - stateStart < 2600L) {
                                drawSprite(14, screenWidth / 2 - 47, screenHeight / 2 - 5, 95, 15, 0, 25, 0);
                                return;
                            }
                            if (currentTime2 - stateStart < 2650L) {
                                drawSprite(14, screenWidth / 2 - 47, screenHeight / 2, 95, 10, 0, 30, 0);
                                return;
                            }
                            if (currentTime2 - stateStart < 2700L) {
                                drawSprite(14, screenWidth / 2 - 47, screenHeight / 2 + 5, 95, 5, 0, 35, 0);
                                return;
                            }
                        }
                        return;
                    }
                    if (!initialized) {
                        setScreenState((byte) 1, 25);
                        return;
                    }
                    setScreenState((byte) 4, 47);
                    return;
                }
            // title screen
            case 32:
                {
                    if (!confirmPressed && !isKeyActive(19)) {
                        setKeys((byte) -1, (byte) -1);
                        setDrawColor(0, 0, 0, true);
                        drawBox(0, 0, stageWidth, viewHeight);
                        drawStringAt(labels[83], centerX, 0 + viewHeight / 4 - lineHeight / 2, fontIndex, 32);
                        drawSprite(14, screenWidth / 2 - 47, screenHeight / 2 - 10, 95, 20, 0, 0, 0);
                        drawStringAt(labels[84], centerX, 0 + viewHeight * 3 / 4, fontIndex, 32);
                        drawStringAt(labels[85], centerX, 0 + viewHeight * 3 / 4 + lineHeight + 1, fontIndex, 32);
                        return;
                    }
                    setScreenState((byte) 1, 25);
                    return;
                }
            // high score name entry
            case 38:
                {
                    if (result != 5) {
                        if (confirmPressed) {
                            if (cursor == 3) {
                                resetFlags();
                                saveState();
                                setScreenState((byte) 1, 25);
                                return;
                            }
                            cursor = minValue(cursor + 1, 3);
                            if (highNames[result][cursor] == ' ') {
                                highNames[result][cursor] = 'A';
                            }
                        }
                        if (cursor < 3) {
                            if (isKeyActive(9)) {
                                if (highNames[result][cursor] < 'Z' && highNames[result][cursor] >= 'A') {
                                    highNames[result][cursor]++;
                                } else {
                                    highNames[result][cursor] = 'A';
                                }
                            }
                            if (isKeyActive(3)) {
                                if (highNames[result][cursor] > 'A' && highNames[result][cursor] <= 'Z') {
                                    highNames[result][cursor]--;
                                } else {
                                    highNames[result][cursor] = 'Z';
                                }
                            }
                        }
                        if (isKeyActive(7)) {
                            cursor = minValue(cursor + 1, 3);
                            if (highNames[result][cursor] == ' ') {
                                highNames[result][cursor] = 'A';
                            }
                        }
                        if (isKeyActive(5)) {
                            cursor = maxValue(cursor - 1, 0);
                        }
                        if (isKeyActive(19)) {
                            if (cursor == 1 || cursor == 2) {
                                highNames[result][cursor] = ' ';
                            }
                            cursor = maxValue(cursor - 1, 0);
                        }
                        setDrawColor(0, 0, 0, true);
                        drawBox(0, 0, stageWidth, viewHeight);
                        switch (result) {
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
                            default:
                                break;
                        }
                        drawCharsAt(textBuffer, 10, 10, fontIndex, 16);
                        // the letter under the cursor blinks
                        if (cursor != 0 || currentTime % 200L < 100L) {
                            drawChar(highNames[result][0], 10 + (charWidth + 1 << 2), 10, fontIndex);
                        }
                        if (cursor != 1 || currentTime % 200L < 100L) {
                            drawChar(highNames[result][1], 10 + (charWidth + 1) * 5, 10, fontIndex);
                        }
                        if (cursor != 2 || currentTime % 200L < 100L) {
                            drawChar(highNames[result][2], 10 + (charWidth + 1) * 6, 10, fontIndex);
                        }
                        if (cursor == 3 && currentTime % 200L < 100L) {
                            drawChar(']', 10 + (charWidth + 1) * 7, 10, fontIndex);
                        }
                    } else {
                        if (confirmPressed || isKeyActive(19)) {
                            setScreenState((byte) 1, 25);
                            return;
                        }
                        setDrawColor(0, 0, 0, true);
                        drawBox(0, 0, stageWidth, viewHeight);
                    }
                    drawStringAt(labels[86], centerX, 0 + viewHeight / 4 - lineHeight / 2, fontIndex, 32);
                    drawStringAt(labels[83], centerX, screenHeight / 2 - lineHeight - 1, fontIndex, 32);
                    drawSprite(14, screenWidth / 2 - 47, screenHeight / 2 + 1, 95, 20, 0, 0, 0);
                    drawStringWrapped(labels[87], centerX, 0 + viewHeight * 3 / 4, 10, 0, 0 + stageWidth - 10, screenHeight, fontIndex, 32);
                    return;
                }
            // on/off prompt before the splash screen
            case 42:
                if (confirmPressed) {
                    menus[2].items[2].value = (byte) cursor;
                    setScreenState((byte) 4, 31);
                    setKeys((byte) -1, (byte) -1);
                    return;
                }
                if (isKeyActive(9) || isKeyActive(3)) {
                    cursor = (cursor + 1) % 2;
                }
                setDrawColor(0, 0, 0, true);
                drawBox(0, 0, stageWidth, viewHeight);
                drawHudItem(5);
                return;
            // subscription check
            case 47:
                if (System.currentTimeMillis() - connectTime <= confirmValidity) {
                    subscriptionConfirmed = true;
                    setScreenState((byte) 1, 25);
                    return;
                }
                if (isKeyActive(20) || isKeyActive(19)) {
                    shutdown(true);
                }
                scrollOffset = 0;
                contentHeight = 0;
                if (subscriptionConfirmed) {
                    if (currentTime2 - stateStart > 3000L || confirmPressed) {
                        setDrawColor(0, 0, 0, true);
                        drawBox(0, 0, screenWidth, screenHeight);
                        setScreenState((byte) 1, 25);
                        return;
                    }
                } else {
                    for (int i = 0; i < responseBuffer.length; i++) {
                        responseBuffer[i] = 0;
                    }
                    progressPercent = 0;
                    drawSubscriptionScreen();
                    checkUrl = new StringBuffer().append("http://www.subscription-check.example/servlet/CheckMRCNew?xup=")
                            .append(subscriberId).append("&appid=").append(appId).toString();
                    connectionStatus = 0;
                    try {
                        connection = (HttpConnection) Connector.open(checkUrl);
                        if (connection.getResponseCode() == 200) {
                            inputStream = connection.openInputStream();
                            responseLength = (int) connection.getLength();
                            if (responseLength > 0) {
                                int offset = 0;
                                while (true) {
                                    // leaving the check screen aborts the download
                                    if (state == 48) {
                                        connectionStatus = 3;
                                        break;
                                    }
                                    int read;
                                    if ((read = inputStream.read(responseBuffer, offset, responseBuffer.length - offset)) == -1) {
                                        break;
                                    }
                                    offset += read;
                                    progressPercent = offset * 100 / responseLength;
                                    drawSubscriptionScreen();
                                }
                            } else {
                                responseLength = 0;
                                while (true) {
                                    if (state == 48) {
                                        connectionStatus = 3;
                                        break;
                                    }
                                    int read;
                                    if ((read = inputStream.read()) == -1) {
                                        break;
                                    }
                                    responseBuffer[responseLength] = (byte) read;
                                    responseLength++;
                                }
                            }
                        } else {
                            connectionStatus = 3;
                        }
                    } catch (Exception e) {
                        connectionStatus = 3;
                    } finally {
                        try {
                            if (inputStream != null) {
                                inputStream.close();
                            }
                            if (connection != null) {
                                connection.close();
                            }
                        } catch (IOException e) {}
                    }
                    if (connectionStatus == 3) {
                        state = 48;
                        connectionStatus = 1;
                        if (System.currentTimeMillis() - connectTime > gracePeriod) {
                            showSubscriptionError = true;
                        }
                    } else {
                        progressPercent = 100;
                        drawSubscriptionScreen();
                        parseSubscriptionResponse();
                        connectionStatus = 1;
                    }
                }
                if (state == 47) {
                    break;
                }
                return;
            // subscription check failed
            case 48:
                if (!showSubscriptionError) {
                    setDrawColor(0, 0, 0, true);
                    drawBox(0, 0, screenWidth, screenHeight);
                    setScreenState((byte) 1, 25);
                    return;
                }
                if (confirmPressed || isKeyActive(20) || isKeyActive(19)) {
                    shutdown(true);
                }
                if (isKeyActive(6)) {
                    scrollOffset = minValue(scrollOffset + 4, maxValue(contentHeight - (screenHeight - lineHeight * 3 - 17), 0));
                } else if (isKeyActive(3)) {
                    scrollOffset = maxValue(scrollOffset - 4, 0);
                }
                drawSubscriptionScreen();
                return;
            // subscription no longer active
            case 49:
                if (confirmPressed || isKeyActive(20) || isKeyActive(19)) {
                    shutdown(true);
                }
                if (isKeyActive(6)) {
                    scrollOffset = minValue(scrollOffset + 4, maxValue(contentHeight - (screenHeight - lineHeight * 3 - 17), 0));
                    break;
                }
                if (isKeyActive(3)) {
                    scrollOffset = maxValue(scrollOffset - 4, 0);
                }
                break;
            // language selection
            case 99:
                {
                    setKeys((byte) 0, (byte) 3);
                    if (languagePending) {
                        langIndex = (byte) readStoredInt();
                        if (langIndex < 0) {
                            langIndex = 0;
                        }
                        languagePending = false;
                    }
                    if (confirmPressed) {
                        setKeys((byte) 0, (byte) -1);
                        labels = new String[88];
                        readTextLines(labels, "gametext", 5, 88);
                        loadMenuLayout();
                        writeStoredInt(langIndex);
                        setScreenState((byte) 4, 42);
                    } else if (!isKeyActive(9) && !isKeyActive(16)) {
                        if (!isKeyActive(3) && !isKeyActive(17)) {
                            if (isKeyActive(19)) {
                                shutdown(true);
                            }
                        } else {
                            langIndex--;
                            if (langIndex < 0) {
                                langIndex = 4;
                            }
                            animFrame = 0;
                        }
                    } else {
                        langIndex++;
                        if (langIndex >= 5) {
                            langIndex = 0;
                        }
                        animFrame = 0;
                    }
                    animFrame++;
                    setDrawColor(0, 0, 0, true);
                    drawBox(0, 0, stageWidth, viewHeight);
                    drawTextAligned(bootText[langIndex][3], centerX, 2, screenWidth, fontIndex, animFrame, centerX, 0);
                    int listTop = centerY - (2 + (lineHeight + 4) << 1) - lineHeight / 2 + 4;
                    setDrawColor(64, 96, 96, true);
                    drawBox(0, 2 + (lineHeight + 4) * langIndex + listTop - 1, screenWidth, lineHeight + 2);
                    for (int i = 0; i < 5; i++) {
                        drawStringAt(bootText[i][0], centerX, 2 + (lineHeight + 4) * i + listTop, fontIndex, 32);
                    }
                    return;
                }
            default:
                return;
        }
        drawSubscriptionScreen();
    }

    private boolean openUrl(String url) {
        try {
            midlet.platformRequest(url);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    // Copies the text into the buffer and clears the rest of it.
    private static void copyToBuffer(char[] buffer, String text) {
        System.arraycopy(text.toCharArray(), 0, buffer, 0, text.length());
        for (int i = text.length(); i < buffer.length; i++) {
            buffer[i] = '\0';
        }
    }

    private void drawSubscriptionScreen() {
        setDrawColor(0, 0, 0, true);
        drawBox(0, 0, screenWidth, screenHeight);
        drawStringAt("SUBSCRIPTION", centerX, 4, fontIndex, 32);
        int y = 4 + (lineHeight + 1);
        drawStringAt("STATUS", centerX, y, fontIndex, 32);
        int contentTop = y + (lineHeight + 4);
        switch (state) {
            case 47:
                {
                    int barWidth = (charWidth + 1) * 13 + 10;
                    int barHeight = lineHeight + 10;
                    drawFrame(centerX - barWidth / 2, centerY - barHeight / 2, barWidth, barHeight, progressPercent);
                    if (subscriptionConfirmed) {
                        drawStringAt("CONFIRMED!", centerX, centerY - lineHeight / 2, fontIndex, 32);
                    } else {
                        drawStringAt("CONFIRMING...", centerX, centerY - lineHeight / 2, fontIndex, 32);
                    }
                    flushGraphics();
                    return;
                }
            case 48:
                {
                    int visibleHeight = screenHeight - (lineHeight + 8) - contentTop;
                    if (contentHeight > visibleHeight) {
                        drawFrame(screenWidth - 6, contentTop, 1, visibleHeight, 0);
                        drawSprite(4, screenWidth - 6 - 5, contentTop + scrollOffset * (visibleHeight - 12) / (contentHeight - visibleHeight), 11, 12, 58, 13, 0);
                    }
                    int footerY = screenHeight - lineHeight - 4;
                    drawChar('{', centerX - (charWidth + 1 << 2) - 2, footerY, fontIndex);
                    drawStringAt("DONE", centerX - (charWidth + 1) * 3, footerY, fontIndex, 16);
                    return;
                }
            case 49:
                {
                    int visibleHeight = screenHeight - (lineHeight + 8) - contentTop;
                    if (contentHeight > visibleHeight) {
                        drawFrame(screenWidth - 6, contentTop, 1, visibleHeight, 0);
                        drawSprite(4, screenWidth - 6 - 5, contentTop + scrollOffset * (visibleHeight - 12) / (contentHeight - visibleHeight), 11, 12, 58, 13, 0);
                    }
                    int footerY = screenHeight - lineHeight - 4;
                    drawChar('{', centerX - (charWidth + 1 << 2) - 2, footerY, fontIndex);
                    drawStringAt("DONE", centerX - (charWidth + 1) * 3, footerY, fontIndex, 16);
                    break;
                }
            default:
                break;
        }
    }

    // Walks the response as <tag>value</tag> pairs and looks for the subscription status.
    private void parseSubscriptionResponse() {
        parsePosition = 0;
        while (true) {
            tagBytes = new byte[0];
            int tagStart;
            int tagEnd;
            int valueEnd;
            int closeEnd;
            if ((tagStart = indexOf(parsePosition, (byte) '<')) != -1 && (tagEnd = indexOf(tagStart + 1, (byte) '>')) != -1
                    && (valueEnd = indexOf(tagEnd + 1, (byte) '<')) != -1 && (closeEnd = indexOf(valueEnd + 1, (byte) '>')) != -1) {
                tagBytes = new byte[tagEnd - tagStart + 1];
                for (int i = tagStart; i <= tagEnd; i++) {
                    tagBytes[i - tagStart] = responseBuffer[i];
                }
                valueBytes = new byte[valueEnd - tagEnd - 1];
                for (int i = tagEnd + 1; i < valueEnd; i++) {
                    valueBytes[i - tagEnd - 1] = responseBuffer[i];
                }
                parsePosition = closeEnd + 1;
            }
            if (tagBytes.length == 0) {
                break;
            }
            if (bytesEqual(tagBytes, "<Status>")) {
                if (bytesEqual(valueBytes, "Active")) {
                    connectTime = System.currentTimeMillis();
                    saveState();
                    subscriptionConfirmed = true;
                    stateStart = currentTime2;
                    return;
                }
                if (bytesEqual(valueBytes, "Dead")) {
                    state = 49;
                    showSubscriptionError = true;
                    return;
                }
            }
        }
        state = 48;
        if (System.currentTimeMillis() - connectTime > gracePeriod) {
            showSubscriptionError = true;
        }
    }

    // Returns the position of the value in the response, or -1 when the zero terminator comes first.
    private int indexOf(int start, byte value) {
        for (; responseBuffer[start] != 0 && responseBuffer[start] != value; start++) {}
        if (responseBuffer[start] == 0) {
            return -1;
        }
        return start;
    }

    private static boolean bytesEqual(byte[] data, String text) {
        byte[] bytes = text.getBytes();
        if (data.length != bytes.length) {
            return false;
        }
        for (int i = 0; i < data.length; i++) {
            if (data[i] != bytes[i]) {
                return false;
            }
        }
        return true;
    }

	// Drops every key the game holds: the raw key of this pass, the reported key and the
	// released one.
	private void clearInput() {
		previousKey = 0;
		currentKey = 0;
		releasedKey = 0;
	}

	// Starts a fight frame: the backdrop covers only the stage, so the rest of the screen is
	// cleared to black first.
	private void clearFrame() {
		setDrawColor(0, 0, 0, true);
		drawBox(0, 0, screenWidth, screenHeight);
	}

	// Puts the stage that drawTrack rendered into the back buffer on the screen at the camera
	// position.
	private void drawBackdrop() {
		screenGraphics.drawRegion(backBuffer, 0, 0, stageWidth, viewHeight, Sprite.TRANS_NONE,
				cameraX, groundY, Graphics.TOP | Graphics.LEFT);
	}

	// The 0 to 100 loading bar that loadStage shows between its steps. run() does not flush
	// while a screen loads, so the bar is flushed here.
	private void drawPausePrompt(int percent) {
		setClipRect(0, 0, screenWidth, screenHeight);
		setDrawColor(0, 0, 0, true);
		drawBox(0, 0, screenWidth, screenHeight);
		int barWidth = (charWidth + 1) * 13 + 10;
		int barHeight = lineHeight + 10;
		drawFrame(centerX - barWidth / 2, centerY - barHeight / 2, barWidth, barHeight, percent);
		flushGraphics();
	}

	// Reads the game texts in the stored language; false when they cannot be read.
	private boolean loadTables() {
		int stored = readStoredInt();
		langIndex = (byte) (stored < 0 ? 0 : stored);
		labels = new String[88];
		readTextLines(labels, "gametext", 5, 88);
		return labels[87] != null;
	}

	// Fills the menu panels with the texts; false when that fails.
	private boolean loadMenuData() {
		try {
			loadMenuLayout();
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	// Leaving the pause menu: the volume fades up again and a player that was stopped restarts.
	private void resumeMusic() {
		fadeMusic = false;
		if (musicPlayer == null || menus[2].items[2].value != 0) {
			return;
		}
		try {
			musicPlayer.start();
		} catch (Exception e) {
		}
	}

	// Board to screen coordinates of a fighter, its projectile, its dust and a pending spark
	// (one placed in board units with inWorldUnits set).
	private void projectActor(GameEngine fighter) {
		fighter.screenX = fighter.posX * stageWidth / boardWidth;
		fighter.screenY = groundY + viewHeight - 10 - (fighter.altitude * 45 >> 16);
		if (fighter.projectile.frame != 127) {
			fighter.projectile.screenX = fighter.projectile.posX * stageWidth / boardWidth;
		}
		for (int i = 0; i < 3; i++) {
			if (fighter.debris[i].frame < 127) {
				fighter.debris[i].y = groundY + viewHeight - 10 - (fighter.debris[i].altitude * 45 >> 16);
			}
		}
		if (fighter.hitEffect.inWorldUnits) {
			fighter.hitEffect.x = fighter.hitEffect.x * stageWidth / boardWidth;
			fighter.hitEffect.y = groundY + viewHeight - 10 - (fighter.hitEffect.y * 45 >> 16);
			fighter.hitEffect.inWorldUnits = false;
		}
	}

	// Keeps a fighter's body (the edges getFighterGap measures) inside the board.
	private void resolveCollision(GameEngine fighter) {
		if (fighter.posX + frameDurations[fighter.character] < 0) {
			fighter.posX = -frameDurations[fighter.character];
		} else if (fighter.posX + actorBounds[fighter.character][0] - frameDurations[fighter.character] > boardWidth) {
			fighter.posX = boardWidth - actorBounds[fighter.character][0] + frameDurations[fighter.character];
		}
	}

	// Centres the camera on a fighter, without showing past either end of the stage.
	private void updateCamera(GameEngine fighter) {
		cameraX = minValue(0, maxValue(screenWidth - stageWidth, screenWidth / 2 - fighter.screenX));
	}

	// Balrog's dashes restart the computer's decision delay, so no new move is chosen while the
	// dash runs.
	private void aiReset(GameEngine fighter) {
		fighter.lastDecisionTime = currentTime;
	}

	// Pre-renders the stage background into backBuffer from player2.backgroundFills (colour fills) and
	// player2.backgroundTiles (tiles cut from the background image in slot 11). Row counts: roundData[c][3]
	// and [4] for a fighter stage (stageCharacter c < 16), fixed counts for the bonus files
	// (16 barrels 6/10, 17 bricks 3/4, 18 car 10/10), as loadStage reads them.
	// backgroundFills row: {x, y, w, h, colour RGB565}; backgroundTiles row: {srcX, srcY, w, h, dstX, dstY}, with a
	// negative w meaning the tile is drawn mirrored with width -w. Coordinates are pixels in a
	// 128x96 frame anchored at the bottom centre of the buffer, so buffer x = (stageWidth-128)/2 + x
	// and buffer y = viewHeight - 96 + y. Rows with w or h <= 0 are skipped, so all-zero tables
	// give a black background.
	private void drawTrack() {
		int rowsD;
		int rowsE;
		if (stageCharacter >= 0 && stageCharacter < 16) {
			rowsD = roundData[stageCharacter][3];
			rowsE = roundData[stageCharacter][4];
		} else if (stageCharacter == 16) {
			rowsD = 6;
			rowsE = 10;
		} else if (stageCharacter == 17) {
			rowsD = 3;
			rowsE = 4;
		} else if (stageCharacter == 18) {
			rowsD = 10;
			rowsE = 10;
		} else {
			rowsD = 0;
			rowsE = 0;
		}
		short[][] fills = player2.backgroundFills;
		short[][] tiles = player2.backgroundTiles;
		int originX = (stageWidth - 128) >> 1;
		int originY = viewHeight - 96;
		Graphics saved = screenGraphics;
		screenGraphics = bufferGraphics;
		drawingToBuffer = true;
		bufferGraphics.setClip(0, 0, stageWidth, viewHeight);
		bufferGraphics.setColor(0);
		bufferGraphics.fillRect(0, 0, stageWidth, viewHeight);
		int i;
		for (i = 0; i < rowsD; ++i) {
			short[] r = fills[i];
			int c = r[4] & 0xFFFF;
			int red = ((c >> 11) & 31) * 255 / 31;
			int green = ((c >> 5) & 63) * 255 / 63;
			int blue = (c & 31) * 255 / 31;
			bufferGraphics.setColor(red, green, blue);
			bufferGraphics.fillRect(originX + r[0], originY + r[1], r[2], r[3]);
		}
		for (i = 0; i < rowsE; ++i) {
			short[] r = tiles[i];
			int w = r[2];
			int flip = 0;
			if (w < 0) {
				w = -w;
				flip = 1;
			}
			if (w > 0 && r[3] > 0) {
				drawSprite(11, originX + r[4], originY + r[5], w, r[3], r[0], r[1], flip);
			}
		}
		drawingToBuffer = false;
		screenGraphics = saved;
	}

    // Challenge 1 (challengeType 1): moves and draws the barrels in use (barrels[i].active). A new barrel
    // falls from 82 px (stage 0, not yet hittable) and rolls once it lands (stage 1). It is
    // freed when it leaves the board. Barrels move only when the hit tests run: state bit 0x400,
    // no hit stop, not paused. The drawn box is the one resolveBarrelHits tests:
    // x = cameraX + posX * stageWidth / boardWidth, y = ground line - height - barrelFrames[0][3],
    // size barrelFrames[0][2] x barrelFrames[0][3]. Only the source x/y comes from the frame row.
    // Speeds are 16.16 board units per second: 7936 is about 15 px/s. Gravity is the fighters'
    // fall rate, 2000 per 64 ms per 64 ms, which is about 488281 per second per second.
    private void drawChallengeOne() {
        boolean moving = (state & 0x400) != 0 && lastHitTime == 0L && !paused;
        int boxW = barrelFrames[0][2];
        int boxH = barrelFrames[0][3];
        int leftLimit = -((boxW << 16) / 128);
        for (int i = 0; i < 10; i++) {
            PlayerState barrel = barrels[i];
            if (!barrel.active) {
                continue;
            }
            if (moving) {
                barrel.posX += (int) ((long) barrel.velocityX * deltaTime / 1000L);
                barrel.rollTime += deltaTime;
                if (barrel.rollStage == 0) {
                    // combo is the fall speed (16.16 per second), spawned at 0
                    barrel.fallSpeed += (int) (488281L * deltaTime / 1000L);
                    barrel.altitude -= (int) ((long) barrel.fallSpeed * deltaTime / 1000L);
                    if (barrel.altitude <= 0) {
                        barrel.altitude = 0;
                        barrel.fallSpeed = 0;
                        barrel.rollStage = 1;
                    }
                }
                // Off the board it can no longer be hit: free the slot. It stays unbroken, so
                // targetCount never reaches targetTotal and the challenge is failed.
                if (barrel.posX < leftLimit || barrel.posX > boardWidth) {
                    barrel.active = false;
                    continue;
                }
            }
            // Row 0 while falling, rows 1-7 cycle every 100 ms while rolling. The art faces right
            // and is mirrored for a barrel moving left, as renderFighter does for projectiles.
            int row = 0;
            if (barrel.rollStage >= 1) {
                row = 1 + (int) ((barrel.rollTime / 100L) % 7L);
            }
            int x = cameraX + barrel.posX * stageWidth / boardWidth;
            int y = groundY + viewHeight - 10 - (barrel.altitude * 45 >> 16) - boxH;
            drawSprite(10, x, y, boxW, boxH, barrelFrames[row][0], barrelFrames[row][1], barrel.velocityX < 0 ? 1 : 0);
        }
    }

    // Challenge 2 (challengeType 2): sets and draws the brick boxes 3-10 (rows 0-2 are debris frames).
    // The loader clears all 11 flags, so the flags are set here from the meters every call.
    // Meter kind brickFrames[i][6] is 0 = mode, 1 = lives, 2 = score, 3 = level. Each meter runs
    // to 90, with a bonus at 45. The boxes come in pairs (3/4, 5/6, 7/8, 9/10), both rows of a
    // pair on one meter; the floor code treats each pair as one solid with the lower row's size.
    // So the lower (odd) row is the intact box, shown while its meter < 45, and the upper (even)
    // row is the damaged box, shown while 45 <= meter < 90. At 90 both are gone, and nothing else
    // clears a flag.
    // The drawn box is the one resolveBrickHits tests, plus cameraX:
    // x = player2.screenX + brickFrames[i][4], y = player2.screenY + brickFrames[i][5] - brickFrames[3][3].
    private void drawChallengeTwo() {
        for (int i = 3; i < 11; i++) {
            int meter = targetMeter(brickFrames[i][6]);
            if ((i & 1) != 0) {
                carState.partShown[i] = meter < 45;
            } else {
                carState.partShown[i] = meter >= 45 && meter < 90;
            }
        }
        for (int i = 3; i < 11; i++) {
            if (!carState.partShown[i]) {
                continue;
            }
            drawSprite(10, cameraX + player2.screenX + brickFrames[i][4],
                    player2.screenY + brickFrames[i][5] - brickFrames[3][3],
                    brickFrames[i][2], brickFrames[i][3], brickFrames[i][0], brickFrames[i][1], 0);
        }
    }

    // Challenge 3 (challengeType 3): sets and draws the car. Row 0 is the body: partShown[0] is set by the
    // loader and always drawn. Rows 1-17 except 11-13 (debris frames) are parts. The loader
    // sets only partShown[0], so a part's flag is set here while its meter is below 40 and cleared
    // once it reaches 40. Meter kind carFrames[i][6] is 0 = mode, 1 = lives, 2 = score. The
    // drawn box is the one resolveCarHits tests, plus cameraX:
    // x = player2.screenX + carFrames[i][4], y = player2.screenY + carFrames[i][5] - carFrames[0][3].
    // A hit or a landing on the roof sets carState.shakeTime = 500 (ms) and carState.hitFromRight = side.
    // While shakeTime > 0 the car rocks 2 px away from that side every other 100 ms.
    private void drawChallengeThree() {
        for (int i = 1; i < 18; i++) {
            if (i == 11 || i == 12 || i == 13) {
                continue;
            }
            carState.partShown[i] = targetMeter(carFrames[i][6]) < 40;
        }
        int shake = 0;
        if (carState.shakeTime > 0L) {
            if (((int) (carState.shakeTime / 100L) & 1) != 0) {
                // hitFromRight false: the hitter was on the left, so the car is pushed right
                shake = carState.hitFromRight ? -2 : 2;
            }
            if (!paused) {
                carState.shakeTime -= deltaTime;
                if (carState.shakeTime < 0L) {
                    carState.shakeTime = 0L;
                }
            }
        }
        for (int i = 0; i < 18; i++) {
            if (!carState.partShown[i] || i == 11 || i == 12 || i == 13) {
                continue;
            }
            drawSprite(10, cameraX + player2.screenX + carFrames[i][4] + shake,
                    player2.screenY + carFrames[i][5] - carFrames[0][3],
                    carFrames[i][2], carFrames[i][3], carFrames[i][0], carFrames[i][1], 0);
        }
    }

    // The damage meter of a bonus target's kind: 0 mode, 1 lives, 2 score, 3 level.
    private int targetMeter(int kind) {
        return kind == 0 ? carState.meter0 : kind == 1 ? carState.meter1 : kind == 2 ? carState.meter2 : carState.meter3;
    }

    // Moves and draws the debris pool effects[20] filled by spawnEffect (bonus stages only).
    // Members as spawnEffect writes them: kind (0 = free), x/y
    // (16.16; x at 128 px per unit relative to cameraX, y = height above the ground line at
    // 45 px per unit), velocityX/velocityY = x/y speed, frameIds = rows of frameRects
    // (srcX, srcY, w, h, ...), frameCount = frames in the cycle, frameDuration = ms per frame,
    // frame = current frame, framesLeft = frame steps left (10), frameTime = ms into the frame.
    // Speeds are per second and gravity is the fighters' rate, as for the barrels. The point
    // spawnEffect is given is the piece's top-left: the barrel's two halves are placed at
    // x and x + barrelFrames[8][2] at the barrel's top. Pieces freeze in hit stop and pause. Kinds 2 and 4 use the same frames as
    // 1 and 3 but fly right, so they are mirrored. A piece is freed when it falls below the
    // ground, leaves the board, or runs out of frame steps. It is also freed when its table
    // is not the current stage's table, which catches pieces left over from another stage.
    private void drawEffects() {
        boolean moving = lastHitTime == 0L && !paused;
        short[][] table = challengeType == 3 ? carFrames : (challengeType == 2 ? brickFrames : barrelFrames);
        for (int i = 0; i < 20; i++) {
            Tilemap fx = effects[i];
            if (fx.kind == 0) {
                continue;
            }
            if (fx.frameRects != table) {
                fx.kind = 0;
                continue;
            }
            if (moving) {
                fx.x += (int) ((long) fx.velocityX * deltaTime / 1000L);
                fx.y += (int) ((long) fx.velocityY * deltaTime / 1000L);
                fx.velocityY -= (int) (488281L * deltaTime / 1000L);
                fx.frameTime += deltaTime;
                while (fx.frameTime >= fx.frameDuration) {
                    fx.frameTime -= fx.frameDuration;
                    fx.frame = (fx.frame + 1) % fx.frameCount;
                    fx.framesLeft--;
                }
            }
            short[] row = fx.frameRects[fx.frameIds[fx.frame % fx.frameCount]];
            // y is the piece's top, so it has landed when its bottom reaches the ground line
            // on the way down.
            boolean landed = fx.velocityY < 0 && fx.y - (row[3] << 16) / 45 < 0;
            if (fx.framesLeft <= 0 || landed || fx.x > boardWidth
                    || fx.x < -((row[2] << 16) / 128)) {
                fx.kind = 0;
                continue;
            }
            int x = cameraX + (fx.x * 128 >> 16);
            int y = groundY + viewHeight - 10 - (fx.y * 45 >> 16);
            drawSprite(10, x, y, row[2], row[3], row[0], row[1], (fx.kind == 2 || fx.kind == 4) ? 1 : 0);
        }
    }

	// Ends a fighter's simulated frame: the mark that a projectile connected with it this frame
	// (set by resolveProjectileHit) is cleared, like the other per-frame hit flags.
	private void clearProjectileHit(GameEngine fighter) {
		fighter.wasHit = false;
	}
}
