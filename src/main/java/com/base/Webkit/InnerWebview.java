/*
 * WebView subclass whose setters wrap its WebSettings, the app-wide CookieManager and the client
 * setters, so callers set up a view through one object before loading a URL. Each client setter
 * builds a new client, keeps it in a field and installs it. setJavascriptInterface exposes a
 * GMIInstance to page scripts under a given name. Both load methods pass the string straight to
 * loadUrl and only print exceptions.
 */
package com.base.Webkit;

import android.content.Context;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.base.GMI.GMIInstance;

public class InnerWebview extends WebView {
	
    private static final String MIMETYPE="text/html";
    private static final String ENCODING="utf-8";

    private static final String TAG = "InnerWebview";
	
    private InnerWebviewClient  mWebviewClient=null;
    private InnerWebchromeClient mWebchromeClient=null;
	
    public InnerWebview(Context context) {
    	super(context);
    	Log.d(TAG,"-----------------InnerWebview------------className=");
        }
	public void loadWebOrLocalHtml(String urlString){
	    try {
			this.loadUrl(urlString);
			} catch (Exception e) {
			    e.printStackTrace();
			}		
	}

    public void loadWebOrLocalImage(String urlString){
	
        try {
            this.loadUrl(urlString);
        } catch (Exception e) {
            e.printStackTrace();
        }		
    }

    public void setJavaScriptEnabled(boolean b){
        this.getSettings().setJavaScriptEnabled(b);
    }
	
    public void setAllowFileAccess(boolean b){
    	this.getSettings().setAllowFileAccess(b);
    }
	
    public void setBuiltInZoomControls(boolean b){
    	this.getSettings().setBuiltInZoomControls(b);
    }

    /**
     * True selects LOAD_CACHE_ELSE_NETWORK, which uses any cached copy even if it is stale. False
     * selects LOAD_NO_CACHE, which fetches from the network every time.
     */
    public void setChacheMode(boolean b){
    	if(true==b){
    		this.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }else{
    		this.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);		    	
        }
    }

	
    /**
     * CookieManager is a singleton, so this changes cookie acceptance for every WebView in the
     * process, not just this one.
     */
    public void enableCookies(boolean b){
        CookieManager.getInstance().setAcceptCookie(b);
    }

    public void setInnerWebviewClient(){
        mWebviewClient = new InnerWebviewClient();
        setWebViewClient(mWebviewClient);		
    }
	
    public void setInnerWebchromeClient(){
        mWebchromeClient = new InnerWebchromeClient();
        setWebChromeClient(mWebchromeClient);
    }

    /**
     * Skips registration for a null instance or an empty name, and leaves any earlier binding in
     * place.
     */
    public void setJavascriptInterface(GMIInstance instance, String handlerName){
		if(null == instance)
			return;
		if(handlerName.isEmpty())
			return;
		this.addJavascriptInterface(instance, handlerName);	
    }
}
