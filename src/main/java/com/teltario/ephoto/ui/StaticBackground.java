package com.teltario.ephoto.ui;

import android.content.Context;

/**
 * Full-pane background behind the grid pages: a flat colour, or a tiled resource image.
 */
public class StaticBackground extends GLView {
    private final Context mContext;
    private boolean mDrawBackground;
    private int mBackgroundColor;
    private ResourceTexture mImage;
    private int mImageId;

    public StaticBackground(Context context) {
        mContext = context;
    }

    public void setDrawBackground(boolean draw, int color) {
        mDrawBackground = draw;
        mBackgroundColor = color;
        invalidate();
    }

    /** Uses the drawable as background (one for both orientations here); 0 removes it. */
    public void setImage(int backgroundId, int landscapeId) {
        if (backgroundId == mImageId) return;
        mImageId = backgroundId;
        mImage = backgroundId == 0 ? null : new ResourceTexture(mContext, backgroundId);
        invalidate();
    }

    @Override
    protected void render(GLCanvas canvas) {
        int w = getWidth();
        int h = getHeight();
        if (mDrawBackground) {
            canvas.fillRect(0, 0, w, h, mBackgroundColor);
        }
        if (mImage != null) {
            mImage.draw(canvas, 0, 0, w, h);
        }
    }
}
