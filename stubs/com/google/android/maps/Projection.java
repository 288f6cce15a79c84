// Stand-in for Google Maps API v1 (com.google.android.maps), which is a device add-on that can't be
// had: converts between map positions and the map view's pixels.
package com.google.android.maps;

import android.graphics.Point;

public interface Projection {
    Point toPixels(GeoPoint in, Point out);

    GeoPoint fromPixels(int x, int y);
}
