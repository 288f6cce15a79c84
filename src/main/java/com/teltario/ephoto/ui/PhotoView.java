// The photo page's picture: shows the model's current image fitted to the view (with its
// neighbours beside it while dragging) and moves to the next or previous item on a swipe.
package com.teltario.ephoto.ui;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.teltario.ephoto.R;
import com.teltario.ephoto.app.AbstractEPhotoActivity;
import com.teltario.ephoto.data.MediaItem;
import com.teltario.ephoto.data.MediaObject;
import com.teltario.ephoto.data.Path;

public class PhotoView extends GLView {
    private static final String TAG = "PhotoView";

    // Offsets the model is asked for: the item before, the current one and the one after.
    public static final int PREVIOUS = -1;
    public static final int CURRENT = 0;
    public static final int NEXT = 1;

    private static final int SWITCH_ANIMATION_DURATION = 250;
    private static final int IMAGE_GAP = 32;
    // A drag over this share of the width moves to the neighbour.
    private static final float SWITCH_THRESHOLD = 0.2f;

    public interface Model {
        /** The decoded picture at the offset (PREVIOUS, CURRENT, NEXT); null while loading. */
        public Bitmap getImage(int offset);

        /** Degrees to turn the picture at the offset by. */
        public int getImageRotation(int offset);

        /** The item at the offset, or null when there is none. */
        public MediaItem getMediaItem(int offset);

        public void next();

        public void previous();
    }

    public interface PhotoTapListener {
        public void onSingleTapUp(int x, int y);
    }

    private final AbstractEPhotoActivity mActivity;
    private Model mModel;
    private PhotoTapListener mPhotoTapListener;
    private final GestureDetector mGestureDetector;
    private final BitmapTexture[] mTextures = new BitmapTexture[3];
    private ResourceTexture mVideoPlayIcon;

    // Horizontal shift of the pictures (drag or switch animation), in pixels.
    private float mOffsetX;
    private float mAnimationFrom;
    private long mAnimationStart = -1;
    private boolean mDragging;

    public PhotoView(AbstractEPhotoActivity activity) {
        mActivity = activity;
        mGestureDetector = new GestureDetector(activity.getAndroidContext(),
                new MyGestureListener(), null, true);
    }

    public void setModel(Model model) {
        mModel = model;
        notifyModelInvalidated();
    }

    public Model getModel() {
        return mModel;
    }

    public void setPhotoTapListener(PhotoTapListener listener) {
        mPhotoTapListener = listener;
    }

    /** The item the page was opened on; nothing here animates from it. */
    public void setOpenedItem(Path itemPath) {
    }

    /** The model calls this when the picture at the offset has changed (e.g. finished loading). */
    public void notifyImageInvalidated(int offset) {
        invalidate();
    }

    /** The model calls this when its items have changed. */
    public void notifyModelInvalidated() {
        invalidate();
    }

    public boolean isDragging() {
        return mDragging;
    }

    public void pause() {
        for (int i = 0; i < mTextures.length; i++) {
            if (mTextures[i] != null) {
                mTextures[i].recycle();
                mTextures[i] = null;
            }
        }
    }

    public void resume() {
        invalidate();
    }

    /** Moves to the next item, as a swipe to the left does. */
    public boolean goToNext() {
        if (mModel == null || mModel.getMediaItem(NEXT) == null) return false;
        mModel.next();
        startSwitchAnimation(mOffsetX + getWidth() + IMAGE_GAP);
        return true;
    }

    /** Moves to the previous item, as a swipe to the right does. */
    public boolean goToPrevious() {
        if (mModel == null || mModel.getMediaItem(PREVIOUS) == null) return false;
        mModel.previous();
        startSwitchAnimation(mOffsetX - getWidth() - IMAGE_GAP);
        return true;
    }

    private void startSwitchAnimation(float from) {
        mAnimationFrom = from;
        mOffsetX = from;
        mAnimationStart = AnimationTime.get();
        invalidate();
    }

    private void settle() {
        int width = getWidth();
        if (mOffsetX < -width * SWITCH_THRESHOLD && goToNext()) return;
        if (mOffsetX > width * SWITCH_THRESHOLD && goToPrevious()) return;
        startSwitchAnimation(mOffsetX);
    }

    @Override
    protected boolean onTouch(MotionEvent event) {
        mGestureDetector.onTouchEvent(event);
        int action = event.getAction();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
                && mDragging) {
            mDragging = false;
            settle();
        }
        return true;
    }

    private class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            mAnimationStart = -1;
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
            mDragging = true;
            mOffsetX -= dx;
            // No neighbour on a side: the picture moves only a third of the drag.
            if ((mOffsetX > 0 && (mModel == null || mModel.getMediaItem(PREVIOUS) == null))
                    || (mOffsetX < 0 && (mModel == null || mModel.getMediaItem(NEXT) == null))) {
                mOffsetX += dx * 2f / 3f;
            }
            invalidate();
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
            if (Math.abs(vx) < Math.abs(vy)) return false;
            mDragging = false;
            if (vx < 0 && goToNext()) return true;
            if (vx > 0 && goToPrevious()) return true;
            startSwitchAnimation(mOffsetX);
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (mPhotoTapListener != null) {
                mPhotoTapListener.onSingleTapUp((int) e.getX(), (int) e.getY());
            }
            return true;
        }
    }

    /** True when (x, y) falls on the play icon drawn over a video. */
    public boolean isOnPlayIcon(int x, int y) {
        MediaItem item = mModel == null ? null : mModel.getMediaItem(CURRENT);
        if (item == null || item.getMediaType() != MediaObject.MEDIA_TYPE_VIDEO) return false;
        int size = getPlayIconSize();
        int cx = getWidth() / 2;
        int cy = getHeight() / 2;
        return Math.abs(x - cx) <= size / 2 && Math.abs(y - cy) <= size / 2;
    }

    /**
     * Where (x, y) falls on the current picture, as shares (0 to 1) of its bitmap's width and
     * height before it is turned; null while it is loading.
     */
    public PointF getImagePoint(int x, int y) {
        Bitmap bitmap = mModel == null ? null : mModel.getImage(CURRENT);
        if (bitmap == null || bitmap.isRecycled()) return null;
        // renderImage undone: the picture is centred, turned and fitted.
        int rotation = mModel.getImageRotation(CURRENT);
        double angle = Math.toRadians(rotation);
        float dx = x - getWidth() / 2f;
        float dy = y - getHeight() / 2f;
        float bx = (float) (dx * Math.cos(angle) + dy * Math.sin(angle));
        float by = (float) (dy * Math.cos(angle) - dx * Math.sin(angle));
        float scale = getFitScale(bitmap, rotation);
        return new PointF(bx / (bitmap.getWidth() * scale) + 0.5f,
                by / (bitmap.getHeight() * scale) + 0.5f);
    }

    // The scale that fits the bitmap, turned by rotation, into the view.
    private float getFitScale(Bitmap bitmap, int rotation) {
        boolean sideways = ((rotation / 90) & 1) != 0;
        int imageW = sideways ? bitmap.getHeight() : bitmap.getWidth();
        int imageH = sideways ? bitmap.getWidth() : bitmap.getHeight();
        return Math.min((float) getWidth() / imageW, (float) getHeight() / imageH);
    }

    private int getPlayIconSize() {
        return Math.min(getWidth(), getHeight()) / 6;
    }

    @Override
    protected void render(GLCanvas canvas) {
        if (mAnimationStart >= 0) {
            long now = AnimationTime.get();
            float progress = Math.min(1f,
                    (now - mAnimationStart) / (float) SWITCH_ANIMATION_DURATION);
            mOffsetX = mAnimationFrom * (1f - progress);
            if (progress >= 1f) {
                mAnimationStart = -1;
                mOffsetX = 0;
            } else {
                invalidate();
            }
        }
        if (mModel != null) {
            int width = getWidth();
            for (int offset = PREVIOUS; offset <= NEXT; offset++) {
                int x = Math.round(mOffsetX) + offset * (width + IMAGE_GAP);
                if (x >= width || x <= -width) continue;
                renderImage(canvas, offset, x);
            }
        }
        super.render(canvas);
    }

    private void renderImage(GLCanvas canvas, int offset, int x) {
        Bitmap bitmap = mModel.getImage(offset);
        int slot = offset + 1;
        BitmapTexture texture = mTextures[slot];
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        if (texture == null || texture.getBitmap() != bitmap) {
            // Keep a texture whose bitmap moved to another slot; make a new one otherwise.
            texture = null;
            for (int i = 0; i < mTextures.length; i++) {
                if (mTextures[i] != null && mTextures[i].getBitmap() == bitmap) {
                    texture = mTextures[i];
                }
            }
            if (texture == null) texture = new BitmapTexture(bitmap);
            BitmapTexture old = mTextures[slot];
            mTextures[slot] = texture;
            if (old != null && old != mTextures[0] && old != mTextures[1]
                    && old != mTextures[2]) {
                old.recycle();
            }
        }
        int rotation = mModel.getImageRotation(offset);
        int width = getWidth();
        int height = getHeight();
        float scale = getFitScale(bitmap, rotation);
        int drawW = Math.round(bitmap.getWidth() * scale);
        int drawH = Math.round(bitmap.getHeight() * scale);

        canvas.save(GLCanvas.SAVE_FLAG_MATRIX);
        canvas.translate(x + width / 2f, height / 2f);
        if (rotation != 0) canvas.rotate(rotation, 0, 0, 1);
        texture.draw(canvas, -drawW / 2, -drawH / 2, drawW, drawH);
        canvas.restore();

        MediaItem item = mModel.getMediaItem(offset);
        if (item != null && item.getMediaType() == MediaObject.MEDIA_TYPE_VIDEO) {
            if (mVideoPlayIcon == null) {
                mVideoPlayIcon = new ResourceTexture(mActivity.getAndroidContext(),
                        R.drawable.asus_gallery_btn_video_play_normal);
            }
            int size = getPlayIconSize();
            mVideoPlayIcon.draw(canvas, x + width / 2 - size / 2, height / 2 - size / 2,
                    size, size);
        }
    }
}
