/*
 * Turns a photo into a line image. The input frame's bitmap is copied to RGB_565, converted to
 * grayscale by AsusFilter and unpacked to a row-major array. The array passes through
 * blurringFilter and then edgeDetectFilter, and the result is packed into a new RGB_565 bitmap for
 * the output frame. Each bitmap is recycled as soon as the next stage no longer needs it, and
 * elapsed times are logged under the InkPerf tag.
 */
package com.teltario.ephoto.photoeditor.asusmca.effect.asuseffects;

import android.graphics.Bitmap;
import android.util.Log;

import com.teltario.ephoto.photoeditor.asusmca.effect.EffectContext;
import com.teltario.ephoto.photoeditor.asusmca.effect.FilterEffect;
import com.teltario.ephoto.photoeditor.asusmca.filterfw.core.Frame;

public class InkPaintingEffect extends FilterEffect {

    public InkPaintingEffect(EffectContext context, String name) {
        super(context, name);
    }

    @Override
    public void apply(int inputTexId, int width, int height, int outputTexId) {
        beginGLEffect();
        Frame InputFrame = frameFromTexture(inputTexId, width, height);
        Frame OutputFrame = frameFromTexture(outputTexId, width, height);
        Bitmap oribmp = InputFrame.getBitmap();
        Bitmap bmp = oribmp.copy(Bitmap.Config.RGB_565, true);
        oribmp.recycle();

        AsusFilter asusFilter = new AsusFilter();

        long performace = 0;
        long startmsg = System.currentTimeMillis();

        Bitmap gray_bmp = asusFilter.toGrayscale(bmp);
        // The RGB_565 copy is needed only for the grayscale step, so it is recycled right after.
        bmp.recycle();

        int w = gray_bmp.getWidth();
        int h = gray_bmp.getHeight();
        int[] pix = new int[w * h];
        gray_bmp.getPixels(pix, 0, w, 0, 0, w, h);
        // The later stages work on the int array, so the grayscale bitmap is freed once its pixels
        // are copied out.
        gray_bmp.recycle();

        performace = System.currentTimeMillis() - startmsg;
        // This first timing covers the grayscale conversion and the pixel copy-out.
        Log.i("InkPerf", "RGB to gray : Performace = " + performace + " ms");

        // Blurring runs before edge detection, so edges are taken from the smoothed image; the
        // blurred array is the only input to edge detection.
        int[] blur_pix = asusFilter.blurringFilter(pix, w, h, 3);
        int[] edge_pix = asusFilter.edgeDetectFilter(blur_pix, w, h);

        Bitmap finalBmp = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
        finalBmp.setPixels(edge_pix, 0, w, 0, 0, w, h);

        performace = System.currentTimeMillis() - startmsg;
        // This logs the time since grayscale began.
        Log.i("InkPerf", "Total : Performace = " + (System.currentTimeMillis() - startmsg) + " ms");

        OutputFrame.setReadOnly(false);
        if(finalBmp == null)
            Log.e("EffectDebug", "SingleFilterEffect bitmap = null height="+height+" width="+width);

        OutputFrame.setBitmap(finalBmp);
        InputFrame.release();
        OutputFrame.release();
        finalBmp.recycle();
        endGLEffect();
    }

    @Override
    public void setParameter(String parameterKey, Object value) {

    }

    @Override
    public void release() {

    }

}
