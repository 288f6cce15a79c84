/*
 * Supplies the favorites tile on the home page. A background TagReload thread reloads the
 * favorite-stamp media set and asks the stamp manager for a cover item. It then loads that item's
 * micro thumbnail and face point, or falls back to a one-pixel default colour, and posts
 * MSG_INVALIDATE so the handler tells mUpdatelistener to redraw. The constructor registers the
 * content listener and starts the first reload. updateImage re-registers the listener and restarts
 * the thread once it has finished, and recycle unregisters the listener before calling the
 * superclass.
 */
package com.teltario.ephoto.main;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.teltario.ephoto.R;
import com.teltario.ephoto.app.AbstractEPhotoActivity;
import com.teltario.ephoto.data.DataManager;
import com.teltario.ephoto.data.MediaItem;
import com.teltario.ephoto.face.FaceUtils;
import com.teltario.ephoto.util.Future;
import com.teltario.ephoto.util.ThreadPool;

public class FavoriteSlotItem extends MainSlotItem {

	private final String TAG = "FavoriteSlotItem";

	private TagReload mTagReload;

	private final ThreadPool mThreadPool;

	private final MainSlotItem.MySourceListener mSourceListener;

	MediaItem mItem;
	AbstractEPhotoActivity mActivity;

	private final Handler mHandler;
	public static final int MSG_INVALIDATE = 1;

	public FavoriteSlotItem(AbstractEPhotoActivity activity) {
		mActivity = activity;
		mTitle = activity.getResources().getString(R.string.favorite);
		mThreadPool = activity.getThreadPool();
		// The favorite label is URI-encoded before it is appended, so spaces or slashes in the
		// localized string cannot split the media-set path.
		String p = "/cluster/{/combo/{/mtp,/local/all}}/stamp/"+ Uri.encode(mActivity.getAndroidContext().getString(R.string.favorite));
		mSource = mActivity.getDataManager().getMediaSet(p);
		mSourceListener = new MySourceListener();
		mSource.addContentListener(mSourceListener);
		// The no-argument Handler binds to the constructing thread's looper, so the redraw
		// callback runs there and not on the reload thread.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_INVALIDATE:
					if (mUpdatelistener != null) {
						mUpdatelistener.updateSlot(MainPageLoadingLintener.UPDATE_FRIENDS);
					}
					break;
				}
			};
		};

		mTagReload = new TagReload();
		mTagReload.start();
	}

	@Override
	public void updateImage() {
		if (mSource.isListenerAlreadAdded(mSourceListener) == false) {
			mSource.addContentListener(mSourceListener);
		}
		// A finished Thread cannot be restarted, so a fresh TagReload is built; a thread that is
		// still running is left alone, so repeated calls do not start a second reload.
		if (!mTagReload.isAlive()) {
			mTagReload = new TagReload();
			mTagReload.start();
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
		if (mTagReload.isAlive()) {
			mTagReload.terminate();
		}
		if (mSource.isListenerAlreadAdded(mSourceListener)) {
			mSource.removeContentListener(mSourceListener);
		}
		super.recycle();
	}

	@Override
	public int getDefaultIconResID() {
		return R.drawable.asus_ic_home_favorite;
	}

	@Override
	public Bitmap getDefaultImage() {
		// Marks the tile as showing a placeholder as a side effect; the result is a 1x1 bitmap in
		// the default colour.
		isDefault=true;
		int primaryColor = mActivity.getResources().getColor(R.color.default_friends);
		int[] colors = { primaryColor };
		return Bitmap.createBitmap(colors, 1, 1, Bitmap.Config.ARGB_8888);
	}

	class TagReload extends Thread {

		public void run() {

			// The reload holds DataManager.LOCK so it does not run alongside other code that takes
			// the same lock.
			synchronized (DataManager.LOCK) {
				mSource.reload();
			}
			mItem = mActivity.getEPhotoApplication().getEPhotoStampManager().getHomePageFavoriteCoverMediaItem();
			if (mItem != null) {
				Future<Bitmap> mFuture = mThreadPool.submit(mItem.requestImage(MediaItem.TYPE_MICROTHUMBNAIL));
				// Blocks this background thread until the thumbnail job returns; the face point is
				// then computed from that same bitmap.
				mImage = mFuture.get();
				mPoint = FaceUtils.getFaceInfo(mActivity.getEPhotoApplication(), mItem.getPath(), mImage); 
				isDefault = false;
			} else {
				// load default image
				mImage = getDefaultImage();
			}
			Message m = new Message();
			m.what = MSG_INVALIDATE;
			mHandler.sendMessage(m);
		}

		public synchronized void terminate() {
			notifyAll();
		}
	}

}
