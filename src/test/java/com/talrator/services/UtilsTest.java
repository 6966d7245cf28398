/*
 * Drives the static utils helpers under Robolectric: volume, toast, channel id and settings flags,
 * the three share forms, and the operator and province taken from the SIM. sim() grants
 * READ_PHONE_STATE and sets the shadow IMSI and ICCID before each SIM check. Results of the
 * province checks land in static Settings fields.
 */
package com.talrator.services;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.talrator.TestSupport;
import com.talrator.channels.MyStartActivityMidas;
import com.talrator.common.Settings;
import com.talrator.example.ExampleGameActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest extends TestSupport
{
	Application app = RuntimeEnvironment.getApplication();

	ShadowTelephonyManager sim(String imsi, String iccid)
	{
		shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
		ShadowTelephonyManager t = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
		t.setSubscriberId(imsi);
		t.setSimSerialNumber(iccid);
		return t;
	}

	static String chooserStream(Activity a)
	{
		// getNextStartedActivity removes the intent from the queue, so each share that opens a
		// chooser is read once here; the wrapped send intent must carry text "d", and its stream
		// URI is returned.
		Intent c = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, c.getAction());
		Intent s = c.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("d", s.getStringExtra(Intent.EXTRA_TEXT));
		return s.getParcelableExtra(Intent.EXTRA_STREAM).toString();
	}

	// The utils calls Unity makes, before and after the game's initializeApp.
	@Test
	public void unityCalls() throws Exception
	{
		Bundle meta = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
		// show_more_games_button=true is appended to the manifest settings string before launch,
		// so IsMoreGamesButtonVisible later reads it as set.
		meta.putString("com_talrator_mysdk_settings", meta.getString("com_talrator_mysdk_settings") + ";show_more_games_button=true");
		MyStartActivityMidas launcher = launch();
		assertFalse(utils.IsMySDKReady());
		launcher.noSessionClick(null);
		ExampleGameActivity game = startedGame(launcher);
		assertTrue(utils.IsMySDKReady());
		AudioManager am = (AudioManager) game.getSystemService(Context.AUDIO_SERVICE);
		utils.setVolume(game, 3);
		assertEquals(3, am.getStreamVolume(AudioManager.STREAM_MUSIC));
		am.setStreamVolume(AudioManager.STREAM_MUSIC, 4, 0);
		assertEquals(4, utils.getVolume(game));
		assertEquals(am.getStreamMaxVolume(AudioManager.STREAM_MUSIC), utils.getMaxVolume(game));
		assertEquals("3003", utils.GetChannelID(game));
		utils.ShowToastMessage(game, "hi");
		assertEquals("hi", ShadowToast.getTextOfLatestToast());
		assertTrue(utils.IsMoreGamesButtonVisible());
		assertFalse(utils.IsTelecomDisclaimerVisible());
	}

	// Share: chooser with no channel, the channel's API with one; the bitmap and byte forms always use the chooser.
	@Test
	public void shareForms() throws Exception
	{
		MyStartActivityMidas launcher = launch();
		utils.SharePictureAndText(launcher, "d", "/p.png");
		assertEquals("file:///p.png", chooserStream(launcher));
		launcher.QQClick(null);
		// WGPlatform posts the login result to the main looper, so pending work is run before the
		// started game is read.
		idle();
		ExampleGameActivity game = startedGame(launcher);
		utils.SharePictureAndText(game, "d", "/p.png");
		// Once logged in, a path share starts no activity and goes to the channel's share call,
		// seen in its log.
		assertNull(shadowOf(game).getNextStartedActivity());
		assertTrue(ShadowLog.getLogsForTag("WGPlatform").stream().anyMatch(l -> l.msg.startsWith("Share to QQ")));
		Bitmap bm = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
		utils.SharePictureAndText(game, null, "d", bm);
		String s = chooserStream(game);
		assertTrue(s.endsWith("/share.png"));
		assertTrue(new File(s.substring(7)).length() > 0);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.PNG, 100, png);
		utils.SharePictureAndText(game, "b.png", "d", png.toByteArray());
		assertTrue(chooserStream(game).endsWith("/b.png"));
	}

	// The operator comes from the IMSI prefix.
	@Test
	public void operator()
	{
		// IMSI prefixes and the operator code each gives; an unmatched prefix and a null IMSI both
		// give 0.
		String[][] cases = { { "460070000000000", "1" }, { "460010000000000", "2" }, { "204040000000000", "3" },
				{ "310260000000000", "0" }, { null, "0" } };
		for (String[] c : cases)
		{
			sim(c[0], null);
			assertEquals(c[1], "" + utils.getChinaOperator(app));
		}
	}

	// China Mobile: the province index is the ICCID's 9th and 10th digits, 0 above 31.
	@Test
	public void provinceFromIccid()
	{
		// The 9th and 10th ICCID digits are 0 and 5, giving index 5, and GetCurrentProvince then
		// matches the name for that index.
		sim("460000000000000", "89860012051234567890");
		Settings.mProvinceName = "x";
		utils.getChinaProvinceID(app);
		assertEquals(5, Settings.mProvinceIdx);
		assertEquals(utils.getProvinceNameByIdx(5), utils.GetCurrentProvince());
		// Here they are 4 and 5, and 45 is above 31, so the index is 0.
		sim("460000000000000", "89860012451234567890");
		utils.getChinaProvinceID(app);
		assertEquals(0, Settings.mProvinceIdx);
	}

	void lookup() throws Exception
	{
		Settings.mProvinceName = "x";
		utils.getChinaProvinceID(app);
		// The network lookup answers in the background, so this waits for mProvinceName to move
		// off the "x" marker.
		waitFor(() -> !"x".equals(Settings.mProvinceName));
	}

	// Else the IP lookup: its fifth field is the province, fewer fields give the fallback name.
	@Test
	public void provinceByNet() throws Exception
	{
		// A seven-digit ICCID has no 9th and 10th digits, so the IP lookup is used; its
		// tab-separated answer has GD in the fifth field.
		sim("460000000000000", "8986001");
		StandInServer.answerNext(200, "1\t-1\t-1\tCN\tGD\tGZ\t\t");
		lookup();
		assertEquals("GD", utils.GetCurrentProvince());
		assertTrue(StandInServer.received.contains("GET int.dpool.sina.com.cn/iplookup/iplookup.php "));
		sim(null, null);
		// Only three fields, so there is no fifth, and the province falls back to a fixed name.
		StandInServer.answerNext(200, "1\t-1\t-1");
		lookup();
		assertEquals("\u929d\uf69a\u7955", utils.GetCurrentProvince());
	}
}
