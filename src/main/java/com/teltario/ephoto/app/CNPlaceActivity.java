/*
 * Runs a place screen whose left drawer lists photo sources and whose action bar spinner offers
 * sort orders. Choosing a source does not open it here: the activity finishes after a short delay
 * and leaves that to whoever started it. setContentView builds the drawer views and row data, an
 * ACTIVITY message on mHandler then creates adapters and click listeners in setupListView, and
 * onResume, service callbacks and login listeners rebuild rows as services bind and accounts
 * change. setUpDrawerHighlight is the one place that moves the checked row and section dot and
 * saves them. Home cloud device states come from an asynchronous update whose outcome
 * HomeBoxUpdateListener reports, and one minute timers mark those states stale again.
 */
package com.teltario.ephoto.app;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Fragment;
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
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.ViewDragHelper;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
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

import com.teltario.ephoto.GoogleAnalytics.AsusTracker;
import com.teltario.ephoto.R;
import com.teltario.ephoto.app.AbstractEPhotoActivity.Utility;
import com.teltario.ephoto.cloud.CFS.CFSFunctionProxy;
import com.teltario.ephoto.cloud.CloudDataFactory;
import com.teltario.ephoto.cloud.CloudDataFactory.CloudDataBase;
import com.teltario.ephoto.cloud.CloudUtils;
import com.teltario.ephoto.cloud.LogFunction;
import com.teltario.ephoto.cloud.LoginListener;
import com.teltario.ephoto.cloud.SNS.CommentDialog;
import com.teltario.ephoto.cloud.SNS.SNSFunctionProxy;
import com.teltario.ephoto.cloud.WaitDataCallback;
import com.teltario.ephoto.cloud.WebServiceStub;
import com.teltario.ephoto.common.AsyncTaskUtil;
import com.teltario.ephoto.data.DataManager;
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
import com.teltario.ephoto.omlet.OmletAPI;
import com.teltario.ephoto.omlet.OmletIdentitiesThumbnailHolder;
import com.teltario.ephoto.omlet.OmletServiceBinder;
import com.teltario.ephoto.photos.data.GalleryBitmapPool;
import com.teltario.ephoto.place.CNfragment.CNPlaceFragment;
import com.teltario.ephoto.place.CNfragment.cache.LruCacheBitmap;
import com.teltario.ephoto.provider.EPhotoStampManager;
import com.teltario.ephoto.util.DebugLog;
import com.teltario.ephoto.util.EPhotoUtils;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import mobisocial.osm.IOsmService;

/**
 * Place screen with a drawer of photo sources: device, home cloud, shared, cloud and friends.
 * Leaving through the drawer finishes with the list id (DEVICE_LIST to FRIENDS_LIST) as the result
 * code and the row position under "drawer_position". The sort spinner finishes with a
 * MediaSet.SORT_BY_* type instead. The last selection is kept in the "Drawer_PRES" preferences.
 */
public class CNPlaceActivity extends Activity implements CNPlaceFragment.ImageGroupClickListener {
	private static String TAG = "CNPlaceActivity";

	/**
	 * Keys of the row maps that the drawer adapters bind. ICON holds a drawable id written as a
	 * decimal string, or an empty string, which cloudListViewBinder turns into a hidden view.
	 */
	private static final String ICON = "icon";
	private static final String TITLE = "title";
	private static final String STATUS = "status";
	private static final String ACCOUNT = "account";
	private static final String ACTIONID = "actionid";
	private static final String CLOUDNAME = "cloudname";
	/**
	 * Status put on every home cloud device row while mIsHomeBoxTimeOut is set, in place of the
	 * state WebServiceStub reports for that device.
	 */
	private static final String HOME_BOX_TIME_OUT_STATUS = String
			.valueOf(R.drawable.ic_home_box_network_waiting);

	/**
	 * Drawer list ids. They serve as the activity result code, the "drawer_list" extra and the
	 * saved "drawer_which_list" value, so changing them would misread selections already stored in
	 * preferences.
	 */
	private static final int DEVICE_LIST = 1;
	private static final int HOMECLOUD_LIST = 2;
	private static final int SHARED_LIST = 3;
	private static final int CLOUD_LIST = 4;
	private static final int FRIENDS_LIST = 5;
	/**
	 * Cluster codes matched in the device list click handler; there they only choose the label of
	 * the tracked event.
	 */
	private static final int DEVICE_ALL_PHOTOS = 0;
	private static final int DEVICE_EVENTS_WALL = 64;
	private static final int DEVICE_ALBUMS = 1;

	/**
	 * mHandler message codes. ACTIVITY and ACTIVITY_RESULT_LOGIN below go through the same switch,
	 * so all five values must differ.
	 */
	private static final int UPDATE_SHARE_LIST = 2;
	private static final int OMLET_LOGIN_DONE = 3;
	private static final int NOTIFY_DATA_CHANGE = 5;

	private static final int ACTIVITY = 1;
	private static final int ACTIVITY_RESULT_LOGIN = 4;

	public static String EXTRA_FROM_CLUSTER = "from_cluster";
	public static final int[] mDeviceListIcon = { R.drawable.ic_drawer_devices,
			R.drawable.ic_drawer_location, R.drawable.ic_drawer_albums,
			R.drawable.ic_drawer_device_people };
	public static final int[] mDeviceListSelectIcon = {
			R.drawable.ic_drawer_devices_selected,
			R.drawable.ic_drawer_location_selected,
			R.drawable.ic_drawer_albums_selected,
			R.drawable.ic_drawer_device_people_selected };
	/**
	 * Indexed by device row position in the click handler. The fourth value matches no named
	 * constant, so a tap on that row reaches the default branch.
	 */
	private static final int[] mDeviceCluster = {
			DEVICE_ALL_PHOTOS, DEVICE_EVENTS_WALL, DEVICE_ALBUMS, 32 };
	/**
	 * Device row titles from R.array.device_album, filled by initDeviceList.
	 */
	String[] mDeviceAlbumStrings;
	public static final int[] mShareListIcon = { R.drawable.ic_drawer_devices,
			R.drawable.ic_drawer_omlet, R.drawable.ic_drawer_alum };

	public static final int[] mShareListSelectIcon = {
			R.drawable.ic_drawer_devices_selected,
			R.drawable.ic_drawer_omlet_selected,
			R.drawable.ic_drawer_explore_selected };

    public static String KEY_ANIMATED = "key_animated";
    
	/**
	 * Row data for the drawer lists. initCloudList and initFriendsList clear and refill the same
	 * list objects, so the adapters built on them show the new rows after notifyDataSetChanged.
	 */
	private List<HashMap<String, Object>> mDeviceList;
	private List<HashMap<String, String>> mCloudList, mFriendsList;
	private SimpleDrawerAdapter mDeviceListAdapter;
	private SimpleShareDrawerAdapter mSharedListAdapter;
	private SimpleCloudDrawerAdapter mCloudListAdapter;
	private SimpleHomeCloudDrawerAdapter mHomeCloudListAdapter;
	private SimpleFriendDrawerAdapter mFriendsListAdapter;

	/**
	 * One binder shared by the cloud and home cloud adapters, created in setupListView.
	 */
	private SimpleAdapter.ViewBinder cloudListViewBinder;

	private ListView mDeviceListView, mSharedListView, mCloudListView,
			mHomeCloudListView, mFriendsListView;

	/**
	 * One marker view per drawer section. For each of the five list ids, setUpDrawerHighlight
	 * shows that section's marker and hides the other four.
	 */
	private View mDeviceDotView, mSharedDotView, mCloudDotView,
			mHomeCloudDotView, mFriendsDotView;
	private DrawerLayout mDrawerLayout;
	private LinearLayout mDrawerViewLayout;
	private BMapManager mBMapManager = null;

	private CNPlaceFragment mPlaceFragment;
	private String[] mSpinnerMenuArray = null;
	private AlbumModeAdapter mSpinnerAdapter;
	private EPhotoApp mEphotoApp;

	/**
	 * Current selection. onCreate loads it from preferences and setUpDrawerHighlight updates it.
	 * Back and up send mDrawerWhichItem as "drawer_position".
	 */
	private int mDrawerWhichList = DEVICE_LIST;
	private int mDrawerWhichItem = 0;
	/**
	 * True while the drawer is open; onPrepareOptionsMenu then hides every menu item.
	 */
	private boolean mSetActionBarItemGone = false;

	/**
	 * Reflective handle on the drawer layout's private mLeftDragger field, looked up in
	 * setContentView.
	 */
	private Field mDragger = null;

	/**
	 * Main-thread handler. It serializes list updates that come from background tasks, timers and
	 * service callbacks. onStop removes every pending message and runnable, so delayed work posted
	 * here does not run after the screen stops.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case ACTIVITY:
				// setupListView runs half a second after the lists are built. It creates every
				// adapter and click listener, so no drawer row responds before then.
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						setupListView();
					}
				}, 500);

				break;

			// Rebuilds the shared rows from R.array.shared_album only while the list holds at most
			// the single placeholder row. A list that already has more rows is left as it is, and
			// the handler returns.
			case UPDATE_SHARE_LIST: {
				if (mSharedList != null) {
					if (mSharedList.size() <= 1) {
						mSharedList.clear();
					} else
						return;
				} else {
					mSharedList = new ArrayList<HashMap<String, Object>>();
				}
				String[] sharedAlbumStrings = getResources().getStringArray(
						R.array.shared_album);
				for (int i = 0; i < sharedAlbumStrings.length; i++) {
					HashMap<String, Object> hmShard = new HashMap<String, Object>();
					hmShard.put(ICON, "");
					hmShard.put(TITLE, sharedAlbumStrings[i]);
					hmShard.put(STATUS, "");
					mSharedList.add(hmShard);
				}
				// The checked title is read before setAdapter clears the list view's checked
				// state. refreshCheckedItemIfNeed then checks the row with the same title again,
				// so the selection survives the rebuild.
				if (mSharedListAdapter != null) {
					mSharedListAdapter.dataHasUpdated(mSharedList);
					String title = getItemTitleIfNeed(mSharedListView);
					mSharedListView.setAdapter(mSharedListAdapter);
					Utility.setListViewHeightBasedOnChildren(mSharedListView,
							getApplicationContext());
					if (title != null) {
						refreshCheckedItemIfNeed(mSharedListView, title,
								SHARED_LIST);
					}
				}
				break;
			}
			// initSharedList sends this when no owned identity was found. It replaces the shared
			// section with one row whose title is the string resource in msg.arg1, formatted with
			// the app title string.
			case OMLET_LOGIN_DONE: {
				if (mSharedList != null) {
					mSharedList.clear();
				} else {
					mSharedList = new ArrayList<HashMap<String, Object>>();
				}
				HashMap<String, Object> hmShard = new HashMap<String, Object>();
				hmShard.put(ICON, String.valueOf(2130837677));
				// The Formatter is closed right after the title is built; only its toString result
				// is kept.
				Formatter formatter = new Formatter();
				hmShard.put(TITLE, formatter.format(
						getString(msg.arg1),
						getString(R.string.omlet_app_title)).toString());
				formatter.close();
				hmShard.put(STATUS, "");
				mSharedList.add(hmShard);
				if (mSharedListAdapter != null) {
					mSharedListAdapter.dataHasUpdated(mSharedList);
					String title = getItemTitleIfNeed(mSharedListView);
					mSharedListView.setAdapter(mSharedListAdapter);
					Utility.setListViewHeightBasedOnChildren(mSharedListView,
							getApplicationContext());
					if (title != null) {
						refreshCheckedItemIfNeed(mSharedListView, title,
								SHARED_LIST);
					}
				}
				break;
			}

			// The timer in showProgressDialog sends this three seconds after the user accepts the
			// network dialog. It acts only if the progress dialog is still up: it dismisses it,
			// then shows the network dialog again if still offline, or else the add-account dialog
			// that isShowFriend selects.
			case ACTIVITY_RESULT_LOGIN: {
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
					if (!isNetWorkConnected) {
						showNetworkSettingDialog();
					} else if (!isShowFriend)
						showAddAccountDialog();
					else
						showAddAccountDialogForFriends();
				}
				break;
			}
			// Sent from onResume, login listeners and service callbacks. rescanAddSource then
			// decides again which add-account buttons are shown.
			case NOTIFY_DATA_CHANGE:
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
	/**
	 * Availability of SNS and CFS from CloudUtils. Both are read in onCreate and again in
	 * setContentView, and they decide which drawer sections and rows can appear.
	 */
	private boolean isSNSAvailable = false;
	private boolean isCFSAvailable = false;
	/**
	 * Created in onCreate; showProgressDialog also creates it if it is null. Both the handler and
	 * the network receiver treat a showing dialog as a pending network check.
	 */
	private ProgressDialog mProgressDialog;
	private CommentDialog mCommentText;
	private EPhotoStampManager mStampManager;
	/**
	 * Every cloud source from the application's CloudDataFactory. The cloud list, the add-account
	 * checks and the add-account dialog all skip the home box entry.
	 */
	private List<CloudDataBase> mCloudData;
	/**
	 * Cached lookups. getFacebookCloudDataBase finds and keeps the first source whose
	 * getSourceInt() is 1, and initHomeCloudList fetches the home cloud entry once.
	 */
	private CloudDataBase mFacebookCloudData, mHomeCloudDataBase;

	/**
	 * Registered in onCreate and unregistered in onDestroy. When the network connects while the
	 * progress dialog is showing, the dialog is closed early and the add-account dialog opens
	 * without waiting for the three second timer.
	 */
	public BroadcastReceiver mNetworkReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d(TAG, "Network connectivity change");
			if (intent.getExtras() != null) {
				NetworkInfo ni = (NetworkInfo) intent.getExtras().get(
						ConnectivityManager.EXTRA_NETWORK_INFO);

				if (ni != null
						&& ni.getState() == NetworkInfo.State.CONNECTED) {
					isNetWorkConnected = true;
					if (mProgressDialog != null && mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
						if (!isShowFriend)
							showAddAccountDialog();
						else
							showAddAccountDialogForFriends();
					}
				} else {
					// Any state other than CONNECTED, and a missing NetworkInfo, counts as
					// offline. Only a bundle without extras leaves the flag unchanged.
					Log.d(TAG, "ni.getState()= "
							+ (ni != null ? ni.getState() : null));
					isNetWorkConnected = false;
				}
			}

		}
	};
	/**
	 * Set and cleared by mBatchServiceConnection; null until the bound service connects.
	 */
	private BatchService mBatchService;
	private IntentFilter mNetWorkFilter = new IntentFilter(
			ConnectivityManager.CONNECTIVITY_ACTION);
	/**
	 * Selects which add-account dialog is reopened after a network check: false for cloud, true
	 * for friends. The add buttons set it.
	 */
	private boolean isShowFriend = false;
	private boolean isNetWorkConnected = false;

	/**
	 * Checked row per section, or -1 when the section has no selection. Each setUpDrawerHighlight
	 * call puts the given position in one section and -1 in the other four.
	 */
	private int mDeviceLastCheckPosition = -1;
	private int mHomeCloudLastCheckPosition = -1;
	private int mSharedLastCheckPosition = -1;
	private int mFriendsLastCheckPosition = -1;
	private int mCloudLastCheckPosition = -1;

	/** Remembers Omlet identities thumbnails */
	private OmletIdentitiesThumbnailHolder mOmletIdentitiesThumbnailHolder;

	/**
	 * initSharedList sets this when it ends, and rescanSharedList clears it before starting
	 * another run and waits on it for up to three seconds. It is volatile because background
	 * threads write it and other threads read it.
	 */
	private volatile boolean mOmletFirstInitDone = false;
	/**
	 * Read from the "all_photos" extra in onAttachFragment. It enables the drawer indicator and
	 * makes the home button toggle the drawer instead of finishing.
	 */
	private boolean mIsFromAllPhoto = false;
	private OmletObserver mOmletObserver;
	/**
	 * Keeps initSharedList from registering mOmletObserver and binding the service more than once.
	 */
	private boolean mOmletObserverRegistered = false;
	/**
	 * True when the media path text contains "people"; the spinner title then treats "set-title"
	 * as a contact id.
	 */
	private boolean mIsFromPeople = false;
	/**
	 * From the "get-content" extra. It selects the drawer_getcontent_* preference keys instead of
	 * drawer_which_*, so the two kinds of launch keep separate selections.
	 */
	private boolean mGetContent = false;
	private SharedPreferences mSharedPreferences;
	private LruCacheBitmap mLruCache;
	private ActionBar actionBar;
	/**
	 * Written from background threads and from the UI thread. initHomeCloudList clears
	 * mHomeCloudList and refills it in place.
	 */
	private volatile List<HashMap<String, String>> mHomeCloudList;
	private volatile List<HashMap<String, Object>> mSharedList;
	private Object mHomeCloudLock = new Object();
	/**
	 * Same action bar as actionBar, captured at the start of onCreate. setDisplayOptions changes
	 * this reference.
	 */
	private ActionBar mActionBar;
	/**
	 * True while device states are treated as stale: rows show HOME_BOX_TIME_OUT_STATUS, and a tap
	 * asks for a device update instead of switching. It starts true, each HomeBoxUpdateListener
	 * outcome clears it, and TimeOutHomeBoxDeviceTask sets it again one minute later.
	 */
	private boolean mIsHomeBoxTimeOut = true;
	/**
	 * True from a device update request until HomeBoxUpdateListener reports. rescanHomeCloudList
	 * passes it to the adapter as its progressing flag.
	 */
	private boolean mIsHomeBoxGetingDevice = false;

	/**
	 * Home cloud row tapped last, 0 before any tap. rescanHomeCloudList(true) reads the row at
	 * this position when it switches automatically.
	 */
	private int mHomeCloudPosition = 0;

	/**
	 * Runs one minute after a rescan that showed fresh states. It marks the states stale again and
	 * rebuilds the rows, so they show the waiting status.
	 */
	private Runnable TimeOutHomeBoxDeviceTask = new Runnable() {

		@Override
		public void run() {
			mIsHomeBoxTimeOut = true;
			rescanHomeCloudList(false);
		}
	};

	/**
	 * Tracks one device update request through mResult: 0 pending, 1 done, 2 failed, 3 timed out.
	 * Once the timeout has fired, done and fail are ignored. Once done or fail has fired, the
	 * timeout is ignored. The methods are synchronized so these checks and writes do not
	 * interleave.
	 */
	private class HomeBoxUpdateListener implements
			WebServiceStub.HomeBoxDevicesListener {
		private volatile int mResult = 0;
		private Runnable mConnectTimeOutTask = new Runnable() {

			@Override
			public void run() {
				onConnectTimeOut();
			}
		};

		public HomeBoxUpdateListener() {
			mResult = 0;
			// The 60 second timeout is armed when the listener is created, just before the request
			// is passed on. It is posted on mHandler, so onStop's removeCallbacksAndMessages also
			// cancels it.
			mHandler.postDelayed(mConnectTimeOutTask, 60000);
		}

		@Override
		public synchronized void onUpdateFail() {
			// On failure the stale flag and progress flag are cleared before rebuilding without
			// switching. With fresh states, rescanHomeCloudList restarts the one minute staleness
			// timer.
			if (mResult != 3) {
				mResult = 2;
				Log.e(TAG, "updateHomeBoxDevicesListener onUpdateFail");
				String failMsg = getApplicationContext().getString(
						R.string.home_cloud_list_fail);
				Toast.makeText(getApplicationContext(), failMsg,
						Toast.LENGTH_SHORT).show();
				mIsHomeBoxTimeOut = false;
				mIsHomeBoxGetingDevice = false;
				rescanHomeCloudList(false);
			}
		}

		@Override
		public synchronized void onUpdateDone() {
			// Only success rebuilds with isSwitchState true, which can switch straight to the only
			// device when it is on.
			if (mResult != 3) {
				mResult = 1;
				Log.e(TAG, "updateHomeBoxDevicesListener onUpdateDone");

				String HomeCloud = getApplicationContext().getString(
						R.string.home_cloud_title);
				String message = getApplicationContext().getString(
						R.string.calling_result_message);
				String stateMsg = String.format(message, HomeCloud);
				Toast.makeText(getApplicationContext(), stateMsg,
						Toast.LENGTH_SHORT).show();
				mIsHomeBoxTimeOut = false;
				mIsHomeBoxGetingDevice = false;
				rescanHomeCloudList(true);
			}
		}

		public synchronized void onConnectTimeOut() {
			// Ends only a request that is still pending or has already timed out; after a done or
			// fail result it does nothing.
			if (mResult == 2 || mResult == 1) {
				return;
			} else {
				mResult = 3;
				Log.e(TAG, "updateHomeBoxDevicesListener onConnectTimeOut");
				String failMsg = getApplicationContext().getString(
						R.string.msg_device_onconnecting);
				Toast.makeText(getApplicationContext(), failMsg,
						Toast.LENGTH_SHORT).show();
				mIsHomeBoxTimeOut = false;
				mIsHomeBoxGetingDevice = false;
				rescanHomeCloudList(false);
			}
		}
	};

	public LruCacheBitmap getLruCache() {
		return mLruCache;
	}

	/**
	 * Map manager created and initialised in onCreate; null before that.
	 */
	public BMapManager getBMapManager() {
		return mBMapManager;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Fullscreen window, and the same fade animation is used to enter as to exit.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
		overridePendingTransition(R.anim.trans_albumpage_fadein,
				R.anim.trans_albumpage_fadein);

		mActionBar = getActionBar();
		// The launching intent must carry extras; a missing bundle throws at the first getString.
		Bundle data = getIntent().getExtras();
		Path mMediaSetPath = Path.fromString(data.getString("media-path"));
		// Only the path text is checked: any path that contains "people" marks the launch as
		// coming from a person.
		mIsFromPeople = mMediaSetPath.toString().contains("people");
		mGetContent = data.getBoolean("get-content");
		mSharedPreferences = getSharedPreferences("Drawer_PRES",
				Context.MODE_PRIVATE);
		// Normal launches read drawer_which_*, and get-content launches read drawer_getcontent_*.
		// Both default to the device list at row 2.
		if (mSharedPreferences != null && !mGetContent) {
			mDrawerWhichList = mSharedPreferences.getInt("drawer_which_list",
					DEVICE_LIST);
			mDrawerWhichItem = mSharedPreferences.getInt("drawer_which_position",
					2);
		} else {
			mDrawerWhichList = mSharedPreferences.getInt("drawer_getcontent_list",
					DEVICE_LIST);
			mDrawerWhichItem = mSharedPreferences.getInt("drawer_getcontent_position",
					2);
		}

		isSNSAvailable = CloudUtils.isSNSAvailable(getApplicationContext());
		isCFSAvailable = CloudUtils.isCFSAvailable(getApplicationContext());

		// Starts the Omlet service handler with the data manager; onDestroy stops it with the same
		// pair.
		OmletServiceBinder.startOsmHandler(this, getDataManager());

		mCloudData = ((EPhotoAppImpl) getApplication()).getCloudDataFactory()
				.getCloudData();

		// Bound here and unbound in onDestroy, guarded by mBatchServiceIsBound.
		doBindBatchService();
		mStampManager = ((EPhotoAppImpl) getApplication())
				.getEPhotoStampManager();
		// The observer is given mHandler, so its onChange runs on the main thread before
		// rescanSharedList moves work into the background.
		mOmletObserver = new OmletObserver(mHandler);

		mProgressDialog = new ProgressDialog(this,
				R.style.InformationDialogTheme);
		// Connectivity broadcasts feed isNetWorkConnected from here until onDestroy.
		registerReceiver(mNetworkReceiver, mNetWorkFilter);

        // The map manager is created once per activity; both listener callbacks ignore their error
        // codes.
        if (mBMapManager == null) {
            Log.d(TAG, "Jungle: init mBMapManager");
            mBMapManager = new BMapManager(getApplication());
            mBMapManager.init( 
            new MKGeneralListener() {
                @Override
                public void onGetPermissionState(int iError) {
                }
 
                @Override
                public void onGetNetworkState(int iError) {
                }
            });
        }

		// The overridden setContentView assigns mDrawerLayout and mDrawerToggle and builds the
		// drawer rows. The lines below that use them must therefore stay after this call.
		setContentView(R.layout.cn_activity_drawer);

		// Example: a memory class of 64 gives 1024 * 1024 * 64 / 8 = 8388608 as the cache size.
		int memClass = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE))
				.getMemoryClass();
		// Use 1/8th of the available memory for this memory cache.
		final int cacheSize = 1024 * 1024 * memClass / 8;
		actionBar = getActionBar();
		mLruCache = new LruCacheBitmap(cacheSize);

		mEphotoApp = (EPhotoApp) getApplication();
		String sortByTime = getApplicationContext().getString(
				R.string.action_sort_by_time_des);
		String sortByTimeAsc = getApplicationContext().getString(
				R.string.action_sort_by_time_asc);
		String sortByName = getApplicationContext().getString(
				R.string.action_sort_by_name);
		String sortByLocations = getApplicationContext().getString(
				R.string.action_sort_by_location);

		// The order must match DropDownListenser: positions 0 to 3 are time descending, time
		// ascending, name and location.
		mSpinnerMenuArray = new String[] { sortByTime, sortByTimeAsc,
				sortByName, sortByLocations };
		mSpinnerAdapter = new AlbumModeAdapter(mSpinnerMenuArray);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		actionBar.setListNavigationCallbacks(mSpinnerAdapter,
				new DropDownListenser());
		// Selects position 3, the location entry that stands for this screen. DropDownListenser
		// does nothing for that position, so this selection does not finish the activity.
		actionBar.setSelectedNavigationItem(3);
		actionBar.setBackgroundDrawable(getResources().getDrawable(
				R.color.asus_action_bar_background));
		actionBar.setIcon(new ColorDrawable(getResources().getColor(
				android.R.color.transparent)));
		// Reads mIsFromAllPhoto, which only onAttachFragment sets; while it is false, no drawer
		// indicator is shown.
		if (mIsFromAllPhoto) {
			mDrawerToggle.setDrawerIndicatorEnabled(true);
		} else {
			mDrawerToggle.setDrawerIndicatorEnabled(false);
		}
		// Up, home button and back arrow are set after the toggle, so they replace the display
		// options that setContentView set.
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setHomeAsUpIndicator(R.drawable.ic_ab_asus_back_holo_light);
		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
	}

	/**
	 * Reports the activity start to the application and sends a screen view to the tracker.
	 */
	@Override
    protected void onStart() {
        super.onStart();
        EPhotoAppImpl.activityStarted(this);
        AsusTracker.sendView(EPhotoAppImpl.getAppContext(), "/PlaceActivity");
    }

	private Menu mMenu;

	/**
	 * Adds no items; it keeps the menu for onPrepareOptionsMenu, and returning true lets the menu
	 * be shown.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		mMenu = menu;
		return true;
	}

	/**
	 * Overridden so the drawer set-up runs together with the layout. It seeds the shared list with
	 * one placeholder row, starts initSharedList in the background, finds the drawer views, hides
	 * sections whose services are missing, creates the drawer toggle and builds the remaining
	 * rows.
	 */
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// The placeholder keeps the shared section non-empty until initSharedList replaces its
		// rows through mHandler.
		mSharedList = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> hmShard = new HashMap<String, Object>();
		hmShard.put(ICON, String.valueOf(2130837677));
		Formatter formatter = new Formatter();
		hmShard.put(
				TITLE,
				formatter.format(getString(R.string.share_navigator),
						getString(R.string.omlet_app_title)).toString());
		formatter.close();
		hmShard.put(STATUS, "");
		mSharedList.add(hmShard);

		// Initialize the shared list off the UI thread
		AsyncTaskUtil.executeInParallel(new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				initSharedList();

				return null;
			}
		});

		// Availability is read again here because this runs inside onCreate's setContentView call,
		// after onCreate's first read.
		isSNSAvailable = CloudUtils.isSNSAvailable(getApplicationContext());
		isCFSAvailable = CloudUtils.isCFSAvailable(getApplicationContext());

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerViewLayout = (LinearLayout) findViewById(R.id.left_drawer_layout);

		mDeviceListView = (ListView) findViewById(R.id.left_drawer_device_list);
		mHomeCloudListView = (ListView) findViewById(R.id.left_drawer_homecloud_list);
		mSharedListView = (ListView) findViewById(R.id.left_drawer_share_list);
		mCloudListView = (ListView) findViewById(R.id.left_drawer_cloud_list);
		mFriendsListView = (ListView) findViewById(R.id.left_drawer_friends_list);

		mDeviceDotView = findViewById(R.id.left_drawer_device);
		mHomeCloudDotView = findViewById(R.id.left_drawer_homecloud);
		mSharedDotView = findViewById(R.id.left_drawer_share);
		mCloudDotView = findViewById(R.id.left_drawer_cloud);
		mFriendsDotView = findViewById(R.id.left_drawer_friends);

		// Add-account buttons; rescanAddSource and rescanCloudList show or hide them and set their
		// click listeners.
		mAddCloudLayout = (LinearLayout) findViewById(R.id.add_cloud_account_layout);
		mAddFriendLayout = (LinearLayout) findViewById(R.id.add_friends_account_layout);

		mFriendDrawerLayout = (LinearLayout) findViewById(R.id.friends_drawer_list_layout);
		mHomeCloudDrawerLayout = (LinearLayout) findViewById(R.id.homecloud_drawer_list_layout);
		mCloudDrawerLayout = (LinearLayout) findViewById(R.id.cloud_drawer_list_layout);
		mFriendDrawerLayout = (LinearLayout) findViewById(R.id.friends_drawer_list_layout);

		// Without SNS the friends section is hidden, and the cloud section too when CFS is also
		// missing; without CFS the home cloud section is hidden. Example: SNS present and CFS
		// missing hides only the home cloud section.
		if (!isSNSAvailable) {
			mFriendDrawerLayout.setVisibility(View.GONE);
			if (!isCFSAvailable)
				mCloudDrawerLayout.setVisibility(View.GONE);
		}
		if (!isCFSAvailable)
			mHomeCloudDrawerLayout.setVisibility(View.GONE);

		// Drawer toggle whose callbacks switch the action bar between the sort spinner, when
		// closed, and a plain title, when open, and then rebuild the menu.
		mDrawerToggle = new ActionBarDrawerToggle(this, /* host Activity */
		mDrawerLayout, /* DrawerLayout object */
		R.drawable.asus_ic_action_drawer, /* nav drawer image to replace 'Up' caret */
		R.string.drawer_open, /* "open drawer" description for accessibility */
		R.string.drawer_close /* "close drawer" description for accessibility */
		) {

			@Override
			public void onDrawerClosed(View view) {
				// The flag is cleared before invalidateOptionsMenu so that onPrepareOptionsMenu
				// shows the items again.
				mSetActionBarItemGone = false;
				getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
				setDisplayOptions(true, false);
				
				invalidateOptionsMenu(); // creates call to
				// onPrepareOptionsMenu()
			}
			
			@Override
			public void onDrawerOpened(View drawerView) {
				// Standard navigation mode replaces the spinner, so the black drawer title set
				// below is visible.
				setDisplayOptions(true, true);
				
				getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
				
				// set a custom title
				getActionBar().setTitle(
						Html.fromHtml("<font color='" + "#000000" + "'>"
								+ getString(R.string.left_drawer_title)
								+ "</font>"));
				
				mSetActionBarItemGone = true;
				invalidateOptionsMenu(); // creates call to
				// onPrepareOptionsMenu()
			}

			// On every slide step the drawer is raised above its sibling views and a layout is
			// requested, so it is drawn over the content while it moves.
			public void onDrawerSlide(View drawerView, float slideOffset) {
				super.onDrawerSlide(drawerView, slideOffset);
				mDrawerLayout.bringChildToFront(drawerView);
				mDrawerLayout.requestLayout();
			}
		};
		mDrawerLayout.setDrawerListener(mDrawerToggle);
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow,
				GravityCompat.START);
		// Reads the private mLeftDragger and its mEdgeSize by reflection; a missing field or
		// denied access only prints a stack trace.
		try {
			mDragger = mDrawerLayout.getClass().getDeclaredField(
					"mLeftDragger");
			mDragger.setAccessible(true);
			ViewDragHelper draggerObj = (ViewDragHelper) mDragger
					.get(mDrawerLayout);

			Field mEdgeSize = draggerObj.getClass().getDeclaredField(
					"mEdgeSize");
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

		// Shows only the home area with a transparent icon and an up arrow; onCreate later sets
		// the indicator and options again.
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME);
		getActionBar().setIcon(
				new ColorDrawable(getResources().getColor(
						android.R.color.transparent)));
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);

		// setContentView is called from onCreate on the main thread, so runOnUiThread runs this at
		// once. It builds the device, home cloud, cloud and friends rows, then sends ACTIVITY so
		// that setupListView follows.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				initDeviceList();
				initHomeCloudList();
				initCloudList();
				initFriendsList();
				mHandler.sendEmptyMessage(ACTIVITY);
			}
		});

	}

	/**
	 * Containers and add-account buttons. initHomeCloudList, rescanAddSource and rescanCloudList
	 * change their visibility.
	 */
	private LinearLayout mAddCloudLayout;
	private LinearLayout mAddFriendLayout;
	private LinearLayout mFriendDrawerLayout;
	private LinearLayout mHomeCloudDrawerLayout;
	private LinearLayout mCloudDrawerLayout;
	private ActionBarDrawerToggle mDrawerToggle;

	/**
	 * Posts to mHandler so that it runs on the main thread. The add-cloud button is shown when any
	 * non-home-box source can add an account, and the add-friends button when the friends source
	 * can. A click closes the drawer 200 ms later, checks the section's last row again, and opens
	 * the add dialog, or the network dialog when offline.
	 */
	private void rescanAddSource() {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				if (checkCloudAccount()) {
					mAddCloudLayout.setVisibility(View.VISIBLE);
					mAddCloudLayout.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							AsusTracker.sendEvents(
									EPhotoAppImpl.getAppContext(),
									"Button Press",
									"Cloud",
									"Add cloud service", null);
							isShowFriend = false;
							mHandler.postDelayed(new Runnable() {
								
								@Override
								public void run() {
									if (mDrawerLayout != null) {
										mDrawerLayout.closeDrawers();
									}
									if (mCloudLastCheckPosition != -1) {
										mCloudListView.setItemChecked(
												mCloudLastCheckPosition, true);
									}
								}
							}, 200);
							
							// A refused checkCTANetworkPermission stops the cloud flow before any
							// dialog; the friends button below makes no such check.
							if (!EPhotoUtils
									.checkCTANetworkPermission(CNPlaceActivity.this)) {
								return;
							}

							boolean isNetwork = isNetworkOnline();
							if (isNetwork) {
								showAddAccountDialog();
							} else {
								showNetworkSettingDialog();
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
							AsusTracker.sendEvents(
									EPhotoAppImpl.getAppContext(),
									"Button Press",
									"Friends photos",
									"Add friend service", null);
							isShowFriend = true;
							mHandler.postDelayed(new Runnable() {
								
								@Override
								public void run() {
									if (mFriendsLastCheckPosition != -1) {
										mFriendsListView.setItemChecked(
												mFriendsLastCheckPosition, true);
									}
									if (mDrawerLayout != null) {
										mDrawerLayout.closeDrawers();
									}
								}
							}, 200);
							
							boolean isNetwork = isNetworkOnline();
							if (isNetwork) {
								showAddAccountDialogForFriends();
							} else {
								showNetworkSettingDialog();
							}
						}
					});
				} else {
					// With no addable friends source, the whole friends section is hidden only
					// when CloudUtils.isCNSku or isCTA is true; otherwise only the add button is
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
	 * Rebuilds the home cloud rows on the UI thread and checks the same row again by title. With
	 * fresh states it restarts the one minute staleness timer. With isSwitchState true and exactly
	 * one device, it acts on the row at mHomeCloudPosition: an on device is selected and the
	 * screen finishes; a suspended or off device gives a toast.
	 */
	private void rescanHomeCloudList(final boolean isSwitchState) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (mHomeCloudListAdapter != null) {

					// The title is read before initHomeCloudList clears the rows, so it can still
					// be matched after the rebuild.
					String title = getItemTitleIfNeed(mHomeCloudListView);

					mHomeCloudListAdapter
							.setProgressing(mIsHomeBoxGetingDevice);

					initHomeCloudList();

					mHomeCloudListAdapter.swipeHomeCloudList(mHomeCloudList);

					mHomeCloudListAdapter.notifyDataSetChanged();

					Utility.setListViewHeightBasedOnChildren(mHomeCloudListView,
							getApplicationContext());

					Log.d(TAG, "title=" + title + ", mIsHomeBoxTimeOut="
							+ mIsHomeBoxTimeOut);
					// The row is checked again by title only when states are fresh;
					// refreshCheckedItemIfNeed also saves it as the selection.
					if (title != null && !mIsHomeBoxTimeOut) {
						refreshCheckedItemIfNeed(mHomeCloudListView, title,
								HOMECLOUD_LIST);
					}

					// removeCallbacks first, so each fresh rescan leaves only one pending timeout.
					if (!mIsHomeBoxTimeOut) {
						mHandler.removeCallbacks(TimeOutHomeBoxDeviceTask);
						mHandler.postDelayed(TimeOutHomeBoxDeviceTask,
								60 * 1000);
					}

					if (isSwitchState) {
						List<String> devices = WebServiceStub
								.getHomeBoxDevices();
						if (devices != null && devices.size() > 0) {
							// The switch is automatic only for a single device; with several
							// devices nothing happens here and the user picks a row.
							if (devices != null && devices.size() == 1) {
								Bundle data = new Bundle();
								// The row is read at mHomeCloudPosition, the home cloud row tapped
								// last, which is 0 before any tap.
								HashMap<String, String> map = (HashMap<String, String>) mHomeCloudListAdapter
										.getItem(mHomeCloudPosition);
								String state = map.get(STATUS);
								String device = map.get(CLOUDNAME);
								Log.i(TAG, "state: " + state + ", device: "
										+ device);
								if (WebServiceStub.isHomeBoxDeviceOn(state)) {
									AsusTracker
											.sendEvents(EPhotoAppImpl
													.getAppContext(),
													"Button Press",
													"Home Cloud",
													"Home Cloud",
													null);
									WebServiceStub
											.setHomeBoxDevice(
													getApplicationContext(),
													device);
									if (mDrawerLayout != null) {
										mDrawerLayout.closeDrawers();
									}
									setUpDrawerHighlight(HOMECLOUD_LIST,
											mHomeCloudPosition);
									
									// finish runs 220 ms after the drawer starts closing, as in
									// the other list handlers; the result carries the row position
									// and the home cloud type bit.
									mHandler.postDelayed(new Runnable() {
										
										@Override
										public void run() {
											Intent intent = new Intent();
											Bundle data = new Bundle();
											data.putInt(
													"drawer_list",
													HOMECLOUD_LIST);
											data.putInt(
													"drawer_position",
													mHomeCloudPosition);
											data.putInt(
													"homecloud_typebit",
													mHomeCloudDataBase
															.getTypeBit());
											intent.putExtras(data);
											setResult(HOMECLOUD_LIST,
													intent);
											finish();
										}
									}, 220);
								} else if (WebServiceStub
										.isHomeBoxDeviceSuspend(state)) {
									Log.i(TAG, "isHomeBoxDeviceSuspend");
									String message = getApplicationContext()
											.getString(
													R.string.device_wake_up);
									String suspendedMsg = String.format(
											message, device);
									Toast.makeText(getApplicationContext(),
											suspendedMsg, Toast.LENGTH_SHORT)
											.show();
								} else if (WebServiceStub
										.isHomeBoxDeviceOff(state)) {
									Log.i(TAG, "isHomeBoxDeviceOff");
									String message = getApplicationContext()
											.getString(
													R.string.device_power_off);
									String offLineMsg = String.format(message,
											device);
									Toast.makeText(getApplicationContext(),
											offLineMsg, Toast.LENGTH_SHORT)
											.show();
								}
							}
						} else {
							// An empty or null device list after a successful update only gives a
							// toast.
							String noDeviceMsg = getApplicationContext()
									.getString(R.string.no_device_message);
							Toast.makeText(getApplicationContext(),
									noDeviceMsg, Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		});
	}

	/**
	 * Rebuilds the cloud and friends rows on the UI thread and checks each one again by title. It
	 * then refreshes the add buttons the same way rescanAddSource does.
	 */
	private void rescanCloudList() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (mCloudListAdapter != null) {
					String title = getItemTitleIfNeed(mCloudListView);

					initCloudList();
					mCloudListAdapter.notifyDataSetChanged();

					Utility.setListViewHeightBasedOnChildren(mCloudListView,
							getApplicationContext());

					if (title != null) {
						refreshCheckedItemIfNeed(mCloudListView, title,
								CLOUD_LIST);
					}
				}
				if (mFriendsListAdapter != null) {
					String title = getItemTitleIfNeed(mFriendsListView);
					initFriendsList();
					mFriendsListAdapter.notifyDataSetChanged();
					Utility.setListViewHeightBasedOnChildren(mFriendsListView,
							getApplicationContext());
					if (title != null) {
						refreshCheckedItemIfNeed(mFriendsListView, title,
								FRIENDS_LIST);
					}
				}
				if (checkCloudAccount()) {
					mAddCloudLayout.setVisibility(View.VISIBLE);
					mAddCloudLayout.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							AsusTracker.sendEvents(
									EPhotoAppImpl.getAppContext(),
									"Button Press",
									"Cloud",
									"Add cloud service", null);
							isShowFriend = false;
							mHandler.postDelayed(new Runnable() {
								
								@Override
								public void run() {
									mDrawerLayout.closeDrawers();
									if (mCloudLastCheckPosition != -1) {
										mCloudListView.setItemChecked(
												mCloudLastCheckPosition, true);
									}
								}
							}, 200);
							
							if (!EPhotoUtils
									.checkCTANetworkPermission(CNPlaceActivity.this)) {
								return;
							}
							boolean isNetwork = isNetworkOnline();
							if (isNetwork) {
								showAddAccountDialog();
							} else {
								showNetworkSettingDialog();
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
							AsusTracker.sendEvents(
									EPhotoAppImpl.getAppContext(),
									"Button Press",
									"Friends photos",
									"Add friend service", null);
							isShowFriend = true;
							mHandler.postDelayed(new Runnable() {
								
								@Override
								public void run() {
									if (mFriendsLastCheckPosition != -1) {
										mFriendsListView.setItemChecked(
												mFriendsLastCheckPosition, true);
									}
									mDrawerLayout.closeDrawers();
								}
							}, 200);
							
							boolean isNetwork = isNetworkOnline();
							if (isNetwork) {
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
	 * Runs in the background. It waits for a running initSharedList, loads the thumbnail holder if
	 * missing, and starts a new initSharedList unless the rows already match the Omlet login
	 * state.
	 */
	private void rescanSharedList() {
		AsyncTaskUtil.executeInParallel(new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				// Waits 50 ms per round for at most 3000 / 50 = 60 rounds, about three seconds,
				// and gives up if the previous run has still not finished.
				if (!mOmletFirstInitDone) {
					int counter = 0;
					synchronized (this) {
						do {
							try {
								wait(50);
								++counter;
							} catch (InterruptedException e) {
							}
						} while (!mOmletFirstInitDone && counter < (3000 / 50));
					}
				}
				if (!mOmletFirstInitDone)
					return null;
				if (mOmletIdentitiesThumbnailHolder == null)
					AsyncTaskUtil
							.executeInParallel(new AsyncTask<Void, Void, Void>() {

								@Override
								protected Void doInBackground(Void... params) {
									mOmletIdentitiesThumbnailHolder = OmletIdentitiesThumbnailHolder
											.getInstance(CNPlaceActivity.this,
													getDataManager());
									return null;
								}
							});

				// Needs an Omlet version code of 129 or more and a bound service. Logged in with
				// more than one row, or logged out with a single row or no list, counts as current
				// and nothing is rebuilt. Example: logged out with three rows falls through and
				// rebuilds; so does a RemoteException.
				if (OmletServiceBinder.sOmletVersionCode >= 129) {
					IOsmService osmService = OmletServiceBinder.getInstance();
					if (osmService != null)
						try {
							boolean isOmletLoggedIn = osmService.isLoggedIn();
							if (isOmletLoggedIn && mSharedList != null
									&& mSharedList.size() > 1)
								return null;
							if (!isOmletLoggedIn) {
								if (mSharedList == null)
									return null;
								if (mSharedList.size() == 1)
									return null;
							}
						} catch (RemoteException e) {
						}
				}
				// Cleared before the new run starts, so a concurrent rescan waits for that run
				// instead of starting another.
				mOmletFirstInitDone = false;
				AsyncTaskUtil
						.executeInParallel(new AsyncTask<Void, Void, Void>() {

							@Override
							protected Void doInBackground(Void... params) {
								initSharedList();
								return null;
							}
						});

				return null;
			}
		});
	}

	/**
	 * Returns the TITLE of the checked row. It returns null when nothing is checked or when the
	 * checked position is past the adapter's end.
	 */
	private String getItemTitleIfNeed(ListView listView) {
		int prePosition = listView.getCheckedItemPosition();
		String title = null;
		if (prePosition != -1) {
			try {

				title = (String) ((HashMap<String, ?>) listView.getAdapter()
						.getItem(prePosition)).get("title");
			} catch (IndexOutOfBoundsException ex) {
			}
		}
		return title;
	}
	
	/**
	 * Clears the check, then checks the first row whose TITLE equals the given title and saves it
	 * through setUpDrawerHighlight. If no row matches, the list stays unchecked. Every row must
	 * have a non-null TITLE.
	 */
	private void refreshCheckedItemIfNeed(ListView listView,String title,int which) {
		listView.setItemChecked(-1, false);
		for (int i = 0; i < listView.getCount(); i++) {
			String sourceName = (String) ((HashMap<String, ?>) listView
					.getAdapter().getItem(
							i)).get("title");
			if (sourceName.equals(title)) {
				listView.setItemChecked(i,
						true);
				setUpDrawerHighlight(which,
						i);
				break;
			}

		}
	}

	/**
	 * Builds a new device list from R.array.device_album with empty icons. When
	 * FaceUtils.IsSoFileExist() is false, the row at DEVICE_ALBUMS + 2 = 3 is removed.
	 */
	private void initDeviceList() {
		mDeviceAlbumStrings = getResources().getStringArray(
				R.array.device_album);
		mDeviceList = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < mDeviceAlbumStrings.length; i++) {
			HashMap<String, Object> hmDevice = new HashMap<String, Object>();
			hmDevice.put(ICON, "");
			hmDevice.put(TITLE, mDeviceAlbumStrings[i]);
			mDeviceList.add(hmDevice);
		}
		if (!FaceUtils.IsSoFileExist()) {
			mDeviceList.remove(DEVICE_ALBUMS + 2);
			Utility.setListViewHeightBasedOnChildren(mDeviceListView,
					getApplicationContext());
		}

	}

	/**
	 * Fills the shared section. With Omlet 129 or later and at least one owned identity, it
	 * registers the observer once, binds the service and posts UPDATE_SHARE_LIST. Otherwise it
	 * posts OMLET_LOGIN_DONE with the navigator title, or with the update title when the installed
	 * version is older. Either way it ends by setting mOmletFirstInitDone.
	 */
	private void initSharedList() {
		int title_string_id = R.string.share_navigator;
		try {
			PackageManager pm = getPackageManager();
			if (pm != null) {
				PackageInfo pInfo = pm.getPackageInfo("mobisocial.omlet", 0);
				if (pInfo.versionCode >= 129) {
					ContentResolver resolver = getContentResolver();
					ContentProviderClient omletClient = resolver
							.acquireContentProviderClient(OmletAPI.IDENTITY_URI);
					// The client is acquired only to see whether the provider exists, and is
					// released at once; the query goes through the resolver.
					if (omletClient != null) {
						omletClient.release();
						Cursor cursor = null;
						try {
							cursor = resolver.query(OmletAPI.IDENTITY_URI, new String[] {
									"Id" }, "Owned = 1", null, null);

							// An owned identity means Omlet is set up; a failed query or no rows
							// falls through to the placeholder message.
							if (cursor != null && cursor.getCount() > 0) {
								if (!mOmletObserverRegistered) {
									resolver.registerContentObserver(
											OmletAPI.IDENTITY_OWNER_URI, false, mOmletObserver);
									// Ensure service is bound, since we now know Omlet
									// is installed
									OmletServiceBinder.bindOsmService(this);
									mOmletObserverRegistered = true;
								}
								mHandler.sendEmptyMessage(UPDATE_SHARE_LIST);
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
					title_string_id = R.string.omlet_new_update_title;
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
		}

		// Reached when the package is missing, older than 129, has no provider or owns no
		// identity.
		Message message = Message.obtain(mHandler, OMLET_LOGIN_DONE);
		message.arg1 = title_string_id;
		mHandler.sendMessage(message);
		mOmletFirstInitDone = true;
	}

	/**
	 * Refills mHomeCloudList in place and sets the section's visibility. With CFS ready and the
	 * home box logged in, each account user id adds one row per known device, or one add-device
	 * row when none are known. With CFS ready but no login it adds one add-home-cloud row. Without
	 * CFS the list stays empty.
	 */
	private synchronized void initHomeCloudList() {
		if (mHomeCloudDataBase == null) {
			mHomeCloudDataBase = ((EPhotoAppImpl) getApplication())
					.getCloudDataFactory().getHomeCloudDataBase(
							getApplicationContext());
		}
		if (mHomeCloudDataBase.availabeInDevice(getApplicationContext()))
			mHomeCloudDrawerLayout.setVisibility(View.VISIBLE);
		else
			mHomeCloudDrawerLayout.setVisibility(View.GONE);

		if (mHomeCloudList != null) {
			mHomeCloudList.clear();
		} else {
			mHomeCloudList = new ArrayList<HashMap<String, String>>();
		}
		boolean isServiceBound = false;

		// Rows are built only when CFS is available and the application reports it ready.
		if (isCFSAvailable) {
			isServiceBound = ((EPhotoAppImpl) getEPhotoApplication())
					.isCFSReady();
		}
		if (isServiceBound) {
			if (LogFunction.isLogined(CloudUtils.STR_HOMEBOX, null,
					getApplicationContext())) {
				Log.d(TAG, "HomeCloud Logined !!");
				String[] actions = mHomeCloudDataBase
						.getAccountUserId(getApplicationContext());
				// A null user id array leaves the list empty and is only logged.
				if (actions != null) {
					for (int i = 0; i < actions.length; i++) {
						String accName = WebServiceStub
								.getAccountNameByUserId(
										6,
										actions[i], getApplicationContext());
						DebugLog.d(TAG, "HomeCloud account name = " + accName);
						HashMap<String, String> hmCloud = new HashMap<String, String>();
						hmCloud.put(
								ICON,
								String.valueOf(R.drawable.ic_drawer_cloud_home));
						hmCloud.put(TITLE, CloudUtils.STR_HOMEBOX);
						hmCloud.put(CLOUDNAME,
								getString(R.string.home_cloud_name));
						List<String> devices = WebServiceStub
								.getHomeBoxDevices();
						// No devices known yet: the row offers to add a home cloud and carries no
						// action id or status.
						if(devices == null || devices.size() == 0){
							Log.d(TAG, "First launch");
							hmCloud.put(ICON, String.valueOf(R.drawable.ic_drawer_cloud_home));
							hmCloud.put(TITLE,"");
							hmCloud.put(CLOUDNAME, getString(R.string.add_home_cloud));
							hmCloud.put(ACCOUNT, "");
							hmCloud.put(ACTIONID,"");
							hmCloud.put(STATUS, "");
							mHomeCloudList.add(hmCloud);
						}
						else{
							for (int k = 0; k < devices.size(); k++) {
								Log.d(TAG, "HomeCloud devices.size() = " + devices.size());
								// Each device row copies the account row and replaces its name,
								// action id and status. Example: two devices for one account give
								// two rows with that account's action id.
								HashMap<String, String> hmDevice = new HashMap<String, String>(hmCloud);
								hmDevice.put(TITLE, "");
								hmDevice.put(CLOUDNAME, devices.get(k));
								hmDevice.put(ACCOUNT, "");
								hmDevice.put(ACTIONID, actions[i]);
								String state = WebServiceStub
										.getHomeBoxDeviceState(k);
								// While states are stale, the waiting status replaces the reported
								// state.
								if (mIsHomeBoxTimeOut) {
									hmDevice.put(STATUS, HOME_BOX_TIME_OUT_STATUS);
								} else {

									hmDevice.put(STATUS, state);
								}
								mHomeCloudList.add(hmDevice);
							}
						}
					}
				} else {
					Log.e(TAG, "HomeCloud action is null !!");
				}
			} else {
				// Not logged in: a single row offers the home cloud login, which the home cloud
				// click handler starts.
				if ((mHomeCloudDataBase != null)) {
					Log.d(TAG, "HomeCloud not Logined !!");
				}
				HashMap<String, String> hmCloud = new HashMap<String, String>();
				hmCloud.put(ICON,
						String.valueOf(R.drawable.ic_drawer_cloud_home));
				hmCloud.put(TITLE, "");
				hmCloud.put(CLOUDNAME, getString(R.string.add_home_super_cloud));
				hmCloud.put(ACCOUNT, "");
				hmCloud.put(ACTIONID, "");
				hmCloud.put(STATUS, "");
				mHomeCloudList.add(hmCloud);
			}
		}

	}

	/**
	 * Refills mCloudList in place from mCloudData and skips the home box. A source adds rows only
	 * if its SNS or CFS service is available and ready, it is logged in, and the account is
	 * syncable.
	 */
	private synchronized void initCloudList() {
		if (mCloudList != null) {
			mCloudList.clear();
		} else {
			mCloudList = new ArrayList<HashMap<String, String>>();
		}

		for (CloudDataBase cd : mCloudData) {
			boolean isServiceBound = false;
			if (cd.isHomeBoxCloud())
				continue;
			// The readiness check depends on the source kind: SNS sources need SNS, CFS sources
			// need CFS, and other sources are never bound here.
			if (SNSFunctionProxy.isSNSSource(cd.getSourceInt())) {
				if (isSNSAvailable) {
					isServiceBound = ((EPhotoAppImpl) getEPhotoApplication())
							.isSNSReady();
				}
			} else if (CFSFunctionProxy.isCFSSource(cd.getSourceInt())
					&& isCFSAvailable) {
				isServiceBound = ((EPhotoAppImpl) getEPhotoApplication())
						.isCFSReady();
			}
			if (isServiceBound) {
				if (LogFunction.isLogined(cd.getSourceString(), null,
						getApplicationContext())) {
					Log.d(TAG, "Drawer : " + cd.getSourceString()
							+ "Logined !!");
					String[] actions = cd
							.getAccountUserId(getApplicationContext());
					if (actions != null) {
						for (int i = 0; i < actions.length; i++) {
							String accName = WebServiceStub
									.getAccountNameByUserId(
											cd.getSourceInt(), actions[i],
											getApplicationContext());
							if(cd.supportMultiAccount()){
								DebugLog.d(TAG, "Account name = " + accName);
								DebugLog.d(TAG, "actions = " + actions[i]);
							} else {
								// For a source without multi-account support, every user id after
								// the first is skipped.
								if (i >= 1) {
									Log.d(TAG, "not support multi-account");
									continue;
								}
							}
							// Each account is checked for sync by its account name, so an account
							// turned off for sync adds no row.
							boolean isSyncable = LogFunction.isSyncable(cd.getSourceString(), getApplicationContext(), accName);
							if (isSyncable) {
								HashMap<String, String> hmCloud = new HashMap<String, String>();
								hmCloud.put(ICON, String.valueOf(cd.getDrawerIconId()));
								hmCloud.put(TITLE, cd.getSourceString());
								hmCloud.put(CLOUDNAME, getString(cd.getStringResId()));
								if(cd.supportMultiAccount()){
									// With several accounts the row shows the part of the name
									// before "@"; for example "abc@xyz" becomes " (abc)". A single
									// account gets no suffix.
									if (actions.length > 1) {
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
	}

	/**
	 * Refills mFriendsList with at most one row, for the source whose getSourceInt() is 1. That
	 * needs SNS ready, a login and a syncable first account. It also keeps the stored account name
	 * and clears pinned friends of type 0 when that name changes or when the user is logged out.
	 */
	private synchronized void initFriendsList() {
		if (mFriendsList != null) {
			mFriendsList.clear();
		} else {
			mFriendsList = new ArrayList<HashMap<String, String>>();
		}
		if (isSNSAvailable) {

			final boolean isServiceBound = ((EPhotoAppImpl) getEPhotoApplication())
					.isSNSReady();
			final CloudDataBase friendsDb = getFacebookCloudDataBase();
			if (isServiceBound && friendsDb != null
					&& friendsDb.getSourceInt() == 1) {
				String[] actions = friendsDb
						.getAccountUserId(getApplicationContext());
				if (actions != null
						&& ((EPhotoAppImpl) getEPhotoApplication())
								.isSNSReady()) {
					if (LogFunction.isLogined(friendsDb.getSourceString(),
							null, getApplicationContext())) {
						String accName = WebServiceStub
								.getAccountNameByUserId(
										friendsDb.getSourceInt(), actions[0],
										getApplicationContext());
						// The first time, the name is stored. A name that differs from the stored
						// one replaces it and clears the pins, so pins from the earlier account do
						// not carry over.
						String prefString = mSharedPreferences.getString(
								"Facebook_account", null);
						if (prefString == null) {
							putPreference("Facebook_account", accName);
						} else if (!accName.equals(prefString)) {
							putPreference("Facebook_account", accName);
							clearPinDB(0);
						}
						boolean isSyncable = LogFunction.isSyncable(friendsDb.getSourceString(), getApplicationContext(), actions[0]);
						if (isSyncable) {
							HashMap<String, String> hmFriends = new HashMap<String, String>();
							hmFriends.put(ICON, String.valueOf(friendsDb.getDrawerIconId()));
							hmFriends.put(TITLE, friendsDb.getSourceString());
							hmFriends.put(CLOUDNAME, getString(friendsDb.getStringResId()));
							hmFriends.put(STATUS, friendsDb.getStatusId());
							mFriendsList.add(hmFriends);
						}
					} else if (!WebServiceStub.isLogined(
							1, null,
							getApplicationContext())) {
						clearPinDB(0);
					}
				}
			}
		}
	}

	/**
	 * Writes with commit, so the value is saved before the method returns.
	 */
	private void putPreference(String key, String value) {
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putString(key, value);
		editor.commit();
	}

	/**
	 * Deletes each pinned friend of the given type that mStampManager lists; a null list deletes
	 * nothing.
	 */
	private void clearPinDB(int type) {
		List<PinFriendData> list = mStampManager.getPinFriendList(type,
				2);
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				mStampManager.deletePinFriend(type, list.get(i).getFriendId());
			}
		}
	}

	/**
	 * Creates the five adapters and their click listeners. A click that leaves the screen saves
	 * the highlight, closes the drawer and finishes 220 ms later with the list id as result code.
	 * It also registers SNS and CFS callbacks that rebuild the lists once the services report
	 * data, then applies the saved highlight.
	 */
	private void setupListView() {
		String[] from = { ICON, TITLE };
		int[] to = { R.id.left_drawer_item_icon, R.id.left_drawer_item_name };

		String[] from_cloud = { ICON, CLOUDNAME, ACCOUNT, STATUS };
		int[] to_homecloud = new int[] {
				R.id.cloud_drawer_homecloud_item_icon,
				R.id.cloud_drawer_homecloud_title,
				R.id.cloud_drawer_homecloud_account,
				R.id.cloud_drawer_homecloud_item_status };
		mDeviceListAdapter = new SimpleDrawerAdapter(this, mDeviceList,
				R.layout.cn_drawer_list_item, from, to);
		mDeviceListView.setAdapter(mDeviceListAdapter);

		// The device section starts as the checked one, so the first highlight of another section
		// clears it.
		mDeviceLastCheckPosition = 0;
		mDeviceListAdapter.notifyDataSetChanged();

		Utility.setListViewHeightBasedOnChildren(mDeviceListView,
				getApplicationContext());

		mDeviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					final int position, long arg3) {
				// The cluster code only picks the tracked label; every device row leaves the same
				// way.
				switch (mDeviceCluster[position]) {
				case DEVICE_ALL_PHOTOS:
					AsusTracker.sendEvents(EPhotoAppImpl.getAppContext(),
							"Button Press",
							"Device Photos",
							"All Photos", null);
					break;
				case DEVICE_ALBUMS:
					AsusTracker.sendEvents(EPhotoAppImpl.getAppContext(),
							"Button Press",
							"Device Photos",
							"Albums", null);
					break;
				case DEVICE_EVENTS_WALL:
					AsusTracker.sendEvents(EPhotoAppImpl.getAppContext(),
							"Button Press",
							"Device Photos",
							"Events Wall", null);
					break;
				default:
					AsusTracker.sendEvents(EPhotoAppImpl.getAppContext(),
							"Button Press",
							"Device Photos",
							"Face detection", null);
					break;
				}
				// Saves the selection before closing, so setDrawerItemState restores it on the
				// next launch.
				setUpDrawerHighlight(DEVICE_LIST, position);
				mDrawerLayout.closeDrawers();
				mHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						Intent intent = new Intent();
						Bundle data = new Bundle();
						data.putInt("drawer_list", DEVICE_LIST);
						data.putInt("drawer_position", position);
						intent.putExtras(data);
						setResult(DEVICE_LIST, intent);
						finish();
					}
				}, 220);
			}
		});

		mCloudListAdapter = new SimpleCloudDrawerAdapter(this, mCloudList,
				R.layout.cn_cloud_drawer_list_item, from_cloud, new int[] {
						R.id.cloud_drawer_item_icon, R.id.cloud_drawer_title,
						R.id.cloud_drawer_account,
						R.id.cloud_drawer_item_status });

		// An empty string hides the target view. A non-empty string fills a TextView, or for any
		// other view is parsed as a drawable id and set on an ImageView. It always returns true,
		// so SimpleAdapter never binds these views itself.
		cloudListViewBinder = new SimpleAdapter.ViewBinder() {

			@Override
			public boolean setViewValue(View view, Object data,
					String textRepresentation) {
				if ((view instanceof TextView) & (data instanceof String)) {
					TextView tv = (TextView) view;
					if (!((String) data).equals("")) {
						tv.setText((String) data);
						tv.setVisibility(View.VISIBLE);
					} else
						tv.setVisibility(View.GONE);

					return true;
				} else if (data instanceof String) {
					ImageView iv = (ImageView) view;
					if (!((String) data).equals("")) {
						iv.setImageResource(Integer.valueOf((String) data));
						iv.setVisibility(View.VISIBLE);
					} else
						iv.setVisibility(View.GONE);

					return true;
				}
				return true;
			}
		};

		mCloudListAdapter.setViewBinder(cloudListViewBinder);

		mCloudListView.setAdapter(mCloudListAdapter);

		Utility.setListViewHeightBasedOnChildren(mCloudListView,
				getApplicationContext());

		mCloudListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					final int position, long arg3) {
				// The network permission check runs until AbstractEPhotoActivity.CloudCTAisSet
				// records acceptance. A refusal restores the saved highlight, closes the drawer
				// and leaves nothing selected.
				if (!AbstractEPhotoActivity.getmCloudCTAflag()) {
					if (!EPhotoUtils
							.checkCTANetworkPermission(CNPlaceActivity.this)) {
						setDrawerItemState();
						if (mDrawerLayout != null) {
							mDrawerLayout.closeDrawers();
						}
						return;
					} else
						AbstractEPhotoActivity.CloudCTAisSet();
				}

				// Tapping the row that is already checked only closes the drawer.
				if (mCloudLastCheckPosition == position) {
					mDrawerLayout.closeDrawers();
				} else {
					final String titleString = mCloudList.get(position).get(
							"title");
					if (titleString != null) {
						AsusTracker.sendEvents(EPhotoAppImpl.getAppContext(),
								"Button Press",
								"Cloud", titleString, null);
					}

					((EPhotoAppImpl) getApplication())
							.bindCloudService(true);
					// For SNS and CFS sources, onCloudClick sets the highlight once the service
					// reports data. The result is sent after 220 ms either way.
					if (SNSFunctionProxy.isSNSSource(CloudUtils
							.getSourceByTitle(titleString))) {
						((EPhotoAppImpl) getApplication())
								.setSNSServiceCallback(new WaitDataCallback(
										false) {

									@Override
									public void onDataGot() {
										onCloudClick(titleString, position);
									}
								});
					} else if (CFSFunctionProxy.isCFSSource(CloudUtils
							.getSourceByTitle(titleString))) {
						((EPhotoAppImpl) getApplication())
								.setCFSServiceCallback(new WaitDataCallback(
										false) {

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
							data.putInt("drawer_list", CLOUD_LIST);
							data.putInt("drawer_position", position);
							data.putString("cloud_title", titleString);
							// The action id and account suffix come from the row, so the caller
							// can tell apart several accounts of one source.
							data.putString("action_id", mCloudList.get(position).get("actionid"));
							data.putString("account", mCloudList.get(position).get("account"));
	
							intent.putExtras(data);
							setResult(CLOUD_LIST, intent);
							finish();
						}
					}, 220);
				}

			}
		});
		mHomeCloudListAdapter = new SimpleHomeCloudDrawerAdapter(this,
				mHomeCloudList, R.layout.cn_homecloud_drawer_list_item,
				from_cloud, to_homecloud);
		mHomeCloudListAdapter.setViewBinder(cloudListViewBinder);
		mHomeCloudListView.setAdapter(mHomeCloudListAdapter);
		Utility.setListViewHeightBasedOnChildren(mHomeCloudListView,
				getApplicationContext());
		// Marks the tapped row, binds the cloud service and does the rest in the CFS data
		// callback. If logged in, it refreshes stale states, switches to an on device, wakes a
		// suspended one or reports an off one. If not, it starts the home box login after 500 ms.
		mHomeCloudListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					final int position, long arg3) {
				mHomeCloudPosition = position;
				mHomeCloudLastCheckPosition = position;
				mHomeCloudListView.setItemChecked(position, true);
				mHomeCloudListAdapter.setItemSelected(position);
				mHomeCloudListAdapter.notifyDataSetChanged();
				((EPhotoAppImpl) getApplication()).bindCloudService(true);
				    ((EPhotoAppImpl) getApplication())
							.setCFSServiceCallback(new WaitDataCallback(false) {

								@Override
								public void onDataGot() {
									
									if (LogFunction.isLogined(CloudUtils.STR_HOMEBOX, null,
											getApplicationContext())) {
										
										// As for cloud rows, a refused network permission restores
										// the saved highlight and ends the tap.
										if (!AbstractEPhotoActivity.getmHomeCloudCTAflag()) {
											if (!EPhotoUtils
													.checkCTANetworkPermission(CNPlaceActivity.this)) {
												setDrawerItemState();
												if (mDrawerLayout != null) {
													mDrawerLayout.closeDrawers();
												}
												return;
											} else
												AbstractEPhotoActivity.HomeCloudCTAisSet();
										}

										List<String> devices = WebServiceStub
												.getHomeBoxDevices();
										if (devices != null
												&& devices.size() != 0) {
											
											// Stale states are not trusted: a device update is
											// requested and the tap ends here.
											// HomeBoxUpdateListener then rebuilds the rows, and
											// onUpdateDone can switch automatically.
											if (mIsHomeBoxTimeOut) {
												String HomeCloud = getApplicationContext()
														.getString(
																R.string.home_cloud_title);
												String message = getApplicationContext()
														.getString(
																R.string.calling_home_cloud_message);
												String checkMsg = String.format(
														message, HomeCloud);
												Toast.makeText(
														getApplicationContext(),
														checkMsg,
														Toast.LENGTH_SHORT)
														.show();
												mIsHomeBoxGetingDevice = true;
												mHomeCloudListAdapter
														.setProgressing(mIsHomeBoxGetingDevice);
												mHomeCloudListAdapter
														.notifyDataSetChanged();
												WebServiceStub
														.updateHomeBoxDevices(getApplicationContext(),
																new HomeBoxUpdateListener());
												setDrawerItemState();
												if (mDrawerLayout != null) {
													mDrawerLayout.closeDrawers();
												}
												Log.d(TAG, "HomeBoxTimeOut return");
												return;
											}

											// The tapped row's STATUS and CLOUDNAME decide the
											// action; the device name also goes into the toasts.
											HashMap<String, String> map = (HashMap<String, String>) mHomeCloudListAdapter
													.getItem(position);
											String state = map.get(STATUS);
											String device = map.get(CLOUDNAME);
											if (WebServiceStub.isHomeBoxDeviceOn(state)) {
												AsusTracker
														.sendEvents(
																EPhotoAppImpl
																		.getAppContext(),
																"Button Press",
																"Home Cloud",
																"Home Cloud",
																null);
												Log.i(TAG,
														"isHomeBoxDeviceOn");
												WebServiceStub
														.setHomeBoxDevice(
																getApplicationContext(),
																device);
												if (mDrawerLayout != null) {
													mDrawerLayout
															.closeDrawers();
												}

												setUpDrawerHighlight(
														HOMECLOUD_LIST, position);
												mHandler.postDelayed(new Runnable() {
													
													@Override
													public void run() {
														
														Intent intent = new Intent();
														Bundle data = new Bundle();
														data.putInt(
																"drawer_list",
																HOMECLOUD_LIST);
														data.putInt(
																"drawer_position",
																position);
														data.putInt(
																"homecloud_typebit",
																mHomeCloudDataBase
																		.getTypeBit());
														intent.putExtras(data);
														setResult(
																HOMECLOUD_LIST,
																intent);
														finish();
													}
												}, 220);
												
												
											} else if (WebServiceStub
													.isHomeBoxDeviceSuspend(state)) {
												Log.i(TAG,
														"isHomeBoxDeviceSuspend");
												String message = getApplicationContext()
														.getString(
																R.string.request_wakeup_message);
												String wakeupMsg = String
														.format(message, device);
												Toast.makeText(
														getApplicationContext(),
														wakeupMsg,
														Toast.LENGTH_SHORT)
														.show();
												// Selects the device, then starts a sync on it;
												// HomeBoxWakeUpListener shows whether the wake-up
												// succeeded.
												HomeBoxWakeUpListener hbWakeUpListener = new HomeBoxWakeUpListener(
														device);

												WebServiceStub
														.setHomeBoxDevice(
																getApplicationContext(),
																device);
												WebServiceStub
														.startSyncAllImage(
																6,
																getApplicationContext(),
																hbWakeUpListener);
												setDrawerItemState();
												if (mDrawerLayout != null) {
													mDrawerLayout
															.closeDrawers();
												}
												return;
											} else if (WebServiceStub
													.isHomeBoxDeviceOff(state)) {
												Log.i(TAG,
														"isHomeBoxDeviceOff");
												String message = getApplicationContext()
														.getString(
																R.string.device_power_off);
												String offLineMsg = String
														.format(message, device);
												Toast.makeText(
														getApplicationContext(),
														offLineMsg,
														Toast.LENGTH_SHORT)
														.show();
												setDrawerItemState();
												if (mDrawerLayout != null) {
													mDrawerLayout
															.closeDrawers();
												}
												return;
											}
										} else {
											// No device list yet: an update is requested, and its
											// listener rebuilds the rows when it reports.
											Log.i(TAG, "Get device list");
											String HomeCloud = getApplicationContext()
													.getString(
															R.string.home_cloud_title);
											String message = getApplicationContext()
													.getString(
															R.string.calling_home_cloud_message);
											String checkMsg = String.format(
													message, HomeCloud);
											Toast.makeText(
													getApplicationContext(),
													checkMsg, Toast.LENGTH_SHORT)
													.show();

											WebServiceStub
													.updateHomeBoxDevices(
															getApplicationContext(),
															new HomeBoxUpdateListener());
											setDrawerItemState();
											if (mDrawerLayout != null) {
												mDrawerLayout.closeDrawers();
											}

										}

	
									} else {
										if (!EPhotoUtils
												.checkCTANetworkPermission(CNPlaceActivity.this)) {
											setDrawerItemState();
											if (mDrawerLayout != null) {
												mDrawerLayout.closeDrawers();
											}
											return;
										}
										AsusTracker
												.sendEvents(
														EPhotoAppImpl
																.getAppContext(),
														"Button Press",
														"Home Cloud",
														"Add home cloud service",
														null);
										// Nothing is selected while the login runs; the saved
										// highlight is applied again below.
										mHomeCloudListView.setItemChecked(-1,
												true);
										mHomeCloudListAdapter.setItemSelected(-1);

										WebServiceStub
												.setLoginListener(new LoginListener(
														6) {

													@Override
													public void onLogin() {
														Log.d(TAG,
																"HomeBox login !!!!");
														
														rescanHomeCloudList(false);
													}
												});
										// The login starts 500 ms later. The listener set just
										// before rebuilds the home cloud rows once the login is
										// done.
										mHandler.postDelayed(new Runnable() {
											
											@Override
											public void run() {
												LogFunction
												.login(CloudUtils.STR_HOMEBOX,
														getApplicationContext(),
														null, null);
											}
										}, 500);
										setDrawerItemState();
										if (mDrawerLayout != null) {
											mDrawerLayout.closeDrawers();
										}
									}
								}

							});

				}

		});

		mFriendsListAdapter = new SimpleFriendDrawerAdapter(this, mFriendsList,
				R.layout.cn_drawer_list_item, from, to);
		mFriendsListView.setAdapter(mFriendsListAdapter);
		Utility.setListViewHeightBasedOnChildren(mFriendsListView,
				getApplicationContext());
		// The whole handling waits for SNS data, so a tap does nothing until the service reports.
		mFriendsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					final int position, long arg3) {

				( (EPhotoAppImpl) getApplication()).bindCloudService(true);
				(( EPhotoAppImpl) getApplication())
						.setSNSServiceCallback(new WaitDataCallback(false) {

							@Override
							public void onDataGot() {
								// As in the cloud list, tapping the checked row only closes the
								// drawer.
								if (mFriendsLastCheckPosition == position) {
									mDrawerLayout.closeDrawers();
								} else {
									final String titleString = mFriendsList
											.get(position).get("title");
									if (titleString != null) {
										AsusTracker
												.sendEvents(
														EPhotoAppImpl
																.getAppContext(),
														"Button Press",
														"Friends photos",
														titleString, null);
									}
									setUpDrawerHighlight(FRIENDS_LIST, position);
									mDrawerLayout.closeDrawers();
									mHandler.postDelayed(new Runnable() {
										
										@Override
										public void run() {
											Intent intent = new Intent();
											Bundle data = new Bundle();
											data.putInt("drawer_list", FRIENDS_LIST);
											data.putInt("drawer_position", position);
											data.putString("cloud_title", titleString);
											data.putString("action_id", mFriendsList.get(position).get("actionid"));
											data.putString("account", mFriendsList.get(position).get("account"));

											intent.putExtras(data);
											setResult(FRIENDS_LIST, intent);
											finish();
										}
									}, 220);
								}

							}
						});

			}
		});

		mSharedListAdapter = new SimpleShareDrawerAdapter(this, mSharedList,
				R.layout.cn_drawer_list_item, from, to);
		mSharedListView.setAdapter(mSharedListAdapter);

		Utility.setListViewHeightBasedOnChildren(mSharedListView,
				getApplicationContext());
		// The thumbnail holder is loaded in the background if it is still missing. After the
		// permission check, a single placeholder row sends the user to the Omlet app or a store,
		// and any other row finishes with the shared list result.
		mSharedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					final int position, long arg3) {
				if (mOmletIdentitiesThumbnailHolder == null)
					AsyncTaskUtil
							.executeInParallel(new AsyncTask<Void, Void, Void>() {

								@Override
								protected Void doInBackground(Void... params) {
									mOmletIdentitiesThumbnailHolder = OmletIdentitiesThumbnailHolder
											.getInstance(CNPlaceActivity.this,
													getDataManager());
									return null;
								}
							});

				// The tapped position is recorded, then setDrawerItemState applies the saved
				// selection again, which replaces that position.
				if (!EPhotoUtils
						.checkCTANetworkPermission(CNPlaceActivity.this)) {
					mSharedLastCheckPosition = position;
					setDrawerItemState();
					if (mDrawerLayout != null) {
						mDrawerLayout.closeDrawers();
					}
					return;
				}
				
				mSharedListView.setItemChecked(position, true);
				mSharedListAdapter.setItemSelected(position);
				mSharedListAdapter.notifyDataSetChanged();

				if (mDrawerLayout != null) {
					mDrawerLayout.closeDrawers();
				}

				// A single row means Omlet is not set up. The tap opens Omlet when it is version
				// 129 or later and enabled. Otherwise it opens a store page, with a web page as
				// fallback when nothing handles the store URI.
				if (mSharedList.size() == 1) {
					AsusTracker.sendEvents(EPhotoAppImpl.getAppContext(),
							"Button Press",
							"Shared photos",
							"Login OMlet", null);
					mSharedListView.setItemChecked(-1, true);
					mSharedListAdapter.setItemSelected(-1);
					PackageManager pm = getPackageManager();
					PackageInfo pInfo = null;
					try {
						pInfo = pm.getPackageInfo("mobisocial.omlet", 0);
					} catch (PackageManager.NameNotFoundException e) {
					}

					// Open omlet, see if we've actually installed it
					if (pInfo != null && pInfo.versionCode >= 129) {
						for (ApplicationInfo packageInfo : pm
								.getInstalledApplications(PackageManager.GET_META_DATA)) {
							if ("mobisocial.omlet"
									.equalsIgnoreCase(packageInfo.packageName)) {
								if (packageInfo.enabled) {
									startActivity(pm
											.getLaunchIntentForPackage("mobisocial.omlet"));
									return;
								}
							}
						}
					}

					// If we reach this, Omlet is probably disabled, or
					// installed but old
					try {
						// Whether isCNSku or isCTA is true picks the store URI scheme;
						// FLAG_ACTIVITY_NEW_TASK starts it as a separate task.
						if (CloudUtils.isCNSku() || CloudUtils.isCTA())
							startActivity(new Intent(
									Intent.ACTION_VIEW,
									Uri.parse("wdj://detail/app/mobisocial.omlet"))
									.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
						else
							startActivity(new Intent(
									Intent.ACTION_VIEW,
									Uri.parse("market://details?id=mobisocial.omlet"))
									.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

					} catch (ActivityNotFoundException anfe) {
						try {
							if (CloudUtils.isCNSku() || CloudUtils.isCTA())
								startActivity(new Intent(
										Intent.ACTION_VIEW,
										Uri.parse("http://www.wandoujia.com/"))
										.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
							else
								startActivity(new Intent(
										Intent.ACTION_VIEW,
										Uri.parse("http://play.google.com/store/apps/details?id=mobisocial.omlet"))
										.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
						} catch (ActivityNotFoundException ex) {
						}
					}
				} else {
					setUpDrawerHighlight(SHARED_LIST, position);
					mHandler.postDelayed(new Runnable() {
							
						@Override
						public void run() {
							Intent intent = new Intent();
							Bundle data = new Bundle();
							data.putInt("drawer_list", SHARED_LIST);
							data.putInt("drawer_position", position);
							// The list size is sent with the result, so the receiver can tell the
							// placeholder state from real rows.
							data.putInt("share_list_size", mSharedList.size());
							intent.putExtras(data);
							setResult(SHARED_LIST, intent);
							finish();
						}
					}, 220);
				}
			}
		});

		// These callbacks rebuild the rows and the add buttons once each service reports data; the
		// CFS one also rebuilds the home cloud rows.
		if (isSNSAvailable) {
			((EPhotoAppImpl) getApplication())
					.setSNSServiceCallback(new WaitDataCallback(false) {

						@Override
						public void onDataGot() {
							rescanCloudList();
							mHandler.sendEmptyMessage(NOTIFY_DATA_CHANGE);
						}
					});
		}

		if (isCFSAvailable) {

			((EPhotoAppImpl) getApplication())
					.setCFSServiceCallback(new WaitDataCallback(false) {

						@Override
						public void onDataGot() {
							rescanCloudList();
							rescanHomeCloudList(false);
							mHandler.sendEmptyMessage(NOTIFY_DATA_CHANGE);
						}
					});
		}
		// Applies the saved selection once all adapters exist.
		setDrawerItemState();

	}

	/**
	 * Highlights the tapped row when its title matches a non-home-box source, closing the drawer
	 * once for each match.
	 */
	private void onCloudClick(String titleString, int position) {
		for (CloudDataBase cd : mCloudData) {
			if (cd.isHomeBoxCloud())
				continue;
			else if (cd.getSourceString().equals(titleString)) {
				setUpDrawerHighlight(CLOUD_LIST, position);
				mDrawerLayout.closeDrawers();
			}
		}
	}

	/**
	 * Applies the saved selection again from the key pair that mGetContent selects, defaulting to
	 * device row 2. setUpDrawerHighlight writes the same values back.
	 */
	public void setDrawerItemState() {
		if (mSharedPreferences != null&& !mGetContent) {
			int which = mSharedPreferences.getInt("drawer_which_list",
					DEVICE_LIST);
			int position = mSharedPreferences
					.getInt("drawer_which_position", 2);
			setUpDrawerHighlight(which, position);
		} else {
			int which = mSharedPreferences.getInt("drawer_getcontent_list",
					DEVICE_LIST);
			int position = mSharedPreferences.getInt("drawer_getcontent_position",
					2);
			setUpDrawerHighlight(which, position);
		}

	}

	/**
	 * Saves the choice under the keys that mGetContent selects, then moves the single selection.
	 * Sections with a recorded check are cleared, the chosen section's position is checked and its
	 * dot is shown. Example: CLOUD_LIST at position 1 clears a checked device row, sets
	 * mCloudLastCheckPosition to 1 and shows only the cloud dot. An unknown list id is saved but
	 * changes no view.
	 */
	public void setUpDrawerHighlight(int which, int position) {
		Log.d(TAG, "setUpDrawerHighlight = " + which + ", " + position);

		SharedPreferences.Editor editor = mSharedPreferences.edit();
		if (!mGetContent) {
			editor.putInt("drawer_which_list", which);
			editor.putInt("drawer_which_position", position);
		} else {
			editor.putInt("drawer_getcontent_list", which);
			editor.putInt("drawer_getcontent_position", position);
		}
		// commit writes synchronously, so a finish right after this call still finds the selection
		// saved.
		editor.commit();

		mDrawerWhichList = which;
		mDrawerWhichItem = position;
		switch (which) {
		case DEVICE_LIST:
			// Only sections whose last position is not -1 are cleared and refreshed.
			if (mCloudLastCheckPosition != -1) {
				mCloudListView.setItemChecked(-1, true);
				mCloudListAdapter.setItemSelected(-1);
				mCloudListAdapter.notifyDataSetChanged();
			}

			if (mHomeCloudLastCheckPosition != -1) {
				mHomeCloudListView.setItemChecked(-1, true);
				mHomeCloudListAdapter.setItemSelected(-1);
				mHomeCloudListAdapter.notifyDataSetChanged();
			}
			if (mSharedLastCheckPosition != -1) {
				mSharedListView.setItemChecked(-1, true);
				mSharedListAdapter.setItemSelected(-1);
				mSharedListAdapter.notifyDataSetChanged();
			}

			if (mFriendsLastCheckPosition != -1) {
				mFriendsListView.setItemChecked(-1, true);
				mFriendsListAdapter.setItemSelected(-1);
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
			// The device list view is checked even before its adapter exists; the adapter's own
			// marker is set only when it exists.
			mDeviceListView.setItemChecked(position, true);
			if (mDeviceListAdapter != null) {
				mDeviceListAdapter.setItemSelected(position);
				mDeviceListAdapter.notifyDataSetChanged();
			}
			break;

		case HOMECLOUD_LIST:
			if (mDeviceLastCheckPosition != -1) {
				mDeviceListView.setItemChecked(-1, true);
				mDeviceListAdapter.setItemSelected(-1);
				mDeviceListAdapter.notifyDataSetChanged();
			}

			if (mCloudLastCheckPosition != -1) {
				mCloudListView.setItemChecked(-1, true);
				mCloudListAdapter.setItemSelected(-1);
				mCloudListAdapter.notifyDataSetChanged();
			}
			if (mSharedLastCheckPosition != -1) {
				mSharedListView.setItemChecked(-1, true);
				mSharedListAdapter.setItemSelected(-1);
				mSharedListAdapter.notifyDataSetChanged();
			}

			if (mFriendsLastCheckPosition != -1) {
				mFriendsListView.setItemChecked(-1, true);
				mFriendsListAdapter.setItemSelected(-1);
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
			if (mHomeCloudListAdapter != null) {
				mHomeCloudListAdapter.setItemSelected(position);
				mHomeCloudListAdapter.notifyDataSetChanged();
			}

			break;

		case SHARED_LIST:
			if (mDeviceLastCheckPosition != -1) {
				mDeviceListView.setItemChecked(-1, true);
				mDeviceListAdapter.setItemSelected(-1);
				mDeviceListAdapter.notifyDataSetChanged();
			}

			if (mHomeCloudLastCheckPosition != -1) {
				mHomeCloudListView.setItemChecked(-1, true);
				mHomeCloudListAdapter.setItemSelected(-1);
				mHomeCloudListAdapter.notifyDataSetChanged();
			}

			if (mCloudLastCheckPosition != -1) {
				mCloudListView.setItemChecked(-1, true);
				mCloudListAdapter.setItemSelected(-1);
				mCloudListAdapter.notifyDataSetChanged();
			}

			if (mFriendsLastCheckPosition != -1) {
				mFriendsListView.setItemChecked(-1, true);
				mFriendsListAdapter.setItemSelected(-1);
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
			if (mSharedListAdapter != null) {
				mSharedListView.setItemChecked(position, true);
				mSharedListAdapter.setItemSelected(position);
				mSharedListAdapter.notifyDataSetChanged();
			}
			break;

		case CLOUD_LIST:
			if (mDeviceLastCheckPosition != -1) {
				mDeviceListView.setItemChecked(-1, true);
				mDeviceListAdapter.setItemSelected(-1);
				mDeviceListAdapter.notifyDataSetChanged();
			}

			if (mHomeCloudLastCheckPosition != -1) {
				mHomeCloudListView.setItemChecked(-1, true);
				mHomeCloudListAdapter.setItemSelected(-1);
				mHomeCloudListAdapter.notifyDataSetChanged();
			}

			if (mSharedLastCheckPosition != -1) {
				mSharedListView.setItemChecked(-1, true);
				mSharedListAdapter.setItemSelected(-1);
				mSharedListAdapter.notifyDataSetChanged();
			}

			if (mFriendsLastCheckPosition != -1) {
				mFriendsListView.setItemChecked(-1, true);
				mFriendsListAdapter.setItemSelected(-1);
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

		case FRIENDS_LIST:
			if (mDeviceLastCheckPosition != -1) {
				mDeviceListView.setItemChecked(-1, true);
				mDeviceListAdapter.setItemSelected(-1);
				mDeviceListAdapter.notifyDataSetChanged();
			}

			if (mHomeCloudLastCheckPosition != -1) {
				mHomeCloudListView.setItemChecked(-1, true);
				mHomeCloudListAdapter.setItemSelected(-1);
				mHomeCloudListAdapter.notifyDataSetChanged();
			}

			if (mCloudLastCheckPosition != -1) {
				mCloudListView.setItemChecked(-1, true);
				mCloudListAdapter.setItemSelected(-1);
				mCloudListAdapter.notifyDataSetChanged();
			}

			if (mSharedLastCheckPosition != -1) {
				mSharedListView.setItemChecked(-1, true);
				mSharedListAdapter.setItemSelected(-1);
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
		default:
			break;
		}

	}

	/**
	 * Online means the mobile or the Wi-Fi network is CONNECTED. Other network types are not
	 * checked, and any exception counts as offline.
	 */
	public boolean isNetworkOnline() {
		boolean status = false;
		try {
			ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

			NetworkInfo netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

			if (netInfo != null && netInfo.getState() == NetworkInfo.State.CONNECTED) {

				status = true;

			} else {

				netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

				if (netInfo != null && netInfo.getState() == NetworkInfo.State.CONNECTED)

					status = true;
			}

		} catch (Exception e) {

			e.printStackTrace();

		}

		return status;
	}

	/**
	 * The positive button only calls showProgressDialog, whose timer checks the network again
	 * after three seconds through ACTIVITY_RESULT_LOGIN.
	 */
	public void showNetworkSettingDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this, 5);
		builder.setTitle(R.string.network_not_connected);
		builder.setMessage(getString(R.string.network_not_connected_message));

		builder.setPositiveButton(R.string.network_setsetting,

		new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				showProgressDialog();
			}
		});

		builder.setNegativeButton(android.R.string.cancel,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});

		final AlertDialog mDialog = builder.create();
		mDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// The dialog closes only through its buttons, not by a touch outside it.
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.show();

		// The message view is looked up after show, once the dialog's content exists, and then
		// padded.
		TextView messageTextView = (TextView) mDialog
				.findViewById(android.R.id.message);
		messageTextView.setPadding(19, 22, 19, 22);

	}

	/**
	 * The Timer runs on its own thread, so it only posts ACTIVITY_RESULT_LOGIN to mHandler and
	 * cancels itself after that single run.
	 */
	public void showProgressDialog() {
		if (mProgressDialog == null)
			mProgressDialog = new ProgressDialog(this,
					R.style.InformationDialogTheme);
		mProgressDialog.setMessage(getString(R.string.flickr_add_account));
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.show();

		final Timer timer = new Timer();

		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				mHandler.sendEmptyMessage(ACTIVITY_RESULT_LOGIN);
				timer.cancel();
			}
		}, 3000);

	}

	/**
	 * True when SNS or CFS is ready and any non-home-box source can add an account; it does not
	 * check which service that source uses.
	 */
	public boolean checkCloudAccount() {
		if (((EPhotoAppImpl) getEPhotoApplication()).isSNSReady()
				|| ((EPhotoAppImpl) getEPhotoApplication()).isCFSReady()) {
			for (CloudDataBase cd : mCloudData) {
				if (cd.isHomeBoxCloud())
					continue;
				else if (cd.canAddAccount(getApplicationContext()))
					return true;
			}
		}
		return false;
	}

	public boolean checkFriendAccount() {

		// Needs SNS ready and a friends source that can add an account.
		if (((EPhotoAppImpl) getEPhotoApplication()).isSNSReady()) {
			final CloudDataBase friendsDb = getFacebookCloudDataBase();
			if (friendsDb != null
					&& friendsDb.canAddAccount(getApplicationContext()))
				return true;
		}

		return false;
	}

	/**
	 * Lists the display names of non-home-box sources that can add an account. A pick is matched
	 * back by display name across mCloudData and passed to onCloudLoginClick. With nothing
	 * addable, the dialog shows only cancel.
	 */
	public void showAddAccountDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this,
				AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		builder.setTitle(R.string.switch_see_photos_from);
		
		final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
				this, R.layout.cn_account_dialog_singlechoice);
		for (CloudDataBase cd : mCloudData) {
			if (cd.isHomeBoxCloud())
				continue;
			else if (cd.canAddAccount(getApplicationContext())) {
				String cloudName = getString(cd.getStringResId());
				arrayAdapter.add(cloudName);
			}
		}
		builder.setAdapter(arrayAdapter,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						final String cloudName = arrayAdapter.getItem(which);
						if (cloudName != null) {
							AsusTracker.sendEvents(
									EPhotoAppImpl.getAppContext(),
									"Button Press",
									"Add Cloud Dialog",
									cloudName, null);
						}
						for (CloudDataBase cd : mCloudData) {
							String title = getString(cd.getStringResId());
							if (title.equals(cloudName)) {
								onCloudLoginClick(cd);
								return;
							}
						}
					}
				});

		builder.setNegativeButton(android.R.string.cancel, null);

		final AlertDialog mDialog = builder.create();
		mDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		mDialog.show();
	}

	/**
	 * A logged-in source without multi-account support is only marked syncable, then the lists
	 * refresh. Otherwise a login listener is set to refresh the status list, the rows and the add
	 * buttons, and the login flow starts.
	 */
	private void onCloudLoginClick(final CloudDataBase cd) {
		boolean isLogin = LogFunction.isLogined(cd.getSourceString(), null,
				getApplicationContext());
		boolean isMultiAccount = CloudDataFactory.isCloudSupportMultiAccount(cd
				.getSourceInt());
		if (isLogin && !isMultiAccount) {
			LogFunction.setSyncable(cd.getSourceString(), getApplicationContext(), null, true);
			rescanCloudList();
			mHandler.sendEmptyMessage(NOTIFY_DATA_CHANGE);
		} else {

			WebServiceStub.setLoginListener(new LoginListener(cd
					.getSourceInt()) {

				@Override
				public void onLogin() {
					Log.d(TAG, "Cloud login !!!! " + cd.getSourceString());
					((EPhotoAppImpl) getEPhotoApplication()).refreshStatusList();
					rescanCloudList();
					mHandler.sendEmptyMessage(NOTIFY_DATA_CHANGE);
				}
			});
			LogFunction.login(cd.getSourceString(),
					getApplicationContext(), null, null);

		}
	}

	/**
	 * Does the same as showAddAccountDialog for the single friends source; when it cannot add an
	 * account, a toast appears and no dialog.
	 */
	public void showAddAccountDialogForFriends() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this,
				AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		builder.setTitle(R.string.switch_see_photos_from);

		final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
				this, R.layout.cn_account_dialog_singlechoice);

		CloudDataBase friendsDb = getFacebookCloudDataBase();
		if (friendsDb != null && friendsDb.canAddAccount(getApplicationContext())) {
			String cloudName = getString(friendsDb.getStringResId());
			arrayAdapter.add(cloudName);
		}

		if (arrayAdapter.getCount() == 0)
			Toast.makeText(getApplicationContext(),
					"No available account for Friends", Toast.LENGTH_LONG)
					.show();
		else {
			builder.setAdapter(arrayAdapter,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							final String cloudName = arrayAdapter.getItem(which);
							if (cloudName != null) {
								AsusTracker.sendEvents(
										EPhotoAppImpl.getAppContext(),
										"Button Press",
										"Add Friends Dialog",
										cloudName, null);
							}
							for (CloudDataBase cd : mCloudData) {
								String title = getString(cd.getStringResId());
								if (title.equals(cloudName)) {
									onCloudLoginClick(cd);
									return;
								}
							}
						}
					});

			builder.setNegativeButton(android.R.string.cancel, null);

			final AlertDialog mDialog = builder.create();
			mDialog.getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			mDialog.show();

		}

	}

	
	/**
	 * Changes only the home-as-up and title bits and keeps every other display option. Example:
	 * (true, false) sets DISPLAY_HOME_AS_UP, clears DISPLAY_SHOW_TITLE and enables the home
	 * button.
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
			mActionBar.setDisplayOptions(options, ActionBar.DISPLAY_HOME_AS_UP
					| ActionBar.DISPLAY_SHOW_TITLE);
			mActionBar.setHomeButtonEnabled(displayHomeAsUp);
		}
	}
	
	
	
	/**
	 * Syncs the toggle's indicator with the drawer state once creation and restore are done.
	 */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		if (mDrawerToggle != null)
			mDrawerToggle.syncState();
	}

	/**
	 * Removing every handler callback also drops pending finish runnables, home box timeouts and
	 * list rebuilds.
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
		if (savedInstanceState != null) {
			mAnimated = savedInstanceState.getBoolean(KEY_ANIMATED);
		}
	}

	/**
	 * The drawer selection is saved here too, but onCreate restores it from preferences.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(KEY_ANIMATED, mAnimated);
		outState.putInt("which_list", mDrawerWhichList);
		outState.putInt("which_item", mDrawerWhichItem);
	}

	/**
	 * Forwards the change to the drawer toggle and, when shown, to the comment dialog.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mDrawerToggle.onConfigurationChanged(newConfig);
		if (mCommentText != null)
			mCommentText.onOrientationChanged();
	}

	private void hideMenuItems(Menu menu) {
		for (int i = 0; i < menu.size(); i++) {
			MenuItem menuItem = menu.getItem(i);
			menuItem.setVisible(false);
		}
	}

	/**
	 * While the drawer is open, every item is hidden; otherwise the menu stored in
	 * onCreateOptionsMenu is passed on.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean drawerOpen = mSetActionBarItemGone;
		if (drawerOpen) {
			hideMenuItems(menu);
		} else {
			if (mMenu != null)
				menu = mMenu;
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Connects the place fragment: this activity receives its image group clicks. The fragment
	 * gets the media set from "media-path", or null when opened from all photos, and then builds
	 * its SQL selection.
	 */
	@Override
	public void onAttachFragment(Fragment fragment) {
		Log.d(TAG, "onAttachFragment");
		super.onAttachFragment(fragment);
		if (fragment instanceof CNPlaceFragment) {
			mPlaceFragment = (CNPlaceFragment) fragment;
			mPlaceFragment.setImageGroupClickListener(this);

			Bundle data = getIntent().getExtras();
			mIsFromAllPhoto = data.getBoolean("all_photos", false);
			Path mMediaSetPath = Path.fromString(data.getString("media-path"));
			MediaSet mediaSet = ((EPhotoApp) getApplication()).getDataManager()
					.getMediaSet(mMediaSetPath);
			if (mIsFromAllPhoto) {
				mPlaceFragment.setMediaSet(null);
			} else {
				mPlaceFragment.setMediaSet(mediaSet);
			}
			mPlaceFragment.updateSQLSelectionString();
		}
	}

	/**
	 * Opens EPhoto at the album page for one group. The ids are joined with commas and the
	 * trailing comma removed; example: zoom 12 with ids 5 and 9 gives "/place/12/5,9". images must
	 * hold at least one id.
	 */
	@Override
	public void onImageGroupClicked(int Zoomlevel, long[] images, Point tapPoint) {
		StringBuffer str = new StringBuffer();
		for (long id : images) {
			str.append(id);
			str.append(",");
		}
		
		str.replace(str.length() - 1, str.length(), "");
		Bundle data = new Bundle();
		data.putString("media-path", "/place/" + Zoomlevel + "/" + str.toString());
		Intent intent = new Intent();
		intent.setClass(this, EPhoto.class);

		data.putBoolean("launch-from-place", true);
		data.putString("action_target_state", AlbumPage.class.getName());

		intent.putExtras(data);
		startActivityForResult(intent, 0);
		overridePendingTransition(0, R.anim.trans_albumpage_fadein);
	}

	
	
	/**
	 * Undoes onCreate: unbinds the batch service, unregisters the observer and the receiver,
	 * clears the thumbnail holder, and stops the Omlet handler and service.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "onDestroy() !!");
		doUnbindBatchService();

		((EPhotoAppImpl) getApplication()).clearStatck();
        if (mOmletObserver != null)
            getContentResolver().unregisterContentObserver(mOmletObserver);
        mOmletIdentitiesThumbnailHolder = OmletIdentitiesThumbnailHolder.getInstance();
        if (mOmletIdentitiesThumbnailHolder != null) {
            mOmletIdentitiesThumbnailHolder.clear(this);
            mOmletIdentitiesThumbnailHolder = null;
        }
        OmletServiceBinder.stopOsmHandler(this, getDataManager());
        OmletServiceBinder.unbindOsmService(this);
        unregisterReceiver(mNetworkReceiver);
	}

	/**
	 * Empties the shared bitmap and byte buffer pools and pauses thumbnail loading while the
	 * screen is hidden.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		Log.d(TAG, "onPause() !!");
		GalleryBitmapPool.getInstance().clear();
		MediaItem.getBytesBufferPool().clear();
		if (mOmletIdentitiesThumbnailHolder != null)
			mOmletIdentitiesThumbnailHolder.pause();

	}

	/**
	 * Rebuilds the cloud and home cloud rows 1.5 s later, checks the shared rows in the
	 * background, and refreshes the add buttons now.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				rescanCloudList();
				rescanHomeCloudList(false);
			}
		}, 1500);

		rescanSharedList();
		mHandler.sendEmptyMessage(NOTIFY_DATA_CHANGE);
	}

	/**
	 * Back always returns the device list result with the current item, whichever section is
	 * selected.
	 */
	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		Bundle data = new Bundle();
		data.putInt("drawer_list", DEVICE_LIST);
		data.putInt("drawer_position", mDrawerWhichItem);
		intent.putExtras(data);
		setResult(DEVICE_LIST, intent);
		finish();

	}

	
	
	 /**
	  * Home toggles the drawer only when opened from all photos. Any other item, and home
	  * otherwise, finishes like back.
	  */
	 @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home && mIsFromAllPhoto) {
			toggleMenuDrawer();
		} else {
			Intent intent = new Intent();
			Bundle data = new Bundle();
			data.putInt("drawer_list", DEVICE_LIST);
			data.putInt("drawer_position", mDrawerWhichItem);
			intent.putExtras(data);
			setResult(DEVICE_LIST, intent);
			finish();
		}
		return true;
	}

	 
	 
	
	private boolean mAnimated = false;
	private boolean mBatchServiceIsBound = false;
	/**
	 * Keeps the local service reference only while it is connected.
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

	public DataManager getDataManager() {
		return ((EPhotoApp) getApplication()).getDataManager();
	}

	public EPhotoApp getEPhotoApplication() {
		return ((EPhotoApp) getApplication());
	}

	/**
	 * The flag is set as soon as bindService is called, so onDestroy unbinds even if the service
	 * never connected.
	 */
	private void doBindBatchService() {
		bindService(new Intent(this, BatchService.class),
				mBatchServiceConnection, Context.BIND_AUTO_CREATE);
		mBatchServiceIsBound = true;
	}

	private void doUnbindBatchService() {
		if (mBatchServiceIsBound) {
			unbindService(mBatchServiceConnection);
			mBatchServiceIsBound = false;
		}
	}

	public boolean isMenuDrawerOpened() {
		return (mDrawerLayout == null) ? false : mDrawerLayout
				.isDrawerOpen(GravityCompat.START);
	}

	/**
	 * The open or close is posted, so it runs after the current event has been handled.
	 */
	public void toggleMenuDrawer() {
		if (isMenuDrawerOpened()) {
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					if (mDrawerLayout != null)
						mDrawerLayout.closeDrawers();
				}
			});
		} else {
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					if (mDrawerLayout != null)
						mDrawerLayout
								.openDrawer(GravityCompat.START);
				}
			});
		}
	}

	/**
	 * Caches the first source whose getSourceInt() is 1; the search runs again on later calls
	 * while none is found.
	 */
	public CloudDataBase getFacebookCloudDataBase() {
		if (mFacebookCloudData == null && mCloudData != null
				&& mCloudData.size() > 0) {
			for (int i = 0; i < mCloudData.size(); i++) {
				if (mCloudData.get(i).getSourceInt() == 1) {
					mFacebookCloudData = mCloudData.get(i);
					break;
				}
			}
		}
		return mFacebookCloudData;
	}

	/**
	 * The fragment reports its count here, and the spinner title shows it.
	 */
	@Override
	public void updateActionBarTitle(int count) {
        mSpinnerAdapter.setMediaSetCount(count);
	}

	/**
	 * Sort spinner adapter. The closed view shows the set title with the item count and, under it,
	 * the chosen sort; the dropdown shows only the sort names.
	 */
	private class AlbumModeAdapter extends BaseAdapter {

		private String[] mList;

		private int mMediaSetCount = 0;

		public AlbumModeAdapter(String[] pList) {
			mList = pList;
		}

		/**
		 * notifyDataSetChanged redraws the spinner so the new count appears in the title.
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
				convertView = getLayoutInflater().inflate(
						R.layout.cn_action_bar_dropdown_item_selected,
						parent, false);
			}
			// Example: "set-title" "Home" with 12 items gives "Home (12)". When opened from
			// people, a numeric "set-title" is read as a contact id and replaced by that contact's
			// display name.
			String title = "";
			Bundle data = getIntent().getExtras();
			if (mIsFromPeople) {
				String contactID = data.getString("set-title");
				long contactId = -1;
				try {
					// A title that is not a number leaves contactId at -1, and the title is used
					// as it is.
					contactId = Long.parseLong(contactID);
				} catch (Exception e) {
				}
				if (contactId != -1) {
					title = FaceUtils.getDisplayNameByContactID(
							CNPlaceActivity.this, contactId)
							+ " (" + mMediaSetCount + ")";
				} else
					title = data.getString("set-title") + " (" + mMediaSetCount
							+ ")";
			} else {
				title = data.getString("set-title") + " (" + mMediaSetCount
						+ ")";
			}
			LinearLayout view = (LinearLayout) convertView;
			TextView txtSort = ((TextView) view
					.findViewById(R.id.cn_action_bar_dropdown_title));
			TextView txtSortSub = ((TextView) view
					.findViewById(R.id.cn_action_bar_dropdown_title_sub));
			txtSort.setText(title);
			txtSortSub.setText((String) getItem(position));
			return view;
		}

		@Override
		public View getDropDownView(int position, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.cn_action_bar_dropdown_item,
						parent, false);
			}
			TextView view = (TextView) convertView;
			view.setText((String) getItem(position));

			return convertView;
		}
	}

	/**
	 * Sort listener set on the action bar in onCreate.
	 */
	class DropDownListenser implements ActionBar.OnNavigationListener {

		@Override
		public boolean onNavigationItemSelected(int itemPosition, long itemId) {

			// Positions 0 to 2 finish with SORT_BY_TIME_DESC, SORT_BY_TIME_ASC and SORT_BY_NAME
			// and no transition. Position 3, the location sort, is this screen, so selecting it
			// does nothing.
			switch (itemPosition) {
			case 0:
				CNPlaceActivity.this.setResult(MediaSet.SORT_BY_TIME_DESC, null);
				CNPlaceActivity.this.finish();
                overridePendingTransition(0, 0);
				break;
			case 1:
				CNPlaceActivity.this.setResult(MediaSet.SORT_BY_TIME_ASC, null);

				CNPlaceActivity.this.finish();
                overridePendingTransition(0, 0);
				break;
			case 2:
				CNPlaceActivity.this.setResult(MediaSet.SORT_BY_NAME, null);

				CNPlaceActivity.this.finish();
                overridePendingTransition(0, 0);
				break;
			default:
				break;
			}

			return true;
		}

	}

	/**
	 * Registered on the identity owner URI by initSharedList. Each change rebuilds the shared rows
	 * through rescanSharedList.
	 */
	private class OmletObserver extends ContentObserver {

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
	 * Reports the outcome of the sync started for a suspended device. Result 0 is success and any
	 * other value a failure; both show a toast with the device name.
	 */
	private class HomeBoxWakeUpListener implements WebServiceStub.SyncServiceListener {
		private String deviceName;

		public HomeBoxWakeUpListener(String dname) {
			deviceName = dname;
		}

		@Override
		public void onSyncDone(int result) {
			if (result == 0) {
				String message = getString(R.string.wakeup_done);
				String wakeupSuccessMsg = String
						.format(message, deviceName);
				Toast.makeText(getApplicationContext(), wakeupSuccessMsg,
						Toast.LENGTH_SHORT).show();
			} else {
				String message = getString(R.string.wakeup_fail);
				String wakeupFailedMsg = String
						.format(message, deviceName);
				Toast.makeText(getApplicationContext(), wakeupFailedMsg,
						Toast.LENGTH_SHORT).show();
			}
		}
	}
}
