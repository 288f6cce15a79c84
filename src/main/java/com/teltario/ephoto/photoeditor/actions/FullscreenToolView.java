package com.teltario.ephoto.photoeditor.actions;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A tool drawn over the whole photo area. displayBounds is where the photo shows, fitted and
 * centred in this view; photo pixels map to it.
 */
public abstract class FullscreenToolView extends View {

    protected final RectF displayBounds = new RectF();
    private int photoWidth = 1;
    private int photoHeight = 1;

    public FullscreenToolView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPhotoSize(int width, int height) {
        photoWidth = Math.max(1, width);
        photoHeight = Math.max(1, height);
        updateDisplayBounds(getWidth(), getHeight());
        invalidate();
    }

    public int getPhotoWidth() {
        return photoWidth;
    }

    public int getPhotoHeight() {
        return photoHeight;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateDisplayBounds(w, h);
    }

    private void updateDisplayBounds(int w, int h) {
        float s = Math.min((float) w / photoWidth, (float) h / photoHeight);
        float dw = photoWidth * s;
        float dh = photoHeight * s;
        displayBounds.set((w - dw) / 2, (h - dh) / 2, (w + dw) / 2, (h + dh) / 2);
    }

    /**
     * Maps a rectangle in view coordinates to fractions (0 to 1) of the displayed photo.
     */
    protected void mapPhotoRect(RectF rect, RectF photoRect) {
        float w = displayBounds.width();
        float h = displayBounds.height();
        if (w <= 0 || h <= 0) {
            return;
        }
        photoRect.set((rect.left - displayBounds.left) / w, (rect.top - displayBounds.top) / h,
                (rect.right - displayBounds.left) / w, (rect.bottom - displayBounds.top) / h);
    }
}
