/*
 * Lists the cloud albums for one media type as a MediaSet. reload queries ALBUMS_URI with a type
 * parameter taken from the path's second segment, keeps albums that have at least one photo, and
 * reuses cached FacebookAlbum objects from the DataManager. The list is rebuilt only when the
 * ChangeNotifier on ALBUMS_URI is dirty or the previous load failed. Static helpers sum photo
 * sizes from PHOTOS_URI to report per-album, used and target cache sizes, and requestSync starts a
 * full sync whose result comes back through a Handler.
 */
package com.teltario.ephoto.cloud.facebook;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.teltario.ephoto.R;
import com.teltario.ephoto.app.EPhotoApp;
import com.teltario.ephoto.cloud.AlbumData;
import com.teltario.ephoto.cloud.EntrySchema;
import com.teltario.ephoto.cloud.WebServiceStub;
import com.teltario.ephoto.common.Utils;
import com.teltario.ephoto.data.ChangeNotifier;
import com.teltario.ephoto.data.DataManager;
import com.teltario.ephoto.data.MediaSet;
import com.teltario.ephoto.data.Path;
import com.teltario.ephoto.util.Future;

import java.util.ArrayList;

public class FacebookAlbumSet extends MediaSet {

	private static final String TAG = "FacebookAlbumSet";
	/**
	 * Replaced as a whole by reload; stays empty until the first successful load.
	 */
	private ArrayList<FacebookAlbum> mAlbums = new ArrayList<FacebookAlbum>();

	private EPhotoApp mApplication;
	private int mType;
	private final String mName;
	private ChangeNotifier mNotifier;

	public FacebookAlbumSet(Path path, EPhotoApp application) {
		super(path, nextVersionNumber());
		mApplication = application;
		mNotifier = new ChangeNotifier(this, FacebookConstantValue.ALBUMS_URI, mApplication);
		mType = getTypeFromPath(path);
        mName = application.getResources().getString(R.string.set_label_facebook_albums);
	}

	/**
	 * The second path segment picks the type; a path with fewer than two segments, or any other
	 * name, throws IllegalArgumentException.
	 */
	private static int getTypeFromPath(Path path) {
		String name[] = path.split();
		if (name.length < 2) {
			throw new IllegalArgumentException(path.toString());
		}
		if ("all".equals(name[1])) {
			return MEDIA_TYPE_ALL;
		} else if ("image".equals(name[1])) {
			return MEDIA_TYPE_IMAGE;
		} else if("video".equals(name[1])) {
			return MEDIA_TYPE_VIDEO;
		} else {
			throw new IllegalArgumentException(path.toString());
		}
	}

	@Override
	public MediaSet getSubMediaSet(int index) {
		return mAlbums.get(index);
	}

	@Override
	public int getSubMediaSetCount() {
		return mAlbums.size();
	}

	@Override
	public String getName() {
		return mName;
	}

	/**
	 * Inverse of getTypeFromPath for the query parameter; any type other than image or video maps
	 * to all.
	 */
	private static String getTypeString(int type) {
		switch (type) {
			case MEDIA_TYPE_IMAGE: return "image";
			case MEDIA_TYPE_VIDEO: return "video";
		}
		return "all";
	}
	private static final EntrySchema SCHEMA = AlbumData.SCHEMA;

	/**
	 * Returns null on a query exception so reload retries next time, but returns an empty list
	 * when the cursor cannot be opened, which reload treats as success.
	 */
	private ArrayList<FacebookAlbum> loadSubMediaSets() {
		Utils.assertNotInRenderThread();
		Uri uri = FacebookConstantValue.ALBUMS_URI.buildUpon()
				.appendQueryParameter("type", getTypeString(mType))
				.build();
		ArrayList<AlbumData> loadBuffer = new ArrayList<AlbumData>();

		ContentResolver resolver = mApplication.getContentResolver();
		Cursor cursor = null;
		try {
			cursor = resolver.query(uri, SCHEMA.getProjection(), null, null, "date_edited DESC");
			if (cursor == null) {
				Log.w(TAG, "cannot open facebook database");
				return new ArrayList<FacebookAlbum>();
			}
			while (cursor.moveToNext()) {
				AlbumData data = SCHEMA.cursorToObject(cursor, new AlbumData());
				// Albums with no photos are dropped; each kept album costs one extra sum query for
				// its cache size.
				if (data.numPhotos > 0) {
					data.cacheSize = getAlbumCacheSize(resolver, data.id);
					loadBuffer.add(data);
				}
			}
		} catch(Exception e){
			Log.e(TAG, "loadSubMediaSets exception: " + e.toString());	
			return null;
		} finally {
			if (cursor != null) cursor.close();
		}
		ArrayList<FacebookAlbum> albums = new ArrayList<FacebookAlbum>();
		DataManager dataManager = mApplication.getDataManager();
		int n = loadBuffer.size();
		for (int i = 0; i < n; i++) {
			AlbumData data = loadBuffer.get(i);
			// One child path per album id, so the DataManager lookup returns the same album object
			// across reloads.
			Path itemPath = mPath.getChild(data.id);
			FacebookAlbum album = (FacebookAlbum) dataManager.peekMediaObject(itemPath);
			if (album == null) {
				album = new FacebookAlbum(itemPath, mApplication, data, mType);
			} else {
				album.updateContent(data);
			}
			albums.add(album);
		}

		int size = albums.size();
		// Reloads each album so its version and count reflect pending photo changes before the
		// list is published.
		for (int i = 0; i < size; i++) {
			albums.get(i).reload();
		}
		return albums;
	}

	/**
	 * Returns null when no row matches; cacheSize is filled separately because it is summed from
	 * photo rows.
	 */
	public static AlbumData getAlbumData(ContentResolver resolver, long id) {
		Cursor cursor = resolver.query(FacebookConstantValue.ALBUMS_URI, SCHEMA.getProjection(),
			"_id=?", new String[] { String.valueOf(id) }, null);
		try {
			if (!cursor.moveToNext()) return null;
			AlbumData data = new AlbumData();
			SCHEMA.cursorToObject(cursor, data);
			data.cacheSize = getAlbumCacheSize(resolver, data.id);
			return data;
		} finally {
			cursor.close();
		}
	}

	private static final String PHOTO_CACHED_FULL_WHERE_CLAUSE = "cache_status=3";
	private static final String[] SUM_SIZE_PROJECTION = { "sum(size)" };

	/**
	 * Sums size over photos whose cache_status is 3, across all albums.
	 */
	public static long getTotalUsedCacheSize(ContentResolver resolver) {
		Uri uri = FacebookConstantValue.PHOTOS_URI;
		Cursor cursor = resolver.query(uri, SUM_SIZE_PROJECTION,
			PHOTO_CACHED_FULL_WHERE_CLAUSE, null, null);
		try {	
			Utils.assertTrue(cursor.moveToNext());
			return cursor.getLong(0);
		} finally {
			cursor.close();
		}
	}

	private static final String ALBUM_CACHING_FULL_WHERE_CLAUSE = "cache_flag=2";

	/**
	 * Adds up the photo-size sums of each album whose cache_flag is 2, at one query per album.
	 */
	public static long getTotalTargetCacheSize(ContentResolver resolver) {
		Cursor cursor = resolver.query(FacebookConstantValue.ALBUMS_URI, new String[] {
			"_id" }, ALBUM_CACHING_FULL_WHERE_CLAUSE, null, null);
		long total = 0;
		try {
			while (cursor.moveToNext()) {
				long albumId = cursor.getLong(0);
				total += getAlbumCacheSize(resolver, albumId);
			}
		} finally {
			cursor.close();
		}
		return total;
	}

	private static final String ALBUM_ID_WHERE_CLAUSE = "album_id=?";

	/**
	 * Sums size over this album's photo rows; the caller stores the result as the album's
	 * cacheSize.
	 */
	private static long getAlbumCacheSize(ContentResolver resolver, long albumId) {
		Uri uri = FacebookConstantValue.PHOTOS_URI;
		Cursor cursor = resolver.query(uri, SUM_SIZE_PROJECTION,
			ALBUM_ID_WHERE_CLAUSE, new String[] {
				String.valueOf(albumId) }, null);
		try {
			Utils.assertTrue(cursor.moveToNext());
			return cursor.getLong(0);
		} finally {
			cursor.close();
		}
	}

	private boolean mLoadFailed;

	@Override
	public long reload() {
		// Rebuilds the list only when ALBUMS_URI has changed or the last load failed, so the album
		// order and membership stay fixed between changes.
		if(mNotifier.isDirty() || mLoadFailed) {
			ArrayList<FacebookAlbum> albums = loadSubMediaSets();
			if (albums == null) {
				mLoadFailed = true;
			} else {
				mLoadFailed = false;
				mAlbums = albums;
				mDataVersion = nextVersionNumber();
			}
		}
		return mDataVersion;
	}

	// code related to sync
	private final Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
			// msg.what carries the sync state, stored in the shared result before the listener is
			// called.
			mSyncResult = msg.what;
			mSyncListener.onSyncDone(FacebookAlbumSet.this, mSyncResult);
        }
    };

	/**
	 * Never blocks; completion is delivered through the listener.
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
	 * Static, so the shared FUTURE_STUB returns the last result of any set. The listener is each
	 * set's own.
	 */
	private static int mSyncResult;
	private MediaSet.SyncListener mSyncListener;

	@Override
	public Future<Integer> requestSync(MediaSet.SyncListener listener) {
        Log.i(TAG, "requestSync");
		// The listener is saved before the sync starts so the handler can reach it when the result
		// arrives.
		mSyncListener = listener;
		WebServiceStub.startSyncAll(1, mApplication.getAndroidContext(), mHandler);
		return FUTURE_STUB;
	}
}
