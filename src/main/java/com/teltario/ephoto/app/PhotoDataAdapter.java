// PhotoPage's model: the items of the page's set (or its one item) in the page's sort order, the
// current index, and the decoded pictures of the current item and its two neighbours.
package com.teltario.ephoto.app;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;

import com.teltario.ephoto.data.ContentListener;
import com.teltario.ephoto.data.MediaItem;
import com.teltario.ephoto.data.MediaObject;
import com.teltario.ephoto.data.MediaSet;
import com.teltario.ephoto.data.Path;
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

public class PhotoDataAdapter implements PhotoPage.Model {
    private static final String TAG = "PhotoDataAdapter";

    private static final int MSG_LOAD_DONE = 1;
    private static final int MSG_IMAGE_DONE = 2;

    public interface DataListener {
        public void onPhotoChanged(int index, Path item);

        public void onLoadingStarted();

        public void onLoadingFinished();
    }

    private final AbstractEPhotoActivity mActivity;
    private final PhotoView mPhotoView;
    private final MediaSet mSource;
    private final int mSortType;
    private final Handler mMainHandler;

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

    /**
     * source may be null: the page then shows the one item it was given.
     */
    public PhotoDataAdapter(AbstractEPhotoActivity activity, PhotoView view, MediaSet source,
            Path itemPath, int indexHint, int sortType) {
        mActivity = activity;
        mPhotoView = view;
        mSource = source;
        mSortType = sortType;
        mItemPath = itemPath;
        mCurrentIndex = Math.max(0, indexHint);
        MediaObject object = activity.getDataManager().getMediaObject(itemPath);
        if (object instanceof MediaItem) {
            mItems.add((MediaItem) object);
            mCurrentIndex = 0;
        }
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
        for (Bitmap bitmap : mImages.values()) {
            if (bitmap != null) bitmap.recycle();
        }
        mImages.clear();
        mPhotoView.pause();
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
                            MediaSet.MEDIAITEM_BATCH_FETCH_COUNT, mSortType);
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
        // The current item keeps its place; if it is gone, the index stays where it was.
        int index = -1;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getPath() == mItemPath) {
                index = i;
                break;
            }
        }
        if (items.isEmpty() && mSource != null) {
            mItems = items;
            mCurrentIndex = 0;
            mItemPath = null;
        } else if (!items.isEmpty()) {
            mItems = items;
            if (index < 0) index = Math.min(mCurrentIndex, items.size() - 1);
            mCurrentIndex = index;
            mItemPath = items.get(index).getPath();
        }
        updateImages();
        mPhotoView.notifyModelInvalidated();
        fireDataChange();
        if (mDataListener != null) mDataListener.onLoadingFinished();
    }

    private void fireDataChange() {
        if (mDataListener != null) mDataListener.onPhotoChanged(mCurrentIndex, mItemPath);
    }

    // Decodes the pictures of the current item and its neighbours; drops the others.
    private void updateImages() {
        if (!mActive) return;
        ArrayList<Path> wanted = new ArrayList<Path>();
        for (int offset = PhotoView.PREVIOUS; offset <= PhotoView.NEXT; offset++) {
            MediaItem item = getMediaItem(offset);
            if (item != null) wanted.add(item.getPath());
        }
        Iterator<Path> it = mImages.keySet().iterator();
        while (it.hasNext()) {
            Path path = it.next();
            if (!wanted.contains(path)) {
                // The view may still draw it this frame; its texture is dropped on the next.
                it.remove();
            }
        }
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
        for (int offset = PhotoView.PREVIOUS; offset <= PhotoView.NEXT; offset++) {
            MediaItem item = getMediaItem(offset);
            if (item != null && item.getPath() == path) {
                mPhotoView.notifyImageInvalidated(offset);
            }
        }
    }

    // A picture about screen size: the image decoded with sampling, or the item's thumbnail.
    private static class ScreenNailJob implements Job<Bitmap> {
        private final MediaItem mItem;

        ScreenNailJob(MediaItem item) {
            mItem = item;
        }

        @Override
        public Bitmap run(JobContext jc) {
            Bitmap bitmap = null;
            if (mItem.getMediaType() == MediaObject.MEDIA_TYPE_IMAGE) {
                bitmap = decodeScreenSize(mItem);
            }
            if (bitmap == null && !jc.isCancelled()) {
                bitmap = mItem.requestImage(MediaItem.TYPE_THUMBNAIL).run(jc);
            }
            return bitmap;
        }
    }

    static Bitmap decodeScreenSize(MediaItem item) {
        int target = Math.max(EPhotoUtils.getScreenWidth(), EPhotoUtils.getScreenHeight());
        if (target <= 0) target = 1920;
        try {
            String filePath = item.getFilePath();
            if (filePath != null) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(filePath, options);
                if (options.outWidth > 0 && options.outHeight > 0) {
                    options.inJustDecodeBounds = false;
                    options.inSampleSize = sampleSize(options.outWidth, options.outHeight, target);
                    return BitmapFactory.decodeFile(filePath, options);
                }
            }
            Job<BitmapRegionDecoder> job = item.requestLargeImage();
            BitmapRegionDecoder decoder = job == null ? null : job.run(null);
            if (decoder != null) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                int w = decoder.getWidth();
                int h = decoder.getHeight();
                options.inSampleSize = sampleSize(w, h, target);
                Bitmap bitmap = decoder.decodeRegion(new Rect(0, 0, w, h), options);
                decoder.recycle();
                return bitmap;
            }
        } catch (Throwable t) {
            Log.w(TAG, "cannot decode " + item.getPath(), t);
        }
        return null;
    }

    private static int sampleSize(int width, int height, int target) {
        int sample = 1;
        while (Math.max(width, height) / (sample * 2) >= target) sample *= 2;
        return sample;
    }

    // PhotoView.Model

    @Override
    public Bitmap getImage(int offset) {
        MediaItem item = getMediaItem(offset);
        if (item == null) return null;
        Bitmap bitmap = mImages.get(item.getPath());
        if (bitmap == null && offset == PhotoView.CURRENT) {
            // The picture the launching page decoded, until ours arrives.
            Bitmap launch = mActivity.getEPhotoApplication().getLaunchPhotoPageBitmap();
            if (launch != null && !launch.isRecycled() && item.getPath() == mOpenedPath) {
                return launch;
            }
        }
        return bitmap;
    }

    /** The current photo as decoded, for saving it as it shows (DownloadWebSource). */
    public Bitmap getBackupImage() {
        return getImage(PhotoView.CURRENT);
    }

    private Path mOpenedPath;

    /** The item the page opened on; the launch picture stands for it until decoded. */
    public void setOpenedItem(Path path) {
        mOpenedPath = path;
    }

    @Override
    public int getImageRotation(int offset) {
        MediaItem item = getMediaItem(offset);
        if (item == null) return 0;
        Bitmap bitmap = mImages.get(item.getPath());
        if (bitmap == null && offset == PhotoView.CURRENT && item.getPath() == mOpenedPath) {
            // The launch picture comes already turned.
            return 0;
        }
        return item.getRotation();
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

    private void moveTo(int index) {
        if (index < 0 || index >= mItems.size() || index == mCurrentIndex) return;
        mCurrentIndex = index;
        mItemPath = mItems.get(index).getPath();
        updateImages();
        mPhotoView.notifyModelInvalidated();
        fireDataChange();
    }

    // PhotoPage.Model

    @Override
    public boolean isEmpty() {
        return mItems.isEmpty();
    }

    @Override
    public int getCurrentIndex() {
        return mCurrentIndex;
    }

    public int getCount() {
        return mItems.size();
    }

    @Override
    public MediaItem getCurrentMediaItem() {
        return getMediaItem(PhotoView.CURRENT);
    }

    @Override
    public void setCurrentPhoto(Path path, int indexHint) {
        for (int i = 0; i < mItems.size(); i++) {
            if (mItems.get(i).getPath() == path) {
                moveTo(i);
                return;
            }
        }
        moveTo(Math.max(0, Math.min(indexHint, mItems.size() - 1)));
    }

    @Override
    public void updateCurrentIndexBySwitchButton() {
        // The index follows the current item again after the set changed under it.
        if (mItemPath == null) return;
        for (int i = 0; i < mItems.size(); i++) {
            if (mItems.get(i).getPath() == mItemPath) {
                mCurrentIndex = i;
                return;
            }
        }
    }

    /** Drops an item (deleted by the page) at once, before the set reloads. */
    public void removeCurrentItem() {
        if (mItems.isEmpty()) return;
        mItems.remove(mCurrentIndex);
        mImages.remove(mItemPath);
        if (mCurrentIndex >= mItems.size()) mCurrentIndex = mItems.size() - 1;
        mItemPath = mItems.isEmpty() ? null : mItems.get(mCurrentIndex).getPath();
        if (mCurrentIndex < 0) mCurrentIndex = 0;
        updateImages();
        mPhotoView.notifyModelInvalidated();
        fireDataChange();
    }

    public MediaSet getMediaSet() {
        return mSource;
    }
}
