/*
 * Checks a channel's module list screen, and the info screens reached from channels, modules,
 * documents and chats, using the content the base class seeds. Rows are read from the RecyclerView
 * after forcing a layout, and list sizes come from the adapter's item count, which follows search
 * and filter results. The tests cover row text (progress, deadline, creation date, rating), pins
 * stored in the database, word search and sub-channel filtering and how both change the dashboard
 * figures, the module-reload broadcast, pull to refresh, and the info pages. Where results arrive
 * from background work, the tests wait for a condition rather than asserting at once.
 */
package garmevo.infogeonlib.Activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import garmevo.infogeonlib.POJO.ModulesDataBean;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.Util.GarvezoUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// A channel's screen and the info screens, from the app's start.
@RunWith(RobolectricTestRunner.class)
public class ChannelDetailsTest extends ContentTestBase {

    /**
     * An unlaid list creates no view holders, so the list is measured and laid out 480 wide and
     * 4000 tall so every seeded row gets one; without this, findViewHolderForAdapterPosition
     * returns null and reading itemView throws.
     */
    private static View moduleRow(ChannelDetailsActivity channel, int position) {
        RecyclerView list = channel.findViewById(R.id.recyclerview);
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * The adapter's count follows search and filter results without needing a layout pass.
     */
    private static int count(ChannelDetailsActivity channel) {
        return ((RecyclerView) channel.findViewById(R.id.recyclerview)).getAdapter().getItemCount();
    }

    @Test
    public void channelScreenShowsItsModulesWithProgressAndDeadline() {
        ChannelDetailsActivity channel = openChannel(1);
        assertEquals("Product Knowledge", text(channel, R.id.channelName));
        assertEquals("Product Knowledge for everyone", text(channel, R.id.channelDesc));
        // The dashboard figure appears after loading; 50% is the average of the two modules at 0%
        // and 100%.
        waitFor(() -> text(channel, R.id.modCompletion).equals("50%"));
        assertEquals("2", text(channel, R.id.channelModules));
        View pens = moduleRow(channel, 0);
        assertEquals("Pens and Paper", text(pens, R.id.channelName));
        assertEquals("0 % Done", text(pens, R.id.module_completion));
        assertEquals("Complete within 3 days", text(pens, R.id.module_expiry));
        // The expected text is built with the app's own date helper from a creation time 10 days
        // before NOW, so the check does not fix a date format of its own.
        assertEquals("Created on " + GarvezoUtil.getDate(String.valueOf(NOW - 10 * DAY)), text(pens, R.id.channelModules));
        View sizes = moduleRow(channel, 1);
        assertEquals("100 % Done", text(sizes, R.id.module_completion));
        // A finished module shows no deadline line.
        assertEquals(View.GONE, sizes.findViewById(R.id.module_expiry).getVisibility());
        // no feedback asked for: no rating
        assertEquals(View.GONE, sizes.findViewById(R.id.ratingBar).getVisibility());

        // Channel 0's only module carries a rating of 4, shown both as stars and as the text "4".
        View welcome = moduleRow(openChannel(0), 0);
        assertEquals(4f, ((RatingBar) welcome.findViewById(R.id.ratingBar)).getRating(), 0);
        assertEquals("4", text(welcome, R.id.channelRatingIcon));
    }

    @Test
    public void aModuleIsPinnedAndUnpinnedFromItsRow() {
        ChannelDetailsActivity channel = openChannel(1);
        // Module pins are looked up under "1", while channel pins use "0" in the Channels tab
        // tests; the second tap on the same row removes id 23 again.
        moduleRow(channel, 1).findViewById(R.id.channelPinIcon).performClick();
        assertTrue(db.getContentPinInfo("1").containsKey("23"));
        moduleRow(channel, 1).findViewById(R.id.channelPinIcon).performClick();
        assertFalse(db.getContentPinInfo("1").containsKey("23"));
    }

    @Test
    public void moduleSearchNarrowsTheListAndTheDashboard() {
        ChannelDetailsActivity channel = openChannel(1);
        // The search button reveals the search box; the two typed words keep only modules that
        // hold both.
        channel.findViewById(R.id.search_button).performClick();
        ((EditText) channel.findViewById(R.id.ed_account_search)).setText("sizes print");
        // Filtering finishes off the main thread, so the test waits for both the count and the
        // dashboard; the dashboard is recomputed from the matches, giving 100% for the single
        // finished module.
        waitFor(() -> count(channel) == 1 && text(channel, R.id.modCompletion).equals("100%"));
        assertEquals("1", text(channel, R.id.channelModules));
        // The channel card is hidden while search results are shown.
        assertEquals(View.GONE, channel.findViewById(R.id.channelCardView).getVisibility());
        // Back closes the search and restores both modules and the 50% average.
        channel.findViewById(R.id.im_back_button).performClick();
        waitFor(() -> count(channel) == 2 && text(channel, R.id.modCompletion).equals("50%"));
    }

    @Test
    public void subChannelFilterShowsTheTickedSubChannelsOnly() {
        ChannelDetailsActivity channel = openChannel(1);
        // The filter dialog has one checkbox row per sub-channel: two here, the second labelled
        // Print.
        channel.findViewById(R.id.filter_button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        LinearLayout choices = dialog.findViewById(R.id.parentLL);
        assertEquals(2, choices.getChildCount());
        CheckBox print = choices.getChildAt(1).findViewById(R.id.checkBox);
        assertEquals("Print", print.getText().toString());
        print.setChecked(true);
        // OK applies the ticked set straight away, so the count is read without waiting.
        dialog.findViewById(R.id.okTv).performClick();
        assertEquals(1, count(channel));
        assertEquals("Paper Sizes", text(moduleRow(channel, 0), R.id.channelName));

        channel.findViewById(R.id.filter_button).performClick();
        dialog = ShadowDialog.getLatestDialog();
        // Reopening the dialog shows the earlier tick kept; Clear followed by OK brings back both
        // modules.
        assertTrue(((CheckBox) ((LinearLayout) dialog.findViewById(R.id.parentLL)).getChildAt(1).findViewById(R.id.checkBox)).isChecked());
        dialog.findViewById(R.id.clearButton).performClick();
        dialog.findViewById(R.id.okTv).performClick();
        assertEquals(2, count(channel));
    }

    @Test
    public void theFilterStillAppliesAfterAReloadDropsATickedSubChannel() {
        ChannelDetailsActivity channel = openChannel(1);
        channel.findViewById(R.id.filter_button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((CheckBox) ((LinearLayout) dialog.findViewById(R.id.parentLL)).getChildAt(1).findViewById(R.id.checkBox)).setChecked(true);
        dialog.findViewById(R.id.okTv).performClick();
        // Moving Paper Sizes to sub-channel "0" and reinserting it leaves no module under Print.
        ModulesDataBean sizes = module("23", "12", "Paper Sizes", "print", NOW - 90 * DAY);
        sizes.setSub_channel_id("0");
        db.insertModulesData(Arrays.asList(sizes));
        // This is the success broadcast the module pull sends, which makes the screen reload from
        // the database.
        channel.sendBroadcast(new Intent(ChannelDetailsActivity.ModuleRequestReceiver.PROCESS_RESPONSE).putExtra("Success", 1));
        // After the reload, both modules are listed even though Print had been ticked.
        waitFor(() -> count(channel) == 2);

        channel.findViewById(R.id.filter_button).performClick();
        dialog = ShadowDialog.getLatestDialog();
        // The dialog now offers only the one remaining sub-channel, and OK still keeps both
        // modules.
        assertEquals(1, ((LinearLayout) dialog.findViewById(R.id.parentLL)).getChildCount());
        dialog.findViewById(R.id.okTv).performClick();
        assertEquals(2, count(channel));
    }

    @Test
    public void aModuleRowOpensTheModuleAndASwipeItsInfo() {
        ChannelDetailsActivity channel = openChannel(1);
        // The row at position 1 opens the module screen with that module's id "23" as the "mid"
        // extra.
        moduleRow(channel, 1).performClick();
        Intent module = shadowOf(channel).getNextStartedActivity();
        assertEquals(ModuleDocumentsDetailsActivity.class.getName(), module.getComponent().getClassName());
        assertEquals("23", module.getStringExtra("mid"));
        // Swiping row 0 through the screen's swipe controller and tapping its info action opens
        // the info screen for Pens and Paper, whose single document is counted below.
        swipeAndTapInfo(channel.findViewById(R.id.recyclerview), channel.swipeController, 0);
        ChannelModuleInfoActivity info = follow(channel, ChannelModuleInfoActivity.class);
        assertEquals("Pens and Paper", text(info, R.id.channelName));
        assertEquals("Number of documents :", text(info, R.id.modulesCountText));
        assertEquals("1", text(info, R.id.modulesCount));
    }

    @Test
    public void pullToRefreshStartsTheModulePullAndTheModuleBroadcastReloads() throws Exception {
        ChannelDetailsActivity channel = openChannel(1);
        setOnline(true);
        // The refresh starts a pull only while online; the started service must ask for modules,
        // module documents and HTML in the same intent.
        pull(channel.findViewById(R.id.swipe_refresh_layout));
        Intent pull = started(channel, DownloadContentService.class);
        assertTrue(pull.getBooleanExtra("module", false) && pull.getBooleanExtra("module_docs", false) && pull.getBooleanExtra("HTML", false));
        // The inserted module is what a finished pull would store; after the success broadcast the
        // list grows from 2 to 3 and the refresh spinner stops.
        db.insertModulesData(Arrays.asList(module("27", "12", "Ink", "ink", NOW)));
        channel.sendBroadcast(new Intent(ChannelDetailsActivity.ModuleRequestReceiver.PROCESS_RESPONSE).putExtra("Success", 1));
        waitFor(() -> count(channel) == 3);
        assertFalse(((SwipeRefreshLayout) channel.findViewById(R.id.swipe_refresh_layout)).isRefreshing());
    }

    @Test
    public void infoScreensDescribeTheChannelTheModuleAndTheDocument() {
        // Channel info labels its count as modules; module info below labels it as documents.
        ChannelDetailsActivity channel = openChannel(0);
        channel.findViewById(R.id.info_button).performClick();
        ChannelModuleInfoActivity info = follow(channel, ChannelModuleInfoActivity.class);
        assertEquals("Onboarding", text(info, R.id.channelName));
        assertEquals("Number of modules :", text(info, R.id.modulesCountText));
        assertEquals("1", text(info, R.id.modulesCount));

        // The module screen's info icon reports its 8 documents.
        ModuleDocumentsDetailsActivity mdd = openModule();
        mdd.findViewById(R.id.info_blackIcon).performClick();
        info = follow(mdd, ChannelModuleInfoActivity.class);
        assertEquals("Welcome to Company Example", text(info, R.id.channelName));
        assertEquals("8", text(info, R.id.modulesCount));
        // A document row's info shows the document's name, and its type in the count field: PDF
        // for row 1, Quiz for row 7.
        row(mdd, 1).findViewById(R.id.infoLL).performClick();
        info = follow(mdd, ChannelModuleInfoActivity.class);
        assertEquals("Safety basics", text(info, R.id.channelName));
        assertEquals("PDF", text(info, R.id.modulesCount));
        row(mdd, 7).findViewById(R.id.infoLL).performClick();
        assertEquals("Quiz", text(follow(mdd, ChannelModuleInfoActivity.class), R.id.modulesCount));
    }

    @Test
    public void swipedChannelRowAndChatTitleOpenTheirInfo() throws Exception {
        // Row 1 of the Channels tab is swiped through the fragment's own swipe controller, and its
        // info action opens the channel's info.
        HomePageActivity home = home(1);
        View tab = channelsTab(home);
        ChannelListFragment fragment = page(home, ChannelListFragment.class);
        swipeAndTapInfo(tab.findViewById(R.id.accounts_list_view), fragment.swipeController, 1);
        assertEquals("Product Knowledge", text(follow(home, ChannelModuleInfoActivity.class), R.id.channelName));

        ModuleDocumentsDetailsActivity mdd = openModule();
        mdd.findViewById(R.id.chat_cardview).performClick();
        ModuleChatRoomActivity room = follow(mdd, ModuleChatRoomActivity.class);
        // Tapping the chat room's toolbar opens info for the chat, where the count block is
        // hidden.
        room.findViewById(R.id.toolbar).performClick();
        ChannelModuleInfoActivity info = follow(room, ChannelModuleInfoActivity.class);
        assertEquals("Welcome chat", text(info, R.id.moduleChat));
        assertEquals(View.GONE, info.findViewById(R.id.modulesCountLinear).getVisibility());
    }
}
