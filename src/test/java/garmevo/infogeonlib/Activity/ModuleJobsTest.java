/*
 * Exercises a seeded module's screen, module 21, from its header, pinning and lock check to the
 * way each kind of row opens: links, web documents, video, HTML5 and SCORM, both streamed and
 * downloaded. Most tests open the module with openModule(), tap a row by position, start the
 * launched screen with open() or follow(), then pause and stop it so its viewing time is queued,
 * and read that back with queued("2"). Rows 0 and 8 are section headers; the rows between and
 * after are documents, and row 9 sits in a section that stays locked here.
 */
package garmevo.infogeonlib.Activity;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.android.exoplayer2.ui.PlayerView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import backend.StandInBackend;
import garmevo.infogeonlib.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// A module's screen and the ways its rows open, from the app's start.
@RunWith(RobolectricTestRunner.class)
public class ModuleJobsTest extends ContentTestBase {

    /**
     * Advances the main looper's clock by the given seconds and runs every callback due within
     * that span, such as the minimum viewing timer.
     */
    static void passTime(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Creates missing parent directories first. The text is written as UTF-8 and the stream is
     * closed by try-with-resources.
     */
    static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes("UTF-8"));
        }
    }

    /**
     * These toasts use their own layout, so the message is read from the second child of the
     * toast's view.
     */
    static String customToast() {
        return ((TextView) ((android.view.ViewGroup) ShadowToast.getLatestToast().getView()).getChildAt(1)).getText().toString();
    }

    @Test
    public void moduleScreenShowsItsHeaderRowsLocksAndPoints() {
        score("61", "1", "60", "5");
        ModuleDocumentsDetailsActivity mdd = openModule();
        assertEquals("Welcome to Company Example", text(mdd, R.id.moduleName));
        assertEquals("8", text(mdd, R.id.modFilesCount));
        // Points load asynchronously, so this waits for the "5" set by score() above.
        waitFor(() -> text(mdd, R.id.modPoints).equals("5"));
        // the quiz has a score, so it counts as done: 1 of 8
        assertEquals("12%", text(mdd, R.id.modCompletion));
        assertEquals(View.VISIBLE, mdd.findViewById(R.id.chat_cardview).getVisibility());
        assertEquals("Getting started", text(row(mdd, 0), R.id.secion_name));
        // Index 2 is the right-hand drawable. It is absent on the first section header and present
        // on the second, whose row 9 is refused later.
        assertNull(((TextView) row(mdd, 0).findViewById(R.id.secion_name)).getCompoundDrawables()[2]);
        assertEquals("Going further", text(row(mdd, 8), R.id.secion_name));
        assertNotNull(((TextView) row(mdd, 8).findViewById(R.id.secion_name)).getCompoundDrawables()[2]);
        assertEquals("Safety basics", text(row(mdd, 1), R.id.channelName));
        assertEquals("Unseen", text(row(mdd, 1), R.id.seenDoc));
        assertEquals("Seen", text(row(mdd, 7), R.id.seenDoc));

        // An unknown module id, 99, makes the screen finish at once and show the toast checked
        // below.
        ModuleDocumentsDetailsActivity unknown = Robolectric.buildActivity(ModuleDocumentsDetailsActivity.class,
                new Intent(context, ModuleDocumentsDetailsActivity.class).putExtra("mid", "99")).setup().get();
        assertTrue(unknown.isFinishing());
        assertEquals("Not able get the module information. Please refresh and try again.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theModuleIsPinnedAndUnpinned() {
        ModuleDocumentsDetailsActivity mdd = openModule();
        mdd.findViewById(R.id.pin_button).performClick();
        // Pin info for "1" is keyed by module id, 21. A second tap removes the pin again.
        assertTrue(db.getContentPinInfo("1").containsKey("21"));
        mdd.findViewById(R.id.pin_button).performClick();
        assertTrue(db.getContentPinInfo("1").isEmpty());
    }

    @Test
    public void aRowOpensAfterTheLockCheckAndIsMarkedViewed() {
        ModuleDocumentsDetailsActivity mdd = openModule();
        // Row 9 lies in the locked section, so it gets a toast and starts nothing.
        tap(mdd, 9);
        assertEquals("Please complete the previous section.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(mdd).getNextStartedActivity());
        tap(mdd, 7);
        // Row 7 is the quiz with id 61. It opens even offline.
        Intent quiz = shadowOf(mdd).getNextStartedActivity();
        assertEquals(QuizStartOverviewActivity.class.getName(), quiz.getComponent().getClassName());
        assertEquals("61", quiz.getStringExtra("quiz_id"));
        // Row 1 needs a connection. Once it has opened, stored document 32 is marked viewed.
        setOnline(true);
        tap(mdd, 1);
        assertEquals(UrlWebviewActivity.class.getName(), shadowOf(mdd).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, stored("32").getDoc_viewed());
    }

    @Test
    public void aLinkOpensOnlineWithItsMinimumViewingTime() {
        ModuleDocumentsDetailsActivity mdd = openModule();
        // A link row offline only shows the connection toast. Online it opens the link web view.
        tap(mdd, 3);
        assertEquals("Please connect to internet and try.", ShadowToast.getTextOfLatestToast());
        setOnline(true);
        tap(mdd, 3);
        ActivityController<UrlLinkWebviewActivity> screen = open(mdd, UrlLinkWebviewActivity.class);
        UrlLinkWebviewActivity link = screen.get();
        assertEquals("https://apps.company.example/about", shadowOf((WebView) link.findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals("This document requires a minimum viewing time of 30 seconds. Make sure you have uninterpreted viewing time.", customToast());
        // 31 seconds pass the 30-second minimum, so going back finishes the screen and, after
        // stop, marks document 36 completed.
        passTime(31);
        link.onBackPressed();
        assertTrue(link.isFinishing());
        screen.pause().stop();
        assertEquals(1, stored("36").getDoc_completed());
    }

    @Test
    public void anHtml5TrainingStreamsWithSignedCookiesAndItsTimeIsQueued() throws Exception {
        logInToServer();
        ModuleDocumentsDetailsActivity mdd = openModule();
        setOnline(true);
        tap(mdd, 2);
        ActivityController<HTML5StreamingActivity> screen = open(mdd, HTML5StreamingActivity.class);
        HTML5StreamingActivity player = screen.get();
        // The streaming URL is built after the signed cookies arrive, so this waits until it
        // points at the content host.
        waitFor(() -> String.valueOf(shadowOf(player.web).getLastLoadedUrl()).startsWith("https://content."));
        String url = shadowOf(player.web).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://content.learning-portal.example/apps.learning-portal.example/3/modules-document-files/welcome/index.html?userid="));
        // The userid ends with "52-7-21-3-" and the player's guid: 52 is the entity id seen in the
        // metrics, 7 the user id, 21 the module.
        assertTrue(url.endsWith("52" + "-7-21-3-" + player.guid));
        assertTrue(CookieManager.getInstance().getCookie("https://apps.learning-portal.example").contains("CloudFront-Signature="));
        secondsPass(1);
        screen.pause().stop();
        // With about one second spent, the queued time is expected in the range 1 to 4.
        JSONObject metrics = queued("2").get(0);
        assertEquals("html5", metrics.getString("entity_type"));
        assertEquals("52", metrics.getString("entity_id"));
        assertTrue(metrics.getInt("time_spent") >= 1 && metrics.getInt("time_spent") < 5);
        assertTrue(started(player, DownloadContentService.class).getBooleanExtra("HTML", false));
    }

    @Test
    public void aScormPackageStreamsThroughTheViewerAndItsBridgeStoresTheResult() throws Exception {
        StandInBackend backend = logInToServer();
        // Gives document 38 its package path on the server. That path appears as the file
        // parameter of the viewer URL.
        backend.putRow("module_docs", null, new JSONObject().put("mdid", "38").put("html5_s3_url", "tour/sco/index.html"));
        ModuleDocumentsDetailsActivity mdd = openModule();
        setOnline(true);
        tap(mdd, 5);
        ActivityController<ScormStreamingActivity> screen = open(mdd, ScormStreamingActivity.class);
        ScormStreamingActivity player = screen.get();
        WebView web = player.findViewById(R.id.scrom_play);
        waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        ShadowWebView.LoadDataWithBaseURL page = shadowOf(web).getLastLoadDataWithBaseURL();
        String content = "https://content.learning-portal.example/apps.learning-portal.example/3/modules-document-files/";
        assertTrue(page.baseUrl.startsWith(content + "viewer_scorm.html?file=" + content + "tour/sco/index.html&uid=7&mid=21&docid=55"));
        assertTrue(page.data.contains("LMSInitialize"));

        // the viewer reports as the page does when the package finishes
        ((ScormStreamingActivity.MyJavaScriptInterface) shadowOf(web).getJavascriptInterface("AndroidFunction"))
                .showToast(report("passed", "completed", "90"));
        assertEquals("completed", db.getScormCompletionStatusValues("21").get("55"));
        // The raw score "90" is stored as the float 90.
        assertEquals(90f, db.getQuizMaxAvgValueInfo("21").get("55"), 0);
        assertEquals(1, stored("38").getDoc_completed());
        assertEquals(1, db.getAllContentJsonByType("4", "55").size());
        secondsPass(1);
        screen.pause().stop();
        assertEquals("scorm", queued("2").get(0).getString("entity_type"));
    }

    /** What viewer_scorm.html passes to the bridge: the data as JSON text, quoted once more. */
    static String report(String success, String completion, String score) throws Exception {
        JSONObject data = new JSONObject().put("completion_status", completion).put("success_status", success)
                .put("score_raw", score).put("interactions", new org.json.JSONArray()
                        .put(new JSONObject().put("id", "q1").put("result", "correct").put("weighting", "2")));
        // quote() wraps the JSON text in quotes and escapes its inner quotes, so the bridge
        // receives a JSON string holding JSON.
        return JSONObject.quote(data.toString());
    }

    @Test
    public void audioAndVideoPlayInThePlayer() throws Exception {
        ModuleDocumentsDetailsActivity mdd = openModule();
        tap(mdd, 4);
        assertEquals("Please connect to internet and try.", ShadowToast.getTextOfLatestToast());
        setOnline(true);
        tap(mdd, 4);
        ActivityController<VideoPlayerActivity> screen = open(mdd, VideoPlayerActivity.class);
        PlayerView view = screen.get().findViewById(R.id.my_video_view);
        // The player streams FILES plus the row's file name.
        assertEquals(FILES + "welcome.mp4", view.getPlayer().getCurrentMediaItem().playbackProperties.uri.toString());
        secondsPass(1);
        screen.get().onBackPressed();
        screen.pause().stop();
        // Leaving and stopping the player marks document 37 completed and queues a metric with
        // viewed 1.
        assertEquals(1, stored("37").getDoc_completed());
        assertEquals(1, queued("2").get(0).getInt("viewed"));
    }

    @Test
    public void aVideoLeftAndOpenedAgainQueuesTheTimeOfEachVisit() throws Exception {
        ModuleDocumentsDetailsActivity mdd = openModule();
        setOnline(true);
        tap(mdd, 4);
        ActivityController<VideoPlayerActivity> screen = open(mdd, VideoPlayerActivity.class);
        twoVisits(screen);
        // Each visit queues its own entry, so two visits leave two.
        assertEquals(2, queued("2").size());
    }

    @Test
    public void otherFilesStreamInTheWebView() {
        ModuleDocumentsDetailsActivity mdd = openModule();
        setOnline(true);
        tap(mdd, 6);
        UrlWebviewActivity word = follow(mdd, UrlWebviewActivity.class);
        // Office files open through the Google viewer with the file URL encoded. PDFs open in the
        // bundled pdf.js viewer at page width.
        assertEquals("https://docs.google.com/gview?embedded=true&overridemobile=true&url=https%3A%2F%2Fapps.company.example%2Ffiles%2Fhandbook.docx",
                shadowOf((WebView) word.findViewById(R.id.webView)).getLastLoadedUrl());
        tap(mdd, 1);
        UrlWebviewActivity pdf = follow(mdd, UrlWebviewActivity.class);
        assertEquals("file:///android_asset/pdfjs/web/viewer.html?file=" + FILES + "safety-basics.pdf#zoom=page-width",
                shadowOf((WebView) pdf.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void aDownloadedHtml5TrainingPlaysFromTheDevice() throws Exception {
        // An index.html in the row's HTML5 folder makes it count as downloaded, so the row offers
        // "Delete" and plays from the device.
        write(new File(html5("82"), "index.html"), "<html></html>");
        ModuleDocumentsDetailsActivity mdd = openModule();
        assertEquals("Delete", text(row(mdd, 2), R.id.downloadText));
        tap(mdd, 2);
        ActivityController<HTML5TrainingOfflineActivity> screen = open(mdd, HTML5TrainingOfflineActivity.class);
        String url = shadowOf(screen.get().web).getLastLoadedUrl();
        assertTrue(url, url.startsWith("file://" + new File(html5("82"), "index.html").getPath() + "?userid=52-7-21-3-"));
        secondsPass(1);
        screen.pause().stop();
        int spent = queued("2").get(0).getInt("time_spent");
        assertTrue(spent >= 1 && spent < 5);
        assertTrue(started(mdd, DownloadContentService.class).getBooleanExtra("HTML", false));
    }

    @Test
    public void aDownloadedScormPackagePlaysOfflineAndItsBridgeStoresTheResult() throws Exception {
        // The manifest and sco/index.html make the SCORM package count as downloaded. The viewer
        // URL points at the sco/index.html file.
        write(new File(html5("84"), "imsmanifest.xml"), "<manifest/>");
        write(new File(html5("84"), "sco/index.html"), "<html></html>");
        ModuleDocumentsDetailsActivity mdd = openModule();
        tap(mdd, 5);
        ActivityController<ScormOfflineActivity> screen = open(mdd, ScormOfflineActivity.class);
        WebView web = screen.get().findViewById(R.id.scrom_play);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith("file:///android_asset/scorm/viewer_scorm.html?file=file:///" + html5("84").getPath() + "/sco/index.html&uid=7&mid=21&docid=55"));
        ((ScormOfflineActivity.MyJavaScriptInterface) shadowOf(web).getJavascriptInterface("AndroidFunction"))
                .showToast(report("unknown", "completed", "0"));
        assertEquals("completed", db.getScormCompletionStatusValues("21").get("55"));
        assertEquals(1, stored("38").getDoc_completed());
        // The eight seconds of looper time are what the stopwatch records, so time_spent is
        // exactly 8.
        passTime(8);
        secondsPass(1);
        screen.pause().stop();
        List<JSONObject> metrics = queued("2");
        assertEquals("scorm", metrics.get(0).getString("entity_type"));
        // viewing time comes from its stop watch here
        assertEquals(8, metrics.get(0).getInt("time_spent"));
        // Stopping the offline player is also expected to start the upload service.
        started(screen.get(), ConnectionPushDataToSever.class);
    }
}
