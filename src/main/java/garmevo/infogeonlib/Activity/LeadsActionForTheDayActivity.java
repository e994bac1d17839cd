/*
 * Reads the time window from the intent in onCreate and reloads the actions in every onResume,
 * binding each row through an inline ArrayAdapter. Each bound row looks its lead up in the
 * database by the action's guid, the same value a tap passes on as the "leadId" extra. The
 * database handler is made once in onCreate, and both the load and the row binding use it.
 */
package garmevo.infogeonlib.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import garmevo.infogeonlib.DatabaseHandler.GarvezoDatabaseHandler;
import garmevo.infogeonlib.POJO.LeadActionBean;
import garmevo.infogeonlib.POJO.LeadsBean;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.Util.GarvezoUtil;

import java.util.ArrayList;

/**
 * The lead actions logged between the "startTime" and "endTime" extras (unix seconds of today),
 * each with its lead's name and the icon of its type, as on the lead's timeline. A tap opens the
 * action's lead.
 */
public class LeadsActionForTheDayActivity extends AppCompatActivity {

    ListView actionsList;
    long startTime, endTime;
    GarvezoDatabaseHandler garvezoDatabaseHandler;
    /**
     * Indexed by action type minus one: type 1 is mail, 2 call, 3 message, and so on up to 9,
     * program.
     */
    static final int[] TYPE_ICONS = {R.drawable.ic_mail_timeline, R.drawable.ic_call_timeline, R.drawable.ic_message_timeline,
            R.drawable.ic_meeting_timeline, R.drawable.ic_reminder_timeline, R.drawable.ic_deal_stage_timeline,
            R.drawable.ic_note_timeline, R.drawable.ic_product_timeline, R.drawable.ic_program_timeline};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leads_action_day);
        Toolbar toolbar = findViewById(R.id.tabanim_toolbar);
        toolbar.setTitle("Action today");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Missing extras fall back to 0 for both bounds.
        startTime = getIntent().getLongExtra("startTime", 0);
        endTime = getIntent().getLongExtra("endTime", 0);
        garvezoDatabaseHandler = new GarvezoDatabaseHandler(this);
        actionsList = findViewById(R.id.actions_list);
        actionsList.setEmptyView(findViewById(R.id.empty_view));
        actionsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LeadActionBean action = (LeadActionBean) parent.getItemAtPosition(position);
                Intent intent = new Intent(LeadsActionForTheDayActivity.this, LeadDetailsActivity.class);
                intent.putExtra("leadId", action.getLead_action_guid());
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Queried again on each resume, so actions added on the lead screen appear when the user
        // comes back.
        ArrayList<LeadActionBean> actions = garvezoDatabaseHandler.getActionsForTheDay(startTime, endTime);
        actionsList.setAdapter(new ArrayAdapter<LeadActionBean>(this, R.layout.timeline_layout, actions) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Rows are recycled: a view is inflated only when the list has none to reuse, and
                // every field below is set again so no value from an earlier row remains.
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.timeline_layout, parent, false);
                }
                LeadActionBean action = getItem(position);
                // One database lookup per bound row; when no lead matches, the row shows the
                // description alone, without the name prefix.
                LeadsBean lead = garvezoDatabaseHandler.getLeadBasedOnId(action.getLead_action_guid());
                ((TextView) convertView.findViewById(R.id.eventMessage)).setText(lead == null ? action.getLead_action_desc()
                        : lead.getLeadName() + ": " + action.getLead_action_desc());
                int type = action.getLead_action_type();
                ((ImageView) convertView.findViewById(R.id.actionImage)).setImageResource(type >= 1 && type <= 9 ? TYPE_ICONS[type - 1] : 0);
                ((TextView) convertView.findViewById(R.id.eventDate)).setText(GarvezoUtil.getDateAndTime(getItem(position).getLead_action_created()));
                return convertView;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        // Returns true for every item, so no menu selection reaches the superclass.
        return true;
    }
}
