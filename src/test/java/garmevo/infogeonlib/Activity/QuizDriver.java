package garmevo.infogeonlib.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import garmevo.infogeonlib.DatabaseHandler.GarvezoDatabaseHandler;
import garmevo.infogeonlib.POJO.ModuleDocumentsDataBean;
import garmevo.infogeonlib.POJO.ModulesDataBean;
import garmevo.infogeonlib.POJO.QuizHeaderListBean;
import garmevo.infogeonlib.POJO.QuizOptionListBean;
import garmevo.infogeonlib.POJO.QuizQuestionListBean;
import garmevo.infogeonlib.R;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Seeds module 21 with one quiz row (quiz 7) and drives the screens from the module screen on, as a user does. */
final class QuizDriver {

    private QuizDriver() {
    }

    static GarvezoDatabaseHandler db() {
        return new GarvezoDatabaseHandler(RuntimeEnvironment.getApplication());
    }

    /** Quiz 7 of module 21: pass mark 50, feedback after each question, no attempt or time limit. */
    static QuizHeaderListBean header() {
        QuizHeaderListBean h = new QuizHeaderListBean();
        h.setQuiz_id("7");
        h.setQuiz_title("Quiz One");
        h.setQuiz_desc("Safety basics");
        h.setQuiz_mid("21");
        h.setQuiz_pass_perc("50");
        h.setQuiz_feedback("3");
        return h;
    }

    /** Module 21 (certificate on), its quiz row (mdid md7) and the header. */
    static void seedModule(QuizHeaderListBean header) {
        ModulesDataBean module = new ModulesDataBean();
        module.setMid("21");
        module.setModule_name("Module One");
        module.setCertification("1");
        db().insertModulesData(Arrays.asList(module));
        ModuleDocumentsDataBean row = new ModuleDocumentsDataBean();
        row.setMdid("md7");
        row.setMid("21");
        row.setDocid("7");
        row.setEntity_type("quiz");
        row.setEntity_id(header.getQuiz_id());
        row.setDoc_name(header.getQuiz_title());
        db().insertModulesDocumentsData(Arrays.asList(row));
        db().insertQuizHeaderData(Arrays.asList(header));
    }

    /**
     * The header plus three questions: 11 single select (111 right, 5 points), 12 multi select of 5 points
     * (121 and 122 right, 2 and 3 points; 123 wrong), 13 single select with a 5 s limit (131 right, 2 points).
     */
    static void seed(QuizHeaderListBean header) {
        seedModule(header);
        QuizQuestionListBean timed = question("7", "13", "Single Select", "2");
        timed.setQues_time_limit("5");
        db().insertQuizQuestionsData(Arrays.asList(question("7", "11", "Single Select", "5"),
                question("7", "12", "Multi Select", "5"), timed));
        db().insertQuizOptionsData(Arrays.asList(option("111", "11", "1", "5"), option("112", "11", "0", "0"),
                option("121", "12", "1", "2"), option("122", "12", "1", "3"), option("123", "12", "0", "0"),
                option("131", "13", "1", "2"), option("132", "13", "0", "0")));
    }

    static QuizQuestionListBean question(String quizId, String id, String type, String points) {
        QuizQuestionListBean q = new QuizQuestionListBean();
        q.setQuiz_id(quizId);
        q.setQues_id(id);
        q.setQues_type(type);
        q.setAnswer_type(type.equals("Multi Select") ? type : "Single Select");
        q.setQues_text("Question " + id);
        q.setTotal_points(points);
        return q;
    }

    static QuizOptionListBean option(String id, String quesId, String right, String points) {
        QuizOptionListBean o = new QuizOptionListBean();
        o.setOption_id(id);
        o.setQues_id(quesId);
        o.setOp_text("Option " + id);
        o.setOp_answer(right);
        o.setOp_ans_desc("Because " + id);
        o.setOp_points(points);
        return o;
    }

    /** Lets the screens' worker threads finish and runs what they post to the main thread. */
    static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        } while (System.currentTimeMillis() < end);
        ShadowLooper.idleMainLooper();
    }

    /** Settles until the condition holds, for at most five seconds. */
    static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            settle(20);
        }
    }

    static void passTime(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** The module screen of 21 with its rows laid out. */
    static ModuleDocumentsDetailsActivity module() {
        ModuleDocumentsDetailsActivity mdd = Robolectric.buildActivity(ModuleDocumentsDetailsActivity.class,
                new Intent().putExtra("mid", "21")).setup().get();
        RecyclerView rows = mdd.findViewById(R.id.recyclerview);
        waitFor(() -> rows.getChildCount() > 0);
        return mdd;
    }

    /** Taps the module's quiz row: the quiz's start page. */
    static QuizStartOverviewActivity open() {
        ModuleDocumentsDetailsActivity mdd = module();
        ((RecyclerView) mdd.findViewById(R.id.recyclerview)).getChildAt(0).findViewById(R.id.parentLL).performClick();
        return follow(mdd, QuizStartOverviewActivity.class);
    }

    /** Opens the quiz and taps Start. */
    static QuizQuestionsActivity play() {
        QuizStartOverviewActivity start = open();
        start.findViewById(R.id.quizStartButton).performClick();
        return follow(start, QuizQuestionsActivity.class);
    }

    /** Ticks the options at these positions and taps the button under them. */
    static void choose(QuizQuestionsActivity play, int... positions) {
        RadioGroup radios = play.findViewById(R.id.radiogroup);
        LinearLayout boxes = play.findViewById(R.id.checkBoxLL);
        for (int position : positions) {
            if (radios.getChildCount() > 0) {
                radios.check(radios.getChildAt(position).getId());
            } else {
                ((CheckBox) boxes.getChildAt(position)).setChecked(true);
            }
        }
        next(play);
    }

    static void next(Activity play) {
        play.findViewById(R.id.nextButton).performClick();
    }

    /** The standard run: 11 right, 12 one right and one wrong, 13 left until its time runs out. */
    static QuizResultOverviewActivity run(QuizQuestionsActivity play) {
        choose(play, 0);
        next(play);
        choose(play, 0, 2);
        next(play);
        passTime(6);
        return follow(play, QuizResultOverviewActivity.class);
    }

    /** Builds the activity the given one started last, which must be of this type. */
    static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
