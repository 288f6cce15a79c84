/*
 * Draws a slot with its picture and video mark, plus a frame when it is the item whose details are
 * shown or the pressed one; no source icon or thumbnail frame is drawn and videos are never marked
 * unplayable.
 */
package com.teltario.ephoto.ui;

import android.content.Context;

import com.teltario.ephoto.R;
import com.teltario.ephoto.data.Path;

/**
 * Drawer used while the details window is open: the slot whose details are shown gets a frame.
 */
public class HighlightDrawer extends IconDrawer {
    private final SelectionManager mSelectionManager;
    private final NinePatchTexture mFrame;
    private Path mHighlightItem;

    public HighlightDrawer(Context context, SelectionManager selectionManager) {
        super(context);
        mSelectionManager = selectionManager;
        mFrame = new NinePatchTexture(context, R.drawable.asus_thumb_multi_select);
    }

    public void setHighlightItem(Path path) {
        mHighlightItem = path;
    }

    @Override
    public void draw(GLCanvas canvas, Texture content, int width, int height, int rotation,
            Path path, int sourceType, int mediaType, boolean isPanorama,
            int labelBackgroundHeight, boolean wantCache, boolean isCaching, int clusterType,
            int slotIndex, int photoNumber) {
        int x = -width / 2;
        int y = -height / 2;
        drawWithRotation(canvas, content, x, y, width, height, rotation);
        drawMediaTypeIcon(canvas, mediaType, false, width, height);
        // The highlight test compares references with ==, so the path must be the same object
        // passed to setHighlightItem; a null path never gets the frame.
        if (path != null && (path == mHighlightItem || mSelectionManager.isPressedPath(path))) {
            drawFrame(canvas, mFrame, x, y, width, height);
        }
    }
}
