/*
 * Rotates a photo's colours with the app's RotateColorEffect. Each process call makes a new effect
 * and sets its radius from the filter's scale. It then turns it into an Effect through
 * asusGetEffect and renders the source texture into the destination texture.
 */
package com.teltario.ephoto.photoeditor.filters;

import android.os.Parcelable;

import com.teltario.ephoto.photoeditor.Photo;
import com.teltario.ephoto.photoeditor.asusfilters.AsusAbstractScaleFilter;
import com.teltario.ephoto.photoeditor.asusmca.effect.Effect;
import com.teltario.ephoto.photoeditor.asusmca.effect.asuseffects.RotateColorEffect;

public class RotateColorFilter extends AsusAbstractScaleFilter {
    public final static Parcelable.Creator<RotateColorFilter> CREATOR = creatorOf(RotateColorFilter.class);

    public RotateColorFilter() {
    }
    public void process(Photo src, Photo dst) {
        RotateColorEffect mRotateColorEffect = new RotateColorEffect(
                asusGetContext(), "com.teltario.ephoto.photoeditor.asusmca.effect.asuseffects.RotateColorEffect");
        mRotateColorEffect.setRadius(getScale());
        // asusGetEffect returns the Effect that gets its "scale" parameter and is applied below;
        // the radius set above uses getScale(), the parameter uses the scale field.
        Effect effect = asusGetEffect(mRotateColorEffect,"com.teltario.ephoto.photoeditor.asusmca.effect.asuseffects.RotateColorEffect");
        effect.setParameter("scale", scale);
        effect.apply(src.texture(), src.width(), src.height(), dst.texture());
    }

}
