/*
 * Contract for posting a JSON body to the push endpoint, with default values for the server key
 * and the send URL.
 */
package org.evvedor.persistence;

import java.io.IOException;

import org.json.simple.JSONObject;

public interface URLConnection {

	public static final String AUTHER_FCM_KEY = "YOUR_FCM_SERVER_KEY";
	public static final String API_FCM_URL = "https://fcm.googleapis.com/fcm/send";
	
	void setAutherKey(String autherKey);
	void setAPIUrl(String apiUrl);
	String send(JSONObject json) throws IOException;
}
