/*
 * Applies the platform's negative effect, reading the source photo's texture and writing into the
 * destination's, at the source photo's width and height. The filter has no parameters to set.
 */
package com.teltario.ephoto.photoeditor.filters;

import android.media.effect.EffectFactory;
import android.os.Parcelable;

import com.teltario.ephoto.photoeditor.Photo;

/**
 * Inverts the colours of the photo.
 */
public class NegativeFilter extends Filter {
    /**
     * Parcelable.Creator used to rebuild this filter from a Parcel.
     */
    public final static Parcelable.Creator<NegativeFilter> CREATOR = creatorOf(NegativeFilter.class);

    public NegativeFilter() {
        validate();
    }

    @Override
    public void process(Photo src, Photo dst) {
        // The destination is written at the source's size, so dst must be at least as large as
        // src.
        getEffect(EffectFactory.EFFECT_NEGATIVE)
                .apply(src.texture(), src.width(), src.height(), dst.texture());
    }
}
