/* Stand-in for the Baidu map SDK's com.baidu.mapapi.BMapManager (vendor SDK, not available here): the engine an app starts before showing a MapView. */
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {
    public BMapManager(Context context) {
    }

    /** Starts the engine; there is no key check or network here, so the listener hears nothing. */
    public boolean init(MKGeneralListener listener) {
        return true;
    }
}
