/* Stand-in for Google Maps Android API v2's com.google.android.gms.maps.model.Marker (play-services host, not available here): a marker on the map. */
package com.google.android.gms.maps.model;

public final class Marker {
    private final MarkerOptions mOptions;
    private final Runnable mOnRemove;
    private boolean mRemoved;

    /** Made by GoogleMap.addMarker; onRemove takes it off the map. */
    public Marker(MarkerOptions options, Runnable onRemove) {
        mOptions = options;
        mOnRemove = onRemove;
    }

    public LatLng getPosition() {
        return mOptions.getPosition();
    }

    public BitmapDescriptor getIcon() {
        return mOptions.getIcon();
    }

    public void remove() {
        if (!mRemoved) {
            mRemoved = true;
            if (mOnRemove != null) mOnRemove.run();
        }
    }
}
