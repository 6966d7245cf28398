// Stand-in for Tencent MSDK's eQQScene (the real SDK is not available here): where a QQ share goes.
package com.tencent.msdk.api;

public enum eQQScene
{
	QQScene_Session
}
