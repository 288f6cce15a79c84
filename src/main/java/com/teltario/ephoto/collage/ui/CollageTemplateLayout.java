/*
 * Builds a strip of thumbnails for picking a collage template, or a background colour in state 2,
 * and reports clicks through OnClickTemplateListener. setTotalSize and setCurrentTemplateCategory
 * must run before getView: createView sizes its arrays from the count, and updateImages reads
 * drawables from the typed array of the category. The selected template id and colour id live on
 * CollageActivity. This class only draws a highlight overlay on the item whose icon id, which
 * equals its index, matches the selection. getChildPositionX and getChildPositionY need getView to
 * have run first.
 */
package com.teltario.ephoto.collage.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.teltario.ephoto.R;

public class CollageTemplateLayout extends LinearLayout implements
		View.OnClickListener {

	private LayoutInflater mInflater;
	private ImageView[] mImages;
	private int mTotalCount;
	private View mOverlays[];
	private CollageActivity mActivtiy;
	private Resources mResources;
	/**
	 * This typed array is recycled before a new category replaces it.
	 */
	private TypedArray mItemsDrawableId;
	private int mTemplateCategory;
	/**
	 * The template id is the category times 100 plus the item index plus 1. For example, category
	 * 2 and index 3 give 204.
	 */
	private int mCurrentTemplateId;
	private int mCurrentState;
	private LinearLayout mLayoutContainer;
	private OnClickTemplateListener mOnClickTemplateListener;

	public CollageTemplateLayout(CollageActivity context, Resources res,
			int id) {
		super(context);
		mActivtiy = context;
		mResources = res;
		mCurrentTemplateId = id;
		mInflater = (LayoutInflater) mActivtiy
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public View getView() {
		return createView();

	}

	/**
	 * The activity's selected index must be a valid child index of the container. The result is
	 * the item's left edge in pixels, relative to the container.
	 */
	public int getChildPositionX(int state){
		int currentPositionX = 0;
		if(state != 2){
			currentPositionX = mLayoutContainer.getChildAt(mActivtiy.getCurrentSelectTemplateId()).getLeft();
		}else{
			currentPositionX = mLayoutContainer.getChildAt(mActivtiy.getCurrentColorId()).getLeft();
		}
		return currentPositionX;
	}

	public int getChildPositionY(int state){
		int currentPositionY = 0;
		if(state != 2){
			currentPositionY = mLayoutContainer.getChildAt(mActivtiy.getCurrentSelectTemplateId()).getTop();
		}else{
			currentPositionY = mLayoutContainer.getChildAt(mActivtiy.getCurrentColorId()).getTop();
		}
		return currentPositionY;
	}

	private View createView() {
		mLayoutContainer = new LinearLayout(mActivtiy);
		mLayoutContainer.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		Configuration configuration = getResources().getConfiguration();
		// In portrait the items run across the screen; in any other orientation they stack down
		// it.
		if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
			mLayoutContainer.setOrientation(LinearLayout.HORIZONTAL);
		} else {
			mLayoutContainer.setOrientation(LinearLayout.VERTICAL);
		}

		mOverlays = new View[mTotalCount];
		mImages = new ImageView[mTotalCount];

		int displayId = mActivtiy.getWindowManager().getDefaultDisplay()
				.getDisplayId();

		for (int i = 0; i < mTotalCount; i++) {
			// attachToRoot is true, so each inflated item is appended to the container and
			// getChildAt(i) returns the item just added.
			mInflater.inflate(R.layout.collage_filtershow_gallery_item,
					mLayoutContainer, true);
			// items are shown at half size on secondary displays
			if (displayId != 0) {
				mOverlays[i] = mLayoutContainer.getChildAt(i).findViewById(
						R.id.collage_gallery_item_selected_overlay);
				ViewGroup.LayoutParams lp = mOverlays[i].getLayoutParams();
				lp.width = (int) (getResources()
						.getDimensionPixelSize(
								R.dimen.collage_gallery_overlay_width) * 0.5);
				lp.height = (int) (getResources()
						.getDimensionPixelSize(
								R.dimen.collage_gallery_overlay_height) * 0.5);
				mOverlays[i].setLayoutParams(lp);
			} else {
				mOverlays[i] = mLayoutContainer.getChildAt(i).findViewById(
						R.id.collage_gallery_item_selected_overlay);
			}

			// The icon is also sized from the overlay dimensions, so on a secondary display the
			// icon and overlay stay the same size.
			if (displayId != 0) {
				mImages[i] = (ImageView) mLayoutContainer.getChildAt(i)
						.findViewById(android.R.id.icon);
				ViewGroup.LayoutParams lp = mImages[i].getLayoutParams();
				lp.width = (int) (getResources()
						.getDimensionPixelSize(R.dimen.collage_gallery_overlay_width) * 0.5);
				lp.height = (int) (getResources()
						.getDimensionPixelSize(R.dimen.collage_gallery_overlay_height) * 0.5);
				mImages[i].setLayoutParams(lp);
			} else {
				mImages[i] = (ImageView) mLayoutContainer.getChildAt(i)
						.findViewById(android.R.id.icon);
			}
            // Highlights are cleared here, and updateImages sets one again on the selected item.
            mOverlays[i].setBackground(null);
		}
		updateImages();
		return mLayoutContainer;
	}

	private void updateImages() {
		// With start at 0, both min() calls reduce to mTotalCount, so every item gets a drawable.
		// For example, a count of 6 fills items 0 to 5.
		int start = 0;
		int total = mTotalCount;

		int length = Math.min(start + total, mTotalCount);
		length = Math.min(length - start, mTotalCount);

		for (int i = 0; i < length; i++) {
			int currentTemplateInView = (start + i);
			int drawableId = mItemsDrawableId
					.getResourceId(currentTemplateInView, 0);
			// Overlay ids are offset by 1000 so they don't clash with icon ids. Icon ids equal
			// their index, and onClick compares them with the activity's selection ids.
			mOverlays[i].setId(currentTemplateInView + 1000);
            mOverlays[i].setBackground(null);
			mImages[i].setId(currentTemplateInView);
			mImages[i].setScaleType(ImageView.ScaleType.FIT_XY);
			mImages[i].setImageResource(drawableId);
			mImages[i].setOnClickListener(this);
			// Template states use the border drawable, while colour state 2 uses the background
			// drawable.
			if (mCurrentState != 2) {
				if (mImages[i].getId() == mActivtiy.getCurrentSelectTemplateId()) {
					mOverlays[i].setBackgroundResource(R.drawable.collage_filtershow_gallery_border);
				}
			} else {
				if (mImages[i].getId() == mActivtiy.getCurrentColorId()) {
					mOverlays[i].setBackgroundResource(R.drawable.collage_filtershow_gallery_background);
				}
			}

		}
	}

	/**
	 * The category indexes this eight-entry array, so only values 0 to 7 are valid. Views already
	 * built keep their old drawables until getView runs again.
	 */
	public void setCurrentTemplateCategory(int category) {
		mTemplateCategory = category;
		Log.d("CollageTemplateLayout", "category: " + category);
		int[] drawables = { R.array.two_templates, R.array.three_templates,
				R.array.four_templates, R.array.five_templates,
				R.array.slice_templates, R.array.collage_templates,
				R.array.seven_templates, R.array.eight_templates };
		if (mItemsDrawableId != null) {
			mItemsDrawableId.recycle();
		}
		mItemsDrawableId = mResources
				.obtainTypedArray(drawables[mTemplateCategory]);
	}

	public void setCurrentState(int state) {
		mCurrentState = state;
	}

	public void setTotalSize(int total) {
		mTotalCount = total;
	}

	@Override
	public void onClick(View view) {
		// Clicks are ignored while the activity's background task runs.
		if (CollageActivity.isAsyncTaskRunning()) {
			return;
		}
		// All highlights are cleared first, then one is set again. Tapping the already selected
		// item redraws its highlight without calling the listener.
		for (int i = 0; i < mOverlays.length; i++) {
		    mOverlays[i].setBackground(null);
		}
		if(mCurrentState != 2){
			if (view.getId() != mActivtiy.getCurrentSelectTemplateId()) {
				int id = mTemplateCategory * 100 + view.getId() + 1;
				mActivtiy.setCurrentSelectTemplateId(view.getId());
				// The new selection id equals the tapped icon's index, so it indexes mOverlays
				// directly.
				mOverlays[mActivtiy.getCurrentSelectTemplateId()]
				        .setBackgroundResource(R.drawable.collage_filtershow_gallery_border);
				mCurrentTemplateId = id;
				if (mOnClickTemplateListener != null) {
					// Template states pass the composite template id, while colour state 2 passes
					// the raw index.
					mOnClickTemplateListener.onClickTemplate(mCurrentState, id);
				}
			}else{
				mOverlays[mActivtiy.getCurrentSelectTemplateId()]
                        .setBackgroundResource(R.drawable.collage_filtershow_gallery_border);
			}
		}else{
			if (view.getId() != mActivtiy.getCurrentColorId()) {

				mActivtiy.setCurrentColorId(view.getId());
				mOverlays[mActivtiy.getCurrentColorId()]
						.setBackgroundResource(R.drawable.collage_filtershow_gallery_background);
				if (mOnClickTemplateListener != null) {
					mOnClickTemplateListener.onClickTemplate(mCurrentState, view.getId());
				}
			}else{
				mOverlays[mActivtiy.getCurrentColorId()]
                        .setBackgroundResource(R.drawable.collage_filtershow_gallery_background);
			}
		}
	}

	public interface OnClickTemplateListener {
		/**
		 * The second argument is the template id or the colour index, depending on the state.
		 */
		public void onClickTemplate(int state, int currentColorId);
	}

	public void setOnClickTemplateListener(OnClickTemplateListener listener) {
		mOnClickTemplateListener = listener;
	}

}
