/*
 * Memory cache of map thumbnails keyed by image id; its limit counts bytes, since each entry
 * weighs its bitmap's byte count.
 */
package com.teltario.ephoto.mapv2;

import android.graphics.Bitmap;
import android.util.LruCache;

public class LruCacheBitmap extends LruCache<Long, Bitmap>{
    public LruCacheBitmap(int maxImageCacheSize){
	 super(maxImageCacheSize);
    }
    
    
    @Override
    protected int sizeOf(Long imageid, Bitmap bitmap){
       return bitmap.getByteCount();
    }
}
