// Where sharing records its history; holds the application context it works in.
package com.teltario.ephoto.util;

import android.content.Context;

public class ShareHistory {
    private Context mContext;

    public void setContext(Context context) {
        mContext = context;
    }
}
