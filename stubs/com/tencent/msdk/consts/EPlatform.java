// Stand-in for Tencent MSDK's EPlatform (the real SDK is not available here): the sign-in
// platforms, with the same ids as WeGame.
package com.tencent.msdk.consts;

import com.tencent.msdk.WeGame;

public enum EPlatform
{
	ePlatform_None(0),
	ePlatform_Weixin(WeGame.WXPLATID),
	ePlatform_QQ(WeGame.QQPLATID);

	private final int value;

	EPlatform(int value)
	{
		this.value = value;
	}

	public int val()
	{
		return value;
	}

	/**
	 * The platform with the given id, ePlatform_None for an unknown id.
	 */
	public static EPlatform getEnum(int value)
	{
		for (EPlatform p : values())
		{
			if (p.value == value)
				return p;
		}
		return ePlatform_None;
	}
}
