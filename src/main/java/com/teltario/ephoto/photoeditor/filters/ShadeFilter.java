/*
 * Applies the app's ShadeEffect to a photo. Each process call builds a new effect and sets its
 * radius from the filter's scale. It then passes the scale as the effect's "scale" parameter and
 * renders the source texture into the destination texture.
 */
package com.teltario.ephoto.photoeditor.filters;

import android.os.Parcelable;

import com.teltario.ephoto.photoeditor.Photo;
import com.teltario.ephoto.photoeditor.asusfilters.AsusAbstractScaleFilter;
import com.teltario.ephoto.photoeditor.asusmca.effect.Effect;
import com.teltario.ephoto.photoeditor.asusmca.effect.asuseffects.ShadeEffect;

public class ShadeFilter extends AsusAbstractScaleFilter {
    public final static Parcelable.Creator<ShadeFilter> CREATOR = creatorOf(ShadeFilter.class);

    public ShadeFilter() {
    }
    public void process(Photo src, Photo dst) {
        ShadeEffect mBlurEffect = new ShadeEffect(
                asusGetContext(), "com.teltario.ephoto.photoeditor.asusmca.effect.asuseffects.BlurEffect");
        // getScale() sets the radius here, while the scale field feeds the parameter set below.
        mBlurEffect.setRadius(getScale());
        Effect effect = asusGetEffect(mBlurEffect,"com.teltario.ephoto.photoeditor.asusmca.effect.asuseffects.BlurEffect");
        effect.setParameter("scale", scale);
        effect.apply(src.texture(), src.width(), src.height(), dst.texture());
    }

}
