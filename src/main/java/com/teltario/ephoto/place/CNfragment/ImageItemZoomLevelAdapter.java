/*
 * Holds the located images read from a cursor and starts background threads that group them for a
 * zoom level. The constructor and update fill mImageItemList from the cursor and track the
 * bounding box of all points in microdegrees. requestImageItemGroupList takes the zoom level from
 * msg.arg1 and looks up that level's latitude and longitude spans in resource arrays. It then
 * starts a worker thread with those spans and the shared item list. update and onDestory tell the
 * tracked threads to stop. isOverlayedBaseOnDistance checks whether a target lies within the
 * distance that a given span covers from a point.
 */
package com.teltario.ephoto.place.CNfragment;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.teltario.ephoto.R;
import com.teltario.ephoto.place.CNfragment.cache.LruCacheBitmap;
import com.baidu.mapapi.map.MapView;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ImageItemZoomLevelAdapter {

	/**
	 * Both indexes are resolved once from the loader's projection; each would be -1 if its column
	 * were missing.
	 */
	private static final int sColumnLatitude = ImageItemLoader.getColumnNumberOfLatitude();
	private static final int sColumnLongitude = ImageItemLoader.getColumnNumberOfLongitude();

	private final ArrayList<ImageItem> mImageItemList = new ArrayList<ImageItem>();
	private final int[] mZoomLevelLatitudeSpanMap;
	private final int[] mZoomLevelLongitudeSpanMap;
	/**
	 * Keyed by zoom level and cleared on each request, so stopThreads reaches only the thread
	 * started by the latest request.
	 */
	private final Map<Integer, ImageGroupListZoomLevelThread> mThreadMap = new HashMap<Integer, ImageGroupListZoomLevelThread>();
	private final Context mContext;
	private final Drawable mDefaultMarker;
	private final MapView mMapView;
	private final int mImageWidth;
	private final int mImageHeight;
	private final LruCacheBitmap mLruCache;
	private Handler mHandler;
	/**
	 * The bounds start inverted, with minimums at the top of the range and maximums at the bottom,
	 * so the first point sets all four; with an empty cursor they stay inverted.
	 */
	private int mMinLatitude = 90000000, mMinLongitude = 180000000, mMaxLatitude = -90000000, mMaxLongitude = -180000000;

	public ImageItemZoomLevelAdapter(Context context, Drawable defaultMarker, MapView mapView, Cursor c, LruCacheBitmap lruCache, Handler handler) {
		mContext = context;
		mDefaultMarker = defaultMarker;
		mMapView = mapView;
		mImageWidth = mapView.getContext().getResources().getDimensionPixelSize(R.dimen.mapImageWidth);
		mImageHeight = mapView.getContext().getResources().getDimensionPixelSize(R.dimen.mapImageHeight);
		mLruCache = lruCache;
		mHandler = handler;
		mZoomLevelLatitudeSpanMap = context.getResources().getIntArray(R.array.mapLatitudeSpan);
		mZoomLevelLongitudeSpanMap = context.getResources().getIntArray(R.array.mapLongitudeSpan);

		initImageItemList(c);
	}

	private void initImageItemList(Cursor c) {
		int size = c.getCount();
		// The list is locked while it is filled, so readers that lock the same list wait for the
		// whole fill.
		synchronized (mImageItemList) {
			for (int i = 0; i < size; i++) {
				c.moveToPosition(i);
				// Degrees are scaled to microdegrees and truncated to int; for example, 12.5
				// becomes 12500000.
				GeoPoint gp = new GeoPoint((int) (c.getDouble(sColumnLatitude)*1E6), (int) (c.getDouble(sColumnLongitude)*1E6));
				ImageItem item = new ImageItem(c.getLong(0), gp);
				if(mMinLatitude > gp.getLatitudeE6()){ mMinLatitude = gp.getLatitudeE6();}
				if(mMaxLatitude < gp.getLatitudeE6()){ mMaxLatitude = gp.getLatitudeE6();}
				if(mMinLongitude > gp.getLongitudeE6()){ mMinLongitude = gp.getLongitudeE6();}
				if(mMaxLongitude < gp.getLongitudeE6()){ mMaxLongitude = gp.getLongitudeE6();}
				mImageItemList.add(item);
			}
		}
		if(CNPlaceFragment.DEBUG) Log.d("ImageItemZoomLevelAdapter","initImageItemList size = "+mImageItemList.size());
	}

	public void requestImageItemGroupList(Message msg) {
		mThreadMap.clear();
		createImageItemGroupListByZoomLevelAsync(msg);
	}

	private void createImageItemGroupListByZoomLevelAsync(Message msg) {
		int zoomLevel = msg.arg1;
		// The span arrays are indexed from zoom level 1, so arg1 must lie between 1 and the array
		// length; 0 throws.
		ImageGroupListZoomLevelThread thread = new ImageGroupListZoomLevelThread(zoomLevel, mZoomLevelLatitudeSpanMap[zoomLevel-1],
				mZoomLevelLongitudeSpanMap[zoomLevel-1], mImageItemList, mDefaultMarker, msg, mMapView, mLruCache, mHandler);
		mThreadMap.put(zoomLevel, thread);
		thread.start();
	}

	/**
	 * Compares the great-circle distance from self to target with the distance from self to a
	 * point offset by both spans, and returns true when the target is not farther. For example,
	 * spans of 1000000 from (0, 0) give a reference point at (1°, 1°), about 157 km away, so a
	 * target 100 km away returns true.
	 */
	public static boolean isOverlayedBaseOnDistance(GeoPoint self, GeoPoint target, int latitudeSpan, int longitudeSpan) {
		float[] base_distance = new float[1];
		int latitude = self.getLatitudeE6() + latitudeSpan;
		int longitude = self.getLongitudeE6() + longitudeSpan;
		// An offset past the north pole is folded back: 80° plus a 20° span gives 100°, which
		// becomes 80°, and the longitude is turned by 180°.
		if(latitude > 90000000) {
			latitude = 180000000 - latitude;
			longitude = longitude + 180000000;
		}

		// Longitude beyond 360° wraps back into range.
		if(longitude > 360000000) {
			longitude = longitude - 360000000;
		}

		Location.distanceBetween(self.getLatitudeE6()/1E6, self.getLongitudeE6()/1E6, latitude/1E6, longitude/1E6, base_distance);

		float[] target_distance = new float[1];
		Location.distanceBetween(self.getLatitudeE6()/1E6, self.getLongitudeE6()/1E6, target.getLatitudeE6()/1E6, target.getLongitudeE6()/1E6, target_distance);
		
		// Equal distances count as overlapping.
		return !(target_distance[0] > base_distance[0]);
	}

	/**
	 * The bounds are reset under the list lock, then the list is refilled from the new cursor and
	 * the tracked threads are told to stop. It always returns true.
	 */
	public boolean update(Cursor c) {
		synchronized (mImageItemList) {
			mImageItemList.clear();
			mMinLatitude = 90000000;
			mMinLongitude = 180000000;
			mMaxLatitude = -90000000;
			mMaxLongitude = -180000000;
		}
		initImageItemList(c);
		stopThreads();
		return true;
	}

	private void stopThreads() {
		for( ImageGroupListZoomLevelThread thread : mThreadMap.values() ) {
			thread.setStop();
		}
	}

	/**
	 * Stops the tracked threads, empties the item list and the thread map, and drops the handler
	 * reference.
	 */
	public void onDestory() {
		stopThreads();
		mImageItemList.clear();
		mThreadMap.clear();
		mHandler = null;
	}
	public int getMinLatitude(){
		return mMinLatitude;
	}
	public int getMinLongitude(){
		return mMinLongitude;
	}
	public int getMaxLatitude(){
		return mMaxLatitude;
	}
	public int getMaxLongitude(){
		return mMaxLongitude;
	}

}
