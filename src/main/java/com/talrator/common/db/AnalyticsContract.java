package com.talrator.common.db;

import java.util.HashMap;

/**
 * Names in the analytics database and its migrations.
 */
public final class AnalyticsContract {
	/**
	 * Migration SQL keyed by "old-new" database version, as SessionEventDbHelper looks it up.
	 * Version 1 is the first, so no migration is registered yet.
	 */
	public static final HashMap<String, String> UPDATE_DATABASE_SQL = new HashMap<String, String>();

	/**
	 * The session_event table that SessionEventDbHelper creates.
	 */
	public static final class SessionEvent {
		public static final String TABLE_NAME = "session_event";
		public static final String COLUMN_TYPE = "type";
		public static final String COLUMN_DATE_TIME = "date_time";
		public static final String COLUMN_SESSION_ID = "session_id";
		public static final String COLUMN_IS_SENT = "is_sent";
	}
}
