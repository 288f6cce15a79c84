/*
 * Applies a rectangular mosaic to a user-selected region. doBegin makes a new MosaicRegionFilter
 * and selection view, feeds user drags into the filter and previews a centred starting box; doEnd
 * detaches the listener and passes the filter on with true only when setCanMosaic(true) was called
 * during the session.
 */
package com.teltario.ephoto.photoeditor.actions;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;

import com.teltario.ephoto.photoeditor.EffectsBar;
import com.teltario.ephoto.photoeditor.filters.MosaicRegionFilter;

public class MosaicRegionAction extends EffectAction {
	private ImageButton btn;
	private final int MSG_SUCCESS = 0;
	private Handler mHandler;
	private LayoutInflater inflater;
	private static final float DEFAULT_CROP = .2f;
	private SelectView mMosaicView;
	private MosaicRegionFilter filter;
	private boolean canMosaic;
	private Context mContext;
	private EffectsBar mEffectsBar;
	public static final long durationMillis = 600;
	public static final float fromYDelta = 100;
	private View mosaicMenu=null;

	public MosaicRegionAction(Context context, AttributeSet attrs) {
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
		isFilter = false;
	}

	private Object getWindowManager() {
		return null;
	}

	@Override
	public void doBegin() {

		// A fresh filter per session; canMosaic is cleared so an earlier session's flag does not
		// carry over.
		filter = new MosaicRegionFilter();
		canMosaic = false;
		mMosaicView = factory.createMosaicView();
		mMosaicView
				.setOnSelectChangeListener(new SelectView.OnSelectChangeListener() {
					@Override
					public void onSelectChanged(RectF mMosaicBounds,
							boolean fromUser) {
						// Only user drags update the filter; the starting bounds are applied by
						// hand below.
						if (fromUser) {
							filter.setMosaicInfo(mMosaicView);
							filter.setMosaicBounds(mMosaicBounds);
							notifyFilterChanged(filter, false);
						}
					}
				});
		// set to middle
		RectF bounds = new RectF(DEFAULT_CROP, DEFAULT_CROP, 1 - DEFAULT_CROP,
				1 - DEFAULT_CROP);
		// With DEFAULT_CROP 0.2 the box runs from 0.2 to 0.8 on each axis, shared by the view and
		// the filter before the first preview.
		mMosaicView.setSelectBounds(bounds);
		filter.setMosaicBounds(bounds);
		notifyFilterChanged(filter, false);

	}


	@Override
	public void doEnd() {
		// doEnd assumes doBegin ran, since mMosaicView is dereferenced without a null check.
		mMosaicView.setOnSelectChangeListener(null);
		if (canMosaic) {
			notifyFilterChanged(filter, true);
		}
	}


	public void setCanMosaic(boolean set) {
		canMosaic = set;
	}


}
