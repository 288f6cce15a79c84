/*
 * Runs the beautiful-skin effect on the source texture into the destination at the inherited
 * scale, fetching the effect from AsusFilter's per-filter cache.
 */
package com.teltario.ephoto.photoeditor.asusfilters;

import android.os.Parcelable;

import com.teltario.ephoto.photoeditor.Photo;
import com.teltario.ephoto.photoeditor.asusmca.effect.Effect;
import com.teltario.ephoto.photoeditor.asusmca.effect.asuseffects.BeautifulSkinEffect;

public class BeautifulSkinFilter extends AsusAbstractScaleFilter {

    public BeautifulSkinFilter(){
        // Marks the filter valid as soon as it is built, so isValid() is true without further
        // setup.
        validate();
    }

    @Override
    public void process(Photo src, Photo dst) {
        Effect effect = asusGetEffect(new BeautifulSkinEffect(asusGetContext(), BeautifulSkinEffect.class.getName()),
                BeautifulSkinEffect.class.getName());
        effect.setParameter("scale", scale);
        effect.apply(src.texture(), src.width(), src.height(), dst.texture());
    }

    public static final Parcelable.Creator<BeautifulSkinFilter> CREATOR =creatorOf(BeautifulSkinFilter.class);
}
