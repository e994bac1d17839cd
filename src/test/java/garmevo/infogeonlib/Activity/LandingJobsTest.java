/*
 * Drives the home tab of HomePageActivity under Robolectric after a sign-in through the
 * HomeTestBase helpers, then checks what the landing fragment shows and which screens or services
 * it starts. The helpers here do three jobs: they lay out lists so rows exist, they advance the
 * main looper in 50 ms steps while drawing so animations run, and they feed a finger drag as touch
 * events. Each test seeds the database or preferences either before the activity is built, or
 * after it and then sends one of the fragment's PROCESS_RESPONSE broadcasts and idles the looper
 * so the matching receiver reloads its section. Started activities and services are read back from
 * Robolectric's shadows and are never run.
 */
package garmevo.infogeonlib.Activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.synnapps.carouselview.CarouselView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import garmevo.infogeonlib.POJO.ContentListDataBean;
import garmevo.infogeonlib.POJO.RewardsDataBean;
import garmevo.infogeonlib.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// The Home tab from the app's start against the stand-in backend.
@RunWith(RobolectricTestRunner.class)
public class LandingJobsTest extends HomeTestBase {

    /** Signs in as Asha with the stand-in's modules stored (and more, as mid, chid, name, completed). */
    HomePageActivity homeWithModules(String... more) throws Exception {
        // The modules are stored after the log-in but before home(next) builds the activity, so
        // the first load of the home tab can already count and list them.
        Intent next = logIn(ASHA, ASHA_PASSWORD);
        storeModules(more);
        return home(next).get();
    }

    /**
     * Most assertions look inside this fragment root rather than the whole activity, because the
     * other pages of the pager are in the same window.
     */
    static View tab(HomePageActivity home) {
        return find(home, LandingHomeFragmentRedesign.class).getView();
    }

    /** The texts of a list's rows, laid out as on the screen. */
    static List<String> shown(RecyclerView list, int textId) {
        // Measuring with spec 0 (UNSPECIFIED) and laying out at 720x4000 makes the RecyclerView
        // bind its rows, so getChildCount is non-zero; only rows that fit in those 4000 pixels are
        // read.
        list.measure(0, 0);
        list.layout(0, 0, 720, 4000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(textId);
            // A hidden text is recorded as "" rather than skipped, so an index from indexOf on the
            // result still matches getChildAt on the list.
            texts.add(text.getVisibility() == View.VISIBLE ? text.getText().toString() : "");
        }
        return texts;
    }

    /** Lets n frames pass (50 ms each), drawing the screen, so slides and animations run on. */
    static void frames(Activity activity, int n) {
        // One 720x1280 canvas is reused for every frame; each pass moves the looper clock on by 50
        // ms and then draws the window, so 20 frames cover one second of animation.
        Canvas frame = new Canvas(Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < n; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            activity.getWindow().getDecorView().draw(frame);
        }
    }

    /** A finger on view at (x, y) moving by (dx, dy) in ten steps, then lifted. */
    static void drag(View view, float x, float y, float dx, float dy) {
        // Every event shares down time t and moves come 20 ms apart, the up at t+220; with dx=-600
        // the moves reach x-60, x-120 and so on to x-600, in the view's own coordinates.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    @Test
    public void homeTabGreetsByNameAndShowsWhatTheFlagsTurnOn() throws Exception {
        // Signs in with the default modules only, so the channel list holds just the channels the
        // sign-in stored.
        HomePageActivity home = homeWithModules();
        final View tab = tab(home);
        Toolbar toolbar = tab.findViewById(R.id.tabanim_toolbar);
        assertEquals("Home", toolbar.getTitle().toString());
        // The greeting is filled in after the view appears, so the check waits for text beginning
        // with H before matching it.
        waitFor(() -> ((TextView) tab.findViewById(R.id.welcome_msg)).getText().toString().startsWith("H"));
        // The greeting is one of four phrasings, so the assertion accepts any of them with the
        // name in place.
        assertTrue(((TextView) tab.findViewById(R.id.welcome_msg)).getText().toString()
                .matches("Hi Asha, glad you're here\\.|Hello Asha, let's get things done\\.|Hi Asha, what's next\\?|Hello Asha, glad you're back\\."));
        // content is on: leaderboard, discussion and the channels the stand-in sent, each with its module
        assertEquals(View.VISIBLE, tab.findViewById(R.id.leaderboardLL).getVisibility());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.discussionLL).getVisibility());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.channels_linearLayout).getVisibility());
        // The count of channels proves each stored channel that has a module is listed.
        assertEquals(2, ((RecyclerView) tab.findViewById(R.id.channels_recView)).getAdapter().getItemCount());
        // Clicks every ImageButton in the toolbar rather than one by id; the navigation button
        // among them opens the drawer.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        // The drawer slides in over time, so one second of frames passes before its state is read.
        frames(home, 20);
        assertTrue(((DrawerLayout) home.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));
        // nothing fills the dashboard row, so it shows nothing
        assertEquals(View.GONE, tab.findViewById(R.id.channles_cardview).getVisibility());
        // the profile turns the Insights row on: the next start shows it
        waitFor(() -> prefs.getInt("garmevo_insights", 0) == 1);
        // A second HomePageActivity is built so the tab reads the preference on creation; the
        // first instance is not checked for the Insights row.
        assertEquals(View.VISIBLE, tab(home(new Intent(home, HomePageActivity.class)).get()).findViewById(R.id.dataLL).getVisibility());
    }

    @Test
    public void pagerCardsCountAndOpenTheirLists() throws Exception {
        // module 25 belongs to no stored channel: no list shows it, so no count has it
        final HomePageActivity home = homeWithModules("23", "11", "Store safety", "1717600000", "25", "99", "Old module", "1717600000");
        View tab = tab(home);
        ViewPager pager = tab.findViewById(R.id.pager);
        // Three pages: the content page, ReportsFragment at index 1 and LeadsFragment at index 2.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.tabDots).getVisibility());
        assertTrue(((LandingHomeFragmentRedesign.ViewPagerAdapter) pager.getAdapter()).getItem(1) instanceof ReportsFragment);
        assertTrue(((LandingHomeFragmentRedesign.ViewPagerAdapter) pager.getAdapter()).getItem(2) instanceof LeadsFragment);
        final View content = find(home, ContentFragment.class).getView();
        // The module count is filled in asynchronously; 3 includes module 23 but not module 25,
        // whose channel was never stored.
        waitFor(() -> ((TextView) content.findViewById(R.id.module_count)).getText().toString().equals("3"));
        // Module 23 is marked completed and module 25 is left out of every count, which yields a
        // completed count of 1.
        assertEquals("1", ((TextView) content.findViewById(R.id.completed_count)).getText().toString());
        content.findViewById(R.id.modulesLL).performClick();
        Intent all = shadowOf(home).getNextStartedActivity();
        assertEquals(ModuleAllListActivity.class.getName(), all.getComponent().getClassName());
        // The default here is true, so a false result proves the extra was set to false and not
        // simply missing.
        assertFalse(all.getBooleanExtra("completed", true));
        content.findViewById(R.id.completedLL).performClick();
        // The opposite default of false proves the completed list is asked for explicitly.
        assertTrue(shadowOf(home).getNextStartedActivity().getBooleanExtra("completed", false));
    }

    @Test
    public void searchBoldsTheMatchOpensTheResultAndBackClearsIt() throws Exception {
        HomePageActivity home = homeWithModules();
        final View tab = tab(home);
        // The search button swaps the tab into search mode, which shows the search bar.
        tab.findViewById(R.id.search_button).performClick();
        assertEquals(View.VISIBLE, tab.findViewById(R.id.account_top_view).getVisibility());
        ((EditText) tab.findViewById(R.id.ed_account_search)).setText("welcome");
        final RecyclerView results = tab.findViewById(R.id.home_list_view);
        // The search runs after the text changes, so the check waits until an adapter exists and a
        // row with the channel name is on screen.
        waitFor(() -> results.getAdapter() != null && shown(results, R.id.channelName).contains("Welcome to Company Example"));
        View row = results.getChildAt(shown(results, R.id.channelName).indexOf("Welcome to Company Example"));
        TextView name = row.findViewById(R.id.channelName);
        Spanned text = (Spanned) name.getText();
        // The first colour span must cover 0 to 7, exactly the seven letters of the case-folded
        // match at the start of the name.
        ForegroundColorSpan span = text.getSpans(0, text.length(), ForegroundColorSpan.class)[0];
        assertEquals(0, text.getSpanStart(span));
        assertEquals(7, text.getSpanEnd(span));
        row.performClick();
        Intent module = shadowOf(home).getNextStartedActivity();
        assertEquals(ModuleDocumentsDetailsActivity.class.getName(), module.getComponent().getClassName());
        // The row is a module result, so the tap opens the module details with its mid.
        assertEquals("21", module.getStringExtra("mid"));
        // The back button in search mode empties the query, shows the normal home view again and
        // hides the search bar.
        tab.findViewById(R.id.im_back_button).performClick();
        assertEquals("", ((EditText) tab.findViewById(R.id.ed_account_search)).getText().toString());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.home_overallView).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.account_top_view).getVisibility());
    }

    @Test
    public void pinsListTheirTargetsRouteATapAndDropPinsWhoseTargetIsGone() throws Exception {
        Intent next = logIn(ASHA, ASHA_PASSWORD);
        storeModules();
        // Pin type "0" points at channel 11, type "1" at modules 21 and 99; no stored module has
        // id 99.
        db.insertMyPinsData("11", "0");
        db.insertMyPinsData("21", "1");
        db.insertMyPinsData("99", "1");
        HomePageActivity home = home(next).get();
        final RecyclerView pins = tab(home).findViewById(R.id.mypins_listview);
        // The list settles at two rows because the pin to module 99 has no target to show.
        waitFor(() -> pins.getAdapter() != null && pins.getAdapter().getItemCount() == 2);
        List<String> names = shown(pins, R.id.myPinName);
        assertTrue(names.contains("Onboarding"));
        assertTrue(names.contains("Welcome to Company Example"));
        // The database also drops that pin, leaving two rows instead of the three inserted.
        assertEquals(2, db.getAllPinDataCount());
        // A channel pin routes to ChannelDetailsActivity with its chid, unlike a module pin.
        pins.getChildAt(names.indexOf("Onboarding")).performClick();
        Intent channel = shadowOf(home).getNextStartedActivity();
        assertEquals(ChannelDetailsActivity.class.getName(), channel.getComponent().getClassName());
        assertEquals("11", channel.getStringExtra("chid"));
    }

    @Test
    public void dismissedHomeCardStaysAwayUntilTheNextWindow() throws Exception {
        // Signs in without extra modules; the home image card is visible on the first load.
        HomePageActivity home = signIn().get();
        AHBottomNavigation bar = home.findViewById(R.id.bottom_navigation);
        View card = tab(home).findViewById(R.id.home_image_cardview);
        assertEquals(View.VISIBLE, card.getVisibility());
        // The clear button hides the card at once and, as the later checks need, records when it
        // was dismissed.
        tab(home).findViewById(R.id.msg_clear).performClick();
        assertEquals(View.GONE, card.getVisibility());
        // back on the tab within the same window: still away
        bar.getViewAtPosition(1).performClick();
        bar.getViewAtPosition(0).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, card.getVisibility());
        // dismissed a day ago: back from 06:00 on
        prefs.edit().putLong("home_image_clear_timestamp", System.currentTimeMillis() / 1000 - 86400).commit();
        bar.getViewAtPosition(1).performClick();
        bar.getViewAtPosition(0).performClick();
        ShadowLooper.idleMainLooper();
        // The card returns from 06:00 on, so the expected state depends on the clock: at 05:59 it
        // is still gone, at 06:00 visible.
        assertEquals(new Date().getHours() > 5 ? View.VISIBLE : View.GONE, card.getVisibility());
    }

    @Test
    public void swipingAPinLeftDeletesIt() throws Exception {
        Intent next = logIn(ASHA, ASHA_PASSWORD);
        storeModules();
        // One channel pin, so the list ends with a single row to swipe.
        db.insertMyPinsData("11", "0");
        HomePageActivity home = home(next).get();
        final RecyclerView pins = tab(home).findViewById(R.id.mypins_listview);
        waitFor(() -> pins.getChildCount() == 1);
        View row = pins.getChildAt(0);
        // Starts 20 pixels inside the row's right edge at its vertical middle and drags left by
        // the full row width, far enough to count as a swipe away.
        drag(pins, row.getWidth() - 20, row.getTop() + row.getHeight() / 2f, -row.getWidth(), 0);
        // The swipe-away animation and the delete it triggers need a second of frames before the
        // database is checked.
        frames(home, 20);
        assertEquals(0, db.getAllPinDataCount());
        // With the last pin gone the whole pins card is hidden, not left empty.
        assertEquals(View.GONE, tab(home).findViewById(R.id.pins_cardview).getVisibility());
    }

    @Test
    public void pullToRefreshSyncsAndTheSpinnerStopsOnTheRefreshBroadcast() throws Exception {
        HomePageActivity home = signIn().get();
        // Two seconds of frames let the start-up work finish before the service queue is drained.
        frames(home, 40);
        ShadowApplication app = shadowOf(home.getApplication());
        // Drains the services started at start-up so the list read after the pull holds only what
        // the refresh started.
        while (app.getNextStartedService() != null) {
        }
        SwipeRefreshLayout swipe = tab(home).findViewById(R.id.swipe_refresh_layout);
        // A 600-pixel downward drag from near the top is far enough to trigger the pull.
        drag(swipe, 200, 20, 0, 600);
        // the spinner slides into place; Robolectric moves it but never tells the view its slide ended
        for (int i = 0; i < swipe.getChildCount(); i++) {
            if (swipe.getChildAt(i).getClass().getSimpleName().equals("CircleImageView")) {
                // The spinner's class is private to SwipeRefreshLayout, so its onAnimationEnd is
                // called by reflection; that ends the slide and lets the layout notify its refresh
                // listener.
                ReflectionHelpers.callInstanceMethod(swipe.getChildAt(i), "onAnimationEnd");
            }
        }
        assertTrue(swipe.isRefreshing());
        List<String> started = new ArrayList<>();
        // Drains every service the refresh started, recording its short class name.
        for (Intent service; (service = app.getNextStartedService()) != null; ) {
            started.add(service.getComponent().getShortClassName());
            if (service.getComponent().getClassName().equals(DownloadContentService.class.getName())) {
                // The content download must be asked for channels, modules, module documents and
                // HTML all at once.
                assertTrue(service.getBooleanExtra("channel", false) && service.getBooleanExtra("module", false)
                        && service.getBooleanExtra("module_docs", false) && service.getBooleanExtra("HTML", false));
            }
        }
        // containsAll allows extra services; the message prints the whole list if one of the four
        // is missing.
        assertTrue(started.toString(), started.containsAll(Arrays.asList("garmevo.infogeonlib.Activity.ConnectionPushDataToSever",
                "garmevo.infogeonlib.Activity.DownloadService", "garmevo.infogeonlib.Activity.DownloadContentService",
                "garmevo.infogeonlib.Activity.DownloadLeadService")));
        // what the downloads send when they are done
        home.sendBroadcast(new Intent(LandingHomeFragmentRedesign.HomeRefreshRequestReceiver.PROCESS_RESPONSE).addCategory(Intent.CATEGORY_DEFAULT));
        ShadowLooper.idleMainLooper();
        // Idling delivers the broadcast, and the receiver stops the spinner.
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void broadcastsReloadTheCarouselTheSectionsAndTheRewards() throws Exception {
        HomePageActivity home = homeWithModules();
        final View tab = tab(home);
        // Lets start-up finish so later broadcasts are not mixed with the first load.
        frames(home, 40);
        // a second home file arrived
        JSONArray images = new JSONArray(prefs.getString("home_images", "[]"));
        images.put(new JSONObject().put("fid", "902").put("filemime", "image/gif").put("url", "https://apps.company.example/files/home-1.png").put("entity_id", "0"));
        prefs.edit().putString("home_images", images.toString()).commit();
        // The image receiver rebuilds the carousel from the updated preference.
        home.sendBroadcast(new Intent(LandingHomeFragmentRedesign.HomeImageRequestReceiver.PROCESS_RESPONSE).addCategory(Intent.CATEGORY_DEFAULT));
        ShadowLooper.idleMainLooper();
        // The page count goes up by one from the single file stored at sign-in.
        assertEquals(2, ((CarouselView) tab.findViewById(R.id.carouselHomeView)).getPageCount());
        // a pull stored a module of a channel that had none
        db.insertContentsBulkData(Arrays.asList(channel("14", "Sales Skills")));
        storeModules("24", "14", "Closing a sale", "0");
        // The refresh receiver reloads the sections from the database, so the new channel joins
        // the list, now 3 instead of 2.
        home.sendBroadcast(new Intent(LandingHomeFragmentRedesign.HomeRefreshRequestReceiver.PROCESS_RESPONSE).addCategory(Intent.CATEGORY_DEFAULT));
        ShadowLooper.idleMainLooper();
        assertEquals(3, ((RecyclerView) tab.findViewById(R.id.channels_recView)).getAdapter().getItemCount());
        // the reward pull stored two new rewards
        db.insertRewardsData(Arrays.asList(reward("5", "First form"), reward("6", "First lead")));
        // The reward receiver reads a Success extra of 1; the count is then read from the
        // database.
        home.sendBroadcast(new Intent(LandingHomeFragmentRedesign.RewardListReceiver.PROCESS_RESPONSE).addCategory(Intent.CATEGORY_DEFAULT).putExtra("Success", 1));
        // The count is set asynchronously after the broadcast, so the check waits for "2".
        waitFor(() -> ((TextView) tab.findViewById(R.id.rewards_count)).getText().toString().equals("2"));
        assertEquals(View.VISIBLE, tab.findViewById(R.id.rewards_cardview).getVisibility());
    }

    @Test
    public void rankComesFromTheCachedLeaderboard() throws Exception {
        Intent next = logIn(ASHA, ASHA_PASSWORD);
        // the cached leaderboard of group "All" (77): Asha is second on page 1
        db.insertLeaderboardData("77", "{\"leaderboard_updated\":1717600000,\"leaderboard\":{\"1\":{\"score\":\"40\",\"rank\":\"2\",\"leaders\":[]}}}");
        HomePageActivity home = home(next).get();
        LandingHomeFragmentRedesign landing = find(home, LandingHomeFragmentRedesign.class);
        // Rank 2 is shown as the image view, with the rank text hidden.
        assertEquals(View.VISIBLE, landing.getView().findViewById(R.id.userRankIV).getVisibility());
        assertEquals(View.GONE, landing.getView().findViewById(R.id.userRankTv).getVisibility());
        assertEquals("40", landing.userScore);
        // the leaderboard download stored a new board
        db.insertLeaderboardData("77", "{\"leaderboard_updated\":1717700000,\"leaderboard\":{\"1\":{\"score\":\"30\",\"rank\":\"7\",\"leaders\":[]}}}");
        frames(home, 40);
        // The receiver rereads the stored board when sent with Success 1.
        home.sendBroadcast(new Intent(LandingHomeFragmentRedesign.LeaderboardRequestReceiver.PROCESS_RESPONSE).addCategory(Intent.CATEGORY_DEFAULT).putExtra("Success", 1));
        ShadowLooper.idleMainLooper();
        // Rank 7 is shown as text and the image is hidden, the opposite of rank 2.
        assertEquals("7", ((TextView) landing.getView().findViewById(R.id.userRankTv)).getText().toString());
        assertEquals(View.GONE, landing.getView().findViewById(R.id.userRankIV).getVisibility());
        // A rank of "NA" is written into the text view unchanged.
        landing.setUserRank("NA");
        assertEquals("NA", ((TextView) landing.getView().findViewById(R.id.userRankTv)).getText().toString());
    }

    static RewardsDataBean reward(String id, String title) {
        // Builds a reward worth 10 points, created now in epoch seconds.
        RewardsDataBean reward = new RewardsDataBean();
        reward.setId(id);
        reward.setTitle(title);
        reward.setPoints("10");
        reward.setCreated_time(String.valueOf(System.currentTimeMillis() / 1000));
        return reward;
    }

    static ContentListDataBean channel(String chid, String name) {
        // Builds a channel row with weight "2"; all other fields are left unset.
        ContentListDataBean channel = new ContentListDataBean();
        channel.setChid(chid);
        channel.setChannel_name(name);
        channel.setChannel_weight("2");
        return channel;
    }

    @Test
    public void oneNewRewardIsAGiftToUnboxSeveralACardToOpen() throws Exception {
        Intent next = logIn(ASHA, ASHA_PASSWORD);
        // A single new reward makes the home screen show a dialog with an unbox button.
        db.insertRewardsData(Arrays.asList(reward("5", "First form")));
        HomePageActivity home = home(next).get();
        // The dialog appears after the rewards load, so the check waits until it is showing.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.unbox_giftTV).performClick();
        Intent awards = shadowOf(home).getNextStartedActivity();
        // Unboxing opens the profile screen, marked as coming from home.
        assertEquals(ProfileActivityTab.class.getName(), awards.getComponent().getClassName());
        assertTrue(awards.getBooleanExtra("fromHome", false));

        // A second stored reward makes two, so the next home screen shows the rewards card with
        // its count instead of the dialog.
        db.insertRewardsData(Arrays.asList(reward("6", "First lead")));
        final HomePageActivity again = home(new Intent(home, HomePageActivity.class)).get();
        waitFor(() -> ((TextView) tab(again).findViewById(R.id.rewards_count)).getText().toString().equals("2"));
        // The rewards card also opens the profile screen with fromHome set.
        tab(again).findViewById(R.id.rewards_cardview).performClick();
        assertTrue(shadowOf(again).getNextStartedActivity().getBooleanExtra("fromHome", false));
    }
}
