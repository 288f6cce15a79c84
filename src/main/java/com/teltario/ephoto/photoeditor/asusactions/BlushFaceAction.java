/*
 * Sets up a blush effect that opens with a colour picker at its first colour and re-renders the
 * photo each time the user picks another colour. doBegin creates one filter and shares it with the
 * picker's listener, so each colour change updates and resubmits that same object. doEnd detaches
 * the listener and closes the spinner dialog.
 */
package com.teltario.ephoto.photoeditor.asusactions;

import android.content.Context;
import android.util.AttributeSet;

import com.teltario.ephoto.photoeditor.SpinnerProgressDialog;
import com.teltario.ephoto.photoeditor.actions.BlushSeekBar;
import com.teltario.ephoto.photoeditor.actions.EffectAction;
import com.teltario.ephoto.photoeditor.asusfilters.BlushFaceFilter;

public class BlushFaceAction extends EffectAction {
    private static final int DEFAULT_COLOR_INDEX = 0;
    private static final float DEFAULT_SCALE = 0.5f;

    private BlushSeekBar colorPicker;

    public BlushFaceAction(Context context, AttributeSet attrs) {
        super(context, attrs);
        // isFilter is cleared for this action, while the one-tap effects in this package never
        // touch it.
        isFilter = false;
    }

    @Override
    public void doBegin() {
        final BlushFaceFilter filter = new BlushFaceFilter();

        colorPicker = factory.createBlushPicker();
        colorPicker.setOnColorChangeListener(new BlushSeekBar.OnColorChangeListener() {
            @Override
            public void onColorChanged(int color, boolean fromUser) {
                // Only user-driven changes re-render here; a change reported with fromUser false
                // is left to doBegin's own submit below.
                if (fromUser) {
                    filter.setBlush(colorPicker.getColor());
                    notifyFilterChangedAddProgress(filter, true);
                }
            }
        });

        // The listener is attached first, then the filter is seeded from the picker, so the first
        // render uses colour index 0 without waiting for user input.
        colorPicker.setColorIndex(DEFAULT_COLOR_INDEX);
        filter.setBlush(colorPicker.getColor());
        resetCount();
        notifyFilterChangedAddProgress(filter, true);
    }

    @Override
    public void doEnd() {
        resetCount();
        SpinnerProgressDialog.dismissDialog();
        // colorPicker is still null if doEnd runs without doBegin; clearing the listener stops
        // later colour events from reaching this session's filter.
        if (colorPicker != null) {
            colorPicker.setOnColorChangeListener(null);
        }
    }

}
