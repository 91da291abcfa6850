/*
 * Sends a push by building the JSON body with one FCMMessageFactory and posting it with one
 * FCMConnectionManager, both created together with the instance. Every push on the instance shares
 * the factory. Each push flushes the factory in a finally block, so a finished or failed message
 * leaves no title, text, data or header keys behind.
 */
package org.evvedor.service;

import java.util.HashMap;

import org.evvedor.persistence.FCMConnectionManager;
import org.evvedor.persistence.FCMMessageFactory;
import org.json.simple.JSONObject;

public class FCMServiceImpl implements FCMService{

	private FCMConnectionManager fcmConnectionManager;
	private FCMMessageFactory fcmMessageFactory;

	public FCMServiceImpl(){
		fcmConnectionManager = new FCMConnectionManager();
		fcmMessageFactory = new FCMMessageFactory();
	}

	public String push(Object target, String title, String content) throws Exception {
		try {
			JSONObject jsonData = fcmMessageFactory.getSettingMessage(target, title, content);
			return fcmConnectionManager.send(jsonData);
		} finally {
			fcmMessageFactory.messageFulsh();
		}
	}

	public String push(Object target, String title, String message, HashMap<String, Object> sendData) throws Exception {
		try {
			JSONObject jsonData = fcmMessageFactory.getSettingMessage(target, title,message, sendData ); 
			return fcmConnectionManager.send(jsonData);
		} finally {
			fcmMessageFactory.messageFulsh();
		}
	}

	public void setAutherKey(String autherKey) {
		fcmConnectionManager.setAutherKey(autherKey);
		
	}
}
