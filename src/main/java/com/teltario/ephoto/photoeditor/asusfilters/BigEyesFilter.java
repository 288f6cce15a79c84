/*
 * Applies the big-eyes effect, driven by the inherited scale, from the source photo's texture to
 * the destination's; the effect instance comes from AsusFilter's cache.
 */
package com.teltario.ephoto.photoeditor.asusfilters;

import android.os.Parcelable;

import com.teltario.ephoto.photoeditor.Photo;
import com.teltario.ephoto.photoeditor.asusmca.effect.Effect;
import com.teltario.ephoto.photoeditor.asusmca.effect.asuseffects.BigEyesEffect;

public class BigEyesFilter extends AsusAbstractScaleFilter {
    public BigEyesFilter() {
        validate();
    }

    @Override
    public void process(Photo src, Photo dst) {
        Effect effect = asusGetEffect(new BigEyesEffect(asusGetContext(), BigEyesEffect.class.getName()),
                BigEyesEffect.class.getName());
        // Pushed on each call so every render uses the filter's current scale.
        effect.setParameter("scale", scale);
        effect.apply(src.texture(), src.width(), src.height(), dst.texture());
    }

    public static final Parcelable.Creator<BigEyesFilter> CREATOR =creatorOf(BigEyesFilter.class);
}
