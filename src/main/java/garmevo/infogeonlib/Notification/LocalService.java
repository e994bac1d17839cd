/*
 * Runs as an Android service that, each time it is started, turns today's 9:00 local time into a
 * millisecond key and compares it with the "alarm_timestamp" string in the "garvezo" preferences.
 * When the key differs, periodicToListData queries GarvezoDatabaseHandler and builds one "<title>
 * is pending." message per qualifying report. sendNotification then posts each message through a
 * main-thread Handler 300 ms later. The key is committed afterwards, so later starts on the same
 * day post nothing. TimeAlarm writes the same key, so a day it has already handled is also skipped
 * here. Clients in this process can bind and reach the instance through LocalBinder.
 */
package garmevo.infogeonlib.Notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import garmevo.infogeonlib.Activity.HomePageActivity;
import garmevo.infogeonlib.DatabaseHandler.GarvezoDatabaseHandler;
import garmevo.infogeonlib.POJO.ReportListBean;
import garmevo.infogeonlib.POJO.WebformReportBean;
import garmevo.infogeonlib.R;

import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LocalService extends Service {

    /**
     * Id cancelled in onDestroy. Notification ids posted by sendNotification come from
     * periodicToListData's keys 0, 1, 2, ..., so id 1 belongs to the second pending-report notice
     * of a run.
     */
    private int NOTIFICATION=1;

    private NotificationManager mNM;

    Handler handler = new Handler();

    private SharedPreferences sharedPreferences;
    SharedPreferences.Editor editSharedPreferences;

    public class LocalBinder extends Binder {
        LocalService getService() {
            return LocalService.this;
        }
    }

    @Override
    public void onCreate() {
        mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Mode 0 is MODE_PRIVATE; TimeAlarm opens the same file and writes the same key, which is
        // how the two share the once-per-day state.
        sharedPreferences = getSharedPreferences("garvezo", 0);
        editSharedPreferences = sharedPreferences.edit();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Log.i("LocalService", "Received start id " + startId + ": " + intent);

        String alarm_time = sharedPreferences.getString("alarm_timestamp","");

        // Gives today at 09:00:00.000 in the default time zone, whatever the current time: starts
        // at 08:00 and 18:00 give the same key, while 23:59 and 00:01 the next day give keys one
        // day apart.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 9);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        String timestamp = String.valueOf(calendar.getTimeInMillis());

        // Notify only once per day, keyed on today's 9:00 timestamp
        if (alarm_time.isEmpty() ||!alarm_time.equalsIgnoreCase(timestamp)) {
            LinkedHashMap<Integer, String> final_lhm = periodicToListData();
            Set<Map.Entry<Integer, String>> lhm_notification = final_lhm.entrySet();
            for (Map.Entry<Integer, String> list_Entry_notification : lhm_notification) {
                final int id = list_Entry_notification.getKey();
                final String message = list_Entry_notification.getValue();
                // Every message gets the same 300 ms delay, not a growing one, so all notices
                // appear together, in map order.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendNotification(id, message);
                    }
                }, 300);
            }
            // commit writes synchronously right after scheduling, before the delayed posts fire,
            // so a second start within those 300 ms already sees today's key.
            editSharedPreferences.putString("alarm_timestamp",timestamp).commit();

        }


        return START_STICKY;
    }


    @Override
    public void onDestroy() {
        mNM.cancel(NOTIFICATION);

        Toast.makeText(this, "stopped", Toast.LENGTH_SHORT).show();
    }

    public IBinder onBind(Intent intent) {
        return mBinder;
    }
    private final IBinder mBinder = new LocalBinder();


    /**
     * Posting with an id that is already shown replaces that notice. Request code 0 with
     * FLAG_UPDATE_CURRENT makes every notice share one PendingIntent that opens HomePageActivity,
     * and setAutoCancel removes a notice when it is tapped.
     */
    private void sendNotification(int id,String message) {

        NotificationManager mNotifyMgr =
                (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intent = new Intent(this, HomePageActivity.class);
        PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.appicon)
                        .setContentTitle(getResources().getString(R.string.app_name))
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                        .setContentText(message)
                        .setAutoCancel(true)
                        .setSound(notification);
        mBuilder.setContentIntent(pIntent);
        mNotifyMgr.notify(id, mBuilder.build());

    }



    /**
     * Keys run 0..n-1 and rise only when a message is added. Example: rows with rids 5, 5, 7 check
     * rid 5 once and rid 7 once; if both qualify, the result is {0: "A is pending.", 1: "B is
     * pending."}, where A and B are the row titles.
     */
    private LinkedHashMap<Integer, String> periodicToListData() {
        LinkedHashMap<Integer, String> lhm = new LinkedHashMap<Integer, String>();
        int i = 0;


        List<ReportListBean> reportListBeanList = new GarvezoDatabaseHandler(LocalService.this).getReportList("1", "", "", "");

        int pre = 0;
        for (ReportListBean reportListBean : reportListBeanList) {
            int rid = reportListBean.getRid();
            // The list has a row per window of a report, in rid order: one notice per report.
            if (rid == pre) continue;
            pre = rid;
            // When this list has entries, only the first one's rdid narrows the follow-up query;
            // otherwise that query runs without an rdid. Either way, a non-empty result adds a
            // message.
            List<WebformReportBean> webformReportBeenList = new GarvezoDatabaseHandler(LocalService.this).getSubmittedReportList(String.valueOf(reportListBean.getRid()), "1", "1", "");
            if (!webformReportBeenList.isEmpty()) {

                List<ReportListBean> SingleReportListBeanList = new GarvezoDatabaseHandler(LocalService.this).getReportList("1", String.valueOf(rid), "", String.valueOf(webformReportBeenList.get(0).getRdid()));

                if (!SingleReportListBeanList.isEmpty()) {
                    lhm.put(i, reportListBean.getTitle() + " is pending.");
                    i++;
                }

            } else {
                List<ReportListBean> SingleReportListBeanList = new GarvezoDatabaseHandler(LocalService.this).getReportList("1", String.valueOf(rid), "", "");
                if (!SingleReportListBeanList.isEmpty()) {
                    lhm.put(i, reportListBean.getTitle() + " is pending.");
                    i++;
                }

            }
        }


        return lhm;

    }

}
