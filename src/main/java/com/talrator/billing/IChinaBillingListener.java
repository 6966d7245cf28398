package com.talrator.billing;

/**
 * Receives the result of one billing attempt.
 */
public interface IChinaBillingListener
{
	void onChinaBillingResult(BillingResult result);
}
