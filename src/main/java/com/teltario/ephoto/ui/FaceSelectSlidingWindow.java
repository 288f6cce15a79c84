/*
 * Keeps a ring buffer of display items for a moving range of grid slots, and loads, crops and
 * caches the thumbnails shown in the face-selection grid. setActiveWindow records the visible
 * range and derives a larger content window centred on it. setContentWindow frees and creates
 * items as that window moves, and updateAllImageRequests loads visible slots first, then the rest
 * outward once no visible request is pending. Each item loads a first bitmap on the limited thread
 * pool and hands it to the GL thread through mHandler, then loads a second bitmap, then its
 * favorite, tag and burst flags; each step starts only if the one before was not cancelled. resume
 * creates the items and pause frees them and clears the bitmap cache, while onSizeChanged and
 * onWindowContentChanged bring in changes from the data source.
 */
package com.teltario.ephoto.ui;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Message;

import com.teltario.ephoto.R;
import com.teltario.ephoto.app.AbstractEPhotoActivity;
import com.teltario.ephoto.common.BitmapUtils;
import com.teltario.ephoto.common.LruCache;
import com.teltario.ephoto.common.Utils;
import com.teltario.ephoto.data.MediaItem;
import com.teltario.ephoto.data.Path;
import com.teltario.ephoto.face.FaceUtils;
import com.teltario.ephoto.util.EPhotoUtils;
import com.teltario.ephoto.util.Future;
import com.teltario.ephoto.util.FutureListener;
import com.teltario.ephoto.util.JobLimiter;
import com.teltario.ephoto.util.ThreadPool;
import com.teltario.ephoto.util.Log;

//AlbumSlidingWindow
public class FaceSelectSlidingWindow implements FaceSelectView.ModelListener {
    @SuppressWarnings("unused")
    private static final String TAG = "AlbumSlidingWindow";
    /**
     * Only element 0 of each array is read, by cropBitmap, which swaps them for a 90 or 270 degree
     * rotation; since both are 180 the swap leaves the crop at 180 by 180.
     */
    private static final int[] PHONE_FRAME_WIDTH = {
        180};
    private static final int[] PHONE_FRAME_HEIGHT = {
        180};

    /**
     * Callbacks to the owning view: onContentInvalidated fires when an active slot's texture or
     * flags change, onWindowContentChanged fires when an active slot's item is replaced, and
     * onSizeChanged fires when the source count changes.
     */
    public static interface Listener {
        public void onContentInvalidated();
        public void onWindowContentChanged(int index, DisplayItem old, DisplayItem update);
        public void onSizeChanged(int size);
    }

    private AbstractEPhotoActivity mActivity;

    /**
     * The JobLimiter wraps the activity's thread pool so that at most two bitmap or flag jobs from
     * this window run at once.
     */
    private static final int JOB_LIMIT = 2;

    /**
     * Codes handled by mHandler; the load and flag codes carry a holder object in obj, while
     * MSG_UPDATE_SLOT carries the slot index in arg1.
     */
    private static final int MSG_LOAD_BITMAP_DONE = 0;
    private static final int MSG_UPDATE_SLOT = 1;
    private static final int MSG_LOAD_SECOND_BITMAP_DONE = 3;
    private static final int MSG_FAVORITE_TAGGED_DONE = 4;


    private static final int PLACEHOLDER_COLOR = 0xff222222;

    private final FaceSelectView.Model mSource;
    /**
     * Ring buffer: slot i lives in cell i % mData.length. A content window no longer than the
     * array never maps two live slots to one cell. For example, with length 10, slots 13 and 23
     * share cell 3, but no window can hold both.
     */
    private final AlbumDisplayItem mData[];
    private int mSize;

    /**
     * [mContentStart, mContentEnd) is the range of slots that own a display item while the window
     * is active; it covers the active range whenever that range fits.
     */
    private int mContentStart = 0;
    private int mContentEnd = 0;
    /**
     * Always true here, so onBitmapAvailable asks FaceUtils for a face point before cropping.
     */
    private boolean mFaceDetect = true;

    // [mActiveStart, mActiveEnd) is the range of data that should be faster
    // update.
    private int mActiveStart = 0;
    private int mActiveEnd = 0;
    /**
     * The slot whose render returns flag 1; -1 matches no slot.
     */
    private int mFocusIndex = -1;

    private JobLimiter mThreadPool;

    private Listener mListener;

    private final ColorTexture mWaitLoadingTexture;

    /**
     * Number of active slots whose image request is still pending. While it is nonzero, non-active
     * slots are not requested; when the last one reports, onBitmapAvailable starts them.
     */
    private int mActiveRequestCount = 0;
    /**
     * Set by resume and cleared by pause; while it is false, moving the window only records bounds
     * and creates no items.
     */
    private boolean mIsActive = false;

    private SelectionDrawer mSelectionDrawer;

    private ResourceTexture mFavoriteIcon;
    private ResourceTexture mTagIcon;
    private ResourceTexture mBurstIcon;


    /**
     * When greater than zero, loaded bitmaps are resized down to this size and kept in
     * mImageCache; at zero or below, the cache is bypassed and the raw request job is submitted.
     */
    private int mCacheThumbSize;

    /**
     * Resized thumbnails keyed by path, created with a limit of 1000, so a slot rebuilt after
     * scrolling can skip its first load job; cleared on pause.
     */
    private LruCache<Path, Bitmap> mImageCache = new LruCache<Path, Bitmap>(1000);

    /**
     * Set to true in the constructor, so new items start with the nine-patch loading texture
     * rather than mWaitLoadingTexture.
     */
    private boolean isPhone;
    private Texture PhoneWLTexture;

    /**
     * Pool threads post their results here, so item state and textures are updated on the
     * handler's thread, which is tied to the activity's GL root.
     */
    private SynchronizedHandler mHandler;

    /**
     * Registers itself as the source's listener before anything else. The cacheSize cells of mData
     * bound both the active window and the content window, and the content window stays empty
     * until setActiveWindow is called.
     */
    public FaceSelectSlidingWindow(AbstractEPhotoActivity activity, FaceSelectView.Model source, int cacheSize, int cacheThumbSize) {
        source.setModelListener(this);
        mActivity = activity;
        isPhone = true;
        if (isPhone) {
            PhoneWLTexture = new NinePatchTexture(activity.getAndroidContext(), R.drawable.asus_loading_image);
        }

        mSource = source;
        mData = new AlbumDisplayItem[cacheSize];
        mCacheThumbSize = cacheThumbSize;
        mSize = source.size();
        mWaitLoadingTexture = new ColorTexture(PLACEHOLDER_COLOR);
        mWaitLoadingTexture.setSize(4, 3);

        mFavoriteIcon = new ResourceTexture(activity.getAndroidContext(),
                R.drawable.asus_btn_favorite_click);
        mTagIcon = new ResourceTexture(activity.getAndroidContext(),
                R.drawable.asus_btn_tag_click);
        mBurstIcon = new ResourceTexture(activity.getAndroidContext(),
                R.drawable.asus_ic_recent_burst);

        // Each case unpacks the holder and calls the matching item method; load results pass the
        // cancellation flag along so the item can stop its load chain.
        mHandler = new SynchronizedHandler(activity.getGLRoot()) {
            @Override
            public void handleMessage(Message message) {
                switch (message.what) {
                    case MSG_LOAD_BITMAP_DONE: {
                        BitmapDisplayItem bitmapDisplay = (BitmapDisplayItem)message.obj;
                        bitmapDisplay.item
                                .onLoadBitmapDone(bitmapDisplay.bitmap, bitmapDisplay.isCancelled);
                        break;
                    }

                    case MSG_UPDATE_SLOT: {
                        updateSlotContent(message.arg1);
                        break;
                    }

                    case MSG_LOAD_SECOND_BITMAP_DONE: {
                        BitmapDisplayItem bitmapDisplay = (BitmapDisplayItem)message.obj;
                        bitmapDisplay.item
                                .onLoadSecondBitmapDone(bitmapDisplay.bitmap, bitmapDisplay.isCancelled);
                        break;
                    }

                    case MSG_FAVORITE_TAGGED_DONE: {
                        FavoriteTagDisplayItem mFavoriteTagDisplayItem = (FavoriteTagDisplayItem)message.obj;
                        mFavoriteTagDisplayItem.item
                                .onFavoriteTagDone(mFavoriteTagDisplayItem.isFavorite, mFavoriteTagDisplayItem.isTagged, mFavoriteTagDisplayItem.isBurst);
                        break;
                    }
                }
            }
        };

        // Every submit in this class goes through this limiter, including getImage and the
        // per-item flag job.
        mThreadPool = new JobLimiter(activity.getThreadPool(), JOB_LIMIT);
    }

    /**
     * A GridDrawer gets its thumbnail frame turned off. render casts this drawer to GridDrawer
     * without checking, so it has to be set, as a GridDrawer, before any item is drawn.
     */
    public void setSelectionDrawer(SelectionDrawer selectionDrawer) {
        mSelectionDrawer = selectionDrawer;
        if (GridDrawer.class.isInstance(mSelectionDrawer)) {
            GridDrawer gridDrawer = (GridDrawer)mSelectionDrawer;
            gridDrawer.setDrawThumbFrame(false);
        }
    }

    /**
     * Re-reads favorite and tagged state from the stamp manager for every non-null item in the
     * buffer, on the calling thread. The burst flag is left as it is, and no listener callback is
     * raised.
     */
    public void updateAllFavoriteTag() {
        for (AlbumDisplayItem item : mData) {
            if (item != null && item.mMediaItem != null) {
                if (mActivity.getEPhotoApplication().getEPhotoStampManager().isFavorite(item.mMediaItem.getPath())) {
                    item.mIsFavorite = true;
                } else {
                    item.mIsFavorite = false;
                }
                if (mActivity.getEPhotoApplication().getEPhotoStampManager().isTagged(item.mMediaItem.getPath())) {
                    item.mIsTagged = true;
                } else {
                    item.mIsTagged = false;
                }
            }
        }
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public void setFocusIndex(int slotIndex) {
        mFocusIndex = slotIndex;
    }

    /**
     * Asserts that the index is inside the active range, then returns the ring-buffer cell, which
     * is null while the window is paused.
     */
    public DisplayItem get(int index) {
        Utils.assertTrue(
                isActiveSlot(index),
                "invalid slot: %s outsides (%s, %s)", index, mActiveStart, mActiveEnd);
        return mData[index % mData.length];
    }

    public int size() {
        return mSize;
    }

    public boolean isActiveSlot(int index) {
        return index >= mActiveStart && index < mActiveEnd;
    }

    /**
     * Three cases. When inactive, it only stores the bounds and tells the source. When the old and
     * new windows are disjoint, it frees the whole old window and prepares the whole new one. When
     * they overlap, it frees and prepares only the edges; for example, moving from [0,20) to
     * [5,25) frees 0..4 and prepares 20..24, which reuse those cells when the length is 20.
     */
    private void setContentWindow(int contentStart, int contentEnd) {
        if (contentStart == mContentStart && contentEnd == mContentEnd) return;

        if (!mIsActive) {
            mContentStart = contentStart;
            mContentEnd = contentEnd;
            mSource.setActiveWindow(contentStart, contentEnd);
            return;
        }

        if (contentStart >= mContentEnd || mContentStart >= contentEnd) {
            for (int i = mContentStart, n = mContentEnd; i < n; ++i) {
                freeSlotContent(i);
            }
            // The source's active window is updated after the frees and before the prepares, so
            // each mSource.get in prepareSlotContent runs with the new window already set.
            mSource.setActiveWindow(contentStart, contentEnd);
            for (int i = contentStart; i < contentEnd; ++i) {
                prepareSlotContent(i);
            }
        } else {
            for (int i = mContentStart; i < contentStart; ++i) {
                freeSlotContent(i);
            }
            for (int i = contentEnd, n = mContentEnd; i < n; ++i) {
                freeSlotContent(i);
            }
            mSource.setActiveWindow(contentStart, contentEnd);
            for (int i = contentStart, n = mContentStart; i < n; ++i) {
                prepareSlotContent(i);
            }
            for (int i = mContentEnd; i < contentEnd; ++i) {
                prepareSlotContent(i);
            }
        }
        // Bounds are stored only after the loops, because the overlap case reads the old bounds
        // while it works.
        mContentStart = contentStart;
        mContentEnd = contentEnd;
    }

    /**
     * Asserts that the range is ordered, fits in the buffer and ends within the data size, then
     * centres the content window on it.
     */
    public void setActiveWindow(int start, int end) {
        Utils.assertTrue(
                start <= end && end - start <= mData.length && end <= mSize,
                "%s, %s, %s, %s",
                start, end, mData.length, mSize);

        DisplayItem data[] = mData;
        mActiveStart = start;
        mActiveEnd = end;

        // Centre the buffer on the midpoint, clamped so it neither starts below 0 nor runs past
        // the end. For example, with length 50 and size 200, active [100,120) gives 110-25=85, so
        // content is [85,135); active [0,10) clamps -20 to 0, so content is [0,50); with size 30,
        // the upper clamp is max(0,-20)=0, so content is [0,30).
        int contentStart = Utils.clamp((start + end) / 2 - data.length / 2,
                0, Math.max(0, mSize - data.length));
        int contentEnd = Math.min(contentStart + data.length, mSize);
        setContentWindow(contentStart, contentEnd);
        // Requests are re-prioritised only while active; resume does it otherwise.
        if (mIsActive) updateAllImageRequests();
    }

    // We would like to request non active slots in the following order:
    // Order:    8 6 4 2                   1 3 5 7
    //         |---------|---------------|---------|
    //                   |<-  active  ->|
    //         |<------- cached range ----------->|
    private void requestNonactiveImages() {
        // The loop runs to the wider side, and requestSlotImage drops indices outside the content
        // window, so uneven sides still work. For example, with content [85,135) and active
        // [100,120), range is 15 and the order is 120, 99, 121, 98 and so on, up to 134 and 85.
        int range = Math.max(
                mContentEnd - mActiveEnd,
                mActiveStart - mContentStart);
        for (int i = 0 ;i < range; ++i) {
            requestSlotImage(mActiveEnd + i, false);
            requestSlotImage(mActiveStart - 1 - i, false);
        }
    }

    /**
     * Ignores slots outside the content window and empty cells, so it is harmless while paused.
     */
    private void requestSlotImage(int slotIndex, boolean isActive) {
        if (slotIndex < mContentStart || slotIndex >= mContentEnd) return;
        AlbumDisplayItem item = mData[slotIndex % mData.length];
        if (item != null) {
            item.requestImage();
        }
    }

    /**
     * Walks the same outward order as requestNonactiveImages, cancelling instead of requesting.
     */
    private void cancelNonactiveImages() {
        int range = Math.max(
                mContentEnd - mActiveEnd,
                mActiveStart - mContentStart);
        for (int i = 0 ;i < range; ++i) {
            cancelSlotImage(mActiveEnd + i, false);
            cancelSlotImage(mActiveStart - 1 - i, false);
        }
    }

    private void cancelSlotImage(int slotIndex, boolean isActive) {
        if (slotIndex < mContentStart || slotIndex >= mContentEnd) return;
        AlbumDisplayItem item = mData[slotIndex % mData.length];
        item.cancelImageRequest();
    }

    /**
     * Recycles the item in the slot's cell and empties the cell; an empty cell is left alone.
     */
    private void freeSlotContent(int slotIndex) {
        DisplayItem[] data = mData;
        int index = slotIndex % data.length;
        AlbumDisplayItem original = (AlbumDisplayItem)data[index];
        if (original != null) {
            original.recycle();
            data[index] = null;
        }
    }

    /**
     * Builds a fresh item from the source's current media item; it overwrites the cell without
     * recycling whatever was there.
     */
    private void prepareSlotContent(int slotIndex) {
        mData[slotIndex % mData.length] =
                new AlbumDisplayItem(slotIndex, mSource.get(slotIndex));
    }

    /**
     * Replaces a slot's item after the source reports a change. The listener is told before the
     * old item is recycled, so it still receives both items.
     */
    private void updateSlotContent(int slotIndex) {
        MediaItem item = mSource.get(slotIndex);

        DisplayItem[] data = mData;
        int pos = slotIndex % data.length;

        AlbumDisplayItem original = (AlbumDisplayItem) data[pos];
        AlbumDisplayItem update = new AlbumDisplayItem(slotIndex, item);
        data[pos] = update;

        boolean isActive = isActiveSlot(slotIndex);

        if (mListener != null && isActive) {
            mListener.onWindowContentChanged(slotIndex, original, update);
        }

        if (original != null) {
            // An active old item that was still loading is counted in mActiveRequestCount; it is
            // removed from the count because recycling it means it will never report.
            if (isActive && original.isRequestInProgress()) {
                mActiveRequestCount -= 1;
            }
            original.recycle();
        }

        // A newly visible request takes priority: if it is the first pending active request,
        // non-active loads are cancelled first. A non-active slot loads only when no active
        // request is pending.
        if (isActive) {
            if (mActiveRequestCount == 0) {
                cancelNonactiveImages();
            }
            mActiveRequestCount += 1;
            update.requestImage();
        } else {
            if (mActiveRequestCount == 0) {
                update.requestImage();
            }
        }
    }

    // Updates the images request: active slots first, then the non-active
    // ones when no active request is pending.
    private void updateAllImageRequests() {
        // The pending count is rebuilt from scratch. isRequestInProgress is checked after
        // requestImage, so a request that completes at once, such as a cache hit, is not counted.
        // Every active cell must hold an item here, which holds while active because the content
        // window covers the active range.
        mActiveRequestCount = 0;
        DisplayItem data[] = mData;
        for (int i = mActiveStart, n = mActiveEnd; i < n; ++i) {
            AlbumDisplayItem item = (AlbumDisplayItem)data[i % data.length];
            item.requestImage();
            if (item.isRequestInProgress()) {
                mActiveRequestCount += 1;
            }
        }
        if (mActiveRequestCount == 0) {
            requestNonactiveImages();
        } else {
            cancelNonactiveImages();
        }
    }

    // //////////////////////////////////////////////////////////////////////
    //  Data Model Listener
    // //////////////////////////////////////////////////////////////////////

    public void onSizeChanged(int size) {
        // Only a real change is stored and forwarded; the content window is not recomputed until
        // the next setActiveWindow.
        if (mSize != size) {
            mSize = size;
            if (mListener != null) mListener.onSizeChanged(mSize);
        }
    }

    public void onWindowContentChanged(int index) {
        // Changes outside the content window, or arriving while paused, are dropped; resume
        // rebuilds every item from the source anyway.
        if (index >= mContentStart && index < mContentEnd && mIsActive) {
            updateSlotContent(index);
        }
    }

    public void resume() {
        // The flag is set first so that setContentWindow and onWindowContentChanged treat the
        // window as live from here on.
        mIsActive = true;
        for (int i = mContentStart, n = mContentEnd; i < n; ++i) {
            prepareSlotContent(i);
        }
        updateAllImageRequests();
    }

    public void pause() {
        mIsActive = false;
        // The window bounds are kept, so a later resume rebuilds the same slots.
        for (int i = mContentStart, n = mContentEnd; i < n; ++i) {
            freeSlotContent(i);
        }
        mImageCache.clear();
    }

    // Blocks until the requested image has been loaded.
    public Bitmap getImage(MediaItem item) {
        // Drops the previous result, submits the item's requestImage(3) job with mWebListener,
        // then polls every 10 ms until the listener sets mDownloadDone. If the thread is
        // interrupted, it cancels the job, restores the interrupt flag and returns null. The
        // result can also be null when the job yields no bitmap.
        if (mDownloadBitmap != null) {
            mDownloadBitmap.recycle();
            mDownloadBitmap = null;
        }
        mDownloadDone = false;
        Future<Bitmap> future = mThreadPool.submit(item.requestImage(3), mWebListener);

        while (!mDownloadDone) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                future.cancel();
                Thread.currentThread().interrupt();
                return null;
            }
        }

        return mDownloadBitmap;
    }

    private Bitmap mDownloadBitmap = null;
    /**
     * volatile, so the polling thread in getImage sees the listener's write from the pool thread.
     */
    private volatile boolean mDownloadDone = false;
    private FutureListener<Bitmap> mWebListener = new FutureListener<Bitmap>() {
        public void onFutureDone(Future<Bitmap> future) {
            android.util.Log.e("TESTER", "mWebListener - onFutureDone");
            mDownloadBitmap = future.get();
            android.util.Log.e("TESTER", "mWebListener - onFutureDone : bitmap = " + mDownloadBitmap);
            mDownloadDone = true;
        }
    };

    // //////////////////////////////////////////////////////////////////////
    //  Cache Content
    // //////////////////////////////////////////////////////////////////////

    private class AlbumDisplayItem extends AbstractDisplayItem
            implements FutureListener<Bitmap>, ThreadPool.Job<Bitmap> {

        /**
         * Runs on the pool thread. The frame size is swapped for a 90 or 270 degree rotation so
         * the rect matches the rotated bitmap.
         */
        private Bitmap cropBitmap(Bitmap bitmap) {
            int rot = getRotation();
            int width = PHONE_FRAME_WIDTH[0];
            int height = PHONE_FRAME_HEIGHT[0];
            Matrix m = new Matrix();
            m.postRotate(rot);
            Rect r;
            if (rot == 90 || rot == 270) {
                r = new Rect(0, 0, height, width);

            } else {
                r = new Rect(0, 0, width, height);
            }

            return BitmapUtils.cropBitmap(r, bitmap, m);

        }

        private Future<Bitmap> mFuture;
        private Future<FavoriteTag> mFavoriteTagFuture;

        /**
         * Set by render once mWaitLoadingTexture has been drawn; onBitmapAvailable then fades the
         * bitmap in from PLACEHOLDER_COLOR instead of swapping it in directly.
         */
        private boolean mWaitLoadingDisplayed;
        protected boolean mIsFavorite = false;
        protected boolean mIsTagged = false;
        private boolean mIsBurst;
        /**
         * Makes sure an active slot lowers mActiveRequestCount only once, even though
         * onBitmapAvailable can be reached for both the first and the second bitmap.
         */
        private boolean mBitmapReported = false;

        private Texture mContent;
        private final int mSlotIndex;
        private final int mMediaType;
        private boolean mIsPanorama;
        private boolean mIsPort;
        private MediaItem mItem;

        public AlbumDisplayItem(int slotIndex, MediaItem item) {
            super(item);
            // A null item is given MEDIA_TYPE_UNKNOWN.
            mMediaType = item == null ? MediaItem.MEDIA_TYPE_UNKNOWN : item.getMediaType();
            mItem = item;
            mSlotIndex = slotIndex;
            mIsPanorama = EPhotoUtils.isPanorama(item);
            if (isPhone) {
                mIsPort = !EPhotoUtils.isLandscape();
                updateContent(PhoneWLTexture);
            } else {
                updateContent(mWaitLoadingTexture);
            }

        }

        @Override
        protected void onBitmapAvailable(Bitmap bitmap) {
            // On the first report for an active slot, the pending count drops, and reaching zero
            // starts the non-active loads. A null bitmap stops after that bookkeeping and leaves
            // the texture unchanged.
            boolean isActiveSlot = isActiveSlot(mSlotIndex);
            boolean firstReport = !mBitmapReported;
            mBitmapReported = true;
            if (isActiveSlot && firstReport) {
                if (--mActiveRequestCount == 0) {
                    requestNonactiveImages();
                }
            }
            if (bitmap != null) {
                int rotation = mItem.getRotation();
                Matrix m = new Matrix();
                m.postRotate(rotation);
                int mWidth = mActivity.getResources().getDimensionPixelSize(R.dimen.album_cluster_photos_width);
                int mHeight = mActivity.getResources().getDimensionPixelSize(R.dimen.album_cluster_photos_height);
                // The crop size comes from the album_cluster_photos dimensions, and the rotation
                // from the media item.
                android.graphics.Rect r = new android.graphics.Rect(0, 0, mWidth, mHeight);

                Bitmap croppedBitmap;
                if (mFaceDetect) {
                    Point p = FaceUtils.getFaceInfo(mActivity.getEPhotoApplication(), mMediaItem.getPath(), bitmap);

                    // Both coordinates must be nonzero for a face-centred crop; a point with x or
                    // y equal to 0 falls back to the plain crop.
                    if (p.x != 0 && p.y != 0) {
                        croppedBitmap = BitmapUtils.cropBitmapWithFace(r, bitmap, m, p.x, p.y);

                    } else {
                        croppedBitmap = BitmapUtils.cropBitmap(r, bitmap, m);
                    }
                } else {
                    croppedBitmap = BitmapUtils.cropBitmap(r, bitmap, m);
                }
                // Videos always show their bitmap. Other items show the damaged-image texture when
                // mShowCrashString is set.
                if ((!mShowCrashString) || mMediaType == MediaItem.MEDIA_TYPE_VIDEO) {
                    BitmapTexture bitmapTexture = new BitmapTexture(croppedBitmap, false);
                    bitmapTexture.setThrottled(true);
                    if (mWaitLoadingDisplayed) {
                        updateContent(new FadeInTexture(PLACEHOLDER_COLOR, bitmapTexture));
                    } else {
                        bitmapTexture.setOpaque(false);
                        updateContent(bitmapTexture);
                    }
                } else {
                    NinePatchTexture mDamageImageTexture = new NinePatchTexture(mActivity.getAndroidContext(), R.drawable.asus_damaged_image);
                    updateContent(mDamageImageTexture);
                }
                if (mListener != null && isActiveSlot) {
                    mListener.onContentInvalidated();
                }
            }
        }

        private void updateContent(Texture content) {
            mContent = content;
        }

        @Override
        public int render(GLCanvas canvas, int pass) {
            // Pass 0 draws content and icons and returns flags: 1 for the focused slot, 2 while a
            // fade-in is running. Pass 1 draws the focus, and any other pass returns 0.
            int width = mBoxWidth;
            int height = mBoxHeight;
            int renderRequestFlags = 0;
            if (pass == 0) {
                Path path = null;
                if (mMediaItem != null) {
                    path = mMediaItem.getPath();
                }

                boolean stamp = false;
                // Cluster type 4 turns stamping on in the GridDrawer; nothing here turns it off
                // again.
                if (mActivity.getEPhotoActionBar().getClusterTypeAction() == 4) {
                    stamp = true;
                }

                int rotation = getRotation();

                if (stamp) {
                    if (GridDrawer.class.isInstance(mSelectionDrawer)) {
                        GridDrawer gridDrawer = (GridDrawer)mSelectionDrawer;
                        gridDrawer.setStamp(true);
                    }
                }

                if (mShowCrashString && mMediaType == MediaItem.MEDIA_TYPE_VIDEO) {
                    GridDrawer gridDrawer = (GridDrawer)mSelectionDrawer;
                    gridDrawer.setInvalidVedio();
                }

                // For 90 and 270 degree rotations, width and height are passed swapped and the
                // rotation is negated.
                if (getRotation() == 90 || getRotation() == 270) {
                    ((GridDrawer) mSelectionDrawer).draw(canvas, mContent, height, width, -rotation, path,
                            0, mMediaType, mIsPanorama, 0, false, false, 6, mSlotIndex, 0);
                } else {
                    ((GridDrawer) mSelectionDrawer).draw(canvas, mContent, width, height, rotation, path,
                            0, mMediaType, mIsPanorama, 0, false, false, 6, mSlotIndex, 0);
                }

                mActivity.getAndroidContext().getResources();
                // Favorite and tag icons are drawn at 70 percent of the favorite icon's size;
                // burst is drawn at half. For example, a 40x40 icon in a 200-high box puts the
                // favorite at (-25, 70) and the tag at (5, 70), each 28x28.
                int icon_width = mFavoriteIcon.getWidth();
                int icon_height = mFavoriteIcon.getHeight();
                if (mIsFavorite) {
                    mFavoriteIcon.draw(canvas, -icon_width * 5 / 8, height / 2 - icon_height * 3 / 4, icon_width * 7 / 10, icon_height * 7 / 10);
                }
                if (mIsTagged) {
                    mTagIcon.draw(canvas, icon_width / 8, height / 2 - icon_height * 3 / 4, icon_width * 7 / 10, icon_height * 7 / 10);
                }
                if (mIsBurst) {
                    mBurstIcon.draw(canvas, -width / 2 + icon_width / 8, -height / 2 + icon_height / 8, icon_width / 2, icon_height / 2);
                }
                if (mContent == mWaitLoadingTexture) {
                    mWaitLoadingDisplayed = true;
                }

                if (mFocusIndex == mSlotIndex) {
                    renderRequestFlags |= 1;
                }
                if (mContent instanceof FadeInTexture && ((FadeInTexture) mContent).isAnimating()) {
                    renderRequestFlags |= 2;
                }
            } else if (pass == 1) {
                mSelectionDrawer.drawFocus(canvas, width, height);
            }
            return renderRequestFlags;
        }

        @Override
        public void startLoadBitmap() {
            if (mCacheThumbSize > 0) {
                Path path = mMediaItem.getPath();
                if (mImageCache.containsKey(path)) {
                    Bitmap bitmap = mImageCache.get(path);
                    updateImage(bitmap, false);
                } else {
                    mFuture = mThreadPool.submit(this, this);
                }
            } else {
                mFuture = mThreadPool.submit(mMediaItem.requestImage(3), this);
            }

        }

        /**
         * Runs on a pool thread: decodes with requestImage(3), then resizes down to
         * mCacheThumbSize so the cache holds small bitmaps.
         */
        public Bitmap run(ThreadPool.JobContext jc) {
            ThreadPool.Job<Bitmap> request = mMediaItem.requestImage(3);
            Bitmap bitmap = request.run(jc);
            if (bitmap != null) {
                bitmap = BitmapUtils.resizeDownBySideLength(bitmap, mCacheThumbSize, true);
            }
            return bitmap;
        };

        @Override
        public void cancelLoadBitmap() {
            // Cancels whichever of the three chained jobs is still pending; each listener clears
            // its own field when it finishes.
            if (mFuture != null) {
                mFuture.cancel();
            }

            if (mSecondFuture != null) {
                mSecondFuture.cancel();
            }

            if (mFavoriteTagFuture != null) {
                mFavoriteTagFuture.cancel();
            }
        }

        public void onFutureDone(Future<Bitmap> future) {
            // The field is cleared before the result is read, so a later cancelLoadBitmap cannot
            // cancel a future that has already finished. The result is read from the future handed
            // in: a fast job can end before submit has returned and set the field.
            mFuture = null;
            Bitmap bitmap = future.get();
            boolean isCancelled = future.isCancelled();
            // A cancelled load that produced nothing is not cached, so a later request retries
            // instead of hitting the cache.
            if (mCacheThumbSize > 0 && !(bitmap == null && isCancelled)) {
                Path path = mMediaItem.getPath();
                mImageCache.put(path, bitmap);
            }
            // The crop happens after caching, so the cache keeps the resized but uncropped bitmap
            // and later hits are cropped by the drawer path rather than here.
            if (bitmap != null) {
                bitmap = cropBitmap(bitmap);
            }
            Message msg = mHandler.obtainMessage(MSG_LOAD_BITMAP_DONE,
                        new BitmapDisplayItem(this , bitmap , isCancelled));

            mHandler.sendMessage(msg);
        }

        private Future<Bitmap> mSecondFuture;

        protected boolean mShouldLoadSecondBitmap;

        /**
         * The second load runs only after a first load that was not cancelled.
         */
        private void onLoadBitmapDone(Bitmap b, boolean isCancelled) {
            updateImage(b, isCancelled);

            if (!isCancelled) {
                secondRequest();
            }
        }

        /**
         * Flags are fetched only after a second load that was not cancelled, completing the chain
         * of first bitmap, second bitmap, then flags.
         */
        private void onLoadSecondBitmapDone(Bitmap b, boolean isCancelled) {
            updateImage(b, isCancelled);

            if (!isCancelled) {
                mFavoriteTagFuture = mThreadPool.submit(mFavoriteTagFutureJob, mFavoriteTagListener);
            }
        }

        /**
         * Runs on the handler thread; only active slots trigger a redraw.
         */
        private void onFavoriteTagDone(boolean isFavotite, boolean isTagged, boolean isBurst) {
            mIsFavorite = isFavotite;
            mIsTagged = isTagged;
            mIsBurst = isBurst;
            boolean isActiveSlot = isActiveSlot(mSlotIndex);
            if (mListener != null && isActiveSlot) {
                mListener.onContentInvalidated();
            }
        }

        private ThreadPool.Job<FavoriteTag> mFavoriteTagFutureJob = new ThreadPool.Job<FavoriteTag>() {

            @Override
            public FavoriteTag run(com.teltario.ephoto.util.ThreadPool.JobContext jc) {
                // Runs on a pool thread; a burst bucket id of -1 means the item is not part of a
                // burst.
                FavoriteTag data = new FavoriteTag();
                data.isFavorite = mActivity.getEPhotoApplication().getEPhotoStampManager().isFavorite(mItem.getPath());
                data.isTagged = mActivity.getEPhotoApplication().getEPhotoStampManager().isTagged(mItem.getPath());
                data.isBurst = mItem.getBurstBucketId() != -1 ? true : false;
                return data;
            }
        };

        private FutureListener<FavoriteTag> mFavoriteTagListener = new FutureListener<FavoriteTag>() {

            @Override
            public void onFutureDone(Future<FavoriteTag> future) {
                // A result is only posted when not cancelled.
                mFavoriteTagFuture = null;
                // Posts a message only for a non-null future, and only when the job was not
                // cancelled.
                if (future != null) {
                    FavoriteTag favoriteTag = future.get();
                    boolean isCancelled = future.isCancelled();
                    if (!isCancelled) {
                        Message msg = mHandler.obtainMessage(MSG_FAVORITE_TAGGED_DONE,
                                new FavoriteTagDisplayItem(AlbumDisplayItem.this, favoriteTag.isFavorite, favoriteTag.isTagged, favoriteTag.isBurst));
                        mHandler.sendMessage(msg);
                    }
                }
            }
        };

        private ThreadPool.Job<Bitmap> mSecondJob = new ThreadPool.Job<Bitmap>() {

            @Override
            public Bitmap run(ThreadPool.JobContext jc) {
                // Same as run, but with requestImage(5) and the same resize.
                ThreadPool.Job<Bitmap> request = mMediaItem.requestImage(5);
                Bitmap bitmap = request.run(jc);
                if (bitmap != null) {
                    bitmap = BitmapUtils.resizeDownBySideLength(bitmap, mCacheThumbSize, true);
                }
                return bitmap;
            }

        };

        private FutureListener<Bitmap> mSecondListener = new FutureListener<Bitmap>() {

            @Override
            public void onFutureDone(Future<Bitmap> future) {
                // Cleared before reading the result, for the same reason as in onFutureDone; it
                // then caches and crops exactly as the first load does, and posts
                // MSG_LOAD_SECOND_BITMAP_DONE.
                mSecondFuture = null;
                if (future != null) {
                    Bitmap bitmap = future.get();
                    boolean isCancelled = future.isCancelled();

                    if (mCacheThumbSize > 0 && !(bitmap == null && isCancelled)) {
                        Path path = mMediaItem.getPath();
                        mImageCache.put(path, bitmap);
                    }

                    if (bitmap != null) {
                        bitmap = cropBitmap(bitmap);
                    }
                    Message msg = mHandler.obtainMessage(MSG_LOAD_SECOND_BITMAP_DONE,
                            new BitmapDisplayItem(AlbumDisplayItem.this, bitmap, isCancelled));

                    mHandler.sendMessage(msg);
                }
            }
        };

        /**
         * A cache hit applies the cached bitmap directly; only the pool paths go through
         * mSecondListener and onLoadSecondBitmapDone, which starts the flag job.
         */
        private void secondRequest() {
            if(mCacheThumbSize > 0){
                Path path = mMediaItem.getPath();
                if(mImageCache.containsKey(path)) {
                    Bitmap b = mImageCache.get(path);
                    updateImage(b, false);
                } else {
                    mSecondFuture = mThreadPool.submit(mSecondJob, mSecondListener);
                }
            } else {
                mSecondFuture = mThreadPool.submit(mMediaItem.requestImage(5), mSecondListener);
            }
        }

        @Override
        public String toString() {
            return String.format("AlbumDisplayItem[%s]", mSlotIndex);
        }

    }

    /**
     * Carries a load result from a pool thread to mHandler as the message object.
     */
    private class BitmapDisplayItem {

        public AlbumDisplayItem item;
        public Bitmap bitmap;
        public boolean isCancelled;

        public BitmapDisplayItem(AlbumDisplayItem item, Bitmap bitmap ,boolean isCancelled) {
            this.item = item;
            this.bitmap = bitmap;
            this.isCancelled = isCancelled;
        }
    }

    /**
     * Result of the flag job, built on a pool thread.
     */
    private class FavoriteTag {
        public boolean isFavorite = false;
        public boolean isTagged = false;
        public boolean isBurst = false;
    }

    /**
     * Carries the flag result to mHandler, which applies it with onFavoriteTagDone.
     */
    private class FavoriteTagDisplayItem {
        public AlbumDisplayItem item;
        public boolean isFavorite;
        public boolean isTagged;
        public boolean isBurst;

        public FavoriteTagDisplayItem(AlbumDisplayItem item,  boolean isFavorite, boolean isTagged, boolean isBurst) {
            this.item = item;
            this.isFavorite = isFavorite;
            this.isTagged = isTagged;
            this.isBurst = isBurst;
        }
    }

}
