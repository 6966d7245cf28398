/*
 * Runs one HTTP request off the UI thread as an AsyncTask. doInBackground takes the request body,
 * URL and a post flag as its three string parameters and sends the body as JSON under the device's
 * http.agent user agent. A 200 response is parsed as a JSON object and returned as re-serialized
 * text. A 401 maps to UNAUTHORIZED_401 and any other status to SERVER_NOT_AVAILABLE. Network,
 * parse and parameter failures all end in null.
 */
package com.talrator.common.leaderboard;

import android.os.AsyncTask;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talrator.common.ExceptionHandler;
import com.talrator.common.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class DataConn extends AsyncTask<String, String, String> {
	// Server currently unavailable
	public static final String SERVER_NOT_AVAILABLE = "SERVER_NOT_AVAILABLE";

	// Authentication error
	public static final String UNAUTHORIZED_401 = "UNAUTHORIZED_401"; 

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
	}

	@Override
	protected String doInBackground(String... parameters) {
		String returnStr = "";
		try {
			// Expects the body at index 0, the URL at index 1 and the post flag at index 2; with
			// fewer than three entries the index error is caught and null is returned.
			String data = parameters[0];
			String api = parameters[1];
			String post = parameters[2];

			Log.i("MySDK Cross-Promotion", "Send Leaderboard JSON: " + data);

			// Only the exact string "true" selects POST; any other value sends a GET, and the body
			// is not sent.
			returnStr = this.getServerJson(api, data, "true".equals(post));
		} catch (Exception e) {
			Log.e("MySDK Cross-Promotion", "FAILURE sending Crosspromotion JSON!");
			ExceptionHandler.HandleException(DataConn.class.getName(), "doInBackground", e, true);
			returnStr = null;
		}
		return returnStr;
	}

	/**
	 * Returns null on encoding, protocol or I/O errors. getServerJson then fails on the null
	 * response, catches that failure and returns null.
	 */
	private HttpResponse makeRequest(String url, String data, boolean dopost) {
		try {
			HttpRequestBase request;
			if ( dopost ) {
				request = new HttpPost(url );
			} else {
				request = new HttpGet(url );
			}
			request.getParams().setParameter("http.useragent", System.getProperty("http.agent"));
			Log.i( "MySDK Common Java", "User agent set to " + System.getProperty("http.agent") );

			if ( dopost ) {
				// The body is encoded as UTF-8 to match the charset used when reading the reply.
				StringEntity s = new StringEntity(data, "UTF-8");
				((HttpPost)request).setEntity(s);
			}

			request.setHeader("Accept", "application/json");
			request.setHeader("Content-type", "application/json");
			// A new client is built for every request, so no connections or cookies carry over
			// between tasks.
			DefaultHttpClient client = new DefaultHttpClient();
			return client.execute(request);
		} catch (UnsupportedEncodingException e) {
			Log.e("MySDK Common Java", e.getMessage());
		} catch (ClientProtocolException e) {
			Log.e("MySDK Common Java", e.getMessage());
		} catch (IOException e) {
			Log.e("MySDK Common Java", e.getMessage());
		}
		return null;
	}

	private String getServerJson(String url, String data, boolean dopost) {
		try {
			Log.i("MySDK Leaderboard", "Sending request to " + url);
			HttpResponse res = this.makeRequest(url, data, dopost);

			int statuscode = res.getStatusLine().getStatusCode();
			Log.i("MySDK Leaderboard", "Statuscode: " + statuscode);
			if (statuscode != 200) {
				if ( statuscode == 401 ) {
					return UNAUTHORIZED_401;
				}
				return SERVER_NOT_AVAILABLE;
			}

			BufferedReader reader = new BufferedReader(new InputStreamReader(res.getEntity().getContent(), "UTF-8"));
			StringBuilder builder = new StringBuilder();

			for (String line = null; (line = reader.readLine()) != null;) {
				// Each line is rejoined with a newline, so the text handed to the parser ends with
				// one.
				builder.append(line).append("\n");
			}

			Log.i("MySDK Leaderboard", "Leaderboard JSON received from server: " + builder.toString());

			JsonParser parser = new JsonParser();
			// A top-level JSON array or primitive makes this cast throw, and the catch below then
			// returns null.
			JsonObject jsonobj = (JsonObject) parser.parse(builder.toString());

			if (jsonobj != null) {
				Log.i("MySDK Leaderboard", "Going to load JSON values.");
				// The object is re-serialized, so the caller gets compact JSON rather than the
				// server's exact text.
				return jsonobj.toString();
			}
		} catch (Exception e) {
			Log.e("MySDK Common Java", e.getMessage());
		}
		return null;
	}
}
