/*
 * Lets a user enter a promo code, checks it locally and then against a server, and reports a
 * PromoCodeResult through a PromoCodeCallback. showDefaultDialog stores the callback, turns on
 * dialog output and opens a text input; OK calls checkPromoCode. That method rejects empty codes
 * and codes already recorded in memory or in the used-codes file, and otherwise starts
 * PromoCodeCheckSender, which posts JSON from Settings and parses the reply. The result reaches
 * the callback from onPostExecute or a cancel handler. setPromoCodeUsed appends a code to the file
 * and notifies the server, and the static Unity methods wrap both flows for UnityPlayer messages.
 */
package com.talrator.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.InputType;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;

public class PromoCodeSystem 
{
	/**
	 * These tags are the error_message values set on the device; getLocalisedText maps each one to
	 * a text key, and LOCAL_CHECK_FAIL and CHECK_FAIL share the same text.
	 */
	public static String ERROR_TAG_EMPTY_CODE = "empty";
	public static String ERROR_TAG_INVALID = "invalid";
	public static String ERROR_TAG_ALREADY_USED = "used";
	public static String ERROR_TAG_PROMO_OVER = "over";
	public static String ERROR_TAG_MAX_USES_REACHED = "maxreached";
	public static String ERROR_TAG_LOCAL_CHECK_FAIL = "localfail";
	public static String ERROR_TAG_CHECK_FAIL = "fail";
	public static String ERROR_TAG_CANCELLED = "cancel";
	
	/**
	 * Used for dialogs, the UI thread and private file storage; only the Activity constructor sets
	 * it.
	 */
	private Activity mAct;
	
	/**
	 * Replaced on every showDefaultDialog or checkPromoCode call; the background task reads this
	 * field when it finishes, so it reports to whichever callback was set last.
	 */
	private PromoCodeCallback callback;
	
	/**
	 * Codes marked used by this instance, checked before the file.
	 */
	private ArrayList<String> usedCodes;
	/**
	 * File in the app's private files directory holding codes as "code;" entries one after
	 * another, e.g. "ABC;XYZ;".
	 */
	private final String usedCodesFileName = "usedpromocodes";
	
	/**
	 * When true, each outcome is also shown in an alert dialog. Every delivered result resets it
	 * to false, so a later direct checkPromoCode call stays silent unless showDefaultDialog sets
	 * it again.
	 */
	private boolean useDefaultDialog = false;
	
	/**
	 * Leaves mAct and usedCodes unset, so dialogs, file access and the used list need the Activity
	 * constructor.
	 */
	public PromoCodeSystem()
	{
		useDefaultDialog = true;
	}
	
	public PromoCodeSystem(Activity act)
	{
		mAct = act;
		
		usedCodes = new ArrayList<String>();
	}
	
	/*
	 * Public methods
	 */
	
	public void showDefaultDialog(PromoCodeCallback callback)
	{
		// The callback must be stored before the dialog opens, because the OK handler passes this
		// field on.
		this.callback = callback;
		useDefaultDialog = true;
		showTextInputDialog();
	}
	
	/**
	 * Open Promo Code checking dialog in Unity. This is static version of showDefaultDialog().
	 * @param context
	 * @param gameObject
	 * @param unityCallback
	 */
	public static void showDefaultDialogUnity(Context context, final String gameObject, final String unityCallback)
	{
		Log.i("MySDK Common Java", "PromoCodeSystem.showDefaultDialogUnity() called.");
		final Activity act = (Activity)context;
		if(act == null)
		{
			Log.e("MySDK Common Java", "PromoCodeSystem.showDefaultDialogUnity(): Could not convert Context to Activity. Make sure first parameter is Activity.");
			// The fixed reply has the same shape as PromoCodeResult.toJSON, so the Unity side
			// reads this failure like any other result.
			UnityPlayer.UnitySendMessage(gameObject, unityCallback, "{\"promo_code\":\"null\",\"error_message\":\"bad_activity\",\"rewards\":[]}");
		}
		else
		{
			PromoCodeCallback callback = new PromoCodeCallback() {
				
				@Override
				public void onResultReceived(final PromoCodeResult result) {

					if(act != null)
					{
						// Posts the Unity message on the activity's UI thread, whatever thread the
						// callback runs on.
						act.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								UnityPlayer.UnitySendMessage(gameObject, unityCallback, result.toJSON());
							}
						});
					}
					else
					{
						UnityPlayer.UnitySendMessage(gameObject, unityCallback, result.toJSON());
					}
				}
			};
			
			// A new instance is made per Unity call, so its in-memory list starts empty and only
			// the file remembers earlier codes.
			PromoCodeSystem system = new PromoCodeSystem(act);
			Log.i("MySDK Common Java", "Opening Promo Code dialog from Unity specific method.");
			system.showDefaultDialog(callback);
		}
	}
	
	/**
	 * Mark promo code as used. Saves code to file and sends the code to the server.
	 * Unity specific.
	 * @param context
	 * @param promoCode
	 */
	public static void setPromoCodeUsedUnity(Context context, String promoCode)
	{
		Activity act = (Activity)context;
		if(act == null)
		{
			Log.e("MySDK Common Java", "PromoCodeSystem.setPromoCodeUsedUnity(): Could not convert Context to Activity. Make sure first parameter is Activity.");
		}
		else
		{
			PromoCodeSystem system = new PromoCodeSystem(act);
			system.setPromoCodeUsed(promoCode);
		}
	}
	
	public void checkPromoCode(String promoCode, PromoCodeCallback callback)
	{
		Log.i("MySDK Common Java", "Checking promo code: " + promoCode);
		this.callback = callback;
		
		// Each early exit here and below builds a result with no rewards, shows an error if
		// dialogs are on, calls the callback and clears useDefaultDialog. Example: an empty input
		// gives "empty", which maps to "promocode_dialog_error_empty_text".
		if(promoCode == null || promoCode == "" || promoCode.length() == 0)
		{
			PromoCodeResult result = new PromoCodeResult(new PromoCodeResult.Reward[0], ERROR_TAG_EMPTY_CODE);
			if(useDefaultDialog)
			{
				showMessage(getLocalisedText("promocode_dialog_error_title"), getLocalisedText(result.getError_message()));
			}
			callback.onResultReceived(result);
			useDefaultDialog = false;
			return;
		}
		
		try
		{
			// A failure while reading the local file becomes ERROR_TAG_LOCAL_CHECK_FAIL, so no
			// server check is made.
			if(isCodeUsedLocally(promoCode))
			{
				PromoCodeResult result = new PromoCodeResult(new PromoCodeResult.Reward[0], ERROR_TAG_ALREADY_USED);
				if(useDefaultDialog)
				{
					showMessage(getLocalisedText("promocode_dialog_error_title"), getLocalisedText(result.getError_message()));
				}
				callback.onResultReceived(result);
				useDefaultDialog = false;
				return;
			}
		}
		catch(Exception e)
		{
			PromoCodeResult result = new PromoCodeResult(new PromoCodeResult.Reward[0], ERROR_TAG_LOCAL_CHECK_FAIL);
			if(useDefaultDialog)
			{
				showMessage(getLocalisedText("promocode_dialog_error_title"), getLocalisedText(result.getError_message()));
			}
			callback.onResultReceived(result);
			useDefaultDialog = false;
			return;
		}
		
		// The check passes false to getPromoCodeJSON and activation passes true; both requests go
		// to the same URL.
		new PromoCodeCheckSender().execute(Settings.Instance.getPromoCodeJSON(promoCode, false), Settings.Instance.getPromoCodeURL());
	}
	
	public void setPromoCodeUsed(String promoCode)
	{
		// The code is added to memory first, so this instance reports it as used even if the file
		// write fails.
		usedCodes.add(promoCode);
		Log.i("MySDK Common Java", "PROMOCODE TO SAVE TO FILE: " + promoCode);
		
		try
		{
			// MODE_APPEND keeps earlier entries; writing "XYZ" after "ABC" gives "ABC;XYZ;".
			File usedCodesFile = new File(mAct.getFilesDir() + "/" + usedCodesFileName);
			if(!usedCodesFile.exists()) usedCodesFile.createNewFile();
			
			FileOutputStream fos = mAct.openFileOutput(usedCodesFileName, Context.MODE_APPEND);
			fos.write( (promoCode+";").getBytes() );
			fos.close();
		}
		catch(Exception ex)
		{
			// Write errors are only printed, and the activation request below is still sent.
			ex.printStackTrace();
		}
		
		new PromoCodeActivationSender().execute(Settings.Instance.getPromoCodeJSON(promoCode, true), Settings.Instance.getPromoCodeURL());
	}
	
	/**
	 * Error tags and "success" are mapped to their localisation keys; any other key, such as
	 * "dialog_ok", is looked up as given. A key missing from the map yields null.
	 */
	public String getLocalisedText(String key)
	{
		HashMap<String, String> texts = Settings.Instance.getLocalisedTexts();
		
		if(key.equals(ERROR_TAG_EMPTY_CODE))
		{
			return texts.get("promocode_dialog_error_empty_text");
		}
		else if(key.equals(ERROR_TAG_INVALID))
		{
			return texts.get("promocode_dialog_error_invalid_text");
		}
		else if(key.equals(ERROR_TAG_ALREADY_USED))
		{
			return texts.get("promocode_dialog_error_used_text");
		}
		else if(key.equals(ERROR_TAG_PROMO_OVER))
		{
			return texts.get("promocode_dialog_error_promoover_text");
		}
		else if(key.equals(ERROR_TAG_MAX_USES_REACHED))
		{
			return texts.get("promocode_dialog_error_maxreached_text");
		}
		else if(key.equals(ERROR_TAG_LOCAL_CHECK_FAIL))
		{
			return texts.get("promocode_dialog_error_checkfail_text");
		}
		else if(key.equals(ERROR_TAG_CHECK_FAIL))
		{
			return texts.get("promocode_dialog_error_checkfail_text");
		}
		else if(key.equals(ERROR_TAG_CANCELLED))
		{
			return texts.get("promocode_dialog_cancel_text");
		}
		else if(key.equals("success"))
		{
			return texts.get("promocode_dialog_success_text");
		}
		else
		{
			return texts.get(key);
		}
	}
			
	/*
	 * Private help methods
	 */
	
	private void showTextInputDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(mAct);
		
		HashMap<String, String> texts = Settings.Instance.getLocalisedTexts();

		// Set the title
		builder.setTitle(texts.get("promocode_dialog_title"));
		
		final EditText input = new EditText(mAct);
		
		input.setInputType(InputType.TYPE_CLASS_TEXT);
		input.setGravity(Gravity.CENTER_HORIZONTAL); 
		builder.setView(input);

		// Set up the buttons
		builder.setPositiveButton(texts.get("dialog_ok"), new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) 
		    {
		    	// The entered text goes straight to checkPromoCode with the stored callback.
		    	checkPromoCode(input.getText().toString(), callback);
		    }
		});
		builder.setNegativeButton(texts.get("dialog_cancel"), new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) 
		    {
		        // Cancelling the input only closes the dialog; the callback is not called.
		        dialog.cancel();
		    }
		});
		 
		// The builder is filled on the calling thread, but the dialog is created and shown on the
		// UI thread.
		mAct.runOnUiThread(new Runnable(){

			@Override
			public void run() {
				AlertDialog dialog = builder.create();
				dialog.show();
			}
			
		});
	}
	
	/**
	 * Checks the in-memory list first and then the file. File errors are rethrown wrapped, which
	 * checkPromoCode turns into ERROR_TAG_LOCAL_CHECK_FAIL.
	 */
	private boolean isCodeUsedLocally(String promoCode) throws Exception
	{
		if(usedCodes.contains(promoCode))
		{
			return true;
		}
		
		try
		{
			List<String> codes = readUsedCodeFile();
			Log.i("MySDK Common Java", "Printing all codes from file...");
			for(String code : codes)
			{
				Log.i("MySDK Common Java", "'" + code + "'");
			}
			Log.i("MySDK Common Java", "Does codes from file contain code '" + promoCode + "'? " + codes.contains(promoCode));
			// This is an exact, case-sensitive match against whole file entries.
			return codes.contains(promoCode);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			throw new Exception(ex);
		}
	}
	
	/*
	 * File access methods
	 */
	
	private List<String> readUsedCodeFile() throws Exception
	{
		try
		{
			String s = "";
			
			File usedCodesFile = new File( mAct.getFilesDir() + "/" + usedCodesFileName);
			Log.i("MySDK Common Java", usedCodesFile.getAbsolutePath());
			// Creating an empty file lets a first check find no codes instead of failing to open
			// the file.
			if(!usedCodesFile.exists()) usedCodesFile.createNewFile();
			
			FileInputStream fis = mAct.openFileInput(usedCodesFileName);
			// The codes are written with getBytes(), which is UTF-8 on Android.
			InputStreamReader reader = new InputStreamReader(fis, "UTF-8");
			int b;
			for(b = reader.read(); b != -1; b = reader.read())
			{
				s += (char)b;
			}
			reader.close();
			
			Log.i("MySDK Common Java", "Codes in the used code file: " + s);
			// split drops trailing empty strings, so "ABC;XYZ;" gives [ABC, XYZ]. An empty file
			// gives [""], but empty codes are rejected before this is reached.
			return Arrays.asList(s.split(";"));
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			throw new Exception(ex);
		}
	}
	
	private static String toJsonString(String value)
	{
		// Returns a quoted JSON string with quotes and backslashes escaped, e.g. a"b becomes
		// "a\"b". HTML escaping is off, so < > & stay literal, and String.valueOf turns null into
		// the text "null".
		return new GsonBuilder().disableHtmlEscaping().create().toJson(String.valueOf(value));
	}
	
	private void showMessage(String title, String message)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(mAct);
		
		// Set the title
		builder.setTitle(title);
		
		TextView text = new TextView(mAct);
		text.setText(message);
		text.setGravity(Gravity.CENTER_HORIZONTAL);
		builder.setView( text );

		// Set up the buttons
		builder.setPositiveButton( getLocalisedText("dialog_ok"), new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) 
		    {
		    	dialog.dismiss();
		    }
		});
		 
		builder.show();
	}
	
	/*
	 * Send data to Server via JSON
	 */
	
	public class PromoCodeActivationSender extends AsyncTask<String, Void, Void> 
	{
		private Exception exception = null;
		
	    protected Void doInBackground(String... str) 
	    {
			try 
			{
				String ask = str[0];
				String url = str[1];
				
				Log.i("MySDK Common Java", "Promo Code json: " + ask);
				Log.i("MySDK Common Java", "Promo Code uri: " + url);
				
				// The reply is ignored; failures are only logged and handed to ExceptionHandler.
				HttpCaller.makeRequest( url, ask );
			} 
			catch (Exception e)
			{
				exception = e;
				Log.e("MySDK Common Java", "FAILURE sending Promo Code activation JSON!");
				ExceptionHandler.HandleException(PromoCodeActivationSender.class.getName(), "doInBackground", e, true );
			}
	        return null;
	    }
	}
	
	private class PromoCodeCheckSender extends AsyncTask<String, Void, PromoCodeResult> 
	{
		private Exception exception = null;
		private AlertDialog progressDialog;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			// onPreExecute runs on the UI thread before doInBackground, and the progress dialog
			// appears only when dialog output is on.
			if(useDefaultDialog)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(mAct);
				
				builder.setTitle(getLocalisedText("promocode_dialog_activating_title"));
				
				ProgressBar progressBar = new ProgressBar(mAct);
				progressBar.setIndeterminate(true);
				
				builder.setView(progressBar);
				builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// cancel(true) may interrupt the request; AsyncTask then calls
						// onCancelled(result) instead of onPostExecute.
						PromoCodeCheckSender.this.cancel(true);
					}
				});
				
				progressDialog = builder.show();
			}
		}
		
	    protected PromoCodeResult doInBackground(String... str) 
	    {
	    	// Returned both on cancel and on exceptions, so a failed request also reports
	    	// ERROR_TAG_CANCELLED.
	    	PromoCodeResult presult = new PromoCodeResult(new PromoCodeResult.Reward[0], ERROR_TAG_CANCELLED);
	    	
			try 
			{
				String ask = str[0];
				String url = str[1];
				
				Log.i("MySDK Common Java", "Promo Code json: " + ask);
				Log.i("MySDK Common Java", "Promo Code uri: " + url);
				
				HttpResponse response = HttpCaller.makeRequest( url, ask );
				
				// Checked after the request returns, so a cancel during the request skips reading
				// the body.
				if(isCancelled()) return presult;
				
				BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
				String line = ""; 
				StringBuilder responseBuilder = new StringBuilder();
				while ((line = rd.readLine()) != null) {
					responseBuilder.append(line).append("\n");
				}
				
				Log.i("MySDK Common Java", "Promo Code JSON received from server: " + responseBuilder.toString());
				 
				Gson gson = new Gson();
				// Gson fills fields by name (promo_code, rewards, error_message, and type and
				// amount for each reward). An empty body gives null, which onPostExecute turns
				// into ERROR_TAG_CHECK_FAIL.
				return gson.fromJson(responseBuilder.toString(), PromoCodeResult.class);
			} 
			catch (Exception e)
			{
				exception = e;
				Log.e("MySDK Common Java", "FAILURE receiving Promo Code JSON!");
			    ExceptionHandler.HandleException(PromoCodeCheckSender.class.getName(), "doInBackground", e, true);
				return presult;
			}
	    }
	    
	    @Override
	    protected void onCancelled() {
	    	
	    	if(progressDialog != null)
	    	{
	    		progressDialog.dismiss();
	    	}
	    	
	    	PromoCodeResult result = new PromoCodeResult(new PromoCodeResult.Reward[0], ERROR_TAG_CANCELLED);
			if(useDefaultDialog)
			{
				showMessage(getLocalisedText("promocode_dialog_title"), getLocalisedText(result.getError_message()));
			}
			callback.onResultReceived(result);
			useDefaultDialog = false;
	    }
	    
	    @Override
	    protected void onCancelled(PromoCodeResult result) {
	    	if(progressDialog != null)
	    	{
	    		progressDialog.dismiss();
	    	}
	    	
	    	if(result == null)
	    	{
	    		result = new PromoCodeResult(new PromoCodeResult.Reward[0], ERROR_TAG_CANCELLED);
	    	}
	    	
	    	result.setError_message(ERROR_TAG_CANCELLED);
			if(useDefaultDialog)
			{
				showMessage(getLocalisedText("promocode_dialog_title"), getLocalisedText(result.getError_message()));
			}
			
			callback.onResultReceived(result);
			useDefaultDialog = false;
		};
		
	    @Override
	    protected void onPostExecute(PromoCodeResult result) {
	    	super.onPostExecute(result);
	    	if(progressDialog != null)
	    	{
	    		progressDialog.dismiss();
	    	}
	    	
	    	if(result == null)
	    	{
	    		result = new PromoCodeResult(new PromoCodeResult.Reward[0], ERROR_TAG_CHECK_FAIL);
	    	}
	    	
	    	// A result counts as failed only if it has a non-empty error and no rewards. "invalid"
	    	// with no rewards fails, "invalid" with one reward succeeds, and a null error
	    	// succeeds.
	    	boolean success = !(result.getError_message() != null && !result.getError_message().isEmpty() && result.getRewards().length <= 0);
	    	
	    	if(useDefaultDialog)
			{
				showMessage(success ? getLocalisedText("promocode_dialog_success_title") : getLocalisedText("promocode_dialog_error_title"),
						   success ? getLocalisedText("success") : getLocalisedText(result.getError_message()));
			}
			
			callback.onResultReceived(result);
			// Cleared so a later direct checkPromoCode call shows no dialogs.
			useDefaultDialog = false;
		};
	}
	
	/*
	 * Return classes
	 */
	
	public interface PromoCodeCallback
	{
		public void onResultReceived(PromoCodeResult r);
	}
	
	public class PromoCodeResult
	{
		/**
		 * The field names match the JSON keys used by both Gson parsing and toJSON.
		 */
		String promo_code;
		Reward[] rewards = null;
		String error_message;
		
		public class Reward
		{
			String type;
			String amount;
			
			public Reward(String pType, String pAmount)
			{
				type = pType;
				amount = pAmount;
			}
			
			public String getType() {
				return type;
			}

			public void setType(String type) {
				this.type = type;
			}

			/**
			 * The amount is kept as text; "10" gives 10, while "ten" or null gives 0.
			 */
			public int getAmount() {
				int i = 0;
				try
				{
					i = Integer.parseInt(amount);
				}
				catch(Exception ex){}
				
				return i;
			}

			public void setAmount(int amount) {
				this.amount = ""+amount;
			}
			
			@Override
			public String toString() {
				return ""+type+", "+amount;
			}
			
			public String toJSON()
			{
				// The output key is "value" and the amount stays a JSON string, e.g.
				// {"type":"coins", "value":"10"}.
				return "{\"type\":"+toJsonString(type)+", \"value\":"+toJsonString(amount)+"}";
			}
			
		}
		
		public PromoCodeResult(Reward[] pRewards, String pErrorMessage)
		{
			rewards = pRewards;
			error_message = pErrorMessage;
		}
		
		public Reward[] getRewards() {
			// Never returns null, so callers can loop over the rewards without a check.
			return rewards == null ? new Reward[0] : rewards;
		}

		public void setRewards(Reward[] rewards) {
			this.rewards = rewards;
		}

		public String getError_message() {
			return error_message;
		}

		public void setError_message(String error_message) {
			this.error_message = error_message;
		}

		public String getPromo_code() {
			return promo_code;
		}

		public void setPromo_code(String promo_code) {
			this.promo_code = promo_code;
		}
		
		@Override
		public String toString()
		{
			String s = "Promo code: "+promo_code + " Rewards: [";
			for(Reward reward : getRewards())
			{
				s += reward.toString() + ",";
			}
			s += "] " + "error_message: " + error_message;
			return s;
		}
		
		/**
		 * Returns the entire object as JSON string that Unity can read.
		 */
		public String toJSON()
		{
			// A null promo_code becomes the text "null" and a null error becomes "", e.g.
			// {"promo_code":"null","error_message":"empty","rewards":[]}.
			return  "{\"promo_code\":"+toJsonString(promo_code) +"," + 
					"\"error_message\":"+toJsonString(error_message == null ? "" : error_message) +"," +
					"\"rewards\":["+getRewardUnityString()+"]}";
		}
		
		/**
		 * Returns rewards as Unity specific string
		 */
		public String getRewardUnityString()
		{
			StringBuffer sb = new StringBuffer();
			
			for(Reward reward : getRewards())
			{
				// A comma is added only between rewards, so the text has no leading or trailing
				// comma.
				if(sb.length() > 0)
					sb.append(",");
				
				sb.append(reward.toJSON());
			}
			
			return sb.toString();
		}
	}

}
