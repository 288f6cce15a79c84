/*
 * Applies the platform sepia effect from android.media.effect to the source photo's texture and
 * writes the result into the destination texture, with no adjustable parameter.
 */
package com.teltario.ephoto.photoeditor.filters;

import android.media.effect.EffectFactory;
import android.os.Parcelable;

import com.teltario.ephoto.photoeditor.Photo;

public class SepiaFilter extends Filter {
    public final static Parcelable.Creator<SepiaFilter> CREATOR = creatorOf(SepiaFilter.class);

    public SepiaFilter() {
        validate();
    }

    @Override
    public void process(Photo src, Photo dst) {
        getEffect(EffectFactory.EFFECT_SEPIA)
                .apply(src.texture(), src.width(), src.height(), dst.texture());
    }
}
