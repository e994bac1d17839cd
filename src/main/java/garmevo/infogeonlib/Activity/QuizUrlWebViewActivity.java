/*
 * Shows the web page named by the media_path intent extra, with JavaScript, a wide viewport and
 * zoom controls enabled, and keeps the screen on while the page is open. Tapping the top bar acts
 * like the back key.
 */
package garmevo.infogeonlib.Activity;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import garmevo.infogeonlib.R;

public class QuizUrlWebViewActivity extends AppCompatActivity {
    /**
     * Loading the URL and returning true keeps each followed link inside this WebView instead of
     * handing it to another app.
     */
    private class MyBrowser extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String urlNewString) {
            view.loadUrl(urlNewString);
            return true;
        }
    }

    private WebView wv1;
    private String url = "";
    RelativeLayout container, relativeTop;
    ImageView imag1;
    TextView title1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz_url_web_view);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        container = (RelativeLayout) findViewById(R.id.container);
        relativeTop = (RelativeLayout) findViewById(R.id.relativeTop);
        imag1 = (ImageView) findViewById(R.id.imageView1);
        title1 = (TextView) findViewById(R.id.title_text);

        wv1 = (WebView) findViewById(R.id.webView);
        wv1.setWebViewClient(new MyBrowser());
        // Overview mode together with the wide viewport fits the page width to the screen when the
        // page first loads.
        wv1.getSettings().setLoadsImagesAutomatically(true);
        wv1.getSettings().setJavaScriptEnabled(true);
        wv1.getSettings().setLoadWithOverviewMode(true);
        wv1.getSettings().setUseWideViewPort(true);
        wv1.setPadding(0, 0, 0, 0);
        wv1.getSettings().setBuiltInZoomControls(true);
        url = getIntent().getStringExtra("media_path");
        wv1.loadUrl(url);

        relativeTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

}
