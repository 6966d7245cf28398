package com.talrator.billing;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.talrator.common.Consts;
import com.talrator.common.Settings;
import com.talrator.common.SettingsData;

/**
 * What MyBilling and Settings need from a biller. The IAP gift queries read the gifts kept in
 * Settings, so they are the same for every biller.
 */
public abstract class AbstractBiller
{
	public abstract void applicationHeater(Application app);
	public abstract void initialiseFromActivity(Activity activity);
	public abstract void doBilling(Context context, String billingIndex, AbstractChinaBillingPayCallback payCallback);
	
	/**
	 * Adds or replaces the billing point received from the server.
	 */
	public abstract void UpdateBillingPoint(SettingsData.BillingPoint billingPoint);
	public abstract boolean isBillingIndexEnabled(String billingIndex);
	public abstract String getPriceForBillingIndex(String billingIndex);
	public abstract int getAmountForBillingIndex(String billingIndex);
	public abstract String getNormalDiscountForBillingIndex(String billingIndex);
	
	public abstract int isMusicEnabled();
	public abstract void exit(Context context, TalraTorExitCallback callback);
	public abstract void viewMoreGames(Context context);
	public abstract void viewMoreGames(Context context, Consts.GameStore store);
	
	/**
	 * Life cycle codes as in MyBilling: 1 create, 2 start, 3 restart, 4 resume, 5 pause, 6 stop,
	 * 7 destroy, 8 new intent.
	 */
	public abstract void onActivityLifeCycle(int lifeCycle, Context ctx);
	public abstract void onActivityLifeCycle(int lifeCycle, Intent intent);
	public abstract void onGameEvent(int gameEvent);
	
	public int getIAPGiftAmountForBillingIndex(String billingIndex)
	{
		IAPGiftData gift = Settings.Instance.getIAPGiftDatas().get(billingIndex);
		return gift != null ? gift.getAmount() : 0;
	}
	
	public boolean isIAPGiftEnabledForBillingIndex(String billingIndex)
	{
		IAPGiftData gift = Settings.Instance.getIAPGiftDatas().get(billingIndex);
		return gift != null && gift.isEnabled();
	}
	
	public String getIAPGiftText(String billingIndex)
	{
		IAPGiftData gift = Settings.Instance.getIAPGiftDatas().get(billingIndex);
		return gift != null ? gift.getGiftText() : null;
	}
	
	/**
	 * Seconds left for the gift, counted down since it was received.
	 */
	public long getIAPGiftRemainingTimeForBillingIndex(String billingIndex)
	{
		IAPGiftData gift = Settings.Instance.getIAPGiftDatas().get(billingIndex);
		return gift != null ? gift.getRemainingTime() : 0;
	}
	
	public boolean isIAPGiftDialogShownForBillingIndex(String billingIndex)
	{
		IAPGiftData gift = Settings.Instance.getIAPGiftDatas().get(billingIndex);
		return gift != null && gift.isGiftDialogShown();
	}
	
	public void setIAPGiftDialogShownForBillingIndex(String billingIndex, boolean giftDialogShown)
	{
		IAPGiftData gift = Settings.Instance.getIAPGiftDatas().get(billingIndex);
		if (gift != null)
		{
			gift.setGiftDialogShown(giftDialogShown);
		}
	}
}
