/* Stand-in for the Baidu map SDK's com.baidu.mapapi.map.Projection (vendor SDK, not available here): spherical Mercator between GeoPoint and view pixels at the view's zoom. */
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class Projection {
    private final MapView mMapView;

    Projection(MapView mapView) {
        mMapView = mapView;
    }

    /** World size in pixels at a zoom: 256 px tiles, doubling per level. */
    static double worldSize(float zoom) {
        return 256.0 * Math.pow(2.0, zoom);
    }

    static double worldX(double longitude, float zoom) {
        return (longitude + 180.0) / 360.0 * worldSize(zoom);
    }

    static double worldY(double latitude, float zoom) {
        double lat = Math.max(-85.05112878, Math.min(85.05112878, latitude));
        double sin = Math.sin(Math.toRadians(lat));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize(zoom);
    }

    public Point toPixels(GeoPoint gp, Point out) {
        float zoom = mMapView.getZoomLevel();
        GeoPoint c = mMapView.getMapCenter();
        double x = worldX(gp.getLongitudeE6() / 1E6, zoom) - worldX(c.getLongitudeE6() / 1E6, zoom);
        double y = worldY(gp.getLatitudeE6() / 1E6, zoom) - worldY(c.getLatitudeE6() / 1E6, zoom);
        if (out == null) out = new Point();
        out.x = (int) Math.round(x + mMapView.viewWidth() / 2.0);
        out.y = (int) Math.round(y + mMapView.viewHeight() / 2.0);
        return out;
    }

    public GeoPoint fromPixels(int x, int y) {
        float zoom = mMapView.getZoomLevel();
        GeoPoint c = mMapView.getMapCenter();
        double size = worldSize(zoom);
        double wx = worldX(c.getLongitudeE6() / 1E6, zoom) + x - mMapView.viewWidth() / 2.0;
        double wy = worldY(c.getLatitudeE6() / 1E6, zoom) + y - mMapView.viewHeight() / 2.0;
        double lon = wx / size * 360.0 - 180.0;
        double n = Math.PI - 2 * Math.PI * wy / size;
        double lat = Math.toDegrees(Math.atan(Math.sinh(n)));
        return new GeoPoint((int) Math.round(lat * 1E6), (int) Math.round(lon * 1E6));
    }
}
