package com.talrator.billing;

/**
 * Carries the exit listener to the biller's exit flow.
 */
public class TalraTorExitCallback
{
	private ITalraTorExitCallbackListener listener;
	
	public TalraTorExitCallback(ITalraTorExitCallbackListener listener)
	{
		this.listener = listener;
	}
	
	public ITalraTorExitCallbackListener getTalraTorCallback()
	{
		return listener;
	}
}
