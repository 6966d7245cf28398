// Stand-in for Tencent MSDK's LoginRet (the real SDK is not available here): a login result or
// the stored login record.
package com.tencent.msdk.api;

import java.util.ArrayList;
import java.util.List;

public class LoginRet
{
	public int flag;
	public String desc = "";
	public int platform;
	public String open_id = "";
	public String pf = "";
	public String pf_key = "";
	public List<TokenRet> token = new ArrayList<TokenRet>();
}
