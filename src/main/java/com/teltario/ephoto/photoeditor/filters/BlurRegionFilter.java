package com.teltario.ephoto.photoeditor.filters;

import android.graphics.RectF;
import android.os.Parcelable;

import com.teltario.ephoto.photoeditor.Photo;
import com.teltario.ephoto.photoeditor.actions.SelectView;
import com.teltario.ephoto.photoeditor.asusmca.effect.Effect;
import com.teltario.ephoto.photoeditor.asusmca.effect.asuseffects.BlurEffect;

/**
 * Blurs a rectangle of the photo and leaves the rest as it was.
 */
public class BlurRegionFilter extends AbstractRegionFilter {
    public final static Parcelable.Creator<BlurRegionFilter> CREATOR = creatorOf(BlurRegionFilter.class);

    /**
     * Sets the region, as fractions of the photo size.
     */
    public void setBlurBounds(RectF bounds) {
        setBounds(bounds);
    }

    /**
     * Takes the selection from the view the user drags.
     */
    public void setBlurInfo(SelectView view) {
        if (view.getSelectBounds() != null) {
            setBounds(view.getSelectBounds());
        }
    }

    @Override
    public void process(Photo src, Photo dst) {
        Effect effect = asusGetEffect(new BlurEffect(asusGetContext(), BlurEffect.class.getName()),
                BlurEffect.class.getName());
        applyToRegion(effect, src, dst);
    }
}
