package com.syrodex.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

/**
 * {@code FetchImageTask} is a {@link AsyncTask} implementation. It is used for
 * fetching images in background and providing a callback to the
 * {@link ImageResponseHandler} supplied in constructor.
 * 
 */
public class FetchImageTask extends AsyncTask<String, Void, Bitmap>{
	/**
	 * This AsyncTask fetches one image and hands it, or null, to the handler given in the
	 * constructor.
	 */
	private ImageResponseHandler handler;
	private String url;
	private Boolean downloading=false;
	/* (non-Javadoc)
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	@Override
	protected Bitmap doInBackground(String... url) {
		// Runs on the background thread. Only the first URL passed to execute() is fetched, and a
		// null or empty array yields a null bitmap.
		return downloadBitmap(url);
		
	}

	/* (non-Javadoc)
	 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
	 */
	@Override
	protected void onPostExecute(Bitmap img) {			
		// Runs on the UI thread after the download. Nothing is delivered once close() has cleared
		// the handler. Otherwise the handler gets the URL and the bitmap, which is null when the
		// download or decode failed.
		synchronized(this.downloading){			
			if(this.handler!=null){ 
				this.downloading=false;
				handler.sendResponse(url, (Bitmap)img);
				
			}
		}
		
	}
	/**
	 * Constructor
	 * 
	 * @param h
	 *            {@linkplain ImageResponseHandler} instance, updates are posted
	 *            back to this object.
	 */
	public FetchImageTask(ImageResponseHandler h){		
		handler = h;
		
	}
	
	private Bitmap downloadBitmap(String[] url) {
		Bitmap bitmapImage = null;		
		try{
			if(url==null || url.length <=0){
				return null;
			}
			this.url=url[0];
			this.downloading=true;
			URL aURL = new URL(this.url);
			URLConnection conn = aURL.openConnection();			
			conn.setConnectTimeout(30*1000);
			// decodeStream returns null when the bytes are not a decodable image, and that null
			// reaches the handler as is.
			BufferedInputStream in = new BufferedInputStream(conn.getInputStream());
			try {
				bitmapImage = BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();	
			if (RFMLog.canLogErr()) {
				Log.e("FetchImageTask","An error occurred while downloading image "+ this.url);
			}
		}		
		catch (Exception e) {			
			e.printStackTrace();
			if (RFMLog.canLogErr()) {
				Log.e("FetchImageTask", "An error occurred while downloading image "+this.url);
			}
		}
		return bitmapImage;
	}
	
	/**
	 * Closes the handler and marks download as complete.
	 * 
	 * 
	 */
	public void close(){
		
		synchronized(this.downloading){
			
			this.downloading=false;
			this.handler=null;
			this.url=null;
			
		}
		
		
	}
}
