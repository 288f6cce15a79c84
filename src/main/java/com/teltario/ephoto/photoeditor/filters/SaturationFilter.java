/*
 * Adjusts colour saturation with the platform saturate effect, mapping the filter's scale onto the
 * effect's own scale parameter.
 */
package com.teltario.ephoto.photoeditor.filters;

import android.media.effect.Effect;
import android.media.effect.EffectFactory;
import android.os.Parcelable;

import com.teltario.ephoto.photoeditor.Photo;

public class SaturationFilter extends AbstractScaleFilter {
    public final static Parcelable.Creator<SaturationFilter> CREATOR = creatorOf(SaturationFilter.class);

    public SaturationFilter() {
    }
    public void process(Photo src, Photo dst) {
        Effect effect = getEffect(EffectFactory.EFFECT_SATURATE);
        // Centres the value on 0.5: a scale of 0 gives -1, 0.5 gives 0 and 1 gives 1, so 0.75
        // becomes 0.5.
        effect.setParameter("scale", 2* (scale - 0.5f));
        effect.apply(src.texture(), src.width(), src.height(), dst.texture());
    }
}
