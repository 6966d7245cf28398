/*
 * Routes in-app purchases through the Midas payment API and also handles exit confirmation and a
 * store link for the channel. doBilling first rejects a purchase when MidasSettings marks the
 * login invalid, when there is no network or when the billing point is unknown, and reports each
 * case to the pay callback. Otherwise it loads the player credentials from the "MySDK" shared
 * preferences, initialises Midas on first use or after an account change, builds a goods request
 * whose product string is signed in getGoodsInfo, and launches payment. The wrapper registers
 * itself as a listener so that onChinaBillingResult can show toasts for failed or expired-login
 * payments.
 */
package com.talrator.billing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.talrator.channels.MidasSettings;
import com.talrator.channels.SHA;
import com.talrator.common.Consts;
import com.talrator.common.Settings;
import com.tencent.midas.api.APMidasPayAPI;
import com.tencent.midas.api.request.APMidasBaseRequest;
import com.tencent.midas.api.request.APMidasGameRequest;
import com.tencent.midas.api.request.APMidasGoodsRequest;
import com.tencent.msdk.api.LoginRet;
import com.tencent.msdk.api.WGPlatform;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class BillingWrapperTencent implements IBillingWrapper, IChinaBillingListener {
	/**
	 * Together with the MSDK_AccountChange preference, this decides whether doBilling reloads the
	 * credentials and reinitialises Midas before a purchase.
	 */
	private boolean isInited = false;
	
	private Activity mActivity = null;
	
    /**
     * userId through pfKey start as empty strings and are filled by setParams during the first
     * initialisation that doBilling runs; requests copy them from here.
     */
    private String userId       = "";
	
	private String userKey      = "";
	
	private String sessionId    = "";

	private String sessionType  = "";

	private String zoneId       = "";
	
	private String saveValue    = "";
	
	private String pf           = "";
	
	private String pfKey        = "";
	
	private String acctType     = "";
	
	public boolean isServerChecked;

    private String tokenUrl     = "";
    
	private int resId           = 0;
	
	private byte[] appResData   = null;
	
	/**
	 * Maps a billing index to its point. setBillingPoints replaces the whole map.
	 */
	private HashMap<String, BillingPoint> billingPoints = new HashMap<String, BillingPoint>();
	
	@Override
	public void initializeApp(Activity mAct) {
		Log.i("MySDK Billing Java", "Starting to initialize Midas Billing SDK.");
		Log.e("MYSDK", "<BillingWrapperTencent:initializeApp> ");
	    // doBilling uses mActivity for preferences and toasts, so initializeApp has to run before
	    // the first purchase.
	    this.mActivity = mAct;
	    Log.e("MYSDK", "--------------------------------------");
	}
	
	protected boolean allowSuccess = false;

	@Override
	public void doBilling(Context context, final String billingIndex, final AbstractChinaBillingPayCallback payCallback) {
		Log.e("MYSDK", "============================================");
		Log.e("MYSDK", "<BillingWrapperTencent:doBilling>");
		Log.e("MYSDK", "Check if tokens are still valid");
		LoginRet _ret = new LoginRet();
		WGPlatform.WGGetLoginRecord(_ret);
		// Pressing the only button reports result code 3 with code FAILED for this billing index
		// and then logs the player out. Because the dialog is not cancelable, the purchase ends
		// only through this button.
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		    	
		    	BillingResult result = new BillingResult();
				result.setBillingIndex(billingIndex);
				result.setResultCode(3);
				result.setDesc("登录票据已失效");
				result.setCode("FAILED");
	            
				payCallback.launchResultReceived(result);
		        Settings.Instance.getChannelSdk().doLogout();
		    }
		};
		// An invalid login ends the purchase here without contacting Midas, and nothing reaches
		// the callback until the player presses the button.
		if(!MidasSettings.bLoginValid){
    		AlertDialog builder = new AlertDialog.Builder(context)
            .setTitle("您的登录票据已失效")
            .setMessage("游戏会替您保存进度，请您重新登录再购买")
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setCancelable(false)
            .setPositiveButton(android.R.string.yes, dialogClickListener)
            .create();
    		builder.show();
		}else{
			// Registers this wrapper with the pay callback so that its onChinaBillingResult can
			// react to results.
			payCallback.addListener(this);
    		
    		// The cast throws ClassCastException when context is not an Activity.
    		Activity activity = (Activity) context;
			BillingPoint bp = getBillingPoint(billingIndex);
			
			Log.e("MYSDK", "Check internet connection first" );
			// The offline case and the unknown-point case both report result code 2 with code
			// FAILED. The offline toast is shown on mActivity, not on the passed context.
			if (!hasInternetConnection(activity)) {
	    		Log.e("MYSDK", "No internet connection!" );
				Toast.makeText(mActivity, "网路有问题", Toast.LENGTH_LONG).show();
				BillingResult result = new BillingResult();
				result.setBillingIndex(billingIndex);
				result.setResultCode(2);
				result.setDesc("网路有问题");
				result.setCode("FAILED");
				
				payCallback.launchResultReceived(result);
			} else if (bp == null) {
				Log.e("MYSDK", "Billing point is null" );
				String error = "Billing Point '" + billingIndex + "' is null. Please check Billing Point definitions.";
				Log.e("MYSDK", error );
				
				BillingResult result = new BillingResult();
				result.setBillingIndex(billingIndex);
				result.setResultCode(2);
				result.setDesc(error);
				result.setCode("FAILED");
				
				payCallback.launchResultReceived(result);
			} else {
				// This is the same "MySDK" preferences file from which setParams reads the MSDK_
				// credentials.
				final SharedPreferences sharedPrefs = mActivity.getSharedPreferences("MySDK", Context.MODE_PRIVATE);
				// Midas is initialised on the first purchase and again whenever MSDK_AccountChange
				// is 1, so a new account's credentials replace the cached ones. The flag is then
				// reset to 0 so that later purchases reuse the cached state.
				if ( !isInited || (sharedPrefs.getInt("MSDK_AccountChange", 0) == 1)) {
					Log.e("MYSDK", "first time initialization" );
					
					// A nonzero login record flag logs the player out here, but the initialisation
					// below still runs.
					GetPlayerLoginInfo();
					
					initParam();
					
					this.isInited = true;
					
					SharedPreferences.Editor otherEditor = sharedPrefs.edit();
			        otherEditor.putInt("MSDK_AccountChange", 0);
			        otherEditor.apply();
				}
				
				// openId, openKey, sessionId, sessionType and zoneId come from the values cached
				// by setParams. They reflect the preferences as they were at the last
				// initialisation, not as they are now.
				APMidasGoodsRequest request = new APMidasGoodsRequest();
		        request.openId = userId;
		        request.openKey= userKey;
		        
		        request.sessionId   = sessionId;
		        request.sessionType = sessionType;
		        
		        request.zoneId      = zoneId;
		        request.offerId     = MidasSettings.midasAppId;
		        
		        // The product id is the signed key=value string built by getGoodsInfo, not a bare
		        // identifier.
		        request.prodcutId   = getGoodsInfo(bp, false);
		        
		        // Guest players use the pf and pfKey cached from preferences; other login
		        // providers read them from WGPlatform at each purchase.
		        if(MidasSettings.mAuthProvider.equals("GUEST")){
			        request.pf          = pf;
			        request.pfKey       = pfKey;
		        }else{
			        request.pf          = WGPlatform.WGGetPf("");
			        request.pfKey       = WGPlatform.WGGetPfKey();
		        }
		        
		        request.saveValue   = "1";
		        request.acctType    = "common";
		        
		        request.tokenType   = 3;
		        Log.e("MYSDK", "tokenType:"+request.tokenType);
		        Log.e("MYSDK", "============================================");
				Log.e("MYSDK", "userID = " + request.openId);
				Log.e("MYSDK", "user session id = " + request.sessionId);
				Log.e("MYSDK", "user session type = " + request.sessionType);
				Log.e("MYSDK", "user pf = " + request.pf);
				Log.e("MYSDK", "============================================");
				
				Log.e("MYSDK", "<BillingWrapperTencent:doBilling> About to start APMidasPayAPI.LaunchPay()");
		         
				// getCallBack is expected to return a TencentMidasPayCallback bound to
				// billingIndex, and the cast fails for any other type. Midas reports the outcome
				// through that object.
				APMidasPayAPI.launchPay((Activity)context, 
						request, (ChinaBillingPayCallback.TencentMidasPayCallback) payCallback.getCallBack(billingIndex));
				
				Log.e("MYSDK", "======================================================");
	    		
			}
		}
	}
	
	/**
	 * useSMS and isRepeated are ignored, so every call takes the same Midas flow.
	 */
	@Override
	public void doBilling(Context context, boolean useSMS, boolean isRepeated, final String billingIndex, final AbstractChinaBillingPayCallback payCallback) {
		doBilling(context, billingIndex, payCallback);
	}
	
	@Override
	public int isMusicEnabled() {
		return 2;
	}

	@Override
	public void exit(Context context, TalraTorExitCallback callback) {
		Log.e("MYSDK", "<BillingWrapperTencent:exit> exit API called!");
		
		// When the channel SDK shows its own exit dialog, the activity is finished here unless the
		// SDK exits on deinitialisation. Otherwise this wrapper asks for confirmation itself.
		if (Settings.Instance.getChannelSdk().hasExitDialog()) {
			if (!Settings.Instance.getChannelSdk().exitOnDeinit()) 
			{
				((Activity)context).finish();
			}
		} 
		else 
		{
			// If the dialog cannot be shown, for example because context is not an Activity, the
			// failure is only logged and the exit callback is not called.
			try 
			{
				Activity activity = (Activity) context;
				showMidasExitConfirmDialog(activity, callback.getTalraTorCallback());
			} 
			catch (Exception ex) 
			{
	        	Log.w("MySDK Billing Java", "Unable to launch confirm exit dialog. Please make sure parameter 'context' is current Activity.");
	        	ex.printStackTrace();
			}
	    }
	
	}

	@Override
    public void viewMoreGames(Context context) {
		this.viewMoreGames(context, Consts.GameStore.TalraTor);
	}
	
	@Override
    public void viewMoreGames(Context context, Consts.GameStore provider) {
		// Only the TalraTor store opens a browser; any other provider is ignored.
		if (Consts.GameStore.TalraTor.equals(provider)) {
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri
					.parse("http://www.games-portal.example"));
			context.startActivity(browserIntent);
		}
    }
	
	@Override
    public void setBillingPoints(HashMap<String, BillingPoint> billingPoints) {
		// The caller's map is kept by reference, so later changes to it are seen by
		// getBillingPoint. Passing null makes every lookup return null.
		this.billingPoints = billingPoints;
    }
	
	@Override
	public void onPause(Context ctx) {
		
	}
	
	@Override
    public void onResume(Context ctx) {
		
	}
	
	@Override
	public BillingPoint getBillingPoint(String index) {
		// Returns null for a null or empty map and for an index absent from it; doBilling treats
		// null as a failure with result code 2.
		if (this.billingPoints == null || this.billingPoints.size() < 1) return null;
	
		return this.billingPoints.get(index);
	}

	/**
	 * Loads the credentials through setParams first, so Midas is initialised with the current
	 * preference values. It then sets the environment from MidasSettings.mEnv before calling init,
	 * and doBilling calls this before its first launchPay.
	 */
	private void initParam() {
		setParams();
		
		APMidasBaseRequest req = new APMidasGameRequest();
        req.offerId        = MidasSettings.midasAppId;
        req.openId         = userId;
        req.openKey        = userKey;
        req.sessionId      = sessionId;
        req.sessionType    = sessionType;
        req.pf = this.pf;
        req.pfKey = this.pfKey;
        APMidasPayAPI.setEnv(MidasSettings.mEnv);
        
        APMidasPayAPI.init(mActivity, req);
        APMidasPayAPI.setLogEnable(true);
	}
	
	/**
	 * Missing preferences fall back to "0" for uin, skey, pf and pfkey, and to "uin" and "skey"
	 * for the session id and type. zoneId is fixed at "1".
	 */
	private void setParams() {
		SharedPreferences sharedPrefs = mActivity.getSharedPreferences("MySDK", Context.MODE_PRIVATE);
		
		userId   = sharedPrefs.getString("MSDK_uin", "0");
		userKey  = sharedPrefs.getString("MSDK_skey", "0");
		
		sessionId    = sharedPrefs.getString("MSDK_session_id", "uin");
		sessionType  = sharedPrefs.getString("MSDK_session_type", "skey");
        zoneId       = "1";
        
		pf           = sharedPrefs.getString("MSDK_pf", "0");
		pfKey        = sharedPrefs.getString("MSDK_pfkey", "0");
        
        acctType     = "common";
        saveValue    = "3";
	}
	
    /**
     * Builds the signed product string for launchPay. The payitem is id*unitPrice*1, where
     * unitPrice is the price parsed with the default locale's NumberFormat and multiplied by ten.
     * For example, "6" gives 60, and "6.5" also gives 60 because intValue truncates to 6 before
     * the multiplication. An unparsable price keeps the default of 10. isCanChange selects appmode
     * 2 instead of 1.
     */
    private String getGoodsInfo(BillingPoint bp, boolean isCanChange) {
        String price = bp.getPrice();
        int unitPrice = 10;
        try {
    		unitPrice = NumberFormat.getInstance().parse(price).intValue() * 10;
    	} catch (ParseException e) {
    		
    	}
    	// A missing amount string becomes a fixed default name, and the description repeats the
    	// name, so goodsmeta is name*name.
    	String goodsName = bp.getAmount_string();
    	if (goodsName == null) {
    		goodsName = "道具";
    	}
    	String goodsDes = goodsName;
    	// A missing China Mobile billing id becomes "001" as the app_metadata value.
    	String appTransferData = bp.getChinaMobileBillingId();
    	if (appTransferData == null) {
    		appTransferData = "001";
    	}
        String appKey = MidasSettings.midasappKey;
        String saveNum = "1";
        String productId = bp.getChinaMobileBillingId();
        HashMap<String,String> urlEncodeParams = new HashMap<String,String>();
        
        String payItem = productId + "*" + unitPrice+ "*" + saveNum;
        
        String appMode = "1";
        if(isCanChange)appMode = "2";
        
        String goodsMeta = goodsName + "*" + goodsDes;
        // the signature is computed over the sorted parameter values, app key included
        String paraArray[]={payItem,appMode,goodsMeta,appTransferData,appKey};
        
		Log.e("MYSDK","排序前," +
				"payitem:"+paraArray[0] +
				  ";appmode:"+paraArray[1] +
				  ";goodsmeta:"+paraArray[2] +
				  ";appTransferData:"+paraArray[3]);
		
		// The five values are sorted in natural String order and then joined with no separator.
		// The SHA input therefore depends on how the values sort, not on their order in the array
		// above.
		Arrays.sort(paraArray);
		
        String str = paraArray[0]+paraArray[1]+paraArray[2]+paraArray[3]+paraArray[4];
        
        // Only four values are sent; the app key is part of the signature but is not one of the
        // parameters.
        urlEncodeParams.put("payitem", payItem);
        urlEncodeParams.put("appmode", appMode);
        urlEncodeParams.put("goodsmeta", goodsMeta);
        urlEncodeParams.put("app_metadata", appTransferData);
        
		SHA sha = new SHA();    
		String strEncode = sha.Digest(str);
		//sig必须放置在签名后
        urlEncodeParams.put("sig", strEncode);
        
        return mapToString(urlEncodeParams);
    }
    
	 /**
	  * Joins the entries as key=value pairs separated by '&' and drops the trailing '&'. For
	  * example, {payitem=x, sig=y} gives "payitem=x&sig=y" or "sig=y&payitem=x", because HashMap
	  * iteration order is not defined. Keys and values are appended exactly as they are, and an
	  * empty map gives an empty string.
	  */
	 public String mapToString(HashMap<String, String> encodeMap) {
			StringBuffer strBuff = new StringBuffer();
			Iterator<Map.Entry<String, String>> it = encodeMap.entrySet()
					.iterator();
			while (it.hasNext()) {
				Map.Entry<String, String> entry = it.next();
				strBuff.append(entry.getKey());
				strBuff.append("=");
				strBuff.append(entry.getValue());
				strBuff.append("&");
			}
			if (strBuff.length() > 0)
				strBuff.deleteCharAt(strBuff.length() - 1);
			return strBuff.toString();
		}
	    
	    private static Bitmap drawableToBitmap(Drawable drawable) { 	
	    	Bitmap bitmap;
	    	if(drawable instanceof BitmapDrawable) {
	    		BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
	    		if(bitmapDrawable.getBitmap() != null) {                  
	    			return bitmapDrawable.getBitmap();               
	    		}  
	    	}
	    	if(drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {                  
	    		bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);              
	    	} else {                 
	    		bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);               
            }   		    	
	    	Canvas canvas = new Canvas(bitmap);  	    	
	    	drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());  
	    	drawable.draw(canvas);     	    	
	    	return bitmap;      	
	    } 

	    
	    /**
	     * Returns true only when there is an active network that reports itself connected; a
	     * missing network or any exception gives false.
	     */
	    private boolean hasInternetConnection(Context mContext) {
			try {
				boolean connected = false;
				ConnectivityManager conMan = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

				NetworkInfo info = conMan.getActiveNetworkInfo();
	    	
				if ((info != null) && info.isConnected()) {
	    		
					connected = info.isConnected();
	            
				} 
				else 
				{
					Log.i("MYSDK", "Network is not available.");
				}
	                
				return connected;
			} 
			catch (Exception e) 
			{
				return false;
	        
			}
		}
	    
	    private static void showMidasNeedsLogin(Activity context) {
	    	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(DialogInterface dialog, int which) {
			    }
			};
	    	
	        final AlertDialog.Builder builder = new AlertDialog.Builder(context)
	            .setTitle("您现在是游客模式")
	            .setMessage("请使用QQ或微信登录!")
	            .setIcon(android.R.drawable.ic_dialog_alert)
	            .setCancelable(false)
	            .setPositiveButton(android.R.string.yes, dialogClickListener);
	        
	        Runnable runnable = new Runnable() {
				@Override
				public void run() {
					builder.show();
				}
			};
	        
			context.runOnUiThread(runnable);
	    }
	    
	    /**
	     * Builds the dialog from the localised texts exit_dialog_title, exit_dialog_text,
	     * dialog_yes and dialog_no. It shows the dialog through runOnUiThread, so callers need not
	     * be on the UI thread.
	     */
	    private static void showMidasExitConfirmDialog(final Activity activity, final ITalraTorExitCallbackListener callback) {
	    	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
						case DialogInterface.BUTTON_POSITIVE:
					    	Log.i("MySDK Billing Java", "Player wants to exit.");
					    	dialog.dismiss();
					    	
					    	// Deinitialises the channel only when a channel SDK exists, has no
					    	// exit dialog of its own and does not exit on deinit. Because exit
					    	// reaches this dialog only when hasExitDialog is false, the check
					    	// comes down to exitOnDeinit there.
					    	if (Settings.Instance.getChannelSdk() != null
					    			&& !Settings.Instance.getChannelSdk().hasExitDialog()
					    			&& !Settings.Instance.getChannelSdk().exitOnDeinit()) {
					    		Settings.Instance.getChannelSdk().deinitializeChannel();
					    	}
					    	
					    	// The listener is told about the confirmed exit before the activity
					    	// finishes.
					    	callback.onConfirmExit();
					    	
					    	activity.finish();
					        
					    	break;
					    case DialogInterface.BUTTON_NEGATIVE:
					       Log.i("MySDK Billing Java", "Player doesn't want to exit.");
					       callback.onCancelExit();
					       break;
					    default:
					       break;
					    }
					}
			    };
		
			    final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			    builder.setTitle(Settings.Instance.getLocalisedTexts().get("exit_dialog_title"));
			    builder.setMessage(Settings.Instance.getLocalisedTexts().get("exit_dialog_text"));
			    builder.setPositiveButton(Settings.Instance.getLocalisedTexts().get("dialog_yes"), dialogClickListener);
			    builder.setNegativeButton(Settings.Instance.getLocalisedTexts().get("dialog_no"), dialogClickListener);
			    builder.setCancelable(false);
	    
	    	Runnable runnable = new Runnable() {
	    		@Override
	    		public void run() {
	    			builder.show();
	    		}
	    	};
	    	
	    	activity.runOnUiThread(runnable);
	    }
	    
		@Override
		public void onChinaBillingResult(BillingResult result) {
			Log.e("MYSDK", "<BillingWrapperTencent.onChinaBillingResult> called");
			// Only result code 3 with a non-null code produces a toast. The "***" code set by
			// MidasPayNeedLogin shows the result's own text; any other code shows a generic
			// failure text, but only while the login is still marked valid.
			if (result.getCode() != null && result.getResultCode() == 3) {
				
				if (result.getCode().compareTo("***") == 0) {
					Toast.makeText(mActivity, result.getDesc(), Toast.LENGTH_LONG).show();
				}
				else if(MidasSettings.bLoginValid)
					Toast.makeText(mActivity, "支付失败", Toast.LENGTH_LONG).show();
			}
			
		}

		@Override
		public void deinitializeBilling() {
			
		}
		
	    
	    /**
	     * Reads the stored login record; a nonzero flag logs the player out through the channel
	     * SDK, while a zero flag only produces log lines.
	     */
	    private void GetPlayerLoginInfo() {
	        LoginRet _ret = new LoginRet(); 
	        WGPlatform.WGGetLoginRecord(_ret);
    		Log.e("MYSDK", "============================================");
    		Log.e("MYSDK", "<BillingWrappertencent:GetPlayerLoginInfo> flag: " + _ret.flag);
    		Log.e("MYSDK", "<BillingWrappertencent:GetPlayerLoginInfo> platform: " + _ret.platform);
	    	if (_ret.flag != 0){ 
	    		Log.e("MYSDK", "<BillingWrappertencent> UserLogin error!!!");
	    		Settings.Instance.getChannelSdk().doLogout(mActivity);
	    	} else {
	    		Log.e("MYSDK", "============================================");
	    	}
	    }
}
