package com.syrodex.util.image;

import android.graphics.Bitmap;
import android.util.Log;

import com.syrodex.util.RFMLog;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Simple cache manager which caches {@link Bitmap} objects in
 * memory and provides mechanism for removing least used objects when cache size crosses assigned limit.
 *
 */
public class RFMCacheManager {
	
	/**
	 * The third argument makes iteration follow access order, so the first entries are the least
	 * recently read or written, and put() evicts from that end.
	 */
	private Map<String, Bitmap> entries = Collections.synchronizedMap(new LinkedHashMap<String, Bitmap>(10, 1.5f,true));
	
	
	public RFMCacheManager(){
		// Field initializers run before this body, so the 1MB default in maxSize is always
		// replaced by a quarter of the maximum heap.
		setLimit(Runtime.getRuntime().maxMemory()/4);	
	}
	private long currentSize = 0;
	private long maxSize = 1000000; // 1MB default
	
	
	/**
	 * Sets limit for cache in terms of bytes.
	 * 
	 * 
	 * @param new_limit the new limit for the cache in bytes.
	 */
	public void setLimit(long new_limit) {
		this.maxSize = new_limit;
		
	}

	
	  /**
	   * Gets {@link Bitmap} instance associated with key.
	   * 
	   * @param	k the key for which bitmap has to be retrieved
	   * 
	   * @return {@link Bitmap} instance if key is found in the map, null otherwise.
	   */
	  public Bitmap get(String k) {
		  
		  try{
		  if(!entries.containsKey(k))
			  return null;  
			  return entries.get(k);
		  }
		  catch(NullPointerException e){
			  e.printStackTrace();
			  return null;
		  }
	  }
	
	  /**
	   * Adds mapping {@link Bitmap} instance associated with key.
	   * 
	   * @param 	k the key for the mapping.
	   * @param	v the {@link Bitmap} to be cached.
	   * 
	   */
	  public void put(String k, Bitmap v) {
		  try {
				
			  // Replacing a key first subtracts the old bitmap's size, so currentSize counts each
			  // key once.
			  if (this.entries.containsKey(k)) {
					this.currentSize -= sizeOf(this.entries.get(k));
				}
				
				this.entries.put(k, v);
				this.currentSize += sizeOf(v);
				
				if (RFMLog.canLogVerbose()) {
					Log.v("RFMCacheManager", "cache size=" + this.currentSize + " length=" + this.entries.size());
				} 
		  
				if (this.currentSize > this.maxSize) {
					
					// Evicts the oldest entries one by one until the total fits. The entry just
					// added comes last and goes only if it alone exceeds the limit.
					Iterator<Map.Entry<String, Bitmap>> iterator = this.entries.entrySet().iterator();
					while (iterator.hasNext()) {
						Map.Entry<String, Bitmap> entry = iterator.next();
						
						this.currentSize -= sizeOf(entry.getValue()); // subtract the size immediately to help detect when we're done removing items
						iterator.remove();	
						if (this.currentSize <= this.maxSize){
							break;
						}
							
					}
					
				}
			
		
		}catch(Throwable t){
			t.printStackTrace();
		}
	}
	
    /**
     * Removes all the mapping.
     * 
     * 
     */
    public void clear(){
    	try{
    	this.entries.clear();
    	this.currentSize=0;
    	}
    	catch(NullPointerException e){
    		e.printStackTrace();
    	}
    }
    
    private static long sizeOf(Bitmap t) {
		 if(t==null)
			  return 0;	
		// Bytes held by pixel data. For example, a 100x100 ARGB_8888 bitmap has 400 row bytes, so
		// 40,000.
		return (long) (t.getRowBytes() * t.getHeight());		
	}
}
