/*
 * Produces an edge image. apply reads the input frame's pixels into a row-major array, runs
 * AsusFilter.edgingFilter on it, and writes the result as an RGB_565 bitmap to the output frame.
 * doEdge and algorithm form a separate per-pixel routine that apply does not call: algorithm maps
 * three channel values to 0..255, and doEdge applies it to each channel of each pixel.
 */
package com.teltario.ephoto.photoeditor.asusmca.effect.asuseffects;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import com.teltario.ephoto.photoeditor.asusmca.effect.EffectContext;
import com.teltario.ephoto.photoeditor.asusmca.effect.FilterEffect;
import com.teltario.ephoto.photoeditor.asusmca.filterfw.core.Frame;

public class EdgeEffect extends FilterEffect {

    private final int RADIUS = 2;
    private final int INTENSITY = 24;

    public EdgeEffect(EffectContext context, String name) {
        super(context, name);
    }

    @Override
    public void apply(int inputTexId, int width, int height, int outputTexId) {
        beginGLEffect();
        Frame InputFrame = frameFromTexture(inputTexId, width, height);
        Frame OutputFrame = frameFromTexture(outputTexId, width, height);
        // The frame's bitmap is read directly without a copy. It is recycled only after its pixels
        // have been copied into src_pix.
        Bitmap bmp = InputFrame.getBitmap();
        long startms = System.currentTimeMillis();

        int src_w = bmp.getWidth();
        int src_h = bmp.getHeight();
        int[] src_pix = new int[src_w * src_h];
        bmp.getPixels(src_pix, 0, src_w, 0, 0, src_w, src_h);
        AsusFilter asusFilter = new AsusFilter();
        // The returned array must hold at least src_w * src_h entries, since setPixels reads that
        // many with stride src_w.
        int[] dst_pix = asusFilter.edgingFilter(src_pix, src_w, src_h);
        Bitmap finalBmp = Bitmap.createBitmap(src_w, src_h, Bitmap.Config.RGB_565);
        finalBmp.setPixels(dst_pix, 0, src_w, 0, 0, src_w, src_h);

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
    // Compares each pixel with its right and lower neighbours
    public Bitmap doEdge(Bitmap bitmap) {
        if(bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width*height];//所有的pixels色彩数组
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

        int pos = 0;
        int pos2 = 0;
        int pos3 = 0;
        int pixR = 0;
        int pixG = 0;
        int pixB = 0;

        int pixColor = 0;
        int newR = 0;
        int newG = 0;
        int newB = 0;

        int pixColor2 = 0;
        int pixColor3 = 0;

        int pixR2 = 0;
        int pixG2 = 0;
        int pixB2 = 0;

        int pixR3 = 0;
        int pixG3 = 0;
        int pixB3 = 0;

        final int areaTop = 0;
        final int areaBottom = height-1;
        final int areaLeft = 0;
        final int areaRight = width-1;

        // The loops stop before the last row and column so that pos + 1 and pos + width stay
        // inside the array; those edge pixels keep their original colour. Writing into pixels in
        // place is harmless, because each pixel's right and lower neighbours are written later in
        // the scan, so every calculation still reads original values.
        for(int i = areaTop;i<areaBottom;i++) {
            for(int k = areaLeft;k<areaRight;k++) {//获得pixels中的颜色值
                pos = i*width+k;
                pos2 = pos+1;
                pos3 = pos+width;

                pixColor = pixels[pos];
                pixColor2 = pixels[pos2];
                pixColor3 = pixels[pos3];

                pixR = Color.red(pixColor);
                pixG = Color.green(pixColor);
                pixB = Color.blue(pixColor);

                pixR2 = Color.red(pixColor2);
                pixG2 = Color.green(pixColor2);
                pixB2 = Color.blue(pixColor2);

                pixR3 = Color.red(pixColor3);
                pixG3 = Color.green(pixColor3);
                pixB3 = Color.blue(pixColor3);

                newR = algorithm(pixR, pixR2, pixR3);

                newG = algorithm(pixG, pixG2, pixG3);

                newB = algorithm(pixB, pixB2, pixB3);

                // Alpha is copied from the source pixel, and each channel is already clamped to
                // 0..255, so the sum fills the channels without carry.
                pixels[pos] = (pixColor&0xff000000)+(newR<<16)+(newG<<8)+newB;

            }
        }

        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * 对RGB分量值得处理
     */
    public int algorithm(int origin,int xBase,int yBase) {
        // Adds the cubes of the differences from the two neighbours, takes the square root and
        // multiplies by 3. A negative sum makes Math.sqrt return NaN, which the int cast turns
        // into 0. Example: origin 100 with neighbours 98 and 96 gives 8 + 64 = 72, sqrt 8.49,
        // times 3 = 25. Origin 90 with both neighbours 100 gives -2000 and so 0. Differences of 20
        // give 16000, then 379, clamped to 255.
        int newColor = 0;

        newColor = (int)(Math.pow((origin-yBase), 3)+Math.pow((origin-xBase), 3));
        newColor = (int)(3*Math.sqrt(newColor));

        if(newColor<0){
            newColor = 0;
        }
        if(newColor>255){
            newColor = 255;
        }

        return newColor;

    }


}
