/*
 * Stand-in for the sign-in service's account server (not rebuilt): GET /user/secinfo?login_name=
 * with the login cookie (Q= and T= pairs) answers the bound phone and e-mail of the accounts it is
 * given, {"errno":0,"secmobile":...,"secemail":...}; an unknown login or a missing cookie gets a
 * non-zero errno.
 * Run: java -cp target/stubs stubserver.AccountServer PORT login:phone:email ...
 */
package stubserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

public final class AccountServer {
	/** accounts: login name to { phone, e-mail }. */
	public static HttpServer start(int port, Map<String, String[]> accounts) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/user/secinfo", ex -> {
			String login = StubHttp.params(ex.getRequestURI().getRawQuery()).get("login_name");
			String cookie = ex.getRequestHeaders().getFirst("Cookie");
			String[] account = accounts.get(login);
			String reply;
			if (cookie == null || !cookie.contains("Q=") || !cookie.contains("T=")) {
				reply = "{\"errno\":5010,\"errmsg\":\"not logged in\"}";
			} else if (account == null) {
				reply = "{\"errno\":1020,\"errmsg\":\"unknown account\"}";
			} else {
				reply = "{\"errno\":0,\"secmobile\":" + StubHttp.quote(account[0]) + ",\"secemail\":"
						+ StubHttp.quote(account[1]) + "}";
			}
			StubHttp.send(ex, reply);
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		Map<String, String[]> accounts = new HashMap<>();
		for (int i = 1; i < args.length; i++) {
			String[] a = args[i].split(":", 3);
			accounts.put(a[0], new String[] { a[1], a[2] });
		}
		start(Integer.parseInt(args[0]), accounts);
		System.out.println("Account server stand-in on port " + args[0]);
	}
}
