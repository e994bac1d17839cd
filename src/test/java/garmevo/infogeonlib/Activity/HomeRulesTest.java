/*
 * Checks the home screen's feature rules: which bottom tabs, drawer rows and screens each
 * combination of the three stored flag characters and each role gives, how the landing search
 * narrows and marks results over several words, and how the in-app update refuses a downloaded
 * APK. Most tests go through storedLogin, which rewrites the shared preferences and starts the
 * launcher offline, so each case builds a new home screen from the same stored keys. The update
 * test instead logs in through the login screen against the backend.
 */
package garmevo.infogeonlib.Activity;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import garmevo.infogeonlib.POJO.ModuleDocumentsDataBean;
import garmevo.infogeonlib.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// The rules the home jobs rest on: tabs and drawer rows by feature flags and role, the search over
// several words, and the in-app update's refusals.
@RunWith(RobolectricTestRunner.class)
public class HomeRulesTest extends HomeTestBase {

    /**
     * Sets the active network to a connected Wi-Fi info, or to none when offline; the app reads
     * connectivity through this manager.
     */
    void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** A stored login with these flags ("values") and role, opened from the launcher while offline. */
    HomePageActivity storedLogin(String values, String role) {
        // Splits the flag string into its three stored parts, so "101" gives content "1",
        // reporting "0" and leads "1"; an empty string stores three empty parts instead of calling
        // substring, which would throw.
        prefs.edit().putBoolean("already_login", true).putBoolean("is_first_time", false).putString("uid", "7")
                .putString("values", values).putString("role", role).putString("content", values.isEmpty() ? "" : values.substring(0, 1))
                .putString("reporting", values.isEmpty() ? "" : values.substring(1, 2))
                .putString("leads", values.isEmpty() ? "" : values.substring(2)).commit();
        // The network is turned off before the launcher starts, so the home screen opens with no
        // active network.
        setOnline(false);
        // Builds the launcher intent as the system would and resolves its class from the first
        // activity the package manager lists for it.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        main.setClassName(context, context.getPackageManager().queryIntentActivities(main, 0).get(0).activityInfo.name);
        // The launcher only has to be created: the intent it asks to start is the one the home
        // screen is then built and set up with.
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class,
                shadowOf(Robolectric.buildActivity(LauncherActivity.class, main).create().get()).getNextStartedActivity()).setup().get();
        // Runs work the home screen posted during setup, so tabs and drawer are in place before
        // the caller checks them.
        ShadowLooper.idleMainLooper();
        return home;
    }

    @Test
    public void bottomTabsForEachFlagCombination() {
        // Each case is the flag string, then the expected tab titles in order: the first character
        // adds Channels, the second Reports and the third Leads, and an empty string behaves like
        // "000".
        String[][] cases = {
                {"000", "Home"}, {"", "Home"},
                {"001", "Home", "Leads"}, {"010", "Home", "Reports"}, {"011", "Home", "Reports", "Leads"},
                {"100", "Home", "Channels"}, {"101", "Home", "Channels", "Leads"}, {"110", "Home", "Channels", "Reports"},
                {"111", "Home", "Channels", "Reports", "Leads"}};
        Map<String, Class<?>> pages = new HashMap<>();
        pages.put("Home", LandingHomeFragmentRedesign.class);
        pages.put("Channels", ChannelListFragment.class);
        pages.put("Reports", PeriodicReportActivity.class);
        pages.put("Leads", LeadsActivity.class);
        for (String[] tabs : cases) {
            HomePageActivity home = storedLogin(tabs[0], "2");
            AHBottomNavigation bar = home.findViewById(R.id.bottom_navigation);
            FragmentPagerAdapter adapter = (FragmentPagerAdapter) ((ViewPager) home.findViewById(R.id.view_pager)).getAdapter();
            // The flag string is the failure message; one title follows it in the array, so for
            // "101" three tabs are expected.
            assertEquals(tabs[0], tabs.length - 1, bar.getItemsCount());
            assertEquals(tabs[0], tabs.length - 1, adapter.getCount());
            for (int i = 1; i < tabs.length; i++) {
                // Index i - 1 because index 0 of each case holds the flags; the bar's title and
                // the pager's page at the same position must match.
                assertEquals(tabs[0], tabs[i], bar.getItem(i - 1).getTitle(home));
                assertEquals(tabs[0], pages.get(tabs[i]), adapter.getItem(i - 1).getClass());
            }
        }
    }

    @Test
    public void drawerRowsForEachFlagCombinationAndRoleOpenTheirScreens() {
        // With the reporting flag set the leads flag adds no row, which is why "011" and "111"
        // reuse the "010" and "110" lists.
        Map<String, List<String>> rowsByFlags = new HashMap<>();
        rowsByFlags.put("000", Arrays.asList("Home", "FAQs(Beta)", "Logout"));
        rowsByFlags.put("", Arrays.asList("Home", "FAQs(Beta)", "Logout"));
        rowsByFlags.put("001", Arrays.asList("Home", "Accounts", "Users", "FAQs(Beta)", "Logout"));
        rowsByFlags.put("010", Arrays.asList("Home", "Accounts", "Drafts", "Outbox", "Codes", "Users", "FAQs(Beta)", "Logout"));
        rowsByFlags.put("011", rowsByFlags.get("010"));
        rowsByFlags.put("100", Arrays.asList("Home", "Download Manager", "Users", "Leaderboard", "FAQs(Beta)", "Logout"));
        rowsByFlags.put("101", Arrays.asList("Home", "Accounts", "Download Manager", "Users", "Leaderboard", "FAQs(Beta)", "Logout"));
        rowsByFlags.put("110", Arrays.asList("Home", "Accounts", "Drafts", "Outbox", "Codes", "Download Manager", "Users",
                "Leaderboard", "FAQs(Beta)", "Logout"));
        rowsByFlags.put("111", rowsByFlags.get("110"));
        Map<String, Class<?>> screens = new HashMap<>();
        screens.put("Home", HomePageActivity.class);
        screens.put("Accounts", AccountsNewActivity.class);
        screens.put("Drafts", DraftFormListActivity.class);
        screens.put("Outbox", OutBoxListActivity.class);
        screens.put("Codes", SalesCodeSearchActivity.class);
        screens.put("Download Manager", DocumentDownloadManagerActivity.class);
        screens.put("Users", UserSearchActivity.class);
        screens.put("Leaderboard", ProfileActivityTab.class);
        screens.put("FAQs(Beta)", ConverseActivity.class);
        // HashMap order is not fixed, so the flag cases run in no set order; each builds its own
        // home screen, so none depends on another.
        for (Map.Entry<String, List<String>> flags : rowsByFlags.entrySet()) {
            // Users is a row for company admins (role 4) and group admins (role 8) only
            for (String role : new String[]{"4", "8", "2"}) {
                // A copy is needed: Arrays.asList lists are fixed-size, so remove would throw, and
                // some lists are shared between two keys.
                List<String> expected = new ArrayList<>(flags.getValue());
                if (role.equals("2")) {
                    expected.remove("Users");
                }
                HomePageActivity home = storedLogin(flags.getKey(), role);
                assertEquals(flags.getKey() + " role " + role, expected, rows(home));
                // "0*" matches both "000" and the empty string.
                if (flags.getKey().matches("0*")) {
                    continue;   // drawerRowsStillWorkWithEveryFeatureOff opens these rows
                }
                // storedLogin left the device offline; the rows are tapped with a network.
                setOnline(true);
                for (String row : expected) {
                    // next consumes the intent each tap asked for, so every row is checked only
                    // against the screen it opened itself.
                    tapRow(home, row);
                    if (row.equals("Logout")) {
                        assertTrue(dialogText().contains("Are you sure you want to log-out?"));
                        // Cancelling keeps the home screen open for the rows that follow Logout.
                        tapDialog("Cancel");
                    } else {
                        assertEquals(flags.getKey() + " role " + role + " row " + row, screens.get(row).getName(), next(home));
                    }
                }
            }
        }
    }

    @Test
    public void searchOverSeveralWordsKeepsWhatMatchesEveryWordAndMarksEach() throws Exception {
        // Stores module 21, "Welcome to Company Example", under channel 11, and module 22, "Pens
        // and Paper", under channel 12.
        storeModules();
        db.insertContentsBulkData(Arrays.asList(LandingJobsTest.channel("11", "Onboarding"), LandingJobsTest.channel("12", "Product Knowledge")));
        // A document in module 21 whose name shares the word "welcome" with that module.
        ModuleDocumentsDataBean tour = new ModuleDocumentsDataBean();
        tour.setMdid("33");
        tour.setMid("21");
        tour.setDocid("52");
        tour.setDoc_name("Welcome tour");
        tour.setDoc_type("html5");
        tour.setEntity_type("doc");
        db.insertModulesDocumentsData(Arrays.asList(tour));
        HomePageActivity home = storedLogin("111", "4");
        LandingHomeFragmentRedesign landing = find(home, LandingHomeFragmentRedesign.class);
        // The search field only becomes usable after the search button is tapped.
        landing.getView().findViewById(R.id.search_button).performClick();
        EditText search = landing.getView().findViewById(R.id.ed_account_search);
        final RecyclerView results = landing.getView().findViewById(R.id.home_list_view);

        search.setText("welcome");
        waitFor(() -> results.getAdapter() != null && results.getAdapter().getItemCount() == 4);
        // The module and the document each match, and each comes under its own heading row, which
        // has no channel name and so shows as an empty string.
        assertEquals(Arrays.asList("", "Welcome to Company Example", "", "Welcome tour"), LandingJobsTest.shown(results, R.id.channelName));
        // later words are case-blind too; each result keeps its group's heading
        search.setText("Welcome Company");
        // Only the module name holds both words; the document drops out together with its heading.
        waitFor(() -> results.getAdapter().getItemCount() == 2);
        assertEquals(Arrays.asList("", "Welcome to Company Example"), LandingJobsTest.shown(results, R.id.channelName));
        assertEquals("Modules", ((TextView) results.getChildAt(0).findViewById(R.id.homeHeaderText)).getText().toString());
        // The same words order in reverse keeps only the document.
        search.setText("welcome tour");
        waitFor(() -> LandingJobsTest.shown(results, R.id.channelName).equals(Arrays.asList("", "Welcome tour")));

        // a double space between the words: both are marked
        search.setText("welcome  company");
        waitFor(() -> LandingJobsTest.shown(results, R.id.channelName).equals(Arrays.asList("", "Welcome to Company Example")));
        // Row 1 is the module under the heading at row 0.
        Spanned name = (Spanned) ((TextView) results.getChildAt(1).findViewById(R.id.channelName)).getText();
        List<Integer> marked = new ArrayList<>();
        for (ForegroundColorSpan span : name.getSpans(0, name.length(), ForegroundColorSpan.class)) {
            marked.add(name.getSpanStart(span));
            marked.add(name.getSpanEnd(span));
        }
        // In "Welcome to Company Example" the spans 0–7 and 11–18 cover "Welcome" and "Company";
        // containsAll lets other spans exist as well.
        assertTrue(marked.toString(), marked.containsAll(Arrays.asList(0, 7, 11, 18)));
        // a lone space lists everything, with nothing marked
        search.setText(" ");
        // More than four rows means results beyond the "welcome" matches are listed.
        waitFor(() -> results.getAdapter().getItemCount() > 4);
        assertFalse(((TextView) results.getChildAt(1).findViewById(R.id.channelName)).getText() instanceof Spanned);
        // Closes the search so the landing screen leaves search mode.
        landing.getView().findViewById(R.id.im_back_button).performClick();
    }

    @Test
    public void drawerRowsStillWorkWithEveryFeatureOff() {
        // With every flag off and role 2 the drawer holds only Home, FAQs(Beta) and Logout.
        HomePageActivity home = storedLogin("000", "2");
        setOnline(true);
        tapRow(home, "Home");
        assertEquals(HomePageActivity.class.getName(), next(home));
        tapRow(home, "FAQs(Beta)");
        assertEquals(ConverseActivity.class.getName(), next(home));
        tapRow(home, "Logout");
        assertTrue(dialogText().contains("Are you sure you want to log-out?"));
        tapDialog("Cancel");
    }

    // the first start after the login, made offline: nothing can be downloaded, the tabs show all the same
    @Test
    public void firstStartOfflineShowsTheTabs() {
        // Only the whole flag string is stored, none of its three parts, and the is_first_time key
        // is not written.
        prefs.edit().putBoolean("already_login", true).putString("uid", "7").putString("values", "111").commit();
        setOnline(false);
        // Built directly, without the launcher, as the first start right after login.
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, home.findViewById(R.id.layoutProgressBar).getVisibility());
        // Four tabs, the same count storedLogin gives for "111".
        assertEquals(4, ((AHBottomNavigation) home.findViewById(R.id.bottom_navigation)).getItemsCount());
    }

    @Test
    public void inAppUpdateRefusesAnOlderVersionAndAnApkSignedByAnotherKey() throws Exception {
        logIn(ASHA, ASHA_PASSWORD);
        final AppUpdatesCheckActivity updater = Robolectric.buildActivity(AppUpdatesCheckActivity.class).setup().get();
        // The first check is made before any newer release is offered.
        updater.findViewById(R.id.checkUpdatesId).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertTrue(texts(ShadowToast.getLatestToast().getView()).contains("No updates available."));
        // The backend now offers release 2, "1.1"; the finally block puts back 1, "1.0" so later
        // tests start from the first release.
        backend.release(2, "1.1");
        try {
            updater.findViewById(R.id.checkUpdatesId).performClick();
            // The second check must queue exactly one download before the file is taken.
            waitFor(() -> shadowOf((DownloadManager) updater.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount() == 1);
            File apk = HomeJobsTest.download(updater);
            // this device's app is not signed with the key of the server's APK
            updater.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
            ShadowLooper.idleMainLooper();
            // After the completed download is handled the APK file is deleted and no install
            // screen is asked for.
            assertFalse(apk.exists());
            assertNull(shadowOf(updater).getNextStartedActivity());
        } finally {
            backend.release(1, "1.0");
        }
    }
}
