package com.teltario.ephoto.photoeditor.asusmca.effect.asuseffects;

import com.teltario.ephoto.photoeditor.asusmca.effect.EffectContext;

/**
 * Relief (emboss) look; the radius (0 to 1, from setRadius or "scale") sets the depth.
 */
public class ReliefEffect extends AsusPixelEffect {

    public ReliefEffect(EffectContext context, String name) {
        super(context, name);
    }

    @Override
    protected int[] process(int[] pixels, int w, int h) {
        int depth = 1 + Math.round(mScale * Math.max(1, Math.min(w, h) / 200));
        return new AsusFilter().reliefFilter(pixels, w, h, depth);
    }

    public void setRadius(float radius) {
        mScale = radius;
    }
}
