/*
 * Runs the edge effect from the source texture to the destination texture with no parameters,
 * reusing the single effect cached for this filter in AsusFilter.
 */
package com.teltario.ephoto.photoeditor.asusfilters;

import android.os.Parcelable;

import com.teltario.ephoto.photoeditor.Photo;
import com.teltario.ephoto.photoeditor.asusmca.effect.Effect;
import com.teltario.ephoto.photoeditor.asusmca.effect.asuseffects.EdgeEffect;

public class EdgeFilter extends AsusFilter {
    public EdgeFilter() {
        // Marks the filter valid right away, as it needs no settings first.
        validate();
    }

    @Override
    public void process(Photo src, Photo dst) {
        Effect effect = asusGetEffect(new EdgeEffect(asusGetContext(), EdgeEffect.class.getName()),
                EdgeEffect.class.getName());
        effect.apply(src.texture(), src.width(), src.height(), dst.texture());
    }

    public static final Parcelable.Creator<EdgeFilter> CREATOR =creatorOf(EdgeFilter.class);
}
