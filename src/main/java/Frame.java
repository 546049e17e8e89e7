/**
 * Plain record with no behaviour; every field starts at zero.
 */
public final class Frame {
	int startX, startY, endX, endY, speed, damage, lifetime;
	byte kind;
	int colour; 

}
