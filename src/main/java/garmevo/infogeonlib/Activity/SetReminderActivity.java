/*
 * Schedules a one-shot alarm for a lead at the picked date and time, then records it twice: as a
 * timeline entry in the local lead action table and as a pending upload record built from the same
 * values. The lead's guid and name are read from the intent in onCreate and used again when the
 * button calls setReminder. setReminder finishes the screen once both records have been attempted.
 */
package garmevo.infogeonlib.Activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import garmevo.infogeonlib.DatabaseHandler.GarvezoDatabaseHandler;
import garmevo.infogeonlib.Notification.LeadReminderReceiver;
import garmevo.infogeonlib.POJO.AccountPendingBean;
import garmevo.infogeonlib.POJO.LeadActionBean;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.Util.GarvezoUtil;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * A follow-up reminder for the lead in the "lead_guid"/"lead_name" extras: an alarm at the chosen
 * date and time posts a notification (LeadReminderReceiver). The reminder is logged on the lead's
 * timeline as action type 5 and queued for upload like the other lead actions.
 */
public class SetReminderActivity extends AppCompatActivity {

    DatePicker reminderDate;
    TimePicker reminderTime;
    String leadGuid, leadName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_reminder);
        // Read first, because the toolbar title below and the alarm and records built in
        // setReminder all depend on these two values.
        leadGuid = getIntent().getStringExtra("lead_guid");
        leadName = getIntent().getStringExtra("lead_name");

        Toolbar toolbar = findViewById(R.id.tabanim_toolbar);
        toolbar.setTitle("Reminder for " + leadName);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        reminderDate = findViewById(R.id.reminderDate);
        reminderTime = findViewById(R.id.reminderTime);
        findViewById(R.id.setReminder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar calendar = Calendar.getInstance();
                // DatePicker months are zero-based like Calendar's, so they pass through
                // unchanged; seconds and milliseconds are zeroed, so picking 14:30 fires at
                // 14:30:00.000 rather than at the second the button was pressed.
                calendar.set(reminderDate.getYear(), reminderDate.getMonth(), reminderDate.getDayOfMonth(),
                        reminderTime.getCurrentHour(), reminderTime.getCurrentMinute(), 0);
                calendar.set(Calendar.MILLISECOND, 0);
                setReminder(calendar.getTimeInMillis());
            }
        });
    }

    private void setReminder(long timeMillis) {
        Intent intent = new Intent(this, LeadReminderReceiver.class);
        intent.putExtra("lead_guid", leadGuid);
        intent.putExtra("lead_name", leadName);
        // The request code comes from the lead guid, and intents that differ only in extras match.
        // A second reminder for the same lead therefore yields the same PendingIntent,
        // FLAG_UPDATE_CURRENT refreshes its extras, and AlarmManager.set replaces that lead's
        // earlier alarm instead of adding a second one.
        PendingIntent pending = PendingIntent.getBroadcast(this, leadGuid.hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        ((AlarmManager) getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP, timeMillis, pending);

        LeadActionBean leadActionBean = new LeadActionBean();
        leadActionBean.setLead_action_name("reminder");
        // Times are stored as whole Unix seconds; the milliseconds were zeroed in the click
        // handler, so this division loses nothing.
        leadActionBean.setLead_action_desc("You set a reminder for " + GarvezoUtil.getDateAndTime(String.valueOf(timeMillis / 1000L)) + ".");
        leadActionBean.setLead_action_type(5);
        leadActionBean.setLead_action_value(String.valueOf(timeMillis / 1000L));
        leadActionBean.setLead_action_guid(leadGuid);
        leadActionBean.setLead_action_created(String.valueOf(System.currentTimeMillis() / 1000L));
        ArrayList<LeadActionBean> actions = new ArrayList<>();
        actions.add(leadActionBean);
        GarvezoDatabaseHandler garvezoDatabaseHandler = new GarvezoDatabaseHandler(this);
        // The local entry is written before the upload record, so a failure while building the
        // JSON below still leaves the timeline entry and the alarm in place.
        garvezoDatabaseHandler.insertLeadActionData(actions);
        try {
            // Same record as LeadDetailsActivity queues for its actions.
            JSONObject json = new JSONObject();
            json.put("lead_guid", leadGuid);
            json.put("lead_act_name", leadActionBean.getLead_action_name());
            json.put("lead_act_desc", leadActionBean.getLead_action_desc());
            json.put("lead_act_type", leadActionBean.getLead_action_type());
            json.put("lead_act_value", leadActionBean.getLead_action_value());
            json.put("lead_act_created", leadActionBean.getLead_action_created());
            json.put("lead_closed", "");
            AccountPendingBean leadPendingBean = new AccountPendingBean();
            leadPendingBean.setAcc_name(leadName);
            leadPendingBean.setJson(json.toString());
            leadPendingBean.setTime(GarvezoUtil.getUnixTime());
            leadPendingBean.setUpload_status("0");
            leadPendingBean.setGuid("0");
            garvezoDatabaseHandler.insertLeadPendingData(leadPendingBean);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The toast and finish run whether or not queuing the upload record succeeded.
        GarvezoUtil.showToast(this, "Reminder set.");
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        // Returns true for every item, so no menu item reaches the superclass handler.
        return true;
    }
}
