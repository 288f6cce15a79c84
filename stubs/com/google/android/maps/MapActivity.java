// Stand-in for Google Maps API v1 (com.google.android.maps), which is a device add-on that can't be
// had: the Activity base that hosts a MapView.
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {
    protected abstract boolean isRouteDisplayed();
}
