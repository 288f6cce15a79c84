/*
 * Draws one grid slot centred on the origin in a fixed layer order: picture, thumbnail frame,
 * video and source marks, then the pressed dim, the selected frame and the cover-change icon, so
 * later layers cover earlier ones. The stamp and invalid-video marks are one-shot, because draw
 * clears them, so callers set them again before each slot they apply to.
 */
package com.teltario.ephoto.ui;

import android.content.Context;

import com.teltario.ephoto.R;
import com.teltario.ephoto.data.Path;

/**
 * The grid pages' drawer: slot content, the thumbnail frame, the selected frame in selection mode,
 * a pressed dim and the book-style icon on the tag page.
 */
public class GridDrawer extends IconDrawer {
    private static final int PRESSED_COLOR = 0x40000000;

    private final SelectionManager mSelectionManager;
    private final NinePatchTexture mThumbFrame;
    private final ResourceTexture mBookChangeIcon;
    private Texture mFrameSelected;
    private boolean mDrawThumbFrame = true;
    private boolean mStamp;
    private boolean mInvalidVideo;

    public GridDrawer(Context context, SelectionManager selectionManager) {
        super(context);
        mSelectionManager = selectionManager;
        mThumbFrame = new NinePatchTexture(context, R.drawable.asus_thumb_frame);
        mBookChangeIcon = new ResourceTexture(context, R.drawable.asus_cover_change);
    }

    public void setFrameSelected(NinePatchTexture frame) {
        mFrameSelected = frame;
    }

    public void setDrawThumbFrame(boolean draw) {
        mDrawThumbFrame = draw;
    }

    /** Stamp (tag) covers are drawn without the thumbnail frame. */
    public void setStamp(boolean stamp) {
        mStamp = stamp;
    }

    /** The next video drawn is marked as unplayable. */
    public void setInvalidVedio() {
        mInvalidVideo = true;
    }

    @Override
    public void draw(GLCanvas canvas, Texture content, int width, int height, int rotation,
            Path path, int sourceType, int mediaType, boolean isPanorama,
            int labelBackgroundHeight, boolean wantCache, boolean isCaching, int clusterType,
            int slotIndex, int photoNumber) {
        // The box spans -width/2 to width/2 around the origin; for a 200 x 120 slot, x = -100 and
        // y = -60.
        int x = -width / 2;
        int y = -height / 2;
        drawWithRotation(canvas, content, x, y, width, height, rotation);

        if (mDrawThumbFrame && !mStamp) {
            drawFrame(canvas, mThumbFrame, x, y, width, height);
        }
        drawMediaTypeIcon(canvas, mediaType, mInvalidVideo, width, height);
        drawSourceIcon(canvas, sourceType, width, height);
        // Cleared here so the marks hold only for this slot; the next slot gets the frame and the
        // normal video icon unless they are set again.
        mInvalidVideo = false;
        mStamp = false;

        if (path != null && mSelectionManager.isPressedPath(path)) {
            canvas.fillRect(x, y, width, height, PRESSED_COLOR);
        }
        if (mSelectionManager.inSelectionMode() && path != null
                && mSelectionManager.isItemSelected(path)) {
            drawFrame(canvas, mFrameSelected, x, y, width, height);
        }
        // Drawn only on cluster type 4 and only for the slot the selection manager names, at the
        // top-right corner: width 200 with a 40-pixel icon puts its left edge at 60 and its right
        // at 100.
        if (clusterType == 4 && slotIndex == mSelectionManager.getBookChangeIcon()) {
            mBookChangeIcon.draw(canvas, width / 2 - mBookChangeIcon.getWidth(), y);
        }
    }
}
