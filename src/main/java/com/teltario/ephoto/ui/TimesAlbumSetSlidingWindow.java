/*
 * Caches display items for a sliding range of slots in the time-clustered album-set view and
 * drives the loading of their cover thumbnails. mData is a ring indexed by slot % capacity:
 * setActiveWindow centres a content window of that capacity on the visible (active) range, frees
 * entries that leave it and builds entries for slots that enter it through prepareSlotContent.
 * updateAllImageRequests starts cover loads for active slots first and counts them in
 * mActiveRequestCount; neighbouring content slots are requested when that count is zero, either at
 * once or later when onBitmapAvailable drains it. Loads run on the activity's thread pool, are
 * cropped there and come back to the GL thread through mHandler. While resumed, model callbacks
 * rebuild single slots, and changeCover swaps a slot's cover to the item under a hover position.
 */
package com.teltario.ephoto.ui;

import android.content.ContentResolver;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Message;
import android.provider.ContactsContract;

import com.teltario.ephoto.R;
import com.teltario.ephoto.anim.AnimationController;
import com.teltario.ephoto.app.AbstractEPhotoActivity;
import com.teltario.ephoto.cloud.picasasource.PicasaAlbum;
import com.teltario.ephoto.common.BitmapUtils;
import com.teltario.ephoto.common.Utils;
import com.teltario.ephoto.data.DataManager;
import com.teltario.ephoto.data.FaceAlbum;
import com.teltario.ephoto.data.MediaItem;
import com.teltario.ephoto.data.MediaSet;
import com.teltario.ephoto.data.Path;
import com.teltario.ephoto.data.StampAlbum;
import com.teltario.ephoto.data.TimeAlbumSet;
import com.teltario.ephoto.face.FaceUtils;
import com.teltario.ephoto.provider.EPhotoStampManager;
import com.teltario.ephoto.ui.TimesAlbumSetView.AlbumSetItem;
import com.teltario.ephoto.ui.TimesAlbumSetView.LabelSpec;
import com.teltario.ephoto.ui.TimesAlbumSetView.Model;
import com.teltario.ephoto.util.EPhotoUtils;
import com.teltario.ephoto.util.Future;
import com.teltario.ephoto.util.FutureListener;
import com.teltario.ephoto.util.Log;
import com.teltario.ephoto.util.MediaSetUtils;
import com.teltario.ephoto.util.ThreadPool;
import com.teltario.ephoto.util.TimeClusterOffset;

public class TimesAlbumSetSlidingWindow implements TimesAlbumSetView.ModelListener {
    /**
     * Years above this value are shown as numbers in the label. The special value from
     * TimeAlbumSet.getYearFromDate shows no year, and any other year at or below it shows the
     * unknown-date string.
     */
    private static final int SYSTEM_DATE_BASE = 1970;
    private static final String TAG = "EPhotoSlidingWindow";
    private static final int COVER_BREADTH = 5;
    private static final int MSG_LOAD_BITMAP_DONE = 0;
    private static final int PLACEHOLDER_COLOR = 0x00000000;
    /**
     * Sentinel for "no slot" in changeCover and "no cover index" from getChangeCoverIndex; it also
     * matches the not-found result of getIndexOfItem in setAnimationCover.
     */
    private static final short INVALID = -1;
    /**
     * Content window [mContentStart, mContentEnd) is half-open and lists the slots that have a
     * prepared item in mData.
     */
    private int mContentStart = 0;
    private int mContentEnd = 0;
    /**
     * Active window [mActiveStart, mActiveEnd) is the visible range; setActiveWindow places it
     * inside the content window, and get() asserts against it.
     */
    private int mActiveStart = 0;
    private int mActiveEnd = 0;
    /**
     * Number of active-slot cover loads still in flight. It is reset in updateAllImageRequests,
     * raised in notifySlotChanged, and lowered in onBitmapAvailable, which starts the non-active
     * loads when it reaches zero.
     */
    private int mActiveRequestCount = 0;
    /**
     * Set by resume() and cleared by pause(). While false, onSizeChanged and
     * onWindowContentChanged are ignored and setActiveWindow issues no image requests.
     */
    private boolean mIsActive = false;
    /**
     * Last hover cover index computed by changeCover. It is shared by all slots, so moving to
     * another slot at the same index does not trigger a cover swap.
     */
    private int mCoverIndex = 0;
    /**
     * When true, onFutureDone asks FaceUtils for a face point and centres the crop on it.
     */
    private boolean mFaceDetect = true;

    /**
     * Time in milliseconds and ring position of the last hover cover swap; changeCover uses them
     * to drop swaps that come too close in time and position.
     */
    long lastTime = 0;
    int lastPos = 0;

    protected AbstractEPhotoActivity mActivity;
    private AbstractEPhotoActivity mEPhotoActivity;
    protected final LabelSpec mLabelSpec;
    /**
     * Ring buffer of slot items whose length is the cacheSize passed to the constructor; slot s
     * lives at s % mData.length, and an entry is null until prepareSlotContent fills it or after
     * freeSlotContent clears it.
     */
    protected final MyAlbumSetItem mData[];
    private Listener mListener;
    private SelectionDrawer mSelectionDrawer;
    protected final String mLoadingLabel;
    protected final Model mSource;
    /**
     * Posts finished thumbnail loads from pool threads to the GL root, so texture updates happen
     * on the rendering side.
     */
    private final SynchronizedHandler mHandler;
    private EPhotoStampManager mEPhotoStampManager;
    private int mSize;
    protected BitmapTexture mTextBackground;
    private int mVertical_Gap;
    /**
     * Created in resume() and recycled in pause(); the code shown never draws it.
     */
    private NinePatchTexture mStampTextureMark = null;
    protected int mTextPaddingFolder;
    protected ResourceTexture mFolderIcon;
    protected int mTextPaddingTop;
    private int mFolderPaddingTop;
    /**
     * A 1x1 transparent placeholder shown until a non-stamp cover loads. Once render has drawn it,
     * the loaded bitmap fades in instead of popping.
     */
    private final ColorTexture mWaitLoadingTexture;
    /**
     * Transparent placeholder with a 4x3 size, used when the cluster type is 4. Aspect-fit code
     * that reads the content size then sees a 4:3 shape.
     */
    private final ColorTexture mStampWaitLoadingTexture;
    private final ThreadPool mThreadPool;

    public interface Listener {
        public void onSizeChanged(int size);

        public void onWindowContentChanged(int index,
                AlbumSetItem old, AlbumSetItem update);

        public void onWindowContentChangedForHover(int index,
                AlbumSetItem old, AlbumSetItem update);

        public void onContentInvalidated();
    }

    public TimesAlbumSetSlidingWindow(AbstractEPhotoActivity activity, LabelSpec labelSpec,
            SelectionDrawer drawer, Model source, int cacheSize) {
        // Registers for size and content callbacks on the model; they are acted on only after
        // resume() sets mIsActive.
        source.setModelListener(this);
        mActivity = activity;
        mEPhotoActivity = activity;
        mLabelSpec = labelSpec;
        mLoadingLabel = "";
        mSource = source;
        mSelectionDrawer = drawer;
        mData = new MyAlbumSetItem[cacheSize];
        // Initial size snapshot; later changes arrive through onSizeChanged.
        mSize = source.size();
        // A single translucent black pixel (alpha 166). LabelDisplayItem stretches it into the
        // band behind the label text.
        int[] backgroundColor = new int[] { Color.argb(166, 0,
                0, 0) };
        Bitmap bmp = Bitmap.createBitmap(backgroundColor, 1, 1,
                Bitmap.Config.ARGB_8888);
        mTextBackground = new BitmapTexture(bmp);
        mVertical_Gap = mActivity.getResources().getDimensionPixelSize(
                R.dimen.albumset_cluster_gap_vertical);
        mTextPaddingFolder = mActivity.getResources().getDimensionPixelSize(
                R.dimen.albumset_text_padding_folder);
        mFolderIcon = new ResourceTexture(mActivity.getAndroidContext(),
                R.drawable.asus_ic_s_time);
        mTextPaddingTop = mActivity.getResources().getDimensionPixelSize(
                R.dimen.albumset_text_padding_top);
        mFolderPaddingTop = mActivity.getResources().getDimensionPixelSize(
                R.dimen.albumset_folder_padding_top);
        mWaitLoadingTexture = new ColorTexture(PLACEHOLDER_COLOR);
        mWaitLoadingTexture.setSize(1, 1);
        mStampWaitLoadingTexture = new ColorTexture(PLACEHOLDER_COLOR);
        mStampWaitLoadingTexture.setSize(4, 3);

        // handleMessage runs on the GL root's thread and hands each BitmapDisplayItem back to its
        // EPhotoDisplayItem. The assert holds because onFutureDone is the only sender, and it
        // always uses MSG_LOAD_BITMAP_DONE.
        mHandler = new SynchronizedHandler(activity.getGLRoot()) {
            @Override
            public void handleMessage(Message message) {
                Utils.assertTrue(message.what == MSG_LOAD_BITMAP_DONE);
                BitmapDisplayItem item = (BitmapDisplayItem) message.obj;
                item.item.onLoadBitmapDone(item.bitmap, item.isCancelled);
            }
        };
        mThreadPool = activity.getThreadPool();
    }

    public void setSelectionDrawer(SelectionDrawer selector) {
        mSelectionDrawer = selector;
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    /**
     * Valid only for active slots. The ring maps slot to position by modulo, e.g. with cacheSize
     * 32, slot 40 is read from mData[8].
     */
    public AlbumSetItem get(int slotIndex) {
        Utils.assertTrue(isActiveSlot(slotIndex),
                "invalid slot: %s outsides (%s, %s)", slotIndex, mActiveStart,
                mActiveEnd);
        return mData[slotIndex % mData.length];
    }

    public int size() {
        return mSize;
    }

    public boolean isActiveSlot(int slotIndex) {
        return slotIndex >= mActiveStart && slotIndex < mActiveEnd;
    }

    /**
     * Moves the content window. Both windows share ring positions modulo the capacity, so the
     * slots that leave are freed before the new ones are prepared: a leaving slot 10 and an
     * entering slot 42 both use mData[10] when the capacity is 32, and freeing it afterwards would
     * null out the new item. mSource.setActiveWindow is called between the two steps so that
     * prepareSlotContent reads model data for the new range.
     */
    private void setContentWindow(int contentStart, int contentEnd) {
        if (contentStart == mContentStart && contentEnd == mContentEnd)
            return;

        // The windows do not overlap, so everything old is freed and everything new is built.
        if (contentStart >= mContentEnd || mContentStart >= contentEnd) {
            for (int i = mContentStart, n = mContentEnd; i < n; ++i) {
                freeSlotContent(i);
            }
            mSource.setActiveWindow(contentStart, contentEnd);
            for (int i = contentStart; i < contentEnd; ++i) {
                prepareSlotContent(i);
            }
        } else {
            // The windows overlap: only the ends are touched. Moving from [10,42) to [20,52) frees
            // 10..19, prepares 42..51 and leaves 20..41 as they are.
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

        mContentStart = contentStart;
        mContentEnd = contentEnd;
    }

    /**
     * Precondition checked by the assert: start <= end, the active range fits in the ring, and end
     * <= size. The content window is the ring length centred on the active range and clamped to
     * the data. Example with capacity 32 and size 100: active [40,50) gives 45-16=29, clamped to
     * [0,68], so content is [29,61); active [90,100) gives 79, clamped to 68, so content is
     * [68,100); with size 20, content is [0,20).
     */
    public void setActiveWindow(int start, int end) {
        Utils.assertTrue(start <= end && end - start <= mData.length
                && end <= mSize, "start = %s, end = %s, length = %s, size = %s",
                start, end, mData.length, mSize);

        AlbumSetItem[] data = mData;
        mActiveStart = start;
        mActiveEnd = end;

        int contentStart = Utils.clamp((start + end) / 2 - data.length / 2, 0,
                Math.max(0, mSize - data.length));
        int contentEnd = Math.min(contentStart + data.length, mSize);
        setContentWindow(contentStart, contentEnd);
        if (mIsActive)
            updateAllImageRequests();
    }

    /**
     * Walks outward from the active window, one slot after and then one slot before, nearest
     * first. For content [29,61) and active [40,50) the range is 11 and the order is 50, 39, 51,
     * 38, and so on. Indices past the shorter side are dropped by the bounds check in
     * requestImagesInSlot.
     */
    private void requestNonactiveImages() {
        int range = Math.max(
                mContentEnd - mActiveEnd,
                mActiveStart - mContentStart);
        for (int i = 0; i < range; ++i) {
            requestImagesInSlot(mActiveEnd + i);
            requestImagesInSlot(mActiveStart - 1 - i);
        }
    }

    /**
     * Same outward walk as requestNonactiveImages, cancelling instead; updateAllImageRequests
     * calls it while active loads are pending so that they are not competing with neighbours.
     */
    private void cancelNonactiveImages() {
        int range = Math.max(
                mContentEnd - mActiveEnd,
                mActiveStart - mContentStart);
        for (int i = 0; i < range; ++i) {
            cancelImagesInSlot(mActiveEnd + i);
            cancelImagesInSlot(mActiveStart - 1 - i);
        }
    }

    private void requestImagesInSlot(int slotIndex) {
        // Needed because the outward walks reach past the content window on the shorter side;
        // those slots have no item.
        if (slotIndex < mContentStart || slotIndex >= mContentEnd)
            return;
        AlbumSetItem items = mData[slotIndex % mData.length];
        for (DisplayItem item : items.covers) {
            ((EPhotoDisplayItem) item).requestImage();
        }
    }

    private void cancelImagesInSlot(int slotIndex) {
        if (slotIndex < mContentStart || slotIndex >= mContentEnd)
            return;
        AlbumSetItem items = mData[slotIndex % mData.length];
        for (DisplayItem item : items.covers) {
            ((EPhotoDisplayItem) item).cancelImageRequest();
        }
    }

    /**
     * Clears the ring entry before recycling its covers. A slot that was never prepared (null
     * entry) is skipped.
     */
    private void freeSlotContent(int slotIndex) {
        AlbumSetItem[] data = mData;
        int index = slotIndex % data.length;
        AlbumSetItem original = data[index];
        if (original != null) {
            data[index] = null;
            for (DisplayItem item : original.covers) {
                ((EPhotoDisplayItem) item).recycle();
            }
        }
    }

    /**
     * A null set yields -1 as its data version.
     */
    private long getMediaSetDataVersion(MediaSet set) {
        return (set == null) ? -1L : set
                .getDataVersion();
    }

    /**
     * Builds a fresh slot item and stores it in the ring. For a set with a non-web path, the stamp
     * manager may name a cover image id; if that id is not -1 and resolves to a local image item,
     * every cover display item shows that one item, otherwise the model's cover items are used.
     * itemPath ends up as the path of the last cover placed, and changeCover uses it to decide
     * whether hover swaps are allowed.
     */
    protected void prepareSlotContent(int slotIndex) {

        MediaSet set = mSource.getMediaSet(slotIndex);
        MyAlbumSetItem item = new MyAlbumSetItem();
        MediaItem[] coverItems = mSource.getCoverItems(slotIndex);
        item.covers = new EPhotoDisplayItem[coverItems.length];
        item.sourceType = identifySourceType(set);
        item.cacheFlag = identifyCacheFlag(set);
        item.cacheStatus = identifyCacheStatus(set);
        item.setPath = (set == null) ? null : set.getPath();

        if (null != item.setPath && !MediaSetUtils.isWebSource(item.setPath)) {

            // The cover id is built into a "/local/image/item/<id>" path and resolved through the
            // DataManager; -1 skips the lookup.
            long IMAGE_ID = mEPhotoActivity.getEPhotoApplication()
                    .getEPhotoStampManager()
                    .getCoverImageID(item.setPath);

            String PREFIX_PATH = "/local/image/item/" + IMAGE_ID;
            DataManager dataManager = mActivity.getDataManager();
            MediaItem mediaItem = null;
            if (IMAGE_ID != -1L)
                mediaItem = (MediaItem) dataManager.getMediaObject(Path.fromString(PREFIX_PATH));
            if (mediaItem != null) {
                for (int i = 0; i < coverItems.length; ++i) {
                    item.covers[i] = new EPhotoDisplayItem(
                            slotIndex, i, mediaItem);
                    item.itemPath = mediaItem.getPath();
                }
            } else {
                for (int i = 0; i < coverItems.length; ++i) {
                    item.covers[i] = new EPhotoDisplayItem(
                            slotIndex, i, coverItems[i]);
                    item.itemPath = coverItems[i].getPath();
                }
            }
        } else {
            for (int i = 0; i < coverItems.length; ++i) {
                item.covers[i] = new EPhotoDisplayItem(
                        slotIndex, i, coverItems[i]);
                item.itemPath = coverItems[i].getPath();
            }
        }

        // A slot with no covers still gets one display item: stamp albums and PicasaAlbum get the
        // resID 0 form, which becomes a plain colour texture, while other sets with a path get the
        // default cover drawable. itemPath is cleared in these cases, so changeCover does nothing
        // on them. A null set with no covers keeps an empty cover array.
        if (item.covers.length == 0
                && StampAlbum.class.isInstance(set)) {
            item.covers = new EPhotoDisplayItem[1];
            item.covers[0] = new EPhotoDisplayItem(
                    slotIndex, 0);
            item.itemPath = null;
        } else if (item.covers.length == 0
                && PicasaAlbum.class.isInstance(set)) {
            item.covers = new EPhotoDisplayItem[1];
            item.covers[0] = new EPhotoDisplayItem(
                    slotIndex, 0);
            item.itemPath = null;
        } else if (item.covers.length == 0 && item.setPath != null) {
            item.covers = new EPhotoDisplayItem[1];
            item.covers[0] = new EPhotoDisplayItem(
                    slotIndex, R.drawable.burst_default_cover);
            item.itemPath = null;
        }

        // The label item is created empty; its textures are built on its first render, when the
        // box width differs from mLastWidth, or through updateSlotContent.
        item.labelItem = new LabelDisplayItem(slotIndex);
        item.setDataVersion = getMediaSetDataVersion(set);
        mData[slotIndex % mData.length] = item;
    }

    /**
     * Hover variant of prepareSlotContent. Instead of the stamp-manager cover, it fetches items
     * [0, coverindex+1) from the set and shows the one at coverindex in every cover display item.
     * The number of display items still follows the model's cover count.
     */
    protected void prepareSlotContent(int slotIndex, int coverindex) {

        MediaSet set = mSource.getMediaSet(slotIndex);
        MyAlbumSetItem item = new MyAlbumSetItem();
        MediaItem[] coverItems = mSource.getCoverItems(slotIndex);
        item.covers = new EPhotoDisplayItem[coverItems.length];
        item.sourceType = identifySourceType(set);
        item.cacheFlag = identifyCacheFlag(set);
        item.cacheStatus = identifyCacheStatus(set);
        item.setPath = (set == null) ? null : set.getPath();

        MediaItem mediaItem = mSource
                .getMediaSet(slotIndex).
                getMediaItem(0,
                        coverindex + 1).get(coverindex);
        if (mediaItem != null) {
            for (int i = 0; i < coverItems.length; ++i) {
                item.covers[i] = new EPhotoDisplayItem(
                        slotIndex, i, mediaItem);
                item.itemPath = mediaItem.getPath();
            }
        } else {
            for (int i = 0; i < coverItems.length; ++i) {
                item.covers[i] = new EPhotoDisplayItem(
                        slotIndex, i, coverItems[i]);
                item.itemPath = coverItems[i].getPath();
            }
        }

        if (item.covers.length == 0
                && StampAlbum.class.isInstance(set)) {
            item.covers = new EPhotoDisplayItem[1];
            item.covers[0] = new EPhotoDisplayItem(
                    slotIndex, 0);
            item.itemPath = null;
        } else if (item.covers.length == 0
                && PicasaAlbum.class.isInstance(set)) {
            item.covers = new EPhotoDisplayItem[1];
            item.covers[0] = new EPhotoDisplayItem(
                    slotIndex, 0);
            item.itemPath = null;
        } else if (item.covers.length == 0 && item.setPath != null) {
            item.covers = new EPhotoDisplayItem[1];
            item.covers[0] = new EPhotoDisplayItem(
                    slotIndex, R.drawable.burst_default_cover);
            item.itemPath = null;
        }

        item.labelItem = new LabelDisplayItem(slotIndex);
        item.setDataVersion = getMediaSetDataVersion(set);
        mData[slotIndex % mData.length] = item;
    }

    /**
     * Swaps the cover of a hovered slot. percentageX is turned into an item index by
     * getChangeCoverIndex, and slots whose set is a StampAlbum are skipped.
     */
    public void changeCover(int slotIndex, int percentageX) {
        if (slotIndex == INVALID)
            return;

        boolean hasNoPhoto = mSource.getMediaSet(slotIndex)
                instanceof StampAlbum;
        if (hasNoPhoto)
            return;

        int coverIndex = getChangeCoverIndex(slotIndex, percentageX);
        if (mCoverIndex == coverIndex)
            return;

        mCoverIndex = coverIndex;
        // Only slots whose ring entry shows a real media item (non-null itemPath) are swapped. A
        // swap within 70 ms of the last one, at a ring position fewer than 3 away, is dropped.
        if (coverIndex != INVALID) {
            int pos = slotIndex % mData.length;
            if (mData[pos] != null && mData[pos].itemPath != null) {
                // throttle cover changes while hovering over nearby slots
                if (lastTime != 0
                        && System.currentTimeMillis() - lastTime < 70
                        && Math.abs(lastPos - pos) < 3)
                    return;
                lastPos = pos;
                lastTime = System.currentTimeMillis();
                // Rebuilds the slot with the chosen cover, then re-issues requests so that the new
                // display items start loading.
                updateSlotContentForHover(slotIndex, coverIndex);
                updateAllImageRequests();
            }
        }
    }

    /**
     * Maps a percentage to an item index over at most 10 items. With 25 items and percentageX 37,
     * the count is capped at 10, giving 370/100 = 3; with 5 items the result is 185/100 = 1. A
     * null set or a set with no items returns INVALID.
     */
    private int getChangeCoverIndex(int slotIndex, int percentageX) {
        final int MaxDispalyItems = 10;

        int coverIndex = INVALID;
        MediaSet currentSet = mSource.getMediaSet(slotIndex);
        if (currentSet != null) {
            // Reloaded first so that the item count reflects the current data.
            currentSet.reload();
            if (currentSet.getTotalMediaItemCount() != 0) {
                int totalItemsCount = currentSet.getTotalMediaItemCount();
                int itemsCount = (totalItemsCount > MaxDispalyItems) ? MaxDispalyItems
                        : totalItemsCount;
                coverIndex = percentageX * itemsCount / 100;
            }
        }
        return coverIndex;
    }

    /**
     * Returns 0 for a null set, and otherwise the set's getMediaItemCount.
     */
    public int getPhotoCount(int slotIndex) {
        MediaSet set = mSource.getMediaSet(slotIndex);
        return set != null ? set.getMediaItemCount() : 0;
    }

    /**
     * Prepares the bitmap that AnimationController shows for a slot, or passes null when the slot
     * has no cover items. The thumbnail is requested on the thread pool, but the caller blocks on
     * get().
     */
    public void setAnimationCover(int slotIndex) {
        Bitmap tempBitmap;
        int rotation;

        MediaSet set = mSource.getMediaSet(slotIndex);
        MediaItem[] coverItems = mSource.getCoverItems(slotIndex);

        if (coverItems.length == 0) {
            AnimationController.setCoverImage(null);
            return;
        }
        // The stamp-manager cover is used only when its id is not -1 and the set can find that
        // item; otherwise the first model cover item is used.
        if (set.getPath() == null) {
            rotation = coverItems[0].getRotation();
            Future<Bitmap> mFuture = mThreadPool.submit(coverItems[0]
                    .requestImage(MediaItem.TYPE_MICROTHUMBNAIL));
            tempBitmap = mFuture.get();
        } else {
            long IMAGE_ID = mEPhotoActivity
                    .getEPhotoApplication()
                    .getEPhotoStampManager()
                    .getCoverImageID(set.getPath());

            String PREFIX_PATH = "/local/image/item/" + IMAGE_ID;

            if (IMAGE_ID == -1L
                    || set.getIndexOfItem(Path.fromString(PREFIX_PATH), 0) == INVALID) {
                rotation = coverItems[0].getRotation();
                Future<Bitmap> mFuture = mThreadPool
                        .submit(coverItems[0]
                                .requestImage(MediaItem.TYPE_MICROTHUMBNAIL));
                tempBitmap = mFuture.get();
            } else {
                rotation = set.
                        getMediaItem(set.getIndexOfItem(
                                Path.fromString(PREFIX_PATH),
                                0), coverItems.length).get(0)
                        .getRotation();
                Future<Bitmap> mFuture = mThreadPool
                        .submit(set
                                .getMediaItem(
                                        set.getIndexOfItem(
                                                Path.fromString(PREFIX_PATH), 0),
                                        coverItems.length).get(0)
                                .requestImage(MediaItem.TYPE_MICROTHUMBNAIL));
                tempBitmap = mFuture.get();
            }
        }

        // The decoded thumbnail is unrotated, so it is rotated by the item's rotation before being
        // handed over.
        if (rotation != 0) {
            Matrix mtx = new Matrix();
            mtx.postRotate(rotation);
            // Rotating Bitmap
            tempBitmap = Bitmap.createBitmap(tempBitmap, 0, 0,
                    tempBitmap.getWidth(), tempBitmap.getHeight(), mtx, false);
        }

        AnimationController.setCoverImage(tempBitmap);
    }

    /**
     * Returns true when the slot must be rebuilt: it has no cached item, the cover count differs,
     * TimeClusterOffset reports a recent album, or a cover's data version differs from the model
     * item at the same index. Only when all of these checks pass does it return false.
     */
    protected boolean isCoverItemsChanged(int slotIndex) {
        boolean result = true;
        AlbumSetItem original = mData[slotIndex % mData.length];
        if (original != null) {
            MediaItem[] coverItems = mSource.getCoverItems(slotIndex);
            if ((original.covers.length == coverItems.length)
                    && !TimeClusterOffset.isExistRecentAlbum()) {
                result = false;
                for (int i = 0, n = coverItems.length; i < n; ++i) {
                    EPhotoDisplayItem displayItem = (EPhotoDisplayItem) original.covers[i];
                    if (displayItem.mDataVersion != coverItems[i]
                            .getDataVersion()) {
                        result = true;
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Applies one model change to a slot. When the covers are unchanged, the source and cache
     * fields and the label are refreshed in place and the view is invalidated.
     */
    private void updateSlotContent(int slotIndex) {
        MyAlbumSetItem[] data = mData;
        int pos = slotIndex % data.length;
        MyAlbumSetItem original = data[pos];

        if (!isCoverItemsChanged(slotIndex)) {
            MediaSet set = mSource.getMediaSet(slotIndex);
            original.sourceType = identifySourceType(set);
            original.cacheFlag = identifyCacheFlag(set);
            original.cacheStatus = identifyCacheStatus(set);
            original.setPath = (set == null) ? null : set.getPath();
            ((LabelDisplayItem) original.labelItem).updateContent();

            if (mListener != null)
                mListener.onContentInvalidated();
            // non-stamp albums with a numeric suffix are only rebuilt for the camera bucket
            if (!StampAlbum.class.isInstance(set)) {
                String suffix = null;
                if (null != set) {
                    try {
                        suffix = set.getPath().getSuffix();
                        if (Integer.parseInt(suffix) != MediaSetUtils.CAMERA_BUCKET_ID) {
                            return;
                        }
                    } catch (NumberFormatException e) {
                        Log.d(TAG, "e:" + e.toString() + ", suffix:" + suffix);
                    }
                }
            }
        }

        // Full rebuild: the new item replaces the ring entry, the listener receives the old and
        // new items only for active slots, and the old covers are recycled only after that, so the
        // view can swap them first. original may be null when the slot had no item.
        prepareSlotContent(slotIndex);

        AlbumSetItem update = data[pos];
        if (mListener != null && isActiveSlot(slotIndex)) {
            mListener.onWindowContentChanged(slotIndex, original, update);
        }

        if (original != null) {
            for (DisplayItem item : original.covers) {
                ((EPhotoDisplayItem) item).recycle();
            }
        }
    }

    /**
     * Hover counterpart of updateSlotContent. It always rebuilds, with the chosen cover index, and
     * notifies through onWindowContentChangedForHover.
     */
    private void updateSlotContentForHover(int slotIndex, int coverIndex) {

        MyAlbumSetItem[] data = mData;
        int pos = slotIndex % data.length;
        MyAlbumSetItem original = data[pos];
        prepareSlotContent(slotIndex, coverIndex);
        AlbumSetItem update = mData[pos];

        if (mListener != null && isActiveSlot(slotIndex)) {
            mListener.onWindowContentChangedForHover(slotIndex, original,
                    update);
        }

        // recycle the replaced covers
        if (original != null) {
            for (DisplayItem item : original.covers) {
                ((EPhotoDisplayItem) item).recycle();
            }
        }
    }

    /**
     * Changes outside the content window are logged and dropped, because those slots have no ring
     * entry.
     */
    private void notifySlotChanged(int slotIndex) {
        if (slotIndex < mContentStart || slotIndex >= mContentEnd) {
            Log.w(TAG, String.format(
                    "invalid update: %s is outside (%s, %s)",
                    slotIndex, mContentStart, mContentEnd));
            return;
        }

        updateSlotContent(slotIndex);
        boolean isActiveSlot = isActiveSlot(slotIndex);
        // The rebuilt slot loads at once when it is active, or when no active loads are pending.
        // Only loads for active slots are counted, which matches onBitmapAvailable decrementing
        // only for active slots.
        if (mActiveRequestCount == 0 || isActiveSlot) {
            for (DisplayItem item : mData[slotIndex % mData.length].covers) {
                EPhotoDisplayItem displayItem = (EPhotoDisplayItem) item;
                displayItem.requestImage();
                if (isActiveSlot && displayItem.isRequestInProgress()) {
                    mActiveRequestCount++;
                }
            }
        }
    }

    /**
     * Recounts active-slot loads from scratch. This relies on every active slot having a prepared
     * ring entry, which setContentWindow ensures, because the active window lies inside the
     * content window. If nothing is pending the neighbours load now; otherwise their loads are
     * cancelled until onBitmapAvailable brings the count to zero.
     */
    private void updateAllImageRequests() {
        mActiveRequestCount = 0;
        for (int i = mActiveStart, n = mActiveEnd; i < n; ++i) {
            for (DisplayItem item : mData[i % mData.length].covers) {
                EPhotoDisplayItem displayItem = (EPhotoDisplayItem) item;
                displayItem.requestImage();
                if (displayItem.isRequestInProgress()) {
                    mActiveRequestCount++;
                }
            }
        }
        if (mActiveRequestCount == 0) {
            requestNonactiveImages();
        } else {
            cancelNonactiveImages();
        }
    }

    /**
     * Maps a set to the integer source code that GridDrawer receives. Stamp type codes 0, 1 and 2
     * have their own results, and other stamp types fall through to the path checks. A
     * camera-source path is checked before the prefix, and a null set or an unmatched prefix gives
     * 0.
     */
    private static int identifySourceType(MediaSet set) {
        if (set instanceof StampAlbum) {
            switch (((StampAlbum) set).getStampType()) {
                case 0:
                    return 5;
                case 1:
                    return 9;
                case 2:
                    return 8;
                default:
                    break;
            }
        }
        if (set == null)
            return 0;
        Path path = set.getPath();
        if (MediaSetUtils.isCameraSource(path))
            return 4;
        String prefix = path.getPrefix();
        if (prefix.equals("picasa"))
            return 2;
        else if (prefix.equals("asus"))
            return 10;
        else if (prefix.equals("dropbox"))
            return 11;
        else if (prefix.equals("facebook") || prefix.equals("friends"))
            return 12;
        else if (prefix.equals("skydrive"))
            return 13;
        else if (prefix.equals("local") || prefix.equals("merge"))
            return 1;
        else if (prefix.equals("mtp"))
            return 3;

        return 0;
    }

    /**
     * The cache flag is read only when bit 0x100 of getSupportedOperations is set; otherwise, or
     * for a null set, it is 0.
     */
    private static int identifyCacheFlag(MediaSet set) {
        if (set == null
                || (set
                        .getSupportedOperations() & 0x100) == 0)
            return 0;
        return set.getCacheFlag();
    }

    /**
     * Same 0x100 gate as identifyCacheFlag, applied to the cache status.
     */
    private static int identifyCacheStatus(MediaSet set) {
        if (set == null
                || (set
                        .getSupportedOperations() & 0x100) == 0)
            return 0;
        return set.getCacheStatus();
    }

    /**
     * Size changes are applied only while active and only when they differ; the listener then
     * receives the new size.
     */
    @Override
    public void onSizeChanged(int size) {
        if (mIsActive && mSize != size) {
            mSize = size;
            if (mListener != null)
                mListener.onSizeChanged(mSize);
        }
    }

    /**
     * While paused, slot changes are ignored; resume() rebuilds the whole content window anyway.
     */
    @Override
    public void onWindowContentChanged(int index) {
        if (mIsActive) {
            notifySlotChanged(index);
        }
    }

    /**
     * One cover image of one slot. It starts with a placeholder, loads a micro thumbnail on the
     * thread pool, crops it there, returns it through mHandler, and draws through GridDrawer.
     */
    protected class EPhotoDisplayItem extends
            AbstractDisplayItem implements FutureListener<Bitmap> {
        private final int mSlotIndex;
        private final int mCoverIndex;
        private Texture mContent;
        private boolean mWaitLoadingDisplayed;
        private final int mMediaType;
        protected final long mDataVersion;
        private final boolean mIsPanorama;
        private boolean mIsStampEmptyDisplayItem;
        private boolean mStamp;

        private Future<Bitmap> mFuture;

        /**
         * The placeholder is chosen from the cluster type at construction: 4 selects the 4x3 stamp
         * placeholder. mStamp also changes getIdentity.
         */
        public EPhotoDisplayItem(int slotIndex,
                int coverIndex, MediaItem item) {
            super(item);
            mSlotIndex = slotIndex;
            mCoverIndex = coverIndex;
            mMediaType = item.getMediaType();
            mDataVersion = item.getDataVersion();
            mIsPanorama = EPhotoUtils.isPanorama(item);
            mIsStampEmptyDisplayItem = false;
            mStamp = (getClusterType() == 4);
            if (mStamp)
                updateContent(mStampWaitLoadingTexture);
            else
                updateContent(mWaitLoadingTexture);
        }

        /**
         * Media-less placeholder for slots with no covers. The default cover drawable id gives
         * that resource; any other id, such as the 0 passed in this file, gives a flat gray colour
         * texture. mIsStampEmptyDisplayItem makes requestImage a no-op, so nothing is loaded for
         * the null media item.
         */
        public EPhotoDisplayItem(int slotIndex, int resID) {
            super(null);
            mSlotIndex = slotIndex;
            mCoverIndex = 0;
            mMediaType = MediaItem.MEDIA_TYPE_UNKNOWN;
            mDataVersion = -1L;
            mIsPanorama = EPhotoUtils.isPanorama(null);
            mIsStampEmptyDisplayItem = true;
            mStamp = true;

            if (resID == R.drawable.burst_default_cover) {

                updateContent(
                        new ResourceTexture(mActivity,
                                resID));

            } else {
                updateContent(
                        new ColorTexture(
                                Color.parseColor("#b2b1b1")));
            }

        }

        /**
         * Returns the path of the set in the slot's current ring entry, not the media item's path.
         */
        @Override
        public Path getPath() {
            return mData[mSlotIndex
                    % mData.length].setPath;
        }

        /**
         * For an active slot, the arrival of a result lowers the pending count, and the neighbours
         * start loading when it reaches zero. A null bitmap keeps the placeholder.
         */
        @Override
        protected void onBitmapAvailable(Bitmap bitmap) {
            if (isActiveSlot(mSlotIndex)
                    && (--mActiveRequestCount == 0)) {
                requestNonactiveImages();
            }
            if (bitmap != null) {
                // A bitmap flagged as damaged is replaced by the damaged-image nine-patch, except
                // for MEDIA_TYPE_VIDEO.
                if (mShowCrashString && mMediaType != MediaItem.MEDIA_TYPE_VIDEO) {
                    // if the bitmap has damaged image, we set a standard
                    // placeholder image
                    NinePatchTexture texture = new NinePatchTexture(
                            mActivity.getAndroidContext(),
                            R.drawable.asus_damaged_image);
                    updateContent(texture);
                } else {
                    BitmapTexture texture = new BitmapTexture(
                            bitmap, false);
                    texture.setThrottled(true);
                    // The fade is used only if render has already drawn the 1x1 placeholder;
                    // otherwise the texture is set directly and marked non-opaque.
                    if (mWaitLoadingDisplayed) {
                        updateContent(new FadeInTexture(
                                PLACEHOLDER_COLOR,
                                texture));
                    } else {
                        texture.setOpaque(false);
                        updateContent(texture);
                    }
                }

                // Asks the view to redraw now that the texture changed.
                if (mListener != null)
                    mListener.onContentInvalidated();
            }
        }

        private void updateContent(Texture content) {
            mContent = content;
        }

        @Override
        public int render(GLCanvas canvas, int pass) {
            int albumcluster_photos_margin = mActivity
                    .getResources()
                    .getDimensionPixelSize(
                            R.dimen.album_cluster_label_background_height);

            // Computes an aspect-fit size of the content inside the box; w and h are not passed on
            // below.
            int width = mContent.getWidth();
            int height = mContent.getHeight();
            float scalex = ((float) mBoxWidth) / width;
            float scaley = ((float) mBoxHeight) / height;
            float scale = Math.min(scalex, scaley);
            int w = (int) Math.floor(width * scale);
            int h = (int) Math.floor(height * scale);

            int sourceType = 0;
            int cacheFlag = 0;
            int cacheStatus = 0;
            MyAlbumSetItem set = mData[mSlotIndex
                    % mData.length];
            Path setPath = null;
            // A slot that has been freed draws nothing.
            if (set == null)
                return 0;

            setPath = set.setPath;
            // Only the first cover of a slot carries the source and cache badges; the other covers
            // pass zeros.
            if (mCoverIndex == 0) {
                sourceType = set.sourceType;
                cacheFlag = set.cacheFlag;
                cacheStatus = set.cacheStatus;
            }

            // The set's total item count is passed to the drawer for the slot.
            int photoNumber = mSource.getMediaSet(
                    mSlotIndex)
                    .getTotalMediaItemCount();

            int clusterType = getClusterType();
            // Content mode 4 overrides the cluster type with 5 for drawing.
            if (mActivity.getEPhotoActionBar()
                    .getContentMode() == 4) {
                clusterType = 5;
            }
            if (mShowCrashString && mMediaType == MediaItem.MEDIA_TYPE_VIDEO) {
                ((GridDrawer) mSelectionDrawer).setInvalidVedio();
            }
            // For 90 and 270 degree rotations the box width and height are swapped before drawing,
            // so that the rotated content fills the box.
            if (getRotation() == 90 || getRotation() == 270) {
                ((GridDrawer) mSelectionDrawer).draw(canvas,
                        mContent,
                        mBoxHeight, mBoxWidth,
                        (getRotation()),
                        setPath,
                        sourceType, mMediaType, mIsPanorama,
                        albumcluster_photos_margin,
                        cacheFlag == 2,
                        cacheFlag == 2
                                && cacheStatus != 3,
                        clusterType, mSlotIndex,
                        photoNumber);
            } else {
                ((GridDrawer) mSelectionDrawer).draw(canvas,
                        mContent,
                        mBoxWidth, mBoxHeight,
                        (getRotation()),
                        setPath,
                        sourceType, mMediaType, mIsPanorama,
                        albumcluster_photos_margin,
                        cacheFlag == 2,
                        cacheFlag == 2
                                && cacheStatus != 3,
                        clusterType, mSlotIndex,
                        photoNumber);
            }

            // Records that the placeholder reached the screen; onBitmapAvailable then fades the
            // real bitmap in.
            if (mContent == mWaitLoadingTexture)
                mWaitLoadingDisplayed = true;

            // Returns 2 while a FadeInTexture is still animating and 0 otherwise.
            return (mContent instanceof FadeInTexture &&
                    ((FadeInTexture) mContent)
                            .isAnimating()) ? 2
                    : 0;
        }

        @Override
        public void startLoadBitmap() {
            // Passes this item as the listener, so onFutureDone runs on a pool thread when the
            // load finishes.
            mFuture = mThreadPool.submit(mMediaItem
                    .requestImage(MediaItem.TYPE_MICROTHUMBNAIL), this);
        }

        @Override
        public void cancelLoadBitmap() {
            mFuture.cancel();
        }

        /**
         * Runs on the pool thread. It crops the thumbnail to the album-cluster photo size, with
         * width and height swapped for 90 and 270 degree rotations so that the crop matches once
         * the image is rotated at draw time. A null bitmap and the cancelled state are still
         * forwarded, so the item always hears back on the GL thread.
         */
        @Override
        public void onFutureDone(Future<Bitmap> future) {
            Bitmap bitmap = future
                    .get();
            if (bitmap != null) {

                int AlbumPhotoWidth = mActivity.getResources()
                        .getDimensionPixelSize(
                                R.dimen.album_cluster_photos_width);

                int AlbumPhotoHeight = mActivity.getResources()
                        .getDimensionPixelSize(
                                R.dimen.album_cluster_photos_height);

                android.graphics.Rect expectedRect = null;
                Matrix matrix = new Matrix();
                if (AlbumPhotoWidth > 0 && (getRotation() == 0 || getRotation() == 180)) {
                    expectedRect = new android.graphics.Rect(0, 0, AlbumPhotoWidth,
                            AlbumPhotoHeight);
                } else if (AlbumPhotoWidth > 0 && (getRotation() == 90 || getRotation() == 270)) {
                    expectedRect = new android.graphics.Rect(0, 0, AlbumPhotoHeight,
                            AlbumPhotoWidth);
                }

                if (mFaceDetect) {
                    Point faceInfo = FaceUtils.getFaceInfo(
                            mActivity.getEPhotoApplication(),
                            mMediaItem.getPath(),
                            bitmap);
                    // A face point with x or y equal to 0 counts as no face, and a plain crop is
                    // used.
                    if (faceInfo.x == 0 || faceInfo.y == 0) {
                        bitmap = BitmapUtils.cropBitmap(expectedRect, bitmap, matrix);
                    } else {
                        bitmap = BitmapUtils.cropBitmapWithFace(expectedRect, bitmap, matrix, faceInfo.x,
                                faceInfo.y);
                    }
                } else {
                    bitmap = BitmapUtils.cropBitmap(expectedRect, bitmap, matrix);
                }

            }

            // Hands the result to mHandler instead of touching textures here, because this code
            // runs off the GL thread.
            Message message = mHandler.obtainMessage(MSG_LOAD_BITMAP_DONE,
                    new BitmapDisplayItem(this, bitmap, future.isCancelled()));

            mHandler.sendMessage(message);
        }

        /**
         * Runs on the GL thread from mHandler. The future is cleared before updateImage takes the
         * result.
         */
        private void onLoadBitmapDone(Bitmap bitmap, boolean isCancelled) {
            mFuture = null;
            updateImage(bitmap, isCancelled);
        }

        @Override
        public String toString() {
            return String.format(
                    "EPhotoDisplayItem(%s, %s)", mSlotIndex, mCoverIndex);
        }

        /**
         * Placeholders built by the media-less constructor have no item to load, so requests are
         * skipped for them.
         */
        @Override
        public void requestImage() {
            if (!mIsStampEmptyDisplayItem) // no requesting currently
                super.requestImage();
        }

        /**
         * Stamp covers and placeholders use object identity, so each instance counts as distinct;
         * other covers keep the base identity.
         */
        @Override
        public long getIdentity() {
            return !mStamp ? super.getIdentity()
                    : System.identityHashCode(this);
        }
    }

    /**
     * Read from the action bar on each call, so a change of cluster mode affects items built or
     * drawn afterwards.
     */
    private int getClusterType() {
        return mActivity.getEPhotoActionBar()
                .getClusterTypeAction();
    }

    /**
     * Carries a load result and its cancelled state from the pool thread to mHandler.
     */
    private class BitmapDisplayItem {
        public EPhotoDisplayItem item;
        public Bitmap bitmap;
        public boolean isCancelled;

        public BitmapDisplayItem(EPhotoDisplayItem i, Bitmap b,
                boolean cancel) {
            item = i;
            bitmap = b;
            isCancelled = cancel;
        }
    }

    /**
     * Draws a slot's label as a translucent band with a folder icon followed by year, title and
     * count texts. Its textures are rebuilt when the title, count or box width changes.
     */
    protected class LabelDisplayItem extends DisplayItem {
        private final int mSlotIndex;
        private String mTitle;
        private String mCount;
        private StringTexture mTextureTitle;
        private StringTexture mTextureCount;
        private StringTexture mTextureYear = null;
        private StringTexture mTextureYearNext = null;
        private int mLastWidth;
        private int mNextYearSlotIndex = INVALID;

        Rect tagPaddings = TimeClusterOffset.getTimeTagPadding();

        public LabelDisplayItem(int slotIndex) {
            mSlotIndex = slotIndex;
        }

        /**
         * Returns true when the textures were rebuilt. The change check compares the set's total
         * item count, but the count text that is drawn comes from
         * TimeClusterOffset.getClusterAlbumCount.
         */
        public boolean updateContent() {
            String title = mLoadingLabel;
            String count = "";
            MediaSet set = mSource.getMediaSet(mSlotIndex);
            if (set != null) {
                title = Utils.ensureNotNull(set.getName());
                // For face albums the set name is parsed as a contact id, and the contact's
                // display name replaces the title when the query returns a row.
                if (FaceAlbum.class.isInstance(set)) {
                    Long contactID = Long.parseLong(set.getName());
                    ContentResolver cr = mActivity.getContentResolver();
                    Cursor cursor = cr.query(ContactsContract.Contacts.CONTENT_URI,
                            null, "_id = " + contactID,
                            null, null);
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        int i = cursor
                                .getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                        String FaceName = cursor.getString(i);
                        title = FaceName;
                    }
                    cursor.close();
                }

                count = "(" + set.getTotalMediaItemCount() + ")";
            }

            // Utils.equals gives true when the widths match; the next line flips it into "width
            // differs".
            boolean widthIsDiff = Utils.equals(Integer.valueOf(mBoxWidth),
                    Integer.valueOf(mLastWidth));
            widthIsDiff = !widthIsDiff;
            if (!Utils.equals(title, mTitle) || !Utils.equals(count, mCount)
                    || widthIsDiff) {
                mTitle = title;
                mCount = count;
                // Storing the width here is what lets render() skip rebuilding until the box is
                // resized.
                mLastWidth = mBoxWidth;

                LabelSpec spec = mLabelSpec;
                Resources res = mActivity.getResources();
                int color_white = 0xffffffff;
                int year = TimeClusterOffset.getClusterYear(mSlotIndex);
                String yearstring = "";
                // Year text rules: above 1970 the number is shown, the special getYearFromDate
                // value shows nothing, and anything else shows the unknown-date string.
                if (year > SYSTEM_DATE_BASE)
                    yearstring = String.valueOf(year);
                else if (year == TimeAlbumSet.getYearFromDate("__-1234"))
                    yearstring = "";
                else
                    yearstring = res.getString(R.string.unknown_date);

                mTextureYear = StringTexture.newInstance(yearstring,
                        res.getDimension(R.dimen.albumset_title_font_size),
                        color_white,
                        Float.POSITIVE_INFINITY, false);

                // Example: a cluster album count of 5 gives the text " (5)". It is drawn right
                // after the title.
                count = " (" + TimeClusterOffset.getClusterAlbumCount(mSlotIndex) + ")";

                mTextureCount = StringTexture.newInstance(
                        count, res.getDimension(R.dimen.albumset_title_font_size),
                        color_white,
                        Float.POSITIVE_INFINITY, false);

                // The title width is capped at the time tag width minus the left and right tag
                // paddings. A leading space separates it from the year text, except for the
                // special year, which has no year text.
                if (year == TimeAlbumSet.getYearFromDate("__-1234")) {
                    mTextureTitle = StringTexture.newInstance(
                            title,
                            res.getDimension(R.dimen.albumset_title_font_size),
                            color_white,
                            TimeClusterOffset.getDimension(R.dimen.time_tag_width) -
                                    tagPaddings.right
                                    - tagPaddings.left, false);
                }
                else {
                    mTextureTitle = StringTexture.newInstance(
                            " " + title,
                            res.getDimension(R.dimen.albumset_title_font_size),
                            color_white,
                            TimeClusterOffset.getDimension(R.dimen.time_tag_width) -
                                    tagPaddings.right
                                    - tagPaddings.left, false);
                }
                return true;
            }

            return false;
        }

        @Override
        public int render(GLCanvas canvas, int pass) {
            // Rebuilds the textures when the box width has changed since the last build.
            if (mBoxWidth != mLastWidth)
                updateContent();
            int width = mBoxWidth;
            int height = mBoxHeight;

            // folder_x is the left edge of the original box; the folder icon is placed
            // mFolderPaddingTop above folder_y, one title height above the box's half-height.
            int folder_x = -mOriBoxWidth / 2;
            int folder_y = mOriBoxHeight / 2 - mTextureTitle.getHeight();
            //text x offset
            int x = -mBoxWidth / 2 +
                    mTextPaddingFolder * 2;
            //text y offset
            int y = (mOriBoxHeight /
                    2) - mTextPaddingTop;

            IconDrawer.IconDimension folderDim = ((IconDrawer) mSelectionDrawer)
                    .getTimeFolderIcon(
                            x, y, width, height,
                            getRotation());

            int albumcluster_photos_width = mActivity.getResources()
                    .getDimensionPixelSize(
                            R.dimen.album_cluster_photos_width);
            // !TODO: if title is more than 2 lines, we should consider
            // re-layout
            canvas.setAlpha(0.35f);
            // The band is drawn at 35% alpha across the full box width and is 5/4 of the title
            // height tall plus the top padding, ending at the text line; alpha is restored to 1
            // before the icon and text are drawn.
            mTextBackground.draw(
                    canvas,
                    folder_x,
                    y
                            - mTextureTitle.getHeight() * 5 / 4,
                    mBoxWidth,
                    (mTextureTitle.getHeight() * 5 / 4) + mTextPaddingTop);
            canvas.setAlpha(1.f);
            mFolderIcon
                    .draw(
                            canvas,
                            folder_x
                                    + mTextPaddingFolder,
                            folder_y
                                    - mFolderPaddingTop);
            // Year, title and count are drawn on one line, each starting where the previous one
            // ends, after the folder icon width and padding.
            if (mTextureYear != null) {
                y -= mTextureTitle.getHeight();
                mTextureYear
                        .draw(
                                canvas,
                                x + folderDim.width
                                        + mTextPaddingFolder,
                                y);
                mTextureTitle
                        .draw(
                                canvas,
                                x + folderDim.width
                                        + mTextureYear.getWidth()
                                        + mTextPaddingFolder,
                                y);
                mTextureCount.draw(canvas, x + folderDim.width + mTextureYear.getWidth()
                        + mTextureTitle.getWidth() + mTextPaddingFolder, y);
            }
            return 0;
        }

        @Override
        public long getIdentity() {
            return System.identityHashCode(this);
        }
    }

    /**
     * Adds per-slot data to the view's item: source and cache codes for the badges, the set path,
     * and the path of the media item shown as cover (null for placeholders).
     */
    protected static class MyAlbumSetItem extends TimesAlbumSetView.AlbumSetItem {
        public int sourceType;
        public int cacheFlag;
        public int cacheStatus;
        public Path setPath;
        public Path itemPath;
    }

    /**
     * Frees every content slot and marks the window inactive; model callbacks are ignored until
     * resume().
     */
    public void pause() {
        mStampTextureMark.recycle();
        mStampTextureMark = null;
        mIsActive = false;
        for (int i = mContentStart, n = mContentEnd; i < n; ++i) {
            freeSlotContent(i);
        }
    }

    /**
     * Rebuilds every slot in the current content window, then reissues image requests, active
     * slots first.
     */
    public void resume() {
        if (mStampTextureMark == null)
            mStampTextureMark = new NinePatchTexture(
                    mActivity, R.drawable.asus_tag_ss);
        mIsActive = true;
        for (int i = mContentStart, n = mContentEnd; i < n; ++i) {
            prepareSlotContent(i);
        }
        updateAllImageRequests();
    }

    public MediaSet getMediaSet(int index) {
        return mSource.getMediaSet(index);
    }
}
