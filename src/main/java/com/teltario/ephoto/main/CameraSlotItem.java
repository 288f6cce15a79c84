/*
 * Keeps the camera slot's image and item up to date from the "/local/all" media set. A
 * CameraReload thread reloads the set under the DataManager lock and checks whether the cover of
 * its first sub-set lies under /DCIM/Camera/. If it does, the thread loads a micro thumbnail and a
 * face point; if not, it uses a 1x1 default-colour bitmap. It then posts MSG_INVALIDATE, and the
 * handler asks the update listener to refresh the camera slot. The constructor starts the first
 * load, pause stops the thread and unregisters the content listener, and later updateImage calls
 * register the listener again and start a new thread.
 */
package com.teltario.ephoto.main;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.teltario.ephoto.R;
import com.teltario.ephoto.app.AbstractEPhotoActivity;
import com.teltario.ephoto.data.DataManager;
import com.teltario.ephoto.data.MediaDetails;
import com.teltario.ephoto.data.MediaItem;
import com.teltario.ephoto.face.FaceUtils;
import com.teltario.ephoto.util.Future;
import com.teltario.ephoto.util.ThreadPool;

public class CameraSlotItem extends MainSlotItem {
    @SuppressWarnings("unused")
    private String TAG = "CameraSlotItem";

    MediaItem mItem;
    AbstractEPhotoActivity mActivity;
    public static final int MSG_INVALIDATE = 1;

    private final ThreadPool mThreadPool;
    private final MySourceListener mSourceListener = new MySourceListener();
    private final Handler mHandler;
    private CameraReload mCameraReload;

    public CameraSlotItem(AbstractEPhotoActivity activity) {
        mActivity = activity;
        mTitle = activity.getResources().getString(R.string.camera);
        mThreadPool = activity.getThreadPool();
        mSource = mActivity.getEPhotoApplication().getDataManager()
                .getMediaSet("/local/all");
        // This call also sets isDefault, so the first reload thread starts from the default state
        // and posts only if it finds a real thumbnail.
        mImage = getDefaultImage();
        // Handler() binds to the looper of the constructing thread, so handleMessage runs there;
        // the reload thread only posts messages and never calls the listener itself.
        mHandler = new Handler() {

            @Override
            public void handleMessage(Message message) {

                switch (message.what) {
                    case MSG_INVALIDATE:

                        if (mUpdatelistener != null) {
                            mUpdatelistener.updateSlot(MainPageLoadingLintener.UPDATE_CAMERA);
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        mCameraReload = new CameraReload();
        // The version recorded here is what the first reload thread starts from; after each pass
        // the loop compares it with mdataversion to decide whether to run again.
        mdataversion = mSource.getDataVersion();
        mSource.addContentListener(mSourceListener);
        mCameraReload.start();
        misCreate = true;
    }

    @Override
    public void updateImage() {
        // The constructor has already started a load, so the first call only clears the flag.
        if (misCreate) {
            misCreate = false;
        } else {
            // Re-register the listener that pause() removed, and start a new thread only when the
            // previous one has finished or was stopped.
            if (!mSource.isListenerAlreadAdded(mSourceListener)) {
                mSource.addContentListener(mSourceListener);
            }
            // A thread whose mActive is false may still be finishing its last pass; it is replaced
            // rather than waited for.
            if (!mCameraReload.isAlive() || !mCameraReload.mActive) {
                mCameraReload = new CameraReload();
                mCameraReload.start();
            }

        }
    }

    @Override
    public Bitmap getImage() {
        return mImage;
    }

    @Override
    public String getTitle() {
        return mTitle;
    }

    @Override
    public MediaItem getMediaItem() {
        return mItem;
    }

    @Override
    public void recycle() {

        super.recycle();
    }

    @Override
    public void pause() {
        // terminate only clears mActive, so a pass that is already running completes and may still
        // post one MSG_INVALIDATE.
        if (mCameraReload.isAlive()) {
            mCameraReload.terminate();
        }
        if (mSource.isListenerAlreadAdded(mSourceListener)) {
            mSource.removeContentListener(mSourceListener);
        }
    }

    class CameraReload extends Thread {
        private volatile boolean mActive = true;
        private long DataVersion;
        private boolean misDefault;

        @Override
        public void run() {
            // Both values are captured once per thread: DataVersion to detect changes between
            // passes, and misDefault to know whether the slot showed the default image when this
            // thread began.
            DataVersion = mdataversion;
            misDefault = isDefault;
            while (mActive) {
                if (mSource != null) {
                    try {
                        // Any exception thrown while reloading or reading the cover's details is
                        // caught below and leaves the default image in place.
                        synchronized (DataManager.LOCK) {
                            mSource.reload();
                            MediaDetails details = mSource.getSubMediaSet(0).getCoverMediaItem()
                                    .getDetails();
                            String cameraPath = "/DCIM/Camera/";
                            String path = details.getDetail(MediaDetails.INDEX_PATH).toString();
                            // Only a cover stored under a /DCIM/Camera/ path counts; any other
                            // cover leaves the slot on its default image.
                            if (path.contains(cameraPath)) {
                                mItem = mSource.getCoverMediaItem();
                            } else {
                                mItem = null;
                                mImage = getDefaultImage();
                            }
                        }

                    } catch (Exception e) {
                        mItem = null;
                        mImage = getDefaultImage();
                    }

                } else {
                    mItem = null;
                    mImage = getDefaultImage();
                }
                if (mItem != null) {
                    Future<Bitmap> mFuture = mThreadPool.submit(mItem
                            .requestImage(MediaItem.TYPE_MICROTHUMBNAIL));
                    // This blocks the reload thread until the thumbnail job on the thread pool has
                    // finished.
                    mImage = mFuture.get();

                    mPoint = FaceUtils.getFaceInfo(mActivity.getEPhotoApplication(), mItem.getPath(), mImage);

                    isDefault = false;
                } else {

                    mImage = getDefaultImage();
                }
                // A message is posted for every real thumbnail, but for a default image only when
                // the thread started from a non-default one, so two default passes in a row post
                // nothing.
                if (misDefault != isDefault || !isDefault) {
                    Message m = new Message();
                    m.what = MSG_INVALIDATE;

                    mHandler.sendMessage(m);
                }
                // Reload again if the data changed while loading.
                if (DataVersion != mdataversion) {
                    DataVersion = mdataversion;
                } else {
                    mActive = false;
                }
            }

        }

        public synchronized void terminate() {
            mActive = false;
            notifyAll();
        }
    }

    @Override
    public int getDefaultIconResID() {
        return R.drawable.asus_ic_home_camera;
    }

    @Override
    public Bitmap getDefaultImage() {
        // Calling this marks the slot as default as a side effect; the reload loop reads isDefault
        // right after choosing the image to decide whether to post.
        isDefault = true;
        int[] colors = {
                mActivity.getResources().getColor(R.color.default_camera)
        };
        return Bitmap.createBitmap(colors, 1, 1, Bitmap.Config.ARGB_8888);
    }

}
