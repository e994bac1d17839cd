package garmevo.infogeonlib.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.function.BooleanSupplier;

import garmevo.infogeonlib.WebServices.WebServiceUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Asha (uid 7) logged in to the stand-in backend, and the app started from its launcher entry. */
final class AlertsDriver {

    static final String ASHA = "asha.rao@company.example", ASHA_PASSWORD = "Garden#2024";

    private AlertsDriver() {
    }

    /** Stores a live session as the login does; the device is offline so the home screen pulls nothing. */
    static void logIn() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        JSONObject session = new JSONObject(WebServiceUtil.callWebserviceLoginUser(ASHA, ASHA_PASSWORD,
                "https://apps.company.example/infocapture/user/login"));
        context.getSharedPreferences("garvezo", Context.MODE_PRIVATE).edit().putBoolean("already_login", true)
                .putBoolean("is_first_time", false).putString("values", "111").putString("uid", "7")
                .putString("username", ASHA).putString("password", ASHA_PASSWORD)
                .putString("Cookie", session.getString("session_name") + "=" + session.getString("sessid"))
                .putString("token", session.getString("token")).commit();
        setOnline(false);
    }

    static void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** The app from its launcher entry: LauncherActivity hands over to the home screen. */
    static HomePageActivity home() {
        Context context = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        main.setClassName(context, context.getPackageManager().queryIntentActivities(main, 0).get(0).activityInfo.name);
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class, main).create().get();
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        return home;
    }

    /** Runs the content download the home screen started, as Android would. */
    static void runContentDownload() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (!next.getComponent().getClassName().equals(DownloadContentService.class.getName())) {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        Robolectric.buildService(DownloadContentService.class, next).create().startCommand(0, 1);
    }

    /** Runs the main looper while background work posts back, until the condition holds (or 10 s pass). */
    static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            ShadowLooper.idleMainLooper();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Starts the activity the given one asked for last, checking its class. */
    static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }
}
