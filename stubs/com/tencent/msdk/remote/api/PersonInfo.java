// Stand-in for Tencent MSDK's PersonInfo (the real SDK is not available here): one person's
// profile in a RelationRet.
package com.tencent.msdk.remote.api;

public class PersonInfo
{
	public String nickName = "";
	public String gender = "";
	public String city = "";
	public String province = "";
	public String pictureSmall = "";
}
