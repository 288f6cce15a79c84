/*
 * Applies the oil-painting effect to the source photo's texture, writing the destination's, with
 * no parameters; the effect is fetched from AsusFilter's per-filter cache and the filter is valid
 * from construction.
 */
package com.teltario.ephoto.photoeditor.asusfilters;

import android.os.Parcelable;

import com.teltario.ephoto.photoeditor.Photo;
import com.teltario.ephoto.photoeditor.asusmca.effect.Effect;
import com.teltario.ephoto.photoeditor.asusmca.effect.asuseffects.OilPaintingEffect;

public class OilPaintingFilter extends AsusFilter {
    public OilPaintingFilter() {
        validate();
    }

    @Override
    public void process(Photo src, Photo dst) {
        Effect effect = asusGetEffect(new OilPaintingEffect(asusGetContext(), OilPaintingEffect.class.getName()),
                OilPaintingEffect.class.getName());
        // Width and height come from the source photo only.
        effect.apply(src.texture(), src.width(), src.height(), dst.texture());
    }

    public static final Parcelable.Creator<OilPaintingFilter> CREATOR =creatorOf(OilPaintingFilter.class);
}
