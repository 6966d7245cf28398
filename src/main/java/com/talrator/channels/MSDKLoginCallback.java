/*
 * Turns the MSDK platform observer's asynchronous results into calls on the held
 * MyStartActivityMidas and updates to shared static flags. OnLoginNotify and OnWakeupNotify drive
 * the login flow by calling stopWaiting, letUserLogin, letUserLogout, ResetAndLogin or
 * showDiffLogin, and they clear MidasSettings.bLoginValid on failure paths. OnWakeupNotify sets
 * MidasSettings.bInDiffLoginDlg when the account differs. OnLoginNotify discards every result
 * while that flag is true, until some other code, such as the MidasSettings constructor, clears
 * it. The remaining callbacks mostly log, and the two crash callbacks supply extra data for crash
 * reports.
 */
package com.talrator.channels;

import android.util.Log;
import android.widget.Toast;

import com.tencent.msdk.api.CardRet;
import com.tencent.msdk.api.LocationRet;
import com.tencent.msdk.api.LoginRet;
import com.tencent.msdk.api.ShareRet;
import com.tencent.msdk.api.TokenRet;
import com.tencent.msdk.api.WGPlatformObserver;
import com.tencent.msdk.api.WakeupRet;
import com.tencent.msdk.remote.api.PersonInfo;
import com.tencent.msdk.remote.api.RelationRet;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 登陆、分享、唤醒回调函数对象。
 */

public class MSDKLoginCallback implements WGPlatformObserver {
    public static final String LOCAL_ACTION = "com.talrator.mysdk";
    /**
     * Serves as the Context for every Toast and as the target of every flow call. The callbacks
     * dereference it without a check, so it must be non-null before MSDK delivers any result.
     */
    private MyStartActivityMidas mActivity = null;

    public MSDKLoginCallback(MyStartActivityMidas act)
    {
        mActivity = act;
    }

    //回调函数OnLoginNotify，登陆结果会跳入这些case
    @Override
    public void OnLoginNotify(LoginRet ret)
    {
        Log.e("MYSDK", "============================================");
        Log.e("MYSDK", "<MSDKLoginCallback.OnLoginNotify>");
        Log.e("MYSDK","ret.flag=" + ret.flag);

        // A success result is dropped here too, so the activity is not told and bLoginValid keeps
        // its previous value.
        if (MidasSettings.bInDiffLoginDlg) {
            // 账号切换对话框显示中，忽略登录回调
            return;
        }

        // Each case ends with break, so the default's position before case 0 does not matter.
        // Unlike most failure cases, the default branch does not call stopWaiting; it only logs
        // the description and clears bLoginValid.
        switch (ret.flag)
        {
            case 1001: // QQ登录取消
            case 2002: // 微信登录取消
                Toast.makeText(mActivity, "取消登录,请用其他方式登陆", Toast.LENGTH_LONG).show();
                mActivity.stopWaiting();
                // Every failure branch clears bLoginValid, but the success cases below never set
                // it.
                MidasSettings.bLoginValid = false;

                Log.e("MYSDK", "<OnLoginNotify> User cancel, restart MyStartActivity to login, login valid=false");

                break;
            case 1002: // QQ登录失败
            case 2004: // 微信登录失败
                Toast.makeText(mActivity, "登录授权失败,请用其他方式登陆", Toast.LENGTH_LONG).show();
                Log.e("MYSDK", "<OnLoginNotify> Login failed, login valid = false!");
                mActivity.stopWaiting();
                MidasSettings.bLoginValid = false;
                break;

            case 1003: /* 登录网络失败 */
                Toast.makeText(mActivity, "网路有问题，您可以游客模式登陆", Toast.LENGTH_LONG).show();
                mActivity.stopWaiting();
                MidasSettings.bLoginValid = false;
                Log.e("MYSDK", "<OnLoginNotify> Network error, login as guest.");
                break;

            // Unlike the other failures, this case shows no Toast; it only stops waiting and
            // clears the flag.
            case 2000: // 微信未安装
                mActivity.stopWaiting();
                MidasSettings.bLoginValid = false;

                Log.e("MYSDK", "<OnLoginNotify> No WeChat installed");
                break;
            case 2001: // 微信不支持授权API
                Toast.makeText(mActivity, "微信不支持授权API，请用其他方式登陆", Toast.LENGTH_LONG).show();
                mActivity.stopWaiting();
                MidasSettings.bLoginValid = false;
                
                Log.e("MYSDK", "<OnLoginNotify> API not support");
                break;

            default:
                Log.e("MYSDK", "<OnLoginNotify> error:" + ret.desc + ",login valid = false");
                MidasSettings.bLoginValid = false;
                break;
            case 0: // 登录成功
            case 3004:
                Log.e("MYSDK", "login successful.");

                mActivity.stopWaiting();

                // These defaults survive when ret.token has no entry of type 3 or 5, so the log
                // below then prints expirations of 0.
                String wxAccessToken = "";
                long wxAccessTokenExpire = 0;
                String wxRefreshToken = "";
                long wxRefreshTokenExpire = 0;

                String openId = ret.open_id;
                String pf = ret.pf;
                String pf_key = ret.pf_key;
                // The login platform goes into MyStartActivityMidas.platform, while OnWakeupNotify
                // writes to Channel.platform instead.
                MyStartActivityMidas.platform = ret.platform;

                // 获取tokens
                for (TokenRet tr : ret.token) {
                    // Types other than 3 and 5 are skipped. If a type appears twice, the later
                    // entry overwrites the earlier one.
                    switch (tr.type) {
                        case 3: // 微信授权
                            wxAccessToken = tr.value;
                            wxAccessTokenExpire = tr.expiration;
                            break;
                        case 5: // 微信
                            wxRefreshToken = tr.value;
                            wxRefreshTokenExpire = tr.expiration;
                            break;
                        default:
                            break;
                    }
                }

                Toast.makeText(mActivity, "登录成功", Toast.LENGTH_LONG).show();
                // Runs after the Toast is queued, so the success message is shown even if
                // letUserLogin moves to another screen.
                mActivity.letUserLogin();

                Log.e ("MYSDK", "<OnLoginNotify> Login ok. wxAccessTokenExpire=" + wxAccessTokenExpire + " wxRefreshTokenExpire=" + wxRefreshTokenExpire);
                break;

            // Neither calls stopWaiting nor touches bLoginValid, so any waiting state started
            // elsewhere is left as it is.
            case 2005: // 自动刷新token成功
                Log.e("MYSDK", "Automatically refresh token successful.");
                Toast.makeText(mActivity, "自动刷新登录票据成功", Toast.LENGTH_LONG).show();
                mActivity.letUserLogin();
                break;
            case 2006: // 自动刷新token失败,重新登录
                Log.e("MYSDK", "<OnLoginNotify> Wexin refresh its own token failed. Login valid=false");
                Toast.makeText(mActivity, "自动刷新票据失败,请重新登陆", Toast.LENGTH_LONG).show();
                // Order: stop waiting, log out, restart login, then clear the flag. ResetAndLogin
                // therefore runs while bLoginValid still holds its earlier value.
                mActivity.stopWaiting();
                mActivity.letUserLogout();
                mActivity.ResetAndLogin();
                MidasSettings.bLoginValid = false;
                break;

            // Only logs, with no stopWaiting. The real-name result arrives separately through
            // MsdkRealNameAuthCallback.
            case 3005: //实名未验证
                Log.e("MYSDK", "实名认证");
                break;
            
            case -2:
            {
                // 本地登录数据无效
                Log.e("MYSDK","Local Login data not valid! Mark login valid = false");

                mActivity.stopWaiting();
                MidasSettings.bLoginValid = false;
            }
            break;
            // Handled the same way as -2: stop waiting and clear bLoginValid, with no Toast.
            case -3:
            {
                // 不在白名单内
                mActivity.stopWaiting();
                Log.e("MYSDK","不在白名单内, login valid = false");
                MidasSettings.bLoginValid = false;
            }
            break;

        }

        Log.e("MYSDK", "============================================");
    }


    /**
     * Ignores the share result entirely apart from logging the entry.
     */
    @Override
    public void OnShareNotify(ShareRet ret) {
        Log.e("MYSDK", "============================================");
        Log.e("MYSDK", "<OnShareNotify>");
        Log.e("MYSDK", "============================================");
    }

    @Override
    public void OnWakeupNotify(WakeupRet ret) {
        Log.e("MYSDK", "============================================");
        Log.e("MYSDK", "<OnWakeupNotify>");

        Log.e("MYSDK",ret.toString()+":flag:"+ret.flag);
        Log.e("MYSDK",ret.toString()+"desc:"+ret.desc);
        Log.e("MYSDK",ret.toString()+"platform:"+ret.platform);
        // Stored before any flag check, so the platform is recorded even for failed or unknown
        // wakeups.
        Channel.platform = ret.platform;

        // Called for every wakeup flag, including 3002, where the real result arrives later
        // through OnLoginNotify.
        mActivity.stopWaiting();

        if (ret.flag == 0 || 3004 == ret.flag) {
            // 唤醒成功+登录成功
            Log.e ("MYSDK", "<OnWakeupNotify> Login successful " + ret.flag);
            mActivity.letUserLogin();
        }
        else if (3002 == ret.flag) {
            // 结果将通过OnLoginNotify返回
            Log.e ("MYSDK", "<OnWakeupNotify> You will get result from onLoginNotify()");
        }
        else if (ret.flag == 3003)
        {// 用户更换了微信或者qq的账号,
            // 提示是否覆盖登录
            Log.e ("MYSDK", "<OnWakeupNotify> Different account!");
            // Set before the dialog is shown, so any OnLoginNotify arriving while it is open is
            // ignored.
            MidasSettings.bInDiffLoginDlg = true;
            mActivity.showDiffLogin();
        }
        else if (ret.flag == 3001) /* 登录已失效，需要重新登录 */
        {
            Log.e ("MYSDK", "<OnWakeupNotify> Need login, call WGLogout() and let user login again");
            // Flag 3001 and every unrecognised flag take this same logout-then-ResetAndLogin path;
            // only the log text differs.
            mActivity.letUserLogout();
            mActivity.ResetAndLogin();
        }
        else {
            Log.e("MYSDK", "<OnWakeupNotify> Unknown, Tencent suggest call WGLogout() and let user login");
            mActivity.letUserLogout();
            mActivity.ResetAndLogin();
            Log.e("MYSDK", "<OnWakeupNotify> Unhandled:" + ret.flag);
        }
        Log.e("MYSDK", "============================================");
    }

    @Override
    public void OnRelationNotify(RelationRet relationRet)
    {
        String result = relationRet.toString();
        Log.e("MYSDK", "============================================");

        Log.e("MYSDK","<OnRelationNotify>" + result);

        // Non-zero flags are only logged through result above.
        switch (relationRet.flag) {
            case 0: // 成功
                // Treats the first entry as the current user's profile. If persons is empty,
                // get(0) throws IndexOutOfBoundsException.
                PersonInfo mine = relationRet.persons.get(0);

                Log.e("MYSDK","nickName:"+mine.nickName);
                Log.e("MYSDK","gender:"+mine.gender);
                Log.e("MYSDK","city:"+mine.city);
                Log.e("MYSDK","province:"+mine.province);
                Log.e("MYSDK","small picture link:"+mine.pictureSmall);

                break;

            default:
                break;
        }
        Log.e("MYSDK", "============================================");
    }


    @Override
    public void OnFeedbackNotify (int flag, String desc){
        // Locale.CHINA fixes the digit formatting of %d regardless of the device locale.
        String result = String.format(Locale.CHINA,
                "flag: %d; desc: %s;", flag, desc);

        Log.e("MYSDK*****","============================================");
        Log.e("MYSDK*****","<OnFeedbackNotify>" + result);
        Log.e("MYSDK*****","============================================");
    }

    /**
     * Returning null attaches no custom binary data to the crash report.
     */
    @Override
    public byte[] OnCrashExtDataNotify() {
        //APP自定义的crash数据用于Bugly后台分析
        return null;

    }

    @Override
    public String OnCrashExtMessageNotify() {
        Log.e("MYSDK*****","============================================");
        Log.e("MYSDK*****","<OnCrashExtMessageNotify>" + String.format(Locale.CHINA,
                    "OnCrashExtMessageNotify called"));

        Date nowTime = new Date();//获取当前时间
        // The pattern uses the default locale and a 12-hour "hh" with no AM/PM marker, so 13:05:09
        // is written as 01:05:09.
        SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");

        Log.e("MYSDK*****","============================================");
        // The returned string is the extra text attached to the crash report, stamped with the
        // time this callback ran.
        return "new Upload extra crashing message for bugly on " + time.format(nowTime);
    }

    @Override
    public void OnLocationNotify(RelationRet relationRet) {
        Log.e("MYSDK", "============================================");

        // relationRet is concatenated directly, so a null value logs as "null" instead of
        // throwing.
        Log.e("MYSDK","<OnLocationNotify>" + relationRet);
        Log.e("MYSDK", "============================================");
    }

    @Override
    public void OnLocationGotNotify(LocationRet locationRet) {
        Log.e("MYSDK", "============================================");

        Log.e("MYSDK","<OnLocationGotNotify(>" + locationRet.toString());
        String text = "flag: " + locationRet.flag + "\n" +
                "platform: " + locationRet.platform + "\n" +
                "longitude: " + locationRet.longitude + "\n" +
                "latitude: " + locationRet.latitude;

        Log.e("MYSDK", "============================================");
    }

    @Override
    public void OnAddWXCardNotify(CardRet ret) {
        Log.e("MYSDK", "============================================");
        Log.e("MYSDK", "<OnAddWXCardNotify>");
        // The full CardRet is logged once here, and again in whichever branch below matches.
        Log.e("MYSDK", ret.toString());

        if (ret.flag == 0) {
            Log.e("MYSDK",ret.toString());
        } else {
            Log.e("MYSDK",ret.toString());
        }
        Log.e("MYSDK", "============================================");
    }

}
