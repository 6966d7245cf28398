package com.talrator.common;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;

/**
 * Asks the event server for this installation's settings and loads the answer into Settings.
 */
public class StartUp
{
	/**
	 * Posts the activation JSON off the UI thread. A JSON object answer is loaded into
	 * Settings.Instance and saved to the phone on the UI thread; any failure loads nothing.
	 */
	public void getSettings(Context context)
	{
		new SettingsGetter(context).execute(Settings.Instance.toActivationJSON(), Settings.Instance.getActivationURL());
	}

	/**
	 * str[0] is the request body and str[1] the URL. The result is the parsed answer, or null on
	 * any failure.
	 */
	class SettingsGetter extends AsyncTask<String, Void, JsonObject>
	{
		private Context context;

		SettingsGetter(Context context)
		{
			this.context = context;
		}

		protected JsonObject doInBackground(String... str)
		{
			try
			{
				String ask = str[0];
				String url = str[1];

				Log.i("MySDK Common Java", "Ask for settings json: " + ask);
				Log.i("MySDK Common Java", "Ask for settings uri: " + url);

				HttpResponse response = HttpCaller.makeRequest(url, ask);
				int status = response.getStatusLine().getStatusCode();
				if (status != 200)
				{
					throw new IOException("Settings request answered with HTTP status " + status);
				}

				BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
				String line = "";
				StringBuilder responseBuilder = new StringBuilder();
				while ((line = rd.readLine()) != null)
				{
					responseBuilder.append(line).append("\n");
				}

				Log.i("MySDK Common Java", "Settings JSON received from server: " + responseBuilder.toString());

				// getAsJsonObject throws IllegalStateException for an array, a primitive or an
				// empty body, which the catch below reports.
				return JsonParser.parseString(responseBuilder.toString()).getAsJsonObject();
			}
			catch (Exception e)
			{
				Log.e("MySDK Common Java", "FAILURE receiving settings JSON!");
				ExceptionHandler.HandleException(SettingsGetter.class.getName(), "doInBackground", e, true);
			}
			return null;
		}

		@Override
		protected void onPostExecute(JsonObject json)
		{
			if (json == null)
			{
				return;
			}
			Settings.Instance.loadJSONValues(json);
			Settings.Instance.saveToPhone(context);
		}
	}
}
