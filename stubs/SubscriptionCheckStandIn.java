/*
 * Stand-in for the carrier's subscription-check server, which cannot be had here. It is not part
 * of the game: a small HTTP server on this machine that answers the game's check
 * (GET /servlet/CheckMRCNew?xup=...&appid=...) and always refuses it with <Status>Dead</Status>;
 * it never answers Active. The game reaches it through the JVM's http.proxyHost/http.proxyPort
 * (see README). Run with: java stubs/SubscriptionCheckStandIn.java [port]   (default 8099)
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetSocketAddress;

public class SubscriptionCheckStandIn {
	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8099;
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", SubscriptionCheckStandIn::answer);
		server.start();
		System.out.println("subscription-check stand-in on 127.0.0.1:" + port);
	}

	static void answer(HttpExchange exchange) throws java.io.IOException {
		String query = exchange.getRequestURI().getRawQuery();
		boolean check = exchange.getRequestMethod().equals("GET")
				&& exchange.getRequestURI().getPath().equals("/servlet/CheckMRCNew")
				&& query != null && query.contains("xup=") && query.contains("appid=");
		byte[] body = (check ? "<Status>Dead</Status>" : "not found").getBytes("US-ASCII");
		System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + (check ? 200 : 404));
		exchange.sendResponseHeaders(check ? 200 : 404, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
