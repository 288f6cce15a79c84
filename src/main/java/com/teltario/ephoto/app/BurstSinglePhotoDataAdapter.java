// BurstPage's model when it is opened on one item without its set: that item only.
package com.teltario.ephoto.app;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.teltario.ephoto.data.MediaItem;
import com.teltario.ephoto.data.Path;
import com.teltario.ephoto.ui.BurstView;
import com.teltario.ephoto.ui.PhotoView;
import com.teltario.ephoto.ui.SynchronizedHandler;
import com.teltario.ephoto.util.Future;
import com.teltario.ephoto.util.FutureListener;

public class BurstSinglePhotoDataAdapter implements BurstPage.Model {
    private static final int MSG_IMAGE_DONE = 1;

    private final AbstractEPhotoActivity mActivity;
    private final BurstView mBurstView;
    private final MediaItem mItem;
    private final Handler mMainHandler;
    private Bitmap mBitmap;
    private Future<Bitmap> mTask;

    public BurstSinglePhotoDataAdapter(AbstractEPhotoActivity activity, BurstView view,
            MediaItem item) {
        mActivity = activity;
        mBurstView = view;
        mItem = item;
        mMainHandler = new SynchronizedHandler(activity.getGLRoot()) {
            @SuppressWarnings("unchecked")
            @Override
            public void handleMessage(Message message) {
                // Applies only the future of the current load; a result that arrives after pause()
                // cleared or replaced mTask is dropped.
                if (message.what != MSG_IMAGE_DONE || message.obj != mTask) return;
                Future<Bitmap> future = (Future<Bitmap>) message.obj;
                mTask = null;
                if (!future.isCancelled()) {
                    mBitmap = future.get();
                    mBurstView.notifyImageInvalidated(PhotoView.CURRENT);
                }
            }
        };
    }

    @Override
    public void resume() {
        // Starts a load only when there is an item and neither a bitmap nor a pending load, so
        // repeated resume calls submit one job.
        if (mItem == null || mBitmap != null || mTask != null) return;
        mTask = mActivity.getThreadPool().submit(new BurstDataAdapter.ScreenNailJob(mItem),
                new FutureListener<Bitmap>() {
                    @Override
                    public void onFutureDone(Future<Bitmap> future) {
                        // The listener passes the future to mMainHandler, so mBitmap and the view
                        // are changed in handleMessage rather than in the listener.
                        mMainHandler.obtainMessage(MSG_IMAGE_DONE, future).sendToTarget();
                    }
                });
    }

    @Override
    public void pause() {
        if (mTask != null) {
            mTask.cancel();
            mTask = null;
        }
        // Dropping the bitmap means the next resume decodes it again.
        mBitmap = null;
    }

    @Override
    public Bitmap getImage(int offset) {
        // Only CURRENT has a picture; every neighbouring offset gets null.
        return offset == PhotoView.CURRENT ? mBitmap : null;
    }

    @Override
    public int getImageRotation(int offset) {
        return offset == PhotoView.CURRENT && mItem != null ? mItem.getRotation() : 0;
    }

    @Override
    public MediaItem getMediaItem(int offset) {
        return offset == PhotoView.CURRENT ? mItem : null;
    }

    /**
     * With a single item there is nowhere to go, so next and previous do nothing.
     */
    @Override
    public void next() {
    }

    @Override
    public void previous() {
    }

    @Override
    public boolean moveTo(int index) {
        // Only index 0 can be reached, and only when an item exists.
        return index == 0 && mItem != null;
    }

    @Override
    public boolean isEmpty() {
        return mItem == null;
    }

    @Override
    public int getCurrentIndex() {
        return 0;
    }

    @Override
    public MediaItem getCurrentMediaItem() {
        return mItem;
    }

    @Override
    public void setCurrentPhoto(Path path, int indexHint) {
    }

    @Override
    public void updateCurrentIndexBySwitchButton() {
    }
}
