/*
 * Groups images for one zoom level on a background thread: each image joins the first existing
 * group whose point lies within the given latitude and longitude spans of it, or else starts a new
 * group. Example: A, then B near A, then C far from both gives two groups, {A, B} and {C}. When
 * the pass ends, every group is finalized and the list is sent as obj of the caller's Message. A
 * stop request ends the pass early and prevents the send.
 */
package com.teltario.ephoto.place.CNfragment;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.teltario.ephoto.place.CNfragment.cache.LruCacheBitmap;
import com.baidu.mapapi.map.MapView;

import java.util.ArrayList;
import java.util.List;

/**
 * Split images into groups base on simple distance.
 * 
 */

public class ImageGroupListZoomLevelThread extends Thread {
	private final int mZoomLevel;
	private final int mLatitudeSpan, mLongitudeSpan;
	/**
	 * volatile so that a setStop call from another thread is seen inside run.
	 */
	private volatile boolean mStop = false;
	private final Drawable mDefaultMarker;
	private final ArrayList<ImageItem> mImageItemList;
	private final List<ImageItemGroup> mImageItemGroupListZoomLevel;
	private final Message mMsg;
	private final MapView mMapView;
	private final LruCacheBitmap mLruCache;
	private Handler mHandler;

	public ImageGroupListZoomLevelThread(int zoomLevel, int latitudeSpan, int longitudeSpan, ArrayList<ImageItem> imageItemList, Drawable defaultMarker, Message msg, MapView mapView, LruCacheBitmap lruCache, Handler handler) {
		super("ImageGroupListZoomLevelThread " + zoomLevel);
		mZoomLevel = zoomLevel;
		mLatitudeSpan = latitudeSpan;
		mLongitudeSpan = longitudeSpan;
		mImageItemList = imageItemList;
		mDefaultMarker = defaultMarker;
		mMsg = msg;
		mImageItemGroupListZoomLevel = new ArrayList<ImageItemGroup>();
		mMapView = mapView;
		mLruCache = lruCache;
		mHandler = handler;
	}

	@Override
	public void run() {
		super.run();
		// Holds the list's monitor for the whole pass, so any code synchronizing on the same list
		// waits until grouping is done.
		synchronized (mImageItemList) {
			for (ImageItem imageItem : mImageItemList) {
				boolean overlayed = false;
				for (ImageItemGroup group : mImageItemGroupListZoomLevel) {
					overlayed = ImageItemZoomLevelAdapter.isOverlayedBaseOnDistance(group.getPoint(), imageItem.getGeoPoint(), mLatitudeSpan, mLongitudeSpan);
					if (overlayed) {
						group.addImageItem(imageItem);
						break;
					}
				}

				if (!overlayed) {
					ImageItemGroup group = new ImageItemGroup(imageItem, mDefaultMarker, mMapView, mLruCache, mHandler);
					mImageItemGroupListZoomLevel.add(group);
				}

				// Checked after each item, so a stop takes effect within one item.
				if (mStop) {
					if (CNPlaceFragment.DEBUG) {
						Log.d("ImageListZoomLevelThread", "run stopped " + mZoomLevel);
					}
					break;
				}
			}

			// Runs even after a stop, on the groups built so far.
			for (ImageItemGroup group : mImageItemGroupListZoomLevel) {
				group.onImageItemAddFinished();
			}

			if (!mStop) {
				mMsg.obj = mImageItemGroupListZoomLevel;
				// Delivered to the handler that supplied mMsg; in CNPlaceFragment this is message
				// 3, with arg1 set to the zoom level.
				mMsg.sendToTarget();
				if (CNPlaceFragment.DEBUG) {
					Log.d("ImageListZoomLevelThread", "run " + mZoomLevel + ", size=" + mImageItemGroupListZoomLevel.size() + ", list=" + mImageItemGroupListZoomLevel);
				}
			}
		}
	}

	public void setStop() {
		mStop = true;
	}
}
