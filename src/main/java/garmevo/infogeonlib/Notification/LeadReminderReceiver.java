/*
 * Turns a reminder broadcast into a notification, and a tap on it starts LeadDetailsActivity with
 * the lead's guid as "leadId". Both the PendingIntent request code and the notification id are
 * leadGuid.hashCode(). A second reminder for the same lead therefore replaces the earlier
 * notification and updates its intent extras, while different leads normally get separate entries.
 */
package garmevo.infogeonlib.Notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import garmevo.infogeonlib.Activity.LeadDetailsActivity;
import garmevo.infogeonlib.R;

/**
 * Fired by the alarm SetReminderActivity sets: notifies the reminder; a tap opens the lead.
 */
public class LeadReminderReceiver extends BroadcastReceiver {

    private static final String CHANNEL_ID = "lead_reminders";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Must be non-null, because hashCode() is called on it below.
        String leadGuid = intent.getStringExtra("lead_guid");
        // String concatenation turns a missing lead_name into "Follow up with null.".
        String message = "Follow up with " + intent.getStringExtra("lead_name") + ".";

        Intent leadIntent = new Intent(context, LeadDetailsActivity.class);
        leadIntent.putExtra("leadId", leadGuid);
        // Needed because the activity is started from a receiver's context, not from an activity.
        leadIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pIntent = PendingIntent.getActivity(context, leadGuid.hashCode(), leadIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context, CHANNEL_ID)
                        .setSmallIcon(R.drawable.notification_icon)
                        .setContentTitle("Lead reminder")
                        .setContentText(message)
                        .setAutoCancel(true)
                        .setContentIntent(pIntent);
        // On Android O and later, a notification without a registered channel is not shown.
        // Registering the same id again on later broadcasts does not create a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mNotifyMgr.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Lead reminders", NotificationManager.IMPORTANCE_HIGH));
        }
        mNotifyMgr.notify(leadGuid.hashCode(), mBuilder.build());
    }
}
