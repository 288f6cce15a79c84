/*
 * Declares what a media item on the painter canvas offers: type codes for image, edit text and
 * video, state codes, fixed layout sizes, and calls to set state, attach a Handler, zoom, move,
 * remove and return its file.
 */
package com.teltario.ephoto.photoeditor.painter.ui;

import android.os.Handler;

import java.io.File;

public interface IMediaComponent {
    /**
     * Interface fields are implicitly static and final, so these act as shared constants for every
     * implementer.
     */
    public int TYPE_UNKNOWN = 0;
    public int TYPE_IMAGE = 1;
    public int TYPE_EDITTEXT = 2;
    public int TYPE_VIDEO = 3;
    public int DEFAULT_LEFT_MARGIN = 450;
    public int DEFAULT_TOP_MARGIN = 250;
    public int CANVAS_TOP = 11;
    public int TAB_HEIGHT = 30;
    public int GAP_HEIGHT = 1;
    public int ACTIONBAR_HEIGHT = 42;
    public int SCALE_IMAGE_BIG_SIZE = 31;
    public int SCALE_IMAGE_BIG_HALF_SIZE = 15;

    /**
     * state of item
     */
    public int NORMAL_STATE = 1001;
    public int SELECT_STATE = 1002;
    public int EDIT_STATE = 1003;
    public int PLAYING_STATE = 1004;
    public long DOUBLE_CLICK_DRUATION = 600;

    public void setState(int state);

    public int getState();

    public int getType();

    public void setHandler(Handler handle);

    public void zoom(double zoomPercent);

    public void removeComponent();

    public void moveComponent(int left, int top, int right, int bottom);

    public File getFile();

}
