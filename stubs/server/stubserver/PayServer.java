/*
 * Stand-in for the Q-coin billing server (not rebuilt). Form POSTs:
 *   /sms    phone                   sends a code (printed here, kept in SMS_CODES), smscodelen 6
 *   /setpwd phone, sms_code, password  0000 sets the pay password; 600116 wrong code; 600124 no
 *           code requested, or the third wrong code (the code is dropped)
 *   /pay    phone, password, order_id, amount  0000 with record.mer_trade_code, or 8805 when the
 *           Q-coin balance is short
 * Every phone starts with no balance, so a payment answers unpaid (8805); only test code puts a
 * balance into BALANCES.
 * Run: java -cp target/stubs stubserver.PayServer PORT
 */
package stubserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class PayServer {
	public static final Map<String, Integer> BALANCES = new ConcurrentHashMap<>();
	public static final Map<String, String> SMS_CODES = new ConcurrentHashMap<>();
	private static final Map<String, Integer> WRONG_CODES = new ConcurrentHashMap<>();
	private static final Map<String, String> PASSWORDS = new ConcurrentHashMap<>();
	private static final AtomicInteger TRADES = new AtomicInteger();
	private static final SecureRandom RANDOM = new SecureRandom();

	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/sms", ex -> {
			String phone = StubHttp.params(StubHttp.body(ex)).get("phone");
			if (phone == null || !phone.matches("1[0-9]{10}")) {
				StubHttp.send(ex, reply("600101", "invalid phone number", "1", ""));
				return;
			}
			String code = String.format("%06d", RANDOM.nextInt(1000000));
			SMS_CODES.put(phone, code);
			WRONG_CODES.remove(phone);
			System.out.println("SMS to " + phone + ": " + code);
			StubHttp.send(ex, reply("0000", "sent", "", ",\"smscodelen\":6"));
		});
		server.createContext("/setpwd", ex -> {
			Map<String, String> p = StubHttp.params(StubHttp.body(ex));
			String phone = p.get("phone");
			String code = phone == null ? null : SMS_CODES.get(phone);
			if (code == null) {
				StubHttp.send(ex, reply("600124", "please request a new code", "3", ""));
			} else if (!code.equals(p.get("sms_code"))) {
				if (WRONG_CODES.merge(phone, 1, Integer::sum) >= 3) {
					SMS_CODES.remove(phone);
					StubHttp.send(ex, reply("600124", "too many wrong codes", "3", ""));
				} else {
					StubHttp.send(ex, reply("600116", "wrong SMS code", "1", ""));
				}
			} else {
				SMS_CODES.remove(phone);
				PASSWORDS.put(phone, String.valueOf(p.get("password")));
				StubHttp.send(ex, reply("0000", "password set", "", ""));
			}
		});
		server.createContext("/pay", ex -> {
			Map<String, String> p = StubHttp.params(StubHttp.body(ex));
			String phone = p.get("phone");
			int amount = Integer.parseInt(p.getOrDefault("amount", "0"));
			if (phone == null || !PASSWORDS.containsKey(phone) || !PASSWORDS.get(phone).equals(p.get("password"))) {
				StubHttp.send(ex, reply("600120", "wrong pay password", "1", ""));
			} else if (BALANCES.getOrDefault(phone, 0) < amount) {
				StubHttp.send(ex, reply("8805", "Q-coin balance is not enough", "2", ""));
			} else {
				BALANCES.merge(phone, -amount, Integer::sum);
				String trade = "QC" + p.get("order_id") + "-" + TRADES.incrementAndGet();
				StubHttp.send(ex, reply("0000", "paid", "",
						",\"record\":{\"mer_trade_code\":" + StubHttp.quote(trade) + "}"));
			}
		});
		server.start();
		return server;
	}

	private static String reply(String code, String msg, String showType, String more) {
		return "{\"result_code\":" + StubHttp.quote(code) + ",\"result_msg\":" + StubHttp.quote(msg)
				+ ",\"err_show_type\":" + StubHttp.quote(showType) + more + "}";
	}

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]));
		System.out.println("Q-coin pay server stand-in on port " + args[0]);
	}
}
