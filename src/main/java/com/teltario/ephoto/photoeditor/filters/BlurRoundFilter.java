package com.teltario.ephoto.photoeditor.filters;

import android.graphics.RectF;
import android.os.Parcelable;

import com.teltario.ephoto.photoeditor.Photo;
import com.teltario.ephoto.photoeditor.asusmca.effect.Effect;
import com.teltario.ephoto.photoeditor.asusmca.effect.asuseffects.BlurRoundEffect;

/**
 * Blurs an oval of the photo and leaves the rest as it was.
 */
public class BlurRoundFilter extends AbstractRegionFilter {
    public final static Parcelable.Creator<BlurRoundFilter> CREATOR = creatorOf(BlurRoundFilter.class);

    /**
     * Sets the region, as fractions of the photo size.
     */
    public void setBlurBounds(RectF bounds) {
        setBounds(bounds);
    }

    @Override
    public void process(Photo src, Photo dst) {
        Effect effect = asusGetEffect(new BlurRoundEffect(asusGetContext(), BlurRoundEffect.class.getName()),
                BlurRoundEffect.class.getName());
        applyToRegion(effect, src, dst);
    }
}
