package com.teltario.ephoto.photoeditor.asusmca.effect.asuseffects;

import android.graphics.Rect;

import com.teltario.ephoto.photoeditor.asusmca.effect.EffectContext;

/**
 * Big eyes: magnifies the two eye areas of the face found in the photo, by "scale" (0 to 1).
 */
public class BigEyesEffect extends AsusPixelEffect {

    public BigEyesEffect(EffectContext context, String name) {
        super(context, name);
    }

    @Override
    protected int[] process(int[] pixels, int w, int h) {
        AsusFilter asusFilter = new AsusFilter();
        Rect face = asusFilter.findFace(pixels, w, h);
        // Eyes sit about 40% down the face, at 30% and 70% of its width.
        float eyeY = face.top + face.height() * 0.4f;
        float radius = face.width() * 0.18f;
        int[] out = asusFilter.bulgeFilter(pixels, w, h, face.left + face.width() * 0.3f, eyeY,
                radius, mScale);
        return asusFilter.bulgeFilter(out, w, h, face.left + face.width() * 0.7f, eyeY, radius,
                mScale);
    }
}
