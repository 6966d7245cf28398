package com.talrator.billing;

import com.talrator.common.LogMessageSender;
import com.talrator.common.Settings;

import java.util.ArrayList;

/**
 * Collects the listeners of one billing attempt and hands them its result.
 */
public abstract class AbstractChinaBillingPayCallback
{
	private ArrayList<IChinaBillingListener> listeners = new ArrayList<IChinaBillingListener>();
	
	public AbstractChinaBillingPayCallback(IChinaBillingListener listener)
	{
		listeners.add(listener);
	}
	
	public void addListener(IChinaBillingListener listener)
	{
		listeners.add(listener);
	}
	
	/**
	 * Gives the result to every listener, in the order they were added, then reports it to the
	 * server.
	 */
	public void launchResultReceived(BillingResult result)
	{
		for (IChinaBillingListener listener : listeners)
		{
			listener.onChinaBillingResult(result);
		}
		
		new LogMessageSender("Billing result").execute(Settings.Instance.getBillingResultJSON(result), Settings.Instance.getBillingResultURL());
	}
	
	/**
	 * The payment SDK's callback object for the given billing index.
	 */
	public abstract Object getCallBack(String billingId);
}
