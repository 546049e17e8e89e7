public final class Flags {
	boolean[] partShown;
	boolean hitFromRight;
	long shakeTime;
	int meter0, meter1, meter2, meter3;

	public Flags() {
		// Fixed at 18 part slots, all false; any other index throws.
		partShown =  new boolean[18];
	}
}
