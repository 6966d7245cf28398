package com.talrator.billing;

/**
 * One billing point as the biller and its wrapper use it, built from the server settings.
 */
public class BillingPoint
{
	private boolean enabled;
	private String price;
	private int amount;
	private String amount_string;
	private String normal_discount;
	private String chinaMobileBillingId;
	
	public BillingPoint(boolean enabled, String price, int amount, String amount_string, String normal_discount, String chinaMobileBillingId)
	{
		this.enabled = enabled;
		this.price = price;
		this.amount = amount;
		this.amount_string = amount_string;
		this.normal_discount = normal_discount;
		this.chinaMobileBillingId = chinaMobileBillingId;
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
		return chinaMobileBillingId;
	}
}
