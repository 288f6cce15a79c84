/*
 * Draws a pencil sketch by passing the pixels, width and height to AsusFilter.sketchFilter and
 * returning its result; no strength setting is applied.
 */
package com.teltario.ephoto.photoeditor.asusmca.effect.asuseffects;

import com.teltario.ephoto.photoeditor.asusmca.effect.EffectContext;

/**
 * Pencil sketch look.
 */
public class SketchEffect extends AsusPixelEffect {

    public SketchEffect(EffectContext context, String name) {
        super(context, name);
    }

    @Override
    protected int[] process(int[] pixels, int w, int h) {
        return new AsusFilter().sketchFilter(pixels, w, h);
    }
}
