/*
 * Serves as the application object that screens reach for shared services and state. It lazily
 * builds the data manager, caches, thread pool, stamp manager and cloud data factory, keeps each
 * display setting in its own private preference file, and holds values one screen hands to the
 * next, such as bitmaps, selections and a slideshow set. On start it binds the network service and
 * the DLNA controller service, and bindCloudService later binds the social network and
 * cloud-storage services. Callers that need a service before it connects queue a callback, which
 * runs when the matching connection or readiness arrives.
 */
package com.teltario.ephoto.app;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.IBinder;
import android.os.Messenger;

import com.teltario.dlna.DMCService;
import com.teltario.ephoto.GoogleAnalytics.AsusTracker;
import com.teltario.ephoto.cloud.CFS.CFSFunctionProxy;
import com.teltario.ephoto.cloud.CloudDataFactory;
import com.teltario.ephoto.cloud.LoginStatusManager;
import com.teltario.ephoto.cloud.WaitDataCallback;
import com.teltario.ephoto.cloud.WebServiceStub;
import com.teltario.ephoto.cloud.asus.source.AsusSource;
import com.teltario.ephoto.cloud.dropbox.DropBoxSource;
import com.teltario.ephoto.cloud.facebook.FacebookSource;
import com.teltario.ephoto.cloud.picasasource.PicasaSource;
import com.teltario.ephoto.cloud.skydrive.SkyDriveSource;
import com.teltario.ephoto.data.DataManager;
import com.teltario.ephoto.data.DownloadCache;
import com.teltario.ephoto.data.ImageCacheService;
import com.teltario.ephoto.data.MediaSet;
import com.teltario.ephoto.data.Path;
import com.teltario.ephoto.data.PlayFromSource;
import com.teltario.ephoto.provider.EPhotoStampManager;
import com.teltario.ephoto.util.DMCUtils;
import com.teltario.ephoto.util.EPhotoUtils;
import com.teltario.ephoto.util.ThreadPool;
import com.teltario.gallerynet.app.INetWorkService;
import com.teltario.socialnetwork.SocialNetworkManager;
import com.teltario.socialnetwork.model.SocialNetworkListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Stack;

public class EPhotoAppImpl extends Application implements EPhotoApp{
	/**
	 * Field initializers run before this body, so several assignments here repeat their values;
	 * the network connection is only built here, so it exists before onCreate binds with it.
	 */
	public EPhotoAppImpl() {
		closeBookFlag = false;
		enterMode = 1;
		mBackground = null;
	
		mPhotoPageBitmap = null;
		mPhotoEditorBmp = null;
		mLastBmp = null;
		mPhotoEditorSaveUri = null;
		mConnectCallbacks = new Stack<WebServiceStub.ConnectServiceCallback>();
		mNetWorkServiceConnection = new ServiceConnection() {

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				setNetWorkService(INetWorkService.Stub.asInterface(service));
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				// Clears the service first so getNetWorkService returns null and new
				// setConnectCallback calls queue until the rebind below reconnects and
				// setNetWorkService delivers to them.
				setNetWorkService(null);
				Intent i = new Intent(INetWorkService.class.getName());
				i.setPackage(EPhotoUtils.SHAREITEM_GALLERYNET_PKGNAME);
				EPhotoAppImpl.this.bindService(i, mNetWorkServiceConnection, Context.BIND_AUTO_CREATE);
			}
		};
		isContentFlag = false;
		// Starting value returned by getTypeBits until setTypeBits is called.
		mTypeBits = 3;
		mMultiSelectUris=null;
		mMultiSelectCount=0;
		mMediaSet= null;
	}

	private static final String DOWNLOAD_FOLDER = "download";

	/**
	 * 64 * 1024 * 1024 = 67,108,864 bytes, the size limit handed to the DownloadCache.
	 */
	private static final long DOWNLOAD_CAPACITY = 64 * 1024 * 1024; // 64M
	private boolean closeBookFlag;
	private int enterMode;
	private Bitmap mBackground;
	// We need to know the index of the photo in photo page
	private int mCurrentPhotoIndexInPhotoPage;
	
	@Override
	public void setPhotoEditorBitmap(Bitmap bitmap){
		// A null bitmap only clears mPhotoEditorBmp; mLastBmp keeps the old bitmap, so it is not
		// recycled until a different non-null one arrives.
		if(bitmap != null){
			// Recycles the previous bitmap only when a different one replaces it: setting A then B
			// recycles A, while setting A twice keeps it alive. A caller must not draw A after
			// handing over B.
			if(mLastBmp != null && mLastBmp != bitmap){
				mLastBmp.recycle();
				mLastBmp = null;
			}
			
			mLastBmp = bitmap;
		}
		mPhotoEditorBmp = bitmap;		
	}
	
	@Override
	public Bitmap getPhotoEditorBitmap(){
		return mPhotoEditorBmp;
	}
	
	@Override
	public void setPhotoEditorSaveUri(Uri uri){
		mPhotoEditorSaveUri = uri;
	}
	
	@Override
	public Uri getPhotoEditorSaveUri(){
		return mPhotoEditorSaveUri;
	}
	
	private DataManager mDataManager;
	private ImageCacheService mImageCacheService;
	private ThreadPool mThreadPool;
	private DownloadCache mDownloadCache;
	private EPhotoStampManager mEPhotoStampManager;
	

	private final String DATE_TIME_PREF = "date_time_pref";
	private final String SHOW_DATE_TIME = "show_date_time";

	private final String FACE_DET_PREF = "face_det_pref";
	private final String OPEN_FACE_DET = "open_face_det";

	private final String SHOW_RECENT_PREF = "show_recent_pref";
	private final String SHOW_MOST_VIEWED_PREF = "show_most_viewed_pref";
	private final String SHOW_RECENT_DEVICE_PHOTOS_PREF = "show_recent_device_photos_pref";
	private final String SHOW_RECENT_CLOUD_PHOTOS_PREF = "show_recent_cloud_photos_pref";
	private final String SHOW_MOST_DEVICE_PHOTOS_PREF = "show_most_device_photos_pref";
	private final String SHOW_MOST_CLOUD_PHOTOS_PREF = "show_most_cloud_photos_pref";

	private Bitmap mPhotoPageBitmap = null;
	private Bitmap mPhotoEditorBmp = null;
	private Bitmap mLastBmp = null;
	private Uri mPhotoEditorSaveUri = null;
	
	/**
	 * Set in onCreate; getAppContext returns null before that.
	 */
	private static Context sAppContext;

	public static Context getAppContext() {
		return sAppContext;
	}

	// Counts the activities on screen for the analytics session.
	public static void activityStarted(Activity activity) {
		AsusTracker.Create();
	}

	public static void activityStopped(Activity activity) {
		AsusTracker.Destory();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		sAppContext = getApplicationContext();
	
		// The utilities and each cloud source get the application before any service is bound.
		EPhotoUtils.initialize(this);
        PicasaSource.initialize(this);
        AsusSource.initialize(this);
        DropBoxSource.initialize(this);
        FacebookSource.initialize(this);
        SkyDriveSource.initialize(this);
        // bind service
        
        Intent i = new Intent(INetWorkService.class.getName());
        // The service lives in the companion app; an implicit intent may not bind a service.
        i.setPackage(EPhotoUtils.SHAREITEM_GALLERYNET_PKGNAME);
        // BIND_AUTO_CREATE starts the service if it is not running; mNetWorkServiceConnection then
        // calls setNetWorkService.
        bindService(i, mNetWorkServiceConnection, Context.BIND_AUTO_CREATE);
        // The DLNA app's controller service, which PlayFromActivity reads from DMCUtils.
        bindService(new Intent(DMCService.class.getName()).setPackage(DMCService.PACKAGE), mDMCConnection,
                Context.BIND_AUTO_CREATE);
	}

	@Override
	public Context getAndroidContext() {
		return this;
	}

	@Override
	public synchronized DataManager getDataManager() {
		// Synchronized so threads racing on first use share one DataManager, whose source map is
		// filled before any caller receives it.
		if (mDataManager == null) {
			mDataManager = new DataManager(this);

			/* Add local data source to media source map.
			   If other sources need to be added, please add in initializeSourceMap().
			*/
			mDataManager.initializeSourceMap();
		}
		return mDataManager;
	}

	@Override
	public synchronized ImageCacheService getImageCacheService() {
		if (mImageCacheService == null) {
			mImageCacheService = new ImageCacheService(getAndroidContext());
		}
		return mImageCacheService;
	}

	@Override
	public synchronized ThreadPool getThreadPool() {
		// The same synchronized lazy creation as above: built on first request, then the one
		// instance is reused.
		if (mThreadPool == null) {
			mThreadPool = new ThreadPool();
		}
		return mThreadPool;
	}
	
	@Override
	public synchronized DownloadCache getDownloadCache() {
		if (mDownloadCache == null) {
			// The cache lives in a download folder under the app's external cache directory.
			File cacheDir = new File(getExternalCacheDir(), DOWNLOAD_FOLDER);
			if (!cacheDir.isDirectory()) {
				cacheDir.mkdirs();
			}
			// Checked again because mkdirs can fail or the path can be a plain file; the exception
			// leaves mDownloadCache null, so the next call tries again.
			if (!cacheDir.isDirectory()) {
				throw new RuntimeException("fail to create: " + cacheDir.getAbsolutePath());
			}
			mDownloadCache = new DownloadCache(this, cacheDir, DOWNLOAD_CAPACITY);
		}
		return mDownloadCache;
	}
	
	@Override
	public synchronized EPhotoStampManager getEPhotoStampManager(){
		if(mEPhotoStampManager == null){
			mEPhotoStampManager = EPhotoStampManager.getInstance(this);
		}
		return mEPhotoStampManager;
	}
	
	@Override
	public void setDateTimeShown(boolean shown) {
		// commit writes the preference synchronously before returning.
		SharedPreferences settings = getSharedPreferences(DATE_TIME_PREF, Context.MODE_PRIVATE);
		settings.edit().putBoolean(SHOW_DATE_TIME, shown).commit();
	}

	@Override
	public boolean isDateTimeShown() {
		SharedPreferences settings = getSharedPreferences(DATE_TIME_PREF, Context.MODE_PRIVATE);
		return settings.getBoolean(SHOW_DATE_TIME, false);
	}

	@Override
	public void setShowRecent(boolean isShow, boolean instant) {
		SharedPreferences settings = getSharedPreferences(SHOW_RECENT_PREF, Context.MODE_PRIVATE);
		// The show settings use the preference file's name as the key inside it too.
		settings.edit().putBoolean(SHOW_RECENT_PREF, isShow).commit();
	}

	@Override
	public boolean isShowRecent() {
		SharedPreferences settings = getSharedPreferences(SHOW_RECENT_PREF, Context.MODE_PRIVATE);
		// Defaults when never set: recent and recent device photos on; most viewed, recent cloud,
		// most device and most cloud off.
		return settings.getBoolean(SHOW_RECENT_PREF, true);
	}

	@Override
	public void setShowMostViewed(boolean isShow, boolean instant) {
		SharedPreferences settings = getSharedPreferences(SHOW_MOST_VIEWED_PREF, Context.MODE_PRIVATE);
		settings.edit().putBoolean(SHOW_MOST_VIEWED_PREF, isShow).commit();
	}

	@Override
	public boolean isShowMostViewed() {
		SharedPreferences settings = getSharedPreferences(SHOW_MOST_VIEWED_PREF, Context.MODE_PRIVATE);
		return settings.getBoolean(SHOW_MOST_VIEWED_PREF, false);
	}

	@Override
	public void setRecentShowDevicePhotos(boolean isShow) {
		SharedPreferences settings = getSharedPreferences(SHOW_RECENT_DEVICE_PHOTOS_PREF, Context.MODE_PRIVATE);
		settings.edit().putBoolean(SHOW_RECENT_DEVICE_PHOTOS_PREF, isShow).commit();
	}

	@Override
	public boolean isRecentShowDevicePhotos() {
		SharedPreferences settings = getSharedPreferences(SHOW_RECENT_DEVICE_PHOTOS_PREF, Context.MODE_PRIVATE);
		return settings.getBoolean(SHOW_RECENT_DEVICE_PHOTOS_PREF, true);
	}

	@Override
	public void setRecentShowCloudPhotos(boolean isShow) {
		SharedPreferences settings = getSharedPreferences(SHOW_RECENT_CLOUD_PHOTOS_PREF, Context.MODE_PRIVATE);
		settings.edit().putBoolean(SHOW_RECENT_CLOUD_PHOTOS_PREF, isShow).commit();
	}

	@Override
	public boolean isRecentShowCloudPhotos() {
		SharedPreferences settings = getSharedPreferences(SHOW_RECENT_CLOUD_PHOTOS_PREF, Context.MODE_PRIVATE);
		return settings.getBoolean(SHOW_RECENT_CLOUD_PHOTOS_PREF, false);
	}

	@Override
	public void setMostShowDevicePhotos(boolean isShow) {
		SharedPreferences settings = getSharedPreferences(SHOW_MOST_DEVICE_PHOTOS_PREF, Context.MODE_PRIVATE);
		settings.edit().putBoolean(SHOW_MOST_DEVICE_PHOTOS_PREF, isShow).commit();
	}

	@Override
	public boolean isMostShowDevicePhotos() {
		SharedPreferences settings = getSharedPreferences(SHOW_MOST_DEVICE_PHOTOS_PREF, Context.MODE_PRIVATE);
		return settings.getBoolean(SHOW_MOST_DEVICE_PHOTOS_PREF, false);
	}

	@Override
	public void setMostShowCloudPhotos(boolean isShow) {
		SharedPreferences settings = getSharedPreferences(SHOW_MOST_CLOUD_PHOTOS_PREF, Context.MODE_PRIVATE);
		settings.edit().putBoolean(SHOW_MOST_CLOUD_PHOTOS_PREF, isShow).commit();
	}

	@Override
	public boolean isMostShowCloudPhotos() {
		SharedPreferences settings = getSharedPreferences(SHOW_MOST_CLOUD_PHOTOS_PREF, Context.MODE_PRIVATE);
		return settings.getBoolean(SHOW_MOST_CLOUD_PHOTOS_PREF, false);
	}

	public void setLaunchPhotoPageBitmap(Bitmap bitmap) {
		mPhotoPageBitmap = bitmap;
	}

	public Bitmap getLaunchPhotoPageBitmap() {
		return mPhotoPageBitmap;
	}

	public void setCloseBookFlag(boolean flag)
	{
		closeBookFlag = flag;
	}
	
	public boolean getCloseBookFlag()
	{
		return closeBookFlag;
	}
	
	public void setEnterMode(int mode)
	{
		enterMode = mode;
	}
	
	public int getEnterMode()
	{
		return enterMode;
	}

	public void setBackground(Bitmap background) {
		this.mBackground = background;
	}

	public Bitmap getBackground() {
		return this.mBackground;
	}
	public void setCurrentPhotoIndexInPhotoPage(int index) {
		this.mCurrentPhotoIndexInPhotoPage = index;
	}

	public int getCurrentPhotoIndexInPhotoPage() {
		return this.mCurrentPhotoIndexInPhotoPage;
	}
	private INetWorkService mNetWorkService;
	private Stack<WebServiceStub.ConnectServiceCallback> mConnectCallbacks;
	ServiceConnection mNetWorkServiceConnection;
	/**
	 * The stack delivers newest first: queueing A then B calls B, then A. Passing null leaves
	 * queued callbacks waiting.
	 */
	public void setNetWorkService(INetWorkService svr) {
		mNetWorkService = svr;
		if (mNetWorkService != null) {
			// deliver the service to callbacks queued while it was unbound
			while (!mConnectCallbacks.empty()) {
				mConnectCallbacks.pop().onConnected(mNetWorkService);
			}
		}
	}
	public INetWorkService getNetWorkService() {
		return mNetWorkService;
	}
	/**
	 * Delivers at once when connected; otherwise the callback waits on the stack until the next
	 * non-null setNetWorkService.
	 */
	public void setConnectCallback(WebServiceStub.ConnectServiceCallback cb) {
		if (mNetWorkService == null) {
			mConnectCallbacks.push(cb);
		} else {
			cb.onConnected(mNetWorkService);
		}
	}
	private boolean isContentFlag;
	private int mTypeBits;
	
	public void setContentMode(boolean flag){
		this.isContentFlag = flag;
	}
	
	public boolean isContentMode(){
		return this.isContentFlag;
	}
	public void setTypeBits(int type){
		this.mTypeBits = type;
	}
	
	public int getTypeBits(){
		return this.mTypeBits;
	}
	

	private ArrayList<Path> mMultiSelectUris=null;
	private int mMultiSelectCount=0;
	private MediaSet mMediaSet;

	@Override
	public void setMultiSelectUris(ArrayList<Path> path)
	{
		mMultiSelectUris=path;
	}
	
	@Override
	public ArrayList<Path> getMultiSelectUris()
	{
		return mMultiSelectUris;
	}
	
	@Override
	public void setMultiSelectCount(int count)
	{
		mMultiSelectCount = count;
	}
	
	@Override
	public int getMultiSelectCount()
	{
		return mMultiSelectCount;
	}
	
	@Override
	public void setMediaSetForSlideshow(MediaSet mediaSet)
	{
		mMediaSet=mediaSet;
	}
	
	@Override
	public MediaSet getMediaSetForSlideshow()
	{
		return mMediaSet;
	}
	@Override
	public void setOpenFaceDetection(boolean shown) {
	    SharedPreferences settings = getSharedPreferences(FACE_DET_PREF, Context.MODE_PRIVATE);
	    settings.edit().putBoolean(OPEN_FACE_DET, shown).commit();
	}
	@Override
	public boolean isOpenFaceDetection() {
	    SharedPreferences settings = getSharedPreferences(FACE_DET_PREF, Context.MODE_PRIVATE);
	    return settings.getBoolean(OPEN_FACE_DET, false);
	}

	/**
	 * Publishes the DLNA controller's Messenger through DMCUtils, or null when it drops, which
	 * queryDMSContent checks.
	 */
	private final ServiceConnection mDMCConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			DMCUtils.setDMCService(new Messenger(service));
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			DMCUtils.setDMCService(null);
		}
	};

	// The play-from screen; the answer to its media-server query opens its photo wall.
	private PlayFromActivity mPlayFromActivity;
	private boolean mEnterPhotoWall;

	public void setPlayFromActivity(PlayFromActivity activity) {
		mPlayFromActivity = activity;
	}

	public void enterPhotoWall() {
		// Arms a one-shot flag that the next query answer consumes; it must be set before that
		// answer arrives, or the wall does not open.
		mEnterPhotoWall = true;
	}

	/** Asks the DLNA controller service for a media server's photos (type 0) or videos (1). */
	public void queryDMSContent(int mediaType, int startIndex, String dmsUuid, int count) {
		Messenger service = DMCUtils.getDMCService();
		// Without a connected controller the query is dropped and the Runnable never runs.
		if (service == null) return;
		PlayFromSource.queryContent(service, mediaType, startIndex, dmsUuid, count, new Runnable() {
			@Override
			public void run() {
				if (mEnterPhotoWall && mPlayFromActivity != null) {
					// Cleared first so later answers, such as further pages, do not open the wall
					// again.
					mEnterPhotoWall = false;
					mPlayFromActivity.enterPhotoWall();
				}
			}
		});
	}

	// The other version's cloud services: the social network server (SocialNetworkManager) and the
	// cloud-storage service (a Messenger). Callbacks set while a service is not ready wait for it.
	public SocialNetworkManager mSocialNetworkManager;
	public Messenger mCloudService;
	/**
	 * Set only by the bound listener; it gates rebinding and SNS readiness.
	 */
	private boolean mSNSBound;
	/**
	 * True from a successful bindService until unbindCloudServiceForAuCloud, so bindCFSService
	 * never binds twice.
	 */
	private boolean mCFSBinding;
	private CloudDataFactory mCloudDataFactory;
	private final LoginStatusManager mLoginStatusManager = new LoginStatusManager();
	/**
	 * Non-solid callbacks leave these lists after one run; solid ones stay for each later
	 * readiness.
	 */
	private final ArrayList<WaitDataCallback> mSNSCallbacks = new ArrayList<WaitDataCallback>();
	private final ArrayList<WaitDataCallback> mCFSCallbacks = new ArrayList<WaitDataCallback>();

	static final String CLOUD_STORAGE_PACKAGE = "com.teltario.service.cloudstorage";
	/**
	 * Package and class name form an explicit component, since the service belongs to another app.
	 */
	static final String CLOUD_STORAGE_SERVICE = "com.teltario.service.cloudstorage.dataprovider.DataProviderService";

	public synchronized CloudDataFactory getCloudDataFactory() {
		if (mCloudDataFactory == null) {
			mCloudDataFactory = new CloudDataFactory(this);
		}
		return mCloudDataFactory;
	}

	public LoginStatusManager getLoginStatusManager() {
		return mLoginStatusManager;
	}

	private final SocialNetworkListener.OnServiceBoundListener mSNSBoundListener = new SocialNetworkListener.OnServiceBoundListener() {
		@Override
		public void onServiceBoundSuccess() {
			mSNSBound = true;
			// An already bound manager answers while bindCloudService is still getting it.
			if (mSocialNetworkManager != null) {
				onSNSReady();
			}
		}

		@Override
		public void onServiceBoundFailed() {
			mSNSBound = false;
		}
	};

	private final ServiceConnection mCFSConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mCloudService = new Messenger(service);
			// Login states are parsed before the callbacks run, so the callbacks see current
			// states.
			mLoginStatusManager.parseCFSStatus();
			runCallbacks(mCFSCallbacks);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// mCFSBinding stays true, so bindCFSService does not bind again; isCFSServiceAvailable
			// reports false until the connection returns.
			mCloudService = null;
		}
	};

	/** Binds both services; join lets the social network binding retry for ten seconds. */
	public void bindCloudService(boolean join) {
		// Skipped once bound; the cloud-storage binding below runs on every call and guards
		// itself.
		if (!mSNSBound) {
			mSocialNetworkManager = SocialNetworkManager.getSocialNetworkManager(this, mSNSBoundListener, join);
			// Covers a listener that fired inside getSocialNetworkManager, when
			// mSocialNetworkManager was still unset and the listener skipped onSNSReady.
			if (mSNSBound) {
				onSNSReady();
			}
		}
		bindCFSService();
	}

	private void onSNSReady() {
		// Login states are parsed before waking callbacks so they read fresh states.
		refreshStatusList();
		runCallbacks(mSNSCallbacks);
	}

	private void bindCFSService() {
		if (mCloudService == null && !mCFSBinding) {
			Intent intent = new Intent();
			intent.setClassName(CLOUD_STORAGE_PACKAGE, CLOUD_STORAGE_SERVICE);
			// bindService returns false when nothing can be bound; the flag then stays false and
			// the next call tries again.
			mCFSBinding = bindService(intent, mCFSConnection, Context.BIND_AUTO_CREATE);
		}
	}

	public void bindCloudServiceForAuCloud() {
		bindCFSService();
	}

	public void unbindCloudServiceForAuCloud() {
		// Only undoes a binding this object made, and resets both fields so bindCFSService can
		// bind afresh.
		if (mCFSBinding) {
			unbindService(mCFSConnection);
			mCFSBinding = false;
			mCloudService = null;
		}
	}

	public boolean isSNSServiceAvailable() {
		return mSNSBound;
	}

	public boolean isCFSServiceAvailable() {
		return mCloudService != null;
	}

	public boolean isSNSReady() {
		// Readiness needs both a bound service and parsed login states; a bound service alone only
		// counts as available.
		return mSNSBound && mLoginStatusManager.isSNSStatusAvailable();
	}

	public boolean isCFSReady() {
		return mCloudService != null && mLoginStatusManager.isCFSStatusAvailable();
	}

	/** Runs the callback now when the service is ready; else when it becomes ready. */
	public void setSNSServiceCallback(WaitDataCallback callback) {
		setServiceCallback(callback, mSNSCallbacks, isSNSReady());
	}

	public void setCFSServiceCallback(WaitDataCallback callback) {
		setServiceCallback(callback, mCFSCallbacks, isCFSReady());
	}

	/** A solid callback stays for every later readiness; the others run once. */
	private void setServiceCallback(WaitDataCallback callback, ArrayList<WaitDataCallback> callbacks,
			boolean ready) {
		// Cases: not ready stores the callback for later; ready and solid stores it and runs it
		// now; ready and not solid runs it once now without storing it.
		if (!ready || callback.isSolid()) {
			callbacks.add(callback);
		}
		if (ready) {
			callback.onDataGot();
		}
	}

	private void runCallbacks(ArrayList<WaitDataCallback> callbacks) {
		// Iterates a copy so onDataGot may add or remove callbacks without breaking the loop; a
		// non-solid one is removed before it runs, so one that registers itself again stays
		// queued.
		ArrayList<WaitDataCallback> pending = new ArrayList<WaitDataCallback>(callbacks);
		for (WaitDataCallback callback : pending) {
			if (!callback.isSolid()) {
				callbacks.remove(callback);
			}
			callback.onDataGot();
		}
	}

	/** Drops the callbacks still waiting for a service. */
	public void clearStatck() {
		mSNSCallbacks.clear();
		mCFSCallbacks.clear();
	}

	/** Reads the login states again, e.g. after a log in. */
	public void refreshStatusList() {
		// Invalidating first means a service that is not bound leaves its status unavailable
		// instead of stale.
		mLoginStatusManager.invalidData();
		if (mSNSBound) {
			mLoginStatusManager.parseSNSStatus(mSocialNetworkManager, this);
		}
		if (mCloudService != null) {
			mLoginStatusManager.parseCFSStatus();
		}
	}

	/** Asks the cloud-storage service for the HomeBox devices again. */
	public void updateHomeBoxList() {
		CFSFunctionProxy.updateHomeBoxDevices(6, this, null);
	}
}
