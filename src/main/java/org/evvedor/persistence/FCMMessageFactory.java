/*
 * Collects the parts of one push message and assembles them into the JSON body that
 * FCMConnectionManager sends. Setters and insertData fill the fields. getSettingMessage checks
 * that the title, message, target and target kind are present, builds a data object, then wraps it
 * with the target, an optional priority and an optional lifetime. The outer JSON object is a field
 * reused across calls, so messageFulsh must run between messages to empty it and reset the other
 * fields.
 */
package org.evvedor.persistence;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.evvedor.values.DataListenerType;
import org.evvedor.values.FCMMessageExecption;
import org.evvedor.values.PriorityType;
import org.json.simple.JSONObject;

public class FCMMessageFactory implements MessageSettings{

	private String targetListenerType; // to, condition, registration_ids
	private Object target;

	private String title, message;
	private Map<String, Object> sendData = new HashMap<String,Object>();

	private String priority;
	private long time_to_live;

	/**
	 * Outer request object that is kept between builds and emptied only by messageFulsh, so keys
	 * from an earlier build remain until it runs.
	 */
	private JSONObject fcmHeaderContent = new JSONObject();

	public FCMMessageFactory(){
	}

	public FCMMessageFactory(String title, String message, Object target) {
		setTitle(title);
		setMessage(message);
		setTarget(target);
	}

	@Override
	public void setDataListenerType(DataListenerType type) {
		switch (type) {
		case TO:
			targetListenerType = "to";
			break;
		case REGISTRATION_IDS:
			targetListenerType = "registration_ids";
			break;
		case CONDITION:
			targetListenerType = "condition";
			break;
		}
	}

	/**
	 * Only String and List targets are stored, a String mapping to to and a List to
	 * registration_ids; any other type leaves both target and its kind unchanged.
	 */
	@Override
	public void setTarget(Object target) {
		if(target instanceof String){
			this.target = target;
			setDataListenerType(DataListenerType.TO);
		}
		else if(target instanceof List<?>){
			this.target = target;
			setDataListenerType(DataListenerType.REGISTRATION_IDS);
		}

	}


	@Override
	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public void setMessage(String message) {
		this.message = message;
	}

	@Override
	public void insertData(String key, Object value) {
		sendData.put(key, value);
	}

	@Override
	public void removeData(String key) {
		sendData.remove(key);
	}

	@Override
	public void setPriority(PriorityType priority) {
		switch (priority) {
		case NOMAL:
			this.priority = "normal";
			break;
		case HIGH:
			this.priority = "high";
			break;
		}
	}

	@Override
	public void setTimeToLive(long second) {
		this.time_to_live = second;
	}

	@SuppressWarnings("unchecked")
	public JSONObject getSettingMessage() throws Exception{
		JSONObject fcmMessageContent = new JSONObject();

		if(StringUtils.isEmpty(title))
			throw new FCMMessageExecption("fcmContext title is Empty");
		fcmMessageContent.put("title", title);

		if(StringUtils.isEmpty(message))
			throw new FCMMessageExecption("fcmContext body is Empty");
		fcmMessageContent.put("message", message);

		// Data entries are added after title and message, so a data key named title replaces the
		// title value.
		if(sendData.size() > 0){
			Set<Entry<String, Object>> set = sendData.entrySet();
			Iterator<Entry<String, Object>> it = set.iterator();
			while (it.hasNext()) {
				Map.Entry<String, Object> e = it.next();
				fcmMessageContent.put(e.getKey(), e.getValue());
			}
		}

		if(target == null)
			throw new FCMMessageExecption("fcmContext target is Empty");

		if(StringUtils.isEmpty(targetListenerType))
			throw new FCMMessageExecption("fcmContext dataListenerType is Empty");
		fcmHeaderContent.put(targetListenerType, target);

		// An empty priority, as left by messageFulsh, is omitted, and so is a lifetime of 0 or
		// less.
		if(StringUtils.isNotEmpty(priority))
			fcmHeaderContent.put("priority", priority);

		if(time_to_live > 0)
			fcmHeaderContent.put("time_to_live", time_to_live);

		// For target "abc", title "t" and message "m" with nothing else set, the result holds
		// "to":"abc" and "data":{"title":"t","message":"m"}.
		fcmHeaderContent.put("data", fcmMessageContent);

		System.out.println(fcmHeaderContent);
		return fcmHeaderContent;
	}

	@Override
	public JSONObject getSettingMessage(Object target, String title, String message) throws Exception  {
		setTitle(title);
		setMessage(message);
		setTarget(target);
		return getSettingMessage();
	}

	@Override
	public JSONObject getSettingMessage(Object target,String title, String message, Map<String, Object> sendData) throws Exception {
		setTitle(title);
		setMessage(message);
		setTarget(target);
		// The caller's map becomes the data store itself, so later insertData or removeData calls
		// change that map.
		this.sendData = sendData;

		return getSettingMessage();
	}

	/**
	 * Assigns a new data map instead of clearing the old one, so a map passed in through
	 * getSettingMessage keeps its entries.
	 */
	public void messageFulsh(){
		title = "";
		message = "";
		targetListenerType = null;
		priority = "";
		time_to_live = 0;
		sendData = new HashMap<String,Object>();
		fcmHeaderContent.clear();
	}
}
