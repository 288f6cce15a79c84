/*
 * Holds one texture shared by a left and a right half page and draws both halves at a common flip
 * angle. setTexture records the bitmap size and hands the texture and bitmap to both halves, which
 * build their geometry from them. drawFrame draws both halves, while drawPage draws only the half
 * chosen by the LEFT/RIGHT flag.
 */
package com.teltario.ephoto.flip;

import android.graphics.Bitmap;

import javax.microedition.khronos.opengles.GL10;

public class FrameTexture {
    private static final String TAG = FrameTexture.class.getSimpleName();
    private static final boolean DEBUG = false;
    public static final boolean LEFT = false;
    public static final boolean RIGHT = true;
    public PageTexture LEFT_PAGE = new PageTexture(LEFT);
    public PageTexture RIGHT_PAGE = new PageTexture(RIGHT);
    private Texture mTexture;
    private int mWidth;
    private int mHeight;

    public void toDestroy(GL10 gl) {
        if (mTexture != null) {
            mTexture.destroy(gl);

        }
        // Both halves hold the same Texture as mTexture, and Texture.destroy zeroes its id, so
        // these calls delete nothing twice.
        LEFT_PAGE.toDestroy(gl);
        RIGHT_PAGE.toDestroy(gl);
    }

    public void toDestroy() {
        mTexture = null;
        LEFT_PAGE.toDestroy();
        RIGHT_PAGE.toDestroy();
    }

    public Texture getTexture() {
        return mTexture;
    }

    /**
     * Must come before any drawing, since the halves divide by the texture's padded size to
     * compute their coordinates.
     */
    public void setTexture(Texture texture, Bitmap bitmap) {
        mTexture = texture;
        mWidth = bitmap.getWidth();
        mHeight = bitmap.getHeight();
        LEFT_PAGE.setTexture(mTexture, bitmap);
        RIGHT_PAGE.setTexture(mTexture, bitmap);
    }

    public void drawFrame(GL10 gl, float angle) {
        LEFT_PAGE.setAngle(angle);
        LEFT_PAGE.draw(gl);

        RIGHT_PAGE.setAngle(angle);
        RIGHT_PAGE.draw(gl);
    }

    public void drawPage(GL10 gl, float angle, boolean position) {
        if (position == LEFT) {
            LEFT_PAGE.setAngle(angle);
            LEFT_PAGE.draw(gl);
        }
        if (position == RIGHT) {
            RIGHT_PAGE.setAngle(angle);
            RIGHT_PAGE.draw(gl);
        }
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

}
