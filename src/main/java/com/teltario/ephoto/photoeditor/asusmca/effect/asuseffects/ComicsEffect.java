/*
 * Gives the image a comics look by passing its pixels, width and height to
 * AsusFilter.comicsFilter; the strength setting plays no part here.
 */
package com.teltario.ephoto.photoeditor.asusmca.effect.asuseffects;

import com.teltario.ephoto.photoeditor.asusmca.effect.EffectContext;

/**
 * Comics look: flat colours with black outlines.
 */
public class ComicsEffect extends AsusPixelEffect {

    public ComicsEffect(EffectContext context, String name) {
        super(context, name);
    }

    @Override
    protected int[] process(int[] pixels, int w, int h) {
        return new AsusFilter().comicsFilter(pixels, w, h);
    }
}
