// Stand-in for Tencent Midas's APMidasBaseRequest (the real SDK is not available here): the
// account and session a payment is made for.
package com.tencent.midas.api.request;

public abstract class APMidasBaseRequest
{
	public String offerId = "";
	public String openId = "";
	public String openKey = "";
	public String sessionId = "";
	public String sessionType = "";
	public String zoneId = "";
	public String pf = "";
	public String pfKey = "";
	public String saveValue = "";
	public String acctType = "";
}
