/**
 * Plain record; the counters start at zero and running starts false.
 */
public final class Timer{
	int count, limit;
	long elapsedMs;
	boolean running;

}
