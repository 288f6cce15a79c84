// File helpers for the file dialogs and the media-store updates: canonical paths, sizes as text.
package com.teltario.ephoto.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

public class FileUtility {
    private static final String TAG = "FileUtility";
    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    // The canonical path, or the absolute path when it cannot be resolved.
    public static String getCanonicalPath(File file) {
        if (file == null) return null;
        try {
            return file.getCanonicalPath();
        } catch (IOException e) {
            Log.w(TAG, "getCanonicalPath failed: " + file, e);
            return file.getAbsolutePath();
        }
    }

    // Whether the media scanner looks at this path: inside external storage and not in a hidden
    // folder.
    public static boolean isPathInScanDirectories(File file) {
        String path = getCanonicalPath(file);
        String root = getCanonicalPath(Environment.getExternalStorageDirectory());
        if (path == null || root == null) return false;
        if (!path.equals(root) && !path.startsWith(root + "/")) return false;
        for (String segment : path.substring(root.length()).split("/")) {
            if (segment.startsWith(".")) return false;
        }
        return true;
    }

    // E.g. 1536 bytes with 1 decimal gives "1.5 KB".
    public static String bytes2String(Context context, double bytes, int decimals) {
        double value = bytes;
        int unit = 0;
        while (value >= 1024 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        if (unit == 0) return (long) bytes + " " + UNITS[0];
        return String.format(Locale.getDefault(), "%." + Math.max(0, decimals) + "f %s",
                value, UNITS[unit]);
    }
}
