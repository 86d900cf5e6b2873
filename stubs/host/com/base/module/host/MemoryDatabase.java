/*
 * Part of the host's stand-ins: an SQLite database in memory, made with the given statements. The
 * stand-in providers keep their tables in one for as long as they live.
 */
package com.base.module.host;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class MemoryDatabase extends SQLiteOpenHelper {
	private final String[] mSchema;

	MemoryDatabase(Context context, String... schema) {
		super(context, null, null, 1);
		mSchema = schema;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (String statement : mSchema) {
			db.execSQL(statement);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
