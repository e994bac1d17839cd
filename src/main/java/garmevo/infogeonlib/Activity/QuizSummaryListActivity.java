/*
 * Shows a read-only review of a finished quiz as a swipeable carousel with one page per question
 * whose type is not "Message". onCreate reads the given answers from the intent as a map from
 * question id to chosen option id, or a bracketed comma list of ids for multi-select. It takes the
 * questions from QuizQuestionsActivity's static list, or from the database when that list is
 * empty. The ViewListener builds each page, tinting chosen and correct options and filling in
 * answer and explanation text, and stores each page view in caroselView by position.
 * onPageSelected reads that list to load the page's media (video in an ExoPlayer, audio in a
 * MediaPlayer with seek bar and remaining-time label, image by Glide, or a URL in a WebView),
 * first stopping and releasing the previous page's players. onPause, onResume and onDestroy pause,
 * restart or release the players held in the fields.
 */
package garmevo.infogeonlib.Activity;

import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import garmevo.infogeonlib.CustomFonts.CustomFontTextView;
import garmevo.infogeonlib.DatabaseHandler.GarvezoDatabaseHandler;
import garmevo.infogeonlib.POJO.QuizHeaderListBean;
import garmevo.infogeonlib.POJO.QuizOptionListBean;
import garmevo.infogeonlib.POJO.QuizQuestionListBean;
import garmevo.infogeonlib.R;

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
import com.synnapps.carouselview.CarouselView;
import com.synnapps.carouselview.ViewListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class QuizSummaryListActivity extends AppCompatActivity {
    CarouselView carouselView;
    /**
     * questionTitle here is the quiz title header, not a per-page question title; audioTimingTV is
     * replaced by playAudioFile with the label of whichever audio page was selected last.
     */
    CustomFontTextView quizFinishButton, questionTitle, audioTimingTV;
    ImageView im_back_button;
    /**
     * Questions actually shown, in carousel order, so page index i is list index i.
     */
    ArrayList<QuizQuestionListBean> allQuestionsListNew = new ArrayList<>();
    GarvezoDatabaseHandler garvezoDatabaseHandler;
    LinearLayout.LayoutParams params;
    QuizHeaderListBean quizBean = null;
    /**
     * ExoPlayer of the currently selected video page; initializePlayer sets it and releasePlayer
     * nulls it.
     */
    SimpleExoPlayer player;
    /**
     * Whether the video was set to play when onPause ran; onResume only restarts playback when
     * this is true.
     */
    boolean resumeVideo;
    ViewPager.OnPageChangeListener pageChangeListener;
    /**
     * MediaPlayer of the currently selected audio page; the play button, startPlay, stopPlay and
     * updatePosition all act on this field rather than on a parameter.
     */
    MediaPlayer myPlayer;
    ImageView play_audio;
    SeekBar playseekbar;
    /**
     * True once startPlay has loaded and started the file; the play button uses it to choose
     * between resuming and starting over, and stopPlay clears it.
     */
    boolean isStarted;
    /**
     * Audio duration in milliseconds, set when the player is prepared; updatePosition subtracts
     * the current position from it to get the time left.
     */
    double finalTime = 0;
    /**
     * Milliseconds between seek bar and time label refreshes.
     */
    private static final int UPDATE_FREQUENCY = 500;
    /**
     * Created with no looper argument, so it posts to the looper of the thread constructing the
     * activity.
     */
    private final Handler handler = new Handler();
    /**
     * updatePosition re-posts this runnable, so it ticks every UPDATE_FREQUENCY ms until
     * handler.removeCallbacks stops it.
     */
    private final Runnable updatePositionRunnable = new Runnable() {
        public void run() {
            updatePosition();
        }
    };
    /**
     * Tied to the main looper so the background thread in setCarouselView can hand carousel calls
     * back to the UI thread.
     */
    Handler refresh = new Handler(Looper.getMainLooper());

    /**
     * Builds one page. Each built view is stored in caroselView at its page position, which
     * onPageSelected reads.
     */
    ViewListener viewListener = new ViewListener() {
        @Override
        public View setViewForPosition(int position) {
            // Stays null if inflation throws; the null is still stored and returned below.
            View customView = null;
            try {
                customView = getLayoutInflater().inflate(R.layout.quiz_summary_single_layout, null);

                CustomFontTextView questionNumberTitle = customView.findViewById(R.id.questionNumber);
                CustomFontTextView questionTitle = customView.findViewById(R.id.questionTitle);
                CustomFontTextView yourAnswer = customView.findViewById(R.id.yourAnswer);
                CustomFontTextView correctAnswer = customView.findViewById(R.id.correctAnswer);
                CustomFontTextView correctAnsExp = customView.findViewById(R.id.correctExp);
                CustomFontTextView yourAnsExp = customView.findViewById(R.id.yourExp);
                final RadioGroup radioGroup = customView.findViewById(R.id.radiogroup);
                final LinearLayout checkBoxLL = customView.findViewById(R.id.checkBoxLL);
                final RelativeLayout mediaViewRL = customView.findViewById(R.id.mediaViewRL);

                // position is zero-based, so page 0 is titled "Question 1:".
                questionNumberTitle.setText("Question " + String.valueOf(position + 1) + ":");
                questionTitle.setText(allQuestionsListNew.get(position).getQues_text());

                // Options are read from the database each time a page is built, keyed by both quiz
                // id and question id.
                final ArrayList<QuizOptionListBean> optionsListBeanArrayList = garvezoDatabaseHandler.getQuizOptionsById(allQuestionsListNew.get(position).getQuiz_id(), allQuestionsListNew.get(position).getQues_id());

                System.out.println("position>>>>>>>" + position);
                System.out.println("position ans type>>>>>>>" + allQuestionsListNew.get(position).getAnswer_type());

                // Only these two question types get a media area; onPageSelected decides what goes
                // inside it.
                if (allQuestionsListNew.get(position).getQues_type().equals("Image Based List") || allQuestionsListNew.get(position).getQues_type().equals("URL Based List")) {
                    mediaViewRL.setVisibility(View.VISIBLE);
                } else {
                    mediaViewRL.setVisibility(View.GONE);
                }

                //binding Radio button if question type is single select
                if (allQuestionsListNew.get(position).getAnswer_type().equals("Single Select")) {
                    // Single select shows radio buttons and hides the check box list that shares
                    // the layout.
                    radioGroup.setVisibility(View.VISIBLE);
                    checkBoxLL.setVisibility(View.GONE);
                    String your_answer = "";
                    String correct_ans = "";
                    String correct_ans_exp = "";
                    String your_ans_exp = "";
                    String option_txt, op_ans, op_exp;

                    // Runs i from 1 to size and reads index i - 1, so each option is visited once
                    // in list order.
                    for (int i = 1; i <= optionsListBeanArrayList.size(); i++) {

                        AppCompatRadioButton rbn = new AppCompatRadioButton(QuizSummaryListActivity.this);
                        option_txt = optionsListBeanArrayList.get(i - 1).getOp_text();
                        rbn.setText(option_txt);
                        rbn.setBackgroundResource(R.drawable.rectangle_dark_grey_bg);
                        RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        params.setMargins(10, 10, 10, 10);
                        rbn.setLayoutParams(params);
                        // Disabled so the review cannot change the recorded answer.
                        rbn.setEnabled(false);
                        rbn.setPadding(0, 5, 0, 5);

                        //If Option id is matched with provided answer
                        if(questionAnswers.get(allQuestionsListNew.get(position).getQues_id()) != null) {
                            // The chosen option is checked and tinted green when its op_answer is
                            // "1" (correct) or light red when it is not; its text and explanation
                            // become the user's answer.
                            if (questionAnswers.get(allQuestionsListNew.get(position).getQues_id()).equals(optionsListBeanArrayList.get(i - 1).getOption_id())) {
                                rbn.setChecked(true);
                                if (optionsListBeanArrayList.get(i - 1).getOp_answer().equals("1")) {
                                    rbn.setSupportButtonTintList(ContextCompat.getColorStateList(QuizSummaryListActivity.this, R.color.darkgreen));
                                } else {
                                    rbn.setSupportButtonTintList(ContextCompat.getColorStateList(QuizSummaryListActivity.this, R.color.lightred));
                                }
                                your_answer = optionsListBeanArrayList.get(i - 1).getOp_text();
                                your_ans_exp = optionsListBeanArrayList.get(i - 1).getOp_ans_desc();
                            }
                        }

                        // Every option marked correct is checked and tinted green whether or not
                        // it was chosen, and its text and explanation are recorded as the correct
                        // answer.
                        if (optionsListBeanArrayList.get(i - 1).getOp_answer().equals("1")) {
                            rbn.setChecked(true);
                            rbn.setSupportButtonTintList(ContextCompat.getColorStateList(QuizSummaryListActivity.this, R.color.darkgreen));
                            op_ans = optionsListBeanArrayList.get(i - 1).getOp_text();
                            correct_ans = op_ans;
                            op_exp = optionsListBeanArrayList.get(i - 1).getOp_ans_desc();
                            correct_ans_exp = op_exp;
                        }
                        radioGroup.addView(rbn);
                    }

                    // Compares option texts. If the user chose B and C is correct, both lines are
                    // shown; if the user chose C, only the user's answer is shown and the
                    // correct-answer rows are hidden. If nothing was chosen, the "not answered"
                    // string is shown instead.
                    if (!your_answer.equals(correct_ans)) {
                        correctAnswer.setText(getString(R.string.correct_answer) + correct_ans);
                        correctAnsExp.setText(correct_ans_exp);
                        if (!your_answer.equals("")) {
                            yourAnswer.setText(getString(R.string.your_answer) + your_answer);
                        } else {
                            yourAnswer.setText(getResources().getString(R.string.your_answer_not));
                        }
                        yourAnsExp.setText(your_ans_exp);
                    } else {
                        yourAnswer.setText(getString(R.string.your_answer) + ": " + your_answer);
                        yourAnsExp.setText(your_ans_exp);
                        correctAnswer.setVisibility(View.GONE);
                        correctAnsExp.setVisibility(View.GONE);

                    }
                }
                //bind check to multi-select
                else if (allQuestionsListNew.get(position).getAnswer_type().equals("Multi Select")) {
                    // Multi select swaps in the check box list, cleared first so a rebuilt page
                    // does not keep old boxes.
                    radioGroup.setVisibility(View.GONE);
                    checkBoxLL.removeAllViews();
                    checkBoxLL.setVisibility(View.VISIBLE);
                    String your_answer = "";
                    String correct_ans = "";
                    String correct_ans_exp = "";
                    String your_ans_exp = "";
                    String option_txt, op_ans, op_exp;


                    // Holds the option ids the user picked for this question; it stays empty if
                    // the question was not answered.
                    ArrayList<String> selectedAns = new ArrayList<>();
                    if (questionAnswers.get(allQuestionsListNew.get(position).getQues_id()) != null) {
                        // A stored value such as "[3, 7]" loses its brackets to become "3, 7", is
                        // split on commas into "3" and " 7", and each part is trimmed, giving 3
                        // and 7.
                        String answers = questionAnswers.get(allQuestionsListNew.get(position).getQues_id()).replace("[", "").replace("]", "");
                        ArrayList<String> ans = new ArrayList<String>(Arrays.asList(answers.split(",")));
                        for (int i = 0; i < ans.size(); i++) {
                            String option = ans.get(i).trim();
                            selectedAns.add(option);
                        }
                    }
                    // Each option becomes a disabled check box, visited in list order.
                    for (int i = 1; i <= optionsListBeanArrayList.size(); i++) {
                        AppCompatCheckBox rbn = new AppCompatCheckBox(QuizSummaryListActivity.this);
                        option_txt = optionsListBeanArrayList.get(i - 1).getOp_text();
                        rbn.setText(option_txt);
                        rbn.setPadding(0, 5, 0, 5);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        params.setMargins(10, 10, 10, 10);
                        params.gravity = Gravity.NO_GRAVITY;
                        rbn.setLayoutParams(params);
                        rbn.setEnabled(false);

                        // A picked option is checked, its text is appended with a trailing comma,
                        // and its explanation is appended only when it is non-empty. Its tint is
                        // green if it is correct and red if not.
                        if (selectedAns.contains(optionsListBeanArrayList.get(i - 1).getOption_id())) {
                            rbn.isChecked();
                            rbn.setChecked(true);

                            your_answer += optionsListBeanArrayList.get(i - 1).getOp_text() + ",";
                            op_exp = optionsListBeanArrayList.get(i - 1).getOp_ans_desc();
                            if (!op_exp.isEmpty())
                                your_ans_exp = your_ans_exp + op_exp + ",";
                            if (optionsListBeanArrayList.get(i - 1).getOp_answer().equals("1")) {
                                rbn.setSupportButtonTintList(ContextCompat.getColorStateList(QuizSummaryListActivity.this, R.color.darkgreen));
                            } else {
                                rbn.setSupportButtonTintList(ContextCompat.getColorStateList(QuizSummaryListActivity.this, R.color.red));
                            }
                        }
                        // Every correct option is checked and green, and its text is appended to
                        // correct_ans in the same comma form.
                        if (optionsListBeanArrayList.get(i - 1).getOp_answer().equals("1")) {

                            rbn.isChecked();
                            rbn.setChecked(true);
                            rbn.setSupportButtonTintList(ContextCompat.getColorStateList(QuizSummaryListActivity.this, R.color.darkgreen));
                            op_ans = optionsListBeanArrayList.get(i - 1).getOp_text();
                            correct_ans = correct_ans + op_ans + ",";
                            op_exp = optionsListBeanArrayList.get(i - 1).getOp_ans_desc();
                            if (!op_exp.isEmpty())
                                correct_ans_exp = correct_ans_exp + op_exp + ",";
                        }
                        checkBoxLL.addView(rbn);
                    }
                    // Both strings are built in the same option order with trailing commas, so
                    // they match only when the picked set equals the correct set. With A and C
                    // correct, picking A and C gives "A,C," on both sides; picking only A gives
                    // "A," against "A,C,", so both lines show.
                    if (!your_answer.equals(correct_ans)) {

                        correctAnswer.setText(getString(R.string.correct_answer) + correct_ans);
                        correctAnsExp.setText(correct_ans_exp);
                        if (!your_answer.equals("")) {
                            yourAnswer.setText(getString(R.string.your_answer) + your_answer);
                        } else {
                            yourAnswer.setText(getResources().getString(R.string.your_answer_not));
                        }
                        yourAnsExp.setText(your_ans_exp);
                    } else {
                        yourAnswer.setText(getString(R.string.your_answer) + ": " + your_answer);
                        yourAnsExp.setText(your_ans_exp);
                        correctAnswer.setVisibility(View.GONE);
                        correctAnsExp.setVisibility(View.GONE);

                    }
                }


            } catch (Exception e) {
                // Any exception leaves the page partly filled, or null, but it is still stored and
                // returned below.
                e.printStackTrace();
            }
            while (caroselView.size() <= position) caroselView.add(null);
            caroselView.set(position, customView);
            return customView;
        }
    };

    private int caroselPosition = 0;
    private int caroselLastPosition = 0;
    /**
     * Page views indexed by carousel position; the ViewListener writes to it and onPageSelected
     * reads from it.
     */
    ArrayList<View> caroselView = new ArrayList<>();
    VideoView currentVideoView = null;
    /**
     * Maps question id to the answer given, as an option id or a bracketed comma list of ids; it
     * comes from the intent extra "qAnswers".
     */
    HashMap<String, String> questionAnswers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz_summary_layout);
        garvezoDatabaseHandler = new GarvezoDatabaseHandler(QuizSummaryListActivity.this);
        questionTitle = findViewById(R.id.quizTitle);
        quizFinishButton = findViewById(R.id.quizFinishButton);
        im_back_button = findViewById(R.id.im_back_button);
        carouselView = findViewById(R.id.carouselView);

        setCarouselData();
        // Quiz details are fetched using the static ids held by QuizStartOverviewActivity.
        quizBean = garvezoDatabaseHandler.getQuizDetailsById(QuizStartOverviewActivity.quiz_id, QuizStartOverviewActivity.mid);
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(4, 10, 4, 10);

        //Carousel Attributes
        carouselView.setSnap(false);

        // Keeps the carousel from auto-advancing, so the user moves through the pages by swiping.
        carouselView.stopCarousel();
        carouselView.setStrokeColor(Color.parseColor("#FF777777"));
        carouselView.setPageColor(Color.parseColor("#00000000"));
        carouselView.setFillColor(Color.parseColor("#FF777777"));

        //getting the given answers from the intent
        Intent q = getIntent();
        // Assigned before setCarouselView so that page building can look up answers.
        questionAnswers = (HashMap<String, String>) q.getSerializableExtra("qAnswers");


        setCarouselData();
        // Fills the question list, sets the page count and schedules the first page selection.
        setCarouselView();

        // Both the finish button and the back arrow simply close the review.
        quizFinishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        im_back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Playback only restarts if the video was playing when onPause ran.
        if (player != null && resumeVideo) {
            player.setPlayWhenReady(true);
        }
    }

    /**
     * Builds the page change listener that loads media for whichever page becomes current, and
     * registers it with the carousel.
     */
    private void setCarouselData() {
        pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Needs the view for this position to be built already; caroselView holds pages by
                // position.
                View thisView = caroselView.get(position);
                PlayerView videoView = thisView.findViewById(R.id.my_video_view);
                WebView webView = thisView.findViewById(R.id.webView);
                ImageView picView = thisView.findViewById(R.id.questionImage);
                RelativeLayout optionsRL = findViewById(R.id.optionsRL);
                RelativeLayout mediaviewRL = thisView.findViewById(R.id.mediaViewRL);
                final LinearLayout checkBoxLL = findViewById(R.id.checkBoxLL);
                RelativeLayout audioRL = thisView.findViewById(R.id.audio_rl);

                // The media fields are read from the question at the same index as the page.
                String media_type = allQuestionsListNew.get(position).getMedia_type();
                String ques_img_url = allQuestionsListNew.get(position).getQues_image();
                String ques_type = allQuestionsListNew.get(position).getQues_type();

                // A null media type becomes "" so the string comparisons below cannot throw; an
                // empty type is then treated as an image.
                if (media_type == null) {
                    media_type = "";
                }

                ImageView play_audio = thisView.findViewById(R.id.play_image);
                SeekBar seekBar = thisView.findViewById(R.id.seekbar);
                // A fresh MediaPlayer is made for each selected audio page. playAudioFile stores it
                // in the field, so it is stopped and released at the next page change.
                MediaPlayer myPlayer;

                //stop existed player
                releasePlayer();
                // stopPlay stops the old audio and cancels seek bar ticks before the MediaPlayer
                // is released, so no pending tick reads a released player.
                stopPlay();
                if (QuizSummaryListActivity.this.myPlayer != null) {
                    QuizSummaryListActivity.this.myPlayer.release();
                    QuizSummaryListActivity.this.myPlayer = null;
                }

                // Label on this page that shows the audio duration and then the time left.
                CustomFontTextView audioTodallength = thisView.findViewById(R.id.audioTimingTV);

                // Image-based questions pick a viewer by media type; a type matching none of the
                // branches leaves this page's views as they were.
                if (ques_type.equals("Image Based List")) {
                    mediaviewRL.setVisibility(View.VISIBLE);
                    if (media_type != null && media_type.equals("video")) {
                        picView.setVisibility(View.GONE);
                        webView.setVisibility(View.GONE);
                        videoView.setVisibility(View.VISIBLE);
                        mediaviewRL.setVisibility(View.VISIBLE);
                        audioRL.setVisibility(View.GONE);
                        // Passes null for the player; initializePlayer creates a new one and
                        // stores it in the field.
                        initializePlayer(ques_img_url, null, videoView);
                    }
                    // For showing Audio type from path
                    else if (media_type != null && media_type.equals("audio")) {
                        picView.setVisibility(View.GONE);
                        webView.setVisibility(View.GONE);
                        videoView.setVisibility(View.GONE);
                        audioRL.setVisibility(View.VISIBLE);
                        mediaviewRL.setVisibility(View.VISIBLE);
                        // A new MediaPlayer is created. playAudioFile wires the controls and
                        // stores the player in the fields, then setAudioFileTimeDuration prepares
                        // it asynchronously so the full duration appears before playback.
                        myPlayer = new MediaPlayer();
                        playAudioFile(ques_img_url, play_audio, seekBar, myPlayer, audioTodallength);
                        setAudioFileTimeDuration(ques_img_url);
                    }
                    // For showing image type from url
                    else if (media_type.equals("image") || media_type.equals("null") || media_type.equals("")) {
                        picView.setVisibility(View.VISIBLE);
                        webView.setVisibility(View.GONE);
                        videoView.setVisibility(View.GONE);
                        audioRL.setVisibility(View.GONE);
                        mediaviewRL.setVisibility(View.VISIBLE);
                        Glide.with(QuizSummaryListActivity.this).load(ques_img_url).into(picView);
                    }
                }
                // for show webview from url
                else if (ques_type.equals("URL Based List")) {
                    // The URL page gets JavaScript, overview zoom-out with a wide viewport, and
                    // zoom controls; MyBrowser keeps followed links inside this WebView.
                    mediaviewRL.setVisibility(View.VISIBLE);
                    picView.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                    videoView.setVisibility(View.GONE);
                    audioRL.setVisibility(View.GONE);
                    webView.setWebViewClient(new MyBrowser());
                    webView.getSettings().setLoadsImagesAutomatically(true);
                    webView.getSettings().setJavaScriptEnabled(true);
                    webView.getSettings().setLoadWithOverviewMode(true);
                    webView.getSettings().setUseWideViewPort(true);
                    webView.setPadding(0, 0, 0, 0);
                    webView.getSettings().setBuiltInZoomControls(true);
                    webView.loadUrl(ques_img_url);
                }
                // otherwise hide media view
                else {
                    // Any other question type hides the whole media area.
                    mediaviewRL.setVisibility(View.GONE);
                    picView.setVisibility(View.GONE);
                    webView.setVisibility(View.GONE);
                    videoView.setVisibility(View.GONE);
                    audioRL.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };
        carouselView.addOnPageChangeListener(pageChangeListener);
    }

    private void setCarouselView() {
        try {

            // Copies every question whose type is not "Message" from the static list, keeping
            // their order.
            for (int i = 0; i < QuizQuestionsActivity.allQuestionsList.size(); i++) {
                if (!QuizQuestionsActivity.allQuestionsList.get(i).getQues_type().equals("Message")) {
                    allQuestionsListNew.add(QuizQuestionsActivity.allQuestionsList.get(i));
                }
            }
            // Only when the static list is empty is the question list replaced by a database query
            // that excludes messages.
            if (QuizQuestionsActivity.allQuestionsList.size() == 0) {
                allQuestionsListNew = garvezoDatabaseHandler.getQuizQuestionsWithoutMessageById(QuizStartOverviewActivity.quiz_id);
            }
            //showing quiz title
            questionTitle.setText(QuizStartOverviewActivity.quizTitleStr);

            carouselView.setViewListener(viewListener);
            // The page count equals the filtered list size, so each page position indexes
            // allQuestionsListNew.
            carouselView.setPageCount(allQuestionsListNew.size());

            // after a short delay, switch pages so the first page gets selected
            new Thread() {
                // Waits about one second in 100 ms sleeps off the UI thread before posting the
                // page switch.
                public void run() {
                    try {
                        int waited = 0;
                        while (waited < 1000) {
                            sleep(100);
                            waited += 100;
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } finally {
                        // Posted from the finally block, so the switch still happens if the sleep
                        // is interrupted.
                        refresh.post(new Runnable() {
                            public void run() {
                                // Moving to page 1 and then back to page 0 fires onPageSelected
                                // for page 0, which loads its media.
                                carouselView.setCurrentItem(1);
                                carouselView.setCurrentItem(0);
                                // With a single page neither call changes the page, so it is
                                // selected here.
                                if (allQuestionsListNew.size() == 1) {
                                    pageChangeListener.onPageSelected(0);
                                }
                            }
                        });
                    }
                }
            }.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps every followed link inside the same WebView; returning true tells the WebView the load
     * has been handled.
     */
    private class MyBrowser extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // Only the Up/Home item is handled here; other items go to the superclass.
        switch (id) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The player argument is never read, because it is replaced at once. A new SimpleExoPlayer is
     * attached to the view without autoplay and stored in this.player so that pause, resume and
     * release can reach it.
     */
    private void initializePlayer(String mediaUrl, SimpleExoPlayer player, PlayerView videoView) {
        DefaultTrackSelector trackSelector = new DefaultTrackSelector();

        player = ExoPlayerFactory.newSimpleInstance(new DefaultRenderersFactory(this),
                trackSelector, new DefaultLoadControl());

        videoView.setPlayer(player);
        player.setPlayWhenReady(false);

        // Seeks window 0 to 1000 ms, so playback starts one second in.
        player.seekTo(0, 1000);

        this.player = player;
        System.out.println("Video Uri path" + mediaUrl);
        Uri myUri = Uri.parse(mediaUrl);
        // Paths containing "http" are streamed. Others are played from a local file if one exists
        // at that path, and otherwise fall back to the HTTP source.
        if (mediaUrl.contains("http")) {
            MediaSource mediaSource = buildMediaSource(myUri);
            player.prepare(mediaSource, true, false);
        } else {
            File file = new File(mediaUrl);

            if(file.exists()) {
                final DataSpec dataSpec = new DataSpec(myUri);
                final FileDataSource fileDataSource = new FileDataSource();
                try {
                    // Opening the source resolves its Uri, which getUri returns below when the
                    // media source is built.
                    fileDataSource.open(dataSpec);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The factory returns the same FileDataSource instance on every call.
                DataSource.Factory factory = new DataSource.Factory() {
                    @Override
                    public DataSource createDataSource() {
                        return fileDataSource;
                    }
                };
                MediaSource audioSource = new ExtractorMediaSource(fileDataSource.getUri(),
                        factory, new DefaultExtractorsFactory(), null, null);
                // The player opens the source itself, so the handle opened above is closed first.
                try {
                    fileDataSource.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                player.prepare(audioSource);
            }
            else{
                MediaSource mediaSource = buildMediaSource(myUri);
                player.prepare(mediaSource, true, false);
            }
        }

        // The listener ignores every state change.
        player.addListener(new Player.EventListener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

            }
        });
    }

    private MediaSource buildMediaSource(Uri myUri) {
        // Builds an extractor source over an HTTP data source whose user agent is the given
        // string.
        return new ExtractorMediaSource.Factory(new DefaultHttpDataSourceFactory("exoplayer-codelab")).createMediaSource(myUri);
    }

    /**
     * Stores the player, button, seek bar and label in fields because the listeners, startPlay,
     * stopPlay and updatePosition all read the fields.
     */
    private void playAudioFile(String audioFilePath, ImageView play_audio, SeekBar seekBar, MediaPlayer myPlayer, CustomFontTextView audioTodallength) {
        this.myPlayer = myPlayer;
        this.play_audio = play_audio;
        this.playseekbar = seekBar;

        this.audioTimingTV = audioTodallength;

        myPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                // At the end of the file, stopPlay resets the player and the controls, so the next
                // tap starts over.
                stopPlay();
            }
        });

        myPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                // Returning false makes MediaPlayer also call the completion listener, which
                // resets playback through stopPlay.
                return false;
            }
        });


        play_audio.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Highlights the button while it is pressed; returning false lets the click
                // listener still run.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    QuizSummaryListActivity.this.play_audio.setBackgroundColor(Color.parseColor("#20D5D2"));
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    QuizSummaryListActivity.this.play_audio.setBackgroundColor(Color.TRANSPARENT);
                }
                return false;
            }
        });

        play_audio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Three cases: if audio is playing, it pauses and the ticks stop; if it was
                // started and then paused, it resumes from the same spot; if it has not been
                // started, startPlay loads the file and plays it from the start.
                if (QuizSummaryListActivity.this.myPlayer.isPlaying()) {
                    handler.removeCallbacks(updatePositionRunnable);
                    QuizSummaryListActivity.this.myPlayer.pause();
                    QuizSummaryListActivity.this.play_audio.setImageResource(R.drawable.ic_audio_play);
                } else {
                    if (isStarted) {
                        QuizSummaryListActivity.this.myPlayer.start();
                        QuizSummaryListActivity.this.play_audio.setImageResource(android.R.drawable.ic_media_pause);
                        updatePosition();
                    } else {
                        QuizSummaryListActivity.this.play_audio.setImageResource(android.R.drawable.ic_media_pause);
                        startPlay(audioFilePath);
                    }
                }

            }
        });
    }

    /**
     * Plays the file from the beginning. The player was already prepared asynchronously for its
     * duration, so stop and reset return it to the idle state where setDataSource is allowed.
     */
    private void startPlay(String fileName) {
        Log.i("Selected: ", fileName);
        if (playseekbar != null) {
            if (myPlayer != null) {
                playseekbar.setProgress(0);
                myPlayer.stop();
                myPlayer.reset();

                try {
                    myPlayer.setDataSource(fileName);
                    // Prepares synchronously, so start and getDuration run on a ready player.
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

                // The seek bar range is in milliseconds, matching getCurrentPosition in
                // updatePosition.
                playseekbar.setMax(myPlayer.getDuration());
                play_audio.setImageResource(android.R.drawable.ic_media_pause);
                updatePosition();
            }

        }
        // Set even when there is no seek bar or player, so the next tap resumes instead of
        // starting over.
        isStarted = true;
    }

    /**
     * Stopping and resetting returns the player to idle, so playing again must go through
     * startPlay, which sets the data source again.
     */
    private void stopPlay() {
        if (myPlayer != null) {
            myPlayer.stop();
            myPlayer.reset();
        }
        if (play_audio != null) {
            play_audio.setImageResource(R.drawable.ic_audio_play);
            handler.removeCallbacks(updatePositionRunnable);
            playseekbar.setProgress(0);
        }

        isStarted = false;
    }

    /**
     * Refreshes the seek bar and the remaining-time label, then schedules itself again; removing
     * pending callbacks first keeps a single tick loop alive.
     */
    private void updatePosition() {
        if (playseekbar != null) {
            handler.removeCallbacks(updatePositionRunnable);
            playseekbar.setProgress(myPlayer.getCurrentPosition());
            double timeRemaining = finalTime - myPlayer.getCurrentPosition();

            // Minutes are the whole minutes left and seconds are the remainder, with no zero
            // padding: 95,000 ms shows "1:35" and 62,000 ms shows "1:2".
            audioTimingTV.setText(String.format("%d:%d",
                    TimeUnit.MILLISECONDS.toMinutes((long) timeRemaining),
                    TimeUnit.MILLISECONDS.toSeconds((long) timeRemaining) -
                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) timeRemaining))));

            handler.postDelayed(updatePositionRunnable, UPDATE_FREQUENCY);
        }
    }

    /**
     * Needs a freshly created, idle player. It sets the source, prepares asynchronously, and when
     * the player is ready stores the duration and shows it in the same m:s form.
     */
    private void setAudioFileTimeDuration(String audioFilePath) {
        if (myPlayer != null) {
            try {
                myPlayer.setDataSource(audioFilePath);
                myPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        finalTime = mp.getDuration();
                        audioTimingTV.setText(String.format("%d:%d",
                                TimeUnit.MILLISECONDS.toMinutes((long) finalTime),
                                TimeUnit.MILLISECONDS.toSeconds((long) finalTime) -
                                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) finalTime))));
                    }
                });
                myPlayer.prepareAsync();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops audio entirely, so on return the user must tap play again and playback starts from
        // the beginning.
        stopPlay();
        // Pauses video; onResume carries on if it was playing.
        if (player != null) {
            resumeVideo = player.getPlayWhenReady();
            player.setPlayWhenReady(false);
        }
    }

    @Override
    protected void onDestroy() {
        // Both players are released before the activity is destroyed.
        releasePlayer();
        if (myPlayer != null) {
            myPlayer.release();
            myPlayer = null;
        }
        super.onDestroy();
    }

    /**
     * Releases the ExoPlayer and nulls the field so onPause and onResume skip it.
     */
    private void releasePlayer() {
            if (player != null) {
                player.release();
                player = null;
        }
    }
}
