/*
 * Renders the documentary look by applying the effect that getEffect returns for
 * EFFECT_DOCUMENTARY from source to destination. The filter takes no parameters, so the
 * constructor marks it valid right away.
 */
package com.teltario.ephoto.photoeditor.filters;

import android.media.effect.EffectFactory;
import android.os.Parcelable;

import com.teltario.ephoto.photoeditor.Photo;

/**
 * Documentary look: black and white with grain and a vignette.
 */
public class DocumentaryFilter extends Filter {
    public final static Parcelable.Creator<DocumentaryFilter> CREATOR = creatorOf(DocumentaryFilter.class);

    public DocumentaryFilter() {
        validate();
    }

    @Override
    public void process(Photo src, Photo dst) {
        getEffect(EffectFactory.EFFECT_DOCUMENTARY)
                .apply(src.texture(), src.width(), src.height(), dst.texture());
    }
}
