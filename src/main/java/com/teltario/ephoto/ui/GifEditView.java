/*
 * Photo view for GIF editing that reports every hover event as handled and leaves every touch
 * event unhandled.
 */
package com.teltario.ephoto.ui;

import android.view.MotionEvent;

import com.teltario.ephoto.app.AbstractEPhotoActivity;

public class GifEditView extends PhotoView {
    private static final String TAG = "GifEditView";

    public GifEditView(AbstractEPhotoActivity activity) {
        super(activity);
    }

    @Override
    protected boolean onTouch(MotionEvent event) {
        return false;
    }

    @Override
    protected boolean onHover(MotionEvent event) {
        return true;
    }
}
