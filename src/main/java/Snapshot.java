/**
 * Plain record of package-private fields with no behaviour; all start at zero.
 */
public final class Snapshot {
	int left, top, right, bottom, index;
	long stamp;
}
