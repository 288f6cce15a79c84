/*
 * Plays short one-shot animations on the single view passed to the constructor. One slides the
 * view back to rest from an offset chosen by a type code, and the other scales it back to full
 * size with an overshoot. Each call builds a new animation and starts it on that view at once,
 * which replaces any animation already running there.
 */
package com.teltario.ephoto.stamp;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

public class StampAnimationHelper {
    private View mView;
    private Context mContext;

    public StampAnimationHelper(Context context, View view) {
        mContext = context;
        mView = view;
    }

    /**
     * The type code sets where the view starts, and it always ends at zero offset. 10 and 11 start
     * at -ty/2 and ty/2 vertically, 12 and 13 at -tx/2 and tx/2 horizontally, and 14 and 15 at tx
     * and -tx. Any other code does not move the view. For example, type 12 with tx = -40 starts 20
     * px to the right and slides back.
     */
    public void setTranslateAnimation(int type, float initTX, float initTY, float tx, float ty) {
        TranslateAnimation tAction;
        switch(type) {
        case 10:
            tAction = new TranslateAnimation(0, 0, -ty / 2, 0);
            break;
        case 11:
            tAction = new TranslateAnimation(0, 0, ty / 2, 0);
            break;
        case 12:
            tAction = new TranslateAnimation(-tx / 2, 0, 0, 0);
            break;
        case 13:
            tAction = new TranslateAnimation(tx / 2, 0, 0, 0);
            break;
        case 14:
            tAction = new TranslateAnimation(tx, 0, 0, 0);
            break;
        case 15:
            tAction = new TranslateAnimation(-tx, 0, 0, 0);
            break;
        default:
            tAction = new TranslateAnimation(0, 0, 0, 0);
            break;
        }
        // The overshoot interpolator carries the view slightly past its rest position before it
        // settles, over 600 ms.
        tAction.setInterpolator(new OvershootInterpolator());
        tAction.setDuration(600);
        mView.startAnimation(tAction);
    }

    /**
     * Scales the view from initScale of its size up to full size around its own centre. For
     * example, 0.8 grows it from 80% to 100% in 300 ms.
     */
    public void setScaleAnimation(float initScale) {
        ScaleAnimation scaleAction = new ScaleAnimation(initScale, 1, initScale, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAction.setDuration(300);
        scaleAction.setInterpolator(new OvershootInterpolator());
        mView.startAnimation(scaleAction);
    }

}
