/*
 * A frame starts with begin, which records the canvas's save count and resets the transform and
 * alpha, and ends with end, which restores the canvas to that count and drops any unmatched saves.
 * Between them, translate, scale, rotate and multiplyMatrix edit the column-major matrix mMatrix,
 * and save and restore push and pop it, with the alpha, on mStates. Each drawing call turns
 * mMatrix into a 3x3 android Matrix, concatenates it onto the canvas inside its own canvas save
 * and restore, and paints with the shared mPaint. That paint's alpha is mAlpha, or an alpha passed
 * in, times any color alpha. Drawing and clipping calls made outside begin and end do nothing.
 */
package com.teltario.ephoto.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL11;

/**
 * Stands in for the OpenGL renderer's canvas: a GLCanvas that draws with android.graphics.Canvas,
 * so GL pages show where no GL context exists (Robolectric). The GL transform is kept as a 4x4
 * matrix and applied to each drawing as a 2D projective matrix (content is drawn at z = 0).
 * Textures draw their bitmaps; GL buffers and meshes are not drawn.
 */
public class CanvasGLCanvas implements GLCanvas {

    /**
     * One save entry holds the matrix and alpha at save time and the flags that say which of them
     * restore brings back. When the clip was saved it also holds the canvas save count; -1 means
     * no canvas save was made, so restore leaves the canvas alone.
     */
    private static class State {
        final float[] matrix = new float[16];
        float alpha;
        int flags;
        int canvasSaveCount = -1;
    }

    private Canvas mCanvas;
    private int mInitialSaveCount;
    /**
     * The current transform in OpenGL's column-major layout: translation sits in elements 12 and
     * 13, and the perspective terms in 3, 7 and 15.
     */
    private final float[] mMatrix = new float[16];
    /**
     * Scratch objects reused on every call instead of allocating a matrix per drawing.
     */
    private final float[] mTempMatrix = new float[16];
    private final android.graphics.Matrix mDrawMatrix = new android.graphics.Matrix();
    private float mAlpha = 1f;
    /**
     * The index that save returns is the entry's position, but restore always pops the top entry
     * whatever index the caller holds.
     */
    private final ArrayList<State> mStates = new ArrayList<State>();
    private long mAnimationTime;
    private int mWidth;
    private int mHeight;
    private boolean mBlendEnabled = true;
    /**
     * One paint shared by all drawing calls; each call sets the color and alpha before use, and
     * the stroke calls put the style back to fill afterwards.
     */
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final RectF mTempRect = new RectF();
    private final Rect mTempSrc = new Rect();
    private GL11 mGL;

    /** Starts a frame drawn into the given canvas, with an identity transform and full alpha. */
    public void begin(Canvas canvas) {
        mCanvas = canvas;
        // Recorded so end can unwind every canvas save made for clips during the frame, even saves
        // a caller never restored.
        mInitialSaveCount = canvas.save();
        android.opengl.Matrix.setIdentityM(mMatrix, 0);
        mAlpha = 1f;
        // Drops save entries left over from a previous frame that was not balanced.
        mStates.clear();
    }

    public void end() {
        if (mCanvas != null) mCanvas.restoreToCount(mInitialSaveCount);
        mCanvas = null;
        mStates.clear();
    }

    public void setSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public void clearBuffer() {
        // drawColor fills the whole current clip with opaque black, untouched by the transform and
        // alpha kept here.
        if (mCanvas != null) mCanvas.drawColor(Color.BLACK);
    }

    public void setCurrentAnimationTimeMillis(long time) {
        mAnimationTime = time;
    }

    public long currentAnimationTimeMillis() {
        return mAnimationTime;
    }

    public void setAlpha(float alpha) {
        mAlpha = alpha;
    }

    public float getAlpha() {
        return mAlpha;
    }

    public void multiplyAlpha(float alpha) {
        mAlpha *= alpha;
    }

    public int save() {
        return save(SAVE_FLAG_ALL);
    }

    public int save(int saveFlags) {
        State state = new State();
        // The matrix and alpha are copied whatever the flags are; the flags decide only what
        // restore puts back.
        System.arraycopy(mMatrix, 0, state.matrix, 0, 16);
        state.alpha = mAlpha;
        state.flags = saveFlags;
        // Only a clip save needs a matching canvas save, because the clip lives in the canvas
        // while the matrix and alpha live here.
        if ((saveFlags & SAVE_FLAG_CLIP) != 0 && mCanvas != null) {
            state.canvasSaveCount = mCanvas.save();
        }
        mStates.add(state);
        return mStates.size() - 1;
    }

    public void restore() {
        if (mStates.isEmpty()) throw new IllegalStateException("restore without save");
        State state = mStates.remove(mStates.size() - 1);
        if ((state.flags & SAVE_FLAG_MATRIX) != 0) {
            System.arraycopy(state.matrix, 0, mMatrix, 0, 16);
        }
        if ((state.flags & SAVE_FLAG_ALPHA) != 0) {
            mAlpha = state.alpha;
        }
        // restoreToCount also unwinds any canvas saves made after this one.
        if (state.canvasSaveCount >= 0 && mCanvas != null) {
            mCanvas.restoreToCount(state.canvasSaveCount);
        }
    }

    public void translate(float x, float y, float z) {
        android.opengl.Matrix.translateM(mMatrix, 0, x, y, z);
    }

    public void translate(float x, float y) {
        translate(x, y, 0f);
    }

    public void scale(float sx, float sy, float sz) {
        android.opengl.Matrix.scaleM(mMatrix, 0, sx, sy, sz);
    }

    public void rotate(float angle, float x, float y, float z) {
        // A zero angle leaves the matrix unchanged, so the multiply is skipped.
        if (angle == 0f) return;
        android.opengl.Matrix.rotateM(mMatrix, 0, angle, x, y, z);
    }

    public void setBlendEnabled(boolean enabled) {
        mBlendEnabled = enabled;
    }

    public void multiplyMatrix(float[] matrix, int offset) {
        // The product goes to a scratch array first because multiplyMM's result must not share
        // storage with its inputs. Since mMatrix = mMatrix x matrix, the given matrix acts in the
        // current local coordinates, as translate and scale do.
        android.opengl.Matrix.multiplyMM(mTempMatrix, 0, mMatrix, 0, matrix, offset);
        System.arraycopy(mTempMatrix, 0, mMatrix, 0, 16);
    }

    private android.graphics.Matrix drawMatrix() {
        float[] m = mMatrix;
        // Takes the x, y and w rows and columns of the 4x4 and drops the z ones. For example,
        // translate(10, 20) on identity sets m[12] = 10 and m[13] = 20, which gives the android
        // matrix [1 0 10; 0 1 20; 0 0 1].
        mDrawMatrix.setValues(new float[] {
                m[0], m[4], m[12],
                m[1], m[5], m[13],
                m[3], m[7], m[15]});
        return mDrawMatrix;
    }

    public boolean clipRect(int left, int top, int right, int bottom) {
        if (mCanvas == null) return false;
        mTempRect.set(left, top, right, bottom);
        // The clip is set on the canvas without the concatenated transform, so the rectangle is
        // mapped by hand. mapRect yields the bounding box of the mapped corners, so a rotated
        // rectangle clips to its enclosing box.
        drawMatrix().mapRect(mTempRect);
        return mCanvas.clipRect(mTempRect);
    }

    public GL11 getGLInstance() {
        if (mGL == null) {
            // Every GL call is accepted and does nothing.
            mGL = (GL11) Proxy.newProxyInstance(GL11.class.getClassLoader(),
                    new Class<?>[] {GL11.class}, new InvocationHandler() {
                        @Override
                        public Object invoke(Object proxy, Method method, Object[] args) {
                            // Primitive return types get zero or false, since a null there would
                            // fail when unboxed; object and void returns get null.
                            Class<?> type = method.getReturnType();
                            if (type == boolean.class) return false;
                            if (type == int.class) return 0;
                            if (type == float.class) return 0f;
                            if (method.getName().equals("toString")) return "GL11 stand-in";
                            if (method.getName().equals("hashCode")) return 0;
                            if (method.getName().equals("equals")) return proxy == args[0];
                            return null;
                        }
                    });
        }
        return mGL;
    }

    private int alphaByte(float alpha) {
        // Converts a 0-1 alpha into a clamped paint alpha: 0.5 gives round(127.5) = 128, 1.2 gives
        // 255 and a negative alpha gives 0.
        return Math.max(0, Math.min(255, Math.round(alpha * 255)));
    }

    /** Draws the source part of a texture's bitmap into the target box with the given alpha. */
    private void drawBitmap(BasicTexture texture, RectF source, RectF target, float alpha) {
        // Empty or inverted target boxes draw nothing, and neither does a recycled bitmap, which
        // the canvas would refuse to draw.
        if (mCanvas == null || target.width() <= 0 || target.height() <= 0) return;
        Bitmap bitmap = texture.getContentBitmap();
        if (bitmap == null || bitmap.isRecycled()) return;
        // setColor also resets the paint's alpha, so the color goes first and the alpha after; for
        // a bitmap only the alpha matters, and it scales the bitmap's own pixels.
        mPaint.setColor(Color.BLACK);
        mPaint.setAlpha(alphaByte(alpha));
        mCanvas.save();
        mCanvas.concat(drawMatrix());
        byte[] chunk = texture instanceof NinePatchTexture
                ? ((NinePatchTexture) texture).getNinePatchChunk() : null;
        // A valid nine-patch chunk stretches the whole bitmap into the rounded target box, and
        // source is not used.
        if (chunk != null && NinePatch.isNinePatchChunk(chunk)) {
            Rect box = new Rect();
            target.round(box);
            new NinePatch(bitmap, chunk).draw(mCanvas, box, mPaint);
        } else {
            // Source edges are rounded to whole pixels, and the right and bottom edges are clamped
            // to the bitmap. For example, a source right of 100.4 on an 80-pixel-wide bitmap reads
            // up to 80, and that part is scaled to fill target.
            mTempSrc.set(Math.round(source.left), Math.round(source.top),
                    Math.min(bitmap.getWidth(), Math.round(source.right)),
                    Math.min(bitmap.getHeight(), Math.round(source.bottom)));
            mCanvas.drawBitmap(bitmap, mTempSrc, target, mPaint);
        }
        mCanvas.restore();
    }

    public void drawTexture(BasicTexture texture, RectF source, RectF target) {
        drawBitmap(texture, source, target, mAlpha);
    }

    public void drawTexture(BasicTexture texture, int x, int y, int width, int height) {
        drawTexture(texture, x, y, width, height, mAlpha);
    }

    public void drawTexture(BasicTexture texture, int x, int y, int width, int height,
            float alpha) {
        RectF source = new RectF(0, 0, texture.getWidth(), texture.getHeight());
        drawBitmap(texture, source, new RectF(x, y, x + width, y + height), alpha);
    }

    /** The texture with the color laid over it; ratio 1 shows only the color. */
    public void drawMixed(BasicTexture from, int toColor, float ratio,
            int x, int y, int w, int h) {
        drawTexture(from, x, y, w, h, mAlpha);
        // The color is laid over at ratio times its own alpha: a toColor alpha of 0x80 with ratio
        // 0.5 and canvas alpha 1 gives 0.5 x 128/255 ≈ 0.25, painted as 64.
        float colorAlpha = Color.alpha(toColor) / 255f;
        fill(x, y, x + w, y + h, toColor, mAlpha * ratio * colorAlpha);
    }

    /** The second texture laid over the first; ratio 1 shows only the second. */
    public void drawMixed(BasicTexture from, BasicTexture to, float ratio,
            int x, int y, int w, int h) {
        drawTexture(from, x, y, w, h, mAlpha);
        // The first texture is drawn at full canvas alpha and the second over it at ratio times
        // that alpha, so at ratio 0 only the first shows.
        drawTexture(to, x, y, w, h, mAlpha * ratio);
    }

    public void drawMesh(BasicTexture tex, int x, int y, int xyBuffer, int uvBuffer,
            int indexBuffer, int indexCount) {
        // GL vertex buffers hold the mesh, and there are none here.
    }

    private void fill(float left, float top, float right, float bottom, int color, float alpha) {
        if (mCanvas == null) return;
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(color);
        // The alpha passed in replaces the color's own alpha byte, so callers fold the color's
        // alpha into it, as fillRect does.
        mPaint.setAlpha(alphaByte(alpha));
        mCanvas.save();
        mCanvas.concat(drawMatrix());
        mCanvas.drawRect(left, top, right, bottom, mPaint);
        mCanvas.restore();
    }

    /** x1, y1 is the top-left corner; x2, y2 are the width and height, as in fillRect. */
    public void drawRect(float x1, float y1, float x2, float y2, GLPaint paint) {
        if (mCanvas == null) return;
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(paint.getLineWidth());
        mPaint.setColor(paint.getColor());
        // The color's alpha is combined with the canvas alpha: a color alpha of 255 at canvas
        // alpha 0.5 paints 128.
        mPaint.setAlpha(alphaByte(mAlpha * Color.alpha(paint.getColor()) / 255f));
        mCanvas.save();
        mCanvas.concat(drawMatrix());
        mCanvas.drawRect(x1, y1, x1 + x2, y1 + y2, mPaint);
        mCanvas.restore();
        // Puts the shared paint back to fill style, because drawBitmap uses the paint without
        // setting a style.
        mPaint.setStyle(Paint.Style.FILL);
    }

    /** x1, y1 is the top-left corner; x2, y2 are the width and height. */
    public void fillRect(float x1, float y1, float x2, float y2, int color) {
        fill(x1, y1, x1 + x2, y1 + y2, color, mAlpha * Color.alpha(color) / 255f);
    }

    public void drawLine(float x1, float y1, float x2, float y2, GLPaint paint) {
        if (mCanvas == null) return;
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(paint.getLineWidth());
        mPaint.setColor(paint.getColor());
        mPaint.setAlpha(alphaByte(mAlpha * Color.alpha(paint.getColor()) / 255f));
        mCanvas.save();
        mCanvas.concat(drawMatrix());
        mCanvas.drawLine(x1, y1, x2, y2, mPaint);
        mCanvas.restore();
        mPaint.setStyle(Paint.Style.FILL);
    }

    /** Drawn pixels cannot be read back from a view's canvas: the copy is a blank texture. */
    public BasicTexture copyTexture(int x, int y, int width, int height) {
        // createBitmap throws for a zero or negative size, so each side is at least 1 pixel; x and
        // y are not used.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height),
                Bitmap.Config.ARGB_8888);
        return new BitmapTexture(bitmap);
    }

    public void deleteRecycledResources() {
    }

    /**
     * GL resources are never created here, so there is nothing to free or unload, and
     * unloadTexture reports false.
     */
    public boolean unloadTexture(BasicTexture texture) {
        return false;
    }

    public void deleteBuffer(int bufferId) {
    }
}
