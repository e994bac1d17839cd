/*
 * Shows one document or video, chosen by the path and type in the launching intent. onCreate reads
 * the path, the type and the saved cookie and token, sets up the WebView, then calls
 * getHTMLSessionData. That method asks the server on a background thread for the file's storage
 * URL and keeps it in html_s3_url. A 401 or 403 reply runs LoginBackground with the stored user
 * name and password: a successful login replaces the static cookie and token and retries the
 * fetch, and a rejected one clears the saved login and opens LoginActivity. Once a URL is in hand,
 * setHtmlWebiew either opens VideoPlayerActivity for mp4 files or loads the URL into the WebView.
 */
package garmevo.infogeonlib.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import garmevo.infogeonlib.R;
import garmevo.infogeonlib.SweetAlert.SweetAlertDialog;
import garmevo.infogeonlib.Util.GarvezoUtil;
import garmevo.infogeonlib.Util.JSONUtil;
import garmevo.infogeonlib.WebServices.WebServiceUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ConverseDocumentActivity extends AppCompatActivity {
    /**
     * Static, so a cookie or token renewed by LoginBackground is shared by every instance of this
     * activity and is read by the next getHTMLSessionData call.
     */
    private static String cookie,token;
    String userId;
    Handler handler = new Handler(Looper.myLooper());
    private SharedPreferences sharedPreferences;
    SharedPreferences.Editor editSharedPreferences ;
    LinearLayout docsLL;
    private String userEmail,userPassword;
    String cookieString1;
    String cookieString2;
    String cmid ;
    String cookieString3;
    WebView webView;
    private String answer ="";
    Intent intent;
    String path ;
    String fileType;
    String uid = "";
    HashMap<String, String> additionalHttpHeaders = new HashMap<String, String>();

    String cloud_policy = "";
    String cloud_signature = "";
    String cloud_keypair = "";
    String mdid = "";
    private boolean isBackClicked = false;
    private String compnay_login_url = "";
    String currentFileName = "";
    /**
     * Written by the background task in getHTMLSessionData and read later on the main thread by
     * setHtmlWebiew; it stays empty until a 200 reply carries an s3_path.
     */
    String html_s3_url = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_converse_document);
        webView  = findViewById(R.id.webView);
        intent = getIntent();
        // path is the file name sent to the server, and type chooses the viewer: mp4 goes to the
        // video player, pdf, powerpoint and word go through the embedded viewer, and any other
        // type is loaded directly.
        path= intent.getStringExtra("path");
        fileType  = intent.getStringExtra("type");
        // Cookie and token start from the stored session here; LoginBackground may replace both
        // later.
        HashMap<String, String> hashMap = GarvezoUtil.getCookieToken(this);
        cookie = hashMap.get("Cookie");
        token = hashMap.get("token");
        sharedPreferences = getSharedPreferences("garvezo",MODE_PRIVATE);
        uid = sharedPreferences.getString("uid","");
        editSharedPreferences = sharedPreferences .edit();
        cmid = sharedPreferences.getString("cmid","0");
        compnay_login_url = getResources().getString(R.string.login_url);
        userEmail = sharedPreferences.getString("username", "");
        // Kept so that an expired session can be renewed without asking the user; both default to
        // empty strings.
        userPassword = sharedPreferences.getString("password", "");
        webView.requestFocus(View.FOCUS_DOWN);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setScrollbarFadingEnabled(false);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // This replaces the software layer set above: from API 19 the view draws with a hardware
        // layer, and below that it stays software.
        if (Build.VERSION.SDK_INT >= 19) {
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        // Starts the first fetch; the page is filled in only after this task finishes.
        getHTMLSessionData(path);
    }

    /**
     * Fetches the storage URL for fileName and, once it arrives, hands off to setHtmlWebiew.
     * doInBackground returns the raw reply on success, "expire" after starting a new login, and an
     * empty string for other status codes or failures, so onPostExecute can tell whether to load
     * anything.
     */
    private  void getHTMLSessionData(final String fileName){
        new AsyncTask<Void, Integer, String>() {
            String responseString = "";
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }
            @Override
            protected String doInBackground(Void... params) {
                try {
                    responseString = WebServiceUtil.callWebServicesFAQFiles(cookie, token, fileName);
                    System.out.println("html session  res.." + responseString);
                    // WebServiceUtil.responseMessageCode holds the status of the last call, so it
                    // is read straight after the request. A 200 reply of 50 characters or fewer
                    // fails this test and falls to the final else, which returns an empty string,
                    // so nothing is loaded.
                    if (WebServiceUtil.responseMessageCode.equalsIgnoreCase("200") && responseString.length() > 50) {
                        try {
                            JSONObject jsonObject = new JSONObject(responseString);
                            html_s3_url = jsonObject.getString("s3_path");

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (WebServiceUtil.responseMessageCode.equalsIgnoreCase("401") || WebServiceUtil.responseMessageCode.equalsIgnoreCase("403")) {
                        System.out.println("session expired..");
                        System.out.println("session expired");
                        // The login runs as its own task, and this task returns at once;
                        // onPostExecute ignores "expire". A successful login calls
                        // getHTMLSessionData again, and that is how the load resumes.
                        LoginBackground(fileName);
                        return "expire";
                    } else {
                        return "";
                    }
                } catch (Exception e) {
                    // Any failure during the request becomes an empty result, which onPostExecute
                    // treats as nothing to load.
                    responseString = "";
                    e.printStackTrace();
                }
                return responseString;
            }
            @Override
            protected void onPostExecute(String result) {

                try {
                    // "expire" and "" mean no URL was obtained, so no load is attempted.
                    if (result != null && !result.equals("expire") && !result.equals("")) {
                        setHtmlWebiew(cloud_policy, cloud_signature, cloud_keypair, fileName);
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
     * Logs in again on a background thread with the saved user name and password. It returns the
     * server status code, or an empty string when the reply's uid is not numeric. On 200 the new
     * token and cookie are saved both to SharedPreferences and to the static fields, and
     * onPostExecute retries getHTMLSessionData. On 401, 403 or 203 it deletes the saved login and
     * shows a dialog whose OK button opens LoginActivity. Any other result leaves the screen as it
     * is.
     */
    private void LoginBackground(final String fileName){
        new AsyncTask<String, Void, String>() {

            @Override
            protected String doInBackground(String... params) {
                // The login address is the fixed server address followed by the login_url string
                // resource read in onCreate.
                String server_url = "https://apps.company.example/infocapture/"+compnay_login_url;
                String responseString = WebServiceUtil.callWebserviceLoginUser(userEmail, userPassword, server_url);
                // Read right away because the next web service call overwrites
                // responseMessageCode.
                String loginMessageCode = WebServiceUtil.responseMessageCode;
                if (loginMessageCode.equalsIgnoreCase("200")) {
                    String session_name = JSONUtil.parseJSONResponse(responseString, "session_name");
                    String sessionId = JSONUtil.parseJSONResponse(responseString, "sessid");
                    String tokentemp = JSONUtil.parseJSONResponse(responseString, "token");
                    // The cookie has the form session_name=sessid; for example, a session name S
                    // and an id 42 give "S=42".
                    String cookies = session_name + "=" + sessionId;
                    String user_id = getUserId(responseString, "uid");

                    try {
                        // a non-numeric uid means the login response is not usable
                        Integer.parseInt(user_id);
                        // Reached only when the uid parses as an integer, so a reply without a
                        // usable user object never overwrites the saved session.
                        editSharedPreferences.putString("token", tokentemp);
                        editSharedPreferences.putString("Cookie", cookies);
                        editSharedPreferences.putBoolean("already_login", true);
                        editSharedPreferences.commit();
                        token = tokentemp;
                        cookie = cookies;
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Clearing the code makes onPostExecute take neither branch, so no retry
                        // and no logout follow.
                        loginMessageCode = "";
                    }
                }
                return loginMessageCode;
            }

            @Override
            protected void onPostExecute(String result) {

                try {
                    if (result.equalsIgnoreCase("200")) {
                        System.out.println("login success after session");
                        System.out.println("login success after session");
                        getHTMLSessionData(fileName);
                    } else if (result.equalsIgnoreCase("401") || result.equalsIgnoreCase("403") || result.equalsIgnoreCase("203")) {
                        // Each removal is committed on its own. After these, the token, cookie,
                        // user name and password are gone, so the user must enter the next login.
                        editSharedPreferences.remove("token").commit();
                        editSharedPreferences.remove("uid").commit();
                        editSharedPreferences.remove("Cookie").commit();
                        editSharedPreferences.remove("already_login").commit();
                        editSharedPreferences.remove("username").commit();
                        editSharedPreferences.remove("password").commit();
                        editSharedPreferences.remove("is_company_admin").commit();
                        if (ConverseDocumentActivity.this != null) {
                            new SweetAlertDialog(ConverseDocumentActivity.this, 1)
                                    .setTitleText("Oops...")
                                    .setContentText("Your session has timed out. Please login again to continue.")
                                    .setConfirmText("OK")
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            sDialog.dismissWithAnimation();
                                            Intent i = new Intent(ConverseDocumentActivity.this, LoginActivity.class);
                                            // Together these flags start LoginActivity in a new
                                            // task and clear the old one, so Back cannot return to
                                            // this screen.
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
     * Parses the login reply and looks inside its "user" object. For the key "uid" it returns that
     * field as a string; for example, {"user":{"uid":"17"}} gives "17". For "roles" it returns
     * "true" when any role value equals "Company Admin", ignoring case. Any other key, a reply
     * that is not a JSON object, or a missing user object or field gives an empty string.
     */
    public String getUserId(String strResValue, String keyValue) {
        String userId1 = "";
        Object jsonObject = null;
        String jsonString = strResValue;
        try {
            jsonObject = new JSONTokener(jsonString).nextValue();
            if (jsonObject instanceof JSONObject) {
                JSONObject obj = ((JSONObject) jsonObject).getJSONObject("user");
                if (keyValue.equalsIgnoreCase("uid")) {
                    userId1 = obj.getString(keyValue);
                } else if (keyValue.equalsIgnoreCase("roles")) {
                    JSONObject json = obj.getJSONObject(keyValue);
                    Iterator<String> keys = json.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        String value = json.getString(key);
                        if (value.equalsIgnoreCase("Company Admin")) {
                            userId1 = "true";
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return userId1;
    }

    /**
     * Installs the session cookie for the server domain, then, when path is not empty, chooses a
     * viewer by fileType. mp4 starts VideoPlayerActivity with the fetched URL and zero or default
     * values for the other extras, then closes this screen. Every other type is shown in the
     * WebView.
     */
    private void setHtmlWebiew(String policy, String signature, String keypair, String fileName){
        try {
            CookieSyncManager.createInstance(ConverseDocumentActivity.this);
            CookieManager cookieManager = CookieManager.getInstance();
            // Session cookies are removed first, so the cookie from the current login is the one
            // sent with the page requests.
            cookieManager.removeSessionCookie();
            cookieManager.setCookie("https://apps.company.example", cookie);
            // sync flushes the cookie store before the load below begins.
            CookieSyncManager.getInstance().sync();


            if (!path.equals("")) {
                if (fileType.equals("mp4")) {
                    Intent intent = new Intent(this, VideoPlayerActivity.class);
                    intent.putExtra("path", html_s3_url);
                    intent.putExtra("viewingTime", "0");
                    intent.putExtra("mdid", "0");
                    intent.putExtra("mid", "0");
                    intent.putExtra("position", 0);
                    intent.putExtra("type", "0");
                    intent.putExtra("file_fid", "0");
                    intent.putExtra("is_completed",0);
                    intent.putExtra("form_flag", true);
                    startActivity(intent);
                    // finish takes this screen off the back stack, so backing out of the player
                    // skips it.
                    finish();
                } else {
                    System.out.println("original path>>>" + path);

                    webView.requestFocus(View.FOCUS_DOWN);
                    webView.getSettings().setJavaScriptEnabled(true);
                    webView.getSettings().setAllowContentAccess(true);
                    webView.getSettings().setAllowFileAccess(true);
                    webView.getSettings().setDatabaseEnabled(true);
                    webView.getSettings().setDomStorageEnabled(true);
                    // This switches the view back to a software layer, replacing the choice made
                    // in onCreate.
                    webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                    webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
                    webView.getSettings().setJavaScriptEnabled(true);
                    webView.getSettings().setLoadWithOverviewMode(true);
                    webView.getSettings().setUseWideViewPort(true);
                    webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
                    webView.setScrollbarFadingEnabled(false);
                    // A plain WebViewClient keeps link navigation inside this WebView instead of
                    // handing links to another app.
                    webView.setWebViewClient(new WebViewClient());
                    webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
                    // These file types cannot be rendered by the WebView itself, so the storage
                    // URL is passed, percent-encoded, to an embedded document viewer.
                    if (fileType.equals("pdf") || fileType.equals("powerpoint") || fileType.equals("word")) {
                        String encodedString = "";
                        try {
                            // Encoding stops the storage URL's own ? and & from being read as
                            // parameters of the viewer URL; if encoding fails, the parameter stays
                            // empty.
                            encodedString= URLEncoder.encode(html_s3_url, "UTF-8");
                            System.out.println("after encoding "+encodedString);
                        } catch (UnsupportedEncodingException e) {
                            System.out.println("Issue while encoding" +e.getMessage());
                        }
                        webView.loadUrl("http://docs.google.com/gview?embedded=true&overridemobile=true&url=" + encodedString);
                    } else {
                        // Any other type is loaded from the storage URL directly.
                        webView.loadUrl(html_s3_url);
                    }
                }
            } else {
                System.out.println("Empty path");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
