/*
 * Applies the freeze look by handing only the pixel array to AsusFilter.freezeFilter; width,
 * height and the strength setting are not passed on.
 */
package com.teltario.ephoto.photoeditor.asusmca.effect.asuseffects;

import com.teltario.ephoto.photoeditor.asusmca.effect.EffectContext;

/**
 * Freeze (ice) look.
 */
public class FreezeEffect extends AsusPixelEffect {

    public FreezeEffect(EffectContext context, String name) {
        super(context, name);
    }

    @Override
    protected int[] process(int[] pixels, int w, int h) {
        return new AsusFilter().freezeFilter(pixels);
    }
}
