package com.talrator.common;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Posts JSON to the event server. It blocks, so callers run it off the UI thread.
 */
public class HttpCaller
{
	/**
	 * Sends json as a UTF-8 body and returns the server's response whatever its status. Network
	 * and protocol failures are thrown to the caller.
	 */
	public static HttpResponse makeRequest(String url, String json) throws IOException
	{
		HttpPost request = new HttpPost(url);
		request.getParams().setParameter("http.useragent", System.getProperty("http.agent"));
		Log.i("MySDK Common Java", "User agent set to " + System.getProperty("http.agent"));

		request.setEntity(new StringEntity(json, "UTF-8"));
		request.setHeader("Accept", "application/json");
		request.setHeader("Content-type", "application/json");

		DefaultHttpClient client = new DefaultHttpClient();
		return client.execute(request);
	}
}
