/*
 * Runs a slender-face adjustment driven by a generic scale picker. doBegin shares one filter with
 * the picker's listener, starts the slider and the filter at 0.5 and renders once, then each user
 * move updates the scale and renders again. doEnd only detaches the listener, and the constructor
 * clears isFilter as the blush action does.
 */
package com.teltario.ephoto.photoeditor.asusactions;

import android.content.Context;
import android.util.AttributeSet;

import com.teltario.ephoto.photoeditor.actions.EffectAction;
import com.teltario.ephoto.photoeditor.actions.EffectToolFactory;
import com.teltario.ephoto.photoeditor.actions.ScaleSeekBar;
import com.teltario.ephoto.photoeditor.asusfilters.SlenderFaceFilter;

public class SlenderFaceAction extends EffectAction {
    private static final float DEFAULT_SCALE = 0.5f;

    private ScaleSeekBar scalePicker;

    public SlenderFaceAction(Context context, AttributeSet attrs) {
        super(context, attrs);
        isFilter = false;
    }

    @Override
    public void doBegin() {
        final SlenderFaceFilter filter = new SlenderFaceFilter();
        // create the scaler.
        scalePicker = factory.createScalePicker(EffectToolFactory.ScalePickerType.GENERIC);
        scalePicker.setOnScaleChangeListener(new ScaleSeekBar.OnScaleChangeListener() {
            @Override
            public void onProgressChanged(float scale, boolean fromUser) {
                // Only user moves re-render; a change reported with fromUser false is left to the
                // explicit submit below.
                if (fromUser) {
                    filter.setScale(scale);
                    notifyFilterChanged(filter, true);
                }
            }
        });
        // Slider and filter are both set to 0.5 and submitted once, so the first render matches
        // the picker without relying on the listener.
        scalePicker.setProgress(DEFAULT_SCALE);
        filter.setScale(DEFAULT_SCALE);
        notifyFilterChanged(filter, true);
    }

    @Override
    public void doEnd() {
        // scalePicker is null if doBegin never ran; clearing the listener stops later slider
        // events from reaching this session's filter.
        if (scalePicker != null) {
            scalePicker.setOnScaleChangeListener(null);
        }
    }

}
