/*
 * An immutable pairing of an image id with its GeoPoint; groups collect these and load thumbnails
 * by the id.
 */
package com.teltario.ephoto.place.fragment;

import android.util.Log;

import com.google.android.maps.GeoPoint;

public class ImageItem {
    private static final String TAG = "ImageItem";
    private final long mImageId;
    private final GeoPoint mGeoPoint;

    public ImageItem(long image_id, GeoPoint gp){
        if(PlaceFragment.DEBUG_DETAIL) Log.d(TAG, "ImageItem "+ image_id);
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
