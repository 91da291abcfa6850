/*
 * Posts a JSON push body to the configured FCM endpoint over HTTP and returns the response text.
 * Each send opens a new POST connection that carries the current key in the Authorization header
 * and writes the body as UTF-8. The reply is read only when the status is 200, and any other
 * status becomes a RuntimeException. The key and URL are mutable fields, so a setter takes effect
 * on the next send.
 */
package org.evvedor.persistence;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.simple.JSONObject;

public class FCMConnectionManager implements URLConnection{

	private FCMMessageFactory fcmMessageFactory;	
	private String autherKey = AUTHER_FCM_KEY;
	/**
	 * The system property fcm.api.url overrides the default endpoint, and it is read once, when
	 * the instance is created.
	 */
	private String apiUrl = System.getProperty("fcm.api.url", API_FCM_URL);
	
	public FCMConnectionManager() {
		fcmMessageFactory = new FCMMessageFactory();
	}
	
	@Override
	public void setAutherKey(String autherKey) {
		this.autherKey = autherKey;
	}
	@Override
	public void setAPIUrl(String apiUrl) {
		this.apiUrl = apiUrl;
	}

	private URL getURL() throws IOException{
		return new URL(apiUrl);
	}
	
	private HttpURLConnection getURLConnection() throws IOException{
		URL url = getURL();
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setUseCaches(false);
		conn.setDoInput(true);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		// The header value is the text key= followed by the stored server key.
		conn.setRequestProperty("Authorization", "key=" + autherKey);
		conn.setRequestProperty("Content-Type", "application/json");
		return conn;
	}
	
	/**
	 * Either returns true or throws, so callers never see false; a 401, for example, becomes
	 * "Failed : Http error code:401".
	 */
	private boolean isSuccess(int responseCode) throws RuntimeException{
		if (responseCode != HttpURLConnection.HTTP_OK) {
			throw new RuntimeException("Failed : Http error code:" + responseCode);
		}
		return true;
	}

	/**
	 * Lines are joined with no separator, so a reply with lines "a" and "b" comes back as "ab";
	 * the reader uses the platform default charset.
	 */
	private String resultMessage(InputStream input) throws IOException{
		BufferedReader buffer = new BufferedReader(new InputStreamReader(input));
		StringBuilder builder = new StringBuilder("");
		String temp ="";
		while((temp = buffer.readLine()) != null){
			builder.append(temp);
		}
		buffer.close();
		return builder.toString();
	}

	@Override
	public String send(JSONObject json) throws IOException {
		HttpURLConnection conn = null ;  
        OutputStreamWriter writer = null;  
        String resultMsg = null;  
        try {  
        	conn = getURLConnection();
            //SEND PUSH
            writer = new OutputStreamWriter(conn.getOutputStream(),"UTF-8");
            writer.write(json.toString());
            writer.flush();
            //RESULT MESSAGE
            if(isSuccess(conn.getResponseCode())){
            	resultMsg = resultMessage(conn.getInputStream());
            	System.out.println(resultMsg);
            }
        } catch (IOException e) {
        	throw e;
        } catch (RuntimeException e1) {
        	throw e1;
        } finally {
            if(writer != null){
                writer.close();
            }
            if(conn != null) {
                conn.disconnect();
            }
        }
		return resultMsg;
	}

}
