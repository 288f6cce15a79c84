package com.teltario.ephoto.photoeditor.asusmca.effect.asuseffects;

import com.teltario.ephoto.photoeditor.asusmca.effect.EffectContext;

/**
 * Rotates the hue; the radius (0 to 1, from setRadius or "scale") is the share of a full turn.
 */
public class RotateColorEffect extends AsusPixelEffect {

    public RotateColorEffect(EffectContext context, String name) {
        super(context, name);
    }

    @Override
    protected int[] process(int[] pixels, int w, int h) {
        return new AsusFilter().rotateColorFilter(pixels, mScale * 360f);
    }

    public void setRadius(float radius) {
        mScale = radius;
    }
}
