import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.rms.RecordStore;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * J1 (launch, suspend, resume) and J13 (finish the arcade: ending, name entry, high scores), with
 * the high-score ranking and name-entry rules. One emulator a JVM, so the tests share one game;
 * each starts and ends at the main menu.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class EndingTest {
	static final String[] NAMES = { "ECE", "CAP", "COM", "ZOG", "JSA" };
	static final int[] SCORES = { 50000, 40000, 30000, 20000, 10000 };
	static Phone p;

	@Test
	public void a_launchSuspendAndResume() throws Exception {
		p = Phone.start(null);
		p.waitState(4, 99); // the language screen comes first
		p.toSplash(false);
		p.press(Phone.OK);
		p.waitState(1, 25);
		arcadeMap();
		// outside a fight: hidden time is left out of the running state's timer
		long start = ((Long) p.get("stateStart")).longValue();
		interrupt();
		Thread.sleep(600);
		back();
		assertFalse(((Boolean) p.get("paused")).booleanValue());
		assertTrue(((Long) p.get("stateStart")).longValue() - start >= 600);
		p.waitState(3, 17, 100);

		advanceTo(2, 8); // pick a fighter, meet the opponent
		p.waitState(2, 1153);
		musicOption(0); // music on: the stage track starts
		for (int i = 0; i < 50 && p.get("musicPlayer") == null; i++)
			Thread.sleep(20);
		assertNotNull(p.get("musicPlayer"));

		interrupt(); // in a fight: paused, music stopped, clock held
		long clock = ((Long) p.get("timeLeft")).longValue();
		assertTrue(((Boolean) p.get("paused")).booleanValue());
		assertNull(p.get("musicPlayer"));
		assertEquals(22, p.i("loopTrack"));
		back();
		Thread.sleep(600); // back, still paused: the pause menu shows, the clock stays
		assertTrue(((Boolean) p.get("paused")).booleanValue());
		assertEquals(clock, ((Long) p.get("timeLeft")).longValue());
		assertEquals(0, p.i("musicVolume")); // the track is reloaded silent while paused
		p.press(Phone.OK); // "resume": the clock goes on
		Thread.sleep(300);
		assertFalse(((Boolean) p.get("paused")).booleanValue());
		assertTrue(((Long) p.get("timeLeft")).longValue() < clock);

		musicOption(1);
		p.press(Phone.SOFT_RIGHT); // pause, "quit to menu", yes
		p.press(Phone.DOWN, 3);
		Thread.sleep(300);
		p.press(Phone.OK);
		p.press(Phone.OK);
		p.waitState(1, 25);
	}

	@Test
	public void b_beatingBisonLeadsToEndingNameEntryAndHighScore() throws Exception {
		menu();
		arcadeMap();
		boolean[] cleared = (boolean[]) p.get("cleared");
		for (int i = 0; i < 16; i++)
			cleared[i] = i != 11; // only M. Bison left
		boolean[] bonus = (boolean[]) p.get("bonusClaimed");
		bonus[0] = bonus[1] = bonus[2] = true;
		advanceTo(2, 8);
		assertEquals(11, p.of("player2", "character"));
		p.waitState(2, 1153);
		// the last round: Bison nearly out, 1.5 s left; the clock decides it for player 1
		p.setOf("player", "wins", new Integer(1));
		p.setOf("player2", "health", new Integer(1));
		p.set("score", new Integer(45000));
		p.set("timeLeft", new Long(1500));
		advanceTo(2, 34715); // results, winner's quote, then 6423 ranks the score
		int score = p.i("score");
		assertTrue(score > SCORES[0]);
		assertEquals(0, p.i("result")); // new top score
		advanceTo(2, 51101); // the ending text scrolls (OK: faster), then the name entry
		Thread.sleep(600);
		p.press(Phone.UP); // A -> Z
		p.press(Phone.OK); // next letter: A
		p.press(Phone.OK); // next letter: A
		p.press(Phone.DOWN); // A -> B
		p.press(Phone.OK); // on "]"
		p.press(Phone.OK); // done
		p.waitState(4, 32); // the closing card
		p.press(Phone.OK);
		p.waitState(1, 25);

		assertTable(new int[] { score, 50000, 40000, 30000, 20000 }, new String[] { "ZAB", "ECE", "CAP", "COM", "ZOG" });
		assertFalse(((boolean[]) p.get("cleared"))[0]); // the arcade run is over
	}

	/** The rank computed in state 6423 and the table shifted below it. */
	@Test
	public void c_highScoreRankAndShift() throws Exception {
		menu();
		decide(60000); // a new top score
		assertEquals(0, p.i("result"));
		assertArrayEquals(new int[] { 60000, 50000, 40000, 30000, 20000 }, (int[]) p.get("highScores"));
		assertNames(new String[] { "A", "ECE", "CAP", "COM", "ZOG" });
		decide(35000); // third place
		assertEquals(2, p.i("result"));
		assertArrayEquals(new int[] { 50000, 40000, 35000, 30000, 20000 }, (int[]) p.get("highScores"));
		assertNames(new String[] { "ECE", "CAP", "A", "COM", "ZOG" });
		decide(40000); // a tie goes below the old entry
		assertEquals(2, p.i("result"));
		decide(10000); // equal to the lowest: not ranked, the table stays
		assertEquals(5, p.i("result"));
		assertArrayEquals(SCORES, (int[]) p.get("highScores"));
		assertNames(NAMES);
		p.press(Phone.OK);
		p.waitState(1, 25);
	}

	/** Difficulty below 3: the name is entered on screen 4 (state 38); letters wrap, the cursor moves. */
	@Test
	public void d_easyEndingNameEntry() throws Exception {
		menu();
		decide(45000); // second place
		assertEquals(1, p.i("result"));
		p.press(Phone.UP); // A -> Z
		assertEquals('Z', name(1)[0]);
		p.press(Phone.DOWN); // Z -> A
		assertEquals('A', name(1)[0]);
		p.press(Phone.UP);
		p.press(Phone.RIGHT); // the blank second letter becomes A
		assertEquals(1, p.i("cursor"));
		assertEquals('A', name(1)[1]);
		p.press(Phone.LEFT);
		p.press(Phone.LEFT); // stays on the first letter
		assertEquals(0, p.i("cursor"));
		p.press(Phone.RIGHT);
		p.press(Phone.SOFT_RIGHT); // blanks the second letter, back to the first
		assertEquals(' ', name(1)[1]);
		assertEquals(0, p.i("cursor"));
		p.press(Phone.RIGHT);
		p.press(Phone.RIGHT);
		p.press(Phone.DOWN); // third letter A -> B
		p.press(Phone.RIGHT);
		p.press(Phone.RIGHT); // stays on "]"
		assertEquals(3, p.i("cursor"));
		p.press(Phone.UP); // no letter under the cursor: nothing changes
		assertEquals("ZAB", new String(name(1), 0, 3));
		p.press(Phone.OK);
		p.waitState(1, 25);
		assertTable(new int[] { 50000, 45000, 40000, 30000, 20000 }, new String[] { "ECE", "ZAB", "CAP", "COM", "ZOG" });
	}

	// ------------------------------------------------------------------------------------

	static SSF2 midlet() {
		return (SSF2) p.midlet;
	}

	/** An incoming call: the MIDlet is paused and another screen takes the display. */
	static void interrupt() throws Exception {
		midlet().pauseApp();
		assertTrue(((Boolean) p.get("inMenu")).booleanValue());
		Display.getDisplay(p.midlet).setCurrent(new Form("call"));
		for (int i = 0; i < 100 && p.game.isShown(); i++)
			Thread.sleep(10);
		Thread.sleep(100);
	}

	/** The call is over: the MIDlet is started again and shows the game. */
	static void back() throws Exception {
		midlet().startApp();
		for (int i = 0; i < 100 && !(p.game.isShown() && p.get("inMenu") == Boolean.FALSE); i++)
			Thread.sleep(10);
		assertEquals(Boolean.FALSE, p.get("inMenu"));
	}

	static void menu() throws Exception {
		if (p == null)
			p = Phone.boot(null, false);
		p.waitState(1, 25);
	}

	/** Menu -> Play -> Arcade -> new game -> the map's fighter choice. */
	static void arcadeMap() throws Exception {
		p.press(Phone.OK);
		p.press(Phone.OK);
		for (int i = 0; i < 100 && !p.at(1, 26) && !p.at(1, 36); i++)
			Thread.sleep(20);
		p.press(Phone.OK);
		p.waitState(3, 17);
	}

	static void musicOption(int value) throws Exception {
		Object[] panels = (Object[]) p.get("menus");
		Object room = ((Object[]) Phone.field(panels[2], "items").get(panels[2]))[2];
		Phone.field(room, "value").set(room, new Byte((byte) value));
	}

	/** Presses OK (taken 500 ms into a state) until the game is at (mode, state). */
	static void advanceTo(int mode, int state) throws Exception {
		for (long end = System.currentTimeMillis() + 30000; !p.at(mode, state); p.press(Phone.OK))
			if (System.currentTimeMillis() > end)
				fail("expected screen " + mode + " state " + state + ", at " + p.i("gameMode") + " / " + p.i("state"));
	}

	/**
	 * Runs state 6423 after a won last match with the given score over the default table, at
	 * difficulty 2 (option value 1): it leads to the name entry on screen 4, state 38. The game
	 * loop is held (suspend) while this is set up.
	 */
	static void decide(int score) throws Exception {
		p.run("suspend", new Class[0], new Object[0]);
		Thread.sleep(100);
		System.arraycopy(SCORES, 0, (int[]) p.get("highScores"), 0, 5);
		for (int i = 0; i < 5; i++)
			System.arraycopy((NAMES[i] + "\0").toCharArray(), 0, name(i), 0, 4);
		boolean[] cleared = (boolean[]) p.get("cleared");
		for (int i = 0; i < 16; i++)
			cleared[i] = i != 11;
		Object[] panels = (Object[]) p.get("menus");
		Object room = ((Object[]) Phone.field(panels[2], "items").get(panels[2]))[0];
		Phone.field(room, "value").set(room, new Byte((byte) 1));
		p.set("score", new Integer(score));
		p.set("result", new Integer(0));
		p.set("versusMode", Boolean.FALSE);
		p.set("challengeType", new Integer(0));
		p.set("paused", Boolean.FALSE);
		p.set("nextScreen", new Byte((byte) 5));
		p.set("gameMode", new Byte((byte) 2));
		p.set("state", new Integer(6423));
		p.set("fadeDone", Boolean.TRUE); // the wipe is done
		p.run("resume", new Class[0], new Object[0]);
		p.waitState(4, 38);
	}

	static char[] name(int rank) throws Exception {
		return ((char[][]) p.get("highNames"))[rank];
	}

	static void assertNames(String[] names) throws Exception {
		for (int i = 0; i < 5; i++)
			assertEquals(names[i], new String(name(i), 0, 3).trim());
	}

	/** The table in the game and in record "SSF2" (scores at bytes 20-39, names at 40-54). */
	static void assertTable(int[] scores, String[] names) throws Exception {
		assertArrayEquals(scores, (int[]) p.get("highScores"));
		assertNames(names);
		RecordStore rs = RecordStore.openRecordStore("SSF2", false);
		byte[] b = rs.getRecord(1);
		rs.closeRecordStore();
		for (int i = 0; i < 5; i++) {
			assertEquals(scores[i], (b[20 + 4 * i] & 255) << 24 | (b[21 + 4 * i] & 255) << 16 | (b[22 + 4 * i] & 255) << 8 | b[23 + 4 * i] & 255);
			assertEquals(names[i], new String(b, 40 + 3 * i, 3, "ISO-8859-1"));
		}
		assertEquals(0, b[16] | b[17] | b[18] | b[19]); // the run's score is reset
	}
}
