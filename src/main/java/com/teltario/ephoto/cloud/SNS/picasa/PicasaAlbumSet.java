/*
 * Lists the albums of one user account from the social-network provider as child media sets of
 * type PicasaAlbum. The constructor turns the user id into an account id and name through
 * WebServiceStub. A ChangeNotifier on the albums URI for that account id marks the set dirty.
 * reload rebuilds the list through loadSubMediaSets only when that notifier is dirty or
 * setSortType has run, and then bumps the data version. Sync requests go to WebServiceStub for the
 * whole account, and the result comes back through mListener and the static mSyncResult.
 */
package com.teltario.ephoto.cloud.SNS.picasa;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.teltario.ephoto.R;
import com.teltario.ephoto.app.EPhotoApp;
import com.teltario.ephoto.app.EPhotoAppImpl;
import com.teltario.ephoto.cloud.SNS.SNSAlbumData;
import com.teltario.ephoto.cloud.WebServiceStub;
import com.teltario.ephoto.common.Utils;
import com.teltario.ephoto.data.ChangeNotifier;
import com.teltario.ephoto.data.DataManager;
import com.teltario.ephoto.data.MediaSet;
import com.teltario.ephoto.data.Path;
import com.teltario.ephoto.util.Future;
import com.teltario.provider.SocialNetworkContract;

import java.util.ArrayList;

public class PicasaAlbumSet extends MediaSet{
	
	/**
	 * Current children; reload replaces the whole list, and it is kept when a load throws.
	 */
	private ArrayList<PicasaAlbum> mAlbums = new ArrayList<PicasaAlbum>();
	private ChangeNotifier mNotifier;
	private EPhotoApp mApplication;
	private final String mName;

	/**
	 * String form of the converted account id; here it only extends the notifier's URI.
	 */
	private String mAccountId;
	private String mUserId;
	private String mAccountName;
	
	/**
	 * Where arguments for source, author id and account, rebuilt on each load.
	 */
	private String[] PS_SOURCE_WHERE_ARG;
	
	/**
	 * Read by loadSubMediaSets and changed only through setSortType.
	 */
	private int mSortType = MediaSet.SORT_BY_TIME_DESC;
	
	private MediaSet.SyncListener mSyncListener;
	/**
	 * Static, so it holds the last sync result of any album set; FUTURE_STUB.get returns it.
	 */
	private static int mSyncResult;
	private static final String[] ALBUM_PROJECTION = {
		"_id", "album_id", "album_name", "cover", 
		"media_count", "description", "location", "created_time", "modified_time", "al_data1"
	};

	public PicasaAlbumSet(Path path, String userId, EPhotoApp application) {
		super(path, nextVersionNumber());
		mApplication = application;
		Context context = mApplication.getAndroidContext();
		mUserId = userId;
		mAccountId = String.valueOf(WebServiceStub.converUserId(2, mUserId, context));
		mAccountName = WebServiceStub.getAccountNameByUserId(2, mUserId, context);
		
		Uri listenURI = Uri.withAppendedPath(SocialNetworkContract.Albums.CONTENT_URI, mAccountId);
		mNotifier = new ChangeNotifier(this, listenURI, application);
	
		// The display name comes from a string resource and is the same for every account.
		mName = application.getResources().getString(R.string.googlepluspicasa);
	}

	/**
	 * Reads the list from the last reload; the index must be below getSubMediaSetCount or the list
	 * throws IndexOutOfBoundsException.
	 */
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
	 * Rows are filtered by source, author id and account name. Sort type 22 gives oldest first;
	 * every other value, including 24, gives newest first. A null cursor yields an empty list;
	 * after other exceptions, the current albums are kept.
	 */
	private ArrayList<PicasaAlbum> loadSubMediaSets() {
		Utils.assertNotInRenderThread();
		
		String sortString = "created_time DESC";
		
		if (mSortType == 24) {
			sortString = "created_time DESC";
		} else if (mSortType == MediaSet.SORT_BY_TIME_DESC) {
			sortString = "created_time DESC";
		} else if (mSortType == MediaSet.SORT_BY_TIME_ASC) {
			sortString = "created_time ASC";
		}
		
		// The value 128, the user id and the account name fill the three placeholders in order.
		PS_SOURCE_WHERE_ARG = new String[]{
				Integer.toString(128), mUserId, mAccountName};
		
		ArrayList<SNSAlbumData> buffer = new ArrayList<SNSAlbumData>();
		ContentResolver resolver = mApplication.getContentResolver();
		Cursor cursor = null;
		try {
			cursor = resolver.query(SocialNetworkContract.Albums.CONTENT_URI, ALBUM_PROJECTION, "source = ? AND author_id"
					+ " = ? AND account = ?", PS_SOURCE_WHERE_ARG, sortString);
			
			if (cursor == null) {
				Log.w("PicasaAlbumSet", "cannot open picasa database");
				return new ArrayList<PicasaAlbum>();
			}
			
			setCursorIndex(cursor);
			
			while (cursor.moveToNext()) {
				SNSAlbumData data = cursorToObject(cursor);
				// Albums with no photos are left out. cursorToObject also sets numPhotos to 0 when
				// media_count or a date will not parse, so those rows are dropped here too.
				if (data.numPhotos > 0) {
					buffer.add(data);
				}
			}
		} catch (Exception e) {
			Log.e("PicasaAlbumSet", "loadSubMediaSets exception: " + e.toString());
			return mAlbums;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		ArrayList<PicasaAlbum> albums = new ArrayList<PicasaAlbum>();
		DataManager dataManager = mApplication.getDataManager();
		
		int n = buffer.size();
		
		for (int i = 0; i < n; i++) {
			SNSAlbumData data = buffer.get(i);
			// A child path is this set's path plus the row _id; an album the DataManager still
			// holds for that path is refreshed with the new row instead of being rebuilt.
			Path childPath = mPath.getChild(data.id);
			PicasaAlbum album = (PicasaAlbum) dataManager.peekMediaObject(childPath);
			if (album == null) {
				album = new PicasaAlbum(childPath, mApplication, data, mAccountName);
			} else {
				album.updateContent(data);
			}
			albums.add(album);
		}
		
		n = albums.size();
		// Every album, new or reused, is reloaded before the list is handed back to reload.
		for (int i = 0; i < n; i++) {
			PicasaAlbum album = albums.get(i);
			album.reload();
		}
		return albums;
	}
	
	/**
	 * Returns null for a null cursor or when no row has this _id; PicasaAlbum.find turns that null
	 * into a missing album.
	 */
	public static SNSAlbumData getAlbumData(ContentResolver resolver, long id) {
		SNSAlbumData album = null;
		Cursor cursor = null;
		try {
			cursor = resolver.query(SocialNetworkContract.Albums.CONTENT_URI, ALBUM_PROJECTION, "_id = ?", 
					new String[]{String.valueOf(id)}, null);
			if (cursor == null) {
				return null;
			}
			setCursorIndex(cursor);
			if (cursor.moveToNext()) {
				album = cursorToObject(cursor);
			}
		} finally {
			Utils.closeSilently(cursor);
		}
		return album;
	}
	
	/**
	 * Set by setSortType so that the next reload rebuilds even when the notifier has seen no
	 * change.
	 */
	private boolean mSortNotify = false;
	
	public static long getTotalUsedCacheSize(ContentResolver resolver) {
		return 0;
	}

	public static long getTotalTargetCacheSize (ContentResolver resolver) {
		return 0;
	}
	
	@Override
	public long reload() {
		// Without a change or a sort request, the list and version stay as they were. For example,
		// setSortType(SORT_BY_TIME_ASC) followed by reload loads oldest first and returns a new
		// version.
		if (mNotifier.isDirty() || mSortNotify) {
			mAlbums = loadSubMediaSets();
			mDataVersion = nextVersionNumber();
			mSortNotify = false;
		}
		return mDataVersion;
	}

	@Override
	public Future<Integer> requestSync(SyncListener listener) {
		mSyncListener = listener;
		EPhotoAppImpl application = (EPhotoAppImpl) mApplication;
		// When the service is not available, no sync starts and the listener is not called, yet
		// the stub is still returned.
		if (application.isSNSServiceAvailable()) {
			WebServiceStub.startSyncAll(2, mAccountName, mUserId, mApplication.getAndroidContext(), mListener);
		}
		return FUTURE_STUB;
	}
	
	private final WebServiceStub.SyncServiceListener mListener = new WebServiceStub.SyncServiceListener() {

		@Override
		public void onSyncDone(int result) {
			Log.w("PicasaAlbumSet", "[ALEX] onSyncDone ------ result = " + result);
			// Stores the result for FUTURE_STUB.get before reporting this set to the listener from
			// the last requestSync.
			mSyncResult = result;
			mSyncListener.onSyncDone(PicasaAlbumSet.this, result);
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
			// Done at once; get returns the result the last finished sync stored, or 0 before any.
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
	 * Column positions shared by all album sets and overwritten by each setCursorIndex call, which
	 * must come before cursorToObject.
	 */
	private static int Column_ID;
	private static int Column_AlbumID;
	private static int Column_AlbumName;
	private static int Column_Cover;
	private static int Column_MediaCount;
	private static int Column_Description;
	private static int Column_Location;
	private static int Column_CreateTime;
	private static int Column_ModifyTime;
	private static int Column_AlbumType;
	
	private static void setCursorIndex(Cursor cursor) {
		Column_ID = cursor.getColumnIndex("_id");
		Column_AlbumID = cursor.getColumnIndex("album_id");
		Column_AlbumName = cursor.getColumnIndex("album_name");
		Column_Cover = cursor.getColumnIndex("cover");
		Column_MediaCount = cursor.getColumnIndex("media_count");
		Column_Description = cursor.getColumnIndex("description");
		Column_Location = cursor.getColumnIndex("location");
		Column_CreateTime = cursor.getColumnIndex("created_time");
		Column_ModifyTime = cursor.getColumnIndex("modified_time");
		Column_AlbumType = cursor.getColumnIndex("al_data1");
	}
	
	private static SNSAlbumData cursorToObject(Cursor cursor) {
		SNSAlbumData data = new SNSAlbumData();
		data.id = cursor.getLong(Column_ID);
		data.aid = cursor.getString(Column_AlbumID);
		data.title = cursor.getString(Column_AlbumName);
		data.thumbnailUrl = cursor.getString(Column_Cover);
		try {
			// A null or non-numeric count becomes 0, which excludes the album in loadSubMediaSets.
			data.numPhotos = Integer.valueOf(cursor.getString(Column_MediaCount));
		} catch (NumberFormatException e) {
			data.numPhotos = 0;
		}
		data.summary = cursor.getString(Column_Description);
		data.locationString = cursor.getString(Column_Location);
		try {
			// If only modified_time fails, datePublished keeps its parsed value; either failure
			// sets numPhotos to 0, so the album is dropped from the list.
			data.datePublished = Long.valueOf(cursor.getString(Column_CreateTime));
			data.dateUpdated = Long.valueOf(cursor.getString(Column_ModifyTime));
		} catch (NumberFormatException e) {
			Log.e("PicasaAlbumSet", "[ALEX] cursorToObject : NumberFormatException :" + e);
			data.numPhotos = 0;
		}
		
		// Instant upload albums do not support comments
		if (com.teltario.socialnetwork.model.album.PicasaAlbum.PicasaAlbumType.INSTANT_UPLOAD.toString()
				.equals(cursor.getString(Column_AlbumType))) {
			data.supportComment = false;
		} else {
			data.supportComment = true;
		}
		
		return data;
	}
	
	@Override
	public void setSortType(int neededSortType) {
		// Takes effect at the next reload, which sees mSortNotify and rebuilds the list.
		mSortType = neededSortType;
		mSortNotify = true;
	}
	
	@Override
	public String getCurrentAccount() {
		return mAccountName;
	}
	
}
