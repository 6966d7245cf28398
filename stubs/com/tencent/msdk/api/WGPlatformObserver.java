// Stand-in for Tencent MSDK's WGPlatformObserver (the real SDK is not available here): the
// callbacks WGPlatform reports to.
package com.tencent.msdk.api;

import com.tencent.msdk.remote.api.RelationRet;

public interface WGPlatformObserver
{
	void OnLoginNotify(LoginRet ret);

	void OnShareNotify(ShareRet ret);

	void OnWakeupNotify(WakeupRet ret);

	void OnRelationNotify(RelationRet relationRet);

	void OnFeedbackNotify(int flag, String desc);

	byte[] OnCrashExtDataNotify();

	String OnCrashExtMessageNotify();

	void OnLocationNotify(RelationRet relationRet);

	void OnLocationGotNotify(LocationRet locationRet);

	void OnAddWXCardNotify(CardRet ret);
}
