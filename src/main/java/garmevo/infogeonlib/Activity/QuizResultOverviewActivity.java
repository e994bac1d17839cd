/*
 * Displays a finished quiz's result: it scores the stored answers, shows points and the
 * correct-question count, decides pass or fail, and, for a fresh submission, saves the result
 * locally and queues JSON for the server. onCreate reads the intent extras, records time metrics
 * when not opened from the start screen, loads the quiz header into bean, and marks the document
 * viewed. It then calls setPointsScored, which hands the score to setUpDataToSendQuizResutls; that
 * method stores the result offline, inserts or updates a pending-JSON row, and then either starts
 * the push service or shows the offline popup. Quiz identity, totals, the position in the module
 * list and timing are all read from static fields of QuizStartOverviewActivity and
 * QuizQuestionsActivity, which must be filled before this screen opens.
 */
package garmevo.infogeonlib.Activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import garmevo.infogeonlib.CustomFonts.CustomFontTextView;
import garmevo.infogeonlib.DatabaseHandler.GarvezoDatabaseHandler;
import garmevo.infogeonlib.POJO.HTMLScoreInfoDataBean;
import garmevo.infogeonlib.POJO.QuizHeaderListBean;
import garmevo.infogeonlib.POJO.QuizQuestionListBean;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.Util.GarvezoUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuizResultOverviewActivity extends AppCompatActivity {
    CustomFontTextView quizTitle, quizDesc, quizQuestions, quizPoints, quizFinshButton,
            quizSummaryButton;
    GarvezoDatabaseHandler garvezoDatabaseHandler;
    LinkedHashMap<String, String> quizQuestionsCount = new LinkedHashMap<>();
    /**
     * Maps question id to the chosen answer: one option id for single select, or a bracketed
     * comma-separated list such as "[12, 15]" for multi select (see the parsing in
     * setPointsScored). The intent extra replaces this initial empty map.
     */
    HashMap<String, String> questionAnswers = new HashMap<>();
    /**
     * Stays null until setQuizDetailsView finds the quiz; the pass-mark logic and the pool choice
     * both check for null before using it.
     */
    QuizHeaderListBean bean = null;
    /**
     * True when the screen only re-shows an earlier result; it then skips the thank-you toast,
     * metrics, the pass and fail toasts and the whole submission.
     */
    private boolean fromStart = false;
    /**
     * Kept so onStop can dismiss the offline popup.
     */
    AlertDialog adMainOutbox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz_result_summary_layout);
        quizTitle = findViewById(R.id.quizTitle);
        quizDesc = findViewById(R.id.quizDescription);
        quizQuestions = findViewById(R.id.quizQuestions);
        quizPoints = findViewById(R.id.quizPoints);
        quizFinshButton = findViewById(R.id.quizFinishButton);
        quizSummaryButton = findViewById(R.id.quizSummaryButton);

        fromStart = getIntent().getBooleanExtra("fromStart", false);
        questionAnswers = (HashMap<String, String>) getIntent().getSerializableExtra("qAnswers");
        garvezoDatabaseHandler = new GarvezoDatabaseHandler(this);
        quizQuestionsCount = garvezoDatabaseHandler.getQuizQuestionsCount();
        // Only a fresh submission thanks the user and records time metrics.
        if (!fromStart) {
            GarvezoUtil.showToast(this, getResources().getString(R.string.thank_you_for_submitting));
            uploadDocumentMetricsDataToServer();
        }
        // Must run before setPointsScored, because that method reads bean for the pool flag and
        // the pass percentage.
        setQuizDetailsView();
        quizFinshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        quizSummaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent quizSummaryIntent = new Intent(QuizResultOverviewActivity.this, QuizSummaryListActivity.class);
                quizSummaryIntent.putExtra("qAnswers", questionAnswers);
                startActivity(quizSummaryIntent);
                // Finishing here means Back from the summary does not return to this result
                // screen.
                finish();
            }
        });
        updateDocumentViewedStatus();
        setPointsScored();
    }

    /**
     * Wraps the per-option JSON array in a header with device, module, quiz, score and time. The
     * score uses "#.##", so 7.333f is sent as "7.33" and 7.0f as "7"; the offline copy keeps the
     * raw float string instead.
     */
    private void setUpDataToSendQuizResutls(float quizPointsScored, JSONArray jsonArray,
                                            float scorePercentage) {
        try {
            DecimalFormat df = new DecimalFormat("#.##");
            JSONObject dataToPost = new JSONObject();
            JSONObject headerToPost = new JSONObject();
            headerToPost.put("device_key", QuizQuestionsActivity.guid);
            headerToPost.put("device_type", "0");
            headerToPost.put("mid", QuizStartOverviewActivity.mid);
            headerToPost.put("quiz_id", QuizStartOverviewActivity.quiz_id);
            headerToPost.put("score", String.valueOf(df.format(quizPointsScored)));
            headerToPost.put("taken_time", GarvezoUtil.getUnixTime());

            dataToPost.put("header", headerToPost);
            dataToPost.put("values", jsonArray);

            // The local score row is written before the pending-JSON step, so the score stays on
            // the device even when the upload cannot run.
            saveQuizResultOffline(quizPointsScored,scorePercentage);
            // Insert query into database for pending data json to post to the server
            if (QuizQuestionsActivity.pendingId == 0){
                // A pendingId of 0 means no pending row exists yet, so one is inserted with type
                // code "3" and its id is kept in the static field; later submissions update that
                // same row instead of adding another.
                QuizQuestionsActivity.pendingId = garvezoDatabaseHandler.insertContentPendingJson(QuizStartOverviewActivity.quiz_id,
                        "3", dataToPost.toString());
            }else {
                garvezoDatabaseHandler.updateContentPendingJson(String.valueOf(QuizQuestionsActivity.pendingId),dataToPost.toString());
            }
            // When online, the service pushes the queued rows; when offline, the popup points the
            // user to the outbox.
            if (GarvezoUtil.isOnline(QuizResultOverviewActivity.this)) {
                startService(new Intent(this, ConnectionPushDataToSever.class));
            }else {
                showQuizOfflineSubmissionPopup();
            }
            System.out.println("quiz result json" + dataToPost.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a dialog that cannot be cancelled from the offline messages. The Outbox button opens
     * OutBoxListActivity and finishes this screen; Ok just closes the dialog.
     */
    private void showQuizOfflineSubmissionPopup() {
        try {
            String html3 =
                    getString(R.string.looks_youre_offline) + " \n"
                            + getResources().getString(R.string.data_not_pushed)
                            + getResources().getString(R.string.connect_to_internet_outbox);
            AlertDialog.Builder adb = new AlertDialog.Builder(this);
            adb.setCancelable(false)
                    .setTitle("Alert!")
                    .setMessage(html3)
                    .setPositiveButton(getResources().getString(R.string.outbox),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent moduleListIntent =
                                            new Intent(QuizResultOverviewActivity.this,
                                                    OutBoxListActivity.class);
                                    startActivity(moduleListIntent);
                                    finish();
                                }
                            })
                    .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            // show() returns the dialog, which is stored so onStop can close it.
            adMainOutbox = adb.show();

        } catch (Exception e) {
        }
    }

    /**
     * Stores one score record with doc type "1" and status "0". The score is the plain float
     * string, for example "7.5", and the answers are saved as the map's toString, for example
     * "{q1=o2}". The returned row id goes to QuizQuestionsActivity.scoreInsetId. Errors are
     * ignored.
     */
    private void saveQuizResultOffline(float quizPointsScored, float scorePercentage){
        try {
            ArrayList<HTMLScoreInfoDataBean> docDataList = new ArrayList<>();
            HTMLScoreInfoDataBean htmlScoreInfoDataBean = new HTMLScoreInfoDataBean();
            htmlScoreInfoDataBean.setDocid(QuizStartOverviewActivity.quiz_id);
            htmlScoreInfoDataBean.setMid(QuizStartOverviewActivity.mid);
            htmlScoreInfoDataBean.setScore(String.valueOf(quizPointsScored));
            htmlScoreInfoDataBean.setTaken_date(GarvezoUtil.getUnixTime());
            htmlScoreInfoDataBean.setDocType("1");
            htmlScoreInfoDataBean.setDocStatus("0");
            htmlScoreInfoDataBean.setHtmlPercent(String.valueOf(scorePercentage));
            htmlScoreInfoDataBean.setDocScoreData(questionAnswers.toString());
            docDataList.add(htmlScoreInfoDataBean);
            /*HTML score data inserted offline*/
            QuizQuestionsActivity.scoreInsetId = garvezoDatabaseHandler.insertHTMLTrainingPointsWithPercent(docDataList);
        } catch (Exception e) {
        }
    }

    /**
     * Marks the quiz document viewed in the database and in the shared in-memory list at the
     * stored position; a NullPointerException, for example when that list is null, is ignored.
     */
    private void updateDocumentViewedStatus() {
        try {
            long id = garvezoDatabaseHandler.updateModulesDocumentsViewed(QuizStartOverviewActivity.docid, "1");
            System.out.println("moduele quiz doc viewd>>" +QuizStartOverviewActivity.docid+">>>"+ id);
            ModuleDocumentsDetailsActivity.modulesDocList.get(QuizStartOverviewActivity.position).setDoc_viewed(1);
        }catch (NullPointerException ne){
        }
    }

    /**
     * Scores each answered question, builds the JSON values array, updates the two result views,
     * decides pass or fail, and for a fresh submission sends the result on.
     */
    private void setPointsScored() {
        float quizPointsInt = 0.0f;
        int quizQuesCorrectCount = 0;
        ArrayList<QuizQuestionListBean> quizQuestionListBeans = new ArrayList<>();
        JSONArray jsonArray = new JSONArray();
        try {
            // A pool quiz takes its questions from QuizQuestionsActivity.allQuestionsList, the
            // list the quiz used; any other quiz reloads all of its questions by id.
            if (bean != null && bean.getQuiz_is_pool().equals("1")) {
                quizQuestionListBeans = QuizQuestionsActivity.allQuestionsList;
            } else {
                quizQuestionListBeans =
                        garvezoDatabaseHandler.getQuizQuestionsById(QuizStartOverviewActivity.quiz_id);
            }
            for (int i = 0; i < quizQuestionListBeans.size(); i++) {
                // "Message" items carry no answer and are neither scored nor sent.
                if (!quizQuestionListBeans.get(i).getQues_type().equals("Message")) {
                    HashMap<String, String> quizAnswerOptions = new HashMap<>();
                    // Looked up by quiz id, and used below as question id to the option counted as
                    // correct for single select.
                    quizAnswerOptions =
                            garvezoDatabaseHandler.getQuizAllAnswerPointsOptionsById(quizQuestionListBeans.get(i).getQuiz_id());

                    String quesId = quizQuestionListBeans.get(i).getQues_id();
                    String ques_type = quizQuestionListBeans.get(i).getAnswer_type();
                    String ques_points = quizQuestionListBeans.get(i).getTotal_points();
                    System.out.println("Ques typee>>>>" + ques_type);
                    HashMap<String, String> quizAnswerOptions2 = new HashMap<>();
                    // Option id to points for this one question.
                    quizAnswerOptions2 =
                            garvezoDatabaseHandler.getQuizAllAnswerPointsOptionsById(quizQuestionListBeans.get(i).getQuiz_id(),
                                    quizQuestionListBeans.get(i).getQues_id());
                    // Unanswered questions add no JSON entry, no points and no correct count.
                    if (questionAnswers.get(quesId) != null) {
                        // One entry is added; the option's points are added when known, otherwise
                        // "0" is sent. For example, answer "o2" with {o2="5"} adds 5 points and
                        // sends option_score "5".
                        if (ques_type.equals("Single Select")) {
                            JSONObject jsonQuesValue = new JSONObject();
                            jsonQuesValue.put("question_id", quesId);
                            jsonQuesValue.put("option_id", questionAnswers.get(quesId));

                            if (quizAnswerOptions2.get(questionAnswers.get(quesId)) != null) {
                                jsonQuesValue.put("option_score",
                                        quizAnswerOptions2.get(questionAnswers.get(quesId)));
                                quizPointsInt += Float.parseFloat(quizAnswerOptions2.get(questionAnswers.get(quesId)));
                            } else {
                                jsonQuesValue.put("option_score", "0");
                            }
                            System.out.println("Ques single select data value>>>>" + jsonQuesValue.toString());
                            jsonArray.put(jsonQuesValue);
                            if (questionAnswers.get(quesId).equals(quizAnswerOptions.get(quesId))) {
                                quizQuesCorrectCount++;
                            }
                        } else if (ques_type.equals("Multi Select")) {
                            boolean quizMulti = true;
                            float multi_select_points = 0.0f;
                            String newOptions = questionAnswers.get(quesId).replace("[", "").replace("]", "");
                            ArrayList<String> dbAnswers = garvezoDatabaseHandler.getQuizAllAnswersOptionsById(quesId);
                            ArrayList<String> entered_answers = new ArrayList<String>(Arrays.asList(newOptions.split(",")));
                            for (int k = 0; k < entered_answers.size(); k++) {
                                String id = entered_answers.get(k).trim();
                                if (!dbAnswers.contains(id)) {
                                    quizMulti = false;
                                }
                                JSONObject jsonQuesValue2 = new JSONObject();
                                jsonQuesValue2.put("question_id", quesId);
                                jsonQuesValue2.put("option_id", id);
                                // An option without a points entry is still sent, but without an
                                // option_score key.
                                if (quizAnswerOptions2.get(id) != null) {
                                    jsonQuesValue2.put("option_score", quizAnswerOptions2.get(id));
                                    multi_select_points += Float.parseFloat(quizAnswerOptions2.get(id));
                                }
                                System.out.println("Ques multi select data value>>>>" + jsonQuesValue2.toString());
                                jsonArray.put(jsonQuesValue2);
                            }
                            System.out.println("Ques multi select isCorrect value>>>>" + quizMulti);
                            if (quizMulti) {
                                quizPointsInt += Float.parseFloat(ques_points);
                                quizQuesCorrectCount += 1;
                            } else {
                                quizPointsInt += multi_select_points;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any scoring error leaves the method early, so neither the views nor the submission
            // are updated.
            e.printStackTrace();
            return;
        }
        float prsPts = 0.0f;
        try {
            boolean pointsShwn = false;
            // "0.##" drops trailing zeros, so 7.0f shows "7" and 7.456f shows "7.46".
            DecimalFormat df = new DecimalFormat("0.##");
            if (QuizStartOverviewActivity.totalPoints != 0) {
                quizPoints.setText(df.format(quizPointsInt));
                if (bean != null && !fromStart) {
                    // The percentage comes from points when a points total exists, for example 15
                    // of 20 gives 75.0.
                    prsPts = quizPointsInt * 100 / QuizStartOverviewActivity.totalPoints;
                    pointsShwn = true;
                }
            } else {
                quizPoints.setText(df.format(quizPointsInt));
            }

            if (QuizStartOverviewActivity.totalQuesCount != 0) {
                quizQuestions.setText(quizQuesCorrectCount + "/" + String.valueOf(QuizStartOverviewActivity.totalQuesCount));
                if (bean != null && !fromStart && !pointsShwn) {
                    // Used only when no percentage came from points. This is integer division, so
                    // 2 correct of 3 gives 66, not 66.67.
                    prsPts = quizQuesCorrectCount * 100 / QuizStartOverviewActivity.totalQuesCount;
                }
            } else {
                quizQuestions.setText(quizQuesCorrectCount + "/0");
            }

            // A quiz with a non-zero pass mark is completed only when prsPts reaches it. A pass
            // mark of "0" marks the quiz completed whether or not fromStart is set.
            if (bean != null && !bean.getQuiz_pass_perc().equals("0") && !fromStart) {
                if (prsPts >= Float.parseFloat(bean.getQuiz_pass_perc())) {
                    GarvezoUtil.showToast(this, getResources().getString(R.string.passed_this_quiz));
                    updateDocumentCompletedStatus();
                } else {
                    GarvezoUtil.showToast(this, getResources().getString(R.string.you_have_failed_quiz));
                }
            }else if (bean !=null && bean.getQuiz_pass_perc().equals("0")){
                updateDocumentCompletedStatus();
            }
        } catch (Exception e) {
        }

        if (!fromStart){
            // prsPts stays 0 when bean is null, and that 0 is what is saved as the percentage.
            setUpDataToSendQuizResutls(quizPointsInt, jsonArray, prsPts);
            //Thread created to check whether the user has passed this module
            new Thread(new Runnable() {
                @Override
                public void run() {
                    GarvezoUtil.checkUserPassedModule(QuizResultOverviewActivity.this, QuizStartOverviewActivity.mid);
                }
            }).start();
        }

    }

    /**
     * Marks the document completed in the database and in the shared list. Errors go to the
     * caller's try block in setPointsScored.
     */
    private void updateDocumentCompletedStatus() {
        garvezoDatabaseHandler.updateModulesDocumentsCompleted(QuizStartOverviewActivity.docid, "1");
        ModuleDocumentsDetailsActivity.modulesDocList.get(QuizStartOverviewActivity.position).setDoc_completed(1);
    }

    /**
     * Loads the quiz header into bean and fills the title and description. Feedback codes "3" and
     * "1" show the summary button and other codes hide it; when no quiz is found, the button keeps
     * its layout visibility.
     */
    private void setQuizDetailsView() {
        try {
            bean =
                    garvezoDatabaseHandler.getQuizDetailsById(QuizStartOverviewActivity.quiz_id,
                            QuizStartOverviewActivity.mid);
            if (bean != null) {
                quizTitle.setText(bean.getQuiz_title());
                quizDesc.setText(bean.getQuiz_desc());

                if (bean.getQuiz_feedback().equals("3") || bean.getQuiz_feedback().equals("1")) {
                    quizSummaryButton.setVisibility(View.VISIBLE);
                } else {
                    quizSummaryButton.setVisibility(View.GONE);
                }
            }
        } catch (Exception ne) {
        }
    }

    private void uploadDocumentMetricsDataToServer() {
        try {
            // Seconds since the epoch, turned back into a calendar so the year, two-digit month
            // (for example "03") and week of year all describe the same moment.
            String timestamp = String.valueOf((System.currentTimeMillis() / 1000));
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(Long.parseLong(timestamp) * 1000);
            String month =
                    (String) android.text.format.DateFormat.format("MM", calendar.getTime());
            String year = String.valueOf(calendar.get(Calendar.YEAR));
            String week = String.valueOf(calendar.get(Calendar.WEEK_OF_YEAR));

            String endTime = GarvezoUtil.getUnixTime();
            // Both values are parsed as integer seconds. The record is kept only when the elapsed
            // time is positive and a start time was actually set.
            int totalTime = Integer.valueOf(endTime) - Integer.valueOf(QuizStartOverviewActivity.startTime);
            System.out.println("module doc total time >>>" + totalTime);
            if (totalTime > 0 && Integer.valueOf(QuizStartOverviewActivity.startTime) > 0) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("device_key", QuizQuestionsActivity.guid);
                jsonObject.put("entity_type", "quiz");
                jsonObject.put("entity_id", QuizStartOverviewActivity.quiz_id);
                jsonObject.put("mid", QuizStartOverviewActivity.mid);
                jsonObject.put("capture_date", GarvezoUtil.getUnixTime());
                jsonObject.put("user_attempts", "1");
                if (QuizQuestionsActivity.millisConsumed != 0) {
                    // A stored millisecond count is preferred and is cut to whole seconds, so
                    // 95500 becomes 95; otherwise the wall-clock difference is used.
                    jsonObject.put("time_spent", QuizQuestionsActivity.millisConsumed/1000);
                } else {
                    jsonObject.put("time_spent", totalTime);
                }
                jsonObject.put("start_time", QuizStartOverviewActivity.startTime);
                jsonObject.put("end_time", endTime);
                jsonObject.put("year", year);
                jsonObject.put("month", month);
                jsonObject.put("week", week);
                jsonObject.put("device_type", "0");
                jsonObject.put("device_info", GarvezoUtil.getDeviceInfo(this));

                // Queued under the module id with type code "2", to be sent later with the other
                // pending rows.
                garvezoDatabaseHandler.insertContentPendingJson(QuizStartOverviewActivity.mid,
                        "2",
                        jsonObject.toString());
                System.out.println("module doc metrics json" + jsonObject.toString());
            }
            // Resetting the start time to "0" on both the normal and the error path makes a repeat
            // call fail the start-time check and skip the record.
            QuizStartOverviewActivity.startTime = "0";
        } catch (Exception e) {
            e.printStackTrace();
            QuizStartOverviewActivity.startTime = "0";
        }
    }

    /**
     * Dismisses the offline popup when the screen stops, so the dialog does not outlive the
     * activity's window.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (adMainOutbox!=null){
            adMainOutbox.dismiss();
        }
    }
}
