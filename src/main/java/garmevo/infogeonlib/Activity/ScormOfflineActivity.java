/*
 * Plays an unzipped SCORM package from app-specific external storage in a WebView and records the
 * learner's time and SCORM results in the local database. onCreate reads ids from shared
 * preferences and the launching intent, builds a file path from the package folder and the tail of
 * html_s3_url, then loads a bundled viewer page with that path and the ids as query parameters.
 * The page sends tracking data through the JavaScript bridge, which inserts a score row and a
 * pending JSON row and then keeps updating them. On each stop a push service is started and a
 * time-spent record is saved as pending JSON.
 */
package garmevo.infogeonlib.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import garmevo.infogeonlib.DatabaseHandler.GarvezoDatabaseHandler;
import garmevo.infogeonlib.POJO.HTMLScoreInfoDataBean;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.Util.GarvezoUtil;
import garmevo.infogeonlib.Util.StopWatch;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ScormOfflineActivity extends Activity {

    WebView web;
    /**
     * Static, filled in onCreate from GarvezoUtil.getCookieToken and copied into a header map in
     * setHtmlWebiew.
     */
    private static String cookie, token;

    String file_fid, userId, cmid, mid, docid, fileid, startTime, endTime, toatleTime, updated, guid, filetype, month, year, week;
    Intent intent;
    /**
     * Stays "" when getScormStartPath fails, and setHtmlWebiew then loads nothing.
     */
    String path = "";
    String device_info = "";
    private static int preSetTimeOut;

    int position = 0;
    TextView title1;
    Activity activity;
    /**
     * Database row ids for the pending JSON rows written by the bridge and by the metrics upload;
     * 0 means no row has been inserted yet in this launch, so the next write inserts instead of
     * updating.
     */
    private static long pendingId, pid;
    AlertDialog adDocEnd;

    ImageView imag1;
    String baseUrl;
    String mdid;

    Handler h = new Handler();
    private String taken = "";
    private String isSandisk = "";
    GarvezoDatabaseHandler garvezoDatabaseHandler;
    /**
     * Row id of the score record; 0 until the first bridge callback inserts it.
     */
    private static long scoreInsetId;
    /**
     * Started in onCreate, paused in onPause and resumed in onResume, so its time difference, sent
     * as time_spent, leaves out time spent in the background.
     */
    StopWatch sw;
    /**
     * Starts true so the onResume that follows onCreate does not load the page a second time.
     * onPause sets it to whether loading had finished; if the page was still loading (progress
     * below 100), the next onResume reloads the viewer.
     */
    private boolean isLoad = true;
    RelativeLayout relativeTop;

    AlertDialog alertDialog;

    String html_s3_url;

    SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scorm_player);


        // The ids are static, so they are reset here; a new launch then inserts fresh rows rather
        // than updating rows from an earlier session.
        pendingId = 0;
        pid = 0;
        scoreInsetId = 0;

        //initialize sw with
        sw = new StopWatch();

        //start sw feature
        sw.start();

        web = (WebView) findViewById(R.id.scrom_play);

        activity = this;
        intent = getIntent();

        try {

            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            garvezoDatabaseHandler = new GarvezoDatabaseHandler(ScormOfflineActivity.this);
            sharedPreferences = getSharedPreferences("garvezo", Context.MODE_PRIVATE);


            HashMap<String, String> cookie_token_map = GarvezoUtil.getCookieToken(ScormOfflineActivity.this);

            cookie = cookie_token_map.get("Cookie");
            token = cookie_token_map.get("token");

            // Missing preferences fall back to "0", which is then passed to the viewer as is.
            userId=sharedPreferences.getString("uid", "0");
            cmid = sharedPreferences.getString("cmid", "0");
            // Start time in epoch seconds, shared by the viewer URL, the score's taken date and
            // the time metrics.
            startTime = String.valueOf(System.currentTimeMillis() / 1000);
            device_info = GarvezoUtil.getDeviceInfo(ScormOfflineActivity.this);
            relativeTop = (RelativeLayout) findViewById(R.id.relativeTop);
            relativeTop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            System.out.println("uid>>>>>"+userId);
            System.out.println("cmid>>>>>"+cmid);


            mid = intent.getStringExtra("mid");
            fileid = intent.getStringExtra("fileid");
            docid = intent.getStringExtra("docid");
            mdid = intent.getStringExtra("mdid");
            position = intent.getIntExtra("position", 0);

            html_s3_url = intent.getStringExtra("html_s3_url");
            System.out.println("html s3 url>>>>>"+html_s3_url);

            //guid for document play to maintaining uniquness
            guid = getSaltString() + docid + mid + userId;
            filetype = "scorm";
            file_fid = docid;


            new File(getExternalFilesDir("Garmevo"), "/HTML5");
            // Folder named after fileid with "_unZipped"; the trailing "/" lets getScormStartPath
            // append the package's relative path directly.
            String filePath = getExternalFilesDir("Garmevo/HTML5/" + fileid + "_unZipped/") + "/";

            web.getSettings().setJavaScriptEnabled(true);
            web.getSettings().setUseWideViewPort(true);
            web.setInitialScale(1);
            web.getSettings().setAllowFileAccess(true);
            web.getSettings().setDomStorageEnabled(true);
            web.getSettings().setJavaScriptEnabled(true);
            web.getSettings().setPluginState(WebSettings.PluginState.ON);
            web.getSettings().setLoadWithOverviewMode(true);
            web.getSettings().setUseWideViewPort(true);
            web.getSettings().setPluginState(WebSettings.PluginState.ON);
            web.getSettings().setAllowFileAccessFromFileURLs(true);
            web.getSettings().setAllowUniversalAccessFromFileURLs(false);
            web.getSettings().setAllowContentAccess(true);

            // Must run before setHtmlWebiew, which reads the path this call fills.
            getScormStartPath(filePath, html_s3_url);


            //javascript interface that receives the SCORM tracking data from the html file
            ScormOfflineActivity.MyJavaScriptInterface MyJavaScriptInterface = new ScormOfflineActivity.MyJavaScriptInterface(this);
            // The viewer page reaches showToast through the name "AndroidFunction".
            web.addJavascriptInterface(MyJavaScriptInterface, "AndroidFunction");


            web.setWebViewClient(new WebViewClient() {
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // The package's own pages load here, where the bridge is; web pages open
                    // outside the player.
                    if (!url.startsWith("http")) {
                        return false;
                    }
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                }
            });
            setHtmlWebiew();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    public void getScormStartPath(String filepath, String s3Path) {
        try {
            s3Path = s3Path.replaceAll("\\s+","");
            s3Path=s3Path.replaceAll("\\(","");
            s3Path=s3Path.replaceAll("\\)","");

            String[] arrayName = s3Path.split("/");
            System.out.println("lenhth" + arrayName.length);
            System.out.println("lenhth one" + arrayName[0]);
            System.out.println("lenhth two" + arrayName[1]);

            path = "file:///" + filepath ;

            for (int i = 0; i < arrayName.length; i++) {
                if (i > 0) {
                    path = path + arrayName[i];

                    if (i + 1 < arrayName.length) {
                        path = path + "/";
                    }
                }
            }

            System.out.println("file ful path" + path);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing here keeps background time out of the stopwatch total.
        sw.pause();
        if (web != null) {
            isLoad = web.getProgress() >= 100;
            web.stopLoading();
        }
    }

    @Override
    public void onBackPressed() {
        // Steps back through the WebView's history only while it has focus; otherwise the view is
        // destroyed and the activity closes.
        if (web.isFocused() && web.canGoBack()) {
            web.goBack();
        } else {
            if (web != null) {
                web.stopLoading();
                web.destroy();
            }
            super.onBackPressed();
            activity.finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        sw.resume();

        try{
        if (web != null && !isLoad) {
            System.out.println("resume");
            // Same viewer URL as in setHtmlWebiew, rebuilt so that an interrupted load starts
            // again.
            String url = "file:///android_asset/scorm/viewer_scorm.html?file=" + path + "&uid=" + userId + "&mid=" + mid + "&docid=" + docid + "&cmid=" + cmid + "&guid=" + guid + "&device_info=" + device_info + "&started=" + startTime;
            web.loadUrl(url);

        }
        // Cleared on every resume, so only a pause taken mid-load triggers a reload.
        isLoad = false;
        }catch (Exception e){}
    }

    @Override
    protected void onStop() {
        super.onStop();
            try {
                // startService can throw IllegalStateException when the app may not start services
                // at that moment; that case is caught and the push is skipped.
                Intent connPushToServer = new Intent(ScormOfflineActivity.this, ConnectionPushDataToSever.class);
                connPushToServer.putExtra("HTML", true);
                startService(connPushToServer);
            }catch (IllegalStateException e){}

        if (web != null) {
            web.stopLoading();
        }
        // Runs on each stop; because pid is kept, later stops update the same pending row.
        uploadDocumentMetricsDataToServer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (web != null) {

            web.removeAllViews();
            web.destroy();
        }
        System.out.println("preSetTime Destroy: " + preSetTimeOut);
        finish();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (web != null) {
                web.stopLoading();
            }

            onBackPressed();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Maps choices 0 to 5 to 15 s, 30 s, 1 min, 2 min, 10 min and 30 min in milliseconds, and any
     * other value to -1. The current system screen-off timeout is saved in preSetTimeOut before
     * the new value is written.
     */
    private void setTimeout(int val) {
        int time;
        switch (val) {
            // 15 Seconds
            case 0:
                time = 15000;
                break;

            // 30 Seconds
            case 1:
                time = 30000;
                break;

            // 1 Minute
            case 2:
                time = 60000;
                break;

            // 2 Minutes
            case 3:
                time = 120000;
                break;

            // 10 Minutes
            case 4:
                time = 600000;
                break;

            // 30 Minutes
            case 5:
                time = 1800000;
                break;

            default:
                time = -1;
        }
        try {
            preSetTimeOut = Settings.System.getInt(getContentResolver(),
                    Settings.System.SCREEN_OFF_TIMEOUT);
            Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, time);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Builds the time-spent JSON and stores it as pending type "2" keyed by mid, inserting the
     * first time and updating the same row afterwards. Any exception is swallowed, so a failed
     * write leaves no record.
     */
    private void uploadDocumentMetricsDataToServer() {

        try {
            //store document metrics as pending json for later upload

            endTime = String.valueOf(System.currentTimeMillis() / 1000);

            String realTime = String.valueOf(System.currentTimeMillis() / 1000);
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(Long.parseLong(realTime) * 1000);
            // Two-digit month, e.g. "03"; week is the week of the month, from the calendar's
            // locale rules.
            String month = (String) DateFormat.format("MM", cal.getTime());
            year = String.valueOf(cal.get(Calendar.YEAR));
            week = String.valueOf(cal.get(Calendar.WEEK_OF_MONTH));

            int endTimeInt = Integer.valueOf(endTime);
            int startTimeInt = Integer.valueOf(startTime);

            //get time different from sw
            long diff = sw.getTimeDifference();

            // Wall-clock seconds since onCreate; e.g. start 1000 and end 1045 give 45. A stop
            // within the same second gives 0 and nothing is saved.
            int result1 = endTimeInt - startTimeInt;

            if (result1 > 0) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("device_key", guid);
                jsonObject.put("entity_type", filetype);
                jsonObject.put("entity_id", file_fid);
                jsonObject.put("mid", mid);
                jsonObject.put("capture_date", GarvezoUtil.getUnixTime());
                jsonObject.put("user_attempts", "1");
                // The stopwatch value, not result1, so paused time is excluded.
                jsonObject.put("time_spent", diff);
                jsonObject.put("start_time", startTime);
                jsonObject.put("end_time", endTime);
                jsonObject.put("year", year);
                jsonObject.put("month", month);
                jsonObject.put("week", week);
                jsonObject.put("device_type", "0");
                jsonObject.put("device_info", GarvezoUtil.getDeviceInfo(ScormOfflineActivity.this));

                if (pid == 0) {
                    pid = garvezoDatabaseHandler.insertContentPendingJson(mid, "2", jsonObject.toString());
                } else {
                    garvezoDatabaseHandler.updateContentPendingJson(String.valueOf(pid), jsonObject.toString());
                }
                System.out.println("module doc metrics json" + jsonObject.toString());
            }


        } catch (Exception e) {
        }
    }

    /**
     * Draws 32 characters from 62 letters and digits; floor(nextFloat() * 62) always falls in 0 to
     * 61. If anything throws, the fixed fallback string is returned.
     */
    protected String getSaltString() {
        String result = "1234567890abcdefghijklmnopqrstuvwxyz";
        try {
            String SALTCHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ" + "1234567890" + "abcdefghijklmnopqrstuvwxyz";
            StringBuilder salt = new StringBuilder();
            Random rnd = new Random();
            while (salt.length() < 32) { // length of the random string.
                int index = (int) (rnd.nextFloat() * SALTCHARS.length());
                salt.append(SALTCHARS.charAt(index));
            }
            result = salt.toString();
        } catch (Exception e) {
        }
        return result;
    }

    private void setHtmlWebiew() {
        try {
            // An empty path means getScormStartPath failed, so no page is loaded.
            if (!path.equals("")) {

                System.out.println("original path>>>" + path);

                    HashMap<String, String> additionalHttpHeaders = new HashMap<>();
                    additionalHttpHeaders.put("Cookie", cookie);
                    additionalHttpHeaders.put("token", token);

                    // The ids and the package path are joined into the query string without URL
                    // encoding.
                    String url = "file:///android_asset/scorm/viewer_scorm.html?file=" + path + "&uid=" + userId + "&mid=" + mid + "&docid=" + docid + "&cmid=" + cmid + "&guid=" + guid + "&device_info=" + device_info + "&started=" + startTime;
                    web.loadUrl(url);
            } else {
                System.out.println("Empty path");
            }
        } catch (Exception e) {

        }

    }

    /**
     * Marks the document done both in the database and in the shared list of
     * ModuleDocumentsDetailsActivity, at the position passed in the intent.
     */
    private void updateDocumentCompletedStatus() {
        garvezoDatabaseHandler.updateModulesDocumentsCompleted(mdid, "1");
        ModuleDocumentsDetailsActivity.modulesDocList.get(position).setDoc_completed(1);
    }

    /**
     * Bridge object exposed to the viewer page; its annotated method is called from page script,
     * not on the main thread.
     */
    public class MyJavaScriptInterface {

        Context mContext;

        /**
         * Instantiate the interface and set the context
         */
        MyJavaScriptInterface(Context c) {
            mContext = c;
        }

        /**
         * Receives the SCORM tracking data from the web page and stores score and pending json
         */
        @JavascriptInterface
        public void showToast(String callback) {
            System.out.println(callback);
            try {
                // The page sends the JSON wrapped as a quoted string. The first character is taken
                // as the quote, and nextString reads up to the matching quote and removes escapes,
                // so "{\"a\":1}" in quotes becomes {"a":1}.
                callback = new JSONTokener(callback.substring(1)).nextString(callback.charAt(0));
                JSONObject callbackJson = new JSONObject(callback);
                // getString throws if any of the three keys is missing; the catch then skips every
                // database write for that callback.
                String completion_status = callbackJson.getString("completion_status");
                String success_status = callbackJson.getString("success_status");
                String score_raw = callbackJson.getString("score_raw");
                System.out.println(completion_status);
                System.out.println(success_status);
                System.out.println(score_raw);

                // Sums the weighting of interactions whose result is "correct", counting a missing
                // weighting as 0. E.g. correct 1, wrong 2 and correct 0.5 give 1.5.
                float weight = 0;
                if (callbackJson.has("interactions")) {
                    JSONArray interactions = callbackJson.getJSONArray("interactions");
                    for (int i = 0; i < interactions.length(); i++) {
                        if (interactions.getJSONObject(i).optString("result").equals("correct")) {
                            weight = weight + (float) interactions.getJSONObject(i).optDouble("weighting", 0);
                        }
                    }
                }
                System.out.println(weight);


                // The first callback of a launch inserts the score row and later callbacks update
                // it with the newest weight and statuses.
                if (scoreInsetId == 0) {

                    ArrayList<HTMLScoreInfoDataBean> html5List = new ArrayList<>();
                    HTMLScoreInfoDataBean html5DataBean = new HTMLScoreInfoDataBean();
                    html5DataBean.setDocid(docid);
                    html5DataBean.setMid(mid);
                    html5DataBean.setScore(String.valueOf(weight));
                    html5DataBean.setTaken_date(startTime);
                    html5DataBean.setDocType("2");
                    html5DataBean.setDocStatus("0");
                    html5DataBean.setHtmlPercent(score_raw);
                    html5DataBean.setDocScoreData("");
                    html5DataBean.setCompletion_status(completion_status);
                    html5DataBean.setSuccess_status(success_status);
                    html5List.add(html5DataBean);

                    scoreInsetId = garvezoDatabaseHandler.insertHTMLTrainingPointsWithPercent(html5List);
                } else {
                    garvezoDatabaseHandler.updateScormTrainingPoints(String.valueOf(scoreInsetId), String.valueOf(weight), score_raw, completion_status, success_status);
                }

                // The raw callback JSON is queued as pending type "4" keyed by docid, again
                // inserting once and then updating.
                if (pendingId == 0) {
                    pendingId = garvezoDatabaseHandler.insertContentPendingJson(docid, "4", callback);
                } else {
                    garvezoDatabaseHandler.updateContentPendingJson(String.valueOf(pendingId), callback);
                }

                // Either status is enough, and it is applied again on every qualifying callback.
                if (completion_status.equalsIgnoreCase("completed") || success_status.equalsIgnoreCase("passed")) {
                    updateDocumentCompletedStatus();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

}
