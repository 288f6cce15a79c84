/*
 * Lists the photos of one friend's album from a social-network content provider, with the friend
 * id, album id and display name read from the path suffix. getMediaItem pages rows newest first
 * and turns each into a FriendsPhotoEntry through setPhotoEntry, which also looks up the poster's
 * name in the user table. It then reuses or creates FriendsImage objects through the DataManager.
 * The item count is cached until reload finds the ChangeNotifier dirty, which bumps the data
 * version and clears the cache. requestSync registers a one-shot receiver and asks a remote
 * service to fetch the album once the network service connects; the receiver then notifies the
 * listener and unregisters itself.
 */
package com.teltario.ephoto.friends.album;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.teltario.ephoto.app.EPhotoApp;
import com.teltario.ephoto.app.EPhotoAppImpl;
import com.teltario.ephoto.cloud.CloudUtils;
import com.teltario.ephoto.cloud.EntrySchema;
import com.teltario.ephoto.cloud.LogFunction;
import com.teltario.ephoto.cloud.WebServiceStub;
import com.teltario.ephoto.common.Utils;
import com.teltario.ephoto.data.ChangeNotifier;
import com.teltario.ephoto.data.DataManager;
import com.teltario.ephoto.data.MediaItem;
import com.teltario.ephoto.data.MediaSet;
import com.teltario.ephoto.data.Path;
import com.teltario.ephoto.util.Future;
import com.teltario.gallerynet.app.INetWorkService;

import java.util.ArrayList;

public class PinnedFriendAlbum extends MediaSet {
	private static final String ORDER_LIMIT = "created_time DESC, _id DESC LIMIT 100";
	/**
	 * Newest first, with _id breaking ties between rows that share a created_time, so the row
	 * order is deterministic from one page query to the next.
	 */
	private static final String ORDER_BY_TIME = "created_time DESC, _id DESC";
	private static final String QUERY_PHOTO_URI = "content://com.teltario.AMAX.SNS/photo";
	/**
	 * Sentinel meaning the count must be queried again on the next getMediaItemCount call.
	 */
	private static final int INVALID_COUNT = -1;
	/**
	 * Bound as friend id first, then album id, in every query that uses it.
	 */
	private static final String SELECTION = "photo_from=? AND aid=?";
	private static final EntrySchema SCHEMA = FriendsPhotoEntry.SCHEMA;
	private static final int sIdIndex = SCHEMA.getColumnIndex("_id");
	private static final String[] COUNT_PROJECTION = { "count(*)" };
	// Column order is relied on by setPhotoEntry()
	private static final String[] QUERY_PROJECTION = { "name", "thumbnail",
			"photo_url", "height", "width", "object_id", "created_time",
			"photo_from", "photo_id" };
	private static final String TAG = "FriendsAlbum";

	private EPhotoApp mApplication;
	private final ContentResolver mResolver;

	private int mType;
	private static final String WHERE_CLAUSE = "album_id = ?";
	private static final String TYPE_WHERE_CLAUSE = "album_id = ? AND content_type LIKE ?";
	private static final String SQL_QUERY_LIMIT = " LIMIT 100";

	/**
	 * Reset to INVALID_COUNT by reload whenever the provider has reported a change.
	 */
	private int mCachedCount = INVALID_COUNT;
	private ChangeNotifier mNotifier;
	private long mFriendId = -1;
	private String mAlbumId;
	private String mFriendName;
	private boolean mReceiverRegistered = false;

	public PinnedFriendAlbum(Path path, EPhotoApp application) {
		super(path, nextVersionNumber());
		mApplication = application;
		mResolver = mApplication.getContentResolver();
		// The suffix must hold at least three %-separated parts with a numeric first part, e.g.
		// "42%abc%Ann" gives friend 42, album "abc" and name "Ann"; otherwise parseLong or the
		// array index throws here.
		String[] names = path.getSuffix().split("%");
		mFriendId = Long.parseLong(names[0]);
		mAlbumId = names[1];
		mFriendName = names[2];
		// Watches the photo URI so provider changes mark this set dirty, which reload then acts
		// on.
		mNotifier = new ChangeNotifier(this, Uri.parse(QUERY_PHOTO_URI),
				application);
	}

	@Override
	public ArrayList<MediaItem> getMediaItem(int start, int count) {
		// Provider queries block, so this must not run on the render thread.
		Utils.assertNotInRenderThread();
		ArrayList<MediaItem> items = new ArrayList<MediaItem>();
		Cursor cursor = null;
		// Offset-and-count limit appended to the sort order, e.g. start 20 and count 10 give
		// "created_time DESC, _id DESC LIMIT 20, 10", which is rows 21 to 30.
		String orderLimit = ORDER_BY_TIME + " LIMIT " + start + ", " + count;
		try {
			cursor = mResolver.query(Uri.parse(QUERY_PHOTO_URI),
					QUERY_PROJECTION, SELECTION,
					new String[] { String.valueOf(mFriendId), mAlbumId },
					orderLimit);
			DataManager dataManager = mApplication.getDataManager();
			// A null cursor makes moveToNext throw; the catch below then yields whatever items
			// were gathered, here none.
			while (cursor.moveToNext()) {
				FriendsPhotoEntry entry = setPhotoEntry(cursor, mResolver);
				// The child path is keyed by object_id, so the same photo maps to the same path on
				// every page and its object can be reused.
				Path childPath = FriendsImage.ITEM_PATH.getChild(String
						.valueOf(entry.id));
				MediaItem item = PinnedFriendAlbum.loadOrUpdateItem(childPath,
						entry, dataManager, mApplication);
				items.add(item);
			}
		} catch (Exception e) {
			// Any failure mid-loop is only logged, and the items built before it are still
			// returned.
			Log.e(TAG, "getMediaItem exception: " + e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return items;
	}

	@SuppressWarnings("unused")
	private static String parseTitle(String url) {
		String title = null;
		if (url != null) {
			String[] temp = url.split("/");
			title = temp[temp.length - 1];
		}
		return title;
	}

	// Column indices follow QUERY_PROJECTION
	private static FriendsPhotoEntry setPhotoEntry(Cursor cursor,
			ContentResolver resolver) {
		FriendsPhotoEntry entry = new FriendsPhotoEntry();
		entry.title = cursor.getString(8)
				+ ".jpg";
		entry.summary = cursor.getString(0);
		entry.thumbnailUrl = cursor
				.getString(1);
		entry.screennailUrl = cursor
				.getString(2);
		entry.contentUrl = cursor
				.getString(2);
		entry.height = cursor.getInt(3);
		entry.width = cursor.getInt(4);
		entry.contentType = "image/jpeg";
		entry.id = cursor.getLong(5);
		entry.datePublished = cursor
				.getLong(6);
		entry.dateUpdated = cursor.getLong(6);
		entry.dateEdited = cursor.getLong(6);
		entry.dateTaken = cursor.getLong(6);
		entry.syncAccount = PinnedFriendAlbum.getSyncAccount(cursor
				.getLong(7),
				resolver);
		return entry;
	}

	/**
	 * Returns the name from the first user row whose user_id matches, or null when there is no
	 * such row or the query fails.
	 */
	private static String getSyncAccount(long id, ContentResolver resolver) {
		Cursor cursor = null;
		String name = null;
		String[] projection = { "name" };
		try {
			cursor = resolver.query(Uri.parse("content://com.teltario.AMAX.SNS/user"),
					projection, "user_id=?", new String[] { String.valueOf(id) }, null);
			if (cursor != null && cursor.moveToNext()) {
				name = cursor.getString(0);
			}
		} catch (Exception e) {
			Log.e(TAG, "getSyncAccount exception: " + e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			return name;
		}
	}

	@Override
	public ArrayList<MediaItem> getMediaItem(int start, int count, int type) {
		return getMediaItem(start, count);
	}

	/**
	 * An object already registered under the path is updated in place, so holders of it see the
	 * new data; otherwise a new FriendsImage is built. The cast assumes the path only ever holds a
	 * FriendsImage.
	 */
	private static MediaItem loadOrUpdateItem(Path path,
			FriendsPhotoEntry entry, DataManager dataManager,
			EPhotoApp application) {
		FriendsImage item = (FriendsImage) dataManager.peekMediaObject(path);
		if (item == null) {
			item = new FriendsImage(path, application, entry);
		} else {
			item.updateContent(entry);
		}
		return item;
	}

	/**
	 * Looks a photo up by object_id and builds an entry from the first matching row; returns null
	 * for no row or a null cursor, while exceptions from the query itself propagate.
	 */
	public static FriendsPhotoEntry getPhotoEntry(ContentResolver resolver,
			long id) {
		FriendsPhotoEntry entry = null;
		Cursor cursor = resolver.query(Uri.parse(QUERY_PHOTO_URI),
				QUERY_PROJECTION, "object_id=?",
				new String[] { String.valueOf(id) }, null);
		if (cursor != null) {
			try {
				if (cursor.moveToNext()) {
					entry = setPhotoEntry(cursor, resolver);
				}
			} finally {
				Utils.closeSilently(cursor);
			}
		}
		return entry;
	}

	@Override
	public int getMediaItemCount() {
		// Counts by fetching all matching rows; a null cursor leaves the cache at -1, so -1 is
		// returned and the query is retried on the next call.
		if (mCachedCount == INVALID_COUNT) {
			Cursor cursor = mResolver.query(
					Uri.parse(QUERY_PHOTO_URI),
					QUERY_PROJECTION,
					SELECTION,
					new String[] { String.valueOf(mFriendId), mAlbumId }, null);
			if (cursor != null) {
				try {
					mCachedCount = cursor.getCount();
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
			}
		}
		return mCachedCount;
	}

	@Override
	public String getName() {
		return mFriendName;
	}

	@Override
	public int getSupportedOperations() {
		return 1284;
	}

	@Override
	public long reload() {
		// Only a provider change yields a new version, which tells callers to reload and forces a
		// fresh count.
		if (mNotifier.isDirty()) {
			mDataVersion = nextVersionNumber();
			mCachedCount = INVALID_COUNT;
		}
		return mDataVersion;
	}

	private MediaSet.SyncListener mSyncListener;
	private static int mSyncResult;
	/**
	 * Reports done at once and returns the static mSyncResult; real completion reaches the caller
	 * only through the listener.
	 */
	private static final Future<Integer> FUTURE_STUB = new Future<Integer>() {
		@Override
		public void cancel() {
		}

		@Override
		public boolean isCancelled() {
			return false;
		}

		@Override
		public boolean isDone() {
			return true;
		}

		@Override
		public Integer get() {
			return mSyncResult;
		}

		@Override
		public void waitDone() {
		}
	};

	/**
	 * One-shot: it reports result 0 to the current listener, then unregisters. The flag prevents a
	 * second unregister, which would throw IllegalArgumentException when called directly after the
	 * broadcast.
	 */
	BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			mSyncListener.onSyncDone(PinnedFriendAlbum.this, 0);
			if (mReceiverRegistered) {
				mApplication.getAndroidContext().unregisterReceiver(mReceiver);
				mReceiverRegistered = false;
			}
		}
	};

	@Override
	public Future<Integer> requestSync(SyncListener listener) {
		// The flag keeps repeated requests from registering the receiver twice. The listener is
		// replaced on each call, so only the latest one is notified.
		if (!mReceiverRegistered) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.teltario.AMAX.SNS.action.GET_ALBUM_FINISHED");
			mApplication.getAndroidContext().registerReceiver(mReceiver, filter);
			mReceiverRegistered = true;
		}
		mSyncListener = listener;
		updateAlbum(mAlbumId);
		return FUTURE_STUB;
	}

	/**
	 * Work is deferred until the network service connects. If the account is syncable, the fetch
	 * service is started with the album id; otherwise completion is signalled at once.
	 */
	private void updateAlbum(String albumId) {
		((EPhotoAppImpl) mApplication)
				.setConnectCallback(new WebServiceStub.ConnectServiceCallback() {
					@Override
					public void onConnected(INetWorkService svr) {
						if (LogFunction.isSyncable(CloudUtils.STR_FACEBOOK,
								mApplication.getAndroidContext())) {
							Intent intent = new Intent(
									"com.teltario.AMAX.SNS.action.GET_ALBUM");
							intent.setClassName("com.teltario.AMAX.SNS",
									"com.teltario.AMAX.SNS.service.BuddyBuzzService");
							intent.putExtra("com.teltario.AMAX.SNS.data.ALBUM_ID",
									albumId);
							intent.putExtra("com.teltario.AMAX.SNS.data.SERVICE", 0);
							mApplication.getAndroidContext().startService(
									intent);
						} else {
							// Nothing is fetched, so this finishes as the finish broadcast would.
							mReceiver.onReceive(mApplication.getAndroidContext(), null);
						}
					}
				});
	}

	/**
	 * Builds a selection from an id and media type: id 7 with MEDIA_TYPE_IMAGE gives the typed
	 * clause with args {"7", "image/%"}, video gives "video/%", and any other type filters by
	 * album only.
	 */
	private static class WhereEntry {
		public String selection;
		public String[] args;

		public WhereEntry(long id, int type) {
			String bucketId = String.valueOf(id);
			switch (type) {
			case MEDIA_TYPE_IMAGE:
				this.selection = TYPE_WHERE_CLAUSE;
				this.args = new String[] { bucketId, "image/%" };
				break;
			case MEDIA_TYPE_VIDEO:
				this.selection = TYPE_WHERE_CLAUSE;
				this.args = new String[] { bucketId, "video/%" };
				break;
			default:
				this.selection = WHERE_CLAUSE;
				this.args = new String[] { bucketId };
				break;
			}
		}
	}
}
