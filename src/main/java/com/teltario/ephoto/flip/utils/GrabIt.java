// Takes a snapshot of a view into an ARGB_8888 bitmap (the flip animates these pictures).
package com.teltario.ephoto.flip.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

public class GrabIt {

    private GrabIt() {
    }

    public static Bitmap takeViewShotARGB8888(View view) {
        int width = Math.max(1, view.getWidth());
        int height = Math.max(1, view.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.translate(-view.getScrollX(), -view.getScrollY());
        view.draw(canvas);
        return bitmap;
    }
}
