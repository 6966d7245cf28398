// Stand-in for Tencent MSDK's WGPlatform (the real SDK is not available here): one login record;
// a QQ or WeChat login signs in a stand-in account of that platform (or answers what a test set
// with setNextLoginAnswer); results reach the observer later on the main looper, as the real SDK
// calls back on the UI thread. No QQ or WeChat app is installed here.
package com.tencent.msdk.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tencent.msdk.WeGame;
import com.tencent.msdk.consts.EPlatform;

import java.util.ArrayList;

public class WGPlatform
{
	private static final String TAG = "WGPlatform";

	/** Seconds a stand-in access token lasts. */
	private static final long ACCESS_TOKEN_LIFE = 7200;

	/** Seconds a stand-in QQ pay token or WeChat refresh token lasts. */
	private static final long LONG_TOKEN_LIFE = 30L * 24 * 3600;

	private static LoginRet record = null;
	private static LoginRet nextLoginAnswer = null;
	private static WGPlatformObserver observer = null;
	private static Activity activity = null;

	/**
	 * For tests: the next WGLogin or WGQrCodeLogin (any platform, ePlatform_None included) reports
	 * this answer instead, once. A flag-0 answer becomes the login record.
	 */
	public static void setNextLoginAnswer(LoginRet ret)
	{
		nextLoginAnswer = ret;
	}

	/**
	 * For tests: forgets the record, the next answer, the observer and the activity.
	 */
	public static void reset()
	{
		record = null;
		nextLoginAnswer = null;
		observer = null;
		activity = null;
	}

	public static void Initialized(Activity act, MsdkBaseInfo baseInfo)
	{
		activity = act;
		Log.i(TAG, "Initialized: qqAppId=" + baseInfo.qqAppId + " wxAppId=" + baseInfo.wxAppId + " offerId=" + baseInfo.offerId);
	}

	/**
	 * True when another activity, still running, was passed to Initialized before.
	 */
	public static boolean IsDifferentActivity(Activity act)
	{
		return activity != null && activity != act && !activity.isFinishing() && !activity.isDestroyed();
	}

	public static void WGSetPermission(int permissions)
	{
	}

	public static void WGSetObserver(WGPlatformObserver obs)
	{
		observer = obs;
	}

	public static void WGSetRealNameAuthObserver(WGRealNameAuthObserver obs)
	{
	}

	/** No game hall here, so the game is never started from it. */
	public static boolean wakeUpFromHall(Intent intent)
	{
		return false;
	}

	public static void handleCallback(Intent intent)
	{
	}

	public static void onResume()
	{
	}

	public static void onPause()
	{
	}

	public static void onStop()
	{
	}

	public static void onRestart()
	{
	}

	public static void onDestory(Activity act)
	{
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	}

	/** No QQ or WeChat app is installed here. */
	public static boolean WGIsPlatformInstalled(EPlatform platform)
	{
		return false;
	}

	/**
	 * Copies the login record into ret; with no record, ret gets flag -2, platform 0 and desc
	 * "no record".
	 */
	public static void WGGetLoginRecord(LoginRet ret)
	{
		if (record != null)
		{
			copy(record, ret);
		}
		else
		{
			copy(new LoginRet(), ret);
			ret.flag = -2;
			ret.desc = "no record";
		}
	}

	public static String WGGetPf(String gameCustomInfo)
	{
		return record != null ? record.pf : "";
	}

	public static String WGGetPfKey()
	{
		return record != null ? record.pf_key : "";
	}

	public static void WGLogout()
	{
		record = null;
	}

	/** Answers whether there is a login record to switch to. */
	public static boolean WGSwitchUser(boolean switchToLaunchUser)
	{
		return record != null;
	}

	/**
	 * ePlatform_None reports the login record (flag -2 when there is none); QQ or WeChat signs in
	 * that platform's stand-in account. A test's next answer replaces either.
	 */
	public static void WGLogin(EPlatform platform)
	{
		Log.i(TAG, "WGLogin(" + platform + ")");
		LoginRet ret;
		if (nextLoginAnswer != null)
		{
			ret = nextLoginAnswer;
			nextLoginAnswer = null;
			if (ret.flag == 0)
				record = copyOf(ret);
		}
		else if (platform == EPlatform.ePlatform_None)
		{
			ret = new LoginRet();
			WGGetLoginRecord(ret);
		}
		else
		{
			ret = standInAccount(platform);
			record = copyOf(ret);
		}
		notifyLogin(copyOf(ret));
	}

	/** Same as WGLogin: the QR code is taken as scanned. */
	public static void WGQrCodeLogin(EPlatform platform)
	{
		WGLogin(platform);
	}

	public static void WGSendToQQWithPhoto(eQQScene scene, String imgFilePath)
	{
		Log.i(TAG, "Share to QQ (" + scene + "): " + imgFilePath);
	}

	public static void WGSendToWeixinWithPhotoPath(eWechatScene scene, String mediaTagName, String imgPath,
			String messageExt, String messageAction)
	{
		Log.i(TAG, "Share to WeChat (" + scene + "): " + imgPath + " tag=" + mediaTagName + " ext=" + messageExt
				+ " action=" + messageAction);
	}

	private static LoginRet standInAccount(EPlatform platform)
	{
		long now = System.currentTimeMillis() / 1000;
		LoginRet ret = new LoginRet();
		ret.flag = 0;
		ret.desc = "success";
		if (platform == EPlatform.ePlatform_QQ)
		{
			ret.platform = WeGame.QQPLATID;
			ret.open_id = "QQ-STANDIN-OPENID";
			ret.pf = "desktop_m_qq-2001-android-2001";
			ret.pf_key = "qq-standin-pfkey";
			ret.token.add(new TokenRet(1, "qq-standin-access-token", now + ACCESS_TOKEN_LIFE));
			ret.token.add(new TokenRet(2, "qq-standin-pay-token", now + LONG_TOKEN_LIFE));
		}
		else
		{
			ret.platform = WeGame.WXPLATID;
			ret.open_id = "WX-STANDIN-OPENID";
			ret.pf = "desktop_m_wx-2001-android-2001";
			ret.pf_key = "wx-standin-pfkey";
			ret.token.add(new TokenRet(3, "wx-standin-access-token", now + ACCESS_TOKEN_LIFE));
			ret.token.add(new TokenRet(5, "wx-standin-refresh-token", now + LONG_TOKEN_LIFE));
		}
		return ret;
	}

	private static void notifyLogin(final LoginRet ret)
	{
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				if (observer != null)
					observer.OnLoginNotify(ret);
			}
		});
	}

	private static LoginRet copyOf(LoginRet from)
	{
		LoginRet to = new LoginRet();
		copy(from, to);
		return to;
	}

	private static void copy(LoginRet from, LoginRet to)
	{
		to.flag = from.flag;
		to.desc = from.desc;
		to.platform = from.platform;
		to.open_id = from.open_id;
		to.pf = from.pf;
		to.pf_key = from.pf_key;
		to.token = new ArrayList<TokenRet>();
		for (TokenRet t : from.token)
			to.token.add(new TokenRet(t.type, t.value, t.expiration));
	}
}
