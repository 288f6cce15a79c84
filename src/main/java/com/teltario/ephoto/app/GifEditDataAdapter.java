// GifEditPage's model: the chosen frames in order, the frame shown, and the decoded pictures of it
// and the frames around it. Once the shown frame's picture is ready it frees the page's frame
// thread (GifEditPage.mLocking1/2) for the next step.
package com.teltario.ephoto.app;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.teltario.ephoto.data.MediaItem;
import com.teltario.ephoto.data.Path;
import com.teltario.ephoto.ui.GifEditView;
import com.teltario.ephoto.ui.PhotoView;
import com.teltario.ephoto.ui.SynchronizedHandler;
import com.teltario.ephoto.util.Future;
import com.teltario.ephoto.util.FutureListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class GifEditDataAdapter implements PhotoPage.Model {
    private static final int MSG_IMAGE_DONE = 1;
    // Frames kept decoded on each side of the shown one (the page may play either way).
    private static final int KEEP_RANGE = 2;

    // The user's extra turn (0, 90, 180, 270) shared by the page's frames.
    private static int sRotation = 0;

    public interface DataListener {
        public void onPhotoChanged(int index, Path item);

        public void onLoadingStarted();

        /** The first frame's picture is ready (or could not be decoded). */
        public void onLoadingFinished();

        public void onPhotoAvailable(long version, boolean fullImage);
    }

    private final AbstractEPhotoActivity mActivity;
    private final GifEditView mView;
    private final ArrayList<MediaItem> mItems;
    private final Handler mMainHandler;
    private final HashMap<Path, Bitmap> mImages = new HashMap<Path, Bitmap>();
    private final HashMap<Path, Future<Bitmap>> mTasks = new HashMap<Path, Future<Bitmap>>();
    private int mCurrentIndex;
    private DataListener mDataListener;
    private boolean mActive;
    private boolean mLoadingFinished;

    public GifEditDataAdapter(AbstractEPhotoActivity activity, GifEditView view,
            ArrayList<MediaItem> items, Path itemPath, int indexHint) {
        mActivity = activity;
        mView = view;
        mItems = items;
        mCurrentIndex = Math.max(0, Math.min(indexHint, items.size() - 1));
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) != null && items.get(i).getPath() == itemPath) {
                mCurrentIndex = i;
                break;
            }
        }
        mMainHandler = new SynchronizedHandler(activity.getGLRoot()) {
            @Override
            public void handleMessage(Message message) {
                if (message.what == MSG_IMAGE_DONE) onImageLoaded((Object[]) message.obj);
            }
        };
    }

    public static void setRotate(int rotation) {
        sRotation = rotation;
    }

    public void setDataListener(DataListener listener) {
        mDataListener = listener;
    }

    @Override
    public void resume() {
        mActive = true;
        if (!mLoadingFinished && mDataListener != null) mDataListener.onLoadingStarted();
        if (mItems.isEmpty()) {
            finishLoading();
            return;
        }
        updateImages();
    }

    @Override
    public void pause() {
        mActive = false;
        for (Future<Bitmap> task : mTasks.values()) task.cancel();
        mTasks.clear();
        mImages.clear();
    }

    private void finishLoading() {
        if (mLoadingFinished) return;
        mLoadingFinished = true;
        if (mDataListener != null) mDataListener.onLoadingFinished();
    }

    private void updateImages() {
        if (!mActive) return;
        ArrayList<Path> wanted = new ArrayList<Path>();
        for (int offset = -KEEP_RANGE; offset <= KEEP_RANGE; offset++) {
            MediaItem item = getWrappedItem(offset);
            if (item != null) wanted.add(item.getPath());
        }
        mImages.keySet().retainAll(wanted);
        Iterator<Path> it = mTasks.keySet().iterator();
        while (it.hasNext()) {
            Path path = it.next();
            if (!wanted.contains(path)) {
                mTasks.get(path).cancel();
                it.remove();
            }
        }
        // The shown frame first, then the ones after and before it.
        for (int step = 0; step <= KEEP_RANGE * 2; step++) {
            int offset = (step + 1) / 2 * (step % 2 == 0 ? -1 : 1);
            MediaItem item = getWrappedItem(offset);
            if (item == null) continue;
            final Path path = item.getPath();
            if (mImages.containsKey(path) || mTasks.containsKey(path)) continue;
            mTasks.put(path, mActivity.getThreadPool().submit(
                    new BurstDataAdapter.ScreenNailJob(item), new FutureListener<Bitmap>() {
                        @Override
                        public void onFutureDone(Future<Bitmap> future) {
                            mMainHandler.obtainMessage(MSG_IMAGE_DONE,
                                    new Object[] {path, future}).sendToTarget();
                        }
                    }));
        }
    }

    // The frame offset from the shown one, counted round the list.
    private MediaItem getWrappedItem(int offset) {
        int n = mItems.size();
        if (n == 0) return null;
        return mItems.get(((mCurrentIndex + offset) % n + n) % n);
    }

    @SuppressWarnings("unchecked")
    private void onImageLoaded(Object[] result) {
        Path path = (Path) result[0];
        Future<Bitmap> future = (Future<Bitmap>) result[1];
        if (mTasks.get(path) != future) return;
        mTasks.remove(path);
        Bitmap bitmap = future.isCancelled() ? null : future.get();
        if (bitmap != null) mImages.put(path, bitmap);
        MediaItem current = getCurrentMediaItem();
        if (current != null && current.getPath() == path) {
            mView.notifyImageInvalidated(PhotoView.CURRENT);
            if (mDataListener != null && bitmap != null) {
                mDataListener.onPhotoAvailable(current.getDataVersion(), true);
            }
            finishLoading();
            releaseFrameLock();
        }
    }

    // Lets GifEditPage's frame thread post the next step.
    private static void releaseFrameLock() {
        synchronized (GifEditPage.mMutex1) {
            GifEditPage.mLocking1 = false;
            GifEditPage.mMutex1.notifyAll();
        }
        synchronized (GifEditPage.mMutex2) {
            GifEditPage.mLocking2 = false;
            GifEditPage.mMutex2.notifyAll();
        }
        GifEditPage.mFirstSet = false;
    }

    // PhotoView.Model

    @Override
    public Bitmap getImage(int offset) {
        MediaItem item = getMediaItem(offset);
        return item == null ? null : mImages.get(item.getPath());
    }

    @Override
    public int getImageRotation(int offset) {
        MediaItem item = getMediaItem(offset);
        return item == null ? 0 : (item.getRotation() + sRotation) % 360;
    }

    @Override
    public MediaItem getMediaItem(int offset) {
        int index = mCurrentIndex + offset;
        if (index < 0 || index >= mItems.size()) return null;
        return mItems.get(index);
    }

    @Override
    public void next() {
        setCurrentPhoto(null, mCurrentIndex + 1);
    }

    @Override
    public void previous() {
        setCurrentPhoto(null, mCurrentIndex - 1);
    }

    // PhotoPage.Model

    @Override
    public boolean isEmpty() {
        return mItems.isEmpty();
    }

    @Override
    public MediaItem getCurrentMediaItem() {
        return getMediaItem(PhotoView.CURRENT);
    }

    @Override
    public int getCurrentIndex() {
        return mCurrentIndex;
    }

    /** Shows the frame at indexHint (the path is only reported back). */
    @Override
    public void setCurrentPhoto(Path path, int indexHint) {
        if (indexHint < 0 || indexHint >= mItems.size()) {
            releaseFrameLock();
            return;
        }
        mCurrentIndex = indexHint;
        updateImages();
        mView.notifyModelInvalidated();
        MediaItem current = getCurrentMediaItem();
        if (mDataListener != null) {
            mDataListener.onPhotoChanged(mCurrentIndex, current == null ? path : current.getPath());
        }
        // A frame already decoded frees the thread at once; otherwise onImageLoaded does.
        if (current == null || mImages.containsKey(current.getPath()) || !mActive) {
            releaseFrameLock();
        }
    }

    @Override
    public void updateCurrentIndexBySwitchButton() {
    }
}
