// Stands in for the Google Analytics SDK's dispatcher, a service not rebuilt here: it records
// nothing remotely, so there is nothing to dispatch.
package com.google.analytics.tracking.android;

public class GAServiceManager {

    private static final GAServiceManager sInstance = new GAServiceManager();

    public static GAServiceManager getInstance() {
        return sInstance;
    }

    public void setDispatchPeriod(int seconds) {
    }
}
