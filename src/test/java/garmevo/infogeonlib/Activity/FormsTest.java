/*
 * Drives the form screens end to end: each test logs in, seeds form 11 "Store visit" with its
 * fields through the static Forms helpers, opens a form from a Home page tab, types and taps by
 * visible text, then reads what the local database queued for upload. Queued submissions are read
 * back with retrieveWebfromReportDataJSON("0"), and their full JSON is walked down to the nested
 * data objects, so the assertions depend on that payload's shape. After every test,
 * HomeTestBase.endTasks runs before the next test starts.
 */
package garmevo.infogeonlib.Activity;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import garmevo.infogeonlib.POJO.ReportListBean;
import garmevo.infogeonlib.POJO.WebformReportDataBean;
import garmevo.infogeonlib.POJO.WebformReportDataJSON;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import static garmevo.infogeonlib.Activity.Forms.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// Filling in and submitting forms: from the Reports tab, with a code from the code search, the mandatory and branching rules.
@RunWith(RobolectricTestRunner.class)
public class FormsTest {

    @After
    public void letBackgroundWorkEnd() throws Exception {
        HomeTestBase.endTasks();
    }

    /**
     * Runs before each test, so every test starts with a logged-in user and form 11 with its
     * fields; tests that need other forms insert them on top of this seed.
     */
    @Before
    public void seed() {
        login();
        insert(form(11, 21, "Store visit", "0", "0", ""));
        fields(11);
    }

    /**
     * Tab index 2 is the Reports tab. The started activity is taken as OnDemandFromActivity, so
     * tests whose form opens another activity class call next themselves.
     */
    private OnDemandFromActivity openFromReportsTab(String title) {
        HomePageActivity home = home(2);
        click(home, title);
        return next(home, OnDemandFromActivity.class);
    }

    // Reports tab → form → submit: the submission is queued for upload and listed under the form.
    @Test
    public void reportsTabFormIsSubmittedAndListed() throws Exception {
        OnDemandFromActivity form = openFromReportsTab("Store visit");
        type(form, "Name", "Ann");
        type(form, "Note", "ok");
        click(form, "Blue");
        click(form, "Submit");

        // Exactly one row is expected because the seed queues nothing, so the row must come from
        // this submit.
        List<WebformReportDataJSON> queued = db().retrieveWebfromReportDataJSON("0");
        assertEquals(1, queued.size());
        // The outer "data" object holds cust_guid, and its inner "data" object maps field ids to
        // answers; key "2" holds "2" because Blue was tapped.
        JSONObject data = new JSONObject(queued.get(0).getFullJson()).getJSONObject("data");
        assertEquals("2", data.getJSONObject("data").getString("2"));
        assertEquals("0", data.getString("cust_guid"));
        // The submit finishes the form, and a fresh Reports tab then shows the submission count
        // under the form.
        assertTrue(form.isFinishing());
        assertNotNull(find(home(2), "1 submitted"));
    }

    // A photo answer is the captured file, which the upload sends to storage.
    @Test
    public void photoAnswerIsTheCapturedFile() {
        // The photo field "Shelf" is added as field 4 before the form opens, so the screen is
        // built with it alongside the seeded fields.
        db().insertWebfromFields(Collections.singletonList(field(11, 4, "Shelf", "photo", 1, false)));
        OnDemandFromActivity form = openFromReportsTab("Store visit");
        type(form, "Name", "Ann");
        type(form, "Note", "ok");
        click(form, "Capture");
        // Capture must start the camera with ACTION_IMAGE_CAPTURE for a result. The result is
        // returned with a null data intent, so the .jpg path checked below cannot come from the
        // returned intent.
        Intent capture = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        shadowOf(form).receiveResult(capture, Activity.RESULT_OK, null);
        click(form, "Submit");
        String sid = String.valueOf(db().retrieveWebfromReportDataJSON("0").get(0).getSid());
        // get(2) is the third detail row of the submission, which the test expects to be the photo
        // field.
        WebformReportDataBean photo = db().getSubmittedReportDetails(sid, "").get(2);
        assertEquals("photo", photo.getFieldType());
        assertTrue(photo.getFieldValue().endsWith(".jpg"));
    }

    /**
     * Both taps hit a "Record" label. Afterwards field 4 must hold exactly one recording and field
     * 5 none.
     */
    @Test
    public void voiceNoteStoppedFromAnotherVoiceFieldStaysOnItsOwnField() {
        db().insertWebfromFields(Arrays.asList(field(11, 4, "Visit note", "voice", 0, false), field(11, 5, "Owner note", "voice", 0, false)));
        OnDemandFromActivity form = openFromReportsTab("Store visit");
        click(form, "Record");
        click(form, "Record");
        assertEquals(1, form.values(4).size());
        assertTrue(form.values(5).isEmpty());
    }

    /**
     * Name is left empty, so the form must refuse with a toast naming that field and must queue
     * nothing, leaving the outbox count at 0.
     */
    @Test
    public void mandatoryFieldBlocksTheSubmission() {
        OnDemandFromActivity form = openFromReportsTab("Store visit");
        type(form, "Note", "ok");
        click(form, "Submit");
        assertEquals("Please fill in Name", ShadowToast.getTextOfLatestToast());
        assertEquals(0, db().getOutboxDataCount());
    }

    // Branching: "Note" shows only while "Blue" is chosen; hidden, it is neither required nor sent.
    @Test
    public void branchingShowsAFieldForItsAnswer() throws Exception {
        // Form 12 carries a branching rule: when field 2 has the value "2" (Blue), field 3 (Note)
        // is shown.
        insert(form(12, 22, "Audit", "0", "0", "{\"branching\":[{\"field\":2,\"value\":\"2\",\"show\":[3]}]}"));
        fields(12);
        HomePageActivity home = home(2);
        click(home, "Audit");
        // With branching rules present, the tap opens OnDemandFromBranchActivity instead of the
        // plain form activity.
        OnDemandFromActivity form = next(home, OnDemandFromBranchActivity.class);
        type(form, "Name", "Ann");
        // Note cannot be found in the window's view tree until Blue is chosen.
        assertNull(find(form.getWindow().getDecorView(), "Note"));
        click(form, "Blue");
        click(form, "Submit");
        // Once Note is shown it is mandatory, so this first submit is refused.
        assertEquals("Please fill in Note", ShadowToast.getTextOfLatestToast());
        type(form, "Note", "seen");
        // Switching to Red hides Note again. The submission then records "1" for field 2 and
        // leaves out key "3", even though text was typed into Note.
        click(form, "Red");
        click(form, "Submit");
        JSONObject answers = new JSONObject(db().retrieveWebfromReportDataJSON("0").get(0).getFullJson()).getJSONObject("data").getJSONObject("data");
        assertEquals("1", answers.getString("2"));
        assertFalse(answers.has("3"));
    }

    // The sales-capture lines: the code comes from the code search, revenue is mandatory.
    @Test
    public void salesCaptureFormPicksACode() throws Exception {
        // Revenue is switched on and made mandatory on the bean before it is inserted, which is
        // why the first submit below asks for revenue.
        ReportListBean sales = form(13, 23, "Sales", "0", "1", "");
        sales.setRevenue("1");
        sales.setRevenueMandatory("1");
        insert(sales);
        fields(13);
        // The code search gets one header, id "1" labelled SKU, and one value row whose column "1"
        // holds SKU-42.
        HashMap<String, String> header = new HashMap<>();
        header.put("header_id", "1");
        header.put("header_label", "SKU");
        HashMap<String, String> code = new HashMap<>();
        code.put("1", "SKU-42");
        db().insertCodeSearchHeaderData(Collections.singletonList(header));
        db().insertCodeSearchValues(Collections.singletonList(code));
        RuntimeEnvironment.getApplication().getSharedPreferences("garvezo", 0).edit().putString("code_values_pulled_time", "1").commit();

        HomePageActivity home = home(2);
        click(home, "Sales");
        SalesCaptureFormActivity form = next(home, SalesCaptureFormActivity.class);
        type(form, "Name", "Ann");
        type(form, "Note", "ok");
        click(form, "Pick a code");
        // peek leaves the started-for-result intent in the queue for next to open the search
        // screen from. The peeked intent is kept so the search's result can be routed back to the
        // form.
        Intent pick = shadowOf(form).peekNextStartedActivityForResult().intent;
        SalesCodeSearchActivity search = next(form, SalesCodeSearchActivity.class);
        click(search, "SKU-42");
        // The search screen's result intent is delivered to the form as a RESULT_OK reply to the
        // pick request, which sets the line's code to SKU-42.
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        click(form, "Submit");
        assertEquals("Please fill in revenue", ShadowToast.getTextOfLatestToast());
        ((EditText) form.getWindow().getDecorView().findViewWithTag("revenue")).setText("120");
        click(form, "Submit");
        // Sales lines are sent in the inner data's code_data array; the first object holds the
        // picked code and the typed revenue.
        JSONObject line = new JSONObject(db().retrieveWebfromReportDataJSON("0").get(0).getFullJson())
                .getJSONObject("data").getJSONArray("code_data").getJSONObject(0);
        assertEquals("SKU-42", line.getString("code"));
        assertEquals("120", line.getString("revenue"));
    }
}
