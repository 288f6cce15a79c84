/*
 * Shows a slideshow of bitmaps as an OpenGL view, with one animated effect picked by the integer
 * type given to the constructor. Callers push images through next, nextDouble, nextFountain,
 * nextTwo or nextThree. Each of these crops or wraps its bitmap into a texture and stores it in
 * one of five slots (current, previous, third, fourth, fifth), together with its rotation and its
 * own animation; it then starts that animation and asks for a redraw. render draws the occupied
 * slots in one of two ways: renderDefault cross-fades the previous image into the current one, and
 * renderDrop stacks all five slots using each animation's own alpha. The inner animation classes
 * turn the progress that CanvasAnimation reports into translate, scale and rotate calls on the
 * canvas, and the base class reads the outer view's type to choose its duration and its motion.
 */
package com.teltario.ephoto.ui;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import com.teltario.ephoto.anim.CanvasAnimation;
import com.teltario.ephoto.anim.FloatAnimation;
import com.teltario.ephoto.util.EPhotoUtils;

import java.util.Random;

import javax.microedition.khronos.opengles.GL11;

public class SlideshowView extends GLView {

    private static final String TAG = "SlideshowView";

    /**
     * Duration of the cross-fade that renderDefault reads through mTransitionAnimation; next
     * rebuilds that animation 100 shorter when the type is 2.
     */
    private static final int TRANSITION_DURATION = 1000;

    /**
     * Duration that the base SlideshowAnimation uses for any type other than 0 or 2.
     */
    public static final int SLIDESHOW_DURATION = 3500;

    /**
     * Duration of the base SlideshowAnimation when the type is 0, the pan-and-zoom motion.
     */
    public static final int SLIDESHOW_PAN_AND_ZOOM_DURATION = 4500;

    // For double animation
    public static final int SLIDESHOW_DOUBLE_DURATION = 7500;

    // For fountain animation
    public static final int SLIDESHOW_FOUNTAIN_DURATION = 10000;

    /**
     * Duration of the base SlideshowAnimation when the type is 2, the landscape slide.
     */
    public static final int SLIDESHOW_LANDSCAPE_DURATION = 4500;

    public static final int SLIDESHOW_CUBE_DURATION = 2800;

    // For drop animation
    public static final int SLIDESHOW_DROP_DURATION = 10000;

    public static final int SLIDESHOW_DROP_DURATION_TWO_EARLY = 3800;

    public static final int SLIDESHOW_DROP_DURATION_THREE_EARLY = 3900;

    /**
     * Order values pick the screen slot a double, fountain or drop animation moves to;
     * SlideshowDropAnimation.apply tests them as the literals 1 to 4.
     */
    private static final int ANIMATION_ORDER_ONE = 1;

    private static final int ANIMATION_ORDER_TWO = 2;

    private static final int ANIMATION_ORDER_THREE = 3;

    private static final int ANIMATION_ORDER_FOUTH = 4;

    /**
     * Rotation for the current texture, applied about the z axis at draw time. When rotation / 90
     * is odd, width and height are swapped before the animation is built.
     */
    private int mCurrentRotation;

    private int mPrevRotation;

    private int mFourthRotation;

    private int mThirdRotation;

    private int mFifthRotation;

    /**
     * Each texture slot has a matching animation and rotation field; the three are always moved or
     * replaced together so a slot's parts never mismatch.
     */
    private SlideshowAnimation mCurrentAnimation;

    private SlideshowAnimation mPrevAnimation;

    private SlideshowAnimation mThirdAnimation;

    private SlideshowAnimation mFourthAnimation;

    private SlideshowAnimation mFifthAnimation;

    /**
     * Cross-fade factor going from 0 to 1. renderDefault uses it as the current image's alpha and
     * to fade out the previous one, and every render adds its state to the redraw flag.
     */
    private FloatAnimation mTransitionAnimation = new FloatAnimation(
            0f, 1f, TRANSITION_DURATION);
    private BitmapTexture mCurrentTexture;
    private BitmapTexture mPrevTexture;
    private BitmapTexture mThirdTexture;
    private BitmapTexture mFourthTexture;
    private BitmapTexture mFifthTexture;
    /**
     * One generator shared by every animation built here, for moving vectors, rotation axes and
     * the fountain start side.
     */
    private Random mRandom = new Random();
    /**
     * Effect type. render, next and the base animation's constructor and apply all branch on it: 0
     * pan and zoom, 1 normal, 2 landscape, 3 cube, and 4 to 6 go through renderDrop.
     */
    private int mType = 0;

    /**
     * Fraction of the fountain animation's progress spent growing in, and again spent shrinking
     * back to scale 1.
     */
    public static final float SLIDESHOW_FOUNTAIN_DISPLAY_TIME = 0.2f;

    /**
     * Multiplies the random moving vector for every type except 0, so the drift stays within ten
     * percent of the image size.
     */
    private static final float MOVE_SPEED = 0.2f;
    private static final float SCALE_SPEED = 0.2f;

    /**
     * Which half nextDouble fills next: 1 means the current slot (upper position), 2 means the
     * previous slot (lower position).
     */
    private int mCurrent = 1;

    /**
     * Target shapes for cropBitmap: a screen half cut across the height, a screen half cut across
     * the width, and a quarter, which has the full screen's aspect ratio.
     */
    private static final int TYPE_CROP_HALF_LAND = 0;
    private static final int TYPE_CROP_HALF_PORT = 1;
    private static final int TYPE_CROP_QUARTER = 2;

    public SlideshowView(int animationtype) {
        mType = animationtype;
    }

    /**
     * Frees every slot's texture and bitmap and nulls the slot, so the next render draws nothing
     * until new images arrive. Animation and rotation fields are left as they are.
     */
    public void clear() {
        if (mCurrentTexture != null) {
            mCurrentTexture.getBitmap().recycle();
            mCurrentTexture.recycle();
            mCurrentTexture = null;
        }
        if (mPrevTexture != null) {
            mPrevTexture.getBitmap().recycle();
            mPrevTexture.recycle();
            mPrevTexture = null;
        }
        if (mThirdTexture != null) {
            mThirdTexture.getBitmap().recycle();
            mThirdTexture.recycle();
            mThirdTexture = null;
        }
        if (mFourthTexture != null) {
            mFourthTexture.getBitmap().recycle();
            mFourthTexture.recycle();
            mFourthTexture = null;
        }
        if (mFifthTexture != null) {
            mFifthTexture.getBitmap().recycle();
            mFifthTexture.recycle();
            mFifthTexture = null;
        }
    }

    /**
     * Pushes one image for the single-image effects. The current image becomes the previous one,
     * so renderDefault can fade between them, and the old previous texture is freed.
     */
    public void next(Bitmap bitmap, int rotation) {
        // The landscape effect uses a slightly shorter transition.
        if (mType == 2) {
            mTransitionAnimation = new FloatAnimation(0f, 1f,
                    TRANSITION_DURATION - 100);
        }
        // Restarting the transition first means the next frame begins the cross-fade at 0 for the
        // pair set up below.
        mTransitionAnimation.start();
        // The previous slot is about to be overwritten, so its texture and bitmap are freed here;
        // after this nothing else refers to them.
        if (mPrevTexture != null) {
            mPrevTexture.getBitmap().recycle();
            mPrevTexture.recycle();
        }
        mPrevTexture = mCurrentTexture;
        mPrevAnimation = mCurrentAnimation;
        mPrevRotation = mCurrentRotation;
        mCurrentRotation = rotation;
        mCurrentTexture = new BitmapTexture(bitmap);
        // Division binds tighter than &, so this tests whether rotation / 90 is even. For 0 or 180
        // the texture keeps its width and height; for 90 or 270 (quotient 1 or 3) they are
        // swapped, so the fit scale matches the image as it appears after rotation.
        if ((rotation / 90 & 1) == 0) {
            mCurrentAnimation = new SlideshowAnimation(
                mCurrentTexture.getWidth(), mCurrentTexture.getHeight(), mRandom);
        } else {
            mCurrentAnimation = new SlideshowAnimation(mCurrentTexture.getHeight(),
               mCurrentTexture.getWidth(), mRandom);
        }
        mCurrentAnimation.start();

        // Schedules a render; after that, render keeps invalidating for as long as any animation
        // reports more frames.
        invalidate();
    }

    /**
     * Alternates incoming images between two half-screen positions. Each call replaces only the
     * older image of its own half, so the other half keeps animating. The transition restart only
     * drives the redraw flag, since these slots are drawn at full alpha whether renderDefault or
     * renderDrop is used.
     */
    public void nextDouble(Bitmap bitmap, int index) {
        mTransitionAnimation.start();

        // Odd calls fill the current slot with order 1 and even calls fill the previous slot with
        // order 2. An mCurrent value other than 1 or 2 would change nothing but still invalidate.
        if (mCurrent == ANIMATION_ORDER_ONE) {
            mCurrentRotation = index;
            // The slot is replaced outright rather than shifted, so its old texture and bitmap are
            // freed first.
            recycleTexture(mCurrentTexture);
            mCurrentTexture = new BitmapTexture(cropBitmap(bitmap,
                    TYPE_CROP_HALF_LAND, index));

            if ((index / 90 & 1) == 0) {
                mCurrentAnimation = new SlideshowDoubleAnimation(
                        mCurrentTexture.getWidth(), mCurrentTexture.getHeight(),
                        mRandom, ANIMATION_ORDER_ONE, 0);
            } else {
                mCurrentAnimation = new SlideshowDoubleAnimation(
                        mCurrentTexture.getHeight(),
                        mCurrentTexture.getWidth(), mRandom, ANIMATION_ORDER_ONE, 0);
            }
            mCurrentAnimation.start();
            mCurrent = 2;
        } else if (mCurrent == ANIMATION_ORDER_TWO) {
            mPrevRotation = index;
            recycleTexture(mPrevTexture);
            mPrevTexture = new BitmapTexture(cropBitmap(bitmap,
                    TYPE_CROP_HALF_LAND, index));

            if ((index / 90 & 1) == 0) {
                mPrevAnimation = new SlideshowDoubleAnimation(
                        mPrevTexture.getWidth(), mPrevTexture.getHeight(),
                        mRandom, ANIMATION_ORDER_TWO, 0);
            } else {
                mPrevAnimation = new SlideshowDoubleAnimation(
                        mPrevTexture.getHeight(), mPrevTexture.getWidth(),
                        mRandom, ANIMATION_ORDER_TWO, 0);
            }
            mPrevAnimation.start();
            mCurrent = 1;
        }
        invalidate();
    }

    /**
     * Pushes one image into the fountain queue. Each slot moves back by one, the oldest image is
     * freed, and the new image gets a white border and a random start side. Up to five images can
     * be on screen at once, each running its own animation.
     */
    public void nextFountain(Bitmap bitmap, int imageRotation) {
        mTransitionAnimation.start();

        // The fifth slot's contents would lose their last reference in the shift below, so they
        // are freed first.
        if (mFifthTexture != null) {
            mFifthTexture.getBitmap().recycle();
            mFifthTexture.recycle();
        }
        // Copies run from the oldest slot to the newest, so each slot is read before it is
        // overwritten; doing it in the other order would duplicate the current image across every
        // slot.
        mFifthTexture = mFourthTexture;
        mFifthAnimation = mFourthAnimation;
        mFifthRotation = mFourthRotation;

        mFourthTexture = mThirdTexture;
        mFourthAnimation = mThirdAnimation;
        mFourthRotation = mThirdRotation;

        mThirdTexture = mPrevTexture;
        mThirdAnimation = mPrevAnimation;
        mThirdRotation = mPrevRotation;

        mPrevTexture = mCurrentTexture;
        mPrevAnimation = mCurrentAnimation;
        mPrevRotation = mCurrentRotation;

        mCurrentRotation = imageRotation;
        // Crops to the screen's aspect ratio, then paints the frame onto the crop, not onto the
        // caller's bitmap.
        mCurrentTexture = new BitmapTexture(setBorder(cropBitmap(bitmap,
                TYPE_CROP_QUARTER, imageRotation)));

        // Value from 0 to 3, passed as startAnimation, which picks the side the image enters from
        // in SlideshowFountainAnimation.apply.
        int order = mRandom.nextInt(4);

        if ((imageRotation / 90 & 1) == 0) {
            mCurrentAnimation = new SlideshowFountainAnimation(
                    mCurrentTexture.getWidth(), mCurrentTexture.getHeight(),
                    mRandom, ANIMATION_ORDER_ONE, order);
        } else {
            mCurrentAnimation = new SlideshowFountainAnimation(mCurrentTexture.getHeight(),
               mCurrentTexture.getWidth(), mRandom, ANIMATION_ORDER_ONE, order);
        }
        mCurrentAnimation.start();
        invalidate();
    }

    /**
     * Shows two images at once with drop animations: the first image goes to the current slot with
     * order 1, the second to the previous slot with order 2. Both are cropped to a screen half and
     * start together.
     */
    public void nextTwo(Bitmap rightUpBitmap, Bitmap rightDownBitmap,
            int rightUpRotation, int rightDownRotation) {
        int type = TYPE_CROP_HALF_LAND;

        // In portrait the halves are stacked, so each crop takes the ratio of a top or bottom
        // half. In landscape they sit side by side, so each crop takes the ratio of a left or
        // right half.
        if (EPhotoUtils.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
            type = TYPE_CROP_HALF_PORT;
        }
        mCurrentRotation = rightUpRotation;
        recycleTexture(mCurrentTexture);
        mCurrentTexture = new BitmapTexture(cropBitmap(rightUpBitmap, type,
                mCurrentRotation));

        mPrevRotation = rightDownRotation;
        recycleTexture(mPrevTexture);
        mPrevTexture = new BitmapTexture(cropBitmap(rightDownBitmap, type,
                mPrevRotation));

        // Each slot's animation is sized from its own rotation, so the two images may have
        // different rotations.
        if ((mCurrentRotation / 90 & 1) == 0) {
            mCurrentAnimation = new SlideshowDropAnimation(
                    mCurrentTexture.getWidth(), mCurrentTexture.getHeight(),
                    mRandom, ANIMATION_ORDER_ONE);
        } else {
            mCurrentAnimation = new SlideshowDropAnimation(
                    mCurrentTexture.getHeight(), mCurrentTexture.getWidth(),
                    mRandom, ANIMATION_ORDER_ONE);
        }
        if ((mPrevRotation / 90 & 1) == 0) {
            mPrevAnimation = new SlideshowDropAnimation(
                    mPrevTexture.getWidth(), mPrevTexture.getHeight(), mRandom,
                    ANIMATION_ORDER_TWO);
        } else {
            mPrevAnimation = new SlideshowDropAnimation(
                    mPrevTexture.getHeight(), mPrevTexture.getWidth(), mRandom,
                    ANIMATION_ORDER_TWO);
        }
        mCurrentAnimation.start();
        mPrevAnimation.start();
        invalidate();
    }

    /**
     * Shows three images with drop animations. The first fills a screen half in the third slot
     * with order 1; the other two are quarter crops in the fourth and fifth slots with orders 3
     * and 4, which place them side by side at half scale in the remaining half.
     */
    public void nextThree(Bitmap leftBottomBitmap, Bitmap rightUpBitmap,
            Bitmap rightDownBitmap, int leftBottomRotation,
            int rightUpRotation, int rightDownRotation) {
        int type = TYPE_CROP_HALF_LAND;

        if (EPhotoUtils.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
            type = TYPE_CROP_HALF_PORT;
        }
        mThirdRotation = leftBottomRotation;
        recycleTexture(mThirdTexture);
        mThirdTexture = new BitmapTexture(cropBitmap(leftBottomBitmap, type,
                mThirdRotation));

        mFourthRotation = rightUpRotation;
        recycleTexture(mFourthTexture);
        // Quarter crops take the whole screen's aspect ratio, because a quarter region keeps the
        // screen's shape.
        mFourthTexture = new BitmapTexture(cropBitmap(rightUpBitmap,
                TYPE_CROP_QUARTER, mFourthRotation));

        mFifthRotation = rightDownRotation;
        recycleTexture(mFifthTexture);
        mFifthTexture = new BitmapTexture(cropBitmap(rightDownBitmap,
                TYPE_CROP_QUARTER, mFifthRotation));

        if ((mThirdRotation / 90 & 1) == 0) {
            mThirdAnimation = new SlideshowDropAnimation(
                    mThirdTexture.getWidth(), mThirdTexture.getHeight(),
                    mRandom, ANIMATION_ORDER_ONE);
        } else {
            mThirdAnimation = new SlideshowDropAnimation(
                    mThirdTexture.getHeight(), mThirdTexture.getWidth(),
                    mRandom, ANIMATION_ORDER_ONE);
        }
        if ((mFourthRotation / 90 & 1) == 0) {
            mFourthAnimation = new SlideshowDropAnimation(
                    mFourthTexture.getWidth(), mFourthTexture.getHeight(),
                    mRandom, ANIMATION_ORDER_THREE);
        } else {
            mFourthAnimation = new SlideshowDropAnimation(
                    mFourthTexture.getHeight(), mFourthTexture.getWidth(),
                    mRandom, ANIMATION_ORDER_THREE);
        }
        if ((mFifthRotation / 90 & 1) == 0) {
            mFifthAnimation = new SlideshowDropAnimation(
                    mFifthTexture.getWidth(), mFifthTexture.getHeight(),
                    mRandom, ANIMATION_ORDER_FOUTH);
        } else {
            mFifthAnimation = new SlideshowDropAnimation(
                    mFifthTexture.getHeight(), mFifthTexture.getWidth(),
                    mRandom, ANIMATION_ORDER_FOUTH);
        }
        // The three animations start on the same call; the small per-order delays in
        // SlideshowDropAnimation stagger their arrival.
        mThirdAnimation.start();
        mFourthAnimation.start();
        mFifthAnimation.start();
        invalidate();
    }

    /**
     * Frees both the GPU texture and its bitmap; a null texture, such as an empty slot on first
     * use, is ignored.
     */
    private static void recycleTexture(BitmapTexture texture) {
        if (texture != null) {
            texture.getBitmap().recycle();
            texture.recycle();
        }
    }

    /**
     * Centre-crops bitmap to the aspect ratio of the chosen screen region and returns the crop.
     * For example, on a 1080×1920 screen a half-land target is 2160/1920 = 1.125; a 4000×3000
     * image (ratio 1.33) is wider than that, so it keeps height 3000, width 3000 × 1.125 = 3375,
     * and x = (4000 − 3375) / 2 = 312.
     */
    private Bitmap cropBitmap(Bitmap bitmap, int type, int rotation) {
        int width = EPhotoUtils.getScreenWidth();
        int height = EPhotoUtils.getScreenHeight();
        float screenProp = 1;

        if (type == TYPE_CROP_HALF_LAND) {
            screenProp = (width * 2f) / height;
        } else if (type == TYPE_CROP_HALF_PORT) {
            screenProp = (width) / (height * 2f);
        } else if (type == TYPE_CROP_QUARTER) {
            screenProp = (float) width / (float) height;
        }

        // An image drawn at 90 or 270 degrees shows its height across the screen, so it is cropped
        // against the inverted ratio.
        if ((rotation / 90 & 1) != 0) {
            screenProp = 1 / screenProp;
        }
        int imageWidth = bitmap.getWidth();
        int imageHeight = bitmap.getHeight();
        float imageProp = (float) imageWidth / (float) imageHeight;
        Bitmap resizeBitmap;
        // Image is wider than the target, so the full height is kept and the width is trimmed
        // equally from both sides.
        if (imageProp > screenProp) {
            int newWidth = (int) (imageHeight * screenProp);
            int newHeight = imageHeight;
            int x = (imageWidth - newWidth) / 2 < 0 ? 0 : (imageWidth - newWidth) / 2;
            int y = 0;
            // Rounding in the float-to-int cast could make the region run past the edge; in that
            // case the whole width is used.
            if (x + newWidth > imageWidth) {
                x = 0;
                newWidth = imageWidth;
            }
            resizeBitmap = Bitmap.createBitmap(bitmap, x, y, newWidth,
                    newHeight);
        } else {
            // Image is as tall as or taller than the target, so the full width is kept and the
            // height is trimmed equally from top and bottom.
            int newWidth = imageWidth;
            int newHeight = (int) (imageWidth / screenProp);
            int x = 0;
            int y = (imageHeight - newHeight) / 2 < 0 ? 0 : (imageHeight - newHeight) / 2;
            if (y + newHeight > imageHeight) {
                y = 0;
                newHeight = imageHeight;
            }
            resizeBitmap = Bitmap.createBitmap(bitmap, x, y, newWidth,
                    newHeight);
        }
        return resizeBitmap;
    }

    /**
     * Paints an opaque white frame on the four edges. The frame's thickness is 1/50 of the shorter
     * side, and at least 1 pixel. An immutable input is copied first, so the result may be a
     * different bitmap from the one passed in.
     */
    private Bitmap setBorder(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        final int boarderRatio = 50;
        int border;

        // For example, a 400×300 bitmap gets a 300 / 50 = 6 pixel frame; a side shorter than 50
        // gives 0, which the next step raises to 1.
        if (height > width) {
            border = width / boarderRatio;
        } else {
            border = height / boarderRatio;
        }

        if (border == 0) {
            border = 1;
        }

        // If two frame widths would not fit in either dimension, the bitmap is returned unchanged.
        if (border * 2 <= width && border * 2 <= height) {
            // The buffer is the size of the whole bitmap, with stride width, so each of the four
            // strip writes can read from it without going past its end.
            for (int i = 0; i < pixels.length; i++) {
                pixels[i] = 0xffffffff;
            }

            // setPixels needs a mutable bitmap, so an immutable one is copied with the same
            // config. The copy replaces the local reference, and the input is not recycled here.
            if (!bitmap.isMutable()) {
                Bitmap mutableBitmap = bitmap.copy(bitmap.getConfig(), true);
                // Top strip, then bottom strip, then left column, then right column; the corners
                // are written twice with the same colour.
                mutableBitmap.setPixels(pixels, 0, width, 0, 0, width, border);
                mutableBitmap.setPixels(pixels, 0, width, 0, height - border,
                        width, border);
                mutableBitmap.setPixels(pixels, 0, width, 0, 0, border, height);
                mutableBitmap.setPixels(pixels, 0, width, width - border, 0, border,
                        height);
                bitmap = mutableBitmap;
            } else {
                bitmap.setPixels(pixels, 0, width, 0, 0, width, border);
                bitmap.setPixels(pixels, 0, width, 0, height - border, width, border);
                bitmap.setPixels(pixels, 0, width, 0, 0, border, height);
                bitmap.setPixels(pixels, 0, width, width - border, 0, border, height);
            }
        }
        return bitmap;
    }

    /**
     * Recycles only the texture objects of the third, previous and current slots and nulls those
     * slots; their bitmaps, and the fourth and fifth slots, are not touched here.
     */
    public void release() {
        if (mThirdTexture != null) {
            mThirdTexture.recycle();
            mThirdTexture = null;
        }
        if (mPrevTexture != null) {
            mPrevTexture.recycle();
            mPrevTexture = null;
        }
        if (mCurrentTexture != null) {
            mCurrentTexture.recycle();
            mCurrentTexture = null;
        }
    }

    /**
     * Called for each frame. Whichever path runs, it re-invalidates while any animation is still
     * running.
     */
    @Override
    protected void render(GLCanvas canvas) {
        // Types 4, 5 and 6 are the drop and fountain effects.
        if (mType != 4 && mType != 6 && mType != 5) {
            renderDefault(canvas);
        } else {
            renderDrop(canvas);
        }
    }

    /**
     * Cross-fade path. The previous image fades out while the current one fades in, and each is
     * transformed by its own animation and turned by its rotation.
     */
    private void renderDefault(GLCanvas canvas) {
        long now = canvas.currentAnimationTimeMillis();
        boolean more = mTransitionAnimation.calculate(now);
        GL11 gl = canvas.getGLInstance();
        // Additive blending is used while the two textures are drawn; the usual premultiplied
        // blend is restored at the end of the method.
        gl.glBlendFunc(GL11.GL_ONE, GL11.GL_ONE);
        // With no previous image there is nothing to fade from, so the current image is drawn
        // fully opaque straight away.
        float f = mPrevTexture == null ? 1f : mTransitionAnimation.get();
        // Once the transition reaches 1, the previous image is skipped and its animation is no
        // longer calculated.
        if (mPrevTexture != null && f != 1f) {
            more |= mPrevAnimation.calculate(now);
            canvas.save(GLCanvas.SAVE_FLAG_MATRIX | GLCanvas.SAVE_FLAG_ALPHA);
            // The previous image starts at 0.8 alpha and falls as the current one rises. At f =
            // 0.3 the alphas are 0.5 and 0.3; from f = 0.8 on, the previous image is fully
            // transparent.
            canvas.setAlpha(0.8f - f < 0f ? 0f : 0.8f - f);
            // The animation positions and scales the origin; the rotation about z then turns the
            // image about its own centre, because the texture is drawn offset by half its size.
            mPrevAnimation.apply(canvas);
            canvas.rotate(mPrevRotation, 0, 0, 1);
            mPrevTexture.draw(canvas, -mPrevTexture.getWidth() / 2,
                    -mPrevTexture.getHeight() / 2);
            canvas.restore();
        }
        if (mCurrentTexture != null) {
            more |= mCurrentAnimation.calculate(now);
            canvas.save(GLCanvas.SAVE_FLAG_MATRIX | GLCanvas.SAVE_FLAG_ALPHA);
            canvas.setAlpha(f);
            mCurrentAnimation.apply(canvas);
            canvas.rotate(mCurrentRotation, 0, 0, 1);
            mCurrentTexture.draw(canvas, -mCurrentTexture.getWidth() / 2,
                    -mCurrentTexture.getHeight() / 2);
            canvas.restore();
        }
        // Asks for another frame while the transition or either drawn animation still reports more
        // to do.
        if (more) {
            invalidate();
        }
        gl.glBlendFunc(GL11.GL_ONE, GL11.GL_ONE_MINUS_SRC_ALPHA);
    }

    /**
     * Layered path. The fifth to first slots are drawn oldest first, so the newest image ends up
     * on top. Each one uses its animation's alpha, and empty slots are skipped.
     */
    private void renderDrop(GLCanvas canvas) {
        long now = canvas.currentAnimationTimeMillis();
        boolean more = mTransitionAnimation.calculate(now);
        GL11 gl = canvas.getGLInstance();
        gl.glBlendFunc(GL11.GL_ONE, GL11.GL_ONE);

        if (mFifthTexture != null) {
            more |= mFifthAnimation.calculate(now);
            canvas.save(GLCanvas.SAVE_FLAG_MATRIX | GLCanvas.SAVE_FLAG_ALPHA);
            mFifthAnimation.apply(canvas);
            // Alpha comes from the animation itself: 1 for drop and double animations, and a fade
            // over the last tenth for fountain animations.
            canvas.setAlpha(mFifthAnimation.getAlpha());
            canvas.rotate(mFifthRotation, 0, 0, 1);
            mFifthTexture.draw(canvas, -mFifthTexture.getWidth() / 2,
                    -mFifthTexture.getHeight() / 2);
            canvas.restore();
        }
        if (mFourthTexture != null) {
            more |= mFourthAnimation.calculate(now);
            canvas.save(GLCanvas.SAVE_FLAG_MATRIX | GLCanvas.SAVE_FLAG_ALPHA);
            mFourthAnimation.apply(canvas);
            canvas.setAlpha(mFourthAnimation.getAlpha());
            canvas.rotate(mFourthRotation, 0, 0, 1);
            mFourthTexture.draw(canvas, -mFourthTexture.getWidth() / 2,
                    -mFourthTexture.getHeight() / 2);
            canvas.restore();
        }
        if (mThirdTexture != null) {
            more |= mThirdAnimation.calculate(now);
            canvas.save(GLCanvas.SAVE_FLAG_MATRIX | GLCanvas.SAVE_FLAG_ALPHA);
            mThirdAnimation.apply(canvas);
            canvas.setAlpha(mThirdAnimation.getAlpha());
            canvas.rotate(mThirdRotation, 0, 0, 1);
            mThirdTexture.draw(canvas, -mThirdTexture.getWidth() / 2,
                    -mThirdTexture.getHeight() / 2);
            canvas.restore();
        }
        if (mPrevTexture != null) {
            more |= mPrevAnimation.calculate(now);
            canvas.save(GLCanvas.SAVE_FLAG_MATRIX | GLCanvas.SAVE_FLAG_ALPHA);
            mPrevAnimation.apply(canvas);
            canvas.setAlpha(mPrevAnimation.getAlpha());
            canvas.rotate(mPrevRotation, 0, 0, 1);
            mPrevTexture.draw(canvas, -mPrevTexture.getWidth() / 2,
                    -mPrevTexture.getHeight() / 2);
            canvas.restore();
        }

        if (mCurrentTexture != null) {
            more |= mCurrentAnimation.calculate(now);
            canvas.save(GLCanvas.SAVE_FLAG_MATRIX | GLCanvas.SAVE_FLAG_ALPHA);
            mCurrentAnimation.apply(canvas);
            canvas.setAlpha(mCurrentAnimation.getAlpha());
            canvas.rotate(mCurrentRotation, 0, 0, 1);
            mCurrentTexture.draw(canvas, -mCurrentTexture.getWidth() / 2,
                    -mCurrentTexture.getHeight() / 2);
            canvas.restore();
        }
        if (more) {
            invalidate();
        }
        gl.glBlendFunc(GL11.GL_ONE, GL11.GL_ONE_MINUS_SRC_ALPHA);
    }

    /**
     * Fountain motion. The image grows from nothing while it swings towards the centre, shrinks
     * back to scale 1, then keeps travelling to the opposite side, turning about a random axis and
     * fading out at the end.
     */
    private class SlideshowFountainAnimation extends SlideshowAnimation {
        private static final int ANIMATION_LEFT = 0;
        private static final int ANIMATION_RIGHT = 1;
        private static final int ANIMATION_TOP = 2;
        private static final int ANIMATION_BOTTOM = 3;
        /**
         * Random rotation axis, with each component in [-1, 1).
         */
        private float mRotateVectorX = 0f;
        private float mRotateVectorY = 0f;
        private float mRotateVectorZ = 0f;
        private float mDisplayTime = SLIDESHOW_FOUNTAIN_DISPLAY_TIME;

        /**
         * The order argument is stored, but apply does not read it. startAnimation picks the start
         * side.
         */
        public SlideshowFountainAnimation(int w, int h, Random random, int order,
                int startAnimation) {
            super(w, h, random);
            mWidth = w;
            mHeight = h;
            mOrder = order;
            mStartAnimation = startAnimation;
            // Replaces the vector built by the base constructor with one of up to ±the full view
            // size. This sets how far the image drifts sideways over the whole animation.
            mMovingVector = new PointF(getWidth() * (random.nextFloat() - 0.5f) * 2,
                    getHeight() * (random.nextFloat() - 0.5f) * 2);
            mRotateVectorX = (random.nextFloat() - 0.5f) * 2;
            mRotateVectorY = (random.nextFloat() - 0.5f) * 2;
            mRotateVectorZ = (random.nextFloat() - 0.5f) * 2;
            setDuration(SLIDESHOW_FOUNTAIN_DURATION);
            mInterpolator = new AccelerateDecelerateInterpolator();
        }

        @Override
        public void apply(GLCanvas canvas) {
            int viewWidth = getWidth();
            int viewHeight = getHeight();
            float startImageDisplayScale = 4.0f;
            // Fit scale for the image in the view, capped at 4 so very small images are not blown
            // up further.
            float imageScale = Math.min(startImageDisplayScale, Math.min((float)
                    viewWidth / mWidth,
                    (float) viewHeight / mHeight));
            float x = 0f;
            float y = 0f;
            float scale = 1f;
            float startDisProp = 1.1f;
            float angle = 0f;
            int angleDis = 120;
            int disDegree = -60;
            // Scale in three phases. Until 0.2 it grows from 0 to imageScale, since 1 − |fp − 0.5|
            // × 2 equals 2 × fp there. From 0.2 to 0.4 it eases back down to 1. After 0.4 it stays
            // at 1. At progress 0.1, fp is 0.375, so the input is 0.75 and the scale is about 0.85
            // × imageScale.
            if (mProgress < mDisplayTime) {
                scale = imageScale * mInterpolator.getInterpolation((1 - Math.abs(
                        getFountainProgress() - 0.5f) * 2));
            } else if (mProgress < mDisplayTime * 2) {
                scale = 1 + (imageScale - 1) * (1 - mInterpolator.getInterpolation(
                        ((mProgress - mDisplayTime) / mDisplayTime)));
            }
            x = viewWidth / 2;
            y = viewHeight / 2;

            // Along the travel axis the position runs from −0.55 to +0.55 view sizes around the
            // centre, since interpolation of 0.5 is 0.5 and the factor is 1.1. The image is
            // therefore centred when fp is 0.5 (progress 0.2). The other axis drifts by ±half the
            // moving vector.
            if (mStartAnimation == ANIMATION_TOP) {
                y = viewHeight / 2 + viewHeight * startDisProp
                        * (mInterpolator.getInterpolation(getFountainProgress()) - 0.5f);
                x = viewWidth / 2 + mMovingVector.x * (mInterpolator.getInterpolation
                        (getFountainProgress())
                        - 0.5f);
            } else if (mStartAnimation == ANIMATION_BOTTOM) {
                y = viewHeight / 2 - viewHeight * startDisProp
                        * (mInterpolator.getInterpolation(getFountainProgress()) - 0.5f);
                x = viewWidth / 2 + mMovingVector.x * (mInterpolator.getInterpolation
                        (getFountainProgress())
                        - 0.5f);
            } else if (mStartAnimation == ANIMATION_LEFT) {
                y = viewHeight / 2 + mMovingVector.y * (mInterpolator.getInterpolation
                        (getFountainProgress())
                        - 0.5f);
                x = viewWidth / 2 - viewWidth * startDisProp
                        * (mInterpolator.getInterpolation(getFountainProgress()) - 0.5f);
            } else if (mStartAnimation == ANIMATION_RIGHT) {
                y = viewHeight / 2 + mMovingVector.y * (mInterpolator.getInterpolation
                        (getFountainProgress())
                        - 0.5f);
                x = viewWidth / 2 + viewWidth * startDisProp
                        * (mInterpolator.getInterpolation(getFountainProgress()) - 0.5f);
            }
            // Tilt goes from 60 degrees at the start, through 0 at the midpoint, to −60 at the
            // end.
            angle = Math.abs(1 - mInterpolator.getInterpolation(getFountainProgress())) *
                    angleDis + disDegree;
            // Translate, scale, then rotate, so the tilt turns the image about its own centre
            // before it is scaled and placed.
            canvas.translate(x, y, 0);
            canvas.scale(scale, scale, 0);
            canvas.rotate(angle, mRotateVectorX, mRotateVectorY, mRotateVectorZ);
        }

        /**
         * Maps progress onto a 0–1 path position. The first 0.2 of progress covers the first half
         * of the path on an ease-out curve: (1 − ((0.2 − p) / 0.2)²) / 2, which is 0.375 at p =
         * 0.1. The remaining 0.8 covers the second half, eased by the interpolator.
         */
        private float getFountainProgress() {
            if (mProgress < mDisplayTime) {
                return ((float) (1 - Math.pow((mDisplayTime - mProgress)
                        / mDisplayTime, 2))) / 2;
            } else {
                return 0.5f + mInterpolator.getInterpolation((mProgress - mDisplayTime)
                        / (1 - mDisplayTime)) / 2;
            }
        }

        /**
         * Opaque until 90% progress, then linear to 0; at 0.95 the alpha is 0.5. The value is
         * clamped to [0, 1].
         */
        @Override
        public float getAlpha() {
            float alpha = 1.0f;
            if (mProgress > 0.9) {
                alpha = 1 - ((mProgress - 0.9f) * 10);
            }
            if (alpha < 0.0f) {
                alpha = 0.0f;
            } else if (alpha > 1.0f) {
                alpha = 1.0f;
            }
            return alpha;
        }

    }

    /**
     * Moves one image into the upper position (order 1) or the lower position (order 2) at fit
     * scale. It slides in from one side during the first 5% of progress and out past the other
     * side during the last 10%.
     */
    private class SlideshowDoubleAnimation extends SlideshowAnimation {

        public SlideshowDoubleAnimation(int w, int h,  Random random,
                int order, int startAnimation) {
            super(w, h, random);
            mWidth = w;
            mHeight = h;
            mOrder = order;
            setDuration(SLIDESHOW_DOUBLE_DURATION);
            mInterpolator = new AccelerateDecelerateInterpolator();
        }

        /**
         * With a 1000×800 view, order 1 sits at y = 200. x starts at 1500 when progress is 0, is
         * 1000 at 0.025 and reaches the centre at 0.05. At 0.95 it is 500 − 1500 × 0.5 = −250.
         */
        @Override
        public void apply(GLCanvas canvas) {
            final float transitionPStart = 0.05f;
            final float transitionPEnd = 0.1f;
            float scale = 1f;
            float x = 0f;
            float y = 0f;
            int viewWidth = getWidth();
            int viewHeight = getHeight();
            float imageScale = Math.min((float) viewWidth / mWidth,
                    (float) viewHeight / mHeight);
            scale = imageScale;
            x = viewWidth / 2f;
            y = viewHeight / 2f;

            // Order 2 mirrors order 1: it is placed at y = h/2 + h/4, enters from the opposite
            // side and leaves towards the side order 1 came from. Any other order stays centred.
            if (mOrder == 1) {
                y = viewHeight / 2f - viewHeight / 4;
                if (mProgress < transitionPStart) {
                    x = viewWidth / 2f + viewWidth
                            * mInterpolator.getInterpolation(bound((transitionPStart -
                            mProgress) / transitionPStart));
                } else if (mProgress > 1.0f - transitionPEnd) {
                    x = (float) ((viewWidth / 2f) - viewWidth * 1.5 * mInterpolator
                            .getInterpolation(bound(
                                    (mProgress - (1.0f - transitionPEnd)) / transitionPEnd)));
                }
            } else if (mOrder == 2) {
                y = viewHeight / 2f + viewHeight / 4;
                if (mProgress < transitionPStart) {
                    x = viewWidth / 2f - viewWidth
                            * mInterpolator.getInterpolation(bound((transitionPStart -
                            mProgress) / transitionPStart));
                } else if (mProgress > 1.0f - transitionPEnd) {
                    x = (float) ((viewWidth / 2f) + viewWidth * 1.5 * mInterpolator
                            .getInterpolation(bound(
                                    (mProgress - (1.0f - transitionPEnd)) / transitionPEnd)));
                }
            }
            canvas.translate(x, y, 0.0f);
            canvas.scale(scale, scale, 0);
        }

    }

    /**
     * Drop motion. Each image waits off screen, eases down into its slot, holds there, then eases
     * on past it. Orders 2 to 4 arrive slightly later than order 1, and orders 3 and 4 are drawn
     * at half scale.
     */
    private class SlideshowDropAnimation extends SlideshowAnimation {

        /**
         * Times are fractions of progress. Order 1 arrives between 0.13 and 0.25 and starts
         * leaving at 0.70; each leg lasts 0.12. Orders 2 and 3 are offset by 0.02 and order 4 by
         * 0.03.
         */
        private final float startTransitionTime = 0.13f;
        private final float TransitionTime = 0.12f;
        private final float p1TransitionIn = 0.25f;
        private final float p1TransitionOut = 0.70f;
        private final float p2TransitionIn = 0.27f;
        private final float p2TransitionOut = 0.72f;
        private final float p3TransitionIn = 0.27f;
        private final float p3TransitionOut = 0.72f;
        private final float p4TransitionIn = 0.28f;
        private final float p4TransitionOut = 0.73f;

        public SlideshowDropAnimation(int w, int h, Random random, int order) {
            super(w, h, random);
            mWidth = w;
            mHeight = h;
            mOrder = order;
            setDuration(SLIDESHOW_DROP_DURATION);
            mInterpolator = new AccelerateDecelerateInterpolator();
        }

        @Override
        public void apply(GLCanvas canvas) {
            float scale = 1f;
            float x = 0f;
            float y = 0f;
            int viewWidth = getWidth();
            int viewHeight = getHeight();
            float imageScale = Math.min((float) viewWidth / mWidth,
                    (float) viewHeight / mHeight);
            // The view size plus imageScale, divided by the image size, gives slightly more than
            // the fit scale. For a 1080×960 image in a 1080×1920 view, imageScale is 1 and this
            // gives 1081 / 1080 ≈ 1.0009.
            scale = Math.min((viewWidth + imageScale) / mWidth,
                    (viewHeight + imageScale) / mHeight);
            x = viewWidth / 2f;
            y = viewHeight / 2f;

            // Order 1 target: centred horizontally at y = 3h/4 in portrait, or at (w/4, h/2) in
            // landscape.
            if (mOrder == 1) {
                float startY = 0f;
                if (EPhotoUtils.getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
                    startY = viewHeight / 2f + viewHeight / 4;
                } else {
                    x = viewWidth / 4f;
                    startY = viewHeight / 2f;
                }
                // Before its start time the image is parked one view height off, so it does not
                // appear yet.
                if (mProgress < startTransitionTime) {
                    y = -viewHeight;
                } else if (mProgress < p1TransitionIn) {
                    // Interpolating twice sharpens the ease. At progress 0.19 the input is 1 −
                    // 0.06/0.12 = 0.5, which gives 0.5 twice, so y = startY − 0.5h.
                    y = startY - viewHeight
                            * mInterpolator.getInterpolation(mInterpolator
                                    .getInterpolation(
                                            1f - (mProgress - startTransitionTime) /
                                                    TransitionTime));
                } else if (mProgress > p1TransitionOut) {
                    // bound stops the exit at startY + h once progress passes 0.82, so the image
                    // stays off screen until the animation ends.
                    y = startY + viewHeight
                            * mInterpolator.getInterpolation(mInterpolator
                                    .getInterpolation(
                                            bound(
                                            (mProgress - p1TransitionOut) / TransitionTime)));
                } else {
                    y = startY;
                }
            } else if (mOrder == 2) {
                float startY = 0f;
                if (EPhotoUtils.getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
                    startY = viewHeight / 2f - viewHeight / 4;
                } else {
                    startY = viewHeight / 2f;
                    x = viewWidth * 3f / 4f;
                }
                // Order 2 target: full width at y = h/4 in portrait, or at (3w/4, h/2) in
                // landscape. It arrives 0.02 later than order 1, between 0.15 and 0.27.
                if (mProgress < startTransitionTime + (p2TransitionIn - p1TransitionIn)) {
                    y = -viewHeight;
                } else if (mProgress < p2TransitionIn) {
                    y = startY - viewHeight
                            * mInterpolator.getInterpolation(mInterpolator.getInterpolation(
                            1f - (mProgress - (p2TransitionIn - p1TransitionIn)
                                    - startTransitionTime) / TransitionTime));
                } else if (mProgress > p2TransitionOut) {
                    y = startY + (viewHeight + imageScale)
                            * mInterpolator.getInterpolation(mInterpolator
                                    .getInterpolation(
                                            bound(
                                            (mProgress - p2TransitionOut) / TransitionTime)));
                } else {
                    y = startY;
                }
            } else if (mOrder == 3) {
                float startY = 0f;
                // Quarter images: order 3 goes to (w/4, h/4) in portrait or (3w/4, 3h/4) in
                // landscape, at half scale.
                scale = scale / 2f;
                if (EPhotoUtils.getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
                    startY = viewHeight / 2f - viewHeight / 4;
                    x = viewWidth / 4f;
                } else {
                    startY = viewHeight / 2f + viewHeight / 4;
                    x = viewWidth * 3f / 4f;
                }
                if (mProgress < startTransitionTime + (p3TransitionIn - p1TransitionIn)) {
                    y = -viewHeight;
                } else if (mProgress < p3TransitionIn) {
                    y = startY - viewHeight
                            * mInterpolator.getInterpolation(mInterpolator.getInterpolation(
                            1f - (mProgress - (p3TransitionIn - p1TransitionIn)
                                    - startTransitionTime) / TransitionTime));
                } else if (mProgress > p3TransitionOut) {
                    y = startY + (viewHeight + imageScale)
                            * mInterpolator.getInterpolation(mInterpolator
                                    .getInterpolation(
                                            bound(
                                            (mProgress - p3TransitionOut) / TransitionTime)));
                } else {
                    y = startY;
                }
            } else if (mOrder == 4) {
                float startY = 0f;
                // Order 4 goes to (3w/4, h/4) in both orientations, at half scale, arriving
                // between 0.16 and 0.28 and leaving from 0.73.
                x = viewWidth * 3f / 4f;
                scale = scale / 2f;
                startY = viewHeight / 2f - viewHeight / 4;
                if (mProgress < startTransitionTime + (p4TransitionIn - p1TransitionIn)) {
                    y = -viewHeight;
                } else if (mProgress < p4TransitionIn) {
                    y = startY - viewHeight * mInterpolator
                            .getInterpolation(
                                    mInterpolator.getInterpolation(1f - (mProgress
                                            - (p4TransitionIn - p1TransitionIn)
                                            - startTransitionTime)
                                            / TransitionTime));
                } else if (mProgress > p4TransitionOut) {
                    y = startY + (viewHeight + imageScale)
                            * mInterpolator.getInterpolation(mInterpolator.getInterpolation(
                                    bound((mProgress - p4TransitionOut) / TransitionTime)));
                } else {
                    y = startY;
                }
            }
            canvas.translate(x, y, 0);
            canvas.scale(scale, scale, 0);
        }
    }

    /**
     * Base animation. It stores progress and the image size, and for the single-image types it
     * applies one of four motions chosen by the outer type. Subclasses override apply and usually
     * the duration.
     */
    private class SlideshowAnimation extends CanvasAnimation {
        /**
         * Last progress handed to onCalculate; every apply method compares it with thresholds
         * between 0 and 1.
         */
        protected float mProgress;
        protected Interpolator mInterpolator;
        protected int mOrder = 0;
        protected int mStartAnimation = 0;
        protected int mWidth;
        protected int mHeight;
        /**
         * Random offset from the view centre. The image drifts along it, or between its two halves
         * in pan and zoom.
         */
        protected PointF mMovingVector;

        /**
         * w and h are the image size as it appears after rotation, which the fit scale in apply
         * needs.
         */
        public SlideshowAnimation(int w, int h, Random random) {
            mWidth = w;
            mHeight = h;

            // Type 0 drifts up to ±half the image size; every other type uses one tenth of that,
            // through MOVE_SPEED.
            if (mType == 0) {
                mMovingVector = new PointF(mWidth * (random.nextFloat() - 0.5f),
                    mHeight * (random.nextFloat() - 0.5f));
            } else {
                mMovingVector = new PointF(mWidth * MOVE_SPEED * (random.nextFloat() - 0.5f),
                        mHeight * MOVE_SPEED * (random.nextFloat() - 0.5f));
            }

            if (mType == 2) {
                setDuration(SLIDESHOW_LANDSCAPE_DURATION);
            } else if (mType == 0) {
                setDuration(SLIDESHOW_PAN_AND_ZOOM_DURATION);
            } else {
                setDuration(SLIDESHOW_DURATION);
            }
            mInterpolator = new AccelerateDecelerateInterpolator();
        }

        /**
         * Only the matrix is saved around apply, since the motions change position, scale and
         * rotation but not alpha.
         */
        @Override
        public int getCanvasSaveFlags() {
            return GLCanvas.SAVE_FLAG_MATRIX;
        }

        @Override
        public void apply(GLCanvas canvas) {
            switch (mType) {
                case 0:
                    applyPanAndZoom(canvas);
                    break;
                case 1:
                    applyNormal(canvas);
                    break;
                case 2:
                    applyLandscape(canvas);
                    break;
                case 3:
                    applyCube(canvas);
                    break;
                default:
                    applyNormal(canvas);
            }
        }

        /**
         * Full opacity by default; renderDrop reads this, and only the fountain animation
         * overrides it.
         */
        public float getAlpha() {
            return 1;
        }

        @Override
        protected void onCalculate(float progress) {
            mProgress = progress;
        }

        /**
         * Slow zoom with drift. The scale grows from the fit scale (capped at 2) to 1.2 times it,
         * and the image moves from the centre by the full moving vector.
         */
        private void applyNormal(GLCanvas canvas) {
            // for expand animation.
            final float expandRate = 1f;
            int viewWidth = getWidth();
            int viewHeight = getHeight();
            float startImageDisplayScale = 2f;
            float imageScale = Math.min(startImageDisplayScale, Math.min((float) viewWidth /
                    mWidth, (float)
                    viewHeight / mHeight));
            float scale = imageScale * (1 + (0.2f * (expandRate * mProgress)));
            float x = viewWidth / 2 + mMovingVector.x * (mProgress * expandRate);
            float y = viewHeight / 2 + mMovingVector.y * (mProgress * expandRate);
            canvas.translate(x, y, 0);
            canvas.scale(scale, scale, 0);
        }

        /**
         * Slides in from one side, holds at the centre, then slides out the other way. At progress
         * 0 and 1 it sits 0.4 view widths off centre. With a 1000-wide view, x is 900 at 0, 700 at
         * 0.1, 500 from 0.2 to 0.8, and 300 at 0.9.
         */
        private void applyLandscape(GLCanvas canvas) {
            final float endMoveTime = 0.8f;
            final float startMoveTime = 0.2f;
            final float moveSpeed = 2.0f;
            int viewWidth = getWidth();
            int viewHeight = getHeight();
            float startImageDisplayScale = 4.0f;
            float imageScale = Math.min(startImageDisplayScale, Math.min((float)
                    viewWidth / mWidth,
                    (float) viewHeight / mHeight));
            float scale = imageScale;
            float x = viewWidth / 2;
            float y = viewHeight / 2;
            if (mProgress < startMoveTime) {
                x = viewWidth / 2 + viewWidth * moveSpeed *
                        (startMoveTime - mProgress);
            } else if (mProgress > endMoveTime) {
                x = viewWidth / 2 - viewWidth * moveSpeed *
                        (mProgress - endMoveTime);
            }
            canvas.translate(x, y, 0);
            canvas.scale(scale, scale, 0);
        }

        /**
         * Zooms from 1.2 to 1.5 times the fit scale and pans from half the moving vector on one
         * side of the centre to half on the other, passing the centre at progress 0.5.
         */
        private void applyPanAndZoom(GLCanvas canvas) {
            // the rate of image in zoom in/out.
            final float zoomRate = 0.3f;
            int viewWidth = getWidth();
            int viewHeight = getHeight();
            float startImageDisplayScale = 4.0f;
            float imageScale = Math.min(startImageDisplayScale, Math.min((float)
                    viewWidth / mWidth,
                    (float) viewHeight / mHeight));
            float scale = imageScale * (1.2f + zoomRate * mProgress);
            float x = (float) (viewWidth / 2 + mMovingVector.x * (0.5 - mProgress));
            float y = (float) (viewHeight / 2 + mMovingVector.y * (0.5 - mProgress));
            canvas.translate(x, y, 0);
            canvas.scale(scale, scale, 0);
        }

        /**
         * Cube turn. During the first 20% the image turns about the y axis from 90 degrees to 0
         * while moving from x = w to the centre; during the last 20% it turns to −90 while moving
         * to x = 0. At progress 0.1 it is at 45 degrees and x = 0.75w.
         */
        private void applyCube(GLCanvas canvas) {
            int viewWidth = getWidth();
            int viewHeight = getHeight();
            final double startCubeAniTime = 0.2;
            final double endCubeAniTime = 0.8;
            float startImageDisplayScale = 4f;
            float imageScale = Math.min(startImageDisplayScale, Math.min((float)
                    viewWidth / mWidth, (float) viewHeight / mHeight));
            float scale = imageScale;
            float x = viewWidth / 2;
            float y = viewHeight / 2;
            float rotateYZ = 0f;
            if (mProgress < startCubeAniTime) {
                rotateYZ = (float) ((startCubeAniTime - mProgress) * 10.0 / 2.0 * 90.0);
                x = (float) (viewWidth / 2 + viewWidth / 2 * (startCubeAniTime - mProgress)
                        * 10.0 / 2.0);
            } else if (mProgress > endCubeAniTime) {
                rotateYZ = (float) ((endCubeAniTime - mProgress) * 10.0 / 2.0 * 90.0);
                x = (float) (viewWidth / 2 + viewWidth / 2 * (endCubeAniTime - mProgress)
                        * 10.0 / 2.0);
            }
            canvas.translate(x, y, 0);
            canvas.scale(scale, scale, 0);
            canvas.rotate(rotateYZ, 0, 1, 0);
        }

        /**
         * Clamps to [0, 1] so eased offsets stop at their end values instead of overshooting when
         * progress runs past a phase.
         */
        protected float bound(float value) {
            if (value > 1.0f) {
                value = 1.0f;
            } else if (value < 0.0f) {
                value = 0.0f;
            }
            return value;
        }
    }
}
