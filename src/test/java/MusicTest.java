import org.junit.Test;

/** Music on, the sound prompt's first choice: the versus screen waits for its jingle to end. */
public class MusicTest {
	@Test
	public void withMusicOnTheVersusScreenEndsAndTheRoundStarts() throws Exception {
		Phone p = Phone.boot(null, true);
		p.press(Phone.OK); // Play
		p.press(Phone.OK); // Arcade; the row blinks 1 s
		p.waitState(1, 26, 3000); // no saved progress: the new-game notice
		p.press(Phone.OK);
		p.waitState(3, 17); // the world map
		p.press(Phone.OK); // the fighter under the cursor
		p.waitState(3, 296, 5000); // first-time notice
		p.press(Phone.OK);
		p.waitState(2, 4103);
		p.waitState(2, 1153, 15000); // no key pressed: the screen ends when its jingle has
	}
}
