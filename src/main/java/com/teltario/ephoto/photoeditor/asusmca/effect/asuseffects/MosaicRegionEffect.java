/*
 * Applies a mosaic through AsusFilter, either to a given region or to the whole image. Both apply
 * overloads run the same pipeline: read the input texture into a Frame, take a mutable RGB_565
 * copy, filter it, and set the result on the output frame. They then release both frames and close
 * the GL scope. The eight-argument overload forwards x, y, mosaicWidth and mosaicHeight to
 * AsusFilter.toMosaicscale. The four-argument overload calls its whole-image form. The private
 * helpers composite one bitmap over another, or average 10-pixel blocks on a 96×96 scaled image.
 */
package com.teltario.ephoto.photoeditor.asusmca.effect.asuseffects;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.Log;

import com.teltario.ephoto.photoeditor.asusmca.effect.EffectContext;
import com.teltario.ephoto.photoeditor.asusmca.effect.FilterEffect;
import com.teltario.ephoto.photoeditor.asusmca.filterfw.core.Frame;

public class MosaicRegionEffect extends FilterEffect {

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

	public MosaicRegionEffect(EffectContext context, String name) {
		super(context, name);
	}

	/**
	 * Region overload. The four extra arguments are passed unchanged to AsusFilter, and that class
	 * decides which pixels become mosaic.
	 */
	@Override
	public void apply(int inputTexId, int width, int height, int outputTexId, int x, int y,int mosaicWidth,int mosaicHeight) {

		beginGLEffect();

		// convert input texture to bitmap
		Frame InputFrame = frameFromTexture(inputTexId, width, height);
		Frame OutputFrame = frameFromTexture(outputTexId, width, height);
		Bitmap oribmp = InputFrame.getBitmap();
		// The copy is mutable RGB_565, and the frame's bitmap is recycled immediately because only
		// the copy is passed on.
		Bitmap bmp = oribmp.copy(Bitmap.Config.RGB_565, true);
		oribmp.recycle();

		// execute effect
		long t = System.currentTimeMillis();

		AsusFilter asusFilter = new AsusFilter();
		Bitmap finalBmp = asusFilter.toMosaicscale(bmp, x, y, mosaicWidth, mosaicHeight);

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
		// Same AsusFilter call with no region, so the whole bitmap is processed.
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
 * Returns null when bigmap is null. Otherwise it builds an ARGB_8888 bitmap of bigmap's size,
 * draws bigmap at the origin, and then draws all of smallmap scaled into a rectangle.
 */
private Bitmap getMergerBitmap(Bitmap bigmap, Bitmap smallmap ,int mx, int my , int height, int width ) {
    Bitmap newb =null;
    if (bigmap==null) return newb;
     int w = bigmap.getWidth ();
     int h = bigmap.getHeight ();
  
     
     newb = Bitmap . createBitmap (w, h, Bitmap.Config.ARGB_8888);//创建一个新的和SRC长度宽度一样的位图
   
    Canvas cv = new Canvas( newb);
    cv .drawBitmap( bigmap, 0, 0, null);
    // Rect's constructor reads its arguments as left, top, right, bottom, so height and width
    // serve as the right and bottom edges of the destination.
    cv .drawBitmap(smallmap, null , new Rect(mx,my,height,width), null);
    cv .save( Canvas. ALL_SAVE_FLAG );//保存
    cv .restore();
    return newb;
 }	

	/**
	 * Scales the input to a fixed 96×96 and averages 10×10 blocks on the scaled result, so the
	 * returned bitmap is 96×96 whatever the input size. Blocks start at 0, 10, and so on up to 90,
	 * and that last block is only 6 pixels wide.
	 */
	private Bitmap getMosaic(Bitmap bitmap) {
		Bitmap shrinkedOriginalBitmap;
		Color color = new Color();
		int red, green, blue;
		int blurPixelCount;
		int effectWidth = 10;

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
				// At least one pixel is always counted, since each block starts inside the 96×96
				// bitmap.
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
