/*
 * Drives the profile screens and the logout paths through a Robolectric runner, reading results
 * from the activities' views, the shared preferences, the local database and the backend rows
 * exposed by the base class. Helpers insert modules and rewards straight into the database before
 * a screen is built, so each test controls what the screens load. Other helpers switch tabs, find
 * tab pages, force list layout and replay the gallery-then-crop photo flow. Most checks on work
 * that finishes later go through waitFor polling, so tests assert on the final state and not on
 * timing.
 */
package garmevo.infogeonlib.Activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import garmevo.infogeonlib.POJO.ModulesDataBean;
import garmevo.infogeonlib.POJO.RewardsDataBean;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.WebServices.WebServiceUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// The profile screens and logout from the app's start against the stand-in backend.
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest extends ProfileTestBase {

    /**
     * Seconds since the epoch, taken once when the class loads and shared by every test; dates in
     * the helpers and assertions are offsets from it, such as NOW - 3600 for one hour ago.
     */
    static final long NOW = System.currentTimeMillis() / 1000;

    /**
     * Stores one active module; a completed value of "0" marks it not completed, and the tests
     * expect such a module to be left out of the points list and the completed list.
     */
    void module(String mid, String name, String completed, String points) {
        ModulesDataBean m = new ModulesDataBean();
        m.setMid(mid);
        m.setModule_name(name);
        m.setModule_tags("");
        m.setStatus("1");
        // 86400 seconds is one day, so every module counts as assigned a day before NOW.
        m.setCreated_date(String.valueOf(NOW - 86400));
        m.setCompleted_date(completed);
        m.setUser_points(points);
        // Sets both points fields to the same value, so a completed module with "10" adds 10 to
        // the totals the points screen shows.
        m.setAll_docs_viewed_points(points);
        db.insertModulesData(Arrays.asList(m));
    }

    /**
     * Stores one reward whose created time is in seconds, the same unit as NOW and as the
     * rewards_last_seen_time value read later.
     */
    void reward(String id, String title, String points, long created) {
        RewardsDataBean r = new RewardsDataBean();
        r.setId(id);
        r.setTitle(title);
        r.setPoints(points);
        r.setCreated_time(String.valueOf(created));
        db.insertRewardsData(Arrays.asList(r));
    }

    /**
     * Selects the tab and then waits until the ViewPager reports that position, so a following
     * page() lookup runs only after the pager has moved.
     */
    static void tab(ProfileActivityTab profile, int position) throws Exception {
        ((TabLayout) profile.findViewById(R.id.tabs)).getTabAt(position).select();
        waitFor(() -> ((ViewPager) profile.findViewById(R.id.viewpager)).getCurrentItem() == position);
    }

    /** The view of the profile's tab page of the given type. */
    static View page(ProfileActivityTab profile, Class<? extends Fragment> type) {
        // The first attached fragment of the requested type wins; if none is attached, an
        // AssertionError naming the type fails the test at once.
        for (Fragment fragment : profile.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    static RecyclerView laidOut(RecyclerView list) {
        // A measure spec of 0 is UNSPECIFIED with size 0, and layout gives the list 480 by 2000
        // pixels, so rows are bound and findViewHolderForAdapterPosition can find them.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        return list;
    }

    static String row(RecyclerView list, int position) {
        // Lays the list out first, because a row that has not been laid out has no view holder,
        // and dereferencing it would throw.
        return texts(laidOut(list).findViewHolderForAdapterPosition(position).itemView);
    }

    /** The photo sheet's gallery row, a picked PNG, then the cropper's answer back to the screen. */
    static void pickAndCrop(Activity screen) throws Exception {
        // The order matters: the gallery pick must return before the screen starts the cropper,
        // and only then does a second started-for-result intent exist to read.
        ShadowDialog.getLatestDialog().findViewById(R.id.linear2).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // A real 40 by 30 PNG file in the cache directory gives the screen and the cropper an
        // actual file URI to open.
        File png = new File(screen.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Hands the file URI back as RESULT_OK for the pick intent, which leads the screen to
        // start the crop request checked next.
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        ShadowActivity.IntentForResult crop = shadowOf(screen).getNextStartedActivityForResult();
        // The cropper is only created, not resumed, and its result code and result intent are then
        // passed back to the screen as the answer to the crop request.
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).create().get();
        shadowOf(screen).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
    }

    // The drawer header opens the profile: name, e-mail, points, rank and group, three tabs.
    @Test
    public void profileHubShowsTheUserWithPointsRankAndGroup() throws Exception {
        ProfileActivityTab profile = profile().get();
        assertEquals("Asha Rao", text(profile, R.id.tvName));
        assertEquals(ASHA, text(profile, R.id.tvEmail));
        assertEquals("Points: 40", text(profile, R.id.pointsTv));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.userRankIV).getVisibility());
        // The rank is shown as an image, with the rank text hidden.
        assertEquals(View.GONE, profile.findViewById(R.id.userRankTv).getVisibility());
        assertEquals("All", text(profile, R.id.groupFilterTv));
        TabLayout tabs = profile.findViewById(R.id.tabs);
        assertEquals("Leaderboard", tabs.getTabAt(0).getText());
        assertEquals("Achievements", tabs.getTabAt(1).getText());
        assertEquals("Awards", tabs.getTabAt(2).getText());
    }

    // Avatar → gallery → crop → upload; the new picture is stored and shown.
    @Test
    public void newPhotoFromTheGalleryIsUploaded() throws Exception {
        // Camera and storage permissions are granted before the screen is built, so the avatar
        // click reaches the photo sheet.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        ProfileActivityTab profile = profile().get();
        profile.findViewById(R.id.user_image).performClick();
        pickAndCrop(profile);
        // The test waits for the flag instead of checking it at once, because the upload ends
        // after the crop result has been delivered.
        waitFor(() -> prefs.getBoolean("is_profile_changed", false));
        assertTrue(prefs.getString("user_pic", "").startsWith("https://apps.company.example/files/user-7-"));
        // The picture is also kept under the "User" external files directory as Image/7, where 7
        // is the same user id that the reset intent carries as uid.
        assertTrue(new File(profile.getExternalFilesDir("User"), "Image/7").exists());
        // Fetches the profile from the backend with the stored cookie and token; its user_pic must
        // equal the address saved locally.
        JSONObject server = new JSONObject(WebServiceUtil.callWebServicesUserProfile(prefs.getString("Cookie", ""), prefs.getString("token", "")));
        assertEquals(prefs.getString("user_pic", ""), server.getString("user_pic"));
    }

    // The points label opens how the points were earned.
    @Test
    public void pointsLabelOpensThePointsEarned() throws Exception {
        // m1 was completed an hour ago with 10 points and m2 is not completed, so the expected
        // total is 10 and the list has one row.
        module("m1", "Safety Basics", String.valueOf(NOW - 3600), "10");
        module("m2", "Pens and Paper", "0", "0");
        ProfileActivityTab profile = profile().get();
        profile.findViewById(R.id.pointsTv).performClick();
        LeaderBoardPointsActivity points = follow(profile, LeaderBoardPointsActivity.class).get();
        assertEquals("Total points: 10", text(points, R.id.totalPointsTv));
        ListView list = points.findViewById(R.id.pointsList);
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(list.getAdapter().getItem(0).toString().contains("Safety Basics"));
    }

    // The group row picks the group whose leaderboard shows.
    @Test
    public void groupRowPicksTheLeaderboardGroup() throws Exception {
        // The controller is kept so the profile can be paused while the group screen is open and
        // resumed once it closes, as happens in the app.
        ActivityController<ProfileActivityTab> controller = profile();
        ProfileActivityTab profile = controller.get();
        profile.findViewById(R.id.dummyGroupsLL).performClick();
        controller.pause();
        ProfileGroupSelectActivity select = follow(profile, ProfileGroupSelectActivity.class).get();
        ListView groups = select.findViewById(R.id.groupList);
        assertEquals("All", groups.getAdapter().getItem(0));
        // Position 0 is "All", so position 1 is the first real group; picking it finishes the
        // select screen.
        groups.performItemClick(null, 1, 1);
        assertTrue(select.isFinishing());
        controller.resume();
        waitFor(() -> text(profile, R.id.groupFilterTv).equals("South Sales"));
        // The chosen group id is held in a static field on the profile activity, here "81", and
        // the leaderboard for that group is stored locally.
        assertEquals("81", ProfileActivityTab.gid);
        assertFalse(db.getLeaderboardData("81").isEmpty());
        RecyclerView board = page(profile, UserLeaderboardFragment.class).findViewById(R.id.recyclerview);
        // The board reloads for group 81 asynchronously, so the test waits until it shows that
        // group's single user.
        waitFor(() -> board.getAdapter().getItemCount() == 1);
        assertEquals(1, board.getAdapter().getItemCount());
    }

    // The leaderboard tab ranks the group's users, month to date or quarter to date.
    @Test
    public void leaderboardTabRanksTheGroupsUsers() throws Exception {
        ProfileActivityTab profile = profile().get();
        View leaderboard = page(profile, UserLeaderboardFragment.class);
        RecyclerView board = leaderboard.findViewById(R.id.recyclerview);
        assertTrue(text(profile, R.id.tvLastUpdated).startsWith("Last Updated: "));
        // By default the board holds two users, with the higher scorer at position 0.
        assertEquals(2, board.getAdapter().getItemCount());
        assertTrue(row(board, 0).contains("Liam Ortiz"));
        assertTrue(row(board, 0).contains("Points: 55"));
        assertTrue(row(board, 1).contains("Asha Rao"));
        assertFalse(db.getLeaderboardData("77").isEmpty());

        // The period row opens a dialog; linear2 is its second option, which switches to quarter
        // to date.
        leaderboard.findViewById(R.id.mtdRL).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.linear2).performClick();
        assertEquals("QTD", text(profile, R.id.tvMTD));
        // The list is looked up again after the switch, and the points label also changes to the
        // user's quarter-to-date total.
        RecyclerView quarter = leaderboard.findViewById(R.id.recyclerview);
        assertEquals(1, quarter.getAdapter().getItemCount());
        assertTrue(row(quarter, 0).contains("Points: 90"));
        assertEquals("Points: 90", text(profile, R.id.pointsTv));
    }

    // The Achievements tab shows the module achievements page.
    @Test
    public void achievementsTabShowsTheCompletedModules() throws Exception {
        module("m1", "Safety Basics", String.valueOf(NOW - 3600), "10");
        ProfileActivityTab profile = profile().get();
        tab(profile, 1);
        View achievements = page(profile, UserProfileFragment.class);
        // Only m1 is completed, so the counter reads Completed(1).
        assertEquals("Completed(1)", texts(achievements.findViewById(R.id.completedCount)));
        assertTrue(row(achievements.findViewById(R.id.recyclerview), 0).contains("Safety Basics"));
    }

    // The Awards tab lists the rewards with their total in the header.
    @Test
    public void awardsTabListsTheRewardsAndTheirTotal() throws Exception {
        // 10 plus 5 gives the header total of 15; the newer reward, created an hour ago, is
        // expected first in the list.
        reward("1", "Finished Safety Basics", "10", NOW - 7200);
        reward("2", "Quiz streak", "5", NOW - 3600);
        ProfileActivityTab profile = profile().get();
        tab(profile, 2);
        // The total header appears only after the Awards page has loaded, so the test waits for
        // it.
        waitFor(() -> profile.findViewById(R.id.totalRewardsRL).getVisibility() == View.VISIBLE);
        assertEquals("15", text(profile, R.id.totalRewardsValue));
        // On the Awards tab the user details block is hidden.
        assertEquals(View.GONE, profile.findViewById(R.id.userDetails).getVisibility());
        ListView rewards = profile.findViewById(R.id.rewardsList);
        assertEquals(2, rewards.getAdapter().getCount());
        assertTrue(rewards.getAdapter().getItem(0).toString().contains("Quiz streak"));
    }

    // One new reward → gift dialog on Home; unbox opens Awards; once seen it is no longer new.
    @Test
    public void newRewardShowsTheGiftOnHomeUntilSeen() throws Exception {
        // One reward from an hour ago counts as new, which makes Home show the gift dialog.
        reward("1", "Finished Safety Basics", "10", NOW - 3600);
        HomePageActivity home = home();
        // The dialog is shown after Home opens, so the test waits until a showing dialog exists.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.unbox_giftTV).performClick();
        ProfileActivityTab profile = follow(home, ProfileActivityTab.class).get();
        // Unboxing opens the profile on page 2, the Awards tab.
        waitFor(() -> ((ViewPager) profile.findViewById(R.id.viewpager)).getCurrentItem() == 2);
        // Viewing Awards stores a last-seen time of at least NOW; the reward, created at NOW -
        // 3600, is older than that, so the count of rewards after that time is 0.
        waitFor(() -> prefs.getLong("rewards_last_seen_time", 0) >= NOW);
        assertEquals(0, db.getRewardsCount(String.valueOf(prefs.getLong("rewards_last_seen_time", 0))));
    }

    // Basic information shows name, e-mail, the mobile number of the home screen's profile fetch and the member/manager groups.
    @Test
    public void basicInformationShowsNameEmailAndGroups() throws Exception {
        ProfileActivityTab profile = profile().get();
        // Waits until user_phone is stored before opening Basic information, so the mobile number
        // is there to assert.
        waitFor(() -> prefs.contains("user_phone"));
        profile.findViewById(R.id.basic_info).performClick();
        BasicInformationActivity info = follow(profile, BasicInformationActivity.class).get();
        assertEquals("Asha", text(info, R.id.tvFirstName));
        assertEquals("Rao", text(info, R.id.tvLastName));
        assertEquals(ASHA, text(info, R.id.tvEmail));
        assertEquals("9845012345", text(info, R.id.tvMobileNo));
        // Every group name is followed by ", ", including the last one.
        assertEquals("All, ", text(info, R.id.tvGroupMemberOf));
        assertEquals("South Sales, ", text(info, R.id.tvGroupManagerOf));
    }

    // Reset password from Basic information opens the reset step for the user's e-mail.
    @Test
    public void resetPasswordFromBasicInformationAsksForTheEmail() throws Exception {
        ProfileActivityTab profile = profile().get();
        profile.findViewById(R.id.basic_info).performClick();
        BasicInformationActivity info = follow(profile, BasicInformationActivity.class).get();
        info.findViewById(R.id.resetPassword).performClick();
        // The reset step receives the user's e-mail and uid as extras.
        Intent reset = shadowOf(info).getNextStartedActivity();
        assertEquals(InviteActivityEmail.class.getName(), reset.getComponent().getClassName());
        assertEquals(ASHA, reset.getStringExtra("email_id"));
        assertEquals("7", reset.getStringExtra("uid"));
    }

    // The modules page: completed and incomplete lists with points, search, open a module, reset.
    @Test
    public void achievementsPageSearchesAndOpensModules() throws Exception {
        // m1 and m3 are completed and m2 is not, so the completed list starts with two rows.
        module("m1", "Safety Basics", String.valueOf(NOW - 3600), "10");
        module("m2", "Pens and Paper", "0", "0");
        module("m3", "Store Layout", String.valueOf(NOW - 7200), "5");
        ProfileActivityTab profile = profile().get();
        tab(profile, 1);
        View achievements = page(profile, UserProfileFragment.class);
        RecyclerView list = achievements.findViewById(R.id.recyclerview);
        assertEquals(2, list.getAdapter().getItemCount());
        assertTrue(row(list, 0).contains("Points: "));
        ((EditText) achievements.findViewById(R.id.modulesSearch)).setText("layout");
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertTrue(row(list, 0).contains("Store Layout"));
        // Tapping the only remaining row opens the module details with that module's id, m3.
        laidOut(list).findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent open = shadowOf(profile).getNextStartedActivity();
        assertEquals(ModuleDocumentsDetailsActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("m3", open.getStringExtra("mid"));

        // The adapter may be swapped while the list changes, so the wait checks for null and an
        // empty list before reading a row; incomplete rows show an assigned date.
        achievements.findViewById(R.id.inCompleteLL).performClick();
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0 && row(list, 0).contains("Date Assigned"));
        assertTrue(texts(achievements.findViewById(R.id.incompleteCount)).startsWith("Incomplete("));

        // The achievements page has its own reset password action, which opens the same reset
        // step.
        achievements.findViewById(R.id.resetPassword).performClick();
        Intent reset = shadowOf(profile).getNextStartedActivity();
        assertEquals(InviteActivityEmail.class.getName(), reset.getComponent().getClassName());
        assertEquals(ASHA, reset.getStringExtra("email_id"));
    }

    // The separate photo page uploads the picked picture; Cancel goes home.
    @Test
    public void pictureUpdatePageUploadsThePhoto() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        // setup() takes the page through create, start and resume before the photo flow begins.
        ProfilePictureUpdate page = Robolectric.buildActivity(ProfilePictureUpdate.class).setup().get();
        page.findViewById(R.id.imageUpload).performClick();
        pickAndCrop(page);
        waitFor(() -> prefs.getBoolean("is_profile_changed", false));
        assertTrue(prefs.getString("user_pic", "").startsWith("https://apps.company.example/files/user-7-"));
        // Cancel starts Home and finishes the page.
        page.findViewById(R.id.cancelIv).performClick();
        assertEquals(HomePageActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertTrue(page.isFinishing());
    }

    // Logout from Basic information, confirmed: push token removed, data wiped, login screen.
    @Test
    public void logoutFromBasicInformationWipesAndOpensLogin() throws Exception {
        // Registers the push token with the backend first, so that logout has a row to delete.
        prefs.edit().putString("registration_id", "fcm-7").commit();
        WebServiceUtil.callWebServicesTopushNotification(prefs.getString("Cookie", ""), prefs.getString("token", ""),
                "https://apps.company.example/infocapture/", "fcm-7");
        // This is a precondition: the token row must exist before logout.
        assertTrue(backend.rowsOf("push_tokens", "7").toString().contains("fcm-7"));
        ProfileActivityTab profile = profile().get();
        profile.findViewById(R.id.basic_info).performClick();
        BasicInformationActivity info = follow(profile, BasicInformationActivity.class).get();
        info.findViewById(R.id.logout).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button confirms logout; idling the main looper runs the work posted to the
        // main thread before the started intent is read.
        confirm.getButton(Dialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent login = shadowOf(info).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Checks the CLEAR_TASK bit in the flags, so the login screen replaces the task.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // A confirmed logout empties all preferences, not only the session keys.
        assertTrue(prefs.getAll().isEmpty());
        // The token is removed from the backend after the login screen opens, so the test polls
        // for that.
        waitFor(() -> !backend.rowsOf("push_tokens", "7").toString().contains("fcm-7"));
    }

    // Logout from Basic information while an earlier background task still runs: the token removal waits its turn and still removes the token.
    @Test
    public void logoutWhileBackgroundWorkRunsStillRemovesThePushToken() throws Exception {
        prefs.edit().putString("registration_id", "fcm-7").commit();
        WebServiceUtil.callWebServicesTopushNotification(prefs.getString("Cookie", ""), prefs.getString("token", ""),
                "https://apps.company.example/infocapture/", "fcm-7");
        ProfileActivityTab profile = profile().get();
        profile.findViewById(R.id.basic_info).performClick();
        BasicInformationActivity info = follow(profile, BasicInformationActivity.class).get();
        // A task that blocks on the latch occupies AsyncTask's serial executor, so any task queued
        // after it cannot run until the latch is released.
        final CountDownLatch busy = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                busy.await();
            } catch (InterruptedException e) {
            }
        });
        info.findViewById(R.id.logout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Logout is confirmed and the main looper idled while the executor is still blocked; only
        // then is the latch released, so the token removal runs after the earlier task.
        ShadowLooper.idleMainLooper();
        busy.countDown();
        waitFor(() -> !backend.rowsOf("push_tokens", "7").toString().contains("fcm-7"));
    }

    // Logout from the achievements page clears the session only and opens the login screen.
    @Test
    public void logoutFromAchievementsClearsTheSession() throws Exception {
        ProfileActivityTab profile = profile().get();
        tab(profile, 1);
        // Unlike logout from Basic information, this clears only Cookie and uid, so the saved
        // e-mail stays in the preferences.
        page(profile, UserProfileFragment.class).findViewById(R.id.logout).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
        assertFalse(prefs.contains("Cookie"));
        assertFalse(prefs.contains("uid"));
        assertEquals(ASHA, prefs.getString("email_id", ""));
    }
}
