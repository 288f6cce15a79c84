/*
 * Shows the people clusters as a grid by pairing the slot view with a sliding data window built
 * from the model. The window holds the loaded items; mSlots turns the view's layout and scroll
 * changes into active-range requests on it and reads items back by slot index. With no model the
 * view has zero slots and its queries answer null or 0.
 */
package com.teltario.ephoto.ui;


import com.teltario.ephoto.app.AbstractEPhotoActivity;
import com.teltario.ephoto.data.MediaSet;

/**
 * The people grid: a SlotViewForPeopleCluster whose slots show each person's album cover and
 * the contact's name and count, fed by a Model (PeopleAlbumSetDataAdapter) through a
 * PeopleAlbumSetSlidingWindow.
 */
public class PeopleAlbumSetView extends SlotViewForPeopleCluster
        implements SlotViewForPeopleCluster.AnimationInterface, AlbumSetSlots.Host {
    private static final int CACHE_SIZE = 64;

    private final AbstractEPhotoActivity mActivity;
    private final LabelSpec mLabelSpec;
    private SelectionDrawer mSelectionDrawer;
    private PeopleAlbumSetSlidingWindow mDataWindow;
    /**
     * mSlots reads mDataWindow with no null check, so it may be driven only while a window exists;
     * each caller here tests for one first.
     */
    private final AlbumSetSlots mSlots = new AlbumSetSlots(this, false) {
        @Override
        protected AlbumSetSlots.Item get(int slotIndex) {
            return mDataWindow.get(slotIndex);
        }

        @Override
        protected void setActiveWindow(int start, int end) {
            mDataWindow.setActiveWindow(start, end);
        }

        @Override
        protected boolean isActiveSlot(int slotIndex) {
            return mDataWindow.isActiveSlot(slotIndex);
        }
    };

    public interface Model extends ClusterSetModel {
    }

    public interface ModelListener extends ClusterSetModel.Listener {
    }

    public static class AlbumSetItem extends AlbumSetSlots.Item {
    }

    // The label's sizes, as the time clusters' label takes them.
    public static class LabelSpec extends TimesAlbumSetView.LabelSpec {
    }

    public PeopleAlbumSetView(AbstractEPhotoActivity activity, SelectionDrawer drawer,
            SlotViewForPeopleCluster.Spec slotSpec, LabelSpec labelSpec) {
        super(activity);
        mActivity = activity;
        mLabelSpec = labelSpec;
        // Kept so that a window built later by setModel starts with the same drawer.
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
        // The old window is unhooked and the slots cleared before it is dropped, so it sends no
        // more updates into mSlots.
        if (mDataWindow != null) {
            mDataWindow.setListener(null);
            setSlotCount(0);
            mDataWindow = null;
        }
        if (model != null) {
            mDataWindow = new PeopleAlbumSetSlidingWindow(mActivity, mLabelSpec,
                    mSelectionDrawer, model, CACHE_SIZE);
            // The listener is an inner instance bound to mSlots, so window changes reach the slot
            // bookkeeping; the slot count is then taken from the window's size and the visible
            // range pushed to it.
            mDataWindow.setListener(mSlots.new WindowListener());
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

    public void pause() {
        super.pause();
        if (mDataWindow == null) return;
        mSlots.freeVisible();
        mDataWindow.pause();
    }

    public void resume() {
        super.resume();
        if (mDataWindow == null) return;
        // The reverse of pause: the window resumes before the visible slots are put back.
        mDataWindow.resume();
        mSlots.putVisible();
    }

    @Override
    public MediaSet getMediaSet(int index) {
        return mDataWindow == null ? null : mDataWindow.getMediaSet(index);
    }

    @Override
    public void hoverOnSlot(int index, int percentage) {
        // Forwards the hover position to the window's cover change; ignored while no model is set.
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
