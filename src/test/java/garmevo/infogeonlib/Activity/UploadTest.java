/*
 * Drives the app's upload path end to end: rows are queued straight into the app's own SQLite
 * handler, the upload intent service or the scheduled job work is run by hand under Robolectric,
 * and each check reads what the test backend stored for user id "7". The @Before method signs in
 * once through the real login web service call, writes the session prefs the upload code reads and
 * marks the device online. Helpers queue each pending kind (form reports with media fields, module
 * rows, account rows), and lookup helpers find the uploaded rows and S3 objects. Further tests
 * cover the home screen's network job, the instant alert notification, expired sessions and media
 * that cannot yet be uploaded.
 */
package garmevo.infogeonlib.Activity;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;

import androidx.core.app.JobIntentService;

import com.google.firebase.database.FirebaseDatabase;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import backend.StandInBackend;
import garmevo.infogeonlib.DatabaseHandler.GarvezoDatabaseHandler;
import garmevo.infogeonlib.POJO.AccountPendingBean;
import garmevo.infogeonlib.POJO.InstantAlertBean;
import garmevo.infogeonlib.POJO.InstantAlertDataBean;
import garmevo.infogeonlib.POJO.LeadsBean;
import garmevo.infogeonlib.POJO.WebformReportBean;
import garmevo.infogeonlib.POJO.WebformReportDataBean;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.Util.GarvezoUtil;
import garmevo.infogeonlib.Util.JSONUtil;
import garmevo.infogeonlib.WebServices.WebServiceUtil;
import garvezo.garmevo.amazonaddes.NavigationActivityLauncher;

import static garmevo.infogeonlib.Activity.QuizDriver.header;
import static garmevo.infogeonlib.Activity.QuizDriver.play;
import static garmevo.infogeonlib.Activity.QuizDriver.run;
import static garmevo.infogeonlib.Activity.QuizDriver.seed;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// The uploads, the new-alert listener and the upload's error paths, checked on the stand-in backend's side.
@RunWith(RobolectricTestRunner.class)
public class UploadTest {

    /**
     * Broadcast action of the outbox response; outboxBroadcast only counts it when its Success
     * extra is 1.
     */
    private static final String OUTBOX = "garmevo.garvezo.intent.action.DATA_PROCESS_OUTBOX_RESPONSE";
    private StandInBackend backend;
    private Application app;
    private SharedPreferences prefs;
    /**
     * The same handler class the app uses, so rows queued here are the rows the upload services
     * read back.
     */
    private GarvezoDatabaseHandler db;
    /**
     * Read to find the work that was enqueued and to run it by hand in place of the real
     * scheduler.
     */
    private JobScheduler jobs;

    /** Asha signed in (the prefs LoginActivity stores), online. */
    @After
    public void letBackgroundWorkEnd() throws Exception {
        HomeTestBase.endTasks();
    }

    /**
     * The reply's token and session cookie go into the same prefs keys the upload code reads; uid
     * "7" and cmid "12" have to match the backend's rows, since sent, sentRow and s3Object look
     * them up by those values.
     */
    @Before
    public void signIn() throws Exception {
        backend = StandInBackend.start();
        app = RuntimeEnvironment.getApplication();
        db = new GarvezoDatabaseHandler(app);
        jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        prefs = app.getSharedPreferences("garvezo", Context.MODE_PRIVATE);
        String reply = WebServiceUtil.callWebserviceLoginUser("asha.rao@company.example", "Garden#2024",
                "https://apps.company.example/infocapture/user/login");
        // The cookie is built as session_name=sessid; "values" is the three-digit feature-flag
        // string the profile sync also stores, here "001".
        prefs.edit().putString("uid", "7").putString("cmid", "12").putString("token", JSONUtil.parseJSONResponse(reply, "token"))
                .putString("Cookie", JSONUtil.parseJSONResponse(reply, "session_name") + "=" + JSONUtil.parseJSONResponse(reply, "sessid"))
                .putString("username", "asha.rao@company.example").putString("password", "Garden#2024")
                .putBoolean("isAmznUser", false).putBoolean("already_login", true).putBoolean("is_first_time", false)
                .putString("values", "001").commit();
        // Every test starts online; the first upload test turns the network off for its first run.
        setOnline(true);
        // JobIntentService keeps the job scheduler of the first application it met; each test has its own.
        ReflectionHelpers.<Map<?, ?>>getStaticField(JobIntentService.class, "sClassWorkEnqueuer").clear();
    }

    /**
     * Offline means no active network info at all (null), which is what ConnectivityManager
     * reports with nothing connected; online is a connected Wi-Fi network.
     */
    private void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /**
     * Builds an object from alternating keys and values, e.g. json("a", "1", "b", 2) gives
     * {"a":"1","b":2}; an odd count throws ArrayIndexOutOfBoundsException, and a key that is not a
     * String throws ClassCastException.
     */
    private static JSONObject json(Object... keysAndValues) throws Exception {
        JSONObject object = new JSONObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            object.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return object;
    }

    /**
     * Files land under the app's external files dir, with any parent folders made first, so a
     * relative path such as Garmevo/Voice/91/note-1.mp3 creates its subfolders.
     */
    private File file(String path, String content) throws Exception {
        File file = new File(app.getExternalFilesDir(null), path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes("UTF-8"));
        }
        return file;
    }

    /** A form report (nid 91) as the form screens store it: field 1 text, 2 a photo, and 3 a voice note when given. */
    private int queueReport(String guid, File photo, String voice) throws Exception {
        return queueReport(guid, "photo", photo, voice);
    }

    /** The same report with field 2 of the given media type ("photo" or "video"). */
    private int queueReport(String guid, String type, File photo, String voice) throws Exception {
        WebformReportBean report = new WebformReportBean();
        report.setNid(91);
        report.setRid(5);
        report.setType("1");
        report.setLatitude("12.97");
        report.setLongitude("77.59");
        // Field 2 holds the media file's path, and field 3 is added only when a voice note name is
        // given; e.g. queueReport("rep-f1", door.png, "note-1") stores {"1":"Shelf
        // empty","2":".../door.png","3":"note-1"} inside data.data, next to guid, due_date and
        // cust_guid.
        JSONObject fields = new JSONObject().put("1", "Shelf empty").put("2", photo.getPath());
        report.setFullJson(new JSONObject().put("data", new JSONObject().put("data", voice == null ? fields : fields.put("3", voice))
                .put("guid", guid).put("due_date", "0").put("cust_guid", "acc-u1")).toString());
        // The new row's id is the sid that links the media field rows to the report, and the
        // caller gets it back.
        int sid = (int) db.insertWebformReport(report);
        // Only the media fields get data rows; the text of field 1 lives only in the full JSON.
        db.insertWebformReportData(Arrays.asList(field(sid, 2, type, photo.getPath())));
        if (voice != null) {
            db.insertWebformReportData(Arrays.asList(field(sid, 3, "voice", voice)));
        }
        return sid;
    }

    private static WebformReportDataBean field(int sid, int id, String type, String value) {
        WebformReportDataBean field = new WebformReportDataBean();
        field.setSid(sid);
        field.setFieldId(id);
        field.setFieldType(type);
        field.setFieldValue(value);
        return field;
    }

    /**
     * Each pending row is queued with upload status "0" and the current Unix time.
     */
    private static AccountPendingBean pending(String guid, JSONObject json) {
        AccountPendingBean row = new AccountPendingBean();
        row.setGuid(guid);
        row.setJson(json.toString());
        row.setUpload_status("0");
        row.setTime(GarvezoUtil.getUnixTime());
        return row;
    }

    /** The module rows the module, document and SCORM screens queue: feedback, points, a document view, a SCORM result. */
    private void queueModuleRows(String mid, String docid) throws Exception {
        // Content rows go in by type code: "0" feedback, "1" points, "2" document view and "4" the
        // SCORM result, which is keyed by the document id rather than the module id.
        db.insertContentPendingJson(mid, "0", json("device_key", "k-" + mid, "entity_type", "module", "entity_id", mid,
                "feedback", "Clear and short", "rating", "4", "feedback_date", "1717400000").toString());
        db.insertContentPendingJson(mid, "1", json("pass_status", "1", "user_points", "30", "mid", mid,
                "completed_date", "1717400000").toString());
        db.insertContentPendingJson(mid, "2", json("device_key", "k-" + docid, "entity_type", "pdf", "entity_id", docid, "mid", mid,
                "capture_date", "1717400000", "user_attempts", "1", "time_spent", "40", "device_type", "0").toString());
        db.insertContentPendingJson(docid, "4", json("mid", mid, "docid", docid, "completion_status", "completed",
                "success_status", "passed", "score_raw", "80", "started", "1717400000").toString());
    }

    /** Accounts acc-u1 and acc-u2 added, acc-u1's address and a profile value changed, acc-u2 deleted. */
    private void queueAccountRows() throws Exception {
        // acc-u2 is both added and deleted in the same queue, so once uploaded the server's
        // accounts must not contain it.
        db.insertPendingAccountData(pending("acc-u1", json("data", json("guid", "acc-u1", "account_name", "Corner Shop"))));
        db.insertPendingAccountData(pending("acc-u2", json("data", json("guid", "acc-u2", "account_name", "Closed Shop"))));
        db.insertPendingAccountAddressData(pending("acc-u1", json("data", json("guid", "acc-u1", "city", "Mysuru"))));
        db.insertPendingAccountProfileData(pending("acc-u1", json("data", json("guid", "acc-u1", "eaid", "1", "attribute_value", "Kirana"))));
        db.insertPendingAccountDeleteData(pending("acc-u2", json("data", json("guid", "acc-u2"))));
    }

    /**
     * Rendered as one string, so tests can check substrings and compare the tables before and
     * after a run.
     */
    private String sent(String table) {
        return backend.rowsOf(table, "7").toString();
    }

    /** Asha's row of a table on the server whose field has this value. */
    private JSONObject sentRow(String table, String field, String value) {
        for (JSONObject row : backend.rowsOf(table, "7")) {
            if (row.optString(field).equals(value)) {
                return row;
            }
        }
        return null;
    }

    /** The object S3 holds for the form field's registered file. */
    private byte[] s3Object(String bucket, JSONObject report, String fieldId) throws Exception {
        // On the server a form field holds an array whose first entry is a file id; the file_paths
        // row for that id names the object, stored under the bucket, the host, cmid 12 and
        // checkin-files.
        String fid = report.getJSONObject("data").getJSONArray(fieldId).getString(0);
        return backend.s3Object(bucket + "/apps.company.example/12/checkin-files/" + sentRow("file_paths", "fid", fid).getString("file_name"));
    }

    /**
     * Skips started services until one of the given class; with none left getNextStartedService
     * returns null and the loop throws NullPointerException.
     */
    private Intent startedService(Class<?> type) {
        Intent started;
        do {
            started = shadowOf(app).getNextStartedService();
        } while (!type.getName().equals(started.getComponent().getClassName()));
        return started;
    }

    /**
     * A missing Success extra reads as 0, so such a broadcast does not count.
     */
    private boolean outboxBroadcast() {
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (OUTBOX.equals(intent.getAction()) && intent.getIntExtra("Success", 0) == 1) {
                return true;
            }
        }
        return false;
    }

    private void runUploadService(Intent intent) {
        // handleIntent runs the service's work on the test thread, so the checks that follow see
        // the finished run.
        Robolectric.buildIntentService(ConnectionPushDataToSever.class, intent).create().handleIntent();
    }

    /** What the job scheduler does with the work JobIntentConnectionService.start enqueued. */
    private void runScheduledUpload() {
        // The pending job is cancelled before its work runs, so it does not stay pending, and
        // onHandleWork is then called directly with an empty intent.
        JobInfo work = jobs.getPendingJob(JobIntentConnectionService.JOB_ID);
        assertEquals(JobIntentConnectionService.class.getName(), work.getService().getClassName());
        jobs.cancel(JobIntentConnectionService.JOB_ID);
        Robolectric.buildService(JobIntentConnectionService.class).create().get().onHandleWork(new Intent());
    }

    @Test
    public void uploadServiceSendsEveryQueuedKindMarksItSentAndTellsTheOutbox() throws Exception {
        // Every kind is queued: a report with a photo, account rows, module rows, an action lead
        // and, via the edit screen's save, a changed lead; the quiz result then starts the upload
        // service, and its intent is reused for both runs.
        File photo = file("shelf.png", "photo of the shelf");
        queueReport("rep-s1", photo, null);
        queueAccountRows();
        queueModuleRows("m-s1", "d-s1");
        db.insertLeadPendingData(pending("lead-s1", json("lead_guid", "lead-s1", "lead_act_name", "call", "lead_act_desc", "Called back",
                "lead_act_type", 2, "lead_act_value", "0", "lead_act_created", "1717400000", "lead_closed", "0")));
        LeadsBean lead = new LeadsBean();
        lead.setLead_guid("lead-s1");
        lead.setLeadName("Ravi Kumar");
        db.insertLeadsData(Arrays.asList(lead));
        AddNewLead edit = Robolectric.buildActivity(AddNewLead.class, new Intent().putExtra("lead_guid", "lead-s1")).setup().get();
        ((EditText) edit.findViewById(R.id.leadNameEt)).setText("Ravi K. Kumar");
        edit.findViewById(R.id.saveLead).performClick();
        seed(header());
        run(play());   // the quiz result queues its score and starts the upload service
        Intent upload = startedService(ConnectionPushDataToSever.class);

        // Offline, the run must leave the server's tables exactly as they were and keep the queue:
        // one quiz score (type "3"), one feedback row (type "0"), one pending lead and one unsent
        // report add up to 4.
        setOnline(false);
        String before = sent("submitted_reports") + sent("module_feedback") + sent("quiz_score") + sent("leads");
        runUploadService(upload);
        assertEquals(before, sent("submitted_reports") + sent("module_feedback") + sent("quiz_score") + sent("leads"));
        assertEquals(4, db.getAllContentJsonByType("3", "").size() + db.getAllContentJsonByType("0", "").size()
                + db.getAllPendingLeads().size() + db.retrieveWebfromReportDataJSON("0").size());

        // The second run of the same intent, now online, sends everything; the photo's bytes have
        // to arrive unchanged as the S3 object.
        setOnline(true);
        runUploadService(upload);
        assertArrayEquals(Files.readAllBytes(photo.toPath()), s3Object("YOUR_S3_BUCKET", sentRow("submitted_reports", "guid", "rep-s1"), "2"));
        String accounts = backend.rows("accounts").toString();
        assertTrue(accounts.contains("\"city\":\"Mysuru\"") && !accounts.contains("acc-u2"));
        assertTrue(backend.rows("account_profile_field_data").toString().contains("\"attribute_value\":\"Kirana\""));
        assertTrue(sent("module_feedback").contains("\"feedback\":\"Clear and short\""));
        assertEquals("30", sentRow("module_points", "mid", "m-s1").getString("user_points"));
        assertTrue(sent("document_metrics").contains("\"entity_id\":\"d-s1\""));
        assertTrue(sent("scorm_score").contains("\"docid\":\"d-s1\""));
        assertEquals("7", sentRow("quiz_score", "docid", "7").getString("score"));
        assertEquals("Ravi K. Kumar", sentRow("leads", "lead_m_guid", "lead-s1").getString("lead_c_name"));
        assertTrue(sent("lead_actions").contains("\"lead_act_text\":\"Called back\""));

        // Afterwards every content type from "0" to "4", every pending account, lead and
        // lead-action table, and the report queue are all empty.
        assertTrue(db.retrieveWebfromReportDataJSON("0").isEmpty());
        for (String type : new String[]{"0", "1", "2", "3", "4"}) {
            assertTrue(db.getAllContentJsonByType(type, "").isEmpty());
        }
        assertEquals(0, db.getAllPendingAccount().size() + db.getAllPendingAccountAddress().size() + db.getAllPendingAccountProfile().size()
                + db.getAllPendingAccountDelete().size() + db.getAllPendingLeads().size() + db.getAllPendingActionLeads().size());
        assertTrue(outboxBroadcast());
    }

    @Test
    public void scheduledUploadSendsTheSameChainButNotLeads() throws Exception {
        // Here the upload starts from NetworkSchedulerService.onStartJob, whose enqueued work is
        // run by hand; the lead queued with insertPendingLeadData is still the one pending lead
        // and has no row on the server.
        queueReport("rep-s2", file("till.png", "photo of the till"), null);
        queueModuleRows("m-s2", "d-s2");
        db.insertPendingLeadData(pending("lead-s2", json("lead_m_guid", "lead-s2", "lead_c_name", "Meera")));
        Robolectric.buildService(NetworkSchedulerService.class).create().get().onStartJob(null);
        runScheduledUpload();

        assertNotNull(s3Object("example-bucket", sentRow("submitted_reports", "guid", "rep-s2"), "2"));
        assertTrue(sent("module_feedback").contains("\"entity_id\":\"m-s2\""));
        assertTrue(sent("scorm_score").contains("\"docid\":\"d-s2\""));
        assertTrue(db.getAllContentJsonByType("0", "").isEmpty() && db.retrieveWebfromReportDataJSON("0").isEmpty());
        assertNull(sentRow("leads", "lead_m_guid", "lead-s2"));
        assertEquals(1, db.getAllPendingLeads().size());
        assertTrue(outboxBroadcast());
    }

    @Test
    public void homeSchedulesTheNetworkJobAndRunsTheServiceWhileItIsShown() {
        setOnline(false);
        // Showing the home screen schedules job 0 for NetworkSchedulerService, on any network and
        // persisted, and starts that service too.
        ActivityController<HomePageActivity> home = Robolectric.buildActivity(HomePageActivity.class).setup();
        JobInfo job = jobs.getPendingJob(0);
        assertEquals(NetworkSchedulerService.class.getName(), job.getService().getClassName());
        assertEquals(JobInfo.NETWORK_TYPE_ANY, job.getNetworkType());
        assertTrue(job.isPersisted());
        Intent started = startedService(NetworkSchedulerService.class);
        // Run while offline, the service enqueues no upload work.
        Robolectric.buildService(NetworkSchedulerService.class, started).create().startCommand(0, 1);
        assertNull(jobs.getPendingJob(JobIntentConnectionService.JOB_ID));
        setOnline(true);
        // The connectivity broadcast is delivered on the main looper, so it has to idle before the
        // upload job is pending.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        assertNotNull(jobs.getPendingJob(JobIntentConnectionService.JOB_ID));

        // Pausing and stopping the home screen stops the network service it started.
        home.pause().stop();
        assertEquals(NetworkSchedulerService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void newInstantAlertPostsANotificationWhoseTapOpensTheAlerts() throws Exception {
        // two alerts, each with a message seen; the new message below is filed under its own alert, not the last one
        for (String[] row : new String[][]{{"1", "alert-301-91", "Green Mart: shelf empty"}, {"2", "alert-302-92", "City Foods"}}) {
            InstantAlertBean alert = new InstantAlertBean();
            alert.setAlertId(row[0]);
            alert.setDiscussion_token(row[1]);
            alert.setTitle(row[2]);
            db.insertAllInstantAlerts(new ArrayList<>(Arrays.asList(alert)));
            InstantAlertDataBean seen = new InstantAlertDataBean();
            seen.setFirebaseId(row[1]);
            seen.setChatId("-Nseen");
            seen.setTime("1717400000");
            seen.setType("exceptions");
            seen.setViewedTime("1717400100");
            db.insertAllInstantAlertData(new ArrayList<>(Arrays.asList(seen)));
            FirebaseDatabase.getInstance().getReference("InstantAlerts/" + row[1] + "/7/-Nseen").setValue(alertValue("Shelf empty", "1717400000"));
        }
        // The scheduled work runs and the main looper idles before the new message is written, so
        // only -Nnew comes after that point.
        JobIntentConnectionService.start(app);
        runScheduledUpload();
        ShadowLooper.idleMainLooper();

        FirebaseDatabase.getInstance().getReference("InstantAlerts/alert-301-91/7/-Nnew").setValue(alertValue("Shelf empty again", "1717401000"));
        ShadowLooper.idleMainLooper();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Title and text joined read "Instant Alert: 1 notifications from" followed by the alert's
        // title, which shows the message was filed under alert-301-91.
        Notification posted = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Instant Alert: 1 notifications from Green Mart: shelf empty", shadowOf(posted).getContentTitle() + ": "
                + shadowOf(posted).getContentText());
        assertEquals(0, db.getUnreadAlertCount("alert-302-92"));
        // The tap opens the launcher class named by R.string.filename_launcher, and building that
        // launcher with the saved intent makes it start InstantAlertsActivity.
        Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(app.getString(R.string.filename_launcher), tap.getComponent().getClassName());
        NavigationActivityLauncher launcher = Robolectric.buildActivity(NavigationActivityLauncher.class, tap).setup().get();
        assertEquals(InstantAlertsActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The same fields go into every message written in Firebase; uid "7" is the signed-in user.
     */
    private static Map<String, Object> alertValue(String message, String time) {
        Map<String, Object> value = new HashMap<>();
        value.put("message", message);
        value.put("time", time);
        value.put("type", "exceptions");
        value.put("uid", "7");
        return value;
    }

    @Test
    public void expiredSessionLogsInAgainAndTheQueuedRowsStillArrive() throws Exception {
        // With the sessions expired, the scheduled work still sends the rows in the same run; the
        // profile call made afterwards with the prefs' cookie and token returns "200", so the new
        // session was stored.
        queueModuleRows("m-e1", "d-e1");
        backend.expireSessions();
        JobIntentConnectionService.start(app);
        runScheduledUpload();
        assertTrue(sent("module_feedback").contains("\"entity_id\":\"m-e1\""));
        WebServiceUtil.callWebServicesUserProfile(prefs.getString("Cookie", ""), prefs.getString("token", ""));
        assertEquals("200", WebServiceUtil.responseMessageCode);

        // The upload service only logs in again; its next start sends the rows.
        queueModuleRows("m-e2", "d-e2");
        backend.expireSessions();
        runUploadService(new Intent(app, ConnectionPushDataToSever.class));
        assertFalse(sent("module_feedback").contains("\"entity_id\":\"m-e2\""));
        runUploadService(new Intent(app, ConnectionPushDataToSever.class));
        assertTrue(sent("module_feedback").contains("\"entity_id\":\"m-e2\""));
    }

    @Test
    public void reportWhoseMediaFailsToUploadStaysQueuedForTheNextRun() throws Exception {
        // The voice note's file does not exist yet, so the first run sends nothing and the report
        // keeps the same sid in the unsent queue.
        int sid = queueReport("rep-f1", file("door.png", "photo of the door"), "note-1");
        runUploadService(new Intent(app, ConnectionPushDataToSever.class));
        assertNull(sentRow("submitted_reports", "guid", "rep-f1"));
        assertEquals(sid, db.retrieveWebfromReportDataJSON("0").get(0).getSid());

        // Once the file exists at Garmevo/Voice/91 under the note's name plus .mp3 (91 is the
        // report's nid), the next run uploads it and the report leaves the queue.
        File voice = file("Garmevo/Voice/91/note-1.mp3", "the voice note");
        runUploadService(new Intent(app, ConnectionPushDataToSever.class));
        assertArrayEquals(Files.readAllBytes(voice.toPath()), s3Object("YOUR_S3_BUCKET", sentRow("submitted_reports", "guid", "rep-f1"), "3"));
        assertTrue(db.retrieveWebfromReportDataJSON("0").isEmpty());
    }

    @Test
    public void retriedReportRegistersItsStoredVideoAsAVideo() throws Exception {
        // Field 2 is stored as a video; after the retry its file_paths row has to carry the
        // extension "mp4".
        queueReport("rep-v1", "video", file("aisle.mp4", "video of the aisle"), "note-2");
        runUploadService(new Intent(app, ConnectionPushDataToSever.class));
        assertNull(sentRow("submitted_reports", "guid", "rep-v1"));

        file("Garmevo/Voice/91/note-2.mp3", "the voice note");
        runUploadService(new Intent(app, ConnectionPushDataToSever.class));
        String fid = sentRow("submitted_reports", "guid", "rep-v1").getJSONObject("data").getJSONArray("2").getString(0);
        assertEquals("mp4", sentRow("file_paths", "fid", fid).getString("ext"));
    }
}
