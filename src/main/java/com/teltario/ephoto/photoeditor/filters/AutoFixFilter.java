package com.teltario.ephoto.photoeditor.filters;

import android.media.effect.Effect;
import android.media.effect.EffectFactory;
import android.os.Parcelable;

import com.teltario.ephoto.photoeditor.Photo;

/**
 * Auto-fix: stretches the tonal range of each channel, by scale from 0 (none) to 1 (full).
 */
public class AutoFixFilter extends AbstractScaleFilter {
    public final static Parcelable.Creator<AutoFixFilter> CREATOR = creatorOf(AutoFixFilter.class);

    @Override
    public void process(Photo src, Photo dst) {
        Effect effect = getEffect(EffectFactory.EFFECT_AUTOFIX);
        effect.setParameter("scale", scale);
        effect.apply(src.texture(), src.width(), src.height(), dst.texture());
    }
}
