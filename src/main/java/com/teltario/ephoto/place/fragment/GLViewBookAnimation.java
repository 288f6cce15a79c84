/*
 * A GL view that drives the book open and close animations kept in the static AnimationController.
 * Setters pass the cover, kind and start point to the controller and mark the animation running.
 * Each render loads resources if needed and draws one frame. It then either invalidates for the
 * next frame or, when an open or close animation has finished, sends the stored message once.
 */
package com.teltario.ephoto.place.fragment;

import android.graphics.Bitmap;
import android.os.Message;

import com.teltario.ephoto.anim.AnimationController;
import com.teltario.ephoto.common.ConstantValue;
import com.teltario.ephoto.ui.GLCanvas;
import com.teltario.ephoto.ui.GLView;

public class GLViewBookAnimation extends GLView {

    // 0 starts the animation, 2 means it has stopped
    private int AnimationStatus = 2;
    public static final int MSG_BOOK_OPENED = 0;
    public static final int MSG_BOOK_CLOSED = 1;
    /**
     * Sent at most once per setMessage and then cleared.
     */
    private Message mMessage;

    public void setMessage(Message msg){
        mMessage = msg;
    }
    public void setResourceReady(boolean flag){
        AnimationController.setResourceReady(flag);
    }

    /**
     * Stores the start point in the controller and marks the animation running, so the next render
     * draws it.
     */
    public void setAnimationStart(int x, int y){
        AnimationController.setStartPosition(x, y);
        setAnimationStart();
    }

    public void setCoverImage(Bitmap bitmap){
        AnimationController.setCoverImage(bitmap);
    }

    public void setAnimationStart(){
        AnimationStatus = 0;
    }

    public void setAnimationOpenBook() {
        AnimationController
                .setAnimationKind(ConstantValue.ANIMATION_KIND_OPEN);
    }

    public void setAnimationCloseBook() {
        AnimationController
                .setAnimationKind(ConstantValue.ANIMATION_KIND_CLOSE);
    }

    @Override
    protected void render(GLCanvas glCanvas) {
        super.render(glCanvas);

        glCanvas.clearBuffer();

        long currentTimeMillis = glCanvas.currentAnimationTimeMillis();

        if (!AnimationController.IsResourceReady()) {
            AnimationController.loadRes(glCanvas);
        }

        // A run flag raised in the controller restarts the animation and is consumed here, so one
        // request starts one run.
        if (AnimationController.getAnimationRunFlag() == true) {
            AnimationStatus = 0;
            AnimationController.setAnimationRunFlag(false);
        }

        if (AnimationStatus != 2) {
            // drawAnimation returns the next status; a value of 2 stops drawing on later renders.
            AnimationStatus = AnimationController.drawAnimation(glCanvas,
                    currentTimeMillis, AnimationStatus);

            // kinds 10 and 11 are the open and close book animations
            if((AnimationStatus == 2)
                    && ((AnimationController.getAnimationKind() == 10)
                            || (AnimationController.getAnimationKind() == 11))) {
                if(mMessage != null){
                    mMessage.sendToTarget();
                    mMessage = null;
                }
                } else {
                // Any other outcome, including a finished animation of another kind, requests
                // another frame.
                invalidate();
            }
        }
    }

}
