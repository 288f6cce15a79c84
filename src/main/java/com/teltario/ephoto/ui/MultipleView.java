package com.teltario.ephoto.ui;

import com.teltario.ephoto.app.AbstractEPhotoActivity;

/**
 * The multiple-select page's grid: the chosen items, fed by MultipleDataAdapter through an
 * AlbumSlidingWindow; it shows them as the album grid does.
 */
public class MultipleView extends AlbumView {

    public MultipleView(AbstractEPhotoActivity activity, SlotViewforAlbumView.Spec spec,
            int cacheThumbSize) {
        super(activity, spec, cacheThumbSize);
    }
}
