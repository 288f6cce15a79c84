/*
 * Runs the blur effect from source to destination texture with no parameters; the filter is valid
 * from construction and reuses one cached effect.
 */
package com.teltario.ephoto.photoeditor.asusfilters;

import android.os.Parcelable;

import com.teltario.ephoto.photoeditor.Photo;
import com.teltario.ephoto.photoeditor.asusmca.effect.Effect;
import com.teltario.ephoto.photoeditor.asusmca.effect.asuseffects.BlurEffect;

public class BlurFilter extends AsusFilter {
    public BlurFilter(){
        validate();
    }
    @Override
    public void process(Photo src, Photo dst) {
        // The new BlurEffect is released unless this is the filter's first call.
        Effect effect = asusGetEffect(new BlurEffect(asusGetContext(), BlurEffect.class.getName()),
                BlurEffect.class.getName());
        effect.apply(src.texture(), src.width(), src.height(), dst.texture());
    }

    public static final Parcelable.Creator<BlurFilter> CREATOR =creatorOf(BlurFilter.class);
}
