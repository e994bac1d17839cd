/*
 * Pushes data saved offline to the server in a background job and then watches instant-alert
 * channels for new messages. onHandleWork goes ahead only when the device is online and a user id
 * is stored. It loads the static cookie and CSRF token, builds the database handler and the S3
 * client, and checks the session with a profile call, logging in again on 401 or 403.
 * setAllPendingData then uploads report files to S3, followed by form, account, module-content and
 * chat records, and marks local rows by each server reply. Several uploads broadcast an outbox
 * intent once the server answers. Afterwards, Firebase listeners on unmuted alerts store new
 * exception messages and post a notification.
 */
package garmevo.infogeonlib.Activity;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.StrictMode;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;

import garmevo.infogeonlib.DatabaseHandler.GarvezoDatabaseHandler;
import garmevo.infogeonlib.POJO.AccountPendingBean;
import garmevo.infogeonlib.POJO.ContentPendingJsonBean;
import garmevo.infogeonlib.POJO.InstantAlertBean;
import garmevo.infogeonlib.POJO.InstantAlertDataBean;
import garmevo.infogeonlib.POJO.ModuleChatDataBean;
import garmevo.infogeonlib.POJO.PeriodicDoneReportDetailsBean;
import garmevo.infogeonlib.POJO.PulseCheckCreatedQuestionBean;
import garmevo.infogeonlib.POJO.RespondQuestionBean;
import garmevo.infogeonlib.POJO.WebformReportDataBean;
import garmevo.infogeonlib.POJO.WebformReportDataJSON;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.Util.GarvezoUtil;
import garmevo.infogeonlib.Util.JSONUtil;
import garmevo.infogeonlib.WebServices.WebServiceUtil;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * onHandleWork runs on the worker thread that JobIntentService provides, so the blocking HTTP and
 * S3 calls below run off the main thread. The Firebase Storage photo upload and the instant-alert
 * listener setup are posted back to the main looper.
 */
public class JobIntentConnectionService extends JobIntentService
{
    private static final String IS_UPLOADED = "0";
    /**
     * Every enqueue for this service uses this one id, since JobIntentService expects the same job
     * id each time work is enqueued for the same service class.
     */
    static final int JOB_ID = 1000;


    /**
     * Channel id used by sendNotification on Android O and later; the label passed to
     * sendNotification becomes the channel name.
     */
    static String NOTIFICATION_CHANNEL_ID="22";
    /**
     * Static, so it survives between runs in the same process. getAllInstantNotifications adds one
     * per unmuted alert, and sendNotification posts under whatever value it holds at that moment,
     * so notifications sharing an id replace each other. For example, starting at 22, two unmuted
     * alerts move it to 24.
     */
    static int NOTIFICATION_ID = 22;
    /**
     * Editor on the "garvezo" preferences. LoginBackground writes the new token, cookie and login
     * flag through it after a successful re-login.
     */
    SharedPreferences.Editor editSharedPreferences;
    /**
     * Path suffix read from string resources in onHandleWork and appended to the base address in
     * LoginBackground for the password login.
     */
    private String compnay_login_url = "";
    /**
     * Path suffix read from string resources in onHandleWork; LoginBackground uses it for the
     * email-only login when "isAmznUser" is set.
     */
    private String amazon_login_url = "";
    /**
     * GUIDs gathered while the pulse-check JSON is built. The AsyncTask callbacks use them to mark
     * the same rows as uploaded. New lists are created on every online run in onHandleWork and are
     * not cleared between builds within a run.
     */
    java.util.List<String> pulseCheckQuestionGuid, pulseCheckAnswerRespondedGuid;
    /**
     * Read from preferences in onHandleWork, with "" as the default; LoginBackground is attempted
     * only when both this and userPassword are non-empty.
     */
    private String userEmail;
    /**
     * Sent only by the password login path; the email-only login does not use it, although
     * getUserData still requires it to be non-empty.
     */
    private String userPassword;
    private SharedPreferences sharedPreferences;
    /**
     * Static so every method and each anonymous AsyncTask sends the same session. It is set from
     * GarvezoUtil.getCookieToken at the start of each online run and replaced by LoginBackground
     * after a re-login.
     */
    private static String cookie;
    /**
     * CSRF token sent as the X-CSRF-Token header on every POST; it follows the same lifecycle as
     * cookie.
     */
    private static String token;
    /**
     * sids of reports currently inside uploadReportJSONToServer, each mapped to itself.
     * setReportDataSynchronise skips any sid found here, so a report is not sent twice at once.
     * For example, while sid 7 uploads the map holds {7=7}, and a pass that meets sid 7 leaves it
     * alone. The entry is removed at the end of the upload whatever the outcome.
     */
    public static  HashMap<Integer,Integer> subMaps=new HashMap<Integer, Integer>();

    /**
     * Stores the caller's context in the static ctx before enqueuing. sendNotification builds its
     * launch intent and PendingIntent from ctx, so this must have run in the process before any
     * alert notification is posted.
     */
    public static void start(Context context)
    {
        ctx = context;
        Intent intent = new Intent(context, JobIntentConnectionService.class);
        enqueueWork(context, intent);
    }

    /**
     * Wraps the JobIntentService enqueue with this class and JOB_ID so callers only pass the
     * intent.
     */
    private static void enqueueWork(Context context, Intent intent)
    {
        enqueueWork(context, JobIntentConnectionService.class, JOB_ID, intent);
    }

    /**
     * Entry point for each enqueued intent. The order matters: preferences, session, database
     * handler and S3 client must all be ready before getUserData starts the uploads, and the alert
     * listeners are registered only after those synchronous uploads return.
     */
    @Override
    protected void onHandleWork(@NonNull Intent intent)
    {

        try {
            Log.v("SRV", "Internet Connection: Called");
            // Mode 0 is Context.MODE_PRIVATE; every key read below and in the upload methods comes
            // from this one preferences file.
            sharedPreferences = getSharedPreferences("garvezo", 0);
            editSharedPreferences = sharedPreferences.edit();

            try {
                // Missing keys give empty strings, which makes getUserData skip the re-login path.
                userEmail = sharedPreferences.getString("username", "");
                userPassword = sharedPreferences.getString("password", "");
            }catch (Exception e){
                e.printStackTrace();
            }

        }catch (Exception e){
                e.printStackTrace();
        }

        // An empty uid means no user is logged in, and the check below then skips the whole run.
        String useridString = sharedPreferences.getString("uid", "");
        compnay_login_url=getResources().getString(R.string.login_url);
        amazon_login_url=getResources().getString(R.string.reset_login_url);
        // A failure here is only logged, so storage may stay null and a later chat photo upload
        // would fail inside its own try.
        try {
            //initialising the connection to firebase storage
            storage = FirebaseStorage.getInstance();
            // reset the VM policy to one without any checks
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
        }catch (Exception e){
            e.printStackTrace();
        }

        // Both an online device and a stored uid are required; otherwise nothing is uploaded and
        // no alert listener is attached.
        if (GarvezoUtil.isOnline(this) && !useridString.equals("")) {
            // The map keys "Cookie" and "token" match the keys LoginBackground writes into
            // preferences after a re-login.
            HashMap<String,String> cookieTokenMap=GarvezoUtil.getCookieToken(this);
            cookie=cookieTokenMap.get("Cookie");
            token=cookieTokenMap.get("token");

            // Created here and used by every upload and alert method, so none of them may be
            // called before this point.
            garvezoDatabaseHandler = new GarvezoDatabaseHandler(this);
            // Fresh lists on each run, so GUIDs from an earlier run are never marked a second
            // time.
            pulseCheckQuestionGuid = new ArrayList<>();
            pulseCheckAnswerRespondedGuid = new ArrayList<>();
            // Builds amazonS3, which the report file uploads need before getUserData reaches them.
            credentialsProvider();
            //checking the session and uploading the pending local data
            getUserData();
            // Runs whether or not the session check succeeded, since it only reads local data and
            // Firebase.
            getAllInstantNotifications();
        }else{
            Log.v("SR", "Internet Connection: From Wifi Not Present");
        }
    }

    /**
     * upload each pending report that is not already being uploaded
     */
    private void setReportDataSynchronise(List<WebformReportDataJSON> reportDataAsyncLoader)
    {
        // An empty list does nothing; each report is tried in its own try, so one failure does not
        // stop the rest.
        if (reportDataAsyncLoader.size() > 0) {
            for (int i = 0; i < reportDataAsyncLoader.size(); i++) {
                try {
                    // The media fields are loaded before the in-progress check, so they are read
                    // even for a report that is then skipped.
                    List<PeriodicDoneReportDetailsBean> list = getReportDetailsData(reportDataAsyncLoader.get(i).getSid());
                    // A sid already in subMaps is being uploaded elsewhere and is left for that
                    // upload to finish.
                    if(subMaps.get(reportDataAsyncLoader.get(i).getSid())==null){
                        // Passes the stored full JSON, nid, media fields, sid and location; the
                        // upload writes its outcome to the database itself and returns nothing.
                        uploadReportJSONToServer(reportDataAsyncLoader.get(i).getFullJson(), String.valueOf(reportDataAsyncLoader.get(i).getNid()), list, reportDataAsyncLoader.get(i).getSid(), reportDataAsyncLoader.get(i).getLatitude(), reportDataAsyncLoader.get(i).getLongitude());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * all data to be upload to server(web form reports, accounts, module content, chat messages)
     */
    private void setAllPendingData()
    {
        // The outer catch swallows anything that escapes, so one failing category never crashes
        // the job; the account groups also each have their own try.
        try {

            //for web form reports
            {
                // Only reports whose stored status is "0" come back here.
                List<WebformReportDataJSON> reportDataAsyncLoader = this.getJSONReportList();
                System.out.println("JSON List size:" + reportDataAsyncLoader.size());
                // The size check repeats the one inside setReportDataSynchronise, so an empty list
                // makes no call at all.
                if (reportDataAsyncLoader.size() > 0) {
                    this.setReportDataSynchronise(reportDataAsyncLoader);
                }
            }

            //for uploading pending account data
            try {
                List<AccountPendingBean> accountList = garvezoDatabaseHandler.getAllPendingAccount();
                for (AccountPendingBean accountPendingBean : accountList) {
                    // A row marked "2" received result "2" from the server in uploadAccountData
                    // earlier, so it is not sent again.
                    if (!accountPendingBean.getUpload_status().equals("2")) {
                        uploadAccountData(accountPendingBean.getJson(), accountPendingBean.getId());
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }

            try {
                // Each pending address is sent separately; uploadAddressData reads the reply and
                // updates the rows itself.
                List<AccountPendingBean> addressList = garvezoDatabaseHandler.getAllPendingAccountAddress();
                for (AccountPendingBean accountPendingBean : addressList) {
                    uploadAddressData(accountPendingBean.getJson(), accountPendingBean.getId());
                }
            }catch (Exception e){
                e.printStackTrace();
            }

            try {
                // Profile rows are keyed by guid rather than id; a row is removed only when the
                // server answers result "1".
                List<AccountPendingBean> profileList = garvezoDatabaseHandler.getAllPendingAccountProfile();
                for (AccountPendingBean accountPendingBean : profileList) {
                    uploadAccountProfileData(accountPendingBean.getJson(), accountPendingBean.getGuid());
                }
            }catch (Exception e){
                e.printStackTrace();
            }

            try {
                // Pending deletions are sent one by one with their id converted to a string.
                List<AccountPendingBean> accountDeleteList = garvezoDatabaseHandler.getAllPendingAccountDelete();
                for (AccountPendingBean accountPendingBean : accountDeleteList) {
                    uploadDeletedData(accountPendingBean.getJson(), String.valueOf(accountPendingBean.getId()));
                    System.out.println("deleted account");
                }
            }catch (Exception e1){
                e1.printStackTrace();
            }

            //uploading modules feedback to server
            getPendingModuleFeedbackJson();

            //uploading modules points to server
            getPendingModulePointsJson();

            //uploading modules docs metrics to server
            getPendingDocumentMetricsJson();

            //uploading modules quiz to server
            getPendingModuleQuizJson();

            // Unlike the other content types, SCORM records go one request per record.
            getPendingModuleScormJson();


            // Chat messages go last; photo messages finish asynchronously on the main thread after
            // this method returns.
            pendingChatListUploaded();

        }catch (Exception e){
        }

    }

    /**
     * get the photo, voice and video file info related to particular report
     *
     * @param sid
     */
    private List<PeriodicDoneReportDetailsBean> getReportDetailsData(int sid)
    {
        // "" is passed as the second filter, and every stored field of the submission comes back.
        List<WebformReportDataBean> reportData = garvezoDatabaseHandler.getSubmittedReportDetails(String.valueOf(sid), "");

        List<PeriodicDoneReportDetailsBean> periodicDoneReportDetailsBeanList = new ArrayList<>();
        PeriodicDoneReportDetailsBean periodicDoneReportDetailsBean;
        for(WebformReportDataBean element : reportData){
            // Only media fields are kept, matched case-insensitively. For example, a report with a
            // text field, a photo and a voice note yields two beans; a report with no media yields
            // an empty list, and the upload then sends the JSON as stored.
            if(element.getFieldType().equalsIgnoreCase("photo") || element.getFieldType().equalsIgnoreCase("voice") || element.getFieldType().equalsIgnoreCase("video")) {
                periodicDoneReportDetailsBean = new PeriodicDoneReportDetailsBean();
                periodicDoneReportDetailsBean.setFieldId(element.getFieldId());
                periodicDoneReportDetailsBean.setFieldValue(element.getFieldValue());
                periodicDoneReportDetailsBean.setFieldType(element.getFieldType());
                periodicDoneReportDetailsBeanList.add(periodicDoneReportDetailsBean);
            }
        }
        return periodicDoneReportDetailsBeanList;
    }


    /**
     * get the data related to pulse check that is to be uploaded to server
     */
    private JSONObject uploadPulseCheckRespond()
    {
        // Returns null when nothing is pending or when an exception occurs, so callers must check
        // for null before sending.
        JSONObject uploadRespond = null;
        try {
            // "" is passed as the filter argument to the database query.
            List<RespondQuestionBean> list = garvezoDatabaseHandler.getPulseCheckUploadRespondDataToUploadToServer("");
            if (list.size() > 0) {
                uploadRespond = new JSONObject();
                JSONArray responseArray = new JSONArray();
                for (RespondQuestionBean respondQuestionBean : list) {
                    JSONObject singleResponse = new JSONObject();
                    // Each GUID is recorded as the JSON is built; uploadAnswersToServer later
                    // marks exactly these GUIDs once the server answers 200.
                    pulseCheckAnswerRespondedGuid.add(respondQuestionBean.getGuid());
                    System.out.println("pulse to updated>>>" + respondQuestionBean.getGuid());

                    singleResponse.put("guid", respondQuestionBean.getGuid());
                    singleResponse.put("created_time", respondQuestionBean.getSubmittedTime());
                    singleResponse.put("answer", respondQuestionBean.getAnsweredValue());
                    responseArray.put(singleResponse);
                }
                // Result shape: {"data":[{"guid":..,"created_time":..,"answer":..}, ...]}.
                uploadRespond.put("data", responseArray);
            }
        } catch (Exception e) {
            e.printStackTrace();
            tracker.send(new HitBuilders.ExceptionBuilder()
                    .setDescription(new StandardExceptionParser(getApplicationContext(), null).getDescription(Thread.currentThread().getName(), e))
                    .setFatal(false)
                    .build());
        }
        return uploadRespond;
    }

    /**
     * to get the questions data created offline that to be uploaded to server
     */
    private JSONObject uploadPulseCheckQuestion()
    {
        // Returns null when no question has status "0" or when building fails; otherwise
        // {"data":[...]} with one object per question.
        JSONObject allQuestions = null;
        try {
            // "0" selects questions not yet uploaded; uploadQuestionToServer changes their state
            // through updatePulseCheckQuestionData after a successful send.
            List<PulseCheckCreatedQuestionBean> list = garvezoDatabaseHandler.getPulseCheckQuestion("0");
            if (list.size() > 0) {
                allQuestions = new JSONObject();
                JSONArray questionArray = new JSONArray();
                for (PulseCheckCreatedQuestionBean pulseCheckCreatedQuestionBean : list) {
                    JSONObject singleQuestion = new JSONObject();
                    // These GUIDs are the ones marked after a 200 reply, so the list must be
                    // filled before uploadQuestionToServer runs.
                    pulseCheckQuestionGuid.add(pulseCheckCreatedQuestionBean.getGuid());

                    singleQuestion.put("guid", pulseCheckCreatedQuestionBean.getGuid());
                    singleQuestion.put("assigned_group", pulseCheckCreatedQuestionBean.getAssignedGroup());
                    singleQuestion.put("question", pulseCheckCreatedQuestionBean.getQuestionTitle());
                    singleQuestion.put("question_type", pulseCheckCreatedQuestionBean.getQuestionType());
                    singleQuestion.put("created_time", pulseCheckCreatedQuestionBean.getCreatedDate());
                    questionArray.put(singleQuestion);
                }
                allQuestions.put("data", questionArray);
            }
        } catch (Exception e) {
            e.printStackTrace();
            tracker.send(new HitBuilders.ExceptionBuilder()
                    .setDescription(new StandardExceptionParser(getApplicationContext(), null).getDescription(Thread.currentThread().getName(), e))
                    .setFatal(false)
                    .build());
        }
        return allQuestions;
    }

    /**
     * upload the pulse check question created by user offline to server
     *
     * @param questionJsonObject
     */
    private void uploadQuestionToServer(final JSONObject questionJsonObject)
    {
        // The POST runs in doInBackground and the database marking runs in onPostExecute on the
        // main thread. Failure is signalled by an empty string rather than an exception.
        new AsyncTask<Void, Void, String>()
        {
            @Override
            protected String doInBackground(Void... voids)
            {
                String uploadStatus = "";
                try {
                    HttpClient httpClient1 = new DefaultHttpClient();
                    HttpPost post = new HttpPost("https://apps.company.example/infocapture/pulse_check/add_questions");

                    StringEntity se = new StringEntity(questionJsonObject.toString());
                    se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
                    post.setEntity(se);
                    post.setHeader("X-CSRF-Token", token);
                    post.setHeader("Cookie", cookie);
                    HttpResponse response = httpClient1.execute(post);
                    String responseString = EntityUtils.toString(response.getEntity()).trim();
                    String responseCode = String.valueOf(response.getStatusLine().getStatusCode());
                    // Only HTTP 200 counts; the response body is read but not inspected, and any
                    // other code or any exception leaves the result empty.
                    if (responseCode.equalsIgnoreCase("200")) {
                        uploadStatus = "TRUE";

                    } else {
                        uploadStatus = "";
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    tracker.send(new HitBuilders.ExceptionBuilder()
                            .setDescription(new StandardExceptionParser(getApplicationContext(), null).getDescription(Thread.currentThread().getName(), e))
                            .setFatal(false)
                            .build());
                }
                return uploadStatus;

            }

            @SuppressWarnings("deprecation")
            @Override
            protected void onPostExecute(String result)
            {
                // On success every GUID in pulseCheckQuestionGuid is marked, including any added
                // by other builds in the same run.
                if (!result.isEmpty()) {
                    // mark the uploaded pulse-check questions in local database
                    for (String element : pulseCheckQuestionGuid) {
                        garvezoDatabaseHandler.updatePulseCheckQuestionData(element);
                    }

                }
            }
        }.execute(null, null, null);
    }

    /**
     * upload the answer to question offline to server
     *
     * @param answerJsonObject
     */
    private void uploadAnswersToServer(final JSONObject answerJsonObject)
    {
        // Same two-step pattern as uploadQuestionToServer, except that on success the answers are
        // marked in one batch call.
        new AsyncTask<Void, Void, String>()
        {
            @Override
            protected String doInBackground(Void... voids)
            {
                String uploadStatus = "";
                try {
                    HttpClient httpClient1 = new DefaultHttpClient();
                    HttpPost post = new HttpPost("https://apps.company.example/infocapture/pulse_check/store_answers");

                    StringEntity se = new StringEntity(answerJsonObject.toString());
                    se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
                    post.setEntity(se);
                    post.setHeader("X-CSRF-Token", token);
                    post.setHeader("Cookie", cookie);
                    HttpResponse response = httpClient1.execute(post);
                    String responseString = EntityUtils.toString(response.getEntity()).trim();
                    String responseCode = String.valueOf(response.getStatusLine().getStatusCode());
                    System.out.println("pilse >>>response>>>" + responseString);
                    System.out.println("response code>>>" + responseCode);
                    // Only the status code decides success; the body is printed but not parsed.
                    if (responseCode.equalsIgnoreCase("200")) {
                        uploadStatus = "TRUE";

                    } else {
                        uploadStatus = "";
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    tracker.send(new HitBuilders.ExceptionBuilder()
                            .setDescription(new StandardExceptionParser(getApplicationContext(), null).getDescription(Thread.currentThread().getName(), e))
                            .setFatal(false)
                            .build());
                }
                return uploadStatus;

            }

            @SuppressWarnings("deprecation")
            @Override
            protected void onPostExecute(String result)
            {
                // An empty result (non-200 or exception) leaves every answer pending for the next
                // run.
                if (!result.isEmpty()) {
                    try {
                        // mark the uploaded pulse-check answers in local database
                        List<RespondQuestionBean> list = new ArrayList<>();

                        for (String element : pulseCheckAnswerRespondedGuid) {
                            RespondQuestionBean respondQuestionBean = new RespondQuestionBean();
                            respondQuestionBean.setGuid(element);
                            list.add(respondQuestionBean);
                            System.out.println("pulse updated>>>" + element);
                        }

                        garvezoDatabaseHandler.updatePulseCheckUploadRespondDataStatus(list);
                    } catch (Exception e) {
                        e.printStackTrace();
                        tracker.send(new HitBuilders.ExceptionBuilder()
                                .setDescription(new StandardExceptionParser(getApplicationContext(), null).getDescription(Thread.currentThread().getName(), e))
                                .setFatal(false)
                                .build());
                    }
                }
            }
        }.execute(null, null, null);
    }

    /**
     * getting offline saved report data to upload to server
     */
    private List<WebformReportDataJSON> getJSONReportList()
    {
        // Status "0" selects reports still waiting to be sent; uploadReportJSONToServer later sets
        // the status to "1", "-1" or "-2" from the server reply.
        List<WebformReportDataJSON> webformReportData = garvezoDatabaseHandler.retrieveWebfromReportDataJSON("0");
        return webformReportData;
    }

    /**
     * S3 client created by setAmazonS3Client during onHandleWork; every report file upload goes
     * through it.
     */
    AmazonS3 amazonS3;
    Tracker tracker;
    /**
     * Set in onHandleWork and used by offlinePhotoChatUpload to build the chat image storage
     * reference.
     */
    FirebaseStorage storage;

    /**
     * offline saved report data jsonobject to upload to server
     *
     * @param JsonData
     * @param nid
     * @param imageFields
     */
    private void uploadReportJSONToServer(final String JsonData, final String nid, final List<PeriodicDoneReportDetailsBean> imageFields, final int sid, String latitude, String longitude)
    {
            // Order of work: mark the sid in progress, upload each media file to S3 and register
            // its name with the server to get a file id, then write that id into the field. Only
            // when every field succeeded is the rebuilt report posted, and the reply decides the
            // stored status.
            try {
                JSONObject result;
                String status="FALSE",nid_result="0",message="";
                // Registered before any network work, so a concurrent pass skips this sid; the
                // removal at the end runs outside this try, so it happens even when the upload
                // throws.
                subMaps.put(sid,sid);

                // uid goes into the generated file names; cmid forms the folder part of the S3
                // key.
                String uid = sharedPreferences.getString("uid", "");
                String field_value;
                String cmid=sharedPreferences.getString("cmid","");

                // Maps field id to an S3 file name already recorded for this sid and nid. Fields
                // found here skip the S3 upload and only register that name again, so a retry
                // after a partial failure reuses files already stored.
                HashMap<Integer,String> uploadedFileInfoHashMap=garvezoDatabaseHandler.getUploadedFileInfo(String.valueOf(sid),nid);
                // The stored JSON must hold a "data" object with its own "data" object inside;
                // otherwise a cast or JSON exception sends the whole report to the catch and
                // nothing is posted.
                JSONObject jsonObject = (JSONObject) new JSONTokener(JsonData).nextValue();
                String SEP_FILES = "data";
                JSONObject jsonObjectData = (JSONObject) jsonObject.getJSONObject(SEP_FILES).getJSONObject("data");
                PeriodicDoneReportDetailsBean report_details;
                String replacementValue = "";
                // Set when any S3 put, or any server registration, fails for any field. A single
                // failure blocks the final POST, so the report stays at status "0" and is retried
                // on a later run.
                boolean hasFailure = false;
                for (final PeriodicDoneReportDetailsBean imageField : imageFields) {
                    //for videos
                    if (imageField.getFieldType().equalsIgnoreCase("video")) {
                        report_details = imageField;
                        field_value = report_details.getFieldValue();

                        // null here means no earlier run stored this field's file, so the file is
                        // uploaded now.
                        if(uploadedFileInfoHashMap.get(report_details.getFieldId())==null) {
                            String file_name_only = nid + "_" + String.valueOf(imageField.getFieldId());
                            // Name pattern: report-<uid>-<unix time>-<nid>_<field id>.mp4. For
                            // example, uid "15", nid "42" and field 9 give
                            // report-15-<time>-42_9.mp4.
                            final String file_name = ("report" + "-" + uid) + "-" + GarvezoUtil.getUnixTime() + "-" + file_name_only + ".mp4";

                            // With a null field value the File stays empty-pathed and does not
                            // exist, so the field is left as it is without setting hasFailure; a
                            // path to a missing file behaves the same way.
                            File VFile = new File("");
                            if (report_details.getFieldValue() != null) {
                                VFile = new File(report_details.getFieldValue());
                            }
                            String mResult = "";
                            if (VFile.exists()) {
                                System.out.println("mResult videooo>>>>>>>" + file_name);
                                // The S3 key is a fixed prefix, the stored cmid, "/checkin-files/"
                                // and the generated file name.
                                final String AWS_S3_FILE_PATH = "apps.company.example/" + cmid + "/checkin-files/" + file_name;

                                try {
                                    // Uploads the file at the field's stored path into the bucket
                                    // under that key; any exception marks the report as failed.
                                    PutObjectRequest por = new PutObjectRequest("example-bucket", AWS_S3_FILE_PATH, new File(field_value));
                                    amazonS3.putObject(por);
                                    mResult = "success";
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    mResult = "";
                                    hasFailure = true;
                                }

                                if (!mResult.equals("")) {
                                    // The name is recorded right after the S3 put and before
                                    // server registration, so if registration fails the next run
                                    // takes the else branch and does not upload the file again.
                                    garvezoDatabaseHandler.insertWebformUploadedFileData(nid, String.valueOf(sid), String.valueOf(imageField.getFieldId()), file_name);
                                    // Registers the S3 file name with the server under its type
                                    // "mp4" and reads the returned "fid"; an empty or "0" fid
                                    // counts as failure.
                                    String mResult_Server = WebServiceUtil.callFilePathUploadWebservice(file_name, "mp4", cookie, token);
                                    String server_fid = JSONUtil.parseJSONResponse(mResult_Server, "fid");
                                    if (!server_fid.isEmpty() && !server_fid.equals("0")) {
                                        replacementValue = server_fid;
                                        JSONArray fidArray = new JSONArray();
                                        fidArray.put(replacementValue);
                                        // Replaces the field's value in the form data with a
                                        // one-element array holding the server file id, e.g. field
                                        // 9 becomes "9": ["311"].
                                        jsonObjectData.put(String.valueOf(imageField.getFieldId()), fidArray);

                                    } else {
                                        hasFailure = true;
                                    }
                                }
                            }

                        }else{
                            // Retry path: the previously stored file name is registered again
                            // without touching S3.
                            String mResult_Server = WebServiceUtil.callFilePathUploadWebservice(uploadedFileInfoHashMap.get(report_details.getFieldId()), "mp4", cookie, token);
                            String server_fid = JSONUtil.parseJSONResponse(mResult_Server, "fid");
                            if (!server_fid.isEmpty() && !server_fid.equals("0")) {
                                replacementValue = server_fid;
                                JSONArray fidArray = new JSONArray();
                                fidArray.put(replacementValue);
                                jsonObjectData.put(String.valueOf(imageField.getFieldId()), fidArray);
                            }else {
                                hasFailure = true;
                            }
                        }
                    }
                    //for photos
                    else if (imageField.getFieldType().equalsIgnoreCase("photo")) {
                        report_details = imageField;
                        field_value = report_details.getFieldValue();
                        if(uploadedFileInfoHashMap.get(report_details.getFieldId())==null) {
                            String file_name_only = nid + "_" + String.valueOf(imageField.getFieldId());
                            // Same name pattern as the video branch, with a .png extension.
                            String file_name = ("report" + "-" + uid) + "-" + GarvezoUtil.getUnixTime() + "-" + file_name_only + ".png";

                            // Here the field value must be non-null; a null makes File throw and
                            // the whole report goes to the catch.
                            if (new File(report_details.getFieldValue()).exists()) {
                                GarvezoUtil.saveToInternalStorage(field_value);
                                final String AWS_S3_FILE_PATH = "apps.company.example/" + cmid + "/checkin-files/" + file_name;
                                String mResult = "";

                                try {
                                    PutObjectRequest por = new PutObjectRequest("example-bucket", AWS_S3_FILE_PATH, new File(field_value));
                                    amazonS3.putObject(por);
                                    mResult = "success";
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    mResult = "";
                                    hasFailure = true;
                                }

                                if (!mResult.equals("")) {
                                    // Stored before registration, for the same retry reason as the
                                    // video branch.
                                    garvezoDatabaseHandler.insertWebformUploadedFileData(nid, String.valueOf(sid), String.valueOf(imageField.getFieldId()), file_name);
                                    // Registered under type "png"; a reply without a usable fid
                                    // blocks the report.
                                    String mResult_Server = WebServiceUtil.callFilePathUploadWebservice(file_name, "png", cookie, token);
                                    String server_fid = JSONUtil.parseJSONResponse(mResult_Server, "fid");
                                    if (!server_fid.isEmpty() && !server_fid.equals("0")) {
                                        replacementValue = server_fid;
                                        JSONArray fidArray = new JSONArray();
                                        fidArray.put(replacementValue);
                                        jsonObjectData.put(String.valueOf(imageField.getFieldId()), fidArray);
                                    } else {
                                        hasFailure = true;
                                    }
                                }
                            }
                        }else{
                            // Retry path for photos: the stored name is registered again and the
                            // S3 upload is skipped.
                            String mResult_Server = WebServiceUtil.callFilePathUploadWebservice(uploadedFileInfoHashMap.get(report_details.getFieldId()), "png", cookie
                                    , token);
                            String server_fid = JSONUtil.parseJSONResponse(mResult_Server, "fid");
                            if (!server_fid.isEmpty() && !server_fid.equals("0")) {
                                replacementValue = server_fid;
                                JSONArray fidArray = new JSONArray();
                                fidArray.put(replacementValue);
                                jsonObjectData.put(String.valueOf(imageField.getFieldId()), fidArray);
                            }else {
                                hasFailure = true;
                            }
                        }
                    }
                    //for audio files
                    else if (imageField.getFieldType().equalsIgnoreCase("voice")) {
                        // Voice fields are keyed by the field id of imageField directly; the
                        // lookup is the same as the other types.
                        if(uploadedFileInfoHashMap.get(imageField.getFieldId())==null) {
                            field_value = imageField.getFieldValue();
                            // The field value is a base file name, not a path: the file lives at
                            // <external files>/<voice dir>/<nid>/<value>.mp3.
                            File voiceFile = new File(this.getExternalFilesDir(GarvezoUtil.VOICE_DIRECTORY_NAME) + File.separator+nid+File.separator + field_value + ".mp3");
                            String file_name_only = nid + "_" + String.valueOf(imageField.getFieldId());
                            String file_name = ("report" + "-" + uid) + "-" + GarvezoUtil.getUnixTime() + "-" + file_name_only + ".mp3";
                            final String AWS_S3_FILE_PATH = "apps.company.example/" + cmid + "/checkin-files/" + file_name;
                            String mResult = "";

                            // There is no exists check in this branch; any exception thrown by
                            // putObject sets hasFailure.
                            try {
                                PutObjectRequest por = new PutObjectRequest("example-bucket", AWS_S3_FILE_PATH, voiceFile);
                                amazonS3.putObject(por);
                                mResult = "success";
                            } catch (Exception e) {
                                e.printStackTrace();
                                mResult = "";
                                hasFailure = true;
                            }

                            if (!mResult.equals("")) {
                                garvezoDatabaseHandler.insertWebformUploadedFileData(nid, String.valueOf(sid), String.valueOf(imageField.getFieldId()), file_name);
                                // Registered under type "mp3"; the fid handling matches the photo
                                // and video branches.
                                String mResult_Server = WebServiceUtil.callFilePathUploadWebservice(file_name, "mp3", cookie, token);
                                String server_fid = JSONUtil.parseJSONResponse(mResult_Server, "fid");
                                if (!server_fid.isEmpty() && !server_fid.equals("0")) {
                                    replacementValue = server_fid;
                                    JSONArray fidArray = new JSONArray();
                                    fidArray.put(replacementValue);
                                    jsonObjectData.put(String.valueOf(imageField.getFieldId()), fidArray);
                                } else {
                                    hasFailure = true;
                                }
                            }

                        }else{
                            // Retry path for voice: the stored name is registered again under
                            // "mp3".
                            String mResult_Server = WebServiceUtil.callFilePathUploadWebservice(uploadedFileInfoHashMap.get(imageField.getFieldId()), "mp3", cookie, token);
                            String server_fid = JSONUtil.parseJSONResponse(mResult_Server, "fid");
                            if (!server_fid.isEmpty() && !server_fid.equals("0")) {
                                replacementValue = server_fid;
                                JSONArray fidArray = new JSONArray();
                                fidArray.put(replacementValue);
                                jsonObjectData.put(String.valueOf(imageField.getFieldId()), fidArray);
                            }else {
                                hasFailure = true;
                            }
                        }
                    }
                }

                // Reached only when every media field either succeeded or was skipped without
                // error.
                if (hasFailure == false) {

                    // Body shape: {"data":{"location":{..},"data":<form
                    // fields>,"nid","guid","due_date","cust_guid"[,"code_data"][,"points_data"]}}.
                    // A missing guid, due_date or cust_guid throws and the report stays pending.
                    JSONObject filesJsonObject = new JSONObject();
                    JSONObject locationObject = new JSONObject();
                    locationObject.put("longitude", longitude);
                    locationObject.put("latitude", latitude);
                    filesJsonObject.put("location", locationObject);
                    filesJsonObject.put("data", jsonObjectData);
                    filesJsonObject.put("nid", nid);
                    filesJsonObject.put("guid", jsonObject.getJSONObject(SEP_FILES).getString("guid"));
                    filesJsonObject.put("due_date", jsonObject.getJSONObject(SEP_FILES).getString("due_date"));
                    filesJsonObject.put("cust_guid", jsonObject.getJSONObject(SEP_FILES).getString("cust_guid"));
                    // Copied only when present in the stored JSON, so older records without these
                    // arrays still upload.
                    if(jsonObject.getJSONObject(SEP_FILES).has("code_data")){
                        filesJsonObject.put("code_data",jsonObject.getJSONObject(SEP_FILES).getJSONArray("code_data"));
                    }
                    if(jsonObject.getJSONObject(SEP_FILES).has("points_data")){
                        filesJsonObject.put("points_data",jsonObject.getJSONObject(SEP_FILES).getJSONArray("points_data"));
                    }

                    JSONObject finalJsonObject = new JSONObject();
                    finalJsonObject.put(SEP_FILES, filesJsonObject);

                    HttpClient httpClient = new DefaultHttpClient();
                    // The form fields now hold server file ids in place of local paths for every
                    // uploaded media field.
                    HttpPost httpPost = new HttpPost("https://apps.company.example/infocapture/infoform_upload/retrieve");
                    StringEntity params;

                    params = new StringEntity(finalJsonObject.toString());
                    params.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
                    httpPost.setEntity(params);
                    httpPost.setHeader("X-CSRF-Token", token);
                    httpPost.setHeader("Cookie", cookie);
                    HttpResponse returnResponse = httpClient.execute(httpPost);

                    String responseString = EntityUtils.toString(returnResponse.getEntity()).trim();
                    System.out.println("Response message: " + responseString);
                    // The status code is read but not used; the outcome is decided from the body's
                    // "status" and "sid".
                    String responseCode = String.valueOf(returnResponse.getStatusLine().getStatusCode());
                    // A reply that is not JSON, or lacks "status" or "sid", goes to the catch
                    // below: nothing is stored and the report is sent again on the next run.
                    try {
                        result  = new JSONObject(responseString);
                        status = result.getString("status");
                        nid_result=result.getString("sid");
                        message=result.optString("data");
                    }catch (Exception e){
                        throw e;
                    }

                    // Outcomes: "true" with a sid other than "-1" sets status "1"; "false" with
                    // "-1" sets "-1" and stores the "data" message; "false" with "-2" sets "-2".
                    // Any other pair leaves the status at "0". For example,
                    // {"status":"true","sid":"885"} gives status "1" and server sid 885.
                    if (status.equalsIgnoreCase("true") && !nid_result.equals("-1")) {
                        garvezoDatabaseHandler.updateWebfromReportDataJSONDuplicate(String.valueOf(sid), "1", "");
                    }else if(status.equalsIgnoreCase("false") && nid_result.equals("-1")) {
                        garvezoDatabaseHandler.updateWebfromReportDataJSONDuplicate(String.valueOf(sid), "-1", message);
                    }else if(status.equalsIgnoreCase("false") && nid_result.equals("-2")) {
                        garvezoDatabaseHandler.updateWebfromReportDataJSONDuplicate(String.valueOf(sid), "-2","");
                    }

                    // The server sid is stored whatever the outcome.
                    garvezoDatabaseHandler.updateWebfromReportDataServerSid(String.valueOf(sid),nid_result);
                    // Broadcast whatever the outcome above, once the server has replied with a
                    // parsable body.
                    outboxNotificationAction(1);

                }
            } catch (Exception e) {
                e.printStackTrace();
                if (tracker != null)
                tracker.send(new HitBuilders.ExceptionBuilder()
                        .setDescription(new StandardExceptionParser(getApplicationContext(), null).getDescription(Thread.currentThread().getName(), e))
                        .setFatal(false)
                        .build());
            }

        try{
            // Frees the sid whether the upload finished, failed or never posted, so a later pass
            // can try it again.
            subMaps.remove(sid);
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Posts one pending account JSON. The reply's "result" decides the local update; a non-200
     * code, an exception or a body without "result" all count as "FALSE".
     */
    private void uploadAccountData(String jsonString, final int id)
    {
        String responseResult;

        try {
            HttpClient httpClient1 = new DefaultHttpClient();
            HttpPost post = new HttpPost("https://apps.company.example/infocapture/add_accounts/upload");

            StringEntity se = new StringEntity(jsonString);
            se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
            post.setEntity(se);
            post.setHeader("X-CSRF-Token", token);
            post.setHeader("Cookie", cookie);
            HttpResponse response = httpClient1.execute(post);
            String responseString = EntityUtils.toString(response.getEntity()).trim();
            System.out.println("Response message: " + responseString);
            String responseCode = String.valueOf(response.getStatusLine().getStatusCode());
            if (responseCode.equalsIgnoreCase("200")) {
                System.out.println("Response message: " + responseString);
                JSONObject jsonObject = new JSONObject(responseString);
                // getString already returns a String; a missing "result" key throws and falls into
                // "FALSE".
                responseResult = jsonObject.getString("result").toString();
            } else {
                responseResult = "FALSE";
            }

        } catch (Exception e) {
            e.printStackTrace();
            responseResult = "FALSE";
        }

        try {
            // equalsIgnoreCase also treats a literal "false" result as a failure.
            if (!responseResult.equalsIgnoreCase("FALSE")) {
                // "1" means accepted: the pending row is deleted and the account's upload status
                // set to "0". "2" keeps the pending row but marks it "2", so setAllPendingData
                // skips it from then on, and sets the account status to "1".
                if (responseResult.equals("1")) {
                    garvezoDatabaseHandler.deletePendingAccountData(String.valueOf(id));
                    garvezoDatabaseHandler.updateAccountUploadStatus(String.valueOf(id), "0");
                } else if (responseResult.equals("2")) {
                    garvezoDatabaseHandler.updatePendingAccountUploadStatus(String.valueOf(id), "2");
                    garvezoDatabaseHandler.updateAccountUploadStatus(String.valueOf(id), "1");
                }

                // Sent for any result other than "FALSE", including values that matched neither
                // branch.
                outboxNotificationAction(1);
            }
        }catch (Exception e){}
    }


    /**
     * Posts one pending address; its result doubles as the server id of the stored address.
     */
    private void uploadAddressData(String jsonString, final int id)
    {
        String responseResult;

        try {
            HttpClient httpClient1 = new DefaultHttpClient();
            HttpPost post = new HttpPost("https://apps.company.example/infocapture/add_accounts/address");

            StringEntity se = new StringEntity(jsonString);
            se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
            post.setEntity(se);
            post.setHeader("X-CSRF-Token", token);
            post.setHeader("Cookie", cookie);
            HttpResponse response = httpClient1.execute(post);
            String responseString = EntityUtils.toString(response.getEntity()).trim();
            System.out.println("Response message: " + responseString);
            String responseCode = String.valueOf(response.getStatusLine().getStatusCode());
            if (responseCode.equalsIgnoreCase("200")) {
                System.out.println("Response message: " + responseString);
                JSONObject jsonObject = new JSONObject(responseString);
                responseResult = jsonObject.getString("result").toString();
            } else {
                responseResult = "FALSE";
            }

        } catch (Exception e) {
            e.printStackTrace();
            responseResult = "FALSE";
        }

        try {

            if (!responseResult.equalsIgnoreCase("FALSE")) {
                // "-1" marks the pending account row "2" and the account status "1"; "0" changes
                // nothing. Any other value is taken as the new address id: the pending address row
                // is deleted and the local id replaced, e.g. result "517" becomes address id 517.
                if (responseResult.equals("-1")) {
                    garvezoDatabaseHandler.updatePendingAccountUploadStatus(String.valueOf(id), "2");
                    garvezoDatabaseHandler.updateAccountUploadStatus(String.valueOf(id), "1");
                } else if (!responseResult.equals("0")) {
                    garvezoDatabaseHandler.deletePendingAccountAddressData(String.valueOf(id));
                    garvezoDatabaseHandler.updateAccountAddressId(String.valueOf(id), responseResult);
                }
            }
        }catch (Exception e){}
    }


    /**
     * Posts one pending profile record, found by guid; no broadcast is sent for it.
     */
    private void uploadAccountProfileData(String jsonString, final String guid)
    {
        String responseResult;

        try {
            HttpClient httpClient1 = new DefaultHttpClient();
            HttpPost post = new HttpPost("https://apps.company.example/infocapture/accounts_field_data/upload");

            StringEntity se = new StringEntity(jsonString);
            se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
            post.setEntity(se);
            post.setHeader("X-CSRF-Token", token);
            post.setHeader("Cookie", cookie);
            HttpResponse response = httpClient1.execute(post);
            String responseString = EntityUtils.toString(response.getEntity()).trim();
            System.out.println("Response message: " + responseString);
            String responseCode = String.valueOf(response.getStatusLine().getStatusCode());
            if (responseCode.equalsIgnoreCase("200")) {
                System.out.println("Response message: " + responseString);
                JSONObject jsonObject = new JSONObject(responseString);
                responseResult = jsonObject.getString("result").toString();
            } else {
                responseResult = "FALSE";
            }

        } catch (Exception e) {
            e.printStackTrace();
            responseResult = "FALSE";
        }

        try {

            if (!responseResult.equalsIgnoreCase("FALSE")) {
                // Only "1" removes the pending row; any other result keeps it for the next run.
                if (responseResult.equals("1")) {
                    garvezoDatabaseHandler.deletePendingAccountProfileData(guid);
                }
            }
        }catch (Exception e){}

    }


    /**
     * Posts one pending account deletion; the id arrives already converted to a string.
     */
    private void uploadDeletedData(String jsonString, final String id)
    {
        String responseResult;

        try {
            HttpClient httpClient1 = new DefaultHttpClient();
            HttpPost post = new HttpPost("https://apps.company.example/infocapture/account_delete/upload");

            StringEntity se = new StringEntity(jsonString);
            se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
            post.setEntity(se);
            post.setHeader("X-CSRF-Token", token);
            post.setHeader("Cookie", cookie);
            HttpResponse response = httpClient1.execute(post);
            String responseString = EntityUtils.toString(response.getEntity()).trim();
            System.out.println("Response message: " + responseString);
            String responseCode = String.valueOf(response.getStatusLine().getStatusCode());
            if (responseCode.equalsIgnoreCase("200")) {
                System.out.println("Response message: " + responseString);
                JSONObject jsonObject = new JSONObject(responseString);
                responseResult = jsonObject.getString("result").toString();
            } else {
                responseResult = "FALSE";
            }

        } catch (Exception e) {
            e.printStackTrace();
            responseResult = "FALSE";
        }

        try {
            if (!responseResult.equalsIgnoreCase("FALSE")) {
                // Only "1" clears the pending deletion; other results leave it to be sent again.
                if (responseResult.equals("1")) {
                    garvezoDatabaseHandler.deletePendingAccountDeleteData(id);
                }
            }
        }catch (Exception e){}
    }

    /**
     * Decodes the image at path through its file descriptor. It returns null when the file cannot
     * be opened or decoded, and the stream is closed in finally on every path.
     */
    public Bitmap convertBitmap(String path)
    {

        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inDither = false;                     //Disable Dithering mode
        options.inPurgeable = true;                   //Tell to gc that whether it needs free memory, the Bitmap can be cleared
        options.inInputShareable = true;              //Which kind of reference will be used to recover the Bitmap data after being clear, when it will be used in the future
        // A 32 KB scratch buffer for the decoder.
        options.inTempStorage = new byte[32 * 1024];


        File file = new File(path);
        FileInputStream fs = null;
        try {
            fs = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        try {
            if (fs != null) bitmap = BitmapFactory.decodeFileDescriptor(fs.getFD(), null, options);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fs != null) {
                try {
                    fs.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }



    /**
     * Checks the session with a profile call, then branches on the static
     * WebServiceUtil.responseMessageCode, which the call just made is expected to set.
     */
    private void getUserData()
    {
        try {
            WebServiceUtil.callWebServicesUserProfile(cookie, token);
            // 200 starts the uploads straight away; other codes apart from 401 and 403, such as
            // 500, end the run with nothing uploaded.
            if (WebServiceUtil.responseMessageCode.equalsIgnoreCase("200")) {
                setAllPendingData();
            }else if (WebServiceUtil.responseMessageCode.equalsIgnoreCase("401") || WebServiceUtil.responseMessageCode.equalsIgnoreCase("403")) {
                System.out.println("session expired..");
                System.out.println("session expired");
                // With no stored credentials an expired session is left as it is, and nothing is
                // uploaded until a later run.
                if (!userEmail.isEmpty() && !userPassword.isEmpty()) {
                    LoginBackground();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Logs in again with the stored credentials; on success it stores the new session, refreshes
     * the static cookie and token, re-registers for push if it can, and then runs the uploads.
     */
    private void LoginBackground()
    {
        try {
            String login_url = "https://apps.company.example/infocapture/" + compnay_login_url;
            String amazon_url = "https://apps.company.example/infocapture/" + amazon_login_url;
            String login_response = "";

            // The default is true, so when the key was never stored the email-only login is used.
            if(sharedPreferences.getBoolean("isAmznUser",true)){
                login_response = WebServiceUtil.callWebserviceAmazonLoginUser(userEmail,amazon_url);
            }else {
                login_response = WebServiceUtil.callWebserviceLoginUser(userEmail, userPassword, login_url);
            }
            // Again read from the static code set by the login call above; any other code ends the
            // method without changing the session.
            if (WebServiceUtil.responseMessageCode.equalsIgnoreCase("200")) {
                String session_name = JSONUtil.parseJSONResponse(login_response, "session_name");
                String sessid = JSONUtil.parseJSONResponse(login_response, "sessid");
                // This local token hides the static field, which is why the static one is later
                // set through the class name.
                String token = JSONUtil.parseJSONResponse(login_response, "token");
                // Cookie header built as name=value; for example, session_name "S1" and sessid
                // "99" give "S1=99".
                String COOKIE_HEADER_KEY = session_name + "=" + sessid;
                String uid = getUserId(login_response, "uid");
                // A non-numeric or empty uid throws here, which ends the re-login before anything
                // is written to preferences.
                int user_user_id = Integer.parseInt(uid);
                editSharedPreferences.putString("token", token);
                editSharedPreferences.putString("Cookie", COOKIE_HEADER_KEY);
                editSharedPreferences.putBoolean("already_login", true);
                // commit writes synchronously, so the new session is stored; the upload below
                // sends the static cookie and token, so they take the new session too.
                editSharedPreferences.commit();
                cookie = COOKIE_HEADER_KEY;
                JobIntentConnectionService.token = token;
                // An empty registration id skips the push registration but still lets the uploads
                // run.
                String registration_id = sharedPreferences.getString("registration_id", "");
                if (!registration_id.isEmpty()) {
                    System.out.println("I have registration Id");
                    WebServiceUtil.callWebServicesTopushNotification(COOKIE_HEADER_KEY, token, "https://apps.company.example/infocapture/", registration_id);
                } else {
                    System.out.println("I don't have registration Id");
                    System.out.println("I don't have registration Id");
                }
                // Runs with the new static cookie and token, so every upload in this pass sends
                // the refreshed session.
                setAllPendingData();
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }



    /**
     * Reads from the "user" object of a login reply. For "uid" it returns that value; for "roles"
     * it returns "true" when any role value equals "Company Admin" ignoring case. Any other key, a
     * non-object reply or a JSON error gives "".
     */
    public String getUserId(String response, String user_key)
    {

        String user_uid = "";
        JSONObject JsonResponse = null;
        try {
            Object json = new JSONTokener(response).nextValue();
            if (json instanceof JSONObject) {
                JsonResponse = (JSONObject) json;
                // getJSONObject throws when "user" is missing, which the catch turns into the ""
                // result.
                JSONObject jsonObject1 = JsonResponse.getJSONObject("user");
                if (user_key.equalsIgnoreCase("uid")) {
                    user_uid = jsonObject1.getString(user_key);
                } else if (user_key.equalsIgnoreCase("roles")) {
                    JSONObject jsonObject2 = jsonObject1.getJSONObject(user_key);
                    Iterator<String> iter = jsonObject2.keys();
                    while (iter.hasNext()) {
                        String key = iter.next();
                        String value = jsonObject2.getString(key);
                        // For example, roles {"2":"authenticated","5":"company admin"} give
                        // "true"; without such a role the result stays "".
                        if (value.equalsIgnoreCase("Company Admin")) {
                            user_uid = "true";
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return user_uid;

    }



    /**
     * Gathers every pending content row of type "0" into one request. A row whose stored JSON does
     * not parse throws and skips the whole batch, and the empty catch hides this.
     */
    private void getPendingModuleFeedbackJson()
    {
        try {
            ArrayList<ContentPendingJsonBean> array_list = garvezoDatabaseHandler.getAllContentJsonByType("0","");
            JSONArray all_array = new JSONArray();
            for (int i = 0; i < array_list.size(); i++) {
                // Each stored string is parsed into an object so the array holds JSON objects, not
                // quoted strings.
                JSONObject singleObj = new JSONObject(array_list.get(i).getJson());
                all_array.put(singleObj);
            }
            if (array_list.size() > 0) {
                JSONObject jsonObject = new JSONObject();
                // Body shape: {"data":[<row 1>, <row 2>, ...]}.
                jsonObject.put("data", all_array);
                uploadModuleRatingJson(jsonObject, array_list);
            }
            System.out.println("module feedback json size >>>" + array_list.size());
        }catch (Exception e){}

    }

    /**
     * Shared pattern for feedback, points, metrics and quiz: HTTP 200 and a body "status" of
     * exactly "true" (case-sensitive) mark every row of the batch. Anything else leaves all of
     * them pending.
     */
    private void uploadModuleRatingJson(final JSONObject jsonObject, final ArrayList<ContentPendingJsonBean> contentList)
    {
        try {
            HttpClient httpClient1 = new DefaultHttpClient();
            HttpPost post = new HttpPost("https://apps.company.example/infocapture/module_feedback/upload");

            StringEntity se = new StringEntity(jsonObject.toString());
            se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
            post.setEntity(se);
            post.setHeader("X-CSRF-Token", token);
            post.setHeader("Cookie", cookie);
            HttpResponse response = httpClient1.execute(post);
            String responseString = EntityUtils.toString(response.getEntity()).trim();
            String responseCode = String.valueOf(response.getStatusLine().getStatusCode());
            String uploadStatus;
            System.out.println("module feedback >>>"+responseString);
            System.out.println("module feedback response code>>>"+responseCode);
            if (responseCode.equalsIgnoreCase("200")) {
                uploadStatus = "TRUE";
            } else {
                uploadStatus = "";
            }

            if (!uploadStatus.isEmpty()) {
                // Parsed only after a 200, so an error page with another code is never parsed.
                JSONObject jsonObject_response = new JSONObject(responseString);
                String status = jsonObject_response.getString("status");
                if (status.equals("true")) {
                    for (int i = 0; i < contentList.size(); i++) {
                        // Rows are marked by sid, one update per row sent in this batch.
                        garvezoDatabaseHandler.updateContentJsonStatus(contentList.get(i).getSid());
                    }
                    outboxNotificationAction(1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Same batching as the feedback upload, for content type "1".
     */
    private void getPendingModulePointsJson()
    {
        try {
            ArrayList<ContentPendingJsonBean> array_list = garvezoDatabaseHandler.getAllContentJsonByType("1","");
            JSONArray all_array = new JSONArray();
            for (int i = 0; i < array_list.size(); i++) {
                JSONObject singleObj = new JSONObject(array_list.get(i).getJson());
                all_array.put(singleObj);
            }
            if (array_list.size() > 0) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("data", all_array);
                uploadModulePointsJson(jsonObject, array_list);
            }
            System.out.println("module points json size >>>" + array_list.size());
        }catch (Exception e){}

    }

    /**
     * Same success rule as uploadModuleRatingJson, posted to the points endpoint.
     */
    private void uploadModulePointsJson(final JSONObject jsonObject, final ArrayList<ContentPendingJsonBean> contentList)
    {
        try {
            HttpClient httpClient1 = new DefaultHttpClient();
            HttpPost post = new HttpPost("https://apps.company.example/infocapture/module_points/upload");

            StringEntity se = new StringEntity(jsonObject.toString());
            se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
            post.setEntity(se);
            post.setHeader("X-CSRF-Token", token);
            post.setHeader("Cookie", cookie);
            HttpResponse response = httpClient1.execute(post);
            String responseString = EntityUtils.toString(response.getEntity()).trim();
            String responseCode = String.valueOf(response.getStatusLine().getStatusCode());
            String uploadStatus;
            System.out.println("module points >>>"+responseString);
            System.out.println("module points response code>>>"+responseCode);
            if (responseCode.equalsIgnoreCase("200")) {
                uploadStatus = "TRUE";
            } else {
                uploadStatus = "";
            }

            if (!uploadStatus.isEmpty()) {
                JSONObject jsonObject_response = new JSONObject(responseString);
                String status = jsonObject_response.getString("status");
                if (status.equals("true")) {
                    // Marks each row of the batch and then broadcasts to the outbox.
                    for (int i = 0; i < contentList.size(); i++) {
                        garvezoDatabaseHandler.updateContentJsonStatus(contentList.get(i).getSid());
                    }
                    outboxNotificationAction(1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }



    /**
     * Same batching as the feedback upload, for content type "2".
     */
    private void getPendingDocumentMetricsJson()
    {
        try {
            ArrayList<ContentPendingJsonBean> array_list = garvezoDatabaseHandler.getAllContentJsonByType("2","");
            JSONArray all_array = new JSONArray();
            for (int i = 0; i < array_list.size(); i++) {
                JSONObject singleObj = new JSONObject(array_list.get(i).getJson());
                all_array.put(singleObj);
            }
            if (array_list.size() > 0) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("data", all_array);
                uploadDocumentMetricsJson(jsonObject, array_list);
            }
            System.out.println("module docs  metrics json size >>>" + array_list.size());
        }catch (Exception e){}

    }

    /**
     * Same success rule as the other content uploads, but no outbox broadcast is sent after
     * marking.
     */
    private void uploadDocumentMetricsJson(final JSONObject jsonObject, final ArrayList<ContentPendingJsonBean> contentList)
    {
        try {
            HttpClient httpClient1 = new DefaultHttpClient();
            HttpPost post = new HttpPost("https://apps.company.example/infocapture/document_metrics/upload");

            StringEntity se = new StringEntity(jsonObject.toString());
            se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
            post.setEntity(se);
            post.setHeader("X-CSRF-Token", token);
            post.setHeader("Cookie", cookie);
            HttpResponse response = httpClient1.execute(post);
            String responseString = EntityUtils.toString(response.getEntity()).trim();
            String responseCode = String.valueOf(response.getStatusLine().getStatusCode());
            String uploadStatus;
            System.out.println("module metrics >>>"+responseString);
            System.out.println("module metrics response code>>>"+responseCode);
            if (responseCode.equalsIgnoreCase("200")) {
                uploadStatus = "TRUE";
            } else {
                uploadStatus = "";
            }

            if (!uploadStatus.isEmpty()) {
                JSONObject jsonObject_response = new JSONObject(responseString);
                String status = jsonObject_response.getString("status");
                if (status.equals("true")) {
                    // Rows are marked one by one by sid; there is no broadcast after this loop.
                    for (int i = 0; i < contentList.size(); i++) {
                        garvezoDatabaseHandler.updateContentJsonStatus(contentList.get(i).getSid());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }




    /**
     * Same batching as the feedback upload, for content type "3"; here a failure is also printed.
     */
    private void getPendingModuleQuizJson()
    {
        try {
            ArrayList<ContentPendingJsonBean> array_list = garvezoDatabaseHandler.getAllContentJsonByType("3","");
            JSONArray all_array = new JSONArray();
            for (int i = 0; i < array_list.size(); i++) {
                JSONObject singleObj = new JSONObject(array_list.get(i).getJson());
                all_array.put(singleObj);
            }
            if (array_list.size() > 0) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("data", all_array);
                uploadModuleQuizJson(jsonObject, array_list);
            }
            System.out.println("module quiz json size >>>" + array_list.size());
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Same success rule as the feedback upload, posted to the quiz endpoint.
     */
    private void uploadModuleQuizJson(final JSONObject jsonObject, final ArrayList<ContentPendingJsonBean> contentList)
    {
        try {
            HttpClient httpClient1 = new DefaultHttpClient();
            HttpPost post = new HttpPost("https://apps.company.example/infocapture/module_quiz/upload");

            StringEntity se = new StringEntity(jsonObject.toString());
            se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
            post.setEntity(se);
            post.setHeader("X-CSRF-Token", token);
            post.setHeader("Cookie", cookie);
            HttpResponse response = httpClient1.execute(post);
            String responseString = EntityUtils.toString(response.getEntity()).trim();
            String responseCode = String.valueOf(response.getStatusLine().getStatusCode());
            String uploadStatus;
            System.out.println("module quiz >>>"+responseString);
            System.out.println("module quiz response code>>>"+responseCode);
            if (responseCode.equalsIgnoreCase("200")) {
                uploadStatus = "TRUE";
            } else {
                uploadStatus = "";
            }

            if (!uploadStatus.isEmpty()) {
                JSONObject jsonObject_response = new JSONObject(responseString);
                String status = jsonObject_response.getString("status");
                if (status.equals("true")) {
                    for (int i = 0; i < contentList.size(); i++) {
                        // Marks each row of the quiz batch, then broadcasts.
                        garvezoDatabaseHandler.updateContentJsonStatus(contentList.get(i).getSid());
                    }
                    outboxNotificationAction(1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Creates a Cognito caching provider for the identity pool in AP_SOUTHEAST_1 and hands it to
     * setAmazonS3Client. Report file uploads need this to have run first.
     */
    public void credentialsProvider()
    {
        // Initialize the Amazon Cognito credentials provider
        CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(
                getApplicationContext(),
                "ap-southeast-1:YOUR_IDENTITY_POOL_ID", // Identity Pool ID
                Regions.AP_SOUTHEAST_1 // Region
        );
        setAmazonS3Client(credentialsProvider);
    }

    public void setAmazonS3Client(CognitoCachingCredentialsProvider credentialsProvider)
    {
        // The client region is set to match the identity pool's region.
        amazonS3 = new AmazonS3Client(credentialsProvider);
        amazonS3.setRegion(Region.getRegion(Regions.AP_SOUTHEAST_1));

    }


    /**
     * A message with a non-empty photoURL first uploads its image to Firebase Storage, which then
     * sends the message; any other message is sent at once with no photo.
     */
    private void pendingChatListUploaded()
    {
        try {
            ArrayList<ModuleChatDataBean> list = garvezoDatabaseHandler.getAllPendingUploadChatList();
            System.out.println("all pending chat list size >>>" + list.size());
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getPhotoURL() != null && !list.get(i).getPhotoURL().isEmpty()) {
                    // Returns right away; the message is sent later from the storage success
                    // callback on the main thread.
                    offlinePhotoChatUpload(list.get(i));

                } else {
                    offlineWithoutPhotoChatUpload(list.get(i), "");
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Writes one chat message to the Firebase Realtime Database and swaps its local key for the
     * pushed key. photoUrl is empty for text messages and holds the storage reference string after
     * a photo upload.
     */
    private void offlineWithoutPhotoChatUpload(ModuleChatDataBean model, String photoUrl)
    {
        try {
            DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference();
            // isReply "1" writes under channels/<firebaseId>/replies and carries the messageId;
            // any other value writes under channels/<firebaseId>/messages.
            if (model.getIsReply().equals("1")) {
                DatabaseReference ref = databaseReference.child("channels").child(model.getFirebaseId()).child("replies");
                ModuleChatDataBean newModel = new ModuleChatDataBean();
                // The timestamp is taken at send time, not the time the message was written
                // offline.
                newModel.setTimestamp(GarvezoUtil.getUnixTime());
                newModel.setText(model.getText());
                newModel.setSenderName(model.getSenderName());
                newModel.setSenderId(model.getSenderId());
                newModel.setMessageId(model.getMessageId());
                if (!photoUrl.isEmpty()) {
                    newModel.setPhotoURL(photoUrl);
                }
                // push() makes the key on the device, so it is known before the write reaches the
                // server; ref.getRef() is the same location as ref.
                String keyId = ref.getRef().push().getKey();
                ref.child(keyId).setValue(newModel);
                System.out.println("new reply key >>>" + keyId);
                // The local row gets the new key and photo at once, without waiting for setValue
                // to complete.
                long val = garvezoDatabaseHandler.updateModuleChatData(model.getKeyId(), keyId, photoUrl);
                // Tells any listening screen to replace the old local key with the Firebase key.
                moduleChatUploadNotificationAction(model.getKeyId(), keyId);
                System.out.println("old else keyyyy updated>>>" + val);
            } else {
                DatabaseReference ref = databaseReference.child("channels").child(model.getFirebaseId()).child("messages");
                ModuleChatDataBean newModel = new ModuleChatDataBean();
                newModel.setTimestamp(GarvezoUtil.getUnixTime());
                newModel.setText(model.getText());
                newModel.setSenderName(model.getSenderName());
                newModel.setSenderId(model.getSenderId());
                if (!photoUrl.isEmpty()) {
                    newModel.setPhotoURL(photoUrl);
                }
                String keyId = ref.push().getKey();
                ref.child(keyId).setValue(newModel);
                System.out.println("new key >>>" + keyId);
                // Updated only for top-level messages; replies leave it unchanged.
                ModuleChatRoomActivity.lastAccessKey = keyId;
                long val = garvezoDatabaseHandler.updateModuleChatData(model.getKeyId(), keyId, photoUrl);
                moduleChatUploadNotificationAction(model.getKeyId(), keyId);
                System.out.println("old keyyyy updated>>>" + val);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Uploads the chat image, then sends the message with the stored file's reference.
     */
    private void offlinePhotoChatUpload(final ModuleChatDataBean model)
    {
        try {
            // The same photoURL value is used as the storage path and as the local file name under
            // <external files>/Garmevo/ChatImages.
            final StorageReference storageRef = storage.getReference().child(model.getPhotoURL());
            System.out.println("model photo url>>" + model.getPhotoURL());
            // The folder is <external files>/Garmevo/ChatImages; the photoURL value then names the
            // file inside it.
            File imageFolder=new File(getExternalFilesDir("Garmevo"), "/ChatImages");

            File offlineImageFile = new File(imageFolder, model.getPhotoURL());

            System.out.println("model photo path>>" + offlineImageFile.getPath());
            final Uri file = Uri.fromFile(offlineImageFile);

            // Posted to the main looper, so the upload listeners and the message send they trigger
            // run on the main thread.
            new Handler(getMainLooper()).post(new Runnable()
            {
                @Override
                public void run()
                {
                    storageRef.putFile(file).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>()
                    {
                        @Override
                        public void onSuccess(UploadTask.TaskSnapshot taskSnapshot)
                        {
                            System.out.println("offline file referenc  path>>>>" + taskSnapshot.getMetadata().getReference().toString());
                            String photoUrl = taskSnapshot.getMetadata().getReference().toString();
                            offlineWithoutPhotoChatUpload(model, photoUrl);
                        }
                    }).addOnFailureListener(new OnFailureListener()
                    {
                        @Override
                        public void onFailure(@NonNull Exception exception)
                        {
                            // On failure the message is not sent and its row stays pending, so the
                            // next run tries the image again.
                            System.out.println("offline error image upload>>>>");
                            exception.printStackTrace();
                        }
                    });
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Broadcasts the key swap with extras "oldKey" and "newKey" under a fixed action and the
     * default category.
     */
    public void moduleChatUploadNotificationAction(String oldKey, String newKey)
    {
        Intent intent = new Intent();
        intent.setAction("garmevo.garvezo.intent.action.DATA_PROCESS_MODULE_CHAT_RESPONSE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("oldKey", oldKey);
        intent.putExtra("newKey", newKey);
        sendBroadcast(intent);
    }



    /**
     * Content type "4" is sent one record per request, so each record is marked only when its own
     * upload succeeds.
     */
    private void getPendingModuleScormJson()
    {

        try {
            ArrayList<ContentPendingJsonBean> array_list = garvezoDatabaseHandler.getAllContentJsonByType("4","");

            for (int i = 0; i < array_list.size(); i++) {
                JSONObject jsonObject = new JSONObject();
                // Here "data" holds the stored JSON as a string value, not a parsed object as in
                // the batched uploads.
                jsonObject.put("data", array_list.get(i).getJson());
                // only the record sent in this request is marked as uploaded
                ArrayList<ContentPendingJsonBean> singleContent = new ArrayList<>();
                singleContent.add(array_list.get(i));
                uploadModuleScormJson(jsonObject, singleContent);
            }
            System.out.println("module scorm json size >>>" + array_list.size());
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Posts one SCORM record; success needs HTTP 200 and a body "status" of exactly "Success".
     */
    private void uploadModuleScormJson(final JSONObject jsonObject, final ArrayList<ContentPendingJsonBean> contentList)
    {
        try {
            System.out.println("scorm upload json data>>>"+jsonObject.toString());
            HttpClient httpClient1 = new DefaultHttpClient();
            HttpPost post = new HttpPost("https://apps.company.example/trainings/store_sco_data/upload");

            StringEntity se = new StringEntity(jsonObject.toString());
            se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
            post.setEntity(se);
            post.setHeader("X-CSRF-Token", token);
            post.setHeader("Cookie", cookie);
            HttpResponse response = httpClient1.execute(post);
            String responseString = EntityUtils.toString(response.getEntity()).trim();
            String responseCode = String.valueOf(response.getStatusLine().getStatusCode());
            String uploadStatus;
            System.out.println("module scorm >>>"+responseString);
            System.out.println("module scorm response code>>>"+responseCode);
            if (responseCode.equalsIgnoreCase("200")) {
                uploadStatus = "TRUE";
            } else {
                uploadStatus = "";
            }

            if (!uploadStatus.isEmpty()) {
                JSONObject jsonObject_response = new JSONObject(responseString);
                String status = jsonObject_response.getString("status");
                // "Success" is matched case-sensitively; any other status leaves the record
                // pending.
                if (status.equals("Success")) {
                    for (int i = 0; i < contentList.size(); i++) {
                        garvezoDatabaseHandler.updateContentJsonStatus(contentList.get(i).getSid());
                    }
                    outboxNotificationAction(1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Broadcasts the outbox action with the value under the "Success" extra; every caller shown
     * passes 1.
     */
    public void outboxNotificationAction(int val)
    {
        System.out.println("all outbox data downsss>>>"+val);
        Intent intent = new Intent();
        intent.setAction("garmevo.garvezo.intent.action.DATA_PROCESS_OUTBOX_RESPONSE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("Success", val);
        sendBroadcast(intent);
    }


    /**
     * Attaches the shared dbList2 listener to each unmuted alert with stored data, starting at the
     * time of its last stored message. The work is posted to the main looper.
     */
    private void getAllInstantNotifications()
    {
      new Handler(getMainLooper()).post(new Runnable()
      {
          @Override
          public void run() {
              ArrayList<String> listFirebaseId = garvezoDatabaseHandler.getAllInstantAlertFirebaseIds();
              for (int i = 0; i < listFirebaseId.size(); i++) {
                  // Alerts are watched per user, at InstantAlerts/<firebaseId>/<uid>.
                  String uid = sharedPreferences.getString("uid", "");
                  String firebaseId = listFirebaseId.get(i);
                  // Overwritten on every pass; the listener reads the alert id from each
                  // snapshot's path instead of relying on this.
                  currentFirebaseId = firebaseId;
                  DatabaseReference dbRef = FirebaseDatabase.getInstance().getReference().child("InstantAlerts").child(firebaseId).child(uid);
                  //Checks if  notification is enabled or not
                  ArrayList<InstantAlertBean> array_list1 = garvezoDatabaseHandler.getAllInstantAlerts(firebaseId);
                  // Only the first alert row for this id decides muting; "0" means notifications
                  // are on.
                  String notification_status = array_list1.get(0).getMuteStatus();
                  if (notification_status.equals("0")) {
                      ArrayList<InstantAlertDataBean> array_list = garvezoDatabaseHandler.getAllInstantAlertData(firebaseId,"");
                      int pos = array_list.size();
                      // With no stored messages no listener is attached, so new messages for that
                      // alert are not followed in this run.
                      if (array_list.size() > 0) {
                          pos = pos - 1;
                          String chat_id = array_list.get(pos).getChatId();
                          // A child whose time equals the bound is included, so the last stored
                          // message can arrive again; the chat id check in onChildAdded drops such
                          // repeats.
                          dbRef.orderByChild("time").startAt(array_list.get(pos).getTime()).addChildEventListener(dbList2);
                      }
                      // Increments for each unmuted alert, whether or not a listener was attached.
                      NOTIFICATION_ID++;
                  }
              }
          }

      });

    }

    /**
     * One listener serves every alert reference. On each added child it stores new "exceptions"
     * messages and posts a notification while unread alerts remain.
     */
    ChildEventListener dbList2 = new ChildEventListener() {
        @Override
        public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
            try {
                String message, chat_id, type, uid;
                long time_chat = 0;
                String time = "0";

                // Each message is filed under the alert of its own reference, InstantAlerts/<firebaseId>/<uid>/<chat id>.
                currentFirebaseId = dataSnapshot.getRef().getParent().getParent().getKey();
                chat_id = dataSnapshot.getKey();
                // The child's value is read as a map of field names to values.
                Map<String, Object> str_map = (Map<String, Object>) dataSnapshot.getValue();
                //getting whole value(key,value pair) or Children in chat_id
                message = (String) str_map.get("message");
                Object time_val = str_map.get("time");

                // time and uid can arrive as Long or String and are both kept as strings. For
                // example, a Long 42 is stored as "42". Any other type leaves the setter uncalled.
                if (time_val instanceof Long) {
                    time_chat = (long) str_map.get("time");
                } else if (time_val instanceof String) {
                    time = (String) str_map.get("time");
                }

                type = (String) str_map.get("type");

                Object uid_val = str_map.get("uid");
                long uid_long = 0;
                String uid_str = "0";

                if (uid_val instanceof Long) {
                    uid_long = (long) str_map.get("uid");
                } else if (uid_val instanceof String) {
                    uid_str = (String) str_map.get("uid");
                }

                ArrayList<InstantAlertDataBean> array_list = garvezoDatabaseHandler.getAllInstantAlertData(currentFirebaseId, chat_id);
                // Only a chat id not yet stored for this alert is processed, so repeated
                // deliveries are ignored.
                if (array_list.size() == 0) {
                    ArrayList<InstantAlertDataBean> list = new ArrayList<>();
                    InstantAlertDataBean instantAlertDataBean = new InstantAlertDataBean();
                    instantAlertDataBean.setFirebaseId(currentFirebaseId);
                    instantAlertDataBean.setChatId(chat_id);
                    instantAlertDataBean.setMessage(message);
                    if (time_val instanceof Long) {
                        instantAlertDataBean.setTime(String.valueOf(time_chat));
                    } else if (time_val instanceof String) {
                        instantAlertDataBean.setTime(time + "");
                    }
                    instantAlertDataBean.setType(type);
                    if (uid_val instanceof Long) {
                        instantAlertDataBean.setUid(String.valueOf(uid_long));
                    } else if (uid_val instanceof String) {
                        instantAlertDataBean.setUid(uid_str + "");
                    }
                    // "0" marks the message as not yet viewed, so it counts toward the unread
                    // total below.
                    instantAlertDataBean.setViewedTime("0");

                    // Other types leave the list empty, so nothing is stored, though the unread
                    // check below still runs.
                    if (type.equals("exceptions")) {
                        list.add(instantAlertDataBean);
                    }
                    garvezoDatabaseHandler.insertAllInstantAlertData(list);
                    //notify only while there are unread alerts
                    int unviewedMessageCount = garvezoDatabaseHandler.getUnreadAlertCount(currentFirebaseId);
                    if(unviewedMessageCount>0){
                        ArrayList<InstantAlertBean> instantAlertBeanList=garvezoDatabaseHandler.getAllInstantAlerts(currentFirebaseId);
                        // The text counts the unread messages of the alert, e.g. 3 unread for an
                        // alert titled "Line A" gives "3 notifications from Line A"; the title
                        // also names the channel.
                        sendNotification(unviewedMessageCount+" notifications from "+instantAlertBeanList.get(0).getTitle(),instantAlertBeanList.get(0).getTitle());
                    }

                }
            }catch (Exception e){
                e.printStackTrace();
            }


        }

        // Changes, removals, moves and cancellation are ignored; only new messages are handled.
        @Override
        public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

        }

        @Override
        public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {

        }

        @Override
        public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

        }

        @Override
        public void onCancelled(@NonNull DatabaseError databaseError) {

        }
    };

    /**
     * Set by start and used by sendNotification to build the launch intent.
     */
    static Context ctx;
    /**
     * currentFirebaseId is sent with the notification's intent so the opened screen knows which
     * alert it came from.
     */
    static String currentFirebaseId="",currentFormName="";
    /**
     * Created in onHandleWork; the listener and every upload use this one handler.
     */
    GarvezoDatabaseHandler garvezoDatabaseHandler;
    /**
     * Posts an "Instant Alert" notification that opens the class named by the filename_launcher
     * resource.
     */
    void sendNotification(String contentText,String label) {
        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = null;
        try {
            // The activity class is looked up by name; if it is not found, the exception is only
            // printed.
            intent = new Intent(ctx, Class.forName(ctx.getString(R.string.filename_launcher)));
            intent.putExtra("currentFirebaseId",currentFirebaseId);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
        // extras, so tapping any alert notification opens with the latest currentFirebaseId.
        PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(ctx)
                        .setSmallIcon(R.drawable.notification_icon)
                        .setContentTitle("Instant Alert")
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(contentText))
                        .setContentText(contentText)
                        .setSound(alarmSound);

        // The notification is dismissed when tapped.
        mBuilder.setAutoCancel(true);
        mBuilder.setContentIntent(contentIntent);
        NotificationChannel notificationChannel =null;
        // Channels exist only from Android O; on older versions the builder carries the sound and
        // text without one.
        if(android.os.Build.VERSION.SDK_INT>=Build.VERSION_CODES.O ){
             notificationChannel=new NotificationChannel(NOTIFICATION_CHANNEL_ID, label, NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.enableLights(true);
            notificationChannel.enableVibration(true);
            // The pattern alternates off and on durations in milliseconds: 100 off, 0 on, 0 off,
            // 100 on.
            notificationChannel.setVibrationPattern(new long[]{100, 0, 0, 100});
            mBuilder.setChannelId(NOTIFICATION_CHANNEL_ID);
            mNotificationManager.createNotificationChannel(notificationChannel);
        }

        // Posted under the current NOTIFICATION_ID, so a later notification with the same id
        // replaces this one.
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }


}
