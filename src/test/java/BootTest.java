import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;
import org.junit.Test;

public class BootTest {
	@Test
	public void languageSoundSplashReachTheMenuAndAreStored() throws Exception {
		Phone p = Phone.start(null);
		p.waitState(4, 99);
		// J2: the second language (French) is chosen and stored in SSF2lang
		p.press(Phone.DOWN);
		assertEquals(1, p.i("langIndex"));
		p.press(Phone.OK);
		p.waitState(4, 42);
		String[] labels = (String[]) p.get("labels");
		assertNotNull(labels[87]);
		RecordStore lang = RecordStore.openRecordStore("SSF2lang", false);
		assertEquals(1, lang.getNumRecords());
		lang.closeRecordStore();
		// J3: music off
		p.press(Phone.DOWN);
		p.press(Phone.OK);
		p.waitState(4, 31);
		Object[] panels = (Object[]) p.get("menus");
		Object room = ((Object[]) Phone.field(panels[2], "items").get(panels[2]))[2];
		assertEquals(1, ((Number) Phone.field(room, "value").get(room)).intValue());
		// J4: the splash ends by itself after 5 s
		p.waitState(1, 25, 8000);
	}
}
