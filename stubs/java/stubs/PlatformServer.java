// Stand-in for the platform's server (sign-in, orders, image upload, push messages, downloads),
// which can't be had here. It listens on a free loopback port and answers what the client asks;
// it keeps the user and role reports and every request, so that a run can see them.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PlatformServer {
	/** The request lines that reached the server, "GET /path?query", with " Range: ..." if sent. */
	public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	/** The user (action=4) and role (action=5) reports, each with its parameters. */
	public final List<Map<String, String>> reports = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	private final LinkedList<JSONObject> messages = new LinkedList<JSONObject>();
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private final Map<String, String> users = new HashMap<String, String>();
	private final HttpServer server;
	private int next = 1000;
	private long version;

	public PlatformServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** Queues a push message (type, pricture, title, content, click, open, package). */
	public synchronized void queueMessage(JSONObject message) {
		messages.add(message);
	}

	/** Serves data at the returned address. */
	public synchronized String putFile(String name, byte[] data) {
		files.put("/files/" + name, data);
		return url() + "/files/" + name;
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String range = exchange.getRequestHeaders().getFirst("Range");
		requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + (range == null ? "" : " Range: " + range));
		Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
		byte[] body = exchange.getRequestBody().readAllBytes();
		try {
			if (files.containsKey(path)) {
				sendFile(exchange, files.get(path), range);
			} else if (path.equals("/gamecenter/service/client/verify")) {
				send(exchange, verify(query));
			} else if ("order".equals(query.get("ac"))) {
				send(exchange, new JSONObject().put("retCode", 1).put("orderid", "O" + (++next)));
			} else if (path.endsWith("/uploadImageServlet")) {
				send(exchange, new JSONObject().put("success", body.length > 0).put("contentId", "C" + (++next))
						.put("basePath", url() + "/images/" + query.get("filename")));
			} else if (path.equals("/gamecenter/service/push/message")) {
				JSONObject message = messages.isEmpty() ? new JSONObject().put("flag", false)
						: messages.removeFirst().put("flag", true);
				send(exchange, message.put("version", ++version));
			} else {
				exchange.sendResponseHeaders(404, -1);
			}
		} catch (org.json.JSONException e) {
			throw new IOException(e);
		} finally {
			exchange.close();
		}
	}

	private JSONObject verify(Map<String, String> query) throws org.json.JSONException {
		String action = query.get("action");
		if ("1".equals(action)) {
			return new JSONObject().put("serviceid", "S" + (++next));
		}
		if ("2".equals(action)) {
			String uuid = query.get("uuid");
			if (uuid == null || uuid.isEmpty()) {
				return new JSONObject().put("flag", false);
			}
			if (!users.containsKey(uuid)) {
				users.put(uuid, "U" + (++next));
			}
			String userid = users.get(uuid);
			String username = "player" + userid.substring(1);
			return new JSONObject().put("flag", true).put("userid", userid).put("username", username)
					.put("sessionid", "session" + (++next)).put("logintext", username + "，歡迎回來！");
		}
		reports.add(query);
		return new JSONObject().put("flag", true);
	}

	private static void send(HttpExchange exchange, JSONObject json) throws IOException {
		byte[] data = json.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, data.length);
		exchange.getResponseBody().write(data);
	}

	private static void sendFile(HttpExchange exchange, byte[] data, String range) throws IOException {
		int from = 0, to = data.length - 1, status = 200;
		if (range != null && range.startsWith("bytes=")) {
			String[] bounds = range.substring(6).split("-", -1);
			from = Integer.parseInt(bounds[0]);
			if (bounds.length > 1 && !bounds[1].isEmpty()) {
				to = Math.min(to, Integer.parseInt(bounds[1]));
			}
			status = 206;
			exchange.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
		}
		int length = Math.max(0, to - from + 1);
		exchange.sendResponseHeaders(status, length == 0 ? -1 : length);
		OutputStream out = exchange.getResponseBody();
		out.write(data, from, length);
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				String[] kv = pair.split("=", 2);
				map.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
						kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
		}
		return map;
	}
}
