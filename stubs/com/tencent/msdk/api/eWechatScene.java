// Stand-in for Tencent MSDK's eWechatScene (the real SDK is not available here): where a WeChat
// share goes.
package com.tencent.msdk.api;

public enum eWechatScene
{
	WechatScene_Timeline
}
