// Stand-in for Google Maps API v1 (com.google.android.maps), which is a device add-on that can't be
// had: moves and zooms its MapView (moves are immediate, not animated).
package com.google.android.maps;

public class MapController {
    private final MapView mMapView;

    MapController(MapView mapView) {
        mMapView = mapView;
    }

    public void animateTo(GeoPoint point) {
        mMapView.setCenter(point);
    }

    /** Returns the zoom level set, clamped to 1..getMaxZoomLevel(). */
    public int setZoom(int zoomLevel) {
        return mMapView.setZoom(zoomLevel);
    }

    /** Zooms to the closest level where the spans (E6) fit in the view. */
    public void zoomToSpan(int latSpanE6, int lonSpanE6) {
        mMapView.zoomToSpan(latSpanE6, lonSpanE6);
    }
}
