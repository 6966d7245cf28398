/*
 * Records a session start as one row in the local SQLite analytics table. Each call opens its own
 * SessionEventDbHelper, inserts the row and closes the helper in finally, so no connection stays
 * open between calls. Failures are logged and passed to ExceptionHandler with send set to true,
 * and are never thrown to the caller.
 */
package com.talrator.analytics;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.talrator.common.ExceptionHandler;
import com.talrator.common.Log;
import com.talrator.common.db.AnalyticsContract.SessionEvent;
import com.talrator.common.db.SessionEventDbHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * Stores session events in the local analytics database.
 */
public class AnalyticsSystem
{
	private Context context;

	public AnalyticsSystem(Context context)
	{
		this.context = context;
	}

	/**
	 * Writes one unsent "start" row with the current local time and a new session id.
	 */
	public void saveStartEvent()
	{
		SessionEventDbHelper helper = new SessionEventDbHelper(context);
		try
		{
			SQLiteDatabase db = helper.getWritableDatabase();

			ContentValues values = new ContentValues();
			values.put(SessionEvent.COLUMN_TYPE, "start");
			// Locale.US keeps the digits ASCII whatever the device language. The time is
			// device-local and carries no zone.
			values.put(SessionEvent.COLUMN_DATE_TIME, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
			values.put(SessionEvent.COLUMN_SESSION_ID, UUID.randomUUID().toString());
			values.put(SessionEvent.COLUMN_IS_SENT, 0);

			// insert returns -1 instead of throwing when the row cannot be written, so that case
			// only shows up in the log line below.
			long rowId = db.insert(SessionEvent.TABLE_NAME, null, values);
			Log.i("MySDK Analytics Java", "Start event saved: " + values.toString() + ", row " + rowId);
		}
		catch (Exception ex)
		{
			Log.e("MySDK Analytics Java", "Unable to save start event.");
			ExceptionHandler.HandleException(AnalyticsSystem.class.getName(), "saveStartEvent", ex, true);
		}
		finally
		{
			// Closing in finally releases the database even when getWritableDatabase or insert
			// throws.
			helper.close();
		}
	}
}
