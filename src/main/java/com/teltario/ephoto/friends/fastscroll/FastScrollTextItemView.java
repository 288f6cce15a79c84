/*
 * A square grid cell with one text label, shown inside a fast-scroll popup: clicking it dismisses
 * the popup and scrolls a ListView to a stored position. The cell size comes from a dimension
 * resource held in the static GRID_SIZE, which each constructor overwrites for all instances.
 * Drawing paints the selector background, then the right divider, then the label. The label is
 * created by getTextView, so it must be called, for example through showDisplayText, before the
 * cell is measured or laid out.
 */
package com.teltario.ephoto.friends.fastscroll;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.teltario.ephoto.R;

public class FastScrollTextItemView extends ViewGroup implements View.OnClickListener {
    /**
     * Used for both measured width and height; rewritten from resources by every constructor.
     */
    public static int GRID_SIZE = 0;

    protected final Context mContext;
    private final String TAG = "FastScrollTextItemView";
    private Drawable mHorizontalDivider = null;
    private Drawable mLeftVerticalDivider = null;
    private Drawable mRightVerticalDivider = null;
    private Drawable mActivatedBackgroundDrawable = null;
    private TextView mText = null;
    private int mTextHeight = 0;
    private boolean mRightVerticalDividerVisible = true;
    private PopupWindow mPopup;
    private ListView mListView = null;
    private int mListOffsetPosition = 0;
    private boolean isUsingTwoPane = false;
    private boolean mIsDialtactsActivity = false;

    public FastScrollTextItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.mContext = context;

        GRID_SIZE = mContext.getResources().getDimensionPixelOffset(R.dimen.asus_chinese_popup_grid_size);

        mRightVerticalDivider = mContext.getResources().getDrawable(R.drawable.asus_friends_divider_vertical_dark);

        mActivatedBackgroundDrawable = mContext.getResources().getDrawable(
        		R.drawable.asus_friends_fastscroll_textitem_selector);
        if (mActivatedBackgroundDrawable != null) {
            // The callback lets the selector's state changes invalidate this view, accepted
            // through verifyDrawable.
            mActivatedBackgroundDrawable.setCallback(this);
        }

        setOnClickListener(this);
        checkIsDialtactsActivity(context);
    }

    /**
     * Creates and adds the label on the first call only; later calls return the same view.
     */
    public TextView getTextView() {
        if (null == mText) {
            mText = new TextView(mContext);
            mText.setSingleLine(true);
            mText.setTextColor(Color.BLACK);
            mText.setTypeface(mText.getTypeface(), Typeface.NORMAL);
            int text_size = mContext.getResources().getDimensionPixelOffset(R.dimen.asus_chinese_popup_text_size);
            mText.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);
            mText.setGravity(Gravity.CENTER);
            mText.setVisibility(View.VISIBLE);
            // The same padding is used on three sides, with a separate bottom value.
            mText.setPadding(mContext.getResources().getDimensionPixelOffset(R.dimen.asus_chinese_popup_text_padding),
            		mContext.getResources().getDimensionPixelOffset(R.dimen.asus_chinese_popup_text_padding),
            		mContext.getResources().getDimensionPixelOffset(R.dimen.asus_chinese_popup_text_padding),
            		mContext.getResources().getDimensionPixelOffset(R.dimen.asus_chinese_popup_text_padding_bottom));

            addView(mText);
        }

        return mText;
    }

    public void showDisplayText(CharSequence text) {
        TextView textView = getTextView();
        textView.setText(text);
    }

    public void setPopupHandle(PopupWindow popup) {
        mPopup = popup;
    }

    public void showRightVerticalDivider() {
        mRightVerticalDividerVisible = true;
        requestLayout();
        invalidate();
    }

    /**
     * The position is the list position that onClick jumps to.
     */
    public void setListViewAndPosition(ListView listview, int position) {
        mListView = listview;
        mListOffsetPosition = position;
    }

    @Override
    public void dispatchDraw(Canvas canvas) {


        // Background first and children last, so the label draws on top of the selector and
        // divider.
        if (mActivatedBackgroundDrawable != null) {
            mActivatedBackgroundDrawable.draw(canvas);
        }

    if (mRightVerticalDividerVisible) {
      mRightVerticalDivider.draw(canvas);
    }

    super.dispatchDraw(canvas);
}

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A 0 spec is UNSPECIFIED, giving the label's natural height; the cell itself is always
        // GRID_SIZE square whatever the parent asks.
        mText.measure(0, 0);
        mTextHeight = mText.getMeasuredHeight();

        setMeasuredDimension(GRID_SIZE, GRID_SIZE);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int height = b - t;
        int width = r - l;
        if (mActivatedBackgroundDrawable != null) {
            mActivatedBackgroundDrawable.setBounds(0, 0, width, height);
        }

          // A divider one pixel wide at the right edge, e.g. width 80 gives bounds 79 to 80.
          mRightVerticalDivider.setBounds(width - 1, 0, width, height);

        // The label fills the whole cell and is centered by its gravity.
        mText.layout(0, 0, width, height);
    }

    @Override
    public void onClick(View v) {
        Log.i(TAG, "clicked mListOffsetPosition:" + mListOffsetPosition);
        // The popup is dismissed before the list scrolls; offsetY is the resource distance of the
        // target row from the list top.
        if (mPopup != null) {
            mPopup.dismiss();
        }
        if (mListView != null) {
        	int offsetY = mContext.getResources().getDimensionPixelSize(R.dimen.asus_friends_index_scroll_to_y);
            mListView.setSelectionFromTop(mListOffsetPosition, offsetY);
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Keeps the selector in step with pressed and activated states.
        mActivatedBackgroundDrawable.setState(getDrawableState());
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        return who == mActivatedBackgroundDrawable || super.verifyDrawable(who);
    }

    @Override
    public void jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState();
        // Skips state transition animations, e.g. when the view is reattached.
        mActivatedBackgroundDrawable.jumpToCurrentState();
    }

    private void checkIsDialtactsActivity(Context mContext) {
        // Reads getContext() rather than the parameter, and the cast throws ClassCastException if
        // the view was not inflated with an Activity context; the flag is set when the activity's
        // toString contains "DialtactsActivity".
        Activity mAct = (Activity) getContext();
        if (mAct != null && mAct.toString().contains("DialtactsActivity")) {
            mIsDialtactsActivity = true;
        } else {
            mIsDialtactsActivity = false;
        }
    }
}
