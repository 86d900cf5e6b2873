/*
 * A single shared object turns web page requests into phone actions. It starts apps and the web
 * app's own activity, places and ends calls through the phone services, and reads and writes
 * groups, contacts, messages and call history through content providers, with vCard and CSV files
 * for import and export. Most data members take a JSON request string and answer with a string
 * built by success or error. A request that does not parse, or that lacks a required key, answers
 * "wrong format". setContext must run before any member that uses the context, because the context
 * starts out null and setContext also binds the call status and SMS services.
 */
package com.base.GMI;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.gs.service.GsPhoneProxy;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;
import android.util.Log;

import com.base.module.phone.service.CallStatusManager;
import com.base.module.providers.sms.SmsManager;
import com.base.module.sdk.Version;

import ezvcard.Ezvcard;
import ezvcard.VCard;
import ezvcard.parameter.TelephoneType;
import ezvcard.property.Telephone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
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
	/**
	 * This is set only by setContext. Every member that starts an activity, reads packages or
	 * queries a provider goes through it.
	 */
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
	 * The call status and SMS services are bound here, through the application, so that the line
	 * and message members can reach them whichever page's context came before.
	 */
	public void setContext(Context context) {
		mContext = context;
		CallStatusManager.instance().bindPhoneService(context.getApplicationContext());
		SmsManager.instance().bindPhoneService(context.getApplicationContext());
	}

	/**
	 * Adds "res":"success" to fields, or to a new empty object when fields is null, so members
	 * with nothing else to report pass null. If put throws, the exception's message goes out as an
	 * error reply instead.
	 */
	private static String success(JSONObject fields) {
		try {
			return (fields == null ? new JSONObject() : fields).put("res", "success").toString();
		} catch (JSONException e) {
			return error(e.getMessage());
		}
	}

	/**
	 * If building the object throws, the fixed literal is returned, so the caller still gets a
	 * JSON error reply.
	 */
	private static String error(String msg) {
		try {
			return new JSONObject().put("res", "error").put("msg", msg).toString();
		} catch (JSONException e) {
			return "{\"res\":\"error\"}";
		}
	}

	public String version() {
		return String.valueOf(Version.getSdkVersion());
	}

	/**
	 * The caller's context need not be an activity, and starting an activity from an application
	 * context without FLAG_ACTIVITY_NEW_TASK throws. Returns 0 once started and -1 when no
	 * activity matches; any other exception reaches the caller.
	 */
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
			// Otherwise the name is a package name. getLaunchIntentForPackage gives null when the
			// package is missing or has no launcher activity.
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
		// account is the account number as text; for example, "0" gives account 0. Text that is
		// not an integer throws NumberFormatException to the caller.
		int accountId = Integer.parseInt(account);
		GsPhoneProxy phone = GsPhoneProxy.instance();
		// A negative line means no idle line. A line of 0 or more is passed on as the first
		// argument of the dial call.
		int line = phone.requestIdleLine(METHOD_IDLE_LINE, new Object[] {accountId});
		if (line < 0) {
			Log.w(TAG, "no idle line for account " + account);
			return;
		}
		// The phone's dial method receives, in order: line, account, number, video flag,
		// conference flag and headers. A null header string is sent as empty.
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

	/**
	 * Delivers a page command to the web app's activity. FLAG_ACTIVITY_SINGLE_TOP lets an activity
	 * already on top receive the intent as a new intent instead of a second copy being started.
	 * The URL extra is added only when url is not null, and the other page commands pass null.
	 */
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

	/**
	 * Unlike launchService, this passes no arguments and reports no result; an unknown package is
	 * ignored.
	 */
	public void openApplication(String packageName) {
		Intent intent = mContext.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent != null) {
			start(intent);
		}
	}

	public String queryAppInfoByPackageManager(String packageName) {
		PackageManager pm = mContext.getPackageManager();
		try {
			// Flags of 0 ask for no extra package details. The reply gives the label loaded from
			// the application info, the version name and the integer version code.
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
		// Both market queries go through queryMarket, where null means every package. The package
		// and reflection exceptions pass straight to the caller.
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
		// CONTEXT_INCLUDE_CODE lets this context's class loader load the market's classes, and
		// CONTEXT_IGNORE_SECURITY allows that for a package with a different owner.
		Context market = mContext.createPackageContext(MARKET_PACKAGE,
				Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
		Class<?> database = market.getClassLoader().loadClass(MARKET_DB_CLASS);
		// The database class must have a public constructor taking a Context and a query(String)
		// method that returns a Cursor; otherwise the reflective calls throw.
		Object db = database.getConstructor(Context.class).newInstance(market);
		Cursor cursor = (Cursor) database.getMethod("query", String.class).invoke(db, packageName);
		return rows("apps", cursor);
	}

	/**
	 * Every row of the cursor as an object of its columns, in a success reply under name.
	 */
	private static String rows(String name, Cursor cursor) {
		// Every value is read with getString, so numbers come out as strings. A column name
		// repeated in the cursor keeps only its last value. The cursor is closed on every path,
		// including a JSON failure.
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
				// getRawOffset leaves out daylight saving. For example, -12600000 ms is -210
				// minutes, which gives GMT-03:30, and 19800000 ms is 330 minutes, which gives
				// GMT+05:30; an offset of zero gives GMT+00:00.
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
		// colon > 0 requires a non-empty name. "Video:/sdcard/a.mp4" runs launchService("Video",
		// "/sdcard/a.mp4"), while ":x" or a title without a colon does nothing. Only the first
		// colon splits, so any later colons stay in the arguments.
		int colon = title == null ? -1 : title.indexOf(':');
		if (colon > 0) {
			launchService(title.substring(0, colon), title.substring(colon + 1));
		}
	}

	private ContentResolver resolver() {
		return mContext.getContentResolver();
	}

	/**
	 * Closes the cursor after counting, so callers must not use it afterwards.
	 */
	private static int count(Cursor cursor) {
		try {
			return cursor.getCount();
		} finally {
			cursor.close();
		}
	}

	private static String countReply(Cursor cursor) {
		try {
			return success(new JSONObject().put("count", count(cursor)));
		} catch (JSONException e) {
			return error(e.getMessage());
		}
	}

	// ---- groups, on the contacts provider ----

	public String getGroupsCount() {
		// Groups that are flagged as deleted but not yet removed by the provider are left out of
		// the count.
		return countReply(resolver().query(Groups.CONTENT_URI, null, Groups.DELETED + "=0", null, null));
	}

	/**
	 * {"old":{"all":null}} or {"old":{"id":"5"}}: each group's id, title and member count.
	 */
	public String getGroups(String json) {
		try {
			// A missing "old" key answers "wrong format". The value of "all" is never read, so any
			// old object without "id" lists every group.
			JSONObject old = new JSONObject(json).getJSONObject("old");
			String selection = Groups.DELETED + "=0";
			String[] args = null;
			if (old.has("id")) {
				selection += " AND " + Groups._ID + "=?";
				args = new String[] {old.getString("id")};
			}
			// Sorted by title. The columns are read by position 0, 1 and 2 in the order of this
			// projection.
			Cursor c = resolver().query(Groups.CONTENT_URI, new String[] {Groups._ID, Groups.TITLE, Groups.SUMMARY_COUNT},
					selection, args, Groups.TITLE);
			JSONArray groups = new JSONArray();
			try {
				while (c.moveToNext()) {
					groups.put(new JSONObject().put("id", c.getString(0)).put("title", c.getString(1))
							.put("count", c.getInt(2)));
				}
			} finally {
				c.close();
			}
			return success(new JSONObject().put("groups", groups));
		} catch (JSONException e) {
			return error("wrong format");
		}
	}

	/**
	 * {"insert":{"title":...}} adds a group, {"update":{"id":...,"title":...}} renames one.
	 */
	public String setGroups(String json) {
		try {
			JSONObject request = new JSONObject(json);
			ContentValues values = new ContentValues();
			// insert takes precedence when both keys are present. Without insert, the request must
			// hold update, or it answers "wrong format".
			if (request.has("insert")) {
				values.put(Groups.TITLE, request.getJSONObject("insert").getString("title"));
				// parseId reads the new group's id from the end of the Uri that insert returns.
				long id = ContentUris.parseId(resolver().insert(Groups.CONTENT_URI, values));
				return success(new JSONObject().put("id", String.valueOf(id)));
			}
			JSONObject update = request.getJSONObject("update");
			values.put(Groups.TITLE, update.getString("title"));
			// An update that matches no row is reported as an error that names the id.
			if (resolver().update(Groups.CONTENT_URI, values, Groups._ID + "=?", new String[] {update.getString("id")}) == 0) {
				return error("no group " + update.getString("id"));
			}
			return success(null);
		} catch (JSONException e) {
			return error("wrong format");
		}
	}

	/**
	 * {"delete":[{"id":...}, ...]}; a null request has no id.
	 */
	public String deleteGroups(String json) {
		if (json == null) {
			return error("ID is empty");
		}
		try {
			JSONArray delete = new JSONObject(json).getJSONArray("delete");
			int deleted = 0;
			// Each id is deleted on its own and the row counts are summed. The reply is an error
			// only when none of the ids matched, so a partial delete still succeeds.
			for (int i = 0; i < delete.length(); i++) {
				deleted += resolver().delete(Groups.CONTENT_URI, Groups._ID + "=?",
						new String[] {delete.getJSONObject(i).getString("id")});
			}
			return deleted == 0 ? error("remove group failed") : success(null);
		} catch (JSONException e) {
			return error("wrong format");
		}
	}

	/**
	 * {"clear":"5"} takes every member out of the group.
	 */
	public String clearGroups(String json) {
		try {
			String group = new JSONObject(json).getString("clear");
			// Removes only the group's membership rows, not the contacts or the group itself. A
			// group with no members still replies success.
			resolver().delete(Data.CONTENT_URI, Data.MIMETYPE + "=? AND " + GroupMembership.GROUP_ROW_ID + "=?",
					new String[] {GroupMembership.CONTENT_ITEM_TYPE, group});
			return success(null);
		} catch (JSONException e) {
			return error("wrong format");
		}
	}

	// ---- contacts ----

	public String getContactsCount() {
		return countReply(resolver().query(Contacts.CONTENT_URI, null, null, null, null));
	}

	/** The raw contact ids in the column of the rows the query gives, each once. */
	private List<Long> contactIds(Uri uri, String column, String selection, String... args) {
		// A linear contains check keeps each id once, in first-seen order.
		List<Long> ids = new ArrayList<Long>();
		Cursor c = resolver().query(uri, new String[] {column}, selection, args, null);
		try {
			while (c.moveToNext()) {
				if (!ids.contains(c.getLong(0))) {
					ids.add(c.getLong(0));
				}
			}
		} finally {
			c.close();
		}
		return ids;
	}

	/**
	 * Builds one contact from all of its data rows, read in row id order. The name comes from the
	 * last name row seen, using DATA1 and falling back to DATA2 when DATA1 is null. A group entry
	 * holds the group's row id, and phones take their type from DATA2 and their account from
	 * DATA11. Rows of any other kind are skipped.
	 */
	private JSONObject contact(long id) throws JSONException {
		JSONObject contact = new JSONObject().put("id", String.valueOf(id));
		JSONArray groups = new JSONArray();
		JSONArray phones = new JSONArray();
		JSONArray emails = new JSONArray();
		Cursor c = resolver().query(Data.CONTENT_URI, null, Data.RAW_CONTACT_ID + "=?",
				new String[] {String.valueOf(id)}, Data._ID);
		try {
			while (c.moveToNext()) {
				String mimetype = c.getString(c.getColumnIndex(Data.MIMETYPE));
				String data1 = c.getString(c.getColumnIndex(Data.DATA1));
				String data2 = c.getString(c.getColumnIndex(Data.DATA2));
				if (StructuredName.CONTENT_ITEM_TYPE.equals(mimetype)) {
					contact.put("name", data1 != null ? data1 : data2);
				} else if (GroupMembership.CONTENT_ITEM_TYPE.equals(mimetype)) {
					groups.put(data1);
				} else if (Phone.CONTENT_ITEM_TYPE.equals(mimetype)) {
					phones.put(new JSONObject().put("type", data2).put("account", c.getString(c.getColumnIndex(Phone.DATA11)))
							.put("number", data1));
				} else if (Email.CONTENT_ITEM_TYPE.equals(mimetype)) {
					emails.put(new JSONObject().put("type", data2).put("address", data1));
				}
			}
		} finally {
			c.close();
		}
		return contact.put("group", groups).put("phone", phones).put("email", emails);
	}

	/**
	 * {"old":{"id":...}}, {"old":{"group":...}}, {"old":{"name":...}} (part of the name) or
	 * {"old":{"all":null}}.
	 */
	public String getContacts(String json) {
		try {
			JSONObject old = new JSONObject(json).getJSONObject("old");
			String name = StructuredName.CONTENT_ITEM_TYPE;
			List<Long> ids;
			// Only the first key found among id, group and name is used, checked in that order. An
			// old object with none of them lists every raw contact that is not deleted.
			if (old.has("id")) {
				ids = rawContactIds(old.getString("id"));
			} else if (old.has("group")) {
				ids = contactIds(Data.CONTENT_URI, Data.RAW_CONTACT_ID, Data.MIMETYPE + "=? AND "
						+ GroupMembership.GROUP_ROW_ID + "=?", GroupMembership.CONTENT_ITEM_TYPE, old.getString("group"));
			} else if (old.has("name")) {
				// The name is matched as a substring: "ann" becomes %ann% and finds "Joanna". The
				// result is raw contact ids, which is what contact() reads.
				ids = contactIds(Data.CONTENT_URI, Data.RAW_CONTACT_ID, Data.MIMETYPE + "=? AND " + Contacts.DISPLAY_NAME
						+ " LIKE ?", name, "%" + old.getString("name") + "%");
			} else {
				ids = contactIds(RawContacts.CONTENT_URI, RawContacts._ID, RawContacts.DELETED + "=0");
			}
			JSONArray contacts = new JSONArray();
			for (long id : ids) {
				contacts.put(contact(id));
			}
			return success(new JSONObject().put("contacts", contacts));
		} catch (JSONException e) {
			return error("wrong format");
		}
	}

	/**
	 * DATA2 and DATA11 are set only when given; a row is inserted for every call.
	 */
	private void insertData(long id, String mimetype, String value, String type, String account) {
		ContentValues values = new ContentValues();
		values.put(Data.RAW_CONTACT_ID, id);
		values.put(Data.MIMETYPE, mimetype);
		values.put(Data.DATA1, value);
		if (type != null) {
			values.put(Data.DATA2, type);
		}
		if (account != null) {
			values.put(Phone.DATA11, account);
		}
		resolver().insert(Data.CONTENT_URI, values);
	}

	/**
	 * Gives the contact the name, groups, phones and emails of the request; empty values are left
	 * out.
	 */
	private void writeContact(long id, JSONObject fields) throws JSONException {
		// The name object and its givenname key are required, while the group, phone and email
		// arrays may be absent. Within each listed entry, every key read here must be present,
		// even when its value is empty.
		String givenName = fields.getJSONObject("structuredname").getString("givenname");
		if (!givenName.isEmpty()) {
			insertData(id, StructuredName.CONTENT_ITEM_TYPE, givenName, null, null);
		}
		JSONArray groups = fields.optJSONArray("groupmembership");
		for (int i = 0; groups != null && i < groups.length(); i++) {
			String group = groups.getJSONObject(i).getString("groupid");
			if (!group.isEmpty()) {
				insertData(id, GroupMembership.CONTENT_ITEM_TYPE, group, null, null);
			}
		}
		JSONArray phones = fields.optJSONArray("phone");
		for (int i = 0; phones != null && i < phones.length(); i++) {
			JSONObject phone = phones.getJSONObject(i);
			if (!phone.getString("number").isEmpty()) {
				insertData(id, Phone.CONTENT_ITEM_TYPE, phone.getString("number"), phone.getString("type"),
						phone.getString("account"));
			}
		}
		JSONArray emails = fields.optJSONArray("email");
		for (int i = 0; emails != null && i < emails.length(); i++) {
			JSONObject email = emails.getJSONObject(i);
			if (!email.getString("address").isEmpty()) {
				insertData(id, Email.CONTENT_ITEM_TYPE, email.getString("address"), email.getString("type"), null);
			}
		}
	}

	/** The raw contact of the id, when it is not deleted. */
	private List<Long> rawContactIds(String id) {
		return contactIds(RawContacts.CONTENT_URI, RawContacts._ID, RawContacts._ID + "=? AND " + RawContacts.DELETED + "=0", id);
	}

	private long newContact() {
		// Inserts an empty raw contact and returns its id, parsed from the result Uri; its data
		// rows are added afterwards through insertData.
		return ContentUris.parseId(resolver().insert(RawContacts.CONTENT_URI, new ContentValues()));
	}

	/**
	 * {"insert":{...}} adds a contact; {"update":{"rawcontact":{"contactid":...}, ...}} replaces
	 * the name, groups, phones and emails of one.
	 */
	public String setContacts(String json) {
		try {
			JSONObject request = new JSONObject(json);
			long id;
			JSONObject fields;
			if (request.has("insert")) {
				fields = request.getJSONObject("insert");
				id = newContact();
			} else {
				fields = request.getJSONObject("update");
				// contactid is a raw contact id. A value that is not a number throws
				// NumberFormatException, which is reported as "wrong format".
				id = Long.parseLong(fields.getJSONObject("rawcontact").getString("contactid"));
				if (rawContactIds(String.valueOf(id)).isEmpty()) {
					return error("no contact " + id);
				}
				// Only name, group, phone and email rows are cleared before writeContact adds the
				// new ones, so the contact's other data kinds are kept. Among these four kinds,
				// anything left out of the request is removed.
				resolver().delete(Data.CONTENT_URI, Data.RAW_CONTACT_ID + "=? AND " + Data.MIMETYPE + " IN (?,?,?,?)",
						new String[] {String.valueOf(id), StructuredName.CONTENT_ITEM_TYPE, GroupMembership.CONTENT_ITEM_TYPE,
								Phone.CONTENT_ITEM_TYPE, Email.CONTENT_ITEM_TYPE});
			}
			writeContact(id, fields);
			return success(new JSONObject().put("id", String.valueOf(id)));
		} catch (JSONException | NumberFormatException e) {
			return error("wrong format");
		}
	}

	/**
	 * {"delete":[{"contactid":...}, ...]} deletes contacts; an entry with
	 * "rawcontact":{"groupmembership":null} only takes the contact out of its groups.
	 */
	public String deleteContacts(String json) {
		if (json == null) {
			return error("ID is empty");
		}
		try {
			JSONArray delete = new JSONObject(json).getJSONArray("delete");
			int changed = 0;
			for (int i = 0; i < delete.length(); i++) {
				JSONObject entry = delete.getJSONObject(i);
				String[] id = new String[] {entry.getString("contactid")};
				// optJSONObject gives null when rawcontact is absent, and that case deletes the
				// whole raw contact.
				JSONObject raw = entry.optJSONObject("rawcontact");
				if (raw != null && raw.has("groupmembership")) {
					changed += resolver().delete(Data.CONTENT_URI, Data.RAW_CONTACT_ID + "=? AND " + Data.MIMETYPE + "=?",
							new String[] {id[0], GroupMembership.CONTENT_ITEM_TYPE});
				} else {
					changed += resolver().delete(RawContacts.CONTENT_URI, RawContacts._ID + "=?", id);
				}
			}
			// changed counts the removed rows of both kinds; only a total of zero is an error.
			return changed == 0 ? error("nothing removed") : success(null);
		} catch (JSONException e) {
			return error("wrong format");
		}
	}

	// ---- phonebook files (vCard) ----

	private static final int[] PHONE_TYPES = {Phone.TYPE_HOME, Phone.TYPE_MOBILE, Phone.TYPE_WORK, Phone.TYPE_FAX_WORK};
	/**
	 * This table and PHONE_TYPES are matched by index: home to HOME, mobile to CELL, work to WORK
	 * and work fax to FAX. Export maps provider types to vCard types, and import maps them back.
	 */
	private static final TelephoneType[] VCARD_TYPES = {TelephoneType.HOME, TelephoneType.CELL, TelephoneType.WORK,
			TelephoneType.FAX};

	/**
	 * Writes every contact, with its name, phones and emails, to the vCard file it names.
	 */
	public String exportPhonebook(String path) {
		try {
			// Reuses getContacts for every contact and parses its reply, so the export holds the
			// same fields as a listing; an error reply has no contacts array and ends in an error
			// here.
			JSONArray contacts = new JSONObject(getContacts("{\"old\":{\"all\":null}}")).getJSONArray("contacts");
			List<VCard> cards = new ArrayList<VCard>();
			for (int i = 0; i < contacts.length(); i++) {
				JSONObject contact = contacts.getJSONObject(i);
				VCard card = new VCard();
				// optString gives "" for a contact without a name.
				card.setFormattedName(contact.optString("name"));
				JSONArray phones = contact.getJSONArray("phone");
				for (int j = 0; j < phones.length(); j++) {
					Telephone telephone = new Telephone(phones.getJSONObject(j).getString("number"));
					// The type is stored as text in DATA2 and optInt parses it. For example, "2"
					// is TYPE_MOBILE and becomes CELL. A missing or unparsable type gives 0, which
					// matches nothing in the table, so no type is added.
					int type = phones.getJSONObject(j).optInt("type");
					for (int k = 0; k < PHONE_TYPES.length; k++) {
						if (PHONE_TYPES[k] == type) {
							telephone.getTypes().add(VCARD_TYPES[k]);
						}
					}
					card.addTelephoneNumber(telephone);
				}
				JSONArray emails = contact.getJSONArray("email");
				for (int j = 0; j < emails.length(); j++) {
					card.addEmail(emails.getJSONObject(j).getString("address"));
				}
				cards.add(card);
			}
			// The file is created or overwritten, and the writer is closed even when writing
			// fails.
			Writer out = new OutputStreamWriter(new FileOutputStream(path), "UTF-8");
			try {
				Ezvcard.write(cards).go(out);
			} finally {
				out.close();
			}
			return success(new JSONObject().put("count", cards.size()));
		} catch (JSONException | IOException e) {
			return error(e.getMessage());
		}
	}

	/**
	 * Adds the contacts of the vCard file it names; a card without a formatted name is named by its
	 * given and family names.
	 */
	public String importPhonebook(String path) {
		try {
			List<VCard> cards;
			Reader in = new InputStreamReader(new FileInputStream(path), "UTF-8");
			try {
				// all() returns every card in the file. The reader is closed before any contact is
				// written.
				cards = Ezvcard.parse(in).all();
			} finally {
				in.close();
			}
			for (VCard card : cards) {
				long id = newContact();
				// For example, a card with no formatted name, given name "Ann" and no family name
				// is named "Ann". When both parts are null, the name is the empty string, which is
				// still inserted.
				String name = card.getFormattedName() != null ? card.getFormattedName().getValue() : null;
				ezvcard.property.StructuredName n = card.getStructuredName();
				if (name == null && n != null) {
					name = ((n.getGiven() != null ? n.getGiven() : "") + " " + (n.getFamily() != null ? n.getFamily() : "")).trim();
				}
				if (name != null) {
					insertData(id, StructuredName.CONTENT_ITEM_TYPE, name, null, null);
				}
				for (Telephone telephone : card.getTelephoneNumbers()) {
					int type = Phone.TYPE_OTHER;
					// When a number carries several matching types, the last one in table order
					// wins; for example, HOME and WORK give TYPE_WORK. No match leaves TYPE_OTHER.
					for (int k = 0; k < VCARD_TYPES.length; k++) {
						if (telephone.getTypes().contains(VCARD_TYPES[k])) {
							type = PHONE_TYPES[k];
						}
					}
					// Every imported number is given account "0" in DATA11.
					insertData(id, Phone.CONTENT_ITEM_TYPE, telephone.getText(), String.valueOf(type), "0");
				}
				for (ezvcard.property.Email email : card.getEmails()) {
					// Every imported email is stored as a work address, whatever its vCard type.
					insertData(id, Email.CONTENT_ITEM_TYPE, email.getValue(), String.valueOf(Email.TYPE_WORK), null);
				}
			}
			return success(new JSONObject().put("count", cards.size()));
		} catch (JSONException | IOException e) {
			return error(e.getMessage());
		}
	}

	/**
	 * Fetches the vCard file at the URL and imports it.
	 */
	public String downloadPhonebook(String url) {
		// The download is written to a temporary file in the app's cache directory. The finally
		// block deletes that file after the import, and also when the download or the import
		// fails.
		File file = null;
		try {
			InputStream in = new URL(url).openStream();
			try {
				file = File.createTempFile("phonebook", ".vcf", mContext.getCacheDir());
				OutputStream out = new FileOutputStream(file);
				try {
					byte[] buffer = new byte[4096];
					for (int n; (n = in.read(buffer)) != -1;) {
						out.write(buffer, 0, n);
					}
				} finally {
					out.close();
				}
			} finally {
				in.close();
			}
			// importPhonebook replies on its own for import errors; only IOExceptions from the
			// download get the "download failed" message.
			return importPhonebook(file.getPath());
		} catch (IOException e) {
			return error("download failed: " + e.getMessage());
		} finally {
			if (file != null) {
				file.delete();
			}
		}
	}

	// ---- messages, through SmsManager and the SMS provider ----

	/**
	 * {"old":{"id":...}}: the message of that id, or every message for "-1".
	 */
	public String getMessages(String json) {
		try {
			// The id is compared as text with each row's _id, so "7" matches 7 but "07" does not.
			String id = new JSONObject(json).getJSONObject("old").getString("id");
			Cursor c = SmsManager.instance().getSms();
			if (!"-1".equals(id)) {
				Cursor all = c;
				// For a single id, the matching rows are copied, with their values as strings,
				// into an in-memory cursor with the same columns. The source cursor is closed
				// here, and rows closes the copy.
				MatrixCursor one = new MatrixCursor(all.getColumnNames());
				while (all.moveToNext()) {
					if (id.equals(all.getString(all.getColumnIndex(BaseColumns._ID)))) {
						String[] row = new String[all.getColumnCount()];
						for (int i = 0; i < row.length; i++) {
							row[i] = all.getString(i);
						}
						one.addRow(row);
					}
				}
				all.close();
				c = one;
			}
			return rows("messages", c);
		} catch (JSONException e) {
			return error("wrong format");
		}
	}

	/** setMessages' flag that saves the message as a draft instead of sending it. */
	public static final String FLAG_DRAFT = "1";

	/**
	 * {"number":...,"account":...,"message":...,"flag":...}: sends the message from the account,
	 * or saves it as a draft when the flag is FLAG_DRAFT.
	 */
	public String setMessages(String json) {
		try {
			JSONObject request = new JSONObject(json);
			// account arrives as a string; text that is not an integer answers "wrong format".
			int account = Integer.parseInt(request.getString("account"));
			String number = request.getString("number");
			String message = request.getString("message");
			// Any flag other than "1", including "0", sends the message now. A negative id from
			// either path is reported as a failure.
			long id = FLAG_DRAFT.equals(request.getString("flag"))
					? SmsManager.instance().saveSmsAsDraft(account, number, message)
					: SmsManager.instance().sendSmsSync(account, number, message);
			if (id < 0) {
				return error("send message failed");
			}
			return success(new JSONObject().put("id", String.valueOf(id)));
		} catch (JSONException | NumberFormatException e) {
			return error("wrong format");
		}
	}

	/**
	 * {"id":...}: sends the stored draft.
	 */
	public String setDrafts(String json) {
		try {
			long id = Long.parseLong(new JSONObject(json).getString("id"));
			return SmsManager.instance().sendDraftSms(id) ? success(null) : error("send message failed");
		} catch (JSONException | NumberFormatException e) {
			return error("wrong format");
		}
	}

	/**
	 * Removes the message of the id, or the messages of the type, as the flag says.
	 */
	public String deleteMessagesNews(int idOrType, Integer flag) {
		// Whether idOrType is an id or a type depends on flag, as SmsManager reads it. Zero or
		// fewer removed rows is an error.
		int removed = SmsManager.instance().removeSms(idOrType, flag);
		if (removed <= 0) {
			return error("remove message failed");
		}
		try {
			return success(new JSONObject().put("count", removed));
		} catch (JSONException e) {
			return error(e.getMessage());
		}
	}

	/**
	 * Writes the rows to the file it names, as comma-separated lines under a line of the column
	 * names, each value quoted.
	 */
	private static String export(String path, Cursor rows) {
		// The outer finally closes the cursor on every path. getCount for the reply is read after
		// writing but before that close.
		try {
			Writer out = new OutputStreamWriter(new FileOutputStream(path), "UTF-8");
			try {
				writeLine(out, rows.getColumnNames());
				while (rows.moveToNext()) {
					String[] line = new String[rows.getColumnCount()];
					for (int i = 0; i < line.length; i++) {
						// A SQL NULL is written as an empty quoted field.
						line[i] = rows.isNull(i) ? "" : rows.getString(i);
					}
					writeLine(out, line);
				}
			} finally {
				out.close();
			}
			return success(new JSONObject().put("count", rows.getCount()));
		} catch (IOException | JSONException e) {
			return error(e.getMessage());
		} finally {
			rows.close();
		}
	}

	private static void writeLine(Writer out, String[] values) throws IOException {
		for (int i = 0; i < values.length; i++) {
			// Every value is quoted and any inner quote is doubled; for example, say "hi" becomes
			// "say ""hi""". Column names go through the same path.
			out.write((i > 0 ? "," : "") + "\"" + values[i].replace("\"", "\"\"") + "\"");
		}
		out.write("\n");
	}

	public String exportMessages(String path) {
		return export(path, SmsManager.instance().getSms());
	}

	// ---- call history, on the call log provider ----

	private static final String[] CALL_COLUMNS = {Calls._ID, Calls.NUMBER, Calls.CACHED_NAME, Calls.TYPE, Calls.DATE,
			Calls.DURATION};

	/**
	 * {"old":{"type":...,"id":...}}: the calls of the type, all for id "-1" or the one of the id.
	 */
	public String getCallhistorys(String json) {
		try {
			JSONObject old = new JSONObject(json).getJSONObject("old");
			String id = old.getString("id");
			// type is required. An id of "-1" lists every call of that type, and any other id
			// narrows the result to that row. Rows come back in the provider's default order.
			String selection = Calls.TYPE + "=?";
			String[] args = new String[] {old.getString("type")};
			if (!"-1".equals(id)) {
				selection += " AND " + Calls._ID + "=?";
				args = new String[] {args[0], id};
			}
			return rows("calls", resolver().query(Calls.CONTENT_URI, CALL_COLUMNS, selection, args, Calls.DEFAULT_SORT_ORDER));
		} catch (JSONException e) {
			return error("wrong format");
		}
	}

	/**
	 * {"delete":[{"id":<number or name>,"flag":<type>}, ...]}: removes those calls.
	 */
	public String deleteCallhistorys(String json) {
		try {
			JSONArray delete = new JSONObject(json).getJSONArray("delete");
			int removed = 0;
			for (int i = 0; i < delete.length(); i++) {
				JSONObject entry = delete.getJSONObject(i);
				String who = entry.getString("id");
				// The entry's id matches either the number or the cached name, so one entry can
				// remove several calls of its type; for example, a name shared by two numbers
				// removes the calls of both.
				removed += resolver().delete(Calls.CONTENT_URI, "(" + Calls.NUMBER + "=? OR " + Calls.CACHED_NAME + "=?) AND "
						+ Calls.TYPE + "=?", new String[] {who, who, entry.getString("flag")});
			}
			return removed == 0 ? error("remove call failed") : success(new JSONObject().put("count", removed));
		} catch (JSONException e) {
			return error("wrong format");
		}
	}

	public String exportCallhistorys(String path) {
		// Uses the same columns and order as getCallhistorys, but covers every type.
		return export(path, resolver().query(Calls.CONTENT_URI, CALL_COLUMNS, null, null, Calls.DEFAULT_SORT_ORDER));
	}
}
