public final class GameEngine {

	int frame;

	int tick;

	int phase;
	byte state;
	boolean ready;

	int score;
	int lives;
	int wave;

	int spawnTimer;
	int cooldown;

	byte dir;
	byte mood;
	byte speedLevel;
	int enemyCount;
	int bulletCount;

	byte shield;
	int energy;
	int ammo;
	byte ammoType;
	byte weapon;
	int combo;
	int maxCombo;
	// rounds won in the current match
	int wins;

	Options settings = new Options();

	Frame stats;

	Snapshot[] entities;
	int cameraX;
	byte cameraDir;

	GameEngine parent;
	long startTime;
	int pending;
	long lastTime;

	int[] history;
	boolean showHud;
	boolean muted;
	boolean paused;
	boolean gameOver;
	boolean victory;
	boolean debug;
	boolean vibrate;
	boolean tutorial;
	boolean hint;
	boolean menu;
	boolean dialog;
	boolean loading;
	boolean saving;
	boolean cheats;
	boolean invincible;
	boolean fastMode;
	boolean slowMode;
	// set on the target of a projectile that connects
	boolean wasHit;
	int difficulty;
	int level;
	long elapsed;
	byte mode;
	boolean fullscreen;

	short[][] mapA;
	short[][] mapB;
	short[][] mapC;
	short[][] mapD;
	short[][] mapE;
	byte[][] bitmap;

	/**
	 * Only stats, entities and history are allocated here; the map arrays and bitmap stay null.
	 */
	public GameEngine(GameController controller) {
		stats = new Frame();
		// Three slots, all null; each Snapshot must be created before its fields are used.
		entities =  new Snapshot[3];
		history = new int[3];
	}
}
