/*
 * Renders the source photo's texture into the destination through the green adjustment effect,
 * scaled by the inherited scale value.
 */
package com.teltario.ephoto.photoeditor.asusfilters;

import android.os.Parcelable;

import com.teltario.ephoto.photoeditor.Photo;
import com.teltario.ephoto.photoeditor.asusmca.effect.Effect;
import com.teltario.ephoto.photoeditor.asusmca.effect.asuseffects.AdjustGreenEffect;

public class AdjustGreenFilter extends AsusAbstractScaleFilter {
    @Override
    public void process(Photo src, Photo dst) {
        Effect effect = asusGetEffect(new AdjustGreenEffect(asusGetContext(), AdjustGreenEffect.class.getName()),
                AdjustGreenEffect.class.getName());
        // Scale is pushed on every call, so the cached effect always runs with the current value
        // rather than the one from its first use.
        effect.setParameter("scale", scale);
        effect.apply(src.texture(), src.width(), src.height(), dst.texture());
    }

    public static final Parcelable.Creator<AdjustGreenFilter> CREATOR =creatorOf(AdjustGreenFilter.class);
}
