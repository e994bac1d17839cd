/*
 * Checks the lead rules through the real screens, over a database seeded by the base class. It
 * covers the due label on the details screen for expected closes before, near and after now, and
 * how picking a deal stage queues an action and stamps a close date. It also covers contact
 * buttons on a screen opened without a lead, the hot-leads list filter, and an offline call action
 * that stays queued after the push service runs. Each test seeds leads with lead() and closed(),
 * opens screens through Robolectric, then reads either views or the pending-action rows that
 * queuedActions() parses.
 */
package garmevo.infogeonlib.Activity;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import garmevo.infogeonlib.POJO.LeadsBean;
import garmevo.infogeonlib.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// The rules the lead jobs rest on: due labels and close dates per stage, the hot-leads filter,
// actions logged offline kept for the upload.
@RunWith(RobolectricTestRunner.class)
public class LeadsRulesTest extends LeadsTestBase {

    /**
     * Passes the guid as the leadId extra; setup() runs create, start and resume, so the screen's
     * views are filled when this returns.
     */
    private LeadDetailsActivity details(String guid) {
        return Robolectric.buildActivity(LeadDetailsActivity.class,
                new Intent(context, LeadDetailsActivity.class).putExtra("leadId", guid)).setup().get();
    }

    /**
     * Builds a new details screen on every call, so the label reflects the database as it is at
     * that moment.
     */
    private String due(String guid) {
        return ((TextView) details(guid).findViewById(R.id.dueDays)).getText().toString();
    }

    /**
     * Stores the already seeded lead again with a new stage and close date; the tests then read
     * the new values back for the same guid, so this insert acts on the existing lead.
     */
    private void closed(LeadsBean lead, int stage, String closedOn) {
        lead.setLeadDealStage(stage);
        lead.setLeadClosed(closedOn);
        db.insertLeadsData(Arrays.asList(lead));
    }

    @Test
    public void dueLabelCountsDaysLeftUnlessTheStageClosedTheDeal() {
        // Expected close 36 hours ahead gives "2 Days", 12 hours either side of now gives "Today",
        // 30 hours past gives "Overdue", and 0 means no expected close.
        lead("in36h", "A", NOW + 36 * HOUR);
        lead("in12h", "B", NOW + 12 * HOUR);
        lead("ago12h", "C", NOW - 12 * HOUR);
        lead("ago30h", "D", NOW - 30 * HOUR);
        lead("none", "E", 0);
        // Stage 12 is the Won config marked as closure, so this lead reads "Deal Closed" even
        // though its expected close, 30 hours past, would otherwise read "Overdue".
        closed(lead("won", "F", NOW - 30 * HOUR), 12, String.valueOf(NOW - DAY));
        assertEquals("2 Days", due("in36h"));
        assertEquals("Today", due("in12h"));
        assertEquals("Today", due("ago12h"));
        assertEquals("Overdue", due("ago30h"));
        assertEquals("NA", due("none"));
        // A zero expected close also sets the expected-date field to "NA", not only the due label.
        assertEquals("NA", ((TextView) details("none").findViewById(R.id.tvExpectedDate)).getText().toString());
        assertEquals("Deal Closed", due("won"));
    }

    @Test
    public void onlyTheFirstClosureStageSetsTheCloseDate() throws Exception {
        // The open lead starts at stage 10 with close date "0"; the shut lead sits at closure
        // stage 12 with a close date already set.
        lead("open", "Asha Rao", NOW + 2 * DAY);
        closed(lead("shut", "Vikram Shah", NOW + 2 * DAY), 12, "1700000000");
        LeadDetailsActivity open = details("open");
        pickStage(open, "Prospect");          // unchanged: nothing logged
        pickStage(open, "Negotiation");       // not a closure stage
        pickStage(open, "Lost");              // closure stage, no close date yet
        pickStage(details("shut"), "Lost");   // closure stage, already closed
        List<JSONObject> queued = queuedActions();
        // Three picks change a stage, so three actions are queued in pick order: Negotiation on
        // the open lead, Lost on the open lead, then Lost on the shut lead.
        assertEquals(3, queued.size());
        assertEquals("0", queued.get(0).getString("lead_closed"));
        // Lost on a lead with no close date stamps the current Unix time in seconds; the check
        // allows up to 60 s between the pick and this line.
        assertTrue(Math.abs(Long.parseLong(queued.get(1).getString("lead_closed")) - System.currentTimeMillis() / 1000) < 60);
        assertEquals("0", queued.get(2).getString("lead_closed"));
        // The same stamp is saved on the lead row itself, not only in the queued action.
        assertEquals(queued.get(1).getString("lead_closed"), db.getLeadBasedOnId("open").getLeadClosed());
        // The shut lead keeps its first close date, while its stage still moves to 13, Lost.
        assertEquals("1700000000", db.getLeadBasedOnId("shut").getLeadClosed());
        assertEquals(13, db.getLeadBasedOnId("shut").getLeadDealStage());
    }

    @Test
    public void contactActionsOfAScreenWithoutALeadDoNothing() {
        // No leadId extra, so the screen has no lead to mail, call or message.
        LeadDetailsActivity details = Robolectric.buildActivity(LeadDetailsActivity.class,
                new Intent(context, LeadDetailsActivity.class)).setup().get();
        details.findViewById(R.id.mailAction).performClick();
        details.findViewById(R.id.callAction).performClick();
        details.findViewById(R.id.messageAction).performClick();
        // No started activity means no mail, dialer or SMS intent left the screen.
        assertNull(shadowOf(details).getNextStartedActivity());
    }

    @Test
    public void hotLeadsAreTheOpenOnesClosingWithinAWeek() {
        // Of the five leads seeded here, only the two open ones closing within seven days qualify:
        // ten days out is too late, yesterday has passed and the won lead is closed.
        lead("soon", "In two days", NOW + 2 * DAY);
        lead("sooner", "In one day", NOW + DAY);
        lead("later", "In ten days", NOW + 10 * DAY);
        lead("past", "Yesterday", NOW - DAY);
        closed(lead("won", "Won this week", NOW + 3 * DAY), 12, String.valueOf(NOW));
        MoreLeadsActivity hot = Robolectric.buildActivity(MoreLeadsActivity.class,
                new Intent(context, MoreLeadsActivity.class).putExtra("filter", "hotleads")).setup().get();
        RecyclerView list = hot.findViewById(R.id.leads_recView);
        // The first row is the lead closing in one day, which was inserted after the two-day one,
        // so insertion order does not decide the first row.
        assertEquals(2, list.getAdapter().getItemCount());
        click(list, 0);
        assertEquals("sooner", shadowOf(hot).getNextStartedActivity().getStringExtra("leadId"));
    }

    @Test
    public void actionLoggedOfflineStaysQueuedForTheUpload() throws Exception {
        lead("g1", "Asha Rao", NOW + 2 * DAY);
        LeadDetailsActivity details = details("g1");
        // The network is off since logIn, so the call is logged locally.
        details.findViewById(R.id.callAction).performClick();
        details.findViewById(R.id.back_button).performClick();
        // Leaving the screen starts the push service; Robolectric does not run started services by
        // itself, so the test builds it and calls handleIntent with the same intent.
        Intent upload = shadowOf(details).getNextStartedService();
        assertEquals(ConnectionPushDataToSever.class.getName(), upload.getComponent().getClassName());
        Robolectric.buildIntentService(ConnectionPushDataToSever.class, upload).create().handleIntent();

        JSONObject queued = queuedActions().get(0);
        assertEquals("g1", queued.getString("lead_guid"));
        assertEquals("call", queued.getString("lead_act_name"));
        // A call action is stored as type 2.
        assertEquals(2, queued.getInt("lead_act_type"));
        assertEquals("0", queued.getString("lead_act_value"));
        // Upload status is still "0" after the offline service run, so the row waits for a later
        // upload.
        assertEquals("0", db.getAllPendingActionLeads().get(0).getUpload_status());
    }
}
