/*
 * Plays a SCORM package in a WebView and records the learner's results and time. onCreate reads
 * the stored ids and the session cookie, then fetches the document's HTML session off the main
 * thread. setScormWebview installs the cookies and loads the bundled viewer page with the package
 * path and ids in its query. Each report the page sends through AndroidFunction.showToast first
 * creates, then updates, one score row and one pending-upload row. startTime marks when the
 * current viewing began: onStop turns it into a time-spent record and resets it to "0", and
 * onRestart sets it again once the page is loaded.
 */
package garmevo.infogeonlib.Activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import garmevo.infogeonlib.DatabaseHandler.GarvezoDatabaseHandler;
import garmevo.infogeonlib.POJO.HTMLScoreInfoDataBean;
import garmevo.infogeonlib.POJO.ModuleDocumentsDataBean;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.Util.GarvezoUtil;
import garmevo.infogeonlib.WebServices.WebServiceUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Streams a SCORM package. The signed content cookies come from the document's HTML session, as
 * for a streamed HTML5 training. The bundled SCORM viewer (assets/scorm) is then opened as a page
 * of the content host, so the package it frames from there can reach its SCORM API. Its
 * AndroidFunction bridge stores score and completion and queues the SCORM data as
 * ScormOfflineActivity does; the time spent is queued when the screen stops.
 */
public class ScormStreamingActivity extends Activity {

    WebView web;
    GarvezoDatabaseHandler garvezoDatabaseHandler;
    /**
     * startTime holds unix seconds as text and is "0" while no viewing is being timed.
     */
    String mid, docid, mdid, userId, cmid, cookie, token, guid, startTime = "0";
    /**
     * Database row ids of this screen's score row and pending row; both stay 0 until the first
     * report inserts them.
     */
    long scoreInsetId, pendingId;
    /**
     * Set once the viewer page is loaded, so onRestart only times a screen that has content.
     */
    boolean loaded;

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on during the training.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_scorm_player);
        garvezoDatabaseHandler = new GarvezoDatabaseHandler(this);
        SharedPreferences sharedPreferences = getSharedPreferences("garvezo", MODE_PRIVATE);
        HashMap<String, String> cookieToken = GarvezoUtil.getCookieToken(this);
        cookie = cookieToken.get("Cookie");
        token = cookieToken.get("token");
        userId = sharedPreferences.getString("uid", "0");
        cmid = sharedPreferences.getString("cmid", "0");
        mid = getIntent().getStringExtra("mid");
        docid = getIntent().getStringExtra("docid");
        mdid = getIntent().getStringExtra("mdid");
        guid = GarvezoUtil.getGUID();

        findViewById(R.id.relativeTop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        web = (WebView) findViewById(R.id.scrom_play);
        web.getSettings().setJavaScriptEnabled(true);
        web.getSettings().setDomStorageEnabled(true);
        web.setWebViewClient(new WebViewClient());
        // The name must match the object the viewer page calls.
        web.addJavascriptInterface(new MyJavaScriptInterface(), "AndroidFunction");

        // When offline, the screen closes before any request is made.
        if (!GarvezoUtil.isOnline(this)) {
            GarvezoUtil.showCustomToast(this, "Please connect to internet and try.", "No internet");
            finish();
            return;
        }
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String res = WebServiceUtil.callWebServicesHTMLSession(cookie, token, mdid);
                // The static status code of the last call decides; anything but 200 yields "",
                // which makes the JSONObject in onPostExecute throw and shows the load error.
                return WebServiceUtil.responseMessageCode.equals("200") ? res : "";
            }

            @Override
            protected void onPostExecute(String res) {
                try {
                    setScormWebview(new JSONObject(res));
                } catch (Exception e) {
                    GarvezoUtil.showCustomToast(ScormStreamingActivity.this, "Unable to load training. Please try again later.", "Load Issue");
                }
            }
        }.execute();
    }

    private void setScormWebview(JSONObject session) throws Exception {
        CookieManager cookieManager = CookieManager.getInstance();
        // The app's session cookie goes to the app host, and the loop adds the three signed values
        // taken from the session response.
        cookieManager.setCookie("https://apps.learning-portal.example", cookie);
        for (String name : new String[]{"CloudFront-Policy", "CloudFront-Signature", "CloudFront-Key-Pair-Id"}) {
            cookieManager.setCookie("https://apps.learning-portal.example", name + "=" + session.getString(name)
                    + "; path=/; domain=.learning-portal.example; secure; httpOnly");
        }
        String base = "https://content.learning-portal.example/apps.learning-portal.example/" + cmid + "/modules-document-files/";
        // Timing starts when the page is loaded, not when the screen opens.
        startTime = String.valueOf(System.currentTimeMillis() / 1000);
        String query = "?file=" + base + session.getString("s3_path") + "&uid=" + userId + "&mid=" + mid + "&docid=" + docid
                + "&cmid=" + cmid + "&guid=" + guid + "&device_info=" + GarvezoUtil.getDeviceInfo(this) + "&started=" + startTime;
        InputStream in = getAssets().open("scorm/viewer_scorm.html");
        // The \A delimiter makes next() return the whole asset as one token.
        String viewer = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        in.close();
        // The viewer HTML is loaded from memory but with the content folder as its base address,
        // so its relative paths and the query resolve against that folder.
        web.loadDataWithBaseURL(base + "viewer_scorm.html" + query, viewer, "text/html", "utf-8", null);
        loaded = true;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Without a loaded page, startTime stays at the "0" set in onStop, so no time is recorded.
        if (loaded) {
            startTime = String.valueOf(System.currentTimeMillis() / 1000);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        startService(new Intent(this, ConnectionPushDataToSever.class));
        try {
            String endTime = String.valueOf(System.currentTimeMillis() / 1000);
            // Seconds on screen, e.g. a start of 1000 and an end of 1090 give 90.
            int time = Integer.valueOf(endTime) - Integer.valueOf(startTime);
            // Skips a stop with no timed viewing or with less than a second elapsed.
            if (!startTime.equals("0") && time > 0) {
                Calendar cal = Calendar.getInstance();
                JSONObject json = new JSONObject();
                json.put("device_key", guid);
                json.put("entity_type", "scorm");
                json.put("entity_id", docid);
                json.put("mid", mid);
                json.put("capture_date", GarvezoUtil.getUnixTime());
                json.put("user_attempts", "1");
                json.put("time_spent", time);
                json.put("start_time", startTime);
                json.put("end_time", endTime);
                json.put("year", String.valueOf(cal.get(Calendar.YEAR)));
                json.put("month", (String) DateFormat.format("MM", cal.getTime()));
                json.put("week", String.valueOf(cal.get(Calendar.WEEK_OF_MONTH)));
                json.put("device_type", "0");
                json.put("device_info", GarvezoUtil.getDeviceInfo(this));
                // Queued under mid with type "2".
                garvezoDatabaseHandler.insertContentPendingJson(mid, "2", json.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reset so that a later stop without a restart cannot count the same span twice.
        startTime = "0";
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        web.destroy();
    }

    public class MyJavaScriptInterface {

        /** The viewer's report: the SCORM data as JSON text in quotes, with its quotes escaped. */
        @JavascriptInterface
        public void showToast(String callback) {
            try {
                // The text arrives as a quoted JSON string: JSONTokener reads past the opening
                // quote up to the matching one and undoes the escapes, so "{\"score_raw\":\"80\"}"
                // becomes {"score_raw":"80"}.
                callback = new JSONTokener(callback.substring(1)).nextString(callback.charAt(0));
                JSONObject callbackJson = new JSONObject(callback);
                // getString throws if either status or score_raw is missing, and the catch then
                // drops the whole report.
                String completion_status = callbackJson.getString("completion_status");
                String success_status = callbackJson.getString("success_status");
                String score_raw = callbackJson.getString("score_raw");
                // Sums the weighting of the correct interactions, e.g. correct ones weighted 1 and
                // 2 plus an incorrect one give 3.0; a missing weighting counts as 0.
                float weight = 0;
                JSONArray interactions = callbackJson.optJSONArray("interactions");
                for (int i = 0; interactions != null && i < interactions.length(); i++) {
                    if (interactions.getJSONObject(i).optString("result").equals("correct")) {
                        weight += (float) interactions.getJSONObject(i).optDouble("weighting", 0);
                    }
                }
                // The first report inserts the score row and keeps its id; later reports update
                // that same row.
                if (scoreInsetId == 0) {
                    HTMLScoreInfoDataBean score = new HTMLScoreInfoDataBean();
                    score.setDocid(docid);
                    score.setMid(mid);
                    score.setScore(String.valueOf(weight));
                    score.setTaken_date(startTime);
                    score.setDocType("2");
                    score.setDocStatus("0");
                    score.setHtmlPercent(score_raw);
                    score.setDocScoreData("");
                    score.setCompletion_status(completion_status);
                    score.setSuccess_status(success_status);
                    ArrayList<HTMLScoreInfoDataBean> scores = new ArrayList<>();
                    scores.add(score);
                    scoreInsetId = garvezoDatabaseHandler.insertHTMLTrainingPointsWithPercent(scores);
                } else {
                    garvezoDatabaseHandler.updateScormTrainingPoints(String.valueOf(scoreInsetId), String.valueOf(weight),
                            score_raw, completion_status, success_status);
                }
                if (pendingId == 0) {
                    // Queued as type "4" under docid, holding the unescaped report; later reports
                    // overwrite the same queued row.
                    pendingId = garvezoDatabaseHandler.insertContentPendingJson(docid, "4", callback);
                } else {
                    garvezoDatabaseHandler.updateContentPendingJson(String.valueOf(pendingId), callback);
                }
                // Either status marks the document done, both in the database and in the module
                // screen's static list.
                if (completion_status.equalsIgnoreCase("completed") || success_status.equalsIgnoreCase("passed")) {
                    garvezoDatabaseHandler.updateModulesDocumentsCompleted(mdid, "1");
                    for (ModuleDocumentsDataBean row : ModuleDocumentsDetailsActivity.modulesDocList) {
                        if (row.getMdid().equals(mdid)) {
                            row.setDoc_completed(1);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
