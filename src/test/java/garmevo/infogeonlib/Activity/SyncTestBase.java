package garmevo.infogeonlib.Activity;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.EditText;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import backend.StandInBackend;
import garmevo.infogeonlib.R;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Signs in against the stand-in backend and runs the downloads the app starts, as Android would. */
abstract class SyncTestBase {

    StandInBackend backend;
    Application app;
    SharedPreferences prefs;
    final List<ServiceController<?>> services = new ArrayList<>();

    @Before
    public void startBackend() throws Exception {
        backend = StandInBackend.start();
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("garvezo", Context.MODE_PRIVATE);
    }

    /** Lets the app's tasks end, ends the services run (their worker threads) and puts the server's rows back to the data file. */
    @After
    public void stopBackend() throws Exception {
        HomeTestBase.endTasks();
        for (ServiceController<?> service : services) {
            service.destroy();
        }
        backend.stop();
    }

    /** Signs Asha in on the login screen; returns the intent of the screen it opens. */
    Intent signIn() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText email = login.findViewById(R.id.email);
        shadowOf(login).setCurrentFocus(email);
        email.setText("asha.rao@company.example");
        ((EditText) login.findViewById(R.id.password)).setText("Garden#2024");
        login.findViewById(R.id.get_login).performClick();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        return shadowOf(login).getNextStartedActivity();
    }

    /** The first run after the login, waited for until its overlay is gone. */
    HomePageActivity firstRun() throws Exception {
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class, signIn()).setup().get();
        waitFor(() -> home.findViewById(R.id.layoutProgressBar).getVisibility() == View.GONE);
        return home;
    }

    /** A later start of the app (the first run is over), with the stored session. */
    HomePageActivity laterStart() {
        prefs.edit().putBoolean("is_first_time", false).commit();
        return Robolectric.buildActivity(HomePageActivity.class).setup().get();
    }

    /** The Home tab's pull-to-refresh, as the user's pull fires it once the tab has been up a while. */
    void pullToRefresh(HomePageActivity home) throws Exception {
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        SwipeRefreshLayout swipe = LeadsTestBase.page(home, LandingHomeFragmentRedesign.class).getView()
                .findViewById(R.id.swipe_refresh_layout);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    /** A user's row as the data file has it. */
    static JSONObject user(int index) throws Exception {
        return new JSONObject(new String(Files.readAllBytes(Paths.get(System.getProperty("standin.data"))), "UTF-8"))
                .getJSONArray("users").getJSONObject(index);
    }

    /** Lets time pass on the main looper while the download services started meanwhile run, until done holds (or a minute passes). */
    void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 2400 && !done.call(); i++) {
            runStartedDownloads();
            ShadowLooper.idleMainLooper(25, TimeUnit.MILLISECONDS);
            Thread.sleep(25);
        }
        assertTrue("timed out", done.call());
    }

    @SuppressWarnings("unchecked")
    void runStartedDownloads() throws Exception {
        for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
            String name = next.getComponent().getClassName();
            if (name.startsWith("garmevo.infogeonlib.Activity.Download")) {
                services.add(Robolectric.buildService((Class<? extends Service>) Class.forName(name), next).create().startCommand(0, 1));
            }
        }
    }

    /** Waits until the second of the given pull time is over, so that a change made now comes after that pull. */
    void afterPull(String pulledTimeKey) throws Exception {
        long pulled = Long.parseLong(prefs.getString(pulledTimeKey, "0"));
        while (System.currentTimeMillis() / 1000 <= pulled) {
            Thread.sleep(50);
        }
    }

    /** Changes a row on the server after the given pull. */
    void changeOnServer(String pulledTimeKey, String table, String uid, String row) throws Exception {
        afterPull(pulledTimeKey);
        backend.putRow(table, uid, new JSONObject(row));
    }

    static int count(String sql, String... args) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("garvezo.db").getPath(),
                null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery(sql, args)) {
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            db.close();
        }
    }

    boolean sent(String action) {
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (intent.getAction() != null && intent.getAction().equals("garmevo.garvezo.intent.action." + action)) {
                return true;
            }
        }
        return false;
    }

    static int tabs(HomePageActivity home) {
        return ((AHBottomNavigation) home.findViewById(R.id.bottom_navigation)).getItemsCount();
    }
}
