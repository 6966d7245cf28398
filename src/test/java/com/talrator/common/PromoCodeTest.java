/*
 * Robolectric tests of PromoCodeSystem against StandInServer, whose received list holds each
 * request text and whose answerNext sets the next reply. game() starts a guest game and waits for
 * its startup requests. check clears the results, asks for one code and waits for the first
 * result. The dialog helpers read the latest AlertDialog's title and view. Results are collected
 * in got through method references passed as callbacks.
 */
package com.talrator.common;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import com.talrator.TestSupport;
import com.talrator.common.PromoCodeSystem.PromoCodeResult;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PromoCodeTest extends TestSupport
{
	/**
	 * Filled by the callbacks; cleared before each check so index 0 is the newest result.
	 */
	private final List<PromoCodeResult> got = new ArrayList<>();

	public static Activity game() throws Exception
	{
		int n = StandInServer.received.size();
		Activity a = startGameAsGuest();
		// Waits for at least three requests beyond those already received, so later counts start
		// after startup traffic.
		waitFor(() -> StandInServer.received.size() >= n + 3);
		return a;
	}

	private PromoCodeResult check(PromoCodeSystem p, String code) throws Exception
	{
		got.clear();
		p.checkPromoCode(code, got::add);
		// The answer comes back asynchronously, so this polls until the callback has added a
		// result.
		waitFor(() -> !got.isEmpty());
		return got.get(0);
	}

	private static AlertDialog typeAndOk(String code)
	{
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Promo code", title());
		((EditText) shadowOf(d).getView()).setText(code);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// The dialog now latest is the one the OK click brought up, which is the progress dialog.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * Narrows to ShadowAlertDialog so getView and getTitle are available; the name hides the
	 * generic shadowOf.
	 */
	private static ShadowAlertDialog shadowOf(AlertDialog d)
	{
		return org.robolectric.Shadows.shadowOf(d);
	}

	private static String title()
	{
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
	}

	private static String text()
	{
		return ((TextView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getText().toString();
	}

	// The game checks codes at the server; rewards or its error reach the callback.
	@Test
	public void serverAnswer() throws Exception
	{
		PromoCodeSystem p = new PromoCodeSystem(game());
		PromoCodeResult r = check(p, "WELCOME");
		// Success carries an empty error message; WELCOME brings two rewards.
		assertEquals("", r.getError_message());
		assertEquals(2, r.getRewards().length);
		assertEquals("coins", r.getRewards()[0].getType());
		assertEquals(100, r.getRewards()[0].getAmount());
		assertEquals(5, r.getRewards()[1].getAmount());
		assertEquals("over", check(p, "SPRING").getError_message());
		// An unknown code comes back with no rewards and the error "invalid".
		assertEquals(0, check(p, "NOSUCH").getRewards().length);
		assertEquals("invalid", got.get(0).getError_message());
	}

	// Empty, used on this device and a failing local check end at once without the server.
	@Test
	public void localEnds() throws Exception
	{
		Activity a = game();
		// Marks SPRING used: the confirmation goes to the server and the code is stored locally as
		// "SPRING;".
		PromoCodeSystem.setPromoCodeUsedUnity(a, "SPRING");
		waitFor(() -> StandInServer.received.stream().anyMatch(s -> s.contains("\"SPRING\"") && s.contains("\"activation_confirm\":\"true\"")));
		File f = new File(a.getFilesDir(), "usedpromocodes");
		assertEquals("SPRING;", new String(Files.readAllBytes(f.toPath())));
		int n = StandInServer.received.size();
		PromoCodeSystem p = new PromoCodeSystem(a);
		got.clear();
		p.checkPromoCode("", got::add);
		p.checkPromoCode("SPRING", got::add);
		// Replacing the file with a directory makes the local read fail, which yields "localfail".
		f.delete();
		f.mkdir();
		p.checkPromoCode("WELCOME", got::add);
		// All three results are present with no wait, so these cases finish within the call.
		assertEquals(3, got.size());
		assertEquals("empty", got.get(0).getError_message());
		assertEquals("used", got.get(1).getError_message());
		assertEquals("localfail", got.get(2).getError_message());
		// Leaves time for any stray request before checking that none reached the server.
		Thread.sleep(200);
		assertEquals(n, StandInServer.received.size());
	}

	// Unity's default dialog: OK checks the code, progress shows, the outcome shows localised, Unity gets the JSON.
	@Test
	public void unityDialog() throws Exception
	{
		Activity a = game();
		PromoCodeSystem.showDefaultDialogUnity(a, "Obj", "OnPromo");
		idle();
		AlertDialog progress;
		// The progress dialog is read inside a block holding the StandInServer class monitor.
		synchronized (StandInServer.class)
		{
			progress = typeAndOk("LIMITED");
			assertEquals("Checking promo code…", title());
		}
		waitFor(() -> !ShadowLog.getLogsForTag("UnityPlayer").isEmpty());
		// Unity gets the code, the error and an empty rewards array as one JSON string.
		assertEquals("Obj.OnPromo: {\"promo_code\":\"LIMITED\",\"error_message\":\"maxreached\",\"rewards\":[]}",
				ShadowLog.getLogsForTag("UnityPlayer").get(0).msg);
		assertFalse(progress.isShowing());
		assertEquals("Promo code not accepted", title());
		assertEquals(Settings.Instance.getLocalisedTexts().get("promocode_dialog_error_maxreached_text"), text());
	}

	// Rule: an empty error message with no rewards is a success; cancel during the check ends cancelled.
	@Test
	public void dialogSuccessAndCancel() throws Exception
	{
		PromoCodeSystem p = new PromoCodeSystem(game());
		p.showDefaultDialog(got::add);
		idle();
		// The empty error with empty rewards counts as success and shows the accepted dialog.
		StandInServer.answerNext(200, "{\"promo_code\":\"X\",\"error_message\":\"\",\"rewards\":[]}");
		typeAndOk("X");
		waitFor(() -> !got.isEmpty());
		assertEquals("Promo code accepted", title());
		assertEquals(Settings.Instance.getLocalisedTexts().get("promocode_dialog_success_text"), text());
		got.clear();
		p.showDefaultDialog(got::add);
		idle();
		AlertDialog progress;
		synchronized (StandInServer.class)
		{
			progress = typeAndOk("WELCOME");
			// Pressing the negative button on the progress dialog ends the check with "cancel" and
			// brings up the cancel message.
			progress.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			idle();
		}
		waitFor(() -> !got.isEmpty());
		assertEquals("cancel", got.get(0).getError_message());
		assertFalse(progress.isShowing());
		assertEquals("Promo code", title());
		assertEquals(Settings.Instance.getLocalisedTexts().get("promocode_dialog_cancel_text"), text());
	}
}
