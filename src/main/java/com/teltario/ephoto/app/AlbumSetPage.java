/*
 * Shows a grid of media sets on a GL root pane and turns taps into deeper album set pages, album
 * pages, a flip view or a picker result. The media set comes from the DataManager, goes through
 * AlbumSetDataAdapter into AlbumSetView, and slot taps come back as Handler messages to
 * onSingleTapUp. SelectionManager holds selection, pin and pressed state, which the grid drawers
 * and the action-mode handler all read. A two-bit loading mask ties adapter reloads and a one-time
 * sync to the spinner, and to leaving the page when nothing loads. onCreate must build the views
 * before the data, onResume restarts the adapter, view, eye tracking and sync, and onPause stops
 * them again. A per-album info menu opens dialogs for rename, delete, restyle, favorite removal
 * and export, and the slow work runs off the UI thread.
 */
package com.teltario.ephoto.app;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.Toast;

import com.teltario.ephoto.R;
import com.teltario.ephoto.anim.AnimationController;
import com.teltario.ephoto.common.ConstantValue;
import com.teltario.ephoto.common.Utils;
import com.teltario.ephoto.data.DataManager;
import com.teltario.ephoto.data.LocalMediaItem;
import com.teltario.ephoto.data.LocalMergeAlbum;
import com.teltario.ephoto.data.MediaDetails;
import com.teltario.ephoto.data.MediaItem;
import com.teltario.ephoto.data.MediaObject;
import com.teltario.ephoto.data.MediaSet;
import com.teltario.ephoto.data.Path;
import com.teltario.ephoto.data.StampAlbum;
import com.teltario.ephoto.data.StampAlbumSet;
import com.teltario.ephoto.flip.FlipActivity;
import com.teltario.ephoto.main.PinFolderData;
import com.teltario.ephoto.provider.EPhotoStampManager;
import com.teltario.ephoto.ui.ActionModeHandler;
import com.teltario.ephoto.ui.AlbumInfoMenu;
import com.teltario.ephoto.ui.AlbumSetView;
import com.teltario.ephoto.ui.DetailsHelper;
import com.teltario.ephoto.ui.GLCanvas;
import com.teltario.ephoto.ui.GLView;
import com.teltario.ephoto.ui.GridDrawer;
import com.teltario.ephoto.ui.HighlightDrawer;
import com.teltario.ephoto.ui.NinePatchTexture;
import com.teltario.ephoto.ui.PositionProvider;
import com.teltario.ephoto.ui.PositionRepository;
import com.teltario.ephoto.ui.SelectionManager;
import com.teltario.ephoto.ui.SlotView;
import com.teltario.ephoto.ui.StaticBackground;
import com.teltario.ephoto.util.AsusThemeUtility;
import com.teltario.ephoto.util.EPhotoUtils;
import com.teltario.ephoto.util.Future;
import com.teltario.ephoto.util.Log;
import com.teltario.ephoto.util.MediaSetUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * The page is itself the callback for selection changes, cluster switching, eye position updates,
 * sync completion and info menu actions, so each interface method below runs in response to one of
 * those components.
 */
public class AlbumSetPage extends ActivityState implements SelectionManager.SelectionListener,
        EPhotoActionBar.ClusterRunner, EyePosition.EyePositionListener, MediaSet.SyncListener,
        AlbumInfoMenu.AlbumSetPageInterface {
    @SuppressWarnings("unused")
    private static final String TAG = "AlbumSetPage";

    /**
     * Request codes handed to startStateForResult or startActivityForResult; onStateResult acts
     * only on REQUEST_TO_FLIP and ignores the rest.
     */
    private static final int REQUEST_DO_ANIMATION = 1;
    private static final int REQUEST_TO_FLIP = 2;
    private static final int REQUEST_NO_ANIMATION = 5;

    /**
     * Bundle keys shared with other pages: onCreate reads the cluster type, launch-from-place and
     * video-page entries, and initializeData reads the media path.
     */
    public static final String KEY_MEDIA_PATH = "media-path";
    public static final String KEY_SET_TITLE = "set-title";
    public static final String KEY_SET_SUBTITLE = "set-subtitle";
    public static final String KEY_SELECTED_CLUSTER_TYPE = "selected-cluster";
    public static final String KEY_LAUNCH_FROM_PLACE = "launch-from-place";
    public static final String KEY_VIDEO_PAGE = "video-page";
    /**
     * Name of the private SharedPreferences file in which onCreate records whether this page is
     * the video page.
     */
    private static final String FILENAME = "video-page-settings";

    /**
     * Passed to AlbumSetDataAdapter as the size of its data cache.
     */
    private static final int DATA_CACHE_SIZE = 256;
    /**
     * Passed to initializeDialogBuilder in place of a string id, so the builder skips that button.
     */
    private static final int INVALID_RES_ID = -1;
    /**
     * Slot index meaning that no slot was hit; onSingleTapUp returns at once on it.
     */
    private static final int INDEX_NONE = -1;

    /**
     * Handler message code sent by the delete thread; it is negative so it cannot clash with slot
     * indexes, which the handler's default branch reads as taps.
     */
    private static final int LEAVE_SELECTION_MODE = -200;

    /**
     * Static, so it is shared by every instance of this page; onResume resets the animation
     * resources only while it is false and then clears it.
     */
    private static boolean isSwitchState = false;
    /**
     * Animation kinds for shrinkActionBar; the handler's -100 message passes the alpha kind.
     */
    private static final int ACTION_BAR_ALPHA_ANIM = 1;
    private static final int ACTION_BAR_TRANS_ANIM = 2;

    /**
     * Converted to pixels in onLayout to set the depth of the view point matrix.
     */
    private static final float USER_DISTANCE_METER = 0.3f;

    private AlbumSetView mAlbumSetView;
    private AlbumSetDataAdapter mAlbumSetDataAdapter;

    private ActionBar mActionBar;
    private ActionModeHandler mActionModeHandler;

    private HighlightDrawer mHighlightDrawer;
    private DetailsHelper mDetailsHelper;
    private MyDetailsSource mDetailsSource;
    private boolean mShowDetails;
    private Vibrator mVibrator;

    protected SelectionManager mSelectionManager;

    private StaticBackground mStaticBackground;
    private EyePosition mEyePosition;
    /**
     * Eye offsets written by onEyePositionChanged and added to the view point in render.
     */
    private float mX;
    private float mY;
    private float mZ;
    /**
     * Drawer for normal and multi-select mode; mPinDrawer is a second drawer over the same
     * SelectionManager that differs only in its selected frame.
     */
    private GridDrawer mGridDrawer;
    private GridDrawer mPinDrawer;
    private MediaSet mMediaSet;

    /**
     * Cluster type from the launch bundle; it picks the info menu, picker and action bar behavior
     * across the page.
     */
    private int mClusterType;
    /**
     * Cluster type passed back to showClusterMenu so the cluster menu shows the current choice.
     */
    private int mSelectedAction;
    /**
     * True when no AlbumPage is on the state stack; set in onCreateActionBar and, on API 17 and
     * up, again in onResume.
     */
    private boolean mShowClusterMenu;
    /**
     * Set from the "get-content" bundle entry; when true the page acts as a picker and taps do not
     * enter selection mode.
     */
    private boolean mGetContent;
    /**
     * Set from "get-album"; a tap then returns the album's path and name to the caller and
     * finishes the activity.
     */
    private boolean mGetAlbum;
    /**
     * Set from "multi-select-picker"; forwarded to AlbumPage and restored into EPhotoUtils on
     * pause and resume.
     */
    private boolean mMultiSelectMode;
    private int mGetContentMode;
    /**
     * Receives slot taps from AlbumSetView and control messages; it is created in onCreate, so
     * posts land on the thread that built the page.
     */
    private Handler mHandler;

    /**
     * True between onResume and onPause; loading and sync completions clear their bits only while
     * it is set.
     */
    private boolean mIsActive = false;
    private String mTitle;
    private String mSubtitle;

    /**
     * Pending sync from MediaSet.requestSync; onPause cancels it and drops the reference.
     */
    private Future<Integer> mSyncTask = null;

    /**
     * Bit mask of BIT_LOADING_RELOAD and BIT_LOADING_SYNC; the spinner shows while it is non-zero.
     */
    private int mLoadingBits = 0;
    /**
     * Becomes true after the first successful sync, after which onResume stops requesting syncs.
     */
    private boolean mInitialSynced = false;
    private static final int BIT_LOADING_RELOAD = 1;
    private static final int BIT_LOADING_SYNC = 2;

    /**
     * Menu items cached in onCreateActionBar and checkPinned so their titles can carry the
     * selected count.
     */
    private Menu mMultiSelectMenu;
    private AlbumInfoMenu mAlbuminfomenu;
    private ProgressDialog mDeleteProgressDialog;
    /**
     * These dialogs are built the first time they are needed and reused on later calls.
     */
    private AlertDialog mRemoveFavoriteAlbumDialog = null;
    private AlertDialog mRenameAlbumDialog = null;
    private EditText mRenameAlbumDialogEditText = null;
    public ChangeBookStyleDialog mBookStyleDialog;
    private final static String ASUSSTORY_PACKAGE_NAME = "com.teltario.story";
    private boolean isVideoPage = false;
    /**
     * Editor on the FILENAME preferences, kept after onCreate commits the video-page flag.
     */
    private SharedPreferences.Editor editor;
    private MenuItem mPinDoneMenu;
    private MenuItem mPickerDoneMenu;
    private MenuItem mPickerSelectAllMenu;
    private MenuItem mPickerDeSelectAllMenu;

    private boolean mMultiSelectPicker = false;

    // ////////////////////////////////////////////////////////////////////////////////////////
    // Pin: up to 4 pinned folders
    // ////////////////////////////////////////////////////////////////////////////////////////
    private static final int PINNED_MAX_NUM = 4;

    /**
     * Feeds DetailsHelper from the adapter; mIndex is the slot whose details are shown and is
     * updated by findIndex and by onLongTap.
     */
    private class MyDetailsSource implements DetailsHelper.DetailsSource {
        private int mIndex;

        @Override
        public int size() {
            return mAlbumSetDataAdapter.size();
        }

        @Override
        public int getIndex() {
            return mIndex;
        }

        /**
         * Keeps the hint if that slot is loaded, otherwise falls back to the first active slot;
         * returns -1 when even that slot is not active, e.g. when the adapter has nothing loaded.
         */
        @Override
        public int findIndex(int indexHint) {
            if (mAlbumSetDataAdapter.isActive(indexHint)) {
                mIndex = indexHint;
            } else {
                mIndex = mAlbumSetDataAdapter.getActiveStart();
                if (!mAlbumSetDataAdapter.isActive(mIndex)) {
                    return -1;
                }
            }
            return mIndex;
        }

        /**
         * Highlights the slot's set in the grid as a side effect, so the details panel and
         * highlight stay on the same item; returns null when the slot has no media set.
         */
        @Override
        public MediaDetails getDetails() {
            MediaObject item = mAlbumSetDataAdapter.getMediaSet(mIndex);
            MediaDetails details;

            if (item != null) {
                mHighlightDrawer.setHighlightItem(item.getPath());
                details = item.getDetails();
            } else {
                details = null;
            }

            return details;
        }

        /**
         * Both sizes are reported as 0 for album sets.
         */
        @Override
        public int getWidth() {
            return 0;
        }

        @Override
        public int getHeight() {
            return 0;
        }
    }

    /**
     * Ties the adapter's reload cycle to BIT_LOADING_RELOAD so the spinner and the empty-page
     * check in clearLoadingBit follow data loading.
     */
    private class MyLoadingListener implements LoadingListener {
        @Override
        public void onLoadingStarted() {
            setLoadingBit(BIT_LOADING_RELOAD);
        }

        /**
         * Ignored while paused; onResume sets the reload bit again before restarting the adapter.
         */
        @Override
        public void onLoadingFinished() {
            if (mIsActive) {
                clearLoadingBit(BIT_LOADING_RELOAD);
            }
        }
    }

    /**
     * Locking rendering keeps render from reading a mix of old and new x, y and z; invalidate then
     * redraws with the new view point.
     */
    @Override
    public void onEyePositionChanged(float x, float y, float z) {
        mRootPane.lockRendering();
        mX = x;
        mY = y;
        mZ = z;
        mRootPane.unlockRendering();
        mRootPane.invalidate();
    }

    /**
     * Back closes the first open layer: details, then selection mode, then the picker, then the
     * page itself.
     */
    @Override
    public void onBackPressed() {
        // For cluster type 4 an open info menu is hidden, and the chain below still runs, so one
        // press can close the menu and also leave the page.
        if (mClusterType == 4) {
            if (mAlbuminfomenu.getVisibility() == View.VISIBLE) {
                hideAlbumInfoMenu();
            }
        }

        if (mShowDetails) {
            hideDetails();
        } else if (mSelectionManager.inSelectionMode()) {
            mSelectionManager.leaveSelectionMode();
        } else if (mGetContent) {
            EPhotoActionBar actionBar = mActivity.getEPhotoActionBar();
            if (mClusterType != 4) {
                EPhotoUtils.handleShowPickerItem(actionBar, mGetContent,
                        mActivity.getEPhotoApplication().getTypeBits());
            }
            if (EPhotoUtils.isMultiSelectMode()) {
                clearMultiSelectParams();
            }
            // Positions are saved before leaving so the page returned to can animate from where
            // slots were.
            mAlbumSetView.savePositions(PositionRepository.getInstance(mActivity));
            super.onBackPressed();
        } else {
            mAlbumSetView.savePositions(PositionRepository.getInstance(mActivity));
            super.onBackPressed();
        }
    }

    /**
     * Fills center with the slot's center in root pane coordinates, for the next page's opening
     * animation, and saves all slot positions first.
     */
    private void savePositions(int slotIndex, int[] center) {

        // Get slot center relative to the root pane.
        Rect offset = new Rect();
        mRootPane.getBoundsOf(mAlbumSetView, offset);
        mAlbumSetView.savePositions(PositionRepository.getInstance(mActivity));
        Rect r = mAlbumSetView.getSlotRect(slotIndex);

        int scrollX = mAlbumSetView.getScrollX();
        int scrollY = mAlbumSetView.getScrollY();
        // Example: offset.left 0, slot left 100 and right 300, scrollX 0 gives x 200; offset.top
        // 80, slot top 400 and bottom 600, scrollY 250 gives y 80 + 500 - 250 = 330.
        center[0] = offset.left + (r.left + r.right) / 2 - scrollX;
        center[1] = offset.top + (r.top + r.bottom) / 2 - scrollY;
    }

    /**
     * Clears the static style-change flag and the change icon index so the next tap is handled as
     * a normal tap again.
     */
    public void hideAlbumInfoMenu() {
        AlbumSetView.doChangeBookStyle = false;
        mAlbuminfomenu.hide();
        mSelectionManager.setBookChangeIcon(-1);
        mAlbumSetView.invalidate();
    }

    /**
     * Reached through the handler's default branch with the slot index and scroll offset; the
     * branches are, in order, book style change, details, navigation and selection toggle.
     */
    public void onSingleTapUp(int slotIndex, int x, int y, int scroll) {
        if (slotIndex == INDEX_NONE) {
            return;
        }
        MediaSet targetSet = mAlbumSetDataAdapter.getMediaSet(slotIndex);
        if (targetSet == null) {
            return;
        }

        // A tap on anything other than a StampAlbum ends style-change mode, so only stamp albums
        // reach the info menu branch below.
        if (!StampAlbum.class.isInstance(targetSet)) {
            AlbumSetView.doChangeBookStyle = false;
        }

        // Pickers never show the info menu, even with the style flag set.
        if (AlbumSetView.doChangeBookStyle && !mGetContent) {

            if (StampAlbum.class.isInstance(targetSet)) {
                Rect slotRect = mAlbumSetView.getSlotRect(slotIndex);

                // the rect of change book style icon
                Rect changeBookIconRect = mAlbumSetView
                        .getChangeBookIconRect(slotIndex, slotRect);

                int stampType = ((StampAlbum) targetSet).getStampType();
                int offset = mActivity.getResources()
                        .getDimensionPixelSize(R.dimen.menu_x_offset);
                int slotBottomPadding = mActivity
                        .getResources()
                        .getDimensionPixelSize(R.dimen.album_cluster_bottom_padding);

                // The menu's show type depends on the stamp type and on whether the album holds at
                // least one item that is not video; stamp type 1 uses -4 or -3 and stamp type 0
                // uses -2 or -1.
                if (stampType == 1) {
                    if(targetSet.getMediaItemCount() != 0 && !targetSet.isAllVideo()) {
                        mAlbuminfomenu.setShowType(-4);
                    } else {
                        mAlbuminfomenu.setShowType(-3);
                    }
                    // The menu is anchored at the slot's bottom right, moved by the menu offset
                    // and bottom padding and shifted up by scroll; the last argument is the icon's
                    // left edge minus two offsets.
                    mAlbuminfomenu.show(slotRect.right + offset, slotRect.bottom + slotBottomPadding - scroll,
                            scroll, changeBookIconRect.left - offset * 2);

                } else if (stampType == 0) {
                    if(targetSet.getMediaItemCount() != 0 && !targetSet.isAllVideo()) {
                        mAlbuminfomenu.setShowType(-2);
                    } else {
                        mAlbuminfomenu.setShowType(-1);
                    }
                    mAlbuminfomenu.show(slotRect.right + offset, slotRect.bottom + slotBottomPadding - scroll,
                            scroll, changeBookIconRect.left - offset * 2);
                }
            }
            // The chosen slot is stored on the menu, where the rename, delete, style and export
            // handlers read it later.
            mAlbuminfomenu.targetSetIndex = slotIndex;
            mSelectionManager.setBookChangeIcon(slotIndex);
            mAlbumSetView.invalidate();

        } else if (mShowDetails) {
            // With details open a tap only moves the highlight and details to the tapped set.
            Path path = targetSet.getPath();
            mHighlightDrawer.setHighlightItem(path);
            mDetailsHelper.reloadDetails(slotIndex);
        } else if (!mSelectionManager.inSelectionMode()) {
            // The new page gets a copy of this page's bundle plus the tapped set's path and
            // on-screen center.
            Bundle data = new Bundle(getData());
            String mediaPath = targetSet.getPath().toString();
            int[] center = new int[2];
            savePositions(slotIndex, center);
            data.putIntArray("set-center", center);
            // Album picking ends here with RESULT_OK and an intent holding "album-path" and
            // "album-name".
            if (mGetAlbum) {
                Activity activity = (Activity) mActivity;
                Intent result = new Intent()
                        .putExtra("album-path", targetSet.getPath()
                                .toString())
                        .putExtra("album-name", targetSet.getName());
                activity.setResult(Activity.RESULT_OK, result);
                activity.finish();
            } else if (targetSet.getSubMediaSetCount() > 0) {
                // A set with sub-sets opens another AlbumSetPage on that path rather than an
                // album.
                data.putString(KEY_MEDIA_PATH, mediaPath);
                mActivity.getStateManager().startStateForResult(AlbumSetPage.class,
                        REQUEST_DO_ANIMATION, data);
            } else {
                // Outside pickers, a set whose supported operations include bit 0x800 asks the
                // album page to select all of its items.
                if (!mGetContent
                        && ((targetSet.getSupportedOperations() & 0x800) != 0)) {
                    data.putBoolean("auto-select-all", true);
                }
                data.putString(KEY_MEDIA_PATH, mediaPath);
                // The album page is told to show a cluster menu only when no AlbumPage is already
                // on the stack.
                data.putBoolean("cluster-menu",
                        !mActivity.getStateManager().hasStateClass(AlbumPage.class));
                // Enter mode 1, set in onResume for cluster action 4 outside pickers, opens the
                // leaf album in FlipActivity instead of AlbumPage.
                if (mActivity.getEnterMode() == 1) {
                    Activity activity = (Activity) mActivity;
                    Intent intent = new Intent();
                    intent.putExtra("media-path", mediaPath);
                    intent.putExtra("from-album", true);
                    intent.setClass(activity, FlipActivity.class);
                    activity.startActivityForResult(intent, REQUEST_TO_FLIP);
                    activity.overridePendingTransition(R.anim.flipactivity_fade_in,
                            R.anim.albumsetpage_to_flipactivity_fade_out);
                } else {
                    // Cluster type 0 marks the album page as opened from photos; every other
                    // cluster type marks it as opened from an album.
                    if (mClusterType == 0) {
                        data.putBoolean("from-photo", true);
                    } else {
                        data.putBoolean("from-album", true);
                    }
                    data.putBoolean(KEY_VIDEO_PAGE, isVideoPage);
                    // The multi-select picker flag is passed on so AlbumPage keeps picking in the
                    // same mode.
                    data.putBoolean("multi-select-picker", mMultiSelectMode);
                    mActivity.getStateManager().startStateForResult(
                            AlbumPage.class, REQUEST_DO_ANIMATION, data);
                }
            }
        } else {
            // Click when selection mode
            int pre_count = mSelectionManager.getSelectedCount();

            // Pin mode never selects the camera folder or MTP folders
            if (mSelectionManager.isInPinMode()
                    && (Integer.parseInt(targetSet.getPath().getSuffix()) == MediaSetUtils.CAMERA_BUCKET_ID
                    || targetSet.getPath().toString().startsWith("/mtp"))) {
                return;
            }

            // Toggling updates SelectionManager, whose listener callbacks reach onSelectionChange
            // and onSelectionModeChange.
            mSelectionManager.toggle(targetSet.getPath());
            mAlbumSetView.invalidate();
            // pre_count is taken before the toggle so checkPinned can tell an addition from a
            // removal.
            checkPinned(pre_count);
        }
    }

    // ////////////////////////////////////////////////////////////////////////////////////////
    // Pin: up to 4 pinned folders
    // ////////////////////////////////////////////////////////////////////////////////////////
    private void checkPinned(int pre_count) {
        // Outside pin mode nothing happens; in pin mode the Done item shows the new count, e.g.
        // "Done(3)".
        if (!mSelectionManager.isInPinMode()) {
            return;
        }

        int count = mSelectionManager.getSelectedCount();

        if (mPinDoneMenu != null) {
            String done = mActivity.getResources().getString(R.string.done);
            mPinDoneMenu.setTitle(done + "(" + count + ")");
        }

        // Example: with 4 pinned, tapping a fifth folder raises the count to 5 and the dialog
        // appears; tapping one of the 4 lowers it to 3 and no dialog appears.
        if (pre_count == PINNED_MAX_NUM && count >= PINNED_MAX_NUM) {
            showPinnedOutOfBound();
        }
    }

    // Pop up dialog when pinned folder reach max number for 4
    private void showPinnedOutOfBound() {
        // The message string is formatted with PINNED_MAX_NUM, so it states the limit of 4.
        String title = mActivity.getAndroidContext().getString(R.string.pinned_reach_max_title);
        String res = mActivity.getAndroidContext().getString(R.string.pinned_reach_max_message);
        String message = String.format(res, PINNED_MAX_NUM);

        Dialog dialog = new AlertDialog.Builder((Activity) mActivity,
                AsusThemeUtility.AlertDialogTheme).setTitle(title).setMessage(message)
                .setPositiveButton(R.string.tag_warn_dialog_ok_btn,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        }).create();
        dialog.show();
    }

    /**
     * Marks the set under the finger as pressed for drawing; the stamp click index is set only for
     * cluster type 4 and reset to -1 for the rest.
     */
    private void onDown(int index) {
        MediaSet set = mAlbumSetDataAdapter.getMediaSet(index);
        if (set != null) {
            mSelectionManager.setPressedPath(set.getPath());
        }

        if (mClusterType == 4) {
            mSelectionManager.setStampClickIndex(index);
        } else {
            mSelectionManager.setStampClickIndex(-1);
        }

        mAlbumSetView.invalidate();
    }

    /**
     * Clears both pressed markers set by onDown and redraws.
     */
    private void onUp() {
        mSelectionManager.setPressedPath(null);
        mSelectionManager.setStampClickIndex(-1);
        mAlbumSetView.invalidate();
    }

    /**
     * Long press starts or extends selection, but not in pickers, album picking or while details
     * are shown.
     */
    public void onLongTap(int slotIndex) {
        if (mGetContent || mGetAlbum || mShowDetails) {
            return;
        }
        MediaSet set = mAlbumSetDataAdapter.getMediaSet(slotIndex);
        if (set == null) {
            return;
        }
        int pre_count = mSelectionManager.getSelectedCount();

        // Pin mode never selects the camera folder or MTP folders
        if (mSelectionManager.isInPinMode()
                && (Integer.parseInt(set.getPath().getSuffix()) == MediaSetUtils.CAMERA_BUCKET_ID
                || set.getPath().toString().startsWith("/mtp"))) {
            return;
        }

        // Keeps the action bar shown while selecting.
        mSetActionBarHide = false;
        mSelectionManager.setAutoLeaveSelectionMode(true);
        mSelectionManager.toggle(set.getPath());
        // Moves the details source to the pressed slot so details opened next start there.
        mDetailsSource.findIndex(slotIndex);
        mAlbumSetView.invalidate();

        checkPinned(pre_count);
    }

    /**
     * Builds the target path from the current set, or from the top set for the picker's type bits
     * when those are 1 or 2, and switches this state to the page for the cluster type.
     */
    @Override
    public void doCluster(int clusterType) {
        String basePath = mMediaSet.getPath().toString();
        if (mGetContent
                && (mActivity.getEPhotoApplication().getTypeBits() == 1 || mActivity
                        .getEPhotoApplication().getTypeBits() == 2)) {
            int typeBits = mActivity.getEPhotoApplication().getTypeBits();
            String mediaPath = mActivity.getDataManager().getTopSetPath(typeBits);
            MediaSet contentMediaSet = mActivity.getDataManager().getMediaSet(mediaPath);
            basePath = contentMediaSet.getPath().toString();
        }

        // The cluster switch is applied to basePath; cluster type 21 builds its own path further
        // down.
        String newPath = FilterUtils.switchClusterPath(basePath, clusterType);
        Bundle data = new Bundle(getData());
        data.putString(AlbumSetPage.KEY_MEDIA_PATH, newPath);
        data.putInt(AlbumSetPage.KEY_SELECTED_CLUSTER_TYPE, clusterType);

        // Type 2 goes to PlacePage, 1 to TimesAlbumSetPage, 3 to PeopleAlbumSetPage, 21 to a
        // tag-clustered AlbumSetPage, and any other type to an AlbumSetPage on the new path.
        if (clusterType == 2) {
            mActivity.getStateManager().switchState(this, PlacePage.class, data);
        } else if (clusterType == 1) {
            data.putBoolean(AlbumSetPage.KEY_LAUNCH_FROM_PLACE, false);
            mActivity.getStateManager().switchState(this, TimesAlbumSetPage.class, data);
        } else if (clusterType == 3) {
            data.putBoolean(AlbumSetPage.KEY_LAUNCH_FROM_PLACE, false);
            mActivity.getStateManager().switchState(this, PeopleAlbumSetPage.class, data);
        } else if (clusterType == 21) {
            // The tag path starts from the top set for type bits 7; in a picker, type bits 1 or 5
            // add the image-only filter, 2 or 6 the video-only filter, and anything else
            // FILTER_ALL.
            newPath = FilterUtils.switchClusterPath(mActivity.getDataManager().getTopSetPath(7), FilterUtils.CLUSTER_BY_TAG);
            if (mGetContent) {
                if (mActivity.getEPhotoApplication().getTypeBits() == 1
                        || mActivity.getEPhotoApplication().getTypeBits() == 5) {
                    newPath = FilterUtils.newFilterPath(newPath, FilterUtils.FILTER_IMAGE_ONLY);
                } else if (mActivity.getEPhotoApplication().getTypeBits() == 2
                        || mActivity.getEPhotoApplication().getTypeBits() == 6) {
                    newPath = FilterUtils.newFilterPath(newPath, FilterUtils.FILTER_VIDEO_ONLY);
                } else {
                    newPath = FilterUtils.newFilterPath(newPath, FilterUtils.FILTER_ALL);
                }
            } else {
                newPath = FilterUtils.newFilterPath(newPath, FilterUtils.FILTER_ALL);
            }
            // The bundle is rebuilt so the tag path and type 21 replace the values put in above.
            data = new Bundle(getData());
            data.putString(AlbumSetPage.KEY_MEDIA_PATH, newPath);
            data.putInt(AlbumSetPage.KEY_SELECTED_CLUSTER_TYPE, 21);
            data.putBoolean(AlbumSetPage.KEY_LAUNCH_FROM_PLACE, false);
            mActivity.getStateManager().switchState(this, AlbumSetPage.class, data);
        } else { // Albums
            mActivity.getStateManager().switchState(this, AlbumSetPage.class, data);
        }
    }

    /**
     * Rewrites the current path with the new filter and replaces this state with an AlbumSetPage
     * on it.
     */
    public void doFilter(int filterType) {
        String basePath = mMediaSet.getPath().toString();
        String newPath = FilterUtils.switchFilterPath(basePath, filterType);
        Bundle data = new Bundle(getData());
        data.putString(AlbumSetPage.KEY_MEDIA_PATH, newPath);
        // Positions are saved first so the replacement page can start its transition from the
        // current slots.
        mAlbumSetView.savePositions(PositionRepository.getInstance(mActivity));
        mActivity.getStateManager().switchState(this, AlbumSetPage.class, data);
    }

    /**
     * Redraws so the grid reflects whatever the finished operation changed.
     */
    public void onOperationComplete() {
        mAlbumSetView.invalidate();
    }

    /**
     * Order matters: views are built before data because initializeData needs mSelectionManager
     * and mAlbumSetView, and startTransition and setHandler need the view as well.
     */
    @Override
    public void onCreate(Bundle data, Bundle restoreState) {
        int clusterType = data.getInt(KEY_SELECTED_CLUSTER_TYPE, 0);
        EPhotoActionBar actionBar = mActivity.getEPhotoActionBar();
        // Cluster type 21 is left out, so the action bar keeps its current cluster type.
        if (clusterType != 21) {
            actionBar.setClusterType(clusterType);
        }

        mActivity.getMainPage().setVisibility(View.INVISIBLE);
        mActionBar = ((Activity) mActivity).getActionBar();
        // Picker state comes from the bundle; in a picker the cluster type doubles as the
        // get-content mode.
        mGetContent = data.getBoolean("get-content", false);
        mGetContentMode = data.getInt(KEY_SELECTED_CLUSTER_TYPE, 0);
        mMultiSelectMode = data.getBoolean("multi-select-picker", false);

        // Pickers keep the action bar visible; otherwise the video-page flag is read and saved to
        // preferences.
        if (mGetContent) {
            mActivity.getEPhotoActionBar().setGetContentMode(mGetContentMode);
            mSetActionBarHide = false;
        } else {
            mSetActionBarHide = true;
            isVideoPage = data.getBoolean(KEY_VIDEO_PAGE, false);
            editor = mActivity.getAndroidContext().getSharedPreferences(FILENAME, Context.MODE_PRIVATE).edit();
            editor.putBoolean(KEY_VIDEO_PAGE, isVideoPage);
            editor.commit();
        }

        // mClusterType is still unset during initializeViews, so the cluster type is passed in as
        // an argument.
        initializeViews(clusterType);
        initializeData(data);

        mClusterType = clusterType;
        boolean fromPlace = data.getBoolean(KEY_LAUNCH_FROM_PLACE, false);
        // Coming from the place page with cluster type 0 or 1 makes the action bar animate in
        // reverse.
        if (clusterType == 0) {
            if (fromPlace == true) {
                mActivity.getEPhotoActionBar().mDoInverseAnimate = true;
            }
        } else if (clusterType == 1) {
            if (fromPlace == true) {
                mActivity.getEPhotoActionBar().mDoInverseAnimate = true;
            }
        }

        Context context = mActivity.getAndroidContext();
        // Closing the book style dialog in any way hides the info menu.
        mBookStyleDialog = new ChangeBookStyleDialog(context, mAlbumSetView,
                mSelectionManager);
        mBookStyleDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                hideAlbumInfoMenu();
                mAlbumSetView.invalidate();
            }
        });

        // Marks the next animation as an opening one; onStateResult switches it to closing after a
        // flip.
        AnimationController.setAnimationKind(ConstantValue.ANIMATION_KIND_OPEN);

        mGetAlbum = data.getBoolean("get-album", false);
        mTitle = data.getString(KEY_SET_TITLE);
        mSubtitle = data.getString(KEY_SET_SUBTITLE);
        mEyePosition = new EyePosition(context, this);
        mDetailsSource = new MyDetailsSource();

        mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

        // mSelectedAction is set only when the action bar exists, and stays 0 otherwise.
        if (actionBar != null) {
            mSelectedAction = data.getInt(KEY_SELECTED_CLUSTER_TYPE, 0);
        }

        // Reads slot positions saved by the previous page so the grid can animate from them.
        startTransition();

        mAlbumSetView.setAnimationStatus(2);

        // Negative codes are control messages; any other code is a slot index from AlbumSetView,
        // with x and y in arg1 and arg2 and the scroll offset under "Scroll" in the data bundle.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case LEAVE_SELECTION_MODE:
                        onSelectionModeChange(2);
                        break;
                    // Ignored message codes
                    case -102:
                    // Codes -101 and -102 are received and ignored.
                    case -101:
                        break;
                    case -100:
                        shrinkActionBar(ACTION_BAR_ALPHA_ANIM);
                        break;
                    // Slot taps arrive here instead of through the listener's empty onSingleTapUp.
                    default:
                        Bundle data = msg.getData();
                        int scroll = data.getInt("Scroll");

                        int slotIndex = msg.what;
                        int x = msg.arg1;
                        int y = msg.arg2;
                        onSingleTapUp(slotIndex, x, y, scroll);
                }
            }
        };

        // Hands the handler to the view, which posts the tap messages handled above.
        mAlbumSetView.setHandler(mHandler);
        mAlbuminfomenu = new AlbumInfoMenu(mActivity, this);
        mRootPane.addComponent(mAlbuminfomenu);
    }

    /**
     * When the mask drops to zero the spinner is hidden and an empty result leaves the page.
     */
    private void clearLoadingBit(int loadingBit) {
        mLoadingBits &= ~loadingBit;
        if (mLoadingBits == 0) {
            EPhotoUtils.setSpinnerVisibility((Activity) mActivity, false);
            // With nothing to show, the video page switches to MainPage; other pages finish only
            // when more than two states are on the stack.
            if (mAlbumSetDataAdapter.size() == 0) {
                // Nothing to show: leave the video page or finish the current state
                if (isVideoPage) {
                    try {
                        Bundle data = new Bundle();
                        mActivity.getStateManager().switchState(this, MainPage.class, data);
                    } catch (Exception ex) {
                        Log.d(TAG, ex.toString());
                    }
                } else if (mActivity.getStateManager().getStateCount() > 2) {
                    // Failures while switching or finishing are only logged.
                    try {
                        mActivity.getStateManager().finishState(AlbumSetPage.this);
                    } catch (Exception ex) {
                        Log.d(TAG, ex.toString());
                    }
                }
            }
        }
    }

    /**
     * The spinner is turned on only on the change from no bits to some bits, and never in a
     * picker.
     */
    private void setLoadingBit(int loadingBit) {
        if (mLoadingBits == 0 && !mGetContent) {
            EPhotoUtils.setSpinnerVisibility((Activity) mActivity, true);
        }
        mLoadingBits |= loadingBit;
    }

    /**
     * mIsActive goes false before the components pause, so late loading callbacks no longer clear
     * bits.
     */
    @Override
    public void onPause() {
        super.onPause();
        EPhotoActionBar actionBar = mActivity.getEPhotoActionBar();
        if (mClusterType != 4) {
            EPhotoUtils.handleShowPickerItem(actionBar, mGetContent,
                    mActivity.getEPhotoApplication().getTypeBits());
        }
        // The multi-select mode in EPhotoUtils is rewritten from this page's own flag on pause and
        // on resume, so pages on the stack do not leave each other's mode behind.
        if (mMultiSelectMode) {
            EPhotoUtils.setMultiSelectMode(true);
        } else {
            EPhotoUtils.setMultiSelectMode(false);
        }

        // Pauses the action mode, adapter, view, eye tracking and details, in that order; onResume
        // restarts them.
        mIsActive = false;
        mActionModeHandler.pause();
        mAlbumSetDataAdapter.pause();
        mAlbumSetView.pause();
        mEyePosition.pause();
        DetailsHelper.pause();

        // A sync still pending is cancelled and its bit cleared, since its completion would be
        // ignored while inactive.
        if (mSyncTask != null) {
            mSyncTask.cancel();
            mSyncTask = null;
            clearLoadingBit(BIT_LOADING_SYNC);
        }
    }

    /**
     * A delete progress dialog still showing is dismissed when the state is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mDeleteProgressDialog != null && mDeleteProgressDialog.isShowing()) {
            mDeleteProgressDialog.dismiss();
        }
    }

    /**
     * Restores action bar state, makes the root pane the content, restarts loading and requests a
     * sync until one has succeeded.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Skipped when the static flag was left set by a state switch.
        if (!isSwitchState) {
            // resume animation
            AnimationController.setResourceReady(false);
        }

        mIsActive = true;
        EPhotoActionBar actionBar = mActivity.getEPhotoActionBar();
        if (mClusterType != 4) {
            EPhotoUtils.handleShowPickerItem(actionBar, mGetContent,
                    mActivity.getEPhotoApplication().getTypeBits());
        }
        if (mMultiSelectMode) {
            EPhotoUtils.setMultiSelectMode(true);
        } else {
            EPhotoUtils.setMultiSelectMode(false);
        }

        // On API 17 and up the cluster menu flag is recomputed from whether an AlbumPage is on the
        // stack.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            boolean inAlbum = mActivity.getStateManager().hasStateClass(AlbumPage.class);
            mShowClusterMenu = !inAlbum;
        }

        // Outside pickers the cluster menu is shown except for cluster type 4 and the video page;
        // in pickers it is always shown; with nothing selected the action bar is shown as well.
        if (mShowClusterMenu && actionBar != null && !mGetContent) {
            if (mClusterType != 4 && !isVideoPage) {
                actionBar.showClusterMenu(mSelectedAction, this);
            }
            if (mSelectionManager.getSelectedCount() < 1) {
                mActionBar.show();
            }
        } else if (mGetContent) {
            actionBar.showClusterMenu(mSelectedAction, this);
            if (mSelectionManager.getSelectedCount() < 1) {
                mActionBar.show();
            }
        }

        // The static flag is cleared after the content pane is set, so only the first resume after
        // it was set skips the animation reset.
        setContentPane(mRootPane);
        isSwitchState = false;

        // The reload bit is set before adapter.resume so the spinner is on before loading starts;
        // MyLoadingListener clears it.
        setLoadingBit(BIT_LOADING_RELOAD);
        mAlbumSetDataAdapter.resume();
        mAlbumSetView.resume();
        mEyePosition.resume();
        mActionModeHandler.resume();

        // Example: on first resume both bits are set, giving 3; loading finished leaves 2, sync
        // done leaves 0, and the spinner is hidden.
        if (!mInitialSynced) {
            setLoadingBit(BIT_LOADING_SYNC);
            mSyncTask = mMediaSet.requestSync(this);
        }

        // Cluster actions 0, 1, 3 and 10 use enter mode 0; action 4 uses mode 1 unless picking;
        // other actions leave the mode unchanged.
        switch (mActivity.getEPhotoActionBar().getClusterTypeAction()) {
            case 0:
                mActivity.setEnterMode(0);
                break;
            case 1:
                mActivity.setEnterMode(0);
                break;
            case 3:
                mActivity.setEnterMode(0);
                break;
            case 4:
                mActivity.setEnterMode(mGetContent ? 0 : 1);
                break;
            case 10:
                mActivity.setEnterMode(0);
                break;
        }

        // In multi-select mode or album picking the cluster menu is hidden again, after the
        // branches above may have shown it.
        if (EPhotoUtils.isMultiSelectMode() || mGetAlbum) {
            actionBar.hideClusterMenu();
        }
    }

    /**
     * Binds the media set to the selection manager and to a new adapter that feeds mAlbumSetView.
     */
    private void initializeData(Bundle data) {
        String mediaPath = data.getString(AlbumSetPage.KEY_MEDIA_PATH);
        // The video page ignores the bundle's media path and always shows "/local/video".
        if (isVideoPage) {
            mMediaSet = mActivity.getDataManager().getMediaSet("/local/video");

        } else {
            mMediaSet = mActivity.getDataManager().getMediaSet(mediaPath);
        }
        // The selection manager needs the source set to resolve what is selected.
        mSelectionManager.setSourceMediaSet(mMediaSet);

        mAlbumSetDataAdapter = new AlbumSetDataAdapter(mActivity, mMediaSet, DATA_CACHE_SIZE);
        mAlbumSetDataAdapter.setLoadingListener(new MyLoadingListener());
        mAlbumSetView.setModel(mAlbumSetDataAdapter);
    }

    /**
     * Creates the selection manager, drawers, slot view and action mode handler, and adds the
     * background and slot view to the root pane in that order.
     */
    private void initializeViews(int clusterType) {
        mSelectionManager = new SelectionManager(mActivity, true);
        mSelectionManager.setSelectionListener(this);

        mStaticBackground = new StaticBackground(mActivity.getAndroidContext());
        mRootPane.addComponent(mStaticBackground);

        // The grid drawer and pin drawer share mSelectionManager, so both draw the same selection
        // and only their frames differ.
        mGridDrawer = new GridDrawer((Context) mActivity, mSelectionManager);

        NinePatchTexture mMultiSelectFrame = new NinePatchTexture(mActivity.getAndroidContext(),
                R.drawable.asus_thumb_multi_select);
        NinePatchTexture mPinSelectFrame = new NinePatchTexture(mActivity.getAndroidContext(),
                R.drawable.asus_thumb_multi_pin);

        mGridDrawer.setFrameSelected(mMultiSelectFrame);

        // Pin: create a pin mode drawer to draw the icons
        mPinDrawer = new GridDrawer((Context) mActivity, mSelectionManager);
        mPinDrawer.setFrameSelected(mPinSelectFrame);

        Config.AlbumSetPage config = Config.AlbumSetPage.get((Context) mActivity);

        // Cluster types 4 and 0 use the album-cluster slot spec; others use the default spec.
        if (clusterType == 4
                || clusterType == 0) {
            mAlbumSetView = new AlbumSetView(mActivity, mGridDrawer, config.slotViewSpec_albumcluster,
                    config.labelSpec);
        } else {
            mAlbumSetView = new AlbumSetView(mActivity, mGridDrawer, config.slotViewSpec,
                    config.labelSpec);
        }

        // Forwards press and long press from the slot view to this page.
        mAlbumSetView.setListener(new SlotView.SimpleListener() {
            @Override
            public void onDown(int index) {
                AlbumSetPage.this.onDown(index);
            }

            @Override
            public void onUp() {
                AlbumSetPage.this.onUp();
            }

            // Left empty because taps are delivered as handler messages.
            @Override
            public void onSingleTapUp(int slotIndex) {
            }

            @Override
            public void onLongTap(int slotIndex) {
                AlbumSetPage.this.onLongTap(slotIndex);
            }

            // Lets the slot view ask whether the info menu is open, e.g. so a tap can close it
            // first.
            @Override
            public boolean isAlbumInfoMenuVisible() {
                return mAlbuminfomenu.getVisibility() == View.VISIBLE;
            }

            @Override
            public void hideAlbumInfoMenu() {
                mAlbuminfomenu.hide();
                mSelectionManager.setBookChangeIcon(-1);
                mAlbumSetView.invalidate();
                AlbumSetView.doChangeBookStyle = false;
                super.hideAlbumInfoMenu();
            }

            @Override
            public boolean inSelectionMode() {
                return mSelectionManager.inSelectionMode();
            }
        });

        // This handler serves menus before selection starts; entering selection or pin mode
        // replaces it with a new one.
        mActionModeHandler = new ActionModeHandler(mActivity, mSelectionManager);
        mActionModeHandler.setActionModeListener(new ActionModeHandler.ActionModeListener() {
            @Override
            public boolean onActionItemClicked(MenuItem item) {
                return AlbumSetPage.this.onItemSelected(item);
            }
        });
        mActionModeHandler.setDeleteFlag(true);
        // Added after the background so the grid is a later component of the root pane.
        mRootPane.addComponent(mAlbumSetView);
        int backgroundColor = mActivity.getResources().getColor(R.color.main_background);
        mStaticBackground.setDrawBackground(true, backgroundColor);
    }

    /**
     * Picks the plural resource by cluster action, albums for 0 and groups otherwise, and formats
     * it with the count.
     */
    private String getSelectedString() {
        EPhotoActionBar actionBar = mActivity.getEPhotoActionBar();
        int count = mSelectionManager.getSelectedCount();
        int action = actionBar.getClusterTypeAction();
        int string_id = 0;

        if (action == 0) {
            string_id = R.plurals.number_of_albums_selected;
        } else {
            string_id = R.plurals.number_of_groups_selected;
        }

        // Example: a count of 3 selects the plural form for 3 and the format gives a title such as
        // "3 albums selected".
        String format = mActivity.getResources().getQuantityString(string_id, count);

        return String.format(format, count);
    }

    /**
     * Called from the handler's -100 message with ACTION_BAR_ALPHA_ANIM; it ends by hiding the
     * platform action bar.
     */
    private void shrinkActionBar(int animType) {
        Animation anim;
        TranslateAnimation trans_anim = new TranslateAnimation(0, 0, 0, -100);
        AlphaAnimation alpha_anim = new AlphaAnimation(1.0f, 0);

        if (animType == ACTION_BAR_ALPHA_ANIM) {
            anim = alpha_anim;
        } else {
            anim = trans_anim;
        }
        anim.setDuration(800);
        mActionBar.hide();
    }

    /**
     * Modes: 1 enters selection, 2 leaves it, 3 reports a changed selection, 100 enters pin mode
     * and 101 leaves it; other values are ignored.
     */
    @Override
    public void onSelectionModeChange(int mode) {
        switch (mode) {
            // Enter selection mode
            case 1: {
                // A new handler is built on each entry, so the listener and delete flag must be
                // set again.
                mActionModeHandler = new ActionModeHandler(mActivity, mSelectionManager);
                mActionModeHandler
                        .setActionModeListener(new ActionModeHandler.ActionModeListener() {
                            @Override
                            public boolean onActionItemClicked(MenuItem item) {
                                return AlbumSetPage.this.onItemSelected(item);
                            }
                        });

                mActionModeHandler.setDeleteFlag(true);
                // The cluster menu is hidden while the action mode owns the bar; leaving restores
                // it when mShowClusterMenu is set.
                mActivity.getEPhotoActionBar().hideClusterMenu();
                mActionModeHandler.startActionMode();
                mVibrator.vibrate(100);
                break;
            }
            // Leave selection mode
            case 2: {
                Log.e(TAG, "[SAM] LEAVE_SELECTION_MODE");
                // Leaving selection also clears pin mode and restores the grid drawer and the
                // close button, so it also cleans up after pin mode.
                if (mShowClusterMenu) {
                    mActivity.getEPhotoActionBar().showClusterMenu(mSelectedAction, this);
                }
                EPhotoUtils.setPinMode(false);

                showActionBarDoneButton();
                mAlbumSetView.setSelectionDrawer(mGridDrawer);
                mActionModeHandler.finishActionMode();
                mRootPane.invalidate();
                mActionBar.show();
                if (isVideoPage) {
                    EPhotoActionBar actionBar = mActivity.getEPhotoActionBar();
                    actionBar.hideClusterMenu();
                }
                mSetActionBarHide = true;
                break;
            }
            // Selection changed
            case 3: {
                // Refreshes the actions the selection allows and rebinds the source set.
                mActionModeHandler.updateSupportedOperation();
                mSelectionManager.setSourceMediaSet(mMediaSet);
                mRootPane.invalidate();
                break;
            }
            // Pin
            case 100: {
                // Pin mode starts like selection mode but uses the pin drawer, hides the close
                // button and pre-selects the folders pinned before.
                mActionModeHandler = new ActionModeHandler(mActivity, mSelectionManager);
                mActionModeHandler
                        .setActionModeListener(new ActionModeHandler.ActionModeListener() {
                            @Override
                            public boolean onActionItemClicked(MenuItem item) {
                                return AlbumSetPage.this.onItemSelected(item);
                            }
                        });

                // Pin mode, enable to select camera folder
                EPhotoUtils.setPinMode(true);

                // Pin mode, set drawer to pin drawer
                mAlbumSetView.setSelectionDrawer(mPinDrawer);

                // Pin mode also sets the delete flag on the new handler.
                mActionModeHandler.setDeleteFlag(true);

                mActivity.getEPhotoActionBar().hideClusterMenu();
                mActionModeHandler.startActionMode();
                hideActionBarDoneButton();
                mVibrator.vibrate(100);

                // count holds the number of pre-selected folders for the Done title.
                int count;
                // Pin: pin previous pinned albums
                EPhotoStampManager StampManager = mActivity.getEPhotoApplication().getEPhotoStampManager();
                ArrayList<PinFolderData> pinnedFolders = (ArrayList<PinFolderData>) StampManager
                        .getPinFolderList();
                // Each stored pin is toggled on, so the selection starts equal to the saved pins.
                for (PinFolderData folder : pinnedFolders) {
                    mSelectionManager.toggle(folder.getFolderPath());
                }

                // Pin: refresh done menu
                mPinDoneMenu = mActionModeHandler.getMenu().findItem(R.id.action_done);
                // Example: with 2 saved pins the Done item reads "Done(2)"; checkPinned updates it
                // as folders are toggled.
                count = mSelectionManager.getSelectedCount();
                String done = mActivity.getResources().getString(R.string.done);
                mPinDoneMenu.setTitle(done + "(" + count + ")");
                mAlbumSetView.invalidate();
                break;
            }
            // Leave pin mode
            case 101: {
                Log.e(TAG, "[SAM] LEAVE_PIN_MODE");
                if (mShowClusterMenu) {
                    mActivity.getEPhotoActionBar().showClusterMenu(mSelectedAction, this);
                }
                // Leaving pin mode runs the same steps as leaving selection mode.
                EPhotoUtils.setPinMode(false);
                showActionBarDoneButton();
                mAlbumSetView.setSelectionDrawer(mGridDrawer);
                mActionModeHandler.finishActionMode();
                mRootPane.invalidate();
                mActionBar.show();
                if (isVideoPage) {
                    EPhotoActionBar actionBar = mActivity.getEPhotoActionBar();
                    actionBar.hideClusterMenu();
                }
                mSetActionBarHide = true;
                break;
            }
            default:
                break;
        }
    }

    /**
     * Looks up the framework's action mode close button by name and hides it when the activity has
     * such a view.
     */
    private void hideActionBarDoneButton() {
        int actionModeCloseButtonId = Resources.getSystem().getIdentifier(
                "action_mode_close_button",
                "id", "android");
        View view = ((Activity) mActivity).findViewById(actionModeCloseButtonId);
        if (view != null)
            view.setVisibility(View.GONE);
    }

    /**
     * Reverses hideActionBarDoneButton and makes the same lookup.
     */
    private void showActionBarDoneButton() {
        int actionModeCloseButtonId = Resources.getSystem().getIdentifier(
                "action_mode_close_button",
                "id", "android");
        View view = ((Activity) mActivity).findViewById(actionModeCloseButtonId);
        if (view != null)
            view.setVisibility(View.VISIBLE);
    }

    /**
     * Each toggle retitles the action mode with the count and updates the allowed operations for
     * that path.
     */
    @Override
    public void onSelectionChange(Path path, boolean selected) {
        mActionModeHandler.setTitle(getSelectedString());
        mActionModeHandler.updateSupportedOperation(path, selected);
    }

    /**
     * Restores the grid drawer that showDetails swapped out.
     */
    private void hideDetails() {
        mShowDetails = false;
        mDetailsHelper.hide();
        mAlbumSetView.setSelectionDrawer(mGridDrawer);
        mAlbumSetView.invalidate();
    }

    /**
     * The helper and highlight drawer are built on first use and reused afterwards.
     */
    private void showDetails() {
        mShowDetails = true;
        if (mDetailsHelper == null) {
            mHighlightDrawer = new HighlightDrawer(mActivity.getAndroidContext(), mSelectionManager);
            mDetailsHelper = new DetailsHelper(mActivity, mRootPane, mDetailsSource);
            mDetailsHelper.setCloseListener(new DetailsHelper.CloseListener() {
                @Override
                public void onClose() {
                    hideDetails();
                }
            });
        }
        mAlbumSetView.setSelectionDrawer(mHighlightDrawer);
        mDetailsHelper.show();
    }

    /**
     * The callback may come from another thread, so the state changes are posted to the UI thread.
     */
    @Override
    public void onSyncDone(final MediaSet mediaSet, final int resultCode) {
        if (resultCode == MediaSet.SYNC_RESULT_ERROR) {
            Log.d(TAG, "onSyncDone: " +
                    Utils.maskDebugInfo(mediaSet.getName()) + " result=" + resultCode);
        }
        ((Activity) mActivity).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only SYNC_RESULT_SUCCESS marks the initial sync as done. SYNC_RESULT_ERROR also
                // shows an error toast, but only while the page is active.
                if (resultCode == MediaSet.SYNC_RESULT_SUCCESS) {
                    mInitialSynced = true;
                }
                if (mIsActive) {
                    clearLoadingBit(BIT_LOADING_SYNC);
                    if (resultCode == MediaSet.SYNC_RESULT_ERROR) {
                        Toast.makeText((Context) mActivity, R.string.sync_album_set_error,
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Scroll requests from the eye-position or cluster machinery go straight to the slot view.
     */
    @Override
    public int scroll(float distanceX, float distanceY) {
        return mAlbumSetView.scroll(distanceX, distanceY);
    }

    /**
     * Opens the style dialog for the slot stored by onSingleTapUp; dismissing it hides the info
     * menu through the listener set in onCreate.
     */
    @Override
    public void _onChangeAlbumStyleClick() {
        int slotIndex = mAlbuminfomenu.targetSetIndex;
        MediaSet targetSet = mAlbumSetDataAdapter.getMediaSet(slotIndex);
        mBookStyleDialog.setClickAlbumPath(targetSet.getPath());
        mBookStyleDialog.setClickAlbumSlotIndex(slotIndex);
        mBookStyleDialog.show();
        mAlbumSetView.invalidate();

    }

    /**
     * Asks before removing the tagged album, then deletes the album and its tag on a worker thread
     * behind a progress dialog.
     */
    @Override
    public void _onDeleteAlbumClick() {
        AlertDialog.Builder deleteDialog = new AlertDialog.Builder((Context) mActivity,
                AsusThemeUtility.AlertDialogTheme);

        // Cancelling or declining closes the info menu as well.
        deleteDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface arg0) {
                hideAlbumInfoMenu();
            }
        });

        deleteDialog.setTitle(R.string.remove_tag_album);
        deleteDialog.setMessage(R.string.remove_tag_album_tip);
        deleteDialog.setPositiveButton(R.string.remove_tag_album_dialog_remove_btn,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialoginterface, int i) {
                        // The progress dialog is shown on the UI thread before the worker starts.
                        final ProgressDialog progressDialog = ProgressDialog.show(
                                (Context) mActivity, mActivity.getResources().getString(
                                        R.string.dialog_please_wait), mActivity
                                        .getResources().getString(
                                                R.string.dialog_processing));

                        // Created inside the click handler on the UI thread, so its posts run
                        // there.
                        final Handler handler = new Handler();
                        final Runnable callback = new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                            }
                        };
                        // The album is deleted by path first, then the tag by the set's name.
                        Thread thread = new Thread() {
                            @Override
                            public void run() {
                                try {
                                    int slotIndex = mAlbuminfomenu.targetSetIndex;
                                    MediaSet targetSet = mAlbumSetDataAdapter
                                            .getMediaSet(slotIndex);
                                    EPhotoStampManager ePhotoStampManager = mActivity
                                            .getEPhotoApplication()
                                            .getEPhotoStampManager();
                                    ePhotoStampManager.deleteAlbum(targetSet.getPath());
                                    ePhotoStampManager.deleteTag(targetSet.getName());
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            hideAlbumInfoMenu();
                                        }
                                    });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // The dismiss runs after the try block, so the progress dialog
                                // closes even if deletion throws.
                                handler.post(callback);
                            }
                        };
                        thread.start();
                    }
                });

        deleteDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialoginterface, int i) {
                hideAlbumInfoMenu();
            }
        });

        deleteDialog.show();
    }

    /**
     * Builds a themed dialog with title and message; each button is added only when its string id
     * is above -1 and its listener is not null.
     */
    private static AlertDialog.Builder initializeDialogBuilder(
            Context context, String titleString, String messageString,
            int positiveButtonString, int negativeButtonString,
            DialogInterface.OnClickListener positiveButtonClickListener,
            DialogInterface.OnClickListener negativeButtonClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context,
                AsusThemeUtility.AlertDialogTheme);

        builder.setTitle(titleString);
        builder.setMessage(messageString);

        // Passing INVALID_RES_ID (-1) or a null listener leaves that button out.
        if ((positiveButtonString > INDEX_NONE) && (positiveButtonClickListener != null)) {
            builder.setPositiveButton(positiveButtonString, positiveButtonClickListener);
        }
        if ((negativeButtonString > INDEX_NONE) && (negativeButtonClickListener != null)) {
            builder.setNegativeButton(negativeButtonString, negativeButtonClickListener);
        }

        return builder;
    }

    /**
     * Shows one reused rename dialog, prefilled with the selected tag album's name.
     */
    @Override
    public void _onRenameAlbumClick() {
        MediaSet targetSet = mAlbumSetDataAdapter.getMediaSet(mAlbuminfomenu.targetSetIndex);
        // The dialog, its edit text, listeners and text watcher are created once and kept in
        // fields.
        if (mRenameAlbumDialog == null) {
            Context context = mActivity.getAndroidContext();
            AlertDialog.Builder renameAlbumDialogBuilder = new AlertDialog.Builder(
                    new ContextThemeWrapper(context, AsusThemeUtility.AlertDialogTheme));
            View editView = LayoutInflater.from(context).inflate(
                    R.layout.asus_tag_add_edit_dialog, null);
            mRenameAlbumDialogEditText = (EditText) editView
                    .findViewById(R.id.tag_add_edit_title);

            renameAlbumDialogBuilder
                    .setTitle(R.string.tag_edit_dialog_title);
            renameAlbumDialogBuilder.setView(editView);
            renameAlbumDialogBuilder.setPositiveButton(
                    R.string.tag_edit_dialog_title, new OnRenameDoneClickListener());
            renameAlbumDialogBuilder.setNegativeButton(R.string.cancel,
                    new OnRenameCancelClickListener());
            mRenameAlbumDialogEditText.addTextChangedListener(new RenameAlbumTextWatcher());
            mRenameAlbumDialog = renameAlbumDialogBuilder.create();
        }
        // The soft keyboard is requested to be visible when the dialog opens.
        mRenameAlbumDialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        mRenameAlbumDialog.show();
        // The text is set after show and selected in full, so typing replaces the old name.
        String tagName = ((StampAlbum) targetSet).getName();
        mRenameAlbumDialogEditText.setText(tagName);
        mRenameAlbumDialogEditText.setSelection(0, tagName.length());

        mAlbumSetView.invalidate();
    }

    /**
     * On confirm, rejects a name that already exists as a tag, or else renames the tag in the
     * background.
     */
    private class OnRenameDoneClickListener implements DialogInterface.OnClickListener {
        private AlertDialog mTagDuplicateDialog = null;
        private ProgressDialog mProgressDialog = null;

        @Override
        public void onClick(DialogInterface dialog, int which) {
            EPhotoStampManager ePhotoStampManager = mActivity.getEPhotoApplication()
                    .getEPhotoStampManager();
            String new_tag_name = mRenameAlbumDialogEditText.getText().toString();
            // A duplicate name shows a warning whose OK button reopens the rename dialog with the
            // text selected.
            if (ePhotoStampManager.isTagExisted(new_tag_name)) {
                if (mTagDuplicateDialog == null) {
                    String title = getString(R.string.tag_warn_dialog_duplicate_title);
                    String msg = getString(R.string.tag_warn_dialog_duplicate_msg);
                    AlertDialog.Builder builder = initializeDialogBuilder(
                            new ContextThemeWrapper(mActivity.getAndroidContext(),
                                    AsusThemeUtility.DialogTheme),
                            title,
                            msg,
                            R.string.tag_warn_dialog_ok_btn,
                            INVALID_RES_ID,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    mRenameAlbumDialogEditText.setSelection(0,
                                            mRenameAlbumDialogEditText.getText().toString()
                                                    .length());
                                    mRenameAlbumDialog.show();
                                }
                            }, null);

                    mTagDuplicateDialog = builder.create();
                }
                mTagDuplicateDialog.show();
            } else {
                // The progress dialog is stored in a field so RenameTagTask can dismiss it in
                // onPostExecute.
                mProgressDialog = ProgressDialog.show(
                        mActivity.getAndroidContext(),
                        "", // title
                        mActivity.getResources().getString(R.string.dialog_processing));
                new RenameTagTask().execute(new_tag_name, null, null);
                hideAlbumInfoMenu();
            }
        }

        /**
         * Renames the tag off the UI thread; the old name is read from the slot stored on the info
         * menu when the task runs.
         */
        private class RenameTagTask extends AsyncTask<String, Void, Void> {
            @Override
            protected Void doInBackground(String... new_tag_name) {

                EPhotoStampManager ePhotoStampManager = mActivity.getEPhotoApplication()
                        .getEPhotoStampManager();

                // The slot index is read from the info menu at run time, not at click time.
                StampAlbum album = (StampAlbum) mAlbumSetDataAdapter
                        .getMediaSet(mAlbuminfomenu.targetSetIndex);

                String old_tag_name = album.getName();
                ePhotoStampManager.renameTag(old_tag_name, new_tag_name[0]);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                mProgressDialog.dismiss();
            }
        }
    }

    /**
     * Cancel only closes the info menu.
     */
    private class OnRenameCancelClickListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            hideAlbumInfoMenu();
        }
    }

    /**
     * Checks the name after each edit: over the length limit or with a forbidden character it
     * restores the last accepted text and selection; empty or all-space text disables the confirm
     * button.
     */
    private class RenameAlbumTextWatcher implements TextWatcher {

        private AlertDialog.Builder mAlertLengthLimitDialogBuilder = new AlertDialog.Builder(
                new ContextThemeWrapper(mActivity.getAndroidContext(),
                        AsusThemeUtility.DialogTheme));
        private AlertDialog.Builder mAlertSlashDialogBuilder = new AlertDialog.Builder(
                new ContextThemeWrapper(mActivity.getAndroidContext(),
                        AsusThemeUtility.DialogTheme));

        /**
         * Last accepted text and selection, restored when an edit is rejected.
         */
        private CharSequence prevCharSequence = null;
        private int mPrevSelectionStart = 0;
        private int mPrevSelectionEnd = 0;
        /**
         * The default of 20 is replaced in the constructor by the tag_max_length integer resource.
         */
        private int mInputLimit = 20;

        public RenameAlbumTextWatcher() {
            Context context = new ContextThemeWrapper(mActivity.getAndroidContext(),
                    AsusThemeUtility.DialogTheme);
            DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            };

            String title = getString(R.string.tag_warn_dialog_toolong_title);
            String msg = getString(R.string.tag_warn_dialog_toolong_msg);

            mAlertLengthLimitDialogBuilder = initializeDialogBuilder(context,
                    title,
                    msg,
                    R.string.tag_warn_dialog_ok_btn,
                    INVALID_RES_ID,
                    onClickListener,
                    null);

            title = getString(R.string.dialog_tags_slash_title);
            msg = String.format(getString(R.string.dialog_tags_slash_msg), "/ \" { } ,");

            mAlertSlashDialogBuilder = initializeDialogBuilder(context,
                    title,
                    msg,
                    R.string.tag_warn_dialog_ok_btn,
                    INVALID_RES_ID,
                    onClickListener,
                    null);
            // The resource value sets the maximum length checked in afterTextChanged.
            mInputLimit = mActivity.getResources().getInteger(R.integer.tag_max_length);
        }

        /**
         * Only the space character counts as blank; an empty string also returns true.
         */
        private boolean isAllBlank(String title) {
            for (int i = 0; i < title.length(); i++) {
                if (title.charAt(i) != ' ')
                    return false;
            }
            return true;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        /**
         * The name is read from the edit text, and prevCharSequence comes from the Editable, both
         * after the edit.
         */
        @Override
        public void afterTextChanged(Editable s) {
            String name = mRenameAlbumDialogEditText.getText().toString();
            if (name.length() > mInputLimit) {
                mAlertLengthLimitDialogBuilder.show();
                // The watcher is removed around setText so restoring the text does not call
                // afterTextChanged again; example with a limit of 20: typing a 21st character
                // brings back the 20-character text and its selection.
                mRenameAlbumDialogEditText.removeTextChangedListener(this);
                mRenameAlbumDialogEditText.setText(prevCharSequence);
                mRenameAlbumDialogEditText.addTextChangedListener(this);
                mRenameAlbumDialogEditText.setSelection(mPrevSelectionStart, mPrevSelectionEnd);
            } else if (name.isEmpty() || isAllBlank(name)) {
                // Empty or blank text is stored as accepted but leaves the confirm button
                // disabled.
                mRenameAlbumDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                prevCharSequence = s.toString();
                mPrevSelectionStart = mRenameAlbumDialogEditText.getSelectionStart();
                mPrevSelectionEnd = mRenameAlbumDialogEditText.getSelectionEnd();
            } else {
                // Any of / " { } or , is rejected with a warning; otherwise the text is accepted
                // and the button enabled.
                if (name.contains("/") || name.contains("\"") || name.contains("{")
                        || name.contains("}") || name.contains(",")) {
                    mAlertSlashDialogBuilder.show();
                    mRenameAlbumDialogEditText.removeTextChangedListener(this);
                    mRenameAlbumDialogEditText.setText(prevCharSequence);
                    mRenameAlbumDialogEditText.addTextChangedListener(this);
                    mRenameAlbumDialogEditText.setSelection(mPrevSelectionStart, mPrevSelectionEnd);
                } else {
                    mRenameAlbumDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                    prevCharSequence = s.toString();
                    mPrevSelectionStart = mRenameAlbumDialogEditText.getSelectionStart();
                    mPrevSelectionEnd = mRenameAlbumDialogEditText.getSelectionEnd();
                }
            }
        }
    }

    /**
     * Does nothing when the favorite set is empty; otherwise confirms before clearing all
     * favorites.
     */
    @Override
    public void _onRemoveFavoriteAlbumClick() {
        if (getFavoriteAlbumItemCount() == 0) {
            return;
        }
        // Built once with remove and cancel buttons and reused.
        if (mRemoveFavoriteAlbumDialog == null) {
            String title = getString(R.string.remove_favorite_album);
            String msg = getString(R.string.remove_favorite_album_tip);
            mRemoveFavoriteAlbumDialog = initializeDialogBuilder(
                    new ContextThemeWrapper(mActivity.getAndroidContext(),
                            AsusThemeUtility.DialogTheme),
                    title,
                    msg,
                    R.string.remove_tag_album_dialog_remove_btn,
                    R.string.cancel,
                    new onRemoveFavoriteDoneClickListener(),
                    new onRemoveFavoriteCancelClickListener()).create();
        }
        mRemoveFavoriteAlbumDialog.show();
        mAlbumSetView.invalidate();
    }

    /**
     * Removes every favorite through the stamp manager and closes the info menu.
     */
    private class onRemoveFavoriteDoneClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            mActivity.getEPhotoApplication().getEPhotoStampManager().removeAllFavorite();
            hideAlbumInfoMenu();
        }
    }

    private class onRemoveFavoriteCancelClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            hideAlbumInfoMenu();
        }
    }

    /**
     * When the story app is installed, asks to export the album's items to it; otherwise offers to
     * download it from the Play Store or elsewhere.
     */
    @Override
    public void _onExportClick() {

        boolean isStoreInstalled = isAppInstalled(ASUSSTORY_PACKAGE_NAME);

        if (isStoreInstalled) {
            AlertDialog.Builder exportDialog = new AlertDialog.Builder((Context) mActivity,
                    AsusThemeUtility.AlertDialogTheme);

            exportDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface arg0) {
                    hideAlbumInfoMenu();
                }
            });

            exportDialog.setTitle(mActivity.getAndroidContext()
                    .getString(R.string.create_story));
            exportDialog.setMessage(mActivity.getAndroidContext().getString(
                    R.string.request_export_all_photo_msg));
            exportDialog.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    // All items of the set at the stored slot are fetched, from index 0 up to the
                    // total item count.
                    MediaSet targetSet = mAlbumSetDataAdapter.getMediaSet(mAlbuminfomenu.targetSetIndex);
                    ArrayList<MediaItem> mediaItemList = targetSet.getMediaItem(0,
                            targetSet.getTotalMediaItemCount());

                    // Each id is taken from the last segment of the item's content URI path; e.g.
                    // a path ending in "/42" gives 42.
                    long[] ids = new long[targetSet.getMediaItemCount()];
                    for (int i = 0; i < mediaItemList.size(); i++) {
                        String[] parseId = mediaItemList.get(i).getContentUri().getPath().split("/");
                        ids[i] = Long.parseLong(parseId[parseId.length - 1]);
                    }

                    long IMAGE_ID = mActivity.getEPhotoApplication().getEPhotoStampManager()
                            .getCoverImageID(targetSet.getPath());

                    // With no stored cover id (-1) the first item's id becomes the cover.
                    if (IMAGE_ID == -1) {
                        IMAGE_ID = ids[0];
                    }

                    Activity activity = (Activity) mActivity;
                    Intent intent = new Intent("ASUS_PHOTO_TO_STORY");

                    intent.putExtra("ids", ids);
                    intent.putExtra("cover-id", IMAGE_ID);
                    intent.putExtra("album-name", targetSet.getName());
                    // The story app is started in a new, cleared task with the ids, cover id and
                    // album name.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    activity.startActivity(intent);
                    hideAlbumInfoMenu();
                }

            });
            exportDialog.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    hideAlbumInfoMenu();
                }
            });
            exportDialog.show();

        } else {

            // The dialog text and button label depend on whether the Play Store package is
            // installed.
            boolean isPlayStoreInstalled = isAppInstalled("com.android.vending"); // google play store
            String dialog_msg;
            String dialog_ok;
            if (isPlayStoreInstalled) {
                // link to the developer page on Play Store
                dialog_msg = mActivity.getAndroidContext().getString(R.string.fotostory_not_yet_have) + "\n" +
                        mActivity.getAndroidContext().getString(R.string.go_to_paly_store_download);
                dialog_ok = mActivity.getAndroidContext().getString(R.string.go_to_paly_store);
            } else {
                dialog_msg = mActivity.getAndroidContext().getString(R.string.fotostory_not_yet_have) + "\n" +
                        "Go to download the companion app";
                dialog_ok = "Go to download";
            }

            AlertDialog.Builder downloadDialog = new AlertDialog.Builder((Context) mActivity,
                    AsusThemeUtility.AlertDialogTheme);

            downloadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface arg0) {
                    hideAlbumInfoMenu();
                }
            });

            downloadDialog.setTitle(mActivity.getAndroidContext().getString(R.string.fotostory_needed));
            downloadDialog.setMessage(dialog_msg);

            // Opens the store's developer page with ACTION_VIEW and closes the info menu.
            downloadDialog.setPositiveButton(dialog_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    final String STORE_LINK = "https://play.google.com/store/apps/developer?id=Example+Developer";
                    Uri uri = Uri.parse(STORE_LINK);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    ((Activity) mActivity).startActivity(intent);
                    hideAlbumInfoMenu();
                }
            });
            downloadDialog.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    hideAlbumInfoMenu();
                }
            });
            downloadDialog.show();
        }
    }

    /**
     * Confirms deletion of the selected sets; cancel or decline leaves selection mode.
     */
    private void showDeleteDialog() {
        final AlertDialog.Builder deleteDialog = new AlertDialog.Builder((Context) mActivity,
                AsusThemeUtility.AlertDialogTheme);

        // Cancelling and the negative button both leave selection mode through mode 2.
        deleteDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface arg0) {
                onSelectionModeChange(2);
            }
        });
        deleteDialog.setTitle(R.string.delete);
        deleteDialog.setMessage(R.string.delete_items);

        deleteDialog.setPositiveButton(R.string.tag_delete_dialog_delet_btn,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialoginterface, int i) {
                        mDeleteProgressDialog = ProgressDialog
                                .show((Context) mActivity,
                                        mActivity.getResources().getString(
                                                R.string.dialog_please_wait),
                                        mActivity.getResources().getString(
                                                R.string.dialog_processing));
                        Thread thread = new Thread() {
                            @Override
                            public void run() {
                                try {
                                    // getSelected(true) is passed to deleteMultiImages and
                                    // DataManager.delete; getSelected(false) gives the set paths
                                    // passed to deleteMultiAlbums and the pin cleanup.
                                    ArrayList<Path> items = mSelectionManager
                                            .getSelected(true);
                                    ArrayList<Path> albumItems = mSelectionManager
                                            .getSelected(false);

                                    // The video page deletes through the stamp manager and
                                    // DataManager only; other pages also remove empty folders on
                                    // disk.
                                    if (isVideoPage) {
                                        EPhotoStampManager ePhotoStampManager = mActivity
                                                .getEPhotoApplication()
                                                .getEPhotoStampManager();

                                        ePhotoStampManager
                                                .deleteMultiImages(items);
                                        ePhotoStampManager
                                                .deleteMultiAlbums(albumItems);

                                        DataManager mDataManager = mActivity
                                                .getDataManager();
                                        for (Path id : items) {
                                            mDataManager.delete(id);
                                        }
                                    } else {
                                        // A set named "Camera" is held apart for deletion at the
                                        // end; for each other set its cover item is kept so its
                                        // folder can be found after deletion.
                                        LocalMergeAlbum cameraAlbum = null;
                                        ArrayList<LocalMediaItem> coverItems = new ArrayList<LocalMediaItem>();
                                        for (int i = 0; i < albumItems.size(); ++i) {
                                            Path path = albumItems.get(i);
                                            LocalMergeAlbum lma = (LocalMergeAlbum) path
                                                    .getObject();
                                            // Each set path is cast to LocalMergeAlbum here, so
                                            // this branch expects local merged albums.
                                            if (lma.getName().compareTo("Camera") == 0) {
                                                cameraAlbum = lma;
                                            } else {
                                                coverItems.add((LocalMediaItem) (lma
                                                        .getCoverMediaItem()));
                                            }
                                        }

                                        EPhotoStampManager ePhotoStampManager = mActivity
                                                .getEPhotoApplication()
                                                .getEPhotoStampManager();
                                        ePhotoStampManager
                                                .deleteMultiImages(items);
                                        ePhotoStampManager
                                                .deleteMultiAlbums(albumItems);

                                        DataManager mDataManager = mActivity
                                                .getDataManager();
                                        for (Path id : items) {
                                            mDataManager.delete(id);
                                        }

                                        // The folder is the cover file's path up to its last '/';
                                        // e.g. ".../Pictures/Trip/a.jpg" gives
                                        // ".../Pictures/Trip".
                                        for (int i = 0; i < coverItems.size(); ++i) {
                                            LocalMediaItem lmi = coverItems.get(i);
                                            String itemPath = lmi.filePath;
                                            String folderPath = itemPath.substring(0,
                                                    itemPath.lastIndexOf('/'));
                                            deleteRecursive(new File(folderPath));
                                        }

                                        // The camera album is deleted, its directory pruned of
                                        // empty folders, and the directory made again.
                                        if (cameraAlbum != null) {
                                            cameraAlbum.delete();
                                            deleteRecursive(new File("/mnt/sdcard/DCIM/Camera"));
                                            File cameraDirectory = new File("/mnt/sdcard/DCIM/Camera");
                                            cameraDirectory.mkdir();
                                        }
                                    }

                                    // Clear deleted PIN folders
                                    for (Path folderPath : albumItems) {
                                        // Each deleted set also loses its pin, if it had one.
                                        mActivity.getEPhotoApplication()
                                                .getEPhotoStampManager()
                                                .deletePinFolderIfNeed(folderPath);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                } finally {
                                    // Sent in finally, so the UI thread leaves selection mode even
                                    // when deletion throws.
                                    mHandler.sendEmptyMessage(LEAVE_SELECTION_MODE);
                                }
                                mDeleteProgressDialog.dismiss();
                            }
                        };
                        thread.start();
                    }
                });
        deleteDialog.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialoginterface, int i) {
                        onSelectionModeChange(2);
                    }
                });
        deleteDialog.show();
    }

    // Removes directories that end up empty; files are left in place.
    private void deleteRecursive(File fileOrDirectory) {
        // Children are handled before the directory, so nested empty folders go first; e.g. a
        // folder with an empty subfolder and one file loses the subfolder but stays.
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {
                deleteRecursive(child);
            }

            // The list is read again after the recursion, so it sees children removed above.
            File subFile[] = fileOrDirectory.listFiles();
            if (subFile.length == 0) {
                fileOrDirectory.delete();
            }
        }
    }

    /**
     * Returns true when the package manager knows the package, and false when it throws
     * NameNotFoundException.
     */
    private boolean isAppInstalled(String CONST_APP) {
        PackageManager pm = ((Activity) mActivity).getPackageManager();
        boolean app_installed = false;
        try {
            pm.getPackageInfo(CONST_APP, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    /**
     * Resets the shared multi-select picks, count, file id and mode in the application and
     * EPhotoUtils.
     */
    private void clearMultiSelectParams() {
        mActivity.getEPhotoApplication().setMultiSelectUris(null);
        mActivity.getEPhotoApplication().setMultiSelectCount(0);
        EPhotoUtils.setMultiSelectFileID(null);
        EPhotoUtils.setMultiSelectMode(false);
    }

    /**
     * Resolves a string through the activity's Android context.
     */
    private String getString(int resId) {
        return mActivity.getAndroidContext().getString(resId);
    }

    /**
     * Counts the items of sub-set 0 when the page shows a StampAlbumSet; any other set gives 0.
     */
    @Override
    public int getFavoriteAlbumItemCount() {
        int count = 0;
        if (StampAlbumSet.class.isInstance(mMediaSet)) {
            StampAlbumSet stampAlbumSet = (StampAlbumSet) mMediaSet;
            count = stampAlbumSet.getSubMediaSet(0).getMediaItemCount();
        }
        return count;
    }

    /**
     * Builds the action bar for one of three cases: picker, album picker, or normal browsing.
     */
    @Override
    protected boolean onCreateActionBar(Menu menu) {
        Activity activity = (Activity) mActivity;
        EPhotoActionBar actionBar = mActivity.getEPhotoActionBar();
        MenuInflater inflater = activity.getMenuInflater();
        mActionModeHandler.setFromAlbumSetPage(true);
        mActionModeHandler.setFromVideoPage(false);
        boolean inAlbum = mActivity.getStateManager().hasStateClass(AlbumPage.class);

        // The picker hides home navigation; in multi-select it adds a Done item showing the
        // running count.
        if (mGetContent) {
            inflater.inflate(R.menu.pickup, menu);
            int typeBits = mData.getInt("type-bits", 1);

            actionBar.setTitle("");
            mActionBar = ((Activity) mActivity).getActionBar();
            mActionBar.setDisplayHomeAsUpEnabled(false);
            mActionBar.setHomeButtonEnabled(false);

            // Select-all and deselect-all are hidden at this level.
            if (mMultiSelectMode) {
                inflater.inflate(R.menu.pickup_multi, menu);
                mMultiSelectMenu = menu;
                typeBits = mData.getInt("type-bits", 1);
                mPickerDoneMenu = mMultiSelectMenu.findItem(R.id.action_multi_select_done);
                mPickerSelectAllMenu = mMultiSelectMenu.findItem(R.id.action_multi_select_all);
                mPickerSelectAllMenu.setVisible(false);
                mPickerDeSelectAllMenu = mMultiSelectMenu.findItem(R.id.action_multi_deselect_all);
                mPickerDeSelectAllMenu.setVisible(false);
                if (mPickerDoneMenu != null) {
                    int count = mActivity.getEPhotoApplication().getMultiSelectCount();
                    String done = mActivity.getResources().getString(R.string.done);
                    mPickerDoneMenu.setTitle(done + "(" + count + ")");
                    mPickerDoneMenu.setEnabled(true);
                    // Example: with 0 picked the item reads "Done" and is disabled; with 2 it
                    // reads "Done(2)" and is enabled.
                    if (count == 0) {
                        mPickerDoneMenu.setEnabled(false);
                        mPickerDoneMenu.setTitle(done);
                    }
                }
            }
        } else if (mGetAlbum) {
            inflater.inflate(R.menu.pickup, menu);
            actionBar.setTitle(R.string.select_album);
        } else {
            // Cluster type 4 hides select and pin; the video page hides pin; cluster type 0 shows
            // all three and the cluster menu.
            mShowClusterMenu = !inAlbum;
            inflater.inflate(R.menu.albumset, menu);
            MenuItem selectItem = menu.findItem(R.id.action_select);
            MenuItem pinItem = menu.findItem(R.id.action_pin);
            MenuItem cameraItem = menu.findItem(R.id.action_camera_albumset);

            if (mClusterType == 4) {
                selectItem.setVisible(false);
                pinItem.setVisible(false);
                cameraItem.setVisible(true);
                actionBar.hideClusterMenu();
            } else if (isVideoPage) {
                selectItem.setVisible(true);
                pinItem.setVisible(false);
                cameraItem.setVisible(true);
                actionBar.hideClusterMenu();
            } else if (mClusterType == 0) {
                selectItem.setVisible(true);
                pinItem.setVisible(true);
                cameraItem.setVisible(true);
                actionBar.showClusterMenu(mSelectedAction, this);
            }

            // The select item reads "select album" only for cluster action 0 with no AlbumPage on
            // the stack, and "select group" otherwise.
            if (selectItem != null) {
                boolean selectAlbums = !inAlbum
                        && actionBar.getClusterTypeAction() == 0;
                if (selectAlbums) {
                    selectItem.setTitle(R.string.select_album);
                } else {
                    selectItem.setTitle(R.string.select_group);
                }
            }

            FilterUtils.setupMenuItems(actionBar, mMediaSet.getPath(), false);

            if (mClusterType == 4) {
                actionBar.setTitle(R.string.tag_page_title);
            } else {
                if (isVideoPage) {
                    actionBar.setTitle(R.string.video_page_title);
                } else {
                    actionBar.setTitle(mTitle);
                }
            }

            actionBar.setSubtitle(mSubtitle);
        }
        // Home-as-up is enabled everywhere except in the picker, which turned it off above.
        if (!mGetContent) {
            mActionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Multi-select and album picking hide the cluster menu even if a branch above showed it.
        if (EPhotoUtils.isMultiSelectMode() || mGetAlbum) {
            actionBar.hideClusterMenu();
        }
        return true;
    }

    /**
     * Handles both the options menu and the action mode menu, since both listeners route here.
     */
    @Override
    protected boolean onItemSelected(MenuItem item) {
        Activity activity = (Activity) mActivity;
        switch (item.getItemId()) {
            // Selection started from the menu keeps selection mode until it is left explicitly,
            // unlike a long press.
            case R.id.action_select:
                mSelectionManager.setAutoLeaveSelectionMode(false);
                mSelectionManager.enterSelectionMode();
                mAlbumSetView.invalidate();
                return true;
            // Pin
            case R.id.action_pin:
                // Pin mode starts with auto-leave off as well; mode 100 then pre-selects the saved
                // pins.
                mSelectionManager.setAutoLeaveSelectionMode(false);
                mSelectionManager.enterPinMode();
                return true;

            // Returns false if the camera cannot start; otherwise the switch breaks and the method
            // also returns false.
            case R.id.action_camera_albumset:
                if (!EPhotoUtils.startCameraActivity((Activity) mActivity, -1)) {
                    return false;
                }
                break;
            case R.id.action_cancel:
                activity.setResult(Activity.RESULT_CANCELED);
                if (EPhotoUtils.isMultiSelectMode()) {
                    clearMultiSelectParams();
                }
                activity.finish();
                return true;
            // Pin: leave pin mode
            case R.id.action_done: {
                // All stored pins are cleared and then rebuilt from the current selection.
                EPhotoStampManager StampManager = mActivity.getEPhotoApplication()
                        .getEPhotoStampManager();
                StampManager.clearAllPinFolder();

                // Each selected set is stored with its path, name and cover path; a missing set or
                // one without a cover item is skipped.
                ArrayList<Path> pinnedPaths = mSelectionManager.getSelected(false);
                for (Path path : pinnedPaths) {
                    Log.e(TAG, "[SAM] pinned path = " + path);

                    MediaSet set = mActivity.getDataManager().getMediaSet(path);
                    if (set != null) {
                        MediaItem pinItem = set.getCoverMediaItem();
                        if (pinItem != null) {
                            PinFolderData folderData = new PinFolderData();
                            folderData.setFolderPath(path);
                            folderData.setFolderTitle(set.getName());
                            folderData.setCoverPath(pinItem.getPath());
                            StampManager.addPinFolder(folderData);
                        }
                    }
                }
                // Leaving pin mode calls back into mode 101, which restores the bar and drawer.
                mSelectionManager.leavePinMode();
                Toast.makeText((Context) mActivity, R.string.pin_album_done_revise,
                        Toast.LENGTH_SHORT).show();
                return true;
            }
            // The dialog leaves selection mode itself, so false is returned here.
            case R.id.action_delete:
                showDeleteDialog();
                return false;

            // Turns the picked paths into content URI strings, returns them under
            // "multi-select-picker" with RESULT_OK, clears the shared state and finishes.
            case R.id.action_multi_select_done: {
                ArrayList<Path> pickedPaths = mActivity.getEPhotoApplication()
                        .getMultiSelectUris();
                ArrayList<String> uris = new ArrayList<String>();
                DataManager manager = mActivity.getDataManager();
                for (Path path : pickedPaths) {
                    uris.add(manager.getContentUri(path).toString());
                }

                mSelectionManager.leaveMultiSelectMode();
                Intent localIntent = new Intent();
                localIntent.putStringArrayListExtra(
                        "multi-select-picker", uris);
                activity.setResult(Activity.RESULT_OK, localIntent);
                clearMultiSelectParams();
                activity.finish();
                return true;
            }
            default:
                return false;
        }
        return false;
    }

    /**
     * REQUEST_TO_FLIP matches the code used when onSingleTapUp launches FlipActivity; other codes
     * are ignored.
     */
    @Override
    protected void onStateResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_TO_FLIP:
                Log.d(TAG, "REQUEST_TO_FLIP");

                // Any flip result other than BACK_TO_ALBUMSETPAGE_WITHOUT_ANIM switches to
                // ANIMATION_KIND_CLOSE and sets the close-book flag.
                if (resultCode != ConstantValue.BACK_TO_ALBUMSETPAGE_WITHOUT_ANIM) {
                    AnimationController.setAnimationKind(ConstantValue.ANIMATION_KIND_CLOSE);
                    mActivity.setCloseBookFlag(true);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Feeds the slot view's entry animation with positions saved earlier in the shared repository.
     */
    private void startTransition() {
        // The shared instance that savePositions fills.
        final PositionRepository repository = PositionRepository.getInstance(mActivity);
        mAlbumSetView.startTransition(new PositionProvider() {
            private final PositionRepository.Position mTempPosition = new PositionRepository.Position();

            @Override
            public PositionRepository.Position getPosition(long identity, PositionRepository.Position target) {
                // A slot with no saved position starts at its target x, y and theta, with 0 and 1
                // in the other two fields.
                PositionRepository.Position p = repository.get(identity);
                // The fallback object is reused on every call, so the caller must use it before
                // the next call.
                if (p == null) {
                    p = mTempPosition;
                    p.set(target.x, target.y, 0, target.theta, 1);
                }
                return p;
            }
        });
    }

    /**
     * Root of the GL view tree; it lays out the background, slot view and details, and applies the
     * eye-tracking view point when drawing.
     */
    private final GLView mRootPane = new GLView() {
        private final float mMatrix[] = new float[16];

        @Override
        protected void onLayout(boolean changed, int left, int top, int right,
                int bottom) {
            // Layout is done only while this page is the top state; it also hides the info menu
            // and resets the eye position.
            if (AlbumSetPage.class.isInstance(
                    mActivity.getStateManager().getTopState())) {
                mAlbuminfomenu.hide();
                mSelectionManager.setBookChangeIcon(-1);
                mStaticBackground.layout(0, 0, right - left, bottom - top);
                mEyePosition.resetPosition();
                int slotViewTop = EPhotoActionBar
                        .getHeight((Activity) mActivity);
                int slotViewBottom = bottom - top;
                int slotViewRight = right - left;

                // The slot view and details start below the action bar's height.
                if (mShowDetails) {
                    mDetailsHelper.layout(left, slotViewTop, right, bottom);
                } else {
                    mAlbumSetView.setSelectionDrawer(mGridDrawer);
                }

                // The view point is centered on the pane at the user distance; render moves it by
                // the eye offsets.
                int mUserDistance = EPhotoUtils.meterToPixel(USER_DISTANCE_METER);
                mAlbumSetView
                        .layout(0, slotViewTop, slotViewRight, slotViewBottom);
                EPhotoUtils.setViewPointMatrix(mMatrix,
                        (right - left) / 2, (bottom - top) / 2, -mUserDistance);
                PositionRepository repository = PositionRepository
                        .getInstance(mActivity);
                // Saved and restored positions are shifted by the action bar height, matching the
                // slot view's top.
                repository.setOffset(0, slotViewTop);
            }
        }

        // Rebuilds the matrix each frame from the eye offsets and wraps child rendering in save
        // and restore so the transform stays inside this pane.
        @Override
        protected void render(GLCanvas canvas) {
            canvas.save(4);
            EPhotoUtils.setViewPointMatrix(mMatrix,
                    getWidth() / 2 + mX, getHeight() / 2 + mY, mZ);
            canvas.multiplyMatrix(mMatrix, 0);
            super.render(canvas);
            canvas.restore();
        }
    };
}
