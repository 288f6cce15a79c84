/*
 * Horizontal strip of gallery thumbnails kept in step with a GalleryAdapter. setAdapter trims
 * surplus child views and reuses or creates one child per adapter position. It then starts image
 * loading for local entries first and cloud entries after. CheckViewEmpty later asks again for any
 * child whose image slot is still empty. recycle frees the bitmaps of the child views this layout
 * created, which subViewList tracks.
 */
package com.teltario.ephoto.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.teltario.ephoto.R;

import java.util.ArrayList;
import java.util.Stack;

public class GalleryLayout extends LinearLayout {

    private String TAG = "GalleryLayout";
    View view;

    /**
     * Holds only the views created inside setAdapter, so recycle reaches those and not children
     * added by other means.
     */
    ArrayList<View> subViewList = new ArrayList<View>();

    public GalleryLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Visits positions 0 to getCount()-1 and skips any position that has no child yet, because
     * setAdapter creates those. The adapter's need-check flag is cleared afterwards, even when
     * nothing was reloaded.
     */
    public void CheckViewEmpty(GalleryAdapter adapter) {
        for (int i = 0; i < adapter.getCount(); i++) {
            View mView = this.getChildAt(i);
            if (mView != null) {
                ImageView mImageView = (ImageView) mView
                        .findViewById(R.id.main_gallery_image_slot);
                Drawable drawable = mImageView.getDrawable();
                if (drawable == null) {
                    adapter.runAsyncTask(i, mView);
                }
            }
        }
        adapter.setNeedCheck(false);
    }

    public void setAdapter(GalleryAdapter adapter) {
        int childCount = 0;
        final int adaptercount = adapter.getCount();
        // Surplus children are removed from the end. Each pass removes the child at index
        // adaptercount, and later children shift down into that index. For example, 7 children and
        // 4 items give three passes, each removing index 4.
        if (this.getChildCount() > adaptercount) {
            childCount = this.getChildCount();
            for (int i = adaptercount; i < childCount; i++) {
                try {
                    View mChild = this.getChildAt(adaptercount);
                    ImageView mImageView = (ImageView) mChild
                            .findViewById(R.id.main_gallery_image_slot);
                    Drawable drawable = mImageView.getDrawable();
                    // The bitmap is recycled before the view is detached, so its memory is
                    // released at once. The slot is then emptied so the view never draws a
                    // recycled bitmap.
                    if (drawable instanceof BitmapDrawable) {
                        BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                        Bitmap bitmap = bitmapDrawable.getBitmap();
                        if (bitmap != null && !bitmap.isRecycled()) {
                            bitmap.recycle();
                        }
                        mImageView.setImageBitmap(null);
                    }
                    this.removeViewAt(adaptercount);
                    subViewList.remove(mChild);
                } catch (Exception e) {
                    Log.e("TAG", "e:" + e);
                }
            }
        }
        // Cloud positions are collected here and started only after every local position, so local
        // thumbnails are requested first.
        Stack<View> mCloud = new Stack<View>();
        Stack<Integer> mCloudPos = new Stack<Integer>();
        for (int i = 0; i < adaptercount; i++) {
            View mView = this.getChildAt(i);
            // An existing child is passed to getView to be rebound. A missing child is created,
            // padded and appended, which keeps each child's index equal to its adapter position.
            if (mView != null) {
                mView = adapter.getView(i, mView, null);
            } else {
                mView = adapter.getView(i, null, null);
                mView.setPadding(2, 0, 0, 0);
                subViewList.add(mView);
                this.setOrientation(LinearLayout.HORIZONTAL);
                this.addView(mView, new LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
            }
            if (adapter.isLocal(i)) {
                adapter.runAsyncTask(i, mView);
            } else {
                mCloud.push(mView);
                mCloudPos.push(i);
            }
        }
        int mCloudsize = mCloud.size();
        // Stack.get(i) indexes from the bottom, so cloud tasks start in ascending position order
        // rather than pop order.
        for (int i = 0; i < mCloudsize; i++) {
            adapter.runAsyncTask(mCloudPos.get(i), mCloud.get(i));
        }
        mCloud.clear();
        mCloudPos.clear();
    }

    /**
     * Redraws only the child at that index; an index with no child is ignored.
     */
    public void doInvalidate(int position) {
        View mView = this.getChildAt(position);
        if (mView != null) {
            mView.invalidate();
        }
    }

    /**
     * Frees only bitmap-backed drawables. The list is cleared afterwards, so only views created by
     * later setAdapter calls are tracked again.
     */
    public void recycle() {
        for (int i = 0; i < subViewList.size(); i++) {
            try {
                subViewList.get(i);
                ImageView mImageView = (ImageView) subViewList.get(i)
                        .findViewById(R.id.main_gallery_image_slot);
                Drawable drawable = mImageView.getDrawable();
                if (drawable instanceof BitmapDrawable) {
                    BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                    Bitmap bitmap = bitmapDrawable.getBitmap();
                    if (bitmap != null && !bitmap.isRecycled())
                        bitmap.recycle();
                    mImageView.setImageBitmap(null);
                }
            } catch (Exception e) {

            }
        }
        subViewList.clear();
    }

}
