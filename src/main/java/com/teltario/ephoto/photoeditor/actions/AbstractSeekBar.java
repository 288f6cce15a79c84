package com.teltario.ephoto.photoeditor.actions;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * Base of the editor's sliders, which sit in the tool panel under the photo.
 */
public abstract class AbstractSeekBar extends SeekBar {

    public AbstractSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
