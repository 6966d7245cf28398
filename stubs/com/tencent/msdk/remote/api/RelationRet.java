// Stand-in for Tencent MSDK's RelationRet (the real SDK is not available here): a profile or
// friends result.
package com.tencent.msdk.remote.api;

import java.util.ArrayList;
import java.util.List;

public class RelationRet
{
	public int flag;
	public List<PersonInfo> persons = new ArrayList<PersonInfo>();

	@Override
	public String toString()
	{
		return "flag: " + flag + "; persons: " + persons.size();
	}
}
