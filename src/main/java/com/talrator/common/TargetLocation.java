package com.talrator.common;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.HashMap;

/**
 * One target location: its server base URLs, its HNI table with the default operator, and its
 * localised texts. The URLs end in "/", because Settings appends paths without a leading slash.
 */
public class TargetLocation
{
	private String name;
	private String baseUrl;
	private String socialUrl;
	private String wordsUrl;
	private HashMap<String, Consts.Operators> hnis;
	private Consts.Operators defaultOperator;
	private HashMap<String, String> texts;

	public TargetLocation(String name, String baseUrl, String socialUrl, String wordsUrl, HashMap<String, Consts.Operators> hnis, Consts.Operators defaultOperator, HashMap<String, String> texts)
	{
		this.name = name;
		this.baseUrl = baseUrl;
		this.socialUrl = socialUrl;
		this.wordsUrl = wordsUrl;
		this.hnis = hnis;
		this.defaultOperator = defaultOperator;
		this.texts = texts;
	}

	public String getBaseUrl()
	{
		return baseUrl;
	}

	public String getSocialUrl()
	{
		return socialUrl;
	}

	public String getWordsUrl()
	{
		return wordsUrl;
	}

	/**
	 * Null for a location built without texts.
	 */
	public HashMap<String, String> getTexts()
	{
		return texts;
	}

	/**
	 * Maps the SIM's HNI (MCC + MNC) through this location's table. Without a table, or for an
	 * empty or unknown HNI, the location's default operator is returned.
	 */
	public Consts.Operators solveOperator(Context context)
	{
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String hni = tm.getSimOperator();
		Log.i("MySDK Common Java", "Target location " + name + ": SIM operator HNI is '" + hni + "'");

		if (hnis != null && hni != null && hnis.containsKey(hni))
		{
			return hnis.get(hni);
		}
		return defaultOperator;
	}
}
