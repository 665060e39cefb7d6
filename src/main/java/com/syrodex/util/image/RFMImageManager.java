package com.syrodex.util.image;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.syrodex.util.ImageResponseHandler;
import com.syrodex.util.RFMLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The image manager which can download images from network
 * and cache them in File system and {@link Map} based cache. <br>
 * Following is an example of how to use the interface. <br>
 * <code>
 * <br>RFMImageManager manager=RFMImageManager.getImageLoaderInstance(context);
 * <br>manager.getImage(your url,{@link ImageResponseHandler} object);
 * </code> 
 */
public class RFMImageManager {

	/**
	 * Time out for connection to be established
	 */
	private static final int TIME_OUT = 30 * 1000; // Timeout in milliseconds
	/**
	 * Number for threads in the queue.
	 */
	private static final int THREAD_COUNT = 1;

	RFMCacheManager memoryCache = new RFMCacheManager();
	FileCache fileCache;
	
	private ExecutorService							executor;
	private static volatile RFMImageManager	instance;
	
	/**
	 * Weak keys let a handler be garbage collected while still mapped. Each handler keeps only the
	 * last URL requested through getImage().
	 */
	private Map<ImageResponseHandler, String>	urlByHandler	= Collections.synchronizedMap(new WeakHashMap<ImageResponseHandler, String>());
	/**
	 * Private constructor which instantiates the manager with cache located at
	 * supplied <code>cacheDir</code>
	 * 
	 * @param cacheDir
	 *            application directory used for caching images.
	 */
	private RFMImageManager(String cacheDir) {
		
		fileCache = new FileCache(cacheDir);
		// One worker thread, so queued downloads run one at a time in submission order.
		executor = Executors.newFixedThreadPool(RFMImageManager.THREAD_COUNT);
	}
	/**
	 * Private constructor which instantiates the manager with cache located
	 * through the supplied context.
	 * 
	 * @param c
	 *            application context used for locating image cache.
	 */
	private RFMImageManager(Context c) {
		
		fileCache = new FileCache(c);
		executor = Executors.newFixedThreadPool(RFMImageManager.THREAD_COUNT);
	}
	
	
	/**
	 * Provides singleton {@link RFMImageManager} instance.
	 * 
	 * 
	 * @param cacheDir
	 *            application directory used for caching images.
	 * @return {@link RFMImageManager} instance.
	 */
	public static RFMImageManager getImageLoaderInstance(String cacheDir) {
		// Double-checked locking. Because instance is volatile, a thread that sees it non-null
		// also sees the finished constructor. The first call fixes the cache location, and later
		// calls with another directory or context get the same instance.
		if (instance == null){
			synchronized(RFMImageManager.class){
				if(instance == null)
					instance = new RFMImageManager(cacheDir);
			}
		}
			
		return instance;
	}
	
	/**
	 * Provides singleton {@link RFMImageManager} instance.
	 * 
	 * 
	 * @param c
	 *            application context used for locating image cache.
	 * @return {@link RFMImageManager} instance.
	 */
	public static RFMImageManager getImageLoaderInstance(Context c) {
		if (instance == null){
			synchronized(RFMImageManager.class){
				if(instance == null)
					instance = new RFMImageManager(c);
			}
		}
			
		return instance;
	}
	

	

	/**
	 * Fetches image from the url supplied and provides the operation result to
	 * {@link ImageResponseHandler} using sendResponse(url, bitmap) method of the
	 * {@link ImageResponseHandler}.
	 * 
	 * 
	 * @param URL
	 *            the URL for the image that needs to be fetched.
	 * @param imgHandler
	 *            {@link ImageResponseHandler} object which receives the
	 *            response.
	 */
	
	public void getImage(final String URL, ImageResponseHandler imgHandler) {
		// Recorded before the cache lookup, so this is the handler's newest URL even on a cache
		// hit. WeakHashMap accepts a null handler as a key.
		this.urlByHandler.put(imgHandler, URL);
		Bitmap img;
		synchronized (this.memoryCache) { img = this.memoryCache.get(URL); }

		if (img != null) {
			if (RFMLog.canLogVerbose()) {
				Log.v("RFMImageManager", " display Image from cache");
			}
			if (imgHandler != null) {
				
				imgHandler.sendResponse(URL, img);
			}

		}
		else {
			if (RFMLog.canLogVerbose()) {
				Log.v("RFMImageManager", " queueImage Request");
			}
			ImageRequest imgRequest = new ImageRequest(URL, imgHandler);
			
			// clearCache() shuts down and drops the executor, so a new single-thread pool is
			// created on the next cache miss.
			if(this.executor == null){
				this.executor = Executors.newFixedThreadPool(RFMImageManager.THREAD_COUNT);
			}
			this.executor.submit(new ImageDownloadRunnable(imgRequest));

		}
			

	}
	
	final boolean isRequestCurrent(ImageRequest request) {
		String currentUrl = this.urlByHandler.get(request.handler);
		boolean isCurrent = currentUrl == null || !currentUrl.equals(request.url);
		return isCurrent;
	}

	
	/**
	 * Removes all the entries from the cache.
	 * 
	 */
	public void clearCache() {
		if(this.executor!=null && !this.executor.isShutdown()){
			
	   		 // shutdown() lets queued downloads finish but accepts no new ones. Clearing instance
	   		 // makes the next getImageLoaderInstance call build a new manager.
	   		 this.executor.shutdown();
	   		 this.executor = null;
	   	 }
		synchronized (memoryCache) { memoryCache.clear(); }
		fileCache.clear();

		if (instance != null)
			instance = null;
	}
	
	/**
	 * Clears the contents of the Ram and File system caches, if already
	 * instantiated or initialized. <br>
	 * Does nothing otherwise
	 * 
	 */
 
	public static void clear() {
		if (instance == null) {
			return;
		}
		instance.clearCache();
	}


	/**
	 * Pairs a URL with the handler that asked for it.
	 */
	private final class ImageRequest {

		public String url;
		public ImageResponseHandler handler;

		public ImageRequest(String URL, ImageResponseHandler imgHandler) {
			this.url = URL;
			this.handler = imgHandler;
		}
		

	}
	
	final class ImageDownloadRunnable implements Runnable {
		private RFMImageManager	manager	= RFMImageManager.this;
		private ImageRequest request;

		ImageDownloadRunnable(ImageRequest request) {
			this.request = request;
		}

		

		private Bitmap downloadBitmap(String URL) {
			
			// The file cache is tried before the network. A file that exists but does not decode
			// falls through to a download written over it.
			final File f = this.manager.fileCache.getFile(URL);
			// Try to recover the bitmap from cache
			Bitmap bitmap = decodeFile(f);
			
			if (bitmap != null){
				
				return bitmap;
			}
			InputStream is = null;
			HttpURLConnection conn=null;
			// From web
			try {
				
				URL aURL = new URL(URL);
				  conn= (HttpURLConnection) aURL.openConnection();				
				conn.setConnectTimeout(TIME_OUT);
				conn.setReadTimeout(TIME_OUT);
				conn.setInstanceFollowRedirects(true);
				conn.setRequestMethod("GET");
				is = conn.getInputStream();

				// Downloaded bytes go to the cache file first, and the bitmap is decoded from that
				// file, so disk hits and fresh downloads are scaled the same way.
				OutputStream os = new FileOutputStream(f);
				ImageUtils.CopyStream(is, os);
				
				os.close();

				bitmap = decodeFile(f);
				
			}
			catch (Exception e) {
				// Any failure here leaves bitmap null, and the null is still passed on to the
				// handler.
				e.printStackTrace();
				if (RFMLog.canLogErr()) {
					Log.e("RFMImageManager", "Could not download the image, please check if device is offline or if host is unavailable");
				}

			}
			finally{
				
				try{
					
					if(is!=null){
						is.close();
						is=null;						
					}
				}
				catch(IOException io){
					io.printStackTrace();					
					
				}
			}

			return bitmap;
		}

		private void closeQuietly(InputStream in) {
			try { in.close(); } catch (IOException e) { }
		}

		// decodes image and scales it to reduce memory consumption
		private Bitmap decodeFile(File f) {
			if(RFMLog.canLogVerbose()){
				Log.v("RFMImageManager", "Into decodeFile ");
			}
	        try {
	            // decode image size
	            BitmapFactory.Options o = new BitmapFactory.Options();
	            // A bounds-only pass reads width and height without allocating pixels.
	            o.inJustDecodeBounds = true;
	            FileInputStream in = new FileInputStream(f);
	            try { BitmapFactory.decodeStream(in, null, o); } finally { closeQuietly(in); }

	            // Find the correct scale value. It should be the power of 2.
	            final int REQUIRED_WIDTH = 70;
	            int scale = 1;
	            int width_tmp = o.outWidth;
	            int height_tmp = o.outHeight;
	            
	            // Halves both sides while both halves stay at least 70. For example, 640x480
	            // becomes 320x240, then 160x120, then stops since 60 < 70. That gives scale 4 and
	            // a decoded size of about 160x120. If the bounds pass failed, outWidth is -1 and
	            // scale stays 1.
	            while (true) {
	                if (width_tmp / 2 < REQUIRED_WIDTH || height_tmp / 2 < REQUIRED_WIDTH)
	                    break;
	                    width_tmp /= 2;
	                    height_tmp /= 2;
	                    scale *= 2;
	            }

	            // decode with inSampleSize
	            BitmapFactory.Options o2 = new BitmapFactory.Options();
	            // BitmapFactory works with powers of two for inSampleSize, which is why scale only
	            // doubles.
	            o2.inSampleSize = scale;
	            in = new FileInputStream(f);
	            try { return BitmapFactory.decodeStream(in, null, o2); } finally { closeQuietly(in); }
	        } catch (FileNotFoundException e) {
	        if(RFMLog.canLogErr()){
				Log.e("RFMImageManager", "Problem while decoding downloaded image ");
			}
	        }
	         return null;
			
		}
		
		public final void run() {
			if (this.manager.isRequestCurrent(this.request)) {
				return;
			}
			Bitmap bmp = downloadBitmap(request.url);
			if (bmp != null) {
				// Only non-null bitmaps are cached, so a failed URL is downloaded again on its
				// next request.
				synchronized (this.manager.memoryCache) { this.manager.memoryCache.put(this.request.url, bmp); }
				if (this.manager.isRequestCurrent(this.request))
					return;
			}
			else {
				if (RFMLog.canLogVerbose()) {
					Log.v("RFMImageManager", "Downloaded bitmap is null");
				}
			}
			if (RFMLog.canLogVerbose()) {
				Log.v("RFMImageManager", "Creating a UIHandler to respond back");
			}
			ResponseRunnable displayResponse = new ResponseRunnable(bmp, this.request);
			boolean responsePosted = false;

			// Delivery goes through the UI thread when the handler's context is an Activity. Any
			// failure here, such as a context that is not an Activity, falls through to the direct
			// call below, which runs on this worker thread.
			try {
				if (this.request.handler != null) {
					((Activity)this.request.handler.getContext()).runOnUiThread(displayResponse);
					responsePosted = true;
				}
			}
			catch (Exception e) {
			}
			try {

				if (!responsePosted && this.request.handler != null) {

					request.handler.sendResponse(request.url, bmp);
				}

			}
			catch (Exception e) {
				if (RFMLog.canLogErr()) {
					Log.e("RFMImageManager", "Errors while displaying downloaded image " + e.getLocalizedMessage());
				}
			}

		}

	}

	
	final class ResponseRunnable implements Runnable {
		private Bitmap		bitmap;
		private ImageRequest	request;
		private RFMImageManager	manager	= RFMImageManager.this;

		public ResponseRunnable(Bitmap bitmap, ImageRequest request) {
			this.request = request;
			this.bitmap = bitmap;
		}

		public final void run() {
			if (this.manager.isRequestCurrent(this.request)) {
				return;
			}
			if (this.request != null) {
				this.request.handler.sendResponse(this.request.url, this.bitmap);
			}

		}
	}

}
