/*
 * Keeps album-set slot data for a people album grid: display items for each slot's covers and
 * label, built from the model for a window of slots around the visible range. The items sit in a
 * fixed-size ring buffer indexed by slot modulo its length. setActiveWindow moves that window,
 * frees slots that leave it and builds slots that enter it. Microthumbnails load on the activity's
 * thread pool, are cropped (around a detected face when one is found) and are handed back through
 * a handler on the GL root. Loads for visible slots go first, and the rest start only when those
 * finish. Model callbacks, hover cover changes and pause/resume rebuild slots in place and report
 * changes to a Listener.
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
import com.teltario.ephoto.face.FaceUtils;
import com.teltario.ephoto.util.EPhotoUtils;
import com.teltario.ephoto.util.Future;
import com.teltario.ephoto.util.FutureListener;
import com.teltario.ephoto.util.MediaSetUtils;
import com.teltario.ephoto.util.ThreadPool;
import com.teltario.ephoto.util.Log;

// SlotView's data adapter, used to prepare the content textures of the
// people album slots.
public class PeopleAlbumSetSlidingWindow implements
        PeopleAlbumSetView.ModelListener {
    private static final String TAG = "AlbumSetSlidingWindow";
    /**
     * Receives size, slot-content and redraw notifications; it may stay null, so every call site
     * checks it before use.
     */
    private Listener mListener ;
    /**
     * Model that supplies the media set and cover items for each slot index; the constructor
     * registers this window as its listener.
     */
    private final PeopleAlbumSetView.Model mSource ;
    private SelectionDrawer mSelectionDrawer ;
    /**
     * Ring buffer of slot items: slot n lives at n % mData.length, so with 32 entries slots 3, 35
     * and 67 share index 3; freed or never-built entries are null.
     */
    private final MyAlbumSetItem mData[];
    private final ThreadPool mThreadPool;
    /**
     * Total slot count from the model; after construction it changes only in onSizeChanged while
     * active, and it bounds the windows computed in setActiveWindow.
     */
    private int mSize;
    private final PeopleAlbumSetView.LabelSpec mLabelSpec;
    private final String mLoadingLabel;
    private final SynchronizedHandler mHandler;
    // mContentStart and mContentEnd specify the start and end position of
    // mData. The source supplies data as needed. Our cache size is
    // mData.length.
    private int mContentStart = 0;
    /**
     * Exclusive end; every slot in [mContentStart, mContentEnd) has a built item while active, and
     * the range never exceeds mData.length slots.
     */
    private int mContentEnd = 0;
    // The range of requested data
    private int mActiveStart = 0;
    /**
     * Exclusive end of the visible range; setActiveWindow keeps [mActiveStart, mActiveEnd) inside
     * the content window.
     */
    private int mActiveEnd = 0;
    /**
     * Count of cover loads for visible slots still in progress; onBitmapAvailable decrements it,
     * and when it reaches zero loading moves on to the off-screen slots of the content window.
     */
    private int mActiveRequestCount = 0;

    /**
     * Set by resume and cleared by pause; while false, model callbacks are dropped and
     * setActiveWindow does not request images.
     */
    private boolean mIsActive = false;
    /**
     * Sentinel -1 compared both with slot indexes in changeCover and with item indexes returned by
     * getIndexOfItem.
     */
    private static final short INVALID = -1;
    private AbstractEPhotoActivity mActivity ;
    /**
     * A single semi-transparent black pixel, stretched behind each label's text in
     * LabelDisplayItem.render.
     */
    private BitmapTexture mTextBackground ;
    private ResourceTexture mFolderIcon ;
    /**
     * Created in resume and recycled and cleared in pause, so it exists only between those calls.
     */
    private NinePatchTexture mStampTextureMark ;

    // Members to control the position of title, count, and folder icon.
    private int mTextPaddingFolder ;
    private int mTextPaddingTop ;
    private int mFolderPaddingTop ;
    private ResourceTexture mNormalFolderIcon ;
    private AbstractEPhotoActivity mEPhotoActivity ;
    /**
     * When true, onFutureDone asks for a face point and crops around it; when false it always does
     * a plain crop.
     */
    private boolean mFaceDetect = true ;

    // Throttles cover changes while hovering
    long lastTime = 0;
    /**
     * Ring position of the last accepted hover change; together with lastTime it drops rapid
     * changes among nearby slots.
     */
    int lastPos = 0;

    public PeopleAlbumSetSlidingWindow(AbstractEPhotoActivity activity ,
            PeopleAlbumSetView.LabelSpec labelSpec ,
            SelectionDrawer drawer ,
            PeopleAlbumSetView.Model source , int cacheSize) {
        // Registering first means the model may call back before the fields below are set; both
        // callbacks check mIsActive, which is still false here, so they do nothing yet.
        source.setModelListener(this);

        mActivity = activity;
        mEPhotoActivity = activity;
        mLabelSpec = labelSpec;
        // draw the background which used to draw the label
        int width = 1;
        int height = 1;
        // Alpha 0xA6 out of 0xFF makes the strip about 65% opaque black before the extra 0.35
        // alpha applied when it is drawn.
        int[] colors = { Color.argb(0xA6 , 0 , 0 , 0) };
        Bitmap bitmapBackground = Bitmap.createBitmap(colors , width , height ,
                Bitmap.Config.ARGB_8888);
        mTextBackground = new BitmapTexture(bitmapBackground);

        mNormalFolderIcon = new ResourceTexture(
                mActivity.getAndroidContext() , R.drawable.asus_ic_s_folder);
        mTextPaddingFolder = mActivity.getResources().getDimensionPixelSize(
                R.dimen.albumset_text_padding_folder);
        mTextPaddingTop = mActivity.getResources().getDimensionPixelSize(
                R.dimen.albumset_text_padding_top);
        mFolderPaddingTop = mActivity.getResources().getDimensionPixelSize(
                R.dimen.albumset_folder_padding_top);
        mLoadingLabel = "";
        mSource = source;
        mSelectionDrawer = drawer;
        // The cache size caps both the content window and the active range, which setActiveWindow
        // asserts.
        mData = new MyAlbumSetItem[cacheSize];
        mSize = source.size();
        // Shared placeholder every normal cover shows until its bitmap arrives; render checks
        // identity against it to set mWaitLoadingDisplayed.
        mWaitLoadingTexture = new ColorTexture(PLACEHOLDER_COLOR);
        mWaitLoadingTexture.setSize(1 , 1);
        // placeholder for stamp photos
        mStampWaitLoadingTexture = new ColorTexture(Color.TRANSPARENT);
        // A transparent 4-by-3 placeholder, so scaling in render sees a 4:3 shape instead of a
        // square.
        mStampWaitLoadingTexture.setSize(4 , 3);

        // Handler to deliver the loaded bitmaps on the GL thread.
        mHandler = new SynchronizedHandler(activity.getGLRoot()) {
            @Override
            public void handleMessage(Message message) {
                // Only one message type is ever posted, so any other what value breaks an
                // assertion.
                Utils.assertTrue(message.what == MSG_LOAD_BITMAP_DONE);
                BitmapDisplayItem bmpItem = (BitmapDisplayItem) message.obj;
                // Delivers the cropped bitmap, or null, to the item that asked for it, along with
                // whether its future was cancelled.
                bmpItem.item.onLoadBitmapDone(bmpItem.bitmap ,
                        bmpItem.isCancelled);
            }
        };
        // The same pool runs cover loads and the blocking load in setAnimationCover.
        mThreadPool = activity.getThreadPool();
    }

    public void setSelectionDrawer(SelectionDrawer selectionDrawer) {
        mSelectionDrawer = selectionDrawer;
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    // Returns the item of an active slot.
    public PeopleAlbumSetView.AlbumSetItem get(int slotIndex) {
        // Callers may only read visible slots; those are inside the content window, so their ring
        // entries have been built.
        Utils.assertTrue(isActiveSlot(slotIndex) ,
                "invalid slot: %s outsides (%s, %s)" , slotIndex ,
                mActiveStart , mActiveEnd);
        // Same modulo mapping as every other access to mData.
        return mData[slotIndex % mData.length];
    }

    public int size() {
        // Last size accepted while active; it is not the content-window size.
        return mSize;
    }

    public boolean isActiveSlot(int slotIndex) {
        // Half-open range: with active [40, 50), slot 50 is not active.
        return slotIndex >= mActiveStart && slotIndex < mActiveEnd;
    }

    // Sets the "content window" (the range of data we are going to keep),
    // freeing the slots that leave it and preparing the slots that enter it.
    private void setContentWindow(int contentStart , int contentEnd) {
        if (contentStart == mContentStart && mContentEnd == contentEnd)
            return;

        // With no overlap every old slot is freed and every new one built; otherwise only the two
        // edges on each side change.
        if (contentStart >= mContentEnd || mContentStart >= contentEnd) {
            // If the two ranges are not overlapped.
            for (int i = mContentStart, n = mContentEnd; i < n; ++i) {
                freeSlotContent(i);
            }

            // The model's window is moved after freeing and before preparing, so
            // prepareSlotContent reads from the new range.
            mSource.setActiveWindow(contentStart , contentEnd);

            for (int i = contentStart; i < contentEnd; ++i) {
                prepareSlotContent(i);
            }
        } else {
            // If the two ranges are overlapped.
            for (int i = mContentStart; i < contentStart; ++i) {
                freeSlotContent(i);
            }

            for (int i = contentEnd, n = mContentEnd; i < n; ++i) {
                freeSlotContent(i);
            }

            mSource.setActiveWindow(contentStart , contentEnd);

            // Builds slots added before the old start, then below slots added after the old end.
            for (int i = contentStart, n = mContentStart; i < n; ++i) {
                prepareSlotContent(i);
            }

            for (int i = mContentEnd; i < contentEnd; ++i) {
                prepareSlotContent(i);
            }
        }

        // Stored last, because the loops above read the old bounds.
        mContentStart = contentStart;
        mContentEnd = contentEnd;
    }

    // Sets the range of data for which we require the image content (displayed in the GLView).
    // The displayed data of current slots need to be responsive to user interaction. For
    // the content without current data, we'll cancel them.
    public void setActiveWindow(int start , int end) {
        // The active range must fit in the cache and within mSize; the assertion message reports
        // all four values.
        Utils.assertTrue(start <= end && end - start <= mData.length && end <= mSize ,
                "start = %s, end = %s, length = %s, size = %s" , start , end , mData.length , mSize);

        PeopleAlbumSetView.AlbumSetItem data[] = mData;
        mActiveStart = start;
        mActiveEnd = end;

        // The "active range" is provided as the arguments of this method.
        // The "content window" is a (possibly bigger) range which we want to
        // keep the data of, centered on the active range.

        // Calculate the lower bound of the "content window"
        int contentStart = (start + end) / 2 - data.length / 2;
        int maxContentStart = Math.max(0 , mSize - data.length);
        contentStart = Utils.clamp(contentStart , 0 , maxContentStart);

        // calculate the upper bound
        int contentEnd = Math.min(contentStart + data.length , mSize);

        setContentWindow(contentStart , contentEnd);
        // While paused the ranges are still recorded, so resume rebuilds and loads the right
        // slots.
        if (mIsActive) updateAllImageRequests();
    }

    /**
     * Walks outward from the visible range, alternating after and before, nearest first. With
     * content [29, 61) and active [40, 50) the range is 11, so the order is 50, 39, 51, 38, and so
     * on. Indexes past either edge are dropped by the bounds check in requestImagesInSlot.
     */
    private void requestNonactiveImages() {
        int range = Math.max(mContentEnd - mActiveEnd , mActiveStart - mContentStart );
        for (int i = 0 ; i < range ; i++) {
            requestImagesInSlot(mActiveEnd + i);
            requestImagesInSlot(mActiveStart - 1 - i);
        }
    }

    // Cancel the non-active images.
    private void cancelNonactiveImages() {
        int range = Math.max(mContentEnd - mActiveEnd , mActiveStart - mContentStart );
        for (int i = 0 ; i < range ; i++) {
            cancelImagesInSlot(mActiveEnd + i);
            cancelImagesInSlot(mActiveStart - 1 - i);
        }
    }

    private void requestImagesInSlot(int slotIndex) {
        // Also keeps negative indexes from the outward walk away from the array, where a negative
        // modulo would give a negative index.
        if (slotIndex < mContentStart || slotIndex >= mContentEnd)
            return;
        PeopleAlbumSetView.AlbumSetItem items = mData[slotIndex % mData.length];
        for (DisplayItem item : items.covers) {
            ((EPhotoDisplayItem) item).requestImage();
        }
    }

    /**
     * Cancels every cover load in one content slot; slots outside the window are ignored.
     */
    private void cancelImagesInSlot(int slotIndex) {
        if (slotIndex < mContentStart || slotIndex >= mContentEnd)
            return;
        PeopleAlbumSetView.AlbumSetItem items = mData[slotIndex % mData.length];
        for (DisplayItem item : items.covers) {
            ((EPhotoDisplayItem) item).cancelImageRequest();
        }
    }

    /**
     * Clears the ring entry before recycling its covers; a null entry means the slot was never
     * built or is already freed, so repeated frees are harmless.
     */
    private void freeSlotContent(int slotIndex) {
        PeopleAlbumSetView.AlbumSetItem[] data = mData;
        int index = slotIndex % data.length;
        PeopleAlbumSetView.AlbumSetItem original = data[index];
        if (original == null)
            return;
        data[index] = null;
        for (DisplayItem item : original.covers) {
            ((EPhotoDisplayItem) item).recycle();
        }
    }

    /**
     * Returns -1 for a missing set so a slot without a set still gets a defined version.
     */
    private long getMediaSetDataVersion(MediaSet set) {
        return set == null ? -1L : set
                .getDataVersion();
    }

    /**
     * Builds a fresh item for one slot and overwrites its ring entry without recycling the old
     * one, which is left to the caller. Cover items come from the model, unless a stored cover id
     * maps to a local item: then every cover entry shows that one item. itemPath ends up as the
     * path of the last cover built. If no covers exist, a single placeholder cover is used.
     */
    private void prepareSlotContent(int slotIndex) {
        MediaSet set = mSource.getMediaSet(slotIndex);
        MyAlbumSetItem item = new MyAlbumSetItem();

        MediaItem[] coverItems = mSource.getCoverItems(slotIndex);
        item.covers = new EPhotoDisplayItem[coverItems.length];
        item.sourceType = identifySourceType(set);
        item.cacheFlag = identifyCacheFlag(set);
        item.cacheStatus = identifyCacheStatus(set);
        item.setPath = (set == null) ? null : set.getPath();
        // Stored cover choices are looked up only for sets that have a path and are not web
        // sources.
        if (item.setPath != null && !MediaSetUtils.isWebSource(item.setPath)) {
            // use the cover image chosen for this album, if any
            long mCoverId = mEPhotoActivity.getEPhotoApplication()
                    .getEPhotoStampManager().getCoverImageID(item.setPath);
            // A cover id of -1 means none is stored; any other id is turned into a local image
            // path and looked up through the DataManager.
            String prefixPath = "/local/image/item/" + mCoverId;
            DataManager dataManager = mActivity.getDataManager();
            MediaItem miCoverItem = mCoverId != -1L ? (MediaItem) dataManager
                    .getMediaObject(Path.fromString(prefixPath)) : null;
            // If the stored cover is no longer found, it falls back to the model's cover items
            // below.
            if (miCoverItem != null) {
                for (int i = 0; i < coverItems.length; i++) {
                    item.covers[i] = new EPhotoDisplayItem(slotIndex , i ,
                            miCoverItem);
                    item.itemPath = miCoverItem.getPath();
                }
            } else {
                for (int i = 0; i < coverItems.length; i++) {
                    item.covers[i] = new EPhotoDisplayItem(slotIndex , i ,
                            coverItems[i]);
                    item.itemPath = coverItems[i].getPath();
                }
            }
        } else {
            for (int i = 0; i < coverItems.length; i++) {
                item.covers[i] = new EPhotoDisplayItem(slotIndex , i ,
                        coverItems[i]);
                item.itemPath = coverItems[i].getPath();
            }
        }

        // Empty-cover placeholders: the first two album classes get a plain color cover (resId 0
        // does not match the drawable in the constructor), any other set with a path gets the
        // default drawable, and a set without a path keeps an empty cover array.
        if (item.covers.length == 0 && StampAlbum.class.isInstance(set)) {
            item.covers = new EPhotoDisplayItem[1];
            item.covers[0] = new EPhotoDisplayItem(slotIndex , 0);
            item.itemPath = null;
        } else if (item.covers.length == 0 && PicasaAlbum.class.isInstance(set)) {
            item.covers = new EPhotoDisplayItem[1];
            item.covers[0] = new EPhotoDisplayItem(slotIndex , 0);
            item.itemPath = null;
        } else if (item.covers.length == 0 && item.setPath != null) {
            item.covers = new EPhotoDisplayItem[1];
            item.covers[0] = new EPhotoDisplayItem(slotIndex ,
                    R.drawable.burst_default_cover);
            item.itemPath = null;
        }

        // Each rebuild makes a new label item whose textures are built on first render, when
        // mBoxWidth differs from mLastWidth.
        item.labelItem = new LabelDisplayItem(slotIndex);
        item.setDataVersion = getMediaSetDataVersion(set);
        // The write goes to slotIndex % mData.length, replacing whatever slot used that position.
        mData[slotIndex % mData.length] = item;
    }

    /**
     * Hover version of prepareSlotContent: every cover entry shows the set item at coverindex,
     * taken from the set's full item list, instead of a stored cover choice; the placeholder rules
     * that follow are the same.
     */
    private void prepareSlotContent(int slotIndex , int coverindex) {
        MediaSet set = mSource.getMediaSet(slotIndex);
        MyAlbumSetItem item = new MyAlbumSetItem();

        MediaItem[] coverItems = mSource.getCoverItems(slotIndex);
        item.covers = new EPhotoDisplayItem[coverItems.length];
        item.sourceType = identifySourceType(set);
        item.cacheFlag = identifyCacheFlag(set);
        item.cacheStatus = identifyCacheStatus(set);
        item.setPath = (set == null) ? null : set.getPath();

        // Loads the whole item list of the set just to take one entry; coverindex comes from
        // getChangeCoverIndex, scaled to at most the first ten items.
        MediaItem miCoverItem = mSource.getMediaSet(slotIndex).getMediaItem(0 , mSource.getMediaSet(slotIndex).getMediaItemCount()).get(coverindex);
        if (miCoverItem != null) {
            for (int i = 0; i < coverItems.length; i++) {
                item.covers[i] = new EPhotoDisplayItem(slotIndex , i ,
                        miCoverItem);
                item.itemPath = miCoverItem.getPath();
            }
        } else {
            for (int i = 0; i < coverItems.length; i++) {
                item.covers[i] = new EPhotoDisplayItem(slotIndex , i ,
                        coverItems[i]);
                item.itemPath = coverItems[i].getPath();
            }
        }

        if (item.covers.length == 0 && StampAlbum.class.isInstance(set)) {
            item.covers = new EPhotoDisplayItem[1];
            item.covers[0] = new EPhotoDisplayItem(slotIndex , 0);
            item.itemPath = null;
        } else if (item.covers.length == 0 && PicasaAlbum.class.isInstance(set)) {
            item.covers = new EPhotoDisplayItem[1];
            item.covers[0] = new EPhotoDisplayItem(slotIndex , 0);
            item.itemPath = null;
        } else if (item.covers.length == 0 && item.setPath != null) {
            item.covers = new EPhotoDisplayItem[1];
            item.covers[0] = new EPhotoDisplayItem(slotIndex ,
                    R.drawable.burst_default_cover);
            item.itemPath = null;
        }
        item.labelItem = new LabelDisplayItem(slotIndex);
        item.setDataVersion = getMediaSetDataVersion(set);
        // update data info
        mData[slotIndex % mData.length] = item;
    }

    // change the cover of albums when hover
    public void changeCover(int slotIndex , int percentageX) {
    	 if(slotIndex == INVALID){
             return;
         }
        MediaSet currentSet = mSource.getMediaSet(slotIndex);
        if (StampAlbum.class.isInstance(currentSet))
            return;
        int coverIndex = getChangeCoverIndex(slotIndex , percentageX);
        if (coverIndex == -1)
            return;

        int pos = slotIndex % mData.length;
        // Fetches the item list again here to read the path of the chosen item.
        Path changeCoverPath = currentSet
                .getMediaItem(0 , currentSet.getMediaItemCount()).get(coverIndex)
                .getPath();

        // Skips slots with no built item, placeholder covers (itemPath null) and hovers that land
        // on the cover already shown.
        if (mData[pos] == null || changeCoverPath == null
                || mData[pos].itemPath == null
                || mData[pos].itemPath.toString().equals(
                        changeCoverPath.toString())) {
            return;
        }
 
        // Throttle: if the last accepted change was under 70 ms ago and within 3 ring positions,
        // this one is dropped. After an accepted change at position 5, a hover at 6 forty ms later
        // is ignored; one at 9 is accepted and becomes the new reference.
        if(lastTime != 0 && System.currentTimeMillis( )-lastTime < 70 && Math.abs(lastPos-pos)<3){
        	return;
        }else{
        	lastPos = pos;
        	lastTime = System.currentTimeMillis();
        }

        // Rebuilds the slot with the chosen cover, then re-issues image requests for all visible
        // slots so the new cover starts loading.
        updateSlotContentForHover(slotIndex , coverIndex);
        updateAllImageRequests();
    }

    /**
     * Scales percentageX to an index among at most the first ten items: with 4 items at 60% it is
     * 240 / 100 = 2, and with 25 items at 35% it is 350 / 100 = 3. Returns -1 for a missing or
     * empty set.
     */
    private int getChangeCoverIndex(int slotIndex , int percentageX) {
        int coverIndex = -1;
        int MaxDispalyItems = 10;
        MediaSet currentSet = mSource.getMediaSet(slotIndex);
        if (currentSet == null)
            return coverIndex;
        // Reloads the set before counting, so the count reflects current contents.
        currentSet.reload();
        int imageCount = currentSet.getTotalMediaItemCount();
        if (imageCount == 0)
            return coverIndex;
        imageCount = (imageCount > MaxDispalyItems)
                ? MaxDispalyItems
                : imageCount;
        coverIndex = (percentageX * imageCount) / 100;
        return coverIndex;
    }

    public int getPhotoCount(int slotIndex) {
        MediaSet set = mSource.getMediaSet(slotIndex);
        // A missing set counts as 0.
        return set != null ? set.getMediaItemCount() : 0;
    }

    // transform the cover to animation list if start animation
    public void setAnimationCover(int slotIndex) {
        MediaSet mSet = mSource.getMediaSet(slotIndex);
    	Future<Bitmap> mFuture;
        Bitmap mCoverBitmap;
    	MediaItem[] mCoverItems = mSource.getCoverItems(slotIndex);
    	int rotation = 0;
        if (mCoverItems.length == 0) {
            AnimationController.setCoverImage(null);
            return;
        }
    	// get the set's cover Bitmap and the rotation of now item
        if (mSet.getPath() != null) {

            long mCoverId = mEPhotoActivity.getEPhotoApplication()
                    .getEPhotoStampManager().getCoverImageID(mSet.getPath());
            String prefixPath = "/local/image/item/" + mCoverId;
          // The chosen cover is used only if it is found in the set.
          // Otherwise the first cover item is used.
          if(mCoverId != -1L && mSet.getIndexOfItem(Path.fromString(prefixPath), 0) != INVALID){
        	rotation = mSet.getMediaItem(mSet.getIndexOfItem(Path.fromString(prefixPath), 0), mCoverItems.length).get(0).getRotation();
        	mFuture = mThreadPool.submit(mSet.getMediaItem(mSet.getIndexOfItem(Path.fromString(prefixPath), 0), mCoverItems.length).get(0).requestImage(MediaItem.TYPE_MICROTHUMBNAIL));
        	mCoverBitmap = mFuture.get();
           }else{
        	rotation = mCoverItems[0].getRotation();
            mFuture = mThreadPool.submit(mCoverItems[0].requestImage(MediaItem.TYPE_MICROTHUMBNAIL));
            mCoverBitmap = mFuture.get();
           }
        } else {
        	rotation = mCoverItems[0].getRotation();
            mFuture = mThreadPool.submit(mCoverItems[0].requestImage(MediaItem.TYPE_MICROTHUMBNAIL));
            mCoverBitmap = mFuture.get();
        }
        // Bitmap.createBitmap with a rotation matrix returns a rotated copy, so 90 and 270 degrees
        // swap its width and height.
        if(rotation != 0){
        	Matrix mtx = new Matrix();
            mtx.postRotate(rotation);
        	mCoverBitmap = Bitmap.createBitmap(mCoverBitmap, 0, 0, mCoverBitmap.getWidth(), mCoverBitmap.getHeight(), mtx, false);
        }
        AnimationController.setCoverImage(mCoverBitmap);
    }

    /**
     * True when the slot has no built item, when the cover count differs from the model's, or when
     * any cover's data version differs. A placeholder slot holds one cover while the model reports
     * none, so it always counts as changed and is rebuilt.
     */
    private boolean isCoverItemsChanged(int slotIndex) {
        PeopleAlbumSetView.AlbumSetItem original = mData[slotIndex % mData.length];
        if ((original != null)) {
            MediaItem[] cItems = mSource.getCoverItems(slotIndex);
            if (original.covers.length != cItems.length) {
                return true;
            }
            for (int i = 0, n = cItems.length; i < n; i++) {
                EPhotoDisplayItem item = (EPhotoDisplayItem) original.covers[i];
                if (item.mDataVersion != cItems[i].getDataVersion()) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    // Update the GLView with the new content (if mSize or mData has been
    // updated)
    private void updateSlotContent(int slot) {
        MyAlbumSetItem data[] = mData;
        int pos = slot % data.length;

        MyAlbumSetItem original = data[pos];
        // When this is false the entry exists, so original is not null inside the branch.
        if (!isCoverItemsChanged(slot)) {
            // The covers are unchanged, update the label only.
            MediaSet set = mSource.getMediaSet(slot);
            original.sourceType = identifySourceType(set);
            original.cacheFlag = identifyCacheFlag(set);
            original.cacheStatus = identifyCacheStatus(set);
            original.setPath = (set == null) ? null : set.getPath();
            ((LabelDisplayItem) original.labelItem).updateContent();
            if (mListener != null) {
                mListener.onContentInvalidated();
            }
            // Stamp albums, the camera album and unparsable paths are still
            // reloaded below.
            if (!StampAlbum.class.isInstance(set)) {
                // This local is never assigned, so the log line always shows null for it.
                String suffix = null;
                if (set != null) {
                    try {
                        // Only a suffix that parses to the camera bucket id falls through to a
                        // full rebuild; an unparsable suffix is logged and also falls through.
                        if (Integer.parseInt(set.getPath().getSuffix()) != MediaSetUtils.CAMERA_BUCKET_ID) {
                            return;
                        }
                    } catch (NumberFormatException e) {
                        com.teltario.ephoto.util.Log.d(TAG , "e:" + e.toString()
                                + ", suffix:" + suffix);
                    }
                }
            }
        }
        // Reached for changed covers, stamp albums, the camera bucket, missing sets and unparsable
        // suffixes.
        prepareSlotContent(slot);
        PeopleAlbumSetView.AlbumSetItem update = data[pos];
        if (mListener != null && isActiveSlot(slot)) {
            // Inactive slots are rebuilt quietly, since nothing on screen shows them.
            mListener.onWindowContentChanged(slot , original , update);
        }
        // Recycled after the listener call, as the listener receives the original item.
        if ((original != null)) {
            for (DisplayItem item : original.covers) {
                ((EPhotoDisplayItem) item).recycle();
            }
        }
    }

    // Update the GLView with the new content (if mSize or mData has been
    // updated)
    private void updateSlotContentForHover(int slot , int coverIndex) {
        MyAlbumSetItem data[] = mData;
        int pos = slot % data.length;

        MyAlbumSetItem original = data[pos];
        prepareSlotContent(slot , coverIndex);
        PeopleAlbumSetView.AlbumSetItem update = mData[pos];
        if (mListener != null && isActiveSlot(slot)) {
            mListener.onWindowContentChangedForHover(slot , original , update);
        }
        if ((original != null)) {
            for (DisplayItem item : original.covers) {
                ((EPhotoDisplayItem) item).recycle();
            }
        }

    }

    // Reloads a changed slot and requests its images
    private void notifySlotChanged(int slotIndex) {
        // If the updated content is not in the window, ignore it
        if (slotIndex < mContentStart || slotIndex >= mContentEnd) {
            com.teltario.ephoto.util.Log.w(TAG , String.format(
                    "invalid update: %s is outside (%s, %s)" , slotIndex ,
                    mContentStart , mContentEnd));
            return;
        }
        updateSlotContent(slotIndex);

        // invalidate bitmap texture
        boolean isActive = isActiveSlot(slotIndex);
        // Requests load when nothing visible is pending, or when the slot is visible. Only visible
        // loads still in progress are counted, matching the decrement in onBitmapAvailable.
        if (mActiveRequestCount == 0 || isActive) {
            MyAlbumSetItem data[] = mData;
            int pos = slotIndex % data.length;
            PeopleAlbumSetView.AlbumSetItem item = data[pos];
            for (DisplayItem display : item.covers) {
                EPhotoDisplayItem photoItem = (EPhotoDisplayItem) display;
                photoItem.requestImage();
                if (isActive && photoItem.isRequestInProgress())
                    mActiveRequestCount = mActiveRequestCount + 1;
            }
        }
    }

    /**
     * Recounts pending visible loads from zero; if none are pending, off-screen slots are
     * prefetched, otherwise their loads are cancelled so visible covers load first.
     */
    private void updateAllImageRequests() {
        mActiveRequestCount = 0;

        for (int i = mActiveStart, n = mActiveEnd; i < n; ++i) {
            // Visible slots lie inside the content window, so their ring entries are built here;
            // this relies on the window having been set first.
            for (DisplayItem display : mData[i % mData.length].covers) {
                EPhotoDisplayItem item = (EPhotoDisplayItem) display;
                item.requestImage();
                if (item.isRequestInProgress())
                    mActiveRequestCount = mActiveRequestCount + 1;
            }
        }

        if (mActiveRequestCount == 0) {
            requestNonactiveImages();
        } else {
            cancelNonactiveImages();
        }
    }

    /**
     * The only what value the handler accepts.
     */
    private static final int MSG_LOAD_BITMAP_DONE = 0;

    /**
     * Opaque dark gray, used for the placeholder and as the starting color of fade-ins.
     */
    private static final int PLACEHOLDER_COLOR = 0xFF222222;

    /**
     * One cover image of a slot. It shows a placeholder texture until its microthumbnail loads on
     * the pool, is cropped, and returns through mHandler to update mContent.
     */
    private class EPhotoDisplayItem extends AbstractDisplayItem
            implements FutureListener<Bitmap> {
        /**
         * Texture drawn by render: a placeholder first, then the loaded bitmap, a fade-in, or the
         * damaged-image texture.
         */
        private Texture mContent;
        private final int mSlotIndex;
        /**
         * Only cover 0 passes the slot's source type and cache markers to the drawer.
         */
        private final int mCoverIndex;
        private final int mMediaType;
        private final boolean mIsPanorama;
        private Future<Bitmap> mFuture;
        /**
         * Compared with the model's cover versions in isCoverItemsChanged; -1 for empty
         * placeholder covers.
         */
        private final long mDataVersion;
        /**
         * Set once the gray placeholder has been drawn, so a bitmap arriving later fades in rather
         * than appearing at once.
         */
        private boolean mWaitLoadingDisplayed;
        /**
         * Marks covers with no media item; requestImage does nothing for them.
         */
        private boolean mIsStampEmptyDisplayItem;
        // add for stamp photo
        private boolean mStamp;

        /**
         * getClusterType returns 3 here, so mStamp is false and the gray placeholder is used.
         */
        public EPhotoDisplayItem(int slotIndex , int coverIndex ,
                MediaItem item) {
            super(item);
            mSlotIndex = slotIndex;
            mCoverIndex = coverIndex;
            mMediaType = item.getMediaType();
            mDataVersion = item.getDataVersion();
            mIsPanorama = EPhotoUtils.isPanorama(item);
            mIsStampEmptyDisplayItem = false;
            mStamp = getClusterType() == 4 ? true
                    : false;
            if (mStamp) {
                updateContent(mStampWaitLoadingTexture);
            } else {
                updateContent(mWaitLoadingTexture);
            }
        }

        // Empty cover, showing the given drawable or a plain color
        public EPhotoDisplayItem(int slotIndex , int resId) {
            super(null);
            mSlotIndex = slotIndex;
            mCoverIndex = 0;
            mMediaType = MediaItem.MEDIA_TYPE_UNKNOWN;
            mDataVersion = -1L;
            mIsPanorama = EPhotoUtils.isPanorama(null);
            mIsStampEmptyDisplayItem = true;
            mStamp = true;
            if (resId == R.drawable.burst_default_cover) {
                updateContent(new ResourceTexture(mActivity , resId));
            } else {
                updateContent(new ColorTexture(Color.parseColor("#b2b1b1")));
            }
        }

        /**
         * Returns the album's path, not the item's, read from the ring entry at call time.
         */
        @Override
        public Path getPath() {
            return mData[mSlotIndex % mData.length].setPath;
        }

        /**
         * Runs once a load finishes. A visible slot's completion lowers the pending count and, at
         * zero, starts off-screen prefetch. A null bitmap leaves the current texture unchanged.
         */
        @Override
        protected void onBitmapAvailable(Bitmap bitmap) {
            if (isActiveSlot(mSlotIndex)) {
                mActiveRequestCount = mActiveRequestCount - 1;
                if (mActiveRequestCount == 0)
                    requestNonactiveImages();
            }
            if (bitmap != null) {
                // When mShowCrashString is set, photos get a damaged-image nine-patch instead of
                // the bitmap; videos keep their bitmap.
                if (mShowCrashString
                        && mMediaType != MediaItem.MEDIA_TYPE_VIDEO) {
                    NinePatchTexture texture = new NinePatchTexture(
                            mActivity.getAndroidContext() ,
                            R.drawable.asus_damaged_image);
                    updateContent(texture);
                } else {
                    UploadedTexture texture = new BitmapTexture(bitmap , false);
                    texture.setThrottled(true);
                    // A bitmap arriving after the placeholder was drawn fades in from
                    // PLACEHOLDER_COLOR; one arriving before it is drawn directly, marked
                    // non-opaque.
                    if (mWaitLoadingDisplayed) {
                        updateContent(new FadeInTexture(PLACEHOLDER_COLOR ,
                                texture));
                    } else {
                        texture.setOpaque(false);
                        updateContent(texture);
                    }
                }
                // Redraw only; the slot's items stay the same.
                if (mListener != null)
                    mListener.onContentInvalidated();
            }
        }

        private void updateContent(Texture content) {
            mContent = content;
        }

        /**
         * Draws the cover through the selection drawer, swapping box width and height for 90 and
         * 270 degree rotations. It adds a centred damaged-photo caption where that applies, and
         * returns 2 while a fade-in runs, otherwise 0.
         */
        @Override
        public int render(GLCanvas canvas , int pass) {
            int labelBackgroundHeight = mActivity.getResources()
                    .getDimensionPixelSize(
                            R.dimen.album_cluster_label_background_height);
            int width = mContent.getWidth();
            int height = mContent.getHeight();
            float scalex = (float) mBoxWidth / width;
            float scaley = (float) mBoxHeight / height;
            // Fit-inside scale: a 4-by-3 texture in a 200-by-100 box uses min(50, 33.3) = 33.3,
            // giving 133 by 100.
            float scale = Math.min(scalex , scaley);
            width = (int) Math.floor(width * scale);
            height = (int) Math.floor(height * scale);

            int sourceType = 0;
            int cacheFlag = 0;
            int cacheStatus = 0;

            MyAlbumSetItem set = mData[mSlotIndex % mData.length];
            if (set == null)
                return 0; // mData is invalid, do nothing.
            Path path = set.setPath;

            // Later covers keep 0 for all three codes, so markers are drawn once per slot.
            if (mCoverIndex == 0) {
                sourceType = set.sourceType;
                cacheFlag = set.cacheFlag;
                cacheStatus = set.cacheStatus;
            }
            // get the count of images
            int picNumbers = mSource.getMediaSet(mSlotIndex)
                    .getTotalMediaItemCount();

            int fileType = getClusterType();
            // In picker mode, set type to all photo
            if (mActivity.getEPhotoActionBar().getContentMode() == 4) {
                fileType = 5;
            }
            if (mShowCrashString
                    && mMediaType == MediaItem.MEDIA_TYPE_VIDEO) {
                ((GridDrawer) mSelectionDrawer).setInvalidVedio();
            }
            if (getRotation() == 90 || getRotation() == 270) {
                ((GridDrawer) mSelectionDrawer).draw(canvas , mContent ,
                        mBoxHeight , mBoxWidth , getRotation() , path ,
                        sourceType , mMediaType , mIsPanorama ,
                        labelBackgroundHeight , cacheFlag == 2 ,
                        (cacheFlag == 2)
                                && (cacheStatus != 3) ,
                        fileType , mSlotIndex , picNumbers);
            } else {
                ((GridDrawer) mSelectionDrawer).draw(canvas , mContent ,
                        mBoxWidth , mBoxHeight , getRotation() , path ,
                        sourceType , mMediaType , mIsPanorama ,
                        labelBackgroundHeight , cacheFlag == 2 ,
                        (cacheFlag == 2)
                                && (cacheStatus != 3) ,
                        fileType , mSlotIndex , picNumbers);
            }
            // Recorded after drawing, so onBitmapAvailable can tell the placeholder has been on
            // screen.
            if (mContent == mWaitLoadingTexture) {
                mWaitLoadingDisplayed = true;
            }
            Resources res = mActivity.getAndroidContext().getResources();
            // damaged images get a text overlay
            if (mShowCrashString
                    && mMediaType != MediaItem.MEDIA_TYPE_VIDEO) {
                StringTexture crashString = StringTexture.newInstance(
                        res.getString(R.string.photo_damage),
                        res.getDimensionPixelSize(
                                R.dimen.albumset_title_font_size) ,
                        Color.WHITE , mBoxWidth , false);
                // Drawn at minus half its size in each axis, so the caption is centred on the
                // cover's origin.
                crashString.draw(canvas , -crashString.getWidth() / 2 ,
                        -crashString.getHeight() / 2);
            }
            // Returns 2 only while a fade-in is animating.
            return (mContent instanceof FadeInTexture
                    && ((FadeInTexture) mContent).isAnimating())
                            ? 2
                            : 0;
        }

        @Override
        public void startLoadBitmap() {
            // This item is the listener, so onFutureDone receives the result; mFuture is kept for
            // cancelLoadBitmap.
            mFuture = mThreadPool.submit(mMediaItem.requestImage(MediaItem.TYPE_MICROTHUMBNAIL) , this);
        }

        @Override
        public void cancelLoadBitmap() {
            mFuture.cancel();
        }

        /**
         * Crops the decoded thumbnail to the cover size from resources, with width and height
         * swapped for 90 and 270 degrees, and then posts the result. It centres on the face point
         * from FaceUtils when both coordinates are nonzero, else it does a plain crop. Null and
         * cancelled results are still posted, so onLoadBitmapDone always clears mFuture.
         */
        @Override
        public void onFutureDone(Future<Bitmap> future) {
            Bitmap bitmap = future.get();
            if (bitmap != null) {
                int bitmapWidth = mActivity.getResources()
                        .getDimensionPixelSize(
                                R.dimen.album_cluster_photos_width);
                int bitmapHeight = mActivity.getResources()
                        .getDimensionPixelSize(
                                R.dimen.album_cluster_photos_height);
                Rect rect = null;
                Matrix matrix = new Matrix();
                // rect stays null if the width resource is not positive or the rotation is not a
                // multiple of 90.
                if (bitmapWidth > 0
                        && (getRotation() == 0 || getRotation() == 180)) {
                    rect = new Rect(0 , 0 , bitmapWidth , bitmapHeight);
                } else if (bitmapWidth > 0
                        && (getRotation() == 90 || getRotation() == 270)) {
                    rect = new Rect(0 , 0 , bitmapHeight , bitmapWidth);
                }

                if (mFaceDetect) {
                    Point point = FaceUtils.getFaceInfo(
                            mActivity.getEPhotoApplication() ,
                            mMediaItem.getPath() , bitmap);
                    if (point.x != 0 && point.y != 0) {
                        bitmap = BitmapUtils.cropBitmapWithFace(rect ,
                                bitmap , matrix , point.x , point.y);
                    } else {
                        bitmap = BitmapUtils.cropBitmap(rect , bitmap ,
                                matrix);
                    }
                } else {
                    bitmap = BitmapUtils.cropBitmap(rect , bitmap , matrix);
                }
            }

            // Crosses to the handler's thread; the cancelled flag goes along so the base class can
            // tell cancellation apart from failure.
            Message msg = mHandler.obtainMessage(MSG_LOAD_BITMAP_DONE ,
                    new BitmapDisplayItem(this , bitmap , future.isCancelled()));
            mHandler.sendMessage(msg);
        }

        /**
         * Runs on the handler; clearing mFuture first marks the load as finished before the base
         * class handles the image.
         */
        private void onLoadBitmapDone(Bitmap bitmap , boolean cancelled) {
            mFuture = null;
            updateImage(bitmap , cancelled);
        }

        @Override
        public String toString() {
            // Used when logging; shows slot and cover index.
            return String.format("EPhotoDisplayItem(%s, %s)" , mSlotIndex ,
                    mCoverIndex);
        }

        // empty stamp covers have nothing to load
        @Override
        public void requestImage() {
            // Covers with no media item have nothing to load, so requests for them are skipped.
            if (!mIsStampEmptyDisplayItem) {
                super.requestImage();
            }
        }

        @Override
        public long getIdentity() {
            // Per-object identity for covers marked mStamp; the rest defer to the base class.
            if (!mStamp)
                return super.getIdentity();
            return System.identityHashCode(this);
        }
    }

    // mWaitLoadingTexture as default bitmap
    private final ColorTexture mWaitLoadingTexture;
    // default bitmap for stamp photos
    private final ColorTexture mStampWaitLoadingTexture;
    // The item contains the Bitmap, EPhotoDisplayItem and isCancelled flag to
    // send back to
    // the handler for render.
    private class BitmapDisplayItem {
        // bitmap: decode bitmap later then save to texture
        // item: to call #onLoadBitmapDone
        // isCancelled: future.cancelled return value
        public EPhotoDisplayItem item;
        /**
         * Carries a bitmap from onFutureDone to the handler, which passes it to the item.
         */
        public Bitmap bitmap;
        public boolean isCancelled;

        public BitmapDisplayItem(EPhotoDisplayItem i , Bitmap b , boolean cancelled) {
            item = i;
            bitmap = b;
            isCancelled = cancelled;
        }
    }

    /**
     * Callbacks to the view: size changes while active, rebuilt slots from model updates or hover,
     * and redraw-only invalidations.
     */
    public interface Listener {
        public void onSizeChanged(int size);

        public void onWindowContentChanged(int slotIndex ,
                PeopleAlbumSetView.AlbumSetItem original ,
                PeopleAlbumSetView.AlbumSetItem update);

        public void onWindowContentChangedForHover(int slotIndex ,
                PeopleAlbumSetView.AlbumSetItem original ,
                PeopleAlbumSetView.AlbumSetItem update);

        public void onContentInvalidated();
    }

    /**
     * Slot item with extra data: the album's path, the path of the cover shown (null for
     * placeholders, which changeCover uses to skip), and the three codes from the identify
     * methods.
     */
    private static class MyAlbumSetItem extends PeopleAlbumSetView.AlbumSetItem {
        public Path setPath;
        public Path itemPath;
        public int sourceType;
        public int cacheFlag;
        public int cacheStatus;
    }

    /**
     * Draws the slot's caption: folder icon, title and "(count)" on a dark strip. Its textures are
     * rebuilt only when the title, the count or the box width change.
     */
    private class LabelDisplayItem extends DisplayItem {
        private String mTitle;
        private String mCount;
        private final int mSlotIndex;
        private StringTexture mTextureCount;
        private StringTexture mTextureTitle;
        private int mLastWidth;

        public LabelDisplayItem(int slotIndex) {
            mSlotIndex = slotIndex;
        }

        /**
         * Returns true when the textures were rebuilt. The title is the set's name, except for
         * face albums, where that name is read as a contact id and replaced by the contact's
         * display name if a row is found. The count is the set's total item count in parentheses.
         */
        public boolean updateContent() {
            String title = mLoadingLabel;
            String count = "";
            MediaSet set = mSource.getMediaSet(mSlotIndex);
            if (set != null) {
                title = Utils.ensureNotNull(set.getName());
                // face albums are named by contact id, show the contact name
                if (FaceAlbum.class.isInstance(set)) {
                    // Long.parseLong expects the face album's name to be a numeric contact id.
                    Long contactID = Long.parseLong(set.getName());
                    ContentResolver cr = mActivity.getContentResolver();
                    Cursor cursor = cr.query(ContactsContract.Contacts.CONTENT_URI ,
                            null , "_id = " + contactID , null , null);
                    if (cursor != null) {
                        try {
                            if (cursor.getCount() > 0) {
                                cursor.moveToFirst();
                                int i = cursor.getColumnIndex(
                                        ContactsContract.Contacts.DISPLAY_NAME);
                                String FaceName = cursor.getString(i);
                                title = FaceName;
                            }
                        } finally {
                            cursor.close();
                        }
                    }
                }
                count = "(" + set.getTotalMediaItemCount() + ")";
            }
            // Width counts as content, so a re-layout rebuilds textures even when the text is the
            // same.
            if (Utils.equals(title , mTitle) && Utils.equals(count , mCount)
                    && Utils.equals( this.mBoxWidth , mLastWidth ))
                return false;

            if (title == null)
                title = " ";
            mTitle = title;
            mCount = count;
            mLastWidth = mBoxWidth;

            PeopleAlbumSetView.LabelSpec s = mLabelSpec;
            int type = getClusterType();
            // getClusterType returns 3, so this branch always runs; the text width is the box
            // width less a fixed limit from resources.
            if (type == 3) {
                int textLengthLimit = mActivity.getResources()
                        .getDimensionPixelSize(
                                R.dimen.album_cluster_Photos_text_limit);
                mTextureTitle = StringTexture.newInstance(title ,
                        s.titleFontSize , Color.WHITE ,
                        mBoxWidth - textLengthLimit , false);
                mTextureCount = StringTexture.newInstance(count ,
                        s.countFontSize , Color.WHITE ,
                        mBoxWidth - textLengthLimit , false);
            }
            return true;
        }

        /**
         * Lays out from the box centre: left edge at -mOriBoxWidth / 2, with the title starting
         * after the folder icon plus two paddings. With width 200, a 24-pixel icon and padding 6
         * that gives -100 + 24 + 12 = -64. The count follows the title after one more padding.
         */
        @Override
        public int render(GLCanvas canvas , int pass) {
            if (mBoxWidth != mLastWidth) {
                // only need to update width when the block is re-layout
                updateContent();
            }
            int title_y_Position = mActivity.getResources()
                    .getDimensionPixelSize(
                            R.dimen.people_cluster_title_y_position);
            if (getClusterType() == 0) {
                title_y_Position = mActivity.getResources()
                        .getDimensionPixelSize(
                                R.dimen.people_cluster_Photos_title_y_position);
            }
            // Nothing is drawn until both text textures exist.
            if (mTextureTitle == null || mTextureCount == null)
                return 0;

            mFolderIcon = mNormalFolderIcon;
            int box_left = -mOriBoxWidth / 2;
            int title_x_Position = -mOriBoxWidth / 2;
            int folder_position = mOriBoxHeight / 2 - mTextureTitle.getHeight();
            title_x_Position += mFolderIcon.getWidth()
                    + mTextPaddingFolder * 2;

            int box_top = mOriBoxHeight / 2;
            int box_text_bottom = box_top - mTextPaddingTop;

            int albumCoverWidth = mActivity.getResources()
                    .getDimensionPixelSize(
                            R.dimen.album_cluster_photos_width);
            // The strip is drawn at 35% on top of its own alpha; alpha is reset to full before the
            // icon and text.
            canvas.setAlpha(0.35f);

            // The strip's height is the top padding plus 5/4 of the title height, ending at the
            // text baseline area.
            mTextBackground.draw(canvas , box_left , box_text_bottom
                                    - mTextureTitle.getHeight() * 5 / 4 ,
                    mBoxWidth ,
                    mTextPaddingTop + mTextureTitle.getHeight() * 5 / 4);

            canvas.setAlpha(1.0f);
            // draw caption
            int text_y_Position = box_text_bottom;
            if (mTextureTitle != null) {
                text_y_Position -= mTextureTitle.getHeight();
            }
            // draw caption icon
            mFolderIcon.draw(canvas , box_left + mTextPaddingFolder ,
                    folder_position - mFolderPaddingTop);
            // draw title
            mTextureTitle.draw(canvas , title_x_Position , text_y_Position );
            // draw item count
            mTextureCount.draw(canvas ,
                    title_x_Position + mTextureTitle.getWidth() + mTextPaddingFolder ,
                    text_y_Position );

            return 0;
        }

        @Override
        public long getIdentity() {
            // Identity is per object, so each label counts as its own item.
            return System.identityHashCode(this);
        }
    }

    // people albums always use the same cluster type
    private int getClusterType() {
        return 3;
    }

    /**
     * Passes through to the model; callers may receive null for a slot with no set.
     */
    public MediaSet getMediaSet(int index) {
        return mSource.getMediaSet(index);
    }

    // Data source type
    private static int identifySourceType(MediaSet set) {
        if (set instanceof StampAlbum) {

            int type = ((StampAlbum) set).getStampType();

            if (type >= 0) {
                switch (type) {

                    case 0:
                        return 5;

                    case 1:
                        return 9;

                    case 2:
                        return 8;
                }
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
        if (prefix.equals("local") || prefix.equals("merge"))
            return 1;
        if (prefix.equals("mtp"))
            return 3;
        if (prefix.equals("asus"))
            return 10;
        if (prefix.equals("dropbox"))
            return 11;
        if (prefix.equals("facebook") || prefix.equals("friends"))
            return 12;
        if (prefix.equals("skydrive"))
            return 13;
        return 0;
    }

    /**
     * Reads the set's cache flag only when bit 0x100 is set in its supported operations, as in
     * 0x104, and otherwise returns 0. render treats a flag of 2 specially.
     */
    private static int identifyCacheFlag(MediaSet set) {
        if (set == null)
            return 0;
        if ((set.getSupportedOperations() & 0x100) != 0)
            return set.getCacheFlag();
        return 0;
    }

    /**
     * Same 0x100 check as identifyCacheFlag, returning the set's cache status or 0.
     */
    private static int identifyCacheStatus(MediaSet set) {
        if (set == null)
            return 0;
        if ((set.getSupportedOperations() & 0x100) != 0)
            return set.getCacheStatus();
        return 0;
    }

    @Override
    public void onSizeChanged(int size) {
        // Sizes reported while paused are ignored, so mSize may be stale until the next change
        // while active.
        if (mIsActive && mSize != size) {
            mSize = size;
            if (mListener != null)
                mListener.onSizeChanged(mSize);
        }

    }

    @Override
    public void onWindowContentChanged(int index) {
        // Dropped while paused; resume rebuilds every content slot anyway.
        if (mIsActive) {
            notifySlotChanged(index);
        }
    }

    /**
     * Frees every content slot but keeps the window bounds, so resume rebuilds the same range.
     */
    public void pause() {
        mStampTextureMark.recycle();
        mStampTextureMark = null;
        // Cleared before freeing, so model callbacks stop at once.
        mIsActive = false;
        for (int i = mContentStart, n = mContentEnd; i < n; ++i) {
            freeSlotContent(i);
        }
    }

    /**
     * Recreates the stamp mark if needed, rebuilds every slot in the stored content window, then
     * loads visible covers first through updateAllImageRequests.
     */
    public void resume() {
        // add stamp icon
        if (mStampTextureMark == null) {
            mStampTextureMark = new NinePatchTexture(mActivity ,
                    R.drawable.asus_tag_ss);
        }

        mIsActive = true;
        for (int i = mContentStart, n = mContentEnd; i < n; ++i) {
            prepareSlotContent(i);
        }
        updateAllImageRequests();
    }
}
