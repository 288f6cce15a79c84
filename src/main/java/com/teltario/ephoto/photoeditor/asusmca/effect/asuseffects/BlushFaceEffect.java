/*
 * Retouches a photo through ArcSoft.flawlessFace. apply copies the input frame's bitmap to
 * RGB_565, and doBlushFace unpacks it to a row-major int array and calls flawlessFace with the
 * colour values collected by setParameter. The returned array is packed into a new RGB_565 bitmap
 * for the output frame. The red, green and blue fields are shared between setParameter and
 * doBlushFace, so they must be set before apply to take effect.
 */
package com.teltario.ephoto.photoeditor.asusmca.effect.asuseffects;

import android.graphics.Bitmap;
import android.util.Log;

import com.teltario.ephoto.photoeditor.asusmca.effect.EffectContext;
import com.teltario.ephoto.photoeditor.asusmca.effect.FilterEffect;
import com.teltario.ephoto.photoeditor.asusmca.filterfw.core.Frame;

public class BlushFaceEffect extends FilterEffect {

    private final int RADIUS = 2;
    private final int INTENSITY = 24;
    /**
     * Colour values start at 0 and keep the last value setParameter stored for each key.
     */
    private int mScale = 0,mRed = 0,mGreen = 0,mBlue = 0;

    public BlushFaceEffect(EffectContext context, String name) {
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
        long startms = System.currentTimeMillis();

        Bitmap finalBmp = doBlushFace(bmp);

        long estimatedTime = System.currentTimeMillis() - startms;
        bmp.recycle();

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
        // Keys other than red, green and blue are ignored. The value goes through toString and
        // Integer.valueOf, so both the Integer 120 and the String "120" store 120. A non-numeric
        // string throws NumberFormatException.
        if (parameterKey.equals("red")) {
            mRed = Integer.valueOf(value.toString());
        } else if (parameterKey.equals("green")) {
            mGreen = Integer.valueOf(value.toString());
        } else if (parameterKey.equals("blue")) {
            mBlue = Integer.valueOf(value.toString());
        }
    }

    @Override
    public void release() {

    }
    /**
     * Works on a flat pixel array with stride src_w, so pixel (x, y) sits at y * src_w + x. The
     * array returned by flawlessFace must hold at least src_w * src_h entries for setPixels to
     * succeed.
     */
    public Bitmap doBlushFace(Bitmap src_bmp) {
        int src_w = src_bmp.getWidth();
        int src_h = src_bmp.getHeight();
        int[] src_pix = new int[src_w * src_h];
        src_bmp.getPixels(src_pix, 0, src_w, 0, 0, src_w, src_h);
        int[] dst_pix;
        ArcSoft arcsoft = new ArcSoft();
        // The flawlessFace call, including its read of the colour fields, holds this effect's
        // lock, so concurrent doBlushFace calls on one instance run one at a time.
        synchronized (this) {
            dst_pix = arcsoft.flawlessFace(src_pix, src_w, src_h,4,60,mRed,mGreen,mBlue);
        }
        // RGB_565 has no alpha channel, so any alpha in the returned pixels is dropped.
        Bitmap finalBmp = Bitmap.createBitmap(src_w, src_h, Bitmap.Config.RGB_565);
        finalBmp.setPixels(dst_pix, 0, src_w, 0, 0, src_w, src_h);
        return finalBmp;
    }

}
