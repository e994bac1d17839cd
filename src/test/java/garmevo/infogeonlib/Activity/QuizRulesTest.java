/*
 * Checks the scoring rules, the pass mark, the attempt limit, pool quizzes and the timers with
 * QuizDriver's seeds, changing one header field per test. The header holds the pass mark,
 * attempts, pool data, limit and feedback. Tests answer through the player, then read the result
 * screen, the toast, the document's completion flag and what was queued. Timed behaviour is tested
 * by moving the main looper's clock with passTime rather than waiting.
 */
package garmevo.infogeonlib.Activity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import garmevo.infogeonlib.POJO.ModulesDataBean;
import garmevo.infogeonlib.POJO.QuizHeaderListBean;
import garmevo.infogeonlib.POJO.QuizQuestionListBean;
import garmevo.infogeonlib.R;

import static garmevo.infogeonlib.Activity.QuizDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// The scoring rules, the pass mark, the attempt limit, pool quizzes and the timers.
@RunWith(RobolectricTestRunner.class)
public class QuizRulesTest {

    @After
    public void letBackgroundWorkEnd() throws Exception {
        HomeTestBase.endTasks();
    }

    /**
     * Trace: 11 gets option 112 (wrong, 0). 12 gets 122 alone, which earns the question's full 5
     * though 122 is worth 3 on its own. 13 times out (0). The total is 5 of 12, about 41.7%, under
     * the pass mark of 50.
     */
    @Test
    public void wrongSingleEarnsNothingAndRightPartOfAMultiEarnsItsFullPoints() {
        seed(header());
        QuizQuestionsActivity play = play();
        choose(play, 1);
        next(play);
        choose(play, 1);
        next(play);
        passTime(6);
        QuizResultOverviewActivity result = follow(play, QuizResultOverviewActivity.class);
        assertEquals("1/3", text(result, R.id.quizQuestions));
        assertEquals("5", text(result, R.id.quizPoints));
        assertEquals("You have not passed this quiz.", ShadowToast.getTextOfLatestToast());
        // A failed quiz leaves document md7 not completed.
        assertEquals(0, db().getAllModulesDocumentsInfoByMdid("md7").get(0).getDoc_completed());
        String queued = db().getAllContentJsonByType("3", "").get(0).getJson();
        assertTrue(queued, queued.contains("\"score\":\"5\""));
        // The wrong single answer is still queued, with option score 0.
        assertTrue(queued.contains("{\"question_id\":\"11\",\"option_id\":\"112\",\"option_score\":\"0\"}"));
    }

    @Test
    public void passMarkZeroCompletesAQuizEndedWithoutAnswers() {
        QuizHeaderListBean header = header();
        header.setQuiz_pass_perc("0");
        seed(header);
        QuizQuestionsActivity play = play();
        // Ending the quiz early asks for confirmation; the positive button submits with no
        // answers.
        play.findViewById(R.id.quizEnd).performClick();
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        passTime(0);
        QuizResultOverviewActivity result = follow(play, QuizResultOverviewActivity.class);
        assertEquals("0/3", text(result, R.id.quizQuestions));
        assertEquals("0", text(result, R.id.quizPoints));
        // With a pass mark of 0, a score of 0 still completes the document. The toast thanks the
        // user rather than congratulating them.
        assertEquals("Thank you for submitting the quiz.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, db().getAllModulesDocumentsInfoByMdid("md7").get(0).getDoc_completed());
    }

    @Test
    public void singleAttemptQuizAsksFirstThenOpensTheLastResult() {
        QuizHeaderListBean header = header();
        // One attempt allowed.
        header.setQuiz_attempts("1");
        seed(header);
        QuizStartOverviewActivity start = open();
        start.findViewById(R.id.quizStartButton).performClick();
        // When attempts are limited, Start first shows a dialog whose positive button, "Proceed",
        // starts the quiz.
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Proceed", alert.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        passTime(0);
        run(follow(start, QuizQuestionsActivity.class));

        QuizStartOverviewActivity again = open();
        // After the only attempt, the start page finishes straight away and opens the last result
        // instead.
        assertTrue(again.isFinishing());
        assertEquals("You have used all the attempts allowed for this quiz.", ShadowToast.getTextOfLatestToast());
        QuizResultOverviewActivity last = follow(again, QuizResultOverviewActivity.class);
        assertEquals("1/3", text(last, R.id.quizQuestions));
        assertEquals("7", text(last, R.id.quizPoints));
        // Reopening neither queues a second result nor raises the attempt count above 1.
        assertEquals(1, db().getAllContentJsonByType("3", "").size());
        assertEquals(Integer.valueOf(1), db().getQuizTotalCountInfo("21").get("7"));
    }

    @Test
    public void mediaQuizStartsOfflineOnlyAfterTheWarningAndAConnection() {
        seedModule(header());
        QuizQuestionListBean image = question("7", "11", "Image Based List", "1");
        // A question with an image URL makes this a media quiz, which needs a connection.
        image.setQues_image("https://learn.example/q.png");
        db().insertQuizQuestionsData(Arrays.asList(image));
        QuizStartOverviewActivity start = open();
        ConnectivityManager manager = (ConnectivityManager) start.getSystemService(Context.CONNECTIVITY_SERVICE);
        ShadowConnectivityManager network = shadowOf(manager);
        // Keep the current network so it can be restored after the offline part.
        NetworkInfo online = manager.getActiveNetworkInfo();
        network.setActiveNetworkInfo(null);
        start.findViewById(R.id.quizStartButton).performClick();
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        passTime(0);
        // Offline, accepting the warning only shows the media_type_questions message and starts
        // nothing.
        assertEquals(start.getString(R.string.media_type_questions), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(start).getNextStartedActivity());
        network.setActiveNetworkInfo(online);
        // Back online, Start opens the player at once, with no dialog in between.
        start.findViewById(R.id.quizStartButton).performClick();
        assertEquals(QuizQuestionsActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void poolQuizDrawsItsNumberOfQuestionsAndShowsItsMessage() {
        QuizHeaderListBean header = header();
        header.setQuiz_is_pool("1");
        header.setQuiz_feedback("0");
        header.setQuiz_limit("60");
        // Pool entry "21" draws 2 questions; entry "22" draws none but shows its message, since
        // is_message is "1".
        header.setQuiz_pool_data("{\"21\":{\"is_message\":\"0\",\"total_question\":2,\"message\":\"\"},"
                + "\"22\":{\"is_message\":\"1\",\"total_question\":0,\"message\":\"Halfway there\"}}");
        seedModule(header);
        // Pool questions are stored under quiz id "21", the pool entry's key, not under the quiz's
        // id 7.
        db().insertQuizQuestionsData(Arrays.asList(question("21", "211", "Single Select", "1"),
                question("21", "212", "Single Select", "2"), question("21", "213", "Single Select", "4")));
        db().insertQuizOptionsData(Arrays.asList(option("2111", "211", "1", "1"), option("2121", "212", "1", "2"),
                option("2131", "213", "1", "4")));
        QuizStartOverviewActivity start = open();
        assertEquals("2", text(start, R.id.quizQuestions));
        float drawn = 0;
        // Which two questions are drawn isn't fixed, so the expected points are summed from the
        // list the start page filled.
        for (QuizQuestionListBean q : QuizQuestionsActivity.allQuestionsList.subList(0, 2)) {
            drawn += Float.parseFloat(q.getTotal_points());
        }
        assertEquals(String.valueOf((int) drawn), text(start, R.id.quizPoints));

        start.findViewById(R.id.quizStartButton).performClick();
        QuizQuestionsActivity play = follow(start, QuizQuestionsActivity.class);
        assertEquals("1/2", text(play, R.id.questionSummary));
        // quiz_limit 60 runs a whole-quiz timer, so the timer text shows time left.
        passTime(1);
        assertTrue(text(play, R.id.timerSeconds).startsWith("Time Left:"));
        // Feedback is off ("0"), so one tap on the button answers and moves on.
        choose(play, 0);
        assertEquals("2/2", text(play, R.id.questionSummary));
        choose(play, 0);
        // After the last drawn question, entry 22's message is shown with a Submit button, not the
        // next question.
        assertEquals("Halfway there", text(play, R.id.quizMessage));
        assertEquals("Submit", text(play, R.id.quizContinueButton));
        play.findViewById(R.id.quizContinueButton).performClick();
        QuizResultOverviewActivity result = follow(play, QuizResultOverviewActivity.class);
        assertEquals("2/2", text(result, R.id.quizQuestions));
        assertEquals(String.valueOf((int) drawn), text(result, R.id.quizPoints));
        // Both drawn questions are answered right, 100% of the drawn points, so the quiz is
        // passed.
        assertEquals("Congratulations, you have passed this quiz.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPoolQuizAnsweredInFullCountsInFullTowardTheModulesPassMark() {
        QuizHeaderListBean header = header();
        header.setQuiz_is_pool("1");
        header.setQuiz_feedback("0");
        header.setQuiz_pool_data("{\"21\":{\"is_message\":\"0\",\"total_question\":2,\"message\":\"\"}}");
        seedModule(header);
        ModulesDataBean module = new ModulesDataBean();
        module.setMid("21");
        // The module now requires a 100% quiz average for its certificate.
        module.setQuiz_avg_pass_percent("100");
        db().insertModulesData(Arrays.asList(module));
        db().insertQuizQuestionsData(Arrays.asList(question("21", "211", "Single Select", "5"),
                question("21", "212", "Single Select", "5"), question("21", "213", "Single Select", "5")));
        // Each option is right and worth 5, so answering both drawn questions scores 10 of the 10
        // drawn points.
        db().insertQuizOptionsData(Arrays.asList(option("2111", "211", "1", "5"), option("2121", "212", "1", "5"),
                option("2131", "213", "1", "5")));
        QuizQuestionsActivity play = play();
        choose(play, 0);
        choose(play, 0);
        // Building the result screen records the score the module reads below.
        follow(play, QuizResultOverviewActivity.class);
        ModuleDocumentsDetailsActivity mdd = module();
        // waitFor gives up without failing after five seconds; the next assertion is what fails.
        waitFor(() -> !text(mdd, R.id.certificate_text).isEmpty());
        // 100% of the drawn questions meets the 100% average, so the pool quiz counts in full even
        // though a third question is in the pool.
        assertEquals("You are certified", text(mdd, R.id.certificate_text));
    }

    /** The quiz with a 10-second limit, plus a question that has no time limit of its own. */
    private void seedTenSecondQuizWithAnUntimedQuestion() {
        QuizHeaderListBean header = header();
        header.setQuiz_limit("10");
        // The quiz gets a 10-second limit on top of seed's questions.
        seed(header);
        QuizQuestionListBean untimed = question("7", "13", "Single Select", "2");
        untimed.setQues_time_limit("0");
        db().insertQuizQuestionsData(Arrays.asList(untimed));
    }

    @Test
    public void quizTimerPausesForFeedbackAndEndsTheQuizWhenTimeIsUp() {
        seedTenSecondQuizWithAnUntimedQuestion();
        QuizQuestionsActivity play = play();
        passTime(1);
        // One of the 10 seconds is used.
        assertTrue(text(play, R.id.timerSeconds).startsWith("Time Left:"));
        choose(play, 0);
        // Thirty seconds pass while feedback shows, far past the limit, yet the quiz hasn't ended:
        // the timer doesn't run during feedback.
        passTime(30);
        assertEquals(View.VISIBLE, play.findViewById(R.id.feedbackMessage).getVisibility());
        next(play);
        passTime(7);
        // After 1 + 7 = 8 of the 10 seconds, the quiz is still on question 2 with time left.
        assertEquals("2/3", text(play, R.id.questionSummary));
        assertTrue(text(play, R.id.timerSeconds).startsWith("Time Left:"));
        passTime(3);
        // Three more seconds make 11, past the limit of 10, so the quiz is over.
        assertEquals("Time's up!", text(play, R.id.timerSeconds));
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        // The time's-up dialog can't be dismissed, so the only way out is submitting.
        assertFalse(shadowOf(alert).isCancelable());
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        passTime(0);
        // Only question 11 was answered right, so the result is 1/3.
        assertEquals("1/3", text(follow(play, QuizResultOverviewActivity.class), R.id.quizQuestions));
    }

    @Test
    public void quizTimerStaysPausedForFeedbackWhenThePlayerIsLeftAndReturnedTo() {
        seedTenSecondQuizWithAnUntimedQuestion();
        QuizStartOverviewActivity start = open();
        start.findViewById(R.id.quizStartButton).performClick();
        // The controller is kept so the player can be paused and resumed.
        ActivityController<QuizQuestionsActivity> screen =
                Robolectric.buildActivity(QuizQuestionsActivity.class, shadowOf(start).getNextStartedActivity()).setup();
        QuizQuestionsActivity play = screen.get();
        choose(play, 0);
        // Leaving and returning while feedback shows must not restart the timer.
        screen.pause().resume();
        passTime(30);
        // Thirty seconds after returning, time is still left and the quiz is still on question 1
        // showing feedback.
        assertTrue(text(play, R.id.timerSeconds).startsWith("Time Left:"));
        assertEquals("1/3", text(play, R.id.questionSummary));
        assertEquals(View.VISIBLE, play.findViewById(R.id.feedbackMessage).getVisibility());
    }
}
