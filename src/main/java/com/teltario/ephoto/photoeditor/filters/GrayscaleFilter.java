/*
 * Turns the photo black and white by applying the EFFECT_GRAYSCALE effect, fetched through
 * getEffect, from source to destination. The filter has nothing to set, so it validates itself
 * when constructed.
 */
package com.teltario.ephoto.photoeditor.filters;

import android.media.effect.EffectFactory;
import android.os.Parcelable;

import com.teltario.ephoto.photoeditor.Photo;

/**
 * Turns the photo black and white.
 */
public class GrayscaleFilter extends Filter {
    public final static Parcelable.Creator<GrayscaleFilter> CREATOR = creatorOf(GrayscaleFilter.class);

    public GrayscaleFilter() {
        validate();
    }

    @Override
    public void process(Photo src, Photo dst) {
        getEffect(EffectFactory.EFFECT_GRAYSCALE)
                .apply(src.texture(), src.width(), src.height(), dst.texture());
    }
}
