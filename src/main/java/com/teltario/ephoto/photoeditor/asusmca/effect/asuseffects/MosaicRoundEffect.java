/*
 * Applies a mosaic through AsusFilter, either to a round area or to the whole image. Both apply
 * overloads read the input texture into a Frame, take a mutable RGB_565 copy, filter it, and set
 * the result on the output frame before releasing the frames. The eight-argument overload passes
 * x, y, mosaicWidth and mosaicHeight to AsusFilter.toMosaicRoundscale. The four-argument overload
 * uses the whole-image toMosaicscale. The helpers composite bitmaps, cut an oval out of a bitmap,
 * or average blocks on a 96×96 scaled copy.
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

public class MosaicRoundEffect extends FilterEffect {

	/**
	 * Creates a new instance of the an effect from the effects library.
	 * Subclasses must ensure this constructor is accessible.
	 * 
	 * @param context
	 *            The EffectContext to which the effect belongs.
	 * @param name
	 *            A name for this effect.
	 */

	private final int RADIUS = 2;
	private final int INTENSITY = 24;

	private Bitmap mMergerBitmap = null;

	public MosaicRoundEffect(EffectContext context, String name) {
		super(context, name);
	}

	/**
	 * Round-region overload. The region arguments go unchanged to AsusFilter.toMosaicRoundscale,
	 * which determines the shape and the pixels affected.
	 */
	@Override
	public void apply(int inputTexId, int width, int height, int outputTexId, int x, int y,int mosaicWidth,int mosaicHeight) {

		beginGLEffect();

		// convert input texture to bitmap
		Frame InputFrame = frameFromTexture(inputTexId, width, height);
		Frame OutputFrame = frameFromTexture(outputTexId, width, height);
		Bitmap oribmp = InputFrame.getBitmap();
		Bitmap bmp = oribmp.copy(Bitmap.Config.RGB_565, true);
		oribmp.recycle();

		// execute effect
		long t = System.currentTimeMillis();

		AsusFilter asusFilter = new AsusFilter();
		Bitmap finalBmp = asusFilter.toMosaicRoundscale(bmp, x, y, mosaicWidth, mosaicHeight);

		long z = System.currentTimeMillis() - t;

		bmp.recycle();

		// convert bitmap to OutputFrame
		OutputFrame.setReadOnly(false);
		if (finalBmp == null) {
			Log.e("Morgan",
					"SingleFilterEffect bitmap = null height=" + height
							+ " width=" + width);
		}
		OutputFrame.setBitmap(finalBmp);

		InputFrame.release();
		OutputFrame.release();
		finalBmp.recycle();

		endGLEffect();

	}
	
	@Override
	public void apply(int inputTexId, int width, int height, int outputTexId) {

		beginGLEffect();

		// convert input texture to bitmap
		Frame InputFrame = frameFromTexture(inputTexId, width, height);
		Frame OutputFrame = frameFromTexture(outputTexId, width, height);
		Bitmap oribmp = InputFrame.getBitmap();
		Bitmap bmp = oribmp.copy(Bitmap.Config.RGB_565, true);
		oribmp.recycle();

		// execute effect
		long t = System.currentTimeMillis();

		AsusFilter asusFilter = new AsusFilter();
		// Without region arguments the plain whole-image mosaic is used, not the round variant.
		Bitmap finalBmp = asusFilter.toMosaicscale(bmp);

		long z = System.currentTimeMillis() - t;
		bmp.recycle();

		// convert bitmap to OutputFrame
		OutputFrame.setReadOnly(false);
		if (finalBmp == null) {
			Log.e("Morgan",
					"SingleFilterEffect bitmap = null height=" + height
							+ " width=" + width);
		}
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
 * Draws bigmap at the origin of a new ARGB_8888 bitmap of the same size, then scales smallmap into
 * Rect(mx, my, height, width). Rect reads these as left, top, right, bottom. Returns null if
 * bigmap is null.
 */
private Bitmap getMergerBitmap(Bitmap bigmap, Bitmap smallmap ,int mx, int my , int height, int width ) {
    Bitmap newb =null;
    if (bigmap==null) return newb;
     int w = bigmap.getWidth ();
     int h = bigmap.getHeight ();
  
     
     newb = Bitmap . createBitmap (w, h, Bitmap.Config.ARGB_8888);//创建一个新的和SRC长度宽度一样的位图
   
    Canvas cv = new Canvas( newb);
    cv .drawBitmap( bigmap, 0, 0, null);
    cv .drawBitmap(smallmap, null , new Rect(mx,my,height,width), null);
    cv .save( Canvas. ALL_SAVE_FLAG );//保存
    cv .restore();
    return newb;
 }	
	
/**
 * Returns a bitmap the size of originalBitmap in which only the oval inscribed in the given
 * rectangle shows the original pixels. Everything outside the oval stays at the new bitmap's
 * initial transparent value.
 */
public Bitmap circleCrop(Bitmap originalBitmap, int left, int top, int right,
		int bottom) {
	
    Bitmap resultBitmap =Bitmap.createBitmap(
            originalBitmap.getWidth(),originalBitmap.getHeight(),Bitmap.Config.ARGB_8888);

    Canvas canvas = new Canvas();
    canvas.setBitmap(resultBitmap);

    Path circleCropPath = new Path();
    
    // The clip path is the ellipse filling the rectangle. For left 10, top 20, right 110 and
    // bottom 70, that is a 100×50 ellipse whose top-left bounding corner is at (10, 20).
    circleCropPath.addOval(new RectF(left, top, right, bottom), Path.Direction.CW);

    canvas.clipPath(circleCropPath);

    Paint paint = new Paint();

    // Cuts out exactly the rectangle and draws it back at (left, top), so pixels keep their
    // positions and the clip trims them to the oval. Bitmap.createBitmap throws if the rectangle
    // leaves the source bounds or has zero or negative width or height.
    Bitmap fitCircleBitmap = Bitmap.createBitmap(originalBitmap, left, top, right - left, bottom - top);
    
    canvas.drawBitmap(fitCircleBitmap, left, top, paint);

    return resultBitmap;
}
		
	private Bitmap getMosaic(Bitmap bitmap) {
		Bitmap shrinkedOriginalBitmap;
		Color color = new Color();
		int red, green, blue;
		int blurPixelCount;
		int effectWidth = 10;

		// Every input is scaled to 96×96 before the 10-pixel blocks are averaged, so the output
		// has that fixed size. Each row and column holds 10 blocks, the last being 6 pixels wide.
		shrinkedOriginalBitmap = Bitmap.createScaledBitmap(bitmap, 96, 96,
					true);

		int tempX, tempY;
		int newColor;

		int width = shrinkedOriginalBitmap.getWidth();

		int height = shrinkedOriginalBitmap.getHeight();
		for (int heightOfffset = 0; heightOfffset < height; heightOfffset += effectWidth) {
			for (int widthOffset = 0; widthOffset < width; widthOffset += effectWidth) {
				blurPixelCount = red = green = blue = 0;
				for (tempX = widthOffset; tempX < widthOffset + effectWidth
						&& tempX < width; tempX++) {
					for (tempY = heightOfffset; tempY < heightOfffset
							+ effectWidth && tempY < height; tempY++) {
						red += color.red(shrinkedOriginalBitmap.getPixel(tempX,
								tempY));
						green += color.green(shrinkedOriginalBitmap.getPixel(
								tempX, tempY));
						blue += color.blue(shrinkedOriginalBitmap.getPixel(
								tempX, tempY));
						blurPixelCount++;
					}
				}
				// The divisor is never 0 because each block starts inside the bitmap. Integer
				// division truncates the mean.
				red /= blurPixelCount;
				green /= blurPixelCount;
				blue /= blurPixelCount;
				for (tempX = widthOffset; tempX < widthOffset + effectWidth
						&& tempX < width; tempX++) {
					for (tempY = heightOfffset; tempY < heightOfffset
							+ effectWidth && tempY < height; tempY++) {
						newColor = color.rgb(red, green, blue);
						shrinkedOriginalBitmap.setPixel(tempX, tempY, newColor);
					}
				}
			}
		}

		return shrinkedOriginalBitmap;
	}	
	
}
