/*
 * Lets the user choose between a round and a rectangular blur region, then adjust it by dragging
 * markers. doBegin hides the effect label and shows a chooser view. The first button sets up a
 * SelectRoundView with a BlurRoundFilter, the second a SelectView with a BlurRegionFilter, and
 * each then sends a starting selection. User drags update the chosen filter and pass false to
 * notifyFilterChanged. doEnd detaches both listeners, sends the region filter with true only when
 * setCanBlur(true) was called, cancels the tooltip and shows the spinner dialog.
 */
package com.teltario.ephoto.photoeditor.actions;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.teltario.ephoto.R;
import com.teltario.ephoto.photoeditor.OnDoneCallback;
import com.teltario.ephoto.photoeditor.SpinnerProgressDialog;
import com.teltario.ephoto.photoeditor.filters.BlurRegionFilter;
import com.teltario.ephoto.photoeditor.filters.BlurRoundFilter;

public class BlurCenterAction extends EffectAction {
    /**
     * Inset on each side of the starting selection: 0.2 gives bounds from 0.2 to 0.8 on both axes,
     * a square 0.6 wide centred at 0.5.
     */
    private static final float DEFAULT_CROP = 0.2f;
    private final int MSG_SUCCESS = 0;

    private SelectView mBlurView;
    private SelectRoundView mBlurRoundView;

    private BlurRegionFilter blur_region_filter;
    private BlurRoundFilter blur_round_filter;

    /**
     * Changed from outside only through setCanBlur, and cleared whenever a blur shape is chosen;
     * doEnd reads it to decide whether to send the final notify.
     */
    private boolean canBlur;

    private ImageButton btn;
    private Toast region_Blur_tooltip = null;

    private View BlurMenu = null;
    private View selectBlurView;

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

    public BlurCenterAction(Context context, AttributeSet attrs) {
        super(context, attrs);
        isFilter = false;
    }

    private Object getWindowManager() {
        return null;
    }

    @Override
    public void doBegin() {
        View effect_label = factory.getToolPanel().findViewById(R.id.effect_label);
        if ( effect_label != null ) {
            effect_label.setVisibility(View.GONE);
        }
        selectBlurView = factory.createSelectBlurView();
        ImageButton button1 = (ImageButton) selectBlurView
                .findViewById(R.id.select_blur_button_1);
        ImageButton button2 = (ImageButton) selectBlurView
                .findViewById(R.id.select_blur_button_2);
        button1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // onDoneCallback is called without a null check, so it must be set through
                // setOnDoneCallback before either button is clicked.
                selectBlurView.setVisibility(View.GONE);
                onDoneCallback.onDone();
                blur_round_filter = new BlurRoundFilter();
                canBlur = false;
                // Each click creates a new filter and reassigns the view field; the listener reads
                // the field when it fires, so it always writes to the latest filter.
                mBlurRoundView = factory.createBlurRoundView();

                mBlurRoundView
                        .setOnSelectChangeListener(new SelectRoundView.OnSelectChangeListener() {
                            @Override
                            public void onSelectChanged(RectF rect, boolean fromUser) {
                                if (fromUser) {
                                    blur_round_filter.setBlurBounds(rect);
                                    notifyFilterChanged(blur_round_filter, false);
                                }
                            }
                        });

                // The toast is kept in a field so that doEnd can cancel it if it is still on
                // screen.
                region_Blur_tooltip = Toast.makeText(getContext(), getContext()
                        .getString(R.string.drag_markers_blur), Toast.LENGTH_SHORT);
                region_Blur_tooltip.setGravity(Gravity.CENTER, 0, 0);
                region_Blur_tooltip.show();
                // The same starting bounds go to both the view and the filter, so the markers and
                // the preview agree before any drag.
                RectF bounds = new RectF(DEFAULT_CROP, DEFAULT_CROP, 1 - DEFAULT_CROP,
                        1 - DEFAULT_CROP);
                mBlurRoundView.setSelectBounds(bounds);
                blur_round_filter.setBlurBounds(bounds);
                notifyFilterChanged(blur_round_filter, false);
            }
        });

        button2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectBlurView.setVisibility(View.GONE);
                onDoneCallback.onDone();
                blur_region_filter = new BlurRegionFilter();
                canBlur = false;
                mBlurView = factory.createBlurView();

                mBlurView.setOnSelectChangeListener(new SelectView.OnSelectChangeListener() {
                    @Override
                    public void onSelectChanged(RectF rect, boolean fromUser) {
                        if (fromUser) {
                            // On every user drag, setBlurInfo reads the current view state before
                            // the new bounds are applied.
                            blur_region_filter.setBlurInfo(mBlurView);
                            blur_region_filter.setBlurBounds(rect);
                            notifyFilterChanged(blur_region_filter, false);
                        }
                    }
                });

                region_Blur_tooltip = Toast.makeText(getContext(), getContext()
                        .getString(R.string.drag_markers_blur), Toast.LENGTH_SHORT);
                region_Blur_tooltip.setGravity(Gravity.CENTER, 0, 0);
                region_Blur_tooltip.show();
                RectF bounds = new RectF(DEFAULT_CROP, DEFAULT_CROP, 1 - DEFAULT_CROP,
                        1 - DEFAULT_CROP);
                mBlurView.setSelectBounds(bounds);
                blur_region_filter.setBlurBounds(bounds);
                notifyFilterChanged(blur_region_filter, false);
            }
        });
    }

    @Override
    public void doEnd() {
        // Either view may be null, because only the shape the user picked was created.
        if (mBlurView != null) {
            mBlurView.setOnSelectChangeListener(null);
        }
        if (mBlurRoundView != null) {
            mBlurRoundView.setOnSelectChangeListener(null);
        }
        if (canBlur)
            notifyFilterChanged(blur_region_filter, true);

        // Nulled after cancel so that a later doEnd does not cancel a stale toast.
        if (region_Blur_tooltip != null) {
            region_Blur_tooltip.cancel();
            region_Blur_tooltip = null;
        }
        SpinnerProgressDialog.showDialog();
    }

    public void setCanBlur(boolean set) {
        canBlur = set;
    }

    private OnDoneCallback onDoneCallback = null;

    public void setOnDoneCallback(OnDoneCallback onDoneCallback) {
        this.onDoneCallback = onDoneCallback;
    }

}
