/*
 * Opens a full-screen WebView on the URL passed as the intent's text extra; the test shows Google
 * searches open here when the webview search preference is on.
 */
package net.galnerix.clipboard_manager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class MyWebView extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        // Links open inside this view, not in the browser
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra(Intent.EXTRA_TEXT));
    }
}
