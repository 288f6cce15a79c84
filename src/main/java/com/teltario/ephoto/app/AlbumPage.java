/*
 * Shows one media set, local or from a web source, as a GL-drawn grid page in the app's state
 * stack, and routes grid taps, long taps and pen hover to the photo page, to selection, to content
 * picking or to a video preview. onCreate wires the views first and then loads the set and its
 * saved sort order. onResume and onPause start and stop the adapter, the grid and a sync with the
 * source, while two loading bits drive the spinner and the refresh item. Selection changes are
 * rescanned on a background thread and posted back to set up a bottom button bar. Dialogs set the
 * sort order, grid layout, slideshow options and tags, and save the choices in SharedPreferences.
 */
package com.teltario.ephoto.app;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.teltario.ephoto.R;
import com.teltario.ephoto.anim.StampAnimation;
import com.teltario.ephoto.cloud.DownloadWebSource;
import com.teltario.ephoto.cloud.asus.source.AsusAlbum;
import com.teltario.ephoto.cloud.dropbox.DropBoxAlbum;
import com.teltario.ephoto.cloud.facebook.FacebookAlbum;
import com.teltario.ephoto.cloud.picasasource.PicasaAlbum;
import com.teltario.ephoto.cloud.skydrive.SkyDriveAlbum;
import com.teltario.ephoto.common.BitmapUtils;
import com.teltario.ephoto.common.Utils;
import com.teltario.ephoto.data.DataManager;
import com.teltario.ephoto.data.FaceAlbum;
import com.teltario.ephoto.data.FilterSet;
import com.teltario.ephoto.data.LocalMediaItem;
import com.teltario.ephoto.data.LocalMergeAlbum;
import com.teltario.ephoto.data.LocalVideo;
import com.teltario.ephoto.data.MediaDetails;
import com.teltario.ephoto.data.MediaItem;
import com.teltario.ephoto.data.MediaObject;
import com.teltario.ephoto.data.MediaSet;
import com.teltario.ephoto.data.MostAlbum;
import com.teltario.ephoto.data.MtpDevice;
import com.teltario.ephoto.data.Path;
import com.teltario.ephoto.data.RecentAlbum;
import com.teltario.ephoto.data.StampAlbum;
import com.teltario.ephoto.data.TimeAlbum;
import com.teltario.ephoto.face.FaceUtils;
import com.teltario.ephoto.friends.album.FriendsAlbum;
import com.teltario.ephoto.provider.EPhotoStampManager;
import com.teltario.ephoto.provider.FaceImageMap;
import com.teltario.ephoto.provider.StampUtils;
import com.teltario.ephoto.ui.ActionModeHandler;
import com.teltario.ephoto.ui.AirViewVideoDialog;
import com.teltario.ephoto.ui.AlbumView;
import com.teltario.ephoto.ui.DetailsHelper;
import com.teltario.ephoto.ui.FaceSelectRequestDialog;
import com.teltario.ephoto.ui.GLCanvas;
import com.teltario.ephoto.ui.GLView;
import com.teltario.ephoto.ui.GridDrawer;
import com.teltario.ephoto.ui.HighlightDrawer;
import com.teltario.ephoto.ui.MultipleSelectPageButtonView;
import com.teltario.ephoto.ui.PositionProvider;
import com.teltario.ephoto.ui.PositionRepository;
import com.teltario.ephoto.ui.ResourceTexture;
import com.teltario.ephoto.ui.SelectionManager;
import com.teltario.ephoto.ui.SlotViewforAlbumView;
import com.teltario.ephoto.ui.StaticBackground;
import com.teltario.ephoto.util.AsusThemeUtility;
import com.teltario.ephoto.util.EPhotoUtils;
import com.teltario.ephoto.util.Future;
import com.teltario.ephoto.util.FutureListener;
import com.teltario.ephoto.util.Log;
import com.teltario.ephoto.util.MediaSetUtils;
import com.teltario.ephoto.util.SortByDialogListAdapter;
import com.teltario.pen.PenLibrary;
import com.teltario.pen.provider.PenSettings;
import com.teltario.simplecollage.ui.CollageActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Random;

/**
 * One grid page per media set. It listens to its SelectionManager for mode and item changes, to
 * its MediaSet for sync results and name changes, and to the face and tag dialogs, and it runs
 * clustering for the action bar. Most state is touched on the UI thread; the exceptions are the
 * preload listener, the selection scan thread and the favorite, tag and delete worker threads.
 */
@SuppressLint("ValidFragment")
public class AlbumPage extends ActivityState implements EPhotoActionBar.ClusterRunner, SelectionManager.SelectionListener,
        MediaSet.SyncListener, MediaSet.NameChangedListener, FaceSelectRequestDialog.AlbumPageInterface,
        TagDialogFragment.TagDialogListener {
    private static final String TAG = "AlbumPage";

    /**
     * Bundle keys read in onCreate and initializeData. KEY_MEDIA_PATH must resolve through the
     * DataManager to a set, because the whole page works on mMediaSet.
     */
    public static final String KEY_MEDIA_PATH = "media-path";
    public static final String KEY_SET_CENTER = "set-center";
    public static final String KEY_SHOW_CLUSTER_MENU = "cluster-menu";
    public static final String KEY_AUTO_SELECT_ALL = "auto-select-all";
    public static final String KEY_FROM_VIEW_ONE_PHOTO = "from-view-one-photo";
    public static final String KEY_SORT_TYPE = "sort-type";
    public static final String KEY_VIDEO_PAGE = "video-page";

    /**
     * Names of per-source SharedPreferences files. Each file holds the sort dialog row under
     * KEY_RECORD_SORTPOS and the MediaSet sort type under KEY_RECORD_SORTTYPE. The sort dialog
     * writes them and onCreate and initializeData read them; all local albums share one file.
     */
    private static final String KEY_LOCAL_SORT_RECORD = "local-sort-record";
    private static final String KEY_ASUS_SORT_RECORD = "asus-sort-record";
    private static final String KEY_FACEBOOK_SORT_RECORD = "facebook-sort-record";
    private static final String KEY_PICASA_SORT_RECORD = "picasa-sort-record";
    private static final String KEY_DROPBOX_SORT_RECORD = "dropbox-sort-record";
    private static final String KEY_SKYDRIVE_SORT_RECORD = "skydrive-sort-record";
    private static final String KEY_FRIEND_SORT_RECORD = "friend-sort-record";

    private static final String KEY_RECORD_SORTPOS = "sort-pos";
    private static final String KEY_RECORD_SORTTYPE = "sort-type";

    /**
     * Viewer distance in metres. onCreate converts it to pixels for mUserDistance, which onLayout
     * uses to put the eye point in front of the pane centre.
     */
    private static final float USER_DISTANCE_METER = 0.3f;

    /**
     * Request codes for startStateForResult, handled in onStateResult. doCluster passes a literal
     * 3, which equals REQUEST_DO_ANIMATION, so returning from the cluster page replays the entry
     * transition.
     */
    private static final int REQUEST_SLIDESHOW = 1;
    public static final int REQUEST_PHOTO = 2;
    private static final int REQUEST_DO_ANIMATION = 3;
    public static final int REQUEST_MULTIVIEW = 4;
    private static final int REQUEST_EFFECT = 5;
    private final int DOG_EAR_PHOTO = 3;
    private static final int REQUEST_MUSIC_PICKER = 6;

    /**
     * Message codes for mRefreshHandler. CREATE_WEBDOWNLOADER (2) goes to the same handler and
     * must stay distinct from these two.
     */
    private static final int MSG_HIDE_REFRESH = 0;
    private static final int MSG_SHOW_REFRESH = 1;
    private final int UPDATE_SELECTION_MENU = 1;

    /**
     * In milliseconds. The refresh item is hidden SPINNER_DISPLAY_DELAY after loading starts, and
     * shown again MIN_SPINNER_DISPLAY_TIME after all loading has ended.
     */
    private static final long SPINNER_DISPLAY_DELAY = 1000;
    private static final long MIN_SPINNER_DISPLAY_TIME = 2000;

    /**
     * Bits in mLoadingBits. The spinner stays visible while any bit is set, so a reload and a sync
     * can overlap and the spinner hides only after both have cleared.
     */
    private static final int BIT_LOADING_RELOAD = 1;
    private static final int BIT_LOADING_SYNC = 2;

    /**
     * Static, so it holds the context of whichever AlbumPage ran onCreate last. The pen observer
     * and the slideshow dialog's unknown-file text read it.
     */
    private static Context mContext;

    private ActionBar mActionBar;
    private ActivityState mActivityState;
    private boolean mIsActive = false;
    private StaticBackground mStaticBackground;
    private AlbumView mAlbumView;
    private Path mMediaSetPath;
    private MediaSet mMediaSet;
    private TextView mNoPhotoString;
    private ActionModeHandler mActionModeHandler;
    private AlbumDataAdapter mAlbumDataAdapter;
    protected SelectionManager mSelectionManager;
    private GridDrawer mGridDrawer;
    private HighlightDrawer mHighlightDrawer;

    private Spinner mSpinner;
    private ViewPager mViewPager = null;
    private TabHost mTabHost = null;
    private int mSortType;
    private boolean mGetContent;
    private boolean mMultiSelectMode;
    private boolean mShowClusterMenu;
    private DetailsHelper mDetailsHelper;
    private MyDetailsSource mDetailsSource;
    private boolean mShowDetails;
    private Dialog mDisplayDialog;
    private Dialog mTagDialog = null;
    private float mUserDistance; // in pixel

    /**
     * The pending sync started by onResume or by the refresh item. onPause cancels it and nulls
     * the field.
     */
    private Future<Integer> mSyncTask = null;
    /**
     * Bitwise OR of BIT_LOADING_RELOAD and BIT_LOADING_SYNC. Only setLoadingBit and
     * clearLoadingBit change it, and the spinner logic depends on the transitions to and from 0.
     */
    private int mLoadingBits = 0;
    /**
     * Set only by a successful sync. While it is false, every onResume requests another sync.
     */
    private boolean mInitialSynced = false;
    /**
     * Shared by the sort dialog, onSingleTapUp and startSlidesShow. getPosition gives the
     * committed row, which is indexed into SORT_TYPE; getTempPosition gives the row checked in an
     * open dialog.
     */
    private SortByDialogListAdapter mSortByDialogAdapter;
    private SortByDialogListAdapter mSlideshowTypeAdapter = null;
    private ArrayList<String> mSortList = new ArrayList<String>();
    /**
     * Layout code chosen in the layout dialog, 1, 2 or 3, with layout 2 further split by mScale
     * into 1 and 0. It is kept so that onConfigurationChanged can rebuild the dialog with the same
     * choice.
     */
    private int mDisplaySelect;

    private int mScale = 1;
    private boolean mFromViewOnePhoto;
    private ProgressDialog mDeleteProgressDialog;

    /**
     * Written by mPreLoadListener on a pool thread and polled by onSingleTapUp on the UI thread,
     * which then hands it to the application for the photo page.
     */
    private Bitmap mPreloadBitmap;

    /**
     * Selected paths from the last applied scan in updateSelectedItem. The favorite, tag, delete,
     * effect and collage actions all act on this list.
     */
    private ArrayList<Path> mPaths = new ArrayList<Path>();
    private boolean mWithEffectButton = true;
    private boolean mWithCollageButton = false;
    private MultipleSelectPageButtonView mMultipleSelectPageButtonView;
    private int mFocusIndex = 0;
    private String pathString = "";
    private String mFaceName = "";
    /**
     * Origin flags read from the start bundle and passed on to the photo page. FROMALBUM together
     * with mStampType also picks the favorite and tag extras for the photo page and the editor,
     * and FROMPEOPLE enables the face suggestion in onCreate.
     */
    private boolean FROMALBUM = false;
    private boolean FROMPHOTO = false;
    private boolean FROMPEOPLE = false;
    private boolean mIsTablet = false;
    private EPhotoStampManager mEPhotoStampManager;

    /**
     * Stamp animation status. render draws the animation only while this is not 2, and it stores
     * whatever drawAnimation returns. _onFavoriteClick sets it to 0 to start an animation.
     */
    private int mAnimStatus = 2;
    private StampAnimation mStampAnim;
    private EPhotoApp mApplication;
    private boolean mIsStampAlbum;
    /**
     * Stamp type of a stamp album, read in initializeData. Type 0 gives the photo page the
     * favorite flag and type 1 gives it the tag flag, and the same two values choose the button
     * bar branches.
     */
    private int mStampType;
    private Path mMaxTagPhotoPath;
    /**
     * Highest tag count among the selected images. queryDB sets it, the tag dialog raises or
     * lowers it as tags are checked and unchecked, and CanTagBeAddPhoto checks against it.
     */
    private int mMaxTagNum;
    private Vibrator mVibrator;
    /**
     * Flags from the last applied selection scan. They choose the button bar variant in onLayout,
     * onConfigurationChanged and controlMultipleSelectPageButtonViewVisibilty.
     */
    private boolean mIncludeVideo;
    private boolean mIncludeBurst;
    private Handler mHandler = new Handler();
    private boolean mIsWebAlbum;
    private AirViewVideoDialog mVideoDialog;
    /**
     * The item whose hover preview is showing, so hovering the same slot again does not open a
     * second dialog. It is cleared when the dialog reports dismissal or when the hover lands on an
     * empty slot.
     */
    private MediaItem mVideoPlayingItem;

    /**
     * Sort dialog labels, in the same row order as mSortList built in onCreate.
     */
    private final int[] SORT_STRING_RES_IDS = {
        R.string.latest_to_earliest, R.string.earliest_to_latest, R.string.sort_by_name
    };

    /**
     * Indexed by sort-dialog position, parallel to SORT_STRING_RES_IDS and mSortList: position 0
     * pairs with SORT_BY_TIME_DESC, 1 with SORT_BY_TIME_ASC, 2 with SORT_BY_NAME. Saved positions
     * and the spinner switch in onCreateActionBar depend on this order, so reorder all three
     * together.
     */
    private final int[] SORT_TYPE = {
        MediaSet.SORT_BY_TIME_DESC, MediaSet.SORT_BY_TIME_ASC, MediaSet.SORT_BY_NAME
    };

    /**
     * Tag dialog state built by queryDB: the full tag list and the tags on the selected images,
     * each with a backup taken at query time. The dismiss listener compares the working lists with
     * the backups to decide which database writes to make.
     */
    private TagListAdapter mAdapter = null;
    private List<String> mTagsAllList;
    private List<String> mTagsAllList_BK;
    private List<String> mTagsPhotoList;
    private List<String> mTagsPhotoList_BK;
    private TagDialogFragment mManageTagDialog = null;

    private IgnoreCaseComparator icc = new IgnoreCaseComparator();
    private RefreshUIHandler refreshUIHandler;
    /**
     * True when the slideshow dialog listed a saved track. startSlidesShow then warns if that
     * track no longer resolves to a name.
     */
    private boolean mHasSharePrefMusic;
    /**
     * Created through CREATE_WEBDOWNLOADER the first time a scan finds a web-source selection. For
     * web selections the effect button acts as download through it.
     */
    private DownloadWebSource mWebDownloader = null;
    Resources resources;
    private boolean isVideoPage = false;
    /**
     * Kept only for web sources. onCreateActionBar nulls it for local sets, so the show and hide
     * messages of mRefreshHandler then do nothing.
     */
    private MenuItem mRefreshMenuItem = null;
    private final int CREATE_WEBDOWNLOADER = 2;
    /**
     * Pen hover preview switch. onCreate reads it and mPenObserver refreshes it on every change to
     * the pen settings; any exception from the read counts as off.
     */
    boolean isAirViewEnabled = false;
    private ContentObserver mPenObserver = null;
 
    /**
     * Bound to the looper of the thread that constructs the page. HIDE and SHOW toggle the refresh
     * item around loading. CREATE_WEBDOWNLOADER builds the downloader with mActivityState, which
     * the sender assigns before sending.
     */
    private Handler mRefreshHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case MSG_HIDE_REFRESH:
                    if (mRefreshMenuItem != null)
                        mRefreshMenuItem.setVisible(false);
                    break;

                case MSG_SHOW_REFRESH:
                    if (mRefreshMenuItem != null)
                        mRefreshMenuItem.setVisible(true);
                    break;

                case CREATE_WEBDOWNLOADER:
                    mWebDownloader = new DownloadWebSource(mActivity,mActivityState);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Checks run in priority order: open details close first, then selection mode, then the page
     * itself. In multi-select picking, back does not clear the picks; it stores them through
     * updateMultiSelectUrisInfo and then leaves the page.
     */
    @Override
    protected void onBackPressed() {

        // Rechecks status bar visibility 50 ms later, after the back handling below has changed
        // what is on screen.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                EPhotoUtils.checkStatusBarVisibility((Activity) mActivity);
            }
        }, 50);
        if (mShowDetails) {
            hideDetails();
        } else if (mSelectionManager.inSelectionMode()) {
            if(!EPhotoUtils.isMultiSelectMode()) {
                mSelectionManager.leaveSelectionMode();
            } else {
                updateMultiSelectUrisInfo();
                super.onBackPressed();
            }
        } else {
            // In picker mode the action bar's picker item is restored with the application's type
            // bits before the page closes; onPause and onResume do the same.
            if (mGetContent) {
                EPhotoActionBar actionBar = mActivity.getEPhotoActionBar();
                EPhotoUtils.handleShowPickerItem(actionBar, mGetContent,
                        mActivity.getEPhotoApplication().getTypeBits());
            }
            super.onBackPressed();
        }
    }

    /**
     * Marks the item under a finger as pressed so the grid can draw it that way. An empty slot
     * gives a null path, which clears the mark.
     */
    private void onDown(int index) {
        MediaItem item = mAlbumDataAdapter.get(index);
        Path path = item == null ? null : item.getPath();
        mSelectionManager.setPressedPath(path);
        mAlbumView.invalidate();
    }

    /**
     * Clears the pressed mark set by onDown.
     */
    private void onUp() {
        mSelectionManager.setPressedPath(null);
        mAlbumView.invalidate();
    }

    /**
     * Tap handling, in this order: collage limits first, then details mode moves the highlight and
     * the details to the slot, selection mode toggles the item, picker mode returns the item, and
     * otherwise the photo page opens at this slot. The hover preview dialog also enters through
     * here.
     */
    public void onSingleTapUp(int slotIndex) {
        MediaItem item = mAlbumDataAdapter.get(slotIndex);

        if (item == null) {
            // Item not ready yet, ignore the click
            Log.w(TAG, "item not ready yet, ignore the click");
            return;
        }

        // In collage mode videos can't be picked and at most six items are allowed
        if (mActionModeHandler.getIsInCollage()) {
            int mediaType = mActivity.getDataManager().getMediaType(item.getPath());
            if (mediaType == 4) {
                return;
            }
            // Six or more selected items block any new one, so a collage holds at most six. Items
            // already selected pass, so they can still be toggled off. Example: with 6 selected,
            // tapping a seventh shows the limit toast and returns.
            if (mSelectionManager.getSelectedCount() > 5 && !mSelectionManager.isItemSelected(item.getPath())) {
                Toast.makeText(mActivity.getAndroidContext(), R.string.photo_picker_up_to_limit, Toast.LENGTH_LONG)
                        .show();
                return;
            }
        }

        if (mShowDetails) {
            mHighlightDrawer.setHighlightItem(item.getPath());
            mDetailsHelper.reloadDetails(slotIndex);
        } else if (mSelectionManager.inSelectionMode()) {
            // Multi-select picking keeps its own selection through toggleForMultiSelect; ordinary
            // selection uses toggle.
            if(EPhotoUtils.isMultiSelectMode()) {
                mSelectionManager.toggleForMultiSelect(item.getPath(), true);
            } else {
                mSelectionManager.toggle(item.getPath());
            }
            // Points the details source at the tapped slot so a details panel follows the item
            // toggled last.
            mDetailsSource.findIndex(slotIndex);
            mAlbumView.invalidate();
        } else {
            if (mGetContent) {
                onGetContent(item);
            } else {
                Bundle data = new Bundle();
                // Saves the slot positions so that the REQUEST_PHOTO branch of onStateResult can
                // animate the grid back from them.
                mAlbumView.savePositions(PositionRepository.getInstance(mActivity));
                data.putInt("index-hint", slotIndex);
                data.putString("media-set-path", mMediaSetPath.toString());
                data.putString("media-item-path", item.getPath().toString());

                Future<Bitmap> future;
                // ensure receive rotated Bitmap
                mPreloadBitmap = null;
                // mPreloadBitmap was nulled just above so the poll below sees only this request's
                // result. Local videos request image type 7 and everything else a thumbnail, and
                // mPreLoadListener stores the bitmap.
                if(item instanceof LocalVideo)
                {
                    future = mActivity.getThreadPool().submit(item.requestImage(7), mPreLoadListener);
                }
                else
                {
                    future = mActivity.getThreadPool().submit(item.requestImage(MediaItem.TYPE_THUMBNAIL), mPreLoadListener);
                }
                // wait up to 500 ms for the preloaded bitmap
                for(int i = 1; i <= 10; i++)
                {
                    // Inside a loop of 10 turns, this blocks the UI thread for at most 10 × 50 ms
                    // = 500 ms. Once the listener has set the bitmap, the remaining turns skip the
                    // sleep. If nothing arrives in time, null is handed on.
                    if(mPreloadBitmap == null)
                        SystemClock.sleep(50);
                }
                // Rotated by the item's rotation so the photo page starts from an upright frame.
                if(mPreloadBitmap != null)
                	mPreloadBitmap = BitmapUtils.rotateBitmap(mPreloadBitmap, item.getRotation(), true);
                // The application carries the bitmap, or null, to the photo page. The request is
                // then cancelled, whether or not it finished.
                mApplication.setLaunchPhotoPageBitmap(mPreloadBitmap);
                future.cancel();
                // The photo page receives the sort type of the committed sort row, so its item
                // order can match the grid.
                data.putInt(KEY_SORT_TYPE, SORT_TYPE[mSortByDialogAdapter.getPosition()]);

                data.putBoolean("from-album", FROMALBUM);
                data.putBoolean("from-photo", FROMPHOTO);
                data.putBoolean("from-people", FROMPEOPLE);
                // For pages opened from an album, stamp type 0 adds the favorite flag and type 1
                // adds the tag flag.
                if (FROMALBUM) {
                    if (mStampType == 0) {
                        data.putBoolean("from-album-favorite", true);
                    } else if (mStampType == 1) {
                        data.putBoolean("from-album-tag", true);
                    }
                }

                // With REQUEST_PHOTO, the returned index-hint and sort type come back through
                // onStateResult.
                mActivity.getStateManager().startStateForResult(PhotoPage.class, REQUEST_PHOTO, data);
            }
        }
    }

    /**
     * Opens a floating video preview placed at the hovered slot's bounds. It needs no selection
     * mode, an item other than the one already previewing, media type 4 and non-zero width and
     * height. A hover over an empty slot only forgets the playing item.
     */
    public void onHoverPlayVideo(int slotIndex, int left, int top, int width, int height) {
        MediaItem item = mAlbumDataAdapter.get(slotIndex);
        if (item == null) {
            mVideoPlayingItem = null;
        } else if (!mSelectionManager.inSelectionMode() && !item.equals(mVideoPlayingItem)
                    && item.getMediaType() == 4
                        && item.getWidth() != 0 && item.getHeight() != 0) {
            mVideoPlayingItem = item;
            mVideoDialog = new AirViewVideoDialog(mActivity.getAndroidContext(), item.getContentUri(), slotIndex);
            mVideoDialog.setListener(new VideoDialogListener());
            mVideoDialog.setDialogParams(left, top, width, height);
            // Touches outside do not close the preview; onHoverExit dismisses it.
            mVideoDialog.setCanceledOnTouchOutside(false);
            mVideoDialog.show();
        }
    }

    public void onHoverExit() {
        if (mVideoDialog != null) mVideoDialog.dismiss();
    }

    /**
     * Callbacks from the hover preview dialog: a request to open the photo page at a slot, and the
     * dialog's dismissal.
     */
    public static interface Listener {
        public void onEnterPhotoPage(int slotIndex);
        public void onDismiss();
    }

    /**
     * Sends the preview's open request down the same path as a grid tap. On dismissal it forgets
     * the playing item, so the next hover can open a preview again.
     */
    public class VideoDialogListener implements Listener {
        @Override
        public void onEnterPhotoPage(int slotIndex) {
            AlbumPage.this.onSingleTapUp(slotIndex);
        }
        @Override
        public void onDismiss() {
            mVideoPlayingItem = null;
        }
    }

    /**
     * Answers a get-content request with the tapped item, and every branch finishes the activity.
     * The three wallpaper flags open CropImage sized to the desired wallpaper and differ only in
     * one extra. The "crop" key forwards this page's data to a crop intent. Otherwise the item's
     * content URI is returned with RESULT_OK.
     */
    private void onGetContent(MediaItem item) {
        DataManager dm = mActivity.getDataManager();
        Activity activity = (Activity) mActivity;
        if (mData.getBoolean("set-wallpaper")) {
            int width = activity.getWallpaperDesiredMinimumWidth();
            int height = activity.getWallpaperDesiredMinimumHeight();
            Display display = activity.getWindowManager().getDefaultDisplay();
            // Spotlight is the share of the wallpaper that the display covers. A 1080-pixel
            // display with a desired width of 2160 gives spotlightX 0.5.
            float spotlightX = (float)display.getWidth() / width;
            float spotlightY = (float)display.getHeight() / height;
            Intent request = new Intent("com.android.camera.action.CROP")
                .setDataAndType(item.getContentUri(), "image/*")
                .addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT)
                .putExtra("outputX", width)
                .putExtra("outputY", height)
                .putExtra("aspectX", width)
                .putExtra("aspectY", height)
                .putExtra("spotlightX", spotlightX)
                .putExtra("spotlightY", spotlightY)
                .putExtra("scale", true)
                .putExtra("noFaceDetection", true)
                .putExtra("set-as-wallpaper", true)
                .putExtra("scaleUpIfNeeded", true);
            request.setClass(activity, CropImage.class);
            activity.startActivity(request);
            activity.finish();
        } else if (mData.getBoolean("set-wallpaper-lockscreen")) {
            int width = activity.getWallpaperDesiredMinimumWidth();
            int height = activity.getWallpaperDesiredMinimumHeight();
            Display display = activity.getWindowManager().getDefaultDisplay();
            float spotlightX = (float) display.getWidth() / width;
            float spotlightY = (float) display.getHeight() / height;
            Intent request = new Intent("com.android.camera.action.CROP")
                    .setDataAndType(item.getContentUri(), "image/*")
                    .addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT)
                    .putExtra("outputX", width)
                    .putExtra("outputY", height)
                    .putExtra("aspectX", width)
                    .putExtra("aspectY", height)
                    .putExtra("spotlightX", spotlightX)
                    .putExtra("spotlightY", spotlightY)
                    .putExtra("scale", true)
                    .putExtra("noFaceDetection", true)
                    .putExtra("set-as-wallpaper", true)
                    .putExtra("scaleUpIfNeeded", true);
            request.putExtra("set-wallpaper-lockscreen", true);
            request.setClass(activity, CropImage.class);
            activity.startActivity(request);
            activity.finish();
        } else if (mData.getBoolean("set-wallpaper-both")) {
            int width = activity.getWallpaperDesiredMinimumWidth();
            int height = activity.getWallpaperDesiredMinimumHeight();
            Display display = activity.getWindowManager().getDefaultDisplay();
            float spotlightX = (float) display.getWidth() / width;
            float spotlightY = (float) display.getHeight() / height;
            Intent request = new Intent("com.android.camera.action.CROP")
                    .setDataAndType(item.getContentUri(), "image/*")
                    .addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT)
                    .putExtra("outputX", width)
                    .putExtra("outputY", height)
                    .putExtra("aspectX", width)
                    .putExtra("aspectY", height)
                    .putExtra("spotlightX", spotlightX)
                    .putExtra("spotlightY", spotlightY)
                    .putExtra("scale", true)
                    .putExtra("noFaceDetection", true)
                    .putExtra("set-as-wallpaper", true)
                    .putExtra("scaleUpIfNeeded", true);
            request.putExtra("set-wallpaper-both", true);
            request.setClass(activity, CropImage.class);
            activity.startActivity(request);
            activity.finish();
        } else if (mData.getString("crop") != null) {
            Uri uri = dm.getContentUri(item.getPath());
            Intent intent = new Intent("com.android.camera.action.CROP", uri)
                    .addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT)
                    .putExtras(getData());
            if (mData.getParcelable("output") == null) {
                intent.putExtra("return-data", true);
            }
            activity.startActivity(intent);
            activity.finish();
        } else {
            // Plain pick: the result intent's data is the item's content URI.
            activity.setResult(Activity.RESULT_OK, new Intent(null, item.getContentUri()));
            activity.finish();
        }
    }

    /**
     * A long tap starts selection with the pressed item. RecentAlbum and MostAlbum sets and picker
     * mode ignore it, and in details mode it acts as a tap. The collage limits are the same as in
     * onSingleTapUp.
     */
    public void onLongTap(int slotIndex) {
        if (mMediaSet instanceof RecentAlbum || mMediaSet instanceof MostAlbum ||
                mGetContent) return;
        if (mShowDetails) {
            onSingleTapUp(slotIndex);
        } else {
            MediaItem item = mAlbumDataAdapter.get(slotIndex);
            if (item == null) return;

            if (mActionModeHandler.getIsInCollage()) {
                int mediaType = mActivity.getDataManager().getMediaType(item.getPath());
                if (mediaType == 4) {
                    return;
                }
                if (mSelectionManager.getSelectedCount() > 5 && !mSelectionManager.isItemSelected(item.getPath())) {
                    Toast.makeText(mActivity.getAndroidContext(), R.string.photo_picker_up_to_limit,
                            Toast.LENGTH_LONG).show();
                    return;
                }
            }
            // A long tap passes true here, while the select and collage menu entries pass false.
            // The flag reaches SelectionManager before the first toggle.
            mSelectionManager.setAutoLeaveSelectionMode(true);
            mSelectionManager.toggle(item.getPath());
            mDetailsSource.findIndex(slotIndex);
            mAlbumView.invalidate();
        }
    }

    /**
     * Runs on the thread pool. The field it writes is polled by the loop in onSingleTapUp.
     */
    private FutureListener<Bitmap> mPreLoadListener = new FutureListener<Bitmap>() {
        @Override
        public void onFutureDone(Future<Bitmap> future) {
            mPreloadBitmap = future.get();
        }
    };

    /**
     * Opens this set regrouped by clusterType as an album-set page. FilterUtils builds the new
     * path, and a title and subtitle are added only when the cluster menu flag was passed in.
     * Positions are saved first so the return can animate.
     */
    @Override
    public void doCluster(int clusterType) {
        String basePath = mMediaSet.getPath().toString();
        String newPath = FilterUtils.newClusterPath(basePath, clusterType);
        Bundle data = new Bundle(getData());
        data.putString("media-path", newPath);
        if (mShowClusterMenu) {
            Context context = mActivity.getAndroidContext();
            data.putString("set-title", mMediaSet.getName());
            data.putString("set-subtitle",
                    EPhotoActionBar.getClusterByTypeString(context, clusterType));
        }
        mAlbumView.savePositions(PositionRepository.getInstance(mActivity));
        mActivity.getStateManager().startStateForResult(
                AlbumSetPage.class, 3, data);
    }

    /**
     * Replaces this page with another AlbumPage on the filtered path instead of stacking one,
     * saving positions first.
     */
    public void doFilter(int filterType) {
        String basePath = mMediaSet.getPath().toString();
        String newPath = FilterUtils.switchFilterPath(basePath, filterType);
        Bundle data = new Bundle(getData());
        data.putString(KEY_MEDIA_PATH, newPath);
        mAlbumView.savePositions(PositionRepository.getInstance(mActivity));
        mActivity.getStateManager().switchState(this, AlbumPage.class, data);
    }

    public void onOperationComplete() {
        mAlbumView.invalidate();
    }
    
    /**
     * Rebuilds what depends on screen size: the button bar margin, which comes from the screen
     * width; the tag dialog, which is placed over the tag button; and the layout dialog, which is
     * sized to the grid.
     */
    @Override
    protected void onConfigurationChanged (Configuration newConfig){

        // relayout the bottom bar for the new orientation
        if (mMultipleSelectPageButtonView != null) {
            // Same branch order as onLayout: web source first, then burst, then media type 4
            // content, then plain photos.
            int leftMargin = getLeftMarginWidth();
            if (mIsWebAlbum) {
                mMultipleSelectPageButtonView.showDownloadOnly();
                mMultipleSelectPageButtonView.setLeftMarginOnlyDownload(leftMargin);
                if (mIncludeVideo) {
                    mMultipleSelectPageButtonView.setVisibility(View.INVISIBLE);
                }
            } else if (mIncludeBurst) {
                mMultipleSelectPageButtonView.showCollageButton(false);
                mMultipleSelectPageButtonView.setLeftMarginOnlyDelete(leftMargin);
            } else if (mIncludeVideo) {
                mMultipleSelectPageButtonView.showCollageButton(false);
                mMultipleSelectPageButtonView.showAll(false);
                mMultipleSelectPageButtonView.setLeftMargin(leftMargin, false);
            } else {
                mMultipleSelectPageButtonView.showCollageButton(mWithCollageButton);
                mMultipleSelectPageButtonView.setLeftMargin(leftMargin, mWithEffectButton);
            }
            // Multi-select picking never shows the button bar.
            if (EPhotoUtils.isMultiSelectMode()) {
                mMultipleSelectPageButtonView.setVisibility (View.INVISIBLE);
            }
            mMultipleSelectPageButtonView.updateBackgroundLayout();
        }

        if (mTagDialog != null && mTagDialog.isShowing()) {
            setTagDialogLocation();
        }
        // Dismissing and recreating the dialog resizes it for the new width. Passing
        // mDisplaySelect and mScale keeps any choice already made.
        if (mDisplayDialog !=null && mDisplayDialog.isShowing()){
        	mDisplayDialog.dismiss();
        	CreateDisplayDialog(mDisplaySelect, mScale);
        }
    }

    /**
     * Order matters. initializeViews creates mSelectionManager and mAlbumView, which
     * initializeData needs, and initializeData sets mMediaSet and mFromViewOnePhoto, which the
     * sort position code below reads.
     */
    @Override
    protected void onCreate(Bundle data, Bundle restoreState) {
        mActivity.getMainPage().setVisibility(View.INVISIBLE);
        mUserDistance = EPhotoUtils.meterToPixel(USER_DISTANCE_METER);
        mIsTablet = false;
        initializeViews();
        initializeData(data);

        mGetContent = data.getBoolean("get-content", false);
        mMultiSelectMode = data.getBoolean("multi-select-picker", false);
        mShowClusterMenu = data.getBoolean(KEY_SHOW_CLUSTER_MENU, false);
        FROMALBUM = data.getBoolean("from-album", false);
        FROMPHOTO = data.getBoolean("from-photo", false);
        FROMPEOPLE = data.getBoolean("from-people", false);

        // Row order must match SORT_TYPE and SORT_STRING_RES_IDS: rows 0, 1 and 2 are latest
        // first, earliest first and by name.
        resources = mActivity.getAndroidContext().getResources();
        mSortList.add(resources.getString(R.string.latest_to_earliest));
        mSortList.add(resources.getString(R.string.earliest_to_latest));
        mSortList.add(resources.getString(R.string.sort_by_name));
        mSortByDialogAdapter = new SortByDialogListAdapter(mActivity.getAndroidContext(),
                R.layout.asus_sortby_listview, android.R.id.text1, mSortList);

        // Web-source albums default to position 2 and local albums to 0. These match the type
        // defaults in initializeData (SORT_TYPE[2] = SORT_BY_NAME, SORT_TYPE[0] = SORT_BY_TIME_DESC).
        int save_sort_pos = 0;
        // Reads the same per-source files as initializeData, but the position key. A local album
        // opened from a single photo always starts at row 0 and reads no file.
        SharedPreferences sp;

        if (mMediaSet instanceof AsusAlbum) {
            sp = mActivity.getAndroidContext().getSharedPreferences(KEY_ASUS_SORT_RECORD, Context.MODE_PRIVATE);
            save_sort_pos = sp.getInt(KEY_RECORD_SORTPOS, 2);
        } else if (mMediaSet instanceof FacebookAlbum) {
            sp = mActivity.getAndroidContext().getSharedPreferences(KEY_FACEBOOK_SORT_RECORD, Context.MODE_PRIVATE);
            save_sort_pos = sp.getInt(KEY_RECORD_SORTPOS, 2);
        } else if (mMediaSet instanceof PicasaAlbum) {
            sp = mActivity.getAndroidContext().getSharedPreferences(KEY_PICASA_SORT_RECORD, Context.MODE_PRIVATE);
            save_sort_pos = sp.getInt(KEY_RECORD_SORTPOS, 2);
        } else if (mMediaSet instanceof DropBoxAlbum) {
            sp = mActivity.getAndroidContext().getSharedPreferences(KEY_DROPBOX_SORT_RECORD, Context.MODE_PRIVATE);
            save_sort_pos = sp.getInt(KEY_RECORD_SORTPOS, 2);
        } else if (mMediaSet instanceof SkyDriveAlbum) {
            sp = mActivity.getAndroidContext().getSharedPreferences(KEY_SKYDRIVE_SORT_RECORD, Context.MODE_PRIVATE);
            save_sort_pos = sp.getInt(KEY_RECORD_SORTPOS, 2);
        } else if (mMediaSet instanceof FriendsAlbum) {
            sp = mActivity.getAndroidContext().getSharedPreferences(KEY_FRIEND_SORT_RECORD, Context.MODE_PRIVATE);
            save_sort_pos = sp.getInt(KEY_RECORD_SORTPOS, 2);
        } else {
            if(mFromViewOnePhoto)
            {
                save_sort_pos = 0;

            }
            else{
            sp = mActivity.getAndroidContext().getSharedPreferences(KEY_LOCAL_SORT_RECORD, Context.MODE_PRIVATE);
            save_sort_pos = sp.getInt(KEY_RECORD_SORTPOS, 0);
            }
        }
        // This committed row later feeds the photo page and the slideshow through
        // SORT_TYPE[getPosition()].
        mSortByDialogAdapter.setSelectPosition(save_sort_pos);

        isVideoPage = data.getBoolean(KEY_VIDEO_PAGE, false);
       // For a people album with a contact, the face suggestion may offer recommended photos; see
       // faceReconigtion.
       if(FROMPEOPLE && (mMediaSet.getContactId() != 0)){
    	   faceReconigtion((int)mMediaSet.getContactId());
       }
       // mSortType is read only by the spinner switch in onCreateActionBar. A KEY_SORT_TYPE in the
       // start data overrides the default chosen here.
       if(MediaSetUtils.isWebSource(mMediaSet.getPath()))
           mSortType = data.getInt(KEY_SORT_TYPE, MediaSet.SORT_BY_TIME_ASC);
       else
           mSortType = data.getInt(KEY_SORT_TYPE, MediaSet.SORT_BY_TIME_DESC);

       mDetailsSource = new MyDetailsSource();


       Context context = mActivity.getAndroidContext();
       mContext = context;
       // Any exception from the settings read leaves the hover preview off.
       try {
            isAirViewEnabled = PenSettings.isAirViewInfoPreviewEnabled(mContext);
       } catch (Exception exception) { isAirViewEnabled = false; }
       // The observer watches the pen settings URI and its descendants and reruns the same read on
       // each change. It stays registered until onDestroy.
       if (PenLibrary.hasPenFeature(mContext)) {
           mContext.getContentResolver()
               .registerContentObserver(PenSettings.Field.CONTENT_URI, true, mPenObserver = new ContentObserver(mHandler) {
                   @Override
                   public void onChange(boolean selfChange) {
                       try {
                           isAirViewEnabled = PenSettings.isAirViewInfoPreviewEnabled(mContext);
                       } catch (Exception exception) { isAirViewEnabled = false; }
                   }
               });
       }

       mVibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
       // Sets up where items animate in from the first time they appear.
       startTransition(data);

        // Callers can open the page with every item already selected.
        if (data.getBoolean(KEY_AUTO_SELECT_ALL)) {
            mSelectionManager.selectAll();
        }

        // mIsTablet is only ever assigned false, so the animation is always created. onPause frees
        // its textures and render draws it.
        if (!mIsTablet) {
            mStampAnim = new StampAnimation(mActivity);
        }
        // Created here so its messages run on this thread's looper; the delete worker thread posts
        // to it.
        refreshUIHandler = new RefreshUIHandler();
        mApplication = ((EPhotoApp)((Activity) mActivity).getApplication());
        mEPhotoStampManager = mApplication.getEPhotoStampManager();
        // One dialog instance serves every press of the tag button, and initTagDialog resets its
        // content each time.
        mTagDialog = new Dialog((Context) mActivity, R.style.TagList_NoTitle_DialogTheme);
        mRefreshMenuItem = null;

    }

    /**
     * Asks whether to review suggested photos of mFaceName. OK opens FaceSelectPage on pathString,
     * the multi-view path built by faceReconigtion, with the contact id and name; Cancel does
     * nothing.
     */
    private void setFaceSelectRequestDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder((Context)mActivity, AsusThemeUtility.AlertDialogTheme);
        builder.setTitle(R.string.face_select_dialog_title);

        String msg = String.format(mActivity.getResources().getString(
                R.string.dialog_context_photo_suggestion), mFaceName);
        builder.setMessage(msg);

        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Bundle mdata = new Bundle();
                mdata.putInt("contact-id", (int) mMediaSet.getContactId());
                mdata.putString("face-displayname", mFaceName);
                mdata.putString(KEY_MEDIA_PATH, pathString);
                mActivity.getStateManager()
                .startStateForResult(FaceSelectPage.class, REQUEST_PHOTO, mdata);

            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        builder.show();
    }
    
    // init PositionProvider with PositionRepository
    private void startTransition() {
        final PositionRepository repository = PositionRepository.getInstance(mActivity);
        mAlbumView.startTransition(new PositionProvider() {
            private final PositionRepository.Position mTempPosition = new PositionRepository.Position();
            @Override
            public PositionRepository.Position getPosition(long identity, PositionRepository.Position target) {
                PositionRepository.Position p = repository.get(identity);
                // An item with a saved position starts there. Any other item starts at its own
                // target position with z set to 128. One temporary object is reused for all such
                // items.
                if (p == null) {
                    mTempPosition.set(target);
                    mTempPosition.z = 128.0f;
                    p = mTempPosition;
                }
                return p;
            }
        });
    }
    
    // init PositionProvider with zeroed start positions
    private void startTransition(Bundle data) {
        if (data != null) {
            data.getIntArray(KEY_SET_CENTER);
        }
        new Random();
        final PositionRepository repository = PositionRepository.getInstance(mActivity);
        mAlbumView.startTransition(new PositionProvider() {
            private final PositionRepository.Position mTempPosition = new PositionRepository.Position();
            @Override
            public PositionRepository.Position getPosition(long identity, PositionRepository.Position target) {
                PositionRepository.Position p = repository.get(identity);
                // Items without a saved position start at the origin with z 128, not at their
                // targets as in the no-argument variant.
                if (p == null) {
                    mTempPosition.set(0, 0, 0, 0, 0);
                    mTempPosition.z = 128.0f;
                    p = mTempPosition;
                }
                return p;
            }
        });
    }
    
    /**
     * Restores application-wide state that another page may have changed: the slideshow set, the
     * picker item and the multi-select flag. It then restarts loading. The reload bit is set
     * before the adapter resumes, so the spinner covers the first load.
     */
    @Override
    protected void onResume() {
    	EPhotoUtils.forceStatusBarShowHide((Activity)mActivity, false);
    	
        super.onResume();
        mIsActive = true;
        mActivity.getEPhotoApplication().setMediaSetForSlideshow(mMediaSet);
        EPhotoActionBar actionBar = mActivity.getEPhotoActionBar();
        if (mGetContent) {
            EPhotoUtils.handleShowPickerItem(actionBar, mGetContent,
                    mActivity.getEPhotoApplication().getTypeBits());
        }
        if (mMultiSelectMode) {
            EPhotoUtils.setMultiSelectMode(true);
        } else {
            EPhotoUtils.setMultiSelectMode(false);
        }
        setLoadingBit(BIT_LOADING_RELOAD);
        setContentPane(mRootPane);

        mAlbumDataAdapter.resume();

        mAlbumView.resume();
        mActionModeHandler.resume();
        
        // A sync is requested on every resume until one succeeds, so a sync that was cancelled or
        // failed is retried.
        if (!mInitialSynced) {
            setLoadingBit(BIT_LOADING_SYNC);
            mSyncTask = mMediaSet.requestSync(this);
        }
        
        // On tablets, a stamp album page closes itself on resume when the action bar's content
        // mode is -1.
        if (EPhotoUtils.isTablet() && mIsStampAlbum && mActivity.getEPhotoActionBar().getContentMode() == -1) {
            mActivity.getStateManager().finishState(this);
        }
    }

    /**
     * Mirrors onResume: it restores the picker item and the multi-select flag, stops the adapter
     * and grid, pauses the details helper, cancels the sync and frees the stamp animation
     * textures.
     */
    @Override
    protected void onPause() {
    super.onPause();
    EPhotoActionBar actionBar = mActivity.getEPhotoActionBar();
    if (mGetContent) {
        EPhotoUtils.handleShowPickerItem(actionBar, mGetContent,
                mActivity.getEPhotoApplication().getTypeBits());
    }
    if (mMultiSelectMode) {
        EPhotoUtils.setMultiSelectMode(true);
    } else {
        EPhotoUtils.setMultiSelectMode(false);
    }

        mIsActive = false;
        // mIsTablet is never true, so this pause always runs.
        if (mActivity.getEnterMode() == 0 || !mIsTablet) {
            mAlbumDataAdapter.pause();
            mAlbumView.pause();
        }
        DetailsHelper.pause();
        // mInitialSynced is left as it is, so a sync cancelled before it succeeded is requested
        // again on the next resume.
        if (mSyncTask != null) {
            mSyncTask.cancel();
            mSyncTask = null;
        }
        mActionModeHandler.pause();

        mStampAnim.freeTextures();
    }

    /**
     * Detaches the listeners that the adapter and the set hold on this page, closes open dialogs
     * and the spinner, and unregisters the pen observer added in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mNoPhotoString != null) mNoPhotoString.setVisibility(View.GONE);
        if (mAlbumDataAdapter != null) {
            mAlbumDataAdapter.setLoadingListener(null);
        }
        if (mMediaSet != null) {
            mMediaSet.removeNameChangedListener(this);
        }
        if (mDeleteProgressDialog != null && mDeleteProgressDialog.isShowing()) {
            mDeleteProgressDialog.dismiss();
        }
        // hide the progress spinner
        EPhotoUtils.setSpinnerVisibility((Activity) mActivity, false);
        
        if (mDisplayDialog != null && mDisplayDialog.isShowing()) {
            mDisplayDialog.dismiss();
        }
        if (mPenObserver != null) {
            mActivity.getAndroidContext().getContentResolver().unregisterContentObserver(mPenObserver);
            mPenObserver = null;
        }
    }

    /**
     * Builds the GL components in add order: background, grid, then the button bar. The grid's
     * listener forwards gestures to this page, and hover calls pass through only while
     * isAirViewEnabled. No data is needed yet; initializeData attaches the model later.
     */
    private void initializeViews() {
        mStaticBackground = new StaticBackground((Context) mActivity);
        mRootPane.addComponent(mStaticBackground);
        mSelectionManager = new SelectionManager(mActivity, false);
        mSelectionManager.setSelectionListener(this);

        mGridDrawer = new GridDrawer((Context) mActivity, mSelectionManager);
        Config.AlbumPage config = Config.AlbumPage.get((Context) mActivity);
        mAlbumView = new AlbumView(mActivity, config.slotViewSpec, 0);
        mAlbumView.setSelectionDrawer(mGridDrawer);
        mRootPane.addComponent(mAlbumView);
        mAlbumView.setListener(new SlotViewforAlbumView.SimpleListener() {
            @Override
            public void onDown(int index) {
                AlbumPage.this.onDown(index);
            }

            @Override
            public void onUp() {
                AlbumPage.this.onUp();
            }

            @Override
            public void onSingleTapUp(int slotIndex) {
                AlbumPage.this.onSingleTapUp(slotIndex);
            }

            // pen hover support
            @Override
            public void onHover(int slotIndex, int left, int top, int width, int height) {
                if (AlbumPage.this.isAirViewEnabled) AlbumPage.this.onHoverPlayVideo(slotIndex, left, top, width, height);
            }

            @Override
            public void onHoverExit() {
                if (AlbumPage.this.isAirViewEnabled) AlbumPage.this.onHoverExit();
            }
            
            @Override
            public void onLongTap(int slotIndex) {
                AlbumPage.this.onLongTap(slotIndex);
            }

            @Override
            public boolean inSelectionMode() {
                return mSelectionManager.inSelectionMode();
            }
        });
        // Seeds the position repository with the grid's current slot positions.
        mAlbumView.savePositions(PositionRepository.getInstance(mActivity));
        // Action mode items go to onItemSelected, the same handler as the page menu.
        mActionModeHandler = new ActionModeHandler(mActivity, mSelectionManager);
        mActionModeHandler.setActionModeListener(new ActionModeHandler.ActionModeListener() {
            @Override
            public boolean onActionItemClicked(MenuItem item) {
                return AlbumPage.this.onItemSelected(item);
            }
        });

        int colorBackground = mActivity.getResources().getColor(R.color.main_background);
        mStaticBackground.setDrawBackground(true, colorBackground);
        if (mMultipleSelectPageButtonView == null)
            initMultipleSelectPageButtonView();
        // The no-photo text is an Android view from the activity layout, not a GL component, so
        // onDestroy hides it separately.
        mNoPhotoString = (TextView) ((Activity) mActivity).findViewById(R.id.no_photo_string);
        mAlbumView.setAlbumPage(this);
    }

    /**
     * Resolves KEY_MEDIA_PATH to the set, registers for its name changes and builds the data
     * adapter. The adapter gets the saved sort type of the set's source; FilterSet sets keep the
     * adapter's own order.
     */
    protected void initializeData(Bundle data) {

        mMediaSetPath = Path.fromString(data.getString(KEY_MEDIA_PATH));
        mMediaSet = mActivity.getDataManager().getMediaSet(mMediaSetPath);

        // The slideshow uses the application's current set; onResume sets it again on each return
        // to this page.
        mActivity.getEPhotoApplication().setMediaSetForSlideshow(mMediaSet);

        mMediaSet.addNameChangedListener(this);
        Utils.assertTrue(mMediaSet != null, "MediaSet is null. Path = %s", mMediaSetPath);

        // Stamp albums record their type for the button bar, the photo page extras and the editor
        // extras.
        if (StampAlbum.class.isInstance(mMediaSet)) {
            mIsStampAlbum = true;
            mStampType = ((StampAlbum) mMediaSet).getStampType();
        } else {
            mIsStampAlbum = false;
        }

        mSelectionManager.setSourceMediaSet(mMediaSet);
        mAlbumDataAdapter = new AlbumDataAdapter(mActivity, mMediaSet);
        mFromViewOnePhoto = data.getBoolean(KEY_FROM_VIEW_ONE_PHOTO, false);
        // SORT_BY_TIME_DESC is the fallback when none of the branches below assign a value, which
        // includes local albums opened from a single photo.
        int save_sort_type = MediaSet.SORT_BY_TIME_DESC;
        SharedPreferences sp;
        if (mMediaSet instanceof AsusAlbum) {
            sp = mActivity.getAndroidContext().getSharedPreferences(KEY_ASUS_SORT_RECORD, Context.MODE_PRIVATE);
            save_sort_type = sp.getInt(KEY_RECORD_SORTTYPE, MediaSet.SORT_BY_NAME);
        } else if (mMediaSet instanceof FacebookAlbum) {
            sp = mActivity.getAndroidContext().getSharedPreferences(KEY_FACEBOOK_SORT_RECORD, Context.MODE_PRIVATE);
            save_sort_type = sp.getInt(KEY_RECORD_SORTTYPE, MediaSet.SORT_BY_NAME);
        } else if (mMediaSet instanceof PicasaAlbum) {
            sp = mActivity.getAndroidContext().getSharedPreferences(KEY_PICASA_SORT_RECORD, Context.MODE_PRIVATE);
            save_sort_type = sp.getInt(KEY_RECORD_SORTTYPE, MediaSet.SORT_BY_NAME);
        } else if (mMediaSet instanceof DropBoxAlbum) {
            sp = mActivity.getAndroidContext().getSharedPreferences(KEY_DROPBOX_SORT_RECORD, Context.MODE_PRIVATE);
            save_sort_type = sp.getInt(KEY_RECORD_SORTTYPE, MediaSet.SORT_BY_NAME);
        } else if (mMediaSet instanceof SkyDriveAlbum) {
            sp = mActivity.getAndroidContext().getSharedPreferences(KEY_SKYDRIVE_SORT_RECORD, Context.MODE_PRIVATE);
            save_sort_type = sp.getInt(KEY_RECORD_SORTTYPE, MediaSet.SORT_BY_NAME);
        } else if (mMediaSet instanceof FriendsAlbum) {
            sp = mActivity.getAndroidContext().getSharedPreferences(KEY_FRIEND_SORT_RECORD, Context.MODE_PRIVATE);
            save_sort_type = sp.getInt(KEY_RECORD_SORTTYPE, MediaSet.SORT_BY_NAME);
        } else if (!mFromViewOnePhoto) {
            sp = mActivity.getAndroidContext().getSharedPreferences(KEY_LOCAL_SORT_RECORD, Context.MODE_PRIVATE);
            save_sort_type = sp.getInt(KEY_RECORD_SORTTYPE, MediaSet.SORT_BY_TIME_DESC);
        }
        if (!(mMediaSet instanceof FilterSet)) {
            mAlbumDataAdapter.setSortType(save_sort_type);
        }
        mAlbumDataAdapter.setLoadingListener(new MyLoadingListener());
        mAlbumView.setModel(mAlbumDataAdapter);
    }

    /**
     * Leaves details mode and puts the grid's normal selection drawer back.
     */
    private void hideDetails() {
        mShowDetails = false;
        mDetailsHelper.hide();
        mAlbumView.setSelectionDrawer(mGridDrawer);
        mAlbumView.invalidate();
    }

    /**
     * Fills the menu for the current mode. Picker mode inflates the pickup menu, and multi-select
     * picking adds its own items. Otherwise the album menu is inflated, items are shown or hidden
     * by source and set type, the spinner row follows mSortType and the title is set. Later
     * visibility calls override earlier ones, so the order of the blocks decides the final menu.
     */
    @Override
    protected boolean onCreateActionBar(Menu menu) {
        mSelectionManager.setSourceMediaSet(mMediaSet);
        
        // Notifies observers of the face map URI each time the menu is built.
        mActivity.getContentResolver().notifyChange(FaceImageMap.CONTENT_URI,null);

        Activity activity = (Activity) mActivity;
        EPhotoActionBar actionBar = mActivity.getEPhotoActionBar();

        MenuInflater inflater = activity.getMenuInflater();
        mActionModeHandler.setFromAlbumSetPage(false);
        View view = ((Activity) mActivity).getLayoutInflater().inflate(R.layout.asus_spinner_layout, null);

        if (mGetContent) {
            inflater.inflate(R.menu.pickup, menu);
            mData.getInt("type-bits", 1);
            
            actionBar.setTitle("");
            if (mMultiSelectMode) {
                updateMultiSelectMenuStatus(inflater, actionBar, menu);
            }
        } else {
            inflater.inflate(R.menu.album, menu);

            // Refresh exists only for web sources. For local sets the field is nulled, so the show
            // and hide messages of mRefreshHandler do nothing.
            mRefreshMenuItem = menu.findItem(R.id.action_refresh);
            if(MediaSetUtils.isWebSource(mMediaSet.getPath())){
                MenuItem cameraMenu = menu.findItem(R.id.action_camera_albumpage);
                cameraMenu.setVisible(false);
                mRefreshMenuItem.setVisible(true);
                menu.findItem(R.id.action_make_collage).setVisible(false);
            } else {
                MenuItem cameraMenu = menu.findItem(R.id.action_camera_albumpage);
                cameraMenu.setVisible(true);
                mRefreshMenuItem.setVisible(false);
                mRefreshMenuItem = null;
            }

            // groupBy is shown according to mShowClusterMenu here, but it is set hidden again
            // further down, so it ends up hidden.
            MenuItem groupBy = menu.findItem(R.id.action_group_by);
            FilterUtils.setupMenuItems(actionBar, mMediaSetPath, true);
            if (groupBy != null) groupBy.setVisible(mShowClusterMenu);
            if (StampAlbum.class.isInstance(mMediaSet)) {
                actionBar.setTitle(((StampAlbum) mMediaSet).getAlbumTitle());
            } else if (TimeAlbum.class.isInstance(mMediaSet)) {
                actionBar.setTitle(((TimeAlbum) mMediaSet).getNameForActionBar());
            } else if(FaceAlbum.class.isInstance(mMediaSet)) {
               actionBar.setTitle(mMediaSet.getName());
               // A face album's name is parsed as a contact id. The title becomes that contact's
               // display name, which is also kept in mFaceName for updateCountText.
               Long contactID = Long.parseLong(mMediaSet.getName());
               mFaceName = FaceUtils.getDisplayNameByContactID((Activity) mActivity, contactID);
               actionBar.setTitle(mFaceName);
            } else {
            actionBar.setTitle(mMediaSet.getName());
            }
            
            menu.findItem(R.id.action_slideshow).setVisible(true);
            menu.findItem(R.id.action_select).setVisible(false);
            groupBy.setVisible(false);

            // The newly built spinner is replaced at once by the one in the inflated spinner
            // layout, and the selections below act on that one.
            mSpinner = new Spinner(mActivity.getAndroidContext());
            mSpinner = (Spinner) view.findViewById(R.id.spinner);

            if (EPhotoUtils.isTablet()) {
                int mSpinnerPadding = mActivity.getResources().getDimensionPixelSize(R.dimen.sort_spinner_padding);
                mSpinner.setPadding(0, mSpinnerPadding, 0, mSpinnerPadding);
            }


            // Video pages turn off slideshow, display layout and collage, and tell the action mode
            // handler that this is a video page.
            if(isVideoPage){
            	mActionModeHandler.setFromVideoPage(true);
            	menu.findItem(R.id.action_slideshow).setVisible(false);
            	menu.findItem(R.id.action_display).setVisible(false);
            	menu.findItem(R.id.action_make_collage).setVisible(false);
            	
            } else {
                mActionModeHandler.setFromVideoPage(false);
                menu.findItem(R.id.action_slideshow).setVisible(true);
                menu.findItem(R.id.action_display).setVisible(true);
                menu.findItem(R.id.action_make_collage).setVisible(true);
            }
            
            // Web sources start at row 1 before the mSortType switch runs.
            if(MediaSetUtils.isWebSource(mMediaSet.getPath())){
                mSpinner.setSelection(1);
            }

            // Overrides the web-source selection above whenever mSortType is a SORT_BY_ type. Any
            // other value leaves it.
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

            // Web sources get no select or collage items. Other sets get a select item that enters
            // selection mode without auto-leave.
            if(MediaSetUtils.isWebSource(mMediaSet.getPath())){
            	menu.findItem(R.id.enter_selection_mode).setVisible(false);
                menu.findItem(R.id.action_make_collage).setVisible(false);
            }else{            
                menu.findItem(R.id.enter_selection_mode).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem arg0) {
                        mSelectionManager.setAutoLeaveSelectionMode(false);
                        mSelectionManager.enterSelectionMode();
                        return true;
                    }
                });
            }
            
            // RecentAlbum and MostAlbum sets allow no sorting, selection or collage, in line with
            // onLongTap ignoring them.
            if (mMediaSet instanceof RecentAlbum || mMediaSet instanceof MostAlbum) {
                menu.findItem(R.id.action_sort).setVisible(false);
                menu.findItem(R.id.enter_selection_mode).setVisible(false);
                menu.findItem(R.id.action_make_collage).setVisible(false);
            }
            // MTP devices allow selection but no slideshow, sort or collage, and
            // controlMultipleSelectPageButtonViewVisibilty keeps their button bar hidden.
            if (mMediaSet instanceof MtpDevice) {
                menu.findItem(R.id.action_slideshow).setVisible(false);
                menu.findItem(R.id.action_sort).setVisible(false);
                menu.findItem(R.id.action_make_collage).setVisible(false);
                menu.findItem(R.id.enter_selection_mode).setVisible(true);
            }
        }

        actionBar.setSubtitle(null);
        // Creates the button bar if initializeViews did not.
        if (!mIsTablet) {
            if (mMultipleSelectPageButtonView == null)
                initMultipleSelectPageButtonView();
        }

        FaceUtils.setFaceAlbumNotifyStatus(true);

        actionBar.hideClusterMenu();
        // Runs last, so its "name (count)" title replaces any title set above. Example: a set
        // named Camera with 42 items is titled "Camera (42)".
        updateCountText();
        return true;
    }

    /**
     * Reloads the adapter in the given MediaSet sort type.
     */
    private void sortBy(int selectedItem) {
        mAlbumDataAdapter.reloadWithSort(selectedItem);
    }

    /**
     * Makes the adapter reload its slots, used after a layout change.
     */
    private void forceUpdate() {
        mAlbumDataAdapter.forceUpdate();
    }
    
    // Photo wall layout settings dialog
    private void CreateDisplayDialog(int setSelect, int setScale){
        // Builds the layout dialog. setSelect > 0 forces that layout; otherwise the saved "layout"
        // value is used, with 3 as default. setScale ≥ 0 forces the scale, but only for layout 2.
        // Rows map as follows: row 1 gives layout 3, row 2 gives layout 2 with scale 1, row 3
        // gives layout 1 and row 4 gives layout 2 with scale 0.
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity.getAndroidContext(),AsusThemeUtility.AlertDialogTheme);
        builder.setTitle(R.string.layout_setting);

        LayoutInflater inflater = ((Activity) mActivity).getLayoutInflater();
        View contentView = inflater.inflate(R.layout.asus_photo_wall_dialog,null);
        builder.setView(contentView);

        final LinearLayout wallLayout1 = (LinearLayout) contentView.findViewById(R.id.wall_btn_layout1);
        final LinearLayout wallLayout2 = (LinearLayout) contentView.findViewById(R.id.wall_btn_layout2);
        final LinearLayout wallLayout3 = (LinearLayout) contentView.findViewById(R.id.wall_btn_layout3);
        final LinearLayout wallLayout4 = (LinearLayout) contentView.findViewById(R.id.wall_btn_layout4);

        final ImageView wallBtn1 = (ImageView) contentView
                .findViewById(R.id.wall_btn1);
        final ImageView wallBtn2 = (ImageView) contentView
                .findViewById(R.id.wall_btn2);
        final ImageView wallBtn3 = (ImageView) contentView
                .findViewById(R.id.wall_btn3);
        final ImageView wallBtn4 = (ImageView) contentView
                .findViewById(R.id.wall_btn4);
        final ImageView wallImg1 = (ImageView) contentView
                .findViewById(R.id.wall_img1);
        final ImageView wallImg2 = (ImageView) contentView
                .findViewById(R.id.wall_img2);
        final ImageView wallImg3 = (ImageView) contentView
                .findViewById(R.id.wall_img3);
        final ImageView wallImg4 = (ImageView) contentView
                .findViewById(R.id.wall_img4);

        // The "photo_wall_setting" file holds "layout" and "scale", and each row's touch-up writes
        // both.
        SharedPreferences settings = mActivity.getAndroidContext().getSharedPreferences(
                "photo_wall_setting", Context.MODE_PRIVATE);
        if(setSelect > 0) {
            mDisplaySelect = setSelect;
        } else {
            mDisplaySelect = settings.getInt("layout", 3);
        }

        // For layouts other than 2, mScale keeps whatever value it had.
        if(mDisplaySelect == 2) {
            if(setScale >= 0){
                mScale = setScale;
            } else {
                mScale = settings.getInt("scale", 1);
            }
        }
                
        final SharedPreferences.Editor pe = settings.edit();
        // Sets the radio buttons and thumbnails for the starting choice. The default case covers
        // layout 3 and any other value.
        switch (mDisplaySelect) {
            case 1:
                wallBtn1.setImageResource(R.drawable.asus_btn_radio_off_dark);
                wallBtn2.setImageResource(R.drawable.asus_btn_radio_off_dark);
                wallBtn3.setImageResource(R.drawable.asus_btn_radio_on_dark);
                wallImg1.setImageResource(R.drawable.asus_setting_wall_a);
                wallImg2.setImageResource(R.drawable.asus_setting_wall_b);
                wallImg3.setImageResource(R.drawable.asus_setting_wall_c_click);
                wallBtn4.setImageResource(R.drawable.asus_btn_radio_off_dark);
                wallImg4.setImageResource(R.drawable.asus_setting_wall_d);
                break;
    
            case 2:
                if (mScale == 0) {
                    wallBtn1.setImageResource(R.drawable.asus_btn_radio_off_dark);
                    wallBtn2.setImageResource(R.drawable.asus_btn_radio_off_dark);
                    wallBtn3.setImageResource(R.drawable.asus_btn_radio_off_dark);
                    wallImg1.setImageResource(R.drawable.asus_setting_wall_a);
                    wallImg2.setImageResource(R.drawable.asus_setting_wall_b);
                    wallImg3.setImageResource(R.drawable.asus_setting_wall_c);
                    wallBtn4.setImageResource(R.drawable.asus_btn_radio_on_dark);
                    wallImg4.setImageResource(R.drawable.asus_setting_wall_d_click);
                } else {
                    wallBtn1.setImageResource(R.drawable.asus_btn_radio_off_dark);
                    wallBtn2.setImageResource(R.drawable.asus_btn_radio_on_dark);
                    wallBtn3.setImageResource(R.drawable.asus_btn_radio_off_dark);
                    wallImg1.setImageResource(R.drawable.asus_setting_wall_a);
                    wallImg2.setImageResource(R.drawable.asus_setting_wall_b_click);
                    wallImg3.setImageResource(R.drawable.asus_setting_wall_c);
                    wallBtn4.setImageResource(R.drawable.asus_btn_radio_off_dark);
                    wallImg4.setImageResource(R.drawable.asus_setting_wall_d);
                }
                break;
    
            default:
                wallBtn1.setImageResource(R.drawable.asus_btn_radio_on_dark);
                wallBtn2.setImageResource(R.drawable.asus_btn_radio_off_dark);
                wallBtn3.setImageResource(R.drawable.asus_btn_radio_off_dark);
                wallImg1.setImageResource(R.drawable.asus_setting_wall_a_click);
                wallImg2.setImageResource(R.drawable.asus_setting_wall_b);
                wallImg3.setImageResource(R.drawable.asus_setting_wall_c);
                wallBtn4.setImageResource(R.drawable.asus_btn_radio_off_dark);
                wallImg4.setImageResource(R.drawable.asus_setting_wall_d);
                break;
            
        }
    
        // Each row's listener shows a pressed radio on down or move, commits the choice on up and
        // restores the radio on cancel. It returns false, leaving every event unconsumed.
        wallLayout1.setOnTouchListener(new View.OnTouchListener() {
    
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        if (mDisplaySelect == 3) {
                            wallBtn1
                                    .setImageResource(R.drawable.asus_btn_radio_on_pressed_dark);
                        } else {
                            wallBtn1
                                    .setImageResource(R.drawable.asus_btn_radio_off_pressed_dark);
                        }
                            
                        break;
                    case MotionEvent.ACTION_UP:
                        wallBtn1.setImageResource(R.drawable.asus_btn_radio_on_dark);
                        wallBtn2.setImageResource(R.drawable.asus_btn_radio_off_dark);
                        wallBtn3.setImageResource(R.drawable.asus_btn_radio_off_dark);
                        wallImg1.setImageResource(R.drawable.asus_setting_wall_a_click);
                        wallImg2.setImageResource(R.drawable.asus_setting_wall_b);
                        wallImg3.setImageResource(R.drawable.asus_setting_wall_c);
                        wallBtn4.setImageResource(R.drawable.asus_btn_radio_off_dark);
                        wallImg4.setImageResource(R.drawable.asus_setting_wall_d);
                        // Row 1 selects layout 3, and the current scale is saved unchanged.
                        mDisplaySelect = 3;
                        pe.putInt("layout",mDisplaySelect);
                        pe.putInt("scale", mScale);
                        pe.commit();
                        // After saving, the grid recomputes its layout parameters and visible
                        // range, and the adapter force-reloads so the slots match the new layout.
                        mAlbumView.initLayoutParam();
                        mAlbumView.updateVisibleRange(mAlbumView.getVisibleStart(),mAlbumView.getVisibleEnd());
                        forceUpdate();
                        if(mDisplaySelect == 2) { 
                            EPhotoUtils.checkIfShowTutorial((Context) mActivity, "PREF_TUTORIAL_GRID_LAYOUT");
                        }
                        mDisplayDialog.dismiss();
                        break;
    
                    case MotionEvent.ACTION_CANCEL:
                        if (mDisplaySelect == 3) {
                            wallBtn1
                                    .setImageResource(R.drawable.asus_btn_radio_on_dark);
                        } else {
                            wallBtn1
                                    .setImageResource(R.drawable.asus_btn_radio_off_dark);
                        }
                        break;
                        
                    default:
                        break;
                }
                return false;
            }
        });
        

        wallLayout2.setOnTouchListener(new View.OnTouchListener() {
    
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        if (mDisplaySelect == 2) {
                            if (mScale == 0) {
                                wallBtn2.setImageResource(R.drawable.asus_btn_radio_off_pressed_dark);
                            } else {
                                wallBtn2.setImageResource(R.drawable.asus_btn_radio_on_pressed_dark);
                            }
                        } else {
                            wallBtn2.setImageResource(R.drawable.asus_btn_radio_off_pressed_dark);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        wallBtn1.setImageResource(R.drawable.asus_btn_radio_off_dark);
                        wallBtn3.setImageResource(R.drawable.asus_btn_radio_off_dark);
                        wallImg1.setImageResource(R.drawable.asus_setting_wall_a);
                        wallImg3.setImageResource(R.drawable.asus_setting_wall_c);
                        wallBtn4.setImageResource(R.drawable.asus_btn_radio_off_dark);
                        wallImg4.setImageResource(R.drawable.asus_setting_wall_d);
                        wallBtn2.setImageResource(R.drawable.asus_btn_radio_on_dark);
                        wallImg2.setImageResource(R.drawable.asus_setting_wall_b_click);
                        // Row 2 is layout 2 with scale 1.
                        mScale = 1;
                        mDisplaySelect = 2;
                        pe.putInt("layout",mDisplaySelect);
                        pe.putInt("scale", mScale);
                        pe.commit();
                        mAlbumView.initLayoutParam();
                        mAlbumView.updateVisibleRange(mAlbumView.getVisibleStart(),mAlbumView.getVisibleEnd());
                        forceUpdate();
                        if(mDisplaySelect == 2) { 
                            EPhotoUtils.checkIfShowTutorial((Context) mActivity, "PREF_TUTORIAL_GRID_LAYOUT");
                        }
                        mDisplayDialog.dismiss();
                        break;
    
                    case MotionEvent.ACTION_CANCEL:
                        if (mDisplaySelect == 2) {
                            if (mScale == 0) {
                                wallBtn2.setImageResource(R.drawable.asus_btn_radio_off_dark);
                            } else {
                                wallBtn2.setImageResource(R.drawable.asus_btn_radio_on_dark);
                            }
                        } else {
                            wallBtn2.setImageResource(R.drawable.asus_btn_radio_off_dark);
                        }
                        break;
                        
                    default:
                        break;
                }
                return false;
            }
        });

        wallLayout3.setOnTouchListener(new View.OnTouchListener() {
    
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        if (mDisplaySelect == 1) {
                            wallBtn3.setImageResource(R.drawable.asus_btn_radio_on_pressed_dark);
                        } else {
                            wallBtn3.setImageResource(R.drawable.asus_btn_radio_off_pressed_dark);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        wallBtn1.setImageResource(R.drawable.asus_btn_radio_off_dark);
                        wallBtn2.setImageResource(R.drawable.asus_btn_radio_off_dark);
                        wallBtn3.setImageResource(R.drawable.asus_btn_radio_on_dark);
                        wallImg1.setImageResource(R.drawable.asus_setting_wall_a);
                        wallImg2.setImageResource(R.drawable.asus_setting_wall_b);
                        wallImg3.setImageResource(R.drawable.asus_setting_wall_c_click);
                        wallBtn4.setImageResource(R.drawable.asus_btn_radio_off_dark);
                        wallImg4.setImageResource(R.drawable.asus_setting_wall_d);
                        // Row 3 selects layout 1.
                        mDisplaySelect = 1;
                        pe.putInt("layout",mDisplaySelect);
                        pe.putInt("scale", mScale);
                        pe.commit();
                        mAlbumView.initLayoutParam();
                        mAlbumView.updateVisibleRange(mAlbumView.getVisibleStart(),mAlbumView.getVisibleEnd());
                        forceUpdate();
                        if(mDisplaySelect == 2) { 
                            EPhotoUtils.checkIfShowTutorial((Context) mActivity, "PREF_TUTORIAL_GRID_LAYOUT");
                        }
                        mDisplayDialog.dismiss();
                        break;
    
                    case MotionEvent.ACTION_CANCEL:
                        if (mDisplaySelect == 1) {
                            wallBtn3.setImageResource(R.drawable.asus_btn_radio_on_dark);
                        } else {
                            wallBtn3.setImageResource(R.drawable.asus_btn_radio_off_dark);
                        }
                        break;
                        
                    default:
                        break;
                }
                return false;
            }
        });

        wallLayout4.setOnTouchListener(new View.OnTouchListener() {
    
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        if (mDisplaySelect == 2) {
                            if (mScale == 0) {
                                wallBtn4.setImageResource(R.drawable.asus_btn_radio_on_pressed_dark);
                            } else {
                                wallBtn4.setImageResource(R.drawable.asus_btn_radio_off_pressed_dark);
                            }
                        } else {
                            wallBtn4.setImageResource(R.drawable.asus_btn_radio_off_pressed_dark);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        wallBtn1.setImageResource(R.drawable.asus_btn_radio_off_dark);
                        wallBtn3.setImageResource(R.drawable.asus_btn_radio_off_dark);
                        wallImg1.setImageResource(R.drawable.asus_setting_wall_a);
                        wallImg3.setImageResource(R.drawable.asus_setting_wall_c);
                        wallBtn2.setImageResource(R.drawable.asus_btn_radio_off_dark);
                        wallImg2.setImageResource(R.drawable.asus_setting_wall_b);
                        wallBtn4.setImageResource(R.drawable.asus_btn_radio_on_dark);
                        wallImg4.setImageResource(R.drawable.asus_setting_wall_d_click);
                        // Row 4 is layout 2 with scale 0.
                        mScale = 0;
                        mDisplaySelect = 2;
                        pe.putInt("layout",mDisplaySelect);
                        pe.putInt("scale", mScale);
                        pe.commit();
                        mAlbumView.initLayoutParam();
                        mAlbumView.updateVisibleRange(mAlbumView.getVisibleStart(),mAlbumView.getVisibleEnd());
                        forceUpdate();
                        if(mDisplaySelect == 2) { 
                            EPhotoUtils.checkIfShowTutorial((Context) mActivity, "PREF_TUTORIAL_GRID_LAYOUT");
                        }
                        mDisplayDialog.dismiss();
                        break;
    
                    case MotionEvent.ACTION_CANCEL:
                        if (mDisplaySelect == 2) {
                            if (mScale == 0) {
                                wallBtn4.setImageResource(R.drawable.asus_btn_radio_on_dark);
                            } else {
                                wallBtn4.setImageResource(R.drawable.asus_btn_radio_off_dark);
                            }
                        } else {
                            wallBtn4.setImageResource(R.drawable.asus_btn_radio_off_dark);
                        }
                        break;
                        
                    default:
                        break;
                }
                return false;
            }
        });
        
        // The dialog is shown first; its window attributes are copied and changed afterwards.
        mDisplayDialog = builder.create();
        mDisplayDialog.show();

        Window dialogWindow = mDisplayDialog.getWindow();
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();

        lp.copyFrom(mDisplayDialog.getWindow().getAttributes());

        ResourceTexture rt1 = new ResourceTexture(mActivity.getAndroidContext(), R.drawable.asus_setting_wall_a);
        ResourceTexture rt2 = new ResourceTexture(mActivity.getAndroidContext(),
                R.drawable.asus_btn_radio_off_dark);
        float density = mActivity.getAndroidContext().getResources().getDisplayMetrics().density;
        // Width for two thumbnails, two radio icons and 70 dp of padding. Example: a 200-pixel
        // thumbnail, a 40-pixel icon and density 2 give 400 + 80 + 140 = 620 pixels.
        int contentWidth = rt1.getWidth() * 2 + rt2.getWidth() * 2 + (int) (70 * density);
        int displayWidth = mAlbumView.getWidth();

        int windowWidth = contentWidth;
        float tempRatio = 1.0f;
        // shrink the dialog to fit on secondary displays
        Display display = ((Activity)mActivity).getWindowManager().getDefaultDisplay();
        // Only off the default display is the width capped to the grid's width. With content 620
        // and grid 500, the window becomes 500 wide and the ratio is 500 / 620 × 0.9 ≈ 0.73. Ten
        // ms later, once the rows are measured, each row's width is set to row 1's measured width
        // times that ratio.
        if (display.getDisplayId() != Display.DEFAULT_DISPLAY) {
            if(contentWidth > displayWidth){
                windowWidth = displayWidth;
                tempRatio = (float)displayWidth / contentWidth * 0.9f;
            }
            final float ratio = tempRatio;

            final LinearLayout.LayoutParams wallLayout1LP = (LinearLayout.LayoutParams)wallLayout1.getLayoutParams();
            final LinearLayout.LayoutParams wallLayout2LP = (LinearLayout.LayoutParams)wallLayout2.getLayoutParams();
            final LinearLayout.LayoutParams wallLayout3LP = (LinearLayout.LayoutParams)wallLayout3.getLayoutParams();
            final LinearLayout.LayoutParams wallLayout4LP = (LinearLayout.LayoutParams)wallLayout4.getLayoutParams();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    int newWidth = (int) (wallLayout1.getMeasuredWidth() * ratio);
                    wallLayout1LP.width = newWidth;
                    wallLayout2LP.width = newWidth;
                    wallLayout3LP.width = newWidth;
                    wallLayout4LP.width = newWidth;
                }
            }, 10);
        }
        
        // On the default display the window keeps the full content width.
        lp.width = windowWidth;
        dialogWindow.setAttributes(lp);
        dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND | WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
    }

    /**
     * Handles both page menu items and action mode items. It returns true when the item is
     * handled; the camera item and unknown ids return false.
     */
    @Override
    protected boolean onItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_sort:
                CreatemSortByDialog();
                break;
            case R.id.action_slideshow:
                showSlideShowSettingDialog();
                break;
            case R.id.action_select:
                mSelectionManager.setAutoLeaveSelectionMode(false);
                mSelectionManager.enterSelectionMode();
                break;
            case R.id.action_group_by:
                mActivity.getEPhotoActionBar().showClusterDialog(this);
                break;
            case R.id.action_camera_albumpage:
                EPhotoUtils.startCameraActivity((Activity) mActivity, -1);
                return false;
            case R.id.action_refresh:
                // A manual refresh uses the same sync bit as the first sync, so the spinner and
                // the refresh item follow it.
                setLoadingBit(BIT_LOADING_SYNC);
                mSyncTask = mMediaSet.requestSync(this);
                break;
            case R.id.action_make_collage:
                // Collage mode is selection mode with the collage flag on; onSingleTapUp and
                // onLongTap enforce its six-item limit.
                mActionModeHandler.setInCollageMode(true);
                mSelectionManager.setAutoLeaveSelectionMode(false);
                mSelectionManager.enterSelectionMode();
                break;
            case R.id.action_display:
                // 0 and -1 mean "use the saved layout and scale".
                CreateDisplayDialog(0, -1);
                break;
            case R.id.action_cancel:
                // Cancelling a pick clears the stored multi-select state and finishes the activity
                // without setting a result here. Outside picker mode only this page closes.
                if(mGetContent) {
                    EPhotoActionBar actionBar = mActivity.getEPhotoActionBar();
                    EPhotoUtils.handleShowPickerItem(actionBar,mGetContent, mActivity.getEPhotoApplication().getTypeBits());
                    if (EPhotoUtils.isMultiSelectMode()) {
                        clearMultiSelectParams();
                    }
                    ((Activity) mActivity).finish();
                } else {
                    mActivity.getStateManager().finishState(this);
                }
                break;
            case R.id.make_collage_option:
                launchCollageActivity();
                break;
            // After select-all, the menu swaps to deselect-all and the done title shows the count,
            // for example "Done(12)". With 0 picked it shows the plain label and is disabled.
            case R.id.action_multi_select_all:
                mSelectionManager.multiSelectAll();
                mRootPane.invalidate();
                if (getMultiSelectMenu() != null) {
                    mPickerSelectAllMenu = getMultiSelectMenu().findItem(
                            R.id.action_multi_select_all);
                    mPickerDeSelectAllMenu = getMultiSelectMenu().findItem(
                            R.id.action_multi_deselect_all);
                    mPickerSelectAllMenu.setVisible(false);
                    mPickerDeSelectAllMenu.setVisible(true);
                }
                if (mPickerDoneMenu != null) {
                    int resultCount = mSelectionManager.getMultiSelectedCount();
                    String done = mActivity.getResources().getString(R.string.done);
                    mPickerDoneMenu.setTitle(done + "(" + resultCount + ")");
                    mPickerDoneMenu.setEnabled(true);
                    if(resultCount ==0){
                        mPickerDoneMenu.setEnabled(false);
                        mPickerDoneMenu.setTitle(done);
                    }
                }
                break;
            case R.id.action_multi_deselect_all:
                mSelectionManager.multiDeselectAll();
                mRootPane.invalidate();
                if (getMultiSelectMenu() != null) {
                    mPickerSelectAllMenu = getMultiSelectMenu().findItem(
                            R.id.action_multi_select_all);
                    mPickerDeSelectAllMenu = getMultiSelectMenu().findItem(
                            R.id.action_multi_deselect_all);
                    mPickerSelectAllMenu.setVisible(true);
                    mPickerDeSelectAllMenu.setVisible(false);
                }
                if (mPickerDoneMenu != null) {
                    int resultCount = mSelectionManager.getMultiSelectedCount();
                    String done = mActivity.getResources().getString(R.string.done);
                    mPickerDoneMenu.setTitle(done + "(" + resultCount + ")");
                    mPickerDoneMenu.setEnabled(true);
                    if(resultCount ==0){
                        mPickerDoneMenu.setEnabled(false);
                        mPickerDoneMenu.setTitle(done);
                    }
                }
                break;
            // Returns every picked item as a content URI string under "multi-select-picker" with
            // RESULT_OK, then clears the stored multi-select state.
            case R.id.action_multi_select_done:
                Activity activity = (Activity)mActivity;
                ArrayList<Path> pickedPaths = mSelectionManager.getSelected(false);
                ArrayList<String> uris = new ArrayList<String>();
                DataManager manager = mActivity.getDataManager();
                for (Path path: pickedPaths) {
                    uris.add(manager.getContentUri(path).toString());
                }
                mSelectionManager.leaveMultiSelectMode();
                Intent localIntent = new Intent();
                localIntent.putStringArrayListExtra("multi-select-picker", uris);
                activity.setResult(Activity.RESULT_OK, localIntent);
                clearMultiSelectParams();
                activity.finish();
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * Applies the results of child pages by request code. Slideshow and photo page results carry
     * an index to centre on and may carry a sort type. A sort type listed in SORT_TYPE sets
     * mSortType on API 17 and above, or selects its spinner row below 17. Photo and multiview
     * results also replay the saved-position transition.
     */
    @Override
    protected void onStateResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_SLIDESHOW: {
                if (data != null) {
                    mFocusIndex = data.getIntExtra("photo-index", 0);
                    // The slideshow returns its sort type under "key_sort_type", the key
                    // startSlidesShow sent it under, not under KEY_SORT_TYPE.
                    if (data.hasExtra("key_sort_type")) {
                        int returnSortType = data.getIntExtra("key_sort_type", MediaSet.SORT_BY_TIME_DESC);
                        for (int i = 0; i < SORT_TYPE.length; i++) {
                            if (returnSortType == SORT_TYPE[i]) {
                                int sdkVerson = Build.VERSION.SDK_INT;
                                if (sdkVerson >= 17) {
                                    mSortType = returnSortType;
                                } else {
                                    mSpinner.setSelection(i);
                                }
                            }
                        }
                    }
                    mAlbumView.setCenterIndex(mFocusIndex);
                }
                break;
            }
            case REQUEST_PHOTO: {
                if (data != null) {
                    mFocusIndex = data.getIntExtra("index-hint", 0);
                    if (data.hasExtra(KEY_SORT_TYPE)) {
                        int returnSortType = data.getIntExtra(KEY_SORT_TYPE, MediaSet.SORT_BY_TIME_DESC);
                        for (int i = 0; i < SORT_TYPE.length; i++) {
                            if (returnSortType == SORT_TYPE[i]) {
                                int sdkVerson = Build.VERSION.SDK_INT;
                                if (sdkVerson >= 17) {
                                    mSortType = returnSortType;
                                } else {
                                    mSpinner.setSelection(i);
                                }
                            }
                        }
                    }

                    mAlbumView.setCenterIndex(mFocusIndex);
                    startTransition();
                }
                break;
            }
            // Also reached on return from the cluster page that doCluster starts with code 3.
            case REQUEST_DO_ANIMATION:
                startTransition(null);
                break;
            case REQUEST_MULTIVIEW: {
                if (data != null) {
                    if (data.hasExtra(KEY_SORT_TYPE)) {
                        int returnSortType = data.getIntExtra(KEY_SORT_TYPE, MediaSet.SORT_BY_TIME_DESC);
                        for (int i = 0; i < SORT_TYPE.length; i++) {
                            if (returnSortType == SORT_TYPE[i]) {
                                mSpinner.setSelection(i);
                            }
                        }
                    }
                    startTransition();
                }
                break;
            }
            // After the editor request code, selection mode ends.
            case REQUEST_EFFECT:
                mSelectionManager.leaveSelectionMode();
                break;
            // A cancelled music pick, with no data, reopens the settings dialog; a picked URI
            // starts the slideshow with it. Either way the result is saved as the last music, so a
            // cancel stores null and clears it.
            case REQUEST_MUSIC_PICKER:{
                String musicString;
                if(data != null){
                    musicString = data.getData().toString();
                }else{
                    musicString = null ;
                }
                if(musicString == null) {
                    showSlideShowSettingDialog();
                } else {
                    startSlidesShow(musicString);
                }
                SharedPreferences sharePrefs = mActivity.getAndroidContext().getSharedPreferences("key_sharepref",Context.MODE_PRIVATE);
                sharePrefs.edit().putString("key_sharepref_last_music",musicString).commit();
            	break;
            }
            default:
                break;
        }
    }

    /**
     * Reacts to SelectionManager mode codes. 1 and 2 enter and leave selection, 3 refreshes the
     * button bar and the supported operations, 200 and 201 enter and leave multi-select picking,
     * and 202 and 203 only redraw.
     */
    @Override
    public void onSelectionModeChange(int mode) {
        switch (mode) {
            case 1: { // enter selection mode
                    mActionModeHandler.startActionMode();
                    mActionModeHandler.setAlbumPageMedisSetPath(mMediaSetPath);
                    // hide the done button while picking collage items
                    if (mActionModeHandler.getIsInCollage()) {
                    // In collage mode the system action mode close button is looked up by its
                    // framework id name and hidden; case 2 shows it again.
                    int doneButtonId = Resources.getSystem().getIdentifier("action_mode_close_button", "id", "android");
                    View doneButton = ((Activity)mActivity).findViewById(doneButtonId);
                    doneButton.setVisibility(View.GONE);
                    }
                    mRootPane.invalidate();
                    // A 100 ms vibration marks the start of selection.
                    mVibrator.vibrate(100);
                }
                break;
            case 2: { // leave selection mode
            	if (!mIsTablet) {
                    mMultipleSelectPageButtonView.setVisibility(GLView.INVISIBLE);
            	}
                mActionModeHandler.setInCollageMode(false);
                int doneButtonId = Resources.getSystem().getIdentifier("action_mode_close_button", "id", "android");
                View doneButton = ((Activity)mActivity).findViewById(doneButtonId);
                if (doneButton != null) {
                    doneButton.setVisibility(View.VISIBLE);
                }
                mActionModeHandler.setAlbumPageMedisSetPath(null);
                mActionModeHandler.finishActionMode();
                mRootPane.invalidate();
                break;
            }
            case 3: {
            	if (!mIsTablet) {
                    updateSelectedItem();
            	}
                mActionModeHandler.updateSupportedOperation();
                mRootPane.invalidate();
                break;
            }
            case 200: { // enter multi select mode
                // Multi-select gets a fresh action mode handler wired to onItemSelected. The done
                // item shows the current count and is disabled at 0.
                mActionModeHandler = new ActionModeHandler(mActivity, mSelectionManager);
                mActionModeHandler.setActionModeListener(new ActionModeHandler.ActionModeListener() {
                    @Override
                    public boolean onActionItemClicked(MenuItem item) {
                        return AlbumPage.this.onItemSelected(item);
                    }
                });
                EPhotoUtils.setMultiSelectMode(true);
                mPickerDoneMenu = getMultiSelectMenu().findItem(R.id.action_multi_select_done);
                int resultCount = mSelectionManager.getMultiSelectedCount();
                String done = mActivity.getResources().getString(R.string.done);
                mPickerDoneMenu.setTitle(done + "(" + resultCount + ")");
                if(resultCount == 0){
                    mPickerDoneMenu.setEnabled(false);
                    mPickerDoneMenu.setTitle(done);
                }
                mRootPane.invalidate();
                break;
            }
            case 201: { // leave multi select mode
                EPhotoUtils.setMultiSelectMode(false);
                mActionModeHandler.finishActionMode();
                mRootPane.invalidate();
                break;
            }
            case 202:
            case 203: {
                mRootPane.invalidate();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Updates the "n selected" title, except in collage mode, and the supported operations for the
     * toggled path, except in multi-select. It then starts a background rescan of the selection
     * for the button bar.
     */
    @Override
    public void onSelectionChange(Path path, boolean selected) {
        int count = mSelectionManager.getSelectedCount();
      
        if (!mActionModeHandler.getIsInCollage()) {
        String format = mActivity.getResources().getQuantityString(
                R.plurals.number_of_items_selected, count);
        mActionModeHandler.setTitle(String.format(format, count));
        }

        if (!EPhotoUtils.isMultiSelectMode()) {
            mActionModeHandler.updateSupportedOperation(path, selected);
        }

        updateSelectedItem();
    }

    /**
     * This can arrive off the UI thread, so all state changes run through runOnUiThread.
     */
    @Override
    public void onSyncDone(final MediaSet mediaSet, final int resultCode) {
        Log.d(TAG, "onSyncDone: " + Utils.maskDebugInfo(mediaSet.getName())
                + " result=" + resultCode);
        ((Activity) mActivity).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only SYNC_RESULT_SUCCESS marks the set as synced, which stops onResume from
                // requesting another sync. SYNC_RESULT_ERROR shows an error toast, but only while
                // the page is active.
                // When inactive, the sync bit is left as it is.
                if (resultCode == MediaSet.SYNC_RESULT_SUCCESS) {
                    mInitialSynced = true;
                }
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

    /**
     * Adapter load start sets the reload bit. Load finish clears it only while the page is active,
     * so a load that ends while paused leaves the bit set until a later clear.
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

    /**
     * Only the first bit of a loading period shows the spinner and schedules hiding the refresh
     * item 1 s later, dropping any pending show. Example: setting 1 and then 2 gives bits 3 with
     * the spinner shown once.
     */
    private void setLoadingBit(int loadTaskBit) {
        if (mLoadingBits == 0) {

            mRefreshHandler.removeMessages(MSG_SHOW_REFRESH);
            mRefreshHandler.sendEmptyMessageDelayed(
                    MSG_HIDE_REFRESH, SPINNER_DISPLAY_DELAY);

            EPhotoUtils.setSpinnerVisibility((Activity) mActivity, true);
        }
        mLoadingBits |= loadTaskBit;
    }

    /**
     * When the last bit clears, the spinner hides, any pending hide is dropped and the refresh
     * item reappears after 2 s. Example: from bits 3, clearing 1 leaves 2 and changes nothing;
     * clearing 2 reaches 0 and hides the spinner. The empty-set check then runs each time loading
     * ends.
     */
    private void clearLoadingBit(int loadTaskBit) {
        mLoadingBits &= ~loadTaskBit;
        if (mLoadingBits == 0) {
            EPhotoUtils.setSpinnerVisibility((Activity) mActivity, false);
            
            mRefreshHandler.removeMessages(MSG_HIDE_REFRESH);
            mRefreshHandler.sendEmptyMessageDelayed(
                    MSG_SHOW_REFRESH, MIN_SPINNER_DISPLAY_TIME);
            
            // an empty album is closed, except friends albums which show a hint
            if (mAlbumDataAdapter.size() == 0) {
                if (FriendsAlbum.class.isInstance(mMediaSet)) {
                    showNoPhotoString(true);
                } else {
                    mActivity.getStateManager().finishState(this);
                }
            } else {
                showNoPhotoString(false);
            }
        }
    }

    /**
     * Feeds DetailsHelper from the adapter. mIndex is the slot whose details are shown, and
     * findIndex updates it on each tap or long tap.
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

        /**
         * Uses the hint if that slot is loaded, else the first loaded slot. It returns -1 when
         * that slot is not loaded either.
         */
        @Override
        public int findIndex(int indexHint) {
            if (mAlbumDataAdapter.isActive(indexHint)) {
                mIndex = indexHint;
            } else {
                mIndex = mAlbumDataAdapter.getActiveStart();
                if (!mAlbumDataAdapter.isActive(mIndex))
                    return -1;
            }
            return mIndex;
        }

        @Override
        public MediaDetails getDetails() {
            // Also moves the highlight to the item whose details are shown.
            MediaObject item = mAlbumDataAdapter.get(mIndex);
            MediaDetails details = null;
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
     * Sequence numbers for updateSelectedItem. Each scan takes the next number, and a posted
     * result is applied only if its number is not below the last applied one, so an older scan
     * that finishes late cannot overwrite a newer result.
     */
    private int mSelectionUpdateSeq = 0;
    private int mSelectionAppliedSeq = 0;

    /**
     * Rescans the selection on a new thread for each change. Effect is offered for at most one
     * item and collage for one to six. Example: 0, 3 and 7 selected items give effect and collage
     * as true and false, false and true, and false and false.
     */
    private void updateSelectedItem() {
        final DataManager dm = mActivity.getDataManager();
        final int seq = ++mSelectionUpdateSeq;
        // Runs off the UI thread and only writes its own fields; the flags, mPaths and the button
        // bar are updated on the UI thread by the post in the finally block. A result older than
        // one already applied is dropped.
        Thread myThread = new Thread() {
            private boolean includeVideo = false;
            private boolean includeBurst = false;
            private boolean isWebAlbum = false;
            private boolean withEffect = true;
            private boolean withCollage = false;
            private ArrayList<Path> paths = null;

            @Override
            public synchronized void run() {
                try {
                    paths = mSelectionManager.getSelected(true);

                    withEffect = paths.size() > 1 ? false : true;
                    withCollage = paths.size() > 6 ? false :(paths.size() > 0 ? true : false) ;

                    // Multi-select picking skips the per-item scan, so its type flags stay false.
                    if (EPhotoUtils.isMultiSelectMode()) return;
                    for (Path path : paths) {
                        // A web-source path ends the scan at once in web mode and clears the video
                        // and burst flags, even if earlier items set one.
                        if (MediaSetUtils.isWebSource(path)) {
                            isWebAlbum = true;
                            includeVideo = false;
                            includeBurst = false;
                            return; 
                        }
                        
                        // Media type 4 sets the video flag and the scan goes on. A type 2 item
                        // whose burst bucket id is not -1 sets the burst flag and ends the scan.
                        int mediaType = dm.getMediaType(path);
                        if (mediaType == 4) {
                            includeVideo = true;
                            continue;
                        } else if (mediaType == 2) {
                            MediaItem mediaItem = (MediaItem) path.getObject();
                            if (mediaItem != null) {
                                if (mediaItem.getBurstBucketId() != -1) {
                                    includeBurst = true;
                                    return;
                                }
                            }
                        }
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                } finally {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Example: scans 4 and 5 both start, and 5 posts first and sets the
                            // applied number to 5. When 4 posts, it returns here without applying
                            // anything.
                            if (seq < mSelectionAppliedSeq) return;
                            mSelectionAppliedSeq = seq;
                            mIncludeVideo = includeVideo;
                            mIncludeBurst = includeBurst;
                            mIsWebAlbum = isWebAlbum;
                            // paths is null only if getSelected threw. Then the old path list and
                            // button flags stay, and only the type flags change.
                            if (paths != null) {
                                mPaths = paths;
                                mWithEffectButton = withEffect;
                                mWithCollageButton = withCollage;
                            }
                            controlMultipleSelectPageButtonViewVisibilty(mPaths.size(), mIsWebAlbum);
                        }
                    });
                }
            }
        };

        myThread.start();
    }
    /**
     * Configures the button bar from the applied flags. Web selections show only download, bursts
     * show only delete, and media type 4 content drops effect and collage; otherwise effect and
     * collage follow the counts. For one item the favorite and tag states come from the stamp
     * manager, for two or more they are fixed, and in stamp albums the album's own kind is fixed
     * at 3.
     */
    private void controlMultipleSelectPageButtonViewVisibilty(int size,boolean isweb) {
        if (isweb) {
            mMultipleSelectPageButtonView.showCollageButton(false);
            mMultipleSelectPageButtonView.showDownloadOnly();
            mMultipleSelectPageButtonView.setLeftMarginOnlyDownload(getLeftMarginWidth());
            if (mIncludeVideo) {
                 mMultipleSelectPageButtonView.setVisibility(View.INVISIBLE);
            }
            // The downloader is built through mRefreshHandler, after this page is stored as the
            // state it is built with.
            if (mWebDownloader == null) {
                mActivityState = this;
                mRefreshHandler.sendEmptyMessage(CREATE_WEBDOWNLOADER);
            }
        } else if (mIncludeBurst) {
            mMultipleSelectPageButtonView.showCollageButton(false);
            mMultipleSelectPageButtonView.showDeleteOnly();
            mMultipleSelectPageButtonView.setLeftMarginOnlyDelete(getLeftMarginWidth());
        } else {
            if (mIncludeVideo) {
                mMultipleSelectPageButtonView.showCollageButton(false);
                mMultipleSelectPageButtonView.showAll(false);
                mMultipleSelectPageButtonView.setLeftMargin(getLeftMarginWidth(), false);
            } else {
                mMultipleSelectPageButtonView.showCollageButton(mWithCollageButton);
                mMultipleSelectPageButtonView.showAll(mWithEffectButton);
                mMultipleSelectPageButtonView.setLeftMargin(getLeftMarginWidth(), mWithEffectButton);
            }
            if (mIsStampAlbum) {
                if(mStampType == 0) {
                    mMultipleSelectPageButtonView.updateFavoriteState(3);
                    if(size >= 2) {
                        mMultipleSelectPageButtonView.updateTagState(1);
                    }else {
                        // For a single item, the stamp manager's state 1 maps to button state 3
                        // and any other state to 1.
                        EPhotoStampManager pesm = mActivity.getEPhotoApplication().getEPhotoStampManager();
                        int state = pesm.getImagesTagState(mPaths);
                        mMultipleSelectPageButtonView.updateTagState((state == 1) ? 3 : 1);
                    }
                }
                else if(mStampType == 1) {
                    mMultipleSelectPageButtonView.updateTagState(3);
                    if(size >= 2) {
                        mMultipleSelectPageButtonView.updateFavoriteState(1);
                    }else {
                        EPhotoStampManager pesm = mActivity.getEPhotoApplication().getEPhotoStampManager();
                        int state = pesm.getImagesFavoriteState(mPaths);
                        mMultipleSelectPageButtonView.updateFavoriteState((state == 1) ? 3 : 1);
                    }
                }
            }else {
                if(size >= 2) {
                    mMultipleSelectPageButtonView.updateFavoriteState(1);
                    mMultipleSelectPageButtonView.updateTagState(1);
                }else {
                    EPhotoStampManager pesm = mActivity.getEPhotoApplication().getEPhotoStampManager();
                    int state = pesm.getImagesTagState(mPaths);
                    mMultipleSelectPageButtonView.updateTagState((state == 1) ? 3 : 1);

                    state = pesm.getImagesFavoriteState(mPaths);
                    mMultipleSelectPageButtonView.updateFavoriteState((state == 1) ? 3 : 1);
                }
            }

        }

        // Shown only with a selection and outside collage mode. It is never hidden here except for
        // the multi-select and MTP cases below.
        if(size > 0 && !mActionModeHandler.getIsInCollage()) {
            mMultipleSelectPageButtonView.show();
        }
        if (EPhotoUtils.isMultiSelectMode()) {
            mMultipleSelectPageButtonView.setVisibility (View.INVISIBLE);
            // avoidLoop is true only inside updateMultiSelectMenuStatus, and while it is set the
            // select-all check is skipped.
            if (!avoidLoop) {
                checkMultiSelected();
            }
        }
        if (mMediaSet instanceof MtpDevice) {
            mMultipleSelectPageButtonView.setVisibility(View.INVISIBLE);
        }
        mMultipleSelectPageButtonView.invalidate();
    }

    /**
     * Titles the action bar with the set's new name, without the count suffix that updateCountText
     * adds.
     */
    @Override
    public void onNameChanged() {

        EPhotoActionBar actionBar = mActivity.getEPhotoActionBar();
        if (actionBar != null) {
            actionBar.setTitle(mMediaSet.getName());
        }
    }

    /**
     * Root GL view. It lays out the background, the grid and the button bar, renders its children
     * under a perspective matrix, and draws the stamp animation after them.
     */
    private final GLView mRootPane = new GLView() {
        private final float mMatrix[] = new float[16];

        @Override
        protected void onLayout(
                boolean changed, int left, int top, int right, int bottom) {
            mStaticBackground.layout(0, 0, right - left, bottom - top);

            // The grid starts below the action bar. A reported height of 0 falls back to the
            // action_bar_height dimension.
            int slotViewTop = EPhotoActionBar.getHeight((Activity) mActivity);
            if (slotViewTop == 0) {
                slotViewTop = mActivity.getResources().getDimensionPixelSize(R.dimen.action_bar_height);
            }

            int slotViewBottom = bottom - top;
            int slotViewRight = right - left;

            if (mShowDetails) {
                mDetailsHelper.layout(left, slotViewTop, right, bottom);
            } else {
                mAlbumView.setSelectionDrawer(mGridDrawer);
            }

            mAlbumView.layout(0, slotViewTop, slotViewRight, slotViewBottom);
            // Eye point at the pane centre, mUserDistance pixels in front of the screen, which is
            // 0.3 m converted in onCreate.
            EPhotoUtils.setViewPointMatrix(mMatrix, (right - left) / 2,
                    (bottom - top) / 2, -mUserDistance);

            // Repository positions are offset by the grid's top so saved slot positions line up
            // with the pane.
            PositionRepository.getInstance(mActivity)
                    .setOffset(0, slotViewTop);

            if (!mIsTablet) {
                if (mMultipleSelectPageButtonView != null) {
                    // The bar is measured at full width and BUTTON_HEIGHT and then laid flush with
                    // the pane's bottom. Each layout reapplies the bar variant chosen by the last
                    // scan.
                    mMultipleSelectPageButtonView.measure(View.MeasureSpec.makeMeasureSpec(right - left, View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec(MultipleSelectPageButtonView.BUTTON_HEIGHT, View.MeasureSpec.EXACTLY));
                    int measuredHeight = mMultipleSelectPageButtonView.getMeasuredHeight();
                    mMultipleSelectPageButtonView.layout(0, bottom - top - measuredHeight, right - left, bottom - top);

                    if (mIsWebAlbum) {
                        mMultipleSelectPageButtonView.showDownloadOnly();
                        mMultipleSelectPageButtonView.setLeftMarginOnlyDownload(getLeftMarginWidth());
                        if (mIncludeVideo) {
                            mMultipleSelectPageButtonView.setVisibility(View.INVISIBLE);
                        }
                    } else if (mIncludeBurst) {
                        mMultipleSelectPageButtonView.showCollageButton(false);
                        mMultipleSelectPageButtonView.setLeftMarginOnlyDelete(getLeftMarginWidth());
                    } else if (mIncludeVideo) {
                        mMultipleSelectPageButtonView.showCollageButton(false);
                        mMultipleSelectPageButtonView.showAll(false);
                        mMultipleSelectPageButtonView.setLeftMargin(getLeftMarginWidth(), false);
                    } else {
                        mMultipleSelectPageButtonView.showCollageButton(mWithCollageButton);
                        mMultipleSelectPageButtonView.setLeftMargin(getLeftMarginWidth(), mWithEffectButton);
                    }

                }
            }
        }

        @Override
        protected void render(GLCanvas canvas) {
            // The matrix applies only to children rendered between save and restore; the stamp
            // animation is drawn after restore, outside it.
            canvas.save(4);
            canvas.multiplyMatrix(mMatrix, 0);
            super.render(canvas);
            canvas.restore();
            // draw the stamp animation on top while it runs
            if (!mIsTablet) {
                if (mAnimStatus != 2) {
                    long currentTime;
                    currentTime = System.currentTimeMillis();
                    // drawAnimation returns the next status, and invalidating on every frame keeps
                    // rendering going until it returns 2.
                    mAnimStatus = mStampAnim.drawAnimation(canvas, currentTime, mAnimStatus);
                    invalidate();
                }
            }
        }
    };

    // left margin that centers the bottom button bar
    private static int getLeftMarginWidth() {
            // Example: a 1080-pixel screen and a TOTAL_BUTTON_WIDTH of 600 give (1080 − 600) / 2 =
            // 240. Integer division rounds down, and a screen narrower than the bar gives a
            // negative margin.
            return (EPhotoUtils.getScreenWidth() - MultipleSelectPageButtonView.TOTAL_BUTTON_WIDTH ) /2;
    }
    
    /**
     * Hands the bar the list object held in mPaths at this moment and the stamp-album flag. The
     * bar is added after the grid and starts invisible.
     */
    private void initMultipleSelectPageButtonView() {
        mMultipleSelectPageButtonView = new MultipleSelectPageButtonView(mActivity, new MultipleSelectPageCallback(), 150, mPaths, mIsStampAlbum);
        mMultipleSelectPageButtonView.setVisibility(GLView.INVISIBLE); //keep invisible until selection is done.
        mRootPane.addComponent(mMultipleSelectPageButtonView);
        mRootPane.requestLayout();
    }
    
    /**
     * Button bar actions. Each acts on mPaths from the latest applied scan.
     */
    private class MultipleSelectPageCallback implements MultipleSelectPageButtonView.MultipleSelectPageInterface {
        /**
         * Returns the button state before the click, or 1 when nothing is selected. Clicks stay
         * disabled until the worker thread finishes. The stamp animation starts at once; 500 ms
         * later a progress dialog appears while a thread writes the favorites, and 500 ms after
         * that the UI thread refreshes the grid marks and leaves selection mode.
         */
        @Override
        public int _onFavoriteClick() {
            int Old_State = 1;
            if(mPaths.size() == 0)
                return Old_State;
            mMultipleSelectPageButtonView.disableClick();
            EPhotoStampManager psm = mActivity.getEPhotoApplication().getEPhotoStampManager();
            final int favorite_state = psm.getImagesFavoriteState(mPaths);
            final int favorite_button_state = mMultipleSelectPageButtonView.getFavoriteState();
            Old_State = favorite_button_state;
            mAnimStatus = 0;
            mStampAnim.setStamp(1, Old_State);
            mRootPane.invalidate();
            Log.d(TAG, "onFavoriteClick");
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    final ProgressDialog progressDialog = ProgressDialog.show(
                            (Context) mActivity,
                            mActivity.getResources().getString(
                                    R.string.dialog_please_wait),
                            mActivity.getResources().getString(
                                    R.string.dialog_processing));
                    final Handler handler = new Handler();
                    final Runnable callback = new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                            mAlbumView.updateAllFavoriteTag();
                            mRootPane.invalidate();
                            mSelectionManager.setSourceMediaSet(mMediaSet);
                            mSelectionManager.leaveSelectionMode();
                            if(favorite_state != 1) {
                                EPhotoUtils.checkIfShowTutorial((Context) mActivity, "PREF_TUTORIAL_FAVORITE");
                            }
                        }
                    };
                    Thread thread = new Thread() {
                        @Override
                        public void run() {
                            try {
                                EPhotoStampManager psm = mActivity.getEPhotoApplication().getEPhotoStampManager();
                                // The write is skipped only when two or more items are selected,
                                // their stored state is 1 and the button is not in state 1.
                                if (mPaths.size() < 2 || favorite_state != 1 || favorite_button_state == 1) {
                                    psm.setFavoriteWithMultiImages(mPaths);
                                }
                                mMultipleSelectPageButtonView.enableClick();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            handler.postDelayed(callback, 500);
                        }
                    };
                    thread.start();
                }
            }, 500);

            // In the favorite stamp album, selection mode ends at once, before the delayed write
            // runs.
            if(mIsStampAlbum && mStampType == 0) {
                mSelectionManager.leaveSelectionMode();
            }
            return Old_State;
        }

        /**
         * queryDB must run first, because it builds the lists and the mAdapter that initTagDialog
         * installs.
         */
        @Override
        public void _onTagClick() {
            queryDB();
            initTagDialog();
            setTagDialogLocation();
            mTagDialog.show();
        }

        /**
         * Asks for confirmation, then deletes on a worker thread behind a progress dialog, updates
         * stamps and pinned folders, and leaves selection mode through refreshUIHandler. The
         * message uses the burst text when the last scan found a burst item.
         */
        @Override
        public void _onDeleteClick() {
            String dialogMessage = "";
            if (mIncludeBurst) {
                dialogMessage = mActivity.getResources().getString(R.string.delete_include_burst);
            } else {    
                dialogMessage = mActivity.getResources().getString(R.string.delete_items);
            }
            if (mPaths.size() == 0)
                return;
            AlertDialog.Builder deleteDialog = new AlertDialog.Builder(
                    (Context) mActivity, AsusThemeUtility.AlertDialogTheme);
            deleteDialog.setTitle(R.string.delete);
            deleteDialog.setMessage(dialogMessage);
            deleteDialog.setPositiveButton(
                    R.string.tag_delete_dialog_delet_btn,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mDeleteProgressDialog = ProgressDialog.show(
                                    mActivity.getAndroidContext(),
                                    mActivity.getResources().getString(
                                            R.string.dialog_please_wait),
                                    mActivity.getResources().getString(
                                            R.string.dialog_processing));
                            Thread thread = new Thread() {
                                @Override
                                public void run() {
                                    try {
                                        for (Path path : mPaths) {
                                            LocalMediaItem lMI = (LocalMediaItem)path.getObject();
                                            // burst items are removed together with their whole folder
                                            if (lMI.getBurstBucketId() != -1) {
                                                // For a burst item, every MediaStore image with its
                                                // bucket id is deleted, then the files-table row for
                                                // its directory, then the directory itself if it
                                                // still exists. The directory is the file path cut
                                                // at its last "/".
                                                int bucketId = ((LocalMediaItem)path.getObject()).bucketId;
                                                String fileDir = lMI.filePath.substring(0, lMI.filePath.lastIndexOf("/"));
                                                Uri itemUri = android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                                                mActivity.getContentResolver().delete(itemUri, "bucket_id = ?", new String[] { String.valueOf(bucketId) });
                                                Uri dirUri = MediaStore.Files.getContentUri("external");
                                                mActivity.getContentResolver().delete(dirUri, "_data = ?", new String[] { String.valueOf(fileDir) });
                                                File dir = new File(fileDir);
                                                if (dir.exists()) {
                                                    dir.delete();
                                                }
                                            } else {
                                                mActivity.getDataManager().delete(path);
                                            }
                                        }
                                        // Stamp records are removed for all paths after the media
                                        // deletes.
                                        mActivity.getEPhotoApplication()
                                                .getEPhotoStampManager()
                                                .deleteMultiImages(mPaths);
                                        // A merged local album may have its pinned folder removed;
                                        // other sets resync pinned folders with the provider.
                                        if(LocalMergeAlbum.class.isInstance(mMediaSet)) {
                                            mActivity.getEPhotoApplication().getEPhotoStampManager()
                                                    .deletePinFolderIfNeed(mMediaSetPath);
                                        }else {
                                            mActivity.getEPhotoApplication().getEPhotoStampManager()
                                                    .pinFolderSyncWithProvider();
                                        }

                                        // Posted to the handler made in onCreate, so leaving
                                        // selection mode runs on that thread's looper.
                                        refreshUIHandler.sendEmptyMessage(0);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    } finally {
                                        // The progress dialog closes whether or not a delete
                                        // threw.
                                        mDeleteProgressDialog.dismiss();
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

        /**
         * For web selections this is the download button. Otherwise it opens the photo editor for
         * exactly one selected item, passing rotation, source path, favorite and tag, and a failed
         * start shows a toast.
         */
        @Override
        public void _onEffectClick() {
            if (mIsWebAlbum) {
                if(mWebDownloader.checkNetworkSettings()){
                    mWebDownloader.setSelectedPhotos(mPaths);
                    mWebDownloader.showDialog();
                }
            } else {
                if(mPaths != null && mPaths.size() == 1) {
                    MediaItem current = (MediaItem)mPaths.get(0).getObject();
                    if(current != null) {
                        Uri contentUri = current.getContentUri();
                        String type = current.getMimeType();
                        int rotation = current.getRotation();
                        MediaDetails detail = current.getDetails();
                        // pass favorite and tag info to the editor
                        boolean favorite = false;
                        String tag = null;
                        if(FROMALBUM) {
                            if(mStampType == 0) {
                                favorite = true;
                            }else if(mStampType == 1) {
                                if(mMediaSetPath != null) {
                                    // A tag album path such as /stamp/tag/beach splits into stamp,
                                    // tag and beach, so the tag is beach. Any other shape leaves
                                    // the tag null.
                                    String[] split = mMediaSetPath.split();
                                    if(split != null && split.length ==3 && split[0].equals("stamp") && split[1].equals("tag")) {
                                        tag = split[2];
                                    }
                                }
                            }
                        }
                        String path = null;
                        if(detail != null) {
                            // When present, detail key 200 is passed as the source path.
                            if(detail.getDetail(200) != null) {
                                path = detail.getDetail(200).toString();
                            }
                        }
                        final Activity activity = (Activity)mActivity;
                        try {
                            activity.startActivityForResult(new Intent(Intent.ACTION_EDIT)
                            .setClassName(activity,"com.teltario.ephoto.photoeditor.PhotoEditor")
                            .putExtra("rotation", rotation)
                            .putExtra("sourcepath", path)
                            .putExtra("favorite", favorite)
                            .putExtra("tag", tag)
                            .setDataAndType(contentUri, type)
                            .setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION), REQUEST_EFFECT);
                            activity.overridePendingTransition(R.anim.photopage_fade_in, R.anim.photopage_fade_out);
                        }
                        catch (Throwable t) {
                            Log.w(TAG, "failed to start edit activity: ", t);
                            Toast.makeText(activity, activity.getString(R.string.activity_not_found), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        }
        
        @Override
        public void _onCollageClick() {
            launchCollageActivity();
        }
    }
    
    /**
     * Keeps the multi-select menu in step with the picks. The done title shows the count, and
     * deselect-all replaces select-all only when every item of this set is picked. Picks outside
     * this set are not counted. Example: with 10 items and 10 picked, deselect-all shows; with 9
     * picked, select-all shows.
     */
    private void checkMultiSelected(){
        MediaSet MS = mSelectionManager.getSourceMediaSet();
        // Loads every item of the source set to build the set of its paths.
        ArrayList<MediaItem> list = MS.getMediaItem(0, MS.getMediaItemCount());
        HashSet <Path> mClickedSet = new HashSet <Path>();

        int mSetCount = 0;
        for(int i= 0;i<MS.getMediaItemCount();i++) {
            mClickedSet.add(list.get(i).getPath());
        }

        ArrayList<Path> alreadyChoose = mSelectionManager.getSelected(false);
        if(alreadyChoose != null && alreadyChoose.size() > 0) {
            for(Path path : alreadyChoose) {
                if(mClickedSet.contains(path)) {
                    mSetCount++;
                }
            }
        }
        if(mSelectionManager.isInMultiSelectMode()) {
            // update done hint text
            if (mPickerDoneMenu != null) {
                int resultCount = mSelectionManager.getMultiSelectedCount();
                String done = mActivity.getResources().getString(R.string.done);
                mPickerDoneMenu.setTitle(done + "(" + resultCount + ")");
                mPickerDoneMenu.setEnabled(true);
                if(resultCount ==0){
                    mPickerDoneMenu.setEnabled(false);
                    mPickerDoneMenu.setTitle(done);
                }
            }
            if(mSetCount == MS.getMediaItemCount())
            {
                mPickerSelectAllMenu = getMultiSelectMenu().findItem(R.id.action_multi_select_all);
                mPickerDeSelectAllMenu = getMultiSelectMenu().findItem(R.id.action_multi_deselect_all);
                mPickerSelectAllMenu.setVisible(false);
                mPickerDeSelectAllMenu.setVisible(true);
            } else {
                mPickerSelectAllMenu = getMultiSelectMenu().findItem(R.id.action_multi_select_all);
                mPickerDeSelectAllMenu = getMultiSelectMenu().findItem(R.id.action_multi_deselect_all);
                mPickerSelectAllMenu.setVisible(true);
                mPickerDeSelectAllMenu.setVisible(false);
            }
        }
    }
    
    /**
     * Appends the set's item count to the title. Face albums use mFaceName, which stays empty
     * until onCreateActionBar or faceReconigtion fills it.
     */
    public void updateCountText() {
        EPhotoActionBar actionBar = mActivity.getEPhotoActionBar();
        if(FaceAlbum.class.isInstance(mMediaSet))
        {
            actionBar.setTitle(mFaceName + " ("+ mMediaSet.getMediaItemCount() +")");
        } else {
            actionBar.setTitle(mMediaSet.getName() + " ("+ mMediaSet.getMediaItemCount() +")");
        }
    }
    
    /**
     * Only friends albums show this text, from clearLoadingBit when loading leaves them empty.
     */
    private void showNoPhotoString(boolean isShow) {
        if(isShow) {
            mNoPhotoString.setText(mActivity.getAndroidContext().getResources().getString(R.string.friends_album_no_photos));
            mNoPhotoString.setVisibility(View.VISIBLE);
        } else{
            mNoPhotoString.setVisibility(View.GONE);
        }
    }
    
    /**
     * Case-insensitive order for the tag list, used by notifyTagsDataChanged.
     */
    private class IgnoreCaseComparator implements Comparator<String> {
        @Override
        public int compare(String arg0, String arg1) {
            return arg0.compareToIgnoreCase(arg1);
        }
    }
    
    /**
     * The tag management fragment is created on first use with the full tag list and then kept for
     * all later calls.
     */
    private boolean CanTagBeAddAll() {
        if (mManageTagDialog == null)
            mManageTagDialog = TagDialogFragment.newInstance(mActivity, this, mTagsAllList);
        return mManageTagDialog.CanTagBeAddAll(mPaths.size());
    }

    private boolean CanTagBeAddPhoto() {
        if (mManageTagDialog == null)
            mManageTagDialog = TagDialogFragment.newInstance(mActivity, this, mTagsAllList);
        // Checks against the selection size and the current mMaxTagNum.
        return mManageTagDialog.CanTagBeAddPhoto(mPaths.size(), mMaxTagNum);
    }

    private void showManageTagDialog() {

        if (mManageTagDialog == null)
            mManageTagDialog = TagDialogFragment.newInstance(mActivity, this, mTagsAllList);
        mManageTagDialog.showManageTagDialog();
    }

    /**
     * Called when a new tag is created. The tag joins the full list in case-insensitive order, is
     * checked for the selected images and raises mMaxTagNum by one; the database write waits until
     * the tag dialog is dismissed.
     */
    @Override
    public void notifyTagsDataChanged(String name) {
        mTagsAllList.add(name);
        Collections.sort(mTagsAllList, icc);
        mTagsPhotoList.add(name);
        mMaxTagNum++;
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Lists mTagsAllList and checks each tag found in mTagsPhotoList. It reads the page fields,
     * not its constructor arguments, so it shows whatever lists queryDB assigned last. Each row is
     * inflated anew, without reusing convertView.
     */
    private class TagListAdapter extends BaseAdapter {
        private Context mAdapterContext = null;

        public TagListAdapter(Context context, List<String> all, List<String> photo) {
            mAdapterContext = context;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater)mAdapterContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.asus_tag_list_item, parent, false);

            CheckedTextView tagItem = (CheckedTextView)view.findViewById(R.id.tag_item);
            String tagName = mTagsAllList.get(position); 
            tagItem.setText(tagName);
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

    /**
     * On dismiss, compares the working lists with the backups from queryDB. If either differs, the
     * changes are written 500 ms later behind a progress dialog. New tags are added only if the
     * full list's size changed; tags checked since the query are added to every selected image and
     * unchecked ones removed. Example: backup [a, b] and now [b, c] add c and remove a.
     */
    private DialogInterface.OnDismissListener mTagDismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface arg0) {
            if (!mTagsAllList.equals(mTagsAllList_BK) || !mTagsPhotoList.equals(mTagsPhotoList_BK)) {            
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        final ProgressDialog progressDialog = ProgressDialog.show((Context)mActivity,
                            mActivity.getResources().getString(R.string.dialog_please_wait),
                            mActivity.getResources().getString(R.string.dialog_processing));
                        final Handler handler = new Handler();
                        final Runnable callback = new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                                mAlbumView.updateAllFavoriteTag();
                                mRootPane.invalidate();
                                mSelectionManager.setSourceMediaSet(mMediaSet);
                                mSelectionManager.leaveSelectionMode();
                                EPhotoUtils.checkIfShowTutorial((Context) mActivity, "PREF_TUTORIAL_WALL");
                            }
                        };
                        Thread thread = new Thread() {
                            @Override
                            public void run() {
                                        try {
                                            if(mTagsAllList.size() != mTagsAllList_BK.size()){ 
                                                for(String tag : mTagsAllList){
                                                    if(!mTagsAllList_BK.contains(tag)){
                                                        mEPhotoStampManager.addNewTag(tag);
                                                        EPhotoUtils.setAlreadyInTagedPref((Context) mActivity);
                                                    }
                                                }
                                            }
                                            for (String tag : mTagsPhotoList) {
                                                if (!mTagsPhotoList_BK.contains(tag)) {
                                                    mEPhotoStampManager.addTagToMultiImages(mPaths, tag);
                                                    EPhotoUtils.setAlreadyInTagedPref((Context)mActivity);
                                                }
                                            }
                                            for (String tag : mTagsPhotoList_BK) {
                                                if (!mTagsPhotoList.contains(tag)) {
                                                    mEPhotoStampManager.deleteTagFromMultiImages(mPaths, tag);
                                                    EPhotoUtils.setAlreadyInTagedPref((Context)mActivity);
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
     * Resets the tag dialog for the current selection. setContentView replaces the previous list,
     * so the header is added only once. The title wording depends on whether more than one item is
     * selected.
     */
    private void initTagDialog() {
        mTagDialog.setContentView(R.layout.asus_tag_list_main);
        TextView mTitle = (TextView)mTagDialog.findViewById(R.id.tag_main_title);

        if (mPaths.size() > 1) {
            mTitle.setText(mActivity.getResources().getString(R.string.tags_multi_info_txt));
        } else {
            mTitle.setText(mActivity.getResources().getString(R.string.tags_single_info_txt));
        }
        ListView tagList = (ListView) mTagDialog.findViewById(R.id.tag_list);
        LayoutInflater inflater = (LayoutInflater)mActivity.getAndroidContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup ad = (ViewGroup)inflater.inflate(R.layout.asus_tag_add_tag_item, tagList, false);
        TextView Title = (TextView)ad.findViewById(R.id.tag_add_text);
        Title.setText(mActivity.getResources().getString(R.string.tag_add_dialog_title));
        ImageView view1 =(ImageView) ad.findViewById(R.id.tag_add_btn);
        tagList.addHeaderView(ad);
        tagList.setAdapter(mAdapter);
        tagList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parentView, View childView, int position, long id) {
                // position 0 is the "add tag" header
                if (position == 0) {
                    // The add-tag header opens the new-tag dialog only if both checks pass.
                    boolean rc = CanTagBeAddPhoto();
                    if (rc && CanTagBeAddAll())
                        showManageTagDialog();
                } else {
                    // Positions are shifted by one because of the header.
                    String tagName = (String)mAdapter.getItem(position - 1);
                    // Unchecking always succeeds and lowers mMaxTagNum; checking must first pass
                    // CanTagBeAddPhoto.
                    if (mTagsPhotoList.contains(tagName)) {
                        mTagsPhotoList.remove(tagName);
                        mMaxTagNum--;
                    } else {
                        boolean rc = CanTagBeAddPhoto(); 
                        if (rc) {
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
     * Sizes the tag dialog from dimensions, turns off dimming and offsets it from the screen
     * centre relative to the tag button. Example: on a 1080×1920 screen, with tag rect centre x
     * 700, bottom 1700, height 600 and margin 20, offsetX = 540 − 700 = −160, so lp.x = 160, and
     * lp.y = 960 − (1700 + 300 + 20) = −1060.
     */
    private void setTagDialogLocation(){
        int tagWidth = mActivity.getResources().getDimensionPixelSize(R.dimen.tag_list_width);
        int tagHeight = mActivity.getResources().getDimensionPixelSize(R.dimen.tag_list_height);
        mTagDialog.getWindow().setLayout(tagWidth, tagHeight);
        mTagDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        WindowManager wm = (WindowManager) mActivity.getAndroidContext().getSystemService(Context.WINDOW_SERVICE);
        Display d = wm.getDefaultDisplay();
        Point size = new Point();
        d.getSize(size);
        Rect rect = mMultipleSelectPageButtonView.getTagRect();
        int centerX = size.x/2;
        int offsetX = centerX - rect.centerX();
        int tagMarginBottom = mActivity.getResources().getDimensionPixelSize(R.dimen.tag_list_margin_bottom);
        int centerY = size.y/2;
        int offsetY = centerY - (rect.bottom+tagHeight/2+tagMarginBottom);
        WindowManager.LayoutParams lp = mTagDialog.getWindow().getAttributes();
        lp.x = -offsetX;
        lp.y = offsetY;
        mTagDialog.getWindow().setAttributes(lp);}

    /**
     * Reads each tag list twice, so the backups are separate lists that the dialog's edits do not
     * touch. It then finds the highest tag count among the selected images and the path that has
     * it.
     */
    private void queryDB() {
        mTagsAllList = (ArrayList<String>)mEPhotoStampManager.getAllTagsName();
        mTagsPhotoList = (ArrayList<String>)mEPhotoStampManager.getTagNameListByMultiImages(mPaths);
        mTagsAllList_BK = (ArrayList<String>)mEPhotoStampManager.getAllTagsName();
        mTagsPhotoList_BK = (ArrayList<String>)mEPhotoStampManager.getTagNameListByMultiImages(mPaths);
        mMaxTagNum = 0;
        HashMap<Path, Integer> hashMap = mEPhotoStampManager.getTagCountOfImages(mPaths);
        // The loop needs the map to hold an entry for each of the first hashMap.size() paths in
        // mPaths, since it looks them up by index.
        for (int i = 0; i < hashMap.size(); i++) {
            int count = hashMap.get(mPaths.get(i)).intValue();
            if (count > mMaxTagNum) {
                mMaxTagNum = count;
                mMaxTagPhotoPath = mPaths.get(i);
            }
        }
        mAdapter = new TagListAdapter(mActivity.getAndroidContext(), mTagsAllList, mTagsPhotoList);
    }

    /**
     * Leaves selection mode, then passes the selected items' ids as a long[] under
     * "CollageIdLongArray". mPaths is read on the UI thread right after, so it still holds the
     * last scan's paths.
     */
    private void launchCollageActivity(){
        mSelectionManager.leaveSelectionMode();
        List<Long> imageIdList = StampUtils.getIdListFromPathList(mPaths);
        long[] longIdArray = new long[imageIdList.size()];
        for(int i = 0; i < imageIdList.size(); i++) {
            longIdArray[i] = imageIdList.get(i);
        }

        Intent intent = new Intent();
        intent.setClass(mActivity.getAndroidContext(), CollageActivity.class);
        intent.putExtra("CollageIdLongArray", longIdArray);
        mActivity.getAndroidContext().startActivity(intent);
    }
    
    /**
     * Builds pathString as a multi-view path of photos recommended for the contact from the set's
     * first item; for example, paths a and b give /multi-view/{a,b}. It looks up the contact's
     * display name into mFaceName and shows the suggestion dialog only when at least one photo is
     * recommended.
     */
    private void faceReconigtion(int contact_id) {
        boolean hasRecommendPhoto =false;
        ArrayList<MediaItem> list = new ArrayList<MediaItem>();
        MediaItem mMediaItem = mMediaSet.getMediaItem(0, 1).get(0);
        if(mMediaItem != null){
            ArrayList<Path> paths = FaceUtils.getRecommendPhotoMediaSetPath(
                   ((EPhotoApp) ((Activity) mActivity).getApplication()),
                    mMediaItem.getPath(), contact_id);
            pathString="/multi-view/{";
            for(int i=0;i<paths.size();i++){
                pathString=pathString+paths.get(i).toString();
                if(i!=paths.size()-1){
                    pathString=pathString+",";
                }else{
                    pathString=pathString+"}";
                }
                hasRecommendPhoto =true;
            }
            ContentResolver cr=mActivity.getContentResolver();
            // The int contact id is concatenated into the selection string.
            Cursor cursor = cr.query(ContactsContract.Contacts.CONTENT_URI,
                    null, ContactsContract.Contacts._ID + " = " + contact_id, null,
                    null);
            if(cursor != null && cursor.getCount()>0){
                cursor.moveToFirst();
                int nameFieldColumnIndex = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                mFaceName=cursor.getString(nameFieldColumnIndex);
            }
            Utils.closeSilently(cursor);
            if(hasRecommendPhoto){
                setFaceSelectRequestDialog();
            }
        }
    }

    /**
     * Does the same as the OK button of setFaceSelectRequestDialog.
     */
    @Override
    public void _onDialogClick() {
        Bundle mdata = new Bundle();
        mdata.putInt("contact-id", (int) mMediaSet.getContactId());
        mdata.putString("face-displayname", mFaceName);
        mdata.putString(KEY_MEDIA_PATH, pathString);
        mActivity.getStateManager()
                .startStateForResult(FaceSelectPage.class, REQUEST_PHOTO, mdata);
    }
    
    @Override
    public void _onCancelDialogClick() {

    }

    /**
     * Shows the given views as pages. Each page object is its view, which isViewFromObject
     * compares by identity. It uses the View-container overloads of the callbacks.
     */
    private class SlideShowSettingDialogPagerAdapter extends PagerAdapter{  
        private List<View> mViewList;  
          
        public SlideShowSettingDialogPagerAdapter(List<View> mViewList){  
            this.mViewList = mViewList;  
        }  
      
        @Override  
        public int getCount() {  
            return  mViewList.size();
        }  
      
        @Override  
        public boolean isViewFromObject(View arg0, Object arg1) {  
            return  (arg0 == arg1);
        }  
          
        @Override  
        public Object instantiateItem(View container, int position) {  
            ((ViewPager)container).addView(mViewList.get(position), 0);
            return  mViewList.get(position);
        }  
        
        @Override  
        public void destroyItem(View container, int position, Object object) {  
             ((ViewPager)container).removeView(mViewList.get(position));
        }  
      
    }
    
    /**
     * Two-tab dialog for transition type and music. mTabChangeListener and mOnPageChangeListener
     * keep the tabs and the pager in step. Start acts on the checked music row: 0 opens an audio
     * picker, 1 uses the last saved track or none, and 2 clears the saved track.
     */
    private void showSlideShowSettingDialog(){
        LayoutInflater inflater = LayoutInflater.from(mActivity.getAndroidContext());
        View v = inflater.inflate(R.layout.asus_slide_show_setting_dialog, null);


        String transString = mActivity.getResources().getString(R.string.slideshow_transition);
        String musicString = mActivity.getResources().getString(R.string.slideshow_option_music);
        mTabHost = (TabHost) v.findViewById(android.R.id.tabhost);
        mTabHost.setup();
        mTabHost.addTab(mTabHost.newTabSpec("Transition").setIndicator(transString).setContent(mTabContentFactory));
        mTabHost.addTab(mTabHost.newTabSpec("Music").setIndicator(musicString).setContent(mTabContentFactory));
        mTabHost.setOnTabChangedListener(mTabChangeListener);
        mViewPager = (ViewPager) v.findViewById(R.id.main_pager);
        
        ArrayList<View> viewList = new ArrayList<View>();
        ArrayList<String> musicList = new ArrayList<String>();
        musicList.add(mActivity.getResources().getString(R.string.choose_from_my_music));
        final SharedPreferences sharePrefs = mActivity.getAndroidContext().getSharedPreferences("key_sharepref",Context.MODE_PRIVATE);
        String fileName = null;
        final String lastTimeMusic = sharePrefs.getString("key_sharepref_last_music", null);
        if(lastTimeMusic != null){
            fileName = getFileNameFromUri(Uri.parse(lastTimeMusic));
        }
        // The saved track's name becomes the middle row, and a blank name shows the unknown-file
        // text. Without a saved track the list has only the pick and none rows, so row 1 is none,
        // and case 1 below starts without music because lastTimeMusic is null.
        if(fileName != null){
            String trimmedName = fileName.trim();
            if(trimmedName.isEmpty()){
                musicList.add(mContext.getResources().getString(R.string.unknown_file));
            }else{
                musicList.add(fileName);
            }
            mHasSharePrefMusic = true;
        }else{
            mHasSharePrefMusic = false;
        }
        musicList.add(mActivity.getResources().getString(R.string.none));

        final SortByDialogListAdapter musicAdapter = new SortByDialogListAdapter(mActivity.getAndroidContext(),
                R.layout.asus_sortby_listview, android.R.id.text1, musicList);
        // Row 1 is preselected: the saved track when there is one, otherwise none.
        musicAdapter.setSelectPosition(1);
        ListView musicListView = new ListView(mActivity.getAndroidContext());
        musicListView.setItemChecked(0, true);
        musicListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        musicListView.setAdapter(musicAdapter);

        ArrayList<String> typeList = new ArrayList<String>();
        typeList.add(mActivity.getResources().getString(R.string.slideshow_pan_and_zoom_text));
        typeList.add(mActivity.getResources().getString(R.string.slideshow_default_text));
        typeList.add(mActivity.getResources().getString(R.string.slideshow_landscape_text));
        typeList.add(mActivity.getResources().getString(R.string.slideshow_cube_text));
        typeList.add(mActivity.getResources().getString(R.string.slideshow_drop_text));
        typeList.add(mActivity.getResources().getString(R.string.slideshow_fountain_text));    
        typeList.add(mActivity.getResources().getString(R.string.slideshow_double_text));

        mSlideshowTypeAdapter = new SortByDialogListAdapter(mActivity.getAndroidContext(),
                R.layout.asus_sortby_listview, android.R.id.text1, typeList);
        // recover the last slideshow type
        int lastTimeType = sharePrefs.getInt("key_sharepref_last_type", 0);
        // Restores an index into the seven entries above; startSlidesShow saves the index in use.
        mSlideshowTypeAdapter.setSelectPosition(lastTimeType);

        ListView typeListView = new ListView(mActivity.getAndroidContext());
        typeListView.setItemChecked(0, true);
        typeListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        typeListView.setAdapter(mSlideshowTypeAdapter);



        viewList.add(typeListView);
        viewList.add(musicListView);
        mViewPager.setAdapter(new SlideShowSettingDialogPagerAdapter(viewList));
        mViewPager.setCurrentItem(0);
        mViewPager.setOnPageChangeListener(mOnPageChangeListener);
         AlertDialog.Builder builder = new AlertDialog.Builder((Activity) mActivity.getAndroidContext(), AsusThemeUtility.AlertDialogTheme);

        builder.setView(v);
        builder.setPositiveButton(R.string.slideshow_start, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {

                int pos = musicAdapter.getTempPosition();
                switch (pos) {
                    case 0:
                        // REQUEST_MUSIC_PICKER is the code whose result onStateResult turns into a
                        // slideshow or a reopened dialog.
                        Intent i = new Intent(Intent.ACTION_GET_CONTENT); 
                        i.setType("audio/*"); 
                        Intent c = Intent.createChooser(i, "Select soundfile"); 
                        ((Activity) mActivity).startActivityForResult(c, REQUEST_MUSIC_PICKER);
                    break;
                        
                    case 1:
                    if(lastTimeMusic==null){
                        startSlidesShow(null);
                    }else{
                        startSlidesShow(lastTimeMusic);
                    }
                    break;
                    
                    case 2:
                    SharedPreferences sp = mActivity.getAndroidContext().getSharedPreferences("key_sharepref",Context.MODE_PRIVATE);
                    // None clears the saved track before starting.
                    sp.edit().putString("key_sharepref_last_music", null).commit();
                    startSlidesShow(null);
                    break;
                    
                    default:
                        break;
                }
            }
        });
        
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.create().show();
    } 

    /**
     * A file URI gives its last path segment. A content URI gives the audio TITLE of the first
     * row, or null when the query returns no rows. Any other scheme gives null.
     */
    private String getFileNameFromUri(Uri uri){
        String scheme = uri.getScheme(); 
        String fileName = null;
        if(scheme.equals("file")){
            fileName = uri.getLastPathSegment();
        }else if(scheme.equals("content")){
            String[] proj = { MediaStore.Audio.Media.TITLE };
            Cursor cursor = mActivity.getContentResolver().query(uri,proj, 
                    null,null,null);
            if(cursor != null && cursor.getCount() != 0 ){
                int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE);
                cursor.moveToFirst();
                fileName = cursor.getString(columnIndex); 
            }
            Utils.closeSilently(cursor);
        }
        return fileName;
    }
    /**
     * Starts the slideshow page with the chosen type (1 if the settings dialog never ran), this
     * set, the music string or null, repeat on and the grid's committed sort type. It then warns
     * when a saved track was offered but no longer resolves to a name.
     */
    private void startSlidesShow(String musicString){
        Bundle data = new Bundle();
        int slideShowType;
        if(mSlideshowTypeAdapter !=null){
             slideShowType = mSlideshowTypeAdapter.getTempPosition();
        }else{
            slideShowType = 1;
        }
        SharedPreferences sharePrefs = mActivity.getAndroidContext().getSharedPreferences("key_sharepref", Context.MODE_PRIVATE);
        sharePrefs.edit().putInt("key_sharepref_last_type", slideShowType).commit();
        data.putInt("slide-show-type", slideShowType);
        data.putString("media-set-path", mMediaSetPath.toString());
        data.putString("key_music_string",musicString);
        data.putBoolean("repeat", true);
        data.putInt("key_sort_type", SORT_TYPE[mSortByDialogAdapter.getPosition()]);
        mActivity.getStateManager().startStateForResult(
                SlideshowPage.class, REQUEST_SLIDESHOW, data);

        if(mHasSharePrefMusic && musicString !=null && getFileNameFromUri(Uri.parse(musicString))==null ){
            Toast.makeText(mActivity.getAndroidContext(),mActivity.getResources()
                    .getString(R.string.no_music_be_found),Toast.LENGTH_LONG).show();                       
        }
    }
    
    private TabHost.TabContentFactory mTabContentFactory = new TabHost.TabContentFactory() {
        @Override
        public View createTabContent(String tag) {
            return new TextView(mActivity.getAndroidContext());
        }
    };
    
    /**
     * Tab ids "Transition" and "Music" map to pages 0 and 1.
     */
    private TabHost.OnTabChangeListener mTabChangeListener = new TabHost.OnTabChangeListener() {
        @Override
        public void onTabChanged(String tabId) { 
            if("Transition".equals(tabId)){
                mViewPager.setCurrentItem(0);
            } else if ("Music".equals(tabId)) {
                mViewPager.setCurrentItem(1);
            }
        } 
    };
        
    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {

        }
        @Override
        public void onPageScrolled(int position, float positionOffset,
                int positionOffsetPixels) {

        }
        // A page swipe selects the matching tab.
        @Override
        public void onPageSelected(int position) {
            mTabHost.setCurrentTab(position);

        }
    };

    /**
     * On OK, the checked row's sort type goes to the adapter, the selection manager and the open
     * photo page; the row is committed and then saved per source. Cancel resets the temporary row
     * to the committed one. Example: row 2 sorts by name and stores position 2 and SORT_BY_NAME.
     */
    private void CreatemSortByDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder((Context) mActivity, AsusThemeUtility.AlertDialogTheme);
        
        builder.setTitle(R.string.sort_by);
        ListView sortByListView = new ListView((Context) mActivity);
        sortByListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        sortByListView.setAdapter(mSortByDialogAdapter);
        builder.setView(sortByListView);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                int pos = mSortByDialogAdapter.getTempPosition();
                sortBy(SORT_TYPE[pos]);
                mSelectionManager.setSortType(SORT_TYPE[pos]);
                mActivity.getStateManager().changeFocuseSortTypeInPhotoPage(SORT_TYPE[pos]);
                mSortByDialogAdapter.setSelectPosition(pos);
                
                // save sort type
                SharedPreferences sp;
                
                if (mMediaSet instanceof AsusAlbum) {
                    sp = mActivity.getAndroidContext().getSharedPreferences(
                            KEY_ASUS_SORT_RECORD, Context.MODE_PRIVATE);
                } else if (mMediaSet instanceof FacebookAlbum) {
                    sp = mActivity.getAndroidContext().getSharedPreferences(
                            KEY_FACEBOOK_SORT_RECORD, Context.MODE_PRIVATE);
                } else if (mMediaSet instanceof PicasaAlbum) {
                    sp = mActivity.getAndroidContext().getSharedPreferences(
                            KEY_PICASA_SORT_RECORD, Context.MODE_PRIVATE);
                } else if (mMediaSet instanceof DropBoxAlbum) {
                    sp = mActivity.getAndroidContext().getSharedPreferences(
                            KEY_DROPBOX_SORT_RECORD, Context.MODE_PRIVATE);
                } else if (mMediaSet instanceof SkyDriveAlbum) {
                    sp = mActivity.getAndroidContext().getSharedPreferences(
                            KEY_SKYDRIVE_SORT_RECORD, Context.MODE_PRIVATE);
                } else if (mMediaSet instanceof FriendsAlbum) {
                    sp = mActivity.getAndroidContext().getSharedPreferences(
                            KEY_FRIEND_SORT_RECORD, Context.MODE_PRIVATE);
                } else {
                	// A local album opened from a single photo is sorted but its order is not
                	// saved.
                	if(mFromViewOnePhoto)
                		return;
                    sp = mActivity.getAndroidContext().getSharedPreferences(
                            KEY_LOCAL_SORT_RECORD, Context.MODE_PRIVATE);
                }
                // The position and the type are written in two separate commits.
                sp.edit().putInt(KEY_RECORD_SORTPOS, pos).commit();
                sp.edit().putInt(KEY_RECORD_SORTTYPE, SORT_TYPE[pos]).commit();
            }
        });

        builder.setNegativeButton(android.R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                            int which) {
                        mSortByDialogAdapter
                                .setSelectPosition(mSortByDialogAdapter
                                        .getPosition());
                    }
                });
        builder.show();
    }

    /**
     * Leaves selection mode after a delete finishes and sets the selection source again.
     */
    private class RefreshUIHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            onSelectionModeChange(2);
            mSelectionManager.setSourceMediaSet(mMediaSet);
        }
    }

    /**
     * Multi-select picker menu items. updateMultiSelectMenuStatus finds them, and they are
     * refreshed as the picks change.
     */
    private MenuItem mPickerDoneMenu;
    private MenuItem mPickerSelectAllMenu;
    private MenuItem mPickerDeSelectAllMenu;
    private Menu mMultiSelectMenu;
    /**
     * Static, so it is shared by all pages.
     */
    public static boolean avoidLoop = false;
    public Menu getMultiSelectMenu() {
        return mMultiSelectMenu;
    }

    /**
     * Clears the pick state kept in the application and in EPhotoUtils.
     */
    private void clearMultiSelectParams() {
        mActivity.getEPhotoApplication().setMultiSelectUris(null);
        mActivity.getEPhotoApplication().setMultiSelectCount(0);
        EPhotoUtils.setMultiSelectFileID(null);
        EPhotoUtils.setMultiSelectMode(false);
    }
    
    /**
     * Inflates the multi-select items, enters multi-select, restores the picks stored in the
     * application and sets select-all or deselect-all and the done count. avoidLoop is held true
     * while the picks are restored.
     */
    private void updateMultiSelectMenuStatus(MenuInflater inflater, EPhotoActionBar actionBar,
            Menu menu) {
        
        inflater.inflate(R.menu.pickup_multi, menu);
        
        mMultiSelectMenu = menu;
        actionBar.setTitle("");
        mPickerDoneMenu = getMultiSelectMenu().findItem(
                R.id.action_multi_select_done);
        mPickerSelectAllMenu = getMultiSelectMenu().findItem(
                R.id.action_multi_select_all);
        mPickerDeSelectAllMenu = getMultiSelectMenu().findItem(
                R.id.action_multi_deselect_all);
        
        mSelectionManager.setAutoLeaveSelectionMode(false);
        mSelectionManager.enterMultiSelectMode();
        MediaSet MS = mSelectionManager.getSourceMediaSet();
        ArrayList<MediaItem> list = MS.getMediaItem(0,
                MS.getMediaItemCount());
        HashSet<Path> mClickedSet = new HashSet<Path>();
        
        int mSetCount = 0;
        for (int i = 0; i < MS.getMediaItemCount(); i++) {
            mClickedSet.add(list.get(i).getPath());
        }
        
        ArrayList<Path> alreadyChoose = mActivity.getEPhotoApplication()
                .getMultiSelectUris();
        // suppress checkMultiSelected while restoring the previous selection
        avoidLoop = true;
        if (alreadyChoose != null && alreadyChoose.size() > 0) {
            for (Path path : alreadyChoose) {
                mSelectionManager.toggleForMultiSelect(path, false);
                if (mClickedSet.contains(path)) {
                    mSetCount++;
                }
            }
        }
        // Deselect-all shows only when every item of this set was restored as picked.
        if (mSetCount == MS.getMediaItemCount()) {
            mPickerSelectAllMenu = getMultiSelectMenu().findItem(
                    R.id.action_multi_select_all);
            mPickerDeSelectAllMenu = getMultiSelectMenu().findItem(
                    R.id.action_multi_deselect_all);
            mPickerSelectAllMenu.setVisible(false);
            mPickerDeSelectAllMenu.setVisible(true);
        } else {
            mPickerSelectAllMenu = getMultiSelectMenu().findItem(
                    R.id.action_multi_select_all);
            mPickerDeSelectAllMenu = getMultiSelectMenu().findItem(
                    R.id.action_multi_deselect_all);
            mPickerSelectAllMenu.setVisible(true);
            mPickerDeSelectAllMenu.setVisible(false);
        }
        
        if (mPickerDoneMenu != null) {
            int resultCount = mSelectionManager.getMultiSelectedCount();
            String done = mActivity.getResources().getString(R.string.done);
            mPickerDoneMenu.setTitle(done + "(" + resultCount + ")");
            mPickerDoneMenu.setEnabled(true);
            if (resultCount == 0) {
                mPickerDoneMenu.setEnabled(false);
                mPickerDoneMenu.setTitle(done);
            }
        }
        avoidLoop = false;
    }
    
    /**
     * Stores the current picks in the application, the pick count of each album keyed by album
     * path suffix, and a cached path-to-album map. Example: 3 picks with 2 from this album store 2
     * under this album's suffix.
     */
    private void updateMultiSelectUrisInfo() {
        ArrayList<Path> uris = mSelectionManager.getSelected(false);
        int count = 0;
            mActivity.getEPhotoApplication().setMultiSelectCount(mSelectionManager.getMultiSelectedCount());
            HashMap<String, Integer> testHashMap = null;
            if (EPhotoUtils.getMultiSelectFileID() == null) {
                testHashMap = new HashMap<String, Integer>();
            } else {
                testHashMap = EPhotoUtils.getMultiSelectFileID();
            }
            
            HashMap<Path, Path> pathAlbumIDHashMap = null;
            if (EPhotoUtils.getMultiSelectFileID() == null) {
                pathAlbumIDHashMap = new HashMap<Path, Path>();
            } else {
                pathAlbumIDHashMap = EPhotoUtils.getMultiSelectAlbumID();
            }
            
            for (int i = 0; i < uris.size(); i++) {
                // Each item's album is looked up once through getDefaultSetOf and then cached in
                // the map.
                if (pathAlbumIDHashMap.get(uris.get(i)) == null) {
                    pathAlbumIDHashMap.put(uris.get(i), mActivity.getDataManager().getDefaultSetOf(uris.get(i)));
                }
                
                Path mediaSet = pathAlbumIDHashMap.get(uris.get(i));
                if (mediaSet.getSuffix().toString().equals(mMediaSet.getPath().getSuffix().toString())) {
                    // The first match with no entry yet sets the count to 1, and each further
                    // match adds one. The final put after the loop overwrites this album's entry
                    // with the count, which is 0 when none of the picks belong here.
                    if (testHashMap.get(mediaSet.getSuffix().toString()) == null) {
                        testHashMap.put(mediaSet.getSuffix().toString(), 1);
                        count = 1;
                    } else {
                        count++;
                    }
            }
        }
        testHashMap.put(mMediaSet.getPath().getSuffix().toString(), count);
        mActivity.getEPhotoApplication().setMultiSelectUris(uris);
        EPhotoUtils.setMultiSelectFileID(testHashMap);
        EPhotoUtils.setMultiSelectAlbumID(pathAlbumIDHashMap);
        
	}
}
