/*
 * Pixelates the whole image into square blocks of averaged colour. apply reads the input texture
 * into a Frame and takes a mutable RGB_565 copy of its bitmap. toMosaicscale then hands a
 * same-size bitmap to getMosaic, which overwrites each block with the mean of its pixels, and the
 * result is set on the output frame. The block size lives in the static RADIUS, written by
 * setRadius and read through getRadius, so every instance shares it.
 */
package com.teltario.ephoto.photoeditor.asusmca.effect.asuseffects;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;

import com.teltario.ephoto.photoeditor.asusmca.effect.EffectContext;
import com.teltario.ephoto.photoeditor.asusmca.effect.FilterEffect;
import com.teltario.ephoto.photoeditor.asusmca.filterfw.core.Frame;

public class MosaicEffect extends FilterEffect {

    /**
     * Block edge in pixels. Because it is static, a value set on one instance applies to all of
     * them. The initial 0 is reported as 1 by getRadius.
     */
    private static int RADIUS=0;
	    /**
	     * Creates a new instance of the an effect from the effects library.
	     * Subclasses must ensure this constructor is accessible.
	     *
	     * @param context The EffectContext to which the effect belongs.
	     * @param name A name for this effect.
	     */
	    public MosaicEffect(EffectContext context, String name) {
	        super(context, name);
	    }
	
	    @Override
	    public void apply(int inputTexId, int width, int height, int outputTexId) {
	    	    	
	    beginGLEffect();	    
           
	    // convert input texture to bitmap
	    Frame InputFrame = frameFromTexture(inputTexId, width, height);
	    Frame OutputFrame = frameFromTexture(outputTexId, width, height);
	    Bitmap oribmp = InputFrame.getBitmap();
	    // getMosaic writes with setPixel, which needs a mutable bitmap, hence the mutable copy.
	    // The frame's own bitmap is recycled at once because only the copy is used afterwards.
	    Bitmap bmp = oribmp.copy(Bitmap.Config.RGB_565, true);
	    oribmp.recycle();
	    
	    // execute effect
	    long t = System.currentTimeMillis();

	    Bitmap finalBmp = toMosaicscale(bmp);
	    
	    long z =System.currentTimeMillis()-t;
	    
	    bmp.recycle();
	    
	    // convert bitmap to OutputFrame
	    OutputFrame.setReadOnly(false);
	    if(finalBmp==null){
	        Log.e("Morgan", "SingleFilterEffect bitmap = null height="+height+" width="+width);                                                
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
       
       /**
        * Multiplies by 25 and truncates: 0.4 gives 10, 1.0 gives 25, and anything below 0.04 gives
        * 0.
        */
       public void setRadius(float radius) {
           MosaicEffect.RADIUS = (int)(radius * 25);		   
       }	
        public int getRadius() {
    	   // A stored 0 becomes 1, because getMosaic advances its block loops by this value and a
    	   // step of 0 would never move on.
    	   if(RADIUS==0)RADIUS=1;
           return MosaicEffect.RADIUS;
       }	  
            @Override
	    public void release() {};
                    
	public Bitmap toMosaicscale(Bitmap source) {
			int mHeight =  source.getHeight();
			int mWidth =  source.getWidth();
			Bitmap bmpOriginal  = Bitmap.createScaledBitmap(source, mWidth, mHeight, true);
	    Bitmap  mosaicBitmap = getMosaic(bmpOriginal);
	    Canvas mCanvas = new Canvas(mosaicBitmap);
	    Paint mPaint = new Paint();
	    mCanvas.drawBitmap(mosaicBitmap, 0, 0, mPaint);
	    return mosaicBitmap;

		}

	private Bitmap getMosaic(Bitmap bitmap) {
		Bitmap shrinkedOriginalBitmap;
		Color color = new Color();
		int red, green, blue;
		int blurPixelCount;
		int effectWidth = getRadius();

		shrinkedOriginalBitmap = bitmap;

		int tempX, tempY;
		int newColor;

		int width = shrinkedOriginalBitmap.getWidth();

		int height = shrinkedOriginalBitmap.getHeight();
		for (int heightOfffset = 0; heightOfffset < height; heightOfffset += effectWidth) {
			for (int widthOffset = 0; widthOffset < width; widthOffset += effectWidth) {
				blurPixelCount = red = green = blue = 0;
				// Both the x and y bounds also stop at the bitmap edge, so the last block may be
				// narrower. With width 25 and effectWidth 10, blocks start at 0, 10 and 20, and
				// the last one covers columns 20 to 24.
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
				// Integer division truncates the mean. blurPixelCount is at least 1 because each
				// block starts inside the bitmap.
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
