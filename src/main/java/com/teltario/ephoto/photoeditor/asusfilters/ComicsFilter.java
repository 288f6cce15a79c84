/*
 * Passes the source texture through the comics effect into the destination texture, with no
 * tunable values; the filter is valid from construction.
 */
package com.teltario.ephoto.photoeditor.asusfilters;

import android.os.Parcelable;

import com.teltario.ephoto.photoeditor.Photo;
import com.teltario.ephoto.photoeditor.asusmca.effect.Effect;
import com.teltario.ephoto.photoeditor.asusmca.effect.asuseffects.ComicsEffect;

public class ComicsFilter extends AsusFilter {
    public ComicsFilter(){
        validate();
    }

    @Override
    public void process(Photo src, Photo dst) {
        // The first call caches this effect with tile_size 640; later calls release the new one.
        Effect effect = asusGetEffect(new ComicsEffect(asusGetContext(), ComicsEffect.class.getName()),
                ComicsEffect.class.getName());
        effect.apply(src.texture(), src.width(), src.height(), dst.texture());
    }

    public static final Parcelable.Creator<ComicsFilter> CREATOR =creatorOf(ComicsFilter.class);
}
