/*
 * Drives the accounts screens and the code search screen end to end under Robolectric, starting
 * from the home activity with the network shadowed as unavailable, so the screens are left with
 * only the rows seeded into the app database before each test. seed sets the login and first-run
 * flags in shared preferences, then stores two accounts, two profile fields, per-account field
 * values, three code-search headers and three code rows through the same insert methods the pulls
 * use. Tests move the way a user would, through drawer rows, tiles, pins and search boxes; they
 * capture each started Intent from the shadowed activity and build the next screen from it with
 * open. Lists that fill asynchronously are polled with waitFor, and the two @After methods end
 * background work and reset the static home search text between tests.
 */
package garmevo.infogeonlib.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import garmevo.infogeonlib.DatabaseHandler.GarvezoDatabaseHandler;
import garmevo.infogeonlib.POJO.AccounProfileFieldBean;
import garmevo.infogeonlib.POJO.AccountProfileFieldDataBean;
import garmevo.infogeonlib.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// Accounts and code search, from the app's start, on data stored as the pulls store it.
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    /**
     * Opened fresh in seed over the Robolectric application; tests use it both to add rows, such
     * as a pin, and to check what the screens wrote.
     */
    private GarvezoDatabaseHandler db;

    @After
    public void letBackgroundWorkEnd() throws Exception {
        HomeTestBase.endTasks();
    }

    @After
    public void clearHomeSearch() {
        // the Home tab keeps its search text in a static field, as a running app would
        LandingHomeFragmentRedesign.homeSearchStr = "";
    }

    @Before
    public void seed() {
        Context context = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the activities built later in the test already see these
        // values.
        context.getSharedPreferences("garvezo", Context.MODE_PRIVATE).edit().putBoolean("already_login", true)
                .putBoolean("is_first_time", false).putString("values", "111").putString("content", "1")
                .putString("reporting", "1").putString("leads", "1").putString("code_values_pulled_time", "1700000000").commit();
        db = new GarvezoDatabaseHandler(context);
        List<Map<String, String>> accounts = new ArrayList<>();
        accounts.add(account("g-1", "11", "Acme Stores"));
        accounts.add(account("g-2", "12", "Beta Traders"));
        // Account ids 11 and 12 are what the profile values and pins below refer to, while guids
        // g-1 and g-2 are what the detail screen receives in its Intent.
        db.insertAccountsData(accounts, new ArrayList<String>());
        // a text field, and an option field with two options (one row per option, as the pull stores it)
        db.insertAccountProfileFieldData(Arrays.asList(field("5", "Notes", "0", "2", "0", ""),
                field("6", "Segment", "1", "1", "61", "Retail"), field("6", "Segment", "1", "1", "62", "Wholesale")),
                new ArrayList<Integer>());
        // Acme (11) gets a Notes text and option 62 of Segment with an empty value string; Beta
        // (12) gets only Notes, which is why Beta's details later list a single field.
        db.insertAccountProfileFieldUserData(Arrays.asList(value("v-1", "5", "0", "11", "Pays on time"),
                value("v-2", "6", "62", "11", ""), value("v-3", "5", "0", "12", "New")));
        // Each code row below is keyed by these header ids, so key "2" holds the Name column.
        db.insertCodeSearchHeaderData(Arrays.asList(map("header_id", "1", "header_label", "Code", "weight", "0"),
                map("header_id", "2", "header_label", "Name", "weight", "1"), map("header_id", "3", "header_label", "Pack", "weight", "2")));
        // The values are chosen for the word search test: Red and 10 appear in different columns
        // of different rows, and code 300 has no Pack text at all.
        db.insertCodeSearchValues(Arrays.asList(map("1", "100", "2", "Red 10mm bolt", "3", "red 10 pack"),
                map("1", "200", "2", "Red washer", "3", "10 pack"), map("1", "300", "2", "Blue 10mm bolt", "3", "")));
        // offline: the screens work from the database only
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /**
     * Turns alternating key and value arguments into a HashMap; an odd count would throw on the
     * last key.
     */
    private static HashMap<String, String> map(String... pairs) {
        HashMap<String, String> map = new HashMap<>();
        for (int k = 0; k < pairs.length; k += 2) {
            map.put(pairs[k], pairs[k + 1]);
        }
        return map;
    }

    private static Map<String, String> account(String guid, String id, String name) {
        return map("guid", guid, "account_id", id, "account_name", name, "city", "Pune");
    }

    private static AccounProfileFieldBean field(String id, String name, String options, String weight, String valueId, String value) {
        AccounProfileFieldBean bean = new AccounProfileFieldBean();
        bean.setProfile_field_id(id);
        bean.setProfile_field_name(name);
        bean.setProfile_field_option(options);
        bean.setProfile_status("1");
        bean.setProfile_field_weight(weight);
        bean.setProfile_value_id(valueId);
        bean.setProfile_value(value);
        return bean;
    }

    private static AccountProfileFieldDataBean value(String guid, String fieldId, String valueId, String accountId, String value) {
        AccountProfileFieldDataBean bean = new AccountProfileFieldDataBean();
        bean.setField_guid(guid);
        bean.setField_id(fieldId);
        bean.setField_value_id(valueId);
        bean.setAccount_id(accountId);
        bean.setField_value(value);
        bean.setField_status("1");
        return bean;
    }

    /** Runs the main looper until the condition holds (background threads post their results to it). */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls up to 250 times, each time sleeping 20 ms of real time for other threads and
        // advancing the paused main looper by 20 ms, about five seconds in all. The final assert
        // makes a timeout fail the test instead of letting it continue with the condition still
        // false.
        for (int k = 0; k < 250 && !condition.call(); k++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(condition.call());
    }

    private static HomePageActivity home() {
        Context context = RuntimeEnvironment.getApplication();
        // setup runs create, start, resume and visible, so the views and fragments exist before
        // anything is clicked.
        return Robolectric.buildActivity(HomePageActivity.class, new Intent(context, HomePageActivity.class)).setup().get();
    }

    private static Intent drawerRow(HomePageActivity home, int row) {
        ListView drawer = home.findViewById(R.id.left_drawer);
        // Clicks the drawer row by its position, then idles the main looper for 400 ms so that
        // posted or delayed click handling runs before the started Intent is read; the result is
        // null if nothing was started.
        drawer.performItemClick(null, row, row);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        return shadowOf(home).getNextStartedActivity();
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // Checks the Intent's target class before building it, so a wrong navigation fails here
        // with both class names in the message.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static CharSequence title(Activity activity) {
        return ((Toolbar) activity.findViewById(R.id.tabanim_toolbar)).getTitle();
    }

    @Test
    public void accountsFromDrawerAndReportsTileListSearchAndOpenTheAccount() throws Exception {
        HomePageActivity home = home();
        assertEquals(AccountsNewActivity.class.getName(), drawerRow(home, 1).getComponent().getClassName());
        // Having checked that drawer row 1 leads to the accounts list, the test opens that list
        // from the accountsLL tile instead.
        home.findViewById(R.id.accountsLL).performClick();
        AccountsNewActivity accounts = open(AccountsNewActivity.class, shadowOf(home).getNextStartedActivity());
        ListView list = accounts.findViewById(R.id.account_listView);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Acme Stores", list.getAdapter().getItem(0));
        ((TextView) accounts.findViewById(R.id.ed_account_search)).setText("trad BETA");
        assertEquals(1, list.getAdapter().getCount());
        // Position 0 of the filtered list is Beta, so the Intent carries g-2 and not the first
        // stored account.
        list.performItemClick(null, 0, 0);
        Intent intent = shadowOf(accounts).getNextStartedActivity();
        assertEquals("g-2", intent.getStringExtra("guid"));
        AccountDetailsActivityParallaxView details = open(AccountDetailsActivityParallaxView.class, intent);
        assertEquals("Beta Traders", title(details));
        // its pin icon pins it for the Home tab (type "2", by account id) and unpins it
        details.findViewById(R.id.pin_button).performClick();
        // Pinning stores account id 12 under pin type 2, printed as {12=12}; the second click
        // removes it, leaving no pins at all.
        assertEquals("{12=12}", String.valueOf(db.getContentPinInfo("2")));
        details.findViewById(R.id.pin_button).performClick();
        assertEquals(0, db.getAllPinDataCount());
        ListView fields = details.findViewById(R.id.account_fields_listView);
        // Beta has only a Notes value stored, so Segment does not appear.
        assertEquals(1, fields.getAdapter().getCount());
        assertEquals("{field=Notes, value=New}", String.valueOf(fields.getAdapter().getItem(0)));
    }

    @Test
    public void accountFromHomePinsAndHomeSearchOpensItsDetails() throws Exception {
        // A type 2 pin for account 11 is stored before the home activity is built, so the Home tab
        // finds it when it loads.
        db.insertMyPinsData("11", "2");
        HomePageActivity home = home();
        Fragment tab = null;
        // Finds the Home tab among the fragments the activity attached; the waitFor below requires
        // both the adapter count and a laid-out child, because performClick needs a real child
        // view.
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof LandingHomeFragmentRedesign) tab = fragment;
        }
        final View view = tab.getView();
        final RecyclerView pins = view.findViewById(R.id.mypins_listview);
        waitFor(() -> pins.getAdapter() != null && pins.getAdapter().getItemCount() == 1 && pins.getChildCount() == 1);
        pins.getChildAt(0).performClick();
        AccountDetailsActivityParallaxView details = open(AccountDetailsActivityParallaxView.class, shadowOf(home).getNextStartedActivity());
        assertEquals("Acme Stores", title(details));
        ListView fields = details.findViewById(R.id.account_fields_listView);
        // Acme's Segment shows Wholesale, the option text of value id 62, even though the stored
        // value string is empty.
        assertEquals("{field=Segment, value=Wholesale}", String.valueOf(fields.getAdapter().getItem(0)));
        assertEquals("{field=Notes, value=Pays on time}", String.valueOf(fields.getAdapter().getItem(1)));

        view.findViewById(R.id.search_button).performClick();
        ((TextView) view.findViewById(R.id.ed_account_search)).setText("acme");
        final RecyclerView results = view.findViewById(R.id.home_list_view);
        // a group header "Accounts", then the account
        waitFor(() -> results.getAdapter() != null && results.getChildCount() == 2);
        // Child 0 is the Accounts group header, so child 1 is the account itself.
        results.getChildAt(1).performClick();
        assertEquals("g-1", shadowOf(home).getNextStartedActivity().getStringExtra("guid"));
    }

    private SalesCodeSearchActivity codes(Intent intent) throws Exception {
        SalesCodeSearchActivity codes = open(SalesCodeSearchActivity.class, intent);
        final ListView list = codes.findViewById(R.id.code_listView);
        // Later counts read this adapter, so the test waits until the screen has set it.
        waitFor(() -> list.getAdapter() != null);
        return codes;
    }

    private static int count(SalesCodeSearchActivity codes) {
        return ((ListView) codes.findViewById(R.id.code_listView)).getAdapter().getCount();
    }

    private static void search(SalesCodeSearchActivity codes, String text, int expected) throws Exception {
        ((TextView) codes.findViewById(R.id.ed_code_search)).setText(text);
        // The filtered count does not change at once when the text changes, so it is polled until
        // it equals expected.
        waitFor(() -> count(codes) == expected);
    }

    @Test
    public void codesFromTheDrawerShowTheStoredRecords() throws Exception {
        // Drawer row 4 opens code search directly, without a pos extra.
        SalesCodeSearchActivity codes = codes(drawerRow(home(), 4));
        assertEquals(3, count(codes));
        ListView list = codes.findViewById(R.id.code_listView);
        // one row per header: label, value
        TableRow name = (TableRow) ((ViewGroup) list.getAdapter().getView(0, null, list)).getChildAt(1);
        assertEquals("Name", ((TextView) name.getChildAt(0)).getHint().toString());
        assertEquals("Red 10mm bolt", ((TextView) name.getChildAt(1)).getHint().toString());
    }

    @Test
    public void searchCodesFromTheToolbar() throws Exception {
        SalesCodeSearchActivity codes = codes(drawerRow(home(), 4));
        // Runs pending main-looper work so the screen has settled before its toolbar menu action
        // is invoked.
        shadowOf(Looper.getMainLooper()).idle();
        Toolbar toolbar = codes.findViewById(R.id.tabanim_toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.search_account, 0);
        assertEquals(View.VISIBLE, codes.findViewById(R.id.code_top_view).getVisibility());
        search(codes, "bolt", 2);
        // The back button empties the search and hides the search bar, and the list returns to all
        // three codes.
        codes.findViewById(R.id.im_back_button).performClick();
        waitFor(() -> count(codes) == 3);
        assertEquals(View.GONE, codes.findViewById(R.id.code_top_view).getVisibility());
    }

    @Test
    public void aFormPicksACode() throws Exception {
        // the form screens are not in the tree: started as their caller would, for a result with "pos"
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SalesCodeSearchActivity.class).putExtra("pos", 3);
        SalesCodeSearchActivity codes = codes(intent);
        ((ListView) codes.findViewById(R.id.code_listView)).performItemClick(null, 1, 1);
        assertEquals(Activity.RESULT_OK, shadowOf(codes).getResultCode());
        assertEquals(3, shadowOf(codes).getResultIntent().getIntExtra("pos", -1));
        assertEquals("200", shadowOf(codes).getResultIntent().getStringExtra("valueId"));
        assertTrue(codes.isFinishing());
    }

    @Test
    public void aCodeMatchesWhenOneColumnHoldsAllWordsAndIsListedOnce() throws Exception {
        SalesCodeSearchActivity codes = codes(new Intent(RuntimeEnvironment.getApplication(), SalesCodeSearchActivity.class));
        // "100" holds both words in two columns, "200" only across columns, "300" lacks "red"
        search(codes, "red 10", 1);
        assertEquals("100", codes.code_adapter.getSelectedItem(0).get("1"));
        // For "10 pack", the Pack text of both 100 and 200 holds both words, and each code is
        // listed once even when several columns match, so 200 sits at position 1.
        search(codes, "10 pack", 2);
        assertEquals("200", codes.code_adapter.getSelectedItem(1).get("1"));
    }
}
