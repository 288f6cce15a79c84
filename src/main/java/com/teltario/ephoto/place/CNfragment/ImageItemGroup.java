/*
 * Groups image items under one map marker and produces that marker's bitmap. The constructor makes
 * the first item the cover, places the marker at the cover's geo point and puts the cover first in
 * the group list. addImageItem appends further items, and onImageItemAddFinished then starts an
 * asynchronous load of the cover's thumbnail, cropped to the map image size. When the load calls
 * back, onBitmapLoaded wraps the thumbnail, or a fallback resource, in an ImageItemGroupDrawable
 * that shows the group count. It flattens that drawable into mbitmap and posts this group to the
 * handler with message code 4.
 */
package com.teltario.ephoto.place.CNfragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import com.teltario.ephoto.R;
import com.teltario.ephoto.place.CNfragment.cache.BitmapWorkerTask;
import com.teltario.ephoto.place.CNfragment.cache.LruCacheBitmap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;

import java.util.ArrayList;

public class ImageItemGroup extends OverlayItem implements BitmapWorkerTask.BitmapLoaderCallbacks{
	
	/**
	 * Holds the cover at index 0, then the added items in insertion order; getGroupIds and
	 * getGroupCount both read this list.
	 */
	private final ArrayList<ImageItem> mGroupList = new ArrayList<ImageItem>();
	private final ImageItem mCoverItem;
	private final MapView mMapView;
	private final LruCacheBitmap mLruCache;
	private final int mImageWidth;
	private final int mImageHeight;
	private Bitmap mbitmap;
	private Handler mHandler;
	
	public ImageItemGroup(ImageItem item, Drawable defaultMarker, MapView mapView, LruCacheBitmap lruCache, Handler handler) {
		// The overlay item takes the cover's geo point, with an empty title and snippet.
		super(item.getGeoPoint(), "", "");

		mCoverItem = item;
		mMapView = mapView;
		mLruCache = lruCache;
		// Pixel sizes come from dimension resources and are used both for the thumbnail crop and
		// for the fallback drawable's bounds.
		mImageWidth = mapView.getContext().getResources().getDimensionPixelSize(R.dimen.mapImageWidth);
		mImageHeight = mapView.getContext().getResources().getDimensionPixelSize(R.dimen.mapImageHeight);
		mGroupList.add(mCoverItem);

		mHandler = handler;
	}
	
	protected void addImageItem(ImageItem item) {
		mGroupList.add(item);
	}
	public Bitmap getBitmap()
	{
		return mbitmap;
	}
	
	public int getGroupCount() {
		return mGroupList.size();
	}
	
	/**
	 * The count drawn on the marker is read only when the bitmap arrives in onBitmapLoaded, so
	 * items should be added before this starts the load.
	 */
	protected void onImageItemAddFinished() {
		BitmapWorkerTask.loadBitmap(getImageId(), this, BitmapWorkerTask.SizeType.CROP_EXICTLY, mImageWidth,
				mImageHeight, null, mLruCache);
	}

	/**
	 * Returns ids in list order, cover first; for example, cover 7 followed by items 9 and 12
	 * gives {7, 9, 12}.
	 */
	public long[] getGroupIds() {
		int size = mGroupList.size();
		long[] images = new long[size];
		int i = 0;
		for (ImageItem item:mGroupList) {
			images[i++] = item.getImageId();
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
		Drawable drawable =null;
		
		if(bitmap!=null){
			// Giving the bitmap the screen's density keeps the BitmapDrawable built from it from
			// rescaling the thumbnail when its intrinsic size is read.
			bitmap.setDensity(getContext().getResources().getDisplayMetrics().densityDpi);
			drawable = new ImageItemGroupDrawable(getContext(), bitmap, getGroupCount());
		}
		else {
			// Fallback image when the thumbnail could not be loaded
			drawable = getContext().getResources().getDrawable(2130837625); 
			// The resource drawable is sized to the thumbnail dimensions; ImageItemGroupDrawable
			// keeps bounds that are already set and only fills in zero-width ones.
			drawable.setBounds(0, 0, mImageWidth, mImageHeight);
			drawable = new ImageItemGroupDrawable(getContext(), drawable, getGroupCount());
		}
		
		// ImageItemGroupDrawable is not a BitmapDrawable, so it is rendered onto a new bitmap at
		// its intrinsic size, which is the background's size.
		mbitmap=drawableToBitmap(drawable);
		Message msg  = mHandler.obtainMessage(4);
		// The receiving handler gets this group in msg.obj with what equal to 4.
		msg.obj = this;
		msg.sendToTarget();

	}
    /**
     * A BitmapDrawable's own bitmap is returned directly. Any other drawable is drawn onto a new
     * ARGB_8888 bitmap of its intrinsic size, with its bounds reset to fill that bitmap. A
     * drawable with no intrinsic size (-1) makes createBitmap throw.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap ;
        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }
        return bitmap;
    }
		
}
