/*
 * Loads the external-storage images that carry a usable geotag, newest first by date taken.
 * Provider change notifications become a single delayed message on a caller-supplied handler.
 * Static helpers give other classes the position of columns in the shared projection, so cursors
 * from this loader can be read by index.
 */
package com.teltario.ephoto.place.fragment;

import android.content.Context;
import android.content.CursorLoader;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;

public class ImageItemLoader extends CursorLoader {
	private static final String TAG = "ImageLoader";

	/**
	 * Column order matters: callers read _ID at index 0, and the getColumnNumberOf helpers locate
	 * the other columns in this array.
	 */
	protected static final String[] PROJECTION = new String[] {
			MediaStore.Images.Media._ID, MediaStore.Images.Media.TITLE,
			MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.LATITUDE,
			MediaStore.Images.Media.LONGITUDE, MediaStore.Images.Media.MINI_THUMB_MAGIC };

	/**
	 * Drops rows with no coordinates, with a latitude or longitude of exactly 0, or with values at
	 * or beyond ±90/±180. The last clause also drops paths matching /DCIM/Camera/P_ followed by a
	 * further folder; '!' escapes the underscore so it matches a literal underscore rather than
	 * any one character.
	 */
	private static final String SELECTION = MediaStore.Images.Media.LATITUDE + " IS NOT NULL AND " +
			MediaStore.Images.Media.LONGITUDE + " IS NOT NULL AND " +
			MediaStore.Images.Media.LATITUDE + " != 0 AND " + MediaStore.Images.Media.LATITUDE + " < 90 AND " +
			MediaStore.Images.Media.LATITUDE + " > -90 AND " + MediaStore.Images.Media.LONGITUDE + " != 0 AND " +
			MediaStore.Images.Media.LONGITUDE + " < 180 AND " +
			MediaStore.Images.Media.LONGITUDE + " > -180 AND ( NOT ( " +
			MediaStore.Images.ImageColumns.DATA + " LIKE '%/DCIM/Camera/P!_%/%' ESCAPE '!' ) )";

	/**
	 * Linear search of PROJECTION that returns -1 if the column is absent; with the current order
	 * TITLE gives 1.
	 */
	protected static int getColumnNumberOfTitle() {
		int number = -1;
		for (int i = 0; i < PROJECTION.length; i++) {
			if (PROJECTION[i].equals(MediaStore.Images.Media.TITLE)) {
				number = i;
				break;
			}
		}
		return number;
	}

	/**
	 * Same search for LATITUDE, which gives 3 with the current order.
	 */
	protected static int getColumnNumberOfLatitude() {
		int number = -1;
		for (int i = 0; i < PROJECTION.length; i++) {
			if (PROJECTION[i].equals(MediaStore.Images.Media.LATITUDE)) {
				number = i;
				break;
			}
		}
		return number;
	}

	/**
	 * Same search for LONGITUDE, which gives 4 with the current order.
	 */
	protected static int getColumnNumberOfLongitude() {
		int number = -1;
		for (int i = 0; i < PROJECTION.length; i++) {
			if (PROJECTION[i].equals(MediaStore.Images.Media.LONGITUDE)) {
				number = i;
				break;
			}
		}
		return number;
	}

	private Handler mHandler;

	public ImageItemLoader(Context context, Handler handler) {
		super(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION,
				SELECTION, null, MediaStore.Images.Media.DATE_TAKEN + " DESC");
		if (PlaceFragment.DEBUG) {
			Log.d(TAG, "ImageLoader " +
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI + ", " +
					PROJECTION.toString() + ", " +
					SELECTION);
		}
		mHandler = handler;
	}

	@Override
	public void onContentChanged() {
		// Overriding without calling super skips CursorLoader's own reload, so the handler must
		// act on the message. Removing the pending message and re-posting it 1000 ms later folds a
		// burst of changes into one HANDLE_CONTENT_CHANGE.
		mHandler.removeMessages(PlaceFragment.HANDLE_CONTENT_CHANGE);
		Message msg = mHandler.obtainMessage(PlaceFragment.HANDLE_CONTENT_CHANGE);
		mHandler.sendMessageDelayed(msg, 1000);
	}
}
