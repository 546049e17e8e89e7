/**
 * Plain record; all flags start false and all counters at zero.
 */
public final class PlayerState{
	int hp, maxHp, ammo, coins;
	long startTime, endTime;
	boolean alive;
	int xp, stage, combo;
	boolean paused;
	long pauseTime;
	boolean won;
}
