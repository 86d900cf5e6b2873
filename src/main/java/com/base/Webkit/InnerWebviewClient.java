package com.base.Webkit;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps the page's navigation inside the web view instead of handing links to a browser.
 */
public class InnerWebviewClient extends WebViewClient {
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
    }
}
