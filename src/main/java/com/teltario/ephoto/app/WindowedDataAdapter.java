package com.teltario.ephoto.app;

import com.teltario.ephoto.data.ContentListener;
import com.teltario.ephoto.data.MediaSet;

/**
 * What AlbumDataAdapter and ClusterSetDataAdapter share: the source set, the active and content
 * windows over it, its size, and a reload thread that runs from resume() to pause() and is woken
 * when the source changes.
 */
public abstract class WindowedDataAdapter {
    protected final MediaSet mSource;
    private final MySourceListener mSourceListener = new MySourceListener();

    protected int mActiveStart;
    protected int mActiveEnd;
    protected int mContentStart;
    protected int mContentEnd;
    protected int mSize;

    protected LoadingListener mLoadingListener;
    protected ReloadThread mReloadTask;

    protected WindowedDataAdapter(MediaSet source) {
        mSource = source;
    }

    /** A new reload thread, not started yet. */
    protected abstract ReloadThread newReloadTask();

    public void setLoadingListener(LoadingListener listener) {
        mLoadingListener = listener;
    }

    public void resume() {
        mSource.addContentListener(mSourceListener);
        mReloadTask = newReloadTask();
        mReloadTask.start();
    }

    public void pause() {
        mReloadTask.terminate();
        mReloadTask = null;
        mSource.removeContentListener(mSourceListener);
    }

    public int getActiveStart() {
        return mActiveStart;
    }

    public boolean isActive(int index) {
        return index >= mActiveStart && index < mActiveEnd;
    }

    public int size() {
        return mSize;
    }

    private class MySourceListener implements ContentListener {
        @Override
        public void onContentDirty() {
            if (mReloadTask != null) mReloadTask.notifyDirty();
        }
    }

    /** The reload thread: it loops while mActive; notifyDirty asks for another pass. */
    protected abstract class ReloadThread extends Thread {
        protected volatile boolean mActive = true;
        protected volatile boolean mDirty = true;

        public synchronized void notifyDirty() {
            mDirty = true;
            notifyAll();
        }

        public synchronized void terminate() {
            mActive = false;
            notifyAll();
        }
    }
}
