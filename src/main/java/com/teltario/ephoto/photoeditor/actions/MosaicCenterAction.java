/*
 * Lets the user choose between a round and a rectangular mosaic, then drives the chosen filter
 * from a draggable selection view. doBegin hides the effect label and shows a chooser whose two
 * buttons each hide the chooser, run onDoneCallback, build a fresh filter and selection view,
 * route user drags into that filter, show a centred hint toast and preview a starting box in the
 * middle. setOnDoneCallback has to be called before either button is tapped, because both handlers
 * call the callback directly. doEnd detaches the listeners, passes the region filter on with true
 * only when setCanMosaic(true) was called, cancels the toast and shows the spinner dialog.
 */
package com.teltario.ephoto.photoeditor.actions;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.teltario.ephoto.R;
import com.teltario.ephoto.photoeditor.OnDoneCallback;
import com.teltario.ephoto.photoeditor.SpinnerProgressDialog;
import com.teltario.ephoto.photoeditor.filters.MosaicRegionFilter;
import com.teltario.ephoto.photoeditor.filters.MosaicRoundFilter;

public class MosaicCenterAction extends EffectAction {
	private ImageButton btn;
	private final int MSG_SUCCESS = 0;
	private Handler mHandler;
	private LayoutInflater inflater;
	/**
	 * Inset for every edge of the starting selection: 0.2 gives a box from 0.2 to 0.8 on both
	 * axes, so 0.6 wide and 0.6 high.
	 */
	private static final float DEFAULT_CROP = .2f;
	private SelectRoundView mMosaicRoundView;
	private SelectView mMosaicView;
	private MosaicRegionFilter mosaic_region_filter;
	private MosaicRoundFilter mosaic_round_filter;
	private Toast region_mosaic_tooltip = null;
	/**
	 * Reset to false whenever a mosaic kind is picked; only setCanMosaic sets it, and doEnd reads
	 * it.
	 */
	private boolean canMosaic;
	private View selectMosaicView;
	private View mosaicMenu=null;
	private OnDoneCallback onDoneCallback = null;

	public MosaicCenterAction(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The Handler is bound to the looper of the thread running the constructor; a MSG_SUCCESS
		// message carries a Bitmap that becomes btn's image.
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
		// The label may be absent from the tool panel, so it is hidden only when findViewById
		// finds it.
		View effectLabel = factory.getToolPanel().findViewById(R.id.effect_label);
		if(effectLabel != null){
			effectLabel.setVisibility(View.GONE);
		}
		selectMosaicView = factory.createSelectMosaicView();
		ImageButton small=(ImageButton)selectMosaicView.findViewById(R.id.select_mosaic_button_1);
		ImageButton big=(ImageButton)selectMosaicView.findViewById(R.id.select_mosaic_button_2);
		// The small button sets up the round mosaic with a SelectRoundView and a
		// MosaicRoundFilter.
		small.setOnClickListener( new OnClickListener() {
			@Override
			public void onClick(View v) {

				selectMosaicView.setVisibility(View.GONE);
                // Called without a null check, so a tap before setOnDoneCallback throws.
                onDoneCallback.onDone();

				// A new filter on each tap means bounds from an earlier choice are not carried
				// over.
				mosaic_round_filter = new MosaicRoundFilter();
				canMosaic = false;
				mMosaicRoundView = factory.createMosaicRoundView();
				mMosaicRoundView
						.setOnSelectChangeListener(new com.teltario.ephoto.photoeditor.actions.SelectRoundView.OnSelectChangeListener() {
							@Override
							public void onSelectChanged(
									RectF mMosaicBounds, boolean fromUser) {
								// Changes reported with fromUser false are skipped; the starting
								// bounds are pushed to the filter explicitly below instead.
								if (fromUser) {
									mosaic_round_filter
											.setMosaicInfo(mMosaicRoundView);
									mosaic_round_filter
											.setMosaicBounds(mMosaicBounds);
									notifyFilterChanged(mosaic_round_filter,
											false);
								}
							}
						});

				// Kept in a field so doEnd can cancel it if it is still showing.
				region_mosaic_tooltip = Toast.makeText(getContext(),
						getContext().getString(R.string.drag_markers_mosaic),
						Toast.LENGTH_SHORT);
				region_mosaic_tooltip.setGravity(Gravity.CENTER, 0, 0);
				region_mosaic_tooltip.show();

				// set to middle
				RectF bounds = new RectF(DEFAULT_CROP, DEFAULT_CROP, 1
						- DEFAULT_CROP, 1 - DEFAULT_CROP);
				// The view and the filter get the same starting box, and the preview is requested
				// with false just as for drags.
				mMosaicRoundView.setSelectBounds(bounds);
				mosaic_round_filter.setMosaicBounds(bounds);
				notifyFilterChanged(mosaic_round_filter, false);

			}
		});
		// The big button repeats the same steps with a SelectView and a MosaicRegionFilter.
		big.setOnClickListener( new OnClickListener() {
			@Override
			public void onClick(View v) {

				selectMosaicView.setVisibility(View.GONE);
                onDoneCallback.onDone();

				mosaic_region_filter = new MosaicRegionFilter();
				canMosaic = false;
				mMosaicView = factory.createMosaicView();
				mMosaicView
						.setOnSelectChangeListener(new com.teltario.ephoto.photoeditor.actions.SelectView.OnSelectChangeListener() {
							@Override
							public void onSelectChanged(
									RectF mMosaicBounds, boolean fromUser) {
								if (fromUser) {
									mosaic_region_filter
											.setMosaicInfo(mMosaicView);
									mosaic_region_filter
											.setMosaicBounds(mMosaicBounds);
									notifyFilterChanged(mosaic_region_filter,
											false);
								}
							}
						});

				region_mosaic_tooltip = Toast.makeText(getContext(),
						getContext().getString(R.string.drag_markers_mosaic),
						Toast.LENGTH_SHORT);
				region_mosaic_tooltip.setGravity(Gravity.CENTER, 0, 0);
				region_mosaic_tooltip.show();

				// set to middle
				RectF bounds = new RectF(DEFAULT_CROP, DEFAULT_CROP, 1
						- DEFAULT_CROP, 1 - DEFAULT_CROP);
				mMosaicView.setSelectBounds(bounds);
				mosaic_region_filter.setMosaicBounds(bounds);
				notifyFilterChanged(mosaic_region_filter, false);

			}
		});
	}


	@Override
	public void doEnd() {
		if (mMosaicView != null) {
			mMosaicView.setOnSelectChangeListener(null);
		}
		if (mMosaicRoundView != null) {
			mMosaicRoundView.setOnSelectChangeListener(null);
		}
		// Only the region filter is passed on with true here, and only once canMosaic has been
		// set.
		if (canMosaic) {
			notifyFilterChanged(mosaic_region_filter, true);
		}
		// The toast is cancelled and cleared so a repeated doEnd skips it.
		if (region_mosaic_tooltip != null) {
			region_mosaic_tooltip.cancel();
			region_mosaic_tooltip = null;
		}
		SpinnerProgressDialog.showDialog();
	}


	public void setCanMosaic(boolean set) {
		canMosaic = set;
	}

	/**
	 * Must be set before the chooser buttons are used.
	 */
	public void setOnDoneCallback(OnDoneCallback onDoneCallback) {
        this.onDoneCallback = onDoneCallback;
    }

}
