package com.teltario.ephoto.photoeditor.filters;

import android.graphics.RectF;
import android.os.Parcelable;

/**
 * Blurs an oval of the photo and leaves the rest as it was: the effects package's BlurRoundFilter
 * under the name and setter the blur action uses.
 */
public class BlurRoundFilter extends com.teltario.ephoto.photoeditor.asusmca.effect.asuseffects.BlurRoundFilter {
    public final static Parcelable.Creator<BlurRoundFilter> CREATOR = creatorOf(BlurRoundFilter.class);

    /**
     * Sets the region, as fractions of the photo size.
     */
    public void setBlurBounds(RectF bounds) {
        setMosaicBounds(bounds);
    }
}
