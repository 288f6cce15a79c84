/*
 * Loads external-storage images from MediaStore with a fixed column set, newest by date taken
 * first, filtered by the caller's selection string. Content changes are not reloaded here; they
 * are forwarded to the handler as message code 2.
 */
package com.teltario.ephoto.place.CNfragment;

import android.content.Context;
import android.content.CursorLoader;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;

public class ImageItemLoader extends CursorLoader {

	/**
	 * Column order matters: index 0 is the id that callers read with getLong(0), while the
	 * latitude and longitude indexes are looked up by name.
	 */
	protected final static String[] PROJECTION = { "_id",
			"title",
			"mime_type",
			"latitude",
			"longitude",
			"mini_thumb_magic",
			"bucket_id",
	};
	private Handler mHandler;

	/**
	 * Returns the index of the latitude column in PROJECTION, which is 3 here, or -1 if it is
	 * absent; the longitude lookup below returns 4.
	 */
	protected static int getColumnNumberOfLatitude() {
		for (int i = 0; i < PROJECTION.length; i++) {
			if (PROJECTION[i].equals("latitude")) {
				return i;
			}
		}
		return -1;
	}

	protected static int getColumnNumberOfLongitude() {
		for (int i = 0; i < PROJECTION.length; i++) {
			if (PROJECTION[i].equals("longitude")) {
				return i;
			}
		}
		return -1;
	}

	public ImageItemLoader(Context context, Handler handler, String where) {
		super(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION, where, null, MediaStore.Images.Media.DATE_TAKEN + " DESC");
		if(CNPlaceFragment.DEBUG) Log.d("ImageLoader","ImageLoader "+MediaStore.Images.Media.EXTERNAL_CONTENT_URI + ", "+PROJECTION.toString() + ", "+where);
		mHandler = handler;
	}

	/**
	 * Overriding this stops the loader from reloading itself. Clearing any pending code 2 first
	 * means a burst of changes yields one message, sent 1000 ms after the last change.
	 */
	@Override
	public void onContentChanged() {
		// Coalesce bursts of content changes into one delayed update
		mHandler.removeMessages(2);
		Message msg = mHandler.obtainMessage(2);
		mHandler.sendMessageDelayed(msg, 1000);
	}

}
