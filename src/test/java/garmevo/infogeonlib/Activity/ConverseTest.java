/*
 * Robolectric tests that log in before each test and then reach the FAQ screens, either from the
 * home drawer or by building the document screen straight from an Intent. They check what the
 * list, the answer page and its attachment screens show or start. Each step clicks a view and then
 * passes the clicking activity and the expected screen class to follow. waitFor then holds until a
 * condition on the loaded views is true. Two tests call expireSessions on the StandInBackend that
 * start() keeps, and read a changed "Cookie" preference as proof that the app logged in again.
 */
package garmevo.infogeonlib.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

import backend.StandInBackend;
import garmevo.infogeonlib.R;

import static garmevo.infogeonlib.Activity.AlertsDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// The FAQ list from the drawer, an answer, and its attachments, against the stand-in.
@RunWith(RobolectricTestRunner.class)
public class ConverseTest {

    /**
     * Every attachment URL the tests expect is this prefix plus the path extra, so "intro.mp4" is
     * expected as FILES + "intro.mp4".
     */
    private static final String FILES = "https://apps.company.example/files/";
    /**
     * Kept per test so that expireSessions acts on the same backend that the login in start()
     * used.
     */
    private StandInBackend backend;

    @After
    public void letBackgroundWorkEnd() throws Exception {
        // JUnit runs @After methods whether the test passed or failed, so this call follows every
        // test.
        HomeTestBase.endTasks();
    }

    @Before
    public void start() throws Exception {
        backend = StandInBackend.start();
        // The re-login tests read the "Cookie" preference that this login leaves and compare it
        // with the one stored after the session expires.
        logIn();
    }

    /** Home → drawer row "FAQs(Beta)" (row 7 of the full menu) → the list, loaded. */
    private static ConverseActivity openFaqs() {
        // Position 7 and id 7 are both passed to performItemClick, which hands the two to the
        // drawer's item listener.
        HomePageActivity home = home();
        ((ListView) home.findViewById(R.id.left_drawer)).performItemClick(null, 7, 7);
        // Moves the main looper's clock on by 400 ms so that any task the click posted with a
        // delay up to that runs before follow looks for the started screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        final ConverseActivity faqs = follow(home, ConverseActivity.class);
        // The helper returns only once the list has rows, so callers can click rows without racing
        // the load.
        waitFor(() -> ((ListView) faqs.findViewById(R.id.faqListView)).getCount() > 0);
        return faqs;
    }

    /** The FAQ list → its second FAQ (the one with an attachment), answer loaded. */
    private static ConverseDetailActivity openSafetyAnswer() {
        // Row 1 is the second FAQ. The first has no attachments, and the expired-session test
        // checks that as a GONE header.
        ConverseActivity faqs = openFaqs();
        ((ListView) faqs.findViewById(R.id.faqListView)).performItemClick(null, 1, 1);
        final ConverseDetailActivity answer = follow(faqs, ConverseDetailActivity.class);
        // The answer is shown through loadDataWithBaseURL, so a recorded call of that kind marks
        // the page as loaded.
        waitFor(() -> shadowOf((WebView) answer.findViewById(R.id.webView)).getLastLoadDataWithBaseURL() != null);
        return answer;
    }

    private static String webViewUrl(ConverseDocumentActivity document) {
        // Waits for a loadUrl call. The URL is read again after the wait because the lambda only
        // tests it.
        waitFor(() -> shadowOf((WebView) document.findViewById(R.id.webView)).getLastLoadedUrl() != null);
        return shadowOf((WebView) document.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    @Test
    public void drawerFaqRowListsTheServersFaqs() {
        ListView list = openFaqs().findViewById(R.id.faqListView);
        assertEquals(2, list.getCount());
        // A fresh view with no convertView builds row 0 whether or not the ListView has laid that
        // row out.
        View row = list.getAdapter().getView(0, null, list);
        // In each row, text1 holds the question and text2 holds its category.
        assertEquals("How do I change my password?", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
        assertEquals("Passwords", ((TextView) row.findViewById(android.R.id.text2)).getText().toString());
    }

    @Test
    public void answerShowsTheQuestionTheSignedAnswerAndItsAttachments() {
        ConverseDetailActivity answer = openSafetyAnswer();
        assertEquals("Where is the safety guide?", ((TextView) answer.findViewById(R.id.ques_title)).getText().toString());
        ShadowWebView.LoadDataWithBaseURL page = shadowOf((WebView) answer.findViewById(R.id.webView)).getLastLoadDataWithBaseURL();
        // The answer HTML is loaded as data under this base URL, so relative links in it resolve
        // against that host.
        assertEquals("https://apps.portal.example", page.baseUrl);
        assertEquals("<p>See the attached guide.</p>", page.data);
        // The cookie is read for the same host as the base URL, which is the host the page's
        // requests go to.
        assertTrue(CookieManager.getInstance().getCookie("https://apps.portal.example").contains("CloudFront-Key-Pair-Id=APKASTANDIN"));
        assertEquals(View.VISIBLE, answer.findViewById(R.id.docsHeader).getVisibility());
        LinearLayout chips = answer.findViewById(R.id.docsLL);
        // docsLL gets one TextView per attachment, and its text is the file name.
        assertEquals(1, chips.getChildCount());
        assertEquals("safety-basics.pdf", ((TextView) chips.getChildAt(0)).getText().toString());
    }

    @Test
    public void answerAfterTheSessionExpiredLogsInAgainAndLoads() {
        ConverseActivity faqs = openFaqs();
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("garvezo", 0);
        // The default "" avoids a failure when no cookie is stored. The later assertNotEquals
        // needs a different cookie to have been written.
        String cookie = prefs.getString("Cookie", "");
        // From here the old session is refused, so the answer can only load after a fresh login.
        backend.expireSessions();
        ((ListView) faqs.findViewById(R.id.faqListView)).performItemClick(null, 0, 0);
        final ConverseDetailActivity answer = follow(faqs, ConverseDetailActivity.class);
        waitFor(() -> shadowOf((WebView) answer.findViewById(R.id.webView)).getLastLoadDataWithBaseURL() != null);
        assertNotEquals(cookie, prefs.getString("Cookie", ""));
        // Row 0 has no attachments, so its header stays GONE.
        assertEquals(View.GONE, answer.findViewById(R.id.docsHeader).getVisibility());
    }

    // An attachment asked for after the session expired logs in again with the stored account and loads.
    @Test
    public void attachmentAfterTheSessionExpiredLogsInAgainAndLoads() {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("garvezo", 0);
        String cookie = prefs.getString("Cookie", "");
        backend.expireSessions();
        // The document screen is built with only the path and type extras, without opening a FAQ
        // first.
        ConverseDocumentActivity text = Robolectric.buildActivity(ConverseDocumentActivity.class,
                new Intent().putExtra("path", "opening-hours.txt").putExtra("type", "txt")).setup().get();
        assertEquals(FILES + "opening-hours.txt", webViewUrl(text));
        assertNotEquals(cookie, prefs.getString("Cookie", ""));
    }

    @Test
    public void pdfAttachmentOpensInTheGoogleDocsViewer() {
        ConverseDetailActivity answer = openSafetyAnswer();
        // The device is marked online before the tap, and the expected URL below is for that
        // state.
        setOnline(true);
        ((LinearLayout) answer.findViewById(R.id.docsLL)).getChildAt(0).performClick();
        ConverseDocumentActivity document = follow(answer, ConverseDocumentActivity.class);
        // The file URL is percent-encoded into the url parameter: ':' becomes %3A and each '/'
        // becomes %2F.
        assertEquals("http://docs.google.com/gview?embedded=true&overridemobile=true&url="
                + "https%3A%2F%2Fapps.company.example%2Ffiles%2Fsafety-basics.pdf", webViewUrl(document));
    }

    @Test
    public void videoAttachmentsPlayAndOtherFilesLoadDirectly() {
        final ConverseDocumentActivity video = Robolectric.buildActivity(ConverseDocumentActivity.class,
                new Intent().putExtra("path", "intro.mp4").putExtra("type", "mp4")).setup().get();
        // peekNextStartedActivity leaves the Intent in place, so getNextStartedActivity below
        // still returns it.
        waitFor(() -> shadowOf(video).peekNextStartedActivity() != null);
        Intent player = shadowOf(video).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(FILES + "intro.mp4", player.getStringExtra("path"));
        // The default false means a missing form_flag extra fails here.
        assertTrue(player.getBooleanExtra("form_flag", false));
        // After handing the video to the player, the document screen finishes itself.
        assertTrue(video.isFinishing());

        ConverseDocumentActivity text = Robolectric.buildActivity(ConverseDocumentActivity.class,
                new Intent().putExtra("path", "opening-hours.txt").putExtra("type", "txt")).setup().get();
        assertEquals(FILES + "opening-hours.txt", webViewUrl(text));
    }
}
