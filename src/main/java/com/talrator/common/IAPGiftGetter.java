/*
 * Fetches in-app-purchase gift settings from a server in the background and stores them in
 * Settings. startDownloadingJSON passes the request body and URL from Settings to a background
 * task. That task posts the body, reads the whole reply as UTF-8 text and parses it with Gson into
 * a map keyed by string. It copies each entry's fields into new IAPGiftData objects and hands the
 * finished map to Settings. Failures are logged and passed to ExceptionHandler, and nothing is
 * returned to the caller.
 */
package com.talrator.common;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talrator.billing.IAPGiftData;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;

public class IAPGiftGetter 
{
	public void startDownloadingJSON()
	{
		// Argument order matters: doInBackground reads index 0 as the request body and index 1 as
		// the URL.
		new IAPGiftJSONGetter().execute(Settings.Instance.getIAPGiftJSON(), Settings.Instance.getIAPGiftUrl());
	}
	
	class IAPGiftJSONGetter extends AsyncTask<String, Void, Void> 
	{
		private Exception exception = null;
		/**
		 * Created fresh for each task instance, so a gift entry is created the first time its key
		 * is seen in the reply.
		 */
		private HashMap<String, IAPGiftData> IAPGiftDatas = new HashMap<String, IAPGiftData>();
		
	    protected Void doInBackground(String... str) 
	    {
			try 
			{
				String ask = str[0];
				String url = str[1];
				
				Log.i("MySDK Billing Java", "Ask for IAP gift json: " + ask);
				Log.i("MySDK Billing Java", "Ask for IAP gift uri: " + url);
				
				HttpResponse response = HttpCaller.makeRequest( url, ask );
				
				BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
				String line = ""; 
				StringBuilder responseBuilder = new StringBuilder();
				while ((line = rd.readLine()) != null) {
					// readLine strips line terminators, so a newline is appended after every line
					// and the parsed text ends with one.
					responseBuilder.append(line).append("\n");
				}
				
				Log.i("MySDK Billing Java", "IAP gift JSON received from server: " + responseBuilder.toString());
				 
				Gson gson = new Gson();
				// The anonymous TypeToken subclass keeps the generic type, so Gson builds
				// IAPGiftData values rather than generic maps. An empty reply makes Gson return
				// null, and the entrySet call below then throws; the final catch handles that.
				HashMap<String, IAPGiftData> recvIAPGiftDatas = gson.fromJson(responseBuilder.toString(),  new TypeToken<HashMap<String, IAPGiftData>>(){}.getType() );

			    IAPGiftData tempGift;
			    
			    Set<Map.Entry<String, IAPGiftData>> recvIAPGiftEntries = recvIAPGiftDatas.entrySet();
			    
			    for( Map.Entry<String, IAPGiftData> recvIAPGiftEntry : recvIAPGiftEntries )
				{
					String key = recvIAPGiftEntry.getKey();
					IAPGiftData IAPGift = recvIAPGiftEntry.getValue();

					tempGift = IAPGiftDatas.get(key);
					
					if (tempGift == null)
					{
						tempGift = new IAPGiftData();
						IAPGiftDatas.put( key, tempGift);
					}
					
					tempGift.setGiftEnabled( IAPGift.isEnabled() );
					tempGift.setGiftAmount( IAPGift.getAmount() );
					tempGift.setRemainingTime( IAPGift.getJsonReceivedRemainingTime() );
					tempGift.setGiftText( IAPGift.getGiftText() );
				}
			    
			    // Reached only if every entry was copied; on any exception this call is skipped
			    // and Settings is not touched by this task.
			    Settings.Instance.setIAPGiftDatas(IAPGiftDatas);
			} 
			catch (UnsupportedEncodingException e) 
			{
				exception = e;
				Log.e("MySDK Billing Java", "FAILURE receiving IAP gift JSON!");
				ExceptionHandler.HandleException(IAPGiftJSONGetter.class.getName(), "doInBackground", e, true );
			}
			catch (IllegalStateException e) 
			{
				exception = e;
				Log.e("MySDK Billing Java", "FAILURE receiving IAP gift JSON!");
				ExceptionHandler.HandleException(IAPGiftJSONGetter.class.getName(), "doInBackground", e, true );
			}
			catch (IOException e) 
			{
				exception = e;
				Log.e("MySDK Billing Java", "FAILURE receiving IAP gift JSON!");
				ExceptionHandler.HandleException(IAPGiftJSONGetter.class.getName(), "doInBackground", e, true );
			}
			catch (Exception e)
			{
				exception = e;
				Log.e("MySDK Billing Java", "FAILURE receiving IAP gift JSON!");
				ExceptionHandler.HandleException(IAPGiftJSONGetter.class.getName(), "doInBackground", e, true );
			}
	        // The task has no onPostExecute, so its only output is what reached Settings.
	        return null;
	    }
	}
}
