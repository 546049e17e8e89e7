import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.PlayerListener;
import javax.microedition.rms.RecordStore;

public final class GameController extends GameCanvas implements Runnable, PlayerListener {

	private static String    version = "v1.0.1";
	private static boolean   initialized = false;

	private static short[]      idleFrames = {0, 5, 6, 7};
	private static short[]      altTileIndexes = {8, 9};
	private static short[][]    animFrames = new short[0][];
	private static short[]      actionKeys = {11, 12, 13};
	private static int          cellSize  = 7;
	private static int          cellSize2 = 8;
	private static short[]      defaultCodes = {0, 0, 13};
	private static short[][]    spawnPoints = {
		{86,  0},   {27,  0},   {74,  4},   {97, 22},   {7, 30},
		{58,  1},   {15, 15},   {54, 19},   {0, 0},     {43, 30},
		{67, 18},   {67, 18},   {41,  8},   {3, 15},   {83, 28},
		{30, 15}
	};
	private static byte[][]     arcOffsets;
	private static short[]      hValues;
	private static short[]      bonusTable;
	private static short[]      charWidths2;

	private int state2;
	private int bestScore2;
	private boolean[] bonusClaimed = new boolean[3];

	private int   screenWidth;
	private int   centerX;
	private int   screenHeight;
	private int   centerY;
	private Dungeon[] sprites;
	private byte[] dataBytes;
	private boolean[] cleared;
	private boolean[] keyPressed;

	// ---- misc state ----
	private GameEngine player  = new GameEngine(this);
	private GameEngine player2 = new GameEngine(this);
	private int  state;
	private int  stageWidth;
	private int  viewHeight;
	private int  fadeCounter;
	private boolean buttonHeld;
	private boolean confirmPressed;
	private boolean optionsDirty;
	private int[]            highScores = new int[5];
	private char[][]         highNames  = new char[5][4]; // 3 chars + null
	private int              score;
	private int[]            clipSaved = new int[4];
	private String[]         characterNames2;
	private String[][]       bootText;

	// ---- language storage ----
	private String langStoreName = "SSF2lang";

	private long connectTime;

	/* ================================================================== */
	/*  saveState / loadState                                              */
	/* ================================================================== */
	private boolean saveState() {
		// Record layout: 0-15 cleared flags; 16-19 score; 20-39 five high scores; 40-54 three name
		// bytes per entry; 55 and 60-62 room statuses; 56-59 bestScore2; 63 options flag; 64-65
		// directions; 66-68 bonus flags; 69-82 connectTime text. Ints are big-endian.
		if (dataBytes == null)
			return false;
		dataBytes[0]  = (byte)(cleared[0]  ? 1 : 0);
		dataBytes[1]  = (byte)(cleared[1]  ? 1 : 0);
		dataBytes[2]  = (byte)(cleared[2]  ? 1 : 0);
		dataBytes[3]  = (byte)(cleared[3]  ? 1 : 0);
		dataBytes[4]  = (byte)(cleared[4]  ? 1 : 0);
		dataBytes[5]  = (byte)(cleared[5]  ? 1 : 0);
		dataBytes[6]  = (byte)(cleared[6]  ? 1 : 0);
		dataBytes[7]  = (byte)(cleared[7]  ? 1 : 0);
		dataBytes[8]  = (byte)(cleared[8]  ? 1 : 0);
		dataBytes[9]  = (byte)(cleared[9]  ? 1 : 0);
		dataBytes[10] = (byte)(cleared[10] ? 1 : 0);
		dataBytes[11] = (byte)(cleared[11] ? 1 : 0);
		dataBytes[12] = (byte)(cleared[12] ? 1 : 0);
		dataBytes[13] = (byte)(cleared[13] ? 1 : 0);
		dataBytes[14] = (byte)(cleared[14] ? 1 : 0);
		dataBytes[15] = (byte)(cleared[15] ? 1 : 0);
		dataBytes[16] = (byte)(score >> 24);
		dataBytes[17] = (byte)(score >> 16);
		dataBytes[18] = (byte)(score >> 8);
		dataBytes[19] = (byte) score;
		dataBytes[20] = (byte)(highScores[0] >> 24);
		dataBytes[21] = (byte)(highScores[0] >> 16);
		dataBytes[22] = (byte)(highScores[0] >> 8);
		dataBytes[23] = (byte) highScores[0];
		dataBytes[24] = (byte)(highScores[1] >> 24);
		dataBytes[25] = (byte)(highScores[1] >> 16);
		dataBytes[26] = (byte)(highScores[1] >> 8);
		dataBytes[27] = (byte) highScores[1];
		dataBytes[28] = (byte)(highScores[2] >> 24);
		dataBytes[29] = (byte)(highScores[2] >> 16);
		dataBytes[30] = (byte)(highScores[2] >> 8);
		dataBytes[31] = (byte) highScores[2];
		dataBytes[32] = (byte)(highScores[3] >> 24);
		dataBytes[33] = (byte)(highScores[3] >> 16);
		dataBytes[34] = (byte)(highScores[3] >> 8);
		dataBytes[35] = (byte) highScores[3];
		dataBytes[36] = (byte)(highScores[4] >> 24);
		dataBytes[37] = (byte)(highScores[4] >> 16);
		dataBytes[38] = (byte)(highScores[4] >> 8);
		dataBytes[39] = (byte) highScores[4];
		// Only the low byte of each name char is kept.
		dataBytes[40] = (byte) highNames[0][0];
		dataBytes[41] = (byte) highNames[0][1];
		dataBytes[42] = (byte) highNames[0][2];
		dataBytes[43] = (byte) highNames[1][0];
		dataBytes[44] = (byte) highNames[1][1];
		dataBytes[45] = (byte) highNames[1][2];
		dataBytes[46] = (byte) highNames[2][0];
		dataBytes[47] = (byte) highNames[2][1];
		dataBytes[48] = (byte) highNames[2][2];
		dataBytes[49] = (byte) highNames[3][0];
		dataBytes[50] = (byte) highNames[3][1];
		dataBytes[51] = (byte) highNames[3][2];
		dataBytes[52] = (byte) highNames[4][0];
		dataBytes[53] = (byte) highNames[4][1];
		dataBytes[54] = (byte) highNames[4][2];
		dataBytes[55] = sprites[2].rooms[0].spacing;
		dataBytes[56] = (byte)(bestScore2 >> 24);
		dataBytes[57] = (byte)(bestScore2 >> 16);
		dataBytes[58] = (byte)(bestScore2 >> 8);
		dataBytes[59] = (byte) bestScore2;
		dataBytes[60] = sprites[2].rooms[1].spacing;
		dataBytes[61] = sprites[2].rooms[2].spacing;
		dataBytes[62] = sprites[2].rooms[3].spacing;
		if (optionsDirty)
			dataBytes[63] = 1;
		else
			dataBytes[63] = 0;
		dataBytes[64] = player.dir;
		dataBytes[65] = player2.dir;
		if (bonusClaimed[0])
			dataBytes[66] = 1;
		else
			dataBytes[66] = 0;
		if (bonusClaimed[1])
			dataBytes[67] = 1;
		else
			dataBytes[67] = 0;
		if (bonusClaimed[2])
			dataBytes[68] = 1;
		else
			dataBytes[68] = 0;
		if (initialized) {
			// Left-padded with spaces to 14 characters, so 12345 becomes nine spaces followed by
			// "12345".
			String ct = "" + connectTime;
			while (ct.length() < 14)
				ct = " " + ct;
			for (int i = 0; i < 14; i++)
				dataBytes[69 + i] = (byte) ct.charAt(i);
		}
		return saveRecord("SSF2", dataBytes);
	}

	/**
	 * If no record can be loaded, the current in-memory values are written as a fresh record, and
	 * that write's result is returned.
	 */
	private boolean loadState() {
		if (!loadRecord("SSF2", dataBytes))
			return saveState();
		cleared[0]  = (dataBytes[0]  == 1);
		cleared[1]  = (dataBytes[1]  == 1);
		cleared[2]  = (dataBytes[2]  == 1);
		cleared[3]  = (dataBytes[3]  == 1);
		cleared[4]  = (dataBytes[4]  == 1);
		cleared[5]  = (dataBytes[5]  == 1);
		cleared[6]  = (dataBytes[6]  == 1);
		cleared[7]  = (dataBytes[7]  == 1);
		cleared[8]  = (dataBytes[8]  == 1);
		cleared[9]  = (dataBytes[9]  == 1);
		cleared[10] = (dataBytes[10] == 1);
		cleared[11] = (dataBytes[11] == 1);
		cleared[12] = (dataBytes[12] == 1);
		cleared[13] = (dataBytes[13] == 1);
		cleared[14] = (dataBytes[14] == 1);
		cleared[15] = (dataBytes[15] == 1);
		// The masks undo byte sign extension: without "& 0xFF", a stored byte 0xFF would OR in as
		// -1 and wipe the upper bits. For example, bytes 00 00 C3 50 decode to 50000.
		score = ((dataBytes[16] << 24) & 0xFF000000) | ((dataBytes[17] << 16) & 0xFF0000) | ((dataBytes[18] << 8) & 0xFF00) | (dataBytes[19] & 0xFF);
		highScores[0] = ((dataBytes[20] << 24) & 0xFF000000) | ((dataBytes[21] << 16) & 0xFF0000) | ((dataBytes[22] << 8) & 0xFF00) | (dataBytes[23] & 0xFF);
		highScores[1] = ((dataBytes[24] << 24) & 0xFF000000) | ((dataBytes[25] << 16) & 0xFF0000) | ((dataBytes[26] << 8) & 0xFF00) | (dataBytes[27] & 0xFF);
		highScores[2] = ((dataBytes[28] << 24) & 0xFF000000) | ((dataBytes[29] << 16) & 0xFF0000) | ((dataBytes[30] << 8) & 0xFF00) | (dataBytes[31] & 0xFF);
		highScores[3] = ((dataBytes[32] << 24) & 0xFF000000) | ((dataBytes[33] << 16) & 0xFF0000) | ((dataBytes[34] << 8) & 0xFF00) | (dataBytes[35] & 0xFF);
		highScores[4] = ((dataBytes[36] << 24) & 0xFF000000) | ((dataBytes[37] << 16) & 0xFF0000) | ((dataBytes[38] << 8) & 0xFF00) | (dataBytes[39] & 0xFF);
		highNames[0][0] = (char) dataBytes[40];
		highNames[0][1] = (char) dataBytes[41];
		highNames[0][2] = (char) dataBytes[42];
		highNames[1][0] = (char) dataBytes[43];
		highNames[1][1] = (char) dataBytes[44];
		highNames[1][2] = (char) dataBytes[45];
		highNames[2][0] = (char) dataBytes[46];
		highNames[2][1] = (char) dataBytes[47];
		highNames[2][2] = (char) dataBytes[48];
		highNames[3][0] = (char) dataBytes[49];
		highNames[3][1] = (char) dataBytes[50];
		highNames[3][2] = (char) dataBytes[51];
		highNames[4][0] = (char) dataBytes[52];
		highNames[4][1] = (char) dataBytes[53];
		highNames[4][2] = (char) dataBytes[54];
		// Names are stored as three bytes each, so the terminator is restored here rather than
		// read from the record.
		highNames[0][3] = '\0';
		highNames[1][3] = '\0';
		highNames[2][3] = '\0';
		highNames[3][3] = '\0';
		highNames[4][3] = '\0';
		sprites[2].rooms[0].spacing = dataBytes[55];
		bestScore2 = ((dataBytes[56] << 24) & 0xFF000000) | ((dataBytes[57] << 16) & 0xFF0000) | ((dataBytes[58] << 8) & 0xFF00) | (dataBytes[59] & 0xFF);
		sprites[2].rooms[1].spacing = dataBytes[60];
		sprites[2].rooms[3].spacing = dataBytes[62];
		optionsDirty = (dataBytes[63] == 1);
		player.dir   = dataBytes[64];
		player2.dir  = dataBytes[65];
		if (dataBytes[66] == 1)
			bonusClaimed[0] = true;
		else
			bonusClaimed[0] = false;
		if (dataBytes[67] == 1)
			bonusClaimed[1] = true;
		else
			bonusClaimed[1] = false;
		if (dataBytes[68] == 1)
			bonusClaimed[2] = true;
		else
			bonusClaimed[2] = false;
		// connectTime is read only when initialized is set, matching saveState. A field that does
		// not parse becomes 0.
		if (initialized) {
			String sc = "";
			for (int j = 0; j < 14; j++)
				sc = sc + (char) dataBytes[69 + j];
			// trim() strips the leading spaces that saveState pads in.
			sc = sc.trim();
			try {
				connectTime = Long.parseLong(sc);
			} catch (NumberFormatException _ex) {
				connectTime = 0L;
			}
		}
		return true;
	}

	private void resetFlags() {
		for (int i = 0; i < 3; i++)
			bonusClaimed[i] = false;
		// High scores and names are left untouched, so newGame can reuse this and then reseed
		// them.
		for (int k = 0; k < 16; k++)
			cleared[k] = false;
		score = 0;
	}

	private void newGame() {
		resetFlags();
		highScores[0] = 50000;
		highScores[1] = 40000;
		highScores[2] = 30000;
		highScores[3] = 20000;
		highScores[4] = 10000;
		copyToBuffer(highNames[0], "ECE");
		copyToBuffer(highNames[1], "CAP");
		copyToBuffer(highNames[2], "COM");
		copyToBuffer(highNames[3], "ZOG");
		copyToBuffer(highNames[4], "JSA");
		// Set so that a fresh table is flagged through byte 63 on the next save.
		optionsDirty = true;
		player.dir = 0;
		player2.dir = 0;
	}

	private boolean allCleared() {
		for (int i = 0; i < 16; i++)
			if (keyPressed[i] && cleared[i] || score != 0)
				return false;
		return true;
	}

	/**
	 * Reads the int stored in the language record store. Returns -1 if none is stored or reading fails.
	 */
	private int readStoredInt() {
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore(langStoreName, true);
			// Opening with create=true makes an empty store on first use, which lands here and
			// yields -1.
			if (rs.getNumRecords() == 0)
				return -1;
			// Assumes the value sits at record ID 1, which writeStoredInt ensures.
			byte[] data = rs.getRecord(1);
			DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
			int val = dis.readInt();
			dis.close();
			return val;
		} catch (Exception e) {
			return -1;
		} finally {
			try {
				if (rs != null)
					rs.closeRecordStore();
			} catch (Exception _ex) {
			}
		}
	}

	/**
	 * Replaces the language record store with one holding the given int.
	 */
	private void writeStoredInt(int val) {
		RecordStore rs = null;
		try {
			// Deleting first leaves the store empty, so the single added record gets ID 1.
			// readStoredInt relies on this.
			RecordStore.deleteRecordStore(langStoreName);
		} catch (Exception _ex) {
		}
		try {
			rs = RecordStore.openRecordStore(langStoreName, true);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			new DataOutputStream(baos).writeInt(val);
			byte[] data = baos.toByteArray();
			rs.addRecord(data, 0, data.length);
		} catch (Exception _ex) {
		} finally {
			if (rs != null) {
				try {
					rs.closeRecordStore();
				} catch (Exception _ex2) {
				}
			}
		}
	}

	private void adjustScroll() {
		// fadeCounter holds pixels times 20. For example, 200 gives 10 pixels, and with centerY 60
		// the result is 1000 (50 pixels).
		int pixels = fadeCounter / 20;
		fadeCounter = (centerY - pixels) * 20;
	}

	/**
	 * When confirmPressed is set, the clip opens from the centre line: y = centerY - pixels,
	 * height = 2 * pixels. Otherwise it closes inward from both edges: y = pixels, height =
	 * screenHeight - 2 * pixels.
	 */
	private void updateViewport(boolean centeredWidth) {
		int pixels = fadeCounter / 20;
		if ((state & 0x8000) != 0 && confirmPressed) {
			// With bit 0x8000 set, the opening stops at a quarter of viewHeight. Capping
			// fadeCounter at viewHeight * 5 (that limit times 20) keeps it from running on. For
			// example, viewHeight 160 gives 40 pixels and a counter of 800.
			pixels = minValue(pixels, viewHeight / 4);
			fadeCounter = minValue(fadeCounter, viewHeight * 5);
		}
		// Once the transition is finished, the clip is set to all zeros.
		boolean done = (confirmPressed && pixels == 0) || (!confirmPressed && pixels >= centerY);
		if (done) {
			clipSaved[0] = 0;
			clipSaved[1] = 0;
			clipSaved[2] = 0;
			clipSaved[3] = 0;
		} else {
			clipSaved[0] = 0;
			clipSaved[1] = confirmPressed ? centerY - pixels : pixels;
			clipSaved[2] = screenWidth;
			clipSaved[3] = confirmPressed ? pixels << 1 : screenHeight - (pixels << 1);
		}
		if (centeredWidth && screenWidth > stageWidth) {
			// Centres the stage horizontally. For example, screen width 240 and stage width 176
			// give x = 32 and width 176.
			clipSaved[0] = (screenWidth - stageWidth) >> 1;
			clipSaved[2] = stageWidth;
		}
		setClipRect(clipSaved[0], clipSaved[1], clipSaved[2], clipSaved[3]);
		// buttonHeld is only ever set here, never cleared.
		if ((state & 0x8000) != 0 && confirmPressed) {
			if (pixels >= (viewHeight / 4)) {
				buttonHeld = true;
			}
		} else if (pixels >= (screenHeight / 2)) {
			buttonHeld = true;
		}
	}

	private void resetViewport() {
		clipSaved[0] = 0;
		clipSaved[1] = 0;
		clipSaved[2] = screenWidth;
		clipSaved[3] = screenHeight;
		setClipRect(clipSaved[0], clipSaved[1], clipSaved[2], clipSaved[3]);
	}

	private void loadHelpText() {
		characterNames2 = new String[18];
		// characterNames2 must be allocated with 18 entries before this call.
		readTextLines(characterNames2, "helptext", 5, 18);
	}

	private void loadBootText() {
		bootText = new String[5][5];
		DataInputStream dis = null;
		try {
			dis = new DataInputStream((getClass()).getResourceAsStream("/boottext"));
			for (int i = 0; i < 5; i++)
				dis.readUTF(); // skip the first five strings
			for (int j = 0; j < 5; j++) {
				for (int k = 0; k < 5; k++) {
					bootText[j][k] = dis.readUTF();
				}
			}
		} catch (Exception _ex) {
		} finally {
			try {
				if (dis != null)
					dis.close();
			} catch (Exception _ex2) {
			}
		}
	}

}
