package com.teltario.ephoto.ui;

import android.graphics.RectF;

import javax.microedition.khronos.opengles.GL11;

/**
 * Drawing surface used by GL views. Coordinates are in pixels, as in the drawTexture calls.
 */
public interface GLCanvas {
    /**
     * The save flags are separate bits to be ORed for save(int). -1 sets every bit, so it covers
     * all of them.
     */
    public int SAVE_FLAG_ALL = -1;
    public int SAVE_FLAG_CLIP = 0x01;
    public int SAVE_FLAG_ALPHA = 0x02;
    public int SAVE_FLAG_MATRIX = 0x04;

    // Tells GLCanvas the size of the underlying GL surface.
    // This should be called before first drawing and when the size of GL
    // surface is changed. (In that case, we also need to call the function
    // again when the GL surface is detached and re-attached, in case the size
    // is also changed in the mean time.)
    public void setSize(int width, int height);

    // Clear the drawing buffers. This should only be used if all the stuff
    // drawn on this GLCanvas will be discarded.  If this GLCanvas is
    // drawing on the screen, the existing content in will also be discarded.
    // This can only be called when there is an active GL context.
    public void clearBuffer();

    // Tells the current animation time, used for all drawing in this frame.
    public void setCurrentAnimationTimeMillis(long time);

    // Gets the time we should draw in this frame. This method should only be
    // called in drawing time, i.e., someone calls requestRender() before this
    // method is called.
    public long currentAnimationTimeMillis();

    /**
     * Alpha applies to later drawing. multiplyAlpha scales the current value instead of replacing
     * it.
     */
    public void setAlpha(float alpha);

    public float getAlpha();

    public void multiplyAlpha(float alpha);

    /**
     * Each save must be matched by one restore, which undoes the state chosen by the flags.
     */
    public int save();

    public int save(int saveFlags);

    public void restore();

    /**
     * Translate, scale and rotate change the current transform used by all later drawing.
     */
    public void translate(float x, float y, float z);

    public void translate(float x, float y);

    public void scale(float sx, float sy, float sz);

    public void rotate(float angle, float x, float y, float z);

    // Blend enable flag.
    public void setBlendEnabled(boolean enabled);

    /**
     * Multiplies the current matrix by the matrix stored in mMatrix, starting at index offset.
     */
    public void multiplyMatrix(float[] mMatrix, int offset);

    // Clip the drawing area to the specified rectangle. If the current canvas
    // is rotated, this operation only takes effect for 90-degree rotation,
    // otherwise it will be conservative.
    public boolean clipRect(int left, int top, int right, int bottom);

    /**
     * Return the GL11 instance associated with the canvas. This will return a
     * non-null value if and only if 1. The system is using OpenGL ES 1.1 and 2.
     * The canvas is used in GLSurfaceView.
     *
     * @return GL11 instance associate with the canvas.
     */
    public GL11 getGLInstance();

    /**
     * Draws the source region of a texture into the target region.
     *
     * @param source region of the texture image
     * @param target region of the target bound
     */
    public void drawTexture(BasicTexture texture, RectF source, RectF target);

    /**
     * Draws the texture blended with a colour or with a second texture. ratio sets the mix.
     */
    public void drawMixed(BasicTexture from, int toColor, float ratio, int x, int y, int w, int h);

    public void drawMixed(BasicTexture from, BasicTexture to, float ratio, int x, int y, int w, int h);

    // Draw the specified texture. The texture will be mapped to the specified
    // rectangle. All parameters are in pixel unit.
    public void drawTexture(BasicTexture texture, int x, int y, int width, int height);

    // Draw the specified texture. The texture will be mapped to the specified
    // rectangle. All parameters are in pixel unit.
    public void drawTexture(BasicTexture texture, int x, int y, int width, int height, float alpha);

    /**
     * The buffer arguments are GL buffer ids. indexCount is how many indices are drawn.
     */
    public void drawMesh(BasicTexture tex, int x, int y, int xyBuffer, int uvBuffer, int indexBuffer, int indexCount);

    public void drawRect(float x1, float y1, float x2, float y2, GLPaint paint);

    public void fillRect(float x1, float y1, float x2, float y2, int color);

    public void drawLine(float x1, float y1, float x2, float y2, GLPaint paint);

    /**
     * Copies the given pixel region of the drawn content into a new texture.
     */
    public BasicTexture copyTexture(int x, int y, int width, int height);

    // Delete the textures and buffers in GL side. This function should only
    // be called in the GL thread.
    public void deleteRecycledResources();

    // Delete the specified textures in GL side. This function should only
    // be called in the GL thread.
    public boolean unloadTexture(BasicTexture texture);

    // Delete the specified buffer in GL side. This function should only
    // be called in the GL thread.
    public void deleteBuffer(int bufferId);
}
