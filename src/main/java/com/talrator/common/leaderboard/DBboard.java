/*
 * Keeps leaderboard scores in a local SQLite database with three tables: the player's own
 * submitted results, per-board global result rows with positions, and rank rows per board.
 * insertGlobalResultData merges server-fetched boards into the global table and keeps the current
 * player's stored score when it is at least as high. insertResult records a new local result and
 * writes it into the global table. Both then call sortGlobalTable, which reads a board back,
 * reorders it with ScoreComparator and rewrites positions from 1. Reads group global rows by board
 * id into LeaderboardObj arrays. setActivity must be called before either write path, since both
 * reach SharedPreferences through the stored activity.
 */
package com.talrator.common.leaderboard;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.talrator.common.Log;
import com.talrator.common.Settings;
import com.talrator.common.leaderboard.LeaderboardData.LeaderboardObj;
import com.talrator.common.leaderboard.LeaderboardData.Rank;
import com.talrator.common.leaderboard.LeaderboardData.Score;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class DBboard extends SQLiteOpenHelper {

	// Database Version
	private static final int DATABASE_VERSION = 13;
	// Database Name
	private static final String DATABASE_NAME = "leaderboard";
	// Results table name (local results)
	private static final String TABLE_RESULTS = "results";
	// Results table name (global results)
	private static final String TABLE_RESULTS_GLOBAL = "global_results";
	// Ranks table name (global ranks)
	private static final String TABLE_RANKS = "ranks";
	// Results Table Columns names
	private static final String KEY_RID = "cid";
	/**
	 * Holds the board id in every results table except ranks, which uses KEY_LEADERBOARD_ID.
	 */
	private static final String KEY_ID = "id";
	/**
	 * The player id is stored in a column called name; the display name goes to playername.
	 */
	private static final String KEY_PLAYERID = "name";
	private static final String KEY_LEADERBOARD_ID = "leaderboard";
	private static final String KEY_PLAYERNAME = "playername";
	private static final String KEY_RESULT = "result";
	private static final String KEY_TIMESTAMP = "timestamp";
	/**
	 * Despite the column name, this holds a fetch time in seconds read from or written to
	 * SharedPreferences, not a flag.
	 */
	private static final String KEY_GLOBAL_FETCHED = "updated";
	/**
	 * Stored as 1 for the device's own player and 0 otherwise; reads treat only exactly 1 as true.
	 */
	private static final String KEY_ISCURRENT_PLAYER = "iscurrent";
	private static final String KEY_POSITION = "position";
	private static final String KEY_RANK = "rank";
	// Table create statements
	private static final String CREATE_RESULTS_TABLE = "create table " + TABLE_RESULTS + "(" + KEY_RID
			+ " integer primary key autoincrement, " + KEY_ID + " text, " + KEY_PLAYERID + " text, " + KEY_RESULT
			+ " integer, " + KEY_TIMESTAMP + " integer, " + KEY_PLAYERNAME + " text);";
	private static final String CREATE_RESULTS_GLOBAL_TABLE = "create table " + TABLE_RESULTS_GLOBAL + "(" + KEY_RID
			+ " integer primary key autoincrement, " + KEY_ID + " text, " + KEY_PLAYERID + " text, " + KEY_RESULT
			+ " integer, " + KEY_TIMESTAMP + " long, " + KEY_PLAYERNAME + " text, " + KEY_GLOBAL_FETCHED
			+ " integer, " + KEY_POSITION + " integer, " + KEY_ISCURRENT_PLAYER + " integer);";
	/**
	 * getRank reads only the first matching row per board.
	 */
	private static final String CREATE_RANK_TABLE = "create table " + TABLE_RANKS + " (" + KEY_RID
			+ " integer primary key autoincrement, " + KEY_LEADERBOARD_ID + " text, " + KEY_RANK + " integer, "
			+ KEY_RESULT + " integer);";

	/**
	 * Source of SharedPreferences for fetch times; it is null until setActivity runs, and
	 * insertGlobalResultData and sortGlobalTable dereference it.
	 */
	private Activity activity;

	public DBboard(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_RESULTS_TABLE);
		db.execSQL(CREATE_RESULTS_GLOBAL_TABLE);
		db.execSQL(CREATE_RANK_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Every version change drops all three tables and recreates them, so all stored results
		// and ranks are lost.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_RESULTS);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_RESULTS_GLOBAL);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_RANKS);

		onCreate(db);
	}

	public void setActivity(Activity activity){
		this.activity=activity;
	}

	private Cursor getResultsGlobalCursor(){
		// Sorting by board id first keeps each board's rows contiguous, which
		// getGlobalResultsObjects needs in order to group them.
		return this.getReadableDatabase().rawQuery("SELECT * FROM " + TABLE_RESULTS_GLOBAL  + " ORDER BY " + KEY_ID + ", " + KEY_POSITION, null);
	}

	private Cursor getResultsGlobalCursor(String board_id){
		SQLiteDatabase db = this.getReadableDatabase();
		return db.rawQuery("SELECT * FROM " + TABLE_RESULTS_GLOBAL + " WHERE " + KEY_ID + " = ? ORDER BY " + KEY_POSITION, new String[]{ board_id });
	}

	private Rank getRank(String board_id){
		SQLiteDatabase db = this.getReadableDatabase();
		// With LIMIT 1 the loop below runs at most once; when no row matches, the returned Rank
		// keeps its default field values.
		Cursor cur = db.rawQuery("SELECT * FROM " + TABLE_RANKS + " WHERE " + KEY_LEADERBOARD_ID + " = ? LIMIT 1", new String[]{ board_id });
		cur.moveToFirst();
		Rank rank = new Rank();
		while(cur.isAfterLast() == false){
			rank.setRank(cur.getInt(cur.getColumnIndex(KEY_RANK)));
			rank.setScore(cur.getInt(cur.getColumnIndex(KEY_RESULT)));
			cur.moveToNext();
		}
		cur.close();
		return rank;
	}

	public LeaderboardObj[] getGlobalResults(String board){
		Cursor cur = this.getResultsGlobalCursor(board);
		return getGlobalResultsObjects(cur);
	}

	public LeaderboardObj[] getGlobalResults(){
		Cursor cur = this.getResultsGlobalCursor();
		return getGlobalResultsObjects(cur);
	}

	/**
	 * Groups consecutive rows with the same board id into one list, using "" as the marker for "no
	 * group yet". For rows with ids A, A, B the map becomes A with two scores and B with one. The
	 * cursor is closed on both branches.
	 */
	private LeaderboardObj[] getGlobalResultsObjects(Cursor cur){
		if(cur.getCount() != 0){
			cur.moveToFirst();
			HashMap<String, ArrayList<Score>> scoresByBoard = new HashMap<String, ArrayList<Score>>();
			ArrayList<Score> arr = new ArrayList<Score>();
			String current_name = "";
			while(cur.isAfterLast() == false){
				if( ( cur.getString(cur.getColumnIndex(KEY_ID)).equals(current_name) ) == false ){
					if(current_name.equals("")==false){
						scoresByBoard.put(current_name, arr);
					}
					arr = new ArrayList<Score>();
					current_name = cur.getString(cur.getColumnIndex(KEY_ID));
				}
				Score score = new Score();
				score.setName(cur.getString(cur.getColumnIndex(KEY_PLAYERNAME)));
				score.setPlayerid(cur.getString(cur.getColumnIndex(KEY_PLAYERID)));
				score.setPosition(cur.getInt(cur.getColumnIndex(KEY_POSITION)));
				score.setScore(cur.getInt(cur.getColumnIndex(KEY_RESULT)));
				score.setCurrentPlayer( cur.getInt(cur.getColumnIndex(KEY_ISCURRENT_PLAYER)) == 1 );
				
				arr.add(score);
				cur.moveToNext();
			}
			// Stores the last group, which the loop never flushes because no later id change
			// follows it.
			scoresByBoard.put(current_name, arr);
			cur.close();

			Log.i("MySDK Leaderboard", "scoresByBoard SIZE " + scoresByBoard.size());

			ArrayList<LeaderboardObj> objs = new ArrayList<LeaderboardObj>();
			// HashMap iteration order is unspecified, so boards in the returned array need not
			// follow the query order.
			for(String name : scoresByBoard.keySet() ){
				LeaderboardObj obj = new LeaderboardObj();
				ArrayList<Score> scores = scoresByBoard.get(name);
				obj.setTop10( scores.toArray(new Score[scores.size()]) );
				// Issues one more query per board to attach its rank.
				obj.setRank(getRank(name));
				obj.setLeaderboardid(name);

				objs.add(obj);
			}

			return objs.toArray(new LeaderboardObj[objs.size()]);
		}else{
			cur.close();
			return new LeaderboardObj[0];
		}
	}

	public void insertGlobalResultData(LeaderboardObj[] data, String playerid){
		SharedPreferences prefs = activity.getSharedPreferences("com.talrator." + Settings.Instance.getAppID(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		// Fetch times are kept in whole seconds.
		long time = Calendar.getInstance().getTimeInMillis()/1000;
		// The key with no board suffix records the time of the latest fetch across all boards.
		editor.putLong( "leaderboard_data_fetched_" , time );
		editor.apply();
		// An empty fetch only refreshes that timestamp and leaves every table untouched.
		if(data.length == 0){
			editor.putLong( "leaderboard_data_fetched_" , time );
			editor.apply();
			Log.i("MySDK Leaderboard", "On insertGlobalResultData(). Length zero, nothing to insert.");
			return;
		}else{
			Log.i("MySDK Leaderboard", "On insertGlobalResultData(). Inserting values.");
		}

		SQLiteDatabase db = this.getWritableDatabase();

		// Drop local scores, update them with here gotten data
		db.execSQL("DELETE FROM " + TABLE_RESULTS);
		db.execSQL("DROP TABLE " + TABLE_RESULTS);
		db.execSQL(CREATE_RESULTS_TABLE);
		db.beginTransaction();
		try{
			editor.putLong("leaderboard_data_fetched_", time);
			editor.apply();
			for(LeaderboardObj obj : data){
				// Removes other players' rows for this board but keeps the current player's, so
				// getTopResult below can still see the stored score.
				db.execSQL("DELETE FROM " + TABLE_RESULTS_GLOBAL + " WHERE " + KEY_ID + " = ? AND " + KEY_PLAYERID + " != ?", new Object[]{ obj.getLeaderboardid(), playerid });
				db.execSQL("DELETE FROM " + TABLE_RANKS + " WHERE " + KEY_LEADERBOARD_ID + " = ?", new Object[]{ obj.getLeaderboardid() });

				// Per-board fetch time; it is only committed by the apply calls, the last one in
				// the finally block.
				editor.putLong( "leaderboard_data_fetched_" + obj.getLeaderboardid() , time );

				for(Score s : obj.getTop10()){
					ContentValues contentValues = new ContentValues();
					contentValues.put(KEY_ID, obj.getLeaderboardid());
					contentValues.put(KEY_PLAYERID, s.getPlayerid());
					contentValues.put(KEY_TIMESTAMP, "");
					contentValues.put(KEY_PLAYERNAME, s.getName());
					contentValues.put(KEY_POSITION, s.getPosition());
					int is_current = s.isCurrentPlayer() ? 1 : 0;
					contentValues.put(KEY_ISCURRENT_PLAYER, is_current);

					int score = s.getScore();
					// For example, a stored 120 against a server 100 keeps 120: nothing is
					// inserted, and only the in-memory Score is raised. A server 150 deletes the
					// old row and inserts 150.
					if(is_current == 1){
						int top_score = getTopResult(obj.getLeaderboardid(), playerid);
						Log.d("MySDK Leaderboard", "Current player found, old score: " + top_score + ", new score: " + score + ". Board: " + obj.getLeaderboardid());
						if(top_score >= score){
							 Log.d("MySDK Leaderboard", "Old score is better, let's keep it.");
							 s.setScore(top_score);
							 continue;
						}
						// The server score is higher, so it replaces the player's stored row.
						db.execSQL("DELETE FROM " + TABLE_RESULTS_GLOBAL + " WHERE " + KEY_ID + " = ? AND " + KEY_PLAYERID + " = ?", new Object[]{ obj.getLeaderboardid(), playerid });
					}
					contentValues.put(KEY_RESULT, score);
					contentValues.put(KEY_GLOBAL_FETCHED, time);
					db.insert(TABLE_RESULTS_GLOBAL, null, contentValues);
				}
				Rank rank = obj.getRank();
				ContentValues cv = new ContentValues();
				cv.put(KEY_LEADERBOARD_ID, obj.getLeaderboardid());
				cv.put(KEY_RANK, rank.getRank());
				cv.put(KEY_RESULT, rank.getScore());
				db.insert(TABLE_RANKS, null, cv);

				// Runs inside the open transaction, and sortGlobalTable's own transaction nests
				// within it.
				sortGlobalTable(obj.getLeaderboardid());
			}
			db.setTransactionSuccessful();
			Log.i("MySDK Leaderboard", "On insertGlobalResultData(). Inserted values.");
		}finally{
			// The editor is applied even when the transaction fails, so timestamps can advance
			// while the table changes roll back.
			editor.apply();
			db.endTransaction();
		}
	}

	public Cursor getTopResultCursor(String id, String playerid){
		SQLiteDatabase db = this.getReadableDatabase();
		// Descending order with limit 1 yields the highest stored result for this player and
		// board.
		return db.rawQuery( "select * from " + TABLE_RESULTS_GLOBAL + " where " + KEY_ID + " = ? AND " + KEY_PLAYERID + " = ? order by " + KEY_RESULT + " desc limit 1", new String[]{ id, playerid });
	}

	/**
	 * Returns 0 when the player has no row for the board, so a missing score and a stored 0 look
	 * the same to callers.
	 */
	public int getTopResult(String id, String playerid){
		Cursor res = getTopResultCursor(id, playerid);
		res.moveToFirst();
		while(res.isAfterLast() == false){
			int top_result = res.getInt(res.getColumnIndex(KEY_RESULT));
			res.close();
			return top_result;
		}
		res.close();
		return 0;
	}

	/**
	 * Returns true when no row exists. Otherwise a stored result equal to or above the new one
	 * makes it false, so a stored 50 against a new 50 gives false.
	 */
	public boolean isBetterResult(String id, int current_result, String playerid){
		Cursor res = getTopResultCursor(id, playerid);
		res.moveToFirst();
		boolean isBetter = true;
		while(res.isAfterLast() == false){
			Log.i("Leaderboard", "Previous: " + res.getInt(res.getColumnIndex(KEY_RESULT)));
			Log.i("Leaderboard", "Current: "+ current_result);

			if( res.getInt(res.getColumnIndex(KEY_RESULT)) >= current_result){
				isBetter = false;
			}
			res.moveToNext();
		}
		res.close();
		return isBetter;
	}

	/**
	 * The return value is always true; failures surface as exceptions, not as false.
	 */
	public boolean insertResult(String id ,String playerid, int result, long timestamp, String playername){
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues contentValues = new ContentValues();
		contentValues.put(KEY_ID, id);
		contentValues.put(KEY_PLAYERID, playerid);
		contentValues.put(KEY_RESULT, result);
		contentValues.put(KEY_TIMESTAMP, timestamp);
		contentValues.put(KEY_PLAYERNAME, playername);

		// Each call appends a row to the local results table, with no duplicate check.
		db.insert(TABLE_RESULTS, null, contentValues);

		Cursor res = db.rawQuery("SELECT * FROM " + TABLE_RESULTS_GLOBAL + " WHERE " + KEY_ID + " = ? AND " + KEY_PLAYERID + " = ?", new String[]{ id, playerid });

		// The position of 1 is a placeholder that sortGlobalTable rewrites.
		if(res.getCount() == 0){
			Log.d("MySDK Leaderboard", "Did not find local score for board: " + id + ". Inserting.");
			ContentValues globalContentValues = new ContentValues();
			globalContentValues.put(KEY_ID, id);
			globalContentValues.put(KEY_PLAYERID, playerid);
			globalContentValues.put(KEY_RESULT, result);
			globalContentValues.put(KEY_TIMESTAMP, timestamp);
			globalContentValues.put(KEY_PLAYERNAME, playername);
			// Marks the row as the device's player, which insertGlobalResultData relies on when
			// comparing server scores.
			globalContentValues.put(KEY_ISCURRENT_PLAYER, 1);
			
			// Position is recalculated by sortGlobalTable below
			globalContentValues.put(KEY_POSITION, 1);

			db.insert(TABLE_RESULTS_GLOBAL, null, globalContentValues);
			res.close();
			// sortGlobalTable opens the database again through getReadableDatabase and
			// getWritableDatabase after this close.
			db.close();
			sortGlobalTable(id);
		}else{
			Log.d("MySDK Leaderboard", "Updating existing score");
			// The stored result is replaced even when the new one is lower; no comparison happens
			// here.
			db.execSQL("UPDATE " + TABLE_RESULTS_GLOBAL + " SET " + KEY_RESULT + " = " + Integer.toString(result) + " WHERE " + KEY_PLAYERID + " = ? AND " + KEY_ID + " = ?", new Object[]{ playerid, id });
			res.close();
			db.close();
			sortGlobalTable(id);
		}

		return true;
	}

	/**
	 * Reads the board's rows, sorts them with ScoreComparator, deletes the board's rows and
	 * reinserts them with positions 1, 2, 3 and so on in sorted order. The rank found for the
	 * board is inserted again as a new row.
	 */
	private void sortGlobalTable(String board){
		Log.d("MySDK Leaderboard", "On sortGlobalTable(board), board: " + board);
		Cursor cur = getResultsGlobalCursor(board);
		LeaderboardObj[] boards = getGlobalResultsObjects(cur);
		// The cursor is filtered to one board, so the array holds at most one entry. A board with
		// no rows has nothing to sort.
		if(boards.length == 0) return;
		Score[] top10 = boards[0].getTop10();
		List<Score> new_top10 = new ArrayList<Score>();

		Collections.addAll(new_top10, top10);
		Collections.sort(new_top10, new ScoreComparator());

		Log.d("MySDK Leaderboard", "Sorted score list -->");
		for(Score s : new_top10){
			Log.d("MySDK Leaderboard", s.getName() + ", " + Integer.toString(s.getScore()));
		}
		Log.d("MySDK Leaderboard", "<-- Sorted score list");

		boards[0].setTop10(new_top10.toArray(new Score[new_top10.size()]));

		SQLiteDatabase db = this.getWritableDatabase();

		// clear old insert
		db.execSQL("DELETE FROM " + TABLE_RESULTS_GLOBAL + " WHERE " + KEY_ID + " = ?", new Object[]{ board });

		db.beginTransaction();
		try{
			int position = 1;
			SharedPreferences prefs = this.activity.getSharedPreferences("com.talrator." + Settings.Instance.getAppID(), Context.MODE_PRIVATE);
			// Falls back to 0 when no fetch time has been committed for this board.
			long time = prefs.getLong("leaderboard_data_fetched_" + board, 0);

			// Runs at most once, because boards holds at most one entry here.
			for(LeaderboardObj obj : boards){
				for(Score s : obj.getTop10()){
					ContentValues contentValues = new ContentValues();
					contentValues.put(KEY_ID, obj.getLeaderboardid());
					contentValues.put(KEY_PLAYERID, s.getPlayerid());
					contentValues.put(KEY_RESULT, s.getScore());
					contentValues.put(KEY_TIMESTAMP, "");
					contentValues.put(KEY_PLAYERNAME, s.getName());
					contentValues.put(KEY_POSITION, position);
					position++;
					contentValues.put(KEY_ISCURRENT_PLAYER, s.isCurrentPlayer() ? 1: 0);
					contentValues.put(KEY_GLOBAL_FETCHED,  time);
					db.insert(TABLE_RESULTS_GLOBAL, null, contentValues);
				}
				Rank rank = obj.getRank();
				ContentValues cv = new ContentValues();
				cv.put(KEY_LEADERBOARD_ID, obj.getLeaderboardid());
				cv.put(KEY_RANK, rank.getRank());
				cv.put(KEY_RESULT, rank.getScore());
				db.insert(TABLE_RANKS, null, cv);
			}
			db.setTransactionSuccessful();
		}finally{
			db.endTransaction();
		}
	}

	public String[] getLocalLeaderboardNames(){
		ArrayList<String> names = new ArrayList<String>();
		SQLiteDatabase db = this.getWritableDatabase();
		// GROUP BY yields one row per board id present in the global table.
		String sql = "SELECT * FROM " + TABLE_RESULTS_GLOBAL + " GROUP BY " + KEY_ID;
		Cursor res = db.rawQuery(sql, null);
		res.moveToFirst();
		while(res.isAfterLast() == false ){
			names.add(res.getString( res.getColumnIndex(KEY_ID)));
			res.moveToNext();
		}
		res.close();
		return names.toArray(new String[names.size()]);
	}

}
