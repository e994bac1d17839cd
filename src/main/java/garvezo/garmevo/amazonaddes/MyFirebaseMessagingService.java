/*
 * Receives Firebase Cloud Messaging callbacks. A refreshed registration token is saved to the
 * "garvezo" shared preferences together with the installed version code. Each incoming data
 * message has its "message" field extracted and handed to MyNotificationManager, which parses it
 * and posts the notification.
 */
package garvezo.garmevo.amazonaddes;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String PROPERTY_APP_VERSION = "appVersion";
    public static final String PROPERTY_REG_ID = "registration_id";
    SharedPreferences sharedPreferences;

    @Override
    public void onNewToken(String regId) {
        super.onNewToken(regId);
        // The token is stored with the current version code in the "garvezo" preferences, so
        // readers can tell which app version the token belongs to.
        sharedPreferences = getSharedPreferences("garvezo", Context.MODE_PRIVATE);
        Log.d("MyRefreshedToken", "Token refreshed");
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        int appVersion = getAppVersion(getApplicationContext());
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        editor.commit();
    }

    /**
     * Reads versionCode for this app's own package. NameNotFoundException is rethrown unchecked,
     * so onNewToken stops before commit and no token is stored.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);

        try {
            if (message.getData() != null) {
                Map<String, String> params = message.getData();
                // The data map becomes a JSONObject so that getString requires the "message" key.
                // If the key is missing, the JSONException is caught below and no notification is
                // shown.
                JSONObject object = new JSONObject(params);
                String messageType = message.getMessageType();
                String msg = object.getString("message");

                // The raw text, such as "Periodic@New report@12", is split into type, title and
                // nid by displayNotification, not here.
                MyNotificationManager.getInstance(this).displayNotification(
                        msg,
                        ""
                );
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
