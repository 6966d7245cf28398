// Stand-in for Tencent MSDK's WeGame (the real SDK is not available here): the platform ids a
// LoginRet carries. They agree with EPlatform's values.
package com.tencent.msdk;

public class WeGame
{
	public static final int WXPLATID = 1;
	public static final int QQPLATID = 2;
}
