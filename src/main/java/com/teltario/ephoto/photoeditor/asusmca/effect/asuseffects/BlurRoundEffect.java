/*
 * Reads the input texture into a bitmap, makes a mutable RGB_565 copy, hands that copy to
 * AsusFilter, and writes the returned bitmap into the output texture. One apply overload passes a
 * pixel rectangle to toBlurRoundscale, and the other passes the whole image to toMosaicscale. Both
 * open with beginGLEffect, close with endGLEffect, and recycle each bitmap they create before
 * returning. The other helpers are self-contained Canvas and per-pixel routines that take a Bitmap
 * and return a new one without touching frames or fields.
 */
package com.teltario.ephoto.photoeditor.asusmca.effect.asuseffects;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

import com.teltario.ephoto.photoeditor.asusmca.effect.EffectContext;
import com.teltario.ephoto.photoeditor.asusmca.effect.FilterEffect;
import com.teltario.ephoto.photoeditor.asusmca.filterfw.core.Frame;

public class BlurRoundEffect extends FilterEffect {

    private final int RADIUS = 2;
    private final int INTENSITY = 24;
    private Bitmap mMergerBitmap = null;

    public BlurRoundEffect(EffectContext context, String name) {
        super(context, name);
    }

    /**
     * Region overload: x and y are the rectangle's top-left pixel and mosaicWidth and mosaicHeight
     * its size. All four go unchanged to toBlurRoundscale. BlurRoundFilter clamps them first so
     * the rectangle does not pass the right or bottom edge.
     */
    @Override
    public void apply(int inputTexId, int width, int height, int outputTexId, int x, int y, int mosaicWidth, int mosaicHeight) {
        beginGLEffect();
        Frame InputFrame = frameFromTexture(inputTexId, width, height);
        Frame OutputFrame = frameFromTexture(outputTexId, width, height);
        Bitmap oribmp = InputFrame.getBitmap();
        // The filter works on a mutable 16-bit RGB_565 copy. Once the copy exists the frame's
        // bitmap is never read again, so it is recycled at once to free its memory early.
        Bitmap bmp = oribmp.copy(Bitmap.Config.RGB_565, true);
        oribmp.recycle();
        long startms = System.currentTimeMillis();

        AsusFilter asusFilter = new AsusFilter();

        Bitmap finalBmp = asusFilter.toBlurRoundscale(bmp, x, y, mosaicWidth, mosaicHeight);

        long estimatedTime = System.currentTimeMillis() - startms;
         // The working copy is recycled only after the filter has returned; from here on only
         // finalBmp is used.
         bmp.recycle();

        // The output frame is made writable before setBitmap stores the filtered pixels in it.
        OutputFrame.setReadOnly(false);
        if(finalBmp == null)
            Log.e("EffectDebug", "SingleFilterEffect bitmap = null height="+height+" width="+width);

        OutputFrame.setBitmap(finalBmp);
        InputFrame.release();
        OutputFrame.release();
        // finalBmp is recycled only after setBitmap and after both frames are released, and
        // endGLEffect comes last to close the bracket opened at the top.
        finalBmp.recycle();
        endGLEffect();
    }

    /**
     * Whole-image overload: with no region given, the full RGB_565 copy goes to toMosaicscale.
     * Frame and bitmap handling match the region overload step for step.
     */
    @Override
    public void apply(int inputTexId, int width, int height, int outputTexId) {
        beginGLEffect();
        Frame InputFrame = frameFromTexture(inputTexId, width, height);
        Frame OutputFrame = frameFromTexture(outputTexId, width, height);
        Bitmap oribmp = InputFrame.getBitmap();
        Bitmap bmp = oribmp.copy(Bitmap.Config.RGB_565, true);
        oribmp.recycle();
        long startms = System.currentTimeMillis();

        AsusFilter asusFilter = new AsusFilter();

        Bitmap finalBmp = asusFilter.toMosaicscale(bmp);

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

    /**
     * Draws bigmap at the origin of a new ARGB_8888 bitmap of bigmap's size, then scales smallmap
     * into the rectangle with left mx, top my, right height and bottom width. Those last two
     * arguments are therefore edge coordinates rather than sizes. A null bigmap returns null
     * before anything is allocated.
     */
    private Bitmap getMergerBitmap(Bitmap bigmap, Bitmap smallmap, int mx, int my, int height, int width){
        Bitmap newb=null;
        if (bigmap==null){
            return null;
        }
        int w = bigmap.getWidth();
        int h = bigmap.getHeight();
        newb = Bitmap.createBitmap( w, h, Bitmap.Config.ARGB_8888 );
        //create a new bitmap
        Canvas cv = new Canvas( newb );
        //point to the picture
        cv.drawBitmap( bigmap, 0, 0, null );
        //draw the first layer
        cv.drawBitmap( smallmap, null, new Rect( mx, my,height, width), null );
        //draw the second layer
        cv.save(Canvas.ALL_SAVE_FLAG);
        //save the layers
        cv.restore();//point to the layer

        return newb;

    }
    /**
     * Returns a transparent ARGB_8888 bitmap of the source's size in which only the oval inscribed
     * in the given rectangle shows the source pixels, at their own positions. Example: a 200x100
     * source with (50, 0, 150, 100) gives a 100-pixel disc centred at (100, 50). The rectangle
     * must lie inside the source with right > left and bottom > top, or the sub-bitmap step throws
     * IllegalArgumentException.
     */
    public Bitmap circleCrop (Bitmap originalBitmap,int left, int top,int right, int bottom ) {
        // 创建和源图片一样大小的画布bitmap
        Bitmap resultBitmap = Bitmap.createBitmap(originalBitmap.getWidth(),originalBitmap.getHeight(),Bitmap.Config.ARGB_8888);
        // 创建画布
        Canvas canvas = new Canvas();
        // 将空白bitmap（resultBitmap）给canvas
        canvas.setBitmap(resultBitmap);
        //生成椭圆裁剪区域（圆形）的路径
        Path circleCropPath = new Path();
        // The clip has to be set before drawing, since it only masks draws made after it.
        circleCropPath.addOval(new RectF(left, top, right, bottom), Path.Direction.CW);
        //设置裁剪区域
        canvas.clipPath(circleCropPath);
        Paint paint = new Paint();
        //将图片绘制到圆形区域
        Bitmap fitCircleBitmap = Bitmap.createBitmap(originalBitmap, left, top, right-left, bottom-top);
        // The sub-image cut from (left, top) is drawn back at the same offset, so it lines up with
        // the oval path.
        canvas.drawBitmap(fitCircleBitmap,left,top,paint);
        return resultBitmap;

    }
    /**
     * Pixelates a 96x96 downscaled copy of the input by replacing each 10x10 block with its
     * average colour. The result stays 96x96 whatever the input size.
     */
    private Bitmap getMosaic(Bitmap bitmap) {
        new Color();
        int effectWidth = 10;
        Bitmap shrinkedOriginalBitmap = Bitmap.createScaledBitmap(bitmap, 96, 96,true);
        // 96 is not a multiple of 10, so blocks start at 0, 10, ..., 90 and the last row and
        // column of blocks are 6 pixels wide. The inner bounds checks keep those blocks inside the
        // bitmap.
        for (int heightOfffset = 0; heightOfffset < shrinkedOriginalBitmap.getHeight(); heightOfffset += effectWidth) {
            for (int widthOffset = 0; widthOffset < shrinkedOriginalBitmap.getWidth(); widthOffset += effectWidth) {
                int avgR = 0, avgG = 0, avgB = 0;
                // Each block start lies inside the bitmap, so every block counts at least one
                // pixel and the divisions below never divide by zero. A full block sums at most
                // 100 × 255 = 25500 per channel.
                int blurPixelCount = 0;
                // We are averaging the pixel colors.
                for (int x = widthOffset; (x < widthOffset + effectWidth && x < shrinkedOriginalBitmap
                        .getWidth()); x++) {
                    for (int y = heightOfffset; (y < heightOfffset + effectWidth && y < shrinkedOriginalBitmap.getHeight()); y++) {
                        avgR += Color.red(shrinkedOriginalBitmap.getPixel(x, y));
                        avgG += Color.green(shrinkedOriginalBitmap.getPixel(x, y));
                        avgB += Color.blue(shrinkedOriginalBitmap.getPixel(x, y));
                        blurPixelCount++;
                    }
                }
                // Integer division truncates. Example: a 6x6 corner block of 36 pixels whose red
                // values sum to 9010 averages to 250.
                avgR = avgR / blurPixelCount;
                avgG = avgG / blurPixelCount;
                avgB = avgB / blurPixelCount;
                // Now we are looping over the same area
                // and exchanging each pixel with the average color.
                for (int x = widthOffset; x < widthOffset + effectWidth
                        && x < shrinkedOriginalBitmap.getWidth(); x++) {
                    for (int y = heightOfffset; y < heightOfffset + effectWidth
                            && y < shrinkedOriginalBitmap.getHeight(); y++) {
                        // Color.rgb builds an opaque colour, so any source alpha is replaced
                        // inside the mosaic.
                        int newColor = Color.rgb(avgR, avgG, avgB);
                        shrinkedOriginalBitmap.setPixel(x, y, newColor);
                    }
                }
            }
        }
        return shrinkedOriginalBitmap;
    }
}
