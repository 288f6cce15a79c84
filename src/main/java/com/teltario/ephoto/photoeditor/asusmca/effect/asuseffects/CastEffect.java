/*
 * Gives a colour cast by scaling each channel against the other two. apply passes the input
 * frame's bitmap straight to doCast, which builds a new ARGB_8888 bitmap from a recomputed pixel
 * array; that bitmap is written to the output frame. colorSafe clamps each computed channel to
 * 0..255, and no parameters are read.
 */
package com.teltario.ephoto.photoeditor.asusmca.effect.asuseffects;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import com.teltario.ephoto.photoeditor.asusmca.effect.EffectContext;
import com.teltario.ephoto.photoeditor.asusmca.effect.FilterEffect;
import com.teltario.ephoto.photoeditor.asusmca.filterfw.core.Frame;

public class CastEffect extends FilterEffect {

    private final int RADIUS = 2;
    private final int INTENSITY = 24;

    public CastEffect(EffectContext context, String name) {
        super(context, name);
    }

    @Override
    public void apply(int inputTexId, int width, int height, int outputTexId) {
        beginGLEffect();
        Frame InputFrame = frameFromTexture(inputTexId, width, height);
        Frame OutputFrame = frameFromTexture(outputTexId, width, height);
        // No copy is made here. doCast only reads this bitmap and returns a new one, so the input
        // can be recycled once it returns.
        Bitmap bmp = InputFrame.getBitmap();
        long startms = System.currentTimeMillis();

        Bitmap finalBmp = doCast(bmp);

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

    }

    @Override
    public void release() {

    }
    // Scales each channel against the sum of the other two channels
    public Bitmap doCast(Bitmap bitmap) {
        // A null bitmap returns null at once.
        if(bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width*height];//所有的pixels色彩数组
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

        int pixColor = 0;
        int pixR = 0;
        int pixG = 0;
        int pixB = 0;
        int newR = 0;
        int newG = 0;
        int newB = 0;
        int pos = 0;

        for(int i = 0;i<height;i++) {
            for(int k = 0;k<width;k++) {//获得pixels中的颜色值
                pos = i*width+k;
                pixColor = pixels[pos];//分别获得RGB的分量值
                pixR = Color.red(pixColor);
                pixG = Color.green(pixColor);
                pixB = Color.blue(pixColor);
                // Channels are computed in sequence: red uses the original green and blue, green
                // uses the new red, and blue uses the new red and green. The 1.0 makes the
                // division floating-point and keeps the divisor at least 1. Example: grey (100,
                // 100, 100) gives red 12800 / 201 = 63, green 12800 / 164 = 78 and blue 12800 /
                // 142 = 90. Pure red (255, 0, 0) gives 32640, clamped to 255.
                newR = (int)(128*pixR/(1.0+pixB+pixG));
                newR = colorSafe(newR);
                newG = (int)(128*pixG/(1.0+pixB+newR));
                newG = colorSafe(newG);
                newB = (int)(128*pixB/(1.0+newG+newR));
                newB = colorSafe(newB);
                // Alpha is kept from the source. Each channel is clamped to 0..255, so adding the
                // shifted values cannot carry into a neighbouring channel.
                pixels[pos] = (pixColor&0xff000000)+(newR<<16)+(newG<<8)+newB;
            }
        }

        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * 检测颜色值是否超出区域
     */
    public int colorSafe(int color){
        // Example: -5 gives 0, 300 gives 255, and 128 stays 128.
        int ret=0;
        if(color<0){
            ret =0;
        }else{
            if(color>255){
                ret = 255;
            }else{
                ret = color;
            }
        }
        return ret;
    }

}
