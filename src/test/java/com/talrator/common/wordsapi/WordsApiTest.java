/*
 * Checks WordsApi and the leaderboard DataConn against StandInServer, which records each request
 * as "METHOD host/path body" and can be told the next status and body. Calls finish in the
 * background, so each check waits for its result: check() for two callback events, conn() on the
 * task's future, and the Unity test on the UnityPlayer log.
 */
package com.talrator.common.wordsapi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import com.google.gson.JsonParser;
import com.talrator.TestSupport;
import com.talrator.common.PromoCodeTest;
import com.talrator.common.Settings;
import com.talrator.common.leaderboard.DataConn;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class WordsApiTest extends TestSupport
{
	/**
	 * Events of the current check(): "start" from onCheckWord, then the result code as text.
	 */
	private final List<String> got = new ArrayList<>();

	private String check(Activity a, String word, int status, String body) throws Exception
	{
		got.clear();
		// A null body queues no answer, for the case where no request should reach the server.
		if (body != null) StandInServer.answerNext(status, body);
		new WordsApi(new IWordsApiCallback() {
			public void onCheckWord() { got.add("start"); }
			public void onCheckWordResultReceived(int code, String message) { got.add("" + code); }
		}).checkWord(a, word);
		// Waits for both events; the first must be the start notice, so the code returned is the
		// second.
		waitFor(() -> got.size() > 1);
		assertEquals("start", got.get(0));
		return got.get(1);
	}

	private static String conn(String body, String url, String post) throws Exception
	{
		// DataConn takes body, URL and a "true"/"false" post flag; get waits up to 10 seconds and
		// throws on a timeout.
		return new DataConn().execute(body, url, post).get(10, TimeUnit.SECONDS);
	}

	// Unity checks a word at the words server: valid gives 0, unknown gives 2.
	@Test
	public void unityCheck() throws Exception
	{
		Activity a = PromoCodeTest.game();
		WordsApi.checkWordUnity(a, "Obj", "OnWord", "apple");
		// Each log line is awaited before the next call, so the two results are logged in call
		// order.
		waitFor(() -> ShadowLog.getLogsForTag("UnityPlayer").size() > 0);
		WordsApi.checkWordUnity(a, "Obj", "OnWord", "qwzx");
		waitFor(() -> ShadowLog.getLogsForTag("UnityPlayer").size() > 1);
		assertEquals("Obj.OnWord: 0:Word valid", ShadowLog.getLogsForTag("UnityPlayer").get(0).msg);
		assertEquals("Obj.OnWord: 2:Word not valid", ShadowLog.getLogsForTag("UnityPlayer").get(1).msg);
		assertTrue(StandInServer.received.contains("POST words.test.example:8000/v1/checkword {\"word\": \"apple\"}"));
	}

	// Rule: server errors map to 4 (unavailable), 5 (401), 7 (no answer); no network gives 6.
	@Test
	public void errorCodes() throws Exception
	{
		Activity a = PromoCodeTest.game();
		assertEquals("4", check(a, "apple", 503, "down"));
		assertEquals("5", check(a, "apple", 401, "no"));
		assertEquals("7", check(a, "apple", 200, "not json"));
		int n = StandInServer.received.size();
		shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertEquals("6", check(a, "apple", 0, null));
		// With no active network the code is 6 and the received count is unchanged, so no request
		// was sent.
		assertEquals(n, StandInServer.received.size());
	}

	// Leaderboard DataConn GETs or POSTs (UTF-8) JSON on the social host and maps the answer.
	@Test
	public void leaderboardConn() throws Exception
	{
		PromoCodeTest.game();
		Settings s = Settings.Instance;
		// The file is parsed and serialized again, so it compares as a string with the compact
		// JSON the GET returns.
		String board = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/standin/leaderboards.json")))).toString();
		assertEquals(board, conn("", s.getLeaderboardFetchURL(), "false"));
		assertTrue(StandInServer.received.contains("GET social.test.example:8002/v1/getleaderboards "));
		// With the post flag true the body goes out as a POST with its non-ASCII name intact, and
		// the server's {} is returned unchanged.
		assertEquals("{}", conn("{\"name\":\"玩家\"}", s.getLeaderboardScoreURL(), "true"));
		assertTrue(StandInServer.received.contains("POST social.test.example:8002/v1/score {\"name\":\"玩家\"}"));
		StandInServer.answerNext(401, "no");
		assertEquals(DataConn.UNAUTHORIZED_401, conn("{}", s.getLeaderboardFetchURL(), "true"));
		StandInServer.answerNext(500, "down");
		assertEquals(DataConn.SERVER_NOT_AVAILABLE, conn("{}", s.getLeaderboardFetchURL(), "true"));
		StandInServer.answerNext(200, "[1]");
		// A 200 answer of [1] matches neither error constant and gives null.
		assertNull(conn("{}", s.getLeaderboardFetchURL(), "true"));
	}
}
