/*
 * Runs a big-eyes filter whose strength the user sets with a generic slider, and marks itself as
 * not a filter through the inherited isFilter flag. doBegin creates the filter and slider and
 * applies half strength at once. After that, user drags update the scale and preview, and doEnd
 * unhooks the listener.
 */
package com.teltario.ephoto.photoeditor.asusactions;

import android.content.Context;
import android.util.AttributeSet;

import com.teltario.ephoto.photoeditor.actions.EffectAction;
import com.teltario.ephoto.photoeditor.actions.EffectToolFactory;
import com.teltario.ephoto.photoeditor.actions.ScaleSeekBar;
import com.teltario.ephoto.photoeditor.asusfilters.BigEyesFilter;

public class BigEyesAction extends EffectAction {

    private static final float DEFAULT_SCALE = 0.5f;
    private ScaleSeekBar scalePicker;
    public BigEyesAction(Context context, AttributeSet attrs) {
        super(context, attrs);
        isFilter = false;
    }

    @Override
    public void doBegin() {
        final BigEyesFilter filter = new BigEyesFilter();
        scalePicker = factory.createScalePicker(EffectToolFactory.ScalePickerType.GENERIC);
        scalePicker.setOnScaleChangeListener(new ScaleSeekBar.OnScaleChangeListener() {
            @Override
            public void onProgressChanged(float scale, boolean fromUser) {
                // Only user changes are applied here; the starting 0.5 is applied directly below.
                if(fromUser){
                    filter.setScale(scale);
                    notifyFilterChanged(filter, true);
                }
            }
        });
        scalePicker.setProgress(DEFAULT_SCALE);
        // The filter is given the slider's starting value so the first preview matches the slider.
        filter.setScale(DEFAULT_SCALE);
        notifyFilterChanged(filter, true);
    }

    @Override
    public void doEnd() {
        if(scalePicker != null){
            scalePicker.setOnScaleChangeListener(null);
        }
    }

}
