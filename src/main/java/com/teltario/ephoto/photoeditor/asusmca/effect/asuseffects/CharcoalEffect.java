/*
 * Converts a photo to an edge image. The input frame's bitmap is copied to RGB_565, turned to
 * grayscale by AsusFilter, unpacked to a row-major int array and passed to edgeDetectFilter. The
 * result is packed into a new RGB_565 bitmap that becomes the output frame's content. There are no
 * parameters, and each bitmap is recycled as soon as the next stage no longer reads it.
 */
package com.teltario.ephoto.photoeditor.asusmca.effect.asuseffects;

import android.graphics.Bitmap;
import android.util.Log;

import com.teltario.ephoto.photoeditor.asusmca.effect.EffectContext;
import com.teltario.ephoto.photoeditor.asusmca.effect.FilterEffect;
import com.teltario.ephoto.photoeditor.asusmca.filterfw.core.Frame;

public class CharcoalEffect extends FilterEffect {

    public CharcoalEffect(EffectContext context, String name) {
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
        int[] pix4edge = new int[w * h];
        gray_bmp.getPixels(pix4edge, 0, w, 0, 0, w, h);
        // From here on only the int array is used, so the grayscale bitmap is freed once its
        // pixels are copied out.
        gray_bmp.recycle();

        performace = System.currentTimeMillis() - startmsg;

        int[] dst_pix;

        // No blur runs first, so edges come straight from the grayscale pixels.
        dst_pix = asusFilter.edgeDetectFilter(pix4edge, w, h);

        // The output takes the grayscale size, and dst_pix must hold at least w * h entries for
        // setPixels.
        Bitmap finalBmp = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
        finalBmp.setPixels(dst_pix, 0, w, 0, 0, w, h);

        performace = System.currentTimeMillis() - startmsg;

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
