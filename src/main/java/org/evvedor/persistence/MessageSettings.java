/*
 * Builder contract for a push request. The setters collect the target, text, data, priority and
 * lifetime, getSettingMessage turns them into the JSON body, and messageFulsh resets them before
 * the next message.
 */
package org.evvedor.persistence;

import java.util.Map;

import org.evvedor.values.DataListenerType;
import org.evvedor.values.PriorityType;
import org.json.simple.JSONObject;

public interface MessageSettings {

	void setDataListenerType(DataListenerType type);

	void setTarget(Object target);

	void setTitle(String title);

	void setMessage(String message);

	void insertData(String key, Object value);

	void removeData(String key);

	void setPriority(PriorityType priority);

	void setTimeToLive(long second);

	void messageFulsh();
	
	JSONObject getSettingMessage() throws Exception;

	JSONObject getSettingMessage(Object target, String title,	String message) throws Exception;

	JSONObject getSettingMessage(Object target,String title, String content,	Map<String, Object> sendData) throws Exception;

}
