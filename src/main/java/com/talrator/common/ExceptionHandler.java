package com.talrator.common;

import com.google.gson.Gson;

import java.util.HashMap;

/**
 * Logs caught exceptions and, when asked and allowed by Settings, reports them to the error URL.
 */
public class ExceptionHandler
{
	/**
	 * Logs the exception with its stack trace. When send is true and Settings allows it, the
	 * exception is also posted to Settings' error URL through LogMessageSender. Exceptions that
	 * LogMessageSender reports itself are never sent, so an unreachable error URL cannot loop.
	 */
	public static void HandleException(String cls, String method, Exception ex, boolean send)
	{
		String stack = android.util.Log.getStackTraceString(ex);
		Log.e("MySDK Common Java", "Exception in " + cls + "." + method + ": " + ex.getMessage() + "\n" + stack);

		if (!send || LogMessageSender.class.getName().equals(cls))
		{
			return;
		}
		if (Settings.Instance == null || !Settings.Instance.sendExceptions())
		{
			return;
		}

		try
		{
			HashMap<String, String> error = new HashMap<String, String>();
			error.put("class", cls);
			error.put("method", method);
			error.put("message", ex.getMessage());
			error.put("stack", stack);
			error.put(Settings.JSON_KEY_APP_ID, Settings.Instance.getAppID());
			error.put("installation_long", Settings.Instance.getInstallationID());

			String json = new Gson().toJson(error);
			new LogMessageSender("Exception").execute(json, Settings.Instance.getErrorURL());
		}
		catch (Exception sendEx)
		{
			// A failure to start the report is only logged, never reported again.
			Log.e("MySDK Common Java", "Unable to send exception report: " + android.util.Log.getStackTraceString(sendEx));
		}
	}
}
