package com.teltario.ephoto.ui;

import android.content.Context;

import com.teltario.ephoto.R;
import com.teltario.ephoto.data.MediaObject;

/**
 * Base of the grid drawers: the small icons drawn over a slot (video, camera/MTP source, folder
 * and time marks) and their placement.
 */
public abstract class IconDrawer extends SelectionDrawer {
    private final ResourceTexture mVideoIcon;
    private final ResourceTexture mCameraIcon;
    private final ResourceTexture mFolderIcon;
    private final ResourceTexture mTimeIcon;
    private final ResourceTexture mVideoErrorIcon;

    public static class IconDimension {
        public int x;
        public int y;
        public int width;
        public int height;
    }

    public IconDrawer(Context context) {
        mVideoIcon = new ResourceTexture(context, R.drawable.asus_ic_video);
        mCameraIcon = new ResourceTexture(context, R.drawable.asus_ic_s_camera);
        mFolderIcon = new ResourceTexture(context, R.drawable.asus_ic_s_folder);
        mTimeIcon = new ResourceTexture(context, R.drawable.asus_ic_s_time);
        mVideoErrorIcon = new ResourceTexture(context, R.drawable.ic_video_error);
    }

    @Override
    public void prepareDrawing() {
    }

    @Override
    public void drawFocus(GLCanvas canvas, int width, int height) {
    }

    /** Place of the time-folder icon at the label's left edge (x, y) of a width x height box. */
    public IconDimension getTimeFolderIcon(int x, int y, int width, int height, int rotation) {
        IconDimension dim = new IconDimension();
        dim.width = mTimeIcon.getWidth();
        dim.height = mTimeIcon.getHeight();
        dim.x = x;
        dim.y = y - dim.height;
        return dim;
    }

    /** Source mark in the top-left corner: camera folders (source type 4) get the camera icon. */
    protected void drawSourceIcon(GLCanvas canvas, int sourceType, int width, int height) {
        ResourceTexture icon = sourceType == 4 ? mCameraIcon
                : sourceType == 1 ? mFolderIcon : null;
        if (icon != null) {
            icon.draw(canvas, -width / 2, -height / 2);
        }
    }

    /** Video items (MEDIA_TYPE_VIDEO) get the play mark in the middle. */
    protected void drawMediaTypeIcon(GLCanvas canvas, int mediaType, boolean invalid,
            int width, int height) {
        if (mediaType != MediaObject.MEDIA_TYPE_VIDEO) return;
        ResourceTexture icon = invalid ? mVideoErrorIcon : mVideoIcon;
        int side = Math.min(Math.min(width, height) / 3, icon.getWidth());
        if (side <= 0) return;
        icon.draw(canvas, -side / 2, -side / 2, side, side);
    }
}
