/*
 * Runs the subscription check end to end. A local HTTP server, set as the JVM's HTTP proxy,
 * records the requested URI and replies with answer. The game then boots with the subscription
 * descriptor, and the test checks the query it sent, state 49 and the shown error. OK must then
 * stop the game.
 */
import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import org.junit.Test;

/** J5: the subscription check of SSF2-subscription.jad, reached through the JVM's HTTP proxy. */
public class SubscriptionTest {
	static String answer = "<Status>Dead</Status>";
	static String asked;

	@Test
	public void cancelledSubscriptionShowsItsPageAndAKeyExits() throws Exception {
		// Port 0 lets the system choose a free port, which is read back for the proxy setting.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange x) throws java.io.IOException {
				asked = x.getRequestURI().toString();
				byte[] body = answer.getBytes("US-ASCII");
				x.sendResponseHeaders(200, body.length);
				x.getResponseBody().write(body);
				x.close();
			}
		});
		server.start();
		// The proxy must be set before start so the game's request reaches this server.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
		Phone p = Phone.start("SSF2-subscription.jad");
		p.toSplash(true);
		p.press(Phone.OK);
		p.waitState(4, 49);
		assertTrue(asked, asked.endsWith("/servlet/CheckMRCNew?xup=0000000000&appid=SSF2"));
		assertTrue(((Boolean) p.get("showSubscriptionError")).booleanValue());
		p.press(Phone.OK);
		Thread.sleep(300);
		assertFalse(((Boolean) p.get("running")).booleanValue());
		server.stop(0);
	}
}
