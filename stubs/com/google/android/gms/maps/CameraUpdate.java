/* Stand-in for Google Maps Android API v2's com.google.android.gms.maps.CameraUpdate (play-services host, not available here): a camera move, applied by GoogleMap. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    final LatLng mTarget;
    final float mZoom;
    final float mZoomBy;
    final LatLngBounds mBounds;
    final int mPadding;

    /** zoom < 0 keeps the zoom; bounds, when given, wins over target and zoom. */
    CameraUpdate(LatLng target, float zoom, float zoomBy, LatLngBounds bounds, int padding) {
        mTarget = target;
        mZoom = zoom;
        mZoomBy = zoomBy;
        mBounds = bounds;
        mPadding = padding;
    }
}
