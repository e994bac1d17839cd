/*
 * Covers forms reached from the Home tab: the Reports tile counts, the recent-forms list and its
 * full list with pins, customer forms that need an account, forms limited to one submission, and
 * the outbox prompt at start. Each test logs in and seeds forms 11 and 12, with fields for 11
 * only, then drives HomePageActivity on tab 0 or 2 through the Forms helpers. Pending submissions
 * are planted directly with submitted, and a pending one makes the start-up dialog appear. For
 * that reason, tests that open tab 0 with something pending dismiss the latest dialog before
 * reading the screen.
 */
package garmevo.infogeonlib.Activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import garmevo.infogeonlib.POJO.ReportListBean;
import garmevo.infogeonlib.POJO.WebformReportBean;
import garmevo.infogeonlib.R;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import static garmevo.infogeonlib.Activity.Forms.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

// Forms from the Home tab and the outbox prompt at start; the one-submission rule and the outbox count.
@RunWith(RobolectricTestRunner.class)
public class HomeFormsTest {

    @After
    public void letBackgroundWorkEnd() throws Exception {
        HomeTestBase.endTasks();
    }

    /**
     * Two seeded forms give the form count of 2 checked in the tile test; only form 11 gets its
     * fields here.
     */
    @Before
    public void seed() {
        login();
        insert(form(11, 21, "Store visit", "0", "0", ""), form(12, 22, "Audit", "0", "0", ""));
        fields(11);
    }

    /**
     * Writes a submission row straight into the database, bypassing the form screens. Its JSON is
     * an empty data object, and its submitted time is 60 seconds before now in Unix seconds, from
     * milliseconds divided by 1000.
     */
    static void submitted(int nid, int rid, String type, String rdid, String custGuid) {
        WebformReportBean submission = new WebformReportBean();
        submission.setNid(nid);
        submission.setRid(rid);
        submission.setRdid(rdid);
        submission.setType(type);
        submission.setCustGuid(custGuid);
        submission.setFullJson("{\"data\":{}}");
        submission.setSubmittedTime(String.valueOf(System.currentTimeMillis() / 1000 - 60));
        db().insertWebformReport(submission);
    }

    /**
     * Casts the view to TextView, so it throws ClassCastException for a view of another type and
     * NullPointerException when the id is not found.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    // The Reports tile counts forms and the outbox; Forms opens the Reports tab, Outbox the outbox.
    @Test
    public void reportsTileCountsAndOpensTheLists() {
        submitted(11, 21, "0", "0", "0");
        HomePageActivity home = home(0);
        // The pending submission brings up the start-up dialog, which is dismissed before the tile
        // is read.
        ShadowDialog.getLatestDialog().dismiss();
        // form_count is 2 for the two seeded forms, and outbox_count is 1 for the row inserted
        // above.
        assertEquals("2", text(home, R.id.form_count));
        assertEquals("1", text(home, R.id.outbox_count));
        home.findViewById(R.id.formsLL).performClick();
        // Forms must start the home again with bottom_pos 2, the Reports tab.
        assertEquals(2, shadowOf(home).getNextStartedActivity().getIntExtra("bottom_pos", 0));
        home.findViewById(R.id.outboxLL).performClick();
        // The outbox lists the pending submission under its form's title.
        assertNotNull(find(next(home, OutBoxListActivity.class), "Store visit"));
    }

    // The outbox count is the submissions not yet uploaded; once uploaded they stay in the submitted lists.
    @Test
    public void outboxCountFollowsTheUploads() {
        HomePageActivity home = home(2);
        click(home, "Store visit");
        OnDemandFromActivity form = next(home, OnDemandFromActivity.class);
        type(form, "Name", "Ann");
        type(form, "Note", "ok");
        click(form, "Submit");
        // Reopening the home re-reads the counts; the submission just made is pending, so the
        // dialog appears and the count is 1.
        home = home(0);
        ShadowDialog.getLatestDialog().dismiss();
        assertEquals("1", text(home, R.id.outbox_count));
        // Marking the queued row with "1" removes it from the outbox count, so the next start
        // shows 0 with no dialog to dismiss. getSubmittedReportList for "21" still returns the
        // submission.
        db().updateWebfromReportDataJSONDuplicate(String.valueOf(db().retrieveWebfromReportDataJSON("0").get(0).getSid()), "1", "");
        home = home(0);
        assertEquals("0", text(home, R.id.outbox_count));
        assertEquals(1, db().getSubmittedReportList("21", "0", "", "0").size());
    }

    // The three recent forms and "+1 More", which lists them all; a row opens its form.
    @Test
    public void recentFormsAndTheFullList() {
        // Forms 13 and 14 make four forms in all. Home shows Checklist, while Store visit is
        // missing from forms_recView and is the one counted by "+1 More".
        insert(form(13, 23, "Survey", "0", "0", ""), form(14, 24, "Checklist", "0", "0", ""));
        HomePageActivity home = home(0);
        assertNotNull(find(home, "Checklist"));
        assertNull(find(home.findViewById(R.id.forms_recView), "Store visit"));
        click(home, "+1 More");
        FormFullListActivity all = next(home, FormFullListActivity.class);
        click(all, "Store visit");
        // A row of the full list opens its form with nid "11" passed as a string extra.
        assertEquals("11", shadowOf(all).getNextStartedActivity().getStringExtra("nid"));
        // a row's pin icon pins the form to the Home tab, and unpins it
        View pin = ((View) find(all, "Store visit").getParent()).findViewById(R.id.channelPinIcon);
        pin.performClick();
        View pins = home(0).findViewById(R.id.mypins_listview);
        // A freshly opened home shows the pin once its list loads. The second click unpins,
        // leaving no pin rows in the database.
        waitFor(() -> find(pins, "Store visit") != null);
        pin.performClick();
        assertEquals(0, db().getAllPinDataCount());
    }

    // A pinned customer form asks for the account, then is filled in for it.
    @Test
    public void pinnedCustomerFormIsFilledInForAnAccount() throws Exception {
        ReportListBean customer = form(15, 25, "Customer call", "0", "0", "");
        // The "1" customer flag makes opening the form go through AccountSelectActivity first.
        customer.setIs_customer_form("1");
        insert(customer);
        fields(15);
        HashMap<String, String> account = new HashMap<>();
        account.put("guid", "g-1");
        account.put("account_id", "31");
        account.put("account_name", "Acme");
        db().insertAccountsData(Collections.singletonList(account), Collections.emptyList());
        // Pins form 15 so it appears in the Home tab's pins list.
        db().insertMyPinsData("15", "3");

        HomePageActivity home = home(0);
        click(home.findViewById(R.id.mypins_listview), "Customer call");
        AccountSelectActivity select = next(home, AccountSelectActivity.class);
        click(select, "Acme");
        OnDemandFromActivity form = next(select, OnDemandFromActivity.class);
        type(form, "Name", "Ann");
        type(form, "Note", "ok");
        click(form, "Submit");
        JSONObject data = new JSONObject(db().retrieveWebfromReportDataJSON("0").get(0).getFullJson()).getJSONObject("data");
        // The chosen account's guid, not its account_id, becomes cust_guid in the queued
        // submission.
        assertEquals("g-1", data.getString("cust_guid"));
    }

    // A one-submission form asks before it opens, and once submitted it only says so.
    @Test
    public void oneSubmissionFormOpensOnlyOnce() {
        ReportListBean once = form(16, 26, "Onboarding", "0", "0", "");
        // Setting single submission to 1 makes opening the form show a dialog before the form
        // starts.
        once.setSingleSubmission(1);
        insert(once);
        db().insertMyPinsData("16", "3");
        HomePageActivity home = home(0);
        click(home.findViewById(R.id.mypins_listview), "Onboarding");
        Dialog ask = ShadowDialog.getLatestDialog();
        // Before any submission exists, the dialog offers selectTv, and tapping it starts
        // OnDemandFromActivity.
        ask.findViewById(R.id.selectTv).performClick();
        assertEquals(OnDemandFromActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // Once a submission of form 16 exists, the same pin shows a dialog with cancelTv only, and
        // no activity starts.
        submitted(16, 26, "0", "0", "0");
        home = home(0);
        // Dismisses the start-up dialog brought up by the submission just inserted.
        ShadowDialog.getLatestDialog().dismiss();
        click(home.findViewById(R.id.mypins_listview), "Onboarding");
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.cancelTv));
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.selectTv));
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    // At start a pending submission brings the outbox prompt; Yes opens the outbox, whose Send uploads.
    @Test
    public void startupPromptOpensTheOutboxWhichSends() {
        submitted(11, 21, "0", "0", "0");
        HomePageActivity home = home(0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        OutBoxListActivity outbox = next(home, OutBoxListActivity.class);
        assertNotNull(find(outbox, "Store visit"));
        // Menu item 0 must start ConnectionPushDataToSever, checked as the last service started on
        // the application.
        shadowOf(outbox).clickMenuItem(0);
        List<Intent> started = shadowOf(outbox.getApplication()).getAllStartedServices();
        assertEquals(ConnectionPushDataToSever.class.getName(), started.get(started.size() - 1).getComponent().getClassName());
    }
}
