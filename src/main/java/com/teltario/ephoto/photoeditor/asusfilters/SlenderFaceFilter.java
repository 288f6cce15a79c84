/*
 * Applies the slender-face effect at the inherited scale from the source texture to the
 * destination, using the effect cached for this filter; the constructor marks it valid.
 */
package com.teltario.ephoto.photoeditor.asusfilters;

import android.os.Parcelable;

import com.teltario.ephoto.photoeditor.Photo;
import com.teltario.ephoto.photoeditor.asusmca.effect.Effect;
import com.teltario.ephoto.photoeditor.asusmca.effect.asuseffects.SlenderFaceEffect;

public class SlenderFaceFilter extends AsusAbstractScaleFilter {
    public SlenderFaceFilter() {
        validate();
    }

    @Override
    public void process(Photo src, Photo dst) {
        Effect effect = asusGetEffect(new SlenderFaceEffect(asusGetContext(), SlenderFaceEffect.class.getName()),
                SlenderFaceEffect.class.getName());
        // Pushed every call so each render uses the current scale.
        effect.setParameter("scale", scale);
        effect.apply(src.texture(), src.width(), src.height(), dst.texture());
    }

    public static final Parcelable.Creator<SlenderFaceFilter> CREATOR =creatorOf(SlenderFaceFilter.class);
}
