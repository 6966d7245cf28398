// Stand-in for Tencent Midas's IAPMidasPayCallBack (the real SDK is not available here): how
// launchPay answers.
package com.tencent.midas.api;

public interface IAPMidasPayCallBack
{
	void MidasPayCallBack(APMidasResponse response);

	void MidasPayNeedLogin();
}
