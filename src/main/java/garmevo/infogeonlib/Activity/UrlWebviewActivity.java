package garmevo.infogeonlib.Activity;

import android.os.Bundle;
import android.webkit.WebView;

import garmevo.infogeonlib.R;

import java.net.URLEncoder;

/**
 * A document file viewed online, with the minimum viewing time, completion and time-spent metrics
 * of PDFWebviewActivity (same extras). A PDF stays in the bundled pdf.js viewer; Word and
 * PowerPoint files open in the Google Docs viewer, as FAQ attachments do; anything else (a link)
 * loads directly.
 */
public class UrlWebviewActivity extends PDFWebviewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra("url");
        String type = getIntent().getStringExtra("type");
        WebView webView = findViewById(R.id.webView);
        try {
            if (type.equalsIgnoreCase("word") || type.equalsIgnoreCase("powerpoint")) {
                webView.loadUrl("https://docs.google.com/gview?embedded=true&overridemobile=true&url=" + URLEncoder.encode(url, "UTF-8"));
            } else if (!type.equalsIgnoreCase("pdf")) {
                webView.loadUrl(url);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
