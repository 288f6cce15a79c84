/*
 * Shows a rotating pair of friend profile photos on the friends tile of the home page. updateImage
 * resets the rotation and runs BitmapWorkerTask, which reads close-friend ids from the SNS
 * friend_group provider and up to 200 other friends in random order. On the UI thread it then
 * replaces any running MyThread. MyThread calls refreshImage every four seconds. When the cloud,
 * the network service and Facebook sync are all available, refreshImage blocks on a
 * FriendsImageRequest that picks the next two ids, loads their cached photos and joins them side
 * by side; otherwise it stores a one-pixel default. Each pass sends message 0 so the handler asks
 * mUpdatelistener to redraw.
 */
package com.teltario.ephoto.main;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.teltario.ephoto.R;
import com.teltario.ephoto.app.AbstractEPhotoActivity;
import com.teltario.ephoto.app.EPhotoAppImpl;
import com.teltario.ephoto.cloud.CloudUtils;
import com.teltario.ephoto.cloud.LogFunction;
import com.teltario.ephoto.cloud.WebServiceStub;
import com.teltario.ephoto.common.BitmapUtils;
import com.teltario.ephoto.data.MediaItem;
import com.teltario.ephoto.face.FaceUtils;
import com.teltario.ephoto.util.Future;
import com.teltario.ephoto.util.ThreadPool;
import com.teltario.gallerynet.app.INetWorkService;

import java.io.File;

public class FriendSlotItem extends MainSlotItem {

	private int DEFAULT_IMAGE_ID = R.drawable.asus_head_default;
	private int HOME_DEFAULT_IMAGE_ID = R.drawable.asus_friends_home_default;
	private final int MAX_FRIEND_NUMBER = 200;
	/**
	 * Milliseconds that MyThread sleeps between refreshes.
	 */
	private final int CHANGE_PHOTO_INTERVAL = 4000;
	AbstractEPhotoActivity mActivity;
	MediaItem mItem;
	private int mRatioW,mRatioH;
	MyThread mThread;
	/**
	 * Index into close friends followed by normal friends, treated as one list; updateImage resets
	 * it and FriendsImageRequest.run advances it each time a pair is drawn.
	 */
	private int mShowPointer = 0;
	private boolean mFaceDetect = true;
	private String[] mCloseFriend;
	private String[] mNormalFriend;

	/**
	 * Bound to the looper of the thread that constructs the item; message 0, sent after every
	 * refresh and after a late service connection, triggers the slot redraw there.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (mUpdatelistener != null) {
					mUpdatelistener.updateSlot(MainPageLoadingLintener.UPDATE_FRIENDS);
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}

	};

	private class MyThread extends Thread {
		/**
		 * Volatile because pauseThread sets it from a different thread than the one reading it in
		 * run.
		 */
		volatile boolean paused = false;

		public void run() {
			while (true) {
				if (paused || isInterrupted()) {
					break;
				}
				refreshImage();
				Message message = new Message();
				message.what = 0;
				myHandler.sendMessage(message);
				try {
					Thread.sleep(CHANGE_PHOTO_INTERVAL);
				} catch (InterruptedException e) {
					break;
				}
			}
		}

		public void setPaused() {
			paused = true;
		}
	}

	public FriendSlotItem(AbstractEPhotoActivity activity) {
		mActivity = activity;
		mTitle = activity.getResources().getString(R.string.friends);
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
	public void updateImage() {
		// Resetting the pointer before the id lists are fetched again makes the new rotation begin
		// with the first pair.
		mShowPointer = 0;
		BitmapWorkerTask task = new BitmapWorkerTask();
		task.execute();
	}

	private void refreshImage() {
		Context context = mActivity.getAndroidContext();
		// Three gates in turn: cloud usable, network service bound, then Facebook syncable inside
		// loadFriendsImage; failing any of them leaves a default image.
		if (!CloudUtils.isCloudWorkable(context)) {
			// load default image
			mImage = getDefaultImage();
		} else {
			INetWorkService mINetworkService = ((EPhotoAppImpl) mActivity.getEPhotoApplication()).getNetWorkService();
			if (mINetworkService != null) {
				loadFriendsImage();
			} else {
				// load default image
				mImage = getHomeDefaultImage();
				((EPhotoAppImpl) mActivity.getEPhotoApplication()).setConnectCallback(new WebServiceStub.ConnectServiceCallback() {
					@Override
					public void onConnected(INetWorkService svr) {
						loadFriendsImage();
						Message message = new Message();
						message.what = 0;
						myHandler.sendMessage(message);
					}
				});
			}
		}
	}

	private void loadFriendsImage() {
		Context context = mActivity.getAndroidContext();
		if (LogFunction.isSyncable(CloudUtils.STR_FACEBOOK, context)) {
			FriendsImageRequest request = new FriendsImageRequest();
			Future<Bitmap> mFuture = mActivity.getThreadPool().submit(request);
			// get() blocks the calling thread until the job on the activity's thread pool returns
			// the combined bitmap.
			mImage = mFuture.get();
			isDefault = false;
		} else {
			// load default image
			mImage = getHomeDefaultImage();
		}
	}

	@Override
	public void pause() {
		pauseThread();
	}

	private void pauseThread() {
		if (mThread != null) {
			// Setting the flag and interrupting cover both the loop check and a thread asleep in
			// sleep(); clearing the field lets the next start create a fresh thread.
			mThread.setPaused();
			mThread.interrupt();
			mThread = null;
		}
	}
	
	class BitmapWorkerTask extends AsyncTask<Integer, Void, Bitmap> {
		public BitmapWorkerTask() {
		}

		@Override
		protected Bitmap doInBackground(Integer... params) {
			// Both id lists are fetched off the UI thread; the returned bitmap is not used by
			// onPostExecute.
			mCloseFriend = fetchCloseFriends();
			mNormalFriend = fetchNormalFriends(mCloseFriend);
			return mImage;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// The previous rotation thread is stopped before the new one starts.
			pauseThread();
			mThread = new MyThread();
			mThread.start();
		}

	}

	private String[] fetchCloseFriends() {
		String[] friends = null;
		String[] FRIENDSPROJECTION = { "members" };
		Uri mFRIENDSURL = Uri.parse("content://com.teltario.AMAX.SNS/friend_group");
		// Reads the members column of the group named Close Friends and splits it on semicolons;
		// an empty column splits to a single empty string, which is turned into null.
		Cursor cursor = mActivity.getContentResolver().query(mFRIENDSURL, FRIENDSPROJECTION, "name='Close Friends'", null, null);
		if (cursor != null) {
			try {
				if (cursor.moveToNext()) {
					String friends_list = cursor.getString(0);
					// get id list
					friends = friends_list.split(";");
					if (friends != null && friends[0].isEmpty()) {
						friends = null;
					}
				}
			} catch (Exception e) {
				// Any Exception discards the list, while other Throwables keep whatever was
				// already assigned.
				friends = null;
			} catch (Throwable e) {
				// keep whatever was read so far
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return friends;
	}
	
	private String[] fetchNormalFriends(String[] closefriends) {
		String[] friends = null;
		String[] FRIENDSPROJECTION = { "user_id" };
		Uri mFRIENDSURL = Uri.parse("content://com.teltario.AMAX.SNS/user");
		String WHERE_CONDITION = "my_relation=1";
		int numCloseFriend = closefriends == null ? 0 : closefriends.length;
		String[] whereArgs = numCloseFriend == 0 ? null : new String[numCloseFriend];
		for (int i = 0; i < numCloseFriend; ++i) {
			// Each close friend adds one exclusion placeholder; for example, ids 12 and 34 give
			// my_relation=1 AND user_id!=? AND user_id!=? with arguments 12 and 34.
			WHERE_CONDITION += " AND user_id!=?";
			whereArgs[i] = closefriends[i];
		}
		// The sort string orders the rows randomly and caps them at MAX_FRIEND_NUMBER, so each
		// update draws a new subset of at most 200.
		Cursor cursor = mActivity.getContentResolver().query(mFRIENDSURL, FRIENDSPROJECTION, WHERE_CONDITION, whereArgs,
				"RANDOM() limit " + MAX_FRIEND_NUMBER);
		if (cursor != null) {
			try {
				// Sized from the row count; ids are read as longs and stored as decimal strings,
				// and an Exception returns null.
				friends = new String[cursor.getCount()];
				int i = 0;
				while (cursor.moveToNext()) {
					friends[i++] = String.valueOf(cursor.getLong(0));
				}
			} catch (Exception e) {
				friends = null;
			} catch (Throwable e) {
				// keep whatever was read so far
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return friends;
	}

	private class FriendsImageRequest implements ThreadPool.Job<Bitmap> {
		int show_number = 2;

		public FriendsImageRequest() {
		}

		@Override
		public Bitmap run(ThreadPool.JobContext jc) {
			String[] show_friends = null;
			Bitmap bit_map = null;
			int numCloseFriend = mCloseFriend == null ? 0 : mCloseFriend.length;
			int numNormalFriend = mNormalFriend == null ? 0 : mNormalFriend.length;
			// Zero friends gives the default image, one friend gives a single uncropped photo, and
			// two or more give a pair.
			if (numCloseFriend + numNormalFriend == 0) {
				bit_map = getHomeDefaultImage();
			} else if (numCloseFriend + numNormalFriend == 1) {
				// Only has one friend
				if (numCloseFriend == 1) {
					bit_map = generateBitmapForSingle(mCloseFriend);
				} else {
					bit_map = generateBitmapForSingle(mNormalFriend);
				}
			} else {
				// A pair starts at each index up to total minus 2, so reaching total minus 1 wraps
				// to 0. Example with 3 close and 2 normal friends: 0 shows close0 and close1, 1
				// shows close2 and close1, 2 shows close2 and normal0, 3 shows normal1 and
				// normal0, and 4 wraps to 0.
				if (mShowPointer == numCloseFriend + numNormalFriend - 1) {
					mShowPointer = 0;
				}
				if (mShowPointer < numCloseFriend - 1) {
					show_friends = setTwoShowFriends(mCloseFriend, mShowPointer, mShowPointer);
				} else if (mShowPointer == numCloseFriend - 1) {
					if (numNormalFriend == 0) {
						show_friends = setTwoShowFriendsFromTwoArray(mCloseFriend, mCloseFriend, mShowPointer);
					} else {
						show_friends = setTwoShowFriendsFromTwoArray(mCloseFriend, mNormalFriend, mShowPointer);
					}
				} else {
					// The index is shifted by numCloseFriend to address mNormalFriend, while the
					// overall pointer still decides the order.
					show_friends = setTwoShowFriends(mNormalFriend, mShowPointer - numCloseFriend, mShowPointer);
				}
				mShowPointer++;
				bit_map = generateBitmap(show_friends);
			}
			return bit_map;
		}

		/**
		 * Returns the adjacent ids at pointer and pointer+1, swapped when totalpointer is odd, so
		 * the friend shared with the previous pair stays in the same half of the tile.
		 */
		private String[] setTwoShowFriends(String[] friendsArray, int pointer, int totalpointer) {
			String[] show_friends = new String[2];
			if (totalpointer % 2 == 0) {
				show_friends[0] = friendsArray[pointer];
				show_friends[1] = friendsArray[pointer + 1];
			} else {
				show_friends[0] = friendsArray[pointer + 1];
				show_friends[1] = friendsArray[pointer];
			}
			return show_friends;
		}

		/**
		 * Bridges the boundary between the arrays with the last of array1 and the first of array2,
		 * ordered by parity like setTwoShowFriends.
		 */
		private String[] setTwoShowFriendsFromTwoArray(String[] array1, String[] array2, int pointer) {
			String[] show_friends = new String[2];
			if (pointer % 2 == 0) {
				show_friends[0] = array1[array1.length - 1];
				show_friends[1] = array2[0];
			} else {
				show_friends[0] = array2[0];
				show_friends[1] = array1[array1.length - 1];
			}
			return show_friends;
		}

		private String[] getCloseFriends() {
			String[] friends = null;
			String[] FRIENDSPROJECTION = { "members" };
			Uri mFRIENDSURL = Uri.parse("content://com.teltario.AMAX.SNS/friend_group");
			Cursor cursor = mActivity.getContentResolver().query(mFRIENDSURL, FRIENDSPROJECTION, "name='Close Friends'", null, null);
			if (cursor != null) {
				try {
					if (cursor.moveToNext()) {
						String friends_list = cursor.getString(0);
						// get id list
						friends = friends_list.split(";");
						if (friends != null && friends[0].isEmpty()) {
							friends = null;
						}
					}
				} catch (Exception e) {
					// keep whatever was read so far
				} catch (Throwable e) {
					// keep whatever was read so far
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
			}
			return friends;
		}

		private String[] fillFriends(String[] show_friends, int found_num) {
			int needNum = show_number - found_num;
			String[] FRIENDSPROJECTION = { "user_id" };
			Uri mFRIENDSURL = Uri.parse("content://com.teltario.AMAX.SNS/user");
			String WHERE_CONDITION = "my_relation=1";
			String[] whereArgs = found_num <= 0 ? null : new String[found_num];
			for (int i = 0; i < found_num; i++) {
				WHERE_CONDITION += " AND user_id!=?";
				whereArgs[i] = show_friends[i];
			}
			Cursor cursor = mActivity.getContentResolver().query(mFRIENDSURL, FRIENDSPROJECTION, WHERE_CONDITION, whereArgs, null);
			if (cursor != null) {
				try {
					int addNum = 0;
					String[] need_friends = new String[needNum];
					while (cursor.moveToNext()) {
						if (addNum >= needNum) {
							break;
						}
						need_friends[addNum] = String.valueOf(cursor.getLong(0));
						addNum++;
					}
					String[] return_friends = new String[found_num + addNum];
					for (int i = 0; i < found_num; ++i) {
						return_friends[i] = show_friends[i];
					}
					for (int i = 0; i < addNum; ++i) {
						return_friends[i + found_num] = need_friends[i];
					}
					return return_friends;
				} catch (Exception e) {
					// fall back to the friends already found
				} catch (Throwable e) {
					// fall back to the friends already found
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
			}
			return show_friends;
		}

		private Bitmap generateBitmap(String[] friends) {
			Bitmap bitmap_friend[] = new Bitmap[2];
			Bitmap weaved_bitmap = null;
			Uri mFRIENDSURL = Uri.parse("content://com.teltario.AMAX.SNS/user");
			String[] FRIENDSPROJECTION = { "image", "user_id" };
			String WHERE_CONDITION = "my_relation=1 AND (user_id=? OR user_id=?)";
			String[] where_arg = new String[2];
			where_arg[0] = friends[0];
			where_arg[1] = friends[1];
			Cursor cursor = mActivity.getContentResolver().query(mFRIENDSURL, FRIENDSPROJECTION, WHERE_CONDITION, where_arg, null);
			if (cursor != null) {
				try {
					// Rows can arrive in any order, so each is placed by comparing its user_id
					// with friends[0]; the other id fills the right half.
					while (cursor.moveToNext()) {
						if (friends[0].equals(cursor.getString(1))) {
							bitmap_friend[0] = getBitmapFromCursor(cursor);
						} else {
							bitmap_friend[1] = getBitmapFromCursor(cursor);
						}
					}
				} catch (Exception e) {
					weaved_bitmap = getDefaultImage();
					return weaved_bitmap;
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
				// If either photo is missing, combineBitmap returns null and the default image is
				// used instead.
				weaved_bitmap = combineBitmap(bitmap_friend[0], bitmap_friend[1]);
				if (weaved_bitmap == null) {
					weaved_bitmap = getDefaultImage();
				}
			} else {
				weaved_bitmap = getDefaultImage();
			}
			return weaved_bitmap;
		}

		/**
		 * Returns the friend's cached photo uncropped, or the default image when the query, the
		 * row, the file or the decode fails.
		 */
		private Bitmap generateBitmapForSingle(String[] friends) {
			Bitmap friend_bitmap = null;
			Uri mFRIENDSURL = Uri.parse("content://com.teltario.AMAX.SNS/user");
			String[] FRIENDSPROJECTION = { "image" };
			String WHERE_CONDITION = "user_id=?";
			String[] where_arg = new String[1];
			where_arg[0] = friends[0];
			Cursor cursor = mActivity.getContentResolver().query(mFRIENDSURL, FRIENDSPROJECTION, WHERE_CONDITION, where_arg, null);
			if (cursor != null) {
				try {
					if (cursor.moveToNext()) {
						friend_bitmap = getBitmapFromCursor(cursor);
						if (friend_bitmap != null) {
							return friend_bitmap;
						} else {
							friend_bitmap = getDefaultImage();
						}
					} else {
						friend_bitmap = getDefaultImage();
					}
				} catch (Exception e) {
					friend_bitmap = getDefaultImage();
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
			} else {
				friend_bitmap = getDefaultImage();
			}
			return friend_bitmap;
		}

		private Bitmap getBitmapFromCursor(Cursor cursor) {
			Bitmap friend_bitmap = null;
			// The profile cache sits under the SNS package's external cache, found by swapping the
			// package name in this app's own cache path.
			String ProfilePhotoDir = ((Context) mActivity).getExternalCacheDir().getPath().replaceFirst("com.teltario.ephoto", "com.teltario.AMAX.SNS") + "/ProfileImage/";
			String mFriendImageUrl = (cursor.getString(0)).replaceAll("/", "_");
			mFriendImageUrl = mFriendImageUrl.substring(mFriendImageUrl.indexOf("_", 8));
			String MsnsProfileImage = ProfilePhotoDir + mFriendImageUrl;
			File cacheImage = new File(MsnsProfileImage);
			// Leaves null when the file is absent or cannot be decoded, which callers treat as a
			// missing photo.
			if (cacheImage.exists()) {
				Bitmap raw_bitmap = BitmapFactory.decodeFile(MsnsProfileImage);
				if (raw_bitmap != null) {
					friend_bitmap = raw_bitmap;
				}
			}
			return friend_bitmap;
		}

		/**
		 * Both inputs are cropped around a face, scaled to the smaller width and height of the
		 * two, and drawn side by side. For example, crops of 100x120 and 90x150 give a 180x120
		 * result. Returns null when either input is null.
		 */
		private Bitmap combineBitmap(Bitmap rawbitmap1, Bitmap rawbitmap2) {
			Bitmap newmap = null;
			Bitmap bitmap1, bitmap2;
			if (rawbitmap1 != null && rawbitmap2 != null) {
				bitmap1 = getBitmapWithFace(rawbitmap1);
				bitmap2 = getBitmapWithFace(rawbitmap2);
				int w = Math.min(bitmap1.getWidth(), bitmap2.getWidth());
				int h = Math.min(bitmap1.getHeight(), bitmap2.getHeight());
				newmap = Bitmap.createBitmap(2 * w, h, Bitmap.Config.ARGB_8888);
				bitmap1 = Bitmap.createScaledBitmap(bitmap1, w, h, true);
				bitmap2 = Bitmap.createScaledBitmap(bitmap2, w, h, true);
				Canvas cv = new Canvas(newmap);
				cv.drawBitmap(bitmap1, 0, 0, null);
				cv.drawBitmap(bitmap2, w, 0, null);
				cv.save(Canvas.ALL_SAVE_FLAG);
				cv.restore();
			}

			return newmap;
		}
	}

	@Override
	public MediaItem getMediaItem() {
		return mItem;
	}

	/**
	 * Sets the tile size that getBitmapWithFace uses for its crop rectangle, so it must be called
	 * before pairs are drawn.
	 */
	public void setRatioWH(int RatioW, int RatioH) {
		mRatioW = RatioW;
		mRatioH = RatioH;
	}

	private Bitmap getBitmapWithFace(Bitmap RawBitmap) {
		// Each photo fills half the tile width at full tile height.
		Rect mRect = new Rect(0, 0, mRatioW / 2, mRatioH);
		Matrix matrix = new Matrix();
		Bitmap return_bitmap = null;
		if (mFaceDetect) {
			PointF mface_point = new PointF();
			FaceUtils.detectFace(RawBitmap, mface_point);
			// The detected point is treated as fractions of the bitmap's width and height; a zero
			// on either axis counts as no face and falls back to a plain crop.
			if (mface_point.x != 0 && mface_point.y != 0) {
				return_bitmap = BitmapUtils.cropBitmapWithFace(mRect, RawBitmap, matrix, (int) (mface_point.x * RawBitmap.getWidth()), (int) (mface_point.y * RawBitmap.getHeight()));
			} else {
				return_bitmap = BitmapUtils.cropBitmap(mRect, RawBitmap, matrix);
			}
		} else {
			return_bitmap = BitmapUtils.cropBitmap(mRect, RawBitmap, matrix);
		}
		// A failed crop becomes the default image, which also marks the slot as default.
		if (return_bitmap == null) {
			return_bitmap = getDefaultImage();
		}
		return return_bitmap;
	}

	private Bitmap getHomeDefaultImage() {
		return getDefaultImage();
	}

	@Override
	public int getDefaultIconResID() {
		return R.drawable.asus_ic_home_friends;
	}

	@Override
	public Bitmap getDefaultImage() {
		// Marks the tile as showing a placeholder as a side effect; the bitmap is 1x1 in the
		// default colour.
		isDefault = true;
		int primaryColor = mActivity.getResources().getColor(R.color.default_friends);
		int[] colors = { primaryColor };
		return Bitmap.createBitmap(colors, 1, 1, Bitmap.Config.ARGB_8888);
	}

}
