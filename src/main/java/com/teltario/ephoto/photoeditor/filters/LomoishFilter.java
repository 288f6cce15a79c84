/*
 * Gives the lomo look by applying the effect that getEffect returns for EFFECT_LOMOISH to the
 * source and writing the result into the destination. The filter has no parameters, so its
 * constructor makes it valid at once.
 */
package com.teltario.ephoto.photoeditor.filters;

import android.media.effect.EffectFactory;
import android.os.Parcelable;

import com.teltario.ephoto.photoeditor.Photo;

/**
 * Lomo-camera look: more contrast and saturation, dark corners.
 */
public class LomoishFilter extends Filter {
    public final static Parcelable.Creator<LomoishFilter> CREATOR = creatorOf(LomoishFilter.class);

    public LomoishFilter() {
        validate();
    }

    @Override
    public void process(Photo src, Photo dst) {
        getEffect(EffectFactory.EFFECT_LOMOISH)
                .apply(src.texture(), src.width(), src.height(), dst.texture());
    }
}
