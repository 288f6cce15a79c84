/*
 * Shows a test effect as a button whose image is the filter's output on the source photo, and
 * applies that filter without any controls. setEffectThumbnail renders the preview through the
 * filter stack and posts the bitmap to a Handler that sets it on the button. doBegin applies the
 * filter and reports completion right away, so doEnd has nothing to release.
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
import com.teltario.ephoto.photoeditor.actions.EffectAction;
import com.teltario.ephoto.photoeditor.actions.ScaleSeekBar;
import com.teltario.ephoto.photoeditor.asusfilters.AsusTestFilter;

public class AsusTestAction extends EffectAction {

    private static final float DEFAULT_SCALE = 0.5f;
    private ScaleSeekBar scalePicker;
    private ImageButton btn;
    private Handler mHandler;
    private final int MSG_SUCCESS = 0;

    public AsusTestAction(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Handler() uses the constructing thread's looper, so the button image changes on that
        // thread, not on the caller of onDone.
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
        // Looked up before processing so the handler has a button to update.
        btn = (ImageButton) findViewById(R.id.effect_button);
        // No scale is set, so the preview uses the filter as constructed.
        final AsusTestFilter filter = new AsusTestFilter();

        filterStack.processSourcePhoto(filter, new OnDoneBitmapCallback() {

            @Override
            public void onDone(Bitmap bitmap) {
                mHandler.obtainMessage(MSG_SUCCESS, bitmap).sendToTarget();
            }

        });
    }

    @Override
    public void doBegin() {
        final AsusTestFilter filter = new AsusTestFilter();

        // The filter is applied once with preview on, and notifyDone then ends the action without
        // waiting for user input.
        notifyFilterChanged(filter, true);
        notifyDone();
    }

    @Override
    public void doEnd() {
    }

}
