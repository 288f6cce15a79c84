// Stands in for the pen device library (com.teltario.pen): this host has no stylus, so the
// feature checks say no and the stylus icon call does nothing.
package com.teltario.pen;

import android.content.Context;
import android.view.View;

public class PenLibrary {

    public static boolean hasPenFeature(Context context) {
        return false;
    }

    public static boolean supportPenVersion(int version) {
        return false;
    }

    public static void setStylusIcon(View view, int iconType) {
    }
}
