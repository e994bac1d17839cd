/*
 * Prepares a quiz before it starts: it reads mid, quiz_id, docid and position from the launching
 * intent, loads the quiz record and its questions through GarvezoDatabaseHandler, and shows the
 * title, description, question count and total points. For a pool quiz, setQuestionListForPoolQuiz
 * draws random questions into the static QuizQuestionsActivity.allQuestionsList, and setQuizPoints
 * then reads that list, so the pool build must come first. setQuizDetailsView may close the screen
 * at once when the attempt limit is reached, either opening the last result or marking the module
 * document. The start button and two alert dialogs decide whether to open QuizQuestionsActivity,
 * and the static startTime is stamped just before it opens.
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
import garmevo.infogeonlib.POJO.QuizHeaderListBean;
import garmevo.infogeonlib.POJO.QuizQuestionListBean;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.Util.GarvezoUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Random;

import org.json.JSONObject;

public class QuizStartOverviewActivity extends AppCompatActivity {
    GarvezoDatabaseHandler garvezoDatabaseHandler;
    /**
     * These fields are static, so their values outlive this activity and other classes can read
     * them; startTime stays at "0" until a quiz is launched from here, and onCreate does not reset
     * it.
     */
    public static String mid, quiz_id, startTime = "0", quizTitleStr, docid;
    public static float totalPoints = 0;
    /**
     * totalQuesCount gates the start button: zero shows a not-found toast instead of launching.
     * position indexes ModuleDocumentsDetailsActivity.modulesDocList when the document status is
     * updated.
     */
    public static int totalQuesCount = 0, position = 0;
    CustomFontTextView quizTitle, quizDesc, quizQuestions, quizPoints, quizStartButton;
    /**
     * Maps a quiz id to its question count as a string; onCreate replaces it with the database
     * result.
     */
    LinkedHashMap<String, String> quizQuestionsCount = new LinkedHashMap<>();
    QuizHeaderListBean bean = null;
    /**
     * Stays null until setQuizPoints assigns it, and the media scan in onCreate relies on that
     * assignment.
     */
    ArrayList<QuizQuestionListBean> allQuestionsList = null;
    /**
     * Holds the dialog that is showing, so that onStop can dismiss it.
     */
    AlertDialog adMainOutbox;
    /**
     * Set when any loaded question is "Image Based List" or "URL Based List"; such a quiz asks for
     * a network connection before it starts.
     */
    boolean isMediaTypeQuestions = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz_start_overview_layout);

        // The statics still hold values from an earlier quiz, so they are cleared first;
        // setQuestionListForPoolQuiz and setQuizPoints add onto totalQuesCount and totalPoints
        // instead of assigning them.
        quizTitleStr = "";
        totalPoints = 0;
        totalQuesCount = 0;

        quizTitle = (CustomFontTextView) findViewById(R.id.quizTitle);
        quizDesc = (CustomFontTextView) findViewById(R.id.quizDescription);
        quizQuestions = (CustomFontTextView) findViewById(R.id.quizQuestions);
        quizPoints = (CustomFontTextView) findViewById(R.id.quizPoints);
        quizStartButton = (CustomFontTextView) findViewById(R.id.quizStartButton);

        Intent intent = getIntent();
        mid = intent.getStringExtra("mid");
        quiz_id = intent.getStringExtra("quiz_id");
        docid = intent.getStringExtra("docid");
        position = intent.getIntExtra("position", 0);

        // Empties the shared question list left by an earlier quiz so its questions are not
        // carried over; a pool quiz replaces the list below.
        if (QuizQuestionsActivity.allQuestionsList != null && QuizQuestionsActivity.allQuestionsList.size() > 0) {
            QuizQuestionsActivity.allQuestionsList.clear();
        }

        System.out.println("submiited quiz id>>" + quiz_id);

        garvezoDatabaseHandler = new GarvezoDatabaseHandler(this);
        quizQuestionsCount = garvezoDatabaseHandler.getQuizQuestionsCount();

        // bean is null when no record matches, and each later use of it checks for that.
        bean = garvezoDatabaseHandler.getQuizDetailsById(quiz_id, mid);

        // A pool quiz's count is the sum of the questions drawn for each pool entry, collected while its
        // list is built; message entries add nothing to it.
        if (bean != null && bean.getQuiz_is_pool().equals("1")) {
            setQuestionListForPoolQuiz(bean.getQuiz_pool_data());
            quizQuestions.setText(String.valueOf(totalQuesCount));
        } else if (quizQuestionsCount.get(quiz_id) != null) {
            // The stored count is a string; it is parsed here because totalQuesCount also decides
            // whether the start button may launch the quiz.
            totalQuesCount = Integer.parseInt(quizQuestionsCount.get(quiz_id));
            quizQuestions.setText(String.valueOf(quizQuestionsCount.get(quiz_id)));
        } else {
            quizQuestions.setText("0");
        }

        // This must run after the pool list is built, because it reads that list, and before the
        // media scan below, because it assigns allQuestionsList.
        setQuizPoints();

        // Only the flag matters, so the scan stops at the first media question.
        for (int i = 0; i < allQuestionsList.size(); i++) {
            if (allQuestionsList.get(i).getQues_type().equals("Image Based List") || allQuestionsList.get(i).getQues_type().equals("URL Based List")) {
                isMediaTypeQuestions = true;
                break;
            }
        }

        setQuizDetailsView();

        quizStartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bean != null && totalQuesCount != 0) {
                    // With a limit of exactly one attempt, the user confirms in a dialog first;
                    // any other limit goes straight to the connectivity check.
                    if (bean.getQuiz_attempts().equals("1")) {//single attempt allowed
                        showQuizRestrictionPopup();
                    } else {
                        // Media questions need the network, so when offline a dialog explains this
                        // and offers a retry instead of launching.
                        if (isMediaTypeQuestions && !GarvezoUtil.isOnline(QuizStartOverviewActivity.this)) {
                            showQuizMediaQuestionsPopup();
                        } else {
                            // startTime is stamped right before the questions screen opens, and
                            // this screen is finished, so going back skips the overview.
                            startTime = GarvezoUtil.getUnixTime();
                            Intent intent = new Intent(QuizStartOverviewActivity.this, QuizQuestionsActivity.class);
                            startActivity(intent);
                            finish();
                        }

                    }
                } else {
                    GarvezoUtil.showToast(QuizStartOverviewActivity.this, getResources().getString(R.string.quiz_details_not_found));
                }
            }
        });

    }

    /**
     * data is a JSON object keyed by id. An entry with is_message "0" adds at most total_question randomly
     * drawn questions for that key. Any other entry becomes one "Message" item with weight "0" and
     * empty total_points. If parsing fails, the items gathered so far are kept, and the shared
     * list is always replaced.
     */
    private void setQuestionListForPoolQuiz(String data) {
        ArrayList<QuizQuestionListBean> tempList = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(data);
            Iterator<String> iter = jsonObject.keys();
            while (iter.hasNext()) {
                String key = iter.next();

                if (jsonObject.getJSONObject(key).getString("is_message").equals("0")) {

                    ArrayList<QuizQuestionListBean> tempQuestionList = garvezoDatabaseHandler.getQuizQuestionsWithoutMessageById(key);
                    // The requested count is capped at what the database holds, so
                    // getRandomElement never asks for more items than the list has: a pool entry
                    // asking for 5 questions when 3 are stored draws 3 and adds 3 to the count.
                    int totalQues = Math.min(jsonObject.getJSONObject(key).getInt("total_question"), tempQuestionList.size());
                    totalQuesCount = totalQuesCount + totalQues;

                    ArrayList<QuizQuestionListBean> filteredList = getRandomElement(tempQuestionList, totalQues);

                    tempList.addAll(filteredList);
                } else {
                    // A message entry is filled with blanks and zeros so that it has the same
                    // fields as a question; setQuizPoints skips it by its "Message" type, so its
                    // empty total_points is never parsed.
                    QuizQuestionListBean quizQuestionsListBean = new QuizQuestionListBean();
                    quizQuestionsListBean.setQues_id(key);
                    quizQuestionsListBean.setQuiz_id(key);
                    quizQuestionsListBean.setQues_type("Message");
                    quizQuestionsListBean.setQues_text(jsonObject.getJSONObject(key).getString("message"));
                    quizQuestionsListBean.setQues_image("");
                    quizQuestionsListBean.setQues_weight("0");
                    quizQuestionsListBean.setQues_tags("");
                    quizQuestionsListBean.setQues_date("");
                    quizQuestionsListBean.setQues_status("0");
                    quizQuestionsListBean.setQues_time_limit("0");
                    quizQuestionsListBean.setAnswer_type("");
                    quizQuestionsListBean.setMedia_type("");
                    quizQuestionsListBean.setTotal_points("");

                    tempList.add(quizQuestionsListBean);

                }
            }
        } catch (Exception e) {

        }

        QuizQuestionsActivity.allQuestionsList = tempList;
    }

    /**
     * Draws totalItems distinct items by removing each pick from list, so the caller's list
     * shrinks: a list of 4 with totalItems 2 ends with 2 left. totalItems must not exceed
     * list.size(), or nextInt receives 0 and throws; a count of zero draws nothing.
     */
    private ArrayList<QuizQuestionListBean> getRandomElement(ArrayList<QuizQuestionListBean> list, int totalItems) {
        Random rand = new Random();
        ArrayList<QuizQuestionListBean> newList = new ArrayList<>();
        for (int i = 0; i < totalItems; i++) {
            int randomIndex = rand.nextInt(list.size());
            QuizQuestionListBean randomElement = list.get(randomIndex);
            newList.add(randomElement);
            list.remove(randomIndex);
        }

        return newList;
    }

    /**
     * Picks the question source (the shared pool list, or the database rows for quiz_id), adds the
     * points into the static totalPoints and shows them. Message items add nothing. A pool item
     * adds its own total_points. Otherwise a Single Select question adds its value from
     * answerCorrectPoints when one is present, a Multi Select question adds its total_points, and
     * any other answer type adds nothing.
     */
    private void setQuizPoints() {
        if (bean != null && bean.getQuiz_is_pool().equals("1")) {
            allQuestionsList = QuizQuestionsActivity.allQuestionsList;
        } else {
            allQuestionsList = garvezoDatabaseHandler.getQuizQuestionsById(quiz_id);
        }
        // This map is keyed by question id and is read only for Single Select questions.
        HashMap<String, String> answerCorrectPoints = garvezoDatabaseHandler.getQuizAllAnswerOptionsByQuesId(quiz_id);
        for (int i = 0; i < allQuestionsList.size(); i++) {
            if (!allQuestionsList.get(i).getQues_type().equals("Message")) {
                if (bean != null && bean.getQuiz_is_pool().equals("1")) {
                    totalPoints = totalPoints + Float.parseFloat(allQuestionsList.get(i).getTotal_points());
                } else {
                    if (allQuestionsList.get(i).getAnswer_type().equals("Single Select")) {
                        if (answerCorrectPoints.get(allQuestionsList.get(i).getQues_id()) != null) {
                            System.out.println("point single>>>" + answerCorrectPoints.get(allQuestionsList.get(i).getQues_id()));
                            totalPoints = totalPoints + Float.parseFloat(answerCorrectPoints.get(allQuestionsList.get(i).getQues_id()));
                        }
                    } else if (allQuestionsList.get(i).getAnswer_type().equals("Multi Select")) {
                        System.out.println("point multi>>>" + allQuestionsList.get(i).getTotal_points());
                        totalPoints = totalPoints + Float.parseFloat(allQuestionsList.get(i).getTotal_points());
                    }
                }
            }
        }

        // The pattern "0.##" drops trailing zeros and keeps at most two decimals: 12.0 shows "12",
        // 7.5 shows "7.5" and 3.333 shows "3.33".
        if (totalPoints != 0) {
            DecimalFormat df = new DecimalFormat("0.##");
            quizPoints.setText(df.format(totalPoints));
        } else {
            quizPoints.setText("0");
        }
    }

    /**
     * Asks for confirmation on a one-attempt quiz. Proceed repeats the start button's connectivity
     * check, and Cancel only closes the dialog. The dialog is not cancelable, so only its buttons
     * close it, and any exception while building it is ignored.
     */
    private void showQuizRestrictionPopup() {
        try {
            final String msg = getString(R.string.single_attempt_allowed);
            AlertDialog.Builder builder = new AlertDialog.Builder(QuizStartOverviewActivity.this);
            builder.setCancelable(false).setTitle("Alert!")
                    .setMessage(msg)
                    .setPositiveButton("Proceed", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (isMediaTypeQuestions && !GarvezoUtil.isOnline(QuizStartOverviewActivity.this)) {
                                showQuizMediaQuestionsPopup();
                            } else {
                                startTime = GarvezoUtil.getUnixTime();
                                Intent intent = new Intent(QuizStartOverviewActivity.this, QuizQuestionsActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        }
                    }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            adMainOutbox = builder.show();
        } catch (Exception e) {

        }
    }

    /**
     * Shown when media questions are present and the device is offline. Proceed checks the
     * connection again at the moment of the tap: if online, the quiz launches; if still offline,
     * the same message appears as a toast after the dialog closes.
     */
    private void showQuizMediaQuestionsPopup() {
        try {
            final String msg = getString(R.string.media_type_questions);
            AlertDialog.Builder builder = new AlertDialog.Builder(QuizStartOverviewActivity.this);
            builder.setCancelable(false).setTitle("Alert!")
                    .setMessage(msg)
                    .setPositiveButton("Proceed", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (GarvezoUtil.isOnline(QuizStartOverviewActivity.this)) {
                                startTime = GarvezoUtil.getUnixTime();
                                Intent intent = new Intent(QuizStartOverviewActivity.this, QuizQuestionsActivity.class);
                                startActivity(intent);
                                finish();
                            } else {
                                GarvezoUtil.showToast(QuizStartOverviewActivity.this, msg);
                            }
                        }
                    }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            adMainOutbox = builder.show();
        } catch (Exception e) {

        }
    }

    /**
     * Fills in the title and description, stores the title in the static quizTitleStr and enforces
     * the attempt limit, where a limit of "0" skips the check. Once the stored attempt count
     * reaches the limit (for example 3 of 3), a toast shows. A non-pool quiz with a saved last
     * result then opens QuizResultOverviewActivity with that result parsed; in every other case
     * the document is marked and this screen closes.
     */
    private void setQuizDetailsView() {
        try {
            HashMap<String, Integer> quizAttemptedCountInfo = garvezoDatabaseHandler.getQuizTotalCountInfo(mid);
            String quizLastResultInfo = garvezoDatabaseHandler.getQuizLastResultInfo(mid, quiz_id);
            if (bean != null) {
                quizTitleStr = bean.getQuiz_title();

                quizTitle.setText(bean.getQuiz_title());
                quizDesc.setText(bean.getQuiz_desc());

                System.out.println("quiz max attempts >>" + bean.getQuiz_attempts());
                System.out.println("quiz attempted>>" + quizAttemptedCountInfo.get(quiz_id));

                if (quizAttemptedCountInfo.get(quiz_id) != null && !(bean.getQuiz_attempts().equals("0")) && quizAttemptedCountInfo.get(quiz_id) >= Integer.parseInt(bean.getQuiz_attempts())) {
                    GarvezoUtil.showToast(QuizStartOverviewActivity.this, getResources().getString(R.string.out_of_attempts));
                    if (quizLastResultInfo != null && !quizLastResultInfo.equals("") && bean.getQuiz_is_pool().equals("0")) {
                        Intent intent = new Intent(this, QuizResultOverviewActivity.class);
                        intent.putExtra("qAnswers", convertToHashMap(quizLastResultInfo));
                        intent.putExtra("fromStart", true);
                        startActivity(intent);
                        finish();
                    } else {
                        updateDocumentViewedStatus();
                        finish();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks docid as viewed in the database and in ModuleDocumentsDetailsActivity.modulesDocList
     * at position. It then marks the document completed when the value stored for quiz_id reaches
     * quiz_pass_perc (for example 80.0 against "75"), or when the pass percentage is "0". Any
     * exception silently skips the remaining steps but keeps the database writes already made.
     */
    private void updateDocumentViewedStatus() {
        try {
            HashMap<String, Float> modulesDocQuizResultInfo = garvezoDatabaseHandler.getQuizMaxAvgValueInfo(mid);
            long val = garvezoDatabaseHandler.updateModulesDocumentsViewed(docid, String.valueOf(1));
            System.out.println("moduele quiz doc viewd>>" + docid + ">>>" + val);
            ModuleDocumentsDetailsActivity.modulesDocList.get(position).setDoc_viewed(1);
            if (bean != null && !bean.getQuiz_pass_perc().equals("0") && modulesDocQuizResultInfo.get(quiz_id) != null) {
                if (modulesDocQuizResultInfo.get(quiz_id) >= Float.parseFloat(bean.getQuiz_pass_perc())) {
                    garvezoDatabaseHandler.updateModulesDocumentsCompleted(docid, String.valueOf(1));
                    ModuleDocumentsDetailsActivity.modulesDocList.get(position).setDoc_completed(1);
                }
            } else if (bean != null && bean.getQuiz_pass_perc().equals("0")) {//quiz pass percentage is 0%
                garvezoDatabaseHandler.updateModulesDocumentsCompleted(docid, String.valueOf(1));
                ModuleDocumentsDetailsActivity.modulesDocList.get(position).setDoc_completed(1);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Parses a map string shaped like the output of Map.toString, for example "{5=[2, 3], 7=[4]}".
     * The regex turns each . or , inside square brackets into " &&" so that the outer split on
     * commas keeps lists whole, giving "5=[2 && 3]" and " 7=[4]". Each piece is split on =, the
     * key is trimmed and && becomes a comma again, which yields 5 -> "[2 , 3]" and 7 -> "[4]". A
     * piece without = throws; the exception is caught and the pairs read so far are returned.
     */
    public HashMap<String, String> convertToHashMap(String str) {
        str = str.replaceAll("[.,](?=[^\\[]*\\])", " &&");
        HashMap<String, String> responseMap = new HashMap<String, String>();
        try {
            String strSplit[] = str.substring(1, str.length() - 1).split(",");
            for (String value : strSplit) {
                String valueSplit[] = value.split("=");
                responseMap.put(valueSplit[0].trim(), valueSplit[1].replaceAll("&&", ",").trim());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return responseMap;
    }

    /**
     * Dismisses any dialog that is still showing when the screen stops.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (adMainOutbox != null) {
            adMainOutbox.dismiss();
        }
    }
}
