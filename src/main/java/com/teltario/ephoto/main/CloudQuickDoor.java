/*
 * A slide-out panel that rests off the left edge with only its handle showing, moved by touching
 * that handle. Dragging sets the panel's X directly, clamped between minus the main panel's width
 * (closed) and 0 (open). On release, a short touch toggles the state and a drag snaps to the
 * nearer side, then startAnimation slides the panel there. status is set before each animation,
 * and the animation's end callback reads it to fix the final X and the handle icon. The listener
 * is notified on every touch down that begins while the door is closed.
 */
package com.teltario.ephoto.main;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.teltario.ephoto.R;

public class CloudQuickDoor extends RelativeLayout{

	public interface Listener{
		void onCloudQuickDoorOpen();
	}
	
	private static final int STATUS_CLOSE = 0;
	private static final int STATUS_OPEN = 1;
	/**
	 * A touch whose down and up are less than this many milliseconds apart counts as a tap.
	 */
	private static final int CLICK_TIME = 300;
	private static final int ANIMATION_DURATION = 300;
	private static final float INTERPOLATOR_FACTOR = 0.1f;
	private int status = STATUS_CLOSE;
	private Long mTimeMillis;
	private Context mContext;

	private View mView;
	private View mMain;
	private ImageView mHandlView;
	private Listener mListener;
	private int mPadding;
	
	public CloudQuickDoor(Context context,AttributeSet attr) {
		super(context, attr);
		LayoutInflater inflater = LayoutInflater.from(context);
		mContext = context;
		mView = inflater.inflate(R.layout.asus_main_quickdoor_cloud, null);
		mMain = mView.findViewById(R.id.main_quickdoor_cloud_main);
		mHandlView = (ImageView) mView.findViewById(R.id.main_quickdoor_cloud_handle);
		mHandlView.setOnTouchListener(cloudQuickDoorOnTouchListener);
		mView.setX(-mMain.getWidth());
		mPadding = mContext.getResources().getDimensionPixelSize(R.dimen.main_quickdoor_cloud_touch_padding);
		addView(mView);
	}
	
	public void setListener(Listener listener){
		this.mListener = listener;
	}
	
	/**
	 * Closes the door without animation, taking the closed offset from a dimension resource rather
	 * than from the measured panel width.
	 */
	public void resetX(){
		status = STATUS_CLOSE;
		mPadding = mContext.getResources().getDimensionPixelSize(R.dimen.main_quickdoor_cloud_touch_padding);
		mView.setX(-mContext.getResources().getDimensionPixelSize(R.dimen.main_quickdoor_main_width_di));
		mHandlView.setImageResource(R.drawable.asus_home_arrow_open_normal);
	}

	/**
	 * Keeps the panel between fully hidden (minus the main area's width) and fully shown (0).
	 */
	private void setViewPosition(float x) {
		if (x > 0) {
			x = 0;
		} else if (x < -mMain.getWidth()) {
			x = -mMain.getWidth();
		}
		mView.setX(x);
	}

	public void startAnimation() {
		float PADDING_X;
		if (status == STATUS_CLOSE) {
			// TranslateAnimation moves relative to the current X, so the delta is the target minus
			// the current X. Example: with a main width of 400 and X at -100, the delta is -300
			// when closing and 100 when opening.
			PADDING_X = -mMain.getWidth() - mView.getX();
		} else {
			PADDING_X = -mView.getX();
		}
		TranslateAnimation mAnimation = new TranslateAnimation(0, PADDING_X, 0, 0) {
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				super.applyTransformation(interpolatedTime, t);
				if (status == STATUS_OPEN) {
					mView.invalidate();
				}
			}
		};
		mAnimation.setDuration(ANIMATION_DURATION);
		mAnimation.setAnimationListener(listener);
		mAnimation.setFillEnabled(true);
		// Fill-after holds the end position until onAnimationEnd clears the animation and moves
		// the real X there, because a view animation does not change the view's actual position.
		mAnimation.setFillAfter(true);
		AccelerateInterpolator interpolator = new AccelerateInterpolator(
				INTERPOLATOR_FACTOR);
		mAnimation.setInterpolator(interpolator);
		mView.startAnimation(mAnimation);
	}
	
	/**
	 * The target state is set first because startAnimation chooses its direction from status.
	 */
	public void closeQuickdoor() {
		status = STATUS_CLOSE;
		startAnimation();
	}
	
	private Animation.AnimationListener listener = new Animation.AnimationListener() {
		
		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// Gives touch interception back to the parent, which the touch down had blocked for
			// the drag.
			mView.getParent().requestDisallowInterceptTouchEvent(false);
			mView.clearAnimation();
			if (status == STATUS_OPEN) {
				mView.setX(0);
				mHandlView.setImageResource(R.drawable.asus_home_arrow_close_normal);
			} else if (status == STATUS_CLOSE) {
				mView.setX(-mMain.getWidth());
				mHandlView.setImageResource(R.drawable.asus_home_arrow_open_normal);
			}
		}
	};
	
	private View.OnTouchListener cloudQuickDoorOnTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				mTimeMillis = System.currentTimeMillis();
				if (status == STATUS_OPEN) {
					mHandlView.setImageResource(R.drawable.asus_home_arrow_close_click);
				} else {
					// The listener fires on touch down while closed, before it is known whether
					// the touch will actually open the door.
					mListener.onCloudQuickDoorOpen();
					mHandlView.setImageResource(R.drawable.asus_home_arrow_open_click);
				}
				// Stops ancestors from taking over the gesture while the handle is being dragged.
				mView.getParent().requestDisallowInterceptTouchEvent(true);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				// A short touch toggles; a drag snaps to the nearer side.
				if (System.currentTimeMillis() - mTimeMillis < CLICK_TIME) {
					if (status == STATUS_OPEN) {
						status = STATUS_CLOSE;
						mHandlView.setImageResource(R.drawable.asus_home_arrow_open_normal);
					} else {
						status = STATUS_OPEN;
					}
				} else {
					// The threshold is half of the whole view's width. Example: for a view 460
					// wide, a release at X -100 is above -230, so the door opens.
					if (mView.getX() > -mView.getWidth()/2) {
						status = STATUS_OPEN;
					} else {
						status = STATUS_CLOSE;
					}
				}
				startAnimation();
			} else {
				// X is chosen so that X plus the main width plus half the handle width equals the
				// finger's raw X minus mPadding, and the result is then clamped.
				setViewPosition(event.getRawX()
						- (mMain.getWidth()+mHandlView.getWidth()/2) - mPadding);
			}
			// Consuming every event, starting with the down, keeps the move and up events coming
			// to this listener.
			return true;
		}
	};
}
