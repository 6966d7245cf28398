/*
 * Posts a request body to a URL on a background thread and ignores the reply; the type string
 * given to the constructor only labels log lines. Callers pass the body first and the URL second
 * to execute.
 */
package com.talrator.common;

import android.os.AsyncTask;

/**
 * Sends data of the given type to the given URI in the background.
 */
public class LogMessageSender extends AsyncTask<String, Void, Void>
{
	private Exception exception = null;
	private String type = "";
		
	public LogMessageSender( String pType )
    {
		super();
		
		type = pType;
    }
	
    protected Void doInBackground(String... str) 
    {
		try 
		{
			String ask = str[0];
			String url = str[1];
			
			Log.i("MySDK Cross-Promotion", "Send " + type + " Data: " + ask + "  ||   To: " + url);
			
			// Any exception, including a network failure, is logged and handed to ExceptionHandler
			// without being retried.
			HttpCaller.makeRequest( url, ask );
			
			Log.i("MySDK Cross-Promotion", type + " Data sent");
		} 
		catch (Exception e)
		{
			exception = e;
			Log.e("MySDK Cross-Promotion", "FAILURE sending " + type + " data!");
			ExceptionHandler.HandleException(LogMessageSender.class.getName(), "doInBackground", e, true );
		}
        return null;
    }
}
