/*
 * Lays snow over the image by passing the pixels, width and height to AsusFilter.snowFilter; the
 * strength setting is not passed to it.
 */
package com.teltario.ephoto.photoeditor.asusmca.effect.asuseffects;

import com.teltario.ephoto.photoeditor.asusmca.effect.EffectContext;

/**
 * Snow: white flakes over the photo.
 */
public class SnowEffect extends AsusPixelEffect {

    public SnowEffect(EffectContext context, String name) {
        super(context, name);
    }

    @Override
    protected int[] process(int[] pixels, int w, int h) {
        return new AsusFilter().snowFilter(pixels, w, h);
    }
}
