/*
 * Drives the adjustable blur effect. setEffectThumbnail renders a BlurFilter at half scale over
 * the source photo and shows the result on the effect button through a Handler. doBegin creates a
 * generic scale picker; each user move rescales one shared filter and sends it again, and doBegin
 * itself sends the default scale once. doEnd resets the count, dismisses the spinner dialog and
 * detaches the picker listener.
 */
package com.teltario.ephoto.photoeditor.actions;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.teltario.ephoto.R;
import com.teltario.ephoto.photoeditor.FilterStack;
import com.teltario.ephoto.photoeditor.OnDoneBitmapCallback;
import com.teltario.ephoto.photoeditor.SpinnerProgressDialog;
import com.teltario.ephoto.photoeditor.filters.BlurFilter;

public class BlurAction extends EffectAction {
    private static final float DEFAULT_SCALE = 0.5f;
    private final int MSG_SUCCESS = 0;

    private ScaleSeekBar scalePicker;

    private ImageButton btn;

    public BlurAction(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setEffectThumbnail(FilterStack filterStack) {
        super.setEffectThumbnail(filterStack);
        btn = (ImageButton) findViewById(R.id.effect_button);
        BlurFilter filter = new BlurFilter();
        filter.setScale(DEFAULT_SCALE);
        filterStack.processSourcePhoto(filter, new OnDoneBitmapCallback() {
            @Override
            public void onDone(Bitmap result) {
                mHandler.obtainMessage(MSG_SUCCESS, result).sendToTarget();
            }
        });
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SUCCESS:
                    btn.setImageBitmap((Bitmap) msg.obj);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void doBegin() {
        // The listener captures this one instance, so every slider move changes and resends the
        // same filter object rather than a new one.
        final BlurFilter filter = new BlurFilter();
        scalePicker = factory.createScalePicker(EffectToolFactory.ScalePickerType.GENERIC);
        scalePicker.setOnScaleChangeListener(new ScaleSeekBar.OnScaleChangeListener() {
            @Override
            public void onProgressChanged(float progress, boolean fromUser) {
                // Programmatic changes are ignored, so setProgress below does not cause a second
                // update; the initial notify is sent explicitly afterwards instead.
                if (fromUser) {
                    filter.setScale(progress);
                    notifyFilterChangedAddProgress( filter, true );
                }
            }
        });
        scalePicker.setProgress(DEFAULT_SCALE);
        filter.setScale(DEFAULT_SCALE);
        resetCount();
        notifyFilterChangedAddProgress( filter, true );
    }

    @Override
    public void doEnd() {
        resetCount();
        SpinnerProgressDialog.dismissDialog();
        // scalePicker is still null if doEnd runs before any doBegin.
        if (scalePicker != null) {
            scalePicker.setOnScaleChangeListener(null);
        }
    }
}
