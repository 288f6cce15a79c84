/*
 * Applies a relief filter whose strength comes from a 0.0 to 1.0 scale slider. setEffectThumbnail
 * renders a preview at DEFAULT_SCALE and posts it through mHandler to the effect button. doBegin
 * builds one filter, sets the slider and filter to the default, and reapplies the same filter
 * instance on every user move; doEnd resets the counter, dismisses the spinner and detaches the
 * slider listener.
 */
package com.teltario.ephoto.photoeditor.actions;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageButton;

import com.teltario.ephoto.R;
import com.teltario.ephoto.photoeditor.FilterStack;
import com.teltario.ephoto.photoeditor.OnDoneBitmapCallback;
import com.teltario.ephoto.photoeditor.SpinnerProgressDialog;
import com.teltario.ephoto.photoeditor.filters.ReliefFilter;

public class ReliefAction extends EffectAction {
	private ImageButton btn;
	private final int MSG_SUCCESS = 0;
	private Handler mHandler;
	private ScaleSeekBar scalePicker;
	/**
	 * Midpoint of the slider range; on the 100-step ScaleSeekBar it becomes position 50.
	 */
	private static final float DEFAULT_SCALE = 0.5f;

	public ReliefAction(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_SUCCESS:
					btn.setImageBitmap((Bitmap) msg.obj);
					break;
				default:
					break;
				}
			};
		};
	}

	@Override
	public void setEffectThumbnail(FilterStack filters) {
		super.setEffectThumbnail(filters);
		btn = (ImageButton) findViewById(R.id.effect_button);
		ReliefFilter filter = new ReliefFilter();
		filter.setScale(DEFAULT_SCALE);
		filters.processSourcePhoto(filter, new OnDoneBitmapCallback() {
			@Override
			public void onDone(Bitmap bitmap) {
				mHandler.obtainMessage(MSG_SUCCESS, bitmap).sendToTarget();
			}
		});
	}

	@Override
	public void doBegin() {
		// One instance per session, captured by the listener and updated in place on each drag.
		final ReliefFilter filter = new ReliefFilter();
		scalePicker = factory
				.createScalePicker(EffectToolFactory.ScalePickerType.GENERIC);
		scalePicker
				.setOnScaleChangeListener(new ScaleSeekBar.OnScaleChangeListener() {
					@Override
					public void onProgressChanged(float progress,
							boolean fromUser) {
						// Slider moves made by code report fromUser false and are ignored.
						if (fromUser) {
							filter.setScale(progress);
							Log.i("progress", "progress=" + progress);
							notifyFilterChangedAddProgress(filter, true);
						}
					}
				});
		// setProgress here reports fromUser false, so the listener skips it and the filter scale
		// is set by hand on the next line before the first apply.
		scalePicker.setProgress(DEFAULT_SCALE);
		filter.setScale(DEFAULT_SCALE);
		resetCount();
		notifyFilterChangedAddProgress(filter, true);
	}

	@Override
	public void doEnd() {
		// Also run when the action ends, so each session starts and finishes with a reset counter.
		resetCount();
		SpinnerProgressDialog.dismissDialog();
		if (scalePicker != null) {
			scalePicker.setOnScaleChangeListener(null);
		}
	}

}
