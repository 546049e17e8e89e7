import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Fight rules (key mapping, special-move input, damage, round results), versus mode (J15) and a
 * load-and-fight check of all 16 fighters, on one running game (one emulator a JVM).
 */
public class FightRulesTest {
	static Phone p;
	static final List<Throwable> crashes = new ArrayList<Throwable>();
	static final Class[] NONE = new Class[0];

	@BeforeClass
	public static void boot() throws Exception {
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread t, Throwable e) {
				synchronized (crashes) {
					crashes.add(e);
				}
				e.printStackTrace();
			}
		});
		p = Phone.boot(null, false);
	}

	/** Asks for a screen switch through the game's own setScreenState, as its code does. */
	static void switchTo(int screen, int state) throws Exception {
		p.set("nextState", new Integer(state));
		p.run("setScreenState", new Class[] { byte.class, int.class }, new Object[] { new Byte((byte) screen), new Integer(state) });
		p.waitState(screen, state);
	}

	/** Loads an arcade fight of c against o (screen 2 / 4103) and leaves the game in it. */
	static void load(int c, int o) throws Exception {
		p.set("challengeType", new Integer(0));
		p.set("versusMode", Boolean.FALSE);
		p.setOf("player", "character", new Byte((byte) c));
		p.setOf("player2", "character", new Byte((byte) o));
		switchTo(2, 4103);
	}

	/** The CPU takes no new decision (updateFighter waits aiDelays ms after elapsed). */
	static void freezeCpu() throws Exception {
		p.setOf("player2", "lastDecisionTime", new Long(Long.MAX_VALUE / 4));
	}

	static void tap(int... keys) throws Exception {
		for (int k : keys) {
			p.down(k);
			Thread.sleep(60);
			p.up(k);
			Thread.sleep(60);
		}
	}

	static int gap() throws Exception {
		return ((Number) p.run("getFighterGap", NONE, new Object[0])).intValue();
	}

	/** Puts player 1 the given gap (board units) in front of the opponent. */
	static void closeTo(int gap) throws Exception {
		for (int i = 0; i < 2; i++)
			p.setOf("player", "posX", new Integer(p.of("player", "posX") + gap() - gap));
	}

	/** Walks player 1 right until the gap to the opponent is below the given board units. */
	static void walkTo(int gap) throws Exception {
		p.down(Phone.RIGHT);
		for (int i = 0; i < 75 && gap() > gap; i++)
			Thread.sleep(20);
		p.up(Phone.RIGHT);
	}

	static void confirm(int mode, int state) throws Exception {
		p.waitState(mode, state);
		Thread.sleep(550);
		p.press(Phone.OK);
	}

	static boolean paused() throws Exception {
		return ((Boolean) p.get("paused")).booleanValue();
	}

	@Test
	public void everyFighterLoadsAndFightsAsPlayerAndOpponent() throws Exception {
		List<String> failed = new ArrayList<String>();
		for (int c = 0; c < 16; c++) {
			int o = (c + 1) % 16;
			try {
				load(c, o);
				p.set("state", new Integer(1153)); // skip intro and round call
				// throws on the opponent standing close: forward + fierce punch, back + fierce kick
				freezeCpu();
				closeTo(2500);
				tap(Phone.RIGHT, '9', Phone.LEFT, '#');
				Thread.sleep(200);
				// then the CPU fights again while player 1 attacks
				p.setOf("player2", "lastDecisionTime", new Long(0));
				tap('9', '*', Phone.DOWN, Phone.RIGHT, '7', '3');
				Thread.sleep(200);
			} catch (AssertionError e) {
				failed.add(c + " vs " + o + ": " + e.getMessage());
			}
			boolean alive = ((Thread) p.get("gameThread")).isAlive();
			synchronized (crashes) {
				if (!alive || !crashes.isEmpty()) {
					failed.add(c + " vs " + o + ": " + crashes);
					crashes.clear();
				}
			}
			if (!alive) { // drop the effect being drawn and restart the loop to try the others
				for (String f : new String[] { "player", "player2" }) {
					Object hitEffect = Phone.field(p.get(f), "hitEffect").get(p.get(f));
					Phone.field(hitEffect, "frame").setInt(hitEffect, 127);
				}
				p.run("startLoop", NONE, new Object[0]);
			}
		}
		assertTrue("fighters failing: " + failed, failed.isEmpty());
	}

	/** The computer starts the move its chosen mode names: Cammy's mode 23, Fei Long's throw in mode 20. */
	@Test
	public void cpuModesStartTheirMoves() throws Exception {
		int[][] cases = { { 12, 23, 37 }, { 14, 20, 36 } }; // opponent, mode, action
		for (int[] c : cases) {
			load(0, c[0]);
			p.set("state", new Integer(1153));
			freezeCpu();
			closeTo(2500);
			p.setOf("player2", "aiMove", new Byte((byte) c[1]));
			for (int i = 0; i < 50 && p.of("player2", "action") != c[2]; i++)
				Thread.sleep(10);
			assertEquals("opponent " + c[0] + ", mode " + c[1], c[2], p.of("player2", "action"));
		}
	}

	int key(int raw) throws Exception {
		return ((Integer) p.run("mapKeyCode", new Class[] { int.class }, new Object[] { new Integer(raw) })).intValue();
	}

	@Test
	public void keyMapping() throws Exception {
		switchTo(1, 25);
		for (int d = 0; d <= 9; d++)
			assertEquals("digit " + d, d + 1, key('0' + d));
		assertEquals(11, key('*'));
		assertEquals(12, key('#'));
		// d-pad folds onto the digits: up = '2', left = '4', right = '6'; down = '8' in menus
		assertEquals(3, key(Phone.UP));
		assertEquals(5, key(Phone.LEFT));
		assertEquals(7, key(Phone.RIGHT));
		assertEquals(9, key(Phone.DOWN));
		assertEquals(3, key(1)); // raw device codes
		assertEquals(5, key(2));
		assertEquals(7, key(5));
		assertEquals(9, key(6));
		assertEquals(13, key(8));
		assertEquals(13, key(Phone.OK));
		assertEquals(13, key(-99999));
		assertEquals(18, key(Phone.SOFT_LEFT));
		assertEquals(19, key(Phone.SOFT_RIGHT));
		assertEquals(20, key(-8)); // clear
		assertEquals(20, key(-99998));
		assertEquals(0, key('A'));
		assertEquals(0, key(-50));
		// in an unpaused fight down is crouch ('5'); paused it moves the menu again
		load(0, 1);
		p.set("state", new Integer(1153));
		assertEquals(6, key(Phone.DOWN));
		p.press(Phone.SOFT_RIGHT);
		assertTrue(paused());
		assertEquals(9, key(Phone.DOWN));
		assertEquals(3, key(Phone.UP));
	}

	/** Fills the input history: glyphs oldest first, each pressed ago[i] ms before now and held held[i] ms. */
	void history(int[] glyphs, int[] ago, int[] held) throws Exception {
		Object[] q = (Object[]) p.get("keyHistory");
		long now = ((Long) p.get("currentTime")).longValue();
		int head = 1; // the newest entry in slot 1: older ones wrap round to slots 0, 3, 2
		for (int i = 0; i < 4; i++) {
			int k = i - (4 - glyphs.length); // the oldest slots hold nothing (127)
			Object t = q[(head + 1 + i) % 4];
			Phone.field(t, "key").setInt(t, k < 0 ? 127 : glyphs[k]);
			Phone.field(t, "pressTime").setLong(t, k < 0 ? 0 : now - ago[k]);
			Phone.field(t, "heldTime").setInt(t, k < 0 ? 0 : held[k]);
			Phone.field(t, "airborne").setBoolean(t, false);
		}
		p.set("historyIndex", new Byte((byte) head));
	}

	boolean seq(int t0, int t1, int t2, int t3, int mirror, int minLen, int maxTime) throws Exception {
		Class b = byte.class;
		return ((Boolean) p.run("matchSequence", new Class[] { b, b, b, b, b, int.class, int.class }, new Object[] {
				new Byte((byte) t0), new Byte((byte) t1), new Byte((byte) t2), new Byte((byte) t3), new Byte((byte) mirror),
				new Integer(minLen), new Integer(maxTime) })).booleanValue();
	}

	@Test
	public void specialMoveSequences() throws Exception {
		pausedRound();
		// glyphs: 0 back/left, 1 right, 3 down, 4 up-left, 6 light punch
		int[] fast = { 300, 200, 60 }, hold = { 50, 50, 50 };
		history(new int[] { 3, 1, 6 }, fast, hold); // down, right, punch: Ryu's fireball facing right
		assertTrue(seq(3, 1, 6, 127, 0, 0, 500));
		assertFalse("facing left it needs down, left, punch", seq(3, 1, 6, 127, 1, 0, 500));
		assertFalse(seq(3, 1, 7, 127, 0, 0, 500)); // another button
		history(new int[] { 3, 0, 6 }, fast, hold);
		assertTrue(seq(3, 1, 6, 127, 1, 0, 500));
		assertFalse(seq(3, 1, 6, 127, 0, 0, 500));
		history(new int[] { 1, 3, 6 }, fast, hold); // wrong order
		assertFalse(seq(3, 1, 6, 127, 0, 0, 500));
		history(new int[] { 3, 1, 6 }, new int[] { 900, 300, 60 }, hold); // 600 ms between down and right
		assertFalse(seq(3, 1, 6, 127, 0, 0, 500));
		assertTrue(seq(3, 1, 6, 127, 0, 0, 700));
		history(new int[] { 9, 3, 1, 6 }, new int[] { 500, 300, 200, 60 }, new int[] { 50, 50, 50, 50 }); // a full ring
		assertTrue(seq(3, 1, 6, 127, 0, 0, 500));
		assertTrue(seq(9, 3, 1, 6, 0, 0, 500));
		// charge: back held 1 s, then forward, punch; up-back counts as back
		history(new int[] { 0, 1, 6 }, new int[] { 1400, 250, 60 }, new int[] { 1100, 50, 50 });
		assertTrue(seq(0, 1, 6, 127, 0, 1000, 500));
		history(new int[] { 0, 1, 6 }, new int[] { 800, 250, 60 }, new int[] { 500, 50, 50 });
		assertFalse("charged too short", seq(0, 1, 6, 127, 0, 1000, 500));
		history(new int[] { 4, 1, 6 }, new int[] { 1400, 250, 60 }, new int[] { 1100, 50, 50 });
		assertTrue(seq(0, 1, 6, 127, 0, 1000, 500));
		// nothing matches once a fighter is KO (stance 7)
		history(new int[] { 3, 1, 6 }, fast, hold);
		p.setOf("player2", "stance", new Byte((byte) 7));
		assertFalse(seq(3, 1, 6, 127, 0, 0, 500));
		p.setOf("player2", "stance", new Byte((byte) 0));
	}

	/** A round in progress (1153), paused so the fight loop leaves the fighters alone. */
	static void pausedRound() throws Exception {
		if (!(p.at(2, 1153) && paused())) {
			load(0, 1);
			p.set("state", new Integer(1153));
			p.press(Phone.SOFT_RIGHT);
		}
		assertTrue(paused());
	}

	void hit(String who, int hit) throws Exception {
		Class i = int.class;
		p.run("applyAttack", new Class[] { Class.forName("GameEngine"), i, i, i, i }, new Object[] { p.get(who), new Integer(hit),
				new Integer(hit), new Integer(-1), new Integer(-1) });
	}

	@Test
	public void hitsDamageAndBlocking() throws Exception {
		pausedRound();
		Object[] options = (Object[]) Phone.field(((Object[]) p.get("menus"))[2], "items").get(((Object[]) p.get("menus"))[2]);
		java.lang.reflect.Field difficulty = Phone.field(options[0], "value");
		p.setOf("player", "health", new Integer(96));
		p.setOf("player2", "health", new Integer(96));
		p.set("startTime", new Long(0));
		p.set("score", new Integer(0));
		// the computer takes full damage; the player scores by damage tier plus 3000 once (first attack)
		hit("player2", 10);
		assertEquals(86, p.of("player2", "health"));
		assertEquals(3200, p.i("score"));
		hit("player2", 13);
		assertEquals(73, p.of("player2", "health"));
		assertEquals(3500, p.i("score"));
		// blocked: -1 costs nothing, -2 (special blocked) chips 4
		hit("player2", -1);
		assertEquals(73, p.of("player2", "health"));
		hit("player2", -2);
		assertEquals(69, p.of("player2", "health"));
		assertEquals(3500, p.i("score"));
		// the player's damage is scaled by the difficulty: damageScale 128..512 / 256
		int[][] scaled = { { 0, 5 }, { 2, 10 }, { 6, 20 } };
		for (int[] s : scaled) {
			difficulty.setByte(options[0], (byte) s[0]);
			p.setOf("player", "health", new Integer(96));
			hit("player", 10);
			assertEquals("difficulty " + s[0], 96 - s[1], p.of("player", "health"));
		}
		p.setOf("player", "health", new Integer(96));
		hit("player", -2);
		assertEquals(88, p.of("player", "health")); // chip 4 at difficulty 7 (x2)
		difficulty.setByte(options[0], (byte) 2);
		assertEquals(3500, p.i("score"));
		// a hit bigger than the health left knocks out at 0, never below
		p.setOf("player2", "health", new Integer(5));
		hit("player2", 10);
		assertEquals(0, p.of("player2", "health"));
		assertEquals(7, p.of("player2", "stance"));
	}

	/** Starts a round of Ryu against Ken with the given health and wins, ending on time over or KO. */
	void round(int hp1, int hp2, int wins2, boolean ko) throws Exception {
		load(0, 1);
		freezeCpu();
		p.setOf("player", "health", new Integer(hp1));
		p.setOf("player2", "health", new Integer(hp2));
		p.setOf("player2", "wins", new Integer(wins2));
		if (ko) { // both lie knocked out
			for (String f : new String[] { "player", "player2" }) {
				p.setOf(f, "stance", new Byte((byte) 7));
				p.setOf(f, "action", new Integer(30));
			}
		} else {
			p.set("timeLeft", new Long(1));
		}
		p.set("state", new Integer(1153)); // the round runs from here
	}

	@Test
	public void roundAndMatchResults() throws Exception {
		// time over, player 1 ahead: player 1 wins the round, 200 a health point
		round(60, 40, 0, false);
		p.waitState(2, 5, 3000); // TIME OVER
		assertEquals(0, p.i("result"));
		assertEquals(1, p.of("player", "wins"));
		int s = p.i("score");
		confirm(2, 5);
		confirm(2, 6);
		p.waitState(2, 3, 2000);
		assertEquals(s + 60 * 200, p.i("score"));
		// time over, equal health: a draw, no one wins, the next round follows
		round(50, 50, 0, false);
		p.waitState(2, 5, 3000);
		assertEquals(2, p.i("result"));
		assertEquals(0, p.of("player", "wins"));
		assertEquals(0, p.of("player2", "wins"));
		confirm(2, 5);
		confirm(2, 6);
		p.waitState(2, 271, 2000);
		// double KO: no one wins either
		round(0, 0, 0, true);
		p.waitState(2, 6, 3000);
		assertEquals(3, p.i("result"));
		assertEquals(0, p.of("player", "wins") + p.of("player2", "wins"));
		confirm(2, 6);
		p.waitState(2, 271, 2000);
		// time over behind, with the CPU on one win already: the match is lost, back to the map
		round(40, 60, 1, false);
		p.waitState(2, 5, 3000);
		assertEquals(1, p.i("result"));
		assertEquals(2, p.of("player2", "wins"));
		confirm(2, 5);
		confirm(2, 6);
		p.waitState(2, 270, 2000); // lost match
		confirm(2, 6154);
		p.waitState(3, 17, 5000); // 6423 -> map 277 -> choose again
	}

	@Test
	public void j15_versusBothFightersChosenBestTimeKept() throws Exception {
		switchTo(1, 25);
		p.set("activePanel", new Byte((byte) 0));
		Object main = ((Object[]) p.get("menus"))[0];
		Phone.field(main, "selection").setInt(main, 0);
		p.press(Phone.OK); // Play
		p.press(Phone.DOWN);
		p.press(Phone.OK); // Versus; blinks 1 s
		p.waitState(3, 17, 5000);
		assertTrue(((Boolean) p.get("versusMode")).booleanValue());
		p.press(Phone.OK); // player 1: Ryu
		assertEquals(0, p.of("player", "character"));
		assertEquals(17, p.i("state"));
		p.press(Phone.RIGHT);
		p.press(Phone.OK); // opponent: E. Honda
		assertEquals(2, p.of("player2", "character"));
		assertEquals(19, p.i("state"));
		for (int i = 0; i < 250 && !p.at(2, 4103); i++) {
			if (p.at(3, 296)) // first-time notice
				p.press(Phone.OK);
			Thread.sleep(20);
		}
		freezeCpu();
		Thread.sleep(550);
		p.press(Phone.OK); // VS -> 8
		p.waitState(2, 128, 3000); // ROUND 1; the round call is not what is tested here
		p.set("state", new Integer(1153));
		p.set("timeLeft", new Long(1)); // the clock never ends a versus round, nor stops the fighters
		Thread.sleep(300);
		assertEquals(1153, p.i("state"));
		p.set("bestTime", new Integer(50000));
		p.setOf("player2", "health", new Integer(1));
		for (int i = 0; i < 40 && p.i("state") == 1153; i++) {
			if (gap() > 3000)
				walkTo(3000);
			tap('7');
		}
		confirm(2, 6); // one round decides
		confirm(2, 3);
		p.waitState(2, 12, 3000);
		int time = p.i("elapsedTime");
		assertTrue("fight time " + time, time > 0 && time < 50000);
		assertEquals(time, p.i("bestTime")); // the best (shortest) winning time
		Thread.sleep(550);
		p.press(Phone.OK);
		p.waitState(2, 269, 2000); // one round won ends the match (quote, then the map)
	}
}
