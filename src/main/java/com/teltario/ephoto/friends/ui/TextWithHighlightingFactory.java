package com.teltario.ephoto.friends.ui;

/**
 * Used to create a TextWithHighlighting.
 */
public interface TextWithHighlightingFactory {

    /**
     * Returns the text that should be used for a list row.
     */
    public TextWithHighlighting createTextWithHighlighting();
}
