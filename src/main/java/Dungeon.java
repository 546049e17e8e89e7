/**
 * Plain record; items stays null until an array is assigned.
 */
public final class Dungeon {
	TextBuffer[] items;
	int itemCount, selection, scrollTop, pageSize;

}
