// Stand-in for Google Maps API v1 (com.google.android.maps), which is a device add-on that can't be
// had: an overlay that asks the LocationManager for the user's position while enabled.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

public class MyLocationOverlay extends Overlay implements LocationListener {
    private final LocationManager mLocationManager;
    private final MapView mMapView;
    private boolean mEnabled;

    public MyLocationOverlay(Context context, MapView mapView) {
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        mMapView = mapView;
    }

    /** Returns false when no location provider is enabled (or allowed). */
    public synchronized boolean enableMyLocation() {
        boolean enabled = false;
        if (mLocationManager != null) {
            for (String provider : new String[] {
                    LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
                try {
                    if (mLocationManager.isProviderEnabled(provider)) {
                        mLocationManager.requestLocationUpdates(provider, 0, 0, this,
                                Looper.getMainLooper());
                        enabled = true;
                    }
                } catch (SecurityException e) {
                } catch (IllegalArgumentException e) {
                }
            }
        }
        mEnabled = enabled;
        return enabled;
    }

    public synchronized void disableMyLocation() {
        if (mLocationManager != null) {
            mLocationManager.removeUpdates(this);
        }
        mEnabled = false;
    }

    public synchronized boolean isMyLocationEnabled() {
        return mEnabled;
    }

    @Override
    public synchronized boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) {
        // This stub draws nothing and asks for no redraw, unlike Google Maps' MyLocationOverlay,
        // which draws a marker at the last known fix.
        return false;
    }

    @Override
    public synchronized void onLocationChanged(Location location) {
        // This stub drops the fix, while the Google Maps overlay keeps it for getMyLocation().
        mMapView.postInvalidate();
    }
}
