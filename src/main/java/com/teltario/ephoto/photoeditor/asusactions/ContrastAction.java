/*
 * Provides a contrast adjustment. The button thumbnail shows the source photo with the filter at
 * scale 1.0, and choosing it opens a light-type scale picker whose user moves set the filter scale
 * and re-render. This action keeps the tool bar and never calls notifyDone, so the session stays
 * open until doEnd, which detaches the picker's listener.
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
import com.teltario.ephoto.photoeditor.actions.EffectToolFactory;
import com.teltario.ephoto.photoeditor.actions.ScaleSeekBar;
import com.teltario.ephoto.photoeditor.asusfilters.ContrastFilter;

public class ContrastAction extends EffectAction {
	/**
	 * The only message code handleMessage acts on.
	 */
	private final int MSG_SUCCESS = 0;

	private Handler mHandler;
	private ImageButton btn;

	private static final float DEFAULT_SCALE = 0.5f;
	private ScaleSeekBar scalePicker;

	public ContrastAction(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Bound to the constructing thread's looper, so thumbnail images are set on that thread.
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_SUCCESS:
					Bitmap bitmap = (Bitmap) msg.obj;
					btn.setImageBitmap(bitmap);
					break;
				default:
					break;
				}
			}

		};

	}

	@Override
	public void setEffectThumbnail(FilterStack stackHelper) {
		super.setEffectThumbnail(stackHelper);
		btn = (ImageButton) this.findViewById(R.id.effect_button);

		ContrastFilter filter = new ContrastFilter();
		// The thumbnail is rendered at scale 1.0, not at DEFAULT_SCALE, so the preview need not
		// match the picker's starting position of 0.5.
		filter.setScale(1.0f);

		// The rendered bitmap is passed to mHandler rather than set here, keeping the ImageButton
		// update on the handler's thread.
		stackHelper.processSourcePhoto(filter, new OnDoneBitmapCallback() {
			@Override
			public void onDone(Bitmap image) {
				mHandler.obtainMessage(MSG_SUCCESS, image).sendToTarget();
			}
		});
	}

	@Override
	public void doBegin() {
		// The listener captures this one filter, so each slider move changes and resubmits the
		// same object.
		final ContrastFilter filter = new ContrastFilter();
		// create the scaler.
		scalePicker = factory.createScalePicker(EffectToolFactory.ScalePickerType.LIGHT);
		scalePicker.setOnScaleChangeListener(new ScaleSeekBar.OnScaleChangeListener() {
			@Override
			public void onProgressChanged(float scale, boolean fromUser) {
				// Only user moves change the scale and re-render; changes reported with fromUser
				// false are ignored.
				if (fromUser) {
					filter.setScale(scale);
					notifyFilterChanged(filter, true);
				}
			}
		});

		// The slider starts at 0.5, and this method itself submits no filter; rendering happens
		// from the listener.
		scalePicker.setProgress(DEFAULT_SCALE);

	}

	@Override
	public void doEnd() {
		// scalePicker is null if doBegin never ran; removing the listener keeps later slider
		// events from reaching this session's filter.
		if (scalePicker != null) {
			scalePicker.setOnScaleChangeListener(null);
		}
	}
}
