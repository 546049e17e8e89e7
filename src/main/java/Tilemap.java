/**
 * Plain record; frameIds and frameRects stay null until assigned, and the numbers start at zero.
 */
public final class Tilemap {
	short[] frameIds;
	short[][] frameRects;
	int x, y, velocityX;
	int velocityY, kind, frame, framesLeft, frameCount;
	long frameTime, frameDuration;

}
