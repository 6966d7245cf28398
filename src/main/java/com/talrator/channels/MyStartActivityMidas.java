/*
 * Runs the login step before the game starts. On first creation it shows the login layout, starts
 * the settings and gift downloads when online, looks up a province ID on a background thread, and
 * initializes WGPlatform with app ids and callback observers. The first onResume then attempts a
 * local login; noSessionClick, WeChatClick and QQClick pick guest or platform login. letUserLogin
 * and LoginAsGuest write session values to the "MySDK" shared preferences, set
 * MidasSettings.bLoginValid and, after a one-second delay, start the game activity named by
 * Settings. bBackKeyPressed and the static bInRestart decide in onDestroy whether to enter the
 * game, relaunch this activity or do neither.
 */
package com.talrator.channels;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.talrator.analytics.AnalyticsSystem;
import com.talrator.analytics.RewardSystem;
import com.talrator.common.IAPGiftGetter;
import com.talrator.common.MyPhoneInfo;
import com.talrator.common.Settings;
import com.talrator.common.StartUp;
import com.talrator.services.utils;
import com.tencent.msdk.WeGame;
import com.tencent.msdk.api.LoginRet;
import com.tencent.msdk.api.MsdkBaseInfo;
import com.tencent.msdk.api.TokenRet;
import com.tencent.msdk.api.WGPlatform;
import com.tencent.msdk.consts.EPlatform;

public class MyStartActivityMidas extends Activity {
	/**
	 * Static, so one reference is shared by every instance; startWaiting replaces it with a new
	 * dialog each time, and stopWaiting dismisses it only while it is showing.
	 */
	public static ProgressDialog mAutoLoginWaitingDlg = null;
	protected static int platform = EPlatform.ePlatform_None.val();

	/**
	 * Set by RestartLogin just before finish(), and cleared again by onDestroy when that call
	 * relaunches this activity.
	 */
	private static boolean bInRestart = false;
	/**
	 * Records the chosen entry: 1 in WeChatClick, 2 in QQClick, 3 in noSessionClick and after the
	 * game activity is started; onCreate resets it to -1.
	 */
	private static int mBackFrom = -1;
	
	private Intent gameIntent = null;
	public int launchType = 0;
	
	/**
	 * Session values filled by letUserLogin or SetAsGuestPlayer and mirrored into the "MySDK"
	 * preferences under matching MSDK_* keys.
	 */
	public String offerId = "";
	public String userId = "";
	public String userKey = "";
	public String sessionId = "";
	public String sessionType = "";
	public String pf = "";
	public String pfKey = "";
	public String zoneId = "";
	public String saveNum = "";
	public String env = "release";

	/**
	 * True only from onCreate until the first onResume, so the automatic local login runs once per
	 * instance.
	 */
	private boolean isFirstLogin = false;
	
	/**
	 * Set by onBackPressed so onDestroy neither enters the game nor relaunches this activity.
	 */
	private boolean bBackKeyPressed = false;
	
	/**
	 * Created as the activity is constructed, on the main thread; moveToNextActivity posts its
	 * delayed start here.
	 */
	final Handler mHandler = new Handler();
	
	/**
	 * Id of the login_screen layout, kept so onStop can put the login layout back after
	 * ShowMySplashScreen replaced it.
	 */
	int resid = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Reset per creation; mBackFrom is static, so a value left by an earlier instance would
		// otherwise carry over.
		bBackKeyPressed = false;
		mBackFrom = -1;
		
		Log.e("MYSDK", "============================================");
		Log.e("MYSDK", "<MyStartActivityMidas:onCreate>");

		// For a duplicate instance the launch intent still goes to the SDK, but no layout,
		// settings or SDK setup happen before finish().
		if (WGPlatform.IsDifferentActivity(this)) {
			Log.e("MYSDK", "<MyStartActivityMidas:onCreate> Warning! Reduplicate game activity was detected. Activity will finish immediately.");
			WGPlatform.handleCallback(getIntent());
			finish();
		}
		else {
			// The layout is looked up by name at runtime rather than through a generated resource
			// constant.
			resid = getResources().getIdentifier("login_screen", "layout", getPackageName());    
			setContentView(resid);

			new Settings(this);
			// MidasSettings is only constructed when no instance exists yet, while Settings is
			// constructed on every creation.
			if ( MidasSettings.Instance == null ) new MidasSettings(this);
			
			// Stored before the SDK block so wakeUpFromHall and handleCallback below read the same
			// intent as MidasSettings.
			MidasSettings.mLaunchIntent = getIntent();
			MidasSettings.mAuthProvider = "GUEST";

			// Check initial info.
			{
				// Device information
				MyPhoneInfo phone = new MyPhoneInfo();
				Log.e("MySDK", "{\"device\" : " + phone.toJSON() + "}");

				// Settings and gift downloads start only when a connection is present; with none,
				// startup continues and nothing here retries them.
				if (MyPhoneInfo.hasInternetConnection(this)) {
					//StartUp for obtaining app settings.
					StartUp up = new StartUp();
					up.getSettings(this);
	
					IAPGiftGetter iap = new IAPGiftGetter();
					iap.startDownloadingJSON();
				}
				else {
					Log.e("MYSDK", "No internet connection found.");
				}
			}
			
			// Setup MSDK
			{
				// Look up the province ID in the background.
				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						utils.getChinaProvinceID(MyStartActivityMidas.this.getApplicationContext());
					}
				});
				thread.start();
	    		
				gameIntent = new Intent();
				gameIntent.setClassName(this, Settings.Instance.getGameActivityName());
	    		
				MsdkBaseInfo baseInfo = new MsdkBaseInfo();
				baseInfo.qqAppId = MidasSettings.qqAppId;
				baseInfo.qqAppKey = MidasSettings.qqAppKey;
				baseInfo.wxAppId = MidasSettings.wxAppId;

                // for midas api
				baseInfo.msdkKey = MidasSettings.msdkKey;
				baseInfo.offerId = MidasSettings.midasAppId;

				baseInfo.appVersionName = "2.14.5";
				baseInfo.appVersionCode = 70563;

				// Initialization comes first; the observer is registered before handleCallback
				// below so a login result carried by the launch intent has a receiver.
				WGPlatform.Initialized(this, baseInfo);
				// 申请全部权限
				WGPlatform.WGSetPermission(16777215);
				// 设置消息监听
				WGPlatform.WGSetObserver(new MSDKLoginCallback(this));
				// 设置实名认证回调
				WGPlatform.WGSetRealNameAuthObserver(new MsdkRealNameAuthCallback());

				// 大厅拉起游戏
				if(WGPlatform.wakeUpFromHall(MidasSettings.mLaunchIntent)) {
					Log.e("MySDK", "<MyStartActivityMidas:onCreate> Login Platform is Hall");
					Log.e("MySDK", MidasSettings.mLaunchIntent.toString());
				}
				// 平台拉起游戏处理 比如微信分享回调 QQ登录回调等等
				else {
					Log.e("MySDK", "<MyStartActivityMidas:onCreate> Login Platform is not Hall");
					Log.e("MySDK", MidasSettings.mLaunchIntent.toString());
					WGPlatform.handleCallback(MidasSettings.mLaunchIntent);
				}
			}

			// Tells onResume to attempt the automatic local login.
			isFirstLogin = true;
			
			SharedPreferences prefs = this.getSharedPreferences("MySDK", Context.MODE_PRIVATE);
			// The storage warning appears on each creation until its button has been tapped once,
			// which stores WarningShown as true.
			if ( prefs.getBoolean("WarningShown",false) == false ) {
				showSinglePlayerGameWarning(this);
			}
			Log.e("MYSDK", "<MyStartActivityMidas:onCreate> finished.");
			Log.e("MYSDK", "============================================");
		}
	}
	
	@Override
	public void onBackPressed() {
	    // Set before super.onBackPressed so the flag is already true when the resulting onDestroy
	    // runs.
	    bBackKeyPressed = true;
	    super.onBackPressed();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		Log.e("MYSDK", "============================================");
		Log.e("MYSDK", "<MyStartActivityMidas:onNewIntent>");
		
		// 大厅拉起游戏
		if(WGPlatform.wakeUpFromHall(intent)) {
			Log.e("MYSDK", "LoginPlatform is Hall");
			Log.e("MYSDK", intent.toString());
		}
		// 平台拉起游戏处理 比如微信分享回调
		else {
			Log.e("MYSDK", "LoginPlatform is not Hall");
			Log.e("MYSDK", intent.toString());
			WGPlatform.handleCallback(intent);
		}
		Log.e("MYSDK", "============================================");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		Log.e("MYSDK", "============================================");
		Log.e("MYSDK", "<MyStartActivityMidas:onDestroy>  WGPlatform called onDestroy().");
    	WGPlatform.onDestory(this);
    	
    	// When the activity is destroyed other than by Back, it either hands off to the game once a
    	// login is valid or, after RestartLogin, relaunches itself. Back skips both and only clears
    	// the flag, so the next destroy behaves normally again.
    	if ( bBackKeyPressed == false ) {
			if ( bInRestart == false ) {
				if ( MidasSettings.bLoginValid ) moveToNextActivity();
			}
			else {
				bInRestart = false;

				try {
					// The class is resolved from a literal name; if that fails, the process is
					// killed instead of leaving the task without a login screen.
					Intent it = new Intent(this, Class.forName("com.talrator.channels.MyStartActivityMidas"));
					it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(it);
				} catch (ClassNotFoundException e) {
					Log.e("MYSDK", "No class found, just leave.");
					android.os.Process.killProcess(android.os.Process.myPid());  // Force quit.
				}
    		}
    	}
    	else {
    		bBackKeyPressed = false;
    	}
    	
    	Log.e("MYSDK", "============================================");
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();

		Log.e("MYSDK", "============================================");
		Log.e("MYSDK", "<MyStartActivityMidas:onRestart>");
		Log.e("MYSDK", "============================================");
		
    	WGPlatform.onRestart();
	}
	
	@Override
	protected void onPause() {
		super.onPause();

		Log.e("MYSDK", "============================================");
		Log.e("MYSDK", "<MyStartActivityMidas:onPause>");
		Log.e("MYSDK", "============================================");
		
    	WGPlatform.onPause();
	}
	
	@Override
	protected void onStop() {
		super.onStop();

		Log.e("MYSDK", "============================================");
		Log.e("MYSDK", "<MyStartActivityMidas:onStop>");
		Log.e("MYSDK", "============================================");

        // Restores the login layout, so a user returning to this activity sees the login buttons
        // instead of the splash image.
        setContentView(resid);
    	WGPlatform.onStop();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		Log.e("MYSDK", "============================================");
		Log.e("MYSDK", "<MyStartActivityMidas:onResume>");
		WGPlatform.onResume();
		
		// First resume only: the waiting dialog is shown and the SDK tries a login from its stored
		// record; the result reaches the observer registered in onCreate.
		if(isFirstLogin) {
			isFirstLogin = false;
			Log.e("MYSDK", "<MyStartActivityMidas:onResume>  Try local login.");
			
			startWaiting();
			WGPlatform.WGLogin(EPlatform.ePlatform_None);
		}
		Log.e("MYSDK", "============================================");
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data) ;
		// Forwarded to the SDK so results of activities started by a platform login reach it.
		WGPlatform.onActivityResult(requestCode, resultCode, data);
		
		Log.e("MYSDK", "============================================");
		Log.e("MYSDK", "<MyStartActivityMidas:onActivityResult>");
		Log.e("MYSDK", "============================================");
	}
	
	public void noSessionClick(View v) {
		Log.e("MYSDK", "============================================");
		Log.e("MYSDK", "User select guest mode");
		Log.e("MYSDK", "============================================");
		
		mBackFrom = 3;
		LoginAsGuest();
	}
	
	public void WeChatClick(View v) {
		mBackFrom = 1;
		// A record already valid for ePlatform_Weixin goes straight to letUserLogin; otherwise the
		// app login is used when installed, and QR code login when not.
		if(getPlatform() == EPlatform.ePlatform_Weixin) {
			Log.e("MYSDK", "Already successfully authorize by weChat");
			letUserLogin();
		}
		else if(WGPlatform.WGIsPlatformInstalled(EPlatform.ePlatform_Weixin)){
			Log.e("MYSDK", "User select weChat");
			WGPlatform.WGLogin(EPlatform.ePlatform_Weixin);
		}
		else {
			Log.e("MYSDK", "User select weChat but not installed on phone");
			WGPlatform.WGQrCodeLogin(EPlatform.ePlatform_Weixin);
		}
	}
	
	public void QQClick(View v) {
		mBackFrom = 2;
		Log.e("MYSDK", "User select QQ");
		// A record already valid for ePlatform_QQ is reused; otherwise a new SDK login starts.
		if(getPlatform() == EPlatform.ePlatform_QQ) {
			Log.e("MYSDK", "Already successfully authorize by weChat");
			letUserLogin();
		}
		else {
			WGPlatform.WGLogin(EPlatform.ePlatform_QQ);
		}
	}
	
	public void startWaiting() {
		Log.e("MYSDK", "<MyStartActivityMidas.startWaiting>");
		mAutoLoginWaitingDlg = new ProgressDialog(this);
		stopWaiting();
		mAutoLoginWaitingDlg.setTitle("登录中...");
		mAutoLoginWaitingDlg.show();
	}
	
	public void stopWaiting() {
		Log.e("MYSDK", "<MyStartActivityMidas.stopWaiting>");
		if (mAutoLoginWaitingDlg != null && mAutoLoginWaitingDlg.isShowing()) {
			mAutoLoginWaitingDlg.dismiss();
		}
	}
	
	public void letUserLogin() {
		// Does nothing while the different-account dialog is open, so the pending choice is not
		// overridden by this login.
		if(MidasSettings.bInDiffLoginDlg == false) {
			LoginRet ret = new LoginRet();
			WGPlatform.WGGetLoginRecord(ret);
			
			Log.e("MYSDK", "============================================");
			Log.e("MYSDK", "<MyStartActivityMidas:letUserLogin> flag: " + ret.flag);
			Log.e("MYSDK", "<MyStartActivityMidas:letUserLogin> platform: " + ret.platform);

			// 2007: WX access token expired, 5001: checking token
			if (ret.flag == 2007 || ret.flag == 5001) {
				Log.e("MYSDK", "WX_AccessTokenExpired or Checking_Token received. Call WGPlatform.WGLogin(EPlatform.ePlatform_None).");
				WGPlatform.WGLogin(EPlatform.ePlatform_None);
			} 
			else {
				// 0: success, 2005: local success
				if (ret.flag == 0 || ret.flag == 2005) {
					// The splash replaces the login buttons during the one-second delay before
					// moveToNextActivity starts the game.
					ShowMySplashScreen();
					
					String the_openId = "";
					String the_pf = "";
					String the_pfKey = "";

					SharedPreferences prefs = this.getSharedPreferences("MySDK", Context.MODE_PRIVATE);
					SharedPreferences.Editor pe = prefs.edit();
					if (ret.platform == WeGame.QQPLATID) {
						// qq授权登陆
						// open_id即pf midas中的openid,token数组中有两个token:操作凭证token和QQ支付token
						the_openId = ret.open_id;
						the_pf = ret.pf;
						the_pfKey = ret.pf_key;
						String value, qqPayToken = "";
						String the_userId = the_openId;
						// Only the type 2 token is kept, as userKey; e.g. tokens [{1,"a"},{2,"b"}]
						// give userKey "b", and with no type 2 entry userKey stays "".
						for (TokenRet tr : ret.token) {
							switch (tr.type) {
							case 1:
								value = tr.value;
								break;
							case 2:
								qqPayToken = tr.value;
								break;
							}
						}

						// Only zoneId and the session pair differ from the values the WeChat
						// branch stores.
						userId = the_userId;
						userKey = qqPayToken;
						sessionId = "openid";
						sessionType = "kp_actoken";
						pf = the_pf;
						pfKey = the_pfKey;
						zoneId = "1";

						// Redirect to MidasAPI, provide offerID for different platforms.
						offerId = MidasSettings.midasAppId;

						pe.putString("MSDK_LoginType", "QQ");
						pe.putString("MSDK_offerId", offerId);
						pe.putString("MSDK_uin", userId);
						pe.putString("MSDK_skey", userKey);
						pe.putString("MSDK_session_id", sessionId);
						pe.putString("MSDK_session_type", sessionType);
						pe.putString("MSDK_pf", pf);
						pe.putString("MSDK_pfkey", pfKey);
						
						MidasSettings.mAuthProvider = "QQ";
				    	pe.putInt("MSDK_AccountChange", 1);
					} else if (ret.platform == WeGame.WXPLATID) {
						// 微信授权登陆 open_id即pf
						// midas中的openid,token数组中有两个token:操作凭证token和微信refreashtoken
						String openId = ret.open_id;
						// These locals shadow the fields of the same name, which is why the
						// assignments below write through this.
						String pf = ret.pf;
						String pfKey = ret.pf_key;
						String wxAccessToken = "";
						String userId = openId;
						// Only the type 3 token is kept, as userKey; a list with no type 3 entry
						// leaves userKey as "".
						for (TokenRet tr : ret.token) {
							switch (tr.type) {
							case 3:
								wxAccessToken = tr.value;
								break;
							case 5:
								String value = tr.value;
								break;
							}
						}

						this.userId = userId;
						userKey = wxAccessToken;
						sessionId = "hy_gameid";
						sessionType = "wc_actoken";
						this.pf = pf;
						this.pfKey = pfKey;
						zoneId = "1";

						// Redirect to MidasAPI, provide offerID for different platforms.
						offerId = MidasSettings.midasAppId;

						pe.putString("MSDK_LoginType", "WECHAT");
						pe.putString("MSDK_offerId", offerId);
						// userId and pf here are the locals, which hold the same values just
						// copied into the fields.
						pe.putString("MSDK_uin", userId);
						pe.putString("MSDK_skey", userKey);
						pe.putString("MSDK_session_id", sessionId);
						pe.putString("MSDK_session_type", sessionType);
						pe.putString("MSDK_pf", pf);
						pe.putString("MSDK_pfkey", pfKey);
						
						MidasSettings.mAuthProvider = "WECHAT";
				    	pe.putInt("MSDK_AccountChange", 1);
					}

					// commit writes synchronously, so the values are stored before bLoginValid is
					// set and the game start is scheduled.
					pe.commit();
					MidasSettings.bLoginValid = true;
					Log.e("MYSDK", "Mark login valid = true.");

					moveToNextActivity();
					
					Log.e("MYSDK", "============================================");
				} else {
					// Any other flag shows a toast and logs out, which clears bLoginValid; the
					// login layout stays in place.
					Toast.makeText(this, "User Login error!!!", Toast.LENGTH_LONG).show();
					Log.e("MYSDK", "UserLogin error!!!");
					letUserLogout();
				}
			}
		}
	}
	
	public void letUserLogout() {
		Log.e("MYSDK", "<MyStartActivityMidas.letUserLogout> Logout called");
		
		WGPlatform.WGLogout();
		MidasSettings.bLoginValid = false;
		Log.e("MYSDK", "Mark login valid = false");
	}

	public void showDiffLogin() {
		// Set before the dialog shows so letUserLogin and the delayed runnable in
		// moveToNextActivity hold off; each button clears it again.
		MidasSettings.bInDiffLoginDlg = true;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("异账号提示");
		builder.setMessage("你当前拉起的账号与你本地的账号不一致，请选择使用哪个账号登陆：");
		builder.setPositiveButton("本地账号", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				Toast.makeText(MyStartActivityMidas.this, "选择使用本地账号", Toast.LENGTH_LONG).show();
				MidasSettings.bInDiffLoginDlg = false;
				// false keeps the local account; if the switch fails, logout and RestartLogin
				// finish this activity so onDestroy relaunches it.
				if(!WGPlatform.WGSwitchUser(false)) {
					Toast.makeText(MyStartActivityMidas.this, "选择使用本地账号登录失败,请重新登陆", Toast.LENGTH_LONG).show();
					Log.e("MYSDK", "============================================");
					Log.e("MYSDK", "<MyStartActivityMidas:showDiffLogin> Try switch to local account but failed");
					Log.e("MYSDK", "============================================");
					
					letUserLogout();
					RestartLogin();
				}
					
			}
		});
		builder.setNeutralButton("拉起账号", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				MidasSettings.bInDiffLoginDlg = false;
				
				// true takes the account the app was launched with; if that fails, the user is
				// logged out and a fresh ePlatform_Weixin login starts.
				if (!WGPlatform.WGSwitchUser(true)) {
					Log.e("MYSDK", "============================================");
					Log.e("MYSDK", "<MyStartActivityMidas:showDiffLogin> Try switch to launch account but failed, recall WGLogin");
					Log.e("MYSDK", "============================================");
					
					letUserLogout();
					WGPlatform.WGLogout();
					WGPlatform.WGLogin(EPlatform.ePlatform_Weixin);
				}

			}
		});
		builder.show();
	}
	
	private void SetAsGuestPlayer() {
		SharedPreferences prefs = this.getSharedPreferences("MySDK", Context.MODE_PRIVATE);
		SharedPreferences.Editor pe = prefs.edit();
		
		zoneId = "1";
		sessionId = "hy_gameid";
		sessionType = "st_dummy";
		// The concatenation gives "qq_m_guest-2001-android-2001"; all guest values are constant
		// except offerId.
		pf = "qq_m_guest-2001-android-" + "2001";
		userId = "openid";
		userKey = "openkey";
		pfKey = "pfkey";
		offerId = MidasSettings.midasAppId;

		pe.putString("MSDK_LoginType", "GUEST");
		pe.putString("MSDK_offerId", offerId);
		pe.putString("MSDK_uin", userId);
		pe.putString("MSDK_skey", userKey);
		pe.putString("MSDK_session_id", sessionId);
		pe.putString("MSDK_session_type", sessionType);
		pe.putString("MSDK_pf", pf);
		pe.putString("MSDK_pfkey", pfKey);
		
		MidasSettings.mAuthProvider = "GUEST";
    	pe.putInt("MSDK_AccountChange", 1);
		pe.commit();
	}
	
	public void LoginAsGuest() {
		// Guest mode makes no SDK call: values are committed, then login is marked valid right
		// away.
		ShowMySplashScreen();
		
		Log.e("MYSDK", "============================================");
		Log.e("MYSDK", "<MyStartActivityMidas:LoginAsGuest>");
		MidasSettings.mAuthProvider = "GUEST";
		SetAsGuestPlayer();
		MidasSettings.bLoginValid = true;
		Log.e("MYSDK", "Mark login valid = true");
		Log.e("MYSDK", "============================================");
		
		moveToNextActivity();
	}
	
	public void RestartLogin() {
		// Set before finish() so onDestroy relaunches this activity instead of entering the game.
		bInRestart = true;
		
		Log.e("MYSDK", "============================================");
		Log.e("MYSDK", "<MyStartActivityMidas:RestartLogin>");
		// Zero resources turn off the transition animation for the finish.
		overridePendingTransition(0, 0);
		Log.e("MYSDK", "============================================");

		finish();
	}
	
	private void ShowMySplashScreen() {
		ImageView myImage = new ImageView(this);

		// Picks drawable my_splash_landscape or my_splash_portrait from the game's orientation
		// setting.
		String s = (Settings.Instance.isGameLandscape() == true) ? "landscape" : "portrait";
		String resName = "my_splash_" + s;
		int r = getResources().getIdentifier(resName, "drawable", getPackageName());

		myImage.setImageResource(r);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams
			       (RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		myImage.setLayoutParams(layoutParams);

		RelativeLayout myLayout = new RelativeLayout(this);
		RelativeLayout.LayoutParams myLayoutParams = new RelativeLayout.LayoutParams
			       (RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		myLayout.setLayoutParams(myLayoutParams);
		myLayout.setBackgroundColor(Color.BLACK);
		myLayout.addView(myImage);

		// Replaces the whole content view, which is why onStop and SetLoginScreen set the login
		// layout again.
		setContentView(myLayout);
	}
	
	private void moveToNextActivity() {
		Log.e("MYSDK", "============================================");
		Log.e("MYSDK", "<MyStartAcitvityMidas:moveToNextActivity>");
		
        // bInDiffLoginDlg is checked when the runnable runs, not when it is posted, so a dialog
        // opened during the one-second delay cancels this start.
        Runnable rb = new Runnable() {
            @Override
            public void run() {
            	// Prevent start second activity while showing Diff Login dialog.
        		if(MidasSettings.bInDiffLoginDlg == false) {
        			//Send enter game analytical event
                    AnalyticsSystem analytics = new AnalyticsSystem(MyStartActivityMidas.this);
        			analytics.saveStartEvent();

        			Settings.Instance.setAndroidID(MyStartActivityMidas.this);
        			Settings.Instance.setRewardSystem(new RewardSystem(MyStartActivityMidas.this));
        			
                    Intent i = new Intent();
					try {
						// The target is resolved by the name from Settings; if it is not found,
						// the stack trace is printed and no activity starts.
						i.setClass(MyStartActivityMidas.this, Class.forName(Settings.Instance.getGameActivityName()));
						// REORDER_TO_FRONT brings an existing game activity forward rather than
						// stacking another copy.
						i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(i);
                    } catch (ClassNotFoundException e) {
						e.printStackTrace();
					}
                    
                    mBackFrom = 3;
                    overridePendingTransition(0, 0);  // No animation for going to next page.
        		}
            }
        };
   
        mHandler.postDelayed(rb, 1000);
	}
	
	private static void showSinglePlayerGameWarning(final Activity context) {
		// WarningShown is written only on the button tap; apply saves it asynchronously.
		final DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int which) {
				SharedPreferences prefs = context.getSharedPreferences("MySDK", Context.MODE_PRIVATE);
				SharedPreferences.Editor pe = prefs.edit();
				pe.putBoolean("WarningShown", true);
				pe.apply();
	        }
	    };
		
	    final AlertDialog.Builder builder = new AlertDialog.Builder(context)
        	.setTitle("用户数据存储本地提醒")
        	.setMessage("本游戏为单机游戏，数据无法同步到其他设备；卸载游戏会导致数据丢失.")
        	.setIcon(android.R.drawable.ic_dialog_alert)
        	.setCancelable(false)
        	.setPositiveButton(android.R.string.yes, dialogClickListener);
		
		Runnable runnable = new Runnable() {
		    public void run() {
		    	builder.show();
		    }
		};

		// Posted to the UI thread, as dialogs must be shown there.
		context.runOnUiThread(runnable);
	}
	
	private void SetLoginScreen() {
		// Updates resid as well, so a later onStop restores this same layout.
		resid = getResources().getIdentifier("login_screen", "layout", getPackageName());    
		setContentView(resid);
	}

	public void ResetAndLogin() {
		SetLoginScreen();
	}
	
	public EPlatform getPlatform() {
		LoginRet ret = new LoginRet();
		WGPlatform.WGGetLoginRecord(ret);
		// The platform is reported only for flag 0; e.g. a record with flag 2005 yields
		// ePlatform_None, so the click handlers start a new login instead of reusing it.
		return ret.flag == 0 ? EPlatform.getEnum(ret.platform) : EPlatform.ePlatform_None;			
	}
}
