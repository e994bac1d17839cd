/*
 * Tests push messages from delivery to the screen a tap opens. start writes the signed-in
 * preferences, opens the database and clears MyNotificationManager's static instance. Each test
 * sets whether the process counts as foreground and delivers messages through push(). push() calls
 * MyFirebaseMessagingService directly and reads back the notification posted under the
 * "isFirstNew" id. Tests then check the notification text, the stored notification row and the
 * service started, or replay the tap through NavigationActivityLauncher with tap/open. Messages
 * are "type@text" or "type@text@id"; the notification text shows the first "@" as ":", and text
 * without "@" is shown as is.
 */
package garmevo.infogeonlib.Activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import garmevo.infogeonlib.DatabaseHandler.GarvezoDatabaseHandler;
import garmevo.infogeonlib.POJO.ModulesDataBean;
import garmevo.infogeonlib.POJO.ReportListBean;
import garvezo.garmevo.amazonaddes.MyFirebaseMessagingService;
import garvezo.garmevo.amazonaddes.MyNotificationManager;
import garvezo.garmevo.amazonaddes.NavigationActivityLauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// A push message as FCM hands it, its notification, and the screen its tap opens.
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Each test gets a new application from Robolectric; start stores it here.
     */
    private Application app;
    private GarvezoDatabaseHandler db;

    @After
    public void letBackgroundWorkEnd() throws Exception {
        HomeTestBase.endTasks();
    }

    @Before
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Writes the signed-in flags and uid to the same preferences file the app reads; commit
        // makes them visible before the service runs.
        app.getSharedPreferences("garvezo", Context.MODE_PRIVATE).edit().putBoolean("already_login", true)
                .putBoolean("is_first_time", false).putString("values", "111").putString("uid", "7").commit();
        db = new GarvezoDatabaseHandler(app);
        // the manager keeps the first context it was given for the process; each test is a new app
        Field instance = MyNotificationManager.class.getDeclaredField("mInstance");
        // The field is static, so set(null, null) clears it; the manager is then built again with
        // this test's application.
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private void setForeground(boolean foreground) {
        // Only the importance matters here; pid 1 and a null package list are placeholders for the
        // process entry. setProcesses replaces the list the shadow ActivityManager reports.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
        process.importance = foreground ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(process));
    }

    /** Delivers a data message as FCM does and returns the notification it posted. */
    private Notification push(String message) {
        // Read before delivery: the notification is looked up under the value "isFirstNew" had at
        // that moment, which is 0 when it was never written.
        int id = app.getSharedPreferences("garvezo", Context.MODE_PRIVATE).getInt("isFirstNew", 0);
        // setupService creates the service, then onMessageReceived is called as FCM would call it
        // for a data message with a "message" key.
        Robolectric.setupService(MyFirebaseMessagingService.class)
                .onMessageReceived(new RemoteMessage.Builder("1234@fcm.googleapis.com").addData("message", message).build());
        // Returns null if nothing was posted under that id, and the caller's next access then
        // throws.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    /** Taps the notification: NavigationActivityLauncher gets its intent, starts the screen and finishes. */
    private static Intent tap(Notification notification) {
        // getSavedIntent gives the intent the PendingIntent was made from, so building the
        // launcher with it stands for the tap.
        return open(shadowOf(notification.contentIntent).getSavedIntent());
    }

    private static Intent open(Intent intent) {
        Activity launcher = Robolectric.buildActivity(NavigationActivityLauncher.class, intent).create().get();
        // The launcher must finish during create, having handed off to the real screen.
        assertTrue(launcher.isFinishing());
        return shadowOf(launcher).getNextStartedActivity();
    }

    private static void assertOpens(Class<?> screen, int bottomPos, Intent opened) {
        assertEquals(screen.getName(), opened.getComponent().getClassName());
        // The default of -1 makes a missing "bottom_pos" extra fail against every expected tab.
        assertEquals(bottomPos, opened.getIntExtra("bottom_pos", -1));
    }

    private void form(int nid, String code, String rules) {
        // A form with id nid, "Form nid" as its title, and the code and rules that decide which
        // form screen an on-demand push opens.
        ReportListBean form = new ReportListBean();
        form.setNid(nid);
        form.setRid(1);
        form.setTitle("Form " + nid);
        form.setCode(code);
        form.setRules(rules);
        db.insertReportList(Arrays.asList(form), "0");
    }

    /**
     * Foreground case: text, stored row and download.
     */
    @Test
    public void pushPostsANotificationRecordsItAndStartsTheDownload() {
        setForeground(true);
        Notification notification = push("Channels@New safety channel");
        assertEquals("Channels:New safety channel", notification.extras.getString(Notification.EXTRA_TEXT));
        // The row stored for this push, read back from the notification table.
        HashMap<String, String> stored = db.getAllNotificationByTimestamp(0).get(0);
        assertEquals("5", stored.get("where_code"));
        // The message has no id part, yet the stored nid is "1".
        assertEquals("1", stored.get("nid"));
        assertEquals("Channels:New safety channel", stored.get("message"));
        Intent download = shadowOf(app).getNextStartedService();
        assertEquals(DownloadContentService.class.getName(), download.getComponent().getClassName());
        // A Channels push asks DownloadContentService for channel, module and module_docs all at
        // once.
        assertTrue(download.getBooleanExtra("channel", false) && download.getBooleanExtra("module", false)
                && download.getBooleanExtra("module_docs", false));
    }

    @Test
    public void inTheBackgroundOnlyTheNotificationIsPosted() {
        setForeground(false);
        assertEquals("Periodic:Daily stock", push("Periodic@Daily stock").extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Hello team", push("Hello team").extras.getString(Notification.EXTRA_TEXT));
        // The first row the query returns carries where_code "9".
        assertEquals("9", db.getAllNotificationByTimestamp(0).get(0).get("where_code"));
        // Neither background push starts a service.
        assertNull(shadowOf(app).getNextStartedService());
        // a foreground push starts its download
        setForeground(true);
        push("Periodic@Daily stock");
        // A foreground Periodic push starts DownloadService, not DownloadContentService as
        // Channels does.
        assertEquals(DownloadService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void tappingAModuleNotificationOpensTheModule() {
        setForeground(false);
        ModulesDataBean module = new ModulesDataBean();
        module.setMid("21");
        module.setModule_name("Store safety");
        module.setModule_desc("Staying safe in store");
        db.insertModulesData(Arrays.asList(module));
        // The third part, 21, matches the module stored above, whose name and description end up
        // as extras.
        Notification notification = push("Module@Store safety@21");
        // a later push leaves the module notification's target as it was
        push("Lead@New lead");
        // The earlier notification's intent is tapped, after the Lead push.
        Intent opened = tap(notification);
        assertEquals(ModuleDocumentsDetailsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("21", opened.getStringExtra("mid"));
        assertEquals("Store safety", opened.getStringExtra("doc_name"));
        assertEquals("Staying safe in store", opened.getStringExtra("doc_desc"));
    }

    @Test
    public void eachNotificationTypeOpensItsScreen() {
        setForeground(false);
        // Maps each message to the bottom tab LauncherActivity should open with. HashMap order
        // doesn't matter, since each push posts under its own id and is tapped at once.
        Map<String, Integer> tabs = new HashMap<>();
        tabs.put("Pulse Check@Is the store open?", 0);
        tabs.put("Periodic@Daily stock", 2);
        tabs.put("Account@New account", 3);
        tabs.put("Account Form@Visit form", 3);
        tabs.put("Channels@New channel", 1);
        // Ids with no stored module or document fall back to tab 1 instead of the detail screen.
        tabs.put("Module@Unknown module@404", 1);
        tabs.put("Document@Unknown document@405", 1);
        tabs.put("Lead@New lead", 3);
        tabs.put("Hello team", 0);
        // an on-demand form not on the device opens the Reports tab ("111": tab 2)
        tabs.put("On Demand@Unknown form@406", 2);
        for (Map.Entry<String, Integer> type : tabs.entrySet()) {
            assertOpens(LauncherActivity.class, type.getValue(), tap(push(type.getKey())));
        }

        // Four forms cover each mix of code "0"/"1" and empty/"branching" rules; each mix opens
        // its own activity below.
        form(91, "0", "");
        form(92, "0", "branching");
        form(93, "1", "");
        form(94, "1", "branching");
        assertEquals(OnDemandFromActivity.class.getName(), tap(push("On Demand@Audit@91")).getComponent().getClassName());
        assertEquals(OnDemandFromBranchActivity.class.getName(), tap(push("On Demand@Audit@92")).getComponent().getClassName());
        assertEquals(SalesCaptureFormActivity.class.getName(), tap(push("On Demand@Sale@93")).getComponent().getClassName());
        Intent sale = tap(push("On Demand@Sale@94"));
        assertEquals(SalesCaptureBranchFormActivity.class.getName(), sale.getComponent().getClassName());
        assertEquals("94", sale.getStringExtra("nid"));
        assertEquals("Form 94", sale.getStringExtra("title"));
        // Besides the nid and title of form 94, a Sale form is opened with cust_guid "0".
        assertEquals("0", sale.getStringExtra("cust_guid"));

        // the instant-alert notification (JobIntentConnectionService) names the alert feed
        Intent alert = new Intent(app, NavigationActivityLauncher.class).putExtra("currentFirebaseId", "alert-301-91");
        // Opened directly, with no push, because this intent carries only the "currentFirebaseId"
        // extra.
        assertEquals(InstantAlertsActivity.class.getName(), open(alert).getComponent().getClassName());
    }
}
