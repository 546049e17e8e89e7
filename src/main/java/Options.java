/**
 * Plain record; every value starts at zero and inWorldUnits starts false.
 */
public final class Options{
	int x, y;
	int animation;
	int frameCount, frame, controlScheme, saveSlot;
	boolean inWorldUnits;
}
