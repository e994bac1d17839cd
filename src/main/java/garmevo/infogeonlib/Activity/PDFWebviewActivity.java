/*
 * Shows a document inside a WebView through the bundled PDF.js viewer page, and times how long the
 * user views it. onCreate reads the document URL and tracking extras from the launching intent,
 * gives the WebView the session cookie, starts a StopWatch and loads the viewer, and the
 * WebViewClient hides the spinner once loading settles. The StopWatch pauses in onPause and
 * resumes in onResume, and onBackPressed and onStop compare its elapsed time with the required
 * minimum. Once the minimum is met, the document is marked complete in the local database and in
 * ModuleDocumentsDetailsActivity.modulesDocList, and onStop queues a metrics JSON as pending
 * content.
 */
package garmevo.infogeonlib.Activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateFormat;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import garmevo.infogeonlib.DatabaseHandler.GarvezoDatabaseHandler;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.Util.GarvezoUtil;
import garmevo.infogeonlib.Util.StopWatch;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PDFWebviewActivity extends AppCompatActivity {
    private WebView wv1;
    /**
     * Holds the raw document URL from the intent, then is replaced by the viewer URL that wraps
     * it.
     */
    private String url = "";
    ProgressDialog progress;
    ImageView imag1;
    TextView title1;
    RelativeLayout relativeTop, container;
    Handler h = new Handler();
    /**
     * startTime is in whole seconds since the epoch; "0" means no open viewing interval. It is
     * reset to "0" after each upload and refilled in onResume, so each stop and resume cycle
     * reports its own interval.
     */
    String startTime = "0", filetype,file_fid,mdid;
    String year,month,week,endFilTtime,mid;
    /**
     * Index into ModuleDocumentsDetailsActivity.modulesDocList; -1 when the intent lacks the
     * extra, which skips every completion update.
     */
    int position;
    /**
     * loadingFinished and redirect track whether a chain of page loads has settled, so the spinner
     * is hidden only after the final page.
     */
    boolean loadingFinished = true;
    boolean redirect = false;
    String viewingTime;
    StopWatch sw;
    /**
     * Required viewing time, compared directly with sw.getTimeDifference(); 0 means no minimum, so
     * any viewing counts as complete.
     */
    long minimunTime = 0;
    GarvezoDatabaseHandler garvezoDatabaseHandler;
    String minTime = "";
    /**
     * Set by onBackPressed; once true, updateDocumentCompletedStatus no longer starts the module
     * pass check.
     */
    private boolean isBackClicked = false;
    AlertDialog adDocEnd;
    ModuleDocumentsDetailsActivity sd = new ModuleDocumentsDetailsActivity();
    String nodeType;
    @SuppressLint("SetJavaScriptEnabled")
    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_url_webview_layout);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        container = (RelativeLayout) findViewById(R.id.container);
        relativeTop = (RelativeLayout) findViewById(R.id.relativeTop);
        imag1 = (ImageView) findViewById(R.id.imageView1);
        title1 = (TextView) findViewById(R.id.title_text);

        // The session cookie is sent two ways: as an extra header on same-host navigations, and
        // through the WebView CookieManager.
        final HashMap<String, String> headersmap = GarvezoUtil.getCookieToken(PDFWebviewActivity.this);
        String cookie =headersmap.get("Cookie");
        String token =headersmap.get("token");
        final Map<String, String> additionalHttpHeaders = new HashMap<>();
        additionalHttpHeaders.put("Cookie",cookie);

        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        // Session cookies are cleared before the current one is set, and sync pushes the change to
        // the WebView store.
        cookieManager.removeSessionCookie();
        cookieManager.setCookie("https://portal.example", cookie);
        CookieSyncManager.getInstance().sync();
        garvezoDatabaseHandler = new GarvezoDatabaseHandler(this);

        startTime = String.valueOf(System.currentTimeMillis() / 1000);

        url = getIntent().getStringExtra("url");
        filetype = getIntent().getStringExtra("type");
        file_fid = getIntent().getStringExtra("file_fid");
        mid = getIntent().getStringExtra("mid");
        mdid = getIntent().getStringExtra("mdid");
        position = getIntent().getIntExtra("position", -1);
        viewingTime = getIntent().getStringExtra("viewingTime");
        // A value of 1 means the document was already completed, so no minimum is enforced.
        int isCompleted = getIntent().getIntExtra("is_completed", 0);
        sw = new StopWatch();
        sw.start();
        // A minimum applies only when viewingTime is non-empty, not "0", and the document is not
        // yet completed. For example, "120" with is_completed 0 sets minimunTime to 120, provided
        // the formatted text is non-empty.
        if (!viewingTime.isEmpty() && !viewingTime.equals("0") && isCompleted != 1) {
            minTime = GarvezoUtil.getDocumentViewingTime(Long.parseLong(viewingTime));
            String str = "This document requires a minimum viewing time of " + minTime + ". Make sure you have uninterpreted viewing time.";
            System.out.println("viw time >>"+viewingTime);
            if (!minTime.equals("")) {
                minimunTime = Long.parseLong(viewingTime);
                GarvezoUtil.showCustomLongToast(PDFWebviewActivity.this, str, "Viewing Time");
            }
        }
        // The document URL becomes the file query parameter of the asset viewer, and the fragment
        // asks for page-width zoom.
        url = "file:///android_asset/pdfjs/web/viewer.html?file=" + this.url + "#zoom=page-width";
        wv1 = (WebView) findViewById(R.id.webView);
        WebSettings webSetting = wv1.getSettings();
        webSetting.setJavaScriptEnabled(true);
        webSetting.setAllowFileAccessFromFileURLs(true);
        webSetting.setAllowUniversalAccessFromFileURLs(true);
        webSetting.setBuiltInZoomControls(true);
            wv1.setWebChromeClient(new WebChromeClient());
            wv1.loadUrl(url);
        progress = new ProgressDialog(this);
        progress.setMessage("Please wait...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        // The spinner cannot be dismissed by the user; only onPageFinished hides it.
        progress.setCancelable(false);
        progress.show();
        wv1.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A new navigation that arrives before the previous one finished is treated as a
                // redirect.
                if (!loadingFinished) {
                    redirect = true;
                }
                loadingFinished = false;
                String docHost = Uri.parse(getIntent().getStringExtra("url")).getHost();
                if (docHost != null && docHost.equals(Uri.parse(url).getHost())) {
                    view.loadUrl(url,additionalHttpHeaders);
                } else {
                    view.loadUrl(url);
                }
                return true;
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // A finish that follows a redirect only clears the flag and waits for the next
                // finish. A finish with no pending redirect hides the spinner and shows the view.
                if (!redirect) {
                    loadingFinished = true;
                }
                if (loadingFinished && !redirect) {
                    if (filetype.equals("mp4") || filetype.equals("mp3")) {
                        // Sets controlsList to nodownload on the first video element of the page.
                        wv1.loadUrl("javascript:(function() { var list = document.getElementsByTagName(\"video\")[0];list.setAttribute(\"controlsList\", \"nodownload\");})()");
                    }
                    progress.hide();
                    wv1.setVisibility(View.VISIBLE);
                } else {
                    redirect = false;
                }
            }
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                loadingFinished = false;
            }
        });
        // For mp4 this replaces the plain chrome client with one whose default video poster is a
        // blank 10x10 bitmap.
        if (filetype.equals("mp4")) {
            wv1.setWebChromeClient(new WebChromeClientCustomPoster());
        }
        imag1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        title1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        container.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                System.out.println("Touch touch  top..");
                relativeTop.setVisibility(View.VISIBLE);
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        relativeTop.setVisibility(View.GONE);
                    }
                }, 1000);
                return false;
            }
        });
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Pausing keeps background time out of the viewing count.
        sw.pause();
    }
    @Override
    protected void onResume() {
        super.onResume();
        sw.resume();
        // startTime is "0" after onStop queued an interval, so returning to the activity opens a
        // new one.
        if (startTime.equals("0")) {
            startTime = String.valueOf(System.currentTimeMillis() / 1000);
        }
    }
    @Override
    protected void onDestroy() {
        wv1.destroy();
        // A dialog still showing is dismissed so it is not left on a destroyed window.
        if (progress != null && progress.isShowing()){
            progress.dismiss();
        }
        super.onDestroy();
    }
    @Override
    protected void onStop() {
        // Closes the viewing interval. For example, startTime 1000 and end time 1090 give a
        // time_spent of 90 in the queued record.
        endFilTtime = String.valueOf(System.currentTimeMillis() / 1000);
        int viewed = 0;
        // viewed becomes 1 only when the minimum is met and the list position is known.
        if(isDocCompleted() && position!=-1) {
            updateDocumentCompletedStatus(mdid, position);
            viewed=1;//Updated if viewed or not
        }
        // Skipped when the interval was already queued and not reopened by onResume.
        if(!startTime.equals("0")) {
            uploadDocumentMetricsDataToServer(viewed);
        }
        super.onStop();
        if(adDocEnd != null)
            adDocEnd.dismiss();
    }
    /**
     * Loads every URL in the same view, with no extra headers.
     */
    private class MyBrowser extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }
    private class WebChromeClientCustomPoster extends WebChromeClient {
        @Override
        public Bitmap getDefaultVideoPoster() {
            return Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        }
    }
    //save time spent documents
    private void uploadDocumentMetricsDataToServer(int viewed){
        // Builds one metrics record for the interval from startTime to endFilTtime and stores it
        // locally as pending content.
        try {
            // The time is truncated to seconds and scaled back to milliseconds for Calendar. Year,
            // two-digit month and week of month come from the current time, not from the start of
            // the interval.
            String now = String.valueOf(System.currentTimeMillis() / 1000);
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(Long.parseLong(now)*1000);
            String m = (String) DateFormat.format("MM", cal.getTime());
            year = String.valueOf(cal.get(Calendar.YEAR));
            week = String.valueOf(cal.get(Calendar.WEEK_OF_MONTH));
            // An interval that starts and ends within the same second gives 0, so no record is
            // stored.
            int time = Integer.valueOf(endFilTtime)-Integer.valueOf(startTime);
            if(time > 0) {
                JSONObject json = new JSONObject(); //used to build json string
                json.put("device_key", GarvezoUtil.getGUID());
                json.put("entity_type", filetype);
                json.put("entity_id", file_fid);
                json.put("mid", mid);
                json.put("capture_date", GarvezoUtil.getUnixTime());
                json.put("user_attempts", "1");
                json.put("time_spent", time);
                json.put("start_time", startTime);
                json.put("end_time", endFilTtime);
                json.put("year", year);
                json.put("month", m);
                json.put("week", week);
                json.put("device_type", "0");
                json.put("device_info", GarvezoUtil.getDeviceInfo(PDFWebviewActivity.this));
                json.put("viewed", viewed);//Updated if viewed or not
                //save to db as pending content
                garvezoDatabaseHandler.insertContentPendingJson(mid, "2", json.toString());
                System.out.println("module doc metrics json" + json.toString());
            }
            // Resetting on both paths keeps the same interval from being queued twice; on an
            // exception the interval is dropped.
            startTime = "0";
        }catch (Exception e){
            startTime = "0";
        }
    }
    private boolean isDocCompleted(){
        // Complete when there is no minimum or the elapsed time reaches it. For example, with a
        // minimum of 120, an elapsed 119 gives false and 120 gives true.
        long timediff = sw.getTimeDifference();
        System.out.println("time difff"+timediff);
        if(minimunTime==0 || timediff >= minimunTime){
            return true;
        }
        return false;
    }

    private void showConfirmDocEndPopup(long timediff){
        try {
            // The stopwatch stays paused while the dialog is open, and every outcome (Yes, No or
            // cancel) resumes it. Yes then finishes the activity, and onStop queues the interval
            // with viewed 0.
            sw.pause();
            String timespent = GarvezoUtil.getDocumentViewingTime(timediff);
            String messag1 = "Minimum viewing time: "+minTime+"\n";
            String messag2 = "You completed: "+timespent+"\n\n";
            String messag3 = "Quitting now, will require you to begin again. ";
            String str = messag1+messag2+messag3;

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setIcon(R.drawable.appicon).setCancelable(false).setMessage(str).setTitle("Are you sure you want to quit?")
                        .setCancelable(true)
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            public void onCancel(DialogInterface dialog) {
                                sw.resume();
                            }
                        })
                        .setPositiveButton("Yes",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,int id) {
                                        sw.resume();
                                        finish();
                                    }
                                })
                        .setNegativeButton("No",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,int id) {
                                        sw.resume();
                                    }
                                });
                // Kept so onStop can dismiss the dialog.
                adDocEnd = builder.show();
        }catch (Exception e){
        }
    }
    @Override
    public void onBackPressed() {
        // Set before the completion update so that update does not start the module pass check. A
        // met minimum marks the document complete and leaves; otherwise the user is asked to
        // confirm quitting.
        isBackClicked = true;
        if(isDocCompleted()){
            //update completed status
            if(position!=-1) {
                updateDocumentCompletedStatus(mdid, position);
            }
            super.onBackPressed();
        }
        else{
            long timediff = sw.getTimeDifference();
            showConfirmDocEndPopup(timediff);
        }
    }

    private void updateDocumentCompletedStatus(String mdid,int position){
         // Writes "1" as the completed flag in the database. It also flags the shared list entry,
         // but only when that list exists and position is inside it.
         long flag = garvezoDatabaseHandler.updateModulesDocumentsCompleted(mdid,"1");
         System.out.println("moduele doc completed>>"+mdid+">>>"+flag);
        if(ModuleDocumentsDetailsActivity.modulesDocList != null){
            int count = ModuleDocumentsDetailsActivity.modulesDocList.size();
            if(count>0 && position<count) {
                ModuleDocumentsDetailsActivity.modulesDocList.get(position).setDoc_completed(1);
            }
        }
        // The pass check for ModuleDocumentsDetailsActivity.module_mid runs on a new thread, and
        // only when completion came from onStop without a prior back press.
        if(!isBackClicked) {
            Thread t2 = new Thread(new Runnable() {
                public void run() {
                    GarvezoUtil.checkUserPassedModule(PDFWebviewActivity.this, ModuleDocumentsDetailsActivity.module_mid);
                }
            });
            t2.start();
        }
    }

}
