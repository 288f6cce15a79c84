/*
 * Renders pointillism by passing the pixels, with their width and height, to
 * AsusFilter.pointillismFilter and returning its array; the strength setting is not used.
 */
package com.teltario.ephoto.photoeditor.asusmca.effect.asuseffects;

import com.teltario.ephoto.photoeditor.asusmca.effect.EffectContext;

/**
 * Pointillism: dots of colour on white.
 */
public class PointillismEffect extends AsusPixelEffect {

    public PointillismEffect(EffectContext context, String name) {
        super(context, name);
    }

    @Override
    protected int[] process(int[] pixels, int w, int h) {
        return new AsusFilter().pointillismFilter(pixels, w, h);
    }
}
