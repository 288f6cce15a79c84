/*
 * Shows the photos of one media set in a grid where the user picks photos, either to hand them to
 * FaceUtils.tagContactIDByPaths with the done button or to act on them through a bottom button bar
 * for favorite, tag, delete, edit or download. onCreate builds the views first, then loads the set
 * into a FaceSelectDataAdapter and the selection manager. Taps flow from FaceSelectView's listener
 * into SelectionManager, whose callbacks rebuild mPaths and the button bar through
 * updateSelectedItem. mPaths is the state shared by every button action, the tag dialog and the
 * delete thread. Long writes run on plain threads behind a progress dialog and post their UI
 * refresh back through handlers, while mRootPane lays out and draws every component.
 */
package com.teltario.ephoto.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.teltario.ephoto.R;
import com.teltario.ephoto.anim.StampAnimation;
import com.teltario.ephoto.cloud.DownloadWebSource;
import com.teltario.ephoto.common.Utils;
import com.teltario.ephoto.data.DataManager;
import com.teltario.ephoto.data.FaceAlbum;
import com.teltario.ephoto.data.LocalMediaItem;
import com.teltario.ephoto.data.MediaDetails;
import com.teltario.ephoto.data.MediaItem;
import com.teltario.ephoto.data.MediaObject;
import com.teltario.ephoto.data.MediaSet;
import com.teltario.ephoto.data.MtpDevice;
import com.teltario.ephoto.data.Path;
import com.teltario.ephoto.data.StampAlbum;
import com.teltario.ephoto.data.TimeAlbum;
import com.teltario.ephoto.face.FaceUtils;
import com.teltario.ephoto.provider.EPhotoStampManager;
import com.teltario.ephoto.ui.DetailsHelper;
import com.teltario.ephoto.ui.FaceSelectPageFakeActionBar;
import com.teltario.ephoto.ui.FaceSelectView;
import com.teltario.ephoto.ui.GLCanvas;
import com.teltario.ephoto.ui.GLView;
import com.teltario.ephoto.ui.GridDrawer;
import com.teltario.ephoto.ui.HighlightDrawer;
import com.teltario.ephoto.ui.MultipleSelectPageButtonView;
import com.teltario.ephoto.ui.PositionProvider;
import com.teltario.ephoto.ui.PositionRepository;
import com.teltario.ephoto.ui.SelectionManager;
import com.teltario.ephoto.ui.SlotViewforFaceSelectView;
import com.teltario.ephoto.ui.StaticBackground;
import com.teltario.ephoto.util.AsusThemeUtility;
import com.teltario.ephoto.util.EPhotoUtils;
import com.teltario.ephoto.util.Future;
import com.teltario.ephoto.util.MediaSetUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import com.teltario.ephoto.util.Log;

/**
 * Implements the cluster, selection, sync, name-change, fake-action-bar and tag-dialog callbacks
 * itself, so each listener registration in this class passes this page.
 */
public class FaceSelectPage extends ActivityState implements EPhotoActionBar.ClusterRunner,
        SelectionManager.SelectionListener, MediaSet.SyncListener, MediaSet.NameChangedListener,
        FaceSelectPageFakeActionBar.FaceSelectPageInterface,
        TagDialogFragment.TagDialogListener {
    /**
     * Loading bits OR'd into mLoadingBits; the spinner stays visible while any bit is set, so they
     * must stay distinct powers of two for clearing one to leave the other intact.
     */
    private static final int BIT_LOADING_RELOAD = 1;
    private static final int BIT_LOADING_SYNC = 2;
    /**
     * Bundle keys read in onCreate and initializeData; KEY_MEDIA_PATH is required because
     * initializeData turns it into the media set the whole page works on.
     */
    public static final String KEY_MEDIA_PATH = "media-path";
    public static final String KEY_CONTACT_ID = "contact-id";
    public static final String KEY_FACE_DISPLAYNAME = "face-displayname";
    public static final String KEY_SET_CENTER = "set-center";
    public static final String KEY_AUTO_SELECT_ALL = "auto-select-all";
    private static final String TAG = "AlbumPage";
    public static final String KEY_FROM_PEOPLE = "from-people";
    public static final String KEY_SHOW_CLUSTER_MENU = "cluster-menu";
    /**
     * Request codes passed to startStateForResult or startActivityForResult; onStateResult has a
     * case for the slideshow, photo, animation, multiview and effect codes that restores focus,
     * sort order or selection.
     */
    private static final int REQUEST_SLIDESHOW = 1;
    public static final int REQUEST_PHOTO = 2;
    private static final int REQUEST_DO_ANIMATION = 3;
    public static final int REQUEST_MULTIVIEW = 4;
    private static final int REQUEST_EFFECT = 5;
    /**
     * Viewer distance, converted to pixels in onCreate and used as the eye offset in mRootPane's
     * view-point matrix.
     */
    private static final float USER_DISTANCE_METER = 0.3f;
    public static final String KEY_SORT_TYPE = "sort-type";
    /**
     * Pending sync returned by requestSync; onPause cancels it and clears the reference.
     */
    private Future<Integer> mSyncTask = null;
    private boolean mIsActive = false;
    private boolean mIncludeVideo;
    private boolean mIncludeBurst;
    private boolean mIsWebAlbum;
    /**
     * Current selection, replaced by updateSelectedItem; the button callbacks, tag queries and
     * delete thread all read this list, so its contents at click time decide which items get
     * changed.
     */
    private ArrayList<Path> mPaths = new ArrayList<Path>();
    /**
     * Bound to the thread that constructs the page; it runs the downloader creation and the
     * delayed favorite and tag jobs.
     */
    private Handler mHandler = new Handler();
    /**
     * True when zero or one item is selected; the effect button is only offered then, since the
     * editor takes a single photo.
     */
    private boolean mWithEffectButton = true;
    private HighlightDrawer mHighlightDrawer;

    private Path mMediaSetPath;
    private int mMaxTagNum;
    private Path mMaxTagPhotoPath;
    private boolean mGetContent;
    private boolean mShowDetails;
    private boolean mShowClusterMenu;
    private int mFocusIndex = 0;
    private int mSortType;
    private Spinner mSpinner;
    private DownloadWebSource mWebDownloader = null;

    /**
     * Static, so every FaceSelectPage shares one media set and initializeData of the newest page
     * overwrites it.
     */
    protected static MediaSet mMediaSet;
    protected SelectionManager mSelectionManager;

    private MultipleSelectPageButtonView mMultipleSelectPageButtonView;
    private TextView mNoPhotoString;
    private FaceSelectPageFakeActionBar mFaceSelectPageFakeActionBar;
    private EPhotoApp mApplication;
    private boolean mIsTablet;
    private boolean mIsStampAlbum;
    private int mStampType;
    private EPhotoStampManager mEPhotoStampManager;
    private FaceSelectView mFaceSelectView;
    private FaceSelectDataAdapter mAlbumDataAdapter;
    private GridDrawer mGridDrawer;
    private StampAnimation mStampAnim;
    private Vibrator mVibrator;

    private RefreshUIHandler refreshUIHandler;
    private float mUserDistance;
    /**
     * Read from the launch bundle in onCreate; mFaceName becomes the title of the fake action bar.
     */
    private int mContactID = 0;
    private String mFaceName = "";

    private MyDetailsSource mDetailsSource;

    private DetailsHelper mDetailsHelper;

    private StaticBackground mStaticBackground;

    @Override
    protected void onBackPressed() {
        // The details view takes precedence over selection mode; whichever is cleared,
        // super.onBackPressed still runs afterwards in every case.
        if (mShowDetails) {
            hideDetails();
        } else if (mSelectionManager.inSelectionMode()) {
            mSelectionManager.leaveSelectionMode();
        }
        super.onBackPressed();
    }

    /**
     * Marks the touched slot as pressed so the grid draws it highlighted; a slot whose item is not
     * loaded clears the pressed path instead.
     */
    private void onDown(int index) {
        MediaItem item = mAlbumDataAdapter.get(index);
        Path path = item == null ? null : item.getPath();
        mSelectionManager.setPressedPath(path);
        // Need to refresh the page if pressed state changed.
        mFaceSelectView.invalidate();
    }

    private void onUp() {
        mSelectionManager.setPressedPath(null);
        // Need to refresh the page if pressed state changed.
        mFaceSelectView.invalidate();
    }

    /**
     * Each tap toggles one item. Afterwards the fake action bar gets mode 1 when the selected
     * count equals the adapter size and mode 0 otherwise; for example 12 of 12 selected gives 1
     * and 11 of 12 gives 0, the same rule _onSelectAllClick uses.
     */
    public void onSingleTapUp(int slotIndex) {
        MediaItem item = mAlbumDataAdapter.get(slotIndex);
        if (item != null) {
            mSelectionManager.toggle(item.getPath());
            // Moves the details index to the tapped slot, or to the start of the active range when
            // the tapped slot is outside it.
            mDetailsSource.findIndex(slotIndex);
            if (mDetailsSource.size() == mSelectionManager.getSelectedCount()) {
                mFaceSelectPageFakeActionBar.chandeMode(1);
            } else {
                mFaceSelectPageFakeActionBar.chandeMode(0);
            }
            mFaceSelectView.invalidate();
        }
    }

    /**
     * With a crop extra, forwards the item's URI to the crop activity together with this page's
     * data, asking for return-data when no output URI was supplied; otherwise returns the item's
     * content URI as the result. Both branches finish the host activity.
     */
    private void onGetContent(MediaItem item) {
        DataManager dm = mActivity.getDataManager();
        Activity activity = (Activity) mActivity;
        if (mData.getString("crop") != null) {
            Uri uri = dm.getContentUri(item.getPath());
            Intent intent = new Intent("com.android.camera.action.CROP", uri)
                    .addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT)
                    .putExtras(getData());
            if (mData.getParcelable(MediaStore.EXTRA_OUTPUT) == null) {
                intent.putExtra("return-data", true);
            }
            activity.startActivity(intent);
            activity.finish();
        } else {
            activity.setResult(Activity.RESULT_OK, new Intent(null, item.getContentUri()));
            activity.finish();
        }
    }

    /**
     * Long presses do nothing in get-content mode or outside the details view; in the details view
     * they behave like a single tap.
     */
    public void onLongTap(int slotIndex) {
        if (mGetContent) {
            return;
        }

        if (mShowDetails) {
            onSingleTapUp(slotIndex);
        }
    }

    @Override
    public void doCluster(int clusterType) {
        // Builds the cluster path from the current set path and opens it in AlbumSetPage. Slot
        // positions are saved first so that the REQUEST_DO_ANIMATION return can animate slots back
        // from where they were.
        String basePath = mMediaSet.getPath().toString();
        String newPath = FilterUtils.newClusterPath(basePath, clusterType);
        Bundle data = new Bundle(getData());
        data.putString("media-path", newPath);
        // Title and subtitle are only passed along when the cluster menu is enabled for this page.
        if (mShowClusterMenu) {
            Context context = mActivity.getAndroidContext();
            data.putString("set-title", mMediaSet.getName());
            data.putString("set-subtitle",
                    EPhotoActionBar.getClusterByTypeString(context, clusterType));
        }
        mFaceSelectView.savePositions(PositionRepository.getInstance(mActivity));
        mActivity.getStateManager().startStateForResult(
                AlbumSetPage.class, REQUEST_DO_ANIMATION, data);
    }

    public void doFilter(int filterType) {

        // Replaces this page with a new FaceSelectPage on the filtered path via switchState, after
        // saving slot positions for its entry transition.
        String basePath = mMediaSet.getPath().toString();
        String newPath = FilterUtils.switchFilterPath(basePath, filterType);
        Bundle data = new Bundle(getData());

        data.putString("media-path", newPath);
        mFaceSelectView.savePositions(PositionRepository.getInstance(mActivity));
        mActivity.getStateManager()
                .switchState(this, FaceSelectPage.class, data);
    }

    public void onOperationComplete() {
        mFaceSelectView.invalidate();
    }

    @Override
    protected void onConfigurationChanged(Configuration config) {

        // Resize the fake action bar to the new screen width
        mFaceSelectPageFakeActionBar.setWidth(EPhotoUtils.getScreenWidth());

        // Recompute the left margin of the buttons for the new screen width
        if (mMultipleSelectPageButtonView != null) {
            // Branch order matches updateSelectedItem and mRootPane.onLayout: a web selection
            // shows download only and hides the bar when it also holds video, then burst, then
            // video, then the full button set.
            if (mIsWebAlbum) {
                mMultipleSelectPageButtonView.showDownloadOnly();
                mMultipleSelectPageButtonView.setLeftMarginOnlyDownload(getLeftMarginWidth());
                if (mIncludeVideo) {
                    mMultipleSelectPageButtonView.setVisibility(View.INVISIBLE);
                }
            } else if (mIncludeBurst) {
                mMultipleSelectPageButtonView.setLeftMarginOnlyDelete(getLeftMarginWidth());
            } else if (mIncludeVideo) {
                mMultipleSelectPageButtonView.showAll(false);
                mMultipleSelectPageButtonView.setLeftMargin(getLeftMarginWidth(), false);
            } else {
                mMultipleSelectPageButtonView.setLeftMargin(getLeftMarginWidth(), mWithEffectButton);
            }

            mMultipleSelectPageButtonView.updateBackgroundLayout();
        }

        // Reposition the tag list dialog if it is showing
        if (mTagDialog != null) {
            // A hidden dialog needs no move here because _onTagClick calls setTagDialogLocation
            // before each show.
            if (mTagDialog.isShowing()) {
                setTagDialogLocation();
            }
        }
    }

    @Override
    protected void onCreate(Bundle data, Bundle restoreState) {
        // Order matters: initializeViews creates mSelectionManager and mFaceSelectView, which
        // initializeData then wires to the media set, and startTransition and selectAll need both
        // steps done.
        mUserDistance = EPhotoUtils.meterToPixel(USER_DISTANCE_METER);
        mIsTablet = false;
        initializeViews();
        initializeData(data);
        mGetContent = data.getBoolean("get-content", false);
        mShowClusterMenu = data.getBoolean(KEY_SHOW_CLUSTER_MENU, false);
        // getInt yields 0 when the key is missing and getString yields null, which is then passed
        // as the fake action bar title.
        mContactID = data.getInt(KEY_CONTACT_ID);
        mFaceName = data.getString(KEY_FACE_DISPLAYNAME);
        // Default sort type: earliest to latest for web sources, latest to earliest
        // otherwise; see SORT_TYPE.
        if (MediaSetUtils.isWebSource(mMediaSet.getPath())) {
            mSortType = data.getInt(KEY_SORT_TYPE, MediaSet.SORT_BY_TIME_ASC);
        } else {
            mSortType = data.getInt(KEY_SORT_TYPE, MediaSet.SORT_BY_TIME_DESC);
        }

        mDetailsSource = new MyDetailsSource();

        mVibrator = (Vibrator) mActivity.getAndroidContext().getSystemService(
                Context.VIBRATOR_SERVICE);
        // Initialize the transition for entering albums.
        startTransition(data);
        // Runs after initializeData has given the selection manager its source set, so selectAll
        // covers the loaded media set.
        if (data.getBoolean(KEY_AUTO_SELECT_ALL)) {
            mSelectionManager.selectAll();
        }

        // mIsTablet is set false above and never changed in this class, so the stamp animation is
        // always created; onPause and render call it without a null check.
        if (!mIsTablet) {
            mStampAnim = new StampAnimation(mActivity);
        }

        // Set Handler used to refresh UI
        refreshUIHandler = new RefreshUIHandler();

        // get stampManager from Application
        mApplication = (EPhotoApp) ((Activity) mActivity).getApplication();
        mEPhotoStampManager = mApplication.getEPhotoStampManager();

        // Init mTagDialog
        mTagDialog = new Dialog((Context) mActivity,
                R.style.TagList_NoTitle_DialogTheme);
        mSelectionManager.setAutoLeaveSelectionMode(false);
    }

    /**
     * Removes any previous fake bar before adding the new one, because onCreateActionBar can run
     * more than once and the bars would otherwise pile up in mRootPane.
     */
    private void initFaceSelectPageFakeActionBar() {
        if (mFaceSelectPageFakeActionBar != null) {
            mRootPane.removeComponent(mFaceSelectPageFakeActionBar);
        }

        mFaceSelectPageFakeActionBar = new FaceSelectPageFakeActionBar(
                mActivity,
                this, 0, 0,
                EPhotoUtils.getScreenWidth(),
                EPhotoActionBar.getHeight((Activity) mActivity),
                mFaceName
                );
        mFaceSelectPageFakeActionBar.show(0, 0);

        mRootPane.addComponent(mFaceSelectPageFakeActionBar);
    }

    /**
     * Used after returning from photo or multiview pages: slots with a saved position animate from
     * it, others start at their own target with z set to 128.
     */
    private void startTransition() {
        final PositionRepository repository = PositionRepository.getInstance(mActivity);
        mFaceSelectView.startTransition(new PositionProvider() {
            // One reused instance, so a returned position stays valid only until the next
            // getPosition call.
            private final PositionRepository.Position mTempPosition = new PositionRepository.Position();

            @Override
            public PositionRepository.Position getPosition(long identity, PositionRepository.Position target) {
                PositionRepository.Position p = repository.get(identity);
                if (p == null) {
                    mTempPosition.set(target);
                    mTempPosition.z = 128;
                    p = mTempPosition;
                }
                return p;
            }
        });
    }

    /**
     * Entry transition. With a set-center array in the bundle, slots lacking a saved position all
     * start at that point with their fourth value from nextInt(60) − 30, i.e. −30 to 29; seeding
     * with the identity gives an item the same value on every call. Without a center they behave
     * as in startTransition().
     */
    private void startTransition(Bundle data) {
        final PositionRepository repository = PositionRepository.getInstance(mActivity);
        // A null bundle, as passed for REQUEST_DO_ANIMATION, skips the center branch.
        final int[] center = data == null ? null : data.getIntArray(KEY_SET_CENTER);
        // One generator for all calls; reseeding per identity makes each result independent of
        // call order.
        final Random random = new Random();
        mFaceSelectView.startTransition(new PositionProvider() {
            private final PositionRepository.Position mTempPosition = new PositionRepository.Position();

            @Override
            public PositionRepository.Position getPosition(long identity, PositionRepository.Position target) {
                PositionRepository.Position p = repository.get(identity);
                if (p == null) {
                    if (center != null) {
                        random.setSeed(identity);
                        mTempPosition.set(
                                center[0], center[1], 0, random.nextInt(60) - 30, 0);
                    } else {
                        mTempPosition.set(target);
                        mTempPosition.z = 128;
                    }
                    p = mTempPosition;
                }
                return p;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        mIsActive = true;
        // The reload bit is set before the adapter resumes so the spinner shows during the reload;
        // MyLoadingListener clears it when loading ends.
        setLoadingBit(BIT_LOADING_RELOAD);
        setContentPane(mRootPane);
        mAlbumDataAdapter.resume();
        mFaceSelectView.resume();

        // A sync is requested until one succeeds; a failed or cancelled sync leaves mInitialSynced
        // false, so the next resume asks again.
        if (!mInitialSynced) {
            setLoadingBit(BIT_LOADING_SYNC);
            mSyncTask = mMediaSet.requestSync(this);
        }

        updateSelectedItem();

        // On tablets a stamp album page closes itself when the action bar reports content mode -1.
        if (EPhotoUtils.isTablet() && mIsStampAlbum) {
            EPhotoActionBar eActionBar = mActivity.getEPhotoActionBar();
            int mode = eActionBar.getContentMode();
            if (mode == -1) {
                mActivity.getStateManager().finishState(this);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        mIsActive = false;

        // Since mIsTablet is always false, this condition always holds and the adapter and grid
        // are always paused.
        if (mActivity.getEnterMode() == 0
                || !mIsTablet) {
            mAlbumDataAdapter.pause();
            mFaceSelectView.pause();
        }

        DetailsHelper.pause();
        // Cancels a running sync; mInitialSynced stays false unless an earlier sync succeeded, so
        // onResume will request it again.
        if (mSyncTask != null) {
            mSyncTask.cancel();
            mSyncTask = null;
        }

        // mStampAnim is non-null because onCreate creates it whenever mIsTablet is false.
        mStampAnim.freeTextures();
    }

    @Override
    protected void onDestroy() {
        // Detaches the loading listener and name listener so the adapter and the shared media set
        // stop calling into this destroyed page.
        super.onDestroy();
        if (mNoPhotoString != null) {
            mNoPhotoString.setVisibility(View.GONE);
        }

        if (mAlbumDataAdapter != null) {
            mAlbumDataAdapter.setLoadingListener(null);
        }

        if (mMediaSet != null) {
            mMediaSet.removeNameChangedListener(this);
        }
    }

    private void initializeViews() {

        // Components are added to mRootPane in the order background, grid, then the button bar
        // from initMultipleSelectPageButtonView; the fake action bar is added last in
        // onCreateActionBar.
        mStaticBackground = new StaticBackground((Context) mActivity);
        mRootPane.addComponent(mStaticBackground);

        // Auto leave is off, so deselecting the last item keeps the page in selection mode;
        // onCreate sets this again after the data is loaded.
        mSelectionManager = new SelectionManager(mActivity, false);
        mSelectionManager.setAutoLeaveSelectionMode(false);

        mSelectionManager.setSelectionListener(this);
        mGridDrawer = new GridDrawer((Context) mActivity, mSelectionManager);
        Config.FaceSelectPage config = Config.FaceSelectPage.get((Context) mActivity);
        mFaceSelectView = new FaceSelectView(mActivity, config.slotViewSpec, 0);
        mFaceSelectView.setSelectionDrawer(mGridDrawer);
        mRootPane.addComponent(mFaceSelectView);

        mFaceSelectView.setListener(new SlotViewforFaceSelectView.SimpleListener() {
            @Override
            public void onDown(int index) {
                FaceSelectPage.this.onDown(index);
            }

            @Override
            public void onUp() {
                FaceSelectPage.this.onUp();
            }

            @Override
            public void onSingleTapUp(int slotIndex) {
                FaceSelectPage.this.onSingleTapUp(slotIndex);
            }

            @Override
            public void onLongTap(int slotIndex) {
                FaceSelectPage.this.onLongTap(slotIndex);
            }
        });
        mFaceSelectView.savePositions(PositionRepository.getInstance(mActivity));

        int color = mActivity.getResources().getColor(R.color.main_background);
        mStaticBackground.setDrawBackground(true, color);

        if (mMultipleSelectPageButtonView == null) {
            initMultipleSelectPageButtonView();
        }
    }

    protected void initializeData(Bundle data) {
        // Turns KEY_MEDIA_PATH into the media set, registers for name changes, and gives the set
        // to both the selection manager and a new FaceSelectDataAdapter, which the grid then draws
        // from.
        mMediaSetPath = Path.fromString(data.getString(KEY_MEDIA_PATH));
        mMediaSet = mActivity.getDataManager().getMediaSet(mMediaSetPath);
        mMediaSet.addNameChangedListener(this);
        Utils.assertTrue(mMediaSet != null, "MediaSet is null. Path = %s",
                mMediaSetPath);

        // Stamp albums carry a stamp type that updateSelectedItem uses to fix one of the favorite
        // and tag buttons; type 0 also ends selection mode after a favorite click.
        mIsStampAlbum = StampAlbum.class.isInstance(mMediaSet);
        if (mIsStampAlbum) {
            mStampType = ((StampAlbum) mMediaSet).getStampType();
        }

        mSelectionManager.setSourceMediaSet(mMediaSet);
        mAlbumDataAdapter = new FaceSelectDataAdapter(mActivity,
                mMediaSet);
        mAlbumDataAdapter.setLoadingListener(new MyLoadingListener());
        mFaceSelectView.setModel(mAlbumDataAdapter);
    }

    private void hideDetails() {
        // Restores the normal grid drawer and redraws after leaving the details view.
        mShowDetails = false;
        mDetailsHelper.hide();
        mFaceSelectView.setSelectionDrawer(mGridDrawer);
        mFaceSelectView.invalidate();
    }

    /**
     * Inflates the pick or album menu and configures the system action bar, then hides that bar
     * and installs the fake action bar the page actually shows. For albums it also builds the sort
     * spinner and wires the enter-selection item.
     */
    @Override
    protected boolean onCreateActionBar(Menu menu) {
        mSelectionManager.setSourceMediaSet(mMediaSet);
        Activity activity = (Activity) mActivity;
        EPhotoActionBar actionBar = mActivity.getEPhotoActionBar();

        MenuInflater inflater = activity.getMenuInflater();
        LayoutInflater layoutInflater = ((Activity) mActivity)
                .getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.asus_spinner_layout, null);

        if (mGetContent) {
            inflater.inflate(R.menu.pickup, menu);
            // The prompt comes from the type bits of the pick request, 1 when the extra is absent.
            int typeBits = mData.getInt("type-bits", 1);
            actionBar.setTitle(EPhotoUtils.getSelectionModePrompt(typeBits));
        } else {
            inflater.inflate(R.menu.album, menu);

            if (mMediaSet instanceof MtpDevice) {
                menu.findItem(R.id.action_slideshow).setVisible(false);
            } else {
                menu.findItem(R.id.action_slideshow).setVisible(true);
            }

            MenuItem groupBy = menu.findItem(R.id.action_group_by);
            FilterUtils.setupMenuItems(actionBar, mMediaSetPath, true);
            if (groupBy != null) {
                groupBy.setVisible(mShowClusterMenu);
            }

            if (mIsStampAlbum) {
                actionBar.setTitle(((StampAlbum) mMediaSet).getAlbumTitle());
            } else if (TimeAlbum.class.isInstance(mMediaSet)) {
                actionBar.setTitle(((TimeAlbum) mMediaSet)
                        .getNameForActionBar());
            } else if (FaceAlbum.class.isInstance(mMediaSet)) {
                actionBar.setTitle(mMediaSet.getName());

                // get people name
                Long contactID = Long.parseLong(mMediaSet.getName());
                ContentResolver cr = mActivity.getContentResolver();
                Cursor cursor = cr.query(
                        ContactsContract.Contacts.CONTENT_URI, null,
                        ContactsContract.Contacts._ID + " = " + contactID, null, null);

                // get people in Cursor
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    int i = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                    String FaceName = cursor.getString(i);
                    actionBar.setTitle(FaceName);
                }
                cursor.close();
            } else {
                actionBar.setTitle(mMediaSet.getName());
            }

            menu.findItem(R.id.action_slideshow).setVisible(true);
            menu.findItem(R.id.action_select).setVisible(false);
            groupBy.setVisible(false);

            mSpinner = new Spinner(mActivity.getAndroidContext());
            mSpinner = (Spinner) view.findViewById(R.id.spinner);
            if (EPhotoUtils.isTablet()) {
                int mSpinnerPadding = mActivity.getResources()
                        .getDimensionPixelSize(R.dimen.sort_spinner_padding);
                mSpinner.setPadding(0, mSpinnerPadding, 0, mSpinnerPadding);
            }

            // Entries are built in SORT_STRING_RES_IDS order, so spinner position i always means
            // SORT_TYPE[i].
            String[] items = new String[SORT_STRING_RES_IDS.length];
            for (int i = 0; i < items.length; i++) {
                items[i] = mActivity.getResources().getString(SORT_STRING_RES_IDS[i]);
            }

            final ArrayAdapter<Object> adapter = new ArrayAdapter<Object>(
                    mActivity.getAndroidContext(), android.R.layout.simple_spinner_item, items);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mSpinner.setAdapter(adapter);
            mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    sortBy(SORT_TYPE[position]);
                    mSelectionManager.setSortType(SORT_TYPE[position]);
                    mActivity.getStateManager().changeFocuseSortTypeInPhotoPage(SORT_TYPE[position]);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            // Web sources are moved to position 1 first; the switch then selects the position
            // matching mSortType, which onCreate defaults to ascending for web sources.
            if (MediaSetUtils.isWebSource(mMediaSet.getPath())) {
                mSpinner.setSelection(1);
            }
            switch (mSortType) {
                case MediaSet.SORT_BY_TIME_DESC:
                    mSpinner.setSelection(0);
                    break;
                case MediaSet.SORT_BY_TIME_ASC:
                    mSpinner.setSelection(1);
                    break;
                case MediaSet.SORT_BY_NAME:
                    mSpinner.setSelection(2);
                    break;
                default:
                    break;
            }

            // Entering selection mode from the menu also selects the first slot, so the button bar
            // has something to act on at once.
            MenuItem enterSelectionModeMenuItem = menu.findItem(R.id.enter_selection_mode);
            enterSelectionModeMenuItem
                    .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            mSelectionManager.enterSelectionMode();
                            MediaItem mediaItem = mAlbumDataAdapter.get(0);
                            mSelectionManager.toggle(mediaItem.getPath());
                            return true;
                        }
                    });
        }
        actionBar.setSubtitle(null);
        // The button bar is built here only if initializeViews did not already build it.
        if (!mIsTablet) {
            if (mMultipleSelectPageButtonView == null) {
                initMultipleSelectPageButtonView();
            }
        }
        actionBar.hide();

        // Setup FakeActionBar
        initFaceSelectPageFakeActionBar();

        return true;
    }

    private void sortBy(int type) {
        // Reloads the adapter in the given MediaSet sort order; the grid then redraws from the
        // reloaded data.
        mAlbumDataAdapter.reloadWithSort(type);
    }

    @Override
    protected boolean onItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_slideshow: {
                Bundle data = new Bundle();

                // The slideshow gets the set path and the sort order at the spinner's current
                // position, and reports back under REQUEST_SLIDESHOW.
                data.putString("media-set-path", mMediaSetPath.toString());
                data.putBoolean("repeat", true);
                data.putInt("key_sort_type", SORT_TYPE[mSpinner.getSelectedItemPosition()]);
                mActivity.getStateManager().startStateForResult(
                        SlideshowPage.class, REQUEST_SLIDESHOW, data);
                return true;
            }
            case R.id.action_select: {
                mSelectionManager.setAutoLeaveSelectionMode(false);
                mSelectionManager.enterSelectionMode();
                return true;
            }
            case R.id.action_group_by: {
                mActivity.getEPhotoActionBar().showClusterDialog(this);
                return true;
            }
            case R.id.action_cancel: {
                mActivity.getStateManager().finishState(this);
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onStateResult(int requestCode, int resultCode, Intent data) {
        // Returning pages report an index to centre on and may report a changed sort type.
        switch (requestCode) {
            case REQUEST_SLIDESHOW: {
                if (data != null) {
                    mFocusIndex = data.getIntExtra("photo-index", 0);
                    if (data.hasExtra("key_sort_type")) {
                        int type = data.getIntExtra("key_sort_type", MediaSet.SORT_BY_TIME_DESC);
                        // On API 17 and later only mSortType is stored, which onCreateActionBar
                        // applies to the spinner the next time it runs; on older versions
                        // setSelection moves the spinner now and its listener re-sorts. Example: a
                        // returned SORT_BY_NAME matches SORT_TYPE[2], so i is 2.
                        for (int i = 0; i < SORT_TYPE.length; i++) {
                            if (type == SORT_TYPE[i]) {
                                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                    mSortType = type;
                                } else {
                                    mSpinner.setSelection(i);
                                }

                            }
                        }

                    }
                    mFaceSelectView.setCenterIndex(mFocusIndex);
                }
                break;
            }
            case REQUEST_PHOTO: {
                if (data != null) {
                    mFocusIndex = data.getIntExtra("index-hint", 0);
                    if (data.hasExtra(KEY_SORT_TYPE)) {
                        int type = data.getIntExtra(KEY_SORT_TYPE, MediaSet.SORT_BY_TIME_DESC);
                        for (int i = 0; i < SORT_TYPE.length; i++) {
                            if (type == SORT_TYPE[i]) {
                                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                    mSortType = type;
                                } else {
                                    mSpinner.setSelection(i);
                                }
                            }
                        }
                    }
                    mFaceSelectView.setCenterIndex(mFocusIndex);
                    // Animates slots from positions saved in the repository, others from their own
                    // targets.
                    startTransition();
                }
                break;
            }
            case REQUEST_DO_ANIMATION: {
                // Plays the entry transition without a center, so slots come from saved positions
                // or their targets.
                startTransition(null);
                break;
            }
            case REQUEST_MULTIVIEW: {
                if (data != null) {
                    if (data.hasExtra(KEY_SORT_TYPE)) {
                        int type = data.getIntExtra(KEY_SORT_TYPE, MediaSet.SORT_BY_TIME_DESC);
                        for (int i = 0; i < SORT_TYPE.length; i++) {
                            if (type == SORT_TYPE[i]) {
                                // Multiview returns always move the spinner, whatever the API
                                // level.
                                mSpinner.setSelection(i);
                            }
                        }
                    }
                    startTransition();
                }
                break;
            }
            case REQUEST_EFFECT: {
                // Returning from the editor ends selection mode whatever the result code.
                mSelectionManager.leaveSelectionMode();
                break;
            }
        }
    }

    @Override
    public void onSelectionModeChange(int mode) {
        // Mode 1 gives a 100 ms vibration, mode 2 hides the button bar and mode 3 rebuilds it from
        // the current selection; RefreshUIHandler sends mode 2 after a delete.
        switch (mode) {
            case 1: {
                mVibrator.vibrate(100);
                break;
            }
            case 2: {
                if (!mIsTablet) {
                    mMultipleSelectPageButtonView.setVisibility(GLView.INVISIBLE);
                }
                mRootPane.invalidate();
                break;
            }
            case 3: {
                if (!mIsTablet) {
                    updateSelectedItem();
                }
                mRootPane.invalidate();
                break;
            }
        }
    }

    @Override
    public void onSelectionChange(Path path, boolean selected) {
        int count = mSelectionManager.getSelectedCount();
        mActivity.getResources().getQuantityString(
                R.plurals.number_of_items_selected, count);
        // Rebuilds mPaths and the button bar on each toggle so the buttons follow the selection.
        updateSelectedItem();
    }

    @Override
    public void onSyncDone(final MediaSet mediaSet, final int resultCode) {
        com.teltario.ephoto.util.Log.d(TAG, "onSyncDone: " + Utils.maskDebugInfo(mediaSet.getName())
                + " result=" + resultCode);

        ((Activity) mActivity).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (resultCode == MediaSet.SYNC_RESULT_SUCCESS) {
                    // Set even while the page is paused, so a later resume skips the sync.
                    mInitialSynced = true;
                }
                // While paused the sync bit is left set; onResume sets the loading bits again
                // anyway.
                if (mIsActive) {
                    clearLoadingBit(BIT_LOADING_SYNC);
                    if (resultCode == MediaSet.SYNC_RESULT_ERROR) {
                        Toast.makeText((Context) mActivity,
                                R.string.sync_album_error, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    private void setLoadingBit(int loadTaskBit) {
        // The spinner is shown only on the change from 0 to nonzero. Example: RELOAD (1) then SYNC
        // (2) gives 3 with one show; clearing SYNC leaves 1 and the spinner stays; clearing RELOAD
        // reaches 0 and hides it.
        if (mLoadingBits == 0) {
            EPhotoUtils.setSpinnerVisibility((Activity) mActivity, true);
        }
        mLoadingBits |= loadTaskBit;
    }

    private void clearLoadingBit(int loadTaskBit) {
        mLoadingBits &= ~loadTaskBit;
        if (mLoadingBits == 0) {
            EPhotoUtils.setSpinnerVisibility((Activity) mActivity, false);
            // Once all loading is done, an empty adapter finishes the page, for instance after
            // every photo in it has been deleted.
            if (mAlbumDataAdapter.size() == 0) {
                // no more photo, go back
                mActivity.getStateManager().finishState(this);
                return;
            }
        }
    }

    /**
     * Adapter loads set the reload bit when they start and clear it when they finish, the latter
     * only while the page is active.
     */
    private class MyLoadingListener implements LoadingListener {
        @Override
        public void onLoadingStarted() {
            setLoadingBit(BIT_LOADING_RELOAD);
        }

        @Override
        public void onLoadingFinished() {
            if (mIsActive) {
                clearLoadingBit(BIT_LOADING_RELOAD);
            }
        }
    }

    /**
     * Details source backed by the grid adapter; mIndex is the slot findIndex last settled on and
     * the one getDetails reads.
     */
    private class MyDetailsSource implements DetailsHelper.DetailsSource {
        private int mIndex;

        @Override
        public int size() {
            return mAlbumDataAdapter.size();
        }

        @Override
        public int getIndex() {
            return mIndex;
        }

        // Falls back to the start of the active range when the hint is not active;
        // returns -1 if no active item is available.
        @Override
        public int findIndex(int indexHint) {
            if (mAlbumDataAdapter.isActive(indexHint)) {
                mIndex = indexHint;
            } else {
                mIndex = mAlbumDataAdapter.getActiveStart();
                if (!mAlbumDataAdapter.isActive(mIndex)) {
                    return -1;
                }
            }
            return mIndex;
        }

        @Override
        public MediaDetails getDetails() {
            // Highlights the item being described and returns its details; gives null when the
            // adapter has no item at mIndex.
            MediaObject item = mAlbumDataAdapter.get(mIndex);
            if (item != null) {
                mHighlightDrawer.setHighlightItem(item.getPath());
                return item.getDetails();
            } else {
                return null;
            }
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

    private static int getLeftMarginWidth() {
        // Centres the button row by taking half of the width left over beside it. With a
        // 1080-pixel screen and a 600-pixel row the margin is 240.
        return (EPhotoUtils.getScreenWidth() - MultipleSelectPageButtonView.TOTAL_BUTTON_WIDTH) / 2;
    }

    /**
     * Recomputes the selection flags and configures the button bar. The choice order is web
     * source, then burst, then everything else; in the last case a video removes the effect button
     * and stamp state sets the favorite and tag buttons.
     */
    private void updateSelectedItem() {
        mPaths = mSelectionManager.getSelected(true);
        int size = mPaths.size();
        if (size > 0) {
            // The bar is shown for a non-empty selection but not hidden for an empty one here;
            // mode 2 of onSelectionModeChange hides it.
            mMultipleSelectPageButtonView.show();
        }

        mWithEffectButton = size <= 1;

        DataManager dm = mActivity.getDataManager();
        mIncludeVideo = false;
        mIncludeBurst = false;
        mIsWebAlbum = false;
        // Scanning stops at the first image whose burst bucket id is not -1, so later paths cannot
        // set the web or video flags; a video only skips the burst check. Example: [video, burst
        // image, web item] leaves mIsWebAlbum false.
        for (Path path : mPaths) {
            if (MediaSetUtils.isWebSource(path)) {
                mIsWebAlbum = true;
            }
            int type = dm.getMediaType(path);
            if (type == MediaObject.MEDIA_TYPE_VIDEO) {
                mIncludeVideo = true;
                continue;
            }
            if (type == MediaObject.MEDIA_TYPE_IMAGE
                    && ((MediaItem) path.getObject()).getBurstBucketId() != -1) {
                mIncludeBurst = true;
                break;
            }
        }

        if (mIsWebAlbum) {
            mMultipleSelectPageButtonView.showDownloadOnly();
            mMultipleSelectPageButtonView.setLeftMarginOnlyDownload(getLeftMarginWidth());
            if (mIncludeVideo) {
                mMultipleSelectPageButtonView.setVisibility(View.INVISIBLE);
            }
            // The downloader is created only once, and because creation is posted it exists only
            // after mHandler has run the runnable; _onEffectClick relies on it for web selections.
            if (mWebDownloader == null) {
                // Built on mHandler's thread, as the downloader makes its dialogs there.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mWebDownloader = new DownloadWebSource(mActivity, FaceSelectPage.this);
                    }
                });
            }
        } else if (mIncludeBurst) {
            mMultipleSelectPageButtonView.showDeleteOnly();
            mMultipleSelectPageButtonView.setLeftMarginOnlyDelete(getLeftMarginWidth());
        } else {
            if (mIncludeVideo) {// includeVideo
                mMultipleSelectPageButtonView.showAll(false);
                mMultipleSelectPageButtonView.setLeftMargin(getLeftMarginWidth(), false);
            } else {
                mMultipleSelectPageButtonView.showAll(mWithEffectButton);
                mMultipleSelectPageButtonView.setLeftMargin(getLeftMarginWidth(), mWithEffectButton);
            }

            // In a stamp album the button matching the album's type gets state 3 outright; the
            // other follows the stamp manager for a single item and gets state 1 for two or more.
            // Both getters map a stamp-manager state of 1 to button state 3 and anything else to
            // 1.
            if (mIsStampAlbum) {// isFavorite or isTag
                if (mStampType == 0) {
                    mMultipleSelectPageButtonView.updateFavoriteState(3);
                    if (size >= 2) {
                        mMultipleSelectPageButtonView
                                .updateTagState(1);
                    } else {
                        int state = mActivity.getEPhotoApplication().getEPhotoStampManager()
                                .getImagesTagState(mPaths);
                        mMultipleSelectPageButtonView.updateTagState((state == 1) ? 3 : 1);
                    }
                } else if (mStampType == 1) {
                    mMultipleSelectPageButtonView.updateTagState(3);
                    if (size >= 2) {
                        mMultipleSelectPageButtonView
                                .updateFavoriteState(1);
                    } else {
                        int state = mActivity.getEPhotoApplication().getEPhotoStampManager()
                                .getImagesFavoriteState(mPaths);
                        mMultipleSelectPageButtonView
                                .updateFavoriteState((state != 1) ? 1 : 3);
                    }
                }
            } else {
                // Outside stamp albums two or more items give both buttons state 1; a single item
                // reads each state from the stamp manager.
                if (size >= 2) {
                    mMultipleSelectPageButtonView.updateFavoriteState(1);
                    mMultipleSelectPageButtonView.updateTagState(1);
                } else {
                    int state = mActivity.getEPhotoApplication().getEPhotoStampManager()
                            .getImagesTagState(mPaths);
                    mMultipleSelectPageButtonView
                            .updateTagState((state == 1) ? 3 : 1);
                    state = mActivity.getEPhotoApplication().getEPhotoStampManager()
                            .getImagesFavoriteState(mPaths);
                    mMultipleSelectPageButtonView
                            .updateFavoriteState((state != 1) ? 1 : 3);
                }
            }
        }
    }

    private void initMultipleSelectPageButtonView() {
        // The bar starts invisible and is added after the grid; requestLayout lets
        // mRootPane.onLayout pin it to the bottom edge.
        mMultipleSelectPageButtonView = new MultipleSelectPageButtonView(
                mActivity, new MultipleSelectPageCallback(), 150,
                mPaths, mIsStampAlbum);
        mMultipleSelectPageButtonView.setVisibility(GLView.INVISIBLE);
        mRootPane.addComponent(mMultipleSelectPageButtonView);
        mRootPane.requestLayout();
    }

    private class MultipleSelectPageCallback implements
            MultipleSelectPageButtonView.MultipleSelectPageInterface {
        /**
         * Returns the button state from before the click, or 1 with no work when nothing is
         * selected. Otherwise it disables the bar, starts the stamp animation, and after 500 ms
         * shows a progress dialog while a worker thread writes favorites; the dialog is dismissed
         * and the grid refreshed 500 ms after the write.
         */
        @Override
        public int _onFavoriteClick() {
            int Old_State;
            if (mPaths.size() == 0) {
                Old_State = 1;
            } else {
                mMultipleSelectPageButtonView.disableClick();
                final int favorite_state = mActivity.getEPhotoApplication()
                        .getEPhotoStampManager().getImagesFavoriteState(mPaths);
                final int favorite_button_state = mMultipleSelectPageButtonView
                        .getFavoriteState();
                Old_State = favorite_button_state;
                // Zero restarts the stamp drawing in mRootPane.render, which keeps redrawing until
                // drawAnimation returns 2.
                mAnimStatus = 0;
                mStampAnim.setStamp(1,
                        favorite_button_state);
                mRootPane.invalidate();

                com.teltario.ephoto.util.Log.d(TAG, "onFavoriteClick");

                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        final ProgressDialog progressDialog = ProgressDialog.show((Context) mActivity,
                                mActivity.getResources().getString(R.string.dialog_please_wait),
                                mActivity.getResources().getString(R.string.dialog_processing));
                        final Handler handler = new Handler();
                        final Runnable callback = new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();

                                mFaceSelectView.updateAllFavoriteTag();
                                mRootPane.invalidate();
                                mSelectionManager.setSourceMediaSet(mMediaSet);
                            }
                        };
                        Thread thread = new Thread() {
                            @Override
                            public void run() {
                                try {
                                    // setFavoriteWithMultiImages runs when fewer than two items
                                    // are selected, when the shared favorite state is not 1, or
                                    // when the button state was 1; otherwise nothing is written.
                                    // Example: three items in state 1 with button state 3 write
                                    // nothing.
                                    if (mPaths.size() < 2) {
                                        mActivity.getEPhotoApplication()
                                                .getEPhotoStampManager()
                                                .setFavoriteWithMultiImages(
                                                        mPaths);
                                    } else if (favorite_state != 1) {
                                        mActivity.getEPhotoApplication()
                                                .getEPhotoStampManager()
                                                .setFavoriteWithMultiImages(
                                                        mPaths);
                                    } else if (favorite_button_state == 1) {
                                        mActivity.getEPhotoApplication()
                                                .getEPhotoStampManager()
                                                .setFavoriteWithMultiImages(
                                                        mPaths);
                                    }

                                    // Clicks are re-enabled only when the write does not throw;
                                    // the refresh callback is posted in both cases.
                                    mMultipleSelectPageButtonView
                                            .enableClick();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // handler belongs to the thread that ran the delayed runnable, so
                                // the dismiss and refresh run there rather than on this worker.
                                handler.postDelayed(callback, 500);
                            }
                        };
                        thread.start();

                    }
                }, 500);
                // Stamp albums of type 0 leave selection mode as soon as the write is scheduled.
                if (mIsStampAlbum && mStampType == 0) {
                    mSelectionManager.leaveSelectionMode();
                }
            }
            return Old_State;
        }

        @Override
        public void _onTagClick() {
            // show the tag list dialog
            queryDB();

            initTagDialog();
            setTagDialogLocation();
            mTagDialog.show();
        }

        @Override
        public void _onDeleteClick() {
            // Asks for confirmation, with a burst warning when the selection holds a burst image,
            // and does nothing when mPaths is empty. Confirming deletes on a worker thread behind
            // a progress dialog.
            String dialogMessage;
            if (mIncludeBurst) {
                dialogMessage = mActivity.getResources().getString(
                        R.string.delete_include_burst);
            } else {
                dialogMessage = mActivity.getResources().getString(
                        R.string.delete_items);
            }
            if (mPaths.size() != 0) {
                AlertDialog.Builder deleteDialog = new AlertDialog.Builder((Context) mActivity,AsusThemeUtility.AlertDialogTheme);

                deleteDialog.setTitle(R.string.delete);
                deleteDialog.setMessage(dialogMessage);
                deleteDialog.setPositiveButton(
                        R.string.tag_delete_dialog_delet_btn,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                final ProgressDialog progressDialog = ProgressDialog
                                        .show(
                                                mActivity.getAndroidContext(),
                                                mActivity
                                                        .getResources()
                                                        .getString(
                                                                R.string.dialog_please_wait),
                                                mActivity
                                                        .getResources()
                                                        .getString(
                                                                R.string.dialog_processing));
                                Thread thread = new Thread() {
                                    @Override
                                    public void run() {
                                        try {
                                            // Stamp data for every selected item is removed before
                                            // the media themselves.
                                            mActivity
                                                    .getEPhotoApplication()
                                                    .getEPhotoStampManager()
                                                    .deleteMultiImages(
                                                            mPaths);
                                            // Each path must resolve to a LocalMediaItem; any
                                            // other object throws ClassCastException, caught
                                            // below, which stops the loop and skips the refresh
                                            // message.
                                            for (Path path : mPaths) {
                                                LocalMediaItem lMI = (LocalMediaItem) path
                                                        .getObject();
                                                // A burst item deletes its whole bucket: every
                                                // MediaStore image with that bucket id, then the
                                                // Files row for its folder, then the folder itself,
                                                // which File.delete removes only when empty.
                                                // Example: a file at /sdcard/DCIM/B1/x.jpg yields
                                                // fileDir /sdcard/DCIM/B1.
                                                if (lMI.getBurstBucketId() != -1) {
                                                    int bucketId = ((LocalMediaItem) path
                                                            .getObject()).bucketId;
                                                    String fileDir = lMI.filePath
                                                            .substring(
                                                                    0,
                                                                    lMI.filePath
                                                                            .lastIndexOf("/"));
                                                    Uri itemUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                                                    mActivity
                                                            .getContentResolver()
                                                            .delete(
                                                                    itemUri,
                                                                    "bucket_id = ?",
                                                                    new String[] { String
                                                                            .valueOf(bucketId) });

                                                    Uri dirUri = MediaStore.Files
                                                            .getContentUri("external");
                                                    mActivity
                                                            .getContentResolver()
                                                            .delete(
                                                                    dirUri,
                                                                    "_data = ?",
                                                                    new String[] { String
                                                                            .valueOf(fileDir) });

                                                    File dir = new File(fileDir);
                                                    if (dir.exists()) {
                                                        dir.delete();
                                                    }
                                                    continue;
                                                }
                                                mActivity.getDataManager()
                                                        .delete(path);
                                            }
                                            // Sent only after the loop completes; refreshUIHandler
                                            // then hides the bar and resets the selection source
                                            // on the thread that created it.
                                            refreshUIHandler
                                                    .sendEmptyMessage(0);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        finally {
                                            // Dismissed in finally so a failed delete does not
                                            // leave the dialog on screen.
                                            progressDialog.dismiss();
                                        }
                                    }
                                };
                                thread.start();
                            }
                        });
                deleteDialog.setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                deleteDialog.show();
            }
        }

        @Override
        public void _onEffectClick() {
            // For web selections this button downloads through the instance posted in
            // updateSelectedItem; nothing is shown when the network settings check fails.
            if (mIsWebAlbum) {
                if (mWebDownloader.checkNetworkSettings()) {
                    mWebDownloader.setSelectedPhotos(mPaths);
                    mWebDownloader.showDialog();
                }
                return;
            }
            // Editing needs exactly one item; the editor gets its content URI and MIME type plus
            // the rotation and the file path from its details, and its result returns as
            // REQUEST_EFFECT.
            if (mPaths != null && mPaths.size() == 1) {

                MediaItem current = (MediaItem) mPaths.get(0).getObject();

                if (current != null) {
                    Uri contentUri = current.getContentUri();
                    String type = current.getMimeType();
                    int rotation = current.getRotation();
                    MediaDetails detail = current.getDetails();
                    String path = null;
                    if (detail != null) {
                        if (detail.getDetail(MediaDetails.INDEX_PATH) != null) {
                            path = detail.getDetail(MediaDetails.INDEX_PATH).toString();
                        }
                    }

                    Activity activity = (Activity) mActivity;
                    try {
                        activity.startActivityForResult(
                                new Intent(Intent.ACTION_EDIT)
                                        .setClassName(
                                                activity, "com.teltario.ephoto.photoeditor.PhotoEditor")
                                        .putExtra("rotation", rotation)
                                        .putExtra("sourcepath", path)
                                        .setDataAndType(contentUri, type)
                                        .setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION),
                                REQUEST_EFFECT);

                        activity.overridePendingTransition(R.anim.photopage_fade_in,
                                R.anim.photopage_fade_out);

                    } catch (Throwable t) {
                        com.teltario.ephoto.util.Log.w(TAG, "failed to start edit activity: ", t);
                        Toast.makeText(activity, activity.getString(
                                R.string.activity_not_found), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }

        @Override
        public void _onCollageClick() {
            // Nothing
        }
    }
    private class RefreshUIHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            onSelectionModeChange(2);
            mSelectionManager.setSourceMediaSet(mMediaSet);
        }
    }

    /**
     * mTagDialog is the reused dialog window; mAdapter is replaced by queryDB on each tag click.
     */
    private TagListAdapter mAdapter = null;
    private Dialog mTagDialog = null;

    private TagDialogFragment mManageTagDialog = null;

    /**
     * Lazily creates the shared TagDialogFragment and asks whether a new tag may be added for the
     * current selection size.
     */
    private boolean CanTagBeAddAll() {
        if (mManageTagDialog == null) {
            mManageTagDialog = TagDialogFragment.newInstance(mActivity,
                    this, mTagsAllList);
        }
        return mManageTagDialog.CanTagBeAddAll(mPaths.size());
    }

    /**
     * Checks the per-photo limit against mMaxTagNum, the highest tag count among the selected
     * items from queryDB, adjusted by each toggle.
     */
    private boolean CanTagBeAddPhoto() {
        if (mManageTagDialog == null) {
            mManageTagDialog = TagDialogFragment.newInstance(mActivity,
                    this, mTagsAllList);
        }
        return mManageTagDialog.CanTagBeAddPhoto(mPaths.size(), mMaxTagNum);
    }

    private void showManageTagDialog() {
        if (mManageTagDialog == null) {
            mManageTagDialog = TagDialogFragment.newInstance(mActivity,
                    this, mTagsAllList);
        }

        mManageTagDialog.showManageTagDialog();
    }

    @Override
    public void notifyTagsDataChanged(String name) {
        // A newly created tag joins the full list in case-insensitive order and is checked for the
        // current selection, raising mMaxTagNum; it reaches the database only when the dialog is
        // dismissed.
        mTagsAllList.add(name);
        Collections.sort(mTagsAllList, icc);
        mTagsPhotoList.add(name);
        mMaxTagNum++;
        mAdapter.notifyDataSetChanged();
    }

    @SuppressWarnings("deprecation")
    private void initTagDialog() {
        // Sets the content afresh on each show so the header row and adapter are bound anew; the
        // title depends on whether one or several items are selected.
        mTagDialog.setContentView(R.layout.asus_tag_list_main);

        TextView mTitle = (TextView) mTagDialog.findViewById(R.id.tag_main_title);
        if (mPaths.size() > 1) {
            mTitle.setText(mActivity.getResources().getString(R.string.tags_multi_info_txt));
        } else {
            mTitle.setText(mActivity.getResources().getString(R.string.tags_single_info_txt));
        }
        ListView tagList = (ListView) mTagDialog.findViewById(R.id.tag_list);

        LayoutInflater inflater =
                (LayoutInflater) mActivity.getAndroidContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        ViewGroup vg = (ViewGroup) inflater.inflate(R.layout.asus_tag_add_tag_item, tagList, false);

        TextView Title = (TextView) vg.findViewById(R.id.tag_add_text);
        Title.setText(mActivity.getResources()
                .getString(R.string.tag_add_dialog_title));

        ImageView tagAddButton = (ImageView) vg.findViewById(R.id.tag_add_btn);
        // The add row is a header, so list position 0 means add and tag rows are shifted by one.
        tagList.addHeaderView(vg);
        tagList.setAdapter(mAdapter);
        tagList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Adding a new tag needs both checks to pass. Tapping a tag toggles it in
                // mTagsPhotoList only: removal always succeeds, adding only within the per-photo
                // limit. Example: with mMaxTagNum 3, checking a tag raises it to 4 and unchecking
                // lowers it back.
                if (position == 0) {// Add
                    // can tags name add?
                    boolean rc = CanTagBeAddPhoto();

                    if (rc && CanTagBeAddAll()) {
                        showManageTagDialog();
                    }
                } else {// tags
                    // position − 1 maps the list row to the adapter index because of the header.
                    String tagName = (String) mAdapter.getItem(position - 1);
                    if (mTagsPhotoList.contains(tagName)) {
                        // Now remove tag name from this photo
                        mTagsPhotoList.remove(tagName);
                        mMaxTagNum--;
                    } else {
                        // can tags name add?
                        boolean rc = CanTagBeAddPhoto();
                        if (rc) {
                            // Now add tag name to this photo
                            mTagsPhotoList.add(tagName);
                            mMaxTagNum++;
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                }
            }
        });

        mTagDialog.setOnDismissListener(mTagDismissListener);
    }

    /**
     * Nothing is written unless either list differs from its backup taken in queryDB. Otherwise,
     * after 500 ms a worker thread applies the difference, and a callback 500 ms later refreshes
     * the grid, ends selection mode and may show the tutorial.
     */
    DialogInterface.OnDismissListener mTagDismissListener =
            new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (!(mTagsAllList.equals(mTagsAllList_BK) && mTagsPhotoList
                            .equals(mTagsPhotoList_BK))) {
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                final ProgressDialog progressDialog = ProgressDialog.show((Context) mActivity,
                                        mActivity.getResources().getString(
                                                R.string.dialog_please_wait),
                                        mActivity.getResources().getString(
                                                R.string.dialog_processing));
                                final Handler handler = new Handler();
                                final Runnable callback = new Runnable() {
                                    @Override
                                    public void run() {
                                        progressDialog.dismiss();
                                        // Refresh Tags Count
                                        mFaceSelectView.updateAllFavoriteTag();

                                        mRootPane.invalidate();
                                        mSelectionManager.setSourceMediaSet(mMediaSet);
                                        mSelectionManager.leaveSelectionMode();
                                        EPhotoUtils.checkIfShowTutorial((Context) mActivity,
                                                "PREF_TUTORIAL_WALL");
                                    }
                                };
                                Thread thread = new Thread() {
                                    @Override
                                    public void run() {
                                        try {
                                            // New tag names are only saved when the total count
                                            // changed.
                                            if (mTagsAllList.size() != mTagsAllList_BK.size()) {
                                                for (String tag : mTagsAllList) {
                                                    if (!mTagsAllList_BK.contains(tag)) {
                                                        // Add to database
                                                        mEPhotoStampManager.addNewTag(tag);
                                                        EPhotoUtils
                                                                .setAlreadyInTagedPref((Context) mActivity);
                                                    }
                                                }
                                            }
                                            // Photo tags are diffed against the backup: added
                                            // names go to every selected item and removed names
                                            // come off all of them. Example: backup [a, b] and
                                            // current [b, c] add c and remove a.
                                            for (String tag : mTagsPhotoList) {
                                                if (!mTagsPhotoList_BK.contains(tag)) {
                                                    mEPhotoStampManager
                                                            .addTagToMultiImages(mPaths, tag);
                                                    EPhotoUtils
                                                            .setAlreadyInTagedPref((Context) mActivity);
                                                }
                                            }
                                            for (String tag : mTagsPhotoList_BK) {
                                                if (!mTagsPhotoList.contains(tag)) {
                                                    mEPhotoStampManager
                                                            .deleteTagFromMultiImages(mPaths, tag);
                                                    EPhotoUtils
                                                            .setAlreadyInTagedPref((Context) mActivity);
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        handler.postDelayed(callback, 500);
                                    }
                                };
                                thread.start();
                            }
                        }, 500);
                    }
                }
            };

    /**
     * Sizes the dialog from resources and places it relative to the bar's tag rect. lp.x is the
     * rect centre minus the screen centre, and lp.y is screen centre minus (rect bottom + half the
     * dialog height + margin). Example: a 1080x1920 screen, rect centreX 700 and bottom 400,
     * height 600 and margin 20 give lp.x 160 and lp.y 960 − 720 = 240.
     */
    private void setTagDialogLocation() {

        int tagWidth = mActivity.getResources().getDimensionPixelSize(R.dimen.tag_list_width);
        int tagHeight = mActivity.getResources().getDimensionPixelSize(R.dimen.tag_list_height);
        mTagDialog.getWindow().setLayout(tagWidth, tagHeight);

        mTagDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        WindowManager wm = (WindowManager) mActivity.getAndroidContext()
                .getSystemService(Context.WINDOW_SERVICE);

        Display display = wm.getDefaultDisplay();
        Point size = new Point();

        display.getSize(size);

        Rect rect = mMultipleSelectPageButtonView.getTagRect();
        int centerX = size.x / 2;
        int offsetX = centerX - rect.centerX();
        int tagMarginBottom = mActivity.getResources()
                .getDimensionPixelSize(R.dimen.tag_list_margin_bottom);
        int centerY = size.y / 2;
        int offsetY = centerY - (rect.bottom + tagHeight / 2 + tagMarginBottom);
        WindowManager.LayoutParams lp = mTagDialog.getWindow().getAttributes();
        lp.x = -offsetX;
        lp.y = offsetY;

        mTagDialog.getWindow().setAttributes(lp);
    }

    /**
     * Reads mTagsAllList and mTagsPhotoList directly rather than the constructor arguments, so
     * each row shows the page's current lists and is checked when the selection holds that tag.
     */
    private class TagListAdapter extends BaseAdapter {
        private Context mAdapterContext = null;

        public TagListAdapter(Context context, List<String> all, List<String> photo) {
            mAdapterContext = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater =
                    (LayoutInflater) mAdapterContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View view = inflater.inflate(R.layout.asus_tag_list_item, parent, false);

            CheckedTextView tagItem = (CheckedTextView) view.findViewById(R.id.tag_item);
            // Text
            String tagName = mTagsAllList.get(position);
            tagItem.setText(tagName);

            // Checked state
            if (mTagsPhotoList.contains(tagName)) {
                tagItem.setChecked(true);
            } else {
                tagItem.setChecked(false);
            }

            return view;
        }

        @Override
        public int getCount() {
            return mTagsAllList.size();
        }

        @Override
        public Object getItem(int position) {
            return mTagsAllList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }
    }

    private List<String> mTagsAllList = null;
    private List<String> mTagsAllList_BK = null;

    private List<String> mTagsPhotoList = null;
    private List<String> mTagsPhotoList_BK = null;

    private IgnoreCaseComparator icc = new IgnoreCaseComparator();

    /**
     * Orders tag names case-insensitively, e.g. "apple" before "Banana", the order
     * notifyTagsDataChanged keeps.
     */
    private class IgnoreCaseComparator implements Comparator<String> {
        @Override
        public int compare(String strA, String strB) {
            return strA.compareToIgnoreCase(strB);
        }
    }

    /**
     * Loads working and backup lists through separate calls; dialog edits change only the working
     * lists, and the dismiss listener diffs the two.
     */
    private void queryDB() {
        mTagsAllList = (ArrayList<String>) mEPhotoStampManager.getAllTagsName();
        mTagsPhotoList = (ArrayList<String>) mEPhotoStampManager.getTagNameListByMultiImages(mPaths);

        mTagsAllList_BK = (ArrayList<String>) mEPhotoStampManager.getAllTagsName();
        mTagsPhotoList_BK = (ArrayList<String>) mEPhotoStampManager.getTagNameListByMultiImages(
                mPaths);

        int mTagCount = 0;
        mMaxTagNum = 0;
        // mMaxTagNum becomes the largest tag count among the selected paths and mMaxTagPhotoPath
        // its path, with the map read by mPaths position. Example: counts 2 and 5 give 5 and the
        // second path.
        HashMap<Path, Integer> hashMap = mEPhotoStampManager.getTagCountOfImages(mPaths);
        for (int i = 0; i < hashMap.size(); i++) {
            mTagCount = hashMap.get(mPaths.get(i));
            if (mTagCount > mMaxTagNum) {
                mMaxTagNum = mTagCount;
                mMaxTagPhotoPath = mPaths.get(i);
            }
        }

        mAdapter = new TagListAdapter(mActivity.getAndroidContext(), mTagsAllList, mTagsPhotoList);
    }

    @Override
    public void onNameChanged() {
        // Keeps the system action bar title in step with the set name.
        EPhotoActionBar actionBar = mActivity.getEPhotoActionBar();
        if (actionBar != null) {
            actionBar.setTitle(mMediaSet.getName());
        }
    }

    @Override
    public void _onFacePickDoneClick() {
        // Passes the selected paths, if any, to FaceUtils.tagContactIDByPaths, then goes back
        // through onBackPressed, which also leaves selection mode.
        ArrayList<Path> paths = mSelectionManager.getSelected(true);

        if (paths.size() != 0) {
            FaceUtils.tagContactIDByPaths(mApplication, paths);
        }


        onBackPressed();
    }

    @Override
    public void _onSelectAllClick() {
        // Toggles: with every item selected it deselects all, otherwise it selects all, and sets
        // the fake action bar mode by the same rule as onSingleTapUp.
        if (mDetailsSource.size() == mSelectionManager.getSelectedCount()) {
            mSelectionManager.deSelectAll();
            mFaceSelectPageFakeActionBar.chandeMode(0);
        } else {
            mSelectionManager.selectAll();
            mFaceSelectPageFakeActionBar.chandeMode(1);
        }
    }

    /**
     * Stamp animation status; 2 stops the per-frame redraw in mRootPane.render, and
     * _onFavoriteClick sets 0 to start it.
     */
    private int mAnimStatus = 2;
    private int mLoadingBits = 0;
    /**
     * Set by onSyncDone only when a sync succeeds.
     */
    private boolean mInitialSynced = false;
    /**
     * Index-aligned with SORT_TYPE: latest to earliest, earliest to latest, by name.
     */
    private final int[] SORT_STRING_RES_IDS = new int[] {
            R.string.latest_to_earliest,
            R.string.earliest_to_latest,
            R.string.sort_by_name };
    private final int[] SORT_TYPE = { MediaSet.SORT_BY_TIME_DESC, MediaSet.SORT_BY_TIME_ASC, MediaSet.SORT_BY_NAME };


    /**
     * Root GL view holding every component; onLayout places them and render draws them through a
     * view-point matrix, then the stamp animation on top.
     */
    private final GLView mRootPane = new GLView() {
        private final float[] mMatrix = new float[16];

        @Override
        protected void onLayout(
                boolean changed, int left, int top, int right, int bottom) {
            mStaticBackground.layout(0, 0, right - left, bottom - top);
            // The grid starts below the action bar height, with the dimension resource used when
            // that height reads 0.
            int slotViewTop = EPhotoActionBar.getHeight((Activity)mActivity);
            if (0 == slotViewTop) {
                slotViewTop = mActivity.getResources().getDimensionPixelSize(
                        R.dimen.action_bar_height);
            }
            int slotViewBottom = bottom - top;
            int slotViewRight = right - left;
            // In the details view the helper gets the area below the bar; otherwise the grid
            // drawer is set again on every layout.
            if (mShowDetails) {
                mDetailsHelper.layout(left, slotViewTop, right, bottom);
            } else {
                mFaceSelectView.setSelectionDrawer(mGridDrawer);
            }
            mFaceSelectView.layout(0, slotViewTop, slotViewRight, slotViewBottom);
            // The eye sits at the screen centre, mUserDistance pixels back.
            EPhotoUtils.setViewPointMatrix(mMatrix,
                    (right - left) / 2, (bottom - top) / 2, -mUserDistance);
            // Repository positions are offset by the grid top so they share the grid's
            // coordinates.
            PositionRepository.getInstance(mActivity).setOffset(0, slotViewTop);

            // The button bar is measured to full width and its fixed height and pinned to the
            // bottom edge; the branches after it repeat updateSelectedItem's order.
            if (!mIsTablet && mMultipleSelectPageButtonView != null) {
                mMultipleSelectPageButtonView.measure(View.MeasureSpec.makeMeasureSpec((right - left), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(MultipleSelectPageButtonView.BUTTON_HEIGHT, View.MeasureSpec.EXACTLY));

                int photoPageButtonHeight = mMultipleSelectPageButtonView.getMeasuredHeight();

                mMultipleSelectPageButtonView
                        .layout(
                                0,
                                bottom - top - photoPageButtonHeight,
                                right - left, bottom - top);

                if (mIsWebAlbum) {
                    mMultipleSelectPageButtonView.showDownloadOnly();
                    mMultipleSelectPageButtonView.setLeftMarginOnlyDownload(getLeftMarginWidth());
                    if (mIncludeVideo) {
                        mMultipleSelectPageButtonView.setVisibility(View.INVISIBLE);
                    }
                } else if (mIncludeBurst) {
                    mMultipleSelectPageButtonView.setLeftMarginOnlyDelete(getLeftMarginWidth());
                } else if (mIncludeVideo) {
                    mMultipleSelectPageButtonView.showAll(false);
                    mMultipleSelectPageButtonView.setLeftMargin(getLeftMarginWidth(), false);
                } else {
                    mMultipleSelectPageButtonView.setLeftMargin(getLeftMarginWidth(), mWithEffectButton);
                }
            }
        }

        @Override
        protected void render(GLCanvas canvas) {
            // Page content is drawn under the matrix, which is restored before the stamp animation
            // so the animation is drawn without it.
            canvas.save(4);
            canvas.multiplyMatrix(mMatrix, 0);

            super.render(canvas);
            canvas.restore();

            // While animating, each frame invalidates to request the next, until drawAnimation
            // returns 2.
            if (!mIsTablet && mAnimStatus != 2) {
                long currentTime = System.currentTimeMillis();
                mAnimStatus = mStampAnim.drawAnimation(canvas, currentTime, mAnimStatus);
                invalidate();
            }
        }
    };

}
