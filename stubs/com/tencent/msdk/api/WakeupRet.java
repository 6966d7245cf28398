// Stand-in for Tencent MSDK's WakeupRet (the real SDK is not available here): the result of the
// game being started by QQ or WeChat.
package com.tencent.msdk.api;

public class WakeupRet
{
	public int flag;
	public String desc = "";
	public int platform;

	@Override
	public String toString()
	{
		return "flag: " + flag + "; desc: " + desc + "; platform: " + platform;
	}
}
