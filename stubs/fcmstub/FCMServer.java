/*
 * A stand-in for the FCM legacy HTTP server (URLConnection.API_FCM_URL), which cannot be reached
 * from these machines: it listens on 127.0.0.1 at /fcm/send, takes what FCMConnectionManager.send
 * posts, delivers each message's data to the device tokens registered with it, and answers as the
 * FCM server does. Not part of the library.
 * Start: FCMServer PORT SERVER_KEY [TOKEN...]   (PORT 0 = any free port)
 */
package fcmstub;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class FCMServer {

	private final String serverKey;
	private final Map<String, List<JSONObject>> inboxes = new ConcurrentHashMap<String, List<JSONObject>>();
	private final AtomicLong ids = new AtomicLong();
	private final HttpServer server;

	public FCMServer(int port, String serverKey, String... tokens) throws IOException {
		this.serverKey = serverKey;
		for (String token : tokens)
			inboxes.put(token, Collections.synchronizedList(new ArrayList<JSONObject>()));
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/fcm/send", this::handle);
		server.start();
	}

	public String getURL() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/fcm/send";
	}

	/** The data of each message delivered to a registered token, in order. */
	public List<JSONObject> inbox(String token) {
		return inboxes.get(token);
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		int status = 401;
		JSONObject result = null;
		if (("key=" + serverKey).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
			try {
				Object request = new JSONParser().parse(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8));
				if (request instanceof JSONObject)
					result = deliver((JSONObject) request);
			} catch (ParseException e) {
				// not JSON: 400
			}
			status = result == null ? 400 : 200;
		}
		byte[] body = result == null ? new byte[0] : result.toJSONString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/** The answer to a message, or null when the message is refused (400). */
	@SuppressWarnings("unchecked")
	private JSONObject deliver(JSONObject request) {
		Object priority = request.get("priority");
		if (priority != null && !"normal".equals(priority) && !"high".equals(priority))
			return null;
		JSONObject result = new JSONObject();
		List<?> targets;
		if (request.containsKey("to"))
			targets = Arrays.asList(request.get("to"));
		else if (request.get("registration_ids") instanceof List)
			targets = (List<?>) request.get("registration_ids");
		else if (request.containsKey("condition")) {
			// FCM delivers a condition message to matching topic subscribers, but this stub only
			// returns an id.
			result.put("message_id", ids.incrementAndGet());
			return result;
		} else
			return null;

		JSONObject data = (JSONObject) request.get("data");
		JSONArray results = new JSONArray();
		long success = 0;
		for (Object token : targets) {
			JSONObject one = new JSONObject();
			List<JSONObject> inbox = inboxes.get(token);
			if (inbox == null) {
				one.put("error", "NotRegistered");
			} else {
				inbox.add(data);
				System.out.println(token + " <- " + data);
				one.put("message_id", ids.incrementAndGet());
				success++;
			}
			results.add(one);
		}
		// FCM's multicast answer also carries canonical_ids, which this stub leaves out.
		result.put("multicast_id", ids.incrementAndGet());
		result.put("success", success);
		result.put("failure", targets.size() - success);
		result.put("results", results);
		return result;
	}

	public static void main(String[] args) throws IOException {
		FCMServer server = new FCMServer(Integer.parseInt(args[0]), args[1], Arrays.copyOfRange(args, 2, args.length));
		System.out.println("FCM stand-in listening at " + server.getURL());
	}
}
