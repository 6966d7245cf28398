package com.talrator.billing;

/**
 * One IAP gift of the server's gift map, e.g.
 * {"enabled":true,"amount":10,"remaining_time":3600,"gift_text":"..."}. remaining_time is in
 * seconds and counts from the moment it was received.
 */
public class IAPGiftData
{
	private boolean enabled;
	private int amount;
	private long remaining_time;
	private String gift_text;
	/**
	 * System.currentTimeMillis() when remaining_time was set.
	 */
	private transient long remaining_time_received;
	private boolean giftDialogShown;
	
	public boolean isEnabled()
	{
		return enabled;
	}
	
	public void setGiftEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}
	
	public int getAmount()
	{
		return amount;
	}
	
	public void setGiftAmount(int amount)
	{
		this.amount = amount;
	}
	
	public String getGiftText()
	{
		return gift_text;
	}
	
	public void setGiftText(String giftText)
	{
		this.gift_text = giftText;
	}
	
	/**
	 * The remaining time in seconds as received, without the count down.
	 */
	public long getJsonReceivedRemainingTime()
	{
		return remaining_time;
	}
	
	/**
	 * Stores the remaining seconds together with the current time.
	 */
	public void setRemainingTime(long remainingTime)
	{
		this.remaining_time = remainingTime;
		this.remaining_time_received = System.currentTimeMillis();
	}
	
	/**
	 * Seconds left: the received remaining time minus the seconds elapsed since it was set, never
	 * below 0.
	 */
	public long getRemainingTime()
	{
		long elapsed = (System.currentTimeMillis() - remaining_time_received) / 1000;
		long remaining = remaining_time - elapsed;
		return remaining > 0 ? remaining : 0;
	}
	
	public boolean isGiftDialogShown()
	{
		return giftDialogShown;
	}
	
	public void setGiftDialogShown(boolean giftDialogShown)
	{
		this.giftDialogShown = giftDialogShown;
	}
}
