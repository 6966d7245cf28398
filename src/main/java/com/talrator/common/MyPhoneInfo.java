package com.talrator.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.google.gson.Gson;

/**
 * Device facts for the start-up log, and the connectivity checks.
 */
public class MyPhoneInfo
{
	private String model;
	private String manufacturer;
	private String release;
	private int sdk;

	public MyPhoneInfo()
	{
		model = Build.MODEL;
		manufacturer = Build.MANUFACTURER;
		release = Build.VERSION.RELEASE;
		sdk = Build.VERSION.SDK_INT;
	}

	/**
	 * For example {"model":"Pixel","manufacturer":"Google","release":"15","sdk":35}.
	 */
	public String toJSON()
	{
		return new Gson().toJson(this);
	}

	/**
	 * True when the active network is connected.
	 */
	public static boolean hasInternetConnection(Context context)
	{
		NetworkInfo info = getActiveNetwork(context);
		return info != null && info.isConnected();
	}

	/**
	 * True when the active network is connected and is Wi-Fi, Ethernet, or a mobile network of
	 * 3G speed or better.
	 */
	public static boolean hasFastInternetConnection(Context context)
	{
		NetworkInfo info = getActiveNetwork(context);
		if (info == null || !info.isConnected())
		{
			return false;
		}

		switch (info.getType())
		{
			case ConnectivityManager.TYPE_WIFI:
			case ConnectivityManager.TYPE_ETHERNET:
				return true;
			case ConnectivityManager.TYPE_MOBILE:
				switch (info.getSubtype())
				{
					case TelephonyManager.NETWORK_TYPE_UNKNOWN:
					case TelephonyManager.NETWORK_TYPE_GPRS:
					case TelephonyManager.NETWORK_TYPE_EDGE:
					case TelephonyManager.NETWORK_TYPE_CDMA:
					case TelephonyManager.NETWORK_TYPE_1xRTT:
					case TelephonyManager.NETWORK_TYPE_IDEN:
					case TelephonyManager.NETWORK_TYPE_GSM:
						return false;
					default:
						return true;
				}
			default:
				return false;
		}
	}

	private static NetworkInfo getActiveNetwork(Context context)
	{
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm.getActiveNetworkInfo();
	}
}
