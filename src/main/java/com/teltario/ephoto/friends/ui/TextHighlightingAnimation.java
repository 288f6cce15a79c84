// Makes the name texts of a list; starting and stopping the highlighting (the list scrolls) redraws it.
package com.teltario.ephoto.friends.ui;

import android.database.CharArrayBuffer;
import android.text.SpannableStringBuilder;

public abstract class TextHighlightingAnimation implements TextWithHighlightingFactory {
    private final int mDuration;

    public TextHighlightingAnimation(int duration) {
        mDuration = duration;
    }

    public int getDuration() {
        return mDuration;
    }

    public void startHighlighting() {
        invalidate();
    }

    public void stopHighlighting() {
        invalidate();
    }

    // Redraws the views showing the texts.
    protected abstract void invalidate();

    @Override
    public TextWithHighlighting createTextWithHighlighting() {
        return new HighlightingText();
    }

    // The original name, or the phonetic one when the original is empty.
    private static class HighlightingText extends SpannableStringBuilder implements TextWithHighlighting {
        @Override
        public void setText(CharArrayBuffer ori, CharArrayBuffer phonetic) {
            CharArrayBuffer source = (ori != null && ori.sizeCopied > 0) ? ori : phonetic;
            String text = source == null ? "" : new String(source.data, 0, source.sizeCopied);
            replace(0, length(), text);
        }
    }
}
