/*
 * Shows a bitmap over a square crop area, crop_length pixels on a side and offset by border, and
 * lets the user drag and pinch it. onSizeChanged and revertView compute a fit scale, the half-gaps
 * mRedundantXSpace/YSpace, and the overflow mRight/mBottom that bounds how far the image may be
 * translated. onTouchEvent and ScaleListener then change mMatrix within those bounds.
 * setImageLayout rebuilds the matrix after a size change from its previous scale and translation.
 * Dragging into a limit plays a bounce through StampAnimationHelper, and pinching below the fitted
 * size plays a scale-back and reverts.
 */
package com.teltario.ephoto.stamp;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class StampImageView extends ImageView {

    /**
     * 0 is idle, 1 is dragging (set on ACTION_DOWN) and 2 is pinching (set in onScaleBegin).
     */
    private int mTouchMode = 0;
    /**
     * The image matrix. After setImageLayout or revertView it includes a +border offset on both
     * axes.
     */
    private Matrix mMatrix = new Matrix();
    /**
     * Collects this gesture's pinch factors without clamping, and is reset in onScaleEnd. Its x
     * scale is how far the user tried to shrink or grow within one gesture.
     */
    private Matrix mAnimMatrix = new Matrix();
    private PointF mLast = new PointF();
    private PointF mStart = new PointF();

    private Paint mPaint;
    private Paint mImagePaint;

    private float mMinScale = 1f;
    private float mMaxScale = 3f;
    /**
     * mSaveScale is the zoom relative to the fitted scale, held in [mMinScale, mMaxScale] by
     * onScale. mAnimScale may drop below the minimum to trigger the scale-back.
     */
    private float mSaveScale = 1f;
    private float mAnimScale = 1f;
    /**
     * The bitmap's size at the fit scale before any zoom.
     */
    private float mOrigWidth, mOrigHeight;

    private float mScale = 1.0f;
    /**
     * The half-gap per axis between the square and the fitted image. Because the fit scale makes
     * the image cover the square, one of them is zero and the other zero or negative.
     */
    private float mRedundantXSpace, mRedundantYSpace;
    private float mWidth, mHeight;
    /**
     * How far the zoomed image extends past the square. The translation is clamped to a range of
     * this width, shifted by border.
     */
    private float mRight, mBottom;
    private float mBmWidth, mBmHeight;

    /**
     * A snapshot written at the end of each onScale and read by setImageLayout on the next size
     * change.
     */
    private float mNewWidth;
    private float mNewHeight;
    private float mNewRight;
    private float mNewBottom;
    private boolean mNewBottomFlag;
    private boolean mNewRightFlag;
    private  boolean needRecoverRight;
    private boolean needRecoverBottom;

    private boolean mIsRealBmp = false;
    private boolean mInit;
    //if border is 1/8 of displayMetrics.widthPixels

    private int border=(int) (getResources().getDisplayMetrics().widthPixels * 0.125);
    /**
     * With a 1080 px wide screen, border is 135 and crop_length is 1080 - 2*135 = 810.
     * onSizeChanged forces both working dimensions to this side.
     */
    private int crop_length=getResources().getDisplayMetrics().widthPixels-2*border;

    private ScaleGestureDetector mScaleDetector;
    /**
     * Scratch buffer for Matrix.getValues. Index 2 is the x translation and index 5 the y
     * translation.
     */
    private float[] mTempArray;

    private StampAnimationHelper mAnimationHelper;

    /**
     * An optional hit area. When it is set, presses outside it are declined.
     */
    private Path mPath = null;

    /**
     * One-shot request, consumed by setImageLayout, to clear mMatrix before it is rebuilt.
     */
    private boolean resetFlag = false;
    private Activity mActivity;

    public StampImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The context must be an Activity, or this cast throws.
        mActivity = (Activity) context;
        this.setFocusable(true);
        this.setClickable(true);

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);

        mImagePaint = new Paint();
        mImagePaint.setAntiAlias(true);
        mImagePaint.setStyle(Paint.Style.STROKE);
        mImagePaint.setStrokeWidth(8);

        mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        mAnimationHelper = new StampAnimationHelper(mActivity, this);

        mTempArray = new float[9];

        setScaleType(ImageView.ScaleType.MATRIX);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        Integer tag = (Integer)this.getTag();

        // The detector runs first, so onScaleBegin can switch the mode to 2 before the switch
        // below reads it.
        mScaleDetector.onTouchEvent(event);

        // The translation before this event's movement. Clamping and the bounce checks use it.
        mMatrix.getValues(mTempArray);
        float x = mTempArray[2];
        float y = mTempArray[5];

        PointF curr = new PointF(event.getX(), event.getY());
        switch(event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            if(mPath != null) {
                RectF mRectF = new RectF();
                mPath.computeBounds(mRectF, true);
                Region mRegion = new Region();
                mRegion.setPath(mPath, new Region(
                        (int)mRectF.left,
                        (int)mRectF.top,
                        (int)mRectF.right,
                        (int)mRectF.bottom));

                // Returning false on ACTION_DOWN means this view does not receive the rest of the
                // gesture.
                if (!mRegion.contains((int) event.getX(), (int) event.getY())) {
                    return false;
                }
            }
            mLast.set(event.getX(), event.getY());
            mStart.set(mLast);
            mTouchMode = 1;
            break;

        case MotionEvent.ACTION_MOVE:
            // The total distance from the press, used only to decide on a bounce. deltaX/deltaY
            // below are measured from the previous event.
            int dX_Move = (int) Math.abs(curr.x - mStart.x);
            int dY_Move = (int) Math.abs(curr.y - mStart.y);

            if(mTouchMode == 1) {
                float deltaX = 0;
                float deltaY = 0;

                deltaX = curr.x - mLast.x;
                deltaY = curr.y - mLast.y;

                // Rounded so that a side within half a pixel of the square counts as equal to it.
                float saveWidth = Math.round(mOrigWidth * mSaveScale);
                float saveHeight = Math.round(mOrigHeight * mSaveScale);

                if (saveWidth < mWidth) {
                    deltaX = 0;
                    if (y + deltaY > 0)
                        deltaY = -y;
                    else if (y + deltaY < -mBottom)
                        deltaY = -(y + mBottom);
                } else if (saveHeight < mHeight) {
                    deltaY = 0;
                    if (x + deltaX > 0)
                        deltaX = -x;
                    else if (x + deltaX < -mRight)
                        deltaX = -(x + mRight);
                } else {
                    // Keeps x within [border - mRight, border]. For example, with border 135,
                    // mRight 270, x 100 and deltaX 50, the result 150 exceeds 135, so deltaX
                    // becomes 35 and x lands on 135.
                    if (x + deltaX > 0 + border)
                        deltaX = -x + border;
                    else if (x + deltaX < -mRight + border)
                        deltaX = -(x + mRight - border);

                    if (y + deltaY > 0 + border)
                        deltaY = -y + border;
                    else if (y + deltaY < -mBottom + border)
                        deltaY = -(y + mBottom - border);
                }

                int curr_x = (int) curr.x;
                int curr_y = (int) curr.y;
                // Bounce animation when dragging against an edge of the crop area
                if (dX_Move > 0 && dY_Move > 0 && dX_Move > dY_Move) {
                    // A bounce plays only for a mostly horizontal drag shorter than a third of the
                    // width whose touch stays inside the view.
                    if ((dX_Move < getWidth() / 3) && (curr_x > 0)
                            && (curr_x < getWidth())){
                        // The exact comparison uses x from before this move, so the bounce fires
                        // on the move after a clamp has pinned the image to the limit. Passing
                        // -dX_Move makes type 12 start dX_Move/2 to the right.
                        if ((x == 0 + border)
                                && ((curr.x - mStart.x) > 0)) {
                            mAnimationHelper.setTranslateAnimation(
                                    12, mRedundantXSpace,
                                    mRedundantYSpace, -dX_Move, 0);

                        } else if ((x == (-mRight + border))
                                && ((curr.x - mStart.x) < 0)) {
                            mAnimationHelper.setTranslateAnimation(
                                    13, mRedundantXSpace,
                                    mRedundantYSpace, -dX_Move, 0);

                        }
                    }
                } else if ((dY_Move < getHeight() / 3) && (curr_y > 0)
                        && (curr_y < getHeight())){
                    if ((y == border) && ((curr.y - mStart.y) > 0)) {
                        mAnimationHelper.setTranslateAnimation(
                                10, mRedundantXSpace,
                                mRedundantYSpace, 0, -dY_Move);
                    } else if ((y == (-mBottom + border))
                            && ((curr.y - mStart.y) < 0)) {
                        mAnimationHelper.setTranslateAnimation(
                                11, mRedundantXSpace,
                                mRedundantYSpace, 0, -dY_Move);
                    }
                }

                // mLast moves on so the next delta is incremental, while mStart stays fixed to
                // measure the whole drag.
                mMatrix.postTranslate(deltaX, deltaY);
                mLast.set(curr.x, curr.y);
            } else if(mTouchMode == 2) {
                // The user pinched below the fitted size, so the view animates up from that scale
                // and snaps back. revertView resets mAnimScale to the minimum, so this fires once
                // per over-pinch.
                if(mAnimScale < mMinScale) {
                    mAnimationHelper.setScaleAnimation(mAnimScale);
                    revertView(this);
                }
            }

            break;

        case MotionEvent.ACTION_UP:
             Log.d("StampImageView", "onTouch ACTION_UP");
             // This also ends pinch mode, because nothing else sets the mode back from 2.
             mTouchMode = 0;
             break;
        }

        // The matrix is re-applied after every event, and the event is always consumed.
        setImageMatrix(mMatrix);
        invalidate();
        return true;
    }


    /**
     * Turns pinch gestures into changes to mSaveScale and mMatrix, and records how far below the
     * minimum a gesture tried to go.
     */
    public class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            mTouchMode = 2;
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            super.onScaleEnd(detector);
            // Resetting here makes the next gesture's mAnimMatrix start from identity.
            mAnimMatrix.reset();
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // The factor is clamped so the product lands exactly on a limit. For example, with
            // origScale 2.8, a factor of 1.2 would give 3.36, so it becomes 3 / 2.8 ≈ 1.071. At
            // minimum scale a factor of 0.7 becomes 1, while animFactor keeps 0.7.
            float mScaleFactor = detector.getScaleFactor();
            float animFactor = mScaleFactor;
            float origScale = mSaveScale;
            mSaveScale *= mScaleFactor;
            mAnimScale = mSaveScale;

            if (mSaveScale > mMaxScale) {
                mSaveScale = mMaxScale;
                mScaleFactor = mMaxScale / origScale;
            } else if (mSaveScale < mMinScale) {
                mAnimScale = mSaveScale;
                animFactor = mScaleFactor;
                mSaveScale = mMinScale;
                mScaleFactor = mMinScale / origScale;
            }

            // Equals mSaveScale * mOrigWidth - mWidth. For example, with a side of 810,
            // mRedundantXSpace -135 and scale 2, the result is 1620 - 810 + 540 = 1350, which is
            // 2160 - 810.
            mRight = mWidth * mSaveScale - mWidth
                    - (2 * mRedundantXSpace * mSaveScale);
            mBottom = mHeight * mSaveScale - mHeight
                    - (2 * mRedundantYSpace * mSaveScale);

            // When either scaled side is no larger than the square, zoom is centred on the square
            // (its centre plus the border offset). Otherwise it follows the pinch focus.
            if( mOrigWidth * mSaveScale <= mWidth
                    || mOrigHeight * mSaveScale <= mHeight) {
                mMatrix.postScale(mScaleFactor, mScaleFactor, mWidth / 2 + border, mHeight / 2 + border);
                mAnimMatrix.postScale(animFactor, animFactor, mWidth / 2, mHeight / 2);
                mAnimMatrix.getValues(mTempArray);

                // mAnimScale becomes the gesture's accumulated raw factor, which the ACTION_MOVE
                // handler compares with mMinScale.
                mAnimScale = mTempArray[Matrix.MSCALE_X];
                // Only shrinking can pull an edge inside the clamp range, so the translation is
                // re-clamped only then. When the scaled width is below the square, only y is
                // corrected.
                if(mScaleFactor < 1) {
                    mMatrix.getValues(mTempArray);
                    float x = mTempArray[2];
                    float y = mTempArray[5];
                    if (mScaleFactor < 1) {
                        if ((Math.round(mOrigWidth * mSaveScale) < mWidth)) {
                            if (y < -mBottom + border)
                                mMatrix.postTranslate(0, -(y + mBottom) + border);
                            else if (y > border)
                                mMatrix.postTranslate(0, -y + border);
                        } else {
                            if (x < -mRight + border)
                                mMatrix.postTranslate(-(x + mRight) + border, 0);
                            else if (x > border)
                                mMatrix.postTranslate(-x + border, 0);
                            if (y < -mBottom + border)
                                mMatrix.postTranslate(0, -(y + mBottom) + border);
                            else if (y > border)
                                mMatrix.postTranslate(0, -y + border);
                        }
                    }
                }
            } else {
                mMatrix.postScale(mScaleFactor, mScaleFactor, detector.getFocusX(), detector.getFocusY());
                mAnimMatrix.postScale(animFactor, animFactor, detector.getFocusX(), detector.getFocusY());
                mAnimScale = mSaveScale;
                mMatrix.getValues(mTempArray);
                float x = mTempArray[2];
                float y = mTempArray[5];

                if(mScaleFactor < 1) {
                    if(x < -mRight + border)
                        mMatrix.postTranslate(-(x + mRight) + border, 0);
                    else if(x > 0 + border)
                        mMatrix.postTranslate(-x + border, 0);
                    if(y < -mBottom + border)
                        mMatrix.postTranslate(0, -(y + mBottom) + border);
                    else if(y > 0 + border)
                        mMatrix.postTranslate(0, -y + border);
                }
            }
            // Saved for setImageLayout, which measures a later size change against these values.
            mNewRight = mRight;
            mNewBottom = mBottom;
            mNewWidth = mWidth;
            mNewHeight = mHeight;
            return true;
        }
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        if(bm != null) {
            mBmWidth = bm.getWidth();
            mBmHeight = bm.getHeight();
            // Passing the current size as both new and old re-fits the new bitmap without any
            // size-change correction.
            onSizeChanged((int)mWidth, (int)mHeight, (int)mWidth, (int)mHeight);
        }
    }

    /**
     * Sets the upper bound that onScale applies to mSaveScale.
     */
    public void setMaxZoom(float x) {
        mMaxScale = x;
    }

    /**
     * Requests the one-time initial adjustment at the end of setImageLayout. It is consumed only
     * once a stored bitmap size exists.
     */
    public void setInitial(boolean initial){
        mInit = initial;
    }

    public void resetMatrix(boolean reset){
        resetFlag = reset;
    }

    /**
     * With isRevert true, scale and transVal are not read, and the view returns to its fitted,
     * centred position and redraws.
     */
    public void setMatrixValue(boolean isRevert, float scale, PointF transVal){
        if(!isRevert){
            if( transVal!=null) {
                float tx=transVal.x;
                float ty=transVal.y;
                Matrix savedMat=new Matrix();
                float[] arr = new float[]{
                        scale,0.0f,tx,
                        0.0f,scale,ty,
                        0.0f,0.0f,1.0f,
                        };

                savedMat.setValues(arr);
            }
        } else {
            revertView(this);
            invalidate();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The sizes the framework passes in are ignored. Both working dimensions become
        // crop_length.
        super.onSizeChanged(crop_length, crop_length, oldw, oldh);
        mWidth = crop_length;
        mHeight = crop_length;

        // mIsRealBmp is true whenever a size is already stored on entry, either from
        // setImageBitmap or from an earlier call that read the drawable.
        if(mBmWidth != 0 || mBmHeight != 0)
            mIsRealBmp = true;
        else {
            if(getDrawable() != null) {
                mBmWidth = getDrawable().getIntrinsicWidth();
                mBmHeight = getDrawable().getIntrinsicHeight();
            }
            mIsRealBmp = false;
        }

        float mScaleX = 0;
        float mScaleY = 0;
        float scale;

        // Cross-multiplied aspect test. For a 1600x1200 bitmap on an 810 square, 1600*810 >
        // 810*1200, so scale = 810/1200 = 0.675, and the width overflows to 1080.
        if (mBmWidth * mHeight > mWidth * mBmHeight) {
            // Scale fit height
            mScaleX = mHeight / mBmHeight;
            scale = mScaleX;
        } else {
            // Scale fit width
            mScaleY = mWidth / mBmWidth;
            scale = mScaleY;
        }

        // Continuing the example, mRedundantXSpace = (810 - 1080)/2 = -135, mRedundantYSpace = 0,
        // and mOrigWidth = 1080.
        mRedundantYSpace = mHeight - (scale * mBmHeight);
        mRedundantXSpace = mWidth - (scale * mBmWidth);
        mRedundantYSpace /= 2;
        mRedundantXSpace /= 2;
        mOrigWidth = mWidth - (2 * mRedundantXSpace);
        mOrigHeight = mHeight - (2 * mRedundantYSpace);
        mScale = scale;

        mRight = mWidth * mSaveScale - mWidth
                - (2 * mRedundantXSpace * mSaveScale);
        mBottom = mHeight * mSaveScale - mHeight
                - (2 * mRedundantYSpace * mSaveScale);

        // crop_length is the new size against the caller's old size, so disX and disY in
        // setImageLayout are crop_length - oldw and crop_length - oldh.
        setImageLayout(scale, crop_length, crop_length, oldw, oldh);
    }

    /**
     * Rebuilds mMatrix for the current fit scale, keeping the previous zoom and translation where
     * the size change allows. It may fall back to the fitted scale and leaves recovery flags for
     * later calls.
     */
    private void setImageLayout(float scale, int w, int h, int oldw, int oldh) {
        if(resetFlag == true) {
            mMatrix.reset();
            resetFlag = false;
        }
        // Strips the border offset added at the end of this method, so the rest works relative to
        // the square. An identity matrix has no offset to strip.
        if(!mMatrix.isIdentity()) {
            mMatrix.postTranslate(-border, -border);
        }
        mMatrix.getValues(mTempArray);
        float tx = mTempArray[Matrix.MTRANS_X];
        float ty = mTempArray[Matrix.MTRANS_Y];
        float x = mTempArray[Matrix.MSCALE_X];

        // When zoomed in, the matrix is rebuilt from its scale x alone, and the old translation is
        // re-applied one axis at a time.
        if(mSaveScale > mMinScale) {
            mMatrix.setScale(x, x);
            int disX=w-oldw;
            int disY=h-oldh;

            mNewRight -= disX;
            mNewBottom -= disY;

            // A post-scale by scale/x brings the total scale to the fit scale exactly. For
            // example, x = 1.35 with a fit of 0.675 gives a factor of 0.5.
            float scaleTemp = scale / x;
            if(tx < 0) {
                mMatrix.postTranslate(tx, 0);
                if((w > mNewWidth) && (tx < -mNewRight)) {
                    mMatrix.postTranslate(disX, 0);
                }
                mNewRightFlag = false;
            } else if(mNewRight < 0) {
                mSaveScale = mMinScale;
                mMatrix.postScale(scaleTemp,  scaleTemp);
                mNewRightFlag = true;
            } else if(mNewRightFlag && (mNewRight > 0)) {
                mSaveScale = mMinScale;
                mMatrix.postScale(scaleTemp,  scaleTemp);
                needRecoverRight = true;
            } else {
                mRight = mNewRight;
                mBottom = mNewBottom;
            }

            if(ty < 0) {
                mMatrix.postTranslate(0, ty);
                if(h > mNewHeight && ty < -mNewBottom) {
                    mMatrix.postTranslate(0, disY);
                }
                mNewBottomFlag = false;
            } else if(mNewBottom < 0) {
                mSaveScale = mMinScale;
                mMatrix.postScale(scaleTemp,  scaleTemp);
                mNewBottomFlag = true;
            } else if(mNewBottomFlag && (mNewBottom > 0)) {
                mSaveScale = mMinScale;
                mMatrix.postScale(scaleTemp,  scaleTemp);
                needRecoverBottom = true;
            }  else {
                mRight = mNewRight;
                mBottom = mNewBottom;
            }
        } else {
            // At minimum zoom, the fitted scale is used and the overflow reduces to minus twice
            // the half-gap, for example 270 on the x axis in the 1600x1200 example.
            mMatrix.setScale(scale, scale);
            mRight = -(2 * mRedundantXSpace);
            mBottom = -(2 * mRedundantYSpace);
            int disX=w-oldw;
            int disY=h-oldh;

            // Re-applies a negative translation, then shifts it by the size change. Which axis
            // changed and needRecoverBottom decide the shift.
            if(tx < 0) {
                mMatrix.postTranslate(tx, 0);
                if((disX != 0 && disY == 0)) {
                    if (!needRecoverBottom) {
                        if (tx < -mRight) {
                            mMatrix.postTranslate(disX, 0);
                        }
                    }else {
                        mMatrix.postTranslate(-disX, 0);
                    }
                } else if(disX == 0 && disY > 0){
                    if (needRecoverBottom) {
                        mMatrix.postTranslate(-disY, 0);
                    }
                } else if(disX == 0 && disY < 0){
                    if (!needRecoverBottom) {
                        mMatrix.postTranslate(-disY + 5, 0);
                    }else {
                        mMatrix.postTranslate(-disY, 0);
                    }
                }
            } else {
                // A non-negative x translation clears needRecoverBottom, the flag the x
                // corrections above consult.
                needRecoverBottom = false;
            }

            if(ty < 0) {
                mMatrix.postTranslate(0, ty);
                if((disX == 0 && disY != 0)) {
                    if (!needRecoverRight) {
                        if (ty < -mBottom) {
                            mMatrix.postTranslate(0, disY);
                        }
                    }else {
                        mMatrix.postTranslate(0, -disY);
                    }
                } else if(disX > 0 && disY == 0){
                    if (needRecoverRight) {
                        mMatrix.postTranslate(0, -disX);
                    }
                } else if(disX < 0 && disY == 0){
                    if (!needRecoverRight) {
                        mMatrix.postTranslate(0, -disX);
                    }else {
                        mMatrix.postTranslate(0, -disX);
                    }
                }
            } else {
                // A non-negative y translation clears needRecoverRight, the flag the y corrections
                // above consult.
                needRecoverRight = false;
            }
        }

        // On the first layout with a known size, an untranslated matrix is centred by the
        // half-gaps. Any positive offset is then pre-translated away in bitmap units, so the shift
        // is multiplied by the scale.
        if (mInit && mIsRealBmp) {
            mMatrix.getValues(mTempArray);
            if (mTempArray[2] == 0 && mTempArray[5] == 0)
                mMatrix.postTranslate(mRedundantXSpace, mRedundantYSpace);

            mMatrix.getValues(mTempArray);
            float mXpostTrans = mTempArray[2];
            float mYpostTrans = mTempArray[5];
            if (mXpostTrans > 0) {
                mMatrix.preTranslate(-mXpostTrans, 0);
            }
            if (mYpostTrans > 0)
                mMatrix.preTranslate(0, -mYpostTrans);

            mInit = false;
        }

        // Restores the border offset stripped at the start, so the stored matrix always carries
        // it.
        mMatrix.postTranslate(border, border);
        setImageMatrix(mMatrix);
    }

    /**
     * Resets the given view to the fitted scale, centred over the square and offset by border,
     * with zoom and overflow back at their minimum values. It uses this view's drawable, border
     * and crop_length. For example, a 1600x1200 bitmap on an 810 square gets scale 0.675 and a
     * translation of (-135, 0) plus (135, 135), which gives (0, 135).
     */
    public void revertView(StampImageView imageView) {

        float scale;

        if(imageView.mBmWidth == 0 && imageView.mBmHeight == 0 && getDrawable() != null) {
            imageView.mBmWidth = getDrawable().getIntrinsicWidth();
            imageView.mBmHeight = getDrawable().getIntrinsicHeight();
        }

        imageView.mHeight = crop_length;
        imageView.mWidth = crop_length;

        if (imageView.mBmWidth * imageView.mHeight > imageView.mWidth * imageView.mBmHeight) {
            // Scale fit height
            scale = imageView.mHeight / imageView.mBmHeight;
        } else {
            // Scale fit width
            scale = imageView.mWidth / imageView.mBmWidth;
        }
        imageView.mRedundantYSpace = imageView.mHeight
                - (scale * imageView.mBmHeight);
        imageView.mRedundantXSpace = imageView.mWidth
                - (scale * imageView.mBmWidth);
        imageView.mRedundantYSpace /= 2;
        imageView.mRedundantXSpace /= 2;
        imageView.mOrigWidth = imageView.mWidth - 2 * imageView.mRedundantXSpace;
        imageView.mOrigHeight = imageView.mHeight - 2 * imageView.mRedundantYSpace;
        imageView.mSaveScale = mMinScale;
        imageView.mAnimScale = mMinScale;
        imageView.mRight = imageView.mRedundantXSpace * (-2);
        imageView.mBottom = imageView.mRedundantYSpace * (-2);
        Matrix savedMatrix = new Matrix();
        savedMatrix.reset();
        savedMatrix.setScale(scale, scale);
        savedMatrix.postTranslate(imageView.mRedundantXSpace,
                imageView.mRedundantYSpace);

        savedMatrix.postTranslate(border, border);

        imageView.mMatrix.reset();
        imageView.mMatrix.set(savedMatrix);
        imageView.setImageMatrix(savedMatrix);
    }

}
