/*
 * A plain View whose only job is to show a frame drawable, passed by resource id, as its
 * background.
 */
package com.teltario.ephoto.photoeditor.painter.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class PainterInsertFrame extends View {
	private static final String TAG = "PainterInsertFrame";

	public PainterInsertFrame(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public void setBackground(int insertFrameId) {
		setBackgroundResource(insertFrameId);
	}
}
