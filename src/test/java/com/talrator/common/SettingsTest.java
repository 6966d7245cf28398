/*
 * Robolectric tests of Settings and StartUp. Values are layered from built-in defaults, the
 * manifest meta-data string under KEY, saved preferences in "com.talrator.1001" and server
 * answers. The tests also cover the first-run install log, cross promotion and error reporting
 * through ExceptionHandler. sent finds the first request in StandInServer.received that contains
 * every given part. drain waits for an empty AsyncTask, which on the default serial executor runs
 * only after tasks queued before it. launchAndLoad waits until settings are read and the iplookup
 * and iapgift requests have gone out.
 */
package com.talrator.common;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;

import com.google.gson.JsonParser;
import com.talrator.TestSupport;
import com.talrator.billing.MyBilling;
import com.talrator.channels.MyStartActivityMidas;
import com.talrator.example.ExampleGameActivity;
import com.talrator.services.utils;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends TestSupport
{
	private static final String KEY = "com_talrator_mysdk_settings";
	private final Context ctx = RuntimeEnvironment.getApplication();

	private static String sent(String... parts)
	{
		// Iterates over a copy, so requests arriving during the scan do not disturb the loop.
		// Returns null when nothing matches.
		for (String line : new ArrayList<String>(StandInServer.received))
		{
			boolean all = true;
			for (String p : parts) all &= line.contains(p);
			if (all) return line;
		}
		return null;
	}

	private Bundle meta()
	{
		// Mutable package info lets a test change the manifest meta-data before building a new
		// Settings.
		return shadowOf(ctx.getPackageManager()).getInternalMutablePackageInfo(ctx.getPackageName()).applicationInfo.metaData;
	}

	private SharedPreferences prefs()
	{
		return ctx.getSharedPreferences("com.talrator.1001", 0);
	}

	private static void drain() throws Exception
	{
		// AsyncTask.execute uses the serial executor, so get() returns only after earlier queued
		// tasks have finished.
		new AsyncTask<Void, Void, Void>()
		{
			protected Void doInBackground(Void... v)
			{
				return null;
			}
		}.execute().get();
	}

	private MyStartActivityMidas launchAndLoad() throws Exception
	{
		MyStartActivityMidas a = launch();
		waitFor(() -> utils.IsSettingsJsonRead() && sent("/iplookup/") != null && sent("/event/iapgift") != null);
		return a;
	}

	// The launcher's StartUp loads the server answer, saves it, and the update is downloaded and opened.
	@Test
	public void serverSettings() throws Exception
	{
		MyStartActivityMidas a = launchAndLoad();
		// The settings request carries the game id and asks for an update check.
		assertNotNull(sent("events.test.example/event/settings", "\"game_id\":\"1001\"", "\"check_update\":\"true\""));
		assertTrue(utils.IsSettingsJsonRead());
		assertTrue(utils.IsUpdateAvailable());
		assertEquals("2 MB", utils.GetNewVersionSize());
		assertEquals("https://events.test.example/download/game-1.1.apk", utils.GetNewVersionUrl());
		assertTrue(Settings.Instance.isLeaderboardActivated());
		assertEquals("true", prefs().getString("leaderboard_activated", null));
		Settings next = new Settings(a);
		// A Settings built right after the check does not want another update check.
		assertFalse(next.checkUpdates());
		utils.StartUpdateActivity(a);
		Intent[] got = new Intent[1];
		// The download runs in the background, so this polls until the install intent is started.
		waitFor(() -> (got[0] = shadowOf(a).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, got[0].getAction());
		assertEquals("application/vnd.android.package-archive", got[0].getType());
		File apk = new File(got[0].getData().getPath());
		assertEquals("game-1.1.apk", apk.getName());
		// The saved APK holds exactly the body the server returned for the download URL.
		assertEquals("stand-in download of /download/game-1.1.apk", new String(Files.readAllBytes(apk.toPath())));
	}

	// A bad answer keeps the loaded settings and is reported to the error URL.
	@Test
	public void badAnswers() throws Exception
	{
		MyStartActivityMidas a = launchAndLoad();
		// Draining first keeps earlier startup tasks from consuming the planted answer.
		drain();
		StandInServer.answerNext(200, "not json");
		// Unparsable JSON is reported with StartUp$SettingsGetter in the error text.
		new StartUp().getSettings(a);
		waitFor(() -> sent("/event/sdkerror", "StartUp$SettingsGetter") != null);
		drain();
		// The non-numeric update_interval makes loadJSONValues fail and report. The earlier update
		// info stays, so an update is still available despite false here.
		StandInServer.answerNext(200, "{\"settings\":{\"new_version_available\":false,\"update_interval\":\"x\"}}");
		new StartUp().getSettings(a);
		waitFor(() -> sent("events.test.example/event/sdkerror", "loadJSONValues") != null);
		assertNotNull(sent("events.test.example/event/sdkerror", "StartUp$SettingsGetter"));
		assertNotNull(sent("events.test.example/event/sdkerror", "loadJSONValues"));
		assertTrue(utils.IsUpdateAvailable());
		assertEquals("false", prefs().getString("is_activated", null));
	}

	// Defaults, manifest, phone; required keys; update interval; operator from the SIM; texts by location.
	@Test
	public void layers()
	{
		// Semicolon-separated key=value pairs, as read from the manifest.
		String m = "game_id=1001;cp_id=2001;current_version=1.0;game_activity=g.A;target_location=china_main;splash_timeout=900";
		meta().putString(KEY, m);
		long day = 86400000L;
		// Saved values beat the manifest, so splash is 500, not 900. The interval is 3 days and
		// the last check was 2 days ago, so no check is due.
		prefs().edit().putString("installation_long", "id1").putString("splash_timeout", "500").putString("update_interval", "3")
				.putString("previous_update_check", "" + (System.currentTimeMillis() - 2 * day)).commit();
		TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		// 46001 maps to CHINA_UNICOM; the unknown 99999 falls back to CHINA_MOBILE.
		shadowOf(tm).setSimOperator("46001");
		Settings s = new Settings(ctx);
		assertEquals(500, s.getSplashTimeOut());
		assertEquals("Unknown", s.getNewVersionSize());
		assertEquals("id1", s.getInstallationID());
		assertFalse(s.checkUpdates());
		assertEquals(Consts.Operators.CHINA_UNICOM, s.getOperator());
		assertEquals(Consts.TEXTS_CHINA.get("dialog_ok"), s.getLocalisedTexts().get("dialog_ok"));
		assertEquals("https://services.example/event/sdkerror", s.getErrorURL());
		// With a 1-day interval, the 2 days since the last check make a check due.
		prefs().edit().putString("update_interval", "1").commit();
		shadowOf(tm).setSimOperator("99999");
		s = new Settings(ctx);
		assertTrue(s.checkUpdates());
		assertEquals(Consts.Operators.CHINA_MOBILE, s.getOperator());
		// Without cp_id, the saved values are not used: splash falls back to the manifest's 900, a
		// new installation id is made, and force_operator overrides the SIM.
		meta().putString(KEY, m.replace("cp_id=2001", "force_operator=CHINA_TELECOM"));
		s = new Settings(ctx);
		assertEquals(900, s.getSplashTimeOut());
		assertNotEquals("id1", s.getInstallationID());
		assertEquals(Consts.Operators.CHINA_TELECOM, s.getOperator());
	}

	// The first run makes and saves the installation id and sends the cross-promo launch log.
	@Test
	public void firstRun() throws Exception
	{
		// The install log in external storage is named after the package and is read and deleted
		// on first launch.
		File dir = new File(Environment.getExternalStorageDirectory(), "mysdk/install");
		dir.mkdirs();
		File log = new File(dir, ctx.getPackageName() + ".log");
		Files.write(log.toPath(), "{\"cross_promo_id\":\"7\"}".getBytes());
		launch();
		String id = Settings.Instance.getInstallationID();
		// The new installation id is 36 characters and is saved in preferences.
		assertEquals(36, id.length());
		assertEquals(id, prefs().getString("installation_long", null));
		assertFalse(log.exists());
		waitFor(() -> sent("/event/apklaunchlog", id) != null);
		// The launch log carries the cross_promo_id from the file together with the new
		// installation id.
		assertNotNull(sent("events.test.example/event/apklaunchlog", "\"cross_promo_id\":\"7\"", "\"installed_installation_long\":\"" + id));
		assertEquals(id, new Settings(ctx).getInstallationID());
	}

	// An answer in the game shows the cross promotion (press sent, URL opened), runs post-init tasks once, feeds the biller, keeps URL overrides.
	@Test
	public void crossPromotion() throws Exception
	{
		ExampleGameActivity g = startGameAsGuest();
		waitFor(utils::IsSettingsJsonRead);
		int[] runs = { 0 };
		Settings.Instance.addPostInitTask(() -> runs[0]++);
		// Lenient JSON with unquoted keys and single quotes, which JsonParser accepts.
		String json = "{settings:{events_error_url:'https://events.test.example/v2/sdkerror',"
				+ "crosspromotion:{id:9,title:'T',buttons:[{text:'Go',url:'http://games.example/g'}]},"
				+ "billing_points:[{billing_index:'9',enabled:true,price:'1'}]}}";
		Settings.Instance.loadJSONValues(JsonParser.parseString(json).getAsJsonObject());
		idle();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("T", shadowOf(d).getTitle());
		((ViewGroup) shadowOf(d).getView()).getChildAt(0).performClick();
		assertFalse(d.isShowing());
		Intent open = shadowOf(g).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("http://games.example/g", open.getDataString());
		waitFor(() -> sent("/event/campaign/buttonpress") != null);
		assertNotNull(sent("events.test.example/event/campaign/buttonpress", "\"crosspromo_id\":\"9\"", "\"game_id\":\"1001\""));
		// A second load does not rerun the post-init task, and billing index 9 stays enabled.
		Settings.Instance.loadJSONValues(JsonParser.parseString("{settings:{}}").getAsJsonObject());
		assertEquals(1, runs[0]);
		assertTrue(MyBilling.isBillingIndexEnabled("9"));
		// In memory the error URL remains the events default, yet saveToPhone stores the v2
		// override, which a new Settings reads back.
		assertEquals("https://events.test.example/event/sdkerror", Settings.Instance.getErrorURL());
		Settings.Instance.saveToPhone(g);
		assertEquals("https://events.test.example/v2/sdkerror", new Settings(g).getErrorURL());
	}

	// Reports go out only when sending is on, and a failing LogMessageSender is not reported again.
	@Test
	public void errorReports() throws Exception
	{
		String m = meta().getString(KEY);
		// Turns sending off, so HandleException only logs the exception.
		meta().putString(KEY, m + ";send_exceptions=false");
		new Settings(ctx);
		ExceptionHandler.HandleException("Off", "m", new Exception("x"), true);
		assertTrue(ShadowLog.getLogsForTag("MySDK Common Java").stream().anyMatch(l -> l.msg.startsWith("Exception in Off.m: x")));
		meta().putString(KEY, m);
		Settings.Instance = null;
		new Settings(ctx);
		// A send to an unresolvable host; get() waits for it, and the last check shows its failure
		// was not reported.
		new LogMessageSender("Log").execute("{}", "https://nowhere.invalid/log").get();
		ExceptionHandler.HandleException("On", "m", new Exception("x"), true);
		waitFor(() -> sent("\"class\":\"On\"") != null);
		assertNotNull(sent("events.test.example/event/sdkerror", "\"class\":\"On\""));
		// Nothing was sent for the exception raised while sending was off.
		assertNull(sent("\"class\":\"Off\""));
		assertNull(sent(LogMessageSender.class.getName()));
	}
}
