/*
 * Tests DBboard's local leaderboard store and the session-event database. Each test builds its
 * board from a freshly launched activity and writes scores with insertResult or
 * insertGlobalResultData. It reads them back through getGlobalResults, getTopResult and
 * isBetterResult, and rows() turns a top-ten list into one string. The last test changes
 * AnalyticsContract's static migration map and clears it afterwards.
 */
package com.talrator.common.leaderboard;

import static org.junit.Assert.*;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.talrator.TestSupport;
import com.talrator.channels.MyStartActivityMidas;
import com.talrator.common.db.AnalyticsContract;
import com.talrator.common.db.SessionEventDbHelper;
import com.talrator.common.leaderboard.LeaderboardData.LeaderboardObj;
import com.talrator.common.leaderboard.LeaderboardData.Score;
import com.talrator.example.ExampleGameActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DBboardTest extends TestSupport
{
	private DBboard board()
	{
		MyStartActivityMidas a = launch();
		DBboard db = new DBboard(a);
		db.setActivity(a);
		return db;
	}

	private static String rows(Score[] top)
	{
		StringBuilder sb = new StringBuilder();
		// Each score becomes position, player id and score run together, with '*' for the current
		// player: position 1, player p2, score 300, current, gives "1p2300*"; the last trailing
		// space is trimmed.
		for (Score s : top) sb.append(s.getPosition()).append(s.getPlayerid()).append(s.getScore()).append(s.isCurrentPlayer() ? "* " : " ");
		return sb.toString().trim();
	}

	// Local results, better/top result, global lists sorted higher score first, board names.
	@Test
	public void localResults()
	{
		DBboard db = board();
		db.insertResult("b1", "p1", 100, 1, "Ann");
		db.insertResult("b1", "p2", 300, 2, "Bob");
		db.insertResult("b2", "p1", 50, 3, "Ann");
		// isBetterResult is strict: 101 beats p1's 100 but an equal 100 does not, and p3, with no
		// row yet, is beaten even by 1.
		assertTrue(db.isBetterResult("b1", 101, "p1"));
		assertFalse(db.isBetterResult("b1", 100, "p1"));
		assertTrue(db.isBetterResult("b1", 1, "p3"));
		// Local rows come back highest score first and every one is starred, so p2's 300 ranks
		// above p1's 100.
		assertEquals("1p2300* 2p1100*", rows(db.getGlobalResults("b1")[0].getTop10()));
		db.insertResult("b1", "p1", 500, 4, "Ann");
		assertEquals(500, db.getTopResult("b1", "p1"));
		assertEquals(0, db.getTopResult("b1", "p3"));
		LeaderboardObj[] one = db.getGlobalResults("b1");
		assertEquals(1, one.length);
		assertEquals("b1", one[0].getLeaderboardid());
		assertEquals("1p1500* 2p2300*", rows(one[0].getTop10()));
		assertEquals(2, db.getGlobalResults().length);
		String[] names = db.getLocalLeaderboardNames();
		Arrays.sort(names);
		assertArrayEquals(new String[] { "b1", "b2" }, names);
	}

	// Server boards replace other players' rows; the player's better score is kept once; an empty board stores no rows.
	@Test
	public void globalData()
	{
		DBboard db = board();
		db.insertResult("b1", "me", 500, 1, "Me");
		db.insertResult("b1", "p2", 300, 2, "Bob");
		db.insertResult("b4", "me", 100, 3, "Me");
		LeaderboardObj[] data = new Gson().fromJson("[{leaderboardid:'b1',top10:[{playerid:'x',name:'X',position:1,score:900},"
				+ "{playerid:'me',name:'Me',position:2,score:450,currentPlayer:true}],rank:{rank:2,score:450}},"
				+ "{leaderboardid:'b4',top10:[{playerid:'me',name:'Me',position:1,score:800,currentPlayer:true}],rank:{rank:1,score:800}}]",
				LeaderboardObj[].class);
		// On b1, player me has 500 locally against 450 from the server, so the larger local score
		// is written into the passed array itself.
		db.insertGlobalResultData(data, "me");
		assertEquals(500, data[0].getTop10()[1].getScore());
		LeaderboardObj b1 = db.getGlobalResults("b1")[0];
		// p2's local row is gone, replaced by the server's list; only me is starred, and the
		// server's rank 2 is stored as well.
		assertEquals("1x900 2me500*", rows(b1.getTop10()));
		assertEquals(2, b1.getRank().getRank());
		assertEquals(800, db.getTopResult("b4", "me"));
		assertEquals("1me800*", rows(db.getGlobalResults("b4")[0].getTop10()));
		assertFalse(db.isBetterResult("b4", 600, "me"));
		db.insertGlobalResultData(new LeaderboardObj[0], "me");
		assertEquals(2, db.getGlobalResults().length);
		// A board whose top ten is empty stores nothing, so b5 is not listed and the count stays
		// at two.
		db.insertGlobalResultData(new Gson().fromJson("[{leaderboardid:'b5',top10:[],rank:{rank:0,score:0}}]", LeaderboardObj[].class), "me");
		assertEquals(0, db.getGlobalResults("b5").length);
		assertEquals(2, db.getGlobalResults().length);
	}

	// The guest login saves one unsent start event; only a registered migration runs on upgrade.
	@Test
	public void startEvent()
	{
		ExampleGameActivity game = startGameAsGuest();
		SessionEventDbHelper helper = new SessionEventDbHelper(game);
		SQLiteDatabase db = helper.getWritableDatabase();
		Cursor c = db.rawQuery("SELECT type, is_sent, session_id FROM session_event", null);
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals("start", c.getString(0));
		assertEquals(0, c.getInt(1));
		assertFalse(c.getString(2).isEmpty());
		try
		{
			// Migrations are keyed "from-to" and only 1-2 is registered, so upgrading 2 to 3 keeps
			// five columns while 1 to 2 runs the ALTER and adds a sixth.
			AnalyticsContract.UPDATE_DATABASE_SQL.put("1-2", "ALTER TABLE session_event ADD COLUMN extra TEXT");
			helper.onUpgrade(db, 2, 3);
			assertEquals(5, db.rawQuery("PRAGMA table_info(session_event)", null).getCount());
			helper.onUpgrade(db, 1, 2);
			assertEquals(6, db.rawQuery("PRAGMA table_info(session_event)", null).getCount());
		}
		finally
		{
			// The map is static, so it is cleared even on failure; otherwise the entry would stay
			// for later tests.
			AnalyticsContract.UPDATE_DATABASE_SQL.clear();
			helper.close();
		}
	}
}
