/*
 * Draws a fixed-size GL button from either a bitmap or a resource texture, with an optional text
 * label on top, and reports taps to a Listener. The constructor that is used fixes the draw mode
 * and lays the view out at its position. onTouch passes each event to a GestureDetector and swaps
 * the image between pressed and normal versions according to the button type. The detector's
 * single-tap callback then notifies the Listener. An owner can swap the image and type through
 * updateButton between touches, and freeTextures recycles the current resource texture.
 */
package com.teltario.ephoto.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Color;
import android.telephony.TelephonyManager;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.MotionEvent;

import com.teltario.ephoto.R;
import com.teltario.ephoto.app.AbstractEPhotoActivity;

public class FaceFunctionButtonView extends GLView {
	private final GestureDetector mGestureDetector;
	private Listener mListener;
	private BitmapTexture mBitmapTexture;
	private ResourceTexture mResourceTexture;
	private AbstractEPhotoActivity mActivity;
	/**
	 * Set once by the constructor, BITMAPMODE for the bitmap form and RESOURCETEXTUREMODE for the
	 * resource form, and never changed afterwards, so render only ever draws the texture kind that
	 * constructor supplied.
	 */
	private int DRAWMODE = 0;
	private final int BITMAPMODE = 0;
	private final int RESOURCETEXTUREMODE = 1;
	private StringTexture mStringTexture;
	private int mStringTopMargin = 0;
	private int mStringLeftMargin = 0;
	private int px = 0;
	private int py = 0;
	private int mWidth = 0;
	private int mHeight = 0;
	/**
	 * Stays -1 for buttons built from a bitmap, so onTouch treats them like FAKE_BAR_BUTTON; the
	 * values 0 to 3 pick which pressed and normal drawables onTouch loads.
	 */
	private int BUTTON_TYPE = -1;
	public static final int FAKE_BAR_BUTTON = -1;
	private final int PHONE = 0;
	private final int MESSAGE = 1;
	private final int MAIL = 2;
	private final int SETTING = 3;

	public interface Listener {
		public void onSingleTapUp();
	}

	public static class SimpleListener implements Listener {
		@Override
		public void onSingleTapUp() {
		}

	}

	/**
	 * The bounds run from (px, py) to (px + width, py + height); for example 10, 20, 80, 40 covers
	 * x 10..90 and y 20..60. The label starts as an empty white string of size 30 until setString
	 * replaces it.
	 */
	public FaceFunctionButtonView(AbstractEPhotoActivity mActivity, Bitmap bitmap,
			int px, int py, int mWidth, int mHeight) {
		DRAWMODE = BITMAPMODE;
		this.px = px;
		this.py = py;
		this.mWidth = mWidth;
		this.mHeight = mHeight;
		layout(px, py, this.mWidth + px, this.mHeight + py);
		this.mActivity = mActivity;
		mGestureDetector = new GestureDetector(mActivity
				.getAndroidContext(), new MyGestureListener());
		mBitmapTexture = new BitmapTexture(bitmap);
		mStringTexture = StringTexture.newInstance("", 30, Color.WHITE);

	}

	public FaceFunctionButtonView(
			AbstractEPhotoActivity mActivity,
			ResourceTexture mResourceTexture, int px, int py, int mWidth,
			int mHeight, int BUTTON_TYPE) {
		DRAWMODE = RESOURCETEXTUREMODE;
		this.px = px;
		this.py = py;
		this.mWidth = mWidth;
		this.mHeight = mHeight;
		layout(px, py, this.mWidth + px, this.mHeight + py);
		this.mActivity = mActivity;
		mGestureDetector = new GestureDetector(mActivity
				.getAndroidContext(), new MyGestureListener());
		this.mResourceTexture = mResourceTexture;

		mStringTexture = StringTexture.newInstance("", 30, Color.WHITE);
		this.BUTTON_TYPE = BUTTON_TYPE;

	}

	/**
	 * Moves the button to a new top-left corner while keeping the size given to the constructor.
	 */
	public void relayout(int px, int py) {
		layout(px, py, this.mWidth + px, this.mHeight + py);
	}

	/**
	 * Returns true for any SIM state value above SIM_STATE_UNKNOWN, and picks which drawable set
	 * the mail and setting buttons use on touch.
	 */
	private boolean haveSIMSlot() {
		TelephonyManager tm = (TelephonyManager) mActivity
				.getAndroidContext().getSystemService(
						Context.TELEPHONY_SERVICE);
		if (tm.getSimState() > TelephonyManager.SIM_STATE_UNKNOWN) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	protected boolean onTouch(MotionEvent event) {
		// The detector receives every event before the image swap, so a down followed by an up can
		// still be recognised as a single tap.
		mGestureDetector.onTouchEvent(event);
		// Down and move show the pressed image; every other action, including up and cancel, falls
		// to the else branch and restores the normal image.
		if (event.getAction() == MotionEvent.ACTION_DOWN
				|| event.getAction() == MotionEvent.ACTION_MOVE) {
			if (BUTTON_TYPE == PHONE) {
				mResourceTexture = new ResourceTexture(
						mActivity.getAndroidContext(),
						R.drawable.activity_phone_click);
			} else if (BUTTON_TYPE == MESSAGE) {
				mResourceTexture = new ResourceTexture(
						mActivity.getAndroidContext(),
						R.drawable.activity_msg_click);
			} else if (BUTTON_TYPE == MAIL) {
				if (haveSIMSlot()) {
					mResourceTexture = new ResourceTexture(
							mActivity.getAndroidContext(),
							R.drawable.activity_email_click);
				} else {
					mResourceTexture = new ResourceTexture(
							mActivity.getAndroidContext(),
							R.drawable.asus_people_email_click_x);
				}
			} else if (BUTTON_TYPE == SETTING) {
				if (haveSIMSlot()) {
					mResourceTexture = new ResourceTexture(
							mActivity.getAndroidContext(),
							R.drawable.activity_setting_click);
				} else {
					mResourceTexture = new ResourceTexture(
							mActivity.getAndroidContext(),
							R.drawable.asus_people_setting_click_x);
				}
			} else if (BUTTON_TYPE == FAKE_BAR_BUTTON) {
				int[] colors = { 0xff000000 };
				Bitmap temp = Bitmap.createBitmap(colors, 1, 1,
						Config.ARGB_8888);
				mBitmapTexture = new BitmapTexture(temp);
			}
			invalidate();
		} else {
			if (BUTTON_TYPE == PHONE) {
				mResourceTexture = new ResourceTexture(
						mActivity.getAndroidContext(),
						R.drawable.activity_phone);
			} else if (BUTTON_TYPE == MESSAGE) {
				mResourceTexture = new ResourceTexture(
						mActivity.getAndroidContext(),
						R.drawable.activity_msg);
			} else if (BUTTON_TYPE == MAIL) {
				if (haveSIMSlot()) {
					mResourceTexture = new ResourceTexture(
							mActivity.getAndroidContext(),
							R.drawable.activity_email);
				} else {
					mResourceTexture = new ResourceTexture(
							mActivity.getAndroidContext(),
							R.drawable.asus_people_email_x);
				}

			} else if (BUTTON_TYPE == SETTING) {
				if (haveSIMSlot()) {
					mResourceTexture = new ResourceTexture(
							mActivity.getAndroidContext(),
							R.drawable.activity_setting);
				} else {
					mResourceTexture = new ResourceTexture(
							mActivity.getAndroidContext(),
							R.drawable.asus_people_setting_x);
				}
			} else if (BUTTON_TYPE == FAKE_BAR_BUTTON) {
				int[] colors = { 0xff000000 };
				Bitmap temp = Bitmap.createBitmap(colors, 1, 1,
						Config.ARGB_8888);
				mBitmapTexture = new BitmapTexture(temp);
			}
			invalidate();
		}
		// Returning true for every action makes this view claim the whole gesture, so the later
		// move and up events come here.
		return true;
	}

	@Override
	protected void render(GLCanvas canvas) {
		// The background is stretched to the full button size, the label is drawn at its own
		// measured size offset by the margins, and child views are drawn last on top.
		if (DRAWMODE == BITMAPMODE) {
			canvas.drawTexture(mBitmapTexture, 0, 0, mWidth, mHeight);
		} else if (DRAWMODE == RESOURCETEXTUREMODE) {
			mResourceTexture.draw(canvas, 0, 0, mWidth, mHeight);
		}
		canvas.drawTexture(mStringTexture, mStringLeftMargin, mStringTopMargin,
				mStringTexture.getWidth(), mStringTexture.getHeight());
		super.render(canvas);

	}

	private class MyGestureListener implements OnGestureListener {

		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {

		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {

		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			// The listener is optional; the button redraws only when one is set, and the tap is
			// reported as not consumed.
			if (mListener != null) {
				mListener.onSingleTapUp();
				invalidate();
			}
			return false;
		}

	}

	/**
	 * Takes effect at the next render or touch, since nothing here invalidates; the type decides
	 * which pressed and normal images onTouch loads from now on.
	 */
	public void updateButton(ResourceTexture mResourceTexture, int type) {
		this.mResourceTexture = mResourceTexture;
		this.BUTTON_TYPE = type;
	}

	/**
	 * Top and left are offsets from the button's top-left corner; a new StringTexture is built on
	 * every call.
	 */
	public void setString(String string, int top, int left, float size,
			int color) {
		mStringLeftMargin = left;
		mStringTopMargin = top;
		mStringTexture = StringTexture.newInstance(string, size, color);
	}

	public void setListenser(Listener mListener) {
		this.mListener = mListener;
	}

	/**
	 * Only the resource texture is recycled; the bitmap and label textures are left as they are.
	 */
	public void freeTextures() {
		if (mResourceTexture != null) {
			mResourceTexture.recycle();
		}
	}
}
