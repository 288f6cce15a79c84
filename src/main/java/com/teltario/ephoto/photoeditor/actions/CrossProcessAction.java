/*
 * Provides the cross-process effect, which has no adjustable setting. setEffectThumbnail renders a
 * CrossProcessFilter over the source photo and shows the bitmap on the effect button through a
 * Handler. doBegin applies a new filter with true and signals completion at once. The constructor
 * sets notShowToolBar, and doEnd has nothing to release because no picker or listener is created.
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
import com.teltario.ephoto.photoeditor.filters.CrossProcessFilter;

public class CrossProcessAction extends EffectAction {
    private final int MSG_SUCCESS = 0;
    private ImageButton btn;

    public CrossProcessAction(Context context, AttributeSet attrs) {
        super(context, attrs);
        notShowToolBar = true;
    }

    @Override
    public void setEffectThumbnail(FilterStack filterStack) {
        super.setEffectThumbnail(filterStack);
        btn = (ImageButton) findViewById(R.id.effect_button);
         CrossProcessFilter filter = new CrossProcessFilter();
            filterStack.processSourcePhoto(filter, new OnDoneBitmapCallback() {
                @Override
                public void onDone(Bitmap result) {
                    mHandler.obtainMessage(MSG_SUCCESS, result).sendToTarget();
                }
            });
    }

    /**
     * Bound to the looper of the thread that constructs this view, so setImageBitmap runs there
     * even if the filter callback arrives on another thread.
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
        notifyFilterChanged(new CrossProcessFilter(), true);
        notifyDone();
    }

    @Override
    public void doEnd() {
    }
}
