// Stand-in for Tencent MSDK's TokenRet (the real SDK is not available here): one token of a login
// (QQ: 1 access, 2 pay; WeChat: 3 access, 5 refresh).
package com.tencent.msdk.api;

public class TokenRet
{
	public int type;
	public String value = "";
	public long expiration;

	public TokenRet(int type, String value, long expiration)
	{
		this.type = type;
		this.value = value;
		this.expiration = expiration;
	}
}
