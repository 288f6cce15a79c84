/*
 * Shows an inserted bitmap inside a movable frame on the painter canvas, with a delete handle at
 * the top right and a scale-and-rotate handle at the bottom right, and finally merges it into the
 * canvas. The constructor runs init, which scales the source into mOrignalImage, stacks the image,
 * a touch cover and both handles inside nested RelativeLayouts, and centers the frame over the
 * canvas parent view. onTouch is one listener for the cover and both handles. ACTION_DOWN picks a
 * mode in FirstTouchMode from the touched view, later moves rewrite this view's layout params and
 * rotation from snapshots taken at gesture start, and pointer changes switch between one-finger
 * drag and two-finger pinch. embedComponent renders the parent group into a bitmap, passes it to
 * CanvasView.EmbeddedObjectView and posts EMBED_COMPONENT, while removeComponent posts
 * REMOVE_COMPONENT; both detach the view and recycle its bitmaps.
 */
package com.teltario.ephoto.photoeditor.painter.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.teltario.ephoto.R;
import com.teltario.ephoto.photoeditor.painter.PainterActivity;
import com.teltario.ephoto.photoeditor.painter.constant.BitmapShrinkInfo;
import com.teltario.ephoto.photoeditor.painter.constant.ConstantValue;
import com.teltario.ephoto.photoeditor.painter.constant.MessageCode;
import com.teltario.ephoto.photoeditor.painter.constant.UIParameter;
import com.teltario.ephoto.photoeditor.painter.manager.DrawingState;
import com.teltario.ephoto.photoeditor.painter.util.PainterUtil;

import java.io.File;

/**
 * Frame holding an inserted photo over the painter canvas. It can be dragged, pinched, scaled and
 * rotated with the corner handle, or deleted. NORMAL_STATE hides the handles and frame drawables,
 * and SELECT_STATE shows them. embedComponent draws the result onto the canvas.
 */
public class PainterInsertPhoto extends RelativeLayout implements View.OnTouchListener, IMediaComponent {

    private final static String TAG = "ImageEditor.PainterInsertPhoto";

    private final static boolean DBG_TAG = false;

    // Minimum distance from frame boundary to limit
    private static final int FRAME_MOVE_RESTRICT = 60; 

    // The total width, height of the boundary canvas and border image
    private static final int TOTAL_BORDER_WIDTH = 42; 
    /**
     * setDefaultLayoutParams adds these to the image size to get the frame size, and moveComponent
     * subtracts the same values, written as literals, to get the image size back from a frame
     * size.
     */
    private static final int TOTAL_BORDER_HEIGHT = 57;

    // Insert photo variable value
    private static final int DEFAULT_IMAGE_WIDTH = 495;
    /**
     * Cap on either side of mOrignalImage at densities other than 1.5; setupImageView shrinks a
     * larger source to fit it while keeping the aspect ratio.
     */
    private static final int DEFAULT_IMAGE_HEIGHT = 495;

    // Canvas interface you are currently in the frame
    UIParameter mUIParameter;

    // The width of the parent canvas (that is, painter canvas, CanvasView)
    private static int DRAW_SPACE_WIDTH;
    // High parent canvas
    private static int DRAW_SPACE_HEIGHT;

    // Scaling ratio
    private float mImageRatio;

    /**
     * Filled by casting the context, so the five-argument constructor needs a PainterActivity
     * context or fails with ClassCastException.
     */
    PainterActivity mPainterActivity;

    // Frame corner symbols, delete icons
    private ImageView mArrowTopRight;

    // Frame corner symbols rotate icons
    private ImageView mArrowDownRight;

    /**
     * Built from the constructor's bitmap at its full size; setupImageView and moveComponent
     * rescale from it, while mOrignalImage is the resized copy on screen.
     */
    private Bitmap mBitmap;

    /**
     * Bitmap shown in mImageView; its size fixes the default frame size and the half-to-double
     * width range that both scale gestures accept.
     */
    private Bitmap mOrignalImage;

    /**
     * Last state passed to setState, either NORMAL_STATE or SELECT_STATE.
     */
    private int mState; 

    private ImageView mImageView; 

    private CanvasView mCanvasView;

    private View mCanvasParentView;

    Context mContext;

    /**
     * When true, onInterceptTouchEvent takes every touch away from the children and gaining focus
     * no longer selects the frame.
     */
    private boolean mIsZoomin = false; 

    /**
     * Rotation in degrees, set only by the private two-argument setRotation and read by
     * rotateImage and getDegree.
     */
    private float mDegree;

    RelativeLayout mTabRelativeLayout;

    RelativeLayout mContentRelativeLayout;

    Handler mHandler;

    /**
     * Layout params saved by rotateImage on the first non-zero rotation and put back when the
     * degree returns to 0.
     */
    private RelativeLayout.LayoutParams mOrignalLP;

    /**
     * Transparent view stacked over the image that receives drag and pinch touches; it stays
     * visible in both states.
     */
    private View mCover;

    /**
     * When true, selection leaves the cover and handles as they are, and moveComponent and the
     * two-argument setRotation do nothing.
     */
    private boolean mImageLost = false;

    boolean isRotationAndScale = false;

    boolean isBlocked = false;

    /**
     * Rotation of the view at gesture start; each move adds the measured turn to it.
     */
    private float orignalDegree;

    /**
     * Screen position of the frame center, taken when the scale handle is pressed; distances and
     * slopes for scaling and rotation are measured from here.
     */
    private float centerX;
    private float centerY;
    /**
     * m1 is the slope of the reference line at gesture start and m2 its slope on the current move;
     * the angle between them gives the turn.
     */
    private float m1;
    private float m2;
    private float rawX;
    private float rawY;
    /**
     * Raw position a drag is measured from; -1 in both marks it unset, so the next move only
     * records the position instead of moving the frame.
     */
    private float tx;
    private float ty;
    private float dx;
    private float dy;

    /**
     * Length of the reference line at gesture start; the current length divided by it is the scale
     * ratio.
     */
    private float orignalDistanceBetweenTwoPointers;

    /**
     * Layout params at gesture start; scaled sizes and margins are computed from it rather than
     * from the previous move, so each result depends only on the start and the current touch.
     */
    private RelativeLayout.LayoutParams orignalLP;

    /**
     * Base params for a drag; each move copies it and adds the full displacement since the start.
     */
    private RelativeLayout.LayoutParams scaleOrignalLP;

    /**
     * Working params for a scale gesture; null means the next move first copies orignalLP into it.
     */
    private RelativeLayout.LayoutParams tempLP;

    /**
     * Current gesture: ConstantValue.SCALE, MOVE or TWO_FINGER_SCALE, 0 after pressing the delete
     * handle, and -1 before any touch; moves are applied only when it matches the view that
     * reports them.
     */
    int FirstTouchMode = -1;

    /**
     * Set when the pointer in slot one lifts, so the next ACTION_POINTER_DOWN stores its new
     * pointer in slot one instead of slot two.
     */
    boolean FingerOneUp = false;
    /**
     * Pointer slots for two-finger gestures; the ids persist across events and the indices are
     * looked up again from them on each pinch move.
     */
    int oneFingerId;
    int oneFingerIndex;

    int twoFingerId;
    int twoFingerIndex;
    /**
     * Display density, read first in init because setupImageView picks its size cap from it.
     */
    float screenDensity;

    long currentTime = 0;

    /**
     * Static, so one value is shared by every instance; it is recycled, when non-null, whenever
     * any instance is removed or embedded.
     */
    static Bitmap myRotatedImage = null;

    /**
     * Rotation computed on the current move, before it is applied with View.setRotation.
     */
    private float tempDegree;

    /**
     * Only this constructor sets the canvas view, handler, activity and canvas parent view; they
     * are assigned before init because init reads mCanvasParentView to place the frame.
     */
    public PainterInsertPhoto(Context context, Bitmap ScaledBitmap, CanvasView canvasView, Handler handler,
            View CanvasParentView) {
        super(context);
        mCanvasParentView = CanvasParentView;
        mCanvasView = canvasView;
        mUIParameter = mCanvasView.mUIParameter;
        mContext = context;
        mHandler = handler;
        mPainterActivity = (PainterActivity) context;
        init(context, ScaledBitmap);
    }

    /**
     * This and the next constructor leave mCanvasParentView, mCanvasView and mHandler null, so
     * init skips default placement.
     */
    public PainterInsertPhoto(Context context, AttributeSet attrs, int defStyle, Bitmap ScaledBitmap) {
        super(context, attrs, defStyle);
        init(context, ScaledBitmap);
    }

    public PainterInsertPhoto(Context context, AttributeSet attrs, Bitmap ScaledBitmap) {
        super(context, attrs);
        init(context, ScaledBitmap);
    }

    /**
     * Builds the view tree: the tab layout and the content layout are children of this view, and
     * the content layout holds the image, the cover and the two handles, added in that order so
     * later children draw above earlier ones and get touches before them.
     */
    private void init(Context context, Bitmap ScaledBitmap) {
        screenDensity = getResources().getDisplayMetrics().density;
        // Here will give value to see if Scribble Debug or Normal Mode
        if (context.getClass().getName().toString()
                .equals("com.teltario.imageeditor.ScribblePortraitActivity")) {
            // These static sizes take the canvas size from UIParameter on both branches, and each
            // new instance writes them again for all instances.
            DRAW_SPACE_WIDTH = UIParameter.CANVAS_WIDTH;
            DRAW_SPACE_HEIGHT = UIParameter.CANVAS_HEIGHT;
        } else {
            DRAW_SPACE_WIDTH = UIParameter.CANVAS_WIDTH;
            DRAW_SPACE_HEIGHT = UIParameter.CANVAS_HEIGHT;
        }
        mBitmap = Bitmap.createBitmap(ScaledBitmap);

        // The border is established, here is a show where the window surrounds
        mTabRelativeLayout = new RelativeLayout(context);
        // Tab and frame backgrounds set here are the selected look; setState at the end of init
        // clears them for the normal state.
        mTabRelativeLayout.setBackgroundResource(R.drawable.asus_photoeditor_resize_tab);

        RelativeLayout.LayoutParams tabLP = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mTabRelativeLayout.setLayoutParams(tabLP);
        mTabRelativeLayout.setVisibility(View.INVISIBLE);

        // Sets the variable border content area
        mContentRelativeLayout = new RelativeLayout(context);
        mContentRelativeLayout.setBackgroundResource(R.drawable.asus_photoeditor_resize_frame);

        LayoutParams contentLP = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        mContentRelativeLayout.setLayoutParams(contentLP);

        // Declare mImageView mImageView to mContentRelativeLayout
        setupImageView();

        // mCover is set above my mImageView, auto processing a variety of events
        mCover = new View(context);
        RelativeLayout.LayoutParams coverLP = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mCover.setLayoutParams(coverLP);
        mCover.setOnTouchListener(this);
        // The cover is added after the image so it lies above it and receives touches on the image
        // body.
        mContentRelativeLayout.addView(mCover);

        // the rotary icon
        mArrowDownRight = new ImageView(context);
        mArrowDownRight.setImageResource(R.drawable.asus_photoeditor_image_scale_normal);
        // Resource-defined offsets shift the handle away from the content layout's corner, so it
        // can sit over the frame edge.
        mArrowDownRight.setTranslationX(getResources().getDimensionPixelSize(
                R.dimen.insphoto_image_scale_normal_x));
        mArrowDownRight.setTranslationY(getResources().getDimensionPixelSize(
                R.dimen.insphoto_image_scale_normal_y));

        LayoutParams mArrowDownRightParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        mArrowDownRightParams.addRule(ALIGN_PARENT_BOTTOM);
        mArrowDownRightParams.addRule(ALIGN_PARENT_RIGHT);
        mArrowDownRight.setLayoutParams(mArrowDownRightParams);
        mArrowDownRight.setOnTouchListener(this);
        // Handles are added after the cover so they draw on top and get touches before it where
        // they overlap.
        mContentRelativeLayout.addView(mArrowDownRight);

        // Delete icon
        mArrowTopRight = new ImageView(context);
        mArrowTopRight.setImageResource(R.drawable.asus_photoeditor_image_delete_normal);
        mArrowTopRight.setTranslationX(getResources().getDimensionPixelSize(
                R.dimen.insphoto_image_delete_normal_x));
        mArrowTopRight.setTranslationY(getResources().getDimensionPixelSize(
                R.dimen.insphoto_image_delete_normal_y));

        LayoutParams mArrowTopRightParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        mArrowTopRightParams.addRule(ALIGN_PARENT_TOP);
        mArrowTopRightParams.addRule(ALIGN_PARENT_RIGHT);
        mArrowTopRight.setLayoutParams(mArrowTopRightParams);
        mArrowTopRight.setOnTouchListener(this);
        mContentRelativeLayout.addView(mArrowTopRight);

        // Being focusable in touch mode lets requestFocus in onInterceptTouchEvent take focus on
        // the first touch, which fires the listener below.
        setFocusable(true);
        setFocusableInTouchMode(true);
        setClickable(true);

        // Focus switch processing
        setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean focus) {
                // Only gaining focus is handled; losing it does not return the frame to
                // NORMAL_STATE here.
                if (mIsZoomin == false && focus == true) {
                    setState(SELECT_STATE);
                    // Move to the top layer so it is no longer covered by other views
                    bringToFront();
                }
            }

        });
        // Add the frame layouts to this view
        addView(mTabRelativeLayout);
        // Content is added after the tab, so it draws above the tab background.
        addView(mContentRelativeLayout);

        if (mCanvasParentView != null) {
            // Placement needs the canvas parent's size and position, which the AttributeSet
            // constructors do not provide.
            setDefaultLayoutParams();
        }

        // Starts unselected, which also clears the frame backgrounds set above.
        setState(NORMAL_STATE);
    }

    /**
     * Sizes the frame to the image plus the border and centers the image's width and height in the
     * canvas parent view, offset by that view's left and top: a 495 by 330 image in a 1080 by 1500
     * parent at (0, 100) gives a 537 by 387 frame with margins 292 and 685. mOrignalImage must
     * already exist, which init ensures by calling setupImageView first.
     */
    public void setDefaultLayoutParams() {
        LayoutParams defaultLP = new LayoutParams(mOrignalImage.getWidth()
                + TOTAL_BORDER_WIDTH, mOrignalImage.getHeight() + TOTAL_BORDER_HEIGHT);
        defaultLP.leftMargin = ((mCanvasParentView.getWidth() - mOrignalImage
                .getWidth()) / 2) + mCanvasParentView.getLeft();
        defaultLP.topMargin = ((mCanvasParentView.getHeight() - mOrignalImage
                .getHeight()) / 2) + mCanvasParentView.getTop();
        setLayoutParams(defaultLP);
    }

    /**
     * Resets both handles to their normal drawable and offset, then maps the frame margins from
     * the layout recorded in BitmapShrinkInfo to the current device layout; width and height stay
     * as they are.
     */
    public void RestorePhotoPosition() {

        mArrowTopRight.setImageResource(0);
        mArrowTopRight
                .setImageResource(R.drawable.asus_photoeditor_image_delete_normal);
        mArrowTopRight.setTranslationX(getResources().getDimensionPixelSize(
                R.dimen.insphoto_image_delete_normal_x));
        mArrowTopRight.setTranslationY(getResources().getDimensionPixelSize(
                R.dimen.insphoto_image_delete_normal_y));
        // the rotary icon
        mArrowDownRight.setImageResource(0);
        mArrowDownRight
                .setImageResource(R.drawable.asus_photoeditor_image_scale_normal);
        mArrowDownRight.setTranslationX(getResources().getDimensionPixelSize(
                R.dimen.insphoto_image_scale_normal_x));
        mArrowDownRight.setTranslationY(getResources().getDimensionPixelSize(
                R.dimen.insphoto_image_scale_normal_y));

        LayoutParams LP = (LayoutParams) getLayoutParams();
        DrawingState previnfo = new DrawingState();
        previnfo.setDrawingStateWidth(BitmapShrinkInfo.prevWidth);
        previnfo.setDrawingStateHeight(BitmapShrinkInfo.prevHeight);
        previnfo.setMraginX(BitmapShrinkInfo.prevMarginX);
        previnfo.setMraginY(BitmapShrinkInfo.prevMarginY);
        DrawingState nowdeviceinfo = PainterUtil.getDeviceState();
        // Each margin becomes the margin minus the previous offset, divided by the ratio, plus the
        // current offset: a left margin of 300 with previous offset 100, ratio 2 and current
        // offset 50 becomes 150.
        float ddsRation = PainterUtil.getShrinkInfo(nowdeviceinfo, previnfo);

        LP.leftMargin = (int) ((int) ((LP.leftMargin - previnfo.getMraginX()) / ddsRation) + nowdeviceinfo
                .getMraginX());
        LP.topMargin = (int) ((int) ((LP.topMargin - previnfo.getMraginY()) / ddsRation) + nowdeviceinfo
                .getMraginY());

        setLayoutParams(LP);

    }

    /**
     * Creates the image view inside the content layout and fills mOrignalImage from mBitmap,
     * shrinking it to fit a square cap while keeping the aspect ratio; a source within the cap
     * keeps its own size.
     */
    public void setupImageView() {
        mImageView = new ImageView(getContext());
        mImageView.setAdjustViewBounds(false);
        // Replaced by FIT_CENTER once the view is added, so the image ends up fitted inside its
        // bounds.
        mImageView.setScaleType(ImageView.ScaleType.CENTER);
        RelativeLayout.LayoutParams imageLP = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The 50, 4, 50 and 5 pixel margins inset the image inside the content frame's background.
        imageLP.setMargins(50, 4, 50, 5);
        mImageView.setLayoutParams(imageLP);
        mContentRelativeLayout.addView(mImageView);

        // Image proportions
        mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mImageRatio = (float) mBitmap.getWidth() / (float) mBitmap.getHeight();

        // Only an exact density of 1.5 uses the larger cap; every other density uses
        // DEFAULT_IMAGE_WIDTH and DEFAULT_IMAGE_HEIGHT.
        if((screenDensity == 1.5)) {
            // Limits are 495 * 1.5 on this density
            if ((mBitmap.getWidth() > 743)
                    || (mBitmap.getHeight() > 743)) {
                // Landscape sources fix the width and derive the height, others fix the height: a
                // 1000 by 500 source has ratio 2 and becomes 742 by 371.
                if (mImageRatio > 1) {
                    mOrignalImage = Bitmap.createScaledBitmap(mBitmap, 742,
                            (int) (742.5 / mImageRatio), true);
                } else {
                    mOrignalImage = Bitmap.createScaledBitmap(mBitmap,
                            (int) (742.5 * mImageRatio), 742, true);
                }
                mImageView.setImageBitmap(mOrignalImage);
            } else {
                mOrignalImage = Bitmap.createScaledBitmap(mBitmap, mBitmap.getWidth(),
                        mBitmap.getHeight(), true);
                mImageView.setImageBitmap(mOrignalImage);
            }
        } else{
            if ((mBitmap.getWidth() > DEFAULT_IMAGE_WIDTH)
                    || (mBitmap.getHeight() > DEFAULT_IMAGE_HEIGHT)) {
                // A 400 by 800 source has ratio 0.5 and becomes 247 by 495; a square source has
                // ratio 1, takes the else branch and becomes 495 by 495.
                if (mImageRatio > 1) {
                    mOrignalImage = Bitmap.createScaledBitmap(mBitmap, DEFAULT_IMAGE_WIDTH,
                            (int) (DEFAULT_IMAGE_WIDTH / mImageRatio), true);
                } else {
                    mOrignalImage = Bitmap.createScaledBitmap(mBitmap,
                            (int) (DEFAULT_IMAGE_HEIGHT * mImageRatio), DEFAULT_IMAGE_HEIGHT, true);
                }
                mImageView.setImageBitmap(mOrignalImage);
            } else {
                mOrignalImage = Bitmap.createScaledBitmap(mBitmap, mBitmap.getWidth(),
                        mBitmap.getHeight(), true);
                mImageView.setImageBitmap(mOrignalImage);
            }
        }
    }

    /**
     * Applies mDegree to the view. At 0 it shows mOrignalImage and restores the params saved
     * before the first rotation; otherwise it saves those params once, snaps to a right angle
     * within 5 degrees and rotates about the view center, so 87 becomes 90 while 100 stays 100.
     */
    private void rotateImage(boolean isPressed) {
        // Touch the rotary icon set degree
        if (mDegree == 0) {
            mImageView.setImageBitmap(mOrignalImage);
            // Back to the initial size
            if (mOrignalLP != null) {
                setLayoutParams(mOrignalLP);
                mOrignalLP = null;
            }
        } else {
            if (mOrignalLP == null) {
                mOrignalLP = new RelativeLayout.LayoutParams(
                        (MarginLayoutParams) ((LayoutParams) getLayoutParams()));
            }

            // Snap to the nearest right angle within 5 degrees
            float degree = mDegree;
            // Bounds are exclusive, so exactly 5 or 355 stays unsnapped.
            if (mDegree > 355 || mDegree < 5) {
                degree = 0;

            } else if (mDegree > 85
                    && mDegree < 95) {
                degree = 90;

            } else if (mDegree > 175
                    && mDegree < 185) {
                degree = 180;

            } else if (mDegree > 265
                    && mDegree < 275) {
                degree = 270;
            }

            // The pivot is the center of the current size, so the frame turns in place.
            setPivotX(this.getWidth() / 2.0F);
            setPivotY(this.getHeight() / 2.0F);
            setRotation(degree);
        }
    }

    /**
     * Any value other than the two known states is stored and shown as NORMAL_STATE.
     */
    @Override
    public void setState(int state) {
        mState = state;
        if (mState == NORMAL_STATE) {
            goNormalState();
        } else if (mState == SELECT_STATE) {
            goSelectState();
        } else {
            mState = NORMAL_STATE;
            goNormalState();
        }
    }

    @Override
    public int getState() {
        return 0;
    }

    @Override
    public int getType() {

        return 0;
    }

    /**
     * The cover stays visible so an unselected frame still takes touches and can be dragged or
     * selected.
     */
    private void goNormalState() {
        mCover.setVisibility(View.VISIBLE);
        mArrowTopRight.setVisibility(View.GONE);
        mArrowDownRight.setVisibility(View.GONE);
        mTabRelativeLayout.setBackgroundResource(0);
        mContentRelativeLayout.setBackgroundResource(0);
    }

    /**
     * Backgrounds are always restored, but the cover and handles are shown only while mImageLost
     * is false.
     */
    private void goSelectState() {
        mTabRelativeLayout.setBackgroundResource(R.drawable.asus_photoeditor_resize_tab);
        mContentRelativeLayout.setBackgroundResource(R.drawable.asus_photoeditor_resize_frame);
        if (!mImageLost) {
            mCover.setVisibility(View.VISIBLE);
            mArrowTopRight.setVisibility(View.VISIBLE);
            mArrowDownRight.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Straight-line distance: points (0, 0) and (3, 4) give 5.
     */
    private float distanceBetweenTwoPointers(float x1, float y1, float x2,
            float y2) {
        float x = x1 - x2;
        float y = y1 - y2;
        return FloatMath.sqrt(x * x + y * y);
    }

    /**
     * Slope of the line through two points; for a vertical line it moves x1 by 0.5 to avoid
     * dividing by zero, so (10, 30) and (10, 20) give 20.
     */
    private float computeSlope(float x1, float y1, float x2, float y2) {
        float slope;
        if (x1 != x2) {
            slope = (y1 - y2) / (x1 - x2);
        } else {
            slope = (y1 - y2) / (x1 + (float) 0.5 - x2);
        }
        return slope;
    }

    /**
     * Handles touches from the cover and both handles as one state machine keyed by
     * FirstTouchMode: pointer changes are processed first, then one branch for a first touch, a
     * matched move, or a release. It returns true every time, so each view keeps receiving its
     * gesture.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        RelativeLayout.LayoutParams checkEventlp;
        checkEventlp = (RelativeLayout.LayoutParams) getLayoutParams();
        View parentView = (View) getParent();
        // A second finger on the cover starts a pinch: both snapshots take the current params and
        // tx, ty are cleared so the first move only records a position.
        if ((event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN)
                && (v == mCover)) {
            tx = -1;
            ty = -1;
            orignalLP = (RelativeLayout.LayoutParams) getLayoutParams();
            scaleOrignalLP = (RelativeLayout.LayoutParams) getLayoutParams();
            FirstTouchMode = ConstantValue.TWO_FINGER_SCALE;
            // A new pointer refills slot one if that slot's pointer was lifted, otherwise it fills
            // slot two.
            if (FingerOneUp == true) {
                oneFingerIndex = event.getActionIndex();
                oneFingerId = event.getPointerId(oneFingerIndex);

            } else {
                twoFingerIndex = event.getActionIndex();
                twoFingerId = event.getPointerId(twoFingerIndex);
            }
            // These baselines are provisional; the first pinch move with tempLP null measures
            // slope, distance and rotation again from the tracked pointers.
            m1 = computeSlope(event.getX(oneFingerIndex),
                    event.getY(oneFingerIndex), event.getX(twoFingerIndex),
                    event.getY(twoFingerIndex));
            orignalDistanceBetweenTwoPointers = distanceBetweenTwoPointers(
                    event.getX(), event.getY(), event.getX(twoFingerIndex),
                    event.getY(twoFingerIndex));
            Log.d("TAG", "MotionEvent.ACTION_POINTER_DOWN"
                    + event.getX(twoFingerIndex));

        }

        // Lifting any finger falls back to a one-finger drag from the current params, so the
        // remaining finger continues without a jump.
        if (event.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
            FirstTouchMode = ConstantValue.MOVE;
            orignalLP = (RelativeLayout.LayoutParams) getLayoutParams();
            tempLP = null;
            tx = -1;
            ty = -1;
            scaleOrignalLP = checkEventlp;
            // Records which slot was freed so the next ACTION_POINTER_DOWN refills it.
            if (event.getPointerId(event.getActionIndex()) == twoFingerId) {

                FingerOneUp = false;
                Log.d("TAG", "twoFinger up");

            }
            if (event.getPointerId(event.getActionIndex()) == oneFingerId) {
                FingerOneUp = true;
                Log.d("TAG", "oneFinger up");
            }
            Log.d("TAG", "MotionEvent.ACTION_POINTER_UP");
        }

        // The first finger chooses the mode from the view it lands on, and every path snapshots
        // the current params.
        if ((event.getActionMasked() == MotionEvent.ACTION_DOWN)
                && (v == mArrowDownRight || v == mArrowTopRight || v == mCover)) {

            FingerOneUp = false;
            Log.d("TAG", "MotionEvent.ACTION_DOWN");
            orignalLP = (RelativeLayout.LayoutParams) getLayoutParams();
            // The scale handle measures from the frame center on screen: a view at (100, 200) with
            // a 537 by 387 frame gives center (368.5, 393.5), and the slope and distance from
            // there to the touch become the baselines.
            if (v == mArrowDownRight) {
                FirstTouchMode = ConstantValue.SCALE;

                mArrowDownRight
                        .setImageResource(R.drawable.asus_photoeditor_image_scale_click);
                v.setPressed(true);

                orignalDegree = getRotation();

                tempLP = null;
                int[] location = new int[2];
                this.getLocationOnScreen(location);
                centerX = location[0] + (orignalLP.width / (float) 2);
                centerY = location[1] + (orignalLP.height / (float) 2);

                rawX = event.getRawX();
                rawY = event.getRawY();
                m1 = computeSlope(rawX, rawY, centerX, centerY);
                orignalDistanceBetweenTwoPointers = distanceBetweenTwoPointers(
                        rawX, rawY, centerX, centerY);

            } else if (v == mArrowTopRight) {
                // Mode 0 matches no move branch, so the delete handle only acts on release.
                FirstTouchMode = 0;
                mArrowTopRight
                        .setImageResource(R.drawable.asus_photoeditor_image_delete_click);
            } else {
                // Dragging the body hides both handles until release and records the start
                // position.
                FirstTouchMode = ConstantValue.MOVE;
                mArrowTopRight.setVisibility(View.GONE);
                mArrowDownRight.setVisibility(View.GONE);
                tx = event.getRawX();
                ty = event.getRawY();
                scaleOrignalLP = checkEventlp;
                orignalDegree = getRotation();
                // For ACTION_DOWN getAction() is 0, so the first finger takes index 0 and that
                // pointer's id.
                oneFingerIndex = event.getAction();
                oneFingerId = event.getPointerId(oneFingerIndex);
            }

        } else if ((event.getActionMasked() == MotionEvent.ACTION_MOVE)
                && ((FirstTouchMode == ConstantValue.SCALE && v == mArrowDownRight)
                        || ((FirstTouchMode == ConstantValue.MOVE || FirstTouchMode == ConstantValue.TWO_FINGER_SCALE) && v == mCover))) {
            // Only moves whose view matches the active mode reach here; others fall through to the
            // release branch below.
            if (FirstTouchMode == ConstantValue.SCALE && v == mArrowDownRight) {
                // The first move only copies the snapshot; scaling starts on the next move.
                if (tempLP == null) {
                    tempLP = new RelativeLayout.LayoutParams(orignalLP.width,
                            orignalLP.height);
                    tempLP.leftMargin = orignalLP.leftMargin;
                    tempLP.rightMargin = orignalLP.rightMargin;
                    tempLP.topMargin = orignalLP.topMargin;
                    tempLP.bottomMargin = orignalLP.bottomMargin;
                } else {
                    float scaleRatio;
                    float tmpX;
                    float tmpY;

                    tmpX = event.getRawX();
                    tmpY = event.getRawY();
                    // Ratio of the current center-to-finger distance to the distance at press.
                    scaleRatio = distanceBetweenTwoPointers(tmpX, tmpY,
                            centerX, centerY)
                            / orignalDistanceBetweenTwoPointers;
                    // A new width is accepted only strictly between half and twice the image
                    // width; outside that, the size stays and only rotation is updated. With a 537
                    // by 387 frame, a 495 image and ratio 1.5, the width 806 passes and the height
                    // rounds to 581.
                    if ((Math.round(orignalLP.width * scaleRatio) > (mOrignalImage
                            .getWidth() * 0.5))
                            && (Math.round(orignalLP.width * scaleRatio) < (mOrignalImage
                                    .getWidth() * 2))) {
                        tempLP.width = Math.round(orignalLP.width * scaleRatio);
                        tempLP.height = Math.round(orignalLP.height
                                * scaleRatio);

                        // Margins move by half the growth so the center stays fixed: growing from
                        // 537 to 806 shifts the left margin by 134.
                        tempLP.leftMargin = orignalLP.leftMargin
                                - ((tempLP.width - orignalLP.width) / 2);
                        tempLP.topMargin = orignalLP.topMargin
                                - ((tempLP.height - orignalLP.height) / 2);

                        // Right and bottom margins are set so that margin, size and opposite
                        // margin add up to the parent's size.
                        int rightMargin = parentView.getWidth() - tempLP.width;
                        int bottomMargin = parentView.getHeight()
                                - tempLP.height;
                        tempLP.rightMargin = rightMargin - tempLP.leftMargin;
                        tempLP.bottomMargin = bottomMargin - tempLP.topMargin;
                    }

                    // rotation
                    m2 = (event.getRawY() - centerY) / (event.getRawX() - centerX);
                    // The turn between the two lines comes from tan(angle) = (m1 - m2) / (1 + m1 *
                    // m2): a horizontal start with m1 = 0 and m2 = 1 gives 45. Atan keeps each
                    // reading within -90 to 90.
                    float rotatedDegree = -(float) Math.toDegrees(Math
                            .atan((m1 - m2) / (1 + m1 * m2)));
                    // Adding 360 before the modulo keeps the result positive, since the base is
                    // kept from 0 to 360 and the turn is at least -90.
                    tempDegree = (orignalDegree + rotatedDegree + 360) % 360;

                    // Snaps to a right angle within 2.5 degrees on this path.
                    if (tempDegree < 2.5 || tempDegree > 357.5) {
                        tempDegree = 0;
                    } else if (tempDegree < 92.5 && tempDegree > 87.5) {
                        tempDegree = 90;
                    } else if (tempDegree < 182.5 && tempDegree > 177.5) {
                        tempDegree = 180;
                    } else if (tempDegree < 272.5 && tempDegree > 267.5) {
                        tempDegree = 270;
                    }
                    // One atan reading cannot pass 90, so once a turn exceeds 45 the current line
                    // and degree become the new baseline and rotation keeps adding up; starting at
                    // 0 and turning 50 makes 50 the new base.
                    if ((Math.abs(rotatedDegree) > 45)) {
                        orignalDegree = tempDegree;
                        m1 = m2;
                    }
                    setPivotX(tempLP.width / 2.0F);
                    setPivotY(tempLP.height / 2.0F);
                    setLayoutParams(tempLP);
                    // A touch exactly on the center makes m2 zero divided by zero, a NaN that
                    // carries into the degree; the rotation is then left unchanged.
                    if (!Double.isNaN(tempDegree)) {

                        setRotation(tempDegree);
                    }
                }
            }

            // The drag copies scaleOrignalLP and adds the whole displacement since the start, so
            // each move is computed from the gesture's first position.
            if (FirstTouchMode == ConstantValue.MOVE && v == mCover) {
                RelativeLayout.LayoutParams tempcheckEventlp = new RelativeLayout.LayoutParams(
                        (MarginLayoutParams) scaleOrignalLP);

                if ((tx == -1) && (ty == -1)) {
                    tx = event.getRawX();
                    ty = event.getRawY();
                } else {

                    dx = event.getRawX() - tx;
                    dy = event.getRawY() - ty;

                    // Clamps so at least 60 pixels of the frame stay inside the canvas parent:
                    // with parent left 0, right 1080 and width 537, the left margin stays between
                    // -477 and 1020.
                    if ((tempcheckEventlp.leftMargin + (int) dx) > (mCanvasParentView
                            .getRight() - FRAME_MOVE_RESTRICT)) {
                        tempcheckEventlp.leftMargin = mCanvasParentView
                                .getRight() - FRAME_MOVE_RESTRICT;
                    } else if ((tempcheckEventlp.leftMargin + (int) dx) < FRAME_MOVE_RESTRICT
                            - tempcheckEventlp.width
                            + mCanvasParentView.getLeft()) {
                        tempcheckEventlp.leftMargin = FRAME_MOVE_RESTRICT
                                - tempcheckEventlp.width
                                + mCanvasParentView.getLeft();
                    } else {
                        tempcheckEventlp.leftMargin += (int) dx;
                    }

                    if ((tempcheckEventlp.topMargin + (int) dy) > (mCanvasParentView
                            .getBottom() - FRAME_MOVE_RESTRICT)) {
                        tempcheckEventlp.topMargin = mCanvasParentView
                                .getBottom() - FRAME_MOVE_RESTRICT;
                    } else if ((tempcheckEventlp.topMargin + (int) dy) < FRAME_MOVE_RESTRICT
                            - tempcheckEventlp.height
                            + mCanvasParentView.getTop()) {
                        tempcheckEventlp.topMargin = FRAME_MOVE_RESTRICT
                                - tempcheckEventlp.height
                                + mCanvasParentView.getTop();
                    } else {
                        tempcheckEventlp.topMargin += (int) dy;
                    }

                    int rightMargin = parentView.getWidth()
                            - tempcheckEventlp.width;
                    int bottomMargin = parentView.getHeight()
                            - tempcheckEventlp.height;
                    tempcheckEventlp.rightMargin = rightMargin
                            - tempcheckEventlp.leftMargin;
                    tempcheckEventlp.bottomMargin = bottomMargin
                            - tempcheckEventlp.topMargin;

                    Log.e(TAG, "left margin:" + tempcheckEventlp.leftMargin
                            + " top:" + tempcheckEventlp.topMargin + " width:"
                            + tempcheckEventlp.width + " height:"
                            + tempcheckEventlp.height);
                    setLayoutParams(tempcheckEventlp);
                }
            }

            else if (FirstTouchMode == ConstantValue.TWO_FINGER_SCALE && v == mCover) {

                // Indices can change between events, so they are looked up from the stored ids on
                // every move; a pointer no longer down gives -1.
                oneFingerIndex = event.findPointerIndex(oneFingerId);
                twoFingerIndex = event.findPointerIndex(twoFingerId);

                if ((tx == -1) && (ty == -1)) {
                    tx = event.getRawX();
                    ty = event.getRawY();
                }

                else {

                    // The pinch runs only while the second pointer is present and the two slots
                    // hold different pointers; otherwise the move is only logged.
                    if ((twoFingerIndex != -1) && (oneFingerId != twoFingerId)) {
                        float scaleRatio;
                        // On the first pinch move the baselines are taken from the two tracked
                        // pointers and the current rotation.
                        if (tempLP == null) {
                            tempLP = new RelativeLayout.LayoutParams(
                                    orignalLP.width, orignalLP.height);
                            tempLP.leftMargin = orignalLP.leftMargin;
                            tempLP.rightMargin = orignalLP.rightMargin;
                            tempLP.topMargin = orignalLP.topMargin;
                            tempLP.bottomMargin = orignalLP.bottomMargin;
                            m1 = computeSlope(event.getX(oneFingerIndex),
                                    event.getY(oneFingerIndex),
                                    event.getX(twoFingerIndex),
                                    event.getY(twoFingerIndex));
                            orignalDegree = getRotation();
                            orignalDistanceBetweenTwoPointers = distanceBetweenTwoPointers(
                                    event.getX(oneFingerIndex),
                                    event.getY(oneFingerIndex),
                                    event.getX(twoFingerIndex),
                                    event.getY(twoFingerIndex));
                        }
                        scaleRatio = distanceBetweenTwoPointers(
                                event.getX(oneFingerIndex),
                                event.getY(oneFingerIndex),
                                event.getX(twoFingerIndex),
                                event.getY(twoFingerIndex))
                                / orignalDistanceBetweenTwoPointers;
                        // Same half-to-double width limit as the handle, but here neither size nor
                        // rotation changes outside it.
                        if ((Math.round(orignalLP.width * scaleRatio) > (mOrignalImage
                                .getWidth() * 0.5))
                                && (Math.round(orignalLP.width * scaleRatio) < (mOrignalImage
                                        .getWidth() * 2))) {

                            tempLP.width = Math.round(orignalLP.width
                                    * scaleRatio);
                            tempLP.height = Math.round(orignalLP.height
                                    * scaleRatio);

                            tempLP.leftMargin = orignalLP.leftMargin
                                    - ((tempLP.width - orignalLP.width) / 2);
                            tempLP.topMargin = orignalLP.topMargin
                                    - ((tempLP.height - orignalLP.height) / 2);

                            int rightMargin = parentView.getWidth()
                                    - tempLP.width;
                            int bottomMargin = parentView.getHeight()
                                    - tempLP.height;
                            tempLP.rightMargin = rightMargin
                                    - tempLP.leftMargin;
                            tempLP.bottomMargin = bottomMargin
                                    - tempLP.topMargin;

                            // rotation
                            m2 = computeSlope(event.getX(oneFingerIndex),
                                    event.getY(oneFingerIndex),
                                    event.getX(twoFingerIndex),
                                    event.getY(twoFingerIndex));
                            // Skip when the slope is infinite
                            if (Float.isInfinite(m2)) {
                                return true;
                            }
                            // Same angle formula as the handle, without right-angle snapping or
                            // the 45-degree rebase.
                            float rotatedDegree = -(float) Math.toDegrees(Math
                                    .atan((m1 - m2) / (1 + m1 * m2)));
                            tempDegree = (orignalDegree + rotatedDegree + 360) % 360;

                            Log.d("TAG",
                                    "rotatedDegree= " + rotatedDegree + " m2="
                                            + m2 + " m1 = " + m1);
                            setPivotX(tempLP.width / 2.0F);
                            setPivotY(tempLP.height / 2.0F);
                            setLayoutParams(tempLP);
                            if (!Double.isNaN(tempDegree)) {

                                setRotation(tempDegree);
                                // The applied rotation becomes the base for the next move, while
                                // m1 stays the slope measured at the pinch start.
                                orignalDegree = getRotation();
                            }
                        }
                    } else {
                        Log.d("TAG", "oneFingerId=" + oneFingerId
                                + "twoFingerId=" + twoFingerId);
                    }

                }
            }

        } else if ((event.getActionMasked() == MotionEvent.ACTION_UP)
                || (event.getActionMasked() == MotionEvent.ACTION_MOVE)) {
            // A move not handled by any gesture above is processed like a release
            Log.d("TAG", "MotionEvent.ACTION_UP");
            // Deletion happens only if the finger is released inside the delete handle's bounds;
            // event coordinates here are relative to that handle.
            if (v == mArrowTopRight) {
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    mArrowTopRight
                            .setImageResource(R.drawable.asus_photoeditor_image_delete_normal);
                    if (event.getX() >= 0 && event.getX() < v.getWidth()
                            && event.getY() >= 0 && event.getY() < v.getHeight()) {
                        removeComponent();
                    }
                }
            } else if (v == mArrowDownRight) {
                // Clearing both snapshots makes the next handle press start a fresh gesture.
                mArrowDownRight.setImageResource(R.drawable.asus_photoeditor_image_scale_normal);
                v.setPressed(false);
                orignalLP = null;
                tempLP = null;
            } else {

                // Brings back the handles hidden when the drag began.
                mArrowTopRight.setVisibility(View.VISIBLE);
                mArrowDownRight.setVisibility(View.VISIBLE);
            }
        }

        return true;
    }

    /**
     * Every touch that reaches this frame first requests focus, which selects it and brings it to
     * front through the focus listener; while zoomed in the frame keeps the touch itself instead.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (mIsZoomin) {
            return true;
        } else {
            requestFocus();
            return super.onInterceptTouchEvent(event);
        }
    }

    /**
     * Recycles the bitmaps, sends REMOVE_COMPONENT to the handler, then detaches from the parent;
     * with no parent the resulting exception is caught and ignored.
     */
    @Override
    public void removeComponent() {
        ViewGroup parent = (ViewGroup) getParent();

        if (mOrignalImage != null) {
            mOrignalImage.recycle();
        }

        if (myRotatedImage != null) {
            myRotatedImage.recycle();
        }

        Message msg = new Message();
        msg.what = MessageCode.REMOVE_COMPONENT;
        mHandler.sendMessage(msg);

        try {
            parent.removeView(this);
        } catch (Exception e) {
        }
    }

    /**
     * Places the frame with the given top and left margins (note the order of the arguments) and
     * rebuilds the shown image at the frame size minus the border, so a 537 by 387 frame gets a
     * 495 by 330 image. Width must exceed 42 and height 57, or Bitmap.createScaledBitmap throws.
     */
    @Override
    public void moveComponent(int top, int left, int width, int height) {
        RelativeLayout.LayoutParams imgLayout = new RelativeLayout.LayoutParams(width, height);
        imgLayout.leftMargin = left;
        imgLayout.topMargin = top;
        setLayoutParams(imgLayout);
        if (!mImageLost) {
            mOrignalImage.recycle();
            mOrignalImage = Bitmap.createScaledBitmap(mBitmap, width - 42, height - 57,
                    true);
            mImageView.setImageBitmap(mOrignalImage);
        }
    }

    @Override
    public void zoom(double radio) {

    }

    public float getDegree() {
        return mDegree;
    }

    @Override
    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    /**
     * Normalizes a degree into mDegree and applies it through rotateImage: -30 becomes 330, and
     * 370.7 is truncated to 370 and wrapped to 10. Gesture code calls View.setRotation(float)
     * directly, so mDegree changes only through this overload.
     */
    private void setRotation(float degree, boolean isPressed) {
        if (!mImageLost) {
            if(Math.signum(degree) < 0){
                mDegree = 360 + degree;
            }else{
                mDegree = (int) (degree % 360);
            }
            rotateImage(isPressed);
        }
    }

    /**
     * Switches to NORMAL_STATE first so the handles and frame backgrounds are not captured,
     * renders the parent group into a bitmap and hands it to the canvas view with the canvas
     * parent's offset negated, then detaches, recycles and posts EMBED_COMPONENT. If the drawing
     * cache or the render is null it removes the component instead.
     */
    public void embedComponent() {
        setState(NORMAL_STATE);
        ViewGroup parent = (ViewGroup) getParent();
        setDrawingCacheEnabled(true);
        Bitmap text_bitmap = loadBitmapFromView(parent);
        int paddingleft = -(mCanvasParentView.getLeft());
        int paddingtop = -(mCanvasParentView.getTop());

        if (getDrawingCache() != null && text_bitmap != null) {
            int tempWidth = getDrawingCache().getWidth();
            int tempHeight = getDrawingCache().getHeight();

            // The frame center is taken relative to the canvas parent view, from layout bounds
            // that ignore rotation.
            int tempCenterX = ((getLeft() + getRight()) / 2 - mCanvasParentView
                    .getLeft());
            int tempCenterY = ((getTop() + getBottom()) / 2 - mCanvasParentView
                    .getTop());
            // The square's side is 1.1 times the larger cached side, and its corner lies 1.1 times
            // half that side from the center: a 537 by 387 cache centered at (400, 400) gives side
            // 590 and corner (75, 75).
            int max = (int) (Math.max(tempWidth, tempHeight) * 1.1);

            int tempX = (int) (tempCenterX - (max / 2 * 1.1));
            int tempY = (int) (tempCenterY - (max / 2 * 1.1));

            mCanvasView.EmbeddedObjectView(text_bitmap, paddingleft,
                    paddingtop);
            parent.removeView(this);
            text_bitmap.recycle();
            if (mOrignalImage != null) {
                mOrignalImage.recycle();
            }
            if (myRotatedImage != null) {
                myRotatedImage.recycle();
            }
            setDrawingCacheEnabled(false);
            Message msg = new Message();
            msg.what = MessageCode.EMBED_COMPONENT;
            Bundle bundle = new Bundle();
            // The EMBED_COMPONENT message carries the corner and side of that square.
            bundle.putIntArray("PointXYW", new int[] { tempX, tempY, max });
            msg.setData(bundle);
            mHandler.sendMessage(msg);
        } else {
            removeComponent();
            if (text_bitmap != null && !text_bitmap.isRecycled()) {
                text_bitmap.recycle();
            }
            setDrawingCacheEnabled(false);
        }

    }

    /**
     * Draws a view group into a new ARGB_8888 bitmap the size of its layout params, measuring it
     * at exactly that size and laying it out at the origin first, which moves the group until its
     * next layout. The params need positive exact sizes; MATCH_PARENT or WRAP_CONTENT values would
     * make createBitmap throw.
     */
    private static Bitmap loadBitmapFromView(ViewGroup view) {
        if (view == null) {
            return null;
        }
        Bitmap b = Bitmap.createBitmap(view.getLayoutParams().width,
                view.getLayoutParams().height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        view.measure(MeasureSpec.makeMeasureSpec(
                view.getLayoutParams().width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(view.getLayoutParams().height,
                        MeasureSpec.EXACTLY));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.draw(c);
        return b;
    }

    @Override
    public File getFile() {
        return null;
    }
}
