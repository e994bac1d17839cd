/*
 * Loads an alert's messages from the local database by discussion token into the list's backing
 * array, and reloads the whole list after each reply. Mute state comes from the launching intent
 * as "1" or "0", and each toggle writes it to the database by alert id. A reply is written twice:
 * pushed to Firebase under the user's node, and stored locally with the push key as its chat id,
 * already marked viewed.
 */
package garmevo.infogeonlib.Activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import garmevo.infogeonlib.DatabaseHandler.GarvezoDatabaseHandler;
import garmevo.infogeonlib.POJO.InstantAlertDataBean;
import garmevo.infogeonlib.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One instant alert: its messages (the rows stored from the Firebase feed
 * InstantAlerts/<discussion_token>/<uid>), which are marked read on opening; the bell mutes or
 * unmutes the alert; a reply is pushed to the same feed as type "reply" and kept with the messages.
 */
public class InstantAlertDetailsActivity extends AppCompatActivity {

    GarvezoDatabaseHandler garvezoDatabaseHandler;
    /**
     * alertId keys mute changes, and discussionToken keys both the messages and the Firebase path.
     * uid is "" when no user id is stored.
     */
    String alertId, discussionToken, muteStatus, uid;
    List<InstantAlertDataBean> messages = new ArrayList<>();
    ArrayAdapter<InstantAlertDataBean> adapter;
    ImageView ivMute;
    EditText etReply;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instant_alert_details);
        alertId = getIntent().getStringExtra("alertid");
        discussionToken = getIntent().getStringExtra("discussion_token");
        muteStatus = getIntent().getStringExtra("mutestatus");
        uid = getSharedPreferences("garvezo", MODE_PRIVATE).getString("uid", "");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getIntent().getStringExtra("title"));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        garvezoDatabaseHandler = new GarvezoDatabaseHandler(this);

        ListView listView = (ListView) findViewById(R.id.alertMessagesListView);
        listView.setEmptyView(findViewById(android.R.id.empty));
        // messages is the adapter's own backing list, so loadMessages changes it in place and then
        // notifies, without creating a new adapter.
        adapter = new ArrayAdapter<InstantAlertDataBean>(this, android.R.layout.simple_list_item_2, android.R.id.text1, messages) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                InstantAlertDataBean message = messages.get(position);
                ((TextView) view.findViewById(android.R.id.text1)).setText(message.getMessage());
                ((TextView) view.findViewById(android.R.id.text2)).setText(
                        (message.getType().equals("reply") ? "You, " : "") + formatTime(message.getTime()));
                // Own replies are shown with "You, " before the formatted time.
                return view;
            }
        };
        listView.setAdapter(adapter);
        loadMessages();
        // Messages are marked viewed once, at creation, after the first load.
        garvezoDatabaseHandler.updateInstantAlertViewed(discussionToken);

        ivMute = (ImageView) findViewById(R.id.ivMute);
        showMuteStatus();
        ivMute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any value other than "1" counts as unmuted, so a tap on it sets "1".
                muteStatus = muteStatus.equals("1") ? "0" : "1";
                garvezoDatabaseHandler.toggleMuteStatus(alertId, muteStatus);
                showMuteStatus();
            }
        });

        etReply = (EditText) findViewById(R.id.etReply);
        findViewById(R.id.btnSend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank or whitespace-only replies are ignored, and the field is cleared only
                // after a send.
                String text = etReply.getText().toString().trim();
                if (!text.isEmpty()) {
                    sendReply(text);
                    etReply.setText("");
                }
            }
        });
    }

    private void loadMessages() {
        messages.clear();
        messages.addAll(garvezoDatabaseHandler.getAllInstantAlertData(discussionToken, ""));
        adapter.notifyDataSetChanged();
    }

    private void showMuteStatus() {
        ivMute.setImageDrawable(getResources().getDrawable(muteStatus.equals("1") ? R.drawable.ic_mute : R.drawable.ic_notification));
    }

    private void sendReply(String text) {
        long now = System.currentTimeMillis();
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference().child("InstantAlerts")
                .child(discussionToken).child(uid).push();
        Map<String, Object> value = new HashMap<>();
        value.put("message", text);
        value.put("time", now);
        value.put("type", "reply");
        value.put("uid", uid);
        // The write's result is not awaited; the local row is stored regardless.
        ref.setValue(value);

        InstantAlertDataBean reply = new InstantAlertDataBean();
        reply.setFirebaseId(discussionToken);
        reply.setChatId(ref.getKey());
        reply.setMessage(text);
        reply.setTime(String.valueOf(now));
        reply.setType("reply");
        reply.setUid(uid);
        // The reply is stored as already viewed, at its send time.
        reply.setViewedTime(String.valueOf(now));
        ArrayList<InstantAlertDataBean> rows = new ArrayList<>();
        rows.add(reply);
        garvezoDatabaseHandler.insertAllInstantAlertData(rows);
        // Reloads from the database so the new reply appears in stored order.
        loadMessages();
    }

    /** Feed times come in seconds or milliseconds. */
    private static String formatTime(String time) {
        try {
            long value = Long.parseLong(time);
            // Values below 100,000,000,000 are taken as seconds and multiplied by 1000. For
            // example, 1,700,000,000 is scaled, while 1,700,000,000,000 is used as is. Non-numeric
            // text is shown unchanged. The default locale and time zone apply.
            return new SimpleDateFormat("dd MMM yyyy, hh:mm a").format(new Date(value < 100000000000L ? value * 1000 : value));
        } catch (Exception e) {
            return time;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's up arrow behaves like the back button.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
