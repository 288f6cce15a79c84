/*
 * Plays short stamp animations on two image views looked up from the hosting activity, one for
 * favorite and one for flag. Each public start method builds a shared fade-in or fade-out
 * AnimatorSet on first use, points it at the chosen view with setTarget, starts it and makes the
 * view visible. Both sets are cached in fields and reused for both views. onConfigurationChanged
 * rereads the screen height and drops both sets, so the next start call rebuilds them. Each
 * animator that has an update listener calls onAnimationUpdate, which invalidates this view on
 * every frame.
 */
package com.teltario.ephoto.ui;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;

import com.teltario.ephoto.R;

public class StampAnimationView extends View implements ValueAnimator.AnimatorUpdateListener {

    private ImageView mFavoriteView, mFlagView;
    /**
     * Screen height in pixels, read from the default display; all the y positions in both
     * animations are derived from it.
     */
    private long mScreenHeight;
    private Context mContext;

    /**
     * The context must be an Activity, because it is cast both for the window manager and for
     * findViewById. The two image views are looked up in the activity's current layout, so that
     * layout must already be set or the fields end up null.
     */
    public StampAnimationView(Context context) {
        super(context);
        mContext = context;
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        mScreenHeight = dm.heightPixels;
        mFavoriteView = (ImageView)((Activity)context).findViewById(R.id.anim_favorite);
        mFlagView = (ImageView)((Activity)context).findViewById(R.id.anim_flag);
    }

    /**
     * Built once by fadeOutAnimation and shared by both stamp views; null means the next start
     * call rebuilds it.
     */
    AnimatorSet mFadeOutAnimation = null;

    // Moves the stamp down from the screen center, then up to an eighth of the
    // screen height while fading it out.
    private void fadeOutAnimation(View target) {
        if (mFadeOutAnimation == null) {
            // For a 1920-pixel screen and a 200-pixel favorite view, top is 860, bottom is 240 and
            // center is 1100. So y moves from 860 to 1100 in 100 ms, then from 1100 to 240 in 300
            // ms, while alpha falls over the same 400 ms. The favorite view's height is used for
            // both targets and is read only when the set is built.
            long translateTop = (mScreenHeight >> 1) - (mFavoriteView.getHeight() >> 1);
            long translateBottom = (mScreenHeight >> 3);
            long translateCenter = translateTop+translateBottom;

            ObjectAnimator translateYTop = ObjectAnimator.ofFloat(target,"y",translateTop,
                    translateCenter);
            translateYTop.setDuration(100);
            translateYTop.addUpdateListener(this);

            ObjectAnimator translateYBottom = ObjectAnimator.ofFloat(target,"y",translateCenter,
                    translateBottom);
            translateYBottom.setDuration(300);
            translateYBottom.addUpdateListener(this);

            ObjectAnimator scaleDownAlpha = ObjectAnimator.ofFloat(target, "alpha", 1.0f, 0.0f);
            scaleDownAlpha.setDuration(400);
            scaleDownAlpha.addUpdateListener(this);

            AnimatorSet translateAnimation = new AnimatorSet();
            translateAnimation.playSequentially(translateYTop,translateYBottom);

            mFadeOutAnimation = new AnimatorSet();
            mFadeOutAnimation.playTogether(translateAnimation,scaleDownAlpha);
        }
    }

    AnimatorSet mFadeInAnimation = null;

    // Centers the stamp and scales it up to double size, then scales it back
    // down while fading it out.
    private void fadeInAnimation(View item) {
        // The whole set is created only once; later calls ignore item and rely on the caller's
        // setTarget to retarget it.
        if (mFadeInAnimation == null) {
            long duration = 200;
            long centerTop = (mScreenHeight >> 1) - (mFavoriteView.getHeight() >> 1);

            // Start and end are equal, so this only pins y at the centered position for 10 ms; it
            // has no update listener.
            ObjectAnimator translateYAnimator = ObjectAnimator.ofFloat(item,
                    "y",centerTop,centerTop).setDuration(10);

            // With a single value, the animator starts from the view's current scale and reaches
            // 2.0 after 200 ms; the full set runs 400 ms.
            ObjectAnimator scaleUpAnimatorX = ObjectAnimator.ofFloat(item,"scaleX",2.0f);
            scaleUpAnimatorX.setDuration(duration);
            scaleUpAnimatorX.addUpdateListener(this);

            ObjectAnimator scaleUpAnimatorY = ObjectAnimator.ofFloat(item,"scaleY",2.0f);
            scaleUpAnimatorY.setDuration(duration);
            scaleUpAnimatorY.addUpdateListener(this);

            ObjectAnimator alphaUpAnimator = ObjectAnimator.ofFloat(item,"alpha",0.5f,1.0f);
            alphaUpAnimator.setDuration(duration);
            alphaUpAnimator.setInterpolator(new AccelerateInterpolator());
            alphaUpAnimator.addUpdateListener(this);

            AnimatorSet scaleUpAnimation = new AnimatorSet();
            scaleUpAnimation.playTogether(translateYAnimator,scaleUpAnimatorX,scaleUpAnimatorY,
                    alphaUpAnimator);

            ObjectAnimator scaleDownAnimatorX = ObjectAnimator.ofFloat(item,"scaleX",1.0f);
            scaleDownAnimatorX.setDuration(duration);
            scaleDownAnimatorX.setInterpolator(new AccelerateInterpolator());
            scaleDownAnimatorX.addUpdateListener(this);

            ObjectAnimator scaleDownAnimatorY = ObjectAnimator.ofFloat(item,"scaleY",1.0f);
            scaleDownAnimatorY.setDuration(duration);
            scaleDownAnimatorY.setInterpolator(new AccelerateInterpolator());
            scaleDownAnimatorY.addUpdateListener(this);

            ObjectAnimator alphaDownAnimator = ObjectAnimator.ofFloat(item,"alpha",1.0f,0.0f);
            alphaDownAnimator.setDuration(duration);
            alphaDownAnimator.setInterpolator(new AccelerateInterpolator());
            alphaDownAnimator.addUpdateListener(this);

            AnimatorSet scaleDownAnimation = new AnimatorSet();
            scaleDownAnimation.playTogether(scaleDownAnimatorX,scaleDownAnimatorY,alphaDownAnimator);

            mFadeInAnimation = new AnimatorSet();
            mFadeInAnimation.playSequentially(scaleUpAnimation,scaleDownAnimation);
        }
    }

    public void startFavoriteFadeIn(){
        fadeInAnimation(mFavoriteView);
        // setTarget is needed because the cached set may have been built for, or last aimed at,
        // the flag view.
        mFadeInAnimation.setTarget(mFavoriteView);
        mFadeInAnimation.start();
        mFavoriteView.setVisibility(VISIBLE);
    }

    public void startFlagFadeIn(){
        fadeInAnimation(mFlagView);
        mFadeInAnimation.setTarget(mFlagView);
        mFadeInAnimation.start();
        mFlagView.setVisibility(VISIBLE);
    }

    public void startFavoriteFadeOut(){
        fadeOutAnimation(mFavoriteView);
        mFadeOutAnimation.setTarget(mFavoriteView);
        mFadeOutAnimation.start();
        mFavoriteView.setVisibility(VISIBLE);
    }

    public void startFlagFadeOut(){
        fadeOutAnimation(mFlagView);
        mFadeOutAnimation.setTarget(mFlagView);
        mFadeOutAnimation.start();
        mFlagView.setVisibility(VISIBLE);
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        invalidate();
    }

    /**
     * Call this after the screen size changes; clearing both sets forces the next start call to
     * rebuild them from the new height.
     */
    public void onConfigurationChanged(){
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity)mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
        mScreenHeight = dm.heightPixels;
        mFadeInAnimation = null;
        mFadeOutAnimation = null;
    }
}
