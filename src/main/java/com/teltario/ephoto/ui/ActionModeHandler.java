/*
 * Pages set the flags (delete, collage, album set) before startActionMode, because
 * onCreateActionMode reads them only once to choose the menu's single item. Pin mode comes first,
 * then collage, then delete. The menu is kept so updateSupportedOperation can enable or disable
 * delete as the selection changes. Item clicks reach the page's listener with the GL render thread
 * locked. Closing the mode leaves selection mode unless the selection manager is in multi-select
 * mode.
 */
package com.teltario.ephoto.ui;

import android.app.Activity;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import com.teltario.ephoto.R;
import com.teltario.ephoto.app.AbstractEPhotoActivity;
import com.teltario.ephoto.data.DataManager;
import com.teltario.ephoto.data.MediaObject;
import com.teltario.ephoto.data.Path;

import java.util.ArrayList;

/**
 * The action mode shown while a grid page selects: its title (the selected count) and its items
 * (delete; done in pin mode; make collage in collage mode). Clicks go to the page's listener,
 * and closing the mode leaves selection mode.
 */
public class ActionModeHandler implements ActionMode.Callback {
    private final AbstractEPhotoActivity mActivity;
    private final SelectionManager mSelectionManager;
    /**
     * When the listener is null, clicks are reported as unhandled.
     */
    private ActionModeListener mListener;
    private ActionMode mActionMode;
    private Menu mMenu;
    private boolean mDeleteFlag;
    /**
     * When set, the per-item delete check is skipped.
     */
    private boolean mFromAlbumSetPage;
    private boolean mFromVideoPage;
    private boolean mInCollage;
    private Path mAlbumPageMediaSetPath;

    public interface ActionModeListener {
        boolean onActionItemClicked(MenuItem item);
    }

    public ActionModeHandler(AbstractEPhotoActivity activity, SelectionManager selectionManager) {
        mActivity = activity;
        mSelectionManager = selectionManager;
    }

    public void setActionModeListener(ActionModeListener listener) {
        mListener = listener;
    }

    public void setDeleteFlag(boolean flag) {
        mDeleteFlag = flag;
    }

    public void setFromAlbumSetPage(boolean fromAlbumSetPage) {
        mFromAlbumSetPage = fromAlbumSetPage;
    }

    public void setFromVideoPage(boolean fromVideoPage) {
        mFromVideoPage = fromVideoPage;
    }

    public void setInCollageMode(boolean inCollage) {
        mInCollage = inCollage;
    }

    public boolean getIsInCollage() {
        return mInCollage;
    }

    public void setAlbumPageMedisSetPath(Path path) {
        mAlbumPageMediaSetPath = path;
    }

    public Menu getMenu() {
        return mMenu;
    }

    public void startActionMode() {
        Activity activity = mActivity;
        mActionMode = activity.startActionMode(this);
    }

    public void finishActionMode() {
        if (mActionMode != null) {
            // finish triggers onDestroyActionMode, which may also end selection mode.
            mActionMode.finish();
            mActionMode = null;
        }
    }

    public void setTitle(String title) {
        if (mActionMode != null) mActionMode.setTitle(title);
    }

    /**
     * Path and selected are ignored; the whole selection is checked again on every call.
     */
    public void updateSupportedOperation(Path path, boolean selected) {
        updateSupportedOperation();
    }

    /** Delete is offered only when every selected item allows it (sets always do). */
    public void updateSupportedOperation() {
        // Nothing to update before the mode exists, or when the menu has no delete item (pin mode,
        // collage mode, or no delete flag).
        if (mMenu == null) return;
        MenuItem delete = mMenu.findItem(R.id.action_delete);
        if (delete == null) return;
        // An empty selection disables delete.
        boolean enable = mSelectionManager.getSelectedCount() > 0;
        if (enable && !mFromAlbumSetPage) {
            DataManager manager = mActivity.getDataManager();
            ArrayList<Path> selected = mSelectionManager.getSelected(false);
            // For example, with three selected items of which one lacks SUPPORT_DELETE, the loop
            // stops there and delete is disabled.
            for (Path path : selected) {
                if ((manager.getSupportedOperations(path) & MediaObject.SUPPORT_DELETE) == 0) {
                    enable = false;
                    break;
                }
            }
        }
        delete.setEnabled(enable);
    }

    public void pause() {
    }

    public void resume() {
        // Recomputed only while selecting.
        if (mSelectionManager.inSelectionMode()) updateSupportedOperation();
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mMenu = menu;
        // At most one item is added; pin mode takes precedence over collage, and collage over
        // delete.
        if (mSelectionManager.isInPinMode()) {
            menu.add(Menu.NONE, R.id.action_done, 0, R.string.done)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        } else if (mInCollage) {
            menu.add(Menu.NONE, R.id.make_collage_option, 0, R.string.done)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        } else if (mDeleteFlag) {
            menu.add(Menu.NONE, R.id.action_delete, 0, R.string.delete)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        }
        // Returning true shows the mode even when no item was added.
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Nothing is rebuilt here; the delete state changes only through updateSupportedOperation.
        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        GLRoot root = mActivity.getGLRoot();
        // The finally block unlocks the render thread even if the listener throws.
        if (root != null) root.lockRenderThread();
        try {
            return mListener != null && mListener.onActionItemClicked(item);
        } finally {
            if (root != null) root.unlockRenderThread();
        }
    }

    /** The close button ends the selection, and so does a finish asked for by the page. */
    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Cleared first, so later setTitle or finishActionMode calls do nothing to the closed
        // mode.
        mActionMode = null;
        if (mSelectionManager.inSelectionMode()) {
            // Multi-select mode keeps its selection when the bar closes.
            if (mSelectionManager.isInMultiSelectMode()) return;
            mSelectionManager.leaveSelectionMode();
        }
    }
}
