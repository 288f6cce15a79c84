/*
 * Makes a one-tap black-and-white effect. setEffectThumbnail renders a grayscale preview of the
 * source photo into the effect button, and doBegin applies a new GrayscaleFilter and finishes at
 * once. The preview arrives through a callback and is passed to mHandler, which sets it on the
 * button on the handler's own thread. setEffectThumbnail must run before a result arrives, because
 * the handler writes to btn and only that method assigns it.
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
import com.teltario.ephoto.photoeditor.filters.GrayscaleFilter;

/**
 * A filter action that supports converting photo to black and white colors.
 *
 */
public class GrayscaleAction extends EffectAction {

    private ImageButton btn;

    private final int MSG_SUCCESS = 0;

    /**
     * Listening for image processing message
     */

    private Handler mHandler = new Handler() {
         @Override
         public void handleMessage(Message msg) {
             switch (msg.what) {
                 case MSG_SUCCESS:
                     btn.setImageBitmap((Bitmap)msg.obj);
                    break;
                default:
                     break;
                }
        }
    };

    /**
     * Constructor.
     */
    public GrayscaleAction(Context context, AttributeSet attrs) {
        super(context, attrs);
        notShowToolBar = true;
    }

    @Override
    public void setEffectThumbnail(FilterStack filterStack) {
        super.setEffectThumbnail(filterStack);
        // Looked up before processing starts, so btn is already set when the handler receives the
        // finished bitmap.
        btn = (ImageButton) findViewById(R.id.effect_button);
        GrayscaleFilter filter = new GrayscaleFilter();

        filterStack.processSourcePhoto(filter, new OnDoneBitmapCallback() {
            @Override
            public void onDone(Bitmap doneBitmap) {
                // The callback may run on another thread, so the bitmap is posted as a MSG_SUCCESS
                // message rather than set on the button here.
                mHandler.obtainMessage(MSG_SUCCESS, doneBitmap).sendToTarget();
            }
        });

    }
    @Override
    public void doBegin() {
        // No tool or setting is needed, so the filter is applied and the action completes in the
        // same call.
        notifyFilterChanged(new GrayscaleFilter(), true);
        notifyDone();
    }

    @Override
    public void doEnd() {
    }
}
