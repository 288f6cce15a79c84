package com.teltario.ephoto.photoeditor.asusmca.effect.asuseffects;

import android.graphics.Bitmap;

import com.teltario.ephoto.photoeditor.asusmca.effect.EffectContext;
import com.teltario.ephoto.photoeditor.asusmca.effect.FilterEffect;
import com.teltario.ephoto.photoeditor.asusmca.filterfw.core.Frame;

/**
 * Passes the image through. The only change is the RGB_565 copy, which drops alpha and keeps 5, 6
 * and 5 bits for red, green and blue.
 */
public class OriginalEffect extends FilterEffect {

	/**
	 * Creates a new instance of the an effect from the effects library.
	 * Subclasses must ensure this constructor is accessible.
	 * 
	 * @param context
	 *            The EffectContext to which the effect belongs.
	 * @param name
	 *            A name for this effect.
	 */

	public OriginalEffect(EffectContext context, String name) {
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

		// convert bitmap to OutputFrame
		OutputFrame.setReadOnly(false);
		OutputFrame.setBitmap(bmp);

		InputFrame.release();
		OutputFrame.release();
		// This one recycle frees the copy.
		bmp.recycle();

		endGLEffect();

	}

	@Override
	public void setParameter(String parameterKey, Object value) {
	}

	@Override
	public void release() {
	}
	

	
}
