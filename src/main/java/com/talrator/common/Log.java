package com.talrator.common;

/**
 * The SDK's own log front. Every call goes to android.util.Log, but only while LOG is on;
 * Settings switches it from the manifest's show_logs value.
 */
public class Log
{
	public static boolean LOG = false;

	public static void i(String tag, String msg)
	{
		if (LOG)
		{
			android.util.Log.i(tag, msg);
		}
	}

	public static void e(String tag, String msg)
	{
		if (LOG)
		{
			android.util.Log.e(tag, msg);
		}
	}

	public static void w(String tag, String msg)
	{
		if (LOG)
		{
			android.util.Log.w(tag, msg);
		}
	}

	public static void d(String tag, String msg)
	{
		if (LOG)
		{
			android.util.Log.d(tag, msg);
		}
	}
}
