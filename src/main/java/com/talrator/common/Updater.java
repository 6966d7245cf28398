package com.talrator.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Downloads the new version named by the settings and opens it for install.
 */
public class Updater
{
	private Context context;

	public Updater(Context context)
	{
		this.context = context;
	}

	/**
	 * Must be called on the UI thread. The download runs in the background, and the install is
	 * started on the UI thread once the file is complete.
	 */
	public void startDownload()
	{
		String url = Settings.Instance.getNewVersionUrl();
		Log.i("MySDK Common Java", "Starting update download from " + url);
		new DownloadTask().execute(url);
	}

	private class DownloadTask extends AsyncTask<String, Void, File>
	{
		/**
		 * The file is named by the URL's last path segment. It goes to the app's external files
		 * folder, or to its internal one when there is no external storage. Returns null on any
		 * failure.
		 */
		@Override
		protected File doInBackground(String... params)
		{
			try
			{
				String url = params[0];
				File folder = context.getExternalFilesDir(null);
				if (folder == null)
				{
					folder = context.getFilesDir();
				}
				File file = new File(folder, Uri.parse(url).getLastPathSegment());

				HttpResponse response = new DefaultHttpClient().execute(new HttpGet(url));
				int statusCode = response.getStatusLine().getStatusCode();
				if (statusCode != 200)
				{
					throw new Exception("Update download failed with status " + statusCode);
				}

				InputStream in = response.getEntity().getContent();
				FileOutputStream out = new FileOutputStream(file);
				try
				{
					byte[] buffer = new byte[8192];
					int count;
					while ((count = in.read(buffer)) != -1)
					{
						out.write(buffer, 0, count);
					}
				}
				finally
				{
					out.close();
					in.close();
				}

				Log.i("MySDK Common Java", "Update downloaded to " + file.getAbsolutePath());
				return file;
			}
			catch (Exception ex)
			{
				Log.e("MySDK Common Java", "Unable to download update.");
				ExceptionHandler.HandleException(Updater.class.getName(), "startDownload", ex, true);
			}
			return null;
		}

		@Override
		protected void onPostExecute(File file)
		{
			if (file == null)
			{
				return;
			}
			try
			{
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
			catch (Exception ex)
			{
				Log.e("MySDK Common Java", "Unable to start update install.");
				ExceptionHandler.HandleException(Updater.class.getName(), "startDownload", ex, true);
			}
		}
	}
}
