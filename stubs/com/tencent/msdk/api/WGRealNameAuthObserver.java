// Stand-in for Tencent MSDK's WGRealNameAuthObserver (the real SDK is not available here): the
// real-name check callback.
package com.tencent.msdk.api;

public interface WGRealNameAuthObserver
{
	void OnRealNameAuthNotify(RealNameAuthRet ret);
}
