package com.teltario.ephoto.ui;

import android.content.Context;
import android.graphics.Rect;

import com.teltario.ephoto.app.AbstractEPhotoActivity;
import com.teltario.ephoto.data.MediaItem;
import com.teltario.ephoto.data.MediaSet;
import com.teltario.ephoto.ui.TimesAlbumSetView.AlbumSetItem;

/**
 * The album-set grid: a SlotView whose slots show each set's cover and its name and count label,
 * fed by a Model (AlbumSetDataAdapter) through an AlbumSetSlidingWindow.
 */
public class AlbumSetView extends SlotView implements SlotView.AnimationInterface {
    private static final int CACHE_SIZE = 64;

    private final AbstractEPhotoActivity mActivity;
    private final LabelSpec mLabelSpec;
    private SelectionDrawer mSelectionDrawer;
    private AlbumSetSlidingWindow mDataWindow;
    private int mVisibleStart;
    private int mVisibleEnd;

    public interface Model {
        MediaItem[] getCoverItems(int index);

        MediaSet getMediaSet(int index);

        int size();

        void setActiveWindow(int start, int end);

        void setModelListener(ModelListener listener);
    }

    public interface ModelListener {
        void onWindowContentChanged(int index);

        void onSizeChanged(int size);
    }

    // The label's sizes, as the time clusters' label takes them.
    public static class LabelSpec extends TimesAlbumSetView.LabelSpec {
    }

    public AlbumSetView(AbstractEPhotoActivity activity, SelectionDrawer drawer,
            SlotView.Spec slotSpec, LabelSpec labelSpec) {
        super((Context) activity);
        mActivity = activity;
        mLabelSpec = labelSpec;
        mSelectionDrawer = drawer;
        setSlotSpec(slotSpec);
    }

    public void setSelectionDrawer(SelectionDrawer drawer) {
        mSelectionDrawer = drawer;
        if (mDataWindow != null) {
            mDataWindow.setSelectionDrawer(drawer);
        }
        invalidate();
    }

    public void setModel(Model model) {
        if (mDataWindow != null) {
            mDataWindow.setListener(null);
            setSlotCount(0);
            mDataWindow = null;
        }
        if (model != null) {
            mDataWindow = new AlbumSetSlidingWindow(mActivity, mLabelSpec,
                    mSelectionDrawer, model, CACHE_SIZE);
            mDataWindow.setListener(new MyDataModelListener());
            setSlotCount(mDataWindow.size());
            updateVisibleRange(getVisibleStart(), getVisibleEnd());
        }
    }

    private void putSlotContent(int slotIndex, AlbumSetItem entry) {
        Rect rect = getSlotRect(slotIndex);
        PositionRepository.Position position = new PositionRepository.Position(
                (rect.left + rect.right) / 2, (rect.top + rect.bottom) / 2, 0);
        // The label goes in first so it is drawn after (over) the cover.
        putDisplayItem(slotIndex, position, position, entry.labelItem);
        for (DisplayItem item : entry.covers) {
            putDisplayItem(slotIndex, position, position, item);
        }
    }

    private void freeSlotContent(AlbumSetItem entry) {
        if (entry == null) return;
        removeDisplayItem(entry.labelItem);
        for (DisplayItem item : entry.covers) {
            removeDisplayItem(item);
        }
    }

    private void freeSlotContent(int index) {
        freeSlotContent(mDataWindow.get(index));
    }

    /** Moves the window's active range to [start, end) and puts/removes the slots' items. */
    private void updateVisibleRange(int start, int end) {
        if (mDataWindow == null) return;
        if (start == mVisibleStart && end == mVisibleEnd) {
            mDataWindow.setActiveWindow(start, end);
            return;
        }
        if (start >= mVisibleEnd || mVisibleStart >= end) {
            for (int i = mVisibleStart, n = mVisibleEnd; i < n; ++i) {
                freeSlotContent(i);
            }
            mDataWindow.setActiveWindow(start, end);
            for (int i = start; i < end; ++i) {
                putSlotContent(i, mDataWindow.get(i));
            }
        } else {
            for (int i = mVisibleStart; i < start; ++i) {
                freeSlotContent(i);
            }
            for (int i = end, n = mVisibleEnd; i < n; ++i) {
                freeSlotContent(i);
            }
            mDataWindow.setActiveWindow(start, end);
            for (int i = start, n = mVisibleStart; i < n; ++i) {
                putSlotContent(i, mDataWindow.get(i));
            }
            for (int i = mVisibleEnd; i < end; ++i) {
                putSlotContent(i, mDataWindow.get(i));
            }
        }
        mVisibleStart = start;
        mVisibleEnd = end;
        invalidate();
    }

    @Override
    protected void onLayoutChanged(int width, int height) {
        // Slot rectangles moved: put every visible slot again at its new place.
        if (mDataWindow == null) return;
        for (int i = mVisibleStart; i < mVisibleEnd; ++i) {
            freeSlotContent(i);
        }
        mVisibleStart = mVisibleEnd = 0;
        updateVisibleRange(getVisibleStart(), getVisibleEnd());
    }

    @Override
    protected void onScrollPositionChanged(int position) {
        super.onScrollPositionChanged(position);
        updateVisibleRange(getVisibleStart(), getVisibleEnd());
    }

    private class MyDataModelListener implements AlbumSetSlidingWindow.Listener {
        @Override
        public void onSizeChanged(int size) {
            if (setSlotCount(size)) {
                AlbumSetView.this.onLayoutChanged(getWidth(), getHeight());
            } else {
                updateVisibleRange(getVisibleStart(), getVisibleEnd());
            }
            invalidate();
        }

        @Override
        public void onWindowContentChanged(int slot, AlbumSetItem old, AlbumSetItem update) {
            freeSlotContent(old);
            putSlotContent(slot, update);
            invalidate();
        }

        @Override
        public void onWindowContentChangedForHover(int slot, AlbumSetItem old, AlbumSetItem update) {
            onWindowContentChanged(slot, old, update);
        }

        @Override
        public void onContentInvalidated() {
            invalidate();
        }
    }

    public void pause() {
        if (mDataWindow == null) return;
        for (int i = mVisibleStart; i < mVisibleEnd; ++i) {
            freeSlotContent(i);
        }
        mDataWindow.pause();
    }

    public void resume() {
        if (mDataWindow == null) return;
        mDataWindow.resume();
        for (int i = mVisibleStart; i < mVisibleEnd; ++i) {
            putSlotContent(i, mDataWindow.get(i));
        }
        invalidate();
    }

    @Override
    public MediaSet getMediaSet(int index) {
        return mDataWindow == null ? null : mDataWindow.getMediaSet(index);
    }

    @Override
    public void hoverOnSlot(int index, int percentage) {
        if (mDataWindow != null) mDataWindow.changeCover(index, percentage);
    }

    @Override
    public void setAnimationCover(int index) {
        if (mDataWindow != null) mDataWindow.setAnimationCover(index);
    }

    @Override
    public int getPhotoCount(int index) {
        return mDataWindow == null ? 0 : mDataWindow.getPhotoCount(index);
    }
}
