// The strip of weather-stamp template thumbnails; a tap reports the template's file id ((index + 1) * 100 + 1).
package com.teltario.ephoto.stamp;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.teltario.ephoto.R;

/**
 * getView creates mContainer, so it must run before getChildPositionX/Y or any click, which all
 * read it. Each call to getView builds a fresh container.
 */
public class StampTemplateLayout extends LinearLayout implements View.OnClickListener {

    public interface OnClickTemplateListener {
        void onClickTemplate(int resId);
    }

    private StampActivity mActivity;
    private Resources mResources;
    private int mState;
    private int mTotalCount;
    private int mCategory;
    private LinearLayout mContainer;
    private OnClickTemplateListener mListener;

    public StampTemplateLayout(StampActivity activity, Resources resources, int state) {
        super(activity);
        mActivity = activity;
        mResources = resources;
        mState = state;
    }

    public void setTotalSize(int size) {
        mTotalCount = size;
    }

    public void setCurrentTemplateCategory(int category) {
        mCategory = category;
    }

    public void setOnClickTemplateListener(OnClickTemplateListener listener) {
        mListener = listener;
    }

    public View getView() {
        mContainer = new LinearLayout(mActivity);
        // Portrait lays the thumbnails out in a row, and landscape in a column.
        mContainer.setOrientation(mResources.getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT ? HORIZONTAL : VERTICAL);
        int size = mResources.getDimensionPixelSize(R.dimen.stamp_img_default_width);
        // Only one array is listed, so mCategory must be 0 here; any other value throws
        // ArrayIndexOutOfBoundsException.
        int[] arrays = new int[] {R.array.template_name_list};
        TypedArray drawables = mResources.obtainTypedArray(arrays[mCategory]);
        for (int i = 0; i < mTotalCount; i++) {
            ImageView image = new ImageView(mActivity);
            LayoutParams lp = new LayoutParams(size, size);
            lp.setMargins(4, 4, 4, 4);
            image.setLayoutParams(lp);
            image.setScaleType(ImageView.ScaleType.FIT_XY);
            // When mTotalCount exceeds the array length, the extra thumbnails get no image but
            // still take a slot and respond to taps.
            if (i < drawables.length()) {
                image.setImageResource(drawables.getResourceId(i, 0));
            }
            // The view id is the template index, which onClick turns back into a file id.
            image.setId(i);
            // Only the activity's current template starts selected at full opacity; the rest are
            // dimmed to 0.5.
            image.setSelected(i == mActivity.getCurrentSelectTemplateId());
            image.setAlpha(i == mActivity.getCurrentSelectTemplateId() ? 1f : 0.5f);
            image.setOnClickListener(this);
            mContainer.addView(image);
        }
        // The TypedArray is returned once every resource id has been read.
        drawables.recycle();
        return mContainer;
    }

    public int getChildPositionX() {
        // The child index equals the template index. With no such child, the position is 0.
        View child = mContainer.getChildAt(mActivity.getCurrentSelectTemplateId());
        return child == null ? 0 : child.getLeft();
    }

    public int getChildPositionY() {
        View child = mContainer.getChildAt(mActivity.getCurrentSelectTemplateId());
        return child == null ? 0 : child.getTop();
    }

    @Override
    public void onClick(View view) {
        // Marks only the tapped thumbnail as selected and fully opaque.
        for (int i = 0; i < mContainer.getChildCount(); i++) {
            View child = mContainer.getChildAt(i);
            child.setSelected(child == view);
            child.setAlpha(child == view ? 1f : 0.5f);
        }
        if (mListener != null) {
            // For example, the third thumbnail has id 2, which gives (2 + 1) * 100 + 1 = 301.
            mListener.onClickTemplate((view.getId() + 1) * 100 + 1);
        }
    }
}
