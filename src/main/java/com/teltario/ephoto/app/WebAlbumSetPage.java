/*
 * Shows a grid of media sets for one media path and drives navigation, selection and loading
 * feedback for it. An AlbumSetView inside a GL root pane draws the sets, fed by an
 * AlbumSetDataAdapter, and the viewpoint follows EyePosition updates. Slot taps arrive as Handler
 * messages and are routed to details, selection toggling, an album-pick result, a nested page,
 * AlbumPage or FlipActivity. Loading state is a bit mask shared by adapter reloads and media set
 * syncs: the spinner and refresh menu item change only when the mask leaves or returns to zero,
 * using delayed messages on a second Handler. onCreate must build views before data; onResume
 * starts the adapter, view, eye tracking and a sync, and onPause stops them.
 */
package com.teltario.ephoto.app;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;
import android.widget.Toast;

import com.teltario.ephoto.R;
import com.teltario.ephoto.anim.AnimationController;
import com.teltario.ephoto.common.ConstantValue;
import com.teltario.ephoto.common.Utils;
import com.teltario.ephoto.data.MediaDetails;
import com.teltario.ephoto.data.MediaObject;
import com.teltario.ephoto.data.MediaSet;
import com.teltario.ephoto.data.Path;
import com.teltario.ephoto.flip.FlipActivity;
import com.teltario.ephoto.ui.ActionModeHandler;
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
import com.teltario.ephoto.util.EPhotoUtils;
import com.teltario.ephoto.util.Future;
import com.teltario.ephoto.util.Log;

/**
 * Implements the listeners that feed this page: selection changes, cluster and filter picks from
 * the action bar (doCluster, doFilter), eye-position updates and media set sync completion.
 */
public class WebAlbumSetPage extends ActivityState implements
        SelectionManager.SelectionListener,
        EPhotoActionBar.ClusterRunner, EyePosition.EyePositionListener,
        MediaSet.SyncListener {
    @SuppressWarnings("unused")
    private static final String TAG = "WebAlbumSetPage";

    public static final String KEY_MEDIA_PATH = "media-path";
    public static final String KEY_SET_TITLE = "set-title";
    public static final String KEY_SET_SUBTITLE = "set-subtitle";
    public static final String KEY_SELECTED_CLUSTER_TYPE = "selected-cluster";
    public static final String KEY_LAUNCH_FROM_PLACE = "launch-from-place";

    private static final String ASUSSTORY_PACKAGE_NAME = "com.teltario.story";

    private static final int DATA_CACHE_SIZE = 256;
    private static final int REQUEST_TO_FLIP = 2;

    private static final int REQUEST_DO_ANIMATION = 1;
    private static final int LEAVE_SELECTION_MODE = -200;
    private static final int INDEX_NONE = -1;
    private static final int ACTION_BAR_ALPHA_ANIM = 1;
    private static final int ACTION_BAR_TRANS_ANIM = 2;
    private static final int REQUEST_NO_ANIMATION = 5;
    private static final int MSG_HIDE_REFRESH = 0;
    private static final int MSG_SHOW_REFRESH = 1;
    private static final int MSG_SHOW_SPINNER = 2;
    /**
     * Static, so it is shared by every instance; mRefreshListener sets it while an adapter refresh
     * runs, and while it is true clearLoadingBit leaves the spinner up and onCreateActionBar
     * schedules MSG_SHOW_SPINNER.
     */
    private static boolean forceShowSpinner = false ;

    /**
     * Static flag read by onResume: while false, animation resources are marked not ready;
     * onResume resets it to false after every resume.
     */
    private static boolean isSwitchState = false ;

    /**
     * After loading ends, the refresh menu item reappears only after this delay; after loading
     * starts, it is hidden after SPINNER_DISPLAY_DELAY.
     */
    private static final long MIN_SPINNER_DISPLAY_TIME = 2000L;
    private static final long SPINNER_DISPLAY_DELAY = 1000L;

    /**
     * Each loading source owns one bit so the spinner stays up until all are done: reload sets 1
     * and sync sets 2 for a mask of 3; finishing reload leaves 2 and nothing changes; finishing
     * sync leaves 0 and the spinner goes away.
     */
    private static final int BIT_LOADING_RELOAD = 1;
    private static final int BIT_LOADING_SYNC = 2;
    private static final int INVALID_RES_ID = -1;

    private Vibrator mVibrator;
    protected SelectionManager mSelectionManager;

    private boolean mShowClusterMenu;
    private GridDrawer mGridDrawer;
    private MediaSet mMediaSet;
    private String mTitle;
    private String mSubtitle;
    private ActionModeHandler mActionModeHandler;
    private AlbumSetView mAlbumSetView;
    private Handler mHandler;
    private boolean mGetAlbum;
    private boolean mGetContent;
    private int mGetContentMode;
    private int mClusterType;

    private HighlightDrawer mHighlightDrawer;
    private ActionBar mActionBar;
    private DetailsHelper mDetailsHelper;
    private boolean mShowDetails;
    private StaticBackground mStaticBackground ;

    private AlbumSetDataAdapter mAlbumSetDataAdapter;
    private EyePosition mEyePosition;
    /**
     * Written under the root pane's rendering lock by onEyePositionChanged and read by
     * mRootPane.render to offset the viewpoint.
     */
    private float mX, mY, mZ;
    private MyDetailsSource mDetailsSource;

    /**
     * Pending sync started by requestSync in onResume or on refresh; onPause cancels it and sets
     * it to null.
     */
    private Future<Integer> mSyncTask = null;
    private boolean mIsActive = false;

    /**
     * OR of the BIT_LOADING_* values still in progress; changed only through setLoadingBit and
     * clearLoadingBit.
     */
    private int mLoadingBits = 0;
    /**
     * Set only when a sync reports success; until then every onResume requests another sync.
     */
    private boolean mInitialSynced = false;
    /**
     * Cluster type read from the bundle in onCreate and handed to the action bar's cluster menu on
     * every show.
     */
    private int mSelectedAction;

    private MenuItem mRefreshMenuItem = null ;
    
    /**
     * Locks rendering so render never reads a half-updated x, y, z triple, then invalidates to
     * redraw with the new viewpoint.
     */
    public void onEyePositionChanged(float x, float y, float z) {
        mRootPane.lockRendering();
        mX = x;
        mY = y;
        mZ = z;
        mRootPane.unlockRendering();
        mRootPane.invalidate();
    }
    /**
     * Back is consumed in priority order: an open details panel closes first, then selection mode
     * ends, and only then the page leaves, saving slot positions so a later transition can restore
     * them.
     */
    @Override
    public void onBackPressed() {
        if (mShowDetails) {
            hideDetails();
        } else if (mSelectionManager.inSelectionMode()) {
            mSelectionManager.leaveSelectionMode();
        } else {
            mAlbumSetView.savePositions(PositionRepository.getInstance(mActivity));
            super.onBackPressed();
            mActivity.getEPhotoActionBar().hideCloudItem();
        }
    }

    /**
     * Reached from mHandler's default branch, where msg.what carries the slot index. Details mode
     * reloads details for the slot, selection mode toggles it, and otherwise the tap navigates.
     */
    public void onSingleTapUp(int slotIndex, int x, int y, int scroll) {
        if (slotIndex == INDEX_NONE) return;

        MediaSet targetSet = mAlbumSetDataAdapter.getMediaSet(slotIndex);
        if (targetSet == null)
            return;
        if (mShowDetails) {
            Path path = targetSet.getPath();
            mHighlightDrawer.setHighlightItem(path);
            mDetailsHelper.reloadDetails(slotIndex);
        } else if (!mSelectionManager.inSelectionMode()) {
            // Copies this page's bundle so flags such as get-content and get-album carry over to
            // the next page; only the keys set below are overridden.
            Bundle data = new Bundle(getData());
            String mediaPath = targetSet.getPath().toString();
            int[] center = new int[2];
            data.putIntArray("set-center", center);
            // In album-pick mode only a leaf album ends the activity with its path as the result;
            // a non-leaf set falls through to navigation so the user can drill down.
            if (mGetAlbum && targetSet.isLeafAlbum()) {
                Activity activity = (Activity) mActivity;
                Intent result = new Intent().putExtra(
                        "album-path", targetSet.getPath()
                                .toString());
                activity.setResult(Activity.RESULT_OK, result);
                activity.finish();
            } else if (targetSet.getSubMediaSetCount() > 0) {
                data.putString(KEY_MEDIA_PATH, mediaPath);
                mActivity.getStateManager().startStateForResult(
                        WebAlbumSetPage.class, REQUEST_DO_ANIMATION, data);
            } else {
                // Outside get-content mode, a set whose supported operations include bit 0x800
                // gets auto-select-all in the bundle.
                if (!mGetContent
                        && (targetSet.getSupportedOperations()
                        & 0x800) != 0) {
                    data.putBoolean("auto-select-all", true);
                }
                data.putString(KEY_MEDIA_PATH, mediaPath);
                // The cluster menu is requested only when no AlbumPage is already on the state
                // stack.
                data.putBoolean("cluster-menu",
                        !mActivity.getStateManager().hasStateClass(AlbumPage.class));
                // Enter mode 1 opens FlipActivity as a separate activity with REQUEST_TO_FLIP, the
                // code onStateResult handles; any other mode pushes AlbumPage as a state.
                if (mActivity.getEnterMode() == 1) {
                    Activity activity = (Activity) mActivity;
                    Intent intent = new Intent();
                    intent.putExtra("media-path", mediaPath);
                    intent.putExtra("from-album", true);
                    intent.setClass(activity, FlipActivity.class);
                    activity.startActivityForResult(intent,REQUEST_TO_FLIP);
                    activity.overridePendingTransition(R.anim.flipactivity_fade_in,
                        R.anim.albumsetpage_to_flipactivity_fade_out);
                } else {
                    // Cluster type 0 marks the album page as opened from-photo; every other type
                    // marks it from-album.
                    if (mClusterType == 0){
                        data.putBoolean("from-photo", true);
                    }else {
                        data.putBoolean("from-album", true);
                    }
                    mActivity.getStateManager().startStateForResult(
                            AlbumPage.class, REQUEST_DO_ANIMATION, data);
                }
            }
        } else {
            mSelectionManager.toggle(targetSet.getPath());
            mAlbumSetView.invalidate();
        }
    }

    /**
     * Records the pressed set so the grid draws its pressed look; the stamp click index is kept
     * only for cluster type 4 and is -1 otherwise. onUp clears both.
     */
    private void onDown(int index) {
        MediaSet targetSet = mAlbumSetDataAdapter.getMediaSet(index);
        if (targetSet != null) {
            mSelectionManager.setPressedPath(targetSet.getPath());
        }

        if (mClusterType == 4) {
            mSelectionManager.setStampClickIndex(index) ;
        } else {
            mSelectionManager.setStampClickIndex(-1) ;
        }
        mAlbumSetView.invalidate();
    }

    private void onUp() {
        mSelectionManager.setPressedPath(null);
        mSelectionManager.setStampClickIndex(-1) ;
        mAlbumSetView.invalidate();
    }

    public void onLongTap(int slotIndex) {
    }

    /**
     * Maps the chosen cluster to a top-set path, with unknown types falling back to the same path
     * as 11; e.g. 13 gives getTopSetPath(10). The page is then replaced by a fresh instance
     * carrying the type, so onCreate picks the matching slot spec and menu selection.
     */
    public void doCluster(int clusterType) {

        String basePath;
        switch (clusterType) {
        case 11:
            basePath = mActivity.getDataManager().getTopSetPath(8);
            break;
        case 12:
            basePath = mActivity.getDataManager().getTopSetPath(9);
            break;
        case 13:
            basePath = mActivity.getDataManager().getTopSetPath(10);
            break;
        case 14:
            basePath = mActivity.getDataManager().getTopSetPath(11);
            break;
        case 15:
             basePath = mActivity.getDataManager().getTopSetPath(13) ;
             break;
        default:
            basePath = mActivity.getDataManager().getTopSetPath(8);
            break;
        }

        Bundle data = new Bundle(getData());
        data.putString(KEY_MEDIA_PATH, basePath);
        data.putInt(KEY_SELECTED_CLUSTER_TYPE, clusterType);
        mActivity.getStateManager().switchState(this, WebAlbumSetPage.class,
                data);
    }

    /**
     * Rewrites the current set's path through FilterUtils for the new filter and replaces this
     * page with one showing it; positions are saved first so the new page's transition can reuse
     * them.
     */
    public void doFilter(int filterType) {
        String basePath = mMediaSet.getPath().toString();

        String newPath = FilterUtils.switchFilterPath(basePath, filterType);
        Bundle data = new Bundle(getData());
        data.putString(KEY_MEDIA_PATH, newPath);
        mAlbumSetView.savePositions(PositionRepository.getInstance(mActivity));
        mActivity.getStateManager().switchState(this, WebAlbumSetPage.class,
                data);
    }
    
    public void onOperationComplete() {
        mAlbumSetView.invalidate();
    }

    /**
     * Order matters: initializeViews creates mSelectionManager and mAlbumSetView, which
     * initializeData then uses; mGetContentMode and clusterType both come from the same bundle
     * key.
     */
    @Override
    public void onCreate(Bundle data, Bundle restoreState) {
    	int clusterType = data.getInt(KEY_SELECTED_CLUSTER_TYPE, 0);

        mActivity.getMainPage().setVisibility(View.INVISIBLE);

        mRefreshMenuItem = null ;
        mActionBar = ((Activity) mActivity).getActionBar();

        mGetContent = data.getBoolean("get-content", false);
        mGetContentMode = data.getInt(KEY_SELECTED_CLUSTER_TYPE, 0) ;

        // In get-content mode the action bar gets the picked cluster type and mSetActionBarHide is
        // cleared; in every other mode it is set.
        if(mGetContent) {
            mActivity.getEPhotoActionBar().setGetContentMode(mGetContentMode);
            mSetActionBarHide = false;
        }else{
            mSetActionBarHide = true;
        }

        initializeViews(clusterType);
        initializeData(data);

        mClusterType = clusterType;

        boolean isFromPlace = data.getBoolean(
                WebAlbumSetPage.KEY_LAUNCH_FROM_PLACE, false);
        // Only cluster types 0 and 1 launched from a place turn on the action bar's inverse
        // animation.
        if (clusterType == 0){
        	if (isFromPlace){
        		mActivity.getEPhotoActionBar().mDoInverseAnimate = true;
            }
         }else if (clusterType == 1){
        	 if (isFromPlace){
        		 mActivity.getEPhotoActionBar().mDoInverseAnimate = true;
             }
         }

        Context context = mActivity.getAndroidContext();
        AnimationController.setAnimationKind(ConstantValue.ANIMATION_KIND_OPEN);

        mGetAlbum = data.getBoolean("get-album", false);
        mTitle = data.getString(KEY_SET_TITLE);
        mSubtitle = data.getString(KEY_SET_SUBTITLE);

        // EyePosition reports back through onEyePositionChanged; it is paused and resumed with the
        // page.
        mEyePosition = new EyePosition(context, this);

        mDetailsSource = new MyDetailsSource();

        mVibrator = (Vibrator) context
                .getSystemService(Context.VIBRATOR_SERVICE);

        EPhotoActionBar photoActionBar = mActivity.getEPhotoActionBar();
        if (photoActionBar != null) {
         photoActionBar.showCloudItem();
         mSelectedAction = data.getInt(KEY_SELECTED_CLUSTER_TYPE, 0);
        }

        startTransition();
        mAlbumSetView.setAnimationStatus(2);
        // Message codes: LEAVE_SELECTION_MODE leaves selection mode, -101 and -102 are ignored,
        // -100 hides the action bar, and any other what is a tapped slot index. E.g. what=3,
        // arg1=120, arg2=400 calls onSingleTapUp(3, 120, 400, scroll), with scroll 0 when the
        // message has no "Scroll" entry.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case LEAVE_SELECTION_MODE: {
                    onSelectionModeChange(2);
                    break;
                }
                case -102:
                case -101:
                    break;
                case -100:
                    shrinkActionBar(ACTION_BAR_ALPHA_ANIM);
                    break;
                default: {
                    Bundle args = msg.getData();
                    int scroll = args.getInt("Scroll");
                    onSingleTapUp(msg.what, msg.arg1, msg.arg2, scroll);
                }
                }
            }
        };
        mAlbumSetView.setHandler(mHandler);
    }

    /**
     * Removes one bit; only when the mask reaches zero does the spinner hide (unless a refresh
     * forces it), a pending hide of the refresh item is dropped, and its reappearance is scheduled
     * after 2 s. An empty set then closes this page, but only when more than two states are
     * stacked; a failing finish is printed, not thrown.
     */
    private void clearLoadingBit(int loadingBit) {
        mLoadingBits &= ~loadingBit;
        if (mLoadingBits == 0) {
            if (!forceShowSpinner) {
                EPhotoUtils.setSpinnerVisibility((Activity) mActivity, false);
                mRefreshHandler.removeMessages(MSG_HIDE_REFRESH);
                mRefreshHandler.sendEmptyMessageDelayed(MSG_SHOW_REFRESH,MIN_SPINNER_DISPLAY_TIME);

            }
            if (mAlbumSetDataAdapter.size() == 0) {
                if (mActivity.getStateManager().getStateCount() > 2){
                    try {
                        mActivity.getStateManager().finishState(WebAlbumSetPage.this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Only the step from an empty mask shows the spinner, cancels a pending show of the refresh
     * item and schedules its hide after 1 s; later calls just OR in their bit. In get-content mode
     * the bit is still recorded but the spinner is not shown.
     */
    private void setLoadingBit(int loadingBit) {
        if (mLoadingBits == 0 && !mGetContent) {
            mRefreshHandler.removeMessages(MSG_SHOW_REFRESH);
            mRefreshHandler.sendEmptyMessageDelayed(MSG_HIDE_REFRESH,SPINNER_DISPLAY_DELAY);
            EPhotoUtils.setSpinnerVisibility((Activity)mActivity, true);
        }
        mLoadingBits |= loadingBit;
    }

    /**
     * mIsActive is cleared first so late callbacks from MyLoadingListener and onSyncDone no longer
     * touch the loading bits; the cancelled sync's bit is cleared here because onSyncDone will not
     * clear it while inactive.
     */
    @Override
    public void onPause() {
        super.onPause();

        mIsActive = false;

        mActionModeHandler.pause();
        mAlbumSetDataAdapter.pause();
        mAlbumSetView.pause();
        mEyePosition.pause();
        DetailsHelper.pause();
        if (mSyncTask != null) {
            mSyncTask.cancel();
            mSyncTask = null;
            clearLoadingBit(BIT_LOADING_SYNC);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (!isSwitchState) {
            AnimationController.setResourceReady(false);
        }
        mIsActive = true;
        EPhotoActionBar photoActionBar = mActivity.getEPhotoActionBar();
        photoActionBar.showCloudItem();
        // On API 17 and later the cluster menu flag is recomputed from whether an AlbumPage is
        // stacked; on earlier versions it keeps the value set in onCreateActionBar.
        if (Build.VERSION.SDK_INT >= 17) {
            boolean fromAlbum = mActivity.getStateManager().hasStateClass(AlbumPage.class) ;            
            mShowClusterMenu = !fromAlbum;
        }

        // The system action bar is shown, or in get-content mode hidden, only while nothing is
        // selected, so an active selection keeps its current bar state.
        if (mShowClusterMenu && photoActionBar != null
                && !mGetContent) {
            photoActionBar.showClusterMenu(mSelectedAction,
                    this);

            if (mSelectionManager.getSelectedCount() < 1){
                mActionBar.show();
            }
            
        }else if (mGetContent) {
            photoActionBar.setClusterType(mSelectedAction) ;

            if (mSelectionManager.getSelectedCount() < 1){
                mActionBar.hide();
            }
           
        }
        // The root pane becomes the content before the adapter and view resume, and the reload bit
        // is set before the adapter resumes so its loading callbacks pair with it.
        setContentPane(mRootPane);
        isSwitchState = false;
        setLoadingBit(BIT_LOADING_RELOAD);
        mAlbumSetDataAdapter.resume();
        mAlbumSetView.resume();
        mEyePosition.resume();
        mActionModeHandler.resume();
        // A sync is requested on each resume until one has succeeded.
        if (!mInitialSynced) {
            setLoadingBit(BIT_LOADING_SYNC);
            mSyncTask = mMediaSet.requestSync(this);
        }
        // Cluster actions 0 and 11 to 15 reset the enter mode to 0; any other action leaves it as
        // it was, which decides whether taps open FlipActivity.
        int selectedCluster = mActivity.getEPhotoActionBar().getClusterTypeAction();
        switch (selectedCluster) {
            case 0: {
                mActivity.setEnterMode(0);
                break;
            }
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:{
                mActivity.setEnterMode(0);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Resolves the media set for the bundle's path, makes it the selection source and wraps it in
     * an adapter caching up to 256 entries; setModel needs mAlbumSetView, so initializeViews must
     * run first.
     */
    private void initializeData(Bundle data) {
        String mediaPath = data.getString(KEY_MEDIA_PATH);
        mMediaSet = mActivity.getDataManager().getMediaSet(mediaPath);
        mSelectionManager.setSourceMediaSet(mMediaSet);
        mAlbumSetDataAdapter = new AlbumSetDataAdapter(mActivity, mMediaSet,
                DATA_CACHE_SIZE);
        mAlbumSetDataAdapter.setLoadingListener(new MyLoadingListener());
        mAlbumSetDataAdapter.setRefreshListener(mRefreshListener);
        mAlbumSetView.setModel(mAlbumSetDataAdapter);
    }

    /**
     * The selection manager is created first because the grid drawer and action mode handler both
     * take it; the background is added to the root pane before the album set view.
     */
    private void initializeViews(int clusterType) {
        mSelectionManager = new SelectionManager(mActivity, true);
        mSelectionManager.setSelectionListener(this);
        
        mStaticBackground = new StaticBackground(mActivity.getAndroidContext()) ;
        mRootPane.addComponent(mStaticBackground);
        

        mGridDrawer = new GridDrawer((Context) mActivity, mSelectionManager);

        NinePatchTexture mMultiSelectFrame = new NinePatchTexture(mActivity.getAndroidContext(),
                R.drawable.asus_thumb_multi_select);
        mGridDrawer.setFrameSelected(mMultiSelectFrame);

        Config.WebAlbumSetPage config = Config.WebAlbumSetPage
                .get((Context) mActivity);

        // Cluster types 0, 4 and 11 to 15 use the album-cluster slot spec; every other type uses
        // the default spec.
        if (clusterType == 0
                || clusterType == 4
                || clusterType == 11
                || clusterType == 12
                || clusterType == 13
                || clusterType == 14
                || clusterType == 15){
            mAlbumSetView = new AlbumSetView(mActivity, mGridDrawer,
                    config.slotViewSpec_albumcluster, config.labelSpec);
		} else {
            mAlbumSetView = new AlbumSetView(mActivity, mGridDrawer,
                    config.slotViewSpec, config.labelSpec);
        }

        // Forwards down, up and long-tap events to the page; single taps reach the page through
        // mHandler messages.
        mAlbumSetView.setListener(new SlotView.SimpleListener() {
            @Override
            public void onDown(int index) {
                WebAlbumSetPage.this.onDown(index);
            }

            @Override
            public void onUp() {
                WebAlbumSetPage.this.onUp();
            }

            @Override
            public void onSingleTapUp(int slotIndex) {
            }

            @Override
            public void onLongTap(int slotIndex) {
                WebAlbumSetPage.this.onLongTap(slotIndex);
            }

			@Override
			public boolean isAlbumInfoMenuVisible() {
				return false ;
			}

			@Override
			public void hideAlbumInfoMenu() {
			}
        });

        // Action item clicks go to onItemSelected; the handler is rebuilt the same way each time
        // selection mode starts.
        mActionModeHandler = new ActionModeHandler(mActivity, mSelectionManager);
        mActionModeHandler.setActionModeListener(new ActionModeHandler.ActionModeListener() {
            @Override
            public boolean onActionItemClicked(MenuItem item) {
                return WebAlbumSetPage.this.onItemSelected(item);
            }
        });
        mActionModeHandler.setDeleteFlag(true) ;

        mRootPane.addComponent(mAlbumSetView);
        int backgroundColor = mActivity.getResources().getColor(R.color.main_background);
        mStaticBackground.setDrawBackground(true, backgroundColor);
    }

    /**
     * Builds one of three menus. Get-content uses the pickup menu with a title from type-bits: 3
     * gives select_item, 2 gives select_video, and the default 1 gives select_image. Album pick
     * uses the pickup menu with select_album. Otherwise the web album-set menu is used and its
     * refresh item is kept for mRefreshHandler.
     */
    @Override
    protected boolean onCreateActionBar(Menu menu) {
        Activity activity = (Activity) mActivity;
        EPhotoActionBar photoActionBar = mActivity.getEPhotoActionBar();

        // While a refresh forces the spinner, the title-bar progress indicator is shown after a 1
        // s delay.
        if (forceShowSpinner) {
            mRefreshHandler.sendEmptyMessageDelayed(MSG_SHOW_SPINNER, SPINNER_DISPLAY_DELAY);
        }

        MenuInflater inflater = activity.getMenuInflater();
        mActionModeHandler.setFromAlbumSetPage(true);
        mActionModeHandler.setFromVideoPage(false) ;
        boolean inAlbum = mActivity.getStateManager().hasStateClass(
                AlbumPage.class);
        if (mGetContent) {
            inflater.inflate(R.menu.pickup, menu);
            int typeBits = mData.getInt("type-bits", 1);
            photoActionBar.setTitle((typeBits & 2) != 0 ?
                    ((typeBits & 1) != 0 ? R.string.select_item : R.string.select_video) :
                    R.string.select_image);
        } else if (mGetAlbum) {
            inflater.inflate(R.menu.pickup, menu);
            photoActionBar.setTitle(R.string.select_album);
        } else {
            mShowClusterMenu = !inAlbum;
            inflater.inflate(R.menu.web_albumset, menu);
            mRefreshMenuItem = menu.findItem(R.id.action_refresh);
            FilterUtils.setupMenuItems(photoActionBar, mMediaSet.getPath(),
                    false);

            photoActionBar.setTitle(mTitle);
            photoActionBar.setSubtitle(mSubtitle);
            photoActionBar.showClusterMenu(mSelectedAction, this);
        }
        return true;
    }

    /**
     * Refresh starts a new sync under the sync bit and replaces mSyncTask; cancel ends the
     * activity with RESULT_CANCELED; any other id returns false to leave it unhandled.
     */
    @Override
    protected boolean onItemSelected(MenuItem item) {
        Activity activity = (Activity) mActivity;
        switch (item.getItemId()) {

		case R.id.action_refresh:
			// Refresh current content.
			setLoadingBit(BIT_LOADING_SYNC);
			mSyncTask = mMediaSet.requestSync(this);
			return true;

		case R.id.action_cancel:
			activity.setResult(Activity.RESULT_CANCELED);
			activity.finish();
			return true;
		default:
			return false;
		}
    }

    /**
     * Only REQUEST_TO_FLIP is handled: unless the result asks to return without animation, the
     * close animation is selected and the activity's close-book flag set.
     */
    @Override
    protected void onStateResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_TO_FLIP: {
                Log.d(TAG, "REQUEST_TO_FLIP");
                if (resultCode != ConstantValue.BACK_TO_ALBUMSETPAGE_WITHOUT_ANIM) {
                    AnimationController
                            .setAnimationKind(ConstantValue.ANIMATION_KIND_CLOSE);
                    mActivity.setCloseBookFlag(true);
                }
            }
            break;
        }
    }

    /**
     * Slots animate from positions saved in the repository; a slot with none starts from its own
     * target x, y and theta with third value 0 and last value 1. The fallback object is shared and
     * overwritten on the next miss, so a caller must use it before asking again.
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
                    p.set(target.x, target.y, 0, target.theta, 1);
                }
                return p;
            }
        });
    }

    /**
     * Called from mHandler for message -100 with ACTION_BAR_ALPHA_ANIM; it ends by hiding the
     * system action bar.
     */
    private void shrinkActionBar(int animType) {

        TranslateAnimation trans = new TranslateAnimation(0, 0, 0, -100);
        AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.0f);

        Animation a = trans;
        if (animType == ACTION_BAR_ALPHA_ANIM) {
            a = alpha;
        }

        a.setDuration(800);

        mActionBar.hide();
    }

    /**
     * Start always sets the reload bit, but finish clears it only while active, since onResume
     * sets the bit again before resuming the adapter.
     */
    private class MyLoadingListener implements LoadingListener {
        @Override
        public void onLoadingStarted() {
            setLoadingBit(BIT_LOADING_RELOAD);
        }

        @Override
        public void onLoadingFinished() {
            if (!mIsActive)
                return;
            clearLoadingBit(BIT_LOADING_RELOAD);
        }
    }

    /**
     * Gives DetailsHelper a view of the adapter: findIndex keeps the hint if the adapter has it
     * active, else falls back to the first active index, or INDEX_NONE when even that is inactive.
     * E.g. hint 40 with the active window starting at 10 and not covering 40 yields 10. getDetails
     * also highlights the set it describes.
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

        @Override
        public int findIndex(int indexHint) {
            if (mAlbumSetDataAdapter.isActive(indexHint)) {
                mIndex = indexHint;
            } else {
                mIndex = mAlbumSetDataAdapter.getActiveStart();
                if (!mAlbumSetDataAdapter.isActive(mIndex)) {
                    return INDEX_NONE;
                }
            }
            return mIndex;
        }

        @Override
        public MediaDetails getDetails() {
            MediaObject item = mAlbumSetDataAdapter.getMediaSet(mIndex);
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

    // Hides the details panel and restores the grid drawer.
    private void hideDetails() {
        // The flag is cleared first so later taps and layouts take the normal, non-details path.
        mShowDetails = false;
        mDetailsHelper.hide();
        mAlbumSetView.setSelectionDrawer(mGridDrawer);
        mAlbumSetView.invalidate();
    }

    /**
     * Root GL view holding the background and album set view; it lays them out under the action
     * bar and renders children through the eye-position viewpoint.
     */
    private final GLView mRootPane = new GLView() {

        private final float mMatrix[] = new float[16];

        @Override
        protected void onLayout(boolean changed, int left, int top, int right,
                int bottom) {
            // Acts only while the top state is a WebAlbumSetPage of any instance, so layouts while
            // another page is on top leave these views alone.
            if (WebAlbumSetPage.class.isInstance(mActivity.getStateManager().getTopState())){
                mSelectionManager.setBookChangeIcon(-1);
                mStaticBackground.layout(0, 0, right - left, bottom - top);
                mEyePosition.resetPosition();

                int slotViewTop = EPhotoActionBar.getHeight((Activity)mActivity);
                int slotViewBottom = bottom - top ;
                int slotViewRight = right - left ;

                if (mShowDetails) {
                    mDetailsHelper.layout(left, slotViewTop, right, bottom);
                } else {
                    mAlbumSetView.setSelectionDrawer(mGridDrawer);
                }
                // The grid starts below the action bar's height; the same offset goes to the
                // position repository so saved positions match the grid's coordinates.
                mAlbumSetView.layout(0, slotViewTop, slotViewRight, slotViewBottom);

                PositionRepository.getInstance(mActivity)
                        .setOffset(0, slotViewTop);
            }
        }

        @Override
        protected void render(GLCanvas canvas){
            // Canvas state is saved before the viewpoint matrix is multiplied in and restored
            // after the children draw, so the matrix affects only this pane.
            canvas.save(4);
            EPhotoUtils.setViewPointMatrix(mMatrix,
                    (getWidth() / 2) + mX, (getHeight() / 2) + mY, mZ);
            canvas.multiplyMatrix(mMatrix, 0);
            super.render(canvas);
            canvas.restore();
        }
    };

    /**
     * Mode 1 enters selection: a new action mode handler replaces the old one, the cluster menu
     * hides, action mode starts and the device vibrates 100 ms. Mode 2 leaves it, restoring the
     * cluster menu if allowed and swapping the page's bar for the system action bar. Mode 3
     * refreshes supported operations and the selection source.
     */
    @Override
    public void onSelectionModeChange(int mode) {
        switch (mode) {
            case 1: {
                mActionModeHandler = new ActionModeHandler(mActivity,
                        mSelectionManager);
                mActionModeHandler
                        .setActionModeListener(new ActionModeHandler.ActionModeListener() {
                            @Override
                            public boolean onActionItemClicked(MenuItem item) {
                                return WebAlbumSetPage.this.onItemSelected(item);
                            }
                        });
                mActionModeHandler.setDeleteFlag(true) ;
                mActivity.getEPhotoActionBar().hideClusterMenu();
                mActionModeHandler.startActionMode();
                mVibrator.vibrate(100);
                break;
            }
            case 2: {
                if (mShowClusterMenu){
                    mActivity.getEPhotoActionBar().showClusterMenu(
                            mSelectedAction, this);
                }
                mActionModeHandler.finishActionMode();
                mRootPane.invalidate();
                mActivity.getEPhotoActionBar().hide();
                mActionBar.show();
                mSetActionBarHide = true;
                break;
            }
            case 3: {
                mActionModeHandler.updateSupportedOperation();
                mSelectionManager.setSourceMediaSet(mMediaSet);
                mRootPane.invalidate();
                break;
            }
        }
    }

    /**
     * Cluster actions 0 and 11 to 15 count albums, any other counts groups; getQuantityString
     * picks the plural form for the count and String.format inserts it.
     */
    private String getSelectedString() {
        EPhotoActionBar photoActionBar = mActivity.getEPhotoActionBar();
        int count = mSelectionManager.getSelectedCount();
        int action = photoActionBar.getClusterTypeAction();
        int string = R.plurals.number_of_groups_selected ;
        switch (action) {
            case 0:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:{
                string = R.plurals.number_of_albums_selected;
                break ;

            }

            default:
               break;
        }

        String format = mActivity.getResources().getQuantityString(string, count);
        return String.format(format, count);
    }

    /**
     * Each toggle updates the action mode title with the new count and adjusts the operations
     * offered for the changed path.
     */
    @Override
    public void onSelectionChange(Path path, boolean selected) {
        mActionModeHandler.setTitle(getSelectedString());
        mActionModeHandler.updateSupportedOperation(path, selected);
    }

    /**
     * Refresh start and end only flip the static forceShowSpinner, which clearLoadingBit and
     * onCreateActionBar read.
     */
    private RefreshListener mRefreshListener = new RefreshListener() {
        @Override
        public void onRefreshStart() {
            forceShowSpinner = true;
        }

        @Override
        public void onRefreshEnd() {
            forceShowSpinner = false;
        }
    };

    /**
     * Runs the delayed messages from the loading-bit methods: hide sets the empty-state text to
     * loading and hides the refresh item, show shows it again, and spinner shows the title-bar
     * progress. The item is null-checked because only the non-pickup menu sets it.
     */
    private Handler mRefreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_HIDE_REFRESH:{
                    ((TextView) ((Activity)mActivity).findViewById(R.id.no_photo_string)).setText(R.string.loading);
                    if (mRefreshMenuItem != null ){
                        mRefreshMenuItem.setVisible(false) ;
                    }
                    break ;
                }

                case MSG_SHOW_REFRESH: {
                    if (mRefreshMenuItem != null) {
                        mRefreshMenuItem.setVisible(true);
                    }
                    break ;
                }

                case MSG_SHOW_SPINNER:{
                    if (mActivity != null ){
                        ((Activity)mActivity).setProgressBarIndeterminateVisibility(true);
                    }
                    break ;
                }
            }
        }
    };

    /**
     * Callback pair the adapter uses to report a refresh running, feeding forceShowSpinner.
     */
    public interface RefreshListener {
        public void onRefreshStart();

        public void onRefreshEnd();
    }

    /**
     * The callback's thread is not fixed, so the state changes run on the UI thread. Success marks
     * the initial sync done even when paused; the sync bit is cleared and the error toast shown
     * only while active, since onPause already cleared the bit. The logged name is masked.
     */
    @Override
    public void onSyncDone(final MediaSet mediaSet, final int resultCode) {
        if (resultCode == MediaSet.SYNC_RESULT_ERROR) {
            Log.d(TAG, "onSyncDone: " + Utils.maskDebugInfo(mediaSet.getName())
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
                        Toast.makeText((Context) mActivity,
                                R.string.sync_album_set_error,
                                Toast.LENGTH_SHORT)
                                .show();
                    }
                }
            }
        });
    }
}
