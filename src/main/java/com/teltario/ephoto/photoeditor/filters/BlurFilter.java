/*
 * Blurs the whole photo. It fetches a BlurEffect through asusGetEffect under its class name, sets
 * the effect's "scale" parameter from this filter's scale, and applies it from the source texture
 * to the destination. BlurEffect turns the scale into a radius with AsusFilter.blurRadius and the
 * image size.
 */
package com.teltario.ephoto.photoeditor.filters;

import android.os.Parcelable;

import com.teltario.ephoto.photoeditor.Photo;
import com.teltario.ephoto.photoeditor.asusfilters.AsusAbstractScaleFilter;
import com.teltario.ephoto.photoeditor.asusmca.effect.Effect;
import com.teltario.ephoto.photoeditor.asusmca.effect.asuseffects.BlurEffect;

/**
 * Blurs the whole photo; the scale sets the blur radius.
 */
public class BlurFilter extends AsusAbstractScaleFilter {
    public final static Parcelable.Creator<BlurFilter> CREATOR = creatorOf(BlurFilter.class);

    @Override
    public void process(Photo src, Photo dst) {
        Effect effect = asusGetEffect(new BlurEffect(asusGetContext(), BlurEffect.class.getName()),
                BlurEffect.class.getName());
        effect.setParameter("scale", scale);
        effect.apply(src.texture(), src.width(), src.height(), dst.texture());
    }
}
