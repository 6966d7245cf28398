// Stand-in for Tencent MSDK's MsdkBaseInfo (the real SDK is not available here): the app's ids
// passed to WGPlatform.Initialized.
package com.tencent.msdk.api;

public class MsdkBaseInfo
{
	public String qqAppId = "";
	public String qqAppKey = "";
	public String wxAppId = "";
	public String msdkKey = "";
	public String offerId = "";
	public String appVersionName = "";
	public int appVersionCode;
}
