package com.teltario.ephoto.photoeditor.filters;

import android.graphics.RectF;
import android.os.Parcelable;

import com.teltario.ephoto.photoeditor.Photo;
import com.teltario.ephoto.photoeditor.actions.SelectRoundView;
import com.teltario.ephoto.photoeditor.asusmca.effect.Effect;
import com.teltario.ephoto.photoeditor.asusmca.effect.asuseffects.MosaicRoundEffect;

/**
 * Turns an oval of the photo into mosaic blocks and leaves the rest as it was.
 */
public class MosaicRoundFilter extends AbstractRegionFilter {
    public final static Parcelable.Creator<MosaicRoundFilter> CREATOR = creatorOf(MosaicRoundFilter.class);

    /**
     * Sets the region, as fractions of the photo size.
     */
    public void setMosaicBounds(RectF bounds) {
        setBounds(bounds);
    }

    /**
     * Takes the selection from the view the user drags.
     */
    public void setMosaicInfo(SelectRoundView view) {
        if (view.getSelectBounds() != null) {
            setBounds(view.getSelectBounds());
        }
    }

    @Override
    public void process(Photo src, Photo dst) {
        Effect effect = asusGetEffect(new MosaicRoundEffect(asusGetContext(), MosaicRoundEffect.class.getName()),
                MosaicRoundEffect.class.getName());
        applyToRegion(effect, src, dst);
    }
}
