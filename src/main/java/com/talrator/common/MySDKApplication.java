package com.talrator.common;

import android.app.Application;

import com.talrator.billing.MyBilling;

/**
 * The game's Application class, or the base class of it. It creates the channel and the biller
 * before any activity starts, as MyBilling.initializeApp expects.
 */
public class MySDKApplication extends Application
{
	@Override
	public void onCreate()
	{
		super.onCreate();
		MyBilling.applicationHeater(this);
	}
}
