/*
 * A menu row drawn through GLCanvas. It stretches a nine-patch background to mWidth by mHeight and
 * draws a text texture at leftMargin and topMargin. Taps and long presses go through a
 * GestureDetector to an optional Listener. After the constructor, the setters can re-lay the row
 * out with a new top or size; each one calls layout(0, top, width, top + height).
 */
package com.teltario.ephoto.ui;

import android.graphics.Bitmap;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.teltario.ephoto.R;
import com.teltario.ephoto.app.AbstractEPhotoActivity;

public class MenuButtonView extends GLView {

	private StringTexture mStringTexture;
	NinePatchTexture mBackgroundTexture;
	final private GestureDetector mGestureDetector;

	private int mWidth, mHeight, mTop;

	private int topMargin;
	private int leftMargin;
	private int listHeight;
	private Listener mListener;

	BitmapTexture mTexture;

	public MenuButtonView(AbstractEPhotoActivity activity, StringTexture stringTexture, int background, int top, int menuitemwidth,
			int menuitemheight) {
		mHeight = menuitemheight;
		mWidth = menuitemwidth;
		leftMargin = activity.getResources().getDimensionPixelSize(R.dimen.word_left_margin);

		// listHeight is the band at the bottom of the row where the text is centred. For example,
		// with a row height of 60, a listHeight of 48 and text 20 high, topMargin is 12 + 14 = 26.
		listHeight = activity.getResources().getDimensionPixelOffset(R.dimen.menu_list_height);
		//padding top
		topMargin = mHeight - listHeight + (listHeight - stringTexture.getHeight()) / 2;
		mBackgroundTexture = new NinePatchTexture(activity.getAndroidContext(), background);
		mStringTexture = stringTexture;
		mGestureDetector = new GestureDetector(activity.getAndroidContext(),
				new MyGestureListener());
		mTop = top;
		layout(0, top, mWidth, mHeight + top);
	}

	/**
	 * Here topMargin leaves out the mHeight - listHeight offset, so the text is centred within the
	 * first listHeight pixels of the row.
	 */
	public void setMenuButtonView(StringTexture stringTexture, Bitmap buttonClippedBitmap, int top, int width, int height){
		//padding top
		topMargin = (listHeight - stringTexture.getHeight()) / 2;
		mStringTexture = stringTexture;
		mTexture = new BitmapTexture(buttonClippedBitmap);
		mWidth = width;
		mHeight = height;
		mTop = top;
		layout(0, mTop, mWidth, mTop + mHeight);
	}

	public void setListener(Listener listener) {
		mListener = listener;
	}

	public void setWidth(int width) {
		mWidth = width;
		layout(0, mTop, width, mTop + mHeight);
	}

	@Override
	protected void render(GLCanvas canvas) {
		// The background goes first so the text lands on top of it, and child views render after
		// both.
		mBackgroundTexture.draw(canvas, 0, 0, mWidth, mHeight);
		canvas.drawTexture(mStringTexture, leftMargin, topMargin,
				mStringTexture.getWidth(), mStringTexture.getHeight());
		super.render(canvas);
	}

	@Override
	protected boolean onTouch(MotionEvent event) {
		// Every event is consumed, so the detector also sees the up event that it needs to report
		// a tap.
		mGestureDetector.onTouchEvent(event);
		return true;
	}

	/**
	 * There is no invalidate here, so the new text appears at the next redraw.
	 */
	public void changeStringTexture(StringTexture title) {
		mStringTexture = title;
	}

	private class MyGestureListener implements GestureDetector.OnGestureListener {
		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			if (mListener != null) {
				mListener.onSingleTapUp();
				// The redraw happens only when there is a listener, so any texture change the
				// listener made becomes visible.
				invalidate();
			}
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			if (mListener != null) {
				mListener.onLongPress();
			}
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			return false;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {
		}
	}

	public interface Listener {
		public void onSingleTapUp();

		public void onLongPress();
	}

	/**
	 * Override only the callback you need.
	 */
	public static class SimpleListener implements Listener {
		@Override
		public void onSingleTapUp() {
		}

		@Override
		public void onLongPress() {
		}
	}

	/**
	 * The background and text are kept; only the size and position change.
	 */
	public void setDividerView(int top, int menuitemwidth, int dividerHeight) {
		mWidth = menuitemwidth;
		mHeight = dividerHeight;
		mTop = top;
		layout(0, mTop, mWidth, mTop + mHeight);
	}

	public void setBackgroundResource(AbstractEPhotoActivity activity, int background,
			int mListItemHeight) {
		// mWidth and mTop stay as they are, and invalidate redraws the row with the new texture.
		mBackgroundTexture = new NinePatchTexture(activity.getAndroidContext(), background);
		mHeight = mListItemHeight;
		layout(0, mTop, mWidth, mTop + mHeight);
		invalidate();
	}

}
