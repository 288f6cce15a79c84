/*
 * Applies the app's ReliefEffect to a photo. Each process call builds a new effect and sets its
 * radius from the filter's scale. It then gets the Effect through asusGetEffect, passes the scale
 * as its "scale" parameter and renders the source texture into the destination.
 */
package com.teltario.ephoto.photoeditor.filters;

import android.os.Parcelable;

import com.teltario.ephoto.photoeditor.Photo;
import com.teltario.ephoto.photoeditor.asusfilters.AsusAbstractScaleFilter;
import com.teltario.ephoto.photoeditor.asusmca.effect.Effect;
import com.teltario.ephoto.photoeditor.asusmca.effect.asuseffects.ReliefEffect;

public class ReliefFilter extends AsusAbstractScaleFilter {
    public final static Parcelable.Creator<ReliefFilter> CREATOR = creatorOf(ReliefFilter.class);

    public ReliefFilter() {
    }
    public void process(Photo src, Photo dst) {
        ReliefEffect mReliefEffect = new ReliefEffect(
                asusGetContext(), "com.teltario.ephoto.photoeditor.asusmca.effect.asuseffects.FeatherEffect");
        // The radius comes from getScale(), while the "scale" parameter below reads the scale
        // field directly.
        mReliefEffect.setRadius(getScale());
        Effect effect = asusGetEffect(mReliefEffect,"com.teltario.ephoto.photoeditor.asusmca.effect.asuseffects.FeatherEffect");
        effect.setParameter("scale", scale);
        effect.apply(src.texture(), src.width(), src.height(), dst.texture());
    }

}
