package com.teltario.ephoto.photoeditor.asusfilters;

import android.os.Parcelable;

import com.teltario.ephoto.photoeditor.Photo;
import com.teltario.ephoto.photoeditor.asusmca.effect.Effect;
import com.teltario.ephoto.photoeditor.asusmca.effect.asuseffects.AdjustBlueEffect;

/**
 * Each filter object caches its own AdjustBlueEffect. The instance built in process is only kept
 * on the first call.
 */
public class AdjustBlueFilter extends AsusAbstractScaleFilter {

    @Override
    public void process(Photo src, Photo dst) {
        Effect effect = asusGetEffect(new AdjustBlueEffect(asusGetContext(), AdjustBlueEffect.class.getName()),
                AdjustBlueEffect.class.getName());
        effect.setParameter("scale", scale);
        effect.apply(src.texture(), src.width(), src.height(), dst.texture());
    }

    public static final Parcelable.Creator<AdjustBlueFilter> CREATOR =creatorOf(AdjustBlueFilter.class);
}
