import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Arcade jobs J7-J11 and J20 on one running game (one emulator a JVM), in order: each test goes on
 * from where the previous one left the game.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ArcadeTest {
	static Phone p;

	@BeforeClass
	public static void boot() throws Exception {
		p = Phone.boot(null, false);
	}

	static boolean[] cleared() throws Exception {
		return (boolean[]) p.get("cleared");
	}

	static void save() throws Exception {
		p.run("saveState", new Class[0], new Object[0]);
	}

	static byte[] record() throws Exception {
		RecordStore rs = RecordStore.openRecordStore("SSF2", false);
		byte[] b = rs.getRecord(1);
		rs.closeRecordStore();
		return b;
	}

	static int recordScore(byte[] b) {
		return (b[16] & 255) << 24 | (b[17] & 255) << 16 | (b[18] & 255) << 8 | b[19] & 255;
	}

	/** Confirms as soon as the state accepts it (it ignores confirm for 500 ms). */
	static void confirm(int mode, int state) throws Exception {
		p.waitState(mode, state);
		Thread.sleep(550);
		p.press(Phone.OK);
	}

	/** The CPU takes no new decision (updateFighter waits aiDelays ms after elapsed): it stands. */
	static void freezeCpu() throws Exception {
		p.setOf("player2", "lastDecisionTime", new Long(Long.MAX_VALUE / 4));
	}

	static void tap(int key) throws Exception {
		p.down(key);
		Thread.sleep(60);
		p.up(key);
		Thread.sleep(60);
	}

	static int gap() throws Exception {
		return ((Number) p.run("getFighterGap", new Class[0], new Object[0])).intValue();
	}

	/** Walks right to the opponent and punches (light punch: no throw) until its health drops below the given value. */
	static void hitOpponentBelow(int health) throws Exception {
		for (int i = 0; i < 40 && p.of("player2", "health") >= health; i++) {
			if (gap() > 3000) {
				p.down(Phone.RIGHT);
				for (int j = 0; j < 100 && gap() > 3000; j++)
					Thread.sleep(20);
				p.up(Phone.RIGHT);
			}
			tap('7'); // the CPU blocks about half of them
		}
		assertTrue("opponent health " + p.of("player2", "health"), p.of("player2", "health") < health);
	}

	@Test
	public void j07_newArcadeGameResetsProgressAndOpensTheMap() throws Exception {
		cleared()[5] = true;
		p.set("score", new Integer(1234));
		save();
		p.press(Phone.OK); // Play
		assertEquals(1, p.i("activePanel"));
		p.press(Phone.OK); // Arcade; the row blinks 1 s
		p.waitState(1, 36, 3000); // progress exists: notice with "new game" / back
		p.press(Phone.OK);
		p.waitState(3, 17);
		assertFalse(cleared()[5]);
		assertEquals(0, p.i("score"));
		byte[] b = record();
		assertEquals(0, b[5]);
		assertEquals(0, recordScore(b));
	}

	@Test
	public void j08_continueLoadsTheSavedProgress() throws Exception {
		cleared()[3] = true;
		p.set("score", new Integer(4321));
		save();
		cleared()[3] = false; // only the record holds the progress now
		p.set("score", new Integer(0));
		p.press(Phone.SOFT_RIGHT); // map -> menu (Play panel)
		p.waitState(1, 25);
		p.press(Phone.SOFT_RIGHT); // back to the main panel
		assertEquals(0, p.i("activePanel"));
		p.press(Phone.DOWN);
		p.press(Phone.OK); // Continue; blinks 1 s
		p.waitState(3, 17, 5000);
		assertTrue(cleared()[3]);
		assertEquals(4321, p.i("score"));
	}

	@Test
	public void j09_pickAFighterAndMeetTheOpponent() throws Exception {
		p.waitState(3, 17);
		p.press(Phone.RIGHT); // grid cell 2: E. Honda
		assertEquals(2, p.i("cursor"));
		p.press(Phone.LEFT); // back to cell 0: Ryu
		p.press(Phone.OK);
		assertEquals(0, p.of("player", "character"));
		int opp = p.of("player2", "character");
		assertFalse("beaten opponent " + opp, cleared()[opp]);
		assertTrue("boss before the others: " + opp, opp < 8 || opp > 11);
		assertEquals(19, p.i("state"));
		p.waitState(3, 296, 5000); // first-time notice
		p.press(Phone.OK);
		p.waitState(2, 4103);
		assertFalse(((Boolean) p.get("optionsDirty")).booleanValue());
		assertEquals(4321, p.i("savedScore"));
		assertEquals(opp, p.i("stageCharacter")); // the opponent's stage
		assertEquals(96, p.of("player2", "health"));
	}

	@Test
	public void j10_fightARoundHitsTheOpponentAndScores() throws Exception {
		freezeCpu();
		confirm(2, 4103);
		p.waitState(2, 1153, 8000); // 8 -> 128 ROUND -> 132 FIGHT -> 1153
		long t = ((Long) p.get("timeLeft")).longValue();
		hitOpponentBelow(96);
		assertTrue("score " + p.i("score"), p.i("score") > 4321);
		assertTrue("clock runs", ((Long) p.get("timeLeft")).longValue() < t);
		assertEquals(96, p.of("player", "health"));
	}

	@Test
	public void j11_winRoundsAndMatchThenTheMapCrossesTheOpponentOut() throws Exception {
		int opp = p.of("player2", "character");
		p.waitState(2, 1153);
		p.setOf("player2", "health", new Integer(1));
		hitOpponentBelow(1);
		p.waitState(2, 6, 8000); // KO -> 1154 -> 6 (WINS)
		assertEquals(1, p.of("player", "wins"));
		int s = p.i("score");
		Thread.sleep(550);
		p.press(Phone.OK);
		p.waitState(2, 11); // no damage taken: PERFECT, 30000 and the time bonus
		assertTrue(p.i("score") >= s + 30000);
		confirm(2, 11);
		confirm(2, 3);
		confirm(2, 12);
		p.waitState(2, 128, 5000); // 271 -> 400 (next round) -> 128 ROUND 2
		freezeCpu();
		p.set("state", new Integer(1153)); // the round call is J10's
		Thread.sleep(300);
		assertEquals("round 2 must not end at once: the KO of round 1 stays", 1153, p.i("state"));
		assertEquals(96, p.of("player2", "health"));
		assertEquals(1, p.of("player", "wins"));
		p.setOf("player2", "health", new Integer(1));
		hitOpponentBelow(1);
		confirm(2, 6);
		confirm(2, 11);
		confirm(2, 3);
		confirm(2, 12);
		confirm(2, 6154); // 269 (match won) -> 6409 -> 6154: the winner's quote
		p.waitState(3, 24, 5000); // 6423 -> map 278 -> 24: the opponent is crossed out
		for (int i = 0; i < 400 && p.i("state") == 24; i++)
			Thread.sleep(20);
		assertTrue(cleared()[opp]);
		assertEquals(1, record()[opp]);
		assertTrue("next opponent " + p.i("state"), p.i("state") == 19 || p.i("state") == 39);
		assertFalse(cleared()[p.of("player2", "character")]);
	}

	@Test
	public void j20_pauseResumeAndQuitToMenuRestoresTheSavedScore() throws Exception {
		confirm(2, 4103); // the next opponent (the first-time notice is gone)
		p.waitState(2, 1153, 8000);
		int saved = p.i("savedScore");
		p.press(Phone.SOFT_RIGHT);
		assertTrue(((Boolean) p.get("paused")).booleanValue());
		long t = ((Long) p.get("timeLeft")).longValue();
		Thread.sleep(300);
		assertEquals(t, ((Long) p.get("timeLeft")).longValue()); // the clock stops
		p.press(Phone.SOFT_RIGHT); // right soft resumes
		assertFalse(((Boolean) p.get("paused")).booleanValue());
		Thread.sleep(300);
		assertTrue(((Long) p.get("timeLeft")).longValue() < t);
		p.press(Phone.SOFT_RIGHT);
		p.set("score", new Integer(saved + 777)); // points made in this fight
		p.press(Phone.DOWN, 3); // row 3: quit to the menu
		Thread.sleep(400);
		p.press(Phone.OK);
		assertTrue(((Boolean) p.get("confirmPending")).booleanValue());
		p.press(Phone.OK); // yes
		p.waitState(1, 25);
		assertEquals(saved, p.i("score"));
		assertEquals(0, p.i("activePanel"));
	}
}
