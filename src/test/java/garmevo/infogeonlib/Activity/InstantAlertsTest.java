/*
 * Exercises the instant alerts: the Home tab's alerts row, the list screen's rows with their
 * unread count and bell, muting from both screens, one alert's message screen with read marking
 * and a reply written to Firebase Realtime Database, and pull-to-refresh against the backend. Each
 * test starts the backend, logs in and opens a database handle, and most seed one alert with three
 * messages through openList before opening the list from the home screen. The list's controller is
 * kept so a test can pause and resume the list to make it reload after changes made on the alert
 * screen.
 */
package garmevo.infogeonlib.Activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import backend.StandInBackend;
import garmevo.infogeonlib.DatabaseHandler.GarvezoDatabaseHandler;
import garmevo.infogeonlib.POJO.InstantAlertBean;
import garmevo.infogeonlib.POJO.InstantAlertDataBean;
import garmevo.infogeonlib.R;

import static garmevo.infogeonlib.Activity.AlertsDriver.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

// The instant alerts list from the Home tab, one alert's screen, and the refresh from the stand-in.
@RunWith(RobolectricTestRunner.class)
public class InstantAlertsTest {

    /**
     * The discussion token links the alert to its messages and names the Realtime Database path a
     * reply is read back from.
     */
    private static final String FEED = "alert-301-91";
    private StandInBackend backend;
    /**
     * Set by openList; tests pause and resume it to make the list reload.
     */
    private ActivityController<InstantAlertsActivity> listScreen;
    private GarvezoDatabaseHandler db;

    @After
    public void letBackgroundWorkEnd() throws Exception {
        HomeTestBase.endTasks();
    }

    /**
     * The backend must run before logIn, which goes through the login against it.
     */
    @Before
    public void start() throws Exception {
        backend = StandInBackend.start();
        logIn();
        db = new GarvezoDatabaseHandler(RuntimeEnvironment.getApplication());
    }

    /** Alert 1 as an earlier pull stored it, with two of today's messages unread and one of yesterday read. */
    private void seed() {
        InstantAlertBean alert = new InstantAlertBean();
        alert.setAlertId("1");
        alert.setDiscussion_token(FEED);
        alert.setTitle("Green Mart");
        db.insertAllInstantAlerts(new ArrayList<>(Arrays.asList(alert)));
        // c0 is stamped two days back and carries a viewed time, so it is neither unread nor
        // today's; c1 and c2 have viewed time "0", which the tests count as the two unread and the
        // two responses for today.
        long now = System.currentTimeMillis();
        db.insertAllInstantAlertData(new ArrayList<>(Arrays.asList(message("c0", "Shelf 2 empty", now - 86400000L * 2, "123"),
                message("c1", "Shelf 4 empty", now - 1000, "0"), message("c2", "Shelf 5 empty", now / 1000, "0"))));
    }

    private static InstantAlertDataBean message(String chatId, String text, long time, String viewed) {
        InstantAlertDataBean bean = new InstantAlertDataBean();
        bean.setFirebaseId(FEED);
        bean.setChatId(chatId);
        bean.setMessage(text);
        bean.setTime(String.valueOf(time));
        bean.setType("exceptions");
        bean.setUid("3");
        bean.setViewedTime(viewed);
        return bean;
    }

    /**
     * Seeding comes before the home screen opens, so its alerts row has something to show; the tap
     * must ask for the alerts list, whose controller is kept in listScreen.
     */
    private InstantAlertsActivity openList() {
        seed();
        HomePageActivity home = home();
        home.findViewById(R.id.instant_alertLL).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(InstantAlertsActivity.class.getName(), next.getComponent().getClassName());
        listScreen = Robolectric.buildActivity(InstantAlertsActivity.class, next).setup();
        return listScreen.get();
    }

    /**
     * A RecyclerView binds no view holders until it is laid out, so a measure and a fixed 480 by
     * 2000 layout are forced before looking up the row.
     */
    private static View row(InstantAlertsActivity alerts, int position) {
        RecyclerView list = alerts.findViewById(R.id.lvExp);
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Compares icons by the drawable resource they were created from, which the Robolectric shadow
     * records.
     */
    private static int icon(View view, int id) {
        return shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * setRefreshing(true) only shows the spinner and does not call the listener, so the private
     * listener field is read by reflection and called directly; if the library renames it,
     * getDeclaredField throws.
     */
    private static void pullToRefresh(InstantAlertsActivity alerts) throws Exception {
        SwipeRefreshLayout swipe = alerts.findViewById(R.id.swipe_refresh_layout);
        swipe.setRefreshing(true);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    @Test
    public void homeRowOpensTheAlertsWithTodaysResponsesUnreadCountAndBell() {
        // Row 0 is the seeded alert: two unread messages and the bell of an alert that is not
        // muted.
        View row = row(openList(), 0);
        assertEquals("Green Mart", text(row, R.id.name));
        assertEquals("2 responses for today", text(row, R.id.responseCount));
        assertEquals("2", text(row, R.id.notifCount));
        assertEquals(R.drawable.ic_notification, icon(row, R.id.ivNotification));
    }

    // the start's content download stores the server's alerts, and the Home tab's row shows them
    @Test
    public void theStartsContentDownloadStoresTheAlertsAndTheHomeRowShows() throws Exception {
        // The content download needs a network.
        setOnline(true);
        HomePageActivity home = home();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);   // the Home tab listens for its refresh from 1.5 s on
        runContentDownload();
        waitFor(() -> home.findViewById(R.id.instant_alertLL).getVisibility() == View.VISIBLE);
        home.findViewById(R.id.instant_alertLL).performClick();
        // The backend's content gives two alerts.
        assertEquals(2, ((RecyclerView) follow(home, InstantAlertsActivity.class).findViewById(R.id.lvExp)).getAdapter().getItemCount());
    }

    @Test
    public void withoutAlertsTheHomeRowIsHiddenAndTheListSaysSo() {
        // Nothing is seeded here, so the home row stays hidden and the list, built without an
        // intent, shows its empty message.
        assertEquals(View.GONE, home().findViewById(R.id.instant_alertLL).getVisibility());
        InstantAlertsActivity alerts = Robolectric.buildActivity(InstantAlertsActivity.class).setup().get();
        TextView empty = alerts.findViewById(android.R.id.empty);
        assertEquals("You are yet to receive alerts.", empty.getText().toString());
        assertEquals(View.VISIBLE, alerts.findViewById(R.id.empty_view).getVisibility());
    }

    @Test
    public void bellMutesAndUnmutesTheAlert() {
        View row = row(openList(), 0);
        // Each tap flips both the icon and the stored mute status, "1" when muted and "0" when
        // not.
        row.findViewById(R.id.ivNotification).performClick();
        assertEquals(R.drawable.ic_mute, icon(row, R.id.ivNotification));
        assertEquals("1", db.getAllInstantAlerts("").get(0).getMuteStatus());
        row.findViewById(R.id.ivNotification).performClick();
        assertEquals(R.drawable.ic_notification, icon(row, R.id.ivNotification));
        assertEquals("0", db.getAllInstantAlerts("").get(0).getMuteStatus());
    }

    @Test
    public void tappingAnAlertOpensItsScreen() {
        InstantAlertsActivity alerts = openList();
        row(alerts, 0).performClick();
        InstantAlertDetailsActivity details = follow(alerts, InstantAlertDetailsActivity.class);
        assertEquals("Green Mart", details.getSupportActionBar().getTitle().toString());
        // All three seeded messages are listed, read ones included.
        assertEquals(3, ((ListView) details.findViewById(R.id.alertMessagesListView)).getAdapter().getCount());
    }

    @Test
    public void alertScreenListsTheMessagesMarksThemReadAndSendsAReply() throws Exception {
        InstantAlertsActivity alerts = openList();
        row(alerts, 0).performClick();
        InstantAlertDetailsActivity details = follow(alerts, InstantAlertDetailsActivity.class);
        ListView messages = details.findViewById(R.id.alertMessagesListView);
        // c0 is listed first and c2 last.
        assertEquals("Shelf 2 empty", ((InstantAlertDataBean) messages.getItemAtPosition(0)).getMessage());
        assertEquals("Shelf 5 empty", ((InstantAlertDataBean) messages.getItemAtPosition(2)).getMessage());
        // Opening the alert's screen marks all its messages read.
        assertEquals(0, db.getUnreadAlertCount(FEED));

        ((EditText) details.findViewById(R.id.etReply)).setText("Restocked");
        details.findViewById(R.id.btnSend).performClick();
        // The reply is added to the list at once as the fourth row, credited to "You".
        assertEquals(4, messages.getAdapter().getCount());
        View reply = messages.getAdapter().getView(3, null, messages);
        assertEquals("Restocked", text(reply, android.R.id.text1));
        assertEquals("You, ", text(reply, android.R.id.text2).substring(0, 5));
        // A one-element array, because the anonymous listener can only capture effectively final
        // locals.
        final Object[] feed = new Object[1];
        FirebaseDatabase.getInstance().getReference("InstantAlerts/" + FEED + "/7").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                feed[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        // Runs the listener's callback before the stored value is read.
        ShadowLooper.idleMainLooper();
        // The node under the feed path holds the sent message as its first child, checked for
        // text, type and the user id "7".
        Map<String, Object> sent = (Map<String, Object>) ((Map<String, Object>) feed[0]).values().iterator().next();
        assertEquals("Restocked", sent.get("message"));
        assertEquals("reply", sent.get("type"));
        assertEquals("7", sent.get("uid"));

        // back on the list: nothing unread, and the reply is no response
        listScreen.pause().resume();
        View row = row(alerts, 0);
        assertEquals(View.GONE, row.findViewById(R.id.notifCount).getVisibility());
        assertEquals("2 responses for today", text(row, R.id.responseCount));
    }

    @Test
    public void muteOnTheAlertScreenIsTheAlertsMuteState() {
        InstantAlertsActivity alerts = openList();
        row(alerts, 0).performClick();
        InstantAlertDetailsActivity details = follow(alerts, InstantAlertDetailsActivity.class);
        View bell = details.findViewById(R.id.ivMute);
        assertEquals(R.drawable.ic_notification, shadowOf(((ImageView) bell).getDrawable()).getCreatedFromResId());
        bell.performClick();
        assertEquals(R.drawable.ic_mute, shadowOf(((ImageView) bell).getDrawable()).getCreatedFromResId());
        // The mute is stored on the alert found by its discussion token.
        assertEquals("1", db.getAllInstantAlerts(FEED).get(0).getMuteStatus());
        listScreen.pause().resume();
        assertEquals(R.drawable.ic_mute, icon(row(alerts, 0), R.id.ivNotification));
    }

    @Test
    public void pullToRefreshStoresTheServersAlertsAndStops() throws Exception {
        InstantAlertsActivity alerts = openList();
        // The alert is muted first, so the refresh can be checked for keeping the mute.
        row(alerts, 0).findViewById(R.id.ivNotification).performClick();
        pullToRefresh(alerts);
        final SwipeRefreshLayout swipe = alerts.findViewById(R.id.swipe_refresh_layout);
        final RecyclerView list = alerts.findViewById(R.id.lvExp);
        // The refresh must end with the spinner stopped and the "Updated" toast, and the list
        // replaced by the backend's two alerts.
        waitFor(() -> !swipe.isRefreshing());
        assertEquals("Updated", ShadowToast.getTextOfLatestToast());
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Green Mart: shelf empty", text(row(alerts, 0), R.id.name));
        assertEquals("City Foods: price mismatch", text(row(alerts, 1), R.id.name));
        // the refresh keeps the mute state the user chose
        assertEquals(R.drawable.ic_mute, icon(row(alerts, 0), R.id.ivNotification));
    }

    @Test
    public void failedRefreshStopsTheSpinnerAndKeepsTheList() throws Exception {
        InstantAlertsActivity alerts = openList();
        // With the sessions expired the refresh fails; the spinner still stops and the one seeded
        // alert stays listed.
        backend.expireSessions();
        pullToRefresh(alerts);
        final SwipeRefreshLayout swipe = alerts.findViewById(R.id.swipe_refresh_layout);
        waitFor(() -> !swipe.isRefreshing());
        assertEquals(1, ((RecyclerView) alerts.findViewById(R.id.lvExp)).getAdapter().getItemCount());
        assertEquals("Green Mart", text(row(alerts, 0), R.id.name));
    }
}
