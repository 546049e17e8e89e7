/**
 * Holds one fighter's state: position, motion, stance, health, round wins, hit and mode flags, AI
 * timing, data tables and a link to the opponent. It has no methods. Only the projectile, three
 * debris slots, three star phases and the hit effect are created with it.
 */
public final class GameEngine {

	int action;

	int step;

	int lastStep;
	byte stepDirection;
	boolean ready;

	int screenX;
	int screenY;
	int altitude;

	int posX;
	int stepProgress;

	byte character;
	byte playerIndex;
	byte stance;
	int velocityX;
	int velocityY;

	byte facing;
	int loopCount;
	int loopLimit;
	byte guardIntent;
	byte guardState;
	int health;
	int damageTrail;
	// rounds won in the current match
	int wins;

	Options hitEffect = new Options();

	Frame projectile;

	/**
	 * Three slots, each null until a Snapshot is assigned.
	 */
	Snapshot[] debris;
	int cameraX;
	byte shownFacing;

	/**
	 * Null until another fighter is assigned.
	 */
	GameEngine opponent;
	long lastHurtTime;
	int comboDamage;
	long dizzyTime;

	int[] starPhases;
	boolean busy;
	boolean attackConnected;
	boolean airHitLanded;
	boolean groundHitLanded;
	boolean otherHitLanded;
	boolean smallBounce;
	boolean bigBounce;
	boolean tutorial;
	boolean pushable;
	boolean thrown;
	boolean held;
	boolean loading;
	boolean saving;
	boolean cheats;
	boolean firstStep;
	boolean fastMode;
	boolean leftOfOpponent;
	// set on the target of a projectile that connects
	boolean wasHit;
	int attackKey;
	int spriteTop;
	long lastDecisionTime;
	byte aiMove;
	boolean cpuControlled;

	short[][] actions;
	short[][] frameBoxes;
	short[][] boxes;
	short[][] backgroundFills;
	short[][] backgroundTiles;
	byte[][] aiMoves;

	/**
	 * Only projectile, debris and starPhases are allocated here; the tables stay null.
	 */
	public GameEngine(GameController controller) {
		projectile = new Frame();
		debris =  new Snapshot[3];
		starPhases = new int[3];
	}
}
