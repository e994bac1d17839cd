/*
 * Drives the users screens, the invite wizard and the password reset under Robolectric, from the
 * home drawer or the launcher onward, and checks results both on screen and by asking the backend
 * directly through WebServiceUtil. The helpers chain in a fixed order: users() opens the loaded
 * search, invite() or wizard() opens the wizard from it, then personal() and groups() fill steps
 * one and two, and each waits for the next fragment through step(). The wizard's single static
 * nextButton is the shared control for every step, and its label moves from Next to Submit to
 * Done. Backend checks reuse the session Cookie and token kept in prefs.
 */
package garmevo.infogeonlib.Activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import garmevo.infogeonlib.R;
import garmevo.infogeonlib.WebServices.WebServiceUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// The users screens, the invite and the password reset from the app's start against the stand-in backend; the invite's
// duplicate e-mail or number and a wrong one-time code.
@RunWith(RobolectricTestRunner.class)
public class UsersJobsTest extends ProfileTestBase {

    /** Home → drawer "Users" (row 6 for values "111" and role 4) → the loaded user list. */
    UserSearchActivity users() throws Exception {
        // home(), follow(), waitFor(), text(), texts(), prefs and context are not declared here
        // and come from ProfileTestBase.
        HomePageActivity home = home();
        ListView drawer = home.findViewById(R.id.left_drawer);
        drawer.performItemClick(null, 6, 6);
        // Idling the main looper for 300 ms lets the work queued by the drawer click run, so the
        // started activity can be followed.
        ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
        UserSearchActivity search = follow(home, UserSearchActivity.class).get();
        // The list fills only after its load finishes, so the helper waits for a nonzero row count
        // before any test reads rows.
        waitFor(() -> ((ListView) search.findViewById(R.id.usersList)).getCount() > 0);
        return search;
    }

    /**
     * Returns the controller rather than the activity so that tests can recreate, pause, stop or
     * destroy the wizard.
     */
    ActivityController<InviteUserActivity> invite(UserSearchActivity search) {
        search.findViewById(R.id.inviteUser).performClick();
        return follow(search, InviteUserActivity.class);
    }

    /**
     * Shortcut for tests that only need the activity and never drive its lifecycle.
     */
    InviteUserActivity wizard(UserSearchActivity search) {
        return invite(search).get();
    }

    /**
     * The wizard swaps one fragment per step into fragment_place, and the swap can land after the
     * click returns, so this polls until the fragment there is of the wanted class.
     */
    static void step(InviteUserActivity wizard, Class<?> type) throws Exception {
        waitFor(() -> type.isInstance(wizard.getFragmentManager().findFragmentById(R.id.fragment_place)));
    }

    /**
     * setText fires the field's text watchers, which is how typing into searchUsers narrows the
     * list in the tests below.
     */
    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Step 1 filled and Next: on to the groups. */
    static void personal(InviteUserActivity wizard, String first, String email, String mobile) throws Exception {
        // Only the first name, e-mail and mobile vary between tests; the last name is the same for
        // every invite.
        type(wizard, R.id.firstName, first);
        type(wizard, R.id.lastName, "Kumar");
        type(wizard, R.id.email, email);
        type(wizard, R.id.mobileNo, mobile);
        // nextButton is a static field read without an instance, so after a recreate it has to be
        // read again rather than kept in a local variable.
        InviteUserActivity.nextButton.performClick();
        step(wizard, InviteFragmentTwo.class);
    }

    /** Step 2: group South Sales ticked and Next: on to the summary. */
    static void groups(InviteUserActivity wizard) throws Exception {
        ListView groups = wizard.findViewById(R.id.listView);
        // Each row is set explicitly, true only for the row equal to "South Sales", so any tick
        // left from an earlier pass is cleared.
        for (int i = 0; i < groups.getCount(); i++) {
            groups.setItemChecked(i, groups.getItemAtPosition(i).equals("South Sales"));
        }
        InviteUserActivity.nextButton.performClick();
        step(wizard, InviteFragmentThree.class);
    }

    /** Step 3's Submit, until the request's answer is posted to the main thread (not yet handled). */
    static void submitAndAwaitTheAnswer() throws Exception {
        InviteUserActivity.nextButton.performClick();
        // FutureTask.get with a bound throws TimeoutException if the no-op task has not run within
        // 20 seconds.
        FutureTask<Void> answered = new FutureTask<>(() -> null);   // runs after the request, once its answer is posted
        AsyncTask.SERIAL_EXECUTOR.execute(answered);
        answered.get(20, TimeUnit.SECONDS);
    }

    static View current(InviteUserActivity wizard, int id) {
        // Looks ids up in the visible step's view rather than the whole activity, so an id is
        // resolved inside the current step only.
        return wizard.getFragmentManager().findFragmentById(R.id.fragment_place).getView().findViewById(id);
    }

    static void swipeRight(View view) {
        // All three events share the down time t and sit at y 100; x goes 20, 150, 300 at t, t+20
        // and t+40, which is a 280-pixel rightward drag over 40 ms.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 150, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 300, 100, 0));
    }

    // The drawer's Users row lists the company's users; the search narrows them.
    @Test
    public void usersRowListsAndSearchesTheUsers() throws Exception {
        UserSearchActivity search = users();
        ListView list = search.findViewById(R.id.usersList);
        // The count label is compared with the list's own count, not with a fixed number.
        assertTrue(list.getItemAtPosition(0).toString().contains(ASHA));
        assertEquals("Users: " + list.getCount(), text(search, R.id.totalUsersTv));
        type(search, R.id.searchUsers, "ortiz");
        // Typing "ortiz" leaves exactly one row, the partner address.
        assertEquals(1, list.getCount());
        assertTrue(list.getItemAtPosition(0).toString().contains("liam.ortiz@partner.example"));
    }

    // The wizard's host asks for the contacts on step 1; Back returns to the search as it was.
    @Test
    public void inviteWizardAsksForContactsAndBackReturnsToTheSearch() throws Exception {
        UserSearchActivity search = users();
        type(search, R.id.searchUsers, "asha");
        InviteUserActivity wizard = wizard(search);
        // A fresh wizard on step 1 labels the shared button Next.
        assertEquals("Next", InviteUserActivity.nextButton.getText().toString());
        wizard.findViewById(R.id.fromContacts).performClick();
        // The test then hands the result to onRequestPermissionsResult itself, using the same
        // request code 125 that the activity asked with.
        assertEquals(125, shadowOf(wizard).getLastRequestedPermission().requestCode);
        wizard.onRequestPermissionsResult(125, new String[]{Manifest.permission.READ_CONTACTS}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("Permission granted. ", ShadowToast.getTextOfLatestToast());

        // Back finishes the wizard and starts the search again; the search still applies the
        // "asha" filter, so it shows one row.
        wizard.onBackPressed();
        assertTrue(wizard.isFinishing());
        UserSearchActivity back = follow(wizard, UserSearchActivity.class).get();
        assertEquals(1, ((ListView) back.findViewById(R.id.usersList)).getCount());
    }

    // Granting the contacts permission that step 1 asks for opens the contact picker.
    @Test
    public void grantingContactsOpensTheContactPicker() throws Exception {
        InviteUserActivity wizard = wizard(users());
        wizard.findViewById(R.id.fromContacts).performClick();
        assertEquals(125, shadowOf(wizard).getLastRequestedPermission().requestCode);
        // Unlike the previous test, the permission is also granted on the application before the
        // result is delivered.
        shadowOf(wizard.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        wizard.onRequestPermissionsResult(125, new String[]{Manifest.permission.READ_CONTACTS}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent pick = shadowOf(wizard).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The picker starts with ACTION_PICK on the phone-contacts URI.
        assertEquals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, pick.getData());
    }

    // Step 2 lists the groups; the ticked ones go on to the summary, which a rotation keeps; right swipes go back to step 1.
    @Test
    public void groupStepKeepsTheTickedGroupsAndSwipesBack() throws Exception {
        ActivityController<InviteUserActivity> controller = invite(users());
        InviteUserActivity wizard = controller.get();
        personal(wizard, "Nina", "nina.k@company.example", "9845000001");
        // Step 2 lists two groups.
        assertEquals(2, ((ListView) wizard.findViewById(R.id.listView)).getCount());
        groups(wizard);
        // recreate() returns a new activity instance, so the local is replaced and the summary
        // step has to be awaited again.
        wizard = controller.recreate().get();   // rotated on the summary
        step(wizard, InviteFragmentThree.class);
        // The static grpsArray on UserSearchActivity holds the ids of the ticked groups as
        // strings; one group is ticked here.
        assertEquals(Arrays.asList("81"), UserSearchActivity.grpsArray);
        assertTrue(text(wizard, R.id.personalDetails).contains("1. South Sales"));
        assertEquals("Submit", InviteUserActivity.nextButton.getText().toString());
        // A right swipe on the summary's scroll view moves back one step, and the button's label
        // reverts to Next.
        swipeRight(current(wizard, R.id.nestedScrollView));
        step(wizard, InviteFragmentTwo.class);
        assertEquals("Next", InviteUserActivity.nextButton.getText().toString());
        swipeRight(current(wizard, R.id.listView));
        step(wizard, InviteFragmentOne.class);
        // Step 1 still shows the typed first name after the round trip through the later steps.
        assertEquals("Nina", ((EditText) current(wizard, R.id.firstName)).getText().toString());
    }

    // Submit adds the user; step 4; Done returns to the search, which lists the new user.
    @Test
    public void submitAddsTheUserAndTheSearchListsThem() throws Exception {
        InviteUserActivity wizard = wizard(users());
        personal(wizard, "Ravi", "ravi.k@company.example", "9845000002");
        groups(wizard);
        // The third click is Submit on the summary; step 4 appears once the request's answer has
        // been handled.
        InviteUserActivity.nextButton.performClick();
        step(wizard, InviteFragmentFour.class);
        assertEquals("Ravi (ravi.k@company.example) has been invited.", text(wizard, R.id.inviteDoneTv));
        // Reads the users straight from the backend with the cookie and token the app stored, so
        // the check does not depend on any screen.
        JSONObject users = new JSONObject(WebServiceUtil.callWebServiceUsers(prefs.getString("Cookie", ""), prefs.getString("token", ""), "0"));
        // The new user's entry carries the ticked group's id.
        assertTrue(users.getJSONArray("users").toString().contains("\"81\""));
        // On step 4 the button reads Done and leads back to the search.
        InviteUserActivity.nextButton.performClick();
        UserSearchActivity back = follow(wizard, UserSearchActivity.class).get();
        ListView list = back.findViewById(R.id.usersList);
        // Waits for the reloaded list to grow beyond two rows; the new user is expected to be the
        // last row.
        waitFor(() -> list.getCount() > 2);
        assertTrue(list.getItemAtPosition(list.getCount() - 1).toString().contains("ravi.k@company.example"));
    }

    // The wizard destroyed in the background while Submit's request runs: the late answer is dropped without a crash.
    @Test
    public void wizardDestroyedWhileSubmittingDropsTheAnswer() throws Exception {
        ActivityController<InviteUserActivity> wizard = invite(users());
        personal(wizard.get(), "Ira", "ira.k@company.example", "9845000005");
        groups(wizard.get());
        // After this call the answer is posted but not yet handled, so destroying first makes the
        // handler run against a destroyed wizard.
        submitAndAwaitTheAnswer();
        wizard.pause().stop().saveInstanceState(new Bundle()).destroy();
        // Running the posted answer now must not throw; the test passes on that alone.
        ShadowLooper.idleMainLooper();
        JSONObject users = new JSONObject(WebServiceUtil.callWebServiceUsers(prefs.getString("Cookie", ""), prefs.getString("token", ""), "0"));
        // The server added the user even though the screen never showed the result.
        assertTrue(users.toString().contains("ira.k@company.example"));
    }

    // Home pressed during Submit: the answer arrives while the wizard is stopped, and step 4 is shown on return.
    @Test
    public void wizardStoppedWhileSubmittingShowsStepFourOnReturn() throws Exception {
        ActivityController<InviteUserActivity> wizard = invite(users());
        personal(wizard.get(), "Uma", "uma.k@company.example", "9845000006");
        groups(wizard.get());
        submitAndAwaitTheAnswer();
        // The wizard is stopped with its state saved but not destroyed, as when Home is pressed.
        wizard.pause().stop().saveInstanceState(new Bundle());
        // The answer is handled while the wizard is stopped.
        ShadowLooper.idleMainLooper();
        // Only after restart and resume is step 4 expected, with the button reading Done.
        wizard.restart().resume();
        step(wizard.get(), InviteFragmentFour.class);
        assertEquals("Uma (uma.k@company.example) has been invited.", text(wizard.get(), R.id.inviteDoneTv));
        assertEquals("Done", InviteUserActivity.nextButton.getText().toString());
    }

    // An invited user sets a password with the one-time code and then logs in.
    @Test
    public void invitedUserSetsAPasswordWithTheCodeAndLogsIn() throws Exception {
        InviteUserActivity wizard = wizard(users());
        personal(wizard, "Omar", "omar.k@company.example", "9845000003");
        groups(wizard);
        InviteUserActivity.nextButton.performClick();
        step(wizard, InviteFragmentFour.class);

        // Clearing prefs removes the session, so the launcher routes to the login screen.
        prefs.edit().clear().commit();
        // The launcher is created, and the login activity it starts is followed.
        LoginActivity login = follow(Robolectric.buildActivity(LauncherActivity.class).create().get(), LoginActivity.class).get();
        type(login, R.id.email, "omar.k@company.example");
        login.findViewById(R.id.reset_password).performClick();
        InviteActivityEmail confirm = follow(login, InviteActivityEmail.class).get();
        type(confirm, R.id.email, "omar.k@company.example");
        confirm.findViewById(R.id.next).performClick();
        waitFor(() -> shadowOf(confirm).peekNextStartedActivity() != null);
        InviteActivityEmailOtp code = follow(confirm, InviteActivityEmailOtp.class).get();
        // The code screen receives the one-time code as its "OTP" extra, and the test types that
        // same value back.
        type(code, R.id.otp, code.getIntent().getStringExtra("OTP"));
        type(code, R.id.password, "Sunrise#5");
        code.findViewById(R.id.submit).performClick();
        waitFor(() -> shadowOf(code).peekNextStartedActivity() != null);

        LoginActivity again = follow(code, LoginActivity.class).get();
        type(again, R.id.email, "omar.k@company.example");
        type(again, R.id.password, "Sunrise#5");
        shadowOf(again).setCurrentFocus(again.findViewById(R.id.password));
        again.findViewById(R.id.get_login).performClick();
        waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);
        assertEquals(HomePageActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        // A successful login sets already_login in prefs.
        assertTrue(prefs.getBoolean("already_login", false));
    }

    // The login screen's reset link asks for the typed e-mail; another e-mail is refused.
    @Test
    public void resetLinkAsksForTheTypedEmailOnly() throws Exception {
        prefs.edit().clear().commit();
        LoginActivity login = follow(Robolectric.buildActivity(LauncherActivity.class).create().get(), LoginActivity.class).get();
        // The reset link passes the typed e-mail on as the "email_id" extra.
        type(login, R.id.email, ASHA);
        login.findViewById(R.id.reset_password).performClick();
        InviteActivityEmail confirm = follow(login, InviteActivityEmail.class).get();
        assertEquals(ASHA, confirm.getIntent().getStringExtra("email_id"));
        // A different address from the one passed in is refused with a toast, and nothing is
        // started.
        type(confirm, R.id.email, "liam.ortiz@partner.example");
        confirm.findViewById(R.id.next).performClick();
        assertTrue(texts(ShadowToast.getLatestToast().getView()).contains("Email enetered is incorrect"));
        assertNull(shadowOf(confirm).getNextStartedActivity());
    }

    // An e-mail or a number already registered sends the invite back to step 1.
    @Test
    public void takenEmailOrNumberSendsTheInviteBackToStepOne() throws Exception {
        InviteUserActivity wizard = wizard(users());
        // The existing user's e-mail with a new number gives the e-mail error.
        personal(wizard, "Asha", ASHA, "9845000004");
        groups(wizard);
        InviteUserActivity.nextButton.performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Email is already registered."));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Confirming the dialog returns the wizard to step 1.
        step(wizard, InviteFragmentOne.class);
        assertEquals("Next", InviteUserActivity.nextButton.getText().toString());

        // Here the e-mail is new, so the refusal that follows comes from the number.
        personal(wizard, "Tara", "tara.k@company.example", "9845067890");
        groups(wizard);
        InviteUserActivity.nextButton.performClick();
        // Waits on the dialog's text rather than its type, because the earlier dialog stays the
        // latest until a new one shows.
        waitFor(() -> texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Mobile number is already registered."));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        step(wizard, InviteFragmentOne.class);
        // The refused invite left no user behind on the server.
        JSONObject users = new JSONObject(WebServiceUtil.callWebServiceUsers(prefs.getString("Cookie", ""), prefs.getString("token", ""), "0"));
        assertFalse(users.toString().contains("tara.k@company.example"));
    }

    // A wrong one-time code is refused, on the screen and, when it matches no code sent, by the server.
    @Test
    public void wrongOneTimeCodeIsRefused() throws Exception {
        // The code screen is built directly from an intent that carries an "OTP" extra and an
        // "email" extra, skipping the screens before it.
        Intent sent = new Intent(context, InviteActivityEmailOtp.class).putExtra("OTP", "482913").putExtra("email", ASHA);
        InviteActivityEmailOtp code = Robolectric.buildActivity(InviteActivityEmailOtp.class, sent).setup().get();
        // A code that differs from the extra is refused on the screen itself: the field gets an
        // error and no activity starts.
        type(code, R.id.otp, "111111");
        type(code, R.id.password, "Other#1");
        code.findViewById(R.id.submit).performClick();
        assertEquals("Invalid OTP", ((EditText) code.findViewById(R.id.otp)).getError().toString());
        assertNull(shadowOf(code).getNextStartedActivity());

        // the screen's copy says 482913, but the server sent no such code for this address
        type(code, R.id.otp, "482913");
        // Matching the extra passes the screen's own check and reaches the server, which refuses
        // the code with a toast.
        code.findViewById(R.id.submit).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertTrue(texts(ShadowToast.getLatestToast().getView()).contains("Invalid OTP"));
        assertNull(shadowOf(code).getNextStartedActivity());
        // Logging in with the account's existing password still gives responseMessageCode "200",
        // so the refused reset changed nothing.
        WebServiceUtil.callWebserviceLoginUser(ASHA, "Garden#2024", "https://apps.company.example/infocapture/user/login");
        assertEquals("200", WebServiceUtil.responseMessageCode);
    }
}
