/*
 * Offers a one-tap oil-painting effect. setEffectThumbnail renders the source photo through the
 * filter and passes the result, through mHandler, onto the effect button. doBegin applies a new
 * filter and calls notifyDone right away, so no picker or tool bar appears, and doEnd has nothing
 * to clean up.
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
import com.teltario.ephoto.photoeditor.asusfilters.OilPaintingFilter;

public class OilPaintingAction extends EffectAction {
	/**
	 * The only message code the handler acts on; anything else is ignored.
	 */
	private final int MSG_SUCCESS = 0;

	private Handler mHandler;

	private ImageButton btn;

	public OilPaintingAction(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Created in the constructor, so messages are handled on that thread's looper.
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

		notShowToolBar = true;
	}

	@Override
	public void setEffectThumbnail(FilterStack stackHelper) {
		super.setEffectThumbnail(stackHelper);
		// btn must be found before the thumbnail message is handled, since handleMessage calls
		// setImageBitmap on it.
		btn = (ImageButton) this.findViewById(R.id.effect_button);

		OilPaintingFilter filter = new OilPaintingFilter();

		// The callback only posts the bitmap, leaving the ImageButton update to the handler's
		// thread.
		stackHelper.processSourcePhoto(filter, new OnDoneBitmapCallback() {
			@Override
			public void onDone(Bitmap image) {
				mHandler.obtainMessage(MSG_SUCCESS, image).sendToTarget();
			}
		});
	}

	@Override
	public void doBegin() {
		notifyFilterChanged(new OilPaintingFilter(), true);
		notifyDone();
	}

	@Override
	public void doEnd() {

	}
}
