/*
 * Sends one push to a single device token through FCMServiceImpl after setting the server key,
 * printing the stack trace of any failure.
 */
import org.evvedor.service.FCMService;
import org.evvedor.service.FCMServiceImpl;

public class Sample {

	public static void main(String[] args) {
		FCMService fcmService = null;
		try{
			fcmService = new FCMServiceImpl();
			fcmService.setAutherKey("YOUR_FCM_SERVER_KEY");
			fcmService.push("YOUR_DEVICE_REGISTRATION_TOKEN", "title", "message");
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
}
