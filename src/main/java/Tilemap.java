/**
 * Plain record; cells and grid stay null until assigned, and the numbers start at zero.
 */
public final class Tilemap {
	short[] cells;
	short[][] grid;
	int mapWidth, mapHeight, tileSize;
	int scrollX, scrollY, layer, count, tileCount;
	long lastUpdate, nextUpdate;

}
