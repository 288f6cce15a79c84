/*
 * Title strip above the settings ViewPager: the current page's title in the middle, its
 * neighbours at the sides, an underline that follows the scroll; tapping a side goes there.
 */
package com.teltario.ephoto.viewpagersettings;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.teltario.ephoto.R;

public class TitlePageIndicator extends View implements PageIndicator {

    /**
     * The bound pager. It is null until setViewPager, and onDraw and onTouchEvent do nothing
     * without it.
     */
    private ViewPager mViewPager;
    /**
     * Every pager callback is forwarded to this listener after the strip has updated itself.
     */
    private ViewPager.OnPageChangeListener mListener;
    /**
     * mCurrentPage plus mPageOffset is the fractional pager position that onDraw lays the titles
     * out by. Halfway from page 2 to page 3 gives 2 and 0.5.
     */
    private int mCurrentPage = 0;
    private float mPageOffset;
    /**
     * Kept for onPageSelected, which only moves the strip while idle. During a drag or settle,
     * onPageScrolled already moves it.
     */
    private int mScrollState = ViewPager.SCROLL_STATE_IDLE;

    private final Paint mPaintText = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintFooter = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * This field and the ones after it are read once from resources in the constructor. No XML
     * attributes are read, so attrs only reach the View superclass.
     */
    private final int mColorText;
    private final int mColorSelected;
    private final boolean mBoldSelected;
    private final float mClipPadding;
    private final float mTopPadding;
    private final float mFooterPadding;
    private final float mFooterLineHeight;
    private final float mFooterIndicatorHeight;
    private final float mUnderlinePadding;

    public TitlePageIndicator(Context context) {
        this(context, null);
    }

    public TitlePageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitlePageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Resources res = getResources();
        mColorText = res.getColor(R.color.default_title_indicator_text_color);
        mColorSelected = res.getColor(R.color.default_title_indicator_selected_color);
        mBoldSelected = res.getBoolean(R.bool.default_title_indicator_selected_bold);
        mClipPadding = res.getDimension(R.dimen.default_title_indicator_clip_padding);
        mTopPadding = res.getDimension(R.dimen.default_title_indicator_top_padding);
        mFooterPadding = res.getDimension(R.dimen.default_title_indicator_footer_padding);
        mFooterLineHeight = res.getDimension(R.dimen.default_title_indicator_footer_line_height);
        mFooterIndicatorHeight = res.getDimension(R.dimen.default_title_indicator_footer_indicator_height);
        mUnderlinePadding = res.getDimension(R.dimen.default_title_indicator_footer_indicator_underline_padding);
        mPaintText.setTextSize(res.getDimension(R.dimen.default_title_indicator_text_size));
        mPaintFooter.setStyle(Paint.Style.FILL);
        mPaintFooter.setColor(res.getColor(R.color.default_title_indicator_footer_color));
    }

    @Override
    public void setViewPager(ViewPager view) {
        // Rebinding the same pager returns early, so the listener is never added twice.
        if (mViewPager == view) {
            return;
        }
        // This check throws before the old binding is touched, so a failed call leaves the old
        // pager bound.
        if (view.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        if (mViewPager != null) {
            // Detached so the old pager stops driving this strip.
            mViewPager.removeOnPageChangeListener(this);
        }
        mViewPager = view;
        mViewPager.addOnPageChangeListener(this);
        // The strip starts at the pager's own page, not at the field's earlier value.
        mCurrentPage = mViewPager.getCurrentItem();
        invalidate();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        // Must come after binding, since setCurrentItem throws when no pager is bound.
        setCurrentItem(initialPosition);
    }

    @Override
    public void setCurrentItem(int item) {
        if (mViewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        // After asking the pager to move, the fields are set directly with a zero offset, so the
        // strip shows the target page at once.
        mViewPager.setCurrentItem(item);
        mCurrentPage = item;
        mPageOffset = 0;
        invalidate();
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        // Only a redraw is needed: onDraw reads the count and titles from the adapter each time,
        // so nothing is cached.
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        mCurrentPage = position;
        mPageOffset = positionOffset;
        invalidate();
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
            mCurrentPage = position;
            mPageOffset = 0;
            invalidate();
        }
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Stored for onPageSelected to consult.
        mScrollState = state;
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height;
        // An EXACTLY spec gives its height as is. Any other mode gives the height the strip needs:
        // one text line plus top, footer and view paddings and the underline height, rounded up.
        // The width is always the spec's size.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        } else {
            Paint.FontMetrics fm = mPaintText.getFontMetrics();
            height = (int) Math.ceil(fm.descent - fm.ascent + mTopPadding + mFooterPadding
                    + mFooterIndicatorHeight + getPaddingTop() + getPaddingBottom());
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        PagerAdapter adapter = mViewPager == null ? null : mViewPager.getAdapter();
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }
        int count = adapter.getCount();
        float width = getWidth();
        float half = width / 2f;
        // The highlighted page is the nearer one: page 2 with offset 0.6 rounds to 3.
        int selected = Math.round(mCurrentPage + mPageOffset);
        // The font ascent is negative, so subtracting it puts the top of the text at the top
        // padding.
        float baseline = getPaddingTop() + mTopPadding - mPaintText.getFontMetrics().ascent;
        // The footer line sits at the bottom, just above the bottom padding.
        float footerTop = getHeight() - getPaddingBottom() - mFooterLineHeight;

        float selectedCenter = half;
        float selectedWidth = 0;
        // Only the highlighted title and its two neighbours are drawn. Out-of-range indices are
        // skipped, so the first page has no left title.
        for (int i = selected - 1; i <= selected + 1; i++) {
            if (i < 0 || i >= count) {
                continue;
            }
            CharSequence title = adapter.getPageTitle(i);
            String text = title == null ? "" : title.toString();
            boolean isSelected = i == selected;
            mPaintText.setTypeface(isSelected && mBoldSelected ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            mPaintText.setColor(isSelected ? mColorSelected : mColorText);
            float textWidth = mPaintText.measureText(text);
            // Neighbouring pages sit half the width apart. With width 400 and position 2.5, page 3
            // is highlighted at 300, page 2 sits at 100, and page 4 would sit at 500.
            float center = half + (i - mCurrentPage - mPageOffset) * half;
            // Side titles stay inside the strip, clipped to its edges.
            if (!isSelected) {
                // With width 400, a 60-wide side title and clip padding 10, the center is kept
                // between 40 and 360, so page 4's 500 becomes 360.
                center = Math.max(center, mClipPadding + textWidth / 2f);
                center = Math.min(center, width - mClipPadding - textWidth / 2f);
            }
            // drawText takes the left edge, so half the text width is subtracted from the center.
            canvas.drawText(text, center - textWidth / 2f, baseline, mPaintText);
            if (isSelected) {
                selectedCenter = center;
                selectedWidth = textWidth;
            }
        }

        // The full-width footer line is drawn first; the underline under the highlighted title is
        // drawn on top of it.
        canvas.drawRect(0, footerTop, width, footerTop + mFooterLineHeight, mPaintFooter);
        // The underline is the highlighted title's width plus the underline padding on each side.
        // It sits directly above the footer line.
        float halfUnderlineWidth = selectedWidth / 2f + mUnderlinePadding;
        canvas.drawRect(selectedCenter - halfUnderlineWidth, footerTop - mFooterIndicatorHeight,
                selectedCenter + halfUnderlineWidth, footerTop, mPaintFooter);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Without a pager, touches are not consumed.
        if (mViewPager == null || mViewPager.getAdapter() == null) {
            return false;
        }
        // Only ACTION_UP acts. With width 300, x below 100 goes back a page and x above 200 goes
        // forward; the middle does nothing. The first and last pages do not wrap.
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            int count = mViewPager.getAdapter().getCount();
            float third = getWidth() / 3f;
            // Uses the pager's own item, because mCurrentPage holds the left-hand page while a
            // scroll is in progress.
            int current = mViewPager.getCurrentItem();
            if (ev.getX() < third && current > 0) {
                mViewPager.setCurrentItem(current - 1);
            } else if (ev.getX() > 2 * third && current < count - 1) {
                mViewPager.setCurrentItem(current + 1);
            }
        }
        // Returning true for every event keeps the gesture coming through to ACTION_UP.
        return true;
    }
}
