/*
 * Test helpers shared by the form tests. They write a logged-in state into the "garvezo"
 * preferences and store forms, fields and select options through GarvezoDatabaseHandler. They
 * start the app from its launcher entry to reach HomePageActivity, then find, tap and type into
 * views by their shown text. Navigation goes one step at a time: a click records a started Intent,
 * and next turns the latest one into a running activity of the expected class. find underlies
 * click, type and the Activity form of find. waitFor polls a condition while idling the main
 * looper, so work posted from other threads reaches the views.
 */
package garmevo.infogeonlib.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import garmevo.infogeonlib.DatabaseHandler.GarvezoDatabaseHandler;
import garmevo.infogeonlib.POJO.ReportListBean;
import garmevo.infogeonlib.POJO.WebformBean;
import garmevo.infogeonlib.POJO.WebformKeyValueBean;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** Seeds forms in the shapes the downloads store, starts the app and drives its screens. */
final class Forms {

    static GarvezoDatabaseHandler db() {
        // A new handler is built on each call over the application context, so the helpers hold no
        // shared state.
        return new GarvezoDatabaseHandler(RuntimeEnvironment.getApplication());
    }

    /** A logged-in user with content, forms and leads on: tabs Home, Channels, Reports, Leads. */
    static void login() {
        // commit writes synchronously, so these values are in place before home starts any
        // activity.
        RuntimeEnvironment.getApplication().getSharedPreferences("garvezo", Context.MODE_PRIVATE).edit()
                .putBoolean("already_login", true).putBoolean("is_first_time", false).putString("values", "111")
                .putString("content", "1").putString("reporting", "1").putString("uid", "7").commit();
    }

    static ReportListBean form(int nid, int rid, String title, String type, String code, String rules) {
        ReportListBean bean = new ReportListBean();
        bean.setNid(nid);
        bean.setRid(rid);
        // rdid is always "0", and insert also passes "0" for the whole list.
        bean.setRdid("0");
        bean.setTitle(title);
        bean.setType(type);
        bean.setCode(code);
        bean.setRules(rules);
        return bean;
    }

    static void insert(ReportListBean... forms) {
        db().insertReportList(Arrays.asList(forms), "0");
    }

    /** Fields "Name" (1, text, mandatory), "Colour" (2, select 1|Red 2|Blue) and "Note" (3, text). */
    static void fields(int nid) {
        // Each field's weight is set to its id. The Name and Note fields are passed mandatory 1,
        // and Colour is passed 0.
        db().insertWebfromFields(Arrays.asList(field(nid, 1, "Name", "textfield", 1, false),
                field(nid, 2, "Colour", "select", 0, false), field(nid, 3, "Note", "textfield", 1, false)));
        // Both options are tied to field 2, so only Colour gets choices: key "1" with "Red" and
        // key "2" with "Blue".
        db().insertWebfromFieldskeyValueOptions(Arrays.asList(option(nid, 2, "1", "Red"), option(nid, 2, "2", "Blue")));
    }

    static WebformBean field(int nid, int id, String name, String type, int mandatory, boolean multiple) {
        WebformBean bean = new WebformBean();
        bean.setNodeId(nid);
        bean.setFieldId(id);
        bean.setFieldName(name);
        bean.setFieldType(type);
        bean.setDefaultValue("");
        bean.setIsMandatory(mandatory);
        bean.setWeight(id);
        bean.setIsMultipleSelect(multiple);
        return bean;
    }

    static WebformKeyValueBean option(int nid, int fieldId, String key, String value) {
        WebformKeyValueBean bean = new WebformKeyValueBean();
        bean.setNid(nid);
        bean.setFieldId(fieldId);
        bean.setKey(key);
        bean.setValue(value);
        return bean;
    }

    /** Starts the app from its launcher entry, on bottom tab `tab`, and returns the home screen. */
    static HomePageActivity home(int tab) {
        Context context = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        // The launcher class name is looked up from the MAIN/LAUNCHER entry for this package, and
        // the first match is used.
        String launcher = context.getPackageManager().queryIntentActivities(main, 0).get(0).activityInfo.name;
        // Running only create is enough for the launcher to record the Intent it starts. The home
        // screen is then built from that Intent and fully set up.
        Activity start = Robolectric.buildActivity(LauncherActivity.class, new Intent(main).setClassName(context, launcher)
                .putExtra("bottom_pos", tab)).create().get();
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class, shadowOf(start).getNextStartedActivity()).setup().get();
        // Idling runs any work posted during setup before the home screen is returned.
        ShadowLooper.idleMainLooper();
        return home;
    }

    /** Opens the activity that `from` started last, as the system would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity removes the Intent it returns, so one start can be taken by next
        // only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // A missing Intent and an Intent for another class both fail, and the Intent (null when
        // nothing started) goes into the message.
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("expected " + type.getSimpleName() + ", got " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        // Searches top-level fragments and one level of their children, in manager order.
        // Fragments nested deeper are not reached.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return type.cast(fragment);
            for (Fragment child : fragment.getChildFragmentManager().getFragments()) {
                if (type.isInstance(child)) return type.cast(child);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The shown view whose text (or, when empty, hint) starts with `text`, or null. */
    static TextView find(View root, String text) {
        // Any view that is not VISIBLE hides its whole subtree, so nothing under a GONE or
        // INVISIBLE parent matches.
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView) {
            TextView view = (TextView) root;
            // Empty text falls back to the hint, so an empty input matches by its placeholder. The
            // test is a prefix match, so "Col" finds "Colour".
            if (String.valueOf(view.getText().length() > 0 ? view.getText() : view.getHint()).startsWith(text)) return view;
        }
        if (root instanceof ViewGroup) {
            // The search is depth first in child order, so the first match in layout order wins.
            for (int k = 0; k < ((ViewGroup) root).getChildCount(); k++) {
                TextView found = find(((ViewGroup) root).getChildAt(k), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    static TextView find(Activity activity, String text) {
        waitFor(() -> find(activity.getWindow().getDecorView(), text) != null);
        // The tree is searched again after the wait because the condition only reports whether a
        // match exists.
        return find(activity.getWindow().getDecorView(), text);
    }

    /** Taps the shown text as a user would: a list row through its list, else the nearest clickable view. */
    static void click(Activity activity, String text) {
        click(activity.getWindow().getDecorView(), text);
    }

    static void click(View root, String text) {
        waitFor(() -> find(root, text) != null);
        View view = find(root, text);
        // This is reached when waitFor gave up before the text appeared.
        if (view == null) throw new AssertionError("no \"" + text + "\" shown");
        // Climbs from the matched view toward the root and stops at the first view that is a list
        // row or is clickable.
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            // The list check comes before the clickable check, so a row goes through
            // performItemClick and the list's listener gets its position and id.
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                break;
            }
            if (v.isClickable()) {
                v.performClick();
                break;
            }
        }
        // If no view on the path qualifies, nothing is clicked. The looper is idled either way, so
        // any click's posted work runs before returning.
        ShadowLooper.idleMainLooper();
    }

    /** Types into the input under the field label `label`. */
    static void type(Activity activity, String label, String text) {
        ((TextView) ((ViewGroup) find(activity, label).getParent()).getChildAt(1)).setText(text);
    }

    /** Waits for work that screens do on their own threads. */
    static void waitFor(BooleanSupplier done) {
        // Polls up to 500 times, 20 ms apart, so about 10 seconds at most. On timeout it simply
        // returns, so callers such as click must check again themselves.
        for (int k = 0; k < 500 && !done.getAsBoolean(); k++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as an unchecked exception, because BooleanSupplier
                // callers declare none.
                throw new RuntimeException(e);
            }
            // Idling after each sleep lets results posted from other threads update the views the
            // condition reads.
            ShadowLooper.idleMainLooper();
        }
    }
}
