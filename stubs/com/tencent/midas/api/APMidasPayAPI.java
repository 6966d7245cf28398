// Stand-in for Tencent Midas's APMidasPayAPI (the real SDK is not available here): no payment is
// made; launchPay answers that the user cancelled, unless a test set another answer with
// setNextAnswer or setNextNeedLogin. The answer is delivered at once, on the calling thread.
package com.tencent.midas.api;

import android.app.Activity;
import android.content.Context;

import com.tencent.midas.api.request.APMidasBaseRequest;

public class APMidasPayAPI
{
	/** The last request launchPay received, for tests. */
	public static APMidasBaseRequest lastRequest = null;

	private static APMidasResponse nextAnswer = null;
	private static boolean nextNeedLogin = false;

	/** For tests: the next launchPay answers this, once. */
	public static void setNextAnswer(APMidasResponse response)
	{
		nextAnswer = response;
	}

	/** For tests: the next launchPay asks for a login, once. */
	public static void setNextNeedLogin()
	{
		nextNeedLogin = true;
	}

	/** For tests: forgets the answers and the last request. */
	public static void reset()
	{
		lastRequest = null;
		nextAnswer = null;
		nextNeedLogin = false;
	}

	public static void setEnv(String environment)
	{
	}

	public static void init(Context context, APMidasBaseRequest request)
	{
	}

	public static void setLogEnable(boolean enable)
	{
	}

	/**
	 * Keeps the request in lastRequest and answers the callback: need-login or the test's answer
	 * when set, otherwise cancelled by the user (resultCode 2, payState 1).
	 */
	public static void launchPay(Activity activity, APMidasBaseRequest request, IAPMidasPayCallBack callback)
	{
		lastRequest = request;
		if (nextNeedLogin)
		{
			nextNeedLogin = false;
			nextAnswer = null;
			callback.MidasPayNeedLogin();
			return;
		}
		APMidasResponse response = nextAnswer;
		nextAnswer = null;
		if (response == null)
		{
			response = new APMidasResponse();
			response.resultCode = 2;
			response.resultMsg = "cancelled";
			response.payState = 1;
			response.provideState = -1;
		}
		callback.MidasPayCallBack(response);
	}
}
