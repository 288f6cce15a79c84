/*
 * Shows a grid of album sets on an OpenGL root pane, feeds it through an AlbumSetDataAdapter, and
 * opens a set when it is tapped: a nested page of this same class, an AlbumPage state, or
 * FlipActivity. onCreate builds the views and then binds data from the media path in the bundle,
 * so initializeViews must run before initializeData. The AlbumSetView posts taps to mHandler, and
 * the handler routes them to onSingleTapUp; in selection mode a tap toggles the tapped set
 * instead. Sync requests, adapter reloads and the sync-finished broadcast share one mLoadingBits
 * mask, which drives the spinner and the refresh menu item. The broadcast receiver registered in
 * onCreate is unregistered in onDestroy.
 */
package com.teltario.ephoto.app;

import android.app.ActionBar;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
 * 相簿首页
 *
 */
public class FriendsAlbumSetPage extends ActivityState implements SelectionManager.SelectionListener,
        EPhotoActionBar.ClusterRunner, EyePosition.EyePositionListener, MediaSet.SyncListener {
    private static final String TAG = "FriendsAlbumSetPage";
    /**
     * Passed to the AlbumSetDataAdapter constructor in initializeData as its cache size.
     */
    private static final int DATA_CACHE_SIZE = 256;
    /**
     * Read in initializeData to pick the media set, and written by onSingleTapUp, doCluster and
     * doFilter into the bundle for the next state.
     */
    public static final String KEY_MEDIA_PATH = "media-path";
    public static final String KEY_USER_ID = "user-id";
    /**
     * onCreate reads this one key three times, as the cluster type, the get-content mode and the
     * selected cluster action.
     */
    public static final String KEY_SELECTED_CLUSTER_TYPE = "selected-cluster";
    /**
     * When true and the cluster type is 0 or 1, onCreate sets the action bar's inverse-animate
     * flag.
     */
    public static final String KEY_LAUNCH_FROM_PLACE = "launch-from-place";
    /**
     * Title and subtitle are applied to the action bar only in the normal browse branch of
     * onCreateActionBar.
     */
    public static final String KEY_SET_TITLE = "set-title";
    public static final String KEY_SET_SUBTITLE = "set-subtitle";
    private static final int INVALID_RES_ID = -1;
    private static final String ASUSSTORY_PACKAGE_NAME = "com.teltario.story";
    // ActionBar Animation Type
    private static final int ACTION_BAR_ALPHA_ANIM = 1;
    /**
     * shrinkActionBar builds the alpha animation for value 1 and the translate animation for any
     * other value.
     */
    private static final int ACTION_BAR_TRANS_ANIM = 2;

    /**
     * Static, so it is shared by every instance; onResume clears the animation resource-ready flag
     * only while this is false, and then resets it to false.
     */
    private static boolean isSwitchState = false;
    /**
     * Request code for every startStateForResult call on this page.
     */
    private static final int REQUEST_DO_ANIMATION = 1;
    private static final int REQUEST_NO_ANIMATION = 5;
    /**
     * Request code for FlipActivity; it is the only request code that onStateResult acts on.
     */
    private static final int REQUEST_TO_FLIP = 2;

    /**
     * Sentinel for "no slot": taps with it are ignored, findIndex returns it when nothing is
     * active, and onLayout passes it to reset the book icon.
     */
    private final static int INDEX_NONE = -1;

    /**
     * True only between onResume and onPause; the sync callback and onLoadingFinished check it so
     * that they do not touch loading bits after a pause.
     */
    private boolean mIsActive = false;
    private StaticBackground mStaticBackground;

    private GridDrawer mGridDrawer;
    private HighlightDrawer mHighlightDrawer;
    private AlbumSetView mAlbumSetView;
    protected SelectionManager mSelectionManager;
    /**
     * Created in initializeViews and replaced with a fresh handler each time selection mode
     * starts.
     */
    private ActionModeHandler mActionModeHandler; // 多选模式

    /**
     * True when no AlbumPage is on the state stack; it is recomputed in onCreateActionBar and, on
     * API 17 and above, in onResume.
     */
    private boolean mShowClusterMenu;
    private ActionBar mActionBar; // 事件行为触发条
    private EyePosition mEyePosition;
    /**
     * Future from requestSync; onPause cancels it and clears the sync bit.
     */
    private Future<Integer> mSyncTask = null;

    private MyDetailsSource mDetailsSource;
    /**
     * While true, taps reload details for the tapped slot instead of navigating, and back hides
     * the details first.
     */
    private boolean mShowDetails;
    private DetailsHelper mDetailsHelper;

    private AlbumSetDataAdapter mAlbumSetDataAdapter;

    // get Content options...
    private boolean mGetContent; // 获取图片的选项
    private int mGetContentMode;
    private boolean mGetAlbum;
    /**
     * Cluster type 0 marks opened albums as from-photo, and type 4 turns on the stamp click index
     * on press.
     */
    private int mClusterType;
    private MediaSet mMediaSet;
    private Handler mHandler;
    /**
     * Passed back to showClusterMenu when selection mode ends.
     */
    private int mSelectedAction;
    private Vibrator mVibrator;
    /**
     * Set only by the broadcast receiver; until then every onResume raises the sync loading bit
     * again.
     */
    private boolean mIsUpdateComplete = false; // 同步相簿是否完成

    /**
     * Bit mask of pending loads: set sync (2) and then reload (1) gives 3, clearing sync leaves 1
     * so the spinner stays, and clearing reload brings it to 0 and hides it.
     */
    private int mLoadingBits = 0;
    private static final int BIT_LOADING_RELOAD = 1;
    private static final int BIT_LOADING_SYNC = 2;

    /**
     * Stays -1 when the bundle has no user id.
     */
    private long mUserId = -1;

    /**
     * After all loading ends, the refresh item is shown again after 2000 ms; once loading starts,
     * it is hidden after 1000 ms.
     */
    private static final long MIN_SPINNER_DISPLAY_TIME = 2000;
    private static final long SPINNER_DISPLAY_DELAY = 1000;
    /**
     * what codes for mRefreshHandler.
     */
    private static final int MSG_HIDE_REFRESH = 0;
    private static final int MSG_SHOW_REFRESH = 1;
    /**
     * Control messages use negative what codes because mHandler treats any other what as a slot
     * index.
     */
    private static final int LEAVE_SELECTION_MODE = -200;

    private String mTitle, mSubtitle;

    // sync相簿是否完成，未完成，则转圈进入
    private boolean mInitialSynced = false;

    // 同步完成 Receiver
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // onReceive runs on the main thread, so this clears the sync bit directly; that can
            // hide the spinner or even finish this state when the adapter is empty.
            clearLoadingBit(BIT_LOADING_SYNC);
            mIsUpdateComplete = true;
        }
    };

    /**
     * Content pane installed in onResume; it holds the background and the album grid and tilts
     * them by the eye position when it renders.
     */
    private final GLView mRootPane = new GLView() {
        // A 4x4 matrix reused on every render rather than allocated per frame.
        private final float[] mMatrix = new float[16];

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            // Lays out only when a page of this class is the top state; otherwise the children
            // keep their previous layout.
            ActivityState state = mActivity.getStateManager().getTopState();
            if (!FriendsAlbumSetPage.class.isInstance(state)) {
                return;
            }
            mSelectionManager.setBookChangeIcon(INDEX_NONE);
            mStaticBackground.layout(0, 0, right - left, bottom - top); // 设置size
            mEyePosition.resetPosition();

            // The grid starts below the custom action bar: with a bar height of 96 and a
            // 1280-pixel-tall pane, it spans y 96 to 1280.
            int slotViewTop = EPhotoActionBar.getHeight((Activity) mActivity);
            int slotViewBottom = bottom - top;
            int slotViewRight = right - left;
            // In details mode the details helper covers the same area; otherwise the grid drawer
            // is put back as the selection drawer.
            if (mShowDetails) {
                mDetailsHelper.layout(left, slotViewTop, right, bottom);
            } else {
                mAlbumSetView.setSelectionDrawer(mGridDrawer);
            }
            mAlbumSetView.layout(0, slotViewTop, slotViewRight, slotViewBottom);
            // Stored slot positions are offset by the same top so that transitions line up with
            // the grid.
            PositionRepository.getInstance(mActivity).setOffset(0, slotViewTop);
        }

        @Override
        protected void render(GLCanvas canvas) {
            canvas.save(4);
            // The view point is the pane center shifted by the eye offsets mX and mY at depth mZ;
            // save and restore keep the matrix limited to this subtree.
            EPhotoUtils.setViewPointMatrix(mMatrix, getWidth() / 2 + mX, getHeight() / 2 + mY, mZ);
            canvas.multiplyMatrix(mMatrix, 0);
            super.render(canvas);
            canvas.restore();
        }
    };

    /**
     * Written under the render lock in onEyePositionChanged and read in render.
     */
    private float mX;
    private float mY;
    private float mZ;

    /**
     * OnEyePositionListener FriendsAlbumSetPage实现了EyePosition
     * .EyePositionListener，通过监听来了解眼睛拖动的位置，改变FriendsAlbumSetPage的相对位置
     */
    @Override
    public void onEyePositionChanged(float x, float y, float z) {
        // The lock keeps a frame from reading a mix of old and new coordinates; invalidate then
        // schedules a redraw.
        mRootPane.lockRendering();
        mX = x;
        mY = y;
        mZ = z;
        mRootPane.unlockRendering();
        mRootPane.invalidate();
    }

    @Override
    public void onBackPressed() {
        // Back closes details first, then selection mode, and only then hides the cloud item and
        // leaves the state.
        if (mShowDetails) {
            hideDetails();
        } else if (mSelectionManager.inSelectionMode()) {
            mSelectionManager.leaveSelectionMode();
        } else {
            mActivity.getEPhotoActionBar().hideCloudItem();
            super.onBackPressed();
        }

    }

    /**
     * 获取到点击根目录中的item，跳入它所指向的目录地址
     *
     * @param slotIndex 当前Item所在Grid的Index
     * @param x         当前Item视图所在屏幕的x坐标
     * @param y         当前Item视图所在屏幕的y坐标
     * @param scroll    trans value of AlbumSetView
     */
    public void onSingleTapUp(int slotIndex, int x, int y, int scroll) {

        // slotIndex arrives from the default branch of mHandler; taps off any slot, and slots the
        // adapter has no set for, are ignored.
        if (slotIndex == INDEX_NONE)
            return;

        // 通过AlbumSetDataAdapter拿到下一级的数据类MediaSet.java
        MediaSet targetSet = mAlbumSetDataAdapter.getMediaSet(slotIndex);
        if (targetSet == null)
            return;
        // 顶部出了详细介绍时
        if (mShowDetails) {
            // In details mode a tap only highlights the set and reloads its details, without any
            // navigation.
            Path path = targetSet.getPath();
            mHighlightDrawer.setHighlightItem(path); // 设置阴影方框
            mDetailsHelper.reloadDetails(slotIndex);
            // 非多选时，点击root跳转事件
        } else if (!mSelectionManager.inSelectionMode()) {
            // Copies this state's bundle so that the child inherits keys such as get-content and
            // get-album, with the media path overwritten below.
            Bundle data = new Bundle(getData());
            String mediaPath = targetSet.getPath().toString();
            int[] center = new int[2];

            data.putIntArray("set-center", center);
            // In album-pick mode a leaf album ends the activity with RESULT_OK and returns its
            // path as "album-path".
            if (mGetAlbum && targetSet.isLeafAlbum()) {
                Activity activity = (Activity) mActivity;
                Intent intent = new Intent().putExtra("album-path",
                        targetSet.getPath().toString());
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            } else if (targetSet.getSubMediaSetCount() > 0) {
                data.putString(KEY_MEDIA_PATH, mediaPath);
                mActivity.getStateManager().startStateForResult(FriendsAlbumSetPage.class,
                        REQUEST_DO_ANIMATION, data);
            } else {
                // When not picking content and the set's supported operations include bit 0x800,
                // the next page gets "auto-select-all".
                if (!mGetContent && (targetSet.getSupportedOperations() &
                        0x800) != 0) {
                    data.putBoolean("auto-select-all", true);
                }
                data.putString(KEY_MEDIA_PATH, mediaPath);
                // The cluster menu is requested only when no AlbumPage is already on the stack.
                data.putBoolean("cluster-menu",
                        !mActivity.getStateManager().hasStateClass(AlbumPage.class));

                // 点击看图
                if (mActivity.getEnterMode() == 1) {
                    // Enter mode 1, which onResume sets only for cluster action 4 outside
                    // get-content mode, opens FlipActivity with REQUEST_TO_FLIP instead of an
                    // AlbumPage.
                    Activity activity = (Activity) mActivity;
                    Intent intent = new Intent();
                    intent.putExtra(KEY_MEDIA_PATH, mediaPath);
                    intent.putExtra("from-album", true);
                    intent.setClass(activity, FlipActivity.class);
                    activity.startActivityForResult(intent, REQUEST_TO_FLIP);
                    activity.overridePendingTransition(R.anim.flipactivity_fade_in,
                            R.anim.albumsetpage_to_flipactivity_fade_out);
                } else {
                    // Cluster type 0 tags the album page as from-photo; any other type tags it as
                    // from-album.
                    if (mClusterType == 0) {
                        data.putBoolean("from-photo", true);
                    } else {
                        data.putBoolean("from-album", true);
                    }

                    mActivity.getStateManager().startStateForResult(AlbumPage.class,
                            REQUEST_DO_ANIMATION, data);
                }
            }
            // 直接选中操作，点击根目录，选中
        } else {
            // In selection mode a tap toggles the set's path and redraws.
            mSelectionManager.toggle(targetSet.getPath());
            mAlbumSetView.invalidate();
        }
    }

    /**
     * Press feedback: marks the pressed path and, only for cluster type 4, the stamp index; -1
     * clears the stamp index for other types.
     */
    private void onDown(int index) {
        MediaSet set = mAlbumSetDataAdapter.getMediaSet(index);
        if (set != null) {
            mSelectionManager.setPressedPath(set.getPath());
        }
        if (mClusterType == 4) {
            // 在事件时可以针对显示的内容做一些事情
            mSelectionManager.setStampClickIndex(index);
        } else {
            mSelectionManager.setStampClickIndex(-1);
        }
        mAlbumSetView.invalidate();
    }

    /**
     * Called on release; clears both marks that onDown set.
     */
    private void onUp() {
        // 将被按下的效果还原
        mSelectionManager.setPressedPath(null);
        mSelectionManager.setStampClickIndex(-1);
        mAlbumSetView.invalidate();
    }

    /**
     * Long press is accepted but has no effect on this page.
     */
    public void onLongTap(int slotIndex) {
    }

    /**
     * Maps cluster types 11, 12, 13 and 14 to top set ids 8, 9, 10 and 11, with any other value
     * falling back to 8 (for example, 13 gives getTopSetPath(10)); switchState then replaces this
     * state with a new page for that path.
     */
    @Override
    public void doCluster(int clusterType) { // 跳转目录
        String newPath;
        switch (clusterType) {
            case 11:
                newPath = mActivity.getDataManager().getTopSetPath(8);
                break;
            case 12:
                newPath = mActivity.getDataManager().getTopSetPath(9);
                break;
            case 13:
                newPath = mActivity.getDataManager().getTopSetPath(10);
                break;
            case 14:
                newPath = mActivity.getDataManager().getTopSetPath(11);
                break;
            default:
                newPath = mActivity.getDataManager().getTopSetPath(8);
        }
        Bundle data = new Bundle(getData());
        data.putString(FriendsAlbumSetPage.KEY_MEDIA_PATH, newPath);
        data.putInt(FriendsAlbumSetPage.KEY_SELECTED_CLUSTER_TYPE, clusterType);
        mActivity.getStateManager().switchState(this, FriendsAlbumSetPage.class, data);
    }

    public void doFilter(int filterType) {

        // The new path is derived from the current set's path by FilterUtils.
        String basePath = mMediaSet.getPath().toString();
        String newPath = FilterUtils.switchFilterPath(basePath, filterType);
        Bundle data = new Bundle(getData());
        data.putString(FriendsAlbumSetPage.KEY_MEDIA_PATH, newPath);
        // Positions are saved before the switch so that the new page's startTransition can animate
        // from them.
        mAlbumSetView.savePositions(PositionRepository.getInstance(mActivity));
        mActivity.getStateManager().switchState(this, FriendsAlbumSetPage.class, data);

    }

    /**
     * Redraws the grid after an operation finishes.
     */
    public void onOperationComplete() {
        mAlbumSetView.invalidate();
    }

    @Override
    public void onCreate(Bundle data, Bundle restoreState) {
        // Hides the main page view while this page is shown.
        mActivity.getMainPage().setVisibility(View.INVISIBLE);
        int clusterType = data.getInt(FriendsAlbumSetPage.KEY_SELECTED_CLUSTER_TYPE, 0);
        mActionBar = ((Activity) mActivity).getActionBar();

        // Get-content mode passes its mode to the action bar and leaves the action bar shown;
        // normal mode marks it to be hidden.
        mGetContent = data.getBoolean("get-content", false);
        mGetContentMode = data.getInt(FriendsAlbumSetPage.KEY_SELECTED_CLUSTER_TYPE, 0);
        if (mGetContent) {
            mActivity.getEPhotoActionBar().setGetContentMode(mGetContentMode);
            mSetActionBarHide = false;
        } else {
            mSetActionBarHide = true;
        }

        // Views first: initializeData needs mSelectionManager and mAlbumSetView to exist.
        initializeViews(clusterType);

        initializeData(data);

        // 同步完成时的消息监听
        IntentFilter filter = new IntentFilter();
        // Registers for the sync-finished broadcast; the matching unregister is in onDestroy.
        filter.addAction("com.teltario.AMAX.SNS.action.GET_USER_ALL_ALBUMS_FINISHED");
        ((Activity) mActivity).registerReceiver(mReceiver, filter);

        mClusterType = clusterType;
        boolean fromPlace = data.getBoolean(KEY_LAUNCH_FROM_PLACE, false);

        if (clusterType == 0) {
            if (fromPlace)
                mActivity.getEPhotoActionBar().mDoInverseAnimate = true;
        } else if (clusterType == 1) {
            if (fromPlace)
                mActivity.getEPhotoActionBar().mDoInverseAnimate = true;
        }
        Context context = mActivity.getAndroidContext();
        // Marks the open animation; onStateResult may switch it to close after FlipActivity
        // returns.
        AnimationController.setAnimationKind(ConstantValue.ANIMATION_KIND_OPEN);
        mGetAlbum = data.getBoolean("get-album", false);
        mTitle = data.getString(KEY_SET_TITLE);
        mSubtitle = data.getString(KEY_SET_SUBTITLE);
        mEyePosition = new EyePosition(context, this);
        mDetailsSource = new MyDetailsSource();
        mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        EPhotoActionBar actionBar = mActivity.getEPhotoActionBar();
        if (actionBar != null) {
            actionBar.showCloudItem();
            // Read only when the custom action bar exists, so mSelectedAction otherwise stays 0.
            mSelectedAction = data.getInt(FriendsAlbumSetPage.KEY_SELECTED_CLUSTER_TYPE, 0);
        }
        // Starts the slot transition from the saved positions, then sets the view's animation
        // status.
        startTransition();
        mAlbumSetView.setAnimationStatus(2);

        // Bound to the thread that runs onCreate. -200 leaves selection mode, -100 hides the
        // action bar, -101 and -102 are ignored, and any other what is a slot index, with x and y
        // in arg1 and arg2 and the scroll in the "Scroll" extra.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                switch (message.what) {
                    case LEAVE_SELECTION_MODE:
                        FriendsAlbumSetPage.this.onSelectionModeChange(2);
                        break;
                    case -100:
                        FriendsAlbumSetPage.this.shrinkActionBar(ACTION_BAR_ALPHA_ANIM);
                        break;
                    case -101:
                        break;
                    case -102:
                        break;
                    default:
                        int slotIndex = message.what;
                        int x = message.arg1;
                        int y = message.arg2;
                        int scroll = message.getData().getInt("Scroll");
                        FriendsAlbumSetPage.this.onSingleTapUp(slotIndex, x, y, scroll);
                        break;
                }
            }
        };
        // The album view posts taps and control messages to this handler.
        mAlbumSetView.setHandler(mHandler);
    }

    /**
     * Clears one bit; only when no load is left does it hide the spinner, cancel the pending hide
     * and schedule the refresh item to show after 2000 ms.
     */
    private void clearLoadingBit(int loadingBit) {
        mLoadingBits &= ~loadingBit;
        if (mLoadingBits == 0) {
            EPhotoUtils.setSpinnerVisibility((Activity) mActivity, false);
            mRefreshHandler.removeMessages(MSG_HIDE_REFRESH);
            mRefreshHandler.sendEmptyMessageDelayed(MSG_SHOW_REFRESH, MIN_SPINNER_DISPLAY_TIME);
            // An empty result with more than two states on the stack finishes this page.
            if ((mAlbumSetDataAdapter.size() == 0)
                    && (mActivity.getStateManager().getStateCount() > 2)) {
                mActivity.getStateManager().finishState(this);
            }
        }
    }

    /**
     * Only the change from no loads to some loads shows the spinner, and not in get-content mode:
     * set at t=0 and cleared at t=500 ms, the hide at 1000 ms is cancelled and the show runs at
     * 2500 ms, so the refresh item never disappears.
     */
    private void setLoadingBit(int loadingBit) {
        if (mLoadingBits == 0 && !mGetContent) {
            mRefreshHandler.removeMessages(MSG_SHOW_REFRESH);
            mRefreshHandler.sendEmptyMessageDelayed(MSG_HIDE_REFRESH, SPINNER_DISPLAY_DELAY);
            EPhotoUtils.setSpinnerVisibility((Activity) mActivity, true);
        }
        mLoadingBits |= loadingBit;
    }

    /**
     * Stops the adapter, view, eye tracking and details, and hides the cluster menu.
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
        EPhotoActionBar actionBar = mActivity.getEPhotoActionBar();
        if (actionBar != null)
            actionBar.hideClusterMenu();

        // A sync still running is cancelled and its bit cleared so that the spinner does not stay
        // up.
        if (mSyncTask != null) {
            mSyncTask.cancel();
            mSyncTask = null;
            clearLoadingBit(BIT_LOADING_SYNC);
        }
        clearLoadingBit(BIT_LOADING_SYNC);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Marks animation resources as not ready unless the static switch flag is set.
        if (!FriendsAlbumSetPage.isSwitchState) {
            AnimationController.setResourceReady(false);
        }
        mIsActive = true;
        EPhotoActionBar actionBar = mActivity.getEPhotoActionBar();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            boolean inAlbum = mActivity.getStateManager().hasStateClass(AlbumPage.class);
            mShowClusterMenu = !inAlbum;
        }

        // Browsing with nothing selected shows the platform action bar in place of the custom one;
        // get-content mode hides the platform bar instead.
        if (mShowClusterMenu && actionBar != null && !mGetContent) {
            if (mSelectionManager.getSelectedCount() < 1) {
                actionBar.hide();
                mActionBar.show();
            }
        } else if (mGetContent) {
            if (mSelectionManager.getSelectedCount() < 1) {
                mActionBar.hide();
            }
        }
        // Installs the root pane before the adapter and view resume.
        setContentPane(mRootPane);
        FriendsAlbumSetPage.isSwitchState = false;
        mAlbumSetDataAdapter.resume();
        mAlbumSetView.resume();
        mEyePosition.resume();
        mActionModeHandler.resume();

        // 没有同步的行为
        if (!mInitialSynced) {
            // A sync is requested on each resume until one reports a positive result.
            setLoadingBit(BIT_LOADING_SYNC);
            mSyncTask = mMediaSet.requestSync(this);
        }
        // Only cluster action 4 outside get-content mode gives enter mode 1 (FlipActivity);
        // actions 0, 1, 3 and 10 give 0, and other values leave the mode unchanged.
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
            default:
                break;
        }
        // Keeps the spinner up while the sync-finished broadcast has not arrived.
        if (actionBar != null && !mIsUpdateComplete) {
            setLoadingBit(BIT_LOADING_SYNC);
        }
    }

    /**
     * Unregisters the receiver that onCreate registered.
     */
    @Override
    public void onDestroy() {
        ((Activity) mActivity).unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    private void initializeData(Bundle data) {
        // get the given media set
        String mediaPath = data.getString(KEY_MEDIA_PATH);
        // The set comes from the data manager by the path string in the bundle.
        mMediaSet = mActivity.getDataManager().getMediaSet(mediaPath);
        mSelectionManager.setSourceMediaSet(mMediaSet);
        // The adapter loads the set's sub-sets; its loading listener feeds the reload bit.
        mAlbumSetDataAdapter = new AlbumSetDataAdapter(mActivity, mMediaSet, DATA_CACHE_SIZE);
        mAlbumSetDataAdapter.setLoadingListener(new MyLoadingListener());
        mAlbumSetView.setModel(mAlbumSetDataAdapter);
        mUserId = data.getLong(KEY_USER_ID, -1);
    }

    private void initializeViews(int clusterType) {
        // This page is the selection listener, so entering and leaving selection mode calls
        // onSelectionModeChange.
        mSelectionManager = new SelectionManager(mActivity, true);
        mSelectionManager.setSelectionListener(this);
        Config.FriendsAlbumSetPage config = Config.FriendsAlbumSetPage.get((Context) mActivity);
        mStaticBackground = new StaticBackground(mActivity.getAndroidContext());
        mRootPane.addComponent(mStaticBackground);
        mGridDrawer = new GridDrawer((Context) mActivity, mSelectionManager);
        NinePatchTexture textureMuliSelect = new NinePatchTexture(
                mActivity.getAndroidContext(), R.drawable.asus_thumb_multi_select);
        mGridDrawer.setFrameSelected(textureMuliSelect);

        // Cluster types 0, 4 and 11 to 14 use the album-cluster slot spec; all other types use the
        // default spec.
        if (clusterType == 0
                || clusterType == 4
                || clusterType == 11
                || clusterType == 12
                || clusterType == 13
                || clusterType == 14) {
            mAlbumSetView = new AlbumSetView(mActivity, mGridDrawer, config.slotViewSpec_albumcluster,
                    config.labelSpec);
        } else {
            mAlbumSetView = new AlbumSetView(mActivity, mGridDrawer,
                    config.slotViewSpec, config.labelSpec);
        }

        // Press, release and long-press events arrive here; tap handling goes through the handler
        // set in onCreate, so onSingleTapUp is left empty.
        mAlbumSetView.setListener(new SlotView.SimpleListener() {

            @Override
            public void onDown(int index) {
                FriendsAlbumSetPage.this.onDown(index);
            }

            @Override
            public void onUp() {
                FriendsAlbumSetPage.this.onUp();
            }

            @Override
            public void onSingleTapUp(int slotIndex) {

            }

            @Override
            public void onLongTap(int index) {
                FriendsAlbumSetPage.this.onLongTap(index);
            }

            @Override
            public boolean isAlbumInfoMenuVisible() {
                return false;
            }

            @Override
            public void hideAlbumInfoMenu() {
            }
        });

        // Action item clicks are routed to onItemSelected.
        mActionModeHandler = new ActionModeHandler(mActivity, mSelectionManager);
        mActionModeHandler.setActionModeListener(new ActionModeHandler.ActionModeListener() {
            @Override
            public boolean onActionItemClicked(MenuItem item) {
                return onItemSelected(item);
            }
        });
        mActionModeHandler.setDeleteFlag(true);

        mRootPane.addComponent(mAlbumSetView);
        // The background is drawn in the main background color.
        int color = mActivity.getResources().getColor(R.color.main_background);
        mStaticBackground.setDrawBackground(true, color);
    }

    @Override
    protected boolean onCreateActionBar(Menu menu) {
        Activity activity = (Activity) mActivity;
        EPhotoActionBar actionBar = mActivity.getEPhotoActionBar();
        MenuInflater inflater = activity.getMenuInflater();
        // The handler is told it serves an album set page and not a video page.
        mActionModeHandler.setFromAlbumSetPage(true);
        mActionModeHandler.setFromVideoPage(false);
        boolean inAlbum = mActivity.getStateManager().hasStateClass(AlbumPage.class);
        if (mGetContent) {
            inflater.inflate(R.menu.pickup, menu);
            // type-bits defaults to 1: bit 2 alone gives "select video", bits 1 and 2 together (3)
            // give "select item", and otherwise the title stays "select image".
            int typeBits = mData.getInt("type-bits", 1);
            int titleId = R.string.select_image;
            if ((typeBits & 2) != 0) {
                if ((typeBits & 1) == 0)
                    titleId = R.string.select_video;
                else
                    titleId = R.string.select_item;
            }
            actionBar.setTitle(titleId);
        } else if (mGetAlbum) {
            inflater.inflate(R.menu.pickup, menu);
            actionBar.setTitle(R.string.select_album);
        } else {
            // Normal browse mode: the cluster menu is allowed only when no AlbumPage is on the
            // stack.
            mShowClusterMenu = !inAlbum;
            inflater.inflate(R.menu.web_albumset, menu);
            // Kept for mRefreshHandler; it stays null in the pick modes, so the refresh messages
            // do nothing there.
            mRefreshMenuItem = menu.findItem(R.id.action_refresh);
            FilterUtils.setupMenuItems(actionBar, mMediaSet.getPath(), false);
            actionBar.setTitle(mTitle);
            actionBar.setSubtitle(mSubtitle);
        }
        return true;
    }

    private MenuItem mRefreshMenuItem = null;

    // 转圈系列
    private Handler mRefreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Hides or shows the refresh item on the delays that the loading-bit methods schedule.
            switch (msg.what) {
                case MSG_HIDE_REFRESH:
                    if (mRefreshMenuItem != null) {
                        mRefreshMenuItem.setVisible(false);
                    }
                    break;
                case MSG_SHOW_REFRESH:
                    if (mRefreshMenuItem != null) {
                        mRefreshMenuItem.setVisible(true);
                    }
                    break;
            }
        }
    };

    @Override
    protected boolean onItemSelected(MenuItem item) {
        Activity activity = (Activity) mActivity;
        switch (item.getItemId()) {
            // Refresh raises the sync bit and starts a new sync, replacing mSyncTask.
            case R.id.action_refresh: {
                setLoadingBit(BIT_LOADING_SYNC);
                mSyncTask = mMediaSet.requestSync(FriendsAlbumSetPage.this);
                return true;
            }
            // Cancel returns RESULT_CANCELED from the picker and closes the activity.
            case R.id.action_cancel:
                activity.setResult(Activity.RESULT_CANCELED);
                activity.finish();
                return true;
            default:
                return false;
        }
    }

    @Override
    protected void onStateResult(int requestCode, int resultCode, Intent data) {

        // Only REQUEST_TO_FLIP is handled; other request codes are ignored.
        switch (requestCode) {
            case REQUEST_TO_FLIP: {
                Log.d(TAG, "REQUEST_TO_CURL");
                // BACK_TO_ALBUMSETPAGE_WITHOUT_ANIM from FlipActivity leaves the animation alone.
                // Any other result switches the animation kind and asks for the book to close.
                if (resultCode != ConstantValue.BACK_TO_ALBUMSETPAGE_WITHOUT_ANIM) {
                    AnimationController.setAnimationKind(ConstantValue.ANIMATION_KIND_CLOSE);
                    mActivity.setCloseBookFlag(true);
                }
                break;
            }
        }
    }

    /**
     * Add the thumbnail zoom and rotate animation
     */
    private void startTransition() {

        final PositionRepository repository = PositionRepository.getInstance(mActivity);
        // For each slot identity, the provider returns the saved position (for example one stored
        // by doFilter).
        mAlbumSetView.startTransition(new PositionProvider() {
            // Reused for every missing position, so a returned fallback is valid only until the
            // next call.
            private final PositionRepository.Position mTempPosition = new PositionRepository.Position();

            @Override
            public PositionRepository.Position getPosition(long identity, PositionRepository.Position target) {
                PositionRepository.Position source = repository.get(identity);
                // With no saved position, it returns the target's x, y and theta, with the other
                // two fields set to 0 and 1.
                if (source == null) {
                    source = mTempPosition;
                    source.set(target.x, target.y, 0, target.theta, 1f);
                }
                return source;
            }
        });
    }

    /**
     * Reached through handler message -100 with ACTION_BAR_ALPHA_ANIM; it hides the platform
     * action bar.
     */
    private void shrinkActionBar(int aniType) {
        TranslateAnimation tran = new TranslateAnimation(0, 0, 0, -100);
        AlphaAnimation alp = new AlphaAnimation(1, 0);
        Animation a = null;
        if (aniType == ACTION_BAR_ALPHA_ANIM) {
            a = alp;
        } else {
            a = tran;
        }
        a.setDuration(800);
        mActionBar.hide();
    }

    private String getSelectedString() {
        EPhotoActionBar ab = mActivity.getEPhotoActionBar();
        int count = mSelectionManager.getSelectedCount();

        // Cluster actions 0 and 11 to 14 count albums; any other action counts groups.
        int action = ab.getClusterTypeAction();
        int itemsCount;
        if (action == 0 || action == 11
                || action == 12 || action == 13
                || action == 14) {
            itemsCount = R.plurals.number_of_albums_selected;
        } else {
            itemsCount = R.plurals.number_of_groups_selected;
        }

        // The plural form is chosen by the count and then filled in with it, so a count of 3 uses
        // the plural text for 3.
        String format = mActivity.getResources().getQuantityString(itemsCount, count);
        return String.format(format, count);
    }

    @Override
    public void onSelectionModeChange(int mode) {
        // Mode 1 enters selection mode, 2 leaves it (also reached through handler message -200),
        // and 3 refreshes the supported operations.
        switch (mode) {
            case 1: {
                // A fresh action mode handler is built on each entry, the cluster menu is hidden,
                // and the device vibrates for 100 ms.
                mActionModeHandler = new ActionModeHandler(mActivity, mSelectionManager);
                mActionModeHandler.setActionModeListener(new ActionModeHandler.ActionModeListener() {
                    @Override
                    public boolean onActionItemClicked(MenuItem item) {
                        return onItemSelected(item);
                    }
                });
                mActionModeHandler.setDeleteFlag(true);
                mActivity.getEPhotoActionBar().hideClusterMenu();
                mActionModeHandler.startActionMode();
                mVibrator.vibrate(100);
                break;
            }
            case 2: {
                // Leaving restores the cluster menu only when it is allowed, ends the action mode
                // and shows the platform bar again.
                if (mShowClusterMenu) {
                    mActivity.getEPhotoActionBar().showClusterMenu(mSelectedAction, this);
                }
                mActionModeHandler.finishActionMode();
                mRootPane.invalidate();
                mActivity.getEPhotoActionBar().hide();
                mActionBar.show();
                mSetActionBarHide = true;
                break;
            }
            // Recomputes the supported operations and points the selection back at this page's
            // set.
            case 3: {
                mActionModeHandler.updateSupportedOperation();
                mSelectionManager.setSourceMediaSet(mMediaSet);
                mRootPane.invalidate();
                break;
            }
        }
    }

    @Override
    public void onSelectionChange(Path path, boolean selected) {
        // The action mode title shows the current selection count.
        mActionModeHandler.setTitle(getSelectedString());
        mActionModeHandler.updateSupportedOperation(path, selected);
    }

    // ///////////////////////////////////////////////////////////////////////////
    // Details
    // ///////////////////////////////////////////////////////////////////////////
    private class MyDetailsSource implements DetailsHelper.DetailsSource {
        /**
         * Current details slot; findIndex sets it and getDetails reads it.
         */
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
            // Uses the hint if that slot is in the adapter's active window; otherwise it uses the
            // window start, or INDEX_NONE if even that is not active.
            if (mAlbumSetDataAdapter.isActive(indexHint)) {
                mIndex = indexHint;
            } else {
                mIndex = mAlbumSetDataAdapter.getActiveStart();
                if (!mAlbumSetDataAdapter.isActive(mIndex))
                    return INDEX_NONE;
            }
            return mIndex;
        }

        @Override
        public MediaDetails getDetails() {
            // Highlights the set as a side effect and returns null when the slot has no set.
            MediaObject item = mAlbumSetDataAdapter.getMediaSet(mIndex);
            MediaDetails MediaDetails = null;
            if (item != null) {
                mHighlightDrawer.setHighlightItem(item.getPath());
                MediaDetails = item.getDetails();
            }
            return MediaDetails;
        }

        /**
         * Width and height are reported as 0.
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
     * Leaves details mode and puts the grid drawer back as the selection drawer.
     */
    private void hideDetails() {
        mShowDetails = false;
        mDetailsHelper.hide();
        mAlbumSetView.setSelectionDrawer(mGridDrawer);
        mAlbumSetView.invalidate();
    }

    @Override
    public void onSyncDone(final MediaSet mediaSet, final int result) {
        // Only a failed sync is logged, with the set name masked.
        if (result == MediaSet.SYNC_RESULT_ERROR) {
            Log.d(TAG, "onSyncDone: " + Utils.maskDebugInfo(mediaSet.getName()) + " result=" + result);
        }
        ((Activity) mActivity).runOnUiThread(new Runnable() {
            public void run() {
                // The state change is posted to the UI thread, and it is skipped when the page has
                // been paused in the meantime.
                if (mIsActive) {
                    clearLoadingBit(BIT_LOADING_SYNC);
                    // A result of 0 or less marks the adapter's sync as done; a positive result
                    // sets mInitialSynced, so onResume stops requesting syncs.
                    if (result <= 0) {
                        mAlbumSetDataAdapter.setSyncDone();
                    } else {
                        mInitialSynced = true;
                    }
                }
            }
        });
    }

    private class MyLoadingListener implements LoadingListener {
        @Override
        public void onLoadingStarted() {
            // Starting a reload always raises the reload bit, even while paused.
            setLoadingBit(BIT_LOADING_RELOAD);
        }

        @Override
        public void onLoadingFinished() {
            // Finishing clears it only while active.
            if (mIsActive)
                clearLoadingBit(BIT_LOADING_RELOAD);
        }
    }
}
