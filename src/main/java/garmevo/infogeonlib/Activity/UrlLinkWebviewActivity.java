package garmevo.infogeonlib.Activity;

import android.os.Bundle;
import android.webkit.WebView;

import garmevo.infogeonlib.R;

/**
 * A web link document: the page at "url" in the in-app browser, with the minimum viewing time,
 * completion and time-spent metrics of PDFWebviewActivity (same extras).
 */
public class UrlLinkWebviewActivity extends PDFWebviewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((WebView) findViewById(R.id.webView)).loadUrl(getIntent().getStringExtra("url"));
    }
}
