/*
 * Pushes locally queued work to the web server, S3 and Firebase, but only when the device is
 * online and a user id is stored. onHandleIntent loads preferences and session headers and builds
 * the S3 client, then checks the user profile. A 200 reply runs setAllPendingData, which walks
 * each local queue in a fixed order (reports, accounts, addresses, profiles, deletions, content
 * JSON, chat, leads, lead actions) and posts it with the shared cookie and CSRF token. Positive
 * replies mark or delete the local rows; a 401 or 403 instead triggers a background login that
 * stores a fresh session. Broadcasts tell listeners when outbox data or chat keys change.
 */
package garmevo.infogeonlib.Activity;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.StrictMode;
import android.util.Log;

import garmevo.infogeonlib.DatabaseHandler.GarvezoDatabaseHandler;
import garmevo.infogeonlib.POJO.AccountPendingBean;
import garmevo.infogeonlib.POJO.ContentPendingJsonBean;
import garmevo.infogeonlib.POJO.ModuleChatDataBean;
import garmevo.infogeonlib.POJO.PeriodicDoneReportDetailsBean;
import garmevo.infogeonlib.POJO.PulseCheckCreatedQuestionBean;
import garmevo.infogeonlib.POJO.RespondQuestionBean;
import garmevo.infogeonlib.POJO.WebformReportDataBean;
import garmevo.infogeonlib.POJO.WebformReportDataJSON;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.Util.GoogleAnalyticsApplication;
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

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * As an IntentService, each start intent is handled on one worker thread, one at a time, so the
 * blocking HTTP and S3 calls below run off the main thread and the report, account and content
 * uploads happen in sequence.
 */
public class ConnectionPushDataToSever extends IntentService {

    /**
     * Session cookie header value, read from GarvezoUtil.getCookieToken at the start of each
     * online run and sent as the Cookie header on every POST; it is static, so all instances in
     * the process share it.
     */
    private static String cookie;
    /**
     * CSRF token sent as the X-CSRF-Token header beside the cookie, loaded at the same time;
     * LoginBackground writes a new token to preferences only and does not assign this field.
     */
    private static String token;
    /**
     * Status value passed as the filter when reading pending report JSON and pulse check
     * questions, so only rows still holding "0" are picked up.
     */
    private static final String IS_UPLOADED = "0";
    /**
     * Editor for the garvezo preferences, created in onHandleIntent; LoginBackground writes the
     * new session through it and commits.
     */
    SharedPreferences.Editor editSharedPreferences;
    private SharedPreferences sharedPreferences;
    /**
     * Report sids whose upload is in progress, with the sid as both key and value;
     * uploadReportJSONToServer adds the sid before its work and removes it afterwards, and
     * setReportDataSynchronise skips any sid present.
     */
    public static HashMap<Integer, Integer> subMaps = new HashMap<>();
    /**
     * Created only on the online path of onHandleIntent; every upload and queue method reads it,
     * so none of them may run before that point.
     */
    GarvezoDatabaseHandler garvezoDatabaseHandler;
    /**
     * Guids of the pulse check questions placed in a question payload; they are marked uploaded
     * after a successful post and the list is reset at the start of each online run.
     */
    List<String> pulseCheckQuestionGuid;
    /**
     * Guids of the pulse check answers placed in an answer payload, batched into a status update
     * after a successful post.
     */
    List<String> pulseCheckAnswerRespondedGuid;
    /**
     * Resource paths appended to the server base in LoginBackground to form the two login URLs.
     */
    private String compnay_login_url = "";
    private String amazon_login_url = "";
    /**
     * Saved credentials from preferences; the background login only runs when both are non-empty.
     */
    private String userEmail, userPassword;
    /**
     * Analytics tracker used to report caught exceptions as non-fatal exception hits.
     */
    Tracker tracker;
    /**
     * Firebase Storage instance used by offlinePhotoChatUpload to upload chat images.
     */
    FirebaseStorage storage;
    /**
     * S3 client set by setAmazonS3Client; report media uploads call putObject on it synchronously.
     */
    AmazonS3 amazonS3;

    public ConnectionPushDataToSever() {
        // The name given to the superclass names the worker thread that runs onHandleIntent.
        super("ConnectionPushDataToSever");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Preferences and the tracker load inside a try whose exceptions are ignored, so values
        // assigned before a failure stay set and the run continues.
        try {
            Log.v("SRV", "Internet Connection: Called");
            sharedPreferences = getSharedPreferences("garvezo",
                    Context.MODE_PRIVATE);
            editSharedPreferences = sharedPreferences.edit();
            userEmail = sharedPreferences.getString("username","");
            // Empty defaults here make getUserData skip the background login when no credentials
            // were saved.
            userPassword = sharedPreferences.getString("password", "");
            // Obtain the shared Tracker instance.
            GoogleAnalyticsApplication application = (GoogleAnalyticsApplication) getApplication();
            // The cast needs the application class to be GoogleAnalyticsApplication; a
            // ClassCastException is swallowed by the catch below and leaves the tracker unset.
            tracker = application.getTracker(GoogleAnalyticsApplication.TrackerName.APP_TRACKER);
        }catch (Exception e){

        }
        // An empty uid means no signed-in user, which turns the whole sync below into a log line.
        final String userId = sharedPreferences.getString("uid", "");
        // Login paths come from string resources and are joined to the server base later in
        // LoginBackground.
        compnay_login_url = getResources().getString(R.string.login_url);
        amazon_login_url = getResources().getString(R.string.reset_login_url);

        try{
            storage = FirebaseStorage.getInstance();
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            // Installs a VM policy built with no detections enabled, replacing any VM policy set
            // earlier in the process.
            StrictMode.setVmPolicy(builder.build());
        }catch (Exception e){

        }

        // The sync proceeds only when GarvezoUtil.isOnline reports a connection and a uid exists;
        // otherwise no queue is touched in this run.
        if (GarvezoUtil.isOnline(this) && (!userId.equals(""))) {
            //Internet available, do more processing
            Context context = this;
            // The map supplies the session under the keys Cookie and token; both are copied into
            // the static fields used as headers by every POST below.
            HashMap<String, String> stringStringHashMap = GarvezoUtil.getCookieToken(context);
            cookie = stringStringHashMap.get("Cookie");
            token = stringStringHashMap.get("token");
            garvezoDatabaseHandler = new GarvezoDatabaseHandler(this);
            // Both guid lists start empty each run, so a successful pulse check post marks only
            // the items collected in this run.
            pulseCheckQuestionGuid = new ArrayList<>();
            pulseCheckAnswerRespondedGuid = new ArrayList<>();
            // The S3 client must exist before getUserData, because report uploads run inside it
            // and use amazonS3 directly.
            credentialsProvider();
            // The profile check decides between syncing now and logging in again.
            getUserData();
        } else {
            Log.v("SR", "Internet Connection: From Wifi Not Present");
        }
    }

    /* synchronise data from local database */

    private void setReportDataSynchronise(List<WebformReportDataJSON> json) {
        // Walks each pending report in list order; an exception for one report is printed and the
        // loop moves on to the next. The sid of each row is what getReportDetailsData receives as
        // its id.
        if (json.size() > 0) {
            for (int i = 0; i < json.size(); i++) {
                try {
                    // Get the report detail data from local database
                    List<PeriodicDoneReportDetailsBean> details = this.getReportDetailsData(json.get(i).getSid());

                    // Skip reports whose upload is already in progress
                    if (subMaps.get(json.get(i).getSid()) == null) {
                        // The upload runs synchronously on this thread and claims the sid in
                        // subMaps itself, releasing it when done, so this check skips only sids
                        // another upload still holds.
                        this.uploadReportJSONToServer(json.get(i).getFullJson(), String.valueOf(json.get(i).getNid()), details, json.get(i).getSid(), json.get(i).getLatitude(), json.get(i).getLongitude());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void setAllPendingData() {
        // Uploads the queues in a fixed order, reports first. Each account queue has its own try,
        // so a failure in one does not block the others, and the later content, chat and lead
        // steps catch their own exceptions.
        try {
            // Rows still marked IS_UPLOADED, each holding the full report JSON, nid, sid and
            // location.
            List<WebformReportDataJSON> webformReportDataJSONList = this.getJSONReportList();
            System.out.println("JSON List size:" + webformReportDataJSONList.size());
            if (webformReportDataJSONList.size() > 0) {
                this.setReportDataSynchronise(webformReportDataJSONList);
            }


            try {
                // Accounts with upload_status "2" are not sent again; uploadAccountData assigns
                // that value when the server answers result "2".
                List<AccountPendingBean> list = garvezoDatabaseHandler.getAllPendingAccount();
                for (int i = 0; i < list.size(); i++) {
                    // Example: rows with statuses "0", "2" and "1" lead to two posts, for the
                    // first and third rows.
                    if (!list.get(i).getUpload_status().equals("2")) {
                        uploadAccountData(list.get(i).getJson(), list.get(i).getId());
                    }
                }
            }catch (Exception e){

            }

            try {
                // Addresses go one by one by row id; each reply decides whether that row is
                // deleted or marked.
                List<AccountPendingBean> list = garvezoDatabaseHandler.getAllPendingAccountAddress();
                for (int i = 0; i < list.size(); i++) {
                    uploadAddressData(list.get(i).getJson(), list.get(i).getId());
                }
            }catch (Exception e){

            }

            try {
                // Profile rows are sent one by one and keyed by guid rather than by id, which
                // uploadAccountProfileData uses to delete them.
                List<AccountPendingBean> list2 = garvezoDatabaseHandler.getAllPendingAccountProfile();
                for (int y = 0; y < list2.size(); y++) {
                    uploadAccountProfileData(list2.get(y).getJson(), list2.get(y).getGuid());
                }
            }catch (Exception e){

            }

            try {
                // Deletions pass the row id as a string; uploadDeletedData uses it as the key when
                // removing the pending row.
                List<AccountPendingBean> list3 = garvezoDatabaseHandler.getAllPendingAccountDelete();
                for (int y = 0; y < list3.size(); y++) {
                    uploadDeletedData(list3.get(y).getJson(), String.valueOf(list3.get(y).getId()));
                    // Printed after every call, whether or not the server accepted the deletion.
                    System.out.println("deleted account");
                }
            }catch (Exception e){
                e.printStackTrace();
            }

            // Content JSON by type code: "0" feedback, "1" points, "2" document metrics, "3" quiz,
            // "4" scorm. Each getter builds and sends its batch synchronously before the next one
            // starts.
            this.getPendingModuleFeedbackJson();
            this.getPendingModulePointsJson();
            this.getPendingDocumentMetricsJson();
            this.getPendingModuleQuizJson();
            this.getPendingModuleScormJson();
            // Chat photo uploads started here finish later on the main thread, after this method
            // has returned.
            this.pendingChatListUploaded();
            this.getPendingLeadDataJson();
            this.getPendingLeadActionDataJson();
        } catch (Exception e) {
        }
    }

    /*
     * Get Report detail data from local database
     */
    private List<PeriodicDoneReportDetailsBean> getReportDetailsData(int nidd) {
        // Reads every submitted field row for the given id and keeps only media fields, whose type
        // is photo, voice or video compared without case, copying id, value and type into new
        // beans. Other field types stay inside the report JSON untouched. No matches give an empty
        // list, and the upload then posts the report without any S3 work.
        List<WebformReportDataBean> webformDetailsList = garvezoDatabaseHandler.getSubmittedReportDetails(String.valueOf(nidd), "");
        List<PeriodicDoneReportDetailsBean> reportDetailsList = new ArrayList<PeriodicDoneReportDetailsBean>();
        PeriodicDoneReportDetailsBean reportDetailsBean = null;
        for (WebformReportDataBean webformReportData : webformDetailsList) {
            if (webformReportData.getFieldType().equalsIgnoreCase("photo")
                    || webformReportData.getFieldType().equalsIgnoreCase("voice")
                    || webformReportData.getFieldType().equalsIgnoreCase("video")) {
                reportDetailsBean = new PeriodicDoneReportDetailsBean();
                reportDetailsBean.setFieldId(webformReportData.getFieldId());
                reportDetailsBean.setFieldValue(webformReportData.getFieldValue());
                reportDetailsBean.setFieldType(webformReportData.getFieldType());
                reportDetailsList.add(reportDetailsBean);
            }
        }
        return reportDetailsList;
    }

    /*
     * Builds the JSON of pulse check answers that are not uploaded yet.
     * Returns null if there are none.
     */
    private JSONObject uploadPulseCheckRespond() {
        // The result stays null when nothing is pending, so a caller can skip the post entirely.
        JSONObject jsonObject = null;
        try {
            // *********** Get the pulse check answer data from local database
            List<RespondQuestionBean> answeredQuestion = garvezoDatabaseHandler
                    .getPulseCheckUploadRespondDataToUploadToServer("");
            // Example: two pending answers give
            // {"data":[{"guid":..,"created_time":..,"answer":..},{..}]} and add both guids to
            // pulseCheckAnswerRespondedGuid, keeping the list in step with the payload.
            if (answeredQuestion.size() > 0) {
                jsonObject = new JSONObject();
                JSONArray jsonArray = new JSONArray();
                JSONObject jsonObject1;
                for (RespondQuestionBean respondQuestionBean : answeredQuestion) {
                    jsonObject1 = new JSONObject();
                    // *********** Remember the answer guid to mark it uploaded later
                    pulseCheckAnswerRespondedGuid.add(respondQuestionBean.getGuid());
                    System.out.println("pulse to updated>>>" + respondQuestionBean.getGuid());
                    jsonObject1.put("guid", respondQuestionBean.getGuid());
                    jsonObject1.put("created_time", respondQuestionBean.getSubmittedTime());
                    jsonObject1.put("answer", respondQuestionBean.getAnsweredValue());
                    jsonArray.put(jsonObject1);
                }
                jsonObject.put("data", jsonArray);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Exceptions are sent as non-fatal hits described from the current thread name and the
            // exception.
            tracker.send(new HitBuilders.ExceptionBuilder()
                    .setDescription(
                            new StandardExceptionParser(getApplicationContext(), null) // Context and optional
                                    // exception parser
                                    .getDescription(Thread.currentThread().getName(), // Current thread
                                            e)).setFatal(false).build());
        }
        return jsonObject;
    }

    /*
     * Builds the JSON of pulse check questions that are not uploaded yet.
     * Returns null if there are none.
     */
    private JSONObject uploadPulseCheckQuestion() {
        // Null when no question carries status IS_UPLOADED, so there is nothing to post.
        JSONObject jsonObject = null;
        try {
            // *********** Get the pulse check question data from local database
            List<PulseCheckCreatedQuestionBean> pulseCheckQuestion = garvezoDatabaseHandler
                    .getPulseCheckQuestion(IS_UPLOADED);
            // Example: one pending question gives
            // {"data":[{"guid","assigned_group","question","question_type","created_time"}]} and
            // puts its guid into pulseCheckQuestionGuid.
            if (pulseCheckQuestion.size() > 0) {
                jsonObject = new JSONObject();
                JSONArray jsonArray = new JSONArray();
                JSONObject jsonObject1;
                for (PulseCheckCreatedQuestionBean pulseCheckQuestionBean : pulseCheckQuestion) {
                    jsonObject1 = new JSONObject();
                    // *********** Get the created question id
                    pulseCheckQuestionGuid.add(pulseCheckQuestionBean.getGuid());
                    jsonObject1.put("guid", pulseCheckQuestionBean.getGuid());
                    jsonObject1.put("assigned_group", pulseCheckQuestionBean.getAssignedGroup());
                    jsonObject1.put("question", pulseCheckQuestionBean.getQuestionTitle());
                    jsonObject1.put("question_type", pulseCheckQuestionBean.getQuestionType());
                    jsonObject1.put("created_time", pulseCheckQuestionBean.getCreatedDate());
                    jsonArray.put(jsonObject1);
                }
                jsonObject.put("data", jsonArray);
            }
        } catch (Exception e) {
            e.printStackTrace();
            tracker.send(new HitBuilders.ExceptionBuilder()
                    .setDescription(
                            new StandardExceptionParser(getApplicationContext(), null) // Context and optional
                                    // exception parser
                                    .getDescription(Thread.currentThread().getName(), // Current thread
                                            e)).setFatal(false).build());
        }
        return jsonObject;
    }

    /*
     * upload pulse check question data to server
     */
    private void uploadQuestionToServer(final JSONObject json) {
        // Posts off the main thread with an AsyncTask. doInBackground returns "TRUE" only for HTTP
        // 200 and an empty string for any other status or exception, and onPostExecute acts on
        // that.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String responseCodeMessage = "";
                try {
                    // *************Upload the pulse check question data to server
                    HttpClient httpClient = new DefaultHttpClient();
                    HttpPost post = new HttpPost("https://apps.company.example/infocapture/"
                            + "pulse_check/add_questions");
                    StringEntity input = new StringEntity(json.toString());
                    input.setContentType(new BasicHeader("Content-Type", "application/json"));
                    post.setEntity(input);
                    post.setHeader("X-CSRF-Token", token);
                    post.setHeader("Cookie", cookie);
                    HttpResponse response = httpClient.execute(post);
                    // The body is read but not inspected; success depends only on the status code.
                    String responseMessage = EntityUtils.toString(response.getEntity()).trim();
                    if (String.valueOf(response.getStatusLine().getStatusCode())
                            .equalsIgnoreCase("200")) {
                        responseCodeMessage = "TRUE";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    tracker.send(new HitBuilders.ExceptionBuilder()
                            .setDescription(
                                    new StandardExceptionParser(getApplicationContext(), null) // Context and optional
                                            // exception parser
                                            .getDescription(Thread.currentThread().getName(), // Current thread
                                                    e)).setFatal(false).build());
                }
                return responseCodeMessage;
            }

            @Override
            protected void onPostExecute(String status) {
                // Runs on the main thread after the post; a non-empty status means 200, and every
                // guid in pulseCheckQuestionGuid is then marked uploaded. The list is not cleared
                // here.
                if (!status.isEmpty()) {// TRUE
                    for (String guid : pulseCheckQuestionGuid) {
                        // *********** Update the uploaded question in local database
                        garvezoDatabaseHandler.updatePulseCheckQuestionData(guid);
                    }
                }
            }
        }.execute(null, null, null);
    }

    /*
     * upload pulse check answer data to server
     */
    private void uploadAnswersToServer(final JSONObject json) {
        // Same AsyncTask pattern as uploadQuestionToServer, posting to store_answers; only HTTP
        // 200 yields "TRUE".
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String responseCodeMessage = "";
                try {
                    // *************Upload the pulse check answer data to server
                    HttpClient httpClient = new DefaultHttpClient();
                    HttpPost post = new HttpPost("https://apps.company.example/infocapture/"
                            + "pulse_check/store_answers");
                    StringEntity input = new StringEntity(json.toString());
                    input.setContentType(new BasicHeader("Content-Type", "application/json"));
                    post.setEntity(input);
                    post.setHeader("X-CSRF-Token", token);
                    post.setHeader("Cookie", cookie);
                    HttpResponse response = httpClient.execute(post);
                    String responseMessage = EntityUtils.toString(response.getEntity()).trim();

                    // Status code and body are logged before the check; the body plays no part in
                    // the result.
                    int statusCode = response.getStatusLine().getStatusCode();
                    System.out.println("pilse >>>response>>>" + responseMessage);
                    System.out.println("response code>>>" + statusCode);
                    if (String.valueOf(statusCode)
                            .equalsIgnoreCase("200")) {
                        responseCodeMessage = "TRUE";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    tracker.send(new HitBuilders.ExceptionBuilder()
                            .setDescription(
                                    new StandardExceptionParser(getApplicationContext(), null) // Context and optional
                                            // exception parser
                                            .getDescription(Thread.currentThread().getName(), // Current thread
                                                    e)).setFatal(false).build());
                }
                return responseCodeMessage;
            }

            @Override
            protected void onPostExecute(String status) {
                // On success each collected guid becomes a bean with only its guid set, and the
                // whole list goes to one status update call.
                if (!status.isEmpty()) {// TRUE
                    try {
                        List<RespondQuestionBean> respondQuestionBeanList = new ArrayList<>();
                        RespondQuestionBean respondQuestionBean;
                        for (String guid : pulseCheckAnswerRespondedGuid) {
                            // *********** Update pulse check question respond
                            respondQuestionBean = new RespondQuestionBean();
                            respondQuestionBean.setGuid(guid);
                            respondQuestionBeanList.add(respondQuestionBean);
                            System.out.println("pulse updated>>>" + guid);
                        }
                        // A failure in this batch update is reported to analytics and leaves the
                        // answers pending locally.
                        garvezoDatabaseHandler
                                .updatePulseCheckUploadRespondDataStatus(respondQuestionBeanList);
                    } catch (Exception e) {
                        e.printStackTrace();
                        tracker.send(new HitBuilders.ExceptionBuilder()
                                .setDescription(
                                        new StandardExceptionParser(getApplicationContext(), null) // Context and optional
                                                // exception parser
                                                .getDescription(Thread.currentThread().getName(), // Current thread
                                                        e)).setFatal(false).build());
                    }
                }
            }
        }.execute(null, null, null);
    }

    /*
     * Get the list of webform Json details data from local database which is not
     * uploaded to server yet
     */
    private List<WebformReportDataJSON> getJSONReportList() {
        // Get the Report data from local database
        List<WebformReportDataJSON> list = garvezoDatabaseHandler
                .retrieveWebfromReportDataJSON(IS_UPLOADED);
        // Rows come back with status IS_UPLOADED, i.e. those not yet sent; an empty list means
        // there is nothing to upload.
        return list;
    }

    /**
     * Uploads one report. Media fields go to S3 first and their values in the report data are
     * replaced by server file ids; the whole report is then posted to infoform_upload/retrieve and
     * the local row is updated from the reply. Everything runs synchronously, and any exception
     * ends the attempt, leaving the row pending.
     */
    private void uploadReportJSONToServer(final String fullJson,
                                          final String NID,
                                          final List<PeriodicDoneReportDetailsBean> detailsBeanList, final int SID, final String latitude, final String longitude) {
        try {
            // Mark the report as in progress so it is not uploaded twice
            subMaps.put(SID, SID);
            // uid and cmid form the S3 file name and key; missing values fall back to empty
            // strings.
            String userId = sharedPreferences.getString("uid", "");
            String cmid = sharedPreferences.getString("cmid", "");
            // Maps field id to the file name already stored in S3 for this report and nid, so a
            // later attempt reuses those objects instead of uploading the files again.
            HashMap<Integer, String> fileUploadID = garvezoDatabaseHandler.getUploadedFileInfo(String.valueOf(SID), NID);
            // fullJson must be an object whose data key holds an object with its own data object
            // of field values; any other shape throws and aborts this report.
            JSONObject jsonObject1 = (JSONObject) new JSONTokener(fullJson).nextValue();
            JSONObject jsonObject = jsonObject1.getJSONObject("data");
            JSONObject jsonData = jsonObject.getJSONObject("data");
            // Set true when any S3 put fails; once true the report post below is skipped, the
            // fields stored so far stay recorded locally, and the report keeps its pending status
            // for a later run.
            boolean isFileUplodedToAws = false;
            File audioFile = null;
            for (PeriodicDoneReportDetailsBean detailBean : detailsBeanList) {
                // Video files are uploaded only if they exist locally; a missing file leaves the
                // field as it was and does not stop the post.
                if (detailBean.getFieldType().equalsIgnoreCase("video")) {
                    String path = detailBean.getFieldValue();
                    String fid = "";
                    // No stored file name means this field was never uploaded, so it goes to S3
                    // now.
                    if (fileUploadID.get(detailBean.getFieldId()) == null) {
                        // *************Upload Video File to AWS and send file path to
                        // Server as per service name for saving in reference field
                        String indexValue = NID + "_" + String.valueOf(detailBean.getFieldId());

                        // Example: userId 12, NID 34 and field 5 give report-12-<unix
                        // time>-34_5.mp4.
                        String fileName = "report-" + userId + "-" + GarvezoUtil.getUnixTime() + "-" + indexValue + ".mp4";
                        File videoFile = new File(detailBean.getFieldValue());
                        if (videoFile.exists()) {
                            fid = fileName;

                            System.out.println("mResult videooo>>>>>>>" + fid);
                            // The object key combines the company id cmid, the checkin-files
                            // folder and the file name.
                            String key = "apps.company.example/" + cmid + "/checkin-files/" + fid;
                            String result = "";
                            try {
                                PutObjectRequest por = new PutObjectRequest(
                                        "YOUR_S3_BUCKET", key,
                                        new File(path));
                                amazonS3.putObject(por);
                                result = "success";
                            } catch (Exception e) {
                                result = "";
                                e.printStackTrace();
                                // The failure is recorded in the flag and the remaining fields are
                                // still processed.
                                isFileUplodedToAws = true;
                            }
                            if (!result.equals("")) {
                                // Stored right after the S3 put, so a retry finds this field in
                                // fileUploadID even if the report post fails.
                                garvezoDatabaseHandler.insertWebformUploadedFileData(NID,
                                        String.valueOf(SID),
                                        String.valueOf(detailBean.getFieldId()), fileName);
                                // Registers the S3 name with the server, which answers with a file
                                // id; an empty fid leaves the field's original value in jsonData.
                                String responseMessage = WebServiceUtil.callFilePathUploadWebservice(fileName, "mp4", cookie, token);
                                String fidValues = JSONUtil.parseJSONResponse(responseMessage, "fid");
                                if (!fidValues.isEmpty()) {
                                    JSONArray fidArray = new JSONArray();
                                    fidArray.put(fidValues);
                                    // The field becomes a one-element array of the fid, e.g. field
                                    // 5 with fid 987 gives "5":["987"].
                                    jsonData.put(String.valueOf(detailBean.getFieldId()), fidArray);
                                }
                            }
                        }
                    } else {
                        // Already in S3 from an earlier attempt, so only the stored name is
                        // registered again to obtain a fid.
                        String actualFileName = fileUploadID.get(detailBean.getFieldId());
                        String responseMessage = WebServiceUtil.callFilePathUploadWebservice(actualFileName, "mp4", cookie, token);
                        String fidValues = JSONUtil.parseJSONResponse(responseMessage, "fid");
                        if (!fidValues.isEmpty()) {
                            JSONArray fidArray = new JSONArray();
                            fidArray.put(fidValues);
                            jsonData.put(String.valueOf(detailBean.getFieldId()), fidArray);
                        }
                    }
                } else if (detailBean.getFieldType().equalsIgnoreCase("photo")) {
                    // Photos follow the video pattern with a .png name and "png" as the registered
                    // type.
                    String path = detailBean.getFieldValue();
                    String fid = "";
                    if (fileUploadID.get(detailBean.getFieldId()) == null) {
                        String indexValue = NID + "_" + String.valueOf(detailBean.getFieldId());
                        String fileName = "report-" + userId + "-" + GarvezoUtil.getUnixTime() + "-" + indexValue + ".png";
                        File imagefile = new File(detailBean.getFieldValue());
                        if (imagefile.exists()) {

                            // Called with the source path before the upload; the file sent to S3
                            // is still the one at path.
                            GarvezoUtil.saveToInternalStorage(path);
                            fid = fileName;
                            String key = "apps.company.example/" + cmid + "/checkin-files/" + fid;
                            String result = "";
                            try {
                                PutObjectRequest por = new PutObjectRequest("YOUR_S3_BUCKET", key,
                                        new File(path));
                                amazonS3.putObject(por);
                                result = "success";
                            } catch (Exception e) {
                                result = "";
                                e.printStackTrace();
                                isFileUplodedToAws = true;
                            }
                            if (!result.equals("")) {
                                garvezoDatabaseHandler.insertWebformUploadedFileData(NID,
                                        String.valueOf(SID),
                                        String.valueOf(detailBean.getFieldId()), fileName);
                                String responseMessage = WebServiceUtil.callFilePathUploadWebservice(fileName, "png", cookie, token);
                                String fidValues = JSONUtil.parseJSONResponse(responseMessage, "fid");
                                if (!fidValues.isEmpty()) {
                                    JSONArray fidArray = new JSONArray();
                                    fidArray.put(fidValues);
                                    jsonData.put(String.valueOf(detailBean.getFieldId()), fidArray);
                                }
                            }
                        }
                    } else {
                        // Earlier upload found: the stored png name is registered again without
                        // touching S3.
                        String actualFileName = fileUploadID.get(detailBean.getFieldId());
                        String responseMessage = WebServiceUtil.callFilePathUploadWebservice(actualFileName, "png", cookie, token);
                        String fidValues = JSONUtil.parseJSONResponse(responseMessage, "fid");
                        if (!fidValues.isEmpty()) {
                            JSONArray fidArray = new JSONArray();
                            fidArray.put(fidValues);
                            jsonData.put(String.valueOf(detailBean.getFieldId()), fidArray);
                        }
                    }
                }
                else if (detailBean.getFieldType().equalsIgnoreCase("voice")) {
                    // The voice field value is a recording name, not a path: the file is read from
                    // the voice directory under the app's external files, in a subfolder named by
                    // NID, with .mp3 appended.
                    String fid = "";
                    if (fileUploadID.get(detailBean.getFieldId()) == null) {
                        String path = detailBean.getFieldValue();
                        // There is no existence check here; a missing file makes putObject throw,
                        // which sets the flag and stops the report post.
                        audioFile = new File(getExternalFilesDir(
                                GarvezoUtil.VOICE_DIRECTORY_NAME)
                                + File.separator + NID + File.separator
                                + path + ".mp3");
                        String indexValue = NID + "_" + String.valueOf(detailBean.getFieldId());
                        String fileName = "report-" + userId + "-"
                                + GarvezoUtil.getUnixTime() + "-" + indexValue
                                + ".mp3";
                        //------------------------Code for amazon upload----------------------------------------------------
                        // *************Upload Audio File to AWS and send file path to
                        // Server as per service name for saving in reference field
                        fid = fileName;
                        String key = "apps.company.example/" + cmid + "/checkin-files/" + fid;
                        String result = "";
                        try {
                            PutObjectRequest por = new PutObjectRequest("YOUR_S3_BUCKET", key,
                                    audioFile);
                            amazonS3.putObject(por);
                            result = "success";
                        } catch (Exception e) {
                            result = "";
                            e.printStackTrace();
                            isFileUplodedToAws = true;
                        }

                        // As with the other media types, the name is stored locally first and then
                        // exchanged for a fid.
                        if (!result.equals("")) {
                            garvezoDatabaseHandler.insertWebformUploadedFileData(NID,
                                    String.valueOf(SID),
                                    String.valueOf(detailBean.getFieldId()), fileName);
                            String responseMessage = WebServiceUtil.callFilePathUploadWebservice(fileName, "mp3", cookie, token);
                            String fidValues = JSONUtil.parseJSONResponse(responseMessage, "fid");
                            if (!fidValues.isEmpty()) {
                                JSONArray fidArray = new JSONArray();
                                fidArray.put(fidValues);
                                jsonData.put(String.valueOf(detailBean.getFieldId()), fidArray);
                            }
                        }
                    } else {
                        // Earlier upload found: the stored mp3 name is registered again without
                        // touching S3.
                        String actualFileName = fileUploadID.get(detailBean.getFieldId());
                        String responseMessage = WebServiceUtil.callFilePathUploadWebservice(actualFileName, "mp3", cookie, token);
                        String fidValues = JSONUtil.parseJSONResponse(responseMessage, "fid");
                        if (!fidValues.isEmpty()) {
                            JSONArray fidArray = new JSONArray();
                            fidArray.put(fidValues);
                            jsonData.put(String.valueOf(detailBean.getFieldId()), fidArray);
                        }
                    }
                }
            }

            // The report is posted only if no media upload failed in this attempt.
            if (!isFileUplodedToAws) {
                HttpClient httpClient = null;
                HttpPost httpPost=null;
                HttpResponse httpResponse=null;
                String responseMessage="";
                JSONObject jsonObject2=null;
                String statusFlag = "FALSE";
                // Defaults used until the reply is parsed below.
                String sid ="0";
                // Latitude and longitude are sent as the strings given, under a location object.
                JSONObject locationJson = new JSONObject();
                locationJson.put("longitude", longitude);
                locationJson.put("latitude", latitude);
                JSONObject finalJSON = new JSONObject();
                finalJSON.put("location", locationJson);
                finalJSON.put("data", jsonData);
                finalJSON.put("nid", NID);
                // guid, due_date and cust_guid are required; getString throws if any is missing,
                // sending control to the outer catch with no local update.
                finalJSON.put("guid", jsonObject1.getJSONObject("data").getString("guid"));
                finalJSON.put("due_date", jsonObject1.getJSONObject("data").getString("due_date"));
                finalJSON.put("cust_guid", jsonObject1.getJSONObject("data").getString("cust_guid"));
                // points_data and code_data are copied only when the stored report has them.
                if (jsonObject1.getJSONObject("data").has("code_data"))
                    finalJSON.put("code_data", jsonObject1.getJSONObject("data").getJSONArray("code_data"));

                if (jsonObject1.getJSONObject("data").has("points_data"))
                    finalJSON.put("points_data", jsonObject1.getJSONObject("data").getJSONArray("points_data"));

                // code_data is sent as the stored array when present and as the number 0
                // otherwise, so the key is always in the payload.
                if (jsonObject1.getJSONObject("data").has("code_data"))
                    finalJSON.put("code_data", jsonObject1.getJSONObject("data").getJSONArray("code_data"));
                else
                    finalJSON.put("code_data", 0);

                // The payload is wrapped once more under data:
                // {"data":{"location":..,"data":..,"nid":..,"guid":..,"due_date":..,"cust_guid":..,"code_data":..}}.
                JSONObject jsonObject3 = new JSONObject();
                jsonObject3.put("data", finalJSON);
                httpClient = new DefaultHttpClient();
                httpPost = new HttpPost("https://apps.company.example/infocapture/" + "infoform_upload/retrieve");
                StringEntity input = new StringEntity(jsonObject3.toString());
                input.setContentType(new BasicHeader("Content-Type", "application/json"));
                httpPost.setEntity(input);
                httpPost.setHeader("X-CSRF-Token", token);
                httpPost.setHeader("Cookie", cookie);
                httpResponse = httpClient.execute(httpPost);
                responseMessage = EntityUtils.toString(httpResponse.getEntity()).trim();
                System.out.println("Response message: " + responseMessage);
                String message ="";
                // The reply must be JSON holding status and sid; a parse error is rethrown to the
                // outer catch, so no local status changes.
                try {
                    jsonObject2 = new JSONObject(responseMessage);
                    statusFlag = jsonObject2.getString("status");
                    sid =  jsonObject2.getString("sid");
                    // optString returns an empty string when data is absent, so the message stored
                    // on rejection may be empty.
                    message = jsonObject2.optString("data");
                }catch (Exception e){
                    throw e;
                }

                // Two outcomes change the stored status: status true with any sid other than -1
                // marks the row "1"; status false with sid -1 marks it "-1" and stores the
                // server's data text as the message. Other pairs leave it pending.
                if(statusFlag.equalsIgnoreCase("true") && !sid.equals("-1")) {
                    garvezoDatabaseHandler.updateWebfromReportDataJSONDuplicate(String.valueOf(SID),"1","");
                }

                if(statusFlag.equalsIgnoreCase("false") && sid.equals("-1")) {
                    garvezoDatabaseHandler.updateWebfromReportDataJSONDuplicate(String.valueOf(SID),"-1",message);

                }

                // The server sid is stored for every parsed reply, so a rejected report stores
                // "-1" and an accepted one its real id.
                garvezoDatabaseHandler.updateWebfromReportDataServerSid(String.valueOf(SID), sid+"");

                // The outbox broadcast goes out after every parsed reply, accepted or not.
                outboxNotificationAction(1);
            }
        } catch (Exception e) {
            e.printStackTrace();
            tracker.send(new HitBuilders.ExceptionBuilder()
                    .setDescription(
                            new StandardExceptionParser(getApplicationContext(), null) // Context and optional
                                    // exception parser
                                    .getDescription(Thread.currentThread().getName(), // Current thread
                                            e)).setFatal(false).build());
        }
        try{
            // Runs after both success and failure, so the sid is released and the report can be
            // tried again later.
            subMaps.remove(SID);
        }catch (Exception e){

        }
    }

    /**
     * Posts one pending account JSON to add_accounts/upload. result holds the reply's result field
     * on HTTP 200, or "FALSE" for any other status or exception. Result "1" deletes the pending
     * row and sets the account status to "0"; result "2" sets the pending row to "2", which
     * setAllPendingData then skips, and the account status to "1". Any other value changes nothing
     * and the row is sent again next run.
     */
    private void uploadAccountData(String data, final int id){
        String result="";
        try {
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost post = new HttpPost("https://apps.company.example/infocapture/"
                    + "add_accounts/upload");
            StringEntity input = new StringEntity(data);
            input.setContentType(new BasicHeader("Content-Type", "application/json"));
            post.setEntity(input);
            post.setHeader("X-CSRF-Token", token);
            post.setHeader("Cookie", cookie);
            HttpResponse response = httpClient.execute(post);
            String responseMessage = EntityUtils.toString(response.getEntity()).trim();
            System.out.println("Response message: " + responseMessage);
            int statusCode = response.getStatusLine().getStatusCode();
            if (String.valueOf(statusCode).equalsIgnoreCase("200")) {
                System.out.println("Response message: " + responseMessage);
                JSONObject jsonObj = new JSONObject(responseMessage);
                // A 200 body without a result key throws here and is treated as "FALSE".
                String responce = jsonObj.getString("result").toString();
                result = responce;
            }else{
                result = "FALSE";
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = "FALSE";
        }

        try {
            if (!result.equalsIgnoreCase("FALSE")) {
                if (result.equals("1")) {
                    garvezoDatabaseHandler.deletePendingAccountData(String.valueOf(id));
                    garvezoDatabaseHandler.updateAccountUploadStatus(String.valueOf(id), "0");
                } else if (result.equals("2")) {
                    garvezoDatabaseHandler.updatePendingAccountUploadStatus(String.valueOf(id), "2");
                    garvezoDatabaseHandler.updateAccountUploadStatus(String.valueOf(id), "1");
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Posts one pending address to add_accounts/address. Result "-1" marks the pending row "2" and
     * sets the account status "1"; "0" changes nothing; any other value is taken as the new
     * address id, e.g. "57" deletes the pending address row and sets the local address id to "57".
     * "FALSE" covers non-200 replies and exceptions.
     */
    private void uploadAddressData(String data, final int id){
        String result="";
        try {
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost post = new HttpPost("https://apps.company.example/infocapture/"
                    + "add_accounts/address");
            StringEntity input = new StringEntity(data);
            input.setContentType(new BasicHeader("Content-Type", "application/json"));
            post.setEntity(input);
            post.setHeader("X-CSRF-Token", token);
            post.setHeader("Cookie", cookie);
            HttpResponse response = httpClient.execute(post);
            String responseMessage = EntityUtils.toString(response.getEntity()).trim();
            System.out.println("Response message: " + responseMessage);
            int statusCode = response.getStatusLine().getStatusCode();
            if (String.valueOf(statusCode).equalsIgnoreCase("200")) {
                System.out.println("Response message: " + responseMessage);
                JSONObject jsonObj = new JSONObject(responseMessage);
                String responce = jsonObj.getString("result").toString();
                result = responce;
            }else{
                result = "FALSE";
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = "FALSE";
        }
        try {
            if (!result.equalsIgnoreCase("FALSE")) {
                if (result.equals("-1")) {
                    garvezoDatabaseHandler.updatePendingAccountUploadStatus(String.valueOf(id), "2");
                    garvezoDatabaseHandler.updateAccountUploadStatus(String.valueOf(id), "1");
                } else if (!result.equals("0")) {
                    garvezoDatabaseHandler.deletePendingAccountAddressData(String.valueOf(id));
                    garvezoDatabaseHandler.updateAccountAddressId(String.valueOf(id), result);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Posts one pending profile update to accounts_field_data/upload; only result "1" removes the
     * pending row by guid, and anything else keeps it for the next run.
     */
    private void uploadAccountProfileData(String data, final String guid){
        String result="";
        try {

            HttpClient httpClient = new DefaultHttpClient();
            HttpPost post = new HttpPost("https://apps.company.example/infocapture/"
                    + "accounts_field_data/upload");
            StringEntity input = new StringEntity(data);
            input.setContentType(new BasicHeader("Content-Type", "application/json"));
            post.setEntity(input);
            post.setHeader("X-CSRF-Token", token);
            post.setHeader("Cookie", cookie);
            HttpResponse response = httpClient.execute(post);
            String responseMessage = EntityUtils.toString(response.getEntity()).trim();
            System.out.println("Response message: " + responseMessage);

            int statusCode = response.getStatusLine().getStatusCode();
            if (String.valueOf(statusCode).equalsIgnoreCase("200")) {
                System.out.println("Response message: " + responseMessage);
                JSONObject jsonObj = new JSONObject(responseMessage);
                String responce = jsonObj.getString("result").toString();
                result = responce;
            }else{
                result = "FALSE";
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = "FALSE";
        }
        try {
            if (!result.equalsIgnoreCase("FALSE")) {

                if(result.equals("1")) {
                    garvezoDatabaseHandler.deletePendingAccountProfileData(guid);
                }

            }
        } catch (Exception e) {
        }
    }


    /**
     * Posts one pending account deletion to account_delete/upload; only result "1" deletes the
     * pending row, keyed by the id string passed in as guid.
     */
    private void uploadDeletedData(String data, final String guid){
        String result="";
        try {

            HttpClient httpClient = new DefaultHttpClient();
            HttpPost post = new HttpPost("https://apps.company.example/infocapture/"
                    + "account_delete/upload");
            StringEntity input = new StringEntity(data);
            input.setContentType(new BasicHeader("Content-Type", "application/json"));
            post.setEntity(input);
            post.setHeader("X-CSRF-Token", token);
            post.setHeader("Cookie", cookie);
            HttpResponse response = httpClient.execute(post);
            String responseMessage = EntityUtils.toString(response.getEntity()).trim();
            System.out.println("Response message: " + responseMessage);
            int statusCode = response.getStatusLine().getStatusCode();

            if (String.valueOf(statusCode).equalsIgnoreCase("200")) {
                System.out.println("Response message: " + responseMessage);
                JSONObject jsonObj = new JSONObject(responseMessage);
                String responce = jsonObj.getString("result").toString();
                result = responce;

            }else{
                result = "FALSE";
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = "FALSE";

        }
        try {
            if (!result.equalsIgnoreCase("FALSE")) {

                if(result.equals("1")) {
                    garvezoDatabaseHandler.deletePendingAccountDeleteData(guid);
                }

            }
        } catch (Exception e) {
        }
    }

    /**
     * Decodes the image file at path into a Bitmap through its file descriptor, returning null
     * when the file cannot be opened or decoded. Dithering is turned off and a 32 KB temporary
     * buffer is given to the decoder.
     */
    public Bitmap convertBitmap(String path)
    {
        FileInputStream in = null;
        BitmapFactory.Options options=new BitmapFactory.Options();
        options.inDither=false;
        options.inPurgeable=true;
        options.inInputShareable=true;
        options.inTempStorage=new byte[32 * 1024];

        File file=new File(path);

        try {
            in = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        Bitmap bmp = null;
        // Decoding is skipped when the open failed; once opened, the stream is closed in finally
        // whether or not decoding succeeded.
        if(in != null)
        {
            try {
                bmp=BitmapFactory.decodeFileDescriptor(in.getFD(), null, options);
            } catch (IOException e) {
                e.printStackTrace();
            }finally
            {
                if(in != null)
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
            }
        }

        return bmp;
    }

    /*
     * Call the web service for get user data
     */

    private void getUserData() {
        // The profile call also serves as a session check: it sets the static
        // WebServiceUtil.responseMessageCode, which is read right after. 200 runs the full sync;
        // 401 or 403 logs in again if credentials are saved, without syncing in this run; any
        // other code does nothing.
        try {
            WebServiceUtil.callWebServicesUserProfile(
                    cookie, token);
            if (WebServiceUtil.responseMessageCode.equalsIgnoreCase("200")) {
                this.setAllPendingData();
            } else if (WebServiceUtil.responseMessageCode.equalsIgnoreCase("401") || WebServiceUtil.responseMessageCode.equalsIgnoreCase("403")) {
                System.out.println("session expired..");
                System.out.println("session expired");
                if (!userEmail.isEmpty() && !userPassword.isEmpty()) {
                    this.LoginBackground();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ******************Login in Background***************************

    private void LoginBackground() {
        // Picks the login call by isAmznUser, which counts as true when unset: that branch sends
        // only the email to the reset login URL, the other sends email and password to the login
        // URL. Both set responseMessageCode, and only 200 leads to a stored session.
        try {
            String isblogin_url = "https://apps.company.example/infocapture/" + compnay_login_url;
            String amazon_url = "https://apps.company.example/infocapture/" + amazon_login_url;
            String mResult = "";
            if (sharedPreferences.getBoolean("isAmznUser",
                    true)) {
                // ************For amazon user call the amazon url***************
                mResult = WebServiceUtil.callWebserviceAmazonLoginUser(
                        userEmail, amazon_url);
            } else {
                // ************For isb user call the isb url***************
                mResult = WebServiceUtil.callWebserviceLoginUser(userEmail,
                        userPassword, isblogin_url);
            }
            if (WebServiceUtil.responseMessageCode.equalsIgnoreCase("200")) {
                String session_name = JSONUtil.parseJSONResponse(mResult,
                        "session_name");
                String session_id = JSONUtil.parseJSONResponse(mResult,
                        "sessid");
                String token = JSONUtil.parseJSONResponse(mResult,
                        "token");
                // The Cookie value is built as session_name=sessid from the reply fields.
                String cokie = session_name + "=" + session_id;
                String uid = getUserId(mResult, "uid");
                // uid must parse as an integer; a non-numeric value throws before anything is
                // written, so no session is saved.
                Integer user_id = Integer.parseInt(uid);
                // Token and cookie are stored in preferences and already_login is set; commit
                // writes them at once, while the static cookie and token of this run keep their
                // old values.
                editSharedPreferences.putString("token", token);
                editSharedPreferences.putString("Cookie", cokie);
                editSharedPreferences.putBoolean("already_login",
                        true);
                editSharedPreferences.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the user object from a JSON object reply. For key uid it returns user.uid as a string;
     * for roles it returns "true" when any value in user.roles equals Company Admin, ignoring
     * case. Any other key, a non-object reply or a JSON error gives an empty string.
     */
    public String getUserId(String result, String key) {
        String status = "";
        try {
            JSONTokener jsonTokener = new JSONTokener(result);
            Object json = jsonTokener.nextValue();
            if (json instanceof JSONObject) {
                JSONObject jsonObject = ((JSONObject) json).getJSONObject("user");
                if (key.equalsIgnoreCase("uid")) {
                    status = jsonObject.getString(key);
                } else if (key.equalsIgnoreCase("roles")) {
                    JSONObject jsonObject1 = jsonObject.getJSONObject(key);
                    @SuppressWarnings("unchecked")
                    Iterator<String> iterator = jsonObject1.keys();
                    while (iterator.hasNext()) {
                        String role_keys = iterator.next();
                        String role_value = jsonObject1.getString(role_keys);
                        if (role_value.equalsIgnoreCase("Company Admin")) {
                            status = "true";
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return status;
    }

    // module feedback rating upload
    private void getPendingModuleFeedbackJson(){
        try{
            // All type "0" rows are sent together as one data array; a row whose stored JSON fails
            // to parse abandons the whole batch for this run, silently.
            ArrayList<ContentPendingJsonBean> pendingJsonList = garvezoDatabaseHandler.getAllContentJsonByType("0","");
            JSONArray jsonArray = new JSONArray();
            for (int i=0;i<pendingJsonList.size();i++){
                jsonArray.put(new JSONObject(pendingJsonList.get(i).getJson()));
            }
            if(pendingJsonList.size()>0){
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("data",jsonArray);
                this.uploadModuleRatingJson(jsonObject,pendingJsonList);
            }
            System.out.println("module feedback json size >>>"+pendingJsonList.size());
        }catch (Exception e){

        }
    }

    /**
     * Marks every row of the batch uploaded only when HTTP is 200 and the reply's status equals
     * the string true; otherwise all rows stay pending. A non-JSON body on 200 throws and is
     * printed.
     */
    private void uploadModuleRatingJson(final JSONObject data, final ArrayList<ContentPendingJsonBean> pendingList){
        String result = "";
        try{
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost post = new HttpPost("https://apps.company.example/infocapture/" + "module_feedback/upload");
            StringEntity inputData = new StringEntity(data.toString());
            inputData.setContentType(new BasicHeader("Content-Type", "application/json"));
            post.setEntity(inputData);
            post.setHeader("X-CSRF-Token", token);
            post.setHeader("Cookie", cookie);
            HttpResponse response = httpClient.execute(post);
            String responseMessage = EntityUtils.toString(response.getEntity()).trim();
            int responseCode = response.getStatusLine().getStatusCode();
            System.out.println("module feedback >>>"+responseMessage);
            System.out.println("module feedback response code>>>"+responseCode);
            if(String.valueOf(responseCode).equalsIgnoreCase("200")){
                result = "TRUE";
            }
            if(!result.isEmpty()) {
                JSONObject jsonObject = new JSONObject(responseMessage);
                if(jsonObject.getString("status").equals("true")){

                    for(int i=0;i<pendingList.size();i++){
                        garvezoDatabaseHandler.updateContentJsonStatus(pendingList.get(i).getSid());
                    }

                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    // module points feedback upload
    private void getPendingModulePointsJson(){
        try{
            // Type "1" rows are batched the same way and sent to module_points/upload.
            ArrayList<ContentPendingJsonBean> pendingJsonList = garvezoDatabaseHandler.getAllContentJsonByType("1","");
            JSONArray jsonArray = new JSONArray();
            for (int i=0;i<pendingJsonList.size();i++){
                jsonArray.put(new JSONObject(pendingJsonList.get(i).getJson()));
            }
            if(pendingJsonList.size()>0){
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("data",jsonArray);
                this.uploadModulePointsJson(jsonObject,pendingJsonList);
            }
            System.out.println("module points json size >>>"+pendingJsonList.size());
        }catch (Exception e){

        }
    }

    /**
     * Same rule as the feedback upload: HTTP 200 plus status "true" marks the whole batch,
     * otherwise nothing changes.
     */
    private void uploadModulePointsJson(final JSONObject data, final ArrayList<ContentPendingJsonBean> pendingList){
        String result = "";
        try{
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost post = new HttpPost("https://apps.company.example/infocapture/" + "module_points/upload");
            StringEntity inputData = new StringEntity(data.toString());
            inputData.setContentType(new BasicHeader("Content-Type", "application/json"));
            post.setEntity(inputData);
            post.setHeader("X-CSRF-Token", token);
            post.setHeader("Cookie", cookie);
            HttpResponse response = httpClient.execute(post);
            String responseMessage = EntityUtils.toString(response.getEntity()).trim();
            int responseCode = response.getStatusLine().getStatusCode();
            System.out.println("module points >>>"+responseMessage);
            System.out.println("module points response code>>>"+responseCode);
            if(String.valueOf(responseCode).equalsIgnoreCase("200")){
                result = "TRUE";
            }
            if(!result.isEmpty()) {
                JSONObject jsonObject = new JSONObject(responseMessage);
                if(jsonObject.getString("status").equals("true")){

                    for(int i=0;i<pendingList.size();i++){
                        garvezoDatabaseHandler.updateContentJsonStatus(pendingList.get(i).getSid());
                    }

                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    // Document metrics upload
    private void getPendingDocumentMetricsJson(){
        try{
            // Type "2" rows are batched into one data array for document_metrics/upload.
            ArrayList<ContentPendingJsonBean> pendingJsonList = garvezoDatabaseHandler.getAllContentJsonByType("2","");
            JSONArray jsonArray = new JSONArray();
            for (int i=0;i<pendingJsonList.size();i++){
                jsonArray.put(new JSONObject(pendingJsonList.get(i).getJson()));
            }
            if(pendingJsonList.size()>0){
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("data",jsonArray);
                this.uploadDocumentMetricsJson(jsonObject,pendingJsonList);
            }
            System.out.println("module docs  metrics json size >>>"+pendingJsonList.size());
        }catch (Exception e){

        }
    }

    /**
     * HTTP 200 plus status "true" marks every row of the batch uploaded; no broadcast follows.
     */
    private void uploadDocumentMetricsJson(final JSONObject data, final ArrayList<ContentPendingJsonBean> pendingList){
        String result = "";
        try{
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost post = new HttpPost("https://apps.company.example/infocapture/" + "document_metrics/upload");
            StringEntity inputData = new StringEntity(data.toString());
            inputData.setContentType(new BasicHeader("Content-Type", "application/json"));
            post.setEntity(inputData);
            post.setHeader("X-CSRF-Token", token);
            post.setHeader("Cookie", cookie);
            HttpResponse response = httpClient.execute(post);
            String responseMessage = EntityUtils.toString(response.getEntity()).trim();
            int responseCode = response.getStatusLine().getStatusCode();
            System.out.println("module metrics >>>"+responseMessage);
            System.out.println("module metrics response code>>>"+responseCode);
            if(String.valueOf(responseCode).equalsIgnoreCase("200")){
                result = "TRUE";
            }
            if(!result.isEmpty()) {
                JSONObject jsonObject = new JSONObject(responseMessage);
                if(jsonObject.getString("status").equals("true")){

                    for(int i=0;i<pendingList.size();i++){
                        garvezoDatabaseHandler.updateContentJsonStatus(pendingList.get(i).getSid());
                    }

                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    // module quiz feedback upload
    private void getPendingModuleQuizJson(){
        try{
            // Type "3" rows are batched into one data array; unlike the earlier getters, a parse
            // error is printed.
            ArrayList<ContentPendingJsonBean> pendingJsonList = garvezoDatabaseHandler.getAllContentJsonByType("3","");
            JSONArray jsonArray = new JSONArray();
            for (int i=0;i<pendingJsonList.size();i++){
                jsonArray.put(new JSONObject(pendingJsonList.get(i).getJson()));
            }
            if(pendingJsonList.size()>0){
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("data",jsonArray);
                this.uploadModuleQuizJson(jsonObject,pendingJsonList);
            }
            System.out.println("module quiz json size >>>"+pendingJsonList.size());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Same rule as the other content batches, but a successful upload also sends the outbox
     * broadcast.
     */
    private void uploadModuleQuizJson(final JSONObject data, final ArrayList<ContentPendingJsonBean> pendingList){
        String result = "";
        try{
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost post = new HttpPost("https://apps.company.example/infocapture/" + "module_quiz/upload");
            StringEntity inputData = new StringEntity(data.toString());
            inputData.setContentType(new BasicHeader("Content-Type", "application/json"));
            post.setEntity(inputData);
            post.setHeader("X-CSRF-Token", token);
            post.setHeader("Cookie", cookie);
            HttpResponse response = httpClient.execute(post);
            String responseMessage = EntityUtils.toString(response.getEntity()).trim();
            int responseCode = response.getStatusLine().getStatusCode();
            System.out.println("module quiz >>>"+responseMessage);
            System.out.println("module quiz response code>>>"+responseCode);
            if(String.valueOf(responseCode).equalsIgnoreCase("200")){
                result = "TRUE";
            }
            if(!result.isEmpty()) {
                JSONObject jsonObject = new JSONObject(responseMessage);
                if(jsonObject.getString("status").equals("true")){

                    for(int i=0;i<pendingList.size();i++){
                        garvezoDatabaseHandler.updateContentJsonStatus(pendingList.get(i).getSid());
                    }
                    outboxNotificationAction(1);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Builds Cognito caching credentials for the identity pool in region AP_SOUTHEAST_1 and hands
     * them to setAmazonS3Client; called once per online run before any report upload.
     */
    public void credentialsProvider(){
        CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(
                getApplicationContext(),// Context
                "YOUR_IDENTITY_POOL_ID" // Identity Pool ID
                ,Regions.AP_SOUTHEAST_1 // Region
        );
        setAmazonS3Client(credentialsProvider);
    }

    public void setAmazonS3Client(CognitoCachingCredentialsProvider credentialsProvider){

        // The client region is set to the same region as the identity pool.
        amazonS3 = new AmazonS3Client(credentialsProvider);
        amazonS3.setRegion(Region.getRegion(Regions.AP_SOUTHEAST_1));
    }

    /**
     * Each chat item with a non-empty photo name has its image uploaded to Firebase Storage first;
     * the others are written to the Realtime Database at once with an empty photo URL.
     */
    private void pendingChatListUploaded(){
        try{
            ArrayList<ModuleChatDataBean> pendingList = garvezoDatabaseHandler.getAllPendingUploadChatList();
            System.out.println("all pending chat list size >>>"+pendingList.size());
            for (int i=0;i<pendingList.size();i++){
                if(pendingList.get(i).getPhotoURL()!=null && !pendingList.get(i).getPhotoURL().isEmpty()){
                    offlinePhotoChatUpload(pendingList.get(i));
                }else {
                    offlineWithoutPhotoChatUpload(pendingList.get(i),"");
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Writes one chat item under channels/<firebaseId>, in replies when isReply is "1" and in
     * messages otherwise, under a fresh push key and the current unix time. The local row's keyId
     * is then mapped to the new key and photo URL, and a broadcast carries the old and new keys.
     */
    private void offlineWithoutPhotoChatUpload(ModuleChatDataBean modelData, String photoURL){
        try{
            DatabaseReference rootReference = FirebaseDatabase.getInstance().getReference();
            if(modelData.getIsReply().equals("1")){
                DatabaseReference messageRef = rootReference.child("channels").child(modelData.getFirebaseId()).child("replies");
                ModuleChatDataBean listBean = new ModuleChatDataBean();
                listBean.setTimestamp(GarvezoUtil.getUnixTime());
                listBean.setText(modelData.getText());
                listBean.setSenderName(modelData.getSenderName());
                listBean.setSenderId(modelData.getSenderId());
                listBean.setMessageId(modelData.getMessageId());
                // The photo URL is set only when non-empty, so text-only items carry none.
                if(!photoURL.isEmpty()){
                    listBean.setPhotoURL(photoURL);
                }
                // push creates a unique child key; setValue then writes the bean under it, and the
                // method goes on without waiting for the write to finish.
                String newKey = messageRef.getRef().push().getKey();
                messageRef.child(newKey).setValue(listBean);
                System.out.println("new reply key >>>"+newKey);
                long updatedRows = garvezoDatabaseHandler.updateModuleChatData(modelData.getKeyId(),newKey,photoURL);
                this.moduleChatUploadNotificationAction(modelData.getKeyId(),newKey);
                System.out.println("old else keyyyy updated>>>"+updatedRows);

            }else {
                DatabaseReference messageRef = rootReference.child("channels").child(modelData.getFirebaseId()).child("messages");
                ModuleChatDataBean listBean = new ModuleChatDataBean();
                listBean.setTimestamp(GarvezoUtil.getUnixTime());
                listBean.setText(modelData.getText());
                listBean.setSenderName(modelData.getSenderName());
                listBean.setSenderId(modelData.getSenderId());
                if(!photoURL.isEmpty()){
                    listBean.setPhotoURL(photoURL);
                }
                // Top-level messages carry no messageId, unlike replies.
                String newKey = messageRef.push().getKey();
                messageRef.child(newKey).setValue(listBean);
                System.out.println("new key >>>"+newKey);
                // The static field on the chat screen class records the newest pushed message key.
                ModuleChatRoomActivity.lastAccessKey = newKey;
                long updatedRows = garvezoDatabaseHandler.updateModuleChatData(modelData.getKeyId(),newKey,photoURL);
                this.moduleChatUploadNotificationAction(modelData.getKeyId(),newKey);
                System.out.println("old keyyyy updated>>>"+updatedRows);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Uploads the cached image ChatImages/<photoURL> from the app's external Garmevo folder to the
     * storage path named by photoURL. On success the uploaded object's reference string becomes
     * the photo URL passed to offlineWithoutPhotoChatUpload; on failure only a log is printed and
     * the item stays pending. The method returns before the upload finishes.
     */
    private void offlinePhotoChatUpload(final ModuleChatDataBean modelData){
        try{
            final StorageReference mountainReference = storage.getReference().child(modelData.getPhotoURL());
            System.out.println("model photo url>>"+modelData.getPhotoURL());
            File dir = new File(getExternalFilesDir("Garmevo"), "/ChatImages");
            File file = new File(dir,modelData.getPhotoURL());
            System.out.println("model photo path>>"+file.getPath());
            final Uri fileName = Uri.fromFile(file);
            // The upload is started on the main looper, so the success and failure listeners also
            // run on the main thread.
            new Handler(getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    UploadTask uploadTask = mountainReference.putFile(fileName);
                    uploadTask.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                            System.out.println("offline file referenc  path>>>>"+taskSnapshot.getMetadata().getReference().toString());
                            String uploadUrl = taskSnapshot.getMetadata().getReference().toString();
                            offlineWithoutPhotoChatUpload(modelData,uploadUrl);
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception exception) {
                            System.out.println("offline error image upload>>>>");
                            exception.printStackTrace();  // Handle unsuccessful uploads
                        }
                    });
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    // Pending Lead Data Upload
    private void getPendingLeadDataJson(){
        try{
            // All pending leads go out together as one data array.
            List<AccountPendingBean> pendingList = garvezoDatabaseHandler.getAllPendingLeads();
            JSONArray jsonArray = new JSONArray();
            for (int i=0;i<pendingList.size();i++){
                jsonArray.put(new JSONObject(pendingList.get(i).getJson()));
            }
            if(pendingList.size()>0){
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("data",jsonArray);
                this.uploadLeadDataJson(jsonObject,pendingList);
            }
            System.out.println("lead data json size >>>"+pendingList.size());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * On HTTP 200 with status "true", the reply's cid and mid are applied to every lead in the
     * batch, each pending row is deleted by guid, and an outbox broadcast is sent.
     */
    private void uploadLeadDataJson(final JSONObject data, final List<AccountPendingBean> pendingList){
        String result = "";
        try{
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost post = new HttpPost("https://apps.company.example/infocapture/" + "lead_info/upload");
            StringEntity inputData = new StringEntity(data.toString());
            inputData.setContentType(new BasicHeader("Content-Type", "application/json"));
            post.setEntity(inputData);
            post.setHeader("X-CSRF-Token", token);
            post.setHeader("Cookie", cookie);
            HttpResponse response = httpClient.execute(post);
            String responseMessage = EntityUtils.toString(response.getEntity()).trim();
            int responseCode = response.getStatusLine().getStatusCode();
            System.out.println("lead data >>>"+responseMessage);
            System.out.println("lead data response code>>>"+responseCode);
            if(String.valueOf(responseCode).equalsIgnoreCase("200")){
                result = "TRUE";
            }
            if(!result.isEmpty()) {
                JSONObject jsonObject = new JSONObject(responseMessage);
                if(jsonObject.getString("status").toString().equals("true")){
                    String cid = jsonObject.getString("cid").toString();
                    String mid = jsonObject.getString("mid").toString();
                    for(int i=0;i<pendingList.size();i++){
                        garvezoDatabaseHandler.deletePendingAccountDataByGuid(pendingList.get(i).getGuid());
                        garvezoDatabaseHandler.updateLeadUploadStatus(cid,mid,pendingList.get(i).getGuid());
                    }
                    outboxNotificationAction(1);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    // Pending Lead Action Data Upload
    private void getPendingLeadActionDataJson(){
        try{
            // All pending lead actions go out together as one data array.
            List<AccountPendingBean> pendingList = garvezoDatabaseHandler.getAllPendingActionLeads();
            JSONArray jsonArray = new JSONArray();
            for (int i=0;i<pendingList.size();i++){
                jsonArray.put(new JSONObject(pendingList.get(i).getJson()));
            }
            if(pendingList.size()>0){
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("data",jsonArray);
                this.uploadLeadActionDataJson(jsonObject,pendingList);
            }
            System.out.println("lead data json size >>>"+pendingList.size());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Here success is signalled by output equal to "true" rather than by status; each pending
     * action row is then deleted by id, and no broadcast is sent.
     */
    private void uploadLeadActionDataJson(final JSONObject data, final List<AccountPendingBean> pendingList){
        String result = "";
        try{
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost post = new HttpPost("https://apps.company.example/infocapture/" + "leads_action_data/upload");
            StringEntity inputData = new StringEntity(data.toString());
            inputData.setContentType(new BasicHeader("Content-Type", "application/json"));
            post.setEntity(inputData);
            post.setHeader("X-CSRF-Token", token);
            post.setHeader("Cookie", cookie);
            HttpResponse response = httpClient.execute(post);
            String responseMessage = EntityUtils.toString(response.getEntity()).trim();
            int responseCode = response.getStatusLine().getStatusCode();
            System.out.println("lead action data >>>"+responseMessage);
            System.out.println("lead action data response code>>>"+responseCode);
            if(String.valueOf(responseCode).equalsIgnoreCase("200")){
                result = "TRUE";
            }
            if(!result.isEmpty()) {
                JSONObject jsonObject = new JSONObject(responseMessage);
                if(jsonObject.getString("output").toString().equals("true")){

                    for(int i=0;i<pendingList.size();i++){
                        garvezoDatabaseHandler.deletePendingLeadActionDataById(String.valueOf((pendingList.get(i).getId())));
                    }

                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    // offline scorm content upload
    // module scrom feedback data
    private void getPendingModuleScormJson(){
        // Unlike the other content types, each type "4" row is posted on its own: its stored JSON
        // string is placed as a string value under data, and a one-element copy of the list is
        // passed so only that row is marked.
        try{
            ArrayList<ContentPendingJsonBean> pendingJsonList = garvezoDatabaseHandler.getAllContentJsonByType("4","");
            for (int i=0;i<pendingJsonList.size();i++){
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("data",pendingJsonList.get(i).getJson());
                this.uploadModuleScormJson(jsonObject,new ArrayList<ContentPendingJsonBean>(pendingJsonList.subList(i, i + 1)));
            }

            System.out.println("module scorm json size >>>"+pendingJsonList.size());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Posted to the trainings path; success needs HTTP 200 and status exactly "Success", after
     * which the row is marked and the outbox broadcast is sent.
     */
    private void uploadModuleScormJson(final JSONObject data, final ArrayList<ContentPendingJsonBean> pendingList){
        String result = "";
        try{
            System.out.println("scorm upload json data>>>"+data.toString());
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost post = new HttpPost("https://apps.company.example/trainings/" + "store_sco_data/upload");
            StringEntity inputData = new StringEntity(data.toString());
            inputData.setContentType(new BasicHeader("Content-Type", "application/json"));
            post.setEntity(inputData);
            post.setHeader("X-CSRF-Token", token);
            post.setHeader("Cookie", cookie);
            HttpResponse response = httpClient.execute(post);
            String responseMessage = EntityUtils.toString(response.getEntity()).trim();
            int responseCode = response.getStatusLine().getStatusCode();
            System.out.println("module scorm >>>"+responseMessage);
            System.out.println("module scorm response code>>>"+responseCode);
            if(String.valueOf(responseCode).equalsIgnoreCase("200")){
                result = "TRUE";
            }
            if(!result.isEmpty()) {
                JSONObject jsonObject = new JSONObject(responseMessage);
                if(jsonObject.getString("status").equals("Success")){

                    for(int i=0;i<pendingList.size();i++){
                        garvezoDatabaseHandler.updateContentJsonStatus(pendingList.get(i).getSid());
                    }
                    outboxNotificationAction(1);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    // Send Broadcast For Module Chat Upload
    public void moduleChatUploadNotificationAction(String oldKey, String newKey) {
        // Sends a broadcast with the module chat response action and the default category,
        // carrying oldKey and newKey as extras.
        Intent intent = new Intent();
        intent.setAction("garmevo.garvezo.intent.action.DATA_PROCESS_MODULE_CHAT_RESPONSE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("oldKey",oldKey);
        intent.putExtra("newKey",newKey);
        sendBroadcast(intent);
    }

    // Send Broadcast For Outbox Pending
    public void outboxNotificationAction(int count) {
        // count goes out as the Success extra; every call in this class passes 1.
        System.out.println("all outbox data downsss>>>"+count);
        Intent intent = new Intent();
        intent.setAction("garmevo.garvezo.intent.action.DATA_PROCESS_OUTBOX_RESPONSE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("Success",count);
        sendBroadcast(intent);
    }
}
