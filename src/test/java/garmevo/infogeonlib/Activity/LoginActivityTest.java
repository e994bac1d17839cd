/*
 * Drives the login and home screens against a StandInBackend started before each test and stopped
 * after, checking what a sign-in stores in the garvezo preferences and that the stored session
 * works for later calls. Tests type into the login fields and click, then waitFor pumps the main
 * looper until the background login opens the next screen or shows a toast or dialog. Other tests
 * cover field validation, a wrong password, the mcc999 configuration's partner check, silent
 * re-login after sessions expire, Firebase sign-in, push-token registration and an incremental
 * content pull.
 */
package garmevo.infogeonlib.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import backend.StandInBackend;
import garmevo.infogeonlib.DatabaseHandler.GarvezoDatabaseHandler;
import garmevo.infogeonlib.POJO.ContentListDataBean;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.WebServices.WebServiceUtil;
import garvezo.garmevo.amazonaddes.MyFirebaseMessagingService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// Login, re-login, Firebase sign-in and the push registration against the stand-in backend (stubs/backend, data.json).
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private static final String ASHA = "asha.rao@company.example", ASHA_PASSWORD = "Garden#2024";
    private StandInBackend backend;
    private SharedPreferences prefs;

    @Before
    public void startBackend() throws Exception {
        // A new backend for every test, so sessions and stored rows do not carry over between
        // tests.
        backend = StandInBackend.start();
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("garvezo", Context.MODE_PRIVATE);
    }

    @After
    public void stopBackend() throws Exception {
        // Background tasks end before the backend stops, so none of them calls it after it is
        // gone.
        HomeTestBase.endTasks();
        backend.stop();
    }

    /** Runs the main looper while background tasks work, until done holds (or 20 s pass). */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        // Up to 400 rounds with a 50 ms sleep, 20 s in all, idling the main looper after each
        // sleep so results posted by background threads run.
        for (int i = 0; i < 400 && !done.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.call());
    }

    private LoginActivity typeAndClick(String email, String password) {
        // Each call builds a new login screen, so the errors read afterwards come from this
        // attempt only.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText emailField = login.findViewById(R.id.email);
        shadowOf(login).setCurrentFocus(emailField);
        emailField.setText(email);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.get_login).performClick();
        return login;
    }

    /** Signs in and returns the intent of the screen the login opens. */
    private Intent signIn(String email, String password) throws Exception {
        final LoginActivity login = typeAndClick(email, password);
        // peekNextStartedActivity leaves the intent in place, so the following
        // getNextStartedActivity can still take it.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        return shadowOf(login).getNextStartedActivity();
    }

    private static String texts(View view) {
        // Walks the view tree depth-first and joins the text of every TextView, one per line;
        // other leaf views add an empty line.
        if (view instanceof ViewGroup) {
            StringBuilder all = new StringBuilder();
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((ViewGroup) view).getChildAt(i))).append('\n');
            }
            return all.toString();
        }
        return view instanceof TextView ? ((TextView) view).getText().toString() : "";
    }

    @Test
    public void signInStoresTheSessionAndOpensHome() throws Exception {
        Intent next = signIn(ASHA, ASHA_PASSWORD);
        assertEquals(HomePageActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("7", prefs.getString("uid", ""));
        // The cookie is stored as the session name, an equals sign and the session id.
        assertTrue(prefs.getString("Cookie", "").matches("SESS\\w+=\\w+"));
        assertFalse(prefs.getString("token", "").isEmpty());
        assertTrue(prefs.getBoolean("already_login", false));
        // Each default is the opposite of the expected value, so a check also fails if its key was
        // never written.
        assertTrue(prefs.getBoolean("is_company_admin", true));
        assertFalse(prefs.getBoolean("is_group_admin", true));
        assertFalse(prefs.getBoolean("isAmznUser", true));
        // the stored session is live on the server
        WebServiceUtil.callWebServicesUserProfile(prefs.getString("Cookie", ""), prefs.getString("token", ""));
        assertEquals("200", WebServiceUtil.responseMessageCode);
    }

    @Test
    public void fieldErrorsStopTheLogin() {
        LoginActivity login = typeAndClick("", "");
        assertEquals("Please enter a email address", ((EditText) login.findViewById(R.id.email)).getError().toString());
        assertEquals("Please enter your Password", ((EditText) login.findViewById(R.id.password)).getError().toString());
        // "a@b" is not empty but fails the email format check.
        login = typeAndClick("a@b", "secret");
        assertEquals("Please enter valid email address", ((EditText) login.findViewById(R.id.email)).getError().toString());
        login = typeAndClick(ASHA, "");
        assertEquals("Please enter your Password", ((EditText) login.findViewById(R.id.password)).getError().toString());
        // The button is still enabled after a refused attempt, so the user can try again.
        assertTrue(login.findViewById(R.id.get_login).isEnabled());
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        final LoginActivity login = typeAndClick(ASHA, "Garden#2023");
        // A failed login shows a toast; texts() reads all the text inside the toast's view.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertTrue(texts(ShadowToast.getLatestToast().getView()).contains("Invalid email or password."));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(prefs.getBoolean("already_login", false));
        assertTrue(login.findViewById(R.id.get_login).isEnabled());
    }

    @Test
    @Config(qualifiers = "mcc999")
    public void amazonBuildChecksThePartnerThenLogsInByEmail() throws Exception {
        Intent next = signIn("liam.ortiz@partner.example", "River!77");
        assertEquals(HomePageActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("8", prefs.getString("uid", ""));
        assertTrue(prefs.getBoolean("isAmznUser", false));
        assertTrue(prefs.getBoolean("is_group_admin", false));
    }

    @Test
    @Config(qualifiers = "mcc999")
    public void amazonBuildFallsBackToThePasswordLogin() throws Exception {
        // Asha is no partner user: the partner check answers "0" and the normal login follows
        signIn(ASHA, ASHA_PASSWORD);
        assertEquals("7", prefs.getString("uid", ""));
        assertFalse(prefs.getBoolean("isAmznUser", true));
    }

    @Test
    public void expiredSessionLogsInAgainOrAsksForTheLogin() throws Exception {
        Intent next = signIn(ASHA, ASHA_PASSWORD);
        final String cookie = prefs.getString("Cookie", ""), token = prefs.getString("token", "");
        // Ends every session on the backend, so the cookie and token stored above now get 401.
        backend.expireSessions();
        // Building home starts its profile fetch, whose 401 leads to a re-login with the stored
        // credentials; the wait ends once the stored cookie changes.
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class, next).setup().get();
        // the profile call answers 401; the silent re-login replaces the cookie and token
        waitFor(() -> !prefs.getString("Cookie", "").equals(cookie));
        assertNotEquals(token, prefs.getString("token", ""));
        // The old session stays dead while the new one answers 200.
        WebServiceUtil.callWebServicesUserProfile(cookie, token);
        assertEquals("401", WebServiceUtil.responseMessageCode);
        WebServiceUtil.callWebServicesUserProfile(prefs.getString("Cookie", ""), prefs.getString("token", ""));
        assertEquals("200", WebServiceUtil.responseMessageCode);
        // the screen's next profile fetch goes with the new session, so the profile refreshes
        prefs.edit().putString("first_name", "Someone").commit();
        home.callUserData();
        waitFor(() -> prefs.getString("first_name", "").equals("Asha"));

        // when the re-login fails too (the stored password no longer holds), the session is dropped
        // and the timed-out dialog leads to the login
        backend.expireSessions();
        // With the stored password changed, the silent re-login is refused as well.
        prefs.edit().putString("password", "changed elsewhere").commit();
        home = Robolectric.buildActivity(HomePageActivity.class, next).setup().get();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        View content = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(texts(content).contains("Your session has timed out. Please login again to continue."));
        // The Cookie key is removed from preferences, not just emptied.
        assertFalse(prefs.contains("Cookie"));
        ArrayList<View> ok = new ArrayList<>();
        // Finds the dialog's OK button by its text within the dialog window.
        content.findViewsWithText(ok, "OK", View.FIND_VIEWS_WITH_TEXT);
        ok.get(0).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void homeSignsInToFirebaseWithTheStoredToken() throws Exception {
        // Signs out first, so a Firebase user left over from an earlier test cannot pass the
        // check.
        FirebaseAuth.getInstance().signOut();
        Intent next = signIn(ASHA, ASHA_PASSWORD);
        // Login stores a firebase_token, and building home then signs in to Firebase as uid 7.
        assertFalse(prefs.getString("firebase_token", "").isEmpty());
        Robolectric.buildActivity(HomePageActivity.class, next).setup();
        assertEquals("7", FirebaseAuth.getInstance().getCurrentUser().getUid());
    }

    @Test
    public void newPushTokenIsSentAtTheNextLogin() throws Exception {
        // Delivers a new push token before any login; the service stores it in preferences, and
        // the following login sends it to the backend.
        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("fcm-token-1");
        assertEquals("fcm-token-1", prefs.getString("registration_id", ""));
        signIn(ASHA, ASHA_PASSWORD);
        boolean sent = false;
        // The check passes if any of user 7's push_tokens rows holds this token.
        for (JSONObject row : backend.rowsOf("push_tokens", "7")) {
            sent |= row.getString("registration_id").equals("fcm-token-1");
        }
        assertTrue(sent);
    }

    @Test
    public void pullAfterAGivenTimeGetsOnlyNewerRows() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Logs in through the web service helper directly, without the login screen, to get a
        // session.
        String reply = WebServiceUtil.callWebserviceLoginUser(ASHA, ASHA_PASSWORD,
                "https://apps.company.example/infocapture/user/login");
        JSONObject session = new JSONObject(reply);
        // Builds the cookie as session_name=sessid.
        String cookie = session.getString("session_name") + "=" + session.getString("sessid");
        // the data file has channel 11 changed at 1717200000 and channel 12 at 1719800000
        prefs.edit().putString("last_contents_pulled_time", "1718000000").commit();
        final GarvezoDatabaseHandler db = new GarvezoDatabaseHandler(context);
        // The task writes a new last_contents_pulled_time when it finishes, which the wait below
        // uses as its done signal.
        new DownloadChannelsAsyncTask().getAllChannelsData(context, cookie, session.getString("token"));
        waitFor(() -> !prefs.getString("last_contents_pulled_time", "").equals("1718000000"));
        // One stored channel, 12, shows the channel changed before the pull time was not stored.
        List<ContentListDataBean> channels = db.getAllChannelList(null, null);
        assertEquals(1, channels.size());
        assertEquals("12", channels.get(0).getChid());
        // Asking for rows newer than one minute ahead of now returns an empty JSON array.
        assertEquals("[]", WebServiceUtil.callWebServiceContentList(cookie, session.getString("token"),
                String.valueOf(System.currentTimeMillis() / 1000 + 60)));
    }
}
