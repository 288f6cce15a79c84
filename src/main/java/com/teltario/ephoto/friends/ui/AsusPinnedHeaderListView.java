/*
 * List view built on PinnedHeaderListView that paints a single index letter over the list and
 * turns name highlighting on while the list scrolls. The constructors load the overlay drawable,
 * derive the overlay size from it and build a centered Paint in the theme's fast scroll text
 * color. drawOverlayAlphabet sets or clears the letter and invalidates; draw then paints the list
 * first and the overlay after it, placed by the height given to setScrollBarHeight. setAdapter
 * hands the highlighting animation to a ContactEntryListAdapter as its text factory, and
 * onScrollStateChanged starts and stops it only while setHighlightNamesWhenScrolling is on.
 */
package com.teltario.ephoto.friends.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListAdapter;

import com.teltario.ephoto.R;
import com.teltario.ephoto.friends.list.ContactEntryListAdapter;
import com.teltario.ephoto.util.EPhotoUtils;

public class AsusPinnedHeaderListView extends PinnedHeaderListView {

    /**
     * Indexes into ATTRS, so they must match the order of the attributes listed there.
     */
    private static final int TEXT_COLOR = 0;

    private static final int PREVIEW_BACKGROUND_LEFT = 1;

    private static final int PREVIEW_BACKGROUND_RIGHT = 2;

    private static final int[] ATTRS = new int[] {
            android.R.attr.fastScrollTextColor,
            android.R.attr.fastScrollPreviewBackgroundLeft,
            android.R.attr.fastScrollPreviewBackgroundRight
    };
    private static final int TEXT_HIGHLIGHTING_ANIMATION_DURATION = 350;
    public enum OverlayPosition {
        LEFT,
        RIGHT
    }

    /**
     * Set from the hosting activity's toString in checkIsDialtactsActivity.
     */
    private boolean mIsDialtactsActivity = false;

    private Drawable mAlphabetOverlayDrawable;

    /**
     * One animation per view, given to the adapter in setAdapter and started or stopped in
     * onScrollStateChanged.
     */
    private final TextHighlightingAnimation mHighlightingAnimation = new ContactNameHighlightingAnimation(
            this, TEXT_HIGHLIGHTING_ANIMATION_DURATION);

    private boolean mHighlightNamesWhenScrolling;

    private OverlayPosition mOverlayPosition = DEFAULT_OVERLAY_POSITION;

    public static final OverlayPosition DEFAULT_OVERLAY_POSITION = OverlayPosition.RIGHT;

    private Context mContext;

    /**
     * The size of the overlay view for the current letter, taken from the overlay drawable's
     * intrinsic width or from a dimension resource.
     */
    private int mOverlaySize;

    /**
     * True while a non-empty letter is set; drawOverlayInCanvas paints nothing when false.
     */
    boolean mbDrawAlphabetOverlay = false;

    private String mstrAlphabet;

    /**
     * The last vertical event position set through {@link #setEventY(float)}.
     */
    private int mOverlayCenter;
    /**
     * Supplied by setScrollBarHeight and used to place the overlay vertically.
     */
    private int mScrollBarHeight;

    Paint mPaint;

    private boolean isUsingTwoPane = false;

    private void checkIsDialtactsActivity(Context context) {
        // The view must be created with an Activity context, otherwise this cast throws
        // ClassCastException.
        Activity activity = (Activity) getContext();

        if (activity != null && activity.toString().contains("DialtactsActivity"))
            mIsDialtactsActivity = true;
        else
            mIsDialtactsActivity = false;
    }

    public AsusPinnedHeaderListView(Context context) {
        this(context, null);
    }

    public AsusPinnedHeaderListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public AsusPinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        checkIsDialtactsActivity(context);
        // Runs after the super constructor, reading the fast scroll text color from the context's
        // theme.
        InitAlphabetDrawable(context);
    }

    public TextHighlightingAnimation getTextHighlightingAnimation() {
        return mHighlightingAnimation;
    }

    public boolean getHighlightNamesWhenScrolling() {
        return mHighlightNamesWhenScrolling;
    }

    public void setHighlightNamesWhenScrolling(boolean flag) {
        mHighlightNamesWhenScrolling = flag;
    }

    private void InitAlphabetDrawable(Context context) {
        final TypedArray ta = context.getTheme().obtainStyledAttributes(ATTRS);
        mAlphabetOverlayDrawable = context.getResources().getDrawable(R.drawable.asus_friends_index_bg);
        mContext = context;

        // getIntrinsicWidth returns -1 for drawables without an intrinsic size, which triggers the
        // dimension fallback.
        if (mAlphabetOverlayDrawable != null && mAlphabetOverlayDrawable.getIntrinsicWidth() != -1) {
            mOverlaySize = mAlphabetOverlayDrawable.getIntrinsicWidth();

        // fallback to size specified in dimension
        } else {
            mOverlaySize = context.getResources().getDimensionPixelSize(
                    R.dimen.asus_fastscroll_overlay_size);
        }
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setTextAlign(Paint.Align.CENTER);
        // Text is two thirds of the overlay, so a 90 px overlay gives 60 px letters.
        mPaint.setTextSize(mOverlaySize * 2 / 3);
        ColorStateList textColor = ta.getColorStateList(TEXT_COLOR);
        // The color list is read before recycle, because the TypedArray must not be used after it.
        ta.recycle();
        int textColorNormal = textColor.getDefaultColor();
        mPaint.setColor(textColorNormal);
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
    }

    public void drawOverlayAlphabet(String Alphabet) {
        // Clearing an already cleared overlay returns without invalidate, sparing a redraw;
        // setting any non-empty letter always redraws, even if unchanged.
        if (Alphabet == null || Alphabet.isEmpty()) {
            if (!mbDrawAlphabetOverlay)
                return;
            mbDrawAlphabetOverlay = false;
        } else
            mbDrawAlphabetOverlay = true;

        mstrAlphabet = Alphabet;

        invalidate();
    }

    private void drawOverlayInCanvas(Canvas canvas) {
        if (mbDrawAlphabetOverlay) {
            Resources res = getContext().getResources();

            Rect pos = new Rect();
            // Centered horizontally: canvas width 720 and size 90 give left 315.
            pos.left = (canvas.getWidth() - mOverlaySize) / 2;
            // Example: scroll bar height 1000, screen height 1280, size 90 give 1000 - 685 = 315;
            // negative results clamp to 0 so the overlay never starts above the canvas.
            int top_position = mScrollBarHeight - (EPhotoUtils.getScreenHeight() + mOverlaySize)/2;
            if(top_position < 0){
                top_position = 0;
            }
            pos.top = top_position;
            pos.right = pos.left + mOverlaySize;
            pos.bottom = pos.top + mOverlaySize;
            if (mAlphabetOverlayDrawable != null)
                mAlphabetOverlayDrawable.setBounds(pos.left, pos.top, pos.right, pos.bottom);

            mAlphabetOverlayDrawable.draw(canvas);

            // draw text
            Paint paint = mPaint;
            float descent = paint.descent();
            Rect tmpRect = new Rect();
            mAlphabetOverlayDrawable.getPadding(tmpRect);
            RectF rectF = new RectF();
            rectF.top = pos.top;
            rectF.right = pos.right;
            rectF.bottom = pos.bottom;
            rectF.left = pos.left;
            // Half the difference between right and left padding shifts the text so it stays
            // centered inside the drawable's padded area.
            int hOff = (tmpRect.right - tmpRect.left) / 2;
            int vOff = (tmpRect.bottom - tmpRect.top) / 2;
           int y_modify = res.getDimensionPixelOffset(R.dimen.asus_fastscroll_overlay_modify_y);
            // Baseline is the box center plus a quarter of the size minus the font descent, so
            // letters sit visually centered; with top 315 and size 90 the base is 360 + 22 before
            // descent, padding and the dimension tweak.
            canvas.drawText(mstrAlphabet,
                    (int) (rectF.left + rectF.right) / 2 - hOff,
                    (int) (rectF.bottom + rectF.top) / 2 + mOverlaySize / 4 - descent - vOff + y_modify,
                    paint);
        }
    }

    // draw first then draw Alphabet on top
    @Override
    public void draw(Canvas canvas) {
        // The list is drawn first so the letter overlay ends up on top of the rows.
        super.draw(canvas);
        drawOverlayInCanvas(canvas);
    }

    // intentionally empty; the overlay is drawn in draw()
    @Override
    public void onDraw(Canvas canvas) {
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        // Only a ContactEntryListAdapter gets the highlighting factory; other adapters are set
        // unchanged.
        if (adapter instanceof ContactEntryListAdapter) {
            ((ContactEntryListAdapter) adapter)
                    .setTextWithHighlightingFactory(mHighlightingAnimation);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        super.onScrollStateChanged(view, scrollState);

        // With the flag off, scroll state changes leave the animation in whatever state it is in.
        if (mHighlightNamesWhenScrolling) {
            // Highlight names while the list is scrolling
            if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                mHighlightingAnimation.startHighlighting();
            } else {
                mHighlightingAnimation.stopHighlighting();
            }
        }
    }

    /**
     * Stores the chosen side; it starts as DEFAULT_OVERLAY_POSITION, which is RIGHT.
     */
    public void setDrawPosition(OverlayPosition e) {
        mOverlayPosition = e;
    }

    public void setEventY(float ty) {
        // The cast truncates toward zero, so 12.9 is stored as 12.
        mOverlayCenter = (int) ty;
    }

    public void setScrollBarHeight(int scrollBarHeight) {
        mScrollBarHeight = scrollBarHeight;
    }

}
