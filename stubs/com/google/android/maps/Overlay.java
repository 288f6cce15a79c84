// Stand-in for Google Maps API v1 (com.google.android.maps), which is a device add-on that can't be
// had: something drawn on a MapView over the map, told of taps on the map.
package com.google.android.maps;

import android.graphics.Canvas;

public abstract class Overlay {

    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
    }

    /** Returns true when it wants to be drawn again soon. */
    public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) {
        draw(canvas, mapView, shadow);
        return false;
    }

    /** Returns true when the tap was handled; the overlays on top are asked first. */
    public boolean onTap(GeoPoint p, MapView mapView) {
        return false;
    }
}
