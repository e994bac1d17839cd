/*
 * Checks the rules behind the content screens against the data the base class seeds. These cover
 * when a module's gated section unlocks, how pass status is worked out, how viewing time and
 * completion are kept for videos and HTML5 trainings, how deadlines are worded, and how pins,
 * search and failed downloads behave. They also cover how zip packages are unpacked and how
 * offline and streamed SCORM reports are stored. Most tests build the module screen for module
 * "21", tap rows by position, open the started player, and then read the database or the queued
 * uploads.
 */
package garmevo.infogeonlib.Activity;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import backend.StandInBackend;
import garmevo.infogeonlib.POJO.ModulesDataBean;
import garmevo.infogeonlib.POJO.QuizQuestionListBean;
import garmevo.infogeonlib.R;

import static garmevo.infogeonlib.Activity.ModuleJobsTest.passTime;
import static garmevo.infogeonlib.Activity.ModuleJobsTest.report;
import static garmevo.infogeonlib.Activity.ModuleJobsTest.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// The rules the content jobs rest on: locks, pass status, viewing time, deadlines, pins, search words,
// failed downloads, unzipping, and the players' sessions and timers.
@RunWith(RobolectricTestRunner.class)
public class ContentRulesTest extends ContentTestBase {

    /**
     * Builds the module screen for the given id, keeps its controller in the inherited
     * moduleScreen field, and passes the activity through module() before returning it.
     */
    private ModuleDocumentsDetailsActivity moduleScreen(String mid) {
        moduleScreen = Robolectric.buildActivity(ModuleDocumentsDetailsActivity.class,
                new Intent(context, ModuleDocumentsDetailsActivity.class).putExtra("mid", mid)).setup();
        return module(moduleScreen.get());
    }

    @Test
    public void theNextSectionOpensOnceEveryRowIsDoneAndEveryGatedScorePasses() {
        // Every row before the gated section is marked done, so only quiz scores can still hold
        // row 9 shut.
        for (String mdid : new String[]{"32", "33", "36", "37", "38", "39", "34"}) {
            db.updateModulesDocumentsCompleted(mdid, "1");
        }
        // With no scores stored, tapping row 9 names the first quiz still to pass in a toast.
        tap(moduleScreen("21"), 9);
        assertEquals("Please pass the quiz - Welcome tour", ShadowToast.getTextOfLatestToast());
        // Welcome tour fails at 69 and passes at 70, after which the toast names Welcome quiz;
        // that quiz fails at 49 and passes at 50, so reaching the mark is enough.
        score("52", "3", "69", "6");
        tap(moduleScreen("21"), 9);
        assertEquals("Please pass the quiz - Welcome tour", ShadowToast.getTextOfLatestToast());
        score("52", "3", "70", "7");
        tap(moduleScreen("21"), 9);
        assertEquals("Please pass the quiz - Welcome quiz", ShadowToast.getTextOfLatestToast());
        score("61", "1", "49", "4");
        ModuleDocumentsDetailsActivity mdd = moduleScreen("21");
        // While a gated score is below its mark, row 8's title carries a drawable in the end
        // position (index 2); it is gone once 50 is reached.
        assertTrue(((android.widget.TextView) row(mdd, 8).findViewById(R.id.secion_name)).getCompoundDrawables()[2] != null);
        score("61", "1", "50", "5");
        mdd = moduleScreen("21");
        assertNull(((android.widget.TextView) row(mdd, 8).findViewById(R.id.secion_name)).getCompoundDrawables()[2]);
        // With every score passed and the device online, row 9 opens in UrlWebviewActivity.
        setOnline(true);
        tap(mdd, 9);
        assertEquals(UrlWebviewActivity.class.getName(), shadowOf(mdd).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void passStatusFollowsTheAverageOfQuizzesAndTrainingsAndTheCertificate() throws Exception {
        // All eight documents are marked done, so only the scores decide the pass.
        for (String mdid : new String[]{"32", "33", "36", "37", "38", "39", "34", "40"}) {
            db.updateModulesDocumentsCompleted(mdid, "1");
        }
        // A 10-point single-select question is stored for quiz 61 before that quiz is scored.
        QuizQuestionListBean question = new QuizQuestionListBean();
        question.setQuiz_id("61");
        question.setQues_id("1");
        question.setQues_type("Single Select");
        question.setTotal_points("10");
        db.insertQuizQuestionsData(Arrays.asList(question));
        score("61", "1", "80", "8");
        score("52", "3", "20", "2");
        // 80 and 20 average 50, under the module's 60
        ModuleDocumentsDetailsActivity mdd = moduleScreen("21");
        // The verdict is set after loading; the queued upload under "1" carries pass_status "2",
        // and the certificate card stays visible.
        waitFor(() -> text(mdd, R.id.certificate_text).equals("You have not passed"));
        assertEquals("2", queued("1").get(0).getString("pass_status"));
        assertEquals(View.VISIBLE, mdd.findViewById(R.id.certificate_cardview).getVisibility());

        // no certificate, no pass mark, all documents viewed counts: passed
        ModulesDataBean pens = module("22", "12", "Pens and Paper", "stationery", NOW - 10 * DAY);
        // Marking document 50 complete brings this module to 100%, and that completion is what the
        // pass rests on here.
        pens.setPass_all_docs_viewed("1");
        db.insertModulesData(Arrays.asList(pens));
        db.updateModulesDocumentsCompleted("50", "1");
        ModuleDocumentsDetailsActivity penScreen = moduleScreen("22");
        waitFor(() -> text(penScreen, R.id.certificate_text).equals("You are passed"));
        assertEquals("100%", text(penScreen, R.id.modCompletion));
    }

    @Test
    public void aVideoLeftBeforeItsMinimumTimeStaysIncompleteAndACompletedOneIsNotTimed() throws Exception {
        // Document 37 is reinserted as an mp4 video row at position 4, not yet completed.
        db.insertModulesDocumentsData(Arrays.asList(doc("37", "54", "83", "mp4", "Welcome video", "welcome.mp4", "0", "10", 4)));
        ModuleDocumentsDetailsActivity mdd = moduleScreen("21");
        setOnline(true);
        tap(mdd, 4);
        ActivityController<VideoPlayerActivity> screen = open(mdd, VideoPlayerActivity.class);
        // After 5 seconds, back asks for confirmation and does not close the player.
        passTime(5);
        screen.get().onBackPressed();
        assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Are you sure you want to quit?"));
        assertFalse(screen.get().isFinishing());
        // Stopping after about 6 seconds leaves the document incomplete and queues a visit with
        // viewed 0.
        secondsPass(1);
        screen.pause().stop();
        assertEquals(0, stored("37").getDoc_completed());
        assertEquals(0, queued("2").get(0).getInt("viewed"));

        // Once the document is completed, replaying shows no timing toast and back closes the
        // player at once.
        db.updateModulesDocumentsCompleted("37", "1");
        ShadowToast.reset();
        mdd = moduleScreen("21");
        tap(mdd, 4);
        VideoPlayerActivity again = open(mdd, VideoPlayerActivity.class).get();
        assertNull(ShadowToast.getLatestToast());
        again.onBackPressed();
        assertTrue(again.isFinishing());
    }

    @Test
    public void deadlinesReadInDaysOrHoursAndCompletedModulesReadExpires() {
        ModulesDataBean tomorrow = module("22", "12", "Pens and Paper", "stationery", NOW - 10 * DAY);
        // The deadlines sit one day plus an hour, and five hours plus ten minutes, after NOW; the
        // labels round down to "1 day" and "5 hours".
        tomorrow.setModule_enddate(String.valueOf(NOW + DAY + 3600));
        ModulesDataBean hours = module("28", "12", "Rulers", "", NOW - 11 * DAY);
        hours.setModule_enddate(String.valueOf(NOW + 5 * 3600 + 600));
        ModulesDataBean done = module("23", "12", "Paper Sizes", "print", NOW - 90 * DAY);
        // A module with a completed date is worded "Expires within", here 10 days plus an hour
        // away.
        done.setCompleted_date(String.valueOf(NOW - DAY));
        done.setModule_enddate(String.valueOf(NOW + 10 * DAY + 3600));
        db.insertModulesData(Arrays.asList(tomorrow, hours, done));
        ChannelDetailsActivity channel = openChannel(1);
        RecyclerView list = channel.findViewById(R.id.recyclerview);
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        assertEquals("Complete in 1 day", text(list.findViewHolderForAdapterPosition(0).itemView, R.id.module_expiry));
        assertEquals("Complete in 5 hours", text(list.findViewHolderForAdapterPosition(1).itemView, R.id.module_expiry));
        assertEquals("Expires within 10 days", text(list.findViewHolderForAdapterPosition(2).itemView, R.id.module_expiry));
    }

    @Test
    public void aModulePinIsOneForTheChannelListAndTheModuleScreen() {
        ChannelDetailsActivity channel = openChannel(0);
        RecyclerView list = channel.findViewById(R.id.recyclerview);
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        // A pin set in the channel list shows as the blue pin on the module screen; unpinning
        // there empties module pins in the database and drops "21" from the static modulePinInfo
        // map.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.channelPinIcon).performClick();
        ModuleDocumentsDetailsActivity mdd = moduleScreen("21");
        ImageView pin = mdd.findViewById(R.id.pin_button);
        assertEquals(R.drawable.ic_pin_blue_icon, shadowOf(pin.getDrawable()).getCreatedFromResId());
        pin.performClick();
        assertTrue(db.getContentPinInfo("1").isEmpty());
        assertFalse(ChannelDetailsActivity.modulePinInfo.containsKey("21"));
    }

    @Test
    public void searchWordsMayComeFromNameOrTagsInAnyCaseAndOrder() {
        View tab = channelsTab(home(1));
        RecyclerView channels = tab.findViewById(R.id.accounts_list_view);
        ((EditText) tab.findViewById(R.id.ed_account_search)).setText("WEST  knowledge");
        waitFor(() -> channels.getAdapter().getItemCount() == 1);
        ((EditText) tab.findViewById(R.id.ed_account_search)).setText("west onboarding");
        waitFor(() -> channels.getAdapter().getItemCount() == 0);

        // The fragment is attached to a list activity and its view is created by hand, which fills
        // filteredList with all four modules.
        CompletedModulesFragment incomplete = new IncompletedModulesFragment();
        ModuleAllListActivity list = Robolectric.buildActivity(ModuleAllListActivity.class).setup().get();
        list.getSupportFragmentManager().beginTransaction().add(incomplete, "test").commitNow();
        incomplete.onCreateView(list.getLayoutInflater(), null, null);
        assertEquals(4, incomplete.filteredList.size());
        // showHello matches words in any order and case: "Selling closing" keeps only Closing a
        // Sale, and an empty string restores all four.
        incomplete.showHello("Selling closing");
        assertEquals(1, incomplete.filteredList.size());
        assertEquals("Closing a Sale", incomplete.filteredList.get(0).getModule_name());
        incomplete.showHello("");
        assertEquals(4, incomplete.filteredList.size());
    }

    @Test
    public void aFailedDownloadLeavesNoFileAndSaysSo() throws Exception {
        // The backend is started, and the document row is pointed at missing.pdf, whose download
        // then fails.
        StandInBackend.start();
        db.insertModulesDocumentsData(Arrays.asList(doc("32", "51", "81", "pdf", "Safety basics", "missing.pdf", "1", "20", 1)));
        ModuleDocumentsDetailsActivity mdd = moduleScreen("21");
        setOnline(true);
        row(mdd, 1).findViewById(R.id.downloadLL).performClick();
        // The download service is run by hand; its failure shows a network-error toast, leaves no
        // file, clears downloadId and resets the row label to "Download".
        runService(mdd, ProcessFileDownloadService.class);
        waitFor(() -> "Network error. File not downloaded".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(files("81.pdf").exists());
        assertTrue(ProcessFileDownloadService.downloadId.isEmpty());
        assertEquals("Download", text(row(mdd, 1), R.id.downloadText));
    }

    /** An archive of these entries in the Files folder: names ending in "/" are folders, the rest hold "x". */
    private File zip(String fileName, String... entries) throws Exception {
        // The archive is built in memory; the target file is first created through write and then
        // overwritten with the archive bytes.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            for (String name : entries) {
                out.putNextEntry(new ZipEntry(name));
                out.write(name.endsWith("/") ? new byte[0] : "x".getBytes("UTF-8"));
            }
        }
        File zip = files(fileName);
        write(zip, "");
        java.nio.file.Files.write(zip.toPath(), bytes.toByteArray());
        return zip;
    }

    @Test
    public void unzippingStripsSpacesAndBracketsAndKeepsEntriesInsideTheFolder() throws Exception {
        // "My Course (1)" loses its spaces and brackets to become MyCourse1, "../outside.html" is
        // not written above the target folder, and the zip is deleted after unzipping.
        File zip = zip("c.zip", "My Course (1)/", "My Course (1)/story page.html", "../outside.html");
        File target = html5("91");
        new DecompressZipFile(zip.getPath(), target.getPath() + "/", context, null, null, null, "", null, null, null)
                .unzip(null);
        assertTrue(new File(target, "MyCourse1/storypage.html").exists());
        assertFalse(new File(target.getParentFile(), "outside.html").exists());
        assertFalse(zip.exists());
    }

    // The single-pass unpacking keeps a first entry that is a file, not only its folder.
    @Test
    public void unpackingKeepsAFileThatComesFirstInTheArchive() throws Exception {
        File zip = zip("d.zip", "course/index.html", "course/page.html");
        File target = html5("92");
        // unpackZip is the second extraction path; both entries must appear under course/.
        new DecompressZipFile(zip.getPath(), target.getPath() + "/", context, null, null, null, "", null, null, null)
                .unpackZip(null);
        assertTrue(new File(target, "course/index.html").exists());
        assertTrue(new File(target, "course/page.html").exists());
    }

    @Test
    public void anExpiredSessionIsRenewedOnceAndAResumedTrainingIsTimedFromItsResume() throws Exception {
        // Sessions are expired right after login, so the player must renew its session before the
        // training loads.
        StandInBackend backend = logInToServer();
        backend.expireSessions();
        setOnline(true);
        ActivityController<HTML5StreamingActivity> screen = Robolectric.buildActivity(HTML5StreamingActivity.class,
                new Intent(context, HTML5StreamingActivity.class).putExtra("mid", "21").putExtra("fileid", "82")
                        .putExtra("docid", "52").putExtra("mdid", "33").putExtra("html_s3_url", "welcome/index.html")).setup();
        HTML5StreamingActivity player = screen.get();
        // The loaded URL carries a userid parameter that includes docid 52, uid 7 and mid 21.
        waitFor(() -> String.valueOf(shadowOf(player.web).getLastLoadedUrl()).contains("/welcome/index.html?userid=52-7-21-3-"));
        assertFalse(player.isFinishing());

        // Two one-second visits with a stop and restart between them are each timed from their own
        // start, giving two queued entries of 1 to 4 seconds each, so the paused span is not
        // counted.
        secondsPass(1);
        screen.pause().stop();
        screen.restart().start().resume();
        secondsPass(1);
        screen.pause().stop();
        for (JSONObject visit : queued("2")) {
            assertTrue(visit.toString(), visit.getInt("time_spent") >= 1 && visit.getInt("time_spent") < 5);
        }
        assertEquals(2, queued("2").size());
    }

    @Test
    public void eachOfflineScormPlayStoresItsOwnScore() throws Exception {
        write(new File(html5("84"), "imsmanifest.xml"), "<manifest/>");
        write(new File(html5("84"), "sco/index.html"), "<html></html>");
        // Two offline plays report scores of 40 and then 90; both are stored, giving a count of 2
        // for document 55 and a maximum of 90.
        for (String score : new String[]{"40", "90"}) {
            ModuleDocumentsDetailsActivity mdd = moduleScreen("21");
            tap(mdd, 5);
            WebView web = open(mdd, ScormOfflineActivity.class).get().findViewById(R.id.scrom_play);
            ((ScormOfflineActivity.MyJavaScriptInterface) shadowOf(web).getJavascriptInterface("AndroidFunction"))
                    .showToast(report("unknown", "incomplete", score));
        }
        assertEquals(2, db.getQuizTotalCountInfo("21").get("55").intValue());
        assertEquals(90f, db.getQuizMaxAvgValueInfo("21").get("55"), 0);
    }

    @Test
    public void offlineScormDataWithQuotesInItsTextIsStoredAsSent() throws Exception {
        write(new File(html5("84"), "imsmanifest.xml"), "<manifest/>");
        write(new File(html5("84"), "sco/index.html"), "<html></html>");
        ModuleDocumentsDetailsActivity mdd = moduleScreen("21");
        tap(mdd, 5);
        WebView web = open(mdd, ScormOfflineActivity.class).get().findViewById(R.id.scrom_play);
        // The bridge receives a JSON-quoted string, and the quotes inside suspend_data must
        // survive, so the stored JSON equals the data sent.
        JSONObject data = new JSONObject().put("completion_status", "completed").put("success_status", "passed")
                .put("score_raw", "80").put("suspend_data", "answer \"Front door\"");
        ((ScormOfflineActivity.MyJavaScriptInterface) shadowOf(web).getJavascriptInterface("AndroidFunction"))
                .showToast(JSONObject.quote(data.toString()));
        assertEquals("completed", db.getScormCompletionStatusValues("21").get("55"));
        assertEquals(data.toString(), db.getAllContentJsonByType("4", "55").get(0).getJson());
    }

    // In the offline player, where the bridge is, the package's own pages load and a web link opens outside it.
    @Test
    public void offlineScormOpensWebLinksOutsideThePlayer() throws Exception {
        write(new File(html5("84"), "imsmanifest.xml"), "<manifest/>");
        write(new File(html5("84"), "sco/index.html"), "<html></html>");
        ModuleDocumentsDetailsActivity mdd = moduleScreen("21");
        tap(mdd, 5);
        ScormOfflineActivity player = open(mdd, ScormOfflineActivity.class).get();
        WebView web = player.findViewById(R.id.scrom_play);
        // A page inside the package loads in the WebView (false), while an https link is taken
        // over (true) and opened through an ACTION_VIEW intent.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "file:///sdcard/sco/page2.html"));
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://example.org/more"));
        Intent link = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://example.org/more", link.getDataString());
    }

    @Test
    public void aStreamedScormReportWhoseInteractionHasNoWeightingIsStored() throws Exception {
        ModuleDocumentsDetailsActivity mdd = moduleScreen("21");
        setOnline(true);
        tap(mdd, 5);
        WebView web = open(mdd, ScormStreamingActivity.class).get().findViewById(R.id.scrom_play);
        // The interaction has only an id and a result, with no weighting, yet it must still
        // produce one stored report with the status completed.
        JSONObject data = new JSONObject().put("completion_status", "completed").put("success_status", "passed")
                .put("score_raw", "90").put("interactions", new org.json.JSONArray()
                        .put(new JSONObject().put("id", "q1").put("result", "correct")));
        ((ScormStreamingActivity.MyJavaScriptInterface) shadowOf(web).getJavascriptInterface("AndroidFunction"))
                .showToast(JSONObject.quote(data.toString()));
        assertEquals("completed", db.getScormCompletionStatusValues("21").get("55"));
        assertEquals(1, db.getAllContentJsonByType("4", "55").size());
    }
}
