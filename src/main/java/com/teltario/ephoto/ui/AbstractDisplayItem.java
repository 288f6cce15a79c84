package com.teltario.ephoto.ui;

import android.graphics.Bitmap;

import com.teltario.ephoto.data.MediaItem;
import com.teltario.ephoto.data.Path;

/**
 * A display item showing a media item's image, loaded in the background. requestImage starts a
 * load (startLoadBitmap), cancelImageRequest stops it, and the subclass reports the result with
 * updateImage, which hands a bitmap to onBitmapAvailable.
 */
public abstract class AbstractDisplayItem extends DisplayItem {

    private static final int STATE_INVALID = 0;
    private static final int STATE_UPDATING = 1;
    private static final int STATE_CANCELING = 2;
    private static final int STATE_VALID = 3;
    private static final int STATE_ERROR = 4;
    private static final int STATE_RECYCLED = 5;

    protected final MediaItem mMediaItem;
    private int mState = STATE_INVALID;
    /** Set by a subclass when its bitmap is damaged; the damaged-image mark is drawn instead. */
    protected boolean mShowCrashString;

    public AbstractDisplayItem(MediaItem item) {
        mMediaItem = item;
        if (item == null) mState = STATE_ERROR;
    }

    protected void updateImage(Bitmap bitmap, boolean isCancelled) {
        if (mState == STATE_RECYCLED) {
            if (bitmap != null) bitmap.recycle();
            return;
        }
        if (isCancelled) {
            if (mState == STATE_UPDATING) {
                // Requested again while the cancel was on its way: load once more.
                startLoadBitmap();
            } else {
                mState = STATE_INVALID;
            }
            return;
        }
        mState = bitmap == null ? STATE_ERROR : STATE_VALID;
        onBitmapAvailable(bitmap);
    }

    @Override
    public long getIdentity() {
        // Paths are shared objects, one per media path, so the identity stays the same in every
        // view that shows the item.
        return mMediaItem != null
                ? System.identityHashCode(mMediaItem.getPath())
                : super.getIdentity();
    }

    public void requestImage() {
        if (mMediaItem == null) return;
        if (mState == STATE_INVALID) {
            mState = STATE_UPDATING;
            startLoadBitmap();
        } else if (mState == STATE_CANCELING) {
            mState = STATE_UPDATING;
        }
    }

    public void cancelImageRequest() {
        if (mState == STATE_UPDATING) {
            mState = STATE_CANCELING;
            cancelLoadBitmap();
        }
    }

    public boolean isRequestInProgress() {
        return mState == STATE_UPDATING;
    }

    public void recycle() {
        if (mState == STATE_UPDATING) cancelLoadBitmap();
        mState = STATE_RECYCLED;
    }

    @Override
    public int getRotation() {
        return mMediaItem != null ? mMediaItem.getRotation() : 0;
    }

    @Override
    public Path getPath() {
        return mMediaItem != null ? mMediaItem.getPath() : null;
    }

    protected abstract void onBitmapAvailable(Bitmap bitmap);

    public abstract void startLoadBitmap();

    public abstract void cancelLoadBitmap();
}
