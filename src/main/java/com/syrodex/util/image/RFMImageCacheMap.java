package com.syrodex.util.image;

import android.graphics.Bitmap;
import android.util.Log;

import com.syrodex.util.RFMLog;

import java.util.LinkedHashMap;

/**
 * Simple access-ordered map which caches {@link Bitmap} objects in
 * memory and keeps track of their total size in bytes.
 *
 */
public class RFMImageCacheMap<K,V> extends LinkedHashMap<K,V>
{
    private long totalBytes      = 0;
 
	
	/**
	 * Constructor.
	 * 
	 * 
	 * @param maxSize the initial capacity of the map, less one.
	 */
	public RFMImageCacheMap (int maxSize)
    {        
        // The initial capacity is maxSize+1, and the third argument selects access order, so get()
        // moves an entry to the end of iteration.
        super(maxSize+1,        
              1.1f,    
              true);   
       
    }
 
	
	/**
	 * Adds a new entry to the map.
	 * 
	 * 
	 * @param	key the key for the mapping.
	 * @param	value the {@link Bitmap} to be cached.
	 * 
	 * @return previous value associated with specified key, or null if there was no mapping for key.
	 *         A null return can also indicate that the map previously associated null with key.
	 */
    @Override
    public V put(K key, V value)
    {	    	
       // Any error in the byte accounting, such as a value that is not a Bitmap, is logged, and
       // the entry is still stored by super.put below.
       try{
    	   if (containsKey(key))
    	    {
           		this.totalBytes = this.totalBytes - RFMImageCacheMap.sizeOf(get(key));  
           	}
       
           	  this.totalBytes += RFMImageCacheMap.sizeOf(value);
    	   
       } 
       catch(Throwable t){
    	   t.printStackTrace();
    	   if(RFMLog.canLogInfo()){
				Log.i("RFMImageCache", "Errors while adding an entry to map");
			}  
       }
        return super.put(key, value);
    }    
 
    private static long sizeOf(Object t) {
    	 if(t==null)
  			  return 0;  
		Bitmap bitmap= (Bitmap)t;		
		return (long) (bitmap.getRowBytes() * bitmap.getHeight());			
	}
}
