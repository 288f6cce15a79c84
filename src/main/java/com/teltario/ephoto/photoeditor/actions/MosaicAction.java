/*
 * Provides an adjustable mosaic effect. setEffectThumbnail renders a preview at DEFAULT_SCALE and
 * sends it to the effect button through mHandler. doBegin creates one MosaicFilter, shows a scale
 * picker and re-applies that same filter whenever the user moves the picker. doEnd ends the
 * session by resetting the count, closing the spinner dialog and detaching the picker listener.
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
import com.teltario.ephoto.photoeditor.filters.MosaicFilter;

/**
 * A filter action that supports converting photo to mosaic.
 *
 */
public class MosaicAction extends EffectAction {

    /**
     * Shared starting value for the thumbnail, the picker position and the first applied filter,
     * so all three match.
     */
    private static final float DEFAULT_SCALE = 0.5f;

    private ImageButton btn;

    private ScaleSeekBar scalePicker;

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
     *
     * @param context
     *            the context
     * @param attrs
     *            layout attributes
     */
    public MosaicAction(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    @Override
    public void setEffectThumbnail(FilterStack filterStack) {
        super.setEffectThumbnail(filterStack);
        btn = (ImageButton) findViewById(R.id.effect_button);
        MosaicFilter filter = new MosaicFilter();
        filter.setScale(DEFAULT_SCALE);

        filterStack.processSourcePhoto(filter, new OnDoneBitmapCallback() {
            @Override
            public void onDone(Bitmap doneBitmap) {
                mHandler.obtainMessage(MSG_SUCCESS, doneBitmap).sendToTarget();
            }
        });
    }
    @Override
    public void doBegin() {
        // Final so the listener below can capture it. Each picker move changes and re-sends this
        // one instance instead of creating a new filter.
        final MosaicFilter filter = new MosaicFilter();

        scalePicker = factory.createScalePicker(EffectToolFactory.ScalePickerType.GENERIC);
        scalePicker.setOnScaleChangeListener(
                new ScaleSeekBar.OnScaleChangeListener() {
                    @Override
                    public void onProgressChanged(float scaleSize, boolean fromUser) {
                        // Only changes made by the user re-apply the filter. The starting value is
                        // applied explicitly at the end of doBegin instead.
                        if (fromUser) {
                            filter.setScale(scaleSize);
                            notifyFilterChangedAddProgress(filter, true);
                        }
                    }
                });

        scalePicker.setProgress(DEFAULT_SCALE);
        filter.setScale(DEFAULT_SCALE);

        // The count is reset here and again in doEnd, so each editing session starts and finishes
        // with a reset count.
        resetCount();
        notifyFilterChangedAddProgress(filter, true);
    }

    @Override
    public void doEnd() {
        resetCount();
        SpinnerProgressDialog.dismissDialog();
        // scalePicker is only set in doBegin, so it may still be null here. Clearing the listener
        // keeps later picker moves from changing the filter.
        if (scalePicker != null) {
            scalePicker.setOnScaleChangeListener(null);
        }
    }
}
