/*
 * Renders the source texture through the freeze effect into the destination texture without
 * parameters; a constructor call to validate() makes it usable at once.
 */
package com.teltario.ephoto.photoeditor.asusfilters;

import android.os.Parcelable;

import com.teltario.ephoto.photoeditor.Photo;
import com.teltario.ephoto.photoeditor.asusmca.effect.Effect;
import com.teltario.ephoto.photoeditor.asusmca.effect.asuseffects.FreezeEffect;

public class FreezeFilter extends AsusFilter {
    public FreezeFilter() {
        validate();
    }

    @Override
    public void process(Photo src, Photo dst) {
        // Only this filter's first effect is cached; each later one is released.
        Effect effect = asusGetEffect(new FreezeEffect(asusGetContext(), FreezeEffect.class.getName()),
                FreezeEffect.class.getName());
        effect.apply(src.texture(), src.width(), src.height(), dst.texture());
    }

    public static final Parcelable.Creator<FreezeFilter> CREATOR =creatorOf(FreezeFilter.class);
}
