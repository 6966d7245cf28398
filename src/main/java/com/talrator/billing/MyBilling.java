/*
 * Static facade that the host app and Unity scripts call. applicationHeater creates one Biller and
 * one Channel and warms both with the Application, and initializeApp registers them in Settings
 * and initializes them with the main activity. Later calls forward to the biller, the channel or
 * both. The two static fields are shared by every caller, so applicationHeater must run before
 * initializeApp, and initializeApp before the forwarding methods. Activity callbacks become
 * integer lifecycle codes that both components switch on, and the Unity variants turn results into
 * strings sent back through UnitySendMessage.
 */
package com.talrator.billing;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.talrator.channels.AbstractChannel;
import com.talrator.channels.Channel;
import com.talrator.common.Consts;
import com.talrator.common.Settings;
import com.talrator.services.utils;
import com.unity3d.player.UnityPlayer;

public class MyBilling
{
	/**
	 * Set only by applicationHeater; package-visible, unlike channel.
	 */
	static AbstractBiller biller;
	private static AbstractChannel channel;
	/**
	 * Constructing both components here is what lets initializeApp's null check pass; the channel
	 * is warmed before the biller.
	 */
	public static void applicationHeater(Application app)
	{
		biller = new Biller();
		channel = new Channel();
		
		channel.applicationHeater(app);
		biller.applicationHeater(app);
	}
	/**
	 * Throws when applicationHeater has not run. Each component is registered in Settings just
	 * before it is initialized, the channel before the biller. The activity becomes the game main
	 * activity first, so a cross promotion loaded from the server can show in it.
	 */
	public static void initializeApp(Activity activity)
	{
		if(channel == null || biller == null)
			throw new NullPointerException("Channel and/or Biller is not properly initialized. Does the application class properly extend MySDKApplication?");
		
		Settings.Instance.setGameMainActivity(activity);
		Settings.Instance.setChannelSdk(channel);
		channel.initializeChannel(activity);
		
		Settings.Instance.setBiller(biller);
		biller.initialiseFromActivity(activity);
	}
	/**
	 * Forwards straight to the biller, and payCallback receives the outcome; like every forwarder,
	 * it dereferences biller without a check.
	 */
	public static void doBilling(Context context, String billingIndex, ChinaBillingPayCallback payCallback)
	{
		biller.doBilling(context, billingIndex, payCallback);
	}
	public static boolean isBillingIndexEnabled(String billingIndex)
	{
		return biller.isBillingIndexEnabled(billingIndex);
	}
	public static String getPriceForBillingIndex(String billingIndex)
	{
		return biller.getPriceForBillingIndex(billingIndex);
	}
	public static int getAmountForBillingIndex(String billingIndex)
	{
		return biller.getAmountForBillingIndex(billingIndex);
	}
	public static String getNormalDiscountForBillingIndex(String billingIndex)
	{
		return biller.getNormalDiscountForBillingIndex(billingIndex);
	}
	
	public static int getIAPGiftAmountForBillingIndex(String billingIndex)
	{
		return biller.getIAPGiftAmountForBillingIndex(billingIndex);
	}
	public static boolean isIAPGiftEnabledForBillingIndex(String billingIndex)
	{
		return biller.isIAPGiftEnabledForBillingIndex(billingIndex);
	}
	public static String getIAPGiftText(String billingIndex)
	{
		return biller.getIAPGiftText(billingIndex);
	}
	public static long getIAPGiftRemainingTimeForBillingIndex(String billingIndex)
	{
		return biller.getIAPGiftRemainingTimeForBillingIndex(billingIndex);
	}
	public static boolean isIAPGiftDialogShownForBillingIndex(String billingIndex)
	{
		return biller.isIAPGiftDialogShownForBillingIndex(billingIndex);
	}
	public static void setIAPGiftDialogShownForBillingIndex(String billingIndex, boolean giftDialogShown)
	{
		biller.setIAPGiftDialogShownForBillingIndex(billingIndex, giftDialogShown);
	}
	
	/**
	 * Returns an int rather than a boolean, passed through unchanged from the biller.
	 */
	public static int isMusicEnabled()
	{
		return biller.isMusicEnabled();
	}
	/**
	 * The channel is deinitialized, which in Channel logs the user out, only when it reports its
	 * own exit dialog; the biller then runs the exit flow and reports through callback.
	 */
	public static void exit(Context context, TalraTorExitCallback callback)
	{
		if(channel.hasExitDialog()) channel.deinitializeChannel();
		biller.exit(context, callback);
	}

	public static void viewMoreGames(Context context)
	{
		biller.viewMoreGames(context);
	}
	
	public static void viewMoreGames(Context context, Consts.GameStore store)
	{
		biller.viewMoreGames(context, store);
	}
	
	/**
	 * Lifecycle codes shared by both components: 1 create, 2 start, 3 restart, 4 resume, 5 pause,
	 * 6 stop, 7 destroy, 8 new intent, 9 activity result; each forwarder notifies the biller
	 * before the channel.
	 */
	public static void onPause(Context ctx)
    {
    	biller.onActivityLifeCycle(5, ctx);
    	channel.onActivityLifeCycle(5);
    }

    public static void onResume(Context ctx)
    {
    	biller.onActivityLifeCycle(4, ctx);
    	channel.onActivityLifeCycle(4);
    }

    public static void onCreate(Context ctx)
    {
    	biller.onActivityLifeCycle(1, ctx);
    	channel.onActivityLifeCycle(1);
    }

    public static void onDestroy(Context ctx)
    {
    	biller.onActivityLifeCycle(7, ctx);
    	channel.onActivityLifeCycle(7);
    }

    /**
     * Code 8 goes to the Intent overloads of both components instead of a Context.
     */
    public static void onNewIntent(android.content.Intent it)
    {
    	biller.onActivityLifeCycle(8, it);
    	channel.onActivityLifeCycle(8, it);
    }

    public static void onStart(Context ctx)
    {
    	biller.onActivityLifeCycle(2, ctx);
    	channel.onActivityLifeCycle(2);
    }

    public static void onRestart(Context ctx)
    {
    	biller.onActivityLifeCycle(3, ctx);
    	channel.onActivityLifeCycle(3);
    }
    public static void onStop(Context ctx)
    {
    	biller.onActivityLifeCycle(6, ctx);
    	channel.onActivityLifeCycle(6);
    }

    /**
     * Only the channel receives activity results, under code 9, and Channel hands them to
     * WGPlatform.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	channel.onActivityLifeCycle(9, data, requestCode, resultCode);
    }
    
    /**
     * The result's JSON is sent to the method named callback on gameObject. With a non-null
     * context the context is used as an Activity and the message is posted on its UI thread; with
     * a null context it is sent on the thread that delivers the billing result.
     */
    public static void doBillingUnity(final Context context, String billingIndex, final String gameObject, final String callback)
    {
    	IChinaBillingListener listener = new IChinaBillingListener() 
    	{
			@Override
			public void onChinaBillingResult(final BillingResult result)
			{				
				Activity act = (Activity) context;
				if(act != null)
				{
					act.runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							UnityPlayer.UnitySendMessage(gameObject, callback, result.toJSON());
						}
					});
				}
				else
				{
					UnityPlayer.UnitySendMessage(gameObject, callback, result.toJSON());
				}
			}
		};
		
		ChinaBillingPayCallback payCallback = new ChinaBillingPayCallback(listener);
		biller.doBilling(context, billingIndex, payCallback);
    }
	
	/**
	 * Same pattern as doBillingUnity, but routed through exit so the channel's exit-dialog check
	 * still applies; Unity receives "1" on confirm and "0" on cancel.
	 */
	public static void exitUnity(final Context context, final String gameObject, final String callback)
    {
    	ITalraTorExitCallbackListener listener = new ITalraTorExitCallbackListener() 
    	{
			@Override
			public void onConfirmExit() 
			{				
				Activity act = (Activity) context;
				if(act != null)
				{
					act.runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							UnityPlayer.UnitySendMessage(gameObject, callback, "1");
						}
					});
				}
				else
				{
					UnityPlayer.UnitySendMessage(gameObject, callback, "1");
				}
				
			}
			
			@Override
			public void onCancelExit() 
			{
				Activity act = (Activity) context;
				if(act != null)
				{
					act.runOnUiThread(new Runnable()
					{						
						@Override
						public void run()
						{
							UnityPlayer.UnitySendMessage(gameObject, callback, "0");
						}
					});
				}
				else
				{
					UnityPlayer.UnitySendMessage(gameObject, callback, "0");
				}			
			}
		};
		
		TalraTorExitCallback exitCallback = new TalraTorExitCallback(listener);
		exit(context, exitCallback);
    }
	
	/**
	 * Game event code 1 goes to the biller, then the channel; Channel only logs it.
	 */
	public static void onGameEventPauseGame()
	{
		biller.onGameEvent(1);
		channel.onGameEvent(1);
	}
	
	public static boolean isCMCCTestingPassed()
	{
		return Settings.Instance.isCMCCTestingPassed();
	}
	
	/**
	 * Returns the string form of the operator held in Settings.
	 */
	public static String getOperatorID()
	{
		return Settings.Instance.getOperator().toString();
	}
	public static boolean isShowLogoutButton(){
		return channel.isShowLogoutButton();
	}
	public static void doLogout(){
		channel.doLogout();
	}
	/**
	 * The context is cast to Activity, so callers pass the current activity.
	 */
	public static void doLogout(Context context){
		channel.doLogout((Activity) context);
	}
	
	/**
	 * Uses the channel's own sharing when it reports a share API, which Channel always does, and
	 * otherwise the generic utils share.
	 */
	public static void SharePictureAndText(Context ctx, String desc, String imageAbsolutePath)
	{
		if(channel.hasShareAPI()){
			channel.SharePictureAndText(ctx, desc, imageAbsolutePath);
		}else{
			utils.SharePictureAndText(ctx, desc, imageAbsolutePath);
		}
		
	}
	
	/**
	 * Null until the channel has completed a login, otherwise the channel's JSON summary of the
	 * user.
	 */
	public static String getCurrentUserInfo(){
		return channel.getCurrentUserInfo();
	}
}
