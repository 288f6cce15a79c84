/*
 * Draws a book opening or closing animation on a GLCanvas from shared static state, moving and
 * scaling the book by elapsed time. InitializeResource must run first to set the context, default
 * textures and cover size. setParameter then records the slot, start point and kind, and loadRes
 * picks the cover texture and tint and marks resources ready. On each frame drawAnimation
 * refreshes the screen-based targets through checkParameter and dispatches to the open or close
 * path. Those paths translate the canvas and hand off to drawOpen or drawClose, which stack page,
 * shadow, cover and back textures under accumulated Y-axis rotations, and freeTexture recycles the
 * resource textures afterwards.
 */
package com.teltario.ephoto.anim;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.DisplayMetrics;

import com.teltario.ephoto.R;
import com.teltario.ephoto.common.BitmapUtils;
import com.teltario.ephoto.common.ConstantValue;
import com.teltario.ephoto.ui.BitmapTexture;
import com.teltario.ephoto.ui.GLCanvas;
import com.teltario.ephoto.ui.ResourceTexture;
import com.teltario.ephoto.util.EPhotoUtils;

// Draws the book open/close animation on a GLCanvas
public class AnimationController {
    /**
     * Sentinel meaning no slot or book kind has been chosen; loadRes skips cover selection while
     * the slot index holds it.
     */
    private static final int INDEX_NONE = -1;
    private static int mSlotIndex = INDEX_NONE;
    /**
     * Once set, by setBookKind or by loadRes deriving it from the slot, it is never reset here, so
     * later loadRes calls reuse the same cover.
     */
    private static int BOOK_KIND = INDEX_NONE;
    private static int DEFAULT_WIDTH;
    private static int DEFAULT_HEIGHT;
    /**
     * Read from R.dimen.action_bar_height in InitializeResource and subtracted from the vertical
     * targets in checkParameter.
     */
    private static int FAKE_ACTION_BAR_HEIGHT;
    /**
     * Top-left corner of the book at its start size; setStartPosition derives it from a center
     * point.
     */
    private static int START_X;
    private static int START_Y;
    /**
     * MID_* and END_* are recomputed from the display size on every drawAnimation call.
     */
    private static int MID_X;
    private static int MID_Y;
    private static int END_X;
    private static int END_Y;
    /**
     * Scale of the book at the fully open end; starts at 5 but checkParameter overwrites it per
     * orientation and screen size.
     */
    private static int END_RATIO = 5;
    /**
     * Both are set to the bookback texture height in InitializeResource, so the cover is square.
     */
    private static int COVER_WIDTH;
    private static int COVER_HEIGHT;
    private static int COVER_LEFT_MARGIN;
    private static int COVER_TOP_MARGIN;
    /**
     * Total length in milliseconds. The open path scales during its last 667 ms, and the close
     * path scales during its first 667 ms.
     */
    private static final int mDuration = 1000;
    /**
     * Length of the unscaled move between the start point and the screen middle.
     */
    private static final int scaleDuration = 333;
    /**
     * Clock reference, set only when a draw call receives ANIMATION_START; elapsed time is
     * measured from it.
     */
    private static float mStartTime;
    /**
     * Set false by setParameter and true by loadRes, so callers can tell whether textures for the
     * current slot are loaded.
     */
    private static boolean resourceReady = false;
    private static boolean run = false;
    private static Context mContext;
    private static BitmapTexture coverItem;

    /**
     * page and shadow are drawn at the same size, with the shadow laid over a page at a varying
     * alpha.
     */
    private static ResourceTexture page;
    private static ResourceTexture shadow;
    private static ResourceTexture bookback;
    /**
     * A 1x1 bitmap texture stretched over the book area as a flat colored page; loadRes replaces
     * it with a translucent tint per book kind.
     */
    private static BitmapTexture newbookcoverpage;
    private static final float SHADOW_ALPHA = 1.0f;
    /**
     * Scale at the start point, where the book is drawn at its texture size.
     */
    private static int START_RATIO = 1;
    /**
     * ANIMATION_KIND_OPEN selects the open animation, and any other value selects close.
     */
    private static int AnimationKind = ConstantValue.ANIMATION_KIND_OPEN;
    private static int mScrollPosition = 0;

    /**
     * Must run before setParameter, setCoverImage or any draw, because those read mContext and the
     * COVER_* sizes set here.
     */
    public static void InitializeResource(Context context) {
        mContext = context;
        bookback = new ResourceTexture(mContext, R.drawable.asus_anime_cover_001);
        page = new ResourceTexture(mContext, R.drawable.album_page);
        shadow = new ResourceTexture(mContext, R.drawable.album_page_alpha);

        // Uses the height for both sides, matching the square book size used in drawOpen and
        // drawClose.
        COVER_HEIGHT = COVER_WIDTH = bookback.getHeight();
        FAKE_ACTION_BAR_HEIGHT = getDimension(R.dimen.action_bar_height);

        // Placeholder cover page of one near-black opaque pixel, used until loadRes picks a book
        // color.
        int[] data = new int[] {
                Color.rgb(1, 1, 1)
        };
        int width = 1;
        int height = 1;
        Bitmap bmp = Bitmap.createBitmap(data, width, height, Bitmap.Config.ARGB_8888);
        newbookcoverpage = new BitmapTexture(bmp);
    }

    /**
     * Clears the ready flag so the caller reloads through loadRes for the new slot;
     * setStartPosition here depends on the COVER_* sizes already being set.
     */
    public static void setParameter(int scrollposition, int startX, int startY, int kind,
            int slotindex) {
        mSlotIndex = slotindex;
        setScrollPosition(scrollposition);
        setStartPosition(startX, startY);
        setAnimationKind(kind);
        setResourceReady(false);
    }

    public static int getSlotIndex() {
        return mSlotIndex;
    }

    public static void setAnimationKind(int kind) {
        AnimationKind = kind;
    }

    public static int getAnimationKind() {
        return AnimationKind;
    }

    public static void setAnimationRunFlag(boolean flag) {
        run = flag;
    }

    public static boolean getAnimationRunFlag() {
        return run;
    }

    public static void setResourceReady(boolean ready) {
        resourceReady = ready;
    }

    public static boolean getResourceReady() {
        return resourceReady;
    }

    /**
     * Gives the same result as getResourceReady.
     */
    public static boolean IsResourceReady() {
        return resourceReady;
    }

    public static void setBookKind(int kind) {
        BOOK_KIND = kind;
    }

    /**
     * Marks resources ready even when no slot is set, leaving the textures from InitializeResource
     * or a previous call in place.
     */
    public static void loadRes(GLCanvas canvas) {

        // Pick the book cover and a matching 1x1 cover page color
        if (mSlotIndex != INDEX_NONE) {
            int[] data = new int[1];
            // Non-negative slots give a kind from 1 to 8, e.g. slot 10 gives 10 % 8 + 1 = 3; slot
            // -3 gives -2, which falls to the default case and keeps the current textures.
            if (BOOK_KIND == INDEX_NONE) {
                BOOK_KIND = mSlotIndex % 8 + 1;
            }
            switch (BOOK_KIND) {
                case 1:
                    bookback = new ResourceTexture(mContext, R.drawable.asus_anime_cover_001);
                    // Each case pairs a cover drawable with a tint of alpha 153 out of 255, about
                    // 60% opaque, drawn as the 1x1 cover page.
                    data[0] = Color.argb(153, 255, 167, 102);
                    newbookcoverpage = new BitmapTexture(
                            Bitmap.createBitmap(data, 1, 1, Bitmap.Config.ARGB_8888));
                    break;
                case 2:
                    bookback = new ResourceTexture(mContext, R.drawable.asus_anime_cover_002);
                    data[0] = Color.argb(153, 135, 228, 110);
                    newbookcoverpage = new BitmapTexture(
                            Bitmap.createBitmap(data, 1, 1, Bitmap.Config.ARGB_8888));
                    break;
                case 3:
                    bookback = new ResourceTexture(mContext, R.drawable.asus_anime_cover_003);
                    data[0] = Color.argb(153, 108, 196, 253);
                    newbookcoverpage = new BitmapTexture(
                            Bitmap.createBitmap(data, 1, 1, Bitmap.Config.ARGB_8888));
                    break;
                case 4:
                    bookback = new ResourceTexture(mContext, R.drawable.asus_anime_cover_004);
                    data[0] = Color.argb(153, 253, 227, 108);
                    newbookcoverpage = new BitmapTexture(
                            Bitmap.createBitmap(data, 1, 1, Bitmap.Config.ARGB_8888));
                    break;
                case 5:
                    bookback = new ResourceTexture(mContext, R.drawable.asus_anime_cover_005);
                    data[0] = Color.argb(153, 253, 125, 108);
                    newbookcoverpage = new BitmapTexture(
                            Bitmap.createBitmap(data, 1, 1, Bitmap.Config.ARGB_8888));
                    break;
                case 6:
                    bookback = new ResourceTexture(mContext, R.drawable.asus_anime_cover_006);
                    data[0] = Color.argb(153, 108, 196, 253);
                    newbookcoverpage = new BitmapTexture(
                            Bitmap.createBitmap(data, 1, 1, Bitmap.Config.ARGB_8888));
                    break;
                case 7:
                    bookback = new ResourceTexture(mContext, R.drawable.asus_anime_cover_007);
                    data[0] = Color.argb(153, 157, 124, 240);
                    newbookcoverpage = new BitmapTexture(
                            Bitmap.createBitmap(data, 1, 1, Bitmap.Config.ARGB_8888));
                    break;
                case 8:
                    bookback = new ResourceTexture(mContext, R.drawable.asus_anime_cover_008);
                    data[0] = Color.argb(153, 141, 208, 111);
                    newbookcoverpage = new BitmapTexture(
                            Bitmap.createBitmap(data, 1, 1, Bitmap.Config.ARGB_8888));
                    break;
                default:
                    break;
            }
        }
        // The cover image is drawn at the book's local origin.
        COVER_LEFT_MARGIN = 0;
        COVER_TOP_MARGIN = 0;
        setResourceReady(true);
    }

    /**
     * Converts a center point to a top-left corner, e.g. x=300 with COVER_WIDTH 200 gives START_X
     * 200; COVER_* must already be set.
     */
    public static void setStartPosition(int x, int y) {
        START_X = x - COVER_WIDTH / 2;
        START_Y = y - COVER_HEIGHT / 2;
    }

    public static void setScrollPosition(int Position) {
        mScrollPosition = Position;
    }

    /**
     * A null bitmap is replaced by a generated BitmapUtils.createCrashBitmap of the cover size, so
     * the draw methods still get a cover texture.
     */
    public static void setCoverImage(Bitmap item) {
        if (item != null) {
            coverItem = new BitmapTexture(item);
        } else {
            Bitmap auto_draw_bmp = BitmapUtils.createCrashBitmap(COVER_WIDTH, COVER_HEIGHT, 32,
                    mContext);
            coverItem = new BitmapTexture(auto_draw_bmp);
        }
    }

    /**
     * ANIMATION_START restarts the clock. The result is ANIMATION_PROCESSING while running and
     * ANIMATION_END once 1000 ms have passed.
     */
    public static int drawAnimation(GLCanvas canvas, float currentTimeMillis, int status) {
        // Runs on every frame so the targets follow the current display size and orientation.
        checkParameter();
        if (AnimationKind == ConstantValue.ANIMATION_KIND_OPEN) {
            return drawOpenAnimation(canvas, currentTimeMillis, status);
        } else {
            return drawCloseAnimation(canvas, currentTimeMillis, status);
        }
    }

    public static int drawOpenAnimation(GLCanvas canvas, float currentTimeMillis, int status) {
        // Any other status keeps the previous start time, so frames continue on the same clock.
        if (status == ConstantValue.ANIMATION_START) {
            mStartTime = currentTimeMillis;
        }
        int elapse = (int) (currentTimeMillis - mStartTime);
        int draw_X = START_X;
        int draw_Y = START_Y;
        float draw_ratio = START_RATIO;
        // In the first 333 ms the book slides from the start point to the screen middle at scale 1
        // with integer interpolation, e.g. elapse 111 covers (MID-START)*111/333, one third of the
        // way.
        if (elapse <= scaleDuration) {
            draw_X = START_X + (MID_X - START_X) * elapse / scaleDuration;
            draw_Y = START_Y + (MID_Y - START_Y) * elapse / scaleDuration;
        } else {
            draw_X = MID_X + (END_X - MID_X) * (elapse - scaleDuration) / (mDuration - scaleDuration);
            draw_Y = MID_Y + (END_Y - MID_Y) * (elapse - scaleDuration) / (mDuration - scaleDuration);
            draw_ratio = START_RATIO + (END_RATIO - START_RATIO) * ((elapse - scaleDuration) / (float)(mDuration - scaleDuration));
        }
        // drawOpen then draws relative to this translated origin.
        canvas.translate(draw_X, draw_Y, 0);
        drawOpen(canvas, elapse, draw_ratio);
        return elapse >= mDuration ? ConstantValue.ANIMATION_END : ConstantValue.ANIMATION_PROCESSING;
    }

    /**
     * Draws the book as stacked layers. Each rotate call about the Y axis adds to the canvas
     * transform, so every later layer is turned by the sum of the earlier angles.
     */
    private static void drawOpen(GLCanvas canvas, int elapse, float ratio) {
        // The book width uses the texture height, so the book is square; only the back uses the
        // real width.
        int BOOK_WIDTH = (int) (bookback.getHeight() * ratio);
        int BOOK_HEIGHT = (int) (bookback.getHeight() * ratio);
        int BOOK_BACK_WIDTH = (int) (bookback.getWidth() * ratio);
        int BOOK_BACK_HEIGHT = (int) (bookback.getHeight() * ratio);
        int SHADOW_WIDTH = BOOK_WIDTH;
        int SHADOW_HEIGHT = BOOK_HEIGHT;
        int slowDegree1 = 0;
        int slowDegree2 = 0;
        int slowDegree3 = 0;
        int fastDegree = 180;
        float alpha = SHADOW_ALPHA;

        // Before 500 ms the three page layers fan out while the cover is still closed.
        if (elapse < 500) {
            if (elapse >= 333) {
                // Starts at 333 ms and grows 0.27 degrees per ms, e.g. elapse 450 gives
                // 117*540/2000 = 31.
                slowDegree1 = (elapse - 333) * fastDegree * 3 / (2 * 1000);
            }
            // Starts at 166 ms at 0.27 degrees per ms and is capped at 45, then cut further so
            // that it and slowDegree1 sum to no more than 180.
            if (elapse >= 166) {
                slowDegree2 = (elapse - 166) * 45 * 6 / (1000);
                if (slowDegree2 > 45) {
                    slowDegree2 = 45;
                }
                if (slowDegree1 + slowDegree2 >= fastDegree) {
                    slowDegree2 = fastDegree - slowDegree1;
                }
            }
            // Starts at 0 and reaches the 45 cap at 167 ms, since 167*270/1000 = 45.
            slowDegree3 = elapse * 45 * 6 / (1000);
            if (slowDegree3 > 45) {
                slowDegree3 = 45;
            }
            if (slowDegree1 + slowDegree2 + slowDegree3 >= fastDegree) {
                slowDegree3 = fastDegree - slowDegree1 - slowDegree2;
            }

            // Order matters: the cover page comes first, then the base page and its shadow, then
            // each rotated page, so later layers overdraw earlier ones.
            canvas.drawTexture(newbookcoverpage, 0, 0, BOOK_WIDTH, BOOK_HEIGHT);
            canvas.drawTexture(page, 0, 0, BOOK_WIDTH, BOOK_HEIGHT);

            // Equals (666 - elapse)/333 capped at 1, so it stays full until 333 ms, e.g. 0.80 at
            // elapse 400.
            alpha = SHADOW_ALPHA * (mDuration - scaleDuration - 1 - elapse)
                    / scaleDuration;
            if (alpha > 1.0f) {
                alpha = 1.0f;
            }
            canvas.drawTexture(shadow, 0, 0, SHADOW_WIDTH, SHADOW_HEIGHT, alpha);
            canvas.rotate(slowDegree1, 0, 1, 0);

            canvas.drawTexture(page, 0, 0, BOOK_WIDTH, BOOK_HEIGHT);
            // Fades over the 166 ms before 500, e.g. 0.60 at elapse 400.
            alpha = SHADOW_ALPHA * (500 - elapse) / 166;
            if (alpha > 1.0f) {
                alpha = 1.0f;
            }
            canvas.drawTexture(shadow, 0, 0, SHADOW_WIDTH, SHADOW_HEIGHT, alpha);
            canvas.rotate(slowDegree2, 0, 1, 0);

            canvas.drawTexture(page, 0, 0, BOOK_WIDTH, BOOK_HEIGHT);
            // For example, 0.30 at elapse 400.
            alpha = SHADOW_ALPHA * (500 - elapse) / scaleDuration;
            if (alpha > 1.0f) {
                alpha = 1.0f;
            }
            canvas.drawTexture(shadow, 0, 0, SHADOW_WIDTH, SHADOW_HEIGHT, alpha);
            canvas.rotate(slowDegree3, 0, 1, 0);

            // During the 333 ms unscaled move the cover image is shown on top; after that the flat
            // cover page replaces it.
            if (elapse <= scaleDuration) {
                canvas.drawTexture(coverItem, COVER_LEFT_MARGIN, COVER_TOP_MARGIN,
                        COVER_WIDTH, COVER_HEIGHT);
                // Undoes the accumulated page angles so the back is drawn unrotated to the left of
                // the origin.
                canvas.rotate(-(slowDegree1 + slowDegree2 + slowDegree3), 0, 1, 0);
                canvas.drawTexture(bookback, -BOOK_BACK_WIDTH, 0, BOOK_BACK_WIDTH,
                        BOOK_BACK_HEIGHT);
            } else {
                canvas.rotate(-(slowDegree1 + slowDegree2 + slowDegree3), 0, 1, 0);
                canvas.drawTexture(bookback, -BOOK_BACK_WIDTH, 0, BOOK_BACK_WIDTH,
                        BOOK_BACK_HEIGHT);
                // Re-applies the angles so the cover page lies on the last rotated layer.
                canvas.rotate(slowDegree1 + slowDegree2 + slowDegree3, 0, 1, 0);
                canvas.drawTexture(newbookcoverpage, 0, 0, BOOK_WIDTH, BOOK_HEIGHT);
            }
        } else {
            // From 500 ms the cover swings through 180 degrees while the two inner pages settle
            // back from -45 to 0.
            int ini_degree = 180;
            int deOffset = 45;
            slowDegree1 = -deOffset;
            slowDegree2 = -deOffset;
            // Grows 0.27 degrees per ms from time zero, e.g. 135 at 500 ms, and is capped at 180
            // from about 667 ms.
            fastDegree = elapse * ini_degree * 3 / (2 * 1000);
            if (fastDegree >= ini_degree) {
                fastDegree = ini_degree;
            }
            if (elapse > 666) {
                // Returns from -45 to 0 between 666 and about 833 ms, e.g. elapse 750 gives -45 +
                // 84*270/1000 = -23.
                slowDegree1 = -deOffset + (elapse - 666) * deOffset * 6
                        / (1000);
            }
            if (slowDegree1 > 0) {
                slowDegree1 = 0;
            }
            if (elapse > 833) {
                // Repeats the same motion 167 ms later, reaching 0 near 1000 ms.
                slowDegree2 = -deOffset + (elapse - 833) * deOffset * 6
                        / (1000);
            }
            if (slowDegree2 > 0) {
                slowDegree2 = 0;
            }
            canvas.drawTexture(newbookcoverpage, 0, 0, BOOK_WIDTH, BOOK_HEIGHT);
            canvas.drawTexture(bookback, -BOOK_BACK_WIDTH, 0, BOOK_BACK_WIDTH,
                    BOOK_BACK_HEIGHT);
            canvas.drawTexture(page, 0, 0, BOOK_WIDTH, BOOK_HEIGHT);
            // Equals (750 - elapse)/333, e.g. 0.75 at elapse 500.
            alpha = SHADOW_ALPHA * (750 - elapse) / scaleDuration;
            if (alpha > 1.0f) {
                alpha = 1.0f;
            }
            canvas.drawTexture(shadow, 0, 0, SHADOW_WIDTH, SHADOW_HEIGHT, alpha);
            // Each rotation here is relative to the previous one, so the pages follow the turned
            // cover.
            canvas.rotate(fastDegree, 0, 1, 0);
            canvas.drawTexture(newbookcoverpage, 0, 0, BOOK_WIDTH, BOOK_HEIGHT);
            canvas.rotate(slowDegree1, 0, 1, 0);
            canvas.drawTexture(page, 0, 0, BOOK_WIDTH, BOOK_HEIGHT);
            canvas.rotate(slowDegree2, 0, 1, 0);
            canvas.drawTexture(page, 0, 0, BOOK_WIDTH, BOOK_HEIGHT);
        }
    }

    /**
     * Reverses the open path: the first 667 ms shrink the book from the end point to the middle,
     * and the last 333 ms slide it back to the start at scale 1.
     */
    public static int drawCloseAnimation(GLCanvas canvas, float currentTimeMillis, int status) {
        if (status == ConstantValue.ANIMATION_START) {
            mStartTime = currentTimeMillis;
        }
        int elapse = (int) (currentTimeMillis - mStartTime);
        int draw_X = START_X;
        int draw_Y = START_Y;
        float draw_ratio = END_RATIO;
        if (elapse <= mDuration - scaleDuration) {
            draw_X = END_X + (MID_X - END_X) * elapse / (mDuration - scaleDuration);
            draw_Y = END_Y + (MID_Y - END_Y) * elapse / (mDuration - scaleDuration);
            // For example, elapse 333 with END_RATIO 7 gives 7 - 6*333/667 ≈ 4.0.
            draw_ratio = END_RATIO + (START_RATIO - END_RATIO) * (elapse / (float)(mDuration - scaleDuration));
        } else {
            draw_X = MID_X + (START_X - MID_X) * (elapse - (mDuration - scaleDuration)) / scaleDuration;
            draw_Y = MID_Y + (START_Y - MID_Y) * (elapse - (mDuration - scaleDuration)) / scaleDuration;
            draw_ratio = START_RATIO;
        }
        canvas.translate(draw_X, draw_Y, 0);
        drawClose(canvas, elapse, draw_ratio);
        return elapse >= mDuration ? ConstantValue.ANIMATION_END : ConstantValue.ANIMATION_PROCESSING;
    }

    /**
     * Mirrors drawOpen, with the angles running backward.
     */
    private static void drawClose(GLCanvas canvas, int elapse, float ratio) {
        int BOOK_WIDTH = (int) (bookback.getHeight() * ratio);
        int BOOK_HEIGHT = (int) (bookback.getHeight() * ratio);
        int BOOK_BACK_WIDTH = (int) (bookback.getWidth() * ratio);
        int BOOK_BACK_HEIGHT = (int) (bookback.getHeight() * ratio);
        int SHADOW_WIDTH = BOOK_WIDTH;
        int SHADOW_HEIGHT = BOOK_HEIGHT;
        int slowDegree1 = 0;
        int slowDegree2 = 0;
        int slowDegree3 = 0;
        int fastDegree = 180;
        float alpha = SHADOW_ALPHA;

        // Before 500 ms the cover starts turned by 180 degrees and swings back while the pages
        // fold to -45.
        if (elapse < 500) {
            slowDegree3 = fastDegree;
            if (elapse > (scaleDuration)) {
                // Drops 0.27 degrees per ms after 333 ms, e.g. elapse 450 gives 180 - 117*270/1000
                // = 149.
                slowDegree3 -= (elapse - scaleDuration) * 45 * 6 / (1000);
            }
            if (slowDegree3 < 0) {
                slowDegree3 = 0;
            }
            if (elapse > 166) {
                // Moves from 0 toward -45 after 166 ms.
                slowDegree2 -= (elapse - 166) * 45 * 6 / (1000);
            }
            if (slowDegree2 < -45) {
                slowDegree2 = -45;
            }
            // Reaches -45 at 167 ms.
            slowDegree1 -= elapse * 45 * 6 / (1000);
            if (slowDegree1 < -45) {
                slowDegree1 = -45;
            }

            canvas.drawTexture(newbookcoverpage, 0, 0, BOOK_WIDTH, BOOK_HEIGHT);
            canvas.drawTexture(bookback, -BOOK_BACK_WIDTH, 0, BOOK_BACK_WIDTH,
                    BOOK_BACK_HEIGHT);
            canvas.drawTexture(page, 0, 0, BOOK_WIDTH, BOOK_HEIGHT);

            // Computes 1 - min(1, (583 - elapse)/333), which is zero until 250 ms and 0.45 at
            // elapse 400, so the shadow fades in.
            alpha = SHADOW_ALPHA * (583 - elapse)
                    / scaleDuration;
            if (alpha > 1.0f) {
                alpha = 1.0f;
            }
            alpha = 1.0f - alpha;
            canvas.drawTexture(shadow, 0, 0, SHADOW_WIDTH, SHADOW_HEIGHT, alpha);
            canvas.rotate(slowDegree3, 0, 1, 0);
            canvas.drawTexture(newbookcoverpage, 0, 0, BOOK_WIDTH, BOOK_HEIGHT);
            canvas.rotate(slowDegree2, 0, 1, 0);
            canvas.drawTexture(page, 0, 0, BOOK_WIDTH, BOOK_HEIGHT);
            canvas.rotate(slowDegree1, 0, 1, 0);
            canvas.drawTexture(page, 0, 0, BOOK_WIDTH, BOOK_HEIGHT);
            // The same fade-in shifted to begin at 333 ms: 1 - min(1, (666 - elapse)/333).
            alpha = SHADOW_ALPHA * (scaleDuration * 2 - elapse)
                    / scaleDuration;
            if (alpha > 1.0f) {
                alpha = 1.0f;
            }
            alpha = 1.0f - alpha;
            canvas.drawTexture(shadow, 0, 0, SHADOW_WIDTH, SHADOW_HEIGHT, alpha);
        } else {
            // From 500 ms each page angle starts at 45 and falls to 0 at 0.27 degrees per ms,
            // staggered by about 166 ms.
            slowDegree1 = slowDegree2 = slowDegree3 = 45;
            if (elapse >= 500) {
                slowDegree3 -= (elapse - 500) * 45 * 6 / (1000);
            }
            if (slowDegree3 < 0) {
                slowDegree3 = 0;
            }
            if (elapse >= 666) {
                slowDegree2 -= (elapse - 666) * 45 * 6 / (1000);
                if (slowDegree2 < 0) {
                    slowDegree2 = 0;
                }
            }
            if (elapse >= 833) {
                slowDegree1 -= (elapse - 833) * 45 * 6
                        / (1000);
            }
            if (slowDegree1 < 0) {
                slowDegree1 = 0;
            }

            canvas.drawTexture(newbookcoverpage, 0, 0, BOOK_WIDTH, BOOK_HEIGHT);
            canvas.drawTexture(page, 0, 0, BOOK_WIDTH, BOOK_HEIGHT);

            canvas.rotate(slowDegree3, 0, 1, 0);
            canvas.drawTexture(page, 0, 0, BOOK_WIDTH, BOOK_HEIGHT);
            // Shadow fade-in that begins at 333 ms, e.g. 1 - (666-550)/333 ≈ 0.65 at elapse 550.
            alpha = SHADOW_ALPHA * (666 - elapse)
                    / scaleDuration;
            if (alpha > 1.0f) {
                alpha = 1.0f;
            }
            alpha = 1.0f - alpha;
            canvas.drawTexture(shadow, 0, 0, SHADOW_WIDTH, SHADOW_HEIGHT, alpha);

            canvas.rotate(slowDegree2, 0, 1, 0);
            canvas.drawTexture(page, 0, 0, BOOK_WIDTH, BOOK_HEIGHT);
            // Begins at 500 ms, e.g. 1 - (833-550)/333 ≈ 0.15 at elapse 550.
            alpha = SHADOW_ALPHA * (833 - elapse)
                    / scaleDuration;
            if (alpha > 1.0f) {
                alpha = 1.0f;
            }
            alpha = 1.0f - alpha;
            canvas.drawTexture(shadow, 0, 0, SHADOW_WIDTH, SHADOW_HEIGHT, alpha);

            canvas.rotate(slowDegree1, 0, 1, 0);
            // From 666 ms on, the cover image replaces the flat cover page before the book settles
            // at the start point.
            if (elapse >= scaleDuration * 2) {
                canvas.drawTexture(coverItem, COVER_LEFT_MARGIN, COVER_TOP_MARGIN,
                        COVER_WIDTH, COVER_HEIGHT);
                canvas.rotate(-(slowDegree1 + slowDegree2 + slowDegree3), 0, 1,
                        0);
                canvas.drawTexture(bookback, -BOOK_BACK_WIDTH, 0, BOOK_BACK_WIDTH,
                        BOOK_BACK_HEIGHT);
            } else {
                canvas.rotate(-(slowDegree1 + slowDegree2 + slowDegree3), 0, 1,
                        0);
                canvas.drawTexture(bookback, -BOOK_BACK_WIDTH, 0, BOOK_BACK_WIDTH,
                        BOOK_BACK_HEIGHT);
                canvas.rotate(slowDegree1 + slowDegree2 + slowDegree3, 0, 1, 0);
                canvas.drawTexture(newbookcoverpage, 0, 0, BOOK_WIDTH, BOOK_HEIGHT);
            }
        }
    }

    /**
     * Reads the real display size by casting mContext to Activity, so the context given to
     * InitializeResource must be an Activity.
     */
    private static void checkParameter() {
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) mContext).getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        DEFAULT_WIDTH = dm.widthPixels;
        DEFAULT_HEIGHT = dm.heightPixels;

        // For example, a 1080x1920 display with COVER_HEIGHT 200 and a 48 px bar gives MID_X 540
        // and MID_Y (1920-200)/2 - 48 = 812.
        MID_X = DEFAULT_WIDTH / 2;
        MID_Y = (DEFAULT_HEIGHT - COVER_HEIGHT) / 2 - FAKE_ACTION_BAR_HEIGHT;

        // Uses END_RATIO as left by the previous call (5 on the first call), because END_RATIO is
        // reassigned only below.
        END_Y = (DEFAULT_HEIGHT - COVER_HEIGHT * END_RATIO) / 2 - FAKE_ACTION_BAR_HEIGHT;

        END_X = MID_X;

        // Portrait uses 7 and landscape 5; displays of exactly 1080x1920 and 1920x1080 get 9 and 6
        // instead.
        END_RATIO = EPhotoUtils.getOrientation() == Configuration.ORIENTATION_PORTRAIT ? 7
                : 5;

        if (END_RATIO == 7 && DEFAULT_WIDTH == 1080
                && DEFAULT_HEIGHT == 1920) {
            END_RATIO = 9;
        } else if (END_RATIO == 5 && DEFAULT_WIDTH == 1920
                && DEFAULT_HEIGHT == 1080) {
            END_RATIO = 6;
        }
    }

    /**
     * Returns the dimension in whole pixels through getDimensionPixelSize, so mContext must be
     * set.
     */
    public static int getDimension(int Id) {
        return mContext.getResources().getDimensionPixelSize(Id);
    }

    /**
     * Recycles bookback, page and shadow; coverItem and newbookcoverpage are not touched here.
     */
    public static void freeTexture() {
        if (bookback != null)
            bookback.recycle();
        if (page != null)
            page.recycle();
        if (shadow != null)
            shadow.recycle();
    }
}
