/*
 * Turns Midas payment callbacks into BillingResult objects. getCallBack gives doBilling a new
 * TencentMidasPayCallback bound to one billing index. That inner object maps the Midas result code
 * and pay state onto result codes 1, 2 or 3 and hands the result to the enclosing callback's
 * launchResultReceived.
 */
package com.talrator.billing;

import android.util.Log;

import com.talrator.common.Settings;
import com.tencent.midas.api.APMidasResponse;
import com.tencent.midas.api.IAPMidasPayCallBack;

public class ChinaBillingPayCallback extends AbstractChinaBillingPayCallback {

	public ChinaBillingPayCallback(IChinaBillingListener payCallback) {
		super(payCallback);
	}

	@Override
	public Object getCallBack(String billingId) {
		return new TencentMidasPayCallback(billingId);
	}
	
	/**
	 * As an inner class, each instance reports through the ChinaBillingPayCallback that created
	 * it, and billing_idx tags every result it produces.
	 */
	public class TencentMidasPayCallback implements IAPMidasPayCallBack {
		private String billing_idx;
		
		TencentMidasPayCallback(String bi) {
			super();
			this.billing_idx = bi;
		}
		
		@Override
		public void MidasPayCallBack(APMidasResponse Response) {
	    	
			Log.e("MYSDK", "============================================");
			Log.e("MYSDK", "<ChinaBillingPayCallback:MidasPayCallBack> ");
			Log.e("MYSDK","Midas Pay callback \n\nresultCode = " + Response.resultCode +
					                                  "\npayChannel = " + Response.payChannel +
					                                  "\npayState = " + Response.payState +
					                                  "\nproviderState = " + Response.provideState +
					                                  "\nsavetype = " + Response.extendInfo +
					                                  "\namount = " + Response.realSaveNum);
			Log.e("MYSDK", "============================================");
			
			BillingResult result = new BillingResult();
			
			// In this first pass, 0 maps to 1 and 2 maps to 3, while -1, 3 and every other code
			// map to 2.
			switch (Response.resultCode)
			{
			case -1:
				Log.e("MYSDK", "============================================");
				Log.e("MYSDK", "Billing err");
				Log.e("MYSDK", "============================================");
				
				result.setResultCode(2);
				
				break;
			case 0:
				Log.e("MYSDK", "============================================");
				Log.e("MYSDK", "Billing successful");
				Log.e("MYSDK", "============================================");
				
				result.setResultCode(1);
		    	
				break;
				
			case 2:
				Log.e("MYSDK", "============================================");
				Log.e("MYSDK", "Billing cancelled");
				Log.e("MYSDK", "============================================");
				
				result.setResultCode(3);
				
				break;
				
			case 3:
				Log.e("MYSDK", "============================================");
				Log.e("MYSDK", "Billing parameter error");
				Log.e("MYSDK", "============================================");
				result.setResultCode(2);
				
				break;
				
			default:
				Log.e("MYSDK", "============================================");
				Log.e("MYSDK", "Billing unknwon error " + Response.resultCode);
				Log.e("MYSDK", "============================================");
				result.setResultCode(2);
				break;
			}
			
			// on success the pay state decides the final result
			if (Response.resultCode == 0) {
				// Pay state 0 keeps 1, pay state 1 gives 3, and any other gives 2. For example,
				// resultCode 0 with payState 1 ends as 3.
				switch(Response.payState){
				case 0:
					result.setResultCode(1);
					break;
				case 1:
					result.setResultCode(3);
					break;
				default:
					result.setResultCode(2);
					break;
				}
			}
			
			result.setBillingIndex(this.billing_idx);
			result.setReturningObject(this);
			// The code carries the billing index, while the "***" marker that the wrapper's
			// listener checks for comes from MidasPayNeedLogin.
			result.setCode(this.billing_idx);
			result.setDesc(Response.resultMsg);
			
			launchResultReceived(result);
		}

		@Override
		public void MidasPayNeedLogin() {
			Log.e("MYSDK", "============================================");
			Log.e("MYSDK", "<ChinaBillingPayCallback.MidasPayNeedLogin> Midas needs login");
			Log.e("MYSDK", "============================================");
			
			BillingResult result = new BillingResult();
			result.setBillingIndex(this.billing_idx);
			result.setReturningObject(this);
			// The "***" code with result code 3 makes the wrapper's listener show this text as a
			// toast. The player is logged out only after the result has been dispatched.
			result.setCode("***");
			result.setResultCode(3);
			result.setDesc("您的登錄效期已經過了，請重新登錄");
			
			launchResultReceived(result);
			Settings.Instance.getChannelSdk().doLogout();
		}
	}
}
