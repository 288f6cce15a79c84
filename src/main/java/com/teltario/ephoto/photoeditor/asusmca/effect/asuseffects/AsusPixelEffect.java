package com.teltario.ephoto.photoeditor.asusmca.effect.asuseffects;

import com.teltario.ephoto.photoeditor.asusmca.effect.EffectContext;
import com.teltario.ephoto.photoeditor.asusmca.effect.SingleFilterEffect;

/**
 * Base of the effects that turn the input frame's pixels into the output frame's pixels in one
 * step; a "scale" parameter (0 to 1) is kept for those that take one.
 */
public abstract class AsusPixelEffect extends SingleFilterEffect {

    protected float mScale = 0.5f;

    protected AsusPixelEffect(EffectContext context, String name) {
        super(context, name);
    }

    /**
     * Returns the output pixels for the w by h input pixels.
     */
    protected abstract int[] process(int[] pixels, int w, int h);

    @Override
    public void setParameter(String parameterKey, Object value) {
        if ("scale".equals(parameterKey)) {
            mScale = ((Number) value).floatValue();
        }
    }
}
