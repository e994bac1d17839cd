/*
 * Signs a user in for Robolectric tests of the profile screens and gives them ways to reach and
 * read those screens. signIn starts the test backend and resets static selections on
 * ProfileActivityTab and UserLeaderboardFragment. It then logs in through WebServiceUtil and
 * writes the returned cookie and token, with the user's identity, into the "garvezo" preferences.
 * Finally it reports a connected network and stores two user groups. home() goes from the launcher
 * entry to HomePageActivity, and profile() clicks through to ProfileActivityTab and waits until
 * its points text shows. follow, waitFor, text and texts let subclasses move between started
 * activities and read what they display.
 */
package garmevo.infogeonlib.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import backend.StandInBackend;
import garmevo.infogeonlib.DatabaseHandler.GarvezoDatabaseHandler;
import garmevo.infogeonlib.POJO.UserGroupBean;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.WebServices.WebServiceUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Asha (uid 7, role 4, groups All and South Sales) signed in on the stand-in backend; the app from its launcher. */
abstract class ProfileTestBase {

    /**
     * The account that logs in; it is also written as email_id and username, so the app's stored
     * identity matches the one the session was issued for.
     */
    static final String ASHA = "asha.rao@company.example";

    /**
     * Set in signIn before each test and used by subclasses.
     */
    StandInBackend backend;
    Context context;
    SharedPreferences prefs;
    GarvezoDatabaseHandler db;

    /**
     * Runs after every test, so work a screen started in the background doesn't run on into the
     * next test.
     */
    @After
    public void letBackgroundWorkEnd() throws Exception {
        HomeTestBase.endTasks();
    }

    @Before
    public void signIn() throws Exception {
        backend = StandInBackend.start();
        // a fresh process: the profile's group and period selections start over
        ProfileActivityTab.gName = "All";
        ProfileActivityTab.gid = "";
        UserLeaderboardFragment.isMtd = 1;
        context = RuntimeEnvironment.getApplication();
        // The login reply must carry session_name, sessid and token; if a key is missing,
        // getString throws and setup fails before any test runs.
        JSONObject session = new JSONObject(WebServiceUtil.callWebserviceLoginUser(ASHA, "Garden#2024",
                "https://apps.company.example/infocapture/user/login"));
        prefs = context.getSharedPreferences("garvezo", Context.MODE_PRIVATE);
        // The cookie is stored as "session_name=sessid". commit writes synchronously, so the
        // values are in place before any activity reads them.
        prefs.edit().putBoolean("already_login", true).putBoolean("is_first_time", false).putString("values", "111")
                .putString("uid", "7").putString("role", "4").putString("first_name", "Asha").putString("last_name", "Rao")
                .putString("email_id", ASHA).putString("username", ASHA).putString("password", "Garden#2024")
                .putString("Cookie", session.getString("session_name") + "=" + session.getString("sessid"))
                .putString("token", session.getString("token")).commit();
        // Screens that check connectivity see a connected Wi-Fi network unless a test calls
        // setOnline(false).
        setOnline(true);
        db = new GarvezoDatabaseHandler(context);
        // Two groups: gid 77 "All" with admin flag 0, and gid 81 "South Sales" with admin flag 1.
        db.insertUserGroupData(Arrays.asList(group(77, "All", 0), group(81, "South Sales", 1)), null);
    }

    static UserGroupBean group(int gid, String name, int admin) {
        UserGroupBean bean = new UserGroupBean();
        bean.setGid(gid);
        bean.setGroupName(name);
        bean.setGroupAdmin(admin);
        return bean;
    }

    void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the shadow ConnectivityManager reports being offline.
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** The app from its launcher entry: the home tabs. */
    HomePageActivity home() {
        // Asks the package manager which activity answers MAIN/LAUNCHER in this package; get(0)
        // throws if none is declared.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        main.setClassName(context, context.getPackageManager().queryIntentActivities(main, 0).get(0).activityInfo.name);
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class, main).create().get();
        // The launcher is only created; the activity it started is then fully set up (created,
        // started and resumed).
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
        // Runs what home posted to the main thread during setup, so its first load has happened
        // before tests look at it.
        ShadowLooper.idleMainLooper();
        return home;
    }

    /** Home → drawer header → the profile, once its leaderboard tab has loaded. */
    ActivityController<ProfileActivityTab> profile() throws Exception {
        HomePageActivity home = home();
        home.findViewById(R.id.profile).performClick();
        final ActivityController<ProfileActivityTab> profile = follow(home, ProfileActivityTab.class);
        // The points text starts with "Points" only once the leaderboard tab has loaded, so this
        // is the sign the profile is ready.
        waitFor(() -> text(profile.get(), R.id.pointsTv).startsWith("Points"));
        return profile;
    }

    /** Starts the activity the given one asked for, checking its class. */
    static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent it returns; if nothing was started, it returns
        // null and the next line throws.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup();
    }

    /** Runs the main looper, its clock along with real time, while background tasks work, until done holds (or 20 s pass). */
    static void waitFor(Callable<Boolean> done) throws Exception {
        // 400 rounds of 50 ms give the 20 s limit. Each round sleeps in real time so worker
        // threads can progress, then moves the looper clock by the same 50 ms so delayed posts
        // that are due also run.
        for (int i = 0; i < 400 && !done.call(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        // Checking once more after the loop lets a condition that became true in the last round
        // pass.
        assertTrue("timed out", done.call());
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** All the texts under a view, one a line. */
    static String texts(View view) {
        // Walks depth first and adds a newline after each child, so nested groups add blank lines
        // and views that aren't text add nothing.
        if (view instanceof ViewGroup) {
            StringBuilder all = new StringBuilder();
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((ViewGroup) view).getChildAt(i))).append('\n');
            }
            return all.toString();
        }
        return view instanceof TextView ? ((TextView) view).getText().toString() : "";
    }
}
