/*
 * Left-edge slide-out panel driven by a handle image. Dragging the handle moves the panel between
 * minus the main area's width (closed) and 0 (open). On release, a short tap toggles the state,
 * and a longer drag settles on whichever side of the midpoint the panel is on. startAnimation then
 * slides the panel toward the target for the current status, and the end listener snaps it to its
 * final X and swaps the handle artwork. The touch handler, the animation and the end listener all
 * read the status field, so it must be set before startAnimation runs.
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

public class LocalQuickDoor extends RelativeLayout {
    private static final int ANIMATION_DURATION = 300;
    private static final float INTERPOLATOR_FACTOR = 0.1f;
    private static final int CLICK_TIME = 300;
    /**
     * Time of the last ACTION_DOWN; on ACTION_UP it is used to tell a tap from a drag.
     */
    private Long mTimeMillis;

    private static final int STATUS_CLOSE = 0;
    private static final int STATUS_OPEN = 1;
    // Quick door starts closed
    private int status = STATUS_CLOSE;

    private View mView;
    private ImageView mHandlView;
    private View mMain;
    private Context mContext;

    private Listener mListener;

    /**
     * Called on touch-down while the door is closed, with no null check, so setListener must be
     * called before the handle can be touched.
     */
    public interface Listener {
        void onLocalQuickDoorOpen();
    }

    public LocalQuickDoor(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        LayoutInflater inflate = LayoutInflater.from(context);
        mView = inflate.inflate(R.layout.asus_main_quickdoor_local, null);
        mHandlView = (ImageView) mView
                .findViewById(R.id.main_quickdoor_local_handle);
        mMain = mView.findViewById(R.id.main_quickdoor_local_main);
        mHandlView.setOnTouchListener(localQuickDoorOnTouchListener);

        // The main area's measured width is 0 before layout, so resetX uses a dimension resource
        // to get the closed offset without waiting for layout.
        mView.setX(-mMain.getWidth());

        addView(mView);

    }

    public void setListener(Listener listener) {
        this.mListener = listener;
    }

    /**
     * Puts the panel in the closed position at once, with no animation, and shows the open arrow.
     */
    public void resetX() {
        status = STATUS_CLOSE;
        mView.setX(-mContext
                .getResources()
                .getDimensionPixelSize(R.dimen.main_quickdoor_main_width_di));
        mHandlView.setImageResource(R.drawable.asus_home_arrow_open_normal);
    }

    /**
     * Clamps x to the range from minus the main width to 0. For example, with a width of 300, -450
     * becomes -300 and 20 becomes 0.
     */
    private void setViewPosition(float x) {
        if (x > 0) {
            x = 0;
        } else if (x < -mMain.getWidth()) {
            x = -mMain.getWidth();
        }
        mView.setX(x);
    }

    /**
     * The translation is a delta from the current X to the target for the current status: closed
     * targets minus the main width, and open targets 0. For example, with width 300 and X at -100,
     * closing moves by -200 and opening by +100. Fill-after holds the last frame until
     * onAnimationEnd sets the real X.
     */
    public void startAnimation() {
        float PADDING_X = 0;
        if (status == STATUS_CLOSE) {
            PADDING_X = -mMain.getWidth() - mView.getX();
        } else {
            PADDING_X = -mView.getX();
        }
        Animation anim = new TranslateAnimation(0, PADDING_X, 0, 0) {
            protected void applyTransformation(float interpolatedTime,
                    Transformation t) {
                super.applyTransformation(interpolatedTime, t);
                // While opening, the view is redrawn on every animation frame.
                if (status == STATUS_OPEN) {
                    mView.invalidate();
                }
            }
        };
        anim.setDuration(ANIMATION_DURATION);
        anim.setAnimationListener(listener);
        anim.setFillEnabled(true);
        anim.setFillAfter(true);
        AccelerateInterpolator interpolator = new AccelerateInterpolator(
                INTERPOLATOR_FACTOR);
        anim.setInterpolator(interpolator);
        mView.startAnimation(anim);
    }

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
            // Clearing the animation removes its translation, so X must be set to the final value
            // here or the panel would jump back to where the drag left it. Parent interception of
            // touches is released again here.
            mView.clearAnimation();
            mView.getParent().requestDisallowInterceptTouchEvent(false);
            if (status == STATUS_OPEN) {
                mView.setX(0);
                mHandlView
                        .setImageResource(R.drawable.asus_home_arrow_close_normal);
            } else if (status == STATUS_CLOSE) {
                mView.setX(-mMain.getWidth());
                mHandlView
                        .setImageResource(R.drawable.asus_home_arrow_open_normal);
            }
        }
    };

    private OnTouchListener localQuickDoorOnTouchListener = new OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                mTimeMillis = System.currentTimeMillis();
                if (status == STATUS_OPEN) {
                    mHandlView
                            .setImageResource(R.drawable.asus_home_arrow_close_click);
                } else {
                    mListener.onLocalQuickDoorOpen();
                    mHandlView
                            .setImageResource(R.drawable.asus_home_arrow_open_click);
                }

                // keep the parent from intercepting the drag
                mView.getParent().requestDisallowInterceptTouchEvent(true);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                // A release within CLICK_TIME ms of the down counts as a tap and toggles the
                // status. When opening, the handle image set on touch-down stays until the
                // animation ends.
                if (System.currentTimeMillis() - mTimeMillis < CLICK_TIME) {
                    if (status == STATUS_OPEN) {
                        status = STATUS_CLOSE;
                        mHandlView
                                .setImageResource(R.drawable.asus_home_arrow_open_normal);
                    } else {
                        status = STATUS_OPEN;

                    }
                } else {
                    // After a drag, the panel opens if its X is greater than minus half its own
                    // width. For example, a width of 340 gives a threshold of -170, so X -100
                    // opens and X -200 closes.
                    if (mView.getX() > -mView.getWidth() / 2) {
                        status = STATUS_OPEN;
                    } else {
                        status = STATUS_CLOSE;
                    }
                }
                startAnimation();
            } else {
                // Puts the handle's centre under the finger. For example, main width 300, handle
                // width 40 and raw X 200 give X -120, which is then clamped.
                setViewPosition(event.getRawX()
                        - (mMain.getWidth() + mHandlView.getWidth() / 2));
            }
            return true;
        }
    };
}
