/*
 * Robolectric tests for the MyStartActivityMidas login screen and for how MSDKLoginCallback and
 * MsdkRealNameAuthCallback react to MSDK login, wakeup and real-name notifications. The helpers
 * find views by resource name, find shown dialogs by class and title, and assert "MySDK"
 * preference values key by key. They also advance the main looper one second to read the next
 * started activity, and build LoginRet or WakeupRet objects with a chosen flag.
 * WGPlatform.setNextLoginAnswer is called before a login click so that click gets the chosen flag.
 * Results are read from MidasSettings statics, the launcher's platform and its waiting dialog.
 */
package com.talrator.channels;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.provider.Settings.Secure;
import android.view.View;

import com.talrator.TestSupport;
import com.talrator.common.Settings;
import com.talrator.common.db.SessionEventDbHelper;
import com.talrator.example.ExampleGameActivity;
import com.tencent.msdk.WeGame;
import com.tencent.msdk.api.LoginRet;
import com.tencent.msdk.api.RealNameAuthRet;
import com.tencent.msdk.api.WGPlatform;
import com.tencent.msdk.api.WakeupRet;
import com.tencent.msdk.consts.EPlatform;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends TestSupport
{
	/**
	 * Title of the local-storage warning dialog, which keeps appearing until its positive button
	 * is pressed.
	 */
	static final String WARN = "用户数据存储本地提醒";

	/**
	 * Returns null when the id is missing from the shown layout, which tells the login screen
	 * apart from the splash screen.
	 */
	static View btn(Activity a, String id)
	{
		return a.findViewById(a.getResources().getIdentifier(id, "id", a.getPackageName()));
	}

	/**
	 * Returns the last matching dialog, not the first, because shown dialogs pile up across
	 * activity instances in one test. Returns null when none matches.
	 */
	static AlertDialog titled(String t)
	{
		AlertDialog last = null;
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof AlertDialog && t.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle())))
				last = (AlertDialog) d;
		return last;
	}

	/**
	 * A null title counts every dialog of class c. With a title, each match is cast to
	 * AlertDialog, so c must be AlertDialog or a subclass such as ProgressDialog.
	 */
	static long count(Class<?> c, String t)
	{
		return ShadowDialog.getShownDialogs().stream().filter(d -> c.isInstance(d)
				&& (t == null || t.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle())))).count();
	}

	/**
	 * kv alternates key and expected value; the key doubles as the assertion message. An odd count
	 * throws ArrayIndexOutOfBounds.
	 */
	static void keys(Activity a, String... kv)
	{
		for (int i = 0; i < kv.length; i += 2)
			assertEquals(kv[i], kv[i + 1], a.getSharedPreferences("MySDK", 0).getString(kv[i], null));
	}

	/**
	 * Advances one second of looper time so a delayed game start fires, then consumes and returns
	 * that start's class name, or null.
	 */
	static String game(Activity a)
	{
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Intent i = shadowOf(a).getNextStartedActivity();
		return i == null ? null : i.getComponent().getClassName();
	}

	static LoginRet ret(int flag)
	{
		LoginRet r = new LoginRet();
		r.flag = flag;
		return r;
	}

	static WakeupRet wake(int flag)
	{
		WakeupRet w = new WakeupRet();
		w.flag = flag;
		// The platform is fixed to QQ, matching the QQ logins the tests make before each wakeup.
		w.platform = WeGame.QQPLATID;
		return w;
	}

	static boolean waiting()
	{
		return MyStartActivityMidas.mAutoLoginWaitingDlg.isShowing();
	}

	static ActivityController<MyStartActivityMidas> build()
	{
		// setup() takes the activity through create, start and resume.
		return Robolectric.buildActivity(MyStartActivityMidas.class).setup();
	}

	@Test // Login layout, settings, warning until pressed, waiting dialog + local login on first resume, second copy closes without starting the game
	public void start()
	{
		ActivityController<MyStartActivityMidas> c = build();
		MyStartActivityMidas a = c.get();
		for (String b : new String[] { "wechat_login", "qq_login", "guest_login" })
			assertNotNull(b, btn(a, b));
		assertNotNull(Settings.Instance);
		assertNotNull(MidasSettings.Instance);
		// Setup makes exactly one progress dialog titled "登录中...", yet the next line shows it is
		// not yet showing.
		assertEquals(1, count(ProgressDialog.class, "登录中..."));
		assertFalse(waiting());
		// The resume shows the warning but adds no new progress dialog.
		c.pause().resume();
		assertEquals(1, count(ProgressDialog.class, null));
		assertTrue(titled(WARN).isShowing());
		c.pause().stop().destroy();
		ActivityController<MyStartActivityMidas> c2 = build();
		// The second instance shows the warning again, since nobody has pressed it yet.
		assertEquals(2, count(AlertDialog.class, WARN));
		titled(WARN).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// Built while c2 is alive, the copy finishes at once without inflating the login layout
		// and adds no progress dialog.
		ActivityController<MyStartActivityMidas> dup = build();
		MyStartActivityMidas copy = dup.get();
		assertTrue(copy.isFinishing());
		assertNull(btn(copy, "qq_login"));
		assertEquals(2, count(ProgressDialog.class, null));
		c2.pause().stop().destroy();
		build();
		// Once pressed, the warning is not shown again by later instances; the count stays 2.
		assertEquals(2, count(AlertDialog.class, WARN));
		dup.destroy();
		// Destroying the finishing copy starts no game.
		assertNull(game(copy));
	}

	@Test // Guest -> splash, guest keys, 1 s later start event, android id, RewardSystem, game activity
	public void guest()
	{
		MyStartActivityMidas a = launch();
		// Set before the click so the settings pick up this value as the Android id.
		Secure.putString(a.getContentResolver(), Secure.ANDROID_ID, "aid-1");
		a.noSessionClick(null);
		assertNull(btn(a, "guest_login"));
		keys(a, "MSDK_LoginType", "GUEST", "MSDK_offerId", MidasSettings.midasAppId, "MSDK_uin", "openid",
				"MSDK_skey", "openkey", "MSDK_session_id", "hy_gameid", "MSDK_session_type", "st_dummy",
				"MSDK_pf", "qq_m_guest-2001-android-2001", "MSDK_pfkey", "pfkey");
		assertEquals(1, a.getSharedPreferences("MySDK", 0).getInt("MSDK_AccountChange", 0));
		assertTrue(MidasSettings.bLoginValid);
		// The game does not start at once; game(a) finds it after one second of looper time.
		assertNull(shadowOf(a).getNextStartedActivity());
		assertEquals(ExampleGameActivity.class.getName(), game(a));
		try (SessionEventDbHelper h = new SessionEventDbHelper(a))
		{
			// Exactly one unsent 'start' row in session_event.
			assertEquals(1, DatabaseUtils.queryNumEntries(h.getReadableDatabase(), "session_event", "type='start' AND is_sent=0"));
		}
		assertEquals("aid-1", Settings.Instance.getAndroidID());
		assertNotNull(Settings.Instance.getRewardSystem());
	}

	@Test // QQ and WeChat (QR code, no app) sign in, save the account and tokens, start the game
	public void qqAndWeChat()
	{
		MyStartActivityMidas a = launch();
		a.QQClick(null);
		idle();
		keys(a, "MSDK_LoginType", "QQ", "MSDK_uin", "QQ-STANDIN-OPENID", "MSDK_skey", "qq-standin-pay-token",
				"MSDK_session_id", "openid", "MSDK_session_type", "kp_actoken",
				"MSDK_pf", "desktop_m_qq-2001-android-2001", "MSDK_pfkey", "qq-standin-pfkey");
		assertEquals("QQ", MidasSettings.mAuthProvider);
		assertTrue(MidasSettings.bLoginValid);
		assertEquals(ExampleGameActivity.class.getName(), game(a));
		a.WeChatClick(null);
		idle();
		keys(a, "MSDK_LoginType", "WECHAT", "MSDK_uin", "WX-STANDIN-OPENID", "MSDK_skey", "wx-standin-access-token",
				"MSDK_session_id", "hy_gameid", "MSDK_session_type", "wc_actoken",
				"MSDK_pf", "desktop_m_wx-2001-android-2001", "MSDK_pfkey", "wx-standin-pfkey");
		assertEquals("WECHAT", MidasSettings.mAuthProvider);
		assertEquals(ExampleGameActivity.class.getName(), game(a));
		// Here flag 2004 comes after a completed WeChat login; bLoginValid stays true and a game
		// starts, unlike in loginFailures.
		WGPlatform.setNextLoginAnswer(ret(2004));
		a.WeChatClick(null);
		idle();
		assertTrue(MidasSettings.bLoginValid);
		assertNotNull(game(a));
	}

	@Test // OnLoginNotify failure flags clear bLoginValid and stop waiting; 2006 logs out and resets the screen
	public void loginFailures()
	{
		MyStartActivityMidas a = launch();
		// Each pass first logs in with QQ to leave the login screen, starts waiting, then injects
		// flag f into a WeChat click.
		for (int f : new int[] { 1001, 2002, 1002, 2004, 1003, 2000, 2001, -2, -3, 2006, 4242 })
		{
			a.QQClick(null);
			idle();
			assertNull(btn(a, "qq_login"));
			a.startWaiting();
			WGPlatform.setNextLoginAnswer(ret(f));
			a.WeChatClick(null);
			idle();
			assertFalse("" + f, MidasSettings.bLoginValid);
			// Only the unknown flag 4242 leaves the waiting dialog up.
			assertEquals("" + f, f == 4242, waiting());
			// Only 2006 resets the platform to None and shows the login buttons again.
			assertEquals("" + f, f == 2006, a.getPlatform() == EPlatform.ePlatform_None);
			assertEquals("" + f, f == 2006, btn(a, "qq_login") != null);
		}
	}

	@Test // OnWakeupNotify 0/3004 log in, 3002 waits, 3001 and others log out and reset the login screen
	public void wakeup()
	{
		MyStartActivityMidas a = launch();
		MSDKLoginCallback cb = new MSDKLoginCallback(a);
		a.QQClick(null);
		idle();
		// Consumes the game started by the QQ login, so later game(a) calls see only new starts.
		game(a);
		for (int f : new int[] { 0, 3004 })
		{
			a.startWaiting();
			cb.OnWakeupNotify(wake(f));
			assertFalse(waiting());
			assertEquals(WeGame.QQPLATID, Channel.platform);
			assertEquals(ExampleGameActivity.class.getName(), game(a));
		}
		a.startWaiting();
		cb.OnWakeupNotify(wake(3002));
		assertFalse(waiting());
		assertTrue(MidasSettings.bLoginValid);
		// 3002 closes the waiting dialog and keeps login, but starts no game.
		assertNull(game(a));
		for (int f : new int[] { 3001, 1 })
		{
			// Logs in again only when the previous pass left the platform at None.
			if (a.getPlatform() == EPlatform.ePlatform_None)
				a.QQClick(null);
			idle();
			assertNull(btn(a, "qq_login"));
			cb.OnWakeupNotify(wake(f));
			assertFalse(MidasSettings.bLoginValid);
			assertEquals(EPlatform.ePlatform_None, a.getPlatform());
			assertNotNull(btn(a, "qq_login"));
		}
	}

	@Test // 3003 different-account dialog blocks logins; its buttons switch user or, failing, log out and restart once / WeChat
	public void diffAccount()
	{
		ActivityController<MyStartActivityMidas> c = build();
		MyStartActivityMidas a = c.get();
		MSDKLoginCallback cb = new MSDKLoginCallback(a);
		a.QQClick(null);
		idle();
		// 3003 raises the different-account dialog, sets bInDiffLoginDlg and starts no game.
		cb.OnWakeupNotify(wake(3003));
		assertTrue(MidasSettings.bInDiffLoginDlg);
		assertNull(game(a));
		// With the dialog open, a failing WeChat answer does not clear bLoginValid.
		WGPlatform.setNextLoginAnswer(ret(1002));
		a.WeChatClick(null);
		idle();
		assertTrue(MidasSettings.bLoginValid);
		// While QQ is still logged in, positive and neutral both close the dialog, keep the QQ
		// platform and leave the activity open.
		for (int b : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEUTRAL })
		{
			cb.OnWakeupNotify(wake(3003));
			ShadowAlertDialog.getLatestAlertDialog().getButton(b).performClick();
			idle();
			assertFalse(MidasSettings.bInDiffLoginDlg);
			assertEquals(EPlatform.ePlatform_QQ, a.getPlatform());
			assertFalse(a.isFinishing());
		}
		// After an MSDK logout, the neutral button falls back to a WeChat login that saves WECHAT
		// and starts the game.
		WGPlatform.WGLogout();
		cb.OnWakeupNotify(wake(3003));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		idle();
		assertEquals(EPlatform.ePlatform_Weixin, a.getPlatform());
		keys(a, "MSDK_LoginType", "WECHAT");
		assertEquals(ExampleGameActivity.class.getName(), game(a));
		// After another logout, the positive button clears bLoginValid and finishes the launcher.
		// The launcher is started again only after destroy, and no game is started.
		WGPlatform.WGLogout();
		cb.OnWakeupNotify(wake(3003));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("异账号提示", String.valueOf(shadowOf(d).getTitle()));
		MidasSettings.bLoginValid = true;
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(MidasSettings.bLoginValid);
		assertTrue(a.isFinishing());
		assertNull(shadowOf(a).getNextStartedActivity());
		c.pause().stop().destroy();
		assertEquals(MyStartActivityMidas.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertNull(game(a));
	}

	@Test // Real-name success (flag 0) logs in again with the record; failure does not
	public void realName()
	{
		MyStartActivityMidas a = launch();
		a.QQClick(null);
		idle();
		// Consumes the login's game start so the next checks see only what the real-name notices
		// cause.
		game(a);
		RealNameAuthRet r = new RealNameAuthRet();
		r.flag = -1;
		new MsdkRealNameAuthCallback().OnRealNameAuthNotify(r);
		idle();
		assertNull(game(a));
		r.flag = 0;
		new MsdkRealNameAuthCallback().OnRealNameAuthNotify(r);
		idle();
		assertEquals(ExampleGameActivity.class.getName(), game(a));
	}
}
