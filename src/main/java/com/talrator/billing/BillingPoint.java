package com.talrator.billing;

/**
 * One billing point as the biller and its wrapper use it. The server settings deliver it
 * (SettingsData.BillingPoint), so the fields carry the server's JSON names.
 */
public class BillingPoint
{
	private String billing_index;
	private boolean enabled;
	private String price;
	private int amount;
	private String amount_string;
	private String normal_discount;
	private String china_mobile_billing_id;

	public String getBilling_index()
	{
		return billing_index;
	}

	public boolean isEnabled()
	{
		return enabled;
	}
	
	public String getPrice()
	{
		return price;
	}
	
	public int getAmount()
	{
		return amount;
	}
	
	public String getAmount_string()
	{
		return amount_string;
	}
	
	public String getNormal_discount()
	{
		return normal_discount;
	}
	
	public String getChinaMobileBillingId()
	{
		return china_mobile_billing_id;
	}
}
