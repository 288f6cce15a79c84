package com.teltario.ephoto.friends.util;

import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

/**
 * A class that handles style contact's name prefix in contact names. It styles the first
 * occurrence of prefix in the contact names with highlight color.
 */
public class PrefixHighlighter {
    // Cached so the span is only created once.
    private ForegroundColorSpan mPrefixColorSpan;

    private final int mPrefixHighlightColor;

    /**
     * @param prefixHighlightColor The color to use to highlight the prefix within a contact's
     * name.
     */
    public PrefixHighlighter(int prefixHighlightColor) {
        mPrefixHighlightColor = prefixHighlightColor;
    }

    /**
     * Set the name text on the given text view, highlighting the given prefix within the name.
     *
     * @param nameTextView The text view on which to set the name.
     * @param name The full name.
     * @param prefix If the full name contains this prefix, it will be highlighted.
     */
    public void setText(TextView nameTextView, String name, char[] prefix) {
        nameTextView.setText(apply(name, prefix));
    }

    /**
     * Style the first occurrence of prefix in the name and return the styled name.
     *
     * @param name the full name.
     * @param prefix the prefix to highlight.
     * @return the full name with the first occurrence of prefix highlighted.
     */
    public CharSequence apply(final CharSequence name, final char[] prefix) {
        int displayNamePrefixIndex = -1;
        // Without Chinese, the prefix may match anywhere in the upper-cased name, so it must be
        // upper case. With Chinese, matching goes through indexOfWordPrefixChinese.
        if (!hasChinese(prefix)) {
            // hasChinese returns false for null, so a null prefix always takes this branch and
            // gets -1.
            if (prefix == null || name == null) {
                displayNamePrefixIndex = -1;
            } else {
                String filterString = name.toString().toUpperCase();
                String prefixString = String.valueOf(prefix);
                displayNamePrefixIndex = filterString.indexOf(prefixString);
            }
        } else {
            displayNamePrefixIndex = FormatUtils.indexOfWordPrefixChinese(name, prefix);
        }
        final CharSequence displayName;
        if (displayNamePrefixIndex != -1) {
            // One span instance is shared by every string this highlighter returns.
            if (mPrefixColorSpan == null) {
                mPrefixColorSpan = new ForegroundColorSpan(mPrefixHighlightColor);
            }
            final SpannableString spannable = new SpannableString(name);
            final int start = displayNamePrefixIndex;
            // The highlight covers exactly prefix.length chars from the match.
            spannable.setSpan(mPrefixColorSpan, start, start + prefix.length, 0 /* flags */);
            displayName = spannable;
        } else {
            displayName = name;
        }
        return displayName;
    }

    /**
     * True if any char is at or above 0x4E00. A char never exceeds 0xFFFF, so the upper bound of
     * 0x29FA5 never excludes one.
     */
    public boolean hasChinese(char[] prefix) {
        boolean isChinese = false;
        int startIndex = 0x4e00;
        int endIndex = 0x29FA5;
        if (prefix != null) {
            for (int i = 0; i < prefix.length; i++) {
                if (((int) prefix[i] >= startIndex && (int) prefix[i] <= endIndex)) {
                    isChinese = true;

                }
            }
        } else {
            isChinese = false;
        }
        return isChinese;
    }
}
