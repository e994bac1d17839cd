/*
 * Exercises HomePageActivity as a signed-in user sees it: the bottom tabs and pager, the drawer
 * header and rows, logout, the store and server update checks, and the notification bell. It
 * builds on HomeTestBase, whose helpers sign in, start the home activity, and read and tap dialogs
 * and drawer rows. HomeTestBase also provides the backend object that records push tokens and sets
 * the release the update checks see. Tests that change the release restore version 1 "1.0" in a
 * finally block, so later tests start from the same release. The updater tests also supply the
 * download manager's fetch and the package parser's result through download, because the updater
 * only enqueues the download and waits for its broadcast.
 */
package garmevo.infogeonlib.Activity;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;

import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import garmevo.infogeonlib.POJO.AccountPendingBean;
import garmevo.infogeonlib.POJO.WebformReportBean;
import garmevo.infogeonlib.R;
import garvezo.garmevo.amazonaddes.MyFirebaseMessagingService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// The main screen, its drawer, logout, the update checks and the bell, from the app's start against the stand-in backend.
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest extends HomeTestBase {

    @Test
    public void tabsFollowTheFlagsAndATapOrBottomPosSwitchesThePage() throws Exception {
        ActivityController<HomePageActivity> controller = signIn();
        HomePageActivity home = controller.get();
        AHBottomNavigation bar = home.findViewById(R.id.bottom_navigation);
        ViewPager pager = home.findViewById(R.id.view_pager);
        // Asha's profile turns content, reporting and leads on
        assertEquals("111", prefs.getString("values", ""));
        // Four tabs appear in this order. Tapping position 1 moves the pager to page 1 and hosts
        // ChannelListFragment.
        assertEquals(4, bar.getItemsCount());
        assertEquals(Arrays.asList("Home", "Channels", "Reports", "Leads"), Arrays.asList(bar.getItem(0).getTitle(home),
                bar.getItem(1).getTitle(home), bar.getItem(2).getTitle(home), bar.getItem(3).getTitle(home)));
        bar.getViewAtPosition(1).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertNotNull(find(home, ChannelListFragment.class));
        // A new intent with bottom_pos 3 is delivered to the running activity, and it must move
        // both the pager and the bar to position 3.
        controller.newIntent(new Intent(home, HomePageActivity.class).putExtra("bottom_pos", 3));
        assertEquals(3, pager.getCurrentItem());
        assertEquals(3, bar.getCurrentItem());
    }

    @Test
    public void outboxReminderAtStartOpensTheOutbox() throws Exception {
        // logIn returns the intent the login screen started. A report is inserted before the home
        // starts from that intent, so the start-up check finds one pending submission.
        Intent next = logIn(ASHA, ASHA_PASSWORD);
        WebformReportBean report = new WebformReportBean();
        report.setNid(92);
        report.setRid(102);
        report.setFullJson("{}");
        db.insertWebformReport(report);
        HomePageActivity home = home(next).get();
        assertTrue(dialogText().contains("You have submissions in your outbox. Connect to internet and clear them now."));
        tapDialog("Yes");
        // Yes must start OutBoxListActivity.
        assertEquals(OutBoxListActivity.class.getName(), next(home));
    }

    @Test
    public void drawerShowsTheUserAndItsHeaderOpensTheProfile() throws Exception {
        final HomePageActivity home = signIn().get();
        // The drawer header shows the profile's full name, the login id the user signed in with,
        // and the app version.
        assertEquals("Asha Rao", ((TextView) home.findViewById(R.id.user_name)).getText().toString());
        assertEquals(ASHA, ((TextView) home.findViewById(R.id.user_mail)).getText().toString());
        assertEquals("App Ver:1.0", ((TextView) home.findViewById(R.id.app_version)).getText().toString());
        // The avatar loads in the background, so the test waits for a drawable instead of reading
        // it at once.
        waitFor(() -> ((ImageView) home.findViewById(R.id.user_image)).getDrawable() != null);
        // a company admin (role 4) with every feature on
        assertEquals(Arrays.asList("Home", "Accounts", "Drafts", "Outbox", "Codes", "Download Manager", "Users",
                "Leaderboard", "FAQs(Beta)", "Logout"), rows(home));
        // Tapping the header's profile view must start ProfileActivityTab.
        home.findViewById(R.id.profile).performClick();
        assertEquals(ProfileActivityTab.class.getName(), next(home));
    }

    @Test
    public void drawerHomeReopensTheHomeTab() throws Exception {
        HomePageActivity home = signIn().get();
        ((AHBottomNavigation) home.findViewById(R.id.bottom_navigation)).getViewAtPosition(2).performClick();
        tapRow(home, "Home");
        HomePageActivity again = home(shadowOf(home).getNextStartedActivity()).get();
        assertEquals(0, ((ViewPager) again.findViewById(R.id.view_pager)).getCurrentItem());
    }

    @Test
    public void hostedScreensHideShowAndSwitchTheBarAndRefreshTheProfile() throws Exception {
        HomePageActivity home = signIn().get();
        AHBottomNavigation bar = home.findViewById(R.id.bottom_navigation);
        // Hiding the bar animates it downward. One second of idle time lets the animation end, so
        // translationY is above 0, and it returns to exactly 0 once the bar is shown again.
        home.showOrHideBottomNavigation(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(bar.getTranslationY() > 0);
        home.showOrHideBottomNavigation(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0f, bar.getTranslationY(), 0);
        // it selects the tab it is given
        HomePageActivity.bottom_pos = 2;
        home.clickOnChangeBottomNavigation(2);
        assertEquals(2, bar.getCurrentItem());
        // first_name is overwritten first, so the wait only ends when callUserData has fetched the
        // profile again and stored its first name back.
        prefs.edit().putString("first_name", "Someone").commit();
        home.callUserData();
        waitFor(() -> prefs.getString("first_name", "").equals("Asha"));
        // setCountOnReport is only called, with no assertion, so this line checks just that it
        // does not throw.
        home.setCountOnReport();
    }

    @Test
    public void logoutWipesTheDeviceDropsThePushTokenAndOpensLogin() throws Exception {
        // A push token is registered before sign-in, and sign-in must send it, seen as one
        // push_tokens row for uid "7".
        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("fcm-home-1");
        HomePageActivity home = signIn().get();
        assertEquals(1, backend.rowsOf("push_tokens", "7").size());
        // the start's last background call (the store check) is done; the token removal queues behind such calls
        waitFor(() -> prefs.contains("app_new_update"));
        tapRow(home, "Logout");
        assertTrue(dialogText().contains("Are you sure you want to log-out?"));
        tapDialog("Logout");
        Intent login = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK must be set on the login intent; the home must finish and every
        // preference must be cleared.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(home.isFinishing());
        assertTrue(prefs.getAll().isEmpty());
        // The token removal finishes in the background after logout, so the test waits until the
        // backend has no rows for "7".
        waitFor(() -> backend.rowsOf("push_tokens", "7").isEmpty());
    }

    @Test
    public void logoutWithSomethingQueuedShowsErrorAndTheOutbox() throws Exception {
        HomePageActivity home = signIn().get();
        // A pending lead is enough for logout to be refused, even with no pending form
        // submissions.
        AccountPendingBean lead = new AccountPendingBean();
        lead.setGuid("lead-9");
        lead.setJson(new JSONObject().put("lead_m_guid", "lead-9").toString());
        db.insertPendingLeadData(lead);
        tapRow(home, "Logout");
        assertTrue(dialogText().contains("Error!"));
        assertTrue(dialogText().contains("Unless your Outbox is empty you will not be allowed to log out."));
        tapDialog("Outbox");
        assertEquals(OutBoxListActivity.class.getName(), next(home));
        // uid is still "7", which shows the refused logout kept the user's preferences.
        assertEquals("7", prefs.getString("uid", ""));
    }

    @Test
    public void storeCheckOffersTheNewVersionAtEveryStartUntilTaken() throws Exception {
        // Release 2 "1.1" makes the store check offer an update. The finally block restores 1
        // "1.0" even when an assertion fails.
        backend.release(2, "1.1");
        try {
            HomePageActivity home = signIn().get();
            waitFor(() -> dialogText().contains("An update is available. Please update your app now."));
            tapDialog("No");
            // A second HomePageActivity is started from a plain intent after No, and it checks the
            // store again.
            HomePageActivity again = Robolectric.buildActivity(HomePageActivity.class, new Intent(home, HomePageActivity.class)).setup().get();
            // the next start checks the store again and offers the version it still has
            waitFor(() -> dialogText().contains("Update Available"));
            tapDialog("Yes");
            // Yes opens the market URI for the package. app_new_update is read with true as its
            // default, so it passes only when false was actually stored.
            assertEquals("market://details?id=garvezo.garmevo.amazonaddes", shadowOf(again).getNextStartedActivity().getDataString());
            assertFalse(prefs.getBoolean("app_new_update", true));
        } finally {
            backend.release(1, "1.0");
        }
    }

    /** Amazon build, the server has version 2: the home screen's download stores it and prompts; Yes opens the in-app updater. */
    private AppUpdatesCheckActivity updaterFromThePrompt() throws Exception {
        // After the download below, server_app_ver must read 2.
        backend.release(2, "1.0");
        HomePageActivity home = signIn().get();
        // Several services start with the home, so the loop skips to the DownloadService intent.
        // If none was started, getNextStartedService returns null and the loop throws
        // NullPointerException.
        Intent download = shadowOf(home).getNextStartedService();
        while (!download.getComponent().getClassName().equals(DownloadService.class.getName())) {
            download = shadowOf(home).getNextStartedService();
        }
        // The intent service is built and handles its intent synchronously. The main looper is
        // then idled so the prompt can appear.
        Robolectric.buildIntentService(DownloadService.class, download).create().handleIntent();
        ShadowLooper.idleMainLooper();
        assertEquals(2, prefs.getInt("server_app_ver", 0));
        assertTrue(dialogText().contains("Update is available. Please download the latest Version."));
        tapDialog("Yes");
        // Returns the controller's activity for the updater that Yes started.
        return follow(home, AppUpdatesCheckActivity.class).get();
    }

    @Test
    @Config(qualifiers = "mcc999")
    public void amazonBuildPromptsForTheNewerServerVersion() throws Exception {
        try {
            // The updater must be opened with the boolean extra "update" set to true.
            assertTrue(updaterFromThePrompt().getIntent().getBooleanExtra("update", false));
        } finally {
            backend.release(1, "1.0");
        }
    }

    /**
     * What the device does for the updater, which Robolectric lacks: the download manager fetches the
     * enqueued URL into its file; the package parser reports the file as this app's package signed
     * with the certificate it carries.
     */
    static File download(Context context) throws Exception {
        // getRequest(0) is the first enqueued request; callers wait for exactly one request before
        // calling this method.
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf((DownloadManager) context
                .getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(0));
        File apk = new File(request.getDestination().getPath());
        apk.getParentFile().mkdirs();
        // The enqueued URI is fetched with a plain URL stream and copied to the request's
        // destination. Files.copy without REPLACE_EXISTING fails if that file already exists.
        try (InputStream in = new URL(request.getUri().toString()).openStream()) {
            Files.copy(in, apk.toPath());
        }
        PackageInfo parsed = new PackageInfo();
        parsed.packageName = context.getPackageName();
        // The jar is opened with verification on. An entry's certificates are available only after
        // its stream has been read to the end, which is what the empty loop does.
        try (JarFile jar = new JarFile(apk, true)) {
            JarEntry manifest = jar.getJarEntry("AndroidManifest.xml");
            InputStream in = jar.getInputStream(manifest);
            while (in.read() != -1) {
            }
            // The first certificate of the manifest entry becomes the package's only signature.
            // getCertificates returns null for an unsigned entry, which would throw here.
            parsed.signatures = new Signature[]{new Signature(manifest.getCertificates()[0].getEncoded())};
        }
        // Registers the built info for this path, so getPackageArchiveInfo on the APK returns this
        // package name and signature.
        shadowOf(context.getPackageManager()).setPackageArchiveInfo(apk.getPath(), parsed);
        return apk;
    }

    @Test
    @Config(qualifiers = "mcc999")
    public void inAppUpdateDownloadsTheServersApkAndOpensTheInstaller() throws Exception {
        try {
            AppUpdatesCheckActivity updater = updaterFromThePrompt();
            // The updater enqueues its download in the background, so the test waits for one
            // request before completing it.
            waitFor(() -> shadowOf((DownloadManager) updater.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount() == 1);
            // the device's copy of the app carries the release certificate the server's APK is signed with
            File apk = download(updater);
            // Copies the APK's signatures onto the installed package's info, so the downloaded
            // file and the app carry the same certificate.
            shadowOf(updater.getPackageManager()).getInternalMutablePackageInfo(updater.getPackageName()).signatures =
                    updater.getPackageManager().getPackageArchiveInfo(apk.getPath(), 0).signatures;
            // ACTION_DOWNLOAD_COMPLETE triggers the updater's handling of the finished download.
            // Idling delivers the broadcast, and the updater must then start the installer with
            // the APK's path and the package-archive MIME type, and show the success toast.
            updater.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
            ShadowLooper.idleMainLooper();
            Intent install = shadowOf(updater).getNextStartedActivity();
            assertEquals("application/vnd.android.package-archive", install.getType());
            assertEquals(apk.getPath(), install.getData().getPath());
            assertTrue(ShadowToast.showedToast("File downloaded successfully."));
        } finally {
            backend.release(1, "1.0");
        }
    }

    @Test
    public void bellShowsNewNotificationsAndTheListClearsItsDot() throws Exception {
        Intent next = logIn(ASHA, ASHA_PASSWORD);
        // Each message is split on "@": "Module@Pens and Paper is out@22" is listed as
        // "Module:Pens and Paper is out".
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(
                new RemoteMessage.Builder("garmevo").addData("message", "Module@Pens and Paper is out@22").build());
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(
                new RemoteMessage.Builder("garmevo").addData("message", "Lead@Ravi Kumar is due@lead-0001").build());
        ActivityController<HomePageActivity> controller = home(next);
        HomePageActivity home = controller.get();
        final View dot = home.findViewById(R.id.notification_countinfo);
        // The dot appears once the unseen notifications have been counted.
        waitFor(() -> dot.getVisibility() == View.VISIBLE);
        home.findViewById(R.id.notification_icon).performClick();
        NotificationListActivity list = follow(home, NotificationListActivity.class).get();
        ListView rows = list.findViewById(R.id.notification_list);
        // Two rows with the newest first: the lead message, received second, is at index 0.
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals("Lead:Ravi Kumar is due", ((Map<?, ?>) rows.getAdapter().getItem(0)).get("message"));
        assertEquals("Module:Pens and Paper is out", ((Map<?, ?>) rows.getAdapter().getItem(1)).get("message"));
        // seen: back on the same Home tab, the bell shows without its dot
        controller.pause().stop().restart().start().resume();
        waitFor(() -> dot.getVisibility() == View.GONE);
    }
}
