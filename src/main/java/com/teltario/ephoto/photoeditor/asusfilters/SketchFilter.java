/*
 * Runs the sketch effect over the source texture into the destination with no parameters; the
 * filter is valid from construction and keeps one cached effect.
 */
package com.teltario.ephoto.photoeditor.asusfilters;

import android.os.Parcelable;

import com.teltario.ephoto.photoeditor.Photo;
import com.teltario.ephoto.photoeditor.asusmca.effect.Effect;
import com.teltario.ephoto.photoeditor.asusmca.effect.asuseffects.SketchEffect;

public class SketchFilter extends AsusFilter {
    public SketchFilter() {
        validate();
    }

    @Override
    public void process(Photo src, Photo dst) {
        // Calls after the first release this new effect and use the cached one.
        Effect effect = asusGetEffect(new SketchEffect(asusGetContext(), SketchEffect.class.getName()),
                SketchEffect.class.getName());
        effect.apply(src.texture(), src.width(), src.height(), dst.texture());
    }

    public static final Parcelable.Creator<SketchFilter> CREATOR =creatorOf(SketchFilter.class);
}
