/*
 * Loads an analytics portal page in a WebView, signed in with the app's stored session cookie.
 * onCreate copies the cookie into the WebView's CookieManager for the portal host, adds the saved
 * garmevo_insights_url preference to the base address and loads the result. A spinner stays up
 * until a page finishes loading. The WebViewClient keeps http and https links inside the view and
 * removes the portal header with injected JavaScript after each page. It also makes the view
 * focusable once the start address itself has finished loading.
 */
package garmevo.infogeonlib.Activity;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import garmevo.infogeonlib.R;
import garmevo.infogeonlib.Util.GarvezoUtil;

import java.util.HashMap;

/**
 * Shows the analytics portal page in a WebView, signed in with the session cookie that
 * GarvezoUtil has stored for the app.
 */
public class GarmevoAnalyticsActivity extends AppCompatActivity {

    ImageView backBtn;
    WebView web;
    ProgressBar progressBar;

    ProgressDialog progress;
    String mUrl = "";
    private static String cookie;
    private static boolean isError;
    private SharedPreferences sharedPreferences;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_analytics);

        web = (WebView) findViewById(R.id.webview01);
        progressBar = (ProgressBar) findViewById(R.id.progressBar1);
        backBtn = (ImageView) findViewById(R.id.backBtn);


        /**
         * Set toolbar here
         */
        Toolbar toolbar = (Toolbar) findViewById(R.id.tabanim_toolbar);
        toolbar.setTitle("Analytics");
        toolbar.setTitleTextColor(getResources().getColor(R.color.testColor));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Only the cookie is used further down. It is handed to the WebView through CookieManager.
        HashMap<String, String> tokens = GarvezoUtil.getCookieToken(GarmevoAnalyticsActivity.this);
        String intoCookie = tokens.get("Cookie");
        String intoToken = tokens.get("token");

        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Cookie", intoCookie);
        sharedPreferences = getSharedPreferences("garvezo", 0);

        // Hand the session cookie over to the WebView
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        // Clears earlier session cookies first, so the cookie set below is the session the portal
        // receives.
        cookieManager.removeSessionCookie();
        cookieManager.setCookie("https://apps.analytics-portal.example", intoCookie);
        CookieSyncManager.getInstance().sync();

        mUrl = "https://apps.analytics-portal.example/";

        String insights_url = sharedPreferences.getString("garmevo_insights_url","");
        // An empty preference leaves mUrl as the bare base address.
        mUrl = mUrl + insights_url;

        web.requestFocus(View.FOCUS_DOWN);
        web.getSettings().setJavaScriptEnabled(true);
        web.getSettings().setAllowContentAccess(true);
        web.getSettings().setAllowFileAccess(false);
        web.getSettings().setDatabaseEnabled(true);
        web.getSettings().setAppCacheEnabled(true);
        web.getSettings().setDomStorageEnabled(true);

        web.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        web.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        web.getSettings().setJavaScriptEnabled(true);
        web.getSettings().setLoadWithOverviewMode(true);
        web.getSettings().setUseWideViewPort(true);
        web.getSettings().setPluginState(WebSettings.PluginState.ON);
        web.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        web.setScrollbarFadingEnabled(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lets a page served over HTTPS load some HTTP content, on Lollipop and later.
            web.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        web.loadUrl(mUrl);

        progress = new ProgressDialog(this);
        progress.setMessage("Please wait...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.setCancelable(false);
        // Non-cancelable spinner, dismissed by the client's onPageFinished.
        progress.show();

        web.setWebViewClient(new WebViewClient() {
            // Records whether the page being loaded is the start address or some other one.
            // onPageFinished reads it.
            private int webViewPreviousState;
            private final int PAGE_STARTED = 0x1;
            private final int PAGE_REDIRECTED = 0x2;

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                System.out.println(url);
                String scheme = Uri.parse(url).getScheme();
                if ("https".equalsIgnoreCase(scheme) || "http".equalsIgnoreCase(scheme)) {
                    web.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap favicon) {
                super.onPageStarted(webView, url, favicon);
                // An exact match with mUrl marks the start address. Any other URL, such as a
                // redirect target or a followed link, counts as redirected.
                if (url.contentEquals(mUrl)) {
                    webViewPreviousState = PAGE_STARTED;
                } else {
                    webViewPreviousState = PAGE_REDIRECTED;
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Called for every finished page. Once the dialog is gone, further dismiss calls
                // do nothing.
                progress.dismiss();
                // Strip the page header from the loaded page
                web.loadUrl("javascript:(function() { var element = document.getElementsByClassName('headerbant')[0];element.parentNode.removeChild(element);})()");

                // Focus is enabled only when the last page started was the start address itself.
                if (webViewPreviousState == PAGE_STARTED){
                    web.setFocusable(true);
                    web.setFocusableInTouchMode(true);
                }
            }
        });
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        }
        // Returns true for every item, home or not, so no item reaches the superclass handler.
        return true;
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super.onBackPressed, so this transition replaces the default closing
        // animation.
        overridePendingTransition(R.anim.right_in_details,
                R.anim.right_out_left_in_details);
    }

}
