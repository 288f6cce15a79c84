/*
 * Sets up one collage cell by configuring its CollageImageView child, which must already be inside
 * this layout. Both methods give the child the cell's id, matrix scaling, visibility and a maximum
 * zoom of 3. initLayout passes Float.MIN_NORMAL as both the scale and the offset. setLayout passes
 * a given scale and offset, plus a saved scale value.
 */
package com.teltario.ephoto.collage.ui;

import android.content.Context;
import android.graphics.PointF;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.teltario.ephoto.R;
import com.teltario.simplecollage.ui.CollageImageView;

public class CollageImageLayout extends LinearLayout {
	protected final Handler mHandler;
	private static final String mDefaultTx = Float.toHexString(Float.MIN_NORMAL);
	private static final String mDefaultTy = Float.toHexString(Float.MIN_NORMAL);
	private static final String mDefaultS = Float.toHexString(Float.MIN_NORMAL);
	private int mId;

	public CollageImageLayout(Context context, Handler handler, int id) {
		super(context);
		mHandler = handler;
		mId = id;
	}

	public void initLayout() {
		CollageImageView img = (CollageImageView) findViewById(R.id.collage_image);
		img.setId(mId);
		img.resetMatrix(true);
		img.setScaleType(ImageView.ScaleType.MATRIX);
		img.setVisibility(VISIBLE);
		img.setMaxZoom(3f);
        img.setMatrixValue(true, Float.MIN_NORMAL,new PointF(Float.MIN_NORMAL,Float.MIN_NORMAL));
	}
	public void setLayout(float scale,PointF Matrix,float saveScaleValue) {
		CollageImageView img = (CollageImageView) findViewById(R.id.collage_image);
		img.setId(mId);
		img.resetMatrix(true);
		img.setScaleType(ImageView.ScaleType.MATRIX);
		img.setVisibility(VISIBLE);
		img.setMaxZoom(3f);
		img.setMatrixValue(false,scale , Matrix);
		img.setSaveScaleValue(saveScaleValue);
	}
}
