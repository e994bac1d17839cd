/*
 * Checks the Home tab's content sections and the Download Manager screen, starting the home
 * activity on tab 0 over the content that ContentTestBase provides. Carousel pages are put into
 * the "home_images" preference as JSON, with a matching file written under files(...).
 * RecyclerView rows are read by forcing a measure and layout before asking for a view holder.
 * Background loads are awaited with waitFor on adapter counts or text, and taps are checked
 * through the extras of the next started activity.
 */
package garmevo.infogeonlib.Activity;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.ui.PlayerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import garmevo.infogeonlib.R;

import static garmevo.infogeonlib.Activity.ModuleJobsTest.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// The Home tab's content cards and the Download Manager, from the app's start.
@RunWith(RobolectricTestRunner.class)
public class HomeContentTest extends ContentTestBase {

    /**
     * Returns the root view of the LandingHomeFragmentRedesign page hosted by the home activity,
     * using the inherited page helper.
     */
    private View homeTab(HomePageActivity home) {
        return page(home, LandingHomeFragmentRedesign.class).getView();
    }

    /**
     * measure(0, 0) passes UNSPECIFIED specs and layout gives a 2000x4000 box, so the RecyclerView
     * binds its rows. Without this, findViewHolderForAdapterPosition returns null for rows that
     * are not yet laid out, and itemView then throws NullPointerException.
     */
    private static View item(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 2000, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** One home carousel page, as the profile stores it and DownloadImageService saves its file. */
    private void homeImage(String fid, String mime, String mid, String ext, int bytes) throws Exception {
        // A one-element JSON array with fid, filemime and entity_id; entity_id is the id the
        // carousel opens as mid, and "0" is used in the video test.
        prefs().edit().putString("home_images", new JSONArray().put(new JSONObject().put("fid", fid)
                .put("filemime", mime).put("entity_id", mid)).toString()).commit();
        // The file is named fid plus ext and holds bytes copies of 'x': new char[bytes] starts as
        // NUL characters and replace turns each into 'x', so bytes = 10 gives "xxxxxxxxxx".
        write(files(fid + "." + ext), new String(new char[bytes]).replace('\0', 'x'));
    }

    @Test
    public void aCarouselImageWithAModuleOpensTheModule() throws Exception {
        homeImage("h1", "image/png", "21", "png", 10);
        HomePageActivity home = home(0);
        // Tapping the image must start ModuleDocumentsDetailsActivity with mid equal to the page's
        // entity_id.
        homeTab(home).findViewById(R.id.carouselHomeView).findViewById(R.id.homeImageView).performClick();
        Intent module = shadowOf(home).getNextStartedActivity();
        assertEquals(ModuleDocumentsDetailsActivity.class.getName(), module.getComponent().getClassName());
        assertEquals("21", module.getStringExtra("mid"));
    }

    @Test
    public void aCarouselVideoPlaysFullScreenWithoutTiming() throws Exception {
        homeImage("h2", "video/mp4", "0", "mp4", 2048);
        HomePageActivity home = home(0);
        homeTab(home).findViewById(R.id.carouselHomeView).findViewById(R.id.homeFullScreenView).performClick();
        // open builds the VideoPlayerActivity that the home started, and its player must be loaded
        // with the saved h2.mp4 path.
        ActivityController<VideoPlayerActivity> screen = open(home, VideoPlayerActivity.class);
        PlayerView player = screen.get().findViewById(R.id.my_video_view);
        assertEquals(files("h2.mp4").getPath(), player.getPlayer().getCurrentMediaItem().playbackProperties.uri.toString());
        screen.get().onBackPressed();
        assertTrue(screen.get().isFinishing());
        // Back finishes the player, and pause, stop and destroy run its teardown.
        // getAllContentJsonByType("2", "") is checked afterwards and must still be empty.
        screen.pause().stop().destroy();
        assertTrue(db.getAllContentJsonByType("2", "").isEmpty());
    }

    @Test
    public void channelCardsShowTheirShareDoneAndOpenTheChannel() {
        HomePageActivity home = home(0);
        RecyclerView channels = homeTab(home).findViewById(R.id.channels_recView);
        // Channels load in the background, so the test waits until the adapter exists and holds
        // all three channels before reading a row.
        waitFor(() -> channels.getAdapter() != null && channels.getAdapter().getItemCount() == 3);
        View knowledge = item(channels, 1);
        assertEquals("Product Knowledge", text(knowledge, R.id.channel_name));
        // Row 1 is built from the seeded content, and tapping its topLL must start a screen with
        // chid "12".
        assertEquals("50% Done", text(knowledge, R.id.channel_percent));
        assertEquals("2 Modules", text(knowledge, R.id.channel_modules));
        knowledge.findViewById(R.id.topLL).performClick();
        assertEquals("12", shadowOf(home).getNextStartedActivity().getStringExtra("chid"));
    }

    @Test
    public void latestModulesShowTheNewestThreeAndOpenTheModule() {
        // Marks document 50 as viewed before the home starts; the row at position 1 then reads
        // 100% Done instead of the 50% seen in the channel test.
        db.updateModulesDocumentsViewed("50", "1");
        HomePageActivity home = home(0);
        RecyclerView latest = homeTab(home).findViewById(R.id.modules_recView);
        waitFor(() -> latest.getAdapter() != null && latest.getAdapter().getItemCount() == 3);
        assertEquals("Welcome to Company Example", text(item(latest, 0), R.id.module_name));
        View pens = item(latest, 1);
        assertEquals("Product Knowledge", text(pens, R.id.channel_name));
        assertEquals("100% Done", text(pens, R.id.percent_completed));
        assertEquals("Closing a Sale", text(item(latest, 2), R.id.module_name));
        pens.findViewById(R.id.parent_layout).performClick();
        assertEquals("22", shadowOf(home).getNextStartedActivity().getStringExtra("mid"));
    }

    @Test
    public void moreOpensEveryModuleOfTheLastSixtyDays() {
        HomePageActivity home = home(0);
        View tab = homeTab(home);
        // The "+1 More" text is read from latestModMore, while the tap goes to a different view,
        // latest_mod_more.
        waitFor(() -> text(tab, R.id.latestModMore).equals("+1 More"));
        tab.findViewById(R.id.latest_mod_more).performClick();
        ModuleTopListActivity list = follow(home, ModuleTopListActivity.class);
        RecyclerView modules = list.findViewById(R.id.recyclerview);
        // The full list holds 4 modules: the three on the Home tab plus the one counted by "+1
        // More".
        assertEquals(4, modules.getAdapter().getItemCount());
        // as on the screen: every row shows, its bar as high as the row's grey bar, not the list
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, modules.getChildCount());
        // getChildCount is 4 above, so each of the 4 adapter rows is attached and is checked here.
        for (int i = 0; i < 4; i++) {
            View row = modules.getChildAt(i);
            assertEquals(row.findViewById(R.id.module_full_View).getHeight(), row.findViewById(R.id.module_partial_View).getLayoutParams().height);
        }
        View last = item(modules, 3);
        assertEquals("Objection Handling", text(last, R.id.module_name));
        // The fourth row is Objection Handling at 0% Done, and its tap must start a screen with
        // mid "25".
        assertEquals("0% Done", text(last, R.id.percent_completed));
        last.findViewById(R.id.parent_layout).performClick();
        assertEquals("25", shadowOf(list).getNextStartedActivity().getStringExtra("mid"));
    }

    @Test
    public void downloadManagerListsTheKeptDocumentsAndDeletesOne() throws Exception {
        // One PDF in files and one HTML5 folder for id 82 are the two documents the manager must
        // list.
        write(files("81.pdf"), "%PDF");
        write(new File(html5("82"), "index.html"), "<html></html>");
        HomePageActivity home = home(0);
        ((ListView) home.findViewById(R.id.left_drawer)).performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        DocumentDownloadManagerActivity manager = follow(home, DocumentDownloadManagerActivity.class);
        RecyclerView list = manager.findViewById(R.id.recyclerview);
        assertEquals(2, list.getAdapter().getItemCount());
        View tour = item(list, 1);
        assertEquals("Welcome tour", text(tour, R.id.docName));
        assertEquals("Welcome to Company Example", text(tour, R.id.moduleName));
        // Delete asks for confirmation, and the positive button of the latest AlertDialog confirms
        // it.
        tour.findViewById(R.id.deleteText).performClick();
        ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Removal is asynchronous, so the test waits for one remaining row. Then the html5 folder
        // is gone while 81.pdf is untouched, so only the chosen document was deleted.
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertFalse(html5("82").exists());
        assertTrue(files("81.pdf").exists());
        assertEquals("File deleted.", ShadowToast.getTextOfLatestToast());
    }
}
