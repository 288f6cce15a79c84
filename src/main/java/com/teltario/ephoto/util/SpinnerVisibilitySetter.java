/*
 * Hands out one setter per Activity from a static WeakHashMap, so an entry goes away once its
 * activity is garbage-collected, and recycle drops every entry. setSpinnerVisibility forwards to
 * Activity.setProgressBarIndeterminateVisibility, which shows a spinner only if the activity
 * requested the indeterminate-progress window feature.
 */
package com.teltario.ephoto.util;

import android.app.Activity;

import java.util.WeakHashMap;

/**
 * Shows or hides an activity's indeterminate progress spinner in its action bar; one setter per
 * activity, kept until recycle().
 */
public class SpinnerVisibilitySetter {
    private static final WeakHashMap<Activity, SpinnerVisibilitySetter> sInstanceMap =
            new WeakHashMap<Activity, SpinnerVisibilitySetter>();

    private final Activity mActivity;

    private SpinnerVisibilitySetter(Activity activity) {
        mActivity = activity;
    }

    public static SpinnerVisibilitySetter getInstance(Activity activity) {
        synchronized (sInstanceMap) {
            SpinnerVisibilitySetter setter = sInstanceMap.get(activity);
            if (setter == null) {
                setter = new SpinnerVisibilitySetter(activity);
                sInstanceMap.put(activity, setter);
            }
            return setter;
        }
    }

    public static void recycle() {
        synchronized (sInstanceMap) {
            sInstanceMap.clear();
        }
    }

    public void setSpinnerVisibility(boolean visible) {
        mActivity.setProgressBarIndeterminateVisibility(visible);
    }
}
