/**
 * Plain record of a player's position, motion, coins, damage, rolling and pausing.
 */
public final class PlayerState{
	int posX, altitude, velocityX, coins;
	long rollTime, contactTime;
	boolean struck;
	int damage, rollStage, fallSpeed;
	boolean paused;
	long pauseTime;
	boolean active;
}
