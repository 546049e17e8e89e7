import java.io.InputStream;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;

/**
 * Game canvas that runs the loop on its own thread, maps raw key codes to game codes and pauses or
 * resumes the game when the screen is hidden or shown.
 */
public final class GameController extends GameCanvas implements Runnable, PlayerListener 
{
    private static String version = "v1.0.1";
    private static boolean initialized = false;
    /**
     * Starts empty, so any index into it throws until a new array is assigned.
     */
    private static short[][] frameTable = new short[0][];
    private static short[] idleFrames = 
    {
        0, 5, 6, 7
    };
    private static short[] altTileIndexes = 
    {
        8, 9
    };
    private static short[] frameGroupD = 
    {
        0, 1, 2
    };
    /**
     * Starts empty, so any index into it throws until a new array is assigned.
     */
    private static short[][] animFrames = new short[0][];
    /**
     * Sixteen names, in the same order as entries 5 to 20 of messages; the sixteen-row tables
     * below have one row per name.
     */
    private static char[][] textLines = {{'R', 'Y', 'U'}, {'K', 'E', 'N'}, {'E', '.', 'H', 'O', 'N', 'D', 'A'}, {'C', 'H', 'U', 'N', ' ', 'L', 'I'}, {'B', 'L', 'A', 'N', 'K', 'A'}, {'Z', 'A', 'N', 'G', 'I', 'E', 'F'}, {'G', 'U', 'I', 'L', 'E'}, {'D', 'H', 'A', 'L', 'S', 'I', 'M'}, {'B', 'A', 'L', 'R', 'O', 'G'}, {'V', 'E', 'G', 'A'}, {'S', 'A', 'G', 'A', 'T'}, {'M', '.', 'B', 'I', 'S', 'O', 'N'}, {'C', 'A', 'M', 'M', 'Y'}, {'T', '.', 'H', 'A', 'W', 'K'}, {'F', 'E', 'I', ' ', 'L', 'O', 'N', 'G'}, {'D', 'E', 'E', ' ', 'J', 'A', 'Y'}};
    /**
     * Holds each value from 1 to 12 exactly once.
     */
    private static byte[] byteBuffer = 
    {
        5, 7, 3, 6, 2, 4, 8, 9, 10, 11, 1, 12
    };
    /**
     * Holds each value from 0 to 11 exactly once.
     */
    private static byte[] keyActions = 
    {
        10, 4, 2, 5, 0, 3, 1, 6, 7, 8, 9, 11
    };
    /**
     * Sixteen rows of eight values, one row per entry of textLines.
     */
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
    /**
     * Rows 0 to 19 trace an arc: the first column rises from 0 to 17 and falls back to 0, and the
     * second column sums to zero over those rows (1+1+2+2+1+1 = 8 up, then 8 down). Rows 19 to 27
     * are all zero.
     */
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
    private static short[] shortsB = 
    {
        128, 192, 256, 320, 384, 448, 512
    };
    /**
     * Seventeen entries that never decrease, from 0 to 1600; shortsC has the same length.
     */
    private static short[] bonusTable = 
    {
        0, 300, 300, 500, 500, 700, 800, 900, 1000, 1100, 1200, 1300, 1500, 1500, 1500, 1600, 1600
    };
    /**
     * Seventeen entries that never increase, from 100 down to 50.
     */
    private static short[] shortsC = 
    {
        100, 75, 75, 70, 70, 65, 65, 60, 60, 55, 55, 50, 50, 50, 50, 50, 50
    };
    /**
     * Entries 5 to 20 follow the order of textLines, so a fighter's index in textLines plus 5
     * selects its name here.
     */
    private static String[] messages = 
    {
        "logo", "title", "select", "versus", "taunt", "ryu/ryu", "ken/ken", "ehonda/ehonda", "chunli/chunli", "blanka/blanka", "zangief/zangief", "guile/guile", "dhalsim/dhalsim", "balrog/balrog", "vega/vega", "sagat/sagat", "bison/bison", "cammy/cammy", "thawk/thawk", "long/long", "dj/dj", "bonus"
    };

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

    private SSF2 midlet;
    private int screenWidth;
    private int screenHeight;
    private boolean running;
    private boolean paused;
    private boolean inMenu;
    private byte gameMode;
    private long currentTime;
    private int cameraX2;
    private int cameraY;
    private int hitX;
    private boolean gameActive;
    private Sprite[] sprites;
    private byte pendingAction;
    private byte currentTrack;
    private byte knockedDown;
    private byte deathCause;
    private boolean attacking;
    private long stateStart;
    private int baseY;
    private int state;
    private boolean dirty;
    private Thread gameThread;
    private boolean needsClear;
    private int loopLimit;
    private int loopCount;
    private long currentTime2;
    private HttpConnection connection;
    private InputStream inputStream;
    private byte[] responseBuffer;

    /**
     * Adds before shifting, so the result is (right + 1) * 20; a right of 4 gives 100.
     */
    private int getGauge()
    {
        return (sprites[2].rooms[3].spacing + 1 << 1) * 10;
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
        GameController self = this;
        // Static initialization has already run with the default string, so this value only
        // reaches later reads. If the descriptor has no MIDlet-Version attribute, getAppProperty
        // returns null and version becomes null.
        version = ((MIDlet)midlet).getAppProperty("MIDlet-Version");
        self.loadIcons();
        self.loadBootText();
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
        GameController self = this;
        // The value 22 means "none" here: knockedDown takes the first of pendingAction,
        // currentTrack and deathCause that is not 22, or 22 when all three are.
        if(pendingAction != 22)
            self.knockedDown = self.pendingAction;
        else
            if(self.currentTrack != 22)
                self.knockedDown = self.currentTrack;
            else
                if(self.deathCause != 22)
                    self.knockedDown = self.deathCause;
                else
                    self.knockedDown = 22;
        self.stopMusic();
        // Only in game mode 2, and only when bit 0x4000 of state is clear, is the game marked
        // paused, with stateStart reset to now.
        if(gameMode == 2 && (self.state & 0x4000) == 0)
        {
            self.paused = true;
            self.stateStart = System.currentTimeMillis();
            self.gameActive = false;
            self.baseY = 0;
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
        cameraX2 = 0;
        cameraY = 0;
        needsClear = true;
        // In game mode 4 the timer restarts from the resume moment and does not carry over.
        if(gameMode == 4)
            stateStart = currentTime2;
        // Cleared only after the timestamps are updated; dirty then asks for a full redraw.
        inMenu = false;
        dirty = true;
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
     * Stores the mapped code of the pressed key in cameraY; 0 means the key is unmapped.
     */
    protected final void keyPressed(int gameKey)
    {
        cameraY = mapKeyCode(gameKey);
    }

    /**
     * Stores the mapped code of the released key in hitX.
     */
    protected final void keyReleased(int gameKey)
    {
        hitX = mapKeyCode(gameKey);
    }

    /**
     * Reports no key while attacking unless paused; otherwise compares key against the code held
     * in cameraX2.
     */
    private boolean isKeyActive(int key)
    {
        if(attacking && !paused)
            return false;
        return cameraX2 == key;
    }
}
