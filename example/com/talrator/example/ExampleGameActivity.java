package com.talrator.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.talrator.billing.MyBilling;

/**
 * The game's own activity, as a Unity game has it: it hands itself to the SDK and forwards its
 * life cycle. Named by the game_activity setting in the manifest.
 */
public class ExampleGameActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		MyBilling.initializeApp(this);
		MyBilling.onCreate(this);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		MyBilling.onStart(this);
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		MyBilling.onRestart(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		MyBilling.onResume(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		MyBilling.onPause(this);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		MyBilling.onStop(this);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		MyBilling.onDestroy(this);
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		MyBilling.onNewIntent(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		MyBilling.onActivityResult(requestCode, resultCode, data);
	}
}
