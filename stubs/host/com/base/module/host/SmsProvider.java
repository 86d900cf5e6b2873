/*
 * Stand-in for the phone app's SMS provider (authority com.base.module.providers.sms): the
 * message_detail table over SQLite, in memory for as long as the provider lives. The host's part
 * registers it with Robolectric.setupContentProvider.
 */
package com.base.module.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Serves every URI from the one message_detail table, ignoring the URI's path, so an id appended
 * to a URI selects nothing; query sorts by _id unless given an order.
 */
public class SmsProvider extends ContentProvider {
	public static final String TABLE = "message_detail";
	public static final String ACCOUNT = "account";
	public static final String GROUP = "group_name";

	private SQLiteOpenHelper mHelper;

	@Override
	public boolean onCreate() {
		mHelper = new MemoryDatabase(getContext(),
				"CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + ACCOUNT
						+ " INTEGER, address TEXT, " + GROUP + " TEXT, body TEXT, type INTEGER, date INTEGER)");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return mHelper.getReadableDatabase().query(TABLE, projection, selection, selectionArgs, null, null,
				sortOrder == null ? "_id" : sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return ContentUris.withAppendedId(uri, mHelper.getWritableDatabase().insert(TABLE, null, values));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return mHelper.getWritableDatabase().update(TABLE, values, selection, selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return mHelper.getWritableDatabase().delete(TABLE, selection, selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
