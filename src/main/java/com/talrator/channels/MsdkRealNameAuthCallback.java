/*
 * Handles the MSDK real-name verification result. On success it starts a fresh login; on failure
 * it logs the error code and singles out 101. Any other flag is only logged.
 */
package com.talrator.channels;

import android.util.Log;

import com.tencent.msdk.api.RealNameAuthRet;
import com.tencent.msdk.api.WGPlatform;
import com.tencent.msdk.api.WGRealNameAuthObserver;
import com.tencent.msdk.consts.EPlatform;

public class MsdkRealNameAuthCallback implements WGRealNameAuthObserver
{
    @Override
    public void OnRealNameAuthNotify(RealNameAuthRet ret) {

        Log.e("MYSDK", "<OnRealNameAuthNotify> ret:" + ret.toString());

        switch (ret.flag) {
            case 0: {
                Log.e("MYSDK", "实名认证成功");
                // Passing ePlatform_None requests a login without choosing QQ or WeChat. The
                // result then arrives through OnLoginNotify.
                WGPlatform.WGLogin(EPlatform.ePlatform_None);
                break;
            }
            case -1: {
                Log.e ("MYSDK", "实名认证失败 error=" + ret.errorCode);
                if (101 == ret.errorCode) {
                    Log.e ("MYSDK", "身份证不合法");
                }
                break;
            }
            default:
                break;
        }
        Log.e("MYSDK", "=======================================");
    }
}
