/**
 * Plain record of screen position, animation frame, motion, facing and reach.
 */
public final class Frame {
	int screenX, screenY, animation, frame, progress, velocity, posX;
	byte facing;
	int reachX; 

}
