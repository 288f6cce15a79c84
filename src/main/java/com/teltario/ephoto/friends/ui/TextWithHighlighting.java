package com.teltario.ephoto.friends.ui;

import android.database.CharArrayBuffer;
import android.text.Spanned;

/**
 * Identifies a piece of text in list that can be highlighted
 */
public interface TextWithHighlighting extends Spanned {
    /**
     * Sets the row text from the original and phonetic name buffers.
     */
    void setText(CharArrayBuffer ori, CharArrayBuffer phonetic);
}
