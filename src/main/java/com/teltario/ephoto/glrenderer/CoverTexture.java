/*
 * Holds a bitmap made from the cover with Bitmap.createBitmap and hands it to UploadedTexture for
 * upload. Since onFreeBitmap keeps it, the bitmap lives until recycle(), which recycles it unless
 * called from the finalizer.
 */
package com.teltario.ephoto.glrenderer;

import android.graphics.Bitmap;

import com.teltario.ephoto.ui.UploadedTexture;

import junit.framework.Assert;

public class CoverTexture extends UploadedTexture {

	protected Bitmap mContentBitmap;

	public CoverTexture(Bitmap cover) {
		super(false);
		Assert.assertTrue(cover != null && !cover.isRecycled());
		mContentBitmap = Bitmap.createBitmap(cover);
	}

	@Override
	protected void onFreeBitmap(Bitmap bitmap) {
		// Do nothing
		// The copied bitmap is recycled in recycle().
	}

	@Override
	public void recycle() {
		super.recycle();
		if (!inFinalizer() && mContentBitmap != null) {
			mContentBitmap.recycle();
			mContentBitmap = null;
		}
	}

	@Override
	protected Bitmap onGetBitmap() {
		return mContentBitmap;
	}

	public Bitmap getBitmap() {
		return mContentBitmap;
	}
}
