/*
 * Shows a blue-adjustment effect as a button whose image is a full-strength preview, and while
 * active lets a color slider set the filter's scale. setEffectThumbnail renders that preview
 * through the filter stack and posts the bitmap to a Handler, which sets it on the button. doBegin
 * builds the slider and sets it to 0.5. doEnd detaches the listener.
 */
package com.teltario.ephoto.photoeditor.asusactions;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.teltario.ephoto.R;
import com.teltario.ephoto.photoeditor.FilterStack;
import com.teltario.ephoto.photoeditor.OnDoneBitmapCallback;
import com.teltario.ephoto.photoeditor.actions.EffectToolFactory;
import com.teltario.ephoto.photoeditor.actions.ScaleSeekBar;
import com.teltario.ephoto.photoeditor.asusfilters.AdjustBlueFilter;

public class AdjustBlueAction extends AsusEffectAction {

    private static final float DEFAULT_SCALE = 0.5f;
    private ScaleSeekBar scalePicker;
    private ImageButton btn;
    private Handler mHandler;
    private final int MSG_SUCCESS = 0;

    public AdjustBlueAction(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Handler() binds to the looper of the constructing thread, so the bitmap from onDone is
        // applied on that thread.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_SUCCESS:
                        btn.setImageBitmap((Bitmap) msg.obj);
                        break;

                }
            }
        };
    }

    @Override
    public void setEffectThumbnail(FilterStack filterStack) {
        super.setEffectThumbnail(filterStack);
        // Set before the request is made, so the handler has a button to update when the bitmap
        // arrives.
        btn = (ImageButton) findViewById(R.id.effect_button);
        final AdjustBlueFilter filter = new AdjustBlueFilter();
        // The preview uses scale 1.0, the strongest setting, unlike the 0.5 starting point for
        // editing.
        filter.setScale(1.0f);
        filterStack.processSourcePhoto(filter, new OnDoneBitmapCallback() {

            @Override
            public void onDone(Bitmap bitmap) {
                mHandler.obtainMessage(MSG_SUCCESS, bitmap).sendToTarget();
            }
        });
    }

    @Override
    public void doBegin() {
        final AdjustBlueFilter filter = new AdjustBlueFilter();
        scalePicker = factory.createScalePicker(EffectToolFactory.ScalePickerType.COLOR);
        scalePicker.setOnScaleChangeListener(new ScaleSeekBar.OnScaleChangeListener() {
            @Override
            public void onProgressChanged(float scale, boolean fromUser) {
                // This branch is the only call to notifyFilterChanged in this class, so the filter
                // reaches the stack only once the user moves the slider.
                if (fromUser) {
                    filter.setScale(scale);
                    notifyFilterChanged(filter, true);
                }
            }
        });
        // Only the slider is moved to 0.5 here. The filter keeps whatever scale it was constructed
        // with until a user change sets it.
        scalePicker.setProgress(DEFAULT_SCALE);
    }

    @Override
    public void doEnd() {
        if (scalePicker != null) {
            // Clearing the listener keeps later slider moves from reaching this action after it
            // ends.
            scalePicker.setOnScaleChangeListener(null);
        }
    }

}
