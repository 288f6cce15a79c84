/*
 * Shows the people (face) albums from "/people/album" as a grid drawn under a perspective
 * viewpoint that follows the viewer's eye position. onCreate builds the views, the selection
 * manager and the data adapter. onResume first reconciles face tags with the device contacts, then
 * resumes the adapter and view and requests one sync. Two loading bits drive the spinner until
 * both reload and sync finish. Gestures from the slot view reach onSingleTapUp and onLongTap,
 * which open AlbumSetPage or AlbumPage, finish a pick, or toggle selection; doCluster and doFilter
 * replace this page with another clustering of the media.
 */
package com.teltario.ephoto.app;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.ContactsContract;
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
import com.teltario.ephoto.data.MediaItem;
import com.teltario.ephoto.data.MediaObject;
import com.teltario.ephoto.data.MediaSet;
import com.teltario.ephoto.data.Path;
import com.teltario.ephoto.face.FaceUtils;
import com.teltario.ephoto.provider.EPhotoStampManager;
import com.teltario.ephoto.provider.FaceImageMap;
import com.teltario.ephoto.ui.ActionModeHandler;
import com.teltario.ephoto.ui.DetailsHelper;
import com.teltario.ephoto.ui.GLCanvas;
import com.teltario.ephoto.ui.GLView;
import com.teltario.ephoto.ui.GridDrawer;
import com.teltario.ephoto.ui.HighlightDrawer;
import com.teltario.ephoto.ui.PeopleAlbumSetView;
import com.teltario.ephoto.ui.PositionProvider;
import com.teltario.ephoto.ui.PositionRepository;
import com.teltario.ephoto.ui.SelectionManager;
import com.teltario.ephoto.ui.SlotViewForPeopleCluster;
import com.teltario.ephoto.ui.StaticBackground;
import com.teltario.ephoto.util.EPhotoUtils;
import com.teltario.ephoto.util.Future;
import com.teltario.ephoto.util.Log;

import java.util.ArrayList;

public class PeopleAlbumSetPage extends ActivityState implements
        SelectionManager.SelectionListener, EPhotoActionBar.ClusterRunner,
        EyePosition.EyePositionListener, MediaSet.SyncListener {
    /**
     * Separate bits in mLoadingBits, so that sync finishing cannot hide the spinner while a reload
     * is still running, or the other way round.
     */
    private static final int BIT_LOADING_SYNC = 2;
    private static final int BIT_LOADING_RELOAD = 1;

    private static final String TAG = "PeopleAlbumSetPage";

    public static final String KEY_LAUNCH_FROM_PLACE = "launch-from-place";

    public static final String KEY_MEDIA_PATH = "media-path";
    public static final String KEY_SET_TITLE = "set-title";
    public static final String KEY_SET_SUBTITLE = "set-subtitle";
    public static final String KEY_SELECTED_CLUSTER_TYPE = "selected-cluster";

    /**
     * Converted to pixels in onLayout to place the resting viewpoint this far behind the screen
     * plane.
     */
    private static final float USER_DISTANCE_METER = 0.3f;

    private boolean mIsActive = false;
    private ActionBar mActionBar;
    private PeopleAlbumSetView mAlbumSetView;
    private Vibrator mVibrator;

    private String mTitle, mSubtitle;
    private ActionModeHandler mActionModeHandler;
    private MediaSet mPeopleAlbumSet;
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
     * Static, so every instance of this page shares it. onResume marks animation resources not
     * ready only while it is false, then sets it back to false.
     */
    private static boolean isSwitchState = false;

    private PeopleAlbumSetDataAdapter mPeopleAlbumSetDataAdapter;
    protected SelectionManager mSelectionManager;

    /**
     * Passed to PeopleAlbumSetDataAdapter in initializeData as the size of its cache.
     */
    private static final int DATA_CACHE_SIZE = 256;
    /**
     * Means no slot. onSingleTapUp ignores it, and MyDetailsSource.findIndex returns it when the
     * adapter has no active slot.
     */
    private static final int INDEX_NONE = -1;
    /**
     * Sync started by onResume. onPause cancels it and clears BIT_LOADING_SYNC itself, because a
     * cancelled sync may never report back.
     */
    private Future<Integer> mSyncTask = null;
    private int mLoadingBits = 0;
    /**
     * Set on the UI thread once a sync succeeds; after that, onResume no longer requests a sync.
     */
    private boolean mInitialSynced = false;

    /**
     * Path from the launching bundle. Only doCluster rewrites it; the albums shown always come
     * from "/people/album".
     */
    private String mBasePath;

    private StaticBackground mStaticBackground;

    /**
     * Taken from the bundle in onCreate, with 3 as the default.
     */
    private int mClusterType;
    /**
     * True only outside pick modes and only when no AlbumPage is on the state stack.
     * setFilterUtils and onCreateActionBar set it, and onResume and selection-mode exit read it.
     */
    private boolean mShowClusterMenu;

    /**
     * Eye offset from onEyePositionChanged. render adds mX and mY to the viewpoint centre and uses
     * mZ as its depth.
     */
    private float mX;
    private float mY;
    private float mZ;

    /**
     * Writes all three coordinates under the root pane's render lock, so render never sees a
     * half-updated triple, then invalidates to draw with the new viewpoint.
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
     * Root GL view holding the background and the album grid; every frame it is drawn through a
     * perspective matrix built from the eye position.
     */
    private final GLView mRootPane = new GLView() {

        // 4x4 matrix shared by onLayout and render; both rebuild it in place.
        private final float mMatrix[] = new float[16];

        @Override
        protected void onLayout(
                boolean changed, int left, int top, int right, int bottom) {
            // Lays out only while this page is the top state, so a page buried under others does
            // not reset the eye position or the shared PositionRepository offset.
            if (PeopleAlbumSetPage.class.isInstance(
                    mActivity.getStateManager().getTopState())) {

                mStaticBackground.layout(0, 0, right - left, bottom - top);

                mEyePosition.resetPosition();

                // The grid starts below the action bar. The same top is set as the
                // PositionRepository offset, so stored slot positions line up with this view.
                int mSlotViewTop = EPhotoActionBar.getHeight((Activity) mActivity);
                int mSlotViewBottom = bottom - top;
                int mSlotViewRight = right - left;

                if (mShowDetails) {
                    mDetailsHelper.layout(left, mSlotViewTop, right, bottom);
                } else {
                    mAlbumSetView.setSelectionDrawer(mGridDrawer);
                }
                // Set the mSlotView as specified.
                int userDistance = EPhotoUtils.meterToPixel(USER_DISTANCE_METER);
                mAlbumSetView.layout(0, mSlotViewTop, mSlotViewRight, mSlotViewBottom);
                // Resting viewpoint at the pane centre, userDistance pixels back; a 720x1280 pane
                // gives centre (360, 640). render rebuilds the matrix each frame anyway.
                EPhotoUtils.setViewPointMatrix(mMatrix,
                        (right - left) / 2, (bottom - top) / 2, -userDistance);
                PositionRepository.getInstance(mActivity)
                        .setOffset(0, mSlotViewTop);
            }
        }

        @Override
        protected void render(GLCanvas canvas) {
            // The matrix is pushed on a saved state and popped after the children draw, so the
            // perspective transform applies only to this pane's subtree.
            canvas.save(4);
            // Example: an eye offset of (10, -5) on a 720x1280 pane moves the centre to (370,
            // 635), with depth mZ.
            EPhotoUtils.setViewPointMatrix(mMatrix,
                    getWidth() / 2 + mX, getHeight() / 2 + mY, mZ);
            canvas.multiplyMatrix(mMatrix, 0);
            super.render(canvas);
            canvas.restore();
        }
    };

    /**
     * Back unwinds one layer at a time: first open details, then selection mode, then the page
     * itself. Slot positions are saved before leaving so the next page can animate from them. In
     * pick mode, the picker action bar items are refreshed first.
     */
    @Override
    public void onBackPressed() {
        if (mShowDetails) {
            hideDetails();
        } else if (mSelectionManager.inSelectionMode()) {
            mSelectionManager.leaveSelectionMode();
        } else {
            if (mGetContent) {
                EPhotoActionBar actionBar = mActivity.getEPhotoActionBar();
                EPhotoUtils.handleShowPickerItem(
                        actionBar,
                        mGetContent,
                        mActivity.getEPhotoApplication().getTypeBits());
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
     * With details shown, a tap moves the highlight and the details to that slot. In selection
     * mode it toggles the album. Otherwise a leaf album ends an album pick with its path, a set
     * with sub-sets opens AlbumSetPage, and anything else opens AlbumPage. Both pages are started
     * for REQUEST_DO_ANIMATION.
     */
    public void onSingleTapUp(int slotIndex) {
        if (slotIndex == INDEX_NONE) {
            // do nothing.
        } else {
            MediaSet targetSet = mPeopleAlbumSetDataAdapter.getMediaSet(slotIndex);
            // Returns null while the slot's data is not loaded; such a tap is ignored.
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
                    // "set-center" goes into the bundle as a two-element array still holding (0,
                    // 0).
                    data.putIntArray("set-center", center);
                    if (mGetAlbum && targetSet.isLeafAlbum()) {
                        Activity activity = (Activity) mActivity;
                        Intent result = new Intent()
                                .putExtra("album-path",
                                        targetSet.getPath().toString());
                        activity.setResult(
                                Activity.RESULT_OK, result);
                        activity.finish();
                    } else if (targetSet.getSubMediaSetCount() > 0) {
                        data.putString(PeopleAlbumSetPage.KEY_MEDIA_PATH,
                                mediaPath);
                        mActivity.getStateManager().startStateForResult(
                                AlbumSetPage.class, REQUEST_DO_ANIMATION, data);
                    } else {
                        if (!mGetContent) {
                            // Outside get-content mode, a set reporting this operation bit makes
                            // the opened page receive "auto-select-all".
                            if ((targetSet.getSupportedOperations()
                                    & 0x800) != 0) {
                                data.putBoolean("auto-select-all", true);
                            }
                        }
                        data.putString(PeopleAlbumSetPage.KEY_MEDIA_PATH,
                                mediaPath);
                        // "cluster-menu" is false when an AlbumPage is already on the stack, so
                        // only an AlbumPage opened first offers the cluster menu.
                        boolean inAlbum = mActivity.getStateManager().hasStateClass(AlbumPage.class);
                        data.putBoolean("from-people", true);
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
     * Marks the touched album as pressed so the grid drawer can show it. A slot with no loaded set
     * clears the pressed path instead; onUp always clears it.
     */
    private void onDown(int index) {
        MediaSet set = mPeopleAlbumSetDataAdapter.getMediaSet(index);
        Path path = set == null ? null : set.getPath();
        mSelectionManager.setPressedPath(path);
        mAlbumSetView.invalidate();
    }

    private void onUp() {
        mSelectionManager.setPressedPath(null);
        mAlbumSetView.invalidate();
    }

    /**
     * Ignored in both pick modes. With details shown it acts as a tap. Otherwise it turns on
     * auto-leave in the selection manager, toggles the album, and points the details source at
     * this slot.
     */
    public void onLongTap(int slotIndex) {
        if (mGetContent || mGetAlbum) return;
        if (mShowDetails) {
            onSingleTapUp(slotIndex);
        } else {
            MediaSet set = mPeopleAlbumSetDataAdapter.getMediaSet(slotIndex);
            if (set == null) return;
            mSelectionManager.setAutoLeaveSelectionMode(true);
            mSelectionManager.toggle(set.getPath());
            mDetailsSource.findIndex(slotIndex);
            mAlbumSetView.invalidate();
        }
    }

    /**
     * Replaces this page, through switchState, with the page for the chosen type. The bundle
     * carries mBasePath rewritten for that type, plus the type itself. 2 opens PlacePage, 1 opens
     * TimesAlbumSetPage, 3 opens a new PeopleAlbumSetPage, 21 opens AlbumSetPage with a rebuilt
     * tag path, and any other value opens AlbumSetPage.
     */
    @Override
    public void doCluster(int clusterType) {
        String newPath = FilterUtils.switchClusterPath(
                mBasePath, clusterType);
        Bundle data = new Bundle(getData());
        data.putString(KEY_MEDIA_PATH,
                newPath);
        data.putInt(PeopleAlbumSetPage.KEY_SELECTED_CLUSTER_TYPE, clusterType);

        if (clusterType == 2) {
            mActivity.getStateManager().switchState(
                    this, PlacePage.class, data);
        }
        else if (clusterType == 1) {
            // Only the times page and the type-21 album set page get KEY_LAUNCH_FROM_PLACE, set to
            // false.
            data.putBoolean(KEY_LAUNCH_FROM_PLACE, false);
            mActivity.getStateManager().switchState(
                    this, TimesAlbumSetPage.class, data);
        }
        else if (clusterType == 3) {
            mActivity.getStateManager().switchState(
                    this, PeopleAlbumSetPage.class, data);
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
            // A fresh copy of the page data, so the path and type written earlier are replaced
            // rather than left behind.
            data = new Bundle(getData());
            data.putString(KEY_MEDIA_PATH,
                    newPath);
            data.putInt(PeopleAlbumSetPage.KEY_SELECTED_CLUSTER_TYPE,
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

    /**
     * Builds from the people set's own path rather than mBasePath, and always switches to
     * AlbumSetPage whatever the filter type.
     */
    public void doFilter(int filterType) {
        String basePath = mPeopleAlbumSet.getPath().toString();
        String newPath = FilterUtils.switchFilterPath(basePath, filterType);

        Bundle data = new Bundle(getData());
        data.putString(KEY_MEDIA_PATH, newPath);
        mActivity.getStateManager().switchState(this, AlbumSetPage.class, data);
    }

    public void onOperationComplete() {
        mAlbumSetView.invalidate();
    }

    /**
     * initializeViews must run before initializeData, which hands the adapter to the slot view and
     * the set to the selection manager. The cluster type defaults to 3 here, while mSelectedAction
     * defaults to 0.
     */
    @Override
    public void onCreate(Bundle data, Bundle restoreState) {
        int clusterType = data.getInt(KEY_SELECTED_CLUSTER_TYPE, 3);
        mSetActionBarHide = true;
        mActivity.getMainPage().setVisibility(View.INVISIBLE);
        // Face detection starts only when FaceUtils reports that its native library file is
        // present.
        if (FaceUtils.IsSoFileExist()) {
            FaceUtils.StartFaceDetect(mActivity.getEPhotoApplication());
        }
        mActionBar = ((Activity) mActivity).getActionBar();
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
        mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

        EPhotoActionBar actionBar = mActivity.getEPhotoActionBar();
        if (actionBar != null) {
            mSelectedAction = data.getInt(KEY_SELECTED_CLUSTER_TYPE, 0);
        }

        // Runs after initializeViews, because it needs mAlbumSetView, and installs the provider
        // the grid uses for start positions.
        startTransition();

        // The switch has no cases, so every message is dropped; the handler is only passed to the
        // slot view.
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
     * Clears the given bits and hides the spinner once none remain. If the adapter is then empty
     * and more than two states are stacked, the page finishes itself. Example: bits 3, clear 2
     * gives 1 and the spinner stays; clear 1 gives 0 and it hides.
     */
    private void clearLoadingBit(int loadTaskBits) {
        mLoadingBits &= ~loadTaskBits;
        if (mLoadingBits == 0) {
            EPhotoUtils.setSpinnerVisibility((Activity) mActivity, false);
            if (mPeopleAlbumSetDataAdapter.size() == 0 &&
                    mActivity.getStateManager().getStateCount() > 2) {
                mActivity.getStateManager().finishState(
                        PeopleAlbumSetPage.this);
            }
        }
    }

    /**
     * Shows the spinner only when going from no bits to some, so overlapping loads do not show it
     * twice.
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
        // Cleared before pausing anything, so loading and sync callbacks that arrive after pause
        // stop clearing bits; this method clears the sync bit itself.
        mIsActive = false;

        mActionModeHandler.pause();
        mPeopleAlbumSetDataAdapter.pause();
        mAlbumSetView.pause();
        mEyePosition.pause();
        DetailsHelper.pause();

        if (mSyncTask != null) {
            mSyncTask.cancel();
            mSyncTask = null;
            clearLoadingBit(BIT_LOADING_SYNC);
        }
        // Resets the flag that onStateResult sets before a closing animation.
        mActivity.setCloseBookFlag(false);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, before the adapter resumes, so albums whose contact was deleted
        // are untagged before the grid loads.
        checkFaceContactExist();
        setFilterUtils();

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
            actionBar.showClusterMenu(mSelectedAction, PeopleAlbumSetPage.this);
        }
        if (mGetContent) {
            actionBar.showClusterMenu(mSelectedAction, PeopleAlbumSetPage.this);
            mActionBar.show();
        }

        // Installs the root pane each resume, so layout and render of this page take over the
        // screen again.
        setContentPane(mRootPane);

        isSwitchState = false;
        mActionBar.show();
        // The reload bit is set before the adapter resumes, so its loading-finished callback
        // always has a bit to clear.
        setLoadingBit(BIT_LOADING_RELOAD);
        mPeopleAlbumSetDataAdapter.resume();
        mAlbumSetView.resume();
        mEyePosition.resume();
        mActionModeHandler.resume();
        // Sync is requested on every resume until one succeeds; a failed or cancelled sync leaves
        // mInitialSynced false.
        if (!mInitialSynced) {
            setLoadingBit(BIT_LOADING_SYNC);
            mSyncTask = mPeopleAlbumSet.requestSync(this);
        }

        // Action bar types 0, 1, 3, 4 and 10 all set enter mode 0; any other type leaves the enter
        // mode as it was.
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
     * The set shown is always "/people/album", whatever path the bundle holds. The adapter reads
     * it with a cache of DATA_CACHE_SIZE entries and reports loading through MyLoadingListener.
     */
    private void initializeData(Bundle data) {
        mBasePath = data.getString(KEY_MEDIA_PATH);
        mPeopleAlbumSet = mActivity.getDataManager().getMediaSet("/people/album");
        mSelectionManager.setSourceMediaSet(mPeopleAlbumSet);
        mPeopleAlbumSetDataAdapter =
                new PeopleAlbumSetDataAdapter(mActivity, mPeopleAlbumSet, DATA_CACHE_SIZE);
        mPeopleAlbumSetDataAdapter.setLoadingListener(new MyLoadingListener());
        mAlbumSetView.setModel(mPeopleAlbumSetDataAdapter);
    }

    /**
     * The selection manager comes first because the grid drawer and the action mode handler both
     * take it. The background is added to the root pane before the album grid.
     */
    private void initializeViews() {
        mSelectionManager = new SelectionManager(mActivity, true);
        mSelectionManager.setSelectionListener(this);
        mStaticBackground = new StaticBackground(mActivity.getAndroidContext());
        mRootPane.addComponent(mStaticBackground);
        mGridDrawer = new GridDrawer((Context) mActivity, mSelectionManager);
        Config.AlbumSetPage config = Config.AlbumSetPage.get((Context) mActivity);
        mAlbumSetView = new PeopleAlbumSetView(
                mActivity, mGridDrawer, config.slotViewSpecForPeopleCluster, config.labelSpecForPeopleCluster);
        // Forwards each gesture to the page method of the same name; scroll position changes are
        // ignored.
        mAlbumSetView.setListener(new SlotViewForPeopleCluster.SimpleListener() {

            @Override
            public void onDown(int index) {
                PeopleAlbumSetPage.this.onDown(index);
            }

            @Override
            public void onUp() {
                PeopleAlbumSetPage.this.onUp();
            }

            @Override
            public void onSingleTapUp(int slotIndex) {
                PeopleAlbumSetPage.this.onSingleTapUp(slotIndex);
            }

            @Override
            public void onLongTap(int slotIndex) {
                PeopleAlbumSetPage.this.onLongTap(slotIndex);
            }

            @Override
            public void onScrollPositionChanged(int position, int total) {
            }
        });

        mActionModeHandler = new ActionModeHandler(mActivity, mSelectionManager);
        // Items in the selection action mode go to onItemSelected, which handles only cancel.
        mActionModeHandler.setActionModeListener(new ActionModeHandler.ActionModeListener() {
            @Override
            public boolean onActionItemClicked(MenuItem item) {
                return PeopleAlbumSetPage.this.onItemSelected(item);
            }
        });

        mRootPane.addComponent(mAlbumSetView);
        int mBackgroundColor = mActivity.getResources().getColor(R.color.main_background);
        mStaticBackground.setDrawBackground(true, mBackgroundColor);
    }

    /**
     * Reloads the people set and reads every contact ID. Each album linked to a nonzero contact ID
     * absent from that list has all its items marked not tagged, and its contact link reset in the
     * stamp database. Observers of the face image map are notified at the end, even when nothing
     * changed.
     */
    private void checkFaceContactExist() {
        // Untag faces whose linked contact no longer exists
        mPeopleAlbumSet.reload();
        EPhotoStampManager stampDB =
                mActivity.getEPhotoApplication().getEPhotoStampManager();
        ArrayList<Long> ContactList =
                new ArrayList<Long>();
        Cursor cursor = mActivity.getAndroidContext().getContentResolver().query(
                ContactsContract.Contacts.CONTENT_URI, null,
                ContactsContract.Contacts._ID, null, null, null);
        // With a null cursor the list stays empty, so every album linked to a contact is treated
        // as missing.
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    int Contact_IDIndex =
                            cursor.getColumnIndex(ContactsContract.Contacts._ID);

                    Long Contact_ID = Long.valueOf(cursor.getLong(Contact_IDIndex));
                    ContactList.add(Contact_ID);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        long ContactID;
        for (int i = 0; i < mPeopleAlbumSet.getSubMediaSetCount(); i++) {
            ContactID = mPeopleAlbumSet.getSubMediaSet(i).getContactId();
            // Zero means the album has no linked contact, so it is never reset.
            if (ContactID != 0 &&
                    ContactList.indexOf(Long.valueOf(ContactID)) == -1) {
                MediaSet mediaSet = mPeopleAlbumSet.getSubMediaSet(i);

                ArrayList<MediaItem> itemlist =
                        mediaSet.getMediaItem(0, mediaSet.getMediaItemCount());
                for (int itemindex = 0; itemindex < itemlist.size(); itemindex++) {
                    stampDB.setFaceAllTaggedByPath(itemlist.get(itemindex).getPath(), false);
                }
                stampDB.resetFaceContanctID(ContactID);
            }
        }

        mActivity.getContentResolver().notifyChange(
                FaceImageMap.CONTENT_URI, null);
    }

    /**
     * Sets up the cluster menu state and filter menu items only outside the two pick modes; in a
     * pick mode mShowClusterMenu keeps its earlier value.
     */
    private void setFilterUtils() {
        EPhotoActionBar actionBar = mActivity.getEPhotoActionBar();
        boolean inAlbum = mActivity.getStateManager().hasStateClass(AlbumPage.class);

        if (!mGetContent && !mGetAlbum) {
            mShowClusterMenu = !inAlbum;
            FilterUtils.setupMenuItems(actionBar, mPeopleAlbumSet.getPath(), false);
        }
    }

    /**
     * Inflates one of three menus. get-content mode gets the pickup menu with an empty title and
     * no home button. Album pick gets the pickup menu titled for album selection. Otherwise the
     * album set menu is used, with select and pin hidden, the camera item wired up, and the page
     * title and subtitle shown.
     */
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
                            EPhotoUtils.startCameraActivity((Activity) mActivity, -1);
                            // Returning false leaves the click unconsumed by this listener after
                            // the camera is started.
                            return false;
                        }
                    });
            FilterUtils.setupMenuItems(actionBar, mPeopleAlbumSet.getPath(), false);
            actionBar.setTitle(mTitle);
            actionBar.setSubtitle(mSubtitle);
        }
        return true;
    }

    /**
     * Only this request code is handled. Results for REQUEST_DO_ANIMATION, which onSingleTapUp
     * uses, fall to default and are ignored.
     */
    private static final int REQUEST_TO_FLIP = 2;
    @Override
    protected void onStateResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_TO_FLIP:
                Log.d(TAG, "REQUEST_TO_FLIP");
                // Unless the child asked to return without animation, the next animation is set to
                // the closing kind and the close-book flag is raised; onPause clears it again.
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
     * Only the cancel item is handled: it ends the activity with RESULT_CANCELED. Every other item
     * returns false.
     */
    @Override
    protected boolean onItemSelected(MenuItem item) {
        Activity activity = (Activity) mActivity;

        switch (item.getItemId()) {
            case R.id.action_cancel:
                activity.setResult(Activity.RESULT_CANCELED);
                activity.finish();
                return true;
        }
        return false;
    }

    /**
     * Slots with a saved position in PositionRepository start their animation from it. Others
     * start at their own target position with a final value of 1.
     */
    private void startTransition() {
        final PositionRepository repository = PositionRepository.getInstance(mActivity);
        mAlbumSetView.startTransition(new PositionProvider() {
            private final PositionRepository.Position mTempPosition = new PositionRepository.Position();
            @Override
            public PositionRepository.Position getPosition(long identity, PositionRepository.Position target) {
                PositionRepository.Position p = repository.get(identity);
                if (p == null) {
                    // One shared Position object is reused for every miss, so a caller must use
                    // the result before asking again.
                    p = mTempPosition;
                    p.set(target.x, target.y, target.z,
                            target.theta, 1f);
                }
                return p;
            }
        });
    }

    /**
     * Picks the plural form from the selected count. Action bar cluster type 0 uses the albums
     * wording and any other type the groups wording; a count of 3 gives that string formatted with
     * 3.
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

    /**
     * Mode 1 hides the cluster menu, starts action mode and vibrates. Mode 2 restores the cluster
     * menu when allowed and ends action mode. Mode 3 refreshes the count in the title. Any other
     * mode does nothing.
     */
    @Override
    public void onSelectionModeChange(int mode) {
        switch (mode) {
        case 1: {
                // Entering selection mode.
                mActivity.getEPhotoActionBar().hideClusterMenu();
                mActionModeHandler.startActionMode();
                // Vibrates for 100 milliseconds.
                mVibrator.vibrate(100);
                break;
            }
            case 2: {
                if (mShowClusterMenu) {
                    mActivity.getEPhotoActionBar().showClusterMenu(
                            mSelectedAction, PeopleAlbumSetPage.this);
                }
                mActionModeHandler.finishActionMode();
                mRootPane.invalidate();
                break;
            }
            case 3: {
                mActionModeHandler.setTitle(getSelectedString());
                mRootPane.invalidate();
                break;
            }
        }
    }

    @Override
    public void onSelectionChange(Path path, boolean selected) {
        // Refreshes the count title and the operations that apply to the current selection after
        // each toggle.
        mActionModeHandler.setTitle(getSelectedString());
        mActionModeHandler.updateSupportedOperation(path, selected);
    }

    /**
     * Goes back to the plain grid drawer so the grid no longer highlights the album whose details
     * were shown.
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
        if (resultCode == MediaSet.SYNC_RESULT_ERROR) {
            // Only failed syncs are logged, with the set name masked.
            Log.d(TAG, "onSyncDone: " + Utils.maskDebugInfo((mediaSet.getName()))
                  + " result=" + resultCode);
        }
        ((Activity) mActivity).runOnUiThread(new Runnable() {
            @Override
            public void run() {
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
     * Supplies the details panel from the people adapter. It tracks the current slot in mIndex and
     * reports width and height as 0.
     */
    private class MyDetailsSource implements DetailsHelper.DetailsSource {
        private int mIndex;

        @Override
        public int size() {
            return mPeopleAlbumSetDataAdapter.size();
        }

        @Override
        public int getIndex() {
            return mIndex;
        }

        @Override
        public int findIndex(int indexHint) {
            if (mPeopleAlbumSetDataAdapter.isActive(indexHint)) {
                mIndex = indexHint;
            } else {
                // Fall back to the first active slot.
                mIndex = mPeopleAlbumSetDataAdapter.getActiveStart();
                if (!mPeopleAlbumSetDataAdapter.isActive(mIndex)) return INDEX_NONE;
            }
            return mIndex;
        }

        @Override
        public MediaDetails getDetails() {
            MediaDetails details = null;
            // Moves the highlight to the album whose details are returned; an unloaded slot yields
            // null details.
            MediaObject item = mPeopleAlbumSetDataAdapter.getMediaSet(mIndex);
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
     * Start always sets the reload bit, even while paused. Finish clears it only while active,
     * since onPause leaves the bit set and the next onResume sets it again.
     */
    private class MyLoadingListener implements LoadingListener {

        @Override
        public void onLoadingStarted() {
            setLoadingBit(BIT_LOADING_RELOAD);
        }

        @Override
        public void onLoadingFinished() {
            if (mIsActive) clearLoadingBit(BIT_LOADING_RELOAD);
        }

    }
}
