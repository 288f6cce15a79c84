/*
 * Applies a sepia effect with no settings, so it shows no toolbar. setEffectThumbnail runs
 * SepiaFilter over the source photo through the FilterStack. The callback posts the bitmap to
 * mHandler, which sets it on the effect button. doBegin applies a new filter and finishes the
 * action at once.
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
import com.teltario.ephoto.photoeditor.filters.SepiaFilter;

public class SepiaAction extends EffectAction {

    private final int MSG_SUCCESS = 0;
    private ImageButton btn;

    public SepiaAction(Context context, AttributeSet attrs) {
        super(context, attrs);
        notShowToolBar = true;
    }
    
    @Override
    public void setEffectThumbnail(FilterStack filterStack) {
        super.setEffectThumbnail(filterStack);
        
        // Looked up before the filter runs, so the handler finds the button set when the bitmap
        // arrives.
        btn = (ImageButton) findViewById(R.id.effect_button);
        
        SepiaFilter sf = new SepiaFilter();
        
        filterStack.processSourcePhoto(sf, new OnDoneBitmapCallback(){

            @Override
            public void onDone(Bitmap bitmap) {
                // Sends the bitmap through the handler so the button is updated on the thread that
                // built this action.
                mHandler.obtainMessage(MSG_SUCCESS, bitmap).sendToTarget();
                
            }
            
        });
    }

    @Override
    public void doBegin() {
        notifyFilterChanged(new SepiaFilter(), true);
        // Nothing to adjust, so the action completes right after applying.
        notifyDone();
    }

    @Override
    public void doEnd() {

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
