/*
 * Map overlay showing one marker per ImageItemGroup from a list supplied after construction, and
 * passing taps with their index and group to a listener. Each time the list is set, the focus
 * index is reset and populate() rebuilds the items through size() and createItem().
 */
package com.teltario.ephoto.place.fragment;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;

import java.util.List;

public class ImageOverlay extends ItemizedOverlay<ImageItemGroup> {
	
	protected interface ItemizedOverlayListener {
		void onItemTap(int position, ImageItemGroup item);
	}
	
	private static final String TAG =	"ImageOverlay";
	
	private List<ImageItemGroup> mImageItemGroupList;
	private final ItemizedOverlayListener mListener;
	
	public ImageOverlay(Drawable drawable, ItemizedOverlayListener listener) {
        // populate() runs here before any list is set, which size() reports as 0, so the overlay
        // starts empty.
        super(boundCenterBottom(drawable));
        mListener = listener;
        populate();
    }
	
	public void setImageItemGroupList(List<ImageItemGroup> list) {
		mImageItemGroupList = list;
		// An index focused in the old list may not exist in the new one, so it is cleared before
		// repopulating.
		this.setLastFocusedIndex(-1);
		populate();
	}

	@Override
	protected ImageItemGroup createItem(int i) {
		if (PlaceFragment.DEBUG_DETAIL) {
			Log.d(TAG, "createItem index = " + i);
		}
		return mImageItemGroupList.get(i);
	}
	
    @Override
    public int size() {
    	if (PlaceFragment.DEBUG_DETAIL) {
    		Log.d(TAG, "size = " + (mImageItemGroupList!=null?mImageItemGroupList.size():0));
    	}
        return (mImageItemGroupList!=null?mImageItemGroupList.size():0);
    }
    
    /**
     * Exposes the superclass's protected static helper to other classes; it anchors a marker's
     * bottom centre on its point.
     */
    public static Drawable boundCenterBottom(Drawable d) {
    	return ItemizedOverlay.boundCenterBottom(d);
    }
    
    @Override
    protected boolean onTap(int index) {
    	mListener.onItemTap(index, getItem(index));
    	// Returning true marks the tap as handled.
    	return true;
    }
    
    @Override
    public void draw(
    		Canvas canvas,
    		MapView mapView,
    		boolean shadow) {
    	// shadows are never drawn
    	super.draw(canvas, mapView, false);
    }
}
