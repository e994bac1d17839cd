package garmevo.infogeonlib.Activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import backend.StandInBackend;
import garmevo.infogeonlib.DatabaseHandler.GarvezoDatabaseHandler;
import garmevo.infogeonlib.POJO.ModulesDataBean;
import garmevo.infogeonlib.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app from its start against the stand-in backend (stubs/backend): launcher → login as a user types it → home. */
abstract class HomeTestBase {

    static final String ASHA = "asha.rao@company.example", ASHA_PASSWORD = "Garden#2024";
    StandInBackend backend;
    Context context;
    SharedPreferences prefs;
    GarvezoDatabaseHandler db;

    @Before
    public void startBackend() throws Exception {
        backend = StandInBackend.start();
        context = RuntimeEnvironment.getApplication();
        prefs = context.getSharedPreferences("garvezo", Context.MODE_PRIVATE);
        db = new GarvezoDatabaseHandler(context);
        LandingHomeFragmentRedesign.homeSearchStr = "";   // as in a new app process
    }

    @After
    public void letBackgroundWorkEnd() throws Exception {
        endTasks();
    }

    /** Runs the main looper until the app's AsyncTasks queued so far have ended: they run one after another, so one left running would hold up the next test's. */
    static void endTasks() throws Exception {
        FutureTask<Void> noOp = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(noOp);
        waitFor(noOp::isDone);
    }

    /** Runs the main looper while background work goes on, until done holds (or 20 s pass). */
    static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 400 && !done.call(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue("timed out", done.call());
    }

    /** Launcher → login screen: types e-mail and password, taps Login; returns the screen the login opens. */
    Intent logIn(String email, String password) throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        main.setClassName(context, context.getPackageManager().queryIntentActivities(main, 0).get(0).activityInfo.name);
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class, main).create().get();
        final LoginActivity login = follow(launcher, LoginActivity.class).get();
        EditText emailField = login.findViewById(R.id.email);
        shadowOf(login).setCurrentFocus(emailField);
        emailField.setText(email);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.get_login).performClick();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        return shadowOf(login).getNextStartedActivity();
    }

    /** The home screen from intent, once its first-run setup shows the tabs and the Home tab. */
    static ActivityController<HomePageActivity> home(Intent intent) throws Exception {
        final ActivityController<HomePageActivity> home = Robolectric.buildActivity(HomePageActivity.class, intent).setup();
        final AHBottomNavigation bar = home.get().findViewById(R.id.bottom_navigation);
        waitFor(() -> bar.getItemsCount() > 0 && find(home.get(), LandingHomeFragmentRedesign.class) != null
                && find(home.get(), LandingHomeFragmentRedesign.class).getView() != null);
        return home;
    }

    ActivityController<HomePageActivity> signIn() throws Exception {
        return home(logIn(ASHA, ASHA_PASSWORD));
    }

    /** The first fragment of this type, on the screen or inside one of its fragments. */
    static <T extends Fragment> T find(FragmentActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
            for (Fragment child : fragment.isAdded() ? fragment.getChildFragmentManager().getFragments() : new ArrayList<Fragment>()) {
                if (type.isInstance(child)) {
                    return type.cast(child);
                }
            }
        }
        return null;
    }

    /** Starts the activity the given one asked for last, checking its class. */
    static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup();
    }

    static String next(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /** The drawer's row titles as its list shows them. */
    static List<String> rows(Activity activity) {
        ListView list = activity.findViewById(R.id.left_drawer);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(((NavigationDrawerItem) list.getAdapter().getItem(i)).getTitle());
        }
        return titles;
    }

    /** Taps the drawer row with this title; the screen acts once the drawer has closed. */
    static void tapRow(Activity activity, String title) {
        ListView list = activity.findViewById(R.id.left_drawer);
        int position = rows(activity).indexOf(title);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    static String texts(View view) {
        if (view instanceof ViewGroup) {
            StringBuilder all = new StringBuilder();
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((ViewGroup) view).getChildAt(i))).append('\n');
            }
            return all.toString();
        }
        return view instanceof TextView ? ((TextView) view).getText().toString() : "";
    }

    /** The text of the dialog shown last, if it is still showing. */
    static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? "" : texts(dialog.getWindow().getDecorView());
    }

    /** Taps the button with this text in the dialog shown last. */
    static void tapDialog(String button) {
        ArrayList<View> found = new ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, button, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (((TextView) view).getText().toString().equals(button)) {
                view.performClick();
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** The stand-in's modules (data.json module_list) as the module pull stores them, plus more given as mid, chid, name, completed date. */
    void storeModules(String... more) {
        List<String> rows = new ArrayList<>(Arrays.asList("21", "11", "Welcome to Company Example", "0", "22", "12", "Pens and Paper", "0"));
        rows.addAll(Arrays.asList(more));
        List<ModulesDataBean> modules = new ArrayList<>();
        for (int i = 0; i < rows.size(); i += 4) {
            ModulesDataBean module = new ModulesDataBean();
            module.setMid(rows.get(i));
            module.setChid(rows.get(i + 1));
            module.setModule_name(rows.get(i + 2));
            module.setCompleted_date(rows.get(i + 3));
            module.setCreated_date("1717200000");
            module.setStatus("1");
            module.setWeight("0");
            modules.add(module);
        }
        db.insertModulesData(modules);
    }
}
