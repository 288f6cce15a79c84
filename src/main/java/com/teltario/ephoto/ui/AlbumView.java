/*
 * Album grid view over one set's items. setModel builds an AlbumSlidingWindow, registers
 * MyDataModelListener and sets the slot count; updateVisibleRange then puts one display item per
 * visible slot. Each range update removes all previously put items and puts the whole new range
 * back, clamped to the window's size. Scroll, layout and size-change events all go through that
 * method. mVisibleStart and mVisibleEnd record what is currently put, so the next update and pause
 * know what to remove.
 */
package com.teltario.ephoto.ui;

import android.graphics.Rect;

import com.teltario.ephoto.app.AbstractEPhotoActivity;
import com.teltario.ephoto.app.AlbumPage;
import com.teltario.ephoto.data.MediaItem;

/**
 * The album grid: a SlotViewforAlbumView whose slots show the items of one set, fed by a Model
 * (AlbumDataAdapter) through an AlbumSlidingWindow. Hover on a video slot asks the page for the
 * pen preview.
 */
public class AlbumView extends SlotViewforAlbumView {
    private static final int CACHE_SIZE = 96;

    private final AbstractEPhotoActivity mActivity;
    private AlbumSlidingWindow mDataWindow;
    private SelectionDrawer mSelectionDrawer;
    private AlbumPage mAlbumPage;
    /**
     * Range of slots whose items are in the view. It is zeroed on pause and resume so that no
     * stale range is removed.
     */
    private int mVisibleStart;
    private int mVisibleEnd;
    /**
     * Thumbnail cache size handed to each new sliding window.
     */
    private final int mCacheThumbSize;

    public interface Model {
        int size();

        MediaItem get(int index);

        void setActiveWindow(int start, int end);

        void setModelListener(ModelListener listener);
    }

    public interface ModelListener {
        void onWindowContentChanged(int index);

        void onSizeChanged(int size);
    }

    public AlbumView(AbstractEPhotoActivity activity, SlotViewforAlbumView.Spec spec,
            int cacheThumbSize) {
        super(activity);
        mActivity = activity;
        mCacheThumbSize = cacheThumbSize;
        setSlotSpec(spec);
    }

    public void setAlbumPage(AlbumPage page) {
        mAlbumPage = page;
    }

    public void setSelectionDrawer(SelectionDrawer drawer) {
        mSelectionDrawer = drawer;
        if (mDataWindow != null) mDataWindow.setSelectionDrawer(drawer);
        invalidate();
    }

    public void setModel(Model model) {
        if (mDataWindow != null) {
            mDataWindow.setListener(null);
            setSlotCount(0);
            mDataWindow = null;
        }
        if (model != null) {
            mDataWindow = new AlbumSlidingWindow(mActivity, model, CACHE_SIZE, mCacheThumbSize);
            // The stored drawer is handed to each new window, so a drawer set before the model
            // still applies.
            mDataWindow.setSelectionDrawer(mSelectionDrawer);
            mDataWindow.setListener(new MyDataModelListener());
            setSlotCount(model.size());
            updateVisibleRange(getVisibleStart(), getVisibleEnd());
        }
    }

    public void updateAllFavoriteTag() {
        if (mDataWindow != null) mDataWindow.updateAllFavoriteTag();
        invalidate();
    }

    /**
     * Each item is placed at the centre of its slot rectangle, with target and base the same. A
     * null item, as for an unloaded slot, is skipped.
     */
    private void putSlotContent(int slotIndex, DisplayItem item) {
        if (item == null) return;
        Rect rect = getSlotRect(slotIndex);
        PositionRepository.Position position = new PositionRepository.Position(
                (rect.left + rect.right) / 2, (rect.top + rect.bottom) / 2, 0);
        putDisplayItem(slotIndex, position, position, item);
    }

    /** Moves the window's active range to [start, end) and puts/removes the slots' items. */
    public void updateVisibleRange(int start, int end) {
        // With no window there is nothing to place, and the recorded range is left as it is.
        if (mDataWindow == null) return;
        for (int i = mVisibleStart; i < mVisibleEnd; ++i) {
            // Items of slots the window no longer reports as active are not removed here.
            if (mDataWindow.isActiveSlot(i)) removeDisplayItem(mDataWindow.get(i));
        }
        // Clamping: a request of 10..30 with 15 items becomes 10..15. A request of 40..50 becomes
        // 15..15, which is empty.
        end = Math.min(end, mDataWindow.size());
        start = Math.min(start, end);
        mDataWindow.setActiveWindow(start, end);
        for (int i = start; i < end; ++i) {
            putSlotContent(i, mDataWindow.get(i));
        }
        mVisibleStart = start;
        mVisibleEnd = end;
        invalidate();
    }

    @Override
    protected void onLayoutChanged(int width, int height) {
        updateVisibleRange(getVisibleStart(), getVisibleEnd());
    }

    @Override
    protected void onScrollPositionChanged(int position) {
        super.onScrollPositionChanged(position);
        updateVisibleRange(getVisibleStart(), getVisibleEnd());
    }

    /**
     * Window events. A changed slot swaps its old item for the new one. A size change resets the
     * slot count and recomputes the range against it.
     */
    private class MyDataModelListener implements AlbumSlidingWindow.Listener {
        @Override
        public void onContentInvalidated() {
            invalidate();
        }

        @Override
        public void onWindowContentChanged(int slot, DisplayItem old, DisplayItem update) {
            removeDisplayItem(old);
            putSlotContent(slot, update);
            invalidate();
        }

        @Override
        public void onSizeChanged(int size) {
            setSlotCount(size);
            updateVisibleRange(getVisibleStart(), getVisibleEnd());
        }
    }

    /**
     * Visible items are removed before the window pauses. The range is then zeroed so they are not
     * removed a second time.
     */
    public void pause() {
        super.pause();
        if (mDataWindow != null) {
            for (int i = mVisibleStart; i < mVisibleEnd; ++i) {
                if (mDataWindow.isActiveSlot(i)) removeDisplayItem(mDataWindow.get(i));
            }
            mVisibleStart = mVisibleEnd = 0;
            mDataWindow.pause();
        }
    }

    public void resume() {
        super.resume();
        if (mDataWindow != null) {
            mDataWindow.resume();
            // With the range zeroed, updateVisibleRange removes nothing and just puts the current
            // visible slots.
            mVisibleStart = mVisibleEnd = 0;
            updateVisibleRange(getVisibleStart(), getVisibleEnd());
        }
    }
}
