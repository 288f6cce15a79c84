/*
 * Keeps the cloud slot's image and item up to date from the first cloud service that is set to
 * sync. When cloud use is possible and no load is running, refreshImage starts a CloudReload
 * thread. That thread picks a media set, loads a micro thumbnail and a face point from the cover
 * of its first sub-set, publishes them, and posts MSG_INVALIDATE so the handler asks the update
 * listener to refresh the cloud slot. If the app has no network service yet, the thread posts
 * MSG_CONNECTION instead, and the handler registers a connect callback that calls updateImage.
 * recycle cancels the running thread and drops queued invalidations.
 */
package com.teltario.ephoto.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.teltario.ephoto.R;
import com.teltario.ephoto.app.AbstractEPhotoActivity;
import com.teltario.ephoto.app.EPhotoAppImpl;
import com.teltario.ephoto.cloud.CloudUtils;
import com.teltario.ephoto.cloud.LogFunction;
import com.teltario.ephoto.cloud.WebServiceStub;
import com.teltario.ephoto.cloud.picasa.PicasaLocalFunction;
import com.teltario.ephoto.data.DataManager;
import com.teltario.ephoto.data.MediaItem;
import com.teltario.ephoto.data.MediaSet;
import com.teltario.ephoto.face.FaceUtils;
import com.teltario.ephoto.util.Future;
import com.teltario.ephoto.util.ThreadPool;
import com.teltario.gallerynet.app.INetWorkService;

public class CloudSlotItem extends MainSlotItem {

    MediaItem mItem;
    AbstractEPhotoActivity mActivity;
    public static final int MSG_INVALIDATE = 1;
    public static final int MSG_CONNECTION = 2;
    private final ThreadPool mThreadPool;
    private final Handler mHandler;
    private CloudReload mCloudReload = null;

    public CloudSlotItem(AbstractEPhotoActivity activity) {
        mActivity = activity;
        mTitle = activity.getResources().getString(R.string.cloud_photos);
        mThreadPool = mActivity.getThreadPool();
        mCloudReload = null;
        // Handler() binds to the looper of the constructing thread, so both message kinds are
        // handled there rather than on the reload thread.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                switch (message.what) {
                    case MSG_INVALIDATE:

                        Log.d("CloudSlotItem", "Get Handler");
                        if (mUpdatelistener != null) {
                            mUpdatelistener.updateSlot(MainPageLoadingLintener.UPDATE_CLOUD);
                        }
                        break;
                    case MSG_CONNECTION:
                        Log.d("CloudSlotItem", "not getNetWorkService");
                        EPhotoAppImpl app = (EPhotoAppImpl) mActivity.getEPhotoApplication();
                        // A callback is registered with the app each time this message arrives,
                        // and on connection updateImage starts the reload again.
                        app.setConnectCallback(new WebServiceStub.ConnectServiceCallback() {

                            @Override
                            public void onConnected(INetWorkService svr) {
                                Log.d("CloudSlotItem", "onConnected");
                                updateImage();
                            }
                        });
                        break;
                    default:
                        break;
                }
            }
        };
        // The first load begins here; its results arrive later through MSG_INVALIDATE.
        refreshImage();
    }

    @Override
    public void updateImage() {
        refreshImage();
    }

    @Override
    public Bitmap getImage() {
        if (mImage != null) {
            Log.d("CloudSlotItem", "mImage not null");
        }
        return mImage;
    }

    @Override
    public String getTitle() {
        return mTitle;
    }

    private void refreshImage() {
        Context mContext = mActivity.getAndroidContext();
        // On this path the default image is set directly and no message is posted, so the update
        // listener is not called.
        if (!CloudUtils.isCloudWorkable(mContext)) {
            mImage = getDefaultImage();
        } else {
            Log.d("CloudSlotItem", "refreshImage");
            // A new thread starts only when none is held or the held one has finished, so repeated
            // calls during a load do not start a second one.
            if (mCloudReload != null) {
                if (!mCloudReload.isAlive()) {
                    mCloudReload = new CloudReload();
                    mCloudReload.start();
                }

            } else {
                mCloudReload = new CloudReload();
                mCloudReload.start();
            }

        }
    }

    @Override
    public MediaItem getMediaItem() {
        return mItem;
    }

    @Override
    public void recycle() {

        // terminate takes the same monitor the thread uses for its publish steps, so once it
        // returns that thread changes no slot fields and posts nothing. removeMessages then drops
        // any MSG_INVALIDATE already queued; a queued MSG_CONNECTION stays.
        if (mCloudReload != null) {
            if (mCloudReload.isAlive()) {
                mCloudReload.terminate();
            }
            mCloudReload = null;
        }
        mHandler.removeMessages(MSG_INVALIDATE);

        super.recycle();
    }

    class CloudReload extends Thread {

        /**
         * This is set at the start of run, and terminate quits it only if it has been set.
         */
        private Looper mLooper;
        /**
         * Every write to slot fields and every message send in run first checks this flag inside
         * synchronized (this), the same monitor terminate holds.
         */
        private boolean mCancelled;

        @Override
        public void run() {
            Looper.prepare();
            mLooper = Looper.myLooper();
            MediaSet mSource = null;
            Context mContext = mActivity.getAndroidContext();
            Message m = new Message();
            EPhotoAppImpl app = (EPhotoAppImpl) mActivity.getEPhotoApplication();
            // Without the app's network service no cloud set is read; the else branch asks the
            // handler to wait for the connection instead.
            if (app.getNetWorkService() != null) {

                // Use the first cloud service that is syncable.
                DataManager manager = mActivity.getEPhotoApplication().getDataManager();
                // The checks run in a fixed order and the first syncable service wins; each one
                // maps to its own top-set path index in the DataManager.
                if (LogFunction.isSyncable(CloudUtils.STR_ASUS_WEB, mContext)) {
                    mSource = manager
                            .getMediaSet(manager.getTopSetPath(11));
                } else if (LogFunction.isSyncable(CloudUtils.STR_FACEBOOK, mContext)) {
                    mSource = manager
                            .getMediaSet(manager.getTopSetPath(8));
                } else if (PicasaLocalFunction.isAnySyncable(mContext)) {
                    mSource = manager
                            .getMediaSet(manager.getTopSetPath(9));
                } else if (LogFunction.isSyncable(CloudUtils.STR_DROPBOX, mContext)) {
                    mSource = manager
                            .getMediaSet(manager.getTopSetPath(10));
                } else if (LogFunction.isSyncable(CloudUtils.STR_SKYDRIVE, mContext)) {
                    mSource = manager
                            .getMediaSet(manager.getTopSetPath(13));
                } else {
                    // No service syncs, so the default image is set and mSource stays null;
                    // loading is skipped, but MSG_INVALIDATE is still posted below.
                    synchronized (this) {
                        if (mCancelled) {
                            return;
                        }
                        mImage = getDefaultImage();
                    }
                }

                if (mSource != null) {
                    try {
                        mSource.reload();
                        if (mSource.getSubMediaSetCount() > 0) {
                            MediaItem item = mSource.getSubMediaSet(0).getCoverMediaItem();
                            // The thumbnail job runs on the shared thread pool and get blocks this
                            // thread. The image and face point are computed before the lock is
                            // taken, so terminate is never held up by the load.
                            Future<Bitmap> mFuture = mThreadPool
                                    .submit(mSource.getSubMediaSet(0).getCoverMediaItem()
                                            .requestImage(MediaItem.TYPE_MICROTHUMBNAIL));
                            Bitmap image = mFuture.get();
                            Point point = FaceUtils.getFaceInfo(mActivity.getEPhotoApplication(), item.getPath(),
                                    image);
                            // Rechecking mCancelled under the lock before publishing means a
                            // thread cancelled during the load leaves mItem, mImage, mPoint and
                            // isDefault untouched.
                            synchronized (this) {
                                if (mCancelled) {
                                    return;
                                }
                                mItem = item;
                                mImage = image;
                                mPoint = point;
                                isDefault = false;
                            }
                        } else {
                            synchronized (this) {
                                if (mCancelled) {
                                    return;
                                }
                                mImage = getDefaultImage();
                            }
                        }
                    } catch (Exception e) {
                        // Any failure while reloading or loading the thumbnail falls back to the
                        // default image, and the invalidate below is still posted.
                        synchronized (this) {
                            if (mCancelled) {
                                return;
                            }
                            mImage = getDefaultImage();
                        }

                    }

                }

                m.what = MSG_INVALIDATE;
                synchronized (this) {
                    if (!mCancelled) {
                        mHandler.sendMessage(m);
                    }
                }
            } else {
                m.what = MSG_CONNECTION;
                synchronized (this) {
                    if (!mCancelled) {
                        mHandler.sendMessage(m);
                    }
                }
            }

        }

        /**
         * Holding the thread's monitor makes this wait for any publish step in progress, and every
         * later check in run then sees mCancelled set.
         */
        public synchronized void terminate() {

            mCancelled = true;
            if (mLooper != null) {
                mLooper.quit();
            }
            notifyAll();
        }
    }

    @Override
    public int getDefaultIconResID() {
        return R.drawable.asus_ic_home_cloud;
    }

    @Override
    public Bitmap getDefaultImage() {
        // Calling this marks the slot as default as a side effect; the reload thread clears the
        // flag only when it publishes a real thumbnail.
        isDefault = true;
        int[] colors = {
            mActivity.getResources().getColor(R.color.default_cloud)
        };
        return Bitmap.createBitmap(colors, 1, 1, Bitmap.Config.ARGB_8888);
    }
}
