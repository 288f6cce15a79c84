/*
 * Converts a mosaic rectangle given as fractions of the photo into pixel coordinates, clamps it to
 * the source size, and runs a BlurRoundEffect's region apply from the source texture into the
 * destination texture. The rectangle is the only state. It is set by setMosaicBounds or restored
 * from a Parcel, and process dereferences it, so one of those must run before process.
 */
package com.teltario.ephoto.photoeditor.asusmca.effect.asuseffects;

import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import com.teltario.ephoto.photoeditor.Photo;
import com.teltario.ephoto.photoeditor.asusmca.effect.Effect;

public class BlurRoundFilter extends com.teltario.ephoto.photoeditor.asusfilters.AsusFilter {

    private RectF bounds;

    public BlurRoundFilter() {
        validate();
    }

    /**
     * Sets the mosaic region, given as fractions of the photo size.
     */
    public void setMosaicBounds(RectF bounds) {
        this.bounds = bounds;
        validate();
    }

    /**
     * Applies this filter to a Photo.
     */
    @Override
    public void process(Photo src, Photo dst) {
        // Create an effect
        final Effect effect = asusGetEffect(new BlurRoundEffect(asusGetContext(),
                "com.teltario.ephoto.photoeditor.asusmca.effect.asuseffects.BlurEffect"),
                "com.teltario.ephoto.photoeditor.asusmca.effect.asuseffects.BlurEffect");

        // Set parameters
        effect.setParameter("xorigin", Math.round(bounds.left * src.width()));
        // BlurRoundEffect's setParameter has an empty body, so the region that effect uses comes
        // from the apply arguments below.
        effect.setParameter("yorigin", Math.round(bounds.top * src.height()));
        effect.setParameter("width", dst.width());
        effect.setParameter("height", dst.height());

        // Apply effect
        int x =  Math.round(bounds.left * src.width());
        int y =  Math.round(bounds.top * src.height());
        int mMosaicWidth = Math.round(bounds.width() *src.width());
        int mMosaicHeight = Math.round(bounds.height() * src.height());
        // Clamping trims only the right and bottom edges. Example: a 1000x800 source with bounds
        // (0.6, 0.5, 1.05, 0.9) gives x = 600 and width 450; since 600 + 450 >= 1000, width
        // becomes 400. The >= test also fires on an exact fit, where it leaves the value
        // unchanged.
        if (x + mMosaicWidth  >= src.width())
            mMosaicWidth = src.width() - x  ;
        if (y + mMosaicHeight >= src.height())
            mMosaicHeight = src.height() - y;

        effect.apply(src.texture(), src.width(), src.height(), dst.texture(), x, y, mMosaicWidth, mMosaicHeight);
    }
    /**
     * Parcelable implementation
     */

    public static final Parcelable.Creator<BlurRoundFilter> CREATOR = creatorOf(BlurRoundFilter.class);

    /**
     * writeToParcel and readFromParcel must handle the same fields in the same order; bounds is
     * the only one.
     */
    @Override
    protected void writeToParcel(Parcel out) {
        out.writeParcelable(bounds, 0);
    }
    @Override
    protected void readFromParcel(Parcel in) {
        bounds = in.readParcelable(null);

    }
}
