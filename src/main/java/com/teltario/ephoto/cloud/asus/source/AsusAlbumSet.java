/*
 * Lists the cloud albums of one media type (all, image or video, taken from the path) as sub-sets
 * and offers cache-size totals read from the albums and photos providers. reload rebuilds the
 * album list only when the ChangeNotifier on the albums URI is dirty; it reuses AsusAlbum objects
 * the DataManager still holds and refreshes each one. A full sync is started through the web
 * service, and its result arrives on a Handler that passes it to this set's listener.
 */
package com.teltario.ephoto.cloud.asus.source;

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
import com.teltario.ephoto.cloud.asus.AsusConstantValue;
import com.teltario.ephoto.common.Utils;
import com.teltario.ephoto.data.ChangeNotifier;
import com.teltario.ephoto.data.DataManager;
import com.teltario.ephoto.data.MediaSet;
import com.teltario.ephoto.data.Path;
import com.teltario.ephoto.util.Future;

import java.util.ArrayList;

public class AsusAlbumSet extends MediaSet {
	private static final String TAG = "AsusAlbumSet";
	private MediaSet.SyncListener mSyncListener;
	/**
	 * Static, so FUTURE_STUB.get() in every set reads whichever set's sync finished last.
	 */
	private static int mSyncResult;

	/**
	 * Holds the list loadSubMediaSets last returned; empty until the first reload finds the
	 * notifier dirty.
	 */
	private ArrayList<AsusAlbum> mAlbums = new ArrayList<AsusAlbum>();
	private final String mName;
	private final static EntrySchema SCHEMA = AlbumData.SCHEMA;
	private static final String ALBUM_ID_WHERE_CLAUSE = "album_id=?";
	private static final String PHOTO_CACHED_FULL_WHERE_CLAUSE = "cache_status=3";
	private static final String ALBUM_CACHING_FULL_WHERE_CLAUSE = "cache_flag=2";
	private static final String[] SUM_SIZE_PROJECTION = { "sum(size)" };
	private ChangeNotifier mNotifier;
	private EPhotoApp mApplication;
	private int mType;

	public AsusAlbumSet(Path path, EPhotoApp context) {
		super(path, nextVersionNumber());
		mApplication = context;
		mNotifier = new ChangeNotifier(this, AsusConstantValue.ALBUMS_URI, context);
		mType = getTypeFromPath(path);
		mName = context.getResources().getString(R.string.set_label_asus_albums);
	}
	
	/**
	 * The second path segment chooses the type; fewer than two segments, or any word other than
	 * all, image or video, throws IllegalArgumentException.
	 */
	private static int getTypeFromPath(Path path) {
		int type;
		String[] segment = path.split();

		if (segment.length < 2)
			throw new IllegalArgumentException(path.toString());

		if ("all".equals(segment[1])) {
			type = MEDIA_TYPE_ALL;
		} else if ("image".equals(segment[1])) {
			type = MEDIA_TYPE_IMAGE;
		} else if ("video".equals(segment[1])) {
			type = MEDIA_TYPE_VIDEO;
		} else {
			throw new IllegalArgumentException(path.toString());
		}
		return type;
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

	private static String getTypeString(int type) {
		switch (type) {
		case MEDIA_TYPE_IMAGE:
			return "image";
		case MEDIA_TYPE_VIDEO:
			return "video";
		default:
			return "all";
		}
	}

	/**
	 * Rows come newest-edited first, and each album's cacheSize is filled by a further sum query
	 * over its photos. A null cursor gives an empty list, while an exception keeps the current
	 * list.
	 */
	private ArrayList<AsusAlbum> loadSubMediaSets() {
		Utils.assertNotInRenderThread();
		Uri uri = AsusConstantValue.ALBUMS_URI.buildUpon()
				.appendQueryParameter("type", getTypeString(mType)).build();
		
		ArrayList<AlbumData> loadBuffer = new ArrayList<AlbumData>();
		
		ContentResolver resolver = mApplication.getContentResolver();
		Cursor cursor = null;
		try {
			cursor = resolver.query(uri, SCHEMA.getProjection(), null, null,
					"date_edited DESC");
			if (cursor == null) {
				Log.w(TAG, "cannot open asus database");
				return new ArrayList<AsusAlbum>();
			}
			while (cursor.moveToNext()) {
				AlbumData entry = SCHEMA.cursorToObject(cursor, new AlbumData());
				entry.cacheSize = getAlbumCacheSize(resolver, entry.id);
				loadBuffer.add(entry);
			}
		} catch (Exception e) {
			Log.e(TAG, "loadSubMediaSets exception: " + e.toString());
			return mAlbums;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		ArrayList<AsusAlbum> albums = new ArrayList<AsusAlbum>();
		DataManager dataManager = mApplication.getDataManager();
		int n = loadBuffer.size();
		for (int i = 0; i < n; i++) {
			AlbumData entry = loadBuffer.get(i);

			Path path = mPath.getChild(entry.id);
			// Reusing the cached album object keeps its identity for existing holders, and
			// updateContent bumps its version only on real change.
			AsusAlbum album = (AsusAlbum) dataManager.peekMediaObject(path);
			if (album == null) {
				album = new AsusAlbum(path, mApplication, entry, mType);
			} else {
				album.updateContent(entry);
			}
			albums.add(album);
		}
		int m = albums.size();
		// Each album then runs its own reload, so a dirty photos notifier also clears its cached
		// item count.
		for (int i = 0; i < m; i++) {
			albums.get(i).reload();
		}
		return albums;
	}
	
	public static AlbumData getAlbumData(ContentResolver resolver, long albumId) {
        Cursor cursor = resolver.query(
                AsusConstantValue.ALBUMS_URI, SCHEMA.getProjection(),
                "_id=?", new String[]{String.valueOf(albumId)}, null);
        AlbumData data;
        try {
            // No row for the id gives null, which AsusAlbum.find turns into no album.
            if (!cursor.moveToNext()) return null;
            data = new AlbumData();
            SCHEMA.cursorToObject(cursor, data);
            data.cacheSize = getAlbumCacheSize(resolver, data.id);
        } finally {
            cursor.close();
        }
        return data;
    }
	
	/**
	 * Sums the size of every photo whose cache_status is 3, across all albums.
	 */
	public static long getTotalUsedCacheSize(ContentResolver resolver) {
        Cursor cursor = resolver.query(
                AsusConstantValue.PHOTOS_URI, SUM_SIZE_PROJECTION, PHOTO_CACHED_FULL_WHERE_CLAUSE,
                null, null);
        try {
            Utils.assertTrue(cursor.moveToNext());
            return cursor.getLong(0);
        } finally {
            cursor.close();
        }
    }
	
	/**
	 * Adds up the full photo sizes of each album whose cache_flag is 2, running one sum query per
	 * such album.
	 */
	public static long getTotalTargetCacheSize(ContentResolver resolver) {
        Cursor cursor = resolver.query(
                AsusConstantValue.ALBUMS_URI, new String[]{"_id"},
                ALBUM_CACHING_FULL_WHERE_CLAUSE, null, null);
        try {
            long sum = 0;
            while (cursor.moveToNext()) {
                long albumId = cursor.getLong(0);
                sum += getAlbumCacheSize(resolver, albumId);
            }
            return sum;
        } finally {
            cursor.close();
        }
    }
	
	/**
	 * Sums the size column over all of this album's photos, whatever their cache status.
	 */
	private static long getAlbumCacheSize(ContentResolver resolver, long albumId) {
        Cursor cursor = resolver.query(
                AsusConstantValue.PHOTOS_URI, SUM_SIZE_PROJECTION, ALBUM_ID_WHERE_CLAUSE,
                new String[] {String.valueOf(albumId)}, null);
        try {
            Utils.assertTrue(cursor.moveToNext());
            return cursor.getLong(0);
        } finally {
            cursor.close();
        }
    }
	
	public long reload() {
        if (mNotifier.isDirty()) {
            mAlbums = loadSubMediaSets();
            mDataVersion = nextVersionNumber();
        }
        return mDataVersion;
    }
	
	/**
	 * Built with no Looper argument, so it runs on the looper of the thread that builds the set;
	 * the message's what field carries the sync result.
	 */
	private final Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			mSyncResult = msg.what;
			mSyncListener.onSyncDone(AsusAlbumSet.this, mSyncResult);
		}
	};
	
	/**
	 * Returned by requestSync at once: it always reports done and never cancelled, and get() reads
	 * the shared mSyncResult as it stands.
	 */
	private static final Future<Integer> FUTURE_STUB = new Future<Integer>() {
		public void cancel() {
		}

		public Integer get() {
			return mSyncResult;
		}

		public boolean isCancelled() {
			return false;
		}

		public boolean isDone() {
			return true;
		}

		public void waitDone() {
		}
	};

	/**
	 * The listener is this set's own, so a later call on this set replaces its earlier one.
	 */
	public Future<Integer> requestSync(SyncListener listener) {
		Log.i(TAG, "requestSync");
		mSyncListener = listener;

		WebServiceStub.startSyncAll(0, mApplication.getAndroidContext(),
				mHandler);

		return FUTURE_STUB;
	}

}
