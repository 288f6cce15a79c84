/*
 * Darkens the image toward its corners by passing the pixels, size and mScale to
 * AsusFilter.vignetteFilter, so the strength comes straight from the scale parameter.
 */
package com.teltario.ephoto.photoeditor.asusmca.effect.asuseffects;

import com.teltario.ephoto.photoeditor.asusmca.effect.EffectContext;

/**
 * Vignette: corners darkened by "scale" (0 none, 1 black corners).
 */
public class VignetteEffect extends AsusPixelEffect {

    public VignetteEffect(EffectContext context, String name) {
        super(context, name);
    }

    @Override
    protected int[] process(int[] pixels, int w, int h) {
        return new AsusFilter().vignetteFilter(pixels, w, h, mScale);
    }
}
