/*
 * Drives one launch of the SDK under Robolectric. It calls StandInServer.start(), builds and sets
 * up the launcher activity, then polls the main looper until settings and IAP gifts have arrived
 * or about ten seconds pass. Next it presses the positive button of any open alert and the login
 * button named by the choice property. If the launcher started an activity, that intent builds
 * ExampleGameActivity, and AddLoginListenerUnity is called before CheckLogin.
 */
package com.talrator.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.talrator.channels.MyStartActivityMidas;
import com.talrator.common.Settings;
import com.talrator.services.utils;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import standin.StandInServer;

/**
 * Starts the SDK as a player would: the stand-in server, then the launcher under Robolectric (the
 * Android host here), printing the SDK's log. -Dchoice=guest|qq|wechat presses that login button;
 * the game activity the SDK then starts is created. Run with: mvn -q test -Dtest=Start -Dchoice=guest
 */
@RunWith(RobolectricTestRunner.class)
public class Start
{
	@Test
	public void run() throws Exception
	{
		// Sending ShadowLog to stdout before anything starts makes the SDK's android.util.Log
		// output appear in the test output.
		ShadowLog.stream = System.out;
		StandInServer.start();

		MyStartActivityMidas launcher = Robolectric.buildActivity(MyStartActivityMidas.class).setup().get();
		// Settings and IAP gifts come from the server in the background.
		for (int i = 0; i < 100 && !(Settings.Instance.isJsonRead() && !Settings.Instance.getIAPGiftDatas().isEmpty()); i++)
		{
			// The loop allows at most 100 rounds of 100 ms, so it ends after about ten seconds
			// even if the server never answers. Idling the main looper runs whatever background
			// work posted back to it.
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		System.out.println("== Settings read from the server: " + Settings.Instance.isJsonRead() + ", IAP gifts: " + Settings.Instance.getIAPGiftDatas().keySet());

		// getShownDialogs can list dialogs that were already dismissed, so isShowing filters them
		// out. ProgressDialog is excluded because it is also an AlertDialog but has no positive
		// button.
		for (Dialog dialog : ShadowDialog.getShownDialogs())
		{
			if (dialog.isShowing() && dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog))
			{
				System.out.println("== Pressing the single-player warning's button");
				((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			}
		}

		String choice = System.getProperty("choice", "none");
		// Turns choice into a view id name; for example, "qq" gives "qq_login". Any other value,
		// including the default "none", gives null.
		String button = "guest".equals(choice) ? "guest_login" : "qq".equals(choice) ? "qq_login" : "wechat".equals(choice) ? "wechat_login" : null;
		if (button == null)
		{
			System.out.println("== No login choice given (-Dchoice=guest|qq|wechat): the launcher stays on its login screen.");
			return;
		}
		System.out.println("== Pressing the " + choice + " button");
		// The id is looked up by name at run time, so the launcher's layout must define it;
		// otherwise findViewById returns null and performClick throws.
		launcher.findViewById(launcher.getResources().getIdentifier(button, "id", launcher.getPackageName())).performClick();
		// Advances the looper's clock by two seconds so that posts delayed up to that long also
		// run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

		// Returns the intent the launcher passed to startActivity, or null when it started
		// nothing.
		Intent next = shadowOf(launcher).getNextStartedActivity();
		System.out.println("== The SDK starts: " + (next == null ? "nothing" : next.getComponent().getClassName()));
		if (next != null)
		{
			// Building the activity from the captured intent hands it the SDK's extras. setup runs
			// onCreate through onResume, each of which forwards to MyBilling.
			ExampleGameActivity game = Robolectric.buildActivity(ExampleGameActivity.class, next).setup().get();
			utils.AddLoginListenerUnity("Main", "OnLoginEvent");
			utils.CheckLogin();
			System.out.println("== Game activity created; user info: " + Settings.Instance.getChannelSdk().getCurrentUserInfo());
		}
	}
}
