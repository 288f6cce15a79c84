/*
 * Applies a shade effect with a strength picked on a scale slider. The thumbnail is rendered at
 * DEFAULT_SCALE through FilterStack and posted to mHandler for the effect button. doBegin builds
 * the slider, applies the default strength and reapplies the same filter on each user change.
 * doEnd resets the counter, closes the spinner dialog and detaches the slider listener.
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
import com.teltario.ephoto.photoeditor.filters.ShadeFilter;

public class ShadeAction extends EffectAction {
    /**
     * Shared by the thumbnail, the slider's start position and the first applied filter, so all
     * three match.
     */
    private static final float DEFAULT_SCALE = 0.5f;
    
    private final int MSG_SUCCESS = 0;
    private ImageButton btn;
    private ScaleSeekBar scalePicker;

    public ShadeAction(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setEffectThumbnail(FilterStack filterStack) {
        super.setEffectThumbnail(filterStack);
        btn = (ImageButton) findViewById(R.id.effect_button);
        
        ShadeFilter filter = new ShadeFilter();
        filter.setScale(DEFAULT_SCALE);
        filterStack.processSourcePhoto(filter, new OnDoneBitmapCallback() {

			@Override
			public void onDone(Bitmap bitmap) {
				mHandler.obtainMessage(MSG_SUCCESS, bitmap).sendToTarget();
				
			}
        	
        });
    }
    
    @Override
    public void doBegin() {
        final ShadeFilter filter = new ShadeFilter();
        scalePicker = factory
                .createScalePicker(EffectToolFactory.ScalePickerType.GENERIC);
        scalePicker.setOnScaleChangeListener(new ScaleSeekBar.OnScaleChangeListener() {

            @Override
            public void onProgressChanged(float percent, boolean fromUser) {
                // Only user changes reapply the filter; the starting value is applied explicitly
                // at the end of doBegin.
                if (fromUser) {
                    // The same filter instance is changed and sent again on every change.
                    filter.setScale(percent);
                    notifyFilterChangedAddProgress(filter, true);
                }
            }
        });
        scalePicker.setProgress(DEFAULT_SCALE);
        filter.setScale(DEFAULT_SCALE);
        // resetCount runs before the first notifyFilterChangedAddProgress here and again in doEnd.
        resetCount();
        notifyFilterChangedAddProgress(filter, true);
    }

    @Override
    public void doEnd() {
        resetCount();

        SpinnerProgressDialog.dismissDialog();
        
        // doEnd can run when doBegin never created the slider.
        if(scalePicker != null) {
            scalePicker.setOnScaleChangeListener(null);
        }

    }

    // Shows the thumbnail once the filtered bitmap is ready
    private Handler mHandler = new Handler() {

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
