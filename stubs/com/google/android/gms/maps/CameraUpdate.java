/* Stand-in for Google Maps Android API v2's com.google.android.gms.maps.CameraUpdate (play-services host, not available here): a camera move, applied by GoogleMap. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    final LatLngBounds mBounds;
    final int mPadding;

    /** Null bounds keep the camera. */
    CameraUpdate(LatLngBounds bounds, int padding) {
        mBounds = bounds;
        mPadding = padding;
    }
}
