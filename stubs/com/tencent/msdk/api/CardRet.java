// Stand-in for Tencent MSDK's CardRet (the real SDK is not available here): the result of adding a
// WeChat card.
package com.tencent.msdk.api;

public class CardRet
{
	public int flag;

	@Override
	public String toString()
	{
		return "flag: " + flag;
	}
}
