/* Stand-in for the Baidu map SDK's com.baidu.mapapi.BMapManager (vendor SDK, not available here): the engine an app starts before showing a MapView. */
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {
    private final Context mContext;
    private MKGeneralListener mListener;
    private boolean mStarted;

    public BMapManager(Context context) {
        mContext = context;
    }

    /** Starts the engine; there is no key check or network here, so the listener hears nothing. */
    public boolean init(MKGeneralListener listener) {
        mListener = listener;
        mStarted = true;
        return true;
    }

    public boolean start() {
        mStarted = true;
        return true;
    }

    public boolean stop() {
        mStarted = false;
        return true;
    }

    public void destroy() {
        mStarted = false;
        mListener = null;
    }

    public boolean isStarted() {
        return mStarted;
    }

    public Context getContext() {
        return mContext;
    }
}
