package com.teltario.ephoto.ui;

import android.content.Context;

/**
 * Grid view of the face select page; it lays out and scrolls like the album grid.
 */
public class SlotViewforFaceSelectView extends SlotViewforAlbumView {

    public static class Spec extends SlotViewforAlbumView.Spec {
    }

    public SlotViewforFaceSelectView(Context context) {
        super(context);
    }
}
