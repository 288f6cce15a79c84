/*
 * A background thread that clusters image items for one map zoom level. Each item joins the first
 * group whose point lies within the given latitude and longitude spans; otherwise it starts a new
 * group. Once placement ends, every group starts loading its thumbnail. Unless setStop was called,
 * the group list is stored in the shared map under the zoom level and sent through the given
 * message. The item list's monitor is held for the whole pass.
 */
package com.teltario.ephoto.place.fragment;

import android.graphics.drawable.Drawable;
import android.os.Message;
import android.util.Log;

import com.teltario.ephoto.place.fragment.cache.LruCacheBitmap;
import com.google.android.maps.MapView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ImageGroupListZoomLevelThread extends Thread {
    private static final String TAG = "ImageListZoomLevelThread";

    private final int mZoomLevel;
    private final int mLatitudeSpan;
    private final int mLongitudeSpan;

    private final Drawable mDefaultMarker;
    private final List<ImageItemGroup> mImageItemGroupListZoomLevel;
    private final ArrayList<ImageItem> mImageItemList;
    private final Map<Integer, List<ImageItemGroup>> mImageItemGroupListZoomLevelMap;
    private final Message mMsg;
    private final MapView mMapView;
    private final LruCacheBitmap mLruCache;

    /**
     * Volatile so that a stop requested from another thread is seen by the loop.
     */
    private volatile boolean mStop = false;

    public ImageGroupListZoomLevelThread(int zoom_level, int laSpan, int loSpan, ArrayList<ImageItem> list, Map<Integer, List<ImageItemGroup>> imageItemGroupListZoomLevelMap, Drawable defaultMarker, Message msg, MapView mapView, LruCacheBitmap lruCache){
        super("ImageGroupListZoomLevelThread " +zoom_level);
        mZoomLevel = zoom_level;
        mLatitudeSpan = laSpan;
        mLongitudeSpan = loSpan;
        mImageItemList = list;
        mImageItemGroupListZoomLevelMap = imageItemGroupListZoomLevelMap;
        mDefaultMarker = defaultMarker;
        mMsg = msg;

        mImageItemGroupListZoomLevel = new ArrayList<ImageItemGroup>();
        mMapView = mapView;
        mLruCache = lruCache;
    }

    @Override
    public void run() {
        super.run();

        synchronized (mImageItemList) {
            // For the first item there are no groups, so this stays false and a group is created;
            // after that, the inner loop resets the flag for each item.
            boolean overlayed = false;
            for(ImageItem target: mImageItemList){
                // find if there is some image overlayed with target image, add the image to the group
                for(ImageItemGroup group: mImageItemGroupListZoomLevel){
                    // Distance is measured from the group's cover point, so later members never
                    // move the group.
                    overlayed = ImageItemZoomLevelAdapter.isOverlayedBaseOnDistance(group.getPoint(), target.getGeoPoint(), mLatitudeSpan, mLongitudeSpan);
                    if(overlayed){
                        group.addImageItem(target);
                        break;
                    }
                }
                // if the image is not overlayed with existing group, create a new group
                if(!overlayed){
                    ImageItemGroup group = new ImageItemGroup(target, mDefaultMarker, mMapView, mLruCache);
                    mImageItemGroupListZoomLevel.add(group);
                }

                // Time consuming,  send stop to stop it if necessary.
                if(mStop) {
                    if(PlaceFragment.DEBUG) Log.d(TAG, "run stopped " + mZoomLevel);
                    break;
                }
            }

            // Runs even after a stop, so groups built so far still start their thumbnail loads.
            for(ImageItemGroup group: mImageItemGroupListZoomLevel){
                group.onImageItemAddFinished();
            }

            // A stopped run neither caches its partial result nor sends the message.
            if(!mStop){
                mImageItemGroupListZoomLevelMap.put(mZoomLevel,mImageItemGroupListZoomLevel);
                mMsg.obj = mImageItemGroupListZoomLevel;
                mMsg.sendToTarget();
                if(PlaceFragment.DEBUG) Log.d(TAG, "run " + mZoomLevel + ", size=" + mImageItemGroupListZoomLevel.size() + ", list=" + mImageItemGroupListZoomLevel);
            }
        }

    }

    public void setStop(){
        mStop = true;
    }
}
