/*
 * Loads an image from MediaStore by its id into a Bitmap off the main thread and hands it to a
 * callback, with an optional LruCache in front. loadBitmap answers straight from the cache when it
 * can; otherwise it starts a task whose doInBackground reads the image's EXIF orientation, tries a
 * MediaStore mini thumbnail for small targets, and falls back to a subsampled file decode. The
 * result is then rotated upright, fitted or cropped according to SizeType, and cached under the
 * id. onPostExecute delivers it to the callback on the main thread.
 */
package com.teltario.ephoto.place.CNfragment.cache;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.LruCache;

import com.teltario.ephoto.common.Utils;

import java.lang.ref.WeakReference;

public class BitmapWorkerTask extends AsyncTask<Long, Void, Bitmap> {
	/**
	 * Held weakly so a pending task does not keep the callback's owner alive; once the referent is
	 * collected, both the background work and the delivery are skipped.
	 */
	private final WeakReference<BitmapLoaderCallbacks> bitmapLoaderCallbacksReference;
	private final LruCache<Long, Bitmap> mMemoryCache;
	private final Bitmap mErrorBitmap;
	private final BitmapWorkerTask.SizeType mSizeType;
	private final int mWidth;
	private final int mHeight;
	/**
	 * Id of the image being loaded, set at the start of doInBackground and used as the cache key.
	 */
	private long data = 0;

	/**
	 * On a cache hit the callback runs at once on the calling thread and no task starts. Each miss
	 * starts a new task, even when the same id is already being loaded.
	 */
	public static void loadBitmap(long id, BitmapLoaderCallbacks callback,
			SizeType sizeType, int maxWidth, int maxHeight, Bitmap errorBitmap,
			LruCache<Long, Bitmap> memoryCache) {

		if (memoryCache != null) {
			final Bitmap bitmap = memoryCache.get(id);
			if (bitmap != null) {
				if (callback != null)
					callback.onBitmapLoaded(bitmap);
				return;
			}
		}

		AsyncTask<Long, Void, Bitmap> task = new BitmapWorkerTask(callback,
				sizeType, maxWidth, maxHeight, memoryCache, errorBitmap);
		task.execute(id);
	}

	public BitmapWorkerTask(BitmapLoaderCallbacks callback, SizeType sizeType,
			int width, int height, LruCache<Long, Bitmap> memoryCache,
			Bitmap errorBitmap) {
		super();
		bitmapLoaderCallbacksReference = new WeakReference<BitmapLoaderCallbacks>(
				callback);
		mMemoryCache = memoryCache;
		mErrorBitmap = errorBitmap;
		mSizeType = sizeType;
		mWidth = width;
		mHeight = height;
	}

	@Override
	protected Bitmap doInBackground(Long... params) {
		data = params[0];
		Bitmap bitmap = null;
		BitmapLoaderCallbacks callbacks = bitmapLoaderCallbacksReference.get();
		// An id of zero or below, or a collected callback, yields null with nothing cached; the
		// error bitmap is not substituted on this path.
		if (data > 0
				&& callbacks != null) {
			// check orientation
			int orientation = 0;
			Cursor cursor = null;
			try {
				cursor = callbacks.getContext()
						.getContentResolver()
						.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								new String[] { MediaStore.Images.ImageColumns._ID,
										MediaStore.Images.ImageColumns.ORIENTATION, }, "_id=?",
								new String[] { data + "" }, null);
				// Orientation stays 0 when MediaStore has no row for the id.
				if (cursor.moveToFirst()) {
					orientation = cursor
							.getInt(cursor
									.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION));
				}
			} finally {
				Utils.closeSilently(cursor);
			}
			
			// Only targets no larger than 512 in both dimensions try the mini thumbnail; larger
			// targets, or a failed thumbnail, decode the file itself.
			if(mWidth <=512 && mHeight <= 512){
				bitmap = MediaStore.Images.Thumbnails.getThumbnail(callbacks.getContext()
				.getContentResolver(), data, MediaStore.Images.Thumbnails.MINI_KIND, null);
			}
			
			if(bitmap == null){
				
				// For 90 or 270 degrees the requested width and height are swapped, because the
				// image is rotated afterwards; sampling is then measured against the unrotated
				// pixels.
				if (orientation != 0 && orientation != 180) {
					bitmap = decodeSampledBitmapFromResource(
							callbacks.getContext(), data,
							mHeight, mWidth);
				} else {
					bitmap = decodeSampledBitmapFromResource(
							callbacks.getContext(), data,
							mWidth, mHeight);
				}
			}
			// Rotation is applied after decoding, so the bitmap handed on below is already
			// upright.
			if (bitmap != null && orientation != 0) {
				Matrix matrix = new Matrix();
				matrix.postRotate(orientation);
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
						bitmap.getHeight(), matrix, true);
			}
			if (bitmap != null) {
				// CROP_EXICTLY center-crops to exactly mWidth by mHeight. MINIMUM_SIZE has no
				// branch here and keeps the sampled size.
				if (SizeType.CROP_EXICTLY == mSizeType) {
					bitmap = ThumbnailUtils.extractThumbnail(bitmap, mWidth,
							mHeight);
				} else if (SizeType.MAXIMUM_SIZE == mSizeType) {
					// MAXIMUM_SIZE scales the bitmap to fit inside the target. For example,
					// 2000x1000 into 500x400 (both landscape) gives max(2.5, 4) = 4, so 500x250.
					// 1000x2000 into 500x400 (orientations differ) gives 2000/400 = 5, so 200x400.
					boolean isBitmapLandscape = bitmap.getWidth() - bitmap.getHeight() > 0;
					boolean isDesireSizeLandscape = mWidth - mHeight > 0;
					float nRatio = 1.0f;
					if (isBitmapLandscape == isDesireSizeLandscape)
						nRatio = Math.max((float) bitmap.getHeight() / mHeight, (float) bitmap.getWidth() / mWidth);
					else
						nRatio = (float) Math.max(bitmap.getHeight(), bitmap.getWidth()) / Math.min(mWidth, mHeight);
					bitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() / nRatio),
							(int) (bitmap.getHeight() / nRatio), true);
				}
			}
			// The error bitmap is cached under the id as well, so later loadBitmap calls for that
			// id get it from the cache.
			if (bitmap == null) {
				bitmap = mErrorBitmap;
			}
			if (mMemoryCache != null && bitmap != null)
				mMemoryCache.put(data, bitmap);
		}

		return bitmap;
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		// A cancelled task delivers null, although doInBackground may already have put the bitmap
		// in the cache.
		if (isCancelled()) {
			bitmap = null;
		}

		if (bitmapLoaderCallbacksReference != null) {
			BitmapLoaderCallbacks bl = bitmapLoaderCallbacksReference.get();
			if (bl != null) {
				bl.onBitmapLoaded(bitmap);
			}
		}
	}

	// if the image is larger than resize, return a sized bitmap
	private static Bitmap decodeSampledBitmapFromResource(Context c, long id,
			int reqWidth, int reqHeight) {
		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		Bitmap bitmap = null;
		String[] IMAGE_PROJECTION = { MediaStore.Images.Media.DATA, };
		// Looks up the file path for the id; when there is no row, null is returned and nothing is
		// decoded.
		Cursor cursor = c.getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
				"_id = ?", new String[] { String.valueOf(id) }, null);

		if (cursor == null || cursor.getCount() <= 0) {
			Utils.closeSilently(cursor);
			return bitmap;
		}
		String path = null;
		try {
			cursor.moveToFirst();
			path = cursor.getString(cursor
					.getColumnIndex(IMAGE_PROJECTION[0]));
		} finally {
			Utils.closeSilently(cursor);
		}

		BitmapFactory.decodeFile(path, options);

		// Calculate inSampleSize
		options.inSampleSize = calculateInSampleSize(options, reqWidth,
				reqHeight);

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		// The second decode reads real pixels, reduced by inSampleSize.
		bitmap = BitmapFactory.decodeFile(path, options);

		return bitmap;
	}

	/**
	 * Returns 1 when the image fits. Otherwise it divides the shorter side by the matching
	 * requested side and rounds. For example, 4000x3000 against 512x512 gives round(3000/512 =
	 * 5.86) = 6.
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {

			// Calculate ratios of height and width to requested height and
			// width
			if (width > height) {
				inSampleSize = Math.round((float) height / (float) reqHeight);
			} else {
				inSampleSize = Math.round((float) width / (float) reqWidth);
			}
		}

		return inSampleSize;
	}

	/**
	 * getContext is called from the background thread for content resolver queries. onBitmapLoaded
	 * runs either synchronously on a cache hit or on the main thread after a task.
	 */
	public interface BitmapLoaderCallbacks {
		public void onBitmapLoaded(Bitmap bitmap);

		public Context getContext();
	}
	
	public enum SizeType {
		MAXIMUM_SIZE,
		MINIMUM_SIZE,
		CROP_EXICTLY,
	}

}
