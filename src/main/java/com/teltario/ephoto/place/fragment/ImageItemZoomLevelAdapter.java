/*
 * Loads every geotagged image from a cursor as an ImageItem with its coordinates in microdegrees
 * and tracks their bounding box. It answers requests for group lists per map zoom level. A request
 * is either answered at once from the per-zoom map or handed, with the shared item list, that map
 * and the zoom's latitude and longitude spans from resources, to a new worker thread. update swaps
 * in a new cursor, signals recorded workers to stop and clears the per-zoom map; onDestory stops
 * workers and ends the handler thread.
 */
package com.teltario.ephoto.place.fragment;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.teltario.ephoto.R;
import com.teltario.ephoto.place.fragment.cache.LruCacheBitmap;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImageItemZoomLevelAdapter {
	private static final String TAG = "ImageItemZoomLevelAdapter";

	/**
	 * Column indexes are resolved once from the loader's projection, so the cursor passed in must
	 * use that projection.
	 */
	private static final int sColumnLatitude = ImageItemLoader.getColumnNumberOfLatitude();
	private static final int sColumnLongitude = ImageItemLoader.getColumnNumberOfLongitude();

	/**
	 * Coordinates are kept as integer microdegrees, so 35.681236 degrees becomes 35681236.
	 */
	private static final double ONE_E6 = 1E6;
	private static final int DEGREE_180_E6 = 180 * 1000 * 1000;
	private static final int DEGREE_90_E6 = 90 * 1000 * 1000;

	/**
	 * Span per zoom level in microdegrees, with index 0 for zoom level 1; a zoom level above the
	 * array length throws ArrayIndexOutOfBoundsException.
	 */
	private final int[] mZoomLevelLatitudeSpanMap;
	private final int[] mZoomLevelLongitudeSpanMap;

	private final Context mContext;
	private final ArrayList<ImageItem> mImageItemList = new ArrayList<ImageItem>();
	private final Map<Integer, List<ImageItemGroup>> mImageItemGroupListZoomLevelMap =
			new HashMap<Integer, List<ImageItemGroup>>();
	private final Map<Integer, ImageGroupListZoomLevelThread> mThreadMap =
			new HashMap<Integer, ImageGroupListZoomLevelThread>();
	private final Drawable mDefaultMarker;
	private final MapView mMapView;
	private final HandlerThread mHandlerThread;
	private final int mImageSize;
	private final LruCacheBitmap mLruCache;

	/**
	 * The bounds start inverted (min at the upper limit, max at the lower), so the first item sets
	 * all four. With an empty cursor they stay inverted, for example min latitude 90000000 and max
	 * latitude -90000000.
	 */
	private int mMinLatitude = DEGREE_90_E6;
	private int mMinLongitude = DEGREE_180_E6;
	private int mMaxLatitude = -1 * DEGREE_90_E6;
	private int mMaxLongitude = -1 * DEGREE_180_E6;

	public ImageItemZoomLevelAdapter(Context context, Drawable defaultMarker, MapView mapView, Cursor cursor, LruCacheBitmap lruCache) {
		mContext = context;

		mDefaultMarker = defaultMarker;
		mMapView = mapView;
		mImageSize = (int) mContext.getResources().getDimension(R.dimen.image_item_size);
		mLruCache = lruCache;

		mHandlerThread = new HandlerThread("ImageItemThumbnailThread");
		mHandlerThread.start();

		mZoomLevelLatitudeSpanMap = context.getResources().getIntArray(R.array.zoom_level_latitude_span_array);
		mZoomLevelLongitudeSpanMap = context.getResources().getIntArray(R.array.zoom_level_longitude_span_array);

		initImageItemList(cursor);
	}

	/**
	 * Reads every row, takes the id from column 0, truncates each coordinate to microdegrees
	 * (35.6812369 becomes 35681236) and widens the bounds. The loop holds the list's lock so other
	 * code that locks the list sees it whole.
	 */
	private void initImageItemList(Cursor cursor) {
		int number = cursor.getCount();
		synchronized (mImageItemList) {
			for (int i = 0; i < number; i++) {
				cursor.moveToPosition(i);
				GeoPoint gp =
						new GeoPoint((int) (cursor.getDouble(sColumnLatitude) * ONE_E6),
								(int) (cursor.getDouble(sColumnLongitude) * ONE_E6));
				ImageItem item = new ImageItem(cursor.getLong(0), gp);
				if (mMinLatitude > gp.getLatitudeE6()) {
					mMinLatitude = gp.getLatitudeE6();
				}
				if (mMaxLatitude < gp.getLatitudeE6()) {
					mMaxLatitude = gp.getLatitudeE6();
				}
				if (mMinLongitude > gp.getLongitudeE6()) {
					mMinLongitude = gp.getLongitudeE6();
				}
				if (mMaxLongitude < gp.getLongitudeE6()) {
					mMaxLongitude = gp.getLongitudeE6();
				}
				mImageItemList.add(item);
			}
		}
		if (PlaceFragment.DEBUG) {
			Log.d(TAG, "initImageItemList size = " + mImageItemList.size());
		}
	}

	/**
	 * The zoom level travels in arg1. On a hit, the stored list goes into obj and the message is
	 * sent back to its target at once; otherwise the same message is handed to a worker.
	 */
	public void requestImageItemGroupList(Message msg) {
		int zoomLevel = msg.arg1;
		List<ImageItemGroup> list = mImageItemGroupListZoomLevelMap.get(zoomLevel);
		if (list == null) {
			createImageItemGroupListByZoomLevelAsync(msg);
		} else {
			msg.obj = list;
			msg.sendToTarget();
		}
	}

	private void createImageItemGroupListByZoomLevelAsync(Message msg) {
		int zoomLevel = msg.arg1;
		// span arrays are indexed from zoom level 1
		ImageGroupListZoomLevelThread thread =
				new ImageGroupListZoomLevelThread(zoomLevel,
						mZoomLevelLatitudeSpanMap[zoomLevel - 1],
						mZoomLevelLongitudeSpanMap[zoomLevel - 1],
						mImageItemList,
						mImageItemGroupListZoomLevelMap,
						mDefaultMarker,
						msg, mMapView, mLruCache);

		// Keyed by zoom level so that stopThreads can reach each worker; a later request for the
		// same level replaces the stored entry.
		mThreadMap.put(zoomLevel, thread);
		thread.start();
	}

	/**
	 * Treats target as overlapping self when its distance from self is no greater than the
	 * distance from self to a point offset by both spans. A latitude past 90 degrees is reflected
	 * over the pole and its longitude shifted 180 degrees: self at 80 with a span of 20 gives 110,
	 * then 180-110 = 70. Longitude above 360 degrees has 360 subtracted.
	 */
	public static boolean isOverlayedBaseOnDistance(GeoPoint self, GeoPoint target, int latitudeSpan, int longitudeSpan) {

		float[] base_distance = new float[1];
		int latitude = self.getLatitudeE6() + latitudeSpan;
		int longitude = self.getLongitudeE6() + longitudeSpan;
		if (latitude > DEGREE_90_E6) {
			latitude = DEGREE_180_E6 - latitude;
			longitude = longitude + DEGREE_180_E6;
		}

		if (longitude > DEGREE_90_E6 * 4) {
			longitude = longitude - DEGREE_90_E6 * 4;
		}

		Location.distanceBetween(self.getLatitudeE6() / ONE_E6, self.getLongitudeE6() / ONE_E6,
				latitude / ONE_E6, longitude / ONE_E6,
				base_distance);

		float[] target_distance = new float[1];

		Location.distanceBetween(self.getLatitudeE6() / ONE_E6, self.getLongitudeE6() / ONE_E6,
				target.getLatitudeE6() / ONE_E6, target.getLongitudeE6() / ONE_E6,
				target_distance);

		// Equal distances count as overlapping.
		return !(target_distance[0] > base_distance[0]);
	}

	/**
	 * Clears the items, resets the bounds and reloads from the new cursor. It then signals every
	 * recorded worker and drops all stored group lists, so the next request regroups. Always
	 * returns true.
	 */
	public boolean update(Cursor cursor) {
		synchronized (mImageItemList) {
			mImageItemList.clear();
		}
		mMinLatitude = DEGREE_90_E6;
		mMinLongitude = DEGREE_180_E6;
		mMaxLatitude = -1 * DEGREE_90_E6;
		mMaxLongitude = -1 * DEGREE_180_E6;
		initImageItemList(cursor);
		stopThreads();
		mImageItemGroupListZoomLevelMap.clear();
		return true;
	}

	/**
	 * Calls setStop on each recorded worker; the map is not cleared and no thread is joined here.
	 */
	private void stopThreads() {
		for (ImageGroupListZoomLevelThread t : mThreadMap.values()) {
			t.setStop();
		}
	}

	/**
	 * Quits the HandlerThread started in the constructor; call once, when the adapter is
	 * discarded.
	 */
	public void onDestory() {
		stopThreads();
		mHandlerThread.quit();
	}

	/**
	 * Bounds are in microdegrees and are meaningful only after at least one item was loaded;
	 * otherwise min exceeds max.
	 */
	public int getMinLatitude() {
		return mMinLatitude;
	}

	public int getMinLongitude() {
		return mMinLongitude;
	}

	public int getMaxLatitude() {
		return mMaxLatitude;
	}

	public int getMaxLongitude() {
		return mMaxLongitude;
	}
}
