/*
 * Keeps the app's own provider in step with the device media providers and the cloud photo
 * providers. onCreate registers observers for external images, external video and five cloud photo
 * URIs. Each change and each start command submits sync jobs to a private thread pool. Every job
 * holds the service's monitor while it syncs, so no two syncs overlap, and the image and video
 * jobs then post a tag-cache reload to the handler. onDestroy unregisters every observer, drops
 * pending reloads and shuts the pool down.
 */
package com.teltario.ephoto.data;

import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.provider.MediaStore;
import android.util.Log;

import com.teltario.ephoto.app.EPhotoApp;
import com.teltario.ephoto.cloud.asus.AsusConstantValue;
import com.teltario.ephoto.cloud.dropbox.DropBoxConstantValue;
import com.teltario.ephoto.cloud.facebook.FacebookConstantValue;
import com.teltario.ephoto.cloud.picasa.PicasaConstantValue;
import com.teltario.ephoto.cloud.skydrive.SkyDriveConstantValue;
import com.teltario.ephoto.face.FaceUtils;
import com.teltario.ephoto.provider.EPhotoServiceManager;
import com.teltario.ephoto.util.ThreadPool;

public class DataObserveService extends Service {

	private static final String TAG = DataObserveService.class.getSimpleName();
	/**
	 * Gates the debug logs written in the observer callbacks.
	 */
	private static final boolean DBG = true;
	private static final String THREAD_POOL_NAME = "DataObserve-thread-pool";
	private static final int IMAGE_SIZE_100 = 100;
	private static final int IMAGE_SIZE_50 = 50;
	private static final boolean SYNC_FEATURE = false;

	/**
	 * Set true in onCreate and false in onDestroy, so other code can check whether the service is
	 * running without binding to it.
	 */
	public static boolean isServiceAlive = false;

	private ImageObserver mImageOberserver;
	private VideoObserver mVideoOberserver;
	private CloudDataObserver mPicasaObserver;
	private CloudDataObserver mWebStorageObserver;
	private CloudDataObserver mDropBoxObserver;
	private CloudDataObserver mFaceBookObserver;
	private CloudDataObserver mSkyDriveObserver;
	private ContentResolver mContentResolver;
	private EPhotoServiceManager mEPhotoManager;
	/**
	 * Bound to the thread that runs onCreate. Observers deliver onChange on it, and sync jobs post
	 * the tag reload to it.
	 */
	private Handler mHandler;
	private ThreadPool mThreadPool;

	// A media sync may lower tag counts in the provider, so the app's tag cache is reloaded after it
	private final Runnable mUpdateTagsCache = new Runnable() {
		@Override
		public void run() {
			((EPhotoApp) getApplication()).getEPhotoStampManager().updateTagsCache();
		}
	};

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		Log.i(TAG, "DataObserveServices onCreate");
		DataObserveService.isServiceAlive = true;
		mContentResolver = getContentResolver();
		mEPhotoManager = new EPhotoServiceManager(this);
		mHandler = new Handler();
		// All observers share this handler, so their onChange runs on the onCreate thread and only
		// queues work there. Each constructor also reassigns mHandler to this same object.
		mImageOberserver = new ImageObserver(this, mHandler);
		mVideoOberserver = new VideoObserver(this, mHandler);
		mPicasaObserver = new CloudDataObserver(this, mHandler,
				PicasaConstantValue.PHOTOS_URI);
		mWebStorageObserver = new CloudDataObserver(this, mHandler,
				AsusConstantValue.PHOTOS_URI);
		mDropBoxObserver = new CloudDataObserver(this, mHandler,
				DropBoxConstantValue.PHOTOS_URI);
		mFaceBookObserver = new CloudDataObserver(this, mHandler,
				FacebookConstantValue.PHOTOS_URI);
		mSkyDriveObserver = new CloudDataObserver(this, mHandler,
				SkyDriveConstantValue.PHOTOS_URI);
		// With notifyForDescendants false, only changes notified on exactly these URIs or their
		// ancestors reach the observers.
		mContentResolver.registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				false, mImageOberserver);
		mContentResolver.registerContentObserver(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
				false, mVideoOberserver);
		
		mContentResolver.registerContentObserver(
				PicasaConstantValue.PHOTOS_URI, false, mPicasaObserver);
		mContentResolver.registerContentObserver(
				AsusConstantValue.PHOTOS_URI, false, mWebStorageObserver);
		mContentResolver.registerContentObserver(
				DropBoxConstantValue.PHOTOS_URI, false, mDropBoxObserver);
		// Facebook alone is watched on its base URI with descendants included, yet its observer
		// still syncs FacebookConstantValue.PHOTOS_URI, the URI it was built with.
		mContentResolver.registerContentObserver(
				FacebookConstantValue.BASE_URI, true, mFaceBookObserver);
		mContentResolver.registerContentObserver(
				SkyDriveConstantValue.PHOTOS_URI, false, mSkyDriveObserver);

		// onChange is posted to the handler's thread, which is busy running this method, so no
		// observer can reach mThreadPool before it is created here.
		mThreadPool = new ThreadPool(THREAD_POOL_NAME);

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		Log.i(TAG, "DataObserveServices onStart");
		// Every start command queues a full sync of images, video and each cloud source, whether
		// or not anything changed.
		try {
			// do firstSync in non UiThread
			mThreadPool.submit(new mSyncImageTasks());
		} catch (Exception e) {
			Log.e(TAG, "e:" + e);
		}
		
		try {
			// do firstSync in non UiThread
			mThreadPool.submit(new mSyncVideoTasks());
		} catch (Exception e) {
			Log.e(TAG, "e:" + e);
		}
		
		// The five cloud submits share one try block, so if one throws, the submits after it are
		// skipped.
		try {
			mThreadPool.submit(new mSyncCloudTasks(PicasaConstantValue.PHOTOS_URI));//Picasa
			mThreadPool.submit(new mSyncCloudTasks(AsusConstantValue.PHOTOS_URI));//ASUS
			mThreadPool.submit(new mSyncCloudTasks(DropBoxConstantValue.PHOTOS_URI));//DropBox
			mThreadPool.submit(new mSyncCloudTasks(FacebookConstantValue.PHOTOS_URI));//Facebook
			mThreadPool.submit(new mSyncCloudTasks(SkyDriveConstantValue.PHOTOS_URI));//SkyDrive
		} catch (Exception e) {
			Log.e(TAG, "e:" + e);
		}
 
		// START_NOT_STICKY: if the system kills the process, the service is not recreated until
		// something starts it again.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mContentResolver.unregisterContentObserver(mImageOberserver);
		mContentResolver.unregisterContentObserver(mVideoOberserver);
		mContentResolver.unregisterContentObserver(mPicasaObserver);
		mContentResolver.unregisterContentObserver(mWebStorageObserver);
		mContentResolver.unregisterContentObserver(mDropBoxObserver);
		mContentResolver.unregisterContentObserver(mFaceBookObserver);
		mContentResolver.unregisterContentObserver(mSkyDriveObserver);
		// Drops any tag reload still queued on the handler so it does not run after teardown.
		mHandler.removeCallbacks(mUpdateTagsCache);
		mThreadPool.shutdown();
		DataObserveService.isServiceAlive = false;
	}

	/**
	 * Turns each video change into a queued video sync job and ignores selfChange.
	 */
	private class VideoObserver extends ContentObserver {

		public VideoObserver(Context context, Handler handler) {
			super(handler);
			mHandler = handler;
		}

		@Override
		public void onChange(boolean selfChange) {
			if(DBG) Log.d(TAG, "EPhotoService update!!!!!");
			try {
				mThreadPool.submit(new mSyncVideoTasks());
			} catch (Exception e) {
				Log.e(TAG, "e:" + e);
			}
		}
	}
	
	private class ImageObserver extends ContentObserver {

		public ImageObserver(Context context, Handler handler) {
			super(handler);
			mHandler = handler;
		}

		@Override
		public void onChange(boolean selfChange) {
			if(DBG) Log.d(TAG, "EPhotoService update!!!!!");
			try {
				mThreadPool.submit(new mSyncImageTasks());
			} catch (Exception e) {
				Log.e(TAG, "e:" + e);
			}
			
			// After the image sync is queued, face detection starts only when
			// FaceUtils.IsSoFileExist() returns true.
			if (FaceUtils.IsSoFileExist() == true)
				FaceUtils.StartFaceDetectForService();
		}
	}

	/**
	 * One instance exists per cloud URI, and mUri is the URI its job syncs.
	 */
	private class CloudDataObserver extends ContentObserver {

		private Uri mUri;

		public CloudDataObserver(Context context, Handler handler, Uri uri) {
			super(handler);
			mHandler = handler;
			mUri = uri;
		}

		@Override
		public void onChange(boolean selfChange) {
			if(DBG) Log.d(TAG, "CloudDataObserver update!!!!! - uri = " + mUri);
			try {
				mThreadPool.submit(new mSyncCloudTasks(mUri));
			} catch (Exception e) {
				Log.e(TAG, "e:" + e);
			}
		}
	}

	/**
	 * Holding the outer instance's monitor serializes this job with every other sync job, even if
	 * the pool runs them on several threads.
	 */
	private class mSyncImageTasks implements ThreadPool.Job<Void> {
		@Override
		public Void run(ThreadPool.JobContext jc) {
			synchronized (DataObserveService.this) {
				mEPhotoManager.syncWithMediaProvider(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			}
			// Posting after the lock is released runs updateTagsCache on the handler's thread
			// rather than on the pool thread.
			mHandler.post(mUpdateTagsCache);

			return null;
		}
	}
	
	private class mSyncVideoTasks implements ThreadPool.Job<Void> {
		@Override
		public Void run(ThreadPool.JobContext jc) {
			synchronized (DataObserveService.this) {
				mEPhotoManager.syncWithMediaProvider(MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
			}
			mHandler.post(mUpdateTagsCache);

			return null;
		}
	}
	
	/**
	 * Unlike the image and video jobs, cloud sync jobs post no tag-cache reload.
	 */
	private class mSyncCloudTasks implements ThreadPool.Job<Void> {

		private Uri mUri;

		public mSyncCloudTasks(Uri uri) {
			mUri = uri;
		}

		@Override
		public Void run(ThreadPool.JobContext jc) {
			synchronized (DataObserveService.this) {
				mEPhotoManager.syncWithEPhotoNet(mUri);
			}

			return null;
		}
	}
}
