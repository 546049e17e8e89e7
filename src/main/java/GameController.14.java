import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.PlayerListener;

/**
 * As a GameCanvas this draws the fight. As a Runnable it can serve as a thread body, and as a
 * PlayerListener it receives media player events.
 */
public final class GameController
   extends GameCanvas
   implements Runnable, PlayerListener
{
    private static String version = "v1.0.1";
    private static boolean initialized = false;
    private static short[] cornerIds = new short[] { 1, 2, 3, 4 };
    private static short[] idleFrames = new short[] { 0, 5, 6, 7 };
    private static short[] altTileIndexes = new short[] { 8, 9 };
    private static short[] blockMoves = new short[] { 10, 11 };
    /**
     * Each value from 0 to 10 appears exactly once, so the array is a full ordering of 11 slots.
     */
    private static int[] animOrder = new int[] {
            7, 8, 3, 4, 5, 6, 9, 10, 0, 1, 2
    };
    /**
     * This starts as a zero-length array rather than null, so reading its length works before any
     * rows are loaded.
     */
    private static short[][] animTable = new short[0][];
    private static short[] speedTable = new short[] {
            0, 1, 2
    };
    private static short[] actionKeys = new short[] { 11, 12, 13 };
    /**
     * There are sixteen entries. The fight switch on fighter.dir has cases 0 through 15, and
     * spawnPoints and paletteMap also have 16 entries each.
     */
    private static String[] characterNames = new String[] {
            "ryu", "ken", "ehonda", "chunli", "blanka", "zangief", "guile", "dhalsim",
            "balrog", "vega", "sagat", "bison", "cammy", "thawk", "long", "dj"
    };
    private static int stageIndex = 0;
    private static int roundLimit = 12;
    private static int cellSize2 = 8;
    private static byte[] attackTypes = new byte[] { 5, 8, 7 };
    private static byte[] altAttackTypes = new byte[] { 5, 8, 7 };
    private static byte[] attackFlags = new byte[] { 0, 1, 1 };
    private static short[] attackOffsets = new short[] { 0, 0, 13 };
    /**
     * There are 16 rows of two values each, the same count as the tables around it. Rows 10 and 11
     * are equal.
     */
    private static short[][] spawnPoints = new short[][] {
            { 86, 0 }, { 27, 0 }, { 74, 4 }, { 97, 22 }, { 7, 30 }, { 58, 1 }, { 15, 15 },
            { 54, 19 }, { 0, 0 }, { 43, 30 }, { 67, 18 }, { 67, 18 }, { 41, 8 }, { 3, 15 },
            { 83, 28 }, { 30, 15 }
    };
    private static byte[] paletteMap = new byte[] {
            3, 4, 3, 2, 5, 0, 4, 1, 4, 7, 6, 6, 8, 9, 10, 11
    };
    /**
     * These start null. updateFighter indexes bonusTable, attackTable, actorBounds, frameData and
     * animFrames2, so all of them must be loaded before the first fight update runs.
     */
    private static char[][] textLines;
    private static byte[] byteBuffer;
    private static byte[][] attackTable;
    private static short[][] frameTable2;
    private static int[][] actorBounds;
    private static int[][] frameData;
    private static short[][] animFrames2;
    private static short[] bonusTable;
    private static short[] charWidths2;
    private int comboCounter;
    private int state2;
    private int chainScore;
    private int comboCount;
    private int aiLevel;
    private boolean paused;
    private int screenWidth;
    private int centerX;
    private long currentTime;
    private byte currentTrack;
    /**
     * Both engines are built with a reference to this controller. updateFighter reads the
     * speedLevel of both on every call, so both must exist before any update.
     */
    private GameEngine player = new GameEngine(this);
    private GameEngine player2 = new GameEngine(this);
    /**
     * updateFighter reads noteQueue[exitCode] for every fighter without the fullscreen flag, so
     * the array must be allocated and exitCode must be a valid index into it.
     */
    private Timer[] noteQueue;
    private byte exitCode;
    private byte attackMode;
    private int cameraX;
    private int state;
    private int stageWidth;

    /**
     * Runs one decision step for one fighter. A fighter with fullscreen false is driven by input
     * checks (matchSequence, isGlyphReady and the note queue). A fighter with fullscreen true is
     * driven by fighter.mode, which chooseAction fills and this method sets back to 127 once a
     * move is taken. The order is fixed: early exits, an optional fresh choice, throw range, the
     * per-dir special moves, the plain moves by speedLevel, and for fullscreen fighters a final
     * ammoType decision. Moving a step changes which state the later steps see.
     */
    private void updateFighter(GameEngine fighter)
    {
        int noteCount = 0;
        // Reset on every call, so every early return below leaves ammoType 0 and fastMode false.
        // Only later steps raise ammoType to 1.
        fighter.ammoType = 0;
        fighter.fastMode = false;
        // Bit 0x200 of state stops input-driven fighters here entirely. Fullscreen fighters carry
        // on, but further down they lose both range flags, so they cannot start a range-gated
        // throw in that state.
        if( ( state & 0x200 ) != 0 && !fighter.fullscreen )
        {
            return;
        }
        // No decisions are made until 2000 has passed since lastTime. A fighter sitting in
        // speedLevel 9 during that window is dropped to 0 and given action 47 instead of being
        // handled further down.
        if( currentTime - fighter.lastTime < 2000L )
        {
            if( fighter.speedLevel == 9 )
            {
                fighter.speedLevel = 0;
                setAction( fighter, (byte) 47 );
            }
            return;
        }
        // bonusTable is indexed by countFreeSlots(), so it needs an entry for every value that
        // call can return. A fullscreen fighter picks a new move only once the time since elapsed
        // reaches that entry.
        if( fighter.fullscreen && currentTime - fighter.elapsed >= bonusTable[countFreeSlots()] )
        {
            chooseAction( fighter );
        }
        // If either fighter is in speedLevel 7, a fullscreen fighter's pending move is dropped.
        // This runs before the airborne and busy checks, so the drop happens even on frames where
        // nothing else is decided. The throw in case 2 is one place that puts an opponent into
        // speedLevel 7.
        if( fighter.fullscreen && ( player.speedLevel == 7 || player2.speedLevel == 7 ) )
        {
            fighter.mode = 127;
        }
        // An airborne fighter is marked busy, which ends the call at the next showHud test. On the
        // ground, speedLevel 2 with a frame outside 32..41 is forced into action 20 before
        // anything else is tried.
        if( isAirborne( fighter ) )
        {
            fighter.showHud = true;
        }
        else
        {
            if( fighter.speedLevel == 2 && ( fighter.frame < 32 || fighter.frame > 41 ) )
            {
                setAction( fighter, (byte) 20 );
            }
        }
        // showHud means a move is already running, and nothing below may start another. This
        // method only ever sets it to true, never back to false.
        if( fighter.showHud )
        {
            return;
        }
        // speedLevel 3 takes no new move at all, not even the plain ones further down.
        if( fighter.speedLevel == 3 )
        {
            return;
        }
        boolean nearHit;
        boolean farHit;
        // Throw range is only worked out when aiLevel is 0. At any other level both flags stay
        // false and every branch that needs them stays shut. The two ranges never overlap. With a
        // grounded opponent, a gap of 3000 sets nearHit only, 6000 sets farHit only, and 9000 sets
        // neither. An airborne opponent clears both, so farHit true always means a gap from 4096
        // up to but not including 8192.
        if( aiLevel == 0 )
        {
            nearHit = getFighterGap() < 4096 && !isAirborne( fighter.parent );
            if( !nearHit )
            {
                farHit = getFighterGap() < 8192 && !isAirborne( fighter.parent );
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
        // special move that sets showHud clears the queue before returning.
        boolean resetQueue = true;
        // This is handled after the range flags are known, because a fullscreen fighter with no
        // pending move (mode 127) may choose one at once when the opponent is in either range.
        // speedLevel goes back to 0 whether or not a choice is made.
        if( fighter.speedLevel == 9 )
        {
            if( fighter.fullscreen && fighter.mode == 127 && ( nearHit || farHit ) )
            {
                chooseAction( fighter );
            }
            fighter.speedLevel = 0;
        }
        // The count is taken before the switch so it survives clearInputQueue and can be written
        // back into queuedNotes on the way out. noteQueue[exitCode] must exist. Fullscreen
        // fighters leave it at 0 and never store it.
        if( !fighter.fullscreen )
        {
            noteCount = noteQueue[exitCode].count;
        }
        // Only fullscreen fighters reach this point with bit 0x200 set, since the others returned
        // at the top. Clearing the flags here, after speedLevel 9 has been handled, still lets
        // that handling see the true range.
        if( ( state & 0x200 ) != 0 )
        {
            farHit = nearHit = false;
        }
        // Moves and throws that depend on fighter.dir
        switch( fighter.dir )
        {
            // Each case is one else-if chain, so at most one special move starts per call, and the
            // first branch whose whole test passes wins. A later branch keyed to the same mode
            // number fires only when an earlier one's other conditions fail. An input fighter's
            // branch tests matchSequence with four steps, the fighter's shield, a value of 0, 1 or
            // 1000, and a window. Shorter sequences pad their tail with 127. A fullscreen
            // fighter's branch fires on a fixed mode number instead. Cases 0 and 1 share this
            // chain. The branches that test dir == 0 come first, so for dir 0 modes 20, 21 and 22
            // give action 39 and only fall through to the action 32 branches when their other
            // tests fail.
            case 0:
            case 1:
                // The window narrows as the last button step rises: step 6 goes with 500, 7 with
                // 350 and 8 with 250. Damage grows in the same order: 1526, 2344, 3125. This tier
                // fires only while stats.endY holds 127.
                if( fighter.dir == 0 && ( fighter.speedLevel == 0 || fighter.speedLevel == 1 ) && fighter.stats.endY == 127
                        && ( ( !fighter.fullscreen && matchSequence( (byte) 0, (byte) 3, (byte) 1, (byte) 6, fighter.shield, 0, 500 ) )
                        || ( fighter.fullscreen && fighter.mode == 20 ) ) )
                {
                    setAction( fighter, (byte) 39 );
                    fighter.showHud = true;
                    fighter.ammo = 5;
                    fighter.enemyCount = 0;
                    fighter.stats.damage = 1526;
                }
                else if( fighter.dir == 0 && ( fighter.speedLevel == 0 || fighter.speedLevel == 1 ) && fighter.stats.endY == 127
                        && ( ( !fighter.fullscreen && matchSequence( (byte) 0, (byte) 3, (byte) 1, (byte) 7, fighter.shield, 0, 350 ) )
                        || ( fighter.fullscreen && fighter.mode == 21 ) ) )
                {
                    setAction( fighter, (byte) 39 );
                    fighter.showHud = true;
                    fighter.ammo = 5;
                    fighter.enemyCount = 0;
                    fighter.stats.damage = 2344;
                }
                else if( fighter.dir == 0 && ( fighter.speedLevel == 0 || fighter.speedLevel == 1 ) && fighter.stats.endY == 127
                        && ( ( !fighter.fullscreen && matchSequence( (byte) 0, (byte) 3, (byte) 1, (byte) 8, fighter.shield, 0, 250 ) )
                        || ( fighter.fullscreen && fighter.mode == 22 ) ) )
                {
                    setAction( fighter, (byte) 39 );
                    fighter.showHud = true;
                    fighter.ammo = 5;
                    fighter.enemyCount = 0;
                    fighter.stats.damage = 3125;
                }
                else if( ( fighter.speedLevel == 0 || fighter.speedLevel == 1 ) && fighter.stats.endY == 127
                        && ( ( !fighter.fullscreen && matchSequence( (byte) 3, (byte) 1, (byte) 6, (byte) 127, fighter.shield, 0, 500 ) )
                        || ( fighter.fullscreen && fighter.mode == 20 ) ) )
                {
                    setAction( fighter, (byte) 32 );
                    fighter.showHud = true;
                    fighter.ammo = 5;
                    fighter.enemyCount = 0;
                    fighter.stats.damage = 1526;
                }
                else if( ( fighter.speedLevel == 0 || fighter.speedLevel == 1 ) && fighter.stats.endY == 127
                        && ( ( !fighter.fullscreen && matchSequence( (byte) 3, (byte) 1, (byte) 7, (byte) 127, fighter.shield, 0, 350 ) )
                        || ( fighter.fullscreen && fighter.mode == 21 ) ) )
                {
                    setAction( fighter, (byte) 32 );
                    fighter.showHud = true;
                    fighter.ammo = 5;
                    fighter.enemyCount = 0;
                    fighter.stats.damage = 2344;
                }
                else if( ( fighter.speedLevel == 0 || fighter.speedLevel == 1 ) && fighter.stats.endY == 127
                        && ( ( !fighter.fullscreen && matchSequence( (byte) 3, (byte) 1, (byte) 8, (byte) 127, fighter.shield, 0, 250 ) )
                        || ( fighter.fullscreen && fighter.mode == 22 ) ) )
                {
                    setAction( fighter, (byte) 32 );
                    fighter.showHud = true;
                    fighter.ammo = 5;
                    fighter.enemyCount = 0;
                    fighter.stats.damage = 3125;
                }
                else if( ( fighter.speedLevel == 0 || fighter.speedLevel == 1 || fighter.speedLevel == 2 )
                        && ( ( !fighter.fullscreen && matchSequence( (byte) 3, (byte) 0, (byte) 9, (byte) 127, fighter.shield, 0, 500 ) )
                        || ( fighter.fullscreen && fighter.mode == 23 ) ) )
                {
                    setAction( fighter, (byte) 34 );
                    fighter.showHud = true;
                    fighter.bulletCount = 8000;
                    fighter.enemyCount = 1250;
                    fighter.ammo = 3;
                }
                else if( ( fighter.speedLevel == 0 || fighter.speedLevel == 1 || fighter.speedLevel == 2 )
                        && ( ( !fighter.fullscreen && matchSequence( (byte) 3, (byte) 0, (byte) 10, (byte) 127, fighter.shield, 0, 350 ) )
                        || ( fighter.fullscreen && fighter.mode == 24 ) ) )
                {
                    setAction( fighter, (byte) 34 );
                    fighter.showHud = true;
                    fighter.bulletCount = 8000;
                    fighter.enemyCount = 1526;
                    fighter.ammo = 4;
                }
                else if( ( fighter.speedLevel == 0 || fighter.speedLevel == 1 || fighter.speedLevel == 2 )
                        && ( ( !fighter.fullscreen && matchSequence( (byte) 3, (byte) 0, (byte) 11, (byte) 127, fighter.shield, 0, 250 ) )
                        || ( fighter.fullscreen && ( fighter.mode == 25 || fighter.mode == 29 ) ) ) )
                {
                    setAction( fighter, (byte) 34 );
                    fighter.showHud = true;
                    fighter.bulletCount = 8000;
                    fighter.enemyCount = 1875;
                    fighter.ammo = 5;
                }
                else if( ( fighter.speedLevel == 0 || fighter.speedLevel == 1 )
                        && ( ( !fighter.fullscreen && matchSequence( (byte) 1, (byte) 3, (byte) 6, (byte) 127, fighter.shield, 0, 500 ) )
                        || ( fighter.fullscreen && fighter.mode == 26 ) ) )
                {
                    setAction( fighter, (byte) 36 );
                    fighter.showHud = true;
                    fighter.bulletCount = 8000;
                    fighter.enemyCount = 1172;
                }
                else if( ( fighter.speedLevel == 0 || fighter.speedLevel == 1 )
                        && ( ( !fighter.fullscreen && matchSequence( (byte) 1, (byte) 3, (byte) 7, (byte) 127, fighter.shield, 0, 350 ) )
                        || ( fighter.fullscreen && fighter.mode == 27 ) ) )
                {
                    setAction( fighter, (byte) 36 );
                    fighter.showHud = true;
                    fighter.bulletCount = 11000;
                    fighter.enemyCount = 1953;
                }
                else if( ( fighter.speedLevel == 0 || fighter.speedLevel == 1 )
                        && ( ( !fighter.fullscreen && matchSequence( (byte) 1, (byte) 3, (byte) 8, (byte) 127, fighter.shield, 0, 250 ) )
                        || ( fighter.fullscreen && fighter.mode == 28 ) ) )
                {
                    // Within the shared case, the dir check picks the action: 39 for dir 1 and 36
                    // for dir 0.
                    if( fighter.dir == 1 )
                    {
                        setAction( fighter, (byte) 39 );
                    }
                    else
                    {
                        setAction( fighter, (byte) 36 );
                    }
                    fighter.showHud = true;
                    fighter.bulletCount = 14000;
                    fighter.enemyCount = 2734;
                }
                else if( fighter.speedLevel == 0 && nearHit && ( fighter.parent.speedLevel == 0 || fighter.parent.speedLevel == 1 )
                        && ( ( !fighter.fullscreen && ( matchSequence( (byte) 0, (byte) 7, (byte) 127, (byte) 127, fighter.shield, 1, 350 )
                        || matchSequence( (byte) 0, (byte) 8, (byte) 127, (byte) 127, fighter.shield, 1, 350 ) ) )
                        || ( fighter.fullscreen && fighter.mode == 19 ) ) )
                {
                    checkFacing( fighter.parent, false );
                    setAction( fighter, (byte) 45 );
                    fighter.speedLevel = 4;
                    fighter.showHud = true;
                    fighter.enemyCount = 0;
                    setAction( fighter.parent, (byte) 27 );
                    fighter.parent.speedLevel = 4;
                    fighter.parent.enemyCount = 0;
                    fighter.parent.tutorial = false;
                    fighter.parent.dialog = true;
                    alignToAnchor( fighter, fighter.parent, 14336, -1 );
                }
                else if( fighter.speedLevel == 0 && nearHit && ( fighter.parent.speedLevel == 0 || fighter.parent.speedLevel == 1 )
                        && ( ( !fighter.fullscreen && ( matchSequence( (byte) 1, (byte) 7, (byte) 127, (byte) 127, fighter.shield, 1, 350 )
                        || matchSequence( (byte) 1, (byte) 8, (byte) 127, (byte) 127, fighter.shield, 1, 350 ) ) )
                        || ( fighter.fullscreen && fighter.mode == 18 ) ) )
                {
                    // Reverse throw: both directions are flipped and the two spawnTimer values
                    // exchanged before the actions start, so the pair trade places. A fighter at
                    // 20000 against an opponent at 35000 ends at 35000, with the opponent at
                    // 20000.
                    checkFacing( fighter.parent, false );
                    toggleDirection( fighter );
                    toggleDirection( fighter.parent );
                    int tmpGauge = fighter.parent.spawnTimer;
                    fighter.parent.spawnTimer = fighter.spawnTimer;
                    fighter.spawnTimer = tmpGauge;
                    setAction( fighter, (byte) 45 );
                    fighter.speedLevel = 4;
                    fighter.showHud = true;
                    fighter.enemyCount = 0;
                    setAction( fighter.parent, (byte) 27 );
                    fighter.parent.speedLevel = 4;
                    fighter.parent.enemyCount = 0;
                    fighter.parent.tutorial = false;
                    fighter.parent.dialog = true;
                    alignToAnchor( fighter, fighter.parent, 14336, -1 );
                }
                break;
            // The repeated-press moves at the head of this case clear resetQueue, so the input
            // queue is not cleared when they fire.
            case 2:
                if( ( fighter.speedLevel == 0 || fighter.speedLevel == 1 )
                        && ( ( !fighter.fullscreen && matchSequence( (byte) 6, (byte) 6, (byte) 6, (byte) 6, fighter.shield, 0, 500 ) )
                        || ( fighter.fullscreen && fighter.mode == 20 ) ) )
                {
                    setAction( fighter, (byte) 32 );
                    fighter.showHud = true;
                    fighter.ammo = 2;
                    fighter.enemyCount = 0;
                    resetQueue = false;
                }
                else if( ( fighter.speedLevel == 0 || fighter.speedLevel == 1 )
                        && ( ( !fighter.fullscreen && matchSequence( (byte) 7, (byte) 7, (byte) 7, (byte) 7, fighter.shield, 0, 350 ) )
                        || ( fighter.fullscreen && fighter.mode == 21 ) ) )
                {
                    setAction( fighter, (byte) 32 );
                    fighter.showHud = true;
                    fighter.ammo = 3;
                    fighter.enemyCount = 0;
                    resetQueue = false;
                }
                else if( ( fighter.speedLevel == 0 || fighter.speedLevel == 1 )
                        && ( ( !fighter.fullscreen && matchSequence( (byte) 8, (byte) 8, (byte) 8, (byte) 8, fighter.shield, 0, 250 ) )
                        || ( fighter.fullscreen && fighter.mode == 22 ) ) )
                {
                    setAction( fighter, (byte) 34 );
                    fighter.showHud = true;
                    fighter.ammo = 4;
                    fighter.enemyCount = 0;
                    resetQueue = false;
                }
                else if( ( fighter.speedLevel == 0 || fighter.speedLevel == 1 )
                        && ( ( !fighter.fullscreen && matchSequence( (byte) 0, (byte) 1, (byte) 6, (byte) 127, fighter.shield, 1000, 500 ) )
                        || ( fighter.fullscreen && fighter.mode == 23 ) ) )
                {
                    setAction( fighter, (byte) 37 );
                    fighter.showHud = true;
                    fighter.ammo = 4;
                    fighter.enemyCount = 2500;
                }
                else if( ( fighter.speedLevel == 0 || fighter.speedLevel == 1 )
                        && ( ( !fighter.fullscreen && matchSequence( (byte) 0, (byte) 1, (byte) 7, (byte) 127, fighter.shield, 1000, 350 ) )
                        || ( fighter.fullscreen && fighter.mode == 24 ) ) )
                {
                    setAction( fighter, (byte) 37 );
                    fighter.showHud = true;
                    fighter.ammo = 4;
                    fighter.enemyCount = 3000;
                }
                else if( ( fighter.speedLevel == 0 || fighter.speedLevel == 1 )
                        && ( ( !fighter.fullscreen && matchSequence( (byte) 0, (byte) 1, (byte) 8, (byte) 127, fighter.shield, 1000, 250 ) )
                        || ( fighter.fullscreen && fighter.mode == 25 ) ) )
                {
                    setAction( fighter, (byte) 37 );
                    fighter.showHud = true;
                    fighter.ammo = 4;
                    fighter.enemyCount = 3500;
                }
                else if( ( fighter.speedLevel == 0 || fighter.speedLevel == 1 )
                        && ( ( !fighter.fullscreen && matchSequence( (byte) 3, (byte) 1, (byte) 9, (byte) 127, fighter.shield, 1000, 500 ) )
                        || ( fighter.fullscreen && fighter.mode == 23 ) ) )
                {
                    setAction( fighter, (byte) 41 );
                    fighter.showHud = true;
                    fighter.ammo = 4;
                    fighter.enemyCount = 3500;
                    fighter.bulletCount = 20000;
                }
                else if( ( fighter.speedLevel == 0 || fighter.speedLevel == 1 )
                        && ( ( !fighter.fullscreen && matchSequence( (byte) 3, (byte) 1, (byte) 10, (byte) 127, fighter.shield, 1000, 350 ) )
                        || ( fighter.fullscreen && fighter.mode == 24 ) ) )
                {
                    setAction( fighter, (byte) 41 );
                    fighter.showHud = true;
                    fighter.ammo = 4;
                    fighter.enemyCount = 4000;
                    fighter.bulletCount = 20000;
                }
                else if( ( fighter.speedLevel == 0 || fighter.speedLevel == 1 )
                        && ( ( !fighter.fullscreen && matchSequence( (byte) 3, (byte) 1, (byte) 11, (byte) 127, fighter.shield, 1000, 250 ) )
                        || ( fighter.fullscreen && fighter.mode == 25 ) ) )
                {
                    setAction( fighter, (byte) 41 );
                    fighter.showHud = true;
                    fighter.ammo = 4;
                    fighter.enemyCount = 4500;
                    fighter.bulletCount = 20000;
                }
                else if( fighter.speedLevel == 0 && nearHit && ( fighter.parent.speedLevel == 0 || fighter.parent.speedLevel == 1 )
                        && ( ( !fighter.fullscreen && ( matchSequence( (byte) 1, (byte) 8, (byte) 127, (byte) 127, fighter.shield, 1, 350 )
                        || matchSequence( (byte) 0, (byte) 8, (byte) 127, (byte) 127, fighter.shield, 1, 350 )
                        || matchSequence( (byte) 1, (byte) 11, (byte) 127, (byte) 127, fighter.shield, 1, 350 )
                        || matchSequence( (byte) 0, (byte) 11, (byte) 127, (byte) 127, fighter.shield, 1, 350 ) ) )
                        || ( fighter.fullscreen && fighter.mode == 26 ) ) )
                {
                    checkFacing( fighter.parent, false );
                    setAction( fighter, (byte) 39 );
                    fighter.speedLevel = 4;
                    fighter.showHud = true;
                    fighter.ammo = 8;
                    fighter.enemyCount = 0;
                    setAction( fighter.parent, (byte) 27 );
                    fighter.parent.speedLevel = 4;
                    fighter.parent.tutorial = false;
                    fighter.parent.dialog = true;
                    fighter.parent.enemyCount = 0;
                    alignToAnchor( fighter, fighter.parent, 16896, 74256 );
                    // fighter.frame is read after the setAction call above, so the reward comes
                    // from the row for whatever frame that call left in place. The row must have
                    // at least nine entries.
                    applyHitReward( fighter.parent, fighter.mapA[fighter.frame][8] );
                    fighter.settings.language = 0;
                    // The new x is the fighter's spawnTimer plus an offset chosen by shield. For
                    // spawnTimer 40000, shield 0 gives 51500 and shield 1 gives 42000.
                    fighter.settings.musicVolume = fighter.spawnTimer;
                    fighter.settings.musicVolume += fighter.shield == 0 ? 11500 : 2000;
                    fighter.settings.sfxVolume = 64000;
                    fighter.settings.keyRepeat = 10;
                    fighter.settings.brightness = 4;
                    fighter.settings.subtitles = true;
                    // An opponent with combo 0 ends in speedLevel 7 instead of the 4 set above.
                    // While it stays there, every fullscreen fighter loses its pending mode at the
                    // start of each update.
                    if( fighter.parent.combo == 0 )
                    {
                        fighter.parent.speedLevel = 7;
                    }
                }
                else if( fighter.speedLevel == 0 && nearHit && ( fighter.parent.speedLevel == 0 || fighter.parent.speedLevel == 1 )
                        && ( ( !fighter.fullscreen && matchSequence( (byte) 0, (byte) 7, (byte) 127, (byte) 127, fighter.shield, 1, 350 ) )
                        || ( fighter.fullscreen && fighter.mode == 19 ) ) )
                {
                    checkFacing( fighter.parent, false );
                    toggleDirection( fighter.parent );
                    setAction( fighter, (byte) 45 );
                    fighter.speedLevel = 4;
                    fighter.showHud = true;
                    fighter.ammo = 1;
                    fighter.enemyCount = 0;
                    setAction( fighter.parent, (byte) 27 );
                    fighter.parent.speedLevel = 4;
                    fighter.parent.enemyCount = 0;
                    fighter.parent.tutorial = false;
                    fighter.parent.dialog = true;
                    alignToAnchor( fighter, fighter.parent, 13824, 59696 );
                }
                else if( fighter.speedLevel == 0 && nearHit && ( fighter.parent.speedLevel == 0 || fighter.parent.speedLevel == 1 )
                        && ( ( !fighter.fullscreen && matchSequence( (byte) 1, (byte) 7, (byte) 127, (byte) 127, fighter.shield, 1, 350 ) )
                        || ( fighter.fullscreen && fighter.mode == 18 ) ) )
                {
                    checkFacing( fighter.parent, false );
                    toggleDirection( fighter );
                    int tmpGauge = fighter.parent.spawnTimer;
                    fighter.parent.spawnTimer = fighter.spawnTimer;
                    fighter.spawnTimer = tmpGauge;
                    setAction( fighter, (byte) 45 );
                    fighter.speedLevel = 4;
                    fighter.showHud = true;
                    fighter.ammo = 1;
                    fighter.enemyCount = 0;
                    setAction( fighter.parent, (byte) 27 );
                    fighter.parent.speedLevel = 4;
                    fighter.parent.enemyCount = 0;
                    fighter.parent.tutorial = false;
                    fighter.parent.dialog = true;
                    alignToAnchor( fighter, fighter.parent, 13824, 59696 );
                }
                break;
            case 3:
                // The first two strengths here are input-only. Only the strongest has a fullscreen
                // mode (22). All three set speedLevel 4 along with damage 1526, 2344 and 3125.
                if( ( fighter.speedLevel == 0 || fighter.speedLevel == 1 ) && fighter.stats.endY == 127 && !fighter.fullscreen
                        && matchSequence( (byte) 3, (byte) 1, (byte) 6, (byte) 127, fighter.shield, 0, 500 ) )
                {
                    setAction( fighter, (byte) 43 );
                    fighter.showHud = true;
                    fighter.ammo = 2;
                    fighter.enemyCount = 0;
                    fighter.stats.damage = 1526;
                    fighter.speedLevel = 4;
                }
                else if( ( fighter.speedLevel == 0 || fighter.speedLevel == 1 ) && fighter.stats.endY == 127 && !fighter.fullscreen
                        && matchSequence( (byte) 3, (byte) 1, (byte) 7, (byte) 127, fighter.shield, 0, 350 ) )
                {
                    setAction( fighter, (byte) 43 );
                    fighter.showHud = true;
                    fighter.ammo = 2;
                    fighter.enemyCount = 0;
                    fighter.stats.damage = 2344;
                    fighter.speedLevel = 4;
                }
                else if( ( fighter.speedLevel == 0 || fighter.speedLevel == 1 ) && fighter.stats.endY == 127
                        && ( ( !fighter.fullscreen && matchSequence( (byte) 3, (byte) 1, (byte) 8, (byte) 127, fighter.shield, 0, 250 ) )
                        || ( fighter.fullscreen && fighter.mode == 22 ) ) )
                {
                    setAction( fighter, (byte) 43 );
                    fighter.showHud = true;
                    fighter.ammo = 2;
                    fighter.enemyCount = 0;
                    fighter.stats.damage = 3125;
                    fighter.speedLevel = 4;
                }
                else if( ( fighter.speedLevel == 0 || fighter.speedLevel == 1 )
                        && ( ( !fighter.fullscreen && matchSequence( (byte) 9, (byte) 9, (byte) 9, (byte) 9, fighter.shield, 0, 500 ) )
                        || ( fighter.fullscreen && fighter.mode == 20 ) ) )
                {
                    setAction( fighter, (byte) 32 );
                    fighter.showHud = true;
                    fighter.ammo = 2;
                    fighter.enemyCount = 0;
                    resetQueue = false;
                }
                else if( ( fighter.speedLevel == 0 || fighter.speedLevel == 1 )
                        && ( ( !fighter.fullscreen && matchSequence( (byte) 10, (byte) 10, (byte) 10, (byte) 10, fighter.shield, 0, 350 ) )
                        || ( fighter.fullscreen && fighter.mode == 21 ) ) )
                {
                    setAction( fighter, (byte) 32 );
                    fighter.showHud = true;
                    fighter.ammo = 3;
                    fighter.enemyCount = 0;
                    resetQueue = false;
                }
                else if( ( fighter.speedLevel == 0 || fighter.speedLevel == 1 )
                        && ( ( !fighter.fullscreen && matchSequence( (byte) 11, (byte) 11, (byte) 11, (byte) 11, fighter.shield, 0, 250 ) )
                        || ( fighter.fullscreen && fighter.mode == 22 ) ) )
                {
                    setAction( fighter, (byte) 34 );
                    fighter.showHud = true;
                    fighter.ammo = 4;
                    fighter.enemyCount = 0;
                    resetQueue = false;
                }
                else if( ( fighter.speedLevel == 0 || fighter.speedLevel == 1 || fighter.speedLevel == 2 ) && fighter.wave < 12000
                        && ( ( !fighter.fullscreen && matchSequence( (byte) 3, (byte) 1, (byte) 9, (byte) 127, fighter.shield, 1000, 500 ) )
                        || ( fighter.fullscreen && fighter.mode == 23 ) ) )
                {
                    setAction( fighter, (byte) 37 );
                    fighter.showHud = true;
                    fighter.ammo = 3;
                    fighter.enemyCount = 1800;
                    fighter.bulletCount = 0;
                    if( aiLevel == 0 )
                    {
                        fighter.wave = 0;
                    }
                    else
                    {
                        fighter.wave = maxValue( fighter.wave, 0 );
                    }
                }
                else if( ( fighter.speedLevel == 0 || fighter.speedLevel == 1 || fighter.speedLevel == 2 ) && fighter.wave < 12000
                        && ( ( !fighter.fullscreen && matchSequence( (byte) 3, (byte) 1, (byte) 10, (byte) 127, fighter.shield, 1000, 350 ) )
                        || ( fighter.fullscreen && fighter.mode == 24 ) ) )
                {
                    setAction( fighter, (byte) 37 );
                    fighter.showHud = true;
                    fighter.ammo = 5;
                    fighter.enemyCount = 1800;
                    fighter.bulletCount = 0;
                    if( aiLevel == 0 )
                    {
                        fighter.wave = 0;
                    }
                    else
                    {
                        fighter.wave = maxValue( fighter.wave, 0 );
                    }
                }
                else if( ( fighter.speedLevel == 0 || fighter.speedLevel == 1 || fighter.speedLevel == 2 ) && fighter.wave < 12000
                        && ( ( !fighter.fullscreen && matchSequence( (byte) 3, (byte) 1, (byte) 11, (byte) 127, fighter.shield, 1000, 250 ) )
                        || ( fighter.fullscreen && fighter.mode == 25 ) ) )
                {
                    setAction( fighter, (byte) 37 );
                    fighter.showHud = true;
                    fighter.ammo = 7;
                    fighter.enemyCount = 1800;
                    fighter.bulletCount = 0;
                    if( aiLevel == 0 )
                    {
                        fighter.wave = 0;
                    }
                    else
                    {
                        fighter.wave = maxValue( fighter.wave, 0 );
                    }
                }
                else if( fighter.speedLevel == 2 && !fighter.showHud && ( fighter.bulletCount < 0 || fighter.wave > 25000 )
                        && ( ( !fighter.fullscreen && matchSequence( (byte) 3, (byte) 10, (byte) 127, (byte) 127, fighter.shield, 1, 350 ) )
                        || ( fighter.fullscreen && fighter.mode == 26 ) ) )
                {
                    setAction( fighter, (byte) 40 );
                    fighter.speedLevel = 4;
                    fighter.showHud = true;
                }
                else if( fighter.speedLevel == 0 && nearHit && ( fighter.parent.speedLevel == 0 || fighter.parent.speedLevel == 1 )
                        && ( ( !fighter.fullscreen && ( matchSequence( (byte) 0, (byte) 7, (byte) 127, (byte) 127, fighter.shield, 1, 350 )
                        || matchSequence( (byte) 0, (byte) 8, (byte) 127, (byte) 127, fighter.shield, 1, 350 ) ) )
                        || ( fighter.fullscreen && fighter.mode == 19 ) ) )
                {
                    checkFacing( fighter.parent, false );
                    toggleDirection( fighter );
                    toggleDirection( fighter.parent );
                    setAction( fighter, (byte) 45 );
                    fighter.speedLevel = 4;
                    fighter.showHud = true;
                    fighter.ammo = 1;
                    fighter.enemyCount = 0;
                    setAction( fighter.parent, (byte) 27 );
                    fighter.parent.speedLevel = 4;
                    fighter.parent.enemyCount = 0;
                    fighter.parent.tutorial = false;
                    fighter.parent.dialog = true;
                    alignToAnchor( fighter, fighter.parent, 8960, 50960 );
                }
                else if( fighter.speedLevel == 0 && nearHit && ( fighter.parent.speedLevel == 0 || fighter.parent.speedLevel == 1 )
                        && ( ( !fighter.fullscreen && ( matchSequence( (byte) 1, (byte) 7, (byte) 127, (byte) 127, fighter.shield, 1, 350 )
                        || matchSequence( (byte) 1, (byte) 8, (byte) 127, (byte) 127, fighter.shield, 1, 350 ) ) )
                        || ( fighter.fullscreen && fighter.mode == 18 ) ) )
                {
                    checkFacing( fighter.parent, false );
                    setAction( fighter, (byte) 45 );
                    fighter.speedLevel = 4;
                    fighter.showHud = true;
                    fighter.ammo = 1;
                    fighter.enemyCount = 0;
                    setAction( fighter.parent, (byte) 27 );
                    fighter.parent.speedLevel = 4;
                    fighter.parent.enemyCount = 0;
                    fighter.parent.tutorial = false;
                    fighter.parent.dialog = true;
                    alignToAnchor( fighter, fighter.parent, 8960, 50960 );
                }
                else if( fighter.speedLevel == 2 && fighter.wave > 30000 && fighter.bulletCount < 0
                        && fighter.score + minValue( cameraX, 0 ) < 2
                        && ( ( fighter.enemyCount < 0 && fighter.shield == 0 ) || ( fighter.enemyCount > 0 && fighter.shield == 1 ) )
                        && ( ( !fighter.fullscreen && ( isGlyphReady( 5 ) || isGlyphReady( 1 ) ) )
                        || ( fighter.fullscreen && fighter.mode == 33 ) ) )
                {
                    // The flip comes before setAction so the new action starts facing the new way.
                    // Here only shield 1 flips; in the mirror branch only shield 0 does.
                    if( fighter.shield == 1 )
                    {
                        toggleDirection( fighter );
                    }
                    setAction( fighter, (byte) 41 );
                    // Both timers come from this dir's row of animFrames2: column 4 for timerJ and
                    // column 2 for timerI.
                    fighter.bulletCount = animFrames2[fighter.dir][4];
                    fighter.enemyCount = animFrames2[fighter.dir][2];
                    fighter.victory = false;
                }
                else if( fighter.speedLevel == 2 && fighter.wave > 30000 && fighter.bulletCount < 0
                        && minValue( screenWidth, stageWidth ) - minValue( cameraX, 0 ) - fighter.score - attackTable[fighter.dir][2] < 2
                        && ( ( fighter.enemyCount < 0 && fighter.shield == 1 ) || ( fighter.enemyCount > 0 && fighter.shield == 0 ) )
                        && ( ( !fighter.fullscreen && ( isGlyphReady( 4 ) || isGlyphReady( 0 ) ) )
                        || ( fighter.fullscreen && fighter.mode == 32 ) ) )
                {
                    if( fighter.shield == 0 )
                    {
                        toggleDirection( fighter );
                    }
                    setAction( fighter, (byte) 41 );
                    fighter.bulletCount = animFrames2[fighter.dir][4];
                    fighter.enemyCount = animFrames2[fighter.dir][2];
                    fighter.victory = false;
                }
                break;
            case 4:
                // Strength raises ammo 6, 8, 10 and also changes the action: 32, 33, 34.
                if( ( fighter.speedLevel == 0 || fighter.speedLevel == 1 )
                        && ( ( !fighter.fullscreen && matchSequence( (byte) 6, (byte) 6, (byte) 6, (byte) 6, fighter.shield, 0, 500 ) )
                        || ( fighter.fullscreen && fighter.mode == 20 ) ) )
                {
                    setAction( fighter, (byte) 32 );
                    fighter.showHud = true;
                    fighter.ammo = 6;
                    fighter.enemyCount = 0;
                    fighter.speedLevel = 4;
                    resetQueue = false;
                }
                else if( ( fighter.speedLevel == 0 || fighter.speedLevel == 1 )
                        && ( ( !fighter.fullscreen && matchSequence( (byte) 7, (byte) 7, (byte) 7, (byte) 7, fighter.shield, 0, 350 ) )
                        || ( fighter.fullscreen && fighter.mode == 21 ) ) )
                {
                    setAction( fighter, (byte) 33 );
                    fighter.showHud = true;
                    fighter.ammo = 8;
                    fighter.enemyCount = 0;
                    fighter.speedLevel = 4;
                    resetQueue = false;
                }
                else if( ( fighter.speedLevel == 0 || fighter.speedLevel == 1 )
                        && ( ( !fighter.fullscreen && matchSequence( (byte) 8, (byte) 8, (byte) 8, (byte) 8, fighter.shield, 0, 250 ) )
                        || ( fighter.fullscreen && fighter.mode == 22 ) ) )
                {
                    setAction( fighter, (byte) 34 );
                    fighter.showHud = true;
                    fighter.ammo = 10;
                    fighter.enemyCount = 0;
                    fighter.speedLevel = 4;
                    resetQueue = false;
                }
                else if( ( fighter.speedLevel == 0 || fighter.speedLevel == 1 )
                        && ( ( !fighter.fullscreen && matchSequence( (byte) 3, (byte) 1, (byte) 6, (byte) 127, fighter.shield, 1000, 500 ) )
                        || ( fighter.fullscreen && fighter.mode == 26 ) ) )
                {
                    setAction( fighter, (byte) 43 );
                    fighter.showHud = true;
                    fighter.ammo = 4;
                    fighter.enemyCount = 1500;
                    fighter.bulletCount = 10000;
                    fighter.speedLevel = 4;
                    fighter.tutorial = false;
                    fighter.wave = maxValue( 1, fighter.wave );
                }
                else if( ( fighter.speedLevel == 0 || fighter.speedLevel == 1 )
                        && ( ( !fighter.fullscreen && matchSequence( (byte) 3, (byte) 1, (byte) 7, (byte) 127, fighter.shield, 1000, 500 ) )
                        || ( fighter.fullscreen && fighter.mode == 27 ) ) )
                {
                    setAction( fighter, (byte) 43 );
                    fighter.showHud = true;
                    fighter.ammo = 4;
                    fighter.enemyCount = 2000;
                    fighter.bulletCount = 15000;
                    fighter.speedLevel = 4;
                    fighter.tutorial = false;
                    fighter.wave = maxValue( 1, fighter.wave );
                }
                else if( ( fighter.speedLevel == 0 || fighter.speedLevel == 1 )
                        && ( ( !fighter.fullscreen && matchSequence( (byte) 3, (byte) 1, (byte) 8, (byte) 127, fighter.shield, 1000, 500 ) )
                        || ( fighter.fullscreen && fighter.mode == 28 ) ) )
                {
                    setAction( fighter, (byte) 43 );
                    fighter.showHud = true;
                    fighter.ammo = 4;
                    fighter.enemyCount = 2500;
                    fighter.bulletCount = 20000;
                    fighter.speedLevel = 4;
                    fighter.tutorial = false;
                    fighter.wave = maxValue( 1, fighter.wave );
                }
                else if( ( fighter.speedLevel == 0 || fighter.speedLevel == 1 )
                        && ( ( !fighter.fullscreen && matchSequence( (byte) 0, (byte) 1, (byte) 6, (byte) 127, fighter.shield, 1000, 500 ) )
                        || ( fighter.fullscreen && fighter.mode == 23 ) ) )
                {
                    setAction( fighter, (byte) 35 );
                    fighter.showHud = true;
                    fighter.ammo = 4;
                    fighter.enemyCount = 2500;
                    fighter.speedLevel = 4;
                    fighter.tutorial = false;
                    fighter.wave = maxValue( 1, fighter.wave );
                    fighter.dialog = true;
                }
                else if( ( fighter.speedLevel == 0 || fighter.speedLevel == 1 )
                        && ( ( !fighter.fullscreen && matchSequence( (byte) 0, (byte) 1, (byte) 7, (byte) 127, fighter.shield, 1000, 350 ) )
                        || ( fighter.fullscreen && fighter.mode == 24 ) ) )
                {
                    setAction( fighter, (byte) 36 );
                    fighter.showHud = true;
                    fighter.ammo = 8;
                    fighter.enemyCount = 3000;
                    fighter.speedLevel = 4;
                    fighter.tutorial = false;
                    fighter.wave = maxValue( 1, fighter.wave );
                    fighter.dialog = true;
                }
                else if( ( fighter.speedLevel == 0 || fighter.speedLevel == 1 )
                        && ( ( !fighter.fullscreen && matchSequence( (byte) 0, (byte) 1, (byte) 8, (byte) 127, fighter.shield, 1000, 250 ) )
                        || ( fighter.fullscreen && fighter.mode == 25 ) ) )
                {
                    setAction( fighter, (byte) 37 );
                    fighter.showHud = true;
                    fighter.ammo = 12;
                    fighter.enemyCount = 3500;
                    fighter.speedLevel = 4;
                    fighter.tutorial = false;
                    fighter.wave = maxValue( 1, fighter.wave );
                    fighter.dialog = true;
                }
                else if( fighter.speedLevel == 0 && nearHit && ( fighter.parent.speedLevel == 0 || fighter.parent.speedLevel == 1 )
                        && ( ( !fighter.fullscreen && matchSequence( (byte) 1, (byte) 8, (byte) 127, (byte) 127, fighter.shield, 1, 350 ) )
                        || ( fighter.fullscreen && fighter.mode == 18 ) ) )
                {
                    checkFacing( fighter.parent, false );
                    setAction( fighter, (byte) 38 );
                    fighter.speedLevel = 4;
                    fighter.showHud = true;
                    fighter.dialog = true;
                    fighter.ammo = 8;
                    fighter.enemyCount = 0;
                    setAction( fighter.parent, (byte) 27 );
                    fighter.parent.speedLevel = 4;
                    fighter.parent.tutorial = false;
                    fighter.parent.enemyCount = 0;
                    alignToAnchor( fighter, fighter.parent, 17920, -1 );
                    // The wave value comes from the opponent's frameData row, not this fighter's.
                    // A value of 60000 there passes 6128 to maxValue.
                    fighter.wave = maxValue( frameData[fighter.parent.dir][2] - 53872, 0 );
                }
                else if( fighter.speedLevel == 0 && getFighterGap() < 8192
                        && ( ( !fighter.fullscreen && ( matchSequence( (byte) 1, (byte) 7, (byte) 127, (byte) 127, fighter.shield, 1, 350 )
                        || matchSequence( (byte) 0, (byte) 7, (byte) 127, (byte) 127, fighter.shield, 1, 350 ) ) )
                        || ( fighter.fullscreen && fighter.mode == 19 ) ) )
                {
                    setAction( fighter, (byte) 40 );
                    fighter.speedLevel = 4;
                    fighter.showHud = true;
                    fighter.ammo = 1;
                    fighter.enemyCount = 0;
                }
                break;
            case 5:
                // All three strengths give the same move, and all share a 250 window.
                if( ( fighter.speedLevel == 0 || fighter.speedLevel == 1 )
                        && ( ( !fighter.fullscreen && ( matchSequence( (byte) 3, (byte) 3, (byte) 8, (byte) 127, fighter.shield, 0, 250 )
                        || matchSequence( (byte) 3, (byte) 3, (byte) 7, (byte) 127, fighter.shield, 0, 250 )
                        || matchSequence( (byte) 3, (byte) 3, (byte) 6, (byte) 127, fighter.shield, 0, 250 ) ) )
                        || ( fighter.fullscreen && fighter.mode == 20 ) ) )
                {
                    setAction( fighter, (byte) 32 );
                    fighter.showHud = true;
                    fighter.ammo = 3;
                    fighter.speedLevel = 4;
                    fighter.enemyCount = 0;
                }
                else if( ( fighter.speedLevel == 0 || fighter.speedLevel == 1 ) && ( nearHit || farHit )
                        && ( fighter.parent.speedLevel == 0 || fighter.parent.speedLevel == 1 )
                        && ( ( !fighter.fullscreen && ( matchSequence( (byte) 0, (byte) 3, (byte) 1, (byte) 8, fighter.shield, 1, 250 )
                        || matchSequence( (byte) 0, (byte) 3, (byte) 1, (byte) 7, fighter.shield, 1, 250 )
                        || matchSequence( (byte) 0, (byte) 3, (byte) 1, (byte) 6, fighter.shield, 1, 250 ) ) )
                        || ( fighter.fullscreen && fighter.mode == 21 ) ) )
                {
                    checkFacing( fighter.parent, false );
                    setAction( fighter, (byte) 40 );
                    fighter.speedLevel = 4;
                    fighter.showHud = true;
                    fighter.ammo = 1;
                    fighter.enemyCount = 0;
                    fighter.parent.enemyCount = 0;
                    fighter.parent.speedLevel = 4;
                }
                else if( fighter.speedLevel == 0 && nearHit && ( fighter.parent.speedLevel == 0 || fighter.parent.speedLevel == 1 )
                        && ( ( !fighter.fullscreen && matchSequence( (byte) 1, (byte) 8, (byte) 127, (byte) 127, fighter.shield, 1, 350 ) )
                        || ( fighter.fullscreen && fighter.mode == 22 ) ) )
                {
                    checkFacing( fighter.parent, false );
                    toggleDirection( fighter );
                    toggleDirection( fighter.parent );
                    setAction( fighter, (byte) 33 );
                    fighter.speedLevel = 4;
                    fighter.showHud = true;
                    fighter.ammo = 1;
                    fighter.enemyCount = 0;
                    fighter.parent.enemyCount = 0;
                    fighter.parent.speedLevel = 4;
                }
                else if( fighter.speedLevel == 0 && nearHit && ( fighter.parent.speedLevel == 0 || fighter.parent.speedLevel == 1 )
                        && ( ( !fighter.fullscreen && matchSequence( (byte) 0, (byte) 8, (byte) 127, (byte) 127, fighter.shield, 1, 350 ) )
                        || ( fighter.fullscreen && fighter.mode == 23 ) ) )
                {
                    checkFacing( fighter.parent, false );
                    setAction( fighter, (byte) 33 );
                    fighter.speedLevel = 4;
                    fighter.showHud = true;
                    fighter.ammo = 1;
                    fighter.enemyCount = 0;
                    fighter.parent.enemyCount = 0;
                    fighter.parent.speedLevel = 4;
                }
                else if( fighter.speedLevel == 0 && nearHit && ( fighter.parent.speedLevel == 0 || fighter.parent.speedLevel == 1 )
                        && ( ( !fighter.fullscreen && matchSequence( (byte) 1, (byte) 7, (byte) 127, (byte) 127, fighter.shield, 1, 350 ) )
                        || ( fighter.fullscreen && fighter.mode == 24 ) ) )
                {
                    checkFacing( fighter.parent, false );
                    setAction( fighter, (byte) 34 );
                    fighter.speedLevel = 4;
                    fighter.showHud = true;
                    fighter.ammo = 1;
                    fighter.enemyCount = 0;
                    fighter.parent.enemyCount = 0;
                    fighter.parent.speedLevel = 4;
                }
                else if( fighter.speedLevel == 0 && nearHit && ( fighter.parent.speedLevel == 0 || fighter.parent.speedLevel == 1 )
                        && ( ( !fighter.fullscreen && matchSequence( (byte) 0, (byte) 7, (byte) 127, (byte) 127, fighter.shield, 1, 350 ) )
                        || ( fighter.fullscreen && fighter.mode == 25 ) ) )
                {
                    checkFacing( fighter.parent, false );
                    setAction( fighter, (byte) 34 );
                    fighter.speedLevel = 4;
                    fighter.showHud = true;
                    fighter.enemyCount = 0;
                    fighter.parent.enemyCount = 0;
                    fighter.parent.speedLevel = 4;
                    fighter.ammo = 2;
                }
                else if( fighter.speedLevel == 0 && nearHit && ( fighter.parent.speedLevel == 0 || fighter.parent.speedLevel == 1 )
                        && ( ( !fighter.fullscreen && ( matchSequence( (byte) 1, (byte) 11, (byte) 127, (byte) 127, fighter.shield, 1, 350 )
                        || matchSequence( (byte) 1, (byte) 10, (byte) 127, (byte) 127, fighter.shield, 1, 350 ) ) )
                        || ( fighter.fullscreen && fighter.mode == 26 ) ) )
                {
                    checkFacing( fighter.parent, false );
                    setAction( fighter, (byte) 37 );
                    fighter.speedLevel = 4;
                    fighter.showHud = true;
                    fighter.ammo = 1;
                    fighter.enemyCount = 0;
                    fighter.parent.enemyCount = 0;
                    fighter.parent.speedLevel = 4;
                }
                else if( fighter.speedLevel == 0 && nearHit && ( fighter.parent.speedLevel == 0 || fighter.parent.speedLevel == 1 )
                        && ( ( !fighter.fullscreen && ( matchSequence( (byte) 0, (byte) 11, (byte) 127, (byte) 127, fighter.shield, 1, 350 )
                        || matchSequence( (byte) 0, (byte) 10, (byte) 127, (byte) 127, fighter.shield, 1, 350 ) ) )
                        || ( fighter.fullscreen && fighter.mode == 27 ) ) )
                {
                    checkFacing( fighter.parent, false );
                    toggleDirection( fighter );
                    toggleDirection( fighter.parent );
                    setAction( fighter, (byte) 37 );
                    fighter.speedLevel = 4;
                    fighter.showHud = true;
                    fighter.ammo = 1;
                    fighter.enemyCount = 0;
                    fighter.parent.enemyCount = 0;
                    fighter.parent.speedLevel = 4;
                }
                else if( fighter.speedLevel == 0 && farHit && ( fighter.parent.speedLevel == 0 || fighter.parent.speedLevel == 1 )
                        && ( ( !fighter.fullscreen && ( matchSequence( (byte) 1, (byte) 8, (byte) 127, (byte) 127, fighter.shield, 1, 350 )
                        || matchSequence( (byte) 0, (byte) 8, (byte) 127, (byte) 127, fighter.shield, 1, 350 )
                        || matchSequence( (byte) 1, (byte) 7, (byte) 127, (byte) 127, fighter.shield, 1, 350 )
                        || matchSequence( (byte) 0, (byte) 7, (byte) 127, (byte) 127, fighter.shield, 1, 350 ) ) )
                        || ( fighter.fullscreen && fighter.mode == 28 ) ) )
                {
                    checkFacing( fighter.parent, false );
                    setAction( fighter, (byte) 38 );
                    fighter.speedLevel = 4;
                    fighter.showHud = true;
                    fighter.ammo = 4;
                    fighter.enemyCount = 0;
                    setAction( fighter.parent, (byte) 27 );
                    fighter.parent.speedLevel = 4;
                    fighter.parent.tutorial = false;
                    fighter.parent.dialog = true;
                    fighter.parent.enemyCount = 0;
                    alignToAnchor( fighter, fighter.parent, 20224, 56784 );
                }
                else if( fighter.speedLevel == 1 && farHit && ( fighter.parent.speedLevel == 0 || fighter.parent.speedLevel == 1 )
                        && ( ( !fighter.fullscreen && ( isGlyphReady( 8 ) || isGlyphReady( 7 ) ) )
                        || ( fighter.fullscreen && fighter.mode == 18 ) ) )
                {
                    checkFacing( fighter.parent, false );
                    setAction( fighter, (byte) 42 );
                    fighter.speedLevel = 4;
                    fighter.showHud = true;
                    fighter.ammo = 4;
                    fighter.enemyCount = 0;
                    setAction( fighter.parent, (byte) 27 );
                    fighter.parent.speedLevel = 4;
                    fighter.parent.tutorial = false;
                    fighter.parent.dialog = true;
                    fighter.parent.enemyCount = 0;
                    alignToAnchor( fighter, fighter.parent, 21760, 60424 );
                }
                else if( fighter.speedLevel == 1 && nearHit && ( fighter.parent.speedLevel == 0 || fighter.parent.speedLevel == 1 )
                        && ( ( !fighter.fullscreen && ( isGlyphReady( 8 ) || isGlyphReady( 7 ) ) )
                        || ( fighter.fullscreen && fighter.mode == 19 ) ) )
                {
                    checkFacing( fighter.parent, false );
                    setAction( fighter, (byte) 45 );
                    fighter.speedLevel = 4;
                    fighter.showHud = true;
                    fighter.ammo = 1;
                    fighter.enemyCount = 0;
                    setAction( fighter.parent, (byte) 27 );
                    fighter.parent.speedLevel = 4;
                    fighter.parent.tutorial = false;
                    fighter.parent.enemyCount = 0;
                    alignToAnchor( fighter, fighter.parent, 23040, -1 );
                }
                break;
            case 6:
                // stats.endY must hold 127. Damage is 1526, 2344 and 3125 by strength, with
                // speedLevel set to 4.
                if( ( fighter.speedLevel == 0 || fighter.speedLevel == 1 ) && fighter.stats.endY == 127
                        && ( ( !fighter.fullscreen && matchSequence( (byte) 0, (byte) 1, (byte) 6, (byte) 127, fighter.shield, 1000, 500 ) )
                        || ( fighter.fullscreen && fighter.mode == 20 ) ) )
                {
                    setAction( fighter, (byte) 32 );
                    fighter.speedLevel = 4;
                    fighter.showHud = true;
                    fighter.ammo = 1;
                    fighter.enemyCount = 0;
                    fighter.stats.damage = 1526;
                }
                else if( ( fighter.speedLevel == 0 || fighter.speedLevel == 1 ) && fighter.stats.endY == 127
                        && ( ( !fighter.fullscreen && matchSequence( (byte) 0, (byte) 1, (byte) 7, (byte) 127, fighter.shield, 1000, 350 ) )
                        || ( fighter.fullscreen && fighter.mode == 21 ) ) )
                {
                    setAction( fighter, (byte) 32 );
                    fighter.speedLevel = 4;
                    fighter.showHud = true;
                    fighter.ammo = 1;
                    fighter.enemyCount = 0;
                    fighter.stats.damage = 2344;
                }
                else if( ( fighter.speedLevel == 0 || fighter.speedLevel == 1 ) && fighter.stats.endY == 127
                        && ( ( !fighter.fullscreen && matchSequence( (byte) 0, (byte) 1, (byte) 8, (byte) 127, fighter.shield, 1000, 250 ) )
                        || ( fighter.fullscreen && fighter.mode == 22 ) ) )
                {
                    setAction( fighter, (byte) 32 );
                    fighter.speedLevel = 4;
                    fighter.showHud = true;
                    fighter.ammo = 1;
                    fighter.enemyCount = 0;
                    fighter.stats.damage = 3125;
                }
                else if( ( fighter.speedLevel == 0 || fighter.speedLevel == 1 || fighter.speedLevel == 2 ) && fighter.wave < 12000
                        && ( ( !fighter.fullscreen && matchSequence( (byte) 3, (byte) 1, (byte) 9, (byte) 127, fighter.shield, 1000, 500 ) )
                        || ( fighter.fullscreen && fighter.mode == 23 ) ) )
                {
                    setAction( fighter, (byte) 33 );
                    fighter.speedLevel = 4;
                    fighter.showHud = true;
                    fighter.ammo = 1;
                    fighter.enemyCount = 300;
                    fighter.bulletCount = 15000;
                }
                else if( ( fighter.speedLevel == 0 || fighter.speedLevel == 1 || fighter.speedLevel == 2 ) && fighter.wave < 12000
                        && ( ( !fighter.fullscreen && matchSequence( (byte) 3, (byte) 1, (byte) 10, (byte) 127, fighter.shield, 1000, 350 ) )
                        || ( fighter.fullscreen && fighter.mode == 24 ) ) )
                {
                    setAction( fighter, (byte) 33 );
                    fighter.speedLevel = 4;
                    fighter.showHud = true;
                    fighter.ammo = 1;
                    fighter.enemyCount = 400;
                    fighter.bulletCount = 17000;
                }
                else if( ( fighter.speedLevel == 0 || fighter.speedLevel == 1 || fighter.speedLevel == 2 ) && fighter.wave < 12000
                        && ( ( !fighter.fullscreen && matchSequence( (byte) 3, (byte) 1, (byte) 11, (byte) 127, fighter.shield, 1000, 250 ) )
                        || ( fighter.fullscreen && fighter.mode == 25 ) ) )
                {
                    setAction( fighter, (byte) 33 );
                    fighter.speedLevel = 4;
                    fighter.showHud = true;
                    fighter.ammo = 1;
                    fighter.enemyCount = 500;
                    fighter.bulletCount = 19000;
                }
                else if( fighter.speedLevel == 0 && nearHit && ( fighter.parent.speedLevel == 0 || fighter.parent.speedLevel == 1 )
                        && ( ( !fighter.fullscreen && ( matchSequence( (byte) 0, (byte) 7, (byte) 127, (byte) 127, fighter.shield, 1, 350 )
                        || matchSequence( (byte) 0, (byte) 8, (byte) 127, (byte) 127, fighter.shield, 1, 350 ) ) )
                        || ( fighter.fullscreen && fighter.mode == 19 ) ) )
                {
                    checkFacing( fighter.parent, false );
                    toggleDirection( fighter.parent );
                    setAction( fighter, (byte) 45 );
                    fighter.speedLevel = 4;
                    fighter.showHud = true;
                    fighter.ammo = 1;
                    fighter.enemyCount = 0;
                    setAction( fighter.parent, (byte) 27 );
                    fighter.parent.speedLevel = 4;
                    fighter.parent.enemyCount = 0;
                }
                else if( fighter.speedLevel == 0 && nearHit && ( fighter.parent.speedLevel == 0 || fighter.parent.speedLevel == 1 )
                        && ( ( !fighter.fullscreen && ( matchSequence( (byte) 1, (byte) 7, (byte) 127, (byte) 127, fighter.shield, 1, 350 )
                        || matchSequence( (byte) 1, (byte) 8, (byte) 127, (byte) 127, fighter.shield, 1, 350 ) ) )
                        || ( fighter.fullscreen && fighter.mode == 18 ) ) )
                {
                    checkFacing( fighter.parent, false );
                    toggleDirection( fighter );
                    setAction( fighter, (byte) 45 );
                    fighter.speedLevel = 4;
                    fighter.showHud = true;
                    fighter.ammo = 1;
                    fighter.enemyCount = 0;
                    setAction( fighter.parent, (byte) 27 );
                    fighter.parent.speedLevel = 4;
                    fighter.parent.enemyCount = 0;
                }
                break;
            case 7:
                // This tier sets damage to 0 and raises ammo 4, 5, 6. The strongest input here
                // uses a 200 window instead of 250.
                if( ( fighter.speedLevel == 0 || fighter.speedLevel == 1 ) && fighter.stats.endY == 127
                        && ( ( !fighter.fullscreen && matchSequence( (byte) 0, (byte) 3, (byte) 1, (byte) 6, fighter.shield, 0, 500 ) )
                        || ( fighter.fullscreen && fighter.mode == 20 ) ) )
                {
                    setAction( fighter, (byte) 34 );
                    fighter.showHud = true;
                    fighter.ammo = 4;
                    fighter.enemyCount = 0;
                    fighter.stats.damage = 0;
                }
                else if( ( fighter.speedLevel == 0 || fighter.speedLevel == 1 ) && fighter.stats.endY == 127
                        && ( ( !fighter.fullscreen && matchSequence( (byte) 0, (byte) 3, (byte) 1, (byte) 7, fighter.shield, 0, 350 ) )
                        || ( fighter.fullscreen && fighter.mode == 21 ) ) )
                {
                    setAction( fighter, (byte) 34 );
                    fighter.showHud = true;
                    fighter.ammo = 5;
                    fighter.enemyCount = 0;
                    fighter.stats.damage = 0;
                }
                else if( ( fighter.speedLevel == 0 || fighter.speedLevel == 1 ) && fighter.stats.endY == 127
                        && ( ( !fighter.fullscreen && matchSequence( (byte) 0, (byte) 3, (byte) 1, (byte) 8, fighter.shield, 0, 200 ) )
                        || ( fighter.fullscreen && fighter.mode == 22 ) ) )
                {
                    setAction( fighter, (byte) 34 );
                    fighter.showHud = true;
                    fighter.ammo = 6;
                    fighter.enemyCount = 0;
                    fighter.stats.damage = 0;
                }
                else if( ( fighter.speedLevel == 0 || fighter.speedLevel == 1 ) && fighter.stats.endY == 127
                        && ( ( !fighter.fullscreen && matchSequence( (byte) 3, (byte) 1, (byte) 6, (byte) 127, fighter.shield, 0, 500 ) )
                        || ( fighter.fullscreen && fighter.mode == 23 ) ) )
                {
                    setAction( fighter, (byte) 32 );
                    fighter.showHud = true;
                    fighter.ammo = 1;
                    fighter.enemyCount = 0;
                    fighter.stats.damage = 1500;
                }
                else if( ( fighter.speedLevel == 0 || fighter.speedLevel == 1 ) && fighter.stats.endY == 127
                        && ( ( !fighter.fullscreen && matchSequence( (byte) 3, (byte) 1, (byte) 7, (byte) 127, fighter.shield, 0, 350 ) )
                        || ( fighter.fullscreen && fighter.mode == 24 ) ) )
                {
                    setAction( fighter, (byte) 32 );
                    fighter.showHud = true;
                    fighter.ammo = 1;
                    fighter.enemyCount = 0;
                    fighter.stats.damage = 2100;
                }
                else if( ( fighter.speedLevel == 0 || fighter.speedLevel == 1 ) && fighter.stats.endY == 127
                        && ( ( !fighter.fullscreen && matchSequence( (byte) 3, (byte) 1, (byte) 8, (byte) 127, fighter.shield, 0, 200 ) )
                        || ( fighter.fullscreen && fighter.mode == 25 ) ) )
                {
                    setAction( fighter, (byte) 32 );
                    fighter.showHud = true;
                    fighter.ammo = 1;
                    fighter.enemyCount = 0;
                    fighter.stats.damage = 2800;
                }
                else if( fighter.speedLevel == 2 && !fighter.showHud && fighter.bulletCount < 1500 && fighter.bulletCount > -1500
                        && ( ( !fighter.fullscreen && isGlyphReady( 8 ) ) || ( fighter.fullscreen && fighter.mode == 26 ) ) )
                {
                    setAction( fighter, (byte) 36 );
                    fighter.speedLevel = 4;
                    fighter.showHud = true;
                    fighter.enemyCount = 2000;
                    fighter.ammo = 99;
                }
                else if( fighter.speedLevel == 2 && !fighter.showHud && fighter.bulletCount < 1500 && fighter.bulletCount > -1500
                        && ( ( !fighter.fullscreen && isGlyphReady( 11 ) ) || ( fighter.fullscreen && fighter.mode == 27 ) ) )
                {
                    // The direction flips before action 40 starts. timerI is set to -1000, where
                    // the branch above uses 2000.
                    toggleDirection( fighter );
                    setAction( fighter, (byte) 40 );
                    fighter.speedLevel = 4;
                    fighter.showHud = true;
                    fighter.enemyCount = -1000;
                    fighter.ammo = 99;
                }
                else if( fighter.speedLevel == 0 && nearHit && ( fighter.parent.speedLevel == 0 || fighter.parent.speedLevel == 1 )
                        && ( ( !fighter.fullscreen && ( matchSequence( (byte) 1, (byte) 7, (byte) 127, (byte) 127, fighter.shield, 1, 350 )
                        || matchSequence( (byte) 0, (byte) 7, (byte) 127, (byte) 127, fighter.shield, 1, 350 ) ) )
                        || ( fighter.fullscreen && fighter.mode == 28 ) ) )
                {
                    checkFacing( fighter.parent, false );
                    setAction( fighter, (byte) 37 );
                    fighter.speedLevel = 4;
                    fighter.showHud = true;
                    fighter.ammo = 5;
                    fighter.enemyCount = 0;
                    setAction( fighter.parent, (byte) 27 );
                    fighter.parent.speedLevel = 4;
                    fighter.parent.enemyCount = 0;
                    fighter.parent.tutorial = false;
                    alignToAnchor( fighter, fighter.parent, 13312, -1 );
                }
                else if( fighter.speedLevel == 0 && nearHit && ( fighter.parent.speedLevel == 0 || fighter.parent.speedLevel == 1 )
                        && ( ( !fighter.fullscreen && matchSequence( (byte) 1, (byte) 8, (byte) 127, (byte) 127, fighter.shield, 1, 350 ) )
                        || ( fighter.fullscreen && fighter.mode == 18 ) ) )
                {
                    checkFacing( fighter.parent, false );
                    toggleDirection( fighter );
                    toggleDirection( fighter.parent );
                    setAction( fighter, (byte) 45 );
                    fighter.speedLevel = 4;
                    fighter.showHud = true;
                    fighter.ammo = 1;
                    fighter.enemyCount = 0;
                    setAction( fighter.parent, (byte) 27 );
                    fighter.parent.speedLevel = 4;
                    fighter.parent.enemyCount = 0;
                    fighter.parent.tutorial = false;
                }
                else if( fighter.speedLevel == 0 && nearHit && ( fighter.parent.speedLevel == 0 || fighter.parent.speedLevel == 1 )
                        && ( ( !fighter.fullscreen && matchSequence( (byte) 0, (byte) 8, (byte) 127, (byte) 127, fighter.shield, 1, 350 ) )
                        || ( fighter.fullscreen && fighter.mode == 19 ) ) )
                {
                    checkFacing( fighter.parent, false );
                    setAction( fighter, (byte) 45 );
                    fighter.speedLevel = 4;
                    fighter.showHud = true;
                    fighter.ammo = 1;
                    fighter.enemyCount = 0;
                    setAction( fighter.parent, (byte) 27 );
                    fighter.parent.speedLevel = 4;
                    fighter.parent.enemyCount = 0;
                    fighter.parent.tutorial = false;
                }
                break;
            case 8:
                // Every move in this group calls aiReset after its own fields are set, and every
                // one uses timerI 3000.
                if( ( fighter.speedLevel == 0 || fighter.speedLevel == 1 )
                        && ( ( !fighter.fullscreen && matchSequence( (byte) 0, (byte) 1, (byte) 6, (byte) 127, fighter.shield, 1000, 500 ) )
                        || ( fighter.fullscreen && fighter.mode == 20 ) ) )
                {
                    setAction( fighter, (byte) 32 );
                    fighter.showHud = true;
                    fighter.ammo = 1;
                    fighter.enemyCount = 3000;
                    fighter.speedLevel = 4;
                    aiReset( fighter );
                }
                else if( ( fighter.speedLevel == 0 || fighter.speedLevel == 1 )
                        && ( ( !fighter.fullscreen && matchSequence( (byte) 0, (byte) 1, (byte) 7, (byte) 127, fighter.shield, 1000, 350 ) )
                        || ( fighter.fullscreen && fighter.mode == 21 ) ) )
                {
                    setAction( fighter, (byte) 32 );
                    fighter.showHud = true;
                    fighter.ammo = 2;
                    fighter.enemyCount = 3000;
                    fighter.speedLevel = 4;
                    aiReset( fighter );
                }
                else if( ( fighter.speedLevel == 0 || fighter.speedLevel == 1 )
                        && ( ( !fighter.fullscreen && matchSequence( (byte) 0, (byte) 1, (byte) 8, (byte) 127, fighter.shield, 1000, 250 ) )
                        || ( fighter.fullscreen && fighter.mode == 22 ) ) )
                {
                    setAction( fighter, (byte) 32 );
                    fighter.showHud = true;
                    fighter.ammo = 3;
                    fighter.enemyCount = 3000;
                    fighter.speedLevel = 4;
                    aiReset( fighter );
                }
                else if( ( fighter.speedLevel == 0 || fighter.speedLevel == 1 )
                        && ( ( !fighter.fullscreen && matchSequence( (byte) 0, (byte) 1, (byte) 9, (byte) 127, fighter.shield, 1000, 500 ) )
                        || ( fighter.fullscreen && fighter.mode == 23 ) ) )
                {
                    setAction( fighter, (byte) 34 );
                    fighter.showHud = true;
                    fighter.ammo = 1;
                    fighter.enemyCount = 3000;
                    fighter.speedLevel = 4;
                    aiReset( fighter );
                }
                else if( ( fighter.speedLevel == 0 || fighter.speedLevel == 1 )
                        && ( ( !fighter.fullscreen && matchSequence( (byte) 0, (byte) 1, (byte) 10, (byte) 127, fighter.shield, 1000, 350 ) )
                        || ( fighter.fullscreen && fighter.mode == 24 ) ) )
                {
                    setAction( fighter, (byte) 34 );
                    fighter.showHud = true;
                    fighter.ammo = 2;
                    fighter.enemyCount = 3000;
                    fighter.speedLevel = 4;
                    aiReset( fighter );
                }
                else if( ( fighter.speedLevel == 0 || fighter.speedLevel == 1 )
                        && ( ( !fighter.fullscreen && matchSequence( (byte) 0, (byte) 1, (byte) 11, (byte) 127, fighter.shield, 1000, 250 ) )
                        || ( fighter.fullscreen && fighter.mode == 25 ) ) )
                {
                    setAction( fighter, (byte) 34 );
                    fighter.showHud = true;
                    fighter.ammo = 3;
                    fighter.enemyCount = 3000;
                    fighter.speedLevel = 4;
                    aiReset( fighter );
                }
                else if( ( fighter.speedLevel == 0 || fighter.speedLevel == 1 )
                        && ( ( !fighter.fullscreen && matchSequence( (byte) 3, (byte) 1, (byte) 6, (byte) 127, fighter.shield, 0, 350 ) )
                        || ( fighter.fullscreen && fighter.mode == 26 ) ) )
                {
                    setAction( fighter, (byte) 36 );
                    fighter.showHud = true;
                    fighter.ammo = 1;
                    fighter.speedLevel = 4;
                }
                else if( ( fighter.speedLevel == 0 || fighter.speedLevel == 1 )
                        && ( ( !fighter.fullscreen && matchSequence( (byte) 3, (byte) 1, (byte) 7, (byte) 127, fighter.shield, 0, 350 ) )
                        || ( fighter.fullscreen && fighter.mode == 27 ) ) )
                {
                    setAction( fighter, (byte) 37 );
                    fighter.showHud = true;
                    fighter.ammo = 1;
                    fighter.speedLevel = 4;
                }
                else if( ( fighter.speedLevel == 0 || fighter.speedLevel == 1 )
                        && ( ( !fighter.fullscreen && matchSequence( (byte) 3, (byte) 1, (byte) 8, (byte) 127, fighter.shield, 0, 350 ) )
                        || ( fighter.fullscreen && fighter.mode == 28 ) ) )
                {
                    setAction( fighter, (byte) 38 );
                    fighter.showHud = true;
                    fighter.ammo = 1;
                    fighter.speedLevel = 4;
                }
                else if( fighter.speedLevel == 0 && nearHit && ( fighter.parent.speedLevel == 0 || fighter.parent.speedLevel == 1 )
                        && ( ( !fighter.fullscreen && ( matchSequence( (byte) 1, (byte) 8, (byte) 127, (byte) 127, fighter.shield, 1, 350 )
                        || matchSequence( (byte) 0, (byte) 8, (byte) 127, (byte) 127, fighter.shield, 1, 350 ) ) )
                        || ( fighter.fullscreen && fighter.mode == 18 ) ) )
                {
                    checkFacing( fighter.parent, false );
                    setAction( fighter, (byte) 39 );
                    fighter.speedLevel = 4;
                    fighter.showHud = true;
                    fighter.ammo = 7;
                    fighter.enemyCount = 0;
                    setAction( fighter.parent, (byte) 27 );
                    fighter.parent.speedLevel = 4;
                    fighter.parent.dialog = true;
                    fighter.parent.tutorial = false;
                    fighter.parent.enemyCount = 0;
                    alignToAnchor( fighter, fighter.parent, 12800, 59696 );
                }
                break;
            case 9:
                if( ( fighter.speedLevel == 0 || fighter.speedLevel == 1 )
                        && ( ( !fighter.fullscreen && matchSequence( (byte) 0, (byte) 1, (byte) 6, (byte) 127, fighter.shield, 1000, 500 ) )
                        || ( fighter.fullscreen && fighter.mode == 20 ) ) )
                {
                    setAction( fighter, (byte) 32 );
                    fighter.speedLevel = 4;
                    fighter.showHud = true;
                    fighter.ammo = 1;
                    fighter.enemyCount = 0;
                    fighter.bulletCount = 0;
                    if( aiLevel == 0 )
                    {
                        fighter.wave = 0;
                    }
                    else
                    {
                        fighter.wave = maxValue( fighter.wave, 0 );
                    }
                    fighter.tutorial = false;
                    fighter.wave = 1;
                    fighter.dialog = true;
                }
                else if( ( fighter.speedLevel == 0 || fighter.speedLevel == 1 )
                        && ( ( !fighter.fullscreen && matchSequence( (byte) 0, (byte) 1, (byte) 7, (byte) 127, fighter.shield, 1000, 350 ) )
                        || ( fighter.fullscreen && fighter.mode == 21 ) ) )
                {
                    setAction( fighter, (byte) 32 );
                    fighter.speedLevel = 4;
                    fighter.showHud = true;
                    fighter.ammo = 2;
                    fighter.enemyCount = 0;
                    fighter.bulletCount = 0;
                    if( aiLevel == 0 )
                    {
                        fighter.wave = 0;
                    }
                    else
                    {
                        fighter.wave = maxValue( fighter.wave, 0 );
                    }
                    fighter.tutorial = false;
                    fighter.wave = maxValue( fighter.wave, 1 );
                    fighter.dialog = true;
                }
                else if( ( fighter.speedLevel == 0 || fighter.speedLevel == 1 )
                        && ( ( !fighter.fullscreen && matchSequence( (byte) 0, (byte) 1, (byte) 8, (byte) 127, fighter.shield, 1000, 250 ) )
                        || ( fighter.fullscreen && fighter.mode == 22 ) ) )
                {
                    setAction( fighter, (byte) 32 );
                    fighter.speedLevel = 4;
                    fighter.showHud = true;
                    fighter.ammo = 3;
                    fighter.enemyCount = 0;
                    fighter.bulletCount = 0;
                    if( aiLevel == 0 )
                    {
                        fighter.wave = 0;
                    }
                    else
                    {
                        fighter.wave = maxValue( fighter.wave, 0 );
                    }
                    fighter.tutorial = false;
                    fighter.wave = maxValue( fighter.wave, 1 );
                    fighter.dialog = true;
                }
                else if( ( fighter.speedLevel == 0 || fighter.speedLevel == 1 || fighter.speedLevel == 2 ) && fighter.wave < 12000
                        && ( ( !fighter.fullscreen && ( matchSequence( (byte) 3, (byte) 1, (byte) 9, (byte) 127, fighter.shield, 1000, 350 )
                        || matchSequence( (byte) 3, (byte) 1, (byte) 10, (byte) 127, fighter.shield, 1000, 350 )
                        || matchSequence( (byte) 3, (byte) 1, (byte) 11, (byte) 127, fighter.shield, 1000, 350 ) ) )
                        || ( fighter.fullscreen && fighter.mode == 23 ) ) )
                {
                    setAction( fighter, (byte) 36 );
                    fighter.speedLevel = 4;
                    fighter.showHud = true;
                    fighter.ammo = 1;
                    // timerI grows with the distance between the two spawnTimer values. A gap of
                    // 32000 gives 2000, with any remainder dropped.
                    fighter.enemyCount = absValue( fighter.spawnTimer - fighter.parent.spawnTimer ) / 16;
                    // Multiplying before dividing keeps precision. For 100 the result is 133,
                    // where dividing first would give 132.
                    fighter.bulletCount = 4 * animFrames2[fighter.dir][4] / 3;
                }
                else if( fighter.speedLevel == 0 && nearHit && ( fighter.parent.speedLevel == 0 || fighter.parent.speedLevel == 1 )
                        && ( ( !fighter.fullscreen && ( matchSequence( (byte) 0, (byte) 7, (byte) 127, (byte) 127, fighter.shield, 1, 350 )
                        || matchSequence( (byte) 0, (byte) 8, (byte) 127, (byte) 127, fighter.shield, 1, 350 ) ) )
                        || ( fighter.fullscreen && fighter.mode == 19 ) ) )
                {
                    checkFacing( fighter.parent, false );
                    toggleDirection( fighter.parent );
                    setAction( fighter, (byte) 45 );
                    fighter.speedLevel = 4;
                    fighter.showHud = true;
                    fighter.ammo = 1;
                    fighter.enemyCount = 0;
                    setAction( fighter.parent, (byte) 27 );
                    fighter.parent.speedLevel = 4;
                    fighter.parent.enemyCount = 0;
                }
                else if( fighter.speedLevel == 0 && nearHit && ( fighter.parent.speedLevel == 0 || fighter.parent.speedLevel == 1 )
                        && ( ( !fighter.fullscreen && ( matchSequence( (byte) 1, (byte) 7, (byte) 127, (byte) 127, fighter.shield, 1, 350 )
                        || matchSequence( (byte) 1, (byte) 8, (byte) 127, (byte) 127, fighter.shield, 1, 350 ) ) )
                        || ( fighter.fullscreen && fighter.mode == 18 ) ) )
                {
                    checkFacing( fighter.parent, false );
                    toggleDirection( fighter );
                    int tmpGauge = fighter.parent.spawnTimer;
                    fighter.parent.spawnTimer = fighter.spawnTimer;
                    fighter.spawnTimer = tmpGauge;
                    setAction( fighter, (byte) 45 );
                    fighter.speedLevel = 4;
                    fighter.showHud = true;
                    fighter.ammo = 1;
                    fighter.enemyCount = 0;
                    setAction( fighter.parent, (byte) 27 );
                    fighter.parent.speedLevel = 4;
                    fighter.parent.enemyCount = 0;
                }
                else if( fighter.speedLevel == 2 && fighter.wave > 30000 && fighter.bulletCount < 0
                        && fighter.score + minValue( cameraX, 0 ) < 2
                        && ( ( fighter.enemyCount < 0 && fighter.shield == 0 ) || ( fighter.enemyCount > 0 && fighter.shield == 1 ) )
                        && ( ( !fighter.fullscreen && ( isGlyphReady( 5 ) || isGlyphReady( 1 ) ) )
                        || ( fighter.fullscreen && fighter.mode == 33 ) ) )
                {
                    if( fighter.shield == 1 )
                    {
                        toggleDirection( fighter );
                    }
                    setAction( fighter, (byte) 35 );
                    fighter.bulletCount = animFrames2[fighter.dir][4];
                    fighter.enemyCount = animFrames2[fighter.dir][2];
                }
                else if( fighter.speedLevel == 2 && fighter.wave > 30000 && fighter.bulletCount < 0
                        && minValue( screenWidth, stageWidth ) - minValue( cameraX, 0 ) - fighter.score - attackTable[fighter.dir][2] < 2
                        && ( ( fighter.enemyCount < 0 && fighter.shield == 1 ) || ( fighter.enemyCount > 0 && fighter.shield == 0 ) )
                        && ( ( !fighter.fullscreen && ( isGlyphReady( 4 ) || isGlyphReady( 0 ) ) )
                        || ( fighter.fullscreen && fighter.mode == 32 ) ) )
                {
                    if( fighter.shield == 0 )
                    {
                        toggleDirection( fighter );
                    }
                    setAction( fighter, (byte) 35 );
                    fighter.bulletCount = animFrames2[fighter.dir][4];
                    fighter.enemyCount = animFrames2[fighter.dir][2];
                }
                break;
            case 10:
                // Every move in the first six branches here needs stats.endY at 127. The 6–8
                // inputs give action 32 and the 9–11 inputs give action 34, with damage 1526,
                // 2344, 3125 in both.
                if( ( fighter.speedLevel == 0 || fighter.speedLevel == 1 ) && fighter.stats.endY == 127
                        && ( ( !fighter.fullscreen && matchSequence( (byte) 3, (byte) 1, (byte) 6, (byte) 127, fighter.shield, 0, 500 ) )
                        || ( fighter.fullscreen && fighter.mode == 20 ) ) )
                {
                    setAction( fighter, (byte) 32 );
                    fighter.showHud = true;
                    fighter.ammo = 5;
                    fighter.enemyCount = 0;
                    fighter.stats.damage = 1526;
                }
                else if( ( fighter.speedLevel == 0 || fighter.speedLevel == 1 ) && fighter.stats.endY == 127
                        && ( ( !fighter.fullscreen && matchSequence( (byte) 3, (byte) 1, (byte) 7, (byte) 127, fighter.shield, 0, 350 ) )
                        || ( fighter.fullscreen && fighter.mode == 21 ) ) )
                {
                    setAction( fighter, (byte) 32 );
                    fighter.showHud = true;
                    fighter.ammo = 5;
                    fighter.enemyCount = 0;
                    fighter.stats.damage = 2344;
                }
                else if( ( fighter.speedLevel == 0 || fighter.speedLevel == 1 ) && fighter.stats.endY == 127
                        && ( ( !fighter.fullscreen && matchSequence( (byte) 3, (byte) 1, (byte) 8, (byte) 127, fighter.shield, 0, 250 ) )
                        || ( fighter.fullscreen && fighter.mode == 22 ) ) )
                {
                    setAction( fighter, (byte) 32 );
                    fighter.showHud = true;
                    fighter.ammo = 5;
                    fighter.enemyCount = 0;
                    fighter.stats.damage = 3125;
                }
                else if( ( fighter.speedLevel == 0 || fighter.speedLevel == 1 ) && fighter.stats.endY == 127
                        && ( ( !fighter.fullscreen && matchSequence( (byte) 3, (byte) 1, (byte) 9, (byte) 127, fighter.shield, 0, 500 ) )
                        || ( fighter.fullscreen && fighter.mode == 23 ) ) )
                {
                    setAction( fighter, (byte) 34 );
                    fighter.showHud = true;
                    fighter.ammo = 5;
                    fighter.enemyCount = 0;
                    fighter.stats.damage = 1526;
                }
                else if( ( fighter.speedLevel == 0 || fighter.speedLevel == 1 ) && fighter.stats.endY == 127
                        && ( ( !fighter.fullscreen && matchSequence( (byte) 3, (byte) 1, (byte) 10, (byte) 127, fighter.shield, 0, 350 ) )
                        || ( fighter.fullscreen && fighter.mode == 24 ) ) )
                {
                    setAction( fighter, (byte) 34 );
                    fighter.showHud = true;
                    fighter.ammo = 5;
                    fighter.enemyCount = 0;
                    fighter.stats.damage = 2344;
                }
                else if( ( fighter.speedLevel == 0 || fighter.speedLevel == 1 ) && fighter.stats.endY == 127
                        && ( ( !fighter.fullscreen && matchSequence( (byte) 3, (byte) 1, (byte) 11, (byte) 127, fighter.shield, 0, 250 ) )
                        || ( fighter.fullscreen && fighter.mode == 25 ) ) )
                {
                    setAction( fighter, (byte) 34 );
                    fighter.showHud = true;
                    fighter.ammo = 5;
                    fighter.enemyCount = 0;
                    fighter.stats.damage = 3125;
                }
                else if( ( fighter.speedLevel == 0 || fighter.speedLevel == 1 || fighter.speedLevel == 2 )
                        && fighter.stats.endY == 127
                        && ( fighter.wave == 0 || ( fighter.wave < 12000 && fighter.bulletCount > 0 ) )
                        && ( ( !fighter.fullscreen && ( matchSequence( (byte) 1, (byte) 3, (byte) 9, (byte) 127, fighter.shield, 0, 350 )
                        || matchSequence( (byte) 1, (byte) 3, (byte) 10, (byte) 127, fighter.shield, 0, 350 )
                        || matchSequence( (byte) 1, (byte) 3, (byte) 11, (byte) 127, fighter.shield, 0, 350 ) ) )
                        || ( fighter.fullscreen && fighter.mode == 29 ) ) )
                {
                    setAction( fighter, (byte) 36 );
                    fighter.speedLevel = 4;
                    fighter.showHud = true;
                    fighter.tutorial = false;
                    fighter.ammo = 1;
                }
                else if( ( fighter.speedLevel == 0 || fighter.speedLevel == 1 )
                        && ( ( !fighter.fullscreen && matchSequence( (byte) 1, (byte) 3, (byte) 6, (byte) 127, fighter.shield, 0, 500 ) )
                        || ( fighter.fullscreen && fighter.mode == 26 ) ) )
                {
                    setAction( fighter, (byte) 38 );
                    fighter.showHud = true;
                    fighter.bulletCount = 8000;
                    fighter.enemyCount = 1172;
                }
                else if( ( fighter.speedLevel == 0 || fighter.speedLevel == 1 )
                        && ( ( !fighter.fullscreen && matchSequence( (byte) 1, (byte) 3, (byte) 7, (byte) 127, fighter.shield, 0, 350 ) )
                        || ( fighter.fullscreen && fighter.mode == 27 ) ) )
                {
                    setAction( fighter, (byte) 38 );
                    fighter.showHud = true;
                    fighter.bulletCount = 11000;
                    fighter.enemyCount = 1953;
                }
                else if( ( fighter.speedLevel == 0 || fighter.speedLevel == 1 )
                        && ( ( !fighter.fullscreen && matchSequence( (byte) 1, (byte) 3, (byte) 8, (byte) 127, fighter.shield, 0, 250 ) )
                        || ( fighter.fullscreen && fighter.mode == 28 ) ) )
                {
                    setAction( fighter, (byte) 38 );
                    fighter.showHud = true;
                    fighter.bulletCount = 14000;
                    fighter.enemyCount = 2734;
                }
                else if( fighter.speedLevel == 0 && nearHit && ( fighter.parent.speedLevel == 0 || fighter.parent.speedLevel == 1 )
                        && ( ( !fighter.fullscreen && ( matchSequence( (byte) 0, (byte) 7, (byte) 127, (byte) 127, fighter.shield, 1, 350 )
                        || matchSequence( (byte) 0, (byte) 8, (byte) 127, (byte) 127, fighter.shield, 1, 350 ) ) )
                        || ( fighter.fullscreen && fighter.mode == 19 ) ) )
                {
                    checkFacing( fighter.parent, false );
                    setAction( fighter, (byte) 45 );
                    fighter.speedLevel = 4;
                    fighter.showHud = true;
                    fighter.enemyCount = 0;
                    setAction( fighter.parent, (byte) 27 );
                    fighter.parent.speedLevel = 4;
                    fighter.parent.enemyCount = 0;
                    fighter.parent.tutorial = false;
                    fighter.parent.dialog = true;
                    alignToAnchor( fighter, fighter.parent, 16896, 58240 );
                }
                else if( fighter.speedLevel == 0 && nearHit && ( fighter.parent.speedLevel == 0 || fighter.parent.speedLevel == 1 )
                        && ( ( !fighter.fullscreen && ( matchSequence( (byte) 1, (byte) 7, (byte) 127, (byte) 127, fighter.shield, 1, 350 )
                        || matchSequence( (byte) 1, (byte) 8, (byte) 127, (byte) 127, fighter.shield, 1, 350 ) ) )
                        || ( fighter.fullscreen && fighter.mode == 18 ) ) )
                {
                    checkFacing( fighter.parent, false );
                    toggleDirection( fighter );
                    toggleDirection( fighter.parent );
                    int tmpGauge = fighter.parent.spawnTimer;
                    fighter.parent.spawnTimer = fighter.spawnTimer;
                    fighter.spawnTimer = tmpGauge;
                    setAction( fighter, (byte) 45 );
                    fighter.speedLevel = 4;
                    fighter.showHud = true;
                    fighter.enemyCount = 0;
                    setAction( fighter.parent, (byte) 27 );
                    fighter.parent.speedLevel = 4;
                    fighter.parent.enemyCount = 0;
                    fighter.parent.tutorial = false;
                    fighter.parent.dialog = true;
                    alignToAnchor( fighter, fighter.parent, 16896, 58240 );
                }
                break;
            case 11:
                if( ( fighter.speedLevel == 0 || fighter.speedLevel == 1 )
                        && ( ( !fighter.fullscreen && matchSequence( (byte) 0, (byte) 1, (byte) 6, (byte) 127, fighter.shield, 1000, 500 ) )
                        || ( fighter.fullscreen && fighter.mode == 20 ) ) )
                {
                    setAction( fighter, (byte) 32 );
                    fighter.showHud = true;
                    fighter.ammo = 2;
                    fighter.enemyCount = 2500;
                    fighter.speedLevel = 4;
                    fighter.wave = maxValue( fighter.wave, 1 );
                    fighter.dialog = true;
                }
                else if( ( fighter.speedLevel == 0 || fighter.speedLevel == 1 )
                        && ( ( !fighter.fullscreen && matchSequence( (byte) 0, (byte) 1, (byte) 7, (byte) 127, fighter.shield, 1000, 350 ) )
                        || ( fighter.fullscreen && fighter.mode == 21 ) ) )
                {
                    setAction( fighter, (byte) 32 );
                    fighter.showHud = true;
                    fighter.ammo = 3;
                    fighter.enemyCount = 2500;
                    fighter.speedLevel = 4;
                    fighter.wave = maxValue( fighter.wave, 1 );
                    fighter.dialog = true;
                }
                else if( ( fighter.speedLevel == 0 || fighter.speedLevel == 1 )
                        && ( ( !fighter.fullscreen && matchSequence( (byte) 0, (byte) 1, (byte) 8, (byte) 127, fighter.shield, 1000, 250 ) )
                        || ( fighter.fullscreen && fighter.mode == 22 ) ) )
                {
                    setAction( fighter, (byte) 32 );
                    fighter.showHud = true;
                    fighter.ammo = 4;
                    fighter.enemyCount = 2500;
                    fighter.speedLevel = 4;
                    fighter.wave = maxValue( fighter.wave, 1 );
                    fighter.dialog = true;
                }
                else if( ( fighter.speedLevel == 0 || fighter.speedLevel == 1 )
                        && ( ( !fighter.fullscreen && matchSequence( (byte) 0, (byte) 1, (byte) 9, (byte) 127, fighter.shield, 1000, 500 ) )
                        || ( fighter.fullscreen && fighter.mode == 23 ) ) )
                {
                    setAction( fighter, (byte) 35 );
                    fighter.showHud = true;
                    fighter.ammo = 1;
                    fighter.enemyCount = 3000;
                    fighter.speedLevel = 4;
                    fighter.wave = maxValue( fighter.wave, 1 );
                    fighter.dialog = true;
                }
                else if( ( fighter.speedLevel == 0 || fighter.speedLevel == 1 )
                        && ( ( !fighter.fullscreen && matchSequence( (byte) 0, (byte) 1, (byte) 10, (byte) 127, fighter.shield, 1000, 350 ) )
                        || ( fighter.fullscreen && fighter.mode == 24 ) ) )
                {
                    setAction( fighter, (byte) 35 );
                    fighter.showHud = true;
                    fighter.ammo = 1;
                    fighter.enemyCount = 3750;
                    fighter.speedLevel = 4;
                    fighter.wave = maxValue( fighter.wave, 1 );
                    fighter.dialog = true;
                }
                else if( ( fighter.speedLevel == 0 || fighter.speedLevel == 1 )
                        && ( ( !fighter.fullscreen && matchSequence( (byte) 0, (byte) 1, (byte) 11, (byte) 127, fighter.shield, 1000, 250 ) )
                        || ( fighter.fullscreen && fighter.mode == 25 ) ) )
                {
                    setAction( fighter, (byte) 35 );
                    fighter.showHud = true;
                    fighter.ammo = 1;
                    fighter.enemyCount = 4500;
                    fighter.speedLevel = 4;
                    fighter.wave = maxValue( fighter.wave, 1 );
                    fighter.dialog = true;
                }
                else if( ( fighter.speedLevel == 0 || fighter.speedLevel == 1 || fighter.speedLevel == 2 ) && fighter.wave < 12000
                        && ( ( !fighter.fullscreen && ( matchSequence( (byte) 3, (byte) 1, (byte) 9, (byte) 127, fighter.shield, 1000, 350 )
                        || matchSequence( (byte) 3, (byte) 1, (byte) 10, (byte) 127, fighter.shield, 1000, 350 )
                        || matchSequence( (byte) 3, (byte) 1, (byte) 11, (byte) 127, fighter.shield, 1000, 350 ) ) )
                        || ( fighter.fullscreen && fighter.mode == 26 ) ) )
                {
                    setAction( fighter, (byte) 37 );
                    fighter.speedLevel = 4;
                    fighter.showHud = true;
                    fighter.ammo = 1;
                    // The divisor is 12 here, against 16 in case 9. A gap of 32000 gives 2666.
                    fighter.enemyCount = absValue( fighter.spawnTimer - fighter.parent.spawnTimer ) / 12;
                    fighter.bulletCount = animFrames2[fighter.dir][4];
                }
                else if( fighter.frame == 38 && fighter.tick >= 2
                        && ( ( !fighter.fullscreen && isGlyphReady( 6 ) ) || ( fighter.fullscreen && fighter.wave < 75000 ) ) )
                {
                    setAction( fighter, (byte) 39 );
                    fighter.showHud = true;
                    fighter.ammo = 1;
                    fighter.speedLevel = 4;
                }
                else if( fighter.frame == 38 && fighter.tick >= 2
                        && ( ( !fighter.fullscreen && isGlyphReady( 7 ) ) || ( fighter.fullscreen && fighter.wave < 75000 ) ) )
                {
                    setAction( fighter, (byte) 40 );
                    fighter.showHud = true;
                    fighter.ammo = 1;
                    fighter.speedLevel = 4;
                }
                else if( fighter.frame == 38 && fighter.tick >= 2
                        && ( ( !fighter.fullscreen && isGlyphReady( 8 ) ) || ( fighter.fullscreen && fighter.wave < 75000 ) ) )
                {
                    setAction( fighter, (byte) 41 );
                    fighter.showHud = true;
                    fighter.ammo = 1;
                    fighter.speedLevel = 4;
                }
                else if( fighter.speedLevel == 0 && nearHit && ( fighter.parent.speedLevel == 0 || fighter.parent.speedLevel == 1 )
                        && ( ( !fighter.fullscreen && ( matchSequence( (byte) 0, (byte) 7, (byte) 127, (byte) 127, fighter.shield, 1, 350 )
                        || matchSequence( (byte) 0, (byte) 8, (byte) 127, (byte) 127, fighter.shield, 1, 350 ) ) )
                        || ( fighter.fullscreen && fighter.mode == 19 ) ) )
                {
                    checkFacing( fighter.parent, false );
                    setAction( fighter, (byte) 45 );
                    fighter.speedLevel = 4;
                    fighter.showHud = true;
                    fighter.enemyCount = 0;
                    setAction( fighter.parent, (byte) 27 );
                    fighter.parent.speedLevel = 4;
                    fighter.parent.enemyCount = 0;
                    // The throws in this case and the next two also zero the opponent's wave.
                    fighter.parent.wave = 0;
                    fighter.parent.tutorial = false;
                    fighter.parent.dialog = true;
                    alignToAnchor( fighter, fighter.parent, 17408, 56784 );
                }
                else if( fighter.speedLevel == 0 && nearHit && ( fighter.parent.speedLevel == 0 || fighter.parent.speedLevel == 1 )
                        && ( ( !fighter.fullscreen && ( matchSequence( (byte) 1, (byte) 7, (byte) 127, (byte) 127, fighter.shield, 1, 350 )
                        || matchSequence( (byte) 1, (byte) 8, (byte) 127, (byte) 127, fighter.shield, 1, 350 ) ) )
                        || ( fighter.fullscreen && fighter.mode == 18 ) ) )
                {
                    checkFacing( fighter.parent, false );
                    toggleDirection( fighter );
                    toggleDirection( fighter.parent );
                    int tmpGauge = fighter.parent.spawnTimer;
                    fighter.parent.spawnTimer = fighter.spawnTimer;
                    fighter.spawnTimer = tmpGauge;
                    setAction( fighter, (byte) 45 );
                    fighter.speedLevel = 4;
                    fighter.showHud = true;
                    fighter.enemyCount = 0;
                    setAction( fighter.parent, (byte) 27 );
                    fighter.parent.speedLevel = 4;
                    fighter.parent.enemyCount = 0;
                    fighter.parent.wave = 0;
                    fighter.parent.tutorial = false;
                    fighter.parent.dialog = true;
                    alignToAnchor( fighter, fighter.parent, 17408, 56784 );
                }
                break;
            case 12:
                if( fighter.speedLevel == 0 && nearHit && ( fighter.parent.speedLevel == 0 || fighter.parent.speedLevel == 1 )
                        && ( ( !fighter.fullscreen && ( matchSequence( (byte) 0, (byte) 7, (byte) 127, (byte) 127, fighter.shield, 1, 350 )
                        || matchSequence( (byte) 0, (byte) 8, (byte) 127, (byte) 127, fighter.shield, 1, 350 ) ) )
                        || ( fighter.fullscreen && fighter.mode == 19 ) ) )
                {
                    checkFacing( fighter.parent, false );
                    toggleDirection( fighter );
                    toggleDirection( fighter.parent );
                    setAction( fighter, (byte) 45 );
                    fighter.speedLevel = 4;
                    fighter.showHud = true;
                    fighter.enemyCount = 0;
                    setAction( fighter.parent, (byte) 27 );
                    fighter.parent.speedLevel = 4;
                    fighter.parent.enemyCount = 0;
                    fighter.parent.wave = 0;
                    fighter.parent.tutorial = false;
                    fighter.parent.dialog = true;
                    // The anchor offset is 3584 here and 0 in the version below, which swaps
                    // spawnTimer instead of flipping directions.
                    alignToAnchor( fighter, fighter.parent, 3584, 44418 );
                }
                else if( fighter.speedLevel == 0 && nearHit && ( fighter.parent.speedLevel == 0 || fighter.parent.speedLevel == 1 )
                        && ( ( !fighter.fullscreen && ( matchSequence( (byte) 1, (byte) 7, (byte) 127, (byte) 127, fighter.shield, 1, 350 )
                        || matchSequence( (byte) 1, (byte) 8, (byte) 127, (byte) 127, fighter.shield, 1, 350 ) ) )
                        || ( fighter.fullscreen && fighter.mode == 18 ) ) )
                {
                    checkFacing( fighter.parent, false );
                    int tmpGauge = fighter.parent.spawnTimer;
                    fighter.parent.spawnTimer = fighter.spawnTimer;
                    fighter.spawnTimer = tmpGauge;
                    setAction( fighter, (byte) 45 );
                    fighter.speedLevel = 4;
                    fighter.showHud = true;
                    fighter.enemyCount = 0;
                    setAction( fighter.parent, (byte) 27 );
                    fighter.parent.speedLevel = 4;
                    fighter.parent.enemyCount = 0;
                    fighter.parent.wave = 0;
                    fighter.parent.tutorial = false;
                    fighter.parent.dialog = true;
                    alignToAnchor( fighter, fighter.parent, 0, 44418 );
                }
                else if( ( fighter.speedLevel == 0 || fighter.speedLevel == 1 || fighter.speedLevel == 2 ) && fighter.wave < 12000
                        && ( ( !fighter.fullscreen && matchSequence( (byte) 0, (byte) 1, (byte) 9, (byte) 127, fighter.shield, 1000, 500 ) )
                        || ( fighter.fullscreen && fighter.mode == 20 ) ) )
                {
                    setAction( fighter, (byte) 34 );
                    fighter.showHud = true;
                    fighter.ammo = 2;
                    fighter.enemyCount = 0;
                    fighter.bulletCount = 0;
                    if( aiLevel == 0 )
                    {
                        fighter.wave = 0;
                    }
                    else
                    {
                        fighter.wave = maxValue( fighter.wave, 0 );
                    }
                }
                else if( ( fighter.speedLevel == 0 || fighter.speedLevel == 1 || fighter.speedLevel == 2 ) && fighter.wave < 12000
                        && ( ( !fighter.fullscreen && matchSequence( (byte) 0, (byte) 1, (byte) 10, (byte) 127, fighter.shield, 1000, 350 ) )
                        || ( fighter.fullscreen && fighter.mode == 21 ) ) )
                {
                    setAction( fighter, (byte) 34 );
                    fighter.showHud = true;
                    fighter.ammo = 3;
                    fighter.enemyCount = 0;
                    fighter.bulletCount = 0;
                    if( aiLevel == 0 )
                    {
                        fighter.wave = 0;
                    }
                    else
                    {
                        fighter.wave = maxValue( fighter.wave, 0 );
                    }
                }
                else if( ( fighter.speedLevel == 0 || fighter.speedLevel == 1 || fighter.speedLevel == 2 ) && fighter.wave < 12000
                        && ( ( !fighter.fullscreen && matchSequence( (byte) 0, (byte) 1, (byte) 11, (byte) 127, fighter.shield, 1000, 250 ) )
                        || ( fighter.fullscreen && fighter.mode == 22 ) ) )
                {
                    setAction( fighter, (byte) 34 );
                    fighter.showHud = true;
                    fighter.ammo = 4;
                    fighter.enemyCount = 0;
                    fighter.bulletCount = 0;
                    if( aiLevel == 0 )
                    {
                        fighter.wave = 0;
                    }
                    else
                    {
                        fighter.wave = maxValue( fighter.wave, 0 );
                    }
                }
                else if( ( fighter.speedLevel == 0 || fighter.speedLevel == 1 ) && !fighter.fullscreen
                        && ( matchSequence( (byte) 0, (byte) 1, (byte) 6, (byte) 127, fighter.shield, 1, 350 )
                        || matchSequence( (byte) 0, (byte) 1, (byte) 7, (byte) 127, fighter.shield, 1, 350 )
                        || matchSequence( (byte) 0, (byte) 1, (byte) 8, (byte) 127, fighter.shield, 1, 350 )
                        || ( fighter.fullscreen && fighter.mode == 23 ) ) )
                {
                    setAction( fighter, (byte) 37 );
                    // animTick is zeroed after setAction, so it starts from 0 whatever that call
                    // left.
                    fighter.energy = 0;
                    fighter.ammo = 1;
                    fighter.showHud = true;
                    fighter.speedLevel = 4;
                }
                else if( ( fighter.speedLevel == 0 || fighter.speedLevel == 1 )
                        && ( ( !fighter.fullscreen && ( matchSequence( (byte) 3, (byte) 1, (byte) 9, (byte) 127, fighter.shield, 1, 350 )
                        || matchSequence( (byte) 3, (byte) 1, (byte) 10, (byte) 127, fighter.shield, 1, 350 )
                        || matchSequence( (byte) 3, (byte) 1, (byte) 11, (byte) 127, fighter.shield, 1, 350 ) ) )
                        || ( fighter.fullscreen && fighter.mode == 24 ) ) )
                {
                    setAction( fighter, (byte) 35 );
                    fighter.speedLevel = 4;
                    if( matchSequence( (byte) 1, (byte) 3, (byte) 1, (byte) 9, fighter.shield, 1, 350 ) && !fighter.fullscreen )
                    {
                        fighter.ammo = 1;
                    }
                    else if( !matchSequence( (byte) 1, (byte) 3, (byte) 1, (byte) 10, fighter.shield, 1, 350 ) && !fighter.fullscreen )
                    {
                        fighter.ammo = 3;
                    }
                    else
                    {
                        fighter.ammo = 2;
                    }
                    fighter.showHud = true;
                    fighter.enemyCount = 0;
                    fighter.bulletCount = 0;
                    if( aiLevel == 0 )
                    {
                        fighter.wave = 0;
                    }
                    else
                    {
                        fighter.wave = maxValue( fighter.wave, 0 );
                    }
                }
                else if( ( fighter.speedLevel == 0 || fighter.speedLevel == 1 ) && nearHit
                        && ( fighter.parent.speedLevel == 0 || fighter.parent.speedLevel == 1 )
                        && ( ( !fighter.fullscreen && ( matchSequence( (byte) 1, (byte) 11, (byte) 127, (byte) 127, fighter.shield, 1, 350 )
                        || matchSequence( (byte) 0, (byte) 11, (byte) 127, (byte) 127, fighter.shield, 1, 350 ) ) )
                        || ( fighter.fullscreen && fighter.mode == 25 ) ) )
                {
                    // If the 1,11 input matched, the opponent is moved onto this fighter's
                    // spawnTimer. Otherwise both directions flip and the opponent is turned to
                    // face this fighter. Either way the fighter is then placed 5120 from the
                    // opponent, on the side its shield selects. An opponent at 30000 puts the
                    // fighter at 24880 with shield 1 and at 35120 with shield 0.
                    if( matchSequence( (byte) 1, (byte) 11, (byte) 127, (byte) 127, fighter.shield, 1, 350 ) )
                    {
                        fighter.parent.spawnTimer = fighter.spawnTimer;
                    }
                    else
                    {
                        checkFacing( fighter.parent, false );
                        toggleDirection( fighter );
                        toggleDirection( fighter.parent );
                    }
                    fighter.spawnTimer = fighter.parent.spawnTimer;
                    if( fighter.shield == 1 )
                    {
                        fighter.spawnTimer -= 5120;
                    }
                    else
                    {
                        fighter.spawnTimer += 5120;
                    }
                    setAction( fighter, (byte) 41 );
                    fighter.speedLevel = 4;
                    fighter.showHud = true;
                    fighter.ammo = 1;
                    fighter.enemyCount = 0;
                    setAction( fighter.parent, (byte) 27 );
                    fighter.parent.speedLevel = 4;
                    fighter.parent.dialog = true;
                    fighter.parent.tutorial = false;
                    fighter.parent.enemyCount = 0;
                }
                break;
            case 13:
                // Range-gated moves in this case accept speedLevel 1 as well as 0.
                if( ( fighter.speedLevel == 0 || fighter.speedLevel == 1 ) && nearHit
                        && ( fighter.parent.speedLevel == 0 || fighter.parent.speedLevel == 1 )
                        && ( ( !fighter.fullscreen && matchSequence( (byte) 1, (byte) 1, (byte) 8, (byte) 127, fighter.shield, 1, 350 ) )
                        || ( fighter.fullscreen && fighter.mode == 20 ) ) )
                {
                    checkFacing( fighter.parent, false );
                    setAction( fighter, (byte) 39 );
                    fighter.speedLevel = 4;
                    fighter.showHud = true;
                    fighter.ammo = 7;
                    fighter.enemyCount = 0;
                    setAction( fighter.parent, (byte) 27 );
                    fighter.parent.speedLevel = 4;
                    fighter.parent.dialog = true;
                    fighter.parent.tutorial = false;
                    fighter.parent.enemyCount = 0;
                    alignToAnchor( fighter, fighter.parent, 12288, 51516 );
                }
                else if( ( fighter.speedLevel == 0 || fighter.speedLevel == 1 ) && nearHit
                        && ( fighter.parent.speedLevel == 0 || fighter.parent.speedLevel == 1 )
                        && ( ( !fighter.fullscreen && matchSequence( (byte) 1, (byte) 11, (byte) 127, (byte) 127, fighter.shield, 1, 350 ) )
                        || ( fighter.fullscreen && fighter.mode == 21 ) ) )
                {
                    checkFacing( fighter.parent, false );
                    setAction( fighter, (byte) 35 );
                    fighter.speedLevel = 4;
                    fighter.showHud = true;
                    fighter.ammo = 7;
                    fighter.enemyCount = 0;
                    setAction( fighter.parent, (byte) 27 );
                    fighter.parent.speedLevel = 4;
                    fighter.parent.dialog = true;
                    fighter.parent.tutorial = false;
                    fighter.parent.enemyCount = 0;
                    alignToAnchor( fighter, fighter.parent, 15800, 49696 );
                }
                else if( ( fighter.speedLevel == 0 || fighter.speedLevel == 1 ) && nearHit
                        && ( fighter.parent.speedLevel == 0 || fighter.parent.speedLevel == 1 )
                        && ( ( !fighter.fullscreen && matchSequence( (byte) 3, (byte) 1, (byte) 8, (byte) 127, fighter.shield, 1, 350 ) )
                        || ( fighter.fullscreen && fighter.mode == 24 ) ) )
                {
                    setAction( fighter, (byte) 37 );
                    fighter.ammo = 1;
                    fighter.speedLevel = 4;
                    fighter.showHud = true;
                    fighter.enemyCount = 0;
                    fighter.bulletCount = 0;
                    setAction( fighter.parent, (byte) 27 );
                    alignToAnchor( fighter, fighter.parent, 10752, 53872 );
                    fighter.parent.speedLevel = 4;
                }
                else if( fighter.speedLevel == 2
                        && ( ( !fighter.fullscreen && matchSequence( (byte) 3, (byte) 7, (byte) 127, (byte) 127, fighter.shield, 1, 350 ) )
                        || ( fighter.fullscreen && fighter.mode == 22 ) ) )
                {
                    // This sets a floor of half actorBounds[dir][1] on wave. With 9000 there, a
                    // wave of 2000 becomes 4500, while 6000 stays.
                    if( fighter.wave < actorBounds[fighter.dir][1] / 2 )
                    {
                        fighter.wave = actorBounds[fighter.dir][1] / 2;
                    }
                    setAction( fighter, (byte) 33 );
                    fighter.ammo = 2;
                    fighter.speedLevel = 4;
                    fighter.showHud = true;
                    fighter.enemyCount = 0;
                    fighter.bulletCount = 0;
                    fighter.dialog = true;
                }
                else if( ( fighter.speedLevel == 0 || fighter.speedLevel == 1 )
                        && ( ( !fighter.fullscreen && ( matchSequence( (byte) 1, (byte) 3, (byte) 6, (byte) 127, fighter.shield, 1, 350 )
                        || matchSequence( (byte) 1, (byte) 3, (byte) 8, (byte) 127, fighter.shield, 1, 350 )
                        || matchSequence( (byte) 1, (byte) 3, (byte) 7, (byte) 127, fighter.shield, 1, 350 ) ) )
                        || ( fighter.fullscreen && fighter.mode == 23 ) ) )
                {
                    setAction( fighter, (byte) 32 );
                    // wave is set to a fixed 1000 rather than floored.
                    fighter.wave = 1000;
                    fighter.dialog = true;
                    fighter.speedLevel = 4;
                    fighter.showHud = true;
                    fighter.ammo = 1;
                }
                else if( fighter.speedLevel == 0 && nearHit && ( fighter.parent.speedLevel == 0 || fighter.parent.speedLevel == 1 )
                        && ( ( !fighter.fullscreen && ( matchSequence( (byte) 0, (byte) 7, (byte) 127, (byte) 127, fighter.shield, 1, 350 )
                        || matchSequence( (byte) 0, (byte) 8, (byte) 127, (byte) 127, fighter.shield, 1, 350 ) ) )
                        || ( fighter.fullscreen && fighter.mode == 19 ) ) )
                {
                    checkFacing( fighter.parent, false );
                    toggleDirection( fighter );
                    toggleDirection( fighter.parent );
                    setAction( fighter, (byte) 45 );
                    fighter.speedLevel = 4;
                    fighter.showHud = true;
                    fighter.enemyCount = 0;
                    // The opponent gets action 29 here, not 27, and the pair is placed with
                    // alignThrowTarget instead of alignToAnchor.
                    setAction( fighter.parent, (byte) 29 );
                    fighter.parent.speedLevel = 4;
                    fighter.parent.enemyCount = 0;
                    fighter.parent.wave = 0;
                    fighter.parent.tutorial = false;
                    fighter.parent.dialog = true;
                    alignToBox( fighter, fighter.parent, 0, 56784 );
                }
                else if( fighter.speedLevel == 0 && nearHit && ( fighter.parent.speedLevel == 0 || fighter.parent.speedLevel == 1 )
                        && ( ( !fighter.fullscreen && ( matchSequence( (byte) 1, (byte) 7, (byte) 127, (byte) 127, fighter.shield, 1, 350 )
                        || matchSequence( (byte) 1, (byte) 8, (byte) 127, (byte) 127, fighter.shield, 1, 350 ) ) )
                        || ( fighter.fullscreen && fighter.mode == 18 ) ) )
                {
                    checkFacing( fighter.parent, false );
                    int tmpGauge = fighter.parent.spawnTimer;
                    fighter.parent.spawnTimer = fighter.spawnTimer;
                    fighter.spawnTimer = tmpGauge;
                    setAction( fighter, (byte) 45 );
                    fighter.speedLevel = 4;
                    fighter.showHud = true;
                    fighter.enemyCount = 0;
                    setAction( fighter.parent, (byte) 29 );
                    fighter.parent.speedLevel = 4;
                    fighter.parent.enemyCount = 0;
                    fighter.parent.wave = 0;
                    fighter.parent.tutorial = false;
                    fighter.parent.dialog = true;
                    alignToBox( fighter, fighter.parent, 0, 56784 );
                }
                break;
            case 14:
                if( fighter.speedLevel == 0 && nearHit && !fighter.fullscreen
                        && ( fighter.parent.speedLevel == 0 || fighter.parent.speedLevel == 1 )
                        && ( matchSequence( (byte) 1, (byte) 11, (byte) 127, (byte) 127, fighter.shield, 1, 350 )
                        || matchSequence( (byte) 0, (byte) 11, (byte) 127, (byte) 127, fighter.shield, 1, 350 )
                        || ( fighter.fullscreen && fighter.mode == 20 ) || ( fighter.fullscreen && fighter.mode == 21 ) ) )
                {
                    if( !matchSequence( (byte) 1, (byte) 11, (byte) 127, (byte) 127, fighter.shield, 1, 350 )
                            && ( !fighter.fullscreen || fighter.mode != 20 ) )
                    {
                        checkFacing( fighter.parent, false );
                        toggleDirection( fighter );
                        toggleDirection( fighter.parent );
                    }
                    else
                    {
                        fighter.parent.spawnTimer = fighter.spawnTimer;
                    }
                    // The placement is the same as in case 12: the fighter ends 5120 from the
                    // opponent's spawnTimer, below it for shield 1 and above it for shield 0.
                    fighter.spawnTimer = fighter.parent.spawnTimer;
                    if( fighter.shield == 1 )
                    {
                        fighter.spawnTimer -= 5120;
                    }
                    else
                    {
                        fighter.spawnTimer += 5120;
                    }
                    setAction( fighter, (byte) 36 );
                    fighter.speedLevel = 4;
                    fighter.showHud = true;
                    fighter.ammo = 1;
                    fighter.enemyCount = 0;
                    setAction( fighter.parent, (byte) 27 );
                    fighter.parent.speedLevel = 4;
                    fighter.parent.dialog = true;
                    fighter.parent.tutorial = false;
                    fighter.parent.enemyCount = 0;
                }
                else if( fighter.speedLevel == 0 && nearHit && ( fighter.parent.speedLevel == 0 || fighter.parent.speedLevel == 1 )
                        && ( ( !fighter.fullscreen && ( matchSequence( (byte) 0, (byte) 7, (byte) 127, (byte) 127, fighter.shield, 1, 350 )
                        || matchSequence( (byte) 0, (byte) 8, (byte) 127, (byte) 127, fighter.shield, 1, 350 ) ) )
                        || ( fighter.fullscreen && fighter.mode == 19 ) ) )
                {
                    checkFacing( fighter.parent, false );
                    toggleDirection( fighter );
                    toggleDirection( fighter.parent );
                    setAction( fighter, (byte) 45 );
                    fighter.speedLevel = 4;
                    fighter.showHud = true;
                    fighter.enemyCount = 0;
                    setAction( fighter.parent, (byte) 29 );
                    fighter.parent.speedLevel = 4;
                    fighter.parent.enemyCount = 0;
                    fighter.parent.wave = 0;
                    fighter.parent.tutorial = false;
                    fighter.parent.dialog = true;
                    alignToBox( fighter, fighter.parent, 0, 56784 );
                }
                else if( fighter.speedLevel == 0 && nearHit && ( fighter.parent.speedLevel == 0 || fighter.parent.speedLevel == 1 )
                        && ( ( !fighter.fullscreen && ( matchSequence( (byte) 1, (byte) 7, (byte) 127, (byte) 127, fighter.shield, 1, 350 )
                        || matchSequence( (byte) 1, (byte) 8, (byte) 127, (byte) 127, fighter.shield, 1, 350 ) ) )
                        || ( fighter.fullscreen && fighter.mode == 18 ) ) )
                {
                    checkFacing( fighter.parent, false );
                    int tmpGauge = fighter.parent.spawnTimer;
                    fighter.parent.spawnTimer = fighter.spawnTimer;
                    fighter.spawnTimer = tmpGauge;
                    setAction( fighter, (byte) 45 );
                    fighter.speedLevel = 4;
                    fighter.showHud = true;
                    fighter.enemyCount = 0;
                    setAction( fighter.parent, (byte) 29 );
                    fighter.parent.speedLevel = 4;
                    fighter.parent.enemyCount = 0;
                    if( aiLevel == 0 )
                    {
                        fighter.wave = 0;
                    }
                    else
                    {
                        fighter.wave = maxValue( fighter.wave, 0 );
                    }
                    fighter.parent.tutorial = false;
                    fighter.parent.dialog = true;
                    alignToBox( fighter, fighter.parent, 0, 56784 );
                }
                else if( ( fighter.speedLevel == 0 || fighter.speedLevel == 1 )
                        && ( ( !fighter.fullscreen && ( matchSequence( (byte) 3, (byte) 1, (byte) 6, (byte) 127, fighter.shield, 1, 350 )
                        || matchSequence( (byte) 3, (byte) 1, (byte) 7, (byte) 127, fighter.shield, 1, 350 )
                        || matchSequence( (byte) 3, (byte) 1, (byte) 8, (byte) 127, fighter.shield, 1, 350 ) ) )
                        || ( fighter.fullscreen && fighter.mode == 23 ) || ( fighter.fullscreen && fighter.mode == 24 )
                        || ( fighter.fullscreen && fighter.mode == 25 ) ) )
                {
                    setAction( fighter, (byte) 32 );
                    fighter.speedLevel = 4;
                    fighter.showHud = true;
                    fighter.dialog = true;
                    fighter.wave = maxValue( fighter.wave, 1 );
                    fighter.enemyCount = 5000;
                    // ammo is 1, 2 or 3, following the input strength or the fullscreen mode 23,
                    // 24 or 25. timerI is fixed at 5000.
                    if( matchSequence( (byte) 3, (byte) 1, (byte) 6, (byte) 127, fighter.shield, 1, 350 )
                            || ( fighter.fullscreen && fighter.mode == 23 ) )
                    {
                        fighter.ammo = 1;
                    }
                    else if( matchSequence( (byte) 3, (byte) 1, (byte) 7, (byte) 127, fighter.shield, 1, 350 )
                            || ( fighter.fullscreen && fighter.mode == 24 ) )
                    {
                        fighter.ammo = 2;
                    }
                    else
                    {
                        fighter.ammo = 3;
                    }
                }
                else if( ( fighter.speedLevel == 0 || fighter.speedLevel == 1 )
                        && ( ( !fighter.fullscreen && matchSequence( (byte) 1, (byte) 11, (byte) 127, (byte) 127, fighter.shield, 1, 350 ) )
                        || ( fighter.fullscreen && fighter.mode == 22 ) ) )
                {
                    setAction( fighter, (byte) 33 );
                    fighter.energy = 0;
                    fighter.ammo = 1;
                    fighter.enemyCount = 0;
                    fighter.showHud = true;
                    fighter.speedLevel = 4;
                    fighter.wave = 1;
                    fighter.dialog = true;
                }
                else if( ( fighter.speedLevel == 0 || fighter.speedLevel == 1 )
                        && ( ( !fighter.fullscreen && ( matchSequence( (byte) 0, (byte) 3, (byte) 9, (byte) 127, fighter.shield, 1, 350 )
                        || matchSequence( (byte) 0, (byte) 3, (byte) 10, (byte) 127, fighter.shield, 1, 350 )
                        || matchSequence( (byte) 0, (byte) 3, (byte) 11, (byte) 127, fighter.shield, 1, 350 ) ) )
                        || ( fighter.fullscreen && fighter.mode == 26 ) || ( fighter.fullscreen && fighter.mode == 27 )
                        || ( fighter.fullscreen && fighter.mode == 28 ) ) )
                {
                    setAction( fighter, (byte) 39 );
                    fighter.wave = maxValue( fighter.wave + 7281, 7281 );
                    fighter.enemyCount = 500;
                    fighter.speedLevel = 4;
                    fighter.dialog = true;
                    fighter.showHud = true;
                    fighter.ammo = 2;
                    // ammo starts at 2 and is raised by 2 or 4 for the stronger inputs, giving 2,
                    // 4 or 6.
                    if( matchSequence( (byte) 0, (byte) 3, (byte) 10, (byte) 127, fighter.shield, 1, 350 )
                            || ( fighter.fullscreen && fighter.mode == 27 ) )
                    {
                        fighter.ammo += 2;
                    }
                    else if( matchSequence( (byte) 0, (byte) 3, (byte) 11, (byte) 127, fighter.shield, 1, 350 )
                            || ( fighter.fullscreen && fighter.mode == 28 ) )
                    {
                        fighter.ammo += 4;
                    }
                }
                break;
            case 15:
                if( ( fighter.speedLevel == 0 || fighter.speedLevel == 1 ) && fighter.stats.endY == 127
                        && ( ( !fighter.fullscreen && ( matchSequence( (byte) 3, (byte) 1, (byte) 6, (byte) 127, fighter.shield, 1000, 500 )
                        || matchSequence( (byte) 3, (byte) 1, (byte) 7, (byte) 127, fighter.shield, 1000, 500 )
                        || matchSequence( (byte) 3, (byte) 1, (byte) 8, (byte) 127, fighter.shield, 1000, 500 ) ) )
                        || ( fighter.fullscreen && fighter.mode == 20 ) ) )
                {
                    setAction( fighter, (byte) 34 );
                    fighter.speedLevel = 4;
                    fighter.showHud = true;
                    if( fighter.fullscreen )
                    {
                        // Java's % keeps the sign of the dividend. Non-negative draws give 2 or 3,
                        // but a negative odd draw gives 1.
                        fighter.ammo = nextRandomByte() % 2 + 2;
                    }
                    else
                    {
                        fighter.ammo = 1;
                    }
                    fighter.enemyCount = 0;
                    fighter.wave = 1;
                    fighter.dialog = true;
                }
                else if( fighter.speedLevel == 0 && nearHit && ( fighter.parent.speedLevel == 0 || fighter.parent.speedLevel == 1 )
                        && ( ( !fighter.fullscreen && ( matchSequence( (byte) 0, (byte) 7, (byte) 127, (byte) 127, fighter.shield, 1, 350 )
                        || matchSequence( (byte) 0, (byte) 8, (byte) 127, (byte) 127, fighter.shield, 1, 350 ) ) )
                        || ( fighter.fullscreen && fighter.mode == 19 ) ) )
                {
                    checkFacing( fighter.parent, false );
                    toggleDirection( fighter );
                    toggleDirection( fighter.parent );
                    int tmpGauge = fighter.parent.spawnTimer;
                    fighter.parent.spawnTimer = fighter.spawnTimer;
                    fighter.spawnTimer = tmpGauge;
                    setAction( fighter, (byte) 45 );
                    fighter.speedLevel = 4;
                    fighter.showHud = true;
                    fighter.enemyCount = 0;
                    setAction( fighter.parent, (byte) 27 );
                    fighter.parent.speedLevel = 4;
                    fighter.parent.enemyCount = 0;
                    fighter.parent.tutorial = false;
                    fighter.parent.dialog = true;
                    alignToAnchor( fighter, fighter.parent, 14336, -1 );
                }
                else if( fighter.speedLevel == 0 && nearHit && ( fighter.parent.speedLevel == 0 || fighter.parent.speedLevel == 1 )
                        && ( ( !fighter.fullscreen && ( matchSequence( (byte) 1, (byte) 7, (byte) 127, (byte) 127, fighter.shield, 1, 350 )
                        || matchSequence( (byte) 1, (byte) 8, (byte) 127, (byte) 127, fighter.shield, 1, 350 ) ) )
                        || ( fighter.fullscreen && fighter.mode == 18 ) ) )
                {
                    checkFacing( fighter.parent, false );
                    setAction( fighter, (byte) 45 );
                    fighter.speedLevel = 4;
                    fighter.showHud = true;
                    fighter.enemyCount = 0;
                    setAction( fighter.parent, (byte) 27 );
                    fighter.parent.speedLevel = 4;
                    fighter.parent.enemyCount = 0;
                    fighter.parent.tutorial = false;
                    fighter.parent.dialog = true;
                    alignToAnchor( fighter, fighter.parent, 14336, -1 );
                }
                else if( ( fighter.speedLevel == 0 || fighter.speedLevel == 1 ) && fighter.stats.endY == 127
                        && ( ( !fighter.fullscreen && matchSequence( (byte) 0, (byte) 1, (byte) 6, (byte) 127, fighter.shield, 1000, 500 ) )
                        || ( fighter.fullscreen && fighter.mode == 23 ) ) )
                {
                    setAction( fighter, (byte) 33 );
                    fighter.speedLevel = 4;
                    fighter.showHud = true;
                    fighter.ammo = 1;
                    fighter.enemyCount = 0;
                    fighter.stats.damage = 1500;
                }
                else if( ( fighter.speedLevel == 0 || fighter.speedLevel == 1 ) && fighter.stats.endY == 127
                        && ( ( !fighter.fullscreen && matchSequence( (byte) 0, (byte) 1, (byte) 7, (byte) 127, fighter.shield, 1000, 350 ) )
                        || ( fighter.fullscreen && fighter.mode == 24 ) ) )
                {
                    setAction( fighter, (byte) 33 );
                    fighter.speedLevel = 4;
                    fighter.showHud = true;
                    fighter.ammo = 1;
                    fighter.enemyCount = 0;
                    fighter.stats.damage = 2300;
                }
                else if( ( fighter.speedLevel == 0 || fighter.speedLevel == 1 ) && fighter.stats.endY == 127
                        && ( ( !fighter.fullscreen && matchSequence( (byte) 0, (byte) 1, (byte) 8, (byte) 127, fighter.shield, 1000, 250 ) )
                        || ( fighter.fullscreen && fighter.mode == 25 ) ) )
                {
                    setAction( fighter, (byte) 33 );
                    fighter.speedLevel = 4;
                    fighter.showHud = true;
                    fighter.ammo = 1;
                    fighter.enemyCount = 0;
                    fighter.stats.damage = 3000;
                }
                else if( ( fighter.speedLevel == 0 || fighter.speedLevel == 1 || fighter.speedLevel == 2 ) && fighter.wave < 12000
                        && ( ( !fighter.fullscreen && ( matchSequence( (byte) 0, (byte) 1, (byte) 9, (byte) 127, fighter.shield, 1000, 250 )
                        || matchSequence( (byte) 0, (byte) 1, (byte) 10, (byte) 127, fighter.shield, 1000, 250 )
                        || matchSequence( (byte) 0, (byte) 1, (byte) 11, (byte) 127, fighter.shield, 1000, 250 ) ) )
                        || ( fighter.fullscreen && fighter.mode == 21 ) ) )
                {
                    setAction( fighter, (byte) 32 );
                    fighter.speedLevel = 4;
                    fighter.showHud = true;
                    fighter.energy = 0;
                    // The step-9 input gives ammo 1. Every other way into this branch gives 2.
                    if( matchSequence( (byte) 0, (byte) 1, (byte) 9, (byte) 127, fighter.shield, 1000, 250 ) )
                    {
                        fighter.ammo = 1;
                    }
                    else
                    {
                        fighter.ammo = 2;
                    }
                }
                break;
            default:
                break;
        }
        // Any special move started above ends the call here. An input fighter clears the queue
        // unless resetQueue was turned off, then stores the count taken before the switch. A
        // fullscreen fighter drops its mode to 127 so a fresh one can be chosen.
        if( fighter.showHud )
        {
            if( !fighter.fullscreen )
            {
                if( resetQueue )
                {
                    resetNoteQueue();
                }
                fighter.difficulty = noteCount;
                return;
            }
            fighter.mode = 127;
            return;
        }
        // The plain moves below run only when no special move above started. Across the three
        // speedLevel blocks, input glyphs 6 to 11 line up with fullscreen modes 0 to 5 at
        // speedLevel 0, modes 6 to 11 at speedLevel 1, and modes 12 to 17 at speedLevel 2. The six
        // actions differ per block: 2, 3, 4, 14, 15, 16 at speedLevel 0; 11, 12, 13, 17, 18, 19 at
        // speedLevel 1; and 21 to 26 at speedLevel 2.
        if( fighter.speedLevel == 5 )
        {
            if( fighter.frame == 27 || fighter.frame == 28 || fighter.frame == 7 || fighter.frame == 6 )
            {
                // For an input fighter, ammoType follows the glyph on the shield's own side: glyph
                // 0 with shield 0, or glyph 1 with shield 1. Fullscreen fighters always get 1
                // here.
                if( fighter.fullscreen || !fighter.fullscreen && ( fighter.shield == 0 && isGlyphReady( 0 ) || fighter.shield == 1 && isGlyphReady( 1 ) ) )
                {
                    fighter.ammoType = 1;
                }
                // Frames 7 and 6 swap into each other: action 6 from frame 7, action 7 from frame
                // 6. The fullscreen test reads moveTable only when mode is not 127, so 127 is
                // never used as an index.
                if( fighter.frame == 7 && ( !fighter.fullscreen && isGlyphReady( 3 )
                        || fighter.fullscreen && fighter.mode != 127 && fighter.bitmap[fighter.mode][1] == 1 ) )
                {
                    setAction( fighter, (byte) 6 );
                    fighter.showHud = true;
                }
                else if( fighter.frame == 6 && ( !fighter.fullscreen && isGlyphReady( 3 )
                        || fighter.fullscreen && fighter.mode != 127 && fighter.bitmap[fighter.mode][1] == 0 ) )
                {
                    setAction( fighter, (byte) 7 );
                    fighter.showHud = true;
                }
            }
        }
        else if( fighter.speedLevel == 2 )
        {
            // While timerJ is non-negative and wave is at most 25000, no button is taken. The
            // fighter is held in action 20 unless its frame is already in 32..41.
            if( fighter.bulletCount >= 0 && fighter.wave <= 25000 )
            {
                if( fighter.frame < 32 || fighter.frame > 41 )
                {
                    setAction( fighter, (byte) 20 );
                }
            }
            else if( !fighter.fullscreen && isGlyphReady( 6 ) || fighter.fullscreen && fighter.mode == 12 )
            {
                setAction( fighter, (byte) 21 );
                fighter.showHud = true;
                fighter.mode = 127;
            }
            else if( !fighter.fullscreen && isGlyphReady( 7 ) || fighter.fullscreen && fighter.mode == 13 )
            {
                setAction( fighter, (byte) 22 );
                fighter.showHud = true;
                fighter.mode = 127;
            }
            else if( !fighter.fullscreen && isGlyphReady( 8 ) || fighter.fullscreen && fighter.mode == 14 )
            {
                setAction( fighter, (byte) 23 );
                fighter.showHud = true;
                fighter.mode = 127;
            }
            else if( !fighter.fullscreen && isGlyphReady( 9 ) || fighter.fullscreen && fighter.mode == 15 )
            {
                setAction( fighter, (byte) 24 );
                fighter.showHud = true;
                fighter.mode = 127;
            }
            else if( !fighter.fullscreen && isGlyphReady( 10 ) || fighter.fullscreen && fighter.mode == 16 )
            {
                setAction( fighter, (byte) 25 );
                fighter.showHud = true;
                fighter.mode = 127;
            }
            else if( !fighter.fullscreen && isGlyphReady( 11 ) || fighter.fullscreen && fighter.mode == 17 )
            {
                setAction( fighter, (byte) 26 );
                fighter.showHud = true;
                fighter.mode = 127;
            }
        }
        else if( fighter.speedLevel == 1 )
        {
            // From frame 5, glyph 2 sets only timerJ and leaves timerI as it was.
            if( fighter.frame == 5 && !fighter.fullscreen && isGlyphReady( 2 ) )
            {
                setAction( fighter, (byte) 9 );
                fighter.bulletCount = animFrames2[fighter.dir][4];
            }
            else if( fighter.frame == 5 && ( !fighter.fullscreen && isGlyphReady( 5 ) || fighter.fullscreen && fighter.mode == 33 ) )
            {
                // shield picks the column. Shield 0 uses column 2 for glyph 5 and column 3 for
                // glyph 4; shield 1 uses the reverse.
                setAction( fighter, (byte) 9 );
                if( fighter.shield == 0 )
                {
                    fighter.enemyCount = animFrames2[fighter.dir][2];
                }
                else
                {
                    fighter.enemyCount = animFrames2[fighter.dir][3];
                }
                fighter.bulletCount = animFrames2[fighter.dir][4];
            }
            else if( fighter.frame == 5 && ( !fighter.fullscreen && isGlyphReady( 4 ) || fighter.fullscreen && fighter.mode == 32 ) )
            {
                setAction( fighter, (byte) 9 );
                if( fighter.shield == 0 )
                {
                    fighter.enemyCount = animFrames2[fighter.dir][3];
                }
                else
                {
                    fighter.enemyCount = animFrames2[fighter.dir][2];
                }
                fighter.bulletCount = animFrames2[fighter.dir][4];
            }
            else if( fighter.fullscreen && fighter.frame == 5 && fighter.mode != 127 && fighter.bitmap[fighter.mode][1] == 2 )
            {
                setAction( fighter, (byte) 9 );
                fighter.enemyCount = animFrames2[fighter.dir][2];
                fighter.bulletCount = animFrames2[fighter.dir][4];
            }
            else if( !fighter.fullscreen && isGlyphReady( 6 ) || fighter.fullscreen && fighter.mode == 6 )
            {
                setAction( fighter, (byte) 11 );
                fighter.showHud = true;
                fighter.mode = 127;
                fighter.enemyCount = 0;
            }
            else if( !fighter.fullscreen && isGlyphReady( 7 ) || fighter.fullscreen && fighter.mode == 7 )
            {
                setAction( fighter, (byte) 12 );
                fighter.showHud = true;
                fighter.mode = 127;
                fighter.enemyCount = 0;
            }
            else if( !fighter.fullscreen && isGlyphReady( 8 ) || fighter.fullscreen && fighter.mode == 8 )
            {
                setAction( fighter, (byte) 13 );
                fighter.showHud = true;
                fighter.mode = 127;
                fighter.enemyCount = 0;
            }
            else if( !fighter.fullscreen && isGlyphReady( 9 ) || fighter.fullscreen && fighter.mode == 9 )
            {
                setAction( fighter, (byte) 17 );
                fighter.showHud = true;
                fighter.mode = 127;
                fighter.enemyCount = 0;
            }
            else if( !fighter.fullscreen && isGlyphReady( 10 ) || fighter.fullscreen && fighter.mode == 10 )
            {
                setAction( fighter, (byte) 18 );
                fighter.showHud = true;
                fighter.mode = 127;
                fighter.enemyCount = 0;
            }
            else if( !fighter.fullscreen && isGlyphReady( 11 ) || fighter.fullscreen && fighter.mode == 11 )
            {
                setAction( fighter, (byte) 19 );
                fighter.showHud = true;
                fighter.mode = 127;
                fighter.enemyCount = 0;
            }
            else if( fighter.frame == 5 && ( aiLevel == 1 && ( isGlyphReady( 1 ) || isGlyphReady( 0 ) )
                    || !fighter.fullscreen && ( isGlyphReady( 3 ) || fighter.shield == 0 && isGlyphReady( 1 ) || fighter.shield == 1 && isGlyphReady( 0 ) )
                    || fighter.fullscreen && fighter.mode != 127 && fighter.bitmap[fighter.mode][1] == 0 ) )
            {
                setAction( fighter, (byte) 10 );
                fighter.enemyCount = 0;
                if( isGlyphReady( 3 ) )
                {
                    fighter.showHud = true;
                }
            }
            else if( !fighter.fullscreen && isGlyphReady( 0 ) )
            {
                fighter.enemyCount = 0;
                setAction( fighter, (byte) 5 );
                if( fighter.shield == 0 )
                {
                    fighter.ammoType = 1;
                }
            }
            else if( !fighter.fullscreen && isGlyphReady( 1 ) )
            {
                fighter.enemyCount = 0;
                setAction( fighter, (byte) 5 );
                if( fighter.shield == 1 )
                {
                    fighter.ammoType = 1;
                }
            }
            else
            {
                setAction( fighter, (byte) 5 );
                fighter.enemyCount = 0;
                if( fighter.fullscreen )
                {
                    fighter.ammoType = 1;
                }
            }
        }
        else if( fighter.speedLevel == 0 )
        {
            // Frame 7 keeps its current timerI. Frames 0 and 1 take it from animFrames2: column 1
            // when glyph 0 meets shield 0, and column 0 when it meets shield 1. Glyph 1 reverses
            // the columns.
            if( ( fighter.frame == 1 || fighter.frame == 0 || fighter.frame == 7 )
                    && ( !fighter.fullscreen && isGlyphReady( 0 ) || fighter.fullscreen && fighter.mode == 30 ) )
            {
                if( fighter.shield == 0 )
                {
                    if( fighter.frame != 7 )
                    {
                        fighter.enemyCount = animFrames2[fighter.dir][1];
                    }
                    fighter.ammoType = 1;
                }
                else
                {
                    if( fighter.frame != 7 )
                    {
                        fighter.enemyCount = animFrames2[fighter.dir][0];
                    }
                    if( fighter.fullscreen )
                    {
                        fighter.ammoType = 1;
                    }
                }
                setAction( fighter, (byte) 1 );
            }
            else if( ( fighter.frame == 1 || fighter.frame == 0 || fighter.frame == 7 )
                    && ( !fighter.fullscreen && isGlyphReady( 1 ) || fighter.fullscreen && fighter.mode == 31 ) )
            {
                if( fighter.shield == 0 )
                {
                    if( fighter.frame != 7 )
                    {
                        fighter.enemyCount = animFrames2[fighter.dir][0];
                    }
                    if( fighter.fullscreen )
                    {
                        fighter.ammoType = 1;
                    }
                }
                else
                {
                    if( fighter.frame != 7 )
                    {
                        fighter.enemyCount = animFrames2[fighter.dir][1];
                    }
                    fighter.ammoType = 1;
                }
                setAction( fighter, (byte) 1 );
            }
            else if( !fighter.fullscreen && isGlyphReady( 6 ) || fighter.fullscreen && fighter.mode == 0 )
            {
                setAction( fighter, (byte) 2 );
                fighter.enemyCount = 0;
                fighter.showHud = true;
                fighter.mode = 127;
            }
            else if( !fighter.fullscreen && isGlyphReady( 7 ) || fighter.fullscreen && fighter.mode == 1 )
            {
                setAction( fighter, (byte) 3 );
                fighter.enemyCount = 0;
                fighter.showHud = true;
                fighter.mode = 127;
            }
            else if( !fighter.fullscreen && isGlyphReady( 8 ) || fighter.fullscreen && fighter.mode == 2 )
            {
                setAction( fighter, (byte) 4 );
                fighter.showHud = true;
                fighter.mode = 127;
                fighter.enemyCount = 0;
            }
            else if( !fighter.fullscreen && isGlyphReady( 9 ) || fighter.fullscreen && fighter.mode == 3 )
            {
                setAction( fighter, (byte) 14 );
                fighter.showHud = true;
                fighter.mode = 127;
                fighter.enemyCount = 0;
            }
            else if( !fighter.fullscreen && isGlyphReady( 10 ) || fighter.fullscreen && fighter.mode == 4 )
            {
                setAction( fighter, (byte) 15 );
                fighter.showHud = true;
                fighter.mode = 127;
                fighter.enemyCount = 0;
            }
            else if( !fighter.fullscreen && isGlyphReady( 11 ) || fighter.fullscreen && fighter.mode == 5 )
            {
                setAction( fighter, (byte) 16 );
                fighter.showHud = true;
                fighter.mode = 127;
                fighter.enemyCount = 0;
            }
            else if( ( fighter.frame == 0 || fighter.frame == 1 ) && !fighter.fullscreen && isGlyphReady( 2 ) )
            {
                setAction( fighter, (byte) 9 );
                fighter.enemyCount = 0;
                fighter.bulletCount = animFrames2[fighter.dir][4];
            }
            else if( ( fighter.frame == 0 || fighter.frame == 1 )
                    && ( !fighter.fullscreen && isGlyphReady( 5 ) || fighter.fullscreen && fighter.mode == 33 ) )
            {
                setAction( fighter, (byte) 9 );
                if( fighter.shield == 0 )
                {
                    fighter.enemyCount = animFrames2[fighter.dir][2];
                }
                else
                {
                    fighter.enemyCount = animFrames2[fighter.dir][3];
                }
                fighter.bulletCount = animFrames2[fighter.dir][4];
            }
            else if( ( fighter.frame == 0 || fighter.frame == 1 )
                    && ( !fighter.fullscreen && isGlyphReady( 4 ) || fighter.fullscreen && fighter.mode == 32 ) )
            {
                setAction( fighter, (byte) 9 );
                if( fighter.shield == 0 )
                {
                    fighter.enemyCount = animFrames2[fighter.dir][3];
                }
                else
                {
                    fighter.enemyCount = animFrames2[fighter.dir][2];
                }
                fighter.bulletCount = animFrames2[fighter.dir][4];
            }
            else if( ( fighter.frame == 0 || fighter.frame == 1 )
                    && ( !fighter.fullscreen && isGlyphReady( 3 )
                    || fighter.fullscreen && fighter.mode != 127 && fighter.bitmap[fighter.mode][1] == 1 ) )
            {
                // Unlike the action 9 branches around it, action 8 marks the fighter busy.
                setAction( fighter, (byte) 8 );
                fighter.showHud = true;
                fighter.enemyCount = 0;
            }
            else if( fighter.fullscreen && fighter.frame == 0 && fighter.mode != 127 && fighter.bitmap[fighter.mode][1] == 2 )
            {
                setAction( fighter, (byte) 9 );
                fighter.enemyCount = animFrames2[fighter.dir][2];
                fighter.bulletCount = animFrames2[fighter.dir][4];
            }
            else
            {
                // Fallback when nothing else matched: action 0 with timerI cleared. A fullscreen
                // fighter also gets ammoType 1 here.
                fighter.enemyCount = 0;
                setAction( fighter, (byte) 0 );
                if( fighter.fullscreen )
                {
                    fighter.ammoType = 1;
                }
            }
        }
        if( fighter.fullscreen )
        {
            // Outside frames 0, 1, 5, 6, 7, 27 and 28, ammoType is forced back to 0, whatever the
            // blocks above set.
            if( fighter.frame != 0 && fighter.frame != 1 && fighter.frame != 27 && fighter.frame != 28
                    && fighter.frame != 5 && fighter.frame != 7 && fighter.frame != 6 )
            {
                fighter.ammoType = 0;
                return;
            }
            // ammoType ends at 0 only when all of these hold: mode is 32 or 33, the opponent's
            // stats.endY is not 127, absValue of the gap between spawnTimer and the opponent's
            // stats.posX is strictly between 15000 and 40000, and the fighter sits on the side the
            // opponent's facing points to (facing 0 with spawnTimer above posX, or facing 1 with
            // it below). Any other case sets 1. Example: posX 50000, spawnTimer 70000 and facing 0
            // give a gap of 20000 and leave ammoType 0. With spawnTimer 92000 the gap is 42000 and
            // ammoType becomes 1.
            if( fighter.mode != 32 && fighter.mode != 33 || fighter.parent.stats.endY == 127
                    || absValue( fighter.parent.stats.lifetime - fighter.spawnTimer ) <= 15000
                    || absValue( fighter.parent.stats.lifetime - fighter.spawnTimer ) >= 40000
                    || ( fighter.parent.stats.kind != 0 || fighter.spawnTimer <= fighter.parent.stats.lifetime )
                    && ( fighter.parent.stats.kind != 1 || fighter.spawnTimer >= fighter.parent.stats.lifetime ) )
            {
                fighter.ammoType = 1;
                return;
            }
            fighter.ammoType = 0;
            return;
        }
        // Only input fighters reach this point. One that started a plain move stores the queue
        // count but keeps the queue; only the special moves clear it.
        if( fighter.showHud )
        {
            fighter.difficulty = noteCount;
        }
    }
}
