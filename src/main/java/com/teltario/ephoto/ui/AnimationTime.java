package com.teltario.ephoto.ui;

import android.os.SystemClock;

/**
 * The time of the frame being drawn: GLRootView updates it once per frame, so every animation in
 * the frame reads the same value.
 */
public class AnimationTime {

    private static volatile long sTime;

    public static void update() {
        sTime = SystemClock.uptimeMillis();
    }

    public static long get() {
        return sTime;
    }
}
