/*
 * Returns a fresh copy of the input pixels, so the image passes through unchanged and the output
 * never shares its array with the input.
 */
package com.teltario.ephoto.photoeditor.asusmca.effect.asuseffects;

import com.teltario.ephoto.photoeditor.asusmca.effect.EffectContext;

/**
 * Test effect: passes the image through unchanged.
 */
public class TestEffect extends AsusPixelEffect {

    public TestEffect(EffectContext context, String name) {
        super(context, name);
    }

    @Override
    protected int[] process(int[] pixels, int w, int h) {
        return pixels.clone();
    }
}
