/*
 * Loads all stored notifications once, in onCreate, and adds a formatted "date" entry to each map
 * from its "received_time". Message and date are shown in a two-line SimpleAdapter list with an
 * empty view. Because the list is newest first, its first entry's time is written to prefs.
 */
package garmevo.infogeonlib.Activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import garmevo.infogeonlib.DatabaseHandler.GarvezoDatabaseHandler;
import garmevo.infogeonlib.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * The push notifications the app stored, newest first. Opening the list marks them seen: prefs
 * "noti_timestamp" takes the newest one's time, so the Home tab's bell drops its dot.
 */
public class NotificationListActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.tabanim_toolbar);
        toolbar.setTitle("Notifications");
        toolbar.setTitleTextColor(getResources().getColor(R.color.testColor));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ArrayList<HashMap<String, String>> notifications = new GarvezoDatabaseHandler(this).getAllNotificationByTimestamp(0);
        SimpleDateFormat format = new SimpleDateFormat("dd MMM yyyy, hh:mm a");
        for (HashMap<String, String> notification : notifications) {
            // received_time is epoch milliseconds passed to Date unchanged, unlike the seconds
            // LeadsAdapter multiplies, and it is formatted in the default time zone and locale. A
            // missing or non-numeric value throws.
            notification.put("date", format.format(new Date(Long.parseLong(notification.get("received_time")))));
        }
        ListView list = (ListView) findViewById(R.id.notification_list);
        list.setEmptyView(findViewById(R.id.notification_empty));
        list.setAdapter(new SimpleAdapter(this, notifications, android.R.layout.simple_list_item_2,
                new String[]{"message", "date"}, new int[]{android.R.id.text1, android.R.id.text2}));

        // Only a non-empty list moves the mark. commit writes synchronously, so the value is
        // stored before onCreate returns.
        if (notifications.size() > 0) {
            SharedPreferences sharedPreferences = getSharedPreferences("garvezo", Context.MODE_PRIVATE);
            sharedPreferences.edit().putLong("noti_timestamp", Long.parseLong(notifications.get(0).get("received_time"))).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // True is returned for any item, so the superclass handler is never called.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }
}
