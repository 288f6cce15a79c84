/*
 * Presents one cloud album as a MediaSet backed by a content provider. Item queries page through
 * PHOTOS_URI rows filtered by album id, and optionally by content type, and turn each row into a
 * FacebookImage, reusing the DataManager's cached object at that path when one exists. The item
 * count is cached until reload finds the ChangeNotifier on PHOTOS_URI dirty, which also bumps the
 * data version. Cache flags and sync requests go through WebServiceStub; a sync starts only once
 * the application's connect callback fires, and its result reaches the caller's listener through
 * mListener.
 */
package com.teltario.ephoto.cloud.facebook;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.teltario.ephoto.app.EPhotoApp;
import com.teltario.ephoto.app.EPhotoAppImpl;
import com.teltario.ephoto.cloud.AlbumData;
import com.teltario.ephoto.cloud.EntrySchema;
import com.teltario.ephoto.cloud.PhotoEntry;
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

public class FacebookAlbum extends MediaSet {
	private static final String TAG = "FacebookAlbum";

	private static final EntrySchema SCHEMA = PhotoEntry.SCHEMA;
	/**
	 * Marks mCachedCount as unknown so the next getMediaItemCount queries the provider; a count(*)
	 * result is never negative, so it cannot collide with a real count.
	 */
	private static final int INVALID_COUNT = -1;

	private static final String WHERE_CLAUSE = "album_id = ?";
	private static final String TYPE_WHERE_CLAUSE = "album_id = ? AND content_type LIKE ?";

	private final ContentResolver mResolver;
	private EPhotoApp mApplication;

	private AlbumData mData;
	private int mCachedCount = INVALID_COUNT;
	private int mType;
	private ChangeNotifier mNotifier;

	/**
	 * The notifier is registered on PHOTOS_URI rather than the albums URI; reload consults it to
	 * decide whether to bump the version.
	 */
	public FacebookAlbum(Path path, EPhotoApp application, AlbumData entry, int type) {
		super(path, nextVersionNumber());
		mApplication = application;
		mResolver = application.getContentResolver();
		mData = entry;
		mType = type;
		mNotifier = new ChangeNotifier(this, FacebookConstantValue.PHOTOS_URI, application);
	}

	/**
	 * Returns null when no album row has this id; otherwise builds a new instance without
	 * consulting the DataManager cache.
	 */
	public static FacebookAlbum find(Path path, EPhotoApp application, long id, int type) {
		AlbumData entry = FacebookAlbumSet.getAlbumData(application.getContentResolver(), id);
		return entry == null ? null : new FacebookAlbum(path, application, entry, type);
	}

	@Override
	public ArrayList<MediaItem> getMediaItem(int start, int count) {
		Utils.assertNotInRenderThread();
		// The limit parameter carries "start,count", so start 20 and count 10 give limit=20,10;
		// how it is applied is up to the provider.
		Uri uri = FacebookConstantValue.PHOTOS_URI.buildUpon()
				.appendQueryParameter("limit", start + "," + count)
				.build();
		WhereEntry where = new WhereEntry(mData.id, mType);
		ArrayList<MediaItem> list = new ArrayList<MediaItem>();
		Cursor cursor = null;
		try {
			// Rows come back in display_index order; a null cursor fails on moveToNext and lands
			// in the catch below, which yields an empty list.
			cursor = mResolver.query(uri, SCHEMA.getProjection(), where.selection, where.args, "display_index");
			DataManager dataManager = mApplication.getDataManager();
			while (cursor.moveToNext()) {
				PhotoEntry entry = SCHEMA.cursorToObject(cursor, new PhotoEntry());
				Path itemPath = FacebookImage.ITEM_PATH.getChild(entry.id);
				MediaItem item = loadOrUpdateItem(itemPath, entry, dataManager, mApplication);
				list.add(item);
			}
		} catch(Exception e){
            Log.e(TAG, "getMediaItem exception: " + e.toString());
		} finally {
			if (cursor != null) cursor.close();
		}
		return list;
	}

	@Override
	public ArrayList<MediaItem> getMediaItem(int start, int count, int sort) {
		Uri uri;
		// Defaults to display_index, so sort values other than the three checked behave like
		// SORT_BY_NAME.
		String order = "display_index";
		if(sort == MediaSet.SORT_BY_NAME) {
			order = "display_index";
		} else if(sort == MediaSet.SORT_BY_TIME_DESC) {
			order = "date_published DESC";
		} else if(sort == MediaSet.SORT_BY_TIME_ASC) {
			order = "date_published ASC";
		}
		Utils.assertNotInRenderThread();
		uri = FacebookConstantValue.PHOTOS_URI.buildUpon()
				.appendQueryParameter("limit", start + "," + count)
				.build();
		WhereEntry where = new WhereEntry(mData.id, mType);
		ArrayList<MediaItem> list = new ArrayList<MediaItem>();
		Cursor cursor = null;
		try {
			cursor = mResolver.query(uri, SCHEMA.getProjection(), where.selection, where.args, order);
			DataManager dataManager = mApplication.getDataManager();
			while (cursor.moveToNext()) {
				PhotoEntry entry = SCHEMA.cursorToObject(cursor, new PhotoEntry());
				Path itemPath = FacebookImage.ITEM_PATH.getChild(entry.id);
				MediaItem item = loadOrUpdateItem(itemPath, entry, dataManager, mApplication);
				list.add(item);
			}
		} catch(Exception e){
			Log.e(TAG, "getMediaItem exception: " + e.toString());
		} finally {
			if (cursor != null) cursor.close();
		}
		return list;
	}

	/**
	 * Reuses the cached FacebookImage at this path and updates it in place, so holders of that
	 * object see the new row; the cast assumes any object at the path is a FacebookImage.
	 */
	private static MediaItem loadOrUpdateItem(Path path, PhotoEntry entry,
		DataManager dataManager, EPhotoApp app) {
		FacebookImage item = (FacebookImage) dataManager.peekMediaObject(path);
		if (item == null) {
			item = new FacebookImage(path, app, entry);
		} else {
			item.updateContent(entry);
		}
		return item;
	}
	/**
	 * Position of _id within SCHEMA's projection; valid because every query here requests that
	 * projection.
	 */
	private static final int sIdIndex = SCHEMA.getColumnIndex("_id");

	/**
	 * Expects ids sorted ascending: it fetches all rows between the first and last id in one query
	 * ordered by _id, then walks cursor and list together, filling result[i] for each id found and
	 * leaving missing ones null. Example: ids [3,5,9] with rows 3,4,5,9 fills slots 0,1,2 and
	 * skips row 4; ids [3,6] with rows 3,5,7 fills slot 0, skips row 5, then row 7 passes 6 and
	 * returns with slot 1 null.
	 */
	public static MediaItem[] getMediaItemById(
			EPhotoApp application, ArrayList<Long> ids) {
		MediaItem result[] = new MediaItem[ids.size()];
		// Empty input returns an empty array without querying.
		if (ids.isEmpty()) return result;
		long minId = ids.get(0);
		long maxId = ids.get(ids.size() - 1);

		ContentResolver resolver = application.getContentResolver();
		DataManager dataManager = application.getDataManager();
		Uri uri = FacebookConstantValue.PHOTOS_URI;
		Cursor cursor = resolver.query(uri, SCHEMA.getProjection(), "_id BETWEEN ? AND ?", new String[] {
			String.valueOf(minId), String.valueOf(maxId)
		}, "_id");

		if (cursor == null) {
			Log.w(TAG, "query fail" + uri);
			return result;
		}

		try {
			int i = 0;
			int n = ids.size();
			while (i < n && cursor.moveToNext()) {
				long id = cursor.getLong(sIdIndex);
				// Ids are sorted; skip rows until they reach the next wanted id.
				if(ids.get(i) > id) {
					continue;
				}
				// Steps past requested ids that have no row; once every id is passed, the
				// remaining rows cannot match, so it returns early.
				while(ids.get(i) < id) {
					i++;
					if(i >= n) return result;
				}
				// This row was not requested.
				if(ids.get(i) > id) {
					continue;
				}
				PhotoEntry entry = SCHEMA.cursorToObject(cursor, new PhotoEntry());
				Path itemPath = FacebookImage.ITEM_PATH.getChild(id);
				MediaItem item = loadOrUpdateItem(itemPath, entry, dataManager, application);
				result[i++] = item;
			}
		} finally {
			cursor.close();
		}
		return result;
	}

	/**
	 * Returns null when the query fails or no row has this id.
	 */
	public static PhotoEntry getPhotoEntry(ContentResolver resolver, long id){
		PhotoEntry entry = null;
		Uri uri = FacebookConstantValue.PHOTOS_URI;
		Cursor cursor = resolver.query(uri, SCHEMA.getProjection(), "_id=?", new String[]{String.valueOf(id)}, null);
		if(cursor != null){
			try{
				if(cursor.moveToNext()){
					entry = SCHEMA.cursorToObject(cursor, new PhotoEntry());
				}
			}finally{
				Utils.closeSilently(cursor);
			}
		}
		return entry;
	}

	/**
	 * Bumps the data version only when the new data differs by equals, so identical rows cause no
	 * reload downstream.
	 */
	protected void updateContent(AlbumData album) {
		if (!mData.equals(Utils.checkNotNull(album))) {
			mData = album;
			mDataVersion = nextVersionNumber();
		}
	}

	private static final String[] COUNT_PROJECTION = { "count(*)" };

	/**
	 * Builds one selection and its arguments for both item queries and counting, so both use the
	 * same filter: type 2 adds content_type LIKE 'image/%', type 4 adds 'video/%', and any other
	 * value filters by album id alone.
	 */
	private static class WhereEntry {
		public String selection;
		public String args[];

		public WhereEntry(long albumId, int type) {
			String albumIdString = String.valueOf(albumId);
			switch (type) {
				case 2:
					selection = TYPE_WHERE_CLAUSE;
					args = new String[] {albumIdString, "image/%"};
					break;
				case 4:
					selection = TYPE_WHERE_CLAUSE;
					args = new String[] {albumIdString, "video/%"};
					break;
				default:
					selection = WHERE_CLAUSE;
					args = new String[] {albumIdString};
					break;
			}
		}
	}

	@Override
	public int getMediaItemCount() {
		// Counts once via count(*) and caches the value until reload resets it; a failed query
		// returns 0 without caching, so the next call queries again.
		if (mCachedCount == INVALID_COUNT) {
			WhereEntry where = new WhereEntry(mData.id, mType);
			Cursor cursor = mResolver.query(FacebookConstantValue.PHOTOS_URI, COUNT_PROJECTION, where.selection, where.args, null);
			if (cursor == null) {
				Log.w(TAG, "query fail" + FacebookConstantValue.PHOTOS_URI);
				return 0;
			}
			try {
				Utils.assertTrue(cursor.moveToNext());
				mCachedCount = cursor.getInt(0);
			} finally {
				cursor.close();
			}
		}
		return mCachedCount;
	}

	@Override
	public String getName() {
		return mData.title;
	}

	@Override
	public int getSupportedOperations() {
		return 1284;
	}

	@Override
	public int getCacheFlag() {
		// Any stored flag other than 1 or 2 is reported as 0.
		return mData.cacheFlag == 2 ? 2
				: mData.cacheFlag == 1 ? 1 : 0;
	}

	@Override
	public void cache(int flag) {
		// Only 0, 1 and 2 are forwarded; any other flag returns without calling the service.
		switch (flag) {
			case 0:
				flag = 0;
				break;
			case 1:
				flag = 1;
				break;
			case 2:
				flag = 2;
				break;
			default:
				return;
		}
		WebServiceStub.setAlbumCachingFlag(1, mApplication.getAndroidContext(), mData.id, flag);
	}

	@Override
	public int getCacheStatus() {
		int status;
		// Stored statuses outside 1 to 3 are reported as 0.
		switch (mData.cacheStatus) {
			case 1:
				status = 1;
				break;
			case 2:
				status = 2;
				break;
			case 3:
				status = 3;
				break;
			default:
				status = 0;
				break;
		}
		return status;	
	}

	@Override
	public long getCacheSize() {
		return mData.cacheSize;
	}

	@Override
	public long reload() {
		// A dirty notifier yields a new version and clears the cached count, so callers query
		// again; otherwise the same version is returned.
		if (mNotifier.isDirty()) {
			mDataVersion = nextVersionNumber();
			mCachedCount = INVALID_COUNT;
		}
		return mDataVersion;
	}
	
	/**
	 * thumbnailUrl is parsed as a photo row id. Returns null when it is absent, otherwise a
	 * one-element array whose entry is null if no row matches; a non-numeric value throws
	 * NumberFormatException.
	 */
	public MediaItem[] getCoverItems() {
		MediaItem mediaItem[] = null;
		if(mData.thumbnailUrl != null){
			ArrayList<Long> ids = new ArrayList<Long>();
			ids.add(Long.parseLong(mData.thumbnailUrl));
			mediaItem = getMediaItemById(mApplication, ids);
		}
		return mediaItem;
	}

	// code related to sync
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

	private static int mSyncResult;
	/**
	 * Static, so onSyncDone goes to the listener from the most recent requestSync on any album.
	 */
	private static MediaSet.SyncListener mSyncListener;
	/**
	 * Stores the state and forwards it to the saved listener, tagged with this album.
	 */
	private WebServiceStub.SyncAlbumListener mListener = new WebServiceStub.SyncAlbumListener() {
		@Override
		public void onSyncDone(int state) {
			mSyncResult = state;
			mSyncListener.onSyncDone(FacebookAlbum.this, mSyncResult);
		}
	};

	@Override
	public Future<Integer> requestSync(MediaSet.SyncListener listener) {
        Log.i(TAG, "requestSync");
		mSyncListener = listener;
		EPhotoAppImpl app = (EPhotoAppImpl) mApplication.getAndroidContext();
		// The sync starts only when the connect callback fires; the cast requires the Android
		// context to be an EPhotoAppImpl.
		app.setConnectCallback(new WebServiceStub.ConnectServiceCallback(){
            @Override
			public void onConnected(INetWorkService service){
				WebServiceStub.startSyncAlbum(1, mApplication.getAndroidContext(), mListener, mData.id);
				}
			});
		return FUTURE_STUB;
	}
}
