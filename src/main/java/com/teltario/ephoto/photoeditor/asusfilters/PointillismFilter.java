/*
 * Applies the pointillism effect from the source texture to the destination texture with no
 * parameters.
 */
package com.teltario.ephoto.photoeditor.asusfilters;

import android.os.Parcelable;

import com.teltario.ephoto.photoeditor.Photo;
import com.teltario.ephoto.photoeditor.asusmca.effect.Effect;
import com.teltario.ephoto.photoeditor.asusmca.effect.asuseffects.PointillismEffect;

public class PointillismFilter extends AsusFilter {

    public PointillismFilter() {
        validate();
    }

    @Override
    public void process(Photo src, Photo dst) {
        // The same name literal goes to the effect and to asusGetEffect; it is not the
        // ContrastEffect name, so tile_size 640 is set on first use.
        Effect effect = asusGetEffect(new PointillismEffect(asusGetContext(), "com.teltario.ephoto.photoeditor.asusmca.effect.asuseffects.PonitillismEffect"),
                "com.teltario.ephoto.photoeditor.asusmca.effect.asuseffects.PonitillismEffect");
        effect.apply(src.texture(), src.width(), src.height(), dst.texture());
    }

    public static final Parcelable.Creator<PointillismFilter> CREATOR =creatorOf(PointillismFilter.class);
}
