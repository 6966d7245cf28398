/*
 * The interface a payment SDK wrapper implements for the biller: set-up and tear-down, two forms
 * of doBilling, the exit and more-games flows, the billing point map, and pause and resume.
 */
package com.talrator.billing;

import android.app.Activity;
import android.content.Context;

import com.talrator.common.Consts;

import java.util.HashMap;

/**
 * A payment SDK wrapped for the biller.
 */
public interface IBillingWrapper
{
	void initializeApp(Activity activity);
	void deinitializeBilling();
	void doBilling(Context context, String billingIndex, AbstractChinaBillingPayCallback payCallback);
	/**
	 * Besides the billing index and callback, this form takes useSMS and isRepeated flags.
	 */
	void doBilling(Context context, boolean useSMS, boolean isRepeated, String billingIndex, AbstractChinaBillingPayCallback payCallback);
	int isMusicEnabled();
	void exit(Context context, TalraTorExitCallback callback);
	void viewMoreGames(Context context);
	void viewMoreGames(Context context, Consts.GameStore provider);
	/**
	 * Biller calls this after every billing point update and passes its whole map.
	 */
	void setBillingPoints(HashMap<String, BillingPoint> billingPoints);
	BillingPoint getBillingPoint(String index);
	void onPause(Context ctx);
	void onResume(Context ctx);
}
