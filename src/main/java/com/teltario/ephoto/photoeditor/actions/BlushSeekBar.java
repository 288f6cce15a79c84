/*
 * Turns slider positions into colours from a fixed six-entry ARGB table: the range is sized to the
 * table, and both the listener bridge and getColor index it with the current progress.
 */
package com.teltario.ephoto.photoeditor.actions;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * Slider over a palette of blush colours.
 */
public class BlushSeekBar extends AbstractSeekBar {

    private static final int[] COLORS = {
            0xFFF08080, 0xFFFF69B4, 0xFFFFA07A, 0xFFE9967A, 0xFFDB7093, 0xFFCD5C5C
    };

    public interface OnColorChangeListener {
        /**
         * @param fromUser true if caused by user interaction, false if caused by a setter
         */
        void onColorChanged(int color, boolean fromUser);
    }

    public BlushSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Max is the last index, so progress 0 to 5 indexes COLORS directly; progress 2 gives the
        // third entry.
        setMax(COLORS.length - 1);
    }

    public void setOnColorChangeListener(final OnColorChangeListener listener) {
        // Passing null removes any listener instead of wrapping null.
        setOnSeekBarChangeListener(listener == null ? null : new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                listener.onColorChanged(COLORS[progress], fromUser);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    public void setColorIndex(int index) {
        // Out-of-range indices are clamped: -2 picks the first colour, 9 the last.
        setProgress(Math.max(0, Math.min(COLORS.length - 1, index)));
    }

    public int getColor() {
        return COLORS[getProgress()];
    }
}
