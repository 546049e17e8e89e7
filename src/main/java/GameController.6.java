import java.io.DataInputStream;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.PlayerListener;

public final class GameController extends GameCanvas implements Runnable, PlayerListener {
	private static String version = "v1.0.1";

	private static short[][] frameTable = new short[0][];

	private static short[] idleFrames = { 0, 5, 6, 7 };
	private static short[] altTileIndexes = { 8, 9 };

	private static short[][] animTable = new short[0][];

	private static String[] characterNames = { "ryu", "ken", "ehonda", "chunli", "blanka", "zangief", "guile", "dhalsim",
			"balrog", "vega", "sagat", "bison", "cammy", "thawk", "long", "dj" };

	private static int stageIndex = 0;

	private static byte[] blockTypes = { 0x05, 0x08, 0x07 };
	private static byte[] keyActions;
	private static short[] bonusTable;

	private Graphics screenGraphics;

	private int chainScore;
	private int comboCount;
	private int bonusPoints2;
	private int score3;
	private boolean drawingToBuffer;

	private Runtime runtime = Runtime.getRuntime();

	private int screenWidth;
	private int centerX;
	private int screenHeight;
	private int centerY;
	private int cameraX2;
	private int hitX;

	private Dungeon[] sprites;
	private byte[] dataBytes;
	private Image[] cachedImages = new Image[20];
	private boolean attacking;
	private long stateStart;

	private GameEngine player = new GameEngine(this);

	private GameEngine player2 = new GameEngine(this);

	private int bonusPoints;

	private int state;
	private int stageWidth;
	private int viewHeight;
	private int fadeCounter;
	private boolean buttonHeld;
	private boolean confirmPressed;

	private boolean imagesLoaded = false;
	private int imageCount = 4;
	/**
	 * This relies on imageCount being declared and set first, since instance fields initialize in
	 * textual order. If it were moved below, the array would have length 0.
	 */
	private Image[] iconImages = new Image[imageCount];
	private String[] labels;
	private String[] hintLabels;
	private String[] altImageNames;
	private String[][] bootText;

	private byte langIndex = 0;

	private boolean hasBonusSlot = true;
	private int displayMode = 0;
	private long currentTime2;

	private void loadMenuLayout() {
		copyToBuffer(sprites[0].rooms[0].chars, labels[9]);
		sprites[0].rooms[0].align = 1;
		sprites[0].rooms[0].fontSize = 0;

		copyToBuffer(sprites[0].rooms[1].chars, labels[11]);
		sprites[0].rooms[1].align = 27;
		sprites[0].rooms[1].fontSize = 0;

		if (!hasBonusSlot) {
			copyToBuffer(sprites[0].rooms[6].chars, labels[17]);
			sprites[0].rooms[6].align = 27;
			sprites[0].rooms[6].fontSize = 0;
		}
		copyToBuffer(sprites[0].rooms[2].chars, labels[13]);
		sprites[0].rooms[2].align = 2;
		sprites[0].rooms[2].fontSize = 0;

		copyToBuffer(sprites[0].rooms[3].chars, labels[14]);
		sprites[0].rooms[3].align = 27;
		sprites[0].rooms[3].fontSize = 0;

		copyToBuffer(sprites[0].rooms[4].chars, labels[15]);
		sprites[0].rooms[4].align = 3;
		sprites[0].rooms[4].fontSize = 0;

		copyToBuffer(sprites[0].rooms[5].chars, labels[16]);
		sprites[0].rooms[5].align = 4;
		sprites[0].rooms[5].fontSize = 0;

		// With displayMode 0 this fills room 7 and with 1 it fills room 6. When hasBonusSlot is
		// false and displayMode is 1, this overwrites the labels[17] entry written into room 6
		// above.
		copyToBuffer(sprites[0].rooms[7 - displayMode].chars, labels[18]);
		sprites[0].rooms[7 - displayMode].align = 27;
		sprites[0].rooms[7 - displayMode].fontSize = 0;

		copyToBuffer(sprites[1].rooms[0].chars, labels[21]);
		sprites[1].rooms[0].align = 27;
		sprites[1].rooms[0].fontSize = 0;
		copyToBuffer(sprites[1].rooms[1].chars, labels[22]);
		sprites[1].rooms[1].align = 27;
		sprites[1].rooms[1].fontSize = 0;
		copyToBuffer(sprites[1].rooms[2].chars, labels[23]);
		sprites[1].rooms[2].align = 0;
		sprites[1].rooms[2].fontSize = 0;

		copyToBuffer(sprites[2].rooms[0].chars, labels[31]);
		sprites[2].rooms[0].align = 27;
		sprites[2].rooms[0].fontSize = 7;
		sprites[2].rooms[0].spacing = dataBytes[55];
		copyToBuffer(sprites[2].rooms[1].chars, labels[32]);
		sprites[2].rooms[1].align = 27;
		sprites[2].rooms[1].fontSize = 2;
		sprites[2].rooms[1].spacing = dataBytes[60];

		copyToBuffer(sprites[2].rooms[4].chars, labels[35]);
		sprites[2].rooms[4].align = 25;
		sprites[2].rooms[4].fontSize = 0;
		copyToBuffer(sprites[2].rooms[5].chars, labels[36]);
		sprites[2].rooms[5].align = 27;
		sprites[2].rooms[5].fontSize = 0;
		copyToBuffer(sprites[2].rooms[2].chars, labels[33]);
		sprites[2].rooms[2].align = 27;
		sprites[2].rooms[2].fontSize = 2;
		sprites[2].rooms[2].spacing = dataBytes[61];

		copyToBuffer(sprites[2].rooms[3].chars, labels[34]);
		sprites[2].rooms[3].align = 27;
		sprites[2].rooms[3].fontSize = 5;
		sprites[2].rooms[3].spacing = dataBytes[62];
		copyToBuffer(sprites[2].rooms[6].chars, labels[23]);
		sprites[2].rooms[6].align = 0;
		sprites[2].rooms[6].fontSize = 0;

		copyToBuffer(sprites[25].rooms[0].chars, bootText[0][0]);
		sprites[25].rooms[0].align = 27;
		sprites[25].rooms[0].fontSize = 0;
		copyToBuffer(sprites[25].rooms[1].chars, bootText[1][0]);
		sprites[25].rooms[1].align = 27;
		sprites[25].rooms[1].fontSize = 0;
		copyToBuffer(sprites[25].rooms[2].chars, bootText[2][0]);
		sprites[25].rooms[2].align = 27;
		sprites[25].rooms[2].fontSize = 0;
		copyToBuffer(sprites[25].rooms[3].chars, bootText[3][0]);
		sprites[25].rooms[3].align = 27;
		sprites[25].rooms[3].fontSize = 0;
		copyToBuffer(sprites[25].rooms[4].chars, bootText[4][0]);
		sprites[25].rooms[4].align = 27;
		sprites[25].rooms[4].fontSize = 0;
		copyToBuffer(sprites[25].rooms[5].chars, labels[23]);
		sprites[25].rooms[5].align = 2;
		sprites[25].rooms[5].fontSize = 0;

		copyToBuffer(sprites[3].rooms[0].chars, labels[37]);
		sprites[3].rooms[0].align = 6;
		sprites[3].rooms[0].fontSize = 0;
		copyToBuffer(sprites[3].rooms[1].chars, labels[38]);
		sprites[3].rooms[1].align = 7;
		sprites[3].rooms[1].fontSize = 0;
		copyToBuffer(sprites[3].rooms[2].chars, labels[39]);
		sprites[3].rooms[2].align = 8;
		sprites[3].rooms[2].fontSize = 0;
		copyToBuffer(sprites[3].rooms[3].chars, "RYU");
		sprites[3].rooms[3].align = 9;
		sprites[3].rooms[3].fontSize = 0;
		copyToBuffer(sprites[3].rooms[4].chars, "KEN");
		sprites[3].rooms[4].align = 10;
		sprites[3].rooms[4].fontSize = 0;
		copyToBuffer(sprites[3].rooms[5].chars, "E.HONDA");
		sprites[3].rooms[5].align = 11;
		sprites[3].rooms[5].fontSize = 0;
		copyToBuffer(sprites[3].rooms[6].chars, "CHUN LI");
		sprites[3].rooms[6].align = 12;
		sprites[3].rooms[6].fontSize = 0;
		copyToBuffer(sprites[3].rooms[7].chars, "BLANKA");
		sprites[3].rooms[7].align = 13;
		sprites[3].rooms[7].fontSize = 0;
		copyToBuffer(sprites[3].rooms[8].chars, "ZANGIEF");
		sprites[3].rooms[8].align = 14;
		sprites[3].rooms[8].fontSize = 0;
		copyToBuffer(sprites[3].rooms[9].chars, "GUILE");
		sprites[3].rooms[9].align = 15;
		sprites[3].rooms[9].fontSize = 0;
		copyToBuffer(sprites[3].rooms[10].chars, "DHALSIM");
		sprites[3].rooms[10].align = 16;
		sprites[3].rooms[10].fontSize = 0;
		copyToBuffer(sprites[3].rooms[11].chars, "BALROG");
		sprites[3].rooms[11].align = 17;
		sprites[3].rooms[11].fontSize = 0;
		copyToBuffer(sprites[3].rooms[12].chars, "VEGA");
		sprites[3].rooms[12].align = 18;
		sprites[3].rooms[12].fontSize = 0;
		copyToBuffer(sprites[3].rooms[13].chars, "SAGAT");
		sprites[3].rooms[13].align = 19;
		sprites[3].rooms[13].fontSize = 0;
		copyToBuffer(sprites[3].rooms[14].chars, "M.BISON");
		sprites[3].rooms[14].align = 20;
		sprites[3].rooms[14].fontSize = 0;
		copyToBuffer(sprites[3].rooms[15].chars, "CAMMY");
		sprites[3].rooms[15].align = 21;
		sprites[3].rooms[15].fontSize = 0;
		copyToBuffer(sprites[3].rooms[16].chars, "T.HAWK");
		sprites[3].rooms[16].align = 22;
		sprites[3].rooms[16].fontSize = 0;
		copyToBuffer(sprites[3].rooms[17].chars, "FEI LONG");
		sprites[3].rooms[17].align = 23;
		sprites[3].rooms[17].fontSize = 0;
		copyToBuffer(sprites[3].rooms[18].chars, "DEE JAY");
		sprites[3].rooms[18].align = 24;
		sprites[3].rooms[18].fontSize = 0;
		copyToBuffer(sprites[3].rooms[19].chars, labels[23]);
		sprites[3].rooms[19].align = 0;
		sprites[3].rooms[19].fontSize = 0;

		copyToBuffer(sprites[6].rooms[0].chars, labels[23]);
		sprites[6].rooms[0].align = 3;
		sprites[6].rooms[0].fontSize = 0;
		copyToBuffer(sprites[7].rooms[0].chars, labels[23]);
		sprites[7].rooms[0].align = 3;
		sprites[7].rooms[0].fontSize = 0;
		copyToBuffer(sprites[8].rooms[0].chars, labels[23]);
		sprites[8].rooms[0].align = 3;
		sprites[8].rooms[0].fontSize = 0;
		copyToBuffer(sprites[9].rooms[0].chars, labels[23]);
		sprites[9].rooms[0].align = 3;
		sprites[9].rooms[0].fontSize = 0;
		copyToBuffer(sprites[10].rooms[0].chars, labels[23]);
		sprites[10].rooms[0].align = 3;
		sprites[10].rooms[0].fontSize = 0;
		copyToBuffer(sprites[11].rooms[0].chars, labels[23]);
		sprites[11].rooms[0].align = 3;
		sprites[11].rooms[0].fontSize = 0;
		copyToBuffer(sprites[12].rooms[0].chars, labels[23]);
		sprites[12].rooms[0].align = 3;
		sprites[12].rooms[0].fontSize = 0;
		copyToBuffer(sprites[13].rooms[0].chars, labels[23]);
		sprites[13].rooms[0].align = 3;
		sprites[13].rooms[0].fontSize = 0;
		copyToBuffer(sprites[14].rooms[0].chars, labels[23]);
		sprites[14].rooms[0].align = 3;
		sprites[14].rooms[0].fontSize = 0;
		copyToBuffer(sprites[15].rooms[0].chars, labels[23]);
		sprites[15].rooms[0].align = 3;
		sprites[15].rooms[0].fontSize = 0;
		copyToBuffer(sprites[16].rooms[0].chars, labels[23]);
		sprites[16].rooms[0].align = 3;
		sprites[16].rooms[0].fontSize = 0;
		copyToBuffer(sprites[17].rooms[0].chars, labels[23]);
		sprites[17].rooms[0].align = 3;
		sprites[17].rooms[0].fontSize = 0;
		copyToBuffer(sprites[18].rooms[0].chars, labels[23]);
		sprites[18].rooms[0].align = 3;
		sprites[18].rooms[0].fontSize = 0;
		copyToBuffer(sprites[19].rooms[0].chars, labels[23]);
		sprites[19].rooms[0].align = 3;
		sprites[19].rooms[0].fontSize = 0;
		copyToBuffer(sprites[20].rooms[0].chars, labels[23]);
		sprites[20].rooms[0].align = 3;
		sprites[20].rooms[0].fontSize = 0;
		copyToBuffer(sprites[21].rooms[0].chars, labels[23]);
		sprites[21].rooms[0].align = 3;
		sprites[21].rooms[0].fontSize = 0;
		copyToBuffer(sprites[22].rooms[0].chars, labels[23]);
		sprites[22].rooms[0].align = 3;
		sprites[22].rooms[0].fontSize = 0;
		copyToBuffer(sprites[23].rooms[0].chars, labels[23]);
		sprites[23].rooms[0].align = 3;
		sprites[23].rooms[0].fontSize = 0;
		copyToBuffer(sprites[24].rooms[0].chars, labels[23]);
		sprites[24].rooms[0].align = 3;
		sprites[24].rooms[0].fontSize = 0;

		copyToBuffer(sprites[4].rooms[0].chars, labels[23]);
		sprites[4].rooms[0].align = 0;
		sprites[4].rooms[0].fontSize = 0;

		// Allocate option-line buffers for every entry that has option lines
		for (int i = 0; i < 26; i++) {
			for (int j = 0; j < sprites[i].roomCount; j++) {
				if (sprites[i].rooms[j].fontSize != 0) {
					sprites[i].rooms[j].lines = new char[sprites[i].rooms[j].fontSize][16];
				}
			}
		}
		copyToBuffer(sprites[2].rooms[0].lines[0], "1");
		copyToBuffer(sprites[2].rooms[0].lines[1], "2");
		copyToBuffer(sprites[2].rooms[0].lines[2], "3");
		copyToBuffer(sprites[2].rooms[0].lines[3], "4");
		copyToBuffer(sprites[2].rooms[0].lines[4], "5");
		copyToBuffer(sprites[2].rooms[0].lines[5], "6");
		copyToBuffer(sprites[2].rooms[0].lines[6], "7");
		copyToBuffer(sprites[2].rooms[1].lines[0], labels[24]);
		copyToBuffer(sprites[2].rooms[1].lines[1], labels[25]);
		copyToBuffer(sprites[2].rooms[2].lines[0], labels[24]);
		copyToBuffer(sprites[2].rooms[2].lines[1], labels[25]);
		copyToBuffer(sprites[2].rooms[3].lines[0], "1");
		copyToBuffer(sprites[2].rooms[3].lines[1], "2");
		copyToBuffer(sprites[2].rooms[3].lines[2], "3");
		copyToBuffer(sprites[2].rooms[3].lines[3], "4");
		copyToBuffer(sprites[2].rooms[3].lines[4], "5");
	}

	private void loadIcons() {
		if (imagesLoaded) {
			return;
		}
		try {
			for (int i = 0; i < imageCount; i++) {
				iconImages[i] = Image.createImage(new StringBuffer().append("/21/ic").append(i).append(".png")
						.toString());
			}
			// Set only after all icons load. A failure leaves the flag false, so the next call
			// retries and reloads every icon, for example "/21/ic0.png" to "/21/ic3.png".
			imagesLoaded = true;
		} catch (Exception e) {
		}
	}

	private void loadPlayerText(boolean first) {
		try {
			GameEngine player = first ? this.player : this.player2;
			int dir = player.dir;
			int count = 0;
			int skip = 0;
			String path = null;
			// Every case from 0 to 15 gives 3 lines after 5 skipped strings. Any other dir leaves
			// count 0, and the characterNames lookup then throws, which is swallowed.
			switch (dir) {
			case 0:
				count = 3;
				skip = 5;
				break;
			case 1:
				count = 3;
				skip = 5;
				break;
			case 2:
				count = 3;
				skip = 5;
				break;
			case 3:
				count = 3;
				skip = 5;
				break;
			case 4:
				count = 3;
				skip = 5;
				break;
			case 5:
				count = 3;
				skip = 5;
				break;
			case 6:
				count = 3;
				skip = 5;
				break;
			case 7:
				count = 3;
				skip = 5;
				break;
			case 8:
				count = 3;
				skip = 5;
				break;
			case 9:
				count = 3;
				skip = 5;
				break;
			case 10:
				count = 3;
				skip = 5;
				break;
			case 11:
				count = 3;
				skip = 5;
				break;
			case 12:
				count = 3;
				skip = 5;
				break;
			case 13:
				count = 3;
				skip = 5;
				break;
			case 14:
				count = 3;
				skip = 5;
				break;
			case 15:
				count = 3;
				skip = 5;
				break;
			}
			if (first) {
				hintLabels = new String[count];
				// For dir 1 this builds "/21/ken/kentext". Player one fills hintLabels and player
				// two fills altImageNames.
				path = new StringBuffer().append("/21/").append(characterNames[player.dir]).append("/")
						.append(characterNames[player.dir]).append("text").toString();
				readTextLines(hintLabels, path, skip, count);
			} else {
				altImageNames = new String[count];
				path = new StringBuffer().append("/21/").append(characterNames[player2.dir]).append("/")
						.append(characterNames[player2.dir]).append("text").toString();
				readTextLines(altImageNames, path, skip, count);
			}
		} catch (Exception e) {
		}
	}

	private final void readTextLines(String[] lines, String path, int skip, int count) {
		DataInputStream dis = null;
		try {
			dis = new DataInputStream(getClass().getResourceAsStream(path));
			for (int i = 0; i < skip; i++) {
				dis.readUTF();
			}
			// Skip the blocks of the languages stored before the current one
			for (int i = 0; i < (count * langIndex); i++) {
				dis.readUTF();
			}
			for (int i = 0; i < count; i++) {
				lines[i] = dis.readUTF();
			}
		} catch (Exception e) {
		} finally {
			if (dis != null) {
				try {
					dis.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Slot must be below 20, the size of cachedImages. Returns false, leaving the slot unchanged,
	 * if the resource cannot be loaded.
	 */
	private boolean loadSprite(int slot, String file) {
		try {
			cachedImages[slot] = Image.createImage(new StringBuffer().append("/21/").append(file).append(".png")
					.toString());
		} catch (Exception e) {
			return false;
		}
		if (cachedImages[slot] == null) {
			return false;
		}
		return true;
	}

	/**
	 * The collector is requested only when a slot actually held an image, so releasing an empty
	 * slot costs nothing.
	 */
	private void releaseSprite(int slot) {
		if (cachedImages[slot] != null) {
			cachedImages[slot] = null;
			runtime.gc();
		}
	}

	private void drawSprite(int slot, int x, int y, int w, int h, int srcX, int srcY, int flipFlags) {
		if (cachedImages[slot] == null) {
			return;
		}
		// Culls against the off-screen area (stageWidth by viewHeight) while drawing to the
		// buffer, otherwise against the screen, so regions fully outside are not drawn.
		if (drawingToBuffer) {
			if (!boxesOverlap(x, y, w, h, 0, 0, stageWidth, viewHeight)) {
				return;
			}
		} else if (!boxesOverlap(x, y, w, h, 0, 0, screenWidth, screenHeight)) {
			return;
		}
		// Only bit 0 of flipFlags is read. It selects a horizontal mirror and other bits are
		// ignored.
		if ((flipFlags & 1) != 0) {
			screenGraphics.drawRegion(cachedImages[slot], srcX, srcY, w, h, Sprite.TRANS_MIRROR, x, y,
					Graphics.TOP | Graphics.LEFT);
		} else {
			screenGraphics.drawRegion(cachedImages[slot], srcX, srcY, w, h, Sprite.TRANS_NONE, x, y,
					Graphics.TOP | Graphics.LEFT);
		}
	}

	private boolean hasTimedOut() {
		// Times out only while attacking and only once strictly more than bonusPoints ms have
		// passed since stateStart, measured on currentTime2 rather than the system clock.
		if (attacking && currentTime2 - stateStart > bonusPoints) {
			return true;
		}
		return false;
	}

	private void startTimer() {
		attacking = true;
		stateStart = currentTime2;
		// Sets the timeout window that hasTimedOut compares against, here 1000 ms from the current
		// frame time.
		bonusPoints = 1000;
	}

	private void updateFrame2() {
		// Keys count as an exit only 500 ms after stateStart, so a press still held from the
		// previous screen does not skip this one at once.
		boolean exitHeld = ((isKeyActive(13) || isKeyActive(18) || isKeyActive(6)) && currentTime2
				- stateStart > 500L);
		boolean anyKeyHeld = isKeyActive(19);
		switch (state) {
		case 26658:
			// After 10 seconds without input, or on an exit key, this state moves on to 26915 and
			// clears the fade counter and both button flags.
			if (currentTime2 - stateStart > 10000L || exitHeld) {
				state = 26915;
				fadeCounter = 0;
				buttonHeld = false;
				confirmPressed = false;
				break;
			}
			if (anyKeyHeld) {
				// Returning here skips the drawing below for the frame in which the screen state
				// changes.
				setScreenState((byte) 1, 25);
				return;
			}
			break;
		case 26913:
			// Runs on every frame of this state, before buttonHeld is tested.
			setKeys((byte) 0, (byte) 1);
			if (buttonHeld) {
				// Restarting stateStart gives the new state its full 10 second window and its own
				// 500 ms key lockout.
				state = 26658;
				stateStart = currentTime2;
				break;
			}
			if (anyKeyHeld) {
				setScreenState((byte) 1, 25);
				return;
			}
			fadeCounter += scaleByFrame(centerY, 1);
			break;
		case 26915:
			if (buttonHeld || anyKeyHeld) {
				setScreenState((byte) 1, 25);
				return;
			}
			fadeCounter += scaleByFrame(centerY, 1);
			break;
		}
		clearFrame();
		drawBackdrop();
		resetViewport();
		// Only states with bit 0x100 set refresh the viewport. 26913 (0x6921) and 26915 (0x6923)
		// have it; 26658 (0x6822) does not.
		if ((state & 0x100) != 0) {
			updateViewport(false);
		}
		drawHud();
		resetViewport();
	}

}
