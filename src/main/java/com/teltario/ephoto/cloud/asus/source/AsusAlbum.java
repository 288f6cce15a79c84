/*
 * Exposes one cloud album's photos and videos, read from the photos content provider, as a media
 * set that can be paged, counted, cached and synced. Each query filters rows by the album id, and
 * by content type when a type is given, through WhereEntry. Queried rows become PhotoEntry
 * objects, and loadOrUpdateItem turns each into an AsusImage, reusing any the DataManager still
 * holds. The item count is cached until reload sees the ChangeNotifier dirty. A sync runs only
 * after the app's network service connects, and it reports back through a listener and result that
 * all albums share.
 */
package com.teltario.ephoto.cloud.asus.source;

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
import com.teltario.ephoto.cloud.asus.AsusConstantValue;
import com.teltario.ephoto.common.Utils;
import com.teltario.ephoto.data.ChangeNotifier;
import com.teltario.ephoto.data.DataManager;
import com.teltario.ephoto.data.MediaItem;
import com.teltario.ephoto.data.MediaSet;
import com.teltario.ephoto.data.Path;
import com.teltario.ephoto.util.Future;
import com.teltario.gallerynet.app.INetWorkService;

import java.util.ArrayList;

public class AsusAlbum extends MediaSet {
	private static final String TAG = "AsusAlbum";
	/**
	 * Static, so it is shared by every album: the latest requestSync on any album decides who
	 * hears each onSyncDone.
	 */
	private static MediaSet.SyncListener mSyncListener;
	/**
	 * Last sync result from any album, stored by mListener and returned by FUTURE_STUB.get().
	 */
	private static int mSyncResult;

	private static final String WHERE_CLAUSE = "album_id = ?";
	private static final String TYPE_WHERE_CLAUSE = "album_id = ? AND content_type LIKE ?";
	private static final EntrySchema SCHEMA = PhotoEntry.SCHEMA;
	private static final int sIdIndex = SCHEMA.getColumnIndex("_id");
	private static final String[] COUNT_PROJECTION = new String[] { "count(*)" };
	private static final int INVALID_COUNT = -1;

	private AlbumData mData;
	/**
	 * Holds the row count from getMediaItemCount until reload finds the notifier dirty and resets
	 * it to INVALID_COUNT.
	 */
	private int mCachedCount = INVALID_COUNT;
	private final ContentResolver mResolver;
	private EPhotoApp mApplication;
	private ChangeNotifier mNotifier;
	private int mType;
	/**
	 * Receives the web service's sync result, records it in the shared mSyncResult and forwards it
	 * with this album to the shared listener.
	 */
	private WebServiceStub.SyncAlbumListener mListener = new WebServiceStub.SyncAlbumListener() {
		public void onSyncDone(int result) {
			mSyncResult = result;
			mSyncListener.onSyncDone(AsusAlbum.this, mSyncResult);
		}
	};

	/**
	 * Handed back by requestSync at once: it always reports done and never cancelled, and get()
	 * reads mSyncResult as it stands, which can be from an earlier sync.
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
	
	public AsusAlbum(Path path, EPhotoApp application, AlbumData entry, int type) {
		super(path, nextVersionNumber());
		mApplication = application;
		mResolver = application.getContentResolver();
		mData = entry;
		mType = type;
		mNotifier = new ChangeNotifier(this, AsusConstantValue.PHOTOS_URI,
				application);
	}

	/**
	 * Returns null when the albums provider has no row with that id, so no album object is made
	 * for a missing album.
	 */
	public static AsusAlbum find(Path abstractFilePath, EPhotoApp application, long albumId, int type) {
        AlbumData entry = AsusAlbumSet.getAlbumData(application.getContentResolver(), albumId);
        return entry == null ? null : new AsusAlbum(abstractFilePath, application, entry, type);
    }
	
	/**
	 * Reads one page of items in display_index order; the limit parameter "start,count" (e.g.
	 * 20,10) asks the provider for 10 rows after skipping 20. Any query failure is logged and
	 * yields the items gathered so far, possibly none.
	 */
	public ArrayList<MediaItem> getMediaItem(int start, int count) {
		Utils.assertNotInRenderThread();
		Uri uri = AsusConstantValue.PHOTOS_URI.buildUpon()
				.appendQueryParameter("limit", start + "," + count).build();

		WhereEntry where = new WhereEntry(mData.id, mType);

		ArrayList<MediaItem> list = new ArrayList<MediaItem>();
		Cursor cursor = null;
		try
		{
			cursor = mResolver.query(uri, SCHEMA.getProjection(), where.selection, where.args, "display_index");
			DataManager dataManager = mApplication.getDataManager();
			while(cursor.moveToNext())
			{
				PhotoEntry entry = SCHEMA.cursorToObject(cursor, new PhotoEntry());
				Path path = AsusImage.ITEM_PATH.getChild(entry.id);
				MediaItem item = loadOrUpdateItem(path, entry, dataManager, mApplication);
				list.add(item);
			}
		}
		catch(Exception e)
		{
			Log.e(TAG, "getMediaItem exception: " + e.toString());
		}
		finally
		{
			if(cursor != null)
				cursor.close();
		}
		return list;
	}

	/**
	 * The same paging as above with a chosen order; SORT_BY_NAME and any unmatched sortType both
	 * fall back to display_index.
	 */
	public ArrayList<MediaItem> getMediaItem(int start, int count, int sortType) {
		String sortWhere = "display_index";
		if(sortType == MediaSet.SORT_BY_NAME)
            sortWhere = "display_index";
        else if(sortType == MediaSet.SORT_BY_TIME_DESC)
            sortWhere = "date_published DESC";
        else if(sortType == MediaSet.SORT_BY_TIME_ASC)
            sortWhere = "date_published ASC";
		Utils.assertNotInRenderThread();
		Uri uri = AsusConstantValue.PHOTOS_URI.buildUpon()
				.appendQueryParameter("limit", start + "," + count).build();

		WhereEntry where = new WhereEntry(mData.id, mType);

		ArrayList<MediaItem> list = new ArrayList<MediaItem>();
		Cursor cursor = null;
		try
		{
			cursor = mResolver.query(uri, SCHEMA.getProjection(), where.selection, where.args, sortWhere);
			DataManager dataManager = mApplication.getDataManager();
			while(cursor.moveToNext())
			{
				PhotoEntry entry = SCHEMA.cursorToObject(cursor, new PhotoEntry());
				Path path = AsusImage.ITEM_PATH.getChild(entry.id);
				MediaItem item = loadOrUpdateItem(path, entry, dataManager, mApplication);
				list.add(item);
			}
		}
		catch(Exception e)
		{
			Log.e(TAG, "getMediaItem exception: " + e.toString());
		}
		finally
		{
			if(cursor != null)
				cursor.close();
		}
		return list;
	}
	
	/**
	 * Keeps one AsusImage per path: a cached one is refreshed in place, so holders of that object
	 * see the new content.
	 */
	private static MediaItem loadOrUpdateItem(Path path, PhotoEntry entry,
			DataManager dataManager, EPhotoApp application) {
		AsusImage item = (AsusImage) dataManager.peekMediaObject(path);
		if (item == null) {
			item = new AsusImage(path, application, entry);
		} else {
			item.updateContent(entry);
		}
		return item;
	}

    /**
     * Walks the requested ids and the _id-ordered rows side by side, so itemIds must be ascending.
     * Slots with no matching row stay null. For example, ids [3,5,9] against rows 3,4,9 fill slot
     * 0 and slot 2 and leave slot 1 null.
     */
    public static MediaItem[] getMediaItemById(
            EPhotoApp application, ArrayList<Long> itemIds) {
        MediaItem[] result = new MediaItem[itemIds.size()];
        if (itemIds.isEmpty()) return result;

        long firstId = itemIds.get(0);
        long lastId = itemIds.get(itemIds.size() - 1);
        ContentResolver resolver = application.getContentResolver();
        DataManager dataManager = application.getDataManager();
        Uri uri = AsusConstantValue.PHOTOS_URI;

        Cursor cursor = resolver.query(
                uri, SCHEMA.getProjection(), "_id BETWEEN ? AND ?",
                new String[]{String.valueOf(firstId), String.valueOf(lastId)}, "_id");
        if (cursor == null) {
            Log.w(TAG, "query fail" + uri);
            return result;
        }
        try {
            int index = 0;
            int n = itemIds.size();
            // Only the range first..last is queried, so rows between the requested ids also come
            // back and have to be skipped.
            while (index < n && cursor.moveToNext()) {
                long id = cursor.getLong(sIdIndex);
                // skip requested ids that have no row
                while (itemIds.get(index) < id) {
                    // Every requested id left is below this row, so none of them has a row, and
                    // the array is returned as it stands.
                    if (++index >= n) {
                        return result;
                    }
                }
                // row not requested
                if (itemIds.get(index) > id) {
                    continue;
                }
                PhotoEntry entry = SCHEMA.cursorToObject(cursor, new PhotoEntry());
                Path path = AsusImage.ITEM_PATH.getChild(id);
                MediaItem item = loadOrUpdateItem(
                        path, entry, dataManager, application);
                result[index] = item;
                index++;
            }
            return result;
        } finally {
            cursor.close();
        }
    }

    public static PhotoEntry getPhotoEntry(ContentResolver resolver, long itemId) {
        Cursor cursor = resolver.query(
                AsusConstantValue.PHOTOS_URI, SCHEMA.getProjection(),
                "_id=?", new String[]{String.valueOf(itemId)}, null);
        PhotoEntry entry = null;
        try {
            if (cursor != null && cursor.moveToNext()) {
                entry = SCHEMA.cursorToObject(cursor, new PhotoEntry());
            }
        } finally {
            Utils.closeSilently(cursor);
        }
        return entry;
	}

	protected void updateContent(AlbumData entry) {
		// Takes a new version number only when the album data really changed, so observers reload
		// only then.
		if (!mData.equals(Utils.checkNotNull(entry))) {
			mData = entry;
			mDataVersion = nextVersionNumber();
		}
	}

	public int getMediaItemCount() {
		if(mCachedCount == INVALID_COUNT)
		{
			WhereEntry where = new WhereEntry(mData.id, mType);
			Cursor cursor = mResolver.query(
					AsusConstantValue.PHOTOS_URI, COUNT_PROJECTION,
					where.selection, where.args, null);
			// A failed query returns 0 and leaves the cache invalid, so the next call queries
			// again.
			if (cursor == null) {
				Log.w(TAG, "query fail" + AsusConstantValue.PHOTOS_URI);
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

	/**
	 * Builds the selection for the album's rows: type 2 keeps content types starting with image/,
	 * type 4 keeps those starting with video/, and any other type matches every row of the album.
	 */
	private static class WhereEntry {
		public String selection;
		public String[] args;

		public WhereEntry(long id, int type) {
			String param = String.valueOf(id);
			switch (type) {
			case 2:
				selection = TYPE_WHERE_CLAUSE;
				args = new String[] {param, "image/%"};
				break;
			case 4:
				selection = TYPE_WHERE_CLAUSE;
				args = new String[] {param, "video/%"};
				break;
			default:
				selection = WHERE_CLAUSE;
				args = new String[] {param};
				break;
			}
		}
	}

	public String getName() {
		return mData.title;
	}

	@Override
	public int getSupportedOperations() {
		return 0x504;
	}

	@Override
	public int getCacheFlag() {
		int flag;
		// Passes stored flags 0 to 2 through unchanged and reports any other stored value as 0.
		switch (mData.cacheFlag) {
		default:
		case 0:
			flag = 0;
			break;
		case 1:
			flag = 1;
			break;
		case 2:
			flag = 2;
			break;
		}
		return flag;
	}

	@Override
	public void cache(int cacheFlag) {
		int flag;

		// Values outside 0 to 2 are ignored and nothing is sent to the web service.
		switch (cacheFlag) {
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
		WebServiceStub.setAlbumCachingFlag(0, mApplication.getAndroidContext(), mData.id, flag);
	}

	@Override
	public int getCacheStatus() {
		int status;
		// Passes stored statuses 0 to 3 through unchanged and reports any other stored value as 0.
		switch (mData.cacheStatus) {
		default:
		case 0:
			status = 0;
			break;
		case 1:
			status = 1;
			break;
		case 2:
			status = 2;
			break;
		case 3:
			status = 3;
			break;
		}
		return status;
	}

	@Override
	public long getCacheSize() {
		return mData.cacheSize;
	}

	/**
	 * A dirty notifier gives a new version and drops the cached count, so the next
	 * getMediaItemCount queries again.
	 */
	public long reload() {
		if (mNotifier.isDirty()) {
			mDataVersion = nextVersionNumber();
			mCachedCount = INVALID_COUNT;
		}
		return mDataVersion;
	}

	/**
	 * The Android context must be an EPhotoAppImpl for the cast to hold. The sync starts only once
	 * the network service connects, and the result comes later through mListener.
	 */
	public Future<Integer> requestSync(SyncListener listener) {
		Log.i(TAG, "requestSync");
		mSyncListener = listener;
		((EPhotoAppImpl)mApplication.getAndroidContext()).setConnectCallback(new WebServiceStub.ConnectServiceCallback() {
			public void onConnected(INetWorkService syncService) {
				WebServiceStub.startSyncAlbum(0, mApplication
						.getAndroidContext(), mListener, mData.id);
			}
		});
		return FUTURE_STUB;
	}
}
