/*
 * Feeds a list view with up to fifteen media items from one MediaSet and keeps the list current in
 * the background. A ReloadTask thread reloads the source whenever the content listener marks it
 * dirty. It passes each step to the main handler through executeAndWait: GetUpdateInfo compares
 * versions, and UpdateContent swaps mList and tells the ModelListener. getView binds rows, click
 * handlers and per-source icons, while runAsyncTask fills thumbnails through BitmapWorkerTask.
 * create or resume must run before updates arrive, and pause stops the thread, the listener and
 * pending image tasks.
 */
package com.teltario.ephoto.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.teltario.ephoto.R;
import com.teltario.ephoto.app.AbstractEPhotoActivity;
import com.teltario.ephoto.app.LoadingListener;
import com.teltario.ephoto.app.PhotoPage;
import com.teltario.ephoto.cloud.CloudImage;
import com.teltario.ephoto.cloud.asus.source.AsusImage;
import com.teltario.ephoto.cloud.dropbox.DropBoxImage;
import com.teltario.ephoto.cloud.facebook.BuddyBuzzFacebookImage;
import com.teltario.ephoto.cloud.facebook.FacebookImage;
import com.teltario.ephoto.cloud.picasasource.PicasaImage;
import com.teltario.ephoto.cloud.skydrive.SkyDriveImage;
import com.teltario.ephoto.common.BitmapUtils;
import com.teltario.ephoto.common.Utils;
import com.teltario.ephoto.data.ContentListener;
import com.teltario.ephoto.data.DataManager;
import com.teltario.ephoto.data.LocalMediaItem;
import com.teltario.ephoto.data.LocalVideo;
import com.teltario.ephoto.data.MediaItem;
import com.teltario.ephoto.data.MediaSet;
import com.teltario.ephoto.data.MostAlbum;
import com.teltario.ephoto.data.Path;
import com.teltario.ephoto.data.RecentAlbum;
import com.teltario.ephoto.face.FaceUtils;
import com.teltario.ephoto.friends.album.FriendsImage;
import com.teltario.ephoto.ui.SynchronizedHandler;
import com.teltario.ephoto.util.Future;
import com.teltario.ephoto.util.FutureListener;
import com.teltario.ephoto.util.ThreadPool;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Stack;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class GalleryAdapter extends BaseAdapter {

    private static final String TAG = "GalleryAdapter";
    private final static int MAX_ITEM_COUNT = 15;
    private final static int INDEX_NONE = -1;
    private final static int MSG_LOAD_START = 1;
    private final static int MSG_LOAD_FINISH = 2;
    private final static int MSG_RUN_OBJECT = 3;
    public final static int REQUEST_PHOTO = 2;
    /**
     * Holds the id given to each bound row; because getView sets the id to the position, map[i]
     * ends up equal to i once row i is bound.
     */
    int[] map = new int[MAX_ITEM_COUNT];
    ArrayList<MediaItem> mList;
    AbstractEPhotoActivity mActivity;
    private final MediaSet mSource;
    private Context mContext;
    public boolean mShowRecent;
    public boolean mShowRecentDevice;
    public boolean mShowRecentCloud;
    public boolean mShowMost;
    public boolean mShowMostDevice;
    public boolean mShowMostCloud;
    private final ThreadPool mThreadPool;
    private LoadingListener mLoadingListener;
    private Path mMediaSetPath;
    private final Handler mMainHandler;
    /**
     * Starts at -1 for every slot, so the first checkItemVersion call always reports a change.
     */
    private final long[] mItemVersion;
    /**
     * Data version each position was last bound with, used by getView to decide whether a recycled
     * row can be returned untouched.
     */
    private long[] mDataVersion;
    private ModelListener mModelListener;
    private ReloadTask mReloadTask;
    private final MySourceListener mSourceListener = new MySourceListener();
    /**
     * At -1, any other version from the first reload makes GetUpdateInfo report an update.
     */
    private long mSourceVersion = -1L;
    /**
     * Worker tasks started by runAsyncTask, kept so cleartask can cancel them all.
     */
    private Stack<BitmapWorkerTask> mTask = new Stack<BitmapWorkerTask>();
    private Bitmap mPreloadBitmap;
    private boolean mNeedCheck = false;
    public GalleryAdapter(AbstractEPhotoActivity activity, MediaSet MediaSet) {
        mSource = MediaSet;
        mActivity = activity;
        mContext = activity.getAndroidContext();
        mList = new ArrayList<MediaItem>();
        mThreadPool = mActivity.getThreadPool();
        mMediaSetPath = MediaSet.getPath();
        mItemVersion = new long[MAX_ITEM_COUNT + 2];
        mDataVersion = new long[MAX_ITEM_COUNT + 2];
        Arrays.fill(mItemVersion, -1L);
        mMainHandler = new SynchronizedHandler(mActivity.getGLRoot()) {
            @Override
            public void handleMessage(Message message) {
                // MSG_RUN_OBJECT carries the FutureTask built by executeAndWait; running it here
                // releases the thread blocked in task.get().
                switch (message.what) {
                case MSG_RUN_OBJECT:
                    ((Runnable) message.obj).run();
                    break;

                case MSG_LOAD_START:
                    if (mLoadingListener != null) mLoadingListener.onLoadingStarted();
                    break;

                case MSG_LOAD_FINISH:
                    if (mLoadingListener != null) mLoadingListener.onLoadingFinished();
                    break;
                }
            }
        };
    }

    @Override
    public int getCount() {
        // Caps the count at MAX_ITEM_COUNT, so a list of 20 items shows only 15 rows.
        return mList.size() <= MAX_ITEM_COUNT ? mList.size() : 15;
    }

    @Override
            public MediaItem getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView;
        if(convertView == null)
            rowView = LayoutInflater.from(mContext).inflate(R.layout.asus_main_gallery_image_view, null);
        else {
            rowView = convertView;
            ImageView imageIcSlot = (ImageView) rowView.findViewById(R.id.main_gallery_image_slot);
            Drawable old_drawable = imageIcSlot.getDrawable();
            if(old_drawable != null && old_drawable instanceof BitmapDrawable) {
                BitmapDrawable bitmapDrawable = (BitmapDrawable)old_drawable;
                Bitmap bitmap = bitmapDrawable.getBitmap();
                if(bitmap != null && !bitmap.isRecycled()) {
                    // A row whose bitmap is live and whose item version is unchanged is returned
                    // without rebinding its click listener or icon.
                    if(mList.get(position).getDataVersion() == mDataVersion[position]) //reuse convert view when the data version of the item to be binded is not changed.
                        return rowView;
                    // Otherwise the old bitmap is recycled before the row is cleared for
                    // rebinding.
                    bitmap.recycle();
               }
            }
            imageIcSlot.setImageBitmap(null);
            rowView.setOnClickListener(null);
        }

         // The image itself is not loaded here; runAsyncTask must be called for the row to get a
         // thumbnail.
         mDataVersion [position] = mList.get(position).getDataVersion();
        rowView.setId(position);
        map[position] = rowView.getId() ;
        rowView.setOnClickListener(getOnClickListener(position));
        ImageView imageIcIcon = (ImageView) rowView.findViewById(R.id.main_gallery_ic_image_slot);

        if (mList.get(position) instanceof CloudImage) {
            String path = mList.get(position).getPath().toString();
            try {
                // Source icons are picked by substring of the item path; the first matching branch
                // wins, and a cloud item matching none leaves the icon as it was.
                if (path.contains(BuddyBuzzFacebookImage.ITEM_PATH.toString())
                        || path.contains(FriendsImage.ITEM_PATH.toString())
                        || path.contains(FacebookImage.ITEM_PATH.toString())) {
                    imageIcIcon.setBackgroundResource(R.drawable.asus_ic_recent_facebook);
                    imageIcIcon.setVisibility(View.VISIBLE);
                } else if (path.contains(PicasaImage.ITEM_PATH.toString())) {
                    imageIcIcon.setBackgroundResource(R.drawable.asus_ic_recent_google);
                    imageIcIcon.setVisibility(View.VISIBLE);
                } else if (path.contains(DropBoxImage.ITEM_PATH.toString())) {
                    imageIcIcon.setBackgroundResource(R.drawable.asus_ic_recent_dropbox);
                    imageIcIcon.setVisibility(View.VISIBLE);
                } else if (path.contains(AsusImage.ITEM_PATH.toString())) {
                    imageIcIcon.setBackgroundResource(R.drawable.asus_ic_recent_webstorage);
                    imageIcIcon.setVisibility(View.VISIBLE);
                } else if (mList.get(position).getPath().toString().contains(SkyDriveImage.ITEM_PATH.toString())) {
                    imageIcIcon.setBackgroundResource(R.drawable.asus_ic_recent_skydrive);
                    imageIcIcon.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                Log.d(TAG, e.toString());
            }
        } else {
            // Non-cloud items hide the source icon entirely.
            imageIcIcon.setBackground(null);
            imageIcIcon.setVisibility(View.GONE);
        }
        return rowView;
    }

    public void runAsyncTask(int position, View rowView) {
        ImageView imageView = (ImageView)rowView.findViewById(R.id.main_gallery_image_slot);
         BitmapWorkerTask task = new BitmapWorkerTask(imageView,
                position);
        // The task is pushed after it starts, so cleartask can cancel it while it runs.
        task.execute(position);
        mTask.push(task);
    }
    public boolean isLocal(int position) {
        return mList.get(position) instanceof LocalMediaItem;
    }
    private View.OnClickListener getOnClickListener(final int position) {
        View.OnClickListener onClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Finds the position by matching the clicked view's id against map; if nothing
                // matches, position 0 is used.
                int pos = 0;
                for (int i = 0; i < MAX_ITEM_COUNT; i++) {
                    if (view.getId() == map[i]) {
                        pos = i;
                        break;
                    }
                }
                if (pos < mList.size()) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("index-hint", pos);
                    bundle.putString("media-set-path", mMediaSetPath.toString());
                    bundle.putString("media-item-path", mList.get(pos).getPath().toString());

                    mPreloadBitmap = null;
                    final MediaItem mediaItem = mList.get(pos);
                    Future<Bitmap> mFuture = null;
                    if(mediaItem instanceof LocalVideo )
                    {
                        mFuture = mActivity.getThreadPool().submit(mediaItem.requestImage(7), mPreLoadListener);
                    }
                    else
                    {
                         mFuture = mActivity.getThreadPool().submit(mediaItem.requestImage(MediaItem.TYPE_THUMBNAIL), mPreLoadListener);
                    }
                    // Polls up to ten times at 50 ms, waiting at most 500 ms for mPreLoadListener
                    // to set mPreloadBitmap from the pool thread.
                    for(int i = 1; i <= 10; i++) {
                        if(mPreloadBitmap == null)
                            SystemClock.sleep(50);
                    }

                    // If the thumbnail arrived, it is rotated by the item's rotation before being
                    // handed to the application for the photo page to show first.
                    if (mPreloadBitmap != null)
                    mPreloadBitmap =   BitmapUtils.rotateBitmap(mPreloadBitmap, mList.get(pos).getRotation(), true);
                    mActivity.getEPhotoApplication().setLaunchPhotoPageBitmap(mPreloadBitmap);
                    // The preload is cancelled whether or not it finished, so a late result does
                    // not keep running after the page starts.
                    mFuture.cancel();
                    mActivity.getStateManager().setLaunchPhotoPageFromMain(true);
                    // PhotoPage gets the position, set path and item path, and its result comes
                    // back under REQUEST_PHOTO.
                    mActivity.getStateManager().startStateForResult(PhotoPage.class, REQUEST_PHOTO, bundle);

                }
            }
        };
        return onClickListener;
    }

    private FutureListener<Bitmap> mPreLoadListener = new FutureListener<Bitmap>(){
        @Override
        public void onFutureDone(Future<Bitmap> future) {
            // Runs on the pool thread; the click handler reads this field while it polls.
            mPreloadBitmap = future.get();
        }
    };

    /**
     * Runs a callable on the handler's thread and blocks the caller until it finishes. An
     * interrupt yields null, and an exception thrown by the callable is rethrown wrapped in a
     * RuntimeException. It is called from the reload threads; calling it on the handler's own
     * thread would block, because the posted message could never run.
     */
    private <T> T executeAndWait(Callable<T> callable) {
        FutureTask<T> task = new FutureTask<T>(callable);
        mMainHandler.sendMessage(mMainHandler.obtainMessage(MSG_RUN_OBJECT, task));
        try {
            return task.get();
        } catch (InterruptedException e) {
            return null;
        } catch (ExecutionException e) {
            throw new RuntimeException(e);
        }
    }

    public void cleartask() {
        Log.d(TAG, "cleartask, size:" + mTask.size());
        // Each task is cancelled both as an AsyncTask and through its thumbnail future, so a
        // blocked future.get() is released as well.
        for (int i = 0; i < mTask.size(); i++) {
            BitmapWorkerTask task = mTask.get(i);
            task.cancel(true);
            if (task.mFuture != null)
                task.mFuture.cancel();
        }
        mTask.clear();
    }

    public void pause() {
        // Does nothing unless a reload task exists, so calling pause twice is harmless.
        if (mReloadTask != null) {
            mReloadTask.terminate();
            mReloadTask = null;
            mSource.removeContentListener(mSourceListener);
            cleartask();
        }
    }

    public boolean isalive() {
        return mReloadTask == null ? false : mReloadTask.isAlive();
    }
    public void create() {
        // Always adds the listener and starts a new thread; resume is the path that checks for a
        // listener or thread already present.
        mSource.addContentListener(mSourceListener);
        mReloadTask = new ReloadTask();
        mReloadTask.start();
    }
    public void resume() {
        if(!mSource.isListenerAlreadAdded(mSourceListener)){
            mSource.addContentListener(mSourceListener);
        }
        // After pause nulls the task, a fresh thread is built, because a terminated thread cannot
        // be started again.
        if(mReloadTask == null) mReloadTask = new ReloadTask();
        if(!mReloadTask.isAlive()){
            mReloadTask.start();
            // needCheck is raised only when a thread is actually started here, and callers read it
            // through getNeedCheck.
            setNeedCheck(true);
        }
    }
    public void setModelListener(ModelListener listener) {
        mModelListener = listener;
    }

    public void setLoadingListener(LoadingListener listener) {
        mLoadingListener = listener;
    }

    public interface ModelListener {
        public void onWindowContentChanged();

        public void doInvalidate(int pos);
    }

    public void setRecentSettingValue(boolean Show, boolean PhoneValue, boolean CloudValue) {
        mShowRecent = Show;
        mShowRecentDevice = PhoneValue;
        mShowRecentCloud = CloudValue;
    }

    public void setMostettingValue(boolean Show, boolean PhoneValue, boolean CloudValue) {
        mShowMost = Show;
        mShowMostDevice = PhoneValue;
        mShowMostCloud = CloudValue;
    }

    /**
     * Records each new item's data version and reports whether any differed. Only the first
     * MAX_ITEM_COUNT + 2 items are checked.
     */
    private boolean checkItemVersion(ArrayList<MediaItem> newItem) {
        boolean IsVersionChanged = false;
        // The values are updated in place, so the next call compares against the versions seen
        // most recently.
        for (int i = 0; i < newItem.size() && i < mItemVersion.length; i++) {
            if (mItemVersion[i] != newItem.get(i).getDataVersion()) {
                mItemVersion[i] = newItem.get(i).getDataVersion();
                IsVersionChanged = true;
            }
        }
        return IsVersionChanged;
    }

    public void reloadManually(){
        new manualReloadTask().start();
    }

    private class MySourceListener implements ContentListener {
        @Override
        public void onContentDirty() {
            // Wakes ReloadTask so its loop reloads the source on the next pass.
            mReloadTask.notifyDirty();
        }
    }

    class BitmapWorkerTask extends AsyncTask<Integer, Void, Bitmap> {
        private final SoftReference<ImageView> imageViewReference;
        private int position;
        private MediaItem mMediaItem;
        float rotation;
        int slotWidth;
        int slotHeight;
        float ratio;
        private boolean misCancelled = false;
        private boolean mFaceDetect = true;

        public BitmapWorkerTask(ImageView imageView, int position) {
            imageViewReference = new SoftReference<ImageView>(imageView);
            this.position = position;
        }

        Future<Bitmap> mFuture = null;
        @Override
        protected Bitmap doInBackground(Integer... params) {
            // Reads the item under the mList lock, since UpdateContent replaces the list under the
            // same lock; a position beyond the current size yields null.
            synchronized (mList) {
                if (misCancelled || position >= mList.size())
                    return null;
                mMediaItem = mList.get(position);
            }
            slotWidth = mActivity.getResources().getDimensionPixelSize(
                    R.dimen.main_gallery_slot_width);
            slotHeight = mActivity.getResources().getDimensionPixelSize(
                    R.dimen.main_gallery_slot_height);
            rotation = mMediaItem.getRotation();
            // Blocks this background thread on the micro-thumbnail; mFuture is kept so
            // cancellation can stop the request.
            mFuture = mThreadPool.submit(mMediaItem.requestImage(MediaItem.TYPE_MICROTHUMBNAIL));
            Bitmap bmp = mFuture.get();
            if (bmp == null || misCancelled) return null;
            Rect rect = null;
            Bitmap output = null;
            Matrix m = new Matrix();
            m.postRotate(rotation);

            // The crop rectangle is the slot size, swapped for quarter turns; a 200x150 slot
            // rotated 90 gives a 150x200 rect. Other angles, or a non-positive width, leave rect
            // null.
            if (slotWidth > 0 && (rotation == 0 || rotation == 180))
                rect = new Rect(0, 0, slotWidth, slotHeight);
            else if (slotWidth > 0 && (rotation == 90 || rotation == 270))
                rect = new Rect(0, 0, slotHeight, slotWidth);

            if (mFaceDetect) {
                Point point = FaceUtils.getFaceInfo(
                        mActivity.getEPhotoApplication(), mMediaItem.getPath(), bmp);
                // A face point is used only when both coordinates are non-zero; otherwise the crop
                // is done without it.
                if (point.x != 0 && point.y != 0)
                    output = BitmapUtils.cropBitmapWithFace(rect, bmp, m, point.x, point.y);
                else
                    output = BitmapUtils.cropBitmap(rect, bmp, m);
            } else
                    output = BitmapUtils.cropBitmap(rect, bmp, m);
            return output;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (misCancelled) return;
            ImageView imageView = imageViewReference.get();
            if (imageView != null) {
                // A null result recycles the old bitmap and shows the damaged-image drawable as
                // the background.
                if (imageViewReference != null && bitmap != null)
                    imageView.setImageBitmap(bitmap);
                else if (imageViewReference != null && bitmap == null) {
                    Drawable old_drawable = imageView.getDrawable();
                    if(old_drawable instanceof BitmapDrawable) {
                        BitmapDrawable bitmapDrawable = (BitmapDrawable)old_drawable;
                        Bitmap oldbitmap = bitmapDrawable.getBitmap();
                        if(oldbitmap != null && !oldbitmap.isRecycled()) {
                             oldbitmap.recycle();
                         }
                    }
                    imageView.setImageBitmap(null);
                    Drawable drawable = mContext.getResources().getDrawable(R.drawable.asus_damaged_image);
                    imageView.setBackground(drawable);
                }
                // Drops the bottom entry of mTask, one per finished task, then asks the model
                // listener to redraw this position.
                if (mTask.size() > 0) {
                    mTask.remove(0);
                    if(mModelListener != null)
                        mModelListener.doInvalidate(position);
                }
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // Cancels the pending thumbnail request so the pool does not finish work nobody will
            // use.
            if(mFuture != null) mFuture.cancel();

        }
    }

    /**
     * Carries one reload result from the reload thread to the main handler: version, item count,
     * the range to fetch and the fetched items.
     */
    private static class UpdateInfo {
        public long version;
        public int size;
        public int reloadStart;
        public int reloadCount;

        public ArrayList<MediaItem> items;
    }

    private class GetUpdateInfo implements Callable<UpdateInfo> {
        private final long mVersion;

        public GetUpdateInfo(long version) {
            mVersion = version;
        }
        @Override
        public UpdateInfo call() throws Exception {
            UpdateInfo info = new UpdateInfo();
            long version = mVersion;
            info.version = mSourceVersion;
            info.size = MAX_ITEM_COUNT;
            info.reloadStart = 0;
            info.reloadCount = MAX_ITEM_COUNT;
            return (mSourceVersion == mVersion) ? null : info;
        }
    }

    private class UpdateContent implements Callable<Void> {
        private UpdateInfo mUpdateInfo;

        public UpdateContent(UpdateInfo info) {
            mUpdateInfo = info;
        }


        @Override
        public Void call() throws Exception {
            // Results arriving after pause are ignored, because pause sets mReloadTask to null.
            if (mReloadTask == null)
                return null;

            UpdateInfo info = mUpdateInfo;
            // The version is recorded even when no model listener is set, so the same version is
            // not fetched again.
            mSourceVersion = info.version;

            if (mModelListener != null) {
                // The list is replaced only if its contents differ or some item's data version
                // changed, and running image tasks are cancelled first because their positions
                // would no longer match.
                if (!mList.equals(mUpdateInfo.items) || checkItemVersion(mUpdateInfo.items)) {
                    cleartask();
                    synchronized (mList) {
                        mList.clear();
                        mList.addAll(mUpdateInfo.items);
                    }
                    mModelListener.onWindowContentChanged();
                }
            }
            return null;
        }
    }

    private class ReloadTask extends Thread {
        private volatile boolean mActive = true;
        private volatile boolean mDirty = true;
        private boolean mIsLoading = false;
        private Looper mLooper;
        private void updateLoading(boolean loading) {
            if (mIsLoading == loading) return;
            mIsLoading = loading;
            mMainHandler.sendEmptyMessage(loading ? MSG_LOAD_START : MSG_LOAD_FINISH);
        }

        @Override
        public void run() {
            // The thread gets a looper so terminate has one to quit.
            Looper.prepare();
            mLooper = Looper.myLooper();
            boolean updateComplete = false;
            while (mActive) {
                synchronized (this) {
                    // updateComplete starts false, so the first pass always reloads. The thread
                    // waits only when nothing is dirty and the last pass found no new version.
                    if (mActive && (!mDirty && updateComplete)) {
                        updateLoading(false);
                        Utils.waitWithoutInterrupt(this);
                        continue;
                    }
                }
                // Dirty is cleared before reloading, so a change reported during the reload
                // triggers another pass.
                mDirty = false;
                updateLoading(true);
                long version;
                synchronized (DataManager.LOCK) {
                    version = mSource.reload();
                }
                UpdateInfo info = executeAndWait(new GetUpdateInfo(version));
                updateComplete = (info == null);

                if (!updateComplete) {
                    synchronized (DataManager.LOCK) {
                        // The version differs whenever an update was reported, so size and version
                        // are taken from the source under the data lock.
                        if (info.version != version) {
                            info.size = mSource.getMediaItemCount();
                            info.version = version;
                        }
                        if (info.reloadCount > 0)
                            info.items = mSource.getMediaItem(info.reloadStart, info.reloadCount);
                    }
                    Log.i(TAG, "reloadtask.........................");
                    // After a successful update the loop runs again; the next GetUpdateInfo then
                    // returns null and the thread goes back to waiting.
                    executeAndWait(new UpdateContent(info));
                }
            }
            updateLoading(false);
        }

        /**
         * notifyDirty and terminate share the thread's monitor with the wait in run, so neither
         * wake-up is lost between the check and the wait.
         */
        public synchronized void notifyDirty() {
            mDirty = true;
            this.notifyAll();
        }

        public synchronized void terminate() {
            mActive = false;
            this.notifyAll();
            if (mLooper != null)
                mLooper.quit();
        }
    }
    private class manualReloadTask extends Thread{

        @Override
        public void run() {
                // Fetches the full item list of a RecentAlbum or MostAlbum and resets its cached
                // count to -1 under the data lock, then applies it through UpdateContent. This
                // info leaves version at 0, so mSourceVersion becomes 0 and the next reload with
                // another version updates again.
                final UpdateInfo info = new UpdateInfo();
                synchronized (DataManager.LOCK) {
                    if (RecentAlbum.class.isInstance(mSource)) {
                        info.items = ((RecentAlbum) mSource)
                                .getTotalMediaItem();
                        ((RecentAlbum) mSource).mRecentAlbumCount = -1;
                    }
                    if (MostAlbum.class.isInstance(mSource)) {
                        info.items = ((MostAlbum) mSource)
                                .getTotalMediaItem();
                        ((MostAlbum) mSource).mMostAlbumCount = -1;
                    }
                }
                executeAndWait(new UpdateContent(info));
        }

    }

    public boolean getNeedCheck() {
        return mNeedCheck;
    }

    public void setNeedCheck(boolean val) {
        mNeedCheck = val;
    }
}
