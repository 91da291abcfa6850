/*
 * Exercises FCMServiceImpl.push for one token, a token list, extra data, a wrong server key and
 * incomplete input, checking both the server's replies and its per-token inboxes. Each test gets a
 * new FCMServer on a free port with tokens "a" and "b" and key "key". Its URL reaches the service
 * through the fcm.api.url system property, which is set before the service is created.
 */
package org.evvedor.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.evvedor.values.FCMMessageExecption;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import fcmstub.FCMServer;

public class FCMServiceImplTest {

	private FCMServer server;
	private FCMServiceImpl service;

	@BeforeEach
	public void start() throws Exception {
		server = new FCMServer(0, "key", "a", "b");
		System.setProperty("fcm.api.url", server.getURL());
		service = new FCMServiceImpl();
		service.setAutherKey("key");
	}

	@AfterEach
	public void stop() {
		// Stopping the server after each test releases its port before the next test starts a new
		// one.
		server.stop();
	}

	/**
	 * Builds the inbox entry a plain push is expected to record: the title and message under the
	 * keys "title" and "message".
	 */
	private Map<String, Object> data(String title, String message) {
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("title", title);
		data.put("message", message);
		return data;
	}

	@Test
	public void pushToOneDevice() throws Exception {
		String result = service.push("a", "title", "message");

		assertEquals(Arrays.asList(data("title", "message")), server.inbox("a"));
		assertTrue(result.contains("\"success\":1"), result);
	}

	@Test
	public void pushToSeveralDevices() throws Exception {
		// push with a list returns the server's JSON reply as a string, parsed here so the counts
		// and per-token results can be read.
		JSONObject result = (JSONObject) new JSONParser().parse(service.push(Arrays.asList("a", "b", "unknown"), "title", "message"));

		assertEquals(Arrays.asList(data("title", "message")), server.inbox("a"));
		assertEquals(Arrays.asList(data("title", "message")), server.inbox("b"));
		// json-simple parses JSON integers as Long, hence 2L and 1L. "unknown" is not registered,
		// so results entry 2 carries NotRegistered.
		assertEquals(2L, result.get("success"));
		assertEquals(1L, result.get("failure"));
		assertEquals("NotRegistered", ((JSONObject) ((JSONArray) result.get("results")).get(2)).get("error"));
	}

	@Test
	public void pushWithDataThenWithout() throws Exception {
		HashMap<String, Object> extra = new HashMap<String, Object>();
		extra.put("room", "7");
		service.push("a", "t1", "m1", extra);
		// Pushing again without extra data checks that "room" from the first call does not carry
		// over into the next message.
		service.push("a", "t2", "m2");

		Map<String, Object> first = data("t1", "m1");
		first.put("room", "7");
		assertEquals(Arrays.asList(first, data("t2", "m2")), server.inbox("a"));
	}

	@Test
	public void wrongServerKey() throws Exception {
		service.setAutherKey("other");

		RuntimeException e = assertThrows(RuntimeException.class, () -> service.push("a", "title", "message"));
		// The server answers 401 when the Authorization header differs from "key=" plus its key,
		// and push reports that as a RuntimeException with this message.
		assertEquals("Failed : Http error code:401", e.getMessage());
		assertTrue(server.inbox("a").isEmpty());

		// With the key restored, a push to "b" alone succeeds while "a" stays empty, showing the
		// refused push queued nothing.
		service.setAutherKey("key");
		service.push(Arrays.asList("b"), "title", "message");
		assertTrue(server.inbox("a").isEmpty());
		assertEquals(Arrays.asList(data("title", "message")), server.inbox("b"));
	}

	@Test
	public void incompleteMessagesAreRefused() {
		List<String[]> cases = Arrays.asList(
				new String[] { "a", "", "message", "fcmContext title is Empty" },
				new String[] { "a", "title", "", "fcmContext body is Empty" },
				new String[] { null, "title", "message", "fcmContext target is Empty" });
		for (String[] c : cases) {
			// Each case gets its own unused service, so a refused earlier case cannot shape the
			// next one.
			FCMServiceImpl fresh = new FCMServiceImpl();
			fresh.setAutherKey("key");
			FCMMessageExecption e = assertThrows(FCMMessageExecption.class, () -> fresh.push(c[0], c[1], c[2]));
			assertEquals(c[3], e.getMessage());
		}
		// None of the three refused pushes reached the server.
		assertTrue(server.inbox("a").isEmpty());
	}
}
