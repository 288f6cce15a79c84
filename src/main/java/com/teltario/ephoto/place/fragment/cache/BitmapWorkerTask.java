/*
 * Loads a MediaStore image by its ID off the UI thread and hands it back through a callback,
 * fitted to a requested size. loadBitmap first checks the shared LruCache and answers at once on a
 * hit. On a miss it runs a task whose doInBackground reads the image orientation, takes a provider
 * thumbnail or decodes a downsampled file, then rotates it, fits it by SizeType and caches the
 * result. onPostExecute passes the bitmap to the callbacks on the UI thread if they are still
 * reachable.
 */
package com.teltario.ephoto.place.fragment.cache;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Images.Media;
import android.util.LruCache;

import java.lang.ref.WeakReference;

public class BitmapWorkerTask extends AsyncTask<Long, Void, Bitmap> {

	/**
	 * Chooses how the rotated bitmap is fitted: CROP_EXICTLY center-crops to exactly the requested
	 * size, MAXIMUM_SIZE scales proportionally to fit inside it, and MINIMUM_SIZE keeps the bitmap
	 * as decoded.
	 */
	public enum SizeType {
		MAXIMUM_SIZE, MINIMUM_SIZE, CROP_EXICTLY
	}

	/**
	 * Held weakly so a pending task does not keep its callbacks alive; once they are collected,
	 * nothing is loaded or delivered.
	 */
	private final WeakReference<BitmapLoaderCallbacks> bitmapLoaderCallbacksReference;
	private final LruCache<Long, Bitmap> mMemoryCache;
	private final Bitmap mErrorBitmap;
	private final SizeType mSizeType;
	private final int mWidth;
	private final int mHeight;
	
	private long data = 0;

	public BitmapWorkerTask(BitmapLoaderCallbacks callbacks, SizeType type, int width, int height, LruCache<Long, Bitmap> cache, Bitmap errorBitmap) {
		bitmapLoaderCallbacksReference = new WeakReference<BitmapLoaderCallbacks>(callbacks);
		mMemoryCache = cache;
		mErrorBitmap = errorBitmap;
		mSizeType = type;
		mWidth = width;
		mHeight = height;
	}

	/**
	 * Background processing for the bitmap.
	 * 
	 * @param params params[0] is the image ID on the media provider.
	 */
	@Override
	protected Bitmap doInBackground(Long... params) {
		data = params[0];
		int orientation = 0;

		BitmapLoaderCallbacks callbacks = bitmapLoaderCallbacksReference.get();
		if (data > 0 && callbacks != null) {
			Cursor cursor = callbacks.getContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[] { Media._ID, Media.ORIENTATION }, Media._ID + "=?", new String[] { data + "" }, null);
			if (cursor.moveToFirst()) {
				orientation = cursor.getInt(cursor.getColumnIndex(Media.ORIENTATION));
			}
			cursor.close();

			Bitmap bitmap = null;
			// Requests of at most 512 in both dimensions try the provider's MINI_KIND thumbnail
			// first; larger requests, or a missing thumbnail, fall through to decoding the file.
			if (mWidth <= 512 && mHeight <= 512) {
				bitmap = MediaStore.Images.Thumbnails.getThumbnail(callbacks.getContext().getContentResolver(), data, MediaStore.Images.Thumbnails.MINI_KIND, null);
			}

			Bitmap finalBitmap = null;
			if (bitmap == null) {
				// For 90 or 270 the later rotation swaps the axes, so width and height are swapped
				// here to match the stored, unrotated pixels.
				if (orientation == 0 || orientation == 180) {
					bitmap = decodeSampledBitmapFromResource(callbacks.getContext(), data, mWidth, mHeight);
				} else {
					bitmap = decodeSampledBitmapFromResource(callbacks.getContext(), data, mHeight, mWidth);
				}
			}

			if (bitmap != null && orientation != 0) {
				Matrix matrix = new Matrix();
				matrix.postRotate(orientation);

				// rotate image
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			}

			if (bitmap != null) {
				if (SizeType.CROP_EXICTLY == mSizeType) {
					finalBitmap = ThumbnailUtils.extractThumbnail(bitmap, mWidth, mHeight);
				} else if (SizeType.MAXIMUM_SIZE == mSizeType) {
					// When bitmap and target share orientation, the larger side ratio wins, e.g.
					// 1024x768 into 400x300 gives 2.56 and a 400x300 result; otherwise the
					// bitmap's long side is fitted to the target's short side, e.g. 768x1024 into
					// 400x300 gives 1024/300 and a 225x300 result.
					boolean isBitmapLandscape = bitmap.getWidth() > bitmap.getHeight() ? true : false;
					boolean isDesireSizeLandscape = mWidth > mHeight ? true : false;
					float ratio;
					if (isBitmapLandscape == isDesireSizeLandscape) {
						float heightRatio = (float) bitmap.getHeight() / (float) mHeight;
						float widthRatio = (float) bitmap.getWidth() / (float) mWidth;
						ratio = Math.max(heightRatio, widthRatio);
					} else {
						int bitmapLongSize = Math.max(bitmap.getHeight(), bitmap.getWidth());
						int desireLongSize = Math.min(mWidth, mHeight);
						ratio = (float) bitmapLongSize / (float) desireLongSize;
					}

					finalBitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() / ratio), (int) (bitmap.getHeight() / ratio), true);
				} else {
					finalBitmap = bitmap;
				}
			}
			
			// A failed decode falls back to the error bitmap, which is then cached under this ID
			// like a real result, so later loads get it without retrying.
			if (finalBitmap == null) {
				finalBitmap = mErrorBitmap;
			}

			if (mMemoryCache != null && finalBitmap != null) {
				mMemoryCache.put(data, finalBitmap);
			}

			return finalBitmap;
		} else {
			return null;
		}
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if (isCancelled()) {
			bitmap = null;
		}

		if (bitmapLoaderCallbacksReference != null) {
			BitmapLoaderCallbacks callbacks = bitmapLoaderCallbacksReference.get();
			if (callbacks != null) {
				callbacks.onBitmapLoaded(bitmap);
			}
		}
	}

	/**
	 * A cache hit is delivered synchronously on the caller's thread; a miss starts a new task, so
	 * two calls for the same uncached ID both decode.
	 */
	public static void loadBitmap(long imageID, BitmapLoaderCallbacks callbacks, SizeType type, int desireWidth, int desireHeight, Bitmap errorBitmap, LruCache<Long, Bitmap> cache) {
		if (cache != null) {
			Bitmap bitmap = cache.get(imageID);
			if (bitmap != null) {
				if (callbacks != null) {
					callbacks.onBitmapLoaded(bitmap);
				}
				return;
			}
		}

		BitmapWorkerTask task = new BitmapWorkerTask(callbacks, type, desireWidth, desireHeight, cache, errorBitmap);
		task.execute(imageID);
	}

	/**
	 * Finds the file path in the DATA column for the ID and returns null when no row matches, then
	 * decodes twice: once for bounds only, then with the computed sample size.
	 */
	private static Bitmap decodeSampledBitmapFromResource(Context context, long imageID, int reqWidth, int reqHeight) {
		Bitmap sampledBitmap = null;

		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;

		String pathName = null;
		ContentResolver cr = context.getContentResolver();
		Cursor c = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, Images.Media._ID + " = ?", new String[] { String.valueOf(imageID) }, null);
		if (c != null && c.getCount() > 0) {
			c.moveToFirst();
			pathName = c.getString(c.getColumnIndex(Images.Media.DATA));
			c.close();
		} else {
			if (c != null) {
				c.close();
			}
			return sampledBitmap;
		}

		BitmapFactory.decodeFile(pathName, options);

		// Calculate inSampleSize
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		sampledBitmap = BitmapFactory.decodeFile(pathName, options);

		return sampledBitmap;
	}

	/**
	 * Returns 1 when the image already fits, else divides by the short side: 4000x3000 requested
	 * at 800x600 gives round(3000/600) = 5.
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {
			if (width > height) {
				inSampleSize = Math.round((float) height / (float) reqHeight);
			} else {
				inSampleSize = Math.round((float) width / (float) reqWidth);
			}
		}
		return inSampleSize;
	}
	
	public interface BitmapLoaderCallbacks {
		void onBitmapLoaded(Bitmap bitmap);
		
		Context getContext(); 
	}
}
