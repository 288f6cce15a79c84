/*
 * Map overlay that shows ImageItemGroup markers and reports each tap to a listener, passing the
 * tapped index and its group.
 */
package com.teltario.ephoto.place.CNfragment;

import android.graphics.drawable.Drawable;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;

import java.util.List;

public class ImageOverlay extends ItemizedOverlay<ImageItemGroup> {	

	private List<ImageItemGroup> mImageItemGroupList;
	private final ItemizedOverlayListener mListener;
	
	protected static interface ItemizedOverlayListener {
		public void onItemTap(int index, ImageItemGroup group);
	}
	
	
	public ImageOverlay(Drawable defaultMarker, MapView mapView, ItemizedOverlayListener listener) {
		super(defaultMarker,mapView);
		mListener = listener;
	}
	
	/**
	 * Replaces every marker with the given groups, in list order. The method is synchronized, so
	 * two replacements cannot interleave their removeAll and addItem calls.
	 */
	public synchronized void setImageItemGroupList(List<ImageItemGroup> imageItemGroupList) {
		mImageItemGroupList = imageItemGroupList;
		removeAll();

		for( int i=0 ;i < mImageItemGroupList.size() ; i++ )
		{
			addItem(mImageItemGroupList.get(i));
			ImageItemGroup igp=mImageItemGroupList.get(i);
			if (igp.getBitmap() != null && !igp.getBitmap().isRecycled()) {
				igp.getBitmap().recycle();
			}
		}
	}
	
	
	@Override
	protected boolean onTap(int index) {
		super.onTap(index);
		mListener.onItemTap(index, getItem(index));
		return true;
	}
	
	/**
	 * Clears the caller's list object itself, since this overlay holds that same reference rather
	 * than its own list.
	 */
	public void Destroy() {
		if (mImageItemGroupList != null) {
			mImageItemGroupList.clear();
		}
	}
	
}
