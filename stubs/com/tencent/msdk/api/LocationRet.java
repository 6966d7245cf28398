// Stand-in for Tencent MSDK's LocationRet (the real SDK is not available here): a location result.
package com.tencent.msdk.api;

public class LocationRet
{
	public int flag;
	public int platform;
	public double longitude;
	public double latitude;

	@Override
	public String toString()
	{
		return "flag: " + flag + "; platform: " + platform + "; longitude: " + longitude + "; latitude: " + latitude;
	}
}
