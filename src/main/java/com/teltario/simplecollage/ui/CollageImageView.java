/*
 * A zoomable, pannable image cell for a collage: it scales its drawable to cover the view, lets
 * the user drag and pinch it, and can clip it to a rounded rectangle or an arbitrary path.
 * onSizeChanged derives the fitted scale, the leftover space on each axis and the pan limits.
 * setImageLayout then rebuilds mMatrix from them, trying to keep the current zoom and offset
 * across size changes. Touch events go to the scale and tap detectors first; onTouchEvent then
 * clamps drags so the translation stays within [-mRight, 0] by [-mBottom, 0] and applies the
 * result through setImageMatrix. Edge drags and pinches below the minimum zoom go to the animation
 * helper, and revertView snaps back to the fitted, centred layout.
 */
package com.teltario.simplecollage.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Xfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltario.simplecollage.CollageAnimationHelper;
import com.teltario.simplecollage.CollageGestureListener;

public class CollageImageView extends ImageView {
    private static final String TAG = "CollageImageView";
    /**
     * Gates only the size and layout logging in onSizeChanged; the drag and zoom logging in
     * onTouchEvent is unconditional.
     */
    private static boolean DEBUG = false;
    // Touch states
    private static final int NONE = 0;
    private static final int MOVE = 1;
    private static final int ZOOM = 2;
    /**
     * ACTION_DOWN sets MOVE, onScaleBegin sets ZOOM and only ACTION_UP returns to NONE, so once a
     * pinch starts the rest of that gesture never pans.
     */
    private int mTouchMode = NONE;

    public TextView mText;
    private boolean mAcceptsDrag;

    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;
    private CollageGestureListener mGestureListener;

    /**
     * Current image transform; the touch and layout paths finish by passing it, or an equal
     * matrix, to setImageMatrix.
     */
    private Matrix mMatrix = new Matrix();
    /**
     * Collects the unclamped pinch factors of one scale gesture, so mAnimScale can fall below
     * mMinScale; onScaleEnd resets it.
     */
    private Matrix mAnimMatrix = new Matrix();
    /**
     * Only its translation is read, in setImageLayout, as the pan that goes with a pending
     * mChangeSaveScale.
     */
    private Matrix mChangeMatrix = new Matrix();
    /**
     * mLast is the previous move point for per-event deltas; mStart is the ACTION_DOWN point used
     * to measure total drag distance.
     */
    private PointF mLast = new PointF();
    private PointF mStart = new PointF();
    /**
     * Bounds for mSaveScale, which is zoom relative to the fitted scale, so 1 means the image just
     * covers the view.
     */
    private float mMinScale = 1f;
    private float mMaxScale = 3f;
    private float mSaveScale =1f;
    /**
     * Zoom as the fingers asked for it, before clamping; a value below mMinScale during a pinch
     * triggers the shrink animation and revert.
     */
    private float mAnimScale = 1f;
    /**
     * Fitted scale from the last onSizeChanged; setImageLayout multiplies the mChangeMatrix offset
     * by it.
     */
    private float mScale = 1f;
    /**
     * Pending zoom set by setSaveScaleValue; 0 means none, and setImageLayout clears it after
     * applying it once.
     */
    private float mChangeSaveScale = 0f;
    /**
     * Scratch for Matrix.getValues shared by all methods; read its entries right after filling
     * them, since the next getValues overwrites them.
     */
    private float[] mTempArray;
    private float mWidth;
    private float mHeight;
    /**
     * Source image size; both zero means unknown, and onSizeChanged then falls back to the
     * drawable's intrinsic size.
     */
    private float mBmWidth;
    private float mBmHeight;
    private Activity mActivity;
    /**
     * Snapshot of the pan limits and view size taken at the end of each onScale, which
     * setImageLayout compares against a new size.
     */
    private float mNewWidth;
    private float mNewHeight;
    private float mNewRight;
    private float mNewBottom;
    /**
     * Half the space left on each axis after fitting: positive when the image is smaller than the
     * view, negative when it overflows and is cropped.
     */
    private float mRedundantXSpace;
    private float mRedundantYSpace;
    /**
     * How far the scaled image extends past the right and bottom edges, equal to mSaveScale times
     * mOrigWidth (or mOrigHeight) minus the view size; translations are clamped to [-mRight, 0]
     * and [-mBottom, 0].
     */
    private float mRight;
    private float mBottom;
    /**
     * Displayed image size at the fitted scale, before any zoom.
     */
    private float mOrigWidth;
    private float mOrigHeight;
    /**
     * When true, the next layout of a known bitmap centres the image once and clears it.
     */
    private boolean mInit;
    private CollageAnimationHelper mAnimationHelper;
    /**
     * Set when a size change forced the zoom back to the minimum on that axis; the needRecover
     * flags then steer offset corrections in later unzoomed layouts.
     */
    private boolean mNewRightFlag;
    private boolean mNewBottomFlag;
    private boolean needRecoverRight;
    private boolean needRecoverBottom;
    /**
     * False only on an onSizeChanged call that had to read the drawable's intrinsic size; centring
     * for mInit waits until it is true.
     */
    private boolean mIsRealBmp = false;
    private int mCornerRadius = 0;
    /**
     * When non-null, touches that start outside this outline are not consumed.
     */
    private Path mPath = null;
    private Paint mPaint;
    private Paint mImagePaint;
    /**
     * Makes the next setImageLayout start from an identity matrix.
     */
    private boolean resetFlag = false;

    public CollageImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The context must be an Activity; the cast throws ClassCastException otherwise, and the
        // activity is handed to the gesture listener and animation helper.
        mActivity = (Activity) context;
        setFocusable(true);
        setClickable(true);

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);

        mImagePaint = new Paint();
        mImagePaint.setAntiAlias(true);
        mImagePaint.setStyle(Paint.Style.STROKE);
        mImagePaint.setStrokeWidth(8.0F);

        // ScaleListener updates mMatrix directly from pinch events; onTouchEvent feeds it every
        // event before its own handling.
        mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        // The other version's collage screen has its own tap listener, which calls back into it.
        if (mActivity instanceof com.teltario.ephoto.collage.ui.CollageActivity) {
            // In this branch the listener is held only by the detector, so mGestureListener stays
            // null.
            com.teltario.ephoto.collage.CollageGestureListener listener =
                    new com.teltario.ephoto.collage.CollageGestureListener();
            mGestureDetector = new GestureDetector(context, listener);
            listener.init(mActivity, this);
        } else {
            mGestureListener = new CollageGestureListener();
            mGestureDetector = new GestureDetector(context, mGestureListener);
            mGestureListener.init(mActivity, this);
        }

        mAnimationHelper = new CollageAnimationHelper(mActivity, this);
        mTempArray = new float[9];
        // MATRIX scale type is needed for setImageMatrix to control how the drawable is drawn.
        setScaleType(ScaleType.MATRIX);
    }

    /**
     * Keeps mSaveScale within [mMinScale, mMaxScale] while tracking the unclamped value in
     * mAnimScale and mAnimMatrix for the shrink animation.
     */
    public class ScaleListener extends
            ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Entering ZOOM stops onTouchEvent from panning for the rest of this gesture.
            mTouchMode = ZOOM;
            return true;
        }

        public void onScaleEnd(ScaleGestureDetector detector) {
            super.onScaleEnd(detector);
            // Clearing mAnimMatrix makes the next pinch's unclamped scale start from 1.
            mAnimMatrix.reset();
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {

            float mScaleFactor = detector.getScaleFactor();
            float animFactor = mScaleFactor;
            float origScale = mSaveScale;
            // The factor is rescaled so the matrix reaches exactly the clamped value; e.g.
            // mSaveScale 2.5 with factor 1.4 gives 3.5, clamped to 3 with factor 3 / 2.5 = 1.2.
            mSaveScale *= mScaleFactor;
            mAnimScale = mSaveScale;
            if (mSaveScale > mMaxScale) {
                mSaveScale = mMaxScale;
                mScaleFactor = mMaxScale / origScale;
            } else if (mSaveScale < mMinScale) {
                mAnimScale = mSaveScale;
                animFactor = mScaleFactor;
                // Below the minimum the matrix factor becomes mMinScale / origScale, while
                // animFactor keeps the requested factor so mAnimMatrix still shrinks.
                mSaveScale = mMinScale;
                mScaleFactor = mMinScale / origScale;
            }

            // Pan limits are recomputed for the new zoom before the translation is clamped against
            // them.
            mRight = mWidth * mSaveScale - mWidth
                    - mRedundantXSpace * 2 * mSaveScale;
            mBottom = mHeight * mSaveScale - mHeight
                    - mRedundantYSpace * 2 * mSaveScale;

            // If the zoomed image does not overflow one axis, scale about the view centre,
            // otherwise about the pinch focus point.
            if (mOrigWidth * mSaveScale <= mWidth || mOrigHeight * mSaveScale <= mHeight) {
                mMatrix.postScale(mScaleFactor, mScaleFactor, mWidth / 2,
                        mHeight / 2);
                mAnimMatrix.postScale(animFactor, animFactor, mWidth / 2,
                        mHeight / 2);
                mAnimMatrix.getValues(mTempArray);
                // Here mAnimScale becomes the product of this gesture's unclamped factors rather
                // than the raw mSaveScale product.
                mAnimScale = mTempArray[Matrix.MSCALE_X];

                // Shrinking can leave a gap at an edge, so the offset is pulled back into range;
                // when the scaled width is under the view width only the vertical offset is
                // corrected, else only the horizontal.
                if (mScaleFactor < 1) {
                    mMatrix.getValues(mTempArray);
                    float x = mTempArray[Matrix.MTRANS_X];
                    float y = mTempArray[Matrix.MTRANS_Y];
                    if (mScaleFactor < 1) {
                        if (Math.round(mOrigWidth * mSaveScale) < mWidth) {
                            if (y < -mBottom)
                                mMatrix.postTranslate(0, -(y + mBottom));
                            else if (y > 0)
                                mMatrix.postTranslate(0, -y);
                        } else {
                            if (x < -mRight)
                                mMatrix.postTranslate(-(x + mRight), 0);
                            else if (x > 0)
                                mMatrix.postTranslate(-x, 0);
                        }
                    }
                }
            } else {

                // Both axes overflow: zoom about the focus point, and when shrinking clamp both
                // offsets to [-mRight, 0] and [-mBottom, 0].
                mMatrix.postScale(mScaleFactor, mScaleFactor,
                        detector.getFocusX(), detector.getFocusY());
                mAnimMatrix.postScale(animFactor, animFactor,
                        detector.getFocusX(), detector.getFocusY());
                mAnimScale = mSaveScale;

                mMatrix.getValues(mTempArray);
                float x = mTempArray[Matrix.MTRANS_X];
                float y = mTempArray[Matrix.MTRANS_Y];

                if (mScaleFactor < 1) {
                    if (x < -mRight)
                        mMatrix.postTranslate(-(x + mRight), 0);
                    else if (x > 0)
                        mMatrix.postTranslate(-x, 0);
                    if (y < -mBottom)
                        mMatrix.postTranslate(0, -(y + mBottom));
                    else if (y > 0)
                        mMatrix.postTranslate(0, -y);
                }
            }
            // Stores the limits and size this zoom produced, for setImageLayout to compare after a
            // size change.
            mNewRight = mRight;
            mNewBottom = mBottom;
            mNewWidth = mWidth;
            mNewHeight = mHeight;
            return true;

        }
    }

    /**
     * Feeds every event to both detectors, then handles pan and zoom-out itself, returning true
     * except when ACTION_DOWN falls outside mPath. The translation is read after the scale
     * detector has run, so clamping sees this event's zoom. getAction() is not masked, so pointer
     * down and up events match no case and only refresh the matrix.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Integer tag = (Integer) getTag();
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        mMatrix.getValues(mTempArray);

        float x = mTempArray[Matrix.MTRANS_X];
        float y = mTempArray[Matrix.MTRANS_Y];
        PointF curr = new PointF(event.getX(), event.getY());

        switch (event.getAction()) {
        
        case MotionEvent.ACTION_DOWN:
            // With a shape set, the touch is hit-tested against the path clipped to its own
            // bounds; returning false on ACTION_DOWN means the rest of this gesture is not
            // delivered to the view.
            if (mPath != null) {
                RectF rectF = new RectF();
                mPath.computeBounds(rectF, true);

                Region r = new Region();
                r.setPath(mPath,
                        new Region((int) rectF.left, (int) rectF.top,
                                (int) rectF.right, (int) rectF.bottom));
                if (!r.contains((int) event.getX(), (int) event.getY())) {
                    return false;
                }
            }
            mLast.set(event.getX(), event.getY());
            mStart.set(mLast);
            mTouchMode = MOVE;
            break;
        case MotionEvent.ACTION_MOVE:
            // Total distance from the down point, truncated to whole pixels, used only for the
            // edge animation checks.
            int xDiff = (int) Math.abs(curr.x - mStart.x);
            int yDiff = (int) Math.abs(curr.y - mStart.y);
            if (mTouchMode == MOVE) {
                Log.d(TAG, "onTouch ACTION_MOVE @: MOVE");
                float deltaX = curr.x - mLast.x;
                float deltaY = curr.y - mLast.y;
                // Each step is clamped so the offset stays within [-mRight, 0] and [-mBottom, 0],
                // and an axis whose scaled size is under the view size gets no step. Example:
                // mRight 200, x -190 and deltaX -30 give x + deltaX = -220, so deltaX becomes -(x
                // + mRight) = -10 and the image stops at -200.
                float scaleWidth = Math.round(mOrigWidth * mSaveScale);
                float scaleHeight = Math.round(mOrigHeight * mSaveScale);
                if (scaleWidth < mWidth) {
                    deltaX = 0;
                    if (y + deltaY > 0)
                        deltaY = -y;
                    else if (y + deltaY < -mBottom)
                        deltaY = -(y + mBottom);
                } else if (scaleHeight < mHeight) {
                    deltaY = 0;
                    if (x + deltaX > 0)
                        deltaX = -x;
                    else if (x + deltaX < -mRight)
                        deltaX = -(x + mRight);
                } else {
                    if (x + deltaX > 0)
                        deltaX = -x;
                    else if (x + deltaX < -mRight)
                        deltaX = -(x + mRight);

                    if (y + deltaY > 0)
                        deltaY = -y;
                    else if (y + deltaY < -mBottom)
                        deltaY = -(y + mBottom);
                }
                int curr_x = (int) curr.x;
                int curr_y = (int) curr.y;
                // A mostly horizontal drag shorter than a third of the width, while the image
                // already sits at its left (x == 0) or right (x == -mRight) limit, starts the
                // helper's translate animation.
                if (xDiff > 0 && yDiff > 0 && xDiff > yDiff) {
                    if (xDiff < getWidth() / 3 && curr_x > 0
                            && curr_x < getWidth()) {
                        if (mRight != 0 && x == 0) {
                            mAnimationHelper.setTranslateAnimation(
                                    CollageAnimationHelper.ANIMATION_LEFT,
                                    mRedundantXSpace, mRedundantYSpace, -xDiff,
                                    0);
                        } else if (mRight != 0 && x == -mRight) {
                            mAnimationHelper.setTranslateAnimation(
                                    CollageAnimationHelper.ANIMATION_RIGHT,
                                    mRedundantXSpace, mRedundantYSpace, -xDiff,
                                    0);
                        }
                    }

                } else if (yDiff < getHeight() / 3 && curr_y > 0
                        && curr_y < getHeight()) {
                    if (mBottom != 0 && y == 0) {
                        mAnimationHelper.setTranslateAnimation(
                                CollageAnimationHelper.ANIMATION_TOP,
                                mRedundantXSpace, mRedundantYSpace, 0, -yDiff);

                    } else if (mBottom != 0 && y == -mBottom) {
                        mAnimationHelper.setTranslateAnimation(
                                CollageAnimationHelper.ANIMATION_BOTTOM,
                                mRedundantXSpace, mRedundantYSpace, 0, -yDiff);

                    }
                }

                // The pan is applied after the animation check, and mLast advances so the next
                // move uses a fresh delta.
                mMatrix.postTranslate(deltaX, deltaY);
                mLast.set(curr.x, curr.y);
            } else if (mTouchMode == ZOOM) {
                Log.d(TAG, "onTouch ACTION_MOVE @ ZOOM");
                // A pinch that has gone below the minimum zoom plays the scale animation from the
                // unclamped value and snaps back to the fitted layout.
                if (mAnimScale < mMinScale) {
                    mAnimationHelper.setScaleAnimation(mAnimScale);
                    revertView(this);
                }
            }
            break;

        case MotionEvent.ACTION_UP:
            Log.d(TAG, "onTouch ACTION_UP");
            mTouchMode = NONE;
            break;
        }
        // The matrix is re-applied on every handled event, even when nothing moved.
        setImageMatrix(mMatrix);
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Only a positive radius or a shape path routes drawing through the layered clip;
        // otherwise the image is drawn plainly.
        if (mCornerRadius <= 0 && mPath == null) {
            super.onDraw(canvas);
        } else {
            drawSpecialShape(canvas);
        }
    }

    public int getParentId(View view) {
        // The view must have a parent and a grandparent, and the grandparent must be a ViewGroup,
        // or this throws.
        return ((ViewGroup) view.getParent().getParent()).getId();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        if (bm != null) {
            mBmWidth = bm.getWidth();
            mBmHeight = bm.getHeight();
            onSizeChanged((int) mWidth, (int) mHeight, (int) mWidth,
                    (int) mHeight);
        }
    }

    public void setMaxZoom(float x) {
        // Upper bound applied when a pinch grows mSaveScale; it does not shrink a zoom already
        // above it.
        mMaxScale = x;
    }

    public void setInitial(boolean init) {
        mInit = init;
    }

    /**
     * With init false and a point given, stores that point as the pan for a pending zoom; only the
     * translation entries are read later, and the scale itself comes from setSaveScaleValue. With
     * init true it snaps back to the fitted layout. A null point with init false changes nothing.
     */
    public void setMatrixValue(boolean init, float saveScale, PointF current) {
        if (init == false) {
            if (current != null) {
                Matrix A = new Matrix();

                float transForX = current.x;
                float transForY = current.y;

                float[] arr = new float[9];
                // Row-major 3x3 layout used by Matrix.setValues: entries 0 and 4 are the scales, 2
                // and 5 the translations.
                arr[0] = saveScale;
                arr[1] = 0;
                arr[2] = transForX;
                arr[3] = 0;
                arr[4] = saveScale;
                arr[5] = transForY;
                arr[6] = 0;
                arr[7] = 0;
                arr[8] = 1;

                A.setValues(arr);

                mChangeMatrix.set(A);
            }
        } else {
            revertView(this);

            this.invalidate();

        }
    }

    public float[] getMatrixValue() {
        // Returns scale X, translate X and translate Y, taken from entries 0, 2 and 5 of the
        // row-major values.
        float[] arr = new float[9];
        mMatrix.getValues(arr);
        float[] valueArr = new float[3];
        valueArr[0] = arr[0];
        valueArr[1] = arr[2];
        valueArr[2] = arr[5];
        return valueArr;
    }

    // Returns the fitted scale value.
    public float getScaleValue() {

        return mScale;
    }

    // Returns the saved zoom scale value.
    public float getSaveScaleValue() {

        return mSaveScale;
    }

    // Sets the zoom scale to apply on the next layout.
    public void setSaveScaleValue(float value) {

        mChangeSaveScale = value;
    }

    public void resetMatrix(boolean arg) {
        // Takes effect at the next setImageLayout, which clears it.
        resetFlag = arg;
    }

    // this overridden method is designed to support changed size of bitmap,for
    // example:it can make sure
    // the changed photo can show whole bitmap when size of CollageImageView has
    // been changed
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Runs on real size changes and from setImageBitmap with equal old and new sizes;
        // everything below derives from mWidth, mHeight and the bitmap size.
        super.onSizeChanged(w, h, oldw, oldh);
        mWidth = w;
        mHeight = h;

        if (mBmWidth == 0 && mBmHeight == 0) {
            if (DEBUG)
                Log.d(TAG, "onSizeChanged @ mBmWidth = 0 && mBmHeight = 0");

            if (getDrawable() != null) {
                mBmWidth = getDrawable().getIntrinsicWidth();
                mBmHeight = getDrawable().getIntrinsicHeight();
            }
            if (DEBUG)
                Log.d(TAG, "onSizeChanged @ bmp: " + mBmWidth + ", " + mBmHeight);
            mIsRealBmp = false;
        } else {
            mIsRealBmp = true;
        }
        if (DEBUG)
            Log.d(TAG, "onSizeChanged @ bmp: " + mBmWidth + ", " + mBmHeight);

        float scale;

        // Cross-multiplied aspect test: when the image is relatively wider than the view, fit the
        // height and let the width overflow, so at the fitted scale the image covers the view.
        // Example: view 200x100 and bitmap 400x100 give 40000 > 20000, so scale = 100 / 100 = 1.
        if (mBmWidth * mHeight > (mWidth * mBmHeight)) {
            scale = (float) h / mBmHeight; // fit the height
        } else {
            scale = (float) w / mBmWidth; // fit the width
        }

        // The tag must hold an Integer before layout or unboxing throws; a MAP cell is laid out at
        // mMinScale instead of the fitted scale.
        int cur_view = (Integer) this.getTag();

        if (cur_view == ICollageImageView.MAP) {
            scale = mMinScale;
        }

        // Continuing the example: Y space (100 - 100) / 2 = 0 and X space (200 - 400) / 2 = -100,
        // so mOrigWidth is 400 and mOrigHeight 100.
        mRedundantYSpace = mHeight - (scale * mBmHeight);
        mRedundantXSpace = mWidth - (scale * mBmWidth);
        mRedundantYSpace /= (float) 2;
        mRedundantXSpace /= (float) 2;

        mOrigWidth = mWidth - 2 * mRedundantXSpace;
        mOrigHeight = mHeight - 2 * mRedundantYSpace;

        mScale = scale;

        // Pan limits at the current zoom; in the example at mSaveScale 1, mRight = 200 - 200 + 200
        // = 200 and mBottom = 0, so x can range over [-200, 0].
        mRight = mWidth * mSaveScale - mWidth - (2 * mRedundantXSpace * mSaveScale);
        mBottom = mHeight * mSaveScale - mHeight - (2 * mRedundantYSpace * mSaveScale);

        setImageLayout(scale, w, h, oldw, oldh);
    }

    /**
     * Rebuilds mMatrix after onSizeChanged: keeps the current zoom and offset where they still
     * fit, applies one-time centring and any pending zoom, then sets the matrix. The old
     * translation is read before setScale replaces it.
     */
    private void setImageLayout(float scale, int w, int h, int oldw, int oldh) {
        if (resetFlag) {
            mMatrix.reset();
            resetFlag = false;
        }
        mMatrix.getValues(mTempArray);
        float x = mTempArray[Matrix.MTRANS_X];
        float y = mTempArray[Matrix.MTRANS_Y];
        float mScaleTemp = mTempArray[0];
        // Zoomed in: keep the previous matrix scale, shrink the snapshot limits by the growth of
        // the view, and decide per axis whether the old offset still fits or the zoom drops back
        // to the fitted scale.
        if (mSaveScale > mMinScale) {
            mMatrix.setScale(mScaleTemp, mScaleTemp);
            int disX = w - oldw; // the difference of width
            int disY = h - oldh; // the difference of height
            mNewRight = mNewRight - disX;
            mNewBottom = mNewBottom - disY;

            // Post-scaling by this ratio turns the kept scale back into the fitted one.
            float newScale = scale / mScaleTemp;

            // Restore the old offset; if the view grew and the offset is past the new limit, shift
            // it by the growth.
            if (x < 0) {
                mMatrix.postTranslate(x, 0);
                if (w > mNewWidth) {
                    if (x < -mNewRight) {
                        mMatrix.postTranslate(disX, 0);
                    }
                }
                mNewRightFlag = false;
            } else if (mNewRight < 0) {
                mSaveScale = mMinScale;
                mMatrix.postScale(newScale, newScale);
                mNewRightFlag = true;
            } else if (mNewRightFlag == true && mNewRight > 0) {
                mSaveScale = mMinScale;
                mMatrix.postScale(newScale, newScale);
                needRecoverRight = true;
            } else {
                // The offset still fits, so the snapshot limits become the current ones.
                mRight = mNewRight;
                mBottom = mNewBottom;
            }

            // The vertical axis follows the same four cases with y, mNewBottom and its own flags.
            if (y < 0) {
                mMatrix.postTranslate(0, y);
                if (h > mNewHeight) {
                    if (y < -mNewBottom) {
                        mMatrix.postTranslate(0, disY);
                    }
                }
                mNewBottomFlag = false;
            } else if (mNewBottom < 0) {
                mSaveScale = mMinScale;
                mMatrix.postScale(newScale, newScale);
                mNewBottomFlag = true;
            } else if (mNewBottomFlag == true && mNewBottom > 0) {
                mSaveScale = mMinScale;
                mMatrix.postScale(newScale, newScale);
                needRecoverBottom = true;
            } else {
                mRight = mNewRight;
                mBottom = mNewBottom;
            }

        } else {
            // Not zoomed: scale to fit and set the limits to the overflow at zoom 1, which equals
            // -2 times the leftover space.
            mMatrix.setScale(scale, scale);

            mRight = -2 * mRedundantXSpace;
            mBottom = -2 * mRedundantYSpace;
            int disX = w - oldw;
            int disY = h - oldh;
            // Restore the horizontal offset, then adjust it by the size change; the adjustment
            // depends on which dimension changed and on needRecoverBottom.
            if (x < 0) {
                mMatrix.postTranslate(x, 0);
                if (disX != 0 && disY == 0) {
                    if (needRecoverBottom == false) {
                        if (x < -mRight) {
                            mMatrix.postTranslate(disX, 0);
                        }
                    } else {
                        mMatrix.postTranslate(-disX, 0);
                    }
                } else if (disX == 0 && disY > 0) {
                    if (needRecoverBottom == true) {
                        mMatrix.postTranslate(-disY, 0);
                    }
                } else if (disX == 0 && disY < 0) {
                    if (needRecoverBottom == false) {
                        mMatrix.postTranslate(-disY + 5, 0);
                    } else {
                        mMatrix.postTranslate(-disY, 0);
                    }
                }
            } else {
                // No horizontal offset to carry, so the recovery mark is dropped.
                needRecoverBottom = false;
            }

            // The vertical offset mirrors this, using needRecoverRight.
            if (y < 0) {
                mMatrix.postTranslate(0, y);
                if (disX == 0 && disY != 0) {
                    if (needRecoverRight == false) {
                        if (y < -mBottom) {
                            mMatrix.postTranslate(0, disY);
                        }
                    } else {
                        mMatrix.postTranslate(0, -disY);
                    }
                } else if (disX > 0 && disY == 0) {
                    if (needRecoverRight == true) {
                        mMatrix.postTranslate(0, -disX);
                    }
                } else if (disX < 0 && disY == 0) {
                    if (needRecoverRight == false) {
                        mMatrix.postTranslate(0, -disX);
                    } else {
                        mMatrix.postTranslate(0, -disX);
                    }
                }
            } else {
                needRecoverRight = false;
            }
        }

        // One-time centring: an untranslated matrix is shifted by the leftover space; in the
        // example x becomes -100, showing the middle 200 of the 400-wide image.
        if (mInit && mIsRealBmp) {
            mMatrix.getValues(mTempArray);
            if (mTempArray[Matrix.MTRANS_X] == 0
                    && mTempArray[Matrix.MTRANS_Y] == 0) {
                mMatrix.postTranslate(mRedundantXSpace, mRedundantYSpace);
            }
            mMatrix.getValues(mTempArray);
            x = mTempArray[Matrix.MTRANS_X];
            y = mTempArray[Matrix.MTRANS_Y];

            // A positive offset is removed with preTranslate, which applies before the scale, so
            // the image moves by the offset times the matrix scale.
            if (x > 0) // if current x > 0
                mMatrix.preTranslate(-x, 0);
            if (y > 0) // if current y > 0
                mMatrix.preTranslate(0, -y);

            // Centring runs once, until setInitial(true) is called again.
            mInit = false;
        }

        // Apply a requested change of the photo scale value.
        if (w != 0 && h != 0) {
            // mChangeSaveScale is applied once and then cleared, so later layouts keep the
            // current zoom and pan.
            if (mChangeSaveScale != 0) {
                // The stored pan is multiplied by the fitted scale mScale and then used as a step,
                // clamped exactly like a drag.
                mChangeMatrix.getValues(mTempArray);
                float focusPointX = mTempArray[Matrix.MTRANS_X] * mScale;
                float focusPointY = mTempArray[Matrix.MTRANS_Y] * mScale;
                float deltaScale;

                // Scale about the origin by the ratio of new to current zoom and recompute the
                // limits. Example: 1 to 2 gives factor 2; with mOrigWidth 400 and width 200 mRight
                // becomes 600, x -100 becomes -200, and a step of -500 is cut to -400, so x ends
                // at -600.
                deltaScale = mChangeSaveScale / mSaveScale;

                mSaveScale = mChangeSaveScale;

                mRight = mWidth * mSaveScale - mWidth - (2 * mRedundantXSpace * mSaveScale);
                mBottom = mHeight * mSaveScale - mHeight - (2 * mRedundantYSpace * mSaveScale);

                mMatrix.postScale(deltaScale, deltaScale, 0, 0);

                mMatrix.getValues(mTempArray);
                x = mTempArray[Matrix.MTRANS_X];
                y = mTempArray[Matrix.MTRANS_Y];

                float scaleWidth = Math.round(mOrigWidth * mSaveScale);
                float scaleHeight = Math.round(mOrigHeight * mSaveScale);

                if (scaleWidth < mWidth) {
                    focusPointX = 0;
                    if (y + focusPointY > 0)
                        focusPointY = -y;
                    else if (y + focusPointY < -mBottom)
                        focusPointY = -(y + mBottom);
                } else if (scaleHeight < mHeight) {
                    focusPointY = 0;
                    if (x + focusPointX > 0)
                        focusPointX = -x;
                    else if (x + focusPointX < -mRight)
                        focusPointX = -(x + mRight);
                } else {
                    if (x + focusPointX > 0)
                        focusPointX = -x;
                    else if (x + focusPointX < -mRight)
                        focusPointX = -(x + mRight);

                    if (y + focusPointY > 0)
                        focusPointY = -y;
                    else if (y + focusPointY < -mBottom)
                        focusPointY = -(y + mBottom);
                }
                mMatrix.postTranslate(focusPointX, focusPointY);
                mChangeSaveScale = 0;
            }
        }

        setImageMatrix(mMatrix);
    }

    /**
     * Resets the given view to the fitted scale, centred by its leftover space, with zoom
     * mMinScale and limits of -2 times that space, and applies the matrix at once. Unlike
     * onSizeChanged it ignores the MAP tag; the drawable size and mMinScale come from this view,
     * and the calls shown pass this.
     */
    public void revertView(CollageImageView CollageImageView) {
        if (CollageImageView.mBmWidth == 0 && CollageImageView.mBmHeight == 0) {
            if (getDrawable() != null) {
                CollageImageView.mBmWidth = getDrawable()
                        .getIntrinsicWidth();
                CollageImageView.mBmHeight = getDrawable()
                        .getIntrinsicHeight();
            }
        }
        float scale1;

        if (CollageImageView.mBmWidth * CollageImageView.mHeight > (CollageImageView.mWidth * CollageImageView.mBmHeight)) {
            scale1 = CollageImageView.mHeight / CollageImageView.mBmHeight;
        } else {
            scale1 = CollageImageView.mWidth / CollageImageView.mBmWidth;
        }
        CollageImageView.mRedundantYSpace = CollageImageView.mHeight - (scale1 * CollageImageView.mBmHeight);
        CollageImageView.mRedundantXSpace = CollageImageView.mWidth - (scale1 * CollageImageView.mBmWidth);
        CollageImageView.mRedundantYSpace /= (float) 2;
        CollageImageView.mRedundantXSpace /= (float) 2;

        CollageImageView.mOrigWidth = CollageImageView.mWidth - 2 * CollageImageView.mRedundantXSpace;
        CollageImageView.mOrigHeight = CollageImageView.mHeight - 2 * CollageImageView.mRedundantYSpace;
        float actual = mMinScale;

        CollageImageView.mSaveScale = actual;
        CollageImageView.mAnimScale = actual;
        CollageImageView.mRight = CollageImageView.mRedundantXSpace * (-2);
        CollageImageView.mBottom = CollageImageView.mRedundantYSpace * (-2);

        Matrix m = new Matrix();
        m.reset();
        m.setScale(scale1, scale1);

        m.postTranslate(CollageImageView.mRedundantXSpace, CollageImageView.mRedundantYSpace);

        CollageImageView.mMatrix.reset();
        CollageImageView.mMatrix.set(m);
        CollageImageView.setImageMatrix(m);
    }

    public synchronized void setCornerRadius(int cornerRadius) {
        // A positive radius makes onDraw clip through drawSpecialShape, and the invalidate applies
        // it at once.
        mCornerRadius = cornerRadius;
        invalidate();
    }

    // Shape outline used to clip the image and to hit-test touches.
    public void setPath(Path path) {
        // Unlike setCornerRadius this does not invalidate, so the new shape shows at the next
        // redraw.
        mPath = path;
    }

    /**
     * Draws a white mask into an offscreen layer, either the path with corners rounded by
     * mCornerRadius or a rounded rect over the whole view; SRC_IN then keeps image pixels only
     * where the mask is. Non-bitmap drawables are drawn unclipped.
     */
    protected void drawSpecialShape(Canvas canvas) {
        Drawable mDrawable = getDrawable();
        if (mDrawable instanceof BitmapDrawable) {
            // This is the drawable's own paint, so ImageView draws the bitmap with the xfermode
            // set below; the local name hides the field.
            Paint mPaint = ((BitmapDrawable) mDrawable).getPaint();
            RectF rectF = new RectF(0, 0, getWidth(), getHeight());
            // The offscreen layer confines SRC_IN to the mask rather than to whatever is already
            // on the canvas.
            int layer = canvas.saveLayer(rectF, null,
                    Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG
                            | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
                            | Canvas.FULL_COLOR_LAYER_SAVE_FLAG
                            | Canvas.CLIP_TO_LAYER_SAVE_FLAG);

            mPaint.setAntiAlias(true);
            canvas.drawARGB(0, 0, 0, 0);
            mPaint.setColor(Color.WHITE);
            if (mPath != null) {
                mPaint.setPathEffect(new CornerPathEffect(mCornerRadius));
                canvas.drawPath(mPath, mPaint);
            } else {
                canvas.drawRoundRect(rectF, mCornerRadius, mCornerRadius,
                        mPaint);
            }

            // Set the xfermode for mPaint.
            Xfermode oldMode = mPaint.getXfermode();
            mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            super.onDraw(canvas);

            // Restoring the old xfermode stops later plain draws of this drawable from being
            // masked; restoreToCount then composites the layer.
            mPaint.setXfermode(oldMode);
            canvas.restoreToCount(layer);
        } else {
            super.onDraw(canvas);
        }
    }

    /**
     * Drag-box kinds compared against the view's Integer tag; onSizeChanged checks for MAP.
     */
    public interface ICollageImageView {
        /*
         * drag box: IMG:Image TXT:text MAP:Map
         */
        public static final int IMG = 1;
        public static final int TXT = 2;
        public static final int MAP = 3;

        public int getParentId(View view);
    }
}
