/*
 * Computes in-slot placements for stamp album labels, titles, the change icon and the "no photos"
 * text. All values come from the cover nine-patch paddings and resource dimensions read once in
 * the constructor. Y values are measured from the slot's centre, so the top edge is -slotHeight/2.
 */
package com.teltario.ephoto.ui;

import android.content.Context;
import android.graphics.Rect;

import com.teltario.ephoto.R;

public class StampAlbumSpec {
    private static final double LABEL_SCALE = 1.0f / 3.0f;

    public int noPhotoTextSize;
    public Rect stampAlbumPadding;
    
    private final int mNoPhotoTextMarginBottom;

    public StampAlbumSpec(Context context) {
        NinePatchTexture mCoverTexture = new NinePatchTexture(context,
                R.drawable.asus_cover_001);

        stampAlbumPadding = mCoverTexture.getPaddings();

        mNoPhotoTextMarginBottom = context.getResources()
                .getDimensionPixelSize(R.dimen.no_photos_margin_bottom);
        noPhotoTextSize = context.getResources().getDimensionPixelSize(R.dimen.no_photos_text_size);

    }


    public int getNoPhotoTextY(int slotWidth, int slotHeight, int labelHeight) {
        // Depends only on paddings, label height and margin; e.g. top 20, bottom 40, label 20,
        // margin 10 gives (20-40-20)/2-10 = -30.
        return (stampAlbumPadding.top - stampAlbumPadding.bottom - labelHeight) / 2 - mNoPhotoTextMarginBottom;
    }

    public int getTitleY(int slotWidth, int slotHeight, int labelHeight) {
        // E.g. slot height 300, paddings 20/40, label 20: 150-40-(1/6*240=40)-20 = 50.
        int labelY = slotHeight / 2 - stampAlbumPadding.bottom;
        // half of the label background scale
        labelY -= (int) (LABEL_SCALE / 2
                * (slotHeight - stampAlbumPadding.bottom - stampAlbumPadding.top)) 
                + labelHeight;
        return labelY;
    }

    public int getChangeIconY(int slotWidth, int slotHeight, int iconHeight) {
        return -slotHeight / 2;
    }

    public int getChangeIconX(int slotWidth, int slotHeight, int iconWidth) {
        // Aligns the icon's right edge with the slot's right edge.
        return slotWidth / 2 - iconWidth ;
    }
    
    public int getLabelBackgroundHeight(int slotWidth, int slotHeight) {
        // One third of the height left after both paddings; e.g. (300-40-20)/3 = 80.
        int labelBackgroundHeight = (int) (LABEL_SCALE
                * (slotHeight - stampAlbumPadding.bottom - stampAlbumPadding.top));
        return labelBackgroundHeight;
    }
    
}
