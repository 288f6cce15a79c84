package com.teltario.ephoto.photoeditor.asusmca.effect;

import android.graphics.Bitmap;

import com.teltario.ephoto.photoeditor.asusmca.filterfw.core.Filter;
import com.teltario.ephoto.photoeditor.asusmca.filterfw.core.Frame;

/**
 * An effect made of one filter: parameters go to the filter's inputs, and apply runs the filter
 * on the input frame's pixels and writes them to the output frame.
 */
public class SingleFilterEffect extends FilterEffect {

    protected Filter mFilter;

    public SingleFilterEffect(EffectContext context, String name, Filter filter,
            String inputName, String outputName) {
        super(context, name);
        mFilter = filter;
    }

    // For effects that compute the pixels themselves in process.
    protected SingleFilterEffect(EffectContext context, String name) {
        super(context, name);
    }

    protected int[] process(int[] pixels, int w, int h) {
        return mFilter.process(pixels, w, h);
    }

    @Override
    public void setParameter(String parameterKey, Object value) {
        mFilter.setInputValue(parameterKey, value);
    }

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
    public void release() {
    }
}
