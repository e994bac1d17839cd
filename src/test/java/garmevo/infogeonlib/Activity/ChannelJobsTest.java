/*
 * Covers the home screen's Channels tab: which channels are listed and which appear in the
 * carousel, opening a channel by row or by carousel image, pinning, word search, and pull to
 * refresh both offline and online. Each test reaches the tab through the home screen built by the
 * base class, reads rows after forcing the list's layout, and waits on the adapter count wherever
 * results come from background work.
 */
package garmevo.infogeonlib.Activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.synnapps.carouselview.CarouselView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

import garmevo.infogeonlib.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// The Channels tab, from the app's start.
@RunWith(RobolectricTestRunner.class)
public class ChannelJobsTest extends ContentTestBase {

    /**
     * Without a measure and layout pass the list creates no view holders, and
     * findViewHolderForAdapterPosition would return null.
     */
    private static View listRow(View tab, int position) {
        RecyclerView list = tab.findViewById(R.id.accounts_list_view);
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static int count(View tab) {
        return ((RecyclerView) tab.findViewById(R.id.accounts_list_view)).getAdapter().getItemCount();
    }

    @Test
    public void channelsWithModulesAreListedUnderACarouselOfTheFirstThree() {
        View tab = channelsTab(home(1));
        // "Archive" has no module
        assertEquals(3, count(tab));
        View first = listRow(tab, 0);
        assertEquals("Onboarding", text(first, R.id.channelName));
        assertEquals("Onboarding for everyone", text(first, R.id.channelDesc));
        // Module counts read as "N Modules": 1 for Onboarding and 2 for the row after it.
        assertEquals("1 Modules", text(first, R.id.channelModules));
        assertEquals("2 Modules", text(listRow(tab, 1), R.id.channelModules));
        CarouselView carousel = tab.findViewById(R.id.carouselView);
        // The carousel holds the first three channels, and its first page labels itself "1/3".
        assertEquals(3, carousel.getPageCount());
        assertEquals("1/3", text(carousel, R.id.channelModules));
    }

    @Test
    public void aRowOrACarouselImageOpensTheChannel() {
        HomePageActivity home = home(1);
        View tab = channelsTab(home);
        listRow(tab, 1).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(ChannelDetailsActivity.class.getName(), open.getComponent().getClassName());
        // The channel id is passed as "chid": "12" for row 1, and "11" for the carousel's first
        // image.
        assertEquals("12", open.getStringExtra("chid"));
        tab.findViewById(R.id.carouselView).findViewById(R.id.channelImage).performClick();
        assertEquals("11", shadowOf(home).getNextStartedActivity().getStringExtra("chid"));
    }

    @Test
    public void aChannelIsPinnedFromItsRowAndUnpinnedOnItsScreen() {
        HomePageActivity home = home(1);
        // Channel pins are kept under "0"; the pin button on the channel screen removes the same
        // entry the row added.
        listRow(channelsTab(home), 0).findViewById(R.id.channelPinIcon).performClick();
        assertTrue(db.getContentPinInfo("0").containsKey("11"));
        listRow(channelsTab(home), 0).performClick();
        ChannelDetailsActivity channel = follow(home, ChannelDetailsActivity.class);
        channel.findViewById(R.id.pin_button).performClick();
        assertFalse(db.getContentPinInfo("0").containsKey("11"));
    }

    @Test
    public void searchKeepsChannelsHoldingEveryWordAndBackClearsIt() {
        View tab = channelsTab(home(1));
        tab.findViewById(R.id.search_button).performClick();
        // The search bar is visible only while searching and is hidden again by back.
        assertEquals(View.VISIBLE, tab.findViewById(R.id.account_top_view).getVisibility());
        EditText search = tab.findViewById(R.id.ed_account_search);
        // "west" is a tag of Product Knowledge, "product" a word of its name
        search.setText("west product");
        // Search results arrive off the main thread, so the count is awaited; each word has to
        // match the channel's name or its tags.
        waitFor(() -> count(tab) == 1);
        assertEquals("Product Knowledge", text(listRow(tab, 0), R.id.channelName));
        // "selling" is in neither the name nor the tags of Product Knowledge, so no channel is
        // left.
        search.setText("west selling");
        waitFor(() -> count(tab) == 0);
        tab.findViewById(R.id.im_back_button).performClick();
        waitFor(() -> count(tab) == 3);
        assertEquals(View.GONE, tab.findViewById(R.id.account_top_view).getVisibility());
    }

    @Test
    public void pullToRefreshStartsTheContentPullAndTheChannelBroadcastReloads() throws Exception {
        HomePageActivity home = home(1);
        View tab = channelsTab(home);
        SwipeRefreshLayout swipe = tab.findViewById(R.id.swipe_refresh_layout);
        // Offline, a pull stops refreshing at once and starts no download.
        pull(swipe);
        assertFalse(swipe.isRefreshing());
        // The no-network message is posted to the main looper, so the looper is run before the
        // message is looked for.
        ShadowLooper.idleMainLooper();
        assertTrue(shows(home.getWindow().getDecorView(), "Please turn on your Wi-Fi or Mobile Data for continue."));

        setOnline(true);
        pull(swipe);
        // Online, the pull starts DownloadContentService asking for channels, modules, module
        // documents and HTML together.
        Intent pull = started(home, DownloadContentService.class);
        assertTrue(pull.getBooleanExtra("channel", false) && pull.getBooleanExtra("module", false)
                && pull.getBooleanExtra("module_docs", false) && pull.getBooleanExtra("HTML", false));
        // what the pull stores, then its broadcast
        db.insertContentsBulkData(Arrays.asList(channel("15", "Service", "care", "4")));
        db.insertModulesData(Arrays.asList(module("26", "15", "Returns", "care", NOW)));
        home.sendBroadcast(new Intent(ChannelListFragment.ChannelRequestReceiver.PROCESS_RESPONSE).putExtra("Success", 1));
        // A channel is listed only once it has a module, so both rows are inserted before the
        // broadcast; the list then grows from 3 to 4.
        waitFor(() -> count(tab) == 4);
        assertFalse(swipe.isRefreshing());
    }
}
