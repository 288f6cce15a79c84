package com.teltario.ephoto.photoeditor.asusmca.effect.asuseffects;

import android.graphics.Bitmap;

import com.teltario.ephoto.photoeditor.asusmca.effect.EffectContext;
import com.teltario.ephoto.photoeditor.asusmca.effect.FilterEffect;
import com.teltario.ephoto.photoeditor.asusmca.filterfw.core.Frame;

/**
 * Base of the effects that turn the input frame's pixels into the output frame's pixels in one
 * step; a "scale" parameter (0 to 1) is kept for those that take one.
 */
public abstract class AsusPixelEffect extends FilterEffect {

    protected float mScale = 0.5f;

    protected AsusPixelEffect(EffectContext context, String name) {
        super(context, name);
    }

    /**
     * Returns the output pixels for the w by h input pixels.
     */
    protected abstract int[] process(int[] pixels, int w, int h);

    @Override
    public void apply(int inputTexId, int width, int height, int outputTexId) {
        beginGLEffect();
        Frame inputFrame = frameFromTexture(inputTexId, width, height);
        Frame outputFrame = frameFromTexture(outputTexId, width, height);
        Bitmap bmp = inputFrame.getBitmap();
        int[] pixels = new int[width * height];
        bmp.getPixels(pixels, 0, width, 0, 0, width, height);
        bmp.recycle();

        int[] result = process(pixels, width, height);
        Bitmap finalBmp = Bitmap.createBitmap(result, width, height, Bitmap.Config.ARGB_8888);

        outputFrame.setReadOnly(false);
        outputFrame.setBitmap(finalBmp);
        inputFrame.release();
        outputFrame.release();
        finalBmp.recycle();
        endGLEffect();
    }

    @Override
    public void setParameter(String parameterKey, Object value) {
        if ("scale".equals(parameterKey)) {
            mScale = ((Number) value).floatValue();
        }
    }

    @Override
    public void release() {
    }
}
