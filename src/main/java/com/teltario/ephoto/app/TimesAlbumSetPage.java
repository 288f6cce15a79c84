// The time cluster page: the pictures grouped by time (today, yesterday, this week, this month,
// then one album per month, newest first), from "/time/album".
package com.teltario.ephoto.app;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.teltario.ephoto.R;
import com.teltario.ephoto.anim.AnimationController;
import com.teltario.ephoto.common.ConstantValue;
import com.teltario.ephoto.common.Utils;
import com.teltario.ephoto.data.MediaDetails;
import com.teltario.ephoto.data.MediaObject;
import com.teltario.ephoto.data.MediaSet;
import com.teltario.ephoto.data.Path;
import com.teltario.ephoto.data.TimeAlbumSet;
import com.teltario.ephoto.ui.ActionModeHandler;
import com.teltario.ephoto.ui.DetailsHelper;
import com.teltario.ephoto.ui.GLCanvas;
import com.teltario.ephoto.ui.GLView;
import com.teltario.ephoto.ui.GridDrawer;
import com.teltario.ephoto.ui.HighlightDrawer;
import com.teltario.ephoto.ui.PositionProvider;
import com.teltario.ephoto.ui.PositionRepository;
import com.teltario.ephoto.ui.SelectionManager;
import com.teltario.ephoto.ui.SlotViewForTimeCluster;
import com.teltario.ephoto.ui.StaticBackground;
import com.teltario.ephoto.ui.TimesAlbumSetView;
import com.teltario.ephoto.util.EPhotoUtils;
import com.teltario.ephoto.util.Future;
import com.teltario.ephoto.util.Log;

/**
 * Shows the time albums from "/time/album" in a TimesAlbumSetView drawn inside a GL root pane.
 * Gestures from the view come back to onDown, onUp, onSingleTapUp and onLongTap, which open a
 * page, return a pick result, toggle selection or refresh the details panel. onResume starts
 * adapter loading and, until one sync succeeds, a sync of the set. Both tasks keep the loading
 * spinner up through mLoadingBits, and onPause cancels the sync and stops the adapter, view, eye
 * tracking and action mode.
 */
public class TimesAlbumSetPage extends ActivityState implements
        SelectionManager.SelectionListener, EPhotoActionBar.ClusterRunner,
        EyePosition.EyePositionListener, MediaSet.SyncListener {
    /**
     * Each pending task owns one bit of mLoadingBits. For example, with reload (1) and sync (2)
     * both pending the bits are 3; clearing reload leaves 2, so the spinner stays until sync
     * clears too.
     */
    private static final int BIT_LOADING_SYNC = 2;
    private static final int BIT_LOADING_RELOAD = 1;

    private static final String TAG = "TimesAlbumSetPage";

    public static final String KEY_LAUNCH_FROM_PLACE = "launch-from-place";

    public static final String KEY_MEDIA_PATH = "media-path";
    public static final String KEY_SET_TITLE = "set-title";
    public static final String KEY_SET_SUBTITLE = "set-subtitle";
    public static final String KEY_SELECTED_CLUSTER_TYPE = "selected-cluster";

    private static final float USER_DISTANCE_METER = 0.3f;

    private boolean mIsActive = false;
    private ActionBar mActionBar;
    private TimesAlbumSetView mAlbumSetView;
    private Vibrator mVibrator;

    private String mTitle, mSubtitle;
    private ActionModeHandler mActionModeHandler;
    private MediaSet mTimeAlbumSet;
    private boolean mGetContent;
    private boolean mGetAlbum;
    private HighlightDrawer mHighlightDrawer;
    private DetailsHelper mDetailsHelper;
    private MyDetailsSource mDetailsSource;
    private boolean mShowDetails;
    private EyePosition mEyePosition;
    private Handler mHandler;

    public ChangeBookStyleDialog mBookStyleDialog;
    private GridDrawer mGridDrawer;
    private static final int REQUEST_DO_ANIMATION = 1;

    private int mSelectedAction;
    /**
     * Static, so one value is shared by every instance of this page. onResume reads it to decide
     * whether to clear the animation resource-ready flag, then resets it to false.
     */
    private static boolean isSwitchState = false;

    private TimesAlbumSetDataAdapter mTimesAlbumSetDataAdapter;
    protected SelectionManager mSelectionManager;

    private static final int DATA_CACHE_SIZE = 256;
    private static final int INDEX_NONE = -1;
    /**
     * Kept so onPause can cancel a sync still running. mInitialSynced turns true only after a
     * successful sync, and from then on onResume stops requesting syncs.
     */
    private Future<Integer> mSyncTask = null;
    private int mLoadingBits = 0;
    private boolean mInitialSynced = false;

    /**
     * Launch path taken from KEY_MEDIA_PATH. Only doCluster reads it; the page always displays
     * "/time/album".
     */
    private String mBasePath;

    private StaticBackground mStaticBackground;

    private int mClusterType;
    private boolean mShowClusterMenu;

    /**
     * Eye offsets are written under the render lock in onEyePositionChanged and read in render to
     * shift the view point.
     */
    private float mX;
    private float mY;
    private float mZ;

    @Override
    public void onEyePositionChanged(float x, float y, float z) {
        // Holding the render lock keeps a frame from seeing a mix of old and new x, y and z
        // values.
        mRootPane.lockRendering();
        mX = x;
        mY = y;
        mZ = z;
        mRootPane.unlockRendering();
        mRootPane.invalidate();
    }

    /**
     * The content pane holds the static background and the album set view. It lays them out below
     * the action bar and renders them through a view-point matrix that follows the eye position.
     */
    private final GLView mRootPane = new GLView() {

        // A single 4x4 matrix, rewritten before each use, so render allocates nothing per frame.
        private final float mMatrix[] = new float[16];

        @Override
        protected void onLayout(
                boolean changed, int left, int top, int right, int bottom) {
            // Layout runs only while this page is the top state, so a page stacked above it does
            // not trigger a relayout here.
            if (TimesAlbumSetPage.class.isInstance(
                    mActivity.getStateManager().getTopState())) {

                mStaticBackground.layout(0, 0, right - left, bottom - top);

                mEyePosition.resetPosition();

                // The slot view starts under the action bar. For example, on a 1080x1920 pane with
                // a 144-pixel action bar, it is laid out at (0,144,1080,1920), and
                // PositionRepository gets the same 144 top offset so stored positions line up.
                int mSlotViewTop = EPhotoActionBar.getHeight((Activity) mActivity);
                int mSlotViewBottom = bottom - top;
                int mSlotViewRight = right - left;

                if (mShowDetails) {
                    mDetailsHelper.layout(left, mSlotViewTop, right, bottom);
                } else {
                    // With details hidden, the grid drawer is set again as the view's selection
                    // drawer.
                    mAlbumSetView.setSelectionDrawer(mGridDrawer);
                }
                // Set the mSlotView as specified.
                int userDistance = EPhotoUtils.meterToPixel(USER_DISTANCE_METER);
                mAlbumSetView.layout(0, mSlotViewTop, mSlotViewRight, mSlotViewBottom);
                // Centers the view point at a distance of 0.3 m converted to pixels; render
                // overwrites this matrix with the eye-adjusted values on every frame.
                EPhotoUtils.setViewPointMatrix(mMatrix,
                        (right - left) / 2, (bottom - top) / 2, -userDistance);
                PositionRepository.getInstance(mActivity)
                        .setOffset(0, mSlotViewTop);
            }
        }

        @Override
        protected void render(GLCanvas canvas) {
            // The save and restore pair limits the matrix multiply to this pane's children and
            // keeps it out of later drawing.
            canvas.save(4);
            // Eye offsets move the view-point center. For example, width 1080 with mX = 10 gives x
            // = 550, and mZ replaces the fixed layout distance.
            EPhotoUtils.setViewPointMatrix(mMatrix,
                    getWidth() / 2 + mX, getHeight() / 2 + mY, mZ);
            canvas.multiplyMatrix(mMatrix, 0);
            super.render(canvas);
            canvas.restore();
        }
    };

    @Override
    public void onBackPressed() {
        // Each back press undoes one layer: the details panel first, then selection mode, and only
        // then leaving the page.
        if (mShowDetails) {
            hideDetails();
        } else if (mSelectionManager.inSelectionMode()) {
            mSelectionManager.leaveSelectionMode();
        } else {
            // Both branches save slot positions and call super. The get-content branch first
            // refreshes the picker item in the action bar for the current type bits.
            if (mGetContent) {
                EPhotoActionBar actionBar = mActivity.getEPhotoActionBar();
                EPhotoUtils.handleShowPickerItem(
                        actionBar,
                        mGetContent,
                        mActivity.getEPhotoApplication().getTypeBits());
                // Positions go into the shared PositionRepository, which startTransition reads to
                // animate slots from where they last were.
                mAlbumSetView.savePositions(
                        PositionRepository.getInstance(mActivity));
                super.onBackPressed();
            } else {
                mAlbumSetView.savePositions(
                        PositionRepository.getInstance(mActivity));
                super.onBackPressed();
            }
        }
    }

    /**
     * INDEX_NONE (-1) means the tap hit no slot. Otherwise the result depends on the mode: in
     * details mode the tap moves the highlight and details to the slot; in selection mode it
     * toggles the set; otherwise it opens a page or returns a pick result.
     */
    public void onSingleTapUp(int slotIndex) {
        if (slotIndex == INDEX_NONE) {
            // do nothing.
        } else {
            MediaSet targetSet = mTimesAlbumSetDataAdapter.getMediaSet(slotIndex);
            // The adapter returns null for a slot whose set is not loaded, and the tap is dropped.
            if (targetSet == null) return;

            if (mShowDetails) {
                Path path = targetSet.getPath();
                mHighlightDrawer.setHighlightItem(path);
                mDetailsHelper.reloadDetails(slotIndex);
            } else {
                if (!mSelectionManager.inSelectionMode()) {
                    Bundle data = new Bundle(getData());
                    String mediaPath = targetSet.getPath().toString();
                    int[] center = new int[2];
                    data.putIntArray("set-center", center);
                    // In album-pick mode, a leaf album ends the activity with RESULT_OK and its
                    // path under "album-path". A non-leaf set falls through to browsing.
                    if (mGetAlbum && targetSet.isLeafAlbum()) {
                        Activity activity = (Activity) mActivity;
                        Intent result = new Intent()
                                .putExtra("album-path",
                                        targetSet.getPath().toString());
                        activity.setResult(
                                Activity.RESULT_OK, result);
                        activity.finish();
                    } else if (targetSet.getSubMediaSetCount() > 0) {
                        data.putString(TimesAlbumSetPage.KEY_MEDIA_PATH,
                                mediaPath);
                        mActivity.getStateManager().startStateForResult(
                                AlbumSetPage.class, REQUEST_DO_ANIMATION, data);
                    } else {
                        if (!mGetContent) {
                            // Outside get-content mode, when bit 0x800 of the set's
                            // supported-operations mask is set, the album page is asked to select
                            // all items automatically.
                            if ((targetSet.getSupportedOperations()
                                    & 0x800) != 0) {
                                data.putBoolean("auto-select-all", true);
                            }
                        }
                        data.putString(TimesAlbumSetPage.KEY_MEDIA_PATH,
                                mediaPath);
                        // The next page shows its cluster menu only if no AlbumPage is already on
                        // the state stack.
                        boolean inAlbum = mActivity.getStateManager().hasStateClass(AlbumPage.class);
                        data.putBoolean("cluster-menu", !inAlbum);
                        mActivity.getStateManager().startStateForResult(
                                AlbumPage.class, REQUEST_DO_ANIMATION, data);
                    }
                } else {
                    mSelectionManager.toggle(targetSet.getPath());
                    mAlbumSetView.invalidate();
                }
            }
        }
    }

    /**
     * Marks the pressed slot's path so it is drawn pressed. An unloaded slot passes null, which
     * clears the press mark the same way onUp does.
     */
    private void onDown(int index) {
        MediaSet set = mTimesAlbumSetDataAdapter.getMediaSet(index);
        Path path = set == null ? null : set.getPath();
        mSelectionManager.setPressedPath(path);
        mAlbumSetView.invalidate();
    }

    private void onUp() {
        mSelectionManager.setPressedPath(null);
        mAlbumSetView.invalidate();
    }

    public void onLongTap(int slotIndex) {
        // Both pick modes ignore long taps. In details mode a long tap acts like a single tap.
        if (mGetContent || mGetAlbum) return;
        if (mShowDetails) {
            onSingleTapUp(slotIndex);
        } else {
            MediaSet set = mTimesAlbumSetDataAdapter.getMediaSet(slotIndex);
            if (set == null) return;
            // Auto-leave is set before toggle, so it is already in force when this first toggle
            // enters selection mode.
            mSelectionManager.setAutoLeaveSelectionMode(true);
            mSelectionManager.toggle(set.getPath());
            // Keeps the details source index on the long-pressed slot, so a later details view
            // starts there.
            mDetailsSource.findIndex(slotIndex);
            mAlbumSetView.invalidate();
        }
    }

    /**
     * Builds the path from mBasePath, the launch path, not from mTimeAlbumSet. Types 2, 1 and 3
     * each switch to their own page class. Any other type except 21 goes to AlbumSetPage.
     */
    @Override
    public void doCluster(int clusterType) {
        // The launch path comes from mBasePath. A null path or one under "/time" is replaced by
        // the data manager's top set path (argument 7) before the cluster path is derived.
        String basePath = mBasePath;
        // "/time/album" is not built on a base set: the other clusters start from the top set.
        if (basePath == null || basePath.startsWith("/time")) {
            basePath = mActivity.getDataManager().getTopSetPath(7);
        }

        String newPath = FilterUtils.switchClusterPath(
                basePath, clusterType);
        // The copy of the incoming data carries the other launch keys, such as the pick flags,
        // into the next page.
        Bundle data = new Bundle(getData());
        data.putString(KEY_MEDIA_PATH,
                newPath);
        data.putInt(TimesAlbumSetPage.KEY_SELECTED_CLUSTER_TYPE, clusterType);

        if (clusterType == 2) {
            mActivity.getStateManager().switchState(
                    this, PlacePage.class, data);
        }
        else if (clusterType == 1) {
            // Type 1 clears KEY_LAUNCH_FROM_PLACE, and type 3 keeps whatever value the incoming
            // data had.
            data.putBoolean(KEY_LAUNCH_FROM_PLACE, false);
            mActivity.getStateManager().switchState(
                    this, TimesAlbumSetPage.class, data);
        }
        else if (clusterType == 3) {
            mActivity.getStateManager().switchState(
                    this, TimesAlbumSetPage.class, data);
        }
        else if (clusterType == 21) {
            // Type 21 discards the path built above and starts from the data manager's top set
            // path. Type bits 1 or 5 pick FILTER_IMAGE_ONLY, bits 2 or 6 pick FILTER_VIDEO_ONLY,
            // and everything else, including non-pick mode, picks FILTER_ALL.
            String rawSetpath = mActivity.getDataManager().getTopSetPath(7);
            newPath = FilterUtils.switchClusterPath(
                    rawSetpath, FilterUtils.CLUSTER_BY_TAG);
            if (mGetContent) {
                if ((mActivity.getEPhotoApplication().getTypeBits() == 1) ||
                    (mActivity.getEPhotoApplication().getTypeBits() == 5)) {
                    newPath = FilterUtils.newFilterPath(
                            newPath, FilterUtils.FILTER_IMAGE_ONLY);
                } else if ((mActivity.getEPhotoApplication().getTypeBits() == 2) ||
                        (mActivity.getEPhotoApplication().getTypeBits() == 6)) {
                    newPath = FilterUtils.newFilterPath(
                            newPath, FilterUtils.FILTER_VIDEO_ONLY);
                } else {
                    newPath = FilterUtils.newFilterPath(
                            newPath, FilterUtils.FILTER_ALL);
                }
            } else {
                newPath = FilterUtils.newFilterPath(
                        newPath, FilterUtils.FILTER_ALL);
            }
            // The bundle is rebuilt, so the type-21 path and cluster type replace the ones set
            // above.
            data = new Bundle(getData());
            data.putString(KEY_MEDIA_PATH,
                    newPath);
            data.putInt(TimesAlbumSetPage.KEY_SELECTED_CLUSTER_TYPE,
                    21);
            data.putBoolean(KEY_LAUNCH_FROM_PLACE, false);
            mActivity.getStateManager().switchState(
                    this, AlbumSetPage.class, data);
        }
        else {
            mActivity.getStateManager().switchState(
                    this, AlbumSetPage.class, data);
        }
    }

    @Override
    public void onCreate(Bundle data, Bundle restoreState) {
        // A missing cluster type defaults to 1 here. mSelectedAction below defaults to 0 for the
        // same key.
        int clusterType = data.getInt(KEY_SELECTED_CLUSTER_TYPE, 1);
        mSetActionBarHide = true;
        mActivity.getMainPage().setVisibility(View.INVISIBLE);
        mActionBar = ((Activity) mActivity).getActionBar();
        // Views must exist before initializeData, which hands the adapter to mAlbumSetView and the
        // set to mSelectionManager; the reverse order would dereference null fields.
        initializeViews();
        initializeData(data);
        mClusterType = clusterType;
        Context context = mActivity.getAndroidContext();
        AnimationController.setAnimationKind(ConstantValue.ANIMATION_KIND_OPEN);
        mGetContent = data.getBoolean("get-content", false);
        mGetAlbum = data.getBoolean("get-album", false);
        mTitle = data.getString(KEY_SET_TITLE);
        mSubtitle = data.getString(KEY_SET_SUBTITLE);

        mEyePosition = new EyePosition(context, this);
        mDetailsSource = new MyDetailsSource();
        // Used for the 100 ms buzz when selection mode starts.
        mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

        EPhotoActionBar actionBar = mActivity.getEPhotoActionBar();
        if (actionBar != null) {
            // Read only when an EPhoto action bar exists, otherwise it stays 0. It names the
            // cluster menu entry shown as selected.
            mSelectedAction = data.getInt(KEY_SELECTED_CLUSTER_TYPE, 0);
        }

        // Needs mAlbumSetView, which initializeViews created above.
        startTransition();

        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                }
            }
        };
        mAlbumSetView.setHandler(mHandler);
    }

    /**
     * Once the last bit clears, the spinner hides. If the adapter then holds no sets and more than
     * two states are stacked, this page closes itself. For example, bits 3 minus 2 leave 1, so
     * nothing happens yet.
     */
    private void clearLoadingBit(int loadTaskBits) {
        mLoadingBits &= ~loadTaskBits;
        if (mLoadingBits == 0) {
            EPhotoUtils.setSpinnerVisibility((Activity) mActivity, false);
            if (mTimesAlbumSetDataAdapter.size() == 0 &&
                    mActivity.getStateManager().getStateCount() > 2) {
                mActivity.getStateManager().finishState(
                        TimesAlbumSetPage.this);
            }
        }
    }

    /**
     * The spinner is shown only when going from no pending tasks to one; adding a second bit
     * changes nothing visible.
     */
    private void setLoadingBit(int loadTaskBits) {
        if (mLoadingBits == 0) {
            EPhotoUtils.setSpinnerVisibility((Activity) mActivity, true);
        }
        mLoadingBits |= loadTaskBits;
    }

    @Override
    public void onPause() {
        super.onPause();

        EPhotoActionBar actionBar = mActivity.getEPhotoActionBar();
        EPhotoUtils.handleShowPickerItem(
                actionBar,
                mGetContent,
                mActivity.getEPhotoApplication().getTypeBits());
        // With mIsActive false, onSyncDone and onLoadingFinished no longer touch the loading bits
        // or show toasts while paused.
        mIsActive = false;

        mActionModeHandler.pause();
        mTimesAlbumSetDataAdapter.pause();
        mAlbumSetView.pause();
        mEyePosition.pause();
        DetailsHelper.pause();

        // A cancelled sync never succeeded, so mInitialSynced stays false and the next onResume
        // requests a new sync.
        if (mSyncTask != null) {
            mSyncTask.cancel();
            mSyncTask = null;
            clearLoadingBit(BIT_LOADING_SYNC);
        }
        mActivity.setCloseBookFlag(false);
    }

    @Override
    public void onResume() {
        super.onResume();

        // A day change since the last reload rebuilds the today/yesterday/week/month albums.
        if (mTimeAlbumSet instanceof TimeAlbumSet) {
            ((TimeAlbumSet) mTimeAlbumSet).getTimeNotifier()
                    .updateCurrentTime(System.currentTimeMillis());
        }
        // Sets mShowClusterMenu for normal browsing before the checks below use it.
        setFilterUtils();

        // When isSwitchState is false, the animation resource flag is cleared before the page
        // becomes visible.
        if (!isSwitchState) {
            AnimationController.setResourceReady(false);
        }
        mIsActive = true;
        EPhotoActionBar actionBar = mActivity.getEPhotoActionBar();
        EPhotoUtils.handleShowPickerItem(
                actionBar,
                mGetContent,
                mActivity.getEPhotoApplication().getTypeBits());
        if (mShowClusterMenu && actionBar != null) {
            actionBar.showClusterMenu(mSelectedAction, TimesAlbumSetPage.this);
        }
        // In get-content mode the cluster menu is shown whatever mShowClusterMenu holds, since
        // setFilterUtils skips pick modes.
        if (mGetContent) {
            actionBar.showClusterMenu(mSelectedAction, TimesAlbumSetPage.this);
            mActionBar.show();
        }

        setContentPane(mRootPane);

        isSwitchState = false;
        mActionBar.show();
        // The reload bit is set before the adapter resumes, so the spinner is up while it loads;
        // MyLoadingListener clears it when loading ends.
        setLoadingBit(BIT_LOADING_RELOAD);
        mTimesAlbumSetDataAdapter.resume();
        mAlbumSetView.resume();
        mEyePosition.resume();
        mActionModeHandler.resume();
        // A sync is requested only until one has succeeded; onSyncDone sets mInitialSynced on
        // success.
        if (!mInitialSynced) {
            setLoadingBit(BIT_LOADING_SYNC);
            mSyncTask = mTimeAlbumSet.requestSync(this);
        }

        // Cluster actions 0, 1, 3, 4 and 10 reset the activity's enter mode to 0. Any other value
        // leaves it as it was.
        int actionbarType = mActivity.getEPhotoActionBar().getClusterTypeAction();
        switch (actionbarType) {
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
            mActivity.setEnterMode(0);
            break;

        case 10:
            mActivity.setEnterMode(0);
            break;

        default:
            break;
        }
    }

    /**
     * The displayed set is always "/time/album". The KEY_MEDIA_PATH value is only kept in
     * mBasePath for doCluster.
     */
    private void initializeData(Bundle data) {
        mBasePath = data.getString(KEY_MEDIA_PATH);
        mTimeAlbumSet = mActivity.getDataManager().getMediaSet("/time/album");
        // Selections are made against the time album set, so selected paths are those of its
        // sub-albums.
        mSelectionManager.setSourceMediaSet(mTimeAlbumSet);
        // The adapter caches up to DATA_CACHE_SIZE (256) entries and reports load start and end to
        // MyLoadingListener, which drives BIT_LOADING_RELOAD.
        mTimesAlbumSetDataAdapter =
                new TimesAlbumSetDataAdapter(mActivity, mTimeAlbumSet, DATA_CACHE_SIZE);
        mTimesAlbumSetDataAdapter.setLoadingListener(new MyLoadingListener());
        mAlbumSetView.setModel(mTimesAlbumSetDataAdapter);
    }

    private void initializeViews() {
        mSelectionManager = new SelectionManager(mActivity, true);
        mSelectionManager.setSelectionListener(this);
        mStaticBackground = new StaticBackground(mActivity.getAndroidContext());
        mRootPane.addComponent(mStaticBackground);
        // The grid drawer shares the selection manager, so it draws the selected and pressed state
        // kept there.
        mGridDrawer = new GridDrawer((Context) mActivity, mSelectionManager);
        Config.AlbumSetPage config = Config.AlbumSetPage.get((Context) mActivity);
        // Uses the time-cluster slot and label specs from the AlbumSetPage config.
        mAlbumSetView = new TimesAlbumSetView(
                mActivity, mGridDrawer, config.slotViewSpecForTimeCluster, config.labelSpecForTimeCluster);
        // Forwards every gesture from the slot view to this page's handlers.
        mAlbumSetView.setListener(new SlotViewForTimeCluster.SimpleListener() {

            @Override
            public void onDown(int index) {
                TimesAlbumSetPage.this.onDown(index);
            }

            @Override
            public void onUp() {
                TimesAlbumSetPage.this.onUp();
            }

            @Override
            public void onSingleTapUp(int slotIndex) {
                TimesAlbumSetPage.this.onSingleTapUp(slotIndex);
            }

            @Override
            public void onLongTap(int slotIndex) {
                TimesAlbumSetPage.this.onLongTap(slotIndex);
            }

            @Override
            public void onScrollPositionChanged(int position, int total) {
            }
        });

        mActionModeHandler = new ActionModeHandler(mActivity, mSelectionManager);
        // Action-mode item clicks go to onItemSelected, which returns true only for cancel.
        mActionModeHandler.setActionModeListener(new ActionModeHandler.ActionModeListener() {
            @Override
            public boolean onActionItemClicked(MenuItem item) {
                return TimesAlbumSetPage.this.onItemSelected(item);
            }
        });

        mRootPane.addComponent(mAlbumSetView);
        // The background is drawn in the main background color from resources.
        int mBackgroundColor = mActivity.getResources().getColor(R.color.main_background);
        mStaticBackground.setDrawBackground(true, mBackgroundColor);
    }

    /**
     * In either pick mode this leaves mShowClusterMenu and the filter menu items untouched.
     */
    private void setFilterUtils() {
        EPhotoActionBar actionBar = mActivity.getEPhotoActionBar();
        boolean inAlbum = mActivity.getStateManager().hasStateClass(AlbumPage.class);

        if (!mGetContent && !mGetAlbum) {
            mShowClusterMenu = !inAlbum;
            FilterUtils.setupMenuItems(actionBar, mTimeAlbumSet.getPath(), false);
        }
    }

    @Override
    protected boolean onCreateActionBar(Menu menu) {
        Activity activity = (Activity) mActivity;
        EPhotoActionBar actionBar = mActivity.getEPhotoActionBar();
        MenuInflater inflater = activity.getMenuInflater();
        boolean inAlbum = mActivity.getStateManager().hasStateClass(AlbumPage.class);
        if (mGetContent) {
            inflater.inflate(R.menu.pickup, menu);
            mData.getInt("type-bits", 1);
            actionBar.setTitle("");
            // In get-content mode the home button and up affordance are turned off.
            mActionBar = ((Activity) mActivity).getActionBar();
            mActionBar.setDisplayHomeAsUpEnabled(false);
            mActionBar.setHomeButtonEnabled(false);
        } else if (mGetAlbum) {
            inflater.inflate(R.menu.pickup, menu);
            actionBar.setTitle(R.string.select_album);
        } else {
            mShowClusterMenu = !inAlbum;
            inflater.inflate(R.menu.albumset, menu);
            menu.findItem(R.id.action_select).setVisible(false);
            menu.findItem(R.id.action_pin).setVisible(false);
            menu.findItem(R.id.action_camera_albumset).setOnMenuItemClickListener(
                    new MenuItem.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // Returning false lets the click continue to the usual menu item
                            // dispatch after the camera starts.
                            EPhotoUtils.startCameraActivity((Activity) mActivity, -1);
                            return false;
                        }
                    });
            FilterUtils.setupMenuItems(actionBar, mTimeAlbumSet.getPath(), false);
            actionBar.setTitle(mTitle);
            actionBar.setSubtitle(mSubtitle);
        }
        return true;
    }

    /**
     * Only REQUEST_TO_FLIP results are handled; results for REQUEST_DO_ANIMATION fall into the
     * default case.
     */
    private static final int REQUEST_TO_FLIP = 2;
    @Override
    protected void onStateResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_TO_FLIP:
                Log.d(TAG, "REQUEST_TO_FLIP");
                // Any result except BACK_TO_ALBUMSETPAGE_WITHOUT_ANIM switches to the close
                // animation and sets the close-book flag, which onPause resets.
                if (resultCode != ConstantValue.BACK_TO_ALBUMSETPAGE_WITHOUT_ANIM) {
                    AnimationController.setAnimationKind(ConstantValue.ANIMATION_KIND_CLOSE);
                    mActivity.setCloseBookFlag(true);
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected boolean onItemSelected(MenuItem item) {
        Activity activity = (Activity) mActivity;

        // Only cancel is handled. It ends the activity with RESULT_CANCELED, and every other item
        // returns false for the caller to handle.
        switch (item.getItemId()) {
            case R.id.action_cancel:
                activity.setResult(Activity.RESULT_CANCELED);
                activity.finish();
                return true;
        }
        return false;
    }

    /**
     * Each slot's transition starts from its stored position. With none stored for its identity,
     * the slot starts at its target with the last component set to 1f. One temp object is reused
     * for every miss, so a returned miss position is overwritten by the next miss.
     */
    private void startTransition() {
        final PositionRepository repository = PositionRepository.getInstance(mActivity);
        mAlbumSetView.startTransition(new PositionProvider() {
            private final PositionRepository.Position mTempPosition = new PositionRepository.Position();
            @Override
            public PositionRepository.Position getPosition(long identity, PositionRepository.Position target) {
                PositionRepository.Position p = repository.get(identity);
                if (p == null) {
                    p = mTempPosition;
                    p.set(target.x, target.y, target.z,
                            target.theta, 1f);
                }
                return p;
            }
        });
    }

    /**
     * For action bar cluster type 0 the album wording is used, otherwise the group wording. For
     * example, 3 selected sets give the plural string formatted with 3.
     */
    private String getSelectedString() {
        EPhotoActionBar actionBar = mActivity.getEPhotoActionBar();

        int count = mSelectionManager.getSelectedCount();
        int ClusterType = actionBar.getClusterTypeAction();
        int totalAlbums = ClusterType == 0 ?
                R.plurals.number_of_albums_selected : R.plurals.number_of_groups_selected;
        String format = mActivity.getResources().getQuantityString(totalAlbums, count);
        return String.format(format, Integer.valueOf(count));
    }

    @Override
    public void onSelectionModeChange(int mode) {
        switch (mode) {
        case 1: {
                // Entering selection mode.
                mActivity.getEPhotoActionBar().hideClusterMenu();
                mActionModeHandler.startActionMode();
                mVibrator.vibrate(100);
                break;
            }
            // When selection mode ends, the cluster menu comes back only where this page shows it.
            // The root pane is redrawn to drop the selection marks.
            case 2: {
                if (mShowClusterMenu) {
                    mActivity.getEPhotoActionBar().showClusterMenu(
                            mSelectedAction, TimesAlbumSetPage.this);
                }
                mActionModeHandler.finishActionMode();
                mRootPane.invalidate();
                break;
            }
            // Refreshes the selection count in the action mode title.
            case 3: {
                mActionModeHandler.setTitle(getSelectedString());
                mRootPane.invalidate();
                break;
            }
        }
    }

    @Override
    public void onSelectionChange(Path path, boolean selected) {
        // Called on each toggle, so both the title count and the allowed operations follow the
        // current selection.
        mActionModeHandler.setTitle(getSelectedString());
        mActionModeHandler.updateSupportedOperation(path, selected);
    }

    /**
     * Reverses showing details: the panel hides and the grid drawer takes over slot drawing again.
     */
    private void hideDetails() {
        mShowDetails = false;
        mDetailsHelper.hide();
        mAlbumSetView.setSelectionDrawer(mGridDrawer);
        mAlbumSetView.invalidate();
    }

    /**
     * This may run off the UI thread, so state changes are posted to the UI thread.
     * SYNC_RESULT_SUCCESS marks the first sync as done even while paused, so the next resume does
     * not request another sync.
     */
    @Override
    public void onSyncDone(final MediaSet mediaSet, final int resultCode) {
        // Only errors are logged, with the set name masked.
        if (resultCode == MediaSet.SYNC_RESULT_ERROR) {
            Log.d(TAG, "onSyncDone: " + Utils.maskDebugInfo((mediaSet.getName()))
                  + " result=" + resultCode);
        }
        ((Activity) mActivity).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Success is recorded even when paused, so the next resume does not request
                // another sync.
                if (resultCode == MediaSet.SYNC_RESULT_SUCCESS) {
                    mInitialSynced = true;
                }

                // While paused, onPause has already cleared the sync bit and no toast is shown.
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
     * Feeds DetailsHelper from the adapter. mIndex is the slot whose details are shown, and
     * getDetails also moves the highlight to that slot.
     */
    private class MyDetailsSource implements DetailsHelper.DetailsSource {
        private int mIndex;

        @Override
        public int size() {
            return mTimesAlbumSetDataAdapter.size();
        }

        @Override
        public int getIndex() {
            return mIndex;
        }

        @Override
        public int findIndex(int indexHint) {
            // The hinted slot is used if the adapter has it active, otherwise the first active
            // slot. If that slot is inactive too, INDEX_NONE is returned, while mIndex keeps the
            // start value.
            if (mTimesAlbumSetDataAdapter.isActive(indexHint)) {
                mIndex = indexHint;
            } else {
                // Fall back to the first active slot.
                mIndex = mTimesAlbumSetDataAdapter.getActiveStart();
                if (!mTimesAlbumSetDataAdapter.isActive(mIndex)) return INDEX_NONE;
            }
            return mIndex;
        }

        @Override
        public MediaDetails getDetails() {
            MediaDetails details = null;
            // A slot not loaded in the adapter yields null details and leaves the highlight
            // unchanged.
            MediaObject item = mTimesAlbumSetDataAdapter.getMediaSet(mIndex);
            if (item != null) {
                mHighlightDrawer.setHighlightItem(item.getPath());
                details = item.getDetails();
            }
            return details;
        }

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
     * Maps the adapter's loading start and end onto BIT_LOADING_RELOAD.
     */
    private class MyLoadingListener implements LoadingListener {

        @Override
        public void onLoadingStarted() {
            setLoadingBit(BIT_LOADING_RELOAD);
        }

        @Override
        public void onLoadingFinished() {
            // While paused the bit stays set. onResume sets it again before the adapter resumes,
            // and the next finished load clears it.
            if (mIsActive) clearLoadingBit(BIT_LOADING_RELOAD);
        }

    }
}
