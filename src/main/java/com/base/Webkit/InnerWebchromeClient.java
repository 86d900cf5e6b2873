/*
 * Confirms each JavaScript alert at once, without a dialog, and passes every page title it
 * receives to SimpleGMI's quickCommand along with 0L.
 */
package com.base.Webkit;

import android.util.Log;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.base.GMI.SimpleGMI;

public class InnerWebchromeClient extends WebChromeClient {
    private static final String TAG="InnerWebChromeClient";
	
    /**
     * Returning true marks the alert as handled, so WebView shows nothing of its own.
     */
    public boolean onJsAlert(WebView view, String url, String message, final JsResult result){	
	    result.confirm();
	    return true;
	}
    
	public void onReceivedTitle(WebView view, String title){
		Log.i(TAG,title);
		Log.d(TAG, "----------------------------onReceivedTitle----title= "+title);
		SimpleGMI.instance().quickCommand(0L, title);
	}

}
