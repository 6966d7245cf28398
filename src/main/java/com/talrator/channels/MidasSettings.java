/*
 * Holds process-wide static login flags and app configuration strings shared by the MSDK
 * callbacks. Constructing it records the first instance in Instance and resets both login flags.
 */
package com.talrator.channels;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class MidasSettings {

    public static MidasSettings Instance;

    public static boolean bLoginValid = false;
    /**
     * While true, OnLoginNotify drops every login result.
     */
    public static boolean bInDiffLoginDlg = false;

    public static Intent mLaunchIntent = null;

    public static String mAuthProvider = null;

    //第一个是 qq-app-id 第二个是qq-app-key 第三个是 wx-app-id  第四个是 msdk-key
    public static String qqAppId = "YOUR_QQ_APP_ID";
    public static String qqAppKey = "YOUR_QQ_APP_KEY";
    public static String wxAppId = "YOUR_WX_APP_ID";
    public static String msdkKey = "YOUR_MSDK_KEY";
    public static String midasAppId = "YOUR_MIDAS_APP_ID";
    public static String midasappKey = "YOUR_MIDAS_APP_KEY";
    public static String mEnv = "release";

    public MidasSettings(Context currentContext) {
        // Later instances never replace the first one, but each construction still calls
        // loadSettings.
        if (Instance == null)
            Instance = this;

        loadSettings(currentContext);
    }

    private void loadSettings(Context currentContext) {
        Log.e("MYSDK","Midas environment is " + mEnv);
        // Resetting here also releases a login that was blocked by an open different-account
        // dialog.
        MidasSettings.bLoginValid = false;
        MidasSettings.bInDiffLoginDlg = false;
    }
}
