/*
 * Runs, on the service's worker thread, one pull for each content kind whose extra is true, in a
 * fixed order: channel contents, modules and their discussions, module documents, alerts, quizzes,
 * HTML and SCORM scores, and quiz scores. Each pull sends its stored pull time and passes the
 * reply through reply. It then parses the reply with JSONUtil, writes it through
 * GarvezoDatabaseHandler and moves its pull time with advance. The cookie, token, preferences and
 * database handler are set once per intent in fields the helpers read. Quiz and score rows add up
 * to one training count, which decides a single broadcast at the end.
 */
package garmevo.infogeonlib.Activity;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;

import garmevo.infogeonlib.DatabaseHandler.GarvezoDatabaseHandler;
import garmevo.infogeonlib.POJO.HTMLScoreInfoDataBean;
import garmevo.infogeonlib.POJO.ModuleChatDataBean;
import garmevo.infogeonlib.POJO.ModulesDataBean;
import garmevo.infogeonlib.Util.GarvezoUtil;
import garmevo.infogeonlib.Util.JSONUtil;
import garmevo.infogeonlib.WebServices.WebServiceUtil;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Pulls the kinds of content its boolean extras choose ("channel", "module" with the unread
 * messages of the modules' discussions, "module_docs", "HTML" for the HTML5 and SCORM scores,
 * "Quiz", "QuizScore", "alerts" for the instant alerts), each since its own pull time, and
 * broadcasts each result to the screens that list it. With no extras it pulls nothing.
 */
public class DownloadContentService extends IntentService {

    /**
     * Set at the start of each onHandleIntent from GarvezoUtil.getCookieToken and read by every
     * web service call made for that intent.
     */
    private String cookie, token;
    private SharedPreferences sharedPreferences;
    SharedPreferences.Editor editSharedPreferences;
    GarvezoDatabaseHandler garvezoDatabaseHandler;

    public DownloadContentService() {
        super(DownloadContentService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Offline, the intent ends before any field is set and no broadcast goes out, so no screen
        // gets an answer for it.
        if (!GarvezoUtil.isOnline(this)) {
            return;
        }
        sharedPreferences = getSharedPreferences("garvezo", MODE_PRIVATE);
        editSharedPreferences = sharedPreferences.edit();
        garvezoDatabaseHandler = new GarvezoDatabaseHandler(this);
        HashMap<String, String> cookieToken = GarvezoUtil.getCookieToken(this);
        cookie = cookieToken.get("Cookie");
        token = cookieToken.get("token");

        // Each kind has its own try, so one failed call or parse does not stop the kinds after it;
        // this outer try catches whatever escapes them.
        try {
            // Quizzes and scores change what the module screen shows as passed and completed.
            long training = 0;
            if (intent.getBooleanExtra("channel", false)) {
                try {
                    // reply turns a non-200 status, or a body of 50 characters or fewer, into "",
                    // and an empty reply counts as 0 rows written.
                    String response = reply(WebServiceUtil.callWebServiceContentList(cookie, token,
                            sharedPreferences.getString("last_contents_pulled_time", "0")), 50);
                    // The insert count drives both the pull time and the Success value: 1 when
                    // rows were written, 0 otherwise.
                    long inserted = response.isEmpty() ? 0 : garvezoDatabaseHandler.insertContentsBulkData(JSONUtil.parseJSONContentList(response));
                    advance("last_contents_pulled_time", inserted);
                    // Every result is broadcast, so the Channels tab stops its spinner.
                    notification("DATA_PROCESS_CHANNEL_RESPONSE", inserted > 0 ? 1 : 0);
                } catch (Exception e) {
                    e.printStackTrace();
                    // A thrown call or parse also answers this action, with Success 0.
                    notification("DATA_PROCESS_CHANNEL_RESPONSE", 0);
                }
            }
            if (intent.getBooleanExtra("module", false)) {
                try {
                    String response = reply(WebServiceUtil.callWebServiceModulesList(cookie, token,
                            sharedPreferences.getString("last_modules_pulled_time", "0")), 50);
                    long inserted = response.isEmpty() ? 0 : garvezoDatabaseHandler.insertModulesData(JSONUtil.parseJSONModulesList(response));
                    advance("last_modules_pulled_time", inserted);
                    notification("DATA_PROCESS_MODULE_RESPONSE", inserted > 0 ? 1 : 0);
                } catch (Exception e) {
                    e.printStackTrace();
                    notification("DATA_PROCESS_MODULE_RESPONSE", 0);
                }
                // Discussions are read in their own try, whether or not the module pull above
                // succeeded.
                try {
                    discussions();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (intent.getBooleanExtra("module_docs", false)) {
                try {
                    String response = reply(WebServiceUtil.callWebServiceModulesDocumentsList(cookie, token,
                            sharedPreferences.getString("last_modules_docs_pulled_time", "0")), 50);
                    long inserted = response.isEmpty() ? 0 : garvezoDatabaseHandler.insertModulesDocumentsData(JSONUtil.parseJSONModulesDocumentsList(response));
                    advance("last_modules_docs_pulled_time", inserted);
                    notification("DATA_PROCESS_DOCS_RESPONSE", inserted > 0 ? 1 : 0);
                } catch (Exception e) {
                    e.printStackTrace();
                    notification("DATA_PROCESS_DOCS_RESPONSE", 0);
                }
            }
            // Alerts send no pull time, so the whole list is fetched each run. reply with
            // minLength 0 accepts any non-empty body on status 200. Only a positive insert count
            // sends the home refresh; otherwise nothing is broadcast.
            if (intent.getBooleanExtra("alerts", false)) {
                try {
                    String response = reply(WebServiceUtil.callWebServiceInstantAlerts(cookie, token), 0);
                    // Stored as the alerts list's refresh stores them; the Home tab shows its alerts row once there are some.
                    if (!response.isEmpty() && garvezoDatabaseHandler.insertAllInstantAlerts(JSONUtil.parseJSONInstantAlerts(response)) > 0) {
                        notification("DATA_PROCESS_HOME_REFRESH_RESPONSE", 1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (intent.getBooleanExtra("Quiz", false)) {
                try {
                    String response = reply(WebServiceUtil.callWebServiceQuizList(cookie, token,
                            sharedPreferences.getString("last_quiz_pulled_time", "0")), 50);
                    long inserted = 0;
                    // Headers, questions and options are all parsed from the same reply, but only
                    // the header count is kept, so it alone moves the quiz pull time and adds to
                    // the training total.
                    if (!response.isEmpty()) {
                        inserted = garvezoDatabaseHandler.insertQuizHeaderData(JSONUtil.parseJSONQuizHeaderList(response));
                        garvezoDatabaseHandler.insertQuizQuestionsData(JSONUtil.parseJSONQuizQuestionList(response));
                        garvezoDatabaseHandler.insertQuizOptionsData(JSONUtil.parseJSONQuizOptionList(response));
                    }
                    advance("last_quiz_pulled_time", inserted);
                    training += inserted;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (intent.getBooleanExtra("HTML", false)) {
                // HTML and SCORM scores are two separate calls, each with its own pull time and
                // try block. With minLength 10, bodies of 11 to 50 characters pass here, although
                // the list pulls would drop them.
                try {
                    String html = reply(WebServiceUtil.callWebServiceModulesHTMLScoreList(cookie, token,
                            sharedPreferences.getString("last_modules_html_score_pulled_time", "0")), 10);
                    if (!html.isEmpty()) {
                        training += scores("last_modules_html_score_pulled_time", JSONUtil.parseJSONModulesHTMLScoreList(html), true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    String scorm = reply(WebServiceUtil.callWebServiceModulesScormScoreList(cookie, token,
                            sharedPreferences.getString("last_modules_scorm_score_pulled_time", "0")), 10);
                    if (!scorm.isEmpty()) {
                        training += scores("last_modules_scorm_score_pulled_time", JSONUtil.parseJSONModulesScormScoreList(scorm), true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (intent.getBooleanExtra("QuizScore", false)) {
                try {
                    String quiz = reply(WebServiceUtil.callWebServiceModulesQuizScoreList(cookie, token,
                            sharedPreferences.getString("last_modules_quiz_score_pulled_time", "0")), 10);
                    if (!quiz.isEmpty()) {
                        // withPercent false stores quiz scores through insertHTMLTrainingPoints
                        // instead of the percent variant.
                        training += scores("last_modules_quiz_score_pulled_time", JSONUtil.parseJSONModulesQuizScoreList(quiz), false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // For example, 3 quizzes, no HTML scores and 2 SCORM scores give 5, and one broadcast
            // goes out for all of them. Unlike the channel, module and docs actions, this one is
            // never sent with Success 0.
            if (training > 0) {
                notification("DATA_PROCESS_TRAINING_RESPONSE", 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The reply when the call answered 200 with more than minLength characters, else "". */
    private String reply(String response, int minLength) {
        // It reads the shared static WebServiceUtil.responseMessageCode, so it must run right
        // after the call whose status it judges. With minLength 50, a 50-character body gives ""
        // and a 51-character body is returned.
        if (!WebServiceUtil.responseMessageCode.equalsIgnoreCase("200") || response.length() <= minLength) {
            return "";
        }
        return response;
    }

    /**
     * Reads each module discussion as ModuleChatRoomActivity does and stores what others posted
     * that is not stored yet as unread (status "0"); opening the discussion stores its messages read.
     */
    private void discussions() {
        // Messages whose sender id equals this id are skipped, so only what others posted is
        // stored.
        final String uid = sharedPreferences.getString("uid", "");
        // Works from the modules already in the database, so rows written by the module pull just
        // before are included.
        for (final ModulesDataBean module : garvezoDatabaseHandler.getAllModulesListByChid("")) {
            // Modules whose chat status is not "1" get no Firebase read.
            if (!module.getChatStatus().equals("1")) {
                continue;
            }
            // Each discussion sits under channels/<firebase id>, and one single-value read starts
            // per module. Its callback runs later, possibly after onHandleIntent has returned.
            FirebaseDatabase.getInstance().getReference().child("channels").child(module.getFirebaseId())
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot discussion) {
                            List<ModuleChatDataBean> unread = new ArrayList<>();
                            // Two passes over the same discussion: pass 0 reads "messages" and
                            // pass 1 reads "replies". The pass number is stored as the isReply
                            // flag "0" or "1".
                            for (int isReply = 0; isReply < 2; isReply++) {
                                for (DataSnapshot snapshot : discussion.child(isReply == 0 ? "messages" : "replies").getChildren()) {
                                    ModuleChatDataBean bean = snapshot.getValue(ModuleChatDataBean.class);
                                    if (!uid.equals(bean.getSenderId())) {
                                        // The snapshot key and the module's firebase id are copied
                                        // onto each bean to tie the stored row to its message and
                                        // its discussion.
                                        bean.setKeyId(snapshot.getKey());
                                        bean.setFirebaseId(module.getFirebaseId());
                                        bean.setStatus("0");
                                        bean.setIsReply(String.valueOf(isReply));
                                        unread.add(bean);
                                    }
                                }
                            }
                            // One insert per module, made even when the list is empty.
                            garvezoDatabaseHandler.insertNewReceivedModuleChatData(unread);
                        }

                        // A cancelled read stores nothing for that module and is not retried in
                        // this run.
                        @Override
                        public void onCancelled(DatabaseError error) {
                        }
                    });
        }
    }

    /** Moves the pull time only when rows were written, so an empty pull is retried from the same point. */
    private void advance(String pulledTimeKey, long inserted) {
        if (inserted > 0) {
            editSharedPreferences.putString(pulledTimeKey, GarvezoUtil.getUnixTime()).commit();
        }
    }

    /**
     * An empty list returns 0 without touching the database or the pull time. withPercent is true
     * for HTML and SCORM scores and false for quiz scores. The returned count adds to the training
     * total.
     */
    private long scores(String pulledTimeKey, List<HTMLScoreInfoDataBean> scoreList, boolean withPercent) {
        if (scoreList.isEmpty()) {
            return 0;
        }
        long inserted = withPercent ? garvezoDatabaseHandler.insertHTMLTrainingPointsWithPercent(scoreList)
                : garvezoDatabaseHandler.insertHTMLTrainingPoints(scoreList);
        advance(pulledTimeKey, inserted);
        return inserted;
    }

    /**
     * For example, "DATA_PROCESS_DOCS_RESPONSE" becomes
     * "garmevo.garvezo.intent.action.DATA_PROCESS_DOCS_RESPONSE". Success is 1 when rows were
     * written and 0 for none or failure, and the default category is added to the intent.
     */
    private void notification(String action, int success) {
        Intent intent = new Intent();
        intent.setAction("garmevo.garvezo.intent.action." + action);
        intent.putExtra("Success", success);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(intent);
    }
}
