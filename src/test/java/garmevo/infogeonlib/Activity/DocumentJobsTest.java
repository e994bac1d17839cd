/*
 * Robolectric tests of the module documents screen opened through ContentTestBase's openModule.
 * They cover PDFs and office files with minimum viewing times, downloads and deletes of files and
 * packages, likes, feedback, certification, score broadcasts, the module list and unzipping. Each
 * test first sets up state (files on disk, db rows, scores, completed flags), then opens the
 * screen and acts on rows by index. It checks both the views and the JSON entries that queued
 * returns for a key such as "0", "1" or "2". Time moves through passTime and secondsPass.
 * moduleScreen's lifecycle is driven by hand (pause, stop, restart, start, resume) to mimic
 * leaving the screen and coming back.
 */
package garmevo.infogeonlib.Activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RatingBar;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

import backend.StandInBackend;
import garmevo.infogeonlib.POJO.QuizQuestionListBean;
import garmevo.infogeonlib.R;

import static garmevo.infogeonlib.Activity.ModuleJobsTest.customToast;
import static garmevo.infogeonlib.Activity.ModuleJobsTest.passTime;
import static garmevo.infogeonlib.Activity.ModuleJobsTest.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// Documents read, downloaded, liked and scored on the module screen, from the app's start.
@RunWith(RobolectricTestRunner.class)
public class DocumentJobsTest extends ContentTestBase {

    /**
     * Clicks the positive button of the latest dialog, then idles the main looper so that work
     * posted by the click runs before the test checks its result.
     */
    private static void yes() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }

    private static boolean dialogSays(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The null and isShowing checks come first, so a dismissed dialog, or none at all, never
        // counts as saying the text.
        return dialog != null && dialog.isShowing() && shows(dialog.getWindow().getDecorView(), text);
    }

    private void completeAll() {
        // Marks each of these eight document ids completed with "1". The feedback and
        // certification tests call this before openModule so that the screen starts with the
        // module done.
        for (String mdid : new String[]{"32", "33", "36", "37", "38", "39", "34", "40"}) {
            db.updateModulesDocumentsCompleted(mdid, "1");
        }
    }

    @Test
    public void aDownloadedPdfAsksBeforeQuittingEarlyAndCompletesAfterItsMinimumTime() throws Exception {
        // A file holding only a PDF header is written first, so the document counts as downloaded
        // and opens from disk.
        write(files("81.pdf"), "%PDF-1.4");
        ModuleDocumentsDetailsActivity mdd = openModule();
        tap(mdd, 1);
        ActivityController<PDFWebviewActivity> screen = open(mdd, PDFWebviewActivity.class);
        PDFWebviewActivity pdf = screen.get();
        // The local file opens in the bundled pdf.js viewer page, with its path as the file
        // parameter and page-width zoom.
        assertEquals("file:///android_asset/pdfjs/web/viewer.html?file=" + files("81.pdf").getPath() + "#zoom=page-width",
                shadowOf((WebView) pdf.findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals("This document requires a minimum viewing time of 20 seconds. Make sure you have uninterpreted viewing time.", customToast());
        // Five of the twenty seconds pass, so pressing back must ask before quitting.
        passTime(5);
        pdf.onBackPressed();
        assertTrue(dialogSays("Are you sure you want to quit?"));
        assertTrue(dialogSays("Minimum viewing time: 20 seconds\nYou completed: 5 seconds\n\nQuitting now, will require you to begin again. "));
        // While the dialog is open the screen stays up. The negative button below dismisses it and
        // keeps the document open.
        assertFalse(pdf.isFinishing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // 5 + 15 = 20 seconds, which meets the minimum, so the next back press finishes without
        // asking.
        passTime(15);
        pdf.onBackPressed();
        assertTrue(pdf.isFinishing());
        secondsPass(1);
        screen.pause().stop();
        // The first entry queued under "2" holds viewed = 1 because the minimum was met.
        assertEquals(1, queued("2").get(0).getInt("viewed"));
        // The module screen is cycled from stop to resume so that it reads the document's new
        // state. After that, row 1 shows "Seen".
        moduleScreen.pause().stop().restart().start().resume();
        waitFor(() -> text(row(mdd, 1), R.id.seenDoc).equals("Seen"));
    }

    @Test
    public void aPdfLeftAndOpenedAgainQueuesTheTimeOfEachVisit() throws Exception {
        write(files("81.pdf"), "%PDF-1.4");
        ModuleDocumentsDetailsActivity mdd = openModule();
        tap(mdd, 1);
        ActivityController<PDFWebviewActivity> screen = open(mdd, PDFWebviewActivity.class);
        twoVisits(screen);
        // One queued entry is expected for each of the two visits.
        assertEquals(2, queued("2").size());
    }

    @Test
    public void anOfficeFileOpensInTheDeviceViewerAndCompletesOnReturnAfterItsMinimumTime() throws Exception {
        // A short file is written so that row 6's document counts as present on disk.
        write(files("85.docx"), "PK");
        ModuleDocumentsDetailsActivity mdd = openModule();
        tap(mdd, 6);
        // Office files go to another app through ACTION_VIEW, with the msword MIME type and a file
        // Uri, instead of a WebView.
        Intent viewer = shadowOf(mdd).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("application/msword", viewer.getType());
        assertEquals(Uri.fromFile(files("85.docx")), viewer.getData());
        assertEquals("This document requires a minimum viewing time of 1 minute. Make sure you have uninterpreted viewing time.", customToast());
        // Stopping the module screen mimics the viewer app covering it. The time spent away is
        // judged when the screen resumes.
        moduleScreen.pause().stop();
        passTime(30);
        secondsPass(1);
        moduleScreen.restart().start().resume();
        // 30 seconds is below the one-minute minimum. So the document stays incomplete and its
        // first queued entry has no "viewed" key.
        assertEquals(0, stored("39").getDoc_completed());
        assertFalse(queued("2").get(0).has("viewed"));

        tap(mdd, 6);
        moduleScreen.pause().stop();
        // 61 seconds is more than 60, so this visit completes the document. Its entry, the second
        // one queued, carries viewed = 1.
        passTime(61);
        secondsPass(1);
        moduleScreen.restart().start().resume();
        assertEquals(1, stored("39").getDoc_completed());
        assertEquals(1, queued("2").get(1).getInt("viewed"));
    }

    @Test
    public void documentsAndPackagesAreDownloadedAndDeleted() throws Exception {
        // Puts tour.zip, built by zip(true), on the backend so that the package row has something
        // to download.
        StandInBackend.start().putFile("tour.zip", zip(true));
        ModuleDocumentsDetailsActivity mdd = openModule();
        setOnline(true);
        row(mdd, 1).findViewById(R.id.downloadLL).performClick();
        // The file download goes through ProcessFileDownloadService. The wait needs both the toast
        // and the row label changed to "Delete".
        runService(mdd, ProcessFileDownloadService.class);
        waitFor(() -> "File downloaded.".equals(ShadowToast.getTextOfLatestToast()) && text(row(mdd, 1), R.id.downloadText).equals("Delete"));
        // More than 100 bytes shows that real content arrived, not just an empty file.
        assertTrue(files("81.pdf").length() > 100);
        // The service's static downloadId is empty once this download is done.
        assertTrue(ProcessFileDownloadService.downloadId.isEmpty());

        row(mdd, 5).findViewById(R.id.downloadLL).performClick();
        runService(mdd, HTML5TrainingZipDownloadService.class);
        waitFor(() -> text(row(mdd, 5), R.id.downloadText).equals("Delete"));
        // The package is unpacked into html5("84"), and its zip is removed from the parent folder.
        assertTrue(new File(html5("84"), "sco/index.html").exists());
        assertFalse(new File(html5("84").getParent(), "84.zip").exists());

        // Tapping the download control of a downloaded row asks before deleting, and yes confirms
        // it.
        row(mdd, 1).findViewById(R.id.downloadLL).performClick();
        assertTrue(dialogSays("Delete download? "));
        yes();
        assertEquals("File deleted.", ShadowToast.getTextOfLatestToast());
        assertFalse(files("81.pdf").exists());
        assertEquals("Download", text(row(mdd, 1), R.id.downloadText));
        // The package row asks the same question. After yes, its whole folder is gone.
        row(mdd, 5).findViewById(R.id.downloadLL).performClick();
        yes();
        assertFalse(html5("84").exists());
    }

    @Test
    public void aDocumentIsLikedOnceAndTheLikeIsQueued() throws Exception {
        ModuleDocumentsDetailsActivity mdd = openModule();
        row(mdd, 1).findViewById(R.id.likeLL).performClick();
        waitFor(() -> text(row(mdd, 1), R.id.tvLike).equals("1 Like"));
        // A second tap keeps the count at "1 Like", and only one like is stored and queued.
        row(mdd, 1).findViewById(R.id.likeLL).performClick();
        assertEquals("1 Like", text(row(mdd, 1), R.id.tvLike));
        assertEquals(1, stored("32").getDoc_liked());
        List<JSONObject> likes = queued("2");
        assertEquals(1, likes.size());
        assertEquals("1", likes.get(0).getString("liked"));
        // The queued like names entity 51, while the db row checked above is document "32".
        assertEquals("51", likes.get(0).getString("entity_id"));
    }

    @Test
    public void feedbackOnACompletedModuleIsQueuedAndThanked() throws Exception {
        completeAll();
        ModuleDocumentsDetailsActivity mdd = openModule();
        // The card is waited for because it becomes visible only after the screen has loaded the
        // module as completed by completeAll.
        waitFor(() -> mdd.findViewById(R.id.feedback_cardview).getVisibility() == View.VISIBLE);
        mdd.findViewById(R.id.feedback_cardview).performClick();
        assertEquals(View.VISIBLE, mdd.findViewById(R.id.feedbackView).getVisibility());
        ((RatingBar) mdd.findViewById(R.id.ratingBar)).setRating(4);
        ((EditText) mdd.findViewById(R.id.feedbackComment)).setText("Clear and short");
        // the screen ignores a second tap within a second of the clock's start
        passTime(1);
        mdd.findViewById(R.id.submitFeedback).performClick();
        assertEquals("Thank you for submitting.", ShadowToast.getTextOfLatestToast());
        JSONObject feedback = queued("0").get(0);
        // The rating is queued as a number and compared as a double with zero tolerance.
        assertEquals(4, feedback.getDouble("rating"), 0);
        assertEquals("Clear and short", feedback.getString("feedback"));
        assertEquals(View.GONE, mdd.findViewById(R.id.feedback_cardview).getVisibility());
        // Submitting feedback also starts DownloadContentService.
        started(mdd, DownloadContentService.class);
    }

    @Test
    public void aCompletedModuleWhoseAverageReachesThePassMarkIsCertified() throws Exception {
        completeAll();
        // Quiz 61 gets one single-select question worth 10 points, and the queued pass report
        // below carries user_points "10".
        QuizQuestionListBean question = new QuizQuestionListBean();
        question.setQuiz_id("61");
        question.setQues_id("1");
        question.setQues_type("Single Select");
        question.setTotal_points("10");
        db.insertQuizQuestionsData(Arrays.asList(question));
        score("61", "1", "80", "8");
        score("52", "3", "60", "6");
        ModuleDocumentsDetailsActivity mdd = openModule();
        // quiz 80 % and HTML5 60 % average 70, over the module's 60
        waitFor(() -> text(mdd, R.id.certificate_text).equals("You are certified"));
        JSONObject points = queued("1").get(0);
        assertEquals("1", points.getString("pass_status"));
        assertEquals("10", points.getString("user_points"));
        // Certification writes a completed date for module 21, so the date is no longer "0".
        assertFalse(db.getAllModulesListByMid("21").get(0).getCompleted_date().equals("0"));
        assertEquals("100%", text(mdd, R.id.modCompletion));
    }

    @Test
    public void aTrainingScoreBroadcastRefreshesTheRowsAndBackStartsTheUpload() {
        ModuleDocumentsDetailsActivity mdd = openModule();
        assertEquals("Unseen", text(row(mdd, 2), R.id.seenDoc));
        score("52", "3", "75", "7");
        // Sending the receiver's action makes the screen reload its rows, so the score stored just
        // before turns row 2 to "Seen".
        mdd.sendBroadcast(new Intent(ModuleDocumentsDetailsActivity.HTML5TrainingScoreReceivedProcessReceiver.PROCESS_PROGRESS_RESPONSE));
        waitFor(() -> text(row(mdd, 2), R.id.seenDoc).equals("Seen"));
        mdd.onBackPressed();
        // Back starts the upload service ConnectionPushDataToSever.
        started(mdd, ConnectionPushDataToSever.class);
    }

    @Test
    public void moduleListSearchesPinsAndSplitsCompletedFromIncomplete() {
        // nothing in the tree opens this list: started as the home content page would
        ModuleAllListActivity list = Robolectric.buildActivity(ModuleAllListActivity.class,
                new Intent(context, ModuleAllListActivity.class)).setup().get();
        RecyclerView all = list.findViewById(R.id.recyclerview);
        // Five modules in all, one of them completed.
        waitFor(() -> all.getAdapter() != null && all.getAdapter().getItemCount() == 5);
        ViewPager pages = list.findViewById(R.id.viewpager);
        // The pager's fragment 0 is the completed tab, and its view is the RecyclerView that holds
        // the rows.
        RecyclerView completed = (RecyclerView) ((ViewPagerAdapter) pages.getAdapter()).getFragment(0).getView();
        assertEquals(1, completed.getAdapter().getItemCount());
        list.findViewById(R.id.search_button).performClick();
        ((EditText) list.findViewById(R.id.ed_account_search)).setText("paper");
        // "paper" cuts the full list to two rows, while the completed tab keeps its one.
        waitFor(() -> all.getAdapter().getItemCount() == 2);
        assertEquals(1, completed.getAdapter().getItemCount());
        ((TabLayout) list.findViewById(R.id.tabs)).getTabAt(1).select();
        ((EditText) list.findViewById(R.id.ed_account_search)).setText("pens");
        // With tab 1 selected and "pens" typed, the incomplete tab holds one row.
        RecyclerView incomplete = (RecyclerView) ((ViewPagerAdapter) pages.getAdapter()).getFragment(1).getView();
        assertEquals(1, incomplete.getAdapter().getItemCount());
        click(incomplete, 0);
        // getNextStartedActivity removes the Intent it returns, so each click's Intent is checked
        // before the next click.
        assertEquals("22", shadowOf(list).getNextStartedActivity().getStringExtra("mid"));
        click(all, 0);
        assertEquals(ModuleDocumentsDetailsActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());

        // With the "completed" extra set to true, the list is titled "Completed Modules" and shows
        // one module.
        ModuleAllListActivity done = Robolectric.buildActivity(ModuleAllListActivity.class,
                new Intent(context, ModuleAllListActivity.class).putExtra("completed", true)).setup().get();
        assertEquals("Completed Modules", ((androidx.appcompat.widget.Toolbar) done.findViewById(R.id.tabanim_toolbar)).getTitle().toString());
        RecyclerView doneList = done.findViewById(R.id.recyclerview);
        waitFor(() -> doneList.getAdapter() != null && doneList.getAdapter().getItemCount() == 1);
    }

    @Test
    public void packagesUnzipIntoTheirFolder() throws Exception {
        File zip = files("p.zip");
        write(zip, "");
        // The helper first writes the file empty, then Files.write replaces its contents with the
        // zip's bytes.
        java.nio.file.Files.write(zip.toPath(), zip(true));
        File target = html5("90");
        target.mkdirs();
        // The target path is passed with a trailing "/", and unzip is given null.
        new DecompressZipFile(zip.getPath(), target.getPath() + "/").unzip(null);
        assertTrue(new File(target, "imsmanifest.xml").exists());
        assertTrue(new File(target, "sco/index.html").exists());
        // The archive itself is deleted after unpacking.
        assertFalse(zip.exists());
    }

    @Test
    public void scoresArePulledRowsSwipeToTheirInfoAndTheSearchCardCloses() throws Exception {
        logInToServer();
        ModuleDocumentsDetailsActivity mdd = openModule();
        // none of these has a caller in the tree: each is used as its caller would use it
        mdd.new FetchPointsFromServer().execute();
        waitFor(() -> "Data updated successfully.".equals(ShadowToast.getTextOfLatestToast()));
        // the stand-in holds an HTML5 score of 80 for document 52
        waitFor(() -> text(row(mdd, 2), R.id.seenDoc).equals("Seen"));

        // Swiping row 1 and tapping its info action opens ChannelModuleInfoActivity for that
        // module.
        swipeAndTapInfo(mdd.findViewById(R.id.recyclerview), mdd.swipeController, 1);
        assertEquals("Safety basics", text(follow(mdd, ChannelModuleInfoActivity.class), R.id.channelName));

        // The search card is shown and the app bar hidden by hand, so that the back button can be
        // seen to reverse both.
        mdd.findViewById(R.id.account_top_view).setVisibility(View.VISIBLE);
        mdd.findViewById(R.id.appbar).setVisibility(View.GONE);
        mdd.findViewById(R.id.im_back_button).performClick();
        assertEquals(View.GONE, mdd.findViewById(R.id.account_top_view).getVisibility());
        assertEquals(View.VISIBLE, mdd.findViewById(R.id.appbar).getVisibility());

        // The popup method is private, so it is reached by reflection with setAccessible, and null
        // is passed for the ImageView.
        Method deleteQuiz = ModuleDocumentsDetailsActivity.class.getDeclaredMethod("showConfirmDeleteQuizPopup", String.class, android.widget.ImageView.class);
        deleteQuiz.setAccessible(true);
        deleteQuiz.invoke(mdd, "21", null);
        assertTrue(dialogSays("Delete download? "));
        yes();
        // Confirming this delete starts no activity.
        assertNull(shadowOf(mdd).getNextStartedActivity());
    }
}
