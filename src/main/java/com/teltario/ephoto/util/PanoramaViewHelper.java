/*
 * Every method has an empty body, so constructing it and calling showPanorama have no effect.
 */
package com.teltario.ephoto.util;

import android.app.Activity;
import android.net.Uri;

public class PanoramaViewHelper {
    public PanoramaViewHelper(Activity activity) {}

    public void onCreate() {}

    public void onStart() {}

    public void onStop() {}

    public void showPanorama(Uri uri) {}
}
