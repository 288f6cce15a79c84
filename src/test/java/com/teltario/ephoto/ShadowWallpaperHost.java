// Robolectric host shadow: Robolectric's own wallpaper shadow needs android.app.wallpaper.WallpaperDescription, which
// SDK 35 lacks, so every use of the WallpaperManager throws. This one keeps the wallpaper set for the home and lock
// screens and asks for a wallpaper of the display's size, as a launcher that does not scroll it does.
package com.teltario.ephoto;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.Rect;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(WallpaperManager.class)
public class ShadowWallpaperHost {
    private static Bitmap sHome;
    private static Bitmap sLock;

    @Resetter
    public static void reset() {
        sHome = null;
        sLock = null;
    }

    @Implementation
    protected int getDesiredMinimumWidth() {
        return RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels;
    }

    @Implementation
    protected int getDesiredMinimumHeight() {
        return RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().heightPixels;
    }

    @Implementation
    protected int setBitmap(Bitmap bitmap, Rect visibleCropHint, boolean allowBackup, int which) {
        if ((which & WallpaperManager.FLAG_SYSTEM) != 0) sHome = bitmap;
        if ((which & WallpaperManager.FLAG_LOCK) != 0) sLock = bitmap;
        return 1;
    }

    @Implementation
    protected Bitmap getBitmap(boolean hardware, int which) {
        return which == WallpaperManager.FLAG_LOCK ? sLock : sHome;
    }
}
