/*
 * Location overlay that adds itself to the map, takes the first reported fix and draws its own
 * current-location image there. On a fix it stops further updates, moves itself to the top of the
 * overlay list, redraws and pans the map, and zooms in if the map is far out. The position can
 * also be read or set from outside; draw and onLocationChanged share this object's lock.
 */
package com.teltario.ephoto.place.fragment;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.util.Log;

import com.teltario.ephoto.R;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.Overlay;

import java.util.List;

public class MyLocation extends MyLocationOverlay {
	private static final String TAG = "MyLocation";
	
	private GeoPoint mCurrentLocation;
	private final Drawable mCurrentLocationDrawable;
	private final MapView mMapView;
	private Point mPoint = new Point();
	
	public MyLocation(Context context, MapView mapView) {
		super(context, mapView);
		
		mMapView = mapView;
		
		mCurrentLocationDrawable = context.getResources().getDrawable(R.drawable.asus_place_current_location);
		// Bounds run from minus half the width to half the width and from minus the height to 0,
		// so after translating to the location pixel the bottom centre sits on it; a 40x60 image
		// gets (-20, -60, 20, 0).
		mCurrentLocationDrawable.setBounds(
    			-1 * (mCurrentLocationDrawable.getIntrinsicWidth() / 2), -1 * mCurrentLocationDrawable.getIntrinsicHeight(),
    			mCurrentLocationDrawable.getIntrinsicWidth() / 2, 0);
		// Registers itself, so constructing this object is enough to place it on the map.
		mapView.getOverlays().add(this);
	}
	
	@Override
	public synchronized boolean draw(Canvas canvas, MapView mapview, boolean shadow, long when) {
		// The superclass draws first and the custom image goes on top; mPoint is reused so no
		// Point is allocated per frame.
		boolean value = super.draw(canvas, mapview, shadow, when);
		
		if (mCurrentLocation != null) {
			mapview.getProjection().toPixels(mCurrentLocation, mPoint);
			canvas.save();
			canvas.translate(mPoint.x, mPoint.y);
			mCurrentLocationDrawable.draw(canvas);
			canvas.restore();
		}

		
		return value;
	}
	
    @Override
	public synchronized void onLocationChanged(Location location) {
		// Disabling updates on the first fix makes this a one-shot locate; location must be
		// enabled again for another fix.
		disableMyLocation();
		mCurrentLocation =
    			new GeoPoint((int) (location.getLatitude() * 1E6),
    					(int) (location.getLongitude() * 1E6));
    	if (PlaceFragment.DEBUG) {
    		Log.d(TAG, "onLocationChanged " + mCurrentLocation.toString());
    	}
    	// move this overlay to the top of the overlay stack
    	List<Overlay> overlays = mMapView.getOverlays();
    	overlays.remove(this);
    	overlays.add(this);
		mMapView.postInvalidate();
		mMapView.getController().animateTo(mCurrentLocation);
        // Zoom levels below 7 jump to 10: 5 becomes 10, while 8 is left as it is.
        if (mMapView.getZoomLevel() < 7) {
            mMapView.getController().setZoom(10);
        }
	}
    
    public GeoPoint getMyCurrentLocation() {
     	return mCurrentLocation;
    }
    
    /**
     * Setting null hides the image, since draw skips it; postInvalidate allows calls from any
     * thread.
     */
    public void setMyCurrentLocation(GeoPoint gp) {
    	mCurrentLocation = gp;
    	mMapView.postInvalidate();
    }
}
