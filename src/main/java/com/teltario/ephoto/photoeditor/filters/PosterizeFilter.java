/*
 * Applies the platform posterize effect from android.media.effect to the source photo's texture
 * and writes the result into the destination texture; it has no adjustable parameter.
 */
package com.teltario.ephoto.photoeditor.filters;

import android.media.effect.EffectFactory;
import android.os.Parcelable;

import com.teltario.ephoto.photoeditor.Photo;

public class PosterizeFilter extends Filter {
    public final static Parcelable.Creator<PosterizeFilter> CREATOR = creatorOf(PosterizeFilter.class);

    public PosterizeFilter() {
        validate();
    }

    @Override
    public void process(Photo src, Photo dst) {
        // The output is rendered into dst's texture at the source's width and height.
        getEffect(EffectFactory.EFFECT_POSTERIZE)
                .apply(src.texture(), src.width(), src.height(), dst.texture());
    }
}
