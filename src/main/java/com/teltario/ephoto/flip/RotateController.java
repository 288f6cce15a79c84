/*
 * Animates a set of views between two screen orientations with OpenGL. initRotatController picks a
 * start angle and direction from the old and new orientation indices, then snapshots each pair's
 * new view into a BrickTexture. Each draw clears the screen, places every brick at a centre
 * interpolated between its old and new position, draws it at the current angle and steps the angle
 * by 6 degrees, asking the listener for another frame. Once a multiple of 360 is reached, it calls
 * rotateFinish and frees the textures. The pair list serves as the lock for the brick list.
 */
package com.teltario.ephoto.flip;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;

import com.teltario.ephoto.flip.utils.GrabIt;
import com.teltario.ephoto.flip.utils.LogUtils;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class RotateController {
    private static final String TAG = RotateController.class.getSimpleName();
    private static final boolean DEBUG = false;

    private ArrayList<RotatePair> mRotatePairs;
    private ArrayList<RotateBrick> mTexetureList = new ArrayList<RotateController.RotateBrick>();
    private RotateListener mRotateListener;
    private boolean mRotateClockwise = true;
    /**
     * Counts toward 0 or 360 in steps of ROTATE_ANGLE_BASE; every start value set by
     * setOrientationInfo is a multiple of 6, so the count lands on its target exactly.
     */
    private int mRotateAutoAngle = 0;

    private int mRotateOffset = 0;

    private static final int ROTATE_ANGLE_BASE = 6;

    public void setRotateListener(RotateListener listener) {
        mRotateListener = listener;
    }

    public void draw(GL10 gl) {
        if (mRotatePairs == null) {
            LogUtils.w(TAG, " Rotate pair is null and render again until pair exist!!");
            return;
        }

        gl.glClear(gl.GL_COLOR_BUFFER_BIT | gl.GL_DEPTH_BUFFER_BIT);
        // For a quarter turn this progress runs from 0 to 90. Clockwise from 270 it gives 0 at the
        // start and 90 at 360; counter-clockwise from 90 it gives 0 at the start and 90 at 0.
        mRotateOffset = mRotateClockwise ? (mRotateAutoAngle - 270) : (90 - mRotateAutoAngle);

        synchronized (mRotatePairs) {
            for (RotateBrick t : mTexetureList) {
                RotatePair.ViewCenter drawCenter = t.Pair.new ViewCenter();
                RotatePair.ViewCenter oldGLCenter = t.Pair.getOldViewInfo().getCenter();
                RotatePair.ViewCenter newGLCenter = t.Pair.getNewViewInfo().getCenter();
                // Integer maths, multiplied before dividing: old X 100, new X 400 and offset 30
                // give 100 + 30 * 300 / 90 = 200.
                drawCenter.X = oldGLCenter.X + mRotateOffset * (newGLCenter.X - oldGLCenter.X) / 90;
                drawCenter.Y = oldGLCenter.Y + mRotateOffset * (newGLCenter.Y - oldGLCenter.Y) / 90;

                t.Texeture.setAngle(mRotateAutoAngle);
                t.Texeture.setCenterCoordinate(drawCenter);
                t.Texeture.draw(gl);
            }
        }

        // Render Again for next angle;
        if (mRotateAutoAngle % 360 != 0) {

            // The finishing check comes after drawing, so the frame at 0 or 360 is drawn before
            // rotateFinish runs. A 90-degree turn takes 15 steps and a 180-degree turn takes 30.
            mRotateAutoAngle = mRotateAutoAngle + (mRotateClockwise ? ROTATE_ANGLE_BASE : -ROTATE_ANGLE_BASE);
            mRotateListener.onDrawRender();
        } else {
            // Textures are released here because the GL context is reachable through gl.
            mRotateAutoAngle = 0;
            mRotateListener.rotateFinish();

            // Free the GL textures.
            synchronized (mRotatePairs) {
                releaseListTexture(gl);
                mTexetureList.clear();
            }
        }
    }

    private void releaseListTexture(GL10 gl) {
        for (RotateBrick t : mTexetureList) {
            t.Texeture.toDestroy(gl);
        }
    }

    public void initRotatController(int oldOrientationAngle, int newOrientationAngle, ArrayList<RotatePair> pairs) {
        // The orientation is set first because updateCenterCoordinate in setComponets needs
        // mRotateClockwise. The listener must already be set, since its surface sizes are read
        // there.
        setOrientationInfo(oldOrientationAngle, newOrientationAngle);
        setComponets(pairs);
    }

    private void setComponets(ArrayList<RotatePair> pairs) {
        this.mRotatePairs = pairs;
        // Generate BitmapTexetures.
        synchronized (mRotatePairs) {
            for (RotatePair rp : mRotatePairs) {
                if (rp.getNewViewInfo() == null) {
                    Log.d("ABuX", "rp.getNewViewInfo() == null");
                    // Skips a pair without new view info; later pairs are still animated.
                    continue;
                }
                View v = rp.getNewViewInfo().getView();

                rp.updateCenterCoordinate(mRotateClockwise, mRotateListener.getSufaceWidth(), mRotateListener.getSufaceHeight(), mRotateListener.getContentTopHeight(),
                        mRotateListener.getStatusBarHeight());

                Bitmap b = GrabIt.takeViewShotARGB8888(v);
                mTexetureList.add(new RotateBrick(rp, new BrickTexture(b)));
            }
        }
    }

    /**
     * Indices run from 0 to 3. A step of +1 (mod 4) turns 90 degrees counter-clockwise, +2 turns
     * 180 degrees clockwise and +3 turns 270 degrees clockwise. Equal or unknown indices leave the
     * previous values; with the initial angle of 0, the animation ends after one frame.
     */
    private void setOrientationInfo(int oldOrientationAngle, int newOrientationAngle) {

        switch (oldOrientationAngle) {
        case 0:

            switch (newOrientationAngle) {
            case 1:
                mRotateAutoAngle = 90;
                mRotateClockwise = false;
                break;
            case 2:
                mRotateAutoAngle = 180;
                mRotateClockwise = true;
                break;
            case 3:
                mRotateAutoAngle = 270;
                mRotateClockwise = true;
                break;
            }
            break;
        case 1:

            switch (newOrientationAngle) {
            case 0:
                mRotateAutoAngle = 270;
                mRotateClockwise = true;
                break;
            case 2:
                mRotateAutoAngle = 90;
                mRotateClockwise = false;
                break;
            case 3:
                mRotateAutoAngle = 180;
                mRotateClockwise = true;
                break;
            }
            break;
        case 2:

            switch (newOrientationAngle) {
            case 0:
                mRotateAutoAngle = 180;
                mRotateClockwise = true;
                break;
            case 1:
                mRotateAutoAngle = 270;
                mRotateClockwise = true;
                break;
            case 3:
                mRotateAutoAngle = 90;
                mRotateClockwise = false;
                break;
            }
            break;
        case 3:

            switch (newOrientationAngle) {
            case 0:
                mRotateAutoAngle = 90;
                mRotateClockwise = false;
                break;
            case 1:
                mRotateAutoAngle = 180;
                mRotateClockwise = true;
                break;
            case 2:
                mRotateAutoAngle = 270;
                mRotateClockwise = true;
                break;
            }
            break;
        }
    }

    class RotateBrick {
        public RotatePair Pair;
        public BrickTexture Texeture;

        public RotateBrick(RotatePair rp, BrickTexture ct) {
            this.Pair = rp;
            this.Texeture = ct;
        }
    }

    public int getAngle() {
        return mRotateAutoAngle;
    }

    /**
     * onDrawRender asks for another frame, and the getters give the sizes used to map view
     * centres.
     */
    public interface RotateListener {
        public void onDrawRender();

        public void rotateFinish();

        public int getSufaceWidth();

        public int getSufaceHeight();

        public int getContentTopHeight();

        public int getStatusBarHeight();
    }

    /**
     * Drops the texture references without GL calls, so the GL texture names are not deleted here.
     */
    public void stop() {
        for (RotateBrick t : mTexetureList) {
            t.Texeture.toDestroy();
        }
        mTexetureList.clear();
    }
}
