/*
 * Presents one album from the social-network content provider as a media set whose items are
 * PicasaImage objects. To read items, it queries the provider's media detail URI for this album's
 * rows. Each row is converted with setCursorIndex and then cursorToObject, and any image the
 * DataManager already holds for that path is reused. Column positions live in static fields, so
 * each query must call setCursorIndex on its own cursor before any row is converted. Sync starts
 * through the application's service callback, and its result reaches the caller through the static
 * mSyncListener and mSyncResult, which every album shares.
 */
package com.teltario.ephoto.cloud.SNS.picasa;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.teltario.ephoto.app.EPhotoApp;
import com.teltario.ephoto.app.EPhotoAppImpl;
import com.teltario.ephoto.cloud.SNS.SNSAlbum;
import com.teltario.ephoto.cloud.SNS.SNSAlbumData;
import com.teltario.ephoto.cloud.SNS.SNSPhotoEntry;
import com.teltario.ephoto.cloud.WaitDataCallback;
import com.teltario.ephoto.cloud.WebServiceStub;
import com.teltario.ephoto.common.Utils;
import com.teltario.ephoto.data.ChangeNotifier;
import com.teltario.ephoto.data.DataManager;
import com.teltario.ephoto.data.MediaItem;
import com.teltario.ephoto.data.MediaSet;
import com.teltario.ephoto.data.Path;
import com.teltario.ephoto.util.Future;
import com.teltario.provider.SocialNetworkContract;
import com.teltario.socialnetwork.SocialNetworkManager;
import com.teltario.socialnetwork.model.SocialNetworkObserver;

import java.util.ArrayList;

public class PicasaAlbum extends SNSAlbum implements SocialNetworkObserver.OnPhotoDownloadedObserver {
	
	private EPhotoApp mApplication;
	/**
	 * Static, so it holds the last result reported to any album; FUTURE_STUB returns it from get.
	 */
	private static int mSyncResult;
	/**
	 * Static: each requestSync call on any album replaces it, and mListener reports to whichever
	 * listener was set last.
	 */
	private static MediaSet.SyncListener mSyncListener;
	private String mAccountName;
	/**
	 * Target for forwarded download paths; while it is null, onDownloaded does nothing.
	 */
	private DownloadedChangeListener mDownloadedChangeListener;
	
	/**
	 * Watches the provider's media URI through the ChangeNotifier and registers the new album for
	 * download reports.
	 */
	public PicasaAlbum(Path path, EPhotoApp application, SNSAlbumData entry, String account) {
		super(path, nextVersionNumber());
		mApplication = application;
		mResolver = application.getContentResolver();
		mData = entry;
		mAccountName = account;
		Uri listenURI = SocialNetworkContract.Media.CONTENT_URI;
		mNotifier = new ChangeNotifier(this, listenURI, application);
		// The cast requires the Android context to be an EPhotoAppImpl; registering routes
		// download reports to onDownloaded.
		SocialNetworkManager socialNetworkManager = ((EPhotoAppImpl) mApplication.getAndroidContext()).mSocialNetworkManager;
		socialNetworkManager.registerImageDownloadedObserver(this);
	}
	
	/**
	 * Column list for every photo query here; setCursorIndex looks each column up by name, so the
	 * order of entries can change without touching the readers.
	 */
	private static final String[] PHOTO_PROJECTION = {
		"_id", "media_id", "raw_album_id", "thumbnail_url",
		"media_url", "created_time_stamp", "modified_time_stamp", "album_index",
		"width", "height", "media_name", "media_mimetype", "thumbnail_data", "user_name",
		"album_id", 
	};
	
	/**
	 * Returns null when PicasaAlbumSet.getAlbumData finds no album row with this _id; otherwise
	 * wraps the row for the given account.
	 */
	public static PicasaAlbum find(Path path, EPhotoApp application, long id, int source, String accountName) {
		ContentResolver resolver = application.getContentResolver();
		SNSAlbumData data = PicasaAlbumSet.getAlbumData(resolver, id);
		return data == null ? null : new PicasaAlbum(path, application, data, accountName);
	}
	

	@Override
	public ArrayList<MediaItem> getMediaItem(int start, int count) {
		Utils.assertNotInRenderThread();
		// Paging goes to the provider as query parameters, e.g. start 40 and count 20 produce
		// offset=40 and limit=20 on the detail URI.
		Uri tempUri = SocialNetworkContract.Media.DETAIL_CONTENT_URI.buildUpon()
			.appendQueryParameter("offset", String.valueOf(start))
			.appendQueryParameter("limit", String.valueOf(count))
			.build();
		ArrayList<MediaItem> items = new ArrayList<MediaItem>();
		Cursor cursor = null;
		try {
			cursor = mResolver.query(tempUri, PHOTO_PROJECTION, 
					"raw_album_id = ?", new String[]{ String.valueOf(mData.id) }, "album_index");
			
			DataManager dataMgr = mApplication.getDataManager();
			
			// A null cursor fails here; the catch below logs it and an empty list is returned.
			setCursorIndex(cursor);
			
			while (cursor.moveToNext()) { 
				SNSPhotoEntry entry = cursorToObject(cursor);
				// Each image path is ITEM_PATH plus the row's _id, so the same row maps to the
				// same path here and in getMediaItemById.
				Path childPath = PicasaImage.ITEM_PATH.getChild(entry.id);
				MediaItem item = loadOrUpdateItem(childPath, entry, dataMgr, mApplication);
				items.add(item);
			}
		} catch (Exception e) {
			Log.e("PicasaAlbum", "getMediaItem exception: " + e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return items;	
	}
	
	@Override
	public ArrayList<MediaItem> getMediaItem(int start, int count, int sortType) {
		String sortString = "created_time_stamp";
		// Sort type 24 gives album order, the two time constants give an explicit direction, and
		// any other value keeps created_time_stamp with no direction, which SQL sorts ascending.
		if (sortType == 24) {
			sortString = "album_index";
		} else if (sortType == MediaSet.SORT_BY_TIME_DESC) {
			sortString = "created_time_stamp DESC";
		} else if (sortType == MediaSet.SORT_BY_TIME_ASC) {
			sortString = "created_time_stamp ASC";
		}
		Utils.assertNotInRenderThread();
		Uri tempUri = SocialNetworkContract.Media.DETAIL_CONTENT_URI.buildUpon()
			.appendQueryParameter("offset", String.valueOf(start))
			.appendQueryParameter("limit", String.valueOf(count))
			.build();
		ArrayList<MediaItem> items = new ArrayList<MediaItem>();
		Cursor cursor = null;
		try {
			// Same query, conversion and error handling as the two-argument getMediaItem; only the
			// ORDER BY differs.
			cursor = mResolver.query(tempUri, PHOTO_PROJECTION, 
					"raw_album_id = ?", new String[]{ String.valueOf(mData.id) }, sortString);
			
			DataManager dataMgr = mApplication.getDataManager();
			
			setCursorIndex(cursor);
			
			while (cursor.moveToNext()) { 
				SNSPhotoEntry entry = cursorToObject(cursor);
				Path childPath = PicasaImage.ITEM_PATH.getChild(entry.id);
				MediaItem item = loadOrUpdateItem(childPath, entry, dataMgr, mApplication);
				items.add(item);
			}
		} catch (Exception e) {
			Log.e("PicasaAlbum", "getMediaItem exception: " + e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return items;	
	}
	
	/**
	 * Reuses the object the DataManager already holds for the path and refreshes it with the new
	 * row, so one photo keeps one object; the cast requires any object under this path to be a
	 * PicasaImage.
	 */
	private static MediaItem loadOrUpdateItem(Path path, SNSPhotoEntry entry,
			DataManager dataManager, EPhotoApp application) {
		PicasaImage image = (PicasaImage) dataManager.peekMediaObject(path);
		if (image == null) {
			image = new PicasaImage(path, application, entry);
		} else {
			image.updateContent(entry);
		}

		return image;
	}
	
	/**
	 * Result slots line up with ids, and a slot stays null when no row has that id; an empty list
	 * returns an empty array without querying.
	 */
	public static MediaItem[] getMediaItemById(EPhotoApp application, ArrayList<Long> ids) {
		MediaItem[] result = new MediaItem[ids.size()];
		if (ids.isEmpty()) {
			return result;
		}
		// The BETWEEN range comes from the first and last elements, which covers every requested
		// id only when the list is ascending.
		long idStart = ids.get(0);
		long idEnd = ids.get(ids.size() - 1);
		ContentResolver resolver = application.getContentResolver();
		DataManager dataManager = application.getDataManager();
		
		Uri uri = SocialNetworkContract.Media.DETAIL_CONTENT_URI;
		
		Cursor cursor = null;
		
		try {
			cursor = resolver.query(uri, PHOTO_PROJECTION, "_id " +
					"BETWEEN ? AND ?", new String[]{String.valueOf(idStart),
					String.valueOf(idEnd)}, "_id");
			
			if (cursor == null) {
				Log.w("PicasaAlbum", "query fail" + uri);
			} else {
				int n = ids.size();
				int i = 0;
				
				setCursorIndex(cursor);
				
				// ids and rows are both in ascending order; walk them in step
				while (i < n && cursor.moveToNext()) {
					long id = cursor.getLong(Column_ID);
					// Rows below the current target are skipped. Example: with ids [3, 5, 9] and
					// rows 3, 4, 6, 9, row 3 fills slot 0. Row 4 is below 5 and is skipped. Row 6
					// moves i past 5 to 9, does not match, and continues. Row 9 fills slot 2,
					// which leaves slot 1 null.
					if (ids.get(i) <= id) {
						while (ids.get(i) < id) {
							i++;
							if (i >= n) {
								// Every remaining id is smaller than this row, so no later row can
								// match.
								return result;
							}
						}
						if (ids.get(i) != id) continue;
						SNSPhotoEntry entry = cursorToObject(cursor);
						Path childPath = PicasaImage.ITEM_PATH.getChild(id);
						MediaItem item = loadOrUpdateItem(childPath, entry, dataManager, application);
						result[i] = item;
						i++;
					}
				}
			}
		} finally {
			Utils.closeSilently(cursor);
		}
		
		return result;
				
	}
	
	/**
	 * Returns null when the cursor is null or no row has this _id; PicasaImage.find builds on this
	 * result.
	 */
	public static SNSPhotoEntry getPhotoEntry(ContentResolver resolver, long id) {
		SNSPhotoEntry entry = null;
		Cursor cursor = null;
		try {
			cursor = resolver.query(SocialNetworkContract.Media.DETAIL_CONTENT_URI, PHOTO_PROJECTION, "_id = ?", new String[]{String.valueOf(id)}, null);
			if (cursor != null && cursor.moveToNext()) {
				// Looking columns up after moveToNext works because the positions depend only on
				// the cursor's columns, not on its row.
				setCursorIndex(cursor);
				entry = cursorToObject(cursor);
			}
		} finally {
			Utils.closeSilently(cursor);
		}
		return entry;
	}
	
	@Override
	public Future<Integer> requestSync(MediaSet.SyncListener listener) {
		mSyncListener = listener;
		EPhotoAppImpl application = (EPhotoAppImpl) mApplication.getAndroidContext();
		// The sync does not start here: it begins when the callback's onDataGot runs, using this
		// album's aid and mListener, while the stub is returned at once.
		application.setSNSServiceCallback(new WaitDataCallback(false) {
			@Override
			public void onDataGot() {
				WebServiceStub.startGoogleSyncAlbum(2, mAccountName, mApplication.getAndroidContext(), ((SNSAlbumData) mData).aid, mListener);
			}
		});
		return FUTURE_STUB;
	}
	
	
	private final WebServiceStub.SyncServiceListener mListener = new WebServiceStub.SyncServiceListener() {

		@Override
		public void onSyncDone(int result) {
			Log.w("PicasaAlbum", "[ALEX] onSyncDone ------ result = " + result);
			// Stores the result for FUTURE_STUB.get, then reports this album and the result to the
			// listener from the last requestSync.
			mSyncResult = result;
			mSyncListener.onSyncDone(PicasaAlbum.this, mSyncResult);
		}
		
	};
	
	// Sync runs asynchronously; the stub only reports the last result received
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
			// Reports done at once, and waitDone returns immediately, so callers do not block on
			// the sync; get gives 0 until a result has been stored.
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
	 * Column positions shared by every PicasaAlbum and rewritten by each setCursorIndex call;
	 * getColumnIndex gives -1 for a column the cursor lacks.
	 */
	private static int Column_Mimetype;
	private static int Column_ID;
	private static int Column_MediaID;
	private static int Column_RawAlbumID;
	private static int Column_ThumbnailUrl;
	private static int Column_MediaUrl;
	private static int Column_CreateTime;
	private static int Column_AlbumIndex;
	private static int Column_Width;
	private static int Column_Height;
	private static int Column_MediaName;
	private static int Column_ThumbnailData;
	private static int Column_UserName;
	private static int Column_AlbumID;
	
	/**
	 * Must run on a cursor before cursorToObject reads it, since the reader uses only these stored
	 * positions.
	 */
	private static void setCursorIndex(Cursor cursor) {
		Column_Mimetype = cursor.getColumnIndex("media_mimetype");
		Column_ID = cursor.getColumnIndex("_id");
		Column_MediaID = cursor.getColumnIndex("media_id");
		Column_RawAlbumID = cursor.getColumnIndex("raw_album_id");
		Column_ThumbnailUrl = cursor.getColumnIndex("thumbnail_url");
		Column_MediaUrl = cursor.getColumnIndex("media_url");
		Column_CreateTime = cursor.getColumnIndex("created_time_stamp");
		Column_AlbumIndex = cursor.getColumnIndex("album_index");
		Column_MediaName = cursor.getColumnIndex("media_name");
		Column_ThumbnailData = cursor.getColumnIndex("thumbnail_data");
		Column_UserName = cursor.getColumnIndex("user_name");
		Column_AlbumID = cursor.getColumnIndex("album_id");
		Column_Width = cursor.getColumnIndex("width");
		Column_Height = cursor.getColumnIndex("height");
	}
	
	/**
	 * The screennail URL reuses the media URL, and the update date reuses the creation time.
	 * album_index, width and height are parsed as ints, so a null or non-numeric value throws
	 * NumberFormatException, except that a missing width or height gives 0 (unknown).
	 * getMediaItem catches it, while getPhotoEntry and getMediaItemById let it propagate.
	 */
	private static SNSPhotoEntry cursorToObject(Cursor cursor) {
		SNSPhotoEntry entry = new SNSPhotoEntry();
		entry.id = cursor.getLong(Column_ID);
		entry.mediaId = cursor.getString(Column_MediaID);
		entry.contentType = cursor.getString(Column_Mimetype);
		entry.albumId = cursor.getLong(Column_RawAlbumID);
		entry.thumbnailUrl = cursor.getString(Column_ThumbnailUrl);
		entry.contentUrl = cursor.getString(Column_MediaUrl);
		entry.screennailUrl = entry.contentUrl;
		// created_time_stamp is read directly as a long, unlike album_index, width and height,
		// which are parsed from text.
		entry.datePublished = cursor.getLong(Column_CreateTime);
		entry.dateUpdated = entry.datePublished;
		String albumIndex = cursor.getString(Column_AlbumIndex);
		entry.displayIndex = Integer.parseInt(albumIndex);
		entry.title = cursor.getString(Column_MediaName);
		entry.cachePathname = cursor.getString(Column_ThumbnailData);
		String width = cursor.getString(Column_Width);
		String height = cursor.getString(Column_Height);
		entry.width = TextUtils.isEmpty(width) ? 0 : Integer.parseInt(width);
		entry.height = TextUtils.isEmpty(height) ? 0 : Integer.parseInt(height);
		entry.syncAccount = cursor.getString(Column_UserName);
		// The photo projection has no description column, so the summary is set empty.
		entry.summary = "";
		entry.aid = cursor.getString(Column_AlbumID);
		return entry;
	}
	
	@Override
	public String getCurrentAccount() {
		return mAccountName;
	}
	
	/**
	 * Receives the pathname of each download that onDownloaded relays.
	 */
	public interface DownloadedChangeListener {
		void onDownloaded(String pathname);
	}

	@Override
	public void onDownloaded(String pathname) {
		if (mDownloadedChangeListener != null) {
			mDownloadedChangeListener.onDownloaded(pathname);
		}
	}
}
