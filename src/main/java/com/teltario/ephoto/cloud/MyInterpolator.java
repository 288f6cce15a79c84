// Slide-up curve of the comment panel: fast start, gentle stop.
package com.teltario.ephoto.cloud;

import android.view.animation.Interpolator;

public class MyInterpolator implements Interpolator {
    @Override
    public float getInterpolation(float input) {
        float t = 1.0f - input;
        return 1.0f - t * t * t;
    }
}
