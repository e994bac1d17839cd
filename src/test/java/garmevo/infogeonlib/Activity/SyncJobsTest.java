/*
 * Robolectric tests of the app's downloads: the first run behind the progress overlay, later
 * starts, pull-to-refresh and a push message. Each test signs in through SyncTestBase, lets the
 * resulting services fill the database, and checks row counts by SQL along with preferences,
 * stored files and the broadcasts sent. To check that a pull is incremental, a test changes or
 * adds a row on the backend with changeOnServer or putRow, starts again, and waits for only that
 * row to arrive. Most checks use waitFor because the services finish after the screens are shown.
 */
package garmevo.infogeonlib.Activity;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import garmevo.infogeonlib.DatabaseHandler.GarvezoDatabaseHandler;
import garmevo.infogeonlib.POJO.UserGroupBean;
import garmevo.infogeonlib.R;
import garvezo.garmevo.amazonaddes.MyFirebaseMessagingService;
import garvezo.garmevo.amazonaddes.MyNotificationManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// The first run's download, the profile refresh and the pulls against the stand-in backend (data.json):
// each pull fills its tables and sends its broadcast; a row changed on the server after it arrives with the next pull.
@RunWith(RobolectricTestRunner.class)
public class SyncJobsTest extends SyncTestBase {

    /** The rows a list on one of the home screen's pages shows (0 before it has a list). */
    static int shown(HomePageActivity home, Class<? extends Fragment> page, int list) {
        // The page is found through LeadsTestBase.page, so the fragment must already have its
        // view. A RecyclerView without an adapter counts as 0 rows.
        RecyclerView view = LeadsTestBase.page(home, page).getView().findViewById(list);
        return view.getAdapter() == null ? 0 : view.getAdapter().getItemCount();
    }

    /** The Leads tab's leads, the ON-DEMAND page's forms, the PERIODIC page's rows and the Home tab's channels. */
    static String screens(HomePageActivity home) {
        // The PERIODIC page uses a ListView, whose getCount includes any header and footer views;
        // the other three pages count RecyclerView items. The result joins the four counts with
        // spaces in the order leads, on-demand forms, periodic rows, channels.
        ListView periodic = LeadsTestBase.page(home, PeriodicToDoActivity.class).getView().findViewById(R.id.form_list);
        return shown(home, LeadsActivity.class, R.id.leads_recView) + " " + shown(home, OnDemandReportListActivity.class, R.id.form_recycler)
                + " " + periodic.getCount() + " " + shown(home, LandingHomeFragmentRedesign.class, R.id.channels_recView);
    }

    @Test
    public void firstRunDownloadsEverythingBehindTheOverlayThenShowsTheTabs() throws Exception {
        // the services the setup starts run once it shows the tabs, as when their downloads end after it
        final HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class, signIn()).setup().get();
        // The overlay becomes GONE only when the first-run setup ends. The texts checked next are
        // the setup's final progress state.
        HomeTestBase.waitFor(() -> home.findViewById(R.id.layoutProgressBar).getVisibility() == View.GONE);
        assertEquals(" Yay! We are done.", ((TextView) home.findViewById(R.id.progressBarBottomText)).getText().toString());
        assertEquals("100%", ((TextView) home.findViewById(R.id.progressBarText1)).getText().toString());
        // Once the first run has ended, the stored flag is false, so later starts take the
        // laterStart path.
        assertFalse(prefs.getBoolean("is_first_time", true));
        assertEquals(4, tabs(home));
        // These tables are filled by services that run after the tabs appear, so their counts are
        // polled rather than asserted at once.
        waitFor(() -> count("SELECT COUNT(*) FROM leaderboard WHERE gid='77'") == 1 && count("SELECT COUNT(*) FROM leads") == 1
                && count("SELECT COUNT(*) FROM webform_fields") == 5 && count("SELECT COUNT(*) FROM quiz_options") == 5
                && count("SELECT COUNT(*) FROM training_scores") == 1 && count("SELECT COUNT(*) FROM rewards") == 1);
        assertEquals(2, count("SELECT COUNT(*) FROM modules"));
        assertEquals(4, count("SELECT COUNT(*) FROM module_documents"));
        assertEquals(2, count("SELECT COUNT(*) FROM quiz_questions WHERE quiz_id='61'"));
        // the sample quiz's questions are of the kinds the quiz player grades: 10 points each
        QuizStartOverviewActivity quiz = Robolectric.buildActivity(QuizStartOverviewActivity.class,
                new Intent().putExtra("mid", "21").putExtra("quiz_id", "61")).setup().get();
        // Quiz 61 has the two questions counted above, so the expected total is 2 × 10 = 20.
        assertEquals("20", ((TextView) quiz.findViewById(R.id.quizPoints)).getText().toString());
        assertEquals(2, count("SELECT COUNT(*) FROM accounts"));
        assertEquals(2, count("SELECT COUNT(*) FROM taxonomy_terms"));
        assertTrue(sent("DATA_PROCESS_LEADERBBOARD_RESPONSE"));
        // the screens made as the setup ended show what the downloads stored, without a new start
        waitFor(() -> screens(home).equals("1 1 3 2"));
    }

    @Test
    public void profileRefreshStoresTheUserFlagsImagesPictureAndGroups() throws Exception {
        signIn();
        GarvezoDatabaseHandler db = new GarvezoDatabaseHandler(app);
        // Group 99 is stored together with the gids already present, and the server does not
        // return it. Waiting for exactly two groups shows that the refresh drops it.
        UserGroupBean gone = new UserGroupBean();
        gone.setGid(99);
        gone.setGroupName("Left group");
        db.insertUserGroupData(Arrays.asList(gone), db.getExistingUserGroupGIDData());
        // The profile picture is saved under User/Image/7, and the carousel slide under
        // Files/901.png, named by its fid and extension.
        final File picture = new File(app.getExternalFilesDir("User"), "Image/7");
        final File slide = new File(app.getExternalFilesDir("Garmevo/"), "Files/901.png");
        laterStart();
        waitFor(() -> count("SELECT COUNT(*) FROM user_groups") == 2 && picture.exists() && slide.exists());
        // These preference values are copied from the profile that the backend returns for the
        // signed-in user.
        assertEquals("Asha", prefs.getString("first_name", ""));
        assertEquals("Rao", prefs.getString("last_name", ""));
        assertEquals("asha.rao@company.example", prefs.getString("email_id", ""));
        assertEquals("4", prefs.getString("role", ""));
        assertEquals("111", prefs.getString("values", ""));
        assertEquals("https://apps.company.example/files/home-1.png", prefs.getString("home_image", ""));
        assertTrue(prefs.getString("home_images", "").contains("\"fid\":\"901\""));
        // Group 81 must arrive with its name and the admin flag set.
        assertEquals(1, count("SELECT COUNT(*) FROM user_groups WHERE gid=81 AND groupName='South Sales' AND groupAdmin=1"));
    }

    @Test
    public void laterStartPullsContentAndMasterDataThenOnlyWhatChanged() throws Exception {
        signIn();
        laterStart();
        waitFor(() -> count("SELECT COUNT(*) FROM module_documents") == 4 && count("SELECT COUNT(*) FROM training_scores") == 1
                && count("SELECT COUNT(*) FROM taxonomy_terms") == 2 && sent("DATA_PROCESS_TRAINING_RESPONSE"));
        assertEquals(2, count("SELECT COUNT(*) FROM modules"));
        assertTrue(sent("DATA_PROCESS_CHANNEL_RESPONSE") && sent("DATA_PROCESS_MODULE_RESPONSE") && sent("DATA_PROCESS_DOCS_RESPONSE"));
        // Both changes are made after the first pull, so the second start must bring them. That
        // shows each pull asks only for rows newer than its stored pull time.
        changeOnServer("last_modules_pulled_time", "module_list", null,
                "{\"mid\": \"23\", \"chid\": \"12\", \"module_name\": \"Notebooks\", \"created_on\": \"1720000000\", \"status\": \"1\"}");
        changeOnServer("last_taxonomy_pulled_time", "taxonomy_terms", null,
                "{\"vid\": \"3\", \"voc_name\": \"Region\", \"tid\": \"33\", \"item_name\": \"East\", \"pid\": \"0\"}");
        laterStart();
        waitFor(() -> count("SELECT COUNT(*) FROM modules WHERE module_name='Notebooks'") == 1
                && count("SELECT COUNT(*) FROM taxonomy_terms WHERE item_name='East'") == 1);
        // the score rows are only added to, so a score sent again would show twice
        assertEquals(1, count("SELECT COUNT(*) FROM training_scores"));
    }

    @Test
    public void homeRefreshRunsTheFormLeadAndContentDownloads() throws Exception {
        signIn();
        // Asha's flags, as her profile stored them at an earlier start: all four tabs
        prefs.edit().putString("values", "111").putString("content", "1").putString("reporting", "1").putString("leads", "1").commit();
        HomePageActivity home = laterStart();
        final SwipeRefreshLayout swipe = LeadsTestBase.page(home, LandingHomeFragmentRedesign.class).getView()
                .findViewById(R.id.swipe_refresh_layout);
        // At this later start, the start's pull fills only the periodic and channel pages.
        waitFor(() -> screens(home).equals("0 0 2 2"));   // the content the start pulls
        pullToRefresh(home);
        // The refresh has ended once the swipe indicator stops, and the form, lead, reward and
        // content tables hold their rows.
        waitFor(() -> !swipe.isRefreshing() && count("SELECT COUNT(*) FROM leads") == 1 && count("SELECT COUNT(*) FROM lead_config") == 4
                && count("SELECT COUNT(*) FROM lead_actions") == 1 && count("SELECT COUNT(*) FROM rewards") == 1
                && count("SELECT COUNT(*) FROM report_list") == 2 && count("SELECT COUNT(*) FROM modules") == 2);
        assertTrue(sent("DATA_PROCESS_HOME_REFRESH_RESPONSE") && sent("DATA_PROCESS_REWARD_LIST"));
        // The lead row must carry the server's name, deal stage and expected closure time.
        assertEquals(1, count("SELECT COUNT(*) FROM leads WHERE leadName='Ravi Kumar' AND leadDealStage=7 AND leadEdc='1720000000'"));
        changeOnServer("last_leads_pulled_time", "leads", "7", "{\"lead_m_guid\": \"lead-0002\", \"lead_cid\": \"602\", \"lead_mid\": \"7\","
                + " \"lead_c_name\": \"Meera Iyer\", \"lead_c_product\": \"1\", \"lead_c_program\": \"4\", \"lead_c_stage\": \"7\","
                + " \"lead_c_created_by\": \"7\", \"lead_c_closed\": \"0\", \"lead_c_closure\": \"1721000000\"}");
        pullToRefresh(home);
        // the form download has not ended yet (it is not run): the lead download itself tells the Leads tab
        List<Intent> others = new ArrayList<>();
        for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
            if (!next.getComponent().getClassName().equals(DownloadService.class.getName())) {
                others.add(next);
            }
        }
        others.forEach(app::startService);
        waitFor(() -> count("SELECT COUNT(*) FROM leads WHERE leadName='Meera Iyer'") == 1 && !swipe.isRefreshing());
        // The changed lead must not add a second action row.
        assertEquals(1, count("SELECT COUNT(*) FROM lead_actions"));
        // "2 1 3 2" now shows both leads on the Leads tab.
        waitFor(() -> screens(home).equals("2 1 3 2"));
    }

    @Test
    public void accountsPullDropsAccountsGoneFromTheServer() throws Exception {
        signIn();
        laterStart();
        waitFor(() -> count("SELECT COUNT(*) FROM accounts") == 2 && sent("DATA_PROCESS_ACCOUNT_DATA_RESPONSE_VALUE"));
        changeOnServer("last_accounts_pulled_time", "accounts", null,
                "{\"guid\": \"acc-0003\", \"account_id\": \"303\", \"account_name\": \"Red Books\", \"city\": \"Mysuru\"}");
        // acc-0002 is removed on the server, so the next pull must delete it locally as well as
        // add acc-0003.
        backend.removeRows("accounts", "guid", "acc-0002");
        laterStart();
        waitFor(() -> count("SELECT COUNT(*) FROM accounts WHERE guid='acc-0003'") == 1);
        waitFor(() -> count("SELECT COUNT(*) FROM accounts WHERE guid='acc-0002'") == 0);
        // acc-0001 and acc-0003 remain: 3 known accounts minus 1 removed gives 2.
        assertEquals(2, count("SELECT COUNT(*) FROM accounts"));
    }

    @Test
    public void accountProfileFieldsPullOneRowPerOption() throws Exception {
        signIn();
        laterStart();
        // The three rows come from one row per option of the pulled fields.
        waitFor(() -> count("SELECT COUNT(*) FROM account_profile_fields") == 3);
        assertEquals(1, count("SELECT COUNT(*) FROM account_profile_fields WHERE profile_field_id='1' AND profile_value='Large'"));
        // The new field has is_options "0", so it is expected as a single row under its name.
        changeOnServer("last_accounts_profile_field_pulled_time", "account_profile_fields", null,
                "{\"id\": \"3\", \"att_name\": \"Opening hours\", \"is_options\": \"0\", \"status\": \"1\", \"weight\": \"2\"}");
        laterStart();
        waitFor(() -> count("SELECT COUNT(*) FROM account_profile_fields WHERE profile_field_name='Opening hours'") == 1);
    }

    @Test
    public void accountProfileValuesPull() throws Exception {
        signIn();
        laterStart();
        waitFor(() -> count("SELECT COUNT(*) FROM account_profile_field_data WHERE account_id='301' AND field_value='Large'") == 1);
        changeOnServer("last_accounts_profile_field_data_pulled_time", "account_profile_field_data", null,
                "{\"eaid\": \"2\", \"eaoid\": \"0\", \"entity_id\": \"301\", \"guid\": \"apd-0002\", \"attribute_value\": \"R. Mehta\", \"status\": \"1\"}");
        laterStart();
        // The pull adds the new value for account 301 next to the first one, making 2 rows.
        waitFor(() -> count("SELECT COUNT(*) FROM account_profile_field_data") == 2);
    }

    @Test
    public void channelsPullAtTheFirstRunThenAtLaterStarts() throws Exception {
        // firstRun stores the channels before returning, so they are asserted without polling.
        firstRun();
        assertEquals(2, count("SELECT COUNT(*) FROM channels"));
        assertTrue(sent("DATA_PROCESS_CHANNEL_RESPONSE"));
        changeOnServer("last_contents_pulled_time", "content_list", null,
                "{\"chid\": \"13\", \"channel_name\": \"Safety\", \"channel_weight\": \"2\", \"status\": \"1\"}");
        laterStart();
        waitFor(() -> count("SELECT COUNT(*) FROM channels WHERE channel_name='Safety'") == 1);
    }

    @Test
    public void codeHeadersAndValuesPull() throws Exception {
        signIn();
        laterStart();
        // The headers and the values of the pulled codes arrive in separate tables.
        waitFor(() -> count("SELECT COUNT(*) FROM code_headers") == 3 && count("SELECT COUNT(*) FROM code_values WHERE value='A4 ruled notebook'") == 1);
        // The new code's JSON maps header ids to values. "Stapler" under header 2 must land as a
        // code_values row.
        changeOnServer("code_values_pulled_time", "code_values", null,
                "{\"code\": \"SKU-300\", \"code_json\": {\"1\": \"SKU-300\", \"2\": \"Stapler\", \"3\": \"120\"}}");
        laterStart();
        waitFor(() -> count("SELECT COUNT(*) FROM code_values WHERE value='Stapler'") == 1);
    }

    @Test
    public void formFieldPointsPull() throws Exception {
        signIn();
        laterStart();
        // Points rows are pulled with their pid and points as sent by the server.
        waitFor(() -> count("SELECT COUNT(*) FROM form_field_points WHERE pid=1 AND points=5") == 1);
        changeOnServer("field_points_pulled_time", "form_field_points", null, "{\"ptsid\": 2, \"rid\": 101, \"nid\": 91, \"cid\": 2,"
                + " \"type\": \"select\", \"option_id\": 2, \"rules_id\": 1, \"rules_operator\": \"=\", \"rules_info\": \"Half shelf\","
                + " \"range_from\": \"\", \"range_to\": \"\", \"points\": \"2\"}");
        laterStart();
        waitFor(() -> count("SELECT COUNT(*) FROM form_field_points") == 2);
    }

    @Test
    public void homeCarouselFilesDownloadAtTheFirstRunThenAtLaterStarts() throws Exception {
        firstRun();
        waitFor(() -> new File(app.getExternalFilesDir("Garmevo/"), "Files/901.png").exists()
                && sent("DATA_PROCESS_HOME_IMAGE_RESPONSE"));
        // A second carousel image with fid 902 and a GIF mime type is added to the user's profile
        // on the backend.
        JSONObject asha = user(0);
        asha.getJSONObject("profile").getJSONArray("home_images").put(new JSONObject()
                .put("fid", "902").put("filemime", "image/gif").put("url", "https://apps.company.example/files/home-1.png"));
        backend.putRow("users", null, asha);
        laterStart();
        // The file is named by its fid, and its extension follows the GIF mime type.
        waitFor(() -> new File(app.getExternalFilesDir("Garmevo/"), "Files/902.gif").exists());
    }

    @Test
    public void pulseCheckQuestionsAndAnswersAtTheFirstRunThenOnAPush() throws Exception {
        firstRun();
        assertEquals(1, count("SELECT COUNT(*) FROM pulse_assigned_questions WHERE guid='pq-0001' AND assignedGroup='81'"));
        assertEquals(1, count("SELECT COUNT(*) FROM pulse_created_questions WHERE guid='pq-0002'"));
        waitFor(() -> count("SELECT COUNT(*) FROM pulse_response_list WHERE guid='pq-0002' AND answeredValue='Yes'") == 1);
        assertEquals(1, count("SELECT COUNT(*) FROM pulse_response_overview WHERE guid='pq-0002' AND totalResponded='1'"));
        // After the first run, the two pulse preferences hold 2 and 3.
        assertEquals(2, prefs.getInt("pulse_check_question", 0));
        assertEquals(3, prefs.getInt("pulse_check_response", 0));

        // This new question, ntid 10, is assigned to group 81, so only the push's pull brings it.
        backend.putRow("pulse_questions", "8", new JSONObject("{\"ntid\": \"10\", \"guid\": \"pq-0003\", \"question\": \"Rate the new shelf\","
                + " \"question_type\": \"rating\", \"assigned_group\": \"81\", \"created_date\": \"1717500000\"}"));
        // the push manager keeps the first context it was given; this test's app is a new one
        Field instance = MyNotificationManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        // The push's data is the "Pulse Check@…" message, which must trigger the pulse-question
        // download.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(
                new RemoteMessage.Builder("app@gcm.googleapis.com").addData("message", "Pulse Check@A new question").build());
        waitFor(() -> count("SELECT COUNT(*) FROM pulse_assigned_questions WHERE guid='pq-0003'") == 1);
        // The preference now reads 10, the ntid of the pushed question.
        assertEquals(10, prefs.getInt("pulse_check_question", 0));
    }

    @Test
    public void reportListAndTheFieldsOfEachNewForm() throws Exception {
        signIn();
        HomePageActivity home = laterStart();
        pullToRefresh(home);
        waitFor(() -> count("SELECT COUNT(*) FROM report_list") == 2 && count("SELECT COUNT(*) FROM webform_fields") == 5);
        // Field 2 of node 91 has three options, each stored as its own row.
        assertEquals(3, count("SELECT COUNT(*) FROM webform_field_options WHERE nid=91 AND fieldId=2"));
        assertEquals(1, count("SELECT COUNT(*) FROM webform_fields WHERE nodeId=91 AND fieldType='photo' AND cameraType=1 AND isMandatory=1"));
        // Node 93 is a form the device does not yet have, so the next refresh must also pull its
        // fields.
        changeOnServer("last_report_pulled_time", "report_list", null, "{\"nid\": 93, \"rid\": 103, \"rdid\": \"0\", \"title\": \"Customer visit\","
                + " \"type\": \"0\", \"gid\": \"77\", \"code\": \"0\", \"is_customer_form\": \"0\", \"duedate\": \"0\"}");
        pullToRefresh(home);
        waitFor(() -> count("SELECT COUNT(*) FROM webform_fields WHERE nodeId=93 AND fieldName='Customer name'") == 1);
        // The two earlier forms stay, and node 93 makes three.
        assertEquals(3, count("SELECT COUNT(*) FROM report_list"));
    }
}
