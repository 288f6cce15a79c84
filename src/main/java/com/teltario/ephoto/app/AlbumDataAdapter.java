/*
 * Keeps a window of at most 1000 items of a media set in a ring buffer, where slot = position
 * modulo the buffer length, and serves them to AlbumView by position. A window change or a forced
 * update marks the reload thread dirty. That thread reloads the set, reads its size and the items
 * of the content range in the chosen sort order, and posts them to the main thread. There
 * applyUpdate stores the version and size, writes each item into its slot, and tells the view
 * listener about a size change and about changed slots inside the active range.
 */
package com.teltario.ephoto.app;

import android.os.Handler;
import android.os.Looper;

import com.teltario.ephoto.data.MediaItem;
import com.teltario.ephoto.data.MediaSet;
import com.teltario.ephoto.ui.AlbumView;

import java.util.ArrayList;

/**
 * Model behind AlbumView: the items of one set in the chosen sort order. A reload thread reads
 * the set when it changes and hands the size and the items of the content window to the main
 * thread, which updates the ring buffer and tells the view.
 */
public class AlbumDataAdapter extends WindowedDataAdapter implements AlbumView.Model {
    /**
     * The content range is never longer than this, so each position in it maps to its own slot.
     */
    private static final int DATA_CACHE_SIZE = 1000;

    private final MediaItem[] mData = new MediaItem[DATA_CACHE_SIZE];
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * An invalid version makes the next reload pass read and post the items even when the set's
     * version has not changed.
     */
    private long mSourceVersion = MediaSet.INVALID_DATA_VERSION;
    private int mSortType = MediaSet.SORT_BY_TIME_DESC;

    private AlbumView.ModelListener mModelListener;

    public AlbumDataAdapter(AbstractEPhotoActivity activity, MediaSet mediaSet) {
        super(mediaSet);
    }

    /**
     * Affects only later reads; nothing is reloaded until something marks the thread dirty, as
     * reloadWithSort does.
     */
    public void setSortType(int sortType) {
        mSortType = sortType;
    }

    /** Applies a new order and reads the set again. */
    public void reloadWithSort(int sortType) {
        mSortType = sortType;
        forceUpdate();
    }

    public void forceUpdate() {
        mSourceVersion = MediaSet.INVALID_DATA_VERSION;
        // When there is no reload task, only the version is cleared.
        if (mReloadTask != null) mReloadTask.notifyDirty();
    }

    @Override
    public void setModelListener(AlbumView.ModelListener listener) {
        mModelListener = listener;
    }

    @Override
    protected ReloadThread newReloadTask() {
        return new ReloadTask();
    }

    @Override
    public MediaItem get(int index) {
        // Positions outside the active window or the content range have no valid slot, so the
        // result is null rather than a stale item from the ring.
        if (!isActive(index) || index < mContentStart || index >= mContentEnd) return null;
        return mData[index % mData.length];
    }

    @Override
    public void setActiveWindow(int start, int end) {
        if (start == mActiveStart && end == mActiveEnd) return;
        mActiveStart = start;
        mActiveEnd = end;
        int length = mData.length;
        // Centres the content range on the active window and clamps it to [0, mSize]. With mSize
        // 1500 and active 1200..1240, (2440 / 2) − 500 = 720, min(720, 1500 − 1000) = 500, so the
        // content range is 500..1500.
        int contentStart = Math.max(0, Math.min((start + end) / 2 - length / 2,
                mSize - length));
        int contentEnd = Math.min(contentStart + length, mSize);
        // The reload thread is woken only when the content range moves; the active window alone
        // can shift inside it without a reload.
        if (contentStart != mContentStart || contentEnd != mContentEnd) {
            mContentStart = contentStart;
            mContentEnd = contentEnd;
            if (mReloadTask != null) mReloadTask.notifyDirty();
        }
    }

    /** Runs on the main thread with what the reload thread read. */
    private void applyUpdate(long version, int size, int start, ArrayList<MediaItem> items) {
        // Storing the version lets the reload thread skip its next pass if the set has not
        // changed.
        mSourceVersion = version;
        if (mSize != size) {
            mSize = size;
            // The ranges are clamped so that neither ends past the new size.
            if (mContentEnd > size) mContentEnd = size;
            if (mActiveEnd > size) mActiveEnd = size;
            if (mModelListener != null) mModelListener.onSizeChanged(size);
        }
        for (int i = 0; i < items.size(); i++) {
            int index = start + i;
            // Items for positions that left the content range while the reload ran are dropped, so
            // a slot holds only items of the current range.
            if (index < mContentStart || index >= mContentEnd) continue;
            MediaItem item = items.get(i);
            int pos = index % mData.length;
            MediaItem old = mData[pos];
            mData[pos] = item;
            // Only a different object in an active slot is reported; an identical reference, or a
            // slot outside the active window, is updated silently.
            if (old != item && mModelListener != null && isActive(index)) {
                mModelListener.onWindowContentChanged(index);
            }
        }
    }

    private class ReloadTask extends ReloadThread {
        private boolean mIsLoading;

        @Override
        public void run() {
            while (mActive) {
                synchronized (this) {
                    // The dirty flag is checked and cleared under this object's lock. wait
                    // releases the lock until the thread is notified or interrupted, and the loop
                    // then re-checks mActive.
                    if (mActive && !mDirty) {
                        updateLoading(false);
                        try {
                            wait();
                        } catch (InterruptedException e) {
                            // check mActive again
                        }
                        continue;
                    }
                    mDirty = false;
                }
                updateLoading(true);
                final long version = mSource.reload();
                final int size = mSource.getMediaItemCount();
                // end covers the content range, or the first min(size, 1000) positions while the
                // range is still empty. For example, size 300 with content 0..0 gives end =
                // min(max(0, 300), 300) = 300.
                final int start = Math.min(mContentStart, size);
                int end = Math.min(Math.max(mContentEnd, Math.min(size, mData.length)), size);
                // The read is skipped when the version, the range length and the size are
                // unchanged and the first slot already holds an item.
                if (version == mSourceVersion && mContentEnd - mContentStart == end - start
                        && size == mSize && end - start > 0 && get(start) != null) {
                    continue;
                }
                final ArrayList<MediaItem> items = end > start
                        ? mSource.getMediaItem(start, end - start, mSortType)
                        : new ArrayList<MediaItem>();
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // An empty range at 0 means no window has been set yet. It is widened here
                        // to cover the items just read, so applyUpdate does not drop them.
                        if (mContentEnd == 0 && mContentStart == 0) {
                            mContentEnd = Math.min(size, mData.length);
                        }
                        applyUpdate(version, size, start, items);
                    }
                });
            }
            updateLoading(false);
        }

        private void updateLoading(final boolean loading) {
            // A post is made only when the state changes, so the listener sees started and
            // finished calls in turn.
            if (mIsLoading == loading) return;
            mIsLoading = loading;
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mLoadingListener == null) return;
                    if (loading) {
                        mLoadingListener.onLoadingStarted();
                    } else {
                        mLoadingListener.onLoadingFinished();
                    }
                }
            });
        }
    }
}
