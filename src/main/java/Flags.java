public final class Flags {
	boolean[] keys;
	boolean dirty;
	long seed;
	int mode, lives, score, level;

	public Flags() {
		// Fixed at 18 key slots, all false; any other index throws.
		keys =  new boolean[18];
	}
}
