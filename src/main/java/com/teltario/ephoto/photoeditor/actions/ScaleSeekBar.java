/*
 * A 0 to 100 SeekBar that exposes its position as a float from 0.0 to 1.0. Listeners get progress
 * divided by the maximum, and setProgress(float) multiplies by the maximum and truncates.
 */
package com.teltario.ephoto.photoeditor.actions;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class ScaleSeekBar extends AbstractSeekBar {
	public ScaleSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setMax(100);
	}

	public interface OnScaleChangeListener {
		/**
		 * @param progress
		 *            range from 0.0 to 1.0
		 * @param fromUser
		 *            true if caused by user interaction, false if caused by
		 *            Setter
		 */
		void onProgressChanged(float progress, boolean fromUser);
	}

	public void setOnScaleChangeListener(final OnScaleChangeListener listener) {
		// Passing null clears the underlying listener; any other value is wrapped, and its touch
		// start and stop events are ignored.
		setOnSeekBarChangeListener(listener == null ? null
				: new OnSeekBarChangeListener() {
					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						// Example: position 37 with a maximum of 100 gives 0.37.
						listener.onProgressChanged(
								(float) progress / getMax(), fromUser);
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}
				});
	}

	public void setProgress(float progress) {
		// The cast truncates: 0.555 becomes 55 and 0.5 becomes 50.
		setProgress((int) (getMax() * progress));
	}
}
