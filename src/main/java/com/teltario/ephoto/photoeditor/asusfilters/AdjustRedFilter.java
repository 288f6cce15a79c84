/*
 * Pushes the source texture through the red adjustment effect into the destination texture, using
 * the scale inherited from AsusAbstractScaleFilter.
 */
package com.teltario.ephoto.photoeditor.asusfilters;

import android.os.Parcelable;

import com.teltario.ephoto.photoeditor.Photo;
import com.teltario.ephoto.photoeditor.asusmca.effect.Effect;
import com.teltario.ephoto.photoeditor.asusmca.effect.asuseffects.AdjustRedEffect;

public class AdjustRedFilter extends AsusAbstractScaleFilter {
    @Override
    public void process(Photo src, Photo dst) {
        // A new effect is built on each call, but asusGetEffect keeps only the first one for this
        // filter and releases the rest.
        Effect effect = asusGetEffect(new AdjustRedEffect(asusGetContext(), AdjustRedEffect.class.getName()),
                AdjustRedEffect.class.getName());
        effect.setParameter("scale", scale);
        effect.apply(src.texture(), src.width(), src.height(), dst.texture());
    }

    public static final Parcelable.Creator<AdjustRedFilter> CREATOR =creatorOf(AdjustRedFilter.class);
}
