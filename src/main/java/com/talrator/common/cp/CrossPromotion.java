package com.talrator.common.cp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.talrator.common.ExceptionHandler;
import com.talrator.common.Log;
import com.talrator.common.LogMessageSender;
import com.talrator.common.Settings;
import com.talrator.common.SettingsData;

/**
 * Shows the cross promotion received with the server settings as a dialog over the given
 * activity. Nothing is shown when there is none.
 */
public class CrossPromotion
{
	private Activity activity;
	private SettingsData.Crosspromotion crosspromo;
	private AlertDialog dialog;

	public CrossPromotion(Activity activity)
	{
		this.activity = activity;
		this.crosspromo = Settings.Instance.getCrosspromo();
		if (crosspromo == null)
		{
			Log.i("MySDK Cross-Promotion", "No cross promotion to show.");
			return;
		}

		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				show();
			}
		});
	}

	/**
	 * One button per cross-promotion button, stacked in the order the server sent them.
	 */
	private void show()
	{
		Log.i("MySDK Cross-Promotion", "Showing cross promotion " + crosspromo.getId());
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);

		if (crosspromo.getButtons() != null)
		{
			for (final SettingsData.Button btn : crosspromo.getButtons())
			{
				Button button = new Button(activity);
				button.setText(btn.getText());
				button.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						onButtonPressed(btn);
					}
				});
				layout.addView(button, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			}
		}

		dialog = new AlertDialog.Builder(activity)
			.setTitle(crosspromo.getTitle())
			.setMessage(crosspromo.getText())
			.setView(layout)
			.create();
		dialog.show();
	}

	/**
	 * Sends the press to the server, opens the button's URL and closes the dialog.
	 */
	private void onButtonPressed(SettingsData.Button btn)
	{
		Log.i("MySDK Cross-Promotion", "Button pressed, opening " + btn.getUrl());
		try
		{
			new LogMessageSender("Button press").execute(Settings.Instance.getButtonClickJSON(btn), Settings.Instance.getButtonPressURL());
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(btn.getUrl())));
		}
		catch (Exception ex)
		{
			Log.e("MySDK Cross-Promotion", "Unable to handle button press.");
			ExceptionHandler.HandleException(CrossPromotion.class.getName(), "onButtonPressed", ex, true);
		}
		dialog.dismiss();
	}
}
