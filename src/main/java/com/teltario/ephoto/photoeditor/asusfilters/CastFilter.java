/*
 * Runs the cast effect from source to destination texture with no parameters; the constructor
 * marks the filter valid at once.
 */
package com.teltario.ephoto.photoeditor.asusfilters;

import android.os.Parcelable;

import com.teltario.ephoto.photoeditor.Photo;
import com.teltario.ephoto.photoeditor.asusmca.effect.Effect;
import com.teltario.ephoto.photoeditor.asusmca.effect.asuseffects.CastEffect;

public class CastFilter extends AsusFilter {

    public CastFilter() {
        validate();
    }
    @Override
    public void process(Photo src, Photo dst) {
        Effect effect = asusGetEffect(new CastEffect(asusGetContext(), CastEffect.class.getName()),
                CastEffect.class.getName());
        // Output size follows the source photo; only its width and height are passed.
        effect.apply(src.texture(), src.width(), src.height(), dst.texture());
    }

    public static final Parcelable.Creator<CastFilter> CREATOR =creatorOf(CastFilter.class);
}
