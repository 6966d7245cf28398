// Stand-in for Tencent MSDK's RealNameAuthRet (the real SDK is not available here): the result of
// the real-name check.
package com.tencent.msdk.api;

public class RealNameAuthRet
{
	public int flag;
	public int errorCode;

	@Override
	public String toString()
	{
		return "flag: " + flag + "; errorCode: " + errorCode;
	}
}
