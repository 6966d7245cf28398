package com.talrator;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.talrator.channels.MidasSettings;
import com.talrator.channels.MyStartActivityMidas;
import com.talrator.common.Settings;
import com.talrator.example.ExampleGameActivity;
import com.tencent.midas.api.APMidasPayAPI;
import com.tencent.msdk.api.WGPlatform;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.robolectric.Robolectric;

import standin.StandInServer;

/**
 * Base of the tests: the SDK's process-wide state is reset before each test (Robolectric makes a new
 * Application for each, but keeps the SDK's statics), and the stand-in server runs.
 */
public abstract class TestSupport
{
	@Before
	public void resetSdk() throws Exception
	{
		StandInServer.start();
		Settings.Instance = null;
		MidasSettings.Instance = null;
		MidasSettings.bLoginValid = false;
		MidasSettings.bInDiffLoginDlg = false;
		MidasSettings.mAuthProvider = null;
		WGPlatform.reset();
		APMidasPayAPI.reset();
	}

	/** Runs the main looper until the condition holds, for work done on background threads. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException
	{
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++)
		{
			Thread.sleep(50);
			idle();
		}
	}

	public static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The launcher as Android starts it. */
	public static MyStartActivityMidas launch()
	{
		return Robolectric.buildActivity(MyStartActivityMidas.class).setup().get();
	}

	/** Guest login on the launcher, then the game activity that the SDK starts one second later. */
	public static ExampleGameActivity startGameAsGuest()
	{
		MyStartActivityMidas launcher = launch();
		launcher.noSessionClick(null);
		return startedGame(launcher);
	}

	/** The game activity that the launcher started, created as Android would. */
	public static ExampleGameActivity startedGame(MyStartActivityMidas launcher)
	{
		idle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Intent next = shadowOf(launcher).getNextStartedActivity();
		return Robolectric.buildActivity(ExampleGameActivity.class, next).setup().get();
	}
}
