/*
 * Runs the snow effect from the source photo's texture into the destination's with no parameters,
 * valid from construction and reusing one cached effect per filter.
 */
package com.teltario.ephoto.photoeditor.asusfilters;

import android.os.Parcelable;

import com.teltario.ephoto.photoeditor.Photo;
import com.teltario.ephoto.photoeditor.asusmca.effect.Effect;
import com.teltario.ephoto.photoeditor.asusmca.effect.asuseffects.SnowEffect;

public class SnowFilter extends AsusFilter {
    public SnowFilter() {
        validate();
    }

    @Override
    public void process(Photo src, Photo dst) {
        Effect effect = asusGetEffect(new SnowEffect(asusGetContext(), SnowEffect.class.getName()),
                SnowEffect.class.getName());
        // Only source width and height are passed to apply.
        effect.apply(src.texture(), src.width(), src.height(), dst.texture());
    }

    public static final Parcelable.Creator<SnowFilter> CREATOR =creatorOf(SnowFilter.class);
}
