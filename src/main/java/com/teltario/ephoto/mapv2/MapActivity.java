/*
 * Shows the photos of a media set as clustered markers on a map, next to a side drawer that lists
 * device, home cloud, cloud, friends and shared sources; choices leave the screen through
 * setResult and finish rather than by starting the target screen. onCreate loads the set and calls
 * the overridden setContentView, which builds the drawer and fills the row lists. onResume then
 * starts a background loader (reStartLoader) that adds geotagged items to the ClusterManager and
 * sends batch messages to mediaItemHandler, which reclusters on the UI thread. mHandler is the
 * shared message hub: what 1 builds the adapters, 2 and 3 rebuild the shared list, 4 ends the
 * network wait and 5 rescans the add-source rows. setUpDrawerHighlight stores the drawer selection
 * in the "Drawer_PRES" preferences, and setDrawerItemState reads it back.
 */
package com.teltario.ephoto.mapv2;

import android.app.ActionBar;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.ViewDragHelper;
import android.text.Html;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.teltario.ephoto.R;
import com.teltario.ephoto.GoogleAnalytics.AsusTracker;
import com.teltario.ephoto.app.AbstractEPhotoActivity;
import com.teltario.ephoto.app.AlbumPage;
import com.teltario.ephoto.app.BatchService;
import com.teltario.ephoto.app.EPhoto;
import com.teltario.ephoto.app.EPhotoApp;
import com.teltario.ephoto.app.EPhotoAppImpl;
import com.teltario.ephoto.cloud.CFS.CFSFunctionProxy;
import com.teltario.ephoto.cloud.CloudDataFactory;
import com.teltario.ephoto.cloud.CloudUtils;
import com.teltario.ephoto.cloud.LogFunction;
import com.teltario.ephoto.cloud.LoginListener;
import com.teltario.ephoto.cloud.SNS.CommentDialog;
import com.teltario.ephoto.cloud.SNS.SNSFunctionProxy;
import com.teltario.ephoto.cloud.WaitDataCallback;
import com.teltario.ephoto.cloud.WebServiceStub;
import com.teltario.ephoto.common.AsyncTaskUtil;
import com.teltario.ephoto.data.ContentListener;
import com.teltario.ephoto.data.DataManager;
import com.teltario.ephoto.data.MediaDetails;
import com.teltario.ephoto.data.MediaItem;
import com.teltario.ephoto.data.MediaSet;
import com.teltario.ephoto.data.Path;
import com.teltario.ephoto.drawer.ActionBarDrawerToggle;
import com.teltario.ephoto.drawer.DrawerLayout;
import com.teltario.ephoto.drawer.SimpleCloudDrawerAdapter;
import com.teltario.ephoto.drawer.SimpleDrawerAdapter;
import com.teltario.ephoto.drawer.SimpleFriendDrawerAdapter;
import com.teltario.ephoto.drawer.SimpleHomeCloudDrawerAdapter;
import com.teltario.ephoto.drawer.SimpleShareDrawerAdapter;
import com.teltario.ephoto.face.FaceUtils;
import com.teltario.ephoto.main.PinFriendData;
import com.teltario.ephoto.mapv2.clustering.Cluster;
import com.teltario.ephoto.mapv2.clustering.ClusterManager;
import com.teltario.ephoto.omlet.OmletAPI;
import com.teltario.ephoto.omlet.OmletIdentitiesThumbnailHolder;
import com.teltario.ephoto.omlet.OmletServiceBinder;
import com.teltario.ephoto.photos.data.GalleryBitmapPool;
import com.teltario.ephoto.provider.EPhotoStampManager;
import com.teltario.ephoto.util.DebugLog;
import com.teltario.ephoto.util.EPhotoUtils;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import mobisocial.osm.IOsmService;

/**
 * Map screen and cluster listener in one class. The four LocationListener callbacks are empty, so
 * the location request made in setUpMap has no effect on the display. Marker and cluster clicks
 * open a place album; info window clicks are ignored.
 */
public class MapActivity extends FragmentActivity implements LocationListener, ClusterManager.OnClusterClickListener<ImageItem>,
        ClusterManager.OnClusterInfoWindowClickListener<ImageItem>, ClusterManager.OnClusterItemClickListener<ImageItem>,
        ClusterManager.OnClusterItemInfoWindowClickListener<ImageItem> {

    private static String TAG = "MapActivity";
    public static String EXTRA_FROM_CLUSTER = "from_cluster";
    public static String KEY_ANIMATED = "key_animated";
    /**
     * These five ids do two jobs: they are the values stored under "drawer_which_list" in
     * preferences, and they are the result codes passed to setResult when a drawer row ends this
     * activity.
     */
    private static final int DRAWERSELECT_DEVICE_LIST = 1;
    private static final int DRAWERSELECT_HOME_CLOUD_LIST = 2;
    private static final int DRAWERSELECT_SHARED_LIST = 3;
    private static final int DRAWERSELECT_CLOUD_LIST = 4;
    private static final int DRAWERSELECT_FRIEND_LIST = 5;

    /**
     * Unselected and selected icon resources, paired by index with mDeviceListSelectIcon.
     */
    public static final int[] mDeviceListIcon = new int[] {
        R.drawable.photo_drawer_device_all_icon, R.drawable.photo_drawer_device_events_icon, R.drawable.photo_drawer_device_album_icon,
        R.drawable.photo_drawer_device_people_icon
    };
    public static final int[] mDeviceListSelectIcon = new int[] {
        R.drawable.photo_drawer_device_all_icon_selected, R.drawable.photo_drawer_device_events_icon_selected, R.drawable.photo_drawer_device_album_icon_selected,
        R.drawable.photo_drawer_device_people_icon_selected
    };
    /**
     * Unselected and selected icons for the shared list, paired by index like the device arrays.
     */
    public static final int[] mShareListIcon = new int[] {
        R.drawable.photo_drawer_device_all_icon, R.drawable.photo_drawer_land_cloud_icon,
        R.drawable.photo_drawer_share_icon};
    public static final int[] mShareListSelectIcon = new int[] {
        R.drawable.photo_drawer_device_all_icon_selected, R.drawable.photo_drawer_land_cloud_icon_selected,
        R.drawable.photo_drawer_share_icon_selected};
    /**
     * Indexed by the position of a clicked device row; the value only picks the analytics label in
     * the device click handler (0 all photos, 1 albums, 64 events wall, anything else face
     * detection). Its order must stay aligned with device_album_strings, and with initDeviceList
     * removing the fourth row when face support is missing.
     */
    private static final int[] mDeviceCluster = new int[] {
        0, 64, 1, 32
    };

    /**
     * A drawable id kept as a string so it can sit in a row's STATUS slot; the view binders turn
     * such strings back into image resources with Integer.valueOf.
     */
    private static final String HOME_BOX_TIME_OUT_STATUS = String.valueOf(R.drawable.photo_drawer_home_box_time_out_icon);

    private AlbumModeAdapter mSpinnerAdapter;
    private String[] mSpinnerMenuArray = null;
    private ActionBar mActionBar;
    /**
     * Set when a marker or cluster opens the place album and cleared by reStartLoader, so repeated
     * taps before the album returns start only one activity.
     */
    private boolean mOnClick = false;
    /**
     * Makes the first reLoadAndCount rebuild the clusters even when the item count matches the
     * count read before the reload.
     */
    private boolean mFirstStart = true;
    /**
     * mLoading and mReload coordinate the loader thread with MySourceListener: while a load runs,
     * a content change only raises mReload, and the loader repeats its pass.
     */
    private volatile boolean mLoading = false;
    private volatile boolean mReload = false;
    /**
     * Raised by stop(true) from onDestroy; the loader thread checks it before loading and again
     * before touching views.
     */
    private boolean IsStop = false;
    /**
     * Allows the camera to fit the photo bounds only once; it starts false when the activity is
     * recreated from saved state, so the map does not jump again.
     */
    private boolean mUpdate = true;
    private TextView mNoGeotaggedImage;

    // Counter
    private int mediaItemCount;

    private ArrayList<MediaItem> mediaItemArray;
    /**
     * Bitmap cache for marker images, sized in onCreate, handed to ImageItemRenderer and evicted
     * whenever the item count changes.
     */
    private LruCacheBitmap mLruCache;
    private EPhotoApp mEphotoApp;
    /**
     * Built in onCreate on the main thread, so the loader thread's empty messages make clustering
     * and title updates run on the UI thread.
     */
    private Handler mediaItemHandler;
    private Thread mThread;
    private Path mMediaSetPath;
    private boolean mIsFromAllPhoto;

    private DrawerLayout mDrawerLayout;
    private LinearLayout mDrawerViewLayout;

    private ListView mDeviceListView;
    private ListView mFriendsListView;
    private ListView mSharedListView;
    private ListView mCloudListView;
    private ListView mHomeCloudListView;

    private View mDeviceDotView;
    private View mHomeCloudDotView;
    private View mSharedDotView;
    private View mCloudDotView;
    private View mFriendsDotView;

    /**
     * Each drawer row is a map keyed by the TITLE, ICON, STATUS, ACCOUNT, ACTIONID and CLOUDNAME
     * constants below; the adapters read the keys listed in setupListView. The shared and home
     * cloud lists are volatile because background tasks and handler messages replace or refill
     * them.
     */
    private List<HashMap<String, Object>> mDeviceList;
    private List<HashMap<String, String>> mFriendsList;
    private volatile List<HashMap<String, Object>> mSharedList;
    private List<HashMap<String, String>> mCloudList;
    private volatile List<HashMap<String, String>> mHomeCloudList;

    private SimpleDrawerAdapter mDeviceListAdapter;
    private SimpleFriendDrawerAdapter mFriendsListAdapter;
    private SimpleShareDrawerAdapter mSharedListAdapter;
    private SimpleCloudDrawerAdapter mCloudListAdapter;
    private SimpleHomeCloudDrawerAdapter mHomeCloudListAdapter;

    private ActionBarDrawerToggle mDrawerToggle;

    private GoogleMap mMap;
    private MediaSet mMediaSet;
    private LatLngBounds mBounds;
    private MySourceListener mSourceListener = new MySourceListener();
    private ClusterManager<ImageItem> mClusterManager;
    /**
     * Defaults to the device list; onCreate overwrites both values from preferences, and
     * setUpDrawerHighlight keeps them current for onBackPressed and onSaveInstanceState.
     */
    private int mDrawerWhichList = DRAWERSELECT_DEVICE_LIST;
    private int mDrawerWhichItem = 0;
    private boolean mSetActionBarItemGone = false;

    private BatchService mBatchService;

    private EPhotoStampManager mStampManager;

    /**
     * Map keys shared by every drawer row and by the adapter from/to arrays; a row lookup uses the
     * same key, for example get(TITLE) in refreshCheckedItemIfNeed.
     */
    private final String TITLE = "title";
    private final String ICON = "icon";
    private final String STATUS = "status";
    private final String ACCOUNT = "account";
    private final String ACTIONID = "actionid";
    private final String CLOUDNAME = "cloudname";

    private boolean isSNSAvailable = false;
    private boolean isCFSAvailable = false;
    /**
     * Registered in onCreate and unregistered in onDestroy. It acts only while the progress dialog
     * from showProgressDialog is visible: a CONNECTED state dismisses it and opens the add-account
     * dialog chosen by isShowFriend. That dialog is for friends if the friend row was tapped, for
     * cloud otherwise.
     */
    public BroadcastReceiver mNetworkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "Network connectivity change");
            if(intent.getExtras() != null) {
                NetworkInfo ni = (NetworkInfo) intent.getExtras().get(ConnectivityManager.EXTRA_NETWORK_INFO);
                if(ni != null && ni.getState() == NetworkInfo.State.CONNECTED) {
                    isNetWorkConnected = true;
                    if(mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                        if(!isShowFriend) {
                            showAddAccountDialog();
                        } else {
                            showAddAccountDialogForFriends();
                        }
                    }
                } else {
                    Log.d(TAG, "ni.getState()= " + ni.getState());
                    isNetWorkConnected = false;
                }
            }
        }
    };

    private IntentFilter mNetWorkFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
    /**
     * Set by the add-cloud (false) and add-friend (true) click handlers so that the delayed paths
     * after the network wait open the matching dialog.
     */
    private boolean isShowFriend = false;
    private boolean isNetWorkConnected = false;

    private ProgressDialog mProgressDialog;
    private SharedPreferences mSharedPreferences;

    /**
     * Checked row per list, with -1 meaning none. setUpDrawerHighlight sets the chosen list's
     * value and resets the other four to -1, so after each call at most one list holds a
     * selection.
     */
    private int mDeviceLastCheckPosition = -1;
    private int mHomeCloudLastCheckPosition = -1;
    private int mSharedLastCheckPosition = -1;
    private int mCloudLastCheckPosition = -1;
    private int mFriendsLastCheckPosition = -1;

    /**
     * Set true by initSharedList on both of its return paths. rescanSharedList waits for it and
     * clears it again before it starts a new initSharedList.
     */
    private volatile boolean mOmletFirstInitDone = false;
    private volatile OmletIdentitiesThumbnailHolder mOmletIdentitiesThumbnailHolder;
    private OmletObserver mOmletObserver;
    /**
     * Keeps the identity observer from being registered twice when initSharedList runs more than
     * once.
     */
    private boolean mOmletObserverRegistered = false;

    String[] mDeviceAlbumStrings;

    private CommentDialog mCommentText;

    /**
     * Fixed segment of the "/place/<level>/<ids>" media path that the marker click handlers build.
     */
    private final String mZoomLevel = "1";

    /**
     * Created during construction on the main thread, so every message here runs on the UI thread.
     * What 1 schedules adapter setup, 2 and 3 rebuild the shared list after initSharedList, 4 ends
     * the network wait, and 5 rescans the add-source rows. onStop drops everything queued on this
     * handler.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Setup runs 500 ms later, after the row lists filled by the init methods are
                    // in place.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setupListView();
                        }
                    }, 500);
                    break;
                case 2:
                    // More than one row means identity rows from an earlier pass are still
                    // present, so the list is left as is; a single placeholder row is cleared and
                    // replaced.
                    if (mSharedList != null && mSharedList.size() > 1) {
                        // already exist
                        break;
                    } else if (mSharedList != null) {
                        mSharedList.clear();
                    } else {
                        mSharedList = new ArrayList<HashMap<String, Object>>();
                    }
                    String[] sharedAlbumStrings = getResources().getStringArray(R.array.shared_album_strings);
                    for (int i = 0; i < sharedAlbumStrings.length; i++) {
                        HashMap<String, Object> hmShard = new HashMap<String, Object>();
                        hmShard.put(ICON, "");
                        hmShard.put(TITLE, sharedAlbumStrings[i]);
                        hmShard.put(STATUS, "");
                        mSharedList.add(hmShard);
                    }

                    if (mSharedListAdapter != null) {
                        mSharedListAdapter.dataHasUpdated(mSharedList);
                        // The checked row's title is read before setAdapter resets the ListView's
                        // check state, so the same entry can be found and checked again
                        // afterwards.
                        String title = getItemTitleIfNeed(mSharedListView);
                        mSharedListView.setAdapter(mSharedListAdapter);
                        AbstractEPhotoActivity.Utility.setListViewHeightBasedOnChildren(mSharedListView, getApplicationContext());
                        if (title != null) {
                            refreshCheckedItemIfNeed(mSharedListView, title, DRAWERSELECT_SHARED_LIST);
                        }
                    }
                    break;
                // Replaces the shared list with one placeholder row whose title formats the string
                // in msg.arg1 (share_myshare_add or share_myshare_update, from initSharedList)
                // with the app name. Clicks treat a list of size 1 as "not signed in yet".
                case 3:
                    if (mSharedList != null) {
                        mSharedList.clear();
                    } else {
                        mSharedList = new ArrayList<HashMap<String, Object>>();
                    }
                    HashMap<String, Object> hmShard = new HashMap<String, Object>();
                    hmShard.put(ICON, String.valueOf(R.drawable.photo_drawer_share_force_icon));
                    Formatter formatter = new Formatter();
                    hmShard.put(TITLE, formatter.format(getString(msg.arg1), getString(R.string.app_name)).toString());
                    formatter.close();
                    hmShard.put(STATUS, "");
                    mSharedList.add(hmShard);

                    if (mSharedListAdapter != null) {
                        mSharedListAdapter.dataHasUpdated(mSharedList);
                        String title = getItemTitleIfNeed(mSharedListView);
                        mSharedListView.setAdapter(mSharedListAdapter);
                        AbstractEPhotoActivity.Utility.setListViewHeightBasedOnChildren(mSharedListView, getApplicationContext());
                        if (title != null) {
                            refreshCheckedItemIfNeed(mSharedListView, title, DRAWERSELECT_SHARED_LIST);
                        }
                    }
                    break;
                // Sent by showProgressDialog's timer 3 s after the wait starts. If the dialog is
                // still visible, the receiver has not already handled a connection, so the network
                // state decides between the settings dialog and the add-account dialog.
                case 4:
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                        if (!isNetWorkConnected) {
                            showNetworkSettingDialog();
                        } else {
                            if (!isShowFriend) {
                                showAddAccountDialog();
                            } else {
                                showAddAccountDialogForFriends();
                            }
                        }
                    }
                    break;
                case 5:
                    // The handler is already on the UI thread, so runOnUiThread runs
                    // rescanAddSource at once; rescanAddSource then posts its own work back to
                    // mHandler.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            rescanAddSource();
                        }
                    });

                    break;
                default:
                    break;
            }
        }
    };

    private boolean mIsFromPeople = false;
    private boolean mGetContent = false;

    private Object mHomeCloudLock = new Object();
    /**
     * While true, the home cloud rows show the timeout icon instead of each device's state, and a
     * row click asks for a fresh device list instead of opening the device. HomeBoxUpdateListener
     * sets it to false; TimeOutHomeBoxDeviceTask sets it back to true 60 s after the last rescan
     * made while it was false.
     */
    private boolean mIsHomeBoxTimeOut = true;
    private boolean mIsHomeBoxGetingDevice = false;
    private CloudDataFactory.CloudDataBase mHomeCloudDataBase;
    /**
     * Row of the last home cloud click. rescanHomeCloudList(true) uses it to finish the pending
     * switch once the device update arrives.
     */
    private int mHomeCloudPosition = 0;
    /**
     * Marks device states as stale and redraws the home cloud list with the timeout icon;
     * rescanHomeCloudList reschedules it.
     */
    private Runnable TimeOutHomeBoxDeviceTask = new Runnable() {

        @Override
        public void run() {
            mIsHomeBoxTimeOut = true;
            rescanHomeCloudList(false);

        }
    };
    private CloudDataFactory.CloudDataBase mFacebookCloudData;

    /**
     * Reflection handle on the drawer's private left ViewDragHelper, used in setContentView to
     * read and rewrite its edge size.
     */
    private Field mDragger = null;
    private ArrayList<CloudDataFactory.CloudDataBase> mCloudData;
    /**
     * Saved and restored under KEY_ANIMATED across recreation.
     */
    private boolean mAnimated = false;

    /**
     * The steps that set mSharedPreferences, mCloudData and mStampManager must stay before
     * setContentView. That override runs initDeviceList, initHomeCloudList, initCloudList and
     * initFriendsList at once, and those read these fields. mDrawerToggle and mDrawerLayout exist
     * only after that call.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_in_right);
        mActionBar = this.getActionBar();

        mEphotoApp = (EPhotoApp) getApplication();

        String sortByTime =  getApplicationContext().getString(R.string.sort_by_time);
        String sortByTimeAsc =  getApplicationContext().getString(R.string.sort_by_time_asc);
        String sortByName =  getApplicationContext().getString(R.string.sort_by_name);
        String sortByLocations  = getApplicationContext().getString(R.string.sort_by_loactions);

        mSpinnerMenuArray = new String[] {
                sortByTime, sortByTimeAsc, sortByName, sortByLocations };

        mSpinnerAdapter = new AlbumModeAdapter(mSpinnerMenuArray);
        mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
        mActionBar.setListNavigationCallbacks(mSpinnerAdapter, new DropDownListenser());
        // Index 3 is "sort by locations", which is this screen; DropDownListenser ignores that
        // index, so selecting it here does not close the activity.
        mActionBar.setSelectedNavigationItem(3);
        mActionBar.setBackgroundDrawable(getResources().getDrawable(R.color.action_bar_background));
        mActionBar.setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));

        Bundle data = getIntent().getExtras();
        // The launching intent must carry extras with "media-path"; the set is loaded and reloaded
        // here, and reLoadAndCount fetches all of its items again later.
        mMediaSetPath = Path.fromString(data.getString("media-path"));

        mMediaSet = ((EPhotoApp) getApplication()).getDataManager()
                .getMediaSet(mMediaSetPath);

        mMediaSet.reload();

        mediaItemArray = mMediaSet.getMediaItem(0, mMediaSet.getTotalMediaItemCount());
        // Each message, whatever its content, reclusters all items added so far and refreshes the
        // count in the spinner title. The loader sends one per batch of 50 items and one at the
        // end.
        mediaItemHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {

                mClusterManager.cluster();
                mSpinnerAdapter.setMediaSetCount(mediaItemCount);
            }
        };
        mIsFromAllPhoto = data.getBoolean("all_photos", false);
        mGetContent = data.getBoolean("get-content");
        // Decides whether AlbumModeAdapter treats "set-title" as a contact id.
        mIsFromPeople = mMediaSetPath.toString().contains("people");
        if(savedInstanceState != null) {
            mUpdate = false;
        }
        mSharedPreferences = getSharedPreferences("Drawer_PRES", MODE_PRIVATE);
        // Both branches read the same keys. Get-content launches store their selection under
        // separate keys (see setUpDrawerHighlight), but the start values come from the normal keys
        // here.
        if(mSharedPreferences != null && !mGetContent) {
            mDrawerWhichList = mSharedPreferences.getInt("drawer_which_list", DRAWERSELECT_DEVICE_LIST);
            mDrawerWhichItem = mSharedPreferences.getInt("drawer_which_position", 2);
        } else {
            mDrawerWhichList = mSharedPreferences.getInt("drawer_which_list", DRAWERSELECT_DEVICE_LIST);
            mDrawerWhichItem = mSharedPreferences.getInt("drawer_which_position", 2);
        }

        isSNSAvailable = CloudUtils.isSNSAvailable(getApplicationContext());
        isCFSAvailable = CloudUtils.isCFSAvailable(getApplicationContext());
        OmletServiceBinder.startOsmHandler(this, getDataManager());
        mCloudData = ((EPhotoAppImpl) getApplication()).getCloudDataFactory().getCloudData();
        // Bound here and released by doUnbindBatchService in onDestroy; mBatchService is only
        // non-null between the connect and disconnect callbacks.
        doBindBatchService();
        mStampManager = ((EPhotoAppImpl) getApplication()).getEPhotoStampManager();
        // The observer shares mHandler, so onChange runs on the UI thread; it is registered only
        // once initSharedList finds an owned identity.
        mOmletObserver = new OmletObserver(mHandler);
        mProgressDialog = new ProgressDialog(this, R.style.MyProgressDialog);
        registerReceiver(mNetworkReceiver, mNetWorkFilter);
        setContentView(R.layout.onscenemapv2);
        final ActivityManager activityManager = (ActivityManager) getSystemService(
                Context.ACTIVITY_SERVICE);
        final int memClass = activityManager.getMemoryClass();
        // One eighth of the memory class (in megabytes) turned into bytes: a memClass of 64 gives
        // 1024 * 1024 * 64 / 8 = 8388608.
        final int cacheSize = 1024 * 1024 * memClass / 8;
        mLruCache = new LruCacheBitmap(cacheSize);
        // The hamburger indicator appears only when the screen was opened from all photos;
        // onOptionsItemSelected uses the same flag to toggle the drawer instead of finishing.
        if(mIsFromAllPhoto) {
            mDrawerToggle.setDrawerIndicatorEnabled(true);
        } else {
            mDrawerToggle.setDrawerIndicatorEnabled(false);
        }
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setHomeButtonEnabled(true);
        mActionBar.setHomeAsUpIndicator(R.drawable.photo_drawer_btn_bar_back);
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        mNoGeotaggedImage = (TextView) findViewById(R.id.no_geotagged_images);
        // Consumes every touch on the "no geotagged images" overlay, so the map underneath cannot
        // be panned while the overlay shows.
        mNoGeotaggedImage.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // A second rebuild of the four row lists and adapters 100 ms later, after the rest of
        // onCreate has run, on top of the one queued inside setContentView.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                initDeviceList();
                initHomeCloudList();
                initCloudList();
                initFriendsList();
                mHandler.sendEmptyMessage(1);

            }
        }, 100);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registers this activity with the app's started-activity bookkeeping and reports a screen
        // view to the analytics tracker; onStop makes the matching activityStopped call.
        EPhotoAppImpl.activityStarted(this);
        AsusTracker.sendView(EPhotoAppImpl.getAppContext(),"/PlaceActivity");
    }

    private Menu mMenu;
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        mMenu = menu;
        return true;
    }

    @Override
    public void setContentView(int resId) {
        super.setContentView(resId);
        // A one-row placeholder, so the shared adapter has data before initSharedList finishes; a
        // size of 1 is the state that click handlers and rescanSharedList read as "not signed in".
        mSharedList = new ArrayList<HashMap<String, Object>>();
        HashMap<String, Object> hmShard = new HashMap<String, Object>();
        hmShard.put(ICON, String.valueOf(R.drawable.photo_drawer_share_force_icon));
        Formatter formatter = new Formatter();
        hmShard.put(TITLE, formatter.format(getString(R.string.share_myshare_add),
                getString(R.string.app_name)).toString());
        formatter.close();
        hmShard.put(STATUS, "");
        mSharedList.add(hmShard);

        // Runs off the UI thread because it queries the package manager and a content provider;
        // its outcome returns as mHandler message 2 or 3.
        AsyncTaskUtil.executeInParallel(new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                initSharedList();
                return null;
            }

        }, new Void[0]);

        isSNSAvailable = CloudUtils.isSNSAvailable(getApplicationContext());
        isCFSAvailable = CloudUtils.isCFSAvailable(getApplicationContext());
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerViewLayout = (LinearLayout) findViewById(R.id.drawer_view_layout);

        mDeviceListView = (ListView) findViewById(R.id.device_list_view);
        mHomeCloudListView = (ListView) findViewById(R.id.home_cloud_list_view);
        mSharedListView = (ListView) findViewById(R.id.shared_list_view);
        mCloudListView = (ListView) findViewById(R.id.cloud_list_view);
        mFriendsListView = (ListView) findViewById(R.id.friends_list_view);

        mDeviceDotView = findViewById(R.id.device_drawer_icon_dot);
        mHomeCloudDotView = findViewById(R.id.home_cloud_drawer_icon_dot);
        mSharedDotView = findViewById(R.id.shared_drawer_icon_dot);
        mCloudDotView = findViewById(R.id.cloud_drawer_icon_dot);
        mFriendsDotView = findViewById(R.id.friends_drawer_icon_dot);
        mAddCloudLayout = (LinearLayout) findViewById(R.id.add_cloud_layout);
        mAddFriendLayout = (LinearLayout) findViewById(R.id.add_friend_layout);
        mFriendDrawerLayout = (LinearLayout) findViewById(R.id.friends_drawer_layout);

        mHomeCloudDrawerLayout = (LinearLayout) findViewById(R.id.homecloud_drawer_layout);
        mCloudDrawerLayout = (LinearLayout) findViewById(R.id.cloud_drawer_layout);
        mFriendDrawerLayout = (LinearLayout) findViewById(R.id.friends_drawer_layout);

        // Without SNS the friends section is hidden, and the cloud section is also hidden if CFS
        // is missing as well; without CFS the home cloud section is hidden. Later rescans can show
        // the friends section again.
        if(!isSNSAvailable) {
            mFriendDrawerLayout.setVisibility(View.GONE);
            if(!isCFSAvailable) {
                mCloudDrawerLayout.setVisibility(View.GONE);
            }
        }
        if (!isCFSAvailable) {
            mHomeCloudDrawerLayout.setVisibility(View.GONE);
        }
        // When the drawer closes, the sort spinner comes back and the title is hidden. When it
        // opens, standard navigation shows a title, and mSetActionBarItemGone makes
        // onPrepareOptionsMenu hide the menu items.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.photo_icon,
                R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerClosed(View view) {
                mSetActionBarItemGone = false;
                getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
                setDisplayOptions(true, false);
                invalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                setDisplayOptions(true, true);
                getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
                getActionBar().setTitle(Html.fromHtml("<font color='" + "#000000" + "'>" + getString(R.string.drawer_common_android) + "</font>"));
                mSetActionBarItemGone = true;
                invalidateOptionsMenu();
            }

            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                // Raises the sliding drawer above its sibling views on each slide step and
                // relayouts, so it is drawn over the map content.
                mDrawerLayout.bringChildToFront(drawerView);
                mDrawerLayout.requestLayout();
            }
        };
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

        // Reads the drawer's private swipe-edge width through reflection and writes it back scaled
        // by the factor on the setInt line; with the factor 1 the width stays as read. Any missing
        // field or access failure is only printed, and the default edge stays in effect.
        try {
            mDragger = mDrawerLayout.getClass().getDeclaredField("mLeftDragger");
            mDragger.setAccessible(true);
            ViewDragHelper draggerObj = (ViewDragHelper)mDragger.get(mDrawerLayout);
            Field mEdgeSize = draggerObj.getClass().getDeclaredField("mEdgeSize");
            mEdgeSize.setAccessible(true);
            try {
                int edge = mEdgeSize.getInt(draggerObj);
                mEdgeSize.setInt(draggerObj, edge * 1);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME);
        getActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);

        // Called on the UI thread, so runOnUiThread runs the body at once: the lists fill
        // synchronously, and message 1 queues adapter setup 500 ms later.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                initDeviceList();
                initHomeCloudList();
                initCloudList();
                initFriendsList();
                mHandler.sendEmptyMessage(1);

            }
        });
    }

    private LinearLayout mAddCloudLayout, mAddFriendLayout;
    private LinearLayout mFriendDrawerLayout, mHomeCloudDrawerLayout, mCloudDrawerLayout;
    /**
     * Shows the "add cloud" row only if a non home-box source can take another account, and the
     * "add friend" row only if the friend source can. Both click handlers close the drawer after
     * 200 ms, put back the previous check, and then open the add-account dialog or the network
     * settings dialog.
     */
    private void rescanAddSource() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if(checkCloudAccount()) {
                    mAddCloudLayout.setVisibility(View.VISIBLE);
                    mAddCloudLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AsusTracker.sendEvents(EPhotoAppImpl.getAppContext(), "Button Press", "Cloud", "Add cloud service", null);
                            isShowFriend = false;
                            mHandler.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    if(mDrawerLayout != null) mDrawerLayout.closeDrawers();
                                    if (mCloudLastCheckPosition != -1)
                                        mCloudListView.setItemChecked(mCloudLastCheckPosition, true);
                                }
                            }, 200);


                            // The add-cloud path needs the CTA network permission first; if it is
                            // refused, nothing else happens on this click.
                            if(EPhotoUtils.checkCTANetworkPermission(MapActivity.this)) {
                            if(isNetworkOnline()){
                                 showAddAccountDialog();
                            } else {
                                showNetworkSettingDialog();
                            }
                        }
                        }
                    });
                } else {
                    mAddCloudLayout.setVisibility(View.GONE);
                }

                if(checkFriendAccount()) {
                    mAddFriendLayout.setVisibility(View.VISIBLE);
                    mFriendDrawerLayout.setVisibility(View.VISIBLE);
                    mAddFriendLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AsusTracker.sendEvents(EPhotoAppImpl.getAppContext(),"Button Press", "Friends photos", "Add friend service", null);

                            isShowFriend = true;
                            mHandler.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    if (mFriendsLastCheckPosition != -1)
                                        mFriendsListView.setItemChecked(mFriendsLastCheckPosition, true);
                                    if(mDrawerLayout != null) mDrawerLayout.closeDrawers();
                                }
                            }, 200);

                            if(isNetworkOnline()){
                                showAddAccountDialogForFriends();
                           } else {
                               showNetworkSettingDialog();
                           }
                        }
                    });
                } else {
                    // With no friend account to add, the whole friends section is hidden only on
                    // CN or CTA builds; elsewhere the section stays and only the add row is
                    // hidden.
                    if (CloudUtils.isCNSku() || CloudUtils.isCTA()) {
                        mFriendDrawerLayout.setVisibility(View.GONE);
                    }
                    mAddFriendLayout.setVisibility(View.GONE);
                }
            }
        });

    }

    /**
     * Refills the home cloud rows in place on the UI thread and redraws them with the current
     * progress state. The previous check is put back only while states are current, that is, while
     * mIsHomeBoxTimeOut is false. isSwitchState is true only from
     * HomeBoxUpdateListener.onUpdateDone.
     */
    private void rescanHomeCloudList(final boolean isSwitchState) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (mHomeCloudListAdapter != null) {
                    String title = getItemTitleIfNeed(mHomeCloudListView);
                    mHomeCloudListAdapter.setProgressing(mIsHomeBoxGetingDevice);
                    initHomeCloudList();
                    mHomeCloudListAdapter.swipeHomeCloudList(mHomeCloudList);
                    mHomeCloudListAdapter.notifyDataSetChanged();
                    AbstractEPhotoActivity.Utility.setListViewHeightBasedOnChildren(mHomeCloudListView, getApplicationContext());
                    Log.d(TAG, "title=" + title + ", mIsHomeBoxTimeOut=" + mIsHomeBoxTimeOut);
                    if (title != null && !mIsHomeBoxTimeOut) {
                        refreshCheckedItemIfNeed(mHomeCloudListView, title, DRAWERSELECT_HOME_CLOUD_LIST);
                    }
                    // Each rescan with current states restarts the 60 s countdown; if no rescan
                    // follows, TimeOutHomeBoxDeviceTask marks the states stale again.
                    if(!mIsHomeBoxTimeOut) {
                        mHandler.removeCallbacks(TimeOutHomeBoxDeviceTask);
                        mHandler.postDelayed(TimeOutHomeBoxDeviceTask, 60000);
                    }
                    // Finishes the click that started the device update. With exactly one device,
                    // the row at mHomeCloudPosition is handled like a direct click: an "on" device
                    // finishes with the home cloud result, while suspended or offline devices only
                    // show a toast. Two or more devices do nothing more; none shows the "no
                    // device" toast.
                    if (isSwitchState) {
                        List<String> devices = WebServiceStub.getHomeBoxDevices();
                        if(devices != null && devices.size() > 0) {
                            if (devices != null && devices.size() == 1) {
                                Bundle data = new Bundle();
                                // mHomeCloudPosition must still be a valid row in the list that
                                // initHomeCloudList just rebuilt.
                                HashMap<String, String> map = (HashMap<String, String>) mHomeCloudListAdapter.getItem(mHomeCloudPosition);
                                String state = map.get(STATUS);
                                final String device = map.get(CLOUDNAME);
                                Log.i(TAG, "state: " + state + ", device: " + device);
                                if (WebServiceStub.isHomeBoxDeviceOn(state)) {
                                    AsusTracker.sendEvents(EPhotoAppImpl.getAppContext(), "Button Press", "Home Cloud", "Home Cloud", null);
                                    WebServiceStub.setHomeBoxDevice(getApplicationContext(), device);
                                    if (mDrawerLayout != null)
                                        mDrawerLayout.closeDrawers();
                                    setUpDrawerHighlight(DRAWERSELECT_HOME_CLOUD_LIST, mHomeCloudPosition);
                                    mHandler.postDelayed(new Runnable() {

                                        @Override
                                        public void run() {
                                            Intent intent = new Intent();
                                            Bundle data = new Bundle();
                                            data.putInt("drawer_list", DRAWERSELECT_HOME_CLOUD_LIST);
                                            data.putInt("drawer_position", mHomeCloudPosition);
                                            data.putInt("homecloud_typebit", mHomeCloudDataBase.getTypeBit());
                                            intent.putExtras(data);
                                            setResult(DRAWERSELECT_HOME_CLOUD_LIST, intent);
                                            finish();
                                        }
                                    }, 220);
                                } else if(WebServiceStub.isHomeBoxDeviceSuspend(state)) {
                                    Log.i(TAG, "isHomeBoxDeviceSuspend");
                                    String message = getApplicationContext().getString(R.string.homebox_device_suspended_toast);
                                    String suspendedMsg = String.format(message, device);
                                    Toast.makeText(getApplicationContext(), suspendedMsg, Toast.LENGTH_SHORT).show();
                                } else if(WebServiceStub.isHomeBoxDeviceOff(state)) {
                                    Log.i(TAG, "isHomeBoxDeviceOff");
                                    String message = getApplicationContext().getString(R.string.homebox_device_offline_toast);
                                    String offLineMsg = String.format(message, device);
                                    Toast.makeText(getApplicationContext(), offLineMsg, Toast.LENGTH_SHORT).show();
                                }
                            }
                        } else {
                            String noDeviceMsg = getApplicationContext().getString(R.string.no_device);
                            Toast.makeText(getApplicationContext(), noDeviceMsg, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });
    }

    /**
     * Refills the cloud and friends rows on the UI thread and restores their checks by title. The
     * init methods clear and refill the same list objects that were given to the adapters, so
     * notifyDataSetChanged is enough. It then rebuilds the add-cloud and add-friend rows the same
     * way rescanAddSource does.
     */
    private void rescanCloudList() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (mCloudListAdapter != null) {
                    String title = getItemTitleIfNeed(mCloudListView);
                    initCloudList();
                    mCloudListAdapter.notifyDataSetChanged();
                    AbstractEPhotoActivity.Utility.setListViewHeightBasedOnChildren(mCloudListView, getApplicationContext());
                    if (title != null) {
                        refreshCheckedItemIfNeed(mCloudListView, title, DRAWERSELECT_CLOUD_LIST);
                    }
                }


                if (mFriendsListAdapter != null) {
                    String title = getItemTitleIfNeed(mFriendsListView);
                    initFriendsList();
                    mFriendsListAdapter.notifyDataSetChanged();
                    AbstractEPhotoActivity.Utility.setListViewHeightBasedOnChildren(mFriendsListView, getApplicationContext());
                    if (title != null) {
                        refreshCheckedItemIfNeed(mFriendsListView, title, DRAWERSELECT_FRIEND_LIST);
                    }
                }

                if (checkCloudAccount()) {
                    mAddCloudLayout.setVisibility(View.VISIBLE);
                    mAddCloudLayout.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            AsusTracker.sendEvents(EPhotoAppImpl.getAppContext(),"Button Press", "Cloud", "Add cloud service", null);

                            isShowFriend = false;
                            mHandler.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    mDrawerLayout.closeDrawers();
                                    if (mCloudLastCheckPosition != -1)
                                        mCloudListView.setItemChecked(mCloudLastCheckPosition, true);
                                }
                            }, 200);


                            if(EPhotoUtils.checkCTANetworkPermission(MapActivity.this)) {
                            if (isNetworkOnline()) {
                                 showAddAccountDialog();
                            } else {
                                  showNetworkSettingDialog();
                            }
                        }
                        }
                    });
                } else {
                    mAddCloudLayout.setVisibility(View.GONE);
                }

                if (checkFriendAccount()) {
                    mAddFriendLayout.setVisibility(View.VISIBLE);
                    mFriendDrawerLayout.setVisibility(View.VISIBLE);
                    mAddFriendLayout.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            AsusTracker.sendEvents(EPhotoAppImpl.getAppContext(),"Button Press", "Friends photos", "Add friend service", null);

                            isShowFriend = true;
                            mHandler.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    if (mFriendsLastCheckPosition != -1)
                                        mFriendsListView.setItemChecked(mFriendsLastCheckPosition, true);
                                    mDrawerLayout.closeDrawers();
                                }
                            }, 200);

                            if(isNetworkOnline()){
                                showAddAccountDialogForFriends();
                            } else {
                                showNetworkSettingDialog();
                            }
                        }
                    });
                } else {
                    if (CloudUtils.isCNSku() || CloudUtils.isCTA()) {
                        mFriendDrawerLayout.setVisibility(View.GONE);
                    }
                    mAddFriendLayout.setVisibility(View.GONE);
                }
            }
        });

    }

    /**
     * Brings the shared list in line with the sign-in state in the background. It first waits up
     * to 60 × 50 ms = 3 s for initSharedList to finish, then lazily creates the thumbnail holder.
     * If the service reports a state that matches the list, it returns; otherwise it runs
     * initSharedList again.
     */
    private void rescanSharedList() {

        AsyncTaskUtil.executeInParallel(new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                if (!mOmletFirstInitDone) {
                    int counter = 0;
                    // Locks the AsyncTask itself only so that wait(50) can serve as a timed sleep;
                    // nothing notifies this monitor.
                    synchronized (this) {
                        do {
                            try {
                                wait(50);
                                counter++;
                            } catch (InterruptedException e) {
                            }
                        } while (!mOmletFirstInitDone && counter < 60);
                    }
                }
                if (mOmletFirstInitDone) {
                    if (mOmletIdentitiesThumbnailHolder == null) {
                        AsyncTaskUtil.executeInParallel(new AsyncTask<Void, Void, Void>() {

                            @Override
                            protected Void doInBackground(Void... params) {
                                mOmletIdentitiesThumbnailHolder = OmletIdentitiesThumbnailHolder.getInstance(MapActivity.this, getDataManager());
                                return null;
                            }

                        }, new Void[0]);

                    }
                    // The login check needs service version 129 or later and a bound service. With
                    // an older version, no binding, or a RemoteException, control falls through
                    // and the list is rebuilt.
                    if (OmletServiceBinder.sOmletVersionCode >= 129) {
                        IOsmService osmService = OmletServiceBinder.getInstance();
                        if (osmService != null) {
                            try {
                                boolean isOmletLoggedIn = osmService.isLoggedIn();
                                // Signed in with identity rows (more than one row), or signed out
                                // with only the placeholder (null or one row), means the list is
                                // already right and nothing is rebuilt.
                                if (isOmletLoggedIn
                                        && mSharedList != null && mSharedList.size() > 1) {
                                    return null;
                                } else if (!isOmletLoggedIn
                                        && (mSharedList == null || mSharedList.size() == 1))
                                    return null;
                            } catch (RemoteException e) {
                            }
                        }
                    }
                    mOmletFirstInitDone = false;
                    AsyncTaskUtil.executeInParallel(new AsyncTask<Void, Void, Void>() {

                        @Override
                        protected Void doInBackground(Void... params) {
                            initSharedList();
                            return null;
                        }

                    }, new Void[0]);
                }
                return null;
            }

        }, new Void[0]);
    }

    /**
     * Returns the TITLE of the row checked in listView, or null when nothing is checked or the
     * checked index is beyond the current adapter contents.
     */
    private String getItemTitleIfNeed(ListView listView) {
        String title = null;
        int prePosition = listView.getCheckedItemPosition();
        if (prePosition != ListView.INVALID_POSITION) {
            try {
                title = ((HashMap<String, String>) listView.getAdapter().getItem(
                        prePosition)).get(TITLE);
            } catch (IndexOutOfBoundsException e) {
            }
        }

        return title;
    }

    /**
     * Clears the check, then checks the first row whose TITLE equals title and records it through
     * setUpDrawerHighlight, which also saves it to preferences. If no row matches, the list stays
     * unchecked.
     */
    private void refreshCheckedItemIfNeed(ListView listView, String title, int which) {
        listView.setItemChecked(ListView.INVALID_POSITION, false);
        for (int i = 0; i < listView.getCount(); i++) {
            if (((HashMap<String, Object>) listView.getAdapter().getItem(i)).get(TITLE).equals(
                    title)) {
                listView.setItemChecked(i, true);
                setUpDrawerHighlight(which, i);
                break;
            }
        }
    }

    /**
     * Builds one untitled-icon row per device_album_strings entry. The row at index 3 is removed
     * when the face library file is missing, so positions 0 to 2 still line up with
     * mDeviceCluster.
     */
    private void initDeviceList() {

        mDeviceAlbumStrings = this.getResources().getStringArray(R.array.device_album_strings);
        mDeviceList = new ArrayList<HashMap<String, Object>>();
        for(int i=0; i < mDeviceAlbumStrings.length; i++) {
            HashMap<String, Object> hmDevice = new HashMap<String, Object>();
            hmDevice.put(ICON, "");
            hmDevice.put(TITLE, mDeviceAlbumStrings[i]);
            mDeviceList.add(hmDevice);
        }

        if (!FaceUtils.IsSoFileExist()) {
            mDeviceList.remove(3);
            AbstractEPhotoActivity.Utility.setListViewHeightBasedOnChildren(mDeviceListView, getApplicationContext());
        }
    }

    /**
     * Chooses between identity rows (message 2) and a single placeholder (message 3). A missing
     * package or a failed or empty query gives the "add" placeholder; a version below 129 gives
     * the "update" placeholder. Finding at least one owned identity registers the observer once,
     * binds the service and sends message 2.
     */
    private void initSharedList() {
        int title_string_id = R.string.share_myshare_add;

        try {
            PackageManager pm = getPackageManager();
            if (pm != null) {
                PackageInfo pInfo = pm.getPackageInfo("mobisocial.omlet", 0);
                if (pInfo.versionCode >= 129) {
                    ContentResolver resolver = getContentResolver();
                    ContentProviderClient omletClient = resolver
                            .acquireContentProviderClient(OmletAPI.IDENTITY_URI);
                    if (omletClient != null) {
                        // The client is released at once; acquiring it only tests whether the
                        // identity provider exists before querying through the resolver.
                        omletClient.release();
                        Cursor cursor = null;
                        try {
                            cursor = resolver.query(OmletAPI.IDENTITY_URI, new String[] {
                                "Id"
                            }, "Owned = 1", null, null);
                            // Any exception during the query is swallowed and falls through to the
                            // placeholder path; the cursor is closed in every case.
                            if (cursor != null && cursor.getCount() > 0) {
                                if (!mOmletObserverRegistered) {
                                    resolver.registerContentObserver(OmletAPI.IDENTITY_OWNER_URI, false,
                                            mOmletObserver);
                                    OmletServiceBinder.bindOsmService(this);
                                    mOmletObserverRegistered = true;
                                }
                                mHandler.sendEmptyMessage(2);
                                mOmletFirstInitDone = true;
                                return;
                            }
                        } catch (Exception e) {
                        } finally {
                            if (cursor != null) {
                                cursor.close();
                            }
                        }
                    }
                } else {
                    title_string_id = R.string.share_myshare_update;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        Message message = Message.obtain(mHandler, 3);
        message.arg1 = title_string_id;
        mHandler.sendMessage(message);
        mOmletFirstInitDone = true;
    }

    /**
     * Synchronized because both onCreate paths and the UI-thread rescans call it. When CFS is not
     * ready, the list stays empty after clearing. Logged out gives one "NoDeviceAdd" row. Logged
     * in gives, for each account id, one row per device, or a single "NoDeviceLogin" row when no
     * devices are known. For example, one account with two devices gives two rows.
     */
    private synchronized void initHomeCloudList() {
        if(mHomeCloudDataBase == null) {
            mHomeCloudDataBase = ((EPhotoAppImpl) getApplication()).getCloudDataFactory().getHomeCloudDataBase(getApplicationContext());
        }

        // The section's visibility follows whether the home cloud is available on this device, on
        // each rebuild.
        if(mHomeCloudDataBase.availabeInDevice(getApplicationContext())) {
            mHomeCloudDrawerLayout.setVisibility(View.VISIBLE);
        } else {
            mHomeCloudDrawerLayout.setVisibility(View.GONE);
        }
        if(mHomeCloudList != null) {
            mHomeCloudList.clear();
        } else  {
            mHomeCloudList = new ArrayList<HashMap<String, String>>();
        }
        boolean isServiceBound = false;
        if(isCFSAvailable) {
            isServiceBound = ((EPhotoAppImpl)getEPhotoApplication()).isCFSReady();
        }
        if(isServiceBound) {
            if(LogFunction.isLogined(CloudUtils.STR_HOMEBOX, null, getApplicationContext())) {
                Log.d(TAG, "HomeCloud Logined !!");
                String[] actions = mHomeCloudDataBase.getAccountUserId(getApplicationContext());
                if (actions != null) {
                    for (int i = 0; i < actions.length; i++) {
                        String accName = WebServiceStub.getAccountNameByUserId(6, actions[i], getApplicationContext());
                        DebugLog.d(TAG, "HomeCloud account name = " + accName);
                            HashMap<String, String> hmCloud = new HashMap<String, String>();
                            hmCloud.put(ICON, String.valueOf(R.drawable.photo_drawer_home_box_icon));
                            hmCloud.put(TITLE, CloudUtils.STR_HOMEBOX);
                            hmCloud.put(CLOUDNAME, getString(R.string.HomeCloudName));
                            List<String> devices = WebServiceStub.getHomeBoxDevices();
                            if(devices != null &&  devices.size() != 0) {
                                for(int k=0; k< devices.size() ; k++) {
                                    Log.d(TAG, "HomeCloud devices.size() = " + devices.size());
                                    // each device gets its own entry
                                    HashMap<String, String> hmDevice = new HashMap<String, String>(hmCloud);
                                    hmDevice.put(TITLE, "");
                                    hmDevice.put(CLOUDNAME, devices.get(k));
                                    hmDevice.put(ACCOUNT, "");
                                    hmDevice.put(ACTIONID, actions[i]);
                                    // Device state is looked up by index k, so
                                    // getHomeBoxDeviceState must use the same order as
                                    // getHomeBoxDevices.
                                    String state = WebServiceStub.getHomeBoxDeviceState(k);
                                    if(mIsHomeBoxTimeOut) {
                                        hmDevice.put(STATUS, HOME_BOX_TIME_OUT_STATUS);
                                    } else {
                                        hmDevice.put(STATUS, state);
                                    }
                                    mHomeCloudList.add(hmDevice);
                                }
                            } else {
                                Log.d(TAG, "First launch");
                                hmCloud.put(ICON, String.valueOf(R.drawable.photo_drawer_home_box_icon));
                                hmCloud.put(TITLE, "");
                                hmCloud.put(CLOUDNAME, getString(R.string.NoDeviceLogin));
                                hmCloud.put(ACCOUNT, "");
                                hmCloud.put(ACTIONID, "");
                                hmCloud.put(STATUS, "");
                                mHomeCloudList.add(hmCloud);
                            }
                    }
                } else  {
                    Log.e(TAG, "HomeCloud action is null !!");
                }
            } else {
                if(mHomeCloudDataBase != null) {
                    Log.d(TAG, "HomeCloud not Logined !!");
                }
                HashMap<String, String> hmCloud = new HashMap<String, String>();
                hmCloud.put(ICON, String.valueOf(R.drawable.photo_drawer_home_box_icon));
                hmCloud.put(TITLE, "");
                hmCloud.put(CLOUDNAME, getString(R.string.NoDeviceAdd));
                hmCloud.put(ACCOUNT, "");
                hmCloud.put(ACTIONID, "");
                hmCloud.put(STATUS, "");
                mHomeCloudList.add(hmCloud);
            }
        }
    }


    /**
     * Adds rows only for non home-box sources whose service is ready and that are logged in and
     * syncable. A source without multi-account support contributes only its first account id (i >=
     * 1 is skipped). The home box has its own list in initHomeCloudList.
     */
    private synchronized void initCloudList() {
        if(mCloudList != null) {
            mCloudList.clear();
        } else  {
            mCloudList = new ArrayList<HashMap<String, String>>();
        }
        for (CloudDataFactory.CloudDataBase cd : mCloudData) {
            if(cd.isHomeBoxCloud()) {
                continue;
            }
            boolean isServiceBound = false;
            if(SNSFunctionProxy.isSNSSource(cd.getSourceInt())) {
                if(isSNSAvailable) {
                    isServiceBound = ((EPhotoAppImpl)getEPhotoApplication()).isSNSReady();
                }
            } else if(CFSFunctionProxy.isCFSSource(cd.getSourceInt())) {
                if(isCFSAvailable) {
                    isServiceBound = ((EPhotoAppImpl)getEPhotoApplication()).isCFSReady();
                }
            }
            if(isServiceBound && LogFunction.isLogined(cd.getSourceString(), null, getApplicationContext())) {
                Log.d(TAG, "Drawer : " + cd.getSourceString() + "Logined !!");
                String[] actions = cd.getAccountUserId(getApplicationContext());
                if (actions != null) {
                    for (int i = 0; i < actions.length; i++) {
                        String accName = WebServiceStub.getAccountNameByUserId(cd.getSourceInt(), actions[i], getApplicationContext());
                        if(cd.supportMultiAccount()) {
                            DebugLog.d(TAG, "Account name = " + accName);
                            DebugLog.d(TAG, "actions = " + actions[i]);
                        } else if(i >= 1) {
                            Log.d(TAG, "not support multi-account");
                            continue;
                        }
                        boolean isSyncable = LogFunction.isSyncable(cd.getSourceString(), getApplicationContext(), accName);
                        if(isSyncable) {
                            HashMap<String, String> hmCloud = new HashMap<String, String>();
                            hmCloud.put(ICON, String.valueOf(cd.getDrawerIconId()));
                            hmCloud.put(TITLE, cd.getSourceString());

                            hmCloud.put(CLOUDNAME, getString(cd.getStringResId()));

                            if(cd.supportMultiAccount()) {
                                if(actions.length > 1) {
                                    // With several accounts on one source, the label shows the
                                    // part of the account name before "@", so "x@y" becomes "
                                    // (x)". With a single account, the label stays empty.
                                    String account = accName.substring(0, accName.indexOf("@"));
                                    hmCloud.put(ACCOUNT, " (" + account + ")");
                                    hmCloud.put(ACTIONID, actions[i]);
                                } else {
                                    hmCloud.put(ACCOUNT, "");
                                    hmCloud.put(ACTIONID, actions[i]);
                                }
                            } else {
                                hmCloud.put(ACCOUNT, "");
                                hmCloud.put(ACTIONID, "");
                            }

                            hmCloud.put(STATUS, cd.getStatusId());
                            mCloudList.add(hmCloud);
                        }
                    }
                }
            }
        }
    }

    /**
     * Adds at most one row, for the cloud entry whose source int is 1, when SNS is ready and that
     * account is logged in and syncable. The account name is saved under "Facebook_account"; when
     * it changes, or when the source is logged out, the pinned friends of type 0 are deleted.
     */
    private synchronized void initFriendsList() {
        if(mFriendsList != null) {
            mFriendsList.clear();
        } else  {
            mFriendsList = new ArrayList<HashMap<String, String>>();
        }
        if(isSNSAvailable) {
            boolean isServiceBound = false;
            isServiceBound = ((EPhotoAppImpl)getEPhotoApplication()).isSNSReady();
            CloudDataFactory.CloudDataBase friendsDb = getFacebookCloudDataBase();
            if(isServiceBound && friendsDb != null && friendsDb.getSourceInt() == 1) {
                String[] actions = friendsDb.getAccountUserId(getApplicationContext());
                if(actions != null && ((EPhotoAppImpl)getEPhotoApplication()).isSNSReady()) {
                    if(LogFunction.isLogined(friendsDb.getSourceString(), null, getApplicationContext())) {
                        String accName = WebServiceStub.getAccountNameByUserId(friendsDb.getSourceInt(), actions[0], getApplicationContext());
                        // check account replaced or not
                        String prefString = mSharedPreferences.getString("Facebook_account", null);
                        if(prefString == null) {
                            putPreference("Facebook_account", accName);
                        } else if (!accName.equals(prefString)) {
                            putPreference("Facebook_account", accName);
                            clearPinDB(0);
                        }

                        boolean isSyncable = LogFunction.isSyncable(friendsDb.getSourceString(), getApplicationContext(), actions[0]);
                        if(isSyncable) {
                            HashMap<String, String> hmFriends = new HashMap<String, String>();
                            hmFriends.put(ICON, String.valueOf(friendsDb.getDrawerIconId()));
                            hmFriends.put(TITLE, friendsDb.getSourceString());
                            hmFriends.put(CLOUDNAME, getString(friendsDb.getStringResId()));
                            hmFriends.put(STATUS, friendsDb.getStatusId());
                            mFriendsList.add(hmFriends);
                        }
                    } else {
                        if(!WebServiceStub.isLogined(1, null, getApplicationContext())) {
                            //Facebook is logout so we should remove the data from PinDB
                            clearPinDB(0);
                        }
                    }
                }
            }
        }
    }

    /**
     * commit writes synchronously, so the new account name is stored before clearPinDB runs.
     */
    private void putPreference(String key, String value) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Deletes each pinned friend of the given type, one by one, from the list that
     * getPinFriendList returns for (type, 2); a null list deletes nothing.
     */
    private void clearPinDB(int type) {
        List<PinFriendData> list = mStampManager.getPinFriendList(type, 2);
        if(list != null) {
            for(int i = 0; i< list.size(); i++) {
                mStampManager.deletePinFriend(type, list.get(i).getFriendId());
            }
        }
    }

    /**
     * Runs through mHandler message 1 after the row lists are filled. It creates all five adapters
     * with their click handlers, registers service callbacks that rescan the lists when SNS or CFS
     * data arrives, and finally restores the saved highlight with setDrawerItemState.
     */
    private void setupListView() {
        // Device, friends and shared rows bind icon and title; cloud and home cloud rows bind
        // icon, display name, account label and status.
        String[] from = {ICON, TITLE};
        int[] to = {R.id.drawer_list_item_icon, R.id.drawer_list_item_title};
        String[] from_cloud = {ICON, CLOUDNAME, ACCOUNT, STATUS};
        int[] to_homecloud = {R.id.drawer_homecloud_list_item_icon, R.id.drawer_homecloud_list_item_title,
                R.id.drawer_homecloud_list_item_account, R.id.drawer_homecloud_list_item_status};

        mDeviceListAdapter = new SimpleDrawerAdapter(this, mDeviceList,
                R.layout.photo_drawer_list_item, from, to);
        mDeviceListView.setAdapter(mDeviceListAdapter);
        // Starts at 0 so the first highlight placed in another list also clears the device list's
        // check.
        mDeviceLastCheckPosition = 0;
        mDeviceListAdapter.notifyDataSetChanged();
        AbstractEPhotoActivity.Utility.setListViewHeightBasedOnChildren(mDeviceListView, getApplicationContext());
        mDeviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, final int position, long arg3) {
                if (mDeviceCluster[position] == 0) {
                    AsusTracker.sendEvents(EPhotoAppImpl.getAppContext(), "Button Press", "Device Photos", "All Photos", null);
                } else {
                    switch (mDeviceCluster[position]) {
                        case 1:
                            AsusTracker.sendEvents(EPhotoAppImpl.getAppContext(), "Button Press", "Device Photos", "Albums", null);
                            break;
                        case 64:
                            AsusTracker.sendEvents(EPhotoAppImpl.getAppContext(), "Button Press", "Device Photos", "Events Wall", null);
                            break;
                        default:
                            AsusTracker.sendEvents(EPhotoAppImpl.getAppContext(), "Button Press", "Device Photos", "Face detection", null);
                            break;
                    }
                }
                // The selection is saved before finishing, so the next drawer opens with it
                // highlighted.
                setUpDrawerHighlight(DRAWERSELECT_DEVICE_LIST, position);
                mDrawerLayout.closeDrawers();
                // Finishing 220 ms later lets the drawer close first; the caller gets the device
                // list code with the clicked position as extras.
                mHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        Intent intent = new Intent();
                        Bundle data = new Bundle();
                        data.putInt("drawer_list", DRAWERSELECT_DEVICE_LIST);
                        data.putInt("drawer_position", position);
                        intent.putExtras(data);
                        setResult(DRAWERSELECT_DEVICE_LIST, intent);
                        finish();
                    }
                }, 220);
            }
        });

        mCloudListAdapter = new SimpleCloudDrawerAdapter(this, mCloudList,
                R.layout.photo_drawer_cloud_list_item, from_cloud, new int[] { R.id.drawer_cloud_list_item_icon,
                R.id.drawer_cloud_list_item_title, R.id.drawer_cloud_list_item_account, R.id.drawer_cloud_list_item_status });

        // For text views, an empty string hides the view and any other string is shown as text.
        // Any other view with string data is treated as an ImageView whose string holds a drawable
        // id, and an empty string hides it. Returning true in every case keeps SimpleAdapter's
        // default binding from running.
        mCloudListAdapter.setViewBinder(new SimpleAdapter.ViewBinder()
        {
            public boolean setViewValue(View view, Object data, String textRepresentation)
            {
               if (view instanceof TextView && data instanceof String)
               {
                  TextView tv = (TextView)view;
                  if(!((String) data).equals("")) {
                      tv.setText((String)data);
                      tv.setVisibility(View.VISIBLE);
                  } else {
                      tv.setVisibility(View.GONE);
                  }
                  return true;
               }
               else if (data instanceof String)
               {
                  ImageView iv = (ImageView)view;
                  if(!((String) data).equals("")) {
                      iv.setImageResource(Integer.valueOf((String) data));
                      iv.setVisibility(View.VISIBLE);
                  } else {
                      iv.setVisibility(View.GONE);
                  }
                  return true;
               }

               return true;
            }
        });
        mCloudListView.setAdapter(mCloudListAdapter);
        AbstractEPhotoActivity.Utility.setListViewHeightBasedOnChildren(mCloudListView, getApplicationContext());

        mCloudListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, final int position, long arg3) {
                // The first cloud click needs the CTA network permission. If it is refused, the
                // old highlight comes back and the drawer closes without a result.
                if(!AbstractEPhotoActivity.getmCloudCTAflag()){
                    if(EPhotoUtils.checkCTANetworkPermission(MapActivity.this)) {
                        AbstractEPhotoActivity.CloudCTAisSet();
                    } else {
                        setDrawerItemState();
                        if(mDrawerLayout != null) mDrawerLayout.closeDrawers();
                        return;
                    }
                }

                // A click on the row that is already selected only closes the drawer.
                if(mCloudLastCheckPosition == position) {
                    mDrawerLayout.closeDrawers();
                } else {
                    final String titleString = mCloudList.get(position).get(TITLE);
                    if(titleString != null) {
                        AsusTracker.sendEvents(EPhotoAppImpl.getAppContext(),"Button Press", "Cloud", titleString, null);
                    }
                    ((EPhotoAppImpl) getApplication()).bindCloudService(true);
                    if(SNSFunctionProxy.isSNSSource(CloudUtils.getSourceByTitle(titleString))) {
                        ((EPhotoAppImpl) getApplication()).setSNSServiceCallback(new WaitDataCallback(false) {

                            @Override
                            public void onDataGot() {
                               onCloudClick(titleString, position);
                            }

                        });
                    } else if (CFSFunctionProxy.isCFSSource(CloudUtils.getSourceByTitle(titleString))) {
                        ((EPhotoAppImpl) getApplication()).setCFSServiceCallback(new WaitDataCallback(false) {

                            @Override
                            public void onDataGot() {
                               onCloudClick(titleString, position);
                            }

                        });
                    }
                    mHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            Intent intent = new Intent();
                            Bundle data = new Bundle();
                            data.putInt("drawer_list", DRAWERSELECT_CLOUD_LIST);
                            data.putInt("drawer_position", position);
                            data.putString("cloud_title", titleString);
                            data.putString("action_id", mCloudList.get(position).get(ACTIONID));
                            data.putString("account", mCloudList.get(position).get(ACCOUNT));
                            intent.putExtras(data);
                            setResult(DRAWERSELECT_CLOUD_LIST, intent);
                            finish();
                        }
                    }, 220);
                }
            }
        });
        mHomeCloudListAdapter = new SimpleHomeCloudDrawerAdapter(this,
                mHomeCloudList, R.layout.photo_drawer_homecloud_list_item, from_cloud, to_homecloud);

        mHomeCloudListAdapter.setViewBinder(new SimpleAdapter.ViewBinder()
        {
            public boolean setViewValue(View view, Object data, String textRepresentation)
            {

               if (view instanceof TextView && data instanceof String)
               {
                  TextView tv = (TextView)view;
                  if(!((String) data).equals("")) {
                      tv.setText((String)data);
                      tv.setVisibility(View.VISIBLE);
                  } else {
                      tv.setVisibility(View.GONE);
                  }
                  return true;
               }
               else if (data instanceof String)
               {
                  ImageView iv = (ImageView)view;
                  if(!((String) data).equals("")) {
                      iv.setImageResource(Integer.valueOf((String) data));
                      iv.setVisibility(View.VISIBLE);
                  } else {
                      iv.setVisibility(View.GONE);
                  }
                  return true;
               }
               return true;
            }
        });

        mHomeCloudListView.setAdapter(mHomeCloudListAdapter);
        AbstractEPhotoActivity.Utility.setListViewHeightBasedOnChildren(mHomeCloudListView, getApplicationContext());

        mHomeCloudListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, final int position, long arg3) {
                // The position is recorded and highlighted right away; whether the click opens,
                // wakes, refreshes or logs in is decided only when CFS data arrives.
                mHomeCloudPosition = position;
                mHomeCloudLastCheckPosition = position;
                mHomeCloudListView.setItemChecked(position, true);
                // to set the highlight of homecloud list item
                mHomeCloudListAdapter.setItemSelected(position);
                mHomeCloudListAdapter.notifyDataSetChanged();

                ((EPhotoAppImpl) getApplication()).bindCloudService(true);
                ((EPhotoAppImpl) getApplication()).setCFSServiceCallback(new WaitDataCallback(false) {

                    @Override
                    public void onDataGot() {
                        if(LogFunction.isLogined(CloudUtils.STR_HOMEBOX, null, getApplicationContext())) {
                            if (!AbstractEPhotoActivity.getmHomeCloudCTAflag()) {
                                if (EPhotoUtils.checkCTANetworkPermission(MapActivity.this)) {
                                    AbstractEPhotoActivity.HomeCloudCTAisSet();
                                } else {
                                    setDrawerItemState();
                                    if (mDrawerLayout != null) mDrawerLayout.closeDrawers();
                                    return;
                                }
                            }
                            List<String> devices = WebServiceStub.getHomeBoxDevices();
                            if(devices != null && devices.size() != 0) {
                                // Stale states are never acted on. Instead a device update starts
                                // with a 60 s watchdog, the list shows progress, and the old
                                // highlight comes back; the outcome arrives through
                                // HomeBoxUpdateListener and rescanHomeCloudList(true).
                                if(mIsHomeBoxTimeOut) {
                                    String HomeCloud = getApplicationContext().getString(R.string.homebox_name);
                                    String message = getApplicationContext().getString(R.string.homebox_connecting_device);
                                    String checkMsg = String.format(message, HomeCloud);
                                    Toast.makeText(getApplicationContext(), checkMsg, Toast.LENGTH_SHORT).show();
                                    mIsHomeBoxGetingDevice = true;
                                    mHomeCloudListAdapter.setProgressing(mIsHomeBoxGetingDevice);
                                    mHomeCloudListAdapter.notifyDataSetChanged();
                                    WebServiceStub.updateHomeBoxDevices(getApplicationContext(), new HomeBoxUpdateListener());
                                    setDrawerItemState();
                                    if (mDrawerLayout != null) mDrawerLayout.closeDrawers();
                                    Log.d(TAG, "HomeBoxTimeOut return");
                                    return;
                                }
                                HashMap<String, String> map = (HashMap<String, String>) mHomeCloudListAdapter.getItem(position);
                                final String state = map.get(STATUS);
                                final String device = map.get(CLOUDNAME);
                                // An "on" device is selected and the activity finishes with the
                                // home cloud code, the position and the source's type bit. A
                                // suspended device gets a wake-up sync whose outcome
                                // HomeBoxWakeUpListener shows as a toast. An offline device only
                                // gets a toast.
                                if(WebServiceStub.isHomeBoxDeviceOn(state)) {
                                    AsusTracker.sendEvents(EPhotoAppImpl.getAppContext(), "Button Press", "Home Cloud", "Home Cloud", null);
                                    Log.i(TAG, "isHomeBoxDeviceOn");
                                    WebServiceStub.setHomeBoxDevice(getApplicationContext(), device);
                                     if(mDrawerLayout != null) mDrawerLayout.closeDrawers();
                                     setUpDrawerHighlight(DRAWERSELECT_HOME_CLOUD_LIST, position);
                                     mHandler.postDelayed(new Runnable() {

                                         @Override
                                         public void run() {
                                             Intent intent = new Intent();
                                             Bundle data = new Bundle();
                                             data.putInt("drawer_list", DRAWERSELECT_HOME_CLOUD_LIST);
                                             data.putInt("drawer_position", position);
                                             data.putInt("homecloud_typebit", mHomeCloudDataBase.getTypeBit());
                                             intent.putExtras(data);
                                             setResult(DRAWERSELECT_HOME_CLOUD_LIST, intent);
                                             finish();
                                         }
                                     }, 220);
                                } else if(WebServiceStub.isHomeBoxDeviceSuspend(state)) {
                                    Log.i(TAG, "isHomeBoxDeviceSuspend");
                                    String message = getApplicationContext().getString(R.string.homebox_device_wakeup_toast);
                                    String wakeupMsg = String.format(message, device);
                                    Toast.makeText(getApplicationContext(), wakeupMsg, Toast.LENGTH_SHORT).show();
                                    HomeBoxWakeUpListener hbWakeUpListener = new HomeBoxWakeUpListener(device);
                                    WebServiceStub.setHomeBoxDevice(getApplicationContext(), device);
                                    WebServiceStub.startSyncAllImage(6, getApplicationContext(), hbWakeUpListener);
                                    setDrawerItemState();
                                    if(mDrawerLayout != null) mDrawerLayout.closeDrawers();
                                } else if(WebServiceStub.isHomeBoxDeviceOff(state)) {
                                    Log.i(TAG, "isHomeBoxDeviceOff");
                                    String message = getApplicationContext().getString(R.string.homebox_device_offline_toast);
                                    String offLineMsg = String.format(message, device);
                                    Toast.makeText(getApplicationContext(), offLineMsg, Toast.LENGTH_SHORT).show();
                                    setDrawerItemState();
                                    if(mDrawerLayout != null) mDrawerLayout.closeDrawers();
                                }
                            } else {
                                // No device list yet: fetch one, as in the stale case, but without
                                // the progress spinner.
                                Log.i(TAG, "Get device list");
                                String HomeCloud = getApplicationContext().getString(R.string.homebox_name);
                                String message = getApplicationContext().getString(R.string.homebox_connecting_device);
                                String checkMsg = String.format(message, HomeCloud);
                                Toast.makeText(getApplicationContext(), checkMsg, Toast.LENGTH_SHORT).show();
                                WebServiceStub.updateHomeBoxDevices(getApplicationContext(), new HomeBoxUpdateListener());
                                setDrawerItemState();
                                if(mDrawerLayout != null) mDrawerLayout.closeDrawers();
                            }

                        } else {
                            // Not logged in. With the permission granted, the selection is
                            // cleared, a login listener is set to rescan the list on success, and
                            // the login flow starts 500 ms later.
                            if(EPhotoUtils.checkCTANetworkPermission(MapActivity.this)) {
                                AsusTracker.sendEvents(EPhotoAppImpl.getAppContext(),"Button Press", "Home Cloud", "Add home cloud service", null);

                                mHomeCloudListView.setItemChecked(ListView.INVALID_POSITION, true);
                                mHomeCloudListAdapter.setItemSelected(ListView.INVALID_POSITION);
                                WebServiceStub.setLoginListener(new LoginListener(6) {
                                    @Override
                                    public void onLogin() {
                                        Log.d(TAG, "HomeBox login !!!!");
                                        rescanHomeCloudList(false);
                                    }
                                });
                                mHandler.postDelayed(new Runnable() {

                                    @Override
                                    public void run() {
                                        LogFunction.login(CloudUtils.STR_HOMEBOX, MapActivity.this, null, null);
                                    }
                                }, 500);


                                setDrawerItemState();
                                if(mDrawerLayout != null) mDrawerLayout.closeDrawers();
                            } else {
                                setDrawerItemState();
                                if(mDrawerLayout != null) mDrawerLayout.closeDrawers();
                            }
                        }
                    }
                });
            }
        });

        // A friend click binds the services and decides only when SNS data arrives: the current
        // row just closes the drawer, another row highlights and finishes with the friends code.
        mFriendsListAdapter = new SimpleFriendDrawerAdapter(this, mFriendsList,
                R.layout.photo_drawer_list_item, from, to);
        mFriendsListView.setAdapter(mFriendsListAdapter);
        AbstractEPhotoActivity.Utility.setListViewHeightBasedOnChildren(mFriendsListView, getApplicationContext());
        mFriendsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, final int position, long arg3) {
                    ((EPhotoAppImpl) getApplication()).bindCloudService(true);
                    ((EPhotoAppImpl) getApplication()).setSNSServiceCallback(new WaitDataCallback(false) {

                        @Override
                        public void onDataGot() {
                            if (mFriendsLastCheckPosition == position) {
                                mDrawerLayout.closeDrawers();
                            } else {
                                final String titleString = mFriendsList.get(position).get(TITLE);
                                if(titleString != null) {
                                    AsusTracker.sendEvents(EPhotoAppImpl.getAppContext(),"Button Press", "Friends photos", titleString, null);
                                }
                                setUpDrawerHighlight(DRAWERSELECT_FRIEND_LIST, position);
                                mDrawerLayout.closeDrawers();
                                mHandler.postDelayed(new Runnable() {

                                    @Override
                                    public void run() {

                                        Intent intent = new Intent();
                                        Bundle data = new Bundle();
                                        data.putInt("drawer_list", DRAWERSELECT_FRIEND_LIST);
                                        data.putInt("drawer_position", position);
                                        data.putString("cloud_title", titleString);
                                        data.putString("action_id", mFriendsList.get(position).get(ACTIONID));
                                        data.putString("account", mFriendsList.get(position).get(ACCOUNT));
                                        intent.putExtras(data);
                                        setResult(DRAWERSELECT_FRIEND_LIST, intent);
                                        finish();
                                    }
                                }, 220);
                            }
                        }

                    });
            }
        });
        mSharedListAdapter = new SimpleShareDrawerAdapter(this,
                mSharedList, R.layout.photo_drawer_list_item, from, to);
        mSharedListView.setAdapter(mSharedListAdapter);
        AbstractEPhotoActivity.Utility.setListViewHeightBasedOnChildren(mSharedListView, getApplicationContext());
        mSharedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, final int position, long arg3) {

                // Creates the thumbnail holder in the background the first time a shared row is
                // clicked.
                if (mOmletIdentitiesThumbnailHolder == null) {
                    AsyncTaskUtil.executeInParallel(new AsyncTask<Void, Void, Void>() {

                        @Override
                        protected Void doInBackground(Void... params) {
                            mOmletIdentitiesThumbnailHolder = OmletIdentitiesThumbnailHolder.getInstance(MapActivity.this, getDataManager());
                            return null;
                        }

                    }, new Void[0]);
                }
                mDrawerLayout.closeDrawers();
                // A single row is the placeholder. It launches the companion package if version
                // 129 or later is installed and enabled; otherwise it opens that package's store
                // entry, with a web page as fallback when no activity handles the store URI.
                if (mSharedList.size() == 1) {
                    AsusTracker.sendEvents(EPhotoAppImpl.getAppContext(),"Button Press", "Shared photos", "Login OMlet", null);

                    mSharedListView.setItemChecked(ListView.INVALID_POSITION, true);
                    PackageManager pm = getPackageManager();
                    PackageInfo pInfo = null;
                    try {
                        pInfo = pm.getPackageInfo("mobisocial.omlet", 0);
                    } catch (PackageManager.NameNotFoundException e) {
                    }
                    if (pInfo != null && pInfo.versionCode >= 129) {
                        // Scans installed applications to check that the package is enabled before
                        // asking for its launch intent.
                        List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
                        for (ApplicationInfo packageInfo : packages) {
                            if ("mobisocial.omlet".equalsIgnoreCase(packageInfo.packageName)
                                    && packageInfo.enabled) {
                                Intent omletIntent = pm
                                        .getLaunchIntentForPackage("mobisocial.omlet");
                                startActivity(omletIntent);
                                return;
                            }
                        }
                    }
                    try {
                        // CN and CTA builds use a different store scheme and fallback page than
                        // other builds.
                        if (CloudUtils.isCNSku() || CloudUtils.isCTA()) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri
                                    .parse("wdj://detail/app/mobisocial.omlet"))
                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        } else {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=mobisocial.omlet"))
                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        }
                    } catch (ActivityNotFoundException anfe) {
                        try {
                            if (CloudUtils.isCNSku() || CloudUtils.isCTA()) {
                                startActivity(new Intent(
                                        Intent.ACTION_VIEW,
                                        Uri.parse("http://www.wandoujia.com/"))
                                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                            } else {
                                startActivity(new Intent(
                                        Intent.ACTION_VIEW,
                                        Uri.parse("http://play.google.com/store/apps/details?id=mobisocial.omlet"))
                                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                            }
                        } catch (ActivityNotFoundException anfe2) {
                        }
                    }
                } else {
                    // With identity rows present, the result also carries the list size so the
                    // caller can tell these rows from the placeholder.
                    setUpDrawerHighlight(DRAWERSELECT_SHARED_LIST, position);
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent();
                            Bundle data = new Bundle();
                            data.putInt("drawer_list", DRAWERSELECT_SHARED_LIST);
                            data.putInt("drawer_position", position);
                            data.putInt("share_list_size", mSharedList.size());
                            intent.putExtras(data);
                            setResult(DRAWERSELECT_SHARED_LIST, intent);
                            finish();
                        }
                    }, 220);
                }
            }
        });
        // When the services deliver data, the cloud lists are refilled and the add rows rechecked
        // (message 5); CFS data also refreshes the home cloud list.
        if(isSNSAvailable) {
            ((EPhotoAppImpl) getApplication()).setSNSServiceCallback(new WaitDataCallback(false) {

                @Override
                public void onDataGot() {
                    rescanCloudList();
                    mHandler.sendEmptyMessage(5);
                }

            });
        }
        if(isCFSAvailable) {
            ((EPhotoAppImpl) getApplication()).setCFSServiceCallback(new WaitDataCallback(false) {

                @Override
                public void onDataGot() {
                    rescanCloudList();
                    rescanHomeCloudList(false);
                    mHandler.sendEmptyMessage(5);
                }

            });
        }

        setDrawerItemState();
    }

    /**
     * Highlights position and closes the drawer for each non home-box source whose source string
     * equals titleString; the loop does not stop at the first match.
     */
    private void onCloudClick(String titleString, int position) {
        for (CloudDataFactory.CloudDataBase cd : mCloudData) {
            if(cd.isHomeBoxCloud()) {
                continue;
            }
            if (cd.getSourceString().equals(titleString)) {
                setUpDrawerHighlight(DRAWERSELECT_CLOUD_LIST, position);
                mDrawerLayout.closeDrawers();
            }
        }
    }

    /**
     * Normal launches and get-content launches keep their selections under separate preference
     * keys; with nothing saved, device list position 2 is highlighted.
     */
    public void setDrawerItemState() {
        if(mSharedPreferences != null && !mGetContent) {
            int which = mSharedPreferences.getInt("drawer_which_list", DRAWERSELECT_DEVICE_LIST);
            int position = mSharedPreferences.getInt("drawer_which_position", 2);
            setUpDrawerHighlight(which, position);
        } else {
            int which = mSharedPreferences.getInt("drawer_getcontent_list", DRAWERSELECT_DEVICE_LIST);
            int position = mSharedPreferences.getInt("drawer_getcontent_position", 2);
            setUpDrawerHighlight(which, position);
        }
    }

    /**
     * Saves the selection to the key set that matches mGetContent, then clears the check in every
     * other list that had one. It shows the dot for the chosen section only and checks the row. An
     * unknown which value only updates preferences and fields.
     */
    public void setUpDrawerHighlight(int which, int position) {
        Log.d(TAG, "setUpDrawerHighlight = " + which + ", " + position);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        if(!mGetContent) {
            editor.putInt("drawer_which_list", which);
            editor.putInt("drawer_which_position", position);
        } else {
            editor.putInt("drawer_getcontent_list", which);
            editor.putInt("drawer_getcontent_position", position);
        }
        editor.commit();
        mDrawerWhichList = which;
        mDrawerWhichItem = position;
        switch (which) {
            case DRAWERSELECT_DEVICE_LIST:
                if(mCloudLastCheckPosition != -1) {
                    mCloudListView.setItemChecked(ListView.INVALID_POSITION, true);
                    mCloudListAdapter.setItemSelected(ListView.INVALID_POSITION);
                    mCloudListAdapter.notifyDataSetChanged();
                }
                if(mHomeCloudLastCheckPosition != -1) {
                    mHomeCloudListView.setItemChecked(ListView.INVALID_POSITION, true);
                    mHomeCloudListAdapter.setItemSelected(ListView.INVALID_POSITION);
                    mHomeCloudListAdapter.notifyDataSetChanged();
                }
                if(mSharedLastCheckPosition != -1) {
                    mSharedListView.setItemChecked(ListView.INVALID_POSITION, true);
                    mSharedListAdapter.setItemSelected(ListView.INVALID_POSITION);
                    mSharedListAdapter.notifyDataSetChanged();
                }
                if(mFriendsLastCheckPosition != -1) {
                    mFriendsListView.setItemChecked(ListView.INVALID_POSITION, true);
                    mFriendsListAdapter.setItemSelected(ListView.INVALID_POSITION);
                    mFriendsListAdapter.notifyDataSetChanged();
                }

                mDeviceLastCheckPosition = position;
                mHomeCloudLastCheckPosition = -1;
                mSharedLastCheckPosition = -1;
                mCloudLastCheckPosition = -1;
                mFriendsLastCheckPosition = -1;
                mDeviceDotView.setVisibility(View.VISIBLE);
                mCloudDotView.setVisibility(View.INVISIBLE);
                mHomeCloudDotView.setVisibility(View.INVISIBLE);
                mSharedDotView.setVisibility(View.INVISIBLE);
                mFriendsDotView.setVisibility(View.INVISIBLE);

                mDeviceListView.setItemChecked(position, true);
                if (mDeviceListAdapter != null) {
                    mDeviceListAdapter.setItemSelected(position);
                    mDeviceListAdapter.notifyDataSetChanged();
                }
                break;
            case DRAWERSELECT_HOME_CLOUD_LIST:
                if(mDeviceLastCheckPosition != -1) {
                    mDeviceListView.setItemChecked(ListView.INVALID_POSITION, true);
                    mDeviceListAdapter.setItemSelected(ListView.INVALID_POSITION);
                    mDeviceListAdapter.notifyDataSetChanged();
                }
                if(mCloudLastCheckPosition != -1) {
                    mCloudListView.setItemChecked(ListView.INVALID_POSITION, true);
                    mCloudListAdapter.setItemSelected(ListView.INVALID_POSITION);
                    mCloudListAdapter.notifyDataSetChanged();
                }
                if(mSharedLastCheckPosition != -1) {
                    mSharedListView.setItemChecked(ListView.INVALID_POSITION, true);
                    mSharedListAdapter.setItemSelected(ListView.INVALID_POSITION);
                    mSharedListAdapter.notifyDataSetChanged();
                }
                if(mFriendsLastCheckPosition != -1) {
                    mFriendsListView.setItemChecked(ListView.INVALID_POSITION, true);
                    mFriendsListAdapter.setItemSelected(ListView.INVALID_POSITION);
                    mFriendsListAdapter.notifyDataSetChanged();
                }

                mHomeCloudLastCheckPosition = position;
                mDeviceLastCheckPosition = -1;
                mSharedLastCheckPosition = -1;
                mCloudLastCheckPosition = -1;
                mFriendsLastCheckPosition = -1;

                mDeviceDotView.setVisibility(View.INVISIBLE);
                mCloudDotView.setVisibility(View.INVISIBLE);
                mHomeCloudDotView.setVisibility(View.VISIBLE);
                mSharedDotView.setVisibility(View.INVISIBLE);
                mFriendsDotView.setVisibility(View.INVISIBLE);
                mHomeCloudListView.setItemChecked(position, true);
                if(mHomeCloudListAdapter != null) {
                    mHomeCloudListAdapter.setItemSelected(position);
                    mHomeCloudListAdapter.notifyDataSetChanged();
                }
                break;
            case DRAWERSELECT_SHARED_LIST:
                if(mDeviceLastCheckPosition != -1) {
                    mDeviceListView.setItemChecked(ListView.INVALID_POSITION, true);
                    mDeviceListAdapter.setItemSelected(ListView.INVALID_POSITION);
                    mDeviceListAdapter.notifyDataSetChanged();
                }
                if(mHomeCloudLastCheckPosition != -1) {
                    mHomeCloudListView.setItemChecked(ListView.INVALID_POSITION, true);
                    mHomeCloudListAdapter.setItemSelected(ListView.INVALID_POSITION);
                    mHomeCloudListAdapter.notifyDataSetChanged();
                }
                if(mCloudLastCheckPosition != -1) {
                    mCloudListView.setItemChecked(ListView.INVALID_POSITION, true);
                    mCloudListAdapter.setItemSelected(ListView.INVALID_POSITION);
                    mCloudListAdapter.notifyDataSetChanged();
                }
                if(mFriendsLastCheckPosition != -1) {
                    mFriendsListView.setItemChecked(ListView.INVALID_POSITION, true);
                    mFriendsListAdapter.setItemSelected(ListView.INVALID_POSITION);
                    mFriendsListAdapter.notifyDataSetChanged();
                }
                mDeviceLastCheckPosition = -1;
                mHomeCloudLastCheckPosition = -1;
                mSharedLastCheckPosition = position;
                mCloudLastCheckPosition = -1;
                mFriendsLastCheckPosition = -1;
                mDeviceDotView.setVisibility(View.INVISIBLE);
                mCloudDotView.setVisibility(View.INVISIBLE);
                mHomeCloudDotView.setVisibility(View.INVISIBLE);
                mSharedDotView.setVisibility(View.VISIBLE);
                mFriendsDotView.setVisibility(View.INVISIBLE);
                if(mSharedListAdapter != null) {
                    mSharedListView.setItemChecked(position, true);
                    mSharedListAdapter.setItemSelected(position);
                    mSharedListAdapter.notifyDataSetChanged();
                }
                break;
            case DRAWERSELECT_CLOUD_LIST:
                if(mDeviceLastCheckPosition != -1) {
                    mDeviceListView.setItemChecked(ListView.INVALID_POSITION, true);
                    mDeviceListAdapter.setItemSelected(ListView.INVALID_POSITION);
                    mDeviceListAdapter.notifyDataSetChanged();
                }
                if(mHomeCloudLastCheckPosition != -1) {
                    mHomeCloudListView.setItemChecked(ListView.INVALID_POSITION, true);
                    mHomeCloudListAdapter.setItemSelected(ListView.INVALID_POSITION);
                    mHomeCloudListAdapter.notifyDataSetChanged();
                }
                if(mSharedLastCheckPosition != -1) {
                    mSharedListView.setItemChecked(ListView.INVALID_POSITION, true);
                    mSharedListAdapter.setItemSelected(ListView.INVALID_POSITION);
                    mSharedListAdapter.notifyDataSetChanged();
                }
                if(mFriendsLastCheckPosition != -1) {
                    mFriendsListView.setItemChecked(ListView.INVALID_POSITION, true);
                    mFriendsListAdapter.setItemSelected(ListView.INVALID_POSITION);
                    mFriendsListAdapter.notifyDataSetChanged();
                }
                mDeviceLastCheckPosition = -1;
                mHomeCloudLastCheckPosition = -1;
                mSharedLastCheckPosition = -1;
                mCloudLastCheckPosition = position;
                mFriendsLastCheckPosition = -1;
                mDeviceDotView.setVisibility(View.INVISIBLE);
                mCloudDotView.setVisibility(View.VISIBLE);
                mHomeCloudDotView.setVisibility(View.INVISIBLE);
                mSharedDotView.setVisibility(View.INVISIBLE);
                mFriendsDotView.setVisibility(View.INVISIBLE);
                if (mCloudListAdapter != null) {
                    mCloudListView.setItemChecked(position, true);
                    mCloudListAdapter.setItemSelected(position);
                    mCloudListAdapter.notifyDataSetChanged();
                }
                break;
            case DRAWERSELECT_FRIEND_LIST:
                if(mDeviceLastCheckPosition != -1) {
                    mDeviceListView.setItemChecked(ListView.INVALID_POSITION, true);
                    mDeviceListAdapter.setItemSelected(ListView.INVALID_POSITION);
                    mDeviceListAdapter.notifyDataSetChanged();
                }
                if(mHomeCloudLastCheckPosition != -1) {
                    mHomeCloudListView.setItemChecked(ListView.INVALID_POSITION, true);
                    mHomeCloudListAdapter.setItemSelected(ListView.INVALID_POSITION);
                    mHomeCloudListAdapter.notifyDataSetChanged();
                }
                if(mCloudLastCheckPosition != -1) {
                    mCloudListView.setItemChecked(ListView.INVALID_POSITION, true);
                    mCloudListAdapter.setItemSelected(ListView.INVALID_POSITION);
                    mCloudListAdapter.notifyDataSetChanged();
                }
                if(mSharedLastCheckPosition != -1) {
                    mSharedListView.setItemChecked(ListView.INVALID_POSITION, true);
                    mSharedListAdapter.setItemSelected(ListView.INVALID_POSITION);
                    mSharedListAdapter.notifyDataSetChanged();
                }
                mDeviceLastCheckPosition = -1;
                mHomeCloudLastCheckPosition = -1;
                mSharedLastCheckPosition = -1;
                mCloudLastCheckPosition = -1;
                mFriendsLastCheckPosition = position;
                mDeviceDotView.setVisibility(View.INVISIBLE);
                mCloudDotView.setVisibility(View.INVISIBLE);
                mHomeCloudDotView.setVisibility(View.INVISIBLE);
                mSharedDotView.setVisibility(View.INVISIBLE);
                mFriendsDotView.setVisibility(View.VISIBLE);
                if (mFriendsListAdapter != null) {
                    mFriendsListView.setItemChecked(position, true);
                    mFriendsListAdapter.setItemSelected(position);
                    mFriendsListAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    /**
     * Online means the mobile network or Wi-Fi reports CONNECTED, with mobile checked first. Any
     * exception, such as a missing ConnectivityManager, yields false.
     */
    public boolean isNetworkOnline () {
        boolean status=false;
              try {
                  ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                  NetworkInfo mobileInfo = cm.getNetworkInfo (ConnectivityManager.TYPE_MOBILE);
                  if (mobileInfo != null && mobileInfo.getState()==NetworkInfo.State.CONNECTED) {
                      status= true;
                  }
                  else {
                      NetworkInfo wifiInfo = cm.getNetworkInfo (ConnectivityManager.TYPE_WIFI);
                      if (wifiInfo!= null && wifiInfo.getState()==NetworkInfo.State.CONNECTED) {
                          status= true;
                      }
                  }
              }
              catch (Exception e) {
                  e.printStackTrace();
              }
              return status;
          }

    /**
     * The positive button does not open system settings; it starts showProgressDialog, which waits
     * for a connection through mNetworkReceiver. Cancel only closes the dialog.
     */
    public void showNetworkSettingDialog () {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setTitle(R.string.airplane_mode_enable_title);
        builder.setMessage(getString(R.string.airplane_mode_enable_text));
        builder.setPositiveButton(R.string.airplane_mode_enable_pos, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                showProgressDialog();
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        AlertDialog mDialog = builder.create();
        mDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();
        TextView messageTextView = (TextView) mDialog.findViewById(android.R.id.message);
        // The padding values are pixels, so the spacing changes with screen density.
        messageTextView.setPadding(19, 22, 19, 22);

    }

    /**
     * Shows the wait dialog and schedules message 4 after 3000 ms on a Timer thread. If the
     * receiver saw a connection first, it has already dismissed the dialog and message 4 finds
     * nothing showing. Cancelling the Timer after it fires ends its thread.
     */
    public void showProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this, R.style.MyProgressDialog);
        }
        mProgressDialog.setMessage(getString(R.string.progress_dialog_update));
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.show();
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
               mHandler.sendEmptyMessage(4);
               timer.cancel();
            } }, 3000);
    }


    /**
     * True when SNS or CFS is ready and any non home-box source reports it can add an account;
     * rescanAddSource and rescanCloudList use it to show the add-cloud row.
     */
    public boolean checkCloudAccount() {
        if (((EPhotoAppImpl)getEPhotoApplication()).isSNSReady() || ((EPhotoAppImpl)getEPhotoApplication()).isCFSReady()) {
            for (CloudDataFactory.CloudDataBase cd : mCloudData) {
                if(cd.isHomeBoxCloud()) {
                    continue;
                }
                if(cd.canAddAccount(getApplicationContext())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True only when SNS is ready and the cloud entry with source int 1 exists and can add an
     * account.
     */
    public boolean checkFriendAccount() {
        if (((EPhotoAppImpl)getEPhotoApplication()).isSNSReady()) {
            CloudDataFactory.CloudDataBase friendsDb = getFacebookCloudDataBase();
            if(friendsDb != null && friendsDb.canAddAccount(getApplicationContext())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Lists the display names of non home-box sources that can add an account. A pick is matched
     * back by comparing each entry's display string with the chosen name, and the first match
     * starts onCloudLoginClick.
     */
    public void showAddAccountDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT));
        builder.setTitle(R.string.menu_cloud_add);
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, R.layout.simple_drawer_menu_text);
        for (CloudDataFactory.CloudDataBase cd : mCloudData) {
            if(cd.isHomeBoxCloud()) {
                continue;
            }
            if(cd.canAddAccount(getApplicationContext())) {
                final String cloudName = getString(cd.getStringResId());
                arrayAdapter.add(cloudName);
            }
        }

        builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, final int which) {
                String cloudName = arrayAdapter.getItem(which);
                if(cloudName != null) {
                    AsusTracker.sendEvents(EPhotoAppImpl.getAppContext(),"Button Press", "Add Cloud Dialog", cloudName, null);
                }
                for (final CloudDataFactory.CloudDataBase cd : mCloudData) {
                    String title = getString(cd.getStringResId());
                    if(title.equals(cloudName))  {
                        onCloudLoginClick(cd);
                        break;
                    }
                }
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);
        AlertDialog mDialog = builder.create();
        mDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mDialog.show();
    }

    /**
     * A logged-in source without multi-account support only needs syncing turned back on, followed
     * by a rescan. Otherwise a login listener is set to refresh the status list and rescan on
     * success, and the login flow starts.
     */
    private void onCloudLoginClick(final CloudDataFactory.CloudDataBase cd) {
        boolean isLogin = LogFunction.isLogined(cd.getSourceString(), null, getApplicationContext());
        boolean isMultiAccount = CloudDataFactory.isCloudSupportMultiAccount(cd.getSourceInt());
        if(isLogin && !isMultiAccount) {
            LogFunction.setSyncable(cd.getSourceString(), getApplicationContext(), null, true);
            rescanCloudList();
            mHandler.sendEmptyMessage(5);
        } else {
            WebServiceStub.setLoginListener(new LoginListener(cd.getSourceInt()) {
                @Override
                public void onLogin() {
                    Log.d(TAG, "Cloud login !!!! " + cd.getSourceString());
                    ((EPhotoAppImpl) getEPhotoApplication()).refreshStatusList();
                    rescanCloudList();
                    mHandler.sendEmptyMessage(5);
                }
            });
            LogFunction.login(cd.getSourceString(), MapActivity.this, null, null);
        }
    }

    /**
     * Offers at most one entry, the source-int-1 cloud; with nothing addable it shows a toast
     * instead of a dialog.
     */
    public void showAddAccountDialogForFriends() {
        AlertDialog.Builder builder = new AlertDialog.Builder(
                new ContextThemeWrapper(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT));
        builder.setTitle(R.string.menu_cloud_add);
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, R.layout.simple_drawer_menu_text);

        CloudDataFactory.CloudDataBase friendsDb = getFacebookCloudDataBase();
        if(friendsDb != null && friendsDb.canAddAccount(getApplicationContext())) {
            final String cloudName = getString(friendsDb.getStringResId());
            arrayAdapter.add(cloudName);
        }
        if(arrayAdapter.getCount() == 0) {
            Toast.makeText(getApplicationContext(), "No available account for Friends", Toast.LENGTH_LONG).show();
        } else {
            builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String cloudName = arrayAdapter.getItem(which);
                    if(cloudName != null) {
                        AsusTracker.sendEvents(EPhotoAppImpl.getAppContext(),"Button Press", "Add Friends Dialog", cloudName, null);
                    }
                    for (final CloudDataFactory.CloudDataBase cd : mCloudData) {
                        String title = getString(cd.getStringResId());
                        if(title.equals(cloudName))  {
                            onCloudLoginClick(cd);
                            break;
                        }
                    }
                }
            });
            builder.setNegativeButton(android.R.string.cancel, null);
            AlertDialog mDialog = builder.create();
            mDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            mDialog.show();
        }
    }

    /**
     * The mask limits the change to the home-as-up and title bits. For example, (true, false) sets
     * DISPLAY_HOME_AS_UP and clears DISPLAY_SHOW_TITLE while other flags stay as they are.
     */
    public void setDisplayOptions(boolean displayHomeAsUp, boolean showTitle) {
        if (mActionBar != null) {
            int options = 0;
            if (displayHomeAsUp) {
                options |= ActionBar.DISPLAY_HOME_AS_UP;
            }
            if (showTitle) {
                options |= ActionBar.DISPLAY_SHOW_TITLE;
            }
            mActionBar.setDisplayOptions(options, ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
            mActionBar.setHomeButtonEnabled(displayHomeAsUp);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        if (mDrawerToggle != null) {
            mDrawerToggle.syncState();
        }
    }

    /**
     * Removing all callbacks and messages also drops pending delayed finishes, queued adapter
     * setup, network-wait messages and the home box stale timer.
     */
    @Override
    protected void onStop() {
        super.onStop();
        EPhotoAppImpl.activityStopped(this);
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restore the saved animation state
        if (savedInstanceState != null) {
            mAnimated = savedInstanceState.getBoolean(KEY_ANIMATED);

        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(KEY_ANIMATED, mAnimated);
        // The drawer list and item are saved, but onRestoreInstanceState reads back only the
        // animation flag; onCreate takes the drawer state from preferences.
        outState.putInt("which_list", mDrawerWhichList);
        outState.putInt("which_item", mDrawerWhichItem);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Lets the drawer toggle adapt its indicator and tells an open comment dialog about the
        // rotation.
        mDrawerToggle.onConfigurationChanged(newConfig);
        if(mCommentText != null) mCommentText.onOrientationChanged();
    }

    private void hideMenuItems(Menu menu) {
        for (int i = 0; i < menu.size(); i++) {
            menu.getItem(i).setVisible(false);
        }
    }

    /**
     * While the drawer is open, every item in the menu passed in is hidden.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // If the nav drawer is open, hide action items related to the content view
        boolean drawerOpen = mSetActionBarItemGone;
        if (drawerOpen) {
            hideMenuItems(menu);
        } else if (mMenu != null) {
            menu = mMenu;
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy() !!");
        // Releases what onCreate and initSharedList acquired: the batch service, the identity
        // observer, the thumbnail holder, the service handler and binding, the network receiver
        // and location updates. It then flags the loader thread to stop.
        doUnbindBatchService();
        ((EPhotoAppImpl)getApplication()).clearStatck();
        if(mOmletObserver != null) getContentResolver().unregisterContentObserver(mOmletObserver);
        mOmletIdentitiesThumbnailHolder = OmletIdentitiesThumbnailHolder.getInstance();
        if (mOmletIdentitiesThumbnailHolder != null) {
            mOmletIdentitiesThumbnailHolder.clear(this);
            mOmletIdentitiesThumbnailHolder = null;
        }
        OmletServiceBinder.stopOsmHandler(this, getDataManager());
        OmletServiceBinder.unbindOsmService(this);
        unregisterReceiver(mNetworkReceiver);
        if (locationManager != null) locationManager.removeUpdates(this);

        if(mThread.isAlive()) stop(true);
    }

    @Override
    protected void onPause() {
        // Clears the shared bitmap and byte pools and stops content notifications; onResume
        // re-adds the listener and restarts the loader, which catches changes missed meanwhile.
        super.onPause();
        Log.d(TAG, "onPause() !!");
        GalleryBitmapPool.getInstance().clear();
        MediaItem.getBytesBufferPool().clear();
        mMediaSet.removeContentListener(mSourceListener);

        if (mOmletIdentitiesThumbnailHolder != null) {
            mOmletIdentitiesThumbnailHolder.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Cloud and home cloud rescans wait 1500 ms, while the shared list rescan and the add-row
        // check start at once.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                rescanCloudList();
                rescanHomeCloudList(false);
            }
        }, 1500);
        rescanSharedList();
        mHandler.sendEmptyMessage(5);

        mMediaSet.addContentListener(mSourceListener);

        reStartLoader();
    }

    /**
     * Back always returns the device list code with the current drawer item, so the caller can
     * restore its previous view.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        Bundle data = new Bundle();
        data.putInt("drawer_list", DRAWERSELECT_DEVICE_LIST);
        data.putInt("drawer_position", mDrawerWhichItem);
        intent.putExtras(data);
        setResult(DRAWERSELECT_DEVICE_LIST, intent);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home toggles the drawer only when the screen came from all photos; any other item, or
        // home otherwise, finishes with the device list result just as Back does.
        if (item.getItemId() == android.R.id.home && mIsFromAllPhoto) {
            toggleMenuDrawer();
        } else {
            Intent intent = new Intent();
            Bundle data = new Bundle();
            data.putInt("drawer_list", DRAWERSELECT_DEVICE_LIST);
            Log.e(TAG, "DRAWER_DEVICE_LIST: " + DRAWERSELECT_DEVICE_LIST);
            data.putInt("drawer_position", mDrawerWhichItem);
            Log.e(TAG, "mDrawerWhichItem: " + mDrawerWhichItem);
            intent.putExtras(data);
            setResult(DRAWERSELECT_DEVICE_LIST, intent);
            finish();
        }

        return true;
    }

    public DataManager getDataManager() {
        return ((EPhotoApp) getApplication()).getDataManager();
    }

    public EPhotoApp getEPhotoApplication() {
        return ((EPhotoApp) getApplication());
    }

    private boolean mBatchServiceIsBound = false;

    /**
     * Holds the BatchService only between connect and disconnect; mBatchService is null before the
     * first connection.
     */
    private ServiceConnection mBatchServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            mBatchService = ((BatchService.LocalBinder) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            mBatchService = null;
        }
    };

    /**
     * The flag is set as soon as bindService is called, not when the connection arrives, so
     * doUnbindBatchService unbinds even if the service never connected.
     */
    private void doBindBatchService() {
        this.bindService(new Intent(this, BatchService.class), mBatchServiceConnection,
                Context.BIND_AUTO_CREATE);
        mBatchServiceIsBound = true;
    }

    private void doUnbindBatchService() {
        if (mBatchServiceIsBound) {
            this.unbindService(mBatchServiceConnection);
            mBatchServiceIsBound = false;
        }
    }

    public boolean isMenuDrawerOpened() {
        return mDrawerLayout == null ? false : mDrawerLayout.isDrawerOpen(GravityCompat.START);
    }

    /**
     * Opening or closing is posted to mHandler rather than done inline, so it runs after the
     * current menu event has been handled.
     */
    public void toggleMenuDrawer() {
        if (isMenuDrawerOpened()) {
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    if(mDrawerLayout != null) mDrawerLayout.closeDrawers();
                }
            });
        } else {
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    if(mDrawerLayout != null) mDrawerLayout.openDrawer(GravityCompat.START);
                }
            });
        }
    }

    /**
     * Finds the first cloud entry whose source int is 1 and caches it; returns null if there is
     * none, and retries the search on each call until one is found.
     */
    public CloudDataFactory.CloudDataBase getFacebookCloudDataBase() {
        if(mFacebookCloudData == null) {
            if(mCloudData != null) {
                if(mCloudData.size() > 0) {
                    for(int i=0; i<mCloudData.size(); i++) {
                        if(mCloudData.get(i).getSourceInt() == 1) {
                            mFacebookCloudData = mCloudData.get(i);
                            break;
                        }
                    }
                }
            }
        }
        return mFacebookCloudData;
    }

    /**
     * getMap may return null while the map is not ready; mMap then stays null and the next call
     * tries again. Tablets show zoom controls, other devices do not.
     */
    private void setUpMapIfNeeded() {
        if (mMap == null) {
            mMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(
                    R.id.map))
                    .getMap();
            if (mMap != null) {
                setUpMap();
                if (EPhotoUtils.isTablet()) {
                    mMap.getUiSettings().setZoomControlsEnabled(true);
                } else {
                    mMap.getUiSettings().setZoomControlsEnabled(false);
                }
            }
        }
    }

    /**
     * Requests network location updates every 400 ms or 1000 m, for the empty LocationListener
     * callbacks. It routes camera, marker and info window events to the ClusterManager, which
     * calls back into this activity's cluster listeners.
     */
    private void setUpMap() {
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 400, 1000, this);
        mClusterManager = new ClusterManager<ImageItem>(this, getMap());
        mClusterManager.setRenderer(new ImageItemRenderer(this, getMap(), mClusterManager,
                mLruCache));
        getMap().setOnCameraChangeListener(mClusterManager);
        getMap().setOnMarkerClickListener(mClusterManager);
        getMap().setOnInfoWindowClickListener(mClusterManager);
        mClusterManager.setOnClusterClickListener(this);
        mClusterManager.setOnClusterInfoWindowClickListener(this);
        mClusterManager.setOnClusterItemClickListener(this);
        mClusterManager.setOnClusterItemInfoWindowClickListener(this);
    }

    /**
     * Every caller goes through setUpMapIfNeeded, so the map is configured lazily on first use.
     */
    protected GoogleMap getMap() {
        setUpMapIfNeeded();
        return mMap;
    }

    private LocationManager locationManager;

    @Override
    public void onLocationChanged(Location location) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onClusterItemInfoWindowClick(ImageItem item) {
    }

    /**
     * Opens the place album for a single photo, for example image id 17 gives "/place/1/17", and
     * returns true. While an earlier launch is pending (mOnClick set) it returns false and does
     * nothing.
     */
    @Override
    public boolean onClusterItemClick(ImageItem item) {
        boolean handled = false;
        if (!mOnClick) {
            mOnClick = true;
            StringBuffer ids = new StringBuffer();
            ids.append(item.getImageId());
            Bundle data = new Bundle();
            data.putString("media-path", "/place/" + mZoomLevel + "/" + ids.toString());
            Intent intent = new Intent();
            intent.setClass(this, EPhoto.class);
            data.putBoolean("launch-from-place", true);
            data.putString("action_target_state", AlbumPage.class.getName());
            intent.putExtras(data);
            this.startActivityForResult(intent, 0);
            overridePendingTransition(0, R.anim.slide_in_right);
            handled = true;
        }
        return handled;
    }

    @Override
    public void onClusterInfoWindowClick(Cluster<ImageItem> cluster) {
    }

    /**
     * Joins the ids of all items in the cluster with commas and drops the trailing comma: ids 5, 9
     * and 12 give "/place/1/5,9,12". The same mOnClick guard as for single items applies.
     */
    @Override
    public boolean onClusterClick(Cluster<ImageItem> cluster) {
        boolean handled = false;
        if (!mOnClick) {
            mOnClick = true;
            StringBuffer ids = new StringBuffer();
            for (ImageItem item : cluster.getItems()) {
                ids.append(item.getImageId());
                ids.append(",");
            }
            ids.replace(ids.length() - 1, ids.length(), "");
            Bundle data = new Bundle();
            data.putString("media-path", "/place/" + mZoomLevel + "/" + ids.toString());
            Intent intent = new Intent();
            intent.setClass(this, EPhoto.class);
            data.putBoolean("launch-from-place", true);
            data.putString("action_target_state", AlbumPage.class.getName());
            intent.putExtras(data);
            this.startActivityForResult(intent, 0);
            overridePendingTransition(0, R.anim.slide_in_right);
            handled = true;
        }
        return handled;
    }

    /**
     * Runs on the loader thread. It reloads the set and rebuilds the clusters only when the total
     * count changed, or on the first run. Otherwise the map keeps its items even if their contents
     * changed.
     */
    void reLoadAndCount() {
        int oldCount = mMediaSet.getTotalMediaItemCount();
        if (mFirstStart) {
            oldCount = -1;
            mFirstStart = false;
        }
        mMediaSet.reload();
        mediaItemArray = mMediaSet.getMediaItem(0, mMediaSet.getTotalMediaItemCount());
        if (oldCount != mMediaSet.getTotalMediaItemCount()) {
            if (mLruCache != null) {
                mLruCache.evictAll();
            }
            // count triggers a batch message every 50 items, and readItemCount triggers one at the
            // last item: 120 items give messages after 50, 100 and 120.
            int count = 0, readItemCount = 0;
            try {
                mediaItemCount = 0;
                mClusterManager.clearItems();
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                for (MediaItem mediaItem : mediaItemArray) {
                    // The path suffix must be numeric. A parse failure, like any exception in this
                    // loop, is caught below and ends the rebuild with only the items added so far.
                    long imageId = Long.parseLong(mediaItem.getPath().getSuffix());
                    String filePath = mediaItem.getFilePath();
                    // Skips photos inside a burst folder: "/DCIM/Camera/P_a/P_b.jpg" leaves
                    // "a/P_b.jpg" after the split, where "/P_" is found at index 1, so the item is
                    // skipped. "/DCIM/Camera/P_a.jpg" leaves "a.jpg", so the item is kept.
                    int burstIndex = filePath.indexOf("/DCIM/Camera/P_");
                    if (burstIndex != -1) {
                        burstIndex = filePath.split("/DCIM/Camera/P_")[1]
                                .indexOf("/P_");
                    }
                    // The detail under INDEX_LOCATION is cast to double[] and read as {latitude,
                    // longitude}. Items that return null have no location and are left off the
                    // map. They are still counted in readItemCount, so the final batch message
                    // still fires.
                    double[] latlng = (double[]) mediaItem.getDetails().getDetail(MediaDetails.INDEX_LOCATION);
                    if (latlng != null && burstIndex == -1) {

                        mClusterManager.addItem(new ImageItem(imageId,
                                new LatLng(latlng[0], latlng[1])));
                        builder.include(new LatLng(latlng[0], latlng[1]));
                        mediaItemCount++;
                    }
                    readItemCount++;
                    if (++count == 50 || readItemCount == mMediaSet.getTotalMediaItemCount()) {
                        if (mediaItemHandler != null) {
                            mediaItemHandler.sendEmptyMessage(0);
                        }
                        count = 0;
                    }
                }
                // Bounds are built only when at least one item was placed, because
                // LatLngBounds.Builder.build needs at least one point.
                if (mediaItemCount != 0) mBounds = builder.build();
            } catch (Exception e) {
            }
        }
    }

    public void stop(boolean stop) {
        IsStop = stop;
    }

    /**
     * mLoading is set before the thread starts, so a content change during the load raises mReload
     * instead of starting a second loader. The loop reloads until mReload stays false. mLoading is
     * cleared under the mSourceListener lock, the same monitor as onContentDirty, so each change
     * is either picked up by this loop or starts a new loader.
     */
    void reStartLoader() {
        mLoading = true;
        mOnClick = false;
        setUpMapIfNeeded();
        mThread = new Thread(new Runnable() {

            @Override
            public void run() {
                if (IsStop == false) {
                    reLoadAndCount();
                    boolean again;
                    do {
                        while (mReload == true) {
                            mReload = false;
                            reLoadAndCount();
                        }
                        synchronized (mSourceListener) {
                            again = mReload;
                            if (again == false) {
                                mLoading = false;
                            }
                        }
                    } while (again == true);
                    // On the UI thread: with nothing placed, an extra message clears the markers
                    // from the map and the overlay appears. Otherwise the overlay hides, and on
                    // the first load only the camera animates to fit all photos with no padding.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (IsStop == false) {
                                if (mediaItemCount == 0) {
                                    if (mediaItemHandler != null) {
                                        mediaItemHandler.sendEmptyMessage(0);
                                    }
                                    mNoGeotaggedImage.setVisibility(View.VISIBLE);
                                } else {
                                    mNoGeotaggedImage.setVisibility(View.GONE);
                                    if (mUpdate) {
                                        mUpdate = false;

                                        if (mBounds != null) {
                                            final int padding = 0;
                                            CameraUpdate cameraUpdate = CameraUpdateFactory
                                                    .newLatLngBounds(mBounds, padding);
                                            getMap().animateCamera(cameraUpdate);
                                        }
                                    }
                                }
                            }
                        }
                    });
                }
            }
        });
        mThread.start();
    }

    /**
     * A change seen while idle starts a new loader; during a load it only sets mReload.
     * Synchronizing on this listener pairs with the final check inside reStartLoader's loop.
     */
    private class MySourceListener implements ContentListener {
        @Override
        public synchronized void onContentDirty() {
            if (mMediaSet != null && mLoading == false) {
                reStartLoader();
            } else if (mLoading == true) {
                mReload = true;
            }
        }
    }

    /**
     * Action bar spinner. The collapsed view shows the set title with the number of mapped photos
     * and the current mode; the drop-down shows only the mode names from mSpinnerMenuArray.
     */
    public class AlbumModeAdapter extends BaseAdapter {

        private String[] mList;

        public AlbumModeAdapter(String[] pList) {
            mList = pList;
        }

        private int mMediaSetCount = 0;

        /**
         * Called from mediaItemHandler after each batch, so the count in the title grows while
         * items load.
         */
        public void setMediaSetCount(int count) {
            mMediaSetCount = count;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mList.length;
        }

        @Override
        public Object getItem(int position) {
            return mList[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = MapActivity.this.getLayoutInflater().inflate(
                        R.layout.spinner_title, parent, false);
            }
            // For people sets, "set-title" is read as a contact id, and "42" becomes the display
            // name of contact 42 followed by " (n)". A title that does not parse is shown as it
            // is. Other sets always use the raw title with the count.
            Bundle data = MapActivity.this.getIntent().getExtras();
            String title;
            if (mIsFromPeople) {
                String contactID = data.getString("set-title");
                long contactId = -1;

                try {
                    contactId = Long.parseLong(contactID);
                } catch (Exception ex) {
                }

                if (contactId != -1)
                    title = FaceUtils.getDisplayNameByContactID(
                            MapActivity.this, contactId) + " (" + mMediaSetCount + ")";
                else {
                    title = data.getString("set-title") + " (" + mMediaSetCount + ")";
                }
            } else {
                title = data.getString("set-title") + " (" + mMediaSetCount + ")";
            }
            LinearLayout view = (LinearLayout) convertView;
            ((TextView) view.findViewById(R.id.albumTitle)).setText(title);
            ((TextView) view.findViewById(R.id.albumMode)).setText((CharSequence) getItem(position));
            return view;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = MapActivity.this.getLayoutInflater().inflate(
                        R.layout.spinnerstyle, parent, false);
            }
            TextView view = (TextView) convertView;
            view.setText((CharSequence) getItem(position));
            return convertView;
        }
    }

    /**
     * Positions 0–2 finish with result codes SORT_BY_TIME_DESC, SORT_BY_TIME_ASC and SORT_BY_NAME.
     * Position 3 is this screen and is ignored.
     */
    class DropDownListenser implements ActionBar.OnNavigationListener {

        @Override
        public boolean onNavigationItemSelected(int itemPosition, long itemId) {
            switch (itemPosition) {
                case 0:
                    setResult(MediaSet.SORT_BY_TIME_DESC, null);
                    finish();
                    // Passing zeros after finish turns off the exit animation, so the sorted view
                    // replaces the map without a transition.
                    overridePendingTransition(0, 0);
                    break;
                case 1:
                    setResult(MediaSet.SORT_BY_TIME_ASC, null);
                    finish();
                    overridePendingTransition(0, 0);
                    break;
                case 2:
                    setResult(MediaSet.SORT_BY_NAME, null);
                    finish();
                    overridePendingTransition(0, 0);
                    break;
                default:
                    break;
            }
            return true;
        }
    }

    /**
     * Any change under the identity owner URI reruns rescanSharedList; the shared mHandler
     * delivers onChange on the UI thread.
     */
    public class OmletObserver extends ContentObserver {
        public OmletObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);

            rescanSharedList();
        }
    }

    /**
     * Shows a toast with the device name after the wake-up sync: a result of 0 counts as success,
     * any other value as failure.
     */
    private class HomeBoxWakeUpListener implements WebServiceStub.SyncServiceListener {

        private String deviceName;

        public HomeBoxWakeUpListener(String dname) {
            deviceName = dname;
        }

        @Override
        public void onSyncDone(int result) {
            if (result == 0) {
                String message = getString(R.string.homebox_device_wakeup_success);
                String wakeupSuccessMsg = String.format(message, deviceName);
                Toast.makeText(getApplicationContext(), wakeupSuccessMsg, Toast.LENGTH_SHORT).show();
            } else {
                String message = getString(R.string.homebox_device_wakeup_failed);
                String wakeupFailedMsg = String.format(message, deviceName);
                Toast.makeText(getApplicationContext(), wakeupFailedMsg, Toast.LENGTH_SHORT).show();
            }

        }
    }

    // 0: init; 1:done; 2: fail; 3: timeout
    private class HomeBoxUpdateListener implements WebServiceStub.HomeBoxDevicesListener {
        /**
         * Each instance covers one device update request, and the synchronized callbacks decide
         * which outcome counts. A timeout makes later done or fail calls do nothing. Done or fail
         * makes a later timeout do nothing. A done call after a fail is still handled.
         */
        private volatile int mResult = 0;
        private Runnable mConnectTimeOutTask = new Runnable() {

            @Override
            public void run() {
                onConnectTimeOut();
            }

        };

        public HomeBoxUpdateListener() {
            mResult = 0;
            // The watchdog is never removed when the update finishes; the mResult check makes a
            // late timeout do nothing. onStop removes it along with every other pending callback.
            mHandler.postDelayed(mConnectTimeOutTask, 60000); // 60 seconds
        }

        public synchronized void onConnectTimeOut() {
            if (mResult != 2 && mResult != 1) {
                mResult = 3;
                Log.e(TAG, "updateHomeBoxDevicesListener onConnectTimeOut");
                String failMsg = getApplicationContext().getString(R.string.connect_homebox_service_timeout_toast);
                Toast.makeText(getApplicationContext(), failMsg, Toast.LENGTH_SHORT).show();
                // All three outcomes mark the device states as current and stop the spinner, so
                // the redraw shows real states and starts the 60 s stale timer.
                mIsHomeBoxTimeOut = false;
                mIsHomeBoxGetingDevice = false;
                rescanHomeCloudList(false);
            }
        }

        @Override
        public synchronized void onUpdateFail() {
            if (mResult != 3) {
                mResult = 2;
                Log.e(TAG, "updateHomeBoxDevicesListener onUpdateFail");
                String failMsg = getApplicationContext().getString(
                        R.string.connect_homebox_service_fail_toast);
                Toast.makeText(getApplicationContext(), failMsg, Toast.LENGTH_SHORT).show();
                mIsHomeBoxTimeOut = false;
                mIsHomeBoxGetingDevice = false;
                rescanHomeCloudList(false);
            }
        }

        @Override
        public synchronized void onUpdateDone() {
            if (mResult != 3) {
                mResult = 1;
                Log.e(TAG, "updateHomeBoxDevicesListener onUpdateDone");
                String HomeCloud = getApplicationContext().getString(R.string.homebox_name);
                String message = getApplicationContext().getString(R.string.homebox_devices_state_update_toast);
                String stateMsg = String.format(message, HomeCloud);
                Toast.makeText(getApplicationContext(), stateMsg, Toast.LENGTH_SHORT).show();
                mIsHomeBoxTimeOut = false;
                mIsHomeBoxGetingDevice = false;
                // Passing true lets rescanHomeCloudList finish the row click that started this
                // update, using mHomeCloudPosition.
                rescanHomeCloudList(true);
            }
        }
    }
}
