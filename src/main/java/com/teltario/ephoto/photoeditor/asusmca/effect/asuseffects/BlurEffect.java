/*
 * Blurs pixels with AsusFilter, taking the radius from the image size and mScale through
 * AsusFilter.blurRadius. process blurs the whole image. apply instead reads the input texture's
 * photo as a bitmap through a Frame, blurs only the given rectangle with toBlurscale, and writes
 * the result into the output photo, all between beginGLEffect and endGLEffect.
 */
package com.teltario.ephoto.photoeditor.asusmca.effect.asuseffects;

import android.graphics.Bitmap;

import com.teltario.ephoto.photoeditor.asusmca.effect.EffectContext;
import com.teltario.ephoto.photoeditor.asusmca.filterfw.core.Frame;

/**
 * Blur: the whole image, or a rectangle of it with the region apply; "scale" (0 to 1) sets the
 * radius.
 */
public class BlurEffect extends AsusPixelEffect {

    public BlurEffect(EffectContext context, String name) {
        super(context, name);
    }

    @Override
    protected int[] process(int[] pixels, int w, int h) {
        return new AsusFilter().blurringFilter(pixels, w, h, AsusFilter.blurRadius(w, h, mScale));
    }

    @Override
    public void apply(int inputTexId, int width, int height, int outputTexId, int x, int y,
            int blurWidth, int blurHeight) {
        beginGLEffect();
        Frame inputFrame = frameFromTexture(inputTexId, width, height);
        Frame outputFrame = frameFromTexture(outputTexId, width, height);
        Bitmap bmp = inputFrame.getBitmap();
        Bitmap finalBmp = new AsusFilter().toBlurscale(bmp, x, y, blurWidth, blurHeight,
                AsusFilter.blurRadius(width, height, mScale));
        bmp.recycle();

        // Frames start read-only, and setBitmap throws until this is cleared.
        outputFrame.setReadOnly(false);
        outputFrame.setBitmap(finalBmp);
        inputFrame.release();
        outputFrame.release();
        finalBmp.recycle();
        endGLEffect();
    }
}
