/*
 * Builds the auto-fix effect, which has no adjustable setting. setEffectThumbnail runs an
 * AutoFixFilter at the default scale over the source photo and posts the resulting bitmap to a
 * Handler, which shows it on the effect button. doBegin applies the same filter at once and
 * signals completion. setEffectThumbnail assigns btn before it starts processing, so the button
 * exists by the time the handler writes to it.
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
import com.teltario.ephoto.photoeditor.filters.AutoFixFilter;

public class AutoFixAction extends EffectAction {
    /**
     * Used for both the thumbnail and the applied filter, so the preview matches what doBegin
     * applies.
     */
    private static final float DEFAULT_SCALE = 0.5f;
    private final int MSG_SUCCESS = 0;

    private ImageButton btn;

    public AutoFixAction(Context context, AttributeSet attrs) {
        super(context, attrs);
        isFilter = false;
    }

    @Override
    public void setEffectThumbnail(FilterStack filterStack) {
        super.setEffectThumbnail(filterStack);
        btn = (ImageButton) findViewById(R.id.effect_button);
        AutoFixFilter filter = new AutoFixFilter();
            filter.setScale(DEFAULT_SCALE);
            filterStack.processSourcePhoto(filter, new OnDoneBitmapCallback() {
                @Override
                public void onDone(Bitmap result) {
                    mHandler.obtainMessage(MSG_SUCCESS, result).sendToTarget();
                }
            });
    }

    /**
     * The no-argument constructor binds this handler to the looper of the thread that builds the
     * view, so setImageBitmap runs there even if onDone is called on another thread.
     */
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
        AutoFixFilter filter = new AutoFixFilter();
        filter.setScale(DEFAULT_SCALE);
        // Completion is signalled right away because no picker or listener is created that would
        // need to wait for the user.
        notifyFilterChanged(filter, true);
        notifyDone();
    }

    @Override
    public void doEnd() {
    }
}
