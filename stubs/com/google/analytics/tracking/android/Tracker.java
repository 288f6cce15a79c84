// Stands in for the Google Analytics SDK's tracker, a service not rebuilt here: it records
// nothing remotely; hits are only logged.
package com.google.analytics.tracking.android;

import android.util.Log;

public class Tracker {

    private static final String TAG = "GAStandIn";

    private final String mTrackingId;

    Tracker(String trackingId) {
        mTrackingId = trackingId;
    }

    public void sendEvent(String category, String action, String label, Long value) {
        Log.v(TAG, mTrackingId + " event " + category + "/" + action + "/" + label + "/" + value);
    }

    public void sendView(String screenName) {
        Log.v(TAG, mTrackingId + " view " + screenName);
    }

    public void setCustomDimension(int index, String value) {
    }

    public void setStartSession(boolean start) {
    }
}
