/*
 * Applies the framework's cross-process effect, fetched by name through getEffect, from the source
 * texture to the destination texture. The filter has no settings, so its constructor validates it
 * and it can be used at once.
 */
package com.teltario.ephoto.photoeditor.filters;

import android.media.effect.EffectFactory;
import android.os.Parcelable;

import com.teltario.ephoto.photoeditor.Photo;

/**
 * Cross-processed film look.
 */
public class CrossProcessFilter extends Filter {
    public final static Parcelable.Creator<CrossProcessFilter> CREATOR = creatorOf(CrossProcessFilter.class);

    public CrossProcessFilter() {
        validate();
    }

    @Override
    public void process(Photo src, Photo dst) {
        getEffect(EffectFactory.EFFECT_CROSSPROCESS)
                .apply(src.texture(), src.width(), src.height(), dst.texture());
    }
}
