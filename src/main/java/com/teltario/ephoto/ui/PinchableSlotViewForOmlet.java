/*
 * Slot view that, when built with a chats album, adds a ChatsOwnerView to the cover area. The
 * owner view is drawn and scrolled with the slot content and gets the touches that land near it.
 * The inner CoverHandler lays out the cover, info and description rectangles and mHeight for four
 * cases: landscape outside dual mode, split into phone or two-panel, and every other case, also
 * split that way. When an owner view exists, the handler gives it the space the layout leaves for
 * it and sets its scroll direction. The cover bitmap is cropped to 16:9, or 9:16 for rotations of
 * 90 or 270, around a detected face when one is found.
 */
package com.teltario.ephoto.ui;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.teltario.ephoto.R;
import com.teltario.ephoto.app.AbstractEPhotoActivity;
import com.teltario.ephoto.common.BitmapUtils;
import com.teltario.ephoto.face.FaceUtils;
import com.teltario.ephoto.omlet.OmletChatsAlbum;
import com.teltario.ephoto.util.EPhotoUtils;
import com.teltario.ephoto.util.Future;
import com.teltario.ephoto.util.FutureListener;

public class PinchableSlotViewForOmlet extends PinchableSlotView {
    /**
     * Set when a down event lands near a vertically scrolling owner view and cleared on every new
     * down. While set, events outside the margin are swallowed as well, so the slot view does not
     * scroll during that gesture.
     */
    private boolean mDontLetSlotViewScroll = false;
    /**
     * Null when the constructor gets no album; every use checks for null first.
     */
    private ChatsOwnerView mChatsOwnerView;

    public PinchableSlotViewForOmlet(AbstractEPhotoActivity activity, SlotView.Spec spec, boolean showCover, OmletChatsAlbum singeHostingAlbum) {
        super(activity, spec, showCover);
        if (singeHostingAlbum != null) {
            // The owner view scrolls horizontally in landscape outside dual mode, or whenever the
            // twopanel integer is 0; otherwise it scrolls vertically.
            if ((EPhotoUtils.isLandscape() && !EPhotoUtils.isDualMode(mActivity)) ||
                    mActivity.getAndroidContext().getResources().getInteger(R.integer.twopanel) == 0) {
                mChatsOwnerView = new ChatsOwnerView(activity, true);
            } else {
                mChatsOwnerView = new ChatsOwnerView(activity, false);
            }
            // Fed the album once here; updateChatsOwner later calls the no-argument update.
            mChatsOwnerView.update(singeHostingAlbum);
        }
    }

    public void updateChatsOwner() {
        if (mChatsOwnerView != null) {
            mChatsOwnerView.update();
        }
    }

    @Override
    public void onSelectionModeChange(int mode) {
        super.onSelectionModeChange(mode);
        // Mode 1 darkens the owner view and mode 2 restores it; any other mode leaves it
        // unchanged.
        if (mode == 1) {
            if (mChatsOwnerView != null) {
                mChatsOwnerView.setDark(true);
            }
        } else if (mode == 2) {
            if (mChatsOwnerView != null) {
                mChatsOwnerView.setDark(false);
            }
        }
    }

    @Override
    protected void render(GLCanvas canvas) {
        if (mChatsOwnerView != null) {
            // The owner view is drawn before super.render, offset by the layout padding and given
            // the negated scroll position, so it moves with the slot content and anything super
            // draws in the same area appears on top.
            canvas.save(3);
            canvas.translate(mLayout.mHorizontalPadding,
                    mLayout.mVerticalPadding);
            mChatsOwnerView.render(canvas, - mScroller.getPosition());
            canvas.restore();
        }
        super.render(canvas);
    }

    @Override
    protected boolean dispatchTouchEvent(MotionEvent event) {
        boolean result = false;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mDontLetSlotViewScroll = false;
        }
        if (mChatsOwnerView != null) {
            // The owner view is attached to this view's GL root the first time a touch finds it
            // without one.
            if (mChatsOwnerView.getGLRoot() == null) {
                mChatsOwnerView.attachToRoot(getGLRoot());
            }
            // Adding the scroll offsets turns the touch into content coordinates, the same space
            // as the owner view's x and y.
            float adjustedX = event.getX() + mScrollX;
            float adjustedY = event.getY() + mScrollY;
            // Touches within 50px around the owner view are routed to it
            if (adjustedX > (mChatsOwnerView.getX() - 50) && adjustedX < (mChatsOwnerView.getX() + mChatsOwnerView.getWidth() + 50) &&
                adjustedY > (mChatsOwnerView.getY() - 50) && adjustedY < (mChatsOwnerView.getY() + mChatsOwnerView.getHeight() + 50)) {
                // Moves the event into the owner view's own coordinates and moves it back
                // afterwards; for example, a touch at x 10 with mScrollX 100 and the owner at x 40
                // arrives at 10 - 40 + 100 = 70.
                event.offsetLocation(- mChatsOwnerView.getX() + mScrollX, - mChatsOwnerView.getY() + mScrollY);
                result |= mChatsOwnerView.dispatchTouchEvent(event);
                event.offsetLocation(mChatsOwnerView.getX() - mScrollX, mChatsOwnerView.getY() - mScrollY);
                // A vertical owner view keeps the event to itself and returns at once; a
                // horizontal one lets it fall through, so the slot view also receives it.
                if (!mChatsOwnerView.getScrollingHorizontally()) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        mDontLetSlotViewScroll = true;
                    }
                    return true;
                }
            } else if (mDontLetSlotViewScroll) {
                return true;
            }
        }
        // The non-short-circuit OR makes super.dispatchTouchEvent run even when the owner view
        // already consumed the event.
        return result | super.dispatchTouchEvent(event);
    }

    @Override
    protected PinchableSlotViewForOmlet.CoverHandler getCoverHandler() {
        return new CoverHandler();
    }

    /**
     * Cover handler that also keeps the owner view's dark state, position and scroll direction in
     * step with the cover layout.
     */
    protected class CoverHandler extends PinchableSlotView.CoverHandler {

        @Override
        public void setDark(boolean dark) {
            super.setDark(dark);
            if (mChatsOwnerView != null) {
                mChatsOwnerView.setDark(dark);
            }
        }

        /**
         * Sets the cover, description and info bounds and mHeight from the given width, and places
         * the owner view when one exists. Without an owner view, the description and info use the
         * space next to or under the cover. With one, the cover moves to the left edge, info
         * collapses to zero height and the owner view takes the freed space.
         */
        @Override
        public void initWidth(int startX, int startY, int width) {
            mNeedPaddingBottom = true;

            mStartX = startX;
            mStartY = startY;
            mWidth = width;

            mIsPhoneLayout = (mActivity.getAndroidContext().getResources()
                    .getInteger(R.integer.twopanel) == 0);
            if (EPhotoUtils.isLandscape() && !EPhotoUtils.isDualMode(mActivity)) {
                if (mIsPhoneLayout) {
                    int contentWeight = 34;
                    int infoWeight = 0;
                    int descWeight = 66;
                    int sum = contentWeight + infoWeight + descWeight;
                    int heightWeight = 50;
                    // The height is the cover share of the width at 16:9; for a width of 1000 the
                    // share is 340 and the height is 340 * 9 / 16 = 191.25, truncated to 191.
                    int height = (int) ((float) contentWeight / sum
                            * mWidth * 9 / 16);

                    // Without an owner view and at width 1000: description 0..660 at one pixel
                    // tall, info under its lower half at 95..191, cover 660..1000.
                    if (mChatsOwnerView == null) {
                        mDescriptionBound = new Rect(
                                0, 0,
                                (int) ((float) descWeight / sum * mWidth), 1);
                        mInfoBound = new Rect(mDescriptionBound.left, (int) (((float) heightWeight / 100f) * height),
                                mDescriptionBound.right, height);
                        mCoverBound = new Rect(mInfoBound.right, 0,
                            mInfoBound.right + (int) ((float) contentWeight / sum * mWidth), height);
                    } else {
                        // With an owner view and at width 1000: cover 0..340, description
                        // 340..1000, and the owner view placed at x 340 with width 660, centred
                        // vertically in the 191-pixel height.
                        mCoverBound = new Rect(
                                0, 0,
                                (int) ((float) contentWeight / sum * mWidth), height);
                        mDescriptionBound = new Rect(mCoverBound.right, 0,
                                mCoverBound.right + (int) ((float) descWeight / sum * mWidth), 1);
                        mInfoBound = new Rect(mDescriptionBound.left, (int) (((float) heightWeight / 100f) * height),
                                mDescriptionBound.right, 0);

                        mChatsOwnerView.init(mDescriptionBound.left,
                                (height - mChatsOwnerView.getHeight()) / 2,
                                mDescriptionBound.right - mDescriptionBound.left,
                                mChatsOwnerView.getHeight());
                        mChatsOwnerView.setStartPadding(mLayout.mHorizontalPadding);
                        mChatsOwnerView.setEndPadding(0);
                    }

                    mHeight = height;
                } else {
                    int contentWeight = 25;
                    int infoWeight = 22;
                    int descWeight = 53;
                    int sum = contentWeight + infoWeight + descWeight;
                    int height = (int) ((float) contentWeight / sum
                            * mWidth * 9 / 16);
                    if (mChatsOwnerView == null) {
                        mDescriptionBound = new Rect(
                                0, 0,
                                (int) ((float) descWeight / sum * mWidth), 1);
                        mInfoBound = new Rect(mDescriptionBound.right, 0,
                                mDescriptionBound.right + (int) ((float) infoWeight / sum * mWidth), height);
                        mCoverBound = new Rect(mInfoBound.right, 0,
                                mInfoBound.right + (int) ((float) contentWeight / sum * mWidth), height);
                    } else {
                        // With an owner view: cover 0..250, description 250..780, a zero-height
                        // info 780..1000, and the owner view spanning 250..1000, forced to scroll
                        // horizontally.
                        mCoverBound = new Rect(
                                0, 0,
                                (int) ((float) contentWeight / sum * mWidth), height);
                        mDescriptionBound = new Rect(mCoverBound.right, 0,
                                mCoverBound.right + (int) ((float) descWeight / sum * mWidth), 1);
                        mInfoBound = new Rect(mDescriptionBound.right, 0,
                                mDescriptionBound.right + (int) ((float) infoWeight / sum * mWidth), 0);
                        if (!mChatsOwnerView.getScrollingHorizontally()) {
                            mChatsOwnerView.setScrollingHorizontally(true);
                        }

                        mChatsOwnerView.init(mDescriptionBound.left,
                                (height - mChatsOwnerView.getHeight()) / 2,
                                mInfoBound.right - mDescriptionBound.left,
                                mChatsOwnerView.getHeight());
                        mChatsOwnerView.setStartPadding(mLayout.mHorizontalPadding);
                        mChatsOwnerView.setEndPadding(0);
                    }

                    mHeight = height;
                }
            } else {
                if (mIsPhoneLayout) {
                    // In this case only, getHeight returns mHeight without mPaddingBottom.
                    mNeedPaddingBottom = false;

                    int contentWeight = 10;
                    int infoWeight = 10;
                    int descWeight = 10;
                    int sum = 10;
                    // Each weight equals the sum, so every ratio is 1; at width 1000 the cover
                    // fills the width and is 562 tall (562.5 truncated).
                    int height = (int) ((float) contentWeight / sum
                            * mWidth * 9 / 16);

                    mCoverBound = new Rect(
                            0, 0,
                            (int) ((float) contentWeight / sum * mWidth), height);
                    mDescriptionBound = new Rect(0, mCoverBound.bottom,
                            (int) ((float) descWeight / sum * mWidth),
                            mCoverBound.bottom + 1);
                    if (mChatsOwnerView == null) {
                        // Info sits under the one-pixel description and is 35% of the cover
                        // height: 0.35 * 562 = 196.7, truncated to 196, so mHeight = 562 + 1 + 196
                        // = 759.
                        mInfoBound = new Rect(
                                0, mDescriptionBound.bottom,
                                (int) ((float) infoWeight / sum * mWidth),
                                mDescriptionBound.bottom + (int) (0.35f * height));
                        mHeight = mInfoBound.bottom - mCoverBound.top;
                    } else {
                        // Info collapses to zero height at the description's bottom edge; the
                        // owner view starts there across the full width, and mHeight adds its
                        // height.
                        mInfoBound = new Rect(
                                0, mDescriptionBound.bottom,
                                (int) ((float) descWeight / sum * mWidth),
                                mDescriptionBound.bottom);

                        mChatsOwnerView.init(0, mInfoBound.bottom,
                                width,
                                mChatsOwnerView.getHeight());
                        mChatsOwnerView.setStartPadding(0);
                        mChatsOwnerView.setEndPadding(0);

                        mHeight = mInfoBound.bottom + mChatsOwnerView.getHeight() - mCoverBound.top;
                    }
                } else {
                    int contentWeight = 24;
                    int infoWeight = 16;
                    int descWeight = 40;
                    int sum = 40;
                    // At width 1000 the ratio is 24/40 = 0.6, so the height is 600 * 9 / 16 =
                    // 337.5, truncated to 337.
                    int height = (int) ((float) contentWeight / sum
                            * mWidth * 9 / 16);

                    if (mChatsOwnerView == null) {
                        // Without an owner view: info 0..400 and cover 400..1000 side by side,
                        // then a full-width one-pixel description under them, giving mHeight 338.
                        mInfoBound = new Rect(
                                0, 0,
                                (int) ((float) infoWeight / sum * mWidth), height);
                        mCoverBound = new Rect(mInfoBound.right, 0,
                                mInfoBound.right + (int) ((float) contentWeight / sum * mWidth), height);
                        mDescriptionBound = new Rect(
                                0, mInfoBound.bottom,
                                (int) ((float) descWeight / sum * mWidth),
                                mInfoBound.bottom + 1);
                        mHeight = mDescriptionBound.bottom - mCoverBound.top;
                    } else {
                        // With an owner view: info collapses to zero height, the owner view is
                        // forced to vertical scrolling and fills 0..400 by the cover height, and
                        // mHeight equals that height.
                        mInfoBound = new Rect(
                                0, 0,
                                (int) ((float) infoWeight / sum * mWidth), 0);
                        mCoverBound = new Rect(mInfoBound.right, 0,
                                mInfoBound.right + (int) ((float) contentWeight / sum * mWidth), height);
                        mDescriptionBound = new Rect(
                                0, 0,
                                (int) ((float) descWeight / sum * mWidth), 1);
                        if (mChatsOwnerView.getScrollingHorizontally()) {
                            mChatsOwnerView.setScrollingHorizontally(false);
                        }

                        mChatsOwnerView.init(0, 0,
                                mInfoBound.right,
                                height);
                        mChatsOwnerView.setStartPadding(0);
                        mChatsOwnerView.setEndPadding(0);

                        mHeight = height - mCoverBound.top;
                    }
                }
            }

            // Runs after every bound and mHeight is set; onLoadingDone calls it again once a new
            // cover texture exists.
            updateInfoAndmDescription();
        }

        protected CoverHandler() {
            super();
        }

        /**
         * Skips null or recycled bitmaps. It crops to 16:9, or 9:16 for a rotation of 90 or 270,
         * and centres the crop on the face FaceUtils finds. The result replaces the content
         * texture, and the info refresh is posted with runOnUiThread rather than called directly.
         */
        @Override
        public void onLoadingDone(Bitmap bitmap) {
            if (bitmap == null || bitmap.isRecycled()) {
                return;
            }
            Point center = FaceUtils.detectFace(bitmap);
            Bitmap bitmap2;
            int rotation = mItem.getRotation();
            // A centre with either coordinate equal to 0 counts as no face, so a plain crop is
            // used.
            if (center.x != 0 && center.y != 0) {
                Matrix m = new Matrix();
                m.setRotate(rotation);
                Rect outRect = new Rect();
                if (rotation == 90 || rotation == 270) {
                    outRect.set(0, 0, 9, 16);
                } else {
                    outRect.set(0, 0, 16, 9);
                }
                bitmap2 = BitmapUtils.cropBitmapWithFace(outRect,
                        bitmap, m, center, true);
            } else {
                Matrix m = new Matrix();
                m.setRotate(rotation);
                Rect outRect = new Rect();
                if (rotation == 90 || rotation == 270) {
                    outRect.set(0, 0, 9, 16);
                } else {
                    outRect.set(0, 0, 16, 9);
                }
                bitmap2 = BitmapUtils.cropBitmap(outRect, bitmap, m, true);
            }

            if (bitmap2 == null || bitmap2.isRecycled()) {
                return;
            }
            mBitmapTexture = new BitmapTexture(bitmap2);
            mContent = mBitmapTexture;
            final Runnable invalidate = new Runnable() {

                @Override
                public void run() {
                    updateInfoAndmDescription();
                }
            };
            mActivity.runOnUiThread(invalidate);
        }

        /**
         * Returns 0 while the cover is hidden; mPaddingBottom is added only while
         * mNeedPaddingBottom is true, and initWidth clears that flag only in the portrait phone
         * layout.
         */
        @Override
        public int getHeight() {
            if (!mShowCover) {
                return 0;
            } else {
                if (mNeedPaddingBottom) {
                    return mHeight + mPaddingBottom;
                } else {
                    return mHeight;
                }
            }
        }

        @Override
        protected Future<Bitmap> getBitmapFuture(FutureListener<Bitmap> l) {
            return mActivity.getThreadPool().submit(
                    mItem.requestImage(1), l);
        }

        /**
         * Shifts the canvas to the cover start, less the scroll position. Info, when it has a
         * bitmap, and the content are drawn while holding PinchableSlotView.LOCK; the return value
         * is whatever drawContent reports.
         */
        @Override
        public boolean render(GLCanvas canvas) {
            canvas.save(3);
            boolean magicNumber = false;
            canvas.translate(mStartX, -mScroller.getPosition() + mStartY);
            synchronized (PinchableSlotView.LOCK) {
                if (mInfo != null && mInfo.getBitmap() != null) {
                    mInfo.draw(canvas, mInfoBound.left, mInfoBound.top, mInfoBound.width(), mInfoBound.height());
                }
                magicNumber |= drawContent(canvas);
            }
            canvas.restore();
            return magicNumber;
        }
    }
}
