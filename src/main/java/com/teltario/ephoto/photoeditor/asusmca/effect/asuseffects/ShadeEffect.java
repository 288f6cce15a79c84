package com.teltario.ephoto.photoeditor.asusmca.effect.asuseffects;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import com.teltario.ephoto.photoeditor.asusmca.effect.EffectContext;
import com.teltario.ephoto.photoeditor.asusmca.effect.FilterEffect;
import com.teltario.ephoto.photoeditor.asusmca.filterfw.core.Frame;

/**
 * Reduces each color channel to bands whose width is given by the radius.
 */
public class ShadeEffect extends FilterEffect {

    /**
	 * Creates a new instance of the an effect from the effects library.
	 * Subclasses must ensure this constructor is accessible.
	 * 
	 * @param context
	 *            The EffectContext to which the effect belongs.
	 * @param name
	 *            A name for this effect.
	 */

    public ShadeEffect(EffectContext context, String name) {
        super(context, name);
    }

	/**
	 * Static, so one value is shared by every instance. The three-argument constructor overwrites
	 * it for all of them.
	 */
	private static float RADIUS = 0;

	public ShadeEffect(EffectContext context, String name, int scale) {
		super(context, name);
		// Stored as given, without the 256 factor that setRadius applies.
		RADIUS = scale;
	}
	
	/**
	 * Keeps alpha and the source config. bitOffset must be at least 1.
	 */
	public Bitmap doShade(Bitmap src) { 
		int bitOffset = (int)getRadius();
		int width = src.getWidth();
		int height = src.getHeight();
		Bitmap bmOut = Bitmap.createBitmap(width, height, src.getConfig());
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				int pixel = src.getPixel(x, y);
				int A = Color.alpha(pixel);
				int R = Color.red(pixel);
				int G = Color.green(pixel);
				int B = Color.blue(pixel);
				// Moves the channel onto a band edge. With bitOffset 64 and R 100: 32 + 100 = 132,
				// 132 % 64 = 4, so 132 - 4 - 1 = 127. R 10 gives -1, hence the clamp.
				R = bitOffset / 2 + R - (bitOffset / 2 + R) % bitOffset - 1;
				if (R < 0) {
					R = 0;
				}
				G = bitOffset / 2 + G - (bitOffset / 2 + G) % bitOffset - 1;
				if (G < 0) {
					G = 0;
				}
				B = bitOffset / 2 + B - (bitOffset / 2 + B) % bitOffset - 1;
				if (B < 0) {
					B = 0;
				}
				
				bmOut.setPixel(x, y, Color.argb(A, R, G, B));
			}
		}
		return bmOut;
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
		
		int w = bmp.getWidth();
		int h = bmp.getHeight();
		int src_pix[] = new int[w*h];
		bmp.getPixels(src_pix, 0, w, 0, 0, w, h);
		Log.i("bmp", "edgebmp="+src_pix);
		AsusFilter asusFilter = new AsusFilter();
	    // apply does not use doShade. It passes the truncated width to AsusFilter.shadingFilter.
	    int[] dst_pix = asusFilter.shadingFilter(src_pix, w, h, (int)getRadius());
	    Bitmap finalBmp = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
	    finalBmp.setPixels(dst_pix, 0, w, 0, 0, w, h);
				
		long z = System.currentTimeMillis() - t;

		bmp.recycle();

		// convert bitmap to OutputFrame
		OutputFrame.setReadOnly(false);
		if (finalBmp == null) {
			Log.e("Riley",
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
     *
     * @param radius 0.01 ~ 1, for intensity
     *              value is multiplied with 256, then it computes the width of color intensity
     */
	public void setRadius(float radius) {
		// 0 becomes 0.01, so the width is 2.56 and truncates to 2 rather than 0, which would make
		// the modulo in doShade throw. 0.25 gives 64.
		RADIUS = 256 * (radius == 0 ? 0.01f : radius);
	}

	/**
	 *
	 * @return the width of a intensity color block
	 */
	public float getRadius() {
		return RADIUS;
	}

}
