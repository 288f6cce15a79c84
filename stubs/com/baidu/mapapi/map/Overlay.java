/* Stand-in for the Baidu map SDK's com.baidu.mapapi.map.Overlay (vendor SDK, not available here): something a MapView draws over its map. */
package com.baidu.mapapi.map;

import android.graphics.Canvas;

public class Overlay {
    /** Draws this overlay with the view's projection. */
    protected void draw(Canvas canvas, MapView mapView) {
    }

    /** A tap at view pixel (x, y); true when this overlay took it. */
    protected boolean onTap(int x, int y, MapView mapView) {
        return false;
    }
}
