/*
 * Hands each WebView download to another app by starting an activity for the download URL and its
 * MIME type, rather than fetching the file here. The intent action is ACTION_VIEW unless a
 * non-empty action was set in the constructor or through setIntentAction. That action can change
 * between downloads.
 */
package com.base.Webkit;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.DownloadListener;

public class WebDownloadListener implements DownloadListener {
	private static final String TAG = "DownloadListener";
    private Context mParentContext=null;
    private String  mActionName=null;

    public WebDownloadListener(Context context){
        mActionName=null;
        mParentContext=context;
    }
	
    public WebDownloadListener(Context context,String actionName){
        mParentContext=context;
        mActionName=actionName;
    }
    
    public void setIntentAction(String actionName){
    	mActionName = actionName;
    }
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        
        Log.v(TAG, "url: " + url + "mimeType: " + mimetype);
        Intent intent=null;
        if(mActionName == null || mActionName.isEmpty()){
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse(url), mimetype);		    
        }else{
            intent = new Intent(mActionName);
            intent.setDataAndType(Uri.parse(url), mimetype);		    
        }
        // If no installed activity matches the action, URL and type, the download is dropped with
        // only a warning in the log.
        try {
            mParentContext.startActivity(intent); 
    	} catch(ActivityNotFoundException ex) {
    		Log.w(TAG, "Couldn't find activity to view mimetype: " + mimetype);
    	}
    }
}
