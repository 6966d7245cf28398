/*
 * Robolectric tests of MyBilling driven through the launcher and ExampleGameActivity, with
 * StandInServer answering the SDK's HTTP calls. Each test starts from game(), which waits until
 * settings, IAP gifts and the IP lookup are in, logs in as guest or QQ, and builds the game
 * activity the launcher started. Outcomes are read from three places: the BillingResult gathered
 * in results, the newest UnityPlayer log line, and the request lines StandInServer recorded.
 * APMidasPayAPI keeps the last payment request and takes a preset next answer.
 */
package com.talrator.billing;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.gson.JsonParser;
import com.talrator.TestSupport;
import com.talrator.channels.MidasSettings;
import com.talrator.channels.MyStartActivityMidas;
import com.talrator.channels.SHA;
import com.talrator.common.IAPGiftGetter;
import com.talrator.common.Settings;
import com.talrator.example.ExampleGameActivity;
import com.tencent.midas.api.APMidasPayAPI;
import com.tencent.midas.api.APMidasResponse;
import com.tencent.midas.api.request.APMidasGoodsRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class BillingTest extends TestSupport
{
	/**
	 * pay clears it before each payment, so index 0 holds the answer to the latest one.
	 */
	private final List<BillingResult> results = new ArrayList<>();

	private ExampleGameActivity game(boolean qq) throws Exception
	{
		// Cleared before launching, so that the sent("/iplookup/") wait below matches only this
		// launch's request.
		StandInServer.received.clear();
		MyStartActivityMidas launcher = launch();
		// waitFor gives up silently after about five seconds (100 rounds of 50 ms), so a timeout
		// shows up only as a later assertion failure.
		waitFor(() -> Settings.Instance.isJsonRead() && !Settings.Instance.getIAPGiftDatas().isEmpty() && sent("/iplookup/"));
		if (qq) launcher.QQClick(null); else launcher.noSessionClick(null);
		idle();
		return startedGame(launcher);
	}

	private BillingResult pay(Activity game, String index)
	{
		results.clear();
		// A null return means no answer yet, as in invalidLogin, where the answer waits for a
		// dialog button.
		MyBilling.doBilling(game, index, new ChinaBillingPayCallback(results::add));
		idle();
		return results.isEmpty() ? null : results.get(0);
	}

	private static boolean sent(String... parts)
	{
		synchronized (StandInServer.received)
		{
			for (String line : StandInServer.received)
			{
				// A line matches only when it holds every part, so sent("a", "b") needs both in
				// one request line.
				boolean all = true;
				for (String p : parts) all &= line.contains(p);
				if (all) return true;
			}
		}
		return false;
	}

	private static String unity()
	{
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("UnityPlayer");
		// Throws when nothing was logged under UnityPlayer, which fails the test instead of
		// returning null.
		return logs.get(logs.size() - 1).msg;
	}

	private static String request(APMidasGoodsRequest r)
	{
		// Joining the login fields in a fixed order lets one assertEquals check them all, e.g.
		// "guest|skey|hy_gameid|...".
		return String.join("|", r.openId, r.openKey, r.sessionId, r.sessionType, r.pf, r.pfKey, r.offerId);
	}

	private static String started(Activity a)
	{
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	@Test // Guest pays through Unity with the server's points loaded before the game; result to Unity and server
	public void guestPaysThroughUnity() throws Exception
	{
		ExampleGameActivity game = game(false);
		// Indexes 1 and 2 are enabled billing points; 3 and 9 are absent or disabled.
		assertTrue(MyBilling.isBillingIndexEnabled("1") && MyBilling.isBillingIndexEnabled("2"));
		assertFalse(MyBilling.isBillingIndexEnabled("3") || MyBilling.isBillingIndexEnabled("9"));
		assertEquals("30", MyBilling.getPriceForBillingIndex("2"));
		assertEquals(330, MyBilling.getAmountForBillingIndex("2"));
		assertEquals("10", MyBilling.getNormalDiscountForBillingIndex("2"));
		StandInServer.received.clear();
		MyBilling.doBillingUnity(game, "2", "Shop", "OnPay");
		idle();
		APMidasGoodsRequest r = (APMidasGoodsRequest) APMidasPayAPI.lastRequest;
		assertEquals("guest|skey|hy_gameid|st_dummy|huyu_m-2001-android|pfKey|" + MidasSettings.midasAppId, request(r));
		// payitem is billing id, price and count: index 2 with price "30" gives "002*300*1", the
		// price scaled by ten.
		assertTrue(r.prodcutId, r.prodcutId.contains("payitem=002*300*1"));
		assertTrue(r.prodcutId.contains("goodsmeta=330 gems*330 gems"));
		assertTrue(r.prodcutId.contains("sig=" + new SHA().Digest("002002*300*11330 gems*330 gems" + MidasSettings.midasappKey)));
		// With no preset answer, APMidasPayAPI's default comes back as result code 3. It reaches
		// Unity as this JSON and the server as "result_code":"3".
		assertEquals("Shop.OnPay: {\"result_code\":3,\"billing_index\":\"2\",\"code\":\"2\",\"desc\":\"cancelled\"}", unity());
		// The result is posted in the background; waitFor only waits, so the assertTrue after it
		// is the real check.
		waitFor(() -> sent("POST events.test.example/event/billingresult", "\"result_code\":\"3\"", "\"billing_index\":\"2\""));
		assertTrue(sent("POST events.test.example/event/billingresult", "\"result_code\":\"3\""));
	}

	@Test // A QQ login pays with MSDK's pf and pf key; points loaded after initializeApp reach the biller
	public void qqPaysPointLoadedLater() throws Exception
	{
		ExampleGameActivity game = game(true);
		Settings.Instance.loadJSONValues(JsonParser.parseString("{\"settings\":{\"billing_points\":[{\"billing_index\":\"4\","
				+ "\"enabled\":true,\"price\":\"12\",\"china_mobile_billing_id\":\"004\"}]}}").getAsJsonObject());
		assertTrue(MyBilling.isBillingIndexEnabled("4"));
		assertEquals(3, pay(game, "4").getResultCode());
		APMidasGoodsRequest r = (APMidasGoodsRequest) APMidasPayAPI.lastRequest;
		assertEquals("QQ-STANDIN-OPENID|qq-standin-pay-token|openid|kp_actoken|desktop_m_qq-2001-android-2001|qq-standin-pfkey|"
				+ MidasSettings.midasAppId, request(r));
		// Price "12" of index 4 scales by ten to 120, as price 30 did to 300.
		assertTrue(r.prodcutId, r.prodcutId.contains("payitem=004*120*1"));
	}

	@Test // Login no longer valid: a dialog whose button answers 3 and logs out
	public void invalidLogin() throws Exception
	{
		ExampleGameActivity game = game(false);
		// Clearing the flag after login makes doBilling show the dialog instead of paying, so pay
		// returns null.
		MidasSettings.bLoginValid = false;
		assertNull(pay(game, "1"));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您的登录票据已失效", shadowOf(d).getTitle().toString());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(3, results.get(0).getResultCode());
		assertNull(APMidasPayAPI.lastRequest);
		assertEquals(MyStartActivityMidas.class.getName(), started(game));
		assertNull(MyBilling.getCurrentUserInfo());
	}

	@Test // An unknown billing point or no network answers 2 without paying
	public void failsBeforePaying() throws Exception
	{
		ExampleGameActivity game = game(false);
		BillingResult r = pay(game, "9");
		assertEquals(2, r.getResultCode());
		assertTrue(r.getDesc(), r.getDesc().contains("'9'"));
		// A disconnected Wi-Fi network as the active one makes the next payment fail with 2 before
		// any Midas request.
		shadowOf(game.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		r = pay(game, "1");
		assertEquals(2, r.getResultCode());
		assertEquals("网路有问题", r.getDesc());
		assertNull(APMidasPayAPI.lastRequest);
	}

	@Test // ChinaBillingPayCallback maps each Midas answer; need-login answers 3 and logs out
	public void midasAnswers() throws Exception
	{
		ExampleGameActivity game = game(true);
		// Rows are Midas resultCode, payState and expected result: only 0/0 gives 1, 0/1 and 2/0
		// give 3, and the other listed pairs give 2.
		int[][] cases = { { -1, 0, 2 }, { 0, 0, 1 }, { 0, 1, 3 }, { 0, 2, 2 }, { 2, 0, 3 }, { 3, 0, 2 }, { 7, 0, 2 } };
		for (int[] c : cases)
		{
			APMidasResponse a = new APMidasResponse();
			a.resultCode = c[0];
			a.payState = c[1];
			APMidasPayAPI.setNextAnswer(a);
			// The message names the row, e.g. "0/1", so a failure shows which Midas answer mapped
			// wrongly.
			assertEquals(c[0] + "/" + c[1], c[2], pay(game, "1").getResultCode());
		}
		APMidasPayAPI.setNextNeedLogin();
		BillingResult r = pay(game, "1");
		assertEquals(3, r.getResultCode());
		assertEquals("1", r.getBillingIndex());
		assertFalse(MidasSettings.bLoginValid);
		assertEquals(MyStartActivityMidas.class.getName(), started(game));
	}

	@Test // The launcher's gift download answers the MyBilling gift queries; a bad answer keeps them
	public void iapGifts() throws Exception
	{
		game(false);
		assertEquals(10, MyBilling.getIAPGiftAmountForBillingIndex("1"));
		assertTrue(MyBilling.isIAPGiftEnabledForBillingIndex("1"));
		assertFalse(MyBilling.isIAPGiftEnabledForBillingIndex("2") || MyBilling.isIAPGiftEnabledForBillingIndex("9"));
		assertEquals("10 gems extra for one hour", MyBilling.getIAPGiftText("1"));
		long left = MyBilling.getIAPGiftRemainingTimeForBillingIndex("1");
		// The gift runs one hour, so the remaining seconds lie in (0, 3600].
		assertTrue(left > 0 && left <= 3600);
		assertFalse(MyBilling.isIAPGiftDialogShownForBillingIndex("1"));
		MyBilling.setIAPGiftDialogShownForBillingIndex("1", true);
		assertTrue(MyBilling.isIAPGiftDialogShownForBillingIndex("1"));
		StandInServer.received.clear();
		// waitFor watches for the sdkerror report that names IAPGift, which follows the failed
		// parse of this body.
		StandInServer.answerNext(200, "not json");
		new IAPGiftGetter().startDownloadingJSON();
		waitFor(() -> sent("event/sdkerror", "IAPGift"));
		assertTrue(sent("POST events.test.example/event/iapgift"));
		assertEquals(10, MyBilling.getIAPGiftAmountForBillingIndex("1"));
	}

	@Test // Exit dialog with the location's texts; no answers "0", yes logs out, answers "1" and finishes
	public void exit() throws Exception
	{
		ExampleGameActivity game = game(false);
		// Expected texts come from the selected location's table, so no location's wording is
		// fixed here.
		Map<String, String> t = Settings.Instance.getLocalisedTexts();
		MyBilling.exitUnity(game, "Menu", "OnExit");
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(t.get("exit_dialog_title"), shadowOf(d).getTitle().toString());
		assertEquals(t.get("exit_dialog_text"), shadowOf(d).getMessage().toString());
		assertEquals(t.get("dialog_no"), d.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals("Menu.OnExit: 0", unity());
		assertFalse(game.isFinishing());
		MyBilling.exitUnity(game, "Menu", "OnExit");
		d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(t.get("dialog_yes"), d.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("Menu.OnExit: 1", unity());
		assertTrue(game.isFinishing());
		assertFalse(MidasSettings.bLoginValid);
		assertNull(MyBilling.getCurrentUserInfo());
	}

	@Test // More games opens the portal, restart reaches the channel, the small queries answer
	public void moreGamesRestartQueries() throws Exception
	{
		ExampleGameActivity game = game(false);
		MyBilling.viewMoreGames(game);
		Intent i = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("http://www.games-portal.example", i.getDataString());
		MyBilling.doLogout();
		assertNull(MyBilling.getCurrentUserInfo());
		MyBilling.onRestart(game);
		// onRestart logs in again through the channel, as the guest user info returning after
		// doLogout shows.
		assertTrue(MyBilling.getCurrentUserInfo().contains("GUEST-guest"));
		assertEquals(2, MyBilling.isMusicEnabled());
		assertTrue(MyBilling.isCMCCTestingPassed());
		assertEquals("TEST", MyBilling.getOperatorID());
		assertTrue(MyBilling.isShowLogoutButton());
		MyBilling.onGameEventPauseGame();
		// Pausing is game event 1, logged by the biller and under the MYSDK tag.
		assertTrue(ShadowLog.getLogsForTag("MySDK Billing Java").stream().anyMatch(l -> l.msg.equals("Biller game event 1")));
		assertTrue(ShadowLog.getLogsForTag("MYSDK").stream().anyMatch(l -> l.msg.endsWith("GameEventID 1")));
	}
}
