import java.lang.reflect.Field;
import java.lang.reflect.Method;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import org.junit.Assert;

/**
 * Test helper: runs SSF2 in MicroEmulator's headless mode inside the test JVM (one emulator a JVM,
 * so each test class runs in its own fork) and presses keys through the canvas as the phone does.
 */
public class Phone {
	// raw key codes of MicroEmulator's default device
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, OK = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

	final MIDlet midlet;
	final Canvas game;

	private Phone(MIDlet midlet, Canvas game) {
		this.midlet = midlet;
		this.game = game;
	}

	/** Starts the game with the given descriptor (null: none) and waits for its canvas. */
	static Phone start(final String jad) throws Exception {
		new Thread() {
			public void run() {
				String[] args = jad == null
						? new String[] { "--rms", "memory", "--appclassloader", "system", "SSF2" }
						: new String[] { "--rms", "memory", "--appclassloader", "system", "--propertiesjad", jad, "SSF2" };
				org.microemu.app.Headless.main(args);
			}
		}.start();
		for (int i = 0; i < 300; i++) {
			MIDlet m = org.microemu.MIDletBridge.getCurrentMIDlet();
			if (m != null && Display.getDisplay(m).getCurrent() instanceof Canvas)
				return new Phone(m, (Canvas) Display.getDisplay(m).getCurrent());
			Thread.sleep(100);
		}
		throw new AssertionError("SSF2 did not start");
	}

	/**
	 * Starts the game and presses through language, sound prompt and splash to the main menu. With
	 * music on, the versus screen and the winner's quote wait for their jingles (2 s) to end; where no
	 * sound device opens, tracks play on the silent line of stubs/SoundDeviceStandIn.java.
	 */
	static Phone boot(String jad, boolean music) throws Exception {
		Phone p = start(jad);
		p.toSplash(music);
		p.press(OK);
		p.waitState(1, 25);
		return p;
	}

	/** From the language screen: the first language, music on or off, to the splash. */
	void toSplash(boolean music) throws Exception {
		waitState(4, 99);
		press(OK);
		waitState(4, 42);
		if (!music)
			press(DOWN);
		press(OK);
		waitState(4, 31);
	}

	void down(int key) throws Exception {
		call("keyPressed", key);
	}

	void up(int key) throws Exception {
		call("keyReleased", key);
	}

	void press(int key) throws Exception {
		down(key);
		Thread.sleep(100);
		up(key);
		Thread.sleep(100);
	}

	void press(int key, int times) throws Exception {
		for (int i = 0; i < times; i++)
			press(key);
	}

	private void call(String name, int key) throws Exception {
		Method m = game.getClass().getDeclaredMethod(name, new Class[] { int.class });
		m.setAccessible(true);
		m.invoke(game, new Object[] { new Integer(key) });
	}

	static Field field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	Object get(String name) throws Exception {
		return field(game, name).get(game);
	}

	int i(String name) throws Exception {
		return ((Number) get(name)).intValue();
	}

	void set(String name, Object value) throws Exception {
		field(game, name).set(game, value);
	}

	/** A field of a record held by the game, e.g. of("player", "health"). */
	int of(String holder, String name) throws Exception {
		Object o = get(holder);
		return ((Number) field(o, name).get(o)).intValue();
	}

	void setOf(String holder, String name, Object value) throws Exception {
		Object o = get(holder);
		field(o, name).set(o, value);
	}

	/** Calls one of the game's own methods. */
	Object run(String name, Class[] types, Object[] args) throws Exception {
		Method m = game.getClass().getDeclaredMethod(name, types);
		m.setAccessible(true);
		return m.invoke(game, args);
	}

	boolean at(int mode, int state) throws Exception {
		return i("gameMode") == mode && i("state") == state && i("nextScreen") == 5;
	}

	void waitState(int mode, int state) throws Exception {
		waitState(mode, state, 15000);
	}

	void waitState(int mode, int state, long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			if (at(mode, state))
				return;
			Thread.sleep(20);
		}
		Assert.fail("expected screen " + mode + " state " + state + ", at " + i("gameMode") + " / " + i("state"));
	}
}
