/*
 * Runs the app's home screen as one state of the activity's state manager. It fills six tiles
 * (camera, video, mine, cloud, friends or favorites, tags), two quick-door panels, the recent and
 * most-viewed gallery panes and a pinned strip, all inside the scroll view the activity supplies.
 * onCreate binds the views and data, onResume refreshes them, and relayout recomputes every tile's
 * size and position from device type, orientation, status bar and whether a pane is open. Network
 * work waits for the app's connect callback, and login results reach the UI through mHandler. Tile
 * clicks hide the page and start another state with a media-path bundle; onResume shows the page
 * again.
 */
package com.teltario.ephoto.app;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.teltario.ephoto.R;
import com.teltario.ephoto.cloud.CloudUtils;
import com.teltario.ephoto.cloud.LogFunction;
import com.teltario.ephoto.cloud.WebServiceStub;
import com.teltario.ephoto.cloud.WebServiceStub.ConnectServiceCallback;
import com.teltario.ephoto.cloud.WebServiceStub.LoginListenerForRecent;
import com.teltario.ephoto.cloud.facebook.FacebookLogFunction;
import com.teltario.ephoto.cloud.picasa.PicasaLocalFunction;
import com.teltario.ephoto.data.MediaDetails;
import com.teltario.ephoto.data.MediaItem;
import com.teltario.ephoto.data.MediaObject;
import com.teltario.ephoto.data.MediaSet;
import com.teltario.ephoto.data.Path;
import com.teltario.ephoto.data.StampAlbum;
import com.teltario.ephoto.face.FaceUtils;
import com.teltario.ephoto.flip.FlipActivity;
import com.teltario.ephoto.main.CameraSlotItem;
import com.teltario.ephoto.main.CloudQuickDoor;
import com.teltario.ephoto.main.CloudSlotItem;
import com.teltario.ephoto.main.FavoriteSlotItem;
import com.teltario.ephoto.main.FriendSlotItem;
import com.teltario.ephoto.main.FriendSlotView;
import com.teltario.ephoto.main.GalleryAdapter;
import com.teltario.ephoto.main.GalleryAdapter.ModelListener;
import com.teltario.ephoto.main.GalleryLayout;
import com.teltario.ephoto.main.LocalQuickDoor;
import com.teltario.ephoto.main.MainPageLoadingLintener;
import com.teltario.ephoto.main.MainSlotItem;
import com.teltario.ephoto.main.MainSlotView;
import com.teltario.ephoto.main.MineSlotItem;
import com.teltario.ephoto.main.PinFolderData;
import com.teltario.ephoto.main.PinFriendData;
import com.teltario.ephoto.main.PinLayout;
import com.teltario.ephoto.main.PinnedAdapter;
import com.teltario.ephoto.main.TagSlotItem;
import com.teltario.ephoto.common.Typefaces;
import com.teltario.ephoto.main.VideoSlotItem;
import com.teltario.ephoto.provider.EPhotoStampManager;
import com.teltario.ephoto.util.AsusThemeUtility;
import com.teltario.ephoto.util.EPhotoUtils;
import com.teltario.ephoto.util.Log;
import com.teltario.ephoto.viewpagersettings.ViewPagerSettingActivity;
import com.teltario.gallerynet.app.INetWorkService;
import com.teltario.pen.PenLibrary;

import java.util.List;

public class MainPage extends ActivityState implements CloudQuickDoor.Listener, LocalQuickDoor.Listener {
    /**
     * Used in two ways. It is the preference key that onResume resets to false in the FILENAME
     * preferences, and it is the bundle flag the video tile sets to true when it opens
     * AlbumSetPage.
     */
    public static final String KEY_VIDEO_PAGE = "video-page";
    /**
     * Name of the private SharedPreferences file that holds the KEY_VIDEO_PAGE flag.
     */
    private static final String FILENAME = "video-page-settings";

    /**
     * The value only has to be distinct among mHandler's what codes. Sharing 0 with
     * REQUEST_FRIENDS_LOGIN causes no clash, because one is a Message.what and the other an
     * activity request code.
     */
    private static final int MSG_FRIENDS_CHECK_LOGIN_FINISH = 0;
    /**
     * Request code for the friends login activities, matched in onStateResult. Settings uses 69
     * and the camera uses 70, so this code must stay distinct from both.
     */
    private static final int REQUEST_FRIENDS_LOGIN = 0;

    /**
     * Last known Facebook login state. It is static, so every MainPage shares it and it outlives
     * this page. checkFaceBookLogin and the recent-photo login listener write it, and reloadPinned
     * reads it to decide whether pinned friends are kept.
     */
    public static boolean sIsFBLogin = false;

    /**
     * Data models behind the tiles, each bound to a slot view in onCreate. On CN SKU or CTA
     * builds, mFavoriteItem takes mFriendItem's place in the friend slot.
     */
    MainSlotItem mCameraItem;
    MainSlotItem mVideoItem;
    MainSlotItem mMineItem;
    MainSlotItem mCloudItem;
    MainSlotItem mFriendItem;
    MainSlotItem mFavoriteItem;
    MainSlotItem mTagItem;

    /**
     * Tile views found in initialViews. mFriendSlot shows either the friends item or the favorites
     * item.
     */
    MainSlotView mCameraSlot;
    MainSlotView mVideoSlot;
    MainSlotView mMineSlot;
    MainSlotView mCloudSlot;
    FriendSlotView mFriendSlot;
    MainSlotView mTagSlot;
    ImageView mMainButton;
    /**
     * Root scroll view, owned by the activity. Its visibility also acts as a flag: clicks that
     * open another state set it INVISIBLE, onResume sets it VISIBLE, and onConfigurationChanged
     * only lays out again while it is VISIBLE.
     */
    ScrollView mMainPage;
    CloudQuickDoor mCloudQuickdoor;
    LocalQuickDoor mLocalQuickdoor;
    private final String TAG = "MainPage";
    private EPhotoApp mEPhotoApp;
    /**
     * The gallery adapters come from the activity and outlive this page; see initRecentMostData.
     */
    private GalleryAdapter mRecentGalleryAdapter;
    private GalleryAdapter mMostGalleryAdapter;
    private GalleryLayout mRecentGalleryLayout;
    private GalleryLayout mMostGalleryLayout;
    private PinLayout mPinnedLayout;
    private PinnedAdapter mPinnedAdapter;
    /**
     * Pinned folder and friend lists from the stamp manager, replaced on each loadPinnedData call.
     * They stay null until the first load, which onCreateActionBar checks for.
     */
    List<PinFolderData> mPinnedFolders;
    List<PinFriendData> mPinnedFriends;
    /**
     * Set when the unpin page is started, so the next onResume rebuilds the pinned strip without
     * the removed entries.
     */
    private boolean mNeedReloadPin = false;

    /**
     * Becomes true once mReceiver is registered in onCreate. onDestroy unregisters only when it is
     * set, because unregistering a receiver that was never registered throws
     * IllegalArgumentException.
     */
    private boolean mIsRegisterd = false;

    private ActionBar mActionBar;
    private LinearLayout mNeedLoginLayout;
    private TextView mNoPhotoString;
    /**
     * Editor for the FILENAME preferences, opened again on each onResume.
     */
    private SharedPreferences.Editor editor;
    /**
     * Orientation seen at the last layout pass. onConfigurationChanged updates it only while the
     * page is visible, so a rotation that happens under another state leaves it stale, and
     * onResume then sees the mismatch.
     */
    private int mconfig;

    /**
     * Rebuilds the pinned strip when either filtered action arrives: the friends-recent-photo
     * finish broadcast or a pin folder deletion.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "[KAI] onReceive : action = " + intent.getAction());
            reloadPinned();
        }
    };

    /**
     * Bound to the looper of the thread that creates the page. Connect callbacks hand their login
     * result to it as a Message, and it starts the activities.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_FRIENDS_CHECK_LOGIN_FINISH:
                // msg.obj holds a boxed Boolean. toString followed by parseBoolean turns
                // Boolean.TRUE into true and Boolean.FALSE into false.
                boolean isLogin = Boolean.parseBoolean(msg.obj.toString());
                // When logged in, the friends screen opens directly if Facebook is syncable;
                // otherwise the login screen opens with action type 1. When not logged in, the
                // login screen opens with action type 0. Both login launches report back under
                // REQUEST_FRIENDS_LOGIN.
                if (isLogin) {
                    boolean isSync = LogFunction.isSyncable(
                            CloudUtils.STR_FACEBOOK,
                            mActivity.getAndroidContext());
                    if (isSync) {
                        ((Activity) mActivity).startActivity(new Intent()
                                .setClassName((Activity) mActivity,
                                        "com.teltario.ephoto.friends.FriendsActivity"));
                    } else {
                        ((Activity) mActivity).startActivityForResult(new Intent()
                                .setClassName((Activity) mActivity,
                                        "com.teltario.ephoto.friends.FriendsLoginActivity")
                                .putExtra("key_extra_accounttype", 0)
                                .putExtra("key_extra_actiontype", 1),
                                REQUEST_FRIENDS_LOGIN);
                    }
                } else {
                    ((Activity) mActivity).startActivityForResult(new Intent()
                            .setClassName((Activity) mActivity,
                                    "com.teltario.ephoto.friends.FriendsLoginActivity")
                            .putExtra("key_extra_accounttype", 0)
                            .putExtra("key_extra_actiontype", 0),
                            REQUEST_FRIENDS_LOGIN);
                }
                break;
            default:
                break;
            }
        }
    };

    @Override
    protected void onConfigurationChanged(Configuration config) {
        // Only a visible page is laid out again: relayout places the tiles for the new orientation
        // and relayGallery rebuilds the pane views. While the page is hidden nothing runs, and
        // mconfig keeps the old orientation so onResume can catch up.
        if(mMainPage.getVisibility()==View.VISIBLE){
        	relayout();
        	relayGallery();
        	mconfig = mActivity.getResources().getConfiguration().orientation;
        	super.onConfigurationChanged(config);
        }
    }

    /**
     * Rebuilds each pane that is enabled and has items. It cancels the adapter's tasks, recycles
     * and drops the old views, then attaches the adapter again so the views are recreated at the
     * current size. An empty or disabled pane is left as it is, and each pane is handled on its
     * own.
     */
    private void relayGallery() {
		if(mMostGalleryAdapter.getCount() > 0 && mEPhotoApp.isShowMostViewed()){
			mMostGalleryAdapter.cleartask();
			mMostGalleryLayout.recycle();
			mMostGalleryLayout.removeAllViews();
			mMostGalleryLayout.setAdapter(mMostGalleryAdapter);
		}
		
		if(mRecentGalleryAdapter.getCount() > 0 && mEPhotoApp.isShowRecent()){
			mRecentGalleryAdapter.cleartask();
			mRecentGalleryLayout.recycle();
			mRecentGalleryLayout.removeAllViews();
			mRecentGalleryLayout.setAdapter(mRecentGalleryAdapter);
		}
		
		
	}

	@Override
    public void onCreate(Bundle data, Bundle restoreState) {
    	// Adapters come first, so their model listeners exist before anything changes. Views come
    	// next, because every later step uses them; slot items can only be attached after
    	// initialViews has found the slot views.
    	initRecentMostData();

        initialViews();

        // Registers a connect callback only; the login check itself runs later, in onConnected.
        checkFaceBookLogin();

        mActionBar = ((Activity) mActivity).getActionBar();

        // Set after initialViews, which reads the application through mActivity directly rather
        // than through this field.
        mEPhotoApp = mActivity.getEPhotoApplication();

        EPhotoActionBar actionBar = mActivity.getEPhotoActionBar();

        actionBar.hideClusterMenu();

        // Each item gets its own UpdateSlotListener, so the item's updates invalidate the matching
        // tile.
        mCameraItem = new CameraSlotItem(mActivity);
        mCameraItem.setUpdateLintener(new UpdateSlotListener());
        mMineItem = new MineSlotItem(mActivity);
        mMineItem.setUpdateLintener(new UpdateSlotListener());
        mVideoItem = new VideoSlotItem(mActivity);
        mVideoItem.setUpdateLintener(new UpdateSlotListener());
        mTagItem = new TagSlotItem(mActivity);
        mTagItem.setUpdateLintener(new UpdateSlotListener());
        mCloudItem = new CloudSlotItem(mActivity);
        mCloudItem.setUpdateLintener(new UpdateSlotListener());
        mFriendItem = new FriendSlotItem(mActivity);
        mFriendItem.setUpdateLintener(new UpdateSlotListener());

        // Camera, video, tag and friend tiles use the camera-slot dimensions, and mine and cloud
        // use the mine-slot ones. relayout later replaces these boxes with open or closed heights.
        mCameraSlot.setSlotItem(mCameraItem,
                getDimeVal(R.dimen.main_camera_slot_width),
                getDimeVal(R.dimen.main_camera_slot_height));
        mCameraSlot.setOnClickListener(cameraButtonListener);

        mVideoSlot.setSlotItem(mVideoItem, getDimeVal(R.dimen.main_camera_slot_width),
                getDimeVal(R.dimen.main_camera_slot_height));
        mVideoSlot.setOnClickListener(videoButtonListener);

        mTagSlot.setSlotItem(mTagItem, getDimeVal(R.dimen.main_camera_slot_width),
                getDimeVal(R.dimen.main_camera_slot_height));
        mTagSlot.setOnClickListener(tagButtonListener);

        mMineSlot.setSlotItem(mMineItem, getDimeVal(R.dimen.main_mine_slot_width),
                getDimeVal(R.dimen.main_mine_slot_height));
        mMineSlot.setOnClickListener(mineButtonListener);

        mCloudSlot.setSlotItem(mCloudItem, getDimeVal(R.dimen.main_mine_slot_width),
                getDimeVal(R.dimen.main_mine_slot_height));
        mCloudSlot.setOnClickListener(cloudButtonListener);

        // On CN SKU or CTA builds, the friend slot hosts the favorites item, and its click opens
        // favorites instead of the Facebook friends flow.
        if (CloudUtils.isCNSku() || CloudUtils.isCTA()) {
            mFavoriteItem = new FavoriteSlotItem(mActivity);
            mFavoriteItem.setUpdateLintener(new UpdateSlotListener());
            mFriendSlot.setSlotItem(mFavoriteItem, getDimeVal(R.dimen.main_camera_slot_width),
                    getDimeVal(R.dimen.main_camera_slot_height));
            mFriendSlot.setOnClickListener(favoriteButtonListener);
        } else {
            mFriendSlot.setSlotItem(mFriendItem, getDimeVal(R.dimen.main_camera_slot_width),
                    getDimeVal(R.dimen.main_camera_slot_height));
            mFriendSlot.setOnClickListener(friendButtonListener);
        }
		
        // Baseline orientation for the change check in onResume.
        mconfig = mActivity.getResources().getConfiguration().orientation;
        
        // The receiver stays registered until onDestroy, so these broadcasts can rebuild the
        // pinned strip while other states cover this page.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.teltario.AMAX.SNS.action.GET_FRIENDS_RECENT_PHOTO_FINISH");
        filter.addAction("ephoto.intent.action.DELETE_PIN_FOLDER");
        mActivity.getAndroidContext().registerReceiver(mReceiver, filter);
        mIsRegisterd = true;

        // Pinned friends' photos are refreshed only when a network is active; see
        // updatePinnedFriendPhoto.
        checkNetworkSettings();
    }

    /**
     * Both adapters live on the activity and are reused by later pages. If either one is missing,
     * a single call creates both and they are fetched again. In both branches this page attaches
     * new RecentModelListener and MostModelListener instances, so adapter content changes drive
     * this page's panes.
     */
    private void initRecentMostData() {
    	mRecentGalleryAdapter = mActivity.getRecent();
    	mMostGalleryAdapter = mActivity.getMost();
    	if(mRecentGalleryAdapter ==null || mMostGalleryAdapter == null){
    		mActivity.CreateRecentMostData();
    		mRecentGalleryAdapter = mActivity.getRecent();
    		mMostGalleryAdapter = mActivity.getMost();
    		mRecentGalleryAdapter.setModelListener(new RecentModelListener());
    		mMostGalleryAdapter.setModelListener(new MostModelListener());
    	}else{
    		mRecentGalleryAdapter.setModelListener(new RecentModelListener());
    		mMostGalleryAdapter.setModelListener(new MostModelListener());
    	}
	}

	/**
	 * Finds every view under the activity's main scroll view and wires the click listeners.
	 * Quick-door buttons for features the device lacks are hidden. This must run before any slot,
	 * layout or quick-door field is used.
	 */
	private void initialViews() {
        mMainPage = mActivity.getMainPage();
        if (mMainPage != null) {
			try {
				// A failure here is only logged, so a failing pen library call does not stop page
				// setup. The same call is repeated in onResume.
				PenLibrary.setStylusIcon(mMainPage, 10000);
	        } catch (Exception e) {
	        	Log.d(TAG, "catch exception");
	        } 
		}
        mCameraSlot = (MainSlotView) mMainPage.findViewById(R.id.asus_main_slot_camera);
        mVideoSlot = (MainSlotView) mMainPage.findViewById(R.id.asus_main_slot_video);
        mMineSlot = (MainSlotView) mMainPage.findViewById(R.id.asus_main_slot_mine);
        mCloudSlot = (MainSlotView) mMainPage.findViewById(R.id.asus_main_slot_cloud);
        mFriendSlot = (FriendSlotView) mMainPage.findViewById(R.id.asus_main_slot_friend);
        mTagSlot = (MainSlotView) mMainPage.findViewById(R.id.asus_main_slot_tag);

        mRecentGalleryLayout = (GalleryLayout) mMainPage.findViewById(R.id.asus_main_recent_galleryLayout);
        mMostGalleryLayout = (GalleryLayout) mMainPage.findViewById(R.id.asus_main_most_galleryLayout);
        mPinnedLayout = (PinLayout) mMainPage.findViewById(R.id.asus_main_pinned);
        // Visible for first display; later states hide the page and onResume shows it again.
        mMainPage.setVisibility(View.VISIBLE);

        mLocalQuickdoor = (LocalQuickDoor) mMainPage.findViewById(R.id.asus_main_quickdoor_local);
        // Both quick doors report openings back to this page, which then closes the other one.
        mLocalQuickdoor.setListener(this);

        mLocalQuickdoor.findViewById(R.id.main_quickdoor_local_button_photo)
                .setOnClickListener(localQuickdoorListener);
        // Location and face depend on device support: map support for location, and the face
        // library file for face. An unsupported button has its holder hidden and gets no click
        // listener.
        if (EPhotoUtils.isSupportMap()) {
            mLocalQuickdoor.findViewById(R.id.main_quickdoor_local_button_location)
                    .setOnClickListener(localQuickdoorListener);
        } else {
            mLocalQuickdoor.findViewById(R.id.main_quickdoor_local_button_location_holder)
                    .setVisibility(View.GONE);
        }
        mLocalQuickdoor.findViewById(R.id.main_quickdoor_local_button_time)
                .setOnClickListener(localQuickdoorListener);
        if (FaceUtils.IsSoFileExist()) {
            mLocalQuickdoor.findViewById(R.id.main_quickdoor_local_button_face_holder)
                    .setVisibility(View.VISIBLE);
            mLocalQuickdoor.findViewById(R.id.main_quickdoor_local_button_face)
                    .setOnClickListener(localQuickdoorListener);
        } else {
            mLocalQuickdoor.findViewById(R.id.main_quickdoor_local_button_face_holder)
                    .setVisibility(View.GONE);
        }

        // Both pane titles use the bundled Roboto font with a black shadow of radius 8, offset one
        // pixel right and one pixel down.
        TextView recentText = (TextView) mMainPage.findViewById(R.id.asus_main_recent_text);
        recentText.setTypeface(Typefaces
                .get(mActivity.getAndroidContext(), "fonts/Roboto.ttf"));
        recentText.setShadowLayer(8.0f, 1.0f, 1.0f, mActivity.getResources().getColor(
                R.color.black));
        TextView mostText = (TextView) mMainPage.findViewById(R.id.asus_main_most_text);
        mostText.setTypeface(Typefaces
                .get(mActivity.getAndroidContext(), "fonts/Roboto.ttf"));
        mostText.setShadowLayer(8.0f, 1.0f, 1.0f, mActivity.getResources().getColor(
                R.color.black));

        // All five cloud buttons share cloudQuickdoorButtonListener, which tells them apart by
        // view id.
        mCloudQuickdoor = (CloudQuickDoor) mMainPage.findViewById(R.id.asus_main_quickdoor_cloud);
        mCloudQuickdoor.setListener(this);

        mCloudQuickdoor.findViewById(R.id.main_quickdoor_cloud_button_facebook)
                .setOnClickListener(cloudQuickdoorButtonListener);
        mCloudQuickdoor.findViewById(R.id.main_quickdoor_cloud_button_asus_webstorage)
                .setOnClickListener(cloudQuickdoorButtonListener);
        mCloudQuickdoor.findViewById(R.id.main_quickdoor_cloud_button_dropbox)
                .setOnClickListener(cloudQuickdoorButtonListener);
        mCloudQuickdoor.findViewById(R.id.main_quickdoor_cloud_button_google)
                .setOnClickListener(cloudQuickdoorButtonListener);
        mCloudQuickdoor.findViewById(R.id.main_quickdoor_cloud_button_skydrive)
                .setOnClickListener(cloudQuickdoorButtonListener);
        // CN SKU or CTA builds hide the Facebook and Google buttons. The Dropbox button is then
        // anchored right of the web-storage button, at icon size with the icon margin on its left,
        // so it sits directly after that button.
        if (CloudUtils.isCNSku() || CloudUtils.isCTA()) {
            mCloudQuickdoor.findViewById(R.id.main_quickdoor_cloud_button_facebook)
                    .setVisibility(View.GONE);
            mCloudQuickdoor.findViewById(R.id.main_quickdoor_cloud_button_google)
                    .setVisibility(View.GONE);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    getDimeVal(R.dimen.main_quickdoor_ic_length),
                    getDimeVal(R.dimen.main_quickdoor_ic_length));
            params.setMargins(getDimeVal(R.dimen.main_quickdoor_ic_margin), 0, 0, 0);
            params.addRule(RelativeLayout.RIGHT_OF,
                    R.id.main_quickdoor_cloud_button_asus_webstorage);
            mCloudQuickdoor.findViewById(R.id.main_quickdoor_cloud_button_dropbox)
                    .setLayoutParams(params);
        }
        // Pane visibility starts from the stored show-recent and show-most-viewed settings.
        EPhotoUtils.SetMainPageRecentViewVisible(mActivity, mActivity.getEPhotoApplication()
                .isShowRecent());
        EPhotoUtils.SetMainPageMostViewVisible(mActivity, mActivity.getEPhotoApplication()
                .isShowMostViewed());

    }

    @Override
    protected void onResume() {
    	// The status bar check is posted to mHandler with a 50 ms delay, so it runs after the rest
    	// of onResume.
    	mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				EPhotoUtils.checkStatusBarVisibility((Activity)mActivity);				
			}
		},50);

        // Catches a rotation that happened while the page was hidden, when onConfigurationChanged
        // skipped its work. For example: the page is left in portrait, the device turns to
        // landscape inside an album, and the user comes back; mconfig still says portrait, so the
        // panes are rebuilt.
        if(mconfig != mActivity.getResources()
        		.getConfiguration().orientation){
    		relayGallery();
    		mconfig = mActivity.getResources().getConfiguration().orientation;
    	}
        
        
        EPhotoActionBar actionBar = mActivity.getEPhotoActionBar();

        actionBar.hideClusterMenu();

        // The adapters were paused in onPause; they are resumed before the empty-state checks that
        // follow.
        mRecentGalleryAdapter.resume();
        mMostGalleryAdapter.resume();
        
		if (mRecentGalleryAdapter.getNeedCheck())
			mRecentGalleryLayout.CheckViewEmpty(mRecentGalleryAdapter);
		if (mMostGalleryAdapter.getNeedCheck())
			mMostGalleryLayout.CheckViewEmpty(mMostGalleryAdapter);

        mMainPage.setVisibility(View.VISIBLE);

        if (mMainPage != null) {
			try {
				PenLibrary.setStylusIcon(mMainPage, 10000);
	        } catch (Exception e) {
	        	Log.d(TAG, "catch exception");
			}
        }

        // Resets the stored video-page flag to false each time the home screen resumes.
        editor = mActivity.getAndroidContext()
                .getSharedPreferences(FILENAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(KEY_VIDEO_PAGE, false);
        editor.commit();

        // These two views belong to the activity layout rather than the scroll view; the home
        // screen hides both on each resume.
        mNoPhotoString = (TextView) ((Activity) mActivity).findViewById(R.id.no_photo_string);
        mNoPhotoString.setVisibility(View.GONE);

        mNeedLoginLayout = (LinearLayout) ((Activity) mActivity)
                .findViewById(R.id.need_login_layout);
        mNeedLoginLayout.setVisibility(View.GONE);

        // Pending since the unpin page was started; the flag is cleared once the strip has been
        // rebuilt.
        if (mNeedReloadPin) {
            reloadPinned();
            mNeedReloadPin = false;
        }

        // update slot item image
        mFriendSlot.updateItemImage();
        // Tile images are refreshed on each resume, since their content may have changed while
        // other states were shown.
        mCloudSlot.updateItemImage();
        mTagSlot.updateItemImage();
        mCameraSlot.updateItemImage();
        mVideoSlot.updateItemImage();
        mMineSlot.updateItemImage();
        
        // Final layout pass, which also rebuilds the quick doors and the pinned strip.
        relayout();
    }

    @Override
    protected void onPause() {
        // Pauses the gallery adapters and tile views; onResume resumes the adapters and refreshes
        // the tile images.
        mMostGalleryAdapter.pause();
        mRecentGalleryAdapter.pause();
        mFriendSlot.pause();
        mMineSlot.pause();
        mVideoSlot.pause();
        mCameraSlot.pause();
        mTagSlot.pause();
    }

    @Override
    protected void onDestroy() {

        // Releases the tiles, pauses whichever adapters are still alive, and empties the gallery
        // and pinned layouts before unregistering the receiver. The adapters are only paused, not
        // dropped, because they belong to the activity and are reused by the next page.
        mCameraSlot.recycle();
        mVideoSlot.recycle();
        mMineSlot.recycle();
        mCloudSlot.recycle();
        mTagSlot.recycle();
        mFriendSlot.recycle();
        if (mRecentGalleryAdapter.isalive())
            mRecentGalleryAdapter.pause();

		if (mMostGalleryAdapter.isalive())
			mMostGalleryAdapter.pause();
		
		mMostGalleryLayout.recycle();
		mRecentGalleryLayout.recycle();	

		mMostGalleryLayout.removeAllViews();
		mRecentGalleryLayout.removeAllViews();
        mPinnedLayout.recycle();
        if ( mIsRegisterd ) {
        	mActivity.getAndroidContext().unregisterReceiver(mReceiver);
        }
        // Requests a garbage collection after all views have been released.
        System.gc();
    }

    /**
     * Maps a local quick-door button id to the cluster type passed to
     * FilterUtils.switchClusterPath: time gives 1, location 2, face 3, and anything else,
     * including the photo button, gives 0. For example, tapping time yields 1, which
     * localQuickdoorListener also stores as selected-cluster.
     */
    private int getClusterType(int vId) {
        int type = 0;
        switch (vId) {
            case R.id.main_quickdoor_local_button_time:
                type = 1;
                break;
            case R.id.main_quickdoor_local_button_location:
                type = 2;
                break;
            case R.id.main_quickdoor_local_button_face:
                type = 3;
                break;
            default:
                break;
        }
        return type;
    }

    @Override
    protected boolean onCreateActionBar(Menu menu) {
        Activity activity = (Activity) mActivity;
        activity.getMenuInflater().inflate(R.menu.mainpage_menu, menu);
        // The menu can be built before any pinned load has happened; loading here keeps the count
        // below from being taken on null lists.
        if (mPinnedFolders == null || mPinnedFriends == null) {
            loadPinnedData();
        }
        // Unpin shows only when at least one folder or friend is pinned: 0 folders and 2 friends
        // shows it, 0 and 0 hides it. Friends count only if reloadPinned kept them.
        if (mPinnedFolders.size() + mPinnedFriends.size() == 0) {
            menu.findItem(R.id.unpin_album).setVisible(false);
        } else {
            menu.findItem(R.id.unpin_album).setVisible(true);
        }
        // The check marks mirror the stored pane settings, and onItemSelected flips them.
        menu.findItem(R.id.recent_pane).setChecked(mEPhotoApp.isShowRecent());
        menu.findItem(R.id.most_pane).setChecked(mEPhotoApp.isShowMostViewed());
        // The home page shows the app name with neither an up arrow nor a home button.
        mActionBar.setDisplayHomeAsUpEnabled(false);
        mActionBar.setHomeButtonEnabled(false);
        mActionBar.setTitle(R.string.app_name);

        return true;
    }

    @Override
    protected void onStateResult(int requestCode, int resultCode, Intent data) {
        // Request codes: REQUEST_FRIENDS_LOGIN comes from the friends login flow, 69 from either
        // settings activity, and 70 from the camera launch in onItemSelected.
        switch (requestCode) {
            case REQUEST_FRIENDS_LOGIN:
                // After a successful login, the code waits for the network service, then sends the
                // current Facebook login state to mHandler, which chooses between the friends
                // screen and another login step.
                if (resultCode == Activity.RESULT_OK) {
                    ((EPhotoAppImpl) mActivity.getEPhotoApplication())
                            .setConnectCallback(new ConnectServiceCallback() {
                                @Override
                                public void onConnected(INetWorkService svr) {
                                    Message msg = mHandler.obtainMessage();
                                    msg.what = MSG_FRIENDS_CHECK_LOGIN_FINISH;
                                    if (FacebookLogFunction.isLogined(mActivity.getAndroidContext())) {
                                        msg.obj = true;
                                    } else {
                                        msg.obj = false;
                                    }
                                    mHandler.sendMessage(msg);
                                }
                            });
                }
                break;
            case 69:
                if (resultCode == Activity.RESULT_OK) {
                    // Settings may have changed the pane options; reloading both panes applies
                    // them.
                    reloadRecentMost();
                }
                break;
			case 70:
				// A photo may have been taken, so the camera tile image is refreshed.
				mCameraSlot.updateItemImage();
				break;
        }
    }

    @Override
    protected boolean onItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.about: {
                // Builds the About dialog: the version comes from the package info, and several
                // link rows are rendered with Html.fromHtml. Each link TextView needs
                // LinkMovementMethod, or taps on its anchors do nothing.
                View view = View.inflate(mActivity.getAndroidContext(), R.layout.asus_about, null);
                PackageInfo pi = null;
                try {
                    pi = mActivity.getAndroidContext().getPackageManager()
                            .getPackageInfo(mActivity.getAndroidContext().getPackageName(), 1);
                } catch (NameNotFoundException e) {
                    e.printStackTrace();
                }
                // The title line is the app name followed by " v" and the package's versionName,
                // for example the name then v2.1.
                String s = mActivity.getAndroidContext().getString(R.string.app_name)
                        + " v" + pi.versionName;
                TextView about_app_name = (TextView) view.findViewById(R.id.about_app_name);
                about_app_name.setText(s);

                s = mActivity.getAndroidContext().getString(R.string.about_asus_privacy_policy);
                TextView policy_name = (TextView) view
                        .findViewById(R.id.about_asus_privacy_policy);
                policy_name.setText(Html.fromHtml("<a href=http://www.vendor.example/Terms_of_Use_Notice_Privacy_Policy/Privacy_Policy/><b>"
                        + s + "</b>" + "</a> "));
                policy_name.setMovementMethod(LinkMovementMethod.getInstance());

                s = mActivity.getAndroidContext().getString(R.string.about_this_application_use);
                // Only the word Apache in the localized string becomes a link; if a translation
                // lacks that word, the text appears with no link.
                s = s.replace("Apache", "<a href=http://www.apache.org/licenses/LICENSE-2.0.html><b>Apache</b></a>");

                TextView apache_lic = (TextView) view.findViewById(R.id.about_this_application_use);
                apache_lic.setText(Html.fromHtml(s));
                apache_lic.setMovementMethod(LinkMovementMethod.getInstance());

                PackageManager pm = ((ContextWrapper) mActivity)
                        .getPackageManager();
                // The map-related rows are shown only when the system lists the
                // com.google.android.maps shared library.
                String[] libs = pm.getSystemSharedLibraryNames();
                boolean mapAvailable = false;
                for (String lib : libs) {
                    if ("com.google.android.maps".equals(lib)) {
                        mapAvailable = true;
                        break;
                    }
                }
                TextView weAlsoUse = (TextView) view.findViewById(R.id.about_we_also_use);
                weAlsoUse.setVisibility(mapAvailable ? View.VISIBLE : View.GONE);

                s = mActivity.getAndroidContext().getString(R.string.about_api1);
                TextView api1 = (TextView) view.findViewById(R.id.about_api1);
                api1.setText(Html.fromHtml("<a href=https://developers.google.com/maps/terms><b>"
                        + s + "</b>" + "</a> "));
                api1.setMovementMethod(LinkMovementMethod.getInstance());
                api1.setVisibility(mapAvailable ? View.VISIBLE : View.GONE);

                s = mActivity.getAndroidContext().getString(R.string.about_api2);
                TextView api2 = (TextView) view.findViewById(R.id.about_api2);
                api2.setText(Html.fromHtml("<a href=http://developers.facebook.com/docs/><b>" + s
                        + "</b>" + "</a> "));
                api2.setMovementMethod(LinkMovementMethod.getInstance());

                s = mActivity.getAndroidContext().getString(R.string.about_api3);
                TextView api3 = (TextView) view.findViewById(R.id.about_api3);
                api3.setText(Html.fromHtml("<a href=http://developers.facebook.com/android/><b>"
                        + s + "</b>" + "</a> "));
                api3.setMovementMethod(LinkMovementMethod.getInstance());

                s = mActivity.getAndroidContext().getString(R.string.get_more_asus_app);
                TextView get_more_link = (TextView) view.findViewById(R.id.about_get_more);
                get_more_link
                        .setText(Html
                                .fromHtml("<a href=https://play.google.com/store/apps/developer?id=Example+Vendor><b>"
                                        + s + "</b>" + "</a> "));
                get_more_link.setMovementMethod(LinkMovementMethod.getInstance());
                get_more_link.setVisibility(View.GONE);

                // The dialog uses the app's alert theme and can be cancelled or closed with its
                // single positive button.
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        mActivity.getAndroidContext(),
                        AsusThemeUtility.AlertDialogTheme);
                builder.setTitle(mActivity.getAndroidContext().getString(R.string.about))
                        .setCancelable(true)
                        .setPositiveButton(mActivity.getAndroidContext().getString(R.string.close),
                                null)
                        .setView(view);
                AlertDialog aboutDialog = builder.create();
                aboutDialog.show();
                break;
            }
            case R.id.unpin_album: {
                // Opens the unpin page on the top set for code 7, the same set the mine tile
                // opens. It also flags a pinned reload for when this page resumes.
                Bundle data = new Bundle();
                data.putString("media-path",
                        mActivity.getDataManager().getTopSetPath(7));
                mActivity.getStateManager().startState(UnpinPage.class, data);
                mNeedReloadPin = true;
                return false;
            }
            case R.id.recent_pane: {
                // The new state is the opposite of the current check mark: checked turns off,
                // unchecked turns on. Turning the pane on with neither the device nor the cloud
                // source enabled switches device photos on. The setting is stored first, then the
                // pane view is shown or hidden, then tiles and galleries are laid out for the new
                // state.
                boolean oldRecentState = item.isChecked();
                boolean newRecentState = true;
                if (oldRecentState) {
                    newRecentState = false;
                }

                mEPhotoApp.setShowRecent(newRecentState, false);
                if (newRecentState) {
                    if (!mEPhotoApp.isRecentShowDevicePhotos()
                            && !mEPhotoApp.isRecentShowCloudPhotos()) {
                        mEPhotoApp.setRecentShowDevicePhotos(true);
                    }
                }
                EPhotoUtils.SetMainPageRecentViewVisible(mActivity, newRecentState);
                item.setChecked(newRecentState);
                relayout();
        		relayGallery();
                break;
            }
            case R.id.most_pane: {
                // Same toggle as the recent pane, except the pane view is updated before the
                // setting is stored. setMostVisible shows the pane only when the adapter already
                // has items.
                boolean oldMostState = item.isChecked();
                boolean newMostState = true;
                if (oldMostState) {
                    newMostState = false;
                }
                if (newMostState) {
                    if (!mEPhotoApp.isMostShowDevicePhotos()
                            && !mEPhotoApp.isMostShowCloudPhotos()) {
                        mEPhotoApp.setMostShowDevicePhotos(true);
                    }
                }
                setMostVisible(newMostState);
                mEPhotoApp.setShowMostViewed(newMostState, false);
                item.setChecked(newMostState);
                relayout();
        		relayGallery();
                break;
            }
            case R.id.settings:
            	// The current pane settings are copied into both adapters before settings opens;
            	// on return, request 69 triggers reloadRecentMost. Tablets get SettingActivity and
            	// phones the view-pager version. Both start on page 0 and are told whether the
            	// face library exists.
            	saveRecentMostShowInfo();
                if (EPhotoUtils.isTablet() == true) {
                    Intent i = new Intent((Activity) mActivity, SettingActivity.class);
                    i.putExtra("start-page", 0);
                    i.putExtra("has-face", FaceUtils
                            .IsSoFileExist());
                    ((Activity) mActivity).startActivityForResult(i,
                            69);
                } else {
                    Intent i = new Intent((Activity) mActivity,
                            ViewPagerSettingActivity.class);
                    i.putExtra("start-page", 0);
                    i.putExtra("has-face", FaceUtils
                            .IsSoFileExist());
                    ((Activity) mActivity).startActivityForResult(i,
                            69);
                }
                return false;
            // A launch failure is logged and told to the user. The result comes back as request 70.
            case R.id.action_camera_main:
				EPhotoUtils.startCameraActivity((Activity) mActivity, 70);
				return false;
            default:
                return false;
        }
        // Only the about, recent-pane and most-pane branches reach this line and report true; the
        // other branches return false directly.
        return true;
    }

    /**
     * Reads the pane views' current visibility, so the answer depends on setRecentVisible and
     * setMostVisible having run; relayout calls them before asking.
     */
    private boolean isRecentOrMostOpened() {
        if ((mMainPage.findViewById(R.id.asus_main_most_view).getVisibility() == View.VISIBLE)
                || (mMainPage.findViewById(R.id.asus_main_recent_view).getVisibility() == View.VISIBLE)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Gets a dimension resource as whole pixels through getDimensionPixelSize.
     */
    private int getDimeVal(int id) {
        return mActivity.getResources().getDimensionPixelSize(id);
    }

    /**
     * Full layout pass: minimum pane heights, hiding panes whose stamp data is empty, tile
     * placement for device and orientation, and tile boxes sized by whether a pane is open,
     * followed by rebuilding the quick doors and pinned strip. It runs on resume, on rotation, on
     * pane toggles and on every gallery content change, so anything added here runs often.
     */
    private void relayout() {
        mRecentGalleryLayout.setMinimumHeight(mActivity.getResources().getDimensionPixelSize(
                R.dimen.main_gallery_slot_height));
        mMostGalleryLayout.setMinimumHeight(mActivity.getResources().getDimensionPixelSize(
                R.dimen.main_gallery_slot_height));

        // check stamp
        EPhotoStampManager mStampManager = mActivity.getEPhotoApplication().getEPhotoStampManager();
        // Panes are only hidden here when the stamp manager has no data; showing a pane happens in
        // the callers of setRecentVisible(true) and setMostVisible(true).
        if (!mStampManager.isRecentHaveData()) {
            setRecentVisible(false);
        }
        if (!mStampManager.isMostHaveData()) {
            setMostVisible(false);
        }
        // Tablet and phone use different tile arrangements; both read pane visibility to choose
        // tile heights.
        if (EPhotoUtils.isTablet() == true) {
            relayoutTablet();
        } else {
            relayoutPhone();
        }

        // With a pane open, the tiles use their open heights and the recent tutorial check runs;
        // otherwise the closed heights apply.
        if (isRecentOrMostOpened()) {
            EPhotoUtils.checkIfShowTutorial((Context)mActivity,"PREF_TUTORIAL_RECENT");
            mCameraSlot.setBox(getDimeVal(R.dimen.main_camera_slot_width),
                    getDimeVal(R.dimen.main_camera_slot_height_open));
            mVideoSlot.setBox(getDimeVal(R.dimen.main_camera_slot_width),
                    getDimeVal(R.dimen.main_camera_slot_height_open));
            mMineSlot.setBox(getDimeVal(R.dimen.main_mine_slot_width),
                    getDimeVal(R.dimen.main_mine_slot_height_open));
            mCloudSlot.setBox(getDimeVal(R.dimen.main_mine_slot_width),
                    getDimeVal(R.dimen.main_mine_slot_height_open));
            mTagSlot.setBox(getDimeVal(R.dimen.main_camera_slot_width),
                    getDimeVal(R.dimen.main_camera_slot_height_open));
            mFriendSlot.setBox(getDimeVal(R.dimen.main_camera_slot_width),
                    getDimeVal(R.dimen.main_camera_slot_height_open));
        } else {
            mCameraSlot.setBox(getDimeVal(R.dimen.main_camera_slot_width),
                    getDimeVal(R.dimen.main_camera_slot_height));
            mVideoSlot.setBox(getDimeVal(R.dimen.main_camera_slot_width),
                    getDimeVal(R.dimen.main_camera_slot_height));
            mMineSlot.setBox(getDimeVal(R.dimen.main_mine_slot_width),
                    getDimeVal(R.dimen.main_mine_slot_height));
            mCloudSlot.setBox(getDimeVal(R.dimen.main_mine_slot_width),
                    getDimeVal(R.dimen.main_mine_slot_height));
            mTagSlot.setBox(getDimeVal(R.dimen.main_camera_slot_width),
                    getDimeVal(R.dimen.main_camera_slot_height));
            mFriendSlot.setBox(getDimeVal(R.dimen.main_camera_slot_width),
                    getDimeVal(R.dimen.main_camera_slot_height));
        }
        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
        // The scroll view fills its parent below a top margin.
        params.setMargins(0, getDimeVal(R.dimen.main_scrollview_margin_top), 0, 0);
        mMainPage.setLayoutParams(params);
        mCameraSlot.invalid();
        mVideoSlot.invalid();
        mMineSlot.invalid();
        mTagSlot.invalid();
        mCloudSlot.invalid();
        mFriendSlot.invalid();
        // The quick doors and pinned strip are rebuilt last, once tile positions are set.
        reloadQuickdoor();
        reloadPinned();
    }

    /**
     * Two hooks keep sIsFBLogin current. On service connect, the old value is compared with a
     * fresh login check, and the pinned strip is rebuilt only if the value flipped. For example,
     * false before and logged in now gives true == !false, so the strip reloads; true before and
     * true now does not. A login reported later through the recent listener sets the flag,
     * requests recent photos and reloads both panes.
     */
    private void checkFaceBookLogin() {
        ((EPhotoAppImpl) mActivity.getEPhotoApplication())
                .setConnectCallback(new ConnectServiceCallback() {
                    @Override
                    public void onConnected(INetWorkService svr) {
                        final boolean isLogin = sIsFBLogin;
                        if (LogFunction.isLogined(CloudUtils.STR_FACEBOOK, mActivity.getAndroidContext())) {
                            sIsFBLogin = true;
                            requestRencentPhotoList();
                        } else {
                            sIsFBLogin = false;
                        }
                        if (sIsFBLogin == !isLogin) {
                            reloadPinned();
                        }
                        Log.i(TAG, "[Kai] checkFaceBookLogin finish - sIsFBLogin = " + sIsFBLogin);
                    }
                });
        WebServiceStub.setRecentListener(new LoginListenerForRecent() {
            @Override
            public void onLogin() {
                Log.i(TAG, "[Kai] onLogin+++++++");
                sIsFBLogin = true;
                requestRencentPhotoList();
                reloadRecentMost();
            }

            @Override
            public void onLogout() {
            }
        });
    }

    /**
     * Registers a connect callback only when a network is active and connected. That callback
     * refreshes pinned friends' photos if Facebook is syncable. With no network, nothing is
     * scheduled.
     */
    private void checkNetworkSettings() {
        ConnectivityManager cm = (ConnectivityManager) mActivity.getAndroidContext().
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            ((EPhotoAppImpl) mActivity.getEPhotoApplication())
                    .setConnectCallback(new ConnectServiceCallback() {
                        @Override
                        public void onConnected(INetWorkService svr) {
                            if (LogFunction.isSyncable(CloudUtils.STR_FACEBOOK, mActivity.getAndroidContext())) {
                                updatePinnedFriendPhoto();
                            }
                        }
                    });
        }
    }

    /**
     * Reloads the pinned lists, then sends every pinned friend's id as a decimal string in one
     * service start. For example, friends 12 and 345 become the array 12, 345. With no pinned
     * friends, no request is sent. mReceiver listens for the matching _FINISH action.
     */
    private void updatePinnedFriendPhoto() {
        loadPinnedData();
        int size = mPinnedFriends.size();
        if (size == 0)// no friend need update
            return;
        String[] friend_uids = new String[size];
        for (int i = 0; i < size; i++) {
            friend_uids[i] = String.valueOf(mPinnedFriends.get(i).getFriendId());
        }
        Intent intent = new Intent("com.teltario.AMAX.SNS.action.GET_FRIENDS_RECENT_PHOTO");
        intent.setClassName("com.teltario.AMAX.SNS", "com.teltario.AMAX.SNS.service.BuddyBuzzService");
        intent.putExtra("com.teltario.AMAX.SNS.data.USER_IDS", friend_uids);
        mActivity.getAndroidContext().startService(intent);
    }

    /**
     * Replaces both list fields with what the stamp manager returns; later edits in reloadPinned
     * apply to these returned lists.
     */
    private void loadPinnedData() {
        EPhotoStampManager StampManager = mActivity.getEPhotoApplication().getEPhotoStampManager();
        mPinnedFolders = StampManager.getPinFolderList();
        mPinnedFriends = StampManager.getPinFriendList();
    }

    /**
     * isSync stays false unless Facebook is logged in and the network service is bound, so in
     * every other case pinned friends are left out of the strip. When logged in but not syncable,
     * and no account name comes back, pinned friends are also deleted from the stamp manager.
     * Folders are kept either way, and the strip is rebuilt from a new adapter on each call.
     */
    private void reloadPinned() {
        mPinnedLayout.recycle();
        boolean isSync = false;

        if (sIsFBLogin && ((EPhotoAppImpl) mActivity.getEPhotoApplication()).getNetWorkService() != null) {
            isSync = LogFunction.isSyncable(CloudUtils.STR_FACEBOOK, mActivity.getAndroidContext());
            if (!isSync) {
                String account = WebServiceStub.getAccountName(1,
                        mActivity.getAndroidContext());
                if (account == null) {
                    EPhotoStampManager sm = mActivity.getEPhotoApplication().getEPhotoStampManager();
                    sm.deleteAllPinFriend();
                }
            }
        }
        loadPinnedData();
        Log.w(TAG, "[KAI] reloadPinned - isSync = " + isSync);
        // loadPinnedData has just replaced mPinnedFriends. Clearing it therefore empties the list
        // this page holds, and onCreateActionBar then counts no friends toward showing Unpin.
        if (!isSync) {
            mPinnedFriends.clear();
        }
        mPinnedAdapter = new PinnedAdapter(mActivity, mPinnedFolders, mPinnedFriends, false);
        mPinnedLayout.removeAllViews();
        mPinnedLayout.setAdapter(mPinnedAdapter);
    }

    /**
     * Phone arrangement. Heights start from the open or closed dimensions, depending on pane
     * state. A hidden status bar adds half its height: a 50 px bar on a 300 px tile gives 325 px.
     * Landscape puts mine and cloud side by side under the border, with camera, video, friend and
     * tag in one row beneath. Portrait stacks mine, then cloud, then camera and video, then friend
     * and tag. Any orientation other than these two leaves the existing params.
     */
    private void relayoutPhone() {
        int margin = mActivity.getResources().getDimensionPixelSize(R.dimen.main_margin);
        int cameraHight;
        int mineHight;
        if (isRecentOrMostOpened()) {
            cameraHight = getDimeVal(R.dimen.main_camera_slot_height_open);
            mineHight = getDimeVal(R.dimen.main_mine_slot_height_open);
        } else {
            cameraHight = getDimeVal(R.dimen.main_camera_slot_height);
            mineHight = getDimeVal(R.dimen.main_mine_slot_height);
        }
        // Landscape adds half the status bar height to both tile heights; portrait adds it only to
        // the mine-size tiles.
        if (EPhotoUtils.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
            if (!EPhotoUtils.isShowStatusBar()) {
                mineHight += EPhotoUtils.getStatusBarHeight() / 2;
                cameraHight += EPhotoUtils.getStatusBarHeight() / 2;
            }
            RelativeLayout.LayoutParams params =
                    new RelativeLayout.LayoutParams(
                            getDimeVal(R.dimen.main_camera_slot_width), cameraHight);
            params.setMargins(0, margin, 0, 0);
            params.addRule(RelativeLayout.BELOW, R.id.asus_main_slot_mine);
            mCameraSlot.setLayoutParams(params);

            RelativeLayout.LayoutParams params11 =
                    new RelativeLayout.LayoutParams(
                            getDimeVal(R.dimen.main_camera_slot_width), cameraHight);
            params11.setMargins(margin, margin, 0, 0);
            params11.addRule(RelativeLayout.BELOW, R.id.asus_main_slot_mine);
            params11.addRule(RelativeLayout.RIGHT_OF, R.id.asus_main_slot_camera);
            mVideoSlot.setLayoutParams(params11);

            RelativeLayout.LayoutParams params1 =
                    new RelativeLayout.LayoutParams(getDimeVal(R.dimen.main_mine_slot_width),
                            mineHight);
            params1.addRule(RelativeLayout.BELOW, R.id.asus_main_border);
            mMineSlot.setLayoutParams(params1);

            RelativeLayout.LayoutParams params2 =
                    new RelativeLayout.LayoutParams(getDimeVal(R.dimen.main_mine_slot_width),
                            mineHight);
            params2.addRule(RelativeLayout.BELOW, R.id.asus_main_border);
            // The local quick door gets the same size and rules as the mine tile, so it takes the
            // mine tile's place. The cloud quick door below does the same with the cloud tile.
            mLocalQuickdoor.setLayoutParams(params2);
            mLocalQuickdoor.resetX();

            RelativeLayout.LayoutParams params13 =
                    new RelativeLayout.LayoutParams(getDimeVal(R.dimen.main_mine_slot_width),
                            mineHight);
            params13.setMargins(margin, 0, 0, 0);
            params13.addRule(RelativeLayout.BELOW, R.id.asus_main_border);
            params13.addRule(RelativeLayout.RIGHT_OF, R.id.asus_main_slot_mine);
            mCloudSlot.setLayoutParams(params13);

            RelativeLayout.LayoutParams params14 =
                    new RelativeLayout.LayoutParams(getDimeVal(R.dimen.main_mine_slot_width),
                            mineHight);
            params14.setMargins(margin, 0, 0, 0);
            params14.addRule(RelativeLayout.BELOW, R.id.asus_main_border);
            params14.addRule(RelativeLayout.RIGHT_OF, R.id.asus_main_slot_mine);
            mCloudQuickdoor.setLayoutParams(params14);
            mCloudQuickdoor.resetX();

            RelativeLayout.LayoutParams params131 =
                    new RelativeLayout.LayoutParams(getDimeVal(R.dimen.main_camera_slot_width),
                            cameraHight);
            params131.setMargins(margin, margin, 0, 0);
            params131.addRule(RelativeLayout.BELOW, R.id.asus_main_slot_cloud);
            params131.addRule(RelativeLayout.RIGHT_OF, R.id.asus_main_slot_video);
            mFriendSlot.setLayoutParams(params131);

            RelativeLayout.LayoutParams params141 =
                    new RelativeLayout.LayoutParams(getDimeVal(R.dimen.main_camera_slot_width),
                            cameraHight);
            params141.setMargins(margin, margin, 0, 0);
            params141.addRule(RelativeLayout.BELOW, R.id.asus_main_slot_cloud);
            params141.addRule(RelativeLayout.RIGHT_OF, R.id.asus_main_slot_friend);
            mTagSlot.setLayoutParams(params141);
        } else if (EPhotoUtils.getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
            if (!EPhotoUtils.isShowStatusBar()) {
                mineHight += EPhotoUtils.getStatusBarHeight() / 2;
            }
            RelativeLayout.LayoutParams params =
                    new RelativeLayout.LayoutParams(
                            getDimeVal(R.dimen.main_camera_slot_width), cameraHight);
            params.setMargins(0, margin, 0, 0);
            params.addRule(RelativeLayout.BELOW, R.id.asus_main_slot_cloud);
            mCameraSlot.setLayoutParams(params);

            RelativeLayout.LayoutParams params11 =
                    new RelativeLayout.LayoutParams(
                            getDimeVal(R.dimen.main_camera_slot_width), cameraHight);
            params11.setMargins(margin, margin, 0, 0);
            params11.addRule(RelativeLayout.BELOW, R.id.asus_main_slot_cloud);
            params11.addRule(RelativeLayout.RIGHT_OF, R.id.asus_main_slot_camera);
            mVideoSlot.setLayoutParams(params11);

            RelativeLayout.LayoutParams params1 =
                    new RelativeLayout.LayoutParams(getDimeVal(R.dimen.main_mine_slot_width),
                            mineHight);
            params1.setMargins(0, margin, 0, 0);
            params1.addRule(RelativeLayout.BELOW, R.id.asus_main_border);
            mMineSlot.setLayoutParams(params1);

            RelativeLayout.LayoutParams params2 =
                    new RelativeLayout.LayoutParams(getDimeVal(R.dimen.main_mine_slot_width),
                            mineHight);
            params2.setMargins(0, margin, 0, 0);
            params2.addRule(RelativeLayout.BELOW, R.id.asus_main_border);
            // Again the local quick door copies the mine tile's params, and the cloud quick door
            // copies the cloud tile's.
            mLocalQuickdoor.setLayoutParams(params2);
            mLocalQuickdoor.resetX();

            RelativeLayout.LayoutParams params13 =
                    new RelativeLayout.LayoutParams(getDimeVal(R.dimen.main_mine_slot_width),
                            mineHight);
            params13.setMargins(0, margin, 0, 0);
            params13.addRule(RelativeLayout.BELOW, R.id.asus_main_slot_mine);
            mCloudSlot.setLayoutParams(params13);

            RelativeLayout.LayoutParams params14 =
                    new RelativeLayout.LayoutParams(getDimeVal(R.dimen.main_mine_slot_width),
                            mineHight);
            params14.setMargins(0, margin, 0, 0);
            params14.addRule(RelativeLayout.BELOW, R.id.asus_main_slot_mine);
            mCloudQuickdoor.setLayoutParams(params14);
            mCloudQuickdoor.resetX();

            RelativeLayout.LayoutParams params131 =
                    new RelativeLayout.LayoutParams(getDimeVal(R.dimen.main_camera_slot_width),
                            cameraHight);
            params131.setMargins(0, margin, 0, 0);
            params131.addRule(RelativeLayout.BELOW, R.id.asus_main_slot_camera);
            mFriendSlot.setLayoutParams(params131);

            RelativeLayout.LayoutParams params141 =
                    new RelativeLayout.LayoutParams(getDimeVal(R.dimen.main_camera_slot_width),
                            cameraHight);
            params141.setMargins(margin, margin, 0, 0);
            params141.addRule(RelativeLayout.BELOW, R.id.asus_main_slot_camera);
            params141.addRule(RelativeLayout.RIGHT_OF, R.id.asus_main_slot_friend);
            mTagSlot.setLayoutParams(params141);
        }
    }

    /**
     * Tablet arrangement, using the same height rules as relayoutPhone except that in portrait the
     * status-bar half goes to the camera-size tiles. Landscape puts mine with cloud beneath it,
     * camera and video right of mine, and friend and tag right of cloud. Portrait puts mine and
     * cloud side by side under the border, camera and video below mine, and friend and tag below
     * camera.
     */
    private void relayoutTablet() {
        int margin = mActivity.getResources().getDimensionPixelSize(R.dimen.main_margin);
        int cameraHight;
        int mineHight;
        if (isRecentOrMostOpened()) {
            cameraHight = getDimeVal(R.dimen.main_camera_slot_height_open);
            mineHight = getDimeVal(R.dimen.main_mine_slot_height_open);
        } else {
            cameraHight = getDimeVal(R.dimen.main_camera_slot_height);
            mineHight = getDimeVal(R.dimen.main_mine_slot_height);
        }
        if (EPhotoUtils.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
            if (!EPhotoUtils.isShowStatusBar()) {
                mineHight += EPhotoUtils.getStatusBarHeight() / 2;
                cameraHight += EPhotoUtils.getStatusBarHeight() / 2;
            }
            RelativeLayout.LayoutParams params =
                    new RelativeLayout.LayoutParams(
                            getDimeVal(R.dimen.main_camera_slot_width), cameraHight);
            params.setMargins(margin, margin, 0, 0);
            params.addRule(RelativeLayout.BELOW, R.id.asus_main_border);
            params.addRule(RelativeLayout.RIGHT_OF, R.id.asus_main_slot_mine);
            mCameraSlot.setLayoutParams(params);

            RelativeLayout.LayoutParams params11 =
                    new RelativeLayout.LayoutParams(
                            getDimeVal(R.dimen.main_camera_slot_width), cameraHight);
            params11.setMargins(margin, margin, 0, 0);
            params11.addRule(RelativeLayout.BELOW, R.id.asus_main_border);
            params11.addRule(RelativeLayout.RIGHT_OF, R.id.asus_main_slot_camera);
            mVideoSlot.setLayoutParams(params11);

            RelativeLayout.LayoutParams params1 =
                    new RelativeLayout.LayoutParams(getDimeVal(R.dimen.main_mine_slot_width),
                            mineHight);
            params1.setMargins(0, margin, 0, 0);
            params1.addRule(RelativeLayout.BELOW, R.id.asus_main_border);
            mMineSlot.setLayoutParams(params1);

            RelativeLayout.LayoutParams params2 =
                    new RelativeLayout.LayoutParams(getDimeVal(R.dimen.main_mine_slot_width),
                            mineHight);
            params2.setMargins(0, margin, 0, 0);
            params2.addRule(RelativeLayout.BELOW, R.id.asus_main_border);
            // As on phones, each quick door takes the params of the tile it shares a place with:
            // local with mine, cloud with cloud.
            mLocalQuickdoor.setLayoutParams(params2);
            mLocalQuickdoor.resetX();

            RelativeLayout.LayoutParams params13 =
                    new RelativeLayout.LayoutParams(getDimeVal(R.dimen.main_mine_slot_width),
                            mineHight);
            params13.setMargins(0, margin, 0, 0);
            params13.addRule(RelativeLayout.BELOW, R.id.asus_main_slot_mine);
            mCloudSlot.setLayoutParams(params13);

            RelativeLayout.LayoutParams params14 =
                    new RelativeLayout.LayoutParams(getDimeVal(R.dimen.main_mine_slot_width),
                            mineHight);
            params14.setMargins(0, margin, 0, 0);
            params14.addRule(RelativeLayout.BELOW, R.id.asus_main_slot_mine);
            mCloudQuickdoor.setLayoutParams(params14);
            mCloudQuickdoor.resetX();

            RelativeLayout.LayoutParams params131 =
                    new RelativeLayout.LayoutParams(getDimeVal(R.dimen.main_camera_slot_width),
                            cameraHight);
            params131.setMargins(margin, margin, 0, 0);
            params131.addRule(RelativeLayout.BELOW, R.id.asus_main_slot_mine);
            params131.addRule(RelativeLayout.RIGHT_OF, R.id.asus_main_slot_cloud);
            mFriendSlot.setLayoutParams(params131);

            RelativeLayout.LayoutParams params141 =
                    new RelativeLayout.LayoutParams(getDimeVal(R.dimen.main_camera_slot_width),
                            cameraHight);
            params141.setMargins(margin, margin, 0, 0);
            params141.addRule(RelativeLayout.BELOW, R.id.asus_main_slot_mine);
            params141.addRule(RelativeLayout.RIGHT_OF, R.id.asus_main_slot_friend);
            mTagSlot.setLayoutParams(params141);
        } else if (EPhotoUtils.getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
            if (!EPhotoUtils.isShowStatusBar()) {
                cameraHight += EPhotoUtils.getStatusBarHeight() / 2;
            }
            RelativeLayout.LayoutParams params =
                    new RelativeLayout.LayoutParams(
                            getDimeVal(R.dimen.main_camera_slot_width), cameraHight);
            params.setMargins(0, margin, 0, 0);
            params.addRule(RelativeLayout.BELOW, R.id.asus_main_slot_mine);
            mCameraSlot.setLayoutParams(params);

            RelativeLayout.LayoutParams params11 =
                    new RelativeLayout.LayoutParams(
                            getDimeVal(R.dimen.main_camera_slot_width), cameraHight);
            params11.setMargins(margin, margin, 0, 0);
            params11.addRule(RelativeLayout.BELOW, R.id.asus_main_slot_mine);
            params11.addRule(RelativeLayout.RIGHT_OF, R.id.asus_main_slot_camera);
            mVideoSlot.setLayoutParams(params11);

            RelativeLayout.LayoutParams params1 =
                    new RelativeLayout.LayoutParams(getDimeVal(R.dimen.main_mine_slot_width),
                            mineHight);
            params1.setMargins(0, margin, 0, 0);
            params1.addRule(RelativeLayout.BELOW, R.id.asus_main_border);
            mMineSlot.setLayoutParams(params1);

            RelativeLayout.LayoutParams params2 =
                    new RelativeLayout.LayoutParams(getDimeVal(R.dimen.main_mine_slot_width),
                            mineHight);
            params2.setMargins(0, margin, 0, 0);
            params2.addRule(RelativeLayout.BELOW, R.id.asus_main_border);
            mLocalQuickdoor.setLayoutParams(params2);
            mLocalQuickdoor.resetX();

            RelativeLayout.LayoutParams params13 =
                    new RelativeLayout.LayoutParams(getDimeVal(R.dimen.main_mine_slot_width),
                            mineHight);
            params13.setMargins(margin, margin, 0, 0);
            params13.addRule(RelativeLayout.BELOW, R.id.asus_main_border);
            params13.addRule(RelativeLayout.RIGHT_OF, R.id.asus_main_slot_mine);
            mCloudSlot.setLayoutParams(params13);

            RelativeLayout.LayoutParams params14 =
                    new RelativeLayout.LayoutParams(getDimeVal(R.dimen.main_mine_slot_width),
                            mineHight);
            params14.setMargins(margin, margin, 0, 0);
            params14.addRule(RelativeLayout.BELOW, R.id.asus_main_border);
            params14.addRule(RelativeLayout.RIGHT_OF, R.id.asus_main_slot_mine);
            mCloudQuickdoor.setLayoutParams(params14);
            mCloudQuickdoor.resetX();

            RelativeLayout.LayoutParams params131 =
                    new RelativeLayout.LayoutParams(getDimeVal(R.dimen.main_camera_slot_width),
                            cameraHight);
            params131.setMargins(0, margin, 0, 0);
            params131.addRule(RelativeLayout.BELOW, R.id.asus_main_slot_camera);
            mFriendSlot.setLayoutParams(params131);

            RelativeLayout.LayoutParams params141 =
                    new RelativeLayout.LayoutParams(getDimeVal(R.dimen.main_camera_slot_width),
                            cameraHight);
            params141.setMargins(margin, margin, 0, 0);
            params141.addRule(RelativeLayout.BELOW, R.id.asus_main_slot_camera);
            params141.addRule(RelativeLayout.RIGHT_OF, R.id.asus_main_slot_friend);
            mTagSlot.setLayoutParams(params141);
        }
    }

    /**
     * Resets the quick doors' inner layout. Both main panels take the fixed quick-door width at
     * full height and share one params object. The local buttons are chained left to right (photo,
     * time, location, face) by RIGHT_OF rules on their holders.
     */
    private void reloadQuickdoor() {
        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(getDimeVal(R.dimen.main_quickdoor_main_width_di),
                        RelativeLayout.LayoutParams.MATCH_PARENT);
        ((RelativeLayout) mCloudQuickdoor.findViewById(R.id.main_quickdoor_cloud_main))
                .setLayoutParams(params);
        ((RelativeLayout) mLocalQuickdoor.findViewById(R.id.main_quickdoor_local_main))
                .setLayoutParams(params);
        RelativeLayout.LayoutParams params1 =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
        ((RelativeLayout) mLocalQuickdoor
                .findViewById(R.id.main_quickdoor_local_button_photo_holder))
                .setLayoutParams(params1);
        RelativeLayout.LayoutParams params2 =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
        params2.addRule(RelativeLayout.RIGHT_OF, R.id.main_quickdoor_local_button_photo_holder);
        ((RelativeLayout) mLocalQuickdoor.findViewById(R.id.main_quickdoor_local_button_time_holder))
                .setLayoutParams(params2);
        RelativeLayout.LayoutParams params3 =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
        params3.addRule(RelativeLayout.RIGHT_OF, R.id.main_quickdoor_local_button_time_holder);
        ((RelativeLayout) mLocalQuickdoor
                .findViewById(R.id.main_quickdoor_local_button_location_holder))
                .setLayoutParams(params3);
        RelativeLayout.LayoutParams params4 =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
        params4.addRule(RelativeLayout.RIGHT_OF, R.id.main_quickdoor_local_button_location_holder);
        ((RelativeLayout) mLocalQuickdoor.findViewById(R.id.main_quickdoor_local_button_face_holder))
                .setLayoutParams(params4);
    }

    /**
     * Applies the stored pane settings. An enabled pane reloads its adapter and is shown when the
     * adapter's own show flag is off. A disabled pane loses its views and is hidden. Showing still
     * needs at least one item, as setRecentVisible and setMostVisible require.
     */
    private void reloadRecentMost() {
        if (mEPhotoApp.isShowRecent()) {
            mRecentGalleryAdapter.reloadManually();
            if (!mRecentGalleryAdapter.mShowRecent ) {
                setRecentVisible(true);
            }
        } else {
            mRecentGalleryLayout.removeAllViews();
            setRecentVisible(false);
        }
        if (mEPhotoApp.isShowMostViewed()) {
            mMostGalleryAdapter.reloadManually();
            if (!mMostGalleryAdapter.mShowMost) {
                setMostVisible(true);
            }
        } else {
            mMostGalleryLayout.removeAllViews();
            setMostVisible(false);
        }
    }

    /**
     * Shows the pane only when asked and the adapter has at least one item, attaching the adapter
     * first. For example, visible true with 0 items hides the pane. The border check runs after
     * either outcome.
     */
    private void setRecentVisible(boolean visible) {
        if (visible && mRecentGalleryAdapter.getCount() > 0){
            mRecentGalleryLayout.setAdapter(mRecentGalleryAdapter);	
            mActivity.getMainPage().findViewById(R.id.asus_main_recent_view).setVisibility(View.VISIBLE);	
        } else
            mActivity.getMainPage().findViewById(R.id.asus_main_recent_view).setVisibility(View.GONE);	
        EPhotoUtils.checkBoader(mActivity);
    }

    /**
     * Same rule as setRecentVisible, applied to the most-viewed pane and its adapter.
     */
    private void setMostVisible(boolean visible) {
        if (visible && mMostGalleryAdapter.getCount() > 0){
        	mMostGalleryLayout.setAdapter(mMostGalleryAdapter);
        	mActivity.getMainPage().findViewById(R.id.asus_main_most_view).setVisibility(View.VISIBLE);
        } else
            mActivity.getMainPage().findViewById(R.id.asus_main_most_view).setVisibility(View.GONE);
        EPhotoUtils.checkBoader(mActivity);
    }

    /**
     * Copies each pane's enabled, device and cloud flags into its adapter; called just before
     * settings opens.
     */
    private void saveRecentMostShowInfo() {
    	mRecentGalleryAdapter.setRecentSettingValue(mEPhotoApp.isShowRecent(),
         		mEPhotoApp.isRecentShowDevicePhotos(), mEPhotoApp.isRecentShowCloudPhotos());
        mMostGalleryAdapter.setMostettingValue(mEPhotoApp.isShowMostViewed(),
         		mEPhotoApp.isMostShowDevicePhotos(),mEPhotoApp.isMostShowCloudPhotos());
	}

	/**
	 * Opens the album set for the top path of code 7 only when it has at least one item. A missing
	 * or empty set shows the no-photos toast and leaves the page visible.
	 */
	private View.OnClickListener mineButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String topTypeSetPath = mActivity.getDataManager().getTopSetPath(7);
            MediaSet mediaSet = mActivity.getEPhotoApplication().getDataManager().
                    getMediaSet(topTypeSetPath);
            if (mediaSet == null || mediaSet.getTotalMediaItemCount() < 1) {
                Toast.makeText((Context) mActivity,
                        R.string.no_photos_yet, Toast.LENGTH_SHORT).show();
                return;
            }
            mMainPage.setVisibility(View.INVISIBLE);
            Bundle data = new Bundle();
            data.putString("media-path",
                    mActivity.getDataManager().getTopSetPath(7));
            mActivity.getStateManager().startState(AlbumSetPage.class, data);
        }
    };

    // checks the Facebook login before opening friends
    private View.OnClickListener friendButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Does nothing unless cloud is workable. Otherwise the login check waits for the
            // network service, and its result reaches mHandler as MSG_FRIENDS_CHECK_LOGIN_FINISH.
            if (CloudUtils.isCloudWorkable(mActivity.getAndroidContext())) {
                ((EPhotoAppImpl) mActivity
                        .getEPhotoApplication())
                        .setConnectCallback(new ConnectServiceCallback() {
                            @Override
                            public void onConnected(
                                    INetWorkService svr) {
                                Message message = mHandler
                                        .obtainMessage();
                                message.what = MSG_FRIENDS_CHECK_LOGIN_FINISH;
                                if (FacebookLogFunction
                                        .isLogined(mActivity.getAndroidContext())) {
                                    message.obj = true;
                                } else {
                                    message.obj = false;
                                }
                                mHandler.sendMessage(message);
                            }
                        });
            }
        }
    };

    private View.OnClickListener favoriteButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Stamp album path built from the localized favorite name, URI-encoded so spaces or
            // slashes stay inside the last path segment. An existing object for this path is
            // reused; otherwise a new StampAlbum is created. Either way it is renamed and reloaded
            // before its item count is read.
            String on = "/cluster/{/combo/{/mtp,/local/all}}/stamp/"
                    + Uri.encode(mActivity.getAndroidContext().getString(R.string.favorite));
            MediaObject mediaObject = mActivity.getDataManager().getMediaObject(on);
            if (mediaObject == null) {
                mediaObject = new StampAlbum(Path.fromString(on),
                        mActivity.getDataManager(), mEPhotoApp,
                        0);
            } else {// already have the set,refresh it!
                mediaObject = (StampAlbum) mediaObject;
            }
            ((StampAlbum) mediaObject).setName(mActivity.getAndroidContext()
                    .getString(R.string.favorite));
            ((StampAlbum) mediaObject).reload();
            // Non-empty favorites open in FlipActivity with request code 2 and fade transitions;
            // empty favorites show the no-photos toast.
            if (((StampAlbum) mediaObject).getTotalMediaItemCount() > 0) {
                Activity activity = (Activity) mActivity;
                Intent intent = new Intent();
                intent.putExtra("media-path", on);
                intent.putExtra("from-album", true);
                intent.setClass(activity, FlipActivity.class);
                activity.startActivityForResult(intent,
                        2);
                activity.overridePendingTransition(
                        R.anim.flipactivity_fade_in,
                        R.anim.albumsetpage_to_flipactivity_fade_out);
            } else {
                Toast.makeText(
                        (Context) mActivity,
                        R.string.no_photos_yet,
                        Toast.LENGTH_SHORT).show();
            }
        }
    };

    private View.OnClickListener cloudButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The default target is path 11 with cluster 14. When the network service is bound and
            // the web-storage account is not syncable, the first syncable of Facebook, Picasa,
            // Dropbox and SkyDrive is used instead; Facebook and Picasa are skipped on CN SKU or
            // CTA builds. For example, with only Dropbox syncable the result is path 10, cluster
            // 13. With no service, or nothing syncable, the default stays.
            if (CloudUtils.isCloudWorkable(mActivity.getAndroidContext())) {
                mMainPage.setVisibility(View.INVISIBLE);
                Bundle data = new Bundle();
                String path = mActivity.getDataManager().getTopSetPath(11);
                int clusterType = 14;
                if (((EPhotoAppImpl) mActivity
                        .getEPhotoApplication()).getNetWorkService() != null) {
                    if (!LogFunction.isSyncable(CloudUtils.STR_ASUS_WEB,
                            mActivity.getAndroidContext())) {
                        if (LogFunction.isSyncable(CloudUtils.STR_FACEBOOK,
                                mActivity.getAndroidContext()) && !CloudUtils.isCNSku() && !CloudUtils.isCTA()) {
                            path = mActivity.getDataManager().getTopSetPath(8);
                            clusterType = 11;
                        } else if (PicasaLocalFunction.isAnySyncable(mActivity.getAndroidContext()) && !CloudUtils.isCNSku() && !CloudUtils.isCTA()) {
                            path = mActivity.getDataManager().getTopSetPath(9);
                            clusterType = 12;
                        } else if (LogFunction.isSyncable(CloudUtils.STR_DROPBOX,
                                mActivity.getAndroidContext())) {
                            path = mActivity.getDataManager().getTopSetPath(10);
                            clusterType = 13;
                        } else if (LogFunction.isSyncable(CloudUtils.STR_SKYDRIVE,
                                mActivity.getAndroidContext())) {
                            path = mActivity.getDataManager().getTopSetPath(13);
                            clusterType = 15;
                        }
                    }
                }
                data.putString("media-path", path);
                data.putInt("selected-cluster", clusterType);
                mActivity.getStateManager().startState(WebAlbumSetPage.class, data);
            }
        }
    };

    private View.OnClickListener cloudQuickdoorButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each button opens WebAlbumSetPage with the same path and cluster pairs the cloud
            // tile uses: Facebook 8/11, web storage 11/14, Google 9/12, Dropbox 10/13, SkyDrive
            // 13/15. An unknown id puts no media path and keeps cluster 11. Unlike the cloud tile,
            // this listener does not check isCloudWorkable.
            mMainPage.setVisibility(View.INVISIBLE);
            Bundle data = new Bundle();
            int clusterType = 11;
            switch (v.getId()) {
                case R.id.main_quickdoor_cloud_button_facebook:
                    data.putString("media-path", mActivity.getDataManager()
                            .getTopSetPath(8));
                    clusterType = 11;
                    break;
                case R.id.main_quickdoor_cloud_button_asus_webstorage:
                    data.putString("media-path", mActivity.getDataManager()
                            .getTopSetPath(11));
                    clusterType = 14;
                    break;
                case R.id.main_quickdoor_cloud_button_google:
                    data.putString("media-path", mActivity.getDataManager()
                            .getTopSetPath(9));
                    clusterType = 12;
                    break;
                case R.id.main_quickdoor_cloud_button_dropbox:
                    data.putString("media-path", mActivity.getDataManager()
                            .getTopSetPath(10));
                    clusterType = 13;
                    break;
                case R.id.main_quickdoor_cloud_button_skydrive:
                    data.putString("media-path", mActivity.getDataManager().getTopSetPath(
                            13));
                    clusterType = 15;
                    break;
            }
            data.putInt("selected-cluster", clusterType);
            mActivity.getStateManager().startState(WebAlbumSetPage.class, data);
        }
    };

	private View.OnClickListener cameraButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Reloads /local/all so the count is current. The camera album opens only if the first
			// sub-set's first item has a detail 200 containing /DCIM/Camera/; otherwise, or when
			// there is no media, the no-photos toast shows.
			MediaSet mediaSet = mActivity.getEPhotoApplication()
					.getDataManager().getMediaSet("/local/all");
			mediaSet.reload();
			if (mediaSet != null && mediaSet.getTotalMediaItemCount() != 0) {
				// start album page if camera folder have pics
				MediaSet subMediaSet = mediaSet.getSubMediaSet(0);
				MediaItem mediaItem = subMediaSet.getMediaItem(0, 1).get(0);
				MediaDetails details = mediaItem.getDetails();
				String cameraPath = "/DCIM/Camera/";
				String mediaPath = details.getDetail(200)
						.toString();
				if (mediaPath.contains(cameraPath)) {
					mMainPage.setVisibility(View.INVISIBLE);
					// Starts from a copy of this state's data bundle, then sets media-path to the
					// sub-set's path.
					Bundle data = new Bundle(getData());
					String targetAlbumActualPath = subMediaSet.getPath()
							.toString();
					data.putString("media-path", targetAlbumActualPath);
					mActivity.getStateManager().startState(AlbumPage.class,
							data);
				} else {
					Toast.makeText((Context) mActivity,
							R.string.no_photos_yet, Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText((Context) mActivity,
						R.string.no_photos_yet, Toast.LENGTH_SHORT).show();
			}
		}
	};

    private View.OnClickListener videoButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Any video in /local/video opens AlbumSetPage in video mode through the
            // KEY_VIDEO_PAGE flag; with no videos, the no-videos toast shows and the page stays
            // visible.
            MediaSet mediaSet = mActivity.getEPhotoApplication().getDataManager()
                    .getMediaSet("/local/video");
            mediaSet.reload();
            if (mediaSet != null && mediaSet.getTotalMediaItemCount() != 0) {
                mMainPage.setVisibility(View.INVISIBLE);
                Bundle data = new Bundle();
                data.putBoolean(KEY_VIDEO_PAGE, true);
                mActivity.getStateManager().startState(AlbumSetPage.class,
                        data);
            } else {
                Toast.makeText((Context) mActivity,
                        R.string.videos_no_videos_txt, Toast.LENGTH_SHORT)
                        .show();
            }
        }
    };

    private View.OnClickListener tagButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Switches the top path for code 7 to cluster 4 and opens it with 4 as the selected
            // cluster; this tile opens without any content check.
            mMainPage.setVisibility(View.INVISIBLE);
            String topPath = mActivity.getDataManager().getTopSetPath(7);
            String targetPath = FilterUtils.switchClusterPath(topPath,
                    4);
            Bundle data = new Bundle(getData());
            data.putString("media-path", targetPath);
            data.putInt("selected-cluster", 4);
            mActivity.getStateManager().startState(AlbumSetPage.class, data);
        }
    };

    private View.OnClickListener localQuickdoorListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Path and cluster both come from getClusterType. Time gives 1, so
            // FilterUtils.switchClusterPath(top, 1) is opened and 1 is marked as selected. Photo
            // and unknown ids open AlbumSetPage. Time, location and face open their own pages, and
            // time and face get launch-from-place set to false.
            String topTypeSetPath = mActivity.getDataManager().getTopSetPath(7);
            Bundle data = new Bundle(getData());

            int clusterType = getClusterType(v.getId());
            String path = FilterUtils.switchClusterPath(topTypeSetPath,
                    clusterType);
            data.putString("media-path", path);
            data.putInt("selected-cluster", clusterType);

            switch (v.getId()) {
                case R.id.main_quickdoor_local_button_photo: {
                    mActivity.getStateManager().startState(AlbumSetPage.class, data);
                    break;
                }
                case R.id.main_quickdoor_local_button_time:
                    data.putBoolean("launch-from-place", false);
                    mActivity.getStateManager().startState(TimesAlbumSetPage.class,
                            data);
                    break;
                case R.id.main_quickdoor_local_button_location:
                    mActivity.getStateManager().startState(PlacePage.class,
                            data);
                    break;
                case R.id.main_quickdoor_local_button_face:
                    data.putBoolean("launch-from-place", false);
                    mActivity.getStateManager().startState(
                            PeopleAlbumSetPage.class, data);
                    break;
                default:
                    mActivity.getStateManager().startState(AlbumSetPage.class, data);
                    break;
            }
        }
    };

    @Override
    public void onCloudQuickDoorOpen() {
        // Only one quick door stays open: opening either one closes the other.
        mLocalQuickdoor.closeQuickdoor();
    }

    @Override
    public void onLocalQuickDoorOpen() {
        mCloudQuickdoor.closeQuickdoor();
    }

    /**
     * Waits for the network service to connect; the recent-photo request is sent to the external
     * service only if Facebook is syncable at that moment.
     */
    private void requestRencentPhotoList() {
        ((EPhotoAppImpl) mActivity
                .getEPhotoApplication())
                .setConnectCallback(new ConnectServiceCallback() {
                    @Override
                    public void onConnected(INetWorkService svr) {
                        if (LogFunction.isSyncable(
                                CloudUtils.STR_FACEBOOK,
                                mActivity.getAndroidContext())) {
                            Log.i(TAG, "start request recent photos intent......................");
                            Intent intent = new Intent(
                                    "com.teltario.AMAX.SNS.action.GET_RECENT_PHOTOS");
                            intent.setClassName(
                                    "com.teltario.AMAX.SNS",
                                    "com.teltario.AMAX.SNS.service.BuddyBuzzService");
                            mActivity.getAndroidContext()
                                    .startService(intent);
                        }
                    }
                });
    }

    /**
     * Invalidates one slot per UPDATE_ type. Unknown types are ignored.
     */
    private class UpdateSlotListener implements MainPageLoadingLintener {
        @Override
        public void updateSlot(int type) {
            // Whichever item mFriendSlot hosts, friends or favorites, UPDATE_FRIENDS invalidates
            // that slot.
            switch (type) {
                case UPDATE_MINE:
                    mMineSlot.invalid();
                    break;
                case UPDATE_CAMERA:
                    mCameraSlot.invalid();
                    break;
                case UPDATE_VIDEO:
                    mVideoSlot.invalid();
                    break;
                case UPDATE_CLOUD:
                    mCloudSlot.invalid();
                    break;
                case UPDATE_FRIENDS:
                    mFriendSlot.invalid();
                    break;
                case UPDATE_TAGS:
                    mTagSlot.invalid();
                    break;
                default:
                    break;
            }
        }
    }
	
    /**
     * Links the recent adapter to this page. A content change shows the pane when it has items and
     * is enabled, hides it otherwise, then runs a full relayout so tile heights follow the pane
     * state. doInvalidate redraws one cell by index.
     */
    private class RecentModelListener implements ModelListener {
		@Override
		public void onWindowContentChanged() {
			if( mRecentGalleryAdapter.getCount() > 0 && mActivity.getEPhotoApplication().isShowRecent() ) {
		        Log.i(TAG,"recent view data refresh.....");
				setRecentVisible(true);
			} else 
				setRecentVisible(false);
			
			EPhotoUtils.checkBoader(mActivity);
			// relayout also rebuilds the quick doors and the pinned strip, so every content change
			// does that work too.
			relayout();
		}
		@Override
		public void doInvalidate(int index){
	        mRecentGalleryLayout.doInvalidate(index);
		}
	}

    /**
     * Same behavior as RecentModelListener, for the most-viewed adapter, layout and setting.
     */
    private class MostModelListener implements ModelListener {

		@Override
		public void onWindowContentChanged() {
			if(mMostGalleryAdapter.getCount() > 0 && mActivity.getEPhotoApplication().isShowMostViewed()  ) {
			   Log.i(TAG,"most view data refresh.....");
				setMostVisible(true);
			} else 
				setMostVisible(false);
			
			EPhotoUtils.checkBoader(mActivity);
			relayout();
		}
		@Override
		public void doInvalidate(int index){
			mMostGalleryLayout.doInvalidate(index);
		}
	}
}
