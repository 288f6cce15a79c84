// Stand-in for Google Maps API v1 (com.google.android.maps), which is a device add-on that can't be
// had: one marker of an ItemizedOverlay.
package com.google.android.maps;

import android.graphics.drawable.Drawable;

public class OverlayItem {
    protected GeoPoint mPoint;
    protected Drawable mMarker;

    /** The title and snippet are shown nowhere here. */
    public OverlayItem(GeoPoint point, String title, String snippet) {
        mPoint = point;
    }

    public GeoPoint getPoint() {
        return mPoint;
    }

    /** The marker must have its bounds set, relative to the item's point. */
    public void setMarker(Drawable marker) {
        mMarker = marker;
    }

    /** Null when the overlay's default marker is to be used. */
    public Drawable getMarker(int stateBitset) {
        return mMarker;
    }
}
