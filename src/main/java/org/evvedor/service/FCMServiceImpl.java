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
		JSONObject jsonData = fcmMessageFactory.getSettingMessage(target, title, content);
		String resultMsg = fcmConnectionManager.send(jsonData);
		fcmMessageFactory.messageFulsh();
		return resultMsg;
	}

	public String push(Object target, String title, String message, HashMap<String, Object> sendData) throws Exception {
		JSONObject jsonData = fcmMessageFactory.getSettingMessage(target, title,message, sendData ); 
		String resultMsg =  fcmConnectionManager.send(jsonData);
		fcmMessageFactory.messageFulsh();
		return resultMsg;
	}

	public void setAutherKey(String autherKey) {
		fcmConnectionManager.setAutherKey(autherKey);
		
	}
}
