/**
 * Plain record; the counters start at zero and airborne starts false.
 */
public final class Timer{
	int key, heldTime;
	long pressTime;
	boolean airborne;

}
