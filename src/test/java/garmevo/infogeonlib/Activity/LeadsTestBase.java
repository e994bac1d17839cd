/*
 * Shared setup for the lead tests: before each test it marks the user as logged in with the leads
 * module on, cuts the network and seeds config rows for products, programs and deal stages, two of
 * them closure stages. Helpers then seed leads and actions, open the app from its launcher intent
 * or a screen directly, find fragments, click list rows, drive the stage popup and read back the
 * pending-action queue as JSON. After each test it waits on HomeTestBase.endTasks for background
 * work to end.
 */
package garmevo.infogeonlib.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import garmevo.infogeonlib.DatabaseHandler.GarvezoDatabaseHandler;
import garmevo.infogeonlib.POJO.AccountPendingBean;
import garmevo.infogeonlib.POJO.LeadActionBean;
import garmevo.infogeonlib.POJO.LeadConfigBean;
import garmevo.infogeonlib.POJO.LeadsBean;
import garmevo.infogeonlib.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Seeds leads in the shapes of database.md and starts the app as the user does (launcher → home tabs). */
abstract class LeadsTestBase {

    /**
     * Unix seconds, the unit leads store their edc, created and closed values in; fixed once when
     * the class loads, so every lead in a run is an offset from the same instant.
     */
    static final long NOW = System.currentTimeMillis() / 1000;
    /**
     * Also in seconds, so NOW + 2 * DAY is two days ahead in the same unit.
     */
    static final long HOUR = 3600, DAY = 86400;

    Context context;
    GarvezoDatabaseHandler db;

    @After
    public void letBackgroundWorkEnd() throws Exception {
        HomeTestBase.endTasks();
    }

    @Before
    public void logIn() {
        // The application context is used by every helper below and by the database handler.
        context = RuntimeEnvironment.getApplication();
        // Leads on, content and forms off: the bottom tabs are Home and Leads; no profile fetch (offline).
        context.getSharedPreferences("garvezo", Context.MODE_PRIVATE).edit().putBoolean("already_login", true)
                .putBoolean("is_first_time", false).putString("values", "001").putString("content", "0")
                .putString("reporting", "0").putString("leads", "1").putString("uid", "7").commit();
        // With no active network the app takes its offline paths, which the queued-action tests
        // depend on.
        setOnline(false);
        db = new GarvezoDatabaseHandler(context);
        // Type 1 rows are products, type 2 programs and type 3 deal stages; Won (12) and Lost (13)
        // carry closure "1", which decides whether a stage pick stamps a close date.
        db.insertLeadConfigData(Arrays.asList(config(1, 1, "Home Loan", "0"), config(2, 2, "Gold", "0"),
                config(10, 3, "Prospect", "0"), config(11, 3, "Negotiation", "0"), config(12, 3, "Won", "1"),
                config(13, 3, "Lost", "1")));
    }

    /**
     * Robolectric reports no connection when the active network info is null; online gives a
     * connected Wi-Fi network.
     */
    void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /**
     * Closure "1" marks a stage that closes the deal, "0" one that does not; the weight is set to
     * the id as text.
     */
    static LeadConfigBean config(int id, int type, String name, String closure) {
        LeadConfigBean bean = new LeadConfigBean();
        bean.setLead_configid(id);
        bean.setLead_config_type(type);
        bean.setLead_config_name(name);
        bean.setLead_config_weight(String.valueOf(id));
        bean.setLead_closure(closure);
        return bean;
    }

    /** An open lead of product 1, program 2, stage 10, closing edc seconds from now, created by this user. */
    LeadsBean lead(String guid, String name, long edc) {
        LeadsBean bean = new LeadsBean();
        bean.setLead_guid(guid);
        bean.setLead_id("id-" + guid);
        bean.setLeadName(name);
        bean.setLeadEmail(guid + "@example.com");
        bean.setLeadMobile("9876543210");
        bean.setLeadProduct(1);
        bean.setLeadProgram(2);
        bean.setLeadDealStage(10);
        bean.setLeadEdc(String.valueOf(edc));
        // Created by user 7, the uid stored in logIn, so the lead counts as this user's own.
        bean.setLeadCreatedBy("7");
        bean.setLeadManager("Ravi");
        bean.setLead_updated(String.valueOf(NOW - 2 * DAY));
        bean.setLead_created(String.valueOf(NOW - 5 * DAY));
        // Close date "0" means not yet closed; only leads still holding it get a close date
        // stamped when a closure stage is picked.
        bean.setLeadClosed("0");
        bean.setLead_assign_type(1);
        bean.setLead_account("acc-" + guid);
        // Inserted as it is built, so the returned bean already matches a stored row and closed()
        // can change it and store it again.
        db.insertLeadsData(Arrays.asList(bean));
        return bean;
    }

    void action(String guid, int type, String desc, long created) {
        LeadActionBean bean = new LeadActionBean();
        bean.setLead_action_guid(guid);
        bean.setLead_action_name("call");
        bean.setLead_action_desc(desc);
        bean.setLead_action_type(type);
        bean.setLead_action_value("0");
        bean.setLead_action_created(String.valueOf(created));
        db.insertLeadActionData(new ArrayList<>(Arrays.asList(bean)));
    }

    /** The app from its launcher entry, on the given bottom tab. */
    HomePageActivity home(int bottomPos) {
        // Resolves the launcher activity from the manifest the way the system does, then sets it
        // as the explicit component.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        main.setClassName(context, context.getPackageManager().queryIntentActivities(main, 0).get(0).activityInfo.name);
        // The launcher is only created; the intent it starts is built as the home screen below, so
        // home receives whatever extras the launcher puts on that intent.
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class, main.putExtra("bottom_pos", bottomPos)).create().get();
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
        // Runs posted main-thread work so the tab's fragments are attached before the caller looks
        // for them.
        ShadowLooper.idleMainLooper();
        return home;
    }

    /**
     * Searches the activity's fragments and one level of their child fragments, returning the
     * first of the given type; deeper fragments are not searched, and no match fails the test.
     */
    static <T extends Fragment> T page(FragmentActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
            for (Fragment child : fragment.getChildFragmentManager().getFragments()) {
                if (type.isInstance(child)) {
                    return type.cast(child);
                }
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Runs the main looper until the screen's background loads have posted what the check waits for. */
    static void idleUntil(Callable<Boolean> check) throws Exception {
        // Up to 500 rounds with a 10 ms sleep, about 5 s, letting background threads finish and
        // their posted results run on the main looper; the final assert fails the test if the
        // check never held.
        for (int i = 0; i < 500 && !check.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(check.call());
    }

    static void click(RecyclerView list, int position) {
        // Measures and lays the list out at 480 by 2000 pixels so view holders exist for the
        // positions that fit; a position beyond them has no holder, and the click fails.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** Starts the activity the given one asked for, checking its class. */
    static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> type) {
        // getNextStartedActivity takes the intent out of the queue, so a later call sees the next
        // one; the activity it names is then built and resumed.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup();
    }

    /** Home tab → hot leads → the first row's details. */
    ActivityController<LeadDetailsActivity> openHotLead() throws Exception {
        // Tab 0 is Home, whose landing fragment holds the hot-leads list.
        HomePageActivity home = home(0);
        final RecyclerView hot = page(home, LandingHomeFragmentRedesign.class).getView().findViewById(R.id.leads_recView);
        // The list gets its rows only after a background load posts them, so the click waits until
        // the adapter holds at least one.
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return hot.getAdapter() != null && hot.getAdapter().getItemCount() > 0;
            }
        });
        click(hot, 0);
        return follow(home, LeadDetailsActivity.class);
    }

    /** Fails unless text of this colour reads on the background (a contrast of 4.5:1 or more). */
    static void assertReadable(int text, int background) {
        // calculateContrast returns a ratio from 1 to 21 and expects an opaque background colour.
        assertTrue(ColorUtils.calculateContrast(text, background) >= 4.5);
    }

    /** The popup the screen shows last (note and stage popups). */
    View popup() {
        // Returns the latest popup window known to the application, so a later popup on any screen
        // replaces an earlier one as the result.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** Stage popup: picks the stage by name and closes with the popup's save control. */
    void pickStage(LeadDetailsActivity details, String stage) {
        // Tapping the deal-stage row opens the stage popup, with one radio button per stage name.
        details.findViewById(R.id.dealStageRL).performClick();
        RadioGroup group = popup().findViewById(R.id.radiogroup);
        for (int i = 0; i < group.getChildCount(); i++) {
            RadioButton button = (RadioButton) group.getChildAt(i);
            // Matches by visible name; an unknown name selects nothing and the save control is
            // still clicked.
            if (button.getText().toString().equals(stage)) {
                button.performClick();
            }
        }
        // Looks the popup up again and clicks its save control, which queues an action only if the
        // stage changed.
        popup().findViewById(R.id.stageClose).performClick();
    }

    List<JSONObject> queuedActions() throws Exception {
        List<JSONObject> out = new ArrayList<>();
        // Each pending row stores one action as a JSON string; rows are parsed in the order the
        // database returns them, and the tests index actions by that order.
        for (AccountPendingBean row : db.getAllPendingActionLeads()) {
            out.add(new JSONObject(row.getJson()));
        }
        return out;
    }
}
