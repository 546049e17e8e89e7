import static org.junit.Assert.*;

import org.junit.Test;

/**
 * J12: after 3, 6 and 9 beaten fighters the map starts the car, bricks and barrels stages; their
 * targets break under the player's own punches, run()'s completion check sees the stage cleared,
 * and the tally pays the 30000 bonus before the map (307) comes back.
 */
public class BonusStageTest {
	static final int PUNCH = '9', RIGHT = '6';

	Phone p;

	@Test
	public void carBricksAndBarrelsAreStartedClearedAndPaid() throws Exception {
		p = Phone.boot(null, false);
		p.press(Phone.OK); // Play
		p.press(Phone.OK); // Arcade
		p.waitState(1, 26, 3000);
		p.press(Phone.OK);
		p.waitState(3, 17);

		// 3 beaten: picking a fighter leads to the car (challengeType 3); its parts fill meters to 40
		beat(1, 3);
		p.press(Phone.RIGHT); // fighter 2: one of the widest, whom the bricks' wall holds furthest out
		p.press(Phone.OK);
		enterStage(3);
		meters(40, 40, 32, 0); // only the parts on meter2 are left, one hit short
		play(700, 0);

		// 6 beaten: back on the map the bricks (challengeType 2) start; all four meters run from 0 to 90
		beat(4, 6);
		enterStage(2);
		play(2000, 1); // up to the wall, which holds the fighter

		// 9 beaten: the barrels (challengeType 1); one barrel rolls in from the right
		beat(7, 9);
		enterStage(1);
		play(600, 2);
	}

	void beat(int from, int to) throws Exception {
		boolean[] cleared = (boolean[]) p.get("cleared");
		for (int i = from; i <= to; i++)
			cleared[i] = true;
	}

	void enterStage(int challengeType) throws Exception {
		p.waitState(2, 4103);
		assertEquals(challengeType, p.i("challengeType"));
		advanceTo(2, 8);
		p.waitState(2, 132);
		if (challengeType == 1) {
			p.set("leftSide", Boolean.TRUE); // the barrel comes from the right, where the player faces
			p.set("timeLeft", new Long(14500)); // barrels spawn only while more than 13 s are left
		}
		p.waitState(2, 1153);
		assertEquals(challengeType, p.i("challengeType"));
	}

	void meters(int meter0, int meter1, int meter2, int meter3) throws Exception {
		Object car = p.get("carState");
		Phone.field(car, "meter0").set(car, new Integer(meter0));
		Phone.field(car, "meter1").set(car, new Integer(meter1));
		Phone.field(car, "meter2").set(car, new Integer(meter2));
		Phone.field(car, "meter3").set(car, new Integer(meter3));
	}

	/** Walks right for walkMs, punches until run() sees the stage cleared, then takes the tally. */
	void play(int walkMs, int bonusIndex) throws Exception {
		Thread.sleep(200);
		assertEquals("targets left: not cleared", Boolean.FALSE, p.get("challengeComplete"));
		if (walkMs > 0) {
			p.down(RIGHT);
			Thread.sleep(walkMs);
			p.up(RIGHT);
		}
		if (bonusIndex == 2)
			waitForBarrel();
		for (int i = 0; i < 30 && p.get("challengeComplete") == Boolean.FALSE; i++) {
			p.press(PUNCH); // one punch, then back to standing (frame 0) before the next
			for (int t = 0; t < 50 && p.of("player", "action") != 0; t++)
				Thread.sleep(20);
		}
		assertEquals("every target broken: cleared", Boolean.TRUE, p.get("challengeComplete"));
		int hits = p.i("bonusScore");
		assertTrue("hits pay 100 each", hits >= 100);
		int before = p.i("score");
		p.waitState(2, 6);
		advanceTo(2, 11); // "cleared"
		advanceTo(2, 3);
		advanceTo(2, 12);
		long seconds = p.i("timeLeft") / 1000;
		assertEquals(hits + 30000, p.i("bonusScore"));
		advanceTo(3, 307); // the seconds left are counted in, 100 each
		assertEquals(before + hits + 30000 + 100 * seconds, p.i("score"));
		assertTrue(((boolean[]) p.get("bonusClaimed"))[bonusIndex]);
	}

	/** Waits until the barrel has landed and rolled to just outside the punch's reach. */
	void waitForBarrel() throws Exception {
		for (int t = 0; t < 400; t++) {
			Object barrel = ((Object[]) p.get("barrels"))[0];
			int x = Phone.field(barrel, "posX").getInt(barrel) * p.i("stageWidth") / p.i("boardWidth");
			if (Phone.field(barrel, "rollStage").getInt(barrel) > 0 && x < p.of("player", "screenX") + 44)
				return;
			Thread.sleep(20);
		}
		fail("no barrel came");
	}

	/** Presses OK (taken 500 ms into a state) until the game is at (mode, state). */
	void advanceTo(int mode, int state) throws Exception {
		for (long end = System.currentTimeMillis() + 15000; !p.at(mode, state); p.press(Phone.OK))
			if (System.currentTimeMillis() > end)
				fail("expected screen " + mode + " state " + state + ", at " + p.i("gameMode") + " / " + p.i("state"));
	}
}
