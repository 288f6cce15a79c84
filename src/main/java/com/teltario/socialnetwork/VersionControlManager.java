// The protocol versions of the social network client; a server must be at least as new as the client.
package com.teltario.socialnetwork;

import android.util.SparseArray;

import com.teltario.socialnetwork.model.Version;

public class VersionControlManager {
    public static final SparseArray<Version> VERSION_MAP = new SparseArray<Version>();

    static {
        VERSION_MAP.put(1, new Version(1, "1.0"));
        VERSION_MAP.put(2, new Version(2, "1.1"));
        VERSION_MAP.put(3, new Version(3, "1.2"));
        VERSION_MAP.put(4, new Version(4, "1.3"));
    }

    public static boolean isVersionCompatible(int clientVersionCode, int serverVersionCode) {
        return serverVersionCode >= clientVersionCode;
    }
}
