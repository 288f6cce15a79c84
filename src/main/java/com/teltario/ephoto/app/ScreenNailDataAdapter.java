// The model shared by the photo, burst and GIF-edit pages: a list of items (reloaded from a set when
// there is one), the current index, and the pictures about screen size decoded for the items around it.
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

/**
 * Model behind PhotoView. A subclass must implement onImageLoaded(Path, Bitmap), and it may
 * override itemsToShow and wantedItems to change which items are listed and which are decoded.
 * Call resume before the model is used and pause when the page hides. Between those calls it
 * follows the source set and decodes pictures on the activity's thread pool.
 */
public abstract class ScreenNailDataAdapter<L extends ScreenNailDataAdapter.DataListener>
        implements PhotoView.Model {
    private static final String TAG = "ScreenNailDataAdapter";

    private static final int MSG_LOAD_DONE = 1;
    private static final int MSG_IMAGE_DONE = 2;

    public interface DataListener {
        public void onPhotoChanged(int index, Path item);

        public void onLoadingStarted();

        public void onLoadingFinished();
    }

    public interface FrameListener extends DataListener {
        /** A picture of the current frame or a neighbour is decoded. */
        public void onPhotoAvailable(long version, boolean fullImage);
    }

    /**
     * When mSource is null nothing reloads, so mItems changes only if a subclass fills it.
     */
    protected final AbstractEPhotoActivity mActivity;
    protected final PhotoView mView;
    protected final MediaSet mSource;
    // The set's sort type to read the items in (null: the set's own order).
    private final Integer mSortType;
    // Whether a picture whose file cannot be decoded is read through the item's region decoder.
    private final boolean mLargeImage;
    private final Handler mMainHandler;

    /**
     * onItemsLoaded replaces this list as a whole rather than editing it, and getMediaItem indexes
     * into it.
     */
    protected ArrayList<MediaItem> mItems = new ArrayList<MediaItem>();
    /**
     * mCurrentIndex and mItemPath are changed together in moveTo and onItemsLoaded. After a
     * reload, mItemPath is what finds the current item again.
     */
    protected int mCurrentIndex;
    protected Path mItemPath;
    /**
     * Holds pictures only for the paths of the last wantedItems call. pause empties it.
     */
    protected final HashMap<Path, Bitmap> mImages = new HashMap<Path, Bitmap>();
    /**
     * Holds at most one pending decode per path. onImageLoaded checks the future stored here to
     * tell a current result from a stale one.
     */
    private final HashMap<Path, Future<Bitmap>> mTasks = new HashMap<Path, Future<Bitmap>>();
    /**
     * Non-null only while a reload runs. pause cancels it and sets mDirty.
     */
    private Future<ArrayList<MediaItem>> mReloadTask;
    protected L mDataListener;
    protected boolean mActive;
    /**
     * Starts true so that the first resume loads. It is set again when the set changes while the
     * page is paused, or when pause cancels a reload.
     */
    private boolean mDirty = true;

    private final ContentListener mSourceListener = new ContentListener() {
        @Override
        public void onContentDirty() {
            // While paused, only the flag is set and resume does the reload. While active, the
            // reload starts at once.
            mDirty = true;
            if (mActive) reload();
        }
    };

    protected ScreenNailDataAdapter(AbstractEPhotoActivity activity, PhotoView view,
            MediaSet source, Integer sortType, boolean largeImage) {
        mActivity = activity;
        mView = view;
        mSource = source;
        mSortType = sortType;
        mLargeImage = largeImage;
        // Pool threads never touch mItems, mImages or mTasks. They post MSG_LOAD_DONE or
        // MSG_IMAGE_DONE here, and handleMessage makes the changes.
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

    public void setDataListener(L listener) {
        mDataListener = listener;
    }

    public void resume() {
        mActive = true;
        if (mSource != null) {
            // The listener is added before the dirty check, so a change reported after this point
            // is not missed.
            mSource.addContentListener(mSourceListener);
            if (mDirty) reload();
        }
        // Starts decoding the current neighbourhood. This covers the case where pause emptied
        // mImages but the list was not reloaded.
        updateImages();
    }

    public void pause() {
        mActive = false;
        if (mSource != null) mSource.removeContentListener(mSourceListener);
        // Only a reload cut off midway leaves the model dirty. A finished reload does not force
        // another one on resume.
        if (mReloadTask != null) {
            mReloadTask.cancel();
            mReloadTask = null;
            mDirty = true;
        }
        for (Future<Bitmap> task : mTasks.values()) task.cancel();
        mTasks.clear();
        // Pictures are dropped with their tasks, so the next resume decodes them again.
        mImages.clear();
    }

    private void reload() {
        // Cancelling the older job is enough to drop its list: its listener posts nothing once the
        // future is cancelled.
        if (mReloadTask != null) mReloadTask.cancel();
        // Cleared before the job runs. A change reported during loading therefore sets it again,
        // or starts a fresh reload when active.
        mDirty = false;
        if (mDataListener != null) mDataListener.onLoadingStarted();
        mReloadTask = mActivity.getThreadPool().submit(new Job<ArrayList<MediaItem>>() {
            @Override
            public ArrayList<MediaItem> run(JobContext jc) {
                mSource.reload();
                return loadItems(jc, mSource, mSortType);
            }
        }, new FutureListener<ArrayList<MediaItem>>() {
            @Override
            public void onFutureDone(Future<ArrayList<MediaItem>> future) {
                ArrayList<MediaItem> items = future.get();
                // loadItems returns null once cancelled, and a cancelled future is not posted
                // either, so only a complete list reaches onItemsLoaded.
                if (items != null && !future.isCancelled()) {
                    mMainHandler.obtainMessage(MSG_LOAD_DONE, items).sendToTarget();
                }
            }
        });
    }

    /** Every item of the set, read in batches (in sortType's order unless null); null once cancelled. */
    public static ArrayList<MediaItem> loadItems(JobContext jc, MediaSet set, Integer sortType) {
        ArrayList<MediaItem> items = new ArrayList<MediaItem>();
        int total = set.getMediaItemCount();
        // Example: if total is two and a half batches, this reads two full batches and a short
        // one, then stops. Null entries are skipped, so the result can hold fewer than total
        // items.
        for (int start = 0; start < total; start += MediaSet.MEDIAITEM_BATCH_FETCH_COUNT) {
            if (jc.isCancelled()) return null;
            ArrayList<MediaItem> batch = sortType == null
                    ? set.getMediaItem(start, MediaSet.MEDIAITEM_BATCH_FETCH_COUNT)
                    : set.getMediaItem(start, MediaSet.MEDIAITEM_BATCH_FETCH_COUNT, sortType);
            for (MediaItem item : batch) {
                if (item != null) items.add(item);
            }
            // A short batch means the set ran out before total, for example because items were
            // removed while it was being read.
            if (batch.size() < MediaSet.MEDIAITEM_BATCH_FETCH_COUNT) break;
        }
        return items;
    }

    // The current item keeps its place; if it is gone, the index stays where it was.
    private void onItemsLoaded(ArrayList<MediaItem> items) {
        mReloadTask = null;
        mItems = itemsToShow(items);
        int index = indexOf(mItemPath);
        if (mItems.isEmpty()) {
            mCurrentIndex = 0;
            mItemPath = null;
        } else {
            // Example: the current item was at index 7 and is gone, and the new list has 5 items,
            // so the index becomes 4.
            if (index < 0) index = Math.min(mCurrentIndex, mItems.size() - 1);
            mCurrentIndex = index;
            mItemPath = mItems.get(index).getPath();
        }
        // Decoding starts before the view is invalidated. The listener then hears of the current
        // photo first and of the end of loading last.
        updateImages();
        mView.notifyModelInvalidated();
        fireDataChange();
        if (mDataListener != null) mDataListener.onLoadingFinished();
    }

    /** The items of the set that show: all of them. */
    protected ArrayList<MediaItem> itemsToShow(ArrayList<MediaItem> items) {
        return items;
    }

    /**
     * Paths are matched by identity (==). A null path or one not in the list gives -1.
     */
    protected int indexOf(Path path) {
        for (int i = 0; i < mItems.size(); i++) {
            if (mItems.get(i).getPath() == path) return i;
        }
        return -1;
    }

    protected void fireDataChange() {
        if (mDataListener != null) mDataListener.onPhotoChanged(mCurrentIndex, mItemPath);
    }

    // Decodes the pictures of the wanted items (the first first); drops the others.
    protected void updateImages() {
        // Nothing is decoded or dropped while paused. resume calls this again.
        if (!mActive) return;
        ArrayList<MediaItem> items = wantedItems();
        ArrayList<Path> wanted = new ArrayList<Path>();
        for (MediaItem item : items) wanted.add(item.getPath());
        // Drops the pictures of items that have left the window around the current index.
        mImages.keySet().retainAll(wanted);
        Iterator<Path> taskIt = mTasks.keySet().iterator();
        // Cancels decodes for items no longer wanted. Their results then fail the identity check
        // in onImageLoaded and are discarded.
        while (taskIt.hasNext()) {
            Path path = taskIt.next();
            if (!wanted.contains(path)) {
                mTasks.get(path).cancel();
                taskIt.remove();
            }
        }
        for (MediaItem item : items) {
            final Path path = item.getPath();
            // An item that is already decoded or still decoding gets no second job.
            if (mImages.containsKey(path) || mTasks.containsKey(path)) continue;
            mTasks.put(path, mActivity.getThreadPool().submit(new ScreenNailJob(item, mLargeImage),
                    new FutureListener<Bitmap>() {
                        @Override
                        public void onFutureDone(Future<Bitmap> future) {
                            // The future is posted together with its path so that onImageLoaded
                            // can tell whether this task is still the one in mTasks.
                            mMainHandler.obtainMessage(MSG_IMAGE_DONE,
                                    new Object[] {path, future}).sendToTarget();
                        }
                    }));
        }
    }

    /** The items whose pictures are kept: the current one and its neighbours. */
    protected ArrayList<MediaItem> wantedItems() {
        ArrayList<MediaItem> items = new ArrayList<MediaItem>();
        // Goes through every offset from PREVIOUS to NEXT. Offsets past either end of the list
        // return null and are skipped.
        for (int offset = PhotoView.PREVIOUS; offset <= PhotoView.NEXT; offset++) {
            MediaItem item = getMediaItem(offset);
            if (item != null) items.add(item);
        }
        return items;
    }

    @SuppressWarnings("unchecked")
    private void onImageLoaded(Object[] result) {
        Path path = (Path) result[0];
        Future<Bitmap> future = (Future<Bitmap>) result[1];
        // The result is dropped when mTasks holds a different future or none for the path, for
        // example after updateImages or pause cancelled it.
        if (mTasks.get(path) != future) return;
        mTasks.remove(path);
        Bitmap bitmap = future.isCancelled() ? null : future.get();
        if (bitmap != null) mImages.put(path, bitmap);
        // The subclass is called even when the bitmap is null, so it can react to a picture that
        // failed.
        onImageLoaded(path, bitmap);
    }

    /** The picture of the item at path is decoded (null: it could not be). */
    protected abstract void onImageLoaded(Path path, Bitmap bitmap);

    // A picture about screen size: the image decoded with sampling, or the item's thumbnail.
    static class ScreenNailJob implements Job<Bitmap> {
        private final MediaItem mItem;
        private final boolean mLargeImage;

        ScreenNailJob(MediaItem item) {
            this(item, false);
        }

        ScreenNailJob(MediaItem item, boolean largeImage) {
            mItem = item;
            mLargeImage = largeImage;
        }

        @Override
        public Bitmap run(JobContext jc) {
            Bitmap bitmap = null;
            // Only images are decoded from their data. Other media types go straight to the item's
            // thumbnail.
            if (mItem.getMediaType() == MediaObject.MEDIA_TYPE_IMAGE) {
                bitmap = mLargeImage ? decodeScreenSize(mItem)
                        : decodeScreenSize(mItem.getFilePath());
            }
            // The thumbnail is the fallback whenever decoding gave nothing, unless the job has
            // been cancelled.
            if (bitmap == null && !jc.isCancelled()) {
                bitmap = mItem.requestImage(MediaItem.TYPE_THUMBNAIL).run(jc);
            }
            return bitmap;
        }
    }

    static Bitmap decodeScreenSize(String filePath) {
        if (filePath == null) return null;
        // The target is the longer side of the screen. If the screen size reads as zero or less,
        // it falls back to 1920 pixels.
        int target = Math.max(EPhotoUtils.getScreenWidth(), EPhotoUtils.getScreenHeight());
        if (target <= 0) target = 1920;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the dimensions. A file it cannot read leaves them at zero
            // or below, and the method returns null.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, options);
            if (options.outWidth <= 0 || options.outHeight <= 0) return null;
            options.inJustDecodeBounds = false;
            options.inSampleSize = sampleSize(options.outWidth, options.outHeight, target);
            return BitmapFactory.decodeFile(filePath, options);
        } catch (Throwable t) {
            Log.w(TAG, "cannot decode " + filePath, t);
            return null;
        }
    }

    // Like decodeScreenSize(filePath), but an item without a decodable file is read whole
    // through its region decoder.
    static Bitmap decodeScreenSize(MediaItem item) {
        int target = Math.max(EPhotoUtils.getScreenWidth(), EPhotoUtils.getScreenHeight());
        if (target <= 0) target = 1920;
        try {
            String filePath = item.getFilePath();
            if (filePath != null) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(filePath, options);
                // If the file is missing or its size can't be read, the method goes on to the
                // region decoder instead of giving up.
                if (options.outWidth > 0 && options.outHeight > 0) {
                    options.inJustDecodeBounds = false;
                    options.inSampleSize = sampleSize(options.outWidth, options.outHeight, target);
                    return BitmapFactory.decodeFile(filePath, options);
                }
            }
            Job<BitmapRegionDecoder> job = item.requestLargeImage();
            // The decoder job is run directly on this thread with no job context.
            BitmapRegionDecoder decoder = job == null ? null : job.run(null);
            if (decoder != null) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                int w = decoder.getWidth();
                int h = decoder.getHeight();
                options.inSampleSize = sampleSize(w, h, target);
                try {
                    // Decodes the whole image as one region, using the same sample size as the
                    // file path.
                    return decoder.decodeRegion(new Rect(0, 0, w, h), options);
                } finally {
                    // The decoder is used once and recycled even if decodeRegion throws.
                    decoder.recycle();
                }
            }
        } catch (Throwable t) {
            Log.w(TAG, "cannot decode " + item.getPath(), t);
        }
        return null;
    }

    /**
     * Returns the largest power of two that still leaves the longer side at or above target.
     * Example: 4000x3000 with target 1920 gives 2, since 4000/2=2000 ≥ 1920 but 4000/4=1000 <
     * 1920. That yields 2000x1500. A 1000x800 image gives 1.
     */
    private static int sampleSize(int width, int height, int target) {
        int sample = 1;
        while (Math.max(width, height) / (sample * 2) >= target) sample *= 2;
        return sample;
    }

    // PhotoView.Model

    @Override
    public Bitmap getImage(int offset) {
        MediaItem item = getMediaItem(offset);
        // Returns null until the decode finishes, and also for an offset past either end of the
        // list.
        return item == null ? null : mImages.get(item.getPath());
    }

    @Override
    public int getImageRotation(int offset) {
        MediaItem item = getMediaItem(offset);
        return item == null ? 0 : item.getRotation();
    }

    @Override
    public MediaItem getMediaItem(int offset) {
        // Offsets are relative to the current index. Any index outside the list gives null rather
        // than an exception.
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

    /** Shows the item at index; false when there is none. */
    public boolean moveTo(int index) {
        if (index < 0 || index >= mItems.size()) return false;
        // Moving to the current index reports success but does not reload pictures, redraw or
        // notify.
        if (index == mCurrentIndex) return true;
        mCurrentIndex = index;
        mItemPath = mItems.get(index).getPath();
        updateImages();
        mView.notifyModelInvalidated();
        fireDataChange();
        return true;
    }

    // PhotoPage.Model / BurstPage.Model

    public boolean isEmpty() {
        return mItems.isEmpty();
    }

    public int getCurrentIndex() {
        return mCurrentIndex;
    }

    public MediaItem getCurrentMediaItem() {
        return getMediaItem(PhotoView.CURRENT);
    }

    public void setCurrentPhoto(Path path, int indexHint) {
        int index = indexOf(path);
        // If the path is not found, the hint is clamped into the list. Example: a hint of 9 with 5
        // items moves to 4. With an empty list the clamp gives 0, and moveTo returns false.
        moveTo(index >= 0 ? index : Math.max(0, Math.min(indexHint, mItems.size() - 1)));
    }
}
