package com.teltario.ephoto.ui;

import android.content.Context;

/**
 * A nine-patch drawn with the alpha of a fading StringFadeTexture shown for the same time.
 */
public class NinePatchFadeTexture extends NinePatchTexture {

    public NinePatchFadeTexture(Context context, int resId) {
        super(context, resId);
    }

    public void draw(GLCanvas canvas, int x, int y, int w, int h, long elapseTime) {
        canvas.drawTexture(this, x, y, w, h, FadeTiming.alphaAt(elapseTime));
    }
}
