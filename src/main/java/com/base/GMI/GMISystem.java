/*
 * Bridges D-Bus method calls to WebServiceAdaptor: the constructor creates the adaptor and
 * registers a callback with GsGMIProxy, and each callback names a method and passes its arguments.
 * doCallBack finds that public adaptor method by reflection and returns its String result, or a
 * JSON error string, in a one-element array.
 */
package com.base.GMI;

import android.content.Context;
import android.dbus.connect.DbusJNIReturnMethod;
import android.gs.service.GsGMIProxy;
import android.util.Log;

import org.json.JSONObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class GMISystem {
	private static final String TAG = "GMISystem";
	private WebServiceAdaptor mWebServiceAdaptor = null;
	
	Class[] mClassArray = null;
	/**
	 * Method lookup uses each argument's runtime class, so an Integer argument only matches a
	 * parameter declared Integer, not int; this is why the adaptor methods take boxed types.
	 * Reflection failures map to distinct JSON error messages, and an exception thrown inside the
	 * adaptor reports its own quoted message.
	 */
	protected Object[] doCallBack(String SigName, Object[] objArray) {
		String strResult = "{\"res\" : \"error\", \"msg\" : \"gmi webserviceAdaptor error\"}";
		Object[] objResult = new Object[1];
		
		if (mWebServiceAdaptor != null) {
			// Build the argument type list from the runtime classes of the arguments
			int objLen = objArray.length;
			// Rebuilt on every call, so it holds only the latest call's argument types.
			mClassArray = new Class[objLen];
			for (int i = 0; i < objLen; i++) {
				mClassArray[i] = objArray[i].getClass();
				Log.d(TAG, "argument type: " + objArray[i].getClass());
			}
			
			try {
				Method method = WebServiceAdaptor.class.getMethod(SigName, mClassArray);
				
				Object result = method.invoke(mWebServiceAdaptor, objArray);
				objResult[0] = result;
				Log.d(TAG, (String)result);
			} catch (NoSuchMethodException e) {
				strResult = "{\"res\" : \"error\", \"msg\" : \"no method\"}";
				objResult[0] = strResult;
			} catch (IllegalAccessException e) {
				strResult = "{\"res\" : \"error\", \"msg\" : \"method not access\"}";
				objResult[0] = strResult;
			} catch (IllegalArgumentException e) {
				strResult = "{\"res\" : \"error\", \"msg\" : \"error argument\"}";
				objResult[0] = strResult;
			} catch (InvocationTargetException e) {
				e.printStackTrace();
				Throwable targetException = e.getTargetException();
				if (null != targetException) {
					strResult = "{\"res\" : \"error\", \"msg\" : " + JSONObject.quote(targetException.getMessage())
							+ "}";
				} else {
					strResult = "{\"res\" : \"error\", \"msg\" : \"unknow error\"}";
				}
				objResult[0] = strResult;
			} catch (NullPointerException e) {
				e.printStackTrace();
				strResult = "{\"res\" : \"error\", \"msg\" : " + JSONObject.quote(e.getMessage()) + "}";
				objResult[0] = strResult;
			} finally {
				Log.d(TAG, strResult);
			}
		} else {
			objResult[0] = strResult;
			Log.d(TAG, strResult);
		}
		return objResult;
	}
	
	public GMISystem(Context context) {
		mWebServiceAdaptor = new WebServiceAdaptor(context);
		
		// The callback is registered after the adaptor is created, so a callback arriving after
		// construction always finds mWebServiceAdaptor set.
		GsGMIProxy.instance().setReturnMethodChildren(new DbusJNIReturnMethod() {
			@Override
			public Object[] callBack(String SigName, Object[] objArray) {
				return doCallBack(SigName, objArray);
			}
		});
		
		Log.d(TAG, "gmisystem construct");
	}
}
