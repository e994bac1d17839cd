/*
 * Runs one quiz attempt on screen. onCreate loads the quiz header and its questions from the local
 * database, then starts the timer. Each Next click goes through processQuestionNextButtonEvent,
 * which grades the current selection into questionAnswers and either shows feedback with the timer
 * paused or moves on. setQuestionAnsOptions then loads the next position: it builds the option
 * views, the media and the per-question timer. The quiz ends by starting
 * QuizResultOverviewActivity with questionAnswers and finishing, whether from the last answer, a
 * timer running out or the End quiz dialog. The quiz and module ids are static fields of
 * QuizStartOverviewActivity and must be set before this screen opens.
 */
package garmevo.infogeonlib.Activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TableRow;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.content.ContextCompat;

import garmevo.infogeonlib.CustomFonts.CountDownTimerResume;
import garmevo.infogeonlib.CustomFonts.CustomFontTextView;
import garmevo.infogeonlib.DatabaseHandler.GarvezoDatabaseHandler;
import garmevo.infogeonlib.POJO.HTMLScoreInfoDataBean;
import garmevo.infogeonlib.POJO.QuizHeaderListBean;
import garmevo.infogeonlib.POJO.QuizOptionListBean;
import garmevo.infogeonlib.POJO.QuizQuestionListBean;
import garmevo.infogeonlib.POJO.QuizQuestionTypeBean;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.Util.GarvezoUtil;

import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.FileDataSource;
import com.google.android.exoplayer2.util.Util;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Display the questions, options, timer and score for quiz.
 */

public class QuizQuestionsActivity extends AppCompatActivity {

    GarvezoDatabaseHandler garvezoDatabaseHandler;
    CustomFontTextView timerSeconds, questionNumber, questionTitle, questionSummary, nextButton, quizContinue, quizTitle, quizMessage, feedbackMessage, audioTimingTV, endQuizButton;
    RelativeLayout questionView, messageView, mediaViewRL, audio_rl;
    ImageView questionImage, play_audio, fullScreenImage;
    /**
     * Static, so a pooled quiz (quiz_is_pool "1") keeps whatever list was stored here before
     * onCreate instead of reloading it from the database.
     */
    public static ArrayList<QuizQuestionListBean> allQuestionsList = new ArrayList<>();
    LinearLayout checkBoxLL, urlViewLL;
    /**
     * Taken from the launching intent's "media_path" extra on each onCreate; static, so the last
     * value stays readable after this screen finishes.
     */
    public static String media_path;
    private boolean isPlayerPlaying;
    public MediaPlayer myPlayer;
    /**
     * Milliseconds between audio seek-bar and remaining-time refreshes scheduled by
     * updatePosition.
     */
    private static final int UPDATE_FREQUENCY = 500;
    /**
     * Duration in milliseconds of the loaded audio file, filled by startPlay or
     * setAudioFileTimeDuration and used by updatePosition to show the time left.
     */
    double finalTime = 0.0;
    ProgressBar timerProgress;
    PlayerView playerView;
    SimpleExoPlayer player;
    TableRow QuizBottonView;
    AlertDialog adQuizEnd;
    LinearLayout.LayoutParams params;
    RadioGroup radioGroup;
    RelativeLayout optionsRL;

    /**
     * Holds either the whole-quiz countdown from setTimerValue or the current question's countdown
     * from setQuestionTimerValue, never both, because per-question limits switch the quiz limit
     * off.
     */
    private CountDownTimerResume countDownTimer;
    /**
     * Created only when there is no quiz-wide countdown; it runs hidden and just keeps
     * millisRemaining and millisConsumed moving.
     */
    private CountDownTimerResume countDownMetricsTimer;

    /**
     * Row id returned by insertHTMLTrainingPoints; the two-argument saveQuizResultOffline later
     * updates that same row.
     */
    public static long scoreInsetId = 0;
    /**
     * Zero means no pending result record exists yet, so setUpDataToSendQuizResutls inserts one;
     * any other value makes it update that record instead of adding a second.
     */
    public static long pendingId = 0;
    public static String guid = "";
    CustomFontTextView urlDirectBT;
    CustomFontTextView urlTV;

    /**
     * Written by the onTick of whichever timer is running; consumed = start time minus remaining,
     * so 120000 ms with 90000 left gives 30000.
     */
    static long millisRemaining = 0;
    static long millisConsumed = 0;
    /**
     * Set once startPlay has loaded the audio, so a later play tap resumes from the paused
     * position; stopPlay clears it so the next tap loads the file again.
     */
    boolean isStarted;
    private final long interval = 1 * 1000;
    /**
     * Options of the question on screen, in displayed order. The option at index k gets view id
     * (k+1)*2, and grading maps a checked id back to this list.
     */
    ArrayList<QuizOptionListBean> allOptionsList = new ArrayList<>();
    /**
     * Question count per quiz id, as strings; used to overwrite the total shown in the "n/total"
     * counter for non-pooled quizzes.
     */
    LinkedHashMap<String, String> quizQuestionsCount = new LinkedHashMap<>();
    String quizTypeValue = "";
    QuizHeaderListBean quizBean=null;
    /**
     * Question id to answer: one option id for Single Select, or the option-id list's toString
     * such as "[12, 15]" for Multi Select. A question answered twice keeps only the newer value.
     */
    HashMap<String, String> questionAnswers = new HashMap<String, String>();
    /**
     * True while countDownTimer is paused for feedback or a message screen. onResume then leaves
     * it paused, and the next Next or Continue click resumes it.
     */
    private static boolean pauseClikced = false;
    private long startTime = 50 * 1000;
    private long startMetricsTime = 50 * 1000;
    /**
     * quizPosition indexes allQuestionsList including message entries; questionPos counts only the
     * questions actually displayed and gives their visible number.
     */
    private int questionPos = 0, quizPosition = 0;
    /**
     * Set when feedback is on screen, so the next click on the last question opens the results
     * instead of grading again.
     */
    private boolean nextClikced = false;
    /**
     * "Submit" means the next click grades the current question; "Next" means feedback was shown
     * and the click only advances.
     */
    private String nextString = "Submit";

    private final Handler handler = new Handler();
    /**
     * feedback_enabled follows quiz_feedback "2" or "3"; question_timer_enabled is set when any
     * question has a non-"0" limit; quiz_timer_enabled is set only when the quiz-wide countdown is
     * created.
     */
    private boolean feedback_enabled=false,question_timer_enabled=false,quiz_timer_enabled=false;
    /**
     * Path of the video on screen, so onResume can rebuild the player released in onPause; an
     * empty string makes initializePlayer return at once.
     */
    private String media_Current_path="";
    SeekBar playseekbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz_question_layout);

        // The intent extra is read on each launch; a launch without it sets the static field to
        // null.
        media_path = getIntent().getStringExtra("media_path");
        radioGroup=(RadioGroup)findViewById(R.id.radiogroup);

        // These are static and survive between launches, so each new attempt clears them;
        // otherwise results would update the previous attempt's rows.
        pendingId = 0;
        scoreInsetId = 0;
        pauseClikced = false;

        // Device key sent in the header of the result JSON built in setUpDataToSendQuizResutls.
        guid = GarvezoUtil.getGUID();
        timerSeconds = (CustomFontTextView) findViewById(R.id.timerSeconds);
        questionNumber = (CustomFontTextView) findViewById(R.id.questionNumber);
        questionTitle = (CustomFontTextView) findViewById(R.id.questionTitle);
        questionSummary = (CustomFontTextView) findViewById(R.id.questionSummary);
        nextButton = (CustomFontTextView) findViewById(R.id.nextButton);
        urlTV=(CustomFontTextView)findViewById(R.id.urlTV);
        urlDirectBT=(CustomFontTextView) findViewById(R.id.urlDirectBT);
        questionView = (RelativeLayout) findViewById(R.id.questionView);
        messageView = (RelativeLayout) findViewById(R.id.quizMessageView);
        optionsRL = (RelativeLayout) findViewById(R.id.optionsRL);
        mediaViewRL = (RelativeLayout) findViewById(R.id.mediaViewRL);
        audio_rl = (RelativeLayout) findViewById(R.id.audio_rl);
        checkBoxLL = (LinearLayout) findViewById(R.id.checkBoxLL);
        urlViewLL = (LinearLayout) findViewById(R.id.urlViewLL);
        questionImage = (ImageView) findViewById(R.id.questionImage);
        fullScreenImage = (ImageView) findViewById(R.id.fullScreenImage);
        quizTitle = (CustomFontTextView) findViewById(R.id.quizTitle);
        quizMessage = (CustomFontTextView) findViewById(R.id.quizMessage);
        quizContinue = (CustomFontTextView) findViewById(R.id.quizContinueButton);
        feedbackMessage = (CustomFontTextView) findViewById(R.id.feedbackMessage);
        endQuizButton = (CustomFontTextView) findViewById(R.id.quizEnd);
        audioTimingTV = (CustomFontTextView) findViewById(R.id.audioTimingTV);
        timerProgress = (ProgressBar) findViewById(R.id.timerProgress);

        play_audio = (ImageView) findViewById(R.id.play_image);
        playseekbar = (SeekBar) findViewById(R.id.seekbar);
        myPlayer = new MediaPlayer();
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        params.setMargins(4, 10, 4, 10);

        playerView = (PlayerView) findViewById(R.id.my_video_view);

        garvezoDatabaseHandler = new GarvezoDatabaseHandler(this);

        //get quiz details like duration or limit etc..
        quizBean = garvezoDatabaseHandler.getQuizDetailsById(QuizStartOverviewActivity.quiz_id, QuizStartOverviewActivity.mid);
        quizQuestionsCount=garvezoDatabaseHandler.getQuizQuestionsCount();
        // For a non-pooled quiz the stored question count replaces totalQuesCount, which is the
        // denominator both in "n/total" and in the fallback percentage of setPointsScored.
        if (quizBean!=null&&(quizBean.getQuiz_is_pool().equals("0")&&quizQuestionsCount.get(QuizStartOverviewActivity.quiz_id)!=null))
        {
            QuizStartOverviewActivity.totalQuesCount=Integer.parseInt(quizQuestionsCount.get(QuizStartOverviewActivity.quiz_id));
        }


        // Three cases: a pooled quiz keeps the static list as it is, a shuffled quiz loads
        // questions without message entries and reorders them, and any other quiz loads every
        // entry in stored order.
        if (quizBean!=null&&quizBean.getQuiz_is_pool().equals("1")){
            //pooled quiz keeps the question list that is already set
        }else if (quizBean!=null&&quizBean.getShuffle_ques().equals("1")){

            allQuestionsList=garvezoDatabaseHandler.getQuizQuestionsWithoutMessageById(QuizStartOverviewActivity.quiz_id);

            // The list is shuffled twice; only the second shuffle, with a Random seeded from
            // nanoTime, decides the final order.
            long seed = System.nanoTime();

            Collections.shuffle(allQuestionsList);

            //using a seeded Random instance
            Collections.shuffle(allQuestionsList,new Random(seed));
        }
        else {
            //get all the questions from db for the quiz
            allQuestionsList=garvezoDatabaseHandler.getQuizQuestionsById(QuizStartOverviewActivity.quiz_id);

        }
        // One non-"0" limit switches every question to its own timer. Limits "0","30" set the
        // flag, so the quiz-wide limit is skipped in setTimerValue, and the first question gets no
        // countdown.
        for (int i=0;i<allQuestionsList.size();i++){
            if (!allQuestionsList.get(i).getQues_time_limit().equals("0")){
                question_timer_enabled=true;
                break;
            }
        }

        System.out.println("quiz ques timeer enabled>>>>"+question_timer_enabled);

        System.out.println("quiz ques size>>>>"+allQuestionsList.size());

        // An empty list only raises a toast here; the code below still runs with position 0.
        if (allQuestionsList.size() == 0) {
            GarvezoUtil.showToast(QuizQuestionsActivity.this, "Quiz details not found. Please refresh the data or contact your admin.");
        }

        // Only quiz_feedback values "2" and "3" turn feedback on; null or any other value leaves
        // each click grading and advancing in one step.
        if (quizBean!=null&&quizBean.getQuiz_feedback()!=null&&(quizBean.getQuiz_feedback().equals("2")||quizBean.getQuiz_feedback().equals("3"))){
            feedback_enabled=true;
        }

        // With feedback on, each question takes two clicks (check, then Next), which the "Check
        // Answer" label signals; with a single question that question is also the last, so it
        // reads "Submit".
        if (feedback_enabled&&allQuestionsList.size()==1){
            nextButton.setText("Submit");
        }else if (feedback_enabled&&allQuestionsList.size()>1){
            nextButton.setText("Check Answer");

            releasePlayer();
            stopPlay();
        }else {
            nextButton.setText("Next");

        }

        //set timer
        setTimerValue();

        // Runs after setTimerValue because setQuestionTimerValue reads quiz_timer_enabled, which
        // is decided there, to choose whether to hide the timer views.
        setQuestionAnsOptions(questionPos);

        // Each click first releases the video player and stops the audio so media from the current
        // question does not carry over to the next screen.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                releasePlayer();

                stopPlay();

                System.out.println("quiz cur quizPosition>>>>" + quizPosition);

                // Resumes a countdown paused while feedback was shown, so the next question's time
                // keeps running.
                if (countDownTimer!=null && pauseClikced){
                    pauseClikced=false;
                    countDownTimer.resume();

                }

                //last ques

                if (allQuestionsList.size() == quizPosition + 1) {
                    // nextClikced is set only after feedback was shown for the last question, so
                    // this second click opens the results; without feedback the grading call
                    // itself finishes the quiz.
                    if (nextClikced) {

                        nextClikced = false;

                        if (countDownTimer!=null)
                            countDownTimer.cancel();

                        if (countDownMetricsTimer!=null)
                            countDownMetricsTimer.cancel();

                        releasePlayer();

                        stopPlay();

                        Intent overview = new Intent(QuizQuestionsActivity.this, QuizResultOverviewActivity.class);
                        overview.putExtra("qAnswers", questionAnswers);

                        startActivity(overview);

                        finish();

                    } else {
                        processQuestionNextButtonEvent();
                    }
                } else
                {
                    System.out.println("quiz cur nextString>>>>" + nextString);

                    // "Next" means feedback was just shown: restore the label for the coming
                    // question, reset the two-step state and load the following position.
                    // Otherwise this click grades the current one.
                    if (nextString.equals("Next"))
                    {
                        if(feedback_enabled&&allQuestionsList.size()==1){
                            nextButton.setText("Submit");
                        }else if (feedback_enabled&&allQuestionsList.size()>1){
                            nextButton.setText("Check Answer");
                            releasePlayer();
                            stopPlay();
                        }else {
                            nextButton.setText("Next");
                        }
                        nextString = "Submit";
                        nextClikced = false;
                        quizPosition = quizPosition + 1;

                        // setQuestionAnsOptions sets the label to "Submit" again if the new
                        // position is the last.
                        setQuestionAnsOptions(quizPosition);
                    } else {
                        processQuestionNextButtonEvent();
                    }

                }
            }
        });

        // Continue on a message screen: the countdown paused for the message is resumed, then the
        // quiz either ends or moves to the next position without any grading.
        quizContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (countDownTimer!=null && pauseClikced){
                    pauseClikced=false;
                    countDownTimer.resume();
                }
                // A message as the last entry ends the quiz here; its Continue button was labelled
                // "Submit" in setQuestionAnsOptions.
                if (allQuestionsList.size() == quizPosition + 1) {
                    if (countDownTimer!=null)
                        countDownTimer.cancel();

                    if (countDownMetricsTimer!=null)
                        countDownMetricsTimer.cancel();

                    Intent overview = new Intent(QuizQuestionsActivity.this, QuizResultOverviewActivity.class);
                    overview.putExtra("qAnswers", questionAnswers);

                    startActivity(overview);

                    finish();
                } else {
                    quizPosition = quizPosition + 1;

                    setQuestionAnsOptions(quizPosition);
                }

            }
        });


        //Quiz End button

        endQuizButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Ending early goes through a confirmation dialog; only its Yes button leaves the
                // quiz.
                showConfirmQuizEndPopup();

            }
        });

    }

    private void showConfirmQuizEndPopup() {

        try {

            // The later setTitle and setCancelable(true) calls are the ones in effect, so the
            // dialog reads "End quiz?" and can be dismissed with back or an outside tap, which
            // acts like No.
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(QuizQuestionsActivity.this);
            alertDialogBuilder.setIcon(R.drawable.appicon)
                    .setCancelable(false).setTitle("Delete")
                    .setMessage(
                            "Should you end this quiz you would have lost an attempt to complete it. ").setTitle("End quiz?");
            // Yes cancels both timers so no onFinish fires after leaving, then hands the answers
            // so far to the results screen and finishes.
            alertDialogBuilder
                    .setCancelable(true)
                    .setPositiveButton("Yes",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int id) {

                                    if (countDownTimer!=null)
                                        countDownTimer.cancel();

                                    if (countDownMetricsTimer!=null)
                                        countDownMetricsTimer.cancel();

                                    Intent overview = new Intent(QuizQuestionsActivity.this,
                                            QuizResultOverviewActivity.class);
                                    overview.putExtra("qAnswers", questionAnswers);

                                    startActivity(overview);

                                    finish();

                                }
                            });
            alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                }
            });

            // Kept so onStop can dismiss it; any exception while building the dialog is swallowed
            // and no dialog appears.
            adQuizEnd = alertDialogBuilder.show();

        } catch (Exception e) {

        }
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    /*function will perform next button click event*/
    private boolean processQuestionNextButtonEvent() {
        // Returns false without any change when nothing is selected; every other path returns
        // true, including one that throws, because the exception is only printed.
        try {
            System.out.println("quiz cur next button quizPosition>>>>" + quizPosition);

            //true when feedback is shown and the user has to press next again
            boolean checkboxValidation = true;

            // Answer types other than "Single Select" and "Multi Select" fall through both
            // branches and return true without recording anything.
            if (allQuestionsList.get(quizPosition).getAnswer_type().equals("Single Select")){

                // RadioGroup reports -1 when no button is checked.
                int id= radioGroup.getCheckedRadioButtonId();

                if (id==-1){
                    return false;
                }

                // Buttons were given ids (index+1)*2, so id/2-1 is the option index: the third
                // option has id 6, and 6/2-1 gives index 2.
                int intSelectedId = id / 2;
                AppCompatRadioButton radio = (AppCompatRadioButton) radioGroup.findViewById(id);
                QuizQuestionTypeBean questionTypeBean = new QuizQuestionTypeBean();
                questionTypeBean.setOptionId(allOptionsList.get(intSelectedId - 1).getOption_id());
                questionTypeBean.setAnswerType("Single Select");

                // Recorded before grading, so the answer is kept whether or not feedback follows.
                questionAnswers.put(allQuestionsList.get(quizPosition).getQues_id(), allOptionsList.get(intSelectedId - 1).getOption_id());

                //check selected answer is correct or not
                if (allOptionsList.get(intSelectedId - 1).getOp_answer().equals("1")) {

                    // An option counts as correct when op_answer is "1"; the chosen button is
                    // tinted green here and light red in the other branch.
                    radio.setSupportButtonTintList(ContextCompat.getColorStateList(this, R.color.darkgreen));

                    if (quizBean!=null&&quizBean.getQuiz_feedback()!=null&&(quizBean.getQuiz_feedback().equals("2")||quizBean.getQuiz_feedback().equals("3"))){
                        feedbackMessage.setVisibility(View.VISIBLE);
                        feedbackMessage.setText(allOptionsList.get(intSelectedId - 1).getOp_ans_desc());
                        feedbackMessage.setTextColor(Color.parseColor("#669900"));

                        // Pausing here and setting pauseClikced keeps the countdown frozen while
                        // feedback is read; onResume honours the flag, and the next click resumes
                        // the timer.
                        if (countDownTimer!=null){
                            pauseClikced=true;
                            countDownTimer.pause();
                        }
                        checkboxValidation=true;
                    }else {
                        checkboxValidation=false;
                    }

                } else {
                    radio.setSupportButtonTintList(ContextCompat.getColorStateList(this, R.color.lightred));

                    if (quizBean!=null&&quizBean.getQuiz_feedback()!=null&&(quizBean.getQuiz_feedback().equals("2")||quizBean.getQuiz_feedback().equals("3"))){
                        feedbackMessage.setVisibility(View.VISIBLE);
                        feedbackMessage.setText(allOptionsList.get(intSelectedId - 1).getOp_ans_desc());
                        feedbackMessage.setTextColor(Color.parseColor("#FF4444"));

                        if (countDownTimer!=null){
                            pauseClikced=true;
                            countDownTimer.pause();
                        }

                        checkboxValidation=true;
                    }else {
                        checkboxValidation=false;
                    }

                }

                // All buttons are disabled so the answer cannot change while feedback is on
                // screen.
                for (int j = 0; j < radioGroup.getChildCount(); j++) {
                    radioGroup.getChildAt(j).setEnabled(false);
                }

                // Clearing the check fires onCheckedChanged with -1, which the listener ignores,
                // so the selected background and tint stay visible.
                radioGroup.clearCheck();

                // With feedback shown the user must click again; on the last question the label
                // becomes "Review" and that click opens the results.
                if (checkboxValidation) {//feedback shown, wait for the next click
                    nextClikced = true;
                    nextString = "Next";
                    if (allQuestionsList.size() == quizPosition + 1) {
                        nextButton.setText("Review");

                    }else {
                        nextButton.setText("Next");
                    }

                } else {
                    //final submit quiz
                    if (allQuestionsList.size() == quizPosition + 1) {

                        // Without feedback the last question finishes the quiz at once: timers are
                        // cancelled so no onFinish can open the results a second time.
                        if (countDownTimer!=null)
                            countDownTimer.cancel();
                        if (countDownMetricsTimer!=null)
                            countDownMetricsTimer.cancel();

                        releasePlayer();

                        stopPlay();

                        Intent overview = new Intent(QuizQuestionsActivity.this, QuizResultOverviewActivity.class);
                        overview.putExtra("qAnswers", questionAnswers);

                        startActivity(overview);

                        finish();

                    } else
                    {
                        nextButton.setText("Next");
                        releasePlayer();
                        stopPlay();
                        // Without feedback the next question loads immediately in the same click.
                        nextString = "Submit";

                        quizPosition = quizPosition + 1;
                        setQuestionAnsOptions(quizPosition);
                    }
                }


            }else
            if (allQuestionsList.get(quizPosition).getAnswer_type().equals("Multi Select")) {


                // Checkboxes were added in option order, so child i of checkBoxLL matches
                // allOptionsList index i.
                int answersCount = checkBoxLL.getChildCount();
                ArrayList<String> checkboxOptionsId = new ArrayList<>();
                ArrayList<Integer> checkBoxIndexId = new ArrayList<>();
                if (answersCount > 0) {
                    for (int i = 0; i < answersCount; i++) {
                        if (((AppCompatCheckBox) checkBoxLL.getChildAt(i)).isChecked()) {

                            checkboxOptionsId.add(allOptionsList.get(i).getOption_id());
                            checkBoxIndexId.add(i);

                        }
                    }

                    // No ticked box returns false and leaves the question open, the same as an
                    // unselected radio group.
                    if (checkboxOptionsId.size() == 0) {//if user not selected any option while click on "next"
                        return false;
                    }

                    QuizQuestionTypeBean questionTypeBean = new QuizQuestionTypeBean();
                    questionTypeBean.setOptionId(checkboxOptionsId.toString());
                    questionTypeBean.setAnswerType("Multi Select");

                    // The whole ticked set is stored as one string, e.g. options 12 and 15 become
                    // "[12, 15]".
                    questionAnswers.put(allQuestionsList.get(quizPosition).getQues_id(), checkboxOptionsId.toString());

                    System.out.println("option selected>>" + checkboxOptionsId.toString());

                    //disable all options after submit
                    for (int i = 0; i < answersCount; i++) {
                        // Every box is disabled, ticked or not, so the selection is fixed while
                        // feedback shows.
                        AppCompatCheckBox chk = (AppCompatCheckBox) checkBoxLL.getChildAt(i);
                        chk.setEnabled(false);
                    }

                    // Only ticked boxes are examined: a ticked wrong option clears this flag,
                    // while leaving a correct option unticked does not.
                    boolean isAllCorrect = true;

                    // Descriptions of the ticked options joined with commas, each followed by one,
                    // e.g. "A is right,B is wrong,", shown as the feedback text.
                    String answersListStr="";

                    //check correct values of checkbox
                    for (int i = 0; i < checkboxOptionsId.size(); i++) {
                        // Ticked box i in checkBoxIndexId gives the option index, used for both
                        // the answer flag and the checkbox to tint.
                        String optionKey = allOptionsList.get(checkBoxIndexId.get(i)).getOp_answer();
                        if (!allOptionsList.get(checkBoxIndexId.get(i)).getOp_ans_desc().isEmpty()){
                            answersListStr=answersListStr+allOptionsList.get(checkBoxIndexId.get(i)).getOp_ans_desc()+",";
                        }
                        AppCompatCheckBox checkBoxVal = (AppCompatCheckBox) checkBoxLL.getChildAt(checkBoxIndexId.get(i));
                        if (!optionKey.equals("1")) {
                            checkBoxVal.setSupportButtonTintList(ContextCompat.getColorStateList(this, R.color.red));

                            isAllCorrect = false;

                        } else {

                            checkBoxVal.setSupportButtonTintList(ContextCompat.getColorStateList(this, R.color.darkgreen));

                        }
                    }

                    // Same feedback rule as single select: feedback pauses the countdown and waits
                    // for another click, otherwise the quiz advances or ends in this call.
                    if (isAllCorrect){
                        if (quizBean!=null&&quizBean.getQuiz_feedback()!=null&&(quizBean.getQuiz_feedback().equals("2")||quizBean.getQuiz_feedback().equals("3"))){
                            feedbackMessage.setVisibility(View.VISIBLE);
                            feedbackMessage.setText(answersListStr);
                            feedbackMessage.setTextColor(Color.parseColor("#669900"));

                            if (countDownTimer!=null){
                                pauseClikced=true;
                                countDownTimer.pause();
                            }

                            checkboxValidation=true;
                        }else {
                            checkboxValidation=false;
                        }
                    }else {
                      if (quizBean!=null&&quizBean.getQuiz_feedback()!=null&&(quizBean.getQuiz_feedback().equals("2")||quizBean.getQuiz_feedback().equals("3"))){
                            feedbackMessage.setVisibility(View.VISIBLE);
                            feedbackMessage.setText(answersListStr);
                            feedbackMessage.setTextColor(Color.parseColor("#FF4444"));

                          if (countDownTimer!=null){

                                pauseClikced=true;
                                countDownTimer.pause();
                          }

                          checkboxValidation=true;
                      }else {
                          checkboxValidation=false;
                        }
                    }

                    if (checkboxValidation) {
                        nextClikced = true;
                        nextString = "Next";
                        if (allQuestionsList.size() == quizPosition + 1) {
                            nextButton.setText("Review");

                        }else {
                            nextButton.setText("Next");
                        }

                    } else {

                        System.out.println("all ques Size>>" + allQuestionsList.size());
                        System.out.println("all ques pos>>" + quizPosition);

                        //final submit quiz
                        if (allQuestionsList.size() == quizPosition + 1) {

                            // Last multi-select question without feedback: timers are stopped
                            // before the results screen opens.
                            if (countDownTimer!=null)
                                countDownTimer.cancel();

                            if (countDownMetricsTimer!=null)
                                countDownMetricsTimer.cancel();

                            releasePlayer();

                            stopPlay();

                            Intent overview = new Intent(QuizQuestionsActivity.this, QuizResultOverviewActivity.class);
                            overview.putExtra("qAnswers", questionAnswers);

                            startActivity(overview);

                            finish();
                        } else {
                           nextButton.setText("Next");

                           releasePlayer();

                           stopPlay();

                            nextString = "Submit";

                            quizPosition = quizPosition + 1;
                            setQuestionAnsOptions(quizPosition);
                        }
                    }

                }


            }
        } catch (
                Exception e) {
            // Any exception, for example an index that does not match allOptionsList, is printed
            // and the method still returns true.
            e.printStackTrace();
        }

        return true;
    }

    /**
     * function will set questions, answers and score details
     *
     * @param quizPosition
     */
    private void setQuestionAnsOptions(int quizPosition) {

        // The parameter hides the quizPosition field, so this method reads only the position it is
        // given.
        String quesTypeStr = allQuestionsList.get(quizPosition).getQues_type();
        String mediaTypeStr = allQuestionsList.get(quizPosition).getMedia_type();
        final String mediaPath = allQuestionsList.get(quizPosition).getQues_image();
        quizTypeValue = quesTypeStr;
        // A null media type is treated like an empty one, which the image branch accepts.
        if (mediaTypeStr == null)
            mediaTypeStr = "";

        // Old checkboxes are removed up front, for message screens too; radio buttons are cleared
        // further down, only for questions.
        checkBoxLL.removeAllViews();

        try {

            // A message entry shows text instead of options, and its countdown is paused and
            // flagged so onResume does not restart it; Continue resumes it.
            if (quesTypeStr.equals("Message")) {

                releasePlayer();

                stopPlay();

                if (countDownTimer !=null){
                    pauseClikced =true;
                    countDownTimer.pause();

                }

                questionView.setVisibility(View.GONE);
                messageView.setVisibility(View.VISIBLE);
                quizTitle.setText(QuizStartOverviewActivity.quizTitleStr);
                quizMessage.setText(allQuestionsList.get(quizPosition).getQues_text());

                // The Continue label becomes "Submit" when the message is the last entry.
                if (allQuestionsList.size() == quizPosition + 1) {
                    quizContinue.setText("Submit");
                }

            } else {

                // The per-question timer is replaced before the media is set up; with question
                // timers off this call only hides the timer views when no quiz timer exists.
                setQuestionTimerValue(allQuestionsList.get(quizPosition));

                // Media is shown only for image-based and URL-based question types; any other type
                // hides every media view and stops both players.
                if (quesTypeStr.equals("Image Based List")) {

                    mediaViewRL.setVisibility(View.VISIBLE);
                    if (mediaPath == null || mediaPath.equals("")) {
                        //no media to show
                    } else if (mediaTypeStr.equals("image") || mediaTypeStr.equals("null") || mediaTypeStr.equals("")) {
                        // Types "image", the literal string "null" and empty load the path into
                        // questionImage with Glide; an empty path leaves the media area as the
                        // previous question left it.
                        urlViewLL.setVisibility(View.GONE);
                        fullScreenImage.setVisibility(View.GONE);
                        questionImage.setVisibility(View.VISIBLE);

                        releasePlayer();

                        stopPlay();
                        playerView.setVisibility(View.GONE);
                        audio_rl.setVisibility(View.GONE);

                        Glide.with(this).
                                load(mediaPath).into(questionImage);
                        media_Current_path = "";

                    } else if (mediaTypeStr.equals("audio")) {
                        // For audio, the listeners are wired and the file is prepared once to show
                        // its length; playback starts only when the play button is tapped.
                        urlViewLL.setVisibility(View.GONE);
                        playerView.setVisibility(View.GONE);

                        releasePlayer();

                        audio_rl.setVisibility(View.VISIBLE);
                        // playAudioFile only sets listeners, so the order with
                        // setAudioFileTimeDuration does not matter.
                        playAudioFile(mediaPath);
                        setAudioFileTimeDuration(mediaPath);

                        questionImage.setVisibility(View.GONE);
                        fullScreenImage.setVisibility(View.GONE);

                    } else if (mediaTypeStr.equals("video")) {

                        // Video hides the image and audio views and shows the player with a
                        // full-screen button.
                        urlViewLL.setVisibility(View.GONE);
                        playerView.setVisibility(View.VISIBLE);
                        questionImage.setVisibility(View.GONE);
                        audio_rl.setVisibility(View.GONE);

                        stopPlay();

                        fullScreenImage.setVisibility(View.VISIBLE);

                        // Stored so onResume can rebuild the player after onPause released it.
                        media_Current_path = mediaPath;
                        hideSystemUi();

                        // Above API 23 a player is built here only if none exists; otherwise a new
                        // one is built each time.
                        if (Util.SDK_INT > 23) {
                            if (player==null) {
                                initializePlayer(mediaPath);
                            }
                        } else {
                            initializePlayer(mediaPath);
                        }

                        // The full-screen button passes the same path to
                        // QuizFullScreenVideoViewActivity; leaving triggers onPause, which
                        // releases this player, and onResume rebuilds it from media_Current_path.
                        fullScreenImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                Intent videoView = new Intent(QuizQuestionsActivity.this, QuizFullScreenVideoViewActivity.class);
                                videoView.putExtra("media_path", mediaPath);
                                startActivity(videoView);
                            }
                        });

                    }else {

                        media_Current_path = "";
                    }

                } else if (quesTypeStr.equals("URL Based List")) {

                    // A URL question shows the address as text, and a button opens it in
                    // QuizUrlWebViewActivity.
                    questionImage.setVisibility(View.GONE);

                    releasePlayer();

                    playerView.setVisibility(View.GONE);
                    audio_rl.setVisibility(View.GONE);

                    stopPlay();

                    fullScreenImage.setVisibility(View.GONE);

                    mediaViewRL.setVisibility(View.VISIBLE);
                    urlViewLL.setVisibility(View.VISIBLE);
                    urlTV.setText(mediaPath);

                    urlDirectBT.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The web view is opened only when GarvezoUtil reports a connection;
                            // otherwise a toast asks the user to turn on data.
                            if (GarvezoUtil.isOnline((QuizQuestionsActivity.this))) {
                                Intent webIntent = new Intent(QuizQuestionsActivity.this, QuizUrlWebViewActivity.class);
                                webIntent.putExtra("media_path", mediaPath);
                                startActivity(webIntent);
                            } else {
                                GarvezoUtil.showCustomToast(QuizQuestionsActivity.this,"Please turn on your Wi-Fi or Mobile Data for continue.","No internet");
                            }
                        }
                    });
                } else {

                    // Plain questions hide every media view and stop both players.
                    mediaViewRL.setVisibility(View.GONE);
                    questionImage.setVisibility(View.GONE);
                    playerView.setVisibility(View.GONE);
                    urlViewLL.setVisibility(View.GONE);
                    fullScreenImage.setVisibility(View.GONE);
                    audio_rl.setVisibility(View.GONE);

                    releasePlayer();

                    stopPlay();
                }

                questionView.setVisibility(View.VISIBLE);
                messageView.setVisibility(View.GONE);

                // On the last position the label becomes "Submit", also replacing "Check Answer"
                // when feedback is on.
                if (allQuestionsList.size() == quizPosition + 1) {
                    nextButton.setText("Submit");
                }

                //question position number from list
                questionPos = questionPos + 1;

                // Radio buttons of the previous question are removed, and clearCheck resets the
                // group's checked id to -1.
                radioGroup.removeAllViews();
                radioGroup.clearCheck();

                feedbackMessage.setVisibility(View.GONE);
                // questionPos was just incremented for this displayed question, so with five
                // questions the second shows "2/5"; message entries do not raise it.
                questionSummary.setText(String.valueOf(questionPos) + "/" + String.valueOf(QuizStartOverviewActivity.totalQuesCount));
                questionTitle.setText(String.valueOf(questionPos) + ". " + allQuestionsList.get(quizPosition).getQues_text());

                // Options are fetched for each question by quiz id and question id; their order
                // here fixes the view ids used when grading.
                allOptionsList = garvezoDatabaseHandler.getQuizOptionsById(allQuestionsList.get(quizPosition).getQuiz_id(),
                        allQuestionsList.get(quizPosition).getQues_id());

                //shuffle the options
                if (quizBean.getShuffle_ans().equals("1")) {
                    // shuffle_ans "1" reorders options, again twice, with the seeded shuffle
                    // deciding the final order.
                    Collections.shuffle(allOptionsList);

                    long seed = System.nanoTime();

                    Collections.shuffle(allOptionsList,new Random(seed));
                }
                // Multi Select gets checkboxes in checkBoxLL; any other answer type gets radio
                // buttons.
                if (allQuestionsList.get(quizPosition).getAnswer_type().equals("Multi Select")) {

                    for (int i = 1; i <= allOptionsList.size(); i++) {

                        AppCompatCheckBox chk = new AppCompatCheckBox(this);
                        chk.setText(allOptionsList.get(i - 1).getOp_text());
                        chk.setPadding(10, 10, 10, 10);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        layoutParams.setMargins(10, 10, 10, 10);
                        layoutParams.gravity = 0;
                        chk.setLayoutParams(layoutParams);

                        final LinearLayout ll = (LinearLayout) findViewById(R.id.checkBoxLL);
                        // Ids use the same (index+1)*2 scheme as the radio buttons.
                        chk.setId(i * 2);
                        ll.addView(chk);
                    }

                } else {
                    // Radio buttons get ids 2, 4, 6 and so on, so processQuestionNextButtonEvent
                    // can map the checked id back to an option index.
                    for (int i = 1; i <= allOptionsList.size(); i++) {
                        System.out.println("option id>>>"+allOptionsList.get(i-1).getOption_id());
                        AppCompatRadioButton radio = new AppCompatRadioButton(this);
                        radio.setId(i * 2);
                        radio.setBackgroundResource(R.drawable.rectangle_dark_grey_bg);
                        RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);
                        layoutParams.setMargins(10, 10, 10, 10);
                        radio.setLayoutParams(layoutParams);
                        radio.setText(allOptionsList.get(i - 1).getOp_text());

                        radioGroup.addView(radio);

                    }
                    // The listener swaps backgrounds so only the checked button looks highlighted;
                    // a -1 id from clearCheck is skipped.
                    radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(RadioGroup group, int checkedId) {
                            //setting select and unselect option color in drawable
                            if (checkedId != -1) {
                                // Each button is found again by its i*2 id, which must match the
                                // ids given above.
                                for (int i = 1; i <= allOptionsList.size(); i++) {

                                    AppCompatRadioButton rb = (AppCompatRadioButton) radioGroup.findViewById(i * 2);

                                    if (i * 2 == checkedId) {
                                        rb.setBackgroundResource(R.drawable.rectangle_dark_light_bg);

                                    } else
                                        rb.setBackgroundResource(R.drawable.rectangle_dark_grey_bg);

                                }
                            }
                        }
                    });

                }
            }
        } catch (Exception e) {
            // An exception, such as a null quizBean at the shuffle check, is printed and leaves
            // the screen partly built.
            e.printStackTrace();
        }

    }


    //quiz limit timer pop
    private void showQuizEndTimerPopup() {
        // Shown when the quiz-wide countdown ends; it cannot be dismissed, so OK is the only way
        // on, and it opens the results with the answers so far.
        try {

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(QuizQuestionsActivity.this);
            alertDialogBuilder.setIcon(R.drawable.appicon)
                    .setCancelable(false)
                    .setMessage(
                            "Your time is up.").setCancelable(false).setTitle("Quiz");
            alertDialogBuilder.setPositiveButton("OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int id) {

                            Intent overview = new Intent(QuizQuestionsActivity.this,
                                    QuizResultOverviewActivity.class);
                            overview.putExtra("qAnswers", questionAnswers);

                            startActivity(overview);

                            finish();

                        }
                    });

            // Kept in adQuizEnd so onStop dismisses it.
            adQuizEnd = alertDialogBuilder.show();

        } catch (Exception e) {

        }
    }

    //set the quiz timer value, or start the metrics timer when there is no quiz limit
    private void setTimerValue() {

        // A quiz-wide countdown runs only when the quiz limit is not "0" and no question has its
        // own limit; otherwise the hidden metrics timer runs.
        try {

            if (quizBean!=null&&!quizBean.getQuiz_limit().equals("0")&&!question_timer_enabled){
                quiz_timer_enabled = true;
                // The limit is in seconds: "120" gives 120000 ms, used as both the countdown
                // length and the progress bar maximum.
                startTime = Long.valueOf(quizBean.getQuiz_limit()) * 1000;
                timerProgress.setMax(Integer.parseInt(quizBean.getQuiz_limit()) * 1000);
                timerProgress.setScaleY(1.5f);

                // Ticks every second; each tick updates the text, the bar and the shared millis
                // fields.
                countDownTimer = new CountDownTimerResume(Long.valueOf(quizBean.getQuiz_limit()) * 1000, 1000) {
                    public void onTick(long millisUntilFinished) {
                        millisRemaining = millisUntilFinished;
                        timerSeconds.setText("Time Left:" + getMinuteAndSecondsFromTime(millisUntilFinished));

                        // Elapsed time of the attempt, e.g. 120000 start with 90000 left gives
                        // 30000.
                        millisConsumed = startTime - millisRemaining;

                        //display progress bar
                        timerProgress.setProgress((int) millisUntilFinished);

                        LayerDrawable progressDrawable = (LayerDrawable) timerProgress.getProgressDrawable();

                        Drawable progress = timerProgress.getProgressDrawable();

                        // Colour thresholds relative to the start: with 120 s the bar turns red
                        // under 24 s left, orange under 60 s, and is green otherwise.
                        if (millisUntilFinished < startTime / 5)
                            timerProgress.setProgressDrawable(getResources().getDrawable(R.drawable.progress_bg_red));
                        else if (millisUntilFinished < startTime / 2)
                            timerProgress.setProgressDrawable(getResources().getDrawable(R.drawable.progress_bg_orange));
                        else
                            timerProgress.setProgressDrawable(getResources().getDrawable(R.drawable.progress_bg_green));

                    }
                    public void onFinish() {

                        // The bar is emptied and the label changed before the dialog so the screen
                        // shows the expiry.
                        timerProgress.setProgress((int) 0);

                        timerSeconds.setText("Time's up!");

                        // The results are opened from the dialog's OK button, not directly here.
                        showQuizEndTimerPopup();

                        if (countDownTimer!=null)
                            countDownTimer.cancel();
                    }
                };
                countDownTimer.start();
                countDownTimer.pause();
                countDownTimer.resume();
            }
            else {

                // 50000 × 1000 gives 50,000,000 ms, about 13.9 hours, so the hidden timer is not
                // expected to finish during an attempt.
                startMetricsTime = Long.valueOf(50000) * 1000;

                timerProgress.setVisibility(View.GONE);
                timerSeconds.setVisibility(View.GONE);

                countDownMetricsTimer = new CountDownTimerResume(Long.valueOf(50000) * 1000, 1000) {
                    public void onTick(long millisUntilFinished) {
                        millisRemaining = millisUntilFinished;
                        // No views change here; the timer only keeps the static millis fields
                        // current.
                        millisConsumed = startMetricsTime - millisRemaining;
                    }
                    public void onFinish() {

                    }
                };
                countDownMetricsTimer.start();
                countDownMetricsTimer.pause();
                countDownMetricsTimer.resume();
            }

        } catch (Exception e) {

        }
    }

    //set the per question timer
    private void setQuestionTimerValue(QuizQuestionListBean quesBeanVal) {
        // Any exception, such as a non-numeric limit, is swallowed and leaves no new countdown.
        try {

            // The previous question's countdown is cancelled first so its onFinish cannot advance
            // the quiz after the user has moved on.
            if (question_timer_enabled&&countDownTimer !=null){

                countDownTimer.cancel();
            }

            // A question with limit "0" under per-question timing gets no countdown and, since
            // quiz_timer_enabled is false, its timer views are hidden below.
            if (quesBeanVal!=null&&!quesBeanVal.getQues_time_limit().equals("0")&&question_timer_enabled){

                timerProgress.setVisibility(View.VISIBLE);
                timerSeconds.setVisibility(View.VISIBLE);

                // Seconds to milliseconds: a limit of "30" gives 30000 ms for the countdown and
                // the progress bar maximum.
                startTime = Long.valueOf(quesBeanVal.getQues_time_limit()) * 1000;
                timerProgress.setMax(Integer.parseInt(quesBeanVal.getQues_time_limit()) * 1000);
                timerProgress.setScaleY(1.5f);

                // Same tick display and colour thresholds as the quiz-wide timer, measured against
                // this question's start time.
                countDownTimer = new CountDownTimerResume(Long.valueOf(quesBeanVal.getQues_time_limit()) * 1000, 1000) {
                    public void onTick(long millisUntilFinished) {
                        timerSeconds.setText("Time Left:" + getMinuteAndSecondsFromTime(millisUntilFinished));

                        long totalTime = startTime;

                        //display progress bar
                        timerProgress.setProgress((int) millisUntilFinished);

                        LayerDrawable progressDrawable = (LayerDrawable) timerProgress.getProgressDrawable();

                        Drawable progress = timerProgress.getProgressDrawable();

                        if (millisUntilFinished < startTime / 5)
                            timerProgress.setProgressDrawable(getResources().getDrawable(R.drawable.progress_bg_red));
                        else if (millisUntilFinished < startTime / 2)
                            timerProgress.setProgressDrawable(getResources().getDrawable(R.drawable.progress_bg_orange));
                        else
                            timerProgress.setProgressDrawable(getResources().getDrawable(R.drawable.progress_bg_green));

                    }
                    public void onFinish() {

                        timerProgress.setProgress((int) 0);

                        timerSeconds.setText("Time's up!");

                        // Time running out ends the quiz on the last question; the expired
                        // question's answer is not recorded unless it was already graded.
                        if (allQuestionsList.size() == quizPosition + 1) {

                            if (countDownTimer!=null)
                                countDownTimer.cancel();

                            if (countDownMetricsTimer!=null)
                                countDownMetricsTimer.cancel();

                            Intent overview = new Intent(QuizQuestionsActivity.this, QuizResultOverviewActivity.class);
                            overview.putExtra("qAnswers", questionAnswers);

                            startActivity(overview);

                            finish();
                        } else {
                            releasePlayer();

                            stopPlay();

                            // On earlier questions expiry moves to the next position, whose
                            // setQuestionTimerValue call starts a fresh countdown.
                            quizPosition = quizPosition + 1;

                            setQuestionAnsOptions(quizPosition);
                        }


                    }
                };
                countDownTimer.start();
                countDownTimer.pause();
                countDownTimer.resume();

            }else if (!quiz_timer_enabled){

                // Reached when this question has no countdown and no quiz-wide timer exists.
                timerProgress.setVisibility(View.GONE);
                timerSeconds.setVisibility(View.GONE);

            }

        } catch (Exception e) {

        }
    }


    /*function will return Time in minutes and seconds*/
    public String getMinuteAndSecondsFromTime(long timer) {
        // Returns an empty string only if something inside throws.
        String min_sec = "";
        try {
            // Milliseconds are cut to whole seconds: 75500 becomes 75.
            long totalSeconds = (timer / 1000);
            // Under a minute shows seconds only: 59999 ms gives "59 Sec".
            if (totalSeconds < 60) {
                min_sec = String.valueOf(totalSeconds) + " " + "Sec";
            } else {

                // 75 seconds splits into 1 minute and 15 seconds, giving "1 Min 15 Sec".
                long min = totalSeconds / 60;
                long remsec = totalSeconds % 60;
                min_sec = String.valueOf(min) + " " + "Min" + " " + String.valueOf(remsec) + " " + "Sec";
            }

        } catch (Exception e) {

        }

        return min_sec;
    }
    /**
     * Timers are paused and both players released while the activity is hidden. onResume resumes
     * the timers, except one paused for feedback or a message, and rebuilds the video player.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (countDownTimer != null) {
            countDownTimer.pause();
        }
        if (countDownMetricsTimer != null) {
            countDownMetricsTimer.pause();
        }

        releasePlayer();

        // Stopping resets the audio, so after returning it plays from the start on the next tap.
        stopPlay();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The MediaPlayer created in onCreate is released only here; stopPlay only resets it for
        // reuse.
        if (myPlayer != null) {
            myPlayer.release();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (countDownTimer != null && !pauseClikced) {
            countDownTimer.resume();
        }

        if (countDownMetricsTimer != null) {
            countDownMetricsTimer.resume();
        }

        // An empty media_Current_path (no video question on screen) makes this a no-op.
        initializePlayer(media_Current_path);

        if (quizTypeValue.equals("Message")) {
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Dismissed so the dialog is not left attached to a window that is going away.
        if (adQuizEnd != null)
            adQuizEnd.dismiss();
    }

    /**
     * Back does nothing, so the quiz can be left only through the End quiz dialog or by finishing
     * it.
     */
    @Override
    public void onBackPressed() {
        //stop the back button event
    }

    /**
     * A plain CountDownTimer whose finish ends the quiz with a toast and opens the results. It
     * colours the progress bar with a colour filter instead of swapping drawables.
     */
    public class MalibuCountDownTimer extends CountDownTimer {



        public MalibuCountDownTimer(long startTime, long interval) {
            super(startTime, interval);
        }

        @Override
        public void onFinish() {


            // Cancels the activity's countDownTimer field, not this timer.
            if (countDownTimer != null)
                countDownTimer.cancel();
            timerSeconds.setText("Time's up!");

            GarvezoUtil.showToast(QuizQuestionsActivity.this, "You're time is up. ");
            Intent overview = new Intent(QuizQuestionsActivity.this, QuizResultOverviewActivity.class);
            overview.putExtra("qAnswers", questionAnswers);

            startActivity(overview);

            finish();
        }

        @Override
        public void onTick(long millisUntilFinished) {

            timerSeconds.setText("Time Left:"+getMinuteAndSecondsFromTime(millisUntilFinished));

            //display progress bar
            timerProgress.setProgress((int) millisUntilFinished);

            LayerDrawable progressDrawable = (LayerDrawable) timerProgress.getProgressDrawable();

            Drawable progress = timerProgress.getProgressDrawable();

            // Same thresholds as the other timers, against the startTime field: under a fifth
            // red-toned, under half the middle colour, otherwise the third.
            if (millisUntilFinished < startTime /5)
                progress.setColorFilter(ContextCompat.getColor(QuizQuestionsActivity.this, R.color.progress1), PorterDuff.Mode.SRC_IN);
            else if (millisUntilFinished < startTime /2)
                progress.setColorFilter(ContextCompat.getColor(QuizQuestionsActivity.this, R.color.progress2), PorterDuff.Mode.SRC_IN);
            else
                progress.setColorFilter(ContextCompat.getColor(QuizQuestionsActivity.this, R.color.progress3), PorterDuff.Mode.SRC_IN);

            timerProgress.setProgressDrawable(progress);//set progress drawable layer
        }
    }

    //save the initial quiz score record to db
    private void saveQuizResultOffline() {

        try {

            // Inserts a starting score row for this quiz and module with score "0", doc type "1",
            // status "0" and the current answers text; the returned row id goes to scoreInsetId.
            ArrayList<HTMLScoreInfoDataBean> docsListOffline = new ArrayList<>();
            HTMLScoreInfoDataBean htmltrainingListBeanObj = new HTMLScoreInfoDataBean();
            htmltrainingListBeanObj.setDocid(QuizStartOverviewActivity.quiz_id);
            htmltrainingListBeanObj.setMid(QuizStartOverviewActivity.mid);
            htmltrainingListBeanObj.setScore("0");
            htmltrainingListBeanObj.setTaken_date(GarvezoUtil.getUnixTime());
            htmltrainingListBeanObj.setDocType("1");
            htmltrainingListBeanObj.setDocStatus("0");
            htmltrainingListBeanObj.setDocScoreData(questionAnswers.toString());

            docsListOffline.add(htmltrainingListBeanObj);
            //add all the scores to db
            scoreInsetId = garvezoDatabaseHandler.insertHTMLTrainingPoints(docsListOffline);

            System.out.println("modules quiz score list inserted" + scoreInsetId);
        } catch (Exception e) {

        }
    }

    /**
     * Scores the recorded answers. For each non-message question it adds a JSON entry with the
     * option score, sums the points and counts correct answers, then turns them into a percentage
     * for setUpDataToSendQuizResutls.
     */
    private void setPointsScored() {

        JSONArray valuesaArray = new JSONArray();

        float totalPointsVal = 0;
        int correctAnsCount = 0;
        try {

            // Keyed by question id; compared with the stored answer below to decide whether that
            // answer is the correct one.
            HashMap<String, String> answersScoreTrim = garvezoDatabaseHandler.getQuizAllAnswerPointsOptionsById(QuizStartOverviewActivity.quiz_id);

            for (int j = 0; j < allQuestionsList.size(); j++) {
                // Message entries carry no answer and are left out of the JSON and the totals.
                if (allQuestionsList.get(j).getQues_type().equals("Message"))
                    continue;

                // Fetched per question; it is looked up by the answer string exactly as stored in
                // questionAnswers, so the points come from that key.
                HashMap<String, String> answersScoreTrim2 = garvezoDatabaseHandler.getQuizAllAnswerPointsOptionsById(QuizStartOverviewActivity.quiz_id, allQuestionsList.get(j).getQues_id());

                // Unanswered questions get no entry in the values array.
                if (questionAnswers.get(allQuestionsList.get(j).getQues_id()) != null) {
                    JSONObject quesDetails = new JSONObject();
                    quesDetails.put("question_id", allQuestionsList.get(j).getQues_id());
                    quesDetails.put("option_id", questionAnswers.get(allQuestionsList.get(j).getQues_id()));
                    // A stored answer with no points entry is sent with option_score "0" and adds
                    // nothing to the total or the correct count.
                    if (answersScoreTrim2.get(questionAnswers.get(allQuestionsList.get(j).getQues_id())) != null) {
                        quesDetails.put("option_score", answersScoreTrim2.get(questionAnswers.get(allQuestionsList.get(j).getQues_id())));
                        totalPointsVal = totalPointsVal + Float.parseFloat(answersScoreTrim2.get(questionAnswers.get(allQuestionsList.get(j).getQues_id())));

                        // Counted only when the stored answer equals the question's entry in
                        // answersScoreTrim.
                        if (answersScoreTrim.get(allQuestionsList.get(j).getQues_id()).equals(questionAnswers.get(allQuestionsList.get(j).getQues_id())))
                            correctAnsCount = correctAnsCount + 1;
                    } else
                        quesDetails.put("option_score", "0");
                    // An exception anywhere in this loop stops it, keeping the entries and totals
                    // built so far.
                    valuesaArray.put(quesDetails);
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        //calculate based on score or correct answers count
        float finalCorrectPercentageVal = 0;
        try {
            boolean isScoreBuilt = false;

            LinkedHashMap<String, String> quizTotalScoreCount = garvezoDatabaseHandler.getQuizPointsCount();
            DecimalFormat df = new DecimalFormat("0.##");
            // A points total other than "0" makes the percentage points-based; otherwise the count
            // of correct answers is used.
            if (quizTotalScoreCount.get(QuizStartOverviewActivity.quiz_id)!=null&&!quizTotalScoreCount.get(QuizStartOverviewActivity.quiz_id).equals("0")) {
                isScoreBuilt = true;
                // Points out of the quiz total: 7.5 points of 10 gives 75.0.
                float correctPercentage = (100 * totalPointsVal) / Float.parseFloat(quizTotalScoreCount.get(QuizStartOverviewActivity.quiz_id));
                finalCorrectPercentageVal = correctPercentage;

            }

            // Integer division runs before the float conversion: 2 correct of 3 gives 200/3 = 66,
            // stored as 66.0.
            if (QuizStartOverviewActivity.totalQuesCount != 0 && !isScoreBuilt) {
                finalCorrectPercentageVal = (correctAnsCount * 100) / QuizStartOverviewActivity.totalQuesCount;
            }

        } catch (Exception e) {

        }

        // Called even if both calculations failed, in which case zero values are sent.
        setUpDataToSendQuizResutls(totalPointsVal, valuesaArray, finalCorrectPercentageVal);
    }

    /*function will build the quiz result json
    * after calculation and store it as pending content*/
    private void setUpDataToSendQuizResutls(float totalPointsVal, JSONArray valuesaArray, float finalCorrectPercentageVal) {
        // The JSON has a "header" object with device key, module, quiz, score and time, and a
        // "values" array with one entry per answered question.
        try {

            DecimalFormat df = new DecimalFormat("#.##");
            JSONObject contentPendingReq = new JSONObject();
            JSONObject headerObj = new JSONObject();
            headerObj.put("device_key", guid);
            headerObj.put("device_type", "0");
            headerObj.put("mid", QuizStartOverviewActivity.mid);
            headerObj.put("quiz_id", QuizStartOverviewActivity.quiz_id);
            // Two decimals at most: 7.456 points become "7.46", and 8.0 becomes "8".
            headerObj.put("score", String.valueOf(df.format(totalPointsVal)));
            headerObj.put("taken_time", GarvezoUtil.getUnixTime());

            contentPendingReq.put("header", headerObj);
            contentPendingReq.put("values", valuesaArray);

            // Updates the score row first, then stores the result JSON as a pending record of type
            // "3": inserted when pendingId is 0, otherwise updated in place so repeat calls keep
            // one record.
            saveQuizResultOffline(totalPointsVal, finalCorrectPercentageVal);

            //save result to content pending
            if (pendingId == 0)
                pendingId = garvezoDatabaseHandler.insertContentPendingJson(QuizStartOverviewActivity.quiz_id, "3", contentPendingReq.toString());
            else
                garvezoDatabaseHandler.updateContentPendingJson(String.valueOf(pendingId), contentPendingReq.toString());


            System.out.println("quiz result json" + contentPendingReq.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // will update the score taken offline
    private void saveQuizResultOffline(float totalPointsVal, float finalCorrectPercentageVal) {
        try {

            // Updates the row inserted earlier under scoreInsetId with the points, the answers
            // text and the percentage, all as strings.
            long insertId=garvezoDatabaseHandler.updateHTMLTrainingPoints(String.valueOf(scoreInsetId),String.valueOf(totalPointsVal),questionAnswers.toString(),String.valueOf(finalCorrectPercentageVal));
            System.out.println("modules quiz score list inserted"+insertId);
        }catch (Exception e) {

        }
    }

    /**
     * function will store doc metrics data as pending content
     */
    private void uploadDocumentMetricsDataToServer() {
        // Builds one usage record for this quiz session and stores it as a pending record of type
        // "2" under the module id.
        try {
            long millisSecs = System.currentTimeMillis();
            // Dropping the milliseconds and multiplying back only moves the time to a whole second
            // before reading the date fields.
            String seconds = String.valueOf(millisSecs / 1000);
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(Long.parseLong(seconds) * 1000);
            // Two-digit month, e.g. "03" for March; the year and week of month come from the same
            // calendar.
            String monthNumber = (String) DateFormat.format("MM", calendar.getTime());
            String yearValue = String.valueOf(calendar.get(Calendar.YEAR));
            String weekVal = String.valueOf(calendar.get(Calendar.WEEK_OF_MONTH));

            //time in current unix time
            String endTime = GarvezoUtil.getUnixTime();
            // Session length is the difference between the current unix time and the start time
            // set by QuizStartOverviewActivity.
            int sessionTime = Integer.valueOf(endTime) - Integer.valueOf(QuizStartOverviewActivity.startTime);
            // Stored only for a positive length and a non-zero start, so an unset start of "0"
            // records nothing.
            if (sessionTime > 0 && Integer.valueOf(QuizStartOverviewActivity.startTime) > 0) {

                JSONObject contentPendingReq = new JSONObject();
                contentPendingReq.put("device_key", guid);
                contentPendingReq.put("entity_type", "quiz");
                contentPendingReq.put("entity_id", QuizStartOverviewActivity.quiz_id);//quiz id
                contentPendingReq.put("mid", QuizStartOverviewActivity.mid);//module id
                contentPendingReq.put("capture_date", GarvezoUtil.getUnixTime());//current unix time
                contentPendingReq.put("user_attempts", "1");
                contentPendingReq.put("time_spent", sessionTime);// calculation
                contentPendingReq.put("start_time", QuizStartOverviewActivity.startTime);
                contentPendingReq.put("end_time", endTime);
                contentPendingReq.put("year", yearValue);
                contentPendingReq.put("month", monthNumber);
                contentPendingReq.put("week", weekVal);
                contentPendingReq.put("device_type", "0");
                contentPendingReq.put("device_info", GarvezoUtil.getDeviceInfo(this));

                //save result to content pending
                garvezoDatabaseHandler.insertContentPendingJson(QuizStartOverviewActivity.mid, "2", contentPendingReq.toString());

                System.out.println("module doc metrics json" + contentPendingReq.toString());
            }

            // The start is reset whether or not a record was stored, so a second call without a
            // new start finds "0" and stores nothing.
            QuizStartOverviewActivity.startTime = "0";
        } catch (Exception e) {
            e.printStackTrace();
            QuizStartOverviewActivity.startTime = "0";
        }
    }

    /**
     * Rebuilds the video player for a path; called on a video question and from onResume with
     * media_Current_path.
     */
    private void initializePlayer(String videoPath) {

        // An empty path means no video is on screen, so no player is created.
        if (videoPath.isEmpty()) {
            return;
        }

        // Any existing player is released first so two players never play into the same view.
        releasePlayer();

        player = ExoPlayerFactory.newSimpleInstance(
                new DefaultRenderersFactory(this),
                new DefaultTrackSelector(),
                new DefaultLoadControl());

        playerView.setPlayer(player);

        // The player is prepared but waits for the user to press play, positioned 1000 ms into the
        // first window.
        player.setPlayWhenReady(false);
        player.seekTo(0, 1000);
        System.out.println("Video Uri path" + videoPath);
        Uri uri = Uri.parse(videoPath);
        MediaSource mediaSource = null;
        //check for remote video

        if (videoPath.contains("http")) {
            // Any path containing "http" is streamed through the HTTP-backed source from
            // buildMediaSource.
            mediaSource = buildMediaSource(uri);
            player.prepare(mediaSource, true, false);

        } else {

            //to access files from sdcard

            File checkFile = new File(videoPath);
            // An existing local file is read through a FileDataSource; a path that is neither a
            // URL nor an existing file goes through the HTTP source below.
            if (checkFile.exists()) {
                final DataSpec dataSpec = new DataSpec(uri);
                final FileDataSource fileDataSource = new FileDataSource();
                try {
                    // Opening the source first gives it the file's URI, which getUri supplies to
                    // the media source below.
                    fileDataSource.open(dataSpec);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The factory hands back that one FileDataSource instance each time the player
                // asks for a source.
                DataSource.Factory factory = new DataSource.Factory() {
                    @Override
                    public DataSource createDataSource() {
                        return fileDataSource;
                    }
                };

                // getUri is read while the source is still open, before the close below.
                MediaSource audioSource = new ExtractorMediaSource(fileDataSource.getUri(),
                        factory, new DefaultExtractorsFactory(), null, null);

                try {
                    // Closed before prepare; the player opens the source again through the factory
                    // when it loads.
                    fileDataSource.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                player.prepare(audioSource);
            } else {
                mediaSource = buildMediaSource(uri);
                player.prepare(mediaSource, true, false);
            }

        }

        player.addListener(new Player.EventListener() {


            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

            }
        });
    }


    /**
     * Builds a progressive extractor source over an HTTP data source whose user agent is the given
     * string.
     */
    private MediaSource buildMediaSource(Uri uri) {
        return new ExtractorMediaSource.Factory(
                new DefaultHttpDataSourceFactory("exoplayer-codelab")).
                createMediaSource(uri);
    }

    /**
     * Hides the status and navigation bars in sticky immersive mode while a video question is
     * shown; the flags are set on playerView.
     */
    @SuppressLint("InlinedApi")
    private void hideSystemUi() {
        playerView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            // Cleared after release so the null checks elsewhere, such as the one before
            // initializePlayer on video questions, know to build a new player.
            player = null;
        }
    }

    /**
     * Remembers whether the video was set to play and pauses it; goToForeground restores that
     * state.
     */
    public void goToBackground(){
        if(player!=null){
            isPlayerPlaying=player.getPlayWhenReady();
            player.setPlayWhenReady(false);
        }
    }

    public void goToForeground(){
        if(player!=null){
            player.setPlayWhenReady(isPlayerPlaying);
        }
    }

    // function used to play the audio question

    private void playAudioFile(final String mediaPath){

        // Finishing the audio runs stopPlay, which resets the player and the play icon so the next
        // tap starts again from the beginning.
        myPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                QuizQuestionsActivity.this.stopPlay();

            }
        });
        // Returning false marks the error as unhandled, and MediaPlayer then calls the completion
        // listener, which stops playback.
        myPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener()	{

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                return false;
            }

        });

        // Tints the button while pressed; returning false lets the click listener still fire.
        play_audio.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if(event.getAction() == MotionEvent.ACTION_DOWN)	{

                    play_audio.setBackgroundColor(Color.parseColor("#20D5D2"));
                }
                else if(event.getAction() == MotionEvent.ACTION_UP) {

                    play_audio.setBackgroundColor(Color.TRANSPARENT);
                }
                return false;

            }
        });

        // One button with three states: playing pauses and stops the position updates, loaded but
        // paused resumes, and not loaded starts from the file.
        play_audio.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if(myPlayer.isPlaying()){

                    handler.removeCallbacks(updatePositionRunnable);
                    myPlayer.pause();
                    play_audio.setImageResource(R.drawable.ic_audio_play);
                }
                else if(isStarted)	{
                    // isStarted is true only after startPlay, so this resumes from the paused
                    // position and restarts the periodic updates.
                    myPlayer.start();
                    play_audio.setImageResource(android.R.drawable.ic_media_pause);
                    updatePosition();

                }
                else {
                    play_audio.setImageResource(android.R.drawable.ic_media_pause);
                    startPlay(mediaPath);
                }
            }
        });
    }

    /**
     * Loads and plays a file from the start and begins the periodic seek-bar updates.
     */
    private void startPlay(String file) {
        Log.i("Selected: ", file);
        playseekbar.setProgress(0);
        // stop and reset return the player to its idle state, which setDataSource requires, even
        // if it was prepared by setAudioFileTimeDuration.
        myPlayer.stop();
        myPlayer.reset();
        try {
            myPlayer.setDataSource(file);
            // prepare runs synchronously on the calling thread before playback starts; failures
            // are printed and the code below still runs.
            myPlayer.prepare();
            myPlayer.start();
            finalTime = myPlayer.getDuration();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {

            e.printStackTrace();
        } catch (IOException e) {

            e.printStackTrace();
        }

        // The seek bar range is the duration in milliseconds, matching the positions
        // updatePosition sets.
        playseekbar.setMax(myPlayer.getDuration());
        play_audio.setImageResource(android.R.drawable.ic_media_pause);
        updatePosition();
        isStarted =true;
    }

    /**
     * Resets the shared MediaPlayer and the audio controls; it is called on every question change
     * and in onPause.
     */
    private void stopPlay() {
        myPlayer.stop();
        myPlayer.reset();


        play_audio.setImageResource(R.drawable.ic_audio_play);
        handler.removeCallbacks(updatePositionRunnable);
        playseekbar.setProgress(0);
        // With isStarted cleared, the next play tap loads the file again through startPlay.
        isStarted=false;
    }
    /**
     * Refreshes the seek bar and the remaining time, then schedules itself again via
     * updatePositionRunnable every UPDATE_FREQUENCY ms.
     */
    private void updatePosition(){
        // Removing any queued run first keeps only one update chain alive when this is called from
        // several places.
        handler.removeCallbacks(updatePositionRunnable);

        playseekbar.setProgress(myPlayer.getCurrentPosition());

        double currentTime = myPlayer.getCurrentPosition();
        // Time left is the duration minus the current position: 185000 ms total at 120000 leaves
        // 65000.
        currentTime=finalTime-currentTime;
        // Minutes and leftover seconds without zero padding: 65000 ms shows "1:5".
        audioTimingTV.setText(String.format("%d:%d",
                TimeUnit.MILLISECONDS.toMinutes((long) currentTime),
                TimeUnit.MILLISECONDS.toSeconds((long) currentTime) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) currentTime))));

        // The chain stops only when removeCallbacks is called by pause, stopPlay or a new
        // updatePosition.
        handler.postDelayed(updatePositionRunnable, UPDATE_FREQUENCY);
    }

    /**
     * Posted on the activity's handler, so each run happens on the main thread and can touch the
     * views.
     */
    private final Runnable updatePositionRunnable = new Runnable() {
        @Override
        public void run() {
            updatePosition();

        }
    };

    //setting time for audio file
    private void setAudioFileTimeDuration(String filePath){

        // Prepares the file only to read its length; playback later goes through startPlay, which
        // resets and loads it again.
        try {
            // setDataSource needs the player idle, as left by stopPlay or reset; in other states
            // it throws, and the exception is only printed.
            myPlayer.setDataSource(filePath);
            myPlayer.prepare();
            finalTime = myPlayer.getDuration();
            // Shows the full length in the same unpadded format: 185000 ms gives "3:5".
            audioTimingTV.setText(String.format("%d:%d",
                    TimeUnit.MILLISECONDS.toMinutes((long) finalTime),
                    TimeUnit.MILLISECONDS.toSeconds((long) finalTime) -
                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) finalTime))));
        } catch (IllegalArgumentException e) {

            e.printStackTrace();
        } catch (IllegalStateException e) {

            e.printStackTrace();
        } catch (IOException e) {

            e.printStackTrace();
        }

    }
}
