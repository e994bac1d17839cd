/*
 * Seeds leads, logged actions and content through the LeadsTestBase helpers, opens the leads
 * screens starting from HomePageActivity, and checks their lists, counts, detail fields and the
 * intents they start. Each screen reached by a tap is built with follow from the intent the
 * previous screen started, so each test walks the same chain a user would. An action on a lead's
 * screen is checked in up to three places: the child count of the timeline, the JSON that
 * queuedActions returns for upload, and the lead read back from the database. Reminders are
 * checked through the scheduled alarm and a direct call to the reminder receiver.
 */
package garmevo.infogeonlib.Activity;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.app.Notification;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TimePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.google.android.material.shape.MaterialShapeDrawable;

import garmevo.infogeonlib.Notification.LeadReminderReceiver;
import garmevo.infogeonlib.POJO.AccountPendingBean;
import garmevo.infogeonlib.POJO.ContentListDataBean;
import garmevo.infogeonlib.POJO.ModuleDocumentsDataBean;
import garmevo.infogeonlib.POJO.ModulesDataBean;
import garmevo.infogeonlib.R;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// The leads screens, each from the app's start.
@RunWith(RobolectricTestRunner.class)
public class LeadsJobsTest extends LeadsTestBase {

    /**
     * Reads the text of a view by id; the id must belong to a TextView in the activity's layout.
     */
    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void leadsTabListsTheLeadsFilteredBySearch() {
        // Two leads, due in 3 and 30 days, both listed on the leads tab.
        lead("g1", "Asha Rao", NOW + 3 * DAY);
        lead("g2", "Vikram Shah", NOW + 30 * DAY);
        HomePageActivity home = home(0);
        ((AHBottomNavigation) home.findViewById(R.id.bottom_navigation)).setCurrentItem(1);
        assertEquals(1, ((ViewPager) home.findViewById(R.id.view_pager)).getCurrentItem());
        View tab = page(home, LeadsActivity.class).getView();
        ArrayList<View> title = new ArrayList<>();
        tab.findViewById(R.id.tabanim_toolbar).findViewsWithText(title, "Leads", View.FIND_VIEWS_WITH_TEXT);
        // The title text must be readable on the fill colour of the toolbar's shape background,
        // two parents above the title view.
        assertReadable(((TextView) title.get(0)).getCurrentTextColor(),
                ((MaterialShapeDrawable) ((View) title.get(0).getParent().getParent()).getBackground()).getFillColor().getDefaultColor());
        RecyclerView list = tab.findViewById(R.id.leads_recView);
        assertEquals(2, list.getAdapter().getItemCount());
        ((EditText) tab.findViewById(R.id.ed_lead_search)).setText("vik");
        assertEquals(1, list.getAdapter().getItemCount());
        click(list, 0);
        // A row tap opens the lead with its id as leadId.
        assertEquals("g2", shadowOf(home).getNextStartedActivity().getStringExtra("leadId"));
    }

    @Test
    public void leadsTileCountsAndOpensItsLists() throws Exception {
        lead("g1", "Asha Rao", NOW + 3 * DAY);
        lead("g2", "Vikram Shah", NOW + 30 * DAY);
        // One action logged today, on the first lead only.
        action("g1", 2, "You called Asha Rao for lead enquiry.", NOW);
        HomePageActivity home = home(0);
        final View tile = page(home, LeadsFragment.class).getView();
        // The tile counts load after the page appears, so the check waits for the total.
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ((TextView) tile.findViewById(R.id.total_lead_count)).getText().toString().equals("2");
            }
        });
        // Of two leads, one has a logged action and the tile counts one as new.
        assertEquals("1", ((TextView) tile.findViewById(R.id.new_lead_count)).getText().toString());
        // The action stamped NOW counts as today's.
        assertEquals("1", ((TextView) tile.findViewById(R.id.action_today_count)).getText().toString());

        tile.findViewById(R.id.totalLeadsLL).performClick();
        // The total tile lists all leads, the new tile only the one counted as new.
        MoreLeadsActivity total = follow(home, MoreLeadsActivity.class).get();
        assertEquals(2, ((RecyclerView) total.findViewById(R.id.leads_recView)).getAdapter().getItemCount());
        tile.findViewById(R.id.newLeadLL).performClick();
        MoreLeadsActivity fresh = follow(home, MoreLeadsActivity.class).get();
        assertEquals(1, ((RecyclerView) fresh.findViewById(R.id.leads_recView)).getAdapter().getItemCount());
        tile.findViewById(R.id.actionTodayLL).performClick();
        LeadsActionForTheDayActivity today = follow(home, LeadsActionForTheDayActivity.class).get();
        ListView actions = today.findViewById(R.id.actions_list);
        assertEquals(1, actions.getAdapter().getCount());
        // whose action it is, with the icon of its type
        View row = actions.getAdapter().getView(0, null, actions);
        // The row prefixes the action text with the lead's name and a colon.
        assertEquals("Asha Rao: You called Asha Rao for lead enquiry.", ((TextView) row.findViewById(R.id.eventMessage)).getText().toString());
        // A call action (type 2) shows the call icon.
        assertEquals(R.drawable.ic_call_timeline, shadowOf(((ImageView) row.findViewById(R.id.actionImage)).getDrawable()).getCreatedFromResId());
        actions.performItemClick(null, 0, 0);
        assertEquals("g1", shadowOf(today).getNextStartedActivity().getStringExtra("leadId"));
    }

    @Test
    public void hotLeadsOnHomeShowThreeAndMoreOpensTheRest() throws Exception {
        // Five leads due 1 to 5 days from now.
        for (int i = 1; i <= 5; i++) {
            lead("g" + i, "Lead " + i, NOW + i * DAY);
        }
        HomePageActivity home = home(0);
        final View homeTab = page(home, LandingHomeFragmentRedesign.class).getView();
        // The home tab shows three leads and a "+2 more" label for the other two.
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ((TextView) homeTab.findViewById(R.id.leadsSeeMore)).getText().toString().equals("+2 more");
            }
        });
        assertEquals(3, ((RecyclerView) homeTab.findViewById(R.id.leads_recView)).getAdapter().getItemCount());
        homeTab.findViewById(R.id.leads_more_lin_layout).performClick();
        MoreLeadsActivity more = follow(home, MoreLeadsActivity.class).get();
        // The more screen lists all five.
        assertEquals(5, ((RecyclerView) more.findViewById(R.id.leads_recView)).getAdapter().getItemCount());
    }

    @Test
    public void leadDetailsShowTheLead() throws Exception {
        // Due in 36 hours, which is 1.5 days and is shown as "2 Days".
        lead("g1", "Asha Rao", NOW + 36 * HOUR);
        action("g1", 2, "You called Asha Rao for lead enquiry.", NOW - 2 * DAY);
        LeadDetailsActivity details = openHotLead().get();
        assertEquals("Asha Rao", text(details, R.id.nameTv));
        // Email and mobile share one line, joined by ", ".
        assertEquals("g1@example.com, 9876543210", text(details, R.id.emailTv));
        // The avatar text is the initials of the two name words.
        assertEquals("AR", text(details, R.id.accountImageText));
        assertEquals("2 Days", text(details, R.id.dueDays));
        assertEquals("Home Loan", text(details, R.id.productName));
        assertEquals("Gold", text(details, R.id.programName));
        assertEquals("Prospect", text(details, R.id.stageName));
        // A lead assigned to the signed-in user reads "Myself".
        assertEquals("Myself", text(details, R.id.assignedText));
        // The last action, two days back, is shown as "2 days ago"; it is also the timeline's
        // single entry.
        assertEquals("2 days ago", text(details, R.id.lastActionText));
        assertEquals(1, ((ViewGroup) details.findViewById(R.id.timelineLL)).getChildCount());
    }

    @Test
    public void leadIsPinnedToHomeFromItsScreenAndUnpinned() throws Exception {
        lead("g1", "Asha Rao", NOW + 2 * DAY);
        LeadDetailsActivity details = openHotLead().get();
        // The first tap pins the lead; a home screen built afterwards lists it among the pins.
        details.findViewById(R.id.pin_button).performClick();
        final RecyclerView pins = page(home(0), LandingHomeFragmentRedesign.class).getView().findViewById(R.id.mypins_listview);
        idleUntil(() -> pins.getAdapter() != null && pins.getAdapter().getItemCount() == 1);
        // A second tap on the same button unpins it and removes the row from the database.
        details.findViewById(R.id.pin_button).performClick();
        assertEquals(0, db.getAllPinDataCount());
    }

    @Test
    public void mailCallAndSmsOpenTheDeviceAppAndAreLogged() throws Exception {
        lead("g1", "Asha Rao", NOW + 2 * DAY);
        LeadDetailsActivity details = openHotLead().get();
        details.findViewById(R.id.mailAction).performClick();
        Intent mail = shadowOf(details).getNextStartedActivity();
        // Mail goes through a chooser, whose wrapped intent is the ACTION_SEND.
        assertEquals(Intent.ACTION_SEND, ((Intent) mail.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        details.findViewById(R.id.callAction).performClick();
        // Call and SMS use the lead's mobile as tel: and smsto: URIs.
        assertEquals("tel:9876543210", shadowOf(details).getNextStartedActivity().getDataString());
        details.findViewById(R.id.messageAction).performClick();
        assertEquals("smsto:9876543210", shadowOf(details).getNextStartedActivity().getDataString());

        // Each of the three taps adds a timeline entry and a queued action, in tap order.
        assertEquals(3, ((ViewGroup) details.findViewById(R.id.timelineLL)).getChildCount());
        List<JSONObject> queued = queuedActions();
        assertEquals(3, queued.size());
        for (int i = 0; i < 3; i++) {
            assertEquals("g1", queued.get(i).getString("lead_guid"));
            // Types follow the order of the taps: mail 1, call 2, SMS 3.
            assertEquals(i + 1, queued.get(i).getInt("lead_act_type"));
        }
        assertEquals("You called Asha Rao for lead enquiry.", queued.get(1).getString("lead_act_desc"));
    }

    @Test
    public void meetingAndNoteAreLoggedFromThePopup() throws Exception {
        lead("g1", "Asha Rao", NOW + 2 * DAY);
        LeadDetailsActivity details = openHotLead().get();
        // Meeting and note both open the note popup; closing it logs what was typed.
        details.findViewById(R.id.meetingAction).performClick();
        ((EditText) popup().findViewById(R.id.noteText)).setText("Met at the branch");
        popup().findViewById(R.id.noteClose).performClick();
        details.findViewById(R.id.notestv).performClick();
        ((EditText) popup().findViewById(R.id.noteText)).setText("Wants a callback ");
        popup().findViewById(R.id.noteClose).performClick();

        List<JSONObject> queued = queuedActions();
        // Meeting is type 4 with name "meeting"; the note is type 7.
        assertEquals(4, queued.get(0).getInt("lead_act_type"));
        assertEquals("meeting", queued.get(0).getString("lead_act_name"));
        assertEquals("Met at the branch", queued.get(0).getString("lead_act_desc"));
        assertEquals(7, queued.get(1).getInt("lead_act_type"));
        // The trailing space of the typed note is dropped before it is queued.
        assertEquals("Wants a callback", queued.get(1).getString("lead_act_desc"));
        assertEquals(2, ((ViewGroup) details.findViewById(R.id.timelineLL)).getChildCount());
    }

    @Test
    public void stageChangeIsLoggedAndAClosureStageSetsTheCloseDate() throws Exception {
        lead("g1", "Asha Rao", NOW + 2 * DAY);
        LeadDetailsActivity details = openHotLead().get();
        // Choosing "Won" updates the stage label and queues a type 6 action carrying stage value
        // 12.
        pickStage(details, "Won");
        assertEquals("Won", text(details, R.id.stageName));
        JSONObject queued = queuedActions().get(0);
        assertEquals(6, queued.getInt("lead_act_type"));
        assertEquals("12", queued.getString("lead_act_value"));
        long closed = Long.parseLong(queued.getString("lead_closed"));
        // The close date is epoch seconds and must be within a minute of now.
        assertTrue(Math.abs(closed - System.currentTimeMillis() / 1000) < 60);
        assertEquals(12, db.getLeadBasedOnId("g1").getLeadDealStage());
        // The stored lead gets the same stage and the same close date string as the queued action.
        assertEquals(queued.getString("lead_closed"), db.getLeadBasedOnId("g1").getLeadClosed());
    }

    @Test
    public void reminderRingsAtTheChosenTimeAndIsLogged() throws Exception {
        lead("g1", "Asha Rao", NOW + 2 * DAY);
        ActivityController<LeadDetailsActivity> details = openHotLead();
        details.get().findViewById(R.id.reminderLayout).performClick();
        SetReminderActivity reminder = follow(details.get(), SetReminderActivity.class).get();
        Calendar at = Calendar.getInstance();
        // Tomorrow at 10:30, set through the date and time pickers.
        at.add(Calendar.DAY_OF_MONTH, 1);
        ((DatePicker) reminder.findViewById(R.id.reminderDate)).updateDate(at.get(Calendar.YEAR), at.get(Calendar.MONTH), at.get(Calendar.DAY_OF_MONTH));
        ((TimePicker) reminder.findViewById(R.id.reminderTime)).setCurrentHour(10);
        ((TimePicker) reminder.findViewById(R.id.reminderTime)).setCurrentMinute(30);
        reminder.findViewById(R.id.setReminder).performClick();
        // Saving a reminder closes the reminder screen.
        assertTrue(reminder.isFinishing());

        at.set(Calendar.HOUR_OF_DAY, 10);
        at.set(Calendar.MINUTE, 30);
        at.set(Calendar.SECOND, 0);
        // Seconds and milliseconds are zeroed to match the alarm's trigger time exactly.
        at.set(Calendar.MILLISECOND, 0);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(at.getTimeInMillis(), alarm.triggerAtTime);
        // The alarm goes off: the system hands its broadcast to the receiver.
        Intent ring = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(LeadReminderReceiver.class.getName(), ring.getComponent().getClassName());
        // Calling onReceive directly stands in for the alarm firing and posts the notification.
        new LeadReminderReceiver().onReceive(context, ring);
        Notification notification = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("Follow up with Asha Rao.", notification.extras.getString(Notification.EXTRA_TEXT));
        // Tapping the notification opens the lead by its id.
        assertEquals("g1", shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("leadId"));

        // Pausing and resuming reloads the details, so the reminder appears in the timeline.
        details.pause().resume();
        assertEquals(1, ((ViewGroup) details.get().findViewById(R.id.timelineLL)).getChildCount());
        JSONObject queued = queuedActions().get(0);
        assertEquals(5, queued.getInt("lead_act_type"));
        // The reminder is queued as type 5, its value the alarm time in epoch seconds.
        assertEquals(String.valueOf(at.getTimeInMillis() / 1000), queued.getString("lead_act_value"));
    }

    @Test
    public void editedLeadIsQueuedAndReloadedOnReturn() throws Exception {
        lead("g1", "Asha Rao", NOW + 2 * DAY);
        ActivityController<LeadDetailsActivity> details = openHotLead();
        details.get().findViewById(R.id.moreTv).performClick();
        AddNewLead edit = follow(details.get(), AddNewLead.class).get();
        // The edit screen opens with the lead's current name filled in.
        assertEquals("Asha Rao", ((EditText) edit.findViewById(R.id.leadNameEt)).getText().toString());
        ((EditText) edit.findViewById(R.id.leadNameEt)).setText("Asha Menon");
        ((EditText) edit.findViewById(R.id.leadMobileEt)).setText("9000000001");
        edit.findViewById(R.id.saveLead).performClick();
        // Saving closes the edit screen.
        assertTrue(edit.isFinishing());

        // Resuming the details reloads the lead, showing the new name and mobile.
        details.pause().resume();
        assertEquals("Asha Menon", text(details.get(), R.id.nameTv));
        assertEquals("g1@example.com, 9000000001", text(details.get(), R.id.emailTv));
        // The edit is queued once for upload as JSON keyed by the lead's guid.
        List<AccountPendingBean> queued = db.getAllPendingLeads();
        assertEquals(1, queued.size());
        assertEquals("g1", queued.get(0).getGuid());
        JSONObject json = new JSONObject(queued.get(0).getJson());
        assertEquals("g1", json.getString("lead_m_guid"));
        assertEquals("Asha Menon", json.getString("lead_c_name"));
        // The lead's product is sent as product id 1.
        assertEquals(1, json.getInt("lead_c_product"));
    }

    @Test
    public void accountIconOpensTheLinkedAccount() throws Exception {
        lead("g1", "Asha Rao", NOW + 2 * DAY);
        LeadDetailsActivity details = openHotLead().get();
        details.findViewById(R.id.accountsIV).performClick();
        Intent next = shadowOf(details).getNextStartedActivity();
        assertEquals(AccountDetailsActivityParallaxView.class.getName(), next.getComponent().getClassName());
        // The accounts icon opens the account linked to the lead, by its guid.
        assertEquals("acc-g1", next.getStringExtra("guid"));
    }

    @Test
    public void backStartsTheUpload() throws Exception {
        lead("g1", "Asha Rao", NOW + 2 * DAY);
        LeadDetailsActivity details = openHotLead().get();
        // Drains the services the home screen started so the next one read comes from the back
        // press.
        while (shadowOf(details).getNextStartedService() != null) {
            // the services the home screen started
        }
        details.findViewById(R.id.back_button).performClick();
        assertTrue(details.isFinishing());
        // Going back finishes the details screen and starts the upload service.
        assertEquals(ConnectionPushDataToSever.class.getName(), shadowOf(details).getNextStartedService().getComponent().getClassName());
    }

    /** A channel, a module and four documents about "Home Loan", the lead's product. */
    private void seedContent() throws Exception {
        // Only the fields the recommended list reads are set; the channel and module are linked by
        // chid "c1".
        ContentListDataBean channel = new ContentListDataBean();
        channel.setChid("c1");
        channel.setChannel_name("Home Loan Basics");
        db.insertContentsBulkData(Arrays.asList(channel));
        ModulesDataBean module = new ModulesDataBean();
        module.setMid("m1");
        module.setChid("c1");
        module.setModule_name("Home Loan Module");
        db.insertModulesData(Arrays.asList(module));
        // Each document is id, name and type; every name contains the product name so all four
        // match.
        String[][] docs = {{"d1", "Home Loan Guide", "pdf"}, {"d2", "Home Loan Link", "link"}, {"d3", "Home Loan Terms", "word"}, {"d4", "Home Loan Video", "mp4"}};
        List<ModuleDocumentsDataBean> rows = new ArrayList<>();
        for (String[] doc : docs) {
            ModuleDocumentsDataBean bean = new ModuleDocumentsDataBean();
            bean.setMdid(doc[0]);
            bean.setMid("m1");
            // The local file name is "f" plus the id, for example "fd1".
            bean.setDoc_file("f" + doc[0]);
            bean.setDoc_name(doc[1]);
            bean.setDoc_type(doc[2]);
            bean.setDoc_link("https://docs.example/" + doc[0]);
            bean.setUri("https://cdn.example/" + doc[0]);
            rows.add(bean);
        }
        db.insertModulesDocumentsData(rows);
        // Only the PDF gets a local file, so it is the one document treated as downloaded.
        File pdf = new File(context.getExternalFilesDir("Garmevo/") + "/Files/fd1.pdf");
        pdf.getParentFile().mkdirs();
        pdf.createNewFile();
    }

    private LeadRecomContentActivity openRecommended() throws Exception {
        lead("g1", "Asha Rao", NOW + 2 * DAY);
        seedContent();
        LeadDetailsActivity details = openHotLead().get();
        details.findViewById(R.id.recommendedRl).performClick();
        LeadRecomContentActivity recommended = follow(details, LeadRecomContentActivity.class).get();
        final RecyclerView list = recommended.findViewById(R.id.recommend_list_view);
        // The recommended list fills asynchronously, so the helper waits for its adapter before
        // returning.
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null;
            }
        });
        return recommended;
    }

    @Test
    public void recommendedContentListsTheProductsSectionsHighlighted() throws Exception {
        LeadRecomContentActivity recommended = openRecommended();
        RecyclerView list = recommended.findViewById(R.id.recommend_list_view);
        // Channels, Modules and Documents headers, each followed by its matches.
        assertEquals(9, list.getAdapter().getItemCount());
        list.measure(0, 0);
        // Lays out the list so view holders exist for the first positions.
        list.layout(0, 0, 480, 4000);
        TextView header = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.homeHeaderText);
        assertEquals("Channels", header.getText().toString());
        // The header text must be readable on the header's background colour.
        assertReadable(header.getCurrentTextColor(), ((ColorDrawable) header.getBackground()).getColor());
        CharSequence name = ((TextView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.channelName)).getText();
        assertEquals("Home Loan Basics", name.toString());
        // The channel name carries two colour spans for its match with the product name.
        assertEquals(2, ((Spanned) name).getSpans(0, name.length(), ForegroundColorSpan.class).length);
    }

    @Test
    public void recommendedDocumentsOpenByType() throws Exception {
        LeadRecomContentActivity recommended = openRecommended();
        // Going online lets the documents that are not stored locally open from their URLs.
        setOnline(true);
        RecyclerView list = recommended.findViewById(R.id.recommend_list_view);
        click(list, 5);
        // Position 5, the PDF with a local file, opens that file's path.
        assertTrue(shadowOf(recommended).getNextStartedActivity().getStringExtra("url").endsWith("/Files/fd1.pdf"));
        click(list, 6);
        // Position 6, the link, opens the link web view.
        assertEquals(UrlLinkWebviewActivity.class.getName(), shadowOf(recommended).getNextStartedActivity().getComponent().getClassName());
        click(list, 7);
        Intent word = shadowOf(recommended).getNextStartedActivity();
        assertEquals(UrlWebviewActivity.class.getName(), word.getComponent().getClassName());
        // Position 7, the word document without a local file, opens its URI in the web view.
        assertEquals("https://cdn.example/d3", word.getStringExtra("url"));
        click(list, 8);
        Intent video = shadowOf(recommended).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), video.getComponent().getClassName());
        // Position 8, the video, goes to the player with its URI as path.
        assertEquals("https://cdn.example/d4", video.getStringExtra("path"));
    }

    // A downloaded word document goes to the viewer as a content URI it may read, not as a file URI.
    @Test
    public void downloadedWordDocumentOpensInTheViewerThroughTheFileProvider() throws Exception {
        // FileProvider keeps the folders of the first test that used it; each test has its own
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        // sCache is a private static field, so it is reached by reflection and emptied before this
        // test uses the provider.
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        LeadRecomContentActivity recommended = openRecommended();
        // A local .docx makes the word document count as downloaded, unlike in the previous test.
        new File(context.getExternalFilesDir("Garmevo/") + "/Files/fd3.docx").createNewFile();
        click((RecyclerView) recommended.findViewById(R.id.recommend_list_view), 7);
        Intent word = shadowOf(recommended).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, word.getAction());
        assertEquals("content", word.getData().getScheme());
        // The viewer gets a content URI with the read grant flag set.
        assertTrue((word.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }
}
