import static org.junit.Assert.*;

import org.junit.Test;

/** Parsing of the subscription check's answer (parseSubscriptionResponse). */
public class SubscriptionRulesTest {
	private static void respond(Phone p, String text) throws Exception {
		byte[] buffer = (byte[]) p.get("responseBuffer");
		java.util.Arrays.fill(buffer, (byte) 0);
		System.arraycopy(text.getBytes("US-ASCII"), 0, buffer, 0, text.length());
		p.set("state", new Integer(47));
		p.set("subscriptionConfirmed", Boolean.FALSE);
		p.set("showSubscriptionError", Boolean.FALSE);
		p.run("parseSubscriptionResponse", new Class[0], new Object[0]);
	}

	@Test
	public void responsesAreParsedIntoActiveCancelledOrFailed() throws Exception {
		Phone p = Phone.start("SSF2-subscription.jad");
		p.waitState(4, 99);
		p.set("running", Boolean.FALSE); // the loop stops; the parser is called directly
		Thread.sleep(200);
		respond(p, "<Status>Active</Status>");
		assertTrue(((Boolean) p.get("subscriptionConfirmed")).booleanValue());
		assertEquals(47, p.i("state"));
		assertTrue(((Long) p.get("connectTime")).longValue() > 0);
		respond(p, "<Id>7</Id><Status>Dead</Status>");
		assertEquals(49, p.i("state"));
		assertFalse(((Boolean) p.get("subscriptionConfirmed")).booleanValue());
		// an unknown status or no status at all is a failed check; past the grace period it shows
		p.set("connectTime", new Long(0));
		respond(p, "<Status>Pending</Status>");
		assertEquals(48, p.i("state"));
		assertTrue(((Boolean) p.get("showSubscriptionError")).booleanValue());
		respond(p, "garbage");
		assertEquals(48, p.i("state"));
		// inside the grace period a failure is not shown
		p.set("gracePeriod", new Long(86400000L));
		p.set("connectTime", new Long(System.currentTimeMillis()));
		respond(p, "<Status>Pending</Status>");
		assertFalse(((Boolean) p.get("showSubscriptionError")).booleanValue());
	}
}
