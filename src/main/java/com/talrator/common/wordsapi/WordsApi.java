package com.talrator.common.wordsapi;

import android.app.Activity;
import android.content.Context;

import com.google.gson.Gson;
import com.talrator.common.ExceptionHandler;
import com.talrator.common.Log;
import com.talrator.common.MyPhoneInfo;
import com.talrator.common.Settings;
import com.unity3d.player.UnityPlayer;

/**
 * Online word validation. Each result reaches IWordsApiCallback as one of the codes below plus a
 * message.
 */
public class WordsApi {
	private IWordsApiCallback callback;
	private String[] allWords;

	/**
	 * By checking the resultCode in your callback listener you can enable
	 * different actions in your game. Word is valid if & only if your resultCode == 0, and
	 * all other result codes indicate a problem that you might want to act upon.
	 */
	public WordsApi(IWordsApiCallback callback) {
		this.callback = callback;
	}

	/**
	 * After a successful validation the resultCode returned in your callback listener will be 0
	 * This method will asynchronously perform an online lookup for the word and return the result in the callback
	 * @param activity  the activity in which you call this method, used to check the internet connection
	 */
	public void checkWord(Activity activity, String word) {
		Log.i("MySDK WordsAPI", "Entering checkWord()");
		
		// Fired on every call before the connectivity check, even when the call ends at once with
		// no internet.
		callback.onCheckWord();

		// Gives up only when both checks report no connection.
		if (!MyPhoneInfo.hasInternetConnection(activity.getApplicationContext()) && 
			!MyPhoneInfo.hasFastInternetConnection(activity.getApplicationContext())) {
			callback.onCheckWordResultReceived(ERROR_CODE_NO_INTERNET, "No internet connection detected. Could not validate word.");
			return;
		}
		
		try {
			// Sends the word check request to the service asynchronously
			DataConn dc = new DataConn() {
				@Override
				protected void onPostExecute(String result)
				{
					if (result == null)
						callback.onCheckWordResultReceived(ERROR_CODE_UNKNOWN_ERROR, ErrorMessage);
					else if (DataConn.SERVER_NOT_AVAILABLE.equals(result))	
						callback.onCheckWordResultReceived(ERROR_CODE_SERVER_NOT_AVAILABLE, "Server not available");
					else if (DataConn.UNAUTHORIZED_401.equals(result))	
						callback.onCheckWordResultReceived(ERROR_CODE_UNAUTHORIZED, "Unauthorized");
					else
					{
						Gson gson = new Gson();
					    WordsApiSingleResult war = gson.fromJson(result, WordsApiSingleResult.class);

						Log.i("MySDK WordsAPI", war.toString());
						if (war.isValid())
							callback.onCheckWordResultReceived(SUCCESS_CODE, "Word valid");
						else
							callback.onCheckWordResultReceived(ERROR_CODE_WORD_NOT_VALID, "Word not valid");
					}
				}
			};

			// the word is serialized by Gson so that special characters are escaped
			String checkWordRequest = "{\"word\": " + new Gson().toJson(word) + "}";

			// The argument order must match DataConn.doInBackground: body, URL, then "true" to
			// POST.
			dc.execute(checkWordRequest, Settings.Instance.getWordsApiCheckWordURL(), "true");
		}
		catch (Exception ex) {
			ExceptionHandler.HandleException(WordsApi.class.getName(), "checkWord", ex, true);
			// Any exception here, whatever its cause, is reported as INCORRECT_JSON.
			callback.onCheckWordResultReceived(ERROR_CODE_INCORRECT_JSON, "Incorrect JSON");
		}
	}

	/**
	 * Starts the online word check from Unity. gameObject is the name of the Unity object
	 * that receives the callback, and callback is the name of its method. The received message
	 * contains the result code followed by a : and then the result message.
	 */
	public static void checkWordUnity(Context context, final String gameObject, final String callback, String word) {
		Log.i("MySDK Unity Java", "Entering checkWordUnity()");		
		// The context must be an Activity, or the cast throws.
		final Activity activity = (Activity)context;

		IWordsApiCallback wordsCallback = new IWordsApiCallback() {
			@Override
			public void onCheckWord() {				
			}

			@Override
			public void onCheckWordResultReceived(final int result, final String message) {
				if (activity != null) {
					activity.runOnUiThread(new Runnable() {
						public void run() {
							// Result 2 with "Word not valid" is sent as "2:Word not valid".
							UnityPlayer.UnitySendMessage(gameObject, callback, "" + result + ":" + message);
						}
					}); 
				}
				else {
					UnityPlayer.UnitySendMessage(gameObject, callback, "" + result + ":" + message);
				}
			}			
		};

		WordsApi api = new WordsApi(wordsCallback);
		api.checkWord(activity, word);		
	}	

	/**
	 * Zero is the only success code. Codes 1 to 7 are errors.
	 */
	public static final int SUCCESS_CODE = 0;
	
	public static final int ERROR_CODE_WORD_NOT_VALID = 2;
	public static final int ERROR_CODE_INCORRECT_JSON = 1;
	public static final int ERROR_CODE_WORDS_NOT_LOADED = 3;
	public static final int ERROR_CODE_SERVER_NOT_AVAILABLE = 4;
	public static final int ERROR_CODE_UNAUTHORIZED = 5;
	public static final int ERROR_CODE_NO_INTERNET = 6;
	public static final int ERROR_CODE_UNKNOWN_ERROR = 7;
}
