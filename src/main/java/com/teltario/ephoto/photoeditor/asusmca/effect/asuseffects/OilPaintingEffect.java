package com.teltario.ephoto.photoeditor.asusmca.effect.asuseffects;

import android.graphics.Bitmap;
import android.util.Log;

import com.teltario.ephoto.photoeditor.asusmca.effect.EffectContext;
import com.teltario.ephoto.photoeditor.asusmca.effect.FilterEffect;
import com.teltario.ephoto.photoeditor.asusmca.filterfw.core.Frame;

public class OilPaintingEffect extends FilterEffect {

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

	public OilPaintingEffect(EffectContext context, String name) {
		super(context, name);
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

		Bitmap finalBmp = doOilPainting(bmp);

		long z = System.currentTimeMillis() - t;

		// bmp can be recycled here because doOilPainting writes into a bitmap it creates itself.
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
	 * Reads pixels row by row with stride w, so the array holds w*h ints; 640 by 480 gives 307200.
	 * dst_pix must hold at least w*h values for setPixels. The result is a new RGB_565 bitmap of
	 * the source size.
	 */
	public Bitmap doOilPainting(Bitmap src_bmp) {
		int pixels[];
		int w = src_bmp.getWidth();
		int h = src_bmp.getHeight();
		pixels = new int[w*h];
		src_bmp.getPixels(pixels, 0, w, 0, 0, w, h);
		
		AsusFilter asusFilter = new AsusFilter();
		int[] dst_pix = asusFilter.oilPaintingFilter(pixels, w, h);
		Bitmap finalBmp = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
		finalBmp.setPixels(dst_pix, 0, w, 0, 0, w, h);
		return finalBmp;
	}

}
