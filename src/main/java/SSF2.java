/*
 * MIDlet entry point that creates a GameController. The first startApp starts its loop and later
 * calls resume it. pauseApp suspends it, and destroyApp asks it to shut down only while running.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class SSF2 extends MIDlet {

	private GameController game;
	private Display display = Display.getDisplay(this);
	private boolean running;

	public SSF2() {
		game = new GameController(this);
		running = false;
	}

	public void destroyApp(boolean unconditional) {
		if (running)
			game.shutdown(false); // request the game to shut down
	}

	public void pauseApp() {
		if (game == null)
			return;

		game.suspend();
	}

	public void startApp() {
		if (!running) { // initialization needed
			game.startLoop();
			running = true;
		} else // restore from a resumed state
			game.resume();
		// Shows the controller on every start and every resume.
		display.setCurrent(game);
	}

	public final void exitApp() {
		running = false;
		destroyApp(true);
		notifyDestroyed();
	}

}
