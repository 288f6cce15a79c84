package com.teltario.ephoto.photoeditor.filters;

import android.graphics.RectF;
import android.os.Parcelable;

import com.teltario.ephoto.photoeditor.Photo;
import com.teltario.ephoto.photoeditor.actions.SelectView;
import com.teltario.ephoto.photoeditor.asusmca.effect.Effect;
import com.teltario.ephoto.photoeditor.asusmca.effect.asuseffects.MosaicRegionEffect;

/**
 * Turns a rectangle of the photo into mosaic blocks and leaves the rest as it was.
 */
public class MosaicRegionFilter extends AbstractRegionFilter {
    public final static Parcelable.Creator<MosaicRegionFilter> CREATOR = creatorOf(MosaicRegionFilter.class);

    /**
     * Sets the region, as fractions of the photo size.
     */
    public void setMosaicBounds(RectF bounds) {
        setBounds(bounds);
    }

    /**
     * Takes the selection from the view the user drags.
     */
    public void setMosaicInfo(SelectView view) {
        if (view.getSelectBounds() != null) {
            setBounds(view.getSelectBounds());
        }
    }

    @Override
    public void process(Photo src, Photo dst) {
        Effect effect = asusGetEffect(new MosaicRegionEffect(asusGetContext(), MosaicRegionEffect.class.getName()),
                MosaicRegionEffect.class.getName());
        applyToRegion(effect, src, dst);
    }
}
