// Reads Android system properties (android.os.SystemProperties); "" or the default when unset.
package com.teltario.ephoto.util;

import android.os.SystemProperties;

public class AsusSystemProperties {
    public static String get(String key) {
        return get(key, "");
    }

    public static String get(String key, String def) {
        try {
            return SystemProperties.get(key, def);
        } catch (Throwable t) {
            Log.w("AsusSystemProperties", "cannot read " + key, t);
            return def;
        }
    }
}
