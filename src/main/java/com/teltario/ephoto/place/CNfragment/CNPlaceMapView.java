/*
 * A Baidu MapView that listens to its own status changes, holds the zoom at or above a minimum set
 * in resources, and notifies registered listeners whenever the whole-number zoom level changes.
 * Its owner must register it as its own status listener through regMapStatusChangeListener for any
 * of this to run.
 */
package com.teltario.ephoto.place.CNfragment;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

import com.teltario.ephoto.R;
import com.baidu.mapapi.map.MKMapStatus;
import com.baidu.mapapi.map.MKMapStatusChangeListener;
import com.baidu.mapapi.map.MapView;

import java.util.ArrayList;
import java.util.List;

/**
 * Customized {@link MapView}.
 * 
 */

public class CNPlaceMapView extends MapView implements MKMapStatusChangeListener{
	
	/**
	 * Starting at -1 makes the first status change always dispatch, with -1 as the old level.
	 */
	private int mOldZoomLevel = -1;
	/**
	 * Replaced in the constructor by R.integer.config_minZoomLevel.
	 */
	private int mMinZoomLevel = 4;
	private List<ZoomLevelChangeListener> mZoomLevelChangeListenerList = new ArrayList<ZoomLevelChangeListener>();

	public interface ZoomLevelChangeListener {
		public void onZoomLevelChange(int oldZoomLevel, int newZoomLevel);
	}
	
	public CNPlaceMapView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		mMinZoomLevel = context.getResources().getInteger(R.integer.config_minZoomLevel);
	}

	@Override
	public void onMapStatusChange(MKMapStatus arg0) {
		// Truncated, so a zoom of 12.8 counts as 12 and movement within one whole level raises no
		// event.
		final int currentLevel = (int)getZoomLevel();
		
		if(currentLevel < mMinZoomLevel)
		{
			getController().setZoom(mMinZoomLevel);
		}
		if (currentLevel != mOldZoomLevel) {
			// Reads the zoom again after any clamp; listeners are called synchronously, in the
			// order they were registered.
			dispatchZoomLevelChanged(mOldZoomLevel, (int) getZoomLevel());
			mOldZoomLevel = (int) getZoomLevel();
		}
	}

	private void dispatchZoomLevelChanged(int oldZoomLevel, int newZoomLevel) {
		if (CNPlaceFragment.DEBUG_DETAIL) {
			Log.d("CNPlaceMapView", "dispatchZoomLevelChanged old=" + oldZoomLevel + ", new=" + newZoomLevel);
		}
		for (ZoomLevelChangeListener listener : mZoomLevelChangeListenerList) {
			listener.onZoomLevelChange(oldZoomLevel, newZoomLevel);
		}
		
		
	}

	public void addZoomLevelChangeListener(ZoomLevelChangeListener listener) {
		mZoomLevelChangeListenerList.add(listener);
	}

	public void removeZoomLevelChangeListener(ZoomLevelChangeListener listener) {
	    mZoomLevelChangeListenerList.remove(listener);
	}
}
