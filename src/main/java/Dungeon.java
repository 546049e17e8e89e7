/**
 * Plain record; rooms stays null until an array is assigned.
 */
public final class Dungeon {
	TextBuffer[] rooms;
	int roomCount, depth, width, height;

}
