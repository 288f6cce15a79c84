/*
 * Adjusts contrast with the platform's android.media.effect contrast effect, looked up by name
 * through AbstractScaleFilter, instead of the asusmca effects used elsewhere.
 */
package com.teltario.ephoto.photoeditor.asusfilters;

import android.media.effect.Effect;
import android.os.Parcelable;

import com.teltario.ephoto.photoeditor.Photo;
import com.teltario.ephoto.photoeditor.filters.AbstractScaleFilter;

public class ContrastFilter extends AbstractScaleFilter {
    @Override
    public void process(Photo src, Photo dst) {
        Effect effect = getEffect("android.media.effect.effects.ContrastEffect");
        // Shifts scale by 0.5, so scale 0.5 gives contrast 1.0f.
        effect.setParameter("contrast", (float)(scale+0.5));
        effect.apply(src.texture(), src.width(), src.height(), dst.texture());
    }

    public static final Parcelable.Creator<ContrastFilter> CREATOR =creatorOf(ContrastFilter.class);
}
