/*
 * Runs the original effect from source texture to destination texture with no parameters, and
 * flags itself through the inherited isOriginal field.
 */
package com.teltario.ephoto.photoeditor.asusfilters;

import android.os.Parcelable;

import com.teltario.ephoto.photoeditor.Photo;
import com.teltario.ephoto.photoeditor.asusmca.effect.Effect;
import com.teltario.ephoto.photoeditor.asusmca.effect.asuseffects.OriginalEffect;

public class OriginalFilter extends AsusFilter {

    public OriginalFilter() {
        // The flag is set before validate(), so the filter is fully configured once it reports
        // valid.
        isOriginal = true;
        validate();
    }

    @Override
    public void process(Photo src, Photo dst) {
        Effect effect = asusGetEffect(new OriginalEffect(asusGetContext(), OriginalEffect.class.getName()),
                OriginalEffect.class.getName());
        effect.apply(src.texture(), src.width(), src.height(), dst.texture());
    }
    public static final Parcelable.Creator<OriginalFilter> CREATOR =creatorOf(OriginalFilter.class);
}
