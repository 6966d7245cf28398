// Stand-in for Tencent Midas's APMidasResponse (the real SDK is not available here): the result of
// a payment (resultCode 0 paid, 2 cancelled; payState 0 paid, 1 cancelled).
package com.tencent.midas.api;

public class APMidasResponse
{
	public int resultCode;
	public String resultMsg = "";
	public int payChannel;
	public int payState;
	public int provideState;
	public String extendInfo = "";
	public int realSaveNum;
}
