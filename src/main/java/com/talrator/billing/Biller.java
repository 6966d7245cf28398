/*
 * Keeps the billing points received so far in a map keyed by billing index, and answers the
 * enabled, price, amount and discount queries from that map. Everything else is delegated to a
 * single BillingWrapperTencent. After each UpdateBillingPoint the whole map is handed to the
 * wrapper again. An unknown index answers false, null or 0.
 */
package com.talrator.billing;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.talrator.common.Consts;
import com.talrator.common.Log;
import com.talrator.common.SettingsData;

import java.util.HashMap;

/**
 * The biller over Tencent Midas. It keeps the billing points received from the server and hands
 * them to the wrapper.
 */
public class Biller extends AbstractBiller
{
	private BillingWrapperTencent wrapper = new BillingWrapperTencent();
	private HashMap<String, BillingPoint> billingPoints = new HashMap<String, BillingPoint>();
	
	@Override
	public void applicationHeater(Application app)
	{
		Log.i("MySDK Billing Java", "Biller applicationHeater called.");
	}
	
	@Override
	public void initialiseFromActivity(Activity activity)
	{
		// Midas set-up needs an Activity, so it happens here rather than in applicationHeater,
		// which only logs.
		wrapper.initializeApp(activity);
	}
	
	@Override
	public void doBilling(Context context, String billingIndex, AbstractChinaBillingPayCallback payCallback)
	{
		wrapper.doBilling(context, billingIndex, payCallback);
	}
	
	@Override
	public void UpdateBillingPoint(SettingsData.BillingPoint sbp)
	{
		// A point whose index is already in the map replaces the earlier one.
		billingPoints.put(sbp.getBilling_index(), sbp);
		wrapper.setBillingPoints(billingPoints);
	}
	
	@Override
	public boolean isBillingIndexEnabled(String billingIndex)
	{
		BillingPoint bp = billingPoints.get(billingIndex);
		// A missing index counts as disabled, just like a point with enabled false.
		return bp != null && bp.isEnabled();
	}
	
	@Override
	public String getPriceForBillingIndex(String billingIndex)
	{
		BillingPoint bp = billingPoints.get(billingIndex);
		return bp != null ? bp.getPrice() : null;
	}
	
	@Override
	public int getAmountForBillingIndex(String billingIndex)
	{
		BillingPoint bp = billingPoints.get(billingIndex);
		return bp != null ? bp.getAmount() : 0;
	}
	
	@Override
	public String getNormalDiscountForBillingIndex(String billingIndex)
	{
		BillingPoint bp = billingPoints.get(billingIndex);
		return bp != null ? bp.getNormal_discount() : null;
	}
	
	@Override
	public int isMusicEnabled()
	{
		return wrapper.isMusicEnabled();
	}
	
	@Override
	public void exit(Context context, TalraTorExitCallback callback)
	{
		wrapper.exit(context, callback);
	}
	
	@Override
	public void viewMoreGames(Context context)
	{
		wrapper.viewMoreGames(context);
	}
	
	@Override
	public void viewMoreGames(Context context, Consts.GameStore store)
	{
		wrapper.viewMoreGames(context, store);
	}
	
	/**
	 * Only resume (4) and pause (5) reach the wrapper.
	 */
	@Override
	public void onActivityLifeCycle(int lifeCycle, Context ctx)
	{
		// Codes follow MyBilling's numbering. Only 4 and 5 do anything, so create, start, restart,
		// stop, destroy and new intent are ignored.
		switch (lifeCycle)
		{
		case 4:
			wrapper.onResume(ctx);
			break;
		case 5:
			wrapper.onPause(ctx);
			break;
		default:
			break;
		}
	}
	
	/**
	 * New-intent events are ignored by this biller.
	 */
	@Override
	public void onActivityLifeCycle(int lifeCycle, Intent intent)
	{
	}
	
	@Override
	public void onGameEvent(int gameEvent)
	{
		Log.i("MySDK Billing Java", "Biller game event " + gameEvent);
	}
}
