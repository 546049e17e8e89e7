/**
 * Plain record of position, frame, vertical motion, altitude and start time.
 */
public final class Snapshot {
	int x, y, frame, velocityY, altitude;
	long startTime;
}
