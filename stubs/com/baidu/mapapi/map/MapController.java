/* Stand-in for the Baidu map SDK's com.baidu.mapapi.map.MapController (vendor SDK, not available here): moves and zooms its MapView at once (no animation). */
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapController {
    private final MapView mMapView;

    MapController(MapView mapView) {
        mMapView = mapView;
    }

    public float setZoom(float zoom) {
        mMapView.moveTo(mMapView.getMapCenter(), zoom);
        return mMapView.getZoomLevel();
    }

    public void setCenter(GeoPoint point) {
        mMapView.moveTo(point, mMapView.getZoomLevel());
    }

    public void animateTo(GeoPoint point) {
        setCenter(point);
    }

    /** Takes the largest whole zoom at which the spans (microdegrees) fit in the view. */
    public void zoomToSpan(int latSpanE6, int lonSpanE6) {
        GeoPoint c = mMapView.getMapCenter();
        double lat = c.getLatitudeE6() / 1E6;
        float zoom = mMapView.getMaxZoomLevel();
        for (; zoom > mMapView.getMinZoomLevel(); zoom--) {
            double w = Projection.worldX(lonSpanE6 / 1E6, zoom) - Projection.worldX(0, zoom);
            double h = Math.abs(Projection.worldY(lat + latSpanE6 / 2E6, zoom)
                    - Projection.worldY(lat - latSpanE6 / 2E6, zoom));
            if (w <= mMapView.viewWidth() && h <= mMapView.viewHeight()) break;
        }
        setZoom(zoom);
    }
}
