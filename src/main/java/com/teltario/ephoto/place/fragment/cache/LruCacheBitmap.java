package com.teltario.ephoto.place.fragment.cache;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * sizeOf counts bytes, so maxSize must be given in bytes, not in number of entries.
 */
public class LruCacheBitmap extends LruCache<Long, Bitmap> {

	public LruCacheBitmap(int maxSize) {
		super(maxSize);
	}

	@Override
	protected int sizeOf(Long key, Bitmap bitmap) {
		// The cache size will be measured in bytes
		// rather than number of items.
		return bitmap.getByteCount();
	}
}
