/*
 * Holds a process-wide Messenger and an access UUID string in static fields with plain setters and
 * getters. Both values stay null until they are set.
 */
package com.teltario.ephoto.util;

import android.os.Messenger;

public class DMCUtils {
    private static Messenger mDMCService = null;
    private static String mAccessDMSUUID = null;

    public static void setDMCService(Messenger service) {
        mDMCService = service;
    }

    public static Messenger getDMCService() {
        return mDMCService;
    }

    public static void setAccessDMSUUID(String value) {
        mAccessDMSUUID = value;
    }

    public static String getAccessDMSUUID() {
        return mAccessDMSUUID;
    }
}
