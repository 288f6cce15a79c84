/*
 * Backs the flip view with a sorted list of media items and builds one photo view per post on
 * demand. setMediaSet loads the whole list at once. The head and tail indices, moved by the frame
 * controller, mark the first and last post currently bound to pages, starting as the empty range
 * head 0, tail -1. Each post view shows a loading background and starts a BitmapAsyncTask. The
 * task gets the image from the shared ThreadPool off the UI thread, rotates it by the item's
 * rotation and sets it into the view, and clicks on a post pass its position to the
 * enter-photo-page listener.
 */
package com.teltario.ephoto.flip;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.teltario.ephoto.R;
import com.teltario.ephoto.data.MediaItem;
import com.teltario.ephoto.data.MediaSet;
import com.teltario.ephoto.data.Path;
import com.teltario.ephoto.flip.utils.LogUtils;
import com.teltario.ephoto.util.Future;
import com.teltario.ephoto.util.ThreadPool;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

public class FlipAdapter extends BaseAdapter {
	private static final String TAG = FlipAdapter.class.getSimpleName();
	private static final boolean DEBUG = false;

	private Context mContext;
	private LayoutInflater mInflater;

	private int mPostCount = 0;

	private MediaSet mMediaSet;

	private ArrayList<MediaItem> mMediaItemList;

	public ThreadPool mThreadPool;

	private static final int ES_POOL_SIZE = 1;
	
	private FlipActivity.EnterPhotoPageListener mEnterPhotoPageListener;


	public FlipAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		es = Executors.newFixedThreadPool(ES_POOL_SIZE);
	}
	
	public void release() {
		es.shutdown();
	}
	
	/**
	 * Must run before getCount, getPostView or the index helpers, which all read mMediaItemList or
	 * mPostCount.
	 */
	public void setMediaSet(MediaSet mediaSet, int sortType) {
		mMediaSet = mediaSet;
		mMediaItemList = mMediaSet.getMediaItem(0, mMediaSet.getTotalMediaItemCount(), sortType);
		mPostCount = mMediaItemList.size();
	}
	
	public void setThreadPool(ThreadPool threadPool) {
		mThreadPool = threadPool;
	}
	
	public void setEnterPhotoPageListener(FlipActivity.EnterPhotoPageListener enterPhotoPageListener) {
		mEnterPhotoPageListener = enterPhotoPageListener;
	}

	public Path getMediaSetPath() {
		return mMediaSet.getPath();
	}

	public String getMediaSetName() {
		return mMediaSet.getName();
	}

	@Override
	public int getCount() {
		return mPostCount;
	}

	@Override
	public Object getItem(int postion) {
		return postion;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Returns an unbound layout; the flip pages get their post views from getViewsByPostSorting
	 * instead.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if (convertView == null) {
			// Creates a new view
			convertView = mInflater.inflate(R.layout.asus_flip_1st_grid_photo, null);
			if (convertView == null) {
				LogUtils.e(TAG, "SNSPost view is null at position:%d !!!", position);
			}
		}
		return convertView;
	}

	/**
	 * Inflates a new view for each of LRSize consecutive positions starting at basePosition.
	 * convertView and parent are ignored, and LRSize also picks the image request size.
	 */
	public View[] getViewsByPostSorting(int basePosition, View convertView, ViewGroup parent, int LRSize) {
		View[]  gridPhotoView = new View[LRSize];
		for (int i = 0; i < LRSize; i++) {
			gridPhotoView[i] = getPostView(basePosition + i, LRSize);
		}		
		return gridPhotoView;
	}

	public MediaItem getPostMediaItem(int index) {
		return mMediaItemList.get(index);
	}

	public int getPostIndex(MediaItem mi) {
		return mMediaItemList.indexOf(mi);
	}

	/**
	 * Counts the posts after the tail, e.g. 20 posts with tail 7 leaves 12.
	 */
	public int getRemainCount() {
		return (mPostCount - mTailIndex - 1);
	}

	private int mHeadIndex	= 0;
	public int getHeadIndex() {
		return mHeadIndex;
	}

	public void setHeadIndex(int headIndex) {
		this.mHeadIndex = headIndex;
	}

	private int mTailIndex	= -1;
	public int getTailIndex() {
		return mTailIndex;
	}

	public void setTailIndex(int tailIndex) {
		this.mTailIndex = tailIndex;
	}

	/**
	 * Moving backward subtracts, so callers pass the same count either way and the direction picks
	 * the sign.
	 */
	public void shiftTailIndex(int count, boolean isForward) {
		mTailIndex += isForward ? count : -count;
	}

	public void shiftHeadIndex(int count, boolean isForward) {
		mHeadIndex += isForward ? count : -count;
	}

	/**
	 * Single-thread executor created in the constructor and shut down by release.
	 */
	ExecutorService es;
	RejectedExecutionHandler rejectedExecutionHandler = new RejectedExecutionHandler() {
		@Override
		public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
			// this will block if the queue is full
			try {
				executor.getQueue().put(r);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Inflates the view of one post and starts loading its image.<br>
	 * 
	 * @param position 	current position in media set
	 */
	private View getPostView(final int position, int LRSize) {
		View postView = mInflater.inflate(R.layout.asus_flip_1st_grid_photo, null);
		ImageView iv = (ImageView) postView.findViewById(R.id.iv_photo01);
		ImageView video_btn = (ImageView) postView.findViewById(R.id.iv_video_btn);
		
		// A position equal to the list size passes this check, but get then throws and the catch
		// shows the damaged image and returns without a click listener. Larger positions skip
		// loading but still get the listener.
		if (position <= mMediaItemList.size()) {
			MediaItem tempMediaItem = null;
			try {
				tempMediaItem = mMediaItemList.get(position);
			} catch (Exception e) {
				iv.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(),
						R.drawable.asus_damaged_image));
				return postView;
			}

			// The loading image is a background, so it stays behind the bitmap set later.
			Drawable drawable = mContext.getResources().getDrawable(R.drawable.asus_loading_image);
			iv.setBackgroundDrawable(drawable);
			
			if (tempMediaItem != null) {
				if (tempMediaItem.getMediaType() == MediaItem.MEDIA_TYPE_VIDEO) {
					video_btn.setVisibility(View.VISIBLE);
				}
			}
			BitmapAsyncTask task = new BitmapAsyncTask(iv);
			task.execute(position,LRSize);
		}
		
		// This listener will be called on clicking any single view. 
		postView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// setEnterPhotoPageListener must have been called before any post can be clicked.
				mEnterPhotoPageListener.onEnter(position);
			}
		});
		return postView;
	}


	class BitmapAsyncTask extends AsyncTask<Integer, Void, Bitmap> {
		//Attached to this view because need to set bitmap when the tasks are finished.
		private WeakReference<ImageView> imageViewReference;
		/**
		 * Saved in doInBackground so that onPostExecute can read the same item's rotation.
		 */
		private int index = 0;

		public BitmapAsyncTask(ImageView imageView) {
			imageViewReference = new WeakReference<ImageView>(imageView);
		}

		@Override
		protected Bitmap doInBackground(Integer... params) {
			// getPostView passes the parameters as {position, LRSize}.
			index = params[0];// position
			int LRSize = params[1];
			MediaItem temp = mMediaItemList.get(index);
			Bitmap bitmap = null;
			if (temp != null) {
				int dw = 0;
				// A page with one post requests with 0, two posts with 1, and any other count with
				// 5.
				if (LRSize == 1)
					dw = 0;
				else if (LRSize == 2)
					dw = 1;
				else
					dw = 5;
				Future<Bitmap> future = mThreadPool.submit(temp.requestImage(dw));
				// Blocks this background thread until the ThreadPool job finishes; setThreadPool
				// must have been called first.
				bitmap = future.get();
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// The view may have been collected while loading; in that case the bitmap is dropped.
			if (imageViewReference != null && bitmap != null) {
				final ImageView imageView = imageViewReference.get();
				if (imageView != null) {
					int rotation = mMediaItemList.get(index).getRotation();
					if (rotation != 0) {
						Matrix mtx = new Matrix();
						mtx.postRotate(rotation);
						// Builds a rotated copy by the item's rotation in degrees before display.
						bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), mtx, false);
					}
					imageView.setImageBitmap(bitmap);
				}
			} else if(bitmap == null) {
				// show the damaged image when no bitmap could be loaded
				final ImageView imageView = imageViewReference.get();
				// Set as a background rather than an image, so it replaces the loading background.
				final Drawable d = mContext.getResources().getDrawable(R.drawable.asus_damaged_image);
				if (imageView != null) {
					imageView.setBackgroundDrawable(d);
				}
			}
		}
	}

}
