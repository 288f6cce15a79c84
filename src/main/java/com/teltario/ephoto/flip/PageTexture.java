/*
 * Draws one half of a bitmap as a textured quad that can fold about the bitmap's centre line
 * around the Y axis, giving a page-flip effect. setTexture or updateTexture computes four vertices
 * in bitmap pixels and matching texture coordinates for the left or right half, and marks the page
 * dirty. The next draw turns these into buffers, sets culling and blending, and calls drawFrame,
 * which rotates the quad by mAngle about its spine. A negative angle skips drawing.
 */
package com.teltario.ephoto.flip;

import android.graphics.Bitmap;
import android.util.FloatMath;

import com.teltario.ephoto.flip.utils.GLUtils;
import com.teltario.ephoto.flip.utils.LogUtils;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.Arrays;

import javax.microedition.khronos.opengles.GL10;

public class PageTexture {
    private static final String TAG = PageTexture.class.getSimpleName();
    private static final boolean DEBUG = true;
    private final boolean mPosition;
    /**
     * True for the left page and false for the right; it picks which vertex gives the pivot x and
     * the sign of the rotation.
     */
    private boolean mAxis = true;

    private Texture mTexture;
    /**
     * Set whenever the vertex data changes, so that draw rebuilds the buffers before their next
     * use.
     */
    private boolean mDirty = false;

    private float[] mVertices;
    private FloatBuffer mVertexBuffer;
    private FloatBuffer mTextureBuffer;
    private ShortBuffer mIndexBuffer;
    private float[] mTextureCoordinates;

    /**
     * Bitmap size saved by setTexture so that updateTexture can rebuild the geometry without a
     * bitmap; it is zero until then, which gives a quad with no area.
     */
    private int mContextWidth;

    private int mContextHight;

    /**
     * Triangles 0-1-2 and 0-2-3 of v0 (top outer), v1 (bottom outer), v2 (bottom inner), v3 (top
     * inner). drawFrame culls back faces with counter-clockwise as front, so reversing this order
     * changes which side of the page is visible.
     */
    private short[] mIndices = { 0, 1, 2, 0, 2, 3, };

    private float mAngle = 0;

    public PageTexture(boolean position) {
        mPosition = position;

        if (mPosition == FrameTexture.LEFT) mAxis = true;
        if (mPosition == FrameTexture.RIGHT) mAxis = false;
    }

    /**
     * mTexture is assigned first because setDrawInfo divides by the texture's padded size.
     * Example: an 800x600 bitmap in a 1024x1024 texture gives the left half s from 0 to 400/1024 =
     * 0.390625 and t from 0 to 600/1024 = 0.5859375.
     */
    public void setTexture(Texture t, Bitmap bitmap) {
        mTexture = t;
        setDrawInfo(bitmap);
        mContextHight = bitmap.getHeight();
        mContextWidth = bitmap.getWidth();

        mDirty = true;
    }

    /**
     * Reuses the size stored by setTexture, so setTexture must have run at least once before.
     */
    public void updateTexture(Texture t) {
        mTexture = t;
        setDrawInfo();
        mDirty = true;
    }

    public void setAngle(float angle) {
        this.mAngle = angle;
    }

    public Texture getTexture() {
        return mTexture;
    }

    public void toDestroy(GL10 gl) {
        if (mTexture != null) {
            mTexture.destroy(gl);
        }
    }

    /**
     * Drops only the reference; the GL texture name is deleted by toDestroy(GL10). Buffer clear()
     * resets position and limit without erasing contents.
     */
    public void toDestroy() {
        LogUtils.d(TAG, "toDestroy(): set texture null !!");
        mTexture = null;

        if (mIndexBuffer != null || mIndexBuffer != null || mTextureBuffer != null) {
            mIndexBuffer.clear();
            mVertexBuffer.clear();
            mTextureBuffer.clear();
        }

    }

    /**
     * Buffers are built here, on the thread that draws with the GL context, rather than in
     * setTexture.
     */
    public void draw(GL10 gl) {
        if (mDirty) {
            LogUtils.d(TAG, "isDirty");
            updateVertices();
        }

        if (mVertices == null) {
            LogUtils.e(TAG, "mVertices is null");
            return;
        }

        // A negative angle hides this half entirely.
        if (mAngle < 0) {
            LogUtils.d(TAG, "mAngle < 0");
            return;

        }

        // With counter-clockwise front faces set in drawFrame, culling hides the quad once the
        // rotation turns its back toward the viewer.
        gl.glEnable(gl.GL_CULL_FACE);
        gl.glEnableClientState(gl.GL_VERTEX_ARRAY);

        // Blends by source alpha, so transparent pixels of the bitmap let what is behind them show
        // through.
        gl.glEnable(gl.GL_BLEND);
        gl.glBlendFunc(gl.GL_SRC_ALPHA, gl.GL_ONE_MINUS_SRC_ALPHA);

        drawFrame(gl);
        // Undoes the state enabled above, so that later drawing does not inherit the blending, the
        // vertex array or the culling.
        gl.glDisable(gl.GL_BLEND);
        gl.glDisableClientState(gl.GL_VERTEX_ARRAY);
        gl.glDisable(gl.GL_CULL_FACE);

    }

    private void drawBackground(GL10 gl) {
        if (GLUtils.isValidTexture(mTexture)) {
            gl.glDisableClientState(gl.GL_TEXTURE_COORD_ARRAY);
            gl.glDisable(gl.GL_TEXTURE_2D);
        }

        gl.glDisable(gl.GL_LIGHTING);
        gl.glDisable(gl.GL_DEPTH_TEST);

        float[] mTempVertices = Arrays.copyOf(mVertices, mVertices.length);

        FrameRenderer.checkError(gl);

        gl.glPushMatrix();

        if (!mAxis) {
            gl.glTranslatef(mVertices[0], 0f, 0f);
            gl.glRotatef(-mAngle, 0, 1, 0);
            gl.glTranslatef(-mVertices[0], 0f, 0f);
        } else {
            gl.glTranslatef(mVertices[6], 0f, 0f);
            gl.glRotatef(mAngle, 0, 1, 0);
            gl.glTranslatef(-mVertices[6], 0f, 0f);
        }

        gl.glColor4f(1f, 1f, 1f, 1f);

        gl.glVertexPointer(3, gl.GL_FLOAT, 0, GLUtils.toFloatBuffer(mTempVertices));
        gl.glDrawElements(gl.GL_TRIANGLES, mIndices.length, gl.GL_UNSIGNED_SHORT, mIndexBuffer);

        FrameRenderer.checkError(gl);
        gl.glPopMatrix();

        gl.glEnable(gl.GL_DEPTH_TEST);
        gl.glEnable(gl.GL_LIGHTING);
    }

    private void drawFrame(GL10 gl) {
        LogUtils.d(TAG, "drawFrame(GL10 gl) mAngle:%f", mAngle);

        gl.glFrontFace(gl.GL_CCW);
        gl.glCullFace(gl.GL_BACK);

        // White, so under the fixed-function default GL_MODULATE environment the texture colours
        // appear unchanged.
        gl.glColor4f(1f, 1f, 1f, 1f);

        if (GLUtils.isValidTexture(mTexture)) {
            gl.glEnable(gl.GL_TEXTURE_2D);
            gl.glEnableClientState(gl.GL_TEXTURE_COORD_ARRAY);
            gl.glBindTexture(gl.GL_TEXTURE_2D, mTexture.getId()[0]);

            // Clamping keeps samples at the content edge from wrapping around to the opposite edge
            // of the texture.
            gl.glTexParameterf(gl.GL_TEXTURE_2D, gl.GL_TEXTURE_WRAP_S, gl.GL_CLAMP_TO_EDGE);
            gl.glTexParameterf(gl.GL_TEXTURE_2D, gl.GL_TEXTURE_WRAP_T, gl.GL_CLAMP_TO_EDGE);

            gl.glTexCoordPointer(2, gl.GL_FLOAT, 0, mTextureBuffer);
        }

        FrameRenderer.checkError(gl);

        gl.glPushMatrix();

        // At zero the quad is drawn flat, with no transform.
        if (mAngle > 0) {
            LogUtils.d(TAG, "mVertices[0] = %f, mVertices[6] = %f, Width = %d, Hight = %d texture width = %d, hight = %d", mVertices[0], mVertices[6], mContextWidth, mContextHight,
                    mTexture.getWidth(), mTexture.getHeight());
            // Translating, rotating and translating back pivots the quad about the spine at x =
            // width / 2, which is mVertices[0] for the right half and mVertices[6] for the left.
            // The opposite signs make both outer edges rise toward +Z: with width 800 and angle
            // 30, the outer edge moves to z = 400 * sin 30 = 200, at 400 * cos 30 ≈ 346 from the
            // spine.
            if (!mAxis) {
                gl.glTranslatef(mVertices[0], 0f, 0f);
                gl.glRotatef(-mAngle, 0, 1, 0);
                gl.glTranslatef(-mVertices[0], 0f, 0f);
            } else {
                gl.glTranslatef(mVertices[6], 0f, 0f);
                gl.glRotatef(mAngle, 0, 1, 0);
                gl.glTranslatef(-mVertices[6], 0f, 0f);
            }
        }

        gl.glVertexPointer(3, gl.GL_FLOAT, 0, mVertexBuffer);
        // Six indices, forming two triangles, read from the buffer built in updateVertices.
        gl.glDrawElements(gl.GL_TRIANGLES, mIndices.length, gl.GL_UNSIGNED_SHORT, mIndexBuffer);

        FrameRenderer.checkError(gl);
        // Restores the matrix so that the rotation does not add up across frames.
        gl.glPopMatrix();

    }

    private void drawFrameShadow(GL10 gl) {
        if (GLUtils.isValidTexture(mTexture)) {
            gl.glDisableClientState(gl.GL_TEXTURE_COORD_ARRAY);
            gl.glDisable(gl.GL_TEXTURE_2D);
        }

        gl.glDisable(gl.GL_LIGHTING);
        gl.glDisable(gl.GL_DEPTH_TEST);

        float mTempVertices[];

        if (!mAxis) {
            float w = (mVertices[9] - mVertices[0]) * (1f - FloatMath.cos(GLUtils.d2r(mAngle)));
            float h = mVertices[1] - mVertices[4];
            float z = (mVertices[9] - mVertices[0]) * FloatMath.sin(GLUtils.d2r(mAngle));
            mTempVertices = new float[] { /* v0 */mVertices[9] - w, mVertices[4] + h, z,/* v1 */mVertices[9] - w, mVertices[4], z,/* v2 */mVertices[9], mVertices[4], 0f,/* v3 */mVertices[9],
                    mVertices[4] + h, 0f, };
        } else {
            float w = (mVertices[9] - mVertices[0]) * (1f - FloatMath.cos(GLUtils.d2r(mAngle)));
            float h = mVertices[1] - mVertices[4];
            float z = (mVertices[9] - mVertices[0]) * FloatMath.sin(GLUtils.d2r(mAngle));
            mTempVertices = new float[] { /* v0 */mVertices[0], mVertices[1], 0f,/* v1 */mVertices[0], mVertices[1] - h, 0f,/* v2 */w, mVertices[1] - h, z,/* v3 */w, mVertices[1], z, };
        }

        float alpha = 1f * (90f - mAngle) / 90f;
        gl.glColor4f(0f, 0f, 0f, alpha);
        gl.glVertexPointer(3, gl.GL_FLOAT, 0, GLUtils.toFloatBuffer(mTempVertices));
        gl.glDrawElements(gl.GL_TRIANGLES, mIndices.length, gl.GL_UNSIGNED_SHORT, mIndexBuffer);

        gl.glEnable(gl.GL_DEPTH_TEST);
        gl.glEnable(gl.GL_LIGHTING);

        FrameRenderer.checkError(gl);

    }

    /**
     * Rebuilds all three buffers from the arrays; mIndices never changes but is rebuilt along with
     * the others.
     */
    private void updateVertices() {
        mVertexBuffer = GLUtils.toFloatBuffer(mVertices);
        mIndexBuffer = GLUtils.toShortBuffer(mIndices);
        mTextureBuffer = GLUtils.toFloatBuffer(mTextureCoordinates);

        mDirty = false;
    }

    /**
     * Vertices are in bitmap pixels with y pointing up: v0 and v3 sit at y = height and v1 and v2
     * at y = 0. The left half spans x from 0 to width / 2 and the right half from width / 2 to
     * width. Texture t = 0 goes to the top vertices, so the bitmap's first row shows at the top.
     */
    private void setDrawInfo(final Bitmap bitmap) {
        if (mPosition == FrameTexture.LEFT) {
            // left page
            mVertices = new float[] { 0, bitmap.getHeight(), 0.0f,
            0, 0, 0, bitmap.getWidth() / 2f, 0, 0,
            bitmap.getWidth() / 2f, bitmap.getHeight(), 0.0f,

            };

            mTextureCoordinates = new float[] { 0f, 0f, 0f, bitmap.getHeight() / (float) mTexture.getHeight(), bitmap.getWidth() / 2f / mTexture.getWidth(),
                    bitmap.getHeight() / (float) mTexture.getHeight(), bitmap.getWidth() / 2f / mTexture.getWidth(), 0f, };

        } else {
            // right page
            mVertices = new float[] { bitmap.getWidth() / 2f, bitmap.getHeight(), 0.0f,
            bitmap.getWidth() / 2f, 0, 0, bitmap.getWidth(), 0, 0,
            bitmap.getWidth(), bitmap.getHeight(), 0.0f,

            };

            // The right half starts at s = (width / 2) / texture width; for an 800-pixel bitmap in
            // a 1024-wide texture that gives 0.390625 to 0.78125.
            mTextureCoordinates = new float[] { bitmap.getWidth() / 2f / mTexture.getWidth(), 0f, bitmap.getWidth() / 2f / mTexture.getWidth(),
                    bitmap.getHeight() / (float) mTexture.getHeight(), (float) bitmap.getWidth() / mTexture.getWidth(),
                    bitmap.getHeight() / (float) mTexture.getHeight(), (float) bitmap.getWidth() / mTexture.getWidth(), 0f, };

        }
    }

    /**
     * Same layout as setDrawInfo(Bitmap), using the size stored by setTexture.
     */
    private void setDrawInfo() {
        if (mPosition == FrameTexture.LEFT) {
            // left page
            mVertices = new float[] { 0, mContextHight, 0.0f,
            0, 0, 0, mContextWidth / 2f, 0, 0,
            mContextWidth / 2f, mContextHight, 0.0f,

            };

            mTextureCoordinates = new float[] { 0f, 0f, 0f, mContextHight / (float) mTexture.getHeight(), mContextWidth / 2f / mTexture.getWidth(),
                    mContextHight / (float) mTexture.getHeight(), mContextWidth / 2f / mTexture.getWidth(), 0f, };

        } else {
            // right page
            mVertices = new float[] { mContextWidth / 2f, mContextHight, 0.0f,
            mContextWidth / 2f, 0, 0, mContextWidth, 0, 0,
            mContextWidth, mContextHight, 0.0f,

            };

            mTextureCoordinates = new float[] { mContextWidth / 2f / mTexture.getWidth(), 0f, mContextWidth / 2f / mTexture.getWidth(), mContextHight / (float) mTexture.getHeight(),
                    (float) mContextWidth / mTexture.getWidth(), mContextHight / (float) mTexture.getHeight(), (float) mContextWidth / mTexture.getWidth(), 0f, };

        }
    }
}
