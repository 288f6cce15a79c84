/*
 * Supplies the home-page slot for local videos: a title, a cover bitmap and the cover media item,
 * all taken from the "/local/video" media set. The constructor registers a content listener and
 * starts a VideoReload thread. That thread reloads the set under DataManager.LOCK, picks a cover
 * item, decodes its micro thumbnail and face info, then posts MSG_INVALIDATE so the update
 * listener redraws the slot. pause stops the thread and unregisters the listener, and updateImage
 * restores both. Until a cover loads, the image is a one-pixel bitmap in the default video colour.
 */
package com.teltario.ephoto.main;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.teltario.ephoto.R;
import com.teltario.ephoto.app.AbstractEPhotoActivity;
import com.teltario.ephoto.data.DataManager;
import com.teltario.ephoto.data.MediaItem;
import com.teltario.ephoto.face.FaceUtils;
import com.teltario.ephoto.util.Future;
import com.teltario.ephoto.util.ThreadPool;

public class VideoSlotItem extends MainSlotItem {
    private String TAG = "VideoSlotItem";
    private VideoReload mVideoReload;

    public static final int MSG_INVALIDATE = 1;

    MediaItem mItem;
    AbstractEPhotoActivity mActivity;

    private final ThreadPool mThreadPool;
    private final MySourceListener mSourceListener = new MySourceListener();
    /**
     * A Handler built without a Looper binds to the constructing thread's Looper, so updateSlot
     * runs there and not on the reload thread that sends the message.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_INVALIDATE: {
                    if (mUpdatelistener != null)
                        mUpdatelistener.updateSlot(MainPageLoadingLintener.UPDATE_VIDEO);
                    break;
                }
            }
        }
    };

    public VideoSlotItem(AbstractEPhotoActivity activity) {
        mActivity = activity;

        mTitle = activity.getResources().getString(R.string.video_page_title);
        mThreadPool = activity.getThreadPool();
        mSource = mActivity.getEPhotoApplication().getDataManager().getMediaSet("/local/video");
        mImage = getDefaultImage();

        mVideoReload = new VideoReload();

        // Records the current version before the thread starts, so the first pass has a baseline
        // to compare against.
        mdataversion = mSource.getDataVersion();
        mSource.addContentListener(mSourceListener);

        mVideoReload.start();
        misCreate = true;

    }

    /**
     * The constructor already starts a reload, so the first call is skipped; later calls
     * re-register the listener and restart the reload only if the last one finished or was
     * stopped.
     */
    @Override
    public void updateImage() {
        if (misCreate) {
            misCreate = false;
            return;
        }
        if (!mSource.isListenerAlreadAdded(mSourceListener)) {
            mSource.addContentListener(mSourceListener);
        }
        // A live thread that is still active is left to finish its own loop; a new one starts only
        // when the old one has ended or been told to stop.
        if (!mVideoReload.isAlive() || !mVideoReload.mActive) {
            mVideoReload = new VideoReload();
            mVideoReload.start();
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
        // terminate only ends the loop after the current pass; a thumbnail request already in
        // progress still completes.
        if (mVideoReload.isAlive()) {
            mVideoReload.terminate();
        }
        if (mSource.isListenerAlreadAdded(mSourceListener)) {
            mSource.removeContentListener(mSourceListener);
        }
    }

    @Override
    public int getDefaultIconResID() {
        return R.drawable.asus_ic_home_video;
    }

    @Override
    public Bitmap getDefaultImage() {
        isDefault = true;
        // A one-element colour array yields a 1x1 bitmap. Setting isDefault here marks every
        // fallback path as showing the default image.
        int[] mPhotoReture = new int[1];
        mPhotoReture[0] = mActivity.getResources().getColor(R.color.default_video);
        return Bitmap.createBitmap(mPhotoReture, 1, 1, Bitmap.Config.ARGB_8888);
    }

    class VideoReload extends Thread {
        private volatile boolean mActive = true;
        private long DataVersion;
        private boolean misDefault;

        @Override
        public void run() {
            // Snapshots the version and the default flag at thread start; both are compared after
            // each pass.
            DataVersion = mdataversion;
            misDefault = isDefault;
            while (mActive) {
                if (mSource != null) {
                    try {
                        synchronized(DataManager.LOCK) {
                            mSource.reload();
                            // The cover comes from sub-set 0, or from sub-set 1 when sub-set 0 has
                            // no cover.
                            MediaItem item = mSource.getSubMediaSet(0).getCoverMediaItem();
                            if (item == null) {
                                mItem = mSource.getSubMediaSet(1).getCoverMediaItem();
                            } else {
                                mItem = mSource.getSubMediaSet(0).getCoverMediaItem();
                            }
                        }
                    } catch (Exception e) {
                        // Any failure in reload or sub-set lookup falls back to the default image,
                        // with no item.
                        mItem = null;
                        mImage = getDefaultImage();
                    }
                } else {
                    mItem = null;
                    mImage = getDefaultImage();
                }
                if (mItem != null) {
                    Future<Bitmap> mFuture = mThreadPool.submit(mItem.requestImage(MediaItem.TYPE_MICROTHUMBNAIL));
                    // Blocks this reload thread until the thumbnail is decoded.
                    mImage = mFuture.get();
                    mPoint = FaceUtils.getFaceInfo(mActivity.getEPhotoApplication(), mItem.getPath(), mImage);
                    isDefault = false;
                } else {
                    mImage = getDefaultImage();
                }
                // The redraw is skipped only when the slot was default and is still default. For
                // example, misDefault=true and isDefault=true sends nothing, while false and true
                // sends a redraw so the default image is shown.
                if (!((misDefault == isDefault) && isDefault)) {
                    Message m = new Message();
                    m.what = MSG_INVALIDATE;
                    mHandler.sendMessage(m);
                }
                // Reload once more if the data changed during this pass
                if (DataVersion != mdataversion)
                    DataVersion = mdataversion;
                else
                    mActive = false;
            }
        }

        /**
         * Clearing mActive ends the loop after the current pass; notifyAll wakes any thread
         * waiting on this thread object's monitor.
         */
        public synchronized void terminate() {
            mActive = false;
            notifyAll();
        }
    }
}
