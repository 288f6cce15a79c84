/*
 * Shows a vignette effect as a button whose image is a full-strength preview, and while active
 * lets a slider set the strength of a vignette filter. setEffectThumbnail renders the preview
 * through the filter stack and passes the bitmap to a Handler, which puts it on the button.
 * doBegin builds the slider and applies a half-strength filter at once. doEnd detaches the slider
 * listener.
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
import com.teltario.ephoto.photoeditor.filters.VignetteFilter;

public class VignetteAction extends EffectAction {

    private static final float DEFAULT_SCALE = 0.5f;
    private ScaleSeekBar scalePicker;
    private ImageButton btn;
    private Handler mHandler;
    private final int MSG_SUCCESS = 0;

    public VignetteAction(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Handler() binds to the looper of the thread running this constructor, so the button
        // image is set on that thread whichever thread calls onDone.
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
        // Assigned before processing starts, so the handler finds the button already set when the
        // result arrives.
        btn = (ImageButton) findViewById(R.id.effect_button);
        final VignetteFilter filter = new VignetteFilter();
        // The preview uses scale 1.0 so the button shows the effect at full strength, while
        // editing starts at DEFAULT_SCALE (0.5).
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
        final VignetteFilter filter = new VignetteFilter();
        scalePicker = factory.createScalePicker(EffectToolFactory.ScalePickerType.GENERIC);
        scalePicker.setOnScaleChangeListener(new ScaleSeekBar.OnScaleChangeListener() {
            @Override
            public void onProgressChanged(float scale, boolean fromUser) {
                // Only user-driven changes reach the filter; the starting value is applied
                // directly at the end of doBegin instead of through this listener.
                if (fromUser) {
                    filter.setScale(scale);
                    notifyFilterChanged(filter, true);
                }
            }
        });
        scalePicker.setProgress(DEFAULT_SCALE);
        // The slider is moved and the filter is set to the same 0.5, so the first preview matches
        // the slider position.
        filter.setScale(DEFAULT_SCALE);
        notifyFilterChanged(filter, true);
    }

    @Override
    public void doEnd() {
        if (scalePicker != null) {
            // Detaching the listener stops later slider moves from changing a filter whose session
            // has ended.
            scalePicker.setOnScaleChangeListener(null);
        }
    }

}
