/*
 * Turns push message text into Android notifications. A single process-wide instance parses text
 * of the form type@title[@nid]. sendNotification then chooses the tap target and, when the app is
 * in the foreground, starts a matching data download for that type. A counter kept in the
 * "garvezo" preferences under "isFirstNew" serves as notification id and PendingIntent request
 * code, and it is incremented after each post. A record with the nid is also written to the
 * database. Parsed fields are static and shared across calls, so each call overwrites the previous
 * message's values.
 */
package garvezo.garmevo.amazonaddes;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import garmevo.infogeonlib.Activity.DownloadAccountListAsycTask;
import garmevo.infogeonlib.Activity.DownloadContentService;
import garmevo.infogeonlib.Activity.DownloadLeadService;
import garmevo.infogeonlib.Activity.DownloadPulseCheckQuestionsAsycTask;
import garmevo.infogeonlib.Activity.DownloadService;
import garmevo.infogeonlib.DatabaseHandler.GarvezoDatabaseHandler;
import garmevo.infogeonlib.Util.GarvezoUtil;

import java.util.HashMap;
import java.util.List;

public class MyNotificationManager {
    /**
     * Created lazily by getInstance and kept for the life of the process; the Context passed by
     * the first caller is the one retained.
     */
    private static MyNotificationManager mInstance;
    public static final String CHANNEL_ID = "garmevo_learn_channel";
    public static String TAG = "Arlen";

    /**
     * Reloaded from the isFirstNew preference on each displayNotification; sendNotification reads
     * the preference directly instead of this field.
     */
    public static int IS_FIRST_NOTIFICATION = 0;
    private Context mCtx;
    /**
     * These hold the parse results of the latest message and are static, so they outlive a call.
     * title starts as "", so the null check in displayNotification passes on the first message.
     */
    static String nid = "";
    static String msg = "";
    static String data;
    static String type = "";
    static String title = "";
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editSharedPreferences;
    private NotificationManager mNotificationManager;
    NotificationCompat.Builder builder;
    GarvezoDatabaseHandler garvezoDatabaseHandler;
    private static String cookie;
    private static String token;

    private MyNotificationManager(Context context) {
        mCtx = context;
    }

    /**
     * Synchronized so that concurrent first calls cannot create two instances; later calls ignore
     * their context argument.
     */
    public static synchronized MyNotificationManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new MyNotificationManager(context);
        }
        return mInstance;
    }

    /**
     * Loads the cookie and token first, because the foreground downloads started in
     * sendNotification need them. It then opens the preferences and database handler that
     * sendNotification also uses, so this must run before sendNotification.
     */
    public void displayNotification(String message1, String orderId) {

        HashMap<String, String> userCredentials = GarvezoUtil.getCookieToken(mCtx);
        cookie = userCredentials.get("Cookie");
        token = userCredentials.get("token");
        sharedPreferences = mCtx.getSharedPreferences("garvezo", Context.MODE_PRIVATE);
        garvezoDatabaseHandler = new GarvezoDatabaseHandler(mCtx);
        editSharedPreferences = sharedPreferences.edit();
        IS_FIRST_NOTIFICATION = sharedPreferences.getInt("isFirstNew", 0);
        if (title != null) {
            try {
                Log.v(TAG, message1);
                msg = "";
                // Message format: "type@title[@nid]"
                if (message1.contains("@")) {
                    // Trace: "Pulse Check@Quiz due@42" gives type "Pulse Check", title "Quiz due",
                    // nid "42" and msg "Pulse Check:Quiz due". With only two parts, nid defaults
                    // to "1". Text like "Lead@" splits to one element, so details[1] throws; the
                    // catch below swallows the exception and msg stays empty.
                    String details[] = message1.split("@");
                    type = details[0].trim();
                    title = details[1].trim();
                    if (details.length > 2) {
                        nid = details[2].trim();
                    } else {
                        nid = "1";
                    }
                    msg = type + ":" + title;
                } else {
                    // Text without "@" becomes a Custom message, which sendNotification routes to
                    // its final branch with bottom_pos 0.
                    msg = message1;
                    type = "Custom";
                    title = message1;
                    nid = "1";
                }
                System.out.println(message1);
                System.out.println(type);
                System.out.println(title);
                System.out.println(nid);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Nothing is posted when parsing failed or the text was empty, because msg was reset
            // to "" before parsing.
            if (msg != null && !msg.equals("")) {
                sendNotification(msg, type, nid);
            }

            Log.i(TAG, "Received: " + message1.toString());
        }
    }

    /**
     * This channel id is used both by the builder and by the channel created on Android O and
     * later; it differs from CHANNEL_ID.
     */
    static final String NOTIFICATION_CHANNEL_ID = "22";

    /**
     * identity is the parsed type and id is the parsed nid. Each branch sets the extras
     * NavigationActivityLauncher reads: type, bottom_pos and, for On Demand, Module and Document,
     * also nid. Each branch also sets a where code that is stored with the notification record.
     * Downloads start only while the app is in the foreground.
     */
    private void sendNotification(String message, String identity, String id) {
        try {
            mNotificationManager = (NotificationManager) mCtx.getSystemService(Context.NOTIFICATION_SERVICE);
            // execute(...).get() blocks this thread until the background check returns. Any
            // exception from it jumps to the catch, and nothing is posted.
            boolean foreground = new ForegroundCheckTask().execute(mCtx).get();
            String where;
            mNotificationManager = (NotificationManager) mCtx.getSystemService(Context.NOTIFICATION_SERVICE);
            Intent notificationIntent = new Intent(mCtx, NavigationActivityLauncher.class);
            // CLEAR_TOP with SINGLE_TOP means that, if the activity is already in the task, the
            // activities above it are closed and the existing instance receives the intent instead
            // of a new one being created.
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Types are matched exactly and case-sensitively, so "pulse check" falls through to
            // the final else.
            if (identity.equals("Pulse Check")) {
                where = "1";
                notificationIntent.putExtra("bottom_pos", 0);
                notificationIntent.putExtra("type", "Pulse Check");
                if (foreground) {
                    DownloadPulseCheckQuestionsAsycTask downloadPulseCheckQuestionsAsycTask = new DownloadPulseCheckQuestionsAsycTask();
                    downloadPulseCheckQuestionsAsycTask.getPulseCheckQuestionsData(mCtx, cookie, token);
                }
            } else if (identity.equals("Periodic")) {
                notificationIntent.putExtra("type", "Periodic");
                Intent j = new Intent(mCtx, DownloadService.class);
                if (foreground) {
                    mCtx.startService(j);
                }
                notificationIntent.putExtra("bottom_pos", 2);
                where = "2";
            } else if (identity.equals("On Demand")) {
                notificationIntent.putExtra("type", "On Demand");
                notificationIntent.putExtra("nid", id);
                Intent j = new Intent(mCtx, DownloadService.class);
                if (foreground) {
                    mCtx.startService(j);
                }
                notificationIntent.putExtra("bottom_pos", 2);
                where = "2";
            } else if (identity.equals("Account")) {
                where = "3";
                notificationIntent.putExtra("type", "Account");
                if (foreground) {
                    DownloadAccountListAsycTask downloadAccountListAsycTask = new DownloadAccountListAsycTask();
                    downloadAccountListAsycTask.getAllAccountsData(mCtx, cookie, token);
                }
                notificationIntent.putExtra("bottom_pos", 3);
            } else if (identity.equals("Account Form")) {
                where = "4";
                notificationIntent.putExtra("type", "Account Form");
                Intent j = new Intent(mCtx, DownloadService.class);
                if (foreground) {
                    mCtx.startService(j);
                }
                notificationIntent.putExtra("bottom_pos", 3);
            } else if (identity.equals("Channels")) {
                where = "5";
                notificationIntent.putExtra("type", "Channels");
                // Channels and Module ask DownloadContentService for channels, modules and module
                // documents; Document below asks only for module documents.
                Intent j = new Intent(mCtx, DownloadContentService.class);
                j.putExtra("channel", true);
                j.putExtra("module", true);
                j.putExtra("module_docs", true);
                if (foreground) {
                    mCtx.startService(j);
                }
                notificationIntent.putExtra("bottom_pos", 1);
            } else if (identity.equals("Module")) {
                where = "6";
                notificationIntent.putExtra("type", "Module");
                notificationIntent.putExtra("nid", id);
                notificationIntent.putExtra("bottom_pos", 1);
                Intent j = new Intent(mCtx, DownloadContentService.class);
                j.putExtra("channel", true);
                j.putExtra("module", true);
                j.putExtra("module_docs", true);
                if (foreground) {
                    mCtx.startService(j);
                }
            } else if (identity.equals("Document")) {
                where = "7";
                notificationIntent.putExtra("type", "Document");
                notificationIntent.putExtra("nid", id);
                Intent j = new Intent(mCtx, DownloadContentService.class);
                j.putExtra("module_docs", true);
                if (foreground) {
                    mCtx.startService(j);
                }
                notificationIntent.putExtra("bottom_pos", 1);
            } else if (identity.equals("Lead")) {
                where = "8";
                notificationIntent.putExtra("type", "Lead");
                Intent j = new Intent(mCtx, DownloadLeadService.class);
                if (foreground) {
                    mCtx.startService(j);
                }
                notificationIntent.putExtra("bottom_pos", 3);
            } else {
                where = "9";
                notificationIntent.putExtra("bottom_pos", 0);
            }
            // The request code is the notification's id, so each notification keeps its own
            // PendingIntent and opens its own type, nid and tab.
            PendingIntent resultPendingIntent = PendingIntent.getActivity(mCtx, sharedPreferences.getInt("isFirstNew", 0), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(mCtx, NOTIFICATION_CHANNEL_ID)
                    .setSmallIcon(R.drawable.notification_icon)
                    .setContentTitle(mCtx.getResources().getString(R.string.app_name))
                    .setStyle(new NotificationCompat.BigTextStyle()
                            .bigText(message))
                    .setContentText(message)
                    .setSound(uri);
            builder.setAutoCancel(true);
            builder.setContentIntent(resultPendingIntent);
            // On Android O and later a notification needs a channel, so one is registered with
            // high importance, red lights and a short vibration before notify is called.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                int importance = NotificationManager.IMPORTANCE_HIGH;
                NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "garmevo_learn_channel", importance);
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.RED);
                notificationChannel.enableVibration(true);
                notificationChannel.setVibrationPattern(new long[]{0, 100});
                builder.setChannelId(NOTIFICATION_CHANNEL_ID);
                mNotificationManager.createNotificationChannel(notificationChannel);
            }
            // The stored counter serves as a unique notification id
            mNotificationManager.notify(sharedPreferences.getInt("isFirstNew", 0), builder.build());
            // The counter is read again and stored plus one, so 5 becomes 6 and the next
            // notification gets a new id and request code. commit writes synchronously.
            editSharedPreferences.putInt("isFirstNew", (sharedPreferences.getInt("isFirstNew", 0) + 1)).commit();

            // Only messages with a non-empty nid are recorded. A third part that is blank after
            // trimming, as in "Lead@x@ ", gives an empty nid.
            if (!id.isEmpty()) {
                garvezoDatabaseHandler.insertNotificationData(id, where, message);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * AsyncTask that reports whether a process named after this package has foreground importance,
     * using the application context of its first parameter.
     */
    class ForegroundCheckTask extends AsyncTask<Context, Void, Boolean> {

        @Override
        protected Boolean doInBackground(final Context... params) {
            final Context context = params[0].getApplicationContext();
            return isAppOnForeground(context);
        }

        private boolean isAppOnForeground(Context context) {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
            // getRunningAppProcesses can return null, which is treated as not being in the
            // foreground.
            if (appProcesses == null) {
                return false;
            }
            final String packageName = context.getPackageName();
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName.equals(packageName)) {
                    return true;
                }
            }
            return false;
        }
    }

}
