/*
 * Drives FCMConnectionManager and FCMMessageFactory against a local FCMServer. The factory first
 * builds a condition message, whose JSON fields are checked before sending. It is then flushed and
 * reused for a direct message to token "a", and the server's inbox for "a" shows what that second
 * send delivered.
 */
package org.evvedor.persistence;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.evvedor.values.DataListenerType;
import org.evvedor.values.PriorityType;
import org.json.simple.JSONObject;
import org.junit.jupiter.api.Test;

import fcmstub.FCMServer;

public class FCMConnectionManagerTest {

	@Test
	public void sendBuiltMessageThenFlush() throws Exception {
		// Port 0 lets the server pick any free port, which getURL then reports; only token "a" is
		// registered, under server key "key".
		FCMServer server = new FCMServer(0, "key", "a");
		try {
			FCMConnectionManager connection = new FCMConnectionManager();
			connection.setAPIUrl(server.getURL());
			connection.setAutherKey("key");
			FCMMessageFactory factory = new FCMMessageFactory();
			factory.setTarget("'news' in topics");
			factory.setDataListenerType(DataListenerType.CONDITION);
			factory.setPriority(PriorityType.NOMAL);
			factory.setTimeToLive(60);
			factory.setTitle("title");
			factory.setMessage("message");
			factory.insertData("kept", 1);
			factory.insertData("removed", 2);
			factory.removeData("removed");

			JSONObject json = factory.getSettingMessage();
			assertEquals("'news' in topics", json.get("condition"));
			assertEquals("normal", json.get("priority"));
			// Compared as 60L, so the built JSON must hold time_to_live as a Long, since an
			// Integer 60 would not be equal.
			assertEquals(60L, json.get("time_to_live"));
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("title", "title");
			data.put("message", "message");
			data.put("kept", 1);
			assertEquals(data, json.get("data"));
			// A condition target reaches no inbox, and the server answers it with only a
			// message_id.
			assertTrue(connection.send(json).contains("\"message_id\":"));

			factory.messageFulsh();
			factory.setTarget("a");
			factory.setTitle("t2");
			factory.setMessage("m2");
			json = factory.getSettingMessage();
			// After messageFulsh, priority, time_to_live and the earlier data are gone, leaving
			// just the to and data keys.
			assertEquals(new HashSet<String>(Arrays.asList("to", "data")), json.keySet());
			assertTrue(connection.send(json).contains("\"success\":1"));
			assertEquals(1, server.inbox("a").size());
			// The delivered data lacks "kept", so entries inserted before the flush did not carry
			// into this message.
			assertFalse(server.inbox("a").get(0).containsKey("kept"));
		} finally {
			server.stop();
		}
	}
}
