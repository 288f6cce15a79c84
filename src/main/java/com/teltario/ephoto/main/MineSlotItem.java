/*
 * Main-page tile for all local media ("/local/all"). The constructor starts a MineReload thread
 * that reloads the set and picks a cover item. The thread blocks on the cover's micro-thumbnail
 * from the thread pool, looks up a face point, and posts MSG_INVALIDATE to a Handler that calls
 * updateSlot(UPDATE_MINE). A content listener updates mdataversion when the set changes, and the
 * thread repeats until a pass ends with no newer version. pause stops the thread and detaches the
 * listener; updateImage reattaches the listener and starts a new thread when needed.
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
import com.teltario.ephoto.data.Path;
import com.teltario.ephoto.face.FaceUtils;
import com.teltario.ephoto.util.Future;
import com.teltario.ephoto.util.ThreadPool;

public class MineSlotItem extends MainSlotItem {

    private String TAG = "MineSlotItem";
    MediaItem mItem;
    /**
     * Compared with the cover ID from the stamp manager; -1 means no stored cover.
     */
    private static final short INVALID = -1;
    private MineReload mMineReload;
    AbstractEPhotoActivity mActivity;
    public static final int MSG_INVALIDATE = 1;

    private final MySourceListener mSourceListener = new MySourceListener();

    public MineSlotItem(AbstractEPhotoActivity activity) {
        mActivity = activity;
        mTitle = activity.getResources().getString(R.string.local_photos);
        mThreadPool = activity.getThreadPool();

        mSource = mActivity.getEPhotoApplication().getDataManager().getMediaSet(
                "/local/all");
        // Starts with a one-pixel placeholder until the first reload finishes.
        mImage = getDefaultImage();
        // A Handler built without a looper argument binds to the constructing thread's looper, so
        // the constructor must run on a looper thread. The reload thread sends here so that
        // updateSlot runs on that thread.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_INVALIDATE:
                        if (mUpdatelistener != null) {
                            mUpdatelistener.updateSlot(MainPageLoadingLintener.UPDATE_MINE);
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        mMineReload = new MineReload();
        // The version is recorded before the listener is added, so the thread's first pass starts
        // from it.
        mdataversion = mSource.getDataVersion();
        mSource.addContentListener(mSourceListener);
        mMineReload.start();
        misCreate = true;

    }

    @Override
    public void updateImage() {
        // The first call after construction only clears misCreate, since the constructor has
        // already started a reload.
        if (misCreate) {
            misCreate = false;
        } else {
            // Re-attaches the listener that pause() removed. A finished Thread cannot be
            // restarted, so a new MineReload is created only when the old one has ended or has
            // passed its final version check.
            if (!mSource.isListenerAlreadAdded(mSourceListener)) {
                mSource.addContentListener(mSourceListener);
            }
            if (!mMineReload.isAlive() || !mMineReload.isActive()) {
                mMineReload = new MineReload();
                mMineReload.start();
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

    public void recycle() {
        super.recycle();
    }

    /**
     * terminate() clears mActive, so a running reload stops after its current pass.
     */
    public void pause() {
        if (mMineReload.isAlive()) {
            mMineReload.terminate();
        }
        if (mSource.isListenerAlreadAdded(mSourceListener)) {
            mSource.removeContentListener(mSourceListener);
        }
    }

    @Override
    public int getDefaultIconResID() {
        return R.drawable.asus_ic_home_photo;
    }

    /**
     * Allocates a new 1x1 ARGB bitmap of the default_local colour on each call and marks the item
     * as default.
     */
    @Override
    public Bitmap getDefaultImage() {
        isDefault = true;
        int[] colors = new int[] {
            mActivity.getResources().getColor(R.color.default_local)
        };
        return Bitmap.createBitmap(colors, 1, 1, Bitmap.Config.ARGB_8888);
    }

    private final Handler mHandler;

    private final ThreadPool mThreadPool;

    /**
     * Each run snapshots mdataversion, which the listener updates from another thread. The
     * synchronized check at the end of a pass decides whether to run again.
     */
    class MineReload extends Thread {
        private volatile boolean mActive = true;
        private long DataVersion;
        private boolean misDefault;

        @Override
        public void run() {
            DataVersion = mdataversion;
            // misDefault records whether the item was a placeholder when the thread began, so an
            // update is also sent when a pass turns a real image back into a placeholder.
            misDefault = isDefault;
            while (mActive) {
                if (mSource != null) {
                    try {
                        synchronized (DataManager.LOCK) {
                            mSource.reload();

                            // Sub-set 0's cover is used unless it is missing or its path contains
                            // "/DCIM/Camera/", in which case sub-set 1 is used.
                            int indexSlot = 0;
                            MediaItem item = mSource.getSubMediaSet(indexSlot).getCoverMediaItem();
                            if (item == null) {
                                indexSlot = 1;
                            } else {
                                MediaDetails details = mSource.getSubMediaSet(0)
                                        .getCoverMediaItem().getDetails();
                                String cameraPath = "/DCIM/Camera/";
                                String path = details.getDetail(MediaDetails.INDEX_PATH)
                                        .toString();
                                if (path.contains(cameraPath)) {
                                    indexSlot = 1;
                                }
                            }
                            // A cover ID stored by the stamp manager takes priority over the
                            // sub-set's own cover. If the ID is INVALID or no object exists at
                            // "/local/image/item/<id>", the sub-set cover is used instead.
                            long IMAGE_ID = mActivity.getEPhotoApplication().getEPhotoStampManager()
                                    .getCoverImageID(mSource.getSubMediaSet(indexSlot).getPath());
                            String PREFIX_PATH = "/local/image/item/" + IMAGE_ID;
                            DataManager dataManager = mActivity.getDataManager();
                            MediaItem mediaItem = null;
                            if (IMAGE_ID != INVALID) {
                                mediaItem = (MediaItem) dataManager.getMediaObject(Path
                                        .fromString(PREFIX_PATH));
                            }
                            if (mediaItem != null) {
                                mItem = mediaItem;
                            } else {
                                mItem = mSource.getSubMediaSet(indexSlot).getCoverMediaItem();
                            }
                        }
                    } catch (Exception e) {
                        // Any failure in the locked block leaves the tile with no cover item and a
                        // placeholder image.
                        mItem = null;
                        mImage = getDefaultImage();
                    }
                } else {
                    mItem = null;
                    mImage = getDefaultImage();
                }
                if (mItem != null) {
                    // Blocks this thread until the pool delivers the thumbnail. The face point
                    // found on it is later used by MainSlotView for face-centred cropping.
                    Future<Bitmap> mFuture = mThreadPool.submit(mItem
                            .requestImage(MediaItem.TYPE_MICROTHUMBNAIL));
                    mImage = mFuture.get();
                    mPoint = FaceUtils.getFaceInfo(mActivity.getEPhotoApplication(),
                            mItem.getPath(), mImage);
                    isDefault = false;
                } else {
                    mImage = getDefaultImage();
                }
                // Sends an update when the placeholder state differs from the start or whenever a
                // real image was loaded. A pass that goes from placeholder to placeholder sends
                // nothing.
                if ((misDefault != isDefault) || !isDefault) {
                    Message m = new Message();
                    m.what = MSG_INVALIDATE;
                    mHandler.sendMessage(m);
                }
                // reload again if the data changed meanwhile
                synchronized (this) {
                    // For example, if the pass began at version 5 and the listener set 6
                    // meanwhile, the snapshot becomes 6 and another pass runs. With no change,
                    // mActive is cleared and run returns.
                    if (DataVersion != mdataversion) {
                        DataVersion = mdataversion;
                        continue;
                    }
                    mActive = false;
                }
            }
        }

        public synchronized void terminate() {
            mActive = false;
            notifyAll();
        }

        /**
         * Synchronized with the end-of-pass check, so false here means the loop will not start
         * another pass.
         */
        public synchronized boolean isActive() {
            return mActive;
        }
    }

}
