/*
 * Static helpers that connect game code to the Android platform and to the channel SDK held in
 * Settings.Instance, covering login listeners, account switching, sharing, toasts, music volume,
 * SIM operator and province detection, and update status. Most methods dereference
 * Settings.Instance, and often its channel SDK, without a null check, so IsMySDKReady should
 * return true before they are called. Calls that touch UI are posted to the UI thread by casting
 * the given Context to Activity. Province detection stores its result in the static fields
 * Settings.mProvinceIdx and Settings.mProvinceName, which GetCurrentProvince later reads, so
 * getChinaProvinceID must run first.
 */
package com.talrator.services;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.talrator.channels.IChannelEventListener;
import com.talrator.common.ExceptionHandler;
import com.talrator.common.Log;
import com.talrator.common.Settings;
import com.talrator.common.Updater;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Misc ultility functions
 */

public final class utils {

    /**
     * True only when settings, the channel SDK and the biller all exist; the other methods assume
     * this precondition.
     */
    public static boolean IsMySDKReady() {
        return Settings.Instance != null && Settings.Instance.getChannelSdk() != null && Settings.Instance.getBiller() != null;
    }

    /**
     * Throws NullPointerException if the settings or the channel SDK are not yet created; no
     * readiness check is done here.
     */
    public static void CheckLogin() {
        Log.i("MySDK Unity Java", "CheckLogin called.");
        Settings.Instance.getChannelSdk().checkLogin();
        Log.i("MySDK Unity Java", "CheckLogin completed.");
    }

    /**
     * Each successful call registers a new listener object, so calling it twice makes every event
     * reach Unity twice until ClearLoginListeners runs. When settings or the SDK are missing, it
     * only logs and registers nothing.
     */
    public static void AddLoginListenerUnity(final String gameObject, final String callback) {
        Log.i("MySDK Unity Java", "AddLoginListenerUnity called.");
        if (Settings.Instance == null) {
            Log.e("MySDK Unity Java", "Adding Login Listener failed. Settings Instance is not ready!");
        } else if (Settings.Instance.getChannelSdk() == null) {
            Log.e("MySDK Unity Java", "Adding Login Listener failed. Settings Instance Channel SDK is not ready!");
        } else {
            Settings.Instance.getChannelSdk().addListener(new IChannelEventListener() {
                @Override
                public void onChannelEvent(int evID, Object param) {
                    Log.i("MySDK Unity Java", "Sending login event '" + evID + "' to Unity.");
                    // Only the event ID is forwarded, as a decimal string such as "3"; the param
                    // object is dropped, since UnitySendMessage carries a single string to the
                    // named GameObject's method.
                    UnityPlayer.UnitySendMessage(gameObject, callback, "" + evID);
                }
            });
            Log.i("MySDK Unity Java", "AddLoginListenerUnity completed.");
        }
    }

    public static void SwitchAccount(Context context) {
        Log.i("MySDK Unity Java", "SwitchAccount called.");
        // The cast is outside any try block, so a Context that is not an Activity throws
        // ClassCastException to the caller.
        Activity act = (Activity) context;
        act.runOnUiThread(new Runnable() {
            public void run() {
                Settings.Instance.getChannelSdk().doSwitchAccount();
            }
        });
        // Logged once the task is queued, which can be before doSwitchAccount has run on the UI
        // thread.
        Log.i("MySDK Unity Java", "SwitchAccount completed.");
    }
    public static void ClearLoginListeners() {
        // Removes the listeners added by AddLoginListenerUnity through the SDK's own
        // cleanListeners.
        Settings.Instance.getChannelSdk().cleanListeners();
    }
    /**
     * Set Music Volume.
     *
     * @param context The Context to use
     * @param value   volume's value
     */

    public static void setVolume(Context context, int value) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Flags of 0 change the music stream level without showing the system volume UI; the value
        // is meant to lie between 0 and getMaxVolume.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, value, 0);
    }

    /**
     * Get Music Volume.
     *
     * @param context The Context to use
     * @return       volume's value
     */

    public static int getVolume(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * Get Music Max Volume.
     *
     * @param context The Context to use
     * @return       volume's max value
     */

    public static int getMaxVolume(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    public static String GetChannelID(Context c) {
        // Stays 0 when package info, its metadata bundle or the "excode" key is unavailable, so
        // failures yield "0" instead of an exception.
        int excode = 0;
        try {
            android.content.pm.PackageManager pm = c.getPackageManager();
            android.content.pm.ApplicationInfo appInfo = pm.getPackageInfo(c.getPackageName(), PackageManager.GET_META_DATA).applicationInfo;
            // A manifest without any meta-data gives a null bundle; the resulting
            // NullPointerException is swallowed by the catch below.
            excode = appInfo.metaData.getInt("excode");
        } catch(Exception ex) {
            // fall through
        }
        return Integer.toString(excode);
    }

    @Deprecated
    public static void SharePictureAndText(Context ctx, String tmpName, String desc, Bitmap bm) {
        // Deprecated path: the bitmap is written to a file in the public Pictures directory, then
        // shared by file URI.
        final Intent intent = new Intent(Intent.ACTION_SEND);
        if (tmpName == null) {
            tmpName = "share.png";
        }

        File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

        File imageFile = null;
        FileOutputStream fileOutPutStream = null;
        try {
            imageFile = new File(path, tmpName);
            // Opening the stream creates or overwrites the file; if it cannot be opened, the share
            // is abandoned silently apart from the stack trace.
            fileOutPutStream = new FileOutputStream(imageFile);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        }

        long startTime = System.currentTimeMillis();
        // Quality 100 is ignored for lossless PNG. A null bitmap throws NullPointerException here,
        // which the byte[] overload catches.
        boolean compressResult = bm.compress(Bitmap.CompressFormat.PNG, 100, fileOutPutStream);
        // On failure the stream is closed and no chooser is shown; the partly written file stays
        // on disk.
        if (!compressResult) {
            Log.e("TalraTor", "<SharePictureAndText> Compress bitmap failed!");
            try {
                fileOutPutStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            long endTime = System.currentTimeMillis();
            Log.i("MySDK Services Java", "bm.compress in " + (endTime - startTime) + "");
            try {
                // The stream is flushed and closed before the URI is handed out, so the receiving
                // app reads a complete file.
                fileOutPutStream.flush();
                fileOutPutStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            startTime = System.currentTimeMillis();
            Uri uri = Uri.parse("file://" + imageFile.getAbsolutePath());
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_TEXT, desc);
            // An empty chooser title lets the system pick its default.
            ctx.startActivity(Intent.createChooser(intent, ""));
            endTime = System.currentTimeMillis();
            Log.i("MySDK Services Java", "Intent & Start Activity in " + (endTime - startTime) + "");
        }
    }

    @Deprecated
    public static void SharePictureAndText(Context ctx, String tmpName, String desc, byte[] bytes) {
        try {
            long startTime = System.currentTimeMillis();
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // A sample size of 1 decodes at full resolution, without downscaling.
            opts.inSampleSize = 1;
            // Undecodable bytes give a null bitmap, and a null array throws on bytes.length; both
            // failures end in the catch below through the nested call.
            Bitmap bm = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
            long endTime = System.currentTimeMillis();
            Log.i("MySDK Services Java", "BitmapFactory.decodeByteArray in " + (endTime - startTime) + "");
            SharePictureAndText(ctx, tmpName, desc, bm);
        } catch (Exception ex) {
            Log.e("MySDK Services Java", "Unable to convert byte[] to Bitmap. Sharing cancelled.");
            ExceptionHandler.HandleException(utils.class.getName(), "SharePictureAndText", ex, true);
        }
    }

    /**
     * Prefers the channel SDK's own share API when it reports one; otherwise sends a generic
     * ACTION_SEND with the image path as a file URI. Only the generic branch is wrapped in error
     * handling.
     */
    public static void SharePictureAndText(Context ctx, String descStr, String imageAbsolutePath) {
        //check if there is a specific share api for current channel
        if (Settings.Instance.getChannelSdk() != null && Settings.Instance.getChannelSdk().hasShareAPI()) {
            Settings.Instance.getChannelSdk().SharePictureAndText(ctx, descStr, imageAbsolutePath);
        } else {
            try {
                Log.i("MySDK Services Java", "Share Image path: " + imageAbsolutePath);
                long startTime = System.currentTimeMillis();
                final Intent intent = new Intent(Intent.ACTION_SEND);
                Uri uri = Uri.parse("file://" + imageAbsolutePath);
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_TEXT, descStr);
                ctx.startActivity(Intent.createChooser(intent, ""));
                long endTime = System.currentTimeMillis();
                Log.i("MySDK Services Java", "Intent & Start Activity in " + (endTime - startTime) + "");
            } catch (Exception ex) {
                Log.e("MySDK Services Java", "Unable Share .");
                ExceptionHandler.HandleException(utils.class.getName(), "SharePictureAndText", ex, true);
            }
        }
    }

    public static void ShowToastMessage(final Context ctx, final String message) {
        try {
            // The cast is inside the try block, so a non-Activity Context is logged and reported
            // instead of crashing the caller.
            Activity act = (Activity) ctx;
            act.runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show();
                }
            });
        } catch(Exception ex) {
            Log.e("MySDK Services Java", "ShowToastMessage failed.");
            ExceptionHandler.HandleException(utils.class.getName(), "ShowToastMessage", ex, true);
        }
    }

    public static boolean IsMoreGamesButtonVisible() {
        return Settings.Instance.isMoreGamesButtonVisible();
    }

    public static boolean IsTelecomDisclaimerVisible() {
        return Settings.Instance.isTelecomDisclaimerVisible();
    }

    //get current operator
    public static int getChinaOperator(Context ctx) {
        // Result codes: 1, 2 or 3 for the three IMSI prefix groups below, and 0 when the IMSI is
        // unreadable or matches none of them.
        int currentOperator = 0;
        TelephonyManager phoneMgr = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        // The IMSI can be null, for example with no SIM present, which leads to the final else
        // branch.
        String IMSI = phoneMgr.getSubscriberId();
        if (IMSI != null) {
            if (IMSI.startsWith("46007") || IMSI.startsWith("46002") || IMSI.startsWith("46000")) {
                //Chinese Mobile
                android.util.Log.e("", "");
                currentOperator = 1;
            } else if (IMSI.startsWith("46006") || IMSI.startsWith("46001")) {
                //Chinese Unicom
                android.util.Log.e("", "");
                currentOperator = 2;
            } else if (IMSI.startsWith("46005") || IMSI.startsWith("46003") ||
                    IMSI.startsWith("20404") || IMSI.startsWith("20405")) {
                //Chinese Telecom
                android.util.Log.e("", "");
                currentOperator = 3;
            } else {
                android.util.Log.e("", "IMSI = " + IMSI);
            }
        } else {
            android.util.Log.e("", "Can't get IMSI code!");
        }
        return currentOperator;
    }

    /**
     * Lookup table with 32 entries, one for each index 0 to 31, read only through
     * getProvinceNameByIdx.
     */
    private static final String[] CMCCCityIdx = {""
            , ""
            , ""
            , ""
            , ""
            , ""
            , ""
            , ""
            , ""
            , ""
            , ""
            , ""
            , ""
            , ""
            , ""
            , ""
            , ""
            , ""
            , ""
            , ""
            , ""
            , ""
            , ""
            , ""
            , ""
            , ""
            , ""
            , ""
            , ""
            , ""
            , ""
            , ""};
    public static String getProvinceNameByIdx(int idx) {
        // Out-of-range indices fall back to entry 0, so the array access cannot go out of bounds;
        // for example, 40 and -1 both read entry 0.
        if (idx < 0 || idx > 31) {
            idx = 0;
        }
        return CMCCCityIdx[idx];
    }

    //find china province id data
    public static void findChinaProvinceIDByNet() {
        // Starts the task with an empty argument array; any result handling lives in
        // SimProvinceDetectTask.
        SimProvinceDetectTask spdt = new SimProvinceDetectTask();
        spdt.execute(new String[0]);
    }

    //Get province from SIM card serial number, or from network as fallback
    public static void getChinaProvinceID(Context ctx) {
        // Only operator code 1 reads the province from the SIM serial; every other code, including
        // 0 for an unknown operator, goes to the network lookup.
        if (getChinaOperator(ctx) != 1) {
            //not chinese mobile, we won't get province info
            findChinaProvinceIDByNet();
        } else {
            TelephonyManager phoneMgr = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            String ICCID = phoneMgr.getSimSerialNumber();
            if (ICCID == null) {
                android.util.Log.e("MySDK Services Java", "****** Can't retgrieve Sim serial number");
                findChinaProvinceIDByNet();
            } else if (ICCID.length() < 10) {
                android.util.Log.e("MySDK Services Java", "****** Serial number format wrong! ICCID:" + ICCID);
                findChinaProvinceIDByNet();
            } else {
                // Province ID is the 9&10 digit
                int pv = Integer.parseInt(ICCID.substring(8, 10));
                // Values 32 to 99 are reset to 0, matching the table's last valid index of 31.
                if (pv > 31) {
                    // China province totle 31
                    pv = 0;
                }
                // Logs the raw parsed value, which can differ from the stored pv after the reset
                // above.
                Log.e("MySDK Services Java", "******  ICCID=" + ICCID + " province " + Integer.parseInt(ICCID.substring(8, 10)));
                // Both static fields are written together here; the network path is expected to
                // fill them otherwise.
                Settings.mProvinceIdx = pv;
                Settings.mProvinceName = getProvinceNameByIdx(pv);
            }
        }
    }

    public static String GetCurrentProvince() {
        // Returns whatever getChinaProvinceID or the network task last stored, or the field's
        // initial value if neither has run.
        return Settings.mProvinceName;
    }

    public static void StartUpdateActivity(final Context ctx) {
        Log.i("MySDK Services Java", "Java: utils.StartUpdateActivity()");
        // The Updater is built on the calling thread, but the download is started on the UI
        // thread; the Context must be an Activity or the cast below throws.
        final Updater up = new Updater(ctx);
        Runnable runnable = new Runnable() {
            public void run() {
                // Starts download
                up.startDownload();
            }
        };
        ((Activity)ctx).runOnUiThread(runnable);

    }

    /**
     * The getter is called twice, once for the log and once for the return value.
     */
    public static String GetNewVersionSize() {
        Log.i("MySDK Services Java", "Java: utils.GetNewVersionSize() will return " + Settings.Instance.getNewVersionSize());
        return Settings.Instance.getNewVersionSize();
    }

    public static String GetNewVersionUrl() {
        Log.i("MySDK Services Java", "Java: utils.GetNewVersionUrl() will return " + Settings.Instance.getNewVersionUrl());
        return Settings.Instance.getNewVersionUrl();
    }

    /**
     * Reads the update flag from Settings without triggering any check itself.
     */
    public static boolean IsUpdateAvailable() {
        Log.i("MySDK Services Java", "Java: utils.IsUpdateAvailable() will return " + Settings.Instance.isUpdateAvailable());
        return Settings.Instance.isUpdateAvailable();
    }

    /**
     * Lets the caller poll whether the settings JSON has been loaded before relying on the other
     * Settings-backed values.
     */
    public static boolean IsSettingsJsonRead() {
        Log.i("MySDK Services Java", "Java: utils.IsSettingsJsonRead() will return " + Settings.Instance.isJsonRead());
        return Settings.Instance.isJsonRead();
    }

}
