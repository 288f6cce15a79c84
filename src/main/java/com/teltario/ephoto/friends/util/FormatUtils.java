/*
 * Static text helpers: finding where one char sequence overlaps another, finding a typed prefix at
 * a word start or at any letter or digit of a text, applying a style span to a clamped range, and
 * wrapping text in left-to-right embedding controls. The two prefix searches upper-case each text
 * char but compare it with the prefix array exactly as passed, so cased letters match only when
 * the caller passes an upper-case prefix. PrefixHighlighter calls indexOfWordPrefixChinese when
 * its hasChinese check reports true. The methods share no state besides the two control-character
 * constants.
 */
package com.teltario.ephoto.friends.util;

import android.database.CharArrayBuffer;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.Log;

import java.util.Arrays;

public class FormatUtils {

    private static final char LEFT_TO_RIGHT_EMBEDDING = '\u202A';
    private static final char POP_DIRECTIONAL_FORMATTING = '\u202C';

    /**
     * Returns the index of the longest prefix suffix match, or -1 if there is
     * none. Prefix-suffix match means that the prefix matches the suffix of the
     * string. Longest means the longest match.
     */
    public static int overlapPoint(CharArrayBuffer str1, CharArrayBuffer str2) {
        if (str1 == null || str2 == null) {
            return -1;
        }
        // Only the first sizeCopied chars of each buffer are valid and the data arrays may be
        // longer, so the copies cut them to that size before the char[] overload runs.
        return overlapPoint(Arrays.copyOfRange(str1.data, 0, str1.sizeCopied),
                Arrays.copyOfRange(str2.data, 0, str2.sizeCopied));
    }

    public static int overlapPoint(char[] str1, char[] str2) {
        if (str1 == null || str2 == null) {
            return -1;
        }

        // Skip the suffix both arrays have in common.
        int pos1 = str1.length;
        int pos2 = str2.length;
        while (pos1 > 0 && pos2 > 0 && str1[pos1 - 1] == str2[pos2 - 1]) {
            pos1--;
            pos2--;
        }

        // After the shared suffix is dropped, each start i in str1's remainder is tried against
        // the head of str2's remainder, and pos shrinks to pos1 - i once that head would run past
        // str1's remainder. Example: "abcd" and "cdx" share no suffix, so pos1 = 4 and pos = 3; i
        // = 0 and i = 1 fail, then at i = 2 pos becomes 2, "cd" matches "cd", and 2 is returned.
        int pos = pos2;
        for (int i = 0; i < pos1; i++) {
            if (i + pos > pos1) {
                pos = pos1 - i;
            }
            int j = 0;
            while (j < pos && str1[j + i] == str2[j]) {
                j++;
            }
            if (j == pos) {
                return i;
            }
        }
        // Identical arrays leave pos1 at 0, so the loop never runs and -1 is returned. If str2 is
        // entirely a suffix of str1, pos is 0 and index 0 is returned at once.
        return -1;
    }

    /**
     * 根据传入的起始点位置对文本显示区域内的文字进行范型设置
     *
     * @param style范型(BOLD和ITALIC)
     * @param displayName
     *            显示文本
     * @return 可设置范型后的文本
     */
    public static CharSequence applyStyleToSpan(int style,
                                                CharSequence displayName, int start, int end, int flag) {
        // The range is clamped into the text before the span is set on a new SpannableString, and
        // the caller's sequence is not modified.
        start = Math.max(0, start);
        end = Math.min(displayName.length(), end);

        SpannableString dest = new SpannableString(displayName);
        dest.setSpan(new StyleSpan(style), start, end, flag);
        return dest;
    }

    /**
     * Returns the start of the first word (a run of letters or digits) whose opening chars equal
     * prefix. Example: text "Mary-Ann", prefix "ANN": "Mary" fails at 'M', the hyphen is skipped,
     * and 5 is returned.
     */
    public static int indexOfWordPrefix(CharSequence text, char[] prefix) {
        if (prefix == null || text == null) {
            Log.e("jdoe", "baibai4 indexOfWordPrefix return 1");
            return -1;
        }
        int textLen = text.length();
        int prefixLen = prefix.length;

        if ((prefixLen == 0) || (textLen < prefixLen)) {
            Log.e("jdoe", "baibai4 indexOfWordPrefix return 2");
            return -1;
        }
        int i = 0;
        int prefixStartIndex = 0;
        do {
            while ((i < textLen) && !Character.isLetterOrDigit(text.charAt(i)))
                i++;

            // Once fewer than prefixLen chars remain after this word start, no later start can fit
            // either, so the search ends.
            if (i + prefixLen > textLen) {
                Log.e("jdoe", "baibai4 indexOfWordPrefix return 3");
                return -1;
            }

            prefixStartIndex = i;

            int j = 0;
            while (j < prefixLen) {
                if (Character.toUpperCase(text.charAt(i + j)) != prefix[j]) {
                    break;
                }
                j++;
            }

            if (j == prefixLen) {
                return prefixStartIndex;
            }

            // The rest of the failed word is skipped, so the next pass starts at a word boundary
            // rather than inside a word.
            while ((i < textLen) && Character.isLetterOrDigit(text.charAt(i))) {
                i++;
            }

        } while (i < textLen);
        Log.e("jdoe", "baibai4 indexOfWordPrefix return 4 text=" + text);
        return -1;
    }

    public static int indexOfWordPrefixChinese(CharSequence text, char[] prefix) {
        if (prefix == null || text == null) {
            return -1;
        }
        int textLen = text.length();
        int prefixLen = prefix.length;

        if ((prefixLen == 0) || (textLen < prefixLen)) {
            return -1;
        }
        // Every position may start a match, not only word starts.
        for (int i = 0; i < textLen; i++) {
            while ((i < textLen) && !Character.isLetterOrDigit(text.charAt(i)))
                i++;

            // Example: text "张小明", prefix "小明": the match fails at 0 and succeeds at 1, so 1 is
            // returned.
            if (i + prefixLen > textLen) {
                return -1;
            }

            int prefixStartIndex = i;

            int j = 0;
            while (j < prefixLen) {
                if (Character.toUpperCase(text.charAt(i + j)) != prefix[j]) {
                    break;
                }
                j++;
            }

            if (j == prefixLen) {
                return prefixStartIndex;
            }
        }
        return -1;
    }

    /**
     * Forces left-to-right text direction in the given string by wrapping it in
     * Unicode control characters.
     */
    public static CharSequence forceLeftToRight(CharSequence string) {
        // toString yields a plain String, so any spans on the input are not carried into the
        // result.
        return new StringBuilder().append(LEFT_TO_RIGHT_EMBEDDING).append(string)
                .append(POP_DIRECTIONAL_FORMATTING).toString();
    }
}
