/*
 * Immutable pair of a media image id and its map location, the unit that
 * ImageGroupListZoomLevelThread groups.
 */
package com.teltario.ephoto.place.CNfragment;

import android.util.Log;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class ImageItem {
	private final long mImageId;
	private final GeoPoint mGeoPoint;
	public ImageItem(long image_id, GeoPoint gp){

		if (CNPlaceFragment.DEBUG_DETAIL) {
			Log.d("ImageItem", "ImageItem " +image_id);
		}

		mImageId = image_id;
		mGeoPoint = gp;
	}
	
	public long getImageId() {
		return mImageId;
	}
	
	public GeoPoint getGeoPoint() {
		return mGeoPoint;
	}
}
