// The GIF page's speed slider: a seek bar of 15 steps (1 to 15 frames per second) that reports its
// position as a scale from 0 to 1.
package com.teltario.ephoto.ui;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class GifEditSeekBar extends SeekBar {
    private static final int STEPS = 14;

    public interface OnScaleChangeListener {
        /** mScale runs from 0 (slowest) to 1 (fastest). */
        public void onProgressChanged(float mScale);
    }

    private OnScaleChangeListener mScaleListener;
    private boolean mRestoring;

    public GifEditSeekBar(Context context) {
        this(context, null);
    }

    public GifEditSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMax(STEPS);
        super.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) notifyScale();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    public void setOnScaleChangeListener(OnScaleChangeListener l) {
        mScaleListener = l;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        mRestoring = true;
        try {
            super.onRestoreInstanceState(state);
        } finally {
            mRestoring = false;
        }
    }

    /** progress is the rate shown, 1 to 15 frames per second; the listener hears the new scale. */
    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(mRestoring ? progress : progress - 1);
        notifyScale();
    }

    private void notifyScale() {
        if (mScaleListener != null) {
            mScaleListener.onProgressChanged((float) super.getProgress() / STEPS);
        }
    }
}
