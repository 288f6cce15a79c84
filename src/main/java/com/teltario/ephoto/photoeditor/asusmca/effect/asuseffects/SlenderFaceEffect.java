package com.teltario.ephoto.photoeditor.asusmca.effect.asuseffects;

import com.teltario.ephoto.photoeditor.asusmca.effect.EffectContext;

/**
 * Slender face: narrows the lower half of the face found in the photo, by "scale" (0 to 1).
 */
public class SlenderFaceEffect extends AsusPixelEffect {

    public SlenderFaceEffect(EffectContext context, String name) {
        super(context, name);
    }

    @Override
    protected int[] process(int[] pixels, int w, int h) {
        AsusFilter asusFilter = new AsusFilter();
        return asusFilter.slenderFilter(pixels, w, h, asusFilter.findFace(pixels, w, h), mScale);
    }
}
