/*
 * Drives one quiz, as a user would, with QuizDriver: it seeds module 21 with quiz 7, opens the
 * row, starts the quiz, answers and reaches the result and summary. Each test checks what the
 * screens show, then what the result left behind. That covers the document's completion flag, the
 * stored average, the JSON queued under type "3", and the service or Outbox that takes it. The
 * standard run answers 11 right (5 points), gives 12 one right and one wrong option (2 points) and
 * lets 13 time out, for 7 of 12.
 */
package garmevo.infogeonlib.Activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.exoplayer2.ui.PlayerView;
import com.synnapps.carouselview.CarouselView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import garmevo.infogeonlib.POJO.ContentPendingJsonBean;
import garmevo.infogeonlib.POJO.QuizQuestionListBean;
import garmevo.infogeonlib.R;

import static garmevo.infogeonlib.Activity.QuizDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// A quiz taken from its row on the module screen.
@RunWith(RobolectricTestRunner.class)
public class QuizJobsTest {

    /**
     * Stops background work the screens started, so it can't touch the next test's database.
     */
    @After
    public void letBackgroundWorkEnd() throws Exception {
        HomeTestBase.endTasks();
    }

    @Test
    public void quizRowOpensTheStartPageAndStartOpensThePlayer() {
        seed(header());
        QuizStartOverviewActivity start = open();
        assertEquals("Quiz One", text(start, R.id.quizTitle));
        assertEquals("Safety basics", text(start, R.id.quizDescription));
        // Three seeded questions; the points are their totals, 5 + 5 + 2 = 12.
        assertEquals("3", text(start, R.id.quizQuestions));
        assertEquals("12", text(start, R.id.quizPoints));
        start.findViewById(R.id.quizStartButton).performClick();
        // The start page finishes once it starts the player, so Back doesn't return to it.
        assertTrue(start.isFinishing());
        assertEquals(QuizQuestionsActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void answersGetFeedbackAndATimedQuestionRunsOut() {
        seed(header());
        QuizQuestionsActivity play = play();
        assertEquals("1/3", text(play, R.id.questionSummary));
        // With feedback on ("3"), the button first checks the answer, and next() then moves on.
        assertEquals("Check Answer", text(play, R.id.nextButton));
        choose(play, 0);
        TextView feedback = play.findViewById(R.id.feedbackMessage);
        assertEquals("Because 111", feedback.getText().toString());
        // Green for a right single answer; red once any wrong option is ticked in a multi select.
        assertEquals(Color.parseColor("#669900"), feedback.getCurrentTextColor());
        next(play);
        assertEquals("2. Question 12", text(play, R.id.questionTitle));
        choose(play, 0, 2);
        // Each ticked option's explanation is followed by a comma, in option order.
        assertEquals("Because 121,Because 123,", feedback.getText().toString());
        assertEquals(Color.parseColor("#FF4444"), feedback.getCurrentTextColor());
        next(play);
        assertEquals("3/3", text(play, R.id.questionSummary));
        // Six seconds pass question 13's 5-second limit with nothing chosen, which ends the quiz.
        passTime(6);
        assertEquals("Time's up!", text(play, R.id.timerSeconds));
        assertTrue(play.isFinishing());
        // Answers are keyed by question id: a single select holds the option id, a multi select
        // its ids as list text, and an unanswered question has no entry.
        HashMap<?, ?> answers = (HashMap<?, ?>) shadowOf(play).getNextStartedActivity().getSerializableExtra("qAnswers");
        assertEquals("111", answers.get("11"));
        assertEquals("[121, 123]", answers.get("12"));
        assertNull(answers.get("13"));
    }

    @Test
    public void videoQuestionOpensFullScreen() {
        seedModule(header());
        QuizQuestionListBean video = question("7", "11", "Image Based List", "1");
        // A video question keeps its file path in ques_image.
        video.setMedia_type("video");
        video.setQues_image("/sdcard/quiz/clip.mp4");
        db().insertQuizQuestionsData(Arrays.asList(video));
        QuizQuestionsActivity play = play();
        assertTrue(((PlayerView) play.findViewById(R.id.my_video_view)).isShown());
        play.findViewById(R.id.fullScreenImage).performClick();
        QuizFullScreenVideoViewActivity full = follow(play, QuizFullScreenVideoViewActivity.class);
        PlayerView player = full.findViewById(R.id.my_video_view);
        // The full-screen player gets the same path and starts playing at once.
        assertEquals("/sdcard/quiz/clip.mp4", player.getPlayer().getCurrentMediaItem().playbackProperties.uri.toString());
        assertTrue(player.getPlayer().getPlayWhenReady());
    }

    @Test
    public void urlQuestionOpensItsPageInTheInAppBrowser() {
        seedModule(header());
        QuizQuestionListBean url = question("7", "11", "URL Based List", "1");
        // For a URL question, ques_image holds the page address shown in urlTV.
        url.setQues_image("https://learn.example/page");
        db().insertQuizQuestionsData(Arrays.asList(url));
        QuizQuestionsActivity play = play();
        assertEquals("https://learn.example/page", text(play, R.id.urlTV));
        play.findViewById(R.id.urlDirectBT).performClick();
        QuizUrlWebViewActivity page = follow(play, QuizUrlWebViewActivity.class);
        // The web view's last loaded URL proves the page opened in the app and not in an outside
        // browser.
        assertEquals("https://learn.example/page", shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void resultShowsPointsPassesAndQueuesTheResult() {
        seed(header());
        QuizResultOverviewActivity result = run(play());
        // Only question 11 counts as right, so 1/3, while the score is 5 + 2 + 0 = 7.
        assertEquals("1/3", text(result, R.id.quizQuestions));
        assertEquals("7", text(result, R.id.quizPoints));
        // 7 of 12 is about 58.3%, at least the pass mark of 50, so the quiz is passed.
        assertEquals("Congratulations, you have passed this quiz.", ShadowToast.getTextOfLatestToast());
        // Passing marks the quiz's document row md7 completed.
        assertEquals(1, db().getAllModulesDocumentsInfoByMdid("md7").get(0).getDoc_completed());
        // The stored value is the score as a percentage of the quiz total, 7 × 100 / 12, kept for
        // quiz 7 under module 21.
        assertEquals(Float.valueOf(7 * 100f / 12), db().getQuizMaxAvgValueInfo("21").get("7"));
        ContentPendingJsonBean queued = db().getAllContentJsonByType("3", "").get(0);
        // The queued JSON names the module, the quiz and the score in this order, and lists every
        // chosen option with its score, a wrong one with 0.
        assertTrue(queued.getJson(), queued.getJson().contains("\"mid\":\"21\",\"quiz_id\":\"7\",\"score\":\"7\""));
        assertTrue(queued.getJson().contains("{\"question_id\":\"12\",\"option_id\":\"123\",\"option_score\":\"0\"}"));
        // With the default network present, the result is handed to ConnectionPushDataToSever to
        // send.
        assertEquals(ConnectionPushDataToSever.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void offlineResultPointsToTheOutbox() {
        seed(header());
        QuizQuestionsActivity play = play();
        ConnectivityManager cm = (ConnectivityManager) play.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Offline before the result screen is built, so it queues the result and offers the Outbox
        // instead of sending.
        shadowOf(cm).setActiveNetworkInfo(null);
        QuizResultOverviewActivity result = run(play);
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Alert!", ((TextView) alert.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals("Outbox", alert.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the main-thread work the button posted without moving the clock.
        passTime(0);
        Intent outbox = shadowOf(result).getNextStartedActivity();
        assertEquals(OutBoxListActivity.class.getName(), outbox.getComponent().getClassName());
        // The result stays queued exactly once; going to the Outbox doesn't send or copy it.
        assertEquals(1, db().getAllContentJsonByType("3", "").size());
        // the outbox lists what is queued, each with what it is
        ListView list = Robolectric.buildActivity(OutBoxListActivity.class, outbox).setup().get().findViewById(R.id.form_list);
        List<Object> titles = new ArrayList<>();
        for (int k = 0; k < list.getCount(); k++) titles.add(((Map<?, ?>) list.getItemAtPosition(k)).get("title"));
        // The quiz result and the module points it earned are queued as separate Outbox items.
        assertTrue(titles.toString(), titles.contains("Quiz result") && titles.contains("Module points"));
    }

    @Test
    public void summaryReviewsEachAnswer() {
        seed(header());
        QuizResultOverviewActivity result = run(play());
        result.findViewById(R.id.quizSummaryButton).performClick();
        QuizSummaryListActivity summary = follow(result, QuizSummaryListActivity.class);
        // The carousel is filled by worker threads, so real time is allowed before counting pages.
        settle(1200);
        assertEquals(3, ((CarouselView) summary.findViewById(R.id.carouselView)).getPageCount());
        assertEquals("Your answer : Option 111", onPage(summary.caroselView.get(0), R.id.yourAnswer));
        // Multi-select answers list each option's text followed by a comma.
        assertEquals("Your answer Option 121,Option 123,", onPage(summary.caroselView.get(1), R.id.yourAnswer));
        assertEquals("Correct answer: Option 121,Option 122,", onPage(summary.caroselView.get(1), R.id.correctAnswer));
        // Question 13 timed out, so its page reports no answer.
        assertEquals("You did not select an answer.", onPage(summary.caroselView.get(2), R.id.yourAnswer));
    }

    /**
     * Reads a text from one carousel page, which findViewById on the activity would not reach.
     */
    private static String onPage(android.view.View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }
}
