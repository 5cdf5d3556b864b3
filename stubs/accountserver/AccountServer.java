// Stand-in for the game's account server (not rebuilt here): answers POST playerAuth and
// playerAuthTest on loopback as PlatformSDK reads them. Start: AccountServer.start(port), or main.
package accountserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountServer {

	static final String ANNC_VERSION = "2";
	static final String SERVER_VERSION = "1";

	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/playerAuth", AccountServer::auth);
		server.createContext("/playerAuthTest", AccountServer::auth);
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]));
	}

	static void auth(HttpExchange exchange) throws IOException {
		int status = 200;
		JSONObject reply = new JSONObject();
		try {
			JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			String accountId = request.optString("accountId");
			if (accountId.isEmpty()) {
				status = 401;
				reply.put("code", 401).put("msg", "no account");
			} else {
				JSONObject annc = null;
				if (!ANNC_VERSION.equals(request.optString("anncVersion"))) {
					annc = new JSONObject().put("version", ANNC_VERSION).put("annc", "Welcome, " + accountId);
				}
				JSONObject servers = null;
				if (!SERVER_VERSION.equals(request.optString("serverVersion"))) {
					JSONArray list = new JSONArray()
							.put(new JSONObject().put("id", 1).put("name", "S1").put("host", "127.0.0.1"))
							.put(new JSONObject().put("id", 2).put("name", "S2").put("host", "127.0.0.1"));
					servers = new JSONObject().put("version", SERVER_VERSION).put("servers", list);
				}
				JSONObject player = new JSONObject().put("loginKey", loginKey(accountId, request.optString("token")));
				reply.put("code", 0).put("data", new JSONObject()
						.put("anncInfo", annc == null ? JSONObject.NULL : annc)
						.put("serverInfo", servers == null ? JSONObject.NULL : servers)
						.put("player", player));
			}
		} catch (JSONException e) {
			status = 400;
			reply = new JSONObject();
		}
		byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	public static String loginKey(String accountId, String token) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256")
					.digest((accountId + ":" + token).getBytes(StandardCharsets.UTF_8));
			StringBuilder key = new StringBuilder();
			for (byte b : digest) {
				key.append(String.format("%02x", b));
			}
			return key.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
