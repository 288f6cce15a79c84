/*
 * Draws a map pin in three layers: a shared background image, the wrapped thumbnail drawable
 * offset inside it, and the group count as text below the thumbnail. The paint, the background
 * drawables and their paddings are static and shared by every instance. A constructor rebuilds
 * them when it sees a screen density different from the last one, which is kept in mDpi. The pin's
 * intrinsic size is the background's, while opacity, alpha and the color filter are passed through
 * to the wrapped drawable.
 */
package com.teltario.ephoto.place.CNfragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;

import com.teltario.ephoto.R;
import com.teltario.ephoto.common.Typefaces;

public class ImageItemGroupDrawable extends Drawable {

	private static TextPaint mPaint = null;
	private static Drawable mBackground = null;
	private static Drawable mCircle = null;
	
	private static float mBackgroundPadding;
	private static float mBackgroundPadding_x;
	private static float mCirclePadding;
	private static float mCirclePadding_y;
	private static int mDpi = 0;

	/**
	 * Counts above 99 are shown as "99+": for example, 150 gives "99+", while 99 gives "99".
	 */
	private String mGroupCountString;
	private float mGroupCountStringLeftPadding;
	private float mGroupCountStringTopPadding;
	private Drawable mDrawable;

	public ImageItemGroupDrawable(Context context, Bitmap bitmap, int count) {
		// The bitmap is wrapped with the context's resources so that its density is matched
		// against the screen density.
		this(context, new BitmapDrawable(context.getResources(), bitmap), count);
	}

	public ImageItemGroupDrawable(Context context, Drawable drawable, int count) {
		mDrawable = drawable;
		// A drawable with zero-width bounds would draw nothing, so it takes its intrinsic size;
		// bounds the caller has already set are kept.
		if( mDrawable.getBounds().width() == 0 ) {
			mDrawable.setBounds(0, 0, mDrawable.getIntrinsicWidth(), mDrawable.getIntrinsicHeight());
		}
		mGroupCountString = String.valueOf(count);
		if(count > 99) {
			mGroupCountString = "99+";
		}
		
		int currentDpi = context.getResources().getDisplayMetrics().densityDpi;
		
		// Shared resources depend on the screen density, reload them when it changes
		if( mDpi == 0 || mDpi != currentDpi ) {
			mDpi = currentDpi;
			mPaint = null;
			mBackground = null;
			mCircle = null;
		}
		// Each shared resource is built only when null, so after the first instance at a given
		// density later constructors reuse it.
		if (mPaint == null) {
			mPaint = new TextPaint();
			mPaint.setColor(Color.BLACK);
			mPaint.setTextSize(context.getResources().getDimension(R.dimen.mapImageOverlayFontSize));
			mPaint.setAntiAlias(true);
			mPaint.setFakeBoldText(true);
			mPaint.setTypeface(Typefaces.get(context, "fonts/Roboto-Medium.ttf"));
		}

		if (mBackground == null) {
			mBackground = context.getResources().getDrawable(R.drawable.pin_bg);
			mBackground.setBounds(0, 0, mBackground.getIntrinsicWidth(), mBackground.getIntrinsicHeight());
			mBackgroundPadding = context.getResources().getDimension(R.dimen.mapImageBackgroundPadding);
			mBackgroundPadding_x = context.getResources().getDimension(R.dimen.mapImageBackgroundPadding_x);

		}

		if (mCircle == null) {
			mCircle = context.getResources().getDrawable(R.drawable.pin_count);
			mCircle.setBounds(0, 0, mCircle.getIntrinsicWidth(), mCircle.getIntrinsicHeight());
			mCirclePadding = context.getResources().getDimension(R.dimen.mapImageCirclePadding);
			mCirclePadding_y = context.getResources().getDimension(R.dimen.mapImageCirclePadding_y);

		}

		// The text height is measured with the shared paint, so it follows the current density's
		// font size.
		Rect textBounds = new Rect();
		mPaint.getTextBounds(mGroupCountString, 0, mGroupCountString.length(), textBounds);

		mGroupCountStringLeftPadding = mBackgroundPadding_x;
		// The baseline is placed one and a half text heights below the thumbnail's intrinsic
		// height, measured from the pin's top; for example, a 60 px thumbnail with 10 px text
		// gives y = 75. The x offset equals the thumbnail's horizontal padding.
		mGroupCountStringTopPadding = mDrawable.getIntrinsicHeight()  + textBounds.height()* 1.5f;
	}

	/**
	 * Everything is drawn relative to the top-left of the bounds. The outer save/restore undoes
	 * that translation, and the inner pairs keep the thumbnail's offset from moving the text.
	 */
	@Override
	public void draw(Canvas canvas) {
		canvas.save();
		Rect bounds = getBounds();
		canvas.translate(bounds.left, bounds.top);
		
		canvas.save();
		mBackground.draw(canvas);
		canvas.translate(mBackgroundPadding_x, mBackgroundPadding);
		if (mDrawable != null) {
			
			mDrawable.draw(canvas);
		}
		canvas.restore();
		
		canvas.save();
		canvas.translate(mGroupCountStringLeftPadding,  mGroupCountStringTopPadding);
		// Drawing at y = 0 puts the text baseline on the translated point.
		canvas.drawText(mGroupCountString, 0, 0, mPaint);
		canvas.restore();
		canvas.restore();

	}

	@Override
	public int getOpacity() {
		return mDrawable.getOpacity();
	}

	@Override
	public void setAlpha(int alpha) {
		mDrawable.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		mDrawable.setColorFilter(cf);
	}

	@Override
	public int getIntrinsicHeight() {
		return mBackground.getIntrinsicHeight();
	}

	@Override
	public int getIntrinsicWidth() {
		return mBackground.getIntrinsicWidth();
	}

}
