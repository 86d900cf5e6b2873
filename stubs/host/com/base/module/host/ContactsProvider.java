/*
 * Stand-in for the platform's contacts provider (authority com.android.contacts), which
 * Robolectric lacks, over SQLite in memory: raw contacts (one contact each), data rows (names,
 * phones with the phone's account in data11, group memberships, photos, emails) and groups with a
 * photo. It answers the phone numbers of Phone.CONTENT_URI (with the address-book index titles
 * and counts in the extras when the URI asks for them, told of each change), contacts, groups with their member counts,
 * and the phone's contacts/query_contacts_number_by_groupid/<id>; it takes inserts, updates and
 * deletes on raw_contacts, data and groups (and deletes on contacts), removing what hangs on a
 * deleted row. The host's part registers it with Robolectric.setupContentProvider.
 */
package com.base.module.host;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the platform's provider, which merges raw contacts into aggregate contacts, each raw
 * contact here is its own contact, so a contact id equals its raw contact id; writes through a
 * contacts URI go straight to the raw_contacts table.
 */
public class ContactsProvider extends ContentProvider {
	private static final int RAW_CONTACTS = 1, RAW_CONTACT = 2, DATA = 3, DATUM = 4, PHONES = 5,
			CONTACTS = 6, CONTACT = 7, GROUPS = 8, GROUP = 9, GROUP_NUMBERS = 10;
	private static final UriMatcher sMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		String authority = ContactsContract.AUTHORITY;
		sMatcher.addURI(authority, "raw_contacts", RAW_CONTACTS);
		sMatcher.addURI(authority, "raw_contacts/#", RAW_CONTACT);
		sMatcher.addURI(authority, "data", DATA);
		sMatcher.addURI(authority, "data/#", DATUM);
		sMatcher.addURI(authority, "data/phones", PHONES);
		sMatcher.addURI(authority, "contacts", CONTACTS);
		sMatcher.addURI(authority, "contacts/#", CONTACT);
		sMatcher.addURI(authority, "contacts/query_contacts_number_by_groupid/#", GROUP_NUMBERS);
		sMatcher.addURI(authority, "groups", GROUPS);
		sMatcher.addURI(authority, "groups/#", GROUP);
	}

	private static final String NAME = "(SELECT COALESCE(n.data1, n.data2) FROM data n WHERE n.raw_contact_id = r._id"
			+ " AND n.mimetype = '" + StructuredName.CONTENT_ITEM_TYPE + "' LIMIT 1)";
	private static final String PHOTO = "(SELECT p._id FROM data p WHERE p.raw_contact_id = r._id"
			+ " AND p.mimetype = '" + Photo.CONTENT_ITEM_TYPE + "' LIMIT 1)";

	private SQLiteOpenHelper mHelper;

	@Override
	public boolean onCreate() {
		// Data rows have only data1 to data5, data11 and data15, and groups have only the columns
		// listed. A value for any other column, such as data6 or is_primary, makes SQLite reject
		// the whole row, where the platform would store it.
		mHelper = new MemoryDatabase(getContext(),
				"CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, starred INTEGER DEFAULT 0,"
						+ " deleted INTEGER DEFAULT 0)",
				"CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER,"
						+ " mimetype TEXT, data1 TEXT, data2 TEXT, data3 TEXT, data4 TEXT, data5 TEXT, data11 TEXT,"
						+ " data15 BLOB)",
				"CREATE TABLE groups (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, notes TEXT,"
						+ " account_name TEXT, account_type TEXT, data_set TEXT, photo BLOB, deleted INTEGER DEFAULT 0)",
				"CREATE VIEW contacts AS SELECT r._id AS _id, r._id AS name_raw_contact_id, " + NAME
						+ " AS display_name, UPPER(" + NAME + ") AS sort_key, " + PHOTO + " AS photo_id,"
						+ " NULL AS photo_uri, r.starred AS starred FROM raw_contacts r WHERE r.deleted = 0",
				"CREATE VIEW data_view AS SELECT d.*, d.raw_contact_id AS contact_id, c.display_name,"
						+ " c.sort_key, c.photo_id, c.photo_uri FROM data d JOIN contacts c ON c._id = d.raw_contact_id",
				"CREATE VIEW groups_view AS SELECT g.*, (SELECT COUNT(DISTINCT m.raw_contact_id) FROM data m"
						+ " WHERE m.mimetype = '" + GroupMembership.CONTENT_ITEM_TYPE + "' AND m.data1 = g._id) AS "
						+ ContactsContract.Groups.SUMMARY_COUNT + " FROM groups g");
		return true;
	}

	/** The selection narrowed to the row the URI names, or to the rows of its kind. */
	private static String where(String selection, String condition) {
		return selection == null ? condition : "(" + selection + ") AND " + condition;
	}

	private static String[] args(String[] selectionArgs, String... more) {
		List<String> all = new ArrayList<String>();
		if (selectionArgs != null) {
			for (String arg : selectionArgs) {
				all.add(arg);
			}
		}
		for (String arg : more) {
			all.add(arg);
		}
		return all.toArray(new String[0]);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteDatabase db = mHelper.getReadableDatabase();
		String phones = "mimetype = '" + Phone.CONTENT_ITEM_TYPE + "'";
		switch (sMatcher.match(uri)) {
		case RAW_CONTACTS:
			return db.query("raw_contacts", projection, selection, selectionArgs, null, null, sortOrder);
		case DATA:
			return db.query("data_view", projection, selection, selectionArgs, null, null, sortOrder);
		case DATUM:
			return db.query("data_view", projection, where(selection, "_id = ?"),
					args(selectionArgs, uri.getLastPathSegment()), null, null, sortOrder);
		case PHONES:
			Cursor cursor = db.query("data_view", projection, where(selection, phones), selectionArgs, null, null, sortOrder);
			if ("true".equals(uri.getQueryParameter(Contacts.EXTRA_ADDRESS_BOOK_INDEX))) {
				cursor.setExtras(addressBookIndex(cursor));
			}
			cursor.setNotificationUri(getContext().getContentResolver(), ContactsContract.AUTHORITY_URI);
			return cursor;
		case CONTACTS:
			return db.query("contacts", projection, selection, selectionArgs, null, null, sortOrder);
		case CONTACT:
			return db.query("contacts", projection, where(selection, "_id = ?"),
					args(selectionArgs, uri.getLastPathSegment()), null, null, sortOrder);
		case GROUP_NUMBERS:
			return db.query("data_view", projection, where(selection, phones + " AND raw_contact_id IN (SELECT"
					+ " raw_contact_id FROM data WHERE mimetype = '" + GroupMembership.CONTENT_ITEM_TYPE
					+ "' AND data1 = ?)"), args(selectionArgs, uri.getLastPathSegment()), null, null,
					sortOrder == null ? "sort_key" : sortOrder);
		case GROUPS:
			return db.query("groups_view", projection, selection, selectionArgs, null, null, sortOrder);
		case GROUP:
			return db.query("groups_view", projection, where(selection, "_id = ?"),
					args(selectionArgs, uri.getLastPathSegment()), null, null, sortOrder);
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	/** Titles are the first letters of the rows' sort keys, in cursor order; "#" for others. */
	private static Bundle addressBookIndex(Cursor cursor) {
		List<String> titles = new ArrayList<String>();
		List<Integer> counts = new ArrayList<Integer>();
		int sortKey = cursor.getColumnIndex("sort_key");
		while (cursor.moveToNext()) {
			String key = cursor.getString(sortKey);
			String title = key != null && !key.isEmpty() && Character.isLetter(key.charAt(0))
					? key.substring(0, 1).toUpperCase() : "#";
			if (!titles.isEmpty() && titles.get(titles.size() - 1).equals(title)) {
				counts.set(counts.size() - 1, counts.get(counts.size() - 1) + 1);
			} else {
				titles.add(title);
				counts.add(1);
			}
		}
		cursor.moveToPosition(-1);
		int[] countArray = new int[counts.size()];
		for (int i = 0; i < countArray.length; i++) {
			countArray[i] = counts.get(i);
		}
		Bundle extras = new Bundle();
		extras.putStringArray(Contacts.EXTRA_ADDRESS_BOOK_INDEX_TITLES, titles.toArray(new String[0]));
		extras.putIntArray(Contacts.EXTRA_ADDRESS_BOOK_INDEX_COUNTS, countArray);
		return extras;
	}

	private static String table(Uri uri) {
		switch (sMatcher.match(uri)) {
		case RAW_CONTACTS:
		case RAW_CONTACT:
		case CONTACTS:
		case CONTACT:
			return "raw_contacts";
		case DATA:
		case DATUM:
			return "data";
		case GROUPS:
		case GROUP:
			return "groups";
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = mHelper.getWritableDatabase().insert(table(uri), "_id", values);
		notifyChange();
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		boolean one = uri.getLastPathSegment().matches("\\d+");
		int count = mHelper.getWritableDatabase().update(table(uri), values, one ? where(selection, "_id = ?") : selection,
				one ? args(selectionArgs, uri.getLastPathSegment()) : selectionArgs);
		notifyChange();
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = mHelper.getWritableDatabase();
		String table = table(uri);
		boolean one = uri.getLastPathSegment().matches("\\d+");
		// Rows are removed outright. The platform's provider, called by an app that is not a sync
		// adapter, only marks raw contacts and groups as deleted.
		int count = db.delete(table, one ? where(selection, "_id = ?") : selection,
				one ? args(selectionArgs, uri.getLastPathSegment()) : selectionArgs);
		// What hangs on deleted contacts and groups goes with them.
		db.execSQL("DELETE FROM data WHERE raw_contact_id NOT IN (SELECT _id FROM raw_contacts)");
		db.execSQL("DELETE FROM data WHERE mimetype = ? AND data1 NOT IN (SELECT _id FROM groups)",
				new Object[] {GroupMembership.CONTENT_ITEM_TYPE});
		notifyChange();
		return count;
	}

	private void notifyChange() {
		getContext().getContentResolver().notifyChange(ContactsContract.AUTHORITY_URI, null);
	}

	/** The host's part fills the book: a contact with its name, group (0: none) and phone numbers. */
	public static long addContact(ContentResolver resolver, String name, long groupId, String... numbers) {
		long id = ContentUris.parseId(resolver.insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues()));
		addData(resolver, id, StructuredName.CONTENT_ITEM_TYPE, StructuredName.DISPLAY_NAME, name);
		if (groupId > 0) {
			addData(resolver, id, GroupMembership.CONTENT_ITEM_TYPE, GroupMembership.GROUP_ROW_ID, String.valueOf(groupId));
		}
		for (int i = 0; i < numbers.length; i++) {
			ContentValues values = new ContentValues();
			values.put(Phone.TYPE, i == 0 ? Phone.TYPE_MOBILE : Phone.TYPE_WORK);
			values.put(Phone.DATA11, i);
			addData(resolver, id, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, numbers[i], values);
		}
		return id;
	}

	public static void addData(ContentResolver resolver, long rawContactId, String mimetype, String column, Object value,
			ContentValues... more) {
		ContentValues values = more.length > 0 ? more[0] : new ContentValues();
		values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
		values.put(ContactsContract.Data.MIMETYPE, mimetype);
		if (value instanceof byte[]) {
			values.put(column, (byte[]) value);
		} else {
			values.put(column, (String) value);
		}
		resolver.insert(ContactsContract.Data.CONTENT_URI, values);
	}

	@Override
	public String getType(Uri uri) {
		// This stub always gives null, while the platform's provider gives the MIME type of each
		// URI it knows, such as vnd.android.cursor.dir/contact.
		return null;
	}
}
