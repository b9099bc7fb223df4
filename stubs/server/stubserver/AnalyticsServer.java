/*
 * Replacement for the analytics server, which cannot be had. POST .../active takes the plain JSON
 * device report and answers, gzipped, {"device_id": MD5 of game_id, imei, ismi and mac}. POST
 * .../login takes the report encrypted with the game's AES key (hex, as in the manifest's
 * ZENDANIX_APP_KEY; AES/ECB/PKCS5, Base64 without padding), checks its fields and answers an
 * encrypted result: result 1 with uid, login_account, zendanixUid and a JSON extend, or result 0
 * with the missing field. Every body it receives is kept in RECEIVED.
 * Run: java -cp target/stubs stubserver.AnalyticsServer PORT HEX_KEY
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HexFormat;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class AnalyticsServer {
	public static final List<String> RECEIVED = new CopyOnWriteArrayList<>();

	public static HttpServer start(int port, String hexKey) throws IOException {
		SecretKeySpec key = new SecretKeySpec(HexFormat.of().parseHex(hexKey), "AES");
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", ex -> {
			String body = StubHttp.body(ex);
			try {
				if (ex.getRequestURI().getPath().endsWith("/active")) {
					RECEIVED.add(body);
					active(ex, body);
				} else if (ex.getRequestURI().getPath().endsWith("/login")) {
					String json = crypt(Cipher.DECRYPT_MODE, key, body.trim());
					RECEIVED.add(json);
					String reply = crypt(Cipher.ENCRYPT_MODE, key, login(json));
					StubHttp.send(ex, 200, reply.getBytes(StandardCharsets.UTF_8));
				} else {
					StubHttp.send(ex, 404, new byte[0]);
				}
			} catch (Exception e) {
				StubHttp.send(ex, 400, e.toString().getBytes(StandardCharsets.UTF_8));
			}
		});
		server.start();
		return server;
	}

	private static void active(HttpExchange ex, String body) throws Exception {
		String imei = StubHttp.field(body, "imei");
		String reply = imei == null ? "{\"error\":\"imei missing\"}"
				: "{\"device_id\":" + StubHttp.quote(md5(StubHttp.field(body, "game_id") + "|" + imei + "|"
						+ StubHttp.field(body, "ismi") + "|" + StubHttp.field(body, "mac"))) + "}";
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		try (GZIPOutputStream gz = new GZIPOutputStream(buf)) {
			gz.write(reply.getBytes(StandardCharsets.UTF_8));
		}
		ex.getResponseHeaders().set("Content-Encoding", "gzip");
		StubHttp.send(ex, 200, buf.toByteArray());
	}

	private static String login(String json) throws Exception {
		for (String k : new String[] { "game_id", "user_id", "login_account", "channel" }) {
			if (StubHttp.field(json, k) == null)
				return "{\"result\":0,\"message\":" + StubHttp.quote(k + " missing") + "}";
		}
		String uid = StubHttp.field(json, "user_id");
		String extend = "{\"content\":" + StubHttp.quote("welcome " + StubHttp.field(json, "login_account")) + "}";
		return "{\"result\":1,\"message\":\"ok\",\"uid\":" + StubHttp.quote(uid) + ",\"login_account\":"
				+ StubHttp.quote(StubHttp.field(json, "login_account")) + ",\"zendanixUid\":"
				+ StubHttp.quote(md5(StubHttp.field(json, "game_id") + "|" + uid)) + ",\"extend\":"
				+ StubHttp.quote(extend) + "}";
	}

	private static String crypt(int mode, SecretKeySpec key, String text) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(mode, key);
		if (mode == Cipher.ENCRYPT_MODE)
			return Base64.getEncoder().withoutPadding()
					.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
		return new String(cipher.doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
	}

	private static String md5(String s) throws Exception {
		return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
	}

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), args[1]);
		System.out.println("Analytics server replacement on port " + args[0]);
	}
}
