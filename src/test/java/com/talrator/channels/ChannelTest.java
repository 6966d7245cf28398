/*
 * Robolectric tests that drive the channel layer through the launcher activity and the game
 * activity. They check login state in MyBilling, MidasSettings and WGPlatform, and the Unity
 * messages that appear under the "UnityPlayer" log tag. qqGame gives most tests a QQ-logged-in
 * game. restart plants a login record in WGPlatform by reflection, calls onRestart and packs four
 * observations into one comma string, so each flag case is a single equality. Static SDK state is
 * shared between calls, so each test relies on TestSupport starting it fresh.
 */
package com.talrator.channels;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.talrator.TestSupport;
import com.talrator.billing.MyBilling;
import com.talrator.common.Settings;
import com.talrator.example.ExampleGameActivity;
import com.talrator.services.utils;
import com.tencent.msdk.api.LoginRet;
import com.tencent.msdk.api.WGPlatform;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChannelTest extends TestSupport
{
	/**
	 * Compared with assertEquals against getCurrentUserInfo, so the embedded newlines and key
	 * order must match exactly.
	 */
	static final String GUEST = "{\"status\":\"true\",\"user_unique_identifier\":\"GUEST-guest\",\n"
			+ "\"user_id\":\"guest\",\n\"auth_partner\":\"GUEST\"\n}";
	MyStartActivityMidas launcher;
	ExampleGameActivity game;

	/**
	 * Keeps only the message texts, in logged order; Unity calls show up as "Object.Method:
	 * payload".
	 */
	static List<String> logs(String tag)
	{
		List<String> out = new ArrayList<String>();
		for (ShadowLog.LogItem i : ShadowLog.getLogsForTag(tag))
			out.add(i.msg);
		return out;
	}

	/**
	 * idle() runs between QQClick and startedGame so the QQ login has finished before the started
	 * game activity is read.
	 */
	void qqGame()
	{
		launcher = launch();
		launcher.QQClick(null);
		idle();
		game = startedGame(launcher);
	}

	/**
	 * getNextStartedActivity consumes the intent, so each call checks the next start. The flags
	 * must equal REORDER_TO_FRONT exactly, so any extra flag fails.
	 */
	void assertLauncherToFront()
	{
		Intent it = shadowOf(game).getNextStartedActivity();
		assertEquals(MyStartActivityMidas.class.getName(), it.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, it.getFlags());
	}

	// The game's initializeApp sets up the channel from the guest login; Unity listeners get its events.
	@Test
	public void gameJoinsChannel()
	{
		// Holds only while no login survives from earlier work, so this check must stay before
		// startGameAsGuest.
		assertNull(MyBilling.getCurrentUserInfo());
		game = startGameAsGuest();
		assertTrue(utils.IsMySDKReady());
		assertSame(game, Settings.Instance.getGameMainActivity());
		assertEquals(GUEST, MyBilling.getCurrentUserInfo());
		// CheckLogin reaches the listener once with event 11. After ClearLoginListeners the second
		// call reaches no one, so exactly one Unity line is expected.
		utils.AddLoginListenerUnity("Go", "OnLogin");
		utils.CheckLogin();
		utils.ClearLoginListeners();
		utils.CheckLogin();
		assertEquals(List.of("Go.OnLogin: 11"), logs("UnityPlayer"));
	}

	// Logout, logout(context) and switch account each log out of MSDK and bring the launcher back.
	@Test
	public void logoutForms()
	{
		qqGame();
		utils.AddLoginListenerUnity("Go", "OnLogin");
		// Each form runs after its own fresh QQ login inside the loop, so all three start from the
		// same logged-in state.
		Runnable[] forms = { MyBilling::doLogout, () -> MyBilling.doLogout(game), () -> utils.SwitchAccount(game) };
		for (Runnable form : forms)
		{
			launcher.QQClick(null);
			idle();
			// onRestart with the fresh QQ record sets the user info and bLoginValid that the next
			// two lines assert.
			MyBilling.onRestart(game);
			assertTrue(MyBilling.getCurrentUserInfo().contains("\"user_id\":\"QQ-STANDIN-OPENID\",\n\"auth_partner\":\"QQ\""));
			assertTrue(MidasSettings.bLoginValid);
			form.run();
			LoginRet r = new LoginRet();
			WGPlatform.WGGetLoginRecord(r);
			// After any of the three forms, the stored MSDK login record carries flag -2.
			assertEquals(-2, r.flag);
			assertFalse(MidasSettings.bLoginValid);
			assertNull(MyBilling.getCurrentUserInfo());
			assertLauncherToFront();
		}
		List<String> u = logs("UnityPlayer");
		// Only the last message is checked: the final logout ends with event 20 to the listener.
		assertEquals("Go.OnLogin: 20", u.get(u.size() - 1));
	}

	// Restart of a guest game logs in again from the saved guest values and fires event 11 with the user info.
	@Test
	public void guestRestart()
	{
		game = startGameAsGuest();
		// Logging out first means onRestart must log in again from the guest values saved in
		// preferences.
		MyBilling.doLogout();
		final List<Object> got = new ArrayList<Object>();
		// Each event adds its id, then its payload, so exactly [11, GUEST] means one event.
		Settings.Instance.getChannelSdk().addListener((id, p) -> { got.add(id); got.add(p); });
		MyBilling.onRestart(game);
		assertEquals(List.of(11, GUEST), got);
		assertEquals("guest", game.getSharedPreferences("MySDK", 0).getString("MSDK_uin", null));
	}

	/**
	 * Returns "toast,bLoginValid,new Unity messages,launcher started". For example, flag -1 gives
	 * "null,false,0,false": no toast, the flag was cleared from true, nothing was sent and nothing
	 * was started.
	 */
	String restart(int flag) throws Exception
	{
		LoginRet r = new LoginRet();
		r.flag = flag;
		Field f = WGPlatform.class.getDeclaredField("record");
		f.setAccessible(true);
		// The record field is static, so set takes null as its target.
		f.set(null, r);
		// Resetting first makes a "null" toast mean that this restart showed none.
		ShadowToast.reset();
		// Setting true first makes a false in the result prove that onRestart cleared it.
		MidasSettings.bLoginValid = true;
		int n = logs("UnityPlayer").size();
		MyBilling.onRestart(game);
		boolean front = shadowOf(game).getNextStartedActivity() != null;
		return ShadowToast.getTextOfLatestToast() + "," + MidasSettings.bLoginValid + ","
				+ (logs("UnityPlayer").size() - n) + "," + front;
	}

	// Restart of an MSDK game: each login-record flag does what its case says.
	@Test
	public void msdkRestartFlags() throws Exception
	{
		qqGame();
		utils.AddLoginListenerUnity("Go", "OnLogin");
		// -1 clears login quietly; 0 and 3004 keep it and send one message; expired-ticket flags,
		// 3001 and 1003 each toast and bring the launcher back; 1002 keeps login silently.
		assertEquals("null,false,0,false", restart(-1));
		assertEquals("null,true,1,false", restart(0));
		assertEquals("null,true,1,false", restart(3004));
		for (int flag : new int[] { 1006, 1007, 2007, 2008, 5001 })
			assertEquals("登录票据已过期，请重新登录,false,0,true", restart(flag));
		assertEquals("请重新登陆,false,0,true", restart(3001));
		assertEquals("网路有问题，您可以游客模式登陆,false,0,true", restart(1003));
		assertEquals("null,true,0,false", restart(1002));
	}

	// Sharing goes to QQ, WeChat or the Android chooser by the saved login type.
	@Test
	public void shareByLoginType()
	{
		// noSessionClick is the guest path; guests share through the Android chooser.
		launcher = launch();
		launcher.noSessionClick(null);
		game = startedGame(launcher);
		MyBilling.SharePictureAndText(game, "d", "/p.png");
		Intent c = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, c.getAction());
		Intent s = c.getParcelableExtra(Intent.EXTRA_INTENT);
		// The absolute path is sent as a file URI stream, and the description goes in EXTRA_TEXT.
		assertEquals("file:///p.png", s.getParcelableExtra(Intent.EXTRA_STREAM).toString());
		assertEquals("d", s.getStringExtra(Intent.EXTRA_TEXT));
		launcher.QQClick(null);
		idle();
		MyBilling.SharePictureAndText(game, "d", "/p.png");
		launcher.WeChatClick(null);
		idle();
		MyBilling.SharePictureAndText(game, "d", "/p.png");
		// After QQ and WeChat logins, sharing starts no activity; the shares appear only in
		// WGPlatform's log.
		assertNull(shadowOf(game).getNextStartedActivity());
		List<String> w = logs("WGPlatform");
		// Drops every WGPlatform line that is not a share, leaving one line per share in call
		// order.
		w.removeIf(m -> !m.startsWith("Share to"));
		assertEquals(2, w.size());
		assertTrue(w.get(0).startsWith("Share to QQ (QQScene_Session): /p.png"));
		assertTrue(w.get(1).startsWith("Share to WeChat (WechatScene_Timeline): /p.png"));
	}

	// initializeApp without applicationHeater throws the message naming MySDKApplication.
	@Test
	public void noHeater() throws Exception
	{
		// Clears the static channel by reflection so initializeApp runs without one.
		Field f = MyBilling.class.getDeclaredField("channel");
		f.setAccessible(true);
		f.set(null, null);
		try
		{
			startGameAsGuest();
			fail();
		}
		catch (NullPointerException e)
		{
			assertTrue(e.getMessage().contains("MySDKApplication"));
		}
	}
}
