package com.teltario.ephoto.photoeditor.filters;

import android.graphics.RectF;
import android.os.Parcel;

import com.teltario.ephoto.photoeditor.Photo;
import com.teltario.ephoto.photoeditor.asusfilters.AsusFilter;
import com.teltario.ephoto.photoeditor.asusmca.effect.Effect;

/**
 * A filter working inside a region given as fractions of the photo size; setting the region
 * makes it valid.
 */
public abstract class AbstractRegionFilter extends AsusFilter {

    protected RectF bounds;

    protected void setBounds(RectF bounds) {
        this.bounds = new RectF(bounds);
        validate();
    }

    /**
     * Applies the effect to the region in pixels, cut to end at the photo's edges.
     */
    protected void applyToRegion(Effect effect, Photo src, Photo dst) {
        int x = Math.max(0, Math.round(bounds.left * src.width()));
        int y = Math.max(0, Math.round(bounds.top * src.height()));
        int regionWidth = Math.min(Math.round(bounds.width() * src.width())
                + Math.min(0, Math.round(bounds.left * src.width())), src.width() - x);
        int regionHeight = Math.min(Math.round(bounds.height() * src.height())
                + Math.min(0, Math.round(bounds.top * src.height())), src.height() - y);
        effect.apply(src.texture(), src.width(), src.height(), dst.texture(),
                x, y, regionWidth, regionHeight);
    }

    @Override
    protected void writeToParcel(Parcel out) {
        out.writeParcelable(bounds, 0);
    }

    @Override
    protected void readFromParcel(Parcel in) {
        bounds = in.readParcelable(RectF.class.getClassLoader());
        if (bounds != null) validate();
    }
}
