// BurstPage's model: the frames of a burst folder in the set's order (or, in best-shot mode, the
// sharpest ones BurstPage picked), the current frame and the decoded pictures around it.
package com.teltario.ephoto.app;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import com.teltario.ephoto.data.ContentListener;
import com.teltario.ephoto.data.MediaItem;
import com.teltario.ephoto.data.MediaObject;
import com.teltario.ephoto.data.MediaSet;
import com.teltario.ephoto.data.Path;
import com.teltario.ephoto.ui.BurstView;
import com.teltario.ephoto.ui.PhotoView;
import com.teltario.ephoto.ui.SynchronizedHandler;
import com.teltario.ephoto.util.EPhotoUtils;
import com.teltario.ephoto.util.Future;
import com.teltario.ephoto.util.FutureListener;
import com.teltario.ephoto.util.Log;
import com.teltario.ephoto.util.ThreadPool.Job;
import com.teltario.ephoto.util.ThreadPool.JobContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class BurstDataAdapter implements BurstPage.Model {
    private static final String TAG = "BurstDataAdapter";

    private static final int MSG_LOAD_DONE = 1;
    private static final int MSG_IMAGE_DONE = 2;

    public interface DataListener {
        public void onPhotoChanged(int index, Path item);

        public void onLoadingStarted();

        public void onLoadingFinished();

        /** A picture of the current frame or a neighbour is decoded. */
        public void onPhotoAvailable(long version, boolean fullImage);
    }

    private final AbstractEPhotoActivity mActivity;
    private final BurstView mBurstView;
    private final MediaSet mSource;
    private final Handler mMainHandler;

    // Every frame of the set, and the frames shown (all of them, or the best shots).
    private ArrayList<MediaItem> mAllItems = new ArrayList<MediaItem>();
    private ArrayList<MediaItem> mItems = new ArrayList<MediaItem>();
    private int mCurrentIndex;
    private Path mItemPath;
    private final HashMap<Path, Bitmap> mImages = new HashMap<Path, Bitmap>();
    private final HashMap<Path, Future<Bitmap>> mTasks = new HashMap<Path, Future<Bitmap>>();
    private Future<ArrayList<MediaItem>> mReloadTask;
    private DataListener mDataListener;
    private boolean mActive;
    private boolean mDirty = true;

    private final ContentListener mSourceListener = new ContentListener() {
        @Override
        public void onContentDirty() {
            mDirty = true;
            if (mActive) reload();
        }
    };

    public BurstDataAdapter(AbstractEPhotoActivity activity, BurstView view, MediaSet source,
            Path itemPath, int indexHint) {
        mActivity = activity;
        mBurstView = view;
        mSource = source;
        mItemPath = itemPath;
        mCurrentIndex = Math.max(0, indexHint);
        mMainHandler = new SynchronizedHandler(activity.getGLRoot()) {
            @SuppressWarnings("unchecked")
            @Override
            public void handleMessage(Message message) {
                switch (message.what) {
                    case MSG_LOAD_DONE:
                        onItemsLoaded((ArrayList<MediaItem>) message.obj);
                        break;
                    case MSG_IMAGE_DONE:
                        onImageLoaded((Object[]) message.obj);
                        break;
                }
            }
        };
    }

    public void setDataListener(DataListener listener) {
        mDataListener = listener;
    }

    @Override
    public void resume() {
        mActive = true;
        if (mSource != null) {
            mSource.addContentListener(mSourceListener);
            if (mDirty) reload();
        }
        updateImages();
    }

    @Override
    public void pause() {
        mActive = false;
        if (mSource != null) mSource.removeContentListener(mSourceListener);
        if (mReloadTask != null) {
            mReloadTask.cancel();
            mReloadTask = null;
        }
        for (Future<Bitmap> task : mTasks.values()) task.cancel();
        mTasks.clear();
        mImages.clear();
    }

    private void reload() {
        if (mReloadTask != null) mReloadTask.cancel();
        mDirty = false;
        if (mDataListener != null) mDataListener.onLoadingStarted();
        mReloadTask = mActivity.getThreadPool().submit(new Job<ArrayList<MediaItem>>() {
            @Override
            public ArrayList<MediaItem> run(JobContext jc) {
                mSource.reload();
                ArrayList<MediaItem> items = new ArrayList<MediaItem>();
                int total = mSource.getMediaItemCount();
                for (int start = 0; start < total; start += MediaSet.MEDIAITEM_BATCH_FETCH_COUNT) {
                    if (jc.isCancelled()) return null;
                    ArrayList<MediaItem> batch = mSource.getMediaItem(start,
                            MediaSet.MEDIAITEM_BATCH_FETCH_COUNT);
                    for (MediaItem item : batch) {
                        if (item != null) items.add(item);
                    }
                    if (batch.size() < MediaSet.MEDIAITEM_BATCH_FETCH_COUNT) break;
                }
                return items;
            }
        }, new FutureListener<ArrayList<MediaItem>>() {
            @Override
            public void onFutureDone(Future<ArrayList<MediaItem>> future) {
                ArrayList<MediaItem> items = future.get();
                if (items != null && !future.isCancelled()) {
                    mMainHandler.obtainMessage(MSG_LOAD_DONE, items).sendToTarget();
                }
            }
        });
    }

    private void onItemsLoaded(ArrayList<MediaItem> items) {
        mReloadTask = null;
        mAllItems = items;
        mItems = shownItems();
        int index = indexOf(mItemPath);
        if (mItems.isEmpty()) {
            mCurrentIndex = 0;
            mItemPath = null;
        } else {
            if (index < 0) index = Math.min(mCurrentIndex, mItems.size() - 1);
            mCurrentIndex = index;
            mItemPath = mItems.get(index).getPath();
        }
        updateImages();
        mBurstView.notifyModelInvalidated();
        fireDataChange();
        if (mDataListener != null) mDataListener.onLoadingFinished();
    }

    // In best-shot mode (a supported device, switched by the page) only the sharpest frames show.
    private ArrayList<MediaItem> shownItems() {
        if (!BurstPage.mShowBestShotFlag || BurstPage.mShowBestShot
                || BurstPage.mBestShotDrawindex.isEmpty()) {
            return mAllItems;
        }
        ArrayList<MediaItem> best = new ArrayList<MediaItem>();
        for (Integer index : BurstPage.mBestShotDrawindex) {
            if (index >= 0 && index < mAllItems.size()) best.add(mAllItems.get(index));
        }
        return best;
    }

    private int indexOf(Path path) {
        for (int i = 0; i < mItems.size(); i++) {
            if (mItems.get(i).getPath() == path) return i;
        }
        return -1;
    }

    private void fireDataChange() {
        if (mDataListener != null) mDataListener.onPhotoChanged(mCurrentIndex, mItemPath);
    }

    // Decodes the pictures of the current frame and its neighbours; drops the others.
    private void updateImages() {
        if (!mActive) return;
        ArrayList<Path> wanted = new ArrayList<Path>();
        for (int offset = PhotoView.PREVIOUS; offset <= PhotoView.NEXT; offset++) {
            MediaItem item = getMediaItem(offset);
            if (item != null) wanted.add(item.getPath());
        }
        mImages.keySet().retainAll(wanted);
        Iterator<Path> taskIt = mTasks.keySet().iterator();
        while (taskIt.hasNext()) {
            Path path = taskIt.next();
            if (!wanted.contains(path)) {
                mTasks.get(path).cancel();
                taskIt.remove();
            }
        }
        for (int offset = PhotoView.PREVIOUS; offset <= PhotoView.NEXT; offset++) {
            final MediaItem item = getMediaItem(offset);
            if (item == null) continue;
            final Path path = item.getPath();
            if (mImages.containsKey(path) || mTasks.containsKey(path)) continue;
            mTasks.put(path, mActivity.getThreadPool().submit(new ScreenNailJob(item),
                    new FutureListener<Bitmap>() {
                        @Override
                        public void onFutureDone(Future<Bitmap> future) {
                            mMainHandler.obtainMessage(MSG_IMAGE_DONE,
                                    new Object[] {path, future}).sendToTarget();
                        }
                    }));
        }
    }

    @SuppressWarnings("unchecked")
    private void onImageLoaded(Object[] result) {
        Path path = (Path) result[0];
        Future<Bitmap> future = (Future<Bitmap>) result[1];
        if (mTasks.get(path) != future) return;
        mTasks.remove(path);
        Bitmap bitmap = future.isCancelled() ? null : future.get();
        if (bitmap == null) return;
        mImages.put(path, bitmap);
        mBurstView.notifyImageInvalidated(PhotoView.CURRENT);
        MediaItem current = getMediaItem(PhotoView.CURRENT);
        if (mDataListener != null) {
            mDataListener.onPhotoAvailable(current == null ? 0 : current.getDataVersion(),
                    current != null && current.getPath() == path);
        }
    }

    // A picture about screen size: the image decoded with sampling, or the item's thumbnail.
    static class ScreenNailJob implements Job<Bitmap> {
        private final MediaItem mItem;

        ScreenNailJob(MediaItem item) {
            mItem = item;
        }

        @Override
        public Bitmap run(JobContext jc) {
            Bitmap bitmap = null;
            if (mItem.getMediaType() == MediaObject.MEDIA_TYPE_IMAGE) {
                bitmap = decodeScreenSize(mItem.getFilePath());
            }
            if (bitmap == null && !jc.isCancelled()) {
                bitmap = mItem.requestImage(MediaItem.TYPE_THUMBNAIL).run(jc);
            }
            return bitmap;
        }
    }

    static Bitmap decodeScreenSize(String filePath) {
        if (filePath == null) return null;
        int target = Math.max(EPhotoUtils.getScreenWidth(), EPhotoUtils.getScreenHeight());
        if (target <= 0) target = 1920;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, options);
            if (options.outWidth <= 0 || options.outHeight <= 0) return null;
            int sample = 1;
            while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= target) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            return BitmapFactory.decodeFile(filePath, options);
        } catch (Throwable t) {
            Log.w(TAG, "cannot decode " + filePath, t);
            return null;
        }
    }

    // BurstView.Model

    @Override
    public Bitmap getImage(int offset) {
        MediaItem item = getMediaItem(offset);
        return item == null ? null : mImages.get(item.getPath());
    }

    @Override
    public int getImageRotation(int offset) {
        MediaItem item = getMediaItem(offset);
        return item == null ? 0 : item.getRotation();
    }

    @Override
    public MediaItem getMediaItem(int offset) {
        int index = mCurrentIndex + offset;
        if (index < 0 || index >= mItems.size()) return null;
        return mItems.get(index);
    }

    @Override
    public void next() {
        moveTo(mCurrentIndex + 1);
    }

    @Override
    public void previous() {
        moveTo(mCurrentIndex - 1);
    }

    @Override
    public boolean moveTo(int index) {
        if (index < 0 || index >= mItems.size()) return false;
        if (index == mCurrentIndex) return true;
        mCurrentIndex = index;
        mItemPath = mItems.get(index).getPath();
        updateImages();
        mBurstView.notifyModelInvalidated();
        fireDataChange();
        return true;
    }

    // BurstPage.Model

    @Override
    public boolean isEmpty() {
        return mItems.isEmpty();
    }

    @Override
    public int getCurrentIndex() {
        return mCurrentIndex;
    }

    @Override
    public MediaItem getCurrentMediaItem() {
        return getMediaItem(PhotoView.CURRENT);
    }

    @Override
    public void setCurrentPhoto(Path path, int indexHint) {
        int index = indexOf(path);
        moveTo(index >= 0 ? index : Math.max(0, Math.min(indexHint, mItems.size() - 1)));
    }

    /** The best-shot button switched the order: the shown frames are picked again, from the first. */
    @Override
    public void updateCurrentIndexBySwitchButton() {
        mItems = shownItems();
        mCurrentIndex = 0;
        mItemPath = mItems.isEmpty() ? null : mItems.get(0).getPath();
        updateImages();
        mBurstView.notifyModelInvalidated();
        fireDataChange();
    }
}
