/*
 * Robolectric tests of the Reports tab's screens, run against rows seeded before each test: a
 * signed-in user in group 5, an on-demand form "Store visit" (node 11), and three windows of the
 * periodic "Weekly stock" (node 17, rid 7). Window 1 has a stored submission with one text answer,
 * so each of the due, done and missed views has exactly one "Weekly stock" window to show. Tests
 * move between screens by clicking visible texts, and read the intent the previous screen started
 * to build the next activity. Recreation tests go through an ActivityController and idle the main
 * looper around recreate so that posted work finishes first.
 */
package garmevo.infogeonlib.Activity;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import garmevo.infogeonlib.Notification.LocalService;
import garmevo.infogeonlib.Notification.NotificationService;
import garmevo.infogeonlib.Notification.TimeAlarm;
import garmevo.infogeonlib.POJO.FormFieldPointsBean;
import garmevo.infogeonlib.POJO.ReportListBean;
import garmevo.infogeonlib.POJO.UserGroupBean;
import garmevo.infogeonlib.POJO.WebformReportBean;
import garmevo.infogeonlib.POJO.WebformReportDataBean;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.Util.GarvezoUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static garmevo.infogeonlib.Activity.Forms.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// The Reports tab's lists, drafts, outbox and daily reminder; the periodic windows (due, done, missed).
@RunWith(RobolectricTestRunner.class)
public class ReportsTest {
    /**
     * DAY is a day in seconds and NOW is epoch seconds, read once when the class loads. Every due
     * date, submitted time and expected GarvezoUtil date string is therefore built from the same
     * instant; for example, window 2's due date and the missed page's "Due" text both come from
     * NOW - 86400.
     */
    private static final long DAY = 24 * 60 * 60, NOW = System.currentTimeMillis() / 1000;

    /** "Weekly stock" (rid 7) has windows 1 (submitted and uploaded), 2 (past due: missed) and 3 (due in two days). */
    @After
    public void letBackgroundWorkEnd() throws Exception {
        // JUnit runs this after every test, including failed ones, so background work started by a
        // test is ended before the next test seeds its rows.
        HomeTestBase.endTasks();
    }

    @Before
    public void seed() {
        login();
        // This is the on-demand form, with type "0"; the periodic rows below use "1". Its rid 21
        // is reused by the Responses recreation test.
        insert(form(11, 21, "Store visit", "0", "0", ""));
        // Both nodes get their fields here, before any test builds a page that reads them.
        fields(11);
        fields(17);
        // Window 1 is due three days ago, window 2 one day ago and window 3 in two days. Only
        // window 3 is still due, window 2 is missed, and window 1 is covered by the submission
        // below.
        insert(window(1, NOW - 3 * DAY), window(2, NOW - DAY), window(3, NOW + 2 * DAY));
        // Gid 5 is the group every window carries. The missed-windows test relies on a report with
        // gid 9, which is outside this group.
        UserGroupBean group = new UserGroupBean();
        group.setGid(5);
        db().insertUserGroupData(Collections.singletonList(group), new ArrayList<>());
        // rid 7 with rdid "1" ties this submission to window 1. Its submitted time NOW - 3 * DAY
        // is the value the done list's child text is formatted from.
        WebformReportBean done = new WebformReportBean();
        done.setNid(17);
        done.setRid(7);
        done.setRdid("1");
        done.setType("1");
        done.setCustGuid("0");
        done.setSubmittedTime(String.valueOf(NOW - 3 * DAY));
        WebformReportDataBean answer = new WebformReportDataBean();
        // The answer's sid is the row id that insertWebformReport returns, narrowed to int, which
        // links the answer row to the submission above.
        answer.setSid((int) db().insertWebformReport(done));
        db().updateWebfromReportDataJSONDuplicate(String.valueOf(answer.getSid()), "1", "");
        // Field 1 is a textfield answered with the text that the details and field-answers tests
        // look for.
        answer.setFieldId(1);
        answer.setFieldType("textfield");
        answer.setFieldValue("Ann");
        db().insertWebformReportData(Collections.singletonList(answer));
    }

    /**
     * Each window is a copy of the "Weekly stock" row that differs only in its rdid and due date.
     * All of them carry gid "5", so they belong to the seeded group.
     */
    private static ReportListBean window(int rdid, long due) {
        ReportListBean window = form(17, 7, "Weekly stock", "1", "0", "");
        window.setRdid(String.valueOf(rdid));
        window.setDueDate(String.valueOf(due));
        window.setGid("5");
        return window;
    }

    /**
     * Several tests start from the PERIODIC page, reached through the home screen's tab 2.
     */
    private static HomePageActivity periodicPage() {
        HomePageActivity home = home(2);
        click(home, "PERIODIC");
        return home;
    }

    // The due windows: the PERIODIC page lists only the window still due, and search filters it.
    @Test
    public void periodicPageListsTheDueWindowAndSearches() {
        HomePageActivity home = periodicPage();
        // Only window 3 appears, as "Due" plus its date two days ahead; window 2's date, one day
        // back, must not.
        assertNotNull(find(home, "Due " + GarvezoUtil.getDate(String.valueOf(NOW + 2 * DAY))));
        // The absence check searches the whole decor view, so the text is missing anywhere in the
        // window, not only in the activity's content.
        assertNull(find(home.getWindow().getDecorView(), "Due " + GarvezoUtil.getDate(String.valueOf(NOW - DAY))));
        // "zzz" matches no title. The 100 ms idle lets any filtering posted by the text change run
        // before the list is checked.
        home.findViewById(R.id.search_button).performClick();
        ((android.widget.EditText) home.findViewById(R.id.ed_account_search)).setText("zzz");
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertNull(find(home.getWindow().getDecorView(), "Weekly stock"));
        ((android.widget.EditText) home.findViewById(R.id.ed_account_search)).setText("week");
        click(home, "Weekly stock");
        assertEquals("3", shadowOf(home).getNextStartedActivity().getStringExtra("rdid"));
    }

    // The done windows: submitted periodic reports grouped by report; a submission opens its details.
    @Test
    public void submittedPeriodicReportsOpenTheirDetails() {
        HomePageActivity home = periodicPage();
        // The group text "Weekly stock (1)" gives the report's title and its one submission. The
        // child is found by the submission's formatted date and time.
        click(home, "Submitted reports");
        PeriodicDoneReportActivity done = next(home, PeriodicDoneReportActivity.class);
        click(done, "Weekly stock (1)");
        click(done, GarvezoUtil.getDateAndTime(String.valueOf(NOW - 3 * DAY)));
        ReportDetailsActivity details = next(done, ReportDetailsActivity.class);
        assertNotNull(find(details, "Ann"));
    }

    // The missed windows: window 2 is missed; a report outside the user's groups is deleted.
    @Test
    public void missedWindowsAreListed() {
        // Node 18 is past due but belongs to group 9, which the user is not in. By the time the
        // missed page is shown, its report row is gone.
        ReportListBean other = form(18, 8, "Old survey", "1", "0", "");
        other.setDueDate(String.valueOf(NOW - DAY));
        other.setGid("9");
        insert(other);
        HomePageActivity home = periodicPage();
        click(home, "Missed reports");
        PeriodicReportMissedActivity missed = next(home, PeriodicReportMissedActivity.class);
        ExpandableListView list = missed.findViewById(R.id.lvExp);
        // A single group means "Old survey" is not listed next to "Weekly stock".
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
        click(missed, "Weekly stock (1)");
        // The expanded group shows window 2's due date. Window 3 is not yet due, and window 1 has
        // been submitted.
        assertNotNull(find(missed, "Due " + GarvezoUtil.getDate(String.valueOf(NOW - DAY))));
        assertTrue(db().getReportListFromNid("18").isEmpty());
    }

    // A form's Responses list its submissions with their score; one opens its details.
    @Test
    public void formResponsesShowScores() {
        // This points row, worth 2 on node 11, is the only one the test adds. The submission that
        // picks Blue is then expected to list as "2/2".
        FormFieldPointsBean blue = new FormFieldPointsBean();
        blue.setPid(1);
        blue.setNid(11);
        blue.setCid(2);
        blue.setOption_id(2);
        blue.setPoints(2);
        db().insertFormFieldPoints(Collections.singletonList(blue));
        HomePageActivity home = home(2);
        click(home, "Store visit");
        OnDemandFromActivity form = next(home, OnDemandFromActivity.class);
        type(form, "Name", "Ann");
        type(form, "Note", "ok");
        click(form, "Blue");
        click(form, "Submit");

        // The form is reopened from the home screen, and menu item 0 opens its Responses, where
        // the new submission is listed by its score.
        click(home, "Store visit");
        form = next(home, OnDemandFromActivity.class);
        shadowOf(form).clickMenuItem(0);
        click(form, "2/2");
        assertNotNull(find(next(form, ReportDetailsActivity.class), "Blue"));
    }

    // The Responses panel, restored with the screen (rotation, process death), stays open and lists the form's submission.
    @Test
    public void formResponsesSurviveRecreation() {
        // This is an on-demand submission of form 11 sent a day ago. The Responses panel finds it
        // by the date of NOW - DAY.
        WebformReportBean sent = new WebformReportBean();
        sent.setNid(11);
        sent.setRid(21);
        sent.setType("0");
        sent.setCustGuid("0");
        sent.setSubmittedTime(String.valueOf(NOW - DAY));
        db().insertWebformReport(sent);
        HomePageActivity home = home(2);
        click(home, "Store visit");
        // The form is built from the intent the home screen started, through a controller so that
        // the same activity can be recreated.
        ActivityController<OnDemandFromActivity> form = Robolectric.buildActivity(OnDemandFromActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        shadowOf(form.get()).clickMenuItem(0);
        // Idling before recreate lets the menu click's posted work finish. Idling afterwards lets
        // the restored activity fill its panel.
        ShadowLooper.idleMainLooper();
        form.recreate();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, form.get().findViewById(R.id.form_responses).getVisibility());
        assertNotNull(find(form.get(), GarvezoUtil.getDate(String.valueOf(NOW - DAY))));
    }

    /** Submitted reports → Weekly stock → its submission: the details screen. */
    private ReportDetailsActivity submittedDetails() {
        // Both field-answers tests reach the details screen of window 1's stored submission
        // through the same clicks.
        HomePageActivity home = periodicPage();
        click(home, "Submitted reports");
        PeriodicDoneReportActivity done = next(home, PeriodicDoneReportActivity.class);
        click(done, "Weekly stock (1)");
        click(done, GarvezoUtil.getDateAndTime(String.valueOf(NOW - 3 * DAY)));
        return next(done, ReportDetailsActivity.class);
    }

    // From a submission's details, a field opens its answers over a date range.
    @Test
    public void fieldAnswersOverTime() {
        ReportDetailsActivity details = submittedDetails();
        click(details, "Name");
        ReportFieldsSubmissionActivity answers = next(details, ReportFieldsSubmissionActivity.class);
        // The text answer stored in the seed must appear in this screen's done_list_view.
        assertNotNull(find(answers.findViewById(R.id.done_list_view), "Ann"));
    }

    // A "from" date picker restored with the screen (rotation) still sets the "from" date.
    @Test
    public void fromDatePickerRestoredWithTheScreenSetsTheFromDate() {
        ReportDetailsActivity details = submittedDetails();
        click(details, "Name");
        // The answers screen is built from the details screen's started intent, through a
        // controller so that it can be recreated.
        ActivityController<ReportFieldsSubmissionActivity> answers = Robolectric.buildActivity(ReportFieldsSubmissionActivity.class,
                shadowOf(details).getNextStartedActivity()).setup();
        // Clicking fromLayout shows the dialog fragment tagged "datePicker". It is looked up by
        // that tag after recreate, so the instance used is the restored one.
        answers.get().findViewById(R.id.fromLayout).performClick();
        ShadowLooper.idleMainLooper();
        answers.recreate();
        ShadowLooper.idleMainLooper();
        ((ReportFieldsSubmissionActivity.DatePickerFragment) answers.get().getFragmentManager().findFragmentByTag("datePicker"))
                .onDateSet(null, 2026, 2, 14);
        // fromDateText is a static field, so it is read from the class rather than from the
        // recreated activity. It must hold the day argument passed to onDateSet.
        assertEquals("14", ReportFieldsSubmissionActivity.fromDateText.getText().toString());
    }

    // A draft saved from a form is listed under the drawer's Drafts and reopens with its answers.
    @Test
    public void draftReopensWithItsAnswers() {
        HomePageActivity home = home(2);
        click(home, "Store visit");
        OnDemandFromActivity form = next(home, OnDemandFromActivity.class);
        type(form, "Name", "Ann");
        // Only "Name" is filled before saving, so the reopened draft is recognised by that single
        // answer.
        click(form, "Save draft");
        click(home.findViewById(R.id.left_drawer), "Drafts");
        // The 300 ms idle lets the drawer's posted work run before the started activity is read.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        DraftFormListActivity drafts = next(home, DraftFormListActivity.class);
        click(drafts, "Store visit");
        form = next(drafts, OnDemandFromActivity.class);
        assertNotNull(find(form, "Ann"));
        type(form, "Note", "ok");
        click(form, "Submit");
        // Submitting the reopened draft must leave exactly one outbox row and no drafts, so the
        // draft is moved rather than copied.
        assertEquals(1, db().getOutboxDataCount());
        assertTrue(db().getFormDrafts().isEmpty());
    }

    // The drawer's Outbox lists the submissions not sent yet.
    @Test
    public void drawerOutboxListsPendingSubmissions() {
        HomePageActivity home = home(2);
        click(home, "Store visit");
        OnDemandFromActivity form = next(home, OnDemandFromActivity.class);
        type(form, "Name", "Ann");
        type(form, "Note", "ok");
        click(form, "Submit");
        click(home.findViewById(R.id.left_drawer), "Outbox");
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        OutBoxListActivity outbox = next(home, OutBoxListActivity.class);
        // One submission was made, so the outbox list has exactly one row.
        assertEquals(1, ((ListView) outbox.findViewById(R.id.form_list)).getCount());
    }

    /**
     * This collects the EXTRA_TEXT of every notification currently posted, in the shadow manager's
     * order.
     */
    private static List<String> notices() {
        List<String> texts = new ArrayList<>();
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            texts.add(notification.extras.getString(Notification.EXTRA_TEXT));
        }
        return texts;
    }

    // The PERIODIC page sets the daily 09:00 alarm, whose receiver has the pending reports notified.
    @Test
    public void dailyAlarmNotifiesPendingReports() {
        // Opening the PERIODIC page alone must schedule the alarm. The hour is read through
        // Calendar in the default time zone.
        periodicPage();
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        Calendar nine = Calendar.getInstance();
        nine.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(9, nine.get(Calendar.HOUR_OF_DAY));
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        assertEquals(TimeAlarm.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // The shadow alarm manager never fires, so the receiver is called directly with the intent
        // saved in the alarm's PendingIntent.
        new TimeAlarm().onReceive(RuntimeEnvironment.getApplication(), shadowOf(alarm.operation).getSavedIntent());
        List<android.content.Intent> started = shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices();
        // The last service recorded is the one the receiver just asked for. Robolectric records
        // startService calls without running them, so it is built and started by hand below.
        android.content.Intent notify = started.get(started.size() - 1);
        assertEquals(NotificationService.class.getName(), notify.getComponent().getClassName());
        Robolectric.buildService(NotificationService.class, notify).create().startCommand(0, 1);
        // The condition idles the main looper on each poll until the service's work has posted a
        // notification.
        waitFor(() -> {
            ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
            return !notices().isEmpty();
        });
        // Only window 3 is pending, so exactly one text names "Weekly stock".
        assertEquals(Arrays.asList("Weekly stock is pending."), notices());
    }

    // The PERIODIC page, which also sets the daily alarm, has LocalService remind of the pending reports, at most once a day.
    @Test
    public void reminderComesOnceADay() {
        periodicPage();
        // Each start builds a new service instance. The second start, after cancelAll, must post
        // nothing, so what records the day's reminder lives outside the instance.
        Robolectric.buildService(LocalService.class).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals(Arrays.asList("Weekly stock is pending."), notices());
        ((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        Robolectric.buildService(LocalService.class).create().startCommand(0, 2);
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertTrue(notices().isEmpty());
    }
}
