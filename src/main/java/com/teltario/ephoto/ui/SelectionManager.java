/*
 * Tracks which paths of a grid page are selected and which selection mode is active, and reports
 * each mode change to a SelectionListener using the codes below. In normal selection, mClickedSet
 * holds the tapped paths. After selectAll, mInverseSelection flips that meaning so the set holds
 * the paths left out, and isItemSelected, getSelectedCount and getSelected all read the two
 * together. The multi-select picker instead keeps plain picks that may span albums. Counts and
 * select-all lists come from the source media set, so setSourceMediaSet must be called before they
 * are used.
 */
package com.teltario.ephoto.ui;

import com.teltario.ephoto.app.AbstractEPhotoActivity;
import com.teltario.ephoto.data.DataManager;
import com.teltario.ephoto.data.MediaItem;
import com.teltario.ephoto.data.MediaSet;
import com.teltario.ephoto.data.Path;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;

/**
 * Selection state of a grid page: the tapped paths (or, after select all, the paths left out), the
 * pin and multi-select picker modes, and the pressed/book-icon marks the drawers read.
 * Mode codes sent to the listener: 1 enter, 2 leave, 3 select all, 100/101 enter/leave pin,
 * 200/201 enter/leave multi-select, 202/203 multi select all/deselect all.
 */
public class SelectionManager {
    public static final int ENTER_SELECTION_MODE = 1;
    public static final int LEAVE_SELECTION_MODE = 2;
    public static final int SELECT_ALL_MODE = 3;
    public static final int ENTER_PIN_MODE = 100;
    public static final int LEAVE_PIN_MODE = 101;
    public static final int ENTER_MULTI_SELECT_MODE = 200;
    public static final int LEAVE_MULTI_SELECT_MODE = 201;
    public static final int MULTI_SELECT_ALL = 202;
    public static final int MULTI_DESELECT_ALL = 203;

    private final DataManager mDataManager;
    private final boolean mIsAlbumSet;
    /**
     * Insertion-ordered, so getSelected returns picks in tap order when selection is not inverted.
     */
    private final LinkedHashSet<Path> mClickedSet = new LinkedHashSet<Path>();
    private MediaSet mSourceMediaSet;
    private SelectionListener mListener;
    /**
     * When true, the selected paths are all source paths that are not in mClickedSet.
     */
    private boolean mInverseSelection;
    private boolean mInSelectionMode;
    private boolean mAutoLeave = true;
    private boolean mInPinMode;
    private boolean mInMultiSelectMode;
    /**
     * Cached total of the source set, where -1 means it has not been counted yet.
     */
    private int mTotal = -1;
    private int mSortType = MediaSet.SORT_BY_TIME_DESC;
    private Path mPressedPath;
    private int mBookChangeIcon = -1;

    public interface SelectionListener {
        void onSelectionModeChange(int mode);

        void onSelectionChange(Path path, boolean selected);
    }

    public SelectionManager(AbstractEPhotoActivity activity, boolean isAlbumSet) {
        mDataManager = activity.getDataManager();
        mIsAlbumSet = isAlbumSet;
    }

    public void setSelectionListener(SelectionListener listener) {
        mListener = listener;
    }

    public void setAutoLeaveSelectionMode(boolean enable) {
        mAutoLeave = enable;
    }

    public void setSourceMediaSet(MediaSet set) {
        mSourceMediaSet = set;
        mTotal = -1;
    }

    public MediaSet getSourceMediaSet() {
        return mSourceMediaSet;
    }

    public void setSortType(int sortType) {
        mSortType = sortType;
    }

    public boolean inSelectionMode() {
        return mInSelectionMode;
    }

    public boolean isInPinMode() {
        return mInPinMode;
    }

    public boolean isInMultiSelectMode() {
        return mInMultiSelectMode;
    }

    public void enterSelectionMode() {
        if (mInSelectionMode) return;
        mInSelectionMode = true;
        notifyMode(ENTER_SELECTION_MODE);
    }

    public void leaveSelectionMode() {
        if (!mInSelectionMode) return;
        mInSelectionMode = false;
        mInverseSelection = false;
        mClickedSet.clear();
        // Leaving from pin mode reports LEAVE_PIN_MODE instead of LEAVE_SELECTION_MODE, so the
        // listener gets one code, not both.
        if (mInPinMode) {
            mInPinMode = false;
            notifyMode(LEAVE_PIN_MODE);
        } else {
            notifyMode(LEAVE_SELECTION_MODE);
        }
    }

    public void enterPinMode() {
        // Pin mode can only start from outside selection mode. If selection is already active,
        // nothing changes and no code is sent.
        if (mInSelectionMode) return;
        mInSelectionMode = true;
        mInPinMode = true;
        notifyMode(ENTER_PIN_MODE);
    }

    public void leavePinMode() {
        leaveSelectionMode();
    }

    /** Multi-select picker: the selection spans albums and stays while the page changes. */
    public void enterMultiSelectMode() {
        mInSelectionMode = true;
        mInMultiSelectMode = true;
        notifyMode(ENTER_MULTI_SELECT_MODE);
    }

    public void leaveMultiSelectMode() {
        mInSelectionMode = false;
        mInMultiSelectMode = false;
        mInverseSelection = false;
        mClickedSet.clear();
        notifyMode(LEAVE_MULTI_SELECT_MODE);
    }

    public void selectAll() {
        mInverseSelection = true;
        mClickedSet.clear();
        // From outside selection mode the listener gets ENTER_SELECTION_MODE and then
        // SELECT_ALL_MODE. From inside, it gets only SELECT_ALL_MODE.
        enterSelectionMode();
        notifyMode(SELECT_ALL_MODE);
    }

    public void deSelectAll() {
        mInverseSelection = false;
        mClickedSet.clear();
        if (mAutoLeave) {
            leaveSelectionMode();
        } else {
            // Without auto-leave the mode stays on, and SELECT_ALL_MODE is sent even though
            // nothing is selected now.
            notifyMode(SELECT_ALL_MODE);
        }
    }

    public boolean isItemSelected(Path itemId) {
        // Exclusive or: a path is selected when it is clicked in normal mode, or when it is not
        // clicked in inverse mode.
        return mInverseSelection ^ mClickedSet.contains(itemId);
    }

    private int getTotalCount() {
        if (mSourceMediaSet == null) return -1;
        if (mTotal < 0) {
            mTotal = mIsAlbumSet
                    ? mSourceMediaSet.getSubMediaSetCount()
                    : mSourceMediaSet.getMediaItemCount();
        }
        return mTotal;
    }

    public int getSelectedCount() {
        int count = mClickedSet.size();
        if (mInverseSelection) {
            // In inverse mode the set holds exclusions, so 20 items with 3 left out gives a count
            // of 17.
            count = getTotalCount() - count;
        }
        return count;
    }

    public void toggle(Path path) {
        if (mClickedSet.contains(path)) {
            // In inverse mode, removing a path from the set selects it rather than deselecting it.
            mClickedSet.remove(path);
        } else {
            enterSelectionMode();
            mClickedSet.add(path);
        }

        int count = getSelectedCount();
        // Example: with 5 items and 4 tapped, tapping the fifth makes count 5. Selection then
        // switches to inverse with an empty set, and the path still reads as selected.
        if (count == getTotalCount()) {
            // Everything is picked: keep it as "select all" so new items join too.
            selectAll();
        }
        if (mListener != null) mListener.onSelectionChange(path, isItemSelected(path));
        // The count reaches 0, for example, when the last tapped path is removed in normal mode,
        // or when the last remaining path is excluded in inverse mode.
        if (count == 0 && mAutoLeave) {
            leaveSelectionMode();
        }
    }

    /** Toggles a path in the multi-select picker; notify=false restores an earlier pick quietly. */
    public void toggleForMultiSelect(Path path, boolean notify) {
        if (mClickedSet.contains(path)) {
            mClickedSet.remove(path);
        } else {
            mClickedSet.add(path);
        }
        if (notify && mListener != null) {
            mListener.onSelectionChange(path, mClickedSet.contains(path));
        }
    }

    /** Picks across albums are counted, not just the ones of the source set. */
    public int getMultiSelectedCount() {
        return mClickedSet.size();
    }

    public void multiSelectAll() {
        // Only the current source's paths are added. Picks from other albums stay as they are, and
        // the set ignores duplicates.
        for (Path path : getSourceItemPaths()) {
            mClickedSet.add(path);
        }
        notifyMode(MULTI_SELECT_ALL);
    }

    public void multiDeselectAll() {
        for (Path path : getSourceItemPaths()) {
            mClickedSet.remove(path);
        }
        notifyMode(MULTI_DESELECT_ALL);
    }

    /**
     * Returns sub-set paths for an album set, otherwise item paths in mSortType order. Null
     * entries are skipped, and the list is empty when no source is set.
     */
    private ArrayList<Path> getSourceItemPaths() {
        ArrayList<Path> paths = new ArrayList<Path>();
        MediaSet set = mSourceMediaSet;
        if (set == null) return paths;
        if (mIsAlbumSet) {
            for (int i = 0, n = set.getSubMediaSetCount(); i < n; i++) {
                MediaSet sub = set.getSubMediaSet(i);
                if (sub != null) paths.add(sub.getPath());
            }
        } else {
            for (MediaItem item : set.getMediaItem(0, set.getMediaItemCount(), mSortType)) {
                if (item != null) paths.add(item.getPath());
            }
        }
        return paths;
    }

    private static void expandMediaSet(ArrayList<Path> items, MediaSet set) {
        int subCount = set.getSubMediaSetCount();
        // Depth first: items of nested sets come before the set's own items.
        for (int i = 0; i < subCount; i++) {
            expandMediaSet(items, set.getSubMediaSet(i));
        }
        int total = set.getMediaItemCount();
        // Items are read in pages of 50, so 120 items are read as 50, 50 and 20.
        int batch = 50;
        for (int index = 0; index < total; index += batch) {
            int count = Math.min(batch, total - index);
            for (MediaItem item : set.getMediaItem(index, count)) {
                items.add(item.getPath());
            }
        }
    }

    /**
     * The selected paths. On an album set, expandSet=true gives the items of the selected sets
     * instead of the set paths.
     */
    public ArrayList<Path> getSelected(boolean expandSet) {
        ArrayList<Path> selected = new ArrayList<Path>();
        if (mInverseSelection) {
            for (Path path : getSourceItemPaths()) {
                if (!mClickedSet.contains(path)) selected.add(path);
            }
        } else {
            selected.addAll(mClickedSet);
        }
        if (mIsAlbumSet && expandSet) {
            ArrayList<Path> items = new ArrayList<Path>();
            // An item found in more than one selected set is kept once, at its first position.
            // Sets the data manager cannot resolve are skipped.
            HashSet<Path> seen = new HashSet<Path>();
            for (Path path : selected) {
                MediaSet set = mDataManager.getMediaSet(path);
                if (set == null) continue;
                ArrayList<Path> setItems = new ArrayList<Path>();
                expandMediaSet(setItems, set);
                for (Path p : setItems) {
                    if (seen.add(p)) items.add(p);
                }
            }
            return items;
        }
        return selected;
    }

    public void setPressedPath(Path path) {
        mPressedPath = path;
    }

    public boolean isPressedPath(Path path) {
        // Compares by identity, so only the same Path object that was set matches, and null never
        // matches.
        return path != null && path == mPressedPath;
    }

    /** Nothing here shows the stamp click. */
    public void setStampClickIndex(int index) {
    }

    /** Slot whose book-style icon is active, or -1. */
    public void setBookChangeIcon(int index) {
        mBookChangeIcon = index;
    }

    public int getBookChangeIcon() {
        return mBookChangeIcon;
    }

    private void notifyMode(int mode) {
        if (mListener != null) mListener.onSelectionModeChange(mode);
    }
}
