/* Stand-in for Google Maps Android API v2's com.google.android.gms.maps.model.BitmapDescriptorFactory (play-services host, not available here). */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor(image);
    }
}
