/*
 * Plays short view animations on the one view given at construction: a slide back into place from
 * one of four sides, a grow or shrink to full size, and a combined move with a threefold zoom.
 * Each method builds a new animation and starts it on that view at once, so the view's current
 * animation is replaced.
 */
package com.teltario.simplecollage;

import android.content.Context;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

/**
 * View animation
 */
public class CollageAnimationHelper {
    private Context mContext;
    private View mView;
    public static final int ANIMATION_TOP = 10;
    public static final int ANIMATION_BOTTOM = 11;
    public static final int ANIMATION_LEFT = 12;
    public static final int ANIMATION_RIGHT = 13;
    private static final String TAG = "CollageAnimationHelper";

    public CollageAnimationHelper(Context context, View view) {
        mContext = context;
        mView = view;
    }

    /**
     * Starts the view half of moveX or moveY away on the side named by anim and springs it back to
     * its laid-out spot over 600 ms. For example, ANIMATION_TOP with moveY 200 starts 100 pixels
     * above, passes 0 briefly and settles at 0.
     */
    public void setTranslateAnimation(int anim, float x, float y,
            float moveX, float moveY) {
        TranslateAnimation animation = null;
        switch (anim) {
        case ANIMATION_TOP:
            animation = new TranslateAnimation(0.0f, 0.0f, -moveY / 2, 0.0f);
            break;
        case ANIMATION_BOTTOM:
            animation = new TranslateAnimation(0.0f, 0.0f, moveY / 2, 0.0f);
            break;
        case ANIMATION_LEFT:
            animation = new TranslateAnimation(-moveX / 2, 0.0f, 0.0f, 0.0f);
            break;
        case ANIMATION_RIGHT:
            animation = new TranslateAnimation(moveX / 2, 0.0f, 0.0f, 0.0f);
            break;
        // Any other anim value gives a zero-length move, so the view stays still for the 600 ms.
        default:
            animation = new TranslateAnimation(0.0f, 0.0f, 0.0f, 0.0f);
        }
        animation.setInterpolator(new OvershootInterpolator());
        animation.setDuration(600);
        mView.startAnimation(animation);
    }

    /**
     * Scales the view on both axes from toX of its size to full size about its centre over 300 ms.
     * For example, 0.5 starts at half size, and a value above 1 makes the view shrink down to
     * size.
     */
    public void setScaleAnimation(float toX) {
        ScaleAnimation animation = new ScaleAnimation(toX, 1f, toX, 1f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        animation.setDuration(300);
        animation.setInterpolator(new OvershootInterpolator());
        mView.startAnimation(animation);
    }

    /**
     * Moves the view from (fromTx, fromTy) to (toTx, toTy) while zooming it from 1x to 3x about
     * its centre. Both parts speed up as they go and run together for 300 ms.
     */
    public void setAnimation(float fromTx, float toTx, float fromTy, float toTy) {
        AnimationSet animation = new AnimationSet(true);
        TranslateAnimation translate = new TranslateAnimation(fromTx, toTx,
                fromTy, toTy);
        translate.setInterpolator(new AccelerateInterpolator());
        translate.setDuration(300);
        animation.addAnimation(translate);
        ScaleAnimation scale = new ScaleAnimation(1f, 3f, 1f, 3f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        scale.setInterpolator(new AccelerateInterpolator());
        scale.setDuration(300);
        animation.addAnimation(scale);
        mView.startAnimation(animation);
    }
}
