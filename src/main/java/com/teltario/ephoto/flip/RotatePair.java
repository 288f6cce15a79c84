/*
 * Pairs a view's centre before an orientation change with the centre of its counterpart
 * afterwards. The constructor captures the old view's on-screen centre and updateNewViewInfo
 * captures the new one. updateCenterCoordinate then maps both into the coordinate space used by
 * the rotate animation. Identity rests on the id string alone.
 */
package com.teltario.ephoto.flip;

import android.content.Context;
import android.view.View;

import com.teltario.ephoto.util.EPhotoUtils;

public class RotatePair {
    private static final String TAG = RotatePair.class.getSimpleName();
    private static final boolean DEBUG = false;

    private Context mContext;
    private String mPairId;
    private ViewInfo mOldViewInfo;
    private ViewInfo mNewViewInfo;

    public RotatePair(Context context, View oldView, int viewId, int componentId) {
        mContext = context;
        // Separated so that ids 12 and 3 and ids 1 and 23 give different strings.
        mPairId = String.valueOf(viewId) + "_" + String.valueOf(componentId);
        mOldViewInfo = new ViewInfo(oldView);
    }

    public void updateNewViewInfo(View v) {
        mNewViewInfo = new ViewInfo(v);
    }

    public ViewInfo getOldViewInfo() {
        return mOldViewInfo;
    }

    public ViewInfo getNewViewInfo() {
        return mNewViewInfo;
    }

    /**
     * Changes both centres in place, so a second call converts them again; the new view info must
     * be set. Clockwise, with a 1280x800 screen, contentTop 50 and old centre (300, 200): X = 1280
     * - 200 - 50 = 1030 and Y = 800 - 300 + 50 = 550.
     */
    public void updateCenterCoordinate(boolean rotateClockwise, int screenWidth, int screenHeight, int contentTopHeight, int statusBarHeight) {
        // Saved because X is overwritten before Y is computed from it.
        int oldX = mOldViewInfo.getCenter().X;

        if (rotateClockwise) {
            mOldViewInfo.getCenter().X = screenWidth - mOldViewInfo.getCenter().Y - contentTopHeight;
            mOldViewInfo.getCenter().Y = screenHeight - oldX + (contentTopHeight);
        } else {
            mOldViewInfo.getCenter().X = mOldViewInfo.getCenter().Y + (contentTopHeight);
            mOldViewInfo.getCenter().Y = oldX - statusBarHeight;
        }

        mNewViewInfo.getCenter().X = mNewViewInfo.getCenter().X;
        // Turns a downward screen Y into an upward one: height 800, Y 100 and contentTop 50 give
        // 750.
        mNewViewInfo.getCenter().Y = screenHeight - mNewViewInfo.getCenter().Y + (contentTopHeight);
    }

    public String getId() {
        return mPairId;
    }

    @Override
    public boolean equals(Object o) {
        // Two pairs with the same ids are equal, whatever centres they captured.
        return o instanceof RotatePair && mPairId.equals(((RotatePair) o).getId());
    }

    @Override
    public int hashCode() {
        // the concatenated ids may not fit into an int
        return mPairId.hashCode();
    }

    public class ViewInfo {
        private int[] mScreenLocation = new int[2];
        private ViewCenter mCenter = new ViewCenter();
        private ViewSize mSize = new ViewSize();
        private View mView;
        private int mId;

        public ViewInfo(View view) {
            mId = view.getId();
            mView = view;
            setViewInfo();
        }

        private void setViewInfo() {
            mView.getLocationOnScreen(mScreenLocation);
            // Integer halving: a view at x 10 with width 101 gets centre 60.
            mCenter.X = mScreenLocation[0] + mView.getWidth() / 2;
            int statusBarHeight = EPhotoUtils.getStatusBarHeight();

            mCenter.Y = mScreenLocation[1] + mView.getHeight() / 2;

            // mContext must be a FlipActivity, or the cast fails; the bar height is subtracted
            // only while the status bar is shown.
            mCenter.Y -= !((FlipActivity) mContext).isShowStatusBar() ? 0 : statusBarHeight;

        }

        public ViewCenter getCenter() {
            return mCenter;
        }

        public ViewSize getSize() {
            return mSize;
        }

        public int getViewId() {
            return mId;
        }

        public View getView() {
            return mView;
        }
    }

    public class ViewSize {
        public int W;
        public int H;
    }

    public class ViewCenter {
        public int X;
        public int Y;
    }
}
