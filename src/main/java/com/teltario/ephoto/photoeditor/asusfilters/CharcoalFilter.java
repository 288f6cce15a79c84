/*
 * Applies the charcoal effect to the source photo's texture, writing into the destination's, with
 * no parameters; the effect is built once per filter object and then reused from the shared cache.
 */
package com.teltario.ephoto.photoeditor.asusfilters;

import android.os.Parcelable;

import com.teltario.ephoto.photoeditor.Photo;
import com.teltario.ephoto.photoeditor.asusmca.effect.Effect;
import com.teltario.ephoto.photoeditor.asusmca.effect.asuseffects.CharcoalEffect;

public class CharcoalFilter extends AsusFilter {
    public CharcoalFilter() {
        // Valid from creation.
        validate();
    }

    @Override
    public void process(Photo src, Photo dst) {
        Effect effect = asusGetEffect(new CharcoalEffect(asusGetContext(), CharcoalEffect.class.getName()),
                CharcoalEffect.class.getName());
        effect.apply(src.texture(), src.width(), src.height(), dst.texture());
    }

    public static final Parcelable.Creator<CharcoalFilter> CREATOR =creatorOf(CharcoalFilter.class);
}
