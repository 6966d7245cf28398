/*
 * Looks up the device's province over HTTP in the background and stores it in Settings. A GET to a
 * fixed lookup URL returns tab-separated text; the fifth field becomes Settings.mProvinceName,
 * with a fixed fallback name on short replies or exceptions. The name is then matched against
 * indexed province names to set Settings.mProvinceIdx.
 */
package com.talrator.services;

import android.os.AsyncTask;
import android.util.Log;

import com.talrator.common.Settings;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class SimProvinceDetectTask extends AsyncTask<String, Void, String> {
	/**
	 * Trimmed body of a 200 response; stays null after any other status or failure.
	 */
	public String mResult = null;

	@Override
	protected String doInBackground(String... urls) {
		HttpGet request = new HttpGet("http://int.dpool.sina.com.cn/iplookup/iplookup.php?");
		
		try {
			DefaultHttpClient client = new DefaultHttpClient();
			HttpResponse httpResponse = client.execute(request);
		
			StatusLine statusLine = httpResponse.getStatusLine();
			if (statusLine != null && statusLine.getStatusCode() == 200) {
				mResult = EntityUtils.toString(httpResponse.getEntity()).trim();
				
				// Needs at least five tab-separated fields, since index 4 is read.
				String[] fields = mResult.split("\t");
				if (fields.length >= 5)
					Settings.mProvinceName = fields[4];
				else 
					Settings.mProvinceName = "\u929d\uf69a\u7955";

			}
		} catch (Exception e) {
			Log.e("MYSDK", "getCurrentProvinceAndCity, Exception");
			e.printStackTrace();
			Settings.mProvinceName = "\u929d\uf69a\u7955";
		}
		
    	// With no break, the lowest matching index from 31 down to 1 wins; with no match,
    	// mProvinceIdx keeps its old value.
    	for (int i = 31; i > 0; i--) {
    		if (utils.getProvinceNameByIdx(i).compareTo(Settings.mProvinceName) == 0) {
    			Settings.mProvinceIdx = i; 
    		}
    	}
    	
		return Settings.mProvinceName;
	}
}
