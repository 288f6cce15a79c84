/*
 * Smooths the skin-toned pixels of each frame by mixing them with their blur, at the "scale"
 * strength, which defaults to 0.5.
 */
package com.teltario.ephoto.photoeditor.asusmca.effect.asuseffects;

import com.teltario.ephoto.photoeditor.asusmca.effect.EffectContext;

/**
 * Soften skin: skin-toned pixels smoothed by "scale" (0 to 1).
 */
public class BeautifulSkinEffect extends AsusPixelEffect {

    public BeautifulSkinEffect(EffectContext context, String name) {
        super(context, name);
    }

    @Override
    protected int[] process(int[] pixels, int w, int h) {
        return new AsusFilter().skinSoftenFilter(pixels, w, h, mScale);
    }
}
