/* Stand-in for Google Maps Android API v2's com.google.android.gms.maps.model.BitmapDescriptor (play-services host, not available here): a marker image. */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    private final Bitmap mBitmap;

    BitmapDescriptor(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    /** The image (null for the default marker); this stand-in's map draws it. */
    public Bitmap getBitmap() {
        return mBitmap;
    }
}
