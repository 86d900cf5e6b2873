package com.base.GMI;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.gs.service.GsPhoneProxy;
import android.net.Uri;
import android.util.Log;

import com.base.module.phone.service.CallStatusManager;
import com.base.module.sdk.Version;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.TimeZone;

/**
 * What web apps reach through GMIInstance and the phone's web server through WebServiceAdaptor.
 * Replies are JSON: {"res":"success", ...} or {"res":"error","msg":"..."}.
 */
public class SimpleGMI {
	private static final String TAG = "SimpleGMI";

	/** launchService's name for playing the video file given as its arguments. */
	public static final String SERVICE_VIDEO = "Video";
	/** The arguments launchService hands to the app it starts. */
	public static final String EXTRA_ARGS = "args";
	/** The web app's activity gets the page command, its instance id and, for gotoURL, the URL. */
	public static final String EXTRA_COMMAND = "gmi_command";
	public static final String EXTRA_INSTANCE_ID = "gmi_instance_id";
	public static final String EXTRA_URL = "gmi_url";
	/** The phone app's bus methods for an idle line and for a call on it. */
	public static final String METHOD_IDLE_LINE = "getIdleLine";
	public static final String METHOD_DIAL = "dial";
	/** The app market, whose database class answers the market queries. */
	public static final String MARKET_PACKAGE = "com.base.module.market";
	public static final String MARKET_DB_CLASS = "com.base.module.market.MarketDatabase";

	private static SimpleGMI mInstance;
	private Context mContext;

	public static SimpleGMI instance() {
		if (mInstance == null) {
			mInstance = new SimpleGMI();
		}
		return mInstance;
	}

	private SimpleGMI() {
	}

	/**
	 * The web app's activity class comes again with each page command, so only the context is
	 * kept.
	 */
	public void setSimpleGMI(Context context, Class<?> activityClass) {
		setContext(context);
	}

	/**
	 * The call status service is bound here, so that the line queries can reach it.
	 */
	public void setContext(Context context) {
		mContext = context;
		CallStatusManager.instance().bindPhoneService(context);
	}

	static String success(JSONObject fields) {
		try {
			return (fields == null ? new JSONObject() : fields).put("res", "success").toString();
		} catch (JSONException e) {
			return error(e.getMessage());
		}
	}

	static String error(String msg) {
		try {
			return new JSONObject().put("res", "error").put("msg", msg).toString();
		} catch (JSONException e) {
			return "{\"res\":\"error\"}";
		}
	}

	public String version() {
		return String.valueOf(Version.getSdkVersion());
	}

	private int start(Intent intent) {
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			mContext.startActivity(intent);
			return 0;
		} catch (ActivityNotFoundException e) {
			Log.w(TAG, "nothing handles " + intent);
			return -1;
		}
	}

	/**
	 * Plays the video file given in args for SERVICE_VIDEO, or starts the app of the package name
	 * with args. Returns 0 when something was started, -1 when not.
	 */
	public int launchService(String name, String args) {
		Intent intent;
		if (SERVICE_VIDEO.equals(name)) {
			intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(new File(args)), "video/*");
			if (intent.resolveActivity(mContext.getPackageManager()) == null) {
				return -1;
			}
		} else {
			intent = mContext.getPackageManager().getLaunchIntentForPackage(name);
			if (intent == null) {
				return -1;
			}
			intent.putExtra(EXTRA_ARGS, args);
		}
		return start(intent);
	}

	/**
	 * Asks the phone for an idle line of the account and sends the call for it; with no idle line
	 * nothing is sent.
	 */
	public void dial(String account, String number, int isVideo, int isConference, String extraHeaders,
			String hook) {
		int accountId = Integer.parseInt(account);
		GsPhoneProxy phone = GsPhoneProxy.instance();
		int line = phone.requestIdleLine(METHOD_IDLE_LINE, new Object[] {accountId});
		if (line < 0) {
			Log.w(TAG, "no idle line for account " + account);
			return;
		}
		phone.sendMethodCall(METHOD_DIAL, new Object[] {line, accountId, number, isVideo, isConference,
				extraHeaders == null ? "" : extraHeaders});
	}

	public String getLineStatus(Integer line) {
		int status = CallStatusManager.instance().getLineStatus(line);
		if (status == -1) {
			return error("line status unavailable");
		}
		try {
			return success(new JSONObject().put("line", line).put("status", status));
		} catch (JSONException e) {
			return error(e.getMessage());
		}
	}

	public void endCall(Integer line) {
		CallStatusManager.instance().endCall(line);
	}

	private void command(String command, int instanceId, Class<?> activityClass, String url) {
		Intent intent = new Intent(mContext, activityClass);
		intent.putExtra(EXTRA_COMMAND, command);
		intent.putExtra(EXTRA_INSTANCE_ID, instanceId);
		if (url != null) {
			intent.putExtra(EXTRA_URL, url);
		}
		start(intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
	}

	public void refresh(int instanceId, Class<?> activityClass) {
		command("refresh", instanceId, activityClass, null);
	}

	public void historypage(int instanceId, Class<?> activityClass) {
		command("historypage", instanceId, activityClass, null);
	}

	public void exit(int instanceId, Class<?> activityClass) {
		command("exit", instanceId, activityClass, null);
	}

	public void gotoURL(int instanceId, Class<?> activityClass, String url) {
		command("gotoURL", instanceId, activityClass, url);
	}

	public void openApplication(String packageName) {
		Intent intent = mContext.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent != null) {
			start(intent);
		}
	}

	public String queryAppInfoByPackageManager(String packageName) {
		PackageManager pm = mContext.getPackageManager();
		try {
			PackageInfo info = pm.getPackageInfo(packageName, 0);
			return success(new JSONObject().put("packagename", packageName)
					.put("label", info.applicationInfo.loadLabel(pm).toString())
					.put("versionname", info.versionName).put("versioncode", info.versionCode));
		} catch (PackageManager.NameNotFoundException e) {
			return error("no package " + packageName);
		} catch (JSONException e) {
			return error(e.getMessage());
		}
	}

	public String queryAppInfoByMarketDB() throws PackageManager.NameNotFoundException, ClassNotFoundException,
			NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
		return queryMarket(null);
	}

	public String queryAppInfoByMarketDBConditonPackagename(String packageName)
			throws PackageManager.NameNotFoundException, ClassNotFoundException, NoSuchMethodException,
			InstantiationException, IllegalAccessException, InvocationTargetException {
		return queryMarket(packageName);
	}

	/**
	 * Reads the market's database through its own class, loaded from the market's package, and
	 * returns its rows, all or those of one package.
	 */
	private String queryMarket(String packageName) throws PackageManager.NameNotFoundException,
			ClassNotFoundException, NoSuchMethodException, InstantiationException, IllegalAccessException,
			InvocationTargetException {
		Context market = mContext.createPackageContext(MARKET_PACKAGE,
				Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
		Class<?> database = market.getClassLoader().loadClass(MARKET_DB_CLASS);
		Object db = database.getConstructor(Context.class).newInstance(market);
		Cursor cursor = (Cursor) database.getMethod("query", String.class).invoke(db, packageName);
		return rows("apps", cursor);
	}

	/**
	 * Every row of the cursor as an object of its columns, in a success reply under name.
	 */
	static String rows(String name, Cursor cursor) {
		JSONArray array = new JSONArray();
		try {
			while (cursor.moveToNext()) {
				JSONObject row = new JSONObject();
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					row.put(cursor.getColumnName(i), cursor.getString(i));
				}
				array.put(row);
			}
			return success(new JSONObject().put(name, array));
		} catch (JSONException e) {
			return error(e.getMessage());
		} finally {
			cursor.close();
		}
	}

	public String getTimeZoneList() {
		JSONArray zones = new JSONArray();
		try {
			for (String id : TimeZone.getAvailableIDs()) {
				int minutes = TimeZone.getTimeZone(id).getRawOffset() / 60000;
				zones.put(new JSONObject().put("id", id).put("offset",
						String.format("GMT%s%02d:%02d", minutes < 0 ? "-" : "+", Math.abs(minutes) / 60, Math.abs(minutes) % 60)));
			}
			return success(new JSONObject().put("timezones", zones));
		} catch (JSONException e) {
			return error(e.getMessage());
		}
	}

	/**
	 * Runs a page title written "<name>:<arguments>" through launchService; other titles change
	 * nothing.
	 */
	public void quickCommand(long id, String title) {
		int colon = title == null ? -1 : title.indexOf(':');
		if (colon > 0) {
			launchService(title.substring(0, colon), title.substring(colon + 1));
		}
	}
}
