/*
 * Receives the alarm broadcast, writes the day key that LocalService also reads, then hands the
 * work to NotificationService. Because the key is written before the service starts, a later
 * LocalService start on the same day finds it already set and posts nothing. The class also holds
 * notification and list-building helpers like the services' own, which take a Context as a
 * parameter instead of using the receiver as one.
 */
package garmevo.infogeonlib.Notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;

import androidx.core.app.NotificationCompat;

import garmevo.infogeonlib.Activity.HomePageActivity;
import garmevo.infogeonlib.DatabaseHandler.GarvezoDatabaseHandler;
import garmevo.infogeonlib.POJO.ReportListBean;
import garmevo.infogeonlib.POJO.WebformReportBean;
import garmevo.infogeonlib.R;

import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * onReceive records today's 9:00 key and starts NotificationService, which posts the pending-report
 * notices. It posts no notification itself.
 */
public class TimeAlarm extends BroadcastReceiver {

    Handler handler = new Handler();
    NotificationManager nm;

    SharedPreferences sharedPreferences;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Reopened on each broadcast, because the receiver gets its Context only as the onReceive
        // argument; mode 0 is MODE_PRIVATE.
        sharedPreferences = context.getSharedPreferences("garvezo", 0);

        // Gives today's 09:00:00.000 local time even when the alarm fires at another hour, such as
        // 09:02 or 21:00, so the key matches the one LocalService computes that day.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, 9);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        String timestamp = String.valueOf(calendar.getTimeInMillis());

        // commit is synchronous, so the key is stored before the service is started.
        sharedPreferences.edit().putString("alarm_timestamp",timestamp).commit();
        context.startService(new Intent(context, NotificationService.class));

    }




    /**
     * Posts one notice with the given id through the supplied Context. The same id replaces an
     * existing notice, and every notice shares one request-code-0 PendingIntent that opens
     * HomePageActivity.
     */
    private void sendNotification(int id,String message,Context context) {

        NotificationManager mNotifyMgr =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intent = new Intent(context, HomePageActivity.class);
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.appicon)
                        .setContentTitle(context.getResources().getString(R.string.app_name))
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                        .setContentText(message)
                        .setAutoCancel(true)
                        .setSound(notification);
        mBuilder.setContentIntent(pIntent);
        mNotifyMgr.notify(id, mBuilder.build());

    }

    /**
     * Builds the same "<title> is pending." map keyed 0, 1, 2, ..., but without skipping repeated
     * rids. Rows with rids 5, 5, 7 run the checks for rid 5 twice and can add two messages for it.
     */
    private LinkedHashMap<Integer, String> periodicToListData(Context context) {
        LinkedHashMap<Integer, String> lhm = new LinkedHashMap<Integer, String>();
        int i = 0;


        List<ReportListBean> reportListBeanList = new GarvezoDatabaseHandler(context).getReportList("1", "", "", "");

        for (ReportListBean reportListBean : reportListBeanList) {
            int rid = reportListBean.getRid();
            List<WebformReportBean> webformReportBeenList = new GarvezoDatabaseHandler(context).getSubmittedReportList(String.valueOf(reportListBean.getRid()), "1", "1", "");
            // If the submitted list has entries, the follow-up query filters on the first entry's
            // rdid; if it is empty, the query runs without one.
            if (!webformReportBeenList.isEmpty()) {

                List<ReportListBean> SingleReportListBeanList = new GarvezoDatabaseHandler(context).getReportList("1", String.valueOf(rid), "", String.valueOf(webformReportBeenList.get(0).getRdid()));

                if (!SingleReportListBeanList.isEmpty()) {
                    lhm.put(i, reportListBean.getTitle() + " is pending.");
                    i++;
                }

            } else {
                List<ReportListBean> SingleReportListBeanList = new GarvezoDatabaseHandler(context).getReportList("1", String.valueOf(rid), "", "");
                if (!SingleReportListBeanList.isEmpty()) {
                    lhm.put(i, reportListBean.getTitle() + " is pending.");
                    i++;
                }

            }
        }


        return lhm;

    }
}
