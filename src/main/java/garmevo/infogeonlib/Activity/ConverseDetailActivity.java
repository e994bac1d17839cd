/*
 * Shows one answer as HTML in a WebView, with a row of tappable attachment names above or below
 * it, based on the "answer", "question" and "doc" intent extras. onCreate builds the attachment
 * buttons, puts the stored session cookie into the WebView cookie store and starts
 * getHTMLSessionData, which asks the server for CloudFront cookie values. On a 401 or 403 reply it
 * runs LoginBackground once, which saves a fresh cookie and token and then calls
 * getHTMLSessionData again. When the values arrive, setHtmlWebiew writes them as cookies and
 * renders the HTML. The static cookie and token, the cloud_* fields and sessionRetried are the
 * state these steps share.
 */
package garmevo.infogeonlib.Activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import garmevo.infogeonlib.CustomFonts.CustomFontTextView;
import garmevo.infogeonlib.DatabaseHandler.GarvezoDatabaseHandler;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.SweetAlert.SweetAlertDialog;
import garmevo.infogeonlib.Util.GarvezoUtil;
import garmevo.infogeonlib.Util.JSONUtil;
import garmevo.infogeonlib.Util.StopWatch;
import garmevo.infogeonlib.WebServices.WebServiceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Activity that renders a single answer and links to its attached documents, refreshing the login
 * session at most once if the server rejects it.
 */
public class ConverseDetailActivity extends AppCompatActivity {
    CustomFontTextView ques_title;
    TextView title1, docsHeader;
    ImageView imag1;
    private WebView webView;
    GarvezoDatabaseHandler garvezoDatabaseHandler;
    StopWatch sw;
    RelativeLayout container, relativeTop;
    ProgressDialog progress;
    Handler h = new Handler();
    boolean loadingFinished = true;
    boolean redirect = false;
    /**
     * Static, so these are shared by every instance; LoginBackground replaces them and the next
     * getHTMLSessionData call sends the new values.
     */
    private static String cookie;
    private static String token;
    int position;
    /**
     * One entry per document parsed from the "doc" extra, in array order.
     */
    ArrayList<FileBean> arrayList = new ArrayList<>();
    LinearLayout docsLL;
    HashMap<String, String> additionalHttpHeaders = new HashMap<>();
    String cloud_policy = "";
    String cloud_signature = "";
    String cloud_keypair = "";
    String mdid = "";
    ProgressBar progressBar;
    String html_s3_url = "";
    String uid = "";
    String currentFileName = "";
    Handler handler = new Handler(Looper.myLooper());
    private String answer = "";
    private SharedPreferences sharedPreferences;
    SharedPreferences.Editor editSharedPreferences;
    private boolean isBackClicked = false;
    /**
     * Set before the one re-login attempt; once true, a further 401 or 403 ends in the
     * load-failure toast instead of another login.
     */
    private boolean sessionRetried = false;
    private String userEmail;
    private String userPassword;
    private String compnay_login_url = "";
    String userId;
    String cmid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_converse_detail);
        // The "question" extra only feeds the title; answer is overwritten further down with the
        // HTML that gets rendered.
        answer = getIntent().getStringExtra("question");
        String docs = getIntent().getStringExtra("doc");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        toolbar.setTitleTextColor(getResources().getColor(R.color.testColor));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        container = (RelativeLayout) findViewById(R.id.container);
        relativeTop = (RelativeLayout) findViewById(R.id.relativeTop);
        ques_title = (CustomFontTextView) findViewById(R.id.ques_title);
        ques_title.setText(answer);
        imag1 = (ImageView) findViewById(R.id.imageView1);
        title1 = (TextView) findViewById(R.id.title_text);
        docsHeader = (TextView) findViewById(R.id.docsHeader);
        // Last saved session cookie and API token; both are sent with the session request and the
        // cookie is also given to the WebView.
        HashMap<String, String> cookieToken = GarvezoUtil.getCookieToken(ConverseDetailActivity.this);
        cookie = cookieToken.get("Cookie");
        token = cookieToken.get("token");
        // Mode 0 is Context.MODE_PRIVATE; the editor from this file is reused by LoginBackground
        // to save or clear the session.
        sharedPreferences = this.getSharedPreferences("garvezo", 0);
        uid = sharedPreferences.getString("uid", "");
        editSharedPreferences = sharedPreferences.edit();
        HashMap<String, String> paramsData = new HashMap<>();
        paramsData.put("Cookie", cookie);
        compnay_login_url = ConverseDetailActivity.this.getResources().getString(R.string.login_url);
        userEmail = sharedPreferences.getString("username", "");
        userPassword = sharedPreferences.getString("password", "");
        cmid = sharedPreferences.getString("cmid", "0");
        sw = new StopWatch();
        // Clears cookies that have no expiry, then stores the app session cookie for the portal
        // host so WebView requests there carry it.
        CookieSyncManager.createInstance(ConverseDetailActivity.this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeSessionCookie();
        cookieManager.setCookie("https://apps.portal.example", cookie);
        CookieSyncManager.getInstance().sync();
        garvezoDatabaseHandler = new GarvezoDatabaseHandler(this);
        // The title keeps the question text while this extra becomes the HTML body passed to
        // getHTMLSessionData.
        answer=getIntent().getStringExtra("answer");
        webView = (WebView) findViewById(R.id.webView);
        docsLL = (LinearLayout) findViewById(R.id.docsLL);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        try {
            // The literal "null" and "" both hide the header. If the extra is missing, docs is
            // null, and the exception is caught below, so the header stays shown with no buttons.
            if (!docs.equals("null") && !docs.equals("")) {
                JSONArray arr = new JSONArray(docs);
                if (arr.length() == 0) {
                    docsHeader.setVisibility(View.GONE);
                }
                // Each array element must have "fileName" and "filetype"; a bad element throws,
                // ends the loop and keeps the buttons already added.
                for (int i = 0; i < arr.length(); i++) {
                    ConverseDetailActivity.FileBean fileBean = new ConverseDetailActivity.FileBean();
                    JSONObject obj = (JSONObject) arr.get(i);
                    String fileName = obj.getString("fileName");
                    String filetype = obj.getString("filetype");
                    fileBean.setFileName(fileName);
                    fileBean.setFiletype(filetype);
                    // Ends up holding the name of the last document in the array.
                    currentFileName = fileName;
                    arrayList.add(fileBean);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.setMargins(10, 5, 10, 5);
                    TextView button = new TextView(ConverseDetailActivity.this);
                    button.setPadding(15, 5, 15, 5);
                    button.setTextSize(14);
                    button.setGravity(Gravity.CENTER);
                    button.setText(fileName);
                    button.setTextColor(getResources().getColor(R.color.PnameGray));
                    button.setAllCaps(false);
                    button.setBackground(this.getResources().getDrawable(R.drawable.rounder_rectangle_white));
                    button.setLayoutParams(params);
                    docsLL.addView(button);
                    // fileName and filetype are fresh locals each pass, so every button opens its
                    // own document; a tap with no connection only shows a toast.
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (isNetworkAvailable()) {
                                Intent i = new Intent(ConverseDetailActivity.this, ConverseDocumentActivity.class);
                                i.putExtra("path", fileName);
                                i.putExtra("type", filetype);
                                startActivity(i);
                            } else {
                                Toast.makeText(ConverseDetailActivity.this, "Please turn on your Wi-Fi or Mobile Data for continue.", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }else {
                docsHeader.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs asynchronously; onPostExecute runs on the main thread after onCreate returns, so
        // the WebView settings below are in place before any HTML loads.
        getHTMLSessionData(answer);
        webView.requestFocus(View.FOCUS_DOWN);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // 1024 * 1024 * 8 = 8,388,608 bytes of application cache, stored under the app's cache
        // directory.
        webView.getSettings().setAppCacheMaxSize(1024 * 1024 * 8);
        String appCachePath = getCacheDir().getAbsolutePath();
        webView.getSettings().setAppCachePath(appCachePath);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setScrollbarFadingEnabled(false);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // This choice sets the final layer type: hardware on API 19 and up, software below.
        if (Build.VERSION.SDK_INT >= 19) {
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }


        // Spinner dialog that cannot be cancelled; onDestroy dismisses it if it is showing.
        progress = new ProgressDialog(this);
        progress.setMessage("Please wait...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.setCancelable(false);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar up arrow acts exactly like the back key.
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
        // Pauses the StopWatch here and resumes it in onResume, tying it to the activity leaving
        // and returning to the foreground.
        sw.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        sw.resume();
    }

    @Override
    protected void onDestroy() {
        // Dismissing a dialog that is still showing before the activity goes away avoids a leaked
        // window.
        webView.destroy();
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }
        super.onDestroy();
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The argument is the HTML to render; it is only carried through to setHtmlWebiew, or to
     * LoginBackground for the retry.
     */
    private void getHTMLSessionData(final String original_path) {

        new AsyncTask<Void, Integer, String>() {
            String response = "";

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(Void... params) {
                try {
                    // The status code is read from a static field in WebServiceUtil, so it must be
                    // checked right after this call, before another request changes it.
                    response = WebServiceUtil.callWebServicesFAQSession(cookie, token, "");
                    System.out.println("html session  res..");
                    // Success needs both a 200 and a body longer than 50 characters. A 200 with a
                    // 40-character body falls through and returns "", which leads to the failure
                    // toast.
                    if (WebServiceUtil.responseMessageCode.equalsIgnoreCase("200")
                            && response.length() > 50) {
                        try {
                            JSONObject json = new JSONObject(response);
                            cloud_policy = json.getString("CloudFront-Policy");
                            cloud_signature = json.getString("CloudFront-Signature");
                            cloud_keypair = json.getString("CloudFront-Key-Pair-Id");
                            html_s3_url = json.getString("s3_path");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (!sessionRetried && (WebServiceUtil.responseMessageCode.equalsIgnoreCase("401") ||
                            WebServiceUtil.responseMessageCode.equalsIgnoreCase("403"))) {
                        // Only the first 401 or 403 reaches here; the re-login runs in its own
                        // task and calls this method again when it succeeds.
                        System.out.println("session expired..");
                        System.out.println("session expired");
                        // Session expired: log in again and retry once from there
                        sessionRetried = true;
                        LoginBackground(original_path);
                        // The "expire" marker tells onPostExecute to neither render nor show the
                        // toast, because the retry will handle the result.
                        return "expire";
                    } else {
                        return "";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return "";
                }

                return response;
            }

            @Override
            protected void onPostExecute(String result) {
                try {
                    // "" means failure and shows the toast; any other non-"expire" result is the
                    // raw response, and the parsed cloud_* fields are used for rendering.
                    if (!result.equals("expire")) {
                        if (!result.isEmpty()) {
                            setHtmlWebiew(cloud_policy, cloud_signature, cloud_keypair, original_path);
                        } else {
                            GarvezoUtil.showCustomToast(ConverseDetailActivity.this, "Unable to load training. Please try again later.", "Load Issue");
                        }
                    }
                    System.out.println("1stt");
                    System.out.println("1stt");
                    System.out.println("1stt");

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.execute(null, null, null);
    }

    /**
     * Logs in again with the saved email and password; on success it restarts the session fetch,
     * and on a clear rejection it wipes the saved login and sends the user to LoginActivity.
     */
    private void LoginBackground(final String original_path) {
        new AsyncTask<String, Void, String>() {

            @Override
            protected String doInBackground(String... urls) {
                // The login endpoint path comes from the login_url string resource, appended to
                // the portal base.
                String login_url = "https://apps.portal.example/infocapture/" + compnay_login_url;
                String response = WebServiceUtil.callWebserviceLoginUser(userEmail, userPassword, login_url);
                // Reads the status of the login call from the shared static field; this string is
                // what onPostExecute branches on.
                String login = WebServiceUtil.responseMessageCode;
                if (login.equalsIgnoreCase("200")) {
                    String name = JSONUtil.parseJSONResponse(response, "session_name");
                    String session_id = JSONUtil.parseJSONResponse(response, "sessid");
                    String tk = JSONUtil.parseJSONResponse(response, "token");
                    // Builds a name=value cookie pair, for example name "SESS1" and id "abc" give
                    // "SESS1=abc".
                    String apk_main_token = name + "=" + session_id;
                    String userId = getUserId(response, "uid");
                    try {
                        // Only store the session when the returned uid is numeric
                        Integer.parseInt(userId);
                        editSharedPreferences.putString("token", tk);
                        editSharedPreferences.putString("Cookie", apk_main_token);
                        editSharedPreferences.putBoolean("already_login", true);
                        editSharedPreferences.commit();
                        cookie = apk_main_token;
                        token = tk;
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Clearing the code means onPostExecute matches no branch, so there is no
                        // retry and no logout.
                        login = "";
                    }
                }
                return login;
            }

            @Override
            protected void onPostExecute(String result) {
                try {
                    if (result.equalsIgnoreCase("200")) {
                        System.out.println("login success after session");
                        System.out.println("login success after session");
                        // Goes through the session fetch again with the same HTML; sessionRetried
                        // is already true, so a second rejection cannot start another login.
                        getHTMLSessionData(original_path);
                    } else if (result.equalsIgnoreCase("401") || result.equalsIgnoreCase("403") || result.equalsIgnoreCase("203")) {
                        // Removes every stored login key, including the saved credentials, so the
                        // app cannot log in silently again.
                        editSharedPreferences.remove("token").commit();
                        editSharedPreferences.remove("uid").commit();
                        editSharedPreferences.remove("Cookie").commit();
                        editSharedPreferences.remove("already_login").commit();
                        editSharedPreferences.remove("username").commit();
                        editSharedPreferences.remove("password").commit();
                        editSharedPreferences.remove("is_company_admin").commit();
                        if (ConverseDetailActivity.this != null) {
                            new SweetAlertDialog(ConverseDetailActivity.this, 1)
                                    .setTitleText("Oops...")
                                    .setContentText("Your session has timed out. Please login again to continue.")
                                    .setConfirmText("OK")
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            sDialog.dismissWithAnimation();
                                            Intent i = new Intent(ConverseDetailActivity.this, LoginActivity.class);
                                            // Clearing the task removes this screen and everything
                                            // under it, so back cannot return to pages that need
                                            // the old session.
                                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            startActivity(i);
                                        }
                                    })
                                    .show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }.execute(null, null, null);
    }

    /**
     * Returns the "uid" string from the "user" object, or "true" for key "roles" when any role
     * value equals "Company Admin" ignoring case. It returns "" when the top level is not an
     * object, when "user" is missing or when no role matches.
     */
    public String getUserId(String response, String key) {
        String uid = "";
        try {
            // The tokenizer reads only the first value, so a top-level array skips both branches.
            Object json = new JSONTokener(response).nextValue();
            if (json instanceof JSONObject) {
                JSONObject object = ((JSONObject) json).getJSONObject("user");
                if (key.equalsIgnoreCase("uid")) {
                    uid = object.getString(key);
                } else if (key.equalsIgnoreCase("roles")) {
                    // Roles are read as an object whose keys are ids and whose values are role
                    // names; only the values are compared.
                    JSONObject object1 = object.getJSONObject(key);
                    Iterator<String> iter = object1.keys();
                    while (iter.hasNext()) {
                        String keyValue = iter.next();
                        String value = object1.getString(keyValue);
                        if (value.equalsIgnoreCase("Company Admin")) {
                            uid = "true";
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return uid;
    }

    /**
     * The path parameter is HTML markup, not a URL. It is loaded as data with the portal as base
     * URL so that relative links and images resolve there and use the cookies set here.
     */
    private void setHtmlWebiew(String policy, String signature, String keyPairId, final String path) {
        try {
            // Each cookie is scoped to the whole portal domain and all paths, and is marked secure
            // and httpOnly.
            String cloudfront_policy = "CloudFront-Policy=" + policy + "; path=/; domain=.portal.example; secure; httpOnly";
            String cloudfront_signature = "CloudFront-Signature=" + signature + "; path=/; domain=.portal.example; secure; httpOnly";
            String key_pair_id = "CloudFront-Key-Pair-Id=" + keyPairId + "; path=/; domain=.portal.example; secure; httpOnly";
            CookieSyncManager.createInstance(ConverseDetailActivity.this);
            CookieManager cookieManager = CookieManager.getInstance();
            // Session cookies are cleared first, so the app cookie is written again alongside the
            // three CloudFront cookies.
            cookieManager.removeSessionCookie();
            cookieManager.setCookie("https://apps.portal.example", cookie);
            cookieManager.setCookie("https://apps.portal.example", cloudfront_policy);
            cookieManager.setCookie("https://apps.portal.example", cloudfront_signature);
            cookieManager.setCookie("https://apps.portal.example", key_pair_id);
            CookieSyncManager.getInstance().sync();
            // Empty HTML only logs and leaves the progress bar as it is.
            if (!path.equals("")) {
                System.out.println("original path>>>" + path);
                CookieManager.getInstance().setCookie("https://apps.portal.example/infocapture/", cookie);
                additionalHttpHeaders.put("Cookie", cookie);
                additionalHttpHeaders.put("token", token);

                webView.getSettings().setJavaScriptEnabled(true);
                webView.getSettings().setAllowContentAccess(true);
                webView.getSettings().setAllowFileAccess(true);
                webView.getSettings().setDatabaseEnabled(true);
                webView.getSettings().setDomStorageEnabled(true);
                webView.getSettings().setUserAgentString("Android");
                webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                webView.getSettings().setJavaScriptEnabled(true);
                // Only for content with images: uses the page's own width and starts zoomed out to
                // fit it.
                if (path.contains("<img")) {
                    webView.getSettings().setUseWideViewPort(true);
                    webView.getSettings().setLoadWithOverviewMode(true);
                    webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
                }
                webView.getSettings().setBuiltInZoomControls(true);
                webView.getSettings().setSupportZoom(true);
                // Text autosizing is applied in every case, whether or not the content has images.
                webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
                webView.getSettings().setDisplayZoomControls(true);
                webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
                webView.setScrollbarFadingEnabled(false);
                webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
                if (Build.VERSION.SDK_INT >= 19) {
                    webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                } else {
                    webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
                // Each newline becomes two breaks, for example "A\nB" becomes "A<br><br>B", so
                // plain-text line breaks show as paragraph gaps.
                String newString = path.replace("\n", "<br><br>");

                // The empty last argument is the history URL used for back navigation inside the
                // WebView.
                webView.loadDataWithBaseURL("https://apps.portal.example", newString, "text/html", "UTF-8", "");
                // The progress bar is hidden only here, after a non-empty answer has been handed
                // to the WebView.
                progressBar.setVisibility(View.GONE);
            } else {
                System.out.println("Empty path");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * True only when there is an active network and it reports itself connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Holds the name and type of one attached document parsed from the "doc" extra.
     */
    class FileBean {
        String fileName, filetype;

        public String getFileName() {
            return fileName;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public String getFiletype() {
            return filetype;
        }

        public void setFiletype(String filetype) {
            this.filetype = filetype;
        }
    }
}
