/*
 * Uploads a bitmap into an OpenGL texture whose sides are rounded up to powers of two. It keeps
 * both the padded size (getWidth/getHeight) and the bitmap size (the content size). Callers divide
 * the bitmap size by the padded size to get texture coordinates. destroy deletes the GL name and
 * marks the object destroyed.
 */
package com.teltario.ephoto.flip;

import android.graphics.Bitmap;
import android.opengl.GLUtils;

import javax.microedition.khronos.opengles.GL10;

public class Texture {
    private static final String TAG = Texture.class.getSimpleName();
    private static final boolean DEBUG = false;
    private int[] mId = {0};
    private int mWidth;
    private int mHeight;
    private int mContentWidth;
    private int mContentHeight;

    private boolean mDestroyed = false;

    /**
     * Instances come only from createTexture, which must run on the thread holding the GL context.
     */
    private Texture() {
    }

    public static Texture createTexture(Bitmap bitmap, GL10 gl) {
        Texture texture = new Texture();

        synchronized (bitmap) {
            // round up to the next power of two
            int w = Integer.highestOneBit(bitmap.getWidth() - 1) << 1;
            // Example: 800 gives highestOneBit(799) = 512, shifted to 1024; 1024 gives
            // highestOneBit(1023) = 512, also shifted to 1024.
            int h = Integer.highestOneBit(bitmap.getHeight() - 1) << 1;

            // texture content width and height
            texture.mContentWidth = bitmap.getWidth();
            texture.mContentHeight = bitmap.getHeight();

            // texture max width and height
            texture.mWidth = w;
            texture.mHeight = h;

            // get a non-used texture id
            gl.glGenTextures(1, texture.mId, 0);
            // bind this texture id
            gl.glBindTexture(GL10.GL_TEXTURE_2D, texture.mId[0]);

            // Non-mipmap filters are used because no mipmap levels are uploaded, and a mipmap
            // minification filter would leave the texture incomplete.
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);

            // create an empty space
            gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, w, h, 0, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, null);

            // update texture content
            GLUtils.texSubImage2D(GL10.GL_TEXTURE_2D, 0, 0, 0, bitmap);
        }

        return texture;
    }

    public void destroy(GL10 gl) {
        // An id of 0 means the name is already deleted, so repeated calls issue no delete.
        if (mId[0] != 0) {
            gl.glDeleteTextures(1, mId, 0);
        }
        mId[0] = 0;
        mDestroyed = true;
    }

    public boolean isDestroyed() {
        return mDestroyed;
    }

    public int[] getId() {
        return mId;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public int getContentWidth() {
        return mContentWidth;
    }

    public int getContentHeight() {
        return mContentHeight;
    }

}
