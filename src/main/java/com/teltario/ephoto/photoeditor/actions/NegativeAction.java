/*
 * Applies a colour-negative filter in one step. setEffectThumbnail renders a NegativeFilter
 * preview of the source photo and hands the result to mHandler, which sets it on the effect
 * button; doBegin applies the filter and finishes at once, so doEnd has nothing to undo.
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
import com.teltario.ephoto.photoeditor.filters.NegativeFilter;

public class NegativeAction extends EffectAction {
	private ImageButton btn;
	private final int MSG_SUCCESS = 0;
	private Handler mHandler;

	public NegativeAction(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Bound to the constructing thread's looper, so the thumbnail callback's bitmap is set on
		// btn from that thread.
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
		// This action has no settings, so no tool bar is shown.
		notShowToolBar=true;
	}

	@Override
	public void setEffectThumbnail(FilterStack filters) {
		super.setEffectThumbnail(filters);
		btn = (ImageButton) findViewById(R.id.effect_button);
		NegativeFilter filter = new NegativeFilter();
		filters.processSourcePhoto(filter, new OnDoneBitmapCallback() {
			@Override
			public void onDone(Bitmap bitmap) {
				mHandler.obtainMessage(MSG_SUCCESS, bitmap).sendToTarget();
			}
		});
	}

	@Override
	public void doBegin() {
		// Applied with true and followed straight away by notifyDone, with no tool or listener to
		// tear down later.
		notifyFilterChanged(new NegativeFilter(), true);
		notifyDone();
	}

	@Override
	public void doEnd() {
	}

}
