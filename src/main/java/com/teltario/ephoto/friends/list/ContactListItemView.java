// One row of a friends list: an optional alphabet section header, the friend's photo, name (with the
// searched prefix highlighted) and pin toggle, and a divider below.
package com.teltario.ephoto.friends.list;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltario.ephoto.R;
import com.teltario.ephoto.friends.util.PrefixHighlighter;

/**
 * Built in code as a vertical stack: header, a row of photo, name and pin, then a divider.
 */
public class ContactListItemView extends LinearLayout {

    public enum PhotoPosition {
        LEFT,
        RIGHT
    }

    private final TextView mHeaderView;
    private final LinearLayout mRow;
    private final ImageView mPhotoView;
    private final TextView mNameView;
    private final ImageView mPinView;
    private final View mDivider;
    private final PrefixHighlighter mPrefixHighlighter;
    private CharSequence mUnknownNameText;
    private char[] mHighlightedPrefix;
    private PhotoPosition mPhotoPosition = PhotoPosition.LEFT;

    public ContactListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Styled values fall back to a 48 dp photo, a 24 dp header, white header text, green
        // highlight and 8 dp padding.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ContactListItemView);
        int photoSize = a.getDimensionPixelSize(R.styleable.ContactListItemView_list_item_photo_size,
                dp(context, 48));
        int headerHeight = a.getDimensionPixelSize(
                R.styleable.ContactListItemView_list_item_header_height, dp(context, 24));
        int headerColor = a.getColor(R.styleable.ContactListItemView_list_item_header_text_color,
                Color.WHITE);
        int highlightColor = a.getColor(
                R.styleable.ContactListItemView_list_item_prefix_highlight_color, Color.GREEN);
        int padding = a.getDimensionPixelSize(
                R.styleable.ContactListItemView_list_item_padding_left, dp(context, 8));
        a.recycle();

        mPrefixHighlighter = new PrefixHighlighter(highlightColor);

        mHeaderView = new TextView(context);
        mHeaderView.setTextColor(headerColor);
        mHeaderView.setGravity(Gravity.CENTER_VERTICAL);
        mHeaderView.setPadding(padding, 0, padding, 0);
        // Hidden until setSectionHeader receives a non-empty title.
        mHeaderView.setVisibility(GONE);
        addView(mHeaderView, new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight));

        mRow = new LinearLayout(context);
        mRow.setOrientation(HORIZONTAL);
        mRow.setGravity(Gravity.CENTER_VERTICAL);
        // Vertical padding is half the horizontal, for example 8 dp sides give 4 dp at top and
        // bottom.
        mRow.setPadding(padding, padding / 2, padding, padding / 2);
        addView(mRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mPhotoView = new ImageView(context);
        mPhotoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mNameView = new TextView(context);
        mNameView.setSingleLine(true);
        mNameView.setEllipsize(TextUtils.TruncateAt.END);
        mNameView.setPadding(padding, 0, padding, 0);
        mPinView = new ImageView(context);
        mPinView.setImageResource(R.drawable.asus_friends_pin_image_selector);
        mRow.addView(mPhotoView, new LayoutParams(photoSize, photoSize));
        // Weight 1 on a zero width gives the name all width left between photo and pin; long names
        // end with an ellipsis.
        mRow.addView(mNameView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mRow.addView(mPinView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        mDivider = new View(context);
        mDivider.setBackgroundResource(R.drawable.asus_friends_divider_horizontal_dark);
        // The divider is one pixel tall, not one dp.
        addView(mDivider, new LayoutParams(LayoutParams.MATCH_PARENT, 1));
    }

    private static int dp(Context context, int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }

    public void setUnknownNameText(CharSequence unknownNameText) {
        mUnknownNameText = unknownNameText;
    }

    public void setPhotoPosition(PhotoPosition photoPosition) {
        // A null or unchanged position is ignored.
        if (photoPosition == null || photoPosition == mPhotoPosition) {
            return;
        }
        mPhotoPosition = photoPosition;
        mRow.removeView(mPhotoView);
        // Reuses the photo's current width for both sides, since it was added with square params.
        int size = mPhotoView.getLayoutParams() != null ? mPhotoView.getLayoutParams().width : 0;
        LayoutParams lp = new LayoutParams(size, size);
        if (photoPosition == PhotoPosition.LEFT) {
            mRow.addView(mPhotoView, 0, lp);
        } else {
            // RIGHT puts the photo just after the name, so it sits before the pin.
            mRow.addView(mPhotoView, mRow.indexOfChild(mNameView) + 1, lp);
        }
    }

    /** The upper-case search text to highlight in the name, or null for none. */
    public void setHighlightedPrefix(String upperCasePrefix) {
        // Must already be upper case; kept as chars for PrefixHighlighter, and null turns
        // highlighting off.
        mHighlightedPrefix = upperCasePrefix == null ? null : upperCasePrefix.toCharArray();
    }

    public void setSectionHeader(String title) {
        if (TextUtils.isEmpty(title)) {
            mHeaderView.setVisibility(GONE);
        } else {
            mHeaderView.setText(title);
            mHeaderView.setVisibility(VISIBLE);
        }
    }

    public TextView getSectionHeaderView() {
        return mHeaderView;
    }

    public void setDividerVisible(boolean visible) {
        mDivider.setVisibility(visible ? VISIBLE : GONE);
    }

    public void showDisplayName(Cursor cursor, int nameColumnIndex, int displayOrder) {
        CharSequence name = cursor.getString(nameColumnIndex);
        // An empty name shows the unknown-name text, which is never highlighted.
        if (TextUtils.isEmpty(name)) {
            name = mUnknownNameText;
        } else if (mHighlightedPrefix != null) {
            name = mPrefixHighlighter.apply(name, mHighlightedPrefix);
        }
        mNameView.setText(name);
        mNameView.setVisibility(VISIBLE);
        // The pin is shown with the name; hideDisplayName hides both with INVISIBLE, so the row
        // keeps its space.
        mPinView.setVisibility(VISIBLE);
    }

    public void hideDisplayName() {
        mNameView.setText(null);
        mNameView.setVisibility(INVISIBLE);
        mPinView.setVisibility(INVISIBLE);
    }

    public TextView getNameTextView() {
        return mNameView;
    }

    public ImageView getPhotoView() {
        // Fetching the photo view makes it visible again, undoing removePhotoView.
        mPhotoView.setVisibility(VISIBLE);
        return mPhotoView;
    }

    /** Hides the photo; keepHorizontalPadding keeps its room so names stay aligned. */
    public void removePhotoView(boolean keepHorizontalPadding, boolean keepVerticalPadding) {
        mPhotoView.setVisibility(keepHorizontalPadding ? INVISIBLE : GONE);
    }

    public View getPinImageView() {
        return mPinView;
    }
}
