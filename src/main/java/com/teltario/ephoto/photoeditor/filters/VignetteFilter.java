/*
 * Applies the app's VignetteEffect to a photo. Each process call builds a new effect and obtains
 * its Effect through asusGetEffect. It then passes the filter's scale as the "scale" parameter and
 * renders the source texture into the destination.
 */
package com.teltario.ephoto.photoeditor.filters;

import android.os.Parcelable;

import com.teltario.ephoto.photoeditor.Photo;
import com.teltario.ephoto.photoeditor.asusfilters.AsusAbstractScaleFilter;
import com.teltario.ephoto.photoeditor.asusmca.effect.Effect;
import com.teltario.ephoto.photoeditor.asusmca.effect.asuseffects.VignetteEffect;

public class VignetteFilter extends AsusAbstractScaleFilter {
    public final static Parcelable.Creator<VignetteFilter> CREATOR = creatorOf(VignetteFilter.class);

    public VignetteFilter() {
    }
    public void process(Photo src, Photo dst) {
        VignetteEffect lvignette = new VignetteEffect(
                asusGetContext(), "com.teltario.ephoto.photoeditor.asusmca.effect.asuseffects.VignetteEffect");
        // No radius is set on this effect, so the "scale" parameter is the only value passed
        // before applying.
        Effect effect = asusGetEffect(lvignette, "com.teltario.ephoto.photoeditor.asusmca.effect.asuseffects.VignetteEffect");
        effect.setParameter("scale", scale);
        effect.apply(src.texture(), src.width(), src.height(), dst.texture());
    }
}
