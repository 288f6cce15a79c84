/*
 * Runs the rectangular region blur directly, without a chooser. doBegin creates a BlurRegionFilter
 * and a SelectView, sends a starting selection inset by DEFAULT_CROP on each side, and forwards
 * each user drag to the filter with false. doEnd detaches the listener and sends the filter with
 * true only when setCanBlur(true) was called after doBegin, since doBegin clears the flag.
 */
package com.teltario.ephoto.photoeditor.actions;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import com.teltario.ephoto.photoeditor.EffectsBar;
import com.teltario.ephoto.photoeditor.filters.BlurRegionFilter;

public class BlurRegionAction extends EffectAction {
    private static final float DEFAULT_CROP = 0.2f;
    public static final float fromYDelta = 100.0f;
    public static final long durationMillis = 600;

    private SelectView mBlurView;
    private BlurRegionFilter filter;

    private boolean canBlur;

    private Context mContext;
    private View mosaicMenu;
    private EffectsBar mEffectsBar;

    private final int MSG_SUCCESS = 0;
    private ImageButton btn;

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

    public BlurRegionAction(Context context, AttributeSet attrs) {
        super(context, attrs);
        isFilter = false;
    }

    private Object getWindowManager() {
        return null;
    }

    @Override
    public void doBegin() {
        filter = new BlurRegionFilter();
        // Cleared at each start so that an earlier setCanBlur call does not carry over into a new
        // session.
        canBlur = false;
        mBlurView = factory.createBlurView();

        mBlurView.setOnSelectChangeListener(new SelectView.OnSelectChangeListener() {
            @Override
            public void onSelectChanged(RectF rect, boolean fromUser) {
                if (fromUser) {
                    filter.setBlurInfo(mBlurView);
                    filter.setBlurBounds(rect);
                    notifyFilterChanged(filter, false);
                }
            }
        });

        // With DEFAULT_CROP at 0.2 this gives (0.2, 0.2, 0.8, 0.8), which is set on both the view
        // and the filter so they start in agreement.
        RectF bounds = new RectF(DEFAULT_CROP, DEFAULT_CROP, 1 - DEFAULT_CROP, 1 - DEFAULT_CROP);
        mBlurView.setSelectBounds(bounds);
        filter.setBlurBounds(bounds);
        notifyFilterChanged(filter, false);
    }

    @Override
    public void doEnd() {
        // There is no null check here, so doBegin must have run first, because it creates
        // mBlurView.
        mBlurView.setOnSelectChangeListener(null);
        if (canBlur)
            notifyFilterChanged(filter, true);
    }

    public void setCanBlur(boolean set) {
        canBlur = set;
    }
}
