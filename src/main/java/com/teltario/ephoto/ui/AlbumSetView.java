/*
 * Album-set grid view. setModel builds an AlbumSetSlidingWindow over the model, registers an
 * AlbumSetSlots WindowListener on it and sets the slot count. From then on, AlbumSetSlots, with
 * this view as its host, moves the window's active range and puts or removes display items as
 * scrolling, layout changes and window events arrive. Each method here that reaches the window
 * checks it for null first, so the view also works with no model.
 */
package com.teltario.ephoto.ui;


import com.teltario.ephoto.app.AbstractEPhotoActivity;
import com.teltario.ephoto.data.MediaItem;
import com.teltario.ephoto.data.MediaSet;

/**
 * The album-set grid: a SlotView whose slots show each set's cover and its name and count label,
 * fed by a Model (AlbumSetDataAdapter) through an AlbumSetSlidingWindow.
 */
public class AlbumSetView extends SlotView
        implements SlotView.AnimationInterface, AlbumSetSlots.Host {
    /**
     * Passed to the sliding window as its cacheSize.
     */
    private static final int CACHE_SIZE = 64;

    private final AbstractEPhotoActivity mActivity;
    private final LabelSpec mLabelSpec;
    private SelectionDrawer mSelectionDrawer;
    private AlbumSetSlidingWindow mDataWindow;
    /**
     * Slot bookkeeping reads items and the active range from whichever window is current.
     * albumGrid true keeps the items of slots that stay visible across a move.
     */
    private final AlbumSetSlots mSlots = new AlbumSetSlots(this, true) {
        @Override
        protected AlbumSetSlots.Item get(int slotIndex) {
            return mDataWindow.get(slotIndex);
        }

        @Override
        protected void setActiveWindow(int start, int end) {
            mDataWindow.setActiveWindow(start, end);
        }
    };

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
        super(activity);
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

    /**
     * A null model stops after the old window is cleared and leaves an empty grid.
     */
    public void setModel(Model model) {
        if (mDataWindow != null) {
            mDataWindow.setListener(null);
            setSlotCount(0);
            mDataWindow = null;
        }
        if (model != null) {
            mDataWindow = new AlbumSetSlidingWindow(mActivity, mLabelSpec,
                    mSelectionDrawer, model, CACHE_SIZE);
            mDataWindow.setListener(mSlots.new WindowListener());
            // The slot count is set before updateVisibleRange, so the visible range is computed
            // against the new model's size.
            setSlotCount(mDataWindow.size());
            mSlots.updateVisibleRange();
        }
    }

    @Override
    protected void onLayoutChanged(int width, int height) {
        if (mDataWindow != null) mSlots.onLayoutChanged();
    }

    @Override
    protected void onScrollPositionChanged(int position) {
        super.onScrollPositionChanged(position);
        if (mDataWindow != null) mSlots.updateVisibleRange();
    }

    /**
     * Order matters: items leave the view while the window still holds them, and only then does
     * the window pause. resume reverses this, resuming the window before putting the items back.
     */
    public void pause() {
        super.pause();
        if (mDataWindow == null) return;
        mSlots.freeVisible();
        mDataWindow.pause();
    }

    public void resume() {
        super.resume();
        if (mDataWindow == null) return;
        mDataWindow.resume();
        mSlots.putVisible();
    }

    @Override
    public MediaSet getMediaSet(int index) {
        return mDataWindow == null ? null : mDataWindow.getMediaSet(index);
    }

    /**
     * Hover and animation calls go straight to the window and do nothing without a model.
     */
    @Override
    public void hoverOnSlot(int index, int percentage) {
        if (mDataWindow != null) mDataWindow.changeCover(index, percentage);
    }

    @Override
    public void setAnimationCover(int index) {
        if (mDataWindow != null) mDataWindow.setAnimationCover(index);
    }

    /**
     * Returns 0 when no model is set.
     */
    @Override
    public int getPhotoCount(int index) {
        return mDataWindow == null ? 0 : mDataWindow.getPhotoCount(index);
    }
}
