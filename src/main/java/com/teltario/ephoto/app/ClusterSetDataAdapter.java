/*
 * Keeps the sub-albums of a set and their covers in fixed-size ring arrays, where position i lives
 * in slot i % cacheSize, covering a content window that follows the active window the grid
 * reports. A ReloadTask thread reloads the source, then asks the main thread through
 * executeAndWait for the first slot in the window whose set version is stale. It loads that
 * sub-album and its cover under DataManager.LOCK and hands them back to be stored, one slot per
 * pass. Moving the window clears slots back to version -1, and notifyDirty wakes the thread to
 * refill them.
 */
package com.teltario.ephoto.app;

import android.os.Message;

import com.teltario.ephoto.common.Utils;
import com.teltario.ephoto.data.DataManager;
import com.teltario.ephoto.data.MediaItem;
import com.teltario.ephoto.data.MediaSet;
import com.teltario.ephoto.ui.SynchronizedHandler;
import com.teltario.ephoto.ui.ClusterSetModel;

import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * Model behind the cluster grids (TimesAlbumSetView, PeopleAlbumSetView): the sub-albums of a
 * set with one cover each, kept in a ring buffer around the active window. A reload thread
 * reloads the set and loads one stale slot per pass; the slots are changed on the main (GL)
 * thread.
 */
public class ClusterSetDataAdapter extends WindowedDataAdapter implements ClusterSetModel {
    private static final int INDEX_NONE = -1;
    /**
     * The content window moves only when it stops covering the active window or its ideal start
     * shifts by more than this many positions.
     */
    private static final int MIN_LOAD_COUNT = 4;

    private static final int MSG_LOAD_START = 1;
    private static final int MSG_LOAD_FINISH = 2;
    private static final int MSG_RUN_OBJECT = 3;

    private static final MediaItem[] EMPTY_MEDIA_ITEMS = new MediaItem[0];

    /**
     * Source version the main thread last applied; like the per-slot versions, -1 means nothing
     * has been applied yet.
     */
    private long mSourceVersion = -1L;

    /**
     * Parallel ring arrays of length cacheSize; slot i % cacheSize holds whichever position of the
     * content window maps there.
     */
    private final MediaItem[][] mCoverData;
    private final MediaSet[] mData;
    private final long[] mItemVersion;
    private final long[] mSetVersion;

    private ClusterSetModel.Listener mModelListener;
    private final SynchronizedHandler mMainHandler;

    public ClusterSetDataAdapter(AbstractEPhotoActivity activity, MediaSet albumSet,
            int cacheSize) {
        super(Utils.checkNotNull(albumSet));
        mCoverData = new MediaItem[cacheSize][];
        mData = new MediaSet[cacheSize];
        mItemVersion = new long[cacheSize];
        mSetVersion = new long[cacheSize];
        Arrays.fill(mItemVersion, -1L);
        Arrays.fill(mSetVersion, -1L);

        mMainHandler = new SynchronizedHandler(activity.getGLRoot()) {
            @Override
            public void handleMessage(Message message) {
                switch (message.what) {
                    case MSG_RUN_OBJECT:
                        ((Runnable) message.obj).run();
                        return;
                    case MSG_LOAD_START:
                        if (mLoadingListener != null) mLoadingListener.onLoadingStarted();
                        return;
                    case MSG_LOAD_FINISH:
                        if (mLoadingListener != null) mLoadingListener.onLoadingFinished();
                        return;
                }
            }
        };
    }

    @Override
    protected ReloadThread newReloadTask() {
        return new ReloadTask();
    }

    @Override
    public MediaSet getMediaSet(int index) {
        if (index < 0) return null;
        // Only positions inside the content window give meaningful results; any other index lands
        // on a slot that belongs to another position.
        return mData[index % mData.length];
    }

    @Override
    public MediaItem[] getCoverItems(int index) {
        if (index < 0) return EMPTY_MEDIA_ITEMS;
        MediaItem[] result = mCoverData[index % mCoverData.length];
        // A slot whose covers contain any null counts as having no covers.
        if (result != null) {
            for (MediaItem item : result) {
                if (item == null) {
                    result = null;
                    break;
                }
            }
        }
        return result == null ? EMPTY_MEDIA_ITEMS : result;
    }

    private void clearSlot(int slotIndex) {
        mData[slotIndex] = null;
        mCoverData[slotIndex] = null;
        mItemVersion[slotIndex] = -1L;
        mSetVersion[slotIndex] = -1L;
    }

    private void setContentWindow(int contentStart, int contentEnd) {
        if (contentStart == mContentStart && contentEnd == mContentEnd) return;
        int length = mCoverData.length;
        int oldStart = mContentStart;
        int oldEnd = mContentEnd;
        mContentStart = contentStart;
        mContentEnd = contentEnd;
        // Disjoint windows clear every old slot; overlapping ones clear only the positions that
        // leave. With length 32, moving from [0, 32) to [4, 36) clears positions 0..3, whose slots
        // positions 32..35 then reuse.
        if (contentStart >= oldEnd || oldStart >= contentEnd) {
            for (int i = oldStart; i < oldEnd; ++i) {
                clearSlot(i % length);
            }
        } else {
            for (int i = oldStart; i < contentStart; ++i) {
                clearSlot(i % length);
            }
            for (int i = contentEnd, n = oldEnd; i < n; ++i) {
                clearSlot(i % length);
            }
        }
        // Cleared slots now have stale versions, so waking the reload thread makes it refill them.
        if (mReloadTask != null) mReloadTask.notifyDirty();
    }

    @Override
    public void setActiveWindow(int start, int end) {
        if (start == mActiveStart && end == mActiveEnd) return;
        // The active window must fit in the ring and within the current size.
        Utils.assertTrue(start <= end
                && end - start <= mCoverData.length && end <= mSize);
        mActiveStart = start;
        mActiveEnd = end;
        int length = mCoverData.length;
        // An empty active window is stored but does not move the content window.
        if (start == end) return;
        // Centres the content window on the active one, clamped to the data. With length 32, size
        // 100 and active [40, 50): 45 - 16 = 29, so the content window is [29, 61).
        int contentStart = Utils.clamp((start + end) / 2 - length / 2,
                0, Math.max(0, mSize - length));
        int contentEnd = Math.min(contentStart + length, mSize);
        if (mContentStart > start || mContentEnd < end
                || Math.abs(contentStart - mContentStart) > MIN_LOAD_COUNT) {
            setContentWindow(contentStart, contentEnd);
        }
    }

    @Override
    public void setModelListener(ClusterSetModel.Listener listener) {
        mModelListener = listener;
    }

    /** Runs callable on the main handler's thread and waits for it; null when interrupted. */
    private <T> T executeAndWait(Callable<T> callable) {
        FutureTask<T> task = new FutureTask<T>(callable);
        // Blocks the reload thread until the main thread has run the callable.
        mMainHandler.sendMessage(mMainHandler.obtainMessage(MSG_RUN_OBJECT, task));
        try {
            return task.get();
        } catch (InterruptedException e) {
            return null;
        } catch (ExecutionException e) {
            throw new RuntimeException(e);
        }
    }

    private static class UpdateInfo {
        public long version;
        public int index;
        public MediaSet item;
        public MediaItem[] covers;
        public int size;
    }

    /** On the main thread: the first stale slot of the content window, or null if none. */
    private class GetUpdateInfo implements Callable<UpdateInfo> {
        private final long mVersion;

        public GetUpdateInfo(long version) {
            mVersion = version;
        }

        @Override
        public UpdateInfo call() throws Exception {
            int index = INDEX_NONE;
            // Finds the first position in the content window whose slot was filled under another
            // source version.
            for (int i = mContentStart, n = mContentEnd; i < n; ++i) {
                if (mSetVersion[i % mSetVersion.length] != mVersion) {
                    index = i;
                    break;
                }
            }
            // Null only when every slot is current and this reload's version is already applied;
            // otherwise an info with index INDEX_NONE still carries the version and size.
            if (index == INDEX_NONE && mSourceVersion == mVersion) return null;
            UpdateInfo info = new UpdateInfo();
            // Carries the version already applied, so the reload thread can tell whether its fresh
            // reload differs from it.
            info.version = mSourceVersion;
            info.index = index;
            info.size = mSize;
            return info;
        }
    }

    /** On the main thread: applies one loaded slot and the size. */
    private class UpdateContent implements Callable<Void> {
        private final UpdateInfo mUpdateInfo;

        public UpdateContent(UpdateInfo info) {
            mUpdateInfo = info;
        }

        @Override
        public Void call() {
            // Once mReloadTask is null, late results are ignored.
            if (mReloadTask == null) return null;
            UpdateInfo info = mUpdateInfo;
            mSourceVersion = info.version;
            if (mSize != info.size) {
                mSize = info.size;
                // A shrinking set pulls both window ends back so they never pass the size.
                if (mContentEnd > mSize) mContentEnd = mSize;
                if (mActiveEnd > mSize) mActiveEnd = mSize;
                if (mModelListener != null) mModelListener.onSizeChanged(mSize);
            }
            // The window may have moved since GetUpdateInfo, and INDEX_NONE is below any start, so
            // such updates store no slot.
            if (info.index >= mContentStart && info.index < mContentEnd) {
                int pos = info.index % mCoverData.length;
                // The set version is recorded before the item check, so an unchanged sub-album is
                // not loaded again in the next pass.
                mSetVersion[pos] = info.version;
                long itemVersion = info.item.getDataVersion();
                // Same data version as the stored item: the slot keeps its contents and the
                // listener is not told.
                if (mItemVersion[pos] == itemVersion) return null;
                mItemVersion[pos] = itemVersion;
                mData[pos] = info.item;
                mCoverData[pos] = info.covers;
                if (mModelListener != null && isActive(info.index)) {
                    mModelListener.onWindowContentChanged(info.index);
                }
            }
            return null;
        }
    }

    private class ReloadTask extends ReloadThread {
        /**
         * onLoadingStarted and onLoadingFinished are sent only when this state actually changes.
         */
        private volatile boolean mIsLoading = false;

        private void updateLoading(boolean loading) {
            if (mIsLoading == loading) return;
            mIsLoading = loading;
            mMainHandler.sendEmptyMessage(loading ? MSG_LOAD_START : MSG_LOAD_FINISH);
        }

        @Override
        public void run() {
            boolean updateComplete = false;
            while (mActive) {
                synchronized (this) {
                    // Sleeps only after a pass found nothing to update and no notifyDirty has come
                    // since.
                    if (mActive && !mDirty && updateComplete) {
                        updateLoading(false);
                        Utils.waitWithoutInterrupt(this);
                        continue;
                    }
                }
                // Cleared before the reload, so a notifyDirty that arrives during this pass forces
                // another one.
                mDirty = false;
                updateLoading(true);
                long version;
                synchronized (DataManager.LOCK) {
                    version = mSource.reload();
                }
                UpdateInfo info = executeAndWait(new GetUpdateInfo(version));
                updateComplete = info == null;
                if (updateComplete) continue;
                synchronized (DataManager.LOCK) {
                    // The set changed since the applied version, so the size is read again and an
                    // index beyond the new size is dropped.
                    if (info.version != version) {
                        info.version = version;
                        info.size = mSource.getSubMediaSetCount();
                        if (info.index >= info.size) info.index = INDEX_NONE;
                    }
                    if (info.index != INDEX_NONE) {
                        info.item = mSource.getSubMediaSet(info.index);
                        // A missing sub-album skips applying this pass; the loop runs again.
                        if (info.item == null) continue;
                        MediaItem cover = info.item.getCoverMediaItem();
                        // Cluster cells show at most one cover, or none when the sub-album has no
                        // cover item.
                        info.covers = cover == null ? new MediaItem[0] : new MediaItem[] {cover};
                    }
                }
                executeAndWait(new UpdateContent(info));
            }
            // Reports loading finished once the thread stops.
            updateLoading(false);
        }
    }
}
