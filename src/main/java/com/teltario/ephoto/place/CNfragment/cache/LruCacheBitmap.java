/*
 * LruCache of bitmaps keyed by image id, where sizeOf counts bytes, so maxSize is a byte budget.
 */
package com.teltario.ephoto.place.CNfragment.cache;

import android.graphics.Bitmap;
import android.util.LruCache;

public class LruCacheBitmap extends LruCache<Long, Bitmap>{

	public LruCacheBitmap(int maxSize) {
		super(maxSize);
	}

	@Override
	protected int sizeOf(Long key, Bitmap value) {
		return value.getByteCount();
	}

}
