package com.talrator.common.wordsapi;

import android.os.AsyncTask;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talrator.common.ExceptionHandler;
import com.talrator.common.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * This class handles HTTP comm with the WordsApi server 
 *
 */
public class DataConn extends AsyncTask <String, String, String > {
	/**
	 * Sentinel strings returned instead of JSON so callers can tell a 401 from other non-200
	 * statuses. Callers compare them by value.
	 */
	static public final String UNAUTHORIZED_401 = "UNAUTHORIZED_401";
	static public final String SERVER_NOT_AVAILABLE = "SERVER_NOT_AVAILABLE";

	/**
	 * Per request. Holds the message of the failure that made getServerJson return null, and is
	 * read when the result is null.
	 */
	public String ErrorMessage = "No specific message.";

	/**
	 * Sends a request to the service and returns the received JSON string
	 */
	private String getServerJson(String theUrlStr, String JSONstr, boolean isPost) {
		try {
			Log.i("MySDK WordsAPI", "Sending request to "+theUrlStr);
			HttpResponse response = makeRequest(theUrlStr, JSONstr, isPost);

			// makeRequest has already kept the failure's message, so a network failure comes back
			// as null with that message.
			if (response == null) return null;
			int statusCode = response.getStatusLine().getStatusCode();

			// Only a 200 body is parsed. A 401 maps to UNAUTHORIZED_401, and any other status maps
			// to SERVER_NOT_AVAILABLE.
			if (statusCode == 200) {
				HttpEntity responseEntity = response.getEntity();
				InputStream is = responseEntity.getContent();

				BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
				StringBuilder sb = new StringBuilder();
				String line = null;
				while ((line = reader.readLine()) != null) {
					// readLine drops line ends, so a newline is added back. The parser ignores
					// that whitespace.
					sb.append(line).append("\n");
				}

				Log.i("MySDK WordsAPI", "Words API JSON received from server: " + sb.toString());

				JsonParser parser = new JsonParser();

				// A body that is not a JSON object, such as an array or an empty body, fails this
				// cast and is returned as null by the catch.
				JsonObject jsonobj = (JsonObject)parser.parse(sb.toString());

				if (jsonobj != null)
				{	
					Log.i("MySDK WordsAPI", "Going to load JSON values.");
					// The object is serialized again, so the caller gets compact JSON rather than
					// the raw body.
					return jsonobj.toString();
				}
			}
			else {
				switch (statusCode) {
				case 401:
					//401 is HTTP Unauthorized 
					return UNAUTHORIZED_401;
				default:
					return SERVER_NOT_AVAILABLE;
				}
			}
		} catch (Exception e) {
			Log.e("MySDK Common Java", e.getMessage());
			// The exception message may itself be null.
			ErrorMessage = e.getMessage();
		}
		return null;
	}

	/**
	 * Initiates the CONNECTION to a service URL via POST or GET
	 * @param theUrlStr the service URL
	 * @param JSONstr the JSON body sent with a POST request
	 * @param isPost true to send a POST request, false for GET
	 * @return the response, or null on failure
	 */
	private HttpResponse makeRequest(String theUrlStr, String JSONstr, boolean isPost) {
		HttpRequestBase httpRequest = null;
		if (isPost)
			httpRequest = new HttpPost(theUrlStr);
		else
			httpRequest = new HttpGet(theUrlStr);

		try {
			httpRequest.getParams().setParameter( "http.useragent", System.getProperty("http.agent") );
			Log.i("MySDK Common Java", "User agent set to "+System.getProperty("http.agent"));

			if (isPost) {
				((HttpPost)httpRequest).setEntity( new StringEntity( JSONstr, "UTF-8" ) ); 
			}

			httpRequest.setHeader("Accept", "application/json");
			httpRequest.setHeader("Content-type", "application/json");

			HttpClient httpclient = new DefaultHttpClient();
			// Execute the request
			return httpclient.execute(httpRequest);

		} catch (UnsupportedEncodingException e) {
			Log.e("MySDK Common Java", e.getMessage());
			ErrorMessage = e.getMessage();
			return null;
		} catch (ClientProtocolException e) {
			Log.e("MySDK Common Java", e.getMessage());
			ErrorMessage = e.getMessage();
			return null;
		} catch (IOException e) {
			Log.e("MySDK Common Java", e.getMessage());
			ErrorMessage = e.getMessage();
			return null;
		}
	}

	/**
	 * This method is a wrapper around the  getServerJSon   method to be able to perform it in the background thread
	 */
	@Override
	protected String doInBackground(String... params) {
		String JSONstr = null;
		try {
			// The parameter order is the request JSON, then the URL, then "true" for POST. Any
			// other third value sends a GET. Fewer than three parameters throw, and the result is
			// null.
			String serializedJson = params[0];
			String url = params[1];
			String isPost = params[2];

			Log.i("MySDK WordsAPI", "Send Leaderboard JSON: " + serializedJson);
			JSONstr = getServerJson(url, serializedJson, "true".equals(isPost));
		} catch (Exception e) {
			Log.e("MySDK WordsAPI", "FAILURE sending Leaderboard JSON!");
			ExceptionHandler.HandleException(DataConn.class.getName(), "doInBackground", e, true);
		}

		return JSONstr;
	}

	/**
	 * This method runs on the UI thread, after the JSON from the service has been received
	 */
	@Override
	protected void onPostExecute(String result) {
		// Does nothing here. Subclasses override it to use the result on the UI thread.
		super.onPostExecute(result);
	}

}
