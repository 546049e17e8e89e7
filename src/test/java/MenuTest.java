/*
 * Drives the game's menus by pressing keys through Phone, then reads or sets the game canvas's
 * private fields by reflection to check panel changes, option values and the bytes that reach the
 * record store. Each test boots a fresh game into the main menu through boot, which also keeps the
 * Phone in p so exitGame can shut that instance down before the next test starts its own. The
 * helpers panel, depth and row reach into the menus array, where option rows sit on panel 2. The
 * helpers record and int32 read the stored bytes back, and text reads the bundled text resources
 * to compare with what the game loaded.
 */
import static org.junit.Assert.*;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import javax.microedition.rms.RecordStore;
import org.junit.After;
import org.junit.Test;

/** Menus (J6, J14, J16-J19, J2 later path, J21, J22) and the option and record-store rules. */
public class MenuTest {
	/**
	 * Only boot assigns this, so it stays null in a test that never boots, and exitGame then skips
	 * the shutdown.
	 */
	Phone p;

	@After
	public void exitGame() throws Exception {
		// one emulator a JVM: the game must be gone before the next test starts its own
		if (p != null && ((Boolean) p.get("running")).booleanValue())
			p.run("shutdown", new Class[] { boolean.class }, new Object[] { Boolean.TRUE });
		// The pause gives the emulator time to tear down. Phone.start takes whatever MIDlet is
		// current, so a boot that came too soon could pick up the old game.
		Thread.sleep(300);
	}

	Phone boot(String jad) throws Exception {
		// Storing the result in p is what lets exitGame find this instance. The true argument
		// boots with music on.
		return p = Phone.boot(jad, true);
	}

	Object panel(int k) throws Exception {
		// Index k follows activePanel numbering: 0 is the main menu and 2 the options list.
		return ((Object[]) p.get("menus"))[k];
	}

	int depth(int k) throws Exception {
		// The selection field is the highlighted row, so depth(0) is the main-menu cursor.
		return Phone.field(panel(k), "selection").getInt(panel(k));
	}

	Object row(int k, int r) throws Exception {
		return ((Object[]) Phone.field(panel(k), "items").get(panel(k)))[r];
	}

	int option(int r) throws Exception {
		// Rows of the options panel, going by the tests' own comments: 0 is difficulty, 1 the
		// timer and 3 the volume.
		return Phone.field(row(2, r), "value").getByte(row(2, r));
	}

	void setOption(int r, int v) throws Exception {
		// setByte matches the byte field. Reflection does not narrow, so setInt would be rejected.
		Phone.field(row(2, r), "value").setByte(row(2, r), (byte) v);
	}

	/** From the main menu: moves down to row r and confirms it. */
	void choose(int r) throws Exception {
		// Pressing DOWN r times counts from row 0, so the cursor must be on the first row, as it
		// is right after boot.
		p.press(Phone.DOWN, r);
		p.press(Phone.OK);
	}

	static byte[] record() throws Exception {
		// With false, openRecordStore throws instead of creating an empty store, so a missing save
		// fails the test.
		RecordStore rs = RecordStore.openRecordStore("SSF2", false);
		byte[] b = rs.getRecord(1);
		rs.closeRecordStore();
		return b;
	}

	static int int32(byte[] b, int at) {
		// Reads a big-endian int as DataOutputStream writes it. Masking each byte with 255 stops
		// sign extension: bytes 0, 0, 195, 80 give 50000.
		return (b[at] & 255) << 24 | (b[at + 1] & 255) << 16 | (b[at + 2] & 255) << 8 | b[at + 3] & 255;
	}

	/** String n (after the 5 header strings) of a text resource, in language lang. */
	static String text(String res, int count, int lang, int n) throws Exception {
		InputStream in = MenuTest.class.getResourceAsStream("/" + res);
		DataInputStream d = new DataInputStream(in);
		// Skips the 5 header strings, then count strings for each earlier language, then n
		// strings. For example, count 88, lang 1 and n 9 skip 102 strings before the read.
		for (int i = 0; i < 5 + count * lang + n; i++)
			d.readUTF();
		String s = d.readUTF();
		d.close();
		return s;
	}

	String name(int i) throws Exception {
		char[] c = ((char[][]) p.get("highNames"))[i];
		// The name rows may be longer than the text, so only the first three chars become the
		// String.
		return new String(c, 0, 3);
	}

	@Test
	public void mainMenuMovesWrapsAndOpensPanels() throws Exception {
		boot(null);
		assertEquals(0, p.i("activePanel"));
		assertEquals(7, Phone.field(panel(0), "itemCount").getInt(panel(0)));
		// UP from row 0 wraps to row 6, the last of the 7 rows.
		p.press(Phone.UP);
		assertEquals(6, depth(0));
		p.press(Phone.DOWN);
		assertEquals(0, depth(0));
		// The digit keys 8 and 2 move like DOWN and UP, and 5 confirms the row under the cursor,
		// which here is row 0, opening panel 1.
		p.press('8');
		assertEquals(1, depth(0));
		p.press('2');
		assertEquals(0, depth(0));
		p.press('5');
		assertEquals(1, p.i("activePanel"));
		p.press(Phone.SOFT_RIGHT);
		assertEquals(0, p.i("activePanel"));
		// at checks mode 1, state 25 and nextScreen 5 together, so it asserts more than the panel
		// index going back to 0.
		assertTrue(p.at(1, 25));
	}

	@Test
	public void optionsAreSavedWhenLeavingAndLoadedBack() throws Exception {
		boot(null);
		choose(2);
		assertEquals(2, p.i("activePanel"));
		p.press(Phone.RIGHT); // difficulty 3 -> 4
		p.press(Phone.DOWN);
		p.press(Phone.RIGHT); // timer ON -> OFF
		p.press(Phone.DOWN, 2);
		p.press(Phone.LEFT); // volume 3 -> 2
		// Leaving the panel with right soft is what writes the options to the record store.
		p.press(Phone.SOFT_RIGHT);
		assertEquals(0, p.i("activePanel"));
		byte[] b = record();
		// The record holds each option byte at its own offset: 55 for difficulty, 60 for the timer
		// and 62 for volume.
		assertEquals(3, b[55]);
		assertEquals(1, b[60]);
		assertEquals(1, b[62]);
		// a restart cannot run in one emulator: loadState reads the stored values back instead
		setOption(0, 0);
		setOption(1, 0);
		setOption(3, 4);
		// Other values were written first, so each assertion below passes only if loadState
		// restored that value.
		p.run("loadState", new Class[0], new Object[0]);
		assertEquals(3, option(0));
		assertEquals(1, option(1));
		assertEquals(1, option(3));
	}

	@Test
	public void resetDataClearsProgressAndRestoresTheTable() throws Exception {
		boot(null);
		((boolean[]) p.get("cleared"))[4] = true;
		p.set("score", new Integer(5000));
		((int[]) p.get("highScores"))[0] = 1;
		((char[][]) p.get("highNames"))[0][0] = 'X';
		choose(2);
		p.press(Phone.DOWN, 5);
		p.press(Phone.OK);
		// The reset row asks for confirmation first, so the test waits for that state before
		// answering.
		p.waitState(1, 96);
		p.press(Phone.OK); // yes
		p.waitState(1, 25);
		assertFalse(((boolean[]) p.get("cleared"))[4]);
		assertEquals(0, p.i("score"));
		// 50000 and ECE are the first table entry the reset puts back. In the record, offset 4 is
		// checked against cleared[4], the int at 16 against score and the int at 20 against the
		// first high score.
		assertEquals(50000, ((int[]) p.get("highScores"))[0]);
		assertEquals("ECE", name(0));
		byte[] b = record();
		assertEquals(0, b[4]);
		assertEquals(0, int32(b, 16));
		assertEquals(50000, int32(b, 20));
		assertEquals('E', b[40]);
	}

	@Test
	public void helpPagesShowTheHelptextAndPage() throws Exception {
		boot(null);
		choose(4);
		assertEquals(3, p.i("activePanel"));
		// All 18 help page strings the game holds must equal language 0 of the helptext resource.
		String[] pages = (String[]) p.get("characterNames2");
		for (int i = 0; i < 18; i++)
			assertEquals(text("helptext", 18, 0, i), pages[i]);
		p.press(Phone.DOWN); // controls: helptext page 0
		p.press(Phone.OK);
		assertEquals(7, p.i("activePanel"));
		// The sleep gives the game time to draw the page before contentHeight is read.
		Thread.sleep(100);
		int textHeight = p.i("contentHeight"); // drawn height of the page text
		int view = Phone.field(panel(7), "pageSize").getInt(panel(7));
		// The page must be taller than the view, or the scroll checks below would prove nothing.
		assertTrue(textHeight > view);
		p.press('8');
		int step = p.i("scrollOffset");
		assertTrue(step > 0);
		// Ten more presses overshoot the end, so the offset must be clamped at textHeight - view.
		p.press('8', 10);
		assertEquals(textHeight - view, p.i("scrollOffset")); // never past the end
		p.press('2');
		assertTrue(p.i("scrollOffset") < textHeight - view);
		p.press(Phone.SOFT_RIGHT);
		assertEquals(3, p.i("activePanel"));
	}

	@Test
	public void aboutShowsTheDescriptorVersion() throws Exception {
		// Boots with SSF2.jad from the working directory, so that file must be present when the
		// test runs.
		boot(new File("SSF2.jad").getAbsolutePath());
		choose(5);
		assertEquals(4, p.i("activePanel"));
		Thread.sleep(100);
		assertEquals("1.0.1", p.get("version"));
		assertTrue(p.i("contentHeight") > 0);
		p.press(Phone.OK);
		assertEquals(0, p.i("activePanel"));
	}

	@Test
	public void highScoreTableShowsAndClosesOnOk() throws Exception {
		boot(null);
		choose(3);
		p.waitState(6, 26913);
		assertEquals(15, p.of("player2", "character"));
		p.waitState(6, 26658);
		// The pause lets the table settle before OK closes it.
		Thread.sleep(600);
		p.press(Phone.OK);
		p.waitState(1, 25, 5000); // well before the 10 s timeout
	}

	@Test
	public void languageChangedFromOptionsReloadsTextsAndIsStored() throws Exception {
		boot(null);
		choose(2);
		// Row 4 of the options panel opens the language list, panel 25. Its second row sets
		// langIndex to 1 and returns to panel 2.
		p.press(Phone.DOWN, 4);
		p.press(Phone.OK);
		assertEquals(25, p.i("activePanel"));
		p.press(Phone.DOWN);
		p.press(Phone.OK);
		assertEquals(2, p.i("activePanel"));
		assertEquals(1, p.i("langIndex"));
		// The label is string 9 of gametext, which has 88 strings per language. The two languages
		// must differ, or the check could pass without a reload.
		String play = text("gametext", 88, 1, 9);
		assertFalse(play.equals(text("gametext", 88, 0, 9)));
		assertEquals(play, ((String[]) p.get("labels"))[9]);
		// A menu row keeps its label as a char array, so only the first play.length() chars are
		// compared.
		char[] shown = (char[]) Phone.field(row(0, 0), "label").get(row(0, 0));
		assertEquals(play, new String(shown, 0, play.length()));
		// The language is kept apart from the other options, as one int in record 1 of its own
		// store.
		RecordStore rs = RecordStore.openRecordStore("SSF2lang", false);
		DataInputStream d = new DataInputStream(new java.io.ByteArrayInputStream(rs.getRecord(1)));
		assertEquals(1, d.readInt());
		rs.closeRecordStore();
	}

	@Test
	public void linkRowOpensTheDescriptorUrlOrShowsIt() throws Exception {
		File jad = File.createTempFile("link", ".jad");
		jad.deleteOnExit();
		FileWriter w = new FileWriter(jad);
		// With a link URL in the descriptor, the main menu gains an eighth row and the URL lands
		// in cheatCode.
		w.write("MIDlet-Name: SSF2\nMIDlet-Vendor: SSF2 developers\nMIDlet-Version: 1.0.1\n"
				+ "MIDlet-1: SSF2, /21/ic0.png, SSF2\nMicroEdition-Profile: MIDP-2.0\n"
				+ "MicroEdition-Configuration: CLDC-1.1\nCAPCOM-GMG-Name: GMG-URL\n"
				+ "GMG-URL: http://127.0.0.1:9/ssf2\n");
		w.close();
		boot(jad.getAbsolutePath());
		assertEquals(8, Phone.field(panel(0), "itemCount").getInt(panel(0)));
		assertEquals("http://127.0.0.1:9/ssf2", p.get("cheatCode"));
		choose(6);
		Thread.sleep(200);
		// Either outcome passes: if the game still runs, the link page was shown; otherwise
		// opening the URL ended the MIDlet.
		if (((Boolean) p.get("running")).booleanValue()) {
			// the phone could not open it: the link is shown, right soft goes back to its row
			p.waitState(1, 98, 2000);
			p.press(Phone.SOFT_RIGHT);
			p.waitState(1, 25, 2000);
			assertEquals(6, depth(0));
		} else
			assertNotSame(p.midlet, org.microemu.MIDletBridge.getCurrentMIDlet());
	}

	@Test
	public void exitFromTheMainMenuDestroysTheMidlet() throws Exception {
		boot(null);
		p.press(Phone.SOFT_RIGHT);
		// Right soft on the main menu opens the exit prompt rather than leaving at once.
		p.waitState(1, 43);
		p.press(Phone.OK); // yes
		Thread.sleep(300);
		assertFalse(((Boolean) p.get("running")).booleanValue());
		assertNotSame(p.midlet, org.microemu.MIDletBridge.getCurrentMIDlet());
	}

	@Test
	public void optionValuesCycleAndWrapBothWays() throws Exception {
		boot(null);
		choose(2);
		p.press(Phone.DOWN); // timer: 2 values
		assertEquals(0, option(1));
		p.press(Phone.RIGHT);
		assertEquals(1, option(1));
		p.press(Phone.RIGHT);
		assertEquals(0, option(1));
		p.press(Phone.LEFT);
		assertEquals(1, option(1));
		// OK on an option row also steps the value forward, here wrapping 1 back to 0.
		p.press(Phone.OK);
		assertEquals(0, option(1));
		p.press(Phone.UP); // difficulty: 7 values
		// Difficulty is set straight to its last value, 6, so one RIGHT shows the wrap to 0 and
		// one LEFT the wrap back.
		setOption(0, 6);
		p.press(Phone.RIGHT);
		assertEquals(0, option(0));
		p.press(Phone.LEFT);
		assertEquals(6, option(0));
		assertEquals(2, p.i("activePanel")); // confirming an option row does not leave the panel
	}

	@Test
	public void saveStateAndLoadStateRoundTrip() throws Exception {
		boot(null);
		boolean[] cleared = (boolean[]) p.get("cleared");
		int[] scores = (int[]) p.get("highScores");
		char[][] names = (char[][]) p.get("highNames");
		boolean[] bonus = (boolean[]) p.get("bonusClaimed");
		// The large scores check how many bytes each stored score keeps; any value cut short would
		// fail to come back.
		int[] want = { 9999999, 0xFFFFFF, 65535, 255, 0 };
		String[] who = { "ABC", "DEF", "GHI", "JKL", "MNO" };
		for (int i = 0; i < 5; i++) {
			scores[i] = want[i];
			System.arraycopy(who[i].toCharArray(), 0, names[i], 0, 3);
		}
		cleared[0] = cleared[7] = cleared[15] = true;
		bonus[1] = true;
		p.set("score", new Integer(8765432));
		// A negative bestTime checks that the sign survives the round trip.
		p.set("bestTime", new Integer(-2));
		p.set("optionsDirty", Boolean.FALSE);
		p.setOf("player", "character", new Byte((byte) 5));
		p.setOf("player2", "character", new Byte((byte) 11));
		int[] opts = { 6, 1, 0, 4 };
		for (int r = 0; r < 4; r++)
			setOption(r, opts[r]);
		assertEquals(Boolean.TRUE, p.run("saveState", new Class[0], new Object[0]));
		p.run("newGame", new Class[0], new Object[0]); // the defaults overwrite everything in memory
		// bestTime and the options are also changed by hand, so each value read back proves
		// loadState restored it.
		p.set("bestTime", new Integer(1));
		for (int r = 0; r < 4; r++)
			setOption(r, 0);
		assertEquals(Boolean.TRUE, p.run("loadState", new Class[0], new Object[0]));
		// scores and names are the arrays fetched before the save, so these checks rely on
		// loadState filling them in place.
		for (int i = 0; i < 5; i++) {
			assertEquals(want[i], scores[i]);
			assertEquals(who[i], name(i));
		}
		for (int i = 0; i < 16; i++)
			assertEquals("cleared " + i, i == 0 || i == 7 || i == 15, cleared[i]);
		assertFalse(bonus[0]);
		assertTrue(bonus[1]);
		assertEquals(8765432, p.i("score"));
		assertEquals(-2, p.i("bestTime"));
		assertEquals(Boolean.FALSE, p.get("optionsDirty"));
		assertEquals(5, p.of("player", "character"));
		assertEquals(11, p.of("player2", "character"));
		assertEquals(6, option(0));
		assertEquals(1, option(1));
		assertEquals(4, option(3));
	}
}
