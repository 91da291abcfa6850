/*
 * Entry points for sending a push to a target with a title and text, optionally with extra data.
 */
package org.evvedor.service;

import java.util.HashMap;

public interface FCMService {

	String push(Object target, String title, String content) throws Exception;

	void setAutherKey(String autherKey);

	String push(Object target, String title, String message, HashMap<String, Object> sendData) throws Exception;
	
}
