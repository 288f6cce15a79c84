/*
 * A map overlay marker for a cluster of images, placed at its first (cover) item's point. It shows
 * the given default marker until onImageItemAddFinished loads the cover thumbnail through the
 * shared LRU cache. onBitmapLoaded then swaps in a drawable showing that thumbnail, or a
 * damaged-image picture when loading failed, with a group count badge. It then asks the map to
 * redraw.
 */
package com.teltario.ephoto.place.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.teltario.ephoto.R;
import com.teltario.ephoto.place.fragment.cache.BitmapWorkerTask;
import com.teltario.ephoto.place.fragment.cache.LruCacheBitmap;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

public class ImageItemGroup extends OverlayItem implements BitmapWorkerTask.BitmapLoaderCallbacks {
    
    private final ImageItem mCoverItem;
    private final ArrayList<ImageItem> mGroupList = new ArrayList<ImageItem>();
    private final MapView mMapView;
    private final LruCacheBitmap mLruCache;
    /**
     * Square thumbnail edge in pixels, used for both the load size and the fallback bounds.
     */
    private final int mImageSize;

    public ImageItemGroup(ImageItem item, Drawable defaultMarker, MapView mapView, LruCacheBitmap lruCache) {
        super(item.getGeoPoint(), "", ""); 
        mCoverItem = item;
        mMapView = mapView;
        mLruCache = lruCache;
        mImageSize = mapView.getContext().getResources().getDimensionPixelSize(R.dimen.image_item_size) ;
        setMarker(defaultMarker);
        mGroupList.add(mCoverItem);
    }

    protected void addImageItem(ImageItem item) {
        mGroupList.add(item);
    }

    public int getGroupCount() {
        return mGroupList.size();
    }

    protected void onImageItemAddFinished() {
        
        // The badge count is read when the bitmap arrives, not when loading starts.
        BitmapWorkerTask.loadBitmap(getImageId(), this, BitmapWorkerTask.SizeType.CROP_EXICTLY, mImageSize, mImageSize, null, mLruCache);
    }

    /**
     * Ids come in insertion order, with the cover first.
     */
    public long[] getGroupIds(){
        int size = mGroupList.size();
        long[] images = new long[size];
        int i = 0;
        for(ImageItem item: mGroupList){
            images[i] = item.getImageId();
            i++;
        }
        return images;
    }

    public long getImageId() {
        return mCoverItem.getImageId();
    }

    @Override
    public Context getContext() {
        return mMapView.getContext();
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        Drawable networkDrawable = null;
        if(bitmap != null){
            // Tagging the bitmap with the screen density stops BitmapDrawable from rescaling it.
            bitmap.setDensity(getContext().getResources().getDisplayMetrics().densityDpi);
            networkDrawable = new ImageItemGroupDrawable(getContext(), bitmap, getGroupCount());
        } else {
            Drawable drawable = getContext().getResources().getDrawable(R.drawable.asus_damaged_image); 
            drawable.setBounds(0, 0, mImageSize, mImageSize);
            networkDrawable = new ImageItemGroupDrawable(getContext(), drawable, getGroupCount());
        }
       
        // boundCenterBottom anchors the marker's bottom center on the point, and postInvalidate
        // works from any thread.
        setMarker(ImageOverlay.boundCenterBottom(networkDrawable));
        mMapView.postInvalidate();
    }

}
