/*
 * Holds the SDK's configuration as a single map of string keys to string values. The map is built
 * in layers and then read through typed getters. Construction parses a semicolon-separated
 * key=value string from the app's manifest meta-data and lays it over fixed defaults. It then
 * derives every service URL from the chosen target location and restores selected values saved on
 * the device in SharedPreferences. A later server reply is merged by loadJSONValues, which also
 * runs queued post-init tasks and pushes billing points to the biller. saveToPhone writes a fixed
 * subset back to the device, and most other methods either read one key or build a small JSON
 * request body from the map with Gson.
 */
package com.talrator.common;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.talrator.analytics.RewardSystem;
import com.talrator.billing.AbstractBiller;
import com.talrator.billing.BillingResult;
import com.talrator.billing.IAPGiftData;
import com.talrator.channels.AbstractChannel;
import com.talrator.common.cp.CrossPromotion;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

/**
 * The first instance constructed becomes Instance; later instances keep their own state but never
 * replace it.
 */
public class Settings
{
	// Default settings
	private static final HashMap<String, String> defaultSettingsValues = new HashMap<String, String>();

	/**
	 * These names are shared by the in-memory map, the manifest string, the SharedPreferences file
	 * and some JSON bodies, so renaming one also stops old device data from being found under it.
	 */
	private static final String JSON_KEY_IS_ACTIVATED = "is_activated";
	private static final String JSON_KEY_NEW_VERSION_AVAILABLE = "new_version_available";
	private static final String JSON_KEY_NEW_VERSION_URL = "new_version_url";
	private static final String JSON_KEY_NEW_VERSION_SIZE = "new_version_size";
	private static final String JSON_KEY_NEW_VERSION_IMAGE = "new_version_image";
	private static final String JSON_KEY_SPLASH_TIMEOUT = "splash_timeout";
	private static final String JSON_KEY_INSTALLATION_ID = "installation_long";
	private static final String JSON_KEY_GAME_VERSION_CODE = "game_version_code";
	private static final String JSON_KEY_GAME_VERSION_NAME = "game_version_name";
	public  static final String JSON_KEY_APP_ID = "game_id";
	public  static final String JSON_KEY_CHANNEL_ID = "channel_id";
	public  static final String JSON_KEY_APP_VERSION = "current_version";
	private static final String JSON_KEY_CHECK_UPDATES = "check_update";
	private static final String JSON_KEY_PREV_UPDATE_CHECK = "previous_update_check";
	private static final String JSON_KEY_UPDATE_INTERVAL = "update_interval";
	private static final String JSON_KEY_EVENTS_UPDATE_URL = "update_url";
	private static final String JSON_KEY_EVENTS_CHECK_URL = "check_url";
	private static final String JSON_KEY_EVENTS_BILLINGRESULT_URL = "billingresult_url";
	private static final String JSON_KEY_EVENTS_BUTTONPRESS_URL = "buttonpress_url";
	private static final String JSON_KEY_EVENTS_IAPGIFT_URL = "iapgift_url";
	private static final String JSON_KEY_EVENTS_ERROR_URL = "error_url";
	private static final String JSON_KEY_EVENTS_APK_DOWNLOAD_RESULT_URL = "apk_download_result_url";
	private static final String JSON_KEY_EVENTS_PROMOCODE_URL = "promocode_url";
	private static final String JSON_KEY_EVENTS_DAILY_REWARD_URL = "daily_reward_url";
	private static final String JSON_KEY_EVENTS_APK_INSTALL_LOG_URL = "apk_install_log_url";
	private static final String JSON_KEY_EVENTS_APK_LAUNCH_LOG_URL = "apk_launch_log_url";
	private static final String JSON_KEY_SOCIAL_LEADERBOARD_SESSION_URL = "leaderboard_session_url";
	private static final String JSON_KEY_SOCIAL_LEADERBOARD_FETCH_URL = "leaderboard_fetch_url";
	private static final String JSON_KEY_SOCIAL_LEADERBOARD_SCORE_URL = "leaderboard_score_url";
	private static final String JSON_KEY_WORDS_API_CHECK_WORD_URL = "words_api_check_word_url";
	private static final String JSON_KEY_WORDS_API_GET_WORDS_URL = "words_api_get_words_url";
	public  static final String JSON_KEY_TARGET_LOCATION = "target_location";
	private static final String JSON_KEY_JSON_READ_FLAG = "json_is_read";
	private static final String JSON_KEY_OPERATOR = "operator";
	private static final String JSON_KEY_CROSSPROMOTION_OBJECT = "crosspromotion";
	private static final String JSON_KEY_SHOW_CROSSPROMOTION = "show_crosspromotion";
	public  static final String JSON_KEY_SHOW_TALRATOR_UPDATE_DIALOG = "show_talrator_update_dialog";
	private static final String JSON_KEY_UNICOM_PACKAGED_TYPE = "unicom_packaged_type";
	private static final String JSON_KEY_ANDROID_ID = "android_id";
	private static final String JSON_KEY_SEND_EXCEPTIONS = "send_exceptions";
	private static final String JSON_KEY_IS_EVALUATION_VERSION = "is_evaluation_version";
	private static final String JSON_KEY_EVALUATION_EXPIRED = "evaluation_expired";
	private static final String JSON_KEY_LEADERBOARD_ACTIVATED = "leaderboard_activated";
	private static final String JSON_KEY_THIRDPRESENCE_VIDEO_ADS_ACTIVATED = "thirdpresence_video_ads_activated";
	public  static final String JSON_KEY_FORCE_OPERATOR = "force_operator";
	private static final String JSON_KEY_FORCE_UPDATE = "force_update";
	private static final String JSON_KEY_INIT_CHANNEL_SDK = "init_channel_sdk";
	private static final String JSON_KEY_INIT_CHANNEL_ADS = "init_channel_ads";
	private static final String JSON_KEY_CMCC_TESTING_PASSED = "cmcc_passed";
	public  static final String JSON_KEY_VENDOR_ID = "cp_id";
	public  static final String JSON_KEY_GAME_ACTIVITY = "game_activity";
	public  static final String JSON_KEY_GAME_IS_LANDSCAPE = "game_is_landscape";
	public  static final String JSON_KEY_SHOW_LOGS = "show_logs";
	public  static final String JSON_KEY_SCREENS = "screens";

	public  static final String JSON_KEY_SUPPORT_MULTIUSER = "support_multiuser";
	public  static final String JSON_KEY_SHOW_LOGOUT_BUTTON = "show_logout_button";
	public  static final String JSON_KEY_SHOW_MORE_GAMES_BUTTON = "show_more_games_button";
	public  static final String JSON_KEY_SHOW_TELECOM_DISCLAIMER = "show_telecom_disclaimer";

	public static int mProvinceIdx;
	public static String mProvinceName;
	
	static
	{
		defaultSettingsValues.put(JSON_KEY_IS_ACTIVATED, "0");
		defaultSettingsValues.put(JSON_KEY_NEW_VERSION_AVAILABLE, "false");
		defaultSettingsValues.put(JSON_KEY_NEW_VERSION_URL, "");
		defaultSettingsValues.put(JSON_KEY_NEW_VERSION_SIZE, "Unknown");
		defaultSettingsValues.put(JSON_KEY_NEW_VERSION_IMAGE, "");
		// Matches the fallback that getSplashTimeOut returns when this value cannot be parsed.
		defaultSettingsValues.put(JSON_KEY_SPLASH_TIMEOUT, "2000");

		defaultSettingsValues.put(JSON_KEY_INSTALLATION_ID, "");
		defaultSettingsValues.put(JSON_KEY_GAME_VERSION_CODE, "");
		defaultSettingsValues.put(JSON_KEY_GAME_VERSION_NAME, "");
		defaultSettingsValues.put(JSON_KEY_CHECK_UPDATES, "false");
		defaultSettingsValues.put(JSON_KEY_PREV_UPDATE_CHECK, "0");
		// Counted in days: loadPhoneValues multiplies it by 86,400,000 ms, so 7 becomes
		// 604,800,000 ms between update checks.
		defaultSettingsValues.put(JSON_KEY_UPDATE_INTERVAL, "7");

		// These URL defaults are overwritten by loadManifestValues from the target location before
		// any getter can read them.
		defaultSettingsValues.put(JSON_KEY_EVENTS_UPDATE_URL, "https://services.example/event/settings");
		defaultSettingsValues.put(JSON_KEY_EVENTS_ERROR_URL, "https://services.example/event/sdkerror");
		defaultSettingsValues.put(JSON_KEY_EVENTS_CHECK_URL, "https://services.example/event/check");
		defaultSettingsValues.put(JSON_KEY_EVENTS_BUTTONPRESS_URL, "https://services.example/event/campaign/buttonpress");
		defaultSettingsValues.put(JSON_KEY_EVENTS_BILLINGRESULT_URL, "https://services.example/event/billingresult");
		defaultSettingsValues.put(JSON_KEY_EVENTS_IAPGIFT_URL, "https://services.example/event/iapgift");
		defaultSettingsValues.put(JSON_KEY_EVENTS_APK_DOWNLOAD_RESULT_URL, "https://services.example/event/apkdownloadresult");
		defaultSettingsValues.put(JSON_KEY_EVENTS_PROMOCODE_URL, "https://services.example/event/promocode");
		defaultSettingsValues.put(JSON_KEY_EVENTS_DAILY_REWARD_URL, "https://services.example/event/dailyreward");
		defaultSettingsValues.put(JSON_KEY_EVENTS_APK_INSTALL_LOG_URL, "https://services.example/event/apkinstalllog");
		defaultSettingsValues.put(JSON_KEY_EVENTS_APK_LAUNCH_LOG_URL, "https://services.example/event/apklaunchlog");
		defaultSettingsValues.put(JSON_KEY_JSON_READ_FLAG, "false");
		defaultSettingsValues.put(JSON_KEY_OPERATOR, Consts.DEFAULT_OPERATOR);
		defaultSettingsValues.put(JSON_KEY_SEND_EXCEPTIONS, "true");
		defaultSettingsValues.put(JSON_KEY_UNICOM_PACKAGED_TYPE, "0");
		defaultSettingsValues.put(JSON_KEY_IS_EVALUATION_VERSION, "false");
		defaultSettingsValues.put(JSON_KEY_EVALUATION_EXPIRED, "true");
		defaultSettingsValues.put(JSON_KEY_SHOW_CROSSPROMOTION, "false");
		defaultSettingsValues.put(JSON_KEY_INIT_CHANNEL_SDK, "true");
		defaultSettingsValues.put(JSON_KEY_INIT_CHANNEL_ADS, "false");
		defaultSettingsValues.put(JSON_KEY_CMCC_TESTING_PASSED, "false");
		defaultSettingsValues.put(JSON_KEY_LEADERBOARD_ACTIVATED, "false");
		defaultSettingsValues.put(JSON_KEY_FORCE_UPDATE, "false");
		defaultSettingsValues.put(JSON_KEY_APP_ID, "");
		defaultSettingsValues.put(JSON_KEY_VENDOR_ID, "");
		defaultSettingsValues.put(JSON_KEY_CHANNEL_ID, "");
		defaultSettingsValues.put(JSON_KEY_APP_VERSION, "");
		// Also the value loadManifestValues falls back to when the manifest names a location
		// missing from locations.
		defaultSettingsValues.put(JSON_KEY_TARGET_LOCATION, "test");
		defaultSettingsValues.put(JSON_KEY_SCREENS, Consts.DEFAULT_SCREENS);
		// Placeholder class name, so a manifest without game_activity fails checkManifestData.
		defaultSettingsValues.put(JSON_KEY_GAME_ACTIVITY, "com.talrator.common.MyGameMainActivityNotSetActivity");
		
		defaultSettingsValues.put(JSON_KEY_FORCE_OPERATOR, "");
		
		defaultSettingsValues.put(JSON_KEY_SUPPORT_MULTIUSER, "true");
		defaultSettingsValues.put(JSON_KEY_THIRDPRESENCE_VIDEO_ADS_ACTIVATED, "false");
		defaultSettingsValues.put(JSON_KEY_SHOW_TALRATOR_UPDATE_DIALOG, "true");
		defaultSettingsValues.put(JSON_KEY_SOCIAL_LEADERBOARD_SESSION_URL, "https://social.services.example/v1");
		defaultSettingsValues.put(JSON_KEY_SOCIAL_LEADERBOARD_FETCH_URL, "https://social.services.example/v1/getleaderboards");
		defaultSettingsValues.put(JSON_KEY_SOCIAL_LEADERBOARD_SCORE_URL, "https://social.services.example/v1/score");
		defaultSettingsValues.put(JSON_KEY_WORDS_API_CHECK_WORD_URL, "https://words.services.example/v1/checkword");
		defaultSettingsValues.put(JSON_KEY_WORDS_API_GET_WORDS_URL, "https://words.services.example/v1/getallwords");
	}

	/**
	 * The set of accepted target_location values. loadManifestValues resets any other value to
	 * test, so the later lookups by target location find an entry.
	 */
	private static final HashMap<String, TargetLocation> locations = new HashMap<String, TargetLocation>();

	static
	{
		locations.put("china_main", new TargetLocation("china_main", "https://services.example/", "https://social.services.example/", "https://words.services.example/", Consts.DEFAULT_HNIS_CHINA, Consts.DEFAULT_OPERATORS.get("china_main"), Consts.TEXTS_CHINA));
		locations.put("taiwan", new TargetLocation("taiwan", "https://services.example/", "https://social.services.example/", "https://words.services.example/", Consts.DEFAULT_HNIS_TAIWAN, Consts.DEFAULT_OPERATORS.get("taiwan"), Consts.TEXTS_TAIWAN));
		locations.put("test", new TargetLocation("test", "https://events.test.example/", "https://social.test.example:8002/", "https://words.test.example:8000/", Consts.DEFAULT_HNIS_TEST, Consts.DEFAULT_OPERATORS.get("test"), Consts.TEXTS_ENGLISH));
		locations.put("unicom_smart_tv", new TargetLocation("unicom_smart_tv", "https://services.example/", "https://social.services.example/", "https://words.services.example/", null, Consts.DEFAULT_OPERATORS.get("unicom_smart_tv"), null));
		// Shares the test operator set, social and words hosts and English texts, and differs from
		// test only in its events base URL.
		locations.put("devbox", new TargetLocation("devbox", "http://devbox.events.test.example/", "https://social.test.example:8002/", "https://words.test.example:8000/", Consts.DEFAULT_HNIS_TEST, Consts.DEFAULT_OPERATORS.get("test"), Consts.TEXTS_ENGLISH));
		mProvinceName = "\u4e0d\u8be6";
		mProvinceIdx = 0;
	}
	
	/**
	 * The live settings read by every getter. Booleans are stored as "true"/"false" and numbers as
	 * decimal strings.
	 */
	private HashMap<String, String> values;
	/**
	 * Raw pairs parsed from the manifest. They are set to null at the end of loadManifestValues,
	 * so they are only usable during construction.
	 */
	private HashMap<String, String> preloadedManifestValues;
	/**
	 * URLs sent by the server. They are not applied to values now; saveToPhone writes them under
	 * the same keys, so loadPhoneValues picks them up on the next construction.
	 */
	private HashMap<String, String> newUrls;
	/**
	 * Keys written to the device by saveToPhone.
	 */
	private ArrayList<String> saveToPhone = new ArrayList<String>()
		{{
			add(JSON_KEY_IS_ACTIVATED);
			add(JSON_KEY_INSTALLATION_ID);
			add(JSON_KEY_SPLASH_TIMEOUT);
			add(JSON_KEY_SCREENS);
			add(JSON_KEY_UPDATE_INTERVAL);
			add(JSON_KEY_PREV_UPDATE_CHECK);
			add(JSON_KEY_SEND_EXCEPTIONS);
			add(JSON_KEY_CMCC_TESTING_PASSED);
			add(JSON_KEY_LEADERBOARD_ACTIVATED);
			add(JSON_KEY_INIT_CHANNEL_ADS);
		}};
	/**
	 * Keys that must be given in the manifest with a value different from their default; see
	 * checkManifestData.
	 */
	private ArrayList<String> requiredManifestKeys = new ArrayList<String>()
		{{
			add(JSON_KEY_APP_ID);
			add(JSON_KEY_VENDOR_ID);
			add(JSON_KEY_APP_VERSION);
			add(JSON_KEY_GAME_ACTIVITY);
		}};
	public static Settings Instance;
	private Activity gameMainActivity;
	private Consts.Operators operator;
	/**
	 * Tasks queued by addPostInitTask. They are run and cleared when loadJSONValues succeeds.
	 */
	private ArrayList<IPostInitTask> postInitTasks;
	private SettingsData settingsData;
	private SettingsData.Crosspromotion crosspromo;
	private RewardSystem rewarder;
	private AbstractChannel channelSdk;
	private AbstractBiller biller;
	private HashMap<String, IAPGiftData> IAPGiftDatas;
	
	/**
	 * The order matters. readManifestValues must fill preloadedManifestValues before the log flag
	 * is read from it and before loadSettings consumes and discards it. The log flag uses the raw
	 * manifest show_logs, not the value loadManifestValues later sets from the target location.
	 */
	public Settings(Context currentContext)
	{
		values = new HashMap<String, String>();
		preloadedManifestValues = new HashMap<String, String>();
		newUrls = new HashMap<String, String>();
		postInitTasks = new ArrayList<IPostInitTask>();
		crosspromo = null;
		channelSdk = null;
		biller = null;
		IAPGiftDatas = new HashMap<String, IAPGiftData>();

		if(Instance == null)
		{
			Instance = this;
		}
		
		readManifestValues(currentContext);
		Log.LOG = "true".equals(preloadedManifestValues.get(JSON_KEY_SHOW_LOGS));

		loadSettings(currentContext);
	}

	/**
	 * Later layers overwrite earlier ones: defaults, then manifest, then device values. The
	 * installation ID, operator and package version are resolved afterwards.
	 */
	private void loadSettings(Context currentContext)
	{
		this.loadDefaultValues();
		Log.i("MySDK Common Java", "Loaded default settings: {\"settings\":" + this.toJSON() + "}");
		this.loadManifestValues();
		Log.i("MySDK Common Java", "Loaded settings from manifest: {\"settings\":" + this.toJSON() + "}");
		

		// When a required manifest key is missing, device values are skipped. The installation ID
		// below is then still empty, so a new one is generated and saved.
		if ( this.checkManifestData() )
		{
			this.loadPhoneValues(currentContext);
			Log.i("MySDK Common Java", "Loaded settings from phone: {\"settings\":" + this.toJSON() + "}");
		}
		else
		{
			Log.w("MySDK Common Java", "Bad data in AndroidManifest.xml meta-data. This WILL lead to problems in future. Please fix. Key values reported in earlier log message (error).");
		}

		// An empty ID means nothing was restored from the device, so this is treated as the first
		// run. The new ID is saved at once, before the cross-promotion log that reads it.
		if (values.get(JSON_KEY_INSTALLATION_ID) == null || values.get(JSON_KEY_INSTALLATION_ID).isEmpty() || values.get(JSON_KEY_INSTALLATION_ID).equals(""))
		{
			// This is done only once per installation.
			Log.i("MySDK Common Java", "Going to create installationID - this is done once per installation");
			this.createInstallationID();
			this.saveToPhone(currentContext);
			
			// Send also Cross Promotion Install Log if found.
			sendCrossPromoLaunchLog(currentContext);
		}

		// The lookup always finds an entry because loadManifestValues normalised the target
		// location.
		operator = locations.get(values.get(JSON_KEY_TARGET_LOCATION)).solveOperator(currentContext);
		Log.i("MySDK Common Java", "Operator is  " + operator.toString());
		// A manifest value such as force_operator=NAME replaces the detected operator only when
		// NAME equals an Operators constant's toString. Otherwise the detected operator stays.
		if (!"".equals(values.get(Settings.JSON_KEY_FORCE_OPERATOR)))
		{
			for (Consts.Operators op : Consts.Operators.values()) {
				if (op.toString().equals(values.get(Settings.JSON_KEY_FORCE_OPERATOR)))
				{
					operator = op;
					Log.i("MySDK Common Java", "Operator is forced to " + operator.toString());		
					break;					
				}
			}
		}
		
		PackageManager packageManager = currentContext.getPackageManager();
		String packageName = currentContext.getPackageName();
		// These locals only feed the map; on failure the map keeps the empty defaults for both
		// version keys.
		int versionCode = -1;
		String versionName = "";
		try
		{
		    PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
		    versionCode = packageInfo.versionCode;
		    versionName = packageInfo.versionName;
		    values.put(Settings.JSON_KEY_GAME_VERSION_CODE, "" + versionCode);
		    values.put(Settings.JSON_KEY_GAME_VERSION_NAME, versionName);
		}
		catch(PackageManager.NameNotFoundException ex)
		{
		    Log.w("MySDK Common Java", "Failed to load game version info.");
		    ExceptionHandler.HandleException(Settings.class.getName(), "loadSettings", ex, true);
		}
	}

	private void setOperatorBasedSettings()
	{
		switch(operator)
		{
			default:
			{
				break;
			}
		}
	}
	
	/**
	 * Merges the server reply into the map and completes deferred setup. Any exception aborts the
	 * rest: puts already made stay applied, json_is_read stays false and post-init tasks stay
	 * queued.
	 */
	public void loadJSONValues(JsonObject json)
	{
		try
		{
			settingsData = new Gson().fromJson(json, SettingsData.class);
			// The version URL, image and size are copied only when a new version is offered;
			// otherwise the previous values stay.
			if (settingsData.getSettings().isNew_version_available())
			{
				// We have new version.
				values.put(JSON_KEY_NEW_VERSION_AVAILABLE, "" + settingsData.getSettings().isNew_version_available());
				values.put(JSON_KEY_NEW_VERSION_URL, settingsData.getSettings().getNew_version_url());
				values.put(JSON_KEY_NEW_VERSION_IMAGE, settingsData.getSettings().getNew_version_image());
				values.put(JSON_KEY_NEW_VERSION_SIZE, settingsData.getSettings().getNew_version_size());
			}
			else
			{
				values.put(JSON_KEY_NEW_VERSION_AVAILABLE, "false");
			}

			// Numbers and booleans from the parsed object are turned into strings, such as an
			// update interval of 7 becoming "7".
			values.put(JSON_KEY_UPDATE_INTERVAL, "" + settingsData.getSettings().getUpdate_interval());
			values.put(JSON_KEY_IS_ACTIVATED, "" + settingsData.getSettings().isIs_activated());
			values.put(JSON_KEY_EVALUATION_EXPIRED, "" + settingsData.getSettings().isEvaluation_expired());
			values.put(JSON_KEY_INIT_CHANNEL_SDK, "" + settingsData.getSettings().isInit_channel_sdk());
			values.put(JSON_KEY_INIT_CHANNEL_ADS, "" + settingsData.getSettings().isInit_channel_ads());
			values.put(JSON_KEY_CMCC_TESTING_PASSED, "" + settingsData.getSettings().isCmcc_passed());
			values.put(JSON_KEY_LEADERBOARD_ACTIVATED, "" + settingsData.getSettings().isLeaderboard_activated());
			values.put(JSON_KEY_THIRDPRESENCE_VIDEO_ADS_ACTIVATED, "" + settingsData.getSettings().isThirdpresence_video_ads_activated());
			
			// Load new urls, if they exists.
			if(settingsData.getSettings().getEvents_update_url() != null)
			{
				newUrls.put(JSON_KEY_EVENTS_UPDATE_URL, settingsData.getSettings().getEvents_update_url());
			}
			if(settingsData.getSettings().getEvents_error_url() != null)
			{
				newUrls.put(JSON_KEY_EVENTS_ERROR_URL, settingsData.getSettings().getEvents_error_url());
			}
			if(settingsData.getSettings().getEvents_check_url() != null)
			{
				newUrls.put(JSON_KEY_EVENTS_CHECK_URL, settingsData.getSettings().getEvents_check_url());
			}
			if(settingsData.getSettings().getEvents_billingresult_url() != null)
			{
				newUrls.put(JSON_KEY_EVENTS_BILLINGRESULT_URL, settingsData.getSettings().getEvents_billingresult_url());
			}
			if(settingsData.getSettings().getEvents_buttonpress_url() != null)
			{
				newUrls.put(JSON_KEY_EVENTS_BUTTONPRESS_URL, settingsData.getSettings().getEvents_buttonpress_url());
			}
			
			// A null cross promotion means none was sent; the show flag follows it.
			// getButtonClickJSON needs this to be non-null.
			crosspromo = settingsData.getSettings().getCrosspromotion();
			if (crosspromo != null)
			{
				values.put(JSON_KEY_SHOW_CROSSPROMOTION, "true");
			}
			else
			{
				values.put(JSON_KEY_SHOW_CROSSPROMOTION, "false");
			}
			
			// check_update was set to true by loadPhoneValues when the interval had elapsed. The
			// time of this check is stamped here, but it reaches the device only when saveToPhone
			// is called later.
			if (this.checkUpdates())
			{
				values.put(JSON_KEY_PREV_UPDATE_CHECK, "" + System.currentTimeMillis());
			}

			// Set after the merge so that isJsonRead returning true implies the values above are
			// in place.
			values.put(JSON_KEY_JSON_READ_FLAG, "true");
			Log.i("MySDK Common Java", "Settings loaded from JSON");
			
			// Execute posponed initiations
			if (postInitTasks.size() > 0)
			{
				Log.i("MySDK Common Java", "Executing post init tasks");	
				for (IPostInitTask task : postInitTasks)
				{
					task.run();
				}
				postInitTasks.clear();
				Log.i("MySDK Common Java", "Done executing post init tasks");	
			}
			
			// A cross promotion is created only if setGameMainActivity was called before the reply
			// arrived.
			if (gameMainActivity != null)
			{
				new CrossPromotion(gameMainActivity);
			}
			
			// The biller comes from the shared Instance. setBiller handles the opposite order,
			// where the biller is set after the reply.
			AbstractBiller biller = Settings.Instance.getBiller();
			
			if (biller != null)
			{
				for (SettingsData.BillingPoint bp : settingsData.getSettings().getBilling_points())
				{
					if (bp != null)
					{
						biller.UpdateBillingPoint(bp);
					}
				}
			}
		}
		catch (Exception ex)
		{
			Log.e("MySDK Common Java", "Unable to load json from server. See Stack Trace below.");
			ExceptionHandler.HandleException(Settings.class.getName(), "loadJSONValues", ex, true);
		}
	}
	
	public void showThirdpresenceInterstitial() 
	{
		
	}

	/**
	 * Uses the same preference file name as loadPhoneValues, derived from the app ID, so both must
	 * see the same game_id. It returns false only when an exception is thrown.
	 */
	public boolean saveToPhone(Context currentContext)
	{
		try
		{
			SharedPreferences savedValues = currentContext.getSharedPreferences("com.talrator." + values.get(JSON_KEY_APP_ID), Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = savedValues.edit();

			// Each listed key is written with its current value, whatever layer it came from.
			for (String key : saveToPhone)
			{
				editor.putString(key, values.get(key));
			}
			
			/*
			 * Callback url overriding
			 */
			for (Map.Entry<String, String> newUrl : newUrls.entrySet()){
				editor.putString(newUrl.getKey(), newUrl.getValue());
			}
			
			// commit writes synchronously on the calling thread.
			editor.commit();

			Log.i("MySDK Common Java", "Saved settings to device.");
			Log.i("MySDK Common Java", "Settings: " + this.toJSON());
			return true;
		}
		catch (Exception ex)
		{
			Log.e("MySDK Common Java", "Error while saving Settings to phone. See StackTrace below.");
			ExceptionHandler.HandleException(Settings.class.getName(), "saveToPhone", ex, true);
		}
		return false;
	}

	/**
	 * Each key reads the saved value with the current value as its fallback, so keys never saved
	 * keep their manifest or default values.
	 */
	private void loadPhoneValues(Context currentContext)
	{
		if ( currentContext == null )
		{
			Log.e("MySDK Common Java", "Settings: Given Context is null.");
		} else {
			try
			{
				SharedPreferences savedValues = currentContext.getSharedPreferences("com.talrator." + values.get(JSON_KEY_APP_ID), Context.MODE_PRIVATE);
				values.put(JSON_KEY_IS_ACTIVATED, savedValues.getString(JSON_KEY_IS_ACTIVATED, values.get(JSON_KEY_IS_ACTIVATED)));
				// Falls back to the older "TalraTor" preference file when the value is missing or
				// "0". Its int "Activated" becomes the string, and "0" if it is absent there too.
				if (values.get(JSON_KEY_IS_ACTIVATED) == null || values.get(JSON_KEY_IS_ACTIVATED).isEmpty() || "0".equals(values.get(JSON_KEY_IS_ACTIVATED)))
				{
					// Try to load isActivated from old preference data
					SharedPreferences talratorSave = currentContext.getSharedPreferences("TalraTor", Context.MODE_PRIVATE);
					values.put(JSON_KEY_IS_ACTIVATED, "" + talratorSave.getInt("Activated", 0));
				}
				values.put(JSON_KEY_INSTALLATION_ID, savedValues.getString(JSON_KEY_INSTALLATION_ID, values.get(JSON_KEY_INSTALLATION_ID)));
				values.put(JSON_KEY_SPLASH_TIMEOUT, savedValues.getString(JSON_KEY_SPLASH_TIMEOUT, values.get(JSON_KEY_SPLASH_TIMEOUT)));
				values.put(JSON_KEY_UPDATE_INTERVAL, savedValues.getString(JSON_KEY_UPDATE_INTERVAL, values.get(JSON_KEY_UPDATE_INTERVAL)));
				values.put(JSON_KEY_PREV_UPDATE_CHECK, savedValues.getString(JSON_KEY_PREV_UPDATE_CHECK, values.get(JSON_KEY_PREV_UPDATE_CHECK)));
				values.put(JSON_KEY_SCREENS, savedValues.getString(JSON_KEY_SCREENS, values.get(JSON_KEY_SCREENS)));

				/*
				 * Load url values.
				 */
				values.put(JSON_KEY_EVENTS_UPDATE_URL, savedValues.getString(JSON_KEY_EVENTS_UPDATE_URL, values.get(JSON_KEY_EVENTS_UPDATE_URL)));
				values.put(JSON_KEY_EVENTS_ERROR_URL, savedValues.getString(JSON_KEY_EVENTS_ERROR_URL, values.get(JSON_KEY_EVENTS_ERROR_URL)));
				values.put(JSON_KEY_EVENTS_CHECK_URL, savedValues.getString(JSON_KEY_EVENTS_CHECK_URL, values.get(JSON_KEY_EVENTS_CHECK_URL)));
				values.put(JSON_KEY_EVENTS_BILLINGRESULT_URL, savedValues.getString(JSON_KEY_EVENTS_BILLINGRESULT_URL, values.get(JSON_KEY_EVENTS_BILLINGRESULT_URL)));
				values.put(JSON_KEY_EVENTS_BUTTONPRESS_URL, savedValues.getString(JSON_KEY_EVENTS_BUTTONPRESS_URL, values.get(JSON_KEY_EVENTS_BUTTONPRESS_URL)));
				values.put(JSON_KEY_EVENTS_DAILY_REWARD_URL, savedValues.getString(JSON_KEY_EVENTS_DAILY_REWARD_URL, values.get(JSON_KEY_EVENTS_DAILY_REWARD_URL)));
				values.put(JSON_KEY_CMCC_TESTING_PASSED, savedValues.getString(JSON_KEY_CMCC_TESTING_PASSED, values.get(JSON_KEY_CMCC_TESTING_PASSED)));
				values.put(JSON_KEY_LEADERBOARD_ACTIVATED, savedValues.getString(JSON_KEY_LEADERBOARD_ACTIVATED, values.get(JSON_KEY_LEADERBOARD_ACTIVATED)));
	
				// If either value fails to parse, both may stay 0. The check below then passes,
				// and an update check is requested.
				long lastUpdate = 0;
				long updateInterval = 0;
				try
				{
					lastUpdate = Long.parseLong(values.get(JSON_KEY_PREV_UPDATE_CHECK));
					updateInterval = Long.parseLong(values.get(JSON_KEY_UPDATE_INTERVAL));
				}
				catch(Exception ex)
				{
					Log.e("MySDK Common Java", "Unable to parse previous update. See Stack Trace below.");
					ExceptionHandler.HandleException(Settings.class.getName(), "loadPhoneValues", ex, true);
				}
				
				// Example: an interval of 7 gives 604,800,000 ms. A previous check made 8 days ago
				// (691,200,000 ms) exceeds this, so check_update becomes true.
				if ( (System.currentTimeMillis() - lastUpdate) > (1000 * 60 * 60 * 24 * updateInterval) )
				{
					Log.i("MySDK Common Java", "" + System.currentTimeMillis() + " - " + lastUpdate + " > " + "1000 * 60 * 60 * 24 * " + updateInterval);
					values.put(JSON_KEY_CHECK_UPDATES, "true");
				}
			}
			catch (Exception ex)
			{
				Log.e("MySDK Common Java", "Error while saving Settings to phone. See StackTrace below.");
				ExceptionHandler.HandleException(Settings.class.getName(), "loadPhoneValues", ex, true);
			}
		}
	}

	/**
	 * Copies every default into values; this must run first because later layers overwrite these
	 * entries.
	 */
	private void loadDefaultValues()
	{
		String key;
		for (Iterator<String> it = defaultSettingsValues.keySet().iterator(); it.hasNext();)
		{
			key = it.next();
			values.put(key, defaultSettingsValues.get(key));
		}
	}

	/**
	 * Returns true when the meta-data string was parsed. A missing package, missing meta-data or
	 * missing entry ends in an exception that is handled here, leaving preloadedManifestValues
	 * empty and returning false.
	 */
	private boolean readManifestValues(Context currentContext)
	{
		try
		{
			PackageManager pm = currentContext.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(currentContext.getPackageName(), PackageManager.GET_META_DATA);
			String value;
			value = pi.applicationInfo.metaData.getString("com_talrator_mysdk_settings");

			// Example: "game_id=42;cp_id=7" yields the parts "game_id=42" and "cp_id=7".
			String[] parts = value.split(";");
			String[] keyVal;
			for (String part : parts)
			{
				keyVal = part.split("=");
				// Parts without exactly one '=' are dropped. "game_id=" splits to one element
				// because trailing empty strings are removed, and "a=b=c" splits to three.
				if ( keyVal.length == 2 )
				{
					preloadedManifestValues.put(keyVal[0], keyVal[1]);
					Log.i("MySDK Common Java", "AndroidManifest.xml gives key '" + keyVal[0] + "' with value '" + keyVal[1] + "'");
				}
			}

			return true;
		} catch (PackageManager.NameNotFoundException e) {
			Log.w("MySDK Common Java", "Could not load manifest meta-data. See stack trace below.");
			ExceptionHandler.HandleException(Settings.class.getName(), "readManifestValues", e, true);
		} catch (Exception e) {
			Log.w("MySDK Common Java", "Could not load manifest meta-data. See stack trace below.");
			ExceptionHandler.HandleException(Settings.class.getName(), "readManifestValues", e, true);
		}
		return false;
	}

	/**
	 * Applies every manifest pair over the defaults, then rebuilds all service URLs from the
	 * target location, so URLs given in the manifest are always replaced. It leaves
	 * preloadedManifestValues null, so a second call would fail.
	 */
	private void loadManifestValues()
	{
		String key;
		for (Iterator<String> it = preloadedManifestValues.keySet().iterator(); it.hasNext();)
		{
			key = it.next();
			values.put(key, preloadedManifestValues.get(key));
		}

		// A missing target_location gives null, which the key set does not contain, so it also
		// falls back to test.
		if ( !locations.keySet().contains(values.get(JSON_KEY_TARGET_LOCATION)) )
		{
			values.put(JSON_KEY_TARGET_LOCATION, "test");
		}
        
        values.put(JSON_KEY_EVENTS_UPDATE_URL, locations.get(values.get(JSON_KEY_TARGET_LOCATION)).getBaseUrl() + "event/settings");
        values.put(JSON_KEY_EVENTS_ERROR_URL, locations.get(values.get(JSON_KEY_TARGET_LOCATION)).getBaseUrl() + "event/sdkerror");
        values.put(JSON_KEY_EVENTS_CHECK_URL, locations.get(values.get(JSON_KEY_TARGET_LOCATION)).getBaseUrl() + "event/check");
        values.put(JSON_KEY_EVENTS_BUTTONPRESS_URL, locations.get(values.get(JSON_KEY_TARGET_LOCATION)).getBaseUrl() + "event/campaign/buttonpress");
        values.put(JSON_KEY_EVENTS_PROMOCODE_URL, locations.get(values.get(JSON_KEY_TARGET_LOCATION)).getBaseUrl() + "event/promocode");
        values.put(JSON_KEY_EVENTS_BILLINGRESULT_URL, locations.get(values.get(JSON_KEY_TARGET_LOCATION)).getBaseUrl() + "event/billingresult");
        values.put(JSON_KEY_EVENTS_APK_DOWNLOAD_RESULT_URL, locations.get(values.get(JSON_KEY_TARGET_LOCATION)).getBaseUrl() + "event/apkdownloadresult");
        values.put(JSON_KEY_EVENTS_APK_INSTALL_LOG_URL, locations.get(values.get(JSON_KEY_TARGET_LOCATION)).getBaseUrl() + "event/apkinstalllog");
        values.put(JSON_KEY_EVENTS_APK_LAUNCH_LOG_URL, locations.get(values.get(JSON_KEY_TARGET_LOCATION)).getBaseUrl() + "event/apklaunchlog");
        values.put(JSON_KEY_EVENTS_DAILY_REWARD_URL, locations.get(values.get(JSON_KEY_TARGET_LOCATION)).getBaseUrl() + "event/dailyreward");
        values.put(JSON_KEY_EVENTS_IAPGIFT_URL, locations.get(values.get(JSON_KEY_TARGET_LOCATION)).getBaseUrl() + "event/iapgift");
        
        values.put(JSON_KEY_SOCIAL_LEADERBOARD_FETCH_URL, locations.get(values.get(JSON_KEY_TARGET_LOCATION)).getSocialUrl() + "v1/getleaderboards");
        values.put(JSON_KEY_SOCIAL_LEADERBOARD_SESSION_URL, locations.get(values.get(JSON_KEY_TARGET_LOCATION)).getSocialUrl() + "v1");
        values.put(JSON_KEY_SOCIAL_LEADERBOARD_SCORE_URL, locations.get(values.get(JSON_KEY_TARGET_LOCATION)).getSocialUrl() + "v1/score");
        
        values.put(JSON_KEY_WORDS_API_CHECK_WORD_URL, locations.get(values.get(JSON_KEY_TARGET_LOCATION)).getWordsUrl() + "v1/checkword");
        values.put(JSON_KEY_WORDS_API_GET_WORDS_URL, locations.get(values.get(JSON_KEY_TARGET_LOCATION)).getWordsUrl() + "v1/getallwords");

		preloadedManifestValues = null;
        
        // Update show_logs value on target_location -> TEST = true
  		if ( "test".equals(values.get(JSON_KEY_TARGET_LOCATION)) )
		{
			values.put(JSON_KEY_SHOW_LOGS, "true");
		}
		else
		{
			values.put(JSON_KEY_SHOW_LOGS, "false");
		}
	}
	
	/**
	 * Looks for a file named after this app's package under mysdk/install on external storage.
	 * When found, its JSON is sent with this installation's ID added, and the file is then
	 * deleted. Any failure is logged and handled here, so construction continues.
	 */
	private void sendCrossPromoLaunchLog(Context context)
	{
		try
		{
			String fileName = context.getPackageName();
			Log.i("MySDK Common Java", "Checking for installation notification file " + fileName + ".log");
			String tmp = "";
			String content = "";
			File talratorFolder = new File(Environment.getExternalStorageDirectory() + File.separator + "mysdk" + File.separator + "install");
			File file = new File(talratorFolder, fileName + ".log");
			if(file.exists())
			{
				final BufferedReader buf = new BufferedReader(new FileReader(file));
				// Lines are joined with no separator, which keeps a JSON object intact across line
				// breaks.
				while((tmp = buf.readLine()) != null)
				{
					content += tmp;
				}
				buf.close();
				
				// An empty file is deleted and reported through the exception path.
				if(content.length() == 0)
				{
					file.delete();
					throw new Exception("File contents are empty.");
				}
				
				// Launch log is detected and exists - sent it.
				HashMap<String, String> data = new Gson().fromJson(content, new TypeToken<HashMap<String, String>>(){}.getType());
				data.put("installed_installation_long", getInstallationID());
				String log = new Gson().toJson(data);
				// The file is deleted once the message is handed to the sender, not after delivery
				// is confirmed.
				new LogMessageSender("Cross Promo Launch log").execute(log, getApkLaunchLogURL());
				
				// Now we can delete the file
				boolean removed = file.delete();
				
				if(removed == false)
				{
					Log.e("MySDK Common Java", "Failed to delete cross promo installation notification file!");
				}
			}
		}
		catch(Exception ex)
		{
			Log.e("MySDK Common Java", "Failed to send Cross Promo launch log");
			ExceptionHandler.HandleException(Settings.class.getName(), "sendCrossPromoLaunchLog", ex, true);
		}
	}

	/**
	 * Example: a manifest without cp_id leaves vendor ID at its default "", which matches the
	 * default, so the result is false. Every required key is checked, so all missing keys are
	 * logged, not just the first.
	 */
	private boolean checkManifestData()
	{
		boolean isValid = true;
		for (String key : requiredManifestKeys)
		{
			// Each required key has an entry in defaultSettingsValues, so the lookup here is
			// non-null.
			if ( defaultSettingsValues.get(key).equals(values.get(key)) )
			{
				isValid = false;
				Log.e("MySDK Common Java", key + " is not set in AndroidManifest.xml meta-data '" + "com_talrator_mysdk_settings" + "' or is set to invalid value.");
			}
		}
		return isValid;
	}

	/**
	 * A random UUID string, for example of the form xxxxxxxx-xxxx-xxxx-xxxx-xxxxxxxxxxxx.
	 */
	private void createInstallationID()
	{
		values.put(JSON_KEY_INSTALLATION_ID, UUID.randomUUID().toString());
	}

	/**
	 * True only when the screens value equals the OpenAndExit string; showExitScreen uses the same
	 * test.
	 */
	public boolean showOpeningScreen()
	{
		return Consts.OperatorScreens.OpenAndExit.getStringVal().equals(values.get(JSON_KEY_SCREENS));
	}

	public boolean showExitScreen()
	{
		return Consts.OperatorScreens.OpenAndExit.getStringVal().equals(values.get(JSON_KEY_SCREENS));
	}

	/**
	 * True for any stored value other than the string "0".
	 */
	public boolean isActivated()
	{
		return !values.get(JSON_KEY_IS_ACTIVATED).equals("0");
	}

	/**
	 * Falls back to 2000 ms when the stored value is not a valid integer.
	 */
	public int getSplashTimeOut()
	{
		int splash = 2000; // default
		try
		{
			splash = Integer.parseInt(values.get(JSON_KEY_SPLASH_TIMEOUT));
		}
		catch(NumberFormatException ex)
		{
			Log.e("MySDK Common Java", "Unable to convert splash timeout to integer.");
			ExceptionHandler.HandleException(Settings.class.getName(), "getSplashTimeOut", ex, true);
		}

		return splash;
	}

	public String getInstallationID()
	{
		return values.get(JSON_KEY_INSTALLATION_ID);
	}

	public String getAppID()
	{
		return values.get(JSON_KEY_APP_ID);
	}

	public String getVendorID()
	{
		return values.get(JSON_KEY_VENDOR_ID);
	}

	public boolean isTestEnvironment() {
		return values.get(JSON_KEY_TARGET_LOCATION).equals("test");
	}

	/**
	 * A value matching no OperatorScreens string value yields Default rather than an error.
	 */
	public Consts.OperatorScreens getScreens() {
		// Try to be forgiving.
		for (Consts.OperatorScreens screen : Consts.OperatorScreens.values()) {
			if (screen.getStringVal().equals(values.get(JSON_KEY_SCREENS)))
			{
				return screen;
			}
		}

		return Consts.OperatorScreens.Default;
	}

	public String getChannelID()
	{
		return values.get(JSON_KEY_CHANNEL_ID);
	}

	public String getAppVersion()
	{
		return values.get(JSON_KEY_APP_VERSION);
	}
	
	public String getGameVersionCode()
	{
		return values.get(JSON_KEY_GAME_VERSION_CODE);
	}

	public String getGameVersionName()
	{
		return values.get(JSON_KEY_GAME_VERSION_NAME);
	}
	
	/**
	 * Boolean.parseBoolean does not throw: null or anything other than "true" (ignoring case)
	 * gives false.
	 */
	public boolean checkUpdates()
	{
		boolean check = false;
		try
		{
			check = Boolean.parseBoolean(values.get(JSON_KEY_CHECK_UPDATES));
		}
		catch(Exception ex)
		{
			Log.e("MySDK Common Java", "Unable to convert check updates to boolean.");
			ExceptionHandler.HandleException(Settings.class.getName(), "checkUpdates", ex, true);
		}
		return check;
	}

	/**
	 * Kept only in memory; it is not among the keys saveToPhone writes.
	 */
	public void setAndroidID(Activity activity)
	{
		String androidid = android.provider.Settings.Secure.getString(activity.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
		values.put(Settings.JSON_KEY_ANDROID_ID, androidid);
	}

	public String getAndroidID()
	{
		return values.get(JSON_KEY_ANDROID_ID);
	}

	/**
	 * Serialises the whole map; it is used in the load-stage log messages.
	 */
	public String toJSON()
	{
		Gson gson = new GsonBuilder().create();
		return gson.toJson(values, Map.class);
	}

	/**
	 * Builds a body with activation, settings, common and update sections. The settings section is
	 * always sent as an empty object.
	 */
	public String toActivationJSON()
	{
		HashMap<String, String> common = new HashMap<String, String>();
		common.put(JSON_KEY_APP_ID, values.get(JSON_KEY_APP_ID));
		common.put(JSON_KEY_CHANNEL_ID, values.get(JSON_KEY_CHANNEL_ID));
		common.put(JSON_KEY_INSTALLATION_ID, values.get(JSON_KEY_INSTALLATION_ID));
		common.put(JSON_KEY_GAME_VERSION_CODE, values.get(JSON_KEY_GAME_VERSION_CODE));
		common.put(JSON_KEY_GAME_VERSION_NAME, values.get(JSON_KEY_GAME_VERSION_NAME));

		HashMap<String, String> update = new HashMap<String, String>();
		update.put(JSON_KEY_CHECK_UPDATES, values.get(JSON_KEY_CHECK_UPDATES));
		update.put(JSON_KEY_APP_VERSION, values.get(JSON_KEY_APP_VERSION));

		HashMap<String, String> activation = new HashMap<String, String>();
		// "0" becomes "false"; any other stored value, such as "1", becomes "true".
		activation.put(JSON_KEY_IS_ACTIVATED, "" + (!"0".equals(values.get(JSON_KEY_IS_ACTIVATED))));
		activation.put(JSON_KEY_VENDOR_ID, values.get(JSON_KEY_VENDOR_ID));

		HashMap<String, String> settings = new HashMap<String, String>();

		HashMap<String, HashMap<String, String>> json = new HashMap<String, HashMap<String,String>>();
		json.put("activation", activation);
		json.put("settings", settings);
		json.put("common", common);
		json.put("update", update);

		Gson gson = new GsonBuilder().create();
		return gson.toJson(json, Map.class);
	}
	
	/**
	 * Sends the info section with the app and channel IDs, and a data section whose
	 * evaluation_expired entry is an empty string.
	 */
	public String getEvaluationCheckJSON()
	{
		HashMap<String, String> common = new HashMap<String, String>();
		common.put(JSON_KEY_APP_ID, values.get(JSON_KEY_APP_ID));
		common.put(JSON_KEY_CHANNEL_ID, values.get(JSON_KEY_CHANNEL_ID));
		
		HashMap<String, String> data = new HashMap<String, String>();
		data.put(JSON_KEY_EVALUATION_EXPIRED, "");
		
		HashMap<String, HashMap<String, String>> json = new HashMap<String, HashMap<String,String>>();
		json.put("info", common);
		json.put("data", data);

		Gson gson = new GsonBuilder().create();
		return gson.toJson(json, Map.class);
	}
	
	/**
	 * Needs crosspromo to be non-null, which only holds after loadJSONValues received a cross
	 * promotion.
	 */
	public String getButtonClickJSON(SettingsData.Button btn)
	{
		HashMap<String, String> press = new HashMap<String, String>();
		press.put(JSON_KEY_APP_ID, values.get(JSON_KEY_APP_ID));
		press.put(JSON_KEY_VENDOR_ID, values.get(JSON_KEY_VENDOR_ID));
		// Uses the literal key "app_version" here rather than JSON_KEY_APP_VERSION.
		press.put("app_version", values.get(JSON_KEY_APP_VERSION));
		press.put(JSON_KEY_INSTALLATION_ID, values.get(JSON_KEY_INSTALLATION_ID));
		press.put(JSON_KEY_CHANNEL_ID, values.get(JSON_KEY_CHANNEL_ID));
		press.put("crosspromo_id", "" + crosspromo.getId());
		press.put("crosspromo_type", "" + crosspromo.getType());
		
		press.put("button_location", "" + btn.getLocation());
		press.put("button_type", "" +btn .getType());
		press.put("url", btn.getUrl());
		
		HashMap<String, HashMap<String, String>> json = new HashMap<String, HashMap<String,String>>();
		json.put("press", press);
				
		Gson gson = new GsonBuilder().create();
		return gson.toJson(json, Map.class);
	}
	
	/**
	 * Wraps the result code, billing index and identifying IDs under a single "result" object.
	 */
	public String getBillingResultJSON(BillingResult result)
	{
		HashMap<String, String> res = new HashMap<String, String>();
		res.put("result_code", "" + result.getResultCode());
		res.put("billing_index", result.getBillingIndex());
		
		res.put(JSON_KEY_APP_ID, values.get(JSON_KEY_APP_ID));
		res.put(JSON_KEY_VENDOR_ID, values.get(JSON_KEY_VENDOR_ID));
		res.put(JSON_KEY_CHANNEL_ID, values.get(JSON_KEY_CHANNEL_ID));
		res.put(JSON_KEY_INSTALLATION_ID, values.get(JSON_KEY_INSTALLATION_ID));
		
		HashMap<String, HashMap<String, String>> json = new HashMap<String, HashMap<String,String>>();
		json.put("result", res);
		
		Gson gson = new GsonBuilder().create();
		return gson.toJson(json, Map.class);
	}
	
	public String getIAPGiftJSON()
	{
		HashMap<String, String> iap = new HashMap<String, String>();
		iap.put(JSON_KEY_APP_ID, values.get(JSON_KEY_APP_ID));
		iap.put(JSON_KEY_VENDOR_ID, values.get(JSON_KEY_VENDOR_ID));
		iap.put(JSON_KEY_CHANNEL_ID, values.get(JSON_KEY_CHANNEL_ID));
		
		HashMap<String, HashMap<String, String>> json = new HashMap<String, HashMap<String, String>>();
		json.put("iap", iap);
		
		Gson gson = new GsonBuilder().create();
		return gson.toJson(json, Map.class);
	}
	
	/**
	 * activationConfirm is sent as the string "true" or "false".
	 */
	public String getPromoCodeJSON(String promoCode, boolean activationConfirm)
	{
		HashMap<String, String> code = new HashMap<String, String>();
		code.put(JSON_KEY_APP_ID, values.get(JSON_KEY_APP_ID));
		code.put(JSON_KEY_VENDOR_ID, values.get(JSON_KEY_VENDOR_ID));
		code.put(JSON_KEY_CHANNEL_ID, values.get(JSON_KEY_CHANNEL_ID));
		
		code.put("promo_code", promoCode);
		code.put("activation_confirm", Boolean.toString(activationConfirm));
		
		HashMap<String, HashMap<String, String>> json = new HashMap<String, HashMap<String, String>>();
		json.put("code", code);
		
		Gson gson = new GsonBuilder().create();
		return gson.toJson(json, Map.class);
	}
	
	/**
	 * The cross promotion ID is sent together with the app, vendor, channel and installation IDs
	 * under "log".
	 */
	public String getInstallLogJSON(String crossPromoID)
	{
		HashMap<String, String> log = new HashMap<String, String>();
		log.put("cross_promo_id", crossPromoID);
		
		log.put(JSON_KEY_APP_ID, values.get(JSON_KEY_APP_ID));
		log.put(JSON_KEY_VENDOR_ID, values.get(JSON_KEY_VENDOR_ID));
		log.put(JSON_KEY_CHANNEL_ID, values.get(JSON_KEY_CHANNEL_ID));
		log.put(JSON_KEY_INSTALLATION_ID, values.get(JSON_KEY_INSTALLATION_ID));
		
		HashMap<String, HashMap<String, String>> json = new HashMap<String, HashMap<String, String>>();
		json.put("log", log);
		
		Gson gson = new GsonBuilder().create();
		return gson.toJson(json, Map.class);
	}

	public String getGameActivityName()
	{
		return values.get(JSON_KEY_GAME_ACTIVITY);
	}
	
	/**
	 * Returns the settings-event URL, the one the activation body is posted to.
	 */
	public String getActivationURL()
	{
		return values.get(JSON_KEY_EVENTS_UPDATE_URL);
	}
	
	public String getErrorURL()
	{
		return values.get(JSON_KEY_EVENTS_ERROR_URL);
	}
	
	public String getCheckURL()
	{
		return values.get(JSON_KEY_EVENTS_CHECK_URL);
	}
	public String getButtonPressURL()
	{
		return values.get(JSON_KEY_EVENTS_BUTTONPRESS_URL);
	}
	
	public String getBillingResultURL()
	{
		return values.get(JSON_KEY_EVENTS_BILLINGRESULT_URL);
	}
	
	public String getIAPGiftUrl()
	{
		return values.get(JSON_KEY_EVENTS_IAPGIFT_URL);
	}
	
	public boolean isJsonRead()
	{
		return "true".equals(values.get(JSON_KEY_JSON_READ_FLAG));
	}

	public Consts.Operators getOperator()
	{
		return operator;
	}
	
	public String getTargetLocation()
	{
		return values.get(JSON_KEY_TARGET_LOCATION);
	}

	/**
	 * Returns the text map of the current target location's entry.
	 */
	public HashMap<String, String> getLocalisedTexts()
	{
		return locations.get(values.get(JSON_KEY_TARGET_LOCATION)).getTexts();
	}
	
	public boolean isUpdateAvailable()
	{
		return "true".equals(values.get(JSON_KEY_NEW_VERSION_AVAILABLE));
	}
	
	public String getNewVersionSize()
	{
		return values.get(JSON_KEY_NEW_VERSION_SIZE);
	}
	
	public String getNewVersionImageUrl()
	{
		return values.get(JSON_KEY_NEW_VERSION_IMAGE);
	}
	
	public String getNewVersionUrl()
	{
		return values.get(JSON_KEY_NEW_VERSION_URL);
	}
	
	/**
	 * Changes only the in-memory flag; the next loadJSONValues sets it again from the server.
	 */
	public void setUpdatesAvailable(boolean isAvailable)
	{
		values.put(JSON_KEY_NEW_VERSION_AVAILABLE, "" + isAvailable);
	}
	
	public boolean sendExceptions()
	{
		return "true".equals(values.get(JSON_KEY_SEND_EXCEPTIONS));
	}
	
	/**
	 * Falls back to 0 when the stored value is not a valid integer.
	 */
	public int getUnicomPackagedType()
	{
		int type = 0;
		try
		{
			type = Integer.parseInt(values.get(Settings.JSON_KEY_UNICOM_PACKAGED_TYPE));
		}
		catch(NumberFormatException ex)
		{
			Log.e("MySDK Common Java", "Unable to convert UnicomPackagedType to integer.");
			ExceptionHandler.HandleException(Settings.class.getName(), "getUnicomPackagedType", ex, true);
		}
		return type;
	}
	
	public boolean isEvaluationVersion()
	{
		return "true".equals(values.get(JSON_KEY_IS_EVALUATION_VERSION));
	}
	
	/**
	 * The default is "true", so this reports expired until a server reply says otherwise.
	 */
	public boolean isEvaluationExpired()
	{
		return "true".equals(values.get(JSON_KEY_EVALUATION_EXPIRED));
	}
	
	/**
	 * The default is "true", so the channel SDK is initialised unless the server turns it off.
	 */
	public boolean isInitChannelSdk()
	{
		return "true".equals(values.get(Settings.JSON_KEY_INIT_CHANNEL_SDK));
	}
	
	public boolean isInitChannelAds()
	{
		return "true".equals(values.get(Settings.JSON_KEY_INIT_CHANNEL_ADS));
	}
	
	public boolean isCMCCTestingPassed()
	{
		return "true".equals(values.get(JSON_KEY_CMCC_TESTING_PASSED));
	}
	
	public boolean isLeaderboardActivated()
	{
		return "true".equals(values.get(JSON_KEY_LEADERBOARD_ACTIVATED));
	}
	
	public boolean isForceUpdate()
	{
		return "true".equals(values.get(JSON_KEY_FORCE_UPDATE));
	}
	
	// Accessors and mutators.
	
	public AbstractChannel getChannelSdk()
	{
		return channelSdk;
	}
	
	public AbstractBiller getBiller()
	{
		return biller;
	}

	public void setChannelSdk(AbstractChannel channel)
	{
		channelSdk = channel;
	}
	
	/**
	 * If a server reply was already merged, its billing points are pushed to the new biller now.
	 * With loadJSONValues this covers both call orders; null entries are skipped.
	 */
	public void setBiller(AbstractBiller biller)
	{
		this.biller = biller;
		if (settingsData != null && 
				settingsData.getSettings() != null && 
				settingsData.getSettings().getBilling_points() != null)
		{
			for (SettingsData.BillingPoint bp : settingsData.getSettings().getBilling_points())
			{
				if (bp != null)
				{
					this.biller.UpdateBillingPoint(bp);
				}
			}
		}
	}

	public SettingsData.Crosspromotion getCrosspromo()
	{
		return crosspromo;
	}
	
	public void setRewardSystem(RewardSystem rewardSystem)
	{
		rewarder = rewardSystem;
	}
	
	public RewardSystem getRewardSystem()
	{
		return rewarder;
	}
	
	/**
	 * Nothing checks whether JSON was already loaded; a task added after loadJSONValues runs only
	 * on a later call to it.
	 */
	public void addPostInitTask(IPostInitTask task)
	{
		postInitTasks.add(task);
	}
	
	public Activity getGameMainActivity()
	{
		return gameMainActivity;
	}
	
	public void setGameMainActivity(Activity gameMainActivity)
	{
		this.gameMainActivity = gameMainActivity;
	}
	
	/**
	 * Wraps the download result with app, vendor and installation IDs under a "result" object.
	 */
	public String getApkDownloadSuccessResultJSON(String downloadUrl, String resultCode, String crossPromoID)
	{
		HashMap<String, String> res = new HashMap<String, String>();
		res.put("result_code", resultCode);
		res.put("download_url", downloadUrl);
		res.put("cross_promo_id", crossPromoID);
		
		res.put(Settings.JSON_KEY_APP_ID, values.get(Settings.JSON_KEY_APP_ID));
		res.put(Settings.JSON_KEY_VENDOR_ID, values.get(Settings.JSON_KEY_VENDOR_ID));
		res.put(Settings.JSON_KEY_INSTALLATION_ID, values.get(Settings.JSON_KEY_INSTALLATION_ID));
		
		HashMap<String, HashMap<String, String>> json = new HashMap<String, HashMap<String,String>>();
		json.put("result", res);
		
		Gson gson = new GsonBuilder().create();
		return gson.toJson(json, Map.class);
	}
	
	public String getDownloadResultURL()
	{
		return values.get(JSON_KEY_EVENTS_APK_DOWNLOAD_RESULT_URL);
	}
	
	public String getApkInstallLogURL()
	{
		return values.get(JSON_KEY_EVENTS_APK_INSTALL_LOG_URL);
	}
	
	public String getApkLaunchLogURL()
	{
		return values.get(JSON_KEY_EVENTS_APK_LAUNCH_LOG_URL);
	}
	
	/**
	 * Replaces the map reference rather than merging into the existing map.
	 */
	public void setIAPGiftDatas(HashMap<String, IAPGiftData> iapGiftDatas)
	{
		this.IAPGiftDatas = iapGiftDatas;
	}
	
	public HashMap<String, IAPGiftData> getIAPGiftDatas()
	{
		return IAPGiftDatas;
	}
	
	public String getPromoCodeURL() {
		return values.get(JSON_KEY_EVENTS_PROMOCODE_URL);
	}
	
	public String getDailyRewardURL() {
		return values.get(JSON_KEY_EVENTS_DAILY_REWARD_URL);
	}
	
	/**
	 * Sends only the app and channel IDs, under "data".
	 */
	public String getDailyRewardJSON()
	{
		HashMap<String, String> dr = new HashMap<String, String>();
		dr.put(JSON_KEY_APP_ID, values.get(JSON_KEY_APP_ID));
		dr.put(JSON_KEY_CHANNEL_ID, values.get(JSON_KEY_CHANNEL_ID));
		HashMap<String, HashMap<String, String>> json = new HashMap<String, HashMap<String, String>>();
		json.put("data", dr);
		
		Gson gson = new GsonBuilder().create();
		return gson.toJson(json, Map.class);
	}
	
	public String getLeaderboardSessionURL()
	{
		return values.get(JSON_KEY_SOCIAL_LEADERBOARD_SESSION_URL);
	}
	
	public String getLeaderboardFetchURL()
	{
		return values.get(JSON_KEY_SOCIAL_LEADERBOARD_FETCH_URL);
	}
	
	public String getLeaderboardScoreURL()
	{
		return values.get(JSON_KEY_SOCIAL_LEADERBOARD_SCORE_URL);
	}
	
	public String getWordsApiCheckWordURL()
	{
		return values.get(JSON_KEY_WORDS_API_CHECK_WORD_URL);
	}
	
	public String getWordsApiGetWordsURL()
	{
		return values.get(JSON_KEY_WORDS_API_GET_WORDS_URL);
	}
	
	/**
	 * The default is "true", so multi-user support is on unless the manifest sets another value.
	 */
	public boolean getMultiUserSuppoprt()
	{
		return "true".equals(values.get(JSON_KEY_SUPPORT_MULTIUSER));
	}
	
	/**
	 * There is no default for this key, so the button is hidden unless the manifest sets it to
	 * "true".
	 */
	public boolean showLogoutButton()
	{
		return "true".equals(values.get(JSON_KEY_SHOW_LOGOUT_BUTTON));
	}
	
	public boolean isMoreGamesButtonVisible()
	{
		return "true".equals(values.get(JSON_KEY_SHOW_MORE_GAMES_BUTTON));
	}
	
	public boolean isTelecomDisclaimerVisible()
	{
		return "true".equals(values.get(JSON_KEY_SHOW_TELECOM_DISCLAIMER));
	}
	
	/**
	 * Read only from the manifest; absent means portrait, that is false.
	 */
	public boolean isGameLandscape()
	{
		return "true".equals(values.get(JSON_KEY_GAME_IS_LANDSCAPE));
	}
	
	/**
	 * The default is "true"; only a manifest value can change it.
	 */
	public boolean showTalraTorUpdateDialog()
	{
		return "true".equals(values.get(JSON_KEY_SHOW_TALRATOR_UPDATE_DIALOG));
	}
	
	public boolean isThirdpresenceVideoAdsActivated()
	{
		return "true".equals(values.get(JSON_KEY_THIRDPRESENCE_VIDEO_ADS_ACTIVATED)); 
	}
}
