/*
 * Runs as an IntentService that, on each start, builds the same pending-report messages as
 * LocalService and posts each one as a notification. onHandleIntent runs on the service's worker
 * thread and does the database work there. The notices are posted 300 ms later through a Handler
 * bound to the main thread. Unlike LocalService, it keeps no per-day state, so every start posts
 * the whole list again. TimeAlarm starts it after recording the day's key.
 */
package garmevo.infogeonlib.Notification;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;

import androidx.core.app.NotificationCompat;

import garmevo.infogeonlib.Activity.HomePageActivity;
import garmevo.infogeonlib.DatabaseHandler.GarvezoDatabaseHandler;
import garmevo.infogeonlib.POJO.ReportListBean;
import garmevo.infogeonlib.POJO.WebformReportBean;
import garmevo.infogeonlib.R;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NotificationService extends IntentService {

    /**
     * Built during construction, which happens on the main thread, so sendNotification runs on the
     * main thread and not on the worker.
     */
    Handler handler = new Handler();

    public NotificationService() {
        // Names the worker thread that runs onHandleIntent.
        super("NotificationService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        LinkedHashMap<Integer, String> final_lhm = periodicToListData();

        Set<Map.Entry<Integer, String>> lhm_notification = final_lhm.entrySet();
        for (Map.Entry<Integer, String> list_Entry_notification : lhm_notification) {
            final int id = list_Entry_notification.getKey();
            final String message = list_Entry_notification.getValue();
            // Every message gets the same 300 ms delay, so the notices arrive together in map
            // order.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    sendNotification(id, message);
                }
            }, 300);
        }
    }

    /**
     * Posting an id that is already shown replaces that notice; tapping removes it because of
     * setAutoCancel.
     */
    private void sendNotification(int id,String message) {

        NotificationManager mNotifyMgr =
                (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intent = new Intent(this, HomePageActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT means all notices share one PendingIntent that
        // opens HomePageActivity.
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
     * Returns messages keyed 0, 1, 2, ... in report order, with the key rising only when a message
     * is added; each query uses a new GarvezoDatabaseHandler.
     */
    private LinkedHashMap<Integer, String> periodicToListData() {
        LinkedHashMap<Integer, String> lhm = new LinkedHashMap<Integer, String>();
        int i = 0;


        List<ReportListBean> reportListBeanList = new GarvezoDatabaseHandler(NotificationService.this).getReportList("1", "", "", "");

        int pre = 0;
        for (ReportListBean reportListBean : reportListBeanList) {
            int rid = reportListBean.getRid();
            // The list has a row per window of a report, in rid order: one notice per report.
            if (rid == pre) continue;
            pre = rid;
            List<WebformReportBean> webformReportBeenList = new GarvezoDatabaseHandler(NotificationService.this).getSubmittedReportList(String.valueOf(reportListBean.getRid()), "1", "1", "");
            // A non-empty submitted list adds the first entry's rdid as a filter to the follow-up
            // query; otherwise that query has no rdid. A report gets a message only if the
            // follow-up returns rows.
            if (!webformReportBeenList.isEmpty()) {

                List<ReportListBean> SingleReportListBeanList = new GarvezoDatabaseHandler(NotificationService.this).getReportList("1", String.valueOf(rid), "", String.valueOf(webformReportBeenList.get(0).getRdid()));

                if (!SingleReportListBeanList.isEmpty()) {
                    lhm.put(i, reportListBean.getTitle() + " is pending.");
                    i++;
                }

            } else {
                List<ReportListBean> SingleReportListBeanList = new GarvezoDatabaseHandler(NotificationService.this).getReportList("1", String.valueOf(rid), "", "");
                if (!SingleReportListBeanList.isEmpty()) {
                    lhm.put(i, reportListBean.getTitle() + " is pending.");
                    i++;
                }

            }
        }


        return lhm;

    }
}
