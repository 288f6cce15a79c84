/*
 * Draws a short stamp animation for the favorite or flag mark on a GL canvas. The constructor
 * loads both textures. setStamp then picks a texture through loadRes and computes screen-centred
 * positions in checkParameter, so it must run before drawing. A caller invokes drawAnimation once
 * per frame with the current time, passing reset 0 on the first frame, and keeps drawing until it
 * returns 2. freeTextures recycles both textures when the animation is done.
 */
package com.teltario.ephoto.anim;

import android.content.Context;
import android.util.DisplayMetrics;

import com.teltario.ephoto.R;
import com.teltario.ephoto.app.AbstractEPhotoActivity;
import com.teltario.ephoto.ui.GLCanvas;
import com.teltario.ephoto.ui.ResourceTexture;

public class StampAnimation {
    public final static int STAMP_FAVORITE = 1;
    /**
     * STAMP_FLAG is 2, one bit above STAMP_FAVORITE.
     */
    public final static int STAMP_FLAG = STAMP_FAVORITE << 1;

    private final String TAG = "StampAnimation";
    private Context mContext;
    private AbstractEPhotoActivity mActivity;
    private ResourceTexture mTexture;
    private ResourceTexture mFavoriteTexture;
    private ResourceTexture mFlagTexture;

    private DisplayMetrics mMetrics;
    private int mScreenWidth, mScreenHeight;
    private long mStartTime;
    private int mTextureWidth, mTextureHeight;
    private int mStartX, mStartY;
    private int mEndX, mEndY;
    private int mMiddleX, mMiddleY;

    /**
     * Stays -1 until setStamp is called. A value matching neither constant leaves mTexture
     * unchanged in loadRes.
     */
    private int mStampType;
    private boolean mIsReady;
    /**
     * True means the mark is already set, so drawAnimation plays the remove animation instead of
     * the add one.
     */
    private boolean mIsSet;

    private int mDuration;
    private int mMiddleDuration;
    private int mFadeOutMiddle;

    public StampAnimation(AbstractEPhotoActivity activity) {
        mStampType = -1;
        mIsReady = false;
        mIsSet = false;

        // Durations in milliseconds: the whole animation lasts 400 and its first phase 200.
        mDuration = 400;
        mMiddleDuration = 200;
        mFadeOutMiddle = 100;

        mActivity = activity;
        mContext = mActivity.getAndroidContext();
        mMetrics = new DisplayMetrics();

        mFavoriteTexture = new ResourceTexture(mContext,
                R.drawable.asus_click_favorite);
        mFlagTexture = new ResourceTexture(mContext,
                R.drawable.asus_click_flag);

        // Both stamps take their size from the favorite texture, so the flag is drawn at that
        // size.
        mTextureWidth = mFavoriteTexture.getWidth();
        mTextureHeight = mFavoriteTexture.getHeight();
    }

    public void setStamp(int type, int state) {
        mStampType = type;
        // Only state 1 counts as set; 0, negative or any other value selects the add animation.
        if (state == 1) {
            mIsSet = true;
        } else {
            mIsSet = false;
        }
        loadRes();
        checkParameter();
    }

    public void setStamp(int type, boolean isSet) {
        mStampType = type;
        mIsSet = isSet;
        loadRes();
        checkParameter();
    }

    private void setResourceReady(boolean isReady) {
        mIsReady = isReady;
    }

    public void loadRes() {
        switch (mStampType) {
        case StampAnimation.STAMP_FAVORITE:
            if (mIsSet) {
                mTexture = mFavoriteTexture;
            } else {
                mTexture = mFavoriteTexture;
            }
            break;
        case StampAnimation.STAMP_FLAG:
            if (mIsSet) {
                mTexture = mFlagTexture;
            } else {
                mTexture = mFlagTexture;
            }
            break;
        default:
            break;
        }

        // Marked ready even when the type matched neither case.
        setResourceReady(true);
    }

    private void checkParameter() {
        // The display size is read again on each setStamp call, so a size change between stamps is
        // picked up.
        mActivity.getWindowManager().getDefaultDisplay()
                .getMetrics(mMetrics);
        mScreenWidth = mMetrics.widthPixels;
        mScreenHeight = mMetrics.heightPixels;
        mStartX = mScreenWidth >> 1;
        mStartY = mScreenHeight >> 1;

        mMiddleX = mStartX;
        // Example: a 1080x1920 screen and a 100-pixel texture give a start of (540, 960) and
        // mMiddleY = 960 - 50 + 240 = 1150.
        mMiddleY = mStartY - (mTextureWidth >> 1) + (mScreenHeight >> 3);

        mEndX = mStartX;
        mEndY = mMiddleY - mStartY;

    }

    // Returns 1 while the animation is playing and 2 once it has ended.
    public int drawAnimation(GLCanvas canvas, long nowTimeMs, int reset) {
        int result;
        if (mIsSet) {
            result = drawRemoveStampAnim(canvas, nowTimeMs, reset);
        } else {
            result = drawAddStampAnim(canvas, nowTimeMs, reset);
        }
        return result;
    }

    private int drawAddStampAnim(GLCanvas canvas, long nowTimeMs, int reset) {
        int result = 1;

        float scale = 1.0f;
        float alpha = 1.0f;

        if (mTexture == null) {
            result = 2;
        } else {
            // reset 0 restarts the clock; any other value continues from the stored start time, so
            // each run's first call must pass 0.
            if (reset == 0) {
                mStartTime = nowTimeMs;
            }
            int elapsed = (int) (nowTimeMs - mStartTime);

            // Scale grows from 1 to 2 over the first 200 ms, then falls as 400/elapsed: 1.5 at 100
            // ms, 2.0 at 200 ms, back to 1.0 at 400 ms.
            if (elapsed <= mMiddleDuration) {
                scale = 1.0f + ((float) (elapsed) / mMiddleDuration);
            } else {
                scale = 2 * ((float) mMiddleDuration / elapsed);
            }

            int width = (int) (mTextureWidth * scale);
            int height = (int) (mTextureHeight * scale);

            // The stamp is fully opaque at the 200 ms peak and half transparent at 0 and at 400
            // ms.
            alpha = scale * 0.5f;

            // Subtracting half the scaled size keeps the stamp centred while it grows and shrinks.
            canvas.drawTexture(mTexture, mStartX - (width >> 1),
                    mStartY - (height >> 1), width, height, alpha);

            // Completion is checked after drawing, so the frame at or past 400 ms is still drawn.
            if (elapsed >= mDuration) {
                result = 2;
            }
        }
        return result;
    }

    private int drawRemoveStampAnim(GLCanvas canvas, long nowTimeMs, int reset) {
        int result = 1;

        int width = mTextureWidth;
        int height = mTextureHeight;

        float alpha = 1.0f;
        int y;
        if (mTexture == null) {
            result = 2;
        } else {
            if (reset == 0) {
                mStartTime = nowTimeMs;
            }
            int elapsed = (int) (nowTimeMs - mStartTime);
            // The top edge starts half a texture width above the centre; width is used here, not
            // height.
            y = mStartY - (width >> 1);

            // For 200 ms the stamp slides down by up to an eighth of the screen height. After that
            // y is mMiddleY scaled by 200/elapsed, e.g. 1150 at 200 ms and 575 at 400 ms, so it
            // moves upward.
            if (elapsed <= mMiddleDuration) {
                float tempDur = (float) elapsed / mMiddleDuration;
                y += (int) ((mScreenHeight >> 3) * tempDur);
            } else {
                float tempDur = (float) mMiddleDuration / elapsed;
                y = (int) (mMiddleY * tempDur);
            }

            // Alpha falls linearly from 1 to 0 over 400 ms, e.g. 0.5 at 200 ms.
            alpha -= (float) (elapsed) / mDuration;

            canvas.drawTexture(mTexture, mStartX - (width >> 1), y, width,
                    height, alpha);

            if (elapsed >= mDuration) {
                result = 2;
            }
        }
        return result;
    }

    /**
     * mTexture refers to one of these textures, so the animation must not be drawn after this
     * call.
     */
    public void freeTextures() {
        if (mFavoriteTexture != null) {
            mFavoriteTexture.recycle();
        }
        if (mFlagTexture != null) {
            mFlagTexture.recycle();
        }
    }
}
