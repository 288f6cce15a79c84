/* Stand-in for Google Maps Android API v2's com.google.android.gms.maps.UiSettings (play-services host, not available here). */
package com.google.android.gms.maps;

public final class UiSettings {
    /** There are no zoom controls here. */
    public void setZoomControlsEnabled(boolean enabled) {
    }
}
