/*
 * Login channel built on WGPlatform, with a "MySDK" shared-preferences file as its shared state.
 * initializeChannel stores the activity and, for guests, writes fixed credentials to that file
 * first. letUserLogin then reads the credentials back into public fields and fires event 11 with a
 * JSON user summary. On restart, the stored WGPlatform login record decides between reloading and
 * logging out. Logging out fires event 20, clears the login flags and reopens the start activity.
 * Most methods use mActivity, so initializeChannel must run first.
 */
package com.talrator.channels;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.tencent.msdk.api.LoginRet;
import com.tencent.msdk.api.WGPlatform;
import com.tencent.msdk.api.eQQScene;
import com.tencent.msdk.api.eWechatScene;
import com.tencent.msdk.consts.EPlatform;

public class Channel extends AbstractChannel
{
	static boolean bBackFromLogout = false;
	public static ProgressDialog mAutoLoginWaitingDlg;
	protected static int platform = EPlatform.ePlatform_None.val();

	public Activity mActivity = null;
	private boolean isInitialized = false;
	private boolean hasExitDialog = false;
	private boolean exitOnDeinit = false;

	public int launchType = 0;
	/**
	 * Credential fields mirrored from the preferences file; they start empty, apart from env
	 * "release" and appmode "1", until SetAsGuestPlayer or letUserLogin fills them.
	 */
	public String offerId = "", userId = "", userKey = "", sessionId = "", sessionType = "",
			pf = "", pfKey = "", zoneId = "", saveNum = "", env = "release", goodsTokenUrl = "",
			goodsToken = "", appmode = "1";
	private boolean isFirstLogin = false; 
	@Override
	public boolean isShowLoginScreen(){
		return true;
	}
	@Override
	public boolean isShowLogoutButton(){
		return true;
	}
	/**
	 * Always true, so MyBilling.SharePictureAndText always uses this class's share method.
	 */
	@Override
	public boolean hasShareAPI(){
		return true;
	}
	@Override
	public void applicationHeater(Application app) {
	}
	@Override
	public void initializeChannel(Activity activity)
    {
		mActivity = activity;
		// Both flags are reset before the guest check, so the channel counts as logged in only
		// once SetAsGuestPlayer or letUserLogin sets them.
		isLoginResultOk = false;
		isLoginCompleted = false;

		Log.e("MYSDK", "<Channel:initializeChannel>============================================");
		Log.e("MYSDK", "Hello from Midas Channel");
		Log.e("MYSDK", "============================================");		
		
		isInitialized = true;
		
		// compareTo returning 0 means equal strings; the guest values must be in preferences
		// before letUserLogin reads them back.
		if(MidasSettings.mAuthProvider.compareTo("GUEST") == 0){
			SetAsGuestPlayer();
		}

		letUserLogin();
    }
	
	/**
	 * Writes fixed guest credentials to both the fields and the preferences file, taking offerId
	 * from MidasSettings.midasAppId, and sets MSDK_AccountChange to 1. commit writes
	 * synchronously, so the letUserLogin call that follows reads these values.
	 */
	public void SetAsGuestPlayer(){
		Log.e("MYSDK", "<Channel:SetAsGuestPlayer>");
		MidasSettings.mAuthProvider = "GUEST";
		SharedPreferences prefs = mActivity.getSharedPreferences("MySDK", Context.MODE_PRIVATE);
		SharedPreferences.Editor pe = prefs.edit();
		zoneId = "1";
		sessionId = "hy_gameid";
		sessionType = "st_dummy";
		pf = "huyu_m-2001-android";	
		userId = "guest";
		userKey = "skey";
		pfKey = "pfKey";	
		offerId = MidasSettings.midasAppId;
		pe.putString("MSDK_LoginType", "GUEST");
		pe.putString("MSDK_offerId", offerId);
		pe.putString("MSDK_uin", userId);
		pe.putString("MSDK_skey", userKey);
		pe.putString("MSDK_session_id", sessionId);
		pe.putString("MSDK_session_type", sessionType);
		pe.putString("MSDK_pf", pf);
		pe.putString("MSDK_pfkey", pfKey);
		pe.putInt("MSDK_AccountChange", 1);
		pe.commit();
		isLoginCompleted = true;
		isLoginResultOk = true;
	}
		

	@Override
	public void deinitializeChannel()
	{
		this.letUserLogout();
		isInitialized = false;
	}

	@Override
	public void onActivityLifeCycle(int lifeCycle)
	{
		// Only restart (3) does real work; resume, destroy, pause and stop only log, and codes 1
		// and 2 match no case.
		switch(lifeCycle){
		case 3:
		{		 
			Log.e("MYSDK", "<Channel:onActivityLifeCycle> on restart");							 
			// Guests skip the login record: their credentials are rewritten and reloaded on every
			// restart.
			if(MidasSettings.mAuthProvider.equals("GUEST")){
				SetAsGuestPlayer();
				letUserLogin();
			}else {
				// WGGetLoginRecord fills ret, and its flag selects the branch below.
				LoginRet ret = new LoginRet();
				WGPlatform.WGGetLoginRecord(ret);			
				Log.e("MYSDK", "ret.flag="+ret.flag);
				switch(ret.flag)
				{
				// Flag -1 only marks the login invalid in MidasSettings and leaves the loaded
				// fields as they were.
				case -1:
					Log.e("MYSDK", "<Channel:onRestart> get login info error! mark bLoginValid = false");
					MidasSettings.bLoginValid = false;
					break;
				// Flags 0 and 3004 reload credentials from preferences and fire the login event
				// again.
				case 0:
					Log.e("MYSDK", "Login record show successful");
					letUserLogin();
					break;
				case 3004:
					Log.e("MYSDK", "Login record show refresh OK");
					letUserLogin();
					break;
				// These flags show a short toast and log out, which also reopens the start
				// activity through doSwitchAccount.
				case 1006:
				case 1007:
				case 2007:
				case 2008:
				case 5001:
					Toast.makeText(mActivity, "登录票据已过期，请重新登录", Toast.LENGTH_SHORT).show();
					this.doLogout();
					break;
				case 3001:
					Toast.makeText(mActivity, "请重新登陆", Toast.LENGTH_SHORT).show();
					this.doLogout();
					break;
				case 1003:
				{
					Toast.makeText(mActivity, "网路有问题，您可以游客模式登陆", Toast.LENGTH_SHORT).show();
					this.doLogout();
					break;
				}
				// Any flag not listed is only logged.
				default:
				{
					// error occurred!
					Log.e("MYSDK", "<Channel:onRestart> get login info failed! "+ret.desc+" "+ret.flag);
				}
				};

			}
			break;

		}

		case 4:{
			Log.e("MYSDK", "<Channel:onActivityLifeCycle> on resume");
			// Do nothing here
			break;
		}

		case 7:{
			Log.e("MYSDK", "<Channel:onActivityLifeCycle> on destroy");
			break;
		}
		
		case 5:{
			Log.e("MYSDK", "<Channel:onActivityLifeCycle> on pause");
			break;
		}
		
		case 6:{
			Log.e("MYSDK", "<Channel:onActivityLifeCycle> on stop");
			break;
		}
		}
	}

	@Override
	public void onActivityLifeCycle(int lifeCycle, Intent intent)
	{
		// Only code 8 is recognized, and the intent itself is not used.
		if(lifeCycle == 8)
		{
			Log.e("MYSDK", "<Channel:onActivityLifeCycle> on new intent");
		}
	}

	@Override
	public void onActivityLifeCycle(int lifeCycle, Intent data, int req, int resultcode) {
		
		// Code 9 forwards the request code, result code and intent to WGPlatform; other codes are
		// ignored.
		if(lifeCycle == 9){
			Log.e("MYSDK", "<Channel:onActivityLifeCycle> on activity result called in main");
			WGPlatform.onActivityResult(req, resultcode, data);
		}
		
	}

	@Override
	public boolean isInitialized() {
		return isInitialized;
	}
	/**
	 * The field stays false in this class, so MyBilling.exit does not call deinitializeChannel on
	 * it.
	 */
	@Override
	public boolean hasExitDialog(){
		return hasExitDialog;
	}
	@Override
	public boolean exitOnDeinit(){
		return exitOnDeinit;
	}
	
	@Override
	public void onGameEvent(int gameEvent) {
		Log.e("MYSDK", "<Channel:onGameEvent> Channel Game Event called with GameEventID "+gameEvent);
	}
	public void startWaiting()
	{
		Log.e("MYSDK", "<Channel:startWaiting>");
		
		mAutoLoginWaitingDlg = new ProgressDialog(mActivity);
		stopWaiting();
		mAutoLoginWaitingDlg.setTitle("登录中...");
	}
	
	/**
	 * Dismisses the shared dialog only if it exists and is showing, so repeated calls do nothing.
	 */
	public void stopWaiting()
	{
		Log.e("MYSDK", "<Channel:stopWaiting>");
		if(mAutoLoginWaitingDlg!=null)
		{
			if(mAutoLoginWaitingDlg.isShowing())
			{
				mAutoLoginWaitingDlg.dismiss();
			}
		}
	}
	
	/**
	 * Loads credentials with fallbacks for missing keys (for example userId "0" and sessionId
	 * "uin") and marks the login complete and successful whatever was found. Event 11 carries
	 * getCurrentUserInfo, which is non-null because the flags are set just before.
	 */
	public void letUserLogin(){			
		Log.e("MYSDK", "============================================");
		Log.e("MYSDK", "<Channel:letUserLogin>");
		SharedPreferences prefs = mActivity.getSharedPreferences("MySDK", Context.MODE_PRIVATE);
		userId = prefs.getString("MSDK_uin", "0");
		Log.e("MYSDK", "userID=" + userId);
		userKey = prefs.getString("MSDK_skey", "0");
		Log.e("MYSDK", "userKey loaded");
		sessionId = prefs.getString("MSDK_session_id", "uin");
		Log.e("MYSDK", "sessionID=" + sessionId);
		sessionType = prefs.getString("MSDK_session_type", "skey");
		Log.e("MYSDK", "sessionType=" + sessionType);
		pf = prefs.getString("MSDK_pf", "0");
		Log.e("MYSDK", "pf=" + pf);
		pfKey = prefs.getString("MSDK_pfkey", "0");
		Log.e("MYSDK", "pfKey loaded");
		isLoginResultOk = true;
		isLoginCompleted = true;
		Log.e("MYSDK", this.getCurrentUserInfo());
		this.FireEvent(11, getCurrentUserInfo());
		Log.e("MYSDK", "============================================");
	}
	/**
	 * Event 20 fires only when a login had completed, so a repeated logout reports once. The flags
	 * then clear, WGPlatform logs out and MidasSettings.bLoginValid becomes false.
	 */
	public void letUserLogout(){
		if(this.isLoginCompleted)
			this.FireEvent(20, getCurrentUserInfo());
		isLoginResultOk = false;
		isLoginCompleted = false;
		WGPlatform.WGLogout();
		MidasSettings.bLoginValid = false;
	}
	
	public void showDiffLogin() {
		Log.e("MSDK", "<Channel.showDiffLogin> called!");
	}
		
	@Override
	public void SharePictureAndText(Context ctx, String desc, String imageAbsolutePath)
	{
		Log.e("MYSDK", "<Channel:SharePictureAndText> Channel sharing");
		SharedPreferences prefs = mActivity.getSharedPreferences("MySDK", Context.MODE_PRIVATE);
		String st = prefs.getString("MSDK_LoginType", "GUEST");
		if(st.compareTo("QQ")==0)
			WGPlatform.WGSendToQQWithPhoto(eQQScene.QQScene_Session, imageAbsolutePath);
		else if(st.compareTo("WECHAT")==0)
		{
			WGPlatform.WGSendToWeixinWithPhotoPath(eWechatScene.WechatScene_Timeline,
					"MSG_INVITE",imageAbsolutePath, "MySDK",
					"WECHAT_SNS_JUMP_APP");
		}
		else
		{
			  // Exceptions from building or starting the chooser are logged and dropped; the
			  // elapsed time is only logged.
			  try
			  {
				  Log.i("MySDK Services Java", "Share Image path: " + imageAbsolutePath);
				  long startTime = System.currentTimeMillis();
				  Intent intent = new Intent(Intent.ACTION_SEND);
				  Uri uri = Uri.parse("file://" + imageAbsolutePath);
				  intent.putExtra(Intent.EXTRA_STREAM, uri);
				  intent.setType("image/*");
				  intent.putExtra(Intent.EXTRA_TEXT, desc);
				  ctx.startActivity(Intent.createChooser(intent, ""));
				  long endTime = System.currentTimeMillis();
				  Log.i("MySDK Services Java", "Intent & Start Activity in " + (endTime-startTime) + "ms");
			  }
			  catch(Exception e)
			  {
				  Log.e("MySDK Services Java", "<Channel:SharePictureAndText> 分享出了问题，稍后再试试哦");
			  }
		}
	}
	/**
	 * Opens the start activity with no transition animation; unlike doSwitchAccount, it neither
	 * logs out nor sets reorder-to-front.
	 */
	public void RestartLogin() {
		Log.e("MYSDK", "============================================");
		Log.e("MYSDK", "<Channel.RestartLogin()>");
		Intent it = new Intent(mActivity.getApplicationContext(),MyStartActivityMidas.class);
		mActivity.startActivity(it);
		mActivity.overridePendingTransition(0, 0);
		Log.e("MYSDK", "============================================");
	}
	@Override
	public void doLogout() {
		// Clearing isLoginCompleted first means letUserLogout, reached through doSwitchAccount,
		// skips event 20 on this path.
		this.isLoginCompleted = false;
		Log.e("MYSDK", "============================================");
		Log.e("MYSDK", "<Channel.doLogout()>");
		this.doSwitchAccount();
		Log.e("MYSDK", "============================================");
	}
	@Override
	public void doSwitchAccount(){
		Log.e("MYSDK", "============================================");
		Log.e("MYSDK", "<Channel.doSwitchAccount()>");

		this.letUserLogout();
		
		Intent it = new Intent(mActivity.getApplicationContext(),MyStartActivityMidas.class);    				
		// REORDER_TO_FRONT brings an existing start activity forward instead of stacking a new
		// one, and overridePendingTransition(0, 0) suppresses the animation.
		it.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);			
		mActivity.startActivity(it);
		mActivity.overridePendingTransition(0, 0);
		Log.e("MYSDK", "============================================");
	}
	@Override
	public String getCurrentUserInfo(){
		if(!this.isLoginCompleted)
			return null;
		return "{"
    	+(this.isLoginResultOk?"\"status\":\"true\",":"\"status\":\"false\",")+
	    "\"user_unique_identifier\":\""+MidasSettings.mAuthProvider+"-"+userId+"\",\n"+
	    "\"user_id\":\""+userId+"\",\n"+
	    "\"auth_partner\":\""+MidasSettings.mAuthProvider+"\"\n}";
	}
}
