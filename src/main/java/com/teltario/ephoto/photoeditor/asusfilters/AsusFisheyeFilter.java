/*
 * Applies the fisheye effect from the source texture to the destination texture at the inherited
 * scale, using the effect cached for this filter object.
 */
package com.teltario.ephoto.photoeditor.asusfilters;

import android.os.Parcelable;

import com.teltario.ephoto.photoeditor.Photo;
import com.teltario.ephoto.photoeditor.asusmca.effect.Effect;
import com.teltario.ephoto.photoeditor.asusmca.effect.asuseffects.FisheyeEffect;

public class AsusFisheyeFilter extends AsusAbstractScaleFilter {
    @Override
    public void process(Photo src, Photo dst) {
        Effect effect = asusGetEffect(new FisheyeEffect(asusGetContext(), FisheyeEffect.class.getName()),
                FisheyeEffect.class.getName());
        // Set before each apply, so every run passes the filter's current scale.
        effect.setParameter("scale", scale);
        effect.apply(src.texture(), src.width(), src.height(), dst.texture());
    }

    public static final Parcelable.Creator<AsusFisheyeFilter> CREATOR =creatorOf(AsusFisheyeFilter.class);
}
