package com.teltario.ephoto.photoeditor.filters;

import android.os.Parcelable;

import com.teltario.ephoto.photoeditor.Photo;
import com.teltario.ephoto.photoeditor.asusfilters.AsusAbstractScaleFilter;
import com.teltario.ephoto.photoeditor.asusmca.effect.Effect;
import com.teltario.ephoto.photoeditor.asusmca.effect.asuseffects.MosaicEffect;

/**
 * Mosaic over the whole photo; the scale sets the block size (MosaicEffect.setRadius).
 */
public class MosaicFilter extends AsusAbstractScaleFilter {
    public final static Parcelable.Creator<MosaicFilter> CREATOR = creatorOf(MosaicFilter.class);

    @Override
    public void process(Photo src, Photo dst) {
        MosaicEffect mosaicEffect = new MosaicEffect(asusGetContext(),
                "com.teltario.ephoto.photoeditor.asusmca.effect.asuseffects.Mosaic");
        // The block size is shared by all MosaicEffects, so setting it here reaches the cached one.
        mosaicEffect.setRadius(getScale());
        Effect effect = asusGetEffect(mosaicEffect,
                "com.teltario.ephoto.photoeditor.asusmca.effect.asuseffects.Mosaic");
        effect.apply(src.texture(), src.width(), src.height(), dst.texture());
    }
}
