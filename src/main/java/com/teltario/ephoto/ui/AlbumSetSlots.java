package com.teltario.ephoto.ui;

import android.graphics.Rect;

/**
 * The visible slots of an album-set grid (AlbumSetView, TimesAlbumSetView, PeopleAlbumSetView):
 * puts each slot's label and covers into the slot view and takes them out again as the sliding
 * window's active range follows the visible range.
 */
public abstract class AlbumSetSlots {
    private final Host mHost;
    private final boolean mAlbumGrid;
    private int mVisibleStart;
    private int mVisibleEnd;

    /** A slot's display items, as the sliding windows keep them. */
    public static class Item {
        public DisplayItem[] covers;
        public DisplayItem labelItem;
        public long setDataVersion;
    }

    /** The slot view; its own public members serve. */
    public interface Host {
        Rect getSlotRect(int slotIndex);

        void putDisplayItem(int slotIndex, PositionRepository.Position target,
                PositionRepository.Position base, DisplayItem item);

        void removeDisplayItem(DisplayItem item);

        boolean setSlotCount(int slotCount);

        int getVisibleStart();

        int getVisibleEnd();

        void invalidate();
    }

    /**
     * albumGrid: the album grid's rules: a move keeps the items of the slots both ranges share,
     * and a size change that keeps the layout only moves the range.
     */
    protected AlbumSetSlots(Host host, boolean albumGrid) {
        mHost = host;
        mAlbumGrid = albumGrid;
    }

    protected abstract Item get(int slotIndex);

    protected abstract void setActiveWindow(int start, int end);

    /** Slots it says no to are not freed (the cluster grids skip slots the window dropped). */
    protected boolean isActiveSlot(int slotIndex) {
        return true;
    }

    private void putSlotContent(int slotIndex, Item entry) {
        if (entry == null) return;
        Rect rect = mHost.getSlotRect(slotIndex);
        PositionRepository.Position position = new PositionRepository.Position(
                (rect.left + rect.right) / 2, (rect.top + rect.bottom) / 2, 0);
        // The label goes in first so it is drawn after (over) the cover.
        mHost.putDisplayItem(slotIndex, position, position, entry.labelItem);
        for (DisplayItem item : entry.covers) {
            mHost.putDisplayItem(slotIndex, position, position, item);
        }
    }

    private void freeSlotContent(Item entry) {
        if (entry == null) return;
        mHost.removeDisplayItem(entry.labelItem);
        for (DisplayItem item : entry.covers) {
            mHost.removeDisplayItem(item);
        }
    }

    private void freeSlotContent(int index) {
        if (isActiveSlot(index)) freeSlotContent(get(index));
    }

    /** Moves the window's active range to the visible range and puts/removes the slots' items. */
    public void updateVisibleRange() {
        int start = mHost.getVisibleStart();
        int end = mHost.getVisibleEnd();
        if (start == mVisibleStart && end == mVisibleEnd) {
            setActiveWindow(start, end);
            return;
        }
        boolean keep = mAlbumGrid && start < mVisibleEnd && mVisibleStart < end;
        for (int i = mVisibleStart; i < mVisibleEnd; ++i) {
            if (!keep || i < start || i >= end) freeSlotContent(i);
        }
        setActiveWindow(start, end);
        for (int i = start; i < end; ++i) {
            if (!keep || i < mVisibleStart || i >= mVisibleEnd) putSlotContent(i, get(i));
        }
        mVisibleStart = start;
        mVisibleEnd = end;
        mHost.invalidate();
    }

    /** Slot rectangles moved: puts every visible slot again at its new place. */
    public void onLayoutChanged() {
        freeVisible();
        mVisibleStart = mVisibleEnd = 0;
        updateVisibleRange();
    }

    /** Takes the visible slots' items out (before the window pauses). */
    public void freeVisible() {
        for (int i = mVisibleStart; i < mVisibleEnd; ++i) {
            freeSlotContent(i);
        }
    }

    /** Puts the visible slots' items back (after the window resumed). */
    public void putVisible() {
        for (int i = mVisibleStart; i < mVisibleEnd; ++i) {
            putSlotContent(i, get(i));
        }
        mHost.invalidate();
    }

    private void onContentChanged(int slot, Item old, Item update) {
        freeSlotContent(old);
        putSlotContent(slot, update);
        mHost.invalidate();
    }

    /** Listens to the sliding window (of either kind) for size and content changes. */
    public class WindowListener implements TimesAlbumSetSlidingWindow.Listener,
            PeopleAlbumSetSlidingWindow.Listener {
        @Override
        public void onSizeChanged(int size) {
            if (mHost.setSlotCount(size) || !mAlbumGrid) {
                onLayoutChanged();
            } else {
                updateVisibleRange();
            }
            mHost.invalidate();
        }

        @Override
        public void onWindowContentChanged(int slot, TimesAlbumSetView.AlbumSetItem old,
                TimesAlbumSetView.AlbumSetItem update) {
            onContentChanged(slot, old, update);
        }

        @Override
        public void onWindowContentChangedForHover(int slot, TimesAlbumSetView.AlbumSetItem old,
                TimesAlbumSetView.AlbumSetItem update) {
            onContentChanged(slot, old, update);
        }

        @Override
        public void onWindowContentChanged(int slot, PeopleAlbumSetView.AlbumSetItem old,
                PeopleAlbumSetView.AlbumSetItem update) {
            onContentChanged(slot, old, update);
        }

        @Override
        public void onWindowContentChangedForHover(int slot, PeopleAlbumSetView.AlbumSetItem old,
                PeopleAlbumSetView.AlbumSetItem update) {
            onContentChanged(slot, old, update);
        }

        @Override
        public void onContentInvalidated() {
            mHost.invalidate();
        }
    }
}
