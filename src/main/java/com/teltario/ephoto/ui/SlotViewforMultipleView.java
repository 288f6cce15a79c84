package com.teltario.ephoto.ui;

import android.content.Context;

/**
 * Grid view of the multiple-select page; it lays out and scrolls like the album grid.
 */
public class SlotViewforMultipleView extends SlotViewforAlbumView {

    public static class Spec extends SlotViewforAlbumView.Spec {
    }

    public SlotViewforMultipleView(Context context) {
        super(context);
    }
}
