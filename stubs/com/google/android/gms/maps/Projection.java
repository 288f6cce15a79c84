/* Stand-in for Google Maps Android API v2's com.google.android.gms.maps.Projection (play-services host, not available here): spherical Mercator between LatLng and view pixels for the camera. */
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class Projection {
    private final CameraPosition mCamera;
    private final int mWidth;
    private final int mHeight;

    Projection(CameraPosition camera, int width, int height) {
        mCamera = camera;
        mWidth = width;
        mHeight = height;
    }

    /** World size in pixels at a zoom: 256 px at zoom 0, doubling per level. */
    public static double worldSize(float zoom) {
        return 256.0 * Math.pow(2.0, zoom);
    }

    /** World pixel x of a longitude at a zoom. */
    public static double worldX(double longitude, float zoom) {
        return (longitude + 180.0) / 360.0 * worldSize(zoom);
    }

    /** World pixel y of a latitude at a zoom (north up). */
    public static double worldY(double latitude, float zoom) {
        double lat = Math.max(-85.05112878, Math.min(85.05112878, latitude));
        double sin = Math.sin(Math.toRadians(lat));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize(zoom);
    }

    public Point toScreenLocation(LatLng location) {
        float zoom = mCamera.zoom;
        double x = worldX(location.longitude, zoom) - worldX(mCamera.target.longitude, zoom);
        double y = worldY(location.latitude, zoom) - worldY(mCamera.target.latitude, zoom);
        return new Point((int) Math.round(x + mWidth / 2.0), (int) Math.round(y + mHeight / 2.0));
    }
}
