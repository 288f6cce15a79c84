/*
 * Runs short entrance animations on the one view given at construction: a slide in from one of
 * four sides, or a grow or shrink from the view's centre. Both use an overshoot interpolator, so
 * the view briefly passes its resting place before settling. Each call builds a new animation and
 * starts it on the view at once.
 */
package com.teltario.ephoto.collage;

import android.content.Context;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

public class CollageAnimationHelper {

    private Context mContext;
    private View mView;

    public CollageAnimationHelper(Context context, View view) {
        mContext = context;
        mView = view;
    }

    /**
     * Codes 10 and 11 move on Y and codes 12 and 13 move on X. Any other code gives a
     * zero-distance translate that still runs for 600 ms. The x and y arguments are not read.
     * Example: code 10 with positionY 400 starts the view at -200 on Y and ends it at 0.
     */
    public void setTranslateAnimation(int anim, float x, float y, float positionX, float positionY) {
        TranslateAnimation translateAnimation;

        // start half the distance away in the given direction and slide back into place
        switch (anim) {
        case 10:
            translateAnimation = new TranslateAnimation(0f, 0f, -positionY/2, 0f);
            break;
        case 11:
            translateAnimation = new TranslateAnimation(0f, 0f, positionY/2, 0f);
            break;
        case 12:
            translateAnimation = new TranslateAnimation(-positionX/2, 0f, 0f, 0f);
            break;
        case 13:
            translateAnimation = new TranslateAnimation(positionX/2, 0f, 0f, 0f);
            break;
        default:
            translateAnimation = new TranslateAnimation(0f, 0f, 0f, 0f);
            break;
        }

        translateAnimation.setInterpolator(new OvershootInterpolator());
        translateAnimation.setDuration(600);
        mView.startAnimation(translateAnimation);
    }

    /**
     * The scale is the starting factor and the view ends at full size, pivoting on its own centre.
     * For example, 0.5 starts the view at half size and grows it to full over 300 ms.
     */
    public void setScaleAnimation(float scale) {
        ScaleAnimation scaleAnim;
        scaleAnim = new ScaleAnimation(scale, 1.0f, scale, 1.0f, ScaleAnimation.RELATIVE_TO_SELF,
                0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        scaleAnim.setDuration(300);
        scaleAnim.setInterpolator(new OvershootInterpolator());
        mView.startAnimation(scaleAnim);
    }
}
