/*
 * Stand-in for the game developer's OAuth login server (not rebuilt): it takes the request that
 * UserWrapper sends (channel, token, uapi_key, uapi_secret as query parameters) and answers
 * {"status":"ok", id, name, nick, avatar, ext} for a token the sign-in stand-in hands out
 * ("at_" + a known user name) with the right key and secret, and {"status":"error"} otherwise.
 * Run: java -cp target/stubs stubserver.OAuthServer PORT API_KEY API_SECRET
 */
package stubserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Map;

public final class OAuthServer {
	/** Known users: name, id and nick name. */
	static final String[][] USERS = { { "alice", "1001", "Alice" }, { "bob", "1002", "Bob" } };

	public static HttpServer start(int port, String apiKey, String apiSecret) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", ex -> {
			Map<String, String> p = StubHttp.params(ex.getRequestURI().getRawQuery());
			String reply = "{\"status\":\"error\",\"error\":\"invalid token\"}";
			if (apiKey.equals(p.get("uapi_key")) && apiSecret.equals(p.get("uapi_secret"))) {
				for (String[] u : USERS) {
					if (("at_" + u[0]).equals(p.get("token"))) {
						reply = "{\"status\":\"ok\",\"id\":" + StubHttp.quote(u[1]) + ",\"name\":"
								+ StubHttp.quote(u[0]) + ",\"nick\":" + StubHttp.quote(u[2])
								+ ",\"avatar\":\"\",\"ext\":" + StubHttp.quote("channel=" + p.get("channel")) + "}";
					}
				}
			} else {
				reply = "{\"status\":\"error\",\"error\":\"bad api key\"}";
			}
			StubHttp.send(ex, reply);
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), args[1], args[2]);
		System.out.println("OAuth login stand-in on port " + args[0]);
	}
}
