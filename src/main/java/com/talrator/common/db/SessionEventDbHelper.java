/*
 * Creates and versions a SQLite database holding one session_event table, whose rows record an
 * event type, a date-time text, a session id and an is_sent integer flag. Any version change, up
 * or down, runs at most one statement looked up in AnalyticsContract.UPDATE_DATABASE_SQL; a
 * version pair with no entry leaves the schema as it is.
 */
package com.talrator.common.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SessionEventDbHelper extends SQLiteOpenHelper {
	public static final int DATABASE_VERSION = 1;
	public static final String DATABASE_NAME = "TalraTorA.db";

	public SessionEventDbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE session_event (_id INTEGER PRIMARY KEY,type TEXT,date_time TEXT,session_id TEXT,is_sent INTEGER )");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Migration statements are looked up by "old-new" version key
		if (AnalyticsContract.UPDATE_DATABASE_SQL.containsKey(oldVersion + "-" + newVersion)) {
			db.execSQL(AnalyticsContract.UPDATE_DATABASE_SQL.get(oldVersion + "-" + newVersion));
		}
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Overriding this replaces the framework default, which fails on a downgrade; a downgrade
		// from 2 to 1 only changes the schema if a "2-1" entry exists.
		onUpgrade(db, oldVersion, newVersion);
	}
}
